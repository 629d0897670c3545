package com.belledor.common.android.ws.api;

import android.content.Context;
import android.util.Log;

import com.belledor.common.android.callback.ICallBackRCFileManagementTask;
import com.belledor.common.android.ws.RetrofitClient;
import com.belledor.common.android.ws.WebServiceMethodsRetrofit;
import com.belledor.common.android.ws.request.RequestRCFileManagement;
import com.belledor.common.android.ws.response.ResponseRCFileManagement;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * RcFileStructureUpload provides an easy way to call the File structure
 * file web service and get the service response. It use the callback to manage
 * the response and errors the service may have.
 */
public class RcFileStructureUpload implements Callback<ResponseRCFileManagement> {

    private Context context;
    private ICallBackRCFileManagementTask callback;
    private Call<ResponseRCFileManagement> call;


    /**
     * RcFileStructureUpload expected a ICallBackRCFileManagementTask object which is
     * use to manage the callbacks.
     *
     * @param callback
     */
    public RcFileStructureUpload(ICallBackRCFileManagementTask callback){
        // The callback must not be null; it is dereferenced here before being stored.
        context = callback.getContext();
        this.callback = callback;
    }


    /**
     * Calls the file structure upload service against the given base url
     * asynchronously. This service expects a RequestRCFileManagement which is
     * the request sent to the web service.
     *
     * @param requestRCFileManagement
     */
    public void structureUpload(RequestRCFileManagement requestRCFileManagement, String baseUrl){

        Retrofit retrofit = RetrofitClient.getClient(baseUrl);
        WebServiceMethodsRetrofit methods = retrofit.create(WebServiceMethodsRetrofit.class);
        // Each call replaces the stored call, so only the latest request is kept in the field.
        call = methods.structureUpload(requestRCFileManagement);
        call.enqueue(this);

    }

    @Override
    public void onResponse(Call<ResponseRCFileManagement> call, Response<ResponseRCFileManagement> response) {

        // The status code is logged before the branch, so every response is recorded whether it
        // succeeds or fails.
        Log.i("response code", "" + response.code() );

        // Only status 200 counts as success; any other code, including 201 or 204, reaches the
        // file structure error callback with the HTTP code and message.
        if(response.code() == 200){
            callback.onFileStructureSuccessCallback( response.body() );
        }else{
            callback.onFileStructureErrorCallback( response.code() , response.message());
        }
    }

    @Override
    public void onFailure(Call<ResponseRCFileManagement> call, Throwable t) {
        // A cancelled call reports -1 with a fixed message, so callers can tell a cancellation
        // apart from a network or parsing failure.
        if(call.isCanceled()){
            callback.onFileStructureErrorCallback( -1 , "Call canceled");
        }else{

            // String.valueOf keeps the log call from failing when the throwable has no message,
            // since Log rejects a null message.
            Log.i("response Throwable", String.valueOf(t.getLocalizedMessage()));
            callback.onFileStructureErrorCallback( -1 , t.getMessage());
        }
    }
}
