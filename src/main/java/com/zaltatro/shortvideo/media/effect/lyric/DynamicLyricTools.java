/*
 * Turns lyric rows into timed, positioned word quads for OpenGL drawing. getLyricAnalysisRowInfo
 * loads rows and row times from a KRC file. getLyricPositionRowInfo renders a row to one bitmap
 * and records each word's pixel span in it. getCoordInfoList maps those spans to vertex and
 * texture coordinates, getRowInfoList wraps the words into rows inside percentage margins,
 * adjustCenterRowInfoList can center each row, and calcTakeEffectTimeRowInfoList gives each word
 * its start and end times. Those stages change the same CoordInfo objects in place, so they must
 * run in that order. Per frame, getCurveTypeArray picks curve segments and curveDeal returns an
 * offset copy of a word.
 */
package com.zaltatro.shortvideo.media.effect.lyric;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.framework.lyric.LyricLoadResult;
import com.zaltatro.framework.lyric.loader.KrcLoader;
import com.zaltatro.shortvideo.media.effect.log.MediaEffectLog;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method is static. getRowInfoList, adjustCenterRowInfoList and
 * calcTakeEffectTimeRowInfoList change the CoordInfo objects they are given rather than building
 * new ones.
 */
public class DynamicLyricTools {

    public static final long MAX_ROW_WORD_COUNT = 12;

    public static final long LEFT_DIFF = 16;
    public static final long RIGHT_DIFF = 16;
    public static final long TOP_DIFF = 70;
    public static final long SUM_INTERVAL_TIME = 500;
    public static final long ENTER_TIME = 500;
    public static final long OUT_TIME = 500;

    /**
     * Reference word width in bitmap pixels for getCoordInfoList: a word this wide takes
     * 1/maxRowWordCount of the width, and wider or narrower words scale linearly.
     */
    public static final int FIRST_WORD_WIDTH = 90;

    /**
     * Thresholds that getCurveTypeArray compares sumTime against to choose two or three curve
     * segments.
     */
    public static final int EFFECT_REF_SMALL_TIME = 1000;
    public static final int EFFECT_REF_BIG_TIME = 2000;
    public static String TAG = DynamicLyricTools.class.getSimpleName();

