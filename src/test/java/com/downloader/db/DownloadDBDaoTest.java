/*
 * Checks DownloadDBDao round trips: a row with every field set reads back equal, rows split into
 * downloading and downloaded lists by status, and a second row with an existing detailUrl is
 * refused.
 */
package com.downloader.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.downloader.bean.DownloadBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadDBDaoTest {
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Test
    public void rowsReadBackWholeAndSplitByStatus() {
        // With no rows both lists are null, not empty.
        assertNull(DownloadDBDao.getAllDownloading(mApp));
        assertNull(DownloadDBDao.getAllDownloaded(mApp));
        // Every field distinct, so a column read at a wrong index shows.
        DownloadBean full = row(7, "d7", -2, true);
        full.name = "name";
        full.filePath = "/path/7.mp4";
        full.url = "http://host/7.mp4";
        full.thumbnailUrl = "http://host/7.png";
        // complete and total are above the int range, so they check that these are kept as 64-bit
        // values.
        full.complete = 5000000000L;
        full.total = 6000000000L;
        full.speed = 11;
        full.dowloadType = DownloadBean.AUDIO_TYPE;
        full.from = 3;
        assertTrue(DownloadDBDao.addDownloadTask(mApp, full));
        assertEquals(text(full), text(DownloadDBDao.getDownloadBeanByID(mApp, 7)));

        DownloadDBDao.addDownloadTask(mApp, row(8, "d8", -3, true));
        DownloadDBDao.addDownloadTask(mApp, row(9, "d9", -3, false));
        DownloadDBDao.addDownloadTask(mApp, row(10, "d10", 3, false));
        // detailUrl d8 is already stored, so this insert is refused.
        assertFalse(DownloadDBDao.addDownloadTask(mApp, row(11, "d8", 0, false)));
        // The status -3 rows, 8 and 9, come back as downloaded; the -2 and 3 rows as downloading.
        assertEquals("[7, 10]", ids(DownloadDBDao.getAllDownloading(mApp)));
        assertEquals("[8, 9]", ids(DownloadDBDao.getAllDownloaded(mApp)));
        // 2 matches the rows stored with isNew true, 7 and 8, one of which is still in the
        // downloading list.
        assertEquals(2, DownloadDBDao.getNewDownloadedCount(mApp));
        assertTrue(DownloadDBDao.isExistDownloadBean(mApp, "d9"));
        assertFalse(DownloadDBDao.isExistDownloadBean(mApp, "d11"));
    }

    private static DownloadBean row(int id, String detailUrl, int status, boolean isNew) {
        DownloadBean bean = new DownloadBean();
        bean.id = id;
        bean.detailUrl = detailUrl;
        bean.status = status;
        bean.isNew = isNew;
        return bean;
    }

    /**
     * Joins the fields in a fixed order, with | between most adjacent numbers so one value cannot
     * run into the next.
     */
    private static String text(DownloadBean b) {
        return b.id + b.name + b.filePath + b.url + b.thumbnailUrl + b.detailUrl + "|" + b.complete + "|" + b.total
                + "|" + b.status + b.isNew + b.speed + "|" + b.dowloadType + "|" + b.from;
    }

    /**
     * Lists ids in the order the query returned them, so the expected strings also check ordering.
     */
    private static String ids(List<DownloadBean> beans) {
        List<Integer> ids = new ArrayList<>();
        for (DownloadBean bean : beans) {
            ids.add(bean.id);
        }
        return ids.toString();
    }
}
