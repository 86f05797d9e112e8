/*
 * Checks, under Robolectric, how VideoBean.assignment folds a new batch into an accumulated one. A
 * source once marked as having no next page stays stopped. The page token is replaced by the
 * batch's own, even when that is null, and items are appended.
 */
package com.caltaren.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoBeanTest {

    @Test
    public void assignmentStopsSourcesForGood() {
        VideoBean all = new VideoBean();
        VideoBean batch = new VideoBean();
        batch.isDMHasNextPage = false;
        batch.nextPageToken = "T2";
        batch.videoBeanList.add(new VideoBean.VideoItemBean());
        all.assignment(batch);
        assertEquals("T2", all.nextPageToken);

        // A later batch saying "more" does not restart Dailymotion; its null token replaces T2.
        all.assignment(new VideoBean());
        assertFalse(all.isDMHasNextPage);
        assertTrue(all.isVimeoNextPage);
        assertNull(all.nextPageToken);
        // The empty second batch adds nothing to the one item already held.
        assertEquals(1, all.videoBeanList.size());
    }
}
