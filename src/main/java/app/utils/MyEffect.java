package app.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class MyEffect
{
	/**
	 * Fades the tapped view in from 30% so the user sees the tap.
	 */
	public static void playClickedEffect(View v)
	{
		AlphaAnimation effect = new AlphaAnimation(0.3f, 1f);
		effect.setDuration(200);
		v.startAnimation(effect);
	}
}
