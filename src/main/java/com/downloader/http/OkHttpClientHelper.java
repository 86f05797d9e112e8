/*
 * Holds one shared OkHttp client, built once at class load with a 20 MiB response cache on
 * external storage and fixed connect, read and write timeouts. Callers either take the client
 * directly or use the blocking GET helpers, which return the body as a string or throw on a
 * non-2xx status. jointUrl builds a query-string url that such a helper can fetch.
 */
package com.downloader.http;

import android.os.Environment;

import com.common.base.BaseApplication;
import com.common.util.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpClientHelper {
    private OkHttpClient mOkHttpClient;
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes.
     */
    private static final long cacheSize = 1024 * 1024 * 20;
    private static final long CONNECTION_TIMECOUNT = 16;
    private static final long WRITE_TIMECOUNT = 10;
    private static final long READ_TIMECOUNT = 16;
    /**
     * Built eagerly, so BaseApplication.getContext() must already return a context the first time
     * this class is used.
     */
    private static OkHttpClientHelper sOKhttpClientHelper = new OkHttpClientHelper();
    public static OkHttpClientHelper get(){
        return sOKhttpClientHelper;
    }


    private OkHttpClientHelper() {
        OkHttpClient okHttpClient = new OkHttpClient();
        File externalCacheDir = BaseApplication.getContext().getExternalCacheDir();
        // getExternalCacheDir() returns null when external storage is unavailable, so the cache
        // falls back to the external storage root.
        if(externalCacheDir == null){
            externalCacheDir = Environment.getExternalStorageDirectory();
        }

        Cache cache = new Cache(externalCacheDir,cacheSize);

        OkHttpClient.Builder builder = okHttpClient.newBuilder().readTimeout(READ_TIMECOUNT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMECOUNT, TimeUnit.SECONDS)
                .connectTimeout(CONNECTION_TIMECOUNT, TimeUnit.SECONDS)
                .cache(cache);
        mOkHttpClient = builder.build();
    }

    public OkHttpClient getHttpClient(){
        return mOkHttpClient;
    }


    public String jointUrl(String url, HashMap<String,String> mapParams){

        StringBuilder urlStringBuffer = new StringBuilder();
        urlStringBuffer.append(url);
        Iterator<String> iterator = mapParams.keySet().iterator();
        int index = 0;
        while(iterator.hasNext()){
            String key = iterator.next();
            String value = mapParams.get(key);
            if(index == 0){
                urlStringBuffer.append("?").append(key).append("=").append(value);
            }else{
                urlStringBuffer.append("&").append(key).append("=").append(value);
            }
            index++;
        }
        LogUtils.v("jointUrl url:::"+urlStringBuffer.toString());
        return  urlStringBuffer.toString();
    }

    /**
     * Blocks the calling thread. A non-2xx status closes the response and throws
     * IllegalArgumentException with the code; otherwise the whole body is read into a string.
     */
    public String syncRequestGet(Request request) throws Exception{
        Call call = mOkHttpClient.newCall(request);
        Response response = call.execute();
        LogUtils.v("syncRequestGet2 response code "+response.code());
        if(!response.isSuccessful()){
            response.close();
            throw new IllegalArgumentException(" response is not successful code:"+response.code());
        }

        if(response.body() == null){
            throw new IllegalArgumentException("ResponseBody is null");
        }
        return response.body().string();

    }

    /**
     * Same as the Request overload, after building a plain GET for url.
     */
    public String syncRequestGet(String url) throws Exception{
        LogUtils.v("synRequestGet url: "+url);
        Request request = new Request.Builder().url(url).build();
        Call call = mOkHttpClient.newCall(request);
        Response response = call.execute();
        LogUtils.v("syncRequestGet response code "+response.code());
        if(!response.isSuccessful()){
            response.close();
            throw new IllegalArgumentException(" response is not successful code:"+response.code());
        }

        if(response.body() == null){
            throw new IllegalArgumentException("ResponseBody is null");
        }
        return response.body().string();

    }


}
