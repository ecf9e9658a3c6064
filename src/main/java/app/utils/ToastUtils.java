/*
 * Shows short toast text in the middle of the screen.
 */
package app.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils
{
	public static void showToast(String msg, Context ctx)
	{
		Toast t = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
		// Zero offsets keep the toast exactly centred.
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}
}
