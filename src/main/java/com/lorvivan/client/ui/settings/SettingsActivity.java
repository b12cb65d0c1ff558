package com.lorvivan.client.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lorvivan.client.R;
import com.lorvivan.client.db.DBHelper;
import com.lorvivan.client.ui.LoginActivity;
import com.lorvivan.client.ui.common.ActivityManager;
import com.lorvivan.client.ui.common.BaseActivity;
import com.lorvivan.client.ui.main.PersonalSettingActivity;
import com.lorvivan.client.ui.main.StartAnimationActivity;
import com.lorvivan.client.user.CurrentUserManager;

import java.util.Set;

/**
 * 设置：个人信息、引导动画、退出登录。
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		setActivityHeader("设置");
		findViewById(R.id.ll_personalSetting).setOnClickListener(this);
		findViewById(R.id.ll_start_animation).setOnClickListener(this);
		findViewById(R.id.ll_logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_personalSetting:
			startActivity(new Intent(this, PersonalSettingActivity.class));
			break;
		case R.id.ll_start_animation:
			startActivity(new Intent(this, StartAnimationActivity.class));
			break;
		case R.id.ll_logout:
			logout();
			break;
		default:
			break;
		}
	}

	private void logout() {
		// 清除推送别名后停止推送
		JPushInterface.setAlias(this, "", new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				JPushInterface.stopPush(getApplicationContext());
			}
		});
		DBHelper.closeDbInstance();
		CurrentUserManager.clearCurrentUser();
		ActivityManager.getInstance().popAllActivity();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
