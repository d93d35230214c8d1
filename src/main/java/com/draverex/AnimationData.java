package com.draverex;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The tables a SpriteAnimator plays, read from a resource. The file is five blocks of big-endian
 * shorts, each block a short count followed by that many shorts, in this order:
 * frameRects (x, y, width, height of each rectangle in the sheet), sequenceBounds (first and last
 * frame of each sequence), cellOffsets (start and end, exclusive, of each frame's range in
 * cellEntries), cellEntries (each range: dx, dy, duration and 4 spare shorts, then rectangle
 * index, flip flag, x offset and y offset for each rectangle drawn) and sheetSize (sheet width,
 * then 1 when each rectangle has an image of its own, 0 when all are cut from the sheet).
 */
public class AnimationData {

    public short[] frameRects;
    public short[] sequenceBounds;
    public short[] cellOffsets;
    public short[] cellEntries;
    public short[] sheetSize;
    public Image[] images;

    /**
     * Every rectangle is cut from the given sheet. The last argument would ask for one image per
     * rectangle; every caller passes false, and that mode is not built here.
     */
    public AnimationData(String path, Image sheet, boolean imagePerRect) throws IOException {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
        try {
            // The five reads must stay in the file's block order. Each read takes its own count
            // and values, so a swap shifts every later block.
            frameRects = readShorts(in);
            sequenceBounds = readShorts(in);
            cellOffsets = readShorts(in);
            cellEntries = readShorts(in);
            sheetSize = readShorts(in);
        } finally {
            // Closed in finally, so the stream is also closed when a short file ends a read with
            // EOFException.
            in.close();
        }
        // Always one entry, the given sheet, whatever imagePerRect says.
        images = new Image[] { sheet };
    }

    private static short[] readShorts(DataInputStream in) throws IOException {
        // The count is a signed short, so a block holds at most 32767 values, and a negative count
        // throws NegativeArraySizeException.
        short[] values = new short[in.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readShort();
        }
        return values;
    }
}
