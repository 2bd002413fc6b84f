package com.lf.commons.codec.impl;

import com.lf.commons.codec.CodecRegistry;
import com.lf.commons.codec.TypeHandler;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ColumnAccessor;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.db.TableUpdater;
import com.lf.commons.util.ObjectFactory;

import java.beans.Beans;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class TableConfigCodec implements TypeHandler
{
	private DatabaseDialect connectors = null;

	/**
	 * Constructor method.
	 */
	public TableConfigCodec() throws InstantiationException
	{
		// Code outside a design tool must use the DatabaseDialect constructor, because decode
		// needs a non-null connectors source.
		if (!(Beans.isDesignTime())) throw new InstantiationException("Do not use this constructor!");

	}

	/**
	 * Constructor method.
	 *
	 * @param connectors the source of the connectors that decoded objects are attached to; must not be null.
	 */
	public TableConfigCodec(DatabaseDialect connectors)
	{
		if (connectors == null) throw new NullPointerException();

		this.connectors = connectors;
	}

	/**
	 * Gets the fully qualified name of the type this object is used to en/decode.
	 *
	 * @return The fully qualified name of the type this object is used to en/decode.
	 */
	@Override
	public String getTypeName()
	{
		return ColumnAccessor.class.getName();
	}

	/**
	 * Gets the type this object is used to en/decode.
	 *
	 * @return The type this object is used to encode/decode.
	 */
	@Override
	public Class getType()
	{
		return ColumnAccessor.class;
	}

	/**
	 * Encode a value into a String.
	 *
	 * @param value A ColumnAccessor object to be encoded.
	 * @return A String that represents the state of the value.
	 * @throws IllegalArgumentException if the value cannot be encoded.
	 */
	@Override
	public String encode(Object value)
	{
		try
		{
			ColumnAccessor tableInfo = (ColumnAccessor) value;
			// The lock keeps others synchronizing on the same object from watching or changing it
			// while its compression, encoding and entries are swapped out for encoding.
			synchronized (tableInfo)
			{
				String cacheCompression = tableInfo.getCompression();
				String cacheEncoding = tableInfo.getEncoding();

				String encoded = null;
				try
				{
					// Encoding always writes GZIPPED/UTF-8 regardless of the object's own
					// settings; the finally block restores the original settings afterwards.
					tableInfo.setCompression("GZIPPED");
					tableInfo.setEncoding("UTF-8");

					// Connector, table, insert SQL and updater class are stored as extra entries
					// under class-name-prefixed keys so they survive saveProperties. These entries
					// stay in the object after encode returns.
					if (tableInfo.getConnector() != null)
						tableInfo.putEntry(ColumnAccessor.class.getName() + ".connector", tableInfo.getConnector().getName());

					if (tableInfo.getCatalog() != null)
						tableInfo.putEntry(ColumnAccessor.class.getName() + ".table", tableInfo.getCatalog());

					if (tableInfo.getSchema() != null)
						tableInfo.putEntry(ColumnAccessor.class.getName() + ".sqlinsert", tableInfo.getSchema());

					if (tableInfo.getMapper() != null)
						tableInfo.putEntry(ColumnAccessor.class.getName() + ".updater", tableInfo.getMapper().getClass().getName());

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					tableInfo.saveProperties(baos);
					encoded = ((TypeHandler) CodecRegistry.getCodec(byte[].class)).encode(baos.toByteArray());
					baos.close();
				}
				catch (Exception e)
				{
				}
				finally
				{
					// Restore the settings the object had before encoding.
					if (cacheCompression != null) tableInfo.setCompression(cacheCompression);

					// setEncoding can throw, so restoring it is guarded separately; a failure
					// there keeps the GZIPPED/UTF-8 setting on the object.
					if (cacheEncoding != null)
					{
						try
						{
							tableInfo.setEncoding(cacheEncoding);
						} catch (Exception e) {}
					}
				}

				if (encoded != null) return encoded;
			}
		}
		catch (Exception e)
		{
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Decode a String into a value
	 *
	 * @param value The encoded String of a ColumnAccessor object.
	 * @return A ColumnAccessor object whose state is represented by the String passed into this method.
	 * @throws IllegalArgumentException if the value cannot be decoded.
	 */
	@Override
	public Object decode(String value)
	{
		try
		{
			byte[] bytes = (byte[]) ((TypeHandler) CodecRegistry.getCodec(byte[].class)).decode(value);
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			ColumnAccessor tableInfo = new ColumnAccessor();
			tableInfo.loadProperties(bais);
			bais.close();

			String connectorName = (String) tableInfo.getObject(ColumnAccessor.class.getName() + ".connector", String.class, null);
			if (connectorName != null)
			{
				// The connector is matched by name among those known to the dialect. With no
				// match, the decoded object has no connector and no error is raised.
				for (AbstractDatabase connector : connectors.getConnectors())
					if (connector.getName().equals(connectorName))
					{
						tableInfo.setConnector(connector);
						break;
					}
			}

			String tableName = (String) tableInfo.getObject(ColumnAccessor.class.getName() + ".table", String.class, null);
			if (tableName != null)
				tableInfo.setCatalog(tableName);

			String sqlInsert = (String) tableInfo.getObject(ColumnAccessor.class.getName() + ".sqlinsert", String.class, null);
			if (sqlInsert != null)
				tableInfo.setSchema(sqlInsert);

			String updaterClassName = (String) tableInfo.getObject(ColumnAccessor.class.getName() + ".updater", String.class, null);
			if (updaterClassName != null)
			{
				// The updater class name comes from the encoded data and is instantiated
				// reflectively. A null result leaves no mapper set.
				TableUpdater handler = (TableUpdater) ObjectFactory.create(true, updaterClassName, null, new Object[]{});
				if (handler != null)
					tableInfo.setMapper(handler);
			}

			// The helper entries are removed, so the returned object's properties hold only its
			// own data.
			tableInfo.removeEntry(ColumnAccessor.class.getName() + ".connector");
			tableInfo.removeEntry(ColumnAccessor.class.getName() + ".table");
			tableInfo.removeEntry(ColumnAccessor.class.getName() + ".sqlinsert");
			tableInfo.removeEntry(ColumnAccessor.class.getName() + ".updater");

			return tableInfo;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		throw new IllegalArgumentException();
	}
}
