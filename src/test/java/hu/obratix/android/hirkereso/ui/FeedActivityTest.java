/*
 * Exercises FeedActivity end to end: four tabs backed by a ViewPager of fragment pages, each
 * loading its feed in the background into an AnimatedExpandableListView. Pages are told apart by
 * their fragment's "url" argument. Each load records a refresh time under "feed_last_refresh_"
 * plus the page's file name, and the tests poll that value to see that a download happened.
 * waitUntil and runFor let the background work finish while the main looper runs, and the offline
 * tests cut the network with setNetwork(-1) before starting.
 */
package hu.obratix.android.hirkereso.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import hu.obratix.android.hirkereso.AppTestBase;
import hu.obratix.android.hirkereso.R;
import hu.obratix.android.hirkereso.adapter.MyAnimatedExpandableListAdapter;
import hu.obratix.android.hirkereso.core.MyApplication;
import hu.obratix.android.hirkereso.model.Advert;
import hu.obratix.android.hirkereso.model.Article;
import hu.obratix.android.hirkereso.widgets.AnimatedExpandableListView;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class FeedActivityTest extends AppTestBase {
    /**
     * Id of the refresh item in the activity's options menu.
     */
    private static final int MENU_ID_REFRESH = 3;

    private FeedActivity start() {
        return Robolectric.buildActivity(FeedActivity.class).setup().get();
    }

    /**
     * Finds the page whose fragment has the given URL as its "url" argument and returns its view;
     * an unknown URL fails the test.
     */
    private static View page(FeedActivity activity, String url) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (url.equals(f.getArguments().getString("url"))) {
                return f.getView();
            }
        }
        throw new AssertionError("no page for " + url);
    }

    /**
     * Feeds arrive asynchronously, so this waits until the page's adapter is set and holds at
     * least one group before returning the list.
     */
    private static AnimatedExpandableListView list(FeedActivity activity, String url) throws InterruptedException {
        AnimatedExpandableListView list = page(activity, url).findViewById(R.id.listView);
        waitUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        return list;
    }

    private static String groupTitle(AnimatedExpandableListView list, int group) {
        // Builds a fresh group view, with no view to reuse, and reads its text; the cast assumes
        // the group view is itself a TextView.
        return ((TextView) list.getExpandableListAdapter().getGroupView(group, false, null, list)).getText().toString();
    }

    private static String lastRefresh(String page) {
        // Returns null while that page has never recorded a refresh.
        return prefs().getString("feed_last_refresh_" + page);
    }

    @Test
    public void showsTopFeedFromNewsServerWithOpenGroupsExpanded() throws Exception {
        FeedActivity activity = start();
        TabHost tabHost = activity.findViewById(R.id.tabHost);
        int[] labels = {R.string.article_tab_top, R.string.article_tab_fresh, R.string.article_tab_topic, R.string.article_tab_source};
        for (int i = 0; i < labels.length; i++) {
            // Tags run from tab1 to tab4 and are matched in order with the four label resources.
            TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag("tab" + (i + 1));
            assertEquals(activity.getString(labels[i]), shadowOf(spec).getIndicatorLabel());
        }
        assertEquals("tab1", tabHost.getCurrentTabTag());

        AnimatedExpandableListView list = list(activity, MyApplication.FEED_TOP_URL);
        MyAnimatedExpandableListAdapter adapter = (MyAnimatedExpandableListAdapter) list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Belföld", groupTitle(list, 0));
        assertEquals("Külföld", groupTitle(list, 1));
        // Only the first group is open after loading; the second stays collapsed.
        assertTrue(list.isGroupExpanded(0));
        assertFalse(list.isGroupExpanded(1));
        Article first = (Article) adapter.getChild(0, 0);
        assertEquals("Új híd épül a Dunán", first.getTitle());
        assertEquals("Reggeli Hírlap", first.getSource());
        // The message is the text itself, so a failure shows the actual age string; the whole
        // string must match, starting with a number.
        assertTrue(first.getSinceWhen(), first.getSinceWhen().matches("\\d+ napja.*perce"));
        // Loading the top feed stores its refresh time under 147.json, which ties that page to
        // that name.
        assertNotNull(lastRefresh("147.json"));
    }

    @Test
    public void switchingTabByTapOrSwipeRefreshesTheNewCurrentTab() throws Exception {
        FeedActivity activity = start();
        // Waits for the fresh page to load first, so that before holds its first refresh time.
        list(activity, MyApplication.FEED_FRESH_URL);
        String before = lastRefresh("150.json");

        TabHost tabHost = activity.findViewById(R.id.tabHost);
        // A tab tap moves the pager to the same index and shows that page's loader while it
        // downloads again.
        tabHost.setCurrentTab(1);
        ViewPager pager = activity.findViewById(R.id.myViewPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, page(activity, MyApplication.FEED_FRESH_URL).findViewById(R.id.loader).getVisibility());
        // The new download is seen only as a change in the stored time.
        waitUntil(() -> !before.equals(lastRefresh("150.json")));

        // The lambda calls equals on topicBefore, so the topic page must already have a stored
        // refresh time at this point.
        String topicBefore = lastRefresh("148.json");
        // A swipe works the other way round: the pager's new page selects the matching tab.
        pager.setCurrentItem(2);
        assertEquals(2, tabHost.getCurrentTab());
        waitUntil(() -> !topicBefore.equals(lastRefresh("148.json")));
    }

    @Test
    public void headerTapCollapsesThenExpandsItsGroupAnimated() throws Exception {
        FeedActivity activity = start();
        AnimatedExpandableListView list = list(activity, MyApplication.FEED_TOP_URL);
        // Lets the list lay out its rows before any positions are read.
        runFor(200);
        int header = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0));

        list.performItemClick(list.getChildAt(header), header, 0);
        assertTrue("collapses only once its rows have shrunk", list.isGroupExpanded(0));
        // Right after the tap, the row under the header carries an animation while the group is
        // still open.
        assertNotNull(list.getChildAt(header + 1).getAnimation());
        // 500 ms covers the 300 ms shrink, after whose end the group is collapsed.
        runFor(500);
        assertFalse(list.isGroupExpanded(0));

        list.performItemClick(list.getChildAt(header), header, 0);
        // Expanding takes effect at once; only the rows laid out in the following pass get the
        // grow-in animation.
        assertTrue(list.isGroupExpanded(0));
        // Robolectric runs animations fast: one task at a time, up to the layout of the new rows.
        View row = null;
        // Each round runs a single main-looper task and then rereads the row, stopping once it has
        // an animation; 100 tasks bound the search, and the assertion below fails if none
        // appeared.
        for (int i = 0; i < 100 && (row == null || row.getAnimation() == null); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            row = list.getChildAt(header + 1);
        }
        assertNotNull("its rows grow in", row.getAnimation());
    }

    @Test
    public void refreshMenuDownloadsTheCurrentTabAgain() throws Exception {
        FeedActivity activity = start();
        list(activity, MyApplication.FEED_TOP_URL);
        // The top page has already loaded, so before holds a stored time to compare against.
        String before = lastRefresh("147.json");

        shadowOf(activity).clickMenuItem(MENU_ID_REFRESH);
        waitUntil(() -> !before.equals(lastRefresh("147.json")));
    }

    @Test
    public void autoRefreshTimerRunsAgainAfterReturningToTheFeed() throws Exception {
        ActivityController<FeedActivity> controller = Robolectric.buildActivity(FeedActivity.class).setup();
        // Leaving and coming back stops and restarts the activity; the timer is read only once it
        // is back on screen.
        controller.pause().stop().restart().start().resume();
        Timer timer = field(controller.get(), "mTimer");
        // Timer.schedule throws IllegalStateException on a cancelled timer, so this passes only if
        // mTimer holds a live timer after the return.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0);
    }

    @Test
    public void offlineStartParsesTheCachedPage() throws Exception {
        // A cached top feed under feed_147.json: one group whose open flag is 1, holding one
        // article.
        prefs().setString("feed_147.json", "[{\"header\":{\"title\":\"Tárolt\",\"open\":\"1\"},\"articles\":"
                + "[{\"title\":\"Régi cikk\",\"author\":\"Forrás\",\"date\":\"2026-01-01 10:00:00\",\"link\":\"http://x.example/1\"}]}]");
        // With no active network, the top page must show that cached content.
        setNetwork(-1);
        FeedActivity activity = start();

        AnimatedExpandableListView list = list(activity, MyApplication.FEED_TOP_URL);
        assertEquals("Tárolt", groupTitle(list, 0));
        assertEquals("Régi cikk", ((Article) list.getExpandableListAdapter().getChild(0, 0)).getTitle());
    }

    @Test
    public void offlineWithoutCacheShowsOneDialogThatGoesWhenTheNetworkReturns() throws Exception {
        setNetwork(-1);
        start();
        runFor(100);
        // Exactly one dialog must have been shown, however many loads found neither a network nor
        // a cache.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // The broadcast follows the network change, so the receiver that handles it sees a
        // connection.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runFor(100);
        assertFalse(dialog.isShowing());
        // The flag is cleared by the dismiss listener that CommonUtils.getAlertDialog attached.
        assertFalse(MyApplication.isVisibleAlertDialog);
    }

    @Test
    public void topFeedShowsTheAdvertBeforeTheThirdArticleAndATapOpensItsUrl() throws Exception {
        FeedActivity activity = start();
        AnimatedExpandableListView list = list(activity, MyApplication.FEED_TOP_URL);
        // In the top feed the advert sits at child 2 of group 0, ahead of the article now at child
        // 3.
        Advert advert = (Advert) list.getExpandableListAdapter().getChild(0, 2);
        assertTrue(advert.getUrl().startsWith("http://forrest.adverticum.net/click/"));
        assertEquals("Hóesés várható a hétvégén", ((Article) list.getExpandableListAdapter().getChild(0, 3)).getTitle());
        // Across both groups, that single position is the only one holding an advert.
        for (int g = 0; g < 2; g++) {
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                assertEquals(g == 0 && c == 2, list.getExpandableListAdapter().getChild(g, c) instanceof Advert);
            }
        }
        AnimatedExpandableListView fresh = list(activity, MyApplication.FEED_FRESH_URL);
        // The fresh feed keeps an article at child 2, so the advert is placed only in the top
        // feed.
        assertEquals(3, fresh.getExpandableListAdapter().getChildrenCount(0));
        assertTrue(fresh.getExpandableListAdapter().getChild(0, 2) instanceof Article);

        // The advert row's view is found from its flat position minus the first visible position.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 2));
        ImageView image = list.getChildAt(flat - list.getFirstVisiblePosition()).findViewById(R.id.advertImage);
        // The advert image loads in the background, so the tap waits until a drawable is set.
        waitUntil(() -> image.getDrawable() != null);

        // Tapping the advert row opens its URL with a VIEW intent instead of the article viewer.
        list.performItemClick(list.getChildAt(flat), flat, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(advert.getUrl(), intent.getDataString());
    }
}
