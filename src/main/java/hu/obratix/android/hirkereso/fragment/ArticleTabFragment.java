/*
 * Shows one news feed, chosen by the "url" argument, as an expandable list. On start it downloads
 * over wifi. Over mobile data it downloads only when the last refresh is older than the interval.
 * Otherwise it parses the copy stored under "feed_" plus the URL's last path segment, and
 * downloads when no copy exists. A finished download fills the list and saves a
 * "feed_last_refresh_" timestamp under the same segment. refreshInProgress blocks overlapping
 * downloads, and pendingRefresh marks a refresh skipped for lack of a connection, which onResume
 * retries.
 */
package hu.obratix.android.hirkereso.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import hu.obratix.android.hirkereso.R;
import hu.obratix.android.hirkereso.adapter.MyAnimatedExpandableListAdapter;
import hu.obratix.android.hirkereso.adapter.MyAnimatedExpandableListAdapter.GroupItem;
import hu.obratix.android.hirkereso.adapter.ViewPagerAdapter;
import hu.obratix.android.hirkereso.callback.ParseJsonCallback;
import hu.obratix.android.hirkereso.core.MyApplication;
import hu.obratix.android.hirkereso.model.Advert;
import hu.obratix.android.hirkereso.model.Article;
import hu.obratix.android.hirkereso.model.ChildItem;
import hu.obratix.android.hirkereso.ui.ArticleViewActivity;
import hu.obratix.android.hirkereso.util.CommonUtils;
import hu.obratix.android.hirkereso.util.LogHelper;
import hu.obratix.android.hirkereso.util.task.HttpGetAsyncTask;
import hu.obratix.android.hirkereso.util.task.ParseJsonAsyncTask;
import hu.obratix.android.hirkereso.widgets.AnimatedExpandableListView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ArticleTabFragment extends BaseFragment {
    private MyAnimatedExpandableListAdapter adapter;
    private AnimatedExpandableListView listView;
    private Boolean useAdvert;
    private String url;
    private View mContent;
    private TextView loader;

    /**
     * Converts the interval from minutes to seconds for isRefreshNeeded; for example, an interval
     * of 10 minutes gives 600.
     */
    private long refreshTimeInSec = ViewPagerAdapter.REFRESH_TIME_INTERVAL_IN_MINUTE * 60;
    /**
     * Set when a download starts and cleared only in its onReady callback, so refreshContent
     * ignores further calls until that callback runs.
     */
    private Boolean refreshInProgress = false;
    /**
     * True after a refresh was skipped for lack of a connection; onResume then retries it.
     */
    private Boolean pendingRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mContent = inflater.inflate(R.layout.fragment_feed_tab, null);
        // The arguments must hold a "url" string. useAdvert is true only for the top feed, and
        // both the cache parser and the download task receive it.
        url = this.getArguments().getString("url");
        useAdvert = MyApplication.FEED_TOP_URL.equals(url);

        return mContent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new MyAnimatedExpandableListAdapter(getActivity());
        listView = mContent.findViewById(R.id.listView);
        loader = mContent.findViewById(R.id.loader);
        // Returning true marks the click as handled, so only the animated expand or collapse below
        // runs.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (listView.isGroupExpanded(groupPosition)) {
                    listView.collapseGroupWithAnimation(groupPosition);
                    LogHelper.logClickAction("Article tab fragment group collapse");
                } else {
                    listView.expandGroupWithAnimation(groupPosition);
                    LogHelper.logClickAction("Article tab fragment group expand");
                }

                return true;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (!CommonUtils.hasInternetConnection(getActivity())) {
                    if (!getActivity().isFinishing()) {
                        CommonUtils.getAlertDialog(MyApplication.DIALOG_NO_INTERNET, getActivity()).show();
                    }
                } else {
                    ChildItem child = adapter.getChild(groupPosition, childPosition);
                    // Only Article and Advert children react; any other ChildItem is ignored.
                    if (child instanceof Article) {
                        Intent intent = new Intent(getActivity(), ArticleViewActivity.class);
                        Article article = (Article)child;
                        intent.putExtra("selectedArticle", article);
                        startActivity(intent);
                    } else if (child instanceof Advert) {
                        Advert advert = (Advert)child;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(advert.getUrl()));
                        startActivity(intent);
                    }
                }

                // Returning false leaves the child click unconsumed.
                return false;
            }
        });

        // Wifi always downloads and mobile downloads only when stale; in any other case the cache
        // is read first, and loadContent downloads if nothing is cached.
        if (CommonUtils.getInternetConnectionType(getActivity()).equals("wifi")) {
            refreshContent();
        } else if (CommonUtils.getInternetConnectionType(getActivity()).equals("mobile") &&
            isRefreshNeeded()) {
            refreshContent();
        } else {
            loadContent();
        }
    }

    protected Boolean isRefreshNeeded() {
        // For example, ".../dobozpage/147.json?partner=android" gives
        // "feed_last_refresh_147.json", because the query string is not part of the path.
        String key = "feed_last_refresh_" + Uri.parse(url).getLastPathSegment();
        String last = MyApplication.getInstance().getPreferences().getString(key);
        if (last == null) {
            return true;
        }

        try {
            Calendar current = Calendar.getInstance();
            Calendar lastCalendar = Calendar.getInstance();
            // Parses the text that refreshContent stores from Timestamp.toString.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            lastCalendar.setTime(sdf.parse(last));

            long diff = current.getTimeInMillis() - lastCalendar.getTimeInMillis();
            // Integer division drops the leftover milliseconds. With a 600-second interval, 600999
            // ms gives 600 and is not stale, while 601000 ms gives 601 and is.
            return (diff / 1000) > refreshTimeInSec;

        } catch (Exception e) {
            // A stored time that cannot be parsed counts as fresh, so no refresh is forced.
            return false;
        }
    }

    private void loadContent() {
        // Uses the same path segment as the timestamp key; for example, the top feed is cached as
        // "feed_147.json".
        String key = "feed_" + Uri.parse(url).getLastPathSegment();
        String json = MyApplication.getInstance().getPreferences().getString(key);

        if (json != null) {
            ParseJsonAsyncTask task = new ParseJsonAsyncTask(new ParseJsonCallback() {
                @Override
                public void onReady(List<GroupItem> items) {
                    initListView(items);
                }
            }, useAdvert);

            // Registered in BaseFragment's container, which is notified when the fragment stops.
            addAsyncTask(task);
            task.execute(json);
        } else {
            // With no cached copy the feed is downloaded, which refreshContent only does with a
            // connection.
            refreshContent();
        }
    }

    private void initListView(List<GroupItem> items) {
        // Needs adapter and listView from onActivityCreated, so it cannot run before that.
        adapter.setData(items);

        // The adapter is attached once; later loads only notify it that the data changed.
        if (listView.getAdapter() == null) {
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // After each load, every group marked open by default is expanded, without animation.
        for (int i=0; i<adapter.getGroupCount(); i++) {
            GroupItem groupItem = adapter.getGroup(i);
            if (groupItem.isOpenByDefault()) {
                listView.expandGroup(i);
            }
        }
    }

    public void refreshContent() {
        refreshContent(false, false);
    }

    public void refreshContent(boolean quietRefresh, boolean pullToRefresh) {
        if (!refreshInProgress) {
            if (CommonUtils.hasInternetConnection(getActivity())) {
                pendingRefresh = false;
                refreshInProgress = true;
                // The download task receives the loader view and the default display's height,
                // along with the two refresh flags.
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                HttpGetAsyncTask task = new HttpGetAsyncTask(new ParseJsonCallback() {
                    @Override
                    public void onReady(List<GroupItem> items) {
                        initListView(items);
                        Date date = Calendar.getInstance().getTime();
                        Timestamp now = new Timestamp(date.getTime());
                        String key = "feed_last_refresh_" + Uri.parse(url).getLastPathSegment();
                        // Timestamp.toString gives the text that isRefreshNeeded parses with its
                        // date pattern.
                        MyApplication.getInstance().getPreferences().setString(key, now.toString());
                        refreshInProgress = false;
                    }
                }, loader, display.getHeight(), useAdvert, quietRefresh, pullToRefresh);

                addAsyncTask(task);
                task.execute(url);
            } else {
                pendingRefresh = true;
                // A quiet refresh never shows the dialog, and the static isVisibleAlertDialog flag
                // stops a second dialog from stacking on one already open.
                if (!quietRefresh && !MyApplication.isVisibleAlertDialog) {
                    // Skips the dialog while the activity is finishing.
                    if (!getActivity().isFinishing()) {
                        CommonUtils.getAlertDialog(MyApplication.DIALOG_NO_INTERNET, getActivity()).show();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume, retries a refresh that was skipped offline or refreshes a stale feed;
        // refreshInProgress stops a duplicate download.
        if (pendingRefresh || isRefreshNeeded()) {
            refreshContent();
        }
    }

    public void refreshCurrentFragment() {
        // Runs the same download with quietRefresh set, so a missing connection only sets
        // pendingRefresh and shows no dialog.
        refreshContent(true, false);
    }

    public void setLoadingScreenVisible() {
        // Shows the loader again and clears any animation set on it.
        loader.setVisibility(View.VISIBLE);
        loader.setAnimation(null);
    }
}
