/*
 * Warning screen for devices that are not Samsung; it shows its layout, and the exit button simply
 * finishes the activity.
 */
package com.belledor.amdm.samsungnew.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belledor.amdm.samsungnew.R;

public class SafeWarningActivity extends Activity {

    @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_safe_warning);

    // Finishing only closes this screen; the splash screen has already finished itself before
    // starting this one.
    findViewById(R.id.but_exit).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }
}
