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
			if (c != '\\' || i + 1 == text.length())
			{
				builder.append(c);
				continue;
			}
			c = text.charAt(++i);
			switch (c)
			{
				case 'n' -> builder.append('\n');
				case 'r' -> builder.append('\r');
				case 't' -> builder.append('\t');
				case 'f' -> builder.append('\f');
				case 'u' ->
				{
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
		return text.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
	}

	/** Reverses {@link #encodePlain(String)}. */
	public static String decodePlain(String text)
	{
		StringBuilder builder = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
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
		Field field = FileSystemOptions.class.getDeclaredField("options");
		field.setAccessible(true);
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) field.get(options)).entrySet())
		{
			Object key = entry.getKey();
			Object value = entry.getValue();
			TypeHandler handler = value == null ? null : CodecRegistry.getCodec(value.getClass());
			if (handler == null) continue;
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
			if (id.endsWith(OPTION_TYPE)) continue;
			String type = configuration.getEntry(id + OPTION_TYPE);
			int split = id.indexOf('#');
			setOption.invoke(options, Class.forName(id.substring(0, split)), id.substring(split + 1),
					CodecRegistry.getCodec(type).decode(configuration.getEntry(id)));
		}
		return options;
	}

	private static Object read(Object target, String name) throws ReflectiveOperationException
	{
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
		String option = null;
		java.util.List<String> values = new java.util.ArrayList<>();
		for (String arg : args)
		{
			if (arg.startsWith("-"))
			{
				if (option != null) options.put(option, values.toArray(new String[0]));
				option = arg;
				values.clear();
			}
			else if (option != null) values.add(arg);
			else if (arguments != null) arguments.add(arg);
		}
		if (option != null) options.put(option, values.toArray(new String[0]));
	}
}
