/*
 * Fetches one URL's body as UTF-8 text in the background and hands it to a
 * SearchAsyncTaskCallback. A loader TextView slides up when the task is created and down after the
 * result is delivered. doInBackground first waits out the 400 ms slide-in, and onPostExecute calls
 * onSuccess before starting the slide-out.
 */
package hu.obratix.android.hirkereso.util.task;

import android.net.http.AndroidHttpClient;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import hu.obratix.android.hirkereso.callback.SearchAsyncTaskCallback;
import hu.obratix.android.hirkereso.util.task.base.BaseAsyncTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SearchAsyncTask extends BaseAsyncTask<String, Integer, String> {
    private TextView loader;
    private SearchAsyncTaskCallback callbackHandler;
    private int screenHeight;
    private int animationDuration = 400;

    public SearchAsyncTask(SearchAsyncTaskCallback callbackHandler, TextView loader, int screenHeight) {
        this.loader = loader;
        this.callbackHandler = callbackHandler;
        this.screenHeight = screenHeight;

        // Unlike HttpGetAsyncTask, there is no cache check: the slide-in always plays when a
        // loader is given, starting screenHeight pixels below and ending in place.
        if (loader != null) {
            loader.setVisibility(View.VISIBLE);
            TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, screenHeight, 0.0f);
            animation.setFillAfter(true);
            animation.setDuration(animationDuration);
            loader.startAnimation(animation);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // An interrupt only shortens the wait; the request still runs.
            Thread.sleep(animationDuration);
        } catch (InterruptedException e) {
        }

        // Starting from an empty string means a non-200 status, an empty entity and any exception
        // all deliver "" to onSuccess. An empty result is therefore how a failure reaches the
        // callback.
        String result = "";
        AndroidHttpClient mClient = AndroidHttpClient.newInstance("Android");
        HttpGet getRequest = new HttpGet(params[0]);
        try {
            HttpResponse getResponse = mClient.execute(getRequest);
            final int statusCode = getResponse.getStatusLine().getStatusCode();

            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity getResponseEntity = getResponse.getEntity();
                if (getResponseEntity != null) {
                    result = EntityUtils.toString(getResponseEntity, HTTP.UTF_8);
                }
            }
        } catch (Exception e) {
            Log.e("SearchAsyncTask", "Error while HTTP get:", e);
        } finally {
            if (mClient != null) {
                mClient.close();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Called on every completion, failures included, and before the loader starts moving out.
        callbackHandler.onSuccess(result);

        if (loader != null) {
            TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, screenHeight);
            animation.setFillAfter(true);
            animation.setDuration(animationDuration);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE takes the loader out of layout once the slide-out ends; fillAfter alone
                    // would leave it drawn off-screen at screenHeight.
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
