/*
 * Hosts the downloading and downloaded pages in a tabbed ViewPager and drives their batch-delete
 * mode from the toolbar menu, a bottom bar with select-all and delete buttons, and the back key.
 * Each fragment's page-selected flag is set on page changes, and getCurShowFragment reads it;
 * every mode change and deletion goes through the fragment it returns. The fragments report
 * selection counts and whether deletion is possible through OnBatchDelListener, which updates the
 * bar and the menu item. Deletion and the item-count check run on AsyncTasks. A storage bar shows
 * free space and opens a storage picker dialog when tapped.
 */
package com.downloader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.adpter.AdapterViewPager;
import com.common.base.BaseActivity;
import com.common.base.BaseApplication;
import com.common.util.LogUtils;
import com.common.util.SizeUtils;
import com.downloader.R;
import com.downloader.bean.DownloadBean;
import com.downloader.db.DownloadDBDao;
import com.downloader.filedownloader.FileDownloaderHelper;
import com.downloader.util.StoreUtil;

import java.io.File;
import java.util.ArrayList;

public class DownloadActivity extends BaseActivity implements BaseBatchDelFragment.OnBatchDelListener {

    private DownloadingFragment mDownloadingFragment;
    private DownloadedFragment mDownloadedFragment;
    private LinearLayout mBatchLinear;
    private TextView mAllTV;
    private TextView mDeleteTV;
    private ProgressBar mVolumeProgressBar;
    private TextView mVolumeTV;
    private ProgressBar mLoadingPB;

    private View mShawLine;
    private MenuItem mDeleteMenuItem;


    /**
     * Called by the fragments; mDeleteMenuItem is null until the options menu has been created,
     * and until then the call has no effect.
     */
    @Override
    public void onCanShowBatch(boolean shown) {
        if (mDeleteMenuItem != null) {
            if (shown) {
                mDeleteMenuItem.setVisible(true);
            } else {
                mDeleteMenuItem.setVisible(false);
            }
        }
    }

