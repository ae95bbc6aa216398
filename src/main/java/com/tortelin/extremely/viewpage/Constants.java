/*
 * Holds app-wide image loading settings: a shared Universal Image Loader instance, one set of
 * display options for it, and a developer-mode flag.
 */
package com.tortelin.extremely.viewpage;

import android.graphics.Bitmap;

import com.tortelin.extremely.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public final class Constants {

	public static ImageLoader imageLoader = ImageLoader.getInstance();

	public static class Config {
		public static final boolean DEVELOPER_MODE = false;
	}

	public static DisplayImageOptions IM_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.bg_empty_scorll) // 设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.mipmap.ic_error)// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.mipmap.ic_error) // 设置图片加载/解码过程中错误时候显示的图片
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisc(false)// 设置下载的图片是否缓存在SD卡中
			.build();// 构建完成
}
