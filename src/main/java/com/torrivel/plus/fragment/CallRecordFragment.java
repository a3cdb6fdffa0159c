/*
 * Lets the user compose one call-log entry in a list header and lists the entries saved so far.
 * The header's choices (contact, time, duration, call type, read state) live in one ThjlTaskBean
 * held through SpHelper. refreshViews copies the bean into the widgets, while the time picker, the
 * clear-time link and saveCallRecord write it back. Pressing add first requests the call-log write
 * and contacts read permissions; once both are granted, saveCallRecord checks the inputs, inserts
 * a row into the system call log through insertCallLog and saves the bean to the xUtils database
 * that initRecyclerView lists.
 */
package com.torrivel.plus.fragment;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torrivel.plus.R;
import com.torrivel.plus.adapter.CallRecordAdapter;
import com.torrivel.plus.activity.Ldr_Setting_Activity;
import com.torrivel.plus.activity.MainActivity;
import com.torrivel.plus.areachoice.wheel.reminder.TaskReminderHelper;
import com.torrivel.plus.db.ThjlTaskBean;
import com.torrivel.plus.dialog.MessageDialog;
import com.torrivel.plus.util.DateUtils;
import com.torrivel.plus.util.SpHelper;
import com.torrivel.plus.util.DbConfigProvider;
import com.torrivel.plus.util.ToastUtils;
import com.torrivel.plus.util.UsageTipDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CallRecordFragment extends BaseFragment implements View.OnClickListener{
    EditText minuteInput;
    EditText secondInput;
    RadioButton lookedRadio;
    TextView ldrNameView;
    RadioButton recRadio;
    RadioButton unansweredRadio;
    RadioButton sendRadio;
    Button addButton;
    TextView timeView;
    /**
     * Marker text for the time field: when the stored time equals it, insertCallLog uses the
     * moment of insertion instead of parsing the field.
     */
    public static String currentTimeText="当前时间";
    private static final String[] CALL_LOG_PROJECTION = {"_id", "name", "number", "type", "date", "duration"};
    TextView deleteTimeView;
    /**
     * Rebuilt each time the time row is tapped, so each picker starts fresh.
     */
    com.jzxiang.pickerview.TimePickerDialog timePicker;
    @ViewInject(R.id.lv_list3)
     RecyclerView listView;
     CallRecordAdapter adapter;
    /**
     * Inflated on its own and handed to the adapter as the list header, so its child views are
     * reached through headerView rather than the fragment's root view.
     */
    View headerView;
    TextView headerShowView;
    /**
     * Empty hook called last in onViewCreated, after the header, listeners and list exist; a
     * subclass can override it.
     */
    public void onInitFinished(){
    }
    String packageName;

    /**
     * Set when add is pressed and cleared just before saving, so one permission request runs
     * saveCallRecord at most once although the callback fires once per permission.
     */
    private boolean waitingForPermission = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_thjl_fragment, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header must be built first: bindListeners and refreshViews use its views, and
        // initRecyclerView hands it to the adapter.
        initHeaderViews();
        bindListeners();
        refresh();
        initRecyclerView();
        onInitFinished();
    }

     List<Object> items=new ArrayList<>();
    /**
     * Loads every saved ThjlTaskBean, newest createTime first (the true argument orders
     * descending), into the adapter with the header on top and an empty-data view. The list is
     * read only here, so entries saved later by saveCallRecord appear only when the view is
     * created again. If the query throws, the list is left without an adapter.
     */
    private void initRecyclerView() {
        DbManager db = x.getDb(DbConfigProvider.getDaoConfig());
        //设置布局管理器
        listView.setLayoutManager(new LinearLayoutManager(activity));
        try {
            List<ThjlTaskBean> dataList=db.selector(ThjlTaskBean.class).orderBy("createTime", true).findAll();
            adapter=new CallRecordAdapter(dataList);
            adapter.setHeaderView(headerView);
            adapter.setHeaderAndEmpty(true);
            adapter.setEmptyView(getLayoutInflater().inflate(R.layout.aa_list_nodata,null));
            //设置适配器
            listView.setAdapter(adapter);
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void initHeaderViews(){
        // Inflated with no parent because the adapter, not this fragment, places it in the list.
        headerView=getLayoutInflater().inflate(R.layout.main_thjl_fragment_header, null);
        minuteInput = headerView.findViewById(R.id.et_minute);
        secondInput = headerView.findViewById(R.id.et_second);

        lookedRadio = headerView.findViewById(R.id.rad_looked);
        ldrNameView=headerView.findViewById(R.id.tv_thjl_ldr);

        recRadio = headerView.findViewById(R.id.rad_rec);
        unansweredRadio = headerView.findViewById(R.id.rad_weijie);  //接收与未接选项
        sendRadio = headerView.findViewById(R.id.rad_send);
        addButton = headerView.findViewById(R.id.btn_add_thjl);
        timeView =headerView.findViewById(R.id.tv_thjl_time);
        deleteTimeView= headerView.findViewById(R.id.tv_delete_thjl_time);
        headerShowView=headerView.findViewById(R.id.tv_thjl_header_show);
        packageName=getActivity().getPackageName();
    }
    public void bindListeners(){
        //注意这里要使用headerView.findViewById
        headerView.findViewById(R.id.btn_add_thjl).setOnClickListener(this);
        headerView.findViewById(R.id.rel_thjl_time_setting).setOnClickListener(this);
        headerView.findViewById(R.id.rel_thjl_lxr_setting).setOnClickListener(this);
        // Choosing unanswered relabels the duration as ring time and presets 1 minute 1 second.
        // Leaving it only restores the label; the fields keep the preset values.
        unansweredRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
             if (isChecked){
                 headerShowView.setText("响铃时长");
             ToastUtils.show(activity,"此时为响铃时长，一般为1分钟");
             minuteInput.setText("1");
             secondInput.setText("1");
             }else {
                 headerShowView.setText("通话时长");
             }
            }
        });
        deleteTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets both the shown and the stored time to currentTimeText, so the next insert
                // falls back to the current moment.
                timeView.setText(currentTimeText);
                try {
                    ThjlTaskBean thjlTaskBean=SpHelper.getThjlTaskBean(activity);
                    thjlTaskBean.setThjlTime(currentTimeText);
                    SpHelper.saveThjlTaskBean(activity,thjlTaskBean);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onClick(View view){
        switch (view.getId()) {
                case R.id.btn_add_thjl:
                    // Saving is not done here; saveCallRecord runs from the permission callback
                    // once both grants are present.
                    requestCallLogPermission();
                    break;
                case R.id.rel_thjl_lxr_setting: {
                    // Opens the contact setting screen. onActivityResult refreshes the header on
                    // return whatever the result code, so the contact chosen there shows up.
                    Intent intent = new Intent(this.activity, Ldr_Setting_Activity.class);
                    intent.putExtra("bundleData", 3);
                    startActivityForResult(intent, 1);
                }
                break;
                case R.id.rel_thjl_time_setting:
                    //通话记录时间
                timePicker = new com.jzxiang.pickerview.TimePickerDialog.Builder()
                        .setMinMillseconds(DateUtils.parseDate("yyyy-MM-dd HH:mm:ss", "1990-01-01 00:00:00").getTime())
                        .setTitleStringId("设置通话时间")
                        .setCyclic(false)
                        .setThemeColor(getResources().getColor(R.color.colorPrimaryDark))
                        .setType(com.jzxiang.pickerview.data.Type.ALL)
                        .setCallBack( new com.jzxiang.pickerview.listener.OnDateSetListener() {
                            @Override
                            public void onDateSet(com.jzxiang.pickerview.TimePickerDialog  timePickerView, long millseconds) {
                                // Formatted with the same pattern insertCallLog parses back, so
                                // the two must stay identical; seconds are dropped, keeping minute
                                // precision.
                                String time= DateUtils.formatTimestamp("yyyy年MM月dd日 HH:mm", millseconds);
                                timeView.setText(time);
                                try {
                                    ThjlTaskBean thjlTaskBean=SpHelper.getThjlTaskBean(activity);
                                    thjlTaskBean.setThjlTime(time);
                                    SpHelper.saveThjlTaskBean(activity,thjlTaskBean);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        })
                        .build();
                timePicker.show(getFragmentManager(), "month_day_hour_minute");
                break;
                default:
                    break;
        }
    }

    /**
     * Checks the header inputs, then writes the entry in two places: the system call log and the
     * local database.
     */
    private void saveCallRecord() {
        try {
            // When MainActivity reports taskStopped, nothing is saved and the user is moved to
            // another tab and page instead. If the cast fails, the exception is only logged and
            // saving continues.
            boolean isApplet=((MainActivity)getActivity()).taskStopped;
            if (isApplet){
                ((MainActivity)getActivity()).bottomTabLayout.setCurrentTab(2);
                ((MainActivity)getActivity()).viewPager.setCurrentItem(6,false); //---跳转
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            DbManager db = x.getDb(DbConfigProvider.getDaoConfig());
            ThjlTaskBean thjlTaskBean = SpHelper.getThjlTaskBean(activity);
            // A contact phone is required even when a name is set, because the call-log row and
            // the contact lookup use the number.
            if (TextUtils.isEmpty(thjlTaskBean.getUserPhone())) {
                ToastUtils.show(activity, "请设置联系人");
                return;
            }
            int minute=0;
            int second=0;
            if (!TextUtils.isEmpty(minuteInput.getText().toString())){
                // Text that is not a whole number makes parseInt throw; the outer catch then logs
                // it and shows its error toast without saving.
                minute=Integer.parseInt(minuteInput.getText().toString());
            }
            if(!TextUtils.isEmpty(secondInput.getText().toString())){
                second=Integer.parseInt(secondInput.getText().toString());
            }
            // A zero duration passes only for an unanswered call.
            if (minute<1&&second<1&&!unansweredRadio.isChecked()) {
                ToastUtils.show(activity, "请填写时长");
                return;
            }
            TaskReminderHelper taskReminderHelper=new TaskReminderHelper(activity);
            // When TaskReminderHelper reports the feature unusable, the activation page is shown
            // and nothing is saved.
            boolean isReminderUsable=taskReminderHelper.isUsable(5);
            if (!isReminderUsable){
                ((MainActivity) activity).showActivationPage();
                return;
            }

            //保时长
            thjlTaskBean.setCreateTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
            // Stored as total seconds; for example 2 minutes and 5 seconds give 125.
            thjlTaskBean.setMyduration(minute*60+second);
            //保是否已读
            if (lookedRadio.isChecked()) {
                // A read entry gets "0" and an unread one "1"; the value goes straight into the
                // call log's new column.
                thjlTaskBean.setIslooked("0");
            } else {
                thjlTaskBean.setIslooked("1");
            }
            //通话记录类型
            if (recRadio.isChecked()) {
                // These codes go unchanged into the call log type, where CallLog.Calls uses 1 for
                // incoming, 2 for outgoing and 3 for missed. If no option is checked, the type
                // from the previous save stays.
                thjlTaskBean.setThjlType("1");
            } else if (sendRadio.isChecked()) {
                thjlTaskBean.setThjlType("2");
            } else if (unansweredRadio.isChecked()) {
                thjlTaskBean.setThjlType("3");
            }
            // Saved before the insert, so the header choices are kept even if writing the call log
            // fails.
            SpHelper.saveThjlTaskBean(activity,thjlTaskBean);

            insertCallLog(thjlTaskBean.getThjlTime(),thjlTaskBean.getUserPhone(),thjlTaskBean.getMyduration()+"",thjlTaskBean.getThjlType(),thjlTaskBean.getIslooked());
            try {
                    db.save(thjlTaskBean);
                MessageDialog dialog=new MessageDialog(activity);
                dialog.setDialogTitle("模拟添加成功");
                dialog.setMessage("请到手机拨号界面中查看通话记录。（如没有通话记录请按照使用帮助设置权限，允许软件“修改通话记录”）");
                dialog.setOkButton("去查看", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ToastUtils.show(activity,"如跳转失败，请手动到拨号界面查看");
                        Intent intent;
                        try {
                            // ACTION_CALL_BUTTON opens the dialer. The resolveActivity check skips
                            // the start when no app handles it, so the toast above is all the user
                            // sees.
                            intent = new Intent(Intent.ACTION_CALL_BUTTON);
                            if (intent.resolveActivity(activity.getPackageManager())!=null){
                                startActivity(intent);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                dialog.setCancelButton("关闭", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
            // Shown for any failure in the steps above, not only a missing permission.
            ToastUtils.showError(activity,"请按使用帮助为软件授权，允许编辑通话记录");
        }
}
    public void refresh(){
        refreshViews();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshViews();
    }
    /**
     * Copies the stored bean into the header. The contact label prefers the name over the phone,
     * and an empty time or type leaves those widgets as they are.
     */
    public void refreshViews(){
        try{
            ThjlTaskBean thjlTaskBean = SpHelper.getThjlTaskBean(activity);
        if (!TextUtils.isEmpty(thjlTaskBean.getUserName())){
            ldrNameView.setText(thjlTaskBean.getUserName());
        }else if (!TextUtils.isEmpty(thjlTaskBean.getUserPhone())){
            ldrNameView.setText(thjlTaskBean.getUserPhone());
        }else {
            ldrNameView.setText("请设置联系人");
        }
        if (!TextUtils.isEmpty(thjlTaskBean.getThjlTime())){
            timeView.setText(thjlTaskBean.getThjlTime());
        }        //电话类型
        if (!TextUtils.isEmpty(thjlTaskBean.getThjlType())) {
            if (thjlTaskBean.getThjlType().equals("1")) {
                recRadio.setChecked(true);
            } else if (thjlTaskBean.getThjlType().equals("2")) {
                sendRadio.setChecked(true);
            } else if (thjlTaskBean.getThjlType().equals("3")) {
                unansweredRadio.setChecked(true);
            }
        }
        // "1" is 未读, as saveCallRecord stores it.
        if ("1".equals(thjlTaskBean.getIslooked())) {
            ((RadioButton) headerView.findViewById(R.id.rad_unlooked)).setChecked(true);
        } else {
            lookedRadio.setChecked(true);
        }
        //时间通话长
        int duration=thjlTaskBean.getMyduration();
        // Splits seconds back into the two fields. For example, 125 gives minute "2" and second
        // "5". Set after the type, whose "unanswered" listener presets 1 minute 1 second.
        if (duration<60){
             // Below 60 everything goes to seconds; for example 45 shows 0 minutes and 45 seconds.
             secondInput.setText(""+thjlTaskBean.getMyduration());
             minuteInput.setText("0");
        }else {
            secondInput.setText(""+thjlTaskBean.getMyduration()%60);
            minuteInput.setText(""+thjlTaskBean.getMyduration()/60);
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void requestCallLogPermission() {
        ToastUtils.show(activity,"如失败，请查看使用帮助为软件授权");
        waitingForPermission=true;
            // requestEach emits one Permission per requested name, so accept runs once for each of
            // the two. The first grant alone does not save; each call rechecks both.
            RxPermissions rxPermission=new RxPermissions(getActivity());
                rxPermission.requestEach(Manifest.permission.WRITE_CALL_LOG,Manifest.permission.READ_CONTACTS).subscribe(new io.reactivex.functions.Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            // Saves only once both are granted: the call log insert needs them both.
                            if (waitingForPermission && rxPermission.isGranted(Manifest.permission.WRITE_CALL_LOG)
                                    && rxPermission.isGranted(Manifest.permission.READ_CONTACTS)){
                                waitingForPermission=false;
                                saveCallRecord();
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            LogUtil.e("testRxPermission CallBack onPermissionsDenied() : " + permission.name + "request denied");
                            ToastUtils.show(activity,"权限被拒绝，请到使用帮助授权");
                        } else {
                            LogUtil.e("testRxPermission CallBack onPermissionsDenied() : this " + permission.name + " is denied and never ask again");
                            new UsageTipDialog(activity).showUsageTip();
                            ToastUtils.show(activity,"权限被拒绝，请到使用帮助授权");
                        }

                    }
                });
    }
    /**
     * Builds one CallLog.Calls row from the header values and inserts it through the content
     * resolver; time is either currentTimeText or text in the picker's format.
     */
    private void insertCallLog(String time,String phone,String duration, String type,String isNew){
     try {
         long date=System.currentTimeMillis();
         if (!time.equals(currentTimeText)){
             // Only a time chosen in the picker reaches this parse; the stored text must keep the
             // picker's pattern.
             date= DateUtils.parseDate("yyyy年MM月dd日 HH:mm", time).getTime();
         } //不是当前时间时使用设置的时间

         String name = "";
         String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
         String where = ContactsContract.CommonDataKinds.Phone.NUMBER + "=?";
         String[] whereArgs = new String[]{phone};
         // Looks up a contact whose number text matches exactly, formatting included, to fill the
         // row's name. When none matches, the name stays empty.
         Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, where, whereArgs, null);
         int rawIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
         // When several contacts share the number, the first row returned supplies the name.
         if (cursor.getCount() > 0) {
             cursor.moveToFirst();
             name = cursor.getString(rawIndex);
         }
         cursor.close();
         ContentValues values = new ContentValues();//把数据插入到数据库
         // These keys are the column names behind the CallLog.Calls constants CACHED_NAME, NUMBER,
         // DATE, DURATION, TYPE and NEW.
         values.put("name", name);
         values.put("number", phone);
         // Milliseconds since the epoch, as the call log's date column expects.
         values.put("date",date );
         values.put("duration", duration);
         values.put("type",type );//1 接3 未接
         values.put("new", isNew);
         if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
             ActivityCompat.requestPermissions(getActivity(),new String[] {Manifest.permission.WRITE_CALL_LOG},1000);
         }
         getActivity().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
     } catch (Exception e) {
         e.printStackTrace();
         // Any failure here, such as a refused write to the call log, ends up in this toast;
         // saveCallRecord still goes on to save the bean locally.
         ToastUtils.showError(activity,"请按使用帮助为软件授权，允许编辑通话记录");
     }
    }
}
