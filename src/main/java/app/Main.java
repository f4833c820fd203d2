/*
 * Static helpers for failing fast and logging, plus two compile-time feature flags; every failure
 * helper throws a RuntimeException rather than returning.
 */
package app;

public class Main {
	
    static public final boolean ENABLE_FAST_BACK = true;
    static public final boolean ENABLE_HOVER	 = false;
	
	
	static public RuntimeException codeBug () { return codeBug("something wrong"); }
	/**
	 * Declared to return RuntimeException so callers can write throw Main.codeBug(...), yet it
	 * always throws itself.
	 */
	static public RuntimeException codeBug (String msg) {
		throw new RuntimeException(msg);
	}
	static public void log(String msg) {
		System.out.println(msg);
	}
	static public RuntimeException dbgAlert (String msg) {
		throw new RuntimeException(msg);
	}
	static public void Assert (boolean c) {
		if (!c)
			codeBug();
	}
	static public void debugAssert (boolean c) {
		if (!c)
			codeBug();
	}
	static public RuntimeException notImpl() { return codeBug("not implemented"); }
	static public RuntimeException shouldNotBeHere() { return codeBug(); }



}
