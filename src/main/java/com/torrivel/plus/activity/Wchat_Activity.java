/*
 * Shows an editable mock chat screen where the user adds text, image, emoji, time, red-packet and
 * transfer entries to a WxMessageAdapter list, which is serialized to JSON and stored in a WxBean
 * record through the xUtils DbManager. initListeners picks the WxBean and creates chatAdapter;
 * later add, delete and scroll paths rely on both. initViews loads the emoji asset names, builds
 * the paged emoji grid and its dot indicator, and links the keyboard with two sub-panels through
 * the KPSwitch library. Each message-adding path runs the same steps in order: add to the adapter,
 * scroll to the last row, write the list JSON into wxBean, then saveRecord.
 */
package com.torrivel.plus.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.reflect.TypeToken;
import com.torrivel.plus.R;
import com.torrivel.plus.adapter.FaceAdapter;
import com.torrivel.plus.adapter.FacePagerAdapter;
import com.torrivel.plus.adapter.WxMessageAdapter;
import com.torrivel.plus.areachoice.wheel.reminder.TaskReminderHelper;
import com.torrivel.plus.bean.Wx_Sms;
import com.torrivel.plus.db.WxBean;
import com.torrivel.plus.dialog.RedPacketInputDialog;
import com.torrivel.plus.dialog.TransferInputDialog;
import com.torrivel.plus.fragment.MessageActionDialog;
import com.torrivel.plus.fragment.UtilsDialogFragment;
import com.torrivel.plus.util.CameraHelper;
import com.torrivel.plus.util.DateUtils;
import com.torrivel.plus.util.DbConfigProvider;
import com.torrivel.plus.util.StorageUtils;
import com.torrivel.plus.util.TimeFormatter;
import com.torrivel.plus.util.ToastUtils;
import com.torrivel.plus.util.UriUtil;
import com.torrivel.plus.widget.MyEditText;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.xutils.DbManager;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class Wchat_Activity extends BaseFragmentActivity {
    @ViewInject(R.id.et_input)
    MyEditText etInput;
    @ViewInject(R.id.tv_send)
    TextView tvSend;
    @ViewInject(R.id.tv_name)
    TextView tvName;
    @ViewInject(R.id.iv_add)
    ImageView ivAdd;
    @ViewInject(R.id.lv_list)
    RecyclerView lvList;
    @ViewInject(R.id.panel_root)
    KPSwitchPanelLinearLayout panelRoot;
    @ViewInject(R.id.image_face)
    ImageView imageFace;
    @ViewInject(R.id.chat_face_container)
    RelativeLayout chatFaceContainer;
    @ViewInject(R.id.lin_wx_bg)
    View linWxBg;
    @ViewInject(R.id.iv_setbg)
    ImageView ivSetBg;
    @ViewInject(R.id.chat_add_wx_container)
    RelativeLayout chatAddWxContainer;
    @ViewInject(R.id.face_dots_container)
    private LinearLayout faceDotsContainer;
    @ViewInject(R.id.face_viewpager)
    ViewPager faceViewPager;
    UtilsDialogFragment utilsDialog;
    /**
     * Set from StorageUtils.getFilePath when lin_mine_sc is tapped. If that call throws, the field
     * keeps its previous value (null the first time) and that value is still passed to the dialog.
     */
    String photoPath;
    /**
     * Written just before the camera is launched with request code 51, and read back in
     * onActivityResult as the image message content.
     */
    String cameraFilePath;
    WxMessageAdapter chatAdapter;
    com.jzxiang.pickerview.TimePickerDialog timePicker;
    private List<String> faceNames;
    /**
     * Six columns by four rows give 24 grid cells per emoji page. One cell is kept for the delete
     * icon, so each page holds 23 emoji; this is the faceColumns * faceRows - 1 used in
     * createFacePage and getPageCount.
     */
    private int faceColumns = 6;
    private int faceRows = 4;
    private List<View> faceViews = new ArrayList<>();
    /**
     * Copied from the WxBean in initListeners. handleBack uses it to choose between starting the
     * external app and a plain animated finish.
     */
    boolean backWx = false;
    WxBean wxBean;
    DbManager dbManager;
    /**
     * Any message scrolls the list to its last row, and the message content is ignored, so
     * sendEmptyMessage(0) works only as a trigger. It reads chatAdapter, so it must not run before
     * initListeners has created the adapter.
     */
    Handler scrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (chatAdapter.getItemCount() > 0) {
                lvList.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
            }
            return false;
        }
    });
    /**
     * Chooses the side of new text and image messages: false builds SEND or SEND_IMG, true builds
     * RECEIVE or RECEIVE_IMG. Messages already in the list keep their type when it flips.
     */
    private boolean receiveMode = false;
    /**
     * The list handed to the adapter. It is replaced by the JSON-decoded list when a stored record
     * is opened, and stays empty for a new chat.
     */
    List<Wx_Sms> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flag can be set before the layout exists, but setRootFitsSystemWindows looks
        // up mRootLayout, so it has to follow setContentView.
        setStatusBarTranslucent(true);
        setContentView(R.layout.activity_wchat);
        setRootFitsSystemWindows(true);
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.wx_bar));
        initPresenter();
    }


    public void initPresenter() {

    }

    @Override
    public void initViews() {
        // faceNames must be filled before initFacePanel, because getPageCount and createFacePage
        // both slice that list.
        loadFaceNames();
        initTimePicker();
        faceViewPager.setOnPageChangeListener(new PageChangeListener());
        initFacePanel();
        // Keyboard and panel switching is wired only when isTestChannel is false. In the other
        // mode, initListeners hides the emoji and add triggers instead.
        if (!new TaskReminderHelper(activity).isTestChannel()) {
            cn.dreamtobe.kpswitch.util.KeyboardUtil.attach(this, panelRoot, new cn.dreamtobe.kpswitch.util.KeyboardUtil.OnKeyboardShowingListener() {
                @Override
                public void onKeyboardShowing(boolean isPop) {
                    // The list scrolls only when the keyboard appears, and only after a 100 ms
                    // delay, by posting to scrollHandler.
                    if (isPop) {
                        scrollHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollHandler.sendEmptyMessage(0);
                            }
                        }, 100L);
                    }
                }
            });

            // Links etInput and panelRoot with two sub-panels: the emoji panel, opened by
            // imageFace, and the extras panel, opened by ivAdd. Showing a panel takes focus from
            // the input, hiding it gives focus back, and in both cases the list scrolls to the end
            // after 100 ms.
            cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.attach(panelRoot, etInput,
                    new cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.SwitchClickListener() {
                        @Override
                        public void onClickSwitch(boolean isPop) {
                            if (isPop) {
                                etInput.clearFocus();
                            } else {
                                etInput.requestFocus();
                            }
                            scrollHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scrollHandler.sendEmptyMessage(0);
                                }
                            }, 100L);
                        }
                    },
                    new cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.SubPanelAndTrigger(chatFaceContainer, imageFace),
                    new cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.SubPanelAndTrigger(chatAddWxContainer, ivAdd)
            );
        }

    }

    /**
     * 设置沉浸式状态栏
     */
    @TargetApi(19)
    private void setStatusBarTranslucent(boolean on) {
        // 判断版本
        if (on && Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    /**
     * 设置根布局参数
     */
    @TargetApi(14)
    private void setRootFitsSystemWindows(boolean isFitsSystemWindows) {
        if (isFitsSystemWindows && Build.VERSION.SDK_INT >= 14) {
            View contentView = findViewById(R.id.mRootLayout);
            contentView.setFitsSystemWindows(true);
        }


    }

    @Override
    public void initData() {
        // Shows the send button instead of the add button while the trimmed input has text, so
        // input of only spaces keeps ivAdd visible. In isTestChannel mode the watcher returns at
        // once, and initListeners has already left tvSend visible.
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (new TaskReminderHelper(activity).isTestChannel()) {
                    return;
                }
                if (TextUtils.isEmpty(etInput.getText().toString().trim())) {
                    ivAdd.setVisibility(View.VISIBLE);
                    tvSend.setVisibility(View.GONE);
                } else {
                    ivAdd.setVisibility(View.GONE);
                    tvSend.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Event(value = {R.id.lin_mine_sc, R.id.lin_photo, R.id.lin_camera, R.id.lin_red, R.id.lin_zz, R.id.iv_back,
            R.id.tv_send, R.id.iv_more, R.id.image_face, R.id.iv_change_mode})
    private void setClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                handleBack();
                break;
            case R.id.iv_change_mode:
                // Only flips receiveMode and shows a toast naming the new mode.
                if (receiveMode) {
                    ToastUtils.show(this, "切换到发送模式");
                    receiveMode = false;
                } else {
                    ToastUtils.show(this, "切换到接收模式");
                    receiveMode = true;
                }
                break;
            case R.id.iv_more:
                timePicker.show(getSupportFragmentManager(), "TimePickerDialog");
                break;
            // The file name is a yyyyMMddHHmmss stamp followed by a random int, which may carry a
            // minus sign, plus .jpg. Distinct calls in the same second therefore rarely collide.
            case R.id.lin_camera:
                //选择拍照图片
                cameraFilePath = StorageUtils.getPhotoDir() + File.separator
                        + DateUtils.formatNow("yyyyMMddHHmmss") + (new Random().nextInt()) + ".jpg";
                //相机
                CameraHelper.takePhoto(this, 51, cameraFilePath);
                break;
            case R.id.lin_photo:
                //选择图库图片
                Intent intent = new Intent();
                intent.setType("image/*"); // 选择图片
                intent.setAction(Intent.ACTION_GET_CONTENT); // 得到图片的内容
                startActivityForResult(intent, 52);
                break;
            case R.id.lin_mine_sc:
                utilsDialog = new UtilsDialogFragment();
                // A failure to resolve the storage path triggers the permission check, but the
                // dialog is still shown with whatever photoPath holds.
                try {
                    photoPath = StorageUtils.getFilePath(activity);
                } catch (Exception e) {
                    CameraHelper.checkStoragePermission(activity);
                    e.printStackTrace();
                }
                utilsDialog.setFilePath(photoPath);
                utilsDialog.show(activity.getFragmentManager(), "Utils_Dialog_Fragment");
                break;
            // The raw, untrimmed input text becomes the message. The input is then cleared and
            // refocused so typing can continue.
            case R.id.tv_send:
                //发送
                Wx_Sms wx_sms = new Wx_Sms(receiveMode ? Wx_Sms.RECEIVE : Wx_Sms.SEND);
                wx_sms.myContent = etInput.getText().toString();
                chatAdapter.addData(wx_sms);
                etInput.setText("");
                etInput.requestFocus();
                if (chatAdapter.getItemCount() > 0) {
                    lvList.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                }
                // The whole adapter list is re-serialized after the add, so the stored JSON
                // matches the list the user sees.
                wxBean.setWxsmslist(getGson().toJson(chatAdapter.getData()));
                saveRecord();
                break;
            case R.id.lin_red:
                // The message type starts as RED_RECEIVE_RED and becomes RED_SEND_RED when
                // zjRadioButton is checked.
                final RedPacketInputDialog redDialog = new RedPacketInputDialog(activity);
                redDialog.setOkButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        redDialog.dismiss();
                        Wx_Sms wx_sms = new Wx_Sms(Wx_Sms.RED_RECEIVE_RED);
                        if (redDialog.zjRadioButton.isChecked()) {
                            wx_sms = new Wx_Sms(Wx_Sms.RED_SEND_RED);
                        }
                        wx_sms.myContent = redDialog.inputIntroEdit.getText().toString().trim();
                        // An empty note falls back to the default greeting. claimedCheckBox decides
                        // whether the packet shows as already received.
                        if (TextUtils.isEmpty(wx_sms.myContent.trim())) {
                            wx_sms.myContent = "恭喜发财，大吉大利";
                        }
                        if (redDialog.claimedCheckBox.isChecked()) {
                            wx_sms.redtype = "已被领取";
                        } else {
                            wx_sms.redtype = "待领取";
                        }
                        chatAdapter.addData(wx_sms);
                        if (chatAdapter.getItemCount() > 0) {
                            lvList.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                        }
                        wxBean.setWxsmslist(getGson().toJson(chatAdapter.getData()));
                        saveRecord();
                    }
                });
                redDialog.setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        redDialog.dismiss();
                    }
                });
                redDialog.show();
                break;
            case R.id.lin_zz:
                final TransferInputDialog transferDialog = new TransferInputDialog(activity);
                transferDialog.setOkButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty amount keeps the dialog open and only shows a toast. Otherwise
                        // the amount is stored with a ￥ prefix, so 88 becomes ￥88.
                        String money = transferDialog.inputEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(money)) {
                            showToast("请输入金额");
                            return;
                        }
                        transferDialog.dismiss();
                        Wx_Sms wx_sms = new Wx_Sms(Wx_Sms.RED_RECEIVE);
                        if (transferDialog.zjRadioButton.isChecked()) {
                            wx_sms = new Wx_Sms(Wx_Sms.RED_SEND);
                        }
                        // The state defaults to pending (待领取). yblqRadioButton sets it to claimed
                        // (已被领取) and ysqRadioButton sets it to received (已收钱); yblq is checked
                        // first.
                        String state = "待领取";
                        if (transferDialog.yblqRadioButton.isChecked()) {
                            state = "已被领取";
                        } else if (transferDialog.ysqRadioButton.isChecked()) {
                            state = "已收钱";
                        }
                        wx_sms.redtype = state;
                        wx_sms.redmoney = "￥" + money;
                        // With an empty note, the text comes from the state. Pending gives 转账给
                        // plus the contact name when zjRadioButton is checked, and 转账给你 otherwise;
                        // claimed or received gives the state text. A typed note is kept for
                        // pending, becomes 已被领取-note for claimed, and is replaced by 已收钱 for
                        // received.
                        String intro = transferDialog.inputIntroEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(intro)) {
                            if (state.equals("待领取")) {
                                if (transferDialog.zjRadioButton.isChecked()) {
                                    intro = "转账给" + wxBean.getHyname();
                                } else {
                                    intro = "转账给你";
                                }
                            } else if (state.equals("已被领取")) {
                                intro = "已被领取";
                            } else if (state.equals("已收钱")) {
                                intro = "已收钱";
                            }
                        } else if (!state.equals("待领取")) {
                            if (state.equals("已被领取")) {
                                intro = "已被领取-" + intro;
                            } else if (state.equals("已收钱")) {
                                intro = "已收钱";
                            }
                        }
                        wx_sms.myContent = intro;
                        chatAdapter.addData(wx_sms);
                        // When the transfer is marked as received and receivedCheckBox is checked, a
                        // second 已收钱 message with the same amount is added. It uses the opposite
                        // type (4 and 5 swapped), so it appears from the other side.
                        if (transferDialog.receivedCheckBox.isChecked() && state.equals("已被领取")) {
                            Wx_Sms receivedMessage = new Wx_Sms(Wx_Sms.RED_SEND);
                            if (transferDialog.zjRadioButton.isChecked()) {
                                receivedMessage = new Wx_Sms(Wx_Sms.RED_RECEIVE);
                            }
                            receivedMessage.redtype = "已收钱";
                            receivedMessage.redmoney = wx_sms.redmoney;
                            receivedMessage.myContent = "已收钱";
                            chatAdapter.addData(receivedMessage);
                        }
                        if (chatAdapter.getItemCount() > 0) {
                            lvList.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                        }
                        wxBean.setWxsmslist(getGson().toJson(chatAdapter.getData()));
                        saveRecord();
                    }
                });
                transferDialog.setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        transferDialog.dismiss();
                    }
                });
                transferDialog.show();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only RESULT_OK is handled, so a cancelled camera or picker leaves the list unchanged.
        // The image message type is chosen before the request code is checked, so the camera and
        // gallery branches share it.
        if (resultCode == Activity.RESULT_OK) {
            try {
                Wx_Sms wx_sms = new Wx_Sms(receiveMode ? Wx_Sms.RECEIVE_IMG : Wx_Sms.SEND_IMG);
                if (requestCode == 51) {
                    //相机返回
                    wx_sms.myContent = cameraFilePath;
                } else if (requestCode == 52) {
                    //相册返回
                    String localPath = UriUtil.getPath(activity, data.getData());
                    if (localPath == null || !new File(localPath).exists()) {
                        Toast.makeText(activity, "图片在本地不存在", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        wx_sms.myContent = localPath;
                    }
                } else if (requestCode == 62) {
                    //设置聊天背景
                    String localPath = UriUtil.getPath(activity, data.getData());
                    // Request 62 sets the chat background. The path is stored in wxBean, shown in
                    // ivSetBg and saved, and the method returns without adding a message. The
                    // image options match those used when a record is opened.
                    if (localPath == null || !new File(localPath).exists()) {
                        Toast.makeText(activity, "图片在本地不存在", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            wxBean.setWxbgpath(localPath);
                            ImageOptions imageOptions = new ImageOptions.Builder()
                                    .setAutoRotate(true)
                                    .setConfig(Bitmap.Config.RGB_565)
                                    .setUseMemCache(false)
                                    .build();
                            x.image().bind(ivSetBg, localPath, imageOptions);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        saveRecord();
                    }
                    return;
                }
                // Both image branches end here. The existence check also covers a camera that
                // returned OK without writing the file. A null cameraFilePath makes new File
                // throw, and the outer catch then shows the same toast.
                if (new File(wx_sms.myContent).exists()) {
                    chatAdapter.addData(wx_sms);
                    if (chatAdapter.getItemCount() > 0) {
                        lvList.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                    }
                    wxBean.setWxsmslist(getGson().toJson(chatAdapter.getData()));
                    saveRecord();
                } else {
                    showToast("图片不存在");
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast("图片不存在");
            }
        }

    }

    /**
     * With backWx set, the external app is started before this screen finishes. Otherwise the base
     * class's finishWithAnimation closes the screen.
     */
    private void handleBack() {
        if (backWx) {
            launchWechat();
            finish();
        } else {
            finishWithAnimation();
        }
    }

    @Override
    public void initListeners() {
        // There are three entry modes. A WxBean JSON extra reopens a chat from the list. A hyname
        // extra without JSON starts a new chat from the avatar and option extras. With neither,
        // the most recently changed stored record is loaded. changeTime is refreshed only in
        // memory and reaches the database on the next saveRecord.
        String beanJson = getIntent().getStringExtra("WxBean");
        if (TextUtils.isEmpty(beanJson)) {
            String hyname = getIntent().getStringExtra("hyname");
            //接收
            if (TextUtils.isEmpty(hyname)) {
                if (dbManager == null) {
                    dbManager = x.getDb(DbConfigProvider.getDaoConfig());
                }
                try {
                    // The true flag sorts changeTime descending, so findFirst returns the latest
                    // record, or null when the table is empty.
                    wxBean = dbManager.selector(WxBean.class).orderBy("changeTime", true).findFirst();
                    if (wxBean != null) {
                        wxBean.setChangeTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
                        messages = getGson().fromJson(wxBean.getWxsmslist(), new TypeToken<List<Wx_Sms>>() {
                        }.getType());
                    } else {
                        showToast("还没有聊天记录");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // This bean is not stored yet; it first reaches the database on the first
                // saveRecord after a change.
                wxBean = new WxBean();
                wxBean.setCreateTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
                wxBean.setChangeTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
                wxBean.setBackwx(getIntent().getBooleanExtra("sw_back_wx", false));
                wxBean.setWxavatar(getIntent().getStringExtra("currentPath_wx"));
                wxBean.setWxhyavatar(getIntent().getStringExtra("currentPath_wxhy"));
                wxBean.setHyname(hyname);
            }
        } else {
            //点击列表进来的
            wxBean = getGson().fromJson(beanJson, WxBean.class);
            wxBean.setChangeTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
            messages = getGson().fromJson(wxBean.getWxsmslist(), new TypeToken<List<Wx_Sms>>() {
            }.getType());
        }
        // A null bean means no stored chat was found or the query failed. The screen closes before
        // chatAdapter is created.
        if (wxBean == null) {
            ToastUtils.showMessage(activity, "请添加聊天");
            finish();
            return;
        }
        try {
            if (!TextUtils.isEmpty(wxBean.getWxbgpath())) {
                ImageOptions imageOptions = new ImageOptions.Builder()
                        .setAutoRotate(true)
                        .setConfig(Bitmap.Config.RGB_565)
                        .setUseMemCache(false)
                        .build();
                x.image().bind(ivSetBg, wxBean.getWxbgpath(), imageOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvName.setText(wxBean.getHyname());
        backWx = wxBean.isBackwx();
        // The adapter receives the contact avatar, the user's own avatar and the contact name from
        // the bean, along with the message list.
        chatAdapter = new WxMessageAdapter(this, messages, wxBean.getWxhyavatar(), wxBean.getWxavatar(), wxBean.getHyname());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        lvList.setLayoutManager(linearLayoutManager);
        lvList.setAdapter(chatAdapter);
        // Lifting a finger on the list hides the keyboard and any open panel. Returning false lets
        // the list still scroll.
        lvList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
                }
                return false;
            }
        });
        try {
            // scrollToPositionWithOffset jumps without animation, so a reopened chat starts at its
            // last message.
            if (chatAdapter.getItemCount() > 0) {
                linearLayoutManager.scrollToPositionWithOffset(chatAdapter.getItemCount() - 1, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        chatAdapter.setOnItemLongClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, final int position) {
                final MessageActionDialog dialog = new MessageActionDialog();
                dialog.setDeleteListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete option removes the item and saves the remaining list.
                        adapter.remove(position);
                        wxBean.setWxsmslist(getGson().toJson(chatAdapter.getData()));
                        saveRecord();
                        dialog.dismissAllowingStateLoss();
                    }
                });
                // Copy puts myContent on the clipboard as plain text. For image messages that text
                // is the file path.
                dialog.setCopyListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Wx_Sms wx_sms = (Wx_Sms) adapter.getItem(position);
                        dialog.dismissAllowingStateLoss();
                        if (TextUtils.isEmpty(wx_sms.myContent)) {
                            showToast("复制内容为空");
                        } else {
                            ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            clip.setPrimaryClip(ClipData.newPlainText("text", wx_sms.myContent));
                            showToast("已复制到粘贴板");
                        }
                    }
                });
                dialog.show(getFragmentManager(), "Message_Action_Dialog_Fragment");
                return false;
            }
        });
        // In isTestChannel mode, the header is restyled with other drawables and a white title,
        // the time-picker entry is hidden, and only the send button is left in the input row.
        if (new TaskReminderHelper(activity).isTestChannel()) {
            linWxBg.setBackgroundResource(R.drawable.calling_vivo_bg);
            ImageView ivback = findViewById(R.id.iv_back);
            ivback.setImageResource(R.drawable.qqback);
            findViewById(R.id.iv_change_mode).setBackgroundResource(R.drawable.wx_bzz);
            TextView tvName = findViewById(R.id.tv_name);
            tvName.setTextColor(Color.WHITE);
            findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
            imageFace.setVisibility(View.GONE);
            ivAdd.setVisibility(View.GONE);
            tvSend.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts on the key-up of Back only while panelRoot is visible, and consumes it after closing
     * the panel and keyboard. All other keys go to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && panelRoot.getVisibility() == View.VISIBLE) {
                cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 初始化表情面板内容
     */
    private void initFacePanel() {
        // Pages and dots are created in the same loop, so the dot at index i belongs to page i.
        // Each dot is given a 20 dp square.
        for (int i = 0; i < getPageCount(); i++) {
            faceViews.add(createFacePage(i));
            faceDotsContainer.addView(createDot(i),
                    new ViewGroup.LayoutParams(com.lcodecore.tkrefreshlayout.utils.DensityUtil.dp2px(activity, 20.0F),
                            com.lcodecore.tkrefreshlayout.utils.DensityUtil.dp2px(activity, 20.0F)));
        }
        FacePagerAdapter faceAdapter = new FacePagerAdapter(faceViews);
        faceViewPager.setAdapter(faceAdapter);

        // 设置默认选中
        faceDotsContainer.getChildAt(0).setSelected(true);
    }

    /**
     * 表情页切换时，底部小圆点
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Clears every dot and then selects the one at pos. This relies on dots and pages
            // being added in the same order.
            for (int i = 0; i < faceDotsContainer.getChildCount(); i++) {
                faceDotsContainer.getChildAt(i).setSelected(false);
            }
            faceDotsContainer.getChildAt(pos).setSelected(true);
        }

    }

    /**
     * 创建表情页视图
     *
     * @param page 表情 页索引
     */
    private View createFacePage(int page) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.face_gridview, null);

        // Page p takes faceNames from index 23*p up to 23*(p+1), capped at the list size, and then
        // appends the delete icon as its last cell. With 50 emoji, page 2 gets indices 46 to 49:
        // four emoji plus the delete cell.
        GridView faceGridView = view.findViewById(R.id.chart_face_gv);
        List<String> subList = new ArrayList<String>();

        // 表情的索引
        subList.addAll(faceNames
                .subList((faceColumns * faceRows - 1) * page,
                        (faceColumns * faceRows - 1) * (page + 1) > faceNames
                                .size() ? faceNames.size()
                                : (faceColumns * faceRows - 1) * (page + 1)));

        // 添加删除图标
        subList.add("emotion_del_normal.png");
        FaceAdapter faceAdapter = new FaceAdapter(subList, this);
        faceGridView.setAdapter(faceAdapter);
        faceGridView.setNumColumns(faceColumns);

        faceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Reads the file name from the second child TextView of the cell built by
                    // FaceAdapter. A name containing emotion_del_normal runs deletion instead of
                    // insertion.
                    LinearLayout textLayout = (LinearLayout) view;
                    TextView faceName = (TextView) textLayout.getChildAt(1);
                    String fileName = faceName.getText().toString();
                    if (fileName.contains("emotion_del_normal")) {
                        deleteLastFace();
                    } else {
                        insertText(buildFaceSpan(fileName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return faceGridView;
    }

    /**
     * 构造表情
     *
     * @param fileName 表情文件名
     */
    private SpannableStringBuilder buildFaceSpan(String fileName) {
        // The text placed in the input is the #[fileName]# tag, and an ImageSpan over its full
        // length draws the asset bitmap in its place, so sent messages carry the tag text. If the
        // asset cannot be opened, the tag is returned without an image.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        try {
            //#[face/png/f_static_000.png]#
            String spanStr = "#[" + fileName + "]#";
            ssb.append(spanStr);
            InputStream in = getAssets().open(fileName);
            ssb.setSpan(new ImageSpan(this, BitmapFactory.decodeStream(in)), ssb.length() - spanStr.length(),
                    ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssb;
    }

    /**
     * 将表情描述符插入输入框
     */
    private void insertText(CharSequence text) {
        // Any selection is removed first, so the emoji replaces it. The selection end is then read
        // again, because after the replace it is where the selection collapsed.
        int start = Selection.getSelectionStart(etInput.getText());
        int end = Selection.getSelectionEnd(etInput.getText());
        if (start != end) {
            etInput.getText().replace(start, end, "");
        }
        int index = Selection.getSelectionEnd(etInput.getText());
        etInput.getText().insert(index, text);
    }

    /**
     * 删除光标前的一个字符或表情标签，有选中内容时删除选中内容
     */
    private void deleteLastFace() {
        // With no selection, 29 characters (the length of one tag) are removed when the text
        // before the cursor ends in a face tag; otherwise one character is removed.
        if (etInput.getText().length() == 0) {
            return;
        }
        int end = Selection.getSelectionEnd(etInput.getText());
        int start = Selection.getSelectionStart(etInput.getText());
        // This also covers -1, which Selection returns when the text has no cursor.
        if (end <= 0) {
            return;
        }
        if (end == start) {

            if (endsWithFaceTag(end)) {
                etInput.getText().delete(end - "#[face/png/f_static_000.png]#".length(), end);
            } else {
                //删除普通字符
                etInput.getText().delete(end - 1, end);
            }
            return;
        }
        etInput.getText().delete(start, end);
    }

    /**
     * 光标前的字符串末尾是否为表情资源标签（#[face/png/f_static_000.png]#）
     *
     * @param end 光标位置
     */
    private boolean endsWithFaceTag(int end) {
        // Takes the last 29 characters before the cursor and matches them against the tag form
        // with a three-digit number, such as #[face/png/f_static_012.png]#. Tags of any other
        // length or path never match.
        String text = etInput.getText().toString().substring(0, end);
        if (text.length() < "#[face/png/f_static_000.png]#".length()) {
            return false;
        }
        text = text.substring(text.length() - "#[face/png/f_static_000.png]#".length(), text.length());
        Pattern pattern = Pattern.compile("(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)");
        if (pattern.matcher(text).matches()) {
            return true;
        }
        return false;
    }

    /**
     * 创建表情页指示小圆点
     */
    private View createDot(int index) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dot_image, null);
        ImageView dotImage = view.findViewById(R.id.face_dot);
        // Each dot's view id is set to its page index.
        dotImage.setId(index);
        return dotImage;
    }


    /**
     * 总共有多少页表情
     */
    private int getPageCount() {
        // Ceiling division by 23: 46 emoji give 2 pages, 47 give 3, and an empty list gives 0.
        int count = faceNames.size();
        return count % (faceColumns * faceRows - 1) == 0
                ? count / (faceColumns * faceRows - 1)
                : count / (faceColumns * faceRows - 1) + 1;
    }

    /**
     * Lists the files in the face/png asset folder and drops the delete icon, which createFacePage
     * adds back at the end of each page. If listing fails, faceNames stays an empty list.
     */
    private void loadFaceNames() {
        try {
            faceNames = new ArrayList<>();
            String[] files = getAssets().list("face/png");
            for (int i = 0; i < files.length; i++) {
                faceNames.add(files[i]);
            }
            faceNames.remove("emotion_del_normal.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The picked time is added as a type 3 message and saved with the list.
     */
    private void initTimePicker() {
        // Built once here and shown by iv_more. Type ALL lets the user pick date and time, and
        // mytime holds the TimeFormatter text of the picked milliseconds.
        timePicker = new com.jzxiang.pickerview.TimePickerDialog.Builder().setTitleStringId("添加发送时间").
                setCyclic(false).setThemeColor(getResources().getColor(R.color.colorPrimaryDark)).
                setType(com.jzxiang.pickerview.data.Type.ALL).
                setCallBack(new com.jzxiang.pickerview.listener.OnDateSetListener() {
                    @Override
                    public void onDateSet(com.jzxiang.pickerview.TimePickerDialog timePickerView, long millseconds) {
                        Wx_Sms wx_sms = new Wx_Sms(Wx_Sms.TIME);
                        wx_sms.mytime =
                                TimeFormatter.formatTime(millseconds);
                        chatAdapter.addData(wx_sms);
                        if (chatAdapter.getItemCount() > 0) {
                            lvList.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                        }
                        wxBean.setWxsmslist(getGson().toJson(chatAdapter.getData()));
                        saveRecord();
                    }
                }).build();
    }

    /**
     * 打开微信
     */
    private void launchWechat() {
        // Starts the launcher component named in the intent, in a new task. If that app is
        // missing, ActivityNotFoundException becomes a toast, and handleBack still finishes this
        // screen.
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showMessage(activity, "您手机没有安装微信，请安装后使用该功能");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so that handleBack decides between opening the other app and the exit
        // animation. With the panel open, super only tracks the key, and its key-up in
        // dispatchKeyEvent hides the panel.
        if (keyCode == KeyEvent.KEYCODE_BACK && panelRoot.getVisibility() != View.VISIBLE) {
            handleBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Creates the DbManager on first use, as initListeners does, and inserts or updates the whole
     * wxBean, including its JSON list and background path. Errors are only printed, so a failed
     * save changes nothing on screen.
     */
    private void saveRecord() {
        if (dbManager == null) {
            dbManager = x.getDb(DbConfigProvider.getDaoConfig());
        }
        try {
            dbManager.saveOrUpdate(wxBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard whenever the screen leaves the foreground, for example when the
        // camera or picker opens.
        super.onPause();
        hideSoftKeyboard();
    }
}
