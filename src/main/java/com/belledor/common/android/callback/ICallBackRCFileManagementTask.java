/*
 * Receives the outcome of the three remote file operations. Download, upload and file structure
 * each have one success callback with the response and one error callback with a code and message.
 * The implementer also supplies the Context.
 */
package com.belledor.common.android.callback;

import android.content.Context;

import com.belledor.common.android.ws.response.ResponseRCFileManagement;

/**
 * Results of the file management calls (RcDownloadFile, RcUploadFile, RcFileStructureUpload).
 * The error callbacks get the HTTP code and message, or -1 when there was no answer.
 */
public interface ICallBackRCFileManagementTask {

    public Context getContext();

    public void onDownloadSuccessCallback(ResponseRCFileManagement response);

    public void onDownloadErrorCallback(int code, String message);

    public void onUploadSuccessCallback(ResponseRCFileManagement response);

    public void onUploadErrorCallback(int code, String message);

    public void onFileStructureSuccessCallback(ResponseRCFileManagement response);

    public void onFileStructureErrorCallback(int code, String message);
}
