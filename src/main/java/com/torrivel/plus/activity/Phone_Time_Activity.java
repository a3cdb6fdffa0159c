/*
 * Lets the user pick a delay for either an incoming-call task or an SMS task, chosen by the
 * bundleData extra, and stores it in that task's bean through SpHelper. The delay can come from
 * three places: a preset row in the list, an absolute date from the picker dialog in the header,
 * or a number of minutes typed in the footer. Each path writes a delay in seconds plus a display
 * label to the bean, sets RESULT_OK and finishes. initViews loads the saved delay and works out
 * which preset row to check, and initRecyclerView then uses that row index and the inflated header
 * and footer to build the list.
 */
package com.torrivel.plus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torrivel.plus.R;
import com.torrivel.plus.adapter.PhoneTimeAdapter;
import com.torrivel.plus.bean.ListSampleItem;
import com.torrivel.plus.db.IncomingTaskBean;
import com.torrivel.plus.db.SmsTaskBean;
import com.torrivel.plus.util.DateUtils;
import com.torrivel.plus.util.SpHelper;
import com.torrivel.plus.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_phone_time)
public class Phone_Time_Activity extends BaseFragmentActivity {
    View headerView;
    View bottomLayout;
    TextView customOkView;
    EditText et_time;
    View dateLayout;
    TextView tv_time;
    TextView tv_date;
    com.jzxiang.pickerview.TimePickerDialog datePicker;
    @ViewInject(R.id.lv_list)
    RecyclerView listView;
    PhoneTimeAdapter adapter;
    /**
     * 1 selects the incoming-call bean. Any other value selects the SMS bean, even though only 1
     * and 2 set a title.
     */
    private int bundleData = 1;
    private String title = "";
    /**
     * Index into delaySeconds of the row drawn as checked, or -1 when the saved delay matches no
     * preset.
     */
    int focus = 2;
    public int customMinutes = 0;
    /**
     * List rows, built in the same order as delayLabels, so a row's position is also its array
     * index.
     */
    List<ListSampleItem> items = new ArrayList<>();

    /**
     * Parallel to delaySeconds: entry i in both arrays describes the same row, so they must keep the same
     * length and order. The "immediate" entry maps to 1 second, not 0.
     */
    private String[] delayLabels = {"立即执行", "5秒后", "10秒后", "1分钟后", "2分钟后", "5分钟后", "10分钟后", "20分钟后", "30分钟后"};
    private Integer[] delaySeconds = {1, 5, 10, 60, 120, 300, 600, 1200, 1800};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initRecyclerView reads headerView, bottomLayout and focus, so it needs them set
        // beforehand by initViews.
        initRecyclerView();
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        // A missing extra falls back to 1, the incoming-call case.
        bundleData = intent.getIntExtra("bundleData", 1);
        // Values other than 1 or 2 leave the title bar and title unchanged, yet the bean branches
        // below still treat them as SMS.
        switch (bundleData) {
            case 1:
                this.titleBar.setTitle("来电时间");
                title = "设置来电时间";
                break;
            case 2:
                this.titleBar.setTitle("来信时间");
                title = "设置来信时间";
                break;
        }
        // Both views are inflated without a parent and attached to the adapter as header and
        // footer in initRecyclerView.
        headerView = LayoutInflater.from(this.activity).inflate(R.layout.activity_phone_time_header, null);
        bottomLayout = LayoutInflater.from(this.activity).inflate(R.layout.activity_phone_time_footer, null);
        customOkView = bottomLayout.findViewById(R.id.tv_zdyok);
        et_time = bottomLayout.findViewById(R.id.et_zdytime);
        dateLayout = headerView.findViewById(R.id.rel_date);
        tv_time = headerView.findViewById(R.id.tv_showTime);
        tv_date = headerView.findViewById(R.id.tv_showDateTime);

