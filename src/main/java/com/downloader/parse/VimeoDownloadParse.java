/*
 * Reads Vimeo player config JSON: each entry of request.files.progressive becomes a video source
 * with its url, mime and quality, then the title and a thumbnail come from the video object. The
 * result keeps the default MP4_SOURCETYPE.
 */
package com.downloader.parse;

import com.downloader.bean.DownloadBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class VimeoDownloadParse extends  DownloadParse{
    public VimeoDownloadParse(int from, String url) {
        super(from, url);
    }

    @Override
    public DownloadParseResult parse(String text) throws Exception {
        JSONObject rooJO = new JSONObject(text);
        JSONArray progressiveJA = rooJO.getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
        DownloadParseResult result = new DownloadParseResult();
        result.from = from;
        result.detailUrl = url;
        // Sources are added before the title is read, but a missing key anywhere throws
        // JSONException and discards the whole result.
        for(int i = 0 ; i < progressiveJA.length(); i++){
            DownloadParseResult.DownloadSource downloadSource = new DownloadParseResult.DownloadSource();
            JSONObject progressiveJO = progressiveJA.getJSONObject(i);
            downloadSource.url = progressiveJO.getString("url");
            downloadSource.videoType = DownloadBean.VIDEO_TYPE;
            downloadSource.format = progressiveJO.getString("mime");
            downloadSource.qualiti = progressiveJO.getString("quality");
            result.list.add(downloadSource);
        }

        JSONObject videoJO =  rooJO.getJSONObject("video");
        result.title = videoJO.getString("title");
        JSONObject thumbsJO = videoJO.getJSONObject("thumbs");
        // Prefers the "640" thumbnail, then "960", else "base"; if none of them exists, getString
        // throws.
        if(thumbsJO.has("640")){
            result.imgUrl = thumbsJO.getString("640");
        }else if(thumbsJO.has("960")){
            result.imgUrl = thumbsJO.getString("960");
        }else {
            result.imgUrl = thumbsJO.getString("base");
        }
        return result;
    }
}
