/*
 * Runs a shake-to-draw screen: on creation it asks the server how many attempts remain, and each
 * detected shake spends one locally, swings the hand image with a sound and requests a draw. The
 * draw callback only records the outcome in shakeType and errMsg. The animation's end schedules a
 * runnable that waits for that outcome and then shows a win or miss PrizeDialog built from the
 * shared builder. Shake detection is stopped when the animation starts and restarted, with
 * IS_REQUESTING cleared, only when that dialog is dismissed, so at most one round runs at a time.
 */
package com.lorvivan.client.ui.found;

import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivan.client.R;
import com.lorvivan.client.common.network.RequestCallback;
import com.lorvivan.client.common.network.RequestHelper;
import com.lorvivan.client.common.network.ResponseEntity;
import com.lorvivan.client.ui.common.BaseActivity;
import com.lorvivan.client.ui.common.dialog.PrizeDialog;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 摇一摇
 */
public class ShakeActivity extends BaseActivity {
      // 是否正在请求接口
      private boolean IS_REQUESTING = false;
      private final int DURATION_TIME = 600;
      /** 播放声音 需要用到的变量 */
      private SoundPool sndPool;
      /**
       * Key 0 holds the shake sound and key 1 the result sound; values are the ids returned by
       * SoundPool.load, filled in on loadSound's background thread.
       */
      private HashMap<Integer, Integer> soundPoolMap;

      /* 震动 */
      private Vibrator mVibrator;

      private ImageView mHands;
      /**
       * Stopped in onAnimationStart and started again from each result dialog's dismiss listener.
       */
      private ShakeListener mShakeListener = null;

      private TextView tv_desc;

      /**
       * One builder is reused for every dialog; title, type, message and image are all set again
       * before each create so no field carries over from the last round.
       */
      PrizeDialog.Builder builder;
      /**
       * Created blank in onCreate so the hide call at the top of onShake has a dialog on the very
       * first shake.
       */
      PrizeDialog dialog;
      /**
       * Three states: null means the draw reply is still pending, true a win, false a miss or
       * error whose text is in errMsg.
       */
      private Boolean shakeType = false;
      private String errMsg = "";
      /**
       * Stays 0 until the count request succeeds, so shakes before then only get the
       * out-of-chances toast.
       */
      private int shakeTimes;

      public ShakeActivity() {

            // Built in the constructor, before onCreate, so the map exists when loadSound's thread
            // starts putting into it.
            soundPoolMap = new HashMap<Integer, Integer>();

      }

