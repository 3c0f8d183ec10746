package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.loader;

public class AlbumLoader extends android.support.v4.content.CursorLoader {
}
