/*
 * Wraps a release-notes XML document whose root holds category, edition and product elements, with
 * entry elements under each product. The read methods turn these elements into Properties tables
 * or String[] {id, name} pairs, filling absent attributes with empty strings, and most of them
 * return null when the document is not armed or the lookup fails. importNotes moves entries out of
 * another ReleaseNotes into this one: it filters them by title, exclusion list and date, picks a
 * product by date, lets attachEntry re-parent each entry and merge its categories, and finally
 * re-sorts the entries of every product it touched.
 */
package com.lf.commons.dialog;

import com.lf.commons.core.Localizer;
import com.lf.commons.i18n.LocaleCode;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.ItemMap;
import com.lf.commons.util.StringUtils;
import com.lf.commons.resource.ResourceLocator;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 *
 * @brief  Implementierung der Release Notes als XML-Dokument
 *
 */
public class ReleaseNotes extends com.lf.commons.xml.dom.XmlDocument {

	/**
	 * Resolved by the constructor relative to the package of ResourceLocator, as Class.getResource
	 * does for a name without a leading slash.
	 */
	public final static String DTD_NAME = "release_notes.dtd";
	public final static String ROOT_ELEMENT_NAME = "release_notes";

	/**
	 * Type ids offered by getTypes, each paired there with a localized label.
	 */
	public final static String TYPE_NEW         = "new";
	public final static String TYPE_ENHANCEMENT = "enhancement";
	public final static String TYPE_BUGFIX      = "bugfix";
	public final static String TYPE_SECURITY    = "security";
	public final static String TYPE_MISC        = "misc";


	// *****************************************************************
	//
	//                                                           CTOR

	public ReleaseNotes() {
		super(ResourceLocator.class.getResource(DTD_NAME), ROOT_ELEMENT_NAME);
	}


	// *****************************************************************
	//
	//                                                        SERVICE

