package com.lf.commons.db.derby;

import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.ThreadEnumerator;
import com.lf.commons.printing2.TaskMonitor;

import java.beans.Beans;
import java.net.URL;

import javax.swing.Icon;

/**
 * A simple embedded database creator that runs inside a task.
 * Creates a new database if not already exists but does not
 * install any triggers or sequences etc.
 *
 */
public class DerbyDatabaseCreator implements Runnable {

    /**
     * URL of the database creator icon.
     */
    public static final URL iconUrl = DerbyDatabaseCreator.class.getResource("/com/lf/commons/resource/data_new_16.png");

    /**
     * The task to report progress to.
     */
    private TaskMonitor task   = null;

    /**
     * A helper used to create the database.
     */
    private DerbyDatabaseAdmin handler = null;

    /**
     * Constructor.
     */
    @I18nBundle(value = {
            @I18nEntry(key = "CREATE_DATABASE", text = "Creating Embedded Database"),
            @I18nEntry(key = "CREATE_PLEASE_WAIT", text = "Please wait while the database is being created..."),
            @I18nEntry(key = "CREATE_SUCCESS", text = "Database successfully created"),
            @I18nEntry(key = "CREATE_FAILED", text = "Error: The database could not be created!"),
            @I18nEntry(key = "UNEXPECTED_ERROR", text = "Unexpected error, check log"),
            @I18nEntry(key = "CANCELLED", text = "Creation was cancelled"),
            @I18nEntry(key = "INVALID_HANDLER", text = "Handler is invalid")
    })
    public DerbyDatabaseCreator() {
        // Bean builders instantiate this without a running application, so localizer registration
        // is skipped at design time.
        if (Beans.isDesignTime()) return;
        // register object with localizer
        Localizer.register(this, DerbyDatabaseCreator.class);
    }

    @Override
    public void run() {
        // Creation is attempted only when the handler cannot connect yet. An existing database, or
        // a missing handler, ends the run with progress 4 before anything is created.
        boolean ok = checkHandler(); if (!ok) return;
        try {
            reportProgress(1, Localizer.getString(DerbyDatabaseCreator.class, "CREATE_PLEASE_WAIT"));
            // create() signals failure by returning false. Exceptions reaching the catch below
            // come from elsewhere in this block.
            ok = handler.create();
            if (ok) {
                reportProgress(2, Localizer.getString(DerbyDatabaseCreator.class, "CREATE_SUCCESS"));
            } else {
                reportProgress(5, Localizer.getString(DerbyDatabaseCreator.class, "CREATE_FAILED"));
            }
        } catch (Exception e) {
            // Matched by exact class name, so only InterruptedException itself, not a subclass, is
            // reported as a cancellation.
            if (e.getClass().getName().equals("java.lang.InterruptedException")) {
                reportProgress(6, Localizer.getString(DerbyDatabaseCreator.class, "CANCELLED"));
            } else {
                reportProgress(5, Localizer.getString(DerbyDatabaseCreator.class, "UNEXPECTED_ERROR"));
                e.printStackTrace();
            }
        }
    }

    private void reportProgress(int progress, java.lang.String message) {
        // Every message ends with a line separator, so the task text builds up one line per step.
        // Without a task, reports are silently dropped.
        if (task!=null) task.setProgress(progress, message+ArrayUtil.LINE_SEPARATOR);
    }

    private void reportMessage(java.lang.String message) {
        if (task!=null) task.setMessage(message+ArrayUtil.LINE_SEPARATOR);
    }

    private void reportText(java.lang.String message) {
        // No separator is appended, so the text continues the current line.
        if (task!=null) task.setMessage(message);
    }

    /**
     * Checks that the handler cannot connect to the database yet,
     * so that a create operation is possible.
     * @return TRUE if the database is not reachable yet,
     * otherwise FALSE.
     */
    private boolean checkHandler() {
        try {
            boolean ok = handler.tryConnect();
            // Thrown only to reach the shared catch. A reachable database and a null handler
            // (NullPointerException) both end up as INVALID_HANDLER.
            if (ok) throw new IllegalArgumentException();
            return true;
        } catch (Exception e) {
            reportProgress(4, Localizer.getString(DerbyDatabaseCreator.class, "INVALID_HANDLER"));
            return false;
        }
    }

    /**
     * Creates a new task for running the database creator.
     * @param icon the icon associated with the task or NULL to use a default icon
     * @param imageUrl the loader image to be used as URL
     * @param handler an instance of a creator implementation
     * @param autoclose TRUE to enable task auto close
     * @return the new task instance
     */
    public static TaskMonitor createTask(Icon icon, String imageUrl, DerbyDatabaseAdmin handler, boolean autoclose) {
        int id = ThreadEnumerator.nextId();
        String title = Localizer.getString(DerbyDatabaseCreator.class, "CREATE_DATABASE");
        String summary = "[commons] Apache Derby Creator";
        boolean indeterminate = false;
        boolean cancelable = true;
        int lockLevel = -1;
        boolean lockType = true;
        boolean grouped = true;
        boolean loop = false;
        boolean autostart = false;
        boolean autoremove = false;
        // A null icon falls back to the creator's own icon resource.
        if (icon==null) icon = IconLoader.loadIcon(iconUrl.toString());
        DerbyDatabaseCreator myloader = new DerbyDatabaseCreator();
        // The task is given the runner itself. The handler is set afterwards, which is fine
        // because autostart is false, so nothing runs before this method returns.
        myloader.task = new TaskMonitor(myloader, title, title, summary, id, indeterminate, cancelable,
                lockLevel, lockType, icon, grouped, loop, autostart, autoremove, imageUrl, autoclose);
        myloader.handler = handler;
        // register task with localizer
        Localizer.registerTask("Commons_CreateJavaDBTask", myloader.task);
        return myloader.task;
    }
}
