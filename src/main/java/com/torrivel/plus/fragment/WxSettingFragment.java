/*
 * Configures and launches a simulated chat screen (Wchat_Activity) and lists saved chat schemes
 * stored through the xUtils DbManager. A header view is inflated once and attached above a
 * RecyclerView of WxBean rows. It holds the friend name, the back switch and two avatar pickers.
 * loadWxList rebuilds the adapter each time, so the header must first be detached from the
 * previous adapter. Avatars flow through PhotoPickerDialog, then a camera or gallery result, then
 * UCrop, and end up in myAvatarPath or hyAvatarPath. Starting a chat either passes the form fields
 * as extras for a new scheme, or saves the selected WxBean and passes it as JSON.
 */
package com.torrivel.plus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torrivel.plus.R;
import com.torrivel.plus.adapter.WxHistoryAdapter;
import com.torrivel.plus.activity.MainActivity;
import com.torrivel.plus.activity.Wchat_Activity;
import com.torrivel.plus.areachoice.wheel.reminder.TaskReminderHelper;
import com.torrivel.plus.db.WxBean;
import com.torrivel.plus.imagebrowser.PhotoPickerDialog;
import com.torrivel.plus.util.AppUtil;
import com.torrivel.plus.util.DbConfigProvider;
import com.torrivel.plus.util.ImageCropper;
import com.torrivel.plus.util.ShareUtils;
import com.torrivel.plus.util.ShortcutCreator;
import com.torrivel.plus.util.StorageUtils;
import com.torrivel.plus.util.ToastUtils;
import com.torrivel.plus.util.UriUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * onViewCreated inflates the header before initViews, bindListeners and initState run, because all
 * three read widgets from headerView.
 */
public class WxSettingFragment extends BaseFragment implements View.OnClickListener {


    EditText nameEdit;
    Switch backSwitch;
    RelativeLayout avatarLayout;
    RelativeLayout mineAvatarLayout;
    RelativeLayout backwxLayout;
    ImageView myAvatarView;
    ImageView hyAvatarView;
    TextView introView;
    TextView setDefaultView;
    Button startButton;
    TextView usingDefaultView;
    View wxUseTipView;
    /**
     * Holds the cropped file path for the friend avatar. loadDefaultAvatars resets it to null, so
     * an avatar the user never changed reaches Wchat_Activity and the database as null, not as
     * this empty string.
     */
    String hyAvatarPath = "";
    String myAvatarPath = "";
    /**
     * Set when a picker opens and read when the crop result returns, so it decides which of the
     * two avatars the cropped image replaces.
     */
    boolean isChooseHyAvatar = false;
    /**
     * Kept across the camera, gallery and crop round trips because onActivityResult needs both its
     * image path and its temp path.
     */
    PhotoPickerDialog pictureDialog;
    Uri resultUri;

    public WxSettingFragment() {
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_wx_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inflated without a parent because it becomes the adapter's header rather than part of
        // the fragment layout.
        headerView = getLayoutInflater().inflate(R.layout.main_wx_fragment_header, null);
        initViews();
        bindListeners();
        initState();
        onSetupComplete();
    }

    /**
     * Reused by every adapter that loadWxList creates. An Android view can have only one parent,
     * so it is removed from the old adapter before being added to a new one.
     */
    View headerView;
    WxBean selectedBean;
    /**
     * Filled by xUtils view injection from the fragment layout, unlike the header widgets that
     * initViews looks up.
     */
    @ViewInject(R.id.lv_list_wx)
    RecyclerView wxListView;

