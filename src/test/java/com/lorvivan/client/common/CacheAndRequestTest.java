/*
 * Checks two things the screens depend on. First, cached values persist across cache instances and
 * are kept per user. Second, RequestHelper's asynchronous calls route a server refusal, a reply
 * without the envelope and an unreachable server to the right callback. answer turns the callback
 * into a return value by waiting on the main looper.
 */
package com.lorvivan.client.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvivan.client.AppTestCase;
import com.lorvivan.client.common.cache.CacheManager;
import com.lorvivan.client.common.cache.GlobalCache;
import com.lorvivan.client.common.network.RequestCallback;
import com.lorvivan.client.common.network.RequestHelper;
import com.lorvivan.client.common.network.ResponseEntity;
import com.lorvivan.client.common.utils.ParamBuilder;
import com.lorvivan.client.entites.park.ParkRecordEntity;
import com.lorvivan.client.user.CurrentUserManager;
import com.lorvivan.client.user.UserInfo;
import com.lorvivan.client.user.UserProfileManager;

import java.util.HashMap;

import mallserver.MallServer;

import org.junit.Test;

/** The caches and the request outcomes that the screens rest on. */
public class CacheAndRequestTest extends AppTestCase {

	private static UserInfo user(String id) {
		UserInfo user = new UserInfo();
		user.setUserId(id);
		// Only the id is set, which is all the park-record calls below use to tell users apart.
		return CurrentUserManager.setCurrentUser(user);
	}

	private static ParkRecordEntity record(String qrCode) {
		ParkRecordEntity record = new ParkRecordEntity();
		record.setQrCode(qrCode);
		return record;
	}

	@Test
	public void cachedValuesOutliveTheirCacheObjectsAndUsersKeepTheirOwn() {
		new GlobalCache().putCache("k", "v");
		// Three separate cache objects see the same value, so the value does not live in the
		// GlobalCache instance that stored it.
		assertEquals("v", new GlobalCache().getCache("k"));
		assertEquals("v", CacheManager.getGlobalCache().getCache("k"));

		user("a");
		UserProfileManager.saveParkRecord(record("qa"));
		user("b");
		// User b starts with no record, and a's record survives b saving one.
		assertNull(UserProfileManager.getParkRecord());
		UserProfileManager.saveParkRecord(record("qb"));
		user("a");
		assertEquals("qa", UserProfileManager.getParkRecord().getQrCode());
	}

	private static Object answer(String path, HashMap<String, String> params) {
		// Holds either the response or the exception; whichever callback runs fills it, and
		// waitFor returns once it is set.
		Object[] got = new Object[1];
		RequestHelper.sendAsyncRequest(path, params, new RequestCallback() {
			@Override
			public void onSuccess(ResponseEntity response) {
				got[0] = response;
			}

			@Override
			public void onFailure(Exception ex) {
				got[0] = ex;
			}
		});
		waitFor(() -> got[0] != null);
		return got[0];
	}

	@Test
	public void refusalReachesOnSuccessAndFailedRequestsReachOnFailure() throws Exception {
		String sms = "/WTCManager/platform/auth/authAction.do?method=sendSms";
		ResponseEntity refused = (ResponseEntity) answer(sms, ParamBuilder.buildParam("mobile", "123").toHashMap());
		// A refusal by the server still arrives in onSuccess, with isSuccess false and the
		// server's error message.
		assertFalse(refused.isSuccess());
		assertEquals("手机号格式不正确", refused.getErrorMessage());
		// the share page is HTML, no envelope
		assertTrue(answer("/WTCManager/appointmentShare/appointmentShareAction.do?method=appointmentShare&id=p2",
				new HashMap<>()) instanceof Exception);
		// With the server stopped the connection fails, and that must reach onFailure.
		server.stop();
		try {
			assertTrue(answer(sms, ParamBuilder.buildParam("mobile", "13800000001").toHashMap()) instanceof Exception);
		} finally {
			// Restarted in finally, so the AfterClass stop and later tests of this class find a
			// running server.
			server = MallServer.start(18080);
		}
	}
}
