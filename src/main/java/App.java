import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: its start builds the game canvas once and shows it.
 */
public class App extends MIDlet {
    public static App instance;
    private GameCanvas canvas;

    public App() {
        instance = this;
    }

    public void startApp() {
        try {
            if (canvas == null)
                canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void pauseApp() {
    }

    /**
     * Ends the frame loop.
     */
    public void destroyApp(boolean unconditional) {
        if (canvas != null)
            canvas.stop();
    }
}