	/**
	 *
	 * @param source
	 * @param startDate
	 * @param endDate
	 * @param category
	 * @param categoryTitle
	 * @param excludeIds
	 * @return
	 */
	public int importNotes(final ReleaseNotes source, final Date startDate, final Date endDate, String category, String categoryTitle, String[] excludeIds) {
		// Nothing is imported into an unarmed document, and the source is then left untouched.
		if (!this.isArmed()) return 0;

		int result = 0;
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");


		// Kategorie anlegen
		if ((category != null) && (categoryTitle != null)){
			// Appended whenever both id and title are given; the categories the source entries
			// already carry are merged later, in attachEntry.
			Element rootElement = this.getDocument().getRootElement();
			Element categoryElement = new Element("category");
			categoryElement.setAttribute("id", category);
			categoryElement.setText(categoryTitle);
			rootElement.addContent(categoryElement);
		}


		// Alle benötigten Produkte
		Vector<Element> modifiedProducts = new Vector<Element>(0);


		// Alle Einträge (Message-Properties) durchsuchen
		try {
			// Entries of all products of the source, with active="false" ones dropped; a null
			// result throws in the loop and the catch below ends the import with result still 0.
			Vector<Properties> messages = source.getEntries(null, true);
			for (Properties message : messages) {
				String messageId = message.getProperty("id", "");

				// Keine Meldung ohne Titel
				String title = message.getProperty("title", "").trim();
				if (title.isEmpty()) {
					String msg = "Library release note "+messageId+" ("+category+") filtered (empty title)";
					Localizer.log(Level.CONFIG, msg);
					continue;
				}

				if ((excludeIds!=null) && ArrayUtil.contains(messageId, excludeIds)) {
					String msg = "Library release note "+messageId+" ("+category+") filtered (excludes)";
					Localizer.log(Level.CONFIG, msg);
					continue;
				}

				// Keine Meldungen ohne Datum
				Date date = null;
				// getEntries stores a missing date as an empty string, which fails to parse, so
				// undated entries end up here as null.
				try {date = dateFormatter.parse(message.getProperty("date"));} catch (Exception e) { date = null; }
				if (date == null) {
					String msg = "Library release note "+messageId+" ("+category+") filtered (no date)";
					Localizer.log(Level.CONFIG, msg);
					continue;
				}

				// Meldungen vor bestimmten Datum nicht uebernehmen
				try {
					// Both bounds are inclusive: an entry dated exactly on startDate or endDate is
					// kept, since before and after are strict.
					if ((startDate != null) && date.before(startDate)) {
						String msg = "Library release note "+messageId+" ("+category+") filtered (before start "+startDate+")";
						Localizer.log(Level.CONFIG, msg);
						continue;
					}
				} catch (Exception e) {
				}

				// Meldungen nach bestimmten Datum nicht uebernehmen
				try {
					if ((endDate != null) && date.after(endDate)) {
						String msg = "Library release note "+messageId+" ("+category+") filtered (after end "+endDate+")";
						Localizer.log(Level.CONFIG, msg);
						continue;
					}
				} catch (Exception e) {
				}

				// Produkt kann nur aus dem Datum bestimmt werden

				// Alle Produkte durchlaufen
				Element product = null;
				// Products are scanned from last to first, and the first one met whose date is on
				// or after the entry's date wins. With products listed as 2022-01-01, 2021-01-01,
				// 2020-01-01, an entry of 2020-06-01 fails against 2020-01-01, then matches
				// 2021-01-01. An entry later than every product date gets no product. A null
				// products vector throws and is caught by the outer catch.
				Vector<Properties> products = this.getProducts();
				for (int i=products.size()-1; i>=0; i--) {
					Properties productProperties = products.elementAt(i);
					Date fromDate = null;
					try {
						fromDate = dateFormatter.parse(productProperties.getProperty("date"));
					} catch (Exception e) {
						fromDate = null;
					}

					// Notlösung, wenn der Datum nicht gebildet werden konnte
					if (fromDate == null) {
						// An unparseable date at index 0 makes the first product the fallback, but
						// only if the scan reaches index 0 without an earlier match; other
						// unparseable products are just skipped.
						if (i == 0) product = this.getProduct(productProperties.getProperty("id", ""));
						continue;
					}

					// Passt der Datum zum aktuellen Eintrag?
					if (date.before(fromDate) || date.equals(fromDate)) {
						product = this.getProduct(productProperties.getProperty("id", ""));
						break;
					}
				}

				// Meldung nicht übernehmen, wenn kein Produkt bestimmt werden konnte
				if (product == null) {
					String msg = "Library release note "+messageId+" ("+category+") filtered (no product found)";
					Localizer.log(Level.CONFIG, msg);
					continue;
				}

				// Meldung übernehmen
				if (this.attachEntry(source, product, message, category)) {
					// Counted only when attachEntry succeeded; the product is recorded once, so
					// the sort pass below visits it a single time.
					result++;
					if (!modifiedProducts.contains(product))
						modifiedProducts.addElement(product);
				}
			}


			// Den Eintrage innerhalb der einzelnen Produkte neu sortieren
			for (Element element : modifiedProducts) {
				// Sorting waits until all entries are attached, because attachEntry appends each
				// one at the end of its product without ordering.
				this.sortEntries(element, dateFormatter);
			}


		} catch (Exception e1) {
			e1.printStackTrace();

		} finally {
			modifiedProducts.removeAllElements();
		}

		return result;
	}


	/**
	 * 
	 * @param sourceDoc
	 * @param productElement
	 * @param message
	 * @param category
	 * @return
	 */
	private boolean attachEntry(final ReleaseNotes sourceDoc, final Element productElement, final Properties message, final String category) {
		// Moves one entry, looked up by id in the source, under the given product of this
		// document: it detaches it, clears its editions to an empty string, tags it with the
		// import category and adds here any of its categories still missing. Returns false and
		// logs when the entry is not found or anything throws.
		String messageId = message.getProperty("id", "");

		try {
			// getEntry searches the entries of every product of the source and returns the first
			// with this id; detaching it next is required because JDOM refuses to add content that
			// still has a parent, and it also removes the entry from the source for good.
			Element sourceElement = sourceDoc.getEntry(messageId);
			if (sourceElement == null) {
				String msg = "Library release note "+messageId+" ("+category+") filtered (no element found)";
				Localizer.log(Level.CONFIG, msg);
				return false;
			}

			// Aus dem Quelldokumentbaum entfernen
			sourceElement.getParentElement().removeContent(sourceElement);

			// Alle Editionen wegnehmen: behaupten, der Eintrage gilte für alle Editionen !
			sourceElement.setAttribute(new Attribute("editions", ""));

			// Kategorien des Eintrags vor dem Ergänzen merken
			Vector<String> sourceCategories = StringUtils.findAll(sourceElement.getAttributeValue("categories"), "([a-zA-Z0-9]+)");
			// sourceCategories was read before this change, so the import category is not looked
			// up below. It is appended only when a categories attribute exists, e.g. "ui,net"
			// becomes "ui,net,lib" and a blank value becomes "lib".
			if (category != null) {
				String sourceCategory = sourceElement.getAttributeValue("categories");
				if (sourceCategory != null) {
					if (sourceCategory.trim().isEmpty())
						sourceElement.setAttribute("categories", category);
					else
						sourceElement.setAttribute("categories", sourceCategory + "," + category);
				}
			}


			// Kategorien, die es im eigenen Dokument noch nicht gibt, hinzufügen
			Hashtable<String, String> sourceCategoryMap = sourceDoc.getCategoryMap(true);
			
			// The target map is rebuilt on each pass, so a category added in an earlier iteration
			// is not added twice; a source category without a title gets its id as text.
			for (String sourceCategory : sourceCategories) {
				if (!this.getCategoryMap(true).containsKey(sourceCategory)) {
					String payload = sourceCategoryMap.get(sourceCategory);
					Element rootElement = this.getDocument().getRootElement();
					Element categoryElement = new Element("category");
					categoryElement.setAttribute("id", sourceCategory);
					categoryElement.setText((payload != null) ? payload : sourceCategory);
					rootElement.addContent(categoryElement);
				}
			}


			// Wechsel in den Ziel-Dokumentenbaum und einhängen (nicht sortiert !)
			productElement.addContent(sourceElement);
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			String msg = "Library release note "+messageId+" ("+category+") filtered (unknown reason)";
			Localizer.log(Level.CONFIG, msg);
		}

		return false;
	}


