package com.zaltatro.fanxing.shortvideo.topic.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.topic.api.TopicCreateCheckRequest;
import com.zaltatro.fanxing.shortvideo.topic.api.TopicSaveRequest;

import org.json.JSONObject;

/**
 * Creates a topic, or edits one ("key_topic_entity" holds the topic to edit): a title of at most
 * 20 characters and a description of at most 100. A new topic is made only when the server
 * allows this user to create one. On success the saved topic goes back under
 * "key_topic_entity" with RESULT_OK.
 */
public class CreateTopicActivity extends BaseUIActivity {

    public static final String KEY_TOPIC_ENTITY = "key_topic_entity";

    public static void start(Activity activity, TopicEntity topic, int requestCode) {
        Intent intent = new Intent(activity, CreateTopicActivity.class);
        if (topic != null) {
            intent.putExtra(KEY_TOPIC_ENTITY, (android.os.Parcelable) topic);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private TopicEntity editing;
    private EditText titleEdit;
    private EditText descEdit;
    private Button saveButton;
    private boolean saving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editing = getIntent().getParcelableExtra(KEY_TOPIC_ENTITY);
        enableTitleBar(true);
        setContentView(buildContent());
        setTitle(editing != null ? "编辑话题" : "创建话题");
        if (editing != null) {
            titleEdit.setText(editing.getTitle());
            descEdit.setText(editing.getMark());
        } else {
            checkCreateAllowed();
        }
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private View buildContent() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(16), dp(16), dp(16), dp(16));
        root.setBackgroundColor(Color.WHITE);

        titleEdit = new EditText(this);
        titleEdit.setHint("话题名称（20字以内）");
        titleEdit.setSingleLine(true);
        titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        root.addView(titleEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        descEdit = new EditText(this);
        descEdit.setHint("话题描述（100字以内）");
        descEdit.setMinLines(3);
        descEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        descParams.topMargin = dp(12);
        root.addView(descEdit, descParams);

        saveButton = new Button(this);
        saveButton.setText("完成");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        LinearLayout.LayoutParams saveParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        saveParams.topMargin = dp(24);
        root.addView(saveButton, saveParams);
        return root;
    }

    /**
     * A user the server doesn't allow to create topics is told so and the page closes.
     */
    private void checkCreateAllowed() {
        saveButton.setEnabled(false);
        new TopicCreateCheckRequest(this).checkCreateAllowed(UserSession.getKugouId(), new BaseProtocol.ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                if (isFinishing()) {
                    return;
                }
                if (isAllowed(data)) {
                    saveButton.setEnabled(true);
                } else {
                    ToastUtils2.makeTextToastWithDuration(CreateTopicActivity.this, "暂时不能创建话题", Toast.LENGTH_SHORT);
                    finish();
                }
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                if (!isFinishing()) {
                    ToastUtils2.makeTextToastWithDuration(CreateTopicActivity.this,
                            TextUtils.isEmpty(errorMessage) ? "暂时不能创建话题" : errorMessage, Toast.LENGTH_SHORT);
                    finish();
                }
            }

            @Override
            public void onNetworkError() {
                if (!isFinishing()) {
                    ToastUtils2.makeTextToastWithDuration(CreateTopicActivity.this, "网络连接错误", Toast.LENGTH_SHORT);
                    finish();
                }
            }
        });
    }

    /**
     * The answer is an object with "allow_create" true (as TopicHeaderPresenter reads it).
     */
    private static boolean isAllowed(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        String trimmed = data.trim();
        if ("true".equalsIgnoreCase(trimmed) || "1".equals(trimmed)) {
            return true;
        }
        try {
            JSONObject json = new JSONObject(trimmed);
            return json.optBoolean("allow_create");
        } catch (Exception e) {
            return false;
        }
    }

    private void save() {
        if (saving) {
            return;
        }
        final String title = titleEdit.getText().toString().trim();
        final String desc = descEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            ToastUtils2.makeTextToastWithDuration(this, "请输入话题名称", Toast.LENGTH_SHORT);
            return;
        }
        saving = true;
        saveButton.setEnabled(false);
        final String id = editing != null ? editing.getId() : null;
        new TopicSaveRequest(this).saveTopic(id, title, desc, new BaseProtocol.ProtocolCallback() {
            @Override
            public void onSuccess(String data) {
                String savedId = id;
                try {
                    JSONObject json = new JSONObject(data);
                    savedId = json.optString("id", id);
                } catch (Exception ignored) {
                }
                finishWith(new TopicEntity(savedId, title, desc, editing != null ? editing.getAudios() : null));
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                onSaveFailed(TextUtils.isEmpty(errorMessage) ? "保存失败" : errorMessage);
            }

            @Override
            public void onNetworkError() {
                onSaveFailed("网络连接错误");
            }
        });
    }

    private void onSaveFailed(String message) {
        saving = false;
        if (!isFinishing()) {
            saveButton.setEnabled(true);
            ToastUtils2.makeTextToastWithDuration(this, message, Toast.LENGTH_SHORT);
        }
    }

    private void finishWith(TopicEntity topic) {
        saving = false;
        if (isFinishing()) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(KEY_TOPIC_ENTITY, (android.os.Parcelable) topic);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
