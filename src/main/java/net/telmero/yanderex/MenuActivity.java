/*
 * Runs the menu screen: onCreate picks the background from the stored chara_mode, swaps the banner
 * for a WebView page when the R.string.kanon add-on check passes, and tags the mode button from a
 * stored purchase flag. Most buttons start another screen and finish this one. The settings
 * handlers build a dialog whose birthday, alarm time, alarm switch and account fields are read
 * from A_Data, and the picker listeners write them back. Store pages open through the shared
 * yes/no dialog, with g_google_play_mode choosing the link, and g_wait_store keeps the activity
 * alive in onStop until the request-99 result re-reads add-on state.
 */
package net.telmero.yanderex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MenuActivity extends BaseActivity{
	private Context g_context;
	private View g_dialog_view;
	Dialog g_custom_dialog;
	/**
	 * 0 means the yes/no dialog came from on_click_moecall and 1 means it came from
	 * on_click_banner. It is set just before tiny_yes_no_alert_dialog so that on_click_yes opens
	 * the matching store page.
	 */
	private int g_google_play_mode = 0;
	//ストアからの結果を待っているか
	private boolean g_wait_store = false;
	//[Activity LifeCycle]機能ボタンメニュー
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		//Layoutファイルの読み込み
		setContentView(R.layout.menu_layout);
		g_context = getApplicationContext();

		View dialog_view = findViewById(R.id.selector);
		dialog_view.setVisibility(View.GONE);
		
		// Called after setContentView because it looks up R.id.back in the loaded layout.
		back_menu_set();

		ImageView back = (ImageView) findViewById(R.id.back);
		back.scrollBy(MainActivity.g_margin, 0);

		// Only when A_Util.check_and_write_addon_flg returns true for the R.string.kanon package
		// is the banner hidden and jisha_url loaded with JavaScript enabled; otherwise the banner
		// stays and the WebView keeps its layout visibility.
		boolean kanon_flg = A_Util.check_and_write_addon_flg(this, getString(R.string.kanon));
		if(kanon_flg){
			//広告の非表示
			View v = findViewById(R.id.kanon_banner);
			v.setVisibility(View.GONE);
			//Webブラウザの表示
			WebView webView = (WebView) findViewById(R.id.web);
			webView.setVisibility(View.VISIBLE);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);

			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webView.loadUrl(getString(R.string.jisha_url));
			webView.setBackgroundColor(Color.BLACK);
		}

		// The flag stored under the fourth product id (index 3) decides the button. Tag "0" lets
		// on_click_mode_change open the selector, and tag "1" makes it show the no-addon alert
		// instead.
		boolean flg = A_Data.loadBooleanData(this, getResources().getStringArray(R.array.product_id)[3]);
		Button mode_change = (Button) findViewById(R.id.mode_change);
		if(flg) {
			mode_change.setBackgroundResource(R.drawable.bt_sel_modeselectbtn);
			mode_change.setTag("0");
		}else{
			mode_change.setBackgroundResource(R.drawable.bt_sel_modeselectbtn2);
			mode_change.setTag("1");
		}
	}
	
	//[Method]ダイアログ表示
	private void custom_dialog(){
		//LayoutInflaterを生成
		g_dialog_view = LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
		//誕生日ボタン
		String birthday_str = A_Data.loadStringData(this, "birthday");
		// A stored birthday is shown only if at least 8 characters remain after removing the
		// slashes, as in a full yyyy/MM/dd value; an empty or shorter value shows a blank button.
		if(birthday_str.equals("") || birthday_str.replace("/", "").length() < 8) {
			birthday_str = "";
		}
		Button birthday = (Button) g_dialog_view.findViewById(R.id.birthday);
		birthday.setText(birthday_str);
		//時間ボタン
		String time_str = A_Data.loadStringData(this, "alarm_time");
		// A time with fewer than 4 characters after dropping any "/" is shown blank; "07:30" keeps
		// 5 characters and is shown.
		if(time_str.equals("") || time_str.replace("/", "").length() < 4) {
			time_str = "";
		}
		Button alarm_time = (Button) g_dialog_view.findViewById(R.id.alarm_time);
		alarm_time.setText(time_str);
		ToggleButton alarm_enable = (ToggleButton) g_dialog_view.findViewById(R.id.alarm_enable);
		boolean alarm_flg = A_Data.loadBooleanData(g_context, "alarm_enable");
		// The switch shows on only when the flag is stored and a time is displayed, so the dialog
		// never shows an armed alarm without a time.
		alarm_enable.setChecked(alarm_flg && !(time_str.equals("")));
		//Twitterアカウント
		Button twitter = (Button) g_dialog_view.findViewById(R.id.twitter);
		String twitter_id = A_Data.loadStringData(this, "twitter_id");
		twitter.setText(twitter_id);
		
		//ダイアログ生成
		g_custom_dialog = new Dialog(this);
		//タイトル非表示
		g_custom_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//inflateしたViewをセット
		g_custom_dialog.setContentView(g_dialog_view);
		// Because the dialog is not cancelable, it closes only through on_click_close_menu or the
		// empty-account path of on_click_twitter_setting.
		g_custom_dialog.setCancelable(false);
		g_custom_dialog.show();

	}
	
	//[Method]ダイアログ関連のイベント処理

	public void on_click_close_menu(View v){
		// The dialog exists only after on_click_setting has run at least once.
		if(g_custom_dialog != null){
			g_custom_dialog.dismiss();
		}
	}

	public void on_click_setting(View v){
		//設定ボタンを押したら設定ダイアログを開く
		custom_dialog();
	}
	//[Method]メモリアルルームへ遷移
	public void on_click_memory(View v){
		Intent intent = new Intent(this, CollectionView.class);
		startActivity(intent);
		// Each navigation finishes this activity, so the other screens return by starting a new
		// MenuActivity, as ProfileActivity and PurchaseActivity do.
		finish();
	}

	//[Method]タイトルへ戻る
	public void on_click_title_return(View v){
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	//[Method]プロフィール画像へ遷移
	public void on_click_profile(View v){
		Intent intent = new Intent(this, ProfileActivity.class);
		startActivity(intent);
		finish();
	}
	//[Method]ギャラリーへ移動
	public void on_click_galally(View v){
		Intent intent = new Intent(this, CGActivity.class);
		startActivity(intent);
		finish();
	}
	//[Method]Informationへ移動
	public void on_click_infobtn(View v){
		Intent intent = new Intent(this, InfoActivity.class);
		startActivity(intent);
		finish();
	}
	//[Method]Twitterへ移動
	public void on_click_twitter(View v){
		Intent intent = new Intent(this, TwitterActivity.class);
		startActivity(intent);
		finish();
	}
	public void on_click_cart(View v){
		Intent intent = new Intent(this, PurchaseActivity.class);
		startActivity(intent);
		finish();
	}
	public void on_click_mode_change(View v){
		// The tag is the "0" or "1" set in onCreate from the purchase flag.
		int tag = Integer.parseInt(v.getTag().toString());
		if (tag == 0) {
			View dialog_view = findViewById(R.id.selector);
			dialog_view.setVisibility(View.VISIBLE);
			int chara_mode = A_Data.loadIntData(this, "chara_mode", 0);
			// chara_mode indexes the two selector buttons: 0 disables the yandere button and 1
			// disables the dere button, so the current mode cannot be picked again.
			ImageView button = (ImageView) findViewById(new int[]{R.id.yandere_button, R.id.dere_button}[chara_mode]);
			button.setEnabled(false);
		}else{
			tiny_alert_dialog(getString(R.string.no_addon_title), getString(R.string.no_addon_msg));
		}
	}

	private void back_menu_set(){
		int chara_mode = A_Data.loadIntData(this, "chara_mode", 0);
		ImageView back_img = (ImageView) findViewById(R.id.back);
		// Only mode 1 uses menubg2; any other stored value, including the default 0, falls back to
		// menubg.
		switch(chara_mode){
			case 1:
				back_img.setImageResource(R.drawable.menubg2);
				break;
			default:
				back_img.setImageResource(R.drawable.menubg);
				break;
		}
	}


//[Method]アラーム設定の時間を変更


	public void on_click_alarm_time(View v){
		// With no stored time, the picker starts at the current time formatted as "HH:mm". The
		// string is then split on ":" into hour and minute, and the final true opens the picker in
		// 24-hour mode.
		String time_str = A_Data.loadStringData(this, "alarm_time");
		if(time_str.equals("")){
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			time_str = sdf.format(cal.getTime());
		}
		String[] starr = time_str.split(":");		
		TimePickerDialog tmd = new TimePickerDialog(this, myTimeSetListener, Integer.parseInt(starr[0]), Integer.parseInt(starr[1]), true);
		tmd.setTitle(R.string.alarm_time);
		tmd.show();	
	}
	private TimePickerDialog.OnTimeSetListener myTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hour, int minute) {
			// Padding prepends "00" and keeps the last two characters: hour 7 gives "007" then
			// "07", and minute 30 gives "0030" then "30", so the stored value is "07:30".
			String hour_str = "00" + hour;
			hour_str = hour_str.substring(hour_str.length() - 2);
			String min_str = "00" + minute;
			min_str = min_str.substring(min_str.length() - 2);
			String time_str = hour_str + ":" + min_str;
			
			//時間の設定
			A_Data.saveStringData(g_context, "alarm_time", time_str);
			// g_dialog_view belongs to the open settings dialog, whose alarm-time button is the
			// only way to reach this picker.
			Button alarm_time = (Button) g_dialog_view.findViewById(R.id.alarm_time);
			alarm_time.setText(time_str);
			// alarm_set reschedules only if the dialog's switch is on, so a changed time takes
			// effect at once.
			alarm_set();
		}
	};
	private void alarm_set(){
		ToggleButton bt = (ToggleButton) g_custom_dialog.findViewById(R.id.alarm_enable);
		if(bt.isChecked()){
			A_Alarm.timer_set(g_context);
		}
	}
	public void on_click_moecall(View v){
		//もえきゅんコールを起動
		g_google_play_mode = 0;
		// If the external app is not detected, the store prompt is offered. Otherwise its
		// FirstActivity is launched by an explicit class name built from the package string.
		boolean flg = A_Util.check_and_write_addon_flg(this, getString(R.string.moecall));
		if(!flg){
			tiny_yes_no_alert_dialog(null, "萌えきゅんコール〜遠野柚奈をダウンロードしよう！", "Google Playへ", "キャンセル");
		}else{
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.setClassName(getString(R.string.moecall), getString(R.string.moecall) + ".FirstActivity");
			startActivity(intent);
		}
	}
