/*
 * Shows the unenrolment text and a button that hands the unlink action to the host Activity
 * through the OnUnLink callback. The host is cast to OnUnLink in onAttach, so any host that does
 * not implement it fails with a ClassCastException when the fragment attaches.
 */
package com.belledor.common.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belledor.amdm.android.common.R;

/**
 * Fragmento para la desenrrolacion del dispositivo.
 *
 */
public class UnLinkFragment extends Fragment implements View.OnClickListener{


    /**
     * Set in onAttach, it is the host Activity cast to OnUnLink.
     */
    OnUnLink onUnLink;
    Button btnUnlink;


    public interface OnUnLink{
        public void onUnlink();
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws if the host does not implement OnUnLink.
        onUnLink = (OnUnLink) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_unlink, container, false);
        btnUnlink = (Button)rootView.findViewById(R.id.btnUnlink);
        // The button's click listener is the fragment's own onClick.
        btnUnlink.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) getView().findViewById(R.id.textUnenroll)).setText(
                Html.fromHtml(getString(R.string.unenroll_text)), TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnUnlink) {
            // Only calls the host, which carries out the unlinking itself.
            onUnLink.onUnlink();
        }
    }

}
