package com.lf.commons.db;

import com.lf.commons.core.Localizer;
import com.lf.commons.codec.Configuration;

import java.util.logging.Level;

/**
 * Класс для загрузки описаний SQL-запросов из аннотации SqlStatements.
 */
public class AnnotationMessageLoader extends Configuration {
	
	/**
	 * Идентификаторы используются с префиксом класса
	 * вида com.lf.commons.db.example.ParentEntityClass:idField
	 */
	public static final int PREFIX_CLASS = 1;
	
	/**
	 * Идентификаторы используются без префикса
	 */
	public static final int PREFIX_NONE = 2;
	
	
	
	/**
	 * Загрузка данных аннотации в хэш-таблицу.
	 * @param annotatedClass аннотированный класс
	 * @param prefixMode см. поля-константы
	 * @param loadProperties true для загрузки, помимо текста, также свойств запроса
	 * @return количество загруженных текстов запросов
	 */
	public synchronized int loadAnnotations(Class annotatedClass, int prefixMode, boolean loadProperties) {
		// The class must be non-null because it is also used for the log message written after
		// loading.
		if (annotatedClass==null) throw new NullPointerException("Target class must not be null");
		if (prefixMode!=PREFIX_CLASS && prefixMode!=PREFIX_NONE) throw new IllegalArgumentException("Localization prefix mode is invalid");
		int count = 0;
		try {
			// Any failure while reading the annotation is swallowed, and the method then reports
			// whatever count was reached.
			SqlStatements statements = (SqlStatements)annotatedClass.getAnnotation(SqlStatements.class);
			if (statements!=null) {
				for (QueryConfig[] queries : new QueryConfig[][] {statements.value(), statements.statements(), statements.queries()})
				for (QueryConfig query : queries) {
					String key = query.key().isEmpty() ? query.name() : query.key();
					// В случае если идентификаторы используются с привязкой к классам, готовим префикс
					String id = (prefixMode==PREFIX_CLASS)
							// com.lf.commons.db.example.ParentEntityClass:idField
							? annotatedClass.getName()+":"+key
							: key;
					try {
						// Пустой текст запроса не сохраняется и не учитывается
						String text = query.text().isEmpty() ? query.sql() : query.text();
						// A blank text is neither stored nor counted, but its properties are still
						// stored when loadProperties is true.
						if (text==null || text.trim().isEmpty()) {}
						else {
							super.setObject(id, text);
							count++;
						}
						if (!loadProperties) continue;
						super.setObject(id+".type", query.type());
						super.setObject(id+".test", query.test());
						super.setObject(id+".prepared", query.prepared());
						super.setObject(id+".pvalues", query.pvalues());
						super.setObject(id+".replaced", query.replaced());
						super.setObject(id+".rpatterns", query.rpatterns());
						super.setObject(id+".rvalues", query.rvalues());
						super.setObject(id+".dbname", query.dbname());
						super.setObject(id+".dbnameregex", query.dbnameregex());
						super.setObject(id+".dbversion", query.dbversion());
						super.setObject(id+".dbversionregex", query.dbversionregex());
					} catch (Exception e) {
						// A failure on one query is logged and loading goes on with the next; its
						// properties may be only partly stored.
						Localizer.log("COMMONS-0021", Level.WARNING, "(%id%)", id);
					}
				}
			}
		} catch (Exception e) {}
		Localizer.log("COMMONS-0022", Level.CONFIG, new String[]{"(%count%)", "(%target%)"}, new String[]{String.valueOf(count), annotatedClass.getName()});
		return count;
	}
	
}
