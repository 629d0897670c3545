package com.belledor.common.android.ws;

import com.belledor.common.android.ws.request.RequestRCFileManagement;
import com.belledor.common.android.ws.response.ResponseRCFileManagement;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * File management operations of the Android Remote Controller Web Services. The paths are
 * relative to the console url, beside the remote control websockets
 * (AppConstants.RcWebSocketOperation).
 */
public interface WebServiceMethodsRetrofit {

    /**
     * Asks the console for the file of the request; the answer carries it in FileData.
     */
    @POST("WS/Web/rcdownloadfile.ashx")
    Call<ResponseRCFileManagement> download(@Body RequestRCFileManagement request);

    /**
     * Sends a file of the device to the console in FileData.
     */
    @POST("WS/Web/rcuploadfile.ashx")
    Call<ResponseRCFileManagement> upload(@Body RequestRCFileManagement request);

    /**
     * Sends the listing of a folder of the device to the console in Structure.
     */
    @POST("WS/Web/rcfilestructure.ashx")
    Call<ResponseRCFileManagement> structureUpload(@Body RequestRCFileManagement request);
}
