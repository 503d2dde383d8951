/* Stand-in for the smartnsoft recyclerview's SmartRecyclerAttributes, written from the app's calls:
   a row's view holder, updated on every bind. */
package com.smartnsoft.recyclerview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class SmartRecyclerAttributes<BusinessObjectClass> extends RecyclerView.ViewHolder {

    /** The adapter's intent filter category, for the broadcasts a row sends. */
    protected String intentFilterCategory;

    public SmartRecyclerAttributes(View itemView) {
        super(itemView);
    }

    /** Binds the row; called on every bind. */
    public abstract void update(Activity activity, BusinessObjectClass businessObject, boolean isAttached);
}
