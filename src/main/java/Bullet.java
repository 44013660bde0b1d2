/*
 * Projectiles that add themselves to a static list of collidable sprites shared with enemies and
 * the player; each update checks that list and hands the first overlapping sprite to its
 * onCollision, which settles the outcome.
 */
import java.util.Vector;

public class Bullet extends Sprite2 {
	public static Vector colliders = new Vector();
	public boolean spent = false;

	/**
	 * The horizontal velocity is in 22.10 units.
	 */
	public Bullet(byte kind, int x, int y, int velocityX) {
		super(kind, 0, 10, x, y);
		if (Sprite2.kindCategory[kind] == 0) {
			sprite.setHitBox(getWidth() / 2, 0, getWidth() / 2, getHeight());
		}
		setVelocity(velocityX, 0);
		setTimer(150, -1, false);
		register(this);
	}

	public void aimAt(int x1, int y1, int x2, int y2, int speed) {
		setPosition(x1, y1);
		// Offsets are in 22.10 fixed point and are taken from fixedX and fixedY just set by
		// setPosition; each is scaled by speed over dist, so the velocity points from the start
		// toward (x2, y2).
		int dx = (x2 << 10) - fixedX;
		int dy = (y2 << 10) - fixedY;
		long dist = GameCanvas.sqrt(GameCanvas.multiply(dx, dx)
				+ GameCanvas.multiply(dy, dy));
		velX = (int) ((dx * speed) / dist);
		velY = (int) ((dy * speed) / dist);
	}

	public static void register(Sprite2 other) {
		colliders.addElement(other);
	}

	public static void unregister(Sprite2 other) {
		colliders.removeElement(other);
	}

	public void update(int dt) {
		if (posX >= 128 || posX + getWidth() < 0 || posY >= 128
				|| posY + getHeight() < 0) {
			game.removeActor(this);
		}
		int count = colliders.size();
		// Stops at the first overlap, so one bullet triggers at most one onCollision per update;
		// sprites at x 128 or beyond are skipped.
		for (int i = 0; i < count; i++) {
			Sprite2 other = (Sprite2) colliders.elementAt(i);
			if (other != this && other.posX < 128
					&& sprite.collidesWith(other.sprite)) {
				other.onCollision(this);
				break;
			}
		}
	}

	public void onCollision(Sprite2 other) {
		if (Sprite2.kindCategory[other.kind] == Sprite2.kindCategory[kind]) {
			return;
		}
		// The player and kind-21 shots are not removed here; a kind-21 bullet also survives the
		// hit and adds no score.
		if (other != game.player && other.kind != 21) {
			game.removeActor(other);
		}
		if (kind != 21) {
			game.addScore(10);
			game.removeActor(this);
		}
		Sprite2 fx = new Sprite2((byte) 8, 0, 0, 0, 0);
		fx.setPosition(other.posX + other.getWidth() / 2,
				other.posY + other.getHeight() / 2);
		fx.setTimer(100, 1, true);
	}
}
