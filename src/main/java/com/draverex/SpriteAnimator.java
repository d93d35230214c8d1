/*
 * Plays frame-based sprite animations from packed short tables and draws each frame's cells with
 * Nokia DirectGraphics. playSequence picks a frame range, setFrame loads that frame's cell range
 * and duration, and advance counts ticks and steps frames. translate applies the frame's movement
 * delta once per frame, and paint walks the frame's cell records to blit sheet regions. All
 * mutable animation state lives in one int array reached through private accessors.
 */
package com.draverex;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteAnimator {

    /**
     * Slots: 0 sequence, 1 frame within sequence, 2 sequence length, 3 tick, 4 frame duration, 5
     * x, 6 y, 7 cell start, 8 cell end, 9 finished flag.
     */
    private int[] state = new int[10];
    private Image[] images;
    /**
     * Four shorts per rectangle: x, y, width, height.
     */
    private short[] frameRects;
    /**
     * Inclusive (first, last) absolute frame pairs, two per sequence.
     */
    private short[] sequenceBounds;
    /**
     * Two per absolute frame: start and end index into cellEntries.
     */
    private short[] cellOffsets;
    /**
     * At the cell start, frame header: deltaX, deltaY, then duration; cell records begin at start
     * + 7.
     */
    private short[] cellEntries;
    private short[] sheetSize;


    /**
     * Leaves every table null, so playSequence, setFrame or paint would throw until tables exist.
     */
    public SpriteAnimator() {
    }

    /**
     * Stores references to the data's arrays, so they are shared rather than copied.
     */
    public SpriteAnimator(AnimationData data) {
        this.frameRects = data.frameRects;
        this.sequenceBounds = data.sequenceBounds;
        this.cellOffsets = data.cellOffsets;
        this.cellEntries = data.cellEntries;
        this.sheetSize = data.sheetSize;
        this.images = data.images;
    }

    public final void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    public final void playSequence(int sequenceId) {
        setSequence(sequenceId);
        // Example: bounds 4 and 7 give 7 - 4 + 1 = 4 frames.
        short sequenceFrameRangeStart = sequenceBounds[(sequenceId << 1)];
        short sequenceFrameRangeEnd = sequenceBounds[((sequenceId << 1) + 1)];
        int numberOfFrames = sequenceFrameRangeEnd - sequenceFrameRangeStart + 1;
        setSequenceLength(numberOfFrames);
        setFinished(false);
        setFrame(0);
    }

    public final void setFrame(int kthFrame) {

        // A negative index only sets the finished flag; frame, tick and cells stay as they were.
        if (kthFrame < 0) {
            setFinished(true);
            return;
        }

        setFrameIndex(kthFrame);
        setTick(0);

        // Frame indices are relative to the sequence, so the sequence's first absolute frame is
        // added before looking up cellOffsets.
        short activeSequenceBoundsStart = sequenceBounds[(getSequence() << 1)];

        short cellStartIndex = cellOffsets[((activeSequenceBoundsStart + kthFrame) << 1)];
        short cellEndIndex = cellOffsets[((activeSequenceBoundsStart + kthFrame) << 1) + 1];
        setCellRange(cellStartIndex, cellEndIndex);

        // the frame duration is stored at cell start + 2
        setFrameDuration(cellEntries[getCellStart() + 2]);
    }

    /**
     * Passing 0 as frameAfterLast loops the sequence, and a negative value finishes it through
     * setFrame.
     */
    public final void advance(int frameAfterLast) {
        try {
            int frameIndex;
            setTick(getTick() + 1);

            // With duration 3, calls one and two only count, and the third steps the frame and
            // resets tick to 0. A duration of 0 or 1 steps on every call.
            if (getTick() < getFrameDuration()) {
                return;
            }

            frameIndex = getFrameIndex();
            frameIndex++;

            if (frameIndex >= getSequenceLength()) {
                frameIndex = frameAfterLast;
            }

            setFrame(frameIndex);
        } catch (Exception e) {
            System.out.println("TAM: ERROR IN UPDATE" + e);
        }
    }

    public final void translate(boolean invertX, boolean invertY) {
        // Tick is 0 only right after setFrame, so calling this after advance moves the sprite once
        // per frame.
        if (getTick() != 0) { // only move on the first tick of a frame
            return;
        }
        int deltaX = invertX ? -getDeltaX() : getDeltaX();
        int deltaY = invertY ? -getDeltaY() : getDeltaY();
        setX(getX() + deltaX);
        setY(getY() + deltaY);
    }

    public final void paint(Graphics g, int offsetX, int offsetY, boolean mirrored) {
        int cellIndex;
        int rectIndex;
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);

        // Skips the seven-entry frame header.
        cellIndex = getCellStart() + 7;

        boolean imagePerRectangle = this.sheetSize[1] == 1;

        try {
            // Each cell record is four shorts: rectangle index, flip flag, x offset, y offset.
            while (cellIndex < getCellEnd()) {

                rectIndex = cellEntries[cellIndex++];

                int flipX = cellEntries[cellIndex++];

                // each rectangle in this sheet holds x, y, width, height
                int k = rectIndex << 2;
                int rectX = frameRects[k++];
                short rectY = frameRects[k++];
                short rectWidth = frameRects[k++];
                short rectHeight = frameRects[k];

                // Mirroring toggles the cell's own flip flag.
                int flipped = mirrored ? 1 - flipX : flipX;

                //compute delta_x and delta_y of this frame in this particular cell
                int deltaX = mirrored ? -(rectWidth + cellEntries[cellIndex++]) : cellEntries[cellIndex++];
                int deltaY = cellEntries[cellIndex++];

                int cellOffsetX = getX() + deltaX;
                int cellOffsetY = getY() + deltaY;

                int cellX = cellOffsetX - offsetX;
                int cellY = cellOffsetY - offsetY;

                int imageIndex;
                // A sheet height of 1 means one image per rectangle, drawn whole with no clipping.
                if (imagePerRectangle) {
                    imageIndex = rectIndex;
                    rectX = 0;
                    rectY = 0;
                } else {
                    // On a shared sheet, the clip limits drawing to this cell's rectangle.
                    g.setClip(cellX, cellY, rectWidth, rectHeight);
                    imageIndex = 0;
                    if (flipped == 1) {
                        // Flipping mirrors the whole sheet, so the source x moves: sheet width
                        // 100, x 20, width 10 gives 70.
                        rectX = (sheetSize[0] - rectX) - rectWidth;
                    }
                }

                drawCell(directGraphics, images[imageIndex], cellX, cellY, rectX, rectY, flipped == 1);
            }
        } catch (Exception e) {
            System.out.println("TAM: ERROR IN RENDERING" + e);
        }

    }

    /**
     * Draws the image shifted by the source offset, so the region at rectX, rectY lands at x, y.
     */
    final void drawCell(DirectGraphics directGraphics, Image img, int x, int y, int rectX, int rectY, boolean hFlip) {
        if (hFlip) {
            directGraphics.drawImage(img, x - rectX, y - rectY, Graphics.LEFT | Graphics.TOP, DirectGraphics.FLIP_HORIZONTAL);
        } else {
            directGraphics.drawImage(img, x - rectX, y - rectY, Graphics.LEFT | Graphics.TOP, 0);
        }
    }

    public final void setX(int x) {
        state[5] = x;
    }

    public final int getX() {
        return state[5];
    }

    public final void setY(int y) {
        state[6] = y;
    }

    public final int getY() {
        return state[6];
    }

    private final void setTick(int tick) {
        state[3] = tick;
    }

    private final int getTick() {
        return state[3];
    }

    private final void setFrameDuration(int duration) {
        state[4] = duration;
    }

    private final int getFrameDuration() {
        return state[4];
    }

    private final void setFrameIndex(int frameIndex) {
        state[1] = frameIndex;
    }

    public final int getFrameIndex() {
        return state[1];
    }

    private final void setSequenceLength(int length) {
        state[2] = length;
    }

    public final int getSequenceLength() {
        return state[2];
    }

    protected final void setFinished(boolean finished) {
        state[9] = (finished ? 1 : 0);
    }

    public final boolean isDone() {
        return state[9] == 1;
    }

    private final void setSequence(int sequence) {
        state[0] = sequence;
    }

    public final int getSequence() {
        return state[0];
    }

    private final void setCellRange(int start, int end) {
        state[7] = start;
        state[8] = end;
    }

    private final int getCellStart() {
        return state[7];
    }

    private final int getCellEnd() {
        return state[8];
    }

    private final int getDeltaX() {
        // Read from the frame header at the cell start; translate uses it as the per-frame
        // movement.
        return cellEntries[state[7]];
    }

    private final int getDeltaY() {
        return cellEntries[state[7] + 1];
    }

}
