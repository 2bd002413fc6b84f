package com.lf.commons.core;

import com.lf.commons.codec.Configuration;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.i18n.LocaleCode;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.DeployConfig;
import com.lf.commons.util.StringUtils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JDialog;

/**
 * The program's texts and context. The texts of a class are the entries of the
 * {@link I18nBundle}s on its type, constructors, methods and fields (and those of its
 * superclasses), unless a translation for the current locale overrides them: the resource
 * {@code i18n/<locale>/<class name>.properties} beside this class. The Localizer also keeps the
 * program's unit registry and its open dialogs, and logs the program's messages.
 */
public class Localizer {
    /** The locale whose texts are the annotations' own. */
    public static final LocaleCode DEFAULT_LOCALE = new LocaleCode("eng", "US");
    /**
     * This order is the fixed order of listLocales. When several locales match the JVM, the
     * constructor keeps the last one.
     */
    private static final LocaleCode[] LOCALES = { DEFAULT_LOCALE, new LocaleCode("ger", "DE") };
    private static final String FIELD_SUFFIX = "_I18N";
    private static final Logger LOGGER = Logger.getLogger("com.lf.commons");
    private static Localizer instance;

    private LocaleCode locale;
    /**
     * Texts are cached per class, including empty maps, so a class without bundles is read only
     * once per locale.
     */
    private final Map<Class<?>, Map<String, String>> texts = new ConcurrentHashMap<>();
    private final Map<String, Object> dialogs = new ConcurrentHashMap<>();
    private final Map<String, ConfigurableUnit> units = new ConcurrentHashMap<>();
    private UnitRegistry registry;

    /** Takes the JVM's locale where the program has texts for it, else the default locale. */
    protected Localizer() {
        Locale jvm = Locale.getDefault();
        locale = DEFAULT_LOCALE;
        for (LocaleCode code : LOCALES) {
            // Both the language and the country must match. A JVM in another country with the same
            // language gets the default locale.
            if (LocaleCode.toLocale(code).getISO3Language().equals(jvm.getISO3Language()) && code.getCountry().equals(jvm.getCountry())) locale = code;
        }
    }

    /**
     * Created lazily on first use. synchronized makes every caller get the same instance.
     */
    public static synchronized Localizer getInstance() {
        if (instance == null) instance = new Localizer();
        return instance;
    }

    public LocaleCode getLocale() {
        return locale;
    }

    public void setLocale(LocaleCode locale) {
        this.locale = locale;
        // Translations depend on the locale, so every class is read again under the new one.
        texts.clear();
    }

    /**
     * The locales that the program has texts for: in their fixed order, or sorted by name.
     */
    public Vector listLocales(boolean immutableOrder) {
        // A new vector on each call, so callers may change it.
        Vector<LocaleCode> locales = new Vector<>(List.of(LOCALES));
        if (!immutableOrder) locales.sort(Comparator.comparing(LocaleCode::toString));
        return locales;
    }

    /** The program's context: this Localizer, which also stands for the application. */
    public static Localizer getContext() {
        return getInstance();
    }

    public static Localizer getApplication() {
        return getInstance();
    }

    /** The registry of the program's services: the objects kept by {@link #registerDialog(String, Object)}. */
    public Localizer getServiceRegistry() {
        return this;
    }

    public Object getService(String name, Object fallback) {
        return lookup(name, fallback);
    }

    public UnitRegistry getRegistry() {
        return registry;
    }

    public void setRegistry(UnitRegistry registry) {
        this.registry = registry;
    }

    /** The program's deploy configuration; the library's own where no program has set a registry. */
    public DeployConfig getDeployConfig() {
        // Without a registry, each call returns a new DeployConfig.
        return registry != null ? registry.getDeployConfig() : new DeployConfig("com.lf.commons", "1.0.0");
    }

    /**
     * The text of the key for the class in the current locale; the key itself where the class
     * has no such text.
     */
    public static String getString(Class<?> type, String key) {
        String text = getInstance().find(type, key);
        // A missing text shows up as its key rather than as null or an empty label.
        return text != null ? text : key;
    }

    /** The text of the key with each placeholder pattern replaced by its value. */
    public static String getString(Class<?> type, String key, String[] patterns, String[] values) {
        return format(getString(type, key), patterns, values);
    }

