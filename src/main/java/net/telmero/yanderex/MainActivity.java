/*
 * Drives the main character screen: it picks a layout from the saved chara_mode, shows a clock
 * refreshed each second, and answers touches on a 5×8 grid, accelerometer shakes, clock taps and
 * alarm times by playing a voice chosen from the plist collection, with matching mouth and eye
 * images. The enabled state of menu_button works as a busy lock: speak_action and on_time_click
 * disable it before playback, voice_stop and set_character enable it again, and touch and shake
 * input is ignored while it is disabled. When a voice ends, onCompletion plays the minute clip,
 * opens a three-choice question popup, or checks the stored heart_point and jumps to a CG screen
 * at either limit. Startup events (alarm, launch-count milestones, birthday, greeting) run in
 * onSecondStart, and onStop unregisters the sensor, stops the clock and finishes the activity.
 */
package net.telmero.yanderex;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MainActivity extends BaseActivity implements SensorEventListener, View.OnTouchListener{
	/**
	 * Screen size in pixels and the horizontal offset used to line up eye, mouth and the touch
	 * grid; set_screen replaces the 640 and 960 defaults with the display size.
	 */
	public static float g_width = 640;
	public static float g_height = 960;
	public static int g_margin = 0;

	/**
	 * Together with runnable this forms the one-second clock loop: set_timer_handler posts
	 * runnable, which posts itself again, and onStop removes it and clears the field.
	 */
	private Handler handler = new Handler();
	private Runnable runnable;

	//タッチ判定の列数と行数
	private final float DEF_COL = 5.0f;
	/**
	 * With 5 columns this gives 40 touch cells, numbered row by row from 0 to 39, and each cell is
	 * looked up in R.array.touch_parts.
	 */
	private final float DEF_ROW = 8.0f;

	//好感度の初期値
	private final int DEF_LOVE_POINT = 5;
	//好感度の最低値
	private final int DEF_LOVE_MIN_POINT = 0;
	//好感度の最高値
	private final int DEF_LOVE_MAX_POINT = 9;
	//好感度max　cg　番号
	private final int DEF_LOVE_MAX_CODE = 13;
	//好感度min  cg　番号
	private final int DEF_LOVE_MIN_CODE = 14;

	//シェイク判定のしきい値
	private final int DEF_MAGNITUDE = 8;

	//特定のタッチになるまでのタッチ回数
	private final int DEF_SELECT_TOUCH_COUNT = 5;
	//終了音声を鳴らす間隔（終了回数）
	private final int DEF_END_VOICE_MAX = 20;
	//センサーの平均取得のためのスキップカウント数
	private final int DEF_SENSOR_SKIP_MAX = 16;

	//時間の文字列配列
	private String[] g_time_str = null;
	//時間音声読み上げ中か？
	private boolean g_time_speak = false;

	//センサーマネージャー
	private SensorManager g_sensor_manager = null;
	/**
	 * The first accelerometer in the system list, chosen by init_sensor.
	 */
	private Sensor g_sensor = null;
	/**
	 * Starts true so that onSecondStart registers the sensor; init_sensor overwrites it with the
	 * registration result, so a failed registration stops later attempts.
	 */
	private boolean g_is_sensor = true;
	//終了音声を鳴らさないか
	private boolean g_not_end_voice = false;
	//選択肢モードのインデックス（-1は選択肢なし）
	private int g_q_and_a_mode_index = -1;
	//何回タッチしたか
	private int g_touch_count = 0;
	//スキップしたセンサーイベントの回数
	private int g_sensor_skip_count = 0;


	//ボイスデータ
	private Map g_plist = null;

	/**
	 * No content view is set here; set_screen builds it on each onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}


	/**
	 * Loads the voice plist, inflates the layout for the current chara_mode and reads the display
	 * size, then starts the clock, shows the heart and hides the ad if any product is bought. It
	 * runs on every onStart, so a chara_mode saved elsewhere takes effect on the next start.
	 */
	private void set_screen(){
		g_plist = A_Plist.read_plist(this, "voicecollection.plist");
		int chara_mode = A_Data.loadIntData(this, "chara_mode", 0);
		int layout_no = R.layout.main_layout;
		if(chara_mode == 1){
			layout_no = R.layout.main2_layout;
		}
		setContentView(layout_no);

		// 画面サイズ
		Display disp = getWindowManager().getDefaultDisplay();
		g_width = disp.getWidth();
		g_height = disp.getHeight();
		// Stored negated, so scrolling eye and mouth by it shifts their content; onTouch adds the
		// same value to the touch x.
		g_margin = -A_Util.get_x_margin(g_width, g_height);
		// 2,-2の時があるので補正する
		if(Math.abs(g_margin)<2){
			g_margin = 0;
		}

		ImageView eye = (ImageView)findViewById(R.id.eye);
		eye.scrollBy(g_margin, 0);

		ImageView mouth = (ImageView)findViewById(R.id.mouth);
		mouth.scrollBy(g_margin, 0);

		//時間セット
		set_timer_handler();
		// Called once right away because the runnable first fires only after one second.
		display_time();

		set_love_point();

		//いくつ買い物カゴで購入しているかわかるようにする
		String[] product_id = getResources().getStringArray(R.array.product_id);
		int count = 0;
		for(int i=0; i<product_id.length; i++){
			boolean flg = A_Data.loadBooleanData(this, product_id[i], false);
			if(flg){
				count++;
			}
		}
		if(count>0){
			findViewById(R.id.ad).setVisibility(View.GONE);
		}
	}



	/**
	 * 選択肢音声選択の読み上げ
	 */
	private void speak_select_voice(){
		// Stores the index entry of the chosen question, which makes onCompletion open the choice
		// popup; -1 keeps normal mode, for example when the busy lock is held.
		g_q_and_a_mode_index = speak_action("select_voice_list", false, -1);
	}


	/**
	 * 選択肢のテキストデータを取得
	 * @param index
	 */
	private Map get_action_voice_text(int index){
		// The question index selects an entry with a title, the sel1 to sel3 texts and the
		// sel1Love to sel3Love heart changes read by onCompletion.
		int chara_mode = A_Data.loadIntData(this, "chara_mode", 0);
		ArrayList arr = make_voice_array(this, g_plist, "select_text_list", chara_mode);
		return (Map)arr.get(index);
	}


	@Override
	public void openPopupButton(String[] arr){
		super.openPopupButton(arr);
	}

	@Override
	public void on_dialog_menu_click(View v){
		super.on_dialog_menu_click(v);
		// The tag holds the chosen option, 0 to 2; a second tag, keyed by the id of the string
		// resource dialog_menu_key plus that index, holds the heart change.
		int index = Integer.parseInt(v.getTag().toString());
		int point = Integer.parseInt(v.getTag(get_resource_no("dialog_menu_key"+index, "string")).toString());
		Log.v("Comment", "click"+v.getTag()+" love:"+point);
		// Answers are stored three per question, so question 2 with option 1 plays answer entry
		// 2*3+1 = 7.
		speak_action("answer_voice_list", false, g_q_and_a_mode_index*3+index);

		//好感度ポイント
		int love_point = A_Data.loadIntData(this, "heart_point", DEF_LOVE_POINT);
		love_point += point;
		// Clamped to 0..9 so that love_heart can be indexed; for example 8 plus 3 gives 11, which
		// is saved as 9.
		if(love_point<DEF_LOVE_MIN_POINT){
			love_point = DEF_LOVE_MIN_POINT;
		}
		if(love_point>DEF_LOVE_MAX_POINT){
			love_point = DEF_LOVE_MAX_POINT;
		}
		A_Data.saveIntData(this, "heart_point", love_point);
		set_love_point();
		// Cleared after the answer starts, so that answer's completion takes the heart-check
		// branch in onCompletion and can jump to a CG at 0 or 9.
		g_q_and_a_mode_index = -1;
	}


	@Override
	public void onStart() {
		// set_screen runs before super.onStart, so views and the voice plist exist before the base
		// class does its start handling.
		set_screen();
		super.onStart();
	}




	@Override
	public void onSecondStart() {
		// センサー
		if(g_is_sensor){
			init_sensor();
		}

		// タッチのイベント
		View v = findViewById(R.id.eye);
		v.setOnTouchListener(this);

		//アラーム処理
		boolean flg = A_Data.loadBooleanData(this, "start_alarm", false);
		A_Data.saveBooleanData(this, "start_alarm", false);
		boolean start_mode_flg = A_Data.loadBooleanData(this, "start_mode", false);

		if(flg){
			A_Data.saveBooleanData(this, "start_alarm", false);
			speak_action("alarmlist");
		}else if(start_mode_flg){
			A_Data.saveBooleanData(this, "start_mode", false);
			// Milestones count as reached when wake_count is at least the limit. The loop plays
			// the lowest reached milestone that is not yet flagged and returns, so with wake_count
			// 31 and no flags, milestone 0 plays now and milestone 1 on a later launch.
			int[] limit = {10, 30, 50, 100};
			int wake_count = A_Data.loadIntData(this, "wake_count");
			int chara_mode = A_Data.loadIntData(this, "chara_mode");
			//chara_modeが0のときだけ起動回数を数える
			if(chara_mode==0){
				wake_count++;
				A_Data.saveIntData(this, "wake_count", wake_count);
			}
			//起動回数に応じたイベント（それぞれ1回だけ）
			for(int i=0; i<limit.length; i++){
				if(wake_count>limit[i]-1){
					if(!A_Data.loadBooleanData(this, "number_event_"+i, false)){
						speak_action("number_voice_list", false, i);
						A_Data.saveBooleanData(this, "number_event_"+i, true);
						return;
					}
				}
			}

			//誕生日とマッチするか
			String birthday = A_Data.loadStringData(this, "birthday");
			if(!birthday.equals("")){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				Calendar cal = Calendar.getInstance();
				String now_str = sdf.format(cal.getTime());
				// Dropping the first five characters of yyyy/MM/dd leaves month and day, so the
				// year is ignored in the match; the flag key uses the full date, so the birthday
				// voice plays once that day.
				String now_short = now_str.substring(5);
				String birthday_short = birthday.substring(5);
				boolean event = A_Data.loadBooleanData(this, "event_"+now_str);
				if(!event && now_short.equals(birthday_short)){
					A_Data.saveBooleanData(this, "event_"+now_str, true);
					speak_action("birthday_voice_list");
					return;
				}
			}

			// Reached only when no milestone or birthday voice played.
			speak_action("start_voice_list");

		}
	}






	@Override
	public void onResume(){
		super.onResume();
		//アラーム処理
		alarm_ringing();
	}

	/**
	 * Called from onResume and, through display_time, every second, so the clock loop catches the
	 * alarm inside its ten-second window; it waits while a question popup is open.
	 */
	private void alarm_ringing(){
		boolean flg = A_Data.loadBooleanData(this, "start_alarm", false);
		//選択肢が出ている場合は見送り
		if(flg && g_q_and_a_mode_index==-1){
			if(check_past_time()){
				// Cleared only when it plays here, so that a later start still plays it in onSecondStart.
				A_Data.saveBooleanData(this, "start_alarm", false);
				speak_action("alarmlist");
			}
		}
	}


	/**
	 * Builds today's date at the saved HH:mm with zero seconds and compares it with now; with
	 * alarm 07:30 and now 07:30:08 the gap is 8000 ms, within 10000, so the result is true. A
	 * value without a colon returns false.
	 */
	private boolean check_past_time(){
		boolean result = false;
		Calendar calendar_alarm = Calendar.getInstance();
		Calendar default_calendar = Calendar.getInstance();
		calendar_alarm.setTimeInMillis(System.currentTimeMillis());
		default_calendar.setTimeInMillis(System.currentTimeMillis());
		String[] time_split = A_Data.loadStringData(this, "alarm_time").split(":");
		if(time_split.length>=2){
			int hour = Integer.parseInt(time_split[0]);
			int min = Integer.parseInt(time_split[1]);
			calendar_alarm.set(Calendar.HOUR_OF_DAY, hour);
			calendar_alarm.set(Calendar.MINUTE, min);
			calendar_alarm.set(Calendar.SECOND, 0);
			calendar_alarm.set(Calendar.MILLISECOND, 0);
			//ざっくり10秒以内 のとき
			if(Math.abs(calendar_alarm.getTimeInMillis()-default_calendar.getTimeInMillis()) <= 10000){
				result = true;
			}
		}
		return result;
	}



	@Override
	public void onStop() {
		super.onStop();
		// Unregistering and removing the clock means no sensor or timer callbacks reach this
		// activity after it stops.
		if (g_sensor_manager!=null){
			g_sensor_manager.unregisterListener(this);
		}

		handler.removeCallbacks(runnable);
		runnable = null;

		// on_menu_click sets g_not_end_voice, so moving to the menu skips the goodbye. The count
		// cycles through 0..19 and the voice plays when it wraps: a stored 19 becomes 0 and plays,
		// so one of every 20 stops speaks.
		if(!g_not_end_voice){
			int end_voice_count = A_Data.loadIntData(this, "end_voice_count", 0);
			end_voice_count = (end_voice_count+1)%DEF_END_VOICE_MAX;
			A_Data.saveIntData(this, "end_voice_count", end_voice_count);
			if(end_voice_count==0){
				try{
					// Voice only, with no image changes; the listed exceptions are only logged.
					speak_action("end_voice_list", true);
				}catch (IllegalArgumentException e) {
					e.printStackTrace();
				}catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
		// Finishing on each stop means the next launch creates the activity again instead of
		// resuming it.
		finish();
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}



	@Override
	public void voice_stop(){
		// Ending a voice early releases the busy lock.
		super.voice_stop();
		//メニューボタン押せるようにする
		((Button)findViewById(R.id.menu_button)).setEnabled(true);
	}


	@Override
	public void onCompletion(MediaPlayer mp){
		// The time readout is two clips: on_time_click plays the hour and this completion plays
		// the minute; parseInt drops the leading zero, so 09:05 gives h9 then m5.
		if(g_time_speak){
			speak_voice("m"+Integer.parseInt(g_time_str[1]));
			g_time_speak = false;
		}else{
			super.onCompletion(mp);
			// A question was asked: show its title and three options, tagging each button with its
			// heart change for on_dialog_menu_click.
			if(g_q_and_a_mode_index>-1){
				Map map = get_action_voice_text(g_q_and_a_mode_index);
				String title = (String)map.get("title");
				String[] str = {(String)map.get("sel1"), (String)map.get("sel2"), (String)map.get("sel3")};
				String[] tag = {(String)map.get("sel1Love"), (String)map.get("sel2Love"), (String)map.get("sel3Love")};
				openPopupButton(str, title, tag);
			}else{
				int love_point = A_Data.loadIntData(this, "heart_point", DEF_LOVE_POINT);
				// Limits are checked only when a normal voice ends; at 9 or 0 the point is reset
				// to 5 before CG 13 or 14 is shown, so the next visit starts in the middle.
				if(love_point>=DEF_LOVE_MAX_POINT){
					love_point = DEF_LOVE_POINT;
					A_Data.saveIntData(this, "heart_point", love_point);
					show_cg_mode(DEF_LOVE_MAX_CODE);
				}else if(love_point<=DEF_LOVE_MIN_POINT){
					love_point = DEF_LOVE_POINT;
					A_Data.saveIntData(this, "heart_point", love_point);
					show_cg_mode(DEF_LOVE_MIN_CODE);
				}else{
					set_character();
				}
			}
		}
	}

	/**
	 * cg画面に遷移
	 */
	private void show_cg_mode(int cg_no){
		// Passes the CG number and next_start 0 as extras, then finishes this screen.
		Intent intent = new Intent(this, CGShowActivity.class);
		intent.putExtra("next_start", 0);
		intent.putExtra("cg_no", cg_no);
		startActivity(intent);
		finish();

	}



	/**
	 * 音声終了後にキャラクターを通常の状態に戻す
	 */
	private void set_character(){
		// Restores the idle look for the current chara_mode (mouth or mouth2, eye animation anime
		// or anime2), refreshes the clock and releases the busy lock.
		int chara_mode = A_Data.loadIntData(this, "chara_mode", 0);
		String anime_str = "anime";
		if(chara_mode!=0){
			anime_str = "anime2";
		}

		display_time();
		ImageView mouth_image = (ImageView)findViewById(R.id.mouth);
		ImageView eye_image = (ImageView)findViewById(R.id.eye);
		if(chara_mode==0){
			mouth_image.setImageResource(get_resource_no("mouth", "drawable"));
		}else{
			mouth_image.setImageResource(get_resource_no("mouth2", "drawable"));
		}
		eye_image.setImageResource(get_resource_no(anime_str, "drawable"));

		// メニューボタン押せるようにする
		((Button)findViewById(R.id.menu_button)).setEnabled(true);

		//アニメーション
    	AnimationDrawable animation = (AnimationDrawable)eye_image.getDrawable();
    	// Restarts the eye animation that speak_action stopped.
    	animation.start();
	}



	/**
	 * touch event ontouch
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only single touches react, and only while no question is open; returning true consumes
		// every event, ignored ones included.
		int touchedPointCount = event.getPointerCount();
		if(touchedPointCount <=1 && g_q_and_a_mode_index==-1){
			Button menu_button = (Button)findViewById(R.id.menu_button);
			if(!menu_button.isEnabled()){
				return true;
			}
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                	//タッチ位置をマス目の番号に変換
                	int x = (int)((event.getRawX()+g_margin)/(g_width/DEF_COL));
                	int y = (int)(event.getRawY()/(g_height/DEF_ROW));
                	int touch_point = y*((int)DEF_COL)+x;

                	// Empty touch_parts entries mark cells with no reaction.
                	if(touch_point>-1 && touch_point<(DEF_COL*DEF_ROW)){
                    	String[] touch_parts = getResources().getStringArray(R.array.touch_parts);
                    	String touch_mode = touch_parts[touch_point];
                    	if(!touch_mode.equals("")){
                    		// In chara_mode 0, every fifth reacting touch asks a question instead
                    		// of the cell's voice: the counter goes 1, 2, 3, 4, 0, and 0 triggers
                    		// it.
                    		g_touch_count = (g_touch_count+1)%DEF_SELECT_TOUCH_COUNT;
                    		Log.v("Comment", "touch"+g_touch_count);
                    		int chara_mode = A_Data.loadIntData(this, "chara_mode", 0);
                    		if(chara_mode==0 && g_touch_count==0){
                    			speak_select_voice();
                    		}else{
                        		speak_action(touch_mode);
                    		}
                    	}
                	}
                    break;
            }
		}



		return true;
	}





	/**
	 * Shorthands that pick a random entry; the second one can skip image changes.
	 */
	private void speak_action(String mode){
		speak_action(mode, false, -1);
	}
	private void speak_action(String mode, boolean voice_only){
		speak_action(mode, voice_only, -1);
	}
	/**
	 * タッチしたときの内容
	 * @param mode
	 * @return 選択肢の場合の番号
	 */
	private int speak_action(String mode, boolean voice_only, int index){
		// When locked it returns -1 and does nothing, so overlapping triggers are dropped instead
		// of queued.
		Button menu_button = (Button)findViewById(R.id.menu_button);
		if(!menu_button.isEnabled()){
			return -1;
		}
		// ボイスが鳴っている可能性あり
		voice_stop();
		// タッチできないようにする
		menu_button.setEnabled(false);

		int chara_mode = A_Data.loadIntData(this, "chara_mode", 0);
		//ボイスを選ぶ
		Map map;
		// -1 picks a random entry; any other value picks that position, as milestone and answer
		// voices do.
		if(index==-1){
			map = choice_voice_list(this, g_plist, mode, chara_mode);
		}else{
			map = choice_voice_list(this, g_plist, mode, chara_mode, index);
		}

		String voice_str = (String)map.get("voice");
		// The lower-cased name is both played and saved as a true flag under its own key.
		voice_str = voice_str.toLowerCase();

		if(!voice_only){
			String mouth = (String)map.get("mouth");
			String image = (String)map.get("image");

			ImageView mouth_image = (ImageView)findViewById(R.id.mouth);
			ImageView eye_image = (ImageView)findViewById(R.id.eye);
	    	// After a previous speak_action the eye can hold a still image rather than an
	    	// animation, so a failed cast is only logged.
	    	try{
	    		AnimationDrawable animation = (AnimationDrawable)eye_image.getDrawable();
	    		animation.stop();
	    	}catch(ClassCastException e){
				e.printStackTrace();
			}
			// 絵セット
			mouth_image.setImageResource(get_resource_no(mouth, "drawable"));
			eye_image.setImageResource(get_resource_no(image, "drawable"));
		}


    	// 再生開始
		speak_voice(voice_str);
		A_Data.saveBooleanData(this, voice_str, true);


		// Alarm entries also show their string text in a dialog.
		if(mode.startsWith("alarmlist")){
			String alert_str = (String)map.get("string");
			tiny_alert_dialog(null, alert_str, true);
		}
		// An entry may carry its own index, which replaces the argument; speak_select_voice relies
		// on this to know which question was asked.
		String index_str = (String)map.get("index");
		if(index_str!=null){
			index = Integer.parseInt(index_str);
		}
		return index;
	}


	/**
	 * voice_listから決めるやつ
	 * @param context
	 * @param plist
	 * @param voice_type
	 * @param chara_mode
	 * @return
	 */
	static public Map choice_voice_list(Context context, Map plist, String voice_type, int chara_mode){
		return choice_voice_list(context, plist, voice_type, chara_mode, -1);
	}
	/**
	 * Random.nextInt throws on size 0, so each voice type needs at least one entry for random
	 * picks.
	 */
	static public Map choice_voice_list(Context context, Map plist, String voice_type, int chara_mode, int index){
		ArrayList collection = make_voice_array(context, plist, voice_type, chara_mode);
		//ランダムな数字
		if(index==-1){
			Random rnd = new Random();
			index = rnd.nextInt(collection.size());
		}

		return (Map)collection.get(index);
	}

	/**
	 * 配列をつくる
	 * @param context
	 * @param plist
	 * @param voice_type
	 * @param chara_mode
	 * @return
	 */
	static private ArrayList make_voice_array(Context context, Map plist, String voice_type, int chara_mode){
		//プロダクトデータ
		String[] voice_str = context.getResources().getStringArray(R.array.product_data);
		String[] product_id = context.getResources().getStringArray(R.array.product_id);

    	// The plist maps each voice type to a map keyed by product_data names. chara_mode 1 uses
    	// only the list under product_data[3]; any other mode starts from product_data[0] and
    	// appends the list of each bought product.
    	Map voice_map = (Map)plist.get(voice_type);
    	ArrayList collection;
		if(chara_mode==1){
			collection = (ArrayList)voice_map.get(voice_str[3]);
		}else{
			collection = (ArrayList)voice_map.get(voice_str[0]);
			//アプリ内課金により増えた設定セットする
			for(int i=1; i<product_id.length-1; i++){
				boolean flg = A_Data.loadBooleanData(context, product_id[i]);
				if(flg){
					ArrayList add_collection = (ArrayList)voice_map.get(voice_str[i]);
					for(int add_index=0; add_index<add_collection.size(); add_index++){
						collection.add(add_collection.get(add_index));
					}
				}
			}
		}

		return collection;
	}





	/**
	 * メニューがクリックされたときの動作
	 * @param v
	 */
	public void on_menu_click(View v){
		// Suppresses the goodbye voice in the onStop that follows.
		g_not_end_voice = true;
		Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);
		finish();
	}


	/**
	 * 時計をクリックすると、何時何分が読み上げられる。
	 * @param v
	 */
	public void on_time_click(View v){
		// Uses the same busy lock; g_time_speak tells onCompletion to play the minute clip next.
		Button menu_button = (Button)findViewById(R.id.menu_button);
		if(menu_button.isEnabled()){
			menu_button.setEnabled(false);

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Calendar cal = Calendar.getInstance();
			g_time_str = sdf.format(cal.getTime()).split(":");
			g_time_speak = true;
			speak_voice("h"+Integer.parseInt(g_time_str[0]));
		}
	}



	/**
	 * TimerとHandler
	 */
	private void set_timer_handler(){
    	// Each run updates the display and posts itself again, reading the field, so clearing
    	// runnable in onStop stops the loop.
    	runnable = new Runnable(){
	        @Override
	        public void run() {
	        	display_time();
	            handler.postDelayed(runnable, 1000);
	        }
	    };
	    handler.postDelayed(runnable, 1000);
	}

	/**
	 * 現在の時間
	 */
	private void display_time(){

		// Runs once per second from the runnable, and each run also checks the alarm.
		TextView day = (TextView)findViewById(R.id.day);
		TextView hour = (TextView)findViewById(R.id.hour);
		TextView blink = (TextView)findViewById(R.id.blink);
		TextView min = (TextView)findViewById(R.id.min);
		TextView sec = (TextView)findViewById(R.id.sec);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		SimpleDateFormat stf = new SimpleDateFormat("HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		String day_str = sdf.format(cal.getTime());

		day.setText(day_str);
		String[] time = stf.format(cal.getTime()).split(":");
		hour.setText(time[0]);
		min.setText(time[1]);
		blink.setText(":");
		A_Anime.view_appear(blink, 1000);
		sec.setText(":"+time[2]);

		//アラーム処理
		alarm_ringing();
	}


	/**
	 * 好感度のハート表示
	 */
	private void set_love_point(){
		// on_dialog_menu_click keeps heart_point within 0..9, so it indexes love_heart directly.
		String[] love_heart_str = getResources().getStringArray(R.array.love_heart);
		int love_point = A_Data.loadIntData(this, "heart_point", DEF_LOVE_POINT);

		ImageView love_heart = (ImageView)findViewById(R.id.love_heart);
		love_heart.setImageResource(get_resource_no(love_heart_str[love_point], "drawable"));
	}


    /**
     * Looks up a resource id by name at run time; an unknown name yields 0.
     */
    private int get_resource_no(String name, String type){
    	return getResources().getIdentifier(name, type, getPackageName());
    }





	/**
	 * 加速度センサーを登録する
	 */
	private void init_sensor(){
        //センサー
        g_sensor_manager = (SensorManager)getSystemService(SENSOR_SERVICE);
     	//加速度センサー
        ArrayList<List<Sensor>> sensors = new ArrayList<List<Sensor>>();
        // Only the first accelerometer in the list is used.
        sensors.add(g_sensor_manager.getSensorList(Sensor.TYPE_ACCELEROMETER));
        for( List<Sensor> sensor : sensors ){
        	if( sensor.size() > 0 ){
             	//センサ取得
             	g_sensor = sensor.get(0);
             	//イベントリスナー
             	g_is_sensor = g_sensor_manager.registerListener(this, g_sensor, SensorManager.SENSOR_DELAY_NORMAL);
        	}
         }
	}

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy){}



    @Override
    public void onSensorChanged(SensorEvent event){
        // A low-pass filter with factor 0.1 keeps 90% of the previous estimate and so tracks
        // gravity; from 0, a steady 9.8 reading gives 0.98 and then 1.862.
        if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
            // ローパスフィルタで重力成分を求める（スキップ中も平均を取る）
            currentOrientationValues[0] = event.values[0] * 0.1f + currentOrientationValues[0] * (1.0f - 0.1f);
            currentOrientationValues[1] = event.values[1] * 0.1f + currentOrientationValues[1] * (1.0f - 0.1f);
            currentOrientationValues[2] = event.values[2] * 0.1f + currentOrientationValues[2] * (1.0f - 0.1f);
            //平均値が安定するまで最初の数回はスキップ
        	if(g_sensor_skip_count<DEF_SENSOR_SKIP_MAX){
        		g_sensor_skip_count++;
        	}else{
        		action_sensor_event(event);
        	}
        }
    }



    private float[] currentOrientationValues = {0.0f, 0.0f, 0.0f};
    private float[] currentAccelerationValues = {0.0f, 0.0f, 0.0f};

    private void action_sensor_event(SensorEvent event){

        //現在の重力以外の加速度
        currentAccelerationValues[0] = event.values[0] - currentOrientationValues[0];
        currentAccelerationValues[1] = event.values[1] - currentOrientationValues[1];
        currentAccelerationValues[2] = event.values[2] - currentOrientationValues[2];

        double grav = gravityDirectionMagnitudeForMotion(
        		currentAccelerationValues[0], currentAccelerationValues[1], currentAccelerationValues[2],
        		currentOrientationValues[0], currentOrientationValues[1], currentOrientationValues[2]);
        validateGravityDirectionMagnitude(grav);
    }


    /**
     * Projects the motion onto gravity: magnitude times cosine equals the dot product divided by
     * the length of gravity, rounded to two decimals. Motion (0,0,9) with gravity (0,0,9.8) gives
     * 9 × 1 = 9.0.
     */
    private double gravityDirectionMagnitudeForMotion(double x, double y, double z, double gx, double gy, double gz) {
		double magnitude = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2));
		double cosT = (x * gx + y * gy + z * gz) / Math.sqrt((Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2)) * (Math.pow(gx, 2) + Math.pow(gy, 2) + Math.pow(gz, 2)));
		return Math.round(magnitude * cosT * 100) / 100.0;
	}

    /**
     * 計算後の処理
     * @param magnitude
     */
    private void validateGravityDirectionMagnitude(double magnitude){
		Button menu_button = (Button)findViewById(R.id.menu_button);
		if(menu_button.isEnabled()){
			// The threshold of 8 applies in either direction along gravity, so 9.0 and -9.0 both
			// trigger the shake voice; it is skipped while another voice holds the lock.
			if(Math.abs(magnitude) > DEF_MAGNITUDE){
            	speak_action("shake_voice_list");
            }
		}
	}



}
