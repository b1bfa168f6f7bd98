package com.norvevex.haloha.assist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 *
 * Common used Views assist (CA)
 */
public final class NLViews {

    /**
     * Static helpers only. Each tolerates a null view, either returning null or doing nothing.
     */
    private NLViews() {
        // do noting
    }

    /**
     * find view by id in Activity
     *
     * @param act current Activity
     * @param id view id
     * @return view
     */
    public static View findViewById(Activity act, int id) {
        return act != null ? act.findViewById(id) : null;
    }

    /**
     * find view by id in Fragment
     *
     * @param frag current frag
     * @param id view id
     * @return view
     */
    public static View findViewById(Fragment frag, int id) {
        // Also null while the fragment's view has not been created yet or has been destroyed.
        return frag != null ? findViewById(frag.getView(), id) : null;
    }

    /**
     * @param view The view parent
     * @param id   The id
     * @return view with the id as child of view
     */

    public static View findViewById(View view, int id) {
        return view != null ? view.findViewById(id) : null;
    }

    /**
     * @param view The view parent
     * @param ids  The ids
     * @return view with the id as child of view
     */
    public static View findViewByIds(View view, int... ids) {
        // Each id is searched inside the previous match, so ids go outer to inner. Any miss
        // returns null; an empty ids array returns view itself.
        if (view != null) {
            for (int id : ids) {
                view = view.findViewById(id);
                if (view == null) {
                    break;
                }
            }
        }
        return view;
    }

    /**
     * 显示/隐藏
     *
     * @param view    The view
     * @param visible True for visible
     */
    public static void setVisible(View view, boolean visible) {
        // false means GONE, not INVISIBLE, so the view also gives up its layout space.
        setVisibility(view, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示/隐藏
     *
     * @param view       The view
     * @param visibility {@link View#VISIBLE} etc {@link View}
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Set background of view.
     *
     * @param view       The view
     * @param background The drawable as background
     */
    public static void setBackground(View view, Drawable background) {
        if (view != null) {
            // Uses setBackgroundDrawable on every API level; it has been deprecated since API 16.
            view.setBackgroundDrawable(background);
        }
    }

    /**
     * Set background color of view.
     *
     * @param view  The view
     * @param color The color integer as background
     */
    public static void setBackgroundColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /**
     * Set background color of view.
     *
     * @param view     The view
     * @param colorRes The color resources as background
     */
    public static void setBackgroundColorResource(View view, int colorRes) {
        if (view != null) {
            // Resources.getColor(int) ignores the theme and is deprecated since API 23.
            view.setBackgroundColor(view.getResources().getColor(colorRes));
        }
    }

    /**
     * Set background of view.
     *
     * @param view        The view
     * @param drawableRes The drawable resource as background
     */
    public static void setBackgroundResource(View view, int drawableRes) {
        if (view != null) {
            view.setBackgroundResource(drawableRes);
        }
    }

    /**
     * Set text of specified view.
     *
     * @param view The view, if it is not instance of {@link TextView}, method will return immediately.
     * @param text The char sequence
     */
    public static void setText(View view, CharSequence text) {
        // Views that are not TextViews, null included, are skipped; subclasses such as Button and
        // EditText are handled.
        if (view instanceof TextView) {
            setText((TextView) view, text);
        }
    }

    /**
     * Set text of specified {@link android.widget.TextView}.
     *
     * @param textView
     * @param text
     */
    public static void setText(TextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Append text to specified view.
     *
     * @param view The view, if it is not instance of {@link TextView}, method will return immediately.
     * @param text The char sequence
     */
    public static void appendText(View view, CharSequence text) {
        if (view instanceof TextView) {
            appendText((TextView) view, text);
        }
    }

    /**
     * Append text of specified {@link android.widget.TextView}.
     *
     * @param textView
     * @param text
     */
    public static void appendText(TextView textView, CharSequence text) {
        // Null text is skipped here, while setText passes null through to the TextView.
        if (textView != null && text != null) {
            textView.append(text);
        }
    }

    /**
     * Set specified view for the drawable.
     *
     * @param view
     * @param drawable
     */
    public static void setImageDrawable(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            setImageDrawable((ImageView) view, drawable);
        }
    }

    /**
     * Set specified view for the drawable.
     *
     * @param imageView
     * @param drawable
     */
    public static void setImageDrawable(ImageView imageView, Drawable drawable) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Set specified view for the bitmap.
     *
     * @param view
     * @param bitmap
     */
    public static void setImageBitmap(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            setImageBitmap((ImageView) view, bitmap);
        }
    }

    /**
     * Set specified view for the bitmap.
     *
     * @param imageView
     * @param bitmap
     */
    public static void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Set specified view for the resource image.
     *
     * @param view
     * @param resId
     */
    public static void setImageResource(View view, int resId) {
        if (view instanceof ImageView) {
            setImageResource((ImageView) view, resId);
        }
    }

    /**
     * Set specified view for the resource image.
     *
     * @param imageView
     * @param resId
     */
    public static void setImageResource(ImageView imageView, int resId) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    /**
     * Do image view setImageLevel.
     *
     * @param view
     * @param level
     */
    public static void setImageLevel(View view, int level) {
        if (view instanceof ImageView) {
            setImageLevel((ImageView) view, level);
        }
    }

    /**
     * Do image view setImageLevel.
     *
     * @param imageView
     * @param level
     */
    public static void setImageLevel(ImageView imageView, int level) {
        if (imageView != null) {
            imageView.setImageLevel(level);
        }
    }

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void startAnimation(View view, Animation animation) {
        if (view != null && animation != null) {
            view.startAnimation(animation);
        }
    }

    public static void clearAnimation(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }

    /**
     * Flip(switch) views visible.
     *
     * @param showView
     * @param hideView
     * @param useAnim
     */
    public static void flip(View showView, View hideView, boolean useAnim) {
        // The context comes from showView, or else hideView, and is used only to load the fade
        // animations.
        Context ctx = null;
        if (showView != null) {
            ctx = showView.getContext();
        } else if (hideView != null) {
            ctx = hideView.getContext();
        }

        if (useAnim && ctx != null) {
            startAnimation(showView, AnimationUtils.loadAnimation(ctx, android.R.anim.fade_in));
            startAnimation(hideView, AnimationUtils.loadAnimation(ctx, android.R.anim.fade_out));
        } else {
            // Without animation, clearing stops any fade that is still running on either view.
            clearAnimation(showView);
            clearAnimation(hideView);
        }

        setVisibility(showView, View.VISIBLE);
        setVisibility(hideView, View.GONE);
    }
}
