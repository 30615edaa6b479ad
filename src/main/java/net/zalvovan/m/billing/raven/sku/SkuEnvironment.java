/*
 * Builds the two catalog endpoint URLs, for the version check and the product list, from the IAP
 * zone settings or a manifest meta-data override. The constructor picks a configuration name, maps
 * it to a host, and stores the resulting URLs in static fields that the getters read.
 */
package net.zalvovan.m.billing.raven.sku;

import android.content.Context;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.refer.IAP;

public class SkuEnvironment {
	
	private static final String TAG = "SkuManager";
	private static final String SKU_HOST_DEV = "catalog-dev.example";
	private static final String SKU_HOST_REL = "catalog.example";
	private static final String SKU_VER_URL = "/product/product_update_check";
	private static final String SKU_URL = "/product/product_list_select";

	private static Context mContext = null;
	private static String mSkuVerURL = null;
	private static String mSkuURL = null;
	private static boolean isError = false;
	
	public SkuEnvironment(Context context) {
		mContext = context;
		String environment = getConfiguration(context);
		setHostInfo(context, environment);
	}

	/**
	 * A zone other than "none" maps to dev only for "dev" and to real for anything else; "none"
	 * defers to the SKU zone, which may be null.
	 */
	private String getConfiguration(Context context) {
		String conf = null;
		if (!IAP.getZone().equalsIgnoreCase("none")) {
			if (IAP.getZone().equalsIgnoreCase("dev")) {
				conf = "dev";
			} else {
				conf = "real";
			}
		} else { // none
			conf = IAP.getSkuZone();
		}
		if (conf != null) {
			return conf.toLowerCase();
		} else {
			return null;
		}
	}

	private void setHostInfo(Context context, String conf) {
		String host = Utility.getMetaData(context, "net.zalvovan.m.billing.raven.sku.host");
		// A meta-data host bypasses the mapping entirely. Otherwise dev or cpdev pick the dev
		// host, real or aka pick the release host, and null picks the release host. Any other
		// name, such as "stage", sets the error flag and leaves the URLs unassigned.
		if (host == null) {
			if (conf != null) {
				if (conf.toLowerCase().equalsIgnoreCase("dev") || conf.toLowerCase().equalsIgnoreCase("cpdev")) {
					host = SKU_HOST_DEV;
				} else if (conf.equalsIgnoreCase("real") || conf.equalsIgnoreCase("aka")) {
					host = SKU_HOST_REL;
				} else {
					isError = true;
				}
			} else {
				host = SKU_HOST_REL;
			}
		}
		if (!isError()) {
			mSkuVerURL = "https://" + host + SKU_VER_URL;
			mSkuURL = "https://" + host + SKU_URL;
			IAP.logIAP(TAG, "SKU Environment : " + host);
		} else {
			IAP.logIAP(TAG, "SKU Environment Unknown Error : " + conf);
		}
	}
	
	public String getSkuListUrl() {
		return mSkuURL;
	}

	public String getVersionUrl() {
		return mSkuVerURL;
	}
	
	public boolean isError() {
		return isError;
	}
	
}
