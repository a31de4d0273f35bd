// Native engine stand-in: WrapperUserDefined's native methods, recorded in NativeEngine.calls.
package standin;

import com.daldavel.wrapper.WrapperUserDefined;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric swaps these in for WrapperUserDefined's same-signature static methods in tests that
 * load this shadow.
 */
@Implements(WrapperUserDefined.class)
public class ShadowWrapperUserDefined {
	@Implementation
	protected static void sendRankingInfo(int normalScore, int normalCombo, String friendsDesc, int blitzScore, int blitzCombo) {
		NativeEngine.record("sendRankingInfo", normalScore, normalCombo, friendsDesc, blitzScore, blitzCombo);
	}

	@Implementation
	protected static void OnTapjoyUpdatePoints(int point) {
		NativeEngine.record("OnTapjoyUpdatePoints", point);
	}

	@Implementation
	protected static void OnAdClick(int ADType, boolean flurry) {
		NativeEngine.record("OnAdClick", ADType, flurry);
	}

	@Implementation
	protected static void ADStop() {
		NativeEngine.record("ADStop");
	}

	@Implementation
	protected static void fullAdResult(boolean result) {
		NativeEngine.record("fullAdResult", result);
	}

	@Implementation
	protected static void failedFullAd() {
		NativeEngine.record("failedFullAd");
	}
}
