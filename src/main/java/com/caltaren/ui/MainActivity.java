/*
 * Runs the main screen, which has a drawer, a toolbar search view with remote suggestions, a
 * floating button that opens a URL dialog for downloads, and a content container where a
 * search-result fragment is swapped over a hot-video fragment. onCreate sets up the views and
 * drawer and installs HotVideoFragment, then onPostCreate builds the search view, which relies on
 * the drawer toggle already existing. Typing fetches suggestions through a single replaceable
 * AsyncTask. Submitting a query or clicking a suggestion goes through goToSearch, which shows the
 * result fragment and saves the query to history. The download badge is refreshed when search is
 * set up and again each time the drawer closes.
 */
package com.caltaren.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.ad.AdViewManager;
import com.common.base.BaseActivity;
import com.common.base.BaseApplication;
import com.common.util.LogUtils;
import com.common.util.ToastUtils;
import com.common.util.Utils;
import com.downloader.db.DownloadDBDao;
import com.downloader.filedownloader.FileDownloaderHelper;
import com.downloader.parse.DownloadParseRequest;
import com.downloader.ui.DownloadActivity;
import com.downloader.ui.DownloadBottomSheetFragment;
import com.lapism.searchview.SearchAdapter;
import com.lapism.searchview.SearchHistoryTable;
import com.lapism.searchview.SearchItem;
import com.lapism.searchview.SearchView;
import com.caltaren.AppApplication;
import com.caltaren.ContentControl;
import com.caltaren.api.DailyMotionApi;
import com.caltaren.api.YouTubeApi;
import com.caltaren.downloader.R;
import com.caltaren.ui.navigation.VideoSiteNavigationActivity;
import com.caltaren.ui.setting.SettingActivity;
import com.caltaren.util.DownloadTubeUtils;

import hotchemi.android.rate.AppRate;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * Implements OnSearchItemClickListener so that clicks on suggestion rows reach onSearchItemClick.
 */
public class MainActivity extends BaseActivity implements SearchAdapter.OnSearchItemClickListener {

	private Toolbar mToolbar;
	private ActionBarDrawerToggle mActionBarDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private NavigationView mNavigationView;
	private SearchView mSearchView;
	private View mArrowIV;
	/**
	 * Badge bound to the search view's arrow icon, showing how many new downloads there are;
	 * created in initSearchView.
	 */
	private Badge mRedBadge;
	
	/**
	 * Latest result fragment; goToSearch replaces it on each search and onBackPressed removes it.
	 */
	private SearchResultFragment mResultFragment;
	private HotVideoFragment mRecomVideoFragment;
	private FloatingActionButton mDownloadFB;
	private SearchHistoryTable mHistoryDatabase;

	private List<SearchItem> mSuggestionsList = new ArrayList<>();
	private SearchAdapter mSearchAdapter;
	/**
	 * Only one suggestion task is tracked; starting a new one, closing search and destroying the
	 * activity each cancel the pending one.
	 */
	private AsyncTask mSearchSugestionTask;
	/**
	 * Drawer menu item id, stored on selection and acted on in onDrawerClosed; it is then reset to
	 * 0 so a close without a selection launches nothing.
	 */
	private int mSelectedItem = 0;//默认

	/**
	 * Set just before a clicked suggestion is written into the search view, so that text change
	 * does not fetch suggestions again; the next text change clears it.
	 */
	private boolean isClickItemSearch = false;

