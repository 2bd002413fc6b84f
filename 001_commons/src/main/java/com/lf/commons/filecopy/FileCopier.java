package com.lf.commons.filecopy;

import com.lf.commons.core.Localizer;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.docking.Dockable;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.io.FileUtils;
import com.lf.commons.printing2.TaskMonitor;
import com.lf.commons.util.ArrayUtil;
import com.lf.commons.util.StringUtils;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSFileSystemManager;
import com.lf.vfslib.net.VFSUtils;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.Icon;

import org.apache.commons.vfs2.FileObject;

/**
 * Copies or moves files, directories and network files/folders to local or network locations.
 *
 */
public class FileCopier implements Runnable{
	public static final int MODE_SKIP =                 1;
	public static final int MODE_OVERWRITE =            2;
	public static final int MODE_ASK =                  3;

	public static final int BUFFER_SIZE =               4096;
	
	private TaskMonitor task =                          null;
	private Object[] sources =                          null;
	private Object[] targets =                          null;
	private VFSConnection connection =                  null;
	private boolean move =                              false;
	private long totalLength =                          0;

	private final int maxEntries =                      100; //dfl 100
	private final int maxLength =                       (int)Math.pow(1024, 3); //dfl 1GB

	private Dockable parent =                           null;
	private int overwriteMode =                         -1;
	private final byte[] copyBuffer =                   new byte[BUFFER_SIZE];
	private String errorMessage =                       null;
	private int copiedCount =                           0;
	private int ignoredCount =                          0;

	/**
	 * Constructs a new File Copier which then can be used to create a background process.
	 */
	@I18nBundle(
			entries = {
					  @I18nEntry(key = "SCANNING", text = "Scanning for entries to be copied..." )
					, @I18nEntry(key = "SCANNING_MOVE", text = "Scanning for entries to be moved..." )
					, @I18nEntry(key = "ASK_MAX_ENTRIES", text = "<html>Do you really want to process %count% entries?<br></html>" )
					, @I18nEntry(key = "ASK_MAX_LENGTH", text = "<html>Do you really want to process %length% bytes of data?<br></html>" )
					, @I18nEntry(key = "PATHS_INVALID", text = "Targets paths are invalid" )
					, @I18nEntry(key = "SOURCES_INVALID", text = "Source entries are invalid" )
					, @I18nEntry(key = "OVERWRITE_CLI_ASK", text = "Override mode invalid for CLI environment" )
					, @I18nEntry(key = "OVERWRITE_INVALID", text = "Override mode invalid" )
					, @I18nEntry(key = "ERROR_ENTRY", text = "Error while processing %entry%" )
					, @I18nEntry(key = "PROCESSING", text = "Copying %entry%" )
					, @I18nEntry(key = "PROCESSING_MOVE", text = "Moving %entry%" )
					, @I18nEntry(key = "WRITTEN_SINGLE", text = "Created %count% file" )
					, @I18nEntry(key = "WRITTEN_MULTI", text = "Created %count% files" )
					, @I18nEntry(key = "IGNORED_SINGLE", text = ", ignored %count% file" )
					, @I18nEntry(key = "IGNORED_MULTI", text = ", ignored %count% files" )
					, @I18nEntry(key = "COPY_ENTRIES", text = "Copy Entries" )
					, @I18nEntry(key = "MOVE_ENTRIES", text = "Move Entries" )
					, @I18nEntry(key = "UNEXPECTED_ERROR", text = "Unexpected error, check log" )
					, @I18nEntry(key = "CANCELLED", text = "Copying was cancelled" )
					, @I18nEntry(key = "CANCELLED_MOVE", text = "Moving was cancelled" )
		}
	)
	public FileCopier(){
		
	}
	
	/**
	 * Calls the default finalizer.
	 */
	@Override
	protected void finalize() throws Throwable{
		super.finalize();
	}