      @Override
      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_shake);
            setActivityHeader("摇一摇");
            this.setHeaderBackOnclick(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                        ShakeActivity.this.finish();
                  }
            });
            initView();
            // On a successful reply both the counter and the label are set from shakeCouponTimes;
            // optInt gives 0 if the key is missing, which blocks shaking. A non-success reply
            // changes nothing.
            RequestHelper.sendAsyncRequest("/WTCManager/rest/coupon/couponAction.do?method=getShakeCouponTimes", null, new RequestCallback() {
                  @Override public void onSuccess(ResponseEntity response) {
                        if (response.isSuccess()) {
                              JSONObject data = response.getDataObject();
                              shakeTimes = data.optInt("shakeCouponTimes");
                              tv_desc.setText("还有" + data.optString("shakeCouponTimes") + "次机会");
                        }
                  }
                  @Override public void onFailure(Exception e) {
                        Toast.makeText(ShakeActivity.this,"没有获得摇一摇次数！",Toast.LENGTH_SHORT).show();
                  }
            });
            mVibrator = (Vibrator)getApplication().getSystemService(VIBRATOR_SERVICE);
            loadSound();
            mShakeListener = new ShakeListener(ShakeActivity.this);
            mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
                  public void onShake() {
                        // Clears any dialog left over from the previous round before the count is
                        // checked.
                        dialog.hide();
                        if (shakeTimes > 0) {
                              // Set before the request and cleared only by the result dialog's
                              // dismissal or by a request failure, so a shake during a pending
                              // round is ignored.
                              if (!IS_REQUESTING) {
                                    IS_REQUESTING = true;
                                    // Spent before the reply arrives, e.g. 3 becomes 2 on screen
                                    // at once, whether the draw wins, misses or fails.
                                    shakeTimes = shakeTimes-1;
                                    tv_desc.setText("还有"+shakeTimes+"次机会");
                                    // No result until this round's reply comes in.
                                    shakeType = null;
                                    startAnim();
                                    RequestHelper.sendAsyncRequest("/WTCManager/rest/coupon/couponAction.do?method=shakeCoupon", null, new RequestCallback() {
                                          @Override
                                          public void onSuccess(ResponseEntity response) {
                                                if (response.isSuccess()){
                                                      // The result is only stored here. The timed callback
                                                      // in startAnim reads shakeType and errMsg later and
                                                      // shows the dialog, waiting for them if need be.
                                                      shakeType = true;
                                                }else {
                                                      // The server's error text becomes the title of the
                                                      // miss dialog.
                                                      shakeType = false;
                                                      errMsg = response.getErrorMessage();
                                                }
                                          }

                                          @Override
                                          public void onFailure(Exception e) {
                                                // The timed callback still sees false here and shows
                                                // the miss dialog with this text; this path also
                                                // clears the flag and plays the result sound
                                                // straight away.
                                                shakeType = false;
                                                errMsg = "没有获得摇一摇结果！";
                                                IS_REQUESTING = false;
                                                sndPool.play(soundPoolMap.get(1), 0.2f, 0.2f, 0, 0, 0.6f);
                                          }
                                    });
                              }
                        } else {
                              Toast.makeText(ShakeActivity.this,"今天机会用光了，明天再来吧！",Toast.LENGTH_SHORT).show();
                        }
                  }
            });

            // Blank placeholder dialog; real content is set per round in startAnim.
            builder = new PrizeDialog.Builder(this);
            builder.setType("probability_coupon");
            builder.setTitle("");
            builder.setMessage("");
            builder.setImgUri("");
            dialog = builder.create();

      }

      private void initView() {
            mHands = (ImageView)findViewById(R.id.iv_shake_hand);
            tv_desc = (TextView) findViewById(R.id.tv_desc);
      }

      /** 加载声音 */
      private void loadSound() {
            // At most 2 streams at once, on the system audio stream.
            sndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
            // Sounds load off the main thread; an IOException on the first file also skips loading
            // the second, since both puts share one try block.
            new Thread() {
                  public void run() {
                        try {
                              // 加入音频
                              soundPoolMap.put(0,
                                      sndPool.load(getAssets().openFd("sound/shake_sound_male.mp3"), 1));
                              soundPoolMap.put(1,
                                      sndPool.load(getAssets().openFd("sound/shake_match.mp3"), 1));
                        } catch (IOException e) {
                              e.printStackTrace();
                        }
                  }
            }.start();
      }

      // 摇一摇动画
      public void startAnim() {
            // Rotates from 0 to -45 degrees about the view's right edge at mid-height; repeat
            // count 1 plays the 500 ms swing twice, about 1000 ms in all.
            AnimationSet animup = new AnimationSet(true);
            RotateAnimation rotateAnimation = new RotateAnimation(0, -45, Animation.RELATIVE_TO_SELF,
                    1f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatCount(1);
            rotateAnimation.setDuration(500);
            animup.addAnimation(rotateAnimation);
            mHands.startAnimation(animup);
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                  @Override public void onAnimationStart(Animation animation) {
                        // Pausing detection here keeps shakes during the animation and the dialog
                        // from starting another round.
                        mShakeListener.stop();
                        sndPool.play(soundPoolMap.get(0), 0.2f, 0.2f, 0, 0, 0.6f);
                  }

                  @Override public void onAnimationRepeat(Animation animation) {

                  }

                  @Override public void onAnimationEnd(Animation animation) {
                        // The result is read 1000 ms after the animation ends, then rechecked
                        // every 200 ms until the reply has set shakeType.
                        tv_desc.postDelayed(new Runnable() {
                              @Override public void run() {

                                    // The reply is not in yet: look again shortly.
                                    if (shakeType == null) {
                                          tv_desc.postDelayed(this, 200);
                                          return;
                                    }
                                    // Win case: result sound plus a coupon dialog pointing the
                                    // user to their coupon list.
                                    if (shakeType) {
                                          sndPool.play(soundPoolMap.get(1), 0.2f, 0.2f, 0, 0, 0.6f);
                                          builder.setType("probability_coupon");
                                          builder.setTitle("恭喜获得世贸城优惠券");
                                          builder.setMessage("请到我的优惠券中查看");
                                          builder.setImgUri("");
                                          dialog = builder.create();
                                          // Dismissal is what ends the round: it clears the flag
                                          // and resumes shake detection.
                                          dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                                          {

                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                      IS_REQUESTING = false;
                                                      mShakeListener.start();
                                                }
                                          });
                                          dialog.show();
                                    }
                                    else {
                                          // Miss case: same sound, but the dialog uses the void
                                          // type with errMsg as its title.
                                          sndPool.play(soundPoolMap.get(1), 0.2f, 0.2f, 0, 0, 0.6f);
                                          builder.setTitle(errMsg);
                                          builder.setType("probability_void");
                                          builder.setMessage("");
                                          builder.setImgUri("");
                                          dialog = builder.create();
                                          // Same round-ending logic as the win dialog's dismiss
                                          // listener.
                                          dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                                          {

                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                      IS_REQUESTING = false;
                                                      mShakeListener.start();
                                                }
                                          });
                                          dialog.show();
                                    }
                              }
                        }, 1000);
                  }
            });
      }



      @Override
      protected void onDestroy() {
            super.onDestroy();
            if (mShakeListener != null) {
                  // Stops shake detection and releases the sounds when the activity goes away. The
                  // null check covers a destroy before onCreate reached the listener setup.
                  mShakeListener.stop();
                  // The sound pool is released only inside this check, together with stopping
                  // detection.
                  sndPool.release();
            }
      }

}
