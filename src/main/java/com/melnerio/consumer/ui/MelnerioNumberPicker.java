/*
 * Integer stepper built from a minus button, an editable text field and a plus button taken from
 * the inflated number_picker layout. Value changes from the buttons, typed text, focus loss and
 * state restore go through setValue(int). That method clamps to minValue..maxValue, sets which
 * buttons are enabled, writes the text and notifies the listener. The text watcher feeds typed
 * numbers back into setValue and compares them against the current value, so the text that
 * setValue writes is not processed twice. initValueString can stand in for the minimum in the
 * field; the focus and delete-key handlers clear it so the user can type, and SavedState carries
 * value, bounds and that text across restores.
 */
package com.melnerio.consumer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melnerio.abm.R;

import app.location.ConnectivityUtils;

public class MelnerioNumberPicker extends LinearLayout {

    //SPECIFY THE MIN/MAX VALUES
    public int minValue;
    public  int maxValue;
    public int value = -1; // -1 until a value is set.

    // Text shown in place of the minimum value, if set.
    public String initValueString;

    /**
     * Called at the end of every setValue(int), even when the value did not change; while null, no
     * callback is made.
     */
    public OnValueChangeListener valueChangeListener;
    public Button minusButton;
    public Button plusButton;
    public EditText editText;
    public Context context;

    public View.OnClickListener decrementClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Pre-decrement writes the field before setValue clamps it, e.g. 5 becomes 4; setValue
            // disables this button once the minimum is reached.
            setValue(--value);
        }
    };

    public View.OnClickListener incrementClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            setValue(++value);
        }
    };

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Skips empty text, text already equal to value, and the placeholder, which stops
                // the loop when setValue's own setText fires this watcher again. E.g. with max 10,
                // typing 12 sets value 12, setValue clamps it to 10 and writes "10", and the
                // second pass ignores it.
                if(!s.toString().isEmpty() && !s.toString().equals(String.valueOf(value)) && !s.toString().equals(initValueString)) {
                    value = Integer.valueOf(s.toString());
                    setValue(value);
                }
                else{
                    // Keeps the cursor at the end for text the watcher does not parse.
                    editText.setSelection(s.toString().length());
                }
            }
            catch (NumberFormatException e){
                // Text that does not parse as an int, such as a lone minus sign or a number too
                // large for int, jumps to maxValue.
                setValue(value = maxValue);
            }
        }
    };

    public View.OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText editText = (EditText)v;
            // Leaving an emptied field restores the minimum, which shows initValueString if one is
            // set.
            if(editText.getText().toString().isEmpty() && !hasFocus){
                    setValue(minValue);
            }
            else if (hasFocus){
                    if(editText.getText().toString().equals(initValueString)){
                        // Clears the placeholder so typing starts from an empty field.
                        editText.setText("");
                    }
                // Casts context, so the picker must be created with an Activity context.
                ConnectivityUtils.showKeyboard((Activity) context);
            }

        }
    };

    public OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            EditText editText = (EditText)v;
            // Delete on the placeholder clears the whole text; the watcher skips empty text, so
            // value stays unchanged.
            if(keyCode == KeyEvent.KEYCODE_DEL && editText.getText().toString().equals(initValueString)){
                setValue("");
            }
            // Returning false lets the key go on to the field's normal handling.
            return false;
        }
    };

    public interface OnValueChangeListener {
        void onValueChanged(int value);
    }

    public MelnerioNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.MelnerioNumberPicker, 0, 0);
        // Reads min from attribute index 1 (default 0) and max from index 0 (default 999). These
        // indices follow the order of R.styleable.MelnerioNumberPicker.
        minValue = attributes.getInt(1, 0);
        maxValue = attributes.getInt(0, 999);
        attributes.recycle();
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the returned group is this picker, so child 0 is the layout's
        // root LinearLayout, whose children are read as minus, field, plus.
        ViewGroup viewGroup = (ViewGroup)inflater.inflate(R.layout.number_picker, this, true);
        LinearLayout linearLayout = (LinearLayout) viewGroup.getChildAt(0);

        editText = (EditText) linearLayout.getChildAt(1);
        plusButton = (Button) linearLayout.getChildAt(2);
        minusButton = (Button) linearLayout.getChildAt(0);

        minusButton.setOnClickListener(decrementClickListener);
        plusButton.setOnClickListener(incrementClickListener);
        editText.setOnFocusChangeListener(focusChangeListener);
        editText.addTextChangedListener(textWatcher);
        editText.setOnKeyListener(keyListener);

        // First call replaces the -1; no listener is set yet, so nothing is notified.
        setValue(minValue);
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {

        return minValue;
    }

    public int getValue() {

        return value;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        // Base view state is restored before the picker's own fields.
        super.onRestoreInstanceState(savedState.getSuperState());

        // setValue clamps against the restored bounds, because the saved min and max are
        // assigned before it.
        minValue = savedState.minValue;
        maxValue = savedState.maxValue;
        initValueString = savedState.initValueString;
        setValue(value = savedState.value);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);

        savedState.value = value;
        savedState.minValue = minValue;
        savedState.maxValue = maxValue;
        savedState.initValueString = initValueString;

        return savedState;
    }

    public void setInitValueString(String initValueString) {
        // Only the text changes; value and the button states stay as they are until the next
        // setValue.
        this.initValueString = initValueString;
        editText.setText(initValueString);
    }

    /**
     * Neither bound setter re-clamps the current value; the new bound only takes effect at the
     * next setValue.
     */
    public void setMaxValue(int max) {
        maxValue = max;
    }

    public void setMinValue(int min) {
        minValue = min;
    }

    public void setOnChangeListener(OnValueChangeListener listener) {
        valueChangeListener = listener;
    }

    public void setValue(int value) {
        this.value = value;

        // Minimum is checked first, so if minValue is not below maxValue the minimum wins. E.g.
        // with min 1 and max 10, 0 becomes 1 with minus disabled, and 15 becomes 10 with plus
        // disabled.
        if(value <= minValue) {
            minusButton.setEnabled(false);
            plusButton.setEnabled(true);
            this.value = minValue;
        } else if(value >= maxValue) {
            plusButton.setEnabled(false);
            minusButton.setEnabled(true);
            this.value = maxValue;
        } else{
            plusButton.setEnabled(true);
            minusButton.setEnabled(true);
        }

        // The minimum shows initValueString when one is set, e.g. min 0 with a placeholder shows
        // the placeholder instead of 0.
        if(this.value == minValue && initValueString != null){
            editText.setText(initValueString);
        } else {
            editText.setText(String.valueOf(this.value));
        }

        editText.setSelection(editText.getText().toString().length());

        if (valueChangeListener != null) {
            valueChangeListener.onValueChanged(this.value);
        }
    }

    public void setValue(String value){
        // Writes text only; the text watcher then parses it, and empty text leaves value
        // unchanged.
        editText.setText(value);
    }

    public static class SavedState extends BaseSavedState {
        public int value;
        public int minValue;
        public int maxValue;
        public String initValueString = null;

        /**
         * Lets the framework rebuild the state from a Parcel through the private constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };


        public SavedState(Parcelable state) {
            super(state);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            // The order value, min, max, text must match the reads in the Parcel constructor.
            dest.writeInt(value);
            dest.writeInt(minValue);
            dest.writeInt(maxValue);
            dest.writeString(initValueString);
        }

        private SavedState(Parcel in) {
            super(in);
            value = in.readInt();
            minValue = in.readInt();
            maxValue = in.readInt();
            initValueString = in.readString();
        }

    }
}
