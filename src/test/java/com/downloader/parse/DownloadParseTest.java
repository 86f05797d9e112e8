/*
 * Checks the parser's request builders and two of its page parsers against fixed inputs.
 * requestUrls covers three things: source 2 turns a video id into a metadata URL, source 1 wraps
 * the page URL in a keepvid query, and source 3 yields null. It also checks that createRequest
 * splits the query into hostUrl and mapParams, and that both kinds of request survive a Parcel
 * round trip. The Dailymotion test writes metadata JSON in a short notation and checks which
 * quality entries survive. The KeepVid test parses an HTML page with two result tables.
 */
package com.downloader.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadParseTest {

    @Test
    public void requestUrls() {
        String meta = "http://www.dailymotion.com/player/metadata/video/x5ab12"
                + "?embedder=http://www.dailymotion.com/in&integration=inline";
        String page = "https://m.liveleak.com/view?i=3e7_1488300000";
        DownloadParseRequest request = DownloadParseRequest.createRequest2(2, "http://www.dailymotion.com/video/x5ab12");
        assertEquals(meta, request.fullUrl);
        assertEquals(2, request.from);
        assertEquals(meta, DownloadParseRequest.createRequest2(2, "https://dailymotion.com/video/x5ab12").fullUrl);
        assertEquals("http://keepvid.com/?url=" + page, DownloadParseRequest.createRequest2(1, page).fullUrl);
        // getRequestUrl takes the bare id for source 2 but the whole page URL for source 1.
        assertEquals(meta, DownloadParseRequest.getRequestUrl(2, "x5ab12"));
        assertEquals("http://keepvid.com/?url=" + page, DownloadParseRequest.getRequestUrl(1, page));
        assertNull(DownloadParseRequest.getRequestUrl(3, page));
        // For source 2 createRequest keeps the whole metadata URL, query included, in hostUrl; for
        // source 1 the query is split off into mapParams under "url".
        assertEquals(meta, DownloadParseRequest.createRequest(2, "x5ab12").hostUrl);
        request = DownloadParseRequest.createRequest(1, page);
        assertEquals("http://keepvid.com/", request.hostUrl);
        assertEquals(page, request.mapParams.get("url"));
        // A sheet restored from saved state reads its request back from a Parcel.
        request = parcelled(request);
        assertEquals("http://keepvid.com/", request.hostUrl);
        assertEquals(page, request.mapParams.get("url"));
        assertEquals(meta, parcelled(DownloadParseRequest.createRequest2(2, "http://www.dailymotion.com/video/x5ab12")).fullUrl);
    }

    /**
     * Writes the request, rewinds and reads a new one through CREATOR. Without setDataPosition(0)
     * the read would start after the written data.
     */
    private static DownloadParseRequest parcelled(DownloadParseRequest request) {
        Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return DownloadParseRequest.CREATOR.createFromParcel(parcel);
    }

    /** Parses metadata whose qualities are given with M(url) for an m3u8 entry, V(url) for an mp4 one. */
    private static DownloadParseResult dailymotion(String qualities) throws Exception {
        // Source 2, page "d". For example M(a) becomes {"type":"application/x-mpegURL","url":"a"}.
        // Every ")" closes an entry, so the URLs passed in must not contain one.
        return new DailymotionDownloadParse(2, "d").parse("{\"title\":\"T\",\"poster_url\":\"p\",\"qualities\":{"
                + qualities.replace("M(", "{\"type\":\"application/x-mpegURL\",\"url\":\"")
                .replace("V(", "{\"type\":\"video/mp4\",\"url\":\"").replace(")", "\"}") + "}}");
    }

    @Test
    public void dailymotionSources() throws Exception {
        // mp4 entries only, while there is one.
        DownloadParseResult result = dailymotion("\"auto\":[M(a)],\"240\":[M(b),V(c)]");
        assertEquals("T", result.title);
        assertEquals(1, result.list.size());
        // Of a, b and c only the 240 mp4 entry c is kept, with videoType 0.
        assertEquals("240 mp4 c 0", source(result, 0));
        assertEquals(DownloadParseResult.MP4_SOURCETYPE, result.sourcType);
        // Else the m3u8 streams but auto.
        result = dailymotion("\"auto\":[M(a)],\"380\":[M(b)]");
        // No mp4 here, so the 380 m3u8 entry b is kept and auto's a is dropped; the source type
        // switches to M3U8.
        assertEquals(1, result.list.size());
        assertEquals("380 m3u8 b 0", source(result, 0));
        assertEquals(DownloadParseResult.M3U8_SOURCE_TYPE, result.sourcType);
    }

    /**
     * Joins quality, format, URL and videoType with spaces so a whole source compares as one
     * string.
     */
    private static String source(DownloadParseResult result, int i) {
        DownloadParseResult.DownloadSource s = result.list.get(i);
        return s.qualiti + " " + s.format + " " + s.url + " " + s.videoType;
    }

    @Test
    public void keepVidRows() {
        String row = "<tr><td>%s</td><td>MP4</td><td>1 MB</td><td><a href=\"%s\">Get</a></td></tr>";
        // The first table holds a header row and two video rows; the second holds one audio row.
        String html = "<div class=\"search-result-content\"><div class=\"item-3\"><img class=\"result-img\" src=\"i\">"
                + "<p>Clip</p></div><table class=\"result-table\"><tbody><tr><th>Quality</th></tr>"
                + String.format(row, "720p", "http://h/720") + String.format(row, "360p", "/360")
                + "</tbody></table><table class=\"result-table\"><tbody>" + String.format(row, "128kbps", "http://h/a")
                + "</tbody></table></div>";
        DownloadParseResult result = new KeepVidDownloadParse(1, "k").parse(html);
        assertEquals("Clip", result.title);
        assertEquals("i", result.imgUrl);
        // The 360p row, whose link is the relative /360, is not in the list, so two entries
        // remain.
        assertEquals(2, result.list.size());
        assertEquals("720p MP4 http://h/720 0", source(result, 0));
        assertEquals("1 MB", result.list.get(0).size);
        // The second table's row gets videoType 1, the first table's 0; the format comes from the
        // second cell and the size from the third.
        assertEquals("128kbps MP4 http://h/a 1", source(result, 1));
    }
}
