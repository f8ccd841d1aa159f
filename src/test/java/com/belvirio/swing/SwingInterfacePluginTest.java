package com.belvirio.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DownloadManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.webkit.WebView;

import com.belvirio.swing.d07d7ebee12064245acfa698b5a2edddf.MainActivity;
import com.belvirio.swing.plugin.SwingLocalUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SwingInterfacePluginTest {
    private static final String PACKAGE = "com.belvirio.swing.d07d7ebee12064245acfa698b5a2edddf";
    private MainActivity activity;
    private WebView webView;
    private Bridge bridge;

    @Before
    public void setUp() {
        activity = MainActivityTest.start(null);
        webView = MainActivityTest.mainWebView(activity);
        bridge = new Bridge(webView);
    }

    private Intent nextStarted() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void windowActionsSetTheirFlagsAndStatusBarColor() throws Exception {
        assertTrue(bridge.exec("doBlockCapture", "[]").contains("S01 SwingInterfacePlugin1 {}"));
        bridge.exec("wakeup", "[]");
        bridge.exec("setBlackStatusBarColor", "[]");
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(Color.BLACK, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void getAppInfoAnswersManifestVersionAndPackage() throws Exception {
        String answer = bridge.exec("getAppInfo", "[]");
        assertTrue(answer, answer.contains("\"app_version\":\"0.5\""));
        assertTrue(answer, answer.contains("\"package_name\":\"" + PACKAGE + "\""));
        assertTrue(answer, answer.contains("\"sdk_version\":35"));
    }

    @Test
    public void historyActionsDriveTheWebView() throws Exception {
        assertTrue(bridge.exec("isCanBackKey", "[]").contains("{\"result\":false}"));
        shadowOf(webView).pushEntryToHistory("https://localhost/index.html");
        shadowOf(webView).pushEntryToHistory("https://localhost/second.html");
        assertTrue(bridge.exec("isCanBackKey", "[]").contains("{\"result\":true}"));
        assertTrue(bridge.exec("doBack", "[]").contains("{\"result\":true}"));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(bridge.exec("clearHistory", "[]").contains("{\"result\":true}"));
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertTrue(bridge.exec("isCanForwardKey", "[]").contains("S01 SwingInterfacePlugin5 {}"));
    }

    @Test
    public void downloadFileAndOpenOpensTheCompletedFileAndAnswers() throws Exception {
        // as on a device, the public Downloads folder lies in external storage
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());

        assertEquals("", bridge.exec("downloadFileAndOpen", "[\"https://example.com/files/report.pdf\"]"));
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloadManager).getRequestCount());
        DownloadManager.Request request = shadowOf(downloadManager).getRequest(0);
        assertEquals(new File(downloads, "report.pdf").getPath(), shadowOf(request).getDestination().getPath());

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        ShadowLooper.idleMainLooper();

        Intent viewer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("content://" + PACKAGE + ".fileprovider/downloads/report.pdf", viewer.getData().toString());
        assertTrue(bridge.exec("getLanguage", "[]").contains("S01 SwingInterfacePlugin1 {}"));
    }

    @Test
    public void downloadFileAndOpenRefusesNameOutsideDownloads() throws Exception {
        assertTrue(bridge.exec("downloadFileAndOpen", "[\"https://example.com/files/..\"]").contains("sInvalid file name"));
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloadManager).getRequestCount());
    }

    @Test
    public void requestManageExternalStorageOpensAllFilesAccessSettings() throws Exception {
        bridge.exec("requestManageExternalStorageForAnd", "[]");
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:" + PACKAGE, settings.getDataString());
    }

    @Test
    public void runAndAppLaunchesInstalledAppOnly() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.other");
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = "com.example.other";
        resolveInfo.activityInfo.name = "com.example.other.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo);

        bridge.exec("runAndApp", "[\"com.example.missing\"]");
        assertNull(nextStarted());
        bridge.exec("runAndApp", "[\"com.example.other\"]");
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals(new ComponentName("com.example.other", "com.example.other.Main"), started.getComponent());
    }

    @Test
    public void openShowsExistingFileAndRefusesMissingOne() throws Exception {
        File file = new File(activity.getFilesDir(), "doc.pdf");
        new FileOutputStream(file).close();

        assertTrue(bridge.exec("open", "[\"file://" + file.getPath() + "\", \"application/pdf\"]").contains("S01 SwingInterfacePlugin1"));
        Intent viewer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("content://" + PACKAGE + ".provider/files/doc.pdf", viewer.getData().toString());
        assertEquals("application/pdf", viewer.getType());

        bridge.exec("open", "[\"" + file.getPath() + "\", \"\", false]");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent chosen = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://" + PACKAGE + ".provider/files/doc.pdf", chosen.getData().toString());

        String missing = bridge.exec("open", "[\"" + new File(activity.getFilesDir(), "none.pdf").getPath() + "\", \"application/pdf\"]");
        assertTrue(missing, missing.contains("F09 SwingInterfacePlugin3 {\"status\":" + org.apache.cordova.PluginResult.Status.ERROR.ordinal() + ",\"message\":\"File not found\"}"));
        assertNull(nextStarted());
    }

    @Test
    public void deviceFactsComeFromTelephonyLocaleAndAccounts() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setNetworkOperatorName("SKTelecom");
        shadowOf(telephonyManager).setSimCountryIso("kr");
        shadowOf(telephonyManager).setIsNetworkRoaming(true);
        shadowOf(telephonyManager).setDeviceId("356938035643809");
        shadowOf(telephonyManager).setLine1Number("+821012345678");
        shadowOf(AccountManager.get(activity)).addAccount(new Account("someone@example.org", "com.example"));
        shadowOf(AccountManager.get(activity)).addAccount(new Account("someone@gmail.com", "com.google"));

        assertTrue(bridge.exec("getOperatorName", "[]").contains("{\"result\":\"SKTelecom\"}"));
        assertTrue(bridge.exec("getCountrylso", "[]").contains("{\"result\":\"kr\"}"));
        assertTrue(bridge.exec("getRoamingState", "[]").contains("{\"result\":true}"));
        assertTrue(bridge.exec("getImei", "[]").contains("{\"result\":\"356938035643809\"}"));
        assertTrue(bridge.exec("getPhoneNumber", "[]").contains("{\"result\":\"+821012345678\"}"));
        assertTrue(bridge.exec("getLanguage", "[]").contains("{\"result\":\"en\"}"));
        assertTrue(bridge.exec("getGoogleId", "[]").contains("{\"result\":\"someone@gmail.com\"}"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void getLanguageFallsBackToEnglish() throws Exception {
        assertTrue(bridge.exec("getLanguage", "[]").contains("{\"result\":\"en\"}"));
    }

    /** The geocoder of the device: an address in Korea for Seoul's coordinates. */
    @Implements(Geocoder.class)
    public static class SeoulGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> addresses = new ArrayList<Address>();
            if (Math.round(latitude) == 38 && Math.round(longitude) == 127) {
                Address address = new Address(Locale.KOREAN);
                address.setCountryName("South Korea");
                addresses.add(address);
            }
            return addresses;
        }
    }

    @Test
    @Config(shadows = SeoulGeocoder.class)
    public void getGeoLocaleNamesCountryOfLastKnownLocation() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getAllProviders()) {
            shadowOf(locationManager).setProviderEnabled(provider, false);
        }
        assertTrue(bridge.exec("getGeoLocale", "[]").contains("{\"result\":\"\"}"));

        Location seoul = seoul();
        for (String provider : locationManager.getAllProviders()) {
            shadowOf(locationManager).setProviderEnabled(provider, true);
            shadowOf(locationManager).setLastKnownLocation(provider, seoul);
        }
        String answer = bridge.exec("getGeoLocale", "[]");
        assertTrue(answer, answer.contains("{\"result\":\"South Korea\"}"));
        bridge.exec("getGeoLocale", "[]");
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        new Instrumentation().callActivityOnDestroy(activity);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    @Config(shadows = SeoulGeocoder.class)
    public void locationNamedIsTheLatestUpdate() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SwingLocalUtils localUtils = new SwingLocalUtils(activity);
        localUtils.init();
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(seoul());
        ShadowLooper.idleMainLooper();
        assertEquals("South Korea", localUtils.getLocale());
    }

    private static Location seoul() {
        Location seoul = new Location(LocationManager.GPS_PROVIDER);
        seoul.setLatitude(37.5665);
        seoul.setLongitude(126.978);
        return seoul;
    }

    @Test
    public void unknownActionIsRefused() throws Exception {
        assertTrue(bridge.exec("noSuchAction", "[]").contains("F07 SwingInterfacePlugin1 sInvalid action"));
    }
}
