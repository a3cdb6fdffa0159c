/*
 * Lets the user choose the incoming-call ring, either the phone's default ringtone, a system
 * ringtone or a local audio file, and whether the call vibrates. Each choice is saved into the
 * task bean through SpHelper. ringPath holds either a list index written as a string or a file
 * path, and a ringName starting with "(本地)" marks a local file. initView turns these into
 * checkedIndex, which initList uses to check one row. Tapping a row plays a preview, which is
 * stopped on the next tap or in onPause.
 */
package com.torrivel.plus.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.torrivel.plus.R;
import com.torrivel.plus.adapter.IncomingRingAdapter;
import com.torrivel.plus.bean.List_Incoming_Ring_Item;
import com.torrivel.plus.db.IncomingTaskBean;
import com.torrivel.plus.util.SpHelper;
import com.torrivel.plus.util.ToastUtils;
import com.torrivel.plus.util.UriUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_incoming_ring)
public class Incoming_Ring_Activity extends BaseFragmentActivity {

	@ViewInject(R.id.lv_list)
	RecyclerView listView;
	Switch vibrateSwitch;
	View headerView;
	View localAudioView;
	TextView localShowText;

	IncomingRingAdapter adapter;
	Ringtone currentRingtone;
	public List<String> ringNames;
	/**
	 * Sent with the picker intent and matched in onActivityResult to recognise the file-pick
	 * result.
	 */
	private int pickRequestCode = 3;
	List<List_Incoming_Ring_Item> items = new ArrayList<>();

