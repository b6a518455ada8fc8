/*
 * Overrides the page-started, page-finished and error callbacks of WebViewClient with empty
 * bodies, so a WebView using this client does nothing on those events.
 */
package hu.obratix.android.hirkereso.util;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ArticleViewWebViewClient extends WebViewClient {

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {

    }

    @Override
    public void onPageFinished(WebView webView, String s) {

    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

    }
}
