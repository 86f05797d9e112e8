package com.downloader.parse;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Holds one of two shapes: hostUrl plus mapParams, or a single fullUrl.
 */
public class DownloadParseRequest implements Parcelable{

    public static final  int DAILY_MOTION_TYPE = 2;
    public static final String DAILY_MOTION_URL = "http://www.dailymotion.com/player/metadata/video/";

    public static final int VIMEO_TYPE = 3;

    public static final int KEEP_VID_TYPE = 1;
    public static final String KEEP_VID_HOSTURL = "http://keepvid.com/";

    public  int from;
    public String hostUrl;
    public HashMap<String,String> mapParams;

    public String fullUrl;

    /**
     * The url is concatenated without encoding, and other types keep it unchanged.
     */
    public static DownloadParseRequest createRequest2(int type, String url){
        if(type == KEEP_VID_TYPE){
            url = "http://keepvid.com/?url="+url;
        }else if(type == DAILY_MOTION_TYPE){
            // The id follows the path's prefix, with http or https, with or without www.
            String str = "dailymotion.com/video/";
            int startIndex =  url.indexOf(str)+str.length();
            String videoId = url.substring(startIndex,url.length());

            url = DAILY_MOTION_URL+videoId+"?embedder=http://www.dailymotion.com/in&integration=inline";
        }
        return  new DownloadParseRequest(type,url);

    }

    /**
     * For DAILY_MOTION_TYPE, url must already be the bare video id. Returns null for every type
     * except KEEP_VID_TYPE and DAILY_MOTION_TYPE.
     */
    public static String getRequestUrl(int type, String url){
        if(type == KEEP_VID_TYPE){
            url = "http://keepvid.com/?url="+url;
        }else if(type == DAILY_MOTION_TYPE){
            url = DAILY_MOTION_URL+url+"?embedder=http://www.dailymotion.com/in&integration=inline";
        }else {
            return null;
        }
        return url;
    }


    /**
     * Returns null for types other than KEEP_VID_TYPE and DAILY_MOTION_TYPE, including VIMEO_TYPE.
     * For DAILY_MOTION_TYPE the full url goes into hostUrl with a null map.
     */
    public static DownloadParseRequest createRequest(int type, String url){
        DownloadParseRequest request = null;
        if(type == KEEP_VID_TYPE){
            HashMap<String,String> mapParams = new HashMap<>(1);
            mapParams.put("url",url);
            request = new DownloadParseRequest(type,KEEP_VID_HOSTURL,mapParams);
        }else if(type == DAILY_MOTION_TYPE){
            url = DAILY_MOTION_URL+url+"?embedder=http://www.dailymotion.com/in&integration=inline";
            request = new DownloadParseRequest(type,url,null);

        }
        return request;
    }



    private DownloadParseRequest(int from,String hostUrl,HashMap<String,String> mapParams){
        this.hostUrl = hostUrl;
        this.from = from;
        this.mapParams = mapParams;
    }

    private DownloadParseRequest(int from,String fullUrl){
        this.fullUrl = fullUrl;
        this.from = from;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The read order in the Parcel constructor must match this.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.from);
        dest.writeSerializable(this.mapParams);
        dest.writeString(this.hostUrl);
        dest.writeString(this.fullUrl);
    }

   protected  DownloadParseRequest(Parcel in) {
        this.from = in.readInt();
       this.mapParams = (HashMap<String,String>) in.readSerializable();
        this.hostUrl = in.readString();
        this.fullUrl = in.readString();
    }

    public static final Parcelable.Creator<DownloadParseRequest> CREATOR = new Parcelable.Creator<DownloadParseRequest>() {
        @Override
        public DownloadParseRequest createFromParcel(Parcel source) {
            return new DownloadParseRequest(source);
        }

        @Override
        public DownloadParseRequest[] newArray(int size) {
            return new DownloadParseRequest[size];
        }
    };
}
