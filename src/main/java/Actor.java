import javax.microedition.lcdui.Graphics;

/**
 * Anything that lives in the play screen; each one queues itself on the game when made.
 */
public abstract class Actor {
    public static GameScreen game;

    public Actor() {
        game.queueActor(this);
    }

    public abstract void update();

    public abstract void render(Graphics g, int offsetX, int offsetY);

    /**
     * Called when the game drops the actor.
     */
    public void onRemove() {
    }
}