	public FloatingActionButton getFAB() {
		return mDownloadFB;
	}
	private void showDownloadInputDialog(){
	new MaterialDialog.Builder(MainActivity.this)
		.content(R.string.download_input_content)
		.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI)
		.positiveText(R.string.submit).input(0, 0, false, new MaterialDialog.InputCallback() {
			@Override
			public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
				if (!TextUtils.isEmpty(input)) {
					String inputStr = input.toString().trim();
					if (inputStr.startsWith("http")){
						boolean isBlock = inputStr.contains("youtube") && !ContentControl.isCanInputYTBUrl();
						if (isBlock){
							ToastUtils.showShortToast(R.string.input_url_error_tips);
						}else {
							DownloadParseRequest request = DownloadParseRequest.createRequest2(DownloadParseRequest.KEEP_VID_TYPE,inputStr);
							DownloadBottomSheetFragment.newInstance(request).show(getSupportFragmentManager(), null);
						}
					}else {
						ToastUtils.showShortToast(R.string.input_url_error_tips);
					}
				}
			}
		}).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		translucentStatusBar();
		setContentView(R.layout.activity_main);
		FileDownloaderHelper.downloadInit(this);
		mDownloadFB = (FloatingActionButton) findViewById(R.id.download_page_floataction);
		mDownloadFB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDownloadInputDialog();
			}
		});

		mToolbar = (Toolbar) findViewById(com.common.R.id.toolbar);
		setSupportActionBar(mToolbar);
		// The title is cleared so the toolbar shows only the search view.
		getSupportActionBar().setTitle(null);

		setDrawer();
		setNavigationView();

		// HotVideoFragment is the base content; onBackPressed and goToSearch check for this type
		// to tell whether a search result is showing.
		mRecomVideoFragment = new HotVideoFragment();
		mRecomVideoFragment.setFloatingActionButton(mDownloadFB);
		getSupportFragmentManager().beginTransaction().replace(R.id.content, mRecomVideoFragment).commitAllowingStateLoss();
		// The flag is cleared before showing the big ad dialog, so later creations of this
		// activity in the same process skip it.
		if (AppApplication.sIsCoolLaunch) {
			AppApplication.sIsCoolLaunch = false;
			AdViewManager.getInstances().showBigAdDialog(this);
		}
		initRate();
	}

	private void setNavigationView() {
		mNavigationView = (NavigationView) findViewById(R.id.nav_view);
		if (mNavigationView != null) {
			mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
				@Override
				public boolean onNavigationItemSelected(@NonNull MenuItem item) {
					// Only the id is stored here; the matching activity is launched from
					// onDrawerClosed once the drawer has finished closing.
					mSelectedItem = item.getItemId();
					mDrawerLayout.closeDrawer(GravityCompat.START);
					return true;
				}
			});
			TextView versionTV = (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.version_tv);
			versionTV.setText(Utils.getAppVersion(mContext));
		}
	}

	/**
	 * onPostCreate dereferences mActionBarDrawerToggle, so the layout must supply both the drawer
	 * and the toolbar for the toggle to be created.
	 */
	private void setDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		if (mDrawerLayout != null && mToolbar != null) {
			mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.open, R.string.close) {
				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
					// Opening the drawer closes any open search and hides the FAB; onDrawerClosed
					// shows it again.
					if (mSearchView != null && mSearchView.isSearchOpen()) {
						mSearchView.close(true);
					}
					if (mDownloadFB != null) {
						mDownloadFB.hide();
					}
				}

				@Override
				public void onDrawerClosed(View drawerView) {
					super.onDrawerClosed(drawerView);
					if (mSelectedItem == R.id.nav_item_download_page) {
						DownloadActivity.launch(MainActivity.this);

					} else if (mSelectedItem == R.id.nav_item_setting_page) {
						SettingActivity.launch(MainActivity.this);
					} else if (mSelectedItem == R.id.nav_item_video_site) {
						VideoSiteNavigationActivity.launch(MainActivity.this);
					}
					mSelectedItem = 0;
					if (mDownloadFB != null) {
						mDownloadFB.show();
					}
					// Refreshes the badge after returning, for example from the download page.
					updateRedPointCount();
				}
			};
			mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);
			mActionBarDrawerToggle.syncState();
		}
	}

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The toggle's own indicator is turned off; the search view's navigation icon opens the
		// drawer instead.
		mActionBarDrawerToggle.setDrawerIndicatorEnabled(false);
		initSearchView();
		mSearchView.setOnNavigationIconClickListener(new SearchView.OnNavigationIconClickListener() {
			@Override
			public void onNavigationIconClick(float state) {
				mDrawerLayout.openDrawer(GravityCompat.START);
			}
		});
	}

	/**
	 * 获取搜索联想数据
	 *
	 */
	private void getSearchSuggestions(final String search) {
		LogUtils.v("getSearchSuggestions search " + search);
		// Cancelling the earlier task means only the latest query's results should reach the
		// adapter.
		if (mSearchSugestionTask != null) {
			mSearchSugestionTask.cancel(true);
		}
		mSearchSugestionTask = new AsyncTask<String, Void, ArrayList<String>>() {

			// Keeps the query so that onPostExecute filters by the same string the results were
			// fetched for.
			private String search;

			@Override
			protected ArrayList<String> doInBackground(String... params) {

				try {
					search = params[0];
					ArrayList<String> list;
					// ContentControl chooses whether suggestions come from the YouTube API or the
					// DailyMotion API.
					if (ContentControl.isUseYTBSearchSuggest()) {
						list = YouTubeApi.getSearchTitle(search);
					}else {
						list = DailyMotionApi.getSearchTitle(search);
					}
					if (isCancelled()) {
						list = null;
					}
					return list;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;

			}

			@Override
			protected void onPostExecute(ArrayList<String> strings) {
				super.onPostExecute(strings);

				// Results are dropped if the search view closed, the activity is finishing, or the
				// text was cleared while the request ran.
				if (!mSearchView.isSearchOpen() || strings == null || isFinishing() || TextUtils.isEmpty(mSearchView.getTextOnly())) {
					return;
				}
				LogUtils.v("getSearchSuggestions success >>");
				// mSuggestionsList is the same list given to SearchAdapter, so refilling it
				// updates the adapter's source before filtering.
				mSuggestionsList.clear();
				for (String s : strings) {
					mSuggestionsList.add(new SearchItem(s));
				}
				mSearchView.showSuggestions();
				mSearchAdapter.getFilter().filter(search);
			}
		}.execute(search);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mSearchSugestionTask != null) {
			mSearchSugestionTask.cancel(true);
		}
	}

	@Override
	public void onBackPressed() {
		LogUtils.v("onBackPressed >>>>");
		// When the content is not HotVideoFragment, a result is showing and back removes it.
		// Otherwise back finishes only when the "showMainDialog" preference is true, and in every
		// other case it may show the rate dialog.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
		if (fragment != null && (!(fragment instanceof HotVideoFragment))) {
			if (mResultFragment != null) {
				getSupportFragmentManager().beginTransaction().remove(mResultFragment).commitAllowingStateLoss();
			}
		}else {
			if(BaseApplication.getSpUtils().getBoolean("showMainDialog", false)) {
				finish();
				return;
			}
			AppRate.showRateDialogIfMeetsConditions(this);
		}
		// The search text is cleared on every path except finish.
		mSearchView.setTextOnly("");
	}

	/**
	 * Clears only the in-memory suggestions and the adapter's results; the mHistoryDatabase
	 * entries stay.
	 */
	public void clearSearchHistory() {
		mSuggestionsList.clear();
		if (mSearchAdapter != null && mSearchAdapter.getResultList() != null) {
			mSearchAdapter.getResultList().clear();
		}
	}

	private void initSearchView() {
		mSearchView = findView(R.id.searchView);
		mSearchView.setVersion(SearchView.VERSION_TOOLBAR);
		mSearchView.setVersionMargins(SearchView.VERSION_MARGINS_TOOLBAR_SMALL);
		mSearchView.setTheme(SearchView.THEME_LIGHT, true);
		mSearchView.setHint(R.string.search_text);
		mSearchView.setVoiceText(mContext.getString(R.string.voice_tips));
		mSearchView.setOnOpenCloseListener(new SearchView.OnOpenCloseListener() {

			@Override
			public boolean onOpen() {
				if (mDownloadFB != null) {
					mDownloadFB.hide();
				}
				return true;
			}

			@Override
			public boolean onClose() {
				if (mSearchSugestionTask != null) {
					mSearchSugestionTask.cancel(true);
				}
				// The FAB is shown only when the drawer is closed, because the drawer listener
				// manages it while the drawer is open.
				if (mDownloadFB != null && !mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
					mDownloadFB.show();
				}
				LogUtils.v("onClose>>>>>>");
				return true;
			}
		});
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				LogUtils.v("onQueryTextSubmit");
				goToSearch(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {

				LogUtils.v("onQueryTextChange " + mSearchView.isSearchOpen() + " newText " + newText + " isClickItemSearch " + isClickItemSearch);
				// Suggestions are fetched for non-empty typed text; when Utils.isFastClick()
				// returns true, that change is skipped.
				if (!isClickItemSearch && !TextUtils.isEmpty(newText)) {
					if(Utils.isFastClick()){
						LogUtils.v("onQueryTextChange isFastClick true");
						return false;
					}
					getSearchSuggestions(newText);
				}else {
					isClickItemSearch = false;
				}
				return false;
			}
		});

		mSearchAdapter = new SearchAdapter(this, mSuggestionsList);
		mSearchAdapter.setOnSearchItemClickListener(this);
		mSearchView.setAdapter(mSearchAdapter);
		mHistoryDatabase = SearchHistoryTable.getSearchHistoryTable(mContext);
		// The search history keeps 9 entries.
		mHistoryDatabase.setHistorySize(9);

		mArrowIV = mSearchView.findViewById(R.id.imageView_arrow);
		// The badge sits at the top-start corner of the arrow icon.
		mRedBadge = new QBadgeView(mContext).
				setBadgeGravity(Gravity.START | Gravity.TOP)
						.setExactMode(false)
						.bindTarget(mArrowIV);
		updateRedPointCount();
	}

	/**
	 * Counts new downloads off the main thread; a result of 3 shows "3", and 0 hides the badge.
	 */
	private void updateRedPointCount() {
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				return DownloadDBDao.getNewDownloadedCount(mContext);
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (!isFinishing()) {
					if (result > 0) {
						if (mRedBadge != null) {
							mRedBadge.setBadgeNumber(result);
						}
					} else {
						if (mRedBadge != null) {
							mRedBadge.hide(true);
						}
					}
				}
			}
		}.execute();
	}

	@Override
	public void onSearchItemClick(View view, int position) {
		TextView textView = (TextView) view.findViewById(R.id.textView);
		LogUtils.v(" textView.getText() " + textView.getText().toString());
		// The flag is set before setQuery because setQuery fires onQueryTextChange; submitting
		// with true then goes through onQueryTextSubmit to goToSearch.
		isClickItemSearch = true;
		mSearchView.setQuery(textView.getText().toString(), true);
	}

	private void goToSearch(final String search) {
		LogUtils.v(" goToSearch>>>>");
		// Closing the search first triggers onClose, which cancels pending suggestions.
		mSearchView.close(false);

		mResultFragment = SearchResultFragment.newInstance(search);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
		// When a previous result is in the container, it is removed in its own transaction and the
		// new result is added without a back-stack entry. When HotVideoFragment is showing, the
		// result is added on top of it with a back-stack entry, and the hot list stays underneath.
		if (fragment == null || !(fragment instanceof HotVideoFragment)) {
			getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
			transaction.add(R.id.content, mResultFragment).commitAllowingStateLoss();
		} else {
			LogUtils.v("goToSearch addToBackStack");
			transaction.addToBackStack(null);
			transaction.add(R.id.content, mResultFragment).commitAllowingStateLoss();
		}
		// The history write runs on the shared single-thread pool, off the main thread.
		DownloadTubeUtils.sSingTheadPool.execute(new Runnable() {
			@Override
			public void run() {
				mHistoryDatabase.addItem(new SearchItem(search));
			}
		});
	}
	/**
	 * Rating rules: no minimum install days, at least 3 launches, and a one-day remind interval;
	 * the check runs on every onCreate, so the dialog can appear from the third launch onward.
	 */
	public void initRate(){
		AppRate.with(this)
				.setInstallDays(0)
				.setLaunchTimes(3)
				.setRemindInterval(1)
				.monitor();

		AppRate.showRateDialogIfMeetsConditions(this);
	}
}
