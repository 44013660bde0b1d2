/*
 * Builds animation frames from a sheet image and a .sprite resource that gives the frame size and,
 * for each frame, a cell and optional draw flags. A sequence maps animation steps to frame
 * indexes; setFrame, nextFrame and setSequence move through it and paint draws the frame it
 * selects. Position and a hit box stored relative to it support box-overlap collision checks.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;

public class Sprite {
    private PixelImage[] frames;
    private byte[] sequence;
    public short frameIndex = 0;
    public short x = 0;
    public short y = 0;
    public boolean visible = true;
    public short depth = 0;
    public byte hitBoxX = 0;
    public byte hitBoxY = 0;
    public byte hitBoxWidth;
    public byte hitBoxHeight;

    /**
     * The resource starts with three bytes: frame count, frame width and frame height, followed by
     * a cell index byte and a flags byte for each frame.
     */
    public Sprite(String name) throws Exception {
        PixelImage sheet = new PixelImage(name + ".png");
        ByteArrayInputStream stream = new ByteArrayInputStream(
                GameCanvas.readResource(name + ".sprite"));
        byte frameCount = (byte) stream.read();
        byte frameWidth = (byte) stream.read();
        byte frameHeight = (byte) stream.read();
        // The hit box covers the whole frame until setHitBox changes it.
        hitBoxWidth = frameWidth;
        hitBoxHeight = frameHeight;
        int cols = sheet.width / frameWidth;
        int rows = sheet.height / frameHeight;
        // Cells are numbered row by row: in a sheet 4 cells wide, row 1, column 2 is cell 6.
        PixelImage[] cells = new PixelImage[(short) (cols * rows)];
        int idx = 0;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                cells[idx] = new PixelImage(sheet, col, row, frameWidth,
                        frameHeight);
                idx++;
            }
        }
        frames = new PixelImage[frameCount];
        for (int n = 0; n < frameCount; n++) {
            int cellIndex = stream.read();
            int flags = stream.read();
            // Flags 0 reuse the cell; any other value makes an image that shares its pixels but is
            // drawn with flags.
            if (flags == 0)
                frames[n] = cells[cellIndex];
            else
                frames[n] = new PixelImage(cells[cellIndex], flags);
        }
        stream.close();
        // The default sequence plays frames in file order.
        sequence = new byte[frameCount];
        for (byte k = 0; k < frameCount; k++)
            sequence[k] = k;
    }

    /**
     * The copy shares the frame images and the sequence array and takes its own position, hit box
     * and depth.
     */
    public Sprite(Sprite other, short depth) {
        frames = other.frames;
        sequence = other.sequence;
        frameIndex = other.frameIndex;
        x = other.x;
        y = other.y;
        visible = other.visible;
        hitBoxWidth = other.hitBoxWidth;
        hitBoxHeight = other.hitBoxHeight;
        hitBoxX = other.hitBoxX;
        hitBoxY = other.hitBoxY;
        this.depth = depth;
    }

    /**
     * The overlap is strict, so boxes that only touch do not collide: a box at x 0, 8 wide,
     * against one at x 8 fails 0 + 8 > 8.
     */
    public boolean collidesWith(Sprite other) {
        int x1 = x + hitBoxX;
        int y1 = y + hitBoxY;
        int x2 = other.x + other.hitBoxX;
        int y2 = other.y + other.hitBoxY;
        if (y1 < y2 + other.hitBoxHeight && y1 + hitBoxHeight > y2
                && x1 < x2 + other.hitBoxWidth && x1 + hitBoxWidth > x2)
            return true;
        return false;
    }

    public void setHitBox(int hx, int hy, int hw, int hh) {
        hitBoxX = (byte) hx;
        hitBoxY = (byte) hy;
        hitBoxWidth = (byte) hw;
        hitBoxHeight = (byte) hh;
    }

    public short getSequenceLength() {
        return (short) sequence.length;
    }

    public short getFrameCount() {
        return (short) frames.length;
    }

    public short getWidth() {
        return (short) frames[0].width;
    }

    public short getHeight() {
        return (short) frames[0].height;
    }

    /**
     * The index is a place in the sequence; indexes at or above the sequence length are ignored
     * and the current frame is kept.
     */
    public void setFrame(int index) {
        if (index < getSequenceLength())
            frameIndex = (short) (byte) index;
    }

    public void setPosition(int px, int py) {
        x = (short) px;
        y = (short) py;
    }

    /**
     * Wraps to the first step after the last one.
     */
    public void nextFrame() {
        frameIndex++;
        if (frameIndex >= sequence.length)
            frameIndex = 0;
    }

    /**
     * The entries are frame indexes, and playback restarts at the first step.
     */
    public void setSequence(byte[] seq) {
        sequence = seq;
        frameIndex = 0;
    }

    /**
     * Skips drawing when the sprite lies wholly outside the 128 by 128 area, using the first
     * frame's size.
     */
    public void paint(Graphics graphics, int offsetX, int offsetY) {
        if (visible) {
            int px = x + offsetX;
            int py = y + offsetY;
            if (px < 128 && py < 128 && px + getWidth() > 0
                    && py + getHeight() > 0)
                frames[sequence[frameIndex]].paint(graphics, px, py);
        }
    }
}
