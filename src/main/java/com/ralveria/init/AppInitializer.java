/*
 * Static application setup and teardown. init stores the context, sets up ScreenAdapter,
 * configures the image loader, starts the NetworkManager and registers shared services in
 * AppRegistry. shutdown clears the registry, stops the task executor and the network manager. init
 * must run first, since shutdown and getNetworkClient dereference the network manager it creates.
 */
package com.ralveria.init;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ralveria.baseUi.ScreenAdapter;
import com.ralveria.core.common.AppRegistry;
import com.ralveria.core.common.TaskExecutor;
import com.ralveria.core.config.ConfigLoader;
import com.ralveria.util.CrashHelper;
import com.ralveria.core.msg.EventBus;
import com.ralveria.c.network.NetworkManager;
import com.ralveria.c.network.NetworkMonitor;
import com.ralveria.c.update.app.AppUpdateManager;
import com.ralveria.widget.dialog.DialogManager;

public class AppInitializer {
	private static Context appContext;
	private static NetworkManager networkService;

	/**
	 * Delegates to the TaskExecutor singleton and returns its int result unchanged.
	 */
	public static int submitTask(Runnable task){
		return TaskExecutor.getInstance().execute(task);
	}
	
	public static void shutdown(){
		AppRegistry.clear();
		appContext = null;
		
		TaskExecutor.getInstance().shutdown();
		// Throws NullPointerException if init never ran.
		networkService.stop();
	}

	public static void init(Context context, Handler handler) {
		appContext = context;
		
		ScreenAdapter.init(appContext);
		ScreenAdapter.logDeviceInfo(appContext);

		// A tenth of the maximum heap, so a 256 MB limit gives about 25.6 MB for the memory cache.
		int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 10);
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY);
		// Keeps one cached size per image in memory and caps the disk cache at 100 MB.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.denyCacheImageMultipleSizesInMemory()
			.memoryCacheSize(memCacheSize)
			.defaultDisplayImageOptions(options.build())
			.diskCacheSize(100 * 1024 * 1024)
			.build();
		// Must happen before any NetImageView loads, as the ImageLoader singleton refuses to
		// display until initialized.
		ImageLoader.getInstance().init(config);
		networkService = new NetworkManager().start(context);

		AppRegistry.init();
		AppRegistry.setContext(context);
		// A no-argument Handler binds to the calling thread's Looper, so init has to run on a
		// thread that has one, such as the main thread.
		AppRegistry.setHandler(new Handler());
		AppRegistry.setMessageManager(new EventBus());
		AppRegistry.setDialogHelper(DialogManager.getInstance());
		AppRegistry.setSharedPrefs(ConfigLoader.getInstance(context));
		AppRegistry.setNetworkManager(networkService);
		AppRegistry.setCrashHelper(new CrashHelper(context));
		AppRegistry.setUpdateManager(new AppUpdateManager(context));
	}

	public static NetworkMonitor getNetworkClient() {
		// Fails with a NullPointerException until init has created the network manager.
		return networkService.getMonitor();
	}
}
