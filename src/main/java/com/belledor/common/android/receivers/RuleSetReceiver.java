/*
 * Stores one rule set received as JSON in three database tables (rule set, items, params) and
 * rebuilds the same JSON shape from them. addRuleSet writes the rule set row, then each item
 * numbered from 1, with its params linked by that number. getRuleSets reads the first rule set
 * row, then all items, then attaches each param to the item whose number matches. removeRuleSets
 * clears all three tables and also undoes a failed add. One instance is shared through
 * getInstance, keeping the context it was first given.
 */
package com.belledor.common.android.receivers;

import android.content.Context;
import android.database.Cursor;

import com.belledor.common.android.db.facade.FacadeRuleSets;
import com.belledor.common.android.db.facade.FacadeRuleSetsItemList;
import com.belledor.common.android.db.facade.FacadeRuleSetsParamList;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class RuleSetReceiver that stores and retrieves the rule sets received
 * from the administrator
 * Implements Singleton Pattern
 */
public class RuleSetReceiver {

	private static RuleSetReceiver instance;
	private Context context;
	private String TAG = "RuleSetReceiver";

	private RuleSetReceiver(Context context){
		this.context = context;
	}

	public static RuleSetReceiver getInstance(Context context){
		if(instance==null)
			instance = new RuleSetReceiver(context);

		return instance;
	}

	/**
	 * Returns false if any item lacks itemType or paramList, a param lacks name or value, or an
	 * insert throws. Item numbers restart at 1 on each call, so the first item is 1 and the second
	 * is 2, and each param row carries its item's number.
	 */
	public boolean addRuleSet(String commandId, String version, String ruleSetName, JSONArray itemList){

		boolean result = true;

		try {

			FacadeRuleSets.insertValues(commandId, ruleSetName, version);

			int itemId = 1;

			for (int i = 0; i < itemList.length(); i++) {

				JSONObject jsonObject = itemList.getJSONObject(i);

				String itemType = jsonObject.getString("itemType");
				// Items sent as WorkHorary are stored as Timefencing, so getRuleSets returns them
				// under that name.
				if(itemType.equals("WorkHorary"))itemType = "Timefencing";

				FacadeRuleSetsItemList.insertValues(String.valueOf(itemId), itemType);

				JSONArray paramsList = jsonObject.getJSONArray("paramList");

				for(int j = 0; j < paramsList.length(); j++) {

					JSONObject jsonParam = paramsList.getJSONObject(j);

					String paramName = jsonParam.getString("name");
					String paramValue = jsonParam.getString("value");

					FacadeRuleSetsParamList.insertValues(paramName, paramValue, String.valueOf(itemId));

				}

				itemId++;

			}

		} catch (Exception e) {
			e.printStackTrace();
			// Rows already inserted for this rule set are removed, so no partial rule set stays.
			removeRuleSets();
			result = false;
		}

		return result;
	}

	/**
	 * Returns null when the cursor is null, no rule set row exists, or building the JSON hits a
	 * JSONException or null reference. Only the first rule set row is read, but all item and param
	 * rows are taken.
	 */
	public JSONObject getRuleSets(){

		Cursor consulta;
		JSONObject jsonRuleSet = new JSONObject();
		JSONArray jsonArrayRuleSets = new JSONArray();
		try {

			consulta = FacadeRuleSets.getAll();

			if(consulta!=null){

				if(consulta.moveToFirst()){
					jsonRuleSet.put("commandId", consulta.getString(0));
					jsonRuleSet.put("ruleSetName", consulta.getString(1));
					jsonRuleSet.put("version", consulta.getString(2));
					consulta.close();

					// Each item starts with an empty paramList that the param pass below fills.
					consulta = FacadeRuleSetsItemList.getAll();
					JSONObject jsonRuleSetItemList;
					while(consulta!=null && consulta.moveToNext()){
						jsonRuleSetItemList = new JSONObject();
						jsonRuleSetItemList.put("itemId", consulta.getString(0));
						jsonRuleSetItemList.put("itemType", consulta.getString(1));
						JSONArray paramList = new JSONArray();
						jsonRuleSetItemList.put("paramList", paramList);
						jsonArrayRuleSets.put(jsonRuleSetItemList);
					}
					if(consulta!=null) consulta.close();

					Cursor consulta2 = FacadeRuleSetsParamList.getAll();
					JSONArray nestedParamList;
					JSONObject nestedJSONParamList;

					while(consulta2!=null && consulta2.moveToNext()){

						nestedParamList = new JSONArray();
						nestedJSONParamList = new JSONObject();

						nestedJSONParamList.put("name", consulta2.getString(0));
						nestedJSONParamList.put("value", consulta2.getString(1));

						String itemId = consulta2.getString(2);
						nestedJSONParamList.put("itemId", itemId);

						nestedParamList.put(nestedJSONParamList);
						// Params are matched to items by comparing the numbers as integers, so
						// "01" and "1" match; a param whose number matches no item is dropped.
						for (int i = 0; i < jsonArrayRuleSets.length(); i++) {
							JSONObject jsonObject = jsonArrayRuleSets.getJSONObject(i);
							String dbItemId = jsonObject.getString("itemId");
							if (Integer.parseInt(dbItemId) == Integer.parseInt(itemId)) {
								JSONArray paramList = jsonObject.getJSONArray("paramList");
								paramList.put(nestedJSONParamList);
								jsonObject.put("paramList", paramList);
								jsonArrayRuleSets.put(i, jsonObject);
								break;
							}
						}

					}
					if(consulta2!=null) consulta2.close();

					jsonRuleSet.put("itemList", jsonArrayRuleSets);

				}else{

					consulta.close();
					jsonRuleSet = null;

				}
			}else return null;

			return jsonRuleSet;
		}catch(JSONException e){

			Logger.log(context, "Error", TAG,
					"getRuleSets", "An error occured creating the JSON object");
			e.printStackTrace();

		}catch(NullPointerException e){
			Logger.log(context, "Error", TAG,
					"getRuleSets", "A null reference occured when creating the JSON Object response");
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Tables are deleted in turn; if one throws, the later ones are left as they are and the error
	 * is logged, not rethrown.
	 */
	public void removeRuleSets(){
		try{
			FacadeRuleSets.deleteData();
			FacadeRuleSetsItemList.deleteData();
			FacadeRuleSetsParamList.deleteData();
		}catch(Exception e){
			ArandaLog.e("Error deleting rulesets from database", e);
			Logger.log(context, "Error", TAG,
					"removeRuleSets", "Error deleting rulesets from database");
		}
	}

}
