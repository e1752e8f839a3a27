/*
 * Draws the ball's logo, and on top of it either a small gradient dot or a gradient text bubble,
 * all shifted and rotated toward the docked side according to a progress value. The nested Builder
 * turns dp and sp constants into pixel sizes inside a BallStyle, chooses the logo drawables, and
 * hands the style to FloatBall. Each setter invalidates only when its value actually changes, and
 * the ones that change the view's width also request layout. onDraw keeps the bubble rectangles
 * and gradient in cache and rebuilds them when setText clears them or the bubble's horizontal
 * offset changes. BallStyle is shared mutable state: onDraw writes gradients into it and setText
 * writes the text.
 */
package cn.m4399.operate.extension.fab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import cn.m4399.operate.support.Res;

/**
 * Draws the ball icon with either a dot or a text bubble.
 */
class FloatBallView extends View {
    /**
     * The side decides the rotation pivot, the slide direction, and where the dot and bubble are
     * placed. Left is the default.
     */
    static final int SIDE_LEFT = 1;
    static final int SIDE_RIGHT = 2;
    static final int SIDE_TOP = 3;
    static final int SIDE_BOTTOM = 4;
    static final float NO_OFFSET = 0.0F;
    /**
     * This is cos 45°, which puts the dot on the diagonal of the logo circle.
     */
    private static final float SQRT_HALF = 0.70710677F;
    final BallStyle style;
    private final Paint dotPaint;
    private final Paint textPaint;
    private final Path path;
    /**
     * At 0 the logo is drawn in place. A positive value slides it by halfSize × progress toward
     * its side, and a negative value is stored but applies no transform.
     */
    private float progress;
    int side = SIDE_LEFT;
    private int rotation;
    /**
     * The bubble offset used in the last text draw. When it differs from the new offset, the rects
     * and the bubble gradient are rebuilt.
     */
    private int lastOffset = 0;
    /**
     * Selects logos[1] instead of logos[0].
     */
    private boolean flipped;
    private boolean showDot;
    private RectF bgRect;
    private RectF innerRect;
    private boolean showText;
    /**
     * Applied to the logo. A value of 178 on the right side also narrows the measured width.
     */
    private int alpha = 255;

    FloatBallView(Context context, BallStyle style) {
        super(context);
        this.style = style;

        // Logo dot
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        dotPaint.setTextAlign(Paint.Align.CENTER);
        dotPaint.setTextSize(style.dimens.textSize);

        // Text on logo bubble
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(style.dimens.bubbleTextSize);

        path = new Path();
    }

