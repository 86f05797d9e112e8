/*
 * Turns Dailymotion player metadata JSON into a DownloadParseResult: title and poster image, then
 * one source per stream url found under "qualities". Direct mp4 streams are preferred; only when
 * none exist does a second pass collect the m3u8 streams and mark the result as M3U8_SOURCE_TYPE.
 * Any missing key makes the org.json getters throw, so a malformed response fails the whole parse.
 */
package com.downloader.parse;

import com.common.util.LogUtils;
import com.downloader.bean.DownloadBean;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailymotionDownloadParse extends  DownloadParse {
    public DailymotionDownloadParse(int from, String url) {
        super(from, url);
    }

    @Override
    public DownloadParseResult parse(String text) throws Exception {
        JSONObject rootJsonObject = new JSONObject(text);

        DownloadParseResult result = new DownloadParseResult();

        String title =rootJsonObject.getString("title");
        String imgUrl = rootJsonObject.getString("poster_url");
        boolean isHasUrl = false;
        result.title = title;
        result.imgUrl = imgUrl;
        result.from = from;
        result.detailUrl = url;
        // "qualities" maps a quality name to an array of {type, url} streams.
        JSONObject qualitiesJsonObject = rootJsonObject.getJSONObject("qualities");
        Iterator<String> keyIterator = qualitiesJsonObject.keys();
        while(keyIterator.hasNext()){
            String qualitiString = keyIterator.next();
            JSONArray qualiteJsonArray = qualitiesJsonObject.getJSONArray(qualitiString);
            for(int index = 0 ; index <qualiteJsonArray.length(); index++){
                JSONObject jsonObject = qualiteJsonArray.getJSONObject(index);
                String typeMime = jsonObject.getString("type");
                // Only entries typed video/mp4 count in this pass; for
                // {"480":[{type:"video/mp4",url:M}]} the list gets one source with quality "480"
                // and url M.
                if("video/mp4".equals(typeMime)){
                    DownloadParseResult.DownloadSource downloadSource = new DownloadParseResult.DownloadSource();
                    downloadSource.url = jsonObject.getString("url");
                    downloadSource.qualiti = qualitiString;
                    downloadSource.format = "mp4";
                    downloadSource.videoType  = DownloadBean.VIDEO_TYPE;
                    result.list.add(downloadSource);
                    LogUtils.v(" parse download url222 "+downloadSource.url);
                    isHasUrl = true;
                }
            }
        }

        // No mp4 source found: fall back to the m3u8 streams, skipping "auto"
        if(!isHasUrl){
            keyIterator = qualitiesJsonObject.keys();
            while(keyIterator.hasNext()){
                String qualitiString = keyIterator.next();
                JSONArray qualiteJsonArray = qualitiesJsonObject.getJSONArray(qualitiString);
                // Set only when at least one quality key exists, so an empty qualities object
                // leaves the default MP4_SOURCETYPE with an empty list.
                result.sourcType =DownloadParseResult.M3U8_SOURCE_TYPE ;
                for(int index = 0 ; index <qualiteJsonArray.length(); index++){
                    JSONObject jsonObject = qualiteJsonArray.getJSONObject(index);
                    DownloadParseResult.DownloadSource downloadSource = new DownloadParseResult.DownloadSource();
                    downloadSource.url = jsonObject.getString("url");
                    downloadSource.qualiti = qualitiString;
                    downloadSource.format = "m3u8";
                    // The check comes after the source is built, so an "auto" entry is created and
                    // then dropped; entries in this pass are not filtered by type and keep
                    // videoType 0.
                    if("auto".equals(downloadSource.qualiti)){
                        continue;
                    }
                    LogUtils.v(" parse m3u8 url "+downloadSource.url);
                    result.list.add(downloadSource);
                }
            }
        }
        return result;
    }
}
