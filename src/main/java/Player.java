/**
 * Player ship driven by keyState: in game state 0 it moves inside the 128-pixel screen, fires at
 * fireInterval with a pattern set by shotLevel, and spends a bomb on key 32; state 2 moves it
 * right and state 3 bobs it by one pixel every 400 ms. Each hit outside invulnerability lowers
 * shotLevel and a life, then either starts 3 s of blinking invulnerability with the hit frame
 * shown for 100 ms, or at zero lives switches to the dead state, which jumps, falls under gravity
 * and starts a fade once below the view. Sprites of category-0 kinds are ignored.
 */
public class Player extends Sprite2 {
	public static final int shotSpeed = 6144;
	public static final byte[] walkFrames = new byte[] { 0, 1 };
	public static final byte[] hitFrames = new byte[] { 2 };
	public static final byte[] deadFrames = new byte[] { 3 };
	public byte[] frameSeq;
	public static final short[] fireDelays = new short[] { 900, 600, 300 };
	public short moveSpeed = 4;
	public byte state;
	public boolean fired = false;
	public boolean invulnerable = false;
	public static int gravity = 2048;
	public boolean wasHit = false;
	public int lastFrame = -1;
	public int fireInterval = 400;
	public long lastFireTime;
	public long blinkTime;
	public int bobDirection = 0;

	public Player(byte kind, int x, int y) {
		super(kind, 2, 1, x, y);
		state = 0;
		setFrames(walkFrames);
		setFrame(0);
		super.sprite.setHitBox(getWidth() / 6, getHeight() / 6,
				getWidth() - getWidth() / 3, getHeight() - getHeight() / 3);
		solid = false;
		active = true;
		super.hasShadow = true;
		setTimer(300, -1, false);
		lastFrameTime = Actor.game.currentTime;
		Bullet.register(this);
		if (Actor.game.state == 0) {
			startInvulnerability();
		}
	}

    public void startInvulnerability() {
        invulnerable = true;
        blinkTime = Actor.game.currentTime;
    }

	public void update(int dt) {
		int keys;
		Sprite2 shot;
		Sprite2 upShot;
		Sprite2 downShot;
		// Dead: fall off the screen, then fade out
		if (state == 1) {
			if (posY >= Actor.game.cursorY + Actor.game.screenHeight) {
				Actor.game.beginFade();
				super.hasShadow = false;
			}
			// velY grows by gravity each update, so after the -10240 jump the player rises and
			// then falls. Five updates bring velY back to 0.
			velY += gravity;
			return;
		}
		if (frameSeq == hitFrames && Actor.game.currentTime - blinkTime >= 100) {
			frameSeq = walkFrames;
			setFrames(walkFrames);
		}
		// Blink while invulnerable
		if (invulnerable) {
			if (Actor.game.currentTime - blinkTime >= 3000) {
				invulnerable = false;
				super.sprite.visible = true;
				blinkTime = Actor.game.currentTime;
			} else {
				super.sprite.visible = !super.sprite.visible;
			}
		}
		keys = Screen.canvas.keyState;
		if (Actor.game.state == 0) {
			if ((keys & 4) != 0) {
				posX -= moveSpeed;
			} else if ((keys & 8) != 0) {
				posX += moveSpeed;
			}
			if ((keys & 1) != 0) {
				posY -= moveSpeed;
			} else if ((keys & 2) != 0) {
				posY += moveSpeed;
			}
			if (posY < 0) {
				posY = 0;
			}
			if (posX < 0) {
				posX = 0;
			}
			short maxY = (short) (128 - getHeight() - getHeight() / 4);
			if (posY > maxY) {
				posY = maxY;
			}
			if (posX > 128 - getWidth()) {
				posX = (short) (128 - getWidth());
			}
			if ((keys & 32) != 0 && GameScreen.bombs > 0) {
				new ShockwaveEffect(posX + getWidth() / 2, posY
						+ getHeight() / 2);
				GameScreen.bombs--;
				startInvulnerability();
				// Releasing the key makes one press spend exactly one bomb.
				Screen.canvas.releaseKey((short) 32);
			}
			if ((OptionsMenu.isOptionOn((byte) 3) || (keys & 16) != 0)
					&& Actor.game.currentTime - lastFireTime >= fireInterval) {
				// Shot level 0 fires one straight shot. Any higher value fires two diagonal shots, and
				// exactly 2 adds a straight shot.
				if (GameScreen.shotLevel >= 1) {
					if (GameScreen.shotLevel == 2) {
						shot = new Bullet((byte) 13, 0, 10, shotSpeed);
						shot.setPosition(posX + getWidth(), posY
								+ (getHeight() - shot.getHeight()) / 2);
					}
					upShot = new Bullet((byte) 7, 0, 10, shotSpeed);
					downShot = new Bullet((byte) 7, 0, 10, shotSpeed);
					upShot.setPosition(posX + getWidth(), posY
							+ (getHeight() - upShot.getHeight()) / 2);
					upShot.setVelocity(upShot.velX, -1024);
					downShot.setPosition(posX + getWidth(), posY
							+ (getHeight() - downShot.getHeight()) / 2);
					downShot.setVelocity(downShot.velX, 1024);
				} else {
					shot = new Bullet((byte) 7, 0, 10, shotSpeed);
					shot.setPosition(posX + getWidth(), posY
							+ (getHeight() - shot.getHeight()) / 2);
				}
				lastFireTime = Actor.game.currentTime;
			}
		} else if (Actor.game.state == 2) {
			posX += moveSpeed;
		} else if (Actor.game.state == 3
				&& Actor.game.currentTime - lastFireTime >= 400) {
			if (bobDirection == 0) {
				bobDirection = 1;
				posY += bobDirection;
			} else {
				posY -= bobDirection;
				bobDirection = 0;
			}
			lastFireTime = Actor.game.currentTime;
		}
		super.fixedX = posX << 10;
		super.fixedY = posY << 10;
	}

	public void onCollision(Sprite2 other) {
		if (state == 1 || Sprite2.kindCategory[other.kind] == 0) {
			return;
		}
		// An enemy shot (kind 6) is removed when it hits.
		if (other.kind == 6) {
			Actor.game.removeActor(other);
		}
		if (!invulnerable) {
			if (GameScreen.shotLevel > 0) {
				GameScreen.shotLevel--;
			}
			Actor.game.addLives(-1);
			// This check follows addLives(-1), so it sees any change that call makes to lives.
			if (GameScreen.lives <= 0) {
				state = 1;
				setFrames(deadFrames);
				setVelocity(velX, -10240);
				Actor.game.tickStep = 0;
				GameCanvas.startSound(3, 1);
			} else {
				frameSeq = hitFrames;
				setFrames(hitFrames);
				startInvulnerability();
			}
		}
	}
}