    public void initViews() {


        nameEdit = headerView.findViewById(R.id.et_wx_name);
        backSwitch = headerView.findViewById(R.id.sw_back_wx);
        avatarLayout = headerView.findViewById(R.id.rel_wx_avatar);
        mineAvatarLayout = headerView.findViewById(R.id.rel_wx_avatar_mine);
        backwxLayout = headerView.findViewById(R.id.rel_backwx);
        hyAvatarView = headerView.findViewById(R.id.iv_wx_avatar_hy);
        myAvatarView = headerView.findViewById(R.id.iv_wx_avatar_my);
        introView = headerView.findViewById(R.id.tv_wx_intru);
        setDefaultView = headerView.findViewById(R.id.tv_set_default_wx);
        startButton = headerView.findViewById(R.id.btn_start_wx);
        usingDefaultView = headerView.findViewById(R.id.tv_using_default);
        wxUseTipView = headerView.findViewById(R.id.tv_wxuse_sm);
        // The test channel hides the usage tip; every other channel shows it.
        if (new TaskReminderHelper(activity).isTestChannel()) {
            wxUseTipView.setVisibility(View.GONE);
        } else {
            wxUseTipView.setVisibility(View.VISIBLE);
        }
    }

    public void bindListeners() {
        backSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // On the test channel initState hides the back row and forces the switch off, so
                // no toast is shown there.
                if (new TaskReminderHelper(activity).isTestChannel()) {
                    return;
                }
                if (isChecked) {
                    ToastUtils.show(activity, "退出聊天将打开微信");
                } else {
                    ToastUtils.show(activity, "退出聊天不会进入微信");
                }
            }
        });
        avatarLayout.setOnClickListener(this);
        mineAvatarLayout.setOnClickListener(this);
        introView.setOnClickListener(this);
        startButton.setOnClickListener(this);
        setDefaultView.setOnClickListener(this);
        usingDefaultView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_wx:
                // A friend name is required before either launch path runs.
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    ToastUtils.show(activity, "请填写好友姓名");
                    return;
                }
                // When this check fails, the activation page is shown instead of a chat.
                if (new TaskReminderHelper(activity).isEnabledFor(3)) {
                    // With no history row selected, the form values go to Wchat_Activity as
                    // separate extras and no row is written here.
                    if (selectedBean == null) {
                        Intent intent = new Intent(activity, Wchat_Activity.class);
                        intent.putExtra("hyname", nameEdit.getText().toString().trim());
                        intent.putExtra("currentPath_wx", myAvatarPath);
                        intent.putExtra("currentPath_wxhy", hyAvatarPath);
                        intent.putExtra("sw_back_wx", backSwitch.isChecked());
                        activity.startActivityForResult(intent, 77);
                    } else {//选中一个以前的方案启动微聊
                        // Copies the current form into the chosen row so the saved scheme matches
                        // what is launched. A database failure is only logged, and the launch
                        // still continues.
                        selectedBean.setBackwx(backSwitch.isChecked());
                        selectedBean.setHyname(nameEdit.getText().toString().trim());
                        selectedBean.setWxavatar(myAvatarPath);
                        selectedBean.setWxhyavatar(hyAvatarPath);
                        try {
                            DbManager db = x.getDb(DbConfigProvider.getDaoConfig());
                            db.saveOrUpdate(selectedBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // When MainActivity reports taskStopped, the host switches its tab and
                            // pager page and no chat is launched. A failed cast or a null activity
                            // is logged, and control falls through to the launch.
                            if (((MainActivity) (getActivity())).taskStopped) {
                                ((MainActivity) (getActivity())).bottomTabLayout.setCurrentTab(2);
                                ((MainActivity) (getActivity())).viewPager.setCurrentItem(6, false);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        Intent intent = new Intent(activity, Wchat_Activity.class);
                        // The updated row travels as Gson JSON under "WxBean" instead of the
                        // separate extras used for a new scheme.
                        intent.putExtra("WxBean", new Gson().toJson(selectedBean));
                        activity.startActivityForResult(intent, 77);
                    }
                } else {//没有开启，打开激活
                    ((MainActivity) activity).showActivationPage();
                }
                break;
            case R.id.rel_wx_avatar:
                // Both avatar rows open the same picker; only this flag tells the later crop
                // result which avatar to replace.
                isChooseHyAvatar = true;
                pictureDialog = new PhotoPickerDialog();
                // Each picker gets the temp path that onActivityResult later uses as the crop
                // destination.
                pictureDialog.setTempPath(StorageUtils.getTempImagePath(activity));
                pictureDialog.show(activity.getFragmentManager(), "Photo_Dialog_Fragment");
                break;
            case R.id.rel_wx_avatar_mine:
                isChooseHyAvatar = false;
                pictureDialog = new PhotoPickerDialog();
                pictureDialog.setTempPath(StorageUtils.getTempImagePath(activity));
                pictureDialog.show(activity.getFragmentManager(), "Photo_Dialog_Fragment");
                break;
            case R.id.tv_set_default_wx:
                onSetDefaultClick();
                break;
            case R.id.tv_using_default:
                // Drops the selected history row so the next start creates a new scheme with
                // default values; the test channel keeps back-to-WeChat off.
                usingDefaultView.setVisibility(View.GONE);
                selectedBean = null;
                nameEdit.setText("");
                backSwitch.setChecked(!new TaskReminderHelper(activity).isTestChannel());
                loadDefaultAvatars();
                ToastUtils.show(activity, "已清空");
                break;
        }
    }

    /**
     * Default avatars and the history list load first. On the test channel the back row is then
     * hidden and the switch is turned off.
     */
    public void initState() {
        loadDefaultAvatars();
        loadWxList();
        if (new TaskReminderHelper(activity).isTestChannel()) {
            backwxLayout.setVisibility(View.GONE);
            backSwitch.setChecked(false);
        }
    }

    /**
     * Binds the bundled asset images with a rounded, cropped style and clears both paths, so a
     * launch without picked images sends null paths.
     */
    private void loadDefaultAvatars() {
        try {
            ImageOptions options =
                    new ImageOptions.Builder()
                            .setRadius(7)
                            .setCrop(true)
                            .build();
            myAvatarPath = null;
            hyAvatarPath = null;
            x.image().bind(hyAvatarView, "assets://wx_receive_header.jpeg", options);
            x.image().bind(myAvatarView, "assets://wx_send_header.jpeg", options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onSetupComplete() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // 微聊页面返回后刷新列表
        if (requestCode == 77) {
            // The header is still attached to the adapter that is about to be replaced, and
            // loadWxList cannot add it to the new adapter until it is detached here.
            try {
                wxAdapter.removeHeaderView(headerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadWxList();
            return;
        }

        // Picker and crop results are handled only on RESULT_OK, so a cancelled camera, gallery or
        // crop step leaves both avatars unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // 51: 拍照返回, 52: 相册选择返回, 69: 裁剪返回
            if (requestCode == 51) {
                // Camera path: the photo at the dialog's image path is cropped into its temp path.
                ImageCropper.cropImage(activity, pictureDialog.getImagePath(), pictureDialog.getTempPath());
            } else if (requestCode == 52) {
                // Gallery path: the content Uri is turned into a file path, and a null or missing
                // file ends the flow with a toast before any cropping.
                String imagePath = UriUtil.getPath(activity, data.getData());
                if (imagePath == null || !new File(imagePath).exists()) {
                    try {
                        Toast.makeText(activity, "图片在本地不存在", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                ImageCropper.cropImage(activity, imagePath, pictureDialog.getTempPath());
            } else if (requestCode == UCrop.REQUEST_CROP) {
                System.out.println(pictureDialog.getTempPath()+"我的图片最终名称--------");
                AppUtil.scanFiles(activity, new String[]{pictureDialog.getTempPath()});

            }
            if (requestCode == UCrop.REQUEST_CROP) {
                // UCrop returns the output Uri in the result intent. Its file path becomes the
                // avatar path stored with the scheme, and a null Uri leaves both paths as they
                // were.
                resultUri = UCrop.getOutput(data);

                if (resultUri != null) {
                    if (isChooseHyAvatar) {
                        // The old image is cleared before ShareUtils.loadAvatar draws the new
                        // file.
                        hyAvatarView.setImageResource(0);
                        hyAvatarPath = resultUri.getPath();
                        ShareUtils.loadAvatar(hyAvatarView, resultUri.getPath());
                    } else {
                        myAvatarView.setImageResource(0);
                        myAvatarPath = resultUri.getPath();
                        ShareUtils.loadAvatar(myAvatarView, resultUri.getPath());
                    }
                } else {
                    ToastUtils.show(activity, "图片获取失败");
                }

            }
        }
    }

    private void onSetDefaultClick() {
        createShortcut();
    }

    /**
     * Adds a launcher shortcut that opens Wchat_Activity with no extras, so no form value or saved
     * row is passed to it.
     */
    private void createShortcut() {
        Intent wxStartIntent = new Intent(activity, Wchat_Activity.class);
        // NEW_TASK combined with CLEAR_TASK makes a launch from the shortcut start a fresh task
        // with Wchat_Activity at its root.
        wxStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        wxStartIntent.setAction("com.torrivel.plus.activity.Wchat_Activity");
        ShortcutCreator shortcutCreator = new ShortcutCreator();
        shortcutCreator.addShortcut(activity, "一键微聊", R.drawable.wchat_logo, wxStartIntent);
    }

    WxHistoryAdapter wxAdapter;

    /**
     * Rebuilds the list from scratch on each call: a new adapter over all WxBean rows, the shared
     * header and an empty view. Callers must remove the header from the previous adapter before
     * calling.
     */
    private void loadWxList() {
        DbManager db = x.getDb(DbConfigProvider.getDaoConfig());
        try {
            wxListView.setLayoutManager(new LinearLayoutManager(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Passing true to orderBy sorts changeTime in descending order, so the most recently
            // changed scheme becomes row 0.
            List<WxBean> wxBeans = db.selector(WxBean.class).orderBy("changeTime", true).findAll();
            wxAdapter = new WxHistoryAdapter(activity, wxBeans);
            // Fires when a history row is made the default. The list is reloaded, and its first
            // row is loaded into the form as selectedBean.
            wxAdapter.setListener(new WxHistoryAdapter.OnSetDefaultListener() {
                @Override
                public void onSetDefault() {
                    try {
                        wxAdapter.removeHeaderView(headerView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    loadWxList();
                    usingDefaultView.setVisibility(View.VISIBLE);

                    // Reads from the new wxAdapter that loadWxList just assigned, whose first row
                    // is the one the descending changeTime order puts on top.
                    selectedBean = wxAdapter.getItem(0);
                    backSwitch.setChecked(selectedBean.isBackwx());
                    nameEdit.setText(selectedBean.getHyname());
                    myAvatarPath = selectedBean.getWxavatar();
                    hyAvatarPath = selectedBean.getWxhyavatar();
                    try {
                        ImageOptions options =
                                new ImageOptions.Builder()
                                        .setRadius(7)
                                        .setCrop(true)
                                        .build();
                        // An empty or null stored path falls back to the bundled asset, matching
                        // what loadDefaultAvatars shows.
                        if (TextUtils.isEmpty(hyAvatarPath)) {
                            x.image().bind(hyAvatarView, "assets://wx_receive_header.jpeg", options);
                        } else {
                            ShareUtils.loadAvatar(hyAvatarView, hyAvatarPath);
                        }
                        if (TextUtils.isEmpty(myAvatarPath)) {
                            x.image().bind(myAvatarView, "assets://wx_send_header.jpeg", options);
                        } else {
                            ShareUtils.loadAvatar(myAvatarView, myAvatarPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
            wxAdapter.addHeaderView(headerView);
            wxAdapter.setHeaderAndEmpty(true);
            wxAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.aa_list_nodata, null));
            wxListView.setAdapter(wxAdapter);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
