/*
 * Hosts an AgentWebFragment that shows one video site's page. launch() puts the url, title and
 * site type into the intent; onCreate copies them into a Bundle under the same keys and installs
 * the fragment in the content container. Key presses go to the fragment first, and the activity's
 * usual handling applies only when the fragment declines them.
 */
package com.caltaren.ui.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.common.R;
import com.common.base.BaseActivity;

public class VideoWebViewActivity extends BaseActivity  {

    public static final String URL_KEY = "url_key";
    public static final String TILTE_KEY = "title_key";
    public static final String SITE_KEY = "site_key";

    private AgentWebFragment mAgentWebFragment;

    public static void launch(Activity activity, String url, String title, int type) {
        Intent intent = new Intent(activity, VideoWebViewActivity.class);
        intent.putExtra(TILTE_KEY, title);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(SITE_KEY, type);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.caltaren.downloader.R.layout.video_webview_activity);

        Intent intent = getIntent();
        String url = intent.getStringExtra(URL_KEY);
        String title = intent.getStringExtra(TILTE_KEY);
        // If the extra is absent, the site type defaults to 0.
        int type = intent.getIntExtra(SITE_KEY, 0);

        Bundle bundle = new Bundle();
        bundle.putString(URL_KEY, url);
        bundle.putString(TILTE_KEY, title);
        bundle.putInt(SITE_KEY, type);
        mAgentWebFragment = AgentWebFragment.getInstance(bundle);
        // replace() swaps out whatever sits in the container, so when onCreate runs again the
        // field points to the fresh fragment. commitAllowingStateLoss lets the commit go through
        // even after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(com.caltaren.downloader.R.id.content, mAgentWebFragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (mAgentWebFragment != null) {
            //先让fragment处理按键事件
            boolean ret = mAgentWebFragment.onFragmentKeyDown(keyCode, keyEvent);
            // A true result stops the event here; false passes it on to the base class.
            if (ret) {
                return true;
            } else {
                return super.onKeyDown(keyCode, keyEvent);
            }
        }

        return super.onKeyDown(keyCode, keyEvent);
    }
}
