/*
 * Builds a store uri from a package name or from SELLER_ID, then starts an ACTION_VIEW activity
 * for it through the held context. The system picks whichever app handles the market or
 * samsungapps scheme.
 */
package com.lu.ringlfs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens store pages from the given context.
 */
public class CommonUtil {
	// the seller's id on Samsung Apps
	public static final String SELLER_ID = "YOUR_SELLER_ID";

	private Context context;

	public CommonUtil(Context context) {
		this.context = context;
	}

	public void LinkToMarket(String packageName) {
		open("market://details?id=" + packageName);
	}

	public void LinkToSamsungAppsProductPage(String packageName) {
		open("samsungapps://ProductDetail/" + packageName);
	}

	public void LinkToSamsungAppsSellerPage_Lu() {
		open("samsungapps://SellerDetail/" + SELLER_ID);
	}

	/**
	 * All three links go through here. The intent carries only the action and the parsed uri.
	 */
	private void open(String uri) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}
}
