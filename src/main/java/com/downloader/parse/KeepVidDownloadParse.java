/*
 * Scrapes a keepvid.com result page with Jsoup into a DownloadParseResult. The title and thumbnail
 * come from the first div.item-3 inside the search-result-content block, then each
 * table.result-table is read row by row into download sources. The first table is treated as video
 * and every later one as audio, and rows without an absolute http link are dropped.
 */
package com.downloader.parse;

import android.text.TextUtils;

import com.common.util.LogUtils;
import com.downloader.bean.DownloadBean;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class KeepVidDownloadParse extends DownloadParse{
    public KeepVidDownloadParse(int from, String url) {
        super(from, url);
    }

    @Override
    public DownloadParseResult parse(String text){
        String title ;
        String imgUrl ;

        org.jsoup.nodes.Document document =  Jsoup.parse(text);
        // Jsoup's first() returns null when nothing matches, so a page missing this block, the
        // item div, its p, the image or a table's tbody ends in a NullPointerException.
        Element divElement =  document.getElementsByClass("search-result-content").first();

        Elements divElements1 = divElement.select("div.item-3");
        Element elementP =  divElements1.first().getElementsByTag("p").first();
        Element elementImg = divElements1.first().getElementsByClass("result-img").first();
        imgUrl = elementImg.attr("src");
        title =elementP.text();
        LogUtils.v(" parse title "+title+" imgUrl "+imgUrl);

        DownloadParseResult  result = new DownloadParseResult();
        result.title = title;
        result.imgUrl = imgUrl;
        result.from = from;
        result.detailUrl = url;

        Elements result_tables = divElement.select("table.result-table");
        // Counts tables, not rows; it decides video versus audio below.
        int index  = 0;
        for(Element table: result_tables){
            Element element_tbody =  table.getElementsByTag("tbody").first();
            Elements elements_tr = element_tbody.getElementsByTag("tr");
            for(Element tr: elements_tr){
                Elements elements_tds = tr.getElementsByTag("td");
                int tdIndex= 0;
                DownloadParseResult.DownloadSource downloadSource = new DownloadParseResult.DownloadSource();
                // Columns: quality, format, size, then the download link
                for(Element td :elements_tds ){
                    String tdText = td.text();
                    LogUtils.v(" td text>> "+tdText);
                    if(tdIndex == 0){
                        downloadSource.qualiti = tdText;
                    }else if(tdIndex == 1){
                        downloadSource.format = tdText;
                    }else if(tdIndex == 2){
                        downloadSource.size = tdText;
                    }else {
                        // Every cell from the fourth on is checked, so a later cell with an http
                        // link overwrites an earlier one.
                        Elements elements_a = td.select("a[href]");
                        if(elements_a != null && elements_a.size() !=0){
                            Element element_a = elements_a.first();
                            String elementUrl = element_a.attr("href");
                            // startsWith("http") also accepts https, while relative or empty hrefs
                            // leave url null.
                            if(!TextUtils.isEmpty(elementUrl) && elementUrl.startsWith("http") ){
                                downloadSource.url = elementUrl;
                                LogUtils.v(" parse download url "+downloadSource.url);
                            }
                        }
                    }
                    tdIndex++;
                }
                if(index == 0){
                    downloadSource.videoType  = DownloadBean.VIDEO_TYPE;
                }else{
                    downloadSource.videoType  = DownloadBean.AUDIO_TYPE;
                }

                // Rows with no usable link, such as rows with fewer than four cells, are skipped.
                if(!TextUtils.isEmpty(downloadSource.url)){
                    result.list.add(downloadSource);
                }

            }
            index++;
        }

        return result;
    }

}