    /**
     * Returns one CoordInfo per word span, in input order, or null after logging when any size is
     * out of range or the list is null or empty. srcWidth and srcHeight must be above zero; the
     * bitmap sizes may be zero.
     */
    public static List<CoordInfo> getCoordInfoList(float srcWidth, float srcHeight, float srcPicWidth, float srcPicHeight, List<LyricPositionRowInfo.LyricPositionRowInfoInternal> paramNodeList, float maxRowWordCount) {

        List<CoordInfo> coordInfoList = null;
        if (srcWidth <= 0 || srcHeight <= 0 || srcPicWidth < 0 || srcPicHeight < 0 || paramNodeList == null || paramNodeList.size() <= 0) {
            MediaEffectLog.e(TAG, "getCoordInfoList param error!");
        } else {
            // Example: with maxRowWordCount 12 and a 90-pixel word, wordRatio = 90 * (1/12) / 90 ≈
            // 0.083, and a 180-pixel word gets ≈ 0.167.
            float firstWordRatio = 1.0f / maxRowWordCount;
            float sumWordRatio = 0;
            coordInfoList = new ArrayList<CoordInfo>();

            for (int i = 0; i < paramNodeList.size(); i++) {
                LyricPositionRowInfo.LyricPositionRowInfoInternal paramNode = paramNodeList.get(i);
                CoordInfo coordInfo = new CoordInfo();
                float wordLocationLeft = paramNode.left;
                float wordLocationRight = paramNode.right;
                float wordRatio = (wordLocationRight - wordLocationLeft) * firstWordRatio / FIRST_WORD_WIDTH;

                sumWordRatio += wordRatio;
                // sumWordRatio already includes this word, so subtracting wordRatio gives the
                // word's start in 0..1, which is then mapped to NDC: the first word starts at -1,
                // and after one word of ratio 0.083 the next starts at ≈ -0.833.
                float vertexCoordLeft = (sumWordRatio - wordRatio) * 2.0f - 1.0f;
                float vertexCoordTop = 1.0f;

                // The quad starts as the full -1..1 rectangle. The OpenGlUtils calls then reshape
                // it from the screen size, the word's pixel width and the bitmap height, scale it
                // by 2 * wordRatio and move it using vertexCoordLeft and vertexCoordTop.
                float[] vertexCoord = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
                OpenGlUtils.GetSameRatioVertexCoord(srcWidth, srcHeight, wordLocationRight - wordLocationLeft, srcPicHeight, vertexCoord);
                OpenGlUtils.ScaleVertexCoord(vertexCoord, 2.0f * wordRatio);
                OpenGlUtils.MoveToVertexCoord(vertexCoord, vertexCoordLeft, vertexCoordTop);

                // Edges are read by the corner order of the array above, as x,y pairs for
                // bottom-left, bottom-right, top-left and top-right: [0] is the left x, [2] the
                // right x, [5] the top y and [1] the bottom y.
                coordInfo.mVertexCoordLeft = vertexCoord[0];
                coordInfo.mVertexCoordRight = vertexCoord[2];
                coordInfo.mVertexCoordTop = vertexCoord[5];
                coordInfo.mVertexCoordDown = vertexCoord[1];

                // Texture u is the word's pixel edge divided by the bitmap width, so a word
                // spanning 40..78 px in a 400 px bitmap samples 0.1..0.195. v always covers the
                // full height, from 1 down to 0.
                float textureCoordLeft = wordLocationLeft / srcPicWidth;
                float textureCoordRight = wordLocationRight / srcPicWidth;
                coordInfo.mTextureCoordLeft = textureCoordLeft;
                coordInfo.mTextureCoordRight = textureCoordRight;
                coordInfo.mTextureCoordTop = 1.0f;
                coordInfo.mTextureCoordDown = 0;

                coordInfoList.add(coordInfo);
            }

        }
        return coordInfoList;
    }

