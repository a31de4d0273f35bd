// Stand-in for the game's native engine (the library "game"), which is not rebuilt here. The
// shadows beside this file take the place of every native method and record each call, with its
// name and arguments, in one list. The engine's calls back into Java are left to the caller.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

	static void record(String name, Object... args) {
		synchronized (calls) {
			calls.add(new Call(name, args));
		}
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
