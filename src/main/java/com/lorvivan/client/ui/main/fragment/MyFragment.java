/*
 * Shows the "my" page, whose rows each open another screen, and a dot that flags news. The dot is
 * set from the application's news flag and NewsDao.num() when the view is built, from the count
 * again on every resume, and by any "com.lorvivan.info" broadcast that mReceiver catches while it
 * is registered. The receiver is registered in onCreateView and in onResume and unregistered in
 * onStop, and each registration is followed by starting the PushReceiver service. onClick maps
 * each row id to its target screen.
 */
package com.lorvivan.client.ui.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvivan.client.R;
import com.lorvivan.client.application.MApplication;
import com.lorvivan.client.receiver.PushReceiver;
import com.lorvivan.client.ui.settings.SettingsActivity;
import com.lorvivan.client.ui.sqlite.NewsDao;
import com.lorvivan.client.ui.sqlite.NewsSqliteOpenHelper;
import com.lorvivan.client.ui.web.SimpleWebActivity;

import cordova.UrlDictMapping;

import org.json.JSONArray;

public class MyFragment extends Fragment implements View.OnClickListener {
	private View mRootView;
	private ImageView dot;
	/**
	 * Built in onCreateView after the helper has prepared the database; its num() result drives
	 * the dot, and a value above zero shows it.
	 */
	NewsDao dao;
	private MApplication app;
	RelativeLayout rl_no_appointment;

	private JSONArray detailEntity = new JSONArray();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.main_fragment_my, null);
		NewsSqliteOpenHelper helper = new NewsSqliteOpenHelper(
				getActivity());
		// Opening the writable database once creates or upgrades the tables before NewsDao reads
		// from them; it is closed again at once.
		helper.getWritableDatabase();
		helper.close();
		dao = new NewsDao(getActivity());

		// Later code reads this field: onResume and mReceiver both set its visibility.
		dot = (ImageView) mRootView.findViewById(R.id.iv_dot2);
		mRootView.findViewById(R.id.ll_coupon).setOnClickListener(this);
		mRootView.findViewById(R.id.ll_news).setOnClickListener(this);
		mRootView.findViewById(R.id.ll_collection).setOnClickListener(this);
		mRootView.findViewById(R.id.ll_settings).setOnClickListener(this);
		mRootView.findViewById(R.id.ll_attention).setOnClickListener(this);
		mRootView.findViewById(R.id.ll_myAppointment).setOnClickListener(this);
		app = (MApplication) getActivity().getApplication();
		if (app.getNewsInfo().equals("has")) {
			dot.setVisibility(View.VISIBLE);
		}
		// Both branches set the visibility, so the count check decides what the dot shows when the
		// view is first built.
		if (dao.num() > 0) {
			dot.setVisibility(View.VISIBLE);
		} else {
			dot.setVisibility(View.GONE);
		}
		// The action string must match the one the broadcasting side sends, or mReceiver never
		// fires.
		IntentFilter filter = new IntentFilter("com.lorvivan.info");
		getActivity().registerReceiver(mReceiver, filter);
		Intent intent1 = new Intent(getActivity(), PushReceiver.class);
		getActivity().startService(intent1);
		return mRootView;
	}

	@Override
	public void onStop() {
		super.onStop();
		// This pairs with the registration in onResume, so no broadcast reaches the dot between
		// onStop and the next resume.
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("com.lorvivan.info");
		getActivity().registerReceiver(mReceiver, filter);
		Intent intent1 = new Intent(getActivity(), PushReceiver.class);
		getActivity().startService(intent1);
		// Checking the count again on resume lets the dot follow any change made while a screen
		// opened from onClick was in front.
		if (dao.num() > 0) {
			dot.setVisibility(View.VISIBLE);
		} else {
			dot.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Every row except settings opens SimpleWebActivity with a local page looked up by key
		// through UrlDictMapping.getLocalHtml and with "show_loading_on_start" set to true;
		// settings opens SettingsActivity instead, and ids not listed here do nothing.
		switch (v.getId()) {
		case R.id.ll_myAppointment:


			Intent myAppointment = new Intent(getActivity(),
					SimpleWebActivity.class);
			myAppointment.putExtra("url",
					UrlDictMapping.getLocalHtml("myAppointment"));
			myAppointment.putExtra("show_loading_on_start", true);
			startActivity(myAppointment);

			break;

		case R.id.ll_coupon:

			Intent intent = new Intent(getActivity(), SimpleWebActivity.class);
			intent.putExtra("url", UrlDictMapping.getLocalHtml("coupon"));
			intent.putExtra("show_loading_on_start", true);
			startActivity(intent);

			break;

		case R.id.ll_news:
			Intent intentNews = new Intent(getActivity(),
					SimpleWebActivity.class);
			intentNews.putExtra("url", UrlDictMapping.getLocalHtml("messages"));
			intentNews.putExtra("show_loading_on_start", true);
			startActivity(intentNews);
			break;

		case R.id.ll_collection:

			Intent intentCollection = new Intent(getActivity(),
					SimpleWebActivity.class);
			intentCollection
					.putExtra("url", UrlDictMapping.getLocalHtml("favor"));
			intentCollection.putExtra("show_loading_on_start", true);
			startActivity(intentCollection);

			break;

		case R.id.ll_attention:
			Intent attention = new Intent(getActivity(),
					SimpleWebActivity.class);
			attention.putExtra("url",
					UrlDictMapping.getLocalHtml("attention"));
			attention.putExtra("show_loading_on_start", true);
			startActivity(attention);
			break;

		case R.id.ll_settings:

			startActivity(new Intent(getActivity(), SettingsActivity.class));

			break;
		}
	}

	/**
	 * 收到新消息广播时显示提示红点
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Any "com.lorvivan.info" broadcast lights the dot, without checking the database count.
		@Override
		public void onReceive(Context context, Intent intent) {
			dot.setVisibility(View.VISIBLE);

		}
	};
}
