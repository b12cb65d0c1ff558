package com.lorvivan.client.ui.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvivan.client.R;
import com.lorvivan.client.common.network.UrlConstants;
import com.lorvivan.client.common.utils.ImageLoadUtil;
import com.lorvivan.client.entites.home.BannerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：ViewPager 显示 BannerItem 的图片，叠加一排指示点。
 * 指示点容器的大小、背景、位置、图片、间距、可见性及自动轮播由 R.styleable.MyBanner 属性设置
 */
public class MyBanner extends FrameLayout {

	public interface OnBannerListener {
		void onBannerClick(int position);

		void onBannerChanged(int position);
	}

	private final ViewPager mPager;
	private final LinearLayout mPoints;
	private final int mFocusedImg, mUnfocusedImg, mPointSpacing, mInterval;
	private final boolean mAutoPlay;
	private OnBannerListener mListener;

	// 自动轮播：最后一张之后回到第一张
	private final Runnable mAutoPlayTask = new Runnable() {
		@Override
		public void run() {
			int count = mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
			if (count > 1) {
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % count);
			}
			postDelayed(this, mInterval);
		}
	};

	public MyBanner(Context context) {
		this(context, null);
	}

	public MyBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		int dp8 = (int) (8 * context.getResources().getDisplayMetrics().density);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyBanner);
		mFocusedImg = a.getResourceId(R.styleable.MyBanner_pointFocusedImg, R.drawable.pub_pagerindicator_point1);
		mUnfocusedImg = a.getResourceId(R.styleable.MyBanner_pointUnfocusedImg, R.drawable.pub_pagerindicator_point0);
		mPointSpacing = a.getDimensionPixelSize(R.styleable.MyBanner_pointSpacing, dp8);
		mAutoPlay = a.getBoolean(R.styleable.MyBanner_pointAutoPlayAble, false);
		mInterval = a.getInt(R.styleable.MyBanner_pointAutoPlayInterval, 3000);
		int edge = a.getDimensionPixelSize(R.styleable.MyBanner_pointEdgeSpacing, dp8);
		mPoints = new LinearLayout(context);
		mPoints.setGravity(Gravity.CENTER);
		mPoints.setPadding(edge, edge, edge, edge);
		mPoints.setBackground(a.getDrawable(R.styleable.MyBanner_pointContainerBackground));
		mPoints.setVisibility(a.getInt(R.styleable.MyBanner_pointVisibility, View.VISIBLE));
		LayoutParams pointsLp = new LayoutParams(
				a.getLayoutDimension(R.styleable.MyBanner_pointContainerWidth, LayoutParams.MATCH_PARENT),
				a.getLayoutDimension(R.styleable.MyBanner_pointContainerHeight, LayoutParams.WRAP_CONTENT),
				a.getInt(R.styleable.MyBanner_pointGravity, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		a.recycle();

		mPager = new ViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mPoints, pointsLp);
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectPoint(position);
				if (mListener != null) {
					mListener.onBannerChanged(position);
				}
			}
		});
	}

	/**
	 * 显示一组轮播图（替换之前的），点击第 position 张回调 onBannerClick(position)
	 */
	public void setViewPagerViews(Context context, List<BannerItem> items, OnBannerListener listener) {
		mListener = listener;
		final List<ImageView> views = new ArrayList<ImageView>();
		mPoints.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			final int position = i;
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoadUtil.displayImage(UrlConstants.getResourceUrl(items.get(i).getPicId()), image);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onBannerClick(position);
				}
			});
			views.add(image);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = i == 0 ? 0 : mPointSpacing;
			mPoints.addView(new ImageView(context), lp);
		}
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		selectPoint(0);
		startAutoPlay();
	}

	private void selectPoint(int position) {
		for (int i = 0; i < mPoints.getChildCount(); i++) {
			((ImageView) mPoints.getChildAt(i)).setImageResource(i == position ? mFocusedImg : mUnfocusedImg);
		}
	}

	private void startAutoPlay() {
		removeCallbacks(mAutoPlayTask);
		if (mAutoPlay) {
			postDelayed(mAutoPlayTask, mInterval);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAutoPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mAutoPlayTask);
		super.onDetachedFromWindow();
	}
}
