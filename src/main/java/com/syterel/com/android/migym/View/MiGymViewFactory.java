package com.syterel.com.android.migym.View;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;

/**
 * Builds the backgrounds of the app's own views (MiGymButton): rounded shapes in a colour that
 * darken while pressed.
 */
public class MiGymViewFactory {

    private static final float PRESSED_DARKENING = .8f;

    private MiGymViewFactory() {
    }

    /** Button background in the brand colour. */
    public static Drawable createBrandedButtonDrawable() {
        return createColoredButtonDrawable(Utilities.brandColor());
    }

    /** Button background in the given colour, darker while pressed. */
    public static Drawable createColoredButtonDrawable(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scaling only the HSV value keeps hue and saturation, so 0.8 makes a value of 1.0 into
        // 0.8. colorToHSV drops alpha, which is why the original alpha is passed back in.
        hsv[2] *= PRESSED_DARKENING;
        int pressedColor = Color.HSVToColor(Color.alpha(color), hsv);

        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, and the empty set matches every
        // state. The pressed entry must therefore come before the default one.
        states.addState(new int[]{android.R.attr.state_pressed}, roundedShape(pressedColor));
        states.addState(new int[]{}, roundedShape(color));
        return states;
    }

    private static GradientDrawable roundedShape(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(color);
        // BOOK_BUTTON_RADIUS is in dp and is turned into pixels with the system density. At
        // density 3, a radius of 4 becomes 12 px.
        shape.setCornerRadius(GymConstants.BOOK_BUTTON_RADIUS * Resources.getSystem().getDisplayMetrics().density);
        return shape;
    }
}
