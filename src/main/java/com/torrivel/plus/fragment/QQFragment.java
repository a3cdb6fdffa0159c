/*
 * Screen for setting up a QQ-style chat. A header form (friend name, online state, two avatars, a
 * back-to-QQ switch) sits above a list of saved QQBean records read from the xUtils database.
 * Starting the chat works in one of two ways. With no record selected, the form goes to
 * Qchat_Activity as separate extras. With a record selected, the form is first written back into
 * that record, which is saved and sent as JSON. Avatar picks go through PhotoPickerDialog and then
 * a UCrop crop, and editingHyAvatar decides which avatar receives the cropped file. Choosing a
 * saved record through the adapter's listener rebuilds the list and fills the form from its first
 * item.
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
import com.torrivel.plus.activity.MainActivity;
import com.torrivel.plus.activity.Qchat_Activity;
import com.torrivel.plus.adapter.QQHistoryAdapter;
import com.torrivel.plus.areachoice.wheel.reminder.TaskReminderHelper;
import com.torrivel.plus.db.QQBean;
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

public class QQFragment extends BaseFragment implements View.OnClickListener {


    @ViewInject(R.id.lv_list_qq)
    RecyclerView qqList;

    View headerView;

    EditText nameEdit;
    EditText onlineStateEdit;
    Button  startQqButton;
    Switch  backQqSwitch;
    TextView introText;

    TextView usingDefaultText;
    TextView setDefaultText;

    ImageView myAvatarImage;
    ImageView hyAvatarImage;

    RelativeLayout myAvatarLayout;
    RelativeLayout backQqLayout;
    RelativeLayout hyAvatarLayout;

    PhotoPickerDialog photoDialog;
    QQHistoryAdapter qqAdapter;

    Uri cropUri;
    String hyAvatarPath = "";
    String myAvatarPath = "";

    boolean editingHyAvatar = false;

    QQBean selectedQq;


    View qqUseTip;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_qq_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The super call must come first: it performs the injection that sets qqList, which
        // refreshState then uses.
        super.onViewCreated(view, savedInstanceState);
        // The header is inflated with no parent and is not part of the fragment layout; loadQqList
        // attaches it to the list as the adapter's header view.
        headerView = getLayoutInflater().inflate(R.layout.main_qq_fragment_header, null);
        initHeaderViews();
        // The order matters: bindListeners needs the views that initHeaderViews found, and
        // refreshState needs both.
        bindListeners();
        refreshState();
        onPostInit();
    }

    /**
     * Looks up every form control inside headerView rather than the fragment's own view, so it
     * must run after headerView is inflated.
     */
    public void initHeaderViews() {
        nameEdit = headerView.findViewById(R.id.et_wx_name);
        onlineStateEdit = headerView.findViewById(R.id.et_onlinestate);
        backQqSwitch = headerView.findViewById(R.id.sw_back_wx);
        hyAvatarLayout = headerView.findViewById(R.id.rel_wx_avatar);
        myAvatarLayout = headerView.findViewById(R.id.rel_wx_avatar_mine);
        backQqLayout = headerView.findViewById(R.id.rel_backqq);
        hyAvatarImage = headerView.findViewById(R.id.iv_wx_avatar_hy);
        myAvatarImage = headerView.findViewById(R.id.iv_wx_avatar_my);
        introText = headerView.findViewById(R.id.tv_wx_intru);
        setDefaultText = headerView.findViewById(R.id.tv_set_default_wx);
        startQqButton = headerView.findViewById(R.id.btn_start_qq);
        usingDefaultText = headerView.findViewById(R.id.tv_using_default);
        qqUseTip = headerView.findViewById(R.id.tv_qquse_sm);

        // A fresh TaskReminderHelper is built for this check and for each one below. The usage tip
        // shows only outside the test channel.
        if (new TaskReminderHelper(activity).isTestChannel()) {
            qqUseTip.setVisibility(View.GONE);
        } else {
            qqUseTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty hook called last in onViewCreated, after the list has been loaded; a subclass can
     * override it.
     */
    public void onPostInit() {

    }

    public void bindListeners() {

        // The switch only gives feedback here; its state is read when the chat starts.
        // Programmatic setChecked calls elsewhere in this class also fire this listener when the
        // state changes, so they can show these toasts too. On the test channel no toast is shown.
        backQqSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(new TaskReminderHelper(activity).isTestChannel()){
                }else {
                    if(isChecked){
                        ToastUtils.showToast(activity,"退出聊天将打开QQ");
                    }else {
                        ToastUtils.showToast(activity,"退出聊天不会进入QQ");
                    }
                }
            }
        });

        // All six header controls share the single onClick below, which branches on view id.
        hyAvatarLayout.setOnClickListener(this);
        myAvatarLayout.setOnClickListener(this);
        introText.setOnClickListener(this);
        startQqButton.setOnClickListener(this);
        setDefaultText.setOnClickListener(this);
        usingDefaultText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_qq:

                // The friend name is the only field that must be filled before starting.
                if(TextUtils.isEmpty(nameEdit.getText().toString())){
                    ToastUtils.showToast(activity,"请填写好友姓名");
                    return;
                }

                // When isEnabledFor(4) is false, nothing starts and the host is asked to show the
                // activation page instead.
                if(new TaskReminderHelper(activity).isEnabledFor(4)){

                    try {
                        // If the host MainActivity reports taskStopped, the click moves to tab 2
                        // and pager page 6 and returns without starting the chat. A host that is
                        // not a MainActivity throws here; the exception is caught and logged, and
                        // the chat still starts.
                        if (((MainActivity) getActivity()).taskStopped) {
                            MainActivity activity = (MainActivity) getActivity();
                            activity.bottomTabLayout.setCurrentTab(2);
                            activity.viewPager.setCurrentItem(6, false);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                  // With no saved record selected, the form is sent as separate extras and nothing
                  // is written to the database.
                  if(selectedQq==null){

                      Intent intent = new Intent(activity, Qchat_Activity.class);
                      intent.putExtra("hyname", nameEdit.getText().toString().trim());
                      intent.putExtra("onlineState", onlineStateEdit.getText().toString().trim());
                      intent.putExtra("currentPath_wx", myAvatarPath);
                      intent.putExtra("currentPath_wxhy", hyAvatarPath);
                      intent.putExtra("sw_back_wx", backQqSwitch.isChecked());
                      // Started through the host activity, so the result arrives at the activity's
                      // onActivityResult. This fragment's handler for code 99 runs only if the
                      // activity passes the result on.
                      activity.startActivityForResult(intent, 99);

                  }else {

                      // Copies the current form into the selected record before saving, so edits
                      // made after choosing a record are kept.
                      selectedQq.setBackqq(backQqSwitch.isChecked());
                      selectedQq.setHyname(nameEdit.getText().toString().trim());
                      selectedQq.setOnlineState(onlineStateEdit.getText().toString().trim());
                      // These paths are null when no picture has been cropped since the last
                      // resetAvatars.
                      selectedQq.setQqavatar(myAvatarPath);
                      selectedQq.setQqhyavatar(hyAvatarPath);

                      // A failed save is only logged; the chat still starts with the in-memory
                      // record.
                      try {
                          DbManager manager = x.getDb(DbConfigProvider.getDaoConfig());
                          manager.saveOrUpdate(selectedQq);
                      } catch (Exception e) {
                          e.printStackTrace();
                      }


                      Intent intent = new Intent(activity, Qchat_Activity.class);

                      // The record travels as one Gson JSON string under the "QQBean" key instead
                      // of separate extras.
                      intent.putExtra("QQBean",new Gson().toJson(selectedQq));

                      activity.startActivityForResult(intent, 99);
                  }





                }else {
                    ((MainActivity)activity).showActivationPage();
                }


                break;

            case R.id.rel_wx_avatar:
                // Marks the friend avatar as the crop target before opening the picker;
                // onActivityResult reads this flag once the crop returns.
                editingHyAvatar = true;
                photoDialog = new PhotoPickerDialog();
                // A new dialog is made on each click. Its temp path is what the 51, 52 and crop
                // branches in onActivityResult read later.
                photoDialog.setTempPath(StorageUtils.getCachePath(activity));
                photoDialog.show(activity.getFragmentManager(), "Photo_Dialog_Fragment");
                break;

            case R.id.rel_wx_avatar_mine:
                // Same picker flow for the user's own avatar, with the target flag cleared.
                editingHyAvatar = false;
                photoDialog = new PhotoPickerDialog();
                photoDialog.setTempPath(StorageUtils.getCachePath(activity));
                photoDialog.show(activity.getFragmentManager(), "Photo_Dialog_Fragment");
                break;

            case R.id.tv_set_default_wx:
                onShortcutClick();
                break;

            case R.id.tv_using_default:
                // Drops the selected record and returns the form to its defaults: an empty name,
                // default avatars, and the switch on except on the test channel.
                usingDefaultText.setVisibility(View.GONE);

                selectedQq = null;
                nameEdit.setText("");
                backQqSwitch.setChecked(!new TaskReminderHelper(activity).isTestChannel());
                resetAvatars();

                ToastUtils.showToast(activity,"已清空");
                break;

            default:
                break;
        }
    }

    /**
     * Resets both avatars, rebuilds the list, and on the test channel hides the back-to-QQ row and
     * forces the switch off. The switch is forced off after the list is built.
     */
    public void refreshState() {
        resetAvatars();
        loadQqList();

        if(new TaskReminderHelper(activity).isTestChannel()){
            backQqLayout.setVisibility(View.GONE);
            backQqSwitch.setChecked(false);
        }

    }

    /**
     * Sets both avatar paths to null and shows the bundled default images as circular crops; any
     * failure is only logged.
     */
    private void resetAvatars() {
        try {
            ImageOptions options = new ImageOptions.Builder()
                    .setCircular(true)
                    .setCrop(true)
                    .build();

            // Null rather than the "" the fields start with; the later TextUtils.isEmpty checks
            // treat both the same.
            myAvatarPath = null;
            hyAvatarPath = null;

            x.image().bind(hyAvatarImage, "assets://wx_receive_header.jpeg", options);
            x.image().bind(myAvatarImage, "assets://wx_send_header.jpeg", options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Code 99 means the chat screen came back, and it is handled whatever the result code is.
     * Every other code is handled only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {

        if (requestCode == 99) {

            try {
                // The header is removed from the old adapter before loadQqList adds it to a new
                // one. A view that still has a parent cannot be attached again.
                qqAdapter.removeHeaderView(headerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadQqList();


        } else {

            // Cancelled picks and crops are ignored.
            if (responseCode == Activity.RESULT_OK) {

                // For 51 the picture comes from the dialog's own image path. For 52 it comes from
                // the Uri in the result.
                if (requestCode == 51) {

                    ImageCropper.cropImage(activity, photoDialog.getImagePath(), photoDialog.getTempPath());

                } else if (requestCode == 52) {

                    // The crop starts only if the resolved path exists on disk. A null path or a
                    // missing file ends in a toast instead.
                    String imgPath = UriUtil.getPath(activity, data.getData());
                    if (imgPath != null && new File(imgPath).exists()) {

                        ImageCropper.cropImage(activity, imgPath, photoDialog.getTempPath());

                    } else {
                        Toast.makeText(activity, "图片在本地不存在", Toast.LENGTH_SHORT).show();
                    }

                } else if (requestCode == UCrop.REQUEST_CROP) {

                    System.out.println(photoDialog.getTempPath() + "我的图片最终名称--------");

                    AppUtil.scanFiles(activity, new String[]{photoDialog.getTempPath()});
                }

                // editingHyAvatar from the last avatar click decides the target.
                if (requestCode == UCrop.REQUEST_CROP) {
                    // UCrop.getOutput reads the cropped image Uri from the result Intent. A null
                    // Uri ends in a failure toast and leaves both avatars and paths unchanged.
                    cropUri = UCrop.getOutput(data);

                    if (cropUri != null) {
                        if (editingHyAvatar) {
                            hyAvatarImage.setImageResource(0);
                            // The stored path is what the start-chat branch passes on for this
                            // avatar.
                            hyAvatarPath = cropUri.getPath();
                            ShareUtils.loadAvatar(hyAvatarImage, cropUri.getPath());

                        } else {
                            myAvatarImage.setImageResource(0);
                            myAvatarPath = cropUri.getPath();
                            ShareUtils.loadAvatar(myAvatarImage, cropUri.getPath());
                        }
                    } else {
                        ToastUtils.showToast(activity, "图片获取失败");
                    }
                }
            }

        }


    }


    private void onShortcutClick() {
        createShortcut();
    }


    /**
     * Builds an intent for Qchat_Activity with NEW_TASK and CLEAR_TASK, so launching it starts a
     * fresh task holding only that screen. It is handed to ShortcutCreator with a fixed label and
     * the Q-chat logo.
     */
    private void createShortcut() {
        Intent shortcutIntent = new Intent(activity, Qchat_Activity.class);
        // 应用程序的Intent
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shortcutIntent.setAction("com.torrivel.plus.activity.Qchat_Activity");

        ShortcutCreator creator = new ShortcutCreator();
        creator.addShortcut(activity, "一键Q聊", R.drawable.qchat_logo, shortcutIntent);
    }

    /**
     * Rebuilds the whole list on each call. It reads every QQBean, puts them in a new adapter with
     * the shared header and an empty view, and sets that adapter on the RecyclerView. A caller
     * whose header is already attached must remove it from the old adapter first.
     */
    private void loadQqList() {

        // If getDb throws, manager stays null and the selector call below throws. The second catch
        // logs it, and the RecyclerView keeps its previous adapter.
        DbManager manager = null;
        try {
            manager = x.getDb(DbConfigProvider.getDaoConfig());

            try {
                qqList.setLayoutManager(new LinearLayoutManager(activity));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // orderBy with true sorts by changeTime in descending order, so the most recently
            // changed record comes first; onDefaultChanged takes item 0 on that basis.
            List<QQBean> qqBeans = manager.selector(QQBean.class).orderBy("changeTime", true).findAll();

            qqAdapter = new QQHistoryAdapter(activity, qqBeans);

            qqAdapter.setListener(new QQHistoryAdapter.OnDefaultChangedListener() {
                @Override
                public void onDefaultChanged() {
                    try {
                        // Same detach-before-reload rule as in onActivityResult, since loadQqList
                        // re-adds the same header view.
                        qqAdapter.removeHeaderView(headerView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The reload replaces qqAdapter, so getItem(0) below reads the freshly loaded
                    // list, not the adapter this listener belongs to.
                    loadQqList();

                    usingDefaultText.setVisibility(View.VISIBLE);

                    // The selected record becomes the newest one by changeTime. The start-chat
                    // branch then edits and saves this record instead of sending separate extras.
                    selectedQq = qqAdapter.getItem(0);

                    backQqSwitch.setChecked(selectedQq.isBackqq());

                    nameEdit.setText(selectedQq.getHyname());
                    onlineStateEdit.setText(selectedQq.getOnlineState());
                    myAvatarPath = selectedQq.getQqavatar();
                    hyAvatarPath = selectedQq.getQqhyavatar();

                    try {
                        ImageOptions options = new ImageOptions.Builder()
                                .setCircular(true)
                                .setCrop(true)
                                .build();

                        // A null or empty stored path falls back to the bundled default image, the
                        // same one resetAvatars shows.
                        if (TextUtils.isEmpty(hyAvatarPath)) {
                            x.image().bind(hyAvatarImage, "assets://wx_receive_header.jpeg", options);
                        } else {
                            ShareUtils.loadAvatar(hyAvatarImage, hyAvatarPath);
                        }

                        if (TextUtils.isEmpty(myAvatarPath)) {
                            x.image().bind(myAvatarImage, "assets://wx_send_header.jpeg", options);
                        } else {
                            ShareUtils.loadAvatar(myAvatarImage, myAvatarPath);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            qqAdapter.addHeaderView(headerView);
            // Keeps the header form visible together with the empty view, so the form stays usable
            // when there are no saved records.
            qqAdapter.setHeaderAndEmpty(true);
            qqAdapter.setEmptyView(getLayoutInflater().inflate(R.layout.aa_list_nodata, null));
            qqList.setAdapter(qqAdapter);

            // The database manager is closed once the adapter is in place. An exception earlier in
            // this block skips the close.
            manager.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
