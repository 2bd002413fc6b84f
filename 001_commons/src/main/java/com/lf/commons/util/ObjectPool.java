package com.lf.commons.util;

/**
 * A pool of objects that are borrowed under a key and given back for reuse.
 */
public abstract class ObjectPool {

	/** @return an object for the key, reused or newly created */
	public abstract Object borrow(Object key);

	/** @return true if the object may still be used */
	public abstract boolean validate(Object object);

	/** Called when an object comes back. */
	public abstract void onReturn(Object object);

	/** Removes the idle objects of the key. */
	public abstract void removeConnections(Object key);

	/** Removes every idle object that its strategy lets go. */
	public abstract void removeIdle();

	/** Releases the idle objects whose strategy accepts it. */
	public abstract void releaseUnused();

	public abstract PoolEntry[] getEntries();

	/** @return the number of pooled objects */
	public int getPoolSize() {
		// Counts whatever getEntries returns at the moment of the call, so the meaning follows the
		// subclass's list.
		return getEntries().length;
	}
}
