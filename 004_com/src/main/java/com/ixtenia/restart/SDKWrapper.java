/*
 * Acts as the native controller behind the AIR calls. Its constructor logs the signing-certificate
 * digests and package name, keeps the activity, and broadcasts a jcid 1 XML message that
 * MyReceiver relays to AIR. The three dialog methods show non-cancelable alerts on that activity.
 * Their buttons broadcast XML results under jcid 3 (Show) or jcid 4 (showMessage), or, in Logout,
 * start an activity for the EndClass action and kill the process. Every broadcast is limited to
 * this app's package.
 */
package com.ixtenia.restart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.adobe.fre.FREObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SDKWrapper {
    private static final String 	TAG = "PAY168_SDKWrapper";
    /**
     * Stays null if getPackageInfo fails, and the init message then carries the text "null".
     */
    private String 					_packageName;
    private Activity 				activity;
    /**
     * Set only by startMainActivity, which is also its only reader.
     */
    private Activity 				endActivity;
    
    public SDKWrapper(Activity context, FREObject[] args) {
		// get key hash code
		try {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        // An app can have several signers, and each one gets its own digest log line.
        for (Signature signature : info.signatures) {
            // "SHA" names SHA-1, so each signature gives a 20-byte digest, logged as 28 Base64
            // characters plus the newline that DEFAULT appends.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            Log.d("-------KeyHash:------", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        this._packageName = info.packageName;
        Log.e(TAG, "PackageName=" + this._packageName);
		} catch (PackageManager.NameNotFoundException e) {
		    Log.d("KeyHash:", "wrong1");
		} catch (NoSuchAlgorithmException e) {
		    Log.d("KeyHash:", "wrong2");
		}
		Log.v(TAG, "Start Init!!!");
        // Stored after the try, so the dialogs still work when the package lookup failed.
        this.activity = context;
        
        Intent intent = new Intent(MyReceiver.MYARECEIVER_ACTION); // 發送廣播
        intent.putExtra("data", "<root><jcid>1</jcid><code>1</code><message>初始化完成</message><packageName>"+this._packageName+"</packageName></root>");
        // Restricts delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        
        
        Log.i(TAG, "Init Complete!!!");
    }
    
    /**
     * 呼叫重新登入
     * message:訊息內容
     * title:標題
     * confirmLabel:確定按鈕
     */
    public void Logout(String message , String title , String confirmLabel){
    	Log.e("logout", "----------logout--------");
    	//產生一個Builder物件
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(confirmLabel, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The intent names only an action, so the system resolves which activity handles
				// it; the package name goes along as "packName".
				Intent it = new Intent("com.ixtenia.restart.EndClass"); // 啟動EndClass對應的Activity
				activity.startActivity(it.putExtra("packName", activity.getPackageName()));
				
				// Killing the process right after the start request ends the AIR runtime, so
				// nothing in the app runs after this handler.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		// The dialog can't be dismissed with back or outside touches; the button is the only way
		// out, and pressing it ends the process.
		builder.setCancelable(false);
		builder.show();
    }
    
    /**
     * 呼叫離開遊戲
     * message:訊息內容
     * title:標題
     * cancelLabel:取消按鈕
     * confirmLabel:確定按鈕
     * 
     */
    public void Show(String message , String title , String cancelLabel, String confirmLabel){
    	Log.e("showAlert", "----------showAlert--------");
    		
    	// The positive button shows cancelLabel, starts the EndClass action and broadcasts
    	// "cancel". The negative button shows confirmLabel and only broadcasts "confirm".
    	AlertDialog.Builder builder = new AlertDialog.Builder(this.activity)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(cancelLabel, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent it = new Intent("com.ixtenia.restart.EndClass"); // 啟動EndClass對應的Activity
				Intent intent = new Intent(MyReceiver.MYARECEIVER_ACTION); // 發送廣播
				intent.putExtra("data", "<root><jcid>3</jcid><code>1</code><message>cancel</message></root>");
				intent.setPackage(activity.getPackageName());
				// The activity start is requested before the broadcast, and unlike Logout the
				// process keeps running.
				activity.startActivity(it.putExtra("packName", activity.getPackageName()));
				activity.sendBroadcast(intent);
				
			}
		}).setNegativeButton(confirmLabel, new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				Intent intent = new Intent(MyReceiver.MYARECEIVER_ACTION); // 發送廣播
				// Both Show buttons send jcid 3 and code 1; only the message text, cancel or
				// confirm, tells them apart.
				intent.putExtra("data", "<root><jcid>3</jcid><code>1</code><message>confirm</message></root>");
				intent.setPackage(activity.getPackageName());
				activity.sendBroadcast(intent);
			}
		});
		builder.setCancelable(false); //點任意處不會消失
		builder.show();
    }
    
    /**
     * 呼叫訊息
     * message:訊息內容
     * title:標題
     * cancelLabel:取消按鈕，空字串時只顯示確定按鈕
     * confirmLabel:確定按鈕
     */
    public void showMessage(String message, String title, String cancelLabel, String confirmLabel){
    	Log.e("showMessage", "----------showMessage--------");
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
    	// An empty cancelLabel gives a single button labelled confirmLabel that sends "confirm"; a null
    	// cancelLabel throws here.
    	if(cancelLabel.equals("")){
    		builder.setTitle(title)
        	.setMessage(message)
        	.setPositiveButton(confirmLabel, new AlertDialog.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			Intent intent = new Intent(MyReceiver.MYARECEIVER_ACTION); // 發送廣播
        			intent.putExtra("data", "<root><jcid>4</jcid><code>1</code><message>confirm</message></root>");
        			intent.setPackage(activity.getPackageName());
        			activity.sendBroadcast(intent);
        		}
        	});
    	}else{
    		// With two buttons, the positive one is labelled cancelLabel and sends "cancel", and the
    		// negative one is labelled confirmLabel and sends "confirm", all under jcid 4.
    		builder.setTitle(title)
        	.setMessage(message)
        	.setPositiveButton(cancelLabel, new AlertDialog.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			
        			Intent intent = new Intent(MyReceiver.MYARECEIVER_ACTION); // 發送廣播
        			intent.putExtra("data", "<root><jcid>4</jcid><code>1</code><message>cancel</message></root>");
        			intent.setPackage(activity.getPackageName());
        			activity.sendBroadcast(intent);
        		}
        	}).setNegativeButton(confirmLabel, new AlertDialog.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			
        			Intent intent = new Intent(MyReceiver.MYARECEIVER_ACTION); // 發送廣播
        			intent.putExtra("data", "<root><jcid>4</jcid><code>1</code><message>confirm</message></root>");
        			intent.setPackage(activity.getPackageName());
        			activity.sendBroadcast(intent);
        		}
        	});
    	}
    	builder.setCancelable(false); //點任意處不會消失
		builder.show();
    }
    
    /**
     * Uses mainActivity as the launching context to start a new instance of the class of the
     * activity given to the constructor; no intent flags are set.
     */
    public void startMainActivity(Activity mainActivity){
        Log.v(TAG, "Start MainActivity!!!");

        this.endActivity = mainActivity;
        Intent it = new Intent(this.endActivity, this.activity.getClass());
        this.endActivity.startActivity(it);
        Log.v(TAG, "MainActivity Complete!!!");
        
    }
}
