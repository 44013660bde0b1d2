// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: the members the game
// calls. Pixel format 4444 is one short per pixel, 4 bits each of alpha, red, green and blue.
package com.nokia.mid.ui;

public interface DirectGraphics {
    void setARGBColor(int argbColor);

    void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height,
            int format);

    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format);
}
