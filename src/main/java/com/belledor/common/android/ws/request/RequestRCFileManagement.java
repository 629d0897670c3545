package com.belledor.common.android.ws.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * RequestRCFileManagement is the class type used to send the request data to the Android
 * Remote Controller Web Services.
 */
public class RequestRCFileManagement {

    /**
     * Only fields marked with Expose are serialized when Gson excludes fields without it, and
     * SerializedName fixes the JSON key, so renaming a Java field does not change the wire format.
     */
    @Expose
    @SerializedName("isValid")
    private boolean isValid;

    @Expose
    @SerializedName("errorMessage")
    private String errorMessage;

    /**
     * The JSON keys mix casing, as "FileData" against "isValid"; each must match the service's key
     * exactly.
     */
    @Expose
    @SerializedName("FileData")
    private String fileData;

    @Expose
    @SerializedName("RequestGuid")
    private String requestGuid;

    @Expose
    @SerializedName("Sender")
    private String sender;

    @Expose
    @SerializedName("SessionGuid")
    private String sessionGuid;

    @Expose
    @SerializedName("Structure")
    private String structure;


    public boolean isValid() {
        return isValid;
    }

    /**
     * The setter is named setValid rather than setIsValid, but Gson reads the field directly and
     * uses the key "isValid".
     */
    public void setValid(boolean valid) {
        isValid = valid;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getFileData() {
        return fileData;
    }

    public void setFileData(String fileData) {
        this.fileData = fileData;
    }

    public String getRequestGuid() {
        return requestGuid;
    }

    public void setRequestGuid(String requestGuid) {
        this.requestGuid = requestGuid;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSessionGuid() {
        return sessionGuid;
    }

    public void setSessionGuid(String sessionGuid) {
        this.sessionGuid = sessionGuid;
    }

    public String getStructure() {
        return structure;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    /**
     * Every field is printed in full, including fileData, so logging this object can produce very
     * long output.
     */
    @Override
    public String toString() {
        return "RequestRCFileManagement{" +
                "isValid=" + isValid +
                ", errorMessage='" + errorMessage + '\'' +
                ", fileData='" + fileData + '\'' +
                ", requestGuid='" + requestGuid + '\'' +
                ", sender='" + sender + '\'' +
                ", sessionGuid='" + sessionGuid + '\'' +
                ", structure='" + structure + '\'' +
                '}';
    }
}
