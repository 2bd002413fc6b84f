/*
 * Compares a backup file with the connected target database and fills a dialog's paired source and
 * target labels and check icons. doInBackground first reads the target's schema properties,
 * product and per-table row counts. It then opens the backup, either as the first zip entry or as
 * a plain file, imports it through a DatabaseExporter and reads its application, license, database
 * and tabledata elements for the source side. Four checks (id, schema, edition, empty tables)
 * choose the OK or FAIL icons. done reads the success flag that doInBackground sets and updates
 * the footer and status bar.
 */
package com.lf.commons.backup.format;

import com.lf.commons.xml.XmlUtil;
import com.lf.commons.core.Localizer;
import com.lf.commons.db.ConnectionDescriptor;
import com.lf.commons.db.DBUtils;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.db.export.DatabaseExporter;
import com.lf.commons.db.update.SchemaProps;
import com.lf.commons.ui.BackgroundTask;
import com.lf.commons.ui.IconLoader;
import com.lf.commons.ui.ProgressHandle;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.swing.status.MessageType;
import com.lf.commons.util.DeployConfig;
import com.lf.commons.util.StringUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.zip.ZipInputStream;

import javax.swing.ImageIcon;

import org.jdom.Element;

class DatabaseInfoWorker extends BackgroundTask
{
	 /**
	  * Written only at the end of doInBackground; done uses it to choose the footer button state
	  * and the status message.
	  */
	 private boolean success = false;
	 final com.lf.commons.ui.ProgressHandle app;
	 final StatusBar license;
	 final DatabaseInfoDialog dialog;
	 
	 DatabaseInfoWorker(DatabaseInfoDialog dialog, int priority, final com.lf.commons.ui.ProgressHandle app, final StatusBar license)
	 {
		   super(priority);
		   this.dialog = dialog;
		   this.app = app;
		   this.license = license;
	  }
	
