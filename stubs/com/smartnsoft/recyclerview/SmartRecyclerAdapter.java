/* Stand-in for the smartnsoft recyclerview's SmartRecyclerAdapter, written from the app's calls: a
   RecyclerView adapter over a list of wrappers, which give the view types, layouts and holders. */
package com.smartnsoft.recyclerview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SmartRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum ComparisonType {
        /** Same wrapper class and same {@link SmartRecyclerViewWrapper#getId} value. */
        WRAPPER_TYPE
    }

    private final Activity activity;

    private final LayoutInflater layoutInflater;

    private final List<SmartRecyclerViewWrapper<?>> wrappers = new ArrayList<>();

    private String intentFilterCategory;

    public SmartRecyclerAdapter(Activity activity, LayoutInflater layoutInflater) {
        this.activity = activity;
        this.layoutInflater = layoutInflater;
    }

    /** The flag is accepted and unused: ids are not stable (rows may share one). */
    public SmartRecyclerAdapter(Activity activity, LayoutInflater layoutInflater, boolean flag) {
        this(activity, layoutInflater);
    }

    /** Copies the list, so the caller may reuse it, and notifies. */
    public void setWrappers(List<? extends SmartRecyclerViewWrapper<?>> wrappers) {
        this.wrappers.clear();
        this.wrappers.addAll(wrappers);
        notifyDataSetChanged();
    }

    public void removeAll() {
        wrappers.clear();
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        wrappers.remove(position);
        notifyItemRemoved(position);
    }

    /** Given to every row holder, on creation and on every bind. */
    public void setIntentFilterCategory(String intentFilterCategory) {
        this.intentFilterCategory = intentFilterCategory;
    }

    /**
     * @param businessObject not used by {@link ComparisonType#WRAPPER_TYPE}
     * @return the position of the first wrapper of that class with that id, or -1
     */
    public int getItemPosition(long id, Object businessObject, Class<?> wrapperClass, ComparisonType comparisonType) {
        for (int position = 0; position < wrappers.size(); position++) {
            final SmartRecyclerViewWrapper<?> wrapper = wrappers.get(position);
            if (wrapperClass.isInstance(wrapper) && wrapper.computeId() == id) {
                return position;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return wrappers.size();
    }

    @Override
    public int getItemViewType(int position) {
        return wrappers.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (SmartRecyclerViewWrapper<?> wrapper : wrappers) {
            if (wrapper.getType() == viewType) {
                final SmartRecyclerAttributes<?> attributes = wrapper.createAttributes(activity, layoutInflater.inflate(wrapper.getLayoutId(), parent, false));
                attributes.intentFilterCategory = intentFilterCategory;
                return attributes;
            }
        }
        throw new IllegalStateException("No row of view type " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SmartRecyclerAttributes<?> attributes = (SmartRecyclerAttributes<?>) holder;
        attributes.intentFilterCategory = intentFilterCategory;
        wrappers.get(position).updateAttributes(activity, attributes);
    }
}
