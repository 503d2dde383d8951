/* Stand-in for the smartnsoft Chrome custom tab helper, written from the app's calls: opens a URL
   in a custom tab when a browser with the custom tabs service takes it, else calls the fallback
   listener with the URL. */
package main.java.com.smartnsoft.chromecustomtabhelper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;
import android.util.AndroidRuntimeException;

import java.util.List;

public final class ChromeCustomTabHelper {

    private static final ChromeCustomTabHelper INSTANCE = new ChromeCustomTabHelper();

    public enum FallbackType {
        /** The {@link OnCustomFallbackListener} opens the URL. */
        Custom
    }

    public interface OnCustomFallbackListener {

        void onCustomFallback(String url);
    }

    public static class ActionButton {

        public final Bitmap icon;

        public final String description;

        public final PendingIntent pendingIntent;

        public ActionButton(Bitmap icon, String description, PendingIntent pendingIntent) {
            this.icon = icon;
            this.description = description;
            this.pendingIntent = pendingIntent;
        }
    }

    public static class MenuItemPendingIntent {

        public final String name;

        public final PendingIntent pendingIntent;

        public MenuItemPendingIntent(String name, PendingIntent pendingIntent) {
            this.name = name;
            this.pendingIntent = pendingIntent;
        }
    }

    /** What the custom tab shows; the first three may be null. */
    public static class CustomTabBuilder {

        public final ActionButton actionButtonUrl;

        public final Bitmap closeButtonIcon;

        public final List<MenuItemPendingIntent> menuItemPendingIntents;

        public final String url;

        /** A colour (not a resource id) for the toolbar. */
        public final int colorResource;

        public CustomTabBuilder(ActionButton actionButtonUrl, Bitmap closeButtonIcon, List<MenuItemPendingIntent> menuItemPendingIntents, String url,
            int colorResource) {
            this.actionButtonUrl = actionButtonUrl;
            this.closeButtonIcon = closeButtonIcon;
            this.menuItemPendingIntents = menuItemPendingIntents;
            this.url = url;
            this.colorResource = colorResource;
        }
    }

    private ChromeCustomTabHelper() {
    }

    public static ChromeCustomTabHelper getInstance() {
        return INSTANCE;
    }

    public void openUrl(Context context, FallbackType fallbackType, CustomTabBuilder customTabBuilder, OnCustomFallbackListener listener) {
        final Uri uri = Uri.parse(customTabBuilder.url);
        if (hasCustomTabsBrowser(context, uri)) {
            final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(customTabBuilder.colorResource);
            builder.setShowTitle(true);
            if (customTabBuilder.actionButtonUrl != null) {
                builder.setActionButton(customTabBuilder.actionButtonUrl.icon, customTabBuilder.actionButtonUrl.description,
                    customTabBuilder.actionButtonUrl.pendingIntent);
            }
            if (customTabBuilder.closeButtonIcon != null) {
                builder.setCloseButtonIcon(customTabBuilder.closeButtonIcon);
            }
            if (customTabBuilder.menuItemPendingIntents != null) {
                for (MenuItemPendingIntent menuItem : customTabBuilder.menuItemPendingIntents) {
                    builder.addMenuItem(menuItem.name, menuItem.pendingIntent);
                }
            }
            final CustomTabsIntent customTabsIntent = builder.build();
            if (!(context instanceof Activity)) {
                customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                customTabsIntent.launchUrl(context, uri);
                return;
            } catch (ActivityNotFoundException | AndroidRuntimeException exception) {
                // Falls back below
            }
        }
        if (fallbackType == FallbackType.Custom && listener != null) {
            listener.onCustomFallback(customTabBuilder.url);
        }
    }

    /** Whether an activity that views the URL belongs to a package offering the custom tabs service. */
    private static boolean hasCustomTabsBrowser(Context context, Uri uri) {
        final PackageManager packageManager = context.getPackageManager();
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, uri), 0)) {
            final Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(resolveInfo.activityInfo.packageName);
            if (packageManager.resolveService(serviceIntent, 0) != null) {
                return true;
            }
        }
        return false;
    }
}
