/*
 * Loads colors and drawables from resources with version checks and applies them to views, mostly
 * as tinted state lists. Most setters fetch a drawable and pass it through tintDrawableList, which
 * wraps it, mutates it and sets a ColorStateList tint. On Lollipop and later they add the result
 * under the focused, pressed, selected and default states of a StateListDrawable; before Lollipop
 * they set the single tinted drawable directly. Many methods return early, or return null, when
 * given a null Context, View or drawable. getDrawableOrNull treats -1 as no drawable.
 */
package com.torvizo.wkcast.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableUtil {

    public static final int STATE_PRESSED = android.R.attr.state_pressed;
    public static final int STATE_FOCUSED = android.R.attr.state_focused;
    public static final int STATE_CHECKED = android.R.attr.state_checked;
    public static final int STATE_SELECTED = android.R.attr.state_selected;

    /**
     * checkedColor applies when checked and uncheckedColor otherwise. The checked entry comes first
     * because the first matching state wins, and {} matches everything. Passing (grey, blue) gives
     * blue when checked.
     */
    public static ColorStateList createColorStateList(Context c, int uncheckedColor, int checkedColor) {
        // Both inputs go through resolveColor, so each may be a color resource or a theme
        // attribute. Anything else becomes 0, which is fully transparent.
        int unchecked = resolveColor(c, uncheckedColor);
        int checked = resolveColor(c, checkedColor);
        int[] colors = {checked, unchecked};
        int[][] states = {{android.R.attr.state_checked}, {}};
        return new ColorStateList(states, colors);
    }

    @SuppressLint("NewApi")
    public static int getColorCompat(@NonNull Context context, int resId) {
        // From API 23 the theme-aware getColor is used, so colors that refer to theme attributes
        // resolve against this Context's theme. Older versions use the overload without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColor(resId, context.getTheme());
        } else {
            return context.getResources().getColor(resId);
        }
    }

    public static int resolveColor(Context c, int color) {
        if (c == null)
            return 0;
        int resolved = 0;
        // Branches on the resource type name of the id. A color id is loaded directly, and an attr
        // id is resolved against the current theme and its data word used; any other type leaves
        // 0. An id that names no resource makes getResourceTypeName throw
        // Resources.NotFoundException.
        switch (c.getResources().getResourceTypeName(color)) {
            case "color":
                resolved = c.getResources().getColor(color);
                break;
            case "attr":
                TypedValue typedValue = new TypedValue();
                c.getTheme().resolveAttribute(color, typedValue, true);
                // The true argument makes resolveAttribute follow resource references until it
                // reaches a final value, which data then holds.
                resolved = typedValue.data;
                break;
        }
        return resolved;
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    public static ColorStateList getColorStateListCompat(@NonNull Context context, @ColorRes int resId) {
        // On API 23 and later, the two-argument getColorStateList is called with a null theme, so
        // theme attributes inside the list are not resolved against any theme.
        Resources resources = context.getResources();
        //noinspection deprecation /** For compatible **/
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? resources.getColorStateList(resId, null) : resources.getColorStateList(resId);
    }

    public static Drawable getDrawableOrNull(Context mContext, int resId) {
        // Here -1 marks no drawable, and so does a null Context. Resource id 0 is not treated
        // specially and goes on to getDrawable.
        return resId == -1 || mContext == null ? null : mContext.getResources().getDrawable(resId);
    }

    public static Drawable getDrawableCompat(Context mContext, int resId) {
        if (mContext == null) {
            return null;
        }
        // Theme-aware loading is used from API 22 here, a higher threshold than the API 21 checks
        // elsewhere in this class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return mContext.getResources().getDrawable(resId, mContext.getTheme());
        } else {
            return mContext.getResources().getDrawable(resId);
        }
    }

    /**
     * For Lollipop Only
     */
    public static StateListDrawable createTintedSelector(Drawable drawable, ColorStateList color) {
        // Returns null for a null drawable, so setTextViewDrawables can pass absent sides straight
        // through.
        if (drawable == null) {
            return null;
        }
        StateListDrawable drawable1 = new StateListDrawable();
        // Every state gets its own tintDrawableList call on the same source drawable and the same
        // list, and the ColorStateList then picks the color from the view's state. States are
        // matched in the order they were added. A view that is both focused and pressed therefore
        // uses the focused entry, and the empty state added last catches everything else.
        drawable1.addState(new int[]{android.R.attr.state_focused}, tintDrawableList(drawable, color));
        drawable1.addState(new int[]{android.R.attr.state_pressed}, tintDrawableList(drawable, color));
        drawable1.addState(new int[]{android.R.attr.state_selected}, tintDrawableList(drawable, color));
        drawable1.addState(new int[]{}, tintDrawableList(drawable, color));
        return drawable1;
    }

    public static void setBackgroundTinted(Context c, View v, int drawable, int color) {
        if (v == null || c == null) {
            return;
        }
        // drawable must be a drawable resource id and color a color state list resource id. color
        // is not passed through resolveColor, so a theme attribute is not accepted here.
        Drawable drawable1 = c.getResources().getDrawable(drawable);
        ColorStateList colorStateList = c.getResources().getColorStateList(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StateListDrawable drawable2 = new StateListDrawable();
            drawable2.addState(new int[]{android.R.attr.state_focused}, tintDrawableList(drawable1, colorStateList));
            drawable2.addState(new int[]{android.R.attr.state_pressed}, tintDrawableList(drawable1, colorStateList));
            drawable2.addState(new int[]{android.R.attr.state_selected}, tintDrawableList(drawable1, colorStateList));
            drawable2.addState(new int[]{}, tintDrawableList(drawable1, colorStateList));
            v.setBackground(drawable2);
        } else {
            // Before Lollipop no selector is built, and the one tinted drawable carries the whole
            // ColorStateList.
            v.setBackgroundDrawable(tintDrawableList(drawable1,colorStateList));
        }
    }

    public static void setBackgroundTinted(Context c, View v, int drawable, ColorStateList colors) {
        if (v == null || c == null) {
            return;
        }
        Drawable drawable1 = c.getResources().getDrawable(drawable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StateListDrawable drawable2 = new StateListDrawable();
            drawable2.addState(new int[]{android.R.attr.state_focused}, tintDrawableList(drawable1, colors));
            drawable2.addState(new int[]{android.R.attr.state_pressed}, tintDrawableList(drawable1, colors));
            drawable2.addState(new int[]{android.R.attr.state_selected}, tintDrawableList(drawable1, colors));
            drawable2.addState(new int[]{}, tintDrawableList(drawable1, colors));
            v.setBackground(drawable2);
        } else {
            v.setBackgroundDrawable(tintDrawableList(drawable1, colors));
        }
    }

    /**
     * Builds the same selector as the overload above, from a Drawable the caller already holds
     * instead of a resource id.
     */
    public static void setBackgroundTinted(Context c, View v, Drawable drawable1, ColorStateList colors) {
        if (v == null || c == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StateListDrawable drawable2 = new StateListDrawable();
            drawable2.addState(new int[]{android.R.attr.state_focused}, tintDrawableList(drawable1, colors));
            drawable2.addState(new int[]{android.R.attr.state_pressed}, tintDrawableList(drawable1, colors));
            drawable2.addState(new int[]{android.R.attr.state_selected}, tintDrawableList(drawable1, colors));
            drawable2.addState(new int[]{}, tintDrawableList(drawable1, colors));
            v.setBackground(drawable2);
        } else {
            v.setBackgroundDrawable(tintDrawableList(drawable1, colors));
        }
    }

    @SuppressLint("NewApi")
    public static void setBackgroundCompat(ImageView view, Drawable drawable) {
        // setBackground exists from API 16. Older releases fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    // setCompoundDrawablesWithIntrinsicBounds
    public static void setCompoundButtonDrawables(Context c, CompoundButton button, int icon, int iconUnchecked, int iconChecked, int tintUnChecked, int tintChecked) {
        if (c == null || button == null) {
            return;
        }
        // From Lollipop, two icons are used, each tinted with one fixed color and placed under the
        // checked and default states. Before Lollipop, the single icon is tinted with a two-color
        // list from createColorStateList. Either way the result goes in the top slot, leaving
        // left, right and bottom empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable unchecked = getDrawableOrNull(c, iconUnchecked);
            Drawable checked = getDrawableOrNull(c, iconChecked);
            // These ids go straight to getColor, so here they must be color resources. The
            // pre-Lollipop branch also accepts theme attributes through resolveColor.
            int checkedColor = c.getResources().getColor(tintChecked);
            int uncheckedColor = c.getResources().getColor(tintUnChecked);
            StateListDrawable selector = new StateListDrawable();
            selector.addState(new int[]{android.R.attr.state_checked}, tintDrawable(checked, checkedColor));
            // Checked comes first because the empty state set matches every state and would
            // otherwise hide it.
            selector.addState(new int[]{}, tintDrawable(unchecked, uncheckedColor));
            button.setCompoundDrawablesWithIntrinsicBounds(null, selector, null, null);
        } else {
            ColorStateList colorStateList = createColorStateList(c, tintUnChecked, tintChecked);
            Drawable iconDrawable = getDrawableOrNull(c, icon);
            button.setCompoundDrawablesWithIntrinsicBounds(null, tintDrawableList(iconDrawable, colorStateList), null, null);
        }
    }

    public static void setTextViewDrawables(Context c, TextView v, int leftRes, int topRes, int rightRes, int bottomRes, int tint) {
        if (c == null || v == null) {
            return;
        }
        // tint is read as a color state list resource and shared by all four sides. Pass -1 for a
        // side to leave it empty.
        ColorStateList colorStateList = c.getResources().getColorStateList(tint);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StateListDrawable left = createTintedSelector(getDrawableOrNull(c, leftRes), colorStateList);
            StateListDrawable top = createTintedSelector(getDrawableOrNull(c, topRes), colorStateList);
            StateListDrawable right = createTintedSelector(getDrawableOrNull(c, rightRes), colorStateList);
            StateListDrawable bottom = createTintedSelector(getDrawableOrNull(c, bottomRes), colorStateList);
            v.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        } else {
            Drawable left = tintDrawableList(getDrawableOrNull(c, leftRes), colorStateList);
            Drawable right = tintDrawableList(getDrawableOrNull(c, rightRes), colorStateList);
            Drawable top = tintDrawableList(getDrawableOrNull(c, topRes), colorStateList);
            Drawable bottom = tintDrawableList(getDrawableOrNull(c, bottomRes), colorStateList);
            v.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    public static void setBackgroundResource(Context mContext, View view, int resId) {
        if (view == null || mContext == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A resource id of 0 clears the background instead of loading a drawable.
            if (resId == 0) {
                view.setBackground(null);
            } else {
                view.setBackground(getDrawableCompat(mContext, resId));
            }

        } else {
            if (resId == 0) {
                view.setBackgroundDrawable(null);
            } else {
                view.setBackgroundDrawable(getDrawableCompat(mContext, resId));
            }
        }
    }

    public static void setBackgroundDrawableCompat(Context mContext, View view, Drawable d) {
        if (view == null || mContext == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(d);
        } else {
            view.setBackgroundDrawable(d);
        }
    }

    /********** Tint **********/
    public static void setImageTinted(Context c, ImageView v, int drawable, int color) {
        if (v == null || c == null) {
            return;
        }
        Drawable drawable1 = c.getResources().getDrawable(drawable);
        ColorStateList colorStateList = c.getResources().getColorStateList(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StateListDrawable drawable2 = new StateListDrawable();
            drawable2.addState(new int[]{android.R.attr.state_focused}, tintDrawableList(drawable1, colorStateList));
            drawable2.addState(new int[]{android.R.attr.state_pressed}, tintDrawableList(drawable1, colorStateList));
            drawable2.addState(new int[]{android.R.attr.state_selected}, tintDrawableList(drawable1, colorStateList));
            drawable2.addState(new int[]{}, tintDrawableList(drawable1, colorStateList));
            v.setImageDrawable(drawable2);
        } else {
            v.setImageDrawable(tintDrawableList(drawable1, colorStateList));
        }
    }

    public static void setImageTinted(Context c, ImageView v, int drawable, ColorStateList colors) {
        if (v == null || c == null) {
            return;
        }
        Drawable drawable1 = c.getResources().getDrawable(drawable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StateListDrawable drawable2 = new StateListDrawable();
            drawable2.addState(new int[]{android.R.attr.state_focused}, tintDrawableList(drawable1, colors));
            drawable2.addState(new int[]{android.R.attr.state_pressed}, tintDrawableList(drawable1, colors));
            drawable2.addState(new int[]{android.R.attr.state_selected}, tintDrawableList(drawable1, colors));
            drawable2.addState(new int[]{}, tintDrawableList(drawable1, colors));
            v.setImageDrawable(drawable2);
        } else {
            v.setImageDrawable(tintDrawableList(drawable1, colors));
        }
    }

    public static void setImageTinted(Context c, ImageView v, Drawable drawable1, ColorStateList colors) {
        if (v == null || c == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StateListDrawable drawable2 = new StateListDrawable();
            drawable2.addState(new int[]{android.R.attr.state_focused}, tintDrawableList(drawable1, colors));
            drawable2.addState(new int[]{android.R.attr.state_pressed}, tintDrawableList(drawable1, colors));
            drawable2.addState(new int[]{android.R.attr.state_selected}, tintDrawableList(drawable1, colors));
            drawable2.addState(new int[]{}, tintDrawableList(drawable1, colors));
            v.setImageDrawable(drawable2);
        } else {
            v.setImageDrawable(tintDrawableList(drawable1, colors));
        }
    }

    public static Drawable getTintedDrawable(Context c, int drawable, int tint) {
        // Unlike tintDrawable, there is no -1 check, so -1 here is applied as an ARGB color, which
        // is opaque white.
        Drawable d = getDrawableOrNull(c, drawable);
        if (d == null) {
            return null;
        }
        d = DrawableCompat.wrap(d);
        // mutate gives this drawable its own state, so the tint does not carry over to other
        // drawables loaded from the same resource.
        DrawableCompat.setTint(d.mutate(), tint);
        return d;
    }

    /**
     * Wraps the drawable and tints it with a single color; a tint of -1 leaves it untouched.
     */
    public static Drawable tintDrawable(Drawable d, int tint) {
        if (d == null) {
            return null;
        }
        // Because -1 is also the ARGB value of opaque white, white can't be applied through this
        // method. getTintedDrawable applies any int.
        if (tint == -1) {
            return d;
        }
        Drawable wrappedDrawable = DrawableCompat.wrap(d);
        DrawableCompat.setTint(wrappedDrawable.mutate(), tint);
        return wrappedDrawable;
    }

    public static Drawable tintDrawableList(Drawable d, ColorStateList list) {
        if (d == null) {
            return null;
        }
        // A null list returns the original drawable unwrapped, so callers get the untinted image
        // rather than null.
        if (list == null) {
            return d;
        }
        Drawable wrappedDrawable = DrawableCompat.wrap(d);
        DrawableCompat.setTintList(wrappedDrawable.mutate(), list);
        return wrappedDrawable;
    }
    /********** End Tint **********/

}
