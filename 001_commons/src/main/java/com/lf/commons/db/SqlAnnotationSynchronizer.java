/*
 * Runs a command-line tool that gathers SQL statement annotations from selected classes and merges
 * them into properties files. The constructor parses the options and sets the locale. Help or
 * version output ends the run early. It then filters the collected class names by regular
 * expression, sorts them and loads each one. Every non-interface class goes to an
 * AnnotationMessageLoader, which builds up the key/message entries. Each writable target file is
 * then rewritten: new keys are added or marked, existing keys are optionally overwritten, and file
 * keys the loader no longer has are removed or marked. Every message is looked up through
 * Localizer first and falls back to I18nBorders on any exception.
 */
package com.lf.commons.db;

import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.ConfigurationHelper;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBorders;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.i18n.LocaleCode;
import com.lf.commons.io.FileUtils;
import com.lf.commons.messages.Messages;
import com.lf.commons.util.DeployConfig;
import com.lf.commons.util.StringUtils;

import java.beans.Beans;
import java.io.File;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Objects;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * SQL Annotation Synchronizer
 * Scans all classes for SQL statement annotations and synchronizes them with a properties file.
 * 
 */
public class SqlAnnotationSynchronizer
{
	/**
	 * Default constructor to prevent from usage.
	 * Also carries the message collection of this program.
	 * @throws InstantiationException when called outside of design time.
	 */
	@I18nBundle(entries = {
		@I18nEntry(key = "EMPTY",                value = "(empty)"),
		@I18nEntry(key = "SCANNING_SINGLE",      value = "Found %count% class to be scanned for SQL statement annotations"),
		@I18nEntry(key = "SCANNING_MULTI",       value = "Found %count% classes to be scanned for SQL statement annotations"),
		@I18nEntry(key = "SCANNING_CLASS",       value = "Scanning class %value%... "),
		@I18nEntry(key = "IGNORED",              value = "ignored"),
		@I18nEntry(key = "DONE",                 value = "done"),
		@I18nEntry(key = "ERROR",                value = "error"),
		@I18nEntry(key = "FOUND_SINGLE",         value = "found %count% field"),
		@I18nEntry(key = "FOUND_MULTI",          value = "found %count% fields"),
		@I18nEntry(key = "EXTRACTED",            value = "Extracted %fields% SQL statement(s) from %classes% class(es) (%count% scanned)"),
		@I18nEntry(key = "WARNING",              value = ""),
		@I18nEntry(key = "WARNING_ERRORS_SINGLE",value = "Warning: %count% class could not be scanned due to errors"),
		@I18nEntry(key = "WARNING_ERRORS_MULTI", value = "Warning: %count% classes could not be scanned due to errors"),
		@I18nEntry(key = "NO_SYNC",              value = "Nothing to be synchronized, exiting"),
		@I18nEntry(key = "FILE_ERROR",           value = "File %file% could not be accessed, ignored"),
		@I18nEntry(key = "NEW",                  value = "*NEW*"),
		@I18nEntry(key = "OLD",                  value = "*OLD*"),
		@I18nEntry(key = "FILE_SYNC_ERROR",      value = "File %file% could not be synchronized due to errors"),
		@I18nEntry(key = "FILE_SYNC",            value = "File %file% successfully synchronized with SQL statement annotations"),
		@I18nEntry(key = "UNKNOWN_FIELDS",       value = "Number of unknown (new) fields: %count% (%unknown%)"),
		@I18nEntry(key = "ARTIFACT_FIELDS",      value = "Number of artifact (unused) fields: %count% (%artifacts%)"),
		@I18nEntry(key = "OVERWRITTEN",          value = "Number of overwritten fields: %count%"),
		@I18nEntry(key = "USAGE",                value = "\nUsage: %name% [-options]\n\nSupported options include:\n\n  -help | -?          print this help message and exit\n  -artifacts <value>  way of dealing with unused variables (remove|comment)\n  -classes <regex>    regular expression to match classes\n  -excludes <regex>   regular expression to match excluded classes\n  -files < file> ...   target localization resources to be synchronized\n  -locale <value>     set user locale (eng_US|...)\n  -overwrite          overwrite existing variables in file?\n  -params             include full test parameters?\n  -prefix <value>     prepend a class prefix or not (class|none)\n  -unknown <value>    way of dealing with new variables (add|comment)\n  -version            print product version and exit\n")
	})
	public SqlAnnotationSynchronizer()
		throws InstantiationException
	{
		// This constructor exists to carry the @I18nBundle message table. It throws unless design
		// time is on. The main constructor turns design time on before it loads the scanned
		// classes and never turns it off, so a no-argument construction after that point succeeds.
		if (!Beans.isDesignTime())
		{
			throw new InstantiationException("Do not use this constructor!");
		}
	}

