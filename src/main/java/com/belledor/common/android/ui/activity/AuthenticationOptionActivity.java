/*
 * Lets the user choose between scanning a QR code and moving on to server validation. Each choice
 * is offered through an image button and a text button that share the same click and touch
 * handlers, and touching either view of a pair shows both as pressed and the other pair as not
 * pressed. Before API 23 the QR path opens the scanner directly. Otherwise it checks the camera
 * permission and requests it when missing; the result then opens the scanner, offers a dialog that
 * can ask again, or shows a toast pointing to settings. The URL path launches the intent given to
 * setIntentValidateServer and finishes the host activity.
 */
package com.belledor.common.android.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belledor.amdm.android.common.R;
import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class AuthenticationOptionActivity extends Fragment {
    /**
     * Application context used for the permission check and the toast; onCreateView sets it from
     * the host activity, replacing anything given to setContext earlier.
     */
    Context context;
    View rootView;
    List<String> listPermissionsNeeded;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Result of the last camera permission check; checkPermisos relies on it still holding the
     * denied value when the rationale dialog asks again.
     */
    int permissionCheck_CAMERA = -1;

    /**
     * Screen opened by the URL option; it must be set through setIntentValidateServer before the
     * user taps that option.
     */
    private Intent intentValidateServer;
    private ImageButton mButtonQRCode;
    private Button mButtonTextQRCode;
    private ImageButton mButtonURL;
    private Button mButtonTextURL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_authentication_option, null);
        context = getActivity().getApplicationContext();
        mButtonQRCode = (ImageButton) rootView.findViewById(R.id.but_QR);
        mButtonQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentQRCodeView();
            }
        });

        // Returning false leaves the event unconsumed so the click listener still fires; the
        // handler runs for every motion event, setting both QR views pressed and both URL views
        // unpressed.
        mButtonQRCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchQRCode();
                return false;
            }
        });

        mButtonURL = (ImageButton) rootView.findViewById(R.id.but_URL);
        mButtonURL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentAuthenticationView();
            }
        });

        mButtonURL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchAuthentication();
                return false;
            }
        });

        mButtonTextQRCode = (Button) rootView.findViewById(R.id.text_QR);
        mButtonTextQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentQRCodeView();
            }
        });
        mButtonTextQRCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchQRCode();
                return false;
            }
        });

        mButtonTextURL = (Button) rootView.findViewById(R.id.text_URL);
        mButtonTextURL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentAuthenticationView();
            }
        });

        mButtonTextURL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchAuthentication();
                return false;
            }
        });
        return rootView;
    }

    private void presentQRCodeView() {
        // Below API 23 the camera permission is granted at install time, so no runtime check is
        // needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // Para versiones basadas en el SDK 22
                qrCodeView();
        } else { // Para otras versiones
            permissionCheck_CAMERA = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
            if (permissionCheck_CAMERA == PackageManager.PERMISSION_GRANTED) {
                qrCodeView();
            } else {
                checkPermisos();
            }
        }
    }

    private void checkPermisos() {
        if (listPermissionsNeeded == null) {
            listPermissionsNeeded = new ArrayList<>();
        }
        listPermissionsNeeded.clear(); //borra la lista de los permisos solicitados anteriormente para que no se acumulen.
        if (permissionCheck_CAMERA != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // Called on the fragment, so the answer arrives in this fragment's
            // onRequestPermissionsResult with request code 1.
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }

    // Callback con el resultado del diálogo de solicitud de permiso
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                // Seeded with CAMERA as granted, so a result that does not list the camera is
                // treated as granted.
                Map<String, Integer> perms = new HashMap<>();
                // Inicializa la lista con el permiso de cámara
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                // Llena la lista con el resultado de los permisos
                if (grantResults.length > 0) {
                    // An empty grantResults, which Android returns when the request is
                    // interrupted, skips all handling: no scanner, no dialog and no toast.
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    // Verifica el resultado
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        // El permiso para acceder a la cámara fue OTORGADO
                        qrCodeView();
                    } else {
                        // The rationale check is true after an ordinary denial and false once the
                        // user has chosen not to be asked again; in that case only the system
                        // settings can grant the camera, hence the toast.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)){
                            showDialogOK(getString(R.string.required_camera_permission), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    // permissionCheck_CAMERA still holds the denied
                                                    // value, so this rebuilds the list with CAMERA and
                                                    // requests it again.
                                                    checkPermisos();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;
                                            }
                                        }
                                    }
                            );
                        }else {
                            Toast.makeText(context, getString(R.string.go_settings), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.Aranda_Dialog))
                .setMessage(message)
                .setPositiveButton(getString(R.string.but_continue), okListener)
                .setNegativeButton(getString(R.string.but_cancel), okListener)
                .create()
                .show();
    }

    private void qrCodeView() {
        // Explicit intent to the bundled scanner, limited to this app's package; the mode extra's
        // key and value come from string resources, and the result comes back under request code
        // 0.
        Intent intentBarCode = new Intent(getActivity(), CaptureActivity.class);
        intentBarCode.putExtra(getString(R.string.QR_scan_name), getString(R.string.QR_mode_name));
        intentBarCode.setPackage(context.getApplicationContext().getPackageName());
        intentBarCode.setAction("com.google.zxing.client.android.SCAN");
        startActivityForResult(intentBarCode, 0);
    }

    private void presentAuthenticationView() {
        // Expects intentValidateServer to have been set; after launching it, the host activity
        // finishes so back does not return to this choice.
        startActivity(intentValidateServer);
        getActivity().finish();
    }

    /**
     * Mirrors the pressed look across the QR image and text buttons and clears it on the URL pair,
     * so both views of one option highlight together.
     */
    private void onTouchQRCode() {
        mButtonQRCode.setPressed(true);
        mButtonTextQRCode.setPressed(true);
        mButtonURL.setPressed(false);
        mButtonTextURL.setPressed(false);
    }

    /**
     * Same as onTouchQRCode with the two pairs swapped.
     */
    private void onTouchAuthentication() {
        mButtonQRCode.setPressed(false);
        mButtonTextQRCode.setPressed(false);
        mButtonURL.setPressed(true);
        mButtonTextURL.setPressed(true);
    }

    public void setIntentValidateServer(Intent intentValidateServer) {
        this.intentValidateServer = intentValidateServer;
    }

    /**
     * Only lasts until onCreateView, which overwrites context with the host's application context.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
