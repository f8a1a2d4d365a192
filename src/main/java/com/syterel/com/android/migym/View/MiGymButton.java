/*
 * A Button in the app font that applies brand or caller-chosen colors and remembers them so they
 * can be restored after disabling. On JELLYBEAN and later the background is a drawable from
 * MiGymViewFactory. On earlier versions it is a flat color. setEnabled(false) swaps in a darkened
 * flat color, and setEnabled(true) reapplies the stored colors through setBackgroundAndTextColor.
 */
package com.syterel.com.android.migym.View;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.widget.Button;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.migym.memberme.R;

public class MiGymButton extends Button {

    /**
     * HSV value multiplier: the disabled background keeps 80% of the stored color's brightness.
     */
    private static final float DARKENED_PERCENT = .8f;

    private int backgroundColor;
    private int textColor;

    public MiGymButton(Context context) {
        super(context);
        setTypeface(ResourcesCompat.getFont(context, R.font.migym_font));
        setBrandedBackgroundAndTextColors();
    }

    public MiGymButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(ResourcesCompat.getFont(context, R.font.migym_font));
        setBrandedBackgroundAndTextColors();
    }

    public MiGymButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ResourcesCompat.getFont(context, R.font.migym_font));
        setBrandedBackgroundAndTextColors();
    }

    /**
     * Records the brand colors as the ones restored on re-enable.
     */
    private void setBrandedBackgroundAndTextColors(){
        backgroundColor = Utilities.brandColor();
        textColor = Utilities.getTitleTextColor();

        if (Build.VERSION.SDK_INT >= GymConstants.SDK_VERSION_JELLYBEAN) {
            setBackground(MiGymViewFactory.createBrandedButtonDrawable());
        } else {
            setBackgroundColor(Utilities.brandColor());
        }
        setTextColor(Utilities.getTitleTextColor());
    }
    public void setBackgroundAndTextColor(int backgroundColor, int textColor){
        this.backgroundColor = backgroundColor;

        if (Build.VERSION.SDK_INT >= GymConstants.SDK_VERSION_JELLYBEAN) {
            setBackground(MiGymViewFactory.createColoredButtonDrawable(backgroundColor));
        } else {
            // On older versions the tertiary color is shown instead of the given one, but the
            // given color is still stored.
            setBackgroundColor(Utilities.getTertiaryColor());
        }
        if (textColor == Color.WHITE) {
            setTextColor(Color.WHITE);
            this.textColor = Color.WHITE;
        } else {
            setTextColor(textColor);
            this.textColor = textColor;
        }
    }

    public void setBackgroundAndTextColorIsWhite(int backgroundColor, boolean isWhite){
        this.backgroundColor = backgroundColor;

        if (Build.VERSION.SDK_INT >= GymConstants.SDK_VERSION_JELLYBEAN) {
            setBackground(MiGymViewFactory.createColoredButtonDrawable(backgroundColor));
        } else {
            setBackgroundColor(Utilities.getTertiaryColor());
        }
        // Only white or black text is possible through this setter.
        if (isWhite) {
            setTextColor(Color.WHITE);
            textColor = Color.WHITE;
        } else {
            setTextColor(Color.BLACK);
            textColor = Color.BLACK;
        }
    }


    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if(enabled){
            // Re-enabling always goes through createColoredButtonDrawable. A button styled only by
            // its constructor comes back with a colored drawable of the brand color, not the
            // branded drawable.
            setBackgroundAndTextColor(backgroundColor, textColor);
        } else {
            // The disabled look is a flat color on every version, so any drawable background is
            // replaced until the button is enabled again.
            setBackgroundColor(getDarkenedBackgroundColor());
        }
    }

    public void enable(){
        setEnabled(true);
    }

    public void disable(){
        setEnabled(false);
    }

    private int getDarkenedBackgroundColor(){
        float[] hsv = new float[3];
        // backgroundColor is never overwritten by the darkened color, so repeated disables do not
        // darken further.
        Color.colorToHSV(backgroundColor, hsv);
        // Example: a value of 1.0 becomes 0.8. Hue and saturation are unchanged.
        hsv[2] *= DARKENED_PERCENT;

        return Color.HSVToColor(hsv);
    }
}
