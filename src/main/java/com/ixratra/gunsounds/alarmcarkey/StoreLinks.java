/*
 * Builds two addresses for each store action, a market: one for a store app and an https: one for
 * the Play website, and passes both to one shared opener that tries them in that order. Rating
 * uses the package name it is given, and the more-apps action uses the encoded publisher string
 * resource.
 */
package com.ixratra.gunsounds.alarmcarkey;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ixratra.gunsounds.R;

/**
 * Opens store pages: in the store app when one answers the market address, else in a browser.
 */
public class StoreLinks {

    public static void rateApp(Activity activity, String packageName) {
        open(activity, "market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    public static void showMoreApps(Activity activity) {
        // The name is encoded once and used in both addresses, so a name with spaces or symbols
        // stays a single query value.
        String publisher = Uri.encode(activity.getString(R.string.publisher_name));
        open(activity, "market://search?q=pub:" + publisher,
                "https://play.google.com/store/apps/developer?id=" + publisher);
    }

    private static void open(Activity activity, String storeAddress, String webAddress) {
        try {
            // Only ActivityNotFoundException, which is thrown when nothing handles the market
            // scheme, leads to the web address. The second start has no guard, so its own
            // exception reaches the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeAddress)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webAddress)));
        }
    }
}
