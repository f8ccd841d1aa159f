package com.belvirio.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvirio.swing.d07d7ebee12064245acfa698b5a2edddf.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static WebView mainWebView(MainActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startLoadsLaunchPageAndCreatesChannel() {
        MainActivity activity = start(null);
        String loaded = shadowOf(mainWebView(activity)).getLastLoadedUrl();
        System.out.println("MainActivity started; its web view loaded " + loaded);
        assertEquals("https://localhost/index.html", loaded);
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notificationManager.getNotificationChannel("channel_id"));
        assertFalse(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void startInBackgroundMovesTaskBack() {
        Intent intent = new Intent().putExtra("cdvStartInBackground", true);
        assertTrue(shadowOf(start(intent)).isTaskMovedToBack());
    }

    @Test
    public void backKeyReachesMainWebViewWithoutFocus() {
        MainActivity activity = start(null);
        WebView view = mainWebView(activity);
        shadowOf(view).pushEntryToHistory("https://localhost/index.html");
        shadowOf(view).pushEntryToHistory("https://localhost/second.html");
        view.clearFocus();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(view).getGoBackInvocations());
    }
}
