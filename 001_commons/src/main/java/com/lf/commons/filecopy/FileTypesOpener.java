/*
 * Opens local files and VFS file objects in tabs of an editor window, deciding per item which
 * configured file types apply. The type definitions are reloaded from the application settings
 * through the file types panel on every call. Each type's usage mask and flags send a file down
 * the open path or the edit path, while the hex-edit path skips the type list entirely. Each
 * accepted item becomes a data source, then an editor built from one of the configured type code
 * sets, then an EditorTab added to the window. The window is shown if it is hidden and set to
 * auto-show. The two dialog methods build chooser filters from the same type list, then pass each
 * chosen item to the open path first and to the edit path second.
 */
package com.lf.commons.filecopy;

import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.FileChooser;
import com.lf.commons.dialog.NetworkFileDialog;
import com.lf.commons.autooff.ui.FileType;
import com.lf.commons.autooff.ui.FileTypesPanel;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.editor.VfsSessions;
import com.lf.commons.editor.vfs.VfsSession;
import com.lf.commons.editor.window.EditorTab;
import com.lf.commons.editor.window.EditorWindow;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.ui.editor.Editor;
import com.lf.commons.gui.editor.EditorFilters;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.FileEntry;
import com.lf.commons.io.ds.FileDataSource;
import com.lf.commons.io.ds.URLDataSource;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ArrayUtil;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;

import java.awt.Component;
import java.beans.Beans;
import java.io.File;
import java.util.Vector;

import javax.swing.JMenuItem;

import org.apache.commons.vfs2.FileObject;

/**
 * Implements EntryFilter in two parallel halves, one for java.io.File and one for VFS FileObject;
 * the filter methods of the two halves differ only in pattern matching (accept versus
 * acceptObject), data source class and filter lookup (fileFilterFor versus urlFilterFor).
 */
public class FileTypesOpener implements EntryFilter {
    // -- Constructor following bean contract
    @I18nBundle(entries = {@I18nEntry(key = "OPEN_DIALOG_TITLE", text = "Please choose files to open"), @I18nEntry(key = "EDIT_DIALOG_TITLE", text = "Please choose files to edit"), @I18nEntry(key = "OPEN_EDIT_DIALOG_TITLE", text = "Please choose files to open/edit"), @I18nEntry(key = "URL_OPEN_DIALOG_TITLE", text = "Please choose network files to open"), @I18nEntry(key = "URL_EDIT_DIALOG_TITLE", text = "Please choose network files to edit"), @I18nEntry(key = "URL_OPEN_EDIT_DIALOG_TITLE", text = "Please choose network files to open/edit"), @I18nEntry(key = "ERROR_NO_FILTERS", text = "Sorry, open/edit is not possible since no appropriate file types are available")})
    public FileTypesOpener() throws InstantiationException {
        // Outside a design-time builder this constructor always throws, so working instances must
        // come from the full constructor, which checks its dependencies.
        if (!Beans.isDesignTime())
            throw new InstantiationException("Do not use this constructor!");
    }

    // -- Data
    protected UnitRegistry appModel = null;
    /**
     * Key passed to loadTypes together with the settings from appModel, selecting which stored
     * list of file types is read.
     */
    protected String fileTypesUnitId = null;
    /**
     * Loads and labels the file types; every filter and dialog method except the two hex-edit
     * methods reads its types through it.
     */
    protected FileTypesPanel fileTypesUnit = null;
    /**
     * Creates the editors and receives the tabs; its docking panel supplies the tab context and
     * window display, and for URLs the VFS session.
     */
    protected EditorWindow editorWindow = null;
    /**
     * Type code set handed to createEditor on the open path, for both files and VFS objects.
     */
    protected int[] openTypeCodes = new int[]{1, 2, 3};
    /**
     * Type code set handed to createEditor on the edit path.
     */
    protected int[] editTypeCodes = new int[]{1, 2, 3};
    /**
     * Used by both hex-edit methods for every item, whatever its file type.
     */
    protected int[] defaultTypeCodes = new int[]{3};

