/*
 * Lets the user mark thirteen extra symptoms on the record held in the static
 * NewRecordFragment.dataRecord field. onCreate copies the record's thirteen values into
 * RecordStatus entries through combineData, inflates one row per entry, and toggles a row on
 * click. The cervical mucus and emotion rows instead open a bottom selection dialog and write the
 * chosen 1-based value into the record at once. onPause writes the other eleven toggles back as 0
 * or 1. With no shared record, the screen closes straight away.
 */
package com.quateren.meiyun.ui.recorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateren.meiyun.engine.model.DataRecord;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.view.ActionSheetDialog;
import com.quateren.meiyun.view.BottonSelectDialog;
import com.quateren.smartmami.R;

import java.util.ArrayList;
import java.util.List;

public class RecordMoreActivity extends BaseActivity {
	/**
	 * Order matters: index i here matches index i of the states array built in onCreate and the
	 * index branches in onPause, with 2 being cervical mucus and 6 emotion.
	 */
	private static final String[] record_items = new String[] { "排卵痛", "饮酒", "宫颈粘液",
			"乳房疼痛", "点滴出血", "腹胀", "情绪", "恶心", "消化不良", "便秘", "疲劳", "头晕", "失眠" };
	/**
	 * Stored emotion and mucus values are 1-based positions in these arrays, with 0 meaning
	 * nothing chosen; for example, an emotion value of 3 shows the third label.
	 */
	private static final String[] emotionState = new String[] { "开心", "自信",
			"精神焕发", "生气", "焦虑", "困惑", "平静", "紧张", "压力", "沮丧", "饥饿", "健忘" };
	private static final String[] cervicalMucusState = new String[] { "干燥",
			"清澈", "浑浊" };
	private List<RecordStatus> list;
	private int result = 0;
	private DataRecord record;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_more);
		// -1 equals Activity.RESULT_OK, so that code is reported however the screen is left.
		setResult(-1);
		findViewById(R.id.iv_back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						result = -1;
						setResult(result);
						RecordMoreActivity.this.finish();
					}
				});
		if (NewRecordFragment.dataRecord == null) {
			// finish() only schedules closing; the else branch is what keeps the rows from being
			// built.
			finish();
		} else {
			record = NewRecordFragment.dataRecord;
			// This order must match record_items, because combineData pairs the two arrays by
			// index.
			int[] recordStates = new int[] { record.getOvulatePain(),
					record.getDrunk(), record.getCervicalMucus(),
					record.getBreastPain(), record.getDiandiChuxue(),
					record.getVentosity(), record.getEmotion(),
					record.getNausea(), record.getDyspepsia(),
					record.getConstipation(), record.getTired(),
					record.getDizzy(), record.getInsomnia() };
			list = combineData(recordStates);
			LayoutInflater inflater = LayoutInflater
					.from(RecordMoreActivity.this);
			LinearLayout parentView = (LinearLayout) findViewById(R.id.ll_record_parent);
			for (int i = 0; i < list.size(); i++) {
				View view = inflater.inflate(R.layout.more_status_item, null);
				TextView nameView = (TextView) view
						.findViewById(R.id.tv_item_name);
				final ImageView checkView = (ImageView) view
						.findViewById(R.id.iv_check_icon);
				final int index = i;
				final TextView buttonView = (TextView) view
						.findViewById(R.id.tv_item_sub_name);
				final RecordStatus status = list.get(i);
				nameView.setText(status.name);
				checkView
						.setImageResource(status.isSelected ? R.drawable.record_selected
								: R.drawable.record_deselected);
				// cervical mucus (2) and emotion (6) need a sub-choice
				if (i == 2 || i == 6) {
					buttonView.setVisibility(View.VISIBLE);
					// A selected row shows its stored choice as plain text, and a value outside
					// 1..length leaves the inflated text unchanged; an unselected row shows a
					// choose button with a background.
					if (status.isSelected) {
						if (i == 2) {
							if (record.getCervicalMucus() > 0
									&& record.getCervicalMucus() <= cervicalMucusState.length) {
								buttonView
										.setText(cervicalMucusState[record
												.getCervicalMucus() - 1]);
							}
						} else {
							if (record.getEmotion() > 0
									&& record.getEmotion() <= emotionState.length) {
								buttonView.setText(emotionState[record
										.getEmotion() - 1]);
							}
						}
						buttonView.setBackgroundDrawable(null);
					} else {
						buttonView
								.setBackgroundResource(R.drawable.sharp_record_tempture_btn);
						buttonView.setText("选择");
					}
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Clicking a selected row clears it at once, flipping the icon and
							// setting the record value to 0; clicking an unselected row only opens
							// the picker, and the row becomes selected only if an item is picked.
							if (status.isSelected) {
								checkView
										.setImageResource(!status.isSelected ? R.drawable.record_selected
												: R.drawable.record_deselected);
								status.isSelected = !status.isSelected;
								buttonView.setText("选择");
								buttonView
										.setBackgroundResource(R.drawable.sharp_record_tempture_btn);
								if (index == 2) {
									record.setCervicalMucus(0);
								} else {
									record.setEmotion(0);
								}
							} else {
								showSheetDialog1(
										RecordMoreActivity.this,
										(index == 2 ? cervicalMucusState
												: emotionState), checkView,
										index, buttonView, status);
							}
						}
					});
				} else {
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Plain rows flip only the in-memory flag; onPause copies the flag
							// into the record.
							checkView
									.setImageResource(!status.isSelected ? R.drawable.record_selected
											: R.drawable.record_deselected);
							status.isSelected = !status.isSelected;
						}
					});
				}
				parentView.addView(view);
			}
		}
	}

	/**
	 * Creates one RecordStatus per name, selected when the matching state is non-zero;
	 * recordStates needs at least as many entries as record_items.
	 */
	private List<RecordStatus> combineData(int[] recordStates) {
		List<RecordStatus> list = new ArrayList<RecordStatus>();
		for (int i = 0; i < record_items.length; i++) {
			RecordStatus status = new RecordStatus(i, record_items[i]);
			status.isSelected = recordStates[i] != 0;
			list.add(status);
		}
		return list;
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (int i = 0; i < list.size(); i++) {
			// Rows 2 and 6 are skipped because their values were already written when chosen or
			// cleared; each other row stores 1 if selected and 0 otherwise.
			if (i == 2 || i == 6) {
			} else {
				RecordStatus status = list.get(i);
				if (i == 0) {
					record.setOvulatePain(status.isSelected ? 1 : 0);
				} else if (i == 1) {
					record.setDrunk(status.isSelected ? 1 : 0);
				} else if (i == 3) {
					record.setBreastPain(status.isSelected ? 1 : 0);
				} else if (i == 4) {
					record.setDiandiChuxue(status.isSelected ? 1 : 0);
				} else if (i == 5) {
					record.setVentosity(status.isSelected ? 1 : 0);
				} else if (i == 7) {
					record.setNausea(status.isSelected ? 1 : 0);
				} else if (i == 8) {
					record.setDyspepsia(status.isSelected ? 1 : 0);
				} else if (i == 9) {
					record.setConstipation(status.isSelected ? 1 : 0);
				} else if (i == 10) {
					record.setTired(status.isSelected ? 1 : 0);
				} else if (i == 11) {
					record.setDizzy(status.isSelected ? 1 : 0);
				} else if (i == 12) {
					record.setInsomnia(status.isSelected ? 1 : 0);
				}
				// Stores the record object read from this field in onCreate back into it once per
				// written row.
				NewRecordFragment.dataRecord = record;
			}
		}
	}

	/**
	 * Builds a platform AlertDialog list picker; its click index is 0-based, so item i stores i +
	 * 1.
	 */
	private Dialog createDialog(Context context, final CharSequence[] items,
			final ImageView itemView, final int type, final TextView button,
			final RecordStatus status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				itemView.setImageResource(R.drawable.record_selected);
				status.isSelected = true;
				button.setBackgroundDrawable(null);
				if (type == 2) {
					button.setText(cervicalMucusState[i]);
					record.setCervicalMucus(i + 1);
				} else {
					button.setText(emotionState[i]);
					record.setEmotion(i + 1);
				}
			}
		});
		return builder.create();
	}

	/**
	 * Builds an ActionSheetDialog picker whose callback index is treated as 1-based: it is stored
	 * as given, and the label is read at which - 1.
	 */
	private void showSheetDialog(Context context, String[] items,
			final ImageView itemView, final int type, final TextView button,
			final RecordStatus status) {
		ActionSheetDialog dialog = new ActionSheetDialog(context);
		dialog.builder();
		for (int i = 0; i < items.length; i++) {
			dialog.addSheetItem(items[i], ActionSheetDialog.SheetItemColor.Blue,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							MyLog.i("select" + which);
							itemView.setImageResource(R.drawable.record_selected);
							status.isSelected = true;
							button.setBackgroundDrawable(null);
							if (type == 2) {
								button.setText(cervicalMucusState[which - 1]);
								record.setCervicalMucus(which);
							} else {
								button.setText(emotionState[which - 1]);
								record.setEmotion(which);
							}
						}
					});
		}
		dialog.show();
	}

	/**
	 * Builds a BottonSelectDialog picker whose callback index is treated as 0-based; for example,
	 * which 0 on the emotion list shows the first label and stores 1.
	 */
	private void showSheetDialog1(Context context, String[] items,
			final ImageView itemView, final int type, final TextView button,
			final RecordStatus status) {
		BottonSelectDialog dialog = new BottonSelectDialog(context);
		dialog.builder();
		dialog.setItem(items, new BottonSelectDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				MyLog.i("select" + which);
				// Picking an item marks the row selected and removes the button background,
				// matching how onCreate lays out a selected row.
				itemView.setImageResource(R.drawable.record_selected);
				status.isSelected = true;
				button.setBackgroundDrawable(null);
				if (type == 2) {
					button.setText(cervicalMucusState[which]);
					record.setCervicalMucus(which + 1);
				} else {
					button.setText(emotionState[which]);
					record.setEmotion(which + 1);
				}
			}
		});
		dialog.show();
	}
}
