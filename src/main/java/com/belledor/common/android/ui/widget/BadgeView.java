/*
 * Draws a red rounded counter at the right end of a target view without adding a view to the
 * hierarchy. The badge is laid out on its own, and a Drawable on the target's overlay paints it at
 * bounds that place computes. show and hide add or remove that drawable. setTextToDisplay and
 * every layout change of the target call place again, so the size and position follow the text and
 * the target.
 */
package com.belledor.common.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Counter shown at the right end of a target view, as the unread count on the drawer's
 * Notifications row. It is painted on the target's overlay, so the target keeps its place and
 * layout even when it is the root of a list row.
 */
public class BadgeView extends TextView {

    /**
     * The view whose overlay holds the badge and whose size fixes its position.
     */
    private final View target;
    /**
     * Keeps the drawable from being added to or removed from the overlay twice.
     */
    private boolean shown = false;

    /**
     * Paints this badge at its bounds on the target's overlay.
     */
    private final Drawable overlayDrawable = new Drawable() {
        // place lays the badge out at (0, 0), so the canvas is moved to the drawable's bounds
        // before the badge draws itself.
        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            canvas.translate(getBounds().left, getBounds().top);
            BadgeView.this.draw(canvas);
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT tells the overlay that the target may show through around the rounded
            // corners.
            return PixelFormat.TRANSLUCENT;
        }
    };

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;

        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The padding is horizontal only, so the height comes from the 12sp text and sets the
        // circle's size.
        int padding = dipToPixels(5);
        setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        // A radius of 8dp rounds the ends into a pill when the text is wider than it is tall.
        background.setCornerRadius(dipToPixels(8));
        background.setColor(Color.RED);
        setBackground(background);

        // The target may not be measured yet; the badge is placed again on each layout.
        target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                place();
            }
        });
    }

    /**
     * The measured width changes with the text, for example "9" to "99", so the badge is placed
     * again.
     */
    public void setTextToDisplay(String text) {
        setText(text);
        place();
    }

    /**
     * place runs even when the badge is already shown, so a repeated show refreshes the position.
     */
    public void show() {
        if (!shown) {
            target.getOverlay().add(overlayDrawable);
            shown = true;
        }
        place();
    }

    public void hide() {
        if (shown) {
            target.getOverlay().remove(overlayDrawable);
            shown = false;
        }
    }

    /**
     * Sizes the badge to its text (at least a circle) and centres it vertically at the target's
     * right end.
     */
    private void place() {
        // Measuring with UNSPECIFIED lets the text take its natural size.
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int height = getMeasuredHeight();
        // For example, a measured size of 14 by 24 pixels gives a width of 24, a circle; text 40
        // pixels wide keeps 40.
        int width = Math.max(getMeasuredWidth(), height);
        // The badge is laid out at the origin; its position on the target is kept only in the
        // drawable's bounds.
        layout(0, 0, width, height);

        // The badge's right edge sits at the start of the target's right padding.
        int right = target.getWidth() - target.getPaddingRight();
        // For example, a target 100 pixels tall and a badge 24 tall give top 38.
        int top = (target.getHeight() - height) / 2;
        overlayDrawable.setBounds(right - width, top, right, top + height);
        // Invalidating the target makes its overlay draw again with the new bounds.
        target.invalidate();
    }

    private int dipToPixels(int dip) {
        // The cast truncates; for example, 5dp at density 1.5 gives 7.5, stored as 7 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }
}
