/*
 * A pickup that drifts left with game.tickStep and shows a pulsing green glow. When its sprite
 * touches the player it applies its kind's effect, or awards points if that stat is already at its
 * cap. It then plays a sound, removes itself and leaves a short-lived kind 14 sprite.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class PowerUpItem extends Sprite2
{
  public int frame = 0;
  
  public PowerUpItem(byte kind, int x, int y)
  {
    super(kind, 1, 2, x, y);

    hasShadow = false;
  }
  
  public void update(int dt)
  {
    // Moves left at the tick step rate and stands still while tickStep is 0.
    setVelocity(-(game.tickStep << 10), 0);
    
    ++frame;
    // frame runs from 0 to width - 1 and serves as the glow radius.
    if (frame >= getWidth()) frame = 0;
    
    if (sprite.collidesWith(game.player.sprite))
    {
      switch (kind)
      {
      // Kind 9 raises shotLevel up to 2 and shows the player's hit frames; after that it gives 800
      // points.
      case 9: 
        if (GameScreen.shotLevel < 2)
        {
          ++GameScreen.shotLevel;
          game.player.frameSeq = Player.hitFrames;
          game.player.setFrames(Player.hitFrames);
          game.player.blinkTime = game.currentTime;
        }
        else
        {
          game.addScore(800);
        }
        break;
      // Kind 10 gives 400 points when lives is already 3, otherwise one life.
      case 10: 
        if (GameScreen.lives == 3)
        {
          game.addScore(400);
        }
        else
        {
          game.addLives(1);
        } 
        break;
      // Kind 11 raises bombs up to 3; after that it gives 600 points.
      case 11: 
        if (GameScreen.bombs < 3)
        {
          ++GameScreen.bombs;
        }
        else
        {
          game.addScore(600);
        }
        break;
      }
      
      GameCanvas.startSound(6, 1);
      // After pickup the item removes itself and leaves a kind 14 sprite centred
      // on its spot.
      game.removeActor(this);
      Sprite2 s = new Sprite2((byte) 14, 0, 0, 0, 0);
      s.setPosition(posX + (getWidth() - s.getWidth()) / 2, posY + (getHeight() - s.getHeight()) / 2);
      s.setTimer(100, 1, true);
    }
    
    // Also removed once it is fully off the left edge, uncollected.
    if (posX + getWidth() < 0) game.removeActor(this);
  }
  
  public void render(Graphics g, int offsetX, int offsetY)
  {
    DirectGraphics d = DirectUtils.getDirectGraphics(g); 

    // green glow whose alpha drops as the frame grows
    d.setARGBColor(-16711936 -(251658240 * frame));
    
    // Circle of radius frame, centred on the item.
    g.fillArc(posX + getWidth() / 2 - frame, posY + getHeight() / 2 - frame, frame * 2, frame * 2, 0, 360);
    
    super.render(g, offsetX, offsetY);
  }
}
