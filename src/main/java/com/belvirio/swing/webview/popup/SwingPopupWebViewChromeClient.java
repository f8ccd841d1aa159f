package com.belvirio.swing.webview.popup;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class SwingPopupWebViewChromeClient extends WebChromeClient {
    private InternalInterface internalInterface;

    public SwingPopupWebViewChromeClient(InternalInterface internalInterface) {
        this.internalInterface = internalInterface;
    }

    // window.close() of the popup page
    @Override
    public void onCloseWindow(WebView window) {
        this.internalInterface.onCloseWindow(window);
    }

    public interface InternalInterface {
        void onCloseWindow(WebView window);
    }
}
