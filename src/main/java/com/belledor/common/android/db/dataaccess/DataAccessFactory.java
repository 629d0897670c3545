/*
 * Hands out DataAccess objects for the database tables, one shared factory choosing the class by
 * DAC constant. getDataAccess builds a new instance on each call and binds it to the given Context
 * and Table. DAC_NOTIFICATIONS gets a DataAccessNotifications, and every other listed constant,
 * DAC_PLANS included, gets a plain DataAccess.
 */
package com.belledor.common.android.db.dataaccess;

import android.content.Context;

import com.belledor.common.android.db.tables.Table;

public class DataAccessFactory {

	public enum DAC{
		DAC_LOCATION,
         DAC_LOCATIONTRACKING,
         DAC_BLACK_WIFI,
         DAC_NOTIFICATIONS,
         DAC_ERRORS,
         DAC_PENDING_RESPONSES,
         DAC_RESTRICTIONS,
         DAC_WIFI,
         DAC_MAIL_ACCOUNTS,
         DAC_PASSWORD_RESTRICTIONS,
         DAC_SUMMARY_TABLE,
         DAC_WEB_CLIPS,
         DAC_RECEIVED_COMMAND,
         DAC_WHITE_WIFI,
         DAC_BLACK_APPS,
         DAC_WHITE_APPS,
         DAC_REQUIRED_APPS,
         DAC_GEOFENCE_CONFIG,
         DAC_RULESETS,
         DAC_RULESETS_ITEMLIST,
         DAC_RULESETS_PARAMLIST, DAC_PLANS, DAC_EXPENSES, DAC_APLICATIONS_AFW
	}

	/**
	 * Created eagerly when the class loads, so getInstaceFactory never returns null.
	 */
	private static DataAccessFactory instance = new DataAccessFactory();

	private DataAccessFactory() {
	}

	public static DataAccessFactory getInstaceFactory(){
		return instance;
	}
	
	/**
	 * A constant with no case falls to default and returns null, and a null Dac throws
	 * NullPointerException at the switch.
	 */
	public DataAccess getDataAccess(DAC Dac, Context context, Table table){
		DataAccess dataAccess = null;
		switch (Dac) {
			case DAC_LOCATION:
			case DAC_LOCATIONTRACKING:
			case DAC_BLACK_WIFI:
			case DAC_ERRORS:
			case DAC_PENDING_RESPONSES:
			case DAC_RESTRICTIONS:
			case DAC_WIFI:
			case DAC_MAIL_ACCOUNTS:
			case DAC_PASSWORD_RESTRICTIONS:
			case DAC_SUMMARY_TABLE:
			case DAC_WEB_CLIPS:
			case DAC_RECEIVED_COMMAND:
			case DAC_WHITE_WIFI:
			case DAC_BLACK_APPS:
			case DAC_WHITE_APPS:
			case DAC_REQUIRED_APPS:
			case DAC_GEOFENCE_CONFIG:
			case DAC_RULESETS:
			case DAC_RULESETS_ITEMLIST:
			case DAC_RULESETS_PARAMLIST:
			case DAC_EXPENSES:
			case DAC_APLICATIONS_AFW:
				dataAccess = new DataAccess(context, table);
				break;
			case DAC_NOTIFICATIONS:
				// This constructor casts table to NotificationsTable, so any other Table type
				// throws ClassCastException here.
				dataAccess = new DataAccessNotifications(context, table);
				break;
			case DAC_PLANS:
				dataAccess = new DataAccess(context,table);
				break;
			default:
				break;
		}
		return dataAccess;
	}

}
