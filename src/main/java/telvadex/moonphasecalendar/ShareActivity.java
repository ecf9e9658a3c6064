/*
 * Shows a share screen whose three buttons each check the network and then send a store link for
 * this app through Facebook, email or Twitter. onCreate must run first: it completes linkApp,
 * which all three share methods read. The Twitter and email paths also write the launcher icon as
 * a PNG into the public Pictures folder and attach it as a file URI. The Facebook and Twitter
 * paths prefer an installed app found by querying the PackageManager, and otherwise open a web
 * share page with a VIEW intent.
 */
package telvadex.moonphasecalendar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import app.utils.CheckInternet;
import app.utils.MyEffect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public class ShareActivity extends Activity{
	String shareContent = new String();
	/**
	 * Only a prefix until onCreate appends the package id, so the share methods need onCreate to
	 * have run.
	 */
	String linkApp = "https://play.google.com/store/apps/details?id=";
	View shareFb;
	View shareEmail;
	View shareTwitter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		
		AppController.sendAnalytics("Android_Hien Thi Share App", "Hien Thi Share App");
		
		setTitle("Share application");
		// linkApp becomes the store URL plus this package id, e.g.
		// "...details?id=telvadex.moonphasecalendar". It is appended once per activity instance,
		// and all three share methods read it.
		linkApp += getPackageName();
		shareContent = linkApp;
		
		// Each lookup expects the share layout to hold the id; a null result would make the
		// setOnClickListener call below throw.
		shareFb = findViewById(R.id.share_fb);
		shareEmail = findViewById(R.id.share_email);
		shareTwitter = findViewById(R.id.share_twitter);
		
		shareFb.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		        MyEffect.playClickedEffect(v);
		        // Every button runs the same gate: play the click effect, then toast and return
		        // early when no network is reported, so the share method only runs when a
		        // connection is found.
		        if (CheckInternet.isNetworkAvailable(ShareActivity.this.getApplicationContext()) == false) {
		          Toast.makeText(ShareActivity.this.getApplicationContext(),
		            "No internet connection available", Toast.LENGTH_SHORT).show();
		          return;
		        }
		        shareFacebook();
		      }
		    });
		
		shareEmail.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		        MyEffect.playClickedEffect(v);
		        		       
		        if (CheckInternet.isNetworkAvailable(ShareActivity.this.getApplicationContext()) == false) {
		          Toast.makeText(ShareActivity.this.getApplicationContext(),
		            "No internet connection available", Toast.LENGTH_SHORT).show();
		          return;
		        }
		        shareEmail();
		      }
		    });
		
		shareTwitter.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		        MyEffect.playClickedEffect(v);
		        if (CheckInternet.isNetworkAvailable(ShareActivity.this.getApplicationContext()) == false) {
		          Toast.makeText(ShareActivity.this.getApplicationContext(),
		            "No internet connection available", Toast.LENGTH_SHORT).show();
		          return;
		        }
		        shareTwitter();
		      }
		    });
	}
	
	public void shareFacebook() {
		String link = linkApp;
	    Intent share = new Intent(android.content.Intent.ACTION_SEND);
	    share.setType("text/plain");        

	    boolean found = false;
	    share.putExtra(Intent.EXTRA_TEXT, link);
	    PackageManager pm = getPackageManager();
	    
	    // Flag 0 lists every activity that accepts a plain-text SEND; the first whose lowercased
	    // package name starts with the Facebook app id is pinned with setPackage, which skips the
	    // chooser.
	    List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
	    
	    for (final ResolveInfo app : activityList) {
	        if ((app.activityInfo.packageName).toLowerCase().startsWith("com.facebook.katana")) {
	            share.setPackage(app.activityInfo.packageName);
	            found = true;
	            break;
	        }
	    }
	    
	    // Fall back to the web sharer when the Facebook app is not installed
	    if (!found) {
	        final String urlToShare = "https://www.facebook.com/sharer/sharer.php?u=" + link;
	        share = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToShare));
	    }
	    
	    // Launches either the pinned SEND intent or the VIEW intent; if no activity can handle it,
	    // startActivity throws ActivityNotFoundException.
	    startActivity(share);
	}
	
	public void shareTwitter() {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        String textTweet = new String();
        textTweet = getString(R.string.share_twitter);
                
        // The tweet is the share_twitter string, a blank line, then the store link.
        textTweet+="\n\n"+ linkApp;
        share.setType("*/*");        
        share.putExtra(android.content.Intent.EXTRA_TEXT, textTweet);
        // MATCH_DEFAULT_ONLY keeps only activities in the default category, the ones an implicit
        // startActivity can reach.
        List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
        boolean found = false;
        
        // Convert drawable to bitmap and save to SD   
        Bitmap ic_launcher = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        // This method and shareEmail write to this same fixed path, so each share overwrites the
        // last file.
        File filePath = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + "/ic_launcher.png");
        try (OutputStream fOut = new FileOutputStream(filePath)) {
            ic_launcher.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }   
        
        // Add bitmap to intent
        Uri imgUri = Uri.parse("file://"+ filePath.getPath());
        share.putExtra(Intent.EXTRA_STREAM, imgUri);
        
        for (Iterator<ResolveInfo> it = activityList.iterator(); it.hasNext();){
         ResolveInfo info = it.next();
         // setClassName names the exact activity, not just the package, so the first matching
         // Twitter activity receives the SEND.
         if (info.activityInfo.packageName.startsWith("com.twitter.android")){
          share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
          found = true;
          break;
         }
        }
        if (found){
         startActivity(share);
        } else {
   	     Intent i = new Intent();
   	     i.putExtra(Intent.EXTRA_TEXT, textTweet);
   	     i.setAction(Intent.ACTION_VIEW);
   	     // Uri.encode escapes the newlines and the link so the whole text fits in the tweet page's
   	     // text parameter; the toast appears after that page is started.
   	     i.setData(Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(textTweet)));
   	     startActivity(i);
         Toast.makeText(getApplicationContext(), "No Twitter app found...", Toast.LENGTH_SHORT).show();	  
        }
	}
	
	public void shareEmail() {
	    // With the mailto: data set below, SENDTO is matched only by apps that handle mailto
	    // links; no address is given, so the user enters the recipient.
	    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
	    
	    emailIntent.setType("image/*");
	    emailIntent.setData(Uri.parse("mailto:"));
	    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Moon Phase Calendar");
	    
	    String textEmail = new String();
	    textEmail = getString(R.string.share_email);
                
        textEmail+="\n\n"+ linkApp;
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, textEmail);
        
        // Convert drawable to bitmap and save to SD   
        Bitmap ic_launcher = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        File filePath = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + "/ic_launcher.png");
        try (OutputStream fOut = new FileOutputStream(filePath)) {
            ic_launcher.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }   
        
        // Add bitmap to intent
        Uri imgUri = Uri.parse("file://"+ filePath.getPath());
        emailIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
	    
	    // resolveActivity returns null when no app accepts the intent; the method then returns
	    // silently, with no message.
	    if (emailIntent.resolveActivity(getPackageManager()) != null) 
	    {
	        // The chooser asks the user to pick an email app each time, and request code 1 tags
	        // any result.
	        startActivityForResult(Intent.createChooser(emailIntent, "Send email"),1);
	    }
	}	
}
