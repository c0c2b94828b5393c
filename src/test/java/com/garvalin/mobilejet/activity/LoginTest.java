package com.garvalin.mobilejet.activity;

import com.garvalin.mobilejet.AppTestBase;

import org.junit.Test;

/** Sign-in through LoginActivity against the replacement server. */
public class LoginTest extends AppTestBase {

	@Test
	public void theSeededAccountSignsInAndReturnsToTheHomeOfTheSameArea() throws Exception {
		signIn();
	}
}
