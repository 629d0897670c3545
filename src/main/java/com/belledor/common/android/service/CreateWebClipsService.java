package com.belledor.common.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Base64;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.db.facade.FacadeWebClips;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Foreground service that turns a JSON array of web clips into pinned shortcuts, stores label/URL
 * pairs, then stops itself.
 */
public class CreateWebClipsService extends Service{

    private static final String TAG = "CreateWebClipsService";
    private final IBinder mBinder = new LocalBinder();
    public static String CHANNEL_ID = "amdm_WebClips";
    ShortcutManager mShortcutManager;

    /**
     * Binder to use as interface
     */
    public class LocalBinder extends Binder {
        CreateWebClipsService getService() {
            // Return this instance so clients can call public methods

            return CreateWebClipsService.this;
        }
    }

    /**
     * Called when a client binds to the Service.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    /**
     * Called on Service first create.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onCreate() {
        super.onCreate();
        // ShortcutManager exists only from API 25; below that the field stays null and shortcut
        // creation is skipped.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
            mShortcutManager= getSystemService(ShortcutManager.class);
        }
        // Promoted to foreground right after creation so the service can run from a background
        // start on Oreo and later.
        startServiceInForeground();
        ArandaLog.d("CreateWebClipsService : onCreate");
        Logger.log(this,"Information","CreateWebClipsService","onCreate","");
    }

    /**
     * Called on Service destroy by stopService().
     */
    @Override
    public void onDestroy() {
        if(Util.isOreoOrHigher()){
            this.stopForeground(true);
        }
        super.onDestroy();
        ArandaLog.d("CreateWebClipsService : onDestroy");
        Logger.log(this,"Information","CreateWebClipsService","onDestroy","");
    }

    /**
     * Called on Service called by startService().
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null && intent.getExtras() != null) {
            //webClips is an array of a JSON so we need to convert it to an array
            String webClips = intent.getStringExtra("webClips");
            Boolean webClipsRemove = intent.getBooleanExtra("webClipsRemove",false);

            // A missing or empty "webClips" extra selects the remove or stop path instead.
            if(webClips != null && !webClips.equals("")){
                try {
                    JSONArray webClipsList = new JSONArray(webClips);

                    // Parsing and pinning run off the main thread; the task stops the service when
                    // it finishes.
                    CreateWebClipsService.CreateWebClipsAsynTask createWebClipsTask = new CreateWebClipsService.CreateWebClipsAsynTask(webClipsList, this );
                    createWebClipsTask.execute();

                } catch (JSONException e) {
                    e.printStackTrace();
                    stopSelf();
                }
            }else{
                if(webClipsRemove){
                    deleteDynamicShortcuts();
                }else{
                    if(Util.isOreoOrHigher()){
                        this.stopForeground(true);
                    }
                    stopSelf();

                }

            }

        }

        return super.onStartCommand(intent, flags, startId);

    }


    /**
     * Start this service in foreground
     */
    private void startServiceInForeground(){
        if(Util.isOreoOrHigher()){

            Util.createNotificationChannel(this,CHANNEL_ID, getString(R.string.webclips_service_name_channel),
                    getString(R.string.webclips_service_description_channel),NotificationManager.IMPORTANCE_MAX);

            Notification notification = Util.getNotification(this, CHANNEL_ID , null, R.drawable.ic_launcher_2,
                    R.string.amdm_service_running, R.string.amdm_service_is_running,R.string.amdm_service_title );

            // The notification id must be non-zero for startForeground to accept it.
            startForeground(7348, notification);
        }
    }


    /**
     * Each element of the outer array is one clip, given as an array of name/value objects for
     * Label, URL and Icon.
     */
    public class CreateWebClipsAsynTask extends AsyncTask<Void, Void, Void> {

        int sizeClip = 0;
        HashMap<String, String> clips = new HashMap<String, String>();
        JSONArray webClipsList;
        /**
         * Slots: 0 label, 1 URL (also the shortcut id), 2 Base64 icon; values carry over between
         * clips until overwritten.
         */
        String values[] = new String[3];
        List<ShortcutInfo> shortcut = new ArrayList();
        Context context;

