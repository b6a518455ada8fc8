/*
 * Round-trips saved searches and favourite articles through the Preferences that MyApplication
 * hands out, and checks how each is read back. Each Robolectric test starts with a fresh
 * application, so both lists begin empty.
 */
package hu.obratix.android.hirkereso.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hu.obratix.android.hirkereso.AppTestBase;
import hu.obratix.android.hirkereso.model.Article;
import hu.obratix.android.hirkereso.model.SavedSearch;
import hu.obratix.android.hirkereso.model.Selectable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class PreferencesTest extends AppTestBase {

    @Test
    public void savedSearchesWithCommasSurviveARoundTripAndAnEmptyListStaysEmpty() {
        assertTrue(prefs().getSavedSearchesList().isEmpty());
        // A search that contains a comma must come back as one entry, so the list form is not
        // split on commas.
        prefs().setSavedSearchesList(Arrays.asList(new Selectable(new SavedSearch("híd")), new Selectable(new SavedSearch("forint, euró"))));
        assertEquals(Arrays.asList("híd", "forint, euró"), prefs().getSavedSearchesList());

        // A plain comma-joined string written straight under the same key is split on its commas,
        // so both stored forms are read.
        prefs().setString("savedSearchesPref", "híd,forint");
        assertEquals("an older comma-separated value is still read", Arrays.asList("híd", "forint"), prefs().getSavedSearchesList());

        // Writing an empty list must read back as an empty list.
        prefs().setSavedSearchesList(new ArrayList<Selectable>());
        assertTrue(prefs().getSavedSearchesList().isEmpty());
    }

    @Test
    public void favouritesSurviveARoundTripAndAreFoundByLink() {
        assertTrue(prefs().getFavoriteArticles().isEmpty());
        prefs().setFavoriteArticles(Collections.singletonList(
                new Article("Cím", "Forrás", "2026-12-01 08:00:00", "http://x.example/1")));

        List<Article> stored = prefs().getFavoriteArticles();
        assertEquals(1, stored.size());
        assertEquals("Cím", stored.get(0).getTitle());
        assertEquals("Forrás", stored.get(0).getSource());
        assertEquals("2026-12-01 08:00:00", stored.get(0).getPublicated());
        // Favourites are matched by link alone: a different title with the same link counts as
        // favourite, while the same title with another link does not.
        assertTrue(prefs().isFavoriteArticle(new Article("Más cím", "", "", "http://x.example/1")));
        assertFalse(prefs().isFavoriteArticle(new Article("Cím", "Forrás", "", "http://x.example/2")));
    }
}
