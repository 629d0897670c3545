/*
 * Offers four settings actions: terms and conditions, about, unenrolment and emailing the log
 * file. Each view's click listener maps to an Options constant. optionSelected either stacks a new
 * fragment over the content frame through loadingFragment or builds an ACTION_SEND intent with the
 * log file attached through a FileProvider URI. The unenrol entry is hidden when
 * Util.isDeviceOwner reports true.
 */
package com.belledor.common.android.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;

import java.io.File;

/**
 * A Settings {@link Fragment} for the Optional Options.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each row only forwards an Options constant, and optionSelected decides what happens.
        getView().findViewById(R.id.eula).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionSelected(Options.TERM_AND_CONDITIONS);
            }
        });

        View optionView = getView().findViewById(R.id.unlink);
        // On a device-owner device the unlink row is hidden and gets no listener, so UNENROLL
        // cannot be chosen.
        if (Util.isDeviceOwner(getContext())) {
            optionView.setVisibility(View.GONE);
        } else {
            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    optionSelected(Options.UNENROLL);
                }
            });
        }

        getView().findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionSelected(Options.ABOUT);
            }
        });

        getView().findViewById(R.id.send_email_logs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionSelected(Options.SEND_EMAIL_LOGS);
            }
        });

        ((TextView) getView().findViewById(R.id.labTerms)).setText(
                Html.fromHtml(getString(R.string.lab_eula)));
    }

    /**
     * Llamado al seleccionar uno de los items de la lista
     */
    private void optionSelected(Options opt) {

        // The tag stays null unless a case assigns it, so the default branch adds its fragment
        // without a tag.
        Fragment fm;
        String mFragmentId = null;
        switch (opt) {
            case TERM_AND_CONDITIONS:
                fm = new TermsAndConditionsFragment();
                mFragmentId = TermsAndConditionsFragment.class.getSimpleName();
                // The tag is the class's simple name, which lets the fragment be found by tag
                // later.
                loadingFragment(fm, mFragmentId);

                break;

            case ABOUT:
                fm = new AboutFragment();
                mFragmentId = AboutFragment.class.getSimpleName();
                loadingFragment(fm, mFragmentId);
                break;

            // The UnLinkFragment that is added casts the host Activity to OnUnLink in onAttach.
            case UNENROLL:
                fm = new UnLinkFragment();
                mFragmentId = UnLinkFragment.class.getSimpleName();
                loadingFragment(fm, mFragmentId);

                break;

            case SEND_EMAIL_LOGS:
                Uri URI = null;

                try {
                    // The FileProvider authority is the package name plus ".fileprovider". If it
                    // or the path cannot be resolved, the exception is logged, URI stays null, and
                    // the email is sent without an attachment.
                    File filelocation = new File(Logger.getFilePath(getActivity()));
                    URI = FileProvider.getUriForFile(getActivity(),
                            getActivity().getPackageName() + ".fileprovider", filelocation);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                // The recipient and subject fill in the chosen mail app.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"logs@support.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Log history");
                // EXTRA_STREAM is attached only when a URI was obtained.
                if (URI != null)
                    emailIntent.putExtra(Intent.EXTRA_STREAM, URI);
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Log history reported up to " + Util.getDatePhone() + " " + Util.getHourPhone());
                // This flag lets the receiving app read the content URI granted with the intent.
                emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Check if there are apps available to send email logs report
                if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    getActivity().startActivity(emailIntent);
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.can_not_resolve_the_email_intent), Toast.LENGTH_LONG).show();
                }
                break;

            // All four Options constants are handled above, so this branch runs only for a
            // constant added later.
            default:
                fm = new TermsAndConditionsFragment();
                loadingFragment(fm, mFragmentId);
                break;
        }
    }

    /**
     * Uses add rather than replace, so the settings fragment stays underneath. The back-stack
     * entry removes the added fragment when Back is pressed.
     */
    void loadingFragment(Fragment fm, String mFragmentId) {

        // Create new fragment and transaction

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        // Add this fragment on top of the content frame view,
        // and add the transaction to the back stack
        transaction.setCustomAnimations(R.anim.lef_in, R.anim.lef_out).add(getActivity().findViewById(R.id.content_frame).getId(), fm, mFragmentId);
        transaction.addToBackStack(null);

        // Commit the transaction
        transaction.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * These constants are passed from the click listeners to optionSelected.
     */
    private enum Options {

        TERM_AND_CONDITIONS, UNENROLL, ABOUT, SEND_EMAIL_LOGS
    }
}
