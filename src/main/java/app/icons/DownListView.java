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

	private WakeupRecord rec;

	private TextView title;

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

		enabled = new CheckBox(context);
		enabled.setChecked(rec.enabled);
		enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				rec.enabled = checked;
			}
		});
		top.addView(enabled);
		addView(top);

		setSeqNo(seqNo);

		// ------- time

		TimePicker time = new TimePicker(context);
		time.setIs24HourView(true);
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
		String[] names = new DateFormatSymbols().getShortWeekdays();

		for (int i = 0; i < rec.days.length; i++) {
			final int day = i;
			CheckBox box = new CheckBox(context);
			box.setText(names[i + 1]);
			box.setChecked(rec.days[i]);
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					rec.days[day] = checked;
				}
			});
			dayRow.addView(box);
		}
		addView(dayRow);

		// ------- station; the record's own station is first in channels when it has one

		List<String> labels = new ArrayList<>();
		for (ChannelItem item : channels) {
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

		// ------- volume 0-100

		final TextView volumeText = new TextView(context);
		volumeText.setText("Volume " + rec.volume);
		addView(volumeText);

		SeekBar volume = new SeekBar(context);
		volume.setMax(100);
		volume.setProgress(rec.volume);
		volume.setOnSeekBarChangeListener(new SeekBarListener() {

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				rec.volume = progress;
				volumeText.setText("Volume " + progress);
			}
		});
		addView(volume);

		// ------- sleep timer, 0 starts none

		final String minute = getResources().getString(R.string.timer_minute);
		final TextView timerText = new TextView(context);
		timerText.setText("Sleep " + rec.timerMinutes + " " + minute);
		addView(timerText);

		SeekBar timer = new SeekBar(context);
		timer.setMax(120);
		timer.setProgress(rec.timerMinutes);
		timer.setOnSeekBarChangeListener(new SeekBarListener() {

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				rec.timerMinutes = progress;
				timerText.setText("Sleep " + progress + " " + minute);
			}
		});
		addView(timer);

		// ------- extra action

		CheckBox extra = new CheckBox(context);
		extra.setText("Extra action");
		extra.setChecked(rec.extraAction);
		extra.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				rec.extraAction = checked;
			}
		});
		addView(extra);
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
		enabled.setChecked(rec.enabled);
	}

	abstract static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
		}
	}
}
