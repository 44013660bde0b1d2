/*
 * Checks the game's rules inside a running level, mostly a quiet one where no level events come:
 * sprite boxes and frames, enemy and boss hits and scoring, pickups and their caps, the player's
 * hits and bombs, fire rates, a timed shooter, 16-bit level times, the tally, a final score with
 * no place, and the data of levels 0 to 11. The helpers build enemy data, fetch an enemy once a
 * frame has brought it into play, and place a player shot on a target.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The rules the play jobs rest on, through the game's own classes in a running level. */
public class RulesTest {
    /** CircularMover data: hits, then standing still (as far as the scroll lets it). */
    static byte[] still(int hits) {
        // The first byte is the hit count the enemy starts with; the rest stays fixed.
        return new byte[] { (byte) hits, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 1 };
    }

    static Enemy last(GameScreen game) throws Exception {
        // Actor's constructor only queues the new actor with the game, so a frame is stepped
        // before the newest one is the last element of actors.
        Phone.frame();
        return (Enemy) game.actors.lastElement();
    }

    /** A player shot placed on the middle of the target, as if it flew there. */
    static void shoot(GameScreen game, Sprite2 target) throws Exception {
        // The shot sits 2 px above the target's vertical middle, so posY 60 and height 16 give y
        // 66; two frames let it meet the target and the hit apply.
        new Bullet((byte) 7, target.posX, target.posY + target.getHeight() / 2 - 2, 0);
        Phone.frames(2);
    }

    @Test
    public void spritesCollideOnlyWhenTheirBoxesOverlap() throws Exception {
        GameScreen game = Phone.level(0, true);
        Sprite a = new Sprite(game.getSprite((byte) 12), (short) 0);
        Sprite b = new Sprite(game.getSprite((byte) 12), (short) 0);
        b.setPosition(16, 0);
        // At x 16 the two boxes share only an edge; at (15, 15) they overlap by a pixel, and the
        // check holds both ways.
        assertFalse("edges only touch", a.collidesWith(b));
        b.setPosition(15, 15);
        assertTrue(a.collidesWith(b));
        assertTrue(b.collidesWith(a));
    }

    @Test
    public void setFrameStaysInsideTheSequencePlaying() throws Exception {
        GameScreen game = Phone.level(0, true);
        Sprite s = new Sprite(game.getSprite((byte) 0), (short) 0);
        s.setSequence(Player.hitFrames);
        s.setFrame(1);
        s.paint(javax.microedition.lcdui.Image.createImage(128, 128).getGraphics(), 0, 0);
        assertEquals(0, s.frameIndex);
    }

    @Test
    public void shotEnemyIsHurtThenDiesWithExplosionScoreAndDropAndCatchesNoMoreShots() throws Exception {
        GameScreen game = Phone.level(0, true);
        // A tickStep of 0 halts the scroll, so the still enemy keeps its place under the shots.
        game.tickStep = 0;
        // The 10 is the drop that appears as a kind-10 actor once the enemy dies.
        Enemy.spawn((byte) 12, (byte) 0, (byte) 10, 80, 60, still(2));
        Enemy enemy = last(game);
        shoot(game, enemy);
        // The first hit only hurts; the second kills for 140 in all and takes the enemy out of
        // actors and Bullet.colliders, so the third shot meets nothing.
        assertEquals(1, enemy.hitsLeft);
        assertTrue(enemy.hurt);
        assertEquals(0, GameScreen.totalScore);
        shoot(game, enemy);
        assertFalse(game.actors.contains(enemy));
        assertFalse(Bullet.colliders.contains(enemy));
        assertEquals("100 + 40 for two hits", 140, GameScreen.totalScore);
        assertEquals("explosion", 1, PlayTest.count(game, 5));
        assertEquals("drop", 1, PlayTest.count(game, 10));
        shoot(game, enemy);
        assertEquals(140, GameScreen.totalScore);
        assertEquals("the shot flies on", 1, PlayTest.count(game, 7));
    }

    @Test
    public void bossIgnoresShotsWhileEnteringScoresOnceAndEndsTheLevelPastTheEdge() throws Exception {
        GameScreen game = Phone.level(3, true);
        // Kind 22 with subtype 2 is a BossEnemy; a shot during its entry leaves hitsLeft at 2, and
        // hits count only once the scroll has stopped.
        Enemy.spawn((byte) 22, (byte) 2, (byte) -1, 100, 40, new byte[] { 2, 3, 0, 3 });
        final BossEnemy boss = (BossEnemy) last(game);
        shoot(game, boss);
        assertEquals("entering", 2, boss.hitsLeft);
        Phone.until("boss stops the scroll", new Phone.Condition() {
            public boolean holds() { return boss.game.tickStep == 0; }
        }, 30);
        int score = GameScreen.totalScore;
        shoot(game, boss);
        shoot(game, boss);
        // Two hits kill it for 4000 + 140; once out of Bullet.colliders it scores nothing more,
        // then drifts past x 128 and the level reaches state 2.
        assertEquals(score + 4000 + 140, GameScreen.totalScore);
        assertFalse(Bullet.colliders.contains(boss));
        shoot(game, boss);
        assertEquals("a dead boss scores once", score + 4140, GameScreen.totalScore);
        Phone.until("boss drifts out", new Phone.Condition() {
            public boolean holds() { return boss.game.state == 2; }
        }, 60);
        assertTrue(boss.posX >= 128);
        assertFalse(game.actors.contains(boss));
    }

