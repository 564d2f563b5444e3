/*
 * Builds an image carousel from a ViewPager, with a tip line at the bottom left and a centred row
 * of dots. Setters only store values and return this for chaining; nothing is built until start.
 * start creates one ImageView per URL, asks the loader to fill each one once, installs an adapter
 * over those fixed views and selects the start page. showPage keeps the tip and the dot colours in
 * step with the selected page. Auto-play reposts itself every autoPlayDuration ms until
 * stopAutoPlay or the next start removes it.
 */
package com.ralveria.cloudgameclient.widget.xbanner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图: pages of pictures loaded by the BannerLoader, with a tip and a row of dots, turning by itself
 * every autoPlayDuration ms once started.
 */
public class XBanner extends RelativeLayout {
	/** setIndicatorMode: a dot for each page. */
	private static final int INDICATOR_DOT = 1;
	/**
	 * Width and height of a dot in pixels, not scaled for density.
	 */
	private static final int DOT_SIZE = 12;

	private final ViewPager pager;
	private final LinearLayout indicator;
	private final TextView tipView;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
	/**
	 * Empty defaults let start and showPage run before the setters; the setters keep the caller's
	 * list itself, so changes made to it before start are used.
	 */
	private List<String> data = new ArrayList<String>();
	private List<String> tips = new ArrayList<String>();
	private BannerLoader loader;
	private int indicatorMode;
	private int startPosition;
	/**
	 * Read again at every repost, so a new value applies from the next wait.
	 */
	private int autoPlayDuration = 5000;
	private int dotMarginH, dotMarginV;
	private boolean autoPlay;

	private final Runnable autoPlayTask = new Runnable() {
		@Override
		public void run() {
			if (data.size() > 1) {
				// Wraps to the first page: with 3 pages, page 2 goes to (2 + 1) % 3 = 0. With one
				// page or none nothing moves, but the task still reposts itself.
				pager.setCurrentItem((pager.getCurrentItem() + 1) % data.size(), true);
			}
			postDelayed(this, autoPlayDuration);
		}
	};

	public XBanner(Context context) {
		this(context, null);
	}

	public XBanner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The pager is added first, so the tip and the dots added after it draw over the pages.
	 */
	public XBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		tipView = new TextView(context);
		tipView.setTextColor(Color.WHITE);
		LayoutParams tipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tipParams.addRule(ALIGN_PARENT_BOTTOM);
		tipParams.addRule(ALIGN_PARENT_LEFT);
		addView(tipView, tipParams);

		indicator = new LinearLayout(context);
		LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
		indicatorParams.addRule(CENTER_HORIZONTAL);
		addView(indicator, indicatorParams);
	}

	public XBanner setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
		return this;
	}

	/** The picture URLs, one page each. */
	public XBanner setData(List<String> data) {
		this.data = data;
		return this;
	}

	public XBanner setLoader(BannerLoader loader) {
		this.loader = loader;
		return this;
	}

	public XBanner setIndicatorMode(int mode) {
		indicatorMode = mode;
		return this;
	}

	public XBanner setStartPosition(int position) {
		startPosition = position;
		return this;
	}

	/** A tip for each page, shown at the bottom left. */
	public XBanner setTips(List<String> tips) {
		this.tips = tips;
		return this;
	}

	public XBanner setAutoPlayDuration(int duration) {
		autoPlayDuration = duration;
		return this;
	}

	/** Padding of the pages: left and right, top and bottom. */
	public XBanner setPadding(int horizontal, int vertical) {
		// Pads the pager only, so the tip and dots stay at the banner's own edges.
		pager.setPadding(horizontal, vertical, horizontal, vertical);
		return this;
	}

	/** Margins around each dot: left and right, top and bottom. */
	public XBanner setIndicatorMargin(int horizontal, int vertical) {
		dotMarginH = horizontal;
		dotMarginV = vertical;
		return this;
	}

	public XBanner setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
		return this;
	}

	/** Builds the pages from the data set so far, shows the start page and starts auto-play if set. */
	public void start() {
		// Pages are built once here and kept for the adapter's life, so the loader runs once per
		// page rather than each time the pager instantiates it. Without a loader the pages stay
		// blank.
		final List<ImageView> pages = new ArrayList<ImageView>();
		for (String url : data) {
			ImageView page = new ImageView(getContext());
			page.setScaleType(scaleType);
			if (loader != null) {
				loader.load(getContext(), url, page);
			}
			pages.add(page);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key object, so identity is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// setOnPageChangeListener replaces the previous listener, so repeated start calls do not
		// stack them.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});

		// Dots from an earlier start are cleared before rebuilding. For any mode but INDICATOR_DOT
		// the row stays empty and showPage colours nothing.
		indicator.removeAllViews();
		if (indicatorMode == INDICATOR_DOT) {
			for (int i = 0; i < pages.size(); i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DOT_SIZE, DOT_SIZE);
				params.setMargins(dotMarginH, dotMarginV, dotMarginH, dotMarginV);
				indicator.addView(new View(getContext()), params);
			}
		}
		// Clamps the start page into range: with 4 pages, -1 gives 0 and 9 gives 3; with no pages
		// it is 0.
		int position = pages.isEmpty() ? 0 : Math.min(Math.max(startPosition, 0), pages.size() - 1);
		pager.setCurrentItem(position, false);
		// Called directly because the pager may report no page change when the chosen item is
		// already current, as page 0 is on a fresh adapter.
		showPage(position);

		// Pending runs are removed first, so repeated start calls never run two auto-play loops.
		stopAutoPlay();
		if (autoPlay) {
			postDelayed(autoPlayTask, autoPlayDuration);
		}
	}

	public void stopAutoPlay() {
		removeCallbacks(autoPlayTask);
	}

	private void showPage(int position) {
		// A page without a tip shows empty text.
		tipView.setText(position < tips.size() ? tips.get(position) : "");
		for (int i = 0; i < indicator.getChildCount(); i++) {
			// A fresh oval for each dot: white for the selected page, grey for the others.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == position ? Color.WHITE : Color.GRAY);
			indicator.getChildAt(i).setBackgroundDrawable(dot);
		}
	}
}
