package com.belvirio.swing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.belvirio.swing.d07d7ebee12064245acfa698b5a2edddf.MainActivity;
import com.belvirio.swing.webview.SwingWebViewChromeClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SwingWebViewChromeClientTest {
    private MainActivity activity;
    private WebView webView;
    private SwingWebViewChromeClient chromeClient;
    private boolean hidden;

    @Before
    public void setUp() {
        activity = MainActivityTest.start(null);
        webView = MainActivityTest.mainWebView(activity);
        chromeClient = (SwingWebViewChromeClient) shadowOf(webView).getWebChromeClient();
    }

    private FrameLayout showVideo(View player) {
        FrameLayout frame = new FrameLayout(activity);
        player.setFocusable(true);
        player.setFocusableInTouchMode(true);
        frame.addView(player);
        player.requestFocus();
        chromeClient.onShowCustomView(frame, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden = true;
            }
        });
        return frame;
    }

    private boolean fullscreen() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void mainWebViewGetsTheAppsChromeClientAndOpensWindows() {
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getJavaScriptCanOpenWindowsAutomatically());
        assertTrue(webView.getSettings().supportMultipleWindows());
    }

    @Test
    public void videoPlaysFullscreenUntilHiddenOrCompleted() {
        FrameLayout frame = showVideo(new VideoView(activity));
        View holder = (View) frame.getParent();
        assertSame(activity.getWindow().getDecorView(), holder.getParent());
        assertTrue(fullscreen());

        chromeClient.onHideCustomView();
        assertNull(holder.getParent());
        assertFalse(fullscreen());
        assertTrue(hidden);

        hidden = false;
        VideoView video = new VideoView(activity);
        holder = (View) showVideo(video).getParent();
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertNull(holder.getParent());
        assertFalse(fullscreen());
        assertTrue(hidden);
    }

    @Test
    public void pageScriptEndsSurfaceViewVideo() throws Exception {
        FrameLayout frame = showVideo(new SurfaceView(activity));
        View holder = (View) frame.getParent();
        assertTrue(fullscreen());
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("_VideoEnabledWebView.notifyVideoEnd();"));

        Object javascriptInterface = shadowOf(webView).getJavascriptInterface("_VideoEnabledWebView");
        javascriptInterface.getClass().getMethod("notifyVideoEnd").invoke(javascriptInterface);
        ShadowLooper.idleMainLooper();
        assertNull(holder.getParent());
        assertFalse(fullscreen());
    }

    private static class PageRequest extends PermissionRequest {
        private final String[] resources;
        String[] granted;
        boolean denied;

        PageRequest(String... resources) {
            this.resources = resources;
        }

        @Override
        public Uri getOrigin() {
            return Uri.parse("https://localhost/");
        }

        @Override
        public String[] getResources() {
            return resources;
        }

        @Override
        public void grant(String[] resources) {
            granted = resources;
        }

        @Override
        public void deny() {
            denied = true;
        }
    }

    @Test
    public void cameraAndMicAreGrantedOnlyWithAndroidPermission() {
        PageRequest mic = new PageRequest(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chromeClient.onPermissionRequest(mic);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(mic.granted);
        assertTrue(mic.denied);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PageRequest camera = new PageRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chromeClient.onPermissionRequest(camera);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertArrayEquals(camera.getResources(), camera.granted);
    }
}
