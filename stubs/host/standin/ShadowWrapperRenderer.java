// Native engine stand-in: WrapperRenderer's native methods, recorded in NativeEngine.calls.
package standin;

import com.daldavel.wrapper.WrapperRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric swaps these in for WrapperRenderer's same-signature static methods in tests that
 * load this shadow; arrays go to record as the caller's own references.
 */
@Implements(WrapperRenderer.class)
public class ShadowWrapperRenderer {
	@Implementation
	protected static void nativeDone() {
		NativeEngine.record("nativeDone");
	}

	@Implementation
	protected static void nativeInit(long[] systemCurrentTime, int[] appUpTime, int[] pixel, float[] gyro) {
		NativeEngine.record("nativeInit", systemCurrentTime, appUpTime, pixel, gyro);
	}

	@Implementation
	protected static void nativeEvent(int type, int param1, int param2, int touchCount) {
		NativeEngine.record("nativeEvent", type, param1, param2, touchCount);
	}

	@Implementation
	protected static void nativeRender(int timerID) {
		NativeEngine.record("nativeRender", timerID);
	}

	@Implementation
	protected static void nativePreInit(int[] parameter, int screenWidth, int screenHeight) {
		NativeEngine.record("nativePreInit", parameter, screenWidth, screenHeight);
	}

	@Implementation
	protected static void nativeReDraw() {
		NativeEngine.record("nativeReDraw");
	}

	@Implementation
	protected static void nativePause() {
		NativeEngine.record("nativePause");
	}

	@Implementation
	protected static void nativeResume() {
		NativeEngine.record("nativeResume");
	}
}