	/**
	 *
	 * @param productElement
	 * @param dateFormatter
	 * @return
	 */
	private boolean sortEntries(final Element productElement, final SimpleDateFormat dateFormatter) {
		// Reorders the entry children of a product with EntryDateComparator, given the current
		// time as reference; returns true only when every step ran without an exception.
		Vector<org.jdom.Element> elements = new Vector<org.jdom.Element>(0);

		boolean result = false;

		try {
			//noinspection unchecked
			List<org.jdom.Element> children = productElement.getChildren("entry");
			// The entries are copied first because getChildren returns a live list, which the
			// removals below would change while it is iterated.
			for (Element element : children)
				elements.addElement(element);

			for (Element element : elements)
				productElement.removeContent(element);

			// Einträge mit dem aktuellen Datum als Bezug neu sortieren
			Date now = new Date();
			elements.sort(new EntryDateComparator(this, dateFormatter, now));

			// Re-added in sorted order at the end of the product's content, so they follow any
			// non-entry children.
			for (Element element : elements)
				productElement.addContent(element);

			result = true;

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			elements.removeAllElements();
		}

		return result;
	}


	/**
	 *
	 * @return Vektor: Eigenschaftstabelle mit Id-Name-Date
	 */
	public Vector getProducts() {
		// Builds one Properties with id, name and date per product, in document order; null when
		// unarmed, when getElements gives null or when anything throws.
		if (!this.isArmed()) return null;

		Vector elements = new Vector<Properties>(0);

		try {
			//noinspection unchecked
			List<org.jdom.Element> nodes = this.getElements("/release_notes/product");
			if (nodes == null) return null;

			for (Element element : nodes) {
				Properties properties = new Properties();
				Attribute productId = element.getAttribute("id");
				properties.setProperty("id", productId != null ? productId.getValue() : "");

				Attribute productName = element.getAttribute("name");
				properties.setProperty("name", productName != null ? productName.getValue() : "");

				Attribute productDate = element.getAttribute("date");
				properties.setProperty("date", productDate != null ? productDate.getValue() : "");

				elements.addElement(properties);
			}

		} catch (Exception e) {
			elements.removeAllElements();
			elements = null;
		}

		return elements;
	}


	/**
	 *
	 * @param productId
	 * @return XML-Element
	 */
	public org.jdom.Element getProduct(final String productId) {
		// Returns the first product whose id attribute equals productId; a null productId matches
		// none.
		if (!this.isArmed()) return null;

		try {
			//noinspection unchecked
			List<org.jdom.Element> nodes = this.getElements("/release_notes/product");
			if (nodes == null) return null;

			for (Element node : nodes) {
				String value = node.getAttributeValue("id");
				if ((value != null) && value.equals(productId)) return node;
			}

		} catch (Exception ignored) {
		}

		return null;
	}


	/**
	 *
	 * @param entryId
	 * @return XML-Element
	 */
	public org.jdom.Element getEntry(final String entryId) {
		// The first entry with this id in document order wins, whatever product it sits under.
		if (!this.isArmed()) return null;

		try {
			//noinspection unchecked
			List<org.jdom.Element> nodes = this.getElements("/release_notes/product/entry");
			if (nodes == null) return null;

			for (org.jdom.Element node : nodes) {
				String value = node.getAttributeValue("id");
				if ((value != null) && value.equals(entryId)) return node;
			}

		} catch (Exception e) {
		}

		return null;
	}


