/*
 * Builds Android view animations for two uses: frame animations for controls, made from a
 * duration, curve, repeat count and optional scale and translation, and window transition
 * animations. createWindowAnimation reads a WindowAnimation's type (none, push, movein or fade),
 * subtype (the edge the motion starts from), duration and style. It then dispatches on the style
 * to one of four builders: the new window entering, the old window leaving on open, the revealed
 * window returning on close, and the closing window leaving. Unmatched types, styles or subtypes
 * fall back to an alpha animation from 1 to 1, which shows no change.
 */
package com.pelronor.hybird.md.engine.util;

import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.pelronor.hybird.md.engine.entity.FrameAnimation;
import com.pelronor.hybird.md.engine.entity.MDPoint;
import com.pelronor.hybird.md.engine.entity.WindowAnimation;

/**
 * 动画工具类
 *
 */

public class AnimationUtil {
    /**
     * Values of a WindowAnimation's animation style. createWindowAnimation handles 1 to 4; any
     * other value, including 5 and 6, gives the none animation.
     */
    public final static int STYLE_OPEN_ENTER = 1;
    public final static int STYLE_OPEN_EXIT = 2;
    public final static int STYLE_CLOSE_ENTER = 3;
    public final static int STYLE_CLOSE_EXIT = 4;
    public final static int ANIMATION_STYLE_5 = 5;
    public final static int ANIMATION_STYLE_6 = 6;

    /**
     * Window animation types, compared with equals, so case must match exactly. An empty or null
     * type is treated like none.
     */
    public final static String TYPE_NONE = "none";
    public final static String TYPE_PUSH = "push";
    public final static String TYPE_MOVE_IN = "movein";
    public final static String TYPE_FADE = "fade";

    /**
     * Subtypes name the edge a push or movein starts from. Each builder turns them into
     * translations measured in multiples of the view's own width or height.
     */
    public final static String SUB_TYPE_FROM_TOP = "from_top";
    public final static String SUB_TYPE_FROM_BOTTOM = "from_bottom";
    public final static String SUB_TYPE_FROM_LEFT = "from_left";
    public final static String SUB_TYPE_FROM_RIGHT = "from_right";

    /**
     * Milliseconds. Used for every fade animation and for any window animation whose duration is
     * zero or negative.
     */
    public final static long DEFAULT_DURATION = 300;
    public final static long DEFAULT_INTERVAL = 10;

    /**
     * Passed to createLinearInterpolator, which does not read its argument.
     */
    public final static int INTERPOLATOR_LINEAR = 1;

    /**
     * Shared instances: a factor of 2.5 eases out faster than 1.5. In fade animations
     * DECELERATE_STRONG drives the scale and DECELERATE_MILD drives the alpha.
     */
    final static Interpolator DECELERATE_STRONG_INTERPOLATOR = new DecelerateInterpolator(2.5f);

    final static Interpolator DECELERATE_MILD_INTERPOLATOR = new DecelerateInterpolator(1.5f);

    final static Interpolator ACCELERATE_STRONG_INTERPOLATOR = new AccelerateInterpolator(2.5f);

    final static Interpolator ACCELERATE_MILD_INTERPOLATOR = new AccelerateInterpolator(1.5f);

    public static WindowAnimation currentWindowAnimation = null;

    /**
     * Fade builder: scales about the view's centre (pivot 0.5, 0.5 of its own size) while changing
     * alpha, both over DEFAULT_DURATION. Example: 1.125 to 1.0 with alpha 0 to 1 makes the view
     * shrink from 112.5% to full size as it appears.
     */
    private static Animation createScaleAlphaAnimation(float fromScale, float toScale,
                                                       float fromAlpha, float toAlpha) {
        // false lets each child keep its own interpolator, so scale and alpha ease at different
        // rates.
        AnimationSet animationSet = new AnimationSet(false);

        ScaleAnimation scaleAnimation = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(DECELERATE_STRONG_INTERPOLATOR);
        scaleAnimation.setDuration(DEFAULT_DURATION);

        animationSet.addAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setInterpolator(DECELERATE_MILD_INTERPOLATOR);
        alphaAnimation.setDuration(DEFAULT_DURATION);

        animationSet.addAnimation(alphaAnimation);

        return animationSet;
    }

    // ////////////////////////////////////////////////////////////////////////
    // Control Animation
    // ////////////////////////////////////////////////////////////////////////

    public static Animation createFrameAnimation(FrameAnimation animation) {
        // true makes the children use the set's interpolator, taken from the curve by
        // createInterpolator, and the set carries the shared duration and repeat count.
        AnimationSet animationSet = new AnimationSet(true);

        // A negative duration is clamped to 0, which makes the set end at once.
        if (animation.duration < 0) {
            animationSet.setDuration(0);
        } else {
            animationSet.setDuration(animation.duration);
        }

        animationSet.setInterpolator(createInterpolator(animation.curve));
        animationSet.setRepeatCount(animation.repeatCount);

        if (animation.scale != null) {
            MDPoint point = animation.scale;
            // Scales from zero size to point.x and point.y. With no pivot given, the pivot is the
            // view's top-left corner. Example: point (1, 1) grows the view from nothing to full
            // size.
            ScaleAnimation scaleAnimation = new ScaleAnimation(0f, point.x, 0f, point.y);
            animationSet.addAnimation(scaleAnimation);
        }
        if (animation.translation != null) {
            MDPoint point = animation.translation;
            // Absolute pixel offsets from the current position. Example: translation (100, 50)
            // moves the view 100 px right and 50 px down.
            Animation translateAnimation = new TranslateAnimation(0f, point.x, 0f, point.y);
            animationSet.addAnimation(translateAnimation);
        }

        // With neither scale nor translation set, the set has no children and changes nothing.
        return animationSet;
    }

