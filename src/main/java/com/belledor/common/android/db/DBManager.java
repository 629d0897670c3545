package com.belledor.common.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belledor.common.android.db.tables.AplicationsTableAfw;
import com.belledor.common.android.db.tables.BlackListAppsTable;
import com.belledor.common.android.db.tables.BlackListWifiTable;
import com.belledor.common.android.db.tables.ErrorsTable;
import com.belledor.common.android.db.tables.ExpensesTable;
import com.belledor.common.android.db.tables.GeofenceConfigTable;
import com.belledor.common.android.db.tables.LocationsTable;
import com.belledor.common.android.db.tables.LocationsTrackingTable;
import com.belledor.common.android.db.tables.NotificationsTable;
import com.belledor.common.android.db.tables.PendingResponsesTable;
import com.belledor.common.android.db.tables.PlanTable;
import com.belledor.common.android.db.tables.PoliciyRestrictionsTable;
import com.belledor.common.android.db.tables.PoliciyWifiTable;
import com.belledor.common.android.db.tables.PolicyMailAccountsTable;
import com.belledor.common.android.db.tables.PolicyPasswordRestrictions;
import com.belledor.common.android.db.tables.PolicySummaryTable;
import com.belledor.common.android.db.tables.PolicyWebClipsTable;
import com.belledor.common.android.db.tables.ReceivedCommandTable;
import com.belledor.common.android.db.tables.RequiredListAppsTable;
import com.belledor.common.android.db.tables.RuleSetsItemListTable;
import com.belledor.common.android.db.tables.RuleSetsParamListTable;
import com.belledor.common.android.db.tables.RuleSetsTable;
import com.belledor.common.android.db.tables.WhiteListAppsTable;
import com.belledor.common.android.db.tables.WhiteListWifiTable;
import com.belledor.common.android.util.ArandaLog;

/**
 * The Class DBManager is responsible to create and delete the database
 *
 */
public class DBManager  extends SQLiteOpenHelper{	
	
	/**
	 * One helper and one writable connection are shared by the whole process; getInstance must run
	 * before getInstanceDatabase.
	 */
	private static DBManager mInstance;
	private static SQLiteDatabase mDatabase;
	
	/**
	 * Gets the single instance of DBManager.
	 * 
	 * @param context the context
	 * @return single instance of DBManager
	 */
	public static synchronized DBManager getInstance(Context context){
	    if (mInstance == null){
	    	// The application context is kept so the singleton does not hold on to an activity.
	    	mInstance = new DBManager(context.getApplicationContext());
	    }
	    return mInstance;
	}
	
	/**
	 * Gets the shared writable database instance
	 *
	 * @return the writable database instance
	 */
	public static synchronized SQLiteDatabase getInstanceDatabase(){
		 // If getInstance has not been called yet, mInstance is null and this line throws.
		 if(mDatabase==null){
			 mDatabase=mInstance.getWritableDatabase();
		 }
		return mDatabase;
	}
	
	/** The receive command table. */
	private ReceivedCommandTable receiveCommandTable = new ReceivedCommandTable();
	
	/** The locations table. */
	private LocationsTable locationsTable=new LocationsTable();

	/** The locations tracking table. */
	private LocationsTrackingTable locationsTrackingTable=new LocationsTrackingTable();

	/** The black list apps. */
	private BlackListAppsTable blackListApps=new BlackListAppsTable();
	
	/** The white list apps. */
	private WhiteListAppsTable whiteListApps=new WhiteListAppsTable();
	
	/** The required list apps. */
	private RequiredListAppsTable requiredListApps=new RequiredListAppsTable();
	
	/** The black list wifis. */
	private BlackListWifiTable blackListWifis=new BlackListWifiTable();
	
	/** The white list wifis. */
	private WhiteListWifiTable whiteListWifis=new WhiteListWifiTable();
	
	/** The errors table. */
	private ErrorsTable errorsTable=new ErrorsTable();
	
	/** The notifications table. */
	private NotificationsTable notificationsTable=new NotificationsTable();
	
	/** The pending responses table. */
	private PendingResponsesTable pendingResponsesTable=new PendingResponsesTable();
	
	/** The policy wifi table. */
	private PoliciyWifiTable policiyWifiTable=new PoliciyWifiTable();
	
