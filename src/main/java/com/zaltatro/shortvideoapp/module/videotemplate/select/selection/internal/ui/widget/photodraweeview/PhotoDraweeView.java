package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * A Fresco image view for the full-screen preview: pinch to zoom, drag the zoomed picture, double
 * tap to go back to fit, single tap reported to the listener.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private final Matrix drawMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnViewTapListener onViewTapListener;
    private boolean enableDraweeMatrix = true;
    private float scale = 1f;
    private float translateX;
    private float translateY;

    public PhotoDraweeView(Context context) {
        super(context);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                setScaleInternal(newScale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > MIN_SCALE) {
                    setScale(MIN_SCALE);
                } else {
                    setScaleInternal(MAX_SCALE / 1.5f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > MIN_SCALE) {
                    translateX -= distanceX;
                    translateY -= distanceY;
                    clampTranslation();
                    invalidate();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Loads the picture; zoom goes back to fit.
     */
    public void setPhotoUri(Uri uri, Context context) {
        setScale(MIN_SCALE);
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        invalidate();
                    }
                })
                .build());
    }

    /**
     * The picture's size became known; the zoom goes back to fit.
     */
    public void update(int imageWidth, int imageHeight) {
        setScale(MIN_SCALE);
    }

    /** Zoom and drag are on only for pictures. */
    public void setEnableDraweeMatrix(boolean enable) {
        this.enableDraweeMatrix = enable;
        if (!enable) {
            setScale(MIN_SCALE);
        }
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.onViewTapListener = listener;
    }

    /** Zooms around the centre of the view. */
    public void setScale(float newScale) {
        translateX = 0;
        translateY = 0;
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newScale));
        clampTranslation();
        invalidate();
    }

    public float getScale() {
        return scale;
    }

    private void setScaleInternal(float newScale, float focusX, float focusY) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float ratio = newScale / scale;
        translateX = (translateX + cx - focusX) * ratio - (cx - focusX);
        translateY = (translateY + cy - focusY) * ratio - (cy - focusY);
        scale = newScale;
        clampTranslation();
        invalidate();
    }

    private void clampTranslation() {
        float maxX = getWidth() * (scale - 1f) / 2f;
        float maxY = getHeight() * (scale - 1f) / 2f;
        translateX = Math.max(-maxX, Math.min(maxX, translateX));
        translateY = Math.max(-maxY, Math.min(maxY, translateY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        if (enableDraweeMatrix) {
            handled |= scaleDetector.onTouchEvent(event);
            if (scale > MIN_SCALE && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        if (enableDraweeMatrix && scale != 1f) {
            drawMatrix.reset();
            drawMatrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
            drawMatrix.postTranslate(translateX, translateY);
            canvas.concat(drawMatrix);
        }
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