    // ////////////////////////////////////////////////////////////////////////
    // Window Animation
    // ////////////////////////////////////////////////////////////////////////
    public static Animation createWindowAnimation(WindowAnimation animation) {
        Animation resultAnimation;
        // A null animation or an empty type returns early, before the other branches call getters
        // on it.
        if (animation == null || TextUtils.isEmpty(animation.getType())) {
            resultAnimation = createNoneAnimation();
        } else if (animation.getType().equals(TYPE_NONE)) {
            resultAnimation = createNoneAnimation();
        } else {
            // Writes DEFAULT_DURATION back into the caller's object, so a zero or negative
            // duration stays replaced after this call.
            if (animation.getDuration() <= 0) {
                animation.setDuration(DEFAULT_DURATION);
            }
            // Example: style 2 with type push and subtype from_right selects
            // createOpenExitAnimation, which slides the old window left by its own width.
            switch (animation.getAnimationStyle()) {
                case STYLE_OPEN_ENTER:
                    resultAnimation = createOpenEnterAnimation(animation);
                    break;
                case STYLE_OPEN_EXIT:
                    resultAnimation = createOpenExitAnimation(animation);
                    break;
                case STYLE_CLOSE_ENTER:
                    resultAnimation = createCloseEnterAnimation(animation);
                    break;
                case STYLE_CLOSE_EXIT:
                    resultAnimation = createCloseExitAnimation(animation);
                    break;
                default:
                    resultAnimation = createNoneAnimation();
                    break;
            }
        }
        return resultAnimation;
    }

    /**
     * Returns a new LinearInterpolator on each call.
     */
    private static Interpolator createLinearInterpolator(int interpolatorType) {
        return new LinearInterpolator();
    }

    /**
     * Maps a frame animation's curve by exact string match. EASE_IN gives acceleration,
     * EASE_IN_OUT and EASE_OUT give deceleration, and EASE_LINEAR or any other string gives linear
     * motion.
     */
    private static Interpolator createInterpolator(String interpolatorType) {
        return interpolatorType.equals(EngineConstants.EASE_IN) ? new AccelerateInterpolator() :
                interpolatorType.equals(EngineConstants.EASE_IN_OUT) ? new DecelerateInterpolator()
                        : interpolatorType.equals(EngineConstants.EASE_OUT) ? new DecelerateInterpolator()
                        : interpolatorType.equals(EngineConstants.EASE_LINEAR) ? new LinearInterpolator()
                        : new LinearInterpolator();
    }

    /**
     * Transition used when none is given: push from the right over DEFAULT_DURATION. The animation
     * style is not set here.
     */
    public static WindowAnimation createDefaultWindowAnimation() {
        WindowAnimation windowAnimation = new WindowAnimation();
        windowAnimation.setSubType(SUB_TYPE_FROM_RIGHT);
        windowAnimation.setType(TYPE_PUSH);
        windowAnimation.setDuration(DEFAULT_DURATION);
        return windowAnimation;
    }

    /**
     * Alpha 1 to 1 keeps the view fully visible. The builders give it the configured duration, so
     * the window holds still for that time.
     */
    public static Animation createNoneAnimation() {
        return new AlphaAnimation(1.0f, 1.0f);
    }

    private static Animation createOpenEnterAnimation(WindowAnimation windowAnimation) {
        // Starts as the none animation, so an unmatched type or subtype still yields an animation
        // of the configured duration.
        Animation resultAnimation = createNoneAnimation();
        String animationType = windowAnimation.getType();
        AnimationSet animationSet = new AnimationSet(true);

        // The subtype must be non-null. A subtype outside the four edges keeps the none animation.
        if (animationType.equals(TYPE_PUSH) || animationType.equals(TYPE_MOVE_IN)) {
            String direction = windowAnimation.getSubType();
            if (direction.equals(SUB_TYPE_FROM_RIGHT)) {
                // RELATIVE_TO_SELF 1.0 is one full width: the new window starts one width to the
                // right and slides into place. The other subtypes start one width or height beyond
                // the named edge.
                resultAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            } else if (direction.equals(SUB_TYPE_FROM_LEFT)) {
                resultAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            } else if (direction.equals(SUB_TYPE_FROM_TOP)) {
                resultAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            } else if (direction.equals(SUB_TYPE_FROM_BOTTOM)) {
                resultAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            }
        } else if (animationType.equals(TYPE_FADE)) {
            // Fade returns the scale-and-alpha set directly, so it always runs for
            // DEFAULT_DURATION and the configured duration is not applied.
            return createScaleAlphaAnimation(1.125f, 1.0f, 0.0f, 1.0f);
        }

        // The configured duration goes on the child. The set's linear interpolator replaces the
        // child's own because the set shares its interpolator.
        resultAnimation.setDuration(windowAnimation.getDuration());
        animationSet.setInterpolator(createLinearInterpolator(INTERPOLATOR_LINEAR));
        animationSet.addAnimation(resultAnimation);
        return animationSet;
    }

