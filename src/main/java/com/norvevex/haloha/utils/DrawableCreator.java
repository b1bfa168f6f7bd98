/*
 * Looks up drawables by resource name. For a given name, it assembles a StateListDrawable from up
 * to three variants: name_selected, name_pressed and the plain name. getDrawable checks an
 * optional cache of weak references, then falls back to onCreate, which calls add and createItem
 * once per state, and then to generateDefault. Subclasses can change naming through generatePrefix
 * and generateName, skip states with isStateSupported, or supply a fallback. A second getDrawable
 * overload builds a tinted state list from two explicit resource names, without the cache.
 */
package com.norvevex.haloha.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.norvevex.haloha.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DrawableCreator {

    public enum DrawableState {
        EMPTY("", new int[]{}),
        /**
         * Both non-empty sets include state_enabled, so a disabled view falls through to EMPTY;
         * SELECTED matches state_checked.
         */
        PRESSED("_pressed", new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}),
        SELECTED("_selected", new int[]{android.R.attr.state_enabled, android.R.attr.state_checked});

        private final int[] mSet;

        private final String mSuffix;

        DrawableState(String suffix, int[] set) {
            mSet = set;
            mSuffix = suffix;
        }

        public int[] set() {
            return mSet;
        }

        public String suffix() {
            return mSuffix;
        }

    }

    /**
     * Sentinel cached for names that have no drawable; it is compared by identity, so a miss is
     * not looked up again.
     */
    private static final WeakReference<Drawable> NONE = new WeakReference<Drawable>(new StateListDrawable());

    private final Resources mResources;
    private final String mPackageName;
    private final Map<String, WeakReference<Drawable>> mCache;

    public DrawableCreator(Context context, boolean cache) {
        mResources = context.getResources();
        mPackageName = context.getPackageName();
        // Null when caching is off; getDrawable then builds anew on every call.
        mCache = cache ? new HashMap<String, WeakReference<Drawable>>() : null;
    }

    public Drawable getDrawable(String name) {
        final Map<String, WeakReference<Drawable>> cache = mCache;
        if (cache != null) {

            final WeakReference<Drawable> reference = cache.get(name);

            if (reference != null) {
                if (reference == NONE) {
                    return null;
                }
                Drawable drawable = reference.get();
                if (drawable != null) {
                    // Hands out a fresh instance from the cached one's constant state, so callers
                    // do not share bounds; if the reference was cleared, the drawable is rebuilt
                    // below.
                    return drawable.getConstantState().newDrawable();
                }
            }
        }

        Drawable drawable = onCreate(name);

        if (drawable == null) {
            drawable = generateDefault(mResources, mPackageName);
        }

        if (cache != null) {
            if (drawable != null) {
                // The instance returned on this first call is the one cached, held weakly, so it
                // can be collected once callers drop it; keys are the name as passed, so "Home"
                // and "home" are cached separately.
                cache.put(name, new WeakReference<>(drawable));
            } else {
                cache.put(name, NONE);
            }
        }
        return drawable;
    }

    protected Drawable onCreate(String name) {
        final String prefix = generatePrefix(name);
        if (prefix != null) {
            // SELECTED, then PRESSED, then EMPTY, since the first matching entry wins and EMPTY
            // matches everything; for "Home" this looks up home_selected, home_pressed and home,
            // and the result is null if none exists.
            StateListDrawable drawable = add(null, prefix, DrawableState.SELECTED);
            drawable = add(drawable, prefix, DrawableState.PRESSED);
            drawable = add(drawable, prefix, DrawableState.EMPTY);
            return drawable;
        }
        return null;
    }

    protected String generatePrefix(String name) {
        // Locale.US keeps lowercasing independent of the device language; a null name throws
        // NullPointerException here.
        return name.toLowerCase(Locale.US);
    }

    protected String generateName(String name, DrawableState state) {
        return name + state.suffix();
    }

    public Drawable generateDrawable(String em) {
       return generateDrawable(mResources, mPackageName, em);
    }

    protected Drawable generateDrawable(Resources resources, String packageName, String name) {
        // getIdentifier returns 0 when the package has no drawable of that name.
        final int id = resources.getIdentifier(name, "drawable", packageName);
        if (id != 0) {
            Drawable drawable = resources.getDrawable(id);
            // Mutated copy so colour filters set later do not spread to other users of the same
            // resource.
            drawable = drawable.getConstantState().newDrawable().mutate();
            return drawable;
        }
        return null;
    }

    protected final StateListDrawable add(StateListDrawable drawable, String name, DrawableState state) {
        final Drawable item = createItem(name, state);
        if (item != null) {
            if (drawable == null) {
                drawable = new StateListDrawable();
            }
            drawable.addState(state.set(), item);
        }
        return drawable;
    }

    private final Drawable createItem(String name, DrawableState state) {
        if (!isStateSupported(state) || name == null) {
            return null;
        }
        final Drawable drawable = generateDrawable(mResources, mPackageName, generateName(name, state));
        if (drawable != null) {
            if (state == DrawableState.SELECTED) {
                // SRC_ATOP paints colorPrimary over the drawn pixels and keeps their shape, while
                // MULTIPLY for pressed blends it with the original colours; the plain state stays
                // untinted.
                drawable.setColorFilter(mResources.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            } else if (state == DrawableState.PRESSED){
                drawable.setColorFilter(mResources.getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
            }
        }
        return drawable;
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // Callers must use the returned wrapper, which carries the tint, instead of the original.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    /**
     * No fallback by default, so a missing name yields null and, with caching, the NONE sentinel.
     */
    protected Drawable generateDefault(Resources resources, String packageName) {
        return null;
    }

    /**
     * The colours are colour resource ids, and the names are used as given, without lowercasing or
     * caching. Returns null when pressedResId is not found, and the name resource must exist or
     * setColorFilter throws. The pressedResId image shows when checked, the tinted name image
     * while pressed, and a separate untinted copy otherwise.
     */
    public Drawable getDrawable(String name, String pressedResId, int normalColor, int pressedColor) {
        StateListDrawable states = null;

        Drawable pressed = generateDrawable(pressedResId);
        if (pressed != null) {
            states = new StateListDrawable();
            pressed.setColorFilter(mResources.getColor(pressedColor), PorterDuff.Mode.SRC_ATOP);
            states.addState(DrawableState.SELECTED.set(), pressed);
            Drawable normal = generateDrawable(name);
            normal.setColorFilter(mResources.getColor(normalColor), PorterDuff.Mode.SRC_ATOP);
            states.addState(DrawableState.PRESSED.set(), normal);
            normal = generateDrawable(name);
            states.addState(DrawableState.EMPTY.set(), normal);
        }

        return states;
    }

    /**
     * Every state is supported by default; returning false drops that state's entry from onCreate.
     */
    protected boolean isStateSupported(DrawableState state) {
        return true;
    }
}
