/*
 * Draws a horizontal row of square crumbs joined by thin bars, with the current crumb in the brand
 * color and the rest in a secondary color. Callers set the crumb count and a 1-based current
 * crumb, and each setter triggers a redraw. init converts the dp sizes to pixels, onSizeChanged
 * stores the width inside the horizontal padding, and onDraw splits that width between crumbs,
 * padding and bars.
 */
package com.syterel.com.android.migym.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;

public class MiGymBreadcrumbs extends View {

    /**
     * These hold dp values until init multiplies them by density and pixels afterwards, so init
     * must run exactly once per instance.
     */
    private float CRUMB_DIMENSION_PX = 10;
    private float PATH_HEIGHT_PX = 2;
    private float PATH_PADDING_PX = 4;

    private Paint activeColor;
    private Paint passiveColor;
    private Paint pathColor;

    private int currentCrumbIndex;
    private int numberOfCrumbs;
    private float viewWidth;

    public MiGymBreadcrumbs(Context context) {
        super(context);
        init();
    }

    public MiGymBreadcrumbs(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MiGymBreadcrumbs(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setNumberOfCrumbs(int number) {
        numberOfCrumbs = number;
        invalidate();
    }

    // Takes a 1-based crumb number.
    public void setCurrentCrumb(int crumbIndex) {
        // Stored 0-based, so passing 0 or a number above the count matches no index and every
        // crumb is drawn passive.
        currentCrumbIndex = crumbIndex - 1;
        invalidate();
    }


    private void init() {
        activeColor = new Paint( Paint.ANTI_ALIAS_FLAG);
        activeColor.setColor(GymConfig.getInstance().getBrandColor());

        passiveColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        passiveColor.setColor(Utilities.getSecondaryColor());

        pathColor = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathColor.setColor(Utilities.getTertiaryColor());

        // Convert the dp sizes to pixels.
        CRUMB_DIMENSION_PX = CRUMB_DIMENSION_PX * getResources().getDisplayMetrics().density;
        PATH_HEIGHT_PX = PATH_HEIGHT_PX * getResources().getDisplayMetrics().density;
        PATH_PADDING_PX = PATH_PADDING_PX * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float xpad = (float) (getPaddingLeft() + getPaddingRight());

        // Width inside the left and right padding, which onDraw spreads the crumbs across.
        viewWidth = (int) (w - xpad);

        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // The width is the spec size whatever its mode, and the height fits exactly one crumb row
        // plus vertical padding.
        setMeasuredDimension(widthSize, (int) (getPaddingTop() + getPaddingBottom() + CRUMB_DIMENSION_PX));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int numberOfPaths = numberOfCrumbs - 1;

        // Space left for the connecting paths after the crumbs and their padding.
        float rawPathSpace = viewWidth - CRUMB_DIMENSION_PX * numberOfCrumbs;
        float paddedPathSpace = rawPathSpace - (numberOfPaths * (PATH_PADDING_PX * 2));
        // Example at density 1 with viewWidth 200 and 3 crumbs: rawPathSpace is 200 - 30 = 170,
        // paddedPathSpace is 170 - 2 * 8 = 154, and pathWidth is 77.
        float pathWidth = paddedPathSpace / numberOfPaths;

        // Centers the bar vertically against the crumb: (10 - 2) / 2 = 4 px below the top padding
        // at density 1.
        float pathYOrigin = (CRUMB_DIMENSION_PX - PATH_HEIGHT_PX) / 2 + getPaddingTop();

        float crumbXOrigin;
        float pathXOrigin;
        // Distance between crumb left edges. In the example above it is 10 + 8 + 77 = 95, so
        // crumbs start at 0, 95 and 190, and the last ends at 200.
        float crumbRawXOrigin = CRUMB_DIMENSION_PX + (PATH_PADDING_PX * 2) + pathWidth;

        Paint crumbPaint;
        for (int index = 0; index < numberOfCrumbs; index++) {

            crumbXOrigin = (index * crumbRawXOrigin) + getPaddingLeft();
            pathXOrigin = crumbXOrigin + CRUMB_DIMENSION_PX + PATH_PADDING_PX;
            crumbPaint = passiveColor;

            if (index == currentCrumbIndex) {
                crumbPaint = activeColor;
            }
            canvas.drawRect(crumbXOrigin, getPaddingTop(), crumbXOrigin + CRUMB_DIMENSION_PX, getPaddingTop() + CRUMB_DIMENSION_PX, crumbPaint);

            // Only count - 1 bars are drawn, so nothing trails the last crumb.
            if (index < numberOfPaths) {
                canvas.drawRect(pathXOrigin, pathYOrigin, pathXOrigin + pathWidth, pathYOrigin + PATH_HEIGHT_PX, pathColor);
            }
        }
    }
}
