package com.belledor.amdm.samsungnew.services;

import android.content.Context;

import com.belledor.amdm.samsungnew.ui.activity.SafeKioskActivity;
import com.belledor.common.android.service.KioskFloatActionButtonService;

/**
 * Samsung floating kiosk button: its long press leads back to the Samsung kiosk screen.
 */
public class SafeKioskFloatActionButtonService extends KioskFloatActionButtonService {

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Class<?> getKioskClass() {
        return SafeKioskActivity.class;
    }
}
