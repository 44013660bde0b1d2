/*
 * Checks the options form from menu entry 4 and its storage in record 1 of the "settings" store,
 * the help and about texts from entries 5 and 6, and exit from entry 7.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nokia.mid.sound.Sound;

public class MenuTest {
    @Test
    public void optionsAreStoredReadAtNextStartAndMusicOffStopsMusic() throws Exception {
        List menu = Phone.menu();
        assertEquals("title music", Sound.SOUND_PLAYING, GameCanvas.sounds[0].getState());
        Phone.select(4);
        Form form = (Form) Phone.shown();
        assertEquals("Options", form.getTitle());
        ChoiceGroup options = (ChoiceGroup) form.get(0);
        assertEquals(4, options.size());
        // Unchecking options 0 and 3 leaves 1 and 2 on; the stored byte sets bit i for option i,
        // giving 2 + 4 = 6, and turning music off stops the title sound.
        options.setSelectedIndex(0, false);
        options.setSelectedIndex(3, false);
        Phone.command("OK");
        assertSame(menu, Phone.shown());
        assertEquals(Sound.SOUND_STOPPED, GameCanvas.sounds[0].getState());
        RecordStore settings = RecordStore.openRecordStore("settings", false);
        assertEquals(2 + 4, settings.getRecord(1)[0]);
        settings.closeRecordStore();

        // All flags are set on before the restart, so the off values read afterwards can only come
        // from the stored record.
        OptionsMenu.optionFlags = new boolean[] { true, true, true, true };
        Phone.start(false);
        assertFalse(OptionsMenu.isOptionOn((byte) 0));
        assertTrue(OptionsMenu.isOptionOn((byte) 1));
        assertFalse(OptionsMenu.isOptionOn((byte) 3));
    }

    @Test
    public void helpAndAboutShowTheirTextAndBackReturnsToMenu() throws Exception {
        List menu = Phone.menu();
        Phone.select(5);
        assertEquals("Help", Phone.shown().getTitle());
        assertEquals(TextTable.get(12), Phone.text());
        Phone.command("Back");
        assertSame(menu, Phone.shown());
        Phone.select(6);
        assertEquals("About", Phone.shown().getTitle());
        assertEquals(TextTable.get(13), Phone.text());
        Phone.command("Back");
        assertSame(menu, Phone.shown());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.menu();
        App app = App.instance;
        // Exit clears App.instance, and the emulator no longer holds this MIDlet as current.
        Phone.select(7);
        assertNull(App.instance);
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }
}
