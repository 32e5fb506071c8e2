/*
 * Runs the purchase screen, where each entry of product_id from index 1 is paired by index with a
 * free-voice button name and a stored ownership flag. init_item and check_addon_button enable or
 * disable buttons from those flags. on_item_click opens a store page, and onActivityResult
 * re-checks each add-on against product_id_sub and rewrites the flags. g_wait_store keeps the
 * activity alive in onStop while the store is open.
 */
package net.telmero.yanderex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PurchaseActivity extends BaseActivity {
	//[Activity LifeCycle]購入画面
	//ストアからの結果を待っているか
	private boolean g_wait_store = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.purchase_layout);
		init_item();
		check_addon_button();
	}
	private void init_item(){
		//アイテムの有効/無効処理
		String[] product_id = getResources().getStringArray(R.array.product_id);
		String[] button_id  = getResources().getStringArray(R.array.product_button_name);
		Button free_normal = (Button) findViewById(R.id.addon_normal);
		free_normal.setEnabled(false);
		// These are check-mark views by product index. A 0 entry yields a null view from
		// findViewById, which the null checks below skip. Index 0 is never read, because the loop
		// starts at 1.
		int[] purchase = {0, R.id.yan_purchase, 0, R.id.dere_purchase};
		for(int i = 1; i < product_id.length; i++){
			// View ids are looked up by the product id and button-name strings themselves. A
			// missing id resolves to 0 and a null view, so each use is null-guarded.
			Button bt = (Button) findViewById(getResources().getIdentifier(product_id[i], "id", getPackageName()));
			Button free_bt = (Button) findViewById(getResources().getIdentifier(button_id[i], "id", getPackageName()));
			TextView text = (TextView) findViewById(purchase[i]);
			if(A_Data.loadBooleanData(this, product_id[i], false)){
				if(text != null){//チェックマークビューの消去
					text.setVisibility(View.INVISIBLE);
				}
				if(bt != null){//ボタンを無効化
					bt.setEnabled(false);
					bt.setText(R.string.already_purchase);
				}
				// A product's free button is enabled only while its "_off" flag is false.
				boolean free_flg = A_Data.loadBooleanData(this, product_id[i] + "_off", false);
				if(free_bt != null){
					free_bt.setEnabled(!free_flg);
				}
				boolean free_normal_flg = A_Data.loadBooleanData(this, product_id[0] + "_off", false);
				// The free normal button stays disabled unless at least one product is owned and
				// product_id[0] + "_off" is false.
				free_normal.setEnabled(!free_normal_flg);
			}else{
				if(free_bt != null){
					free_bt.setEnabled(false);
				}
				if(bt != null){//ボタンの有効化
					// When a product is not owned, its "_off" flag is reset, so its free button
					// starts enabled if it is bought later.
					A_Data.saveBooleanData(this, product_id[i] + "_off", false);
					bt.setEnabled(true);
					bt.setText("");
				}
			}			
		}
	}
	public void on_click_menu_return(View v){
		//戻るをタップしたらメニューへ戻る。
		Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);
		finish();
	}
	
	public void on_item_click(View v){
		// Prepending "" turns the tag into a string even if it is not one; the number indexes
		// product_id.
		int no = Integer.parseInt("" + v.getTag());
		// The store link uses the package name with "yanderex" replaced by "yandere", joined by
		// "_" to the product id.
		String pac_name = getPackageName().replace("yanderex", "yandere");
		String[] product_id = getResources().getStringArray(R.array.product_id);
		
		Uri uri = Uri.parse(getString(R.string.market) + pac_name + "_" + product_id[no]);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		g_wait_store = true;
		startActivityForResult(i, 99);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){ 
        super.onActivityResult(requestCode, resultCode, data); 
		String pac_name = getPackageName().replace("yanderex", "yandere");
        if(requestCode == 99){
        	g_wait_store = false;
        	String[] product_id_sub = getResources().getStringArray(R.array.product_id_sub);
			String[] product_id = getResources().getStringArray(R.array.product_id);
        	// Each add-on check by product_id_sub[i] is saved under product_id[i], so the two
        	// arrays must stay aligned by index.
        	for(int i = 1; i < product_id_sub.length; i++){
				boolean flg = A_Util.check_and_write_addon_flg(this, pac_name + "_" + product_id_sub[i]);
				A_Data.saveBooleanData(this, product_id[i], flg);
			}
        }
    }
	private void check_addon_button(){
		String[] product_id = getResources().getStringArray(R.array.product_id);
		for(int i = 1; i < product_id.length; i++){
			boolean z = !A_Data.loadBooleanData(this, product_id[i], false);
			// Buttons named "button_1", "button_2" and so on are enabled only while the matching
			// product is not owned.
			Button btn = (Button) findViewById(getResources().getIdentifier("button_" + i, "id", getPackageName()));
			if(btn != null){
				btn.setEnabled(z);
			}
		}		
	}
	public void free_voice(View v){
		v.setEnabled(false);
		int tag = Integer.parseInt(v.getTag().toString());
		A_Util.voice_data_control(this, tag, true);
		// Tag 1 also switches on voice data set 2 along with set 1.
		if(tag == 1){
			A_Util.voice_data_control(this, 2, true);
		}
		
	}
	@Override
	public void onStop() {
		super.onStop();
		// Kept while the store is open, so that its result arrives; otherwise finished when hidden.
		if(!g_wait_store){
			finish();
		}
	}
}