    // -- Setup
    public FileTypesOpener(UnitRegistry _appModel_, String _fileTypesUnitId_, FileTypesPanel _fileTypesUnit_, EditorWindow _editorWindow_, int[] _openTypeCodes_, int[] _editTypeCodes_, int[] _defaultTypeCodes_) {
        // Only the three type code arrays may be null; a null model, unit id, panel or window is
        // rejected with IllegalArgumentException before any field is assigned.
        if (_appModel_ == null)
            throw new IllegalArgumentException("Application model is required");
        if (_fileTypesUnitId_ == null)
            throw new IllegalArgumentException("File types unit identifier is required");
        if (_fileTypesUnit_ == null)
            throw new IllegalArgumentException("File types unit is required");
        if (_editorWindow_ == null)
            throw new IllegalArgumentException("Editor window is required");
        appModel = _appModel_;
        fileTypesUnitId = _fileTypesUnitId_;
        fileTypesUnit = _fileTypesUnit_;
        editorWindow = _editorWindow_;
        // A null array keeps the field default, so passing null for all three gives {1, 2, 3}, {1,
        // 2, 3} and {3}; a non-null array is stored by reference, not copied.
        if (_openTypeCodes_ != null)
            openTypeCodes = _openTypeCodes_;
        if (_editTypeCodes_ != null)
            editTypeCodes = _editTypeCodes_;
        if (_defaultTypeCodes_ != null)
            defaultTypeCodes = _defaultTypeCodes_;
    }

    // -- File use
    @Override
    public JMenuItem[] getMenuItems(File[] _files_) {
        // No context-menu items are offered for local files; callers get null, not an empty array.
        return null;
    }

