/*
 * Builds an order-success screen. It has a header whose back action closes the activity and a
 * right-hand button that only shows a toast. It also has two image views and a rule text
 * underlined through HTML markup. A loading dialog is created at the end of onCreate and shown
 * only by loadData.
 */
package com.lorvivan.client.ui.wholesale;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivan.client.R;
import com.lorvivan.client.ui.common.BaseActivity;
import com.lorvivan.client.ui.common.dialog.LoadingDialog;

public class OrderSuccActivity extends BaseActivity {

	private ImageView mQrCodeImage,mQrCodeUsed;
	private TextView mRule;

	private LoadingDialog mloading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_success);
		setActivityHeader("预约抢购");
		setHeaderBackOnclick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setHeaderRightOnClick(true, "完成", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(OrderSuccActivity.this, "您点击了完成", Toast.LENGTH_SHORT).show();
				
			}
		});
		mQrCodeImage = (ImageView) findViewById(R.id.img_qrcode);
		mQrCodeUsed = (ImageView) findViewById(R.id.img_used);
		mRule = (TextView) findViewById(R.id.tv_rule);
		// Html.fromHtml turns the u tag into an underline span, so the rule text shows underlined.
		mRule.setText(Html.fromHtml("<u>查看预约抢购活动规则</u>"));
		
		// Created after setContentView with this activity as context; loadData relies on it being
		// non-null.
		mloading = new LoadingDialog(this);
	}
	
	private void loadData() {
		mloading.show();
	}
}
