/*
 * Shared base for game sprites: it wraps a Sprite copied from the template for its kind, keeps an
 * integer pixel position beside a 22.10 fixed-point position and velocity, and on each move calls
 * the subclass update, adds the velocity, syncs the pixel position and advances animation frames
 * on its timer. Static tables map each kind to a resource name and to a category that collision
 * code compares to tell sides apart. render paints the sprite and an optional ellipse shadow near
 * the bottom of the screen.
 */
import javax.microedition.lcdui.Graphics;

public class Sprite2 extends Actor {
	public static final String[] spriteNames = new String[] { "00_girl0",
			"01_girl1", "02_girl2", "03_broccoli", "04_melon",
			"05_explosion", "06_enemyshot", "07_playershot",
			"08_hit", "09_milk", "10_health", "11_chemicalx", "12_fuzzy",
			"13_playershot2", "14_pickupfx", "15_brocoloid", "16_mojo",
			"17_leg", "18_ham", "19_robot1", "20_robot2", "21_bossshot",
			"22_sausage", "23_carrot", "24_robot3" };
	public static final byte[] sharedKinds = new byte[] { 5, 6, 7, 8, 9, 10,
			11, 13, 14, 21 };
	public static final byte[][] kindGroups = new byte[][] {
			{ 12, 17, 18, 22 }, { 3, 4, 23, 15 }, { 16, 19, 20, 24 } };
	public static final byte[] kindCategory = new byte[] { 0, 0, 0, 1, 1, 1,
			1, 0, 2, 2, 2, 2, 1, 0, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
	public Sprite sprite = null;
	public boolean solid = false;
	public boolean active = false;
	public boolean hasShadow = false;
	public boolean collidable = true;
	public byte kind;
	public int posX;
	public int posY;
	public int spawnX;
	public int spawnY;
	// Positions and velocities in 22.10 fixed point
	public int fixedX;
	public int fixedY;
	public int velX;
	public int velY;
	public byte depth;
	public long lastFrameTime;
	public int timerInterval = -1;
	public int timerRepeats = 1;
	public boolean removeWhenDone = false;
	public boolean updating = true;

	public Sprite2(byte kind, int frame, int depth, int posX, int posY) {
		this.kind = kind;
		// Spawn and pixel positions are cut to 16 bits by the short casts here and in setPosition.
		this.spawnX = (short) posX;
		this.spawnY = (short) posY;
		Sprite template = game.getSprite(kind);
		if (template != null) {
			sprite = new Sprite(template, (short) frame);
		}
		setPosition(this.spawnX, this.spawnY);
		this.depth = (byte) depth;
	}

	public void setPosition(int x, int y) {
		if (sprite != null) {
			sprite.setPosition(x, y);
		}
		short newX = (short) x;
		short newY = (short) y;
		posX = newX;
		posY = newY;
		// fixedX and fixedY take the uncut x and y, so they can differ from posX and posY when x
		// falls outside the short range.
		fixedX = x << 10;
		fixedY = y << 10;
	}

	public void setTimer(int intervalMs, int repeats, boolean removeAfter) {
		timerInterval = intervalMs;
		timerRepeats = repeats;
		this.removeWhenDone = removeAfter;
	}

	public void setVelocity(int vx, int vy) {
		velX = vx;
		velY = vy;
	}

	public int getWidth() {
		if (sprite != null) {
			return sprite.getWidth();
		}
		return 0;
	}

	public int getHeight() {
		if (sprite != null) {
			return sprite.getHeight();
		}
		return 0;
	}

	public void setFrames(byte[] frameSeq) {
		sprite.setSequence(frameSeq);
		lastFrameTime = game.currentTime;
	}

	public void setFrame(int frame) {
		sprite.setFrame(frame);
		lastFrameTime = game.currentTime;
	}

	public void move() {
		if (updating) {
			// update(0) runs before the velocity step, so changes a subclass makes to velX or
			// fixedX take effect in the same tick.
			update(0);
			fixedX += velX;
			fixedY += velY;
			posX = fixedX >> 10;
			posY = fixedY >> 10;
			sprite.setPosition(posX, posY);
			// Frames advance only for sequences longer than one frame and while timerInterval is
			// not negative; a repeat count of -1 never counts down.
			if (timerInterval >= 0 && sprite.getSequenceLength() > 1) {
				long now = game.currentTime;
				if (now - lastFrameTime >= timerInterval) {
					sprite.nextFrame();
					// A cycle ends when the frame index wraps to 0. With setTimer(100, 1, true)
					// the sequence plays once, then the sprite is removed.
					if (timerRepeats > 0 && sprite.frameIndex == 0
							&& --timerRepeats == 0) {
						timerInterval = -1;
						if (removeWhenDone) {
							game.removeActor(this);
						}
					}
					lastFrameTime = now;
				}
			}
		}
	}

	public void update() {
		move();
	}

	public void onRemove() {
		removeSelf();
	}

	public void onCollision(Sprite2 other) {
	}

	public void update(int dt) {
	}

	public void render(Graphics g, int offsetX, int offsetY) {
		if (sprite != null) {
			sprite.paint(g, offsetX, offsetY);
		}
		// Ground shadow, growing as the sprite gets lower on screen
		if (hasShadow) {
			// For a 16x16 sprite at posY 64, shadowW is 64 * 8 / 128 = 4, equal to the minimum 16
			// / 4, and shadowH is 64 * 16 / 128 = 8, inside the range 5 to 16.
			int shadowW = (posY * (getHeight() / 2)) / 128;
			int shadowH = (posY * getWidth()) / 128;
			int minH = getHeight() / 4;
			int minW = getWidth() / 3;
			if (shadowW < minH) {
				shadowW = minH;
			}
			if (shadowH < minW) {
				shadowH = minW;
			} else if (shadowH > getWidth()) {
				shadowH = getWidth();
			}
			g.setColor(0);
			g.fillArc(offsetX + posX + (getWidth() - shadowH) / 2, (offsetY + 128) - shadowW
					- 2, shadowH, shadowW, 0, 360);
		}
	}

	public void removeSelf() {
		Bullet.unregister(this);
	}
}