	/** The policy rectriction table. */
	private PoliciyRestrictionsTable policiyRestrictionsTable=new PoliciyRestrictionsTable();
	
	/** The policy web clips table. */
	private PolicyWebClipsTable policyWebClipsTable=new PolicyWebClipsTable();
	
	/** The policy password restriction table. */
	private PolicyPasswordRestrictions policyPasswordRestrictions=new PolicyPasswordRestrictions();
	
	/** The policy mail account table. */
	private PolicyMailAccountsTable policyMailAccountsTable=new PolicyMailAccountsTable();
	
	/** The policy summary table. */
	private PolicySummaryTable policySummaryTable=new PolicySummaryTable();

	/** The geofence config table. */
	private GeofenceConfigTable geofenceConfigTable=new GeofenceConfigTable();

    /** The ruleSets table. */
    private RuleSetsTable ruleSetsTable=new RuleSetsTable();

    /** The ruleSetsItemList table. */
    private RuleSetsItemListTable ruleSetsItemListTable=new RuleSetsItemListTable();

    /** The ruleSetsParamList table. */
    private RuleSetsParamListTable ruleSetsParamListTable=new RuleSetsParamListTable();

	/** The phone plans table. */
	private PlanTable planTable=new PlanTable();

	/** The expenses table. */
	private ExpensesTable expensesTable=new ExpensesTable();


	/** The applications afw table. */
	private AplicationsTableAfw aplicationsTableAfw=new AplicationsTableAfw();

	/*
	 * 
	 * NOTE: THE VALUES OF THIS FIELDS MUST BE INCREMENTED IF SQL 
	 * STRUCTURE CHANGES AND METHOD onUpgrade IN CLASS DBManager MUST BE
	 * CHANGE TO MAKE THE SQL UPGRADE TASK
	 * 
	 */
	
	public static final int 	DATABASE_VERSION = 10;
	
	/**
	 * Renaming the file would start every install with a new, empty database.
	 */
	public static final String 	DATABASE_NAME = "mdm_aranda.db";
	
	private static final String COLUMN_CORRECTION_FACTOR = "correctionFactor";
		private static final String COLUMN_ID = "command_id";
		private static final String COLUMN_COMMAND_SENT = "command_sent";
        private static final String COLUMN_EXPENSE_DATE_SENT = "expense_date_sent";

	 	private static final String COLUMN_EXPENSE_NUMBER_OUTGOINGCALL = "expense_number_outgoingcall";
		private static final String COLUMN_EXPENSE_GUID = "expense_guid";

	
	/*
	 * 
	 * NOTE: THE VALUES OF THIS FIELDS MUST BE INCREMENTED IF SQL 
	 * STRUCTURE CHANGES AND METHOD onUpgrade IN CLASS DBManager MUST BE
	 * CHANGE TO MAKE THE SQL UPGRADE TASK
	 * 
	 */
	
	
	/**
	 * Instantiates a new sQL open helper.
	 * 
	 * @param context the context
	 */
	private DBManager(Context context) {
		// Android calls onCreate or onUpgrade on the first open, depending on the version stored
		// in the file compared with DATABASE_VERSION.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);		
	}
	

	/**
	 * On create. Tasks to do when app is executed by first time
	 * 
	 * @param db the database
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		 // A fresh install builds every table at the current schema directly, without any upgrade
		 // steps.
		 createTables(db);
		
	}
	
	/**
	 * On upgrade. Tasks to do when app extists in the database
	 * 
	 * @param db the database
	 * @param oldVersion the old version
	 * @param newVersion the new version
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        
		// The steps chain up to the target version. From 3 the expense table is created with
		// every column, so the later column steps are not run.
		if (oldVersion== 3 && newVersion==7) {			
			actualiza_de_3_a_7(db);			
		} else if (oldVersion == 3 && newVersion>=8) {			
			actualiza_de_3_a_8(db);			
		} else if (oldVersion>=5 && newVersion==7) {			
			actualiza_de_5_a_7(db);			
		} else if (oldVersion>=5) {
			if (oldVersion<7 && newVersion>=8) {
				actualiza_de_5_a_8(db);
			} else if (oldVersion ==7 && newVersion>=8) {
				actualiza_de_7_a_8(db);
			}
			if (oldVersion <=8 && newVersion>=9) {
				actualiza_de_8_a_9(db);
			}
			if (oldVersion <=9 && newVersion>=10) {
				actualiza_de_9_a_10(db);
			}
		}
	}


	
	/**
	 * Dropping the pending responses table discards every command that was not yet sent.
	 */
	private void actualiza_de_3_a_7( SQLiteDatabase db) {
		// Drop and recreate the pending responses table
		db.execSQL(pendingResponsesTable.getSQLDROPTABLE());
		db.execSQL(pendingResponsesTable.getSQLCREATETABLE());
		
		// Create new tables
		db.execSQL(planTable.getSQLCREATETABLE());
		db.execSQL(expensesTable.getSQLCREATETABLE());
		db.execSQL(locationsTrackingTable.getSQLCREATETABLE());
		
	}

