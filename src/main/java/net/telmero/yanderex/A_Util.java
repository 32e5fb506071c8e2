/*
 * Three independent helpers. One detects whether an installed launcher app's package name starts
 * with a given prefix. Another computes letterbox margins for layouts designed at 640x960. The
 * last writes one on/off flag for a product and for each of its voices into preferences.
 */
package net.telmero.yanderex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class A_Util {

	public A_Util() {
	}

	/**
	 * 拡張パックインストール確認
	 * 
	 * @param Context context, String findname
	 */
	static public boolean check_and_write_addon_flg(Context context,String findname) {
		// Only activities with ACTION_MAIN and CATEGORY_LAUNCHER are queried, so a package with no
		// launcher entry is not found.
		boolean found = false;
		//抜き出すパッケージ一式
		PackageManager packageManager = context.getPackageManager();

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> appInfo = packageManager.queryIntentActivities(
				mainIntent, 0);

		if (appInfo != null) {
			for (ResolveInfo app : appInfo) {
				String srcname = app.activityInfo.packageName;
				if (srcname.startsWith(findname)) {
					found = true;
					break;
				}
			}
		}
		return found;
	}
	
    /**
     * x軸マージンを算出(640x960用に調整されたデータから拡大率を算出)
     * @param float x
     * @param float y
     * @return int margin
     */
	static public int get_x_margin(float x,float y){
		float scale;
		float y_scale;
		// The larger scale is kept so the 640x960 design covers the screen; for 720x1280 the scale
		// is max(1.125, 1.333)=1.333, the width 853.3 and the margin (720-853.3)/2 truncated to
		// -66, a negative offset that centres the overflow.
		scale = x / 640;
		y_scale = y / 960;
		if(scale < y_scale){
			scale = y_scale;
		}
		int margin = (int)((x - (640*scale)) / 2);
		return margin;
	}
	
    /**
     * y軸マージンを算出(640x960用に調整されたデータから拡大率を算出)
     * @param float x
     * @param float y
     * @return int margin
     */
	static public int get_y_margin(float x,float y){
		float scale;
		float y_scale;
		// Here the smaller scale is kept; for 720x1280 it is 1.125, 960*1.125=1080 and the margin
		// is 1280-1080=200, the whole leftover height, not half of it.
		scale = x / 640;
		y_scale = y / 960;
		if(scale > y_scale){
			scale = y_scale;
		}
		int margin = (int)(y - (960*scale));
		return margin;
	}
	
    /**
     * ボイスコントロール(対象商品の全ボイスにflgを保存)
     * @param Context context, int target, boolean flg
     * @return void
     */
	static public void voice_data_control(Context context, int target, boolean flg){

		// The arrays product_data and product_id are read as parallel lists indexed by target, and
		// the plist is loaded from the files directory where copy_plist places it.
		Map plist = A_Plist.read_plist(context, "voicecollection.plist");
		String[] voice_str = context.getResources().getStringArray(R.array.product_data);
		String[] product_str = context.getResources().getStringArray(R.array.product_id);
		A_Data.saveBooleanData(context, product_str[target] + "_off", flg);
		
		ArrayList arr = (ArrayList)plist.get(voice_str[target]);
		// The loop starts at index 1, so element 0 gets no flag; each voice name is lowercased to
		// form its preference key.
		for(int i = 1; i < arr.size(); i++){
			Map tmp = (Map)arr.get(i);
			String voice = (String)tmp.get("voice");
			voice = voice.toLowerCase();
			A_Data.saveBooleanData(context, voice, flg);
		}
	}

}
