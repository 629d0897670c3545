/*
 * Lists the stored notifications newest first, opens a detail fragment for a tapped row, and can
 * auto-open one notification given by row id. getNotificationsContent turns each cursor row into
 * one '#'-joined string. The adapter turns these strings into the fields that
 * showDetailNotification passes to NotificationDetailFragment through a Bundle. The isOpened flag
 * is kept on the instance and saved in the instance state, so the auto-open happens only once per
 * fragment. When an UpdateBadgeEvent arrives while resumed, the fragment replaces itself with a
 * fresh instance to reload the list.
 */
package com.belledor.common.android.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.adapter.NotificationsAdapter;
import com.belledor.common.android.db.facade.FacadeNotifications;
import com.belledor.common.android.provider.BusProvider;
import com.belledor.common.android.provider.UpdateBadgeEvent;
import com.belledor.common.android.ui.activity.MainActivity;
import com.belledor.common.android.util.ArandaLog;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Lista de notificaciones recibidas.
 */
public class NotificationsFragment extends Fragment {

    //Elementos lista de notificaciones.
    private ListView mListNotifications;
    /**
     * Holds one string per notification, in the form "col1#col2#id#col4#col3#formatted date", in
     * reverse cursor order.
     */
    private String[] contents;
    /**
     * This view is shown in place of the list when there are no notifications.
     */
    private View mEmptyData;

    /**
     * getItem(position) returns an array of fields, which the item click listener reads by index.
     */
    private NotificationsAdapter mAdapter;
    //Fila de la base de datos que constiene la notificacion reciente.
    private long rowId = -1;
    //Para evitar abrir problemas de duplicados de notificaciones
    private boolean isOpened = false;

    /**
     * These keys are shared with NotificationDetailFragment, which reads the same constants. The
     * row id travels under the separate literal "messageId".
     */
    public static final String NOTIFICATION_TITLE = "notificationTilte";
    public static final String NOTIFICATION_MESSAGE = "notificationMessage";
    public static final String NOTIFICATION_DATE = "notificationDate";
    /**
     * This key stores isOpened in onSaveInstanceState, so a recreated fragment does not open the
     * same notification again.
     */
    public static final String IS_OPENED = "isOpen";


