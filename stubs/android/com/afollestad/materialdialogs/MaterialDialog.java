// Stand-in for material-dialogs (served only as a support-library build, which an AndroidX app
// can't load): the builder calls the app makes, on an AppCompat AlertDialog.
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    public final Builder builder;

    /**
     * AlertDialog's buttons close the dialog after their callback, whatever autoDismiss says.
     */
    public MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setTitle(builder.title);
        setIcon(builder.icon);
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        setOnCancelListener(builder.cancelListener);
        if (builder.items.isEmpty()) {
            setMessage(builder.content);
        } else {
            ListView list = new ListView(builder.context);
            list.setAdapter(new ArrayAdapter<CharSequence>(builder.context,
                    android.R.layout.simple_list_item_1, builder.items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView item = (TextView) super.getView(position, convertView, parent);
                    item.setGravity(builder.titleGravity.gravity);
                    if (builder.itemsColor != 0) {
                        item.setTextColor(builder.itemsColor);
                    }
                    return item;
                }
            });
            list.setOnItemClickListener((parent, itemView, position, id) -> {
                if (builder.listCallback != null) {
                    builder.listCallback.onSelection(this, itemView, position, builder.items.get(position));
                }
                if (builder.autoDismiss) {
                    dismiss();
                }
            });
            setView(list);
        }
        if (builder.positiveText != null) {
            setButton(BUTTON_POSITIVE, builder.positiveText, (dialog, which) -> onButton(DialogAction.POSITIVE));
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, (dialog, which) -> onButton(DialogAction.NEGATIVE));
        }
    }

    private void onButton(DialogAction which) {
        if (which == DialogAction.POSITIVE && builder.onPositive != null) {
            builder.onPositive.onClick(this, which);
        }
        if (builder.onAny != null) {
            builder.onAny.onClick(this, which);
        }
    }

    @Override
    public void show() {
        super.show();
        if (builder.positiveColor != 0 && getButton(BUTTON_POSITIVE) != null) {
            getButton(BUTTON_POSITIVE).setTextColor(builder.positiveColor);
        }
    }

    public static class Builder {
        public final Context context;
        public CharSequence title;
        public CharSequence content;
        public CharSequence positiveText;
        public CharSequence negativeText;
        public final List<CharSequence> items = new ArrayList<>();
        public ListCallback listCallback;
        public SingleButtonCallback onPositive;
        public SingleButtonCallback onAny;
        public DialogInterface.OnCancelListener cancelListener;
        public Drawable icon;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        public boolean autoDismiss = true;
        public GravityEnum titleGravity = GravityEnum.START;
        public int itemsColor;
        public int positiveColor;
        public String mediumFont;
        public String regularFont;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items.addAll(Arrays.asList(items));
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onAny(SingleButtonCallback callback) {
            this.onAny = callback;
            return this;
        }

        public Builder autoDismiss(boolean dismiss) {
            this.autoDismiss = dismiss;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder cancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder titleGravity(GravityEnum gravity) {
            this.titleGravity = gravity;
            return this;
        }

        public Builder itemsColor(int color) {
            this.itemsColor = color;
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        /**
         * Fonts from the app's assets; the AlertDialog keeps its theme's.
         */
        public Builder typeface(String medium, String regular) {
            this.mediumFont = medium;
            this.regularFont = regular;
            return this;
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
