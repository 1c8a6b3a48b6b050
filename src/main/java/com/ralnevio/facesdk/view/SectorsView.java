/*
 * Draws the sector ring directly onto its own surface instead of through onDraw. Each setter
 * changes state and calls redraw, which locks the holder's canvas, clears it, paints the arcs and
 * posts it. The surface callbacks track whether a surface exists and repaint when one is created
 * or resized. State set before the surface exists is therefore kept and shown once it is created.
 */
package com.ralnevio.facesdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralnevio.facesdk.R;

/**
 * The head-turn sectors as a ring of arcs around the oval, on a transparent surface. It draws only
 * while its surface exists and otherwise just keeps its state.
 */
public final class SectorsView extends SurfaceView implements SurfaceHolder.Callback {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * With highlighted at -1, no index matches, so while lookStraight is false every arc gets the
     * dim colour.
     */
    private int sectorCount, highlighted = -1;
    private boolean lookStraight, hidden, hasSurface;

    public SectorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The transparent format lets the views underneath show through the cleared parts of the
        // surface.
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        getHolder().addCallback(this);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 6 dp in pixels, and redraw insets the ring by this width so the arcs stay
        // inside the surface.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setNumSectors(int sectorCount) {
        this.sectorCount = sectorCount;
        redraw();
    }

    /**
     * Draws nothing until sectors are highlighted or reset again.
     */
    public void hideSectors() {
        hidden = true;
        redraw();
    }

    /**
     * @param lookStraight highlights every sector, for the "look straight" message
     */
    public void highlightSector(int sector, boolean lookStraight) {
        hidden = false;
        highlighted = sector;
        this.lookStraight = lookStraight;
        redraw();
    }

    /**
     * Shows the sectors with none highlighted.
     */
    public void resetSectors() {
        highlightSector(-1, false);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        redraw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        redraw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // From here on redraw returns without drawing, and state changes wait for the next
        // surfaceCreated.
        hasSurface = false;
    }

    private void redraw() {
        // lockCanvas can return null when no surface is ready, so both cases end in the same early
        // return.
        Canvas canvas = hasSurface ? getHolder().lockCanvas() : null;
        if (canvas == null) {
            return;
        }
        // CLEAR mode wipes the previous frame to full transparency, which a plain blend of a
        // transparent colour would not do.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (!hidden && sectorCount > 0) {
            float inset = paint.getStrokeWidth();
            RectF ring = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
            float sweep = 360f / sectorCount;
            for (int i = 0; i < sectorCount; i++) {
                paint.setColor(lookStraight || i == highlighted ? getContext().getColor(R.color.facesdk_accent) : 0x80FFFFFF);
                // 0 degrees is three o'clock, so -89 starts the first arc just past twelve. For
                // example, with 4 sectors the sweep is 90, and the arcs start at -89, 1, 91 and
                // 181, each spanning 88 degrees with 2-degree gaps between them.
                canvas.drawArc(ring, i * sweep - 89, sweep - 2, false, paint);
            }
        }
        getHolder().unlockCanvasAndPost(canvas);
    }
}