    static void pick(GameScreen game, int kind) throws Exception {
        new PowerUpItem((byte) kind, game.player.posX, game.player.posY);
        Phone.frames(2);
        assertEquals("picked up", 0, PlayTest.count(game, kind));
    }

    @Test
    public void pickupsRaiseShotLivesAndBombsUpToTheirCapsThenGivePoints() throws Exception {
        GameScreen game = Phone.level(0, true);
        pick(game, 9);
        pick(game, 9);
        assertEquals(2, GameScreen.shotLevel);
        // The third kind-9 pickup finds shot level at its cap of 2, and the score reaches 800;
        // each pickup leaves one kind-14 effect.
        pick(game, 9);
        assertEquals(2, GameScreen.shotLevel);
        assertEquals(800, GameScreen.totalScore);
        assertEquals("pickup effect", 3, PlayTest.count(game, 14));
        pick(game, 10);
        assertEquals(3, GameScreen.lives);
        assertEquals(1200, GameScreen.totalScore);
        GameScreen.lives = 2;
        pick(game, 10);
        assertEquals(3, GameScreen.lives);
        for (int i = 0; i < 3; i++)
            pick(game, 11);
        assertEquals(3, GameScreen.bombs);
        pick(game, 11);
        assertEquals(3, GameScreen.bombs);
        assertEquals(1800, GameScreen.totalScore);
    }

    @Test
    public void hitCostsLifeAndShotLevelThenBlinksUnhurtAndHudShowsLivesLeft() throws Exception {
        GameScreen game = Phone.level(0, true);
        // An enemy shot, kind 6, on the player costs a life, 3 to 2, and a shot level, 2 to 1, and
        // makes the player invulnerable; the HUD pixel at (24, 5) changes as the third life icon
        // goes.
        GameScreen.shotLevel = 2;
        int lifeIcon = Phone.pixel(24, 5);
        new Bullet((byte) 6, game.player.posX, game.player.posY, 0);
        Phone.frames(2);
        assertEquals(2, GameScreen.lives);
        assertEquals(1, GameScreen.shotLevel);
        assertTrue(game.player.invulnerable);
        assertTrue("third life icon gone", Phone.pixel(24, 5) != lifeIcon);
        boolean shown = game.player.sprite.visible;
        // While invulnerable, one frame flips the sprite's visibility, and a second shot is used
        // up without costing a life.
        Phone.frame();
        assertTrue("blinks", game.player.sprite.visible != shown);
        new Bullet((byte) 6, game.player.posX, game.player.posY, 0);
        Phone.frames(2);
        assertEquals(2, GameScreen.lives);
        assertEquals("the shot is spent", 0, PlayTest.count(game, 6));
    }

    @Test
    public void bombNeedsABombAndHitsEverythingOnScreen() throws Exception {
        GameScreen game = Phone.level(0, true);
        game.tickStep = 0;
        Phone.press(GameCanvas.KEY_NUM0);
        assertEquals(0, count(game, ShockwaveEffect.class));
        GameScreen.bombs = 1;
        Enemy.spawn((byte) 12, (byte) 0, (byte) -1, 100, 10, still(1));
        Enemy enemy = last(game);
        new Bullet((byte) 6, 100, 100, 0);
        Phone.frame();
        Phone.press(GameCanvas.KEY_NUM0);
        assertEquals(0, GameScreen.bombs);
        assertEquals(1, count(game, ShockwaveEffect.class));
        Phone.frames(2);
        assertFalse(game.actors.contains(enemy));
        assertEquals(0, PlayTest.count(game, 6));
        // The bomb clears the one-hit enemy and the enemy shot within two frames, scoring 50 + 10
        // = 60.
        assertEquals("half for the enemy, 10 for the shot", 60, GameScreen.totalScore);
    }

    static int count(GameScreen game, Class type) {
        int n = 0;
        for (int i = 0; i < game.actors.size(); i++)
            if (type.isInstance(game.actors.elementAt(i)))
                n++;
        return n;
    }