	  @Override
	  public Object doInBackground()
	  {
		// All checks start false, so a check that an exception skips still shows the FAIL icon.
		boolean idMatches = false, schemaMatches = false, editionOk = false;
		boolean tablesEmpty = false;
		SchemaProps schemaProps = null;
		try
		{
			DatabaseDialect dialect = dialog.descriptor.getDialect();
			final ConnectionDescriptor connectionInfo = dialect.createDescriptor(dialog.descriptor);
			Vector tables = dialect.getTables();
			String[] extraNames = dialect.getExtraNames();
			Connection connection = dialog.descriptor.connect();
			schemaProps = dialect.readSchemaProps(dialog.descriptor, connection);
			// The connection is needed only for the schema properties; the exporter created below
			// works from the descriptor.
			DBUtils.closeConnection(connection);
			dialog.labelAppNameTarget_I18N.setText(dialog.app != null ? dialog.app.getName() : "");
			dialog.labelLicenseTarget_I18N.setText(dialog.license != null ? dialog.license.getLabel() : "");
			dialog.labelSchemaTarget_I18N.setText(schemaProps != null ? schemaProps.getSchemaVersion() : "");
			dialog.labelConnectionTarget_I18N.setText(connectionInfo.getDisplayName(""));
			dialog.labelDBHostTarget_I18N.setText(dialog.descriptor.getHost());
			String product = dialog.descriptor.getProductName(), version = dialog.descriptor.getProductVersion();
			product = product == null ? "" : product;
			version = version == null ? "" : version;
			// The version is used alone when it already begins with the product name,
			// case-insensitively: product "Db" with version "db 5" gives "db 5", while version "5"
			// gives "Db 5".
			String dialogLabel = version.toLowerCase().startsWith(product.toLowerCase()) ? version : product + " " + version;
			dialog.labelDBTarget_I18N.setText(dialogLabel);
			dialog.labelDBTarget_I18N.setToolTipText(dialogLabel);

			dialog.exporter = new DatabaseExporter(dialog.descriptor, tables, null, extraNames, dialog.app, dialog.license, true, true, true, null);
			// Values are cast to Integer and summed: tables A=3 and B=0 give 2 tables and 3 rows,
			// so tablesEmpty is false. An empty map gives 0 rows, which counts as empty.
			Hashtable rowCounts = dialog.exporter.tableRowCounts(null);
			int rows = 0;
			Enumeration keys = rowCounts.keys();
			while(keys.hasMoreElements())
				rows += ((Integer)rowCounts.get(keys.nextElement())).intValue();
			dialog.labelTablesTarget_I18N.setText(Localizer.getString(DatabaseInfoDialog.class, "DB_TOTALS", new String[]{"(%tables%)", "(%rows%)"}, new String[]{String.valueOf(rowCounts.size()), String.valueOf(rows)}));
			tablesEmpty = rows == 0;
			InputStream is = null;
			// 2 means the file is read as plain data; 4 means a zip entry was found and the stream
			// is positioned at it.
			int iskind = 2;
			java.io.FileInputStream fis = new java.io.FileInputStream(dialog.backupFile);
			ZipInputStream zis = null;
			// the backup file may be zipped or plain; fall back to reading it directly
			try
			{
				// For a non-zip file getNextEntry returns null or throws; either way iskind stays
				// 2.
				zis = new ZipInputStream(fis);
				if(zis.getNextEntry() != null)
				{
					is = zis;
					iskind = 4;
				}
			}
			catch(Exception e)
			{
			}
			// Probing as a zip has consumed bytes, so both streams are closed and the file is
			// reopened from its start. If the ZipInputStream constructor failed, zis is null and
			// that close error is ignored.
			if(iskind == 2)
			{
				try
				{
					zis.close();
				}
				catch(Exception e)
				{
				}
				try
				{
					fis.close();
				}
				catch(Exception e)
				{
				}
				is = Files.newInputStream(dialog.backupFile.toPath());
			}

			Properties props = new Properties();
			props.setProperty("PARAM_ENCODING", "UTF-8");
			dialog.exporter.importFrom(is, props);
			Element element = dialog.exporter.applicationElement();
			Localizer.log(Level.CONFIG, "elem_application=\n" + XmlUtil.format(element, String.valueOf(StandardCharsets.ISO_8859_1), null));
			if(element != null)
			{
				// A missing child makes getChild return null and throws here. The outer catch then
				// leaves the remaining labels unset and the remaining checks false.
				String name = element.getChild("name").getText();
				String version_ = element.getChild("version").getText();
				String build = element.getChild("build").getText();
				dialog.labelAppNameSource_I18N.setText(DeployConfig.formatVersion(name, version_, build));
				idMatches = StringUtils.isSameId(element.getChild("id").getText(), dialog.expectedId);

				String schema = element.getChild("schema_version").getText();
				// When the target schema properties could not be read, the backup's schema is
				// compared with the empty string.
				schemaMatches = schema.equals(schemaProps != null ? schemaProps.getSchemaVersion() : "");
				dialog.labelSchemaSource_I18N.setText(schema);
			}
			element = dialog.exporter.licenseElement();
			Localizer.log(Level.CONFIG, "elem_license=\n" + XmlUtil.format(element, String.valueOf(StandardCharsets.ISO_8859_1), null));
			if(element != null)
			{
				String productType = element.getChild("product_type").getText();
				dialog.labelLicenseSource_I18N.setText(productType);
			}
			element = dialog.exporter.databaseElement();
			Localizer.log(Level.CONFIG, "elem_database=\n" + XmlUtil.format(element, String.valueOf(StandardCharsets.ISO_8859_1), null));
			if(element != null)
			{
				String connectionName = element.getAttributeValue("name");
				dialog.labelConnectionSource_I18N.setText(connectionName);
				String hostname = element.getChild("server").getChild("hostname").getText();
				dialog.labelDBHostSource_I18N.setText(hostname);
				product = element.getChild("product").getChild("name").getText();
				product = product == null ? "" : product;
				version = element.getChild("product").getChild("version").getText();
				version = version == null ? "" : version;
				String version_ = version.toLowerCase().startsWith(product.toLowerCase()) ? version : product + " " + version;
				dialog.labelDBSource_I18N.setText(version_);
				dialog.labelDBSource_I18N.setToolTipText(version_);
				
				dialog.tableDataElement = dialog.exporter.tabledataElement();
				Localizer.log(Level.CONFIG, "elem_tabledata=\n" + XmlUtil.format(dialog.tableDataElement, String.valueOf(StandardCharsets.ISO_8859_1), null));

				// The tables and rows attributes must be present and numeric; otherwise parseInt
				// throws and editionOk stays false.
				int tableCount = Integer.parseInt(dialog.tableDataElement.getAttributeValue("tables"));
				rows = Integer.parseInt(dialog.tableDataElement.getAttributeValue("rows"));
				dialog.labelTablesSource_I18N.setText(Localizer.getString(DatabaseInfoDialog.class, "DB_TOTALS", new String[]{"(%tables%)", "(%rows%)"}, new String[]{String.valueOf(tableCount), String.valueOf(rows)}));
				// Both labels are built the same way, so an exact match means the same product and
				// version text.
				editionOk = version_.equals(dialogLabel);
				if(!editionOk)
				{
					// A mismatch is still accepted when no edition checker is set or when it
					// reports -1 as supported.
					if(dialog.editionChecker == null || dialog.editionChecker.isSupported(-1))
					{
						editionOk = true;
					}
				}
			}
		}
		catch(Throwable e)
		{
			// The stack trace is only printed. Execution continues so that the icons reflect
			// whichever checks completed.
			e.printStackTrace();
		}
		ImageIcon imageIcon;
		if(idMatches)
			imageIcon = (ImageIcon)IconLoader.getInstance().getIcon(String.valueOf(DatabaseInfoDialog.ICON_OK));
		else
			imageIcon = (ImageIcon)IconLoader.getInstance().getIcon(String.valueOf(DatabaseInfoDialog.ICON_FAIL));
		dialog.labelProgramVersionIcon_I18N.setIcon(imageIcon);
		if(schemaMatches)
			imageIcon = (ImageIcon)IconLoader.getInstance().getIcon(String.valueOf(DatabaseInfoDialog.ICON_OK));
		else
			imageIcon = (ImageIcon)IconLoader.getInstance().getIcon(String.valueOf(DatabaseInfoDialog.ICON_FAIL));
		dialog.labelSchemaVersionIcon_I18N.setIcon(imageIcon);
		if(editionOk)
			imageIcon = (ImageIcon)IconLoader.getInstance().getIcon(String.valueOf(DatabaseInfoDialog.ICON_OK));
		else
			imageIcon = (ImageIcon)IconLoader.getInstance().getIcon(String.valueOf(DatabaseInfoDialog.ICON_FAIL));
		dialog.labelEditionIcon_I18N.setIcon(imageIcon);
		if(tablesEmpty)
			imageIcon = (ImageIcon)IconLoader.getInstance().getIcon(String.valueOf(DatabaseInfoDialog.ICON_OK));
		else
		{
			imageIcon = (ImageIcon)IconLoader.getInstance().getIcon(String.valueOf(DatabaseInfoDialog.ICON_FAIL));
	
			// The schema-management link is offered only when the target has rows and the dialog
			// has an action for it.
			if(dialog.manageSchemaAction!=null)
			{
				dialog.manageSchemaLink.setText(Localizer.getString(DatabaseInfoDialog.class, "MANAGE_SCHEMA"));
				dialog.manageSchemaLink.setToolTipText(Localizer.getString(DatabaseInfoDialog.class, "MANAGE_SCHEMA"));
				dialog.manageSchemaLink.setVisible(true);
			}
		}
		dialog.labelTablesEmptyIcon_I18N.setIcon(imageIcon);

		// schemaMatches is left out on purpose: a schema mismatch only sets its icon and does not
		// block success.
		success = (idMatches && editionOk && tablesEmpty);
		return null;
	 }

	  @Override
	  public void done()
	  {
		app.getProgressBar().setIndeterminate(false);
		// With a selected source the finish button depends on success; without one the cancel
		// button does.
		if(dialog.getSelectedSource() != null)
		{
			dialog.footer.setFinishEnabled(success);
		}
		else
		{
			dialog.footer.setCancelEnabled(success);
		}
		if(success)
			license.show(Localizer.getString(DatabaseInfoDialog.class, "MSG_SUCCESS"), MessageType.SUCCESS);
		else
			license.show(Localizer.getString(DatabaseInfoDialog.class, "MSG_ERROR"), MessageType.ERROR);
		// the dialog fits the values and the outcome once the status bar shows it
		javax.swing.SwingUtilities.invokeLater(() -> {
			dialog.pack();
			dialog.setLocationRelativeTo(dialog.getOwner());
		});
	}
}
