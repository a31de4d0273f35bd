/*
 * Drives the default input box and the handle-based text fields of MainActivity through its
 * methods and views, then compares what reaches the NativeEngine record. inputAfter counts
 * nativeDefaultUserInput calls around an action and then reads the text left in
 * WrapperJinterface.userInputString. userInputCalls reads nativeUserInput calls and clears the
 * record after each step. The text-field tests follow handles from creation to destruction: a
 * freed handle is given out again by the next create, and each call tested on a free handle
 * answers -1 or null.
 */
package com.daldavel.zr.normal.adfree.google.global.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldavel.wrapper.WrapperJinterface;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import standin.NativeEngine;

/** The default input box and the text fields. */
public class InputTest extends GameTestBase {

	// the default input box's text handed to the engine after the action
	private String inputAfter(Runnable action) {
		// engine() first waits for the GL thread to run everything already queued, so this count
		// also holds calls from earlier steps that were still pending.
		int before = engine("nativeDefaultUserInput").size();
		action.run();
		// Comparing against before + 1 proves the action made exactly one call. This second count
		// also waits on the GL thread, so the static field is read only after what the action
		// queued there has run.
		assertEquals(before + 1, engine("nativeDefaultUserInput").size());
		return WrapperJinterface.userInputString;
	}

	/**
	 * Clearing after the read means each assertion sees only the nativeUserInput calls made since
	 * the previous read. Calls to other native methods are dropped as well.
	 */
	private List<String> userInputCalls() {
		List<String> called = engineText("nativeUserInput");
		NativeEngine.calls.clear();
		return called;
	}

