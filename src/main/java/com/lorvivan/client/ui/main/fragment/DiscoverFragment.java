/*
 * Discover tab: inflates its layout, wires eight entry rows to one click handler, and turns each
 * click into a screen launch. Web entries open a web activity with a page path resolved by
 * UrlDictMapping.getLocalHtml and ask it to show loading on start. The scan, prize and shake rows
 * open their own native screens instead. The view must be inflated in onCreateView before
 * onViewCreated attaches listeners, since those lookups go through mRootView.
 */
package com.lorvivan.client.ui.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvivan.client.R;
import com.lorvivan.client.ui.found.CaptureActivity;
import com.lorvivan.client.ui.found.ShakeActivity;
import com.lorvivan.client.ui.found.TakePrizeActivity;
import com.lorvivan.client.ui.web.PullrefreshWebActivity;
import com.lorvivan.client.ui.web.SimpleWebActivity;

import cordova.UrlDictMapping;

//fragment 发现
public class DiscoverFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view set in onCreateView; onViewCreated looks up ids through it, so it is only usable
     * after inflation.
     */
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.main_fragment_discover, null);
        return mRootView;
    }

    /**
     * Click listeners are attached once the view exists. Every id below must exist in
     * main_fragment_discover, or the lookup fails.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRootView.findViewById(R.id.ll_ranking).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_shopOwner).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_activity).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_scan).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_prize).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_merry).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_shake).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_shop_guide).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each case builds and starts its own intent; an id not listed falls to default and
        // nothing is started.
        Intent intent = null;
        switch (v.getId()){
            // The ranking list is the only web entry here that uses the pull-to-refresh web
            // activity; the rest use the simple one. Both receive the same "url" and
            // "show_loading_on_start" extras.
            case R.id.ll_ranking://排行榜
                intent=new Intent(getActivity(), PullrefreshWebActivity.class);
                intent.putExtra("url",UrlDictMapping.getLocalHtml("shoplist"));
                intent.putExtra("show_loading_on_start", true);
                startActivity(intent);
                break;
            case R.id.ll_shopOwner://招商加盟
                intent=new Intent(getActivity(), SimpleWebActivity.class);
                intent.putExtra("url",UrlDictMapping.getLocalHtml("shopOwner"));
                intent.putExtra("show_loading_on_start", true);
                startActivity(intent);
                break;
            case R.id.ll_activity://商圈活动
                intent=new Intent(getActivity(), SimpleWebActivity.class);
                intent.putExtra("url",UrlDictMapping.getLocalHtml("activity"));
                intent.putExtra("show_loading_on_start", true);
                startActivity(intent);
                break;
            // These three native screens get no extras and are launched through the host
            // activity's startActivity rather than the fragment's.
            case R.id.ll_scan://扫一扫
                intent = new Intent(getActivity(), CaptureActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.ll_prize://领奖
                intent = new Intent(getActivity(), TakePrizeActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.ll_shake://摇一摇
                intent = new Intent(getActivity(), ShakeActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.ll_shop_guide://店铺指南
                intent=new Intent(getActivity(), SimpleWebActivity.class);
                intent.putExtra("url",UrlDictMapping.getLocalHtml("shop_guide"));
                intent.putExtra("show_loading_on_start", true);
                startActivity(intent);
                break;
            // The merry row loads the page registered under the key "joy", not a key matching its
            // id.
            case R.id.ll_merry://欢乐颂
                intent=new Intent(getActivity(), SimpleWebActivity.class);
                intent.putExtra("url",UrlDictMapping.getLocalHtml("joy"));
                intent.putExtra("show_loading_on_start", true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
