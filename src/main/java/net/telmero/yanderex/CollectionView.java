/*
 * Lists the collectible voices read from voicecollection.plist. onCreate appends the lists under
 * product_data entries 1 to 4 onto the list under entry 0. readListItem turns each map into a
 * CollectionItem with a mode and an unlock flag, and makelistView sets up taps and scrolling.
 * Entries without a voice mark a new section: each raises the mode counter, and scrolling shows
 * g_header[mode] for the first visible row. Tapping an enabled entry plays its voice; tapping a
 * locked type-4 entry offers the store, and the store's result sets the flags of the
 * free_kanon_voice entries.
 */
package net.telmero.yanderex;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectionView extends BaseActivity {
	private CollectionItemAdapter adapter;
	private ListView listView = null;
	private ArrayList<Integer> listIndex;
	private ArrayList g_collection;
	private String[] g_header = null;
	public float disp_w;
	public float disp_h;
	// Set while the store is open, until its result arrives.
	private boolean g_wait_store = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_layout);

		Map plist = A_Plist.read_plist(this, "voicecollection.plist");

		String[] voice_str = this.getResources().getStringArray(R.array.product_data);

		// g_collection is the plist's own list, so the loops below grow it in place.
		g_collection = (ArrayList) plist.get(voice_str[0]);

		ArrayList arr0 = (ArrayList) plist.get(voice_str[1]);
		ArrayList arr1 = (ArrayList) plist.get(voice_str[2]);
		ArrayList arr2 = (ArrayList) plist.get(voice_str[3]);
		ArrayList kanon = (ArrayList) plist.get(voice_str[4]);

		int i;
		for (i = 0; i < arr0.size(); i++) {
			g_collection.add(arr0.get(i));
		}
		// Starts at 1, so the first element of arr1 is not appended.
		for (i = 1; i < arr1.size(); i++) {
			g_collection.add(arr1.get(i));
		}
		for (i = 0; i < arr2.size(); i++) {
			g_collection.add(arr2.get(i));
		}
		for (i = 0; i < kanon.size(); i++) {
			g_collection.add(kanon.get(i));
		}
		g_header = this.getResources().getStringArray(R.array.product_name);

		makelistView();
	}

	public void on_click_menu_return(View v) {
		Intent intent = new Intent(CollectionView.this, MenuActivity.class);
		startActivity(intent);
		finish();
	}

	private void readListItem() {
		List<CollectionItem> list = new ArrayList<CollectionItem>();
		listIndex = new ArrayList<Integer>();

		int mode = -1;

		String[] product_id = this.getResources().getStringArray(R.array.product_id);
		for (int i = 0; i < g_collection.size(); i++) {
			CollectionItem item = new CollectionItem();
			Map map = (Map) g_collection.get(i);

			String voice_text = null, voice_str = null;
			int type = 0;

			// When "voice" is absent, toLowerCase throws a NullPointerException, which is
			// swallowed: voice_str stays null and type stays 0, and the entry counts as a section
			// marker.
			try {
				voice_text = (String) map.get("string");
				voice_str = (String) map.get("voice");
				voice_str = voice_str.toLowerCase();
				type = Integer.parseInt((String) map.get("type"));
			} catch (java.lang.NullPointerException e) {
			}

			// Each marker raises mode before it is stored. With markers at entries 0 and 5,
			// entries 0 to 4 get mode 0 and entries from 5 get mode 1. Entries before the first
			// marker keep -1.
			if (voice_str == null || voice_str.equals("")) {
				mode++;
			}

			item.title = voice_text;
			item.voice_str = voice_str;
			item.mode = mode;
			item.type = type;

			boolean flg;

			// A type-4 entry is unlocked by its own voice flag alone. Any other type uses the
			// product id at that index: an empty id counts as owned, otherwise that product's flag
			// is read, and the entry's voice flag must also be set.
			if (type == 4) {
				item.enabled = A_Data.loadBooleanData(this, voice_str, false);
			} else {
				if (product_id[type].equals("")) {
					flg = true;
				} else {
					flg = A_Data.loadBooleanData(this, product_id[type], false);
				}
				item.enabled = flg && A_Data.loadBooleanData(this, voice_str, false);
			}

			// Every entry is added, so row i always matches entry i of g_collection.
			listIndex.add(i);
			list.add(item);

		}

		adapter = new CollectionItemAdapter(this, 0, list);
		listView.setAdapter(adapter);
	}

	private void makelistView() {

		listView = (ListView) findViewById(R.id.collection_view);
		listView.setScrollingCacheEnabled(false);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setClickable(true);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.setSoundEffectsEnabled(false);
		listView.setItemsCanFocus(true);

		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A locked entry that is not type 4 does nothing when tapped.
				CollectionItem item = (CollectionItem) listView.getItemAtPosition(position);

				if (item.enabled) {
					// Stops any voice that is playing before the new one starts.
					voice_stop();
					speak_voice(item.voice_str);
				} else {
					if (item.type == 4) {
						on_click_banner(null);
					}
				}
			}
		});

		readListItem();

		listView.setOnScrollListener(new ListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Each scroll event updates the header from the first visible row.
				CollectionView.this.set_header_title(firstVisibleItem);
			}
		});
	}

	private void set_header_title(int count) {
		CollectionItem item = (CollectionItem) listView.getItemAtPosition(count);
		// Rows with mode -1 leave the header unchanged.
		if (item != null && item.mode > -1) {
			TextView title = (TextView) findViewById(R.id.collection_header);
			title.setText(g_header[item.mode]);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The activity is not kept once hidden, so the list is rebuilt from saved flags on the
		// next visit; while the store is open it is kept, so that the store's result arrives.
		if (!g_wait_store) {
			finish();
		}
	}

	/**
	 * Called with null from list taps; v is not read. The dialog's yes button leads to
	 * on_click_yes.
	 */
	public void on_click_banner(View v) {
		tiny_yes_no_alert_dialog(
				null,
				"「なでなで目覚まし。かのん」をインストールすると特別ボイスプレゼント！",
				"Google Playへ",
				"キャンセル");
	}

	@Override
	public void on_click_yes(View v) {
		super.on_click_yes(v);
		Uri uri = Uri.parse(this.getString(R.string.market_kanon));
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		// Set before the store opens, so that onStop does not finish the activity while it waits;
		// request code 99 is matched in onActivityResult.
		g_wait_store = true;
		startActivityForResult(i, 99);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 99) {
			g_wait_store = false;
			// Each free voice flag is written with this result, so a false result clears flags as
			// well as a true one sets them.
			boolean flg = A_Util.check_and_write_addon_flg(this, this.getString(R.string.kanon));
			String[] kanon_arr = this.getResources().getStringArray(R.array.free_kanon_voice);
			for (int i = 0; i < kanon_arr.length; i++) {
				A_Data.saveBooleanData(this, kanon_arr[i], flg);
			}
			return;
		}
	}
}
