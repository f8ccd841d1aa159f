package com.belvirio.swing.webview.popup;

import android.webkit.WebViewClient;

/**
 * The popup's WebViewClient: with it, the popup's pages and links load inside the popup web view.
 */
public class SwingPopupWebViewClient extends WebViewClient {
}
