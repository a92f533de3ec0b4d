/*
 * Shows the settings screen with the installed version name and three entries: update check,
 * feedback and help center. An update check sends the current versionName to the server. When the
 * reply has rbcode 0, a positive needupdate and a non-empty url, the url is stored and a UIHandler
 * is created and asked to show a confirm dialog. Confirming opens a progress dialog and starts a
 * background thread that streams the APK to download/greenwinter.apk on external storage, posting
 * progress and completion messages to that handler. On completion the file is handed to the system
 * installer only if its package name and signatures match the installed app.
 */
package com.fenvozo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;
import com.main.Constant;

import com.fenvozo.util.CilentAlertDialog;
import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MStartActivity;
import com.fenvozo.util.MToast;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemSetActivity extends Activity implements View.OnClickListener{
	/**
	 * Message codes handled by UIHandler: a progress tick, download finished, and update
	 * available.
	 */
	protected static final int DOWN_APK = 0;
	protected static final int DOWN_APK_OVER = 1;
	private static final int MESSAGE_NEW_VERSION=2;
	private Context mContext;
	private RelativeLayout mVersionUpdateBtn;
	private RelativeLayout mFeedbackBtn;
	private RelativeLayout mHelpcenterBtn;
	private ProgressBar mProgress;
	private CilentAlertDialog mDownloadDialog;
	/**
	 * Set by the cancel button of the progress dialog and checked by the download loop after each
	 * chunk; downloadApk resets it to false before starting.
	 */
	private boolean mInterceptFlag = false;
	private String mNewVersionUrl="";
	 /**
	  * Created in the update-check success callback; the download and install steps are only
	  * reached through its messages, so they run after it exists.
	  */
	 private Handler mUIHandler;
	/**
	 * Percent done, written by the download thread and read by UIHandler on DOWN_APK.
	 */
	private int mProgressnum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_set);
		initView();
		initEvent();
		// With no extras, getExtras returns null and the resulting exception is swallowed, so the
		// screen opens without an automatic check.
		try {
			Bundle mBundle = getIntent().getExtras();
			// An automatic update check runs only when the caller passed the string extra
			// ceckversion equal to "1".
			if (mBundle.getString("ceckversion") != null&&mBundle.getString("ceckversion", "0").equals("1")) {
			checkVersion();
		}	
		} catch (Exception e) {
		
		}
	}
	private void initView() {
		((TextView)findViewById(R.id.tv_title)).setText("系统设置");
		mVersionUpdateBtn = (RelativeLayout) findViewById(R.id.btn_versionupdate);
		mFeedbackBtn=(RelativeLayout) findViewById(R.id.btn_feedback);
		mHelpcenterBtn=(RelativeLayout) findViewById(R.id.btn_helpcenter);
		
		TextView versionTextView=(TextView)findViewById(R.id.versionTextView);
		PackageManager manager = this.getPackageManager();    
        PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
	        String version = info.versionName;
	        versionTextView.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}   
        
	}
	private void initEvent() {
		mVersionUpdateBtn.setOnClickListener(this);
		mFeedbackBtn.setOnClickListener(this);
		mHelpcenterBtn.setOnClickListener(this);
	}
	public void back(View view){
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_versionupdate:
			checkVersion();
			break;
		case R.id.btn_feedback:
			MStartActivity.go(this, FeedbackActivity.class);
			break;
		case R.id.btn_helpcenter:
			MStartActivity.go(this, HelpCenterActivity.class);
			break;
		default:
			break;
		}
	}
	
	private void checkVersion(){
		PackageManager manager = this.getPackageManager();   
		// Stays empty if the own package cannot be found, and the empty string is then sent as the
		// version.
		String appVersion="";
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);		
			appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}   
        
        RequestParams params = new RequestParams();
        params.put("version", appVersion);
        params.put("fromclient", 1);
		HttpUtil.get(Constant.SERVER_WEB_VERSION, params, new JsonHttpResponseHandler() {
			@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					
					try {
						// Replies with any rbcode other than 0 are ignored without feedback to the
						// user.
						int rbcode=response.getInt("rbcode");
						switch (rbcode) {
						case 0:
							String path=response.getString("url");
							int needupdate=response.getInt("needupdate");
							// Both a positive needupdate and a non-empty url are needed to offer
							// the update; otherwise a no-new-version toast is shown.
							if(needupdate>0&&!path.equals("")){
								mNewVersionUrl=path;
								  mUIHandler = new UIHandler();
								mUIHandler.sendEmptyMessage(MESSAGE_NEW_VERSION);									
							}else{
								MToast.show(SystemSetActivity.this, R.string.no_new_version);
							}
							
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			});
	}
	
	private void downloadApk(){
		mInterceptFlag = false;
		new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					URL url = new URL(mNewVersionUrl);  
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// Used as the divisor for the percentage; e.g. a length of 2048 after one
					// 1024-byte read gives (1024/2048)*100 = 50.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();   

					File file = new File(Environment.getExternalStorageDirectory(), "download/");
					if (!file.exists()) {
						file.mkdir();
					}
					// Fixed target path, overwritten by each download and read back by installApk.
					String apkFile = Environment.getExternalStorageDirectory() + "/download/greenwinter.apk";
					File apk = new File(apkFile);
					FileOutputStream fos = new FileOutputStream(apk);
					int count = 0; // 已经下载的大小
					byte buf[] = new byte[1024];
					while (true) {
						int numread = is.read(buf);   
						// read returns -1 at end of stream; taking the max keeps that from
						// lowering the count.
						count += Math.max(numread, 0);   
						
						mProgressnum = (int) (((float) count / length) * 100); // 计算进度条的当前位置
						// A progress message is posted for every chunk, including the final empty
						// read.
						mUIHandler.sendEmptyMessage(DOWN_APK);
						// End of stream sends DOWN_APK_OVER, which makes the handler call
						// installApk.
						if (numread <= 0) {
							mUIHandler.sendEmptyMessage(DOWN_APK_OVER);
							break;
						}

						fos.write(buf, 0, numread);
						// Cancel stops after the current chunk is written; no DOWN_APK_OVER is
						// sent, so installApk is not called for this download.
						if (mInterceptFlag) { 
							break;
						}

					}
					fos.close();
					is.close();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {              
					e.printStackTrace();
					// The dialog and toast are handled through the handler because views must not
					// be touched from this worker thread.
					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							mDownloadDialog.dismiss();
							MToast.show(SystemSetActivity.this, "下载失败");
						}
					});
				}
			}
			}).start();
	}
	private void installApk() {
		File apkfile = new File(Environment.getExternalStorageDirectory(), "download/greenwinter.apk");
		// The installer is launched only if the file exists and isSignedAsThisApp accepts it;
		// otherwise nothing happens and no message is shown.
		if (apkfile.exists() && isSignedAsThisApp(apkfile)) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
			
			startActivity(i);
			
		}
	}
	/**
	 * Returns true only when the archive parses, carries at least one signature and declares this
	 * app's package name, and when its signature array equals the installed package's element by
	 * element in order.
	 */
	private boolean isSignedAsThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	private void showDownloadDialog(){
		   final CilentAlertDialog ad=new CilentAlertDialog(SystemSetActivity.this);
		   mDownloadDialog = ad;
		   View v =  LayoutInflater.from(SystemSetActivity.this).inflate(R.layout.updateprogress, null);
		   mProgress = (ProgressBar)v.findViewById(R.id.progress);
		   ad.setTitle(R.string.title_activity_update_version);
		   ad.setMessage(v);
	         // Cancel sets the interrupt flag read by the download thread and closes the dialog.
	         ad.setNegativeButton(getResources().getString(R.string.com_btnname_cancel),
	         		new View.OnClickListener() {				
	    		    @Override
	    		    public void onClick(View v) {
	    		    	mInterceptFlag = true;
	    		    	ad.dismiss();
	    		    }
	    		});
	         // The download starts as soon as the dialog is built; mProgress is assigned above, so
	         // the progress ticks can update it.
	         downloadApk();
	}
	 private class UIHandler extends Handler {
	    	public void handleMessage(Message msg) {
	    		switch (msg.what) {
				case DOWN_APK:
					// Guards against ticks that arrive before a progress bar has been inflated.
					if (mProgress != null) {
						mProgress.setProgress(mProgressnum);						
					}	
					break;
				case DOWN_APK_OVER:
					installApk();
					break;
				case MESSAGE_NEW_VERSION:
					
					  // Yes dismisses this prompt and opens the progress dialog, which starts the
					  // download; No only dismisses it.
					  final CilentAlertDialog ad=new CilentAlertDialog(SystemSetActivity.this);
					    ad.setTitle(R.string.com_title_prompt);
						ad.setMessage(R.string.ask_if_update_app_version_activity_update_version);
						ad.setPositiveButton(SystemSetActivity.this.getString(R.string.com_positive_button_title), new View.OnClickListener() {				
							@Override
							public void onClick(View v) {
								ad.dismiss();

								showDownloadDialog();
							}
						});
						  ad.setNegativeButton(SystemSetActivity.this.getString(R.string.com_negative_button_title), new View.OnClickListener() {				
							    @Override
							    public void onClick(View v) {
							    	ad.dismiss();
							    }
							});
					break;
				default:
					break;
				}
	    }
	 }
	    
}