    public static String formatString(Class<?> type, String key, String[] patterns, String[] values) {
        return getString(type, key, patterns, values);
    }

    /**
     * Replaces each placeholder (a regular expression such as "(%file%)") by its value, taken
     * literally.
     */
    public static String format(String text, String[] patterns, String[] values) {
        return StringUtils.replacePlaceholders(text, patterns, values);
    }

    /**
     * Gives each {@code *_I18N} field of the component that the class declares the text of its
     * name without the suffix, and the text of that name with "_TOOLTIP" as tool tip, where the
     * class has them.
     */
    public static void localize(Object component, Class<?> type) {
        Localizer localizer = getInstance();
        for (Field field : type.getDeclaredFields()) {
            if (!field.getName().endsWith(FIELD_SUFFIX)) continue;
            // The field labelTitle_I18N takes the text "labelTitle" and the tool tip
            // "labelTitle_TOOLTIP". Only fields declared by the class itself are visited, but
            // their texts may come from its superclasses.
            String key = field.getName().substring(0, field.getName().length() - FIELD_SUFFIX.length());
            try {
                field.setAccessible(true);
                Object target = field.get(component);
                String text = localizer.find(type, key);
                // Components other than buttons and labels can only get a tool tip.
                if (text != null && target instanceof AbstractButton button) button.setText(text);
                else if (text != null && target instanceof JLabel label) label.setText(text);
                String tip = localizer.find(type, key + "_TOOLTIP");
                if (tip != null && target instanceof JComponent c) c.setToolTipText(tip);
            } catch (ReflectiveOperationException | RuntimeException e) {
                // A field that fails is logged, and the remaining fields are still localized.
                log(Level.WARNING, "Field " + field + " could not be localized: " + e);
            }
        }
    }

    /** The id of a help topic in the current locale's help. */
    public static String getHelpId(String topic) {
        return getInstance().locale + "/" + topic;
    }

    public static void log(Level level, String message) {
        LOGGER.log(level, message);
    }

    public static void log(String message, Level level) {
        log(level, message);
    }

    /** Keeps an open dialog under its id, so that it can be found while it is open. */
    public static void registerDialog(String id, Object dialog) {
        // The map refuses null, so neither id nor dialog may be null. An id already in use is
        // replaced.
        getInstance().dialogs.put(id, dialog);
    }

    public static void unregisterDialog(String id) {
        getInstance().dialogs.remove(id);
    }

    public static Object getDialog(String id) {
        return getInstance().dialogs.get(id);
    }

    /** The object kept under the name; the first call keeps the given one there. */
    public static Object getSharedObject(String name, Object initial) {
        // This shares the map of dialogs, so a name already used by a dialog returns that dialog.
        // initial must not be null.
        if (getDialog(name) == null) registerDialog(name, initial);
        return getDialog(name);
    }

    public static String getCommonString(String topic) {
        return getHelpId(topic);
    }

    /** Registers the unit with the program's unit registry under the id. */
    public static void registerUnit(String id, ConfigurableUnit unit) {
        getInstance().units.put(id, unit);
        // Needs setRegistry first. The unit is recorded here before it reaches the registry.
        getInstance().registry.registerUnit(id, unit);
    }

    public static void unregisterUnit(String id) {
        ConfigurableUnit unit = getInstance().units.remove(id);
        // Only units registered through registerUnit are passed on to the registry.
        if (unit != null) getInstance().registry.unregisterUnit(unit);
    }

