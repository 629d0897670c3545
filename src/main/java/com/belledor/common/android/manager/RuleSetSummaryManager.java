/*
 * Builds a display summary of the current rule set held by RuleSetReceiver. The rule set's name
 * becomes the title. Its items become a comma-separated list of types, each followed by an action
 * count when one is given. Summary carries the two strings and formats the second one for display.
 */
package com.belledor.common.android.manager;

import android.content.Context;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.receivers.RuleSetReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleSetSummaryManager {

    public static class Summary {
        private String title;
        private String summary;

        public Summary(String title, String summary) {
            this.title = title;
            this.summary = summary;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * An empty summary yields just a newline; anything else, including the default "N/A", is
         * prefixed with the rules_apply label and a colon.
         */
        public String getSummary(Context context) {
            return summary.isEmpty() ?
                    "\n" : context.getString(R.string.rules_apply) + ": " + summary + "\n";

        }

        public void setSummary(String summary) {
            this.summary = summary;
        }
    }

    private static RuleSetSummaryManager instance;
    /**
     * The first context passed to getInstance is kept for every later call; later arguments are
     * ignored.
     */
    private Context context;

    public static RuleSetSummaryManager getInstance(Context context) {
        if(instance == null) {
            instance = new RuleSetSummaryManager(context);
        }

        return instance;
    }

    private RuleSetSummaryManager(Context context) {
        this.context = context;
    }

    public Summary getRuleSetSummary() {

        // Both fields start as "N/A", so a JSONException midway keeps whatever was already set,
        // for example a real title with an "N/A" summary.
        Summary summary = new Summary("N/A", "N/A");
        RuleSetReceiver ruleSetReceiver = RuleSetReceiver.getInstance(context);
        JSONObject jsonRuleSet = ruleSetReceiver.getRuleSets();

        // No rule set gives null rather than a Summary, so callers must check for it.
        if(jsonRuleSet == null)
            return null;

        try {
            summary.setTitle(jsonRuleSet.getString("ruleSetName"));
            JSONArray joItemList = jsonRuleSet.getJSONArray("itemList");

            if(joItemList.length() != 0) {
                summary.setSummary(ruleItemsNames(joItemList));
            }else {
                summary.setSummary("N/A");
            }
        } catch (JSONException e) {}

        return summary;
    }

    private String ruleItemsNames(JSONArray joItemList) {
    	
    	String failsafe = "N/A";

        if(joItemList.length() == 0)
            return failsafe;

        StringBuilder names = new StringBuilder();

        for (int i = 0; i < joItemList.length(); i++) {

            // The separator is appended before the item is read, so an item whose itemType is
            // missing still adds its ", ".
            if(i != 0)
                names.append(", ");

            JSONObject joItem = joItemList.optJSONObject(i);

            try {
                names.append(joItem.getString("itemType"));

                // An item with no paramList throws JSONException and is named without a count.
                JSONArray joParamList = joItem.getJSONArray("paramList");

                for (int j = 0; j < joParamList.length(); j++) {
                    JSONObject param = joParamList.optJSONObject(j);

                    // Only the first actionCount param is used. For example, itemType Wifi with
                    // actionCount 2 followed by itemType Camera with no paramList gives "Wifi(2
                    // <rule_actions>), Camera"; a count of exactly 1 uses the singular rule_action
                    // string instead.
                    if(param.getString("name").equalsIgnoreCase("actionCount")) {
                        int actions;
                        actions = Integer.valueOf(param.getString("value"));
                        String action =
                                actions == 1 ? context.getString(R.string.rule_action) : context.getString(R.string.rule_actions);
                        names.append("("
                                + String.valueOf(actions) + " "
                                + action + ")");
                        break;
                    }
                }
            } catch (JSONException e) {

            }

        }

        return names.toString();
    }

}
