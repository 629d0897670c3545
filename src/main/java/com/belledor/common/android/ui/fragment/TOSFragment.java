/*
 * Shows licence terms loaded from preferences as HTML, with an agree button that is enabled only
 * while the confirmation checkbox is checked. Tapping agree calls sendLicenseConfirmation(true) on
 * the host, so the host must be an EnrollmentActivity. The views are looked up in
 * onActivityCreated, the text is loaded in each onResume, and onDestroyView clears the background,
 * bitmap and view references.
 */
package com.belledor.common.android.ui.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.ui.activity.EnrollmentActivity;
import com.belledor.common.android.ui.activity.MainActivity;

/**
 * Fragment que muestra los terminos y condiciones de una licencia.
 */
public class TOSFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Root View of the Fragment.
     */
    private View mRootView;

    /**
     * Botón para aceptar los términos y condiciones.
     */
    private Button mButAgree;

    /**
     * Logo de la licensia
     */
    private ImageView mLogoImageView;
    /**
     * Holds the TextView for the HTML terms text. It is set in onActivityCreated and must exist
     * before onResume calls setLicenseText.
     */
    private TextView license;

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static TOSFragment getInstance(int sectionNumber) {
        // The section number is stored but never read by this class.
        Bundle args = new Bundle();
        args.putInt(MainActivity.ARG_ITEM_NUMBER, sectionNumber);
        TOSFragment fragment = new TOSFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.panel_license_agreement, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Wires the agree button and the checkbox. The button's enabled state is then driven only
        // by onCheckedChanged.
        if (getActivity() != null || isAdded()) {
            mButAgree = (Button) getView().findViewById(R.id.but_agree);
            mLogoImageView = (ImageView) getView().findViewById(R.id.license_logo);
            mButAgree.setOnClickListener(this);
            license = (TextView) getView().findViewById(R.id.terms_conditions);
            CheckBox checkbox = (CheckBox) getView().findViewById(R.id.confirm);
            checkbox.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the terms on every resume, so a value changed in preferences meanwhile is shown.
        setLicenseText();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onDestroyView() {
        // setBackground only exists from API 16, so older versions clear the background through
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            mRootView.setBackgroundDrawable(null);
        else
            mRootView.setBackground(null);

        // Drops the logo bitmap and the view references before the view hierarchy is released.
        mLogoImageView.setImageBitmap(null);
        mLogoImageView = null;

        super.onDestroyView();

        // The root view is cleared after super.onDestroyView, so onCreateView must inflate it
        // again.
        mRootView = null;
    }

    @Override
    public void onClick(View view) {
        // Casts the host to EnrollmentActivity, so any other host Activity causes a
        // ClassCastException.
        if (view.getId() == R.id.but_agree)
            ((EnrollmentActivity)getActivity()).sendLicenseConfirmation(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The button's enabled state mirrors the checkbox, so the licence can be confirmed only
        // while it is checked.
        if (isChecked)
            mButAgree.setEnabled(true);
        else
            mButAgree.setEnabled(false);

    }

    /**
     * Coloca en el View de Terminos y Condiciones, el contenido correspondiente.
     */
    public void setLicenseText() {
        // Parses the stored terms as HTML and stores the result as SPANNABLE so it can be styled
        // later.
        license.setText(Html.fromHtml(PreferencesManager.getInstance(getActivity()).getTermsAndConditions()), TextView.BufferType.SPANNABLE);
    }
}
