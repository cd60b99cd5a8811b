/*
 * Draws up to two uppercase initials, centred on a square or a circle. The fill colour is picked
 * from a resource array by the name's hash, so the same name gets the same colour each time.
 * setSize fixes both the bounds and the intrinsic size. Without it, the host decides the bounds.
 */
package com.brivivel.android.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.brivivel.confg1yg6x.R;

/**
 * Avatar drawn from the initials of a name on a coloured square or circle.
 */
public class LettersAvatar extends Drawable {

    public static final int SHAPE_SQUARE = 0;
    public static final int SHAPE_CIRCLE = 1;

    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letters = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String initials;
    private int size;
    private int shape = SHAPE_SQUARE;

    public LettersAvatar(Context context, String name) {
        initials = initialsOf(name);
        int[] colors = context.getResources().getIntArray(R.array.letters_avatar_colors);
        // With 5 colours the index is |hash| % 5. A null name hashes like "", giving 0 and the
        // first colour.
        background.setColor(colors[Math.abs((name == null ? "" : name).hashCode()) % colors.length]);
        letters.setColor(ContextCompat.getColor(context, android.R.color.white));
        letters.setTextAlign(Paint.Align.CENTER);
    }

    static String initialsOf(String name) {
        // Null, empty or blank names give no initials, so only the background is drawn.
        if (TextUtils.isEmpty(name) || name.trim().isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        // Splits the trimmed name on runs of whitespace and keeps the first letter of each word,
        // up to two. "ada  lovelace byron" gives "AL".
        for (String part : name.trim().split("\\s+")) {
            sb.append(Character.toUpperCase(part.charAt(0)));
            if (sb.length() == 2) break;
        }
        return sb.toString();
    }

    public void setSize(int size) {
        this.size = size;
        setBounds(0, 0, size, size);
    }

    public void setShape(int shape) {
        this.shape = shape;
        invalidateSelf();
    }

    @Override public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The shorter side keeps the circle inside non-square bounds. The text is 40% of that
        // side.
        float side = Math.min(bounds.width(), bounds.height());
        if (shape == SHAPE_CIRCLE) {
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), side / 2, background);
        } else {
            canvas.drawRect(bounds, background);
        }
        letters.setTextSize(side * 0.4f);
        // ascent is negative, so subtracting half of ascent plus descent centres the glyphs. With
        // ascent -30 and descent 8, y is the centre plus 11.
        float y = bounds.exactCenterY() - (letters.descent() + letters.ascent()) / 2;
        canvas.drawText(initials, bounds.exactCenterX(), y, letters);
    }

    @Override public int getIntrinsicWidth() {
        // -1 tells the host the drawable has no intrinsic size until setSize gives it a positive
        // one.
        return size > 0 ? size : -1;
    }

    @Override public int getIntrinsicHeight() {
        return size > 0 ? size : -1;
    }

    @Override public void setAlpha(int alpha) {
        background.setAlpha(alpha);
        letters.setAlpha(alpha);
    }

    @Override public void setColorFilter(ColorFilter colorFilter) {
        background.setColorFilter(colorFilter);
    }

    @Override public int getOpacity() {
        // Translucent, because the circle leaves transparent corners and alpha can be lowered.
        return PixelFormat.TRANSLUCENT;
    }
}
