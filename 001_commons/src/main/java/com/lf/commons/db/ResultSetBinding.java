package com.lf.commons.db;

import com.lf.commons.core.Localizer;
import com.lf.commons.ui.combo.ComboBoxes;
import com.lf.commons.ui.combo.ComboItem;
import com.lf.commons.ui.search.SearchField;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.ItemMap;

import java.awt.Component;
import java.awt.Container;
import java.beans.Beans;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Класс для связывания передаваемых ResultSet с визуальными компонентами.
 * В настоящий момент реализована возможность связывания с текстовыми полями
 * javax.swing.text.JTextComponent, компонентами выбора логического значения
 * javax.swing.JCheckBox, списками javax.swing.JComboBox, а также SearchField
 */
public class ResultSetBinding {
	
	protected String target = null;
	/**
	 * Bindings and connectors are keyed by the ResultSet instance itself; load and save must
	 * receive the same object that was passed to bind.
	 */
	protected Hashtable<ResultSet,ItemMap> boundComponents = null;
	protected Hashtable<ResultSet,AbstractDatabase> connectors = null;
	/**
	 * Field names bound but not yet loaded (or saved); entries are added in bind and removed as
	 * each field is processed, so what remains lists the fields never handled.
	 */
	protected Vector<String> loadLosers = null;
	protected Vector<String> writeLosers = null;
	
	
	
	/**
	 * Конструктор для исключительного использования дизайнером!
	 * Вернет исключение при попытке использования в runtime.
	 * @throws InstantiationException
	 */
	public ResultSetBinding() throws InstantiationException {
		// Only a design-time tool may create an instance without a target; at run time this
		// constructor always throws.
		if (!Beans.isDesignTime()) throw new InstantiationException("Do not use this constructor!");
	}
	
	
	
	/**
	 * Конструктор.
	 * @param target идентификатор объекта
	 */
	public ResultSetBinding(String target) {
		this.target = target;
	}
	
	
	
	/**
	 * Деструктор.
	 */
	@Override protected void finalize() throws Throwable {
		super.finalize();
		if (boundComponents!=null) {
			for (Enumeration<ResultSet> e=boundComponents.keys(); e.hasMoreElements();) boundComponents.get(e.nextElement()).clear();
			boundComponents.clear();
		}
		if (connectors!=null) connectors.clear();
		if (loadLosers!=null) loadLosers.removeAllElements();
		if (writeLosers!=null) writeLosers.removeAllElements();
	}
	
	
	
