/*
 * Exposes native Android features to the Cordova web layer through one execute dispatcher that
 * matches the action string against a fixed set of names and returns false for any other. Most
 * actions switch to the UI thread, build a JSONObject, print any exception, and still report
 * success with whatever keys were filled in. The file actions resolve a path through Cordova's
 * resource remapping, turn it into a FileProvider content URI on Android N and later, and launch
 * an ACTION_VIEW intent. The geolocation and IMEI actions share one lazily created
 * SwingLocalUtils, and onDestroy stops it so its location updates end with the plugin.
 */
package com.belvirio.swing.plugin;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.net.URLConnection;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwingInterfacePlugin extends CordovaPlugin {

    /**
     * Created on the first getGeoLocale or getImei call, on the UI thread, and reused afterwards;
     * it stays null until then, so onDestroy checks it before stopping.
     */
    private SwingLocalUtils swingLocalUtils;

    @Override
    public void onDestroy() {
        // Removes the location listener so updates registered by init do not outlive the plugin.
        if (swingLocalUtils != null) swingLocalUtils.stop();
    }

    /**
     * Returns true for every recognised action even when the work runs later on the UI thread, so
     * Cordova treats the call as handled while the callback completes asynchronously; only an
     * unknown action returns false.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if ("doBlockCapture".equals(action)) {    //캡쳐 방어
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        // FLAG_SECURE is set on the UI thread; it keeps the window contents out of
                        // screenshots and screen recordings.
                        cordova.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callbackContext.success(jsonObj);
                }
            });
        } else if ("getAppInfo".equals(action)) { //앱 정보
            // Build values and package info are read on the calling thread and captured as finals
            // so the UI-thread runnable can use them.
            try {
                final String manufacturer = Build.MANUFACTURER;
                final String model = Build.MODEL;
                final int version = Build.VERSION.SDK_INT;
                final String versionRelease = Build.VERSION.RELEASE;
                final String radioVersion = Build.getRadioVersion();

                // Flags 0 requests only the basic PackageInfo, which is enough for versionName and
                // packageName.
                final PackageInfo pInfo = cordova.getActivity().getPackageManager().getPackageInfo(cordova.getActivity().getPackageName(), 0);
                final String appVersion = pInfo.versionName;

                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("model", model);
                            jsonObj.put("sdk_version", version);
                            jsonObj.put("version_release", versionRelease);
                            jsonObj.put("manufacturer", manufacturer);
                            jsonObj.put("app_version", appVersion);
                            jsonObj.put("radio_version", radioVersion);
                            jsonObj.put("package_name", pInfo.packageName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callbackContext.success(jsonObj);
                    }
                });
            } catch (Exception e) {

            }
        } else if ("isCanBackKey".equals(action)) { //뒤로가기 되는지
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        // Reports whether the Cordova web view history holds a previous entry,
                        // without navigating.
                        jsonObj.put("result", webView.canGoBack());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callbackContext.success(jsonObj);
                }
            });
        } else if ("setBlackStatusBarColor".equals(action)) { //상단바 블랙으로 설정
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        cordova.getActivity().getWindow().setStatusBarColor(Color.parseColor("#000000"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callbackContext.success(jsonObj);
                }
            });
        } else if ("doBack".equals(action)) { //뒤로가기 호출
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        // backHistory both navigates back and returns whether it did, so false
                        // means there was no earlier page.
                        jsonObj.put("result", webView.backHistory());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callbackContext.success(jsonObj);
                }
            });
        } else if ("isCanForwardKey".equals(action)) { //앞으로가기 가능 여부

            //실제 앞으로가기 되는지 애매함

            JSONObject jsonObj = new JSONObject();
            // Replies with an empty object; no forward-history check is performed.
            callbackContext.success(jsonObj);
        }else if ("downloadFileAndOpen".equals(action)){
            String url = args.getString(0);
            //파일명확장자 포함
            String fileName = URLUtil.guessFileName(url, null, null);
            // The callback is handed to DownloadUtils; nothing in this branch completes it
            // directly.
            new DownloadUtils(cordova.getActivity(), callbackContext).downloadFile(cordova.getActivity(), url, fileName);
        }else if ("requestManageExternalStorageForAnd".equals(action)) { //모든 파일접근 권한 설정화면
            try {
                // Success means only that the settings screen was requested; the user's choice
                // there is not reported through this callback.
                requestManageAllFilePermission();
                callbackContext.success();
            } catch (Exception e) {
                callbackContext.error(e.getMessage());
            }
        }else if ("runAndApp".equals(action)) { // 패키지네임으로 앱 실행
            try {
                PackageManager pm = webView.getContext().getPackageManager();
                String param = args.getString(0);
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity, which maps to the App not found error.
                Intent intent = pm.getLaunchIntentForPackage(param);
                if (intent != null) {
                    intent.setAction(Intent.ACTION_MAIN);
                    webView.getContext().startActivity(intent);
                    callbackContext.success();
                } else {
                    callbackContext.error("App not found");
                }
            } catch (Exception e) {
                callbackContext.error(e.getMessage());
            }
        } else if ("open".equals(action)) { //파일 실행
            String fileArg = args.getString(0);
            String mimeTypeArg = args.getString(1);
            // The optional third argument picks the launch style: true, the default when it is
            // omitted, starts the viewer directly, while false wraps the intent in a chooser.
            Boolean appZooBoolean = true;
            if (args.length() > 2) {
                appZooBoolean = args.getBoolean(2);
            }
            this._open(fileArg,mimeTypeArg,appZooBoolean,callbackContext);
        } else if ("clearHistory".equals(action)) { //웹뷰히스토리 삭제
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        // Clears the back history on the UI thread; result is true whenever
                        // clearHistory did not throw.
                        webView.clearHistory();
                        jsonObj.put("result", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callbackContext.success(jsonObj);
                }
            });
        } else if ("getOperatorName".equals(action)) { //통신사 가져옴.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                        jsonObj.put("result", telephonyManager.getNetworkOperatorName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callbackContext.success(jsonObj);
                }
            });
        } else if ("getCountrylso".equals(action)) { //국가코드 가져옴.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("result", DeviceUtils.getCountryIso(cordova.getActivity()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callbackContext.success(jsonObj);
                }
            });
        } else if ("getRoamingState".equals(action)) { //로밍
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("result", DeviceUtils.getRoamingState(cordova.getActivity()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callbackContext.success(jsonObj);
                }
            });
        }else if ("getLanguage".equals(action)) {//단말언어
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("result", DeviceUtils.getLanguage(cordova.getActivity()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callbackContext.success(jsonObj);
                }
            });
        } else if ("getGeoLocale".equals(action)) {//지역
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        // Creates the shared helper on first use; init runs on every request,
                        // stopping any earlier listener and re-reading the last known location
                        // before a country name is resolved.
                        if (swingLocalUtils == null) swingLocalUtils = new SwingLocalUtils(cordova.getActivity());
                        swingLocalUtils.init();
                        // getLocale returns an empty string when no location is known, otherwise
                        // the country name of the first geocoder match.
                        String returnValue =  swingLocalUtils.getLocale();
                        jsonObj.put("result", returnValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callbackContext.success(jsonObj);
                }
            });
        }else if ("getImei".equals(action)) { //IMEI 획득
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        // This branch also restarts the shared location updates, while the IMEI
                        // itself is read from DeviceUtils.
                        if (swingLocalUtils == null) swingLocalUtils = new SwingLocalUtils(cordova.getActivity());
                        swingLocalUtils.init();
                        String returnValue = DeviceUtils.getImei(cordova.getActivity());
                        jsonObj.put("result", returnValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callbackContext.success(jsonObj);
                }
            });
        } else if ("wakeup".equals(action)) { //화면 켜짐 유지
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Keeps the screen on while this window is visible; no callback result is sent
                    // for this action.
                    cordova.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        } else if ("getPhoneNumber".equals(action)) { //전화번호 가져옴
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("result", DeviceUtils.getPhoneNumber(cordova.getActivity()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callbackContext.success(jsonObj);
                }
            });
        } else if ("getGoogleId".equals(action)) { //구글 계정 가져옴
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        // Only a JSONException is caught here, so any other exception thrown while
                        // reading the account propagates out of the runnable on the UI thread.
                        jsonObj.put("result", DeviceUtils.getGoogleAccount(cordova.getActivity()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callbackContext.success(jsonObj);
                }
            });
        } else {
            return false;
        }
        return true;
    }

    /**
     * 모든 파일 접근 권한 설정화면
     */
    private void requestManageAllFilePermission() {
        // The all-files access screen is requested only above Android 10 (Q); on Q and earlier
        // nothing is launched and the caller still reports success.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            try {
                // First tries the per-app settings page addressed by a package: URI; if that
                // launch throws, the catch opens the general all-files access screen instead.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(String.format("package:%s", cordova.getActivity().getPackageName())));
                cordova.getActivity().startActivityForResult(intent, 2296);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                cordova.getActivity().startActivityForResult(intent, 2296);
            }
        }
    }

    /**
     * Opens a URI with ACTION_VIEW for the given MIME type, converting a file: URI into a content
     * URI from the app's <package>.provider FileProvider so the receiving app can read it.
     */
    private void openDownloadedAttachment(final Context context, Uri attachmentUri, final String attachmentMimeType) {
        if (attachmentUri != null) {
            // Get Content Uri.
            try {
                if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                    // FileUri - Convert it to contentUri.
                    File file = new File(attachmentUri.getPath());
                    attachmentUri = FileProvider.getUriForFile(cordova.getActivity(), cordova.getActivity().getPackageName() +
                            ".provider", file);
                }
                Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
                openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
                openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context.startActivity(openAttachmentIntent);
                } catch (ActivityNotFoundException e) {
                    // A missing viewer app shows a toast instead of failing; other errors, such as
                    // a file outside the provider's configured paths, are printed and dropped.
                    Toast.makeText(context, "unable_to_open_file", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    /**
     * Resolves fileArg to a local File, picks a MIME type and launches a viewer, finishing the
     * callback with success or with an error object holding status and message.
     */
    private void _open(String fileArg, String mimeType, Boolean appStart, CallbackContext callbackContext) throws JSONException {

        File fp = null;

        String uriAsString = fileArg;

        try {
            // remapUri lets Cordova rewrite the URI; if parsing or remapping throws, the original
            // argument is used unchanged as the path.
            Uri remappedUri = webView.getResourceApi().remapUri(Uri.parse(uriAsString));
            uriAsString = remappedUri.toString();
            uriAsString = stripFileProtocol(uriAsString);
        } catch (Exception e) {
        }

        fp = new File(uriAsString);

        // Only an existing file is opened; any other path yields the File not found error object.
        if (fp.exists()) {
            try {
                Uri path = Uri.fromFile(fp);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String mimeTypeSet = null;
                // The literal text null counts as missing, since args.getString on a JSON null
                // yields that text.
                boolean isMimeTypeProvided = !(mimeType == null || "null".equals(mimeType) || "".equals(mimeType.trim()));

                if (isMimeTypeProvided) {
                    mimeTypeSet = mimeType;
                } else {
                    // Without a usable MIME type it is guessed from the extension, e.g. a path
                    // ending in .png gives image/png; an unknown extension gives null.
                    mimeTypeSet = URLConnection.guessContentTypeFromName(fp.getAbsolutePath());
                }

                // From Android N a file: URI may not be handed to other apps, so a FileProvider
                // content URI is used instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Context context = cordova.getActivity().getApplicationContext();
                    path = FileProvider.getUriForFile(context, cordova.getActivity().getPackageName() + ".provider", fp);

                    intent.setDataAndType(path, mimeTypeSet);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // Every activity that can handle the intent is explicitly granted read and
                    // write access to the content URI.
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        context.grantUriPermission(resolveInfo.activityInfo.packageName, path, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                } else {
                    intent.setDataAndType(path, mimeTypeSet);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }

                // With appStart true the default handler opens the file; otherwise a chooser
                // titled Open File in... is shown every time.
                if (appStart) {
                    this.cordova.getActivity().startActivity(intent);
                } else {
                    cordova.getActivity().startActivity(Intent.createChooser(intent, "Open File in..."));
                }

                callbackContext.success();
            } catch (ActivityNotFoundException e) {
                JSONObject valueResult = new JSONObject();
                // status carries the ordinal of PluginResult.Status.ERROR, so the JavaScript side
                // receives a number next to the message.
                valueResult.put("status", PluginResult.Status.ERROR.ordinal());
                valueResult.put("message", "Activity not found: " + e.getMessage());
                callbackContext.error(valueResult);
            }
        } else {
            JSONObject valueResult = new JSONObject();
            valueResult.put("status", PluginResult.Status.ERROR.ordinal());
            valueResult.put("message", "File not found");
            callbackContext.error(valueResult);
        }
    }

    private String stripFileProtocol(String uriString) {
        if (uriString.startsWith("file://")) {
            uriString = uriString.substring(7);
        } else if (uriString.startsWith("content://")) {
            uriString = uriString.substring(10);
        }
        return uriString;
    }

}
