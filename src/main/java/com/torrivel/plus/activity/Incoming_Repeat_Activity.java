/*
 * Lets the user set how many times and at what interval an incoming-call task repeats, and whether
 * repeating is on at all. The task is read from and saved back to SpHelper on every change; the
 * on-screen list only mirrors it. initView loads the task and header views, initRepeatList builds
 * one list (five count presets, two section rows, five interval presets) under that header, and
 * the listeners keep the stored task, the check marks and the custom-value labels in step. A
 * custom count or custom interval clears the check marks of its preset group, and picking a preset
 * clears the matching custom text.
 */
package com.torrivel.plus.activity;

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
import com.torrivel.plus.adapter.IncomingRepeatAdapter;
import com.torrivel.plus.bean.Incoming_Repeat_Item1_Bean;
import com.torrivel.plus.bean.Incoming_Repeat_Item2_Bean;
import com.torrivel.plus.bean.Incoming_Repeat_Item3_Bean;
import com.torrivel.plus.bean.Incoming_Repeat_Item4_Bean;
import com.torrivel.plus.db.IncomingTaskBean;
import com.torrivel.plus.dialog.InputDialog;
import com.torrivel.plus.util.SpHelper;
import com.torrivel.plus.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_incoming_repeat)
public class Incoming_Repeat_Activity extends BaseFragmentActivity {

	@ViewInject(R.id.lv_list)
	RecyclerView listView;
	Switch repeatSwitch;
	View headerView;
	View customCountLayout;
	TextView countText;

	IncomingTaskBean task;
	IncomingRepeatAdapter adapter;

	/**
	 * Parallel arrays: the label at index i is shown and the number at the same index is stored,
	 * so both pairs must stay the same length and order.
	 */
	private String[] repeatLabels = {"1次", "2次", "6次", "8次", "10次"};
	private int[] repeatCounts = {1, 2, 6, 8, 10};
	private String[] intervalLabels = {"5秒", "10秒", "30秒", "1分钟", "5分钟"};
	private int[] intervalSeconds = {5, 10, 30, 60, 300};