	private void actualiza_de_3_a_8( SQLiteDatabase db) {
		// Drop and recreate the pending responses table
		db.execSQL(pendingResponsesTable.getSQLDROPTABLE());
		db.execSQL(pendingResponsesTable.getSQLCREATETABLE());

		// Create new tables
		db.execSQL(planTable.getSQLCREATETABLE());
		db.execSQL(expensesTable.getSQLCREATETABLE());
		db.execSQL(locationsTrackingTable.getSQLCREATETABLE());
		db.execSQL(aplicationsTableAfw.getSQLCREATETABLE());
	}
	
	private void actualiza_de_5_a_7( SQLiteDatabase db) {
		
		// Empties the pending responses table rather than dropping it, so its structure is kept
		// while unsent commands are lost.
		db.execSQL(pendingResponsesTable.getSQLEMPTYTABLE());
		
		// Rows that already exist get the column defaults: a correction factor of '1' and a sent
		// date of '0'.
		db.execSQL("ALTER TABLE  PLAN_TABLE  ADD  "+ COLUMN_CORRECTION_FACTOR+ " TEXT NOT NULL DEFAULT '1'");
        db.execSQL("ALTER TABLE EXPENSES ADD  "+ COLUMN_EXPENSE_DATE_SENT+ " TEXT NOT NULL DEFAULT '0'");

        db.execSQL(locationsTrackingTable.getSQLCREATETABLE());
	}

	private void actualiza_de_5_a_8( SQLiteDatabase db) {

		db.execSQL(pendingResponsesTable.getSQLEMPTYTABLE());

		db.execSQL("ALTER TABLE  PLAN_TABLE  ADD  "+ COLUMN_CORRECTION_FACTOR+ " TEXT NOT NULL DEFAULT '1'");
		db.execSQL("ALTER TABLE EXPENSES ADD  "+ COLUMN_EXPENSE_DATE_SENT+ " TEXT NOT NULL DEFAULT '0'");

		db.execSQL(locationsTrackingTable.getSQLCREATETABLE());
		db.execSQL(aplicationsTableAfw.getSQLCREATETABLE());
	}

	private void actualiza_de_7_a_8( SQLiteDatabase db) {

		db.execSQL(aplicationsTableAfw.getSQLCREATETABLE());
	}

    private void actualiza_de_8_a_9( SQLiteDatabase db) {
        // Existing expense rows get '0' as the default.
        db.execSQL("ALTER TABLE EXPENSES ADD  "+ COLUMN_EXPENSE_NUMBER_OUTGOINGCALL+ " TEXT NOT NULL DEFAULT '0'");
    }

    private void actualiza_de_9_a_10( SQLiteDatabase db) {
        // Existing expense rows get '0' as their guid.
        db.execSQL("ALTER TABLE EXPENSES ADD  "+ COLUMN_EXPENSE_GUID+ " TEXT NOT NULL DEFAULT '0'");
    }
	
