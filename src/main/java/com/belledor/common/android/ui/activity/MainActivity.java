/*
 * onCreate builds the drawer from four fixed rows, sends row clicks to selectItem and, on a fresh
 * start, opens the row held in itemFragment. selectItem clears the back stack and swaps the
 * fragment in content_frame, or for row 4 launches the Play Store app. The drawer toggle follows
 * the action bar through onPostCreate, onConfigurationChanged and onOptionsItemSelected. onResume
 * refreshes the unread badge and onDestroy takes the adapter off the bus. onUnlink needs
 * adminClass and splashClass to have been set through their setters.
 */
package com.belledor.common.android.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.adapter.DrawerArrayAdapter;
import com.belledor.common.android.manager.NotificationsManager;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.provider.BusProvider;
import com.belledor.common.android.provider.UpdateMenuEvent;
import com.belledor.common.android.receivers.MiscellaneousReceiver;
import com.belledor.common.android.ui.fragment.DeviceFragment;
import com.belledor.common.android.ui.fragment.ExpenseFragment;
import com.belledor.common.android.ui.fragment.NotificationsFragment;
import com.belledor.common.android.ui.fragment.SettingsFragment;
import com.belledor.common.android.ui.fragment.UnLinkFragment;
import com.belledor.common.android.util.Logger;

/**
 * Main screen of an enrolled device: a navigation drawer whose rows open Device (0), Notifications
 * (1), Expenses (2), Settings (3) and, when the phone and the server both support Android for
 * Work, Install (4). The flavour sets its admin and splash classes and the first item before
 * super.onCreate, as it does for the enrollment and provisioning activities.
 */
public class MainActivity extends BaseActionBarActivity implements UnLinkFragment.OnUnLink {

    private static final String TAG = "MainActivity";

    /**
     * Argument key holding the drawer position a fragment was opened for.
     */
    public static final String ARG_ITEM_NUMBER = "item_number";

    // Class elements
    private Class<?> adminClass;
    /**
     * Activity started in a cleared task after unlinking; null until setSplashClass.
     */
    private Class<?> splashClass;

    /**
     * Drawer position shown on a fresh start; 0 unless setItemFragment ran before onCreate reads
     * it.
     */
    private int itemFragment = 0;
    /**
     * Row id of the message whose notification was tapped; used once, by the first list shown.
     */
    private long messageId = -1;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerArrayAdapter mDrawerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setOrientation();

        // -1 when the intent has no messageId extra, the same as the field's default.
        messageId = getIntent().getLongExtra("messageId", -1);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // The four keys are rows 0 to 3; their order must match the switch in selectItem and
        // R.array.array_titles.
        mDrawerAdapter = new DrawerArrayAdapter(this, new String[]{"device", "mail", "expense", "settings"}, this);
        // The adapter itself adds the "install" row when both Android for Work flags are set.
        mDrawerAdapter.onUpdateMenuEvent(new UpdateMenuEvent(true));
        mDrawerList.setAdapter(mDrawerAdapter);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Shows the drawer indicator; the toggle handles its taps in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a rotation the fragment manager restores the screen that was open.
        if (savedInstanceState == null) {
            // Example: itemFragment 1 opens Notifications and hands it the messageId from the
            // intent.
            selectItem(itemFragment);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Draws the indicator in the open or closed state restored with the layout.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home tap that opens or closes the drawer; other items go to the
        // base class.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Messages may have arrived while the screen was away, so the unread count is read again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The count becomes the text the adapter shows; notifyDataSetChanged redraws the rows with
        // it.
        mDrawerAdapter.setBadgeNumber(String.valueOf(NotificationsManager.getInstance(this).getTotalUnreadNotifications()));
        mDrawerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // The adapter registers itself on the bus when it is built.
        BusProvider.getInstance().unregister(mDrawerAdapter);
        super.onDestroy();
    }

    /**
     * Shows the screen of the given drawer position, dropping any detail opened over the last one.
     */
    public void selectItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                // Device and Notifications come from factories given the position; Expenses and
                // Settings are built new each time.
                fragment = DeviceFragment.getInstance(position);
                break;
            case 1:
                fragment = NotificationsFragment.getInstance(position, messageId);
                // Reset after being passed, so later selections pass -1.
                messageId = -1;
                break;
            case 2:
                fragment = new ExpenseFragment();
                break;
            case 3:
                fragment = new SettingsFragment();
                break;
            case 4:
                // Apps for the work profile are installed from the managed Play Store.
                Intent playStore = getPackageManager().getLaunchIntentForPackage("com.android.vending");
                if (playStore != null) {
                    startActivity(playStore);
                }
                mDrawerLayout.closeDrawer(mDrawerList);
                // No fragment change and no checked row for this position.
                return;
            default:
                // Any other position does nothing.
                return;
        }

        // The fragments brought back by the pop set their own title, so the pop runs first.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the new screen starts
        // with an empty back stack.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        String[] titles = getResources().getStringArray(R.array.array_titles);
        // Positions past the end of the array keep the current title.
        if (position < titles.length) {
            setTitle(titles[position]);
        }
        // replace removes whatever content_frame holds; the tag is the class's simple name, e.g.
        // "DeviceFragment", and the transaction is not added to the back stack.
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment, fragment.getClass().getSimpleName())
                .commit();

        // Marks the row as checked so the drawer shows the current screen.
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Unenrolment asked by the user from UnLinkFragment. Removing the administrator makes the
     * system call its onDisabled, which reports the unenrolment, drops the tables and resets the
     * preferences; the app then starts again at its first screen.
     */
    @Override
    public void onUnlink() {
        Logger.log(this, "Information", TAG, "onUnlink", "Unenrollment requested by the user");
        // Read by onDisabled, which reports the cause as UnenrollByApp.
        PreferencesManager.getInstance(this).setIsRemovedFromApplication(true);
        // The flag is written before the removal so it is already stored when the system calls
        // back.
        MiscellaneousReceiver.getInstance(getApplicationContext()).removeAdminPermissions(adminClass);

        Intent intent = new Intent(getApplicationContext(), splashClass);
        // NEW_TASK with CLEAR_TASK discards this task's activities, so Back cannot return to the
        // main screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Used only by onUnlink, as the administrator to remove.
     */
    public void setAdministratorClass(Class<?> adminClass) {
        this.adminClass = adminClass;
    }

    /**
     * Used only by onUnlink, as the restart target.
     */
    public void setSplashClass(Class<?> splashClass) {
        this.splashClass = splashClass;
    }

    /**
     * Read only in onCreate on a fresh start, so a later call does not change the screen shown.
     */
    public void setItemFragment(int itemFragment) {
        this.itemFragment = itemFragment;
    }
}
