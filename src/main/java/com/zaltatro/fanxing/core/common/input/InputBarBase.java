package com.zaltatro.fanxing.core.common.input;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text input bar at the bottom of a screen: an edit field and a send button, built inside
 * rootView (a ViewGroup), shown for a new comment or a reply and hidden after sending. Sending a
 * non-empty text calls sendComment; hiding calls hideInputPanel. Keyboard changes (from a
 * ResizeLayout: -1 shown, -2 hidden) hide the bar when the keyboard goes away.
 */
public abstract class InputBarBase {

    protected final Activity activity;
    protected final View rootView;
    protected final Handler handler;
    protected EditText editText;
    protected Button sendButton;

    public InputBarBase(Activity activity, View rootView, Handler handler) {
        this.activity = activity;
        this.rootView = rootView;
        this.handler = handler;
        buildViews();
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    private void buildViews() {
        if (!(rootView instanceof ViewGroup)) {
            return;
        }
        Context context = rootView.getContext();
        ViewGroup root = (ViewGroup) rootView;
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xfff5f5f5);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    submit();
                    return true;
                }
                return false;
            }
        });
        sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        bar.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(sendButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void submit() {
        String text = editText == null ? "" : editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        sendComment(text);
        editText.setText("");
    }

    /** Posts the text (a new comment or a reply, as the screen decides). */
    protected abstract void sendComment(String text);

    /** The bar was closed. */
    protected abstract void hideInputPanel();

    public boolean isShowing() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    public void showNewCommentInput() {
        show(null);
    }

    /** Opens the bar with a hint such as "回复name:". */
    public void showReplyInput(String hint) {
        show(hint);
    }

    private void show(String hint) {
        if (rootView == null) {
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        if (editText != null) {
            editText.setHint(hint == null ? "说点什么吧" : hint);
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public void hideInput() {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
        boolean wasShowing = isShowing();
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        if (wasShowing) {
            hideInputPanel();
        }
    }

    /** Hides the bar when it shows; true when it did. */
    public boolean hideInputIfShowing() {
        if (isShowing()) {
            hideInput();
            return true;
        }
        return false;
    }

    /** state -1 keyboard shown, -2 hidden (the bar closes with the keyboard). */
    public void onKeyboardChanged(int state, int keyboardHeight) {
        if (state == -2 && isShowing()) {
            hideInput();
        }
    }
}