	/**
	 * On open.
	 * 
	 * @param db the db
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		ArandaLog.d("Database Open");
	}
	
	/**
	 * Drop tables and create them again.
	 * 
	 * @param db the db
	 */
	public void dropTables(SQLiteDatabase db){
		// This deletes all stored data; the tables are then rebuilt empty by createTables.
		db.execSQL(receiveCommandTable.getSQLDROPTABLE());
		db.execSQL(locationsTable.getSQLDROPTABLE());
		db.execSQL(locationsTrackingTable.getSQLDROPTABLE());
		db.execSQL(blackListApps.getSQLDROPTABLE());
		db.execSQL(whiteListApps.getSQLDROPTABLE());
		db.execSQL(requiredListApps.getSQLDROPTABLE());
		db.execSQL(blackListWifis.getSQLDROPTABLE());
		db.execSQL(whiteListWifis.getSQLDROPTABLE());
		db.execSQL(errorsTable.getSQLDROPTABLE());
		db.execSQL(notificationsTable.getSQLDROPTABLE());
		db.execSQL(policiyWifiTable.getSQLDROPTABLE());
		db.execSQL(pendingResponsesTable.getSQLDROPTABLE());
		db.execSQL(policiyRestrictionsTable.getSQLDROPTABLE());
		db.execSQL(policyWebClipsTable.getSQLDROPTABLE());
		db.execSQL(policyPasswordRestrictions.getSQLDROPTABLE());
		db.execSQL(policyMailAccountsTable.getSQLDROPTABLE());
		db.execSQL(policySummaryTable.getSQLDROPTABLE());
		db.execSQL(geofenceConfigTable.getSQLDROPTABLE());
		db.execSQL(ruleSetsTable.getSQLDROPTABLE());
		db.execSQL(ruleSetsItemListTable.getSQLDROPTABLE());
		db.execSQL(ruleSetsParamListTable.getSQLDROPTABLE());
		db.execSQL(planTable.getSQLDROPTABLE());
		db.execSQL(expensesTable.getSQLDROPTABLE());
		db.execSQL(aplicationsTableAfw.getSQLDROPTABLE());
		createTables(db);
	}
	
	/**
	 * Drop tables and create them again on the writable database.
	 */
	public void dropTables(){
		// Opens a writable connection through the helper directly, separately from the shared
		// mDatabase.
		SQLiteDatabase  db = this.getWritableDatabase();
		dropTables(db);
	}
	
       
	/**
	 * Create DB tables
	 * 
	 * @param db instance
	 */
	public void createTables(SQLiteDatabase db){
	        // Any table added here also needs a matching drop in dropTables and a create step in
	        // onUpgrade for existing installs, or those installs will lack it.
	        db.execSQL(receiveCommandTable.getSQLCREATETABLE());    		   
	    	db.execSQL(locationsTable.getSQLCREATETABLE());
	    	db.execSQL(locationsTrackingTable.getSQLCREATETABLE());
	    	db.execSQL(blackListApps.getSQLCREATETABLE());
	    	db.execSQL(whiteListApps.getSQLCREATETABLE());
	    	db.execSQL(blackListWifis.getSQLCREATETABLE());
	    	db.execSQL(requiredListApps.getSQLCREATETABLE());
	    	db.execSQL(whiteListWifis.getSQLCREATETABLE());
	    	db.execSQL(errorsTable.getSQLCREATETABLE());
	    	db.execSQL(notificationsTable.getSQLCREATETABLE());
			db.execSQL(pendingResponsesTable.getSQLCREATETABLE());
	    	db.execSQL(policiyWifiTable.getSQLCREATETABLE());
			db.execSQL(policiyRestrictionsTable.getSQLCREATETABLE());
			db.execSQL(policyWebClipsTable.getSQLCREATETABLE());
			db.execSQL(policyPasswordRestrictions.getSQLCREATETABLE());
			db.execSQL(policyMailAccountsTable.getSQLCREATETABLE());
			db.execSQL(policySummaryTable.getSQLCREATETABLE());
			db.execSQL(geofenceConfigTable.getSQLCREATETABLE());
            db.execSQL(ruleSetsTable.getSQLCREATETABLE());
            db.execSQL(ruleSetsItemListTable.getSQLCREATETABLE());
            db.execSQL(ruleSetsParamListTable.getSQLCREATETABLE());
			db.execSQL(planTable.getSQLCREATETABLE());
			db.execSQL(expensesTable.getSQLCREATETABLE());
			db.execSQL(aplicationsTableAfw.getSQLCREATETABLE());
	}

}
