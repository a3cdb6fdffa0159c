/*
 * Edits the caller identity (name, number, avatar and, for type 1, the number's home region)
 * stored in one of three task beans kept through SpHelper, chosen by the "bundleData" int extra.
 * initViews loads the chosen bean into the form and adapts the fields to the type. The title bar
 * action checks the input, writes it back and finishes with RESULT_OK. The contact, random-contact
 * and region buttons fill the form from the contacts provider and an HTTP lookup. The avatar row
 * runs a photo pick and then a UCrop crop whose result arrives in onActivityResult and is saved at
 * once; type, set in initViews, steers the later branches.
 */
package com.torrivel.plus.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.functions.Consumer;

import com.torrivel.plus.R;
import com.torrivel.plus.db.IncomingTaskBean;
import com.torrivel.plus.db.SmsTaskBean;
import com.torrivel.plus.db.ThjlTaskBean;
import com.torrivel.plus.imagebrowser.PhotoPickerDialog;
import com.torrivel.plus.util.AppUtil;
import com.torrivel.plus.util.CameraHelper;
import com.torrivel.plus.util.ImageCropper;
import com.torrivel.plus.util.JsonCallback;
import com.torrivel.plus.util.JsonRequest;
import com.torrivel.plus.util.ShareUtils;
import com.torrivel.plus.util.SpHelper;
import com.torrivel.plus.util.StorageUtils;
import com.torrivel.plus.util.ToastUtils;
import com.torrivel.plus.util.UriUtil;
import com.torrivel.plus.util.UsageTipDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Random;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ldr_setting)
public class Ldr_Setting_Activity extends BaseFragmentActivity {
    @ViewInject(R.id.iv_avatar)
    ImageView avatarView;
    @ViewInject(R.id.et_name)
    EditText nameEdit;
    @ViewInject(R.id.et_phone)
    EditText phoneEdit;
    @ViewInject(R.id.tv_delete_name)
    TextView deleteNameView;
    @ViewInject(R.id.et_gsd)
    EditText gsdEdit;
    @ViewInject(R.id.lin_gsd)
    LinearLayout gsdLayout;
    @ViewInject(R.id.rel_phone_ldsj)
    View phoneLdsjLayout;
    @ViewInject(R.id.tv_name_alert)
    View nameAlertView;

