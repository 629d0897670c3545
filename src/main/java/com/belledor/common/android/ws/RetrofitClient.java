/*
 * Keeps a single Retrofit instance with a Gson converter and builds it again whenever a different
 * base url is asked for.
 */
package com.belledor.common.android.ws;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the Retrofit client of the Android Remote Controller Web Services for a base url, which
 * must end in "/" (the paths of WebServiceMethodsRetrofit are relative to it).
 */
public class RetrofitClient {

    /**
     * Shared by all callers; getClient is synchronized, so two threads do not build it at once.
     */
    private static Retrofit retrofit = null;

    /**
     * Retrofit's baseUrl rejects a url whose path does not end in "/". Asking in turn for url A,
     * then B, then A builds three clients, and callers keep whichever instance they were given.
     */
    public static synchronized Retrofit getClient(String baseUrl) {
        // The client is kept while the base url stays the same.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            // Only the fields marked with Expose in the request and response classes are used.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return retrofit;
    }
}
