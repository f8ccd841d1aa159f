/*
 * Tracks the device location and turns it into a country name. init stops any earlier listener,
 * picks the best enabled provider for a fine, low-power fix, takes its last known location and
 * registers a listener that refreshes loc every 2 seconds, and getLocale then reverse-geocodes the
 * current loc. stop ends the updates, and until init has set a location getLocale returns an empty
 * string.
 */
package com.belvirio.swing.plugin;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SwingLocalUtils {

    /**
     * Latest fix, from getLastKnownLocation or the listener; null when no provider is enabled.
     */
    private Location loc;
    private Geocoder mGeocoder;
    private LocationManager mLocationManager;
    private List<Address> addresses;
    private Address address;

    private static final String TAG = "TestGetPhoneLocationActivity";
    private String mProvider;

    // LocationListener 구현
    private final LocationListener mLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            loc = location;
            // The returned country name is discarded; this call only refreshes the cached address
            // fields.
            getFromLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    private Activity activity;

    public SwingLocalUtils(Activity activity){
        this.activity = activity;
    }

    public void init() {
        stop();
        // LocationManager 객체 생성
        mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Passing true restricts the choice to enabled providers, so null means none is switched
        // on.
        mProvider = mLocationManager.getBestProvider(setCriteria(), true);
        // 켜진 위치 제공자가 없으면 위치 없음
        if (mProvider == null) { loc = null; return; }

        // May be null if the provider has no cached fix yet; getLocale then returns an empty
        // string until an update arrives.
        loc = mLocationManager.getLastKnownLocation(mProvider);
        // Geocoder 객체 생성
        mGeocoder = new Geocoder(activity, Locale.KOREAN);
        // 일정 시간 간격으로 location 업데이트
        mLocationManager.requestLocationUpdates(mProvider, 2000, 0, mLocationListener);
    }

    /**
     * location 업데이트 중지
     */
    public void stop() {
        // Does nothing before the manager exists, which lets init call it first.
        if (mLocationManager != null) mLocationManager.removeUpdates(mLocationListener);
    }

    /**
     * 현재정보를 가져오기위한 함수
     */
    public String getLocale() {
        return getFromLocation(loc);
    }

    /**
     * 위치정보 설정
     */
    private Criteria setCriteria() {
        // Criteria 객체생성
        Criteria criteria = new Criteria();

        // 정확도
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        // 고도를 구할것인지.
        criteria.setAltitudeRequired(false);

        // 방위를 구할것인지
        criteria.setBearingRequired(false);

        // 비용문제
        criteria.setCostAllowed(true);

        // 전원소모량
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        return criteria;
    }

    /**
     * 위치정보를 텍스트 형식으로 변환하는 메소드
     */
    private String getFromLocation(Location location) {
        if (location == null) return "";

        String strCountryName = "";

        try {
            // Up to 5 matches are requested but only the first country name is used; the fields
            // are cleared afterwards, and a geocoder I/O failure leaves the result empty.
            addresses = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 5);
            if (addresses.size() > 0) {
                address = addresses.get(0);
                strCountryName = address.getCountryName();

                addresses.clear();
                addresses = null;
                address = null;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return strCountryName;
    }

}
