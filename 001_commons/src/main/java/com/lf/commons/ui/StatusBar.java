package com.lf.commons.ui;

import java.awt.BorderLayout;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

import com.lf.commons.autooff.ui.AutoOffPanel;
import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.Context;
import com.lf.commons.unit.UnitRegistry;
import java.awt.Component;
import java.util.Vector;
import java.util.function.BiFunction;
import javax.swing.ImageIcon;

/**
 * The status line of a window: a message with its icon, and a progress bar. A timed message is
 * cleared when its time has passed, unless another message has replaced it. It also keeps the
 * auto-off command chosen for the end of the running tasks.
 */
@I18nBundle({
        @I18nEntry(key = "DATE_TIME_LOCALE", text = "en"),
        @I18nEntry(key = "POPUP_NORMAL", text = "Do nothing"),
        @I18nEntry(key = "POPUP_EXIT", text = "Exit"),
        @I18nEntry(key = "POPUP_STANDBY", text = "Stand by"),
        @I18nEntry(key = "POPUP_LOGOFF", text = "Log off"),
        @I18nEntry(key = "POPUP_REBOOT", text = "Reboot"),
        @I18nEntry(key = "POPUP_SHUTDOWN", text = "Shut down"),
        @I18nEntry(key = "TOOLTIP_NORMAL", text = "Nothing is done when the tasks have ended"),
        @I18nEntry(key = "TOOLTIP_BUTTON_EXIT", text = "Exit when the tasks have ended"),
        @I18nEntry(key = "TOOLTIP_BUTTON_STANDBY", text = "Stand by when the tasks have ended"),
        @I18nEntry(key = "TOOLTIP_BUTTON_LOGOFF", text = "Log off when the tasks have ended"),
        @I18nEntry(key = "TOOLTIP_BUTTON_REBOOT", text = "Reboot when the tasks have ended"),
        @I18nEntry(key = "TOOLTIP_BUTTON_SHUTDOWN", text = "Shut down when the tasks have ended") })
public class StatusBar extends JPanel {
    // getResource gives null for a missing file; a null icon URL just shows no icon.
    public static final URL NORMAL_ICON = StatusBar.class.getResource("/com/lf/commons/resource/autooff_normal_16.png");
    public static final URL EXIT_ICON = StatusBar.class.getResource("/com/lf/commons/resource/autooff_exit_16.png");
    public static final URL STANDBY_ICON = StatusBar.class.getResource("/com/lf/commons/resource/autooff_standby_16.png");
    public static final URL LOGOFF_ICON = StatusBar.class.getResource("/com/lf/commons/resource/autooff_logoff_16.png");
    public static final URL REBOOT_ICON = StatusBar.class.getResource("/com/lf/commons/resource/autooff_reboot_16.png");
    public static final URL SHUTDOWN_ICON = StatusBar.class.getResource("/com/lf/commons/resource/autooff_shutdown_16.png");

    private final JLabel iconLabel = new JLabel();
    // A single space, not empty text, so the label keeps the height of a line while no message is
    // shown.
    private final JLabel messageLabel = new JLabel(" ");
    private final ProgressHandle progress = new ProgressHandle();
    private Timer timer;
    // "normal" means no command; this is also the value before any is chosen.
    private String autoOffCommand = "normal";

    public StatusBar() {
        super(new BorderLayout(5, 0));
        setBorder(new EmptyBorder(2, 2, 2, 2));
        iconLabel.setName("labelIcon");
        messageLabel.setName("labelMessage");
        add(iconLabel, BorderLayout.WEST);
        add(messageLabel, BorderLayout.CENTER);
        add(progress.getComponent(), BorderLayout.EAST);
        // Back link that lets ProgressHandle.activate put its panel back into this bar.
        progress.statusBar = this;
    }

    /** The horizontal alignment of the message (a SwingConstants value). */
    public void setAlignment(int alignment) {
        messageLabel.setHorizontalAlignment(alignment);
    }

    public ProgressHandle getProgressHandle() {
        return progress;
    }

    public ProgressHandle getProgress() {
        return progress;
    }