    @Test
    public void shotLevelSetsShotsPerVolleyFireWaitsItsIntervalAndAutoFireNeedsNoKey() throws Exception {
        GameScreen game = Phone.level(0, true);
        Phone.press(Phone.FIRE, 9);
        // Nine held frames cover 450 ms at 50 ms a frame, enough for the first shot and a second
        // one 400 ms later, at frame 8.
        assertEquals("a shot, then one 400 ms later", 2, PlayTest.count(game, 7));
        GameScreen.shotLevel = 1;
        // After each 25-frame wait only the new volley is counted: two kind-7 shots at shot level
        // 1, and two plus one kind 13 at level 2.
        Phone.frames(25);
        Phone.press(Phone.FIRE);
        assertEquals(2, PlayTest.count(game, 7));
        GameScreen.shotLevel = 2;
        Phone.frames(25);
        Phone.press(Phone.FIRE);
        assertEquals(2, PlayTest.count(game, 7));
        assertEquals(1, PlayTest.count(game, 13));
        Phone.frames(25);
        OptionsMenu.optionFlags[3] = true;
        Phone.frame();
        assertEquals(1, PlayTest.count(game, 13));
    }

    @Test
    public void timedShooterStopsFiresItsVolleyAndLeaves() throws Exception {
        GameScreen game = Phone.level(0, true);
        // Kind 17 with subtype 1 is a TimedShooter entering from x 140, off the 128-px screen; it
        // reaches state 1 inside the screen and state 2 once its volley is done.
        Enemy.spawn((byte) 17, (byte) 1, (byte) -1, 140, 40, new byte[] { 2, -6, 0, 3, 2, 7, 8, 2 });
        final TimedShooter shooter = (TimedShooter) last(game);
        Phone.until("stops", new Phone.Condition() {
            public boolean holds() { return shooter.state == 1; }
        }, 60);
        assertTrue(shooter.posX < 128);
        final java.util.Vector shots = new java.util.Vector();
        Phone.until("leaves", new Phone.Condition() {
            public boolean holds() {
                for (int i = 0; i < shooter.game.actors.size(); i++) {
                    Object a = shooter.game.actors.elementAt(i);
                    if (a instanceof Bullet && !shots.contains(a))
                        shots.addElement(a);
                }
                return shooter.state == 2;
            }
        }, 60);
        assertEquals("a shot each third of the charge, the last third ending it", 2, shots.size());
        Phone.until("gone", new Phone.Condition() {
            public boolean holds() { return !shooter.game.actors.contains(shooter); }
        }, 60);
    }

    @Test
    public void levelTimesAreUnsignedSixteenBitValues() throws Exception {
        GameScreen game = Phone.level(3, true);
        // Two bytes are read as an unsigned big-endian value: 11 and -72 give 11 * 256 + 184 =
        // 3000, and 1 and -12 give 256 + 244 = 500.
        Enemy.spawn((byte) 17, (byte) 1, (byte) -1, 140, 40, new byte[] { 2, -6, 0, 3, 2, 11, -72, 2 });
        assertEquals("3000 ms", 3000, ((TimedShooter) last(game)).chargeTime);
        Enemy.spawn((byte) 22, (byte) 2, (byte) -1, 100, 40, new byte[] { 2, 1, -12, 3 });
        assertEquals("500 ms", 500, ((BossEnemy) last(game)).burstDelay);
    }

    @Test
    public void levelTallyPaysLivesAndBombs() throws Exception {
        GameScreen game = Phone.level(0, true);
        // A fresh start has score 0, so the total is the tally alone: 400 for each life and 1000
        // for each bomb.
        GameScreen.lives = 2;
        GameScreen.bombs = 1;
        game.state = 2;
        Phone.untilTally();
        assertEquals(2 * 400 + 1000, GameScreen.totalScore);
    }

    @Test
    public void finalScoreThatTakesNoPlaceStillReachesTheEndingPaidOnce() throws Exception {
        GameScreen game = Phone.level(11, true);
        for (int i = 0; i < 10; i++)
            Phone.canvas.highScore.scores[0][i] = 99999;
        game.state = 2;
        Phone.untilTally();
        int score = GameScreen.totalScore;
        Phone.press(Phone.FIRE);
        assertEquals(1, ((IntroScreen) Phone.screen()).mode);
        Phone.frames(40);
        assertEquals(score, GameScreen.totalScore);
    }

    @Test
    public void everyLevelLoadsItsSceneryKindsAndItsEnemiesRun() throws Exception {
        GameScreen game = Phone.level(0, true);
        // One game loads levels 0 to 11 in turn; each event kind must have a sprite, subtype 2
        // marks a boss found on levels 3, 7 and 11, the last event group holds no actors, and each
        // event's enemy is spawned and run for three frames.
        for (int level = 0; level < 12; level++) {
            GameScreen.level = (byte) level;
            game.loadLevel(level);
            boolean boss = false;
            for (int slot = 0; slot < game.eventTypes.length; slot++) {
                byte kind = game.eventTypes[slot];
                assertNotNull("level " + level + " kind " + kind, game.getSprite(kind));
                boss |= game.eventSubtypes[slot] == 2;
                Enemy.spawn(kind, game.eventSubtypes[slot], (byte) 9, 100, 40, game.eventData[slot]);
            }
            assertEquals("boss on level " + level, level % 4 == 3, boss);
            assertEquals("end group", 0, game.eventActors[game.eventActors.length - 1].length);
            Phone.frames(3);
        }
    }
}
