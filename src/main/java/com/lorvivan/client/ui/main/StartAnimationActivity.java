/*
 * Shows a swipeable intro of full-screen pages and closes when the button on the last page is
 * pressed. onCreate builds every page before the pager is attached. Each page is inflated from
 * welcome_item, gets one CONTENT image as its background, and gets a row of indicator dots with
 * its own position highlighted. parkPagerAdapter then serves those prebuilt views from list by
 * position.
 */
package com.lorvivan.client.ui.main;

import android.app.Activity;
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

public class StartAnimationActivity extends Activity {

    private ViewPager viewPager; // android-support-v4中的滑动组件
    private List<View> list; // 将要被滑动的页面list集合
    ImageView imageView;
    private boolean mIsLastPic = false;
    /**
     * Gap between neighbouring dots, split into equal side margins. Integer division gives 15 / 2
     * = 7 per side, so adjacent dots sit 14 pixels apart.
     */
    private int mPointSpacing = 15;
    private LinearLayout mPointContainer = null;
    private parkPagerAdapter adapter;

    // 引导页图片
    protected static final int[] CONTENT = new int[]{R.drawable.load1,
            R.drawable.load2, R.drawable.load3, R.drawable.load4};

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_animation);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new parkPagerAdapter();
        list = new ArrayList<View>();
        // One LayoutParams object is shared by every dot on every page.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(mPointSpacing / 2, 0, mPointSpacing / 2, 0);
        for (int i = 0; i < CONTENT.length; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.welcome_item, null);
            mPointContainer = (LinearLayout) view.findViewById(R.id.points);
            // Dot j is highlighted only when it matches page i. For example, the second page (i =
            // 1) highlights the second of four dots.
            for (int j = 0; j < CONTENT.length; j++) {
                imageView = new ImageView(this);
                imageView.setLayoutParams(lp);
                if (i == j) {
                    imageView.setBackgroundResource(R.drawable.pub_pagerindicator_point1);
                } else {
                    imageView.setBackgroundResource(R.drawable.pub_pagerindicator_point0);
                }
                mPointContainer.addView(imageView);
            }
            FrameLayout fl = (FrameLayout) view.findViewById(R.id.iv);
            fl.setBackgroundResource(CONTENT[i]);
            // Only the last page keeps its button container, which closes the pager.
            mIsLastPic = i == CONTENT.length - 1;
            if (!mIsLastPic) {
                LinearLayout ll = (LinearLayout) view.findViewById(R.id.btn);
                ll.setVisibility(View.GONE);
            }
            // Every page gets the listener, but only the last page's button container stays
            // visible.
            view.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            list.add(view);
        }

        viewPager.setAdapter(adapter);
    }

    /**
     * Serves the views built in onCreate instead of creating new ones. A removed page stays in
     * list and is added back when the pager needs it again.
     */
    class parkPagerAdapter extends PagerAdapter {

        // 销毁position位置的界面
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(list.get(position));
        }

        // 获取当前窗体界面数
        @Override
        public int getCount() {
            return list.size();
        }

        // 初始化position位置的界面
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(list.get(position));
            // The view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return list.get(position);
        }

        // 判断是否由对象生成界面
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        // 当新的页面被选中时调用
        @Override
        public void onPageSelected(int position) {
        }

        // 当前页面被滑动时调用
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // 当滑动状态改变时调用
        @Override
        public void onPageScrollStateChanged(int state) {
            adapter.notifyDataSetChanged();
        }

    }
}
