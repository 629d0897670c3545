// Stand-in for the ZXing Barcode Scanner's com.google.zxing.client.android.CaptureActivity (the Android
// app is not served by any registry; zxing core is). There is no camera here: the picture the camera
// would see is handed over as an image Uri in the intent's data. The activity decodes the QR code in it
// with zxing core and answers as the scanner does: RESULT_OK with the text in the "SCAN_RESULT" extra,
// or RESULT_CANCELED when there is no image or no QR code in it.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes the image at the intent's data Uri instead of opening the camera, reads QR codes only,
 * and returns only SCAN_RESULT, unlike the ZXing app, which scans camera frames for many formats
 * and also returns SCAN_RESULT_FORMAT.
 */
public class CaptureActivity extends Activity {

    public static final String SCAN_RESULT = "SCAN_RESULT";
    private static final String TAG = "CaptureActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = decode(getIntent().getData());
        if (text != null) {
            Intent result = new Intent();
            result.putExtra(SCAN_RESULT, text);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private String decode(Uri image) {
        if (image == null)
            return null;
        try {
            Bitmap bitmap;
            InputStream in = getContentResolver().openInputStream(image);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (bitmap == null)
                return null;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            Result result = new QRCodeReader().decode(binaryBitmap, hints);
            return result.getText();
        } catch (Exception e) {
            Log.w(TAG, "No QR code read from " + image, e);
            return null;
        }
    }
}
