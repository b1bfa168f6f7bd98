/*
 * Generic RecyclerView adapter base that holds a list and one or more layout ids, inflates rows,
 * wraps them in RecycleViewHolder and hands each subclass the holder plus its data object.
 * Subclasses implement the two-argument onBindViewHolder and may override initHolder for one-time
 * holder setup.
 */
package com.norvevex.haloha.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class RecycleBaseAdapter<T> extends RecyclerView.Adapter<RecycleViewHolder> {

    protected Context context;
    protected List<T> list;
    private int[] resourceID;

    public RecycleBaseAdapter(Context context, List<T> list, final int... resourceID) {
        this.context = context;
        this.list = list;
        this.resourceID = resourceID;
    }

    public RecycleBaseAdapter(List<T> list, final int... resourceID) {
        this.list = list;
        this.resourceID = resourceID;
    }

    @Override
    public RecycleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Context is taken from the parent here, so an adapter built without a Context gets one
        // once its first row is created.
        context = viewGroup.getContext();
        View view = null;
        // 多布局时viewType即为布局id
        if (resourceID.length != 1) {
            // With zero or several layout ids the viewType is inflated as a layout id, so a
            // subclass must return layout ids from getItemViewType.
            view = LayoutInflater.from(context).inflate(i, viewGroup, false);
        } else {
            view = LayoutInflater.from(context).inflate(resourceID[0], viewGroup, false);
        }
        final RecycleViewHolder viewHolder = RecycleViewHolder.get(view);
        initHolder(viewHolder);

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecycleViewHolder recycleViewHolder, int position) {
        // The modulo wraps positions past the list end, e.g. position 7 with three items binds
        // item 1; it only matters if a subclass reports more items than the list holds.
        onBindViewHolder(recycleViewHolder, list==null?null:list.get(position % list.size()));
    }

    @Override
    public int getItemCount() {
        return list==null?0:list.size();
    }

    public abstract void onBindViewHolder(RecycleViewHolder recycleViewHolder, T dataObj);

    public void setDatas(List<T> list) {
        setDatas(list, false);
    }

    public void setDatas(List<T> list, boolean isAppend){
        // Appending adds into the list already held, which may be the caller's own list, and needs
        // that list to be non-null; replacing just keeps the new reference.
        if(isAppend){
            this.list.addAll(list);
        } else {
            this.list = list;
        }
        notifyDataSetChanged();
    }
    public List<T> getDatas() {
        return list;
    }

    /**
     * 初始化ViewHolder，供子类重写
     */
    public void initHolder(RecycleViewHolder holder) {
    }

}