	@Test
	public void defaultInputBoxHandsTheTextOrTheOriginalToTheEngine() {
		// Opening the box puts userInputStringOrigin into the field, with the cursor at its end: 3
		// for "abc".
		final EditText field = activity.findViewById(R.id.userinput);
		View box = activity.findViewById(R.id.hideDefaultInputContainer);
		WrapperJinterface.userInputStringOrigin = "abc";
		activity.showInputControls(true);
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals("abc", field.getText().toString());
		assertEquals(3, field.getSelectionEnd());

		// Enter, from the button or the key, hands over the typed text and empties the field.
		// Cancel or Back hands over the original "abc", whatever was typed.
		field.setText("typed");
		assertEquals("typed", inputAfter(() -> activity.findViewById(R.id.enter).performClick()));
		assertEquals("", field.getText().toString());
		field.setText("keyed");
		assertEquals("keyed", inputAfter(() -> field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))));
		field.setText("dropped");
		assertEquals("abc", inputAfter(() -> activity.findViewById(R.id.cancel).performClick()));
		field.setText("dropped");
		assertEquals("abc", inputAfter(() -> field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));

		activity.showInputControls(false);
		assertEquals(View.GONE, box.getVisibility());

		// Input type 0 gives a short-message text field with the InfoElse text, and 1 gives a
		// number field with the InfoTel text.
		TextView info = activity.findViewById(R.id.InputInfoText);
		activity.setEditTextInputType(0);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE, field.getInputType());
		assertEquals(activity.getString(R.string.InfoElse), info.getText().toString());
		activity.setEditTextInputType(1);
		assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
		assertEquals(activity.getString(R.string.InfoTel), info.getText().toString());
	}

	@Test
	public void textFieldsTakeFreeHandlesAndRoundTripTheirProperties() {
		// Handles come from the lowest free slot. The first two creates get 0 and 1, and
		// destroying 0 answers 0. The next create then gets 0 again, while 1 stays taken.
		assertEquals(0, activity.UicCreateTextInput(10, 20, 100, 30, 0, 77));
		assertEquals(1, activity.UicCreateTextInput(0, 0, 50, 50, 1, 78));
		assertEquals(0, activity.UicDestroyTextInput(0));
		assertEquals(0, activity.UicCreateTextInput(10, 20, 100, 30, 0, 77));
		// Handle 0, created again after handle 1, is found as the container's second child. Its x
		// and y become the frame's left and top padding, and its width and height become the
		// field's layout size, so the frame reads back as {10, 20, 100, 30}.
		FrameLayout frame = (FrameLayout) ((FrameLayout) activity.findViewById(R.id.InputContainer)).getChildAt(1);
		EditText field = (EditText) frame.getChildAt(0);
		assertEquals(10, frame.getPaddingLeft());
		assertEquals(20, frame.getPaddingTop());
		assertEquals(100, field.getLayoutParams().width);
		assertEquals(30, field.getLayoutParams().height);
		assertArrayEquals(new int[] {10, 20, 100, 30}, activity.UicGetTextInputProperty_FRAME(0));

		activity.UicSetTextInputProperty_TEXT(0, "hello");
		assertEquals("hello", activity.UicGetTextInputProperty_TEXT(0));
		assertEquals(5, activity.UicGetTextInputProperty_TEXT_LENGTH(0));
		// Horizontal alignment round-trips for 2 to 4, and vertical alignment for 0 to 2. No value
		// outside these ranges is tried.
		for (int align = 2; align <= 4; align++) {
			activity.UicSetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(0, align);
			assertEquals(align, activity.UicGetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(0));
		}
		for (int align = 0; align <= 2; align++) {
			activity.UicSetTextInputProperty_TEXT_ALIGNMENT_VERTICAL(0, align);
			assertEquals(align, activity.UicGetTextInputProperty_TEXT_ALIGNMENT_VERTICAL(0));
		}
		// Setting the frame also resizes the field: {1, 2, 3, 4} gives it width 3.
		activity.UicSetTextInputProperty_FRAME(0, new int[] {1, 2, 3, 4});
		assertArrayEquals(new int[] {1, 2, 3, 4}, activity.UicGetTextInputProperty_FRAME(0));
		assertEquals(3, field.getLayoutParams().width);
		// Colours are compared as whole ARGB ints. The text colour must also show on the field
		// itself.
		activity.UicSetTextInputProperty_TEXT_COLOR(0, 0xff112233);
		assertEquals(0xff112233, activity.UicGetTextInputProperty_TEXT_COLOR(0));
		assertEquals(0xff112233, field.getCurrentTextColor());
		activity.UicSetTextInputProperty_BACK_COLOR(0, 0xff445566);
		assertEquals(0xff445566, activity.UicGetTextInputProperty_BACK_COLOR(0));
		// SECURE is set with a boolean but read back as the int 1 or 0.
		activity.UicSetTextInputProperty_SECURE(0, true);
		assertEquals(1, activity.UicGetTextInputProperty_SECURE(0));
		// Keyboard types 0 to 3 are accepted with 0 and read back unchanged. After the loop ends
		// on 3, the field's input class is number, and type 4 is refused with -1.
		for (int type = 0; type <= 3; type++) {
			assertEquals(0, activity.UicSetTextInputProperty_KEYBOARD_TYPE(0, type));
			assertEquals(type, activity.UicGetTextInputProperty_KEYBOARD_TYPE(0));
		}
		assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType() & InputType.TYPE_MASK_CLASS);
		assertEquals(-1, activity.UicSetTextInputProperty_KEYBOARD_TYPE(0, 4));
		// Keyboard type 0 and secure off are set back before secure is read as 0.
		activity.UicSetTextInputProperty_KEYBOARD_TYPE(0, 0);
		activity.UicSetTextInputProperty_SECURE(0, false);
		assertEquals(0, activity.UicGetTextInputProperty_SECURE(0));
		activity.UicSetTextInputProperty_TEXT_SIZE(0, 20);
		assertEquals(20, activity.UicGetTextInputProperty_TEXT_SIZE(0));
		activity.UicSetTextInputProperty_FOCUS(0, true);
		assertEquals(1, activity.UicGetTextInputProperty_FOCUS(0));
		activity.UicSetTextInputProperty_FOCUS(0, false);
		assertEquals(0, activity.UicGetTextInputProperty_FOCUS(0));
	}

	@Test
	public void textFieldsReportFocusAndTextButNotInputTypeChanges() {
		// Focus gained, text changed and focus lost each report nativeUserInput with 77, the
		// create's last argument, then 0. The third argument is 0, 2 and 1 respectively.
		int handle = activity.UicCreateTextInput(0, 0, 100, 30, 0, 77);
		NativeEngine.calls.clear();
		activity.UicSetTextInputProperty_FOCUS(handle, true);
		activity.UicSetTextInputProperty_TEXT(handle, "a");
		activity.UicSetTextInputProperty_FOCUS(handle, false);
		assertEquals(Arrays.asList("nativeUserInput(77, 0, 0)", "nativeUserInput(77, 0, 2)", "nativeUserInput(77, 0, 1)"),
				userInputCalls());

		// Changes of keyboard type or secure report nothing. A text change made after them still
		// reports 2.
		activity.UicSetTextInputProperty_KEYBOARD_TYPE(handle, 3);
		activity.UicSetTextInputProperty_KEYBOARD_TYPE(handle, 0);
		activity.UicSetTextInputProperty_SECURE(handle, true);
		assertEquals(Arrays.asList(), userInputCalls());
		activity.UicSetTextInputProperty_TEXT(handle, "b");
		assertEquals(Arrays.asList("nativeUserInput(77, 0, 2)"), userInputCalls());
	}

	@Test
	public void callsOnAFreeHandleAnswerMinusOneOrNull() {
		// Creating a handle and then destroying it leaves a handle known to be free. A second
		// destroy and each setter and int getter on it must answer -1, and the text and frame
		// getters must answer null.
		int free = activity.UicCreateTextInput(0, 0, 10, 10, 0, 1);
		activity.UicDestroyTextInput(free);
		int[] answers = {activity.UicDestroyTextInput(free), activity.UicSetTextInputProperty_TEXT(free, "x"),
				activity.UicSetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(free, 2),
				activity.UicSetTextInputProperty_TEXT_ALIGNMENT_VERTICAL(free, 0),
				activity.UicSetTextInputProperty_FRAME(free, new int[4]), activity.UicSetTextInputProperty_TEXT_COLOR(free, 0),
				activity.UicSetTextInputProperty_BACK_COLOR(free, 0), activity.UicSetTextInputProperty_KEYBOARD_TYPE(free, 0),
				activity.UicSetTextInputProperty_SECURE(free, true), activity.UicSetTextInputProperty_FOCUS(free, true),
				activity.UicSetTextInputProperty_TEXT_SIZE(free, 10), activity.UicGetTextInputProperty_TEXT_LENGTH(free),
				activity.UicGetTextInputProperty_TEXT_ALIGNMENT_HORIZONTAL(free),
				activity.UicGetTextInputProperty_TEXT_ALIGNMENT_VERTICAL(free), activity.UicGetTextInputProperty_TEXT_COLOR(free),
				activity.UicGetTextInputProperty_BACK_COLOR(free), activity.UicGetTextInputProperty_KEYBOARD_TYPE(free),
				activity.UicGetTextInputProperty_SECURE(free), activity.UicGetTextInputProperty_FOCUS(free),
				activity.UicGetTextInputProperty_TEXT_SIZE(free)};
		for (int answer : answers)
			assertEquals(-1, answer);
		assertNull(activity.UicGetTextInputProperty_TEXT(free));
		assertNull(activity.UicGetTextInputProperty_FRAME(free));
	}
}
