/*
 * Starts the emulated phone on its title screen and steps it frame by frame. It checks a logo on
 * white, then the splash with three actors, the first bobbing as tick rises, and a blinking
 * prompt. Finally FIRE must show an eight-entry menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {
    @Test
    public void titleShowsLogoThenSplashOverScrollingSceneryAndAnyKeyOpensMenu() throws Exception {
        Phone.start(true);
        GameScreen title = (GameScreen) Phone.screen();
        assertEquals(3, title.state);
        assertEquals(0, title.titlePhase);
        assertEquals("logo on white", 0xFFFFFF, Phone.pixel(1, 1));
        // Waits for blink to turn true, within the limit of 100.
        Phone.until("splash", new Phone.Condition() {
            public boolean holds() throws Exception { return ((GameScreen) Phone.screen()).blink; }
        }, 100);
        assertEquals(3, title.actors.size());
        Player girl = (Player) title.actors.elementAt(0);
        int y = girl.posY, tick = title.tick;
        Phone.frames(8);
        assertTrue("bobs", girl.posY != y);
        assertTrue("scrolls", title.tick > tick);
        int anyKey = Phone.pixel(64, 128 - 9);
        Phone.frames(6);
        assertTrue("any key blinks", Phone.pixel(64, 128 - 9) != anyKey);
        Phone.press(Phone.FIRE);
        List menu = (List) Phone.shown();
        assertEquals(8, menu.size());
        assertEquals("New game", menu.getString(0));
        assertEquals("Exit", menu.getString(7));
    }
}
