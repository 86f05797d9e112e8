/*
 * Checks the settings screen's storage choice, switches and cache row, and that downloads follow
 * them. ShadowSdCard gives the device a second mounted external files dir so an SD choice exists;
 * the test picks it, flips both switches, fills the player cache, then builds a fresh activity to
 * see what was kept. It then starts downloads through FileDownloaderHelper against AppHost's
 * server, first on Robolectric's default mobile network and then on Wi-Fi, reading their state
 * back from DownloadDBDao.
 */
package com.caltaren.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.widget.SwitchCompat;
import android.text.format.Formatter;
import android.widget.TextView;

import com.caltaren.AppHost;
import com.caltaren.downloader.R;
import com.downloader.bean.DownloadBean;
import com.downloader.db.DownloadDBDao;
import com.downloader.filedownloader.FileDownloaderHelper;
import com.shuyu.gsyvideoplayer.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingActivityTest.ShadowSdCard.class)
public class SettingActivityTest {

    /** A device with a mounted SD card as second external files dir. */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowSdCard extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Each call registers sdcard1 and marks it mounted, then returns the usual dir first
            // and the SD dir second; dirs[1] below depends on that order.
            File sd = ShadowEnvironment.addExternalDir("sdcard1");
            ShadowEnvironment.setExternalStorageState(sd, Environment.MEDIA_MOUNTED);
            return new File[] {getExternalFilesDir(type), sd};
        }
    }

    @Test
    public void storeSwitchesAndCache() throws Exception {
        AppHost.bindDownloadService();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        File[] dirs = activity.getExternalFilesDirs(null);
        TextView path = activity.findViewById(R.id.download_path_tv);
        // The default download path is the first external files dir plus Download.
        assertEquals(new File(dirs[0], "Download").getPath(), path.getText().toString());

        activity.findViewById(R.id.download_path_linear).performClick();
        // Picks the SD entry in the storage dialog; the label is read only after the activity gets
        // window focus back, as it would once the dialog closes.
        ShadowDialog.getLatestDialog().findViewById(R.id.sd_store_tv).performClick();
        controller.windowFocusChanged(true);
        String sdPath = new File(dirs[1], "Download").getPath();
        assertEquals(sdPath, path.getText().toString());

        activity.findViewById(R.id.wifi_download_sc).performClick();
        activity.findViewById(R.id.play_cache_swtich).performClick();
        // Two files of 3000 and 5000 bytes give the size label a known total of 8000.
        File cache = StorageUtils.getIndividualCacheDirectory(activity);
        write(new File(cache, "a"), 3000);
        write(new File(cache, "b"), 5000);

        // The screen opened again.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((SwitchCompat) activity.findViewById(R.id.wifi_download_sc)).isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.play_cache_swtich)).isChecked());
        assertEquals(sdPath, ((TextView) activity.findViewById(R.id.download_path_tv)).getText().toString());

        final TextView size = activity.findViewById(R.id.cache_size_tv);
        assertEquals(Formatter.formatShortFileSize(activity, 8000), size.getText().toString());
        // Clicking the size clears the cache: the toast names the cleared size, then the dir is
        // empty and the label shows zero.
        size.performClick();
        assertTrue(AppHost.loopUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        }));
        assertEquals(activity.getString(R.string.clear_cache_tip, Formatter.formatShortFileSize(activity, 8000)),
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, cache.list().length);
        assertEquals(Formatter.formatShortFileSize(activity, 0), size.getText().toString());

        // Wi-Fi only: refused on a mobile network, Robolectric's default, with the library's message.
        String media = AppHost.startServer().baseUrl() + "/media/dailymotion/x5ab12/";
        // The file goes into the chosen SD download dir, as its parent shows.
        final DownloadBean mobile = download(activity, media + "240.mp4", "On mobile");
        assertEquals(sdPath, new File(mobile.filePath).getParent());
        final Context app = activity.getApplicationContext();
        // Waits for a toast naming wifi and for the stored row to read status -1.
        assertTrue(AppHost.loopUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast().contains("wifi")
                        && DownloadDBDao.getDownloadBeanByID(app, mobile.id).status == -1;
            }
        }));
        // On Wi-Fi a download completes.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // StatFs figures for sdPath, 1000000 blocks with 500000 free and 500000 available, so
        // space lookups on that path return values.
        ShadowStatFs.registerStats(sdPath, 1000000, 500000, 500000);
        final DownloadBean wifi = download(activity, media + "480.mp4", "On Wi-Fi");
        // Waits until the stored row reads status -3; the file must then hold 190000 bytes.
        assertTrue(AppHost.loopUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DownloadDBDao.getDownloadBeanByID(app, wifi.id).status == -3;
            }
        }));
        assertEquals(190000, new File(wifi.filePath).length());
    }

    /**
     * Fills the fields used here and starts the download; the returned bean is the one given to
     * the helper, and the test reads its id and filePath after the call.
     */
    private static DownloadBean download(Context context, String url, String name) {
        DownloadBean bean = new DownloadBean();
        bean.url = url;
        bean.name = name;
        bean.detailUrl = url;
        FileDownloaderHelper.startDownload(context, bean);
        return bean;
    }

    /**
     * Writes length zero bytes; only the size matters.
     */
    private static void write(File file, int length) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[length]);
        out.close();
    }
}