	/**
	 * Index of the list row shown as checked. It stays 0, the default ringtone, when no ring is
	 * stored, and -1 means a local file, so no row is checked.
	 */
	int checkedIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initList();
	}

	@Override
	public void initView() {

		headerView = LayoutInflater.from(activity).inflate(R.layout.activity_incoming_ring_header, null);
		vibrateSwitch = headerView.findViewById(R.id.sw_vibrate);
		localShowText = headerView.findViewById(R.id.tv_local_show);
		localAudioView = headerView.findViewById(R.id.rel_local_audio);

		try {
			IncomingTaskBean task = SpHelper.getTaskBean(activity);

			vibrateSwitch.setChecked(task.isVibration());

			if (!TextUtils.isEmpty(task.getRingPath())) {
				if (task.getRingName().startsWith("(本地)")) {
					checkedIndex = -1;
					localShowText.setText(task.getRingName());
				} else {
					// For a list choice, ringPath is the row position that onItemClick saved, so
					// parsing it gives back the checked row.
					checkedIndex = Integer.parseInt(task.getRingPath());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initListener() {

		vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Turning vibration on waits for the permission result before saving. Turning it
				// off saves immediately.
				if (isChecked) requestVibratePermission();
				else {
					try {
						IncomingTaskBean task = SpHelper.getTaskBean(activity);
						task.setVibration(false);
						SpHelper.saveTaskBean(activity, task);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		localAudioView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens a system picker for any openable audio file. The result comes back through
				// onActivityResult.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("audio/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, pickRequestCode);
			}
		});
	}

	@Override
	public void initData() {}

	@Event({})
	private void setClick(android.view.View view) {

		view.getId();
	}

	private void initList() {

		// Fills ringNames before the loop below reads its size.
		loadRingtones();
		listView.setLayoutManager(new LinearLayoutManager(activity));

		for (int i = 0; i < ringNames.size(); i++) {
			List_Incoming_Ring_Item bean = new List_Incoming_Ring_Item();
			bean.name = ringNames.get(i);

			if (i == checkedIndex) {
				bean.checked = true;
			}

			items.add(bean);
		}

		adapter = new IncomingRingAdapter(items);
		adapter.addHeaderView(headerView);
		listView.setAdapter(adapter);

		adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter quickAdapter, View view, int position) {

				for (int i = 0; i < items.size(); i++) {
					List_Incoming_Ring_Item bean = items.get(i);

					if (bean.checked) {
						bean.checked = false;
						quickAdapter.setData(i, bean);
					}
				}

				// Only one row stays checked: all rows are cleared above and then the tapped row
				// is set.
				items.get(position).checked = true;
				quickAdapter.setData(position, items.get(position));

				// Stops the previous preview so that two ringtones never play at once.
				if (currentRingtone != null) if (currentRingtone.isPlaying()) currentRingtone.stop();

				if (position != 0) {
					try {
						RingtoneManager manager = new RingtoneManager(activity);
						manager.setType(RingtoneManager.TYPE_RINGTONE);
						// the cursor has to be loaded before getRingtone can be used
						manager.getCursor();
						// Row 0 is the default entry added by loadRingtones, so row n is cursor
						// row n - 1.
						currentRingtone = manager.getRingtone(position - 1);
						currentRingtone.play();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				try {
					if (position == 0) {
						// The default entry plays whatever ringtone the phone currently uses, not
						// a fixed list item.
						Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
						currentRingtone = RingtoneManager.getRingtone(activity, uri);
						currentRingtone.play();
					}

					try {
						IncomingTaskBean task = SpHelper.getTaskBean(activity);
						// Saved as a string so that initView can parse it back into checkedIndex.
						task.setRingPath("" + position);

						if (position == 0) task.setRingName("手机默认铃声");
						else task.setRingName(currentRingtone.getTitle(activity));

						SpHelper.saveTaskBean(activity, task);

						// A list choice replaces any local file, so the local-file label is
						// cleared.
						localShowText.setText("");
						items.get(position).checked = true;
						quickAdapter.setData(position, items.get(position));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		// Stops the preview so that it does not keep playing after the screen leaves the
		// foreground.
		super.onPause();

		try {
			if (currentRingtone != null) {
				currentRingtone.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadRingtones() {

		ringNames = new ArrayList<>();
		// A fixed first entry, so the system titles start at index 1. If the cursor is empty, the
		// list holds only this entry.
		ringNames.add("手机默认铃声");

		RingtoneManager manager = new RingtoneManager(activity);
		manager.setType(RingtoneManager.TYPE_RINGTONE);
		Cursor cursor = manager.getCursor();

		if (cursor.moveToFirst()) {
			do {
				ringNames.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
			} while (cursor.moveToNext());
		}
	}

	private void requestVibratePermission() {

		new com.tbruyelle.rxpermissions2.RxPermissions(this).requestEach(new String[]{Manifest.permission.VIBRATE})
				.subscribe(new io.reactivex.functions.Consumer<com.tbruyelle.rxpermissions2.Permission>() {

			@Override
			public void accept(com.tbruyelle.rxpermissions2.Permission value) {

				// requestEach emits one Permission per requested name, so this runs once, for
				// VIBRATE.
				if (value.granted) {
					try {
						IncomingTaskBean task = SpHelper.getTaskBean(activity);
						task.setVibration(true);
						SpHelper.saveTaskBean(activity, task);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (value.shouldShowRequestPermissionRationale) {
					LogUtil.e("testRxPermission CallBack onPermissionsDenied() : " + value.name + "request denied");
					ToastUtils.show(activity, "权限被拒绝，请到使用帮助授权");
					// Unchecking the switch fires its listener, which saves vibration as false.
					vibrateSwitch.setChecked(false);
				} else {
					LogUtil.e("testRxPermission CallBack onPermissionsDenied() : this " + value.name + " is denied and never ask again");
					ToastUtils.show(activity, "权限被拒绝，请到使用帮助授权");
					vibrateSwitch.setChecked(false);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == RESULT_OK && requestCode == pickRequestCode) {
				// Converts the picked content Uri to a file path. Any failure here, such as
				// missing data, is caught by the outer try.
				String filePath = UriUtil.getPath(activity, data.getData());
				File file = new File(filePath);

				if (file.exists()) {

					try {
						IncomingTaskBean task = SpHelper.getTaskBean(activity);
						task.setRingPath(filePath);
						// The "(本地)" prefix is what initView checks to recognise a local file on
						// the next visit.
						task.setRingName("(本地)" + file.getName());
						SpHelper.saveTaskBean(activity, task);

						localShowText.setText(task.getRingName());
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						// A local file replaces any list choice, so every checked row is cleared.
						for (int i = 0; i < items.size(); i++) {
							List_Incoming_Ring_Item bean = items.get(i);

							if (bean.checked) {
								bean.checked = false;
								adapter.setData(i, bean);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showToast("文件不存在");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
