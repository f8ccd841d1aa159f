package com.belvirio.swing.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.apache.cordova.engine.SystemWebViewEngine;

public class SwingWebViewUtils {

    // main webview: the chrome client for popups, fullscreen video and camera/mic
    public void init(WebView webView, SystemWebViewEngine engine, Activity activity) {
        SwingWebViewChromeClient chromeClient = new SwingWebViewChromeClient(engine, activity);
        webView.setWebChromeClient(chromeClient);
        initForSub(webView, engine, activity);
        webView.addJavascriptInterface(new VideoEnabledInterface(activity, chromeClient), "_VideoEnabledWebView");
    }

    // popup webview: the settings for the page it opens
    public void initForSub(WebView webView, SystemWebViewEngine engine, Activity activity) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
    }

    // called by the script that SwingWebViewChromeClient injects when a video ends
    public static class VideoEnabledInterface {
        private final Activity activity;
        private final SwingWebViewChromeClient chromeClient;

        VideoEnabledInterface(Activity activity, SwingWebViewChromeClient chromeClient) {
            this.activity = activity;
            this.chromeClient = chromeClient;
        }

        @JavascriptInterface
        public void notifyVideoEnd() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chromeClient.onHideCustomView();
                }
            });
        }
    }
}
