/*
 * Gson fills this holder from the JSON reply of the file management calls, and only getters read
 * it.
 */
package com.belledor.common.android.ws.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * ResponseRCFileManagement is the class type used to read the response data of the Android
 * Remote Controller Web Services. The keys are those of RequestRCFileManagement.
 */
public class ResponseRCFileManagement {

    /**
     * Expose is needed on every field because RetrofitClient's Gson skips fields without it.
     */
    @Expose
    @SerializedName("isValid")
    private boolean isValid;

    @Expose
    @SerializedName("errorMessage")
    private String errorMessage;

    /**
     * The content of a downloaded file, in Base64.
     */
    @Expose
    @SerializedName("FileData")
    private String fileData;

    @Expose
    @SerializedName("RequestGuid")
    private String requestGuid;


    /**
     * Gson leaves fields whose keys are missing at their defaults, so an answer without isValid
     * reads as false.
     */
    public boolean isValid() {
        return isValid;
    }

    /**
     * Null when the answer has no errorMessage key.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public String getFileData() {
        return fileData;
    }

    public String getRequestGuid() {
        // Null when the answer has no RequestGuid key.
        return requestGuid;
    }
}
