/*
 * Renders discussion posts as list_patientcomm_item rows: convert writes the author, content, time
 * and view count, stores the uid, post id and reply id as text in their own views, hides the
 * subject when it has none, and loads the author's avatar through Universal Image Loader with a
 * rounded displayer. MyImageLoadListener only logs each stage of that image load.
 */
package com.fenvozo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fenvozo.greenwinter.breath.R;

import com.fenvozo.entity.PatientCommEntity;
import com.fenvozo.util.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.x.adapter.util.ViewHolder;
import org.x.adapter.util.Xadapter;

/**
 * 讨论类型的Adapter
 */
public class PatientCommAdapter extends Xadapter<PatientCommEntity> {
	
	/**
	 * Rebuilt on every convert call, so it holds the options built for the latest row.
	 */
	private DisplayImageOptions options;
	
	public PatientCommAdapter(Context context,
			List<PatientCommEntity> listDatas) {
		super(context, listDatas, R.layout.list_patientcomm_item);
	}

	/**
	 * A view count of zero or less shows as blank text, and numeric ids go through String.valueOf,
	 * e.g. uid 42 is written as "42".
	 */
	@Override
	public void convert(ViewHolder holder, PatientCommEntity p) {
		/** 注意：要把非字符串类型的数据转换成String型 */
		holder.setText(R.id.tv_realname, p.getRealname())
			  .setText(R.id.tv_cont, p.getCont())
			  .setText(R.id.tv_addtime, p.getAddtime())
			  .setText(R.id.tv_views,
					  (p.getViews() > 0 ? String.valueOf(p.getViews()) : ""))
			  .setText(R.id.tv_uid, String.valueOf(p.getUid()))	// 设置uid
			  .setText(R.id.tv_patientcomm_id, String.valueOf(p.getPatientcomm_id()))
			  .setText(R.id.tv_creplay_id, String.valueOf(p.getCreply_id()));

		/** subject为空时隐藏 */
		TextView tvSubject = (TextView) holder.getView(R.id.tv_subject);
		// A null or empty subject hides the view; the other branch sets the text and shows it: both
		// change visibility.
		if(TextUtils.isEmpty(p.getSubject())) {
			tvSubject.setVisibility(View.GONE);
		}else{
			tvSubject.setText(p.getSubject());
			tvSubject.setVisibility(View.VISIBLE);
		}
		ImageView ivHeader = (ImageView) holder.getView(R.id.iv_header);
		
		// 初始化ImageLoader
		ImageLoader imageLoader = ImageLoader.getInstance();
		// displayImage needs the ImageLoader singleton initialised, so init with the default
		// configuration runs ahead of it on each bind.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		
		// 初始化DisplayImageOptions
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)		// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true)		// 设置下载到的图片是否缓存到磁盘卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，水平...）
		.displayer(new RoundedBitmapDisplayer(1000))	// 设置成圆角
		.build();	
		
		// 图片加载
		imageLoader.displayImage(p.getHeader(),ivHeader,options,new MyImageLoadListener());
		// Prints the attachments value to standard output; it is not placed in the row.
		System.out.println("图片数组：" + p.getAtts());
	}
	
	// 实现接口ImageLoadingListener
	class MyImageLoadListener implements ImageLoadingListener {
		RoundImageView imageView;
		
		public MyImageLoadListener(RoundImageView imageView) {
			this.imageView = imageView;
		}

		public MyImageLoadListener() {
		}

		/**
		 * All four callbacks only log under the "ImageLoading" tag; none changes the row's view or
		 * keeps the bitmap.
		 */
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			Log.d("ImageLoading", "取消加载图片");
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			Log.d("ImageLoading", "加载图片完成");
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			Log.d("ImageLoading", "加载图片失败");
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			Log.d("ImageLoading", "加载图片开始");
		}
		
	}

}
