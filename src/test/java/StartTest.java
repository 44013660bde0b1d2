import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {
    @Test
    public void titleShowsLogoThenSplashAndAnyKeyOpensMenu() throws Exception {
        GameCanvas canvas = Phone.start(true);
        GameScreen title = (GameScreen) Phone.screen();
        assertEquals(3, title.state);
        assertEquals(0xFFFFFF, Phone.pixel(1, 1));
        Phone.until("splash", new Phone.Condition() {
            public boolean holds() throws Exception { return ((GameScreen) Phone.screen()).blink; }
        }, 100);
        Phone.press(canvas.getKeyCode(Canvas.FIRE));
        assertTrue(Phone.shown() instanceof List);
        assertEquals(8, ((List) Phone.shown()).size());
    }
}
