package com.syterel.com.android.migym.testsupport;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.socialmedia.foursquare.FoursquareApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.net.ssl.HttpsURLConnection;

/**
 * The run's setting that points the app at the stand-in backend (stubs/backend) on this machine:
 * system properties migym.backend (its https address) and migym.backend.state (its state folder).
 */
public final class StandIn {
	/**
	 * The paths below are appended directly, so the address must end with '/'. Both properties are
	 * read once, when the class loads.
	 */
	public static final String BASE = System.getProperty("migym.backend", "https://127.0.0.1:8443/");
	private static final String STATE = System.getProperty("migym.backend.state", "target/stub-backend");

	private StandIn() {
	}

	/** Points every backend address of the app at the stand-in and gives it its seed data back. */
	public static void pointAppAtStandIn() {
		// Stopped first, so that earlier screens' timers no longer call into the app while the
		// addresses change and the state resets.
		Screens.closeAll();
		GymConstants.MIGYM_API_BASE_URL_PRODUCTION = BASE + "v2.3/";
		GymConstants.MIGYM_API_BASE_URL_QA = BASE + "v2.3/";
		GymConstants.MIGYM_API_BASE_URL = BASE + "v2.3/";
		GymConstants.MEMSHIP_LOGIN_API = BASE + "MiGymServices/%1$s/login";
		GymConstants.GEOCODE_API = BASE + "maps/api/geocode/json?address=";
		GymConstants.memberPerksUrl = BASE + "pages/member_perks?MOBILE=true";
		FoursquareApp.API_URL = BASE + "v2/";
		FoursquareApp.AUTH_URL = BASE + "oauth2/";
		admin("POST", "reset");
	}

	/** Calls one of the stand-in's test hooks (/__admin/...), which only a test holding its secret may call. */
	public static String admin(String method, String pathAndQuery) {
		return call(method, "__admin/" + pathAndQuery);
	}

	/** Calls the stand-in at the path below its address (v2.3/... as another device or client would), with the hooks' secret. */
	public static String call(String method, String path) {
		try {
			String secret = new String(Files.readAllBytes(Paths.get(STATE, "admin.secret")), StandardCharsets.UTF_8).trim();
			HttpsURLConnection c = (HttpsURLConnection) new URL(BASE + path).openConnection();
			c.setRequestMethod(method);
			c.setRequestProperty("X-Stub-Admin", secret);
			// Error statuses are returned as their body and are not thrown; a missing error stream
			// gives "".
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new IllegalStateException("the stand-in backend is not running at " + BASE
					+ " (start it with: python3 stubs/backend/server.py)", e);
		}
	}
}
