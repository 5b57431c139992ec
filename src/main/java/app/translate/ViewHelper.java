/*
 * Keeps static state shared across screens: the last input that got the keyboard, the one running
 * animation with its view, and the one cursor-blink task posted to a main-looper handler.
 * applyAnimation and startCursorBlink each replace what is running, and stopAnimations ends both
 * and resets the view. So at most one tracked animation and one blink run at a time. Methods that
 * touch views must run on the main thread.
 */
package app.translate;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.view.ViewCompat;

import app.core.AppState;

/**
 * Static view helpers: keyboard show/hide, view animations and the cursor blink of the big text,
 * tints, sizes in dp, the text scale and the row view of a list position.
 */
public abstract class ViewHelper {
    /** Screen density: 2 means 2 px per dp. */
    public static float density = ThemeManager.density;
    /** Turns px into dp: at density 2, 600 px gives 300 dp. */
    public static float densityInverse = ThemeManager.densityInverse;
    /** Text scale set from the text size setting: 1.25 for 125 %. */
    public static float scale = 1f;

    /**
     * Bound to the main looper, so the blink runs on the UI thread whichever thread first loads
     * the class.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /** The view of the running applyAnimation and its animator (null for a view animation). */
    private static View animatedView;
    private static Animator animator;
    private static Runnable blinkTask;
    /** The input that got the keyboard last through showKeyboard or startEditing. */
    private static EditText keyboardView;

    /**
     * Stores the scale and gives it to the activity's display metrics, so its sp text sizes follow
     * it on top of the device's font scale: 17 sp at 160 % is 27.2 dp.
     */
    public static void setTextScale(Activity activity, float textScale) {
        scale = textScale;
        Resources resources = activity.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // scaledDensity = density × system font scale × textScale: with density 2, system scale 1
        // and textScale 1.25, 1 sp is 2.5 px.
        metrics.scaledDensity = metrics.density * resources.getConfiguration().fontScale * textScale;
    }

    public static void showKeyboard(EditText view) {
        // The input is remembered before the request, so hideLastKeyboard and onKeyboardHidden
        // know which one to clear.
        keyboardView = view;
        view.requestFocus();
        // Posted, so the view's window has taken the focus when the keyboard is asked for.
        view.post(() -> {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        });
    }

