package com.garvalin.mobilejet.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 图片加载(Universal Image Loader)的配置
 */
public class InitImageviewConfig {

	/**
	 * 初始化图片加载器(只初始化一次)
	 */
	public static void init(Context context, ImageLoader imageLoader) {
		if (!imageLoader.isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.defaultDisplayImageOptions(getImageOptions())
					.build();
			imageLoader.init(config);
		}
	}

	public static DisplayImageOptions getImageOptions() {
		return getImageOptions(-1);
	}

	/**
	 * @param defaultDrawable 加载中/失败时显示的图片, -1 表示不显示
	 */
	public static DisplayImageOptions getImageOptions(int defaultDrawable) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565);
		if (defaultDrawable != -1) {
			builder.showStubImage(defaultDrawable)
					.showImageForEmptyUri(defaultDrawable)
					.showImageOnFail(defaultDrawable);
		}
		return builder.build();
	}

	/**
	 * 启动图: 只缓存到磁盘
	 */
	public static DisplayImageOptions getSplashImageOptions() {
		return new DisplayImageOptions.Builder()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 广告图: 按控件大小拉伸
	 */
	public static DisplayImageOptions getAdImageOptions(ImageLoader imageLoader) {
		return new DisplayImageOptions.Builder()
				.cacheInMemory()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public static DisplayImageOptions getAdvertImageOptions(ImageLoader imageLoader) {
		return getAdImageOptions(imageLoader);
	}
}
