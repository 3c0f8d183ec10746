package com.zaltatro.shortvideo.media.filter.costar;

// SKELETON
public class CostarRender {
}
