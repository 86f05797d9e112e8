package com.caltaren.ui.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.caltaren.bean.SitesBean;
import com.common.util.LogUtils;
import com.common.util.SizeUtils;
import com.downloader.parse.DownloadParseRequest;
import com.downloader.ui.DownloadBottomSheetFragment;

/**
 * Shows a video site in a WebView and offers a download button while the page is a video that
 * UrlMatchDownloadHelper recognises for the site.
 */
public class AgentWebFragment extends Fragment implements FragmentKeyDown {

    private WebView mWebView;
    private FloatingActionButton mDownloadBtn;
    private DownloadBottomSheetFragment mBottomSheetFragment;
    private String mCurrentUrl;
    private int mSiteType;

    /**
     * bundle holds VideoWebViewActivity.URL_KEY, TILTE_KEY and SITE_KEY.
     */
    public static AgentWebFragment getInstance(Bundle bundle) {
        AgentWebFragment fragment = new AgentWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = getActivity();
        FrameLayout rootView = new FrameLayout(context);

        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this WebView instead of a browser.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                onUrlChanged(url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Also called for pages that change their URL without loading a new page.
                onUrlChanged(url);
            }
        });
        rootView.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mDownloadBtn = new FloatingActionButton(context);
        mDownloadBtn.setImageResource(com.caltaren.downloader.R.drawable.ic_get_app_black_24dp2);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        int margin = SizeUtils.dp2px(16);
        lp.setMargins(margin, margin, margin, margin);
        mDownloadBtn.setVisibility(View.GONE);
        mDownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Only one sheet at a time.
                if (mBottomSheetFragment != null && mBottomSheetFragment.isAdded()) {
                    mBottomSheetFragment.dismiss();
                }
                // Dailymotion pages go through its metadata, the other sites through KeepVid.
                DownloadParseRequest request = DownloadParseRequest.createRequest2(
                        mSiteType == SitesBean.DAILYMOTION_TYPE ? DownloadParseRequest.DAILY_MOTION_TYPE : DownloadParseRequest.KEEP_VID_TYPE, mCurrentUrl);
                mBottomSheetFragment = DownloadBottomSheetFragment.newInstance(request);
                mBottomSheetFragment.show(getFragmentManager(), "");
            }
        });
        rootView.addView(mDownloadBtn, lp);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        mSiteType = bundle.getInt(VideoWebViewActivity.SITE_KEY, 0);
        getActivity().setTitle(bundle.getString(VideoWebViewActivity.TILTE_KEY));
        mWebView.loadUrl(bundle.getString(VideoWebViewActivity.URL_KEY));
    }

    /**
     * Keeps the page's URL and shows the download button only on a downloadable video page.
     */
    private void onUrlChanged(String url) {
        LogUtils.v("AgentWebFragment url " + url);
        mCurrentUrl = url;
        if (UrlMatchDownloadHelper.isMatch(url, mSiteType)) {
            mDownloadBtn.setVisibility(View.VISIBLE);
        } else {
            mDownloadBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Back steps through the web history first; false once there is none, so the activity closes.
     */
    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    public void onDestroy() {
        // mWebView is null only when the view was never created.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
