/*
 * Plays the game through Phone with stepped frames: a new game through story and character select,
 * moving and firing, the end of a level with its tally, game over, pausing, level select, and
 * finishing the last level through name entry to the ending. count tallies the game's Sprite2
 * actors of one kind, such as 7 for player shots and 5 for explosions.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PlayTest {
    @Test
    public void newGameGoesThroughStoryAndCharacterSelectToLevelZero() throws Exception {
        Phone.menu();
        Phone.select(0);
        IntroScreen story = (IntroScreen) Phone.until(IntroScreen.class);
        assertEquals(0, story.mode);
        // Reading the pixel at (1, 1) confirms that the screen has painted its background colour.
        assertEquals("story paints", 0xDD99CC, Phone.pixel(1, 1));
        Phone.press(Phone.FIRE);
        assertEquals("FIRE pages", 4, story.lineIndex);
        // Key 0 leaves the story for character select.
        Phone.press(GameCanvas.KEY_NUM0);
        CarouselMenu select = (CarouselMenu) Phone.until(CarouselMenu.class);
        assertEquals("select paints", CarouselMenu.COLORS[0] & 0xFFFFFF, Phone.pixel(1, 1));
        // Ten frames are stepped after each press before the next key; LEFT lands on entry 1, and
        // two RIGHT presses then land on entry 2.
        Phone.press(Phone.LEFT);
        Phone.frames(10);
        assertEquals(1, select.selected);
        Phone.press(Phone.RIGHT);
        Phone.frames(10);
        Phone.press(Phone.RIGHT);
        Phone.frames(10);
        assertEquals(2, select.selected);
        Phone.press(Phone.FIRE);
        GameScreen game = (GameScreen) Phone.until(GameScreen.class);
        assertEquals(0, GameScreen.level);
        assertEquals(2, GameScreen.character);
        assertEquals(2, game.player.kind);
        assertEquals("Suburbs - 1", game.message);
        assertTrue(game.messageShown);
    }

    @Test
    public void playerMovesFiresAndShootsDownAnEnemyFromTheLevel() throws Exception {
        GameScreen game = Phone.level(0);
        int x = game.player.posX;
        // Five frames held move the player 20 px, 4 per frame; UP held for nine frames ends at y
        // 20.
        Phone.press(GameCanvas.KEY_NUM6, 5);
        assertEquals(x + 20, game.player.posX);
        Phone.press(Phone.UP, 9);
        assertEquals(20, game.player.posY);
        assertEquals("no shots without FIRE", 0, count(game, 7));
        Phone.press(Phone.FIRE);
        assertEquals(1, count(game, 7));
        final GameScreen g = game;
        // FIRE stays down across frames until a kill scores 100; a total under 200 shows that one
        // kill was counted, and kind 5 is its explosion.
        Phone.display().keyPressed(Phone.FIRE);
        Phone.until("a kill", new Phone.Condition() {
            public boolean holds() { return GameScreen.totalScore >= 100; }
        }, 200);
        Phone.display().keyReleased(Phone.FIRE);
        assertEquals("explosion", 1, count(game, 5));
        assertTrue(GameScreen.totalScore < 200);
    }

    @Test
    public void levelEndsWithFlyOutAndTallyAndKeyStartsNextLevelStoredAsReached() throws Exception {
        GameScreen game = Phone.level(0);
        // Auto fire is turned on to clear the level; state 2 marks its end, after which the player
        // flies past the right edge before the tally.
        OptionsMenu.optionFlags[3] = true;
        Phone.until("level end", new Phone.Condition() {
            public boolean holds() throws Exception {
                return ((GameScreen) Phone.screen()).state == 2;
            }
        }, 400);
        Phone.untilTally();
        assertTrue(game.player.posX >= 128);
        int score = GameScreen.totalScore;
        // The key starts level 1 in state 0, raises maxLevel and stores it as byte 1 of the
        // settings record, while the score carries over.
        Phone.press(Phone.FIRE);
        assertEquals(1, GameScreen.level);
        assertEquals(0, game.state);
        assertEquals(1, OptionsMenu.maxLevel);
        RecordStore settings = RecordStore.openRecordStore("settings", false);
        assertEquals(1, settings.getRecord(1)[1]);
        settings.closeRecordStore();
        assertEquals(score, GameScreen.totalScore);
    }

    @Test
    public void losingTheLastLifeFallsFadesAndKeyGoesToMenu() throws Exception {
        // A score of 0 only ties the empty rows, and a tie ranks below, so no name form comes and
        // the key leads to the 8-entry menu.
        List menu = (List) Phone.gameOver(0);
        assertEquals(0, GameScreen.lives);
        assertEquals(8, menu.size());
    }

    @Test
    public void softKeyPausesIntoMenuAndBackResumes() throws Exception {
        GameScreen game = Phone.level(0);
        Phone.press(Phone.SOFT1);
        assertTrue(Phone.shown() instanceof List);
        long time = game.currentTime;
        Phone.frames(5);
        // currentTime stands still while the pause menu is shown; after Back, five frames add 250,
        // at 50 ms each.
        assertEquals("paused", time, game.currentTime);
        Phone.command("Back");
        assertSame(Phone.canvas, Phone.shown());
        Phone.frames(5);
        assertEquals(time + 250, game.currentTime);
    }

    @Test
    public void selectLevelListsLevelsReachedAndStartsThePickedOne() throws Exception {
        Phone.menu();
        // Reaching level 5 lists six levels; the list names it "Outer city-2", while the in-game
        // message reads "Outer city - 2".
        OptionsMenu.saveLevel(5);
        Phone.select(1);
        List levels = (List) Phone.shown();
        assertEquals(6, levels.size());
        assertEquals("Outer city-2", levels.getString(5));
        Phone.select(5);
        Phone.until(CarouselMenu.class);
        Phone.press(Phone.FIRE);
        GameScreen game = (GameScreen) Phone.until(GameScreen.class);
        assertEquals(5, GameScreen.level);
        assertEquals("Outer city - 2", game.message);
    }

    @Test
    public void finishingLevelElevenGoesThroughNameEntryAndEndingToTitle() throws Exception {
        GameScreen game = Phone.level(11);
        // Setting state 2 ends level 11 at once; after the tally the key brings the name form,
        // then OK, No and Back lead to the ending, IntroScreen mode 1, and key 0 leaves it for a
        // GameScreen in state 3.
        game.state = 2;
        Phone.untilTally();
        Phone.press(Phone.FIRE);
        Form name = (Form) Phone.shown();
        ((TextField) name.get(0)).setString("Ann");
        Phone.command("OK");
        Phone.command("No");
        Phone.command("Back");
        IntroScreen ending = (IntroScreen) Phone.screen();
        assertEquals(1, ending.mode);
        assertSame(Phone.canvas, Phone.shown());
        Phone.press(GameCanvas.KEY_NUM0);
        assertEquals(3, ((GameScreen) Phone.screen()).state);
    }

    static int count(GameScreen game, int kind) {
        int n = 0;
        for (int i = 0; i < game.actors.size(); i++)
            if (game.actors.elementAt(i) instanceof Sprite2
                    && ((Sprite2) game.actors.elementAt(i)).kind == kind)
                n++;
        return n;
    }
}
