package com.daldavel.wrapper;

/**
 * One touch or key event on its way to the engine's nativeEvent.
 */
public class EventItem {
	private final int type;
	private final int param1;
	private final int param2;
	private final int touchCount;

	public EventItem(int _type, int _param1, int _param2, int _touchCount) {
		type = _type;
		param1 = _param1;
		param2 = _param2;
		touchCount = _touchCount;
	}

	public int getType() {
		return type;
	}

	public int getParam1() {
		return param1;
	}

	public int getParam2() {
		return param2;
	}

	public int getTouchCount() {
		return touchCount;
	}
}
