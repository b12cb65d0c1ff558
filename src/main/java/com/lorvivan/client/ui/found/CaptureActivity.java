package com.lorvivan.client.ui.found;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorvivan.client.R;
import com.lorvivan.client.common.utils.LogUtil;
import com.lorvivan.client.ui.common.BaseActivity;
import com.lorvivan.client.ui.web.SimpleWebActivity;

/**
 * 扫一扫：相机预览帧交给 zxing 解码；网址用 SimpleWebActivity 打开，其他内容 Toast 显示，然后关闭。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CaptureActivity";

	private SurfaceHolder mHolder;
	private boolean hasSurface = false;
	private Camera mCamera;
	private Camera.Size mPreviewSize;
	private final QRCodeReader mReader = new QRCodeReader();
	private boolean mHandled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zxing);
		setActivityHeader("扫一扫");
		mHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHolder.addCallback(this);
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		mHolder.removeCallback(this);
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		if (mCamera != null || Camera.getNumberOfCameras() == 0) {
			return;
		}
		try {
			mCamera = Camera.open();
			if (mCamera == null) {
				return;
			}
			mPreviewSize = mCamera.getParameters().getPreviewSize();
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			LogUtil.error(TAG, e);
			closeCamera();
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		decodeFrame(data, mPreviewSize.width, mPreviewSize.height);
	}

	/**
	 * 解码一帧 YUV（NV21）预览数据，识别成功时处理结果并返回 true。
	 */
	public boolean decodeFrame(byte[] yuv, int width, int height) {
		if (mHandled) {
			return false;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(yuv, width, height, 0, 0, width, height, false);
		try {
			String text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			handleResult(text);
			return true;
		} catch (ReaderException e) {
			return false;
		} finally {
			mReader.reset();
		}
	}

	private void handleResult(String text) {
		mHandled = true;
		closeCamera();
		MediaPlayer player = MediaPlayer.create(this, R.raw.qrcode_completed);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
		String lower = text.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			Intent intent = new Intent(this, SimpleWebActivity.class);
			intent.putExtra(SimpleWebActivity.INTENT_KEY_URL, text);
			intent.putExtra(SimpleWebActivity.INTENT_KEY_SHOW_LOADING_ON_START, true);
			startActivity(intent);
		} else {
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
