package com.zaltatro.shortvideoapp.module.videotemplate.select.picker;

public class CollectionRepository {
}
