/*
 * Drives ArticleViewActivity under Robolectric with one article passed in its intent: page loading
 * and progress, back navigation through the WebView history, the favourite menu item and the share
 * intent. Each test builds a fresh activity through controller(), and the WebView is reached as
 * the first child of the placeholder frame rather than by an id.
 */
package hu.obratix.android.hirkereso.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ShareActionProvider;

import hu.obratix.android.hirkereso.AppTestBase;
import hu.obratix.android.hirkereso.R;
import hu.obratix.android.hirkereso.model.Article;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class ArticleViewActivityTest extends AppTestBase {
    /**
     * Id of the favourite item that the test looks up; if the activity used another id, findItem
     * would return null.
     */
    private static final int MENU_ID_FAVORITE = 1;
    private static final String LINK = "http://www.newsportal.example/cikk/1001";
    private final Article article = new Article("Új híd épül a Dunán", "Reggeli Hírlap", "2026-12-01 08:15:00", LINK);

    /**
     * setup() takes the activity through create, start, resume and making it visible, so the menu
     * and the WebView exist on return.
     */
    private ActivityController<ArticleViewActivity> controller() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleViewActivity.class)
                .putExtra(ArticleViewActivity.SELECTED_ARTICLE, article);
        return Robolectric.buildActivity(ArticleViewActivity.class, intent).setup();
    }

    /**
     * The cast assumes the frame's first child is the WebView.
     */
    private static WebView webView(ArticleViewActivity activity) {
        return (WebView) ((FrameLayout) activity.findViewById(R.id.webViewPlaceholder)).getChildAt(0);
    }

    @Test
    public void loadsTheLinkShowsProgressAndBackWalksTheHistory() {
        ActivityController<ArticleViewActivity> controller = controller();
        ArticleViewActivity activity = controller.get();
        WebView webView = webView(activity);
        // The article's link is loaded on start, and the article's source becomes the action bar
        // title.
        assertEquals(LINK, shadowOf(webView).getLastLoadedUrl());
        assertEquals("Reggeli Hírlap", activity.getSupportActionBar().getTitle());

        ProgressBar progress = activity.findViewById(R.id.progressBar);
        // Progress below 100 shows the bar with that value; 100 hides it with GONE.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // Robolectric keeps no history of its own: the pages the WebView went through are pushed.
        shadowOf(webView).pushEntryToHistory(LINK);
        webView.loadUrl("http://www.newsportal.example/cikk/1002");
        shadowOf(webView).pushEntryToHistory("http://www.newsportal.example/cikk/1002");
        // Back must be consumed while history remains: the WebView returns to the first page and
        // the activity keeps running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Idling the main looper lets the queued go-back take effect before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LINK, webView.getUrl());
        assertFalse(activity.isFinishing());

        controller.configurationChange();
        // The comparison is by reference, so the placeholder must hold the same WebView object
        // after the change, not a new one.
        assertTrue("rotation keeps the same page", webView == webView(activity));

        // Up in the action bar finishes the activity instead of walking the history.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void favouriteMenuAddsThenRemovesTheArticle() {
        ArticleViewActivity activity = controller().get();
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(MENU_ID_FAVORITE);
        assertEquals(activity.getString(R.string.menu_title_not_favorite), item.getTitle());

        // The first tap adds the article, shows a toast and switches the title and icon; the
        // second tap reverses all of it and leaves the favourites empty.
        activity.onOptionsItemSelected(item);
        assertEquals(activity.getString(R.string.favorite_article_added), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().isFavoriteArticle(article));
        assertEquals(1, prefs().getFavoriteArticles().size());
        assertEquals(activity.getString(R.string.menu_title_favorite), item.getTitle());
        // The icon is matched through the resource id Robolectric records when the drawable is
        // created.
        assertEquals(R.drawable.ic_action_favorite, shadowOf(item.getIcon()).getCreatedFromResId());

        activity.onOptionsItemSelected(item);
        assertEquals(activity.getString(R.string.favorite_article_removed), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().isFavoriteArticle(article));
        assertTrue(prefs().getFavoriteArticles().isEmpty());
        assertEquals(activity.getString(R.string.menu_title_not_favorite), item.getTitle());
    }

    @Test
    public void shareIntentHoldsTitleAndLink() throws Exception {
        ArticleViewActivity activity = controller().get();
        activity.onCreateOptionsMenu(new MenuBuilder(activity));
        // The share provider hands its intent to its (package-private) activity chooser model.
        Method get = Class.forName("androidx.appcompat.widget.ActivityChooserModel")
                .getMethod("get", Context.class, String.class);
        // setAccessible is needed because the declaring class is not public, even though the
        // method itself is.
        get.setAccessible(true);
        // get returns one model per history file name, so the default name yields the model that
        // the menu's share provider filled.
        Object model = get.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        Method getIntent = model.getClass().getMethod("getIntent");
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(model);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the title, a colon and a space, then the link.
        assertEquals("Új híd épül a Dunán: " + LINK, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