	/**
	 *
	 * @param productId
	 * @param skipInactive
	 * @return Vektor: Eigenschaftstabelle mit Id-Date-Active-Change-Categories-Editions-Title-Text-Link[]
	 */
	public Vector getEntries(final String productId, final boolean skipInactive) {
		if (!this.isArmed()) return null;

		Vector entries = new Vector(0);

		try {
			//noinspection unchecked
			List<org.jdom.Element> nodes = (productId != null) ? this.getElements("/release_notes/product[@id=\"" + productId + "\"]/entry") : this.getElements("/release_notes/product/entry");
			if (nodes == null) return null;

			for (Element element : nodes) {
				Properties properties = new Properties();

				Attribute entryId = element.getAttribute("id");
				properties.setProperty("id", entryId != null ? entryId.getValue() : "");

				Attribute entryDate = element.getAttribute("date");
				properties.setProperty("date", entryDate != null ? entryDate.getValue() : "");

				// Only an active value of exactly "false" is skipped, and only with skipInactive;
				// the skip happens before the entry is added, so it leaves no trace in the result.
				Attribute entryActive = element.getAttribute("active");

				// Inaktive Nodes weglassen
				if (skipInactive && (entryActive != null) && entryActive.getValue().equals("false")) continue;

				properties.setProperty("active", entryActive != null ? entryActive.getValue() : "");

				Attribute entryChange = element.getAttribute("change");
				properties.setProperty("change", entryChange != null ? entryChange.getValue() : "");

				Attribute entryCategories = element.getAttribute("categories");
				properties.setProperty("categories", entryCategories != null ? entryCategories.getValue() : "");

				Attribute entryEditions = element.getAttribute("editions");
				properties.setProperty("editions", entryEditions != null ? entryEditions.getValue() : "");

				String entryTitle = element.getChildText("title");
				properties.setProperty("title", entryTitle != null ? entryTitle : "");

				// Each line child contributes its text plus a newline, so lines "a" and "b" give
				// "a\nb\n"; an entry with no text element gets an empty string.
				StringBuilder buffer = new StringBuilder(0);
				org.jdom.Element text = element.getChild("text");
				if ((text != null) && (text.getChildren("line") != null)) {
					//noinspection unchecked
					List<org.jdom.Element> lines = text.getChildren("line");
					for (Element lineElement : lines) {
						String lineValue = lineElement.getText();
						if (lineValue != null) buffer.append(lineValue).append('\n');
					}
				}
				properties.setProperty("text", buffer.toString());

				if (element.getChildren("link") != null) {
					// The number of links is not stored; the keys run link_name_1, link_url_1,
					// link_name_2 and so on, in document order.
					int counter = 1;
					//noinspection unchecked
					List<org.jdom.Element> linkElements = element.getChildren("link");
					for (Element linkElement : linkElements) {
						String linkName = linkElement.getText();
						properties.setProperty("link_name_" + counter, linkName != null ? linkName : "");

						Attribute linkUrl = linkElement.getAttribute("url");
						properties.setProperty("link_url_" + counter, linkUrl != null ? linkUrl.getValue() : "");
						counter++;
					}
				}

				entries.addElement(properties);
			}

		} catch (Exception e) {
			entries.removeAllElements();
			entries = null;
		}

		return entries;
	}


	/**
	 *
	 * @param sort
	 * @return Vektor: String[] {id, name}
	 */
	public Vector getCategories(final boolean sort) {
		if (!this.isArmed()) return null;

		Vector result = new Vector(0);

		try {
			//noinspection unchecked
			List<org.jdom.Element> nodes = this.getElements("/release_notes/category");
			if (nodes == null) return null;

			for (Element element : nodes) {
				Attribute attribute = element.getAttribute("id");
				String id = attribute != null ? attribute.getValue() : "";
				String name = element.getText();
				result.addElement(new String[]{id, name != null ? name : ""});
			}

			// Sorted by id with String's natural order, which is case-sensitive, so "Zeta"
			// precedes "alpha".
			if (sort) result.sort(Comparator.comparing(l -> ((String[]) l)[0]));

		} catch (Exception e) {
			result.removeAllElements();
			result = null;
		}

		return result;
	}


