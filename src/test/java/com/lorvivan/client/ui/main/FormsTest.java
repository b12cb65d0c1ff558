/*
 * Drives the personal-info and résumé forms against the test server from AppTestCase. Each test
 * opens an activity, waits for its background load to fill the fields, and then edits them with
 * the same clicks and dialogs a user would. pick and save are the two shared gestures: pick works
 * through the options dialog that a field opens, and save reads the toast that the header button
 * shows straight away. Saved values are checked by reopening the screen and reading what the
 * server sends back. That only works once the earlier save has finished, which the tests detect by
 * the activity finishing.
 */
package com.lorvivan.client.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivan.client.AppTestCase;
import com.lorvivan.client.R;
import com.lorvivan.client.user.CurrentUserManager;
import com.lorvivan.client.user.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal info and résumé: load, option pickers, checks, save through the server. */
public class FormsTest extends AppTestCase {

	/**
	 * Runs before each test. Clearing any user left by an earlier test first means every test
	 * starts signed in afresh as the same account.
	 */
	@Before
	public void user() throws Exception {
		CurrentUserManager.clearCurrentUser();
		login("13800000000");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Taps the field and picks the text in the OptionsDialog it opens; answers the options shown. */
	private static ListView pick(Activity a, int id, String text) {
		// The click must open the dialog synchronously, so that getLatestDialog returns this
		// options dialog and not an older one.
		a.findViewById(id).performClick();
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			// Options are compared as plain strings, so the text must match an option exactly.
			if (list.getItemAtPosition(i).equals(text)) {
				list.performItemClick(null, i, i);
				return list;
			}
		}
		// Reached only when nothing matched; fail throws, so the return below exists only to
		// satisfy the compiler.
		fail("no option " + text);
		return null;
	}