        String timeString;
        int secondsBetween;
        if (bundleData == 1) {//获取来电管家临时存储bean
            IncomingTaskBean taskBean = SpHelper.getTaskBean(activity);
            timeString = taskBean.getDelayTimeName();//延迟时间名称
            secondsBetween = taskBean.getDelayTime();//保存时间
        } else {//获取来信管家临时存储bean
            SmsTaskBean smsTaskBean = SpHelper.getSmsTaskBean(activity);
            timeString = smsTaskBean.getDelayTimeName();//延迟时间名称
            secondsBetween = smsTaskBean.getDelayTime();//保存时间
        }

        // A saved 60 seconds matches index 3 ("1分钟后") and checks that row. A saved 180 seconds
        // matches nothing, so it is treated as custom.
        boolean isCustom = true;
        for (int i = 0; i < delaySeconds.length; i++) {//查找保存的秒数在数组中的位置
            if (secondsBetween == delaySeconds[i]) {
                focus = i;//数组中的位置
                isCustom = false;
                break;
            }
        }
        if (isCustom) {
            focus = -1;//自定义时间,不在以上数组中时设置为-1,使列表中没有选中项
            // A custom label containing 月 goes in the date field, and any other label goes in the
            // time field.
            if (timeString.contains("月")) {//判断是不是日期
                tv_date.setText(timeString);
            } else {
                tv_time.setText(timeString);
            }
        }

    }

    @Override
    public void initData() {
        // The L keeps this in long: 365*24*60*60*1000 = 31,536,000,000, which is past the int
        // maximum of 2,147,483,647.
        long oneYear = 365L * 24 * 60 * 60 * 1000;

        //日期选择器
        datePicker = new com.jzxiang.pickerview.TimePickerDialog.Builder()
                .setMinMillseconds(System.currentTimeMillis() + 2 * 60 * 1000)
                .setTitleStringId("选择来电日期")
                .setCyclic(false)
                .setMaxMillseconds(System.currentTimeMillis() + oneYear)
                .setThemeColor(getResources().getColor(R.color.colorPrimaryDark))
                .setType(com.jzxiang.pickerview.data.Type.ALL)
                .setCallBack(new com.jzxiang.pickerview.listener.OnDateSetListener() {
                    @Override
                    public void onDateSet(com.jzxiang.pickerview.TimePickerDialog timePickerView, long millSeconds) {
                        // The chosen time is kept only to the minute. This string is both shown
                        // and used for the difference below.
                        String chose_date = DateUtils.formatTimestamp("yyyy年MM月dd日 HH:mm", millSeconds);

                        tv_date.setText(chose_date);//显示选择的日期
                        tv_time.setText("");//清空上面的时间选择器

                        if (bundleData == 1) {//来电管家临时存储bean设置时间
                            try {
                                IncomingTaskBean taskBean = SpHelper.getTaskBean(activity);
                                // The current time goes through the same minute-level pattern, so
                                // its seconds are dropped before the gap in seconds is computed.
                                int between = DateUtils.secondsBetween("yyyy年MM月dd日 HH:mm",
                                        chose_date, DateUtils.formatNow("yyyy年MM月dd日 HH:mm"));
                                taskBean.setDelayTime(between);//传秒数
                                taskBean.setDelayTimeName(DateUtils.formatSeconds(between) + "后");
                                SpHelper.saveTaskBean(activity, taskBean);//设置来电通知bean
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {//来信管家临时存储bean设置时间
                            try {
                                SmsTaskBean smsTaskBean = SpHelper.getSmsTaskBean(activity);
                                int between = DateUtils.secondsBetween("yyyy年MM月dd日 HH:mm",
                                        chose_date, DateUtils.formatNow("yyyy年MM月dd日 HH:mm"));
                                smsTaskBean.setDelayTime(between);//传秒数
                                smsTaskBean.setDelayTimeName(DateUtils.formatSeconds(between) + "后");
                                SpHelper.saveSmsTaskBean(activity, smsTaskBean);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // No Intent data is attached, so the choice reaches others only through
                        // the bean saved in SpHelper.
                        setResult(RESULT_OK);
                        Phone_Time_Activity.this.finish();
                    }
                }).build();
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.show(getSupportFragmentManager(), "month_day_hour_minute");
            }
        });

        //自定义选择器
        customOkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String time = et_time.getText().toString();
                // isDigitsOnly rejects signs, spaces and decimals, so input such as "-5" or "2.5"
                // only shows the toast.
                if (TextUtils.isEmpty(time) || !TextUtils.isDigitsOnly(time)) {
                    ToastUtils.showToast(activity, "请输入分钟数");
                    return;
                }
                int minutes = Integer.parseInt(time);
                // "0" passes the digit check and is stopped here.
                if (minutes < 1) {
                    ToastUtils.showToast(activity, "不能小于1分钟");
                    return;
                }
                tv_date.setText("");
                tv_time.setText(time + "分钟后");
                customMinutes = Integer.parseInt(time);

                if (bundleData == 1) {//来电管家临时存储bean设置时间
                    try {
                        IncomingTaskBean taskBean = SpHelper.getTaskBean(activity);
                        // The bean stores seconds, so 15 typed minutes are saved as 900 with the
                        // label "15分钟后".
                        taskBean.setDelayTime(customMinutes * 60);//保存秒
                        taskBean.setDelayTimeName(time + "分钟后");
                        SpHelper.saveTaskBean(activity, taskBean);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {//来信管家临时存储bean设置时间
                    try {
                        SmsTaskBean smsTaskBean = SpHelper.getSmsTaskBean(activity);
                        smsTaskBean.setDelayTime(customMinutes * 60);
                        smsTaskBean.setDelayTimeName(time + "分钟后");
                        SpHelper.saveSmsTaskBean(activity, smsTaskBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                setResult(RESULT_OK);
                // Hides the keyboard raised by the footer's EditText before the screen closes.
                hideSoftKeyboard();
                Phone_Time_Activity.this.finish();
            }
        });
    }

    @Override
    public void initListeners() {

    }

    /**
     * Builds one row per preset, checks the row at focus, and wraps the rows with the header and
     * footer views.
     */
    private void initRecyclerView() {
        listView.setLayoutManager(new LinearLayoutManager(this.activity));
        for (int i = 0; i < delayLabels.length; i++) {
            ListSampleItem listSampleItem = new ListSampleItem();
            listSampleItem.myitem = delayLabels[i];
            listSampleItem.seconds = delaySeconds[i];
            // When focus is -1 no row matches, so the list opens with nothing checked.
            if (focus == i) {
                listSampleItem.checked = true;
            }
            items.add(listSampleItem);
        }


        adapter = new PhoneTimeAdapter(items);
        adapter.addHeaderView(headerView);
        adapter.addFooterView(bottomLayout);
        listView.setAdapter(adapter);

        adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                // Unchecks every checked row and refreshes each one with setData, so only the
                // tapped row stays checked.
                for (int i = 0; i < items.size(); i++) {
                    ListSampleItem listSampleItem = items.get(i);
                    if (listSampleItem.checked) {
                        listSampleItem.checked = false;
                        adapter.setData(i, listSampleItem);
                    }
                }

                if (bundleData == 1) {//来电管家临时存储bean设置时间
                    try {
                        IncomingTaskBean taskBean = SpHelper.getTaskBean(activity);
                        // position indexes items, delaySeconds and delayLabels alike, which holds
                        // only while the three stay in the same order.
                        taskBean.setDelayTime(delaySeconds[position]);//传秒数,文字
                        taskBean.setDelayTimeName(delayLabels[position]);
                        SpHelper.saveTaskBean(activity, taskBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {//来信管家临时存储bean设置时间
                    try {
                        SmsTaskBean smsTaskBean = SpHelper.getSmsTaskBean(activity);
                        smsTaskBean.setDelayTime(delaySeconds[position]);//传秒数,文字
                        smsTaskBean.setDelayTimeName(delayLabels[position]);
                        SpHelper.saveSmsTaskBean(activity, smsTaskBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The tapped row is marked and refreshed just before the screen finishes.
                items.get(position).checked = true;
                adapter.setData(position, items.get(position));
                // Only the time field is cleared, because a preset replaces any custom minutes.
                // The date field keeps its text.
                tv_time.setText("");
                setResult(RESULT_OK);
                activity.finish();
            }
        });
    }
}
