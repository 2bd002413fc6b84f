package com.lf.commons.dialog;

import com.lf.commons.core.Localizer;
import com.lf.commons.filebrowser.CollapsiblePanel;
import com.lf.commons.filebrowser.HeaderPanel;
import com.lf.commons.io.DataSourceUnit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The support data dialog's one handler: its buttons (Submit, Save and Cancel close it with their
 * result), the category popup on a header's right click, the items' check boxes and the viewer's
 * edited user message.
 */
class SupportDataActionListener extends MouseAdapter implements ActionListener, ItemListener {
	private final SupportDataDialog dialog;
	/** The category whose header the popup was opened on. */
	private CollapsiblePanel popupPanel = null;

	SupportDataActionListener(SupportDataDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// The root pane is the source of the close key and of closing the window (see
		// SupportDataWindowListener), so both cancel.
		if (source == dialog.getRootPane() || source == dialog.buttonCancel_I18N) {
			close(SupportDataDialog.RESULT_CANCEL);
		} else if (source == dialog.buttonSubmit_I18N) {
			close(SupportDataDialog.RESULT_SUBMIT);
		} else if (source == dialog.buttonSave_I18N) {
			close(SupportDataDialog.RESULT_SAVE);
		} else if (source == dialog.buttonMessage_I18N) {
			// the new message is written in the viewer's editor
			dialog.addMessage(SupportDataDialog.createUserMessage(System.getProperty("user.name"), ""));
			dialog.messagesPanel.expand();
			// The new message shows in an editor only in preview mode. doClick runs the toggle's
			// own branch here, which keeps the message and shows the viewer.
			if (!dialog.toggleButtonPreview_I18N.isSelected()) dialog.toggleButtonPreview_I18N.doClick();
			dialog.updateButtons();
		} else if (source == dialog.buttonAttach_I18N) {
			dialog.attachFile();
		} else if (source == dialog.buttonSelectAll_I18N) {
			dialog.selectAll(null);
		} else if (source == dialog.buttonSelectNone_I18N) {
			dialog.deselectAll(null);
		} else if (source == dialog.buttonExpand_I18N) {
			dialog.expandAll();
		} else if (source == dialog.buttonCollapse_I18N) {
			dialog.collapseAll();
		} else if (source == dialog.toggleButtonPreview_I18N) {
			// Taken while the viewer still shows the editor, so text typed there is kept when the
			// viewer is hidden.
			keepMessage();
			dialog.setViewerVisible(dialog.toggleButtonPreview_I18N.isSelected());
		} else if (source == dialog.selectAllItem) {
			// popupPanel is the category that showPopup recorded when the menu opened.
			dialog.selectAll(popupPanel);
		} else if (source == dialog.deselectAllItem) {
			dialog.deselectAll(popupPanel);
		} else if (source == dialog.helpButton) {
			Localizer.showHelp(dialog.helpId);
		} else if ("messageChanged".equals(e.getActionCommand())) {
			keepMessage();
		}
	}

	/** Takes the text of the user message from the viewer's editor, where it shows one. */
	private void keepMessage() {
		DataSourceUnit message = dialog.findUserMessage();
		// Nothing is taken unless the viewer is visible and holds a view for the message.
		if (dialog.viewerVisible && message != null && dialog.viewer.getItemView(message) != null) dialog.replaceSource();
	}

	private void close(int result) {
		// Taken before the result is set and the dialog hidden, so the result includes the last
		// edit.
		keepMessage();
		dialog.resultCode = result;
		dialog.setVisible(false);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		showPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	private void showPopup(MouseEvent e) {
		// Both press and release are checked, since the popup trigger comes on either, depending
		// on the platform.
		if (!e.isPopupTrigger() || !(e.getSource() instanceof HeaderPanel header)) return;
		popupPanel = dialog.findCollapsible(header);
		// A header that belongs to no category opens no menu.
		if (popupPanel != null) dialog.popupMenu.show(header, e.getX(), e.getY());
	}

	/** A check box changed: the titles, the buttons and the viewer's items follow. */
	@Override
	public void itemStateChanged(ItemEvent e) {
		dialog.updateTitles();
		dialog.updateButtons();
		if (dialog.viewerVisible) {
			// Taken before clearItems drops the editor and its text.
			keepMessage();
			dialog.viewer.clearItems();
			dialog.transferItemsToViewer();
		}
	}
}