    // usage bit 1 marks types that can be opened, bit 2 types that can be edited
    @Override
    public File[] filterOpen(File[] _files_, boolean _preview_) {
        // Starts empty and grows through ArrayUtil.append, so accepted files appear in input order
        // and, within one file, in type-list order.
        File[] okFiles = new File[]{};
        try {
            // Types are reloaded on each call, so changes to the type configuration take effect
            // without rebuilding this object.
            FileType[] fileTypes = fileTypesUnit.loadTypes(appModel.getSettings(), fileTypesUnitId);
            for (File file : _files_) {
                for (FileType fileType : fileTypes) {
                    // A type qualifies for opening only when bit 1 of appMask is set and appOpen
                    // is true; for example, appMask 3 with appOpen false is skipped here.
                    if ((fileType.appMask & 1) == 1 && fileType.appOpen) {
                        // Built without a label or description; it serves only to test the file
                        // against the type's pattern.
                        FileEntry filter = new FileEntry(fileType.pattern, fileType.type, null, false, null);
                        if (filter.accept(file)) {
                            // The MIME type comes from the matched type; the third argument is 1
                            // on this path, 2 on the edit path and 3 on the hex path.
                            FileDataSource dataSource = new FileDataSource(fileType.mime, file, 1);
                            Editor editor = editorWindow.createEditor(dataSource, openTypeCodes);
                            // A null editor means nothing fits this data source and type code set,
                            // so the file is not counted for this type.
                            if (editor != null) {
                                // Preview only checks that an editor can be created; no tab is
                                // added and the window is left as it is.
                                if (_preview_)
                                    okFiles = (File[]) ArrayUtil.append(okFiles, file);
                                else {
                                    // When a filter is known for the file, it becomes both the
                                    // editor's only filter and its selected filter.
                                    FileEntry entry = EditorFilters.fileFilterFor(file);
                                    if (entry != null)
                                        editor.setFilters(new FileEntry[]{entry}, entry);
                                    EditorTab tab = new EditorTab(dataSource, editor, true, editorWindow.getDockingPanel().getTabContext());
                                    // A tab with null content is dropped, and the file is not
                                    // reported as accepted.
                                    if (tab.getContent() != null) {
                                        editorWindow.addItem(tab);
                                        // A hidden window without auto-show still gains the tab
                                        // but stays hidden.
                                        if (!editorWindow.isShowing() && editorWindow.isAutoShow())
                                            editorWindow.getDockingPanel().showWindow(editorWindow);
                                        okFiles = (File[]) ArrayUtil.append(okFiles, file);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // Any exception stops processing of all remaining files and types; the files accepted
            // up to that point are still returned.
            e.printStackTrace();
        }
        return okFiles;
    }

    @Override
    public File[] filterEdit(File[] _files_, boolean _preview_) {
        File[] okFiles = new File[]{};
        try {
            FileType[] fileTypes = fileTypesUnit.loadTypes(appModel.getSettings(), fileTypesUnitId);
            for (File file : _files_) {
                for (FileType fileType : fileTypes) {
                    // Mirrors filterOpen, but requires bit 2 of appMask and the appEdit flag, and
                    // uses editTypeCodes with data source argument 2.
                    if ((fileType.appMask & 2) == 2 && fileType.appEdit) {
                        FileEntry filter = new FileEntry(fileType.pattern, fileType.type, null, false, null);
                        if (filter.accept(file)) {
                            FileDataSource dataSource = new FileDataSource(fileType.mime, file, 2);
                            Editor editor = editorWindow.createEditor(dataSource, editTypeCodes);
                            if (editor != null) {
                                if (_preview_)
                                    okFiles = (File[]) ArrayUtil.append(okFiles, file);
                                else {
                                    FileEntry entry = EditorFilters.fileFilterFor(file);
                                    if (entry != null)
                                        editor.setFilters(new FileEntry[]{entry}, entry);
                                    // Tab creation has its own catch here, so a file whose tab
                                    // fails is left out of the result while the loops go on with
                                    // the next type and file.
                                    try {
                                        EditorTab tab = new EditorTab(dataSource, editor, true, editorWindow.getDockingPanel().getTabContext());
                                        if (tab.getContent() != null) {
                                            editorWindow.addItem(tab);
                                            if (!editorWindow.isShowing() && editorWindow.isAutoShow())
                                                editorWindow.getDockingPanel().showWindow(editorWindow);
                                            okFiles = (File[]) ArrayUtil.append(okFiles, file);
                                        }
                                    }
                                    catch (Exception e) {

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return okFiles;
    }

    @Override
    public File[] filterHexEdit(File[] _files_) {
        // No type matching happens on the hex path: each file gets a data source with a null MIME
        // type and the defaultTypeCodes.
        File[] okFiles = new File[]{};
        try {
            for (File file : _files_) {
                FileDataSource dataSource = new FileDataSource(null, file, 3);
                Editor editor = editorWindow.createEditor(dataSource, defaultTypeCodes);
                if (editor != null) {
                    FileEntry entry = EditorFilters.fileFilterFor(file);
                    if (entry != null)
                        editor.setFilters(new FileEntry[]{entry}, entry);
                    EditorTab tab = new EditorTab(dataSource, editor, true, editorWindow.getDockingPanel().getTabContext());
                    // As on the other paths, a file counts only once its tab has non-null content
                    // and has been added.
                    if (tab.getContent() != null) {
                        editorWindow.addItem(tab);
                        if (!editorWindow.isShowing() && editorWindow.isAutoShow())
                            editorWindow.getDockingPanel().showWindow(editorWindow);
                        okFiles = (File[]) ArrayUtil.append(okFiles, file);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return okFiles;
    }

    /**
     * Asks the user for local files and routes each one to filterOpen and/or filterEdit. Returns
     * true once the chooser yields files, even if none of them opened. Returns false on a null
     * chooser result, when no filter exists, or after an exception.
     */
    public boolean showOpenDialog(int _fileTypes_, Component _parent_, StatusBar _statusMessage_) {
        try {
            FileType[] fileTypes = fileTypesUnit.loadTypes(appModel.getSettings(), fileTypesUnitId);
            // Bit 1 of _fileTypes_ enables open types and bit 2 enables edit types: 3 keeps the
            // combined title, 1 selects the open title and 2 the edit title.
            boolean openTypes = ((_fileTypes_ & 1) == 1);
            boolean editTypes = ((_fileTypes_ & 2) == 2);
            // The combined title also remains when neither bit is set, but then no type passes the
            // loop below and the error branch runs.
            String title = Localizer.getText(FileTypesOpener.class, "OPEN_EDIT_DIALOG_TITLE");
            if (openTypes && !editTypes)
                title = Localizer.getText(FileTypesOpener.class, "OPEN_DIALOG_TITLE");
            else
            if (!openTypes && editTypes)
                title = Localizer.getText(FileTypesOpener.class, "EDIT_DIALOG_TITLE");
            FileEntry[] filters = new FileEntry[]{};
            for (FileType type : fileTypes) {
                // This test checks only appMask, not appOpen or appEdit, so a type may appear as a
                // chooser filter yet be skipped when filterOpen or filterEdit processes the file.
                if ((openTypes && ((type.appMask & 1) == 1)) || (editTypes && ((type.appMask & 2) == 2))) {
                    // Labelled entries are built with the type name, so the chooser shows a
                    // readable description per type.
                    String label = fileTypesUnit.getTypeLabel(type, type.typeName);
                    FileEntry filter = new FileEntry(type.pattern, type.type, label, true, type.typeName);
                    // Entries that ArrayUtil.contains already finds are not added again, so types
                    // yielding equal entries appear once.
                    if (!ArrayUtil.contains(filter, filters))
                        filters = (FileEntry[]) ArrayUtil.append(filters, filter);
                }
            }
            // With no filter the chooser is never shown; _statusMessage_ is used only on this
            // branch, and the method then returns false.
            if (filters.length >= 1) {
                File[] files = FileChooser.chooseFiles(_parent_, title, Localizer.getHelpId("COMMONS_HELP_ID_FILE_SYSTEM_DIALOG_OPEN_FILE"), filters, false, null, 0, true, null, appModel, "Commons_OpenFile", FileChooser.DEFAULT_OPTIONS, null, null, null, null);
                if (files == null)
                    return false;
                for (File file : files) {
                    boolean done = false;
                    // Open is tried first; the edit path runs only when edit types are enabled and
                    // filterOpen did not return exactly one file, for example when no open type
                    // matched or no editor fitted.
                    if (openTypes)
                        done = (filterOpen(new File[]{file}, false).length == 1);
                    if (editTypes && !done)
                        filterEdit(new File[]{file}, false);
                }
                // Reached once the chooser returned an array, whatever happened to the individual
                // files.
                return true;
            }
            else
                _statusMessage_.showMessage(Localizer.getText(FileTypesOpener.class, "ERROR_NO_FILTERS"), MessageType.ERROR, 10000);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // -- URL use
    @Override
    public JMenuItem[] getMenuItems(FileObject[] _urls_) {
        // No context-menu items are offered for VFS objects either; the result is null.
        return null;
    }

    @Override
    public FileObject[] filterOpen(FileObject[] _objects_, boolean _preview_) {
        // Same steps as the File version of filterOpen, using acceptObject for pattern matching, a
        // URLDataSource with argument 1, and urlFilterFor for the editor filter.
        FileObject[] okObjects = FileObject.EMPTY_ARRAY;
        try {
            FileType[] fileTypes = fileTypesUnit.loadTypes(appModel.getSettings(), fileTypesUnitId);
            for (FileObject object : _objects_) {
                for (FileType fileType : fileTypes) {
                    if ((fileType.appMask & 1) == 1 && fileType.appOpen) {
                        FileEntry filter = new FileEntry(fileType.pattern, fileType.type, null, false, null);
                        // Matching works on the FileObject itself, not on a local path.
                        if (filter.acceptObject(object)) {
                            URLDataSource dataSource = new URLDataSource(fileType.mime, object, null, 1);
                            Editor editor = editorWindow.createEditor(dataSource, openTypeCodes);
                            if (editor != null) {
                                if (_preview_)
                                    okObjects = (FileObject[]) ArrayUtil.append(okObjects, object);
                                else {
                                    FileEntry entry = EditorFilters.urlFilterFor(object);
                                    if (entry != null)
                                        editor.setFilters(new FileEntry[]{entry}, entry);
                                    EditorTab tab = new EditorTab(dataSource, editor, true, editorWindow.getDockingPanel().getTabContext());
                                    if (tab.getContent() != null) {
                                        editorWindow.addItem(tab);
                                        if (!editorWindow.isShowing() && editorWindow.isAutoShow())
                                            editorWindow.getDockingPanel().showWindow(editorWindow);
                                        okObjects = (FileObject[]) ArrayUtil.append(okObjects, object);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // As with local files, an exception ends the loops, and the objects accepted so far
            // are returned.
            e.printStackTrace();
        }
        return okObjects;
    }

    @Override
    public FileObject[] filterEdit(FileObject[] _objects_, boolean _preview_) {
        // Same steps as the File version of filterEdit, using URL data sources with argument 2 and
        // editTypeCodes.
        FileObject[] okObjects = FileObject.EMPTY_ARRAY;
        try {
            FileType[] fileTypes = fileTypesUnit.loadTypes(appModel.getSettings(), fileTypesUnitId);
            for (FileObject object : _objects_) {
                for (FileType fileType : fileTypes) {
                    // Requires bit 2 of appMask together with appEdit, just like the local edit
                    // path.
                    if ((fileType.appMask & 2) == 2 && fileType.appEdit) {
                        FileEntry filter = new FileEntry(fileType.pattern, fileType.type, null, false, null);
                        if (filter.acceptObject(object)) {
                            URLDataSource dataSource = new URLDataSource(fileType.mime, object, null, 2);
                            Editor editor = editorWindow.createEditor(dataSource, editTypeCodes);
                            if (editor != null) {
                                if (_preview_)
                                    okObjects = (FileObject[]) ArrayUtil.append(okObjects, object);
                                else {
                                    FileEntry entry = EditorFilters.urlFilterFor(object);
                                    if (entry != null)
                                        editor.setFilters(new FileEntry[]{entry}, entry);
                                    // A failure building or adding this object's tab is swallowed,
                                    // so the remaining objects and types are still tried.
                                    try {
                                        EditorTab tab = new EditorTab(dataSource, editor, true, editorWindow.getDockingPanel().getTabContext());
                                        if (tab.getContent() != null) {
                                            editorWindow.addItem(tab);
                                            if (!editorWindow.isShowing() && editorWindow.isAutoShow())
                                                editorWindow.getDockingPanel().showWindow(editorWindow);
                                            okObjects = (FileObject[]) ArrayUtil.append(okObjects, object);
                                        }
                                    }
                                    catch (Exception e) {

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return okObjects;
    }

    @Override
    public FileObject[] filterHexEdit(FileObject[] _objects_) {
        // The VFS hex path applies no type matching: each object gets a URLDataSource with a null
        // MIME type, argument 3 and defaultTypeCodes.
        FileObject[] okObjects = FileObject.EMPTY_ARRAY;
        try {
            for (FileObject object : _objects_) {
                URLDataSource dataSource = new URLDataSource(null, object, null, 3);
                Editor editor = editorWindow.createEditor(dataSource, defaultTypeCodes);
                if (editor != null) {
                    FileEntry entry = EditorFilters.urlFilterFor(object);
                    if (entry != null)
                        editor.setFilters(new FileEntry[]{entry}, entry);
                    EditorTab tab = new EditorTab(dataSource, editor, true, editorWindow.getDockingPanel().getTabContext());
                    // The object is counted only when its tab has content and has been added to
                    // the window.
                    if (tab.getContent() != null) {
                        editorWindow.addItem(tab);
                        if (!editorWindow.isShowing() && editorWindow.isAutoShow())
                            editorWindow.getDockingPanel().showWindow(editorWindow);
                        okObjects = (FileObject[]) ArrayUtil.append(okObjects, object);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return okObjects;
    }

    /**
     * Network counterpart of showOpenDialog, with the same mask handling, titles and filter
     * building. The chooser here is the network file dialog, which needs a VFS session tied to the
     * editor window's docking panel.
     */
    public boolean showUrlOpenDialog(int _fileTypes_, Component _parent_, StatusBar _statusMessage_) {
        try {
            FileType[] fileTypes = fileTypesUnit.loadTypes(appModel.getSettings(), fileTypesUnitId);
            boolean openTypes = ((_fileTypes_ & 1) == 1);
            boolean editTypes = ((_fileTypes_ & 2) == 2);
            String title = Localizer.getText(FileTypesOpener.class, "URL_OPEN_EDIT_DIALOG_TITLE");
            if (openTypes && !editTypes)
                title = Localizer.getText(FileTypesOpener.class, "URL_OPEN_DIALOG_TITLE");
            else
            if (!openTypes && editTypes)
                title = Localizer.getText(FileTypesOpener.class, "URL_EDIT_DIALOG_TITLE");
            FileEntry[] filters = new FileEntry[]{};
            for (FileType type : fileTypes) {
                // As in the local dialog, only appMask is checked here; appOpen and appEdit are
                // tested later by filterOpen and filterEdit.
                if ((openTypes && ((type.appMask & 1) == 1)) || (editTypes && ((type.appMask & 2) == 2))) {
                    String label = fileTypesUnit.getTypeLabel(type, type.typeName);
                    FileEntry filter = new FileEntry(type.pattern, type.type, label, true, type.typeName);
                    if (!ArrayUtil.contains(filter, filters))
                        filters = (FileEntry[]) ArrayUtil.append(filters, filter);
                }
            }
            // An empty filter list leads to the status-bar error and a false result, without any
            // session lookup.
            if (filters.length >= 1) {
                DockingPanel _context_ = editorWindow.getDockingPanel();
                // Without a session for the docking panel, the method returns false before any
                // dialog opens.
                VfsSession session = VfsSessions.getSession(_context_);
                if (session == null)
                    return false;
                // The session's connection, the connection list from the VFS library settings and
                // the docking panel are all passed to the network dialog.
                VFSConnection connection = (session.getConnection());
                Vector connections = VFSLibSettings.getManagerNetwork().getConnections();
                FileObject[] objects = NetworkFileDialog.showNetworkFileDialog(_parent_, title, Localizer.getHelpId("COMMONS_HELP_ID_VFS_DIALOG_OPEN_FILE"), filters, false, null, 0, true, null, appModel, "Commons_OpenURL", FileChooser.DEFAULT_OPTIONS, null, null, null, connections, connection, _context_, true);
                // A null result from the dialog ends the method with false, and nothing is opened.
                if (objects == null)
                    return false;
                for (FileObject object : objects) {
                    boolean done = false;
                    if (openTypes)
                        done = (filterOpen(new FileObject[]{object}, false).length == 1);
                    if (editTypes && !done)
                        filterEdit(new FileObject[]{object}, false);
                }
                return true;
            }
            else
                _statusMessage_.showMessage(Localizer.getText(FileTypesOpener.class, "ERROR_NO_FILTERS"), MessageType.ERROR, 10000);
        }
        catch (Exception e) {
            // An exception here, from loading types, from the session or from the dialog, is
            // printed and the method returns false.
            e.printStackTrace();
        }
        return false;
    }
}
