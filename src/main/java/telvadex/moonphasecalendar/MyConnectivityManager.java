/*
 * Receives broadcasts and, whenever CheckInternet reports a usable network, calls
 * MainActivity.checkAndKhoitaoQuangcaoFull with the receiving context.
 */
package telvadex.moonphasecalendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.utils.CheckInternet;

public class MyConnectivityManager extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        if (CheckInternet.isNetworkAvailable(context))
        {
            MainActivity.checkAndKhoitaoQuangcaoFull(context);
        }
    }
}