    /**
     * Tab titles in pager order: the downloading page first, then the downloaded page, read
     * through the application context when the field is initialised.
     */
    private String[] title = {BaseApplication.getContext().getString(R.string.download), BaseApplication.getContext().getString(R.string.downloaded)};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.download_layout);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.download_tablayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.download_viewPager);
        final AdapterViewPager adapter = new AdapterViewPager(getSupportFragmentManager());
        mDownloadingFragment = new DownloadingFragment();
        // The downloading page is the first tab, so it starts as the selected page;
        // getCurShowFragment falls back to the downloaded page whenever this flag is false.
        mDownloadingFragment.setPageSelected(true);
        mDownloadingFragment.setOnBatchDelListener(this);
        mDownloadedFragment = new DownloadedFragment();
        mDownloadedFragment.setOnBatchDelListener(this);
        adapter.bindData(title, mDownloadingFragment, mDownloadedFragment);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                LogUtils.v("addOnPageChangeListener onPageSelected position " + position + " mBatchDelModel " + getCurShowFragment().isCurrBatchDelModel());
                // Leaves batch-delete mode before the flags are updated below, so
                // hideBatchDelModel still resolves the page that was in the mode rather than the
                // newly shown one.
                if (getCurShowFragment().isCurrBatchDelModel()) {
                    hideBatchDelModel();
                }
                // Marks only the page at position as selected; the casts require every adapter
                // item to be a BaseBatchDelFragment.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (i == position) {
                        ((BaseBatchDelFragment) adapter.getItem(i)).setPageSelected(true);
                    } else {
                        ((BaseBatchDelFragment) adapter.getItem(i)).setPageSelected(false);
                    }
                }
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorHeight(SizeUtils.dp2px(3.0F));
        mBatchLinear = findView(R.id.batch_delete_linear);
        mAllTV = findView(R.id.all_tv);
        // The label doubles as the state: while it reads all_text a tap selects everything and
        // switches it to not_all_text; otherwise the tap clears the selection and switches it
        // back. onSelect also rewrites the label from the count.
        mAllTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //全选
                if (mAllTV.getText().equals(mContext.getString(R.string.all_text))) {
                    getCurShowFragment().onAllSelectModel();
                    mAllTV.setText(R.string.not_all_text);
                } else {
                    mAllTV.setText(R.string.all_text);
                    getCurShowFragment().onNotAllSelectModel();
                }
            }
        });

        mDeleteTV = findView(R.id.delete_tv);
        // Starts the counter at zero selected; delete_text2 is a format string that takes the
        // count.
        mDeleteTV.setText(String.format(getString(R.string.delete_text2), 0));
        mDeleteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for confirmation first. The page is named by the downloading fragment's
                // page-selected flag, the same flag getCurShowFragment uses, so deleteAll acts on
                // the visible page.
                new MaterialDialog.Builder(DownloadActivity.this)
                        .title(R.string.delete_text)
                        .content(R.string.delete_content)
                        .positiveText(R.string.yes)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                deleteAll(mDownloadingFragment.isPageSelected());
                            }
                        })
                        .negativeText(R.string.no)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();


            }
        });

        mLoadingPB = findView(R.id.download_loading_pb);
        mShawLine = findView(R.id.shaw_line);
        mShawLine.setVisibility(View.GONE);

        mVolumeProgressBar = findView(R.id.my_download_progressbar_capacity);
        mVolumeProgressBar.setMax(100);
        mVolumeTV = findView(R.id.my_download_textv_capacity);
        mVolumeProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreSelectView view = (StoreSelectView) LayoutInflater.from(DownloadActivity.this).inflate(R.layout.store_select_dialog_layout, null);
                MaterialDialog dialog = new MaterialDialog.Builder(DownloadActivity.this)
                        .customView(view, false)
                        .show();
                // The dialog is handed to the view only after show() has built it.
                view.setDialog(dialog);
            }
        });
        // Filled once at creation and again each time the window regains focus.
        updateDownloadVolume();

        // The extra shadow view is shown only below Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findView(R.id.shadow_line_view).setVisibility(View.GONE);
        } else {
            findView(R.id.shadow_line_view).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Refreshes the storage figures whenever the window regains focus, so that space freed by
        // deletions appears.
        if (hasFocus) {
            updateDownloadVolume();
        }
    }

    public void updateDownloadVolume() {
        // Percentage of free space: available divided by total, times 100, truncated to int. For
        // example, 8 GB free of 32 GB gives 0.25 × 100 = 25.
        int progress = (int) (StoreUtil.getStoreAvailableSize(mContext) * 1.0f / StoreUtil.getStoreTotalSize(mContext) * 1.0f * 100f);
        mVolumeProgressBar.setProgress(progress);
        // Both sizes are formatted by Formatter.formatFileSize and placed into store_text as total
        // first, then available.
        String formatTotal = Formatter.formatFileSize(mContext, StoreUtil.getStoreTotalSize(mContext));
        String formatAvailable = Formatter.formatFileSize(mContext, StoreUtil.getStoreAvailableSize(mContext));
        mVolumeTV.setText(String.format(mContext.getString(R.string.store_text), formatTotal, formatAvailable));
    }

    @Override
    public void onBackPressed() {
        // Back first leaves batch-delete mode on the visible page; only when that page is not in
        // the mode does it close the activity.
        BaseBatchDelFragment fragment = getCurShowFragment();
        if (fragment.isCurrBatchDelModel()) {
            hideBatchDelModel();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 删除
     *
     * @param isDownloading 是否是下载中的页面
     */
    private void deleteAll(final boolean isDownloading) {
        // The IDs are copied when the user confirms, from the page that isDownloading names.
        final ArrayList<Integer> list = new ArrayList<>(getCurShowFragment().getBatchDelIDList());
        // Deletion runs on a background thread while mLoadingPB is shown; onPostExecute hides the
        // spinner and leaves batch-delete mode on the UI thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mLoadingPB.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                for (Integer id : list) {
                    DownloadBean downloadBean = DownloadDBDao.getDownloadBeanByID(mContext, id);
                    // IDs whose database record is already gone are skipped.
                    if (downloadBean != null) {
                        // Unfinished downloads lose their notification and are cleared through
                        // FileDownloaderHelper with their file path; for finished ones only the
                        // file at filePath is deleted.
                        if (isDownloading) {//下载中视频的批量删除
                            FileDownloaderHelper.destroyNotification(downloadBean.id);
                            FileDownloaderHelper.clear(downloadBean.id, downloadBean.filePath);
                        } else {//删除下载完成的视频文件
                            File file = new File(downloadBean.filePath);
                            file.delete();
                        }
                        // The database record is removed in both cases, after the file work.
                        DownloadDBDao.removeDownloadByID(mContext, id);
                    }

                }
                return null;
            }


            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                mLoadingPB.setVisibility(View.GONE);
                hideBatchDelModel();
            }
        }.execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.download_menu, menu);
        // Keeps the first menu item as the delete action so that onCanShowBatch and
        // hideBatchDelModel can change it; this requires the delete action to be the first item in
        // download_menu.
        mDeleteMenuItem = menu.getItem(0);
        return true;

    }


    @Override
    public void onSelect(int num) {
        mDeleteTV.setText(String.format(mContext.getString(R.string.delete_text2), num));
        // Called by the visible page with its selection count. When the count equals
        // getAllItemCount the label becomes not_all_text, so the next tap clears. Example: with 5
        // items, 5 selected shows not_all_text and 4 selected shows all_text.
        if (num == getCurShowFragment().getAllItemCount()) {
            mAllTV.setText(R.string.not_all_text);
        } else {
            mAllTV.setText(R.string.all_text);
        }

    }

    /**
     * The downloading page wins when its flag is set; otherwise the downloaded page is taken as
     * current, so only the downloading page's flag decides.
     */
    private BaseBatchDelFragment getCurShowFragment() {
        BaseBatchDelFragment fragment;
        if (mDownloadingFragment.isPageSelected()) {
            fragment = mDownloadingFragment;
        } else {
            fragment = mDownloadedFragment;
        }
        return fragment;
    }

    /**
     * 显示批量删除模式,这个状态控制是宿主Activity的
     */
    private void showBatchDelModel() {
        // Puts the visible page into the mode, shows the bottom bar and shadow line, and resets
        // the counter to zero and the label to all_text.
        BaseBatchDelFragment fragment = getCurShowFragment();
        fragment.onShowBatchDelModel();
        mBatchLinear.setVisibility(View.VISIBLE);
        //批量删除的下面的数字的Textview
        //批量删除的全选的TextView
        mDeleteTV.setText(String.format(getString(R.string.delete_text2), 0));
        mAllTV.setText(R.string.all_text);


        mShawLine.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏批量删除模式
     * 隐藏批量删除模式,这个状态控制是宿主Activity的
     */
    private void hideBatchDelModel() {
        // Resets the menu title to delete_text so the next menu tap enters the mode again. This
        // matters when the mode is left by back, a page change or a finished delete rather than by
        // the menu.
        if (mDeleteMenuItem != null) {
            mDeleteMenuItem.setTitle(R.string.delete_text);
        }

        BaseBatchDelFragment fragment = getCurShowFragment();
        fragment.onHideBatchDelModel();

        mBatchLinear.setVisibility(View.GONE);
        mShawLine.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_action_delete:
                mDeleteMenuItem = item;

                //在子线程获取是否有在下载的数据
                new AsyncTask<Void, Void, Integer>() {
                    // Counts the visible page's items off the UI thread.
                    @Override
                    protected Integer doInBackground(Void... params) {
                        return getCurShowFragment().getAllItemCount();
                    }

                    @Override
                    protected void onPostExecute(Integer integer) {
                        // Nothing happens when the page is empty. Otherwise the menu title acts as
                        // the state: delete_text means the mode is off, so it is entered and the
                        // title becomes cancel_text; any other title leaves the mode and restores
                        // delete_text.
                        if (integer > 0) {
                            if (TextUtils.equals(item.getTitle(), getApplication().getString(R.string.delete_text))) {
                                item.setTitle(R.string.cancel_text);
                                showBatchDelModel();
                            } else {
                                item.setTitle(R.string.delete_text);
                                hideBatchDelModel();
                            }
                        }
                    }
                }.execute();

                // The event is consumed at once; the mode toggles later, when the count arrives.
                return true;


        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSetToolbar(ActionBar toolbar) {
        super.onSetToolbar(toolbar);
        toolbar.setTitle(R.string.download);
    }

    @Override
    public boolean isAddNavigationBackIcon() {
        return true;
    }

    /**
     * 跳转到 Activity
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, DownloadActivity.class);
        activity.startActivity(intent);
        // Slides the activity in from the right; finish pairs this with slide_out_right.
        activity.overridePendingTransition(R.anim.slide_in_right, 0);
    }

    @Override
    public void finish() {
        super.finish();
        // Set right after super.finish so the exit slides out to the right.
        overridePendingTransition(0, R.anim.slide_out_right);
    }
}