	/**
	 * Main constructor.
	 * @param args The command-line arguments.
	 */
	public SqlAnnotationSynchronizer(final String[] args)
	{
		// Processing starts...
		final Localizer localizer = Localizer.getInstance();
		// The start-up locale is kept so that option errors (message "0016") are reported in it,
		// even after -locale changes the localizer.
		final LocaleCode defaultLocaleCode = localizer.getLocale();
		final Messages messages = localizer.getMessages();

		// Command-Line parsing...
		final Hashtable options = new Hashtable(0);
		// The values of each option are read below by casting to String[]. Each option is removed
		// from the table in a finally block once it is handled, whether it was valid or not.
		ConfigurationHelper.parseArguments(args, options, null);

		// Process the locale argument
		LocaleCode localeCode = null;
		if (options.containsKey("-locale"))
		{
			try
			{
				// Several tokens are joined with single spaces before parsing. A parse failure is
				// swallowed and leaves localeCode null, which triggers the eng/US fallback below.
				localeCode = LocaleCode.parse(StringUtils.join((String[])options.get("-locale"), " "));
			}
			catch (final Exception exc) { }
			finally
			{
				options.remove("-locale");
			}
		}
		// localeSet becomes true only when setLocale finished without throwing, so a parsed but
		// unusable locale also falls back.
		boolean localeSet = false;
		if (null != localeCode)
		{
			try
			{
				localizer.setLocale(localeCode);
				localeSet = true;
			}
			catch (final Exception exc) { }
		}
		if (!localeSet)
		{
			// The eng/US bundle is the fallback. If loading it fails as well, the error is ignored
			// and the localizer keeps whatever locale it already had.
			try { localizer.setLocale(I18nBorders.loadBundle(localizer.getBundleSource(true), new LocaleCode("eng", "US"))); } catch (final Exception exc) { }
		}

		// process the help and version options
		processHelpAndVersion(options);

		// Print an empty line
		System.out.println();

		// Process the overwrite argument
		boolean overwrite = false;
		String option = "";
		if (options.containsKey("-overwrite"))
		{
			try
			{
				option = StringUtils.join((String[])options.get("-overwrite"), " ");
				// -overwrite is a bare flag. An empty joined value sets it. Anything after it, for
				// example "-overwrite yes", is reported as an invalid value, and overwrite stays
				// false.
				if (option.isEmpty())
				{
					overwrite = true;
				}
				else
				{
					// The stray value is put back as its own option key with no values. If it
					// names an option handled later, such as "-params", that option is then
					// processed as if it had been given.
					options.put(option, new String[0]);
					throw new IllegalArgumentException();
				}
			}
			catch (final Exception exc)
			{
				// Message "0016" has %value% and %option% placeholders. When the offending value
				// is empty, the localized "(empty)" text is used in its place.
				String message = messages.getMessage("0016", defaultLocaleCode, true);
				String empty = "EMPTY";
				try
				{
					// Localizer is tried first. Any exception falls back to I18nBorders for the
					// same key, and the whole file uses this same two-step lookup.
					empty = Localizer.getString(SqlAnnotationSynchronizer.class, empty);
				}
				catch (final Exception exc2)
				{
					empty = I18nBorders.getString(SqlAnnotationSynchronizer.class, empty);
				}
				message = message
					.replaceAll("(%value%)", option.isEmpty() ? Objects.requireNonNull(empty) : option)
					.replaceAll("(%option%)", "-overwrite");
				System.out.println(message);
			}
			finally
			{
				options.remove("-overwrite");
			}
		}

		// Process the params argument
		boolean showParams = false;
		option = "";
		if (options.containsKey("-params"))
		{
			try
			{
				// Handled exactly like -overwrite: an empty value sets showParams, which is later
				// passed to loadAnnotations for every scanned class.
				option = StringUtils.join((String[])options.get("-params"), " ");
				if (option.isEmpty())
				{
					showParams = true;
				}
				else
				{
					// The stray value is put back as its own key here too. Only options processed
					// after this point can still pick it up.
					options.put(option, new String[0]);
					throw new IllegalArgumentException();
				}
			}
			catch (final Exception exc)
			{
				String message = messages.getMessage("0016", defaultLocaleCode, true);
				String empty = "EMPTY";
				try
				{
					empty = Localizer.getString(SqlAnnotationSynchronizer.class, empty);
				}
				catch (final Exception exc2)
				{
					empty = I18nBorders.getString(SqlAnnotationSynchronizer.class, empty);
				}
				message = message
					.replaceAll("(%value%)", option.isEmpty() ? Objects.requireNonNull(empty) : option)
					.replaceAll("(%option%)", "-params");
				System.out.println(message);
			}
			finally
			{
				options.remove("-params");
			}
		}

		// Process the artifacts argument
		String artifacts = "comment";
		option = "";
		if (options.containsKey("-artifacts"))
		{
			try
			{
				option = StringUtils.join((String[])options.get("-artifacts"), " ");
				// Only "remove" and "comment" are accepted. Any other value prints the error and
				// leaves the default "comment" in place.
				if (!option.equals("remove") && !option.equals("comment"))
				{
					throw new IllegalArgumentException();
				}
				artifacts = option;
			}
			catch (final Exception exc)
			{
				String message = messages.getMessage("0016", defaultLocaleCode, true);
				String empty = "EMPTY";
				try
				{
					empty = Localizer.getString(SqlAnnotationSynchronizer.class, empty);
				}
				catch (final Exception exc2)
				{
					empty = I18nBorders.getString(SqlAnnotationSynchronizer.class, empty);
				}
				message = message
					.replaceAll("(%value%)", option.isEmpty() ? Objects.requireNonNull(empty) : option)
					.replaceAll("(%option%)", "-artifacts");
				System.out.println(message);
			}
			finally
			{
				options.remove("-artifacts");
			}
		}

		// Process the unknown argument
		String unknown = "comment";
		option = "";
		if (options.containsKey("-unknown"))
		{
			try
			{
				option = StringUtils.join((String[])options.get("-unknown"), " ");
				// Only "add" and "comment" are accepted. Any other value prints the error and
				// leaves the default "comment" in place.
				if (!option.equals("add") && !option.equals("comment"))
				{
					throw new IllegalArgumentException();
				}
				unknown = option;
			}
			catch (final Exception exc)
			{
				String message = messages.getMessage("0016", defaultLocaleCode, true);
				String empty = "EMPTY";
				try
				{
					empty = Localizer.getString(SqlAnnotationSynchronizer.class, empty);
				}
				catch (final Exception exc2)
				{
					empty = I18nBorders.getString(SqlAnnotationSynchronizer.class, empty);
				}
				message = message
					.replaceAll("(%value%)", option.isEmpty() ? Objects.requireNonNull(empty) : option)
					.replaceAll("(%option%)", "-unknown");
				System.out.println(message);
			}
			finally
			{
				options.remove("-unknown");
			}
		}

		// Process the prefix argument (1 = class prefix, 2 = no prefix)
		int prefix = 1;
		option = "";
		if (options.containsKey("-prefix"))
		{
			try
			{
				option = StringUtils.join((String[])options.get("-prefix"), " ");
				// The prefix mode is passed to loadAnnotations as 1 for "class" and 2 for "none".
				// An invalid value keeps 1.
				if (option.equals("class"))
				{
					prefix = 1;
				}
				else if (option.equals("none"))
				{
					prefix = 2;
				}
				else
				{
					throw new IllegalArgumentException();
				}
			}
			catch (final Exception exc)
			{
				String message = messages.getMessage("0016", defaultLocaleCode, true);
				String empty = "EMPTY";
				try
				{
					empty = Localizer.getString(SqlAnnotationSynchronizer.class, empty);
				}
				catch (final Exception exc2)
				{
					empty = I18nBorders.getString(SqlAnnotationSynchronizer.class, empty);
				}
				message = message
					.replaceAll("(%value%)", option.isEmpty() ? Objects.requireNonNull(empty) : option)
					.replaceAll("(%option%)", "-prefix");
				System.out.println(message);
			}
			finally
			{
				options.remove("-prefix");
			}
		}

		// Process the classes argument
		String pattern = "()";
		// The default pattern "()" matches only empty strings, so replaceAll leaves every class
		// name unchanged and non-empty. As a result, no class is selected unless -classes is
		// given.
		String value = "";
		if (options.containsKey("-classes"))
		{
			try
			{
				value = StringUtils.join((String[])options.get("-classes"), " ");
				// A blank pattern is rejected before it can be compiled.
				if (value.trim().isEmpty())
				{
					throw new IllegalArgumentException();
				}
				// The pattern is compiled only to check its syntax. On a PatternSyntaxException,
				// pattern keeps its default value.
				Pattern.compile(value);
				pattern = value;
			}
			catch (final Exception exc)
			{
				String message = messages.getMessage("0016", defaultLocaleCode, true);
				String empty = "EMPTY";
				try
				{
					empty = Localizer.getString(SqlAnnotationSynchronizer.class, empty);
				}
				catch (final Exception exc2)
				{
					empty = I18nBorders.getString(SqlAnnotationSynchronizer.class, empty);
				}
				message = message
					.replaceAll("(%value%)", value.isEmpty() ? Objects.requireNonNull(empty) : value)
					.replaceAll("(%option%)", "-classes");
				System.out.println(message);
			}
			finally
			{
				options.remove("-classes");
			}
		}

		// Process the excludes argument
		String reject = null;
		value = "";
		if (options.containsKey("-excludes"))
		{
			try
			{
				value = StringUtils.join((String[])options.get("-excludes"), " ");
				if (value.trim().isEmpty())
				{
					throw new IllegalArgumentException();
				}
				Pattern.compile(value);
				// reject stays null when -excludes is absent or invalid, and then no class is
				// excluded.
				reject = value;
			}
			catch (final Exception exc)
			{
				String message = messages.getMessage("0016", defaultLocaleCode, true);
				String empty = "EMPTY";
				try
				{
					empty = Localizer.getString(SqlAnnotationSynchronizer.class, empty);
				}
				catch (final Exception exc2)
				{
					empty = I18nBorders.getString(SqlAnnotationSynchronizer.class, empty);
				}
				message = message
					.replaceAll("(%value%)", value.isEmpty() ? Objects.requireNonNull(empty) : value)
					.replaceAll("(%option%)", "-excludes");
				System.out.println(message);
			}
			finally
			{
				options.remove("-excludes");
			}
		}

		// Process the files argument
		String[] resources = null;
		// value starts as null here, so the error message below checks for null before checking
		// for emptiness.
		value = null;
		if (options.containsKey("-files"))
		{
			try
			{
				value = StringUtils.join((String[])options.get("-files"), " ");
				if (value.isEmpty())
				{
					throw new IllegalArgumentException();
				}
				// The separate tokens are kept rather than the joined string, so each token is
				// treated as one file path.
				resources = (String[])options.get("-files");
			}
			catch (final Exception exc)
			{
				String message = messages.getMessage("0016", defaultLocaleCode, true);
				String empty = "EMPTY";
				try
				{
					empty = Localizer.getString(SqlAnnotationSynchronizer.class, empty);
				}
				catch (final Exception exc2)
				{
					empty = I18nBorders.getString(SqlAnnotationSynchronizer.class, empty);
				}
				message = message
						.replaceAll("(%value%)", null != value && !value.isEmpty() ? value : Objects.requireNonNull(empty))
						.replaceAll("(%option%)", "-files");
				System.out.println(message);
			}
			finally
			{
				options.remove("-files");
			}
		}
		// With no valid -files, the array is empty, and the synchronization phase only prints
		// NO_SYNC.
		if (null == resources)
		{
			resources = new String[0];
		}

		// Collect the required resources
		int count = 0;
		// v gathers the selected class names. Any exception while collecting them is swallowed,
		// and scanning goes on with whatever v already holds.
		final Vector v = new Vector(0);
		try
		{
			final Hashtable classes = new Hashtable(0);
			FileUtils.collectResources(classes);
			final Enumeration keys = classes.keys();
			while (keys.hasMoreElements())
			{
				final String key = (String)keys.nextElement();
				// A name is selected only when the -classes regex consumes all of it. For example,
				// "com\\.lf\\..*" turns "com.lf.db.Dao" into "", while "com\\.lf" leaves ".db.Dao"
				// and rejects the name.
				if (!key.replaceAll(pattern, "").isEmpty())
				{
					// Let this one get rejected!
				}
				else if (null != reject && key.replaceAll(reject, "").isEmpty())
				{
					// Rejected explicitly!
				}
				else
				{
					// Reached only when the name matched -classes and was not consumed in full by
					// the -excludes pattern.
					v.addElement(key);
				}
			}
			classes.clear();
			// Sorting makes classes scan in alphabetical order, so the console output is
			// predictable.
			Collections.sort(v);
			count = v.size();
			// The singular or plural key is chosen from the count. One class gives
			// SCANNING_SINGLE, zero or several give SCANNING_MULTI.
			String scanning = count == 1 ? "SCANNING_SINGLE" : "SCANNING_MULTI";
			try
			{
				scanning = Localizer.getString(SqlAnnotationSynchronizer.class, scanning);
			}
			catch (final Exception exc)
			{
				scanning = I18nBorders.getString(SqlAnnotationSynchronizer.class, scanning);
			}
			scanning = scanning.replaceAll("(%count%)", String.valueOf(count));
			System.out.println(scanning + "\n");
		}
		catch (final Exception exc)
		{
		}
		// The loader keeps its entries across all classes. count is reset here to total the
		// extracted fields instead of the selected classes.
		final AnnotationMessageLoader messageLoader = new AnnotationMessageLoader();
		count = 0;
		int size = 0;
		int errors = 0;
		// Design time is switched on before any scanned class is loaded and stays on for the rest
		// of the run.
		Beans.setDesignTime(true);
		try
		{
			for (int i = 0, n = v.size(); i < n; i++)
			{
				try
				{
					String scanning = "SCANNING_CLASS";
					try
					{
						scanning = Localizer.getString(SqlAnnotationSynchronizer.class, scanning);
					}
					catch (final Exception exc)
					{
						exc.printStackTrace();
						scanning = I18nBorders.getString(SqlAnnotationSynchronizer.class, scanning);
					}
					// quoteReplacement is needed because nested class names contain '$', which
					// replaceAll would otherwise read as a group reference.
					scanning = scanning.replaceAll("(%value%)", java.util.regex.Matcher.quoteReplacement(String.valueOf(v.elementAt(i))));
					System.out.print(scanning);
					// A class that fails to load or initialize lands in the catch below and is
					// counted in errors. The loop then moves on to the next name.
					final Class clazz = Class.forName((String)v.elementAt(i));
					// Interfaces are reported as ignored and are never passed to the loader.
					if (clazz.isInterface())
					{
						String ignored = "IGNORED";
						try
						{
							ignored = Localizer.getString(SqlAnnotationSynchronizer.class, ignored);
						}
						catch (final Exception exc)
						{
							exc.printStackTrace();
							ignored = I18nBorders.getString(SqlAnnotationSynchronizer.class, ignored);
						}
						System.out.println(ignored);
					}
					else
					{
						// c is the number of fields this class contributed. size counts only
						// classes with at least one field. For example, classes yielding 0, 2 and
						// 1 fields give count 3 and size 2.
						final int c = messageLoader.loadAnnotations(clazz, prefix, showParams);
						count += c;
						if (0 == c)
						{
							String done = "DONE";
							try
							{
								done = Localizer.getString(SqlAnnotationSynchronizer.class, done);
							}
							catch (final Exception exc)
							{
								exc.printStackTrace();
								done = I18nBorders.getString(SqlAnnotationSynchronizer.class, done);
							}
							System.out.println(done);
						}
						else
						{
							String found = c == 1 ? "FOUND_SINGLE" : "FOUND_MULTI";
							try
							{
								found = Localizer.getString(SqlAnnotationSynchronizer.class, found);
							}
							catch (final Exception exc)
							{
								exc.printStackTrace();
								found = I18nBorders.getString(SqlAnnotationSynchronizer.class, found);
							}
							found = found.replaceAll("(%count%)", String.valueOf(c));
							System.out.println(found);
							++size;
						}
					}
				}
				catch (final Exception exc)
				{
					String error = "ERROR";
					try
					{
						error = Localizer.getString(SqlAnnotationSynchronizer.class, error);
					}
					catch (final Exception exc2)
					{
						exc2.printStackTrace();
						error = I18nBorders.getString(SqlAnnotationSynchronizer.class, error);
					}
					System.out.println(error);
					++errors;
				}
			}
			String extracted = "EXTRACTED";
			try
			{
				extracted = Localizer.getString(SqlAnnotationSynchronizer.class, extracted);
			}
			catch (final Exception exc)
			{
				exc.printStackTrace();
				extracted = I18nBorders.getString(SqlAnnotationSynchronizer.class, extracted);
			}
			// %count% is v.size(), the number of selected classes. This includes interfaces and
			// classes that failed, so it can be larger than %classes%.
			extracted = StringUtils.replacePlaceholders(extracted, new String[] { "(%fields%)", "(%classes%)", "(%count%)" }, new String[] { String.valueOf(count), String.valueOf(size), String.valueOf(v.size()) });
			System.out.println(extracted);
			if (errors > 0)
			{
				String warning = errors == 1 ? "WARNING_ERRORS_SINGLE" : "WARNING_ERRORS_MULTI";
				try
				{
					warning = Localizer.getString(SqlAnnotationSynchronizer.class, warning);
				}
				catch (final Exception exc)
				{
					exc.printStackTrace();
					warning = I18nBorders.getString(SqlAnnotationSynchronizer.class, warning);
				}
				warning = warning.replaceAll("(%count%)", String.valueOf(errors));
				System.out.println(warning);
			}
		}
		catch (final Exception exc)
		{
			exc.printStackTrace();
		}
		final Configuration messageProperties = new Configuration();
		final Configuration fileProperties = new Configuration();
		// Synchronization is skipped entirely when no entries were extracted or no files were
		// given.
		if ((messageLoader.getEntries().isEmpty()) || (0 == resources.length))
		{
			String noSync = "NO_SYNC";
			try
			{
				noSync = Localizer.getString(SqlAnnotationSynchronizer.class, noSync);
			}
			catch (final Exception exc)
			{
				exc.printStackTrace();
				noSync = I18nBorders.getString(SqlAnnotationSynchronizer.class, noSync);
			}
			System.out.println(noSync);
		}
		else
		{
			for (final String s : resources)
			{
				final File f = new File(s);
				// A file must exist and be both readable and writable. Otherwise it is reported
				// and skipped, and the remaining files are still processed.
				if (!f.exists() || !f.canRead() || !f.canWrite())
				{
					String fileError = "FILE_ERROR";
					try
					{
						fileError = Localizer.getString(SqlAnnotationSynchronizer.class, fileError);
					}
					catch (final Exception exc)
					{
						exc.printStackTrace();
						fileError = I18nBorders.getString(SqlAnnotationSynchronizer.class, fileError);
					}
					// The regex "([\\\\])" matches a single backslash, so Windows paths are shown
					// with forward slashes.
					fileError = fileError.replaceAll("(%file%)", f.toString().replaceAll("([\\\\])", "/"));
					System.out.println(fileError);
				}
				else
				{
					try
					{
						int unknownFields = 0;
						int overwrittenFields = 0;
						// Both Configurations are reused for every file, so they are cleared first
						// to stop entries from a previous file leaking into this one.
						messageProperties.clear();
						fileProperties.clear();
						// The same file is loaded twice. messageProperties becomes the output that
						// is saved, while fileProperties is a scratch copy.
						messageProperties.loadProperties(f);
						fileProperties.loadProperties(f);
						Enumeration keys = messageLoader.getEntries().keys();
						while (keys.hasMoreElements())
						{
							final String key = (String)keys.nextElement();
							final String mesage = (String)messageLoader.getObject(key, String.class);
							// Every loader key is removed from the scratch copy. After this loop,
							// the copy holds only the keys the loader no longer produces.
							fileProperties.removeEntry(key);  // removed from pending fileFields
							// A loader key missing from the file counts as unknown. With "comment"
							// it is stored under the localized NEW text plus a space, for example
							// "*NEW* SomeKey".
							if (!messageProperties.containsKey(key))
							{
								++unknownFields;
								if (unknown.equals("add"))
								{
									messageProperties.putEntry(key, mesage);
								}
								else if (unknown.equals("comment"))
								{
									String prefix2 = "NEW";
									try
									{
										prefix2 = Localizer.getString(SqlAnnotationSynchronizer.class, prefix2);
									}
									catch (final Exception exc)
									{
										exc.printStackTrace();
										prefix2 = I18nBorders.getString(SqlAnnotationSynchronizer.class, prefix2);
									}
									messageProperties.putEntry(prefix2 + " " + key, mesage);
								}
							}
							else if (overwrite)
							{
								++overwrittenFields;
								messageProperties.putEntry(key, mesage);
							}
						}
						// The keys left in the scratch copy are artifacts. With "remove" they are
						// deleted from the output. With "comment" they are moved to a key starting
						// with the localized OLD text, for example "*OLD* SomeKey".
						keys = fileProperties.getEntries().keys();
						while (keys.hasMoreElements())
						{
							final String key = (String)keys.nextElement();
							final String mesage = (String)fileProperties.getObject(key, String.class);
							if (artifacts.equals("remove"))
							{
								messageProperties.getEntries().remove(key);
								continue;
							}
							if (!artifacts.equals("comment"))
							{
								continue;
							}
							messageProperties.getEntries().remove(key);
							String prefix2 = "OLD";
							try
							{
								prefix2 = Localizer.getString(SqlAnnotationSynchronizer.class, prefix2);
							}
							catch (final Exception exc)
							{
								exc.printStackTrace();
								prefix2 = I18nBorders.getString(SqlAnnotationSynchronizer.class, prefix2);
							}
							messageProperties.putEntry(prefix2 + " " + key, mesage);
						}
						// The output is saved sorted and replaces the contents of the same file it
						// was loaded from.
						messageProperties.setSorted(true);
						messageProperties.saveProperties(f);
						String fileSync = "FILE_SYNC";
						try
						{
							fileSync = Localizer.getString(SqlAnnotationSynchronizer.class, fileSync);
						}
						catch (final Exception exc)
						{
							exc.printStackTrace();
							fileSync = I18nBorders.getString(SqlAnnotationSynchronizer.class, fileSync);
						}
						fileSync = fileSync.replaceAll("(%file%)", f.toString().replaceAll("([\\\\])", "/"));
						System.out.println("\n" + fileSync);
						String unknownFieldsMessage = "UNKNOWN_FIELDS";
						try
						{
							unknownFieldsMessage = Localizer.getString(SqlAnnotationSynchronizer.class, unknownFieldsMessage);
						}
						catch (final Exception exc)
						{
							exc.printStackTrace();
							unknownFieldsMessage = I18nBorders.getString(SqlAnnotationSynchronizer.class, unknownFieldsMessage);
						}
						// %unknown% shows the mode in use ("add" or "comment"), not the keys
						// themselves.
						unknownFieldsMessage = StringUtils.replacePlaceholders(unknownFieldsMessage, new String[] { "(%count%)", "(%unknown%)" }, new String[] { String.valueOf(unknownFields), unknown });
						System.out.println(unknownFieldsMessage);
						String artifactFieldsMessage = "ARTIFACT_FIELDS";
						try
						{
							artifactFieldsMessage = Localizer.getString(SqlAnnotationSynchronizer.class, artifactFieldsMessage);
						}
						catch (final Exception exc)
						{
							exc.printStackTrace();
							artifactFieldsMessage = I18nBorders.getString(SqlAnnotationSynchronizer.class, artifactFieldsMessage);
						}
						// The artifact count is taken from size2() of the scratch copy after the
						// loader keys were removed from it.
						artifactFieldsMessage = StringUtils.replacePlaceholders(artifactFieldsMessage, new String[] { "(%count%)", "(%artifacts%)" }, new String[] { String.valueOf(fileProperties.size2()), artifacts });
						System.out.println(artifactFieldsMessage);
						String overwrittenFieldsMessage = "OVERWRITTEN";
						try
						{
							overwrittenFieldsMessage = Localizer.getString(SqlAnnotationSynchronizer.class, overwrittenFieldsMessage);
						}
						catch (final Exception exc)
						{
							exc.printStackTrace();
							overwrittenFieldsMessage = I18nBorders.getString(SqlAnnotationSynchronizer.class, overwrittenFieldsMessage);
						}
						overwrittenFieldsMessage = overwrittenFieldsMessage.replaceAll("(%count%)", String.valueOf(overwrittenFields));
						System.out.println(overwrittenFieldsMessage);
					}
					catch (final Exception exc)
					{
						// A failure while syncing one file is reported as FILE_SYNC_ERROR, and the
						// loop continues with the next file. Whether this file was already saved
						// depends on where the failure happened.
						exc.printStackTrace();
						String error = "FILE_SYNC_ERROR";
						try
						{
							error = Localizer.getString(SqlAnnotationSynchronizer.class, error);
						}
						catch (final Exception exc2)
						{
							exc2.printStackTrace();
							error = I18nBorders.getString(SqlAnnotationSynchronizer.class, error);
						}
						error = error.replaceAll("(%file%)", f.toString().replaceAll("([\\\\])", "/"));
						System.out.println(error);
					}
				}
			}
			System.out.println();
		}
		messageLoader.clear();
		messageProperties.clear();
		fileProperties.clear();
		v.removeAllElements();
		// The process exits with status 0 even when classes or files failed.
		System.exit(0);
	}

