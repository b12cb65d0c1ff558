package com.lorvivan.client.ui.park;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivan.client.R;
import com.lorvivan.client.application.GlobalVars;
import com.lorvivan.client.common.network.RequestCallback;
import com.lorvivan.client.common.network.RequestHelper;
import com.lorvivan.client.common.network.ResponseEntity;
import com.lorvivan.client.common.utils.LogUtil;
import com.lorvivan.client.common.utils.QRCodeUtil;
import com.lorvivan.client.entites.park.ParkRecordEntity;
import com.lorvivan.client.ui.common.BaseActivity;
import com.lorvivan.client.ui.common.dialog.LoadingDialog;
import com.lorvivan.client.user.UserProfileManager;

import org.apache.commons.lang.StringUtils;

/**
 * 停车：从服务器取当前用户的停车记录并缓存；请求失败时显示缓存的记录。
 */
public class ParkActivity extends BaseActivity {

	private static final String TAG = "ParkActivity";
	private static final int STATE_USED = 1;

	private ImageView mQrCodeImage;
	private TextView mHours, mStatus;
	private LoadingDialog mloading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park);
		setActivityHeader("停车");
		mQrCodeImage = (ImageView) findViewById(R.id.img_qrcode);
		mHours = (TextView) findViewById(R.id.txt_hours);
		mStatus = (TextView) findViewById(R.id.txt_status);
		mloading = new LoadingDialog(this);
		loadData();
	}

	private void loadData() {
		mloading.show();
		RequestHelper.sendAsyncRequest("/WTCManager/rest/park/parkAction.do?method=getParkRecord", null, new RequestCallback() {
			@Override
			public void onSuccess(ResponseEntity response) {
				mloading.dismiss();
				if (response.isSuccess()) {
					ParkRecordEntity record = ParkRecordEntity.fromJson(response.getDataObject());
					UserProfileManager.saveParkRecord(record);
					showRecord(record);
				} else {
					showRecord(UserProfileManager.getParkRecord());
				}
			}

			@Override
			public void onFailure(Exception e) {
				mloading.dismiss();
				LogUtil.error(TAG, e);
				showRecord(UserProfileManager.getParkRecord());
			}
		});
	}

	private void showRecord(ParkRecordEntity record) {
		if (record == null) {
			mStatus.setText("暂无停车记录");
			return;
		}
		if (StringUtils.isNotEmpty(record.getQrCode())) {
			mQrCodeImage.setImageBitmap(QRCodeUtil.createImage(record.getQrCode(),
					(int) (GlobalVars.getScreenWidth() * 0.5), 0));
		}
		mHours.setText("免费停车" + record.getHours() + "小时");
		mStatus.setText(record.getState() == STATE_USED ? "已使用"
				: Boolean.TRUE.equals(record.getFromRaffle()) ? "未使用（抽奖获得）" : "未使用（商场赠送）");
	}
}
