/*
 * Logs a customer in with a phone number and an SMS code. Tapping the code link starts a 60-second
 * countdown and asks the server to send a code. Login posts the number, the code and device
 * identifiers. On success it builds a UserInfo from the response, stores it as the current user,
 * binds its user id as the JPush alias and moves on to LoginWifiActivity. Both requests are
 * asynchronous and show mLoading while pending, and every callback path dismisses it.
 */
package com.lorvivan.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lorvivan.client.R;
import com.lorvivan.client.common.network.RequestCallback;
import com.lorvivan.client.common.network.RequestHelper;
import com.lorvivan.client.common.network.RequestParam;
import com.lorvivan.client.common.network.ResponseEntity;
import com.lorvivan.client.common.utils.LogUtil;
import com.lorvivan.client.common.utils.ParamBuilder;
import com.lorvivan.client.common.utils.Tools;
import com.lorvivan.client.ui.common.ActivityManager;
import com.lorvivan.client.ui.common.BaseActivity;
import com.lorvivan.client.ui.common.dialog.LoadingDialog;
import com.lorvivan.client.ui.wifi.LoginWifiActivity;
import com.lorvivan.client.user.CurrentUserManager;
import com.lorvivan.client.user.UserInfo;

import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText mUserName, mCode;
	private Button mLoginBtn;
	private LoadingDialog mLoading;
	private TextView mGetCode;
	/**
	 * Counts down 60000 ms in 1000 ms ticks, so there are about 60 ticks before onFinish.
	 */
	private CountDownTimer timer;
	private boolean showLoginBtn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initCompenent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ActivityManager.getInstance().popAllActivity();
		}
		return false;
	}

	private void initCompenent() {
		mLoading = new LoadingDialog(this);
		mUserName = (EditText) findViewById(R.id.txt_username);
		mCode = (EditText) findViewById(R.id.txt_code);
		mGetCode = (TextView) findViewById(R.id.tv_getCode);
		mGetCode.setOnClickListener(this);
		mLoginBtn = (Button) findViewById(R.id.btn_login);
		mLoginBtn.setOnClickListener(this);
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (!showLoginBtn) {
					showLoginBtn = false;
					mGetCode.setClickable(false);
					// Integer division drops the fraction: 59500 ms left shows "59s". The link
					// stays unclickable until onFinish.
					mGetCode.setText(millisUntilFinished / 1000 + "s");
				} else {
					showLoginBtn = true;
					mGetCode.setClickable(true);
					mGetCode.setText("获取验证码");
				}
			}

			@Override
			public void onFinish() {
				// Restores the link's label and makes it clickable again once the 60 seconds run
				// out.
				showLoginBtn = false;
				mGetCode.setClickable(true);
				mGetCode.setText("获取验证码");
			}
		};

		mCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (checkText(mCode)) {
					Tools.getTextValue(mCode).length();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_getCode:
			if (!checkText(mUserName)) {
				Tools.showToast("手机号不能为空");
				return;
			}
			// The countdown starts before the request goes out, so it runs whether or not the send
			// succeeds. requestCode repeats the empty-number check, which has just passed here.
			timer.start();
			requestCode();
			break;
		case R.id.btn_login:
			login();
			break;

		default:
			break;
		}
	}

	/**
	 * StringUtils.isEmpty treats both null and "" as empty, while whitespace counts as a value. An
	 * empty field also takes the focus, so the user lands on it.
	 */
	private boolean checkText(EditText editText) {
		String value = Tools.getTextValue(editText);
		if (StringUtils.isEmpty(value)) {
			editText.requestFocus();
			return false;
		} else {
			return true;
		}
	}

	private void requestCode() {
		if (!checkText(mUserName)) {
			Tools.showToast("手机号不能为空");
			return;
		}
		mLoading.show();
		RequestParam param = ParamBuilder.buildParam();
		param.append("mobile", Tools.getTextValue(mUserName));
		RequestHelper.sendAsyncRequest(
				"/WTCManager/platform/auth/authAction.do?method=sendSms",
				param.toHashMap(), new RequestCallback() {

					@Override
					public void onSuccess(ResponseEntity result) {
						// A null result is reported as a failed send, the same as an unsuccessful
						// one.
						if (result != null) {
							mLoading.dismiss();
							if (result.isSuccess()) {
								Tools.showToast("验证码发送成功");
							} else {
								Tools.showToast("验证码发送失败");
							}
						} else {
							mLoading.dismiss();
							Tools.showToast("验证码发送失败");
						}
					}

					@Override
					public void onFailure(Exception ex) {
						mLoading.dismiss();
						Tools.showToast("验证码发送失败");
					}
				});
	}

	private void login() {
		if (!checkText(mUserName)) {
			Tools.showToast("手机号不能为空");
			return;
		}
		if (!checkText(mCode)) {
			Tools.showToast("验证码不能为空");
			return;
		}
		mLoading.show();
		RequestParam param = ParamBuilder.buildParam();
		// Append calls chain, so all four fields go into one param before it is turned into a map.
		param.append("mobile", Tools.getTextValue(mUserName))
				.append("code", Tools.getTextValue(mCode))
				.append("deviceId", UserInfo.getImei())
				.append("deviceInfo", UserInfo.getDeviceInfo());
		RequestHelper
				.sendAsyncRequest(
						"/WTCManager/platform/auth/authAction.do?method=loginForCustomer",
						param.toHashMap(), new RequestCallback() {
							@Override
							public void onSuccess(ResponseEntity result) {
								if (result != null) {
									mLoading.dismiss();
									if (result.isSuccess()) {
										// Success re-enables the code link, even while a countdown
										// is still running.
										mGetCode.setClickable(true);
										try {
											// Every field is read before setCurrentUser. If any
											// key is missing, the JSONException leaves no user
											// stored and the screen open, with the dialog already
											// dismissed and no toast shown.
											JSONObject data = result
													.getDataObject();

											UserInfo userInfo = new UserInfo();
											// The user id comes from "dbId", while the user name
											// below comes from "userId". For data {dbId:"7",
											// userId:"u1"}, the alias becomes "7".
											userInfo.setUserId(data
													.getString("dbId"));
											userInfo.setSessionId(data
													.getString("sessionId"));

											JSONObject userJO = data
													.getJSONObject("userInfo");
											userInfo.setAvatorId(userJO
													.getString("avatorId"));
											userInfo.setPersonName(userJO
													.getString("personName"));
											userInfo.setUserLevel(userJO
													.getInt("userLevel"));
											userInfo.setUserLevelName(userJO
													.getString("userLevelName"));
											userInfo.setUserName(data
													.getString("userId"));

											CurrentUserManager
													.setCurrentUser(userInfo);

											// Binds the dbId value as this device's alias, which
											// PushReceiver later clears with a null alias when the
											// session is kicked. The callback only logs the
											// result.
											JPushInterface.setAlias(
													getApplicationContext(),
													userInfo.getUserId(),
													new TagAliasCallback() {
														@Override
														public void gotResult(
																int code,
																String alias,
																Set<String> tags) {
															LogUtil.debug(
																	"LoginActivity",
																	"code:【"
																			+ code
																			+ "】\nalias:【"
																			+ alias
																			+ "】\ntags【"
																			+ tags
																					.toString()
																			+ "】");
														}
													});
											Intent intent = new Intent(
													LoginActivity.this,
													LoginWifiActivity.class);
											startActivity(intent);
											// Finishing here keeps this screen out of the back
											// stack behind LoginWifiActivity.
											finish();

										} catch (JSONException e) {
											e.printStackTrace();
										}

									} else {
										String errorMsg = result
												.getErrorMessage();
										// Falls back to a fixed failure text when the server sends
										// no message or an empty one.
										if (StringUtils.isEmpty(errorMsg)) {
											errorMsg = "登录失败";
										}
										Tools.showToast(errorMsg);
									}
								} else {
									mLoading.dismiss();
									Tools.showToast("登录失败");
								}
							}

							@Override
							public void onFailure(Exception ex) {
								mLoading.dismiss();
								Tools.showToast("登录失败");
							}
						});
	}
}
