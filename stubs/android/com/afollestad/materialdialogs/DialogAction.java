// Stand-in for material-dialogs (served only as a support-library build, which an AndroidX app
// can't load): the buttons of a dialog.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