    /**
     * Expects getCoordInfoList's output. Lays out words left to right in a 0..1 space, wraps to a
     * new row when a word would cross the right margin, writes the result back into each CoordInfo
     * as NDC, and returns the rows. Returns null after logging on a null or empty list or a
     * negative margin.
     */
    public static List<RowInfo> getRowInfoList(List<CoordInfo> paramNodeList, float paramCanvasDiffLeftRatio, float paramCanvasDiffRightRatio, float paramCanvasDiffTopRatio) {
        List<RowInfo> rowInfoList = null;

        if (paramNodeList == null || paramNodeList.size() <= 0 || paramCanvasDiffLeftRatio < 0 || paramCanvasDiffRightRatio < 0 || paramCanvasDiffTopRatio < 0) {
            MediaEffectLog.e(TAG, "getRowInfoList param error!");
        } else {
            rowInfoList = new ArrayList<RowInfo>();

            // The margins arrive as percentages, so a value of 16 becomes 0.16 of the width.
            float canvasDiffLeftRatio = paramCanvasDiffLeftRatio * 0.01f;
            float canvasDiffRightRatio = paramCanvasDiffRightRatio * 0.01f;
            float canvasTopRatio = paramCanvasDiffTopRatio * 0.01f;

            float sumDiffLeftRatio = canvasDiffLeftRatio;
            // Layout y runs from 1 at the top down to 0, so the first row's top sits
            // canvasTopRatio below the top edge.
            float sumDiffTopRatio = 1.0f - canvasTopRatio;

            // getCoordInfoList sets mTextureCoordTop to 1.0, so this is half the distance from 1
            // down to the first word's bottom vertex edge. It is used as the height of every row
            // and as the step between rows.
            float constHeightDiff = (paramNodeList.get(0).mTextureCoordTop - paramNodeList.get(0).mVertexCoordDown) / 2.0f;
            int currentRowIndex = 0;

            int len = paramNodeList.size();
            // Row 0 is created before the loop. If the very first word already crosses the right
            // margin, it wraps into row 1 and row 0 stays empty; the later stages skip empty rows.
            RowInfo rowInfo = new RowInfo();
            rowInfo.mCoordInfoList = new ArrayList<CoordInfo>();
            rowInfo.mRowIndex = currentRowIndex;
            rowInfoList.add(rowInfo);

            for (int i = 0; i < len; i++) {
                CoordInfo coordInfo = paramNodeList.get(i);
                float vertexCoordLeft = coordInfo.mVertexCoordLeft;
                float vertexCoordRight = coordInfo.mVertexCoordRight;
                float vertexCoordTop = coordInfo.mVertexCoordTop;
                float vertexCoordDown = coordInfo.mVertexCoordDown;
                // Halving converts the word's NDC width into the 0..1 layout space.
                float calcWidth = (vertexCoordRight - vertexCoordLeft) / 2.0f;

                // Example with 16% side margins and words 0.3 wide: the first word gets 0.16..0.46
                // and the second 0.46..0.76. The third would reach 1.06, past 0.84, so it wraps to
                // 0.16..0.46 one row height lower.
                float diffLeft = sumDiffLeftRatio;
                float diffRight = diffLeft + calcWidth;
                sumDiffLeftRatio += calcWidth;

                float diffTop = sumDiffTopRatio;
                float diffDown = diffTop - constHeightDiff;

                // Word does not fit into the current row: wrap to a new row
                if (diffRight > 1.0f - canvasDiffRightRatio) {
                    sumDiffLeftRatio = canvasDiffLeftRatio;
                    sumDiffTopRatio -= constHeightDiff;

                    diffLeft = sumDiffLeftRatio;
                    // A word wider than the usable width still goes alone into the new row and
                    // extends past the right margin.
                    diffRight = diffLeft + calcWidth;
                    sumDiffLeftRatio += calcWidth;

                    diffTop = sumDiffTopRatio;
                    diffDown = diffTop - constHeightDiff;

                    currentRowIndex++;
                    rowInfo = new RowInfo();
                    rowInfo.mCoordInfoList = new ArrayList<CoordInfo>();
                    rowInfo.mRowIndex = currentRowIndex;
                    rowInfoList.add(rowInfo);
                }
                // The layout values are mapped back to NDC, so 0.16 becomes -0.68 and 0.46 becomes
                // -0.08.
                coordInfo.mVertexCoordLeft = diffLeft * 2.0f - 1.0f;
                coordInfo.mVertexCoordRight = diffRight * 2.0f - 1.0f;
                coordInfo.mVertexCoordTop = diffTop * 2.0f - 1.0f;
                coordInfo.mVertexCoordDown = diffDown * 2.0f - 1.0f;

                rowInfo.mCoordInfoList.add(coordInfo);
            }

            // This runs only when the last bottom edge is below -1. shouldAddHeight is -1 -
            // lastDown, so -1.2 gives 0.2. It is added to every top and bottom only when the first top
            // plus it stays within 1.
            float lastDown = paramNodeList.get(len - 1).mVertexCoordDown;
            if (lastDown < -1.0f) {
                float shouldAddHeight = -1.0f - lastDown;
                float firstTatTop = paramNodeList.get(0).mVertexCoordTop;
                if (firstTatTop + shouldAddHeight <= 1.0f) {
                    for (int i = 0; i < len; i++) {
                        CoordInfo coordInfo = paramNodeList.get(i);
                        coordInfo.mVertexCoordTop += shouldAddHeight;
                        coordInfo.mVertexCoordDown += shouldAddHeight;
                    }
                }
            }
        }

        return rowInfoList;
    }

