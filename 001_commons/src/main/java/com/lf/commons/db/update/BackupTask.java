/*
 * Restores database content from a bundled backup resource as an update step. execute first calls
 * importResource, which loads the resource, unzipping it if it is an archive, into a
 * DatabaseExporter. That step keeps the exporter and its table-data element in fields. execute
 * then hands both fields to an ImportBackupTask, runs it on the calling thread and logs its
 * messages. importResource must run first, because the write step reads the state it leaves
 * behind.
 */
package com.lf.commons.db.update;

import com.lf.commons.core.Localizer;
import com.lf.commons.db.export.DatabaseExporter;
import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.DatabaseDialect;
import com.lf.commons.printing2.TaskMonitor;
import com.lf.commons.printing2.ImportBackupTask;
import com.lf.commons.xml.XmlFormatter;

import java.io.InputStream;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Objects;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.zip.ZipInputStream;

import org.apache.commons.vfs2.FileObject;
import org.jdom.Element;

public class BackupTask implements UpdateTask {
	public static final String PARAM_LOCATOR = "LOCATOR";
	public static final String PARAM_RESOURCE = "RESOURCE";
	
	/**
	 * Both fields are set by importResource and consumed by the write step in execute, so an
	 * instance holds the state of its most recent run.
	 */
	private DatabaseExporter dbData = null;
	private Element tabledata = null;

  private String[] conditionclasses;
  @Override
  public void setConditionClasses(String[] c) {
  	this.conditionclasses=c;
  }
  @Override
  public String[] getConditionClasses() {
  	return conditionclasses;
  }
	
	@Override
	public boolean execute(AbstractDatabase db, Connection con, Properties props) {
		String locator = props.getProperty(PARAM_LOCATOR, "");
		String resource = props.getProperty(PARAM_RESOURCE, "");
		
		//import the backup
		boolean result = importResource(db, locator, resource);
		
		if (result) {
			// write data
			TaskMonitor t = ImportBackupTask.create(null, null, null, resource, db, dbData, tabledata, true);
			if(t != null && t.getTask() != null) {
	      t.getTask().run();
				// Success requires the task to finish with status 2; any other status makes the
				// step fail.
				result = (t.getStatus() == 2) ? true : false;
				// protocol
				try {
		      Vector msg = t.getMessages();
		      if(msg != null) {
		        Enumeration enu = msg.elements();
		        String logtext[];
		        while(enu.hasMoreElements()) {
		          // Each message is a two-element array: the text, then a kind; "err" is logged as
		          // a warning and anything else as info.
		          logtext = (String[])enu.nextElement();
		          Localizer.log((logtext[1].equals("err")) ? Level.WARNING : Level.INFO, logtext[0]);
		        }
		      }
				}catch (Exception e) { e.printStackTrace(); }
			}
			else {
				result = false;
			}
    }

		return result;
	}

	
	private boolean importResource(AbstractDatabase db, String locator, String resource) {
		InputStream is = null;
		ZipInputStream zis = null;
		boolean result = false;
    	try {
    		DatabaseDialect bd = db.getDialect();
    		Vector groups = bd.getTableGroups();
    		String[] filterUserTables = bd.getFilterUserTables();
    		// The exporter is configured from the dialect's table groups and user-table filter.
    		dbData = new DatabaseExporter(db, groups, null, filterUserTables, null, null, true, true, true, null);

			// The resource is looked up relative to the class named by the locator. An unknown
			// class or a missing resource throws, and the catch below turns that into a false
			// result.
			String url = Objects.requireNonNull(Class.forName(locator).getResource(resource)).toString();
	    	FileObject fo = Localizer.getFileSystemManager().resolveFile(url);
	    	is = fo.getContent().getInputStream();
	    	int resourcetype = 2;
	    	try {
	    		zis = new ZipInputStream(is);
	    		// If the stream yields a zip entry, the data is read from that first entry instead
	    		// of the raw stream.
	    		if (zis.getNextEntry() != null) {
		    		resourcetype = 4;
		    		is = zis;
	    		}
		    }catch(Exception e) {}

			// not a zip archive: reopen the resource as plain stream
			if (resourcetype == 2) {
				try {zis.close();}catch(Exception e) {}
				try {is.close();}catch(Exception e) {}
		    	is = fo.getContent().getInputStream();
			}
	    	
    		Properties exprops = new Properties();
    		exprops.setProperty("PARAM_ENCODING", "UTF-8");
			dbData.importFrom(is, exprops);

			Element application = dbData.applicationElement();
			Localizer.log(Level.CONFIG, "elem_application=\n" + XmlFormatter.format(application, "ISO-8859-1", null));
			
			Element database = dbData.databaseElement();
			Localizer.log(Level.CONFIG, "elem_database=\n" + XmlFormatter.format(database, "ISO-8859-1", null));

			tabledata = dbData.tabledataElement();
			Localizer.log(Level.CONFIG, "elem_tabledata=\n" + XmlFormatter.format(tabledata, "ISO-8859-1", null));
			
			// The import counts as successful only if the resource produced a table-data element.
			result = (tabledata != null);
		}catch(Throwable t) {
			t.printStackTrace();
		}

		return result;
	}
}
