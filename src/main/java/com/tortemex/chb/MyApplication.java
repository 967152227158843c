/*
 * Sets up the process-wide image loader once when the application starts and keeps a static app
 * state that begins at -1 and is changed through setAppState.
 */
package com.tortemex.chb;

import android.app.Application;

import com.tortemex.chb.untils.Constants;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class MyApplication extends Application {
	/** Debug模式 */
	public static final boolean DEBUG = false;

	@Override
	public void onCreate() {
		super.onCreate();

		mAppState = -1;
		
		// The memory cache is an LRU of 2 MB (1024 * 1024 * 2 bytes) and images kept in memory are
		// capped at 480 by 800; the disc cache under Constants.IMAGE_LOADER_CASH has no size
		// limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
        .memoryCacheExtraOptions(480, 800)
        .denyCacheImageMultipleSizesInMemory()
        .memoryCache(new LruMemoryCache(1024 * 1024 * 2))
        .memoryCacheSize(1024 * 1024 * 2)
        .memoryCacheSizePercentage(13)
        .discCache(new UnlimitedDiscCache(new File(Constants.IMAGE_LOADER_CASH)))
        .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
        .build();

		// Must run before any other code uses ImageLoader.getInstance(), so it is done in
		// Application.onCreate.
		ImageLoader.getInstance().init(config);
	}

	public static int mAppState;

	public static void setAppState(int state) {
		mAppState = state;
	}

}
