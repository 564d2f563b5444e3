/*
 * Image view that loads remote images through the Universal Image Loader singleton. Images are
 * cached in memory and on disk as RGB_565 and scaled exactly. Every constructor builds a shared
 * options builder with a one-second fade-in. setSrc uses that builder as is. setSrcNoDefault adds
 * zero placeholder resources onto the same builder.
 */
package com.ralveria.baseUi;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class NetImageView extends MImageView {
	private DisplayImageOptions.Builder defaultOptions = null; 
	private DisplayImageOptions.Builder optionsBuilder;

	/** 加载完成的回调接口 */
	private OnLoadListener listener = null; 

	public interface OnLoadListener {
		public void onLoaded();
	}

	/** 加载完成的回调接口 */
	private ImageLoadingListener imageListener = new ImageLoadingListener() {

		public void onLoadingStarted(String imageUri, View view) {}

		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {}

		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if(listener != null)
				listener.onLoaded();
		}

		public void onLoadingCancelled(String imageUri, View view) {
		}

	};

	public NetImageView(Context context) {
		super(context);
		initOptions();
	}

	/**
	 * Chains to the three-argument constructor, which already calls initOptions, so the builder is
	 * built twice.
	 */
	public NetImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initOptions();
	}

	public NetImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initOptions();
	}

	/**
	 * Replaces the shared builder; calling it again discards settings added by setSrcNoDefault.
	 */
	public void initOptions(){
		optionsBuilder = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new FadeInBitmapDisplayer(1000));
	}

	/**
	 * 加载网络图片，带淡入效果
	 * */
	public void setSrc(String url){
		// Fallback only; every constructor has already created the builder.
		if(optionsBuilder == null){
			optionsBuilder = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new FadeInBitmapDisplayer(1000));	
		}
		DisplayImageOptions options = optionsBuilder.build();
		// Loading is asynchronous; the image and its fade-in appear after displayImage returns.
		ImageLoader.getInstance().displayImage(url, this, options);
	}

	/**
	 * 不设置默认图片
	 * */
	public void setSrcNoDefault(String url){
		// This fallback builder has no displayer, but the one from initOptions keeps the fade-in.
		if(optionsBuilder == null){
			optionsBuilder = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY);
		}
		// Resource id 0 means no image while loading, for an empty URI or on failure. The setters
		// change the shared builder itself, so later setSrc calls build with them too.
		DisplayImageOptions options = optionsBuilder.showImageOnLoading(0).showImageForEmptyUri(0).showImageOnFail(0).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage(url, this, options);
	}
}
