/**
 * Base for hostile sprites: spawn builds one of three subclasses from a type code, and each update
 * checks contact with the player, runs the subclass hook act, then scrolls left by tickStep and
 * removes the sprite once it is fully past the left edge. onCollision counts hits from the player
 * and from player shots of kind 7 or 13; the last hit removes the enemy, shows an explosion, adds
 * score and may drop a power-up, while an earlier hit shows frame 2 until update restores frame 0
 * after 100 ms. fireAt places a Bullet at the left edge, vertically centred, aimed at a point
 * jittered by up to 29 pixels each way.
 */
public class Enemy extends Sprite2 {
	public long lastHitTime;
	public boolean hurt = false;
	public int hitsLeft = 1;
	public int maxHits = 1;
	public byte dropType = -1;
	public static final byte[] dataSizes = new byte[] { 12, 8, 4 };

	public Enemy(byte kind, int x, int y) {
		super(kind, 1, 2, x, y);
		hasShadow = true;
		Bullet.register(this);
	}

	public static void spawn(byte kind, byte type, byte dropType, int x,
			int y, byte[] data) {
		switch (type) {
		case 0:
			new CircularMover(kind, x, y, data).dropType = dropType;
			break;
		case 1:
			new TimedShooter(kind, x, y, data).dropType = dropType;
			break;
		case 2:
			new BossEnemy(kind, x, y, data).dropType = dropType;
			break;
		}
	}

	public void update(int dt) {
		if (hurt && game.currentTime - lastHitTime >= 100) {
			setFrame(0);
			hurt = false;
		}
		if (sprite.collidesWith(game.player.sprite)) {
			game.player.onCollision(this);
		}
		act();
		// Scroll along with the level
		fixedX -= (game.tickStep << 10);
		posX = fixedX >> 10;
		if (posX + getWidth() < 0) {
			game.removeActor(this);
		}
	}

	public void onCollision(Sprite2 other) {
		boolean hit = false;
		if (other == game.player) {
			hit = true;
		} else if (other.kind == 7 || other.kind == 13) {
			hit = true;
			game.removeActor(other);
			Sprite2 fx0 = new Sprite2((byte) 8, 0, 0, 0, 0);
			fx0.setPosition(other.posX + other.getWidth() / 2,
					other.posY + other.getHeight() / 2);
			fx0.setTimer(100, 1, true);
			new ParticleBurst(other.posX + other.getWidth() / 2,
					other.posY + other.getHeight() / 2);
			GameCanvas.startSound(2, 1);
		}
		// Touching the player only counts once every 200 ms
		if (hit && (other != game.player || game.currentTime - lastHitTime >= 200)) {
			hitsLeft--;
			if (hitsLeft == 0) {
				game.removeActor(this);
				Sprite2 explosion = new Sprite2((byte) 5, 0, 0, 0, 0);
				explosion.setPosition(
						posX + (getWidth() - explosion.getWidth()) / 2,
						posY + (getHeight() - explosion.getHeight()) / 2);
				explosion.setTimer(100, 1, true);
				// One hit gives 100 and three give 180. Kills by kinds 0–2 score half.
				int boost = 100 + (maxHits - 1) * 40;
				if (other.kind <= 2) {
					game.addScore(boost / 2);
				} else {
					game.addScore(boost);
				}
				if (dropType != -1) {
					new PowerUpItem(dropType, posX, posY);
				}
				GameCanvas.startSound(4, 1);
			} else if (hitsLeft > 0) {
				setFrame(2);
				hurt = true;
			}
			lastHitTime = game.currentTime;
		}
	}

	public void act() {
	}

	public void fireAt(byte kind, Sprite2 target, int speed, boolean randomOffset) {
		fireAt(kind, target.posX + target.getWidth() / 2, target.posY + target.getHeight() / 2,
				speed, randomOffset);
	}

	public void fireAt(byte kind, int x, int y, int speed, boolean randomOffset) {
		Bullet bullet = new Bullet(kind, 0, 0, 0);
		if (randomOffset) {
			x += game.random.nextInt() % 30;
			y += game.random.nextInt() % 30;
		}
		bullet.aimAt(
				posX - bullet.getWidth(),
				posY + (getHeight() - bullet.getHeight()) / 2,
				x, y, speed);
	}
}
