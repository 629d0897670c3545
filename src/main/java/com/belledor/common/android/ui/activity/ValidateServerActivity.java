/*
 * Takes a server address, either typed in or read from a link, and asks that server for its
 * providers on a background task. It then starts the enrollment activity. The click handler and
 * validateLinkFromMail both go through validateServer, which shows a blocking progress dialog and
 * starts GetProvidersTask. The task's onPostExecute dismisses the dialog. Then it either shows the
 * communication error dialog or calls launchEnrollment. createEnrollIntent must have been called
 * before any validation, because launchEnrollment fills and starts that intent.
 */
package com.belledor.common.android.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.util.AppConstants;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;
import com.belledor.common.android.ws.ConsumerWebServices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Screen where the server address is typed, or arrives as a link (mail or QR) with the query
 * parameters server, user and companyOwned. The server is asked for its providers (the login
 * domains) and the enrollment activity given by createEnrollIntent is started with the extras
 * EnrollmentActivity.obtainDataFromIntent reads.
 */
public class ValidateServerActivity extends BaseActionBarActivity {

    /**
     * Prefix for the Logger entries written by the task.
     */
    private static final String TAG = "ValidateServerActivity";

    /**
     * Set by the subclass through createEnrollIntent; launchEnrollment adds the extras to this
     * same instance.
     */
    private Intent intentEnroll;
    private EditText mTxtUrl;
    /**
     * Both values come only from a link and stay null when the address is typed in; they are
     * passed on as extras either way.
     */
    private String mUser;
    private String mCompanyOwned;
    /**
     * Kept in a field so onPostExecute can dismiss the dialog that validateServer opened.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_server);
        getSupportActionBar().hide();
        setOrientation();

        mTxtUrl = (EditText) findViewById(R.id.txt_url);
        findViewById(R.id.but_validate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces around the typed address are dropped before the empty check, so an
                // address of only spaces counts as empty.
                validateServer(mTxtUrl.getText().toString().trim());
            }
        });
    }

    protected void createEnrollIntent(Class<?> enrollClass) {
        intentEnroll = new Intent(this, enrollClass);
    }

    /**
     * Reads the enrollment link and validates the server it names.
     */
    protected void validateLinkFromMail(Uri link) {
        // getQueryParameter gives null for a missing parameter; a link without server then ends in
        // validateServer's mandatory-field error, because TextUtils.isEmpty treats null as empty.
        String server = link.getQueryParameter(AppConstants.EnrollmentParams.SERVER);
        mUser = link.getQueryParameter(AppConstants.EnrollmentParams.USER);
        mCompanyOwned = link.getQueryParameter(AppConstants.EnrollmentParams.COMPANY);
        mTxtUrl.setText(server);
        validateServer(server);
    }

    /**
     * An empty address is marked on the field and nothing is sent. The tasks append the web
     * method paths directly, so the address is kept ending in "/".
     */
    private void validateServer(String url) {
        if (TextUtils.isEmpty(url)) {
            mTxtUrl.setError(getResources().getString(R.string.msg_mandatory));
            return;
        }
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        // The dialog is indeterminate and not cancelable, so only onPostExecute removes it and the
        // user cannot trigger a second request meanwhile.
        mProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.msg_validating_data), true, false);
        // The request runs on AsyncTask's background thread because network calls are not allowed
        // on the main thread.
        new GetProvidersTask().execute(url);
    }

    /**
     * Without domains in the answer the enrollment screen shows its own error and comes back here.
     */
    private void launchEnrollment(String url, JSONObject providers) {
        // The url passed on is the normalised one, ending in "/".
        intentEnroll.putExtra(AppConstants.EnrollmentParams.SERVER, url);
        JSONArray domains = providers.optJSONArray(AppConstants.EnrollmentParams.DOMAINS);
        if (domains != null) {
            // optString gives the text form of each entry, so non-string domains still arrive as
            // strings.
            String[] mDomains = new String[domains.length()];
            for (int i = 0; i < domains.length(); i++) {
                mDomains[i] = domains.optString(i);
            }
            intentEnroll.putExtra(AppConstants.EnrollmentParams.DOMAINS, mDomains);
        }
        // May be null, as may the company extra, when the address was typed in.
        intentEnroll.putExtra(AppConstants.EnrollmentParams.USER, mUser);
        intentEnroll.putExtra(AppConstants.EnrollmentParams.COMPANY, mCompanyOwned);
        startActivity(intentEnroll);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // The validation screen is finished, so back from enrollment does not return to it.
        finish();
    }

    private class GetProvidersTask extends AsyncTask<String, Void, JSONObject> {
        /**
         * Set in doInBackground and read in onPostExecute, which the AsyncTask runs afterwards on
         * the main thread.
         */
        private String url;

        @Override
        protected JSONObject doInBackground(String... params) {
            url = params[0];
            try {
                // The providers call sends an empty JSON object as its body.
                String jsonResponse = ConsumerWebServices.sendData(new JSONObject().toString(),
                        url + AppConstants.WebOperations.WEB_METHOD_GET_PROVIDERS,
                        Util.getVersionApp(ValidateServerActivity.this), ValidateServerActivity.this);
                return new JSONObject(jsonResponse);
            } catch (JSONException e) {
                Logger.log(ValidateServerActivity.this, "Error", TAG + ".GetProvidersTask", "doInBackground", "Exception: " + e.getMessage());
            } catch (IOException e) {
                Logger.log(ValidateServerActivity.this, "Error", TAG + ".GetProvidersTask", "doInBackground", "Exception: " + e.getMessage());
            }
            // No answer, or no JSON: the address is not a reachable server.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject providers) {
            // The isShowing check avoids dismissing a dialog that is no longer on screen.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (providers == null) {
                Util.showServerCommunicationErrorDialog(ValidateServerActivity.this);
            } else {
                launchEnrollment(url, providers);
            }
        }
    }
}
