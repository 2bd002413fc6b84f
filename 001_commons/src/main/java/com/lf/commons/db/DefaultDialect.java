package com.lf.commons.db;

import com.lf.commons.db.update.SchemaProps;
import com.lf.commons.printing2.TaskMonitor;

import java.sql.Connection;

/**
 * Default implementation of Database Dialect.
 */
public class DefaultDialect extends DatabaseDialect {

	/** {@inheritDoc} */
	@Override
	public String getConnectionUrl(AbstractDatabase db) {
		// Null is rejected explicitly so callers get a NullPointerException here rather than a
		// failure deeper in the call chain.
		if (db==null) {
			throw new NullPointerException();
		}
		return db.getUrl();
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean canConnect(AbstractDatabase db, boolean readPrimaryKeys, Boolean readTimestamp, boolean readTables) {
		if (db==null) {
			throw new NullPointerException();
		}

		try {			
			// The result code 0 means success. Any other code, or any exception, is reported as
			// "cannot connect". The read flags are ignored by this dialect.
			return db.connect2(db.getUrl())==0;
		} catch (Exception e) {
			return false;
		}
	}

	/** {@inheritDoc} */
	@Override
	public synchronized boolean isConnected(AbstractDatabase db) {
		if (db==null) {
			throw new NullPointerException();
		}
		
		return db.isOpen();
	}

	/** {@inheritDoc} */
	@Override
	public boolean supportsMetaData(AbstractDatabase db) {
		return true;
	}
	
	/** {@inheritDoc} */
	@Override
	public Connection openConnection(AbstractDatabase db, String connectUrl) {
		try {
			// Any failure yields null instead of an exception, so callers must check the returned
			// connection for null.
			return db.connect(connectUrl);
		} catch (Exception e) {
			return null;
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean isSameServer(String connectUrl1, String connectUrl2) {
		// This dialect never treats two URLs as the same server, even when the URLs are identical.
		return false;
	}
		
	/** {@inheritDoc} */
	@Override
	public boolean isSchemaValid(AbstractDatabase db, SchemaProps schema) {
		return true;
	}

	
	/** {@inheritDoc} */
	@Override
	public boolean isSystemTable(String tableName) {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isValidTableName(String tableName) {
		return true;
	}	
	
	/** {@inheritDoc} */
	@Override
	public boolean isValidColumnName(String columnName) {
		return true;
	}	
	
	/** {@inheritDoc} */
	@Override
	public boolean isValidIndexName(String indexName) {
		return true;
	}	
	
	/** {@inheritDoc} */
	@Override
	public boolean isValidSequenceName(String sequenceName) {
		return true;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean isValidViewName(String viewName) {
		return true;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean hasSequence(String catalog, String schema, String sequenceName) {
		return false;
	}
	
	/** {@inheritDoc} */
	@Override
	public TaskMonitor createSession(ConnectionDescriptor cd, boolean metaData, final boolean createBatchQueries, final boolean readPrimaryKeys, final boolean readRule) {
		// This dialect creates no session and always returns null.
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public void closeSession(ConnectionDescriptor cd) {
	}

	/** {@inheritDoc} */
	@Override
	public SchemaProps readSchema(AbstractDatabase db, Connection con) {
		// This returns an empty schema object, never null. The connection is not read.
		return new SchemaProps();
	}

	@Override
	public String getDefaultSchema(AbstractDatabase db) {
		// Unlike the checks above, db is not null-checked here.
		return db.getCatalog();
	}

}
