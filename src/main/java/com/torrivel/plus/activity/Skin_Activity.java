/*
 * Lists the selectable call skins in a two-column grid and saves the chosen skin's name into the
 * stored task bean, then closes. The icon and name lists live in static parallel arrays. On a test
 * channel, initSkinList trims the first two entries of both arrays before building one
 * ListSampleItem per index. A tap marks only that item as checked, writes skinNames[position] as
 * the skin type, and finishes with an animation.
 */
package com.torrivel.plus.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torrivel.plus.R;
import com.torrivel.plus.adapter.SkinAdapter;
import com.torrivel.plus.areachoice.wheel.reminder.TaskReminderHelper;
import com.torrivel.plus.bean.ListSampleItem;
import com.torrivel.plus.db.IncomingTaskBean;
import com.torrivel.plus.util.DensityUtils;
import com.torrivel.plus.util.SpHelper;
import com.torrivel.plus.widget.GridDividerDecoration;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 显示skin面板
 */
@ContentView(R.layout.activity_skin)
public class Skin_Activity extends BaseFragmentActivity {

    @ViewInject(R.id.lv_list)
    RecyclerView skinList;
    SkinAdapter adapter;
    List<ListSampleItem> skinItems = new ArrayList<>();


    @Event(value = {}, type = View.OnClickListener.class)
    private void setClick(View view) {
        int viewId = view.getId();
        switch (viewId) {

        }
    }

    /**
     * Index i in skinIcons belongs with index i in skinNames, so both arrays must keep the same
     * length and order. They are static, so a trim made by one instance is seen by later ones.
     */
    public static Integer[] skinIcons = {R.drawable.skin_wx, R.drawable.skin_qq, R.drawable.skin_mi,
            R.drawable.skin_huawei, R.drawable.skin_oppo, R.drawable.skin_vivo};
    public static String[] skinNames = {"微信语音通话", "QQ语音通话", "小米", "华为", "oppo", "vivo"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSkinList();
        loadData();
    }

    /**
     * initListView
     */
    private void initSkinList() {
        TaskReminderHelper helper = new TaskReminderHelper(activity);
        // 去掉前两个皮肤（微信、QQ），只做一次
        if (helper.isTestChannel() && skinIcons[0] == R.drawable.skin_wx) {
            // Copies indexes 2 and up down by two places. For example, six entries become four: mi
            // at index 0, then huawei, oppo, vivo.
            Integer tmpIcon[] = new Integer[skinIcons.length - 2];
            for (int i = 0; i < skinIcons.length; i++) {
                if (i > 1) tmpIcon[i - 2] = skinIcons[i];
            }
            skinIcons = tmpIcon;

            String tmpName[] = new String[skinNames.length - 2];
            for (int i = 0; i < skinNames.length; i++) {
                if (i > 1) tmpName[i - 2] = skinNames[i];
            }
            skinNames = tmpName;
        }

        // Two columns with a 5dp transparent gap between cells.
        skinList.setLayoutManager(new GridLayoutManager(this, 2));
        int color = this.getResources().getColor(R.color.app_transparent);
        skinList.addItemDecoration(new GridDividerDecoration(DensityUtils.dpToPx(activity, 5.0F), color));
        for (int i = 0; i < skinIcons.length; i++) {
            ListSampleItem sampleItem = new ListSampleItem();
            // The icon resource id is stored in seconds and the display name in myitem.
            sampleItem.seconds = skinIcons[i];
            sampleItem.myitem = skinNames[i];
            skinItems.add(sampleItem);
        }

        adapter = new SkinAdapter(skinItems);
        skinList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clears every previously checked item before checking the tapped one, so at most
                // one item shows as selected.
                for (int i = 0; i < skinItems.size(); i++) {
                    ListSampleItem item = skinItems.get(i);
                    if (item.checked) {
                        item.checked = false;
                        adapter.setData(i, item);
                    }
                }
                skinItems.get(position).checked = true;
                adapter.setData(position, skinItems.get(position));

                try {
                    IncomingTaskBean tmpBean = SpHelper.getTaskBean(activity);
                    // Position indexes skinNames directly, which stays correct because skinItems
                    // was built from the same arrays in the same order. If reading or saving the
                    // bean throws, the error is printed and the activity still closes.
                    tmpBean.setSkinType(skinNames[position]);
                    SpHelper.saveTaskBean(activity, tmpBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                finishWithAnimation();
            }
        });
    }


    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    public void loadData() {

    }
}
