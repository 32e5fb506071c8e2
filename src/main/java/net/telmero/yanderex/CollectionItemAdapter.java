/*
 * Renders one CollectionItem per row. Items with a non-empty voice_str become grey-text rows on a
 * transparent background at 48dp, marked not clickable; items without one become clickable
 * light-grey rows in white at 27dp. The row shows the item's title unless the item has a voice and
 * is not enabled, in which case the text comes from the seacret array, picked by the item's mode.
 */
package net.telmero.yanderex;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CollectionItemAdapter extends ArrayAdapter<CollectionItem> {

	private LayoutInflater inflater;
	private Context g_context;

	public CollectionItemAdapter(Context context, int rid, List<CollectionItem> list) {
		super(context, rid, list);

		this.g_context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflates a row only when no recycled view is offered; a recycled view keeps its old
			// look, so both branches below set clickability, background, colour and height.
			view = inflater.inflate(R.layout.collection_item, null);
		}

		CollectionItem item = getItem(position);
		if (item != null) {
			TextView titleName = (TextView) view.findViewById(R.id.title);
			if (item.voice_str != null && !item.voice_str.equals("")) {
				view.setClickable(false);
				view.setBackgroundColor(Color.TRANSPARENT);

				titleName.setTextColor(Color.GRAY);
				titleName.setHeight((int) g_context.getResources().getDimension(R.dimen.dm_48dp));
			} else {
				view.setClickable(true);
				view.setBackgroundColor(Color.LTGRAY);

				titleName.setTextColor(Color.WHITE);
				titleName.setHeight((int) g_context.getResources().getDimension(R.dimen.dm_27dp));
			}

			if (titleName != null) {
				// Items without a voice, and enabled items, show their title.
				if (item.enabled || item.voice_str == null || item.voice_str.equals("")) {
					titleName.setText(item.title);
				} else {
					String[] arr = g_context.getResources().getStringArray(R.array.seacret);
					// The item's mode picks the entry, so mode 2 shows the third string of
					// seacret.
					titleName.setText(arr[item.mode]);
				}
			}
		}

		return view;
	}
}
