/*
 * Collects a server domain, user name and password and hands them, with a company-owned value, to
 * the hosting EnrollmentActivity; the host must be that class because the fragment casts to it.
 * onActivityCreated wires the views, fills the user field and domain list from the host and, when
 * both ADB-supplied user and password preferences are set, submits at once. Every submission
 * validates the three fields, then on API 23 and later checks six runtime permissions, requesting
 * the missing ones and logging in only once all are granted. Tapping the domain field or picking a
 * domain animates the list open or shut while a rotate drawable on the field turns.
 */
package com.belledor.common.android.ui.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.RotateDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.ui.activity.EnrollmentActivity;
import com.belledor.common.android.ui.activity.MainActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.util.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onClick serves the send button and the domain field; onItemClick serves the domain list.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Assigned in onCreateView; source of the user name, company value and domains read in
     * onActivityCreated.
     */
    private EnrollmentActivity mParentActivity;
    private TextView mTxtDomain;
    private ListView mListDomains;
    private EditText mTxtUser;
    private EditText mTxtPassword;
    private View mContent;
    /**
     * Flipped only when an animation ends, so while one runs it still holds the state that
     * animation started from.
     */
    private boolean mExpanded;
    private Interpolator mSmoothInterpolator;
    /**
     * Target height in pixels for the open domain list, taken from a dimension resource.
     */
    private int mContentHeight;
    private RotateDrawable mRotateDrawable;
    /**
     * Drawable levels run from 0 to MAX_LEVEL; each open or close moves the level by
     * MID_MAX_LEVEL, half the range.
     */
    private static final int MAX_LEVEL = 10000;
    private static final int MID_MAX_LEVEL = 5000;
    private String mCompanyOwned;
    private ImageView mLogoImageView;
    private View mRootView;

    /**
     * Stores the position in the arguments under MainActivity.ARG_ITEM_NUMBER.
     */
    public static LoginFragment getInstance(int position) {
        Bundle args = new Bundle();
        args.putInt(MainActivity.ARG_ITEM_NUMBER, position);
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.panel_validating_process, container, false);
        // Throws ClassCastException unless the host activity is EnrollmentActivity.
        mParentActivity = (EnrollmentActivity) getActivity();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup is skipped only when the fragment both has no activity and isn't added.
        if (getActivity() == null && !isAdded()) {
            return;
        }

        mLogoImageView = (ImageView) mRootView.findViewById(R.id.login_logo);
        mTxtUser = (EditText) mRootView.findViewById(R.id.txt_email);
        mTxtPassword = (EditText) mRootView.findViewById(R.id.txt_password);
        mTxtDomain = (TextView) mRootView.findViewById(R.id.txt_server);
        // The same drawable instance is put on the field's end here and later turned by level in
        // animation().
        mRotateDrawable = (RotateDrawable) getResources().getDrawable(R.drawable.rotate_drawable);
        mTxtDomain.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_active_directory), null, mRotateDrawable, null);
        mContent = mRootView.findViewById(R.id.content);
        mListDomains = (ListView) mRootView.findViewById(R.id.domains);
        Button mButSend = (Button) mRootView.findViewById(R.id.but_send);
        mSmoothInterpolator = new AccelerateDecelerateInterpolator();
        mContentHeight = getResources().getDimensionPixelSize(R.dimen.content_height);

        mTxtDomain.setOnClickListener(this);
        mButSend.setOnClickListener(this);
        mListDomains.setOnItemClickListener(this);

        // The host's user name goes in first; ADB-supplied values below replace it when present.
        mTxtUser.setText(mParentActivity.getUserName());
        mCompanyOwned = mParentActivity.getCompanyOwned();

        // Runs after the views are found because it writes to the domain field and list.
        validateDomains(mParentActivity.getDomains());

        PreferencesManager preferencesManager = PreferencesManager.getInstance(getActivity());
        // Auto-submit needs both an ADB user name and an ADB password; with only the user name the
        // field is filled and the user must tap send. equals is called on the returned values, so
        // they must not be null.
        if (!preferencesManager.getKeyUserNameParamAdb().equals("")) {
            mTxtUser.setText(preferencesManager.getKeyUserNameParamAdb());
            if (!preferencesManager.getKeyPasswordParamAdb().equals("")) {
                mTxtPassword.setText(preferencesManager.getKeyPasswordParamAdb());
                if (validateUserInput()) {
                    checkPermissionPhone();
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onDestroyView() {
        // setBackground exists only from API 16 (JELLY_BEAN), so older versions clear the
        // background with the deprecated setter.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mRootView.setBackgroundDrawable(null);
        } else {
            mRootView.setBackground(null);
        }
        mLogoImageView.setImageBitmap(null);
        mLogoImageView = null;
        mTxtDomain = null;
        // mRootView is cleared only after super.onDestroyView returns, so it stays set throughout
        // that call.
        super.onDestroyView();
        mRootView = null;
    }

    @Override
    public void onClick(View view) {
        // Send and the auto-submit path share one sequence: validate, then permissions, then
        // login.
        if (view.getId() == R.id.but_send) {
            if (validateUserInput()) {
                checkPermissionPhone();
            }
        } else if (view.getId() == R.id.txt_server) {
            animation();
        }
    }

    /**
     * Reads the three fields as they are at call time; reached from checkPermissionPhone or from a
     * permission result with all six granted.
     */
    private void continueLogin() {
        hideKeyBoard();
        ((EnrollmentActivity) getActivity()).attemptLogin(mTxtDomain.getText().toString(),
                mTxtUser.getText().toString(),
                mTxtPassword.getText().toString(),
                mCompanyOwned
        );
    }

    /**
     * Below API 23 (M) there are no runtime permissions, so login proceeds at once. From M on,
     * each check result is kept in a field so checkPermisos can request just the ones not yet
     * granted.
     */
    private void checkPermissionPhone() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            continueLogin();
        } else {
            permissionCheck_READ_PHONE_STATE = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE);
            permissionCheck_READ_CALL_LOG = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALL_LOG);
            permissionCheck_ACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
            permissionCheck_ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            permissionCheck_READ_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionCheck_WRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionCheck_READ_PHONE_STATE != PackageManager.PERMISSION_GRANTED ||
                    permissionCheck_READ_CALL_LOG != PackageManager.PERMISSION_GRANTED ||
                    permissionCheck_ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED ||
                    permissionCheck_ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED ||
                    permissionCheck_READ_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED ||
                    permissionCheck_WRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
                checkPermisos();
            } else {
                continueLogin();
            }
        }
    }

    /**
     * -1 is PackageManager.PERMISSION_DENIED, so a permission not yet checked counts as missing.
     */
    int permissionCheck_READ_PHONE_STATE = -1;
    int permissionCheck_READ_CALL_LOG = -1;
    int permissionCheck_ACCESS_COARSE_LOCATION = -1;
    int permissionCheck_ACCESS_FINE_LOCATION = -1;
    int permissionCheck_READ_EXTERNAL_STORAGE = -1;
    int permissionCheck_WRITE_EXTERNAL_STORAGE = -1;

    /**
     * Builds the request from the last recorded checks, not fresh ones; if only the two location
     * permissions were denied, exactly those two are requested. The answer arrives in
     * onRequestPermissionsResult under REQUEST_ID_MULTIPLE_PERMISSIONS.
     */
    private void checkPermisos() {
        if (listPermissionsNeeded == null) {
            listPermissionsNeeded = new ArrayList<>();
        }
        // The list is reused between calls, so it is emptied before the missing permissions are
        // collected again.
        listPermissionsNeeded.clear();

        if (permissionCheck_READ_PHONE_STATE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (permissionCheck_READ_CALL_LOG != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CALL_LOG);
        }
        if (permissionCheck_ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (permissionCheck_ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (permissionCheck_READ_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permissionCheck_WRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }


    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    List<String> listPermissionsNeeded;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is built from a String array in validateDomains, so the item cast holds.
        String value = (String) parent.getItemAtPosition(position);
        mTxtDomain.setText(value);
        // Toggles the list again, which closes it after a pick made while it was open.
        animation();
    }

    /**
     * Checks all three fields instead of stopping at the first empty one, so each empty field gets
     * its own error; empty user and domain marks both and returns false.
     */
    private boolean validateUserInput() {
        boolean response = true;
        if (TextUtils.isEmpty(mTxtUser.getText().toString())) {
            response = false;
            mTxtUser.setError(getResources().getString(R.string.msg_mandatory));
        }
        if (TextUtils.isEmpty(mTxtPassword.getText().toString())) {
            response = false;
            mTxtPassword.setError(getResources().getString(R.string.msg_mandatory));
        }
        if (TextUtils.isEmpty(mTxtDomain.getText().toString())) {
            response = false;
            mTxtDomain.setError(getResources().getString(R.string.msg_mandatory));
        }
        return response;
    }


    /**
     * Writes to the view directly, so it must be called only between onActivityCreated and
     * onDestroyView.
     */
    public void setTxtUser(String text) {
        mTxtUser.setText(text);
    }

    /**
     * Null leaves the field as it is. One domain fills and disables the field and removes its
     * drawables, so tapping can't open the list. Two or more fill the field with the first and
     * feed the list. An empty array changes nothing, since length 0 matches neither branch.
     */
    public void validateDomains(String[] domains) {
        if (domains == null) {
            return;
        }

        if (domains.length == 1) {
            mTxtDomain.setText(domains[0]);
            mTxtDomain.setEnabled(false);
            mTxtDomain.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (domains.length > 0) {
            mTxtDomain.setText(domains[0]);
            ArrayAdapter<String> itemsAdapterDomains = new ArrayAdapter<>(getActivity(),
                    R.layout.item_list_domain, domains);
            mListDomains.setAdapter(itemsAdapterDomains);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                // Every tracked permission starts as granted, so one missing from the result
                // arrays can't fail the check below; only a reported result can mark it denied.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with all requested permissions as granted
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_CALL_LOG, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // With empty grantResults nothing is shown and no login happens; the user has to
                // tap send again.
                if (grantResults.length > 0) {
                    // Fill with actual results from user
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check whether every permission was granted
                    if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                            perms.get(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED &&
                            perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                            perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                            perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Login continues only when all six are granted; one denial leads to the
                        // branch below.
                        continueLogin();
                    } else {
                        // The toast appears only when rationale is false for all six, as happens
                        // once the user has chosen not to be asked again; if any one still allows
                        // a rationale, the dialog offers to ask again.
                        if (!(shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE) ||
                                shouldShowRequestPermissionRationale(Manifest.permission.READ_CALL_LOG) ||
                                shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                                shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) ||
                                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                                )) {
                            Toast.makeText(getContext(), getString(R.string.go_settings), Toast.LENGTH_LONG).show();
                        } else {
                            //Solo se debe mostrar este dialogo si no ha seleccionado NUNCA PREGUNTAR
                            showDialogOK(getString(R.string.all_service_request),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    // Asks again using the check results recorded before
                                                    // the first request, not fresh checks.
                                                    checkPermisos();
                                                    break;
                                                // Cancel only closes the dialog; login stays pending
                                                // until send is tapped again.
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
            break;
        }
    }

    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        // Both buttons share okListener, which tells them apart by the which argument.
        new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Aranda_Dialog))
                .setMessage(message)
                .setPositiveButton(getString(R.string.but_continue), okListener)
                .setNegativeButton(getString(R.string.but_cancel), okListener)
                .create()
                .show();
    }

    public void setCompanyOwned(String idCompany) {
        this.mCompanyOwned = idCompany;
    }

    /**
     * Animates mContent's layout height from its current height to mContentHeight when closed, or
     * to 0 when open. A custom Property is needed because the height lives in LayoutParams, and
     * each step requests a new layout.
     */
    private void animation() {
        Property<View, Integer> VIEW_LAYOUT_HEIGHT = new Property<View, Integer>(Integer.class, "viewLayoutHeight") {
            @Override
            public void set(View object, Integer value) {
                object.getLayoutParams().height = value;
                object.requestLayout();
            }

            @Override
            public Integer get(View object) {
                return object.getLayoutParams().height;
            }
        };

        ObjectAnimator expandCollapseAnimator =
                ObjectAnimator.ofInt(mContent, VIEW_LAYOUT_HEIGHT,
                        mContent.getHeight(), !mExpanded ? mContentHeight : 0);
        expandCollapseAnimator.setInterpolator(mSmoothInterpolator);

        expandCollapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // mExpanded keeps its old value during the run, so the level runs 0 to 5000 while
                // opening and 5000 to 10000 while closing; halfway through closing gives 2500 +
                // 5000 = 7500.
                int level = (int) (MID_MAX_LEVEL * valueAnimator.getAnimatedFraction())
                        + (mExpanded ? MID_MAX_LEVEL : 0);
                mRotateDrawable.setLevel(level);
            }
        });

        expandCollapseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // No second toggle while this one runs; onAnimationEnd enables the field again.
                mTxtDomain.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The state flips only here, after which the field is enabled again for the next
                // toggle.
                mExpanded = !mExpanded;
                mTxtDomain.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        expandCollapseAnimator.start();
    }

    /**
     * Like setTxtUser, needs the view to exist.
     */
    public void setPassword(String text) {
        mTxtPassword.setText(text);
    }

    private void hideKeyBoard() {
        // Uses the password field's window token to close the soft keyboard before the host starts
        // the login.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mTxtPassword.getWindowToken(), 0);
    }
}
