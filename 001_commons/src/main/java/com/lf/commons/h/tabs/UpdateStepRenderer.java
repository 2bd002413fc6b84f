/*
 * Renders the cells of a seven-column update step table. Columns 0, 2 and 3 show the value as
 * right-aligned text, and columns 1 and 4 map a code string to localized text and a tooltip.
 * Column 5 turns an integer status into an icon with a tooltip, and column 6 shows a string as it
 * is. One renderer instance paints every cell, so each branch resets text, tooltip, icon and
 * alignment. Localized strings come from Localizer keyed by this class, with English defaults
 * declared on the constructor.
 */
package com.lf.commons.h.tabs;

import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.IconLoader;

import java.awt.Component;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table renderer for the columns of an update step table
 */
public class UpdateStepRenderer extends DefaultTableCellRenderer {
    /**
     * Classpath resources for the status icons; each must exist, since column 5 calls toString on
     * the URL it picks.
     */
    public static final URL folderForbiddenIcon =
            UpdateStepRenderer.class.getResource("/com/lf/commons/resource/folder_forbidden_16.png");

    public static final URL helpIcon = UpdateStepRenderer.class.getResource("/com/lf/commons/resource/help2_16.png");

    public static final URL checkIcon = UpdateStepRenderer.class.getResource("/com/lf/commons/resource/check_16.png");

    public static final URL warningIcon =
            UpdateStepRenderer.class.getResource("/com/lf/commons/resource/warning_16.png");

    public static final URL flashIcon = UpdateStepRenderer.class.getResource("/com/lf/commons/resource/flash_16.png");

