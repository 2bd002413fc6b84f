package com.lf.commons.diagnostics;

import com.lf.commons.codec.Configuration;
import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.Page;
import com.lf.commons.dialog.StatusDialog;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.io.DataSourceUnit;
import com.lf.commons.io.ds.ConfigurationDataSource;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.ItemMap;
import com.lf.commons.util.ThreadEnumerator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.Beans;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.DefaultCaret;

/**
 * An info page displaying a list of the running threads and their stack
 * traces. The thread names may be filtered with a start-with pattern.
 **/

public class ThreadsPanel extends JPanel
		implements Page, ConfigurableUnit, ActionListener, FocusListener, DocumentListener, ListSelectionListener {

	private boolean active;

	/**
	 * True while the field shows the placeholder text. In that state updateList ignores the text
	 * and lists every thread.
	 */
	private boolean filterPlaceholderShown = true;

	/**
	 * Maps each thread ID (a Long) to a String array. Element 0 of the array is the thread name
	 * and the rest are stack frames.
	 */
	private ItemMap threadStacks = new ItemMap(0);
	/**
	 * Holds the IDs in the same order as the displayed list rows. valueChanged uses this to map a
	 * selected index back to an ID.
	 */
	private final Vector threadIds = new Vector(0);

	private JSplitPane splitPane;
	private JList threadList;
	private JTextField textFieldFilter_I18N;
	private JButton buttonCut_I18N;
	private JLabel labelThreads_I18N;
	private JTextArea stackTraceArea;
	private JLabel labelStackTrace_I18N;

	@I18nBundle(entries = { @I18nEntry(key = "TITLE", text = "Threads"),
			@I18nEntry(key = "STATUS", text = "status:"),
			@I18nEntry(key = "FILTER", text = "<Set filter>") })
	public ThreadsPanel() {

		buildLayout();

		if (Beans.isDesignTime())
			return;

		// Binding happens after buildLayout so the _I18N-named components already exist.
		Localizer.bind(this, ThreadsPanel.class);

		active = true;

		// The placeholder is shown at start, so this disables the cut button.
		updateButtonState();

		textFieldFilter_I18N.getDocument().addDocumentListener(this);
		textFieldFilter_I18N.addFocusListener(this);

		threadList.addListSelectionListener(this);

		buttonCut_I18N.addActionListener(this);

		final DefaultCaret caret = (DefaultCaret) stackTraceArea.getCaret();

		// NEVER_UPDATE keeps the stack trace scrolled to the top when new text is set, rather than
		// following the caret.
		caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
	}

	@Override
	public String getTitle() {

		return Localizer.translate(ThreadsPanel.class, "TITLE");
	}

	@Override
	public Component getComponent() {

		return this;
	}

	@Override
	public boolean isRefreshable() {

		return active;
	}

	public void setActive(final boolean active) {

		this.active = active;
	}

	/**
	 * Synchronized so overlapping refresh calls do not interleave the clear and the replacement of
	 * the map.
	 */
	@Override
	public synchronized void refresh() {

		// clear the old map and replace with newly created one

		threadStacks.clear();

		threadStacks = collectThreads();

		updateList();
	}

	/**
	 * Collect the list of runnig threads and their stack traces.
	 * 
	 * @return thread map, keyed by ID
	 **/

	protected static ItemMap collectThreads() {

		final ItemMap threadMap = new ItemMap(0);

		// walk up to the root thread group

		ThreadGroup group = Thread.currentThread().getThreadGroup().getParent();

		while (group.getParent() != null)
			group = group.getParent();

		// enumerate all threads that belong to the thread group(s)

		final Vector vector = new Vector(0);

		// Enumerating from the root group captures threads in every group.
		ThreadEnumerator.enumerate(vector, group, null);

		// organize the threads and their stack traces in the lookup table

		for (final Enumeration enumeration = vector.elements(); enumeration.hasMoreElements();) {

			final Thread thread = (Thread) enumeration.nextElement();
			final String[] formattedStackTrace = formatStackTrace(thread.getStackTrace());

			// an element in the stack trace vector contains the thread name at first

			final String[] stackTrace = (String[]) ArrayUtil.prepend(formattedStackTrace, thread.getName());

			// Threads are keyed by ID, not name, because names may repeat. Duplicate names still
			// get separate entries.
			threadMap.put(Long.valueOf(thread.getId()), stackTrace);
		}

		vector.removeAllElements();

		return threadMap;
	}

	/**
	 * Format a stack trace as string array. Each stack trace entry is contained in
	 * one single string.
	 * 
	 * @param list the stack trace
	 * 
	 * @return formattted stack trace, one string per entry
	 **/

	public static String[] formatStackTrace(StackTraceElement[] list) {

		final String[] stackTrace = new String[list.length];

		for (int i = 0; i < list.length; i++)
			stackTrace[i] = list[i].toString();

		return stackTrace;
	}

	@Override
	public void release() {
	}

	private void updateList() {

		threadIds.removeAllElements();

		// Filtering is case insensitive, with a starts-with match on the lowercased name.
		final String filter = textFieldFilter_I18N.getText().toLowerCase();
		final Vector items = new Vector(0);

		for (final Enumeration e = threadStacks.keys(); e.hasMoreElements();) {

			final long id = ((Long) e.nextElement()).longValue();

			// a stack entry for a thread starts with its name

			final String[] stack = (String[]) threadStacks.get(id);
			final String name = stack[0];

			// skip names that do not match the filter pattern

			if (filterPlaceholderShown || filter.isEmpty()) {
				// The ID is appended so that threads with the same name stay distinct and the ID
				// can be recovered after sorting.
				items.addElement(name + ":" + id);
			} else if (name.toLowerCase().startsWith(filter)) {
				items.addElement(name + ":" + id);
			}
		}

		// sort the resulting list by thread name

		Collections.sort(items);

		for (int i = 0, m = items.size(); i < m; i++) {

			final String item = (String) items.elementAt(i);

			// extract the thread ID (at the end of the string)

			final long id = Long.parseLong(item.substring(item.lastIndexOf(':') + 1));

			threadIds.addElement(Long.valueOf(id));

			// 'strip' the ID from the string displayed in the UI

			items.insertElementAt(item.substring(0, item.lastIndexOf(':')), i);
			items.remove(i + 1);
		}

		threadList.setListData(items);
	}

	@Override
	public DataSourceUnit toDataSource() {

		return createDataSource();
	}

	/**
	 * Get a data source containing the threads and stacks collected. The data is
	 * collected upon the call to this method.
	 * 
	 * @return data source
	 **/

	public static DataSourceUnit createDataSource() {

		try {

			final String source = Localizer.lookup(ThreadsPanel.class, "TITLE");
			final Configuration config = new Configuration();

			config.setComment(Localizer.translate(UnitRegistry.class, "CONFIG_COMMENT"));
			config.setCompression("UNCOMPRESSED");
			config.setEncoding("UTF-8");
			config.setSorted(true);

			final Hashtable threads = collectThreads();

			// Entries are numbered from 1 to count. Each entry stores its ID, its length and its
			// elements under keys of the form "c.i".
			config.setInt("count", threads.size());

			int c = 1;

			for (final Enumeration e = threads.keys(); e.hasMoreElements();) {

				final long id = ((Long) e.nextElement()).longValue();

				// a stack entry for a thread starts with its name

				final String[] stack = (String[]) threads.get(id);

				config.setLong(c + ".id", id);
				config.setInt(c + ".count", stack.length);

				// The name at stack[0] is stored as element 1, so loadDataSource rebuilds the same
				// name-first layout.
				for (int i = 1; i <= stack.length; i++)
					config.putEntry(c + "." + i, stack[i - 1]);

				c++;
			}

			return new ConfigurationDataSource(source, null, new Date(), null, config, -1);

		} catch (final Exception ex) {

			ex.printStackTrace();
		}

		return null;
	}

	@Override
	public void fromDataSource(DataSourceUnit data) {

		if (data == null)
			throw new NullPointerException();

		try {

			// Existing data is cleared first, so a load that fails partway leaves a partial map.
			threadStacks.clear();

			final Configuration config = ((ConfigurationDataSource) data).getConfiguration();
			final int count = config.getInt("count", 0);

			for (int i = 1; i <= count; i++) {

				// A missing ID defaults to 0. Several missing IDs would collapse into one entry.
				final long id = config.getLong(i + ".id", 0L);
				final int m = config.getInt(i + ".count", 0);

				String[] stack = new String[0];

				for (int j = 1; j <= m; j++)
					stack = (String[]) ArrayUtil.append(stack, config.getObject(i + "." + j, String.class, "?"));

				threadStacks.put(Long.valueOf(id), stack);
			}

			updateList();

		} catch (final Exception ex) {

			ex.printStackTrace();

			throw new IllegalArgumentException("Data source is invalid");
		}
	}

	@Override
	public void configureUnit(String prefix, Configuration config) {

		UnitConfigs.load(prefix, config, splitPane, "splitPane");
	}

	@Override
	public void storeUnit(String prefix, Configuration config) {

		UnitConfigs.store(prefix, config, splitPane, "splitPane");
	}

	@Override
	public void unitRegistered(UnitRegistry registry, String unit) {
	}

	@Override
	public void unitUnregistered(UnitRegistry registry, String unit) {
	}

	private void buildLayout() {

		splitPane = new JSplitPane();
		final JPanel displayPanel = new JPanel();
		final JScrollPane threadListScrollPane = new JScrollPane();
		threadList = new JList();
		final JPanel filterPanel = new JPanel();
		textFieldFilter_I18N = new JTextField();
		final JToolBar toolBar2 = new JToolBar();
		buttonCut_I18N = new JButton();
		labelThreads_I18N = new JLabel();
		final JPanel threadInfoPanel = new JPanel();
		final JScrollPane threadInfoScrollPane = new JScrollPane();
		stackTraceArea = new JTextArea();
		labelStackTrace_I18N = new JLabel();

		setName("this");
		setLayout(new BorderLayout());

		// Extra width is split 30/70 between the thread list and the stack trace.
		splitPane.setResizeWeight(0.3);
		splitPane.setContinuousLayout(true);
		splitPane.setName("splitPane");

		displayPanel.setName("panel2");
		displayPanel.setLayout(new BorderLayout());

		threadListScrollPane.setName("scrollPane1");

		threadList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		threadList.setName("listThreads");

		threadListScrollPane.setViewportView(threadList);

		displayPanel.add(threadListScrollPane, BorderLayout.CENTER);

		filterPanel.setBorder(new EmptyBorder(5, 5, 5, 0));
		filterPanel.setName("panel3");
		filterPanel.setLayout(new BorderLayout());

		textFieldFilter_I18N.setColumns(100);
		// This matches the initial filterPlaceholderShown value of true. Localizer.bind may later
		// replace it with the translated FILTER text.
		textFieldFilter_I18N.setText("<Set filter>");
		textFieldFilter_I18N.setName("textFieldFilter_I18N");

		filterPanel.add(textFieldFilter_I18N, BorderLayout.CENTER);

		toolBar2.setFloatable(false);
		toolBar2.setName("toolBar");

		buttonCut_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/cut_16.png")));
		buttonCut_I18N.setToolTipText("Clear filter input field");
		buttonCut_I18N.setName("buttonCut_I18N");

		toolBar2.add(buttonCut_I18N);

		filterPanel.add(toolBar2, BorderLayout.EAST);

		displayPanel.add(filterPanel, BorderLayout.SOUTH);

		labelThreads_I18N.setText("Threads");
		labelThreads_I18N.setName("labelThreads_I18N");

		displayPanel.add(labelThreads_I18N, BorderLayout.NORTH);

		splitPane.setLeftComponent(displayPanel);

		threadInfoPanel.setName("panel1");
		threadInfoPanel.setLayout(new BorderLayout());

		threadInfoScrollPane.setName("scrollPane2");

		stackTraceArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		stackTraceArea.setEditable(false);
		stackTraceArea.setName("textAreaData");

		threadInfoScrollPane.setViewportView(stackTraceArea);

		threadInfoPanel.add(threadInfoScrollPane, BorderLayout.CENTER);

		labelStackTrace_I18N.setText("Stack Trace");
		labelStackTrace_I18N.setName("labelStackTrace_I18N");

		threadInfoPanel.add(labelStackTrace_I18N, BorderLayout.NORTH);

		splitPane.setRightComponent(threadInfoPanel);

		add(splitPane, BorderLayout.CENTER);
	}

	@Override
	public void changedUpdate(DocumentEvent event) {
	}

	@Override
	public void insertUpdate(DocumentEvent event) {

		// update button state

		updateButtonState();

		// update the thread list using the new filter string

		updateList();
	}

	@Override
	public void removeUpdate(DocumentEvent event) {

		// update button state

		updateButtonState();

		// update the thread list using the new filter string

		updateList();
	}

	@Override
	public void focusGained(FocusEvent event) {

		// Only the first focus after the placeholder clears the field. Text the user typed is kept
		// on later focus changes.
		if (filterPlaceholderShown) {

			// discard placeholder

			filterPlaceholderShown = false;

			textFieldFilter_I18N.setText("");

			updateButtonState();
		}
	}

	@Override
	public void focusLost(FocusEvent event) {

		// An empty field brings the placeholder back. While it is shown, updateList treats the
		// filter as matching everything.
		if (textFieldFilter_I18N.getText().isEmpty()) {

			// show placeholder again

			filterPlaceholderShown = true;

			textFieldFilter_I18N.setText(Localizer.translate(ThreadsPanel.class, "FILTER"));

			updateButtonState();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent event) {

		final int index = threadList.getSelectedIndex();

		if (index == -1) {

			// clear ('cut') the display in case the selection was cleared

			stackTraceArea.setText("");

		} else {

			// fetch the data to display for the thread/stack trace

			final String[] stack = (String[]) threadStacks.get(threadIds.elementAt(index));

			if (stack != null) {

				final StringBuilder builder = new StringBuilder(0);

				// The loop starts at 1 to skip the thread name at element 0 and show only the
				// frames.
				for (int i = 1; i < stack.length; i++) {

					if (builder.length() > 0)
						builder.append('\n');

					builder.append(stack[i]);
				}

				// display the info in the text-area

				stackTraceArea.setText(builder.toString());
			}
		}
	}

	@Override
	public void actionPerformed(final ActionEvent event) {

		// This is deferred to the event dispatch thread. Setting the text fires document events,
		// which refresh the list and the button state.
		SwingUtilities.invokeLater(() -> {

			if (event.getActionCommand().equals(buttonCut_I18N.getActionCommand())) {

				// cut the text in the input-field

				filterPlaceholderShown = true;

				textFieldFilter_I18N.setText(Localizer.translate(ThreadsPanel.class, "FILTER"));

				updateButtonState();
			}
		});
	}

	private void updateButtonState() {

		// The button is enabled only when real filter text is present, never when the placeholder
		// is shown.
		buttonCut_I18N.setEnabled(!filterPlaceholderShown && !textFieldFilter_I18N.getText().isEmpty());
	}

	@Override
	public void setDialog(StatusDialog event) {
	}
}
