/*
 * Appends semicolon-separated lines to amdm.txt in an AMDM folder under the app's external files
 * directory. Each write creates the file if it is missing. Past 5,000,000 bytes it renames the
 * file to a time-named file and starts a fresh one. It then deletes the oldest extra file when the
 * folder holds more than two entries, and deletes a same-named log from internal storage. When
 * external storage is unavailable the paths are empty strings.
 */
package com.belledor.common.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;

public class Logger {

	public static final String M_INFORMATION = "Information";

	public static final String M_ERROR = "Error";

	public static final String M_WARNING = "Warning";

	/**
	 * Returns "" when getExternalFilesDir returns null, which it does when shared storage is not
	 * available.
	 */
	public static String getDirPath(Context ctx) {
		File f = ctx.getExternalFilesDir(null);
		if (f != null) {
			return f.getAbsolutePath() + File.separator + "AMDM";
		} else
			return "";
	}

	public static String getFilePath(Context ctx) {
		File f = ctx.getExternalFilesDir(null);
		if (f != null) {
			return f.getAbsolutePath() + File.separator + "AMDM"
					+ File.separator + "amdm.txt";
		} else
			return "";
	}

	@SuppressLint("WorldReadableFiles")
	public static void createFile(Context ctx) {
		try {
			// Any exception, including an IOException from createNewFile, is printed and
			// swallowed, so callers cannot tell whether creation worked.
			File logFile = new File(getFilePath(ctx));
			if (!logFile.exists()) {
				// create dirs if structure does not exist
				File file = new File(getDirPath(ctx));
				file.mkdir();
				logFile.createNewFile();
				// writeInFile now finds the file present, so it appends this CREATION line without
				// calling createFile again.
				writeInFile(ctx, logFile, createLogLine("CREATION", "Log file create"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean fileExist(Context ctx) {
		boolean exist = false;
		File f = new File(getFilePath(ctx));
		if (f.exists()) {
			exist = true;
		}
		return exist;
	}

	public static boolean deleteLogFile(Context ctx) {
		boolean isDeleted = false;
		if (fileExist(ctx)) {
			File f = new File(getFilePath(ctx));
			isDeleted = f.delete();
		}
		return isDeleted;
	}

	public static void log(Context ctx, String logTag, String className,
			String method, String message) {
		File logFile = new File(getFilePath(ctx));
		writeInFile(ctx, logFile,
				createLogLine(ctx, logTag, className, method, message));
	}

	public static Uri getLogfilePath(Context ctx) throws Exception {
		return Uri.fromFile(new File(getFilePath(ctx)));
	}

	/**
	 * Every caller in this class passes amdm.txt. The second fileExist check skips writing when
	 * creation failed.
	 */
	private static void writeInFile(Context ctx, File file, String out) {
		try {
			if (!fileExist(ctx)) {
				createFile(ctx);
			}
			if (fileExist(ctx)) {
				// verificar si el tamaño
				if (file.length() > 5000000) {
					File f = new File(getDirPath(ctx) + File.separator
							+ new Date().getTime() + ".txt");
					file.renameTo(f);
					createFile(ctx);
					file = new File(getFilePath(ctx));
				}
				// Opens in append mode. PrintWriter does not throw on write errors, and exceptions
				// other than the two caught below propagate to the caller.
				PrintWriter p = new PrintWriter(new FileOutputStream(file, true));
				p.println(out);
				p.close();
				removeOldLogsIfExist(ctx);
				evaluateFilesNumber(ctx);
			}
		} catch (NullPointerException nullException) {
			ArandaLog.e("error to write in Log file", nullException);
		} catch (FileNotFoundException fileNotFound) {
			ArandaLog.e("Log file not created", fileNotFound);
		}
	}

	private static String createLogLine(Context ctx, String logTag,
			String className, String method, String message) {
		// Line shape: [tag];[class];[method];[Date.toString()];message.
		return "[" + logTag + "];[" + className + "];[" + method + "];["
				+ Calendar.getInstance().getTime() + "];" + message;
	}

	private static String createLogLine(String tag, String message) {
		return "[" + tag + "];[" + Calendar.getInstance().getTime() + "];"
				+ message;
	}

	/**
	 * When the folder lists more than two entries, deletes one: the entry not named amdm.txt with
	 * the smallest lastModified. Example: amdm.txt, A.txt (older) and B.txt leave amdm.txt and
	 * B.txt. At most one file goes per write.
	 */
	private static void evaluateFilesNumber(Context ctx) {
		File fSelected = null;
		// se verifica el numero de archivos
		File folder = new File(getDirPath(ctx));
		if (folder.isDirectory()) {
			File[] files = folder.listFiles();
			if (files.length > 2) {
				for (File file : files) {
					if (!file.getName().equals("amdm.txt")) {
						if (fSelected == null) {
							fSelected = file;
						} else if (fSelected.lastModified() > file
								.lastModified()) {
							fSelected = file;
						}
					}
				}
				if (fSelected != null)
					fSelected.delete();
			}
		}
	}


	private static void removeOldLogsIfExist(Context ctx){
		// This path is under getFilesDir, internal storage, not the external directory the logger
		// writes to. It is checked after every write.
		String oldPath = ctx.getFilesDir().getPath() + File.separator
				+ "AMDM" + File.separator + "amdm.txt";

		File f = new File(oldPath);
		if(f.exists())f.delete();
	}
}
