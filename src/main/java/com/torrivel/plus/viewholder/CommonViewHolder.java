/*
 * Builds RecyclerView view holders either around a ready-made view or from a layout resource, and
 * FooterAdapter uses both paths for its footer row.
 */
package com.torrivel.plus.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CommonViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private View rootView;
    private SparseArray<View> views;
    public CommonViewHolder(Context context, View itemView) {
        super(itemView);
        this.context=context;
        this.rootView=itemView;
        views=new SparseArray<>();
    }

    public static CommonViewHolder createWithView(Context context, View view){
        return new CommonViewHolder(context, view);
    }

    public static CommonViewHolder createInflated(Context context, ViewGroup parent, int layoutId){
        // Inflating against the parent with attachToRoot false gives the view the parent's layout
        // params but leaves adding it to the RecyclerView.
        View view= LayoutInflater.from(context).inflate(layoutId, parent, false);
        return createWithView(context, view);
    }
}
