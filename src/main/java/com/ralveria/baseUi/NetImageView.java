package com.ralveria.baseUi;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.d.a.b.a.d;
import com.d.a.b.a.f;
import com.d.a.b.c_2;
import com.d.a.b.d_2;

/**
 * An image view that loads its picture from a URL through the globally configured image loader.
 */
public class NetImageView extends MImageView {
	private c_2.a defaultOptions = null; 
	private c_2.a optionsBuilder;

	/** 加载完成的回调接口 */
	private OnLoadListener listener = null; 

	public interface OnLoadListener {
		public void onLoaded();
	}

	/** 加载完成的回调接口 */
	private d imageListener = new d() {

		public void a(String imageUri, View view) {}

		public void a(String imageUri, View view,
				com.d.a.b.a.b failReason) {}

		public void a(String imageUri, View view,
				Bitmap loadedImage) {
			// The listener is called only when loading succeeds; start, failure and cancel
			// callbacks do nothing.
			if(listener != null)
				listener.onLoaded();
		}

		public void b(String imageUri, View view) {
		}

	};

	public NetImageView(Context context) {
		super(context);
		initOptions();
	}

	public NetImageView(Context context, AttributeSet attrs) {
		// This delegates to the three-argument constructor, which already calls initOptions, so
		// the options are built twice.
		this(context, attrs, 0);
		initOptions();
	}

	public NetImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initOptions();
	}

	public void initOptions(){
		// 1000 is passed to the display step built here, which setSrc uses for its fade-in effect.
		optionsBuilder = new c_2.a()
			.a(true).b(true)
			.a(Bitmap.Config.RGB_565)
			.a(f.EXACTLY)
			.a(new com.d.a.b.c.b(1000));
	}

	/**
	 * 加载网络图片，带淡入效果
	 * */
	public void setSrc(String url){
		// A constructor always builds the options first, so this branch runs only if the field was
		// cleared in between.
		if(optionsBuilder == null){
			optionsBuilder = new c_2.a()
			.a(true)
			.b(true)
			.a(Bitmap.Config.RGB_565)
			.a(f.EXACTLY)
			.a(new com.d.a.b.c.b(1000));	
		}
		c_2 options = optionsBuilder.a();
		d_2.a().a(url, this, options);
	}

	/**
	 * 不设置默认图片
	 * */
	public void setSrcNoDefault(String url){
		if(optionsBuilder == null){
			optionsBuilder = new c_2.a()
			.a(true)
			.b(true)
			.a(Bitmap.Config.RGB_565)
			.a(f.EXACTLY);
		}
		// This changes the shared builder in place, so a later call to setSrc also gets the values
		// that were reset here.
		c_2 options = optionsBuilder.a(0).b(0).c(0).a(f.EXACTLY).b(true).a(Bitmap.Config.RGB_565).a();
		d_2.a().a(url, this, options);
	}
}