	/**
	 * Связывает набор результатов с компонентами указанных контейнеров.
	 * Компонент привязывается к полю, если его имя завершается именем этого поля.
	 * @param connector коннектор к БД, на объект которой был ResultSet получен 
	 * @param rs набор результатов получения данных
	 * @param containers список контейнеров для сканирования
	 * @return таблица привязок полей к компонентам
	 */
	public synchronized ItemMap bind(AbstractDatabase connector, ResultSet rs, Container... containers) {
		// This tests boundComponents rather than connectors, so both tables are created on the
		// first call only if boundComponents is still null at that point.
		if (boundComponents==null) connectors = new Hashtable<ResultSet,AbstractDatabase>(1);
		// The connector is recorded before the containers check, so a call with no containers
		// still leaves this entry behind.
		connectors.put(rs, connector);
		if (containers.length==0) throw new IllegalArgumentException("Parameter containers is invalid, specify at least one container");
		ItemMap bindings = new ItemMap(0);
		if (boundComponents==null) boundComponents = new Hashtable<ResultSet,ItemMap>(1);
		boundComponents.put(rs, bindings);
		if (loadLosers==null) loadLosers = new Vector<String>(0);
		if (writeLosers==null) writeLosers = new Vector<String>(0);
		Vector<Component> components = new Vector<Component>(0);
		try {
			// Строки с именами полей в таблице для дальнейшего сравнения
			ResultSetMetaData rsmda = rs.getMetaData();
			int count = rsmda.getColumnCount();
			String[] fieldnames = new String[count];
			// Column names are compared with their case unchanged, unlike ColumnAccessor, which
			// matches upper case.
			for (int i=1; i<=count; i++) fieldnames[i-1] = rsmda.getColumnName(i);
			if (fieldnames.length>=1) {
				for (Container container : containers) ComponentUtils.collectComponents(container, components, null);
				for (Component fieldcomp : components) {
					String componentname = fieldcomp.getName();
					if (componentname==null) continue;
					// Удаляются префикс и суффикс I18N
					componentname = componentname.replaceFirst("(^I18N_)", "").replaceFirst("(_I18N$)", "");
					// Имя компонента разбивается на части, последняя из которых - имя поля в БД
					String[] componentnamepartarr = componentname.split("[_]");
					// A name with no underscore gives a single part and is never bound; "txt_NAME"
					// binds to field NAME, "form_txt_NAME" to NAME as well, and "txt_CELL_TYPE" to
					// CELL_TYPE: the longest trailing parts that name a field win.
					if (componentnamepartarr.length>=2) {
						// Выделили имя поля в БД, завершающее универсальный идентификатор
						String dbfieldname = componentnamepartarr[componentnamepartarr.length-1];
						for (int part=1; part<componentnamepartarr.length-1; part++) {
							String longer = String.join("_", Arrays.copyOfRange(componentnamepartarr, part, componentnamepartarr.length));
							if (ArrayUtil.contains(longer, fieldnames)) { dbfieldname = longer; break; }
						}
						// Проверяем наличие поля-кандидата в таблице...
						if (ArrayUtil.contains(dbfieldname, fieldnames)) {
							// The first component found for a field wins; later components with
							// the same field name are only logged as warnings.
							if (!bindings.containsKey(dbfieldname)) {
								bindings.put(dbfieldname, fieldcomp);
								loadLosers.addElement(dbfieldname);
								writeLosers.addElement(dbfieldname);
							}
							else {
								Localizer.log("COMMONS-0026", Level.WARNING, new String[]{"(%field%)"}, new String[]{dbfieldname});
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The collected component list is only scratch space and is emptied whether or not
			// scanning failed.
			components.removeAllElements();
		}
		Localizer.log("COMMONS-0027", Level.CONFIG, new String[]{"(%count%)","(%target%)"}, new String[]{String.valueOf(bindings.size()), target!=null?target:"?"});
		return bindings;
	}
	
	
	
	/**
	 * Осуществляет загрузку значений полей в привязанные текстовые поля и JCheckBox.
	 * Метод следует вызывать из потока разбора данных (DAO), но никак не из EDT!
	 * Выбрасывает IllegalArgumentException, если переданный набор результатов
	 * не был привязан.
	 * @return true в случае успешной загрузки либо false если при
	 * загрузке произошла любая ошибка 
	 */
	public boolean load(ResultSet rs) {
		// This method handles only text components and check boxes; combo boxes and SearchField
		// are filled by loadOnEdt, so a full load needs both calls, each on its own thread.
		if (SwingUtilities.isEventDispatchThread()) throw new IllegalStateException("Do not call from EDT");
		if (boundComponents!=null && boundComponents.containsKey(rs)) {
			ItemMap bindings = boundComponents.get(rs);
			String iterdbfield = null;
			try {
				// Строки с именами полей таблицы для проверки загрузки в каждое
				ResultSetMetaData rsmda = rs.getMetaData();
				int count = rsmda.getColumnCount();
				String[] fieldnames = new String[count];
				for (int i=1; i<=count; i++) fieldnames[i-1] = rsmda.getColumnName(i);
				AbstractDatabase connector = connectors.get(rs);
				for (String dbfield : fieldnames) {
					iterdbfield = dbfield;
					Component component = (Component)bindings.get(dbfield);
					if (component!=null) {
						if (component instanceof JTextComponent) {
							String value = connector.readString(rs, dbfield);
							// Строки, состоящие только из пробельных символов, превращаются в пустые строки
							((JTextComponent)component).setText(value!=null && value.trim().isEmpty() ? "" : value);
							loadLosers.removeElement(dbfield);
						}
						else if (component instanceof JCheckBox) {
							// Логическое значение поля хранится как литерал "Y"
							((JCheckBox)component).setSelected(connector.readString(rs, dbfield).equals("Y"));
							loadLosers.removeElement(dbfield);
						}
					}
				}
			} catch (Exception e) {
				// iterdbfield names the field being processed when the failure occurred, so the
				// log points at the failing column.
				Localizer.log(Level.WARNING, ArrayUtil.getLogPrefix(true)+": dbfield="+iterdbfield);
				e.printStackTrace();
				return false;
			}
		}
		else throw new IllegalArgumentException("Parameter rs is invalid, add the binding first");
		return true;
	}
	
	
	
	/**
	 * Осуществляет загрузку значений полей в привязанные компоненты JComboBox и SearchField.
	 * Метод следует вызывать исключительно внутри EDT! При поиске соответствий
	 * в JComboBox используется trim.
	 * Выбрасывает IllegalArgumentException, если переданный набор результатов
	 * не был привязан.
	 * @return true в случае успешной загрузки либо false если при
	 * загрузке произошла любая ошибка 
	 */
	public boolean loadOnEdt(ResultSet rs) {
		// The counterpart of load: only combo boxes and SearchField are handled here, and only on
		// the event dispatch thread.
		if (!SwingUtilities.isEventDispatchThread()) throw new IllegalStateException("Do not call from thread");
		if (boundComponents!=null && boundComponents.containsKey(rs)) {
			ItemMap bindings = boundComponents.get(rs);
			String iterdbfield = null;
			try {
				// Строки с именами полей таблицы для проверки загрузки в каждое
				ResultSetMetaData rsmda = rs.getMetaData();
				int count = rsmda.getColumnCount();
				String[] fieldnames = new String[count];
				for (int i=1; i<=count; i++) fieldnames[i-1] = rsmda.getColumnName(i);
				AbstractDatabase connector = connectors.get(rs);
				for (String dbfield : fieldnames) {
					iterdbfield = dbfield;
					Component component = (Component)bindings.get(dbfield);
					if (component!=null) {
						if (component instanceof JComboBox) {
							JComboBox<?> control = (JComboBox<?>)component;
							String value = connector.readString(rs, dbfield);
							// A null value, or one with no matching item, leaves the current
							// selection unchanged, yet the field still counts as loaded.
							if (value!=null) {
								// Поиск элемента списка по значению
								ComboItem item = ComboBoxes.findItemByTrimmedValue(control, value.trim());
								// Элемент выбирается, только если он найден
								if (item!=null) control.setSelectedItem(item);
							}
							loadLosers.removeElement(dbfield);
						}
						else if (component instanceof SearchField) {
							SearchField control = (SearchField)component;
							String value = connector.readString(rs, dbfield);
							// Строки, состоящие только из пробельных символов, превращаются в пустые строки
							control.setValue(value!=null && value.trim().isEmpty() ? "" : value);
							loadLosers.removeElement(dbfield);
						}
					}
				}
			} catch (Exception e) {
				Localizer.log(Level.WARNING, ArrayUtil.getLogPrefix(true)+": dbfield="+iterdbfield);
				e.printStackTrace();
				return false;
			}
		}
		else throw new IllegalArgumentException("Parameter rs is invalid, add the binding first");
		return true;
	}
	
	
	
	/**
	 * Выводит в консоль список привязанных полей, значения которых не были загружены в компоненты.
	 */
	public void printLoadLosers() {
		if (loadLosers==null || loadLosers.isEmpty()) return;
		StringBuilder dbgmsg = new StringBuilder("\n\n  ");
		// Entries are numbered from 1 as three digits, e.g. 7 prints as "007".
		NumberFormat formatter = new DecimalFormat("000");
		try {
			Vector<?> collection = loadLosers;
			for (int i=1, count=collection.size(); i<=count; i++) {
				Object element = collection.elementAt(i-1);
				dbgmsg.
					append(formatter.format(i)).
					append(". dbfield = ").
					append(element).
					append("\n  ");
			}
		} catch (Exception e) {
			dbgmsg.append("\n  ResultSetBinding.debugPrintLoadLosers: ").append(e.getMessage());
			e.printStackTrace();
		}
		System.out.println(ArrayUtil.getLogPrefix(false)+dbgmsg);
	}
	
	
	
	/**
	 * Сохраняет данные из связанных компонентов, поддерживаемых классом, в набор результатов.
	 * Метод следует вызывать исключительно из DAO.
	 * Выбрасывает IllegalArgumentException, если переданный набор результатов
	 * не был привязан.
	 * @return true в случае успешного сохранения либо false если
	 * при сохранении произошла любая ошибка 
	 */
	public boolean save(ResultSet rs) {
		// Every supported component type is written here in one pass, including combo boxes, so
		// Swing components are read off the event dispatch thread.
		if (SwingUtilities.isEventDispatchThread()) throw new IllegalStateException("Do not call from EDT");
		if (boundComponents!=null && boundComponents.containsKey(rs)) {
			ItemMap bindings = boundComponents.get(rs);
			String iterdbfield = null;
			try {
				// Строки с именами полей таблицы для проверки записи в каждую
				ResultSetMetaData rsmda = rs.getMetaData();
				int count = rsmda.getColumnCount();
				String[] fieldnames = new String[count];
				for (int i=1; i<=count; i++) fieldnames[i-1] = rsmda.getColumnName(i);
				AbstractDatabase connector = connectors.get(rs);
				for (String dbfield : fieldnames) {
					iterdbfield = dbfield;
					Component component = (Component)bindings.get(dbfield);
					if (component!=null) {
						if (component instanceof JTextComponent) {
							String value = ((JTextComponent)component).getText();
							connector.writeString(rs, dbfield, value);
							writeLosers.removeElement(dbfield);
						}
						else if (component instanceof JComboBox) {
							JComboBox<?> control = (JComboBox<?>)component;
							Object item = control.getSelectedItem();
							// Для элементов ComboItem записывается их значение, для остальных - строковое представление
							String value = (item==null) ? null : (item instanceof ComboItem) ? String.valueOf(((ComboItem)item).getValue()) : String.valueOf(item);
							connector.writeString(rs, dbfield, value);
							writeLosers.removeElement(dbfield);
						}
						else if (component instanceof SearchField) {
							SearchField control = (SearchField)component;
							connector.writeString(rs, dbfield, control.getValue());
							writeLosers.removeElement(dbfield);
						}
						else if (component instanceof JCheckBox) {
							// Логическое значение записывается как литерал "Y" или "N"
							JCheckBox control = (JCheckBox)component;
							// A check box always writes "Y" or "N", never null, so an unticked box
							// and a NULL field both end up as "N" after a save.
							connector.writeString(rs, dbfield, control.isSelected() ? "Y" : "N");
							writeLosers.removeElement(dbfield);
						}
					}
				}
			} catch (Exception e) {
				Localizer.log(Level.WARNING, ArrayUtil.getLogPrefix(true)+": dbfield="+iterdbfield);
				e.printStackTrace();
				return false;
			}
		}
		else throw new IllegalArgumentException("Parameter rs is invalid, add the binding first");
		return true;
	}
	
	
	
	/**
	 * Выводит в консоль список привязанных полей, значения которых не были записаны в набор результатов.
	 */
	public void printWriteLosers() {
		if (writeLosers==null || writeLosers.isEmpty()) return;
		StringBuilder dbgmsg = new StringBuilder("\n\n  ");
		NumberFormat formatter = new DecimalFormat("000");
		try {
			Vector<?> collection = writeLosers;
			for (int i=1, count=collection.size(); i<=count; i++) {
				Object element = collection.elementAt(i-1);
				dbgmsg.
					append(formatter.format(i)).
					append(". dbfield = ").
					append(element).
					append("\n  ");
			}
		} catch (Exception e) {
			dbgmsg.append("\n  ResultSetBinding.debugPrintWriteLosers: ").append(e.getMessage());
			e.printStackTrace();
		}
		System.out.println(ArrayUtil.getLogPrefix(false)+dbgmsg);
	}
	
	
	
	/**
	 * Выводит в консоль информацию о привязке полей к объектам GUI.
	 * @param bindings таблица привязок полей БД к компонентам
	 */
	public static void printBindings(ItemMap bindings) {
		StringBuilder dbgmsg = new StringBuilder("\n\n  ");
		NumberFormat formatter = new DecimalFormat("000");
		try {
			int i = 1;
			for (Enumeration<?> e=bindings.keys(); e.hasMoreElements(); i++) {
				String field = (String)e.nextElement();
				// A binding whose value is null throws on getClass; the catch appends the message
				// and prints what was built so far.
				Component component = (Component)bindings.get(field);
				dbgmsg.
					append(formatter.format(i)).
					append(". dbfield = ").
					append(field).
					append(", comp = ").
					append(component.getClass().getSimpleName()).
					append("\n  ");
			}
		} catch (Exception e) {
			dbgmsg.append("\n  ResultSetBinding.debugPrint: ").append(e.getMessage());
			e.printStackTrace();
		}
		System.out.println(ArrayUtil.getLogPrefix(false)+dbgmsg);
	}
	
}
