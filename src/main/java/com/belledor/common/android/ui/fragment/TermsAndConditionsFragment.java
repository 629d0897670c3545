/*
 * Inflates a single text view and fills it with the stored terms and conditions, converted from
 * HTML into styled text.
 */
package com.belledor.common.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.manager.PreferencesManager;

/**
 * Settings screen with the terms and conditions the server sent at login and the user accepted
 * during enrollment.
 */
public class TermsAndConditionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false; the fragment manager attaches the returned
        // view to the container.
        View rootView = inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
        // The terms are stored as HTML, as TOSFragment shows them.
        ((TextView) rootView.findViewById(R.id.terms_conditions)).setText(
                Html.fromHtml(PreferencesManager.getInstance(getActivity()).getTermsAndConditions()), TextView.BufferType.SPANNABLE);
        // With the SPANNABLE buffer type, the spans produced by Html.fromHtml stay on the text
        // view's content.
        return rootView;
    }
}
