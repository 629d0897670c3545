/*
 * Inflates the about layout and fills its two text views with the application name and version
 * that Util reads for the hosting activity.
 */
package com.belledor.common.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.util.Util;

/**
 * Settings screen with the application's name and version. SettingsFragment adds it over itself.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment manager adds the
        // returned view to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        ((TextView) rootView.findViewById(R.id.aboutAppName)).setText(Util.getApplicationName(getActivity()));
        ((TextView) rootView.findViewById(R.id.aboutAppVersion)).setText(Util.getVersionApp(getActivity()));
        return rootView;
    }
}