    static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    void setBallAlpha(int alpha) {
        // The measured width depends on alpha, so a change needs a layout pass as well as a
        // redraw.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            requestLayout();
            invalidate();
        }
    }

    void setDotShown(boolean shown) {
        if (showDot != shown) {
            showDot = shown;
            invalidate();
        }
    }

    public int getBallSize() {
        // Returns the logo's square size, not the wider ballSize that is used while text is shown.
        return style.dimens.menuSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int menuSize = style.dimens.menuSize;
        int halfSize = menuSize / 2;
        // The canvas is saved only in text mode, and the text branch restores it so the bubble is
        // placed from the untransformed canvas.
        if (showText) {
            canvas.save();
        }
        // Example with menuSize 52 on the left side at progress 0.5: the canvas rotates about
        // (13,26) and shifts left by 13 px. The bottom side only translates.
        if (progress > 0) {
            if (side == SIDE_TOP) {
                canvas.rotate(rotation, halfSize, halfSize * (1 - progress));
                canvas.translate(0, -halfSize * progress);
            } else if (side == SIDE_LEFT) {
                canvas.rotate(rotation, halfSize * (1 - progress), halfSize);
                canvas.translate(-halfSize * progress, 0);
            } else if (side == SIDE_RIGHT) {
                canvas.rotate(rotation, halfSize * (1 + progress), halfSize);
                canvas.translate(halfSize * progress, 0);
            } else {
                canvas.translate(0, halfSize * progress);
            }
        }

        // Draws icon
        Drawable icon = style.appearance.logos[flipped ? 1 : 0];
        icon.setBounds(0, 0, menuSize, menuSize);
        icon.setAlpha(alpha);
        icon.draw(canvas);

        if (showDot) {
            // Draws dot
            int size = style.dimens.strokeWidth;
            // Reduces to (halfSize − size) × 0.707 − size. With halfSize 26 and size 3 this gives
            // dotX ≈ 13.3 and dotY ≈ 9.7.
            float dotX = halfSize + (halfSize - size) * SQRT_HALF - size - halfSize;
            float dotY = halfSize - (halfSize - size) * SQRT_HALF;

            // Top docking moves dotY to 2 × size + 0.707 × size, which is ≈ 8.1 for size 3. Left
            // docking sets dotX to dotY + size + halfSize, which is ≈ 38.7.
            if (side == SIDE_TOP) {
                dotY = size + (0 + size) * SQRT_HALF + size;
            } else if (side == SIDE_LEFT) {
                dotX = dotY + size + halfSize;
            }
            // A white circle of radius dotRadius (stroke plus gap) sits behind the gradient dot of
            // radius strokeWidth and forms a white ring.
            dotPaint.setColor(Color.WHITE);
            dotPaint.setShader(null);
            canvas.drawCircle(dotX, dotY, style.dimens.dotRadius, dotPaint);

            // Built once from the first dot position and kept in the shared style. setText does
            // not clear it.
            if (style.appearance.dotGradient == null) {
                style.appearance.dotGradient = new LinearGradient(
                        dotX - size, dotY, dotX + size, dotY,
                        style.appearance.gradientColors,
                        style.dimens.gradientStops, Shader.TileMode.CLAMP);
            }
            dotPaint.setShader(style.appearance.dotGradient);
            canvas.drawCircle(dotX, dotY, size, dotPaint);
        } else if (showText) {
            canvas.restore();

            // Draws text
            float textWidth = textPaint.measureText(style.appearance.text);
            // Only the right side with negative progress leaves a nonzero offset. It then equals
            // arrowWidth and shifts the bubble rects and the text.
            int offset = 0;
            if (side == SIDE_TOP) {
                canvas.translate(style.dimens.bubbleOffset, -style.dimens.bubbleShift);
            } else if (side == SIDE_LEFT) {
                canvas.translate(
                        style.dimens.bubbleLeft + -halfSize * progress,
                        -style.dimens.bubbleOffset);
            } else if (side == SIDE_RIGHT) {
                // Picks arrowWidth at progress up to 0.5 and minus half the padding above that.
                // The value only affects this translate, because the branches below reassign it.
                if (progress <= 0.5) {
                    offset = style.dimens.arrowWidth;
                } else {
                    offset = -style.dimens.padding / 2;
                }
                if (progress >= 0) {
                    canvas.translate(
                            halfSize * progress - textWidth - style.dimens.bubbleOffset + offset,
                            -style.dimens.strokeWidth);
                    offset = 0;
                } else {
                    canvas.translate(
                            halfSize * progress - textWidth - style.dimens.bubbleOffset + offset,
                            -style.dimens.bubbleOffset);
                    offset = style.dimens.arrowWidth;
                }
            } else {
                canvas.translate(style.dimens.bubbleOffset,
                        halfSize * progress - style.dimens.strokeWidth);
            }

            // The background bubble
            float textStart = textWidth + style.dimens.textGap;
            float bubbleLeft = halfSize - style.dimens.bubbleOffset;
            float bubbleTop = style.dimens.bubbleTop;
            int padding = style.dimens.padding;

            // Update the rect if needed.
            if (bgRect == null || offset != lastOffset) {
                bgRect = new RectF(
                        bubbleLeft - padding + offset,
                        bubbleTop - padding,
                        bubbleLeft + textStart + padding + offset,
                        bubbleTop + style.dimens.bubbleHeight + padding);
            }

            path.reset();
            // Takes eight radii as x/y pairs for top-left, top-right, bottom-right and
            // bottom-left. The right side uses cornersLeft, and the other sides use cornersRight.
            path.addRoundRect(bgRect, side == SIDE_RIGHT
                            ? style.dimens.cornersLeft
                            : style.dimens.cornersRight,
                    Path.Direction.CW);

            // The outer rect is padding larger on every edge, so painting it white before the
            // gradient inner rect leaves a white border of padding width.
            textPaint.setColor(Color.WHITE);
            textPaint.setShader(null);
            canvas.drawPath(path, textPaint);

            // The inner bubble
            if (innerRect == null || offset != lastOffset) {
                innerRect = new RectF(bubbleLeft + offset,
                        bubbleTop,
                        bubbleLeft + textStart + offset,
                        bubbleTop + style.dimens.bubbleHeight);
            }

            path.reset();
            path.addRoundRect(innerRect, side == SIDE_RIGHT
                            ? style.dimens.cornersLeft
                            : style.dimens.cornersRight,
                    Path.Direction.CW);

            // A horizontal gradient across the inner rect, rebuilt under the same conditions as
            // the rects.
            if (style.appearance.bubbleGradient == null || offset != lastOffset) {
                style.appearance.bubbleGradient = new LinearGradient(
                        innerRect.left, innerRect.top, innerRect.right, innerRect.top,
                        style.appearance.gradientColors,
                        style.dimens.gradientStops, Shader.TileMode.CLAMP);
            }

            // Draw the whole bubble
            textPaint.setShader(style.appearance.bubbleGradient);
            canvas.drawPath(path, textPaint);

            // Draws text
            textPaint.setColor(Color.WHITE);
            textPaint.setShader(null);
            // The paint keeps its default left alignment, so the text starts at halfSize, or at
            // halfSize + offset − bubbleOffset when an offset applies. The baseline is fixed.
            canvas.drawText(style.appearance.text,
                    halfSize + (offset == 0 ? 0 : offset - style.dimens.bubbleOffset),
                    style.dimens.textBaseline,
                    textPaint);

            lastOffset = offset;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is ballSize while text shows, except on the right side at alpha 178; otherwise
        // it is menuSize. The height is always menuSize.
        int width = showText && (side != SIDE_RIGHT || alpha != 178)
                ? style.dimens.ballSize
                : style.dimens.menuSize;
        setMeasuredDimension(width, style.dimens.menuSize);
    }

    /**
     * Set the rotation and offset progress of the ball icon; redraws when
     * the offset is not negative.
     *
     * @param rotation rotation to animate the ball icon
     * @param offset   offset progress of the ball
     */
    void setOffset(int rotation, float offset) {
        // The rotation is only taken together with a change in progress, so a new rotation with
        // the same progress is ignored.
        if (offset == progress) {
            return;
        }
        progress = offset;

        if (rotation != this.rotation) {
            this.rotation = rotation;
        }
        // A negative progress is stored, but no redraw is requested.
        if (offset >= 0) {
            invalidate();
        }
    }

    void setFlipped(boolean flipped) {
        if (flipped != this.flipped) {
            this.flipped = flipped;
            invalidate();
        }
    }

    void setText(String text) {
        // Empty or null text switches to dot mode. Non-empty text leaves showDot unchanged, and
        // onDraw draws the dot instead of the bubble whenever showDot is true.
        if (TextUtils.isEmpty(text)) {
            showDot = true;
            showText = false;
        } else {
            showText = true;
            style.appearance.text = text;
        }
        // Recalculate them on next drawn.
        innerRect = null;
        bgRect = null;
        style.appearance.bubbleGradient = null;

        // Update view.
        requestLayout();
        invalidate();
    }

    static class Builder {
        private final BallStyle style;
        private final Context context;

        private Builder(Context context) {
            this.context = context;
            style = new BallStyle();

            applyDimens();
        }

        /**
         * Styles 0, 1 and 2 put the same drawable in both slots. Any other value keeps the logos
         * set in applyDimens, and the raw value is stored as logoType.
         */
        Builder setLogoStyle(int style) {
            Drawable[] logos = new Drawable[2];
            if (style == 0) {
                logos[0] = Res.getDrawable(Res.drawable("m4399_ope_pop_logo_normal_one"));
                logos[1] = Res.getDrawable(Res.drawable("m4399_ope_pop_logo_normal_one"));
            } else if (style == 1) {
                logos[0] = Res.getDrawable(Res.drawable("m4399_ope_pop_logo_normal_two"));
                logos[1] = Res.getDrawable(Res.drawable("m4399_ope_pop_logo_normal_two"));
            } else if (style == 2) {
                logos[0] = Res.getDrawable(Res.drawable("m4399_ope_pop_logo_normal_three"));
                logos[1] = Res.getDrawable(Res.drawable("m4399_ope_pop_logo_normal_three"));
            } else {
                logos = this.style.appearance.logos;
            }
            this.style.appearance.logos = logos;
            this.style.appearance.logoType = style;
            return this;
        }

        Builder setDotColor(int color) {
            style.dimens.dotColor = color;
            return this;
        }

        public FloatBall build() {
            return new FloatBall(context, style);
        }

        /**
         * unit is one dp in pixels and sphUnit is one sp. At density 3, menuSize becomes 156,
         * strokeWidth (int)10.5 = 10, dotGap 8, and dotRadius 18.
         */
        private void applyDimens() {
            float unit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    1, context.getResources().getDisplayMetrics());
            float sphUnit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    1, context.getResources().getDisplayMetrics());

            // --------------------- Layout -------------------------- //
            style.dimens.ballSize = (int) (71 * unit);
            style.dimens.menuSize = (int) (52 * unit);
            style.dimens.iconSize = (int) (44 * unit);
            style.dimens.smallSize = (int) (45 * unit);
            style.dimens.buttonSize = (int) (38 * unit);
            style.dimens.textSize = (int) (9 * sphUnit);
            style.dimens.strokeWidth = (int) (3.5 * unit);
            style.dimens.dotGap = (int) (2.8 * unit);
            style.dimens.dotRadius = style.dimens.strokeWidth + style.dimens.dotGap;
            style.dimens.dotColor = Color.WHITE;

            // Bubble
            style.dimens.padding = (int) (5.5 * unit);
            style.dimens.bubbleTextSize = (int) (8 * sphUnit);
            style.dimens.textBaseline = (int) (19 * unit);
            style.dimens.textGap = (int) (9 * unit);
            style.dimens.bubbleHeight = (int) (12 * unit);
            style.dimens.bubbleOffset = (int) (5 * unit);
            style.dimens.bubbleShift = (int) (1 * unit);
            style.dimens.bubbleLeft = (int) (6.5 * unit);
            style.dimens.bubbleTop = (int) (10 * unit);
            style.dimens.arrowWidth = (int) (16 * unit);

            int big = (int) (8 * unit);
            int small = (int) (7 * unit);

            // cornersRight squares the bottom-left corner and cornersLeft squares the bottom-right
            // one, which places the bubble's flat corner next to the logo.
            style.dimens.cornersRight = new float[]{
                    big, big, small, small, small, small, 0, 0
            };
            style.dimens.cornersLeft = new float[]{
                    small, small, big, big, 0, 0, small, small
            };

            // The two stops match the two gradient colors and span the gradient from start to end.
            style.dimens.gradientStops = new float[]{0, 1};

            style.appearance.gradientColors = new int[]{
                    Color.parseColor("#FE4E5A"),
                    Color.parseColor("#FF8E4F")
            };

            // --------------------- Resources ------------------------/
            Drawable[] logos = new Drawable[]{
                    Res.getDrawable(Res.drawable("m4399_ope_pop_logo_one_normal")),
                    Res.getDrawable(Res.drawable("m4399_ope_pop_logo_one_normal"))
            };
            style.appearance.logos = logos;

            // A single device model sets compatLogo.
            if (Build.MODEL.equals("LGE-AN00")) {
                style.appearance.compatLogo = true;
            }
        }
    }

    /**
     * One instance is created per Builder and shared with the built ball. onDraw and setText both
     * write into its appearance fields.
     */
    static class BallStyle {
        final Dimens dimens = new Dimens();
        final Appearance appearance = new Appearance();

        class Dimens {
            int ballSize;       // Width of the view while the bubble text is shown
            int menuSize;

            int iconSize;
            int smallSize;
            int buttonSize;

            int textSize;       // Text size of the dot paint
            int strokeWidth;    // Radius of the gradient dot
            int dotRadius;      // Radius of the white circle behind the dot
            int dotGap;
            int dotColor;

            int padding;        // Spacing between background and inner part in bubble

            int bubbleTextSize; // Text size in logo bubble
            int textBaseline;   // Baseline for text in logo bubble
            int textGap;        // Extra width added to the text width for the inner bubble
            int bubbleHeight;   // Height of the bubble
            int bubbleTop;      // Top position of the bubble
            int bubbleOffset;   // Basic offset of the bubble
            int bubbleShift;    // Shift of the bubble, for top docking
            int bubbleLeft;     // Horizontal shift of the bubble, for left docking
            int arrowWidth;

            float[] cornersRight;
            float[] cornersLeft;

            float[] gradientStops;
        }

        class Appearance {
            boolean compatLogo;
            int[] gradientColors;
            Drawable[] logos;
            int logoType;
            LinearGradient dotGradient;
            LinearGradient bubbleGradient;
            String text;
        }
    }
}
