/*
 * Shows singers grouped under catalog titles in one list, with a side letter index. onCreate reads
 * the title, area type and sex type from the intent, builds the views, then asks
 * SingerListProtocol for the groups. showCatalogs flattens them into header rows and singer rows
 * for SingerListAdapter and the letter view. Scrolling the list moves the selected letter, and
 * touching a letter jumps the list and briefly shows an overlay that a delayed task hides. A
 * result that comes back with request code 1001 and RESULT_OK is handed on to this screen's
 * caller, and the screen closes.
 */
package com.zaltatro.fanxing.shortvideo.song.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.song.adapter.SingerListAdapter;
import com.zaltatro.fanxing.shortvideo.song.api.SingerListProtocol;
import com.zaltatro.fanxing.shortvideo.song.entity.Singer;
import com.zaltatro.fanxing.shortvideo.song.entity.SingerCatalogGroupEntity;
import com.zaltatro.fanxing.shortvideo.song.entity.SingerSortedResult;
import com.zaltatro.fanxing.shortvideo.view.LetterListView2;
import com.zaltatro.shortvideoapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 歌手列表
 */
public class SingerCatalogsListActivity extends BaseUIActivity {
	private SingerListAdapter adapter;
	private LetterListView2 letterListView;
	private TextView overlayView;
	private ListView listView;
	/**
	 * Set to true in onResume and not reset anywhere here, so onScroll leaves the letter view
	 * alone until the screen has first resumed.
	 */
	private boolean resumed;
	/**
	 * Holds the letter last pushed to the letter view, so selectLetter runs only when the first
	 * visible section changes.
	 */
	private String lastLetter = "";
	/**
	 * Selected when the row before the first visible one has no usable letter.
	 */
	public String hotLetter = "热";
	private Handler handler = new Handler();

	private String title = "";
	private String areaType = "";
	private int sexType = 1;

