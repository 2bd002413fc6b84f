package com.lf.commons.db;

import com.lf.commons.codec.CodecRegistry;
import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.TypeHandler;
import com.lf.commons.codec.impl.BigDecimalCodec;
import com.lf.commons.codec.impl.ByteArrayCodec;
import com.lf.commons.codec.impl.CharArrayCodec;
import com.lf.commons.codec.impl.IntegerCodec;
import com.lf.commons.codec.impl.SqlDateCodec;
import com.lf.commons.codec.impl.StringCodec;
import com.lf.commons.codec.impl.TimeCodec;
import com.lf.commons.codec.impl.TimestampCodec;
import com.lf.commons.db.changelog.ChangeLogWriter;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Базовый класс для доступа к значениям полей записей.
 * Определяет типы полей и подбирает обработчик TypeHandler для
 * данного типа, предоставляя доступ к содержимому в строковом представлении.
 * @see TypeHandler
 */
public class ColumnAccessor extends Configuration {
	
	protected AbstractDatabase connector = null;
	protected String catalog = null;
	protected String schema = null;
	protected TableUpdater mapper = null;
	
	/**
	 * Handlers are registered in a fixed order on an ordered configuration; the read and write
	 * branches below test the handler's class in the same order, so a new handler also needs a
	 * branch in both methods or it hits the "Unknown handler type" error.
	 */
	public ColumnAccessor() {
		super(false);
		super.setOrdered(true);
		addHandler(CodecRegistry.getCodec(String.class));
		addHandler(CodecRegistry.getCodec(Integer.class));
		addHandler(CodecRegistry.getCodec(java.sql.Date.class));
		addHandler(CodecRegistry.getCodec(java.sql.Time.class));
		addHandler(CodecRegistry.getCodec(java.sql.Timestamp.class));
		addHandler(CodecRegistry.getCodec(java.math.BigDecimal.class));
		addHandler(CodecRegistry.getCodec(byte[].class));
		addHandler(CodecRegistry.getCodec(char[].class));
	}

	
	
