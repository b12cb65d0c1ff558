/*
 * Runs a prize-draw screen. It loads the prize types and the remaining draw count from the server
 * into a six-cell grid. Each press of the start button plays a short animation, asks the server
 * for this draw's result, then moves a highlight dot around the grid until the dot rests on a cell
 * of the won type and shows a matching dialog. The end of animation1 starts the spin: a scheduled
 * executor ticks every 200 ms and hands each tick to a main-thread Handler that moves the dot.
 * mCurrPrize, mTimes and mResultFailed are shared by the network callbacks, the animation listener
 * and the Handler, and the result may arrive before or after the spin starts.
 */
package com.lorvivan.client.ui.found;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivan.client.R;
import com.lorvivan.client.common.network.RequestCallback;
import com.lorvivan.client.common.network.RequestHelper;
import com.lorvivan.client.common.network.ResponseEntity;
import com.lorvivan.client.ui.common.BaseActivity;
import com.lorvivan.client.ui.common.adapter.BaseAdapterHelper;
import com.lorvivan.client.ui.common.adapter.QuickAdapter;
import com.lorvivan.client.ui.common.dialog.PrizeDialog;
import com.lorvivan.client.ui.common.widget.NoScrollGridView;
import com.lorvivan.client.ui.web.SimpleWebActivity;

