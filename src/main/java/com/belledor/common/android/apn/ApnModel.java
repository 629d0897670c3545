/*
 * Holds an APN's mobile country code and network code, set once in the constructor and read
 * through the two getters.
 */
package com.belledor.common.android.apn;

/**
 * APN settings handed to AbstractNetworkApnReciver; the carrier check compares its MCC and MNC
 * with the SIM operator.
 */
public class ApnModel {

    private String mcc;
    private String mnc;

    public ApnModel(String mcc, String mnc) {
        this.mcc = mcc;
        this.mnc = mnc;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }
}
