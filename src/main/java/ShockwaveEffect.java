/*
 * An expanding effect centred on a point. For 1000 ms after creation it calls onCollision(player)
 * on every collider left of x 128, once per update. It is drawn as ten rotating petals of
 * game.weatherImage, or, for character 2, as a flashing circle. Some frames fill the screen with
 * the character's colour. It removes itself once the radius reaches 192 px.
 */
import javax.microedition.lcdui.Graphics;

public class ShockwaveEffect extends Actor
{
  public int radius, fadeColor, centerX, centerY;
  public short[] petalAngles;
  public long startTime;
  public boolean pulse = true, flashing = true;
  
  public ShockwaveEffect(int x, int y)
  {
    super();
    radius = 0;
    fadeColor = -1;
    centerX = x;
    centerY = y;
    
    petalAngles = new short[10];
    for (int i = 0; i < petalAngles.length; ++i) 
    {
      // Ten petals spaced 36 degrees apart.
      petalAngles[i] = (short)(360 * i / petalAngles.length);
    }
    
    startTime = game.currentTime;
  }
  
  public void update() 
  {
    for (int i = 0; i < petalAngles.length; ++i) 
    {
      petalAngles[i] += 20;
      
      if (petalAngles[i] >= 360)
        petalAngles[i] -= 360;
    }
    
    flashing = !flashing;
    // radius has 10 fractional bits and grows 8 px per update, so the effect lasts 24 updates.
    radius += 8192;
    if (radius >> 10 >= 192) 
    {
      game.removeActor(this);
      return;
    }
    
    pulse = false;

    if (game.currentTime - startTime <= 1000)
    {
      // The flash fires only on updates where the elapsed time is an exact multiple of 600 ms.
      if ((game.currentTime - startTime) % 600 == 0)
      {
        pulse = true;
      }
      fadeColor -= 0x20000000;
      
      // Each on-screen collider gets onCollision(player). Walking from the end stays valid if
      // one leaves the vector during that call.
      for (int i = Bullet.colliders.size() - 1; i >= 0; --i) 
      {
        if (((Sprite2)Bullet.colliders.elementAt(i)).posX < 128)
          ((Sprite2)Bullet.colliders.elementAt(i)).onCollision(game.player);
      }
    }
    else fadeColor = 0xFFFFFF;
  }
  
  public void render(Graphics g, int ofsX, int ofsY) 
  {
    if (pulse)
    {
      g.setColor(GameScreen.characterColors[GameScreen.character]);
      g.fillRect(0, 0, 128, 128);
    }
    
    if (GameScreen.character != 2) 
    {
      int spriteWidth = game.weatherImage.width / 4, spriteHeight = game.weatherImage.height / 4;
      
      // This loop runs once, with z 0, so rad equals radius and ofs is 0.
      for (int z = 0; z < 1; ++z) 
      {
        int rad = radius - z * 30720;
        int ofs = 30 * z;
        if (rad >= 0) {
          for (int i = 0; i < petalAngles.length; ++i) 
          {
            // Petal positions come from sin and cos scaled by rad and shifted back to whole
            // pixels.
            int x = (GameCanvas.multiply(GameCanvas.sin(petalAngles[i] + ofs), rad) >> 10) + centerX - spriteWidth;
            int y = (GameCanvas.multiply(GameCanvas.cos(petalAngles[i] + ofs), rad) >> 10) + centerY - spriteHeight;
            
            game.weatherImage.paint(g, x, y);
          }
        }
      }
    }
    else 
    {
      // r is the radius in pixels and d the diameter. Flashing frames draw two white rings 1 px
      // outside and inside the circle.
      int r = radius >> 10, d = (radius * 2) >> 10;
      
      if (flashing) 
      {
        g.setColor(0xFFFFFF);
        g.drawArc(centerX - r - 1, centerY - r - 1, d + 2, d + 2, 0, 360);
        g.drawArc(centerX - r + 1, centerY - r + 1, d - 2, d - 2, 0, 360);
      }
      else 
      {
        g.setColor(GameScreen.characterColors[GameScreen.character]);
        g.drawArc(centerX - r, centerY - r, d, d, 0, 360);
      }
    }
  }
}
