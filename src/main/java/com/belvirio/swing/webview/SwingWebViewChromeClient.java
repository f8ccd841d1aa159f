/*
 * Extends Cordova's SystemWebChromeClient so that window.open popups appear as a second WebView
 * stacked over the main one, and HTML5 video plays fullscreen in a holder attached to the
 * activity's decor view. onCreateWindow builds a popup WebView and hands it back through the
 * WebViewTransport message. addSubWebView then wraps it in an inflated control layout placed in
 * the main view's parent, and the back key, the close button or the page's window.close remove it
 * through closeSubWebView. onShowCustomView and onHideCustomView share the fullscreen fields and
 * are expected to alternate; both call toggledFullscreenCallback, which reads isPopup to pick the
 * main or the popup WebView. Pages get camera and microphone access only when the app already
 * holds the matching Android permission.
 */
package com.belvirio.swing.webview;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.belvirio.swing.layout.CustomRelativeLayout;
import com.belvirio.swing.layout.SwingLayoutUtils;
import com.belvirio.swing.webview.popup.SwingPopupWebViewChromeClient;
import com.belvirio.swing.webview.popup.SwingPopupWebViewClient;

import java.util.ArrayList;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * This class is a subclass of SystemWebChromeClient
 * It customizes some behaviors, such as "window.open" popups and fullscreen video.
 */
public class SwingWebViewChromeClient extends SystemWebChromeClient implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener{
    // instance variable for MainActivity
    private Activity mActivity;


    /**
     * Cordova engine whose WebView is the main page; popup WebViews are created from its context
     * and set up together with it.
     */
    private SystemWebViewEngine parentEngine;

    /**
     * True from addSubWebView until closeSubWebView; decides whether fullscreen toggling works on
     * the popup or the main WebView, and whether createPopupWindow first detaches an existing
     * popup group.
     */
    private boolean isPopup = false;
    /**
     * Set when the fullscreen view's focused child is a SurfaceView and JavaScript is on;
     * doMediaChangeRotate then returns early, and onHideCustomView clears it.
     */
    private boolean isOldMediaPlayer = false;
    // instance variables for Main View
    private ViewGroup mMainViewGroup;

    // instance variables for Sub(Popup) View
    private CustomRelativeLayout mSubWebViewGroup;

    /**
     * Current popup WebView; replaced by each addSubWebView call and destroyed in closeSubWebView.
     */
    private WebView mSubWebView;

    // instance variables for video playable
    private boolean isVideoFullscreen;
    /**
     * Fullscreen frame handed over by WebView, together with its callback below; both are held
     * only between onShowCustomView and onHideCustomView.
     */
    private FrameLayout videoViewContainer;
    private CustomViewCallback videoViewCallback;

    private WebView mMainView;
    /**
     * Optional view returned by getVideoLoadingProgressView and hidden again in onPrepared; while
     * null, the superclass view is used.
     */
    private View loadingView;

    /**
     * Shared match-parent params, used both for the holder in the decor view and for the video
     * frame inside the holder.
     */
    private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private static final FrameLayout.LayoutParams COVER_CONTENT_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * Holder attached to the decor view during fullscreen; a new one is made per onShowCustomView
     * and it is set to null in onHideCustomView.
     */
    FullscreenHolder mFullscreenContainer;

    // constructor
    public SwingWebViewChromeClient(SystemWebViewEngine parentEngine, Activity mActivity) {
        super(parentEngine);
        this.mActivity = mActivity;
        // The parent is read once here, so the engine's view must already sit in a ViewGroup;
        // popups are later added to and removed from this same group.
        this.mMainViewGroup = (ViewGroup) parentEngine.getView().getParent();
        this.parentEngine = parentEngine;
        this.mMainView = (WebView) parentEngine.getView();
    }

