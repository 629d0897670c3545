package com.belledor.common.android.ws.api;

import android.content.Context;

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
 * RcDownloadFile provides an easy way to call the Download file web service and
 * get the service response. It use the callback to manage the response and
 * errors the service may have.
 */
public class RcDownloadFile implements Callback<ResponseRCFileManagement> {

    private Context context;
    private ICallBackRCFileManagementTask callback;
    private Call<ResponseRCFileManagement> call;


    /**
     * RcDownloadFile expected a ICallBackRCFileManagementTask object which is
     * use to manage the callbacks.
     *
     * @param callback
     */
    public RcDownloadFile(ICallBackRCFileManagementTask callback){
        // The callback must not be null; it is dereferenced here before being stored.
        context = callback.getContext();
        this.callback = callback;
    }


    /**
     * Calls the download service against the given base url asynchronously.
     * This service expects a RequestRCFileManagement which is the request
     * sent to the web service.
     *
     * @param requestRCFileManagement
     */
    public void download(RequestRCFileManagement requestRCFileManagement, String baseUrl){

        Retrofit retrofit = RetrofitClient.getClient(baseUrl);
        WebServiceMethodsRetrofit methods = retrofit.create(WebServiceMethodsRetrofit.class);
        // Each call replaces the stored call, so only the latest request is kept in the field.
        call = methods.download(requestRCFileManagement);
        call.enqueue(this);

    }

    @Override
    public void onResponse(Call<ResponseRCFileManagement> call, Response<ResponseRCFileManagement> response) {
        // Only status 200 counts as success; any other code, including other 2xx codes, goes to
        // the error callback with the HTTP code and message.
        if(response.code() == 200){
            // The body may be null if the response had no content, and it is passed on as is.
            callback.onDownloadSuccessCallback( response.body() );
        }else{
            callback.onDownloadErrorCallback( response.code() , response.message());
        }
    }

    @Override
    public void onFailure(Call<ResponseRCFileManagement> call, Throwable t) {
        // Failures carry no HTTP status, so -1 marks them apart from server error codes.
        if(call.isCanceled()){
            callback.onDownloadErrorCallback( -1 , "Call canceled");
        }else{
            callback.onDownloadErrorCallback( -1 , t.getMessage());
        }
    }
}
