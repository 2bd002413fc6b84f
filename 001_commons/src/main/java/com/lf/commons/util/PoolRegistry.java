package com.lf.commons.util;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The object pools of the program, for the release of their idle objects.
 */
public class PoolRegistry {

	/** The pools, held weakly: a pool that nothing else uses any more goes. */
	private static final Set<ObjectPool> pools = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

	public static void register(ObjectPool pool) {
		pools.add(pool);
	}

	/** Releases the idle objects of every pool that their strategy lets go. */
	public static void releaseUnused() {
		// Works on a copy because a synchronized set must not be iterated without its lock, and
		// pools may register meanwhile.
		for (ObjectPool pool : pools.toArray(new ObjectPool[0])) {
			pool.releaseUnused();
		}
	}
}
