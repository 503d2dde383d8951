/*
 * Starts activities from a Context that may not be an Activity, so every launch carries
 * FLAG_ACTIVITY_NEW_TASK. startVideo picks one of two player activities by type. startWebView
 * builds a helper builder from the URL and the primary color. openUrl then tries a Chrome Custom
 * Tab through openCustomTab, and falls back to a plain ACTION_VIEW intent when that throws
 * AndroidRuntimeException.
 */
package com.ixrinor.newsdeck.appWidget.executor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.ixrinor.newsdeck.R;
import com.ixrinor.newsdeck.VideoPlayerActivity;
import com.ixrinor.newsdeck.YoutubePlayerActivity;

import java.util.Iterator;

import main.java.com.smartnsoft.chromecustomtabhelper.ChromeCustomTabHelper;

public class IntentManager {

    /**
     * Only the exact string "youtube" selects YoutubePlayerActivity; any other type, null
     * included, goes to VideoPlayerActivity. The two activities receive the URL under different
     * extra keys, "youtubeUrlExtra" and "urlExtra".
     */
    public void startVideo(Context context, String type, String url) {
        if ("youtube".equals(type)) {
            Intent intent = new Intent(context, YoutubePlayerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("youtubeUrlExtra", url);
            context.startActivity(intent);

        } else {
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("urlExtra", url);
            context.startActivity(intent);

        }
    }

    public void startWebView(Context context, String url) {
        // A null or empty URL is ignored silently, so no tab and no fallback intent is started.
        if (!TextUtils.isEmpty(url)) {
            // The color is resolved to an actual color value here, because openCustomTab passes
            // colorResource straight to setToolbarColor.
            ChromeCustomTabHelper.CustomTabBuilder customTabBuilder = new ChromeCustomTabHelper.CustomTabBuilder(null, null, null, url, ContextCompat.getColor(context, R.color.colorPrimary));

            openUrl(context, customTabBuilder);
        }
    }

    /**
     * en fonction du customTabBuilder et de la comptabilité du CHROME CUSTOM TAB SDK
     */
    private void openUrl(Context context, ChromeCustomTabHelper.CustomTabBuilder customTabBuilder) {
        // Only AndroidRuntimeException triggers the fallback, which opens the same URL with a
        // generic view intent; any other exception propagates to the caller.
        try {
            openCustomTab(context, customTabBuilder);
        } catch (AndroidRuntimeException e) {
            //en cas de bug avec l'api de Google Chrome, on ouvre l'url dans un blank intent
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(customTabBuilder.url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private void openCustomTab(Context ctx, ChromeCustomTabHelper.CustomTabBuilder customTabBuilder) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(customTabBuilder.colorResource);
        if (customTabBuilder.actionButtonUrl != null) {
            builder.setActionButton(customTabBuilder.actionButtonUrl.icon, customTabBuilder.actionButtonUrl.description, customTabBuilder.actionButtonUrl.pendingIntent);
        }
        builder.setCloseButtonIcon(customTabBuilder.closeButtonIcon);
        if (customTabBuilder.menuItemPendingIntents != null) {
            // Menu items are added in the iteration order of the collection.
            Iterator<ChromeCustomTabHelper.MenuItemPendingIntent> iterator = customTabBuilder.menuItemPendingIntents.iterator();

            while (iterator.hasNext()) {
                ChromeCustomTabHelper.MenuItemPendingIntent menuItemPendingIntent = iterator.next();
                builder.addMenuItem(menuItemPendingIntent.name, menuItemPendingIntent.pendingIntent);
            }
        }
        builder.setShowTitle(true);
        CustomTabsIntent customTabIntent = builder.build();
        // The new-task flag goes on the wrapped intent because launchUrl starts it with the given
        // context, which may not be an Activity.
        customTabIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        customTabIntent.launchUrl(ctx, Uri.parse(customTabBuilder.url));
    }

}
