/*
 * Shows a MessageDialog with a single button that dismisses it and, unless keepActivity is true,
 * closes the calling activity with its exit animation.
 */
package com.torrivel.plus.dialog;

import android.app.Activity;
import android.view.View;

import com.torrivel.plus.activity.BaseFragmentActivity;
import com.torrivel.plus.util.ShareUtils;

public class DialogHelper {

	/**
	 * 确认dialog（无标题，确定按钮关闭activity）
	 */
	public static void showConfirm(final boolean keepActivity,
			final Activity activity, String message) {
		showConfirmDialog(keepActivity, activity, null, null, message);
	}

	/**
	 * 显示confirm dialog：
	 * 
	 * @param keepActivity
	 *            确定按钮后是否保留activity
	 * @param activity
	 *            上下文
	 * @param btnStr
	 *            按钮文字
	 * @param title
	 *            标题（为空则无）
	 * @param message
	 *            内容
	 */
	public static void showConfirmDialog(final boolean keepActivity,
			final Activity activity, String btnStr, String title, String message) {
		final MessageDialog dialog = new MessageDialog(activity);
		// A null or blank btnStr falls back to the default label; the title is applied only when
		// it is not blank.
		dialog.setOkButton(ShareUtils.isBlank(btnStr) ? "确 定" : btnStr,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (!keepActivity) {
							// The cast assumes a BaseFragmentActivity. Any other activity throws
							// ClassCastException, which is caught and printed, and that activity
							// stays open.
							try {
								((BaseFragmentActivity) activity)
										.finishWithAnimation();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
		dialog.setMessage(message);
		if (!ShareUtils.isBlank(title)) {
			dialog.setDialogTitle(title);
		}
		dialog.show();
	}
}
