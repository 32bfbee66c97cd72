/*
 * Builds a scrolling vertical list of WakeupItemView rows for a WakeupSchedule, with a "+" button
 * always kept as the last child. Adding and removing keep schedule.records and the rows in step,
 * and rows are numbered from 1 in list order; this view is also each row's remove listener.
 */
package app.icons;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;

/**
 * The timer dialog's content: one WakeupItemView per record of the schedule being edited, and a
 * button that adds a record. Adding and deleting change that schedule only; the dialog's OK
 * decides whether it is kept.
 */
public class TimerContentView extends ScrollView implements ItemRemoveListener {

	private WakeupSchedule schedule;

	private List<ChannelItem> channels;

	private LinearLayout list;

	public TimerContentView(Activity activity, WakeupSchedule schedule, List<ChannelItem> channels) {
		super(activity);

		this.schedule = schedule;
		this.channels = channels;

		list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);

		// Stored records show their compact row first.
		for (WakeupRecord rec : schedule.records) {
			// The child count before each add gives the numbers 1, 2, 3 in record order.
			list.addView(new WakeupItemView(activity, rec, list.getChildCount() + 1, this,
					channels, true));
		}

		Button add = new Button(activity);
		add.setText("+");
		add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addRecord();
			}
		});
		// The button is added after the rows; addRecord and onRemove rely on it being the last
		// child.
		list.addView(add);

		addView(list);
	}

	/**
	 * A new record rings daily at 07:00 on the first station of the list, and opens in the
	 * editor.
	 */
	private void addRecord() {
		WakeupRecord rec = new WakeupRecord();
		rec.enabled = true;
		rec.hour = 7;
		rec.minute = 0;
		rec.timerMinutes = 5;

		// With no channels, or a first item without a source, the record gets no channel, key or
		// mode.
		if (channels.size() > 0 && channels.get(0).getSource() != null) {
			rec.channel = channels.get(0).getSource();
			rec.channelKey = rec.channel.getKey();
			rec.mode = channels.get(0).getMode();
		}

		// Appended to the records, so its position matches the row inserted just before the
		// button.
		schedule.records.add(rec);

		// The add button stays last.
		int n = list.getChildCount() - 1;
		// E.g. with two records the list has three children: n is 2, the row is numbered 3 and
		// goes in at index 2, ahead of the button; false opens it in the editor.
		list.addView(new WakeupItemView(getContext(), rec, n + 1, this, channels, false), n);
	}

	@Override
	public void onRemove(WakeupItemView view) {
		// The row's record is removed, so the schedule and the rows stay in step.
		schedule.records.remove(view.getRec());
		list.removeView(view);

		// The remaining rows are renumbered; the loop stops before the last child, the add button,
		// which could not be cast to a row.
		for (int i = 0; i < list.getChildCount() - 1; i++) {
			((WakeupItemView) list.getChildAt(i)).setSeqNo(i + 1);
		}
	}
}
