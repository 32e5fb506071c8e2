/*
 * Gallery of twelve CG tiles: each shows its thumbnail when the "cg_N" preference flag is true and
 * a lock image otherwise, and tapping an unlocked tile opens CGShowActivity for it.
 */
package net.telmero.yanderex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class CGActivity extends BaseActivity {

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cgmode_layout);
		
		// Numbering is 1-based: i=0 handles view cg_1, key cg_1 and drawables cg_1_thm or
		// cg_1_lock.
		for(int i = 0; i < 12; i++){
			ImageView img = (ImageView)findViewById(getResources().getIdentifier("cg_" + (i+1), "id" , getPackageName()));
			boolean flg = A_Data.loadBooleanData(this, "cg_" + (i+1), false);
			if(flg){
				img.setBackgroundResource(getResources().getIdentifier("cg_" + (i+1) + "_thm", "drawable" , getPackageName()));
			}else{
				img.setBackgroundResource(getResources().getIdentifier("cg_" + (i+1) + "_lock", "drawable" , getPackageName()));
			}
		}
    }
    
	@Override
	public void onStop(){
		super.onStop();
		// The gallery finishes once hidden, so it is rebuilt from the flags on the next visit.
		finish();
	}
    
	/**
	 * メニュー画面に戻る
	 * @param view
	 * @return void
	 */
    public void on_click_menu_return(View v){
    	Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);
		finish();
    }
    
    public void on_cg_click(View v){
    	// The view tag holds the 1-based number as text; "3" gives cg_no 2, the 0-based index into
    	// eventlist.
    	int cg_no = Integer.parseInt(v.getTag().toString()) - 1;
    	boolean flg = A_Data.loadBooleanData(this, "cg_" + (cg_no + 1), false);
    	if(flg){
    		Intent intent = new Intent(this, CGShowActivity.class);
    		// next_start 1 makes CGShowActivity return here when the voice ends.
    		intent.putExtra("next_start", 1);
    		intent.putExtra("cg_no", cg_no);
			startActivity(intent);
			finish();
    	}else{
			tiny_alert_dialog(null, getString(R.string.close_cg_button_msg));
    	}
    }
}