    private String find(Class<?> type, String key) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            // Walks from the class up to Object, which is excluded, so a subclass's text wins over
            // its superclass's.
            String text = texts.computeIfAbsent(c, this::load).get(key);
            if (text != null) return text;
        }
        return null;
    }

    /** The annotations' texts of the class, overridden by its translation for the locale. */
    private Map<String, String> load(Class<?> type) {
        Map<String, String> map = new ConcurrentHashMap<>();
        List<AnnotatedElement> elements = new ArrayList<>(List.of(type));
        elements.addAll(List.of(type.getDeclaredConstructors()));
        elements.addAll(List.of(type.getDeclaredMethods()));
        elements.addAll(List.of(type.getDeclaredFields()));
        for (AnnotatedElement element : elements) {
            I18nBundle bundle = element.getAnnotation(I18nBundle.class);
            if (bundle == null) continue;
            // The four entry arrays of a bundle are read alike.
            for (I18nEntry[] entries : List.of(bundle.value(), bundle.entries(), bundle.i18nEntries(), bundle.keys())) {
                for (I18nEntry entry : entries) {
                    // Takes the first non-empty key attribute and the first non-empty text
                    // attribute. For duplicate keys the last one read wins, and declared members
                    // come in no fixed order, so keys should be unique per class.
                    map.put(first(entry.key(), entry.name()), first(entry.text(), entry.value(), entry.defaultValue(), entry.defaultText(), entry.pattern()));
                }
            }
        }
        // The path is relative to this class's package. Translation entries are put after the
        // annotation texts, so they override them.
        try (InputStream in = Localizer.class.getResourceAsStream("i18n/" + locale + "/" + type.getName() + ".properties")) {
            if (in != null) {
                Configuration translation = new Configuration();
                translation.loadProperties(in);
                for (Object key : translation.getEntries().keySet()) map.put((String) key, translation.getObject((String) key, String.class));
            }
        } catch (Exception e) {
            // An unreadable translation leaves the annotation texts in use.
            log(Level.WARNING, "Translation of " + type.getName() + " could not be read: " + e);
        }
        return map;
    }

    private static String first(String... candidates) {
        for (String candidate : candidates) {
            // Annotation attributes are never null, so only emptiness is tested.
            if (!candidate.isEmpty()) return candidate;
        }
        return "";
    }

    /** The text of the key for the class; same as {@link #getString(Class, String)}. */
    public static String localize(Class<?> type, String key) {
        return getString(type, key);
    }

    public static String get(Class<?> type, String key) {
        return getString(type, key);
    }

    public static String getText(Class<?> type, String key) {
        return getString(type, key);
    }

    public static String getLocalText(Class<?> type, String key) {
        return getString(type, key);
    }

    public static String translate(Class<?> type, String key) {
        return getString(type, key);
    }

    public static String translate(Class<?> type, String key, com.lf.commons.db.AbstractDatabase database) {
        return getQuery(type, key, database);
    }

    public static String lookupString(Class<?> type, String key) {
        return getString(type, key);
    }

    /** The text of the key for the class in the default locale, the same in every locale (an id). */
    public static String getDefault(Class<?> type, String key) {
        // A fresh Localizer with its own empty cache, so each call reads the class's texts again.
        // A translation resource for the default locale still applies.
        Localizer defaults = new Localizer();
        defaults.locale = DEFAULT_LOCALE;
        String text = defaults.find(type, key);
        return text != null ? text : key;
    }

    public static String getDefaultString(Class<?> type, String key) {
        return getDefault(type, key);
    }

    public static String getRaw(Class<?> type, String key) {
        return getDefault(type, key);
    }

    public static String getRawString(Class<?> type, String key) {
        return getDefault(type, key);
    }

    public static String lookup(Class<?> type, String key) {
        return getDefault(type, key);
    }

    /** The object kept under the name by {@link #registerDialog(String, Object)}, else the fallback. */
    public static Object lookup(String name, Object fallback) {
        Object service = getDialog(name);
        return service != null ? service : fallback;
    }

    public static String getLabel(Class<?> type, String key) {
        return getString(type, key);
    }

    public static String getReplacedText(Class<?> type, String key, String[] patterns, String[] values) {
        return getString(type, key, patterns, values);
    }

    /** Localizes the component's fields by the class, as {@link #localize(Object, Class)}. */
    public static void register(Object component, Class<?> type) {
        localize(component, type);
    }

    public static void bind(Object component, Class<?> type) {
        localize(component, type);
    }

    /** A text of the program as a whole (of no class), or null where it has none. */
    public static String getGlobalString(String key) {
        // Program-wide texts are the bundles on Localizer itself.
        return getInstance().find(Localizer.class, key);
    }

    public static String getGlobalText(String key) {
        return getGlobalString(key);
    }

    public Logger getLogger() {
        return LOGGER;
    }

    /** The holder of the program's unit registry: this localizer. */
    public Localizer getUnitManager() {
        return this;
    }

    /** Keeps the dialog among the program's open windows until it is closed. */
    public void registerDialog(JDialog dialog) {
        addDialog(dialog);
    }

    public static void track(String id, Object dialog) {
        registerDialog(id, dialog);
    }

    public static void untrack(String id) {
        unregisterDialog(id);
    }

    public static void addWindow(String id, Object window) {
        registerDialog(id, window);
    }

    public static void removeWindow(String id) {
        unregisterDialog(id);
    }

    /** The help id of a topic. */
    public static String lookup(String topic) {
        return getHelpId(topic);
    }

    private final com.lf.commons.messages.Messages messages = new com.lf.commons.messages.Messages();

    /** The library's numbered messages. */
    public com.lf.commons.messages.Messages getMessages() {
        return messages;
    }

    /** The locales whose bundles the program has, from which a locale is chosen. */
    public Vector getBundleSource(boolean immutableOrder) {
        return listLocales(immutableOrder);
    }

    /** Logs the numbered message with the placeholder replaced by the value. */
    public static void log(String code, Level level, String pattern, String value) {
        log(code, level, new String[] { pattern }, new String[] { value });
    }

    /** Logs the numbered message, in the current locale, with each placeholder replaced by its value. */
    public static void log(String code, Level level, String[] patterns, String[] values) {
        // The logged line begins with the code and a colon, followed by the message in the current
        // locale.
        log(level, code + ": " + format(getInstance().messages.getMessage(code, getInstance().locale, true), patterns, values));
    }

    public static String format(Class<?> type, String key, String[] patterns, String[] values) {
        return getString(type, key, patterns, values);
    }

    public static void init(Object component, Class<?> type) {
        localize(component, type);
    }

    public static void beginDialog(String id, Object dialog) {
        registerDialog(id, dialog);
    }

    public static void endDialog(String id) {
        unregisterDialog(id);
    }

    /** Keeps the object under the name (see {@link #registerDialog(String, Object)}) and returns it. */
    public static Object register(String id, Object dialog) {
        registerDialog(id, dialog);
        return dialog;
    }

    public static void registerTask(String id, Object task) {
        registerDialog(id, task);
    }

    public static String getMessage(Class<?> type, String key) {
        return getString(type, key);
    }

    public static String getFormatted(Class<?> type, String key, String[] patterns, String[] values) {
        return getString(type, key, patterns, values);
    }

    public static String getFormattedText(Class<?> type, String key, String[] patterns, String[] values) {
        return getString(type, key, patterns, values);
    }

    public static void unregister(String id) {
        unregisterDialog(id);
    }

    public static void logCode(String message, Level level) {
        log(level, message);
    }

    public static void logMessage(String message, Level level) {
        log(level, message);
    }

    public static void logMessage(Level level, String message) {
        log(level, message);
    }

    /** The program's settings: its unit registry, which holds the configuration. */
    public UnitRegistry getSettings() {
        return registry;
    }

    /** The setting of the key in the program's configuration, or null where it has none. */
    public static String getValue(String key) {
        UnitRegistry registry = getInstance().registry;
        // Settings are read as String entries of the registry's configuration; without a registry
        // every key is unset.
        return registry != null && registry.getConfiguration().containsKey(key) ? registry.getConfiguration().getObject(key, String.class) : null;
    }

    /** The setting of the key as a number, or the default where it has none or none that is a number. */
    public static Object getValue(String key, int defaultValue) {
        try {
            String value = getValue(key);
            // The value is trimmed first, so " 12 " gives 12, while "12.5" gives the default.
            return value != null ? Integer.valueOf(value.trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String getString(String key) {
        return getValue(key);
    }

    /** The keeper of the program's open dialogs. */
    public static Localizer getDialogHelper() {
        return getInstance();
    }

    /** Keeps the dialog among the program's open windows until it is closed. */
    public void register(java.awt.Window dialog) {
        addDialog(dialog);
    }

    public void addDialog(java.awt.Window dialog) {
        // One id per window object, so the same window registered twice keeps a single entry.
        String id = "window@" + System.identityHashCode(dialog);
        dialogs.put(id, dialog);
        // windowClosed comes only after dispose(); a dialog that is merely hidden stays in the
        // map.
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                dialogs.remove(id);
            }
        });
    }

    /** The program's help: no help pages are installed, so a help request says so. */
    public static Localizer getHelpBroker() {
        return getInstance();
    }

    /** Has F1 in the dialog ask for the help of the dialog's name. */
    public void enableHelpKey(javax.swing.JDialog dialog) {
        // The dialog's component name is read when F1 is pressed, so it can be set after this
        // call.
        dialog.getRootPane().registerKeyboardAction(e -> showHelp(getHelpId(dialog.getName())),
                javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F1, 0), javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /** The program ships no help pages: the request is logged and the user told so. */
    public static void showHelp(String helpId) {
        log(Level.INFO, "Help requested: " + helpId);
        // With a null parent the message is centred on the screen.
        javax.swing.JOptionPane.showMessageDialog(null, "No help is installed for the topic " + helpId + ".", "Help", javax.swing.JOptionPane.INFORMATION_MESSAGE);
    }

    public static void openHelp(String helpId) {
        showHelp(helpId);
    }
    /**
     * The SQL statement under the key in the class's {@link com.lf.commons.db.SqlStatements}, the
     * one written for the database's DBMS where there is one.
     */
    public static String getSqlStatement(Class<?> type, String key, com.lf.commons.db.AbstractDatabase database) {
        return com.lf.commons.db.DBUtils.getSqlStatement(type, key, database);
    }

    /**
     * The SQL statement as {@link #getSqlStatement} gives it, each table placeholder %NAME% (with
     * qualifyTables) replaced by the table's name, in the schema that the database maps it to.
     */
    public static String getQuery(Class<?> type, String key, com.lf.commons.db.AbstractDatabase database, boolean qualifyTables) {
        String sql = getSqlStatement(type, key, database);
        // A missing statement stays null, and without qualifyTables the statement is returned as
        // it is.
        return !qualifyTables || sql == null ? sql : database.expand(sql);
    }

    public static String getQuery(Class<?> type, String key, com.lf.commons.db.AbstractDatabase database) {
        // Unlike the four-argument form, this never expands table placeholders.
        return getSqlStatement(type, key, database);
    }

    public static String getString(Class<?> type, String key, com.lf.commons.db.AbstractDatabase database) {
        return getSqlStatement(type, key, database);
    }

    public static String getStatement(Class<?> type, String key, com.lf.commons.db.AbstractDatabase database) {
        return getSqlStatement(type, key, database);
    }

    public static String getText(Class<?> type, String key, com.lf.commons.db.AbstractDatabase database) {
        return getSqlStatement(type, key, database);
    }

    public static String formatText(Class<?> type, String key, String[] patterns, String[] values) {
        return getString(type, key, patterns, values);
    }

    public static void logDetail(Level level, String message) {
        log(level, message);
    }

    public static Localizer getDialogManager() {
        return getDialogHelper();
    }

    public void manage(javax.swing.JDialog dialog) {
        register(dialog);
    }

    public static Localizer getDialogHost() {
        return getDialogHelper();
    }

    public static Localizer getWindowManager() {
        return getDialogHelper();
    }

    public void centerOn(javax.swing.JDialog dialog) {
        register(dialog);
    }

    /** The program's setting (integer valued), else the fallback. */
    public static Object getSetting(String key, Integer fallback) {
        // The fallback must not be null, because it is unboxed to int.
        return getValue(key, fallback);
    }

    /** The program's setting (true or false), else the fallback. */
    public static Object getSetting(String key, Boolean fallback) {
        String value = getValue(key);
        // Any text other than "true" in any case gives false, not the fallback; only a missing
        // setting gives the fallback.
        return value != null ? Boolean.valueOf(value.trim()) : fallback;
    }

    /** The file-system manager of commons-vfs, through which resources are read by their URL. */
    public static org.apache.commons.vfs2.FileSystemManager getFileSystemManager() throws org.apache.commons.vfs2.FileSystemException {
        return org.apache.commons.vfs2.VFS.getManager();
    }

    public static String getFormattedString(Class<?> type, String key, String[] patterns, String[] values) {
        return getString(type, key, patterns, values);
    }

    public static void localizeComponent(Object component, Class<?> type) {
        localize(component, type);
    }

    public static void registerWindow(String id, Object dialog) {
        registerDialog(id, dialog);
    }

    public static void unregisterWindow(String id) {
        unregisterDialog(id);
    }
}