	/**
	 * Runs the copying - either locally or on a remote file system (or back or between them).
	 */
	@Override
	public void run(){
		if (!validate()) return;

		String s = null;
		Vector vEntries = new Vector(0);
		VFSFileSystemManager mNetwork = VFSLibSettings.getManagerNetwork();

		try{
			int entriesCount = 0;
			totalLength = 0;
			Vector v = new Vector(0); //collector for the sub entries

			if (move) setMessage(Localizer.getText(FileCopier.class,"SCANNING_MOVE")); //let the file system scanner run
			else setMessage(Localizer.getText(FileCopier.class,"SCANNING")); //let the file system scanner run

			for(int i = 0; i < sources.length; i++){
				if (sources[i] instanceof File){
					if (((File)sources[i]).isDirectory()){
						try{
							collectFiles(v, (File)sources[i]);
						}catch(Exception e){
							//ignored
						}
						// Collection errors are swallowed so a partly read tree is still copied;
						// only a cancel stops the run here.
						if (task.isCancelled()){
							throw new InterruptedException();
						}
					}else{
						v.addElement(sources[i]);
					}
				}else{
					FileObject fo = (FileObject)sources[i];
					if (VFSUtils.isDirectory(fo, false)){
						try{
							collectFiles(v, fo);
						}catch(Exception e){
							//ignored
						}
						if (task.isCancelled()){
							throw new InterruptedException();
						}
					} else{
						v.addElement(sources[i]);
					}
				}

				//We have the list of the current source, assign the targets now
				for(Enumeration e = v.elements(); e.hasMoreElements(); ){
					Object o = e.nextElement();
					// Slot 0 holds the top-level source, slot 1 the collected entry, slots 2.. one
					// resolved target per target path; a null target slot means this entry is
					// skipped for that target.
					Object[] oArray = new Object[targets.length + 2];

					oArray[0] = sources[i];
					oArray[1] = o;
					vEntries.addElement(oArray);

					//What kind of sub entry do we have here?
					if (o instanceof File){
						// Only files count towards the entry count and totalLength; directories
						// are listed but add nothing.
						if (((File)o).isFile()){
							entriesCount++;
							totalLength += ((File)o).length();
						}
					} else{
						FileObject fo = (FileObject)o;
						if (VFSUtils.isFile(fo, false)){
							entriesCount++;
							totalLength += VFSUtils.getLength(fo, 0);
						}
					}
				}

				v.removeAllElements();
			}

			//Do we have more file entries than reasonably stated above and is the task not running in headless mode?
			if (!GraphicsEnvironment.isHeadless()){
				boolean bAskForContinue = false;

				// maxLength is 1024^3 = 1,073,741,824 bytes; the prompt only appears when a
				// display is present.
				if (entriesCount > maxEntries || totalLength > maxLength) bAskForContinue = true;
				if (bAskForContinue){
					// When both limits are exceeded only the entry count is shown.
					if (entriesCount > maxEntries) s = Localizer.getText(FileCopier.class,"ASK_MAX_ENTRIES").replaceAll("(%count%)", String.valueOf(entriesCount));
					else s = Localizer.getText(FileCopier.class,"ASK_MAX_LENGTH").replaceAll("(%length%)", String.valueOf(totalLength));

					//Ask now, continue?
					ChoiceDialog q = ChoiceDialog.showQuestion(parent.getComponent());
					q.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_COPIER_MAX"));
					q.setMessage(s);
					q.bindCloseKey(27);
					Localizer.getHelpBroker().enableHelpKey(q);
					q.addStandardButton(3).setName("BUTTON_YES");
					q.addStandardButton(2).setName("BUTTON_CANCEL");
					q.focusButton(1);

					String helpTopic = "Commons_CopierAskMax";
					Localizer.register(helpTopic, q);
					int selection = q.showAndGetChoice();
					Localizer.unregister(helpTopic);
					int actionCode = selection;

					//Did the user say no to the questions?
					if (actionCode == 1 || actionCode == -1){
						throw new InterruptedException();
					}
				}//Else just go on with the files copied
			}

			//Resolve the targets; existing ones are kept or asked about unless all of them shall be overwritten
			{
				int lastAction = -1;

				//Do we have files which would be overriden for one of the entries, ask about targets which would be overwritten
				for(Enumeration e = vEntries.elements(); e.hasMoreElements(); ){
					Object[] o = (Object[])e.nextElement();
					for(int x = 0; x < targets.length; x++){
						//Build the target file
						//Get away the base path from the source
						String sBase = null;
						if (o[0] instanceof File){
							File fRootSource = ((File)o[0]).getParentFile();
							sBase = o[1].toString().substring(fRootSource.toString().length());
							if (sBase.startsWith(File.separator)) sBase = sBase.substring(1);
						} else{
						  FileObject foRootSource = VFSUtils.getParent((FileObject)o[0]);
						  sBase = String.valueOf(o[1]).substring(String.valueOf(foRootSource).length()); //remove network
						  if (sBase.startsWith("/")) sBase = sBase.substring(1);
						}

						//Target in place
						Object foTarget = null;
						if (targets[x] instanceof File) foTarget = new File(targets[x].toString() + File.separator + sBase);
						else foTarget = mNetwork.resolveFile(((FileObject)targets[x]).getName().getURI() + "/" + sBase, connection);

						//Does the target exist and we need to ask?
						boolean bExists = false;
						if (foTarget instanceof File){
							bExists = ((File)foTarget).isFile() && ((File)foTarget).exists();
						} else{
							bExists = VFSUtils.isFile((FileObject)foTarget, false) && VFSUtils.exists((FileObject)foTarget, false);
						}

						if (bExists){
							if (overwriteMode == MODE_SKIP) foTarget = null; //= Skip
							//Ask
							else if (overwriteMode == MODE_ASK){
								//Ask unless the last action was overwrite all or keep all
								if (lastAction == -1 || (lastAction != MODE_SKIP && lastAction != FileCopier.MODE_ASK)){
									int newAction = askOverwrite(foTarget);
									//Keep / keep all?
									if (newAction == 2 || newAction == 3){
										foTarget = null;
									}else if (newAction == 4 || newAction == -1){ //cancel
										throw new InterruptedException();
									}
									lastAction = newAction;

								}else{
									//Keep all
									if (lastAction == FileCopier.MODE_ASK) foTarget = null;
								}
							} //Else overwrite
						}

						// A null target slot makes copyEntries skip this entry for this target.
						o[x + 2] = foTarget;
					}
				}

			}

			//Now copy the files to all targets
			int actionCode = copyEntries(vEntries);
			if (actionCode == 6){ //Cancelled
				throw new InterruptedException();
			}else if (actionCode == 5){ //Error
				setState(5, errorMessage);
				return;
			}

			//We are done
			task.setProgress(100.0F);

			String sProcessed;
			if (copiedCount == 1) sProcessed = Localizer.getText(FileCopier.class,"WRITTEN_SINGLE").replaceAll("(%count%)", String.valueOf(copiedCount));
			else sProcessed = Localizer.getText(FileCopier.class,"WRITTEN_MULTI").replaceAll("(%count%)", String.valueOf(copiedCount));
			if (ignoredCount == 1) sProcessed += Localizer.getText(FileCopier.class,"IGNORED_SINGLE").replaceAll("(%count%)", String.valueOf(ignoredCount));
			else if (ignoredCount >= 2) sProcessed += Localizer.getText(FileCopier.class,"IGNORED_MULTI").replaceAll("(%count%)", String.valueOf(ignoredCount));

			setState(2, sProcessed);
		}catch(Exception e){
			// The class name is compared exactly, so subclasses of InterruptedException are
			// reported as unexpected errors.
			if (e.getClass().getName().equals("java.lang.InterruptedException")){
				s = Localizer.getText(FileCopier.class,"CANCELLED");
				if (move)s = Localizer.getText(FileCopier.class,"CANCELLED_MOVE");

				setState(6, s);
			}else{
				setState(5, Localizer.getText(FileCopier.class,"UNEXPECTED_ERROR"));
				e.printStackTrace();
			}

			return;
		}finally{
			//Called *after* the final state was set!
			vEntries.removeAllElements();
		}
	}

