/*
 * Fills the navigation drawer rows from an array of item keys. Each row's label comes from a
 * string resource chosen by its position, and its icon from a drawable named "ic_action_" plus the
 * key. The adapter registers itself on the event bus when created. A badge event stores a new
 * count for the row at position 1, and a menu event replaces the key array with four or five keys
 * depending on two stored flags. Both events end in notifyDataSetChanged on the activity's UI
 * thread, and getCount reads the current key array, so the list follows those changes.
 */
package com.belledor.common.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.provider.BusProvider;
import com.belledor.common.android.provider.UpdateBadgeEvent;
import com.belledor.common.android.provider.UpdateMenuEvent;
import com.belledor.common.android.ui.widget.BadgeView;
import com.squareup.otto.Subscribe;

/**
 * This class is the adapter for the navigation view.
 */
public class DrawerArrayAdapter extends ArrayAdapter<String> {

    private BadgeView badge;
    /**
     * Kept as text; the value "0" hides the badge.
     */
    private String badgeNumer = "0";

    private Activity parent;
    private Context context;
    private String[] drawerItems;

    /**
     * Instantiates a new DrawerArrayAdapter.
     *
     * @param ctx    The context.
     * @param values The array of strings to show.
     */
    public DrawerArrayAdapter(Context ctx, String[] values, Activity parent) {
        super(ctx, R.layout.drawer_item, values);
        this.context = ctx;
        this.drawerItems = values;
        this.parent = parent;
        BusProvider.getInstance().register(this);
    }

    public void setBadgeNumber(String badgeNumber) {
        this.badgeNumer = badgeNumber;
    }

    public String getBadgeNumber() {
        return badgeNumer;
    }

    public int getCount() {
        // Reads drawerItems rather than the array given to the superclass, because
        // onUpdateMenuEvent replaces drawerItems.
        return drawerItems.length;
    }

    @SuppressLint("DefaultLocale")
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so each row also gets
        // a new BadgeView.
        View row = inflater.inflate(R.layout.drawer_item, parent, false);
        TextView text = (TextView) row.findViewById(R.id.text);

        String txt = null;

        badge = new BadgeView(context, text);

        // The loop body runs exactly once, with i equal to position.
        for (int i = position; i < position + 1; i++) {
            switch (i) {
                case 0:
                    txt = context.getResources().getString(R.string.but_main_device);
                    break;
                case 1:
                    txt = context.getResources().getString(R.string.but_main_notifications);
                    break;
                case 2:
                    txt = context.getResources().getString(R.string.but_main_expenses);
                    break;
                case 3:
                    txt = context.getResources().getString(R.string.but_main_settings);
                    break;
                case 4: {
                    txt = context.getResources().getString(R.string.but_main_install);
                    break;
                }
                case 5: {
                    txt = context.getResources().getString(R.string.but_main_apps);
                    break;
                }
                default:
                    break;
            }

            // getIdentifier returns 0 when no such drawable exists, and passing 0 below means the
            // row has no left icon. Example: the key "mail" looks up ic_action_mail.
            int id = context.getResources().getIdentifier("ic_action_" + drawerItems[position], "drawable", context.getPackageName());

            // Unknown positions keep the layout's text
            if (txt != null) {
                text.setText(txt);
            }
            text.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);

            // Only the second row, labelled from the notifications string, can show the badge.
            if ((position == 1)) {

                if (getBadgeNumber().equalsIgnoreCase("0")) {
                    badge.hide();
                } else {
                    badge.setTextToDisplay(getBadgeNumber());
                    badge.show();
                }
            } else {
                badge.hide();
            }
        }

        return row;
    }

    /**
     * Method for the Otto Bus Provider to update the badge in the Android Inbox option of the drawer.
     *
     * @param event, The event to update the badge in the navigation view.
     */
    @Subscribe
    public void onBadgeUpdate(UpdateBadgeEvent event) {
        // The badge text is whatever the event's toString returns.
        setBadgeNumber(event.toString());
        updateBadge();
    }

    /**
     * Method for the Otto Bus Provider to update the options in the navigation view.
     *
     * @param event, the event to add/remove options in the navigation view.
     */
    @Subscribe
    public void onUpdateMenuEvent(UpdateMenuEvent event) {
        // The fifth key, "install", is present only when both the mobile flag and the server flag
        // are true.
        if (PreferencesManager.getInstance(this.context).getFlagAndroidWSupportedMobile()
                && PreferencesManager.getInstance(this.context).getFlagAndroidWSupportedServer()) {
            drawerItems = new String[]{
                    "device",
                    "mail",
                    "expense",
                    "settings",
                    "install"};
        } else {
            drawerItems = new String[]{
                    "device",
                    "mail",
                    "expense",
                    "settings"};
        }
        updateBadge();
    }

    /**
     * Method to update the badge of the navigation view.
     */
    private void updateBadge() {
        // Posting to the activity's UI thread lets a bus event from any thread refresh the list.
        this.parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

}
