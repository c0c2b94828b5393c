/*
 * Exercises UserService and DataService's third-party sign-in against the server that AppTestBase
 * provides, covering success codes and the messages in failed replies. Tests that stop the server
 * go through withoutServer, which restarts it and replaces the shared server field.
 */
package com.garvalin.mobilejet.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvalin.mobilejet.AppTestBase;
import com.garvalin.mobilejet.bean.ExeResult;
import com.garvalin.mobilejet.bean.RegistInfo;
import com.garvalin.mobilejet.bean.User;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.stubserver.StubServer;

import java.net.URI;

import org.junit.Test;

/** The success codes and error paths of the account requests that the sign-in, register and password screens rest on. */
public class UserServiceTest extends AppTestBase {

	private UserService service() {
		return new UserService(app);
	}

	/** Runs a request that gets no reply (no server), then starts the server again. */
	private void withoutServer(Runnable request) {
		// Restarting in finally means a failed assertion inside the request does not leave later
		// tests with no server.
		server.stop();
		try {
			request.run();
		} finally {
			server = StubServer.start(URI.create(HttpConn.SERVER).getPort());
		}
	}

	@Test
	public void loginGivesTheUserOrTheServersMessageAndNothingWithoutAServer() {
		User user = service().Login(USER, PASSWORD);
		assertEquals(USER_ID, user.uID);
		assertNull(server.lastQuery); // the password goes in the form, not in the address
		assertEquals(AREA_ID, user.areaId);
		assertEquals("1", user.sex);
		User wrong = service().Login(USER, "bad");
		// A refused login still returns a User, with no uID and the server's reason; only a
		// missing server gives null.
		assertNull(wrong.uID);
		assertEquals("密码错误", wrong.erReason);
		assertEquals("用户不存在", service().Login("13900000009", PASSWORD).erReason);
		withoutServer(() -> assertNull(service().Login(USER, PASSWORD)));
	}

	@Test
	public void smsCodesAreCheckedAgainstTheMobileAndDevice() {
		String mobile = "13912340000", device = "0123456789abcdef";
		assertTrue(service().sendCodeReq(mobile, device).success);
		String code = server.smsCode(mobile);
		// The wrong code always differs from the sent one: a sent 000000 gives 111111, and any
		// other code gives 000000.
		ExeResult wrong = service().validCode(mobile, code.equals("000000") ? "111111" : "000000", device);
		assertFalse(wrong.success);
		assertEquals("验证码错误", wrong.detail);
		// The right code sent from another device is refused too.
		assertFalse(service().validCode(mobile, code, "fedcba9876543210").success);
		assertTrue(service().validCode(mobile, code, device).success);
		assertEquals("该手机号已注册", service().sendCodeReq(USER, device).detail);

		ExeResult forgotten = service().getValidCode(USER, device);
		assertTrue(forgotten.success);
		// For a forgotten password, the reply carries the user's id and mobile.
		assertArrayEquals(new String[] { USER_ID, USER }, forgotten.extraContent);
		assertFalse(service().getValidCode(mobile, device).success);
	}

	@Test
	public void registerAnswers406OnceAndAUsedMobileGetsTheServersMessage() {
		RegistInfo info = new RegistInfo();
		info.mobile = info.username = "13912340001";
		info.password = "abc123";
		info.area_id = "4401106002";
		info.referer = "androidphone";
		// The first registration answers 406 with nothing in the query string; a second one with
		// the same mobile gets 402 and the server's message.
		assertEquals("406", service().regist(info).code);
		assertNull(server.lastQuery);
		ExeResult again = service().regist(info);
		assertEquals("402", again.code);
		assertEquals("该手机号已注册", again.detail);
		// The new account's area name comes from the area id sent on registering.
		assertEquals("骏景花园", service().Login(info.mobile, info.password).areaName);
	}

	@Test
	public void forgottenPasswordSucceedsOn205AndAFailedReplyIsNoSuccess() {
		String device = "0123456789abcdef";
		service().getValidCode(USER, device);
		String code = server.smsCode(USER);
		ExeResult wrong = service().forgetPassword(USER_ID, USER, device, code.equals("000000") ? "111111" : "000000", "654321");
		assertFalse(wrong.success);
		assertEquals("验证码错误", wrong.detail);
		assertTrue(service().forgetPassword(USER_ID, USER, device, code, "654321").success);
		// The changed password signs in at once.
		assertEquals(USER_ID, service().Login(USER, "654321").uID);
		// Without a server, forgetPassword still returns a result with success false, where Login
		// gives null.
		withoutServer(() -> assertFalse(service().forgetPassword(USER_ID, USER, device, code, "654321").success));
	}

	@Test
	public void aThirdPartySignInIsOneAccountPerOpenidInTheCurrentArea() {
		// The first sign-in with an openid creates a user with a positive id in AREA_ID, and the
		// same platform and openid give the same id again.
		User first = DataService.userThirdPart("3", "1.0", AREA_ID, "qq", "openid-1", "token", "1", app);
		assertEquals("0", first.errCode);
		assertTrue(Integer.parseInt(first.uID) > 0);
		assertEquals(AREA_ID, first.areaId);
		assertEquals("天河花园", first.areaName);
		assertEquals(first.uID, DataService.userThirdPart("3", "1.0", AREA_ID, "qq", "openid-1", "token", "1", app).uID);
		// Both of these get a non-zero errCode: the same openid through another platform, and a
		// new openid with a null token.
		assertFalse("0".equals(DataService.userThirdPart("3", "1.0", AREA_ID, "weibo", "openid-1", "token", "0", app).errCode));
		assertFalse("0".equals(DataService.userThirdPart("3", "1.0", AREA_ID, "qq", "openid-2", null, "1", app).errCode));
	}

	@Test
	public void regionsOfAnUnknownCityOrWithoutAServerAreAnEmptyList() {
		assertTrue(DataService.getDistrictInfo("无此城市", null, "1", "0", app).isEmpty());
		// An unknown city and a missing server both give an empty list rather than null.
		withoutServer(() -> assertTrue(DataService.getDistrictInfo("广州市", null, "1", "0", app).isEmpty()));
	}
}