	/**
	 * Collects the files to be copied from the given directory. This is a helper to process sub level directory entries as well.
	 *
	 * @param v Vector to collect the files
	 * @param dir Directory to be processed
	 */
	private void collectFiles(Vector v, File dir){
		if (task.isCancelled()) return; //Cancelled?
		if (dir == null || v == null) return;

		// The root is only added when the collector is empty, so it is added once per source;
		// run() empties the collector after each source for this reason.
		if (v.isEmpty()) v.add(dir); //Add the root directory
		if (!dir.exists() || !dir.isDirectory()) return;

		File[] fArray = FileUtils.listFiles(dir);
		for(int x = 0; x < fArray.length; x++){
			v.add(fArray[x]);
			// Recursion is depth first, so a directory always comes before its children in the
			// list, and copyEntries creates folders before writing files into them.
			if (fArray[x].isDirectory()) collectFiles(v, fArray[x]);

			if (task.isCancelled()) break;
		}
	}

	/**
	 * Collects the files to be copied from the given directory. This is a helper to process sub level directory entries as well.
	 *
	 * @param v Vector to collect the files
	 * @param dir File object to be processed
	 */
	private void collectFiles(Vector v, FileObject dir){
		if (task.isCancelled()) return; //Cancelled?
		if (dir == null || v == null) return;

		if (v.isEmpty()) v.add(dir); //Add the root directory
		if (!VFSUtils.exists(dir, false) || !VFSUtils.isDirectory(dir, false)) return;

		try{
			FileObject[] foArray = VFSUtils.getChildren(dir);
			for(int x = 0; x < foArray.length; x++){
				v.add(foArray[x]);
				if (VFSUtils.isDirectory(foArray[x], false)) collectFiles(v, foArray[x]);

				if (task.isCancelled()) break;
			}

		}catch(Exception e){
			//Skip entry
			return;
		}
	}

