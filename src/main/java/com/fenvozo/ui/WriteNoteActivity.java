/*
 * Lets a user write a post with a subject, text and pictures, then sends it to a server. Pictures
 * come from a gallery picker or the camera. Each one is shown as a thumbnail and its file path is
 * appended to picPaths. On publish, each path is decoded again, compressed and uploaded on its
 * own. Every successful upload adds the returned src to the static atts list, and once atts is as
 * long as picPaths, publish posts the text with those srcs joined. With no pictures, publish runs
 * at once without them. The camera path and the chosen paths survive recreation through the
 * saved-state bundle.
 */
package com.fenvozo.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import fenvozo.greenwinter.breath.R;
import com.main.Constant;

import com.fenvozo.util.BitmapTools;
import com.fenvozo.util.HttpUtil;
import com.fenvozo.util.MStartActivity;
import com.fenvozo.util.MToast;
import com.custom.view.LoadDialog;
import com.custom.view.LoginToast;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写帖子界面，编写帖子信息，上传到服务器
 *
 */
public class WriteNoteActivity extends Activity implements View.OnClickListener{
	//显示上传到信息界面图标的布局
	private LinearLayout layoutInfoImg;
	//上传帖子的 主题
	private EditText etSubject;
	//上传帖子的内容
	private EditText etCont;
	//上传图片的地址集合
	private List<String> picPaths=new ArrayList<String>();
	//上传帖子的图片地址，多个用逗号分隔
	private static List<String> atts=new ArrayList<String>();
	
