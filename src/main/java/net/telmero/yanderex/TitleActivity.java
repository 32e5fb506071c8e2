/*
 * Prepares the app at launch and then hands off to either an event CG screen or random playback.
 * onCreate copies the plist resources, records the first and last launch timestamps, refreshes the
 * add-on ownership flags and the voice flags they unlock, and shows a one-time notice. When the
 * "start_alarm" flag is set, it first wakes the screen, lifts the keyguard and starts playback at
 * once. on_click picks the CG screen when today matches an eventlist entry not yet shown today,
 * and otherwise opens MainActivity. onResume loads a web notice into the WebView, and onDestroy
 * releases the wake lock and keyguard lock and tears the WebView down.
 */
package net.telmero.yanderex;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

public class TitleActivity extends BaseActivity {
	protected KeyguardManager.KeyguardLock keyguardlock;
	protected KeyguardManager keyguardmanager;
	protected PowerManager.WakeLock wakelock;
	private static final int FILE_MODE = 3;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//レイアウト
		setContentView(R.layout.title_layout);
		
		// アラームからのモードだったら、画面をつけて再生開始
		if(A_Data.loadBooleanData(this,"start_alarm")){
			// The lock is set up before on_click starts the next screen; on_click calls finish(),
			// but the rest of onCreate still runs to its end.
			set_alarm_mode();
			// Passing null skips the click guard in on_click, since there is no tapped view to
			// disable.
			on_click(null);
		}
		
		String[] plist_names =  getResources().getStringArray(R.array.plist_name);
		A_File.copy_plist(this,plist_names);
		
		//日付を記録
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		String day_str = sdf1.format(Calendar.getInstance().getTime());
		String first_date = A_Data.loadStringData(this,"first_date");
		// first_date is written only while the stored value is empty, so it keeps the earliest
		// launch; last_date is overwritten on every launch.
		if(first_date.equals("")){
			//初回はインストールした時間の履歴を取る
			A_Data.saveStringData(this, "first_date", day_str);
		}
		//最終アクセス日の履歴
		A_Data.saveStringData(this, "last_date", day_str);
		
