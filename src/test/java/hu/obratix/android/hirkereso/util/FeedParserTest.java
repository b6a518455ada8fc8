package hu.obratix.android.hirkereso.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import hu.obratix.android.hirkereso.AppTestBase;
import hu.obratix.android.hirkereso.adapter.MyAnimatedExpandableListAdapter;
import hu.obratix.android.hirkereso.model.Advert;
import hu.obratix.android.hirkereso.model.Article;

import org.junit.Test;
import org.robolectric.Robolectric;

/** FeedParser, and AdvertUtil beneath it, against the stub ad server. */
public class FeedParserTest extends AppTestBase {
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

        assertEquals("a category without a header is skipped", 2, adapter.getGroupCount());
        assertTrue(adapter.getGroup(0).isOpenByDefault());
        assertFalse(adapter.getGroup(1).isOpenByDefault());
        assertEquals(2, adapter.getRealChildrenCount(0));
        assertEquals(3, adapter.getRealChildrenCount(1));
        assertEquals("Első", ((Article) adapter.getChild(0, 0)).getSource());
        assertEquals("Lap", ((Article) adapter.getChild(0, 1)).getSource());
    }

    @Test
    public void advertIsNullWhenTheAdServerRefusesAndTheUserIdIsCached() {
        prefs().setAdvertUser("ismeretlen");
        assertNull(AdvertUtil.getAdvert());

        prefs().setAdvertUser(null);
        Advert first = AdvertUtil.getAdvert();
        String userId = prefs().getAdvertUser();
        assertNotNull(userId);
        assertTrue(first.getUrl().endsWith(userId));
        assertEquals(320 / 720.0, first.getRatio(), 1e-9);

        Advert second = AdvertUtil.getAdvert();
        assertEquals(userId, prefs().getAdvertUser());
        assertEquals(first.getUrl(), second.getUrl());
    }
}