    /**
     * Shifts each non-empty row sideways so its left and right margins are equal. The NDC edges
     * are changed in place, and the row's vertical placement is untouched.
     */
    public static void adjustCenterRowInfoList(List<RowInfo> rowInfoList) {
        if (rowInfoList == null || rowInfoList.size() <= 0) {
            MediaEffectLog.e(TAG, "adjustCenterRowInfoList param error!");
        } else {
            for (int i = 0; i < rowInfoList.size(); i++) {
                RowInfo rowInfo = rowInfoList.get(i);
                if (rowInfo == null || rowInfo.mCoordInfoList == null || rowInfo.mCoordInfoList.size() <= 0) {
                    continue;
                }
                int len = rowInfo.mCoordInfoList.size();
                List<CoordInfo> coordInfoList = rowInfo.mCoordInfoList;

                // The row's outer edges come from its first word's left edge and its last word's
                // right edge, converted from NDC to 0..1.
                float coordLeft = (coordInfoList.get(0).mVertexCoordLeft + 1.0f) / 2.0f;
                float coordRight = (coordInfoList.get(len - 1).mVertexCoordRight + 1.0f) / 2.0f;

                float diffLeft = coordLeft;
                float diffRight = 1.0f - coordRight;
                float diffMid = (diffLeft + diffRight) / 2.0f;

                // Both edges move by the same amount, since diffRight - diffMid equals diffMid -
                // diffLeft, and the shift is doubled to convert it to NDC. Example: a row spanning
                // 0.16..0.70 has margins 0.16 and 0.30, so diffMid is 0.23 and each edge moves by
                // 0.07, which is 0.14 in NDC, giving 0.23..0.77.
                for (int j = 0; j < len; j++) {
                    CoordInfo coordInfo = coordInfoList.get(j);
                    coordInfo.mVertexCoordLeft += (diffMid - diffLeft) * 2.0f;
                    coordInfo.mVertexCoordRight += (diffRight - diffMid) * 2.0f;
                }
            }
        }
    }

