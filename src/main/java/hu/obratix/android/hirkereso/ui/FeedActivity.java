/*
 * Hosts the main news feed as four swipeable tabs, each an ArticleTabFragment given its own feed
 * URL. ViewPagerAdapter ties a TabHost and a ViewPager together and receives every tab. While the
 * activity is started, a Timer asks the adapter every five minutes to refresh the visible tab. The
 * menu offers search, favorites and a manual refresh.
 */
package hu.obratix.android.hirkereso.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import androidx.viewpager.widget.ViewPager;

import hu.obratix.android.hirkereso.R;
import hu.obratix.android.hirkereso.adapter.ViewPagerAdapter;
import hu.obratix.android.hirkereso.core.MyApplication;
import hu.obratix.android.hirkereso.fragment.ArticleTabFragment;
import hu.obratix.android.hirkereso.ui.base.BaseFragmentActivity;
import hu.obratix.android.hirkereso.util.CommonUtils;
import hu.obratix.android.hirkereso.util.LogHelper;

import java.util.Timer;
import java.util.TimerTask;

public class FeedActivity extends BaseFragmentActivity {
	private final int MENU_ID_SEARCH = Menu.FIRST;
	private final int MENU_ID_FAVORITE_ARTICLES = Menu.FIRST + 1;
	private final int MENU_ID_REFRESH = Menu.FIRST + 2;
	/**
	 * Seconds between automatic refreshes, used for both the first delay and the period.
	 */
	public static final int AUTO_REFRESH_TIME_INTERVAL_IN_SEC = 300;

	private ViewPager myViewPager;
	private ViewPagerAdapter mViewPagerAdapter;
	private Timer mTimer;
	/**
	 * Created when the activity object is built on the main thread, so the work posted to it runs
	 * there.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feeds);

		// Initialize ViewPager
		myViewPager = findViewById(R.id.myViewPager);

		// Initialize TabHost
		TabHost mTabHost = findViewById(R.id.tabHost);
		// setup must run before tabs are added to a TabHost found by id rather than provided by a
		// TabActivity.
		mTabHost.setup();

		mViewPagerAdapter = new ViewPagerAdapter(this, mTabHost, myViewPager);

		// Add Tabs
		mViewPagerAdapter.addTab(
				mTabHost.newTabSpec("tab1").setIndicator(getResources().getString(R.string.article_tab_top),
						getResources().getDrawable(R.drawable.ic_tab_top)),
				ArticleTabFragment.class, MyApplication.FEED_TOP_URL);
		mViewPagerAdapter.addTab(
				mTabHost.newTabSpec("tab2").setIndicator(getResources().getString(R.string.article_tab_fresh),
						getResources().getDrawable(R.drawable.ic_tab_fresh)),
				ArticleTabFragment.class, MyApplication.FEED_FRESH_URL);
		mViewPagerAdapter.addTab(
				mTabHost.newTabSpec("tab3").setIndicator(getResources().getString(R.string.article_tab_topic),
						getResources().getDrawable(R.drawable.ic_tab_topic)),
				ArticleTabFragment.class, MyApplication.FEED_TOPIC_URL);
		mViewPagerAdapter.addTab(
				mTabHost.newTabSpec("tab4").setIndicator(getResources().getString(R.string.article_tab_source),
						getResources().getDrawable(R.drawable.ic_tab_source)),
				ArticleTabFragment.class, MyApplication.FEED_SOURCE_URL);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStop cancels the timer, so each start schedules the auto refresh on a new one.
		mTimer = new Timer();
		// 300 * 1000 gives 300000 ms, so the first refresh comes five minutes after start and then
		// one follows every five minutes.
		mTimer.scheduleAtFixedRate(new RefreshTabsTimerTask(), AUTO_REFRESH_TIME_INTERVAL_IN_SEC * 1000,
				AUTO_REFRESH_TIME_INTERVAL_IN_SEC * 1000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem searchMenu = menu.add(Menu.NONE, MENU_ID_SEARCH, 1, R.string.menu_title_search);
		searchMenu.setIcon(R.drawable.ic_action_search);
		MenuItem favoritesMenu = menu.add(Menu.NONE, MENU_ID_FAVORITE_ARTICLES, 2,
				R.string.menu_title_favorite_articles);
		favoritesMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		MenuItem refreshMenu = menu.add(Menu.NONE, MENU_ID_REFRESH, 3, R.string.menu_title_refresh);
		refreshMenu.setIcon(R.drawable.ic_action_refresh);

		// Narrow screens get icon-only search and refresh items; wider screens also show their
		// titles and give favorites an icon.
		if (getResources().getBoolean(R.bool.screen_is_narrow)) {
			searchMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			refreshMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		} else {
			searchMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			favoritesMenu.setIcon(R.drawable.ic_action_half_important);
			refreshMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		LogHelper.logClickAction("FeedActivity menu item selected");
		switch (item.getItemId()) {
		case MENU_ID_SEARCH:
			// Search is blocked offline with a dialog, which is skipped if the activity is already
			// finishing.
			if (!CommonUtils.hasInternetConnection(FeedActivity.this)) {
				if (!isFinishing()) {
					CommonUtils.getAlertDialog(MyApplication.DIALOG_NO_INTERNET, this).show();
				}
			} else {
				startActivity(new Intent().setClass(this, SearchActivity.class));
			}
			return true;

		case MENU_ID_FAVORITE_ARTICLES:
			startActivity(new Intent().setClass(this, FavoriteArticlesActivity.class));
			return true;

		case MENU_ID_REFRESH:
			mViewPagerAdapter.myStartUpdate(myViewPager);
			return true;

		default:
			break;
		}
		// Every item, known or not, is reported as handled.
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the auto refresh while the activity is not visible; scheduled runs are discarded.
		mTimer.cancel();
	}

	/**
	 * Runs on the Timer's own background thread, so it only posts the refresh to mHandler, which
	 * keeps adapter and view work on the main thread.
	 */
	private class RefreshTabsTimerTask extends TimerTask {
		@Override
		public void run() {
			mHandler.post(new Runnable() {
				public void run() {
					mViewPagerAdapter.requestRefreshCurrentTab(myViewPager);
				}
			});
		}
	}
}