//[Method]自分の誕生日を設定する


	public void on_click_birthday(View v){
		String birthday_str = A_Data.loadStringData(this, "birthday");
		// This uses the same 8-character test as custom_dialog; an invalid or empty value falls
		// back to today's date in yyyy/MM/dd.
		if(birthday_str.equals("") || birthday_str.replace("/", "").length() < 8){
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			birthday_str = sdf.format(cal.getTime());
		}
		String[] starr = birthday_str.split("/");
        int year = Integer.parseInt(starr[0]);
        int month = Integer.parseInt(starr[1]);
        int day = Integer.parseInt(starr[2]);
		// DatePickerDialog months are zero-based, so the stored month is lowered by one here and
		// raised again in onDateSet.
		DatePickerDialog dtd = new DatePickerDialog(this, myDateSetListener, year, month-1, day);
		dtd.setTitle(R.string.birthday);
		dtd.show();
	}
	private DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener(){
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			// The year is padded to four digits the same way: year 5 gives "00005" then "0005",
			// and monthOfYear 0 gives "001" then "01".
			String year_str = "0000" + year;
			year_str = year_str.substring(year_str.length() - 4);
			String month_str = "00" + (monthOfYear+1);
			month_str = month_str.substring(month_str.length() - 2);
			String day_str = "00" + dayOfMonth;
			day_str = day_str.substring(day_str.length() - 2);
			String birthday_str = year_str + "/" + month_str + "/" + day_str;
			A_Data.saveStringData(g_context, "birthday", birthday_str);
			Button birthday = (Button) g_dialog_view.findViewById(R.id.birthday);
			birthday.setText(birthday_str);
		}
	};
	public void on_click_banner(View v){
		//かのんバナーを押したらストア誘導ダイアログを表示
		g_google_play_mode = 1;
		tiny_yes_no_alert_dialog(null, "「なでなで目覚まし。かのん」をインストールすると特別ボイスプレゼント！", "Google Playへ", "キャンセル");
	}

	@Override
	public void on_click_yes(View v){
		// Request code 100 opens the first store page and 99 the second. Only 99 is handled in
		// onActivityResult and paired with g_wait_store.
		super.on_click_yes(v);
		//アラート画面で"YES"を選択した場合
		//Google Playへ遷移する(プラグイン確認ダイアログ用)
		switch(g_google_play_mode){
		case 0:
			//もえきゅんコール
		{
			Uri uri = Uri.parse(getString(R.string.market_moecall));
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivityForResult(i, 100);
		}
		break;
		case 1:
			//かのんのバナー
		{
			Uri uri = Uri.parse(getString(R.string.market_kanon));
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			// The flag is set before starting the store so that onStop, which runs as the store
			// covers the screen, does not finish this activity before the 99 result returns.
			g_wait_store = true;
			startActivityForResult(i, 99);
		}
		break;
		default:
			break;
		}
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){ 
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored; the add-on is checked again, and its result is copied to every
        // key in free_kanon_voice, so those voices are granted or removed together.
        if(requestCode == 99){
        	g_wait_store = false;
        	//かのんのコントロール
			boolean flg = A_Util.check_and_write_addon_flg(this, getString(R.string.kanon));
			String[] kanon_arr = getResources().getStringArray(R.array.free_kanon_voice);
			for(int i = 0; i < kanon_arr.length; i++){
				A_Data.saveBooleanData(this, kanon_arr[i], flg);
			}
		}
    }
	//[Method]アラーム機能をON/OFF
	public void on_click_alarm_enable(View v){
		ToggleButton bt = (ToggleButton) v;
		// A time counts as set only if removing ":" leaves exactly 4 characters, such as "07:30"
		// becoming "0730". Otherwise the switch is forced off, which cancels the alarm.
		boolean flg = (A_Data.loadStringData(g_context, "alarm_time").replace(":", "").length() == 4);
		bt.setChecked(bt.isChecked() && flg);		
		if(bt.isChecked()){
			A_Alarm.timer_set(this);
		}else{
			A_Alarm.cancel_alarm(this);
		}
		//boolean型でデータを保存
		A_Data.saveBooleanData(g_context, "alarm_enable", bt.isChecked());
	}
	public void on_click_twitter_setting(View v){
		// With a stored id, a confirmation is shown, and "yes" clears the id, token and
		// tokenSecret and blanks the button. With no id, the settings dialog closes and the
		// account screen opens.
		if(!A_Data.loadStringData(this, "twitter_id").equals("")){
			AlertDialog alertDialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setTitle(R.string.twitter_title)
			.setMessage(R.string.twitter_reomve)
			.setCancelable(false)
			.setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//はい
					dialog.dismiss();
					A_Data.saveStringData(g_context, "twitter_id", "");
					A_Data.saveStringData(g_context, "token", "");
					A_Data.saveStringData(g_context, "tokenSecret", "");
					Button twitter =  (Button) g_dialog_view.findViewById(R.id.twitter);
					twitter.setText("");
				}
			})
			.setNegativeButton(getText(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//いいえ
					dialog.dismiss();
				}
			})
			.create();
			alertDialog.show();
		}else{
			if(g_custom_dialog != null){
				g_custom_dialog.dismiss();
			}
			// Passing null works because on_click_twitter never reads its view argument.
			on_click_twitter(null);
		}
	}

	public void close_button_click(View v){
		View dialog_view = findViewById(R.id.selector);
		dialog_view.setVisibility(View.GONE);
	}
	public void click_yan_dere_mode(View v){
		// The tapped button's tag is the mode number (0 or 1), and it is used as the index into
		// select_mode_string for the alert title.
		int chara_mode = Integer.parseInt(v.getTag().toString());
		String[] str = getResources().getStringArray(R.array.select_mode_string);
		A_Data.saveIntData(this, "chara_mode", chara_mode);
		back_menu_set();
		// (mode + 1) % 2 selects the other button, so mode 0 picks index 1 and mode 1 picks index
		// 0. That button is enabled again so the user can switch back, while the tapped one is
		// disabled.
		int i = (chara_mode + 1) % 2;
		ImageView button = (ImageView) findViewById(new int[]{R.id.yandere_button, R.id.dere_button}[i]);
		v.setEnabled(false);
		button.setEnabled(true);
		tiny_alert_dialog(str[chara_mode], null);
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