    /**
     * Created afresh on each avatar-row tap; onActivityResult reads its image path and temp path
     * back as the crop source and destination.
     */
    PhotoPickerDialog photoDialog;
    /**
     * Temp image path handed to photoDialog as the crop target; on save it is stored in the bean
     * only if a file exists there.
     */
    String avatarPath;
    Uri cropUri;
    /**
     * Number last normalised by requestPhoneLocation and sent as the lookup key;
     * pickRandomContact's local variable of the same name shadows it.
     */
    String phoneNumber;
    /**
     * 1 来电 2 短信 3 通话记录
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        // A missing extra falls back to 1, the layout with the region field and avatar row.
        type = getIntent().getIntExtra("bundleData", 1);
        // All three cases set the same title; only the field setup below differs by type.
        switch (type) {
            case 1:
                titleBar.setTitle("选择联系人");
                break;
            case 2:
                titleBar.setTitle("选择联系人");
                break;
            case 3:
                titleBar.setTitle("选择联系人");
                break;
            default:
                break;
        }
        String name = "", phone = "", avatar = "";
        // Type 1 shows the region field and avatar row. Types 2 and 3 hide both and lock the name
        // field in grey, so only the delete button can clear it. Type 3 loads no avatar at all.
        if (type == 1) {
            gsdLayout.setVisibility(View.VISIBLE);
            IncomingTaskBean bean = SpHelper.getTaskBean(activity);
            name = bean.getUserName();
            phone = bean.getUserPhone();
            avatar = bean.getUserAvatar();
            gsdEdit.setText(bean.getShowGsd());
        } else if (type == 2) {
            gsdLayout.setVisibility(View.GONE);
            phoneLdsjLayout.setVisibility(View.GONE);
            nameAlertView.setVisibility(View.VISIBLE);
            nameEdit.setHint("姓名可以为空");
            nameEdit.setEnabled(false);
            deleteNameView.setVisibility(View.VISIBLE);
            nameEdit.setBackgroundColor(getResources().getColor(R.color.grey100));
            SmsTaskBean bean = SpHelper.getSmsTaskBean(activity);
            name = bean.getUserName();
            phone = bean.getUserPhone();
            avatar = bean.getUserAvatar();
        } else {
            gsdLayout.setVisibility(View.GONE);
            phoneLdsjLayout.setVisibility(View.GONE);
            nameAlertView.setVisibility(View.VISIBLE);
            nameEdit.setHint("姓名可以为空");
            nameEdit.setEnabled(false);
            deleteNameView.setVisibility(View.VISIBLE);
            nameEdit.setBackgroundColor(getResources().getColor(R.color.grey100));
            ThjlTaskBean bean = SpHelper.getThjlTaskBean(activity);
            name = bean.getUserName();
            phone = bean.getUserPhone();
        }
        // Empty stored values leave the hints and the default avatar in place instead of writing
        // blanks.
        if (!TextUtils.isEmpty(name)) {
            nameEdit.setText(name);
        }
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
        }
        if (!TextUtils.isEmpty(avatar)) {
            ShareUtils.loadAvatar(avatarView, avatar);
        }
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        // Save handler on the title bar action; a failed check shows a toast and returns before
        // anything is written or the screen finishes.
        titleBar.getAction().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString();
                String phone = phoneEdit.getText().toString();
                String gsd = gsdEdit.getText().toString();
                if (type == 1) {
                    // For type 1 a region is required only when a number is given, so an empty
                    // number with an empty region still saves.
                    if (!TextUtils.isEmpty(phone)) {
                        if (TextUtils.isEmpty(gsd)) {
                            showToast("请输入归属地");
                            return;
                        }
                    }
                    // Re-reads the stored bean so fields this screen does not edit keep their
                    // saved values.
                    IncomingTaskBean bean = SpHelper.getTaskBean(activity);
                    bean.setUserName(name);
                    bean.setUserPhone(phone);
                    try {
                        // A pick that never produced a file leaves the previously stored avatar
                        // unchanged.
                        if (avatarPath != null) {
                            File file = new File(avatarPath);
                            if (file != null && file.exists()) {
                                bean.setUserAvatar(avatarPath);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bean.setShowGsd(gsd);
                    SpHelper.saveTaskBean(activity, bean);
                } else if (type == 2) {
                    // Types 2 and 3 need a number but accept an empty name.
                    if (TextUtils.isEmpty(phone)) {
                        showToast("请输入电话");
                        return;
                    }
                    SmsTaskBean bean = SpHelper.getSmsTaskBean(activity);
                    bean.setUserName(name);
                    bean.setUserPhone(phone);
                    try {
                        if (avatarPath != null) {
                            File file = new File(avatarPath);
                            if (file != null && file.exists()) {
                                bean.setUserAvatar(avatarPath);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SpHelper.saveSmsTaskBean(activity, bean);
                } else {
                    if (TextUtils.isEmpty(phone)) {
                        showToast("请输入电话");
                        return;
                    }
                    // The call-log bean is given no avatar here, so only the name and number are
                    // saved.
                    ThjlTaskBean bean = SpHelper.getThjlTaskBean(activity);
                    bean.setUserName(name);
                    bean.setUserPhone(phone);
                    SpHelper.saveThjlTaskBean(activity, bean);
                }
                // Reported to the activity that started this one for a result.
                setResult(RESULT_OK);
                showToast("保存成功");
                finish();
            }
        });
    }

    /**
     * A single xUtils click binding covers all six views and branches on the view id.
     */
    @Event({R.id.lin_choice_contact, R.id.lin_suiji, R.id.rel_phone_ldsj, R.id.tv_delete_name, R.id.tv_delete_avatar, R.id.btn_get_gsd})
    private void setClick(View view) {
        switch (view.getId()) {
            case R.id.btn_get_gsd:
                requestPhoneLocation();
                break;
            case R.id.lin_choice_contact:
                pickContact(true);
                break;
            case R.id.lin_suiji:
                pickContact(false);
                break;
            case R.id.rel_phone_ldsj:
                // Each tap builds a new dialog with a new temp image path. If that path cannot be
                // created, the storage permission check runs and the dialog still opens.
                photoDialog = new PhotoPickerDialog();
                try {
                    avatarPath = StorageUtils.createImagePath(activity);
                } catch (Exception e) {
                    CameraHelper.checkStoragePermission(activity);
                    e.printStackTrace();
                }
                photoDialog.setTempPath(avatarPath);
                photoDialog.show(activity.getFragmentManager(), "Photo_Dialog_Fragment");
                break;
            case R.id.tv_delete_name:
                nameEdit.setText("");
                break;
            // Clears the avatar on the incoming-call bean whatever the current type, and saves it
            // at once rather than waiting for the title action.
            case R.id.tv_delete_avatar:
                try {
                    IncomingTaskBean bean = SpHelper.getTaskBean(activity);
                    bean.setUserAvatar("");
                    SpHelper.saveTaskBean(activity, bean);
                    avatarView.setImageResource(R.drawable.ldr_avatar);
                    showToast("删除成功");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch sits inside one catch, so a failure here is only logged.
        try {
            if (resultCode == RESULT_OK) {
                // 51 crops the image at photoDialog's image path. 52 first turns the returned
                // content Uri into a file path and stops with a toast if no local file exists.
                // Both crops write to the dialog's temp path.
                if (requestCode == 51) {
                    ImageCropper.cropImage(activity, photoDialog.getImagePath(), photoDialog.getTempPath());
                } else if (requestCode == 52) {
                    String imagePath = UriUtil.getPath(activity, data.getData());
                    if (imagePath != null && new File(imagePath).exists()) {
                        ImageCropper.cropImage(activity, imagePath, photoDialog.getTempPath());
                    } else {
                        Toast.makeText(activity, "图片在本地不存在", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (requestCode == UCrop.REQUEST_CROP) {
                    System.out.println(photoDialog.getTempPath() + "我的图片最终名称--------");
                    AppUtil.scanFiles(activity, new String[]{photoDialog.getTempPath()});
                }
                // A successful crop is shown and saved straight away; type 1 writes the incoming
                // bean and any other type writes the SMS bean.
                if (requestCode == UCrop.REQUEST_CROP) {
                    cropUri = UCrop.getOutput(data);
                    if (cropUri != null) {
                        avatarView.setImageResource(0);
                        ShareUtils.loadAvatar(avatarView, cropUri.getPath());
                        if (type == 1) {
                            try {
                                IncomingTaskBean bean = SpHelper.getTaskBean(activity);
                                bean.setUserAvatar(cropUri.getPath());
                                SpHelper.saveTaskBean(activity, bean);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                SmsTaskBean bean = SpHelper.getSmsTaskBean(activity);
                                bean.setUserAvatar(cropUri.getPath());
                                SpHelper.saveSmsTaskBean(activity, bean);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        showToast("图片获取失败");
                    }
                }
            }
            // Request code 2 is the contact picker from pickContact and is checked outside the
            // RESULT_OK test; readContactFromIntent returns early when the Intent or its Uri is
            // null.
            if (requestCode == 2) {
                readContactFromIntent(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSoftKeyboard();
    }

    /**
     * Looks up the home region of the number in phoneEdit and writes it to the region field; only
     * type 1 has that field, so other types return at once.
     */
    public void requestPhoneLocation() {
        try {
            if (type != 1) return;
            try {
                // Drops spaces and keeps the last 11 characters: "+86 139 1234 5678" becomes
                // "+8613912345678" (14 characters) and then "13912345678".
                phoneNumber = phoneEdit.getText().toString().trim().replace(" ", "");
                if (phoneNumber.length() > 11) {
                    phoneNumber = phoneNumber.substring(phoneNumber.length() - 11);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty number stops here with a toast and sends nothing.
            if (TextUtils.isEmpty(phoneNumber)) {
                showToast("请输入电话号码");
                return;
            }
            // The reply is parsed using this same trimmed number as its key, so the string sent as
            // "tel" must match the key read in parseLocation.
            // The lookup host is the "GsdHost" setting when one is stored, else the service's own.
            String host = SpHelper.getString2(activity, "GsdHost");
            JsonRequest request = new JsonRequest(activity, (TextUtils.isEmpty(host) ? "http://mobsec-dianhua.baidu.com" : host) + "/dianhua_api/open/location", true);
            // Kept for this request's reply, since a later lookup changes phoneNumber.
            final String tel = phoneNumber;
            request.addParam("tel", tel);
            request.send(new JsonCallback<String>(activity, request) {
                @Override
                public void onMySuccess(String result) {
                    // Runs only on a successful reply; a reply without the expected keys leaves
                    // location null.
                    LocationInfo location = parseLocation(result, tel);
                    gsdEdit.setText(location.getLocation());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks response, then the key equal to phone, then detail. location is set last, so a missing
     * province or operator key leaves it null even when the location key is present. The partly
     * filled object is still returned.
     */
    private LocationInfo parseLocation(String string, String phone) {
        LocationInfo info = new LocationInfo();
        try {
            JSONObject object = new JSONObject(string).getJSONObject("response").getJSONObject(phone);
            JSONObject detail = object.getJSONObject("detail");
            info.setPhone(phone);
            info.setProvince(detail.getString("province"));
            info.setOperator(detail.getString("operator"));
            info.setLocation(object.getString("location"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Holder for one parsed lookup; only location is read back, and the other fields are only
     * written.
     */
    public class LocationInfo {
        private String phone;
        private String province;
        private String operator;
        private String location;

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }
    }

    /**
     * Asks for READ_CONTACTS, then either opens the system contact picker with request code 2
     * (selected true) or fills the form from a random contact. requestEach emits one Permission
     * per requested name, and here there is just one.
     */
    private void pickContact(final boolean selected) {
        try {
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions
                    .requestEach(new String[]{Manifest.permission.READ_CONTACTS})
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) {
                            if (permission.granted) {
                                if (selected) {
                                    Intent contact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                                    startActivityForResult(contact, 2);
                                } else {
                                    pickRandomContact();
                                }
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                ToastUtils.show(activity, "权限被拒绝，请到使用帮助授权");
                            } else {
                                new UsageTipDialog(activity).showUsageTip();
                                ToastUtils.show(activity, "权限被拒绝，请到使用帮助授权");
                            }
                        }
                    });
        } catch (Exception e) {
            ToastUtils.show(activity, "请查看使用帮助，手动添加联系人权限");
            e.printStackTrace();
        }
    }

    /**
     * Picks one row from the phone-number table, so a contact with several numbers is that many
     * times more likely to be chosen.
     */
    private void pickRandomContact() {
        try {
            ContentResolver cr = getContentResolver();
            String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
            Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
            Random random = new Random();
            // nextInt throws on a count of zero, so an empty contact list ends in the catch with
            // nothing filled. Example: 5 rows give a position from 0 to 4, and position 3 fills
            // the form from the fourth row.
            int position = random.nextInt(cursor.getCount());
            for (int i = 0; i < cursor.getCount(); i++) {
                String contactName = "";
                String phoneNumber = "";
                cursor.moveToPosition(i);
                int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                contactName = cursor.getString(nameIndex);
                phoneNumber = cursor.getString(numberIndex);
                if (i == position) {
                    nameEdit.setText(contactName);
                    phoneEdit.setText(phoneNumber);
                    // Fetches the region for the new number, which has effect only for type 1.
                    requestPhoneLocation();
                }
            }
            cursor.close();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills name and number from the contact Uri that the picker returned.
     */
    private void readContactFromIntent(Intent intent) {
        if (intent == null) return;
        try {
            if (intent.getData() == null) return;
            String phone = "";
            Uri contactUri = intent.getData();
            Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
            if (cursor.moveToFirst()) {
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                // The ternary and parseBoolean together reduce to testing whether has_phone_number
                // equals "1".
                String hasPhone = cursor.getString(cursor.getColumnIndex("has_phone_number"));
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                if (Boolean.parseBoolean((hasPhone.equalsIgnoreCase("1")) ? "true" : "false")) {
                    // Queries the contact's phone rows by its _id; the loop keeps overwriting
                    // phone, so with several numbers the last row returned wins.
                    Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    while (phones.moveToNext()) {
                        phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }
                    phones.close();
                }
                // A contact without a number clears the phone field, since phone stays empty.
                nameEdit.setText(name);
                phoneEdit.setText(phone);
                requestPhoneLocation();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing column or a null cursor, ends in the same
            // contacts-permission toast.
            showToast("请设置允许软件读取联系人");
        }
    }
}