    /**
     * Writes mStartTime and mEndTime into every word of every non-empty row, according to
     * animationType. Types 0 and 3 give all words the same window, 1 staggers words from left to
     * right, and 2 staggers them from both row ends inward. Any other type leaves the times
     * unchanged. Bad input, such as startTime not before endTime, is logged and changes nothing.
     */
    public static void calcTakeEffectTimeRowInfoList(List<RowInfo> rowInfoList, long startTime, long endTime, long intervalTime, int animationType) {
        if (rowInfoList == null || rowInfoList.size() <= 0 || startTime < 0 || endTime < 0 || startTime >= endTime || intervalTime < 0) {
            MediaEffectLog.e(TAG, "calcTakeEffectTimeRowInfoList param error!");
        } else {
            switch (animationType) {
                case 0:
                    for (int i = 0; i < rowInfoList.size(); i++) {
                        RowInfo rowInfo = rowInfoList.get(i);
                        if (rowInfo == null || rowInfo.mCoordInfoList == null || rowInfo.mCoordInfoList.size() <= 0) {
                            continue;
                        }
                        int len = rowInfo.mCoordInfoList.size();
                        List<CoordInfo> coordInfoList = rowInfo.mCoordInfoList;
                        for (int j = 0; j < len; j++) {
                            CoordInfo coordInfo = coordInfoList.get(j);
                            coordInfo.mStartTime = startTime;
                            coordInfo.mEndTime = endTime;
                        }
                    }
                    break;
                case 1: {
                    // The stagger step is intervalTime divided by the word count of the longest
                    // row, so every row uses the same step.
                    int oneRowMaxWordCount = 0;
                    for (int i = 0; i < rowInfoList.size(); i++) {
                        if (rowInfoList.get(i).mCoordInfoList != null && rowInfoList.get(i).mCoordInfoList.size() > oneRowMaxWordCount) {
                            oneRowMaxWordCount = rowInfoList.get(i).mCoordInfoList.size();
                        }
                    }
                    for (int i = 0; i < rowInfoList.size(); i++) {
                        RowInfo rowInfo = rowInfoList.get(i);
                        if (rowInfo == null || rowInfo.mCoordInfoList == null || rowInfo.mCoordInfoList.size() <= 0) {
                            continue;
                        }
                        int len = rowInfo.mCoordInfoList.size();
                        List<CoordInfo> coordInfoList = rowInfo.mCoordInfoList;
                        for (int j = 0; j < len; j++) {
                            CoordInfo coordInfo = coordInfoList.get(j);
                            // Start and end shift together, so each word keeps the window length
                            // endTime - startTime. The division is integer: with intervalTime 500
                            // and a longest row of 6 words, the step is 83, and word 2 starts at
                            // startTime + 166.
                            coordInfo.mStartTime = startTime + j * (intervalTime / oneRowMaxWordCount);
                            coordInfo.mEndTime = endTime + j * (intervalTime / oneRowMaxWordCount);
                        }
                    }
                    break;
                }
                case 2: {
                    int oneRowMaxWordCount = 0;
                    for (int i = 0; i < rowInfoList.size(); i++) {
                        if (rowInfoList.get(i).mCoordInfoList != null && rowInfoList.get(i).mCoordInfoList.size() > oneRowMaxWordCount) {
                            oneRowMaxWordCount = rowInfoList.get(i).mCoordInfoList.size();
                        }
                    }
                    for (int i = 0; i < rowInfoList.size(); i++) {
                        RowInfo rowInfo = rowInfoList.get(i);
                        if (rowInfo == null || rowInfo.mCoordInfoList == null || rowInfo.mCoordInfoList.size() <= 0) {
                            continue;
                        }
                        int len = rowInfo.mCoordInfoList.size();
                        List<CoordInfo> coordInfoList = rowInfo.mCoordInfoList;
                        // Words at the same distance from both row ends share the same timing
                        int left = 0;
                        int right = len - 1;
                        int index = 0;
                        // For a 5-word row, words 0 and 4 get step 0, words 1 and 3 get step 1,
                        // and the middle word 2 gets step 2, being both left and right node on the
                        // last pass.
                        while (left <= right) {
                            CoordInfo leftNode = coordInfoList.get(left);
                            CoordInfo rightNode = coordInfoList.get(right);
                            leftNode.mStartTime = startTime + index * (intervalTime / oneRowMaxWordCount);
                            leftNode.mEndTime = endTime + index * (intervalTime / oneRowMaxWordCount);
                            rightNode.mStartTime = startTime + index * (intervalTime / oneRowMaxWordCount);
                            rightNode.mEndTime = endTime + index * (intervalTime / oneRowMaxWordCount);
                            left++;
                            right--;
                            index++;
                        }
                    }
                    break;
                }
                case 3:
                    for (int i = 0; i < rowInfoList.size(); i++) {
                        RowInfo rowInfo = rowInfoList.get(i);
                        if (rowInfo == null || rowInfo.mCoordInfoList == null || rowInfo.mCoordInfoList.size() <= 0) {
                            continue;
                        }
                        int len = rowInfo.mCoordInfoList.size();
                        List<CoordInfo> coordInfoList = rowInfo.mCoordInfoList;
                        for (int j = 0; j < len; j++) {
                            CoordInfo coordInfo = coordInfoList.get(j);
                            coordInfo.mStartTime = startTime;
                            coordInfo.mEndTime = endTime;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes the text's pixel width into width[0], measured with the bold typeface of a fresh
     * TextView. The array lets the caller reuse one buffer.
     */
    public static void getStringLocation(String srcStr, Context context, float[] width) {
        TextView tv = new TextView(context);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        tv.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        tv.setText(srcStr);
        tv.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        width[0] = tv.getPaint().measureText(srcStr);
    }

    /**
     * Renders the text in bold black through a TextView's drawing cache and returns that cache
     * bitmap.
     */
    public static Bitmap convertString2Bitmap(String srcStr, Context context) {
        TextView tv = new TextView(context);
        tv.getPaint();
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        tv.setTextColor(ContextCompat.getColor(context, android.R.color.black));
        tv.setText(srcStr);
        tv.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Unspecified measure specs give the text's natural size, and layout applies that size to
        // the view so the drawing cache is built at it.
        tv.layout(0, 0, tv.getMeasuredWidth(),
                tv.getMeasuredHeight());
        tv.setDrawingCacheEnabled(true);
        tv.buildDrawingCache();
        return tv.getDrawingCache();

    }


    /**
     * Uses the same Paint settings as convertString2Bitmap(String), so the widths it returns line
     * up with pixel positions in that bitmap. getLyricPositionRowInfo depends on this, so the two
     * must change together.
     */
    public static void getStringLocation(String srcStr, float[] width) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.WHITE);
        p.setStrokeWidth(8);
        p.setTextSize(40);
        p.setTextAlign(Paint.Align.LEFT);
        new Rect();
        float w = p.measureText(srcStr);
        width[0] = w;
    }
    /**
     * Draws the text in white at text size 40 onto a bitmap sized to the text. Any exception is
     * printed and null is returned.
     */
    public static Bitmap convertString2Bitmap(String srcStr) {
        Bitmap bitmap = null;
        try {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(Color.WHITE);
            p.setStrokeWidth(8);
            p.setTextSize(40);
            p.setTextAlign(Paint.Align.LEFT);
            Rect rect = new Rect();
            p.getTextBounds(srcStr, 0, srcStr.length(), rect);
            float w = p.measureText(srcStr);
            // The width comes from measureText but the height from the tight glyph bounds, so the
            // bitmap has no space above or below the ink.
            float h = rect.height();
            Paint.FontMetrics fm = p.getFontMetrics();
            float x = 0;
            // Baseline that vertically centers the text in the bitmap
            float y = h / 2 + ((fm.bottom - fm.top) / 2 - fm.bottom);
            // Bitmap.createBitmap throws on a zero width or height, so an empty or all-space
            // string ends in the catch block and returns null.
            bitmap = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawText(srcStr, x, y, p);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Returns null for a null path, an empty list when the loaded file has no rows, and otherwise
     * one node per row whose time window is not empty.
     */
    public static List<DynamicLyricParamNode> getLyricAnalysisRowInfo(String lyricsLyricPath) {
        List<DynamicLyricParamNode> rowInfo = null;
        if (lyricsLyricPath != null) {
            KrcLoader krcLoader = new KrcLoader();
            LyricLoadResult lyric = krcLoader.load(lyricsLyricPath);
            // getWords gives one array of words per row, and the start-time and duration arrays
            // are indexed by the same row.
            String[][] rows = lyric.lyricData.getWords();
            long[] startTime = lyric.lyricData.getRowStartTimes();
            long[] interval = lyric.lyricData.getRowDurations();
            rowInfo = new ArrayList<>();
            if (rows != null) {
                for (int i = 0; i < rows.length; i++) {
                    DynamicLyricParamNode lyricStringRowInfo = new DynamicLyricParamNode();
                    lyricStringRowInfo.row = rows[i];
                    // Each row lasts until the next row starts, and only the last row uses its own
                    // duration. Example: starts 1000 and 3500, with a last duration of 2000, give
                    // windows 1000..3500 and 3500..5500.
                    if (rows.length - 1 == i) {
                        lyricStringRowInfo.startTime = startTime[i];
                        lyricStringRowInfo.endTime = startTime[i] + interval[i];
                    } else {
                        lyricStringRowInfo.startTime = startTime[i];
                        lyricStringRowInfo.endTime = startTime[i + 1];
                    }
                    // Rows whose end is not after their start are dropped, for instance two rows
                    // starting at the same time.
                    if (lyricStringRowInfo.endTime > lyricStringRowInfo.startTime) {
                        rowInfo.add(lyricStringRowInfo);
                    }
                }
            }

        }
        return rowInfo;
    }

    /**
     * Measures each word of the row separately and records its cumulative left and right pixel
     * edges, then renders the whole joined row to one bitmap. Returns null after logging for a
     * null node, a negative start, an end of zero or less, or a null or empty word array.
     */
    public static LyricPositionRowInfo getLyricPositionRowInfo(DynamicLyricParamNode paramNode) {
        LyricPositionRowInfo lyricPositionRowInfo = null;
        if (paramNode == null || paramNode.startTime < 0 || paramNode.endTime <= 0 || paramNode.row == null || paramNode.row.length <= 0) {
            MediaEffectLog.e(TAG, "getLyricPositionRowInfo param error!");
        } else {
            lyricPositionRowInfo = new LyricPositionRowInfo();
            lyricPositionRowInfo.mLyricPositionRowInfoInternalList = new ArrayList<LyricPositionRowInfo.LyricPositionRowInfoInternal>();

            String showString = new String();
            float left = 0;
            float right = 0;
            float w = 0;
            float[] width = new float[1];
            for (int j = 0; j < paramNode.row.length; j++) {
                LyricPositionRowInfo.LyricPositionRowInfoInternal lyricPositionRowInfoInternal = new LyricPositionRowInfo.LyricPositionRowInfoInternal();
                showString += paramNode.row[j];
                getStringLocation(paramNode.row[j], width);
                w += width[0];
                // Each word's left edge is the previous right edge, and its right edge is the
                // running total of widths, truncated to int. Example: widths 40.6 and 38.2 give
                // spans 0..40 and 40..78.
                left = right;
                right = w;
                lyricPositionRowInfoInternal.left = (int) left;
                lyricPositionRowInfoInternal.right = (int) right;
                lyricPositionRowInfo.mLyricPositionRowInfoInternalList.add(lyricPositionRowInfoInternal);
            }
            // The edges come from widths measured word by word, not from the width of the joined
            // string drawn here.
            lyricPositionRowInfo.mBitmap = convertString2Bitmap(showString);

        }
        return lyricPositionRowInfo;
    }

    /**
     * Builds the ordered curve segments for a given total time: a rising segment of type 3, a hold
     * of type -1 with coefficient 0, and, for times over EFFECT_REF_BIG_TIME, a closing segment of
     * type 4. curveDeal searches this list by type.
     */
    public static List<CurveType> getCurveTypeArray(float sumTime, int showMode) {
        List<CurveType> curveTypeList = null;

        switch (showMode) {
            case 1:
                // Anything under 1000 ms, or a showMode other than 1 or 2, yields null.
                if (sumTime > EFFECT_REF_BIG_TIME) {
                    // Example: sumTime 2500 gives [3, -1, 4] and sumTime 1500 gives [3, -1].
                    curveTypeList = new ArrayList<CurveType>();
                    CurveType curveType1 = new CurveType();
                    curveType1.curveType = 3;
                    curveType1.coefficient = -1;

                    CurveType curveType2 = new CurveType();
                    curveType2.curveType = -1;
                    curveType2.coefficient = 0;

                    CurveType curveType3 = new CurveType();
                    curveType3.curveType = 4;
                    curveType3.coefficient = -1;

                    curveTypeList.add(curveType1);
                    curveTypeList.add(curveType2);
                    curveTypeList.add(curveType3);
                } else if (sumTime >= EFFECT_REF_SMALL_TIME && sumTime <= EFFECT_REF_BIG_TIME) {
                    curveTypeList = new ArrayList<CurveType>();
                    CurveType curveType1 = new CurveType();
                    curveType1.curveType = 3;
                    curveType1.coefficient = -1;

                    CurveType curveType2 = new CurveType();
                    curveType2.curveType = -1;
                    curveType2.coefficient = 0;

                    curveTypeList.add(curveType1);
                    curveTypeList.add(curveType2);
                }
                break;
            case 2:
                // Mode 2 builds the same segments as mode 1, except that the type 3 coefficient is
                // +1 instead of -1, which flips the sign of its offset in curveDeal.
                if (sumTime > EFFECT_REF_BIG_TIME) {
                    curveTypeList = new ArrayList<CurveType>();
                    CurveType curveType1 = new CurveType();
                    curveType1.curveType = 3;
                    curveType1.coefficient = 1;

                    CurveType curveType2 = new CurveType();
                    curveType2.curveType = -1;
                    curveType2.coefficient = 0;

                    CurveType curveType3 = new CurveType();
                    curveType3.curveType = 4;
                    curveType3.coefficient = -1;

                    curveTypeList.add(curveType1);
                    curveTypeList.add(curveType2);
                    curveTypeList.add(curveType3);
                } else if (sumTime >= EFFECT_REF_SMALL_TIME && sumTime <= EFFECT_REF_BIG_TIME) {
                    curveTypeList = new ArrayList<CurveType>();
                    CurveType curveType1 = new CurveType();
                    curveType1.curveType = 3;
                    curveType1.coefficient = 1;

                    CurveType curveType2 = new CurveType();
                    curveType2.curveType = -1;
                    curveType2.coefficient = 0;

                    curveTypeList.add(curveType1);
                    curveTypeList.add(curveType2);
                }
                break;
        }

        return curveTypeList;
    }

    /**
     * Joins the words with no separator. A null or empty row gives an empty string.
     */
    public static String rowToString(String[] row) {
        String sumStr = "";
        if (row != null && row.length > 0) {
            for (int i = 0; i < row.length; i++) {
                sumStr += row[i];
            }
        }
        return sumStr;
    }

    /**
     * Returns a new CoordInfo filled from src through copyValueFrom, and changes only that new
     * object. Mode 1 moves it vertically along the curve list, mode 2 spreads the row's words
     * outward from its center, and other modes return the plain copy.
     */
    public static CoordInfo curveDeal(CoordInfo src, int coordInfoIndex, int coordInfoCount, List<CurveType> curveTypeList, float progress, int curveType, int showMode) {
        CoordInfo des = new CoordInfo();
        des.copyValueFrom(src);
        switch (showMode) {
            case 1:
                float curve = 0;
                if (curveTypeList != null) {
                    float totalCurve = 0;

                    // Segments before the one matching curveType add their full-progress value, so
                    // the offset carries on where the earlier segment ended. With [3, -1, 4] and
                    // curveType 4, the result is the end value of 3, plus 0 for -1, plus 4's value
                    // at the current progress. If no segment matches, curve stays 0.
                    for (int z = 0; z < curveTypeList.size(); z++) {
                        CurveType param = curveTypeList.get(z);
                        if (curveType == param.curveType) {

                            float currentCurve = param.coefficient * OpenGlUtils.GetCurve(curveType, progress) * 0.075f;
                            curve = totalCurve + currentCurve;

                            break;
                        } else {
                            totalCurve += param.coefficient * OpenGlUtils.GetCurve(param.curveType, 1.0f) * 0.075f;
                        }

                    }
                }

                des.mVertexCoordTop += curve;
                des.mVertexCoordDown += curve;
                break;
            case 2:
                float diff = 0.1f;
                int result = 1;
                // progress is remapped by segment: type 3 runs 1 - GetCurve, the hold -1 forces 0,
                // type 4 uses GetCurve, and any other type keeps the raw progress.
                if (3 == curveType) {
                    progress = 1.0f - OpenGlUtils.GetCurve(curveType, progress);
                } else if (-1 == curveType) {
                    progress = 0;
                } else if (4 == curveType) {
                    progress = OpenGlUtils.GetCurve(curveType, progress);
                }

                // Words left of centerIndex move left (result -1). The exact middle of an odd row
                // stays put (result 0), and all others move right; in an even row the word at
                // centerIndex has centerLen 0, so it stays put too.
                int centerIndex = coordInfoCount / 2;
                int centerLen = Math.abs(centerIndex - coordInfoIndex);
                if (coordInfoCount % 2 == 0) {
                    if (coordInfoIndex < centerIndex) {
                        result = -1;
                    }
                } else {
                    if (coordInfoIndex < centerIndex) {
                        result = -1;
                    } else if (coordInfoIndex == centerIndex) {
                        result = 0;
                    }
                }

                // Example for 5 words at progress p: indices 0..4 shift by -0.2p, -0.1p, 0, +0.1p
                // and +0.2p. For 4 words they shift by -0.2p, -0.1p, 0 and +0.1p.
                float throughDiff = progress * diff * result * centerLen;

                des.mVertexCoordLeft += throughDiff;
                des.mVertexCoordRight += throughDiff;
                break;
        }
        return des;
    }
}
