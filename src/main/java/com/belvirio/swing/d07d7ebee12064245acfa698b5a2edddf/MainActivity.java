package com.belvirio.swing.d07d7ebee12064245acfa698b5a2edddf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.belvirio.swing.webview.SwingWebViewUtils;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebViewEngine;

public class MainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Android 13+: create the default notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            NotificationChannel channel = new NotificationChannel ("channel_id", "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel (channel);
        }

        // enable Cordova apps to be started in the background
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }

        init();

        SystemWebViewEngine engine = (SystemWebViewEngine) appView.getEngine();
        WebView view = ((WebView) engine.getView());

        // Swing WebViewUtils
        SwingWebViewUtils swingWebViewUtils = new SwingWebViewUtils();
        swingWebViewUtils.init(view, engine, this);

        loadUrl(launchUrl);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            SystemWebViewEngine engine = (SystemWebViewEngine) appView.getEngine();
            WebView view = ((WebView) engine.getView());

            if (!view.hasFocus())
            {
                view.dispatchKeyEvent (event);
                return true;
            }

            return super.dispatchKeyEvent (event);
        }

        return super.dispatchKeyEvent (event);
    }
}
