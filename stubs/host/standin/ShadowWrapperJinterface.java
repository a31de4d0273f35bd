// Native engine stand-in: WrapperJinterface's native methods, recorded in NativeEngine.calls.
package standin;

import com.daldavel.wrapper.WrapperJinterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric swaps these in for WrapperJinterface's same-signature static methods in tests that
 * load this shadow.
 */
@Implements(WrapperJinterface.class)
public class ShadowWrapperJinterface {
	@Implementation
	protected static void nativeDownloadProcess() {
		NativeEngine.record("nativeDownloadProcess");
	}

	@Implementation
	protected static void nativeForceStopDownload() {
		NativeEngine.record("nativeForceStopDownload");
	}

	@Implementation
	protected static void nativeDefaultUserInput() {
		NativeEngine.record("nativeDefaultUserInput");
	}

	@Implementation
	protected static void nativeUserInput(int cb, int index, int state) {
		NativeEngine.record("nativeUserInput", cb, index, state);
	}

	@Implementation
	protected static void nativeInAppResultCB(int state, int itemNumber, String itemID, int errorValue, int errorCode) {
		NativeEngine.record("nativeInAppResultCB", state, itemNumber, itemID, errorValue, errorCode);
	}
}
