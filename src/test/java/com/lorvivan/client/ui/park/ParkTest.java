/*
 * Drives the parking screen against the mall server and checks the two texts it shows, hours and
 * status, through open(), which builds the activity and polls until the status is filled. One case
 * reads the seeded record, then stops the server to see the copy saved for this user and the empty
 * state for a different user. The other case draws the lottery until it yields a parking ticket.
 * The server is restarted in a finally block because later cases share it.
 */
package com.lorvivan.client.ui.park;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivan.client.AppTestCase;
import com.lorvivan.client.R;
import com.lorvivan.client.application.PropertiesUtil;
import com.lorvivan.client.common.network.RequestHelper;
import com.lorvivan.client.user.CurrentUserManager;
import com.lorvivan.client.user.UserInfo;
import com.lorvivan.client.user.UserProfileManager;

import mallserver.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The parking record from the server (the mall's, or a ticket won in the lottery), saved per user and shown again while the server is down. */
public class ParkTest extends AppTestCase {

	/** Opens the screen and waits for its record: [hours, status]. */
	private static String[] open() {
		ParkActivity park = Robolectric.buildActivity(ParkActivity.class).setup().get();
		TextView hours = park.findViewById(R.id.txt_hours), status = park.findViewById(R.id.txt_status);
		// Status is filled in every outcome, including the no-record one, while hours can stay
		// empty, so the QR picture is only required when hours are shown.
		waitFor(() -> status.length() > 0);
		if (hours.length() > 0) assertNotNull(((ImageView) park.findViewById(R.id.img_qrcode)).getDrawable());
		return new String[] {hours.getText().toString(), status.getText().toString()};
	}

	@Test
	public void serverRecordIsShownAndSavedThenShownWhileServerIsDown() throws Exception {
		UserInfo user = login("13800000000");
		// seed: parked 150 minutes ago, ticket used
		String[] shown = {"免费停车2.5小时", "已使用"};
		// 150 minutes ago shows as 2.5 hours.
		assertArrayEquals(shown, open());
		assertTrue(UserProfileManager.getParkRecord().getQrCode().startsWith("WTC-PARK-" + user.getUserId()));

		// With the server stopped, the screen can only show what it saved on the visit above.
		server.stop();
		try {
			String[] saved = open();
			assertEquals(shown[0], saved[0]);
			assertEquals(shown[1], saved[1]);
			// the record is the user's own: another user has none
			UserInfo other = new UserInfo();
			other.setUserId("u-other");
			CurrentUserManager.setCurrentUser(other);
			assertEquals("暂无停车记录", open()[1]);
		} finally {
			// Restarted on 18080 even when an assertion fails, so the cases after this one still
			// reach a server.
			server = MallServer.start(18080);
		}
	}

	@Test
	public void parkingTicketWonInTheLotteryIsShownUnusedFromTheLottery() throws Exception {
		login("13800000001");
		server.setLotteryChances("13800000001", 100);
		String draw = PropertiesUtil.getAppServerUrl() + "/WTCManager/rest/probability/probabilityAction.do?method=getResult";
		while (!"probability_parking_ticket".equals(RequestHelper.post(draw, null).getDataObject().getString("type")));
		assertArrayEquals(new String[] {"免费停车3小时", "未使用（抽奖获得）"}, open());
	}
}
