package com.lf.commons.util;

import java.util.Vector;

/**
 * The object pools of the program, for the release of their idle objects.
 */
public class PoolRegistry {

	private static final Vector<ObjectPool> pools = new Vector<>(0);

	public static void register(ObjectPool pool) {
		pools.addElement(pool);
	}

	/** Releases the idle objects of every pool that their strategy lets go. */
	public static void releaseUnused() {
		for (ObjectPool pool : pools.toArray(new ObjectPool[0])) {
			pool.releaseUnused();
		}
	}
}
