/*
 * Runs one game session on a 128 by 128 area: the constructor either builds the title screen with
 * demo players or loads the current character and level, and update and paint then share the same
 * state fields. Each update moves a simulated clock 50 ms forward and steps a state machine: 0
 * plays the level and spawns enemy groups when the tick reaches their times, 1 grows a fade
 * spinner and then opens the menu or high-score entry, 2 runs the level-complete bonus, and 3
 * animates the title. Actor updates run over the actors vector, and additions and removals queued
 * during a pass are applied only after it ends. Static level, character, lives, bombs and score
 * outlive each instance until resetProgress clears them.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends Screen {
    /**
     * Indexed by character; used to fill the bonus panel and to colour the fade spinner.
     */
    public static final int[] characterColors = new int[] { -26181, -11489281,
            -3346808 };
    /**
     * Indexed by level / 4, so each name covers four consecutive levels.
     */
    public static final String[] areaNames = new String[] {
            TextTable.get(21), TextTable.get(22),
            TextTable.get(23) };

    public static final String[] characterNames = new String[] {
            TextTable.get(25),
            TextTable.get(24), TextTable.get(26) };

    /**
     * Sprite cache indexed by sprite kind; loadSprite fills a slot only when it is null.
     */
    public Sprite[] sprites;
    /**
     * Foreground and background file names are indexed by sceneryGroup.
     */
    public static final String[] foregroundFiles = new String[] {
            "suburb_fg", "outercity_fg", "city_fg" };
    public static final String[] backgroundFiles = new String[] {
            "suburb_bg", "city_bg", "city_bg" };
    /**
     * horizonY is the y where foreground tiles are painted; groundLine is the y where background
     * tiles are painted.
     */
    public static final int[] horizonY = new int[] { 39, 38, 38 };
    public static final int[] groundLine = new int[] { 55, 29, 29 };
    /**
     * Fills from the bottom of the foreground strip down to y 128.
     */
    public static final int[] skyColors = new int[] { -7237231, -7237231,
            -7237231 };
    /**
     * Fills from y 0 down to the bottom of the background strip.
     */
    public static final int[] groundColors = new int[] { -1114113, -2254388,
            -2254388 };
    /**
     * Starts at -1 so that the first loadLevel never matches a real group and always loads
     * scenery.
     */
    public byte sceneryGroup = -1;
    public boolean[][] collisionMap;
    public static final boolean[] flagsA = new boolean[] { false, false,
            false, true, false };
    public static final boolean[] flagsB = new boolean[] { false, false,
            false, true, false };
    /**
     * tick counts level progress and drives both the event schedule and the background scroll.
     */
    public short screenWidth, screenHeight, cursorX, cursorY, centerX, centerY,
            originX, originY, groundWidth, margin, tick, scrollX,
            tickStep = 1, scrollY = 0;
    private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    private Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_MEDIUM);
    public PixelImage splashImage, anyKeyImage, logoImage, weatherImage,
            foregroundImage, backgroundImage;
    public boolean dirty = true;
    public Random random;
    /**
     * 0 playing, 1 fading to the menu, 2 level complete, 3 title screen.
     */
    public byte state;
    public String scoreText;
    /**
     * currentTime is a simulated clock advanced only by update, so every timer here pauses while
     * the canvas is hidden.
     */
    public long startTime = 0L, currentTime = 0L, lastTime = 0L,
            phaseStartTime = 0L;
    /**
     * Actors painted and updated each frame; pendingAdd and pendingRemove defer changes until the
     * update pass has finished.
     */
    public Vector actors = new Vector();
    public Vector pendingAdd = new Vector();
    public Vector pendingRemove = new Vector();
    public boolean running = true, visible = true, fadeDone = false;
    /**
     * Sub-step of state 2: 0 waits for the player to leave the screen, 1 waits 500 ms, 2 shows the
     * bonus and waits for a key.
     */
    public int phase = 0;
    public static byte level = 0;
    public static byte character = 0;
    /**
     * Static, so lives, bombs and score carry from one level to the next.
     */
    public static int lives = 3, bombs = 0, shotLevel = 0, totalScore = 0;
    public boolean messageShown = false;
    public String message = "";
    public int messageDuration = 1500;
    public long messageStart;
    public Player player;
    /**
     * Index of the next event group in eventTimes still to be spawned.
     */
    public int eventIndex = 0;
    /**
     * These three tables are indexed by a slot byte that event entries refer to.
     */
    public byte[] eventTypes = new byte[0];
    public byte[] eventSubtypes = new byte[0];
    public byte[][] eventData = new byte[0][0];
    public boolean blink = false, pulse = false;
    public byte titlePhase = 0;
    public long pulseStart = 0L;
    public int pulseCount = 0;
    public boolean keyPrompt = false;
    public long blinkStart = 0L;
    /**
     * fade runs from 0 to 360 in state 1 and is the spinner's value.
     */
    public int fade, spinnerCount = 0, backgroundColor = -15790321;
    /**
     * Tick threshold for each event group; eventActors, eventPositions and eventFlags hold one row
     * per group.
     */
    public int[] eventTimes;
    public short[][][] eventPositions;
    public byte[][] eventActors, eventFlags;

    /**
     * Mode 3 builds the title screen with three demo players; any other mode loads the current
     * character and the static level.
     */
    public GameScreen(byte mode) throws Exception {
        random = new Random();
        // Assigned before any actor below is built, so it already points at this screen while they
        // are constructed.
        Actor.game = this;
        sprites = new Sprite[25];
        // Images are read from res2.pak and sprites from res1.pak, so each load is preceded by
        // opening the matching pack.
        GameCanvas.loadPak("/res2.pak");
        anyKeyImage = new PixelImage("anykey.png");
        if (mode != 3) {
            if (character == 1)
                weatherImage = new PixelImage("snow.png");
            else if (character == 0)
                weatherImage = new PixelImage("fire.png");
            GameCanvas.loadPak("/res1.pak");
            loadSprite(character);
            for (byte i = 0; i < Sprite2.sharedKinds.length; i++)
                loadSprite(Sprite2.sharedKinds[i]);
            // Used for centerX and centerY when loadLevel sets them.
            screenWidth = 128;
            screenHeight = 128;
            // builds the initial score text
            addScore(0);
            loadLevel(level);
        } else {
            state = 3;
            logoImage = new PixelImage("base_logo.png");
            splashImage = new PixelImage("splash.png");
            // Picks one of the three scenery groups for the title background.
            sceneryGroup = (byte) (Math.abs(random.nextInt()) % 3);
            backgroundImage = new PixelImage(backgroundFiles[sceneryGroup] + ".png");
            foregroundImage = new PixelImage(foregroundFiles[sceneryGroup] + ".png");
            GameCanvas.loadPak("/res1.pak");
            loadSprite((byte) 1);
            loadSprite((byte) 0);
            loadSprite((byte) 2);
            new Player((byte) 1, 8, 35);
            new Player((byte) 0, 30, 60);
            new Player((byte) 2, 8, 80);
        }
    }

    /**
     * Restores the statics to new-game values, since they would otherwise carry over into the next
     * GameScreen.
     */
    public static void resetProgress() {
        level = 0;
        bombs = 0;
        lives = 3;
        totalScore = 0;
        shotLevel = 0;
    }

    /**
     * Turning the prompt on starts it in its visible half at the current time; update then keeps
     * it shown for 600 ms and hidden for 300 ms.
     */
    public void setKeyPrompt(boolean on) {
        if (on) {
            keyPrompt = true;
            blink = true;
            blinkStart = currentTime;
        } else {
            keyPrompt = false;
            blink = false;
        }
    }

    public Sprite getSprite(byte index) {
        return sprites[index];
    }

    /**
     * Reuses a loaded sprite, so repeated calls for shared kinds cost nothing.
     */
    public void loadSprite(byte index) throws Exception {
        if (sprites[index] == null)
            sprites[index] = new Sprite(Sprite2.spriteNames[index]);
    }

    /**
     * Clears all actors and queues, rewinds the schedule, swaps scenery and sprites when the level
     * falls in a new group, parses the level file and creates the player.
     */
    public void loadLevel(int levelIndex) throws Exception {
        tickStep = 1;
        Bullet.colliders.removeAllElements();
        actors.removeAllElements();
        pendingRemove.removeAllElements();
        pendingAdd.removeAllElements();
        // The lists are emptied before loading so that the old objects can be collected first.
        System.gc();
        eventIndex = 0;
        tick = 0;
        scrollX = 0;
        // Four levels per scenery group: level 5 gives group 1, and level 4 to level 5 keeps the
        // loaded scenery.
        byte group = (byte) (levelIndex / 4);
        if (sceneryGroup != group) {
            foregroundImage = null;
            backgroundImage = null;
            // Every group's sprite slots are dropped first, so only the new group's kinds stay in
            // memory.
            for (short i = 0; i < Sprite2.kindGroups.length; i++)
                for (short j = 0; j < Sprite2.kindGroups[i].length; j++)
                    sprites[Sprite2.kindGroups[i][j]] = null;
            GameCanvas.loadPak("/res1.pak");
            for (short i = 0; i < Sprite2.kindGroups[group].length; i++)
                loadSprite(Sprite2.kindGroups[group][i]);
            GameCanvas.loadPak("/res2.pak");
            backgroundImage = new PixelImage(backgroundFiles[group] + ".png");
            foregroundImage = new PixelImage(foregroundFiles[group] + ".png");
            sceneryGroup = group;
        }
        // Level data is read from res2.pak, and the pack is closed once the bytes are in memory.
        GameCanvas.loadPak("/res2.pak");
        DataInputStream stream = new DataInputStream(
                new ByteArrayInputStream(
                        GameCanvas.readResource(levelIndex + ".dat")));
        GameCanvas.closePak();
        // Layout: int count; per entry a type byte, a subtype byte and Enemy.dataSizes[subtype]
        // data bytes. Then int group count; per group an int time and a byte event count; per
        // event a slot byte, x and y shorts and a flags byte.
        int count = stream.readInt();
        eventTypes = new byte[count];
        eventSubtypes = new byte[count];
        eventData = new byte[count][];
        for (short i = 0; i < count; i++) {
            eventTypes[i] = stream.readByte();
            eventSubtypes[i] = stream.readByte();
            // The number of data bytes depends on the subtype, so the record size cannot be known
            // before the subtype is read.
            eventData[i] = new byte[Enemy.dataSizes[eventSubtypes[i]]];
            stream.readFully(eventData[i]);
        }
        // Dropping the old tables before allocating new ones lets the previous level's rows be
        // collected.
        eventActors = null;
        eventPositions = null;
        eventFlags = null;
        int groupCount = stream.readInt();
        eventTimes = new int[groupCount];
        eventActors = new byte[groupCount][];
        eventPositions = new short[groupCount][][];
        eventFlags = new byte[groupCount][];
        for (short i = 0; i < groupCount; i++) {
            eventTimes[i] = stream.readInt();
            byte eventCount = stream.readByte();
            eventActors[i] = new byte[eventCount];
            eventPositions[i] = new short[eventCount][2];
            eventFlags[i] = new byte[eventCount];
            for (short j = 0; j < eventCount; j++) {
                eventActors[i][j] = stream.readByte();
                eventPositions[i][j][0] = stream.readShort();
                eventPositions[i][j][1] = stream.readShort();
                eventFlags[i][j] = stream.readByte();
            }
        }
        stream.close();
        // Vertically centred: a player 16 pixels high gets y (128 - 16) / 2 = 56.
        player = new Player(character, 0, 0);
        player.setPosition(0, (128 - player.getHeight()) / 2);
        margin = 16;
        groundWidth = (short) Screen.canvas.width;
        cursorX = 0;
        cursorY = 0;
        this.centerX = (short) (screenWidth / 2);
        centerY = (short) (screenHeight / 2);
        originX = cursorX;
        // Sits margin pixels above the bottom of the canvas.
        originY = (short) (Screen.canvas.height - margin);
        // Level 5 shows the second area name followed by " - 2".
        showMessage(areaNames[level / 4] + " - "
                + (level % 4 + 1));
    }

    /**
     * The message disappears once messageDuration ms of simulated time have passed after
     * messageStart.
     */
    public void showMessage(String text) {
        messageShown = true;
        message = text;
        messageStart = currentTime;
    }

    /**
     * From 0, fade gains 30 per update, and at the 13th step (390) it is clamped to 360 and
     * fadeDone is set, which takes 650 ms of simulated time.
     */
    public void beginFade() {
        fade = 0;
        state = 1;
    }

    public void update() throws Exception {
        IntroScreen ending;
        // Nothing advances while another displayable is current, which pauses the game.
        if (Screen.canvas.display.getCurrent() != Screen.canvas)
            return;
        currentTime += 50L;
        if (keyPrompt) {
            if (blink) {
                if (currentTime - blinkStart >= 600L) {
                    blink = false;
                    blinkStart = currentTime;
                }
            } else if (currentTime - blinkStart >= 300L) {
                blink = true;
                blinkStart = currentTime;
            }
        }
        // Level complete: the player leaves the right edge, a sound plays, after 500 ms the bonus
        // is added, and a key press moves to the next level or the ending.
        if (state == 2) {
            if (phase == 0) {
                if (player.posX >= 128) {
                    phase = 1;
                    phaseStartTime = currentTime;
                    GameCanvas.startSound(5, 1);
                }
            } else if (phase == 1) {
                if (currentTime - phaseStartTime >= 500L) {
                    setKeyPrompt(true);
                    // For example, 2 lives and 1 bomb add 800 + 1000 = 1800.
                    addScore(lives * 400 + bombs * 1000);
                    phase = 2;
                }
            } else if (Screen.canvas.keyState != 0) {
                phase = 0;
                // Levels 0 to 11 make twelve in all; after the last one the ending screen follows.
                if (level >= 11) {
                    ending = new IntroScreen((byte) 1);
                    // When addScore returns false, the ending is shown directly.
                    if (!Screen.canvas.highScore.addScore(totalScore, Screen.canvas, ending)) Screen.canvas.setScreen(ending);
                } else {
                    setKeyPrompt(false);
                    level++;
                    OptionsMenu.saveLevel(level);
                    loadLevel(level);
                    // Invulnerability is applied to the new player made by loadLevel, so that call
                    // must come first.
                    player.startInvulnerability();
                    state = 0;
                }
                // Returning here skips the rest of this update for the freshly loaded level.
                return;
            }
        } else if (state == 1) {
            if (fadeDone) {
                if (Screen.canvas.keyState != 0) {
                    setKeyPrompt(false);
                    fadeDone = false;
                    OptionsMenu menu = new OptionsMenu(null, null, this);
                    if (!Screen.canvas.highScore.addScore(totalScore,
                            menu.mainList, menu))
                        Screen.canvas.setScreen(menu);
                    return;
                }
            } else {
                fade += 30;
                if (fade > 360) {
                    setKeyPrompt(true);
                    fade = 360;
                    fadeDone = true;
                }
            }
            Screen.canvas.repaint();
            Screen.canvas.serviceRepaints();
            return;
        }

        if (state == 3) {
            // On the title, keys are accepted only after the pulse has grown and shrunk back.
            if (titlePhase == 1 && !pulse && Screen.canvas.keyState != 0) {
                Screen.canvas.setScreen(new OptionsMenu(this, Screen.canvas, null));
                return;
            }
        } else if (Screen.canvas.keyState == 256
                || Screen.canvas.keyState == 512) {
            Screen.canvas.setScreen(new OptionsMenu(this, Screen.canvas,
                    this));
            return;
        }
        if (running) {
            tick += tickStep;
            if (state == 0) {
                if (eventIndex < eventTimes.length) {
                    // At most one group is spawned per update, even if the tick has already passed
                    // several thresholds.
                    if (tick >= eventTimes[eventIndex]) {
                        int count = eventActors[eventIndex].length;
                        for (int i = 0; i < count; i++) {
                            // The slot picks the shared type, subtype and data, while position and
                            // flags belong to this event.
                            byte slot = eventActors[eventIndex][i];
                            Enemy.spawn(eventTypes[slot], eventSubtypes[slot],
                                    eventFlags[eventIndex][i],
                                    eventPositions[eventIndex][i][0],
                                    eventPositions[eventIndex][i][1],
                                    eventData[slot]);
                        }
                        // Spawned rows are dropped so that their memory can be reclaimed.
                        eventActors[eventIndex] = null;
                        eventPositions[eventIndex] = null;
                        eventFlags[eventIndex] = null;
                        eventIndex++;
                    }
                } else
                    state = 2;
            } else if (state == 3) {
                // Title: after 1500 ms pulseCount climbs to 10 and switches to the splash with a
                // sound, then counts back to 0 and shows the key prompt.
                if (titlePhase == 0) {
                    if (pulse) {
                        pulseCount++;
                        if (pulseCount == 10) {
                            titlePhase = 1;
                            GameCanvas.playSoundAt(0, 0);
                        }
                    } else if (currentTime - pulseStart >= 1500L) {
                        pulse = true;
                        pulseStart = currentTime;
                    }
                } else if (pulse) {
                    pulseCount--;
                    if (pulseCount <= 0) {
                        setKeyPrompt(true);
                        pulse = false;
                    }
                }
            }
            if (messageShown)
                if (currentTime - messageStart >= messageDuration)
                    messageShown = false;
            // The size is read before the pass and actors are not added or removed during it, so
            // indexes stay valid while actors queue changes.
            int size = actors.size();
            for (int i = 0; i < size; i++)
                ((Actor) actors.elementAt(i)).update();

            int size1 = pendingAdd.size();
            for (int i = 0; i < size1; i++)
                actors.addElement(pendingAdd.elementAt(i));

            // Removals are applied after additions, so an actor queued and removed in the same
            // pass does not stay in the list.
            int size2 = pendingRemove.size();
            for (int i = 0; i < size2; i++)
                actors.removeElement(pendingRemove.elementAt(i));

            pendingRemove.removeAllElements();
            pendingAdd.removeAllElements();
        }
        Screen.canvas.repaint();
        Screen.canvas.serviceRepaints();
    }

    /**
     * Tiles both layers across 128 pixels; the background scrolls at half the foreground's speed.
     */
    private void drawBackground(Graphics graphics) {
        short fgWidth = foregroundImage.width;
        short bgWidth = backgroundImage.width;
        // One extra tile, plus another when the width does not divide 128, covers the scroll
        // offset: width 48 gives 128 / 48 + 1 = 3, and the remainder 32 raises it to 4.
        int fgCount = 128 / fgWidth + 1;
        int bgCount = 128 / bgWidth + 1;
        if (128 % bgWidth != 0)
            bgCount++;
        if (128 % fgWidth != 0)
            fgCount++;
        int horizon = horizonY[sceneryGroup];
        int groundY = groundLine[sceneryGroup];
        graphics.setColor(groundColors[sceneryGroup]);
        graphics.fillRect(0, 0, 128, groundY + backgroundImage.height);
        graphics.setColor(skyColors[sceneryGroup]);
        int fgY = horizon + foregroundImage.height;
        graphics.fillRect(0, fgY, 128, 128 - fgY);
        // For tick 100 and width 48, the background x is -(50 % 48) = -2.
        int bgX = -(tick / 2 % bgWidth);
        for (int tile = 0; tile < bgCount; tile++) {
            backgroundImage.paint(graphics, bgX, groundY);
            bgX += bgWidth;
        }
        int fgX = -(tick % fgWidth);
        for (int tile = 0; tile < fgCount; tile++) {
            foregroundImage.paint(graphics, fgX, horizon);
            fgX += fgWidth;
        }
    }

    /**
     * Draws in layers: background, actors, HUD, the bonus panel, the title, the spinner, the
     * message, the key prompt and the final text.
     */
    public void paint(Graphics graphics) {
        graphics.setClip(0, 0, 128, 128);
        drawBackground(graphics);
        int size = actors.size();
        for (int i = 0; i < size; i++)
            ((Actor) actors.elementAt(i)).render(graphics, 0, 0);

        if (state != 3)
            drawHud(graphics);

        if (state == 2 && phase == 2) {
            Sprite lifeIcon = getSprite((byte) 10);
            Sprite bombIcon = getSprite((byte) 11);
            // The panel holds a title line and one row each for lives and bombs, plus 12 pixels of
            // spacing, and is centred vertically.
            int panelHeight = smallFont.getHeight() + bombIcon.getHeight()
                    + lifeIcon.getHeight() + 12;
            int panelY = (128 - panelHeight) / 2;
            graphics.setFont(smallFont);
            graphics.setColor(characterColors[character]);
            graphics.fillRect(0, panelY, Screen.canvas.width, panelHeight);
            graphics.setColor(-16777216);
            graphics.drawRect(0, panelY, Screen.canvas.width - 1,
                    panelHeight - 1);
            graphics.setColor(-1);
            int titleY = panelY + 4;
            drawText(graphics, TextTable.get(41), 64, titleY,
                    Graphics.TOP | Graphics.HCENTER);
            int lifeY = titleY + (smallFont.getHeight() + 6);
            lifeIcon.paint(graphics, 22, lifeY - 3);
            drawText(graphics, " x " + lives + " = ", 36, lifeY,
                    Graphics.TOP | Graphics.LEFT);
            // Shows the same values that update added through addScore.
            Screen.canvas.drawNumber(graphics, lives * 400 + "", 70, lifeY);
            int bombY = lifeY + (lifeIcon.getHeight() + 2);
            bombIcon.paint(graphics, 20, bombY - 3);
            drawText(graphics, " x " + bombs + " = ", 36, bombY,
                    Graphics.TOP | Graphics.LEFT);
            Screen.canvas.drawNumber(graphics, bombs * 1000 + "", 70, bombY);
        }
        if (state == 3) {
            if (titlePhase == 0) {
                graphics.setFont(smallFont);
                graphics.setColor(-1);
                graphics.fillRect(0, 0, Screen.canvas.width, Screen.canvas.height);
                graphics.setColor(-16777216);
                // Centres the logo together with the space for two lines of text below it.
                int logoY = (Screen.canvas.height - logoImage.height - 2
                        * smallFont.getHeight()) / 2;
                logoImage.paint(graphics,
                        (Screen.canvas.width - logoImage.width) / 2, logoY);
                int textY = logoY + (logoImage.height + smallFont.getHeight());
                graphics.drawString(TextTable.get(14),
                        Screen.canvas.width / 2, textY, Graphics.TOP
                                | Graphics.HCENTER);
            } else
                splashImage.paint(graphics, 0, 0);
            // The spinner grows with pulseCount out of 10.
            if (pulse)
                drawSpinner(graphics, -16777216, pulseCount, 10);
        }
        if (state == 1)
            drawSpinner(graphics, characterColors[character], fade, 360);
        if (messageShown) {
            graphics.setFont(largeFont);
            graphics.setClip(0, 0, 128, 128);
            drawText(graphics, message, 64,
                    (128 - largeFont.getHeight()) / 2, Graphics.TOP
                            | Graphics.HCENTER);
        }
        // The prompt is drawn only during the visible half of the blink.
        if (blink)
            anyKeyImage.paint(graphics,
                    (128 - anyKeyImage.width) / 2, 128
                            - anyKeyImage.height - 2);
        if (fadeDone) {
            graphics.setFont(largeFont);
            drawText(graphics, TextTable.get(40), 64,
                    (128 - largeFont.getHeight()) / 2, Graphics.TOP
                            | Graphics.HCENTER);
        }
    }

    /**
     * Draws a black copy one pixel down and right, then the white text over it, as a shadow.
     */
    public void drawText(Graphics graphics, String text, int x, int y,
            int anchor) {
        graphics.setColor(-16777216);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.setColor(-1);
        graphics.drawString(text, x, y, anchor);
    }

    public void drawHud(Graphics graphics) {
        Sprite lifeIcon = getSprite((byte) 10);
        // Life icons run left to right from x 2; bomb icons run right to left, the first ending at
        // x 126.
        for (int i = 0; i < lives; i++)
            lifeIcon.paint(graphics, 2 + lifeIcon.getWidth() * i, 2);
        Screen.canvas.drawNumber(graphics, scoreText, 2, 16);
        Sprite bombIcon = getSprite((byte) 11);
        for (int i = 1; i <= bombs; i++)
            bombIcon.paint(graphics,
                    126 - bombIcon.getWidth() * i, 2);
    }

    /**
     * Left-pads with zeros to the given number of digits: (1800, 6) gives "001800"; longer numbers
     * are returned unchanged.
     */
    public String formatNumber(int value, int digits) {
        StringBuffer buffer = new StringBuffer(value + "");
        int length = buffer.length();
        if (length < digits) {
            int pad = digits - length;
            for (int i = 0; i < pad; i++)
                buffer.insert(0, '0');
        }
        return buffer.toString();
    }

    /**
     * The actor stays in actors until the current update pass ends, but onRemove runs at once.
     */
    public void removeActor(Actor actor) {
        pendingRemove.addElement(actor);
        actor.onRemove();
    }

    /**
     * The actor joins actors only after the current update pass, so it is first updated on the
     * next tick.
     */
    public void queueActor(Actor actor) {
        pendingAdd.addElement(actor);
    }

    /**
     * Keeps scoreText in step with totalScore, which is why the constructor calls this with 0.
     */
    public void addScore(int points) {
        totalScore += points;
        scoreText = formatNumber(totalScore, 6);
    }

    /**
     * Clamps to 0..3, so 2 lives plus 3 gives 3.
     */
    public void addLives(int delta) {
        lives += delta;
        if (lives > 3)
            lives = 3;
        else if (lives < 0)
            lives = 0;
    }

    /**
     * Drops references for the garbage collector; Bullet.colliders gets a fresh empty vector.
     */
    public void release() {
        Actor.game = null;
        actors = null;
        pendingAdd = null;
        pendingRemove = null;
        collisionMap = null;
        smallFont = null;
        largeFont = null;
        random = null;
        anyKeyImage = null;
        splashImage = null;
        logoImage = null;
        weatherImage = null;
        foregroundImage = null;
        backgroundImage = null;
        sprites = null;
        Bullet.colliders = new Vector();
    }

    /**
     * Draws a 3 by 3 grid of filled circles in 42-pixel cells, each scaled by value / max out of
     * 1.5 cells and centred in its cell: at 180 of 360 each circle is 31 wide with offset 5, and
     * at the maximum they are 63 wide and overlap.
     */
    public static void drawSpinner(Graphics graphics, int color, int value,
            int max) {
        graphics.setColor(color);
        int cellW = 42;
        int cellH = 42;
        int boxW = cellW * 3 / 2;
        int boxH = cellH * 3 / 2;
        int arcW = boxW * value / max;
        int arcH = boxH * value / max;
        int offX = (cellW - arcW) / 2;
        int offY = (cellH - arcH) / 2;
        for (int col = 0; col < 3; col++) {
            int x = col * cellW + offX;
            for (int row = 0; row < 3; row++)
                graphics.fillArc(x, row * cellH + offY, arcW, arcH, 0, 360);
        }
    }
}