    private static Animation createOpenExitAnimation(WindowAnimation windowAnimation) {
        Animation resultAnimation = createNoneAnimation();
        String animationType = windowAnimation.getType();
        AnimationSet animationSet = new AnimationSet(true);

        // Only the types handled here assign resultAnimation. Any other type, or a push with an
        // unknown subtype, keeps the none animation.
        if (animationType.equals(TYPE_PUSH)) {
            String direction = windowAnimation.getSubType();
            if (direction.equals(SUB_TYPE_FROM_RIGHT)) {
                // Push moves the old window in the same direction as the new one: for from_right
                // it slides from 0 to one width left, so both windows travel together.
                resultAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            } else if (direction.equals(SUB_TYPE_FROM_LEFT)) {
                resultAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            } else if (direction.equals(SUB_TYPE_FROM_TOP)) {
                resultAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f);
            } else if (direction.equals(SUB_TYPE_FROM_BOTTOM)) {
                resultAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f);
            }
        } else if (animationType.equals(TYPE_FADE)) {
            // Fades out with a slight shrink to 97.5% of full size.
            return createScaleAlphaAnimation(1.0f, 0.975f, 1.0f, 0.0f);
        } else if (animationType.equals(TYPE_MOVE_IN)) {
            // Movein leaves the old window still for the duration while the new one slides over
            // it.
            resultAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        }

        resultAnimation.setDuration(windowAnimation.getDuration());
        animationSet.setInterpolator(createLinearInterpolator(INTERPOLATOR_LINEAR));
        animationSet.addAnimation(resultAnimation);
        return animationSet;

    }

    /**
     * Runs createOpenExitAnimation in reverse for the window revealed on close. For push
     * from_right it comes back from one width to the left to 0. For movein it stays still while
     * the closing window leaves.
     */
    private static Animation createCloseEnterAnimation(WindowAnimation windowAnimation) {
        Animation resultAnimation = createNoneAnimation();
        String animationType = windowAnimation.getType();
        AnimationSet animationSet = new AnimationSet(true);

        if (animationType.equals(TYPE_PUSH)) {
            String direction = windowAnimation.getSubType();
            if (direction.equals(SUB_TYPE_FROM_RIGHT)) {
                resultAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            } else if (direction.equals(SUB_TYPE_FROM_LEFT)) {
                resultAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            } else if (direction.equals(SUB_TYPE_FROM_TOP)) {
                resultAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            } else if (direction.equals(SUB_TYPE_FROM_BOTTOM)) {
                resultAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            }
        } else if (animationType.equals(TYPE_FADE)) {
            // Fades in while growing from 97.5% to full size, the reverse of the open-exit fade.
            return createScaleAlphaAnimation(0.975f, 1.0f, 0.0f, 1.0f);
        } else if (animationType.equals(TYPE_MOVE_IN)) {
            resultAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        }
        resultAnimation.setDuration(windowAnimation.getDuration());
        animationSet.setInterpolator(createLinearInterpolator(INTERPOLATOR_LINEAR));
        animationSet.addAnimation(resultAnimation);
        return animationSet;

    }

    /**
     * Runs createOpenEnterAnimation in reverse for the closing window. Push or movein with
     * from_right slides it from 0 back out to one width right, and from_top slides it back up by
     * one height.
     */
    private static Animation createCloseExitAnimation(WindowAnimation windowAnimation) {
        Animation resultAnimation = createNoneAnimation();
        String animationType = windowAnimation.getType();
        AnimationSet animationSet = new AnimationSet(true);
        if (animationType.equals(TYPE_PUSH) || animationType.equals(TYPE_MOVE_IN)) {
            String direction = windowAnimation.getSubType();
            if (direction.equals(SUB_TYPE_FROM_RIGHT)) {
                resultAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            } else if (direction.equals(SUB_TYPE_FROM_LEFT)) {
                resultAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            } else if (direction.equals(SUB_TYPE_FROM_TOP)) {
                resultAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f);
            } else if (direction.equals(SUB_TYPE_FROM_BOTTOM)) {
                resultAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f);
            }
        } else if (animationType.equals(TYPE_FADE)) {
            // Fades out while growing to 107.5% of full size.
            return createScaleAlphaAnimation(1.0f, 1.075f, 1.0f, 0.0f);
        }

        resultAnimation.setDuration(windowAnimation.getDuration());
        animationSet.setInterpolator(createLinearInterpolator(INTERPOLATOR_LINEAR));
        animationSet.addAnimation(resultAnimation);
        return animationSet;

    }

}
