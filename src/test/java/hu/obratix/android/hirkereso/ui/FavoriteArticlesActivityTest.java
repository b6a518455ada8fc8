/*
 * Stores three favourite articles, starts FavoriteArticlesActivity and drives its list. Rows are
 * laid out, a tap on a row opens the article viewer, and ticking row checkboxes starts an action
 * mode. That mode's delete item removes the ticked articles from both the preferences and the
 * list. The action mode is read from the activity's private mMode field.
 */
package hu.obratix.android.hirkereso.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ActionMode;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import hu.obratix.android.hirkereso.AppTestBase;
import hu.obratix.android.hirkereso.R;
import hu.obratix.android.hirkereso.model.Article;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FavoriteArticlesActivityTest extends AppTestBase {
    /**
     * Id of the delete item in the action mode's menu.
     */
    static final int ACTION_DELETE = 1;

    @Test
    public void listsOpensAndDeletesSelectedFavourites() throws Exception {
        List<Article> favourites = Arrays.asList(
                new Article("Első", "A", "2026-12-01 08:00:00", "http://x.example/1"),
                new Article("Második", "B", "2026-12-02 08:00:00", "http://x.example/2"),
                new Article("Harmadik", "C", "2026-12-03 08:00:00", "http://x.example/3"));
        // Written before the activity is built, so the list is filled from these three articles on
        // creation.
        prefs().setFavoriteArticles(favourites);
        FavoriteArticlesActivity activity = Robolectric.buildActivity(FavoriteArticlesActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // Robolectric lays out no rows by itself; populateItems creates one child view per item,
        // three here.
        shadowOf(list).populateItems();
        assertEquals(3, list.getChildCount());
        assertEquals("Második", ((TextView) list.getChildAt(1).findViewById(R.id.textTitle)).getText().toString());

        // Tapping row 1 starts ArticleViewActivity with that row's article, identified here by its
        // link.
        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://x.example/2", ((Article) opened.getParcelableExtra(ArticleViewActivity.SELECTED_ARTICLE)).getLink());

        // Rows 0 and 2 are ticked and row 1 is left alone; the next lines read mMode, so ticking
        // must have started the action mode by then.
        list.getChildAt(0).findViewById(R.id.selectChk).performClick();
        list.getChildAt(2).findViewById(R.id.selectChk).performClick();
        assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.selectChk)).isChecked());
        ((ActionMode) field(activity, "mMode")).getMenu().performIdentifierAction(ACTION_DELETE, 0);

        // Only the unticked middle article survives, both in the preferences and in the adapter.
        List<Article> left = prefs().getFavoriteArticles();
        assertEquals(1, left.size());
        assertEquals("http://x.example/2", left.get(0).getLink());
        assertEquals(1, list.getAdapter().getCount());
    }
}