    /** The bar shows no clock, so there is none to hide. */
    public void setClockVisible(boolean visible) {
    }

    public void showStatus(String message, URL icon) {
        // A time of 0 keeps the message until another one replaces it.
        showMessage(message, icon, 0);
    }

    public ProgressHandle getProgressPanel() {
        return progress;
    }

    public void setMessage(String message) {
        setMessage(message, null);
    }

    /** Shows the message with the icon at the URL until another message replaces it. */
    public void setMessage(String message, URL icon) {
        showMessage(message, icon, 0);
    }

    public void showMessage(String message, int millis) {
        showMessage(message, null, millis);
    }

    public void showMessage(String message, URL icon) {
        showMessage(message, icon, 0);
    }

    /**
     * Shows the message with its icon, also where the layout hid the message until one arrives; a
     * positive time clears it after so many milliseconds.
     */
    public void showMessage(String message, URL icon, int millis) {
        // Queued on the event thread, so any thread may call this; messages appear in call order,
        // and the timer field is only touched there.
        SwingUtilities.invokeLater(() -> {
            // Stops the clearing of an earlier timed message, which would otherwise wipe this one.
            if (timer != null) timer.stop();
            // Shows the label again even after setMessageVisible(false).
            messageLabel.setVisible(true);
            // Null or empty text becomes the one-space placeholder; getMessage turns it back into
            // null.
            messageLabel.setText(message == null || message.isEmpty() ? " " : message);
            // Loaded through the shared cache keyed by the URL's text; a URL that cannot be loaded
            // gives no icon.
            iconLabel.setIcon(icon != null ? IconLoader.loadIcon(icon.toString()) : null);
            // A time of zero or less starts no timer.
            if (millis > 0) {
                // With 15000 the message is cleared 15 seconds later, unless a newer message has
                // stopped the timer.
                timer = new Timer(millis, e -> {
                    messageLabel.setText(" ");
                    iconLabel.setIcon(null);
                });
                // Fires once.
                timer.setRepeats(false);
                timer.start();
            }
        });
    }

    public void show(String message, URL icon, int millis) {
        showMessage(message, icon, millis);
    }

    public void show(String message, URL icon) {
        showMessage(message, icon, 0);
    }

    public void showTimedMessage(String message, URL icon, int millis) {
        showMessage(message, icon, millis);
    }

    public void setIconVisible(boolean visible) {
        iconLabel.setVisible(visible);
    }

    public void setMessageVisible(boolean visible) {
        messageLabel.setVisible(visible);
    }

    public void setProgressVisible(boolean visible) {
        progress.getComponent().setVisible(visible);
    }

    /** The bar has no cancel button, so there is nothing to show or hide. */
    public void setCancelVisible(boolean visible) {
    }

    /** The message shown, or null where none is shown. */
    public String getMessage() {
        String text = messageLabel.getText();
        // The placeholder, or whitespace only, reads as no message.
        return text.isBlank() ? null : text;
    }

    /** The bar shows no time, so there is nothing to show or hide. */
    public void setTimeVisible(boolean visible) {
    }

    /** Whether an auto-off command can be chosen: only where the system can be stood by or shut down. */
    public boolean isAutoOffAvailable() {
        // Any one of the four configured commands is enough.
        return isStandbySupported() || isLogoffSupported() || isRebootSupported() || isShutdownSupported();
    }

    /** Whether the Energy Saving options hold a standby command; likewise log off, reboot and shut down. */
    public boolean isStandbySupported() {
        return isConfigured((id, c) -> AutoOffPanel.getStandbyCommand(id, c, ""));
    }

    public boolean isLogoffSupported() {
        return isConfigured((id, c) -> AutoOffPanel.getLogOffCommand(id, c, ""));
    }

    public boolean isRebootSupported() {
        return isConfigured((id, c) -> AutoOffPanel.getRebootCommand(id, c, ""));
    }

    public boolean isShutdownSupported() {
        return isConfigured((id, c) -> AutoOffPanel.getShutdownCommand(id, c, ""));
    }

