/*
 * Shows one notification's title, body and date, and marks it as read in the database when the
 * view is ready. onCreateView copies the argument Bundle written by NotificationsFragment into
 * fields, and onActivityCreated pushes those fields into the TextViews and then writes the row
 * back with state "1". While resumed, the fragment is registered on the Otto bus, so its producer
 * can supply the current unread total to badge subscribers.
 */
package com.belledor.common.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.db.facade.FacadeNotifications;
import com.belledor.common.android.manager.NotificationsManager;
import com.belledor.common.android.provider.BusProvider;
import com.belledor.common.android.provider.UpdateBadgeEvent;
import com.squareup.otto.Produce;

/**
 * Fragment para mostrar el detalle de las notificaciones.
 *
 */
public class NotificationDetailFragment extends Fragment {

    //Identificador del mensaje.
    private long mId = -1;
    /**
     * Cuerpo del mensaje
     */
    private String mMessage;
    /**
     * Titulo del mensaje
     */
    private String mTitle;
    /**
     * Fecha de creacion del mensaje
     */
    private String mDate;

    /**
     * Only reads the arguments here. Filling the views waits for onActivityCreated, which runs
     * after this method has set the fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_detail_notification, container, false);

        //Obtenemos el arreglos que contiene los datos de la notificacion seleccionada.
        Bundle mArguments = getArguments();
        if (mArguments != null) {
            mTitle = mArguments.getString(NotificationsFragment.NOTIFICATION_TITLE);
            mMessage = mArguments.getString(NotificationsFragment.NOTIFICATION_MESSAGE);
            // Uses the literal key that NotificationsFragment.showDetailNotification writes. If
            // the key is missing, Bundle.getLong returns 0, not the field's initial -1.
            mId = mArguments.getLong("messageId");
            mDate = mArguments.getString(NotificationsFragment.NOTIFICATION_DATE);
        }

        return  rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fields were set in onCreateView, so the labels and the database update get the
        // values passed in the arguments.
        if (getActivity() != null || isAdded()) {

            //Setting notifications data.
            ((TextView) getView().findViewById(R.id.titleNotification)).setText(mTitle);
            ((TextView) getView().findViewById(R.id.contentNotification)).setText(mMessage);
            ((TextView) getView().findViewById(R.id.notificationDate)).setText(mDate);


            //Cambia el estado de la notificacion seleccionada.
            updateNotification();


        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering makes Otto call the @Produce method below. Registration and unregistration
        // are paired in onResume and onPause, so the bus only reaches this fragment while it is
        // resumed.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }


    //Actualiza a valor = 1 la notificacion cuando es seleccionada.
    private void updateNotification(){
        // Rewrites the whole row identified by mId with the same title, message and date, changing
        // only the state column to "1".
        FacadeNotifications.updateNotifications(mTitle, mMessage, mDate, "1", mId);
    }


    /**
     * Otto calls this producer when the fragment registers and when a subscriber for
     * UpdateBadgeEvent registers. It recounts unread notifications each time, so the count
     * reflects the update made in onActivityCreated.
     */
    @Produce
    public UpdateBadgeEvent updateBadgeEvent() {
        return new UpdateBadgeEvent(NotificationsManager.getInstance(getActivity())
                .getTotalUnreadNotifications());
    }


}
