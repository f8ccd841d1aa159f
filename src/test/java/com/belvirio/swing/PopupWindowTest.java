package com.belvirio.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.belvirio.swing.d07d7ebee12064245acfa698b5a2edddf.MainActivity;
import com.belvirio.swing.d07d7ebee12064245acfa698b5a2edddf.R;
import com.belvirio.swing.layout.CustomRelativeLayout;
import com.belvirio.swing.webview.popup.SwingPopupWebViewChromeClient;
import com.belvirio.swing.webview.popup.SwingPopupWebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PopupWindowTest {
    private MainActivity activity;
    private WebView webView;
    private ViewGroup mainGroup;

    @Before
    public void setUp() {
        activity = MainActivityTest.start(null);
        webView = MainActivityTest.mainWebView(activity);
        mainGroup = (ViewGroup) webView.getParent();
    }

    /** window.open in the page: the web view asks the chrome client for a window through a transport. */
    private WebView openWindow() {
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message));
        ShadowLooper.idleMainLooper();
        return transport.getWebView();
    }

    private CustomRelativeLayout popupLayout() {
        return (CustomRelativeLayout) mainGroup.findViewWithTag("PopupView");
    }

    private void assertClosed() {
        assertNull(popupLayout());
        assertSame(webView, mainGroup.getChildAt(mainGroup.getChildCount() - 1));
    }

    @Test
    public void windowOpenShowsPopupOverMainView() {
        WebView popup = openWindow();
        CustomRelativeLayout layout = popupLayout();
        assertSame(layout, mainGroup.getChildAt(mainGroup.getChildCount() - 1));
        ViewGroup holder = layout.findViewById(R.id.swing_main_webview_layout);
        assertSame(popup, holder.getChildAt(0));
        assertTrue(shadowOf(popup).getWebViewClient() instanceof SwingPopupWebViewClient);
        assertTrue(shadowOf(popup).getWebChromeClient() instanceof SwingPopupWebViewChromeClient);
        assertTrue(popup.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void popupClosesByButtonWindowCloseAndBackKey() {
        openWindow();
        assertTrue(popupLayout().findViewById(R.id.swing_webview_popup_close_button).performClick());
        assertClosed();

        WebView popup = openWindow();
        shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
        assertClosed();

        openWindow();
        shadowOf(webView).pushEntryToHistory("https://localhost/index.html");
        shadowOf(webView).pushEntryToHistory("https://localhost/second.html");
        assertTrue(popupLayout().findViewById(R.id.swing_webview_popup_close_button).requestFocus());
        activity.getWindow().injectInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.getWindow().injectInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertClosed();
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void secondWindowOpenReplacesFirstPopupWebView() {
        openWindow();
        WebView second = openWindow();
        ViewGroup holder = popupLayout().findViewById(R.id.swing_main_webview_layout);
        assertEquals(1, holder.getChildCount());
        assertSame(second, holder.getChildAt(0));
        int layouts = 0;
        for (int i = 0; i < mainGroup.getChildCount(); i++) {
            if (mainGroup.getChildAt(i) instanceof CustomRelativeLayout) layouts++;
        }
        assertEquals(1, layouts);
    }

    @Test
    public void popupDownloadGoesToDownloadManagerWithCookiesAndAgent() {
        WebView popup = openWindow();
        String url = "https://example.com/export?id=7";
        CookieManager.getInstance().setCookie(url, "session=abc");
        shadowOf(popup).getDownloadListener().onDownloadStart(url, "SwingAgent/1.0",
                "attachment; filename=\"report.csv\"", "text/csv", 10);

        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloadManager).getRequestCount());
        DownloadManager.Request request = shadowOf(downloadManager).getRequest(0);
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("cookie", "session=abc")));
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("User-Agent", "SwingAgent/1.0")));
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/report.csv"));
        assertEquals("text/csv", shadowOf(request).getMimeType());
    }
}
