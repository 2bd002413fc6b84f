package com.lf.commons.filebrowser;

import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.dialog.InputDialog;
import com.lf.commons.dialog.NewTemplateDialog;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.combo.ComboItem;
import com.lf.commons.ui.validation.UniqueNameValidator;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.Beans;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * This class implements a simple UI to allow users to manage templates.
 */
public class TemplateSelector extends JPanel implements ActionListener {

	/**
	 * Constants.
	 */
	public static final String DEFAULT_ID = "<Default>";

	/**
	 * The ID String to template mapping.
	 */
	protected Hashtable templatesById = null;

	/**
	 * Whether or not templates can be edited by the user.
	 */
	protected boolean enabled = true;

	/**
	 * Listener for selection changes.
	 */
	protected Vector itemListeners;

	/**
	 * The currently selected template.
	 */
	protected String currentTemplate = null;

	/**
	 * List of templates in order of creation without any sorting.
	 */
	protected Vector templateOrder = null;

	/**
	 * Whether or not user-interface updates should be suppressed for the ongoing operation only.
	 */
	protected boolean updating = false;

	/**
	 * Registered template listeners.
	 */
	protected Vector templateListeners;

	/**
	 * Constructor.
	 */
	@I18nBundle(entries = { @I18nEntry(key = "DEFAULT_TEMPLATE", text = DEFAULT_ID),
			@I18nEntry(key = "ASK_DELETE_TEMPLATE", text = "<html>Shall the selected template be deleted now?<br>"
					+ "You will not be able to restore it, the data will be lost!<p>&nbsp;<br>" + "%id%<br>"),
			@I18nEntry(key = "BUTTON_DELETE", text = "Delete"), @I18nEntry(key = "BUTTON_KEEP", text = "Keep"),
			@I18nEntry(key = "DIALOG_TITLE", text = "Add New Template"),
			@I18nEntry(key = "DIALOG_BORDER_TITLE", text = "Please enter a unique template name"),
			@I18nEntry(key = "HINT_UNIQUE_NAME", text = "<html><i>The new template name needs to be unique again.</i></html>"),
			@I18nEntry(key = "ASK_RENAME", text = "Please enter new name") })
	public TemplateSelector() {
		super();

		/* build the GUI */
		initComponents();

		/* create the data structures */
		this.templatesById = new Hashtable(0);
		this.itemListeners = new Vector(0);
		this.templateOrder = new Vector(0);
		this.templateListeners = new Vector(0);

		// Beans.isDesignTime() is true inside a GUI builder: the panel then gets built with empty
		// data structures, no listeners and no default template, so localization and event wiring
		// never run in the designer.
		if (Beans.isDesignTime())
			return;

		/* I18N */
		Localizer.localize(this, TemplateSelector.class);

		/* hook event handlers */
		buttonAdd_I18N.addActionListener(this);
		buttonDelete_I18N.addActionListener(this);
		buttonRename_I18N.addActionListener(this);
		// The combo box must start empty so the default template added below is its first item and
		// the only one in templatesById.
		comboBoxTemplates_I18N.removeAllItems();
		comboBoxTemplates_I18N.addActionListener(this);
		// Outside listeners only hear about real user selections: while updating is set by
		// rebuildTemplateList, the events the combo box fires are swallowed here.
		comboBoxTemplates_I18N.addItemListener((event) -> {
			if (updating)
				return;

			/* delegate events to the listeners */
			for (ItemListener l : ((Vector<ItemListener>) itemListeners))
				l.itemStateChanged(event);
		});

		toggleButtonSort_I18N.addActionListener(this);

		/* add the default template */
		addTemplate(DEFAULT_ID, Localizer.getString(TemplateSelector.class, "DEFAULT_TEMPLATE"));

		/* enable/disable buttons */
		updateButtons();
	}

	/**
	 * Destructor.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		/* unhook event handlers */
		buttonAdd_I18N.removeActionListener(this);
		buttonDelete_I18N.removeActionListener(this);

