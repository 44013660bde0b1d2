/*
 * Holds an image as a short array in pixel format 4444 through the Nokia DirectGraphics API and
 * draws it with drawPixels. An image can be decoded from a resource, cut as one cell from a larger
 * sheet, or built over another image's pixel array with draw flags taken from a mode.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PixelImage {
    public short[] pixels;
    public short width;
    public short height;
    private int drawFlags = 0;

    /**
     * Copies one cellWidth by cellHeight cell row by row: column 2, row 1 of 16-pixel cells in a
     * 64-wide sheet starts at index 16 * 64 + 32 = 1056.
     */
    public PixelImage(PixelImage source, int col, int row, int cellWidth,
            int cellHeight) {
        width = (short) cellWidth;
        height = (short) cellHeight;
        short x0 = (short) (col * cellWidth);
        short y0 = (short) (row * cellHeight);
        pixels = new short[cellWidth * cellHeight];
        for (int r = 0; r < cellHeight; r++)
            System.arraycopy(source.pixels, (r + y0) * source.width + x0,
                    pixels, r * cellWidth, cellWidth);
    }

    /**
     * Shares the source's pixel array; mode bit 1 adds 0x2000 and bit 2 adds 0x4000 to the flags
     * passed to drawPixels.
     */
    public PixelImage(PixelImage source, int mode) {
        pixels = source.pixels;
        width = source.width;
        height = source.height;
        int flags = 0;
        if ((mode & 1) != 0)
            flags |= 0x2000;
        if ((mode & 2) != 0)
            flags |= 0x4000;
        drawFlags = flags;
    }

    public PixelImage(String name) throws Exception {
        byte[] data = GameCanvas.readResource(name);
        Image image = DirectUtils.createImage(data, 0, data.length);
        width = (short) image.getWidth();
        height = (short) image.getHeight();
        DirectGraphics directGraphics = DirectUtils
                .getDirectGraphics(image.getGraphics());
        pixels = new short[width * height];
        // The scanline length equals the width, so rows are packed with no gaps.
        directGraphics.getPixels(pixels, 0, width, 0, 0, width, height, 4444);
    }

    public void paint(Graphics graphics, int x, int y) {
        DirectUtils.getDirectGraphics(graphics).drawPixels(pixels, true, 0,
                width, x, y, width, height, drawFlags, 4444);
    }
}