		//アドオン確認
		final String[] product_id_sub = getResources().getStringArray(R.array.product_id_sub);
		final String[] product_id = getResources().getStringArray(R.array.product_id);
		// For example, net.telmero.yanderex becomes net.telmero.yandere, and each add-on package
		// is then net.telmero.yandere_ followed by its product_id_sub entry.
		final String pac_name = getPackageName().replace("yanderex","yandere");
		Context otherContext = null;
		// The loop starts at index 1, so entry 0 of both arrays is never checked; product_id is
		// indexed in step with product_id_sub and needs at least as many entries.
		for(int i=1;i<product_id_sub.length;i++){
			boolean flg = A_Util.check_and_write_addon_flg(this,pac_name+"_"+product_id_sub[i]);
			if(flg){
				//アドオン側の保存データを確認
				try {
					otherContext = createPackageContext(pac_name+"_"+product_id_sub[i],Context.CONTEXT_IGNORE_SECURITY);
					SharedPreferences pref = otherContext.getSharedPreferences(pac_name, FILE_MODE);
					// The default is the expected prefix, so a missing "data" key keeps flg true;
					// only a stored value that does not start with the add-on package name clears
					// it.
					String chk_str =  pref.getString("data",pac_name+"_"+product_id_sub[i]);
					if(!chk_str.startsWith(pac_name+"_"+product_id_sub[i])){
						flg = false;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			A_Data.saveBooleanData(this, product_id[i], flg);
		}
		
		String[] arr;
		arr = getResources().getStringArray(R.array.free_omake_voice);
		// The free_omake_voice flags are rewritten on every launch, so they follow whether
		// product_id[1] is currently owned.
		if(A_Data.loadBooleanData(this, product_id[1])){
			for(int i=0;i<arr.length;i++){
				A_Data.saveBooleanData(this, arr[i], true);
			}
		}else{
			for(int i=0;i<arr.length;i++){
				A_Data.saveBooleanData(this, arr[i], false);
			}
		}
		
		//product_id[3]のアドオンがなければ、普通モードに
		if(!A_Data.loadBooleanData(this, product_id[3])){
			A_Data.saveIntData(this, "chara_mode", 0);
		
		}

		//kanonのアドオンがあったか確認
		boolean flg = A_Util.check_and_write_addon_flg(this, getString(R.string.kanon));

		arr = getResources().getStringArray(R.array.free_kanon_voice);
		for(int i=0;i<arr.length;i++){
			A_Data.saveBooleanData(this, arr[i], flg);
		}
		
		//お知らせ
		if(!A_Data.loadBooleanData(this, "update_voice_20140718",false)){
			tiny_alert_dialog("お知らせ", "ヤンデレ彼女の新作をリリースしました！");
			A_Data.saveBooleanData(this, "update_voice_20140718", true);
		}
	}
	
	public void on_click(View v) {
		//何度もタッチ禁止
		if(v!=null){
			v.setClickable(false);
		}

		int event_no;
		//イベントCHECK!!
		event_no = event_check();
		// event_no is an index into the plist eventlist, and -1 means no event today or today's
		// event was already shown.
		if(event_no > -1){
			// CG再生開始
			A_Data.saveBooleanData(this, "start_mode", false);
			show_cg_mode(event_no);
		}else{
			// ランダム再生開始
			A_Data.saveBooleanData(this,"start_mode",true);
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void  set_alarm_mode(){
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
		// ON_AFTER_RELEASE keeps it lit briefly after release.
		wakelock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, 
				"disableLock");
		wakelock.acquire();
		
		keyguardlock = ((KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("disableLock");
		try{
			keyguardlock.disableKeyguard();
		}catch(SecurityException e){
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
	}
	
	private void  release_alarm_mode(){
		// release_alarm_mode runs from onDestroy on every launch, so these checks cover normal
		// starts where no lock was created.
		if(wakelock!=null && wakelock.isHeld()){
			wakelock.release();
		}
		try{
			if(keyguardlock!=null){
				keyguardlock.reenableKeyguard();
			}
		}catch(SecurityException e){
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
	}
	
	/**
	 * The yyyyMMdd string is saved as a key once matched, so each event is shown at most once per
	 * day.
	 */
	private int event_check(){
		SimpleDateFormat sdf1=new SimpleDateFormat("yyyyMMdd");
		Calendar cal = Calendar.getInstance();
		String day_str = sdf1.format(cal.getTime());
		boolean day_flg = A_Data.loadBooleanData(this, day_str,false);
		if(!day_flg){
			//イベントがあるか見る
			Map<String,Object> root_dic = A_Plist.read_plist(this,"voicecollection.plist");
			ArrayList<Object> event_list = (ArrayList<Object>)root_dic.get("eventlist");

			for(int i=0;i<event_list.size();i++){
				Map<String,Object> event = (Map<String, Object>)event_list.get(i);
				String day = (String)event.get("string");
				// The match uses endsWith, so an entry holding only month and day matches in every
				// year, while a full yyyyMMdd entry matches a single day.
				if(day_str.endsWith(day)){
					//リストにあった
					A_Data.saveBooleanData(this, day_str, true);
					//CGをグローバルに保存
					A_Data.saveBooleanData(this, "cg_"+((i<12)? i+1: 12) , true);
					return i;
				}
			}
		}
		return -1;
	}
	
	private void show_cg_mode(int cg_no){
		Intent intent = new Intent(this,CGShowActivity.class);
		intent.putExtra("next_start", 0);
		intent.putExtra("cg_no", cg_no);
		startActivity(intent);
		finish();
	}
	
	public void onStart(){
		super.onStart();
	}
	
	/**
	 * The notice is reloaded each time the screen resumes.
	 */
	public void onResume(){
		super.onResume();
		//noticeを取る
		web_view();
	}
	
	public void onStop(){
		super.onStop();
	}
	
	public void onDestroy(){
		super.onDestroy();
		release_alarm_mode();
		WebView webview = (WebView)findViewById(R.id.web_view);
		dealloc_web_view(webview);
		//メモリ解放
		System.gc();
	}
	
	//WebView動かす
	private void web_view(){
    	String url = "http://maker.example/app/yandere/android/plus.html";
    	
    	WebView webview = (WebView)findViewById(R.id.web_view);
    	
    	set_web_view(webview, url);
	}
	
	//WebViewをOpenする
	private void set_web_view(WebView webView,String url){
		webView.setVisibility(View.VISIBLE);
		webView.clearView();
		// The cache is cleared before each load, so the notice is fetched fresh. Overview mode and
		// a wide viewport make the page fit the view width.
		webView.clearCache(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
	 	webView.setBackgroundColor(Color.TRANSPARENT);
	 	
	 	WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
	 	
		//リンクは外部アプリで開く
		webView.setWebViewClient(new WebViewClient(){
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url){
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
				startActivity(intent);
				return true; 
		    }
		});
		
	 	webView.loadUrl(url);
	}
	
	//WebViewをDeallocする
	private void dealloc_web_view(WebView webView){
		if(webView!=null){
			// Loading is stopped and JavaScript and the client are detached before destroy.
			webView.stopLoading();
			webView.getSettings().setJavaScriptEnabled(false);
			webView.setWebViewClient(null);
			webView.destroy();
			webView.setVisibility(View.INVISIBLE);
		}
	}
}
