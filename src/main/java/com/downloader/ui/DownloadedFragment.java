/*
 * Lists finished downloads in a ListView and lets the user pick rows for batch deletion. A
 * CursorLoader queries the download content URI for rows whose download_status equals COMPLETED,
 * and onLoadFinished hands each cursor to the inner CursorAdapter, which rebuilds a DownloadBean
 * for every row it binds. Selected row ids live in the inherited mDelIDList. Checkbox taps,
 * select-all and clear-all each edit that list and report its size through
 * mBatchDelListener.onSelect. initLoader is called only after mAdapter and dataNullIV are set,
 * because the load callbacks use both.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.util.FileUtils;
import com.common.util.LogUtils;
import com.common.util.ThreadPoolUtils;
import com.common.util.ToastUtils;
import com.downloader.R;
import com.downloader.bean.DownloadBean;
import com.downloader.db.DownloadContract;
import com.downloader.db.DownloadDBDao;

import java.io.File;
import java.util.ArrayList;

public class DownloadedFragment extends BaseBatchDelFragment<DownloadActivity> implements LoaderManager.LoaderCallbacks<Cursor> {

    private DownloadedListViewAdapter mAdapter;
    private ImageView dataNullIV;

    @Override
    protected void onNotAllSelectModel() {
        // Empties the selection, reports a count of 0 and rebinds the rows, so any visible
        // checkbox is redrawn unchecked.
        mDelIDList.clear();
        mBatchDelListener.onSelect(mDelIDList.size());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getAllItemCount() {
        // Runs a DAO query on the calling thread each time it is asked; a null result counts as 0
        // items.
        ArrayList<DownloadBean> list = DownloadDBDao.getAllDownloaded(mContext);
        return list != null ? list.size() : 0;
    }

    @Override
    protected void onAllSelectModel() {
        ArrayList<DownloadBean> list = DownloadDBDao.getAllDownloaded(mContext);
        // When the query yields null, nothing is added, reported or redrawn.
        if (list != null) {
            for (DownloadBean bean : list) {
                // Skips ids already selected, so repeated select-all or earlier single picks leave
                // no duplicates; e.g. with ids 3 and 5 chosen and rows 3, 5 and 8 returned, only 8
                // is added and the reported count becomes 3.
                if (mDelIDList.indexOf(bean.id) == -1) {
                    mDelIDList.add(bean.id);
                }
            }
            LogUtils.v("onAllSelectModel mDelIDList size ::" + mDelIDList.size());
            mBatchDelListener.onSelect(mDelIDList.size());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onBatchDelModelInner(boolean enterBatchDelModel) {
        // Only rebinds the rows; bindView reads the batch-mode flag to show or hide the checkboxes
        // and the red dot.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public ArrayList<Integer> getBatchDelIDList() {
        // Returns the same list object the fragment edits, not a copy, so the caller sees and can
        // change the live selection.
        return mDelIDList;
    }

    @Override
    public void initView(View rootView) {
        ListView listView = findView(rootView, R.id.downloaded_listview);
        mAdapter = new DownloadedListViewAdapter(mContext);
        listView.setAdapter(mAdapter);
        dataNullIV = findView(rootView, R.id.data_null_iv);
        // Loader id 0 in this fragment's LoaderManager; the adapter has to exist first because
        // onLoadFinished feeds it the cursor.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public int onLayoutRes() {
        return R.layout.downloaded_fragment_layout;
    }

    public class DownloadedListViewAdapter extends CursorAdapter {

        public DownloadedListViewAdapter(Context context) {
            // Starts with no cursor and no auto-requery; rows appear only once onLoadFinished
            // supplies a cursor.
            super(context, null, false);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.downloaded_item_layout, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // 将cursor转换为DownloadBean对象
            final DownloadBean downloadVideo = DownloadBean.cursorToDownloadBean(cursor);

            ImageView headIV = view.findViewById(R.id.thumbnail);
            TextView titleTV = view.findViewById(R.id.title);
            TextView timeTV = view.findViewById(R.id.time);
            TextView sizeTV = view.findViewById(R.id.size_tv);
            final View redPointView = view.findViewById(R.id.red_point);
            TextView pathTextView = view.findViewById(R.id.path_tv);
            pathTextView.setText(downloadVideo.filePath);
            titleTV.setText(downloadVideo.name);
            Glide.with(mActivity).load(downloadVideo.thumbnailUrl).placeholder
                    (R.drawable.video_thumbnail_default)
                    .error(R.drawable.video_thumbnail_default)
                    .crossFade().into(headIV);
            sizeTV.setText(FileUtils.byte2FitMemorySize(downloadVideo.total));
            // The red dot marks a download whose row has not been tapped yet; the row click below
            // clears isNew in the database.
            if (downloadVideo.isNew) {
                redPointView.setVisibility(View.VISIBLE);
            } else {
                redPointView.setVisibility(View.GONE);
            }

            final CheckBox checkBox = findView(view, R.id.del_checkbox);
            // Hidden first so a recycled row does not keep a checkbox once batch mode is off; in
            // batch mode the red dot is hidden and the box shows whether this id is in mDelIDList.
            checkBox.setVisibility(View.GONE);
            if (mBatchDelModel) {
                redPointView.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(mDelIDList.indexOf(downloadVideo.id) > -1);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (checkBox.isChecked()) {
                            // The listener is replaced on each bind, so it always refers to the
                            // bean of the row currently shown.
                            mDelIDList.add(downloadVideo.id);
                        } else {
                            if (mDelIDList.indexOf(downloadVideo.id) > -1) {
                                // The Integer cast selects remove(Object), which removes the id
                                // value; without it remove(int) would treat the id as a list
                                // index.
                                mDelIDList.remove((Integer) downloadVideo.id);
                            }
                        }
                        mBatchDelListener.onSelect(mDelIDList.size());
                    }
                });
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File file = new File(downloadVideo.filePath);
                    LogUtils.v("onClick file exist " + file.exists());
                    // Tries the custom player action first; startActivity throws when no activity
                    // handles an intent, which falls back to a generic ACTION_VIEW attempt and, if
                    // that also throws, to a toast.
                    try {
                        Intent intent = new Intent("com.downloadtube.selfplayer");
                        intent.setDataAndType(Uri.parse(downloadVideo.filePath), "video/mp4");
                        intent.putExtra("name", downloadVideo.name);
                        mActivity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(downloadVideo.filePath), "video/mp4");
                            intent.putExtra("name", downloadVideo.name);
                            mActivity.startActivity(intent);
                        } catch (Exception e1) {
                            e1.printStackTrace();

                            ToastUtils.showShortToast(R.string.play_not_support);
                        }
                    }

                    // Runs whether or not playback started: the single-thread executor clears
                    // isNew and writes the bean back, keeping the database write off the UI thread
                    // and in submission order.
                    ThreadPoolUtils.sSingThreadExec.execute(new Runnable() {
                        @Override
                        public void run() {
                            downloadVideo.isNew = false;
                            DownloadDBDao.updateDownloadTask(mContext, downloadVideo);
                        }
                    });
                }
            });

        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only completed rows; DownloadingFragment uses the != form of the same test, so the two
        // lists split the rows by this status.
        String selection = "download_status == ?";
        String[] selectionArgs = new String[]{String.valueOf(DownloadBean.COMPLETED)};
        return new CursorLoader(mContext, DownloadContract.DownloadTableInfo.CONTENT_URI, null, selection, selectionArgs,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mAdapter != null) {
            // changeCursor closes the previous cursor, unlike swapCursor in onLoaderReset; the
            // host activity is then asked to refresh after each load.
            mAdapter.changeCursor(data);
            if (mActivity != null) {
                mActivity.updateDownloadVolume();
            }

        }
        // A null cursor leaves the empty-state image as it was; 0 rows shows it and any rows hide
        // it.
        if (data != null) {

            if (data.getCount() > 0) {
                dataNullIV.setVisibility(View.GONE);
            } else {
                dataNullIV.setVisibility(View.VISIBLE);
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
}
