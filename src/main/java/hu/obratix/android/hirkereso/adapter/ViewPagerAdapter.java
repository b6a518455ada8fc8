/*
 * Each addTab call registers a fragment class with its feed URL and adds a matching TabHost tab.
 * Tab clicks move the pager and page swipes move the TabHost, so both stay on the same index,
 * which is kept in currentTabPosition. Fragments created by getItem are remembered by position, so
 * a tab change can put them all into the loading state and refresh the current one. Both refresh
 * methods get the current fragment through instantiateItem. Each registered class must be an
 * ArticleTabFragment, because every fragment is cast to that type.
 */
package hu.obratix.android.hirkereso.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import hu.obratix.android.hirkereso.fragment.ArticleTabFragment;
import hu.obratix.android.hirkereso.util.LogHelper;

import java.util.ArrayList;

/**
 * Connects a ViewPager with a TabHost. Each tab gets an empty placeholder
 * view as its content; the pages themselves are shown by the ViewPager,
 * and tab and page selection are kept in sync.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter
        implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    public static final int REFRESH_TIME_INTERVAL_IN_MINUTE = 15;
    private final Context mContext;
    private final TabHost mTabHost;
    private final ViewPager mViewPager;
    private final ArrayList<TabInfo> mTabs = new ArrayList<>();
    /**
     * Filled by getItem, and an entry is replaced when getItem creates that position again.
     */
    private SparseArrayCompat<Fragment> mCurrentFragments = new SparseArrayCompat<>();

    /**
     * Starts at 0 and is updated only in onTabChanged. That method also runs after a swipe,
     * because onPageSelected calls setCurrentTab.
     */
    private int currentTabPosition;

    static final class TabInfo {
        private final Class<?> clss;
        private final String url;

        TabInfo(Class<?> clss, String url) {
            this.clss = clss;
            this.url = url;
        }
    }

    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public ViewPagerAdapter(final AppCompatActivity activity, TabHost tabHost, ViewPager pager ) {

        super(activity.getSupportFragmentManager());

        mContext = activity;
        mTabHost = tabHost;

        mViewPager = pager;

        // The adapter registers itself as listener and pager adapter here, so tabs are added
        // afterwards through addTab.
        mTabHost.setOnTabChangedListener(this);

        mViewPager.setAdapter(this);

        mViewPager.setOnPageChangeListener(this);

        // Keeps up to 4 pages on each side created; with 4 tabs, every page stays alive.
        mViewPager.setOffscreenPageLimit(4);


    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, String url) {
        tabSpec.setContent(new DummyTabFactory(mContext));
        TabInfo info = new TabInfo(clss, url);
        mTabs.add(info);
        mTabHost.addTab(tabSpec);
        // Tells the pager that the page count has grown.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    public void myStartUpdate(final ViewGroup container) {

        // instantiateItem returns the fragment the manager holds for this position, or creates one
        // through getItem.
        ArticleTabFragment f = (ArticleTabFragment) instantiateItem(container, currentTabPosition);

        f.refreshContent();

    }



    @Override
    public Fragment getItem(int position) {
        TabInfo info = mTabs.get(position);

        Bundle args = new Bundle();

        // The fragment receives its feed URL under the "url" argument.
        args.putString("url",info.url);

        Fragment f = Fragment.instantiate(mContext, info.clss.getName(), args);

        mCurrentFragments.put(position,f);

        return f;
    }

    @Override
    public void onTabChanged(String tabId) {
        int position = mTabHost.getCurrentTab();
        // This triggers onPageSelected, which calls setCurrentTab with the same index; TabHost
        // ignores a switch to the current tab, so the two listeners do not loop.
        mViewPager.setCurrentItem(position);

        currentTabPosition = position;

        LogHelper.logTabSelectAction("FeedTab selected: " + position);

        // Every remembered fragment shows its loading screen, and then only the current one is
        // refreshed.
        for(int i=0;i<mCurrentFragments.size();i++) {
            int key = mCurrentFragments.keyAt(i);
            ((ArticleTabFragment) mCurrentFragments.get(key)).setLoadingScreenVisible();
        }

        ArticleTabFragment currentFragment = (ArticleTabFragment) mCurrentFragments.get(currentTabPosition);
        // The value is null when getItem has not yet created a fragment for this position.
        if(null!=currentFragment) {
            currentFragment.refreshContent(false, true);
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        TabWidget widget = mTabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        // Descendant focus is blocked while the tab switches, so the change does not move focus
        // into the tab strip; the old setting is restored afterwards.
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mTabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);
    }




    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void requestRefreshCurrentTab(final ViewGroup container) {

        // Works like myStartUpdate, but calls refreshContent(true, true) instead of the
        // no-argument form.
        ArticleTabFragment f = (ArticleTabFragment) instantiateItem(container, currentTabPosition);

        f.refreshContent(true, true);

    }

}
