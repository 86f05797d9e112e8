/*
 * Bottom-sheet dialog that resolves a parse request into downloadable sources and starts a
 * download for the one the user taps. initView reads the request from the arguments, builds a
 * RecyclerView with title and content delegates, and calls initData. The AsyncTask in initData
 * builds the URL, fetches it through OkHttpClientHelper and parses it with DownloadParse. On
 * success the sources are flattened into mListItems with video and audio header rows, and tapping
 * a content row turns mResult and that source into a DownloadBean, hands it to
 * FileDownloaderHelper and dismisses the sheet. The task is cancelled when the view is destroyed.
 */
package com.downloader.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ad.AdViewManager;
import com.common.base.BaseBottomSheetFragment;
import com.common.util.NetworkUtils;
import com.common.widget.DataLoadingLayout;
import com.downloader.R;
import com.downloader.bean.DownloadBean;
import com.downloader.filedownloader.FileDownloaderHelper;
import com.downloader.http.OkHttpClientHelper;
import com.downloader.parse.DownloadParse;
import com.downloader.parse.DownloadParseRequest;
import com.downloader.parse.DownloadParseResult;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;

public class DownloadBottomSheetFragment extends BaseBottomSheetFragment {

    /**
     * Held so onDestroyView can cancel the parse task.
     */
    private AsyncTask mAsyncTask;
    private RecyclerView mRecyclerView;
    private MultiItemTypeAdapter<DownloadListItem> mAdapter;
    /**
     * Backing list shared with mAdapter; cleared and refilled on each successful parse.
     */
    private ArrayList<DownloadListItem> mListItems = new ArrayList<>();
    private TextView mTitleTV;
    private DataLoadingLayout mDataLoadingLayout;
    private DownloadParseResult mResult;
    private DownloadParseRequest mRequest;


    /**
     * dialog传递数据的时候不能使用构造函数传递
     */
    public static DownloadBottomSheetFragment newInstance(DownloadParseRequest request) {
        DownloadBottomSheetFragment fragment = new DownloadBottomSheetFragment();
        Bundle bundle = new Bundle();
        // The request travels in the arguments bundle under "request", which initView reads back,
        // so it is kept when the fragment is recreated.
        bundle.putParcelable("request", request);
        fragment.setArguments(bundle);
        return fragment;
    }


