/*
 * Runs the URL flow of MainActivity under Robolectric with AppHost's local server and the bound
 * download service. Text typed into the FAB's dialog opens DownloadBottomSheetFragment, which
 * loads a page's sources. Picking a source downloads that file into the store path, which the test
 * checks through rows read from the content provider and the bytes on disk. The first test also
 * checks that an unfinished download resumes on launch, that a second pick from the same page is
 * refused, and that the home badge counts new downloads. The second test checks the toasts for bad
 * input and the sheet's two error texts.
 */
package com.downloader.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caltaren.AppHost;
import com.caltaren.ui.MainActivity;
import com.common.base.BaseApplication;
import com.downloader.R;
import com.downloader.bean.DownloadBean;
import com.downloader.db.DownloadContract.DownloadTableInfo;
import com.downloader.db.DownloadDBDao;
import com.downloader.parse.DownloadParseRequest;
import com.downloader.util.StoreUtil;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import q.rorbin.badgeview.QBadgeView;

@RunWith(RobolectricTestRunner.class)
public class DownloadBottomSheetFragmentTest {
    private static final String BREAK = "http://www.break.com/video/dog-rides-skateboard-2913725";
    private final Context mApp = RuntimeEnvironment.getApplication();
    private String mBase;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mBase = AppHost.startServer().baseUrl();
        AppHost.bindDownloadService();
        // Free and available blocks are equal here, 500000 of 1000000.
        ShadowStatFs.registerStats(StoreUtil.getDownloadStorePath(mApp), 1000000, 500000, 500000);
    }

    @Test
    public void urlDialogOpensTheSourcesAndPickingOneDownloadsIt() throws Exception {
        // A download left unfinished by an earlier run, started again when MainActivity starts.
        DownloadBean left = new DownloadBean();
        left.url = mBase + "/media/dailymotion/x5ab12/480.mp4";
        left.filePath = new File(StoreUtil.getDownloadStorePath(mApp), "left.mp4").getPath();
        left.detailUrl = "left";
        left.status = 3;
        left.id = FileDownloadUtils.generateId(left.url, left.filePath);
        DownloadDBDao.addDownloadTask(mApp, left);
        // As in a new process: FileDownloader forgets the service an earlier test in this sandbox bound.
        Field handler = FileDownloadServiceProxy.class.getDeclaredField("handler");
        handler.setAccessible(true);
        ((ServiceConnection) handler.get(FileDownloadServiceProxy.getImpl())).onServiceDisconnected(null);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Loading ends once the sheet's loading layout is gone or its error tip shows.
        View sheet = enterUrl(BREAK);
        assertEquals("Dog Rides Skateboard", text(sheet, R.id.title_tv));
        RecyclerView list = sheet.findViewById(R.id.download_list_recyclerview);
        List<String> rows = new ArrayList<>();
        // Rows without size_tv are section headers and read as their title; source rows read as
        // format and size.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(row.findViewById(R.id.size_tv) == null ? text(row, R.id.title_tv)
                    : text(row, R.id.text_format_tv) + " " + text(row, R.id.size_tv));
        }
        assertEquals("[Video, 720p MP4 0.28 MB, 360p MP4 0.18 MB, Audio, 128kbps M4A 0.13 MB]", rows.toString());

        // Index 2 is the 360p row: index 0 is the Video header and index 1 is 720p.
        list.getChildAt(2).performClick();
        assertEquals(mApp.getString(R.string.add_download_success, "Dog Rides Skateboard"),
                ShadowToast.getTextOfLatestToast());
        String detailUrl = "http://keepvid.com/?url=" + BREAK;
        // A progress write can carry status -3 before the completed one marks the row new.
        assertTrue(AppHost.loopUntil(() -> row(detailUrl).isNew && row("left").isNew));
        // When done the row has status -3, all 191000 bytes counted, and its file in the store
        // directory.
        DownloadBean bean = row(detailUrl);
        File file = new File(bean.filePath);
        assertEquals(StoreUtil.getDownloadStorePath(mApp), file.getParentFile());
        assertEquals(-3, bean.status);
        assertEquals(-3, row("left").status);
        assertEquals(191000, bean.complete);
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals(191000, bytes.length);
        // Byte i is expected to be i % 251, so the last byte, at 190999, is 239.
        assertEquals((byte) (190999 % 251), bytes[190999]);
        // The resumed download finished its 190000 bytes too.
        assertEquals(190000, new File(left.filePath).length());

        ((ViewGroup) enterUrl(BREAK).findViewById(R.id.download_list_recyclerview)).getChildAt(1).performClick();
        assertEquals(mApp.getString(R.string.download_already), ShadowToast.getTextOfLatestToast());
        // The home screen's badge counts the two new downloads.
        ViewGroup arrow = (ViewGroup) Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.imageView_arrow).getParent();
        assertTrue(AppHost.loopUntil(() -> ((QBadgeView) arrow.getChildAt(1)).getBadgeNumber() == 2));
    }

    @Test
    public void badInputAndUnparsablePagesShowTheirErrors() throws Exception {
        // Input that opens no sheet makes enterUrl return null.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Empty text does nothing, not even a toast.
        assertNull(enterUrl(""));
        assertEquals(0, ShadowToast.shownToastCount());
        // A URL without a scheme is rejected with a toast.
        assertNull(enterUrl("www.break.com/video/dog-rides-skateboard-2913725"));
        // With this preference off, YouTube URLs are rejected too.
        BaseApplication.getSpUtils().edit().putBoolean("can_input_ytb_url", false).commit();
        assertNull(enterUrl("https://www.youtube.com/watch?v=ytSample001"));
        // Two toasts in all, one for the schemeless URL and one for the YouTube URL.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(mApp.getString(R.string.input_url_error_tips), ShadowToast.getTextOfLatestToast());

        // An unsupported host opens the sheet, but loading ends with the loading_error text.
        assertEquals(mApp.getString(R.string.loading_error), error(enterUrl("http://www.example.com/video/1")));
        // A source 2 request for id x5ab23, shown directly without the dialog, ends with the
        // loading_get_error text.
        DownloadBottomSheetFragment.newInstance(DownloadParseRequest.createRequest(2, "x5ab23"))
                .show(mActivity.getSupportFragmentManager(), null);
        assertEquals(mApp.getString(R.string.loading_get_error), error(sheet()));
    }

    /** Types the text into the FAB's dialog and submits it; the sheet it opens, or null. */
    private View enterUrl(String text) throws Exception {
        // The FAB opens the URL dialog.
        mActivity.getFAB().performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A URL field: the keyboard capitalises nothing.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, dialog.getInputEditText().getInputType());
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the positive button's posted work so the sheet is added before sheet() looks for
        // it.
        shadowOf(getMainLooper()).idle();
        return sheet();
    }

    /** The shown sheet once it has loaded (sources or an error), or null when none shows. */
    private View sheet() throws Exception {
        // Lets pending fragment transactions run; if several sheets are attached, the last one in
        // the list is used.
        shadowOf(getMainLooper()).idle();
        View root = null;
        for (Fragment f : mActivity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DownloadBottomSheetFragment) {
                root = f.getView();
            }
        }
        if (root == null) {
            return null;
        }
        ViewGroup loading = root.findViewById(R.id.data_loading_linear);
        // Waits until loading finishes either way: the loading layout is gone, or its second
        // child, the error tip, shows.
        assertTrue(AppHost.loopUntil(() -> loading.getVisibility() == View.GONE
                || loading.getChildAt(1).getVisibility() == View.VISIBLE));
        return root;
    }

    /**
     * The error text is the loading layout's second child, the one sheet() waits on.
     */
    private static String error(View sheet) {
        View tip = ((ViewGroup) sheet.findViewById(R.id.data_loading_linear)).getChildAt(1);
        return ((TextView) tip).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Reads the first table row with this detail URL through the content provider; the cursor is
     * closed even if reading it throws.
     */
    private DownloadBean row(String detailUrl) {
        Cursor c = mApp.getContentResolver().query(DownloadTableInfo.CONTENT_URI, null,
                DownloadTableInfo.DOWNLOAD_DETAIL_URL + " = ?", new String[]{detailUrl}, null);
        try {
            c.moveToFirst();
            return DownloadBean.cursorToDownloadBean(c);
        } finally {
            c.close();
        }
    }
}
