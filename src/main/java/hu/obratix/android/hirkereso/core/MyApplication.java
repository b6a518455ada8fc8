/*
 * Holds the process-wide Application object and its shared settings. The constructor stores the
 * instance in a static field so any code can reach it through getInstance, and onCreate builds the
 * Preferences wrapper that getPreferences hands out. The class also keeps the feed and search
 * endpoint constants and two static fields that track the no-internet dialog.
 */
package hu.obratix.android.hirkereso.core;

import android.app.Application;
import android.content.DialogInterface;

public class MyApplication extends Application {
    private static MyApplication sInstance;
    private Preferences mPrefs;

    public static final String FEED_TOP_URL = "http://rss.newsportal.example/api.fc/dobozpage/147.json?partner=android";
    public static final String FEED_TOPIC_URL = "http://rss.newsportal.example/api.fc/dobozpage/148.json?partner=android";
    public static final String FEED_SOURCE_URL = "http://rss.newsportal.example/api.fc/dobozpage/149.json?partner=android";
    public static final String FEED_FRESH_URL = "http://rss.newsportal.example/api.fc/dobozpage/150.json?partner=android";
    public static final String URL_SEARCH = "http://rss.newsportal.example/api.fc/search/";
    public static final int DIALOG_NO_INTERNET = 1;
    /**
     * ArticleTabFragment.refreshContent reads this and does not open another no-internet dialog
     * while it is true.
     */
    public static Boolean isVisibleAlertDialog = false;
    public static DialogInterface mNoInternetDialog = null;

    public MyApplication() {
        sInstance = this;
    }

    public static MyApplication getInstance() { return sInstance; }

    @Override
    public void onCreate() {
        super.onCreate();
        // getPreferences returns null until this runs, because the field is set only here.
        mPrefs = new Preferences(this);
    }

    public Preferences getPreferences() {
        return mPrefs;
    }
}
