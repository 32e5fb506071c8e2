package net.telmero.yanderex;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class A_Anime {
	
	public A_Anime() {
	}
	
    /**
     * 暗転から明るくする
     * @param View view, int _duration(ミリ秒)
     * @return void
     */
	public static void view_appear(View view, int _duration){
		//アニメーション
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(_duration);
		// Fill-after keeps the view opaque once the fade ends, instead of snapping back.
		animation.setFillAfter(true);
		view.setAnimation(animation);
	}
	
    /**
     * 明るくから暗転する
     * @param View view
     * @return void
     */
	public static void view_gone(View view){
		// Both ends are 0 and no duration is set, so the view is drawn fully transparent while
		// this animation is attached.
		AlphaAnimation animation = new AlphaAnimation(0.0f, 0.0f);
		animation.setFillAfter(false);
		view.setAnimation(animation);
		
	}

}
