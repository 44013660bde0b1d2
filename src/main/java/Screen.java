import javax.microedition.lcdui.Graphics;

/**
 * One mode of the game (title, menu, loading, story, play); GameCanvas runs the current one.
 */
public abstract class Screen {
    public static GameCanvas canvas;

    /**
     * One frame step; GameCanvas.run calls it every frame.
     */
    public abstract void update() throws Exception;

    public abstract void paint(Graphics g);

    /**
     * Called when the screen becomes current or the canvas is shown again; screens with a
     * list of their own show it here.
     */
    public void show() {
    }

    public void hide() {
    }

    /**
     * Drops what the screen holds before the next one loads.
     */
    public void release() {
    }
}