	/**
	 * Copies all known entries.
	 *
	 * @param vEntries Entries with their targets
	 *
	 * @return Status code of the operation
	 */
	@SuppressWarnings("unchecked")
	private int copyEntries(Vector vEntries){
		byte[] buffer = copyBuffer;
		int length = 0;
		Vector inputStreams = new Vector(0);
		Vector targets = new Vector(0);
		Vector vDirectoryDelete = new Vector(0);
		int returnValue = 2; //Finished
		long processedCount = 0;
		Object currentEntry = null;
		copiedCount = 0;

		try{
			for (Enumeration en = vEntries.elements(); en.hasMoreElements();){
				boolean isDirectory = true;
				Object[] oArray = (Object[]) en.nextElement();
				Object source = oArray[1];

				String info = Localizer.getText(FileCopier.class, "PROCESSING");
				if (move) info = Localizer.getText(FileCopier.class, "PROCESSING_MOVE");

				//Update state with the currently processed item
				if (source instanceof File){
					info = StringUtils.replaceAll(info, "(%entry%)", FileUtils.getDisplayPath(((File) source).getAbsolutePath()));
					setMessage(info);
				}else{
					info = StringUtils.replaceAll(info, "(%entry%)", VFSUtils.getDisplayURIWithoutCredentials((FileObject) source, connection));
					setMessage(info);
				}

				//Build the targets for this entry
				targets.removeAllElements();
				for(int i = 2; i < oArray.length; i++){
					if (oArray[i] != null) targets.addElement(oArray[i]);
					else ignoredCount++;
				}
				if (targets.isEmpty()) continue;

				//Is this a directory?
				if (source instanceof File) isDirectory = ((File)source).isDirectory();
				else isDirectory = VFSUtils.isDirectory((FileObject)source, false);

				if (!isDirectory){
					//Special - MOVE on same VFS server - try rename
					if (move && source instanceof FileObject && targets.size() == 1
							&& targets.elementAt(0) instanceof FileObject
							&& VFSUtils.isSameServer((FileObject)source, (FileObject)targets.elementAt(0))){
						try{
									long l = VFSUtils.getLength((FileObject)source, 0);
									Localizer.log(Level.CONFIG, "Moving network file " + VFSUtils.getDisplayURIWithoutCredentials((FileObject)source, null)
											+ " on server using FileObject.moveTo()");
									((FileObject)source).moveTo((FileObject)targets.elementAt(0));
									copiedCount++;

									processedCount += l;
									// The moved file's length counts towards progress as if its
									// bytes had been copied, keeping the percentage against
									// totalLength consistent.
									float fProcessed = TaskMonitor.getPercentage(0, totalLength, processedCount);
									task.setProgress(fProcessed);
									continue;
						}catch (Exception ne){
							ne.printStackTrace();
						}
					}

					//A direct move of the entry was not available, copy & delete it
					if (move) Localizer.log(Level.CONFIG, "Direct move did not work, copy and delete manually");

					//Build all target outputs
					inputStreams.removeAllElements();

					for(Enumeration eTarget = targets.elements(); eTarget.hasMoreElements();){
						Object target = eTarget.nextElement();
						currentEntry = target;
						if (target instanceof File){
							// copiedCount is raised when the output is opened, before any byte is
							// written, so it counts opened targets, not finished ones.
							inputStreams.addElement(Files.newOutputStream(((File)target).toPath()));
							copiedCount++;
						} else{
							//Set the content length attribute if the target requires it
							FileObject fo = (FileObject)target;
							try{
								long lLength = -1;
								if (source instanceof File) lLength = ((File)source).length();
								else lLength = ((FileObject)source).getContent().getSize();

								// Some targets need the size up front; a failure getting or
								// setting it is ignored and the write still goes ahead.
								if (VFSUtils.isContentLengthRequired(fo)) fo.getContent().setAttribute("Content-Length", lLength);
							}catch(Exception e){
								//ignore
							}

							inputStreams.addElement(fo.getContent().getOutputStream());
							copiedCount++;
						}
					}

					//Read the current file and write to the outputs now
					InputStream is;
					if (source instanceof File) is = Files.newInputStream(((File)source).toPath());
					else is = ((FileObject)source).getContent().getInputStream();

					//Run in loop until finished
					boolean complete = false;
					while(true){
						// On cancel the loop stops with a partly written target; the streams are
						// still closed below, the partial targets are removed and the source is kept.
						if (task.isCancelled()) break;

						currentEntry = source; //Input ?

						//Read the next buffer length
						length = is.read(buffer, 0, buffer.length);
						// read returns -1 at end of stream; 0 is also treated as end here.
						if (length <= 0){
							complete = true;
							break;
						}

						processedCount += length;
						float fProcessed = TaskMonitor.getPercentage(0, totalLength, processedCount);
						task.setProgress(fProcessed);

						int vSize = inputStreams.size();
						OutputStream os;
						// Each buffer read once is written to every open target in the same order
						// as the targets vector.
						for(int i = 0; i < vSize; i++){
							currentEntry = targets.elementAt(i);//Output
							os = (OutputStream) inputStreams.elementAt(i);
							os.write(buffer, 0, length);
						}
					}
					is.close();
					//A failed flush or close leaves the target incomplete and ends the copy with an error
					for(Enumeration eTarget = inputStreams.elements(); eTarget.hasMoreElements(); ){
						OutputStream os = (OutputStream)eTarget.nextElement();
						os.flush();
						os.close();
					}

					//Remove partly written targets
					if (!complete){
						for(Enumeration eTarget = targets.elements(); eTarget.hasMoreElements();){
							Object target = eTarget.nextElement();
							if (target instanceof File) ((File)target).delete();
							else ((FileObject)target).delete();
						}
					}

					//Remove this file for MOVE action successful
					if (move && complete){
						if (source instanceof File) ((File)source).delete();
						else ((FileObject)source).delete();
					}
				} else{
					//Create the directory in all targets
					for(Enumeration eTarget = targets.elements(); eTarget.hasMoreElements();){
						Object target = eTarget.nextElement();
						currentEntry = target;
						if (target instanceof File) ((File)target).mkdirs();
						else{
							//Create the target folder and all missing parents
							FileObject foTargetBase = (FileObject)target;
							foTargetBase.createFolder();
						}

						if (move) vDirectoryDelete.addElement(source);
					}
				}

				if (task.isCancelled()){
					returnValue = 6; //Cancelled
					break;
				}
			}//Main loop

			//In case of move, remove the directories now - this will remove parent and sub directories
			if (move){
				Object oDir;
				// Directories were added parent first, so walking backwards deletes children
				// before parents; each directory is added once per target, so later deletes of the
				// same folder just fail.
				for(int i = vDirectoryDelete.size() - 1; i >= 0; i--){ //Start with the last entrie since these should be child entries
					oDir = vDirectoryDelete.elementAt(i);
					if (oDir instanceof File){
						Localizer.log(Level.CONFIG, "Deleting local directory " + ((File) oDir).getAbsolutePath()
								+ " after move");
						((File)oDir).delete();
					} else{
						Localizer.log(Level.CONFIG, "Deleting network folder " + VFSUtils.getDisplayURIWithoutCredentials(((FileObject)oDir),null)
								+ " after move");
						((FileObject)oDir).delete();
					}
				}
			}

		}catch(Exception e){
			e.printStackTrace();
			returnValue = 5; //Error
			// currentEntry names the last file touched, the source while reading and the target
			// while writing, so the message names the entry that failed.
			if (currentEntry != null){
				String s = Localizer.getText(FileCopier.class,"ERROR_ENTRY");
				if (currentEntry instanceof File) errorMessage = StringUtils.replaceAll(s, "(%entry%)", FileUtils.getDisplayPath(((File)currentEntry).getAbsolutePath()));
				else errorMessage = StringUtils.replaceAll(s, "(%entry%)", VFSUtils.getDisplayURIWithoutCredentials((FileObject)currentEntry, connection));
			}
		} finally {
			targets.removeAllElements();
			inputStreams.removeAllElements();
			vDirectoryDelete.removeAllElements();
		}

		return returnValue;
	}

