package com.zaltatro.fanxing.core.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An input row: the EditText, a clear icon (shown while the field has focus and text, when
 * enabled) and an optional arrow icon (e.g. to open a list of recent accounts). Text changes and
 * focus changes are reported to the listeners set here.
 */
public class FXInputEditText extends LinearLayout {

    public interface OnTextChangedListener {
        void onTextChanged(String text);
    }

    public interface OnFocusChangedListener {
        void onFocusChanged(View v, boolean hasFocus);
    }

    private EditText editText;
    private ImageView clearIcon;
    private ImageView arrowIcon;
    private boolean showClearIcon = true;
    private OnTextChangedListener textListener;
    private OnFocusChangedListener focusListener;
    private View.OnClickListener clearListener;

    public FXInputEditText(Context context) {
        this(context, null);
    }

    public FXInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context, attrs);
        editText.setId(View.NO_ID);
        editText.setBackground(null);
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        clearIcon = new ImageView(context);
        clearIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearIcon.setVisibility(GONE);
        addView(clearIcon, new LayoutParams(size, size));
        arrowIcon = new ImageView(context);
        arrowIcon.setImageResource(android.R.drawable.arrow_down_float);
        arrowIcon.setVisibility(GONE);
        addView(arrowIcon, new LayoutParams(size, size));

        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                if (clearListener != null) {
                    clearListener.onClick(v);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
                if (textListener != null) {
                    textListener.onTextChanged(s.toString());
                }
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearIcon();
                if (focusListener != null) {
                    focusListener.onFocusChanged(v, hasFocus);
                }
            }
        });
    }

    private void updateClearIcon() {
        boolean show = showClearIcon && editText.hasFocus() && editText.length() > 0;
        clearIcon.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Filters for a field: at most maxLength characters (0: no limit); without allowWhitespace,
     * spaces and line breaks are dropped.
     */
    public static InputFilter[] createFilters(final boolean allowWhitespace, int maxLength) {
        InputFilter noSpace = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (allowWhitespace) {
                    return null;
                }
                StringBuilder sb = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (Character.isWhitespace(c)) {
                        if (sb == null) {
                            sb = new StringBuilder(source.subSequence(start, i));
                        }
                    } else if (sb != null) {
                        sb.append(c);
                    }
                }
                return sb == null ? null : sb.toString();
            }
        };
        if (maxLength > 0) {
            return new InputFilter[]{noSpace, new InputFilter.LengthFilter(maxLength)};
        }
        return new InputFilter[]{noSpace};
    }

    public EditText getEditText() {
        return editText;
    }

    public ImageView getClearIcon() {
        return clearIcon;
    }

    public ImageView getArrowIcon() {
        return arrowIcon;
    }

    /** The text as a String (never null). */
    public String getText() {
        return editText.getText().toString();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setSelection(int index) {
        editText.setSelection(Math.max(0, Math.min(index, editText.length())));
    }

    public void setOnTextChanged(OnTextChangedListener listener) {
        this.textListener = listener;
    }

    public void setOnFocusChangedListener(OnFocusChangedListener listener) {
        this.focusListener = listener;
    }

    /** Called after the clear icon has emptied the field. */
    public void setClearIconOnClickedListenter(View.OnClickListener listener) {
        this.clearListener = listener;
    }

    public void setShowClearIcon(boolean show) {
        this.showClearIcon = show;
        updateClearIcon();
    }

    public void setShowArrowIcon(boolean show) {
        showArrow = show;
        arrowIcon.setVisibility(show ? VISIBLE : GONE);
    }

    private boolean showArrow;

    /** Shows the arrow again as setShowArrowIcon last asked (e.g. after a list above it closed). */
    public void refreshArrowIcon() {
        arrowIcon.setVisibility(showArrow && isEnabled() ? VISIBLE : GONE);
    }

    /** Hides (true) or shows the characters. */
    public void setPassword(boolean password) {
        int sel = editText.getSelectionEnd();
        if (password) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            editText.setTransformationMethod(null);
        }
        setSelection(sel);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    public void setImeOptions(int options) {
        editText.setImeOptions(options);
    }

    public void setCursorVisible(boolean visible) {
        editText.setCursorVisible(visible);
    }

    public void setFilters(InputFilter[] filters) {
        editText.setFilters(filters);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        return editText.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public void clearFocus() {
        editText.clearFocus();
        super.clearFocus();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }
}
