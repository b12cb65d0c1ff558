/*
 * Home tab: sizes a banner to the screen width, fills it first from a cache and then from the
 * server, and routes nav buttons and banner taps to other screens. displayBanner runs inside
 * onCreateView, so each time the view is created a loading dialog is shown and a banner request is
 * sent. mBannerItems is the shared state: it is replaced when a fresh list arrives and read by
 * onBannerClick, so a tap position indexes whatever list was last handed to the banner. A
 * connectivity receiver is registered in onStart and removed in onStop.
 */
package com.lorvivan.client.ui.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvivan.client.R;
import com.lorvivan.client.common.CacheConstants;
import com.lorvivan.client.common.cache.CacheManager;
import com.lorvivan.client.common.network.RequestCallback;
import com.lorvivan.client.common.network.RequestHelper;
import com.lorvivan.client.common.network.ResponseEntity;
import com.lorvivan.client.common.utils.Tools;
import com.lorvivan.client.entites.home.BannerItem;
import com.lorvivan.client.ui.common.dialog.LoadingDialog;
import com.lorvivan.client.ui.common.widget.MyBanner;
import com.lorvivan.client.ui.found.CaptureActivity;
import com.lorvivan.client.ui.map.MapActivity;
import com.lorvivan.client.ui.park.ParkActivity;
import com.lorvivan.client.ui.web.PullrefreshWebActivity;
import com.lorvivan.client.ui.web.SimpleWebActivity;
import com.lorvivan.client.ui.wholesale.ProductDetailActivity;
import com.lorvivan.client.ui.wholesale.ProductListActivity;

