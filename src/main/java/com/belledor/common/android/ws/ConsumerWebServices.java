/*
 * Sends one HTTP POST with a UTF-8 JSON body and an app-version header, then reads the whole reply
 * into a string. Each call opens its own connection and disconnects it before returning or
 * throwing.
 */
package com.belledor.common.android.ws;

import android.content.Context;

import com.belledor.common.android.util.ArandaLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON body to a server operation and returns the body of the answer as text.
 */
public class ConsumerWebServices {

	private static final String TAG = "ConsumerWebServices";
	/**
	 * The value is in milliseconds and applies to connecting and to each read separately, so one
	 * call can wait 30 seconds for each.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * Any failure to reach the server, a malformed URL or an HTTP error status is thrown as an
	 * IOException, so an error page is never taken for the server's reply.
	 */
	public static String sendData(String json, String url, String appVersion, Context context) throws IOException {
		ArandaLog.d(TAG + " - sendData - " + url);
		// openConnection only prepares the connection; it is made when the body is written.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			// Without setDoOutput the connection would not accept a request body.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setRequestProperty("AppVersion", appVersion);

			OutputStream out = connection.getOutputStream();
			// The body is encoded as UTF-8 to match the charset in the Content-Type header.
			out.write(json.getBytes("UTF-8"));
			out.close();

			// getInputStream throws for 4xx and 5xx answers.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			// The buffer is filled until read returns -1 at the end of the stream, so replies of
			// any length are collected.
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			// The reply is decoded as UTF-8 whatever charset the server declares.
			return body.toString("UTF-8");
		} finally {
			// The finally block disconnects on every path, including when writing or reading
			// throws.
			connection.disconnect();
		}
	}
}
