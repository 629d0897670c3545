package com.belledor.common.android.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
*Adapter to connect with database
*
**/
public class AMDMAdapterDatabase {

	/** DB connector on the singleton pattern **/
	private DBManager connector = null;
	
	/** Database **/
	private SQLiteDatabase database;
	
	/** Context **/
	private Context context;
	
	/**
	 * Constructor for AMDMAdapterDatabase.
	 * 
	 * @param ctx the reference to context
	 */
	public AMDMAdapterDatabase(Context ctx) {
		// The database is not opened here; open() must be called before getDataBase returns
		// anything other than null.
		this.context = ctx;	      
	}
	
	/**
	 *Open database to write.
	 * 
	 * @return the AMDMAdapterDatabase
	 * @throws SQLException the SQL exception
	 */
	public AMDMAdapterDatabase open() throws SQLException {
		// open the connection to the database  
		connector = DBManager.getInstance(this.context);
		// This is the process-wide shared connection, so it is not closed through this adapter.
		database = DBManager.getInstanceDatabase();
		return this;
	}
	
	/**
	 * Gets the data base transaction
	 * 
	 * @return the database transaction
	 */
	public SQLiteDatabase getDataBase() {
		// Returns null until open() has been called.
		return this.database;
	}
}
