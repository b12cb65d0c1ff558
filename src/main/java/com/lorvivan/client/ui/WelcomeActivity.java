/*
 * Shows a swipeable intro of four full-screen images. Every page is inflated up front with its own
 * row of indicator dots, and the dot at the page's own index is highlighted. Only the last page
 * shows its button. That button records isFirstIn as false in the "first_pref" preferences and
 * moves on to LoginActivity. Pages live in list, which the inner adapter serves by position
 * without rebuilding any views.
 */
package com.lorvivan.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvivan.client.R;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity {

	private ViewPager viewPager;
	private parkPagerAdapter adapter;
	private List<View> list;
	private boolean mIsLastPic = false;
	/**
	 * The array order sets the page order, and its length sets both the page count and the dot
	 * count on each page.
	 */
	protected static final int[] CONTENT = new int[] { R.drawable.load1,
			R.drawable.load2, R.drawable.load3, R.drawable.load4 };
	private int mPointSpacing = 15;
	private LinearLayout mPointContainer = null;
	ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_animation);

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		adapter = new parkPagerAdapter();
		list = new ArrayList<View>();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 15 px spacing is split across both sides: 15 / 2 = 7, so neighbouring dots sit 14 px
		// apart.
		int margin = mPointSpacing / 2;
		params.setMargins(margin, 0, margin, 0);

		for (int i = 0; i < CONTENT.length; i++) {
			View item = LayoutInflater.from(this).inflate(
					R.layout.welcome_item, null);

			mPointContainer = (LinearLayout) item.findViewById(R.id.points);

			for (int j = 0; j < CONTENT.length; j++) {
				imageView = new ImageView(this);
				imageView.setLayoutParams(params);
				// On page i, only the dot at index i gets the active image. On the third page (i =
				// 2), the third dot is highlighted.
				if (i == j) {
					imageView
							.setBackgroundResource(R.drawable.pub_pagerindicator_point1);
				} else {
					imageView
							.setBackgroundResource(R.drawable.pub_pagerindicator_point0);
				}
				mPointContainer.addView(imageView);
			}

			FrameLayout fl = (FrameLayout) item.findViewById(R.id.iv);
			fl.setBackgroundResource(CONTENT[i]);
			LinearLayout v = (LinearLayout) item.findViewById(R.id.btn);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			// A view keeps only its latest click listener, so this one is what runs when the
			// button is tapped.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences preferences = getSharedPreferences(
							"first_pref", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("isFirstIn", false);
					// commit writes synchronously, so the flag is saved before the next screen
					// starts.
					editor.commit();

					Intent intent = new Intent(WelcomeActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
			});
			// Pages are built in order and the flag is set only at the last index, so pages 0 to 2
			// hide the button and only page 3 shows it.
			if (i == (CONTENT.length - 1)) {
				mIsLastPic = true;
			}
			if (mIsLastPic) {
				v.setVisibility(View.VISIBLE);
			} else {
				v.setVisibility(View.GONE);
			}
			list.add(item);

		}
		// The adapter is attached only after list is filled, because getCount reads list.size().
		viewPager.setAdapter(adapter);
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

	}

	class parkPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the prebuilt page and returns that same view as its key, which lets
			// isViewFromObject match by identity.
			container.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached from the pager and stays in list, so it can be added again
			// when the page returns.
			container.removeView(list.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}
	}

}
