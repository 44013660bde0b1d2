import javax.microedition.lcdui.Graphics;

/**
 * Builds the next screen on its own thread while update animates the dots.
 */
public class LoadingScreen extends Screen implements Runnable {
	private long elapsed = 0;
	private long lastRepaint = 0;
	public volatile Screen nextScreen;
	private volatile boolean loaded = false;
	private byte dotFrame = 0;
	public byte mode;

	public LoadingScreen(byte mode) throws Exception {
		this.mode = mode;
		new Thread(this).start();
	}

	public void update() {
		elapsed += 50;
		// Switch only after the next screen is built and at least 500 ms have passed
		if (loaded && 500 - elapsed <= 0) {
			release();
			canvas.setScreen(nextScreen);
		} else if (elapsed - lastRepaint >= 200) {
			// Dots advance every 200 ms in a cycle of four.
			dotFrame = (byte) ((dotFrame + 1) % 4);
			canvas.repaint();
			canvas.serviceRepaints();
			lastRepaint = elapsed;
		}
	}

	public void paint(Graphics g) {
		g.setFont(GameCanvas.font);
		g.setClip(0, 0, canvas.width, 128);
		g.setColor(0xffffff);
		g.fillRect(0, 0, canvas.width, 128);
		String text = "Loading . . .";
		// x is measured on the full text, so the shorter strings do not shift.
		int x = (canvas.width - GameCanvas.font.stringWidth(text)) / 2;
		// 7 characters plus two per frame: frame 3 gives all 13.
		text = text.substring(0, 7 + dotFrame * 2);
		int y = (128 - GameCanvas.font.getHeight()) / 2;
		g.setColor(0x000000);
		g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
	}

	public void release() {
	}

	public void run() {
		try {
			Screen screen;
			if (mode == 0) {
				screen = new GameScreen((byte) 0);
			} else if (mode == 1) {
				screen = new IntroScreen((byte) 0);
			} else {
				screen = new CarouselMenu();
			}
			nextScreen = screen;
			// Set only after nextScreen is assigned, so update never switches to null. On failure
			// loaded stays false.
			loaded = true;
		} catch (Exception ex) {
			ex.printStackTrace();
			canvas.showError(ex.toString());
		}
	}
}
