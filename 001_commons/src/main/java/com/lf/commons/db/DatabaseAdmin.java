package com.lf.commons.db;

/**
 * Administration of one kind of database (create, shut down, checkpoint, ...), registered in the
 * {@link DatabaseDialect} under the class name of its connector.
 */
public interface DatabaseAdmin {

	/** @return the fully qualified class name of the connector this admin serves */
	public String getName();

	/** @return true if a connection to the database opens */
	public boolean tryConnect();

	/** Creates the database. */
	public boolean create();

	/**
	 * Shuts the database down; true on success.
	 */
	public boolean shutdown();

	/** Writes the database's buffers to disk. */
	public boolean checkpoint();

	/** Suspends writes (for a backup of the files). */
	public boolean freeze();

	/**
	 * Resumes the writes that freeze suspended.
	 */
	public boolean unfreeze();

	/**
	 * Creates a login with this password.
	 */
	public boolean createUser(String user, String password);
}
