/*
 * Connects the search bar's input field to a search bar presenter. onViewClick must run first: it
 * finds the edit box, applies the stored hint and attaches every listener, and setText expects the
 * field it sets there. Typing non-empty text asks the presenter for suggestions, and clearing the
 * text hides them. Every change also posts a SearchPlaceholder event on the default EventBus.
 * Pressing the keyboard's search action or Enter submits the trimmed keyword, and the cancel
 * button goes straight to the presenter.
 */
package com.zaltatro.fanxing.shortvideo.search.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.shortvideo.search.model.SearchPlaceholder;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

public class SearchEditController implements SearchPageContract.SearchEditView {
    private SearchContract2.SearchBarView presenter;
    private EditText editText;
    private Activity activity;
    private FXInputEditText inputEdit;
    /**
     * Set to false only while setText writes the field, so text put there by code does not start a
     * suggestion request.
     */
    private boolean textChangeEnabled = true;
    private String hint;

    public SearchEditController(Activity activity, SearchContract2.SearchBarView presenter) {
        this.presenter = presenter;
        this.activity = activity;
        // Default hint, used until setHint supplies a non-empty one; onViewClick applies whichever
        // is stored.
        hint = activity.getString(R.string.dk_search_hint);
    }

    @Override
    public void setHint(String hint) {
        // A null or empty hint is ignored and the previous hint stays.
        if (!TextUtils.isEmpty(hint)) {
            this.hint = hint;
            // Before onViewClick the field is still null, so the hint is only stored and gets
            // applied when the view is bound.
            if (editText != null) {
                editText.setHint(hint);
            }
        }
    }

    @Override
    public void onViewClick(View view) {
        inputEdit = (FXInputEditText) view.findViewById(R.id.search_edit);
        editText = inputEdit.getEditText();
        editText.setHint(hint);
        editText.setCursorVisible(true);
        inputEdit.getClearIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                presenter.onClear();
            }
        });
        inputEdit.setOnTextChanged(new FXInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // Empty text hides the hint panel even while textChangeEnabled is false; only the
                // suggestion request is suppressed.
                if (TextUtils.isEmpty(text)) {
                    presenter.hideHints();
                } else {
                    if (textChangeEnabled) {
                        presenter.loadSuggestions(text);
                    }
                }
                // Posted on every change, empty text included.
                EventBus.getDefault().post(new SearchPlaceholder());
            }
        });

        // Swap the cursor drawable through TextView's private field
        try {
            // Sets TextView's private cursor-drawable field by reflection; if the field cannot be
            // found or set, the exception is printed and the default cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(editText, R.drawable.bg_edittext_cursor_ffaa00);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME search action or an Enter key. When there is a key event, only
                // ACTION_DOWN counts, so a hardware Enter (down then up) submits once. An IME
                // action arrives with a null event and passes directly.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH
                        || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    submitSearch();
                    return true;
                }
                return false;
            }
        });
        // Waits 200 ms before focusing and showing the keyboard, and checks first that the host is
        // not finishing, because it may have closed in the meantime.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!presenter.isHostFinishing()) {
                    editText.requestFocus();
                    ScreenUtils.showSoftInput(activity, editText);
                }
            }
        }, 200);

        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.cancel();
            }
        });
    }

    @Override
    public void setText(String text) {
        if (presenter != null && !presenter.isHostFinishing()) {
            // Clears the flag around the write so the text-change listener does not load
            // suggestions for text set by code.
            textChangeEnabled = false;
            editText.setText(text);
            textChangeEnabled = true;
            // For non-empty text the caret moves to the end and the keyboard closes.
            if (!TextUtils.isEmpty(text)) {
                editText.setSelection(text.length());
                ScreenUtils.hideSoftInput(activity);
            }
        }
    }

    private void submitSearch() {
        // Trimmed, so input made only of spaces counts as empty and shows the toast instead of
        // searching.
        String keyword = editText.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils2.makeResToast(activity, R.string.fx_search_empty_tips);
        } else {
            ScreenUtils.hideSoftInput(activity);
            presenter.search(keyword);
        }
    }

}
