/*
 * Shows a paged wholesale product list with a banner of featured products above it and a
 * slide-down strip of categories, and each of the three is filled by its own asynchronous request.
 * onCreate builds the product adapter first and then sends the category, banner and first-page
 * requests. getData appends each page to productList and feeds lAdapter, while pageNumber and type
 * decide what the next request asks for; the pull-to-refresh handler and the category click both
 * change them. Paging is driven by MyTask, which polls the scroll view from a Timer thread and, on
 * reaching a new bottom, hands off through upDateUI to the UI thread. The Timer is replaced in
 * onResume and cancelled in onStop.
 */
package com.lorvivan.client.ui.wholesale;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lorvivan.client.R;
import com.lorvivan.client.application.GlobalVars;
import com.lorvivan.client.common.network.RequestCallback;
import com.lorvivan.client.common.network.RequestHelper;
import com.lorvivan.client.common.network.RequestParam;
import com.lorvivan.client.common.network.ResponseEntity;
import com.lorvivan.client.common.network.UrlConstants;
import com.lorvivan.client.common.utils.ImageLoadUtil;
import com.lorvivan.client.common.utils.ParamBuilder;
import com.lorvivan.client.entites.wholesale.CategoryEntity;
import com.lorvivan.client.entites.wholesale.ProductDetailEntity;
import com.lorvivan.client.ui.common.BaseActivity;
import com.lorvivan.client.ui.common.adapter.BaseAdapterHelper;
import com.lorvivan.client.ui.common.adapter.QuickAdapter;
import com.lorvivan.client.ui.common.dialog.LoadingDialog;
import com.lorvivan.client.ui.common.widget.HorizontalListView;
import com.lorvivan.client.ui.common.widget.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListActivity extends BaseActivity {

	/**
	 * Rebuilt by initBanner each time a banner reply with at least one item arrives, so it always
	 * wraps the current bannerList.
	 */
	private QuickAdapter<?> 			adapter;					//用来轮播的list
	private QuickAdapter<?>				hAdapter;					//category的adapter
	private QuickAdapter<ProductDetailEntity>	lAdapter;			//产品列表的adapter
	
	/**
	 * Static, so every instance of this activity shares it; getBanner clears and refills it, and
	 * the banner click reads it by row position.
	 */
	public static List<ProductDetailEntity> bannerList = new ArrayList<ProductDetailEntity>();		//用于全局存储图片列表

	private int 			index=0;
	private int 			pageSize = 10;
	/**
	 * 1 means a fresh list: getData clears everything before asking for page 1. Each bottom
	 * reached while hasMore is true adds one, and a failed later page steps it back.
	 */
	private int 			pageNumber = 1;
	/**
	 * Taken from the latest accepted reply and false until then, so no second page is asked for
	 * before the first page has answered.
	 */
	private Boolean			hasMore = false;
	
	private LoadingDialog	mloading;					//等待loading层

	private MyListView 		mListView;
	private MyListView 		bListView;
	HorizontalListView 		hListView;
	
	PullToRefreshScrollView mPullRefreshScrollView;		//下拉刷新的scrollView
	private List<ProductDetailEntity> productList = new ArrayList<ProductDetailEntity> ();
	private List<CategoryEntity> categoryList = new ArrayList<CategoryEntity> ();
	
	private LinearLayout 	mAppointment;			//已预约的布局
	private RelativeLayout	mBanner;				//banner的父布局
	private LinearLayout 	mWtc_tui;				//为您推荐文字
	private View 			mLine;					//选中category的划线
	
	private ValueAnimator 	anim;					//动画
	private String 			type = "";
	/**
	 * True means the category strip is hidden, so the next header click slides it in.
	 */
	private Boolean 		show = true;			//控制显示
	/**
	 * -1 marks no category; the category adapter compares it with each row position to show the
	 * underline.
	 */
	private int 			selectItem = -1;		//控制是否选中这个item
	/**
	 * Scroll Y at which a bottom was last handled; MyTask fires only when the bottom lies at a
	 * different Y.
	 */
	private int 			mLastBottomY = 0;
	
	private Timer 			mTimer;					//时间任务
	private TimerTask 		mTask; 
	/**
	 * Counts the list requests. Only the reply to the latest one is used, so a page asked for
	 * before a refresh or a category change never mixes into the new list.
	 */
	private int 			mRequestCount = 0;

	@Override
	protected void onResume() {
		super.onResume();
		mLastBottomY = 0;
		// A cancelled Timer cannot be scheduled again, so every resume needs a fresh Timer and
		// task; the previous one is cancelled first, as a resume need not follow onStop. The first
		// check runs after 500 ms, then every 100 ms until onStop cancels it. Resetting
		// mLastBottomY here lets a bottom position that was already handled trigger a load again.
		mTimer.cancel();
		mTimer = new Timer();
		mTask = new MyTask();
		mTimer.schedule(mTask, 500, 100);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the bottom polling while the activity is not visible; onResume schedules a new
		// task.
		mTimer.cancel();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);

		setActivityHeader("一件批发");
		// Created here so that the first onResume has a Timer to cancel; onResume replaces it
		// before anything is scheduled.
		mTimer = new Timer();
		mTask = new MyTask();
		
		setHeaderBackOnclick(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mloading = new LoadingDialog(this);
		setHeaderRightOnClick(true, "类别", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The strip's top margin drives the slide: -50dp keeps it above its slot and 0
				// shows it. Each animation runs 750 ms, and the update listener writes every
				// animated value into the same LayoutParams object and sets it back so the layout
				// is redone.
				RelativeLayout.LayoutParams shrinkParams = (RelativeLayout.LayoutParams)hListView.getLayoutParams();
				if (show==true) {
					show =false;
					mLine.setVisibility(View.VISIBLE);
					hListView.setVisibility(View.VISIBLE);
					anim = ValueAnimator.ofFloat(ImageLoadUtil.dip2px(ProductListActivity.this, -50), 0);
					anim.setDuration(750);
					anim.start();
				} else {
					show =true;
					anim = ValueAnimator.ofFloat(0, ImageLoadUtil.dip2px(ProductListActivity.this, -50));
					anim.setDuration(750);
					anim.start();
					// When hiding, the strip and line are made invisible after 500 ms, while the
					// margin animation lasts 750 ms.
					hListView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mLine.setVisibility(View.INVISIBLE);
							hListView.setVisibility(View.INVISIBLE);
						}
					}, 500);
					
				}
				
				anim.addUpdateListener(new AnimatorUpdateListener() {
					
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						Float v = (Float) animation.getAnimatedValue();
						Log.i("update_value", v.toString());
						shrinkParams.setMargins(0, (int)(v.floatValue()), 0, 0);
						hListView.setLayoutParams(shrinkParams);
					}
				});
			}
		});
		
		hListView = (HorizontalListView)findViewById(R.id.horizon_listview);
		mLine = findViewById(R.id.v_line);

		mAppointment = (LinearLayout)findViewById(R.id.ll_appointment);
		mWtc_tui = (LinearLayout)findViewById(R.id.ll_wtc_tui);
		mListView = (MyListView)findViewById(R.id.lv_productList);
		bListView = (MyListView)findViewById(R.id.lv_bannerList);
		mListView.setFocusable(false);
		bListView.setFocusable(false);

		// initview has to run before getData, because getData calls lAdapter.clear() for page 1;
		// mloading is created above for the same call.
		initview();
		getCategoryList();
		getBanner();
		
		//加载数据
		getData(pageNumber, pageSize, type);
		
		
		// The scroll view is looked up after the first request is sent; MyTask reads it, but only
		// from 500 ms after onResume.
		mPullRefreshScrollView=(PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		
		mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Reloads the banner and page 1 of the current type, keeping any chosen category.
				// The refresh indicator is closed at once, and the loading dialog from getData
				// covers the wait.
				getBanner();
				pageNumber = 1;
				getData(pageNumber, pageSize, type);
				mPullRefreshScrollView.onRefreshComplete();
			}

		});
	}

	/**
	 * 当监听到触底之后进行数据的刷新操作
	 */
	public void upDateUI() {
		// MyTask calls this from the Timer thread; runOnUiThread moves the paging step onto the UI
		// thread, where getData touches views and lists. hasMore is checked there, so no page is
		// requested past the last.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (hasMore) {
					pageNumber++;
					getData(pageNumber, pageSize, type);
				}
			}
		});
	}

	private void initBanner(){
		adapter = new QuickAdapter<ProductDetailEntity>(this, R.layout.banner_item, bannerList){

			@Override
			protected void convert(BaseAdapterHelper helper,
					ProductDetailEntity item) {

				// timeLimit 0 gets the red style with the remaining count, and any other value
				// gets orange. The checks below overwrite the remain text by how far off the start
				// is: 1 gives tomorrow, 2 the day after, 3 to 9 the day count (e.g. "5" gives
				// "5天后开抢"), and 10 or more the shortStartTime.
				if (Integer.parseInt(item.getTimeLimit())==0) {
					helper.setText(R.id.tv_remain2, "还有"+item.getRemain()+"份");
					helper.setTextColor(R.id.tv_remain2, getResources().getColor(R.color.product_text_red));
					helper.setBackground(R.id.ll_yuyue2, getResources().getDrawable(R.drawable.radius_box_bg_red));
					helper.setBackground(R.id.ll_radius_bg2, getResources().getDrawable(R.drawable.radius_box_red));
				}else{
					helper.setTextColor(R.id.tv_remain2, getResources().getColor(R.color.product_text_orange));
					helper.setBackground(R.id.ll_yuyue2, getResources().getDrawable(R.drawable.radius_box_bg_orange));
					helper.setBackground(R.id.ll_radius_bg2, getResources().getDrawable(R.drawable.radius_box_orange));
				}
				
				if (Integer.parseInt(item.getTimeLimit())==1) {
					helper.setText(R.id.tv_remain2, "明日开抢");
				}
				
				if (Integer.parseInt(item.getTimeLimit())==2) {
					helper.setText(R.id.tv_remain2, "后天开抢");
				}
				
				if (Integer.parseInt(item.getTimeLimit())>=3&&Integer.parseInt(item.getTimeLimit())<10) {
					helper.setText(R.id.tv_remain2, item.getTimeLimit()+"天后开抢");
				}
				
				if (Integer.parseInt(item.getTimeLimit())>=10) {
					helper.setText(R.id.tv_remain2, item.getShortStartTime()+"开抢");
				}
				
				// The button shows the zero-price grab text when the item joins sharing and has
				// share appointments. Otherwise it shows book-now only when timeLimit is 0; in
				// other cases the view keeps the text it already had.
				if(item.isJoinShare()&&item.getShareAppointmentCount()>0){
					helper.setText(R.id.tv_btn_appointment2, "0元抢购");
				}else if (Integer.parseInt(item.getTimeLimit())==0) {
					helper.setText(R.id.tv_btn_appointment2, "立即预约");
				}
				
				helper.setText(R.id.tv_banner_title, item.getTitle());
				helper.setText(R.id.tv_banner_retailPrice, "￥"+item.getRetailPrice());
				((TextView)helper.getView(R.id.tv_banner_retailPrice)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
				helper.setText(R.id.tv_banner_salesPrice, item.getFinalPrice());
				helper.setText(R.id.tv_banner_discount, item.getDiscount()+"折");
				helper.setImageUrl(R.id.iv_banner_image, UrlConstants
						.getResourceUrl(item.getShowPic()));
				
				
				// The image is full screen width and half as tall: a 1080 px wide screen gives 540
				// px.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(GlobalVars
						.getScreenWidth(), GlobalVars.getScreenWidth() * 1 / 2);
				helper.getView(R.id.iv_banner_image).setLayoutParams(lp);

			}
		};
		bListView.setAdapter(adapter);
		
		bListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(ProductListActivity.this,ProductDetailActivity.class);
				// The row position indexes bannerList directly, matching the adapter built on that
				// same list.
				intent.putExtra("product_id", bannerList.get(position).getId());
				startActivity(intent);
			}
		});
	}
	
	private void getBanner(){
		// bannerList is static and is replaced only when the response has at least one item, together
		// with the adapter that shows it, so a banner row always has its entry.
		RequestHelper.sendAsyncRequest(
				"/WTCManager/rest/appointment/appointmentAction.do?method=loadResList",
				null, new RequestCallback() {

					@Override
					public void onSuccess(ResponseEntity response) {
						// A non-empty reply replaces the banners and rebuilds the adapter, while
						// an empty list leaves the old banners in place. The recommendation header
						// stays visible only when banners exist and no category is chosen (type is
						// empty).
						if (response != null&&response.isSuccess()) {
							JSONArray list = response.getDataObject().optJSONArray(
									"list");
							if (list.length() > 0) {
								bannerList.clear();
								for (int i = 0; i < list.length(); i++) {
									JSONObject json = list.optJSONObject(i);
									ProductDetailEntity product=new ProductDetailEntity();
									product.setId(json.optString("id"));
									product.setTitle(json.optString("title"));
									product.setShowPic(json.optString("showPic"));
									product.setRetailPrice(json.optString("retailPrice"));
									product.setFinalPrice(json.optString("salesPrice"));
									product.setDiscount(json.optString("discount"));
									product.setStoreAvator(json.optString("storeAvator"));
									product.setStoreId(json.optString("storeId"));
									product.setStoreName(json.optString("storeName"));
									product.setTimeLimit(json.optString("timeLimit"));
									product.setStartTime(json.optString("startTime"));
									product.setRemain(json.optInt("remain"));
									product.setJoinShare(json.optBoolean("joinShare"));
									product.setGrabTime(json.optString("grabTime"));
									product.setShortStartTime(json.optString("shortStartTime"));
									product.setShareAppointmentCount(json.optInt("shareAppointmentCount"));
									bannerList.add(product);
								}
								mWtc_tui.setVisibility(View.VISIBLE);
								initBanner();
							}
							if (!type.equals("")) {
								mWtc_tui.setVisibility(View.GONE);
							}
							if (bannerList.size()==0) {
								mWtc_tui.setVisibility(View.GONE);
							}
						}
					}
					@Override
					public void onFailure(Exception ex) {
					}
				});
	}
	
	private void initcategory(){
		hAdapter = new QuickAdapter<CategoryEntity>(this, R.layout.category_item, categoryList){

			@Override
			protected void convert(BaseAdapterHelper helper,
					CategoryEntity item) {
				helper.setText(R.id.tv_cagetotyName, item.getName());
				// Only the row at selectItem shows the underline; rows are rebound after
				// notifyDataSetChanged, so the mark moves with the selection.
				if (selectItem==helper.getPosition()) {
					helper.setVisible(R.id.v_line, true);
				}else{
					helper.setVisible(R.id.v_line, false);
				}
			}
		};
		hListView.setAdapter(hAdapter);
		
		hListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectItem=position;
				hAdapter.notifyDataSetChanged();
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mListView.getLayoutParams();
				LinearLayout.LayoutParams shrinkParams2 = (LinearLayout.LayoutParams)bListView.getLayoutParams();
				// The distance is the banner's height plus 70dp, taken as negative. Its values are
				// only logged, and it is started only while the banner is still visible.
				anim = ValueAnimator.ofFloat(0, -(shrinkParams2.height+ImageLoadUtil.dip2px(ProductListActivity.this, 70)));
				anim.setDuration(750);
				anim.addUpdateListener(new AnimatorUpdateListener() {
					
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						Float v = (Float) animation.getAnimatedValue();
						Log.i("update_value", v.toString());
					}
				});
				if (bListView.getVisibility()==View.VISIBLE) {
					anim.start();
				}
				
				// After a category is chosen, the banner, the appointment block and the
				// recommendation header are hidden, and the list restarts at page 1.
				bListView.setVisibility(View.GONE);
				mAppointment.setVisibility(View.GONE);
				mWtc_tui.setVisibility(View.GONE);
				pageNumber = 1;
				// The server receives the category's name, not its id, as the type; a refresh or a
				// next page keeps it.
				type = categoryList.get(position).getName();
				getData(pageNumber,pageSize,type);
			}
		});
	}
	
	/**
	 * 初始化当前界面
	 */
	private void initview() {

		lAdapter = new QuickAdapter<ProductDetailEntity>(this,
				R.layout.product_item, productList) {

			@Override
			protected void convert(BaseAdapterHelper helper,
					final ProductDetailEntity item) {

				// Same timeLimit rules as the banner rows, with the start time shown in black for
				// items already on sale and in gray for the rest.
				if (Integer.parseInt(item.getTimeLimit())==0) {
					helper.setText(R.id.tv_remain, "还有"+item.getRemain()+"份");
					helper.setTextColor(R.id.tv_startTime, getResources().getColor(R.color.product_text_black));
					helper.setTextColor(R.id.tv_remain, getResources().getColor(R.color.product_text_red));
					helper.setBackground(R.id.ll_yuyue, getResources().getDrawable(R.drawable.radius_box_bg_red));
					helper.setBackground(R.id.ll_radius_bg, getResources().getDrawable(R.drawable.radius_box_red));
				}else{
					helper.setTextColor(R.id.tv_startTime, getResources().getColor(R.color.product_text_gray));
					helper.setTextColor(R.id.tv_remain, getResources().getColor(R.color.product_text_orange));
					helper.setBackground(R.id.ll_yuyue, getResources().getDrawable(R.drawable.radius_box_bg_orange));
					helper.setBackground(R.id.ll_radius_bg, getResources().getDrawable(R.drawable.radius_box_orange));
				}
				
				if(item.isJoinShare()&&item.getShareAppointmentCount()>0){
					helper.setText(R.id.tv_btn_appointment, "0元抢购");
				}else if (Integer.parseInt(item.getTimeLimit())==0) {
					helper.setText(R.id.tv_btn_appointment, "立即预约");
				}
				
				if (Integer.parseInt(item.getTimeLimit())==1) {
					helper.setText(R.id.tv_remain, "明日开抢");
				}
				
				if (Integer.parseInt(item.getTimeLimit())==2) {
					helper.setText(R.id.tv_remain, "后天开抢");
				}
				
				if (Integer.parseInt(item.getTimeLimit())>=3&&Integer.parseInt(item.getTimeLimit())<10) {
					helper.setText(R.id.tv_remain, item.getTimeLimit()+"天后开抢");
				}
				
				if (Integer.parseInt(item.getTimeLimit())>=10) {
					
					helper.setText(R.id.tv_remain, item.getShortStartTime()+"开抢");
				}
				
				helper.setText(R.id.tv_title, item.getTitle());
				helper.setText(R.id.tv_retailPrice, "￥"+item.getRetailPrice());			//删除线
				((TextView)helper.getView(R.id.tv_retailPrice)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
				helper.setText(R.id.tv_startTime, item.getGrabTime()+"开抢");
				helper.setText(R.id.tv_salesPrice, item.getFinalPrice());
				helper.setText(R.id.tv_discount, item.getDiscount()+"折");		//折扣
				// optString returns an empty string for a missing key, so a product without a
				// store name gets the placeholder shop text.
				if (item.getStoreName().equals("")) {
					helper.setText(R.id.tv_shop, "示例商店");
				}else{
					helper.setText(R.id.tv_shop, item.getStoreName());
				}
				helper.setImageUrl(R.id.iv_showPic, UrlConstants.getResourceUrl(item.getShowPic()));
				// The click opens the item captured by this binding (item is final), so a recycled
				// row opens whatever it shows now.
				helper.getView(R.id.ll_yuyue).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(ProductListActivity.this,ProductDetailActivity.class);
						intent.putExtra("product_id", item.getId());
						startActivity(intent);
					}
				});
			}
		};
		mListView.setAdapter(lAdapter);

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(ProductListActivity.this,ProductDetailActivity.class);
				// The position indexes productList, the same list the adapter is refreshed with.
				intent.putExtra("product_id", productList.get(position).getId());
				startActivity(intent);
			}
		});
	}

	private void getCategoryList(){
		
		RequestHelper.sendAsyncRequest(
				"/WTCManager/rest/appointment/appointmentAction.do?method=queryAppointmentTypeList", null, new RequestCallback() {
					
					@Override
					public void onSuccess(ResponseEntity response) {
						if (response != null&&response.isSuccess()) {
							JSONArray list = response.getDataObject().optJSONArray(
									"list");
							// Categories are appended without clearing; the request is sent once
							// from onCreate, and the adapter is made only when at least one
							// category came back.
							if (list.length() > 0) {
								for (int i = 0; i < list.length(); i++) {
									JSONObject json = list.optJSONObject(i);
									CategoryEntity category = new CategoryEntity();
									category.setId(json.optString("id"));
									category.setName(json.optString("name"));
									categoryList.add(category);
								}
								initcategory();
							}
						}
					}
					
					@Override
					public void onFailure(Exception ex) {
						
					}
				});
	}
	
	/**
	 * 调用网络请求获取所有商品的列表
	 */

	private void getData(int pageNumber, int pageSize,
			String type) {

		// For page 1 the list and adapter are cleared before the request is sent, so the old items
		// disappear while the new ones load.
		mloading.show();
		if (pageNumber == 1) {
			productList.clear();
			lAdapter.clear();
		}
		
		// Stamps this request; mRequestCount is read again when a reply comes back.
		final int request = ++mRequestCount;
		RequestParam params = ParamBuilder.buildParam();
		params.append("pageSize", String.valueOf(pageSize)).append(
				"pageNumber", String.valueOf(pageNumber))
			.append("type", type);
		
		RequestHelper.sendAsyncRequest(
				"/WTCManager/rest/appointment/appointmentAction.do?method=loadList",
				params.toHashMap(), new RequestCallback() {
					
					@Override
					public void onSuccess(ResponseEntity response) {
						
						if (request == mRequestCount && response != null&&response.isSuccess()) {
							JSONObject dataObject = response.getDataObject();

							// Set before the list is checked, so an empty page with hasMore false
							// still ends paging.
							hasMore = dataObject.optBoolean("hasMore");
							JSONArray list = dataObject.optJSONArray(
									"list");
							if (list.length() > 0) {
								for (int i = 0; i < list.length(); i++) {
									JSONObject json = list.optJSONObject(i);
									ProductDetailEntity product=new ProductDetailEntity();
									product.setId(json.optString("id"));
									product.setTitle(json.optString("title"));
									product.setShowPic(json.optString("showPic"));
									product.setRetailPrice(json.optString("retailPrice"));
									product.setFinalPrice(json.optString("salesPrice"));
									product.setDiscount(json.optString("discount"));
									product.setStoreAvator(json.optString("storeAvator"));
									product.setStoreId(json.optString("storeId"));
									product.setStoreName(json.optString("storeName"));
									product.setTimeLimit(json.optString("timeLimit"));
									product.setStartTime(json.optString("startTime"));
									product.setRemain(json.optInt("remain"));
									product.setJoinShare(json.optBoolean("joinShare"));
									product.setGrabTime(json.optString("grabTime"));
									product.setShortStartTime(json.optString("shortStartTime"));
									product.setShareAppointmentCount(json.optInt("shareAppointmentCount"));
									productList.add(product);
								}
								
								// Rebinds the whole productList after appending, so the rows shown
								// match the list the click handler indexes.
								lAdapter.refreshData(productList);
							}
						}
						// Dismissed for every reply, whether it was accepted or not.
						mloading.dismiss();
					}
					
					@Override
					public void onFailure(Exception ex) {
						// A next page that failed is asked for again, not skipped, at the next bottom.
						if (request == mRequestCount && pageNumber > 1) {
							ProductListActivity.this.pageNumber--;
						}
						mloading.dismiss();
						
					}
				});
		
	}

	/**
	 * Runs on the Timer's background thread every 100 ms while the activity is resumed.
	 */
	class MyTask extends TimerTask {

		public MyTask() {
		}

		@Override
		public void run() {

			// 判断当前已到底部
			int mScrollViewH = mPullRefreshScrollView.getRefreshableView()
					.getChildAt(0).getMeasuredHeight();
			int mScrollH = mPullRefreshScrollView.getRefreshableView().getHeight();
			// The largest scroll offset is the content height minus the viewport height. With 3000
			// px of content in a 1000 px viewport the bottom is 2000; at scrollY 2000 with
			// mLastBottomY 0 a load starts, and it does not repeat while the view stays at 2000.
			// Once the next page grows the content to 4000, the new bottom of 3000 triggers again.
			int iMaxScrollY = mScrollViewH - mScrollH;
			int ys = mPullRefreshScrollView.getRefreshableView().getScrollY();
			if (iMaxScrollY == ys && mLastBottomY != ys) {
				System.out.println("!!!!!!!!!!!!!!!!!!!到底儿了!!!!!!!!!!!!!");
				mLastBottomY = ys;
				// 执行加载操作
				upDateUI();
			}
		}
	}

	 class ImageAdapter extends BaseAdapter {

		private Context context;

		public ImageAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// The huge count lets the banner scroll seemingly without end, and positions wrap
			// modulo the banner count: with 3 banners, position 7 shows entry 1.
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return position % bannerList.size();
		}

		@Override
		public long getItemId(int position) {
			return position % bannerList.size();
		}

		@Override
		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row content is filled only when a row is inflated here.
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.banner_item, null);
				// Each cell is the screen width less 5dp wide, and half the screen width plus 60dp
				// tall.
				convertView.setLayoutParams(new Gallery.LayoutParams
						(GlobalVars.getScreenWidth() - ImageLoadUtil.dip2px(ProductListActivity.this, 5), 
								GlobalVars.getScreenWidth() * 1 / 2 + ImageLoadUtil.dip2px(ProductListActivity.this, 60)));
				
				holder.pic = (ImageView) convertView.findViewById(R.id.iv_banner_image);
				holder.mRetailPrice = (TextView) convertView.findViewById(R.id.tv_banner_retailPrice);
				holder.mSalesPrice = (TextView) convertView.findViewById(R.id.tv_banner_salesPrice);
				holder.mDiscount = (TextView) convertView.findViewById(R.id.tv_banner_discount);
				holder.mTitle = (TextView) convertView.findViewById(R.id.tv_banner_title);
				holder.mAppointment = (TextView)convertView.findViewById(R.id.tv_btn_appointment2);
				holder.mRemain = (TextView)convertView.findViewById(R.id.tv_remain2);
				holder.mYuyue = (LinearLayout)convertView.findViewById(R.id.ll_yuyue2);
				holder.mRadius_bg = (LinearLayout)convertView.findViewById(R.id.ll_radius_bg2);
				
				
				if (Integer.parseInt(bannerList.get(position % bannerList.size()).getTimeLimit())==0) {
					holder.mRemain.setText("还有"+bannerList.get(position % bannerList.size()).getRemain()+"份");
					holder.mAppointment.setText("马上预约");
					holder.mRemain.setTextColor(getResources().getColor(R.color.product_text_red));
					holder.mYuyue.setBackground(getResources().getDrawable(R.drawable.radius_box_bg_red));
					holder.mRadius_bg.setBackground(getResources().getDrawable(R.drawable.radius_box_red));
				}
				
				
				if (Integer.parseInt(bannerList.get(position % bannerList.size()).getTimeLimit())==1) {
					holder.mRemain.setText("明日开抢");
				}
				
				if (Integer.parseInt(bannerList.get(position % bannerList.size()).getTimeLimit())==2) {
					holder.mRemain.setText("后天开抢");
				}
				
				if (Integer.parseInt(bannerList.get(position % bannerList.size()).getTimeLimit())>=3&&
						Integer.parseInt(bannerList.get(position % bannerList.size()).getTimeLimit())<10) {
					holder.mRemain.setText(bannerList.get(position % bannerList.size()).getTimeLimit()+"天后开抢");
				}
				
				if (Integer.parseInt(bannerList.get(position % bannerList.size()).getTimeLimit())>=10) {
					// startTime is split on "-", and its second and third fields are shown as
					// month and day.
					String[] time = bannerList.get(position % bannerList.size()).getStartTime().split("-");
					String time1 = time[1]+"月"+time[2]+"日开抢";
					holder.mRemain.setText(time1);
				}
				
				holder.mRetailPrice.setText("￥"+bannerList.get(position % bannerList.size()).getRetailPrice());  
				holder.mRetailPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 			//中间横线
				holder.mSalesPrice.setText(bannerList.get(position % bannerList.size()).getFinalPrice());		
				holder.mDiscount.setText(bannerList.get(position % bannerList.size()).getDiscount()+"折");		//折扣	
				holder.mTitle.setText(bannerList.get(position % bannerList.size()).getTitle());
				ImageLoadUtil.displayImage(UrlConstants
					.getResourceUrl(bannerList.get(position % bannerList.size()).getShowPic()), 
					holder.pic);					//banner图片
				
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams
						(GlobalVars.getScreenWidth(), 
								GlobalVars.getScreenWidth() * 1 / 2);
				holder.pic.setLayoutParams(lp);
			} else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}
	}
	
	/**
	 * Sets a list's height to the sum of its rows so it can sit inside a scrolling parent at full
	 * length.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) { 
        // 获取ListView对应的Adapter 
        ListAdapter listAdapter = listView.getAdapter();  
        if (listAdapter == null) { 
            return; 
        } 
  
        int totalHeight = 0; 
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目 
            // A null convertView makes the adapter build a fresh row. measure(0, 0) passes
            // UNSPECIFIED with size 0 both ways, so each row takes its natural height.
            View listItem = listAdapter.getView(i, null, listView); 
            listItem.measure(0, 0);  // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度 
        } 
  
        ViewGroup.LayoutParams params = listView.getLayoutParams(); 
        // listView.getDividerHeight()获取子项间分隔符占用的高度 
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)); 
        params.height += 5;
        // params.height最后得到整个ListView完整显示需要的高度 
        listView.setLayoutParams(params); 
    } 
	
	/**
	 * Holds the banner cell's views found by id, so ImageAdapter can fill them.
	 */
	class ViewHolder{
		
		private ImageView pic;
		private TextView mTitle;
		private TextView mRetailPrice;
		private TextView mSalesPrice;
		private TextView mDiscount;
		private TextView mAppointment;
		private TextView mRemain;
		private LinearLayout mYuyue;
		private LinearLayout mRadius_bg;
	}
}
