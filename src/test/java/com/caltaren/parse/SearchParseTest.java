/*
 * Feeds hand-written JSON to the YouTube, Vimeo and Dailymotion parsers and checks the VideoBean
 * each returns: next-page flags, tokens or page numbers, ids, thumbnails, and which Vimeo items
 * are kept.
 */
package com.caltaren.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caltaren.bean.VideoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchParseTest {

    @Test
    public void youTubeTokenAndThumbnail() throws Exception {
        // The two %s slots take the video id and any thumbnail sizes added after 'high'; video a
        // also has 'standard' and video b only 'high', and the assertions expect standard for a
        // and high for b.
        String item = "{'id':{'videoId':'%s'},'snippet':{'title':'t','description':'d','publishedAt':'p',"
                + "'thumbnails':{'high':{'url':'high'}%s}}}";
        VideoBean page = YouTubeParse.parseSearchVideos("{'nextPageToken':'T2','items':["
                + String.format(item, "a", ",'standard':{'url':'std'}") + "," + String.format(item, "b", "") + "]}");
        assertTrue(page.isYoutubeNextPage);
        assertEquals("T2", page.nextPageToken);
        assertEquals("a", page.videoBeanList.get(0).id);
        assertEquals("std", page.videoBeanList.get(0).thumbnail_url);
        assertEquals("high", page.videoBeanList.get(1).thumbnail_url);

        // With no nextPageToken in the response, the page reports no next page and a null token.
        VideoBean last = YouTubeParse.parseSearchVideos("{'items':[]}");
        assertFalse(last.isYoutubeNextPage);
        assertNull(last.nextPageToken);
        // A video list's last page has no token either.
        last = YouTubeParse.parseVideos("{'items':[" + String.format(item, "c", "").replace("{'videoId':'c'}", "'c'") + "]}");
        // The replace above turned the search form of the id, {'videoId':'c'}, into the plain
        // string 'c' of a video list item, which parseVideos reads as the id.
        assertFalse(last.isYoutubeNextPage);
        assertEquals("c", last.videoBeanList.get(0).id);
    }

    @Test
    public void vimeoPagesAndPrivacy() throws Exception {
        // The %s slots are the id at the end of the uri, then privacy.download; of the two picture
        // sizes the test expects the link of the 295-wide one.
        String item = "{'uri':'/videos/%s','name':'n','duration':5,'description':'d','created_time':'c',"
                + "'privacy':{'download':%s},'pictures':{'sizes':[{'width':100,'link':'s'},{'width':295,'link':'m'}]}}";
        // 25 results at 10 a page are 3 pages
        VideoBean page = VimeoParse.parseSearchVideos("{'page':2,'total':25,'per_page':10,'data':["
                + String.format(item, "123", "false") + "," + String.format(item, "456", "true") + "]}");
        assertTrue(page.isVimeoNextPage);
        assertEquals(2, page.vimeoCurrentPage);
        // Item 123 has download false and is dropped, leaving only 456.
        assertEquals(1, page.videoBeanList.size());
        assertEquals("456", page.videoBeanList.get(0).id);
        assertEquals("m", page.videoBeanList.get(0).thumbnail_url);

        // Page 2 at 10 a page reaches 20 of 20 results, so nothing follows; with 25 results the
        // same page left 5 more.
        assertFalse(VimeoParse.parseSearchVideos("{'page':2,'total':20,'per_page':10,'data':[]}").isVimeoNextPage);
    }

    @Test
    public void dailymotionPage() throws Exception {
        VideoBean page = DMParse.parseDMVideos("{'has_more':false,'page':3,'list':[{'id':'x','title':'t',"
                + "'description':'d','duration':9,'updated_time':7,'thumbnail_url':'u'}]}");
        assertFalse(page.isDMHasNextPage);
        assertEquals(3, page.currentPage);
        assertEquals(9, page.videoBeanList.get(0).duration);
    }
}