	//发表帖子--发布
	private TextView tvPublish;
	//从图片库选择图片
	private ImageView selectPhoto;
	//用摄像机拍照
	private ImageView tackPhoto;
	//拍摄照片存放的本地地址(需要上传的图片)
	private String tackPhotoPath;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_note);
		
		// initView must come before initEvent, because the listeners attach to the views it looks
		// up.
		initView();
		initEvent();
		if (savedInstanceState != null) {
			tackPhotoPath = savedInstanceState.getString("tackPhotoPath");
			// Each restored path goes through showPhoto, which rebuilds its thumbnail and adds it
			// again to picPaths, starting empty in the new instance.
			for (String path : savedInstanceState.getStringArrayList("picPaths")) {
				showPhoto(path);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 相机打开时界面可能被重建，保留拍照路径和已选的图片
		outState.putString("tackPhotoPath", tackPhotoPath);
		// A copy is made because picPaths is declared as a List, while the bundle needs an
		// ArrayList.
		outState.putStringArrayList("picPaths", new ArrayList<String>(picPaths));
	}
	
	private void initView() {
		tvPublish=(TextView) findViewById(R.id.tv_publish);
		selectPhoto=(ImageView) findViewById(R.id.iv_select_photo);
		tackPhoto=(ImageView) findViewById(R.id.iv_tack_photo);
		
		layoutInfoImg=(LinearLayout) findViewById(R.id.layout_info_photo);
		
		etSubject=(EditText) findViewById(R.id.et_subject);
		etCont=(EditText) findViewById(R.id.et_cont);
	}

	private void initEvent() {
		tvPublish.setOnClickListener(this);
		selectPhoto.setOnClickListener(this);
		tackPhoto.setOnClickListener(this);
	}
	
	/**
	 * 选择相册图片
	 */
	private void selectPhoto(int requestCode){
		// Any picker app may answer; the chosen picture comes back as a Uri in onActivityResult's
		// data.
		Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
		getAlbum.setType("image/*");
		startActivityForResult(getAlbum, requestCode);
	}
	
	/**
	 * 用摄像机拍照
	 */
	public void tackPhoto(int requestCode) {
		// The camera is told to write to external storage, so it is only started when that storage
		// is mounted.
		if (Environment.getExternalStorageState().equals(Environment.
				MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			String dir_path = Environment.getExternalStorageDirectory()+ 
					File.separator + Environment.DIRECTORY_DCIM+ 
					File.separator + "Camera";
			String file_path = dir_path + File.separator + getPhotoFileName();
			
			File file_go = new File(file_path);
			// The camera sends no path back when EXTRA_OUTPUT is given, so the path is kept here
			// for the 20001 branch of onActivityResult.
			tackPhotoPath=file_path;
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file_go));
			startActivityForResult(intent,requestCode);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored; the codes match those onClick passes, 10001 for the gallery
		// and 20001 for the camera.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10001:
				showSelectPhoto(requestCode,data);
				break;
			case 20001:
				showPhoto(tackPhotoPath);
				break;
			}
		}
	}
	
	public void showSelectPhoto(int requestCode, Intent data){
		Uri originalUri = data.getData();
		String[] proj = { MediaStore.Images.Media.DATA };
		// The DATA column gives a file path, which is what showPhoto and later
		// BitmapTools.decodeBitmap2 take.
		// Without one (a documents provider, say), the picture's content is copied to a cache file.
		Cursor cursor = managedQuery(originalUri, proj, null, null, null);
		// A null cursor or a missing DATA column gives -1; an empty result makes moveToFirst
		// false; each case leaves path null.
		int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		boolean found = column_index >= 0 && cursor.moveToFirst();
		String path = found ? cursor.getString(column_index) : null;
		if (path == null) {
			try {
				path = BitmapTools.copyToCache(this, originalUri);
			} catch (IOException e) {
				e.printStackTrace();
				MToast.show(this, "读取图片失败");
				return;
			}
		}
		
		System.out.println("选择图片路径："+path);
		showPhoto(path);
	}
	
	// 显示图片
	private void showPhoto(String path) {
		// A width of 0 with weight 1 shares the row evenly, so each new thumbnail narrows the ones
		// already shown.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight=1;
		params.setMargins(8, 8, 8, 8);
		params.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
		// This 400x400 decode is only for display; publishing decodes the same path again at
		// 480x800.
		Bitmap bitmap = BitmapTools.decodeBitmap2(getResources(), path, 400, 400);
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(params);
		imageView.setImageBitmap(bitmap);
		layoutInfoImg.addView(imageView);
		picPaths.add(path);
		
		System.out.println("图片地址集合长度："+picPaths.size());
	}

	/*
	 * 用当前时间给照片命名
	 */
	private String getPhotoFileName() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(new Date()) + ".jpg";
	}
	
	/**
	 * Returns true only when PackageManager reports the camera permission as granted for this
	 * package.
	 */
	public boolean isOpenCam() {
		PackageManager pm = getPackageManager();
		if (pm.checkPermission(Manifest.permission.CAMERA, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}   
	
    public void back(View view){
    	// finish only schedules the close, so the clearing below still runs.
    	finish();
    	if (picPaths!=null) {
    		picPaths.clear();
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_select_photo:
			selectPhoto(10001);
			break;
		case R.id.iv_tack_photo:
			tackPhoto(20001);
			break;
		case R.id.tv_publish:
			if (picPaths.size()>0) {
				//清除上一次上传返回的图片地址
				atts.clear();
				// One upload is started per picture; atts fills in the order the success callbacks
				// arrive.
				for (int i = 0; i < picPaths.size(); i++) {
					Bitmap bitmap=BitmapTools.decodeBitmap2(getResources(), picPaths.get(i), 480, 800);
					
					System.out.println("上传图片的大小：----:"+bitmap.getByteCount());
					
					//用字节流压缩图片
					ByteArrayInputStream isBm=BitmapTools.comp(bitmap);
				    // On a ByteArrayInputStream not yet read, available() is the whole compressed
				    // size in bytes.
				    long totalSize=isBm.available();
				    
				    System.out.println("压缩后文件总大小：----:"+(totalSize / 1024)+"kb");
					//图片转字节流上传到服务器
				    uploadPic(isBm, getPhotoFileName());
				}
			}else {
				// With no pictures the post is sent at once, and publish adds no atts parameter.
				publish(null);
			}
			break;
		}
	}
	
	/**
	 * 将需要上传的图片转字节流上传到服务器
	 * @param fileInputStream
	 * @param filenName
	 */
	private void uploadPic(InputStream fileInputStream,String filenName){
		HttpUtil.uploadFile(fileInputStream, filenName, new JsonHttpResponseHandler(){
			// Each upload handler owns its own dialog, shown in onStart and dismissed in onFailure
			// or onFinish.
			private LoadDialog dialog=new LoadDialog(WriteNoteActivity.this);
			@Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dialog.dismiss();
				MToast.show(WriteNoteActivity.this, "服务器异常，上传图片失败！");
				
                System.out.println("onFail--"+responseString);
            }
            @Override
            public void onStart() {
            	dialog.show();
                System.out.println("开始上传图片");
            }
            @Override
            public void onFinish() {
            	dialog.dismiss();
                System.out.println("上传图片结束");
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            	try {
					int rbcode=response.getInt("rbcode");
					
					System.out.println("上传图片返回："+response.toString());
					
					// rbcode -1 shows a failure toast, 0 takes fileinfo.src, and any other value
					// does nothing.
					switch (rbcode) {
					case -1:
						MToast.show(WriteNoteActivity.this, "失败");
						break;
					case 0:
						JSONObject fileinfo=response.getJSONObject("fileinfo");
						String src=fileinfo.getString("src");
						
						System.out.println("上传图片返回的src:"+src);
						
						atts.add(src);
						
						// The post goes out only when every picture has a src; if any upload fails
						// or returns -1, the count never reaches picPaths.size() and nothing is
						// sent.
						if (atts.size()==picPaths.size()) {
							publish(atts);
						}
						
						System.out.println("要上传的图片地址集合："+atts.size());
						break;	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
		});
	}
	/**
	 * 发布帖子
	 */
	private  void publish(List<String>atts){
		String cont=etCont.getText().toString();
		String subject=etSubject.getText().toString();
		
		// Only the content is required; an empty subject is still sent.
		if (TextUtils.isEmpty(cont)) {
			MToast.show(this, "帖子内容不能为空！");
		}else{
			 RequestParams params=new RequestParams();
			 params.put("cont", cont);
			 params.put("subject", subject);
			 if (atts!=null) {
				StringBuffer buffer=new StringBuffer();
				for (int i = 0; i < atts.size(); i++) {
					buffer.append(atts.get(i)).append(",");
				}
				System.out.println("图片地址集合："+buffer.substring(0, buffer.length()-1).toString());
				// Each src is followed by a comma and the last one is cut off, so ["a","b"]
				// becomes "a,b," and then "a,b".
				params.put("atts", buffer.substring(0, buffer.length()-1).toString());
			}
			
			// rbcode 0 opens WardmateTalkActivity and closes this screen, -1 asks the user to log
			// in again, and -2 reports failure.
			HttpUtil.post(Constant.SERVER_PATIENTCOMM_ADD,params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						int rbcode=response.getInt("rbcode");
						switch (rbcode) {
						case 0:
							MToast.show(WriteNoteActivity.this, "发帖成功！");
							MStartActivity.go(WriteNoteActivity.this, WardmateTalkActivity.class);
							finish();
							break;
						case -1:
							//提示重新登陆
							new LoginToast(WriteNoteActivity.this).show();
							break;
						case -2:
							MToast.show(WriteNoteActivity.this, "发帖失败！");
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
