package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.google.gson.Gson;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.AtUserEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity.SVMineFansFollowEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment input that knows the users mentioned with "@nick ". Typing a single '@' calls the
 * trigger listener (which opens the user picker); the users picked there come back through
 * setSelectedUsers/applyAtUsers and are written into the text as "@nick ". getAtList gives the
 * picked users whose mention is still in the text, buildAtSuffix the mention list sent with the
 * comment.
 */
public class AtUserEditText extends EditText {

    /** Marks the start of the mention list appended to a comment's text. */
    public static final String AT_SUFFIX_MARK = "#at#";

    /**
     * Called when the user types '@'.
     */
    public interface OnTextTriggerListener {
        void onTrigger();
    }

    private final List<SVMineFansFollowEntity> selectedUsers = new ArrayList<>();
    private OnTextTriggerListener textTrigger;
    /** Offset of the '@' the user typed to open the picker, or -1. */
    private int triggerAtOffset = -1;
    private boolean applying;

    public AtUserEditText(Context context) {
        super(context);
        init();
    }

    public AtUserEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AtUserEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (applying) {
                    return;
                }
                if (count == 1 && before == 0 && s.charAt(start) == '@') {
                    triggerAtOffset = start;
                    if (textTrigger != null) {
                        textTrigger.onTrigger();
                    }
                } else if (triggerAtOffset >= 0 && (start <= triggerAtOffset)) {
                    triggerAtOffset = -1;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setTextTrigger(OnTextTriggerListener listener) {
        this.textTrigger = listener;
    }

    /**
     * All users picked so far (a copy).
     */
    public List<SVMineFansFollowEntity> getSelectedList() {
        return new ArrayList<>(selectedUsers);
    }

    /**
     * Takes the picker's result as the new selection. Users that are new get "@nick " written at
     * the cursor (replacing the '@' typed to open the picker); users no longer picked lose their
     * mention in the text.
     */
    public void setSelectedUsers(List<SVMineFansFollowEntity> users) {
        applying = true;
        try {
            Editable text = getText();
            List<SVMineFansFollowEntity> newUsers = users != null ? users : new ArrayList<SVMineFansFollowEntity>();
            // drop the mentions of users that were unpicked
            for (SVMineFansFollowEntity old : new ArrayList<>(selectedUsers)) {
                if (indexOf(newUsers, old.kugou_id) < 0) {
                    int pos = text.toString().indexOf(mention(old));
                    if (pos >= 0 && triggerAtOffset >= pos) {
                        int len = mention(old).length();
                        triggerAtOffset = triggerAtOffset >= pos + len ? triggerAtOffset - len : -1;
                    }
                    removeMention(text, old);
                    selectedUsers.remove(old);
                }
            }
            StringBuilder insert = new StringBuilder();
            for (SVMineFansFollowEntity user : newUsers) {
                if (user == null || TextUtils.isEmpty(user.nick_name)) {
                    continue;
                }
                if (indexOf(selectedUsers, user.kugou_id) < 0) {
                    selectedUsers.add(user);
                    if (text.toString().indexOf(mention(user)) < 0) {
                        insert.append(mention(user));
                    }
                }
            }
            if (insert.length() > 0) {
                int cursor = Math.max(0, Math.min(getSelectionStart(), text.length()));
                if (triggerAtOffset >= 0 && triggerAtOffset < text.length() && text.charAt(triggerAtOffset) == '@') {
                    text.delete(triggerAtOffset, triggerAtOffset + 1);
                    cursor = triggerAtOffset;
                }
                text.insert(cursor, insert);
                setSelection(Math.min(cursor + insert.length(), text.length()));
            }
            triggerAtOffset = -1;
        } finally {
            applying = false;
        }
    }

    /**
     * The same as setSelectedUsers.
     */
    public void applyAtUsers(List<SVMineFansFollowEntity> users) {
        setSelectedUsers(users);
    }

    /**
     * The picked users whose "@nick" is still in the text, in the order they appear.
     */
    public List<SVMineFansFollowEntity> getAtList() {
        String content = getText().toString();
        List<SVMineFansFollowEntity> result = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        for (SVMineFansFollowEntity user : selectedUsers) {
            int pos = content.indexOf("@" + user.nick_name);
            if (pos >= 0) {
                int i = 0;
                while (i < positions.size() && positions.get(i) < pos) {
                    i++;
                }
                positions.add(i, pos);
                result.add(i, user);
            }
        }
        return result;
    }

    /**
     * The mention list sent after the comment text: AT_SUFFIX_MARK followed by a JSON array of
     * {index, kugou_id, nick_name}, index being the 1-based ordinal of the mention's '@' among the
     * '@' characters of content. Empty when content mentions none of the picked users.
     */
    public String buildAtSuffix(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        List<AtUserEntity> list = new ArrayList<>();
        for (SVMineFansFollowEntity user : getAtList()) {
            int pos = content.indexOf("@" + user.nick_name);
            if (pos < 0) {
                continue;
            }
            int ordinal = 0;
            for (int i = 0; i <= pos; i++) {
                if (content.charAt(i) == '@') {
                    ordinal++;
                }
            }
            list.add(new AtUserEntity(ordinal, user.kugou_id, user.nick_name));
        }
        if (list.isEmpty()) {
            return "";
        }
        return AT_SUFFIX_MARK + new Gson().toJson(list);
    }

    private static String mention(SVMineFansFollowEntity user) {
        return "@" + user.nick_name + " ";
    }

    private static int indexOf(List<SVMineFansFollowEntity> list, long kugouId) {
        for (int i = 0; i < list.size(); i++) {
            SVMineFansFollowEntity e = list.get(i);
            if (e != null && e.kugou_id == kugouId) {
                return i;
            }
        }
        return -1;
    }

    private static void removeMention(Editable text, SVMineFansFollowEntity user) {
        String m = mention(user);
        int pos = text.toString().indexOf(m);
        if (pos >= 0) {
            text.delete(pos, pos + m.length());
        }
    }
}
