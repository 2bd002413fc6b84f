package com.lf.commons.dialog;

/**
 * Enter in the user or password field of a login dialog clicks its OK button, where the input allows it.
 */
class LoginKeyListener extends InputKeyListener {
    LoginKeyListener(LoginDialog dialog) {
        // Uses the protected constructor, with the login dialog's OK button.
        super(dialog.buttonOK_I18N);
    }
}
