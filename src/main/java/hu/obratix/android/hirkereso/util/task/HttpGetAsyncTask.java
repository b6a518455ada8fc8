/*
 * Downloads a feed over HTTP, parses it with FeedParser and passes the groups to a
 * ParseJsonCallback, while a loader TextView slides in and out. The constructor starts the
 * slide-in, and doInBackground waits the same 400 ms before sending the request. onPostExecute
 * reports the result before sliding the loader out. The raw JSON of each successful parse is also
 * stored in the preferences.
 */
package hu.obratix.android.hirkereso.util.task;

import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import hu.obratix.android.hirkereso.adapter.MyAnimatedExpandableListAdapter.GroupItem;
import hu.obratix.android.hirkereso.callback.ParseJsonCallback;
import hu.obratix.android.hirkereso.core.MyApplication;
import hu.obratix.android.hirkereso.util.FeedParser;
import hu.obratix.android.hirkereso.util.task.base.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpGetAsyncTask extends BaseAsyncTask<String, Integer, List<GroupItem>> {
    private TextView loader;
    private ParseJsonCallback callbackHandler;
    private int screenHeight;
    private Boolean useAdvert;
    private int animationDuration = 400;
    private boolean hideLoader = false;

    public HttpGetAsyncTask(ParseJsonCallback handler, TextView loader, int screenHeight, Boolean useAdvert, boolean hideLoader, boolean hasCache) {
        this.loader = loader;
        this.callbackHandler = handler;
        this.screenHeight = screenHeight;
        this.useAdvert = useAdvert;
        this.hideLoader = hideLoader;

        // The loader is shown unless hideLoader is set. It slides up from screenHeight below its
        // place only when no cached content exists; with a cache it simply appears.
        if (loader != null && !this.hideLoader) {
            loader.setVisibility(View.VISIBLE);
            if (!hasCache) {
                TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, screenHeight, 0.0f);
                animation.setFillAfter(true);
                animation.setDuration(animationDuration);
                loader.startAnimation(animation);
            }
        }
    }

    @Override
    protected List<GroupItem> doInBackground(String... params) {
        Log.i("doInBackground", "HttpGetAsyncTask");
        try {
            // An interrupt only cuts the wait short; the request still runs.
            Thread.sleep(animationDuration);
        } catch (InterruptedException e) {
        }

        AndroidHttpClient mClient = AndroidHttpClient.newInstance("Android");
        HttpGet getRequest = new HttpGet(params[0]);
        try {
            HttpResponse getResponse = mClient.execute(getRequest);
            final int statusCode = getResponse.getStatusLine().getStatusCode();

            // Non-200 answers yield an empty list rather than null, and nothing is cached.
            if (statusCode != HttpStatus.SC_OK) {
                return new ArrayList<>();
            }

            HttpEntity getResponseEntity = getResponse.getEntity();
            if (getResponseEntity != null) {
                String feedData = EntityUtils.toString(getResponseEntity, HTTP.UTF_8);
                List<GroupItem> result = FeedParser.parse(feedData, useAdvert);
                // The key uses the URL's last path segment, so a URL whose path ends in /sport is
                // stored under feed_sport. The write happens only after parsing succeeded, since a
                // parse exception skips it.
                String cacheKey = "feed_" + Uri.parse(params[0]).getLastPathSegment();
                MyApplication.getInstance().getPreferences().setString(cacheKey, feedData);
                return result;
            }
        } catch (Exception e) {
            // Network and parse errors alike fall through to the empty list below, so
            // doInBackground returns a list on every path.
            Log.e("HttpGetAsyncTask", "Error while HTTP get:", e);
        } finally {
            if (mClient != null) {
                mClient.close();
            }
        }

        return new ArrayList<>();
    }

    @Override
    protected void onPostExecute(List<GroupItem> groups) {
        super.onPostExecute(groups);
        Log.i("onPostExecute", "HttpGetAsyncTask");
        // The callback runs before the slide-out. The slide-out runs even when the slide-in was
        // skipped for cached content.
        callbackHandler.onReady(groups);

        if (loader != null && !hideLoader) {
            TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, screenHeight);
            animation.setFillAfter(true);
            animation.setDuration(animationDuration);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // setFillAfter keeps the loader drawn at its off-screen end position; GONE
                    // then removes it from layout once the animation ends.
                    loader.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            loader.startAnimation(animation);
        }
    }

}
