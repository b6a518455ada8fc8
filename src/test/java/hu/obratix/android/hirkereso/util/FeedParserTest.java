/*
 * Tests for feed parsing into MyAnimatedExpandableListAdapter groups, for advert rows in that
 * adapter, and for AdvertUtil's advert fetch. FeedParser.parse reads a JSON array of categories,
 * each with a header and articles. The adapter holds the resulting groups, and its real child
 * counts show whether advert rows were added. AdvertUtil keeps the ad-server user id in the shared
 * preferences reached through prefs(). The local ad server issues ids and refuses with 403 any id
 * it did not issue.
 */
package hu.obratix.android.hirkereso.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import hu.obratix.android.hirkereso.AppTestBase;
import hu.obratix.android.hirkereso.R;
import hu.obratix.android.hirkereso.adapter.MyAnimatedExpandableListAdapter;
import hu.obratix.android.hirkereso.model.Advert;
import hu.obratix.android.hirkereso.model.Article;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

/** FeedParser, the advert rows it feeds and AdvertUtil beneath it, against the stub ad server. */
public class FeedParserTest extends AppTestBase {
    /**
     * Three categories: the first opens by default and its first article has a null author, the
     * second does not open, and the third has no header.
     */
    private static final String FEED = "["
            + "{\"header\":{\"title\":\"Első\",\"open\":\"1\"},\"articles\":["
            + "{\"title\":\"a\",\"author\":null,\"date\":\"2026-12-01 08:00:00\",\"link\":\"http://x.example/a\"},"
            + "{\"title\":\"b\",\"author\":\"Lap\",\"date\":\"2026-12-01 08:00:00\",\"link\":\"http://x.example/b\"}]},"
            + "{\"header\":{\"title\":\"Második\",\"open\":\"0\"},\"articles\":["
            + "{\"title\":\"c\",\"author\":\"Lap\",\"date\":\"2026-12-01 08:00:00\",\"link\":\"http://x.example/c\"},"
            + "{\"title\":\"d\",\"author\":\"Lap\",\"date\":\"2026-12-01 08:00:00\",\"link\":\"http://x.example/d\"},"
            + "{\"title\":\"e\",\"author\":\"Lap\",\"date\":\"2026-12-01 08:00:00\",\"link\":\"http://x.example/e\"}]},"
            + "{\"articles\":[]}]";

    @Test
    public void onlyAFirstCategoryOfThreeArticlesGetsTheAdvertAndNullAuthorFallsBackToTheCategory() {
        MyAnimatedExpandableListAdapter adapter =
                new MyAnimatedExpandableListAdapter(Robolectric.buildActivity(Activity.class).get());
        adapter.setData(FeedParser.parse(FEED, true));

        // The third, header-less category yields no group.
        assertEquals("a category without a header is skipped", 2, adapter.getGroupCount());
        assertTrue(adapter.getGroup(0).isOpenByDefault());
        assertFalse(adapter.getGroup(1).isOpenByDefault());
        // Each group holds only its articles: the first category has two articles and the second
        // is not first, so no advert row is added to either.
        assertEquals(2, adapter.getRealChildrenCount(0));
        assertEquals(3, adapter.getRealChildrenCount(1));
        // A null author falls back to the category title, while a given author becomes the source.
        assertEquals("Első", ((Article) adapter.getChild(0, 0)).getSource());
        assertEquals("Lap", ((Article) adapter.getChild(0, 1)).getSource());
    }

    @Test
    public void aRecycledAdvertRowNeverShowsTheImageOfItsEarlierAdvert() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        MyAnimatedExpandableListAdapter adapter = new MyAnimatedExpandableListAdapter(activity);
        MyAnimatedExpandableListAdapter.GroupItem group = new MyAnimatedExpandableListAdapter.GroupItem("Első", true);
        group.addChild(new Advert("http://forrest.adverticum.net/img/advert.png", "http://x.example/1", 720, 320));
        group.addChild(new Advert("http://nincs.example/advert.png", "http://x.example/2", 720, 320));
        adapter.setData(Collections.singletonList(group));

        // The row built for the first advert is passed back in as the recycled view for the
        // second, as a list does on scrolling.
        View row = adapter.getRealChildView(0, 0, false, null, new FrameLayout(activity));
        adapter.getRealChildView(0, 1, true, row, new FrameLayout(activity));
        // Only the first advert's image is served by the local ad server's /img/ path.
        ImageView image = row.findViewById(R.id.advertImage);
        // The loaders' results reach the main thread one at a time: the first advert's never shows.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            // Drains the main looper one task at a time for a second, and checks after each task
            // that the rebound row never received the first advert's image.
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertNull(image.getDrawable());
        }
    }

    @Test
    public void advertIsNullWhenTheAdServerRefusesAndTheUserIdIsCached() {
        // The server returns 403 for an id it never issued, and getAdvert then returns null.
        prefs().setAdvertUser("ismeretlen");
        assertNull(AdvertUtil.getAdvert());

        // With no cached id, getAdvert fetches a new one, stores it in prefs, and gets an advert
        // whose click URL ends in that id.
        prefs().setAdvertUser(null);
        Advert first = AdvertUtil.getAdvert();
        String userId = prefs().getAdvertUser();
        assertNotNull(userId);
        assertTrue(first.getUrl().endsWith(userId));
        // The server echoes the width and height it was asked for, so a ratio of 320/720 ≈ 0.444
        // shows the request asked for 720 by 320.
        assertEquals(320 / 720.0, first.getRatio(), 1e-9);

        // A second call reuses the cached id, so the stored id and the advert URL stay the same.
        Advert second = AdvertUtil.getAdvert();
        assertEquals(userId, prefs().getAdvertUser());
        assertEquals(first.getUrl(), second.getUrl());
    }
}
