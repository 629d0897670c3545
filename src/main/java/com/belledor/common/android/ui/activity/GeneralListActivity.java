/*
 * Shows a list screen whose content is chosen by the "title" extra. When that extra equals the
 * log-info label string, the list is filled with the log file's lines, one row per line. Any other
 * value leaves the list without an adapter, so it stays empty. The up arrow closes the screen, and
 * sendEmail shares the log file as an attachment, logging its steps through Logger.
 */
package com.belledor.common.android.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;

public class GeneralListActivity extends AppCompatActivity {

    private static final String TAG = "GeneralListActivity";

    public static final String EXTRA_TAG = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate and setContentView for the theme to style the
        // window and the inflated views.
        setTheme(R.style.Theme_Arandamdm_light);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(R.drawable.flat_icon);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back_button);

        // The extras bundle and a CharSequence under "title" must both be present, or this line
        // throws a NullPointerException.
        String title = getIntent().getExtras().getCharSequence(EXTRA_TAG).toString();

        ListView lv_general = (ListView) findViewById(R.id.lv_general);

        if(title.equals(getResources().getString(R.string.lab_log_info))){
            setTitle("Log information");
            ArrayAdapter<String> adapter;
            // getLogContent reads the whole file on the main thread before the adapter is set; an
            // unreadable file gives an empty list, not an error.
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getLogContent());
            lv_general.setAdapter(adapter);
        }
    }

    /**
     * Reads the whole log file into memory, one entry per line. Returns an empty list if the file
     * is missing or reading fails, and discards any lines already read.
     */
    private ArrayList<String>getLogContent(){
        ArrayList<String>content = null;
        try {
            BufferedReader in =new BufferedReader(new FileReader(Logger.getFilePath(this)));
            String line;
            content = new ArrayList<>();
            while ((line=in.readLine())!=null){
                content.add(line);
            }
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            content = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
            content = new ArrayList<>();
        }
        return content;
    }

    private void sendEmail() {
        Logger.log(this, "Information", TAG, "onItemLongClick", "Log requested");

        // ACTION_SEND_MULTIPLE expects EXTRA_STREAM as an ArrayList of Uri, which is why the
        // single log file is wrapped in a list.
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Aranda MDM Android LOG file");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Aranda MDM Android LOG file");

        ArrayList<Uri> uris = new ArrayList<>();
        try {
            // Any exception from getting the URI or from startActivity, such as no app handling
            // the intent, shows an error dialog instead.
            uris.add(Logger.getLogfilePath(this));
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            Logger.log(this, "Information", TAG, "sendEmail", "Starting email intent");
            startActivity(emailIntent);
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            Util.singleButtonAlertDialog(this, getResources().getString(R.string.dialog_error), getResources().getString(R.string.msg_logger_error), getResources().getString(R.string.dialog_ok));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Home finishes the screen first; super still runs and supplies the return value for every
        // item.
        return super.onOptionsItemSelected(item);
    }
}
