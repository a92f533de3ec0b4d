/*
 * Loads bitmaps downscaled toward a requested size and compresses them to JPEG under a size limit.
 * Both decode methods follow the same steps: decode bounds only, pick a power-of-two factor with
 * sampleSize, then decode for real. copyToCache gives a file path for images that only have a
 * content Uri.
 */
package com.fenvozo.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class BitmapTools {

	/**
	 * 按目标宽高缩小加载资源图片
	 */
	public static Bitmap decodeBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * 按目标宽高缩小加载文件图片
	 */
	public static Bitmap decodeBitmap2(Resources res, String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 把图片内容复制到缓存文件并返回其路径，用于没有文件路径的图片（如文档提供者）
	 */
	public static String copyToCache(Context context, Uri uri) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		// Each call creates a new temp file in the cache directory, and nothing here deletes it.
		File copy = File.createTempFile("pick", ".jpg", context.getCacheDir());
		FileOutputStream out = new FileOutputStream(copy);
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		out.close();
		return copy.getPath();
	}

	/**
	 * The largest power of two that keeps both sides at least the requested size.
	 */
	private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Example: a 4000x3000 image requested at 1000x700. A factor of 2 gives 2000x1500 and 4
		// gives 1000x750, both still large enough, but 8 gives 500 wide, so the result is 4.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 压缩成 JPEG，质量逐步降低直到不超过约 100KB
	 */
	public static ByteArrayInputStream comp(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality drops by 10 per pass and stops at 10, so a large image can end up above 100 KB.
		while (baos.size() > 100 * 1024 && quality > 10) {
			// reset discards the previous attempt, so the stream holds only the latest encoding.
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return new ByteArrayInputStream(baos.toByteArray());
	}
}
