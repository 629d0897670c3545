/*
 * Delivers stored pending commands to the server and flags the delivered ones for deletion.
 * processUnsentCommands does nothing unless the device is enrolled. It walks every unsent row,
 * parses column 0 as JSON and branches on commandType. "Event" rows go through BackTask.SendEvent
 * and count as delivered only on "OK". All other rows go through BackTask.SendResponse, count as
 * delivered on any non-empty reply, and that reply is handed to the given processor class. Each
 * send waits on the task's get(), so rows go out one at a time in cursor order. Delivered rows get
 * command_sent=1 and refresh the last report date, and after the loop all flagged rows are
 * deleted.
 */
package com.belledor.common.android.commands;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belledor.common.android.BackTask;
import com.belledor.common.android.db.facade.FacadePendingResponses;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandsManager {
    private static final String    TAG = "CommandsManager";

    /**
     * Used for preferences, the send tasks, logging and starting the processor service; only the
     * Oreo path switches to its application context.
     */
    private Context context  ;

    public CommandsManager(Context ctx) {
         this.context=ctx;
    }

    public void processUnsentCommands(Class<?> cls){
        JSONObject paramsJSON = null;
        if(PreferencesManager.getInstance(context).isEnrolled()) {
            // Manages pending commands to send.
            Cursor cursor = FacadePendingResponses.getUnsentCommands();

            // While getting the respective unsent messages from the database.
            if ((cursor!= null) && (cursor.getCount() > 0)) {
                // Column 0 holds the stored JSON text and column 1 the command id. A row that
                // fails to parse or hits a null is logged and skipped without being flagged.
                while (cursor.moveToNext()) {
                    try {
                        ArandaLog.d(cursor.getString(0));
                        int commandId = cursor.getInt(1);
                        paramsJSON = new JSONObject(cursor.getString(0));
                        if (paramsJSON != null) {
                            // A row with no commandType key throws JSONException here and is
                            // skipped.
                            if(paramsJSON.getString("commandType").equals("Event")){
                                BackTask.SendEvent st = new BackTask.SendEvent(context);
                                try {
                                    // execute(...).get() waits on this thread for the task's
                                    // result. Only the exact string "OK" counts as delivered, so
                                    // null or any other reply leaves the row unflagged.
                                    String status = st.execute(new JSONObject[] { paramsJSON })
                                            .get();
                                    if (status != null && status.equals("OK")) {
                                        // The update rewrites json and command_id with their
                                        // current values and sets command_sent to "1", which marks
                                        // the row for the delete after the loop.
                                        ContentValues values = new ContentValues();
                                        values.put("json",
                                                cursor.getString(0));
                                        values.put("command_id",
                                                Integer.toString(commandId));
                                        values.put("command_sent", "1");
                                        FacadePendingResponses.updateCommand(values, commandId);

                                        // The stored report date is the phone date and hour joined
                                        // by one space.
                                        String datePhone = Util.getDatePhone();
                                        String hourPhone = Util.getHourPhone();
                                        PreferencesManager.getInstance(context)
                                                .setLastReportDate(datePhone+ " " + hourPhone);
                                    }
                                } catch (InterruptedException e) {
                                    // An interrupted or failed send leaves the row unflagged.
                                    Logger.log(context,
                                            "Error",
                                            "CommandsManager",
                                            "onReceive",
                                            "The task was interrupted while trying to get the response from the server");
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    Logger.log(
                                            context,
                                            "Error",
                                            "CommandsManager",
                                            "onReceive",
                                            "Exception thrown when attempting to retrieve the result of the asynctask");
                                    e.printStackTrace();
                                }
                            }else{
                                // Creates a task to send the pending commands to the server.
                                BackTask.SendResponse at = new BackTask.SendResponse(context);

                                try {
                                    String command = at.execute(new JSONObject[]{paramsJSON})
                                            .get();
                                    // Unlike events, any non-empty reply counts as success, and
                                    // that reply is itself the command passed on to cls.
                                    if (command != null && !command.equals("")) {
                                        // Marks the command as correctly sent to the server.
                                        ContentValues values = new ContentValues();
                                        values.put("json",
                                                cursor.getString(0));
                                        values.put("command_id",
                                                Integer.toString(commandId));
                                        values.put("command_sent", "1");
                                        FacadePendingResponses.updateCommand(values, commandId);

                                        String datePhone = Util.getDatePhone();
                                        String hourPhone = Util.getHourPhone();
                                        PreferencesManager.getInstance(context)
                                                .setLastReportDate(datePhone+ " " + hourPhone);

                                        // Passes the command to the command processor.
                                        if(cls != null) {
                                            // From Oreo on, the reply goes through
                                            // Util.enqueueCommandProcessor. Earlier versions start
                                            // cls directly as a service, with the reply in the
                                            // "Json" extra.
                                            if(Util.isOreoOrHigher()) {
                                                Util.enqueueCommandProcessor(cls,context.getApplicationContext(), command);
                                            }else {
                                                Intent in = new Intent(context, cls);
                                                in.putExtra("Json" , command);
                                                context.startService(in);
                                            }
                                        }
                                    } else {
                                        // A null or empty reply is logged and the row stays
                                        // unflagged.
                                        Logger.log(
                                                context,
                                                "Error",
                                                "CommandsManager",
                                                "onReceive",
                                                "The message received from the server wasn't the expected.");
                                    }
                                } catch (InterruptedException e) {
                                    Logger.log(context,
                                            "Error",
                                            "CommandsManager",
                                            "onReceive",
                                            "The task was interrupted while trying to get the response from the server");
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    Logger.log(
                                            context,
                                            "Error",
                                            "CommandsManager",
                                            "onReceive",
                                            "Exception thrown when attempting to retrieve the result of the asynctask");
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // The raw stored text is included in the log so the unparseable row can be
                        // identified.
                        Logger.log(context,
                                "Error",
                                TAG,
                                "onReceive",
                                "An error occured trying to create the json from the database: "  + cursor.getString(0));
                        e.printStackTrace();
                    }catch (NullPointerException e){
                        e.printStackTrace();
                        Logger.log(context,
                                "Error",
                                TAG,
                                "onReceive",
                                "A null reference was found when sending a response to the server");
                    }
                }
                // The cursor is closed before the delete pass over flagged rows.
                if (cursor != null) {
                    cursor.close();
                }
                // Delete the records from PendingResponsesTable where the column COMMAND_SENT=1
                FacadePendingResponses.deleteSentCommands();
            } else if (cursor != null) {
                // An empty cursor is closed and no delete is run; a null cursor needs nothing.
                cursor.close();
            }
        }
    }


}
