package com.daldavel.zr.normal.adfree.google.global.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.daldavel.wrapper.WrapperUserDefined;
import com.daldavel.wrapper.WrapperUtility;
import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import standin.DownloadCheckServer;
import standin.NativeEngine;
import standin.RankingServer;

/** The friends ranking and the SMS agreement, against their servers' stand-ins. */
public class ServerTest extends GameTestBase {

	private List<String> ranking(String id, String friends, String mode, int score, int combo) {
		NativeEngine.calls.clear();
		// The blitz score and combo are half the normal ones, so one post fills both modes: 200
		// and 6 give blitz 100 and 3.
		WrapperUserDefined.rankingRequest("name", id, friends, mode, score, combo, score / 2, combo / 2);
		return engineText("sendRankingInfo");
	}

	@Test
	public void rankingRequestSendsTheFriendsRankingBestFirst() throws Exception {
		HttpContext server = RankingServer.start();
		try {
			// ann is seeded with normal 100/8 and blitz 50/4. bob then comes first with 200, then
			// ann, and the unknown "nobody" is left out.
			ranking("ann", "", "normal", 100, 8);
			assertEquals(Arrays.asList("sendRankingInfo(0, 1, bob, 200, 6)", "sendRankingInfo(0, 2, ann, 100, 8)"),
					ranking("bob", "ann,nobody", "normal", 200, 6));
			// bob's blitz best stays 100/3 from his earlier post, because this post halves to 5/1.
			// The first argument is 1 here and 0 for normal.
			assertEquals(Arrays.asList("sendRankingInfo(1, 1, bob, 100, 3)", "sendRankingInfo(1, 2, ann, 50, 4)"),
					ranking("bob", "ann", "blitz", 10, 2));

			// Players p0 to p54 score 0 to 54, and bob keeps 200. RankingServer answers all 56
			// entries, so the cut to 50, which ends with bob first and then p54 down to p6, is
			// made on the way to the engine.
			StringBuilder friends = new StringBuilder();
			for (int i = 0; i < 55; i++) {
				ranking("p" + i, "", "normal", i, 1);
				friends.append("p").append(i).append(',');
			}
			List<String> sent = ranking("bob", friends.toString(), "normal", 0, 0);
			assertEquals(50, sent.size());
			assertEquals("sendRankingInfo(0, 50, p6, 6, 1)", sent.get(49));
		} finally {
			server.getServer().stop(0);
		}
	}

	@Test
	public void smsAgreementIsTrueOnlyWhenTheServerVerifiesTheData() throws Exception {
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId("356938035643809");
		HttpContext server = DownloadCheckServer.start();
		try {
			assertTrue(WrapperUtility.sendSMSAgreement(activity, true, "market"));
			// a SIM that stores no line number
			shadowOf(telephony).setLine1Number("");
			assertTrue(WrapperUtility.sendSMSAgreement(activity, true, "market"));
			// a device with no mobile radio, on Wi-Fi
			shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
					.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
			setWifi(true);
			assertTrue(WrapperUtility.sendSMSAgreement(activity, true, "market"));
			// data altered on its way no longer matches its verify header
			server.getFilters().add(new Filter() {
				@Override
				public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
					String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
					exchange.setStreams(new ByteArrayInputStream(body.replace("data=", "data=AAAA").getBytes(StandardCharsets.US_ASCII)), null);
					chain.doFilter(exchange);
				}

				@Override
				public String description() {
					return "alters the data";
				}
			});
			assertFalse(WrapperUtility.sendSMSAgreement(activity, true, "market"));
		} finally {
			server.getServer().stop(0);
		}

		// With the server stopped and neither mobile nor Wi-Fi connected, the agreement comes back
		// false.
		setNetwork(ConnectivityManager.TYPE_MOBILE, false);
		setWifi(false);
		assertFalse(WrapperUtility.sendSMSAgreement(activity, true, "market"));
	}
}
