package com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean;

public class CatalogEntity {
}