    // for multiple webwindow
    public void createPopupWindow(WebView parentWebView, boolean isDialog, Message resultMsg) {
        // if there is a popup already, the popup should be removed.
        try {
            // Detaches the previous popup group before addSubWebView adds it again, so the same
            // group is not added to a parent twice; a failed removal is ignored.
            if (isPopup) this.mMainViewGroup.removeView(this.mSubWebViewGroup);
        } catch (Exception e) {

        }

        //make new popup webview instance.
        WebView popupWebView = new WebView(parentEngine.getView().getContext());
        (new SwingWebViewUtils()).initForSub(popupWebView, parentEngine, mActivity);
        // Downloads started inside the popup are queued with the system DownloadManager instead of
        // being handled by the page.
        popupWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Exceptions from parsing, cookie lookup or enqueueing end in the empty catch, so
                // nothing is queued and the popup keeps running.
                try {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setMimeType(mimetype);

                    // The cookies stored for this URL and the popup's user agent are sent with the
                    // request, so the download runs in the same session as the page.
                    String cookies = CookieManager.getInstance().getCookie(url);

                    request.addRequestHeader("cookie", cookies);
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading file...");


                    System.out.println(contentDisposition);
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // Saves into the public Downloads folder under a name that URLUtil guesses
                    // from the URL, the Content-Disposition header and the MIME type.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                    DownloadManager dm = (DownloadManager) parentEngine.getView().getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                } catch(Exception e) {

                }
            }
        });
        popupWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popupWebView.setVisibility(View.VISIBLE);
        // resultMsg.obj must be the WebViewTransport created for onCreateWindow; setting the new
        // WebView on it and sending the message is what makes the opened page load into
        // popupWebView.
        WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) resultMsg.obj;
        webViewTransport.setWebView(popupWebView);
        resultMsg.sendToTarget();

        //add sub webview to main webview
        this.addSubWebView(popupWebView, this.mMainViewGroup);
    }

    /**
     * Resource strings that PermissionRequest uses for camera and microphone capture;
     * onPermissionRequest compares each requested resource against them.
     */
    private final String CAMERA = "android.webkit.resource.VIDEO_CAPTURE";
    private final String MIC = "android.webkit.resource.AUDIO_CAPTURE";

    // switches the window of the main or popup webview in and out of fullscreen
    private ToggledFullscreenCallback toggledFullscreenCallback = new ToggledFullscreenCallback() {
        @Override
        public void toggledFullscreen(boolean fullscreen) {
            // Falls back to mActivity when the chosen WebView's context is not an Activity.
            Activity activity = mActivity;
            WebView webView;
            // Uses the popup WebView while one is open, otherwise the main one.
            if (!isPopup) {
                webView = mMainView;
            } else {
                webView = mSubWebView;
            }
            if (webView.getContext() instanceof Activity) {
                activity = (Activity) webView.getContext();
            }
            if (fullscreen) {
                // Entering fullscreen hides the status bar and keeps the screen on through window
                // flags.
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                activity.getWindow().setAttributes(attrs);
                // Adds to the existing system UI flags rather than replacing them, and each flag
                // only on API levels that define it; on KitKat and later all three are added.
                int systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                activity.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            } else {
                // Leaving fullscreen clears only the two window flags set above, so other window
                // flags stay as they were.
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                activity.getWindow().setAttributes(attrs);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // SYSTEM_UI_FLAG_VISIBLE replaces the whole value, which also drops any system
                    // UI flags that were set before fullscreen began.
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
                // Forces portrait first and then returns orientation to the sensor, which releases
                // a landscape request made while in fullscreen; this acts on mActivity even when
                // the flags above went to the WebView's activity.
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        }
    };

    /**
     * Shows webView as the popup. On the first call the control layout is inflated and wired so
     * that the back key and the close button both call closeSubWebView. If the group still exists,
     * the previous popup WebView is swapped out and destroyed instead. Either way the popup gets
     * its own clients, and the group is added to parentViewGroup and raised above the main
     * WebView.
     */
    public void addSubWebView(WebView webView, final ViewGroup parentViewGroup) {
        this.isPopup = true;
        this.mSubWebView = webView;
        if (this.mSubWebViewGroup == null) {
            // Inflated with the application context and no parent; the layout must contain
            // swing_main_webview_layout and swing_webview_popup_close_button, which are looked up
            // by name through SwingLayoutUtils.
            this.mSubWebViewGroup = (CustomRelativeLayout) ((LayoutInflater) webView.getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(SwingLayoutUtils.getLayoutId(webView.getContext(), "layout", "swingwebview_control_layout"), null);
            // The PopupView tag is cleared again in closeSubWebView.
            this.mSubWebViewGroup.setTag("PopupView");
            this.mSubWebViewGroup.setEventPasser(new CustomRelativeLayout.EventPasser() {
                @Override
                public void onBackKey() {
                    closeSubWebView();
                }
            });

            ViewGroup webViewLayout = this.mSubWebViewGroup.findViewById(SwingLayoutUtils.getLayoutId(webView.getContext(), "id", "swing_main_webview_layout"));
            ImageButton popupCloseButton = this.mSubWebViewGroup.findViewById(SwingLayoutUtils.getLayoutId(webView.getContext(), "id", "swing_webview_popup_close_button"));
            popupCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeSubWebView();
                }
            });
            webViewLayout.addView(this.mSubWebView);
        } else {
            ViewGroup webViewLayout = this.mSubWebViewGroup.findViewById(SwingLayoutUtils.getLayoutId(webView.getContext(), "id", "swing_main_webview_layout"));
            // The container holds one WebView at index 0; it is removed and destroyed before the
            // new one goes in, so only the latest popup stays alive.
            WebView replacedWebView = (WebView) webViewLayout.getChildAt(0);
            webViewLayout.removeAllViewsInLayout();
            if (replacedWebView != null) replacedWebView.destroy();

            webViewLayout.addView(this.mSubWebView);
        }

        // Each popup gets new clients, and its chrome client routes the page's window.close back
        // to closeSubWebView.
        mSubWebView.setWebViewClient(new SwingPopupWebViewClient());
        mSubWebView.setWebChromeClient(new SwingPopupWebViewChromeClient(new SwingPopupWebViewChromeClient.InternalInterface() {
            @Override
            public void onCloseWindow(WebView window) {
                closeSubWebView();
            }
        }));

        // Added last and brought to front so it covers the main WebView in the shared parent.
        parentViewGroup.addView(this.mSubWebViewGroup);
        this.mSubWebViewGroup.bringToFront();
    }

    /**
     * Must run only while mSubWebViewGroup exists, because it is dereferenced first and set to
     * null at the end; afterwards the next addSubWebView inflates a fresh group.
     */
    public void closeSubWebView() {
        this.isPopup = false;

        ViewGroup webViewLayout = this.mSubWebViewGroup.findViewById(SwingLayoutUtils.getLayoutId(this.mMainViewGroup.getContext(), "id", "swing_main_webview_layout"));
        // Detaches the WebView from the layout before it is destroyed below.
        webViewLayout.removeAllViewsInLayout();

        this.mSubWebViewGroup.setTag(null);
        // POINT : there is a main webview underneath the sub webview
        // so it is not needed to check whether there is another sub webview exist
        // after the current subWebView is removed.
        this.mMainViewGroup.removeView(this.mSubWebViewGroup);

        this.mSubWebViewGroup = null;

        if (this.mSubWebView != null)
            this.mSubWebView.destroy();

        // Raises the main WebView and gives it focus again, so input goes back to the main page.
        this.mMainView.bringToFront();
        this.mMainView.requestFocus();
    }

    /**
     * Returning true tells WebView that the host creates the window and will send resultMsg, which
     * createPopupWindow does before returning.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        this.createPopupWindow(view, isDialog, resultMsg);
        return true;
    }

    /**
     * This override and the ones up to onProgressChanged only forward to the Cordova superclass,
     * keeping its handling of focus, window close, JavaScript dialogs, quota, console, geolocation
     * and progress.
     */
    @Override
    public void onRequestFocus(WebView view) {
        super.onRequestFocus(view);
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message , result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }



    /**
     * Play a video in HTML5 format
     * @param view View
     * @param callback CustomViewCallback
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback)
    {
        // The main WebView is taken from the engine even when a popup is open; the script below
        // runs in it.
        WebView mainWebView = (WebView) this.parentEngine.getView();

        // Orientation is set to user portrait on every call, including calls where the view is not
        // a FrameLayout and nothing else happens.
        this.mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        if (view instanceof FrameLayout)
        {
            FrameLayout frame = (FrameLayout) view;
            // The focused child tells which player is in use: a VideoView gets MediaPlayer
            // listeners, while a SurfaceView gets the injected script.
            View focusedChild = frame.getFocusedChild();

            this.isVideoFullscreen = true;
            this.videoViewContainer = frame;
            this.videoViewCallback = callback;

            // Hide the non-video view, add the video view, and show it
            FrameLayout decorGroup = (FrameLayout) this.mActivity.getWindow().getDecorView();

            this.mFullscreenContainer = new FullscreenHolder(this.mActivity);
            // The video frame fills the holder; FullscreenHolder.onViewAdded then lifts its
            // buttons above it.
            this.mFullscreenContainer.addView(videoViewContainer, COVER_SCREEN_PARAMS);

            // Only logs the frame's new bottom and right edges on each layout pass; no state
            // changes.
            videoViewContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    System.out.println("test bottom : " + bottom);
                    System.out.println("test right : " + right);
                }
            });

            // Once the frame is attached, rotation is attempted one second later through
            // doMediaChangeRotate; detaching only logs.
            videoViewContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    System.out.println("test");
                    // new Handler() binds to the looper of the thread that runs this callback,
                    // which for view attach events is the UI thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doMediaChangeRotate();
                        }
                    }, 1000);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    System.out.println("test");
                }
            });

            // Attached to the decor view rather than to the WebView's parent, so the holder covers
            // the whole window, including any popup.
            decorGroup.addView(this.mFullscreenContainer, COVER_SCREEN_PARAMS);
            decorGroup.setVisibility(View.VISIBLE);
            decorGroup.bringToFront();

            if (focusedChild instanceof VideoView) {
                VideoView video = (VideoView) focusedChild;
                // onPrepared hides the loading view and onCompletion leaves fullscreen; onError
                // returns false, which makes MediaPlayer call onCompletion, so errors also leave
                // fullscreen.
                video.setOnPreparedListener(this);
                video.setOnCompletionListener(this);
                video.setOnErrorListener(this);
            }

            // Set html5Video Full Screen Play
            else if (mainWebView != null && mainWebView.getSettings().getJavaScriptEnabled() && (focusedChild instanceof SurfaceView))
            {
                    this.isOldMediaPlayer = true;
                // Script run through loadUrl: it takes the first video element and, if that
                // element is not the one hooked last time, adds an ended listener that calls
                // _VideoEnabledWebView.notifyVideoEnd.
                String javaScript = "";
                javaScript += "javascript:var _ytrp_html5_video_last;";
                javaScript += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
                javaScript += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
                javaScript += "_ytrp_html5_video_last = _ytrp_html5_video;";
                javaScript += "function _ytrp_html5_video_ended() {";
                javaScript += "_VideoEnabledWebView.notifyVideoEnd();";       // Must match Javascript interface name and method
                javaScript += "}";
                javaScript += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
                javaScript += "}";

                mainWebView.loadUrl(javaScript);
            }

            if (this.toggledFullscreenCallback != null)
            {
                // Window fullscreen is applied only after the holder is in place.
                this.toggledFullscreenCallback.toggledFullscreen(true);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (this.loadingView != null)
        {
            this.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Finished playback leaves fullscreen the same way WebView's own hide request does.
        this.onHideCustomView();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer report completion next, which leads to
        // onHideCustomView.
        return false;
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation,
                                 CustomViewCallback callback)
    {
        // requestedOrientation is ignored; orientation is handled by the two-argument form.
        this.onShowCustomView(view, callback);
    }

    /**
     * Exit fullscreen video
     */
    @Override
    public void onHideCustomView()
    {
        // runs only when the video is fullscreen
        if (this.isVideoFullscreen)
        {
            // Remove the video view and refresh all the views of the activity
            FrameLayout decorGroup = (FrameLayout) this.mActivity.getWindow().getDecorView();
            // Removing the holder also takes away the video frame added to it.
            decorGroup.removeView(this.mFullscreenContainer);
            this.mFullscreenContainer = null;

            // onCustomViewHidden is skipped when the callback's class name contains .chromium.;
            // any other callback is told that the custom view is gone.
            if (this.videoViewCallback != null
                    && !this.videoViewCallback.getClass().getName().contains(".chromium."))
            {
                this.videoViewCallback.onCustomViewHidden();
            }

            // Show the views again
            this.isVideoFullscreen = false;
            // All fullscreen state is reset before toggling back, so a later onShowCustomView
            // starts from clean fields.
            this.isOldMediaPlayer = false;
            this.videoViewContainer = null;
            this.videoViewCallback = null;

            if (toggledFullscreenCallback != null)
            {
                toggledFullscreenCallback.toggledFullscreen(false);
            }
        }
    }

    @Override
    public View getVideoLoadingProgressView()
    {
        if (this.loadingView == null)
        {
            return super.getVideoLoadingProgressView();
        }
        else
        {
            this.loadingView.setVisibility(View.VISIBLE);
            return this.loadingView;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        // The inner check matches the annotation; on older releases the request is never answered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            ArrayList<String> grantedResources = new ArrayList<String>();
            // Each requested resource is checked separately, and resources other than camera and
            // microphone are granted without any Android check. Example: for [VIDEO_CAPTURE,
            // AUDIO_CAPTURE] with only RECORD_AUDIO held, AUDIO_CAPTURE is granted, CAMERA is
            // requested from the user with request code 1, and the answer is not awaited.
            for(String perm : request.getResources())
            {
                String[] requiredPermissions;
                if(perm.equals(CAMERA)) {
                    requiredPermissions = new String[] { Manifest.permission.CAMERA };
                    if(!hasPermissions(this.mActivity, requiredPermissions)) {
                        ActivityCompat.requestPermissions(this.mActivity, requiredPermissions, 1);
                        continue;
                    }
                } else if (perm.equals(MIC)) {
                    requiredPermissions = new String[] { Manifest.permission.RECORD_AUDIO };
                    if(!hasPermissions(this.mActivity, requiredPermissions)) {
                        ActivityCompat.requestPermissions(this.mActivity, requiredPermissions, 1);
                        continue;
                    }
                }
                grantedResources.add(perm);
            }
            // only what Android already allows is granted; the page asks again once the user allows it
            if (grantedResources.isEmpty()) request.deny();
            else request.grant(grantedResources.toArray(new String[0]));
        }

    }

    /**
     * Returns false at the first permission that is not granted; a null context, a null array or
     * an empty list all give true.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void destroyLastDialog() {
        super.destroyLastDialog();
    }

    /**
     * Full-window container for fullscreen video. It builds a row of two buttons in a LinearLayout
     * offset by margins: the first button hides both, and the second flips orientation and then
     * hides both.
     */
    private static class FullscreenHolder extends FrameLayout {
        private Activity mActivity;
        private boolean isShowAlready = true;

        Button buyButton = null;
        Button cancelButton = null;
        LinearLayout linearLayout = null;
        public FullscreenHolder(Context ctx)
        {
            super(ctx);

            // The buttons and their layout are built with mActivity, so ctx is expected to be an
            // Activity; otherwise mActivity stays null.
            if ( ctx instanceof Activity) {
                this.mActivity = (Activity) ctx;
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            // Margins are converted from dp, so 60 dp becomes 120 px at density 2.0.
            params.setMargins(convertToPixel(10), convertToPixel(60), 0, 0);

            this.linearLayout = new LinearLayout(this.mActivity);
            this.linearLayout.setLayoutParams(params);

            // Button Setting
            this.buyButton = new Button(this.mActivity);
            this.buyButton.setText("예");
            this.buyButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            this.buyButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    cancelButton.setVisibility(View.GONE);
                    buyButton.setVisibility(View.GONE);
                }
            });

            this.linearLayout.addView(this.buyButton);

            this.cancelButton = new Button(this.mActivity);
            this.cancelButton.setText("아니오");
            this.cancelButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            this.cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    doChangeRotate();
                    cancelButton.setVisibility(View.GONE);
                    buyButton.setVisibility(View.GONE);
                }
            });

            this.linearLayout.addView(this.cancelButton);
        }

        /**
         * Converts dp to px with this view's display metrics; the cast truncates, so 10 dp at
         * density 1.33 gives 13 px.
         */
        private int convertToPixel(int i) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, getResources().getDisplayMetrics());
        }

        /**
         * Flips between user landscape and user portrait based on the current configuration; needs
         * a non-null mActivity.
         */
        public void doChangeRotate() {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
            } else {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
        }

        /**
         * Runs for every child that is added, so after the video frame arrives the buttons and
         * their row are raised above it.
         */
        @Override
        public void onViewAdded(View child) {
            super.onViewAdded(child);
            if (this.buyButton != null) this.buyButton.bringToFront();
            if (this.cancelButton != null) this.cancelButton.bringToFront();
            if (this.linearLayout != null) this.linearLayout.bringToFront();
        }

        /**
         * Never intercepts, so children still receive every gesture; on a down event it rotates
         * once if isShowAlready is false, then sets the flag.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev)
        {
            switch (ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    if (!this.isShowAlready) {
                        doChangeRotate();
                        this.isShowAlready = true;
                    }

                    return false;
                default:
                    return false;
            }
        }

        /**
         * Consumes any touch that no child handled, so it does not reach views beneath the holder.
         */
        @Override
        public boolean onTouchEvent(MotionEvent motionEvent)
        {
            return true;
        }
    }

    /**
     * Hook for switching window fullscreen; toggledFullscreenCallback implements it and is called
     * with true on show and false on hide.
     */
    public static interface ToggledFullscreenCallback
    {
        public void toggledFullscreen(boolean fullscreen);
    }

    /**
     * Try to change activity rotation of html5 mediaPlayer
     * to available statement.
     */
    public void doMediaChangeRotate() {
        // Not done for the SurfaceView based player
        if (isOldMediaPlayer) return;

        // We do this method for android 6.0 or higher
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) return;

        // Same flip as FullscreenHolder.doChangeRotate, driven by the activity's configuration: a
        // phone held in portrait is asked for user landscape once the video is attached.
        Activity mainActivity = this.mActivity;

        if (mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }

    }

    /**
     * Dp-to-px helper using the activity's display metrics, with the same truncation as
     * FullscreenHolder.convertToPixel.
     */
    private int convertToPixel(int i) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, this.mActivity.getResources().getDisplayMetrics());
    }

    /**
     * Listener shape for page progress and title updates.
     */
    public interface WebViewChromeEventInterface {
        void onProgressChanged(WebView webView, int newProgress);
        void onReceivedTitle(WebView webView, final String title);
    }
}
