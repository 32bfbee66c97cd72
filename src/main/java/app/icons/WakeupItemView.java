/*
 * Builds one editable row for a wakeup record. Two alternative list views of the record share one
 * channel list, and one of them is attached at a time above a bar with a delete button on the left
 * and a toggle button on the right. The constructor moves the record's own channel to the front of
 * the list, then setup builds both lists and attaches the one chosen by showUp. The toggle swaps
 * child 0 between the lists, delete hands this view to the ItemRemoveListener, and setSeqNo keeps
 * both lists numbered alike.
 */
package app.icons;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sqgy.hongkongradio.R;

import java.util.ArrayList;
import java.util.List;

public class WakeupItemView extends LinearLayout {

	private int seqNo;

	private DownListView downView;

	private UpListView upView;

	private WakeupRecord rec;

	private List<ChannelItem> channels;

	private ItemRemoveListener removeListener;

	private ImageButton deleteButton;

	private View currentView;

	/**
	 * Returns a copy, so the caller's list is untouched. An item matches when its source key
	 * equals rec.channelKey and its mode equals rec.mode, and each match is moved to index 0: for
	 * example, [A, B, C] with B matching becomes [B, A, C]. With no match, a new item for
	 * rec.channel is put in front. When rec.channel is null, the copy is returned unchanged.
	 */
	private List<ChannelItem> buildChannelList(WakeupRecord rec,
			List<ChannelItem> channels) {

		List<ChannelItem> chnList = new ArrayList<ChannelItem>(channels);

		if (rec.channel != null) {
			boolean found = false;
			for (int i = 0; i < chnList.size(); i++) {
				ChannelItem rc = chnList.get(i);
				if (rc.getSource().getKey().equals(rec.channelKey) && rc.getMode() == rec.mode) {
					found = true;
					// Removing at i and inserting at 0 shifts only earlier items, so index i+1
					// still holds the next unchecked item and the loop skips nothing.
					chnList.add(0, chnList.remove(i));
				}
			}

			if (!found) {
				chnList.add(0, new ChannelItem(rec.channel, rec.mode));
			}
		}

		return chnList;
	}

	public WakeupRecord getRec() {
		return rec;
	}

	public int getSeqNo() {
		return seqNo;
	}

	/**
	 * Both lists get the number because the toggle may attach either one later.
	 */
	public void setSeqNo(int seqNo) {

		this.seqNo = seqNo;
		upView.setSeqNo(seqNo);
		downView.setSeqNo(seqNo);

	}

	/**
	 * INVISIBLE rather than GONE keeps the button's space in the bar.
	 */
	public void setShowDeleteButton(boolean b) {
		deleteButton.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
	}

	public WakeupItemView(Context context, WakeupRecord rec, int seqNo,
			ItemRemoveListener removeListener, List<ChannelItem> channels,
			boolean showUp) {
		super(context);

		this.rec = rec;
		this.seqNo = seqNo;
		this.removeListener = removeListener;
		this.channels = buildChannelList(rec, channels);

		setup(showUp);
	}

	private void setup(boolean showUp) {

		final Context context = getContext();

		upView = new UpListView(context, rec, seqNo, this.channels);
		downView = new DownListView(context, rec, seqNo, this.channels);

		// showUp selects upView as the list shown first, and the icon below follows currentView.
		if (showUp) {
			currentView = upView;
		} else {
			currentView = downView;
		}

		this.setOrientation(VERTICAL);

		RelativeLayout box = new RelativeLayout(context);
		box.setPadding(15, 0, 15, 10);

		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
		LayoutParams.WRAP_CONTENT);

		Resources res = getResources();

		int wid = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				50, res.getDisplayMetrics());

		int hgt = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				40, res.getDisplayMetrics());

		// -------------------

		final ImageButton toggleButton = new ImageButton(context);

		toggleButton.setMinimumHeight(hgt);
		toggleButton.setMinimumWidth(wid);

		if (currentView == upView) {
			toggleButton.setImageResource(R.drawable.ic_wm_up);
		} else {
			toggleButton.setImageResource(R.drawable.ic_wm_down);
		}

		toggleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Index 0 is always the attached list, because setup adds the list before the
				// button bar.
				if (currentView == upView) {

					removeViewAt(0);
					addView(downView, 0);
					currentView = downView;
					toggleButton.setImageResource(R.drawable.ic_wm_down);
				} else {

					removeViewAt(0);
					addView(upView, 0);
					currentView = upView;
					toggleButton.setImageResource(R.drawable.ic_wm_up);
				}
			}
		});

		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		box.addView(toggleButton, lp4);

		// -------------------

		deleteButton = new ImageButton(context);
		deleteButton.setMinimumHeight(hgt);
		deleteButton.setMinimumWidth(wid);

		deleteButton.setImageResource(R.drawable.ic_wm_delete);
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				removeListener.onRemove(WakeupItemView.this);
			}
		});

		RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		box.addView(deleteButton, lp5);

		// -------------------

		if (showUp) {
			// Added before the box so that the list sits at index 0, where the toggle handler
			// swaps it.
			addView(upView);
		} else {
			addView(downView);
		}

		addView(box);
	}
}