    // translatable strings for action types and status
    @I18nBundle(entries = { @I18nEntry(key = "ACTION_TYPE_PRE", value = "Pre-Update"),
            @I18nEntry(key = "ACTION_TYPE_UPDATE", value = "Update"),
            @I18nEntry(key = "ACTION_TYPE_POST", value = "Post-Update"),
            @I18nEntry(key = "ACTION_TYPE_PRE_TOOLTIP", value = "Executed BEFORE the update"),
            @I18nEntry(key = "ACTION_TYPE_UPDATE_TOOLTIP", value = "Step is part of the update"),
            @I18nEntry(key = "ACTION_TYPE_POST_TOOLTIP", value = "Eecuted AFTER the update"),
            @I18nEntry(key = "STEP_TYPE_SQL", value = "SQL"),
            @I18nEntry(key = "STEP_TYPE_TASK", value = "Custom"),
            @I18nEntry(key = "STEP_TYPE_SQL_TOOLTIP", value = "Step consists of SQL commands"),
            @I18nEntry(key = "STEP_TYPE_TASK_TOOLTIP", value = "Executes task with custom functionality"),
            @I18nEntry(key = "STATUS_IGNORED_TOOLTIP", value = "This update step has been ignored"),
            @I18nEntry(key = "STATUS_UNKNOWN_TOOLTIP", value = "The status of this step is unknown"),
            @I18nEntry(key = "STATUS_OK_TOOLTIP", value = "This update step has been successful"),
            @I18nEntry(key = "STATUS_WARNING_TOOLTIP", value = "Execution was successful but with warnings"),
            @I18nEntry(key = "STATUS_ERROR_TOOLTIP", value = "This step produced an error, update was interrupted") })
    public UpdateStepRenderer() {
        // no action required
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object obj, boolean selected, boolean focus, int row,
            int col) {
        // Applies the table's selection and focus colors and a default text; the branches below
        // then override text, tooltip, icon and alignment for this cell.
        super.getTableCellRendererComponent(table, obj, selected, focus, row, col);

        if (col == 0) {
            // A null value shows as the text "null" here and in column 3, unlike column 2, which
            // shows no text.
            setText(String.valueOf(obj));
            setToolTipText(getText());
            // Cleared in every branch because the same component is reused; a status icon from
            // column 5 would otherwise stay on the next cell painted.
            setIcon(null);
            setHorizontalAlignment(SwingConstants.RIGHT);
        } else if (col == 1) {
            // action type - a text
            String text = "";
            String tooltip = "";

            String type = (String) obj;
            // A null type becomes empty so the string switch does not throw; codes other than pre,
            // update and post leave text and tooltip empty.
            if (type == null) {
                type = "";
            }

            // Matching is exact and case-sensitive, so "Pre" renders as a blank cell.
            switch (type) {
                case "pre":
                    text = Localizer.getString(UpdateStepRenderer.class, "ACTION_TYPE_PRE");
                    tooltip = Localizer.getString(UpdateStepRenderer.class, "ACTION_TYPE_PRE_TOOLTIP");
                    break;
                case "update":
                    text = Localizer.getString(UpdateStepRenderer.class, "ACTION_TYPE_UPDATE");
                    tooltip = Localizer.getString(UpdateStepRenderer.class, "ACTION_TYPE_UPDATE_TOOLTIP");
                    break;
                case "post":
                    text = Localizer.getString(UpdateStepRenderer.class, "ACTION_TYPE_POST");
                    tooltip = Localizer.getString(UpdateStepRenderer.class, "ACTION_TYPE_POST_TOOLTIP");
                    break;
            }

            setText(text);
            setToolTipText(tooltip);
            setIcon(null);
            setHorizontalAlignment(SwingConstants.LEFT);
        } else if (col == 2) {
            setText((obj != null) ? String.valueOf(obj) : null);
            setToolTipText(getText());
            setIcon(null);
            setHorizontalAlignment(SwingConstants.RIGHT);
        } else if (col == 3) {
            setText(String.valueOf(obj));
            setToolTipText(getText());
            setIcon(null);
            setHorizontalAlignment(SwingConstants.RIGHT);
        } else if (col == 4) {
            // step type - a text
            String text = "";
            String tooltip = "";

            String stepType = (String) obj;
            if (stepType == null) {
                stepType = "";
            }

            // Only the codes sql and task are translated, e.g. "sql" gives the localized SQL label
            // and its tooltip; anything else, including null, renders blank.
            if (stepType.equals("sql")) {
                text = Localizer.getString(UpdateStepRenderer.class, "STEP_TYPE_SQL");
                tooltip = Localizer.getString(UpdateStepRenderer.class, "STEP_TYPE_SQL_TOOLTIP");
            } else if (stepType.equals("task")) {
                text = Localizer.getString(UpdateStepRenderer.class, "STEP_TYPE_TASK");
                tooltip = Localizer.getString(UpdateStepRenderer.class, "STEP_TYPE_TASK_TOOLTIP");
            }

            setText(text);
            setToolTipText(tooltip);
            setIcon(null);
            setHorizontalAlignment(SwingConstants.LEFT);
        } else if (col == 5) {
            // step status - an icon
            ImageIcon icon = null;
            String tooltip = null;
            // The value must be a non-null Integer, or the cast or the unboxing throws.
            int status = ((Integer) obj).intValue();

            // Status codes map as 3 error, -1 ignored, 1 ok, 0 unknown and 2 warning; e.g. 2 loads
            // the warning icon with the warnings tooltip, and any other value leaves both null so
            // the cell stays empty.
            if (status == 3) {
                icon = (ImageIcon) IconLoader.getInstance().load(flashIcon.toString());
                tooltip = Localizer.getString(UpdateStepRenderer.class, "STATUS_ERROR_TOOLTIP");
            } else if (status == -1) {
                icon = (ImageIcon) IconLoader.getInstance().load(folderForbiddenIcon.toString());
                tooltip = Localizer.getString(UpdateStepRenderer.class, "STATUS_IGNORED_TOOLTIP");
            } else if (status == 1) {
                icon = (ImageIcon) IconLoader.getInstance().load(checkIcon.toString());
                tooltip = Localizer.getString(UpdateStepRenderer.class, "STATUS_OK_TOOLTIP");
            } else if (status == 0) {
                icon = (ImageIcon) IconLoader.getInstance().load(helpIcon.toString());
                tooltip = Localizer.getString(UpdateStepRenderer.class, "STATUS_UNKNOWN_TOOLTIP");
            } else if (status == 2) {
                icon = (ImageIcon) IconLoader.getInstance().load(warningIcon.toString());
                tooltip = Localizer.getString(UpdateStepRenderer.class, "STATUS_WARNING_TOOLTIP");
            }

            // Text is cleared so the cell shows the icon alone.
            setText(null);
            setToolTipText(tooltip);
            setIcon(icon);
            setHorizontalAlignment(SwingConstants.LEFT);
        } else if (col == 6) {
            // Non-String values would fail this cast; null gives an empty cell with no tooltip.
            setText((String) obj);
            setToolTipText(getText());
            setIcon(null);
            setHorizontalAlignment(SwingConstants.LEFT);
        } else {
            // Other columns keep the default text set by the superclass call and only log the
            // column and value to standard output.
            System.out.println("Unknown column " + col + " with value " + obj);
        }

        return this;
    }
}