	/**
	 * Processes the help and version options within the parameters.
	 * @param parameters The parameters for the program.
	 */
	private static void processHelpAndVersion(final Hashtable parameters)
	{
		// should (additional) help be displayed?
		if (parameters.containsKey("-help") || parameters.containsKey("-?"))
		{
			// Display the usage
			printUsage();
			// Display the product name
			printProductName();
			// exit!
			System.exit(0);
		}
		// should the version be displayed?
		if (parameters.containsKey("-version"))
		{
			// add a new line first
			System.out.println();
			// Display the version
			printVersion();
			// add a new line
			System.out.println();
			// Display the product name
			printProductName();
			// exit!
			System.exit(0);
		}
	}

	/**
	 * Prints the version of this program.
	 */
	private static void printVersion()
	{
		// display the version of this program
		System.out.println(getVersion());
	}

	/**
	 * Returns the version of this program.
	 * @return the version, build and build date as string.
	 */
	public static String getVersion()
	{
		// Get the deployment configuration
		final DeployConfig d = Localizer.getInstance().getDeployConfig();
		// Retrieve the version name and string
		final String version = d.getVersion();
		// Retrieve the build name and string
		final String build = d.getBuild();
		// Retrieve the build date and string
		final Date buildDate = d.getBuildDate();
		// format the build date as year-month-day
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", new Locale("en"));
		// SimpleDateFormat writes into the buffer here. The FieldPosition only satisfies the
		// method's signature, and its result is not used.
		final StringBuffer sb = new StringBuffer(0);
		sdf.format(buildDate, sb, new FieldPosition(0));
		// The date uses the English locale with the pattern yyyy-MM-dd, giving a result of the
		// form "SqlAnnotationSynchronizer <version> Build <build> (<yyyy-MM-dd>)".
		final String buildDateStr = sb.toString();
		// return the version info
		return SqlAnnotationSynchronizer.class.getSimpleName() + " " + version + " Build " + build + " (" + buildDateStr + ")";
	}

