/*
 * Robolectric tests of SearchActivity's search screen, driven through its SearchView, list and
 * menu. Each test first fixes the network type, then builds the activity, so the connectivity
 * checks made at creation and on each query change see that type. Search results come back from
 * the local news server, which matches query words against article titles case-insensitively. A
 * row is then found by its title. The saved-search test shares the preferences reached through
 * prefs() with the activity, and checks the stored list there.
 */
package hu.obratix.android.hirkereso.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import hu.obratix.android.hirkereso.AppTestBase;
import hu.obratix.android.hirkereso.R;
import hu.obratix.android.hirkereso.adapter.SavedSearchListAdapter;
import hu.obratix.android.hirkereso.adapter.SearchResultListAdapter;
import hu.obratix.android.hirkereso.model.Article;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchActivityTest extends AppTestBase {
    /**
     * Item id passed to clickMenuItem to press the activity's save-search menu item.
     */
    private static final int MENU_ID_SAVE = 2;
    private SearchActivity activity;
    private SearchView searchView;
    private ListView list;

    /**
     * setNetwork has to run before buildActivity, because an offline start finishes the activity
     * during setup; runFor(50) then lets posted work settle before the private searchView field is
     * read.
     */
    private void start(int network) throws Exception {
        setNetwork(network);
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        runFor(50);
        searchView = field(activity, "searchView");
        list = activity.findViewById(android.R.id.list);
    }

    /**
     * False both for the saved-search adapter and for an empty result list, so waitUntil keeps
     * polling until real results are in.
     */
    private boolean showsResults() {
        return list.getAdapter() instanceof SearchResultListAdapter && list.getAdapter().getCount() > 0;
    }

    private String resultTitle(int position) {
        return ((Article) list.getAdapter().getItem(position)).getTitle();
    }

    /**
     * Clicking menu item 1 online starts SearchActivity; with -1 as the network type, used here
     * for no network, nothing is started and a dialog shows instead.
     */
    @Test
    public void feedMenuOpensSearchOnlyOnline() {
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        shadowOf(feed).clickMenuItem(1);
        assertEquals(SearchActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());

        setNetwork(-1);
        shadowOf(feed).clickMenuItem(1);
        assertNull(shadowOf(feed).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void onWifiEachChangeOfThreeCharactersSearchesAndATapOpensTheArticle() throws Exception {
        start(ConnectivityManager.TYPE_WIFI);
        // Two characters, then 600 ms of waiting, still give no results: typing this short a query
        // does not search.
        searchView.setQuery("hí", false);
        runFor(600);
        assertFalse(showsResults());

        // Upper-case "HÍD" still finds the article titled with "híd", because the server
        // lowercases both sides before matching.
        searchView.setQuery("HÍD", false);
        waitUntil(this::showsResults);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Új híd épül a Dunán", resultTitle(0));
        assertEquals(activity.getString(R.string.empty_field_text_search_result_list),
                ((TextView) activity.findViewById(android.R.id.empty)).getText().toString());

        // The tapped row's Article rides in the started intent under SELECTED_ARTICLE; its link
        // identifies which article opens.
        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.newsportal.example/cikk/1001",
                ((Article) opened.getParcelableExtra(ArticleViewActivity.SELECTED_ARTICLE)).getLink());
    }

    @Test
    public void onMobileOnlyASubmitSearches() throws Exception {
        start(ConnectivityManager.TYPE_MOBILE);
        // On mobile, typing a full word and waiting 600 ms still searches nothing.
        searchView.setQuery("vasút", false);
        runFor(600);
        assertFalse(showsResults());

        searchView.setQuery("vasút", true);
        // The loader is visible right after submit, before any result arrives.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loader).getVisibility());
        waitUntil(this::showsResults);
        assertEquals("Megnyílt az új vasútállomás", resultTitle(0));

        // The MD5 of "ipar" begins with a zero digit, which the search page's name keeps.
        searchView.setQuery("ipar", true);
        // Waits on the title rather than showsResults, because the earlier results are still in
        // the list and would satisfy showsResults at once.
        waitUntil(() -> "Nőtt az ipari termelés".equals(resultTitle(0)));
    }

    @Test
    public void offlineTheScreenClosesWithAToast() throws Exception {
        // Started with -1 as the network type, the activity finishes itself during setup and shows
        // the search-needs-network toast.
        start(-1);
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.net_required_for_search), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedSearchesAreKeptOnceListedReRunAndDeleted() throws Exception {
        start(ConnectivityManager.TYPE_MOBILE);
        MenuItem save = field(activity, "saveMenuItem");
        // Two characters keep the save item hidden, while the five-character query shows it.
        searchView.setQuery("va", false);
        assertFalse(save.isVisible());
        searchView.setQuery("vasút", false);
        assertTrue(save.isVisible());
        // Saving the same query twice stores it only once.
        shadowOf(activity).clickMenuItem(MENU_ID_SAVE);
        shadowOf(activity).clickMenuItem(MENU_ID_SAVE);
        assertEquals(Collections.singletonList("vasút"), prefs().getSavedSearchesList());

        // Clearing the query swaps the list to the saved-search adapter and its own empty text.
        searchView.setQuery("", false);
        assertTrue(list.getAdapter() instanceof SavedSearchListAdapter);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.empty_field_text_saved_search_list),
                ((TextView) activity.findViewById(android.R.id.empty)).getText().toString());

        // On mobile, typing alone does not search, yet results appear here, so tapping a saved
        // search fills in the query and submits it.
        shadowOf(list).performItemClick(0);
        assertEquals("vasút", searchView.getQuery().toString());
        waitUntil(this::showsResults);

        searchView.setQuery("", false);
        // The ListView has no child views until populated, so getChildAt(0) would be null without
        // this call.
        shadowOf(list).populateItems();
        // Checking the row's box opens the action mode kept in mMode; that mode's delete action
        // removes the entry from the preferences and from the adapter.
        list.getChildAt(0).findViewById(R.id.selectChk).performClick();
        ((ActionMode) field(activity, "mMode")).getMenu().performIdentifierAction(FavoriteArticlesActivityTest.ACTION_DELETE, 0);
        assertTrue(prefs().getSavedSearchesList().isEmpty());
        assertEquals(0, list.getAdapter().getCount());
    }
}