	/**
	 * Changes the state and set a new message.
	 *
	 * @param state The new state
	 * @param message The new message
	 */
	private void setState(int state, String message){
		// State codes seen here are 2 finished, 4 invalid input, 5 error and 6 cancelled.
		if (task != null) task.setStatus(state, message);
	}

	/**
	 * Sets just a new message.
	 *
	 * @param sMessage e.g. Sub message to add
	 */
	private void setMessage(String sMessage){
		if (task != null) task.setMessage(sMessage);
	}

	/**
	 * Sets a new progress message.
	 *
	 * @param sMessage e.g. Sub title to be displayed
	 */
	private void setProgressMessage(String sMessage){
		if (task != null) task.setMessage(sMessage);
	}

	/**
	 * Asks the user what to do if a target would be overwritten.
	 *
	 * @param oTarget File or network entry which shall be overwritten
	 *
	 * @return The users selected action
	 */
	private int askOverwrite(Object oTarget){
		String sIcon = ChoiceDialog.QUESTION_ICON.toString();
		String sTitle = Localizer.getText(ChoiceDialog.class,"OVERWRITING");

		ChoiceDialog q = ChoiceDialog.createDialog(parent.getComponent(), sIcon, sTitle);
		q.setHelpId(Localizer.getHelpId("COMMONS_HELP_ID_CHOICE_DIALOG_OVERWRITE"));
		String sMessage = Localizer.getText(ChoiceDialog.class,"ASK_OVERWRITING");

		//Show the path of the existing target
		if (oTarget instanceof File) q.setMessage(StringUtils.replaceAll(sMessage, "(%file%)", FileUtils.getDisplayPath(((File) oTarget).getAbsolutePath())));
		else q.setMessage(StringUtils.replaceAll(sMessage, "(%file%)", VFSUtils.getDisplayURIWithoutCredentials((FileObject) oTarget, connection)));

		q.bindCloseKey(27);
		Localizer.getHelpBroker().enableHelpKey(q);
		q.setSize(new Dimension(550,220));
		q.addButton(Localizer.getText(ChoiceDialog.class,"BUTTON_OVERWRITE")).setName("BUTTON_OVERWRITE");
		q.addButton(Localizer.getText(ChoiceDialog.class,"BUTTON_OVERWRITE_ALL")).setName("BUTTON_OVERWRITE_ALL");
		q.addButton(Localizer.getText(ChoiceDialog.class,"BUTTON_KEEP")).setName("BUTTON_KEEP");
		q.addButton(Localizer.getText(ChoiceDialog.class,"BUTTON_KEEP_ALL")).setName("BUTTON_KEEP_ALL");
		// Button 2 is renamed to cancel and made the default, so Escape or Enter without a choice
		// cancels.
		q.addStandardButton(2).setName("BUTTON_CANCEL");
		q.focusButton(2);

		String sPath = "Commons_CopierFileOverwrite";
		Localizer.register(sPath, q);
		int selection = q.showAndGetChoice();
		Localizer.unregister(sPath);
		return selection;
	}

