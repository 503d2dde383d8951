/* Stand-in for the smartnsoft recyclerview's SmartRecyclerViewWrapper, written from the app's
   calls: one row, with its business object, its view type and its layout. */
package com.smartnsoft.recyclerview;

import android.app.Activity;
import android.view.View;

public abstract class SmartRecyclerViewWrapper<BusinessObjectClass> {

    private final BusinessObjectClass businessObject;

    private final int type;

    private final int layoutId;

    /**
     * @param type the RecyclerView view type: rows of one type share views
     */
    public SmartRecyclerViewWrapper(BusinessObjectClass businessObject, int type, int layoutId) {
        this.businessObject = businessObject;
        this.type = type;
        this.layoutId = layoutId;
    }

    /** @return the row's view holder, a {@link SmartRecyclerAttributes} */
    protected abstract Object extractNewViewAttributes(Activity activity, View itemView, BusinessObjectClass businessObject);

    /** The row's identifier, compared by {@link SmartRecyclerAdapter#getItemPosition}; -1 by default. */
    protected long getId(BusinessObjectClass businessObject) {
        return -1;
    }

    public int getType() {
        return type;
    }

    public int getLayoutId() {
        return layoutId;
    }

    final long computeId() {
        return getId(businessObject);
    }

    final SmartRecyclerAttributes<?> createAttributes(Activity activity, View itemView) {
        return (SmartRecyclerAttributes<?>) extractNewViewAttributes(activity, itemView, businessObject);
    }

    @SuppressWarnings("unchecked")
    final void updateAttributes(Activity activity, SmartRecyclerAttributes<?> attributes) {
        ((SmartRecyclerAttributes<BusinessObjectClass>) attributes).update(activity, businessObject, false);
    }
}
