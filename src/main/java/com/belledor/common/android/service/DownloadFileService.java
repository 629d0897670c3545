/*
 * Foreground service that queues APK download requests arriving as intent extras and downloads
 * them one at a time. Each file is saved as <packageName>.apk in external storage, then handed to
 * an install path. The list is the FIFO queue, and its head is the item in progress.
 * stackNotification holds the "current/total" counter shown in the single ongoing notification.
 * The first request goes foreground and starts a DownloadFileTask. Later requests only raise the
 * total. When a task ends, onPostExecute removes its item and either starts the next one or leaves
 * the foreground state and stops the service. The install hooks have empty bodies here.
 */
package com.belledor.common.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.receivers.AbstractApplicationReceiver;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.Util;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class DownloadFileService
        extends Service {
    /**
     * Channel registered on Android O and later before the builder is made. The create and update
     * paths share it.
     */
    public static String CHANNEL_ID = "amdm_download_apk";
    /**
     * Created only in createForegroundNofication, when the first request is queued. The update
     * methods reuse it, so they depend on that having run first.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager manager;
    /**
     * Index 0 is the download in progress. Its entry stays in the list until onPostExecute removes
     * it, so the size also counts the running item.
     */
    private ArrayList<FileModel> arrayListFileDowloadService;
    /**
     * Holds "current/total"; for example, "1/3" while the first of three downloads runs. onCreate
     * resets it to "1/1".
     */
    private String stackNotification;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The system instantiates services through a public no-argument constructor.
     */
    public DownloadFileService(){}

    @Override
    public void onCreate(){
        arrayListFileDowloadService = new ArrayList<>();
        stackNotification = "1/1";
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A restart with a null intent, or an intent without extras, queues nothing.
        if(intent != null && intent.getExtras() != null){
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            String urlIcon = intent.getStringExtra("urlIcon");
            String packageName = intent.getStringExtra("packageName");
            boolean isBinary = intent.getBooleanExtra("isBinary", false);
            String urlDownload = intent.getStringExtra("urlDownload");
            boolean isSamsungSafeDevice = intent.getBooleanExtra("isSamsungSafeDevice", false);

            FileModel fileModel = new
                    FileModel(title, message, urlIcon, packageName, isBinary, urlDownload, isSamsungSafeDevice);

            arrayListFileDowloadService.add(fileModel);

            // A size of 1 means the list was empty before this add, so nothing is downloading yet.
            // Otherwise a running task will reach this item later through onPostExecute.
            if(arrayListFileDowloadService.size() == 1){
                createForegroundNofication(fileModel);

                DownloadFileTask downloadFileTask = new DownloadFileTask(this, fileModel);
                downloadFileTask.execute();
            }else{
                //Update counter current/total
                String [] countNotification = stackNotification.split("/");
                int current = Integer.parseInt(countNotification[0]);
                int total = Integer.parseInt(countNotification[1]);
                // Only the total changes; for example, "1/2" becomes "1/3" when a third request
                // arrives during the first download.
                total++;

                stackNotification = current + "/" + total;

                // Refreshes the text for the head item, the one still downloading, not the item
                // just added.
                updateNotificationStack(arrayListFileDowloadService.get(0));
            }

        }

        return super.onStartCommand(intent, flags, startId);
    }

    public void createForegroundNofication(FileModel fileModel){
        manager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));

        // Channels are required on O and later. Older versions use the builder constructor without
        // a channel id.
        if(Util.isOreoOrHigher()){
            Util.createNotificationChannel(
                    this,
                    CHANNEL_ID,
                    getString(R.string.download_apk_name_channel),
                    getString(R.string.download_apk_description_channel),
                    NotificationManager.IMPORTANCE_HIGH);

            mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        }else {
            mBuilder = new NotificationCompat.Builder(this);
        }

        mBuilder.setSmallIcon(R.drawable.ic_notification_application_manager_2);

        Bitmap bmp = null;
        try {
            Picasso picasso = Picasso.with(this);
            // Any failure to load the icon, including a null or malformed URL, leaves bmp null,
            // and the bundled launcher bitmap is used instead.
            bmp = picasso.load(fileModel.getUrlIcon()).get();
        } catch (Exception e) {
            bmp = null;
        }
        if (bmp == null) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_2);
        }
        mBuilder.setLargeIcon(bmp);
        configNotificationInfoBuilder(mBuilder, fileModel.getTitle(), getString(R.string.download_apk_in_progress));

        // With max and progress both 0 and indeterminate true, the bar animates without tracking
        // bytes.
        mBuilder.setProgress(0, 0, true);
        //On touch logic
        Intent intent = new Intent(this, getIntentMainClass());
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        mBuilder.setContentIntent(contentIntent);

        Notification mNotification = mBuilder.build();

        // FLAG_NO_CLEAR keeps "clear all" from dismissing the notification while downloads run.
        mNotification.flags |= Notification.FLAG_NO_CLEAR;

        // The update methods post with this same id, so they replace this notification instead of
        // adding new ones.
        startForeground(7350, mNotification);
    }

    /**
     * Title and text are parsed as HTML. The counter is appended to the text, giving "<in-progress
     * text> 2/3".
     */
    private void configNotificationInfoBuilder(NotificationCompat.Builder builder, String title, String text){
        //Set info notification
        builder.setContentTitle(Html.fromHtml(title));
        builder.setContentText(Html.fromHtml(text + " " + stackNotification));

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(Html.fromHtml(title));
        bigTextStyle.bigText(Html.fromHtml(text + " " + stackNotification));

        builder.setStyle(bigTextStyle);
        builder.setTicker(Html.fromHtml(title));
        builder.setWhen(System.currentTimeMillis());
    }

    /**
     * Changes only the text. The large icon stays as it was set for an earlier item.
     */
    public void updateNotificationStack(FileModel fileModel){
        configNotificationInfoBuilder(mBuilder, fileModel.getTitle(),getString(R.string.download_apk_in_progress));

        mBuilder.setProgress(0, 0, true);
        //On touch logic
        Intent intent = new Intent(this, getIntentMainClass());
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        mBuilder.setContentIntent(contentIntent);

        Notification mNotification = mBuilder.build();

        mNotification.flags |= Notification.FLAG_NO_CLEAR;
        manager.notify(7350, mNotification);
    }

    /**
     * Reuses the existing builder and channel, loads the next item's icon, and posts with notify,
     * because the service is already in the foreground.
     */
    public void updateNotificatonNewDownload(FileModel fileModel) {
        mBuilder.setSmallIcon(R.drawable.ic_notification_application_manager_2);

        Bitmap bmp = null;

        try {
            Picasso picasso = Picasso.with(this);
            bmp = picasso.load(fileModel.getUrlIcon()).get();
        } catch (Exception e) {
            bmp = null;
        }
        if (bmp == null) {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_2);
        }
        mBuilder.setLargeIcon(bmp);
        configNotificationInfoBuilder(mBuilder, fileModel.getTitle(),getString(R.string.download_apk_in_progress));

        mBuilder.setProgress(0, 0, true);
        //On touch logic
        Intent intent = new Intent(this, getIntentMainClass());
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        mBuilder.setContentIntent(contentIntent);

        Notification mNotification = mBuilder.build();

        mNotification.flags |= Notification.FLAG_NO_CLEAR;
        manager.notify(7350, mNotification);
    }

    public Class<?> getIntentMainClass(){
        //Sobrescribir para indicar la clase principal de la app
        return null;
    }

    /**
     * onPostExecute calls exactly one of these three hooks, or the direct device-owner install,
     * per finished download.
     */
    public void installWithSafe(Context context, String title, String urlIcon, String destFile) {
        //Install with SAFE
    }

    public void installWithGeneric(Context context, String title, String urlIcon, String destFile) {
        //Install with  GENERIC
    }

    public void installError(Context context, String title, String urlIcon) {
        //Download error
    }

    /**
     * doInBackground runs off the main thread, and onPostExecute runs on it. onStartCommand also
     * runs on the main thread, so the queue and the counter change only there.
     */
    class DownloadFileTask extends AsyncTask<Void, String, String> {
        FileModel fileModel;
        Context context;

        public DownloadFileTask(Context context, FileModel fileModel) {
            this.fileModel = fileModel;
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Returns either the saved path or a string that starts with "Error: ". onPostExecute
            // tells the two apart with contains("Error:").
            String destinationFile = null;

            try {
                // For package "com.example.app" the target is <external
                // storage>/com.example.app.apk. FileOutputStream overwrites any existing file
                // there.
                File destinationToSave = new File(
                        Environment.getExternalStorageDirectory(),
                        fileModel.getPackageName() + ".apk");

                destinationFile = destinationToSave.getPath();

                URL url = new URL(fileModel.getUrlDownload());

                url.getAuthority();

                URLConnection c = url.openConnection();
                c.connect();

                // Reads through an 8192-byte buffer and copies in 1024-byte chunks until read
                // returns -1 at end of stream.
                InputStream inputStream = new BufferedInputStream(c.getInputStream(), 8192);
                OutputStream outputStream = new FileOutputStream(destinationFile);

                byte data[] = new byte[1024];
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, count);
                }

                // Flush and close streams
                outputStream.flush();
                outputStream.close();
                inputStream.close();

                return destinationFile;

            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
                // If the exception message is null, the result is "Error: null", which
                // onPostExecute still detects. The result is therefore never null.
                destinationFile = "Error: " + e.getMessage();
            }
            return destinationFile;
        }

        @Override
        protected void onPostExecute(String result) {
           if (!result.contains("Error:")) {
                ArandaLog.d("Download apk file finish!");

                //Config fixed on off progressBar
                mBuilder.setProgress(0, 0, false);

                if (fileModel.getIsSamsungSafeDevice()) {
                    installWithSafe(context, fileModel.getTitle(), fileModel.getUrlIcon(), result);
                } else {
                    // A device owner installs directly from an open stream of the saved file. Open
                    // or read failures fall back to installError.
                    if (Util.isDeviceOwner(context)) {
                        InputStream istream = null;
                        try {
                            istream = new FileInputStream(result);
                            AbstractApplicationReceiver.installPackage(context
                                    , istream
                                    , fileModel.getPackageName());
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            installError(context, fileModel.getTitle(), fileModel.getUrlIcon());
                        } catch (IOException e) {
                            e.printStackTrace();
                            installError(context, fileModel.getTitle(), fileModel.getUrlIcon());
                        }
                    } else {
                        installWithGeneric(context, fileModel.getTitle(), fileModel.getUrlIcon(), result);
                    }
                }
            } else {
                installError(context, fileModel.getTitle(), fileModel.getUrlIcon());
            }

            // FileModel does not override equals, so this removes the finished instance by
            // identity.
            arrayListFileDowloadService.remove(fileModel);

            if(arrayListFileDowloadService.size() > 0){

                String[] countNotification = stackNotification.split("/");
                int current = Integer.parseInt(countNotification[0]);
                // Only current advances; for example, "1/3" becomes "2/3" when the first of three
                // finishes.
                current++;
                int total = Integer.parseInt(countNotification[1]);

                stackNotification = current + "/" + total;

                updateNotificatonNewDownload(arrayListFileDowloadService.get(0));
                // A new task is needed each time because an AsyncTask instance can be executed
                // only once.
                DownloadFileTask downloadFileTask = new DownloadFileTask(context, arrayListFileDowloadService.get(0));
                downloadFileTask.execute();
            }else{
                // true also removes the notification. A request arriving after the stop runs
                // onCreate again, which resets the queue and the counter to "1/1".
                stopForeground(true);
                stopSelf();
            }
        }
    }

    /**
     * Inner, non-static class, so each instance holds a reference to the service. It carries one
     * request's extras through the queue.
     */
    public class FileModel{

        private String title;
        private String message;
        private String urlIcon;
        private String packageName;
        private boolean isBinary;
        private String urlDownload;
        private boolean isSamsungSafeDevice;

        public FileModel(String title, String message, String urlIcon, String packageName, boolean isBinary, String urlDownload, boolean isSamsungSafeDevice) {
            this.title = title;
            this.message = message;
            this.urlIcon = urlIcon;
            this.packageName = packageName;
            this.isBinary = isBinary;
            this.urlDownload = urlDownload;
            this.isSamsungSafeDevice = isSamsungSafeDevice;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getUrlIcon() {
            return urlIcon;
        }

        public void setUrlIcon(String urlIcon) {
            this.urlIcon = urlIcon;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public boolean isBinary() {
            return isBinary;
        }

        public void setBinary(boolean binary) {
            isBinary = binary;
        }

        public String getUrlDownload() {
            return urlDownload;
        }

        public void setUrlDownload(String urlDownload) {
            this.urlDownload = urlDownload;
        }

        public boolean getIsSamsungSafeDevice() {
            return isSamsungSafeDevice;
        }

        public void setIsSamsungSafeDevice(boolean isSamsungSafeDevice) {
            this.isSamsungSafeDevice = isSamsungSafeDevice;
        }
    }

}
