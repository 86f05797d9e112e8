/*
 * Lists downloads that are not yet complete, each row showing progress, speed and a pause or
 * resume button, and supports batch deletion by id. A CursorLoader queries the download content
 * URI for rows whose download_status differs from COMPLETED, and each load is passed to
 * DownloadingAdapter, which rebuilds a DownloadBean per bound row. Taps on the state icon call
 * FileDownloaderHelper to start or pause using the bean values captured at bind time. Selected ids
 * are kept in the inherited mDelIDList, changed by checkbox taps, select-all and clear-all, and
 * each change reports the new count through mBatchDelListener.onSelect.
 */
package com.downloader.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.base.BaseApplication;
import com.common.util.LogUtils;
import com.common.util.ToastUtils;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.downloader.R;
import com.downloader.bean.DownloadBean;
import com.downloader.db.DownloadContract;
import com.downloader.db.DownloadDBDao;
import com.downloader.filedownloader.FileDownloaderHelper;

import java.util.ArrayList;

public class DownloadingFragment extends BaseBatchDelFragment<DownloadActivity> implements LoaderManager.LoaderCallbacks<Cursor> {

    private DownloadingAdapter mAdapter;
    private ImageView mDataNullIV;

    @Override
    protected void onNotAllSelectModel() {
        // Clears every selection, reports 0 and rebinds rows so any shown checkbox turns
        // unchecked.
        mDelIDList.clear();
        mBatchDelListener.onSelect(mDelIDList.size());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getAllItemCount() {
        // Queries through the application context on the calling thread each time; a null result
        // counts as 0.
        ArrayList<DownloadBean> list = DownloadDBDao.getAllDownloading(BaseApplication
                .getContext());
        return list != null ? list.size() : 0;
    }

    @Override
    protected void onAllSelectModel() {
        ArrayList<DownloadBean> list = DownloadDBDao.getAllDownloading(BaseApplication
                .getContext());
        if (list != null) {
            for (DownloadBean bean : list) {
                // Adds only ids not yet in the list, so repeated select-all keeps one entry per
                // task; with a null query result nothing changes or is reported.
                if (mDelIDList.indexOf(bean.id) == -1) {
                    mDelIDList.add(bean.id);
                }
            }
            mBatchDelListener.onSelect(mDelIDList.size());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onBatchDelModelInner(boolean enterBatchDelModel) {
        // Only rebinds rows; bindView reads the batch-mode flag to swap the state icon for the
        // checkbox.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public ArrayList<Integer> getBatchDelIDList() {
        // Returns the list the fragment itself edits, not a copy.
        return mDelIDList;
    }

    @Override
    public void initView(View rootView) {
        ListView listView = findView(rootView, R.id.downloading_listview);
        mAdapter = new DownloadingAdapter(mContext);
        listView.setAdapter(mAdapter);
        mDataNullIV = findView(rootView, R.id.data_null_iv);
        // Loader id 0 in this fragment's LoaderManager; the adapter is created first because
        // onLoadFinished hands it the cursor.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public int onLayoutRes() {
        return R.layout.downloading_fragment_layout;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every row not COMPLETED, so pending, running, paused and failed tasks all land here.
        String selection = "download_status != ?";
        String[] selectionArgs = new String[]{String.valueOf(DownloadBean.COMPLETED)};
        return new CursorLoader(mContext, DownloadContract.DownloadTableInfo.CONTENT_URI, null, selection, selectionArgs,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mAdapter != null) {
            // changeCursor closes the old cursor; unlike DownloadedFragment, no host-activity
            // refresh follows.
            mAdapter.changeCursor(data);
        }
        // A null cursor leaves the empty-state image unchanged; 0 rows shows it and any rows hide
        // it.
        if (data != null) {

            if (data.getCount() > 0) {
                mDataNullIV.setVisibility(View.GONE);
            } else {
                mDataNullIV.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader closes its cursor, so the adapter lets go of it.
        if (mAdapter != null) {
            mAdapter.swapCursor(null);
        }
    }

    public class DownloadingAdapter extends CursorAdapter {

        public DownloadingAdapter(Context context) {
            // No initial cursor and no auto-requery; rows appear once onLoadFinished supplies
            // data.
            super(context, null, false);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.downloading_item_layout, null);
        }

        /**
         * Maps a status code to the speed text and action icon. Codes not listed (connected,
         * retry, warn) show as started, so a recycled row keeps no other task's state.
         */
        private void setDownloadStatus(int status, int speed, final int id, TextView speedTV, ImageView downloadStateIV) {
            LogUtils.v("setDownloadStatus status " + status);
            switch (status) {
                case DownloadBean.INVALID_STATUS:
                case DownloadBean.PENDING:
                    speedTV.setText(R.string.wait_text);
                    downloadStateIV.setImageResource(R.drawable.ic_pause_white_36dp);
                    break;
                case DownloadBean.PROGRESS:
                    // speed is multiplied by 1024 before byte formatting, so a speed of 512 is
                    // formatted as 524288 bytes per second; 0 skips the formatter and shows a
                    // fixed 0KB/s.
                    if (speed != 0) {
                        speedTV.setText(Formatter.formatFileSize(mContext, speed * 1024) + "/s");
                    } else {
                        speedTV.setText("0KB/s");
                    }
                    downloadStateIV.setImageResource(R.drawable.ic_pause_white_36dp);
                    break;
                // default shares this branch; its place in the middle does not matter, since Java
                // matches case labels regardless of order and the branch ends with break.
                case DownloadBean.STARTED:
                default:
                    speedTV.setText(R.string.download_start_text);
                    downloadStateIV.setImageResource(R.drawable.ic_pause_white_36dp);
                    break;
                case DownloadBean.PAUSED:
                    downloadStateIV.setImageResource(R.drawable.ic_play_white_36dp);
                    speedTV.setText(R.string.pause_text);
                    break;
                case DownloadBean.ERROR:
                    speedTV.setText(R.string.download_error_text);
                    downloadStateIV.setImageResource(R.drawable.ic_play_white_36dp);
                    // Binding an errored row also calls pauseDownload for its id, so each rebind
                    // of such a row repeats that call.
                    FileDownloaderHelper.pauseDownload(id);
                    break;
            }
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final DownloadBean downloadBean = DownloadBean.cursorToDownloadBean(cursor);

            ImageView headIV = view.findViewById(R.id.head_iv);
            // Opens the partial file, filePath plus .temp, with ACTION_VIEW; startActivity throws
            // if nothing handles it, which ends in a toast.
            headIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(downloadBean.filePath + ".temp"), "video/mp4");
                        mActivity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();

                        ToastUtils.showShortToast(R.string.play_not_support);
                    }
                }
            });
            Glide.with(mActivity).load(downloadBean.thumbnailUrl).placeholder
                    (R.drawable.video_thumbnail_default)
                    .error(R.drawable.video_thumbnail_default)
                    .crossFade().into(headIV);
            TextView titleTV = view.findViewById(R.id.title_tv);
            titleTV.setText(downloadBean.name);

            // Float division, then truncation to a whole percent: complete 30 of total 120 gives
            // 0.25 times 100, so 25. With both 0 the division is NaN, which the int cast turns
            // into 0.
            int progress = (int) ((downloadBean.complete * 1.0F / downloadBean.total * 1.0F) * 100);

            NumberProgressBar progressBar = view.findViewById(R.id.progressBar);
            // Max 100 matches the percent computed above.
            progressBar.setMax(100);
            progressBar.setProgress(progress);

            View canPlayView = view.findViewById(R.id.can_play_tv);
            // setClickable must follow setOnClickListener above, because setting a listener makes
            // the view clickable again; below 20 percent the thumbnail ignores taps.
            if (progress >= 20) {
                canPlayView.setVisibility(View.VISIBLE);
                headIV.setClickable(true);
            } else {
                canPlayView.setVisibility(View.INVISIBLE);
                headIV.setClickable(false);
            }

            TextView progressTV = view.findViewById(R.id.progress_tv);
            // The size text appears only when both counts are nonzero; both values are formatted
            // as readable sizes into the progress string.
            if (downloadBean.complete != 0 && downloadBean.total != 0) {
                progressTV.setVisibility(View.VISIBLE);
                progressTV.setText(String.format(mContext.getString(R.string.progress), Formatter
                        .formatFileSize(mContext, downloadBean.complete), Formatter
                        .formatFileSize(mContext, downloadBean.total)));
            } else progressTV.setVisibility(View.GONE);

            TextView speedTV = view.findViewById(R.id.speed_tv);
            ImageView downloadStateIV = view.findViewById(R.id.download_state_iv);
            // The bean is captured at bind time, so this choice uses the status from the last
            // rebind, not the live task state; paused or errored tasks restart from url, filePath
            // and name, any other removes the notification and pauses.
            downloadStateIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 暂停或出错时重新开始下载，否则暂停
                    if (downloadBean.status == DownloadBean.PAUSED || downloadBean.status == DownloadBean.ERROR) {
                        FileDownloaderHelper.startDownload(downloadBean.url, downloadBean
                                .filePath, downloadBean.name);
                    } else {
                        FileDownloaderHelper.destroyNotification(downloadBean.id);
                        FileDownloaderHelper.pauseDownload(downloadBean.id);
                    }
                }
            });
            // Called after the listener is set; it sets text and icon and may pause an errored
            // task.
            setDownloadStatus(downloadBean.status, downloadBean.speed, downloadBean.id, speedTV, downloadStateIV);

            final CheckBox checkBox = findView(view, R.id.del_checkbox);
            // Both branches set both visibilities, so a recycled row never keeps the other mode's
            // look.
            if (mBatchDelModel) {
                downloadStateIV.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(mDelIDList.indexOf(downloadBean.id) > -1);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (checkBox.isChecked()) {
                            // The CheckBox has already toggled when onClick runs, so isChecked is
                            // the new state: checked adds the id, unchecked removes it.
                            mDelIDList.add(downloadBean.id);
                        } else {
                            if (mDelIDList.indexOf(downloadBean.id) > -1) {
                                // The Integer cast selects remove(Object), removing the id value
                                // rather than the element at that index.
                                mDelIDList.remove((Integer) downloadBean.id);
                            }
                        }
                        mBatchDelListener.onSelect(mDelIDList.size());
                    }
                });
            } else {
                downloadStateIV.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
            }
        }
    }
}
