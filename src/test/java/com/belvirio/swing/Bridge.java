package com.belvirio.swing;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.apache.cordova.ExposedJsApi;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Drives Cordova's bridge as cordova.js does: the gap_init prompt, then _cordovaNative.exec. */
class Bridge {
    private final WebView webView;
    private final ExposedJsApi api;
    private final int secret;
    private int callbackId;

    Bridge(WebView webView) {
        this.webView = webView;
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), "", "gap_init:0", result);
        this.secret = Integer.parseInt(result.getStringResult());
        this.api = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
    }

    /** Runs the action and returns the answers that Cordova queued for the page. */
    String exec(String action, String argsJson) throws Exception {
        String answers = api.exec(secret, "SwingInterfacePlugin", action, "SwingInterfacePlugin" + (++callbackId), argsJson);
        ShadowLooper.idleMainLooper();
        String later = api.retrieveJsMessages(secret, false);
        return (answers == null ? "" : answers) + (later == null ? "" : later);
    }
}
