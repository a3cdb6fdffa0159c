/*
 * Wraps another RecyclerView adapter and appends one footer row when a footer view or layout
 * resource is set, delegating all other positions to the wrapped adapter. getItemCount,
 * getItemViewType and onCreateViewHolder all rely on isFooterPosition to tell the footer apart
 * from the wrapped rows. Binding the footer fires the load-more listener. The footer spans the
 * full row in grid layouts, through the span lookup installed by GridSpanHelper on attach, and in
 * staggered layouts, through setFullSpan. isTrialExpired is a separate check on a first-use
 * timestamp kept in shared preferences.
 */
package com.torrivel.plus.adapter2;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.torrivel.plus.bean.UserInfo;
import com.torrivel.plus.viewholder.CommonViewHolder;
import com.torrivel.plus.util.DateUtils;
import com.torrivel.plus.util.SpHelper;

public class FooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Reserved view type for the footer; the wrapped adapter must not return this value from its
     * own getItemViewType, or its rows would be built as footers.
     */
    private static final int ADAPTER_FOOTER_VIEW_TYPE = Integer.MAX_VALUE - 2;
    /**
     * A footer exists if either source is set; when both are, onCreateViewHolder uses footerView.
     */
    private boolean hasFooter(){
        return footerView!=null||footerLayoutRes!=0;
    }
    // Stores the first-use time under "execount"; true once more than 4 days passed without a valid order
    public boolean isTrialExpired(){
        // Any exception, such as a stored value DateUtils cannot parse, is caught and the method
        // falls through to return false.
        try {
            UserInfo userInfo=SpHelper.getUserInfo(context);
            String execount=SpHelper.getString2(context, "execount");
            if (!TextUtils.isEmpty(execount)){
                String recanexe=new String(android.util.Base64.decode(execount, android.util.Base64.DEFAULT));
                // The stored value is Base64 text of a timestamp in the same pattern, so decoding
                // it gives a date string DateUtils can compare against the current time.
                long execdays=DateUtils.daysBetween("yyyy-MM-dd HH:mm:ss", DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"), recanexe);
                // For example, if daysBetween returns 5, the result is true unless there is a
                // UserInfo with hasper set and an orderNum of at least 10 characters; a result of
                // 4 or less is never expired.
                if (execdays>4&&(userInfo==null||!userInfo.hasper||userInfo.orderNum==null||userInfo.orderNum.length()<10)){
                    return true;
                }
            }else {
                // On the first call nothing is stored yet, so the current time is saved and the
                // method returns false.
                SpHelper.putString(context, "execount", Base64.encodeToString(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss").getBytes(), Base64.DEFAULT));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    private RecyclerView.Adapter wrappedAdapter;
    private View footerView;
    private int footerLayoutRes;
    private OnLoadMoreListener loadMoreListener;
    @Override
    public int getItemViewType(int position){
        if (isFooterPosition(position)){
            return ADAPTER_FOOTER_VIEW_TYPE;
        }
        return wrappedAdapter.getItemViewType(position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType==ADAPTER_FOOTER_VIEW_TYPE){
            return footerView!=null
                    ?CommonViewHolder.createWithView(parent.getContext(), footerView)
                    :CommonViewHolder.createInflated(parent.getContext(), parent, footerLayoutRes);
        }
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }
    private boolean isFooterPosition(int position) {
        // With 10 wrapped items and a footer, position 10 is the footer and getItemCount reports
        // 11; without a footer this is false at every position.
        return hasFooter()&&position>=wrappedAdapter.getItemCount();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding the footer means it has come into view, so the listener fires on each bind,
        // including rebinds; the footer holder itself gets no data.
        if (isFooterPosition(position)){
            if (loadMoreListener!=null){
                loadMoreListener.onLoadMore();
            }
        }else{
            wrappedAdapter.onBindViewHolder(holder, position);
        }
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // GridSpanHelper attaches the wrapped adapter first, then swaps in this lookup: the footer
        // takes every span and other rows keep the span size from the lookup that was installed
        // before, or 1 if there was none.
        GridSpanHelper.attachSpanLookup(wrappedAdapter, recyclerView, new GridSpanHelper.SpanSizeCallback() {
            @Override
            public int resolveSpanSize(GridLayoutManager gridLayoutManager, GridLayoutManager.SpanSizeLookup spanSizeLookup, final int position) {
                if (isFooterPosition(position)) return gridLayoutManager.getSpanCount();
                return spanSizeLookup!=null?spanSizeLookup.getSpanSize(position):1;
            }
        });
    }
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The wrapped adapter is notified for every holder, the footer's included.
        wrappedAdapter.onViewAttachedToWindow(holder);
        if (isFooterPosition(holder.getLayoutPosition())) {
            applyFullSpan(holder);
        }
    }
    private void applyFullSpan(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Staggered grids have no span lookup, so full width is set on the footer's layout params
        // instead.
        if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
        }
    }
    @Override
    public int getItemCount() {
        return wrappedAdapter.getItemCount()+(hasFooter()?1:0);
    }
    Context context;
    public FooterAdapter(Context context){
        this.context=context;
    }
    /**
     * Supplies the adapter that getItemCount, getItemViewType, binding and attaching all delegate
     * to, so it must be set before the RecyclerView uses this adapter.
     */
    public FooterAdapter(Context context, RecyclerView.Adapter wrappedAdapter){
        this.context=context;
        this.wrappedAdapter=wrappedAdapter;
    }
    /**
     * Neither footer setter notifies the RecyclerView, so a change shows only once the list is
     * refreshed.
     */
    public void setFooterView(View footerView){
        this.footerView=footerView;
    }
    public void setFooterLayout(int footerLayoutRes){
        this.footerLayoutRes=footerLayoutRes;
    }
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener){
        this.loadMoreListener=loadMoreListener;
    }
    /**
     * Called from onBindViewHolder each time the footer row is bound.
     */
    public interface OnLoadMoreListener{
        void onLoadMore();
    }
}
