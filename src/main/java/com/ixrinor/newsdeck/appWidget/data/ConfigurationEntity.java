/*
 * Bundles an AppWidgetManager, the widget ids to update and the RemoteViews to apply into one
 * value. The constructor stores the three references as given, and the getters return them
 * unchanged.
 */
package com.ixrinor.newsdeck.appWidget.data;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

public class ConfigurationEntity {
    private AppWidgetManager appWidgetManager;
    private int[] appWidgetIds;
    private RemoteViews remoteViews;

    public ConfigurationEntity(AppWidgetManager appWidgetManager, int[] appWidgetIds, RemoteViews remoteViews) {
        this.appWidgetManager = appWidgetManager;
        // The array is stored as passed, not copied, so later changes by the caller show through
        // getAppWidgetIds.
        this.appWidgetIds = appWidgetIds;
        this.remoteViews = remoteViews;
    }

    public AppWidgetManager getAppWidgetManager() {
        return appWidgetManager;
    }

    public int[] getAppWidgetIds() {
        return appWidgetIds;
    }

    public RemoteViews getRemoteViews() {
        return remoteViews;
    }
}
