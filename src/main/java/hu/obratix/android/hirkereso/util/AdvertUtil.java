/*
 * Fetches one image advert in two HTTP steps: a user id got by GET once and then kept in the app
 * preferences, and a JSON POST carrying that id whose JSON answer becomes an Advert. getAdvert
 * runs both steps on the calling thread, blocking up to the timeouts, and turns any failure along
 * the way into null.
 */
package hu.obratix.android.hirkereso.util;

import hu.obratix.android.hirkereso.core.MyApplication;
import hu.obratix.android.hirkereso.model.Advert;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AdvertUtil {

    public final static String URL_ADVERT_USER_ID = "http://forrest.adverticum.net/iaur/";
    public final static String URL_ADVERT = "http://forrest.adverticum.net/ia/";

    /**
     * Returns null when no user id is available, when the advert request yields nothing, or when
     * any exception is thrown. That includes a JSONException for a missing image, url, width or
     * height key.
     */
    public static Advert getAdvert() {
        try {
            String userId = getUserId();
            if (userId != null) {
                String jsonAdvert = getAdvertContent(userId);
                if (jsonAdvert != null) {
                    JSONObject json = new JSONObject(jsonAdvert);
                    String imageLink = json.getString("image");
                    String link = json.getString("url");
                    Integer width = json.getInt("width");
                    Integer height = json.getInt("height");
                    return new Advert(imageLink, link, width, height);
                }
            }
        } catch (Exception e) {
            //Do nothing
        }
        return null;
    }

    /**
     * The stored id is reused on every later call; it is fetched only while the preference holds
     * null. A non-200 answer or an empty entity leaves userId null and stores nothing, so the next
     * call asks again. Network exceptions propagate to getAdvert's catch.
     */
    private static String getUserId() throws ClientProtocolException, IOException {
        String userId = MyApplication.getInstance().getPreferences().getAdvertUser();
        if (userId == null) {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(URL_ADVERT_USER_ID);
            // The GET waits at most 60 seconds for data; no connect timeout is set here.
            HttpConnectionParams.setSoTimeout(httpGet.getParams(), 60000);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    userId = EntityUtils.toString(entity, "UTF-8");
                    MyApplication.getInstance().getPreferences().setAdvertUser(userId);
                }
            }
            // Releases the connection, whose body is left unread on a non-200 answer.
            httpClient.getConnectionManager().shutdown();
        }
        return userId;
    }

    /**
     * Sends the id with fixed zone and app values, a requested size of 720 by 320 and an IMAGE
     * type, all as JSON strings, and returns the raw response body.
     */
    private static String getAdvertContent(String userId) throws ClientProtocolException, IOException {
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
        try {
            JSONStringer json = new JSONStringer()
                    .object()
                    .key("userid").value(userId)
                    .key("zoneid").value("YOUR_ZONE_ID")
                    .key("appid").value("YOUR_APP_ID")
                    .key("width").value("720")
                    .key("height").value("320")
                    .key("types").value("IMAGE")
                    .endObject();

            HttpPost httpPost = new HttpPost(URL_ADVERT);

            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            httpPost.setEntity(new StringEntity(json.toString()));

            // Allows 45 seconds to connect and 60 seconds of silence while reading.
            HttpConnectionParams.setConnectionTimeout(httpPost.getParams(), 45 * 1000);
            HttpConnectionParams.setSoTimeout(httpPost.getParams(), 60000);

            HttpResponse response = defaultHttpClient.execute(httpPost);
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    return EntityUtils.toString(entity, "UTF-8");
                }
            }
        } catch (Exception e) {
            //Do nothing
        } finally {
            // Releases the connection on every path, the advert's answer included.
            defaultHttpClient.getConnectionManager().shutdown();
        }

        // Reached on a non-200 status, an empty entity or a caught exception.
        return null;
    }
}