	/**
	 * Prints the product name of this program.
	 */
	public static void printProductName()
	{
		// display the product name
		final Localizer localizer = Localizer.getInstance();
		// The product name comes from the deployment configuration of the shared Localizer
		// instance, not from the message bundle.
		final String productName = localizer.getDeployConfig().getProductName();
		System.out.println(productName);
	}

	/**
	 * Prints the usage of this program.
	 */
	public static void printUsage()
	{
		// Both help options print this usage text, and processHelpAndVersion then ends the run
		// with System.exit.
		System.out.println(getUsage());
	}

	/**
	 * Returns the usage of this program.
	 * @return the fully formatted usage message.
	 */
	public static String getUsage()
	{
		String usage;
		try
		{
			// The USAGE key is looked up in the current locale, and I18nBorders is used if that
			// lookup throws.
			usage = Localizer.getString(SqlAnnotationSynchronizer.class, "USAGE");
		}
		catch (final Exception exc)
		{
			usage = I18nBorders.getString(SqlAnnotationSynchronizer.class, "USAGE");
		}
		// %name% is replaced with the simple class name, so the text reads "Usage:
		// SqlAnnotationSynchronizer [-options]".
		return usage.replaceAll("(%name%)", SqlAnnotationSynchronizer.class.getSimpleName());
	}

	// main method
	/**
	 * Program main method.
	 * @param args the command-line arguments.
	 */
	public static void main(final String[] args)
	{
		// All the work runs inside the constructor, which ends the JVM itself, so nothing after
		// this call would run.
		new SqlAnnotationSynchronizer(args);
	}

}
