/*
 * Appends a JSON event to the pending-responses table, numbering it one past the index read from
 * the last stored entry.
 */
package com.belledor.common.android.receivers;

import android.database.Cursor;

import com.belledor.common.android.db.facade.FacadePendingResponses;

import org.json.JSONObject;

public class PendingResponsesReceiver{

    public static void insertNewPendingResponse(JSONObject JsonObjectEvent){

        int index = 0;

        Cursor consulta = FacadePendingResponses.getLastEntry();

        // The loop keeps column 1 of the last row; with no rows the index stays 0, so the first
        // event gets 1.
        if(consulta.getCount() > 0)
            while (consulta.moveToNext())
                index = consulta.getInt(1);

        index++;
        consulta.close();

        FacadePendingResponses.insertValues(JsonObjectEvent.toString(), Integer.toString(index), "0");

    }

}
