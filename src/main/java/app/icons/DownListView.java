/*
 * Builds a vertical editor over one WakeupRecord in which each widget has its own listener that
 * writes its change straight into a record field, so the record always holds the latest edit and
 * nothing needs saving. The constructor adds the rows in a fixed order: the title with the on/off
 * box, the time picker, one box per weekday, the station spinner, the volume and sleep bars, and
 * the extra-action box. The shared helpers checkBox and bar build widgets that are already wired
 * to the record. onAttachedToWindow copies rec.enabled back into the on/off box, because another
 * view can change that field.
 */
package app.icons;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sqgy.hongkongradio.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor of a wakeup record: on/off, time, days, station, volume, sleep-timer minutes and
 * the extra action. Every change is written to the record at once.
 */
public class DownListView extends LinearLayout {

	/**
	 * The record is edited in place. The constructor's listeners capture its final parameter, and
	 * this field serves bar and onAttachedToWindow.
	 */
	private WakeupRecord rec;

	private TextView title;

	/**
	 * Kept in a field so that onAttachedToWindow can resync it with rec.enabled.
	 */
	private CheckBox enabled;

	public DownListView(Context context, final WakeupRecord rec, int seqNo,
			final List<ChannelItem> channels) {
		super(context);

		this.rec = rec;

		setOrientation(VERTICAL);

		// ------- number and on/off

		LinearLayout top = new LinearLayout(context);
		title = new TextView(context);
		title.setTextSize(16);
		top.addView(title);

		enabled = checkBox(context, null, rec.enabled, new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton b, boolean on) {
				rec.enabled = on;
			}
		});
		top.addView(enabled);
		addView(top);

		// This must come after title is created, because setSeqNo writes into title.
		setSeqNo(seqNo);

		// ------- time

		TimePicker time = new TimePicker(context);
		time.setIs24HourView(true);
		// The start time is set before the listener is attached, so setting it does not write back
		// into the record.
		time.setCurrentHour(rec.hour);
		time.setCurrentMinute(rec.minute);
		time.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hour, int minute) {
				rec.hour = hour;
				rec.minute = minute;
			}
		});
		addView(time);

		// ------- days, Sunday first as days[0] is Sunday

		LinearLayout dayRow = new LinearLayout(context);
		// getShortWeekdays is indexed by Calendar day constants: index 0 is empty and Sunday is at
		// 1. That is why days[i] uses names[i + 1], and why rec.days can have at most seven
		// entries.
		String[] names = new DateFormatSymbols().getShortWeekdays();

		for (int i = 0; i < rec.days.length; i++) {
			// Copied into a final local so that each listener captures its own index rather than
			// the loop variable.
			final int day = i;
			dayRow.addView(checkBox(context, names[i + 1], rec.days[i], new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton b, boolean on) {
					rec.days[day] = on;
				}
			}));
		}
		addView(dayRow);

		// ------- station; the record's own station is first in channels when it has one

		List<String> labels = new ArrayList<>();
		for (ChannelItem item : channels) {
			// A channel with no source still gets an entry, shown as an empty label, so spinner
			// positions stay equal to channels indexes.
			labels.add(item.getSource() == null ? "" : item.getSource().name);
		}

		Spinner station = new Spinner(context);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
				android.R.layout.simple_spinner_item, labels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		station.setAdapter(adapter);
		station.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Android's Spinner reports its initial selection, position 0, once it is laid
				// out. So the first channel is written to the record even if the user picks
				// nothing. With no source, channel and channelKey become null, but mode is still
				// taken from the item.
				ChannelItem item = channels.get(position);
				rec.channel = item.getSource();
				rec.channelKey = item.getSource() == null ? null : item.getSource().getKey();
				rec.mode = item.getMode();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		addView(station);

		// ------- volume 0-100, and the sleep timer, where 0 starts none

		bar("Volume ", "", 100, rec.volume, true);
		bar("Sleep ", " " + getResources().getString(R.string.timer_minute), 120,
				rec.timerMinutes, false);

		// ------- extra action

		addView(checkBox(context, "Extra action", rec.extraAction, new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton b, boolean on) {
				rec.extraAction = on;
			}
		}));
	}

	/**
	 * A check box whose changes go to the record through set; the compact row uses it too.
	 */
	static CheckBox checkBox(Context context, String text, boolean checked,
			CompoundButton.OnCheckedChangeListener set) {
		CheckBox box = new CheckBox(context);
		box.setText(text);
		box.setChecked(checked);
		box.setOnCheckedChangeListener(set);
		return box;
	}

	/**
	 * Adds a label and a bar from 0 to max; each change goes to the record's volume, or else its
	 * sleep-timer minutes, and shows in the label.
	 */
	private void bar(final String prefix, final String suffix, int max, int value,
			final boolean volume) {
		final TextView text = new TextView(getContext());
		// Shows the starting value: prefix "Volume ", value 40 and an empty suffix give "Volume
		// 40".
		text.setText(prefix + value + suffix);
		addView(text);

		SeekBar bar = new SeekBar(getContext());
		bar.setMax(max);
		// setProgress runs before the listener is set, so the starting value is not written back
		// into the record.
		bar.setProgress(value);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar b, int progress, boolean fromUser) {
				// fromUser is not checked, so changes made in code also reach the record.
				if (volume)
					rec.volume = progress;
				else
					rec.timerMinutes = progress;
				text.setText(prefix + progress + suffix);
			}

			@Override
			public void onStartTrackingTouch(SeekBar b) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar b) {
			}
		});
		addView(bar);
	}

	public void setSeqNo(int seqNo) {
		title.setText("#" + seqNo);
	}

	/**
	 * The compact row may have switched the record on or off while this view was hidden.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// setChecked fires the listener, which writes the same value back into rec.enabled and
		// changes nothing.
		enabled.setChecked(rec.enabled);
	}
}
