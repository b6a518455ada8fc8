/*
 * Wraps one private SharedPreferences file that holds plain strings, saved search strings,
 * favorite articles and an advert user value. Every write goes through setString, which commits at
 * once. Saved searches and favorites are stored as JSON array text. The saved-search reader also
 * accepts comma-separated text when the stored value is not a JSON array. Favorites are matched by
 * link only.
 */
package hu.obratix.android.hirkereso.core;

import android.content.Context;
import android.content.SharedPreferences;

import hu.obratix.android.hirkereso.model.Article;
import hu.obratix.android.hirkereso.model.SavedSearch;
import hu.obratix.android.hirkereso.model.Selectable;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Preferences {
    private static final String SHARED_PREFERENCE = "HirkeresoSharedPrefs";
    private static final String SAVED_SEARCHES = "savedSearchesPref";
    public static final String FAVORITES_ARTICLES = "FavouritesArticles";
    private static final String ADVERT_USER = "advert_user";

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public Preferences(Context context) {
        prefs = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
    }

    public void setString(String key, String value) {
        // Each call takes a fresh editor and commits it synchronously, so the value is written
        // before the method returns.
        editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String key) {
        // Returns null when the key was never set; isRefreshNeeded and loadContent use that to
        // detect a missing timestamp or cache.
        return prefs.getString(key, null);
    }

    public List<String> getSavedSearchesList() {
        List<String> list = new ArrayList<>();
        String result = prefs.getString(SAVED_SEARCHES, "");
        // Stored as a json array, so a search may hold commas.
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i=0; i<jsonArray.length(); i++) {
                list.add(jsonArray.getString(i));
            }
            return list;
        } catch (JSONException e) {
            // An older comma-separated value; StringTokenizer skips empty tokens, so a missing or
            // empty value gives an empty list.
        }

        // For example, "news,sport" gives ["news", "sport"] and ",,a" gives only ["a"], because
        // empty tokens are skipped.
        StringTokenizer token = new StringTokenizer(result, ",");
        while (token.hasMoreElements()) {
            list.add(token.nextElement().toString());
        }

        return list;
    }

    public void setSavedSearchesList(List<Selectable> savedSearches) {
        JSONArray jsonArray = new JSONArray();
        for (Selectable item : savedSearches) {
            // Every Selectable's model must be a SavedSearch. Any other model makes this cast
            // throw before anything is stored.
            SavedSearch savedSearch = (SavedSearch) item.getModel();
            jsonArray.put(savedSearch.getSearchString());
        }

        setString(SAVED_SEARCHES, jsonArray.toString());
    }

    public void setFavoriteArticles(List<Article> articles) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (Article a : articles) {
                JSONObject object = new JSONObject();
                object.put("title", a.getTitle());
                // The source is written under "author" and read back from that key in
                // getFavoriteArticles, so both methods must keep the same key names.
                object.put("author", a.getSource());
                object.put("date", a.getPublicated());
                object.put("link", a.getLink());
                jsonArray.put(object);
            }

            // The whole array replaces the stored value, so callers must pass the full favorites
            // list, not only additions.
            setString(FAVORITES_ARTICLES, jsonArray.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Article> getFavoriteArticles() {
        List<Article> list = new ArrayList<>();
        String json = prefs.getString(FAVORITES_ARTICLES, null);
        if (json != null) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i=0; i<jsonArray.length(); i++) {
                    JSONObject o = jsonArray.optJSONObject(i);
                    // optString gives an empty string for a missing key, so an entry that lacks a
                    // field still becomes an Article with that field empty.
                    Article a = new Article(
                        o.optString("title"),
                        o.optString("author"),
                        o.optString("date"),
                        o.optString("link")
                    );

                    list.add(a);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    public boolean isFavoriteArticle(Article article) {
        // Rereads and parses the stored JSON on every call. Two articles count as the same
        // favorite when their links are equal, whatever their titles.
        for (Article a : getFavoriteArticles()) {
            if (a.getLink().equals(article.getLink())) {
                return true;
            }
        }

        return false;
    }

    public String getAdvertUser() {
        return getString(ADVERT_USER);
    }

    public void setAdvertUser(String advertUser) {
        setString(ADVERT_USER, advertUser);
    }
}