	/**
	 * Считывает значение поля с указанным именем из текущей записи набора результатов.
	 * Определяет тип столбца, находит соответствующий обработчик и возвращает
	 * строковое представление значения поля.
	 * @param columnName имя поля
	 * @return набор строковых значений {значение, тип Java, [да|нет] NULL} либо
	 * null, если в наборе результатов поле не обнаружено,
	 * обработчика на тип данных поля не найдено либо при получении значения произошла
	 * любая ошибка 
	 */
	public String[] readColumn(AbstractDatabase connector, ResultSet rs, String columnName) {
		// Any failure, including an unsupported column type or a missing handler, is caught below
		// and reported as a null result, so callers cannot tell a missing column from a read
		// error.
		try {
			java.sql.ResultSetMetaData meta = rs.getMetaData();
			int total = meta.getColumnCount();
			boolean found = false;
			// The name match upper-cases only the column name, so columnName must already be upper
			// case; "id" never matches a column reported as "ID".
			for (int i=1; i<=total; i++) {
				// Найден столбец, соответствующий запрашиваемому
				if (meta.getColumnName(i).toUpperCase().equals(columnName)) {
					// Once set, found stays true; the body after this point always returns for the
					// first matching column, so later columns are never examined.
					found = true;
				}
				if (!found) continue;
				boolean dbfisnullable = (meta.isNullable(i) != ResultSetMetaData.columnNoNulls) ? true : false;
				int dbmetatype = meta.getColumnType(i);
				Class<?> fieldtype = connector.getJavaClassForSqlType(dbmetatype);
				TypeHandler codec = super.getHandler(fieldtype);
				// Обработчик для Java-класса, соответствующего данному типу данных поля таблицы БД,
				// не найден - выбрасывается исключение
				if (codec == null) {
					String errmsg = "Field type " + fieldtype+" provided by connector is not supported (metadatatype="+dbmetatype+")";
					throw new IllegalArgumentException(errmsg);
				}
				Object fieldvalue = null;
				// Для строковых полей строки из единственного пробельного символа
				// считаются пустыми строками
				if (codec instanceof StringCodec) {
					fieldvalue = rs.getString(i);
					// Only a value of exactly one whitespace character becomes empty; "  " (two
					// spaces) is returned unchanged.
					if (fieldvalue!=null && ((String)fieldvalue).length()==1 && ((String)fieldvalue).trim().isEmpty()) {
						fieldvalue = "";
					}
				}
				// Для целых чисел null может быть значением поля в таблице - чтобы не путать его
				// со значением по-умолчанию, поля, допускающие null, проверяются на null
				else if (codec instanceof IntegerCodec) {
					// getInt returns 0 for SQL NULL, so a nullable column is first probed with
					// getObject; otherwise NULL would be reported as the value 0 with the null
					// flag false.
					if (!dbfisnullable) fieldvalue = rs.getInt(i);
					else {
						fieldvalue = rs.getObject(i);
						if (fieldvalue!=null) fieldvalue = rs.getInt(i);
					}
				}
				// Даты загружаются и сохраняются как есть и без доп.проверок
				else if (codec instanceof SqlDateCodec) fieldvalue = rs.getDate(i);
				// Время загружается и сохраняются как есть без доп.проверок
				else if (codec instanceof TimeCodec) fieldvalue = rs.getTime(i);
				// Значение timestamp загружаются и сохраняются как есть без доп.проверок
				else if (codec instanceof TimestampCodec) fieldvalue = rs.getTimestamp(i);
				// BigDecimal загружаются и сохраняются как есть без доп.проверок
				else if (codec instanceof BigDecimalCodec) fieldvalue = rs.getBigDecimal(i);
				// Содержимое BLOB'ов считывается коннектором как массив байтов
				else if (codec instanceof ByteArrayCodec) fieldvalue = connector.readBytes(rs, i);
				// Содержимое CLOB'ов считывается коннектором как массив символов
				else if (codec instanceof CharArrayCodec) fieldvalue = connector.readChars(rs, i);
				// В конструкторе регистрируются только поддерживаемые обработчики,
				// поэтому этот случай не ожидается
				else {
					String errmsg = "Unknown handler type " + codec.getClass().getName();
					throw new IllegalArgumentException(errmsg);
				}
				// Получаем строковое представление загруженного из БД значения поля
				String strvalue = (fieldvalue!=null) ? codec.encode(fieldvalue) : "";
				return new String[]{strvalue, fieldtype.getName(), String.valueOf(fieldvalue==null)};
			}
		} catch (Exception e) {
			// Если каким-то образом не удалось получить значение поля - передаем null
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	/**
	 * Записывает указанное значение в поле с указанным именем текущей записи набора результатов. 
	 * @param columnName имя поля
	 * @param columnValue значение поля
	 * @return true в случае успешной записи либо false если в результате сканирования
	 * списка полей таблицы столбец с указанным именем обнаружен не был либо при записи
	 * произошла любая ошибка   
	 */
	public boolean writeColumn(AbstractDatabase connector, ResultSet rs, String columnName, String columnValue, List<Pair<String,String>> changes) {
		// Returns true only after the matching column has been updated; false means no match or
		// any exception, which is printed and swallowed.
		try {
			java.sql.ResultSetMetaData rsmeta = rs.getMetaData();
			int total = rsmeta.getColumnCount();
			for (int i=1; i<=total; i++) {
				// Найден столбец, соответствующий запрашиваемому
				if (rsmeta.getColumnName(i).toUpperCase().equals(columnName)) {
					// Java-тип поля определяется коннектором по типу данных столбца
					int dbmetatype = rsmeta.getColumnType(i);
					Class<?> fieldtype = connector.getJavaClassForSqlType(dbmetatype);
					TypeHandler codec = super.getHandler(fieldtype);
					// Обработчик для Java-класса, соответствующего данному типу данных поля таблицы БД,
					// не найден - выбрасывается исключение
					if (codec == null) {
						String errmsg = "Field type " + fieldtype+" provided by connector is not supported (metadatatype="+dbmetatype+", colname="+columnName+")";
						throw new IllegalArgumentException(errmsg);
					}
					// null-значения сохраняются всегда "as is" без доп.проверок
					if (columnValue!=null) {
						// Получаем Java-представление значения поля
						Object fieldvalue = codec.decode(columnValue);
						// В поле записывается фактическое значение. Для строковых полей это значение
						// предварительно обрабатывается методом DBUtils.nonEmptyOrBlank
						if (codec instanceof StringCodec) {
							rs.updateString(i, DBUtils.nonEmptyOrBlank((String)fieldvalue));
						}
						else if (codec instanceof IntegerCodec) {
							// Unboxing assumes decode produced a non-null Integer for a non-null
							// string; a null here throws and is reported as false.
							rs.updateInt(i, ((Integer)fieldvalue));
						}
						// Даты загружаются и сохраняются как есть и без доп.проверок
						else if (codec instanceof SqlDateCodec) rs.updateDate(i, ((java.sql.Date)fieldvalue));
						// Время загружается и сохраняются как есть без доп.проверок
						else if (codec instanceof TimeCodec) rs.updateTime(i, ((java.sql.Time)fieldvalue));
						// Значение timestamp загружаются и сохраняются как есть без доп.проверок
						else if (codec instanceof TimestampCodec) rs.updateTimestamp(i, ((java.sql.Timestamp)fieldvalue));
						// BigDecimal загружаются и сохраняются как есть без доп.проверок
						else if (codec instanceof BigDecimalCodec) rs.updateBigDecimal(i, ((java.math.BigDecimal)fieldvalue));
						// Запись содержимого BLOB'ов выполняется коннектором
						else if (codec instanceof ByteArrayCodec) {
							byte[] bytes = (byte[])fieldvalue;
							connector.writeBytes(rs, i, bytes);
							// Запись в журнал изменений информации о сохраняемом содержимом BLOB-поля
							if (changes!=null) changes.add(new ImmutablePair<String, String>(columnName, ChangeLogWriter.describeBytes(bytes)));
						}
						// Запись содержимого CLOB'ов также выполняется коннектором
						else if (codec instanceof CharArrayCodec) {
							char[] chars = (char[])fieldvalue;
							connector.writeChars(rs, i, chars);
							// Запись в журнал изменений информации о сохраняемом содержимом CLOB-поля
							if (changes!=null) changes.add(new ImmutablePair<String, String>(columnName, ChangeLogWriter.describeString(new String(chars))));
						}
						// Неизвестный тип обработчика
						else {
							String errmsg = "Unknown handler type " + codec.getClass().getName();
							throw new IllegalArgumentException(errmsg);
						}
					}
					// Значение null записывается в поле как есть
					else {
						// A null columnValue bypasses the codec entirely, so any column type,
						// including ones with no handler-specific update, is set to SQL NULL the
						// same way.
						rs.updateObject(i, null);
					}
					return true;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace(); 
		}
		return false;
	}
	
	

	/**
	 * Сохраняет ссылку на AbstractDatabase.
	 * @param connector коннектор
	 */
	/** The binary and character data as they were set, by column: the change log gives their digests. */
	protected final java.util.Map<String, Object> lobs = new java.util.HashMap<>();

	/**
	 * Sets a column's value, encoded by the handler of its class (or else as its text); binary and
	 * character data are also kept as they are, for {@link #getColumnValue}.
	 */
	public void setColumnValue(String columnName, Object value) {
		if (value instanceof byte[] || value instanceof char[]) lobs.put(columnName, value);
		else lobs.remove(columnName);
		if (value != null && getHandler(value.getClass()) == null) {
			putEntry(columnName, String.valueOf(value));
		} else {
			setObject(columnName, value);
		}
	}

	/** @return the column's binary or character data as it was set, else its encoded value */
	public Object getColumnValue(String columnName) {
		return lobs.containsKey(columnName) ? lobs.get(columnName) : getEntries().get(columnName);
	}

	public void putColumn(String columnName, Object value) {
		setColumnValue(columnName, value);
	}

	/** @return the names of the columns, in the order they were set */
	public java.util.Enumeration<String> getColumnNames() {
		return keys();
	}

	/** @return the columns' values, encoded, by column name */
	public java.util.Hashtable<String, String> getColumnAliases() {
		return getEntries();
	}

	public void setConnector(AbstractDatabase connector) {
		this.connector = connector;
	}
	
	
	
	/**
	 * Возвращает сохраненную методом setConnector ссылку на AbstractDatabase.
	 * @return коннектор
	 */
	public AbstractDatabase getConnector() {
		return connector;
	}
	
	
	
	/**
	 * Сохраняет ссылку на каталог БД (либо null, если не применимо).
	 * @param catalog имя каталога
	 */
	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}
	
	
	
	/**
	 * Возвращает сохраненную методом setCatalog ссылку на каталог БД.
	 * @return имя каталога
	 */
	public String getCatalog() {
		return catalog;
	}
	
	
	
	/**
	 * Сохраняет ссылку на имя схемы таблиц БД (либо null, если не применимо).
	 * @param schema имя схемы
	 */
	public void setSchema(String schema) {
		this.schema = schema;
	}
	
	
	
	/**
	 * Возвращает сохраненное методом setSchema имя схемы таблиц.
	 * @return имя схемы
	 */
	public String getSchema() {
		return schema;
	}
	
	
	
	/**
	 * Сохраняет ссылку на TableUpdater. 
	 * @param mapper маппер
	 */
	public void setMapper(TableUpdater mapper) {
		this.mapper = mapper;
	}
	
	
	
	/**
	 * Возвращает сохраненную методом setMapper ссылку на TableUpdater.
	 * @return маппер
	 */
	public TableUpdater getMapper() {
		return mapper;
	}
	
}
