/*
 * Static entry points that forward Unity calls to one NativeIAP, held by a single lazily created
 * NativeProxy. Most entry points call checkNativeIAP first to create that NativeIAP. initialize,
 * purchase, consumeItems and getRemainTransactions do not, so a checking entry point such as
 * createIAP must run before them, or nativeIAP is still null.
 */
package net.zalvovan.m.billing.raven.ext;

import android.app.Activity;

public class NativeProxy extends Activity{

    private static final String TAG = "NativeProxy";

    /**
     * Holds the one proxy made by get(); because it is static, every entry point shares it and its
     * nativeIAP.
     */
    static NativeProxy theInstance;

    /**
     * Stays null until checkNativeIAP runs; after that, every later call reuses the same
     * NativeIAP.
     */
    private NativeIAP nativeIAP = null;


    // IAP
    public static void initialize(Activity Activity, String skuListString, String targetName, String callbackName)
    {
        get().nativeIAP.initialize(Activity, skuListString, targetName,
                callbackName);
    }

    public static void createIAP(String storeType, boolean launchingMode, String targetName, String callbackName)
    {
        NativeProxy proxy = get();
        // Runs after get() so the proxy exists. It creates nativeIAP only when absent, so repeated
        // calls keep one instance.
        checkNativeIAP();

        proxy.nativeIAP.createIAP(storeType, launchingMode, targetName, callbackName);
    }

    public static void setZone(String zone)
    {
        NativeProxy proxy = get();
        checkNativeIAP();

        proxy.nativeIAP.setZone(zone);
    }

    public static void setSkuZone(String skuZone)
    {
        NativeProxy proxy = get();
        checkNativeIAP();

        proxy.nativeIAP.setSkuZone(skuZone);
    }

    public static void skuList(Activity Activity, String zone,
                               String targetName, String callbackName)
    {
        NativeProxy proxy = get();
        checkNativeIAP();

        proxy.nativeIAP.skuList(Activity, zone, targetName,
                callbackName);
    }

    public static void setUseNmsLog(boolean useNmsLog)
    {
        NativeProxy proxy = get();
        checkNativeIAP();

        proxy.nativeIAP.setUseNmsLog(useNmsLog);
    }

    public static void setNmsLogUrl(String url)
    {
        NativeProxy proxy = get();
        checkNativeIAP();

        proxy.nativeIAP.setNmsLogUrl(url);
    }

    /**
     * Uses nativeIAP without checkNativeIAP, relying on an earlier entry point to have created it.
     */
    public static void purchase(Activity Activity, String CPPurchase,
                                long serialNo, String targetName, String callBackName)
    {
        get().nativeIAP.purchase(Activity, CPPurchase, serialNo, targetName,
                callBackName);
    }

    public static void consumeItems(Activity Activity, String purchaseListJson,
                                    String targetName, String callBackName)
    {
        get().nativeIAP.consumeItems(Activity, purchaseListJson, targetName, callBackName);
    }

    public static void getRemainTransactions(Activity Activity, String targetName, String callBackName)
    {
        get().nativeIAP.getRemainTransactions(Activity, targetName, callBackName);
    }

    public static void getVersion(String targetName, String callBackName)
    {
        NativeProxy proxy = get();
        checkNativeIAP();

        System.out.println("called android getVersion!!! " + targetName + " , " + callBackName);
        proxy.nativeIAP.getVersion(targetName, callBackName);
    }


    /**
     * Gives the shared proxy a NativeIAP on first use and leaves an existing one in place.
     */
    private static void checkNativeIAP()
    {
        NativeProxy proxy = get();
        if (proxy == null)
        {
            return;
        }
        if (proxy.nativeIAP == null)
        {
            proxy.nativeIAP = new NativeIAP();
        }
    }

    /**
     * Creates the shared NativeProxy on the first call and returns that same instance on every
     * later call.
     */
    private static NativeProxy get() {
        if (theInstance == null) {
            theInstance = new NativeProxy();
        }

        return theInstance;
    }
}
