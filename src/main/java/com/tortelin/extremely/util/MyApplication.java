/*
 * Runs process-wide setup when the application starts: the image loader with its memory and disk
 * caches, the push service, crash reporting and shake feedback, and network-state tracking. The
 * current network type is read into a shared constant at startup. A receiver registered for
 * connectivity changes then keeps it current, so other code can read that constant instead of
 * querying the system.
 */
package com.tortelin.extremely.util;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.tortelin.extremely.Constant;
import com.tortelin.extremely.R;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.feedback.PgyFeedbackShakeManager;

import java.io.File;
import java.io.IOException;

public class MyApplication extends Application
{
	private static MyApplication instance;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Set first, so getInstance returns this object to code that runs during or after the rest
		// of the setup.
		instance = this;

		// 图片加载器初始化
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.ic_empty) // resource or
				// drawable
				.showImageOnFail(R.mipmap.ic_error) // resource or drawable
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();

		File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
		Log.i("cacheDir", cacheDir.getPath());
		DiskCache discCache;
		try {
			// Bounded disk cache of up to 50 MB (50*1024*1024 = 52,428,800 bytes) or 100 files,
			// with file names hashed by MD5. If the cache cannot be opened, an unbounded cache in
			// the same directory is used instead.
			discCache = new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), 50 * 1024 * 1024, 100);
		} catch (IOException e) {
			discCache = new UnlimitedDiskCache(cacheDir);
		}
		// Images kept in memory are decoded to at most 480x800, with a 2 MB frequency-limited
		// memory cache and three loader threads below normal priority. LIFO order serves the
		// newest requests first, and downloads use a 5 s connect timeout and a 30 s read timeout.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100)
				.discCache(discCache)
				.defaultDisplayImageOptions(defaultOptions)
				.imageDownloader(new BaseImageDownloader(getApplicationContext(),
						5 * 1000, 30 * 1000))
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);// 全局初始化此配置

		//推送统计初始化
		JPushInterface.init(getApplicationContext());

		//Crash初始化
		PgyCrashManager.register(this);

		//反馈
		PgyFeedbackShakeManager.register(this);

		//初始化网络环境
		Constant.sNetState= NetConnectionUtil.getNetState(this);

		//注册系统广播,监听网络改变
		SystemBroadcastReceiver systemBroadcastReceiver
				= new SystemBroadcastReceiver();
		// Registered for the life of the process, the receiver recomputes Constant.sNetState on
		// every connectivity broadcast, keeping the startup value current.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(systemBroadcastReceiver, intentFilter);


	}
	public static MyApplication getInstance()
	{
		return instance;
	}


}
