package com.belvirio.swing.plugin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

public class DeviceUtils {
    /**
     * 이동통신사 정보를 받는다.
     * @param activity 화면 이벤트
     * @return 이동통신사
     */
    public static String getOperatorName(Activity activity) {
        TelephonyManager mTelephonyManager;
        String strOperatorName = "";
        try {
            mTelephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            strOperatorName = mTelephonyManager.getNetworkOperatorName();
        } catch (Exception e) {
            strOperatorName = "";
        }

        return strOperatorName;
    }


    /**
     * 단말기 모델명
     * @return 모델명
     */
    public static String getDeviceProductName() {
        //DEVICE: 단말기 정보
        //PRODUCT: 단말기 모델명

        String strDeviceProduct = "";

        strDeviceProduct = android.os.Build.MODEL + "," + android.os.Build.DEVICE +  android.os.Build.PRODUCT;

        return strDeviceProduct;
    }

    /**
     * 구글 계정을 가져 온다.
     * @param activity 화면 이벤트
     * @return 구글 계정
     */
    public static String getGoogleAccount(Activity activity) {
        String strGoogleAccount = "";
        AccountManager accountManager = AccountManager.get(activity);
        Account[] accounts = accountManager.getAccounts();

        for (Account account : accounts) {
            Log.d("HSGIL", "Account - name: " + account.name + ", type :" + account.type);

            if (account.type.equals("com.google")) {
                strGoogleAccount = account.name;
            }
        }

        return strGoogleAccount;
    }

    /**
     * 전화번호
     * @param activity 화면 이벤트
     * @return 전화번호
     */
    public static String getPhoneNumber(Activity activity) {
        String strPhoneNumber = "";
        try {
            TelephonyManager mTelephonyMgr;
            mTelephonyMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            strPhoneNumber = mTelephonyMgr.getLine1Number();
        } catch (Exception e) {
            strPhoneNumber = "";
        }

        return strPhoneNumber;
    }

    /**
     * ISO 국가 코드를 가져 온다.
     * @param activity 화면 이벤트
     * @return ISO 국가 코드
     */
    public static String getCountryIso(Activity activity) {
        String strCountryIso = "";
        try {
            TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            strCountryIso = manager.getSimCountryIso();
        } catch (Exception e) {
            strCountryIso = "";
        }

        return strCountryIso;
    }


    /**
     * STRING 형식의 IMEI
     *
     * @param activity 화면 이벤트
     * @return IMEI
     */
    public static String getImei(Activity activity) {
        String strProcIMEI = "";
        try {
            TelephonyManager mTelephonyMgr;
            mTelephonyMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            strProcIMEI = mTelephonyMgr.getDeviceId();
        } catch (Exception e) {
            strProcIMEI = "";
        }

        return strProcIMEI;
    }


    /**
     * 로밍 여부를 가져 온다.
     * @param activity 화면 이벤트
     * @return 로밍 여부
     */
    public static boolean getRoamingState(Activity activity) {
        TelephonyManager mTelephonyManager;
        boolean isCurrentRoaming = false;
        try {
            mTelephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            isCurrentRoaming = mTelephonyManager.isNetworkRoaming();
        } catch (Exception e) {
            isCurrentRoaming = false;
        }
        return isCurrentRoaming;
    }


    /**
     * 설정 언어를 가져 옴
     * @param con 화면 이벤트
     * @return 언어
     */
    public static String getLanguage(Context con) {
        String language = con.getResources().getConfiguration().locale.getLanguage();
        if(!(language.equals(Locale.KOREAN.toString()) || language.equals(Locale.ENGLISH.toString())||language.equals(Locale.JAPANESE.toString())||language.equals(Locale.CHINESE.toString())||language.equals("in") )) {
            language = "en";
        }
        return language;
    }
}
