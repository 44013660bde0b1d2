/*
 * Runs a character-select carousel with three banners and three walking sprites on fixed slot
 * positions. update() advances a simulated clock by 50 ms per call. Keys 4 and 8 change the
 * selection and start a slide that moves every sprite one slot and rotates the slots array. Key 16
 * starts a fade, and 1000 ms after the fade completes update() stores the selection in
 * GameScreen.character and opens a LoadingScreen. paint() draws the background, sliding banners,
 * arrows, a shadow, the sprites sorted by depth, and the fade overlay.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class CarouselMenu extends Screen
{
  /**
   * One colour per character; the background blends toward COLORS[selected].
   */
  public static final int[] 
    COLORS = { 0xFFFF99BB, 0xFF50AFFF, 0xFFCCEE88 };
  /**
   * Index 0 is the front centre slot, 1 the left and 2 the right. slots[0] always holds the sprite
   * standing at index 0.
   */
  public static final short[][] BANNER_POS = 
  {
    {53, 87},
    {25, 74},
    {85, 74}
  };
  
  /**
   * 0 while browsing, 1 after confirming.
   */
  public byte state = 0;
  public long lastTick, lastRefresh, finishTime;
  public PixelImage[] banners = new PixelImage[3];
  public Sprite[] slots = new Sprite[3];
  public Sprite arrow;
  public int selected = 0, startX, bannerWidth, startY;
  /**
   * slideOffset is positive after key 4 and counts down to 0, negative after key 8 and counts up
   * to 0, moving 15 px per update either way.
   */
  public int slideOffset = 0, finishFrames = 0, finishDelay, fadeProgress = 0;
  public int slideDistance, bgColor = COLORS[0];
  
  public CarouselMenu() throws Exception
  {
    GameCanvas.loadPak("/res2.pak");
      
    arrow = new Sprite("arrow");

    for (byte x = 0; x < 3; ++x)
    {
      banners[x] = new PixelImage("banner" + x + ".png");
    }
    
    GameCanvas.loadPak("/res1.pak");
    for (byte x = 0; x < 3; ++x)
    {
      slots[x] = new Sprite(Sprite2.spriteNames[x]);
      slots[x].setPosition(BANNER_POS[x][0], BANNER_POS[x][1]);
      slots[x].setSequence(Player.walkFrames);
    }
    
    // The layout uses the first banner's size for every banner. For example, width 80 gives startX
    // 24 and slideDistance 104.
    bannerWidth = banners[selected].width;
    startX = (128 - bannerWidth) / 2;
    slideDistance = 128 - startX;
    startY = (banners[selected].height - arrow.getHeight()) / 2;
  }
  
  public void update() throws Exception
  {
    lastTick += 50L;
    int x;
    
    // Every 200 ms, that is every fourth update, only the front sprite steps its walk animation.
    if (lastTick - lastRefresh >= 200)
    {
      slots[0].nextFrame();
      lastRefresh = lastTick;
    }
    
    if (state == 1)
    {
      // The fade adds 20 per update, reaching 360 after 18 updates. After a further 1000 ms the
      // character is stored and the loading screen opens.
      if (fadeProgress >= 360) 
      {
        if (lastTick - finishTime >= 1000L) 
        {
          release();
          GameScreen.character = (byte)selected;
          canvas.setScreen(new LoadingScreen((byte)0));
        }
      }
      else 
      {
        fadeProgress += 20;
        ++finishFrames;
        
        if (finishFrames >= finishDelay)
          finishTime = lastTick;
        
        if (fadeProgress >= 360)
          finishTime = lastTick;
      }
      
      canvas.repaint();
      canvas.serviceRepaints();
      return;
    }
    
    // Each sprite moves from its own slot toward the previous slot as the offset falls. For
    // example, with offset 52 of 104, slot 1 sits at (39, 81), halfway from (25, 74) to (53, 87).
    if (slideOffset > 0) 
    {
      slideOffset -= 15;
      
      if (slideOffset < 0) slideOffset = 0;

      for (x = 0; x < 3; ++x) 
      {
        int pt = prevIndex(x);
        
        int x1 = (BANNER_POS[x][0] - BANNER_POS[pt][0]) * slideOffset / slideDistance + BANNER_POS[pt][0]; 
        int y1 = (BANNER_POS[x][1] - BANNER_POS[pt][1]) * slideOffset / slideDistance + BANNER_POS[pt][1]; 
        slots[x].setPosition(x1, y1);
      }
      
      bgColor = blendTowards(COLORS[selected], bgColor, 20);
      
      // The old slots[1] is now at the front position, so rotating left keeps slots[0] as the
      // front sprite.
      if (slideOffset == 0) 
      {
        Sprite tmp = slots[0];
        System.arraycopy(slots, 1, slots, 0, 2);
        slots[2] = tmp;
      }
    }
    else if (slideOffset < 0)
    {
      slideOffset += 15;
      
      if (slideOffset > 0) slideOffset = 0;
      
      for (x = 0; x < 3; ++x) 
      {
        int nt = nextIndex(x);
        
        int x1 = -(BANNER_POS[x][0] - BANNER_POS[nt][0]) * slideOffset / slideDistance + BANNER_POS[nt][0]; 
        int y1 = -(BANNER_POS[x][1] - BANNER_POS[nt][1]) * slideOffset / slideDistance + BANNER_POS[nt][1]; 
        slots[x].setPosition(x1, y1);
      }
      
      bgColor = blendTowards(COLORS[selected], bgColor, 20);
      
      // The sprite from slots[2] is now at the front, so rotating right moves it into slots[0].
      if (slideOffset >= 0)
      {
        Sprite tmp = slots[2];
        System.arraycopy(slots, 0, slots, 1, 2);
        slots[0] = tmp;
      }
    }
    else if (canvas.isKeyDown(4))
    {
      selected = selected + 1 >= 3 ? 0 : selected + 1;
      slideOffset = slideDistance;
      // Releasing the key stops a held key from starting another slide once this one ends.
      canvas.releaseKey((short)4);
    }
    else if (canvas.isKeyDown(8))
    {
      selected = selected - 1 < 0 ? 2 : selected - 1;
      slideOffset = -slideDistance;
      canvas.releaseKey((short)8);
    }
    else if (canvas.isKeyDown(16))
    {
      finishFrames = 0;
      finishDelay = 19;
      state = 1;
      GameCanvas.startSound(1, 1);
    }
    
    canvas.repaint();
    canvas.serviceRepaints();
  }
  
  /**
   * Moves each RGB channel by at most delta toward the target, and the alpha byte comes back as 0.
   * For example, from 0x50AFFF toward 0xFF99BB with delta 20 gives 0x649BEB.
   */
  public static int blendTowards(int target, int current, int delta) 
  {
    int tr = (target >> 16) & 0xFF;
    int tg = (target >> 8) & 0xFF;
    int tb = target & 0xFF;

    int cr = (current >> 16) & 0xFF;
    int cg = (current >> 8) & 0xFF;
    int cb = current & 0xFF;

    cr = (cr < tr) ? Math.min(tr, cr + delta) : (cr > tr) ? Math.max(tr, cr - delta) : tr;
    cg = (cg < tg) ? Math.min(tg, cg + delta) : (cg > tg) ? Math.max(tg, cg - delta) : tg;
    cb = (cb < tb) ? Math.min(tb, cb + delta) : (cb > tb) ? Math.max(tb, cb - delta) : tb;

    return (cr << 16) | (cg << 8) | cb;
  }
  
  public void paint(Graphics g)
  {
    g.setClip(0, 0, 128, 128);
    
    g.setColor(bgColor);
    g.fillRect(0, 0, canvas.width, 128);
    
    int x = startX + slideOffset;
    banners[selected].paint(g, x, 10);
    
    // The neighbouring banner sits one slideDistance away on the opposite side, so it slides in as
    // the selected one slides out.
    if (slideOffset < 0)
      banners[nextIndex(selected)].paint(g, startX + slideOffset + slideDistance, 10);
    else if (slideOffset > 0)
      banners[prevIndex(selected)].paint(g, startX + slideOffset - slideDistance, 10);
    else 
    {
      // Arrows and the front sprite's shadow are drawn only when no slide is running.
      arrow.setFrame(0);
      arrow.paint(g, startX + bannerWidth + 5, 10 + startY);
      arrow.setFrame(1);
      arrow.paint(g, startX - arrow.getHeight() - 5, 10 + startY);
      
      g.setColor(0);
      int sx = slots[0].x;
      int y = slots[0].y + slots[0].getHeight() + 2;
      
      int t = slots[0].getWidth();
      g.fillArc(sx, y, t, 4, 0, 360);
    }
    
    // Insertion sort by y, so sprites lower on screen are painted later and appear in front.
    Vector v = new Vector(3);
    
    for (int slot = 0; slot < 3; ++slot) 
    {
      if (state == 1 && slot == 0) continue;
      
      int idx = 0, count = v.size();
      
      while (true) 
      {
        if (idx == count) 
        {
          v.addElement(slots[slot]);
          break;
        }
        
        if (slots[slot].y <= ((Sprite)v.elementAt(idx)).y) 
        {
          v.insertElementAt(slots[slot], idx);
          break;
        }
        
        ++idx;
      }
    }
   
    for (int i = 0, count = v.size(); i < count; ++i)
    {
      ((Sprite)v.elementAt(i)).paint(g, 0, 0);
    }
    
    // The selected banner and front sprite are painted again after the spinner so they stay above
    // it.
    if (state == 1)
    {
      GameScreen.drawSpinner(g, -1, fadeProgress, 360);
      
      banners[selected].paint(g, x, 10);
      slots[0].paint(g, 0, 0);
    }
  }
  
  /** @return idx + 1, wrapping around to 0 at 3 */
  private int nextIndex(int idx){
    int x = idx + 1;
    if (x >= 3){
      x = 0;
    }
    return x;
  }

  /** @return idx - 1, wrapping around to 2 below 0 */
  private int prevIndex(int idx){
    int x = idx - 1;
    if (x < 0){
      x = 2;
    }
    return x;
  }
  
  public void release()
  {
    banners = null;
    slots = null;
    arrow = null;
  }
}
