package com.syterel.com.android.migym.Utility.ImageUtil;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be zoomed with two fingers (up to MAX_SCALE) and moved while
 * zoomed; a double tap goes back to the normal view. While zoomed it keeps the touches from its
 * parent (for example a ViewPager), so that dragging moves the picture instead of the page.
 */
public class ImageZoom extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private float scale = 1f;
    private ScaleType restingScaleType;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ImageZoom(Context context) {
        super(context);
        init(context);
    }

    public ImageZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
                factor = newScale / scale;
                if (scale == 1f && newScale > 1f) {
                    startZoom();
                }
                scale = newScale;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyZoom();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!isZoomed()) {
                    return false;
                }
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyZoom();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!isZoomed()) {
                    return false;
                }
                resetZoom();
                return true;
            }
        });
    }

    private boolean isZoomed() {
        return scale > 1f;
    }

    /** Starts from the matrix the current scale type draws with, so the picture does not jump. */
    private void startZoom() {
        restingScaleType = getScaleType();
        baseMatrix.set(getImageMatrix());
        zoomMatrix.reset();
        setScaleType(ScaleType.MATRIX);
    }

    private void resetZoom() {
        scale = 1f;
        zoomMatrix.reset();
        if (restingScaleType != null) {
            setScaleType(restingScaleType);
        }
    }

    /** Applies the zoom and keeps the picture covering the view (no empty edges). */
    private void applyZoom() {
        Matrix total = new Matrix(baseMatrix);
        total.postConcat(zoomMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            total.mapRect(bounds);
            float dx = 0;
            float dy = 0;
            if (bounds.width() >= getWidth()) {
                if (bounds.left > 0) {
                    dx = -bounds.left;
                } else if (bounds.right < getWidth()) {
                    dx = getWidth() - bounds.right;
                }
            }
            if (bounds.height() >= getHeight()) {
                if (bounds.top > 0) {
                    dy = -bounds.top;
                } else if (bounds.bottom < getHeight()) {
                    dy = getHeight() - bounds.bottom;
                }
            }
            zoomMatrix.postTranslate(dx, dy);
            total.postTranslate(dx, dy);
        }
        setImageMatrix(total);
        if (!isZoomed()) {
            resetZoom();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        boolean zoomedOrZooming = isZoomed() || scaleDetector.isInProgress() || event.getPointerCount() > 1;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(zoomedOrZooming);
        }
        if (zoomedOrZooming) {
            return true;
        }
        // not zoomed: taps still reach the view's click listener, swipes go to the parent
        return super.onTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
