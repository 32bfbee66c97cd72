/*
 * Shows one wakeup record as a row with an on/off check box and a two-line text. Ticking the box
 * writes straight into the shared record. refresh() rebuilds the text from the record and seqNo at
 * construction, on setSeqNo and whenever the row is attached to a window.
 */
package app.icons;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.List;

/**
 * The compact row of a wakeup record: an on/off box and one line with its number, time, days and
 * station. It is rebuilt from the record whenever it is shown, so edits made in the DownListView
 * appear here.
 */
public class UpListView extends LinearLayout {

	private WakeupRecord rec;

	private int seqNo;

	private CheckBox enabled;

	private TextView text;

	public UpListView(Context context, final WakeupRecord rec, int seqNo, List<ChannelItem> channels) {
		super(context);

		this.rec = rec;
		this.seqNo = seqNo;

		setOrientation(HORIZONTAL);

		// The listener changes rec.enabled in place, so the record the schedule holds sees the
		// change without any copy being written back.
		enabled = DownListView.checkBox(context, null, rec.enabled, new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton b, boolean on) {
				rec.enabled = on;
			}
		});
		addView(enabled);

		text = new TextView(context);
		text.setTextSize(16);
		addView(text);

		refresh();
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
		refresh();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The box is synced from the record before the text, since the record may have been edited
		// while this row was detached.
		enabled.setChecked(rec.enabled);
		refresh();
	}

	private void refresh() {
		String name = rec.channel == null ? "-" : rec.channel.name;

		// For seqNo 3, 7:05 on Monday and Friday, this gives "#3  07:05  Mon Fri" in an English
		// locale, with the station name, or "-" when no channel is set, on a second line.
		text.setText("#" + seqNo + "  " + (rec.hour < 10 ? "0" : "") + rec.hour + ":"
				+ (rec.minute < 10 ? "0" : "") + rec.minute + "  " + dayNames(rec.days) + "\n"
				+ name);
	}

	/**
	 * The short names of the days set, Sunday first, as days[0] is Sunday.
	 */
	static String dayNames(boolean[] days) {
		// getShortWeekdays is indexed by the Calendar day constants, 1 for Sunday to 7 for
		// Saturday, hence names[i + 1]; no day set gives "".
		String[] names = new DateFormatSymbols().getShortWeekdays();
		String s = "";

		for (int i = 0; i < days.length; i++) {
			if (days[i]) {
				s += (s.length() > 0 ? " " : "") + names[i + 1];
			}
		}
		return s;
	}
}