        private CreateWebClipsAsynTask(JSONArray webClipsList, Context context) {
            this.webClipsList = webClipsList;
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // More than one clip: shortcuts are collected and pinned afterwards; a single clip is
            // pinned as soon as it is built.
            if(webClipsList.length() > 1){
                for(int i = 0; i < webClipsList.length(); i++) {
                    try {
                        JSONArray paramList = webClipsList.getJSONArray(i);
                        for (int j = 0; j < paramList.length(); j++) {

                            JSONObject param = paramList.getJSONObject(j);
                            //Select the title of the webClip
                            if(param.getString("name").equals("Label")){
                                values[0] = param.getString("value");
                                //Select the URL of the webClip
                            }else if(param.getString("name").equals("URL")){
                                values[1] = param.getString("value");
                                //Select the Base64 icon of the webClip
                            }else if(param.getString("name").equals("Icon")){
                                values[2] = param.getString("value");

                            }
                            // Counts every parameter, named or not, so a clip is emitted after
                            // each third entry regardless of which names appeared.
                            sizeClip++;

                            //Size = 3 is the total of params for a webClips.
                            if(sizeClip >= 3){

                            //Transform the Base64 String into an Icon
                            Bitmap iconBitmap = null;
                            try{
                                // On a bad icon string iconBitmap stays null and the failure is
                                // only logged; the shortcut then gets the app icon.
                                byte[] decodedString = Base64.decode(values[2], Base64.DEFAULT);
                                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                final int iconSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
                                iconBitmap = Bitmap.createScaledBitmap(decodedBitmap, iconSize, iconSize, true);

                            }catch (Exception e){
                                Logger.log(context, "Error", "CreateWebClipsService", "createWebClip","Couldn't parse the icon from the Base64 String");

                                e.printStackTrace();
                            }

                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    if (mShortcutManager != null && mShortcutManager.isRequestPinShortcutSupported() ) {
                                           ShortcutInfo webClip = new ShortcutInfo.Builder(context, values[1])
                                                    .setShortLabel(values[0])
                                                    .setLongLabel(values[0])
                                                    .setDisabledMessage("You cannot access the link as it is disabled")
                                                    .setIcon(iconBitmap != null ? Icon.createWithBitmap(iconBitmap) : Icon.createWithResource(context, R.drawable.ic_launcher_2))
                                                    .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(values[1])))
                                                    .build();
                                           shortcut.add(webClip);
                                           // Dynamic shortcuts beyond the per-activity maximum throw.
                                           mShortcutManager.addDynamicShortcuts(shortcut.subList(0, Math.min(shortcut.size(), mShortcutManager.getMaxShortcutCountPerActivity())));
                                    }
                                }

                                // Keyed by label, so two clips with the same label keep only the
                                // last URL.
                                clips.put(values[0], values[1]);
                                sizeClip = 0;
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                    for (Map.Entry<String, String> entry : clips.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        FacadeWebClips.insertValues(key, value);
                    }

                for (int k = 0; k < shortcut.size(); k++) {
                    //Implementacion para Web Clips
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    // Every pin request uses request code 0, so the PendingIntents share one slot
                    // and later ones replace earlier extras.
                    Intent pinnedShortcutCallbackIntent = mShortcutManager.createShortcutResultIntent(shortcut.get(k));
                    PendingIntent successCallback = PendingIntent.getBroadcast(context, 0,
                            pinnedShortcutCallbackIntent, 0);
                    mShortcutManager.requestPinShortcut(shortcut.get(k), successCallback.getIntentSender());
                    mShortcutManager.setDynamicShortcuts(shortcut.subList(0, Math.min(shortcut.size(), mShortcutManager.getMaxShortcutCountPerActivity())));

                        try {
                            // One-second pause between pin requests so each system pin dialog can
                            // appear in turn.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }else{
                try {
                    // Covers a one-element list; an empty outer array makes getJSONArray(0) throw,
                    // which is caught and nothing is stored.
                    JSONArray paramList = webClipsList.getJSONArray(0);
                    for (int j = 0; j < paramList.length(); j++) {

                        JSONObject param = paramList.getJSONObject(j);
                        //Select the title of the webClip
                        if(param.getString("name").equals("Label")){
                            values[0] = param.getString("value");
                            //Select the URL of the webClip
                        }else if(param.getString("name").equals("URL")){
                            values[1] = param.getString("value");
                            //Select the Base64 icon of the webClip
                        }else if(param.getString("name").equals("Icon")){
                            values[2] = param.getString("value");

                        }
                        sizeClip++;

                        //Size = 3 is the total of params for a webClips.
                        if(sizeClip >= 3){

                            //Transform the Base64 String into an Icon
                            Bitmap iconBitmap = null;
                            try{
                                byte[] decodedString = Base64.decode(values[2], Base64.DEFAULT);
                                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                final int iconSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
                                iconBitmap = Bitmap.createScaledBitmap(decodedBitmap, iconSize, iconSize, true);

                            }catch (Exception e){
                                Logger.log(context, "Error", "CreateWebClipsService", "createWebClip","Couldn't parse the icon from the Base64 String");

                                e.printStackTrace();
                            }

                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                if (mShortcutManager != null && mShortcutManager.isRequestPinShortcutSupported() ) {
                                    ShortcutInfo webClip = new ShortcutInfo.Builder(context, values[1])
                                            .setShortLabel(values[0])
                                            .setLongLabel(values[0])
                                            .setDisabledMessage("You cannot access the link as it is disabled")
                                            .setIcon(iconBitmap != null ? Icon.createWithBitmap(iconBitmap) : Icon.createWithResource(context, R.drawable.ic_launcher_2))
                                            .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(values[1])))
                                            .build();
                                    Intent pinnedShortcutCallbackIntent = mShortcutManager.createShortcutResultIntent(webClip);
                                    PendingIntent successCallback = PendingIntent.getBroadcast(context, 0,
                                            pinnedShortcutCallbackIntent, 0);
                                    mShortcutManager.requestPinShortcut(webClip, successCallback.getIntentSender());

                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            clips.put(values[0], values[1]);
                            sizeClip = 0;
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                for (Map.Entry<String, String> entry : clips.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    FacadeWebClips.insertValues(key, value);
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute (Void result){
            if(Util.isOreoOrHigher()){
                CreateWebClipsService.this.stopForeground(true);
            }
            CreateWebClipsService.this.stopSelf();

        }
    }

    /**
     * Removes every dynamic shortcut this app published; pinned shortcuts remain on the launcher.
     */
    public void deleteDynamicShortcuts(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                shortcutManager.removeAllDynamicShortcuts();
                this.stopForeground(true);
            }
        }
        this.stopSelf();
    }

}
