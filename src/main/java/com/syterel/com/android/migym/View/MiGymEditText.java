/*
 * An EditText that shows one of two background drawables depending on a validity flag. The flag is
 * set directly or by matching the whole text against a regex. Every change goes through
 * updateValidity, which swaps the drawable, recolors the valid drawable's border, and reapplies
 * the padding. It also has helpers to show or hide the soft keyboard for this field.
 */
package com.syterel.com.android.migym.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.datamodels.GymConfig;
import com.syterel.com.migym.memberme.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiGymEditText extends EditText {

    private Drawable validDrawable;
    private Drawable invalidDrawable;
    private float sidePadding;

    /**
     * setup sets this to true, so a new field starts with the valid background.
     */
    private boolean valid;
    public MiGymEditText(Context context) {
        super(context);
        setup(context);
    }

    public MiGymEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public MiGymEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    public void setValidity(boolean valid) {
        this.valid = valid;
        updateValidity();
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isValidatedByRegexString(String regexString){
        // Compiles on every call, and an invalid expression throws PatternSyntaxException.
        Pattern p = Pattern.compile(regexString);

        return isValidatedByPattern(p);
    }

    public boolean isValidatedByPattern(Pattern regex) {
        Matcher m = regex.matcher(getText().toString());
        // matches() requires the entire text to match, not just a substring. Empty text passes
        // only if the pattern accepts the empty string.
        if (m.matches()) {
            valid = true;
        } else {
            valid = false;
        }

        updateValidity();

        return valid;
    }

    public void requestFocusAndKeyboard(){
        // isShown requires this view and all its ancestors to be visible, and the keyboard is
        // requested only if focus was actually granted.
        if (isShown()) {
            if (requestFocus()) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
            }

        }
    }

    public void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 hide the keyboard however it was shown.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private void setup(Context context) {
        valid = true;

        sidePadding = context.getResources().getDimension(R.dimen.edittext_padding);

        validDrawable = Utilities.getDrawable(context , R.drawable.edittext_valid);
        invalidDrawable = Utilities.getDrawable(context, R.drawable.edittext_invalid);

        updateValidity();
    }

    private void updateValidity() {
        if (valid) {
            setEditTextBackground(validDrawable);

            // Runs after the drawable is attached; the invalid drawable's border keeps its
            // resource color.
            setBackground();
        } else {
            setEditTextBackground(invalidDrawable);
        }

        // setBackground applies the drawable's own padding, so horizontal padding is restored
        // afterwards and vertical padding is forced to 0.
        setPadding((int) sidePadding, 0, (int) sidePadding, 0);
    }

    private void setEditTextBackground(Drawable imageDrawable){
        if (Build.VERSION.SDK_INT >= GymConstants.SDK_VERSION_JELLYBEAN) {
            setBackground(imageDrawable);
        } else {
            setBackgroundDrawable(imageDrawable);
        }
    }

    // Colors the border of the valid background with the theme text color.
    private void setBackground(){
        // Requires the valid drawable to be a LayerDrawable whose layer with this id is a
        // GradientDrawable.
        GradientDrawable gradientDrawable = (GradientDrawable) ((LayerDrawable) validDrawable).findDrawableByLayerId(R.id.selectable_kachel_shape);
        // Stroke width is 2 px, not scaled by density.
        gradientDrawable.setStroke(2, GymConfig.getInstance().getTheme_text_color());
    }
    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Claims the drawable currently shown for this validity state, so its invalidations redraw
        // the field. Any other drawable is left to the superclass.
        if ((valid && who.equals(validDrawable)) || (!valid && who.equals(invalidDrawable))) {
            return true;
        } else {
            return super.verifyDrawable(who);
        }
    }
}