	/**
	 *
	 * @param sort
	 * @return Eigenschaftstabelle mit Id-Name
	 */
	public Hashtable getCategoryMap(final boolean sort) {
		// Maps each category id to its title; returns null whenever getCategories does.
		Vector categories = this.getCategories(sort);
		if (categories == null) return null;

		Hashtable result = new ItemMap(0);
		//noinspection unchecked
		Iterator<String[]> iterator = categories.iterator();
		while (iterator.hasNext()) {
			String[] entry = iterator.next();
			result.put(entry[0], entry[1]);
		}

		return result;
	}


	/**
	 *
	 * @return Vektor: String[] {id, name}
	 */
	public Vector getEditions() {
		// Gives the same {id, name} pairs as getCategories, but for edition elements, always in
		// document order.
		if (!this.isArmed()) return null;

		Vector result = new Vector(0);

		try {
			//noinspection unchecked
			List<org.jdom.Element> nodes = this.getElements("/release_notes/edition");
			if (nodes == null) return null;

			Iterator iterator = nodes.iterator();

			while (iterator.hasNext()) {
				org.jdom.Element element = (org.jdom.Element)iterator.next();

				Attribute attribute = element.getAttribute("id");
				String id = attribute != null ? attribute.getValue() : "";
				String name = element.getText();
				result.addElement(new String[]{id, name != null ? name : ""});
			}

		} catch (Exception e) {
			result.removeAllElements();
			result = null;
		}

		return result;
	}


	/**
	 *
	 * @return Eigenschaftstabelle mit Id-Name
	 */
	public Hashtable getEditionMap() {
		Vector editions = this.getEditions();
		if (editions == null) return null;

		// Hashtable.put replaces earlier values, so with duplicate edition ids the last one in
		// document order wins.
		Hashtable result = new Hashtable(0);
		//noinspection unchecked
		Iterator<String[]> iterator = editions.iterator();
		while (iterator.hasNext()) {
			String[] entry = iterator.next();
			result.put(entry[0], entry[1]);
		}

		return result;
	}


	/**
	 *
	 * @return Locale dieser XML-Datei
	 */
	public LocaleCode getLocale() {
		try {
			// Any exception from reading the locale attribute or from LocaleCode.parse yields
			// null.
			return LocaleCode.parse(getAttributeValue("/release_notes/@locale"));
		} catch (Exception e) {
		}

		return null;
	}


	/**
	 *
	 * @param defBuffer
	 * @param map
	 * @return Auflösung
	 */
	public String resolveNames(final String defBuffer, final Hashtable map) {
		// Ersetzt in einem String, der Kommas und Spaces als Trenner enthält, die Komponenten mit einem Map-Wert

		StringBuilder buffer = new StringBuilder();
		// Commas and spaces both delimit, and runs of them give no empty tokens: "a, b,,c" with a
		// mapped to "A" yields "A, b, c". Map values are cast to String, and unmapped tokens are
		// kept as they are.
		StringTokenizer tokenizer = new StringTokenizer(defBuffer, ", ");

		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			String mapEntry = (String)map.get(token);
			buffer.append((mapEntry != null) ? mapEntry : token);
			if (tokenizer.hasMoreTokens()) buffer.append(", ");
		}

		return buffer.toString();
	}


	/**
	 *
	 * @return Vektor: String[] {id, name}
	 */
	public Vector getTypes() {
		// Fixed list of the five type ids, with labels looked up under ReleaseNotesDialog keys
		// named like the constants; it does not depend on the document and is never null.
		Vector result = new Vector(0);

		result.addElement(new String[]{TYPE_NEW, Localizer.getString(ReleaseNotesDialog.class, "TYPE_NEW")});
		result.addElement(new String[]{TYPE_ENHANCEMENT, Localizer.getString(ReleaseNotesDialog.class, "TYPE_ENHANCEMENT")});
		result.addElement(new String[]{TYPE_BUGFIX, Localizer.getString(ReleaseNotesDialog.class, "TYPE_BUGFIX")});
		result.addElement(new String[]{TYPE_SECURITY, Localizer.getString(ReleaseNotesDialog.class, "TYPE_SECURITY")});
		result.addElement(new String[]{TYPE_MISC, Localizer.getString(ReleaseNotesDialog.class, "TYPE_MISC")});

		return result;
	}


	/**
	 *
	 * @return Eigenschaftstabelle mit Id-Name
	 */
	public Hashtable getTypeMap() {
		// Maps each type id to its localized label.
		Vector types = this.getTypes();
		if (types == null) return null;

		Hashtable result = new Hashtable(0);
		//noinspection unchecked
		Iterator<String[]> iterator = types.iterator();
		while (iterator.hasNext()) {
			String[] entry = iterator.next();
			result.put(entry[0], entry[1]);
		}

		return result;
	}

}

// end-of-file