    public static void hideKeyboard(Activity activity, EditText view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token. keyboardView is left as it is, so onKeyboardHidden still
        // clears it later.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The keyboard went away: the input that had it gives up its focus. */
    public static void onKeyboardHidden() {
        if (keyboardView == null) return;
        keyboardView.clearFocus();
        keyboardView = null;
    }

    /**
     * Closes the keyboard of the input that got it last, if any. True when the keyboard was
     * open.
     */
    public static boolean hideLastKeyboard() {
        // Read before closing, so the result reports AppState.SdkInfo.keyboardOpen as it was
        // before this call.
        boolean open = AppState.SdkInfo.keyboardOpen;
        if (keyboardView != null) {
            InputMethodManager imm = (InputMethodManager) keyboardView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(keyboardView.getWindowToken(), 0);
            // Clears focus and forgets the input, so a second call only reports the flag.
            onKeyboardHidden();
        }
        return open;
    }

    /** Focus at the end of the text, with the keyboard up. */
    public static void startEditing(EditText view) {
        // The cursor moves to the end before the keyboard opens: a 12-character text gets
        // selection 12.
        view.setSelection(view.getText().length());
        showKeyboard(view);
    }

    /** Plays a view animation (res/anim) once on the view. */
    public static void animateIn(View view, int animId) {
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animId));
    }

    /**
     * Replaces the running animation with animId, an animator (res/animator) or a view animation
     * (res/anim); its own XML says whether it repeats.
     */
    public static void applyAnimation(EditText view, int animId) {
        // The previous animation, blink and transforms are cleared first, so the earlier one does
        // not keep running on its view.
        stopAnimations();
        animatedView = view;
        if ("animator".equals(view.getResources().getResourceTypeName(animId))) {
            animator = AnimatorInflater.loadAnimator(view.getContext(), animId);
            animator.setTarget(view);
            animator.start();
        } else {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animId));
        }
    }

    /**
     * Blinks the cursor of an editable view, delay ms on and delay ms off. A read-only view (no
     * key listener) keeps it hidden.
     */
    public static void startCursorBlink(EditText view, int delay) {
        // The previous blink is dropped first. When there is none yet, removeCallbacks gets null
        // and removes nothing.
        handler.removeCallbacks(blinkTask);
        blinkTask = new Runnable() {
            // Starts true, so the first tick, after delay ms, hides the cursor and the next one
            // shows it again.
            boolean on = true;

            @Override
            public void run() {
                on = !on;
                view.setCursorVisible(on && view.getKeyListener() != null);
                // Re-posts itself every delay ms until stopAnimations or a new blink removes it.
                // Meanwhile the runnable keeps a reference to the view.
                handler.postDelayed(this, delay);
            }
        };
        handler.postDelayed(blinkTask, delay);
    }

    /** Ends the animation and the cursor blink, and puts the animated view back at rest. */
    public static void stopAnimations() {
        handler.removeCallbacks(blinkTask);
        blinkTask = null;
        // cancel leaves animated properties where they stopped, hence the resets below.
        if (animator != null) animator.cancel();
        animator = null;
        if (animatedView == null) return;
        animatedView.clearAnimation();
        // Puts back alpha, scale and rotation, the properties an animator may have changed.
        animatedView.setAlpha(1f);
        animatedView.setScaleX(1f);
        animatedView.setScaleY(1f);
        animatedView.setRotation(0f);
        animatedView.setRotationY(0f);
        animatedView = null;
    }

    public static void tintCompat(View view, int color) {
        // Replaces the background tint list, so hasCustomTint is true afterwards.
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
    }

    /** True when the view's layout gave it its own background tint (backgroundTint). */
    public static boolean hasCustomTint(View view) {
        // Reads whatever tint list the view holds, which tintCompat and tintBackground also set.
        return ViewCompat.getBackgroundTintList(view) != null;
    }

    /**
     * Fills the button's background with color through a colour filter, so its own background
     * tint (hasCustomTint) stays as the layout set it.
     */
    public static void tintButtonCompat(Button button, int color) {
        Drawable background = button.getBackground();
        if (background != null) {
            // mutate gives this button its own drawable state, so the filter does not reach other
            // views sharing the background. SRC_IN keeps the shape and replaces the colour.
            background.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    /** Tints the background, or gives a view without one a plain background of color. */
    public static void tintBackground(View view, int color) {
        // A view without a background has nothing to tint, so it gets a plain colour background
        // instead.
        if (view.getBackground() == null) {
            view.setBackgroundColor(color);
        } else {
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
        }
    }

    public static void setIconTint(ImageView view, int color) {
        // SRC_IN keeps the icon's alpha and paints every visible pixel in color.
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void applyButtonTint(ImageButton button, int color) {
        // ImageButton is an ImageView, so the icon is tinted, not the button's background.
        setIconTint(button, color);
    }

    /** Width and height in dp. */
    public static void setSize(View view, int widthDp, int heightDp) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25 + 0.5, which truncates to
        // 26 px. getLayoutParams must not be null here.
        params.width = (int) (widthDp * density + 0.5f);
        params.height = (int) (heightDp * density + 0.5f);
        view.setLayoutParams(params);
    }

    /**
     * The row view of an adapter position. A row out of sight is built by the adapter and laid
     * out at the list's width, so it can still be drawn into a bitmap.
     */
    public static View getChildView(ListView list, int position) {
        int first = list.getFirstVisiblePosition();
        // Visible rows are list children counted from the first visible position: with first at
        // 10, position 12 is child 2.
        if (position >= first && position < first + list.getChildCount()) {
            return list.getChildAt(position - first);
        }
        // A null convertView makes the adapter build a new row that is not attached to the list.
        View row = list.getAdapter().getView(position, null, list);
        // Width is exactly the list width and height is unspecified, so the row takes its natural
        // height. Before the list is laid out its width is 0, which gives a zero-width row.
        row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        return row;
    }
}
