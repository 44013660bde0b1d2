// Stand-in for the Nokia UI API's DirectUtils, which no registry serves, built on MIDP 2.0.
// MIDP mutable images hold no alpha, so each image made by createImage keeps the ARGB pixels it
// was decoded with, and getPixels reads those; drawPixels draws an RGB image with alpha.
package com.nokia.mid.ui;

import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.DisplayGraphics;

public class DirectUtils {
    private static final int FLIP_HORIZONTAL = 0x2000, FLIP_VERTICAL = 0x4000;
    private static final Map decoded = new WeakHashMap();

    public static Image createImage(byte[] data, int offset, int length) {
        Image source = Image.createImage(data, offset, length);
        int w = source.getWidth(), h = source.getHeight();
        int[] argb = new int[w * h];
        source.getRGB(argb, 0, w, 0, 0, w, h);
        Image image = Image.createImage(w, h);
        image.getGraphics().drawImage(source, 0, 0, Graphics.TOP | Graphics.LEFT);
        synchronized (decoded) {
            decoded.put(image, argb);
        }
        return image;
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void setARGBColor(int argbColor) {
                // Alpha is dropped here, whereas Nokia's DirectGraphics paints with the color's
                // alpha.
                g.setColor(argbColor & 0xFFFFFF);
            }

            public void getPixels(short[] pixels, int offset, int scanlength, int x, int y,
                    int width, int height, int format) {
                // Ignores format and reads the array that createImage saved, so later drawing on
                // the image is missed, unlike Nokia, which reads the current pixels.
                Image image = ((DisplayGraphics) g).getImage();
                int[] argb;
                synchronized (decoded) {
                    argb = (int[]) decoded.get(image);
                }
                int w = image.getWidth();
                for (int row = 0; row < height; row++)
                    for (int col = 0; col < width; col++) {
                        int c = argb[(y + row) * w + x + col];
                        pixels[offset + row * scanlength + col] = (short) (((c >>> 16) & 0xF000)
                                | ((c >>> 12) & 0x0F00) | ((c >>> 8) & 0x00F0) | ((c >>> 4) & 0x000F));
                    }
            }

            public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                    int x, int y, int width, int height, int manipulation, int format) {
                int[] argb = new int[width * height];
                for (int row = 0; row < height; row++)
                    for (int col = 0; col < width; col++) {
                        int p = pixels[offset + row * scanlength + col];
                        int c = ((p & 0xF000) << 12) | ((p & 0x0F00) << 8) | ((p & 0x00F0) << 4)
                                | (p & 0x000F);
                        // Only the two flips are honoured here, whereas Nokia also rotates.
                        int toRow = (manipulation & FLIP_VERTICAL) != 0 ? height - 1 - row : row;
                        int toCol = (manipulation & FLIP_HORIZONTAL) != 0 ? width - 1 - col : col;
                        argb[toRow * width + toCol] = c | (c << 4);
                    }
                g.drawImage(Image.createRGBImage(argb, width, height, transparency), x, y,
                        Graphics.TOP | Graphics.LEFT);
            }
        };
    }
}
