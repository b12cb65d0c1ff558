/*
 * Builder-made prize dialog: create sets the layout, picks the icon from the type string, fills in
 * title and message, and loads the prize image from the server by resource id. The confirm button
 * only dismisses the dialog.
 */
package com.lorvivan.client.ui.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivan.client.R;
import com.lorvivan.client.common.network.UrlConstants;
import com.lorvivan.client.common.utils.ImageLoadUtil;

/**
 * 中奖结果对话框：奖品类型图标、标题、说明，奖品有图片时显示图片
 */
public class PrizeDialog extends Dialog {

	public PrizeDialog(Context context) {
		super(context, R.style.Dialog);
	}

	public static class Builder {

		private final Context mContext;
		private String mType, mTitle, mMessage, mImgUri;

		public Builder(Context context) {
			mContext = context;
		}

		/**
		 * probability_coupon / probability_gift / probability_void / probability_parking_ticket
		 */
		public Builder setType(String type) {
			mType = type;
			return this;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		/**
		 * 奖品图片的资源id，空则不显示图片
		 */
		public Builder setImgUri(String imgUri) {
			mImgUri = imgUri;
			return this;
		}

		public PrizeDialog create() {
			final PrizeDialog dialog = new PrizeDialog(mContext);
			dialog.setContentView(R.layout.dialog_prize_layout);
			// The void icon is the default, so unknown, null or probability_void types all show
			// it.
			int icon = R.drawable.icon_prize_void;
			// Calling equals on the constant handles a null type without throwing.
			if ("probability_coupon".equals(mType)) {
				icon = R.drawable.icon_prize_coupon;
			} else if ("probability_gift".equals(mType)) {
				icon = R.drawable.icon_prize_gift;
			} else if ("probability_parking_ticket".equals(mType)) {
				icon = R.drawable.icon_prize_parking2;
			}
			((ImageView) dialog.findViewById(R.id.img_prize)).setImageResource(icon);
			((TextView) dialog.findViewById(R.id.txt_title)).setText(mTitle);
			TextView msg = (TextView) dialog.findViewById(R.id.txt_msg);
			msg.setText(mMessage);
			// Hiding a null or empty message leaves no blank line in the dialog.
			msg.setVisibility(TextUtils.isEmpty(mMessage) ? View.GONE : View.VISIBLE);
			ImageView gift = (ImageView) dialog.findViewById(R.id.iv_gift);
			// A null or empty id hides the image; otherwise the id becomes a download URL, e.g. id
			// 42 gives the base URL ending in download&resourceId=42.
			if (TextUtils.isEmpty(mImgUri)) {
				gift.setVisibility(View.GONE);
			} else {
				gift.setVisibility(View.VISIBLE);
				ImageLoadUtil.displayImage(UrlConstants.getResourceUrl(mImgUri), gift);
			}
			dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			return dialog;
		}
	}
}
