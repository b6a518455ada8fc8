/*
 * Checks when ArticleTabFragment decides that its page must be downloaded again, by writing the
 * last-refresh time it reads straight into the preferences.
 */
package hu.obratix.android.hirkereso.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.LayoutInflater;

import hu.obratix.android.hirkereso.AppTestBase;
import hu.obratix.android.hirkereso.core.MyApplication;

import java.sql.Timestamp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ArticleTabFragmentTest extends AppTestBase {
    /**
     * The key under which the refresh time of the FEED_FRESH_URL page is read, as the assertions
     * below rely on.
     */
    private static final String KEY = "feed_last_refresh_150.json";

    @Test
    public void refreshIsNeededWithoutALastRefreshOrOnceItIsOverFifteenMinutesOld() {
        ArticleTabFragment fragment = new ArticleTabFragment();
        Bundle args = new Bundle();
        args.putString("url", MyApplication.FEED_FRESH_URL);
        fragment.setArguments(args);
        // onCreateView runs with a null container and no saved state before any check is made.
        fragment.onCreateView(LayoutInflater.from(RuntimeEnvironment.getApplication()), null, null);

        assertTrue(fragment.isRefreshNeeded());
        long now = System.currentTimeMillis();
        // Timestamp.toString gives the form yyyy-mm-dd hh:mm:ss.fffffffff; 16 minutes back needs a
        // refresh and 14 does not, so the limit lies between them.
        prefs().setString(KEY, new Timestamp(now - 16 * 60 * 1000).toString());
        assertTrue(fragment.isRefreshNeeded());
        prefs().setString(KEY, new Timestamp(now - 14 * 60 * 1000).toString());
        assertFalse(fragment.isRefreshNeeded());
        // A stored value that does not parse as a timestamp yields no refresh.
        prefs().setString(KEY, "tegnap");
        assertFalse(fragment.isRefreshNeeded());
    }
}
