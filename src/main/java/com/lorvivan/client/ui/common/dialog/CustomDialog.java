/*
 * Builder-made dialog that shows one bitmap in a square sized from the screen width; tapping the
 * image dismisses it.
 */
package com.lorvivan.client.ui.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorvivan.client.R;

/**
 * 放大显示一张图片（会员二维码），点击图片关闭
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.Dialog);
	}

	public static class Builder {

		private final Context mContext;
		private Bitmap mImg;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setImg(Bitmap img) {
			mImg = img;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(mContext);
			dialog.setContentView(R.layout.dialog_normal_layout);
			ImageView img = (ImageView) dialog.findViewById(R.id.imgFull);
			// If setImg was never called, mImg is null and the image stays empty.
			img.setImageBitmap(mImg);
			// 放大到屏幕宽度的80%
			int side = mContext.getResources().getDisplayMetrics().widthPixels * 4 / 5;
			// Integer math: a screen 1080 px wide gives 1080 * 4 / 5 = 864 px per side, and the
			// params replace the layout's own size.
			img.setLayoutParams(new FrameLayout.LayoutParams(side, side));
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			return dialog;
		}
	}
}
