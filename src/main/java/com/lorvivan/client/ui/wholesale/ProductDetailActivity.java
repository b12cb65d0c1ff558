/*
 * Shows one wholesale product's detail page and lets the user book it, contact or locate its shop,
 * and share it. onCreate wires the views and calls loadData, which requests the detail for the
 * product id in the starting Intent. On success the response becomes mEntity, configPlatforms
 * builds the share title, text, URL and platform handlers, and setViews fills the picture pager,
 * its dots, the detail images and the text tabs. Scrolling to the bottom sends a broadcast that
 * this activity's own receiver catches once, swapping the placeholder for the detail images. Most
 * members read mEntity, so they rely on the detail having loaded first.
 */
package com.lorvivan.client.ui.wholesale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivan.client.R;
import com.lorvivan.client.application.PropertiesUtil;
import com.lorvivan.client.common.network.RequestCallback;
import com.lorvivan.client.common.network.RequestHelper;
import com.lorvivan.client.common.network.ResponseEntity;
import com.lorvivan.client.common.network.UrlConstants;
import com.lorvivan.client.common.utils.ImageLoadUtil;
import com.lorvivan.client.common.utils.ParamBuilder;
import com.lorvivan.client.common.utils.Tools;
import com.lorvivan.client.entites.wholesale.ProductDetailEntity;
import com.lorvivan.client.ui.common.BaseActivity;
import com.lorvivan.client.ui.common.dialog.LoadingDialog;
import com.lorvivan.client.ui.map.MapActivity;
import com.lorvivan.client.ui.web.SimpleWebActivity;
import com.lorvivan.client.user.CurrentUserManager;
import com.lorvivan.client.user.UserInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import cordova.UrlDictMapping;