	/** Taps save and answers the toast it showed at once. */
	private static String save(Activity a) {
		// Clearing the toasts first means the text read afterwards can only come from this click,
		// and never from an earlier step.
		ShadowToast.reset();
		a.findViewById(R.id.header_right).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static <T extends Activity> T open(Class<T> c, String resumeId) {
		// setup runs create, start and resume with the résumé id extra. PersonalSettingActivity is
		// given null here, and an empty id opens a blank résumé, as newResumeChecksRunInOrder uses
		// it.
		return Robolectric.buildActivity(c, new Intent().putExtra(ResumeActivity.INTENT_KEY_CURRENTUSERRESUMEID, resumeId)).setup().get();
	}

	@Test
	public void personalInfoLoadsChecksPicksUploadsAvatarAndSaves() throws Exception {
		// the profile could not be loaded: save sends nothing, so no empty field overwrites it
		server.setOnline(false);
		PersonalSettingActivity failed = open(PersonalSettingActivity.class, null);
		// The load fails in the background; the test waits for its failure toast before touching
		// the form.
		waitFor(() -> "个人信息加载失败！".equals(ShadowToast.getTextOfLatestToast()));
		// The server is back online before the save, so the refusal below comes from the form's
		// unloaded state and not from a failed request.
		server.setOnline(true);
		pick(failed, R.id.et_identity, "商户业主");
		assertEquals("个人信息未加载，无法保存！", save(failed));

		PersonalSettingActivity a = open(PersonalSettingActivity.class, null);
		// Waiting on the name proves the load has finished before any field is read or changed.
		waitFor(() -> text(a, R.id.et_personName).equals("会员0000"));
		assertEquals("男", text(a, R.id.et_sex));
		// checks in order: a bad email, then an empty identity; nothing is sent
		set(a, R.id.et_email, "li.mall.com");
		assertEquals("邮箱格式不正确！", save(a));
		set(a, R.id.et_email, "li.si@mail.mall.com");
		assertEquals("请选择身份！", save(a));

		pick(a, R.id.et_sex, "女");
		pick(a, R.id.et_identity, "商户业主");
		// The birthdate field opens a DatePickerDialog. updateDate takes a zero-based month, so 4
		// means May.
		a.findViewById(R.id.et_birthdate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(1990, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs anything the dialog posted before the field is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Worked through: year 1990, month index 4 plus one gives 05, day 6, written as
		// year-month-day.
		assertEquals("1990-05-06", text(a, R.id.et_birthdate));
		a.findViewById(R.id.et_birthdate).performClick();		// the picker reopens on the field's date
		assertEquals(1990, shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog()).getYear());
		// getMonthOfYear is zero-based as well, so 4 again stands for May.
		assertEquals(4, shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog()).getMonthOfYear());

		// an album pick of a missing file fails and leaves no file behind; a picture uploads the avatar
		a.findViewById(R.id.btn_upload).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.item_photo).performClick();
		// The album-pick intent is kept so that two results can be delivered against the same
		// request.
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, started.getAction());
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/6")));
		waitFor(() -> "头像上传失败".equals(ShadowToast.getTextOfLatestToast()));
		// list() needs the upload directory to exist, and it must be empty after the failed pick.
		assertEquals(0, new File(a.getFilesDir(), "upload").list().length);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 40 by 30 PNG is encoded and served for media/7, so the app has a picture it can
		// decode.
		ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		// The same request is answered again, this time with a readable image.
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().setData(uri));
		waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));

		set(a, R.id.et_personName, "李四");
		set(a, R.id.et_qq, "10001");
		set(a, R.id.et_address, "和平区1号");
		save(a);
		// save returns at once while the request finishes later, so the success toast is read only
		// after the activity finishes.
		waitFor(a::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		UserInfo user = CurrentUserManager.getCurrentUser();
		assertEquals("李四", user.getPersonName());
		// The message argument shows the actual avatar id whenever it does not start with up.
		assertTrue(user.getAvatorId(), user.getAvatorId().startsWith("up"));

		// the server answers what was saved
		PersonalSettingActivity b = open(PersonalSettingActivity.class, null);
		waitFor(() -> text(b, R.id.et_personName).equals("李四"));
		// Joining the fields with | lets one assertion report all six values when any of them is
		// wrong.
		assertEquals("女|1990-05-06|商户业主|li.si@mail.mall.com|10001|和平区1号", text(b, R.id.et_sex) + "|" + text(b, R.id.et_birthdate) + "|"
				+ text(b, R.id.et_identity) + "|" + text(b, R.id.et_email) + "|" + text(b, R.id.et_qq) + "|" + text(b, R.id.et_address));
	}

	@Test
	public void resumeLoadsByIdAndSavesJoinedAddressWithStreetsOfTheDistrict() {
		ResumeActivity a = open(ResumeActivity.class, "r1");
		waitFor(() -> text(a, R.id.et_name).equals("张三"));
		// The stored address comes back split into district, street and the remaining part.
		assertEquals("男|导购员|和平区|劝业场街道|1号|公开简历", text(a, R.id.et_sex) + "|" + text(a, R.id.et_position_list) + "|"
				+ text(a, R.id.et_selectPlace) + "|" + text(a, R.id.et_selectCommunity) + "|" + text(a, R.id.et_address) + "|"
				+ text(a, R.id.et_secret));

		pick(a, R.id.et_selectPlace, "河西区");
		assertEquals("", text(a, R.id.et_selectCommunity));		// another district: choose its street again
		// pick returns the street list it chose from. It has 6 streets starting with 大营门街道, which
		// shows the list was rebuilt for the new district rather than kept from 和平区.
		ListView streets = pick(a, R.id.et_selectCommunity, "桃园街道");
		assertEquals(6, streets.getCount());
		assertEquals("大营门街道", streets.getItemAtPosition(0));
		set(a, R.id.et_address, "8号");
		save(a);
		waitFor(a::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		ResumeActivity b = open(ResumeActivity.class, "r1");
		waitFor(() -> text(b, R.id.et_name).equals("张三"));
		// The joined address splits back into the new district, street and number, while position
		// and privacy stay as they were.
		assertEquals("河西区|桃园街道|8号|导购员|公开简历", text(b, R.id.et_selectPlace) + "|" + text(b, R.id.et_selectCommunity) + "|"
				+ text(b, R.id.et_address) + "|" + text(b, R.id.et_position_list) + "|" + text(b, R.id.et_secret));
	}

	@Test
	public void newResumeChecksRunInOrder() throws Exception {
		ResumeActivity a = open(ResumeActivity.class, "");
		// Each save shows only the first failing check, so the fields are filled one at a time in
		// check order.
		assertEquals("姓名不能为空！", save(a));
		set(a, R.id.et_name, "王五");
		assertEquals("性别不能为空！", save(a));
		pick(a, R.id.et_sex, "女");
		assertEquals("求职意向不能为空！", save(a));
		// The activity's list field is filled in the background; picking a position waits until it
		// is there.
		waitFor(() -> a.list != null);
		pick(a, R.id.et_position_list, "收银员");
		assertEquals("收银员", text(a, R.id.et_position_list));
		a.findViewById(R.id.et_selectCommunity).performClick();		// no district yet: no streets to show
		assertEquals("请先选择区域！", ShadowToast.getTextOfLatestToast());
		pick(a, R.id.et_selectPlace, "南开区");
		pick(a, R.id.et_selectCommunity, "鼓楼街道");
		assertEquals("请填写地址！", save(a));		// all three parts are needed
		set(a, R.id.et_address, "2号");
		assertEquals("联系电话不能为空！", save(a));
		set(a, R.id.et_mobile, "13800000000");
		// the server refuses (the session has expired): its message shows and the form stays
		expireSession();
		save(a);
		waitFor(() -> "会话已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// The form stays open and keeps what was entered, so the second save needs no re-entry.
		assertFalse(a.isFinishing());
		// Logging in again renews the session, and the same form then saves.
		login("13800000000");
		save(a);
		waitFor(a::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}
}
