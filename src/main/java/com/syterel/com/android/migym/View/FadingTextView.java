/*
 * A TextView drawn in the app font that changes its text with a fade. startFadeAnimation stores
 * the new text on one reusable fade-out animation and starts it. When the fade-out ends, its
 * listener writes the text and starts the fade-in. Each phase lasts 500 ms.
 */
package com.syterel.com.android.migym.View;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.syterel.com.migym.memberme.R;

public class FadingTextView extends TextView{

    /**
     * Created once per view by every constructor and reused for each change, so a second call
     * before the fade-out ends replaces the pending text.
     */
    FadeOutAndInAnimation fadingAnimation;
    public FadingTextView(Context context) {
        super(context);
        setTypeface(ResourcesCompat.getFont(context, R.font.migym_font));
        setupAnimations();
    }

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ResourcesCompat.getFont(context, R.font.migym_font));
        setupAnimations();
    }

    public FadingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(ResourcesCompat.getFont(context, R.font.migym_font));
        setupAnimations();
    }

    private void setupAnimations() {
        fadingAnimation = new FadeOutAndInAnimation();
    }

    /**
     * Passing null fades the current text out and back in unchanged.
     */
    public void startFadeAnimation(String newText){
        fadingAnimation.setNewText(newText);
        startAnimation(fadingAnimation);
    }

    // Fades the text out, swaps in the new text, then fades it back in.
    private class FadeOutAndInAnimation extends AlphaAnimation
            implements android.view.animation.Animation.AnimationListener {

        private int OUT_DURATION = 500;
        private FadeInAnimation inAnimation;
        private String newText = null;

        public FadeOutAndInAnimation() {
            // Alpha runs from fully opaque to fully transparent.
            super(1.0f, 0.0f);
            setDuration(OUT_DURATION);
            setAnimationListener(this);

            inAnimation = new FadeInAnimation();
        }

        public void setNewText(String newText) {
            this.newText = newText;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (newText != null) {
                // AlphaAnimation has no setText or startAnimation, so these calls go to the
                // enclosing TextView and the fade-in runs on this view.
                setText(newText);
            }
            startAnimation(inAnimation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    private class FadeInAnimation extends AlphaAnimation {

        private int IN_DURATION = 500;

        public FadeInAnimation() {
            // The reverse of the fade-out, from transparent back to opaque.
            super(0.0f, 1.0f);
            setDuration(IN_DURATION);
        }
    }
}