public class ProductDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Ratio of the top pager's height to the screen width; on a 1080 px wide screen, 1080 * 0.86 =
	 * 928.8, which setViews truncates to 928 px.
	 */
	private static final float TOP_PIC_HEIGHT_FACTOR = 0.86f;
	/**
	 * Extra key for the product id; its value is sent as productId in the detail request and the
	 * booking request.
	 */
	public static final String INTENT_KEY_PRODUCT_ID = "product_id";
	/**
	 * Indicator dot images: point0 marks an unselected page and point1 the current one, as
	 * onPageSelected assigns them.
	 */
	private Bitmap mBitmapIndicatorPoint0;
	private Bitmap mBitmapIndicatorPoint1;
	private ViewPager mTopPicPager;
	private LoadingDialog mLoading;
	/**
	 * Null until the first successful detail response; each later success, including the one in
	 * onResume, replaces it.
	 */
	private ProductDetailEntity mEntity;
	private FrameLayout mLayoutTopPicPager;
	private LinearLayout mLayoutTopPicIndicator;
	private LinearLayout mLayoutDetails;
	private LinearLayout mActivityInfo;
	private LinearLayout mShop;
	private LinearLayout mMap;
	private TopPicAdapter mTopPicAdapter;
	private View mNavDetail;
	private View mNavNotice;
	private View mNavIntroduction;
	private View mBtnReserve;
	private TextView mShowStore;
	private TextView mFloor;
	private TextView mAddress;
	private TextView mShareTimes;
	private TextView mSurplus;
	private TextView mStoreName;
	private ImageView mStoreLogo;
	private ImageView mDefault;
	private TextView tShare;
	
	/**
	 * The share service is looked up from UMServiceFactory by this descriptor.
	 */
	private String DESCRIPTOR = "com.umeng.share";
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService(DESCRIPTOR);
	
	/**
	 * Filled by configPlatforms from the loaded detail; until then they stay empty.
	 */
	private String shareTitle = "";
	private String shareContent = "";
	private String shareUrl = "";

	private Boolean firstShow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wholesale_product_detail);
		mLoading = new LoadingDialog(this);
		mLayoutTopPicPager = (FrameLayout) findViewById(R.id.layout_top_pic_pager);
		mTopPicPager = (ViewPager) findViewById(R.id.top_pic_pager);
		mLayoutDetails = (LinearLayout) findViewById(R.id.layout_details);
		mActivityInfo = (LinearLayout) findViewById(R.id.ll_activityInfo);
		mActivityInfo.setOnClickListener(this);
		mLayoutTopPicIndicator = (LinearLayout) findViewById(R.id.layout_top_pic_points);
		mShop = (LinearLayout) findViewById(R.id.ll_shop);
		mShop.setOnClickListener(this);
		mMap = (LinearLayout) findViewById(R.id.get_map);
		mMap.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.ll_call_phone).setOnClickListener(this);
		mBtnReserve = findViewById(R.id.btn_reserve);
		mNavDetail = findViewById(R.id.nav_detail);
		mNavNotice = findViewById(R.id.nav_notice);
		mShareTimes = (TextView) findViewById(R.id.tv_shareTimes);
		mSurplus = (TextView) findViewById(R.id.tv_surplus);
		mNavIntroduction = findViewById(R.id.nav_indtroduction);
		mBtnReserve.setOnClickListener(this);
		mNavDetail.setOnClickListener(this);
		// The tags hold each tab's content container id, but switchDetailPage pairs tabs and
		// containers by child position, so the order of the tabs and of layout_contents' children
		// must match.
		mNavDetail.setTag(R.id.content_detail);
		mNavNotice.setOnClickListener(this);
		mNavNotice.setTag(R.id.content_notice);
		mNavIntroduction.setOnClickListener(this);
		mNavIntroduction.setTag(R.id.content_introduction);
		mStoreName = (TextView) findViewById(R.id.tv_store_name);
		mShowStore = (TextView) findViewById(R.id.tv_showStore);
		mShowStore.setOnClickListener(this);
		mFloor = (TextView) findViewById(R.id.tv_floor);
		mAddress = (TextView) findViewById(R.id.tv_address);
		mStoreLogo = (ImageView) findViewById(R.id.iv_store_logo);
		// The next statement casts mDefault's grandparent to NestedScrollView; a layout that nests
		// the placeholder differently makes that cast throw ClassCastException.
		mDefault = (ImageView) findViewById(R.id.iv_default);
		((NestedScrollView) mDefault.getParent().getParent()).setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// The page's end, where the placeholder stands, asks for the picture details.
				if (!v.canScrollVertically(1)) {
					// Sent on every scroll event that ends at the bottom; the receiver ignores all
					// but the first.
					sendBroadcast(new Intent("com.lorvivan.view"));
				}
			}
		});
		tShare = (TextView) findViewById(R.id.tv_share);
		tShare.setOnClickListener(this);
		
		// The request starts before the receiver is registered; onResume registers the same
		// receiver again.
		loadData();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lorvivan.view");
		registerReceiver(mReceiver, filter);
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mReceiver);
	}

	/**
	 * Reacts only to the first "com.lorvivan.view" broadcast. firstShow is never set back to true, so
	 * later broadcasts do nothing.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.lorvivan.view")&&firstShow) {
				firstShow = false;
				mLoading.show();
				// Waits 1500 ms with the loading dialog showing, then hides the placeholder and
				// reveals the detail images that setViews added.
				mDefault.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mDefault.setVisibility(View.GONE);
						mLayoutDetails.setVisibility(View.VISIBLE);
						mLoading.cancel();
					}
				}, 1500);
				
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lorvivan.view");
		registerReceiver(mReceiver, filter);
		// Repeats the getDetail request. On success it replaces mEntity and rebuilds the share
		// settings but does not call setViews, so the text and pictures on screen stay from the
		// first load.
		RequestHelper.sendAsyncRequest(
				"/WTCManager/rest/appointment/appointmentAction.do?method=getDetail",
				ParamBuilder.buildParam("productId",
						getIntent().getStringExtra(INTENT_KEY_PRODUCT_ID))
						.toHashMap(), new RequestCallback() {

					@Override
					public void onSuccess(ResponseEntity response) {
						mLoading.dismiss();
						if (Tools.processNetworkResponse(response)) {
							mEntity = ProductDetailEntity.fromJson(response
									.getDataObject());
							configPlatforms();
						}
					}

					@Override
					public void onFailure(Exception ex) {
						mLoading.dismiss();
						ex.printStackTrace();
					}
				});
		
	}

	/**
	 * Builds one full-size ImageView per top picture id. The count is read live from mEntity, so
	 * the adapter is only attached in setViews, after the detail has loaded.
	 */
	class TopPicAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mEntity.getPicIds().size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity is the
			// match.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView img = new ImageView(ProductDetailActivity.this);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			img.setLayoutParams(lp);
			String picResId = mEntity.getPicIds().get(position);
			// Picture ids are turned into URLs before loading.
			String picUrl = UrlConstants.getResourceUrl(picResId);

			ImageLoadUtil.displayImage(picUrl, img);
			container.addView(img);
			return img;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// A null handler means the result did not come from a share platform's sign-in, and it is
		// ignored.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	/**
	 * Fills every view from mEntity; callers must set mEntity first.
	 */
	private void setViews() {
		if (mEntity.isJoinShare()) {
			// Banner rules: a joined product that can be accepted shows the qualified message;
			// otherwise, with shares left, it shows the remainder and the friends still needed,
			// total minus completed, e.g. 5 - 2 = 3; with none left the banner is hidden. Products
			// not in the share scheme leave the banner as the layout has it.
			if (mEntity.isCanAccept()) {
				mShareTimes.setText("恭喜您已经获得0元购资格");
				mActivityInfo.setVisibility(View.VISIBLE);
			} else {
				if (mEntity.getShareAppointmentCount() > 0) {
					mActivityInfo.setVisibility(View.VISIBLE);
					mSurplus.setText("还剩" + mEntity.getShareAppointmentCount()
							+ "份");
					mShareTimes.setText("先预约再分享给"
							+ (mEntity.getTotalCount() - mEntity
									.getCompletedCount()) + "位好友即可0元购买本商品");
				} else {
					mActivityInfo.setVisibility(View.GONE);
				}

			}
		}

		mTopPicAdapter = new TopPicAdapter();
		mTopPicPager.setAdapter(mTopPicAdapter);
		int screenWidth = Tools.getScreenWidth(this);
		// Example: a 720 px screen gives 720 * 0.86 = 619.2, stored as 619 px.
		int topPicHeight = (int) (screenWidth * TOP_PIC_HEIGHT_FACTOR);

		LinearLayout.LayoutParams pagerLp = (LinearLayout.LayoutParams) mLayoutTopPicPager
				.getLayoutParams();
		pagerLp.height = topPicHeight;
		mLayoutTopPicPager.setLayoutParams(pagerLp);
		initTopPicIndicator();

		// Each detail picture is a square of screen width with a 20 px top margin, added to
		// mLayoutDetails, which stays hidden until the scroll broadcast reveals it.
		for (int i = 0; i < mEntity.getDetailPicIds().size(); i++) {
			String picResId = mEntity.getDetailPicIds().get(i);
			String picUrl = UrlConstants.getResourceUrl(picResId);
			ImageView img = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
			lp.topMargin = 20;
			lp.width = screenWidth;
			img.setLayoutParams(lp);
			mLayoutDetails.addView(img);
			ImageLoadUtil.displayImage(picUrl, img);
		}

		((TextView) findViewById(R.id.txt_title)).setText(mEntity.getTitle());
		((TextView) findViewById(R.id.txt_start_time)).setText(mEntity
				.getStartTime());
		((TextView) findViewById(R.id.txt_end_time)).setText(mEntity
				.getEndTime());
		((TextView) findViewById(R.id.tv_grabTime)).setText("每天"
				+ mEntity.getGrabTime() + "开抢");

		((TextView) findViewById(R.id.txt_sub_title)).setText(mEntity
				.getSubTitle());
		((TextView) findViewById(R.id.txt_final_price)).setText(mEntity
				.getFinalPrice());
		((TextView) findViewById(R.id.txt_retail_price)).setText(mEntity
				.getRetailPrice());
		((TextView) findViewById(R.id.txt_discount)).setText(mEntity
				.getDiscount());
		mStoreName.setText(mEntity.getStoreName());
		mFloor.setText(mEntity.getFloor());
		mAddress.setText(mEntity.getStoreAddress());
		// The link to the shop only appears once the detail is known.
		mShowStore.setVisibility(View.VISIBLE);
		ImageLoadUtil.displayRoundCornerImage(
				UrlConstants.getImageThumbUrl(mEntity.getStoreAvator()),
				mStoreLogo);
		fillDetailContentPages();
	}

	/**
	 * Decodes the two dot bitmaps once, adds one dot per top picture, and marks dot 0 as current
	 * because the pager opens on page 0. With no pictures it returns before adding dots or the
	 * page listener.
	 */
	private void initTopPicIndicator() {
		if (mBitmapIndicatorPoint0 == null || mBitmapIndicatorPoint1 == null) {
			mBitmapIndicatorPoint0 = BitmapFactory.decodeResource(
					getResources(), R.drawable.pub_pagerindicator_point0);
			mBitmapIndicatorPoint1 = BitmapFactory.decodeResource(
					getResources(), R.drawable.pub_pagerindicator_point1);
		}

		if (mEntity.getPicIds().size() == 0)
			return;

		int totalCount = mEntity.getPicIds().size();
		for (int i = 0; i < totalCount; i++) {
			mLayoutTopPicIndicator.addView(createIndicatorPoint());
		}
		((ImageView) mLayoutTopPicIndicator.getChildAt(0))
				.setImageBitmap(mBitmapIndicatorPoint1);

		mTopPicPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Repaints every dot on each page change, so exactly the dot at the new position
				// shows point1.
				for (int i = 0; i < mLayoutTopPicIndicator.getChildCount(); i++) {
					((ImageView) mLayoutTopPicIndicator.getChildAt(i))
							.setImageBitmap(i == position ? mBitmapIndicatorPoint1
									: mBitmapIndicatorPoint0);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private ImageView createIndicatorPoint() {
		ImageView img = new ImageView(this);
		img.setImageBitmap(mBitmapIndicatorPoint0);
		int size = getResources().getDimensionPixelSize(
				R.dimen.pub_pager_indicator_point_size);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		// The left margin equals the dot size, so dots are spaced one dot width apart, the first
		// one included.
		lp.setMargins(size, 0, 0, 0);
		img.setLayoutParams(lp);
		return img;
	}

	/**
	 * Each tab must be a LinearLayout with its label at child 0 and underline at child 1. Choosing
	 * the tab at index 1 colours its label dark, shows its underline and shows content child 1,
	 * while every other tab is dimmed and its content is hidden.
	 */
	private void switchDetailPage(int navButtonId) {
		View targetBtn = findViewById(navButtonId);
		LinearLayout parentLayout = (LinearLayout) targetBtn.getParent();
		LinearLayout contentsLayout = (LinearLayout) findViewById(R.id.layout_contents);
		for (int i = 0; i < parentLayout.getChildCount(); i++) {
			LinearLayout view = (LinearLayout) parentLayout.getChildAt(i);
			TextView textView = (TextView) view.getChildAt(0);
			View underline = view.getChildAt(1);
			if (view.getId() == navButtonId) {
				textView.setTextColor(Color.parseColor("#777777"));
				underline.setVisibility(View.VISIBLE);
				contentsLayout.getChildAt(i).setVisibility(View.VISIBLE);
			} else {
				textView.setTextColor(Color.parseColor("#A7A7A7"));
				underline.setVisibility(View.INVISIBLE);
				contentsLayout.getChildAt(i).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Splits each text at newlines, so a notice with two lines becomes two TextViews; an empty
	 * text still gives one empty TextView, because splitting "" returns a single empty string.
	 */
	private void fillDetailContentPages() {
		fillContentData((LinearLayout) findViewById(R.id.content_notice),
				mEntity.getNotice().split("\n"));
		fillContentData((LinearLayout) findViewById(R.id.content_detail),
				mEntity.getDetail().split("\n"));
		fillContentData(
				(LinearLayout) findViewById(R.id.content_introduction),
				mEntity.getIntroduction().split("\n"));
	}

	/**
	 * Appends and never clears the container, so filling it twice would show each line twice.
	 */
	private void fillContentData(LinearLayout container, String[] lines) {
		int textTopMargin = getResources().getDimensionPixelSize(
				R.dimen.wholesale_detail_content_text_top_margin);
		for (int i = 0; i < lines.length; i++) {
			TextView text = new TextView(this);
			text.setTextColor(Color.parseColor("#797979"));
			text.setTextSize(14);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.topMargin = textTopMargin;
			text.setText(lines[i]);
			text.setLayoutParams(lp);
			container.addView(text);
		}
	}

	/**
	 * configPlatforms runs before setViews so sharing is ready as soon as the page is. A failure
	 * only logs, which leaves the page blank behind the placeholder.
	 */
	private void loadData() {
		mLoading.show();

		RequestHelper.sendAsyncRequest(
				"/WTCManager/rest/appointment/appointmentAction.do?method=getDetail",
				ParamBuilder.buildParam("productId",
						getIntent().getStringExtra(INTENT_KEY_PRODUCT_ID))
						.toHashMap(), new RequestCallback() {

					@Override
					public void onSuccess(ResponseEntity response) {
						mLoading.dismiss();
						if (Tools.processNetworkResponse(response)) {
							mEntity = ProductDetailEntity.fromJson(response
									.getDataObject());
							configPlatforms();
							setViews();
						}
					}

					@Override
					public void onFailure(Exception ex) {
						mLoading.dismiss();
						ex.printStackTrace();
					}
				});
	}

	/**
	 * Books the product. On success it opens the local order-success page with the QR code and the
	 * product's start and end times joined into the URL as encoded query parameters. A refusal
	 * shows the server's message instead.
	 */
	private void orderGoods() {
		mLoading.show();

		RequestHelper.sendAsyncRequest(
				"/WTCManager/rest/appointment/appointmentAction.do?method=makeAppointment",
				ParamBuilder.buildParam("productId",
						getIntent().getStringExtra(INTENT_KEY_PRODUCT_ID))
						.toHashMap(), new RequestCallback() {

					@Override
					public void onSuccess(ResponseEntity response) {
						mLoading.dismiss();
						if (!Tools.processNetworkResponse(response)) {
							return;
						}
						String qrCode = response.getDataObject().optString(
								"qrCode");
						// The times come from the detail loaded earlier, not from the booking
						// response.
						String startTime = mEntity.getStartTime();
						String endTime = mEntity.getEndTime();
						Intent intent = new Intent(ProductDetailActivity.this,
								SimpleWebActivity.class);
						// Uri.encode keeps characters such as &, = or spaces inside a value from
						// breaking the query; a space becomes %20.
						intent.putExtra(
								"url",
								UrlDictMapping.getLocalHtml("orderSuccess")
										+ "?qrCode=" + Uri.encode(qrCode) + "&startTime="
										+ Uri.encode(startTime) + "&endTime=" + Uri.encode(endTime));
						intent.putExtra("show_loading_on_start",
								true);
						startActivity(intent);
					}

					@Override
					public void onFailure(Exception ex) {
						// A failed request only hides the dialog; no message is shown.
						mLoading.dismiss();
					}
				});
	}
	/**
	 * Booking, the shop, the call and the map need the loaded detail; until it has come they do
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_share:
			// Sets the panel's platform order and registers the share listener on every tap before
			// opening the panel.
			mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN, 
					SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE);
			registerListener(mShareListener);
			mController.openShare(ProductDetailActivity.this, false);
		break;
		// Opens the local appointment rules page, which needs no product data.
		case R.id.ll_activityInfo:
			Intent activityInfo = new Intent(this, SimpleWebActivity.class);
			activityInfo
					.putExtra(
							"url",
							UrlDictMapping
									.getLocalHtml("appointmentRule"));
			activityInfo.putExtra(
					"show_loading_on_start", true);
			startActivity(activityInfo);
			break;
		case R.id.ll_shop:
			if (mEntity == null) break;
			Intent shop = new Intent(this, SimpleWebActivity.class);
			shop.putExtra(
					"url",
					UrlDictMapping.getLocalHtml("shop3") + "?storeId="
							+ mEntity.getStoreId());
			shop.putExtra("show_loading_on_start", true);
			startActivity(shop);
			break;
		case R.id.ll_call_phone:
			if (mEntity == null) break;
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ mEntity.getStoreTel()));
			startActivity(intent);
			break;
		case R.id.get_map:
			if (mEntity == null) break;
			Intent map = new Intent(this, MapActivity.class);
			map.putExtra("map_floor", mEntity.getFloor());
			map.putExtra("map_address", mEntity.getStoreAddress());
			startActivity(map);
			break;
		case R.id.nav_notice:
			switchDetailPage(R.id.nav_notice);
			break;
		case R.id.nav_detail:
			switchDetailPage(R.id.nav_detail);
			break;
		case R.id.nav_indtroduction:
			switchDetailPage(R.id.nav_indtroduction);
			break;
		case R.id.btn_reserve:
			if (mEntity == null) break;
			// Checked in order: sold out, then already booked; only if neither applies is the
			// booking request sent.
			if (mEntity.getRemain() <= 0) {
				Tools.showToast("商品已经卖完了，到店逛逛吧！");
				break;
			}
			if (mEntity.getHasAppointment()) {
				Tools.showToast("已完成预约，请到我的预约中查看");
				break;
			}
			orderGoods();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the share title, text and URL from mEntity and sets up the platforms. When the
	 * product is in the share scheme, already booked and has shares left, the title gets the
	 * zero-price prefix and the activity share URL is used; otherwise the plain product share URL.
	 */
	private void configPlatforms() {
		shareTitle = mEntity.getTitle();
		if(mEntity.isJoinShare()&&mEntity.getHasAppointment()&&
				mEntity.getShareAppointmentCount()>0){
			shareTitle = "[0元抢购中]" +shareTitle;
			shareUrl = PropertiesUtil.getAppServerUrl()+
					"/WTCManager/appointmentActivityShare/appointmentShareActivityAction.do?method=appointmentActivityShare";
		}else{
			shareUrl = PropertiesUtil.getAppServerUrl()+
					"/WTCManager/appointmentShare/appointmentShareAction.do?method=appointmentShare";
								
		}
		UserInfo user = CurrentUserManager.getCurrentUser();
		// Dereferences the current user directly, so a signed-in user is a precondition. The
		// finished URL ends with &userId=<user>&id=<product>&joinShare=true or false.
		shareUrl +="&userId="+user.getUserId();
		shareContent = mEntity.getSubTitle();
		shareUrl +="&id="+mEntity.getId()+"&joinShare="+mEntity.isJoinShare();
		
		// Tencent Weibo and Sina are removed from the panel before the QQ, QZone and WeChat
		// handlers are added.
		mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT,SHARE_MEDIA.SINA);
		
		
		addQQQZonePlatform();
		addWXPlatform();
		setShareContent();
	
	}
	/**
	 * @功能描述 : 设置分享内容
	 * @return void
	 */
	private void setShareContent(){
		// Uses the same condition as configPlatforms to choose the zero-price picture or the app
		// icon, then gives all four platform content objects the same text, title, URL and
		// picture.
		String targetUrl = shareUrl;

		UMImage urlImage = null;
		if(mEntity.isJoinShare()&&mEntity.getHasAppointment()&&
				mEntity.getShareAppointmentCount()>0){
			urlImage = new UMImage(this,R.drawable.zero_go);
		}else{
			urlImage = new UMImage(this,R.drawable.ic_launcher_rt);
		}
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent
				.setShareContent(shareContent);
		weixinContent.setTitle(shareTitle);
		weixinContent.setTargetUrl(targetUrl);
		weixinContent
				.setShareMedia(urlImage);
		weixinContent.setShareImage(urlImage);
		mController.setShareMedia(weixinContent);
		
		// 设置朋友圈分享的内容			
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareContent);
		// 设置朋友圈title
		circleMedia.setTitle(shareTitle);
		circleMedia.setShareMedia(urlImage);
		circleMedia.setTargetUrl(targetUrl);
		circleMedia.setShareImage(urlImage);
		mController.setShareMedia(circleMedia);
		
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareContent);
		qzone.setTargetUrl(targetUrl);
		qzone.setTitle(shareTitle);
		qzone.setShareImage(urlImage);
		mController.setShareMedia(qzone);
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setTitle(shareTitle);
		qqShareContent.setTargetUrl(targetUrl);
		qqShareContent.setShareImage(urlImage);
		mController.setShareMedia(qqShareContent);
	}
	/**
	 * @功能描述 : 添加QQ和qq空间平台支持
	 * @return void
	 */
	private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		//添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,appId, appKey);
		// QQ's handler is also given the share URL; new handlers are made each time
		// configPlatforms runs.
		qqSsoHandler.setTargetUrl(shareUrl);
		qqSsoHandler.addToSocialSDK();
		
		//添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}
	
	/**
	 * @功能描述 : 添加微信平台分享
	 * @return void
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";

		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		// A second handler with the same credentials, flagged to post to WeChat Moments instead of
		// a chat.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	
	/**
	 * Forwards to the share service; onClick calls it with mShareListener before opening the
	 * panel.
	 */
	public void registerListener(SocializeListeners.SnsPostListener mShareListener){
		mController.registerListener(mShareListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The share service outlives this screen, so its listener is taken back here.
		mController.unregisterListener(mShareListener);
	}
	
	
	SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {
		
		@Override
		public void onStart() {
			
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int stCode,
				SocializeEntity entity) {
			// Status 200 reports the share to the server and confirms it; 40000 shows a failure
			// message; any other status is silent.
			if(stCode == 200){
				respShareSuccess();
				Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_SHORT).show();
			}
			else if(stCode == 40000){
				Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void respShareSuccess(){
		// Sends no parameters and ignores both the result and any failure.
		RequestHelper.sendAsyncRequest("/WTCManager/rest/share/shareAction.do?method=makeShareAccomplishment", null,new RequestCallback() {
			
			@Override
			public void onSuccess(ResponseEntity response) {
				
			}
			
			@Override
			public void onFailure(Exception ex) {
				
			}
		});
	}
}
