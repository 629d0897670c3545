/*
 * Posts Android notifications that lead the user to install or uninstall an app, and also installs
 * or removes packages directly through PackageInstaller. Each notification method follows the same
 * path: it creates a channel on Oreo or later, builds with a small icon, and tries to fetch a
 * large icon from a URL with Picasso, falling back to the bundled launcher bitmap. It then sets
 * the text through configNotificationInfoBuilder and posts under the static NOTIFICATION_ID, which
 * is incremented after every post. Subclasses supply command processing and installWithSafe, and
 * may replace launchServiceDownload. Install and uninstall results come back asynchronously as
 * ACTION_INSTALL_COMPLETE and ACTION_UNINSTALL_COMPLETE broadcasts.
 */
package com.belledor.common.android.receivers;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.util.ArandaLog;
import com.belledor.common.android.util.JsonHelper;
import com.belledor.common.android.util.Util;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractApplicationReceiver {
	/**
	 * Static, so shared by every instance; showNotificationInstall sets it to true on both of its
	 * branches, and nothing in this class resets it.
	 */
	public static boolean downloadFinished;
	public static final String BINARY_APK = "binaryApk";
	public static final String IS_BINARY_AVAILABLE = "isBinaryAvailable";
	public static final String PACKAGE_NAME = "packageName";
	public static final String APP_NAME = "appName";
	public static final String APP_ICON = "appIcon";
	public static final String IS_CORPORATE = "isCorporate";

	/**
	 * Used as the actions of the broadcast PendingIntents handed to PackageInstaller, so a
	 * receiver registered for these actions gets the install or uninstall outcome.
	 */
	public static final String ACTION_INSTALL_COMPLETE = "com.belledor.amdm.android.INSTALL_COMPLETE";
	public static final String ACTION_UNINSTALL_COMPLETE = "com.belledor.amdm.android.UNINSTALL_COMPLETE";

	/**
	 * Starts at 4 and is shared across instances. Each post uses the current value and then
	 * increments it, for example 4, then 5, so a new notification does not replace an earlier one.
	 * The same value is also used as the PendingIntent request code for that notification.
	 */
	public static int NOTIFICATION_ID = 4;
	public static String CHANNEL_ID_GOOGLE_PLAY = "amdm_install_google_play";
	public static String CHANNEL_UNINSTALL_APP = "amdm_uninstall_app";
	public static String CHANNEL_INSTALL_APP = "amdm_install_app";

	
	public abstract void processCommand(JSONObject jsonObject, boolean isSAFE) throws IOException, NullPointerException;
	
	/**
	 * Called by showNotificationInstallWithSafe with the downloaded file path, before that
	 * notification is posted.
	 */
	protected abstract void installWithSafe(String nameFile);

	/**
	 * For a device-owner app this uninstalls silently and posts nothing. Otherwise it posts a
	 * notification that, when tapped, opens either the system uninstall prompt for packageName or
	 * intentMainClass.
	 */
	protected void showNotificationUninstall(final Context context, final String notificationTitle, final String notificationMsg,
			final String notificationImgUrl, String packageName,
			final boolean isSamsungSafeDevice, final Class<?> intentMainClass) throws IOException {

		if (Util.isDeviceOwner(context)) {
			uninstallPackage(context, packageName);
		} else {
			NotificationCompat.Builder mBuilder;

			// Notification channels are required from Oreo on. Creating the channel before
			// building lets the builder use its ID; older versions use the builder without a
			// channel.
			if (Util.isOreoOrHigher()) {
				Util.createNotificationChannel(context, CHANNEL_UNINSTALL_APP,
						context.getString(R.string.uninstall_app_name_channel),
						context.getString(R.string.uninstall_app_description_channel),
						NotificationManager.IMPORTANCE_HIGH);

				mBuilder = new NotificationCompat.Builder(context, CHANNEL_UNINSTALL_APP);
			}else{

				mBuilder = new NotificationCompat.Builder(context);
			}

			mBuilder.setSmallIcon(R.drawable.ic_notification_application_manager_2);

			Bitmap remote_picture = null;

			// This guards against both a null reference and the literal text "null", and a
			// download is attempted only when a real URL remains.
			if(notificationImgUrl!=null && !notificationImgUrl.equals("null") && notificationImgUrl.length()>0){
				// Retrieve the icon bitmap from cache or by downloading it
				try {
					// Picasso's get() is synchronous, so this blocks the calling thread while the
					// image is fetched or read from cache. Any failure is swallowed and leaves the
					// bitmap null, which selects the fallback below.
					remote_picture = Picasso.with(context).load(notificationImgUrl).get();
				} catch (Exception ee) {
				}
			}

			if (remote_picture == null) {
				remote_picture = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.ic_launcher_2);
			}

			mBuilder.setLargeIcon(remote_picture);

			PendingIntent resultPendingIntent;

			// On a Samsung SAFE device, or when no package name is given, tapping opens
			// intentMainClass instead of the uninstall prompt. That PendingIntent uses request
			// code 0 and no flags, so every such notification shares one PendingIntent.
			if (isSamsungSafeDevice || TextUtils.isEmpty(packageName)) {

				PendingIntent contentIntent = PendingIntent.getActivity(context,
						0, new Intent(context, intentMainClass), 0);

				mBuilder.setContentIntent(contentIntent);

			} else {

				Intent notificationIntent = getIntentUninstall(packageName);

				// The request code equals the ID this notification is posted under. With
				// FLAG_UPDATE_CURRENT, a PendingIntent with a matching request code has its extras
				// replaced rather than a new one being created.
				resultPendingIntent = PendingIntent.getActivity(context,
						NOTIFICATION_ID, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				mBuilder.setContentIntent(resultPendingIntent);
			}

			configNotificationInfoBuilder(mBuilder, notificationTitle, notificationMsg);

			Notification mNotification = mBuilder.build();
			// Auto-cancel removes the notification once the user taps it.
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Post-increment: the notification uses the current ID, and the next caller gets the
			// following value.
			manager.notify(NOTIFICATION_ID++, mNotification);
		}
	}

	/**
	 * Non-binary apps get a Play Store notification. Binary apps are handed to
	 * launchServiceDownload, which does nothing unless a subclass overrides it, so without an
	 * override the binary path posts nothing.
	 */
	protected void showNotificationInstall(final Context context, final String notificationTitle, final String notificationMsg,
			final String notificationImgUrlNotInstalled, final String packageName,
			boolean isBinary, String urlDownload, final boolean isSamsungSafeDevice, final Class<?> intentMainClass)
			throws IOException {

		Log.i( "apps", "showNotification Install");
		Log.i( "apps", "isBinary: "+isBinary);

		if (!isBinary) {
			NotificationCompat.Builder mBuilder;

			if (Util.isOreoOrHigher()) {
				Util.createNotificationChannel(context, CHANNEL_ID_GOOGLE_PLAY,
						context.getString(R.string.install_google_play_name_channel),
						context.getString(R.string.install_google_play_description_channel),
						NotificationManager.IMPORTANCE_HIGH);

				mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID_GOOGLE_PLAY);
			}else{

				mBuilder = new NotificationCompat.Builder(context);
			}

			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			mBuilder.setSmallIcon(R.drawable.ic_notification_application_manager_2);

			Bitmap remote_picture = null;
			// Retrieve the icon bitmap from cache or by downloading it
			try {
				// Unlike the uninstall path, the URL is not checked first; any load failure simply
				// falls back to the bundled icon.
				remote_picture = Picasso.with(context)
						.load(notificationImgUrlNotInstalled).get();
			} catch (Exception ee) {
			}

			if (remote_picture == null) {
				remote_picture = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.ic_launcher_2);
			}

			mBuilder.setLargeIcon(remote_picture);

			downloadFinished = true;

			Intent notificationIntent = getIntentInstallFromPlayStore(packageName, context);

			PendingIntent resultPendingIntent = PendingIntent.getActivity(
					context, NOTIFICATION_ID, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			mBuilder.setContentIntent(resultPendingIntent);

			configNotificationInfoBuilder(mBuilder, notificationTitle,
					notificationMsg);

			Notification mNotification = mBuilder.build();
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

			manager.notify(NOTIFICATION_ID++, mNotification);

		} else {

			launchServiceDownload(context, notificationTitle, notificationMsg, notificationImgUrlNotInstalled, packageName,
					isBinary, urlDownload, isSamsungSafeDevice);

			downloadFinished = true;
		}

	}
	
	/**
	 * The default is empty. Subclasses that support binary APK delivery must override this to
	 * download the file and then notify the user.
	 */
	public void launchServiceDownload(final Context context, final String notificationTitle, final String notificationMsg,
			final String notificationImgUrlNotInstalled, final String packageName,
			boolean isBinary, String urlDownload, final boolean isSamsungSafeDevice){
		/** need to override **/
	}

	/**
	 * Unlike the generic variant, this sets no content intent, so tapping only dismisses the
	 * notification. installWithSafe runs before notify, so if it throws, nothing is posted.
	 */
	public void showNotificationInstallWithSafe(Context context, String notificationTitle,
			String notificationImgUrl, String path) {

		NotificationCompat.Builder mBuilder;

		if (Util.isOreoOrHigher()) {
			Util.createNotificationChannel(context, CHANNEL_INSTALL_APP,
					context.getString(R.string.install_app_name_channel),
					context.getString(R.string.install_app_description_channel),
					NotificationManager.IMPORTANCE_HIGH);

			mBuilder = new NotificationCompat.Builder(context, CHANNEL_INSTALL_APP);
		}else{

			mBuilder = new NotificationCompat.Builder(context);
		}

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mBuilder.setSmallIcon(R.drawable.ic_notification_application_manager_2);

		Bitmap remote_picture = null;
		// Retrieve the icon bitmap from cache or by downloading it
		try {
			remote_picture = Picasso.with(context)
					.load(notificationImgUrl).get();
		} catch (Exception ee) {
		}

		if (remote_picture == null) {
			remote_picture = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.ic_launcher_2);
		}

		mBuilder.setLargeIcon(remote_picture);

		configNotificationInfoBuilder(mBuilder, notificationTitle, context.getString(R.string.install_download_success_safe));
		
		installWithSafe(path);
		
		Notification mNotification = mBuilder.build();

		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		manager.notify(NOTIFICATION_ID++, mNotification);

	}
	
	/**
	 * Tapping the notification opens the package installer on the APK at path.
	 */
	public void showNotificationInstallWithGeneric(Context context, String notificationTitle,
			String notificationImgUrl, String path) {

		NotificationCompat.Builder mBuilder;

		if (Util.isOreoOrHigher()) {
			Util.createNotificationChannel(context, CHANNEL_INSTALL_APP,
					context.getString(R.string.install_app_name_channel),
					context.getString(R.string.install_app_description_channel),
					NotificationManager.IMPORTANCE_HIGH);

			mBuilder = new NotificationCompat.Builder(context, CHANNEL_INSTALL_APP);
		}else{

			mBuilder = new NotificationCompat.Builder(context);
		}


		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mBuilder.setSmallIcon(R.drawable.ic_notification_application_manager_2);

		Bitmap remote_picture = null;
		// Retrieve the icon bitmap from cache or by downloading it
		try {
			remote_picture = Picasso.with(context)
					.load(notificationImgUrl).get();
		} catch (Exception ee) {
		}

		if (remote_picture == null) {
			remote_picture = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.ic_launcher_2);
		}

		mBuilder.setLargeIcon(remote_picture);
		
		configNotificationInfoBuilder(mBuilder, notificationTitle, context.getString(R.string.install_download_success_generic));
		
		Intent notificationIntent;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			notificationIntent = getIntentInstallFromApkFileAndroidNorLeast(context, path);				
		}else{
			notificationIntent = getIntentInstallFromApkFile(path);
		}
		
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
				NOTIFICATION_ID, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(resultPendingIntent);
		
		Notification mNotification = mBuilder.build();
		
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		manager.notify(NOTIFICATION_ID++, mNotification);

	}
	

	/**
	 * Reports a failed download under a fresh notification ID and shows the error_download_file
	 * text as its message.
	 */
	public void showNotificationInstallError(Context context, String notificationTitle,
			String notificationImgUrl) {

		NotificationCompat.Builder mBuilder;
		if (Util.isOreoOrHigher()) {
			Util.createNotificationChannel(context, CHANNEL_INSTALL_APP,
					context.getString(R.string.install_app_name_channel),
					context.getString(R.string.install_app_description_channel),
					NotificationManager.IMPORTANCE_HIGH);

			mBuilder = new NotificationCompat.Builder(context, CHANNEL_INSTALL_APP);
		}else{

			mBuilder = new NotificationCompat.Builder(context);
		}

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mBuilder.setSmallIcon(R.drawable.ic_notification_application_manager_2);

		Bitmap remote_picture = null;
		// Retrieve the icon bitmap from cache or by downloading it
		try {
			remote_picture = Picasso.with(context)
					.load(notificationImgUrl).get();
		} catch (Exception ee) {

		}

		if (remote_picture == null) {
			remote_picture = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.ic_launcher_2);
		}

		mBuilder.setLargeIcon(remote_picture);

		ArandaLog.d("Error download apk File ");

		// Passing a max and progress of 0 with indeterminate set to false removes any progress bar
		// from the notification.
		mBuilder.setProgress(0, 0, false);

		configNotificationInfoBuilder(mBuilder, notificationTitle, context.getString(R.string.error_download_file));

		Notification mNotification = mBuilder.build();

		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		manager.notify(NOTIFICATION_ID++, mNotification);

	}

	private Intent getIntentUninstall(String packageName) {

		// For example, "com.example.app" becomes "package:com.example.app", the form that
		// ACTION_DELETE expects in order to show the system uninstall prompt.
		Uri packageUri = Uri
				.parse("package:" + packageName);
		Intent uninstallIntent = new Intent(
				Intent.ACTION_DELETE, packageUri);

		return uninstallIntent;
	}
	
	private Intent getIntentInstallFromPlayStore(String packageName, Context context){

		Log.i("apps", "getIntentInstal Playstore");

		String url;

		try {
			// This is used only as a presence test for the Play Store app. getPackageInfo throws
			// NameNotFoundException when it is absent, which switches to the web URL.
			context.getPackageManager().getPackageInfo(
					"com.android.vending", 0);
			url = "market://details?id=" + packageName;
		} catch (final Exception e) {
			url = "https://play.google.com/store/apps/details?id="
					+ packageName;
		}

		Intent intentInstallFromPlayStore = new Intent(
				Intent.ACTION_VIEW);

		intentInstallFromPlayStore.setData(Uri
				.parse(url));

		return intentInstallFromPlayStore;
	}
	
	private Intent getIntentInstallFromApkFile(String filePath){
		
		Intent intentFromApk = new Intent(Intent.ACTION_VIEW);
		intentFromApk.setDataAndType(Uri.fromFile(new File(filePath)),"application/vnd.android.package-archive");
		
		return intentFromApk;
	}
	
	private Intent getIntentInstallFromApkFileAndroidNorLeast(final Context context, String filePath){
		
		Intent intentFromApk = new Intent(Intent.ACTION_VIEW);
		// The read grant lets the installer app open the content URI, which it could not read
		// otherwise.
		intentFromApk.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		File file=new File(filePath);
		// The authority must match a FileProvider declared in the manifest whose paths cover this
		// file; getUriForFile throws IllegalArgumentException if the file is outside them.
		Uri URI= FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",file);
		intentFromApk.setDataAndType(URI,"application/vnd.android.package-archive");
		
		return intentFromApk;
	}
	
	/**
	 * Title and message are parsed as HTML and applied to both the collapsed view and the expanded
	 * BigTextStyle view, so long messages can be read in full. The ticker uses the title, and the
	 * timestamp is set to now.
	 */
	private void configNotificationInfoBuilder(NotificationCompat.Builder mBuilder, String notificationTitle, String notificationMsg){
		mBuilder.setContentTitle(Html.fromHtml(notificationTitle));
		mBuilder.setContentText(Html.fromHtml(notificationMsg));
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.setBigContentTitle(Html.fromHtml(notificationTitle));
		bigTextStyle.bigText(Html.fromHtml(notificationMsg));
		mBuilder.setStyle(bigTextStyle);
		mBuilder.setTicker(Html.fromHtml(notificationTitle));
		mBuilder.setWhen(System.currentTimeMillis());
	}
	
	/**
	 * Reads the "paramList" array and maps each entry's "name" to its "value" through
	 * JsonHelper.toMap. It returns null instead of an empty map when paramList is missing or
	 * parsing fails, so callers must check for null.
	 */
	protected HashMap<String, String> converJsonToHashMap(JSONObject jsonCommand) {

		HashMap<String, String> hashMap = new HashMap<String, String>();
		try {
			hashMap = JsonHelper.toMap(jsonCommand.getJSONArray("paramList"),
					"name", "value");

		} catch (JSONException e) {

			e.printStackTrace();
			hashMap = null;
		}

		return hashMap;
	}
	
	/**
	 * Streams an APK into a full-install session and commits it. It returns true as soon as the
	 * commit is requested; the real outcome arrives later as an ACTION_INSTALL_COMPLETE broadcast.
	 * The input stream is closed whether copying succeeds or fails.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static boolean installPackage(Context context, InputStream in, String packageName) throws IOException {
	
		PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
	    
		PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
	    params.setAppPackageName(packageName);
	    int sessionId = packageInstaller.createSession(params);
	    PackageInstaller.Session session = packageInstaller.openSession(sessionId);
	    // A length of -1 means the size is unknown. fsync must run before the stream is closed,
	    // and the stream must be closed before commit, or the session rejects the commit. A failed
	    // read or write closes both streams and abandons the session.
	    try (OutputStream out = session.openWrite("COSU", 0, -1)) {
	        // The copy goes through a 64 KiB buffer, and each write uses only the c bytes actually
	        // read, so the last partial chunk is written correctly.
	        byte[] buffer = new byte[65536];
	        int c;
	        while ((c = in.read(buffer)) != -1) {
	            out.write(buffer, 0, c);
	        }
	        session.fsync(out);
	    } catch (IOException e) {
	        session.abandon();
	        throw e;
	    } finally {
	        in.close();
	    }
	
	    // The PendingIntent for the commit result uses sessionId as its request code, so
	    // concurrent sessions each get their own PendingIntent. close only releases this process's
	    // handle and does not cancel the commit.
	    session.commit(createIntentSender(context, sessionId));
	    session.close();
	    return true;
	}
	
	/**
	 * Called only when Util.isDeviceOwner is true, which allows removal without a user prompt. The
	 * result broadcast uses request code 0 and no flags, so all calls share one PendingIntent. It
	 * always returns true, and showNotificationUninstall ignores the value.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private boolean uninstallPackage(Context context, String packageName){
		
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_UNINSTALL_COMPLETE), 0);

		PackageInstaller mPackageInstaller = context.getPackageManager().getPackageInstaller();
		mPackageInstaller.uninstall(packageName, sender.getIntentSender());

		return true;    
	}
	
	private static IntentSender createIntentSender(Context context, int sessionId) {
	
		// Because sessionId is the request code, broadcast PendingIntents for different sessions
		// are distinct rather than shared.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, new Intent(ACTION_INSTALL_COMPLETE), 0);
	    return pendingIntent.getIntentSender();
	}		
}
