/*
 * Feeds made-up camera preview frames to CaptureActivity and checks how it decodes them. frame
 * builds an NV21 buffer with a QR code drawn into the luminance plane. scan opens the screen,
 * fires its surface callbacks so it opens the camera, then sends a blank frame followed by the
 * coded one. A decoded web address starts SimpleWebActivity with that address as the url extra;
 * any other text is shown as a toast.
 */
package com.lorvivan.client.ui.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorvivan.client.AppTestCase;
import com.lorvivan.client.R;
import com.lorvivan.client.ui.web.SimpleWebActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The camera preview's frames are decoded; a web address opens, other text is shown. */
public class CaptureTest extends AppTestCase {

	/** An NV21 frame whose luminance plane holds the QR code of text (none for null) in the middle. */
	private static byte[] frame(String text, int w, int h) throws Exception {
		// For null an empty 1x1 matrix is used, so the frame holds no code.
		BitMatrix qr = text == null ? new BitMatrix(1) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		// NV21 is a full-size Y plane followed by interleaved chroma at a quarter of the pixels
		// each, hence w*h*3/2 bytes; for example, 640x480 gives 460800.
		byte[] yuv = new byte[w * h * 3 / 2];
		// Gray 128 leaves the chroma neutral; the Y plane is overwritten below.
		Arrays.fill(yuv, (byte) 128);
		// Centers the code: 640x480 with a 200-square code gives left 220 and top 140.
		int left = (w - qr.getWidth()) / 2, top = (h - qr.getHeight()) / 2;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int qx = x - left, qy = y - top;
				boolean dark = qx >= 0 && qy >= 0 && qx < qr.getWidth() && qy < qr.getHeight() && qr.get(qx, qy);
				// Only the Y plane is written: dark modules become 0 and every other pixel 255.
				yuv[y * w + x] = (byte) (dark ? 0 : 255);
			}
		}
		return yuv;
	}

	/** Opens the screen, creates its preview surface and feeds the camera an empty frame, then one with text. */
	private static CaptureActivity scan(String text) throws Exception {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		SurfaceView preview = activity.findViewById(R.id.preview_view);
		// Calling surfaceCreated on each registered callback makes the activity open its camera,
		// which is then read from mCamera.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
		// A frame without a code must leave the screen open; the coded frame must finish it and
		// release the camera.
		assertFalse(activity.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(camera).isReleased());
		return activity;
	}

	@Test
	public void webAddressOpensInWebPageAndTextIsShown() throws Exception {
		// Registers camera 0 so the activity finds a camera to open.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		Intent web = shadowOf(scan("http://127.0.0.1:18080/store?id=s1")).getNextStartedActivity();
		assertEquals(SimpleWebActivity.class, shadowOf(web).getIntentClass());
		assertEquals("http://127.0.0.1:18080/store?id=s1", web.getStringExtra(SimpleWebActivity.INTENT_KEY_URL));

		CaptureActivity text = scan("WTC-VIP-8866");
		// Plain text starts nothing and is shown exactly as decoded.
		assertEquals(null, shadowOf(text).getNextStartedActivity());
		assertEquals("WTC-VIP-8866", ShadowToast.getTextOfLatestToast());
	}
}
