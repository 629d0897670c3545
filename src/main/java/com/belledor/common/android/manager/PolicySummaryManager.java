/*
 * Builds display text for the active policy from two database facades through a lazily created
 * singleton. policyName scans restriction rows for a "Name" key. obtainResumePolicy takes the last
 * stored summary row and turns its language-split JSON description into "name : item,item," text
 * for the device locale. Summary carries the resulting title and text.
 */
package com.belledor.common.android.manager;

import android.content.Context;
import android.database.Cursor;

import com.belledor.common.android.db.facade.FacadePolicyRestrictions;
import com.belledor.common.android.db.facade.FacadePolicySummary;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.JsonHelper;
import com.belledor.common.android.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PolicySummaryManager {

    private static PolicySummaryManager resumeManager;

    public static PolicySummaryManager getInstance(Context context) {
        if (resumeManager == null)
            resumeManager = new PolicySummaryManager(context);
        return resumeManager;
    }

    private PolicySummaryManager(Context context) {
    }

    /**
     * Rows are read as key in column 0 and value in column 1; the last row whose key is "Name" in
     * any case wins, and "N/A" is returned when none match.
     */
    public String policyName() {
        String policyName = "N/A";
        Cursor mCursor = FacadePolicyRestrictions.getAll();
        while (mCursor.moveToNext()) {
            if (mCursor.getString(0).equalsIgnoreCase("Name"))
                policyName = mCursor.getString(1).trim();
        }
        mCursor.close();
        return policyName;
    }

    /**
     * Example: for the part [{"name":"Camera","value":"[\"off\"]"}] the result is "Camera : off,".
     * Entries are joined with no separator between them.
     */
    private String normalizeDescription(String JsonPolicy, String langString) {
        ArandaLog.d(" " + langString);

        int index;
        try {
            String resume = "";
            // The description holds one ";"-separated part per language; index 2 is the fallback
            if (Util.suportLanguages.containsKey(langString))
                index = Util.suportLanguages.get(langString);
            else index = 2;
            // The description must hold at least index+1 parts separated by ";", and the chosen
            // part must parse as a JSON array of name/value objects.
            String[] policyResume = JsonPolicy.split(";");
            HashMap<String, String> mapResume = JsonHelper.toMap(new JSONArray(policyResume[index]), "name", "value");
            // Entries come out in HashMap iteration order, not in their order in the JSON array.
            for (Map.Entry<String, String> entry : mapResume.entrySet()) {
                resume += entry.getKey() + " : " + normalizeItems(entry.getValue());
            }
            return resume;
        } catch (JSONException e) {
            // Parse failures surface as an unchecked IllegalArgumentException to
            // obtainResumePolicy's caller.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Each value must itself be a JSON array; every element is followed by a comma, so ["a","b"]
     * becomes "a,b," and an empty array becomes "".
     */
    private String normalizeItems(String jsonItems) {
        try {
            String items = "";
            JSONArray JSonArrayItems = new JSONArray(jsonItems);
            List<Object> arrayItems = JsonHelper.toList(JSonArrayItems);
            for (Object objects : arrayItems) {
                items += objects.toString() + ",";
            }
            return items;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * A null or empty cursor leaves both fields as "N/A"; with several rows, columns 1 and 2 of
     * the last row are used.
     */
    public Summary obtainResumePolicy() {
        String policyName = "N/A", policyDescription = "N/A";
        Cursor mCursor = FacadePolicySummary.getAll();
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                do {
                    policyName = mCursor.getString(1);
                    policyDescription = mCursor.getString(2);
                } while (mCursor.moveToNext());
            }
            mCursor.close();
            // The default locale's language code, such as "en", selects the description part; a
            // stored "N/A" is returned without parsing.
            if (!policyDescription.equalsIgnoreCase("N/A"))
                policyDescription = normalizeDescription(policyDescription, Locale.getDefault().getLanguage());
        }
        return new Summary(policyName, policyDescription);
    }

    /**
     * Mutable holder for the policy title and its normalized description text.
     */
    public static class Summary {
        private String title;
        private String summary;

        public Summary(String title, String summary) {
            super();
            this.title = title;
            this.summary = summary;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

    }
}