import cordova.UrlDictMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class TakePrizeActivity extends BaseActivity implements View.OnClickListener {
	private NoScrollGridView mGvPrize;
	private QuickAdapter<Prize> mAdapter;
	private List<Prize> mDataList;
	private TextView tv_rest;
	private FrameLayout mStart;
	/**
	 * Tick counter for the spin: play() resets it to 0, and each Handler tick lights cell mCount %
	 * 6 and then adds one.
	 */
	private int mCount = 0;
	private LinearLayout mhander;
	private TextView mExplain;
	/**
	 * Created anew by each play() and shut down when the dot stops, when a failed result ends the
	 * draw, or when the screen finishes or is destroyed.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Raw prize-type array from the list request; each string becomes one Prize in mDataList, in
	 * server order.
	 */
	private JSONArray mPrize;
	private ImageView mIv1, mIv2, mIv3, mIv4;
	private Animation animation, animation1, animation2, animation3, animation4;
	private String mCurrPrize;// 奖励类型
	private String mCurrPrizeName; // 奖品名
	private String mCurrPicId;// 奖品图片
	private int mTimes = 0;// 多少次抽奖
	/**
	 * Set when the current draw's result request fails, so its spin does not start or is stopped.
	 */
	private boolean mResultFailed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_prize);
		setActivityHeader("世贸抽奖");
		setHeaderBackOnclick(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setHeaderRightOnClick(true, "我的奖品", new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(TakePrizeActivity.this,
						SimpleWebActivity.class);
				intent.putExtra("url", UrlDictMapping.getLocalHtml("myPrize"));
				intent.putExtra("show_loading_on_start", true);
				startActivity(intent);
			}
		});
		initView();
	}

	private void initView() {
		tv_rest = (TextView) findViewById(R.id.tv_rest);
		mhander = (LinearLayout) findViewById(R.id.ll_hander);
		mIv1 = (ImageView) findViewById(R.id.iv1);
		mIv2 = (ImageView) findViewById(R.id.iv2);
		mIv3 = (ImageView) findViewById(R.id.iv3);
		mIv4 = (ImageView) findViewById(R.id.iv4);
		mExplain = (TextView) findViewById(R.id.add_explain);
		mExplain.setOnClickListener(this);
		mStart = (FrameLayout) findViewById(R.id.rl_start);
		mStart.setOnClickListener(this);
		// Stays disabled until the list request succeeds, so a draw cannot begin before mDataList
		// exists.
		mStart.setEnabled(false);
		mGvPrize = (NoScrollGridView) findViewById(R.id.gv_prize);
		// mDataList is still null here; the grid gets its items later through refreshData in
		// initData.
		mAdapter = getAdapter();
		mGvPrize.setAdapter(mAdapter);
		initData();
		initAnim();
	}

	/**
	 * 创建网格适配器
	 */
	private QuickAdapter<Prize> getAdapter() {
		// Each cell gets an image chosen by its type string and a selected dot when isPrize is
		// set; a type other than the four listed sets no prize image.
		return new QuickAdapter<Prize>(this, R.layout.prize_item, mDataList) {
			@Override
			protected void convert(BaseAdapterHelper helper, Prize item) {
				switch (item.getType()) {
				case "probability_coupon":
					helper.setImageResource(R.id.img_prize,
							R.drawable.icon_prize_coupon);
					break;
				case "probability_gift":
					helper.setImageResource(R.id.img_prize,
							R.drawable.icon_prize_gift);
					break;
				case "probability_void":
					helper.setImageResource(R.id.img_prize,
							R.drawable.icon_prize_void);
					break;
				case "probability_parking_ticket":
					helper.setImageResource(R.id.img_prize,
							R.drawable.icon_prize_parking2);
					break;
				}
				if (item.isPrize()) {
					helper.setImageResource(R.id.img_dot,
							R.drawable.icon_dot_select);
				} else {
					helper.setImageResource(R.id.img_dot,
							R.drawable.icon_dot_defult);
				}
			}
		};
	}

	/**
	 * 请求网络，请求抽奖数据
	 */
	private void initData() {
		String url = "/WTCManager/rest/probability/probabilityAction.do?method=queryProbabilityList";
		RequestHelper.sendAsyncRequest(url, null, new RequestCallback() {

			@Override
			public void onSuccess(ResponseEntity response) {
				if (response.isSuccess()) {
					JSONObject data = response.getDataObject();
					// This "rest" text is shown only briefly; the branch below replaces it with
					// times or "0".
					tv_rest.setText(String.valueOf(data.optInt("rest")));
					mPrize = data.optJSONArray("list");// 奖项列表
					mDataList = new ArrayList<Prize>();
					// One Prize per string, none lit; the Handler indexes cells 0 to 5, so the
					// list needs at least six entries.
					for (int i = 0; i < mPrize.length(); i++) {
						mDataList.add(new Prize(false, mPrize.optString(i)));
					}
					mTimes = data.optInt("times");// 抽奖次数
					if (mTimes > 0) {
						tv_rest.setText(mTimes + "");
						mStart.setEnabled(true);
					}else{
						tv_rest.setText("0");
						mStart.setEnabled(false);
					}
					if (mDataList != null && mDataList.size() > 0) {
						mAdapter.refreshData(mDataList);
					}
					// Any successful response leaves the button enabled, even with zero times; the
					// mTimes check in onClick is what turns a draw down at zero.
					mStart.setEnabled(true);
				}
			}

			@Override
			public void onFailure(Exception ex) {
				// After a failed request, as after an unsuccessful response, the button keeps its
				// disabled state from initView.
				Toast.makeText(TakePrizeActivity.this,
						"没有获得抽奖数据！", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_start:
			// 请求网络，获得抽奖所需数据
			if (mTimes > 0) {
				// The animation starts before the result request. When animation1 ends, the spin
				// starts. mCurrPrize is cleared first, so the spin stops only on this draw's
				// result, however late it comes.
				mCurrPrize = null;
				// Cleared for each draw so a failure flag left by an earlier draw does not
				// suppress this spin.
				mResultFailed = false;
				// animation1 runs 400 ms out and 400 ms back, so the spin starts about 800 ms
				// after the press whether or not the result has arrived.
				playAnim();
				String url2 = "/WTCManager/rest/probability/probabilityAction.do?method=getResult";
				RequestHelper.sendAsyncRequest(url2, null,
						new RequestCallback() {

							@Override
							public void onSuccess(ResponseEntity response) {
								if (response.isSuccess()) {
									JSONObject data = response.getDataObject();
									// Until this is set the Handler's type comparison fails
									// against null, so the dot keeps moving.
									mCurrPrize = data.optString("type");// 奖品类型
									mCurrPicId = data.optString("picId");// 如果发奖品，奖品图片
									mCurrPrizeName = data.optString("giftName");// 奖品名
									
									// The server's remaining count becomes mTimes, with zero or
									// less stored as 0; the Handler reads it when the dot stops to
									// decide whether to re-enable the button.
									int rest = data.optInt("rest");
									if (rest > 0) {
										mTimes = data.optInt("rest");
										tv_rest.setText(mTimes+"");
									}else{
										mTimes = 0;
										tv_rest.setText(mTimes+"");
									}
								} else {
									// A response that arrives but reports failure ends the draw
									// the same way as a network error.
									stopFailedDraw();
									// 从服务器获取数据错误
									Toast.makeText(TakePrizeActivity.this,
											"没有获得抽奖数据！", Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onFailure(Exception ex) {
								stopFailedDraw();
								Toast.makeText(TakePrizeActivity.this,
										"没有获得抽奖数据！", Toast.LENGTH_SHORT)
										.show();
							}
						});
			} else {
				tv_rest.setText("0");
				// 没有抽奖机会
				Toast.makeText(TakePrizeActivity.this, "今天机会用光了，明天再来吧！",
						Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.add_explain:
			// 抽奖活动说明
			Intent intent = new Intent(TakePrizeActivity.this,
					SimpleWebActivity.class);
			intent.putExtra("url",
					UrlDictMapping.getLocalHtml("activityExplain"));
			intent.putExtra("show_loading_on_start", true);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 白点切换任务
	private Runnable mAutoPlayTask = new Runnable() {
		@Override
		public void run() {
			// Runs on the executor thread and only posts an empty message, so every grid change
			// happens in handleMessage on the main thread.
			handler.obtainMessage().sendToTarget();
		}
	};

	/**
	 * Built with the no-argument constructor during field setup on the main thread, so it is bound
	 * to that thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int currIndex = mCount % 6;
			// 白点显示
			for (int i = 0; i < 6; i++) {
				if (i == currIndex) {
					mDataList.get(currIndex).setPrize(true);
				} else {
					mDataList.get(i).setPrize(false);
				}
			}
			mAdapter.refreshData(mDataList);
			// 15次后，停在抽中的奖项上
			if (mCount > 15) {
				for (int j = 0; j < 6; j++) {
					if (mDataList.get(j).isPrize()) {
						// This is false while mCurrPrize is null, so the switch below is reached
						// only with a non-null value.
						if (mDataList.get(j).getType().equals(mCurrPrize)) {
							// Stops later runs of mAutoPlayTask; mCount is zeroed, and the
							// increment at the end of this call leaves it at 1 until play() resets
							// it.
							scheduledExecutorService.shutdown();
							mCount = 0;
							// 可以继续点击抽奖
							if (mTimes > 0) {
								mStart.setEnabled(true);
							}else{
								mStart.setEnabled(false);
							}
							// 显示抽中的礼物
							switch (mCurrPrize) {
							case "probability_coupon":
								PrizeDialog.Builder cpBuilder = new PrizeDialog.Builder(
										TakePrizeActivity.this);
								cpBuilder
										.setType("probability_coupon");
								cpBuilder
										.setTitle("恭喜获得世贸城优惠券");
								cpBuilder
										.setMessage("请到我的优惠券中查看");
								cpBuilder
										.setImgUri("");
								cpBuilder.create().show();
								break;
							case "probability_gift":
								PrizeDialog.Builder gfBuilder = new PrizeDialog.Builder(
										TakePrizeActivity.this);
								gfBuilder
										.setType("probability_gift");
								gfBuilder
										.setTitle("恭喜获得世贸城精美奖品一份");
								gfBuilder
										.setMessage("请到我的奖品中查看");
								gfBuilder
										.setImgUri(mCurrPicId);
								gfBuilder.create().show();
								break;
							case "probability_void":
								PrizeDialog.Builder vdBuilder = new PrizeDialog.Builder(
										TakePrizeActivity.this);
								vdBuilder.setTitle("真遗憾，下次加油吧！");
								vdBuilder
										.setType("probability_void");
								vdBuilder.setMessage("");
								vdBuilder.setImgUri("");
								vdBuilder.create().show();
								break;
							case "probability_parking_ticket":
								PrizeDialog.Builder ptkBuilder = new PrizeDialog.Builder(
										TakePrizeActivity.this);
								ptkBuilder
										.setType("probability_parking_ticket");
								ptkBuilder
										.setTitle("恭喜获得世贸城停车券");
								ptkBuilder
										.setMessage("请到我的停车券中查看");
								ptkBuilder
										.setImgUri("");
								ptkBuilder.create().show();
								break;
							}
						}
					}
				}
			}
			mCount++;
		}
	};

	/**
	 * 循环切换白点
	 */
	private void play() {
		mCount = 0;
		// A fresh executor is made for each draw because a shut-down executor takes no new tasks.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 每200毫秒切换一次白点
		scheduledExecutorService.scheduleAtFixedRate(mAutoPlayTask, 0, 200,
				TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Ends a draw whose result request failed: a spin already running stops, one not yet started
	 * never starts, and the button can be pressed again.
	 */
	private void stopFailedDraw() {
		// Set first so that, if the spin has not started yet, the animation1 end handler
		// re-enables the button instead of calling play().
		mResultFailed = true;
		// When the failure arrives during animation1, the executor here is null or already shut
		// down, so the button is left for the animation end to enable.
		if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
			scheduledExecutorService.shutdown();
			mStart.setEnabled(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the spin when the screen goes away without finish(), too.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
	}

	@Override
	public void finish() {
		// Shuts the spin down as soon as the screen is finished, without waiting for onDestroy.
		super.finish();
		if(scheduledExecutorService != null){
            if(!scheduledExecutorService.isShutdown()){
            	scheduledExecutorService.shutdown();
            }
        }
	}

	/**
	 * 抽奖时动画开始
	 */
	private void playAnim() {
		// All five animations start together and last 800 ms each; only animation1 has a listener,
		// so its end alone drives the draw.
		mIv1.startAnimation(animation1);
		mIv2.startAnimation(animation2);
		mIv3.startAnimation(animation3);
		mIv4.startAnimation(animation4);
		mhander.startAnimation(animation);
	}

	private void initAnim() {
		// Moves the handle down by 0.2 of its own height over 400 ms and back, because REVERSE
		// with one repeat plays it twice.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0.2f);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(1);
		animation.setDuration(400);

		// Moves mIv1 down by twice its own height and back over the same 800 ms.
		animation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 2f);
		animation1.setRepeatMode(Animation.REVERSE);
		animation1.setRepeatCount(1);
		animation1.setDuration(400);

		// Squashes mIv2 to 20% of its height toward its bottom edge, since a pivot Y of 1.0 is the
		// bottom, then restores it.
		animation2 = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.2f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		animation2.setRepeatMode(Animation.REVERSE);
		animation2.setRepeatCount(1);
		animation2.setDuration(400);

		// Stretches mIv3 to 1.6 times its height downward from its top edge (pivot Y 0.0) and
		// back.
		animation3 = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.6f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		animation3.setRepeatMode(Animation.REVERSE);
		animation3.setRepeatCount(1);
		animation3.setDuration(400);

		// Shrinks mIv4 to 60% of its height toward its bottom edge and back.
		animation4 = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.6f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		animation4.setRepeatMode(Animation.REVERSE);
		animation4.setRepeatCount(1);
		animation4.setDuration(400);
		animation1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {
				// Keeps the button disabled through the draw, until the dot stops, stopFailedDraw
				// stops the spin, or the end handler below finds a failed result.
				mStart.setEnabled(false);
			}

			@Override
			public void onAnimationRepeat(Animation anim) {
			}

			@Override
			public void onAnimationEnd(Animation anim) {
				// After a failed result no spin starts and the button is released; otherwise the
				// spin begins whether or not mCurrPrize has arrived.
				if (mResultFailed) {
					mStart.setEnabled(true);
				} else {
					play();
				}
			}
		});
	}

	/**
	 * One grid cell: type is the raw string from the list response, and isPrize marks the cell the
	 * moving dot currently lights.
	 */
	class Prize {
		private boolean isPrize;// 是否中奖标志
		private String type;// 奖品类型

		public Prize() {
			super();
		}

		public Prize(boolean isPrize, String type) {
			super();
			this.isPrize = isPrize;
			this.type = type;
		}

		public boolean isPrize() {
			return isPrize;
		}

		public void setPrize(boolean isPrize) {
			this.isPrize = isPrize;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return "prize [isPrize=" + isPrize + ", type=" + type + "]";
		}
	}
}