    /**
     * Listener for data item click.
     */
    private final AdapterView.OnItemClickListener mListenerItemClickList = new AdapterView.OnItemClickListener() {
        // Takes the title and message from elements 0 and 1, the date from element 4, and the row
        // id from element 2.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Element 2 must be numeric, because Long.parseLong throws NumberFormatException
            // otherwise.
            showDetailNotification(mAdapter.getItem(position)[0], mAdapter.getItem(position)[1],
                    mAdapter.getItem(position)[4], Long.parseLong(mAdapter.getItem(position)[2]));
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
        // The arguments must come from getInstance. The section number indexes array_titles, so a
        // value outside the array throws an ArrayIndexOutOfBoundsException.
        int i = getArguments().getInt(MainActivity.ARG_ITEM_NUMBER);
        // A value of -1 means no notification should open automatically. updateFragment always
        // passes -1.
        rowId = getArguments().getLong("messageId");

        String title = getResources().getStringArray(R.array.array_titles)[i];

        getActivity().setTitle(title);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null || isAdded()) {

            // Restores the flag after recreation. Returning from the back stack reuses this
            // instance, so the field keeps its value anyway.
            if (savedInstanceState != null)
                isOpened = savedInstanceState.getBoolean(IS_OPENED);

            //Init components.
            mListNotifications = (ListView) getView().findViewById(R.id.notifications);
            // When the list is empty, this view is faded in while the list is faded out.
            mEmptyData = getView().findViewById(R.id.empty);

            //Obtiene solo el contenido de cada notificacion.
            contents = getNotificationsContent();

            //Si no existen notificaciones
            if (contents.length == 0)
                showMessageNoData();

            //Set notifications content
            mAdapter = new NotificationsAdapter(getActivity(), contents, mListNotifications, getActivity());

            // The adapter is built from the same contents array that was just checked for
            // emptiness.
            mListNotifications.setAdapter(mAdapter);
            // The adapter's items drive the detail navigation.
            mListNotifications.setOnItemClickListener(mListenerItemClickList);


            // The list uses multiple-choice mode, and its rows do not take focus.
            setupActionBar();

            //Para mostrar el detalle de la notificacion, cuando el usuario presiona el icono de la misma.
            if (rowId != -1 && !isOpened) {
                // These defaults are passed on if the cursor has no rows.
                String title = "";
                String message = "";
                String date = "";
                // The row id is narrowed to int for the lookup, so ids above Integer.MAX_VALUE
                // would wrap.
                Cursor cur = FacadeNotifications.getEntryForRowId((int) rowId);

                if (cur != null) {
                    try {
                        // Every row overwrites the three values, so only the last row returned is
                        // shown.
                        if (cur.moveToFirst())
                            do {
                                title = cur.getString(0);
                                message = cur.getString(1);
                                date = cur.getString(2);
                            } while (cur.moveToNext());
                    } finally {
                        // Closing in finally releases the cursor even if a getString call throws.
                        if (cur != null)
                            cur.close();
                    }

                    // Opens the detail only when the cursor was non-null. Setting isOpened
                    // afterwards stops onActivityCreated from reopening it when the user comes
                    // back to this list.
                    showDetailNotification(title, message, date, rowId);
                    isOpened = true;
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The subscription is paired with the unregister in onPause, so onBadgeUpdate runs only
        // while this fragment is resumed.
        BusProvider.getInstance().register(this);

        //Quita el icono de la notificacion, antes enviada.
        NotificationManager mNotificationManager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the status-bar notification posted with id 0.
        mNotificationManager.cancel(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the flag that onActivityCreated reads back from savedInstanceState.
        outState.putBoolean(IS_OPENED, isOpened);
    }


    //Se muestra cuando no existen notificaciones.
    private void showMessageNoData() {
        // With show true, mEmptyData becomes visible and mListNotifications becomes hidden.
        showViewEmptyData(true, mListNotifications, mEmptyData);
    }


    /**
     * Shows the empty data view or the ListView depending of the boolean parameter.
     *
     * @param show
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showViewEmptyData(final boolean show, final View toHide, final View toShow) {

        // On API 13 and later the two views cross-fade over the platform's short animation time.
        // Older versions simply switch visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(
                    android.R.integer.config_shortAnimTime);

            // The view must be visible before its alpha animates, or a fade-in would not be seen.
            // The end listener then sets the final visibility.
            toShow.setVisibility(View.VISIBLE);
            toShow.animate().setDuration(shortAnimTime)
                    .alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            toShow.setVisibility(show ? View.VISIBLE
                                    : View.GONE);
                        }
                    });

            // With show true, toHide fades to alpha 0 and then becomes GONE. With show false, it
            // fades to 1 and stays VISIBLE.
            toHide.setVisibility(View.VISIBLE);
            toHide.animate().setDuration(shortAnimTime)
                    .alpha(!show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            toHide.setVisibility(show ? View.GONE
                                    : View.VISIBLE);
                        }
                    });
        } else {
            toShow.setVisibility(show ? View.VISIBLE : View.GONE);
            toHide.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static NotificationsFragment getInstance(int sectionNumber, long rowId) {
        // Callers get both arguments that onCreateView reads, so getArguments() is never null
        // there.
        Bundle args = new Bundle();
        args.putInt(MainActivity.ARG_ITEM_NUMBER, sectionNumber);
        args.putLong("messageId", rowId);
        NotificationsFragment fragment = new NotificationsFragment();
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * Retorna un arreglo con cada una de las notificaciones.
     *
     * @return - Returns an array with the title, the message and the notification's date.
     */
    private String[] getNotificationsContent() {

        // Column 0 is read as a long id, columns 1 to 4 as strings, and column 3 is also parsed as
        // a date.
        Cursor cur = FacadeNotifications.getAllForIds();
        int size=cur.getCount();
        // The array is sized to the cursor's row count, which the reversed indexing below relies
        // on.
        String[] result = new String[size];
        int i=0;
        StringBuilder strBuild = new StringBuilder();


        // A fresh cursor starts before the first row, so moveToNext visits every row from the
        // first.
        while(cur.moveToNext()) {

            // Each field is followed by '#', so the text before the formatted date always has five
            // separators.
            strBuild.append(cur.getString(1)); strBuild.append("#");
            strBuild.append(cur.getString(2)); strBuild.append("#");
            strBuild.append(cur.getLong(0)); strBuild.append("#");
            strBuild.append(cur.getString(4)); strBuild.append("#");
            strBuild.append(cur.getString(3)); strBuild.append("#");

            //FECHA formateada
            SimpleDateFormat sdf;
            try {
                // Parses column 3 in the layout produced by Date.toString, using English day and
                // month names.
                sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzzzzzzz yyyy", Locale.ENGLISH);
                Date date = sdf.parse(cur.getString(3));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                DecimalFormat formatter = new DecimalFormat("00");
                // Builds "yyyy/MM/dd HH:mm". Calendar months start at 0, so 1 is added, and
                // DecimalFormat("00") pads values, for example 3 becomes "03".
                strBuild.append(calendar.get(Calendar.YEAR) + "/" + formatter.format(calendar.get(Calendar.MONTH) + 1) + "/" + formatter.format(calendar.get(Calendar.DATE)) + " " + formatter.format(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + formatter.format(calendar.get(Calendar.MINUTE))
                );
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Fills the array from the end so the last cursor row comes first. For example, with
            // size 3, rows i = 0, 1, 2 go to indices 2, 1, 0.
            result[size-1-i] = strBuild.toString();
            // Empties the shared builder so the next row starts from nothing.
            strBuild.delete(0, strBuild.length());
            i++;
        }

        if (cur != null)
            cur.close();

        return result;
    }


    /*
     * Setting the Action mode for the ListView.
     */
    private void setupActionBar() {
        //Allows the multiple item selection.
        mListNotifications.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // Keeping row children unfocusable lets taps reach the list's OnItemClickListener.
        mListNotifications.setItemsCanFocus(false);
    }


    /**
     * Shows the content of the selected notification.
     * @param title
     * @param message
     */
    private void showDetailNotification(String title, String message, String date, long rowId) {

        //Guarda los datos de la notificacion seleccionada.
        Bundle args = new Bundle();
        // These keys match the ones NotificationDetailFragment reads in onCreateView.
        args.putString(NOTIFICATION_TITLE, title);
        args.putString(NOTIFICATION_MESSAGE, message);
        args.putString(NOTIFICATION_DATE, date);
        args.putLong("messageId", rowId);

        // Create new fragment and transaction
        Fragment newFragment = new NotificationDetailFragment();
        newFragment.setArguments(args);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the content frame view with this fragment,
        // and add the transaction to the back stack
        transaction.setCustomAnimations(R.anim.lef_in, R.anim.lef_out).replace(getActivity().findViewById(R.id.content_frame).getId(), newFragment);
        // Back returns to this same instance, and its isOpened field prevents a second auto-open.
        transaction.addToBackStack(null);

        // Commit the transaction
        transaction.commit();
    }


    @Subscribe
    public void onBadgeUpdate(UpdateBadgeEvent event) {
        // Logs the received event before the list is rebuilt.
        ArandaLog.d("Evento Fragment notifications: " + event.toString());
        // Rebuilds the whole fragment rather than refreshing the adapter in place.
        updateFragment();
    }



    private void updateFragment() {
        NotificationsFragment mFragment;
        FragmentManager mFragmentManager;
        FragmentTransaction mFragmentTransaction;
        // The simple class name becomes the tag of the replacement fragment.
        String mFragmentId = NotificationsFragment.class.getSimpleName();

        //Animacion aqui
        mFragment = NotificationsFragment.getInstance(1, -1);
        // The new instance gets section 1 and row id -1, so it shows the list without auto-opening
        // a detail.
        mFragmentManager = getActivity().getSupportFragmentManager();
        // Replaces this fragment without adding to the back stack, so Back does not return to the
        // stale list.
        mFragmentTransaction = mFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.lef_in, R.anim.lef_out)
                .replace(R.id.content_frame, mFragment, mFragmentId);


        // commit() is asynchronous, so the swap happens on a later pass of the main thread.
        mFragmentTransaction.commit();
    }






}
