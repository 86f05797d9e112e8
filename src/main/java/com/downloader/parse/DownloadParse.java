/*
 * Base for the site parsers: holds the source type and page url that each subclass copies into its
 * result, and maps a type constant from DownloadParseRequest to the matching parser.
 */
package com.downloader.parse;

public abstract  class DownloadParse {
    protected int from;
    protected String url;

    public DownloadParse(int from, String url){
        this.from = from;
        this.url = url;
    }

    public static DownloadParse createDownloadParse(int from, String url)throws Exception{
        DownloadParse parse = null;
        if(from == DownloadParseRequest.KEEP_VID_TYPE){
            parse = new KeepVidDownloadParse(from,url);
        }else if(from == DownloadParseRequest.DAILY_MOTION_TYPE){
            parse = new DailymotionDownloadParse(from,url);
        }else if(from == DownloadParseRequest.VIMEO_TYPE){
            parse = new VimeoDownloadParse(from,url);
        }else{
            // Any type other than the three known constants is rejected here.
            throw new IllegalArgumentException(" format not createParse");
        }
        return parse;
    }

    public abstract DownloadParseResult parse(String text) throws  Exception;
}
