package com.lf.commons.codec;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.vfs2.FileSystemOptions;

/**
 * Static helpers of {@link Configuration}: the escaping of keys and values in its files, and the
 * conversion of commons-vfs file system options to and from a Configuration.
 */
public class ConfigurationHelper
{
	private static final String OPTION_TYPE = ".type";

	private ConfigurationHelper()
	{
	}

	/**
	 * Escapes a key or value for an ISO-8859-1 properties file: backslash, control characters and
	 * every character outside printable ASCII become escapes; in keys also '=', ':', '#', '!' and
	 * blanks.
	 */
	public static String encodeEscaped(String text, boolean key)
	{
		StringBuilder builder = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '\\' -> builder.append("\\\\");
				case '\n' -> builder.append("\\n");
				case '\r' -> builder.append("\\r");
				case '\t' -> builder.append("\\t");
				case '\f' -> builder.append("\\f");
				default ->
				{
					if (c < 0x20 || c > 0x7e) builder.append(String.format("\\u%04x", (int) c));
					else if (key && "=:#! ".indexOf(c) > -1) builder.append('\\').append(c);
					else builder.append(c);
				}
			}
		}
		return builder.toString();
	}

	/** Reverses {@link #encodeEscaped(String, boolean)}. */
	public static String decodeEscaped(String text)
	{
		StringBuilder builder = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// A lone backslash at the end of the text is kept as it is.
			if (c != '\\' || i + 1 == text.length())
			{
				builder.append(c);
				continue;
			}
			// Any other escaped character, such as "\=" or "\\", decodes to that character itself.
			c = text.charAt(++i);
			switch (c)
			{
				case 'n' -> builder.append('\n');
				case 'r' -> builder.append('\r');
				case 't' -> builder.append('\t');
				case 'f' -> builder.append('\f');
				case 'u' ->
				{
					// Needs four hex digits after "u". Fewer digits throw
					// StringIndexOutOfBoundsException or NumberFormatException.
					builder.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
					i += 4;
				}
				default -> builder.append(c);
			}
		}
		return builder.toString();
	}

	/** Escapes only what would break a line of a file in a named charset. */
	public static String encodePlain(String text)
	{
		// Backslashes must be doubled first; otherwise the backslash added for a newline would be
		// doubled as well. A newline becomes backslash plus "n", and "C:\x" becomes "C:\\x".
		return text.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
	}

	/** Reverses {@link #encodePlain(String)}. */
	public static String decodePlain(String text)
	{
		StringBuilder builder = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// A backslash before any other character decodes to that character. A trailing
			// backslash is kept.
			if (c == '\\' && i + 1 < text.length())
			{
				c = text.charAt(++i);
				builder.append(c == 'n' ? '\n' : c == 'r' ? '\r' : c);
			}
			else builder.append(c);
		}
		return builder.toString();
	}

	/**
	 * Copies each option whose value has a codec into a Configuration, under
	 * "file system class#option name", with its type beside it.
	 */
	public static Configuration toConfiguration(FileSystemOptions options) throws ReflectiveOperationException
	{
		Configuration configuration = new Configuration();
		// Reads the private option map of commons-vfs by name. If the library has no field of that
		// name, this throws NoSuchFieldException.
		Field field = FileSystemOptions.class.getDeclaredField("options");
		field.setAccessible(true);
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) field.get(options)).entrySet())
		{
			Object key = entry.getKey();
			Object value = entry.getValue();
			// Null values and values without a codec are left out without notice.
			TypeHandler handler = value == null ? null : CodecRegistry.getCodec(value.getClass());
			if (handler == null) continue;
			// For an Integer option "timeout" = 30 of file system class C, this writes "C#timeout"
			// = "30" and "C#timeout.type" = "java.lang.Integer".
			String id = ((Class<?>) read(key, "fileSystemClass")).getName() + "#" + read(key, "name");
			configuration.putEntry(id, handler.encode(value));
			configuration.putEntry(id + OPTION_TYPE, handler.getTypeName());
		}
		return configuration;
	}

	/** Builds the options that {@link #toConfiguration(FileSystemOptions)} stored. */
	public static FileSystemOptions fromConfiguration(Configuration configuration) throws ReflectiveOperationException
	{
		FileSystemOptions options = new FileSystemOptions();
		Method setOption = FileSystemOptions.class.getDeclaredMethod("setOption", Class.class, String.class, Object.class);
		setOption.setAccessible(true);
		for (Object key : configuration.getEntries().keySet())
		{
			String id = (String) key;
			// Type entries are read only beside their option. An option whose own name ends in
			// ".type" is skipped as well.
			if (id.endsWith(OPTION_TYPE)) continue;
			String type = configuration.getEntry(id + OPTION_TYPE);
			// Splits at the first '#'. Class names hold no '#', so an option name may contain one.
			int split = id.indexOf('#');
			setOption.invoke(options, Class.forName(id.substring(0, split)), id.substring(split + 1),
					CodecRegistry.getCodec(type).decode(configuration.getEntry(id)));
		}
		return options;
	}

	private static Object read(Object target, String name) throws ReflectiveOperationException
	{
		// Only the key object's own class is searched, not its superclasses.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	/**
	 * Parses command-line arguments: each option (an argument starting with '-') goes into the
	 * table with the arguments that follow it up to the next option, as a String[]; arguments
	 * before the first option go into arguments, where that is given.
	 */
	public static void parseArguments(String[] args, java.util.Hashtable options, java.util.Vector arguments)
	{
		// For {"a", "-x", "1", "2", "-y"}, arguments gets "a", "-x" gets {"1", "2"}, and "-y" gets
		// an empty array. A repeated option replaces its earlier values, and "-5" counts as an
		// option.
		String option = null;
		java.util.List<String> values = new java.util.ArrayList<>();
		for (String arg : args)
		{
			if (arg.startsWith("-"))
			{
				if (option != null) options.put(option, values.toArray(new String[0]));
				option = arg;
				// toArray has already copied the values, so clearing the list leaves the stored
				// array intact.
				values.clear();
			}
			else if (option != null) values.add(arg);
			else if (arguments != null) arguments.add(arg);
		}
		if (option != null) options.put(option, values.toArray(new String[0]));
	}

	/**
	 * Stores a table in the configuration: its row count under "rows" and each cell under
	 * "row.&lt;row&gt;.&lt;column&gt;", encoded by the handler of its class.
	 */
	public static void writeRows(Configuration configuration, Object[][] rows)
	{
		// Only the row count is stored, not the column count; readRows takes the columns from
		// columnClasses. A 2x3 table gives "rows" = 2 and keys "row.0.0" through "row.1.2".
		configuration.setInt("rows", rows.length);
		for (int row = 0; row < rows.length; row++)
		{
			for (int column = 0; column < rows[row].length; column++)
				configuration.setObject("row." + row + "." + column, rows[row][column]);
		}
	}

	/** Reads a table stored by {@link #writeRows}, each column decoded as its class. */
	public static Object[][] readRows(Configuration configuration, Class[] columnClasses)
	{
		// Without a "rows" entry the table is empty.
		Object[][] rows = new Object[configuration.getInt("rows", 0)][columnClasses.length];
		for (int row = 0; row < rows.length; row++)
		{
			for (int column = 0; column < columnClasses.length; column++)
				rows[row][column] = configuration.getObject("row." + row + "." + column, columnClasses[column]);
		}
		return rows;
	}

	/** A configuration holding the properties as string entries. */
	public static Configuration fromProperties(java.util.Properties properties)
	{
		// stringPropertyNames includes the defaults and leaves out keys or values that are not
		// strings.
		Configuration configuration = new Configuration();
		for (String key : properties.stringPropertyNames())
			configuration.putEntry(key, properties.getProperty(key));
		return configuration;
	}

	/** The keys of the configuration, sorted. */
	public static java.util.Vector<String> getKeys(Configuration configuration)
	{
		java.util.Vector<String> keys = new java.util.Vector<>();
		for (java.util.Enumeration e = configuration.keys(); e.hasMoreElements();)
			keys.add((String) e.nextElement());
		// The sort is by text, so "row.10.0" comes before "row.2.0".
		java.util.Collections.sort(keys);
		return keys;
	}
	/** Copies every entry of the source into the target (replacing entries of the same key). */
	public static void merge(Configuration source, Configuration target)
	{
		// Entries of the target whose keys are not in the source are kept. The values are put in
		// as they are held, without re-encoding.
		target.getEntries().putAll(source.getEntries());
	}

	public static void copy(Configuration source, Configuration target)
	{
		// Does the same as merge: the target is not emptied first.
		merge(source, target);
	}

	/** Copies every entry of the source into the target, its key with the prefix in front. */
	public static void putAll(Configuration source, Configuration target, String prefix)
	{
		// With prefix "a.", the key "b" becomes "a.b". Values are copied as stored.
		for (String key : getKeys(source))
			target.getEntries().put(prefix + key, source.getEntries().get(key));
	}

	/**
	 * Copies the entries whose keys start with the prefix.
	 * @param stripPrefix true to store them without the prefix
	 */
	public static void copyWithPrefix(Configuration source, Configuration target, String prefix, boolean stripPrefix)
	{
		for (String key : getKeys(source))
		{
			// Every stored value must be a String. With stripPrefix and prefix "a.", the key "a.b"
			// is stored as "b".
			if (key.startsWith(prefix))
				target.putEntry(stripPrefix ? key.substring(prefix.length()) : key, (String) source.getEntries().get(key));
		}
	}

	/** The entries of the configuration as properties (values in their stored text form). */
	public static java.util.Properties toProperties(Configuration configuration)
	{
		java.util.Properties properties = new java.util.Properties();
		// setProperty refuses null, so every stored value must be a non-null String.
		for (String key : getKeys(configuration))
			properties.setProperty(key, (String) configuration.getEntries().get(key));
		return properties;
	}

	/** Puts all entries of the source into the target, replacing entries of the same keys. */
	public static void copyProperties(java.util.Properties source, java.util.Properties target)
	{
		// Copies only the source's own entries, not its defaults.
		target.putAll(source);
	}
}
