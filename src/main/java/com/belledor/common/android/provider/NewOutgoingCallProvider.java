package com.belledor.common.android.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telecom.TelecomManager;

import com.belledor.common.android.manager.PreferencesManager;
import com.belledor.common.android.util.Logger;
import com.belledor.common.android.util.Util;

/**
 * Content provider used only as a hook to check an outgoing call number; every data operation is a
 * no-op.
 */
public class NewOutgoingCallProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    @SuppressLint("NewApi")
    public Cursor query( @NonNull  Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {

        // The number to check arrives as the first selection argument; a null or empty
        // selectionArgs throws here before any check runs.
        String mPhoneNumber = selectionArgs[0];
        Context context = getContext();

        // Call blocking applies only while the app is device owner, and only from API 23 (M) up.
        if (Util.isDeviceOwner(context)) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

                TelecomManager tm = (TelecomManager)context.getSystemService(Context.TELECOM_SERVICE);

                String blackList = PreferencesManager.getInstance(context).getKeyCallsBlackList();

                // A non-empty blacklist takes precedence: when one is set, the whitelist is never
                // consulted.
                if(!blackList.isEmpty()){

                    // The list is comma-separated; "a,,b" yields an empty entry between the
                    // commas.
                    String[] blackListed = blackList.split(",");
                    if(Util.exceptionNumber(blackListed, mPhoneNumber)){
                        // endCall throws SecurityException when the caller lacks the needed
                        // privilege; the call then continues and only the failure is logged.
                        try {
                            tm.endCall();
                            Logger.log(context, "Information", "NewOutgoingCallProvider", "query", "the phone number " + mPhoneNumber + " is blackListed, canceled call");
                        } catch (SecurityException e) {
                            Logger.log(context, "Error", "NewOutgoingCallProvider", "query", "the phone number " + mPhoneNumber + " is blackListed, can not end the call because there is no manufacturer signature");
                        }
                    }

                }else{

                    String whiteList = PreferencesManager.getInstance(context).getKeyCallsWhiteList();

                    // With both lists empty, every number is allowed; a non-empty whitelist ends
                    // any call whose number is not matched.
                    if(!whiteList.isEmpty()) {

                        String[] whitelisted = whiteList.split(",");
                        if(!Util.exceptionNumber(whitelisted, mPhoneNumber)){
                            try {
                                tm.endCall();
                                Logger.log(context, "Information",  "NewOutgoingCallProvider", "query","Phone number " + mPhoneNumber + " is not on the whitelist, canceled call");
                            } catch (SecurityException e) {
                                Logger.log(context, "Error",  "NewOutgoingCallProvider", "query","Phone number " + mPhoneNumber + " is not on the whitelist, can not end the call because there is no manufacturer signature");
                            }
                        }
                    }
                }
            }
        }


        // No cursor is ever returned, so callers only get the side effect.
        return null;
    }

    @Nullable
    @Override
    public String getType( @NonNull  Uri uri) {

        return null;
    }

    @Nullable
    @Override
    public Uri insert( @NonNull  Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete( @NonNull  Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update( @NonNull  Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
