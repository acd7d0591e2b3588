/*
 * Image helpers for preparing photos for upload and display. The main path decodes a file at a
 * power-of-two sample size so its long side is at most 1280 pixels, rotates it by the EXIF
 * orientation and writes a JPEG copy into the app's picture folder. The overload returns the
 * source path when the original is wanted or the copy fails. Other helpers read dimensions without
 * decoding pixels, resolve a gallery result to a path, round a resource's corners and scale a
 * bitmap.
 */
package com.Tortavex.iKuihua.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.Tortavex.iKuihua.comm.Constant;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

/** 图片工具 */
public class PicUtil {

	/**
	 * Upper bound in pixels for the long side after sampling.
	 */
	private static final int MAX_SIZE = 1280;

	/** 压缩（长边不超过1280）并按拍摄方向旋转后的副本路径，失败时返回"" */
	public static String getSmallImageFromFileAndRotaing(String path) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			// The sample doubles until the sampled long side fits. For a 4000x3000 photo, 4000/2
			// is 2000, still too large, and 4000/4 is 1000, so the sample is 4 and the decode is
			// about 1000x750. A failed bounds decode reports no size above 1280, so the sample
			// stays 1.
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				return "";
			}
			int degree = readPictureDegree(path);
			if (degree != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(degree);
				// Produces a rotated copy, and the filter flag smooths the result.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			File dir = new File(Constant.SD_DATA_PIC);
			dir.mkdirs();
			// The millisecond timestamp keeps successive copies from overwriting one another.
			File out = new File(dir, "small_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
			return out.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** isOriginal（原图）时上传原文件 */
	public static String getSmallImageFromFileAndRotaing(String path, boolean isOriginal) {
		if (isOriginal) {
			return path;
		}
		String small = getSmallImageFromFileAndRotaing(path);
		// An empty result means the copy failed, so the original file is used instead.
		return "".equals(small) ? path : small;
	}

	/**
	 * Maps the EXIF orientation tag to clockwise degrees. Any other value, including mirrored
	 * orientations, or an unreadable file gives 0.
	 */
	private static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** 图片宽高：{"width":w,"height":h} */
	public static JSONObject getPicSizeJson(String path) {
		JSONObject json = new JSONObject();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode reads the header without allocating pixels, so large photos are
		// measured cheaply.
		BitmapFactory.decodeFile(path, options);
		try {
			json.put("width", options.outWidth);
			json.put("height", options.outHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/** 相册选择结果的文件路径 */
	public static String getPicturePath(Intent data, Activity activity) {
		Uri uri = data.getData();
		if (uri == null) {
			return "";
		}
		// A file URI already carries the path. Other URIs, such as gallery content URIs, are
		// resolved through the DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = "";
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			// A null or empty cursor leaves the path as "".
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/** 圆角图片 */
	public static Bitmap getRoundedCornerBitmap(Context context, int resId, float roundPx) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The opaque rounded rectangle acts as a mask. SRC_IN then keeps the bitmap's pixels only
		// inside it, so the corners outside stay transparent.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 缩放到指定宽高 */
	public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
		Matrix matrix = new Matrix();
		// The x and y factors are independent, so aspect ratio holds only if the caller passes
		// proportional sizes; 200x100 scaled to 100x100 gives factors 0.5 and 1.0.
		matrix.postScale((float) newWidth / bitmap.getWidth(), (float) newHeight / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