	/**
	 * Flat backing list for the adapter: list indices 0-4 are count presets, 5 and 6 are the
	 * section rows, and 7-11 are interval presets.
	 */
	private List<com.chad.library.adapter.base.entity.MultiItemEntity> items = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads task, headerView and countText, which only initView assigns, so they must already
		// be set when this runs.
		initRepeatList();
	}

	@Override
	public void initView() {

		headerView = LayoutInflater.from(activity).inflate(R.layout.activity_incoming_repeat_header, null);
		repeatSwitch = headerView.findViewById(R.id.sw_repeat);

		customCountLayout = headerView.findViewById(R.id.rel_zdy_count);
		countText = headerView.findViewById(R.id.tv_showCount);

		try {
			task = SpHelper.getTaskBean(activity);

			if (task.isRepeatOpen()) {
				repeatSwitch.setChecked(true);
			} else {
				repeatSwitch.setChecked(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initListener() {

		customCountLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final InputDialog dialog = new InputDialog(activity);
				dialog.setHint("请输入");
				dialog.setInputText("次");
				dialog.setDialogTitle("设置来电次数");
				dialog.setOkButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String input = dialog.editText.getText().toString();

						// The length check comes first, so at most five digits reach parseInt and
						// the value always fits in an int.
						if (input.length() > 5) {
							ToastUtils.show(activity, "来电次数太大");
						} else if (TextUtils.isEmpty(input)) {
							ToastUtils.show(activity, "请输入次数");
						} else {
							if (Integer.parseInt(input) < 1) {
								ToastUtils.show(activity, "不能小于1次");
							} else {
								countText.setText(input + "次");

								try {
									IncomingTaskBean find = SpHelper.getTaskBean(activity);
									find.setRepeatCount(Integer.parseInt(input));
									SpHelper.saveTaskBean(activity, find);
								} catch (Exception e) {
									e.printStackTrace();
								}

								// A custom count replaces any preset, so every checked count row
								// is unchecked and redrawn.
								try {
									for (int i = 0; i < items.size(); i++) {
										if (items.get(i) instanceof Incoming_Repeat_Item1_Bean) {
											Incoming_Repeat_Item1_Bean bean = (Incoming_Repeat_Item1_Bean) items.get(i);

											if (bean.isChecked()) {
												bean.setChecked(false);
												adapter.setData(i, bean);
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								dialog.dismiss();
							}
						}
					}
				});
				dialog.setCancelButton("关闭", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						hideSoftKeyboard();
					}
				});
				dialog.show();
			}
		});

		// Stores only the on/off flag; the count and interval are kept even while repeating is
		// off.
		repeatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				try {
					IncomingTaskBean find = SpHelper.getTaskBean(activity);
					find.setRepeatOpen(isChecked);
					SpHelper.saveTaskBean(activity, find);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void initData() {}

	private void initRepeatList() {

		listView.setLayoutManager(new LinearLayoutManager(activity));
		// Records whether the stored count matched a preset. For example, a stored count of 3
		// matches none of 1, 2, 6, 8 or 10, so the header shows "3次" as a custom value.
		boolean found = false;

		for (int i = 0; i < repeatLabels.length; i++) {
			Incoming_Repeat_Item1_Bean bean = new Incoming_Repeat_Item1_Bean();
			bean.setTitle(repeatLabels[i]);

			if (task.getRepeatCount() == repeatCounts[i]) {
				bean.setChecked(true);
				found = true;
			}

			items.add(bean);
		}

		if (!found) {
			countText.setText(task.getRepeatCount() + "次");
		}

		items.add(new Incoming_Repeat_Item2_Bean());
		items.add(new Incoming_Repeat_Item3_Bean());

		for (int i = 0; i < intervalLabels.length; i++) {
			Incoming_Repeat_Item4_Bean bean = new Incoming_Repeat_Item4_Bean();
			bean.setTitle(intervalLabels[i]);

			// A custom interval such as 45 seconds matches no entry, so it leaves every interval
			// row unchecked.
			if (task.getRepeatInterval() == intervalSeconds[i]) {
				bean.setChecked(true);
			}

			items.add(bean);
		}

		adapter = new IncomingRepeatAdapter(items);
		// The header takes adapter position 0, so each data index is one less than its adapter
		// position.
		adapter.addHeaderView(headerView);
		listView.setAdapter(adapter);

		adapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(final com.chad.library.adapter.base.BaseQuickAdapter quickAdapter, View view, final int position) {

				// Choosing any option also turns repeating on, and the switch listener then saves
				// that flag.
				repeatSwitch.setChecked(true);

				// the adapter positions are shifted by one for the header view
				int type = quickAdapter.getItemViewType(position + 1);

				// Count presets: position is both the list index and the repeatCounts index,
				// because the count rows come first.
				if (type == 1) {
					for (int i = 0; i < items.size(); i++) {
						if (items.get(i) instanceof Incoming_Repeat_Item1_Bean) {
							Incoming_Repeat_Item1_Bean bean = (Incoming_Repeat_Item1_Bean) items.get(i);

							if (bean.isChecked()) {
								bean.setChecked(false);
								quickAdapter.setData(i, bean);
							}
						}
					}

					((Incoming_Repeat_Item1_Bean) items.get(position)).setChecked(true);

					try {
						IncomingTaskBean task = SpHelper.getTaskBean(activity);
						task.setRepeatCount(repeatCounts[position]);
						SpHelper.saveTaskBean(activity, task);
						// The preset replaces any custom count, so the custom count label is
						// cleared.
						countText.setText("");
					} catch (Exception e) {
						e.printStackTrace();
					}

					quickAdapter.setData(position, items.get(position));
				}

				if (type == 4) {
					for (int i = 0; i < items.size(); i++) {
						if (items.get(i) instanceof Incoming_Repeat_Item4_Bean) {
							Incoming_Repeat_Item4_Bean bean = (Incoming_Repeat_Item4_Bean) items.get(i);

							if (bean.isChecked()) {
								bean.setChecked(false);
								quickAdapter.setData(i, bean);
							}
						}
					}

					// skip the count items and the two section rows before the interval items
					try {
						IncomingTaskBean find = SpHelper.getTaskBean(activity);
						// For example, position 7 gives 7 - 2 - 5 = 0, which is 5 seconds, and
						// position 11 gives index 4, which is 300 seconds.
						find.setRepeatInterval(intervalSeconds[position - 2 - repeatLabels.length]);
						find.setRepeatIntervalName(intervalLabels[position - 2 - repeatLabels.length]);
						SpHelper.saveTaskBean(activity, find);
					} catch (Exception e) {
						e.printStackTrace();
					}

					((Incoming_Repeat_Item4_Bean) items.get(position)).setChecked(true);
					quickAdapter.setData(position, items.get(position));
					// Clears the stored custom-interval text, because a preset now applies.
					SpHelper.putString(activity, "ShowLongZdy", "");

					// Adapter position 7 is list index 6, the Item3 row, because of the header
					// offset. It is redrawn after the custom text is cleared.
					quickAdapter.notifyItemChanged(repeatLabels.length + 2);
				}

				// The Item3 row opens a dialog to enter an interval in seconds.
				if (type == 3) {
					final InputDialog dialog = new InputDialog(activity);
					dialog.setHint("请输入");
					dialog.setInputText("秒");
					dialog.setDialogTitle("设置来电间隔");
					dialog.setOkButton("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String input = dialog.editText.getText().toString();

							if (input.length() > 5) {
								ToastUtils.show(activity, "时间间隔太大");
							} else if (TextUtils.isEmpty(input)) {
								ToastUtils.show(activity, "请输入时间");
							} else {
								// Rejects intervals below 5 seconds, which is the smallest preset.
								if (Integer.parseInt(input) < 5) {
									ToastUtils.show(activity, "间隔不能小于5秒");
								} else {
									// Saves the display text separately from the task so that it
									// can be cleared when a preset is chosen later.
									SpHelper.putString(activity, "ShowLongZdy", input + "秒");

									try {
										IncomingTaskBean find = SpHelper.getTaskBean(activity);
										find.setRepeatInterval(Integer.parseInt(input));
										find.setRepeatIntervalName(input + "秒");
										SpHelper.saveTaskBean(activity, find);
									} catch (Exception e) {
										e.printStackTrace();
									}

									try {
										for (int i = 0; i < items.size(); i++) {
											if (items.get(i) instanceof Incoming_Repeat_Item4_Bean) {
												Incoming_Repeat_Item4_Bean bean = (Incoming_Repeat_Item4_Bean) items.get(i);

												if (bean.isChecked()) {
													bean.setChecked(false);
													adapter.setData(i, bean);
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									// Redraws every row, including the Item3 row, after the preset
									// check marks have been cleared.
									adapter.notifyDataSetChanged();
									dialog.dismiss();
								}
							}
						}
					});
					dialog.setCancelButton("取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			}
		});
	}
}
