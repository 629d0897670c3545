/*
 * Activity base that, when a subclass calls setOrientation, locks the screen to landscape on
 * devices Util.isTablet reports as tablets; on other devices the call changes nothing.
 */
package com.belledor.common.android.ui.activity;

import android.content.pm.ActivityInfo;
import android.support.v7.app.AppCompatActivity;

import com.belledor.common.android.util.Util;

public class BaseActionBarActivity extends AppCompatActivity{

    public void setOrientation() {
        if(isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public boolean isTablet() {
        return Util.isTablet(getApplicationContext());
    }

}
