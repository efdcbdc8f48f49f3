/*
 * Builds a drag cursor from a view. makeViewShortCut renders the view into a new ARGB bitmap at a
 * given opacity and scale. makeDefaultConfigByView wraps that snapshot in an ImageView and sets
 * the cursor offset to the view's centre.
 */
package com.norteren.dnd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

public class DnDUtils {

    /**
     * 0xC8 is 200 of 255, so the default cursor is drawn at about 78% opacity.
     */
    public static final int DEFAULT_CURSOR_ALPHA = 0xC8;

    public static DnDDetector.DraggingConfig makeDefaultConfigByView(View view) {
        DnDDetector.DraggingConfig config = new DnDDetector.DraggingConfig();
        ImageView cursor = new ImageView(view.getContext());

        Bitmap bitmap = makeViewShortCut(view, DEFAULT_CURSOR_ALPHA);
        int offsetX = view.getWidth();
        int offsetY = view.getHeight();

        // The offsets are half the view's size, so a 120x80 view gives offsets of 60 and 40.
        config.mCursorOffsetX = offsetX / 2;
        config.mCursorOffsetY = offsetY / 2;
        cursor.setImageBitmap(bitmap);
        config.mCursorView = cursor;

        return config;
    }

    public static Bitmap makeViewShortCut(View view) {
        return makeViewShortCut(view, 0xFF, 1.0f);
    }

    public static Bitmap makeViewShortCut(View view, int alpha) {
        return makeViewShortCut(view, alpha, 1.0f);
    }

    public static Bitmap makeViewShortCut(View view, int alpha, float scale) {
        // Sizes are truncated, so a scale of 0.5 on a 101-pixel width gives 50. A view with zero
        // size makes createBitmap throw.
        int width = (int) (view.getWidth() * scale);
        int height = (int) (view.getHeight() * scale);
        Bitmap ret = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas bufferCanvas = new Canvas(ret);
        // clip, alpha layer, full colour layer and clip-to-layer save flags
        final int LAYER_FLAGS = 30;

        // The alpha layer is composited onto the bitmap at restore, so the whole view gets one
        // uniform opacity instead of per-element alpha.
        bufferCanvas.saveLayerAlpha(0, 0, ret.getWidth(), ret.getHeight(), alpha,
                LAYER_FLAGS);
        bufferCanvas.scale(scale, scale);
        view.draw(bufferCanvas);
        bufferCanvas.restore();
        return ret;
    }

}
