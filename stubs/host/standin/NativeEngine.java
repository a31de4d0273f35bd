// Stand-in for the game's native engine (the library "game"), which is not rebuilt here. The
// shadows beside this file take the place of every native method and record each call, with its
// name and arguments, in one list. The engine's calls back into Java are left to the caller.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class NativeEngine {

	public static class Call {
		public final String name;
		public final Object[] args;

		Call(String _name, Object[] _args) {
			name = _name;
			args = _args;
		}

		@Override
		public String toString() {
			String a = Arrays.deepToString(args);
			return name + "(" + a.substring(1, a.length() - 1) + ")";
		}
	}

	public static final List<Call> calls = new ArrayList<Call>();

	// Set by a test that plays the engine's part while a native method runs, as the engine would
	// call back into Java from inside it.
	public static volatile Consumer<Call> whenCalled;

	static void record(String name, Object... args) {
		Call call = new Call(name, args);
		synchronized (calls) {
			calls.add(call);
		}
		if (whenCalled != null)
			whenCalled.accept(call);
	}

	// the calls of one native method, in order
	public static List<Call> named(String name) {
		List<Call> found = new ArrayList<Call>();
		synchronized (calls) {
			for (Call call : calls) {
				if (call.name.equals(name))
					found.add(call);
			}
		}
		return found;
	}
}
