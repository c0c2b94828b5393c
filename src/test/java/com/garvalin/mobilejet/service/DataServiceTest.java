/*
 * Calls DataService directly against a StubServer that listens on the port of HttpConn.SERVER; the
 * server is started once for the class and stopped after it. The tests check the splash, the two
 * levels of regions, the modules in the app config, and that a missing server gives a null splash.
 */
package com.garvalin.mobilejet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garvalin.mobilejet.bean.AppModuleLink;
import com.garvalin.mobilejet.bean.Region;
import com.garvalin.mobilejet.bean.Splash;
import com.garvalin.mobilejet.bean.VersionConfig;
import com.garvalin.mobilejet.net.HttpConn;
import com.garvalin.mobilejet.stubserver.StubServer;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The port comes from the app's server address, so DataService's requests reach this
		// server unchanged.
		server = StubServer.start(URI.create(HttpConn.SERVER).getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void splashComesFromTheServer() {
		Splash splash = DataService.getSplash("3", "1.0", ctx());
		assertTrue(splash.getSplashURL().startsWith(HttpConn.SERVER + "/"));
		assertFalse(splash.getGreeting().isEmpty());
	}

	@Test
	public void regionsComeWithTheirSubLists() {
		List<Region> cities = DataService.getDistrictInfo(null, "0", "1", "0", ctx());
		assertFalse(cities.isEmpty());
		Region city = cities.get(0);
		assertFalse(city.getSubRegionLst().isEmpty());
		// Each city already comes with its districts, and asking by a city's name gives districts
		// that carry their own sub-lists.
		List<Region> districts = DataService.getDistrictInfo(city.getName(), null, "1", "0", ctx());
		assertFalse(districts.isEmpty());
		assertFalse(districts.get(0).getSubRegionLst().isEmpty());
	}

	@Test
	public void configOpensEveryModule() {
		VersionConfig conf = DataService.getAppConfig("3", "1.0", "4401", ctx());
		assertEquals("4401", conf.getAreaId());
		List<Integer> projects = new ArrayList<Integer>();
		for (AppModuleLink link : conf.getBundles()) {
			projects.add(link.getProject());
		}
		assertTrue(projects.containsAll(java.util.Arrays.asList(1, 2, 3, 6, 10)));
	}

	@Test
	public void noServerGivesNoSplash() {
		// The server is started again in finally, even when the assertion fails, so later tests
		// and stopServer find one running; the field then holds the new server.
		server.stop();
		try {
			assertNull(DataService.getSplash("3", "1.0", ctx()));
		} finally {
			server = StubServer.start(URI.create(HttpConn.SERVER).getPort());
		}
	}
}