		/* adjust references */
		if (templatesById != null)
			templatesById.clear();
		if (itemListeners != null)
			itemListeners.removeAllElements();
		if (templateOrder != null)
			templateOrder.removeAllElements();
		if (templateListeners != null)
			templateListeners.removeAllElements();
	}

	// ----------------------------------------------------------------------------------------------
	// Public API
	// ----------------------------------------------------------------------------------------------
	/**
	 * Getters.
	 */
	public JComboBox getTemplateComboBox() {
		return comboBoxTemplates_I18N;
	}

	public JButton getAddButton() {
		return buttonAdd_I18N;
	}

	public JButton getDeleteButton() {
		return buttonDelete_I18N;
	}

	public JButton getRenameButton() {
		return buttonRename_I18N;
	}

	public JToggleButton getSortToggleButton() {
		return toggleButtonSort_I18N;
	}

	/**
	 * Add the template with the given template identifier.
	 */
	public void addTemplate(String templateId, String displayName) {
		// Duplicate IDs are rejected before the null check on displayName, so a duplicate ID with
		// a null name throws IllegalArgumentException, not NullPointerException.
		if (templatesById.containsKey(templateId))
			throw new IllegalArgumentException("Template identifier already in use: " + templateId);
		if (displayName == null)
			throw new NullPointerException();

		/* don't add ad-hoc templates if template editing is disabled */
		if (!enabled && !templateId.equals(DEFAULT_ID))
			return;

		/* add to all structures */
		ComboItem item = new ComboItem(templateId, displayName);
		// The combo box, templatesById and templateOrder have to stay in step; every add or remove
		// touches all three.
		comboBoxTemplates_I18N.addItem(item);
		templatesById.put(templateId, item);
		templateOrder.addElement(templateId);

		/* rebuild in case of sorting setting */
		if (toggleButtonSort_I18N.isSelected())
			rebuildTemplateList();

		/* enable/disable buttons */
		updateButtons();
	}

	/**
	 * Remove the template with the given identifier.
	 */
	public void removeTemplate(String templateId) {
		if (!templatesById.containsKey(templateId))
			throw new IllegalArgumentException("Given template identifier does not exist: " + templateId);

		/* remove from all structures */
		ComboItem item = (ComboItem) templatesById.get(templateId);
		// The item is removed from the combo box by the same ComboItem instance stored in
		// templatesById.
		comboBoxTemplates_I18N.removeItem(item);
		templatesById.remove(templateId);
		templateOrder.remove(templateId);

		/* enable/disable buttons */
		updateButtons();
	}

	/**
	 * Toggle template management on/off.
	 */
	public void setTemplateEditingEnabled(boolean enabled) {
		this.enabled = enabled;

		/* enable/disable buttons */
		updateButtons();
	}

	/**
	 * Get the array of all template IDs.
	 */
	public String[] getTemplateIds() {
		// The IDs come back in combo box order, which is sorted order when sorting is on;
		// getTemplateIdsInOrder gives creation order.
		int itemCount = comboBoxTemplates_I18N.getItemCount();
		String[] ids = new String[itemCount];

		for (int i = 0; i < itemCount; i++)
			ids[i] = (String) ((ComboItem) comboBoxTemplates_I18N.getItemAt(i)).getValue();

		return ids;
	}

	/**
	 * Get the array of all template IDs in order of creation.
	 */
	public String[] getTemplateIdsInOrder() {
		int size = templateOrder.size();
		String[] ids = new String[size];
		for (int i = 0; i < size; i++)
			ids[i] = (String) templateOrder.elementAt(i);
		return ids;
	}

	/**
	 * Set the templates in the list.
	 */
	public void setTemplates(String[] ids) {
		// The list is fully replaced, so if DEFAULT_ID is not in ids, no default template is left;
		// resetTemplates always adds it back.
		comboBoxTemplates_I18N.removeAllItems();
		templatesById.clear();
		templateOrder.removeAllElements();

		for (String id : ids) {
			String name;
			// Only DEFAULT_ID gets a localized display name; every other ID is also its own
			// display name.
			if (id.equals(DEFAULT_ID))
				name = Localizer.getString(TemplateSelector.class, "DEFAULT_TEMPLATE");
			else
				name = id;

			addTemplate(id, name);
		}
	}

	/**
	 * Remove all templates and add the default template again.
	 */
	public void resetTemplates() {
		comboBoxTemplates_I18N.removeAllItems();
		templatesById.clear();
		templateOrder.removeAllElements();

		addTemplate(DEFAULT_ID, Localizer.getString(TemplateSelector.class, "DEFAULT_TEMPLATE"));
	}

	/**
	 * Return the ID of the currently selected template.
	 */
	public String getSelectedTemplate() {
		ComboItem selectedItem = (ComboItem) comboBoxTemplates_I18N.getSelectedItem();

		if (selectedItem != null)
			return (String) selectedItem.getValue();

		return null;
	}

	/**
	 * Select the template with the given identifier in the list.
	 */
	public void selectTemplate(String templateId) {
		if (!templatesById.containsKey(templateId))
			throw new IllegalArgumentException("Given template identifier does not exist: " + templateId);

		ComboItem item = (ComboItem) templatesById.get(templateId);
		comboBoxTemplates_I18N.setSelectedItem(item);
	}

	/**
	 * Register a selection listener for receiving selection changes.
	 */
	public void addTemplateSelectionListener(ItemListener l) {
		itemListeners.addElement(l);
	}

	/**
	 * Remove a registered selection listener.
	 */
	public void removeTemplateSelectionListener(ItemListener l) {
		itemListeners.remove(l);
	}

	/**
	 * Register a specific template management listener to receive template management requests.
	 */
	public void addTemplateListener(TemplateListener l) {
		templateListeners.addElement(l);
	}

	/**
	 * Remove a registered template management listener.
	 */
	public void removeTemplateListener(TemplateListener l) {
		templateListeners.remove(l);
	}

	/**
	 * Set the current template, which is preselected when adding a new template.
	 */
	public void setCurrentTemplate(String id) {
		currentTemplate = id;
	}

	/**
	 * Enable/Disable the management buttons.
	 */
	protected void updateButtons() {
		/* check whether or not the default template is selected */
		ComboItem selectedItem = (ComboItem) comboBoxTemplates_I18N.getSelectedItem();
		// With nothing selected, defaultSelected is false, so Delete and Rename follow the enabled
		// flag alone.
		boolean defaultSelected = selectedItem == null ? false : DEFAULT_ID.equals(selectedItem.getValue());

		buttonAdd_I18N.setEnabled(enabled);
		buttonDelete_I18N.setEnabled(!defaultSelected && enabled);
		buttonRename_I18N.setEnabled(!defaultSelected && enabled);
		toggleButtonSort_I18N.setEnabled(enabled);
	}

	/**
	 * Do the actual work of renaming the given template from oldId to newId.
	 * 
	 * <p>
	 * There are a number of references to this value inside the {@link TemplateSelector#templatesById},
	 * {@link TemplateSelector#templateOrder} and the user interface. Update all of them as necessary.
	 */
	private void renameTemplate(String oldId, String newId) {
		/* get the to be renamed item */
		ComboItem oldItem = (ComboItem) templatesById.get(oldId);

		/* remove item from hash and insert new one in its place */
		templatesById.remove(oldId);
		// A renamed item uses the new ID as its display name as well.
		ComboItem newItem = new ComboItem(newId, newId);
		ComponentUtils.replaceItem(comboBoxTemplates_I18N, oldItem, newItem);
		templatesById.put(newId, newItem);

		/* update order index in template array */
		int index = templateOrder.indexOf(oldId);
		templateOrder.insertElementAt(newId, index);
		templateOrder.removeElementAt(index + 1);

		/* update buttons */
		updateButtons();

		/* rebuild the list in case of sorting being enabled */
		if (toggleButtonSort_I18N.isSelected())
			rebuildTemplateList();
	}

	/**
	 * Get the selection of sorted template IDs.
	 */
	public boolean isSortEnabled() {
		return toggleButtonSort_I18N.isSelected();
	}

	/**
	 * Set the sorted template IDs setting.
	 */
	public void setSortEnabled(boolean sortEnabled) {
		/* in case there being no change we don't need to do anything */
		if (toggleButtonSort_I18N.isSelected() == sortEnabled)
			return;

		/* perform the setting change */
		toggleButtonSort_I18N.setSelected(sortEnabled);
		rebuildTemplateList();
	}

	/**
	 * Rebuild the template list and possibly sort it.
	 */
	protected void rebuildTemplateList() {
		ComboItem toSelect = null;

		/* suppress updates caused by rebuilding the list by setting this flag here and clear it later */
		updating = true;
		try {
			/* check whether or not sorting is enabled */
			boolean sorted = toggleButtonSort_I18N.isSelected();

			/* remember the currently selected template if possible */
			String selectedId = getSelectedTemplate();

			/* clear current default list and templatesById list */
			comboBoxTemplates_I18N.removeAllItems();
			// Only templatesById is rebuilt here; templateOrder stays as the source of truth for
			// which IDs exist and in what creation order.
			templatesById.clear();

			/* add default template */
			String defaultName = Localizer.getString(TemplateSelector.class, "DEFAULT_TEMPLATE");
			ComboItem defaultItem = new ComboItem(DEFAULT_ID, defaultName);
			// The default template is always first, whichever mode is on; DEFAULT_ID is skipped in
			// both loops below so it is not added twice.
			comboBoxTemplates_I18N.addItem(defaultItem);
			templatesById.put(DEFAULT_ID, defaultItem);

			/* check whether or not to sort the items before adding them or not */
			if (sorted) {
				Vector sortedIds = new Vector(0);

				for (String id : (Vector<String>) templateOrder)
					sortedIds.addElement(id);

				// Sorting uses the natural String order of the IDs.
				Collections.sort(sortedIds);

				/* add the templates back in sorted order */
				for (String id : (Vector<String>) sortedIds) {
					if (id.equals(DEFAULT_ID))
						continue;
					// With editing disabled, only the default template is put back, though
					// templateOrder still holds every other ID.
					if (!enabled)
						continue;

					/* don't use the API to skip default template manipulation */
					ComboItem item = new ComboItem(id, id);
					comboBoxTemplates_I18N.addItem(item);

					/* remember this in case it is the currently selected one */
					if (id.equals(selectedId))
						toSelect = item;

					/* add again to table so that it is back in there (now in new order) */
					templatesById.put(id, item);
				}

				sortedIds.removeAllElements();
			} else {
				/* add the templates back in order of creation */
				for (String id : (Vector<String>) templateOrder) {
					if (id.equals(DEFAULT_ID))
						continue;
					if (!enabled)
						continue;

					/* don't use the API to skip default template manipulation */
					ComboItem item = new ComboItem(id, id);
					comboBoxTemplates_I18N.addItem(item);

					/* remember this in case it is the currently selected one */
					if (id.equals(selectedId))
						toSelect = item;

					/* add again to table so that it is back in there (now in new order) */
					templatesById.put(id, item);
				}
			}

			/* reselect the row in the combo box if possible */
			if (toSelect != null)
				comboBoxTemplates_I18N.setSelectedItem(toSelect);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			updating = false;
		}
	}

	/**
	 * Return the actual name for a template with the given ID/name.
	 */
	public static String resolveTemplateName(String id) {
		/* in case id is null, it is returned as is */
		if (id == null)
			return id;

		if (id.equals(DEFAULT_ID))
			return Localizer.getString(TemplateSelector.class, "DEFAULT_TEMPLATE");

		return id;
	}

	// ----------------------------------------------------------------------------------------------
	// User-Interface
	// ----------------------------------------------------------------------------------------------
	private void initComponents() {
		comboBoxTemplates_I18N = new JComboBox<ComboItem>();
		JToolBar toolBar1 = new JToolBar();
		buttonAdd_I18N = new JButton();
		buttonDelete_I18N = new JButton();
		buttonRename_I18N = new JButton();
		toggleButtonSort_I18N = new JToggleButton();

		// ======== this ========
		setName("this");
		setLayout(new TableLayout(
				new double[][] { { TableLayout.PREFERRED, TableLayout.PREFERRED }, { TableLayout.PREFERRED } }));
		((TableLayout) getLayout()).setHGap(5);

		// ---- comboBoxTemplates_I18N ----
		comboBoxTemplates_I18N.setToolTipText("Here you can select a template to be used");
		comboBoxTemplates_I18N.setName("comboBoxTemplates_I18N");
		add(comboBoxTemplates_I18N, new TableLayoutConstraints(0, 0, 0, 0, TableLayout.FULL, TableLayout.CENTER));

		// ======== toolBar1 ========
		{
			toolBar1.setFloatable(false);
			toolBar1.setName("toolBar");

			// ---- buttonAdd_I18N ----
			buttonAdd_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/add2_16.png")));
			buttonAdd_I18N.setToolTipText("Add a new template");
			buttonAdd_I18N.setActionCommand("Add");
			buttonAdd_I18N.setName("buttonAdd_I18N");
			toolBar1.add(buttonAdd_I18N);

			// ---- buttonDelete_I18N ----
			buttonDelete_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/delete2_16.png")));
			buttonDelete_I18N.setToolTipText("Delete the selected template");
			buttonDelete_I18N.setActionCommand("Delete");
			buttonDelete_I18N.setName("buttonDelete_I18N");
			toolBar1.add(buttonDelete_I18N);

			// ---- buttonRename_I18N ----
			buttonRename_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/pencil2_16.png")));
			buttonRename_I18N.setToolTipText("Rename the selected template");
			buttonRename_I18N.setActionCommand("Delete");
			buttonRename_I18N.setName("buttonRename_I18N");
			toolBar1.add(buttonRename_I18N);

			// ---- toggleButtonSort_I18N ----
			toggleButtonSort_I18N.setIcon(
					new ImageIcon(getClass().getResource("/com/lf/commons/resource/sort_az_descending_16.png")));
			toggleButtonSort_I18N.setToolTipText(
					"Sort the template list alphabetically (descending), show in order of creation otherwise");
			toggleButtonSort_I18N.setName("toggleButtonSort_I18N");
			toolBar1.add(toggleButtonSort_I18N);
		}
		add(toolBar1, new TableLayoutConstraints(1, 0, 1, 0, TableLayout.FULL, TableLayout.FULL));
	}

	private JComboBox comboBoxTemplates_I18N;
	private JButton buttonAdd_I18N;
	private JButton buttonDelete_I18N;
	private JButton buttonRename_I18N;
	private JToggleButton toggleButtonSort_I18N;

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent event) {
		// The work is posted to a later event dispatch turn, so the modal dialogs below open after
		// the click or selection event has finished.
		SwingUtilities.invokeLater(() -> {
			Object source = event.getSource();

			/* add new template */
			if (source == buttonAdd_I18N) {
				NewTemplateDialog dialog = NewTemplateDialog.create(TemplateSelector.this,
						Localizer.getString(TemplateSelector.class, "DIALOG_TITLE"),
						Localizer.getString(TemplateSelector.class, "DIALOG_BORDER_TITLE"));
				/* append help to the dialog */
				dialog.setHelpTopic(Localizer.getHelpId("COMMONS_HELP_ID_NEW_TEMPLATE_DIALOG"));
				dialog.bindCloseKey(KeyEvent.VK_ESCAPE);

				/* register with the helper */
				Localizer.getDialogHelper().register(dialog);
				dialog.setSize(new Dimension(440, 220));

				/* filter the displayed array of templates */
				String[] ids = getTemplateIds();
				// The dialog shows display names, so the default template appears under its
				// localized name.
				for (int i = 0; i < ids.length; i++)
					ids[i] = resolveTemplateName(ids[i]);

				/* load the array now */
				dialog.setTemplates(ids, resolveTemplateName(currentTemplate));

				String dialogName = "Commons_AddTemplate";
				Localizer.beginDialog(dialogName, dialog);
				int result = dialog.showDialog();
				Localizer.endDialog(dialogName);

				/* in case the dialog is not accepted, return */
				if (result == 2 || result == -1)
					return;

				/* get the current id for the operation */
				String templateId = resolveTemplateName(dialog.getEnteredName());
				addTemplate(templateId, templateId);

				/* delegate event to the listeners */
				String selected = resolveTemplateName(dialog.getSelectedTemplate());
				if (resolveTemplateName(DEFAULT_ID).equals(selected))
					selected = DEFAULT_ID;
				for (TemplateListener l : (Vector<TemplateListener>) templateListeners)
					l.templateChanged(this, 1, templateId, selected);

				/* after adding, select the same */
				selectTemplate(templateId);
			}
			/* delete template */
			else if (source == buttonDelete_I18N) {
				ChoiceDialog dialog = ChoiceDialog.showWarning(this);

				/* append help to the dialog */
				dialog.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_TEMPLATE_DELETE"));

				/* format the text to ask for this ID */
				String selectedId = getSelectedTemplate();
				// quoteReplacement keeps any '$' or '\' in the ID from being read as a group
				// reference by replaceAll.
				dialog.setMessage(Localizer.getString(TemplateSelector.class, "ASK_DELETE_TEMPLATE")
						.replaceAll("(%id%)", Matcher.quoteReplacement(selectedId)));
				dialog.bindCloseKey(KeyEvent.VK_ESCAPE);

				/* register with the helper */
				Localizer.getDialogHelper().register(dialog);
				dialog.setSize(new Dimension(440, 220));

				dialog.addButton(Localizer.getString(TemplateSelector.class, "BUTTON_DELETE")).setName("BUTTON_DELETE");
				dialog.addButton(Localizer.getString(TemplateSelector.class, "BUTTON_KEEP")).setName("BUTTON_KEEP");
				dialog.addStandardButton(2).setName("BUTTON_CANCEL");
				dialog.focusButton(1);

				String dialogName = "Commons_TemplateDelete";
				Localizer.beginDialog(dialogName, dialog);
				int result = dialog.showAndGetChoice();
				Localizer.endDialog(dialogName);

				/* in case the dialog is not accepted, return */
				if (result == 1)
					return;
				if (result == 2 || result == -1)
					return;

				/* delegate event to the listeners */
				removeTemplate(selectedId);
				for (TemplateListener l : (Vector<TemplateListener>) templateListeners)
					l.templateChanged(this, 2, selectedId, null);
			}
			/* rename template */
			else if (source == buttonRename_I18N) {
				String prompt = Localizer.getString(TemplateSelector.class, "ASK_RENAME");
				String hint = Localizer.getString(TemplateSelector.class, "HINT_UNIQUE_NAME");
				InputDialog dialog = InputDialog.create(this, buttonRename_I18N.getIcon(), prompt, hint);

				/* append help to the dialog */
				dialog.setHelpTopic(Localizer.getHelpId("COMMONS_HELP_ID_INPUT_DIALOG_TEMPLATE_RENAME"));

				/* get the list of IDs as the combo box has it and enrich with name checking */
				String selectedId = getSelectedTemplate();
				String[] allIds = getTemplateIds();

				for (int i = 0; i < allIds.length; i++)
					if (allIds[i].equals(selectedId)) {
						// The selected ID is nulled out of the list so the validator does not
						// reject the template's current name as a duplicate.
						allIds[i] = null;
						break;
					}

				dialog.addValidator(new UniqueNameValidator(allIds));

				/* set the currently selected name */
				dialog.setInputText(selectedId, true);
				dialog.registerCloseKey(KeyEvent.VK_ESCAPE);

				/* propagate the setting */
				Localizer.getDialogHelper().register(dialog);
				dialog.setSize(new Dimension(440, 220));

				String dialogName = "Commons_TemplateDelete";
				Localizer.beginDialog(dialogName, dialog);
				int result = dialog.showAndGetResult();
				Localizer.endDialog(dialogName);

				/* in case the dialog is not accepted, return */
				if (result == 2 || result == -1)
					return;

				/* the new ID */
				String newId = dialog.getInputText();

				/* check whether or not this needs to be changed at all */
				if (newId.equals(selectedId))
					return;

				/* delegate event to the listeners */
				for (TemplateListener l : (Vector<TemplateListener>) templateListeners)
					l.templateChanged(this, 3, selectedId, newId);

				/* update the name, order and view */
				renameTemplate(selectedId, newId);
			}

			/* change of template selection */
			if (source == comboBoxTemplates_I18N) {
				/* ignore update calls */
				if (updating)
					return;

				/* enable/disable buttons */
				updateButtons();
			}
			/* change of sort mode */
			else if (source == toggleButtonSort_I18N) {
				/* ignore update calls */
				if (updating)
					return;

				rebuildTemplateList();
			}
		});
	}

	/** Told when a template is added (1), deleted (2) or renamed (3). */
	public interface TemplateListener {
		void templateChanged(TemplateSelector source, int type, String templateId, String newId);
	}
}
