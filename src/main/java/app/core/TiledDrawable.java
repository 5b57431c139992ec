/*
 * Draws by filling its bounds with one Paint whose BitmapShader repeats a bitmap copy of the tile.
 * The tile is rasterised lazily on the first draw and reused for every later one.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Fills its bounds with copies of a layer drawable, each drawn at the layer's intrinsic size and
 * repeated by the given tile mode. Alpha and colour filter apply to the whole tiled area.
 */
public class TiledDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LayerDrawable tile;
    private final Shader.TileMode tileMode;

    public TiledDrawable(LayerDrawable tile, Shader.TileMode tileMode) {
        this.tile = tile;
        this.tileMode = tileMode;
    }

    @Override
    public void draw(Canvas canvas) {
        // The tile is rendered once, on the first draw, into a bitmap that the shader repeats.
        if (paint.getShader() == null) {
            // Math.max with 1 keeps createBitmap from getting 0 or -1, which a drawable without an
            // intrinsic size reports; such a tile becomes 1×1 pixel.
            int w = Math.max(1, tile.getIntrinsicWidth());
            int h = Math.max(1, tile.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // The bounds match the bitmap so the layer fills exactly one tile; this changes the
            // tile's own bounds too.
            tile.setBounds(0, 0, w, h);
            tile.draw(new Canvas(bitmap));
            // The shader has no local matrix, so tiles line up with the canvas origin, not with
            // the corner of getBounds().
            paint.setShader(new BitmapShader(bitmap, tileMode, tileMode));
        }
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, so whatever lies behind is drawn first, whatever the
        // tile's pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