    private static boolean isConfigured(BiFunction<String, Configuration, String> command) {
        UnitRegistry registry = Localizer.getInstance().getRegistry();
        // Without a registry, nothing counts as configured.
        String text = registry != null ? command.apply(registry.getUnitId(AutoOffPanel.class), registry.getConfiguration()) : null;
        // A blank command counts the same as none.
        return text != null && !text.isBlank();
    }

    /** The auto-off command to carry out when the running tasks have ended: "normal" for none. */
    public String getAutoOffCommand() {
        return autoOffCommand;
    }

    public void setAutoOffCommand(String command) {
        // Taken as given; no value is checked.
        autoOffCommand = command;
    }

    public void showMessage(String message) {
        setMessage(message);
    }

    public void setProgressShown(boolean shown) {
        setProgressVisible(shown);
    }

    public void setShowStatus(boolean shown) {
        setTextShown(shown);
    }

    public void setTextShown(boolean shown) {
        setMessageVisible(shown);
    }

    /** Whether the icon that tells a message's kind is shown beside its text. */
    public void setDetailsShown(boolean shown) {
        setIconVisible(shown);
    }

    // Vector is synchronized; the timer works on a copy, so a listener may remove itself while it
    // runs.
    private final Vector<Runnable> layoutListeners = new Vector<>();
    private Timer layoutTimer;

    /** Runs the listener every half second, for example to show the progress of running tasks. */
    public synchronized void addLayoutListener(Runnable listener) {
        // Duplicates are kept: a listener added twice runs twice per tick and needs two removals.
        layoutListeners.addElement(listener);
        // One timer serves all listeners.
        if (layoutTimer == null) {
            // Swing timers fire on the event thread, so listeners run there every 500 ms.
            layoutTimer = new Timer(500, e -> {
                for (Runnable r : layoutListeners.toArray(new Runnable[0])) r.run();
            });
            layoutTimer.start();
        }
    }

    /** The timer runs only while the status bar is on screen, so a closed window ends the program. */
    @Override
    public synchronized void removeNotify() {
        super.removeNotify();
        // The timer is only stopped, not dropped, so addNotify can restart it.
        if (layoutTimer != null) layoutTimer.stop();
    }

    @Override
    public synchronized void addNotify() {
        super.addNotify();
        // Only restarts where listeners still exist; their removal set the timer to null.
        if (layoutTimer != null) layoutTimer.start();
    }

    public void addRefreshTask(Runnable task) {
        addLayoutListener(task);
    }

    public void removeRefreshTask(Runnable task) {
        removeLayoutListener(task);
    }

    public synchronized void removeLayoutListener(Runnable listener) {
        layoutListeners.removeElement(listener);
        // After the last listener is removed the timer is dropped; the next add makes a new one.
        if (layoutListeners.isEmpty() && layoutTimer != null) {
            layoutTimer.stop();
            layoutTimer = null;
        }
    }

    /** Shows the message with the icon; a positive time clears it after so many milliseconds. */
    public void showInfo(String text, ImageIcon icon, int millis) {
        // The icon is not a URL, so the text goes first with none.
        showMessage(text, null, millis);
        // Queued after showMessage's task, so the text is already set when this runs. The icon
        // goes on each label whose text equals the message, which is the message label, not the
        // icon label; null or empty text matches none.
        SwingUtilities.invokeLater(() -> {
            for (Component c : getComponents()) {
                if (c instanceof JLabel label && text != null && text.equals(label.getText())) label.setIcon(icon);
            }
        });
    }

    public void show(String text, ImageIcon icon, int millis) {
        showInfo(text, icon, millis);
    }

    public void setStatus(String text, ImageIcon icon, int millis) {
        showInfo(text, icon, millis);
    }

    public void setStatus(String text) {
        showMessage(text, null, 0);
    }

    public void setInfoText(String text) {
        setStatus(text);
    }

    /** Shows the message of the view's context. */
    public void addContext(Context context) {
        // Only the message is shown; the context's type does not affect the bar.
        setStatus(context.getMessage());
    }

    public void showText(String text) {
        setStatus(text);
    }
}
