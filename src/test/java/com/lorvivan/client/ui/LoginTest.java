/*
 * Drives LoginActivity's views by clicks, then checks its toasts and the SMS code the server
 * recorded. After a good login it also checks the next screen, the stored user and the push alias.
 * Steps that reach the network wait for a toast or a started activity, since the replies arrive on
 * other threads.
 */
package com.lorvivan.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvivan.client.AppTestCase;
import com.lorvivan.client.R;
import com.lorvivan.client.ui.wifi.LoginWifiActivity;
import com.lorvivan.client.user.CurrentUserManager;
import com.lorvivan.client.user.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The SMS code and the login. */
public class LoginTest extends AppTestCase {

	private static final String MOBILE = "13800000001";

	private static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void codeIsRefusedWithoutPhoneAndSentToIt() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView getCode = login.findViewById(R.id.tv_getCode);
		getCode.performClick();
		// An empty mobile is rejected synchronously, before any request, and the button keeps its
		// first label, so no countdown began.
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("获取验证码", getCode.getText().toString());

		((EditText) login.findViewById(R.id.txt_username)).setText(MOBILE);
		getCode.performClick();
		waitForToast("验证码发送成功");
		// The server holds a code for the number, which shows the request went out.
		assertNotNull(server.getSmsCode(MOBILE));
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongCodeThenStoresUserAndOpensWifiCheck() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText mobile = login.findViewById(R.id.txt_username), code = login.findViewById(R.id.txt_code);
		TextView button = login.findViewById(R.id.btn_login);
		button.performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		mobile.setText(MOBILE);
		button.performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

		login.findViewById(R.id.tv_getCode).performClick();
		waitForToast("验证码发送成功");
		// Prefixing the real code gives a string that cannot equal it.
		code.setText("x" + server.getSmsCode(MOBILE));
		button.performClick();
		waitForToast("验证码错误");
		// A refused login stores no user.
		assertNull(CurrentUserManager.getCurrentUser());

		code.setText(server.getSmsCode(MOBILE));
		button.performClick();
		// A good login opens the Wi-Fi check screen and finishes the login screen. The stored user
		// carries the mobile as user name and a session, and the push alias is the user id.
		Intent next = nextStarted(login);
		assertEquals(LoginWifiActivity.class, shadowOf(next).getIntentClass());
		assertTrue(login.isFinishing());
		UserInfo user = CurrentUserManager.getCurrentUser();
		assertEquals(MOBILE, user.getUserName());
		assertNotNull(user.getSessionId());
		assertEquals(user.getUserId(), pushState("sAlias"));
	}
}
