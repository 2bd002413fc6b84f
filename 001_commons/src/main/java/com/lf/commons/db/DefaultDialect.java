/*
 * Supplies a fallback database dialect that passes connection work to the database object and
 * answers the schema and object questions with fixed results. Connecting and opening call the
 * database's own connect methods and turn any exception into false or null. The existence checks,
 * drops, schema update, index and database creation calls do no database work and return
 * constants.
 */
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
	public String getDatabaseName(AbstractDatabase db) {
		if (db==null) {
			throw new NullPointerException();
		}
		return db.getUrl();
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean connect(AbstractDatabase db, boolean readPrimaryKeys, Boolean readTimestamp, boolean readTables) {
		if (db==null) {
			throw new NullPointerException();
		}

		try {			
			// A result of 0 is the only one treated as success; any other code, or an exception,
			// yields false. The three read flags are not used.
			return db.connect2(db.getUrl())==0;
		} catch (Exception e) {
			return false;
		}
	}

	/** {@inheritDoc} */
	@Override
	public synchronized boolean isAvailable(AbstractDatabase db) {
		if (db==null) {
			throw new NullPointerException();
		}
		
		// Availability is only whether the database reports itself open; no query is sent.
		return db.isOpen();
	}

	/** {@inheritDoc} */
	@Override
	public boolean checkConnection(AbstractDatabase db) {
		return true;
	}
	
	/** {@inheritDoc} */
	@Override
	public Connection openConnection(AbstractDatabase db, String connectUrl) {
		try {
			// Any failure while connecting is swallowed and comes back as a null connection, so
			// callers must check for null.
			return db.connect(connectUrl);
		} catch (Exception e) {
			return null;
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean createDatabase(String connectUrl1, String connectUrl2) {
		return false;
	}
		
	/** {@inheritDoc} */
	@Override
	public boolean updateSchema(AbstractDatabase db, SchemaProps schema) {
		return true;
	}

	
	/** {@inheritDoc} */
	@Override
	public boolean tableExists(String tableName) {
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public boolean dropTable(String tableName) {
		return true;
	}	
	
	/** {@inheritDoc} */
	@Override
	public boolean viewExists(String columnName) {
		return true;
	}	
	
	/** {@inheritDoc} */
	@Override
	public boolean schemaExists(String indexName) {
		return true;
	}	
	
	/** {@inheritDoc} */
	@Override
	public boolean dropSchema(String sequenceName) {
		return true;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean dropView(String viewName) {
		return true;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean createIndex(String catalog, String schema, String sequenceName) {
		return false;
	}
	
	/** {@inheritDoc} */
	@Override
	public TaskMonitor createLoggerTask(ConnectionDescriptor cd, boolean metaData, final boolean createBatchQueries, final boolean readPrimaryKeys, final boolean readRule) {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public void testConnection(ConnectionDescriptor cd) {
	}

	/** {@inheritDoc} */
	@Override
	public SchemaProps readSchema(AbstractDatabase db, Connection con) {
		return new SchemaProps();
	}

	/** {@inheritDoc} */
	@Override
	public String getServerName(AbstractDatabase db) {
		return db.getHost();
	}

	@Override
	public String getDefaultSchema(AbstractDatabase db) {
		// The catalog doubles as the default schema; ChangeLogWriter writes this value into the
		// CRUSER column of each change log row.
		return db.getCatalog();
	}

}
