/*
 * Activity for the app information screen, plus static helpers that other screens can call to send
 * feedback by email or open the store listing. onCreate restores MyGlobal's saved models when
 * MyGlobal reports them released, and onStop saves them, so state survives the process being
 * stopped while this screen is open. Showing the screen and each helper call are reported through
 * AppController.sendAnalytics.
 */
package telvadex.moonphasecalendar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import app.model.MyGlobal;
import app.utils.MyEffect;
import app.utils.deviceinfo.MyDeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class Info extends Activity
{
    @Override
    protected void onStop()
    {
        super.onStop();
        // Saved on every stop, because the process may be ended in the background and onCreate
        // then restores from this save.
        MyGlobal.saveModels(getApplicationContext());
    }

    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (MyGlobal.isResourceReleased(getApplicationContext()))
        {
            MyGlobal.khoitaoLaituSaveModel(this);
        }
        setContentView(R.layout.info);
        AppController.sendAnalytics("Android_Hien Thi App Info", "Hien Thi App Info");

        TextView info_email1 = (TextView) findViewById (R.id.info_email1);
        info_email1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyEffect.playClickedEffect(v);
                sendFeedbackEmail(Info.this);
            }
        });
        findViewById(R.id.toolbarinfo_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                backVe();
            }
        });

    }
    void backVe()
    {
        // Behaves as the system back button does for this activity.
        super.onBackPressed();
    }
    /**
     * Opens an email chooser with a subject, the recipient and device details as the body. It
     * attaches the launcher icon after writing it as a PNG into the public Pictures directory. The
     * caller must be an Activity because the chooser is started for a result with request code 1.
     */
    public static void sendFeedbackEmail(Activity context)
    {
        AppController.sendAnalytics("Android_Hien Thi Feedback", "Hien Thi Feedback");
        String sub = "Feedback - Moon Phase Calendar Android";
        String emaillist[] = { "support@moonphase.example" };
        String deviceinfo = MyDeviceInfo.getAllDeviceInfo(context);

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("image/*");
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, sub);
        intent.putExtra(Intent.EXTRA_EMAIL, emaillist);
        intent.putExtra(Intent.EXTRA_TEXT, deviceinfo);

        Bitmap bmpattachImg = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher);
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + "/ic_launcher.png";
        File attachImg = new File(path);
        // try-with-resources closes the stream even when compress fails. The failure is only
        // printed, and the attachment path is still added below.
        try (OutputStream fout = new FileOutputStream(attachImg))
        {
            bmpattachImg.compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + attachImg.getPath()));

        // If no installed app can handle the intent, nothing is shown and the method returns
        // quietly.
        if (intent.resolveActivity(context.getPackageManager()) != null)
        {
            context.startActivityForResult(Intent.createChooser(intent, "Choose email"), 1);
        }
    }

    /**
     * Opens the store listing for this package through the market scheme. It falls back to the web
     * store page when no app handles that scheme.
     */
    public static void rateapp(Activity context)
    {
        AppController.sendAnalytics("Android_Hien Thi Rate App", "Hien Thi Rate App");
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try
        {
            context.startActivity(goToMarket);
        }
        catch (ActivityNotFoundException e)
        {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }
}
