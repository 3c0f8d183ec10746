/*
 * Configures the base lyric view as a fixed, non-sliding two-row display: 17dp text, a yellow
 * played color, fading, zero margins, the original-language lyrics and a text shadow. drawRowText
 * draws only the row currently playing, using the shared lyric paint with its shader removed for
 * that single draw.
 */
package com.zaltatro.shortvideoapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.framework.lyric.loader.language.Language;
import com.zaltatro.shortvideo.common.app.BaseCommonApplication;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;

public class SvShaderLyricView extends SvNewLyricView {

	public SvShaderLyricView(Context context) {
		this(context, null);
	}

	public SvShaderLyricView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SvShaderLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setTextShadow(float radius, float dx, float dy, int color) {
		getPaint().setShadowLayer(radius, dx, dy, color);
	}

	private Paint shadowPaint;
	/**
	 * A 40% black shadow color, applied in init and applied again on each playing-row draw.
	 */
	private int shadowColor2;

	private void init(Context mContext) {
		setTextSize(ScreenUtils.dip2px(mContext, 17.0f));
		int color = ContextCompat.getColor(mContext, R.color.dk_c_ffdd22);
		setFrontColor(color);
		// An inherited field that sets line spacing to 1.3 times the text height.
		lineSpacingRate = 1.3f;

		this.setIsPlayingCellFontBig(true);
		setBackgroundColor(Color.WHITE);
		setLayerType(View.LAYER_TYPE_SOFTWARE, getPaint());

		//2行歌词
		setMaxRows(2);
		setNormalFadeMode(true);
		setNormalFadeModeColor(0xCBFFFFFF);
		//行间隔
		setCellMargin(0);
		//同行间隔
		setCellRowMargin(10);
		// The slide margin writes the same cell margin, so it stays 0.
		setSlideLyricRowMargin(0);
		setNotPlayColor(Color.WHITE);
		setIsShowDynamicLyricFirstRow(true);
		setIsDismissPlayedLyric(false);

		setScrollTimeNoticeDelay(1500);
		// This differs from the default Transliteration, so the rows are rebuilt for Origin.
		setLanguage(Language.Origin);

		shadowColor2 = ContextCompat.getColor(BaseCommonApplication.getAppContext(), R.color.sv_black_40);
		setTextShadow(3f, 1f, 1f, shadowColor2);
		// Same Paint object as getPaint, so any change to it also affects the main lyric paint.
		shadowPaint = getPaint();
	}

	@Override
	protected boolean canSlide() {
		// Never slides, whatever the row count.
		return false;
	}

	@Override
	public void drawRowText(Canvas canvas, String drawText, long cellBeginTime, long cellEndTime, int rowIndex, float x, float y, boolean isPlayingCell) {
		if (isPlayingCell) {
			if (Logger.ENABLED) {
				Logger.debug("SvShaderLyricView", "onRowDraw: " + drawText);
			}
			//绘制被遮罩层
			Shader s = shadowPaint.getShader();
			shadowPaint.setShader(null);
			// The shadow is set again on every draw because the paint is shared with the main
			// lyric drawing.
			shadowPaint.setShadowLayer(3f, 1f, 1f, shadowColor2);
			canvas.drawText(drawText, x, y, shadowPaint);
			shadowPaint.setShader(s);
		}
	}
}