    public void showBottomSheetFragment(FragmentManager fm) {
        // Shows the sheet only when no fragment with this class name as its tag is already
        // attached, so repeated calls do not stack sheets.
        if (fm.findFragmentByTag(DownloadBottomSheetFragment.class.getName()) == null) {
            show(fm, DownloadBottomSheetFragment.class.getName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(true) may interrupt the background request, and a cancelled AsyncTask skips
        // onPostExecute, so the views are not updated after destruction.
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
    }

    private void initData() {
        mAsyncTask = new AsyncTask<DownloadParseRequest, Void, DownloadParseResult>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (mDataLoadingLayout != null) {
                    mDataLoadingLayout.loading();
                }
            }

            @Override
            protected DownloadParseResult doInBackground(DownloadParseRequest... params) {
                try {
                    DownloadParseRequest request = params[0];
                    String url;
                    // URL choice: a non-empty fullUrl is used as is; otherwise hostUrl is used
                    // with mapParams joined on by jointUrl, or bare when mapParams is null.
                    if (TextUtils.isEmpty(request.fullUrl)) {
                        if (request.mapParams != null) {
                            url = OkHttpClientHelper.get().jointUrl(request.hostUrl, request.mapParams);
                        } else {
                            url = request.hostUrl;
                        }
                    } else {
                        url = request.fullUrl;
                    }
                    // Synchronous GET, run here on the background thread.
                    String result = OkHttpClientHelper.get().syncRequestGet(url);
                    // The parser is picked from request.from and the final URL, then given the
                    // response body.
                    DownloadParse parse = DownloadParse.createDownloadParse(request.from, url);
                    return parse.parse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(DownloadParseResult downloadParseResult) {
                super.onPostExecute(downloadParseResult);
                // m3u8 sources cannot be downloaded
                if (downloadParseResult == null || (downloadParseResult != null && downloadParseResult.sourcType == DownloadParseResult.M3U8_SOURCE_TYPE || downloadParseResult.list.size() <= 0)) {
                    // Reached for a null result, for m3u8 sources, or for an empty list. Only an
                    // m3u8 result that still has sources shows loading_get_error; the rest show
                    // loading_error.
                    if (downloadParseResult != null && downloadParseResult.list.size() > 0) {
                        mDataLoadingLayout.loadError(R.string.loading_get_error);
                    } else {
                        mDataLoadingLayout.loadError(R.string.loading_error);
                    }

                } else {
                    mDataLoadingLayout.loadSuccess();
                    mResult = downloadParseResult;
                    // Ensures that at most one audio header is inserted.
                    boolean isAddAudito = false;
                    mListItems.clear();
                    // A video header is added only when the first source is video, and one audio
                    // header goes before the first audio source. Example: sources [video, video,
                    // audio, audio] become [video header, video, video, audio header, audio,
                    // audio].
                    for (int i = 0; i < mResult.list.size(); i++) {
                        DownloadParseResult.DownloadSource source = mResult.list.get(i);
                        if (i == 0 && source.videoType == DownloadBean.VIDEO_TYPE) {
                            DownloadListItem item = new DownloadListItem(DownloadListItem.VIDEO_TITLE_TYPE, null);
                            mListItems.add(item);
                        } else if (!isAddAudito && source.videoType == DownloadBean.AUDIO_TYPE) {
                            isAddAudito = true;
                            DownloadListItem item = new DownloadListItem(DownloadListItem.AUDIO_TITLE_TYPE, null);
                            mListItems.add(item);
                        }

                        // Content rows use type 0, which ListContentItemDelagate matches.
                        DownloadListItem item = new DownloadListItem(0, source);
                        mListItems.add(item);
                    }
                    updateView();
                }
            }
        }.execute(mRequest);
    }


    /**
     * Called after the list is rebuilt; shows the parsed title and redraws every row.
     */
    private void updateView() {
        mTitleTV.setText(mResult.title);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * One row of the sheet: type 0 with a source is a content row, while VIDEO_TITLE_TYPE or
     * AUDIO_TITLE_TYPE with a null source is a header.
     */
    public static class DownloadListItem {
        public static final int VIDEO_TITLE_TYPE = 1;
        public static final int AUDIO_TITLE_TYPE = 2;
        public int type;
        public DownloadParseResult.DownloadSource source;

        public DownloadListItem(int type, DownloadParseResult.DownloadSource source) {
            this.type = type;
            this.source = source;
        }
    }

    public class ListTitleItemDelagate implements ItemViewDelegate<DownloadListItem> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.download_list_title_item;
        }

        @Override
        public boolean isForViewType(DownloadListItem item, int position) {
            return item.type == DownloadListItem.AUDIO_TITLE_TYPE || item.type == DownloadListItem.VIDEO_TITLE_TYPE;
        }

        @Override
        public void convert(ViewHolder holder, DownloadListItem downloadListItem, int position) {
            ImageView imageView = holder.getView(R.id.icon_iv);
            TextView textView = holder.getView(R.id.title_tv);
            View lineView = holder.getView(R.id.line);
            // Only the audio header shows the divider line.
            if (downloadListItem.type == DownloadListItem.VIDEO_TITLE_TYPE) {
                imageView.setImageResource(R.drawable.dialog_video);
                textView.setText(R.string.video_text);
                lineView.setVisibility(View.GONE);
            } else {
                imageView.setImageResource(R.drawable.dialog_music);
                textView.setText(R.string.music_text);
                lineView.setVisibility(View.VISIBLE);
            }
        }
    }

    public class ListContentItemDelagate implements ItemViewDelegate<DownloadListItem> {
        @Override
        public int getItemViewLayoutId() {
            return R.layout.download_list_item;
        }

        @Override
        public boolean isForViewType(DownloadListItem item, int position) {
            return item.type == 0;
        }

        @Override
        public void convert(ViewHolder holder, final DownloadListItem downloadListItem, int position) {
            TextView textTextView = holder.getView(R.id.text_format_tv);
            // The label joins quality and format with a space; the size text is shown as the
            // source gives it.
            textTextView.setText(downloadListItem.source.qualiti + " " + downloadListItem.source.format);
            TextView sizeTV = holder.getView(R.id.size_tv);
            sizeTV.setText(downloadListItem.source.size);
            holder.getView(R.id.content_relative).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The ad dialog is shown only when the network is connected; the download
                    // starts either way.
                    if (NetworkUtils.isConnected()) {
                        AdViewManager.getInstances().showMiddleAdDialog(getActivity());
                    }
                    // Combines the page-level result in mResult with the tapped source into the
                    // bean to download.
                    DownloadBean bean = DownloadBean.assignDownloadBean(mResult, downloadListItem.source);
                    FileDownloaderHelper.startDownload(mContext, bean);
                    dismiss();
                }
            });

        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.download_list_dialog_layout;
    }

    @Override
    public void initView() {
        // Reads back the request stored by newInstance; initData passes it to the task.
        mRequest = (DownloadParseRequest) getArguments().get("request");
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.download_list_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new MultiItemTypeAdapter<>(mContext, mListItems);
        mAdapter.addItemViewDelegate(new ListTitleItemDelagate());
        mAdapter.addItemViewDelegate(new ListContentItemDelagate());

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        mTitleTV = (TextView) rootView.findViewById(R.id.title_tv);
        mDataLoadingLayout = (DataLoadingLayout) rootView.findViewById(R.id.data_loading_linear);
        // The loading layout switches between its loading and error states and the content_linear
        // view.
        mDataLoadingLayout.setDataView(rootView.findViewById(R.id.content_linear));
        // Started last, after the adapter, title view and loading layout exist, because
        // onPreExecute and onPostExecute use them.
        initData();
    }
}
