/*
 * Story (mode 0) and ending (mode 1) screen: the constructor loads images and wraps a text table
 * entry to the canvas width less 8, update advances animation counters by 50 ms per call and pages
 * the text four lines at a time, and paint draws a backdrop in the top 70 pixels with the current
 * page below it. When the text runs out or skip is pressed, release drops the resources and the
 * story hands over to a LoadingScreen, the ending to a GameScreen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class IntroScreen extends Screen {
	public PixelImage bg;
	public PixelImage overlay;
	public PixelImage helpImage;
	public Sprite professorSprite;
	public Sprite pressKeySprite;
	public byte mode;
	public int helpBlink = 0;
	public int textTop;
	public int lineIndex = 0;
	public int endBlink = 0;
	public int bgScroll = 0;
	public String[] lines;
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public long elapsed = 0;

	public IntroScreen(byte mode) throws Exception {
		this.mode = mode;
		GameCanvas.loadPak("/res2.pak");
		bg = new PixelImage("city_bg.png");
		if (mode == 0) {
			helpImage = new PixelImage("help.png");
			pressKeySprite = new Sprite("presskey");
			professorSprite = new Sprite("professorx");
			overlay = new PixelImage("story.png");
			lines = wrapText(TextTable.get(19), canvas.width - 8, font);
		} else if (mode == 1) {
			overlay = new PixelImage("end.png");
			pressKeySprite = new Sprite("presskey");
			lines = wrapText(TextTable.get(20), canvas.width - 8, font);
		}
		textTop = 74;
	}

	public void update() throws Exception {
		elapsed += 50;
		// elapsed grows in steps of 50, so this fires every fourth call; the ending blink below
		// fires every eighth.
		if (elapsed % 200 == 0) {
			pressKeySprite.nextFrame();
		}
		if (mode == 0) {
			if (elapsed % 200 == 0) {
				professorSprite.nextFrame();
				helpBlink = (helpBlink + 1) % 2;
			}
		} else if (mode == 1) {
			if (elapsed % 400 == 0) {
				if (endBlink == 0) {
					endBlink = 1;
				} else {
					endBlink = 0;
				}
			}
		}
		if (mode == 1) {
			bgScroll--;
			if (bgScroll <= -bg.width) {
				bgScroll = 0;
			}
		}
		boolean done = false;
		// Fire/softkeys page through the text, key 32 skips it
		if (canvas.isKeyDown(16) || canvas.isKeyDown(256)
				|| canvas.isKeyDown(512)) {
			lineIndex += 4;
			if (lineIndex >= lines.length) {
				done = true;
			}
			// keyState is cleared so the next update does not see this press unless the canvas
			// sets it again.
			canvas.keyState = 0;
		} else if (canvas.isKeyDown(32)) {
			done = true;
		}
		if (done) {
			release();
			if (mode == 0) {
				canvas.setScreen(new LoadingScreen((byte) 2));
			} else {
				canvas.setScreen(new GameScreen((byte) 3));
			}
		} else {
			canvas.repaint();
			canvas.serviceRepaints();
		}
	}

	public void paint(Graphics g) {
		g.setColor(0xdd99cc);
		g.fillRect(0, 0, canvas.width, 70);
		g.setColor(0x000000);
		g.fillRect(0, 70, canvas.width, 128 - 70);
		g.setClip(0, 0, canvas.width, 70);
		// One tile per full bg width plus one, and one more when 128 is not a multiple, so the row
		// still covers the top while scrolled up to one width left; width 50 gives 128/50 + 1 = 3,
		// plus 1 = 4 tiles.
		int bgCount = 128 / bg.width + 1;
		if (128 % bg.width != 0) {
			bgCount++;
		}
		for (int i = 0; i < bgCount; i++) {
			bg.paint(g, i * bg.width + bgScroll, 70 - bg.height);
		}
		overlay.paint(g, (128 - overlay.width) / 2, 70 - overlay.height
				+ endBlink);
		if (professorSprite != null) {
			professorSprite.paint(g, 110, 16);
		}
		if (helpImage != null) {
			helpImage.paint(g, 100, 3 + helpBlink);
		}
		g.setClip(0, 0, canvas.width, 128);
		g.setColor(0xffffff);
		g.setFont(font);
		int lineH = font.getHeight();
		int start = lineIndex;
		// At most four lines from lineIndex; the last page may hold fewer.
		int end = Math.min(lineIndex + 4, lines.length);
		for (int i = start; i < end; i++) {
			g.drawString(lines[i], 4, textTop + (i - lineIndex)
					* (lineH + 4), Graphics.LEFT | Graphics.TOP);
		}
		if (pressKeySprite != null) {
			pressKeySprite.paint(g, canvas.width
					- pressKeySprite.getWidth() - 2, 128
					- pressKeySprite.getHeight() - 2);
		}
	}

	public static String[] wrapText(String text, int maxWidth, Font font) {
		Vector lines = new Vector();
		int lineStart = 0;
		int lineEnd = 0;
		int textLen = text.length();
		String currentLine = null;
		// The outer loop emits one line per pass; the inner loop extends it a word or one wide
		// character at a time until it overflows, reaches a newline or the text ends.
		do {
			int nextLineEnd = lineStart;
			int newline = text.indexOf('\n', nextLineEnd);
			do {
				int wordStart = nextLineEnd;
				String previousLine = currentLine;
				nextLineEnd = nextBreak(text, nextLineEnd);
				if (newline > -1 && newline < nextLineEnd) {
					nextLineEnd = newline;
				}
				currentLine = text.substring(lineStart, nextLineEnd).trim();
				if (font.stringWidth(currentLine) > maxWidth) {
					// A single word too wide for a line is cut to the widest fitting prefix
					if (wordStart == lineStart) {
						for (int i = currentLine.length() - 1; i > 0; i--) {
							String sub = currentLine.substring(0, i);
							if (font.stringWidth(sub) <= maxWidth) {
								nextLineEnd = wordStart + i;
								currentLine = sub;
								break;
							}
						}
						break;
					}
					// The overflowing word is pushed back to start the next line, and the line as
					// it stood before that word is kept.
					nextLineEnd = wordStart;
					currentLine = previousLine;
					break;
				}
				if (nextLineEnd == newline) {
					// The newline is consumed so the next line starts after it.
					nextLineEnd++;
					break;
				}
			} while (nextLineEnd < textLen);
			lines.addElement(currentLine);
			lineStart = nextLineEnd;
		} while (lineStart < textLen);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Returns the index just past the next space, the end of the text, or the first wide character
	 * after from, whichever comes first; a wide character at from is a break of its own.
	 */
	private static int nextBreak(String text, int from) {
		if (isWide(text.charAt(from))) {
			return from + 1;
		}
		int space = 0;
		while ((space = text.indexOf(' ', from)) == 0) {
			from++;
		}
		int end = space;
		if (end == -1) {
			end = text.length();
		} else {
			end++;
		}
		for (int i = from + 1; i < end; i++) {
			if (isWide(text.charAt(i))) {
				return i;
			}
		}
		return end;
	}

	// CJK and full-width characters, which may break a line anywhere
	private static boolean isWide(int c) {
		if (c >= 11904 && c < 44032 || c >= 63744 && c < 64256
				|| c >= 65280 && c < 65504) {
			return true;
		}
		return false;
	}

	public void release() {
		bg = null;
		overlay = null;
		helpImage = null;
		professorSprite = null;
		pressKeySprite = null;
		lines = null;
	}
}
