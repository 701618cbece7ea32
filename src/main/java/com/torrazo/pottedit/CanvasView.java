/*
 * Shows a bitmap with translucent red brush strokes over it, and makes a copy with those strokes
 * cut out as transparent holes. Each touch gesture adds one Path, with its own Paint, to strokes.
 * Undo and redo move whole strokes between strokes and undone, and starting a new stroke empties
 * undone. onDraw paints the bitmap, then the strokes oldest first, then a circle at the brush
 * point while a finger is down. getFinalBitmap replays the same paths with a clearing mode, so
 * what it erases matches what was shown.
 */
package com.torrazo.pottedit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.ArrayList;

/**
 * Shows mBit and lets the user brush the part to keep. The brush width follows seekCircle, and the
 * brush point sits seekOffset pixels above the finger. undo and redo step through the strokes.
 */
@SuppressLint("ViewConstructor")
public class CanvasView extends View {
    /**
     * Drawn at (0,0) without scaling, so view touch coordinates are also bitmap pixel coordinates;
     * the paths can be replayed unchanged on the copy.
     */
    Bitmap mBit;
    SeekBar seekCircle, seekOffset;
    /**
     * Each stroke keeps the width that was set when it began, so moving seekCircle later does not
     * change strokes already drawn.
     */
    ArrayList<Pair<Path, Paint>> strokes = new ArrayList<>();
    /**
     * Strokes removed by undo, most recent last; redo takes from the end, so an undo followed by a
     * redo restores the original order.
     */
    ArrayList<Pair<Path, Paint>> undone = new ArrayList<>();
    Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Brush point in view coordinates, already shifted by seekOffset; every touch event updates
     * it.
     */
    float brushX, brushY;
    /**
     * Set by ACTION_DOWN and cleared by any action other than a move; it only controls whether the
     * brush circle is drawn.
     */
    boolean touching;

    public CanvasView(Context context, Bitmap mBit, SeekBar seekCircle, SeekBar seekOffset,
                      LinearLayout undo, LinearLayout redo) {
        super(context);
        this.mBit = mBit;
        this.seekCircle = seekCircle;
        this.seekOffset = seekOffset;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeWidth(2);

        undo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing drawn, undo does nothing.
                if (!strokes.isEmpty()) {
                    undone.add(strokes.remove(strokes.size() - 1));
                    invalidate();
                }
            }
        });
        redo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!undone.isEmpty()) {
                    strokes.add(undone.remove(undone.size() - 1));
                    invalidate();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap goes first so the strokes and the circle paint over it.
        canvas.drawBitmap(mBit, 0, 0, null);
        for (Pair<Path, Paint> stroke : strokes)
            canvas.drawPath(stroke.first, stroke.second);
        // Radius is half the current progress, so it outlines a round stroke of that width:
        // progress 40 gives a circle of radius 20 around a 40 px wide line.
        if (touching)
            canvas.drawCircle(brushX, brushY, seekCircle.getProgress() / 2f, circlePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        brushX = event.getX();
        // Progress 100 puts the brush point 100 px above the finger.
        brushY = event.getY() - seekOffset.getProgress();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeWidth(seekCircle.getProgress());
                // Alpha 128 of 255 keeps the picture visible under the strokes.
                paint.setColor(Color.argb(128, 255, 0, 0));
                Path path = new Path();
                path.moveTo(brushX, brushY);
                // A zero-length segment with a round cap draws a dot, so a tap without movement
                // still marks a circle the width of the brush.
                path.lineTo(brushX, brushY);
                strokes.add(new Pair<>(path, paint));
                // A new stroke drops the redo history.
                undone.clear();
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // The last entry is the stroke added by the ACTION_DOWN that began this gesture.
                strokes.get(strokes.size() - 1).first.lineTo(brushX, brushY);
                break;
            // Up, cancel and every other action end up here: the circle is hidden but the stroke
            // stays.
            default:
                touching = false;
        }
        invalidate();
        // Returning true makes the view receive the later move and up events of the gesture.
        return true;
    }

    /**
     * mBit with every brushed stroke cleared to transparent.
     */
    public Bitmap getFinalBitmap() {
        // A mutable copy is used, so mBit and the view showing it stay unchanged.
        Bitmap result = mBit.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (Pair<Path, Paint> stroke : strokes) {
            // Copying the stroke's paint keeps its width, cap and join, so the cleared area has
            // the same outline as the drawn stroke.
            Paint clear = new Paint(stroke.second);
            // CLEAR sets the covered pixels to transparent, whatever the red colour and its 128
            // alpha.
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPath(stroke.first, clear);
        }
        return result;
    }
}