	/**
	 * Receives the catalog groups for the current area and sex type.
	 */
	BaseProtocol.ListHandler<SingerCatalogGroupEntity> catalogCallback = new BaseProtocol.ListHandler<SingerCatalogGroupEntity>() {
		@Override
		public void onNetworkError() {
			Toast.makeText(getApplicationContext(), getString(R.string.fx_common_loading_net_error),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFail(Integer errorCode, String errorMessage) {
			// If the failed read came from cache, the same request is issued again with this same
			// callback.
			if (isFromCache()) {
				new SingerListProtocol(getApplicationContext())
						.loadSingers(true, areaType, sexType, catalogCallback);
			}
		}

		@Override
		public void onList(List<SingerCatalogGroupEntity> list) {
			// A cached list is still shown below, and a new request is issued whose answer returns
			// through this same callback. A null or empty list is ignored, so whatever is on
			// screen stays.
			if (isFromCache()) {
				new SingerListProtocol(getApplicationContext())
						.loadSingers(true, areaType, sexType, catalogCallback);
			}
			if (list != null && list.size() > 0) {
				showCatalogs(list);
			}
		}
	};

	private HideOverlayTask hideOverlayTask = new HideOverlayTask();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableTitleBar(true);
		setContentView(R.layout.fx_sv_singer_catalogs_list_activity);
		title = getIntent().getStringExtra("title");
		areaType = getIntent().getStringExtra("area_type");
		// Missing title or area_type extras leave those fields null; sex_type defaults to 1.
		sexType = getIntent().getIntExtra("sex_type", 1);
		// Views and the adapter are built before the load starts, so showCatalogs has an adapter
		// and a letter view to fill.
		initViews();
		loadCatalogs();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (handler != null) {
			// Clears any pending HideOverlayTask so it cannot run after the activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	private void initViews() {
		setTitle(title);
		listView = (ListView) findViewById(R.id.fx_sv_singer_catalogs_list_lv);
		initLetterView();
		initNothing();
		// The value is -1 when the extra is absent, and it is passed to the adapter unchanged.
		int curRecordDuration = getIntent().getIntExtra("cur_record_duration", -1);
		adapter = new SingerListAdapter(this);
		adapter.setRecordDuration(curRecordDuration);
		listView.setAdapter(adapter);
	}

	private void initLetterView() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (adapter != null && resumed && adapter.getCount() > 0) {
					// Reads the row one position before the first visible one. A null result, or
					// an empty letter, falls through to the hot letter below.
					Singer singer = adapter.getItem(firstVisibleItem - 1);
					if (singer != null && singer.singerLetter.length() > 0) {
						// Only the first character is compared, so "AB" counts as section "A".
						String firstLetter = singer.singerLetter.substring(0, 1);
						if (!TextUtils.isEmpty(firstLetter)) {
							if (!firstLetter.equals(lastLetter)) {
								letterListView.selectLetter(firstLetter);
							}
							lastLetter = firstLetter;
						}
					} else {
						letterListView.selectLetter(hotLetter);
						lastLetter = hotLetter;
					}
				}
			}
		});
		letterListView = (LetterListView2) findViewById(R.id.fx_sv_singer_catalogs_list_letter_view);
		letterListView.setVisibility(View.VISIBLE);
		letterListView.setOnTouchingLetterChangedListener(new LetterListView2.OnTouchingLetterChangedListener() {
			@Override
			public void onLetterChanged(String letter) {
				// setSelection counts header views but positionForLetter does not. For example,
				// index 5 with one header selects row 6.
				int positon = adapter.positionForLetter(letter);
				listView.setSelection(positon + listView.getHeaderViewsCount());
				// A single uppercase A–Z letter is drawn at size 50 with left padding 20. Any
				// other label, such as the hot letter, uses size 30 with padding 10.
				if (letter.matches("[A-Z]")) {
					overlayView.setTextSize(50);
					overlayView.setPadding(20, 0, 0, 0);
				} else {
					overlayView.setTextSize(30);
					overlayView.setPadding(10, 0, 0, 0);
				}
				overlayView.setText(letter);
				overlayView.setVisibility(View.VISIBLE);
				// Cancelling before posting restarts the 500 ms timer, so the overlay hides 500 ms
				// after the last letter change.
				handler.removeCallbacks(hideOverlayTask);
				handler.postDelayed(hideOverlayTask, 500);
			}

			@Override
			public void onTouchingLetterReleased() {

			}
		});
		initOverlay();
	}

	private void initOverlay() {
		overlayView = (TextView) findViewById(R.id.fx_sv_singer_catalogs_list_overlay_view);
		overlayView.setVisibility(View.GONE);
	}

	private void initNothing() {
	}

	private void loadCatalogs() {
		new SingerListProtocol(getApplicationContext()).loadSingers(true, areaType, sexType, catalogCallback);
	}

	/**
	 * Each group adds a synthetic Singer first, whose name and letter are the title's first
	 * character, followed by the group's singers tagged with that letter. For example, groups "A"
	 * with 2 singers and "B" with 1 give items [A, a1, a2, B, b1] and indexes A→0, B→3. Two titles
	 * with the same first character share one map entry, and the later group's index wins.
	 */
	private void showCatalogs(List<SingerCatalogGroupEntity> list) {
		if (list != null && list.size() > 0) {
			String[] letters = new String[list.size()];
			List<Singer> mMixDatas = new ArrayList<Singer>();
			HashMap<String, Integer> letterListIndexes = new HashMap<String, Integer>();
			for (int i = 0; i < list.size(); i++) {
				SingerCatalogGroupEntity entity = list.get(i);
				String title = entity.title;
				// An empty title stays empty and becomes an empty letter and header.
				if (title.length() > 1) {
					title = title.substring(0, 1);
				}
				letters[i] = title;
				Singer singer = new Singer();
				singer.name = title;
				singer.singerLetter = title;
				letterListIndexes.put(title, mMixDatas.size());
				mMixDatas.add(singer);
				for (Singer s : entity.singers) {
					s.singerLetter = title;
					mMixDatas.add(s);
				}
			}
			SingerSortedResult singerSortedResult = new SingerSortedResult();
			singerSortedResult.letterIndexes = letterListIndexes;
			singerSortedResult.items = mMixDatas;
			singerSortedResult.letters = letters;
			adapter.setSortedResult(singerSortedResult);
			letterListView.setLetters(letters);
			letterListView.requestLayout();
			// The first group's letter is selected as soon as data arrives.
			letterListView.selectLetter(letters[0]);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The child's result data is forwarded unchanged, and the screen closes with no transition
		// animation.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			overridePendingTransition(0, 0);
			finish();
		}
	}

	/**
	 * One instance is reused so that handler.removeCallbacks can cancel an earlier post of it.
	 */
	private class HideOverlayTask implements Runnable {
		@Override
		public void run() {
			overlayView.setVisibility(View.GONE);
		}
	}

}
