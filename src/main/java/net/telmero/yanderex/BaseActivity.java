/*
 * Base screen for the app's activities: keeps the display on, points the volume keys at the music
 * stream, and fades a white cover out on each start before calling the onSecondStart hook. It owns
 * one MediaPlayer for voice clips: speak_voice loads and starts a clip, and onCompletion runs when
 * it ends, which subclasses such as CGShowActivity override while calling super. The popup and the
 * two dialogs are stored in fields so that the public View handlers can dismiss whatever the last
 * open call created.
 */
package net.telmero.yanderex;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;

public class BaseActivity extends Activity implements Animation.AnimationListener,MediaPlayer.OnCompletionListener {

	//スタートフラグ
	private boolean b_start_flg = false;
	/**
	 * Set by openPopupButton and cleared only in on_dialog_menu_click; while it is non-null the
	 * back key is swallowed.
	 */
	PopupWindow b_popup_Window = null;
	//音楽再生
	private MediaPlayer base_voice_player = new MediaPlayer();
	
	// アラートダイアログ
	private AlertDialog base_dialog = null;
	// イエスノーアラートダイアログ
	private AlertDialog base_yes_no_dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        //ボリューム操作
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //スリープを禁止
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public void onStart() {
		super.onStart();
        // A full-screen white view is added over the content on every onStart and fades from
        // opaque to transparent in 200 ms; fill-after keeps it invisible after the fade.
        TextView txt = new TextView(this);
        txt.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
        addContentView(txt, layout);
        AlphaAnimation anime = new AlphaAnimation(1, 0);
        anime.setDuration(200);
        anime.setAnimationListener(this);
        anime.setFillAfter(true);
        // Set before the fade starts so onAnimationEnd can tell the start fade ended and run
        // onSecondStart.
        b_start_flg = true;
        txt.startAnimation(anime);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		//音楽を再生していたら停止
		voice_stop();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// A voice that still plays (one started in onStop) is released when it ends.
		if(base_voice_player.isPlaying()){
			base_voice_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer mp){
					mp.release();
				}
			});
		}else{
			base_voice_player.release();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//イベント種類判定
	    if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        //キーコード(KEYCODE)判定
	        switch (event.getKeyCode()) {
	            case KeyEvent.KEYCODE_BACK:
		        	// With no popup open, back closes the activity; with one open, back is
		        	// consumed and does nothing, so the popup must be closed through
		        	// on_dialog_menu_click.
		        	if(b_popup_Window == null){
		        		finish();
		        		return true;
		        	}
		        	return true;
		        	
	            // The menu key is consumed with no action.
	            case KeyEvent.KEYCODE_MENU:
			        return true;
			default:
	        }
	    }
	    return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Empty here; subclasses override it to run code once the start fade has finished.
	 */
	public void onSecondStart(){}
	
    @Override
    public void onAnimationEnd(Animation animation) {
    	// The flag is cleared after the call, so the hook runs once per start fade.
    	if(b_start_flg){
        	onSecondStart();
    	}
    	b_start_flg = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        
    }

    @Override
    public void onAnimationStart(Animation animation) {
        
    }

    public void on_dialog_menu_click(View v){
    	if(b_popup_Window != null){
			b_popup_Window.dismiss();
			b_popup_Window = null;
		}
    }
	
	/**
	 * ポップアップ
	 * @param String[] text
	 * @return void
	 */
	public void openPopupButton(String[] arr) {
		// No tags are passed, so the buttons get no tag.
		openPopupButton(arr, "", null);
	}

	/**
	 * ポップアップ(ボタンは5個まで)
	 * @param String[] text
	 * @return void
	 */
	public void openPopupButton(String[] arr, String title, String[] tag) {
		View base_layout = getWindow().getDecorView().findViewById(android.R.id.content);
		ViewGroup mViewGroup = (ViewGroup)((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_menu_layout, null, true);
		LinearLayout mLinearMenu = (LinearLayout)mViewGroup.findViewById(R.id.linear_menu);
		
		// Buttons are found by the ids dialog_menu_button0 to dialog_menu_button4, so more than
		// five labels opens nothing.
		if(arr.length > 5){
			return;
		}
		for(int i = 0; i < arr.length; i++){
			Button bt = (Button)mLinearMenu.findViewById(getResources().getIdentifier("dialog_menu_button" + i, "id", getPackageName()));
			bt.setText(arr[i]);
			if(tag != null){
				// Each tag is stored under the id of the string resource dialog_menu_key<i>, so
				// button 2's tag sits under dialog_menu_key2; tag needs at least as many entries
				// as arr.
				bt.setTag(getResources().getIdentifier("dialog_menu_key" + i, "string", getPackageName()),tag[i]);
			}
			bt.setVisibility(View.VISIBLE);
		}
		mLinearMenu.requestFocus();
		// The popup fills the window and is shown centred over the activity's content view.
		b_popup_Window = new PopupWindow(mViewGroup);
		b_popup_Window.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		b_popup_Window.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		b_popup_Window.setAnimationStyle(R.style.Dialog_AnimationSlideInOut);
		b_popup_Window.showAtLocation(base_layout, Gravity.CENTER, 0, 0);
	}
	
    /**
     * ボイス再生
     * @param String path
     * @return void
     */
    public void speak_voice(String path){
    	try {
			// With the "STORAGE:" prefix the rest names a file in the internal files directory
			// ("STORAGE:v1.mp3" reads getFilesDir()/v1.mp3); otherwise path names a raw resource.
			if(path.startsWith("STORAGE:")){
				String s = path.replace("STORAGE:", "");
				FileInputStream fis = new FileInputStream(getFilesDir() + "/" + s);
				  if(fis != null){
					  base_voice_player.reset();
					  base_voice_player.setDataSource(fis.getFD());
					  fis.close();
				  }
			}else{
		    	int res = getResources().getIdentifier(path , "raw" , getPackageName());
		        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + res);
				base_voice_player.reset();
				base_voice_player.setDataSource(getApplicationContext(), uri);
			}
			// prepare loads the clip synchronously before start; any failure is printed and the
			// clip simply does not play.
			base_voice_player.prepare();
			base_voice_player.seekTo(0);
			base_voice_player.setVolume(1.0f, 1.0f);
			// Set on every call because voice_stop clears it.
			base_voice_player.setOnCompletionListener(this);
			base_voice_player.setLooping(false);
			base_voice_player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * ボイス停止
     * @param void
     * @return void
     */
    public void voice_stop(){
    	//音楽を再生していたら停止
		if(base_voice_player.isPlaying()){
			// This branch is reached only while a clip is still playing, as when onStop cuts it
			// off.
			base_voice_player.stop();
			base_voice_player.setOnCompletionListener(null);
		}
    }
    
	/**
	 * Overrides should call super so the player goes through voice_stop.
	 */
	@Override
	public void onCompletion(MediaPlayer mp){
		//ボイス停止
		voice_stop();
	}
	
	/**
	 * This overload dims the background.
	 */
	public void tiny_alert_dialog(String title, String msg){
		tiny_alert_dialog(title, msg, false);
	}

	/**
	 * ダイアログ生成
	 * title = 表示するタイトル(nullなら非表示)、msg = 表示する内容(nullなら非表示)、transpare = 背景を暗くしない場合true
	 * @return void
	 */
	public void tiny_alert_dialog(String title, String msg, boolean transpare) {

		// ダイアログのレイアウト設定
		final View view = LayoutInflater.from(this).inflate(R.layout.tiny_dialog_text,
				null);

		// レイアウトからオブジェクトをとる
		TextView title_view = (TextView) view.findViewById(R.id.tiny_title);
		TextView text_view = (TextView) view.findViewById(R.id.tiny_text);

		//ダイアログを表示する。
		base_dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
		// setFlags with value 0 and mask FLAG_DIM_BEHIND clears dimming, leaving the screen behind
		// fully visible.
		if (transpare) {
			base_dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}

		// Only null hides the view; an empty string still shows it, empty.
		if (title == null) {
			title_view.setVisibility(View.GONE);
		} else {
			title_view.setText(title);
		}

		if (msg == null) {
			text_view.setVisibility(View.GONE);
		} else {
			text_view.setText(msg);
		}
		
		// The dialog is not cancelable, so only a dismiss such as on_click_ok closes it.
		base_dialog.show();

	}

	public void on_click_ok(View v){
		// Dismisses the dialog last created by tiny_alert_dialog; the field is null until one has
		// been created.
		base_dialog.dismiss();
	}
	
	public void dummy_click(View v){
		
	}
	
	public void tiny_yes_no_alert_dialog(String title, String msg, String yes, String no){
		tiny_yes_no_alert_dialog(title, msg, yes, no, false);
	}

	/**
	 * ダイアログ生成
	 * title = 表示するタイトル(nullなら非表示)、msg = 表示する内容(nullなら非表示)、yes/no = ボタンの文言、transpare = 背景を暗くしない場合true
	 * @return void
	 */
	public void tiny_yes_no_alert_dialog(String title, String msg, String yes, String no,boolean transpare) {
		// ダイアログのレイアウト設定
		final View view = LayoutInflater.from(this).inflate(R.layout.tiny_yes_no_dialog_text,
				null);

		// レイアウトからオブジェクトをとる
		TextView title_view = (TextView) view.findViewById(R.id.tiny_title);
		TextView text_view = (TextView) view.findViewById(R.id.tiny_text);
		Button ok_button = (Button) view.findViewById(R.id.ok_button);
		Button cancel_button = (Button) view.findViewById(R.id.cancel_button);
		// The caller supplies both button labels; a null label is passed straight to setText.
		ok_button.setText(yes);
		cancel_button.setText(no);
		//ダイアログを表示する。
		base_yes_no_dialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
		if (transpare) {
			base_yes_no_dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}

		if (title == null) {
			title_view.setVisibility(View.GONE);
		} else {
			title_view.setText(title);
		}

		if (msg == null) {
			text_view.setVisibility(View.GONE);
		} else {
			text_view.setText(msg);
		}
		
		base_yes_no_dialog.show();
	}

	/**
	 * Both yes and cancel only dismiss; subclasses that need the choice override these handlers.
	 */
	public void on_click_yes(View v){
		base_yes_no_dialog.dismiss();
	}
	
	public void on_click_cancel(View v){
		base_yes_no_dialog.dismiss();
	}
}