	/**
	 * Checks if any paramaters are incorrect and stops earlier if so.
	 *
	 * @return True if valid, otherwise false
	 */
	private boolean validate(){
		boolean valid = true;
		
		try {
			// Every source must exist and be readable, and be either a File or a FileObject; any
			// other type or any exception rejects all sources.
			for(int z = 0; z < sources.length; z++) {
				if(sources[z] instanceof File) {
					File file = (File)sources[z];
					if(!file.exists() || !file.canRead())
						throw new IllegalArgumentException();
				} else if(sources[z] instanceof FileObject) {
					FileObject file = (FileObject)sources[z];
					if(!VFSUtils.exists(file, false) || !VFSUtils.canRead(file, false))
						throw new IllegalArgumentException();
				} else {
					throw new IllegalArgumentException();
				}
			}
		} catch(Exception e) {
			setState(4, Localizer.getText(FileCopier.class, "SOURCES_INVALID"));
			return false;
		}
		
		try {
			// Every target must be a writable existing directory, since entries are placed beneath
			// it.
			for(int z = 0; z < targets.length; z++) {
					if(targets[z] instanceof File) {
					File file = (File)targets[z];
					if(!file.isDirectory() || !file.canWrite())
						throw new IllegalArgumentException();
				} else if(targets[z] instanceof FileObject) {
					FileObject file = (FileObject)targets[z];
					if(!VFSUtils.isDirectory(file, false) || !VFSUtils.canWrite(file, false))
						throw new IllegalArgumentException();
				} else {
					throw new IllegalArgumentException();
				}
			}
		} catch(Exception e) {
			setState(4, Localizer.getText(FileCopier.class, "PATHS_INVALID"));
			return false;
		}
		
		if(overwriteMode != MODE_OVERWRITE && overwriteMode != MODE_SKIP &&
		   overwriteMode != MODE_ASK) {
			setState(4, Localizer.getText(FileCopier.class, "OVERWRITE_INVALID"));
			return false;
		}
		
		// Asking needs a dialog, so MODE_ASK is refused without a display.
		if(GraphicsEnvironment.isHeadless() && overwriteMode == MODE_ASK) {
			setState(4, Localizer.getText(FileCopier.class, "OVERWRITE_CLI_ASK"));
			return false;
		}
		
		return valid;
	}

