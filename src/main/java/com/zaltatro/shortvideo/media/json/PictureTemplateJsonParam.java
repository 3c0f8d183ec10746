package com.zaltatro.shortvideo.media.json;

// SKELETON
public class PictureTemplateJsonParam {
}
