package com.lf.commons.dialog;

import com.lf.commons.codec.Configuration;
import com.lf.commons.ui.PasswordFieldWrapper;

import java.awt.Component;

/**
 * The editor of a database connection's settings for one DBMS, shown by the
 * {@link DatabaseConnectionDialog} and the set-up wizard's external database page.
 */
public interface ConfigurablePanel {
  /** @return the editor's component */
  Component getComponent();

  /** Lets Enter in the password field press the dialog's OK button. */
  void setCredentials(DatabaseConnectionDialog dialog);

  /** Shows the connection's "PARAM_" settings. */
  void loadSettings(Configuration settings);

  /** @return the settings shown, as a new configuration */
  Configuration getSettings();

  /** Locks (or unlocks) the fields against editing. */
  void setLocked(boolean locked);

  /** @return the wrapper that puts the focus on the password field */
  PasswordFieldWrapper getPasswordFieldWrapper();

  /** Clears what the editor keeps beside its fields. */
  void refresh();

  /**
   * The methods below forward to the ones above, so implementations supply only those.
   * setUseDefaults(true) and setValid(true) both lock the fields.
   */
  default Component getPanel() { return getComponent(); }

  default void setDialog(DatabaseConnectionDialog dialog) { setCredentials(dialog); }

  default void loadConfiguration(Configuration settings) { loadSettings(settings); }

  default void setConfiguration(Configuration settings) { loadSettings(settings); }

  default Configuration getConfiguration() { return getSettings(); }

  default void setUseDefaults(boolean useDefaults) { setLocked(useDefaults); }

  default void setValid(boolean valid) { setLocked(valid); }
}