	/**
	 * Creates a new File Copier and a corresponding TaskMonitor for the given parameters:
	 *
	 * @param sources Source files and folders to be copied (either Java File or VFS objects)
	 * @param taskIcon Icon of the task
	 * @param targets Target path(s) where to copy the source entries into (either Java File or VFS objects)
	 * @param parent Parent used for the dialogs
	 * @param overwriteMode Mode behaviour if target exists: Either FileCopier.MODE_SKIP to keep all, FileCopier.MODE_OVERWRITE to overwrite all or FileCopier.MODE_ASK to ask for each target entry
	 * @param id Id of the task
	 * @param threaded True if the task shall be threaded
	 * @param connection Connection used to resolve and display network entries
	 * @param move True if the task shall move the files, and false if the task should copy the files
	 *
	 * @return The TaskMonitor processing this
	 */
	public static TaskMonitor startCopy(Object[] sources, Icon taskIcon, Object[] targets, Dockable parent,
			int overwriteMode, String id, boolean threaded, VFSConnection connection, boolean move
	   ) {
		String s = Localizer.getText(FileCopier.class, "COPY_ENTRIES");
		if(move)
			s = Localizer.getText(FileCopier.class, "MOVE_ENTRIES");
		
		//Create the copier itself
		final FileCopier copier = new FileCopier();

		TaskMonitor tm = new TaskMonitor(copier, s, true, false, false);
		// Fields are set after the TaskMonitor is built; run() depends on them, so they must be
		// set before the task starts.
		copier.task = tm;
		copier.sources = sources;
		copier.targets = targets;
		copier.parent = parent;
		copier.overwriteMode = overwriteMode;
		copier.connection = connection;
		copier.move = move;

		Localizer.register("Commons_CopierTask", tm);
	   return tm;
	}
}
