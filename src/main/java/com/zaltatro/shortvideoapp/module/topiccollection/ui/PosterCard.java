package com.zaltatro.shortvideoapp.module.topiccollection.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * What the topic page shares: the topic id, a title and summary made from the topic, and a cover
 * (the first video's). share() hands them to the system share sheet as a link to the topic.
 */
public class PosterCard {

    private static final String TOPIC_URL = "http://m.video.example/staticPub/rmobile/shortVideo/views/topic.html?topicId=";

    private Activity activity;
    private String topicId;
    private String title;
    private String summary;
    private String cover;
    private boolean sharing;

    public PosterCard(Activity activity) {
        this.activity = activity;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    public String getShareUrl() {
        return TOPIC_URL + (topicId == null ? "" : topicId);
    }

    /** Opens the share sheet for the topic. */
    public void share() {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(topicId)) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            text.append(title);
        }
        if (!TextUtils.isEmpty(summary)) {
            text.append(' ').append(summary);
        }
        text.append(' ').append(getShareUrl());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        sharing = true;
        activity.startActivity(Intent.createChooser(intent, "分享话题"));
    }

    /** The page stops: a share in progress is no longer followed. */
    public void stop() {
        sharing = false;
    }

    public boolean isSharing() {
        return sharing;
    }

    public void onDestroy() {
        sharing = false;
        activity = null;
    }
}