import cordova.UrlDictMapping;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener, MyBanner.OnBannerListener {

    private static final String TAG = HomeFragment.class.getName();

    public static final int WIFI_VALIDATE_REQUEST_CODE = 100;//wifi验证请求码

    /**
     * Banner height as a fraction of screen width; on a 1080-pixel-wide screen the banner is
     * (int)(1080 * 0.55) = 594 pixels tall.
     */
    private static final float TOP_PIC_HEIGHT_FACTOR = 0.55f;

    private View mRootView;

    private MyBanner mBanner;

    private LoadingDialog mLoading;

    private ImageView mBtnShake;

    /**
     * Items currently behind the banner, from cache or from the latest server reply; not null once
     * displayBanner has run its first lines.
     */
    private List<BannerItem> mBannerItems;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.main_fragment_home, null);
        // Created before displayBanner, which shows it at once; the request callbacks cancel it.
        mLoading = new LoadingDialog(getActivity());

        mBanner = (MyBanner) mRootView.findViewById(R.id.layout_banner);
        int screenWidth = Tools.getScreenWidth(getActivity());
        int topPicHeight = (int) (screenWidth * TOP_PIC_HEIGHT_FACTOR);
        // The cast expects the banner to sit in a RelativeLayout in main_fragment_home; setting
        // the params back applies the new height.
        RelativeLayout.LayoutParams pagerLp = (RelativeLayout.LayoutParams) mBanner.getLayoutParams();
        pagerLp.height = topPicHeight;
        mBanner.setLayoutParams(pagerLp);
        // Called only after mBanner is found and sized, because displayBanner may fill it straight
        // from cache.
        displayBanner();

        mRootView.findViewById(R.id.nav_btn_wholesale).setOnClickListener(this);
        mRootView.findViewById(R.id.nav_btn_cheap).setOnClickListener(this);
        mRootView.findViewById(R.id.nav_btn_park).setOnClickListener(this);
        mRootView.findViewById(R.id.nav_btn_scan).setOnClickListener(this);
        mRootView.findViewById(R.id.nav_btn_guide).setOnClickListener(this);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @SuppressWarnings("unchecked")
    private void displayBanner(){
        mLoading.show();

        // The public data cache holds the list stored by an earlier successful request; showing it
        // first gives the banner content before the network answers.
        mBannerItems = (List<BannerItem>) CacheManager.getPublicDataCache().getCache(CacheConstants.HOME_BANNER_ITEMS);
        if(null == mBannerItems){
            mBannerItems = new ArrayList<>();
        }
        // An empty list is not handed to the banner, so with no cache the banner stays blank until
        // the server replies.
        if(mBannerItems.size() > 0){
            mBanner.setViewPagerViews(getActivity(), mBannerItems, HomeFragment.this);
        }

        // No parameters are sent; the reply's data object is read for a "list" array of banner
        // entries.
        RequestHelper.sendAsyncRequest("/WTCManager/rest/home/homePageADAction.do?method=loadBannerList", null, new RequestCallback() {
            @Override
            public void onSuccess(ResponseEntity response) {
                System.out.println("onSuccess");
                if(response.isSuccess()){
                    JSONArray list = response.getDataObject().optJSONArray("list");
                    // A missing or empty list leaves mBannerItems and the cache untouched, so
                    // cached banners stay on screen.
                    if(null != list && list.length() > 0){
                        mBannerItems = new ArrayList<BannerItem>();
                        for(int i=0;i<list.length();i++){
                            // Each entry maps picId, destination, paramsStr, type and refId into a
                            // BannerItem; type decides what a tap does in onBannerClick.
                            final JSONObject item = Tools.getJsonObject(list, i);
                            BannerItem bannerItem = new BannerItem(
                                    Tools.getJsonString(item, "picId"),
                                    Tools.getJsonString(item, "destination"),
                                    Tools.getJsonString(item, "paramsStr"),
                                    Tools.getJsonInt(item, "type"),
                                    Tools.getJsonString(item, "refId"));
                            mBannerItems.add(bannerItem);
                        }
                        // Cached under the same key read above, so the next view creation starts
                        // with this list.
                        CacheManager.getPublicDataCache().putCache(CacheConstants.HOME_BANNER_ITEMS, mBannerItems);
                        if(mBannerItems.size() > 0){
                            mBanner.setViewPagerViews(getActivity(), mBannerItems, HomeFragment.this);
                        }
                    }
                }
                // Cancelled whether or not the response reports success, so the dialog closes once
                // the request completes.
                mLoading.cancel();
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                // On failure the banner keeps whatever was shown from cache.
                mLoading.cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.nav_btn_wholesale://商品批发
                intent = new Intent(getActivity(), ProductListActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_btn_cheap://实惠街
                intent=new Intent(getActivity(), PullrefreshWebActivity.class);
                intent.putExtra("url",UrlDictMapping.getLocalHtml("cheap"));
                intent.putExtra("show_loading_on_start", true);
                startActivity(intent);
                break;
            case R.id.nav_btn_park://停车
                intent = new Intent(getActivity(), ParkActivity.class);
                startActivity(intent);
                break;
            // Navigation opens the map on floor F1 with an empty address.
            case R.id.nav_btn_guide://导航
                intent = new Intent(getActivity(), MapActivity.class);
                intent.putExtra("map_floor","F1");
                intent.putExtra("map_address","");
                startActivity(intent);
                break;
            case R.id.nav_btn_scan://扫一扫
                intent = new Intent(getActivity(), CaptureActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBannerChanged(int position) {

    }

    @Override
    public void onBannerClick(int position) {
        // position indexes mBannerItems, the same list last passed to setViewPagerViews.
        BannerItem bannerItem = mBannerItems.get(position);
        // Type 0 opens the activity detail page with refId as the id parameter; refId 42 gives the
        // activityDetail page followed by ?id=42.
        if(bannerItem.getType() == 0){//活动

            Intent intent=new Intent(getActivity(), SimpleWebActivity.class);
            intent.putExtra("url", UrlDictMapping.getLocalHtml("activityDetail") +"?id="+bannerItem.getRefId());
            intent.putExtra("show_loading_on_start", true);
            startActivity(intent);

        }

        // Type 1 opens the native product detail only when refId is non-empty; with an empty refId
        // the tap does nothing.
        if(bannerItem.getType() == 1 && !bannerItem.getRefId().equals("")){//商品
            Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
            intent.putExtra("product_id", bannerItem.getRefId());
            startActivity(intent);
        }

        // Type 2 opens the shop3 page with refId as storeId. A type other than 0, 1 or 2 starts
        // nothing.
        if(bannerItem.getType() == 2){//店铺

            Intent intent=new Intent(getActivity(), SimpleWebActivity.class);
            intent.putExtra("url", UrlDictMapping.getLocalHtml("shop3")+ "?storeId=" +bannerItem.getRefId());
            intent.putExtra("show_loading_on_start", true);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }



    //wifi验证请求流程相关: registered from onStart to onStop
    @Override
    public void onStart() {
        super.onStart();
        // Listens for connectivity change broadcasts only while the fragment is started.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; the two must stay balanced, since unregistering
        // a receiver that is not registered throws.
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * Created with the fragment, so the same instance is registered and unregistered across every
     * start/stop cycle.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            }
        }
    };

}
