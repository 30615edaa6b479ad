package net.zalvovan.m.billing.raven.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.security.MessageDigest;

import net.zalvovan.m.billing.raven.refer.IAP;

/**
 * 과금 모듈 공용 유틸리티
 *
 */
public class Utility {

    private static final String TAG = "Utility";

    private static String adid = "";
    private static boolean isRequestedADID = false;

    /**
     * 광고 ID 를 백그라운드에서 조회하여 저장한다. 이미 조회했거나 조회 중이면 아무것도 하지 않는다.
     *
     * @param context
     */
    public static synchronized void initADID(Context context) {
        if (isRequestedADID) {
            return;
        }
        isRequestedADID = true;

        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    adid = info.getId();
                    IAP.logIAP(TAG, "ADID : " + adid);
                } catch (Exception e) {
                    IAP.logIAP(TAG, "ADID fail : " + e.toString());
                    synchronized (Utility.class) {
                        isRequestedADID = false;
                    }
                }
            }
        }).start();
    }

    /**
     * 저장된 광고 ID
     *
     * @return 광고 ID, 아직 조회되지 않았으면 ""
     */
    public static String getADID() {
        return adid == null ? "" : adid;
    }

    /**
     * AndroidManifest.xml 의 application meta-data 값을 읽는다.
     *
     * @param context
     * @param key meta-data 이름
     * @return 값(문자열), 없으면 null
     */
    public static String getMetaData(Context context, String key) {
        String value = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object object = metaData.get(key);
                if (object != null) {
                    value = object.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 문자열의 MD5 해시를 소문자 16진수 문자열로 반환한다.
     *
     * @param text 원본 문자열(UTF-8)
     * @return MD5 16진수 문자열, 실패 시 ""
     */
    public static String generateMD5Encoding(String text) {
        StringBuilder result = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            for (byte b : digest) {
                result.append(String.format("%02x", b & 0xff));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return result.toString();
    }
}
