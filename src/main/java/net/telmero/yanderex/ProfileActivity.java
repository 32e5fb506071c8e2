/*
 * Shows a profile panel that slides on horizontal flicks across the background and plays a voice
 * on a tap. onTouch compares rawX between the down and up events. g_now_moving and g_now_speaking
 * block a new slide or voice until the onAnimationEnd and onCompletion overrides clear them, and
 * g_profile_appear records whether the panel can slide out or back in next.
 */
package net.telmero.yanderex;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class ProfileActivity extends BaseActivity implements View.OnTouchListener {
	private float g_position;
	private boolean g_profile_appear;
	private boolean g_now_moving;
	private boolean g_now_speaking;

	//[Activity LifeCycle]プロフィール詳細
	@Override
	public void onCreate(Bundle savedInstanceState){
		g_position = 0.0F;
		g_profile_appear = true;
		g_now_moving = false;
		g_now_speaking = false;
		super.onCreate(savedInstanceState);
		//Layoutファイルの読み込み
		setContentView(R.layout.profile_layout);
		View v = findViewById(R.id.back);
		v.setOnTouchListener(this);
	}
	public void on_click_menu_return(View v){
		//戻るをタップしたらメニューへ戻る。
		Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);
		finish();
	}
	//タッチON/OFF処理

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int touchedPointCount = event.getPointerCount();
		// Multi-pointer gestures do nothing but are still consumed, because true is returned.
		if(touchedPointCount <= 1){
			float x = 0.0F;

			// ACTION_MASK strips the pointer-index bits from the action. Only the down and up
			// events act.
			switch(event.getAction() & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN:
				{
					x = event.getRawX();
					g_position = x;
				}
				break;
			case MotionEvent.ACTION_UP:
				{
					if(!g_now_moving){
						x = event.getRawX();
						// vx is positive for leftward movement: a down at x 300 and an up at x 200
						// gives 100, which is over 60, so a shown panel hides. A value of -100
						// shows a hidden panel, |vx| under 5 counts as a tap, and distances from 5
						// to 60 do nothing.
						float vx = g_position - x;
						if(vx > 60 && g_profile_appear){
							//フリック右 →　左移動
							move_profile(-1);
							g_now_moving = true;
						}else if(vx < -60 && !g_profile_appear){
							//フリック左　→　右移動
							move_profile(1);
							g_now_moving = true;
						}else if(Math.abs(vx) < 5 && !g_now_speaking){
							//フリックが短い場合はボイスを流す
							speak_voice("p1_omake05");
							g_now_speaking = true;
						}
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			default:
				break;

			}
		}
		return true;
	}

	//プロフィール画面移動

	private void move_profile(int flg){
		ImageView v = (ImageView) findViewById(R.id.profile);
		// The disappear animation is the default, and flg 1 switches to the appear animation.
		// g_profile_appear changes when the animation starts, not when it ends.
		Animation anim = AnimationUtils.loadAnimation(this, R.animator.profile_disappear_anime);
		g_profile_appear = false;
		if(flg == 1){
			anim = AnimationUtils.loadAnimation(this, R.animator.profile_appear_anime);
			g_profile_appear = true;
		}
		anim.setAnimationListener(this);
		v.startAnimation(anim);
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		super.onAnimationEnd(animation);
		g_now_moving = false;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		super.onCompletion(mp);
		g_now_speaking = false;
	}
	@Override
	public void onSecondStart() {
		super.onSecondStart();
		g_now_moving = false;
		// onSecondStart returns to the shown state and unblocks flicks.
		g_profile_appear = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		finish();
	}
}
