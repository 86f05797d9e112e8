/*
 * Runs DownloadActivity under Robolectric against AppHost's local server and the bound download
 * service. The first test covers the downloading tab. It holds one download open on a socket that
 * never answers and seeds another row straight into the database as paused. It then pauses and
 * resumes through the state icon, waits for the resumed file to finish and reach the downloaded
 * tab, and checks that tapping it starts the player and clears its new mark. The second test
 * checks the storage gauge against ShadowStatFs figures, batch delete in both tabs, and how Back
 * leaves batch mode before closing the screen.
 */
package com.downloader.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caltaren.AppHost;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.downloader.R;
import com.downloader.bean.DownloadBean;
import com.downloader.db.DownloadDBDao;
import com.downloader.filedownloader.FileDownloaderHelper;
import com.downloader.util.StoreUtil;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    private final Context mApp = RuntimeEnvironment.getApplication();
    private String mBase;
    private DownloadActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Each test starts the server and binds the service before anything downloads; mBase is
        // the server's base URL.
        mBase = AppHost.startServer().baseUrl();
        AppHost.bindDownloadService();
        // 4096-byte blocks: 4.10 GB in all, 1.02 GB free.
        ShadowStatFs.registerStats(StoreUtil.getDownloadStorePath(mApp), 1000000, 500000, 250000);
    }

    @Test
    public void downloadingTabPausesAndResumesAndDownloadedTabOpensThePlayer() throws Exception {
        // A server that takes the connection and never answers keeps a download running.
        ServerSocket silent = new ServerSocket(0);
        // Port of the listening socket that never replies, so this download stays at its start
        // state.
        DownloadBean running = bean("Running", "http://127.0.0.1:" + silent.getLocalPort() + "/v.mp4");
        FileDownloaderHelper.startDownload(mApp, running);
        // This row is never started here. It goes into the database as paused (-2), with 50000 of
        // 190000 bytes, and an id from FileDownloadUtils.generateId over its URL and path.
        DownloadBean paused = bean("Paused", mBase + "/media/dailymotion/x5ab12/480.mp4");
        paused.filePath = new File(StoreUtil.getDownloadStorePath(mApp), "paused.mp4").getPath();
        paused.id = FileDownloadUtils.generateId(paused.url, paused.filePath);
        paused.status = -2;
        paused.complete = 50000;
        paused.total = 190000;
        DownloadDBDao.addDownloadTask(mApp, paused);
        mActivity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ListView downloading = mActivity.findViewById(R.id.downloading_listview);
        String pause = mApp.getString(R.string.pause_text);
        // Waits until the silent download's row shows the start text, its state while no bytes
        // arrive.
        assertTrue(AppHost.loopUntil(() -> mApp.getString(R.string.download_start_text)
                .equals(text(item(downloading, "Running"), R.id.speed_tv))));
        View row = item(downloading, "Paused");
        assertEquals(pause, text(row, R.id.speed_tv));
        // 50000 bytes read as 50.00 kB and 190000 as 190 kB.
        assertEquals("50.00 kB/190 kB", text(row, R.id.progress_tv));
        // 50000 * 100 / 190000 = 26.3, shown as 26.
        assertEquals(26, ((NumberProgressBar) row.findViewById(R.id.progressBar)).getProgress());

        // The state icon of a running row pauses it; the row then shows the pause text and its
        // stored status becomes -2.
        item(downloading, "Running").findViewById(R.id.download_state_iv).performClick();
        assertTrue(AppHost.loopUntil(() -> pause.equals(text(item(downloading, "Running"), R.id.speed_tv))));
        assertEquals(-2, DownloadDBDao.getDownloadBeanByID(mApp, running.id).status);
        // Closed only after the pause is confirmed, so the download cannot fail before it is
        // paused.
        silent.close();

        // Resumes the paused row; the file is 190000 bytes once it finishes.
        item(downloading, "Paused").findViewById(R.id.download_state_iv).performClick();
        ListView downloaded = mActivity.findViewById(R.id.downloaded_listview);
        // Done when only Running is left downloading and Paused sits in the downloaded list with
        // its red point shown as new.
        assertTrue(AppHost.loopUntil(() -> downloading.getChildCount() == 1 && item(downloaded, "Paused") != null
                && item(downloaded, "Paused").findViewById(R.id.red_point).getVisibility() == View.VISIBLE));
        row = item(downloaded, "Paused");
        // 190000 / 1024 = 185.546875, shown with three decimals as 185.547KB.
        assertEquals("185.547KB", text(row, R.id.size_tv));
        assertEquals(190000, new File(paused.filePath).length());

        ((ViewPager) mActivity.findViewById(R.id.download_viewPager)).setCurrentItem(1);
        // Tapping a downloaded row starts the player with the file path as data; the intent's
        // action resolves to the PlayerActivity declared for it.
        item(downloaded, "Paused").performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.downloadtube.selfplayer", intent.getAction());
        assertEquals(paused.filePath, intent.getDataString());
        assertEquals("com.caltaren.player.PlayerActivity",
                mApp.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // Opening the file clears the red point, and the stored row is no longer new.
        assertTrue(AppHost.loopUntil(() -> item(downloaded, "Paused").findViewById(R.id.red_point)
                .getVisibility() == View.GONE));
        assertFalse(DownloadDBDao.getDownloadBeanByID(mApp, paused.id).isNew);
    }

    @Test
    public void batchDeleteBackAndStorageGauge() throws Exception {
        DownloadBean first = bean("First", mBase + "/media/dailymotion/x5ab13/480.mp4");
        FileDownloaderHelper.startDownload(mApp, first);
        // Advances the main clock 1 ms and runs the tasks due, before the second download starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        DownloadBean second = bean("Second", mBase + "/media/dailymotion/x5ab14/480.mp4");
        FileDownloaderHelper.startDownload(mApp, second);
        // Both downloads must finish and count as new before the activity opens.
        assertTrue(AppHost.loopUntil(() -> DownloadDBDao.getNewDownloadedCount(mApp) == 2));
        DownloadBean left = bean("Left", mBase + "/media/dailymotion/x5ab15/480.mp4");
        left.status = -2;
        left.id = 99;
        left.filePath = StoreUtil.getDownloadStorePath(mApp) + "/left.mp4";
        File leftTemp = new File(left.filePath + ".temp");
        assertTrue(leftTemp.createNewFile());
        DownloadDBDao.addDownloadTask(mApp, left);
        // AsyncTasks started from here on run their background work on the calling thread at once,
        // so the gauge is filled when setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mActivity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ProgressBar gauge = mActivity.findViewById(R.id.my_download_progressbar_capacity);
        // 250000 available of 1000000 blocks gives 25.
        assertEquals(25, gauge.getProgress());
        assertEquals("Total 4.10 GB / Available 1.02 GB", text(mActivity.getWindow().getDecorView(),
                R.id.my_download_textv_capacity));
        // Tapping the gauge opens a storage dialog that shows the available space with one
        // decimal.
        gauge.performClick();
        assertEquals("Phone storage (1.0 GB available)", text(ShadowDialog.getLatestDialog().getWindow()
                .getDecorView(), R.id.phone_store_tv));
        ShadowDialog.getLatestDialog().dismiss();

        // Downloading tab: tick its one row and delete it; with no rows left the menu does nothing.
        ListView downloading = mActivity.findViewById(R.id.downloading_listview);
        // Only Left remains downloading; First and Second have finished.
        assertTrue(AppHost.loopUntil(() -> downloading.getChildCount() == 1));
        // The first tap enters batch mode, shows the bottom bar and renames the menu item Cancel.
        menuDelete("Cancel");
        View bar = mActivity.findViewById(R.id.batch_delete_linear);
        assertEquals(View.VISIBLE, bar.getVisibility());
        downloading.getChildAt(0).findViewById(R.id.del_checkbox).performClick();
        // With the one row ticked every row is selected, so the second button offers Deselect all.
        assertEquals("Delete (1)|Deselect all", counts());
        confirmDelete();
        assertTrue(AppHost.loopUntil(() -> downloading.getChildCount() == 0));
        // getAllDownloading gives null, not an empty list, once no row is left.
        assertNull(DownloadDBDao.getAllDownloading(mApp));
        assertFalse(leftTemp.exists());
        assertEquals(View.GONE, bar.getVisibility());
        // On an empty list the delete item leaves its title Delete and batch mode off.
        menuDelete("Delete");
        assertEquals(View.GONE, bar.getVisibility());

        // Downloaded tab: select all, untick the first, delete the second with its file.
        ((ViewPager) mActivity.findViewById(R.id.download_viewPager)).setCurrentItem(1);
        ListView downloaded = mActivity.findViewById(R.id.downloaded_listview);
        menuDelete("Cancel");
        // Select all ticks both downloaded rows.
        mActivity.findViewById(R.id.all_tv).performClick();
        assertEquals("Delete (2)|Deselect all", counts());
        shadowOf(getMainLooper()).idle();
        // Unticking First leaves Second selected, and the button goes back to Select all.
        item(downloaded, "First").findViewById(R.id.del_checkbox).performClick();
        assertEquals("Delete (1)|Select all", counts());
        confirmDelete();
        assertTrue(AppHost.loopUntil(() -> downloaded.getChildCount() == 1));
        assertEquals(1, DownloadDBDao.getAllDownloaded(mApp).size());
        // Only the ticked row's file is deleted from disk.
        assertTrue(new File(first.filePath).exists());
        assertFalse(new File(second.filePath).exists());
        assertEquals(View.GONE, bar.getVisibility());

        // Back leaves batch mode first, then closes the screen.
        menuDelete("Cancel");
        // The first Back only leaves batch mode.
        mActivity.onBackPressed();
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(mActivity.isFinishing());
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    /**
     * Runs the toolbar's delete item, lets posted main-thread work run, then checks the item's new
     * title.
     */
    private void menuDelete(String title) {
        Menu menu = ((Toolbar) mActivity.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.menu_action_delete, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(title, menu.findItem(R.id.menu_action_delete).getTitle().toString());
    }

    /**
     * Taps Delete in the batch bar, confirms in the MaterialDialog it opens, then runs the
     * deletion's main-thread work.
     */
    private void confirmDelete() {
        mActivity.findViewById(R.id.delete_tv).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Both batch-bar labels joined by "|", such as "Delete (1)|Deselect all".
     */
    private String counts() {
        View root = mActivity.getWindow().getDecorView();
        return text(root, R.id.delete_tv) + "|" + text(root, R.id.all_tv);
    }

    /**
     * A bean whose detailUrl is its name, so each test row has its own detail URL.
     */
    private static DownloadBean bean(String name, String url) {
        DownloadBean bean = new DownloadBean();
        bean.name = name;
        bean.url = url;
        bean.detailUrl = name;
        return bean;
    }

    /** The list's row titled so, or null. */
    private static View item(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView titleTV = row.findViewById(row.findViewById(R.id.title) != null ? R.id.title : R.id.title_tv);
            if (title.equals(titleTV.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Null when the row is missing, so loopUntil conditions can call it before the row appears.
     */
    private static String text(View parent, int id) {
        return parent == null ? null : ((TextView) parent.findViewById(id)).getText().toString();
    }
}
