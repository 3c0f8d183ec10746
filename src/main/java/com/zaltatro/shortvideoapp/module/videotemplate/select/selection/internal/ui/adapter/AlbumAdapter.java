/*
 * Binds a Cursor of albums to list rows, showing each album's display name, item count and a cover
 * image. The cover is loaded from the album's cover file path through the image engine and
 * placeholder held by SelectionConfig, at the media_grid_size dimension and with rounded corners.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.Album;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionConfig;

import java.io.File;

public class AlbumAdapter extends CursorAdapter {

	/**
	 * 4 dp in pixels, computed once per adapter from the application's display metrics, e.g. 8 px
	 * at density 2.0.
	 */
	int cornerRadius = ScreenUtils.dip2px(AppGlobal.getApplication(), 4.0f);

	public AlbumAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated without attaching, since CursorAdapter adds the row to the list itself.
		return LayoutInflater.from(context).inflate(R.layout.sv_album_list_item,parent,false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// CursorAdapter has already moved the cursor to this row, so the album is read from its
		// current position.
		final Album album = Album.valueOf(cursor);
		((TextView) view.findViewById(R.id.album_name)).setText(album.getDisplayName(context));
		((TextView) view.findViewById(R.id.album_media_count)).setText(String.valueOf(album.getCount()));
		SelectionConfig.getInstance().imageEngine.loadImage(context, context.getResources()
						.getDimensionPixelSize(R.dimen.media_grid_size), SelectionConfig.getInstance().placeholderDrawable,
				(ImageView) view.findViewById(R.id.album_cover), Uri.fromFile(new File(album.getCoverPath())), cornerRadius);
	}
}
