/*
 * Wraps runtime-permission checks for the camera and storage, and launches the system camera so it
 * writes a photo to a file the caller chooses. takePhoto calls requestCameraPermission first and
 * fires the capture intent only when that returns true. On a first call it therefore just asks for
 * permission, and the caller must call again after the grant. checkStoragePermission may first
 * show a dialog, driven by FooterAdapter.isTrialExpired, that sends the user to a page of
 * MainActivity; it then makes the storage request.
 */
package com.torrivel.plus.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.torrivel.plus.R;
import com.torrivel.plus.activity.MainActivity;
import com.torrivel.plus.adapter2.FooterAdapter;
import com.torrivel.plus.bean.TaskIncomming;
import com.torrivel.plus.dialog.MessageDialog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class CameraHelper {


    /**
     * Returns true when CAMERA is already granted. Otherwise it starts a permission request with
     * request code 5 and returns false, because the answer arrives later in the activity's
     * onRequestPermissionsResult. An exception during the check is logged and the result stays
     * true.
     */
    public static boolean requestCameraPermission(final Activity activity) {
        boolean requested = true;
        try {
            boolean granted = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                requested = false;
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.CAMERA}, 5);
            }
        } catch (Exception e) {
            e.printStackTrace();
            requested = true;
        }

        return requested;
    }

    public static void takePhoto(Activity activity, int requestCodeTake, String imageFilePath) {

        if (requestCameraPermission(activity)) {

            try {
                // Stores an empty string in preferences, using the file path itself as the key,
                // before the camera runs.
                SpHelper.putString(activity, imageFilePath, "");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                /*设置照相后图片保存的位置，可自定义*/
                File out = new File(imageFilePath);
                // The authority is the package name plus ".file_provider", so it has to match the
                // FileProvider declared for this app. If it does not, getUriForFile throws, the
                // exception is logged and no camera starts.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".file_provider", out);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);//设置系统相机拍摄照片完成后图片文件的存放地址
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                // The camera writes the image to the given file, and the activity learns it has
                // finished through onActivityResult with requestCodeTake.
                activity.startActivityForResult(intent, requestCodeTake);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void checkStoragePermission(final Activity activity) {
        try {
            String[] PERMISSIONS_STORAGE = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            try {
                FooterAdapter adapter = new FooterAdapter(activity);

                // The dialog is only shown when the trial check reports expiry.
                if (adapter.isTrialExpired()) {
                    final MessageDialog dialog = new MessageDialog(activity);

                    dialog.setMessage(activity.getResources().getString(R.string.action_more));

                    dialog.setOkButton(activity.getResources().getString(R.string.action_jh), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            try {
                                EventBus.getDefault().post(new TaskIncomming(false));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            // The casts throw ClassCastException when the activity is not a
                            // MainActivity, and the catch then starts MainActivity instead.
                            try {
                                ((MainActivity) activity).bottomTabLayout.setCurrentTab(2);
                                ((MainActivity) activity).viewPager.setCurrentItem(6, false);
                            } catch (Exception e1) {
                                try {
                                    activity.startActivity(new Intent(activity, MainActivity.class));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                e1.printStackTrace();
                            }

                        }
                    });
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Runs whether or not the dialog was shown. Only WRITE_EXTERNAL_STORAGE is checked,
            // but both storage permissions are requested together under request code 1.
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS_STORAGE,
                        1
                );
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
