// Stand-in for the styled alert dialog library (CFAlertDialog, not served): the builder fields and
// buttons the app sets, shown as an AppCompat AlertDialog.
package com.dialogs.library;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class StyledDialog extends AlertDialog {

    public enum Type { NOTIFICATION, ALERT, BOTTOM_SHEET }

    public enum ButtonType { POSITIVE, NEGATIVE, DEFAULT }

    public enum Gravity { START, CENTER, END, JUSTIFIED }

    public static class Button {
        public final String text;
        public final ButtonType type;
        public final DialogInterface.OnClickListener listener;

        public Button(Context context, String text, int textColor, int backgroundColor, ButtonType type,
                      Gravity gravity, DialogInterface.OnClickListener listener) {
            this.text = text;
            this.type = type;
            this.listener = listener;
        }
    }

    public static class Builder {
        public Context context;
        public Type type;
        public int theme;
        public String title;
        public String message;
        public final List<Button> buttons = new ArrayList<>();
        public DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }
    }

    public Builder builder;

    public StyledDialog(Context context, DialogInterface.OnCancelListener cancelListener) {
        super(context);
        setOnCancelListener(cancelListener);
    }

    public StyledDialog(Context context, int theme, DialogInterface.OnCancelListener cancelListener) {
        super(context, theme);
        setOnCancelListener(cancelListener);
    }

    /**
     * Takes the title, message and buttons from the builder.
     */
    @Override
    public void show() {
        setTitle(builder.title);
        setMessage(builder.message);
        for (Button button : builder.buttons) {
            int which = button.type == ButtonType.NEGATIVE ? BUTTON_NEGATIVE
                    : button.type == ButtonType.DEFAULT ? BUTTON_NEUTRAL : BUTTON_POSITIVE;
            setButton(which, button.text, button.listener);
        }
        super.show();
    }
}
