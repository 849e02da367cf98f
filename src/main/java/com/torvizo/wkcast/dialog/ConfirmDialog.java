/*
 * A confirmation dialog fragment whose title, message, button labels and optional text field are
 * passed as arguments by the two factory methods and applied when the view is built. Clicks go to
 * a ButtonCallback and a ConfirmListener, and typing in the field is forwarded to a
 * TextChangeListener. With a text field, confirm leaves the dialog open so the caller can read
 * getInputText and dismiss it; otherwise confirm and cancel both close it. Back and outside
 * touches cannot close it.
 */
package com.torvizo.wkcast.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.torvizo.wkcast.intl.R;

/**
 * Confirm dialog with a title, an optional message, two buttons and an optional text field. All
 * settings travel in the arguments bundle and are applied in onCreateView.
 */
public class ConfirmDialog extends DialogFragment implements View.OnClickListener, TextWatcher {

    /**
     * onCancel runs before the dialog is dismissed; onConfirm runs before confirmListener.
     */
    public interface ButtonCallback {
        void onConfirm();
        void onCancel();
    }

    /**
     * Runs after ButtonCallback.onConfirm when confirm is tapped.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Receives the field's TextWatcher events unchanged; it only gets them when the dialog was
     * built with a text field.
     */
    public interface TextChangeListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }

    private static final String TAG_PREFIX = "WKTV___";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_YES_TEXT = "yes_btn_text";
    private static final String KEY_CANCEL_TEXT = "cancel_btn_text";
    private static final String KEY_HAS_EDIT_TEXT = "has_edit_text";
    private static final String KEY_EDIT_MAX_LENGTH = "edit_text_max_length";
    private static final String KEY_EDIT_HINT = "edit_text_hint_text";
    private static final String KEY_EDIT_INPUT_TYPE = "edit_text_input_type";
    TextView okButton;
    TextView cancelButton;
    TextView titleView;
    TextView messageView;
    ButtonCallback callback;
    ConfirmListener confirmListener;
    private EditText editText;
    private boolean hasEditText;
    /**
     * The listeners are plain fields, not arguments, so a fragment recreated by the system starts
     * without them.
     */
    private TextChangeListener textWatcher;

    public static ConfirmDialog newInstance(@NonNull String title, @Nullable String message, @NonNull String yesBtnText, @NonNull String cancelBtnText) {
        ConfirmDialog fragment = new ConfirmDialog();
        Bundle arg = new Bundle();
        arg.putString(KEY_TITLE, title);
        arg.putString(KEY_MESSAGE, message);
        arg.putString(KEY_YES_TEXT, yesBtnText);
        arg.putString(KEY_CANCEL_TEXT, cancelBtnText);
        // Every edit key is written even without a field, so onCreateView reads defined values: no field,
        // length 0 (no limit) and input type -1 (keep the layout's).
        arg.putBoolean(KEY_HAS_EDIT_TEXT, false);
        arg.putString(KEY_EDIT_HINT, null);
        arg.putInt(KEY_EDIT_MAX_LENGTH, 0);
        arg.putInt(KEY_EDIT_INPUT_TYPE, -1);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * maxLength of 0 or less sets no length filter, inputType -1 keeps the layout's type, and a
     * null or empty hint keeps the layout's hint.
     */
    public static ConfirmDialog newInstanceWithEditText(@NonNull String title, @Nullable String message, @NonNull String yesBtnText, @NonNull String cancelBtnText,
                                                        int maxLength, @Nullable String hint, int inputType) {
        ConfirmDialog fragment = new ConfirmDialog();
        Bundle arg = new Bundle();
        arg.putString(KEY_TITLE, title);
        arg.putString(KEY_MESSAGE, message);
        arg.putString(KEY_YES_TEXT, yesBtnText);
        arg.putString(KEY_CANCEL_TEXT, cancelBtnText);
        arg.putBoolean(KEY_HAS_EDIT_TEXT, true);
        arg.putString(KEY_EDIT_HINT, hint);
        arg.putInt(KEY_EDIT_MAX_LENGTH, maxLength);
        arg.putInt(KEY_EDIT_INPUT_TYPE, inputType);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Only runs when the field is shown; any exception, such as a missing context, is swallowed
     * and the keyboard stays as it is.
     */
    private void hideKeyboard() {
        if (hasEditText) {
            try {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (this.textWatcher != null) {
            this.textWatcher.afterTextChanged(s);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (this.textWatcher != null) {
            this.textWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm, container, false);
        this.okButton = view.findViewById(R.id.btn_ok);
        this.cancelButton = view.findViewById(R.id.btn_cancel);
        this.titleView = view.findViewById(R.id.tv_title);
        this.messageView = view.findViewById(R.id.tv_info);
        this.editText = view.findViewById(R.id.dialog_edit_text);
        // Without arguments none of the texts are set and the field keeps the layout's visibility,
        // with hasEditText left false.
        Bundle args = getArguments();
        if (args != null) {
            String title = args.getString(KEY_TITLE);
            String message = args.getString(KEY_MESSAGE);
            String okBtnText = args.getString(KEY_YES_TEXT);
            String cancelBtnText = args.getString(KEY_CANCEL_TEXT);
            this.titleView.setText(title);
            this.okButton.setText(okBtnText);
            this.cancelButton.setText(cancelBtnText);
            // A null or empty message hides its view entirely rather than showing a blank line.
            if (TextUtils.isEmpty(message)) {
                this.messageView.setVisibility(View.GONE);
            } else {
                this.messageView.setVisibility(View.VISIBLE);
                this.messageView.setText(message);
            }
            int maxLength = args.getInt(KEY_EDIT_MAX_LENGTH);
            String hint = args.getString(KEY_EDIT_HINT);
            int inputType = args.getInt(KEY_EDIT_INPUT_TYPE);
            this.hasEditText = args.getBoolean(KEY_HAS_EDIT_TEXT);
            if (this.hasEditText) {
                this.editText.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(hint)) {
                    this.editText.setHint(hint);
                }
                if (maxLength > 0) {
                    // A maxLength of 20 installs a LengthFilter that stops input at 20 characters;
                    // this replaces any filters the layout set.
                    InputFilter[] filterArray = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};
                    this.editText.setFilters(filterArray);
                }
                if (inputType != -1) {
                    this.editText.setInputType(inputType);
                }
                // This dialog is the watcher, and it forwards each event to textWatcher if one is
                // set.
                this.editText.addTextChangedListener(this);
            } else {
                this.editText.setVisibility(View.GONE);
            }
        }
        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // The title feature is requested here, before the content view is attached, so the default
        // dialog title bar does not appear.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden first so it closes even when the click leaves the dialog open.
        hideKeyboard();
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (this.callback != null) {
                    this.callback.onCancel();
                }
                dismiss();
                return;
            case R.id.btn_ok:
                // Both confirm hooks may be set; the ButtonCallback runs first.
                if (this.callback != null) {
                    this.callback.onConfirm();
                }
                if (this.confirmListener != null) {
                    this.confirmListener.onConfirm();
                }
                // With a text field the dialog stays open, so the caller must dismiss it, for
                // example after checking getInputText.
                if (!this.hasEditText) {
                    dismiss();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (this.textWatcher != null) {
            this.textWatcher.onTextChanged(s, start, before, count);
        }
    }

    /**
     * Returns null only before the view is built; when the field is hidden it still returns the
     * field's text.
     */
    public String getInputText() {
        if (this.editText != null) {
            return this.editText.getText().toString();
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set each time the dialog starts, so only the two buttons can close it.
        setCancelable(false);
    }

    /**
     * Only this setter returns the dialog for chaining.
     */
    public ConfirmDialog setCallback(ButtonCallback callback) {
        this.callback = callback;
        return this;
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    public void setTextWatcher(TextChangeListener textWatcher) {
        this.textWatcher = textWatcher;
    }
}
