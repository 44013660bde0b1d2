/*
 * Moves an enemy at a constant base velocity plus a wobble taken from a sine table, reading its
 * settings from a packed byte array. It starts only once it has entered the screen. It fires at
 * the player periodically while well ahead of them, and shows the firing frame for 200 ms.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class CircularMover extends Enemy
{
  public int state = 0;
  public int speed, baseVelX, baseVelY;
  public int angle, ampX, ampY;
  public int period, shotSpeed;
  public long lastShotTime;
  public boolean started = false;
  public boolean firing = false;
  
  public CircularMover(byte kind, int x, int y, byte[] params)
  {
    super(kind, x, y);
    
    // Layout: hits, x and y velocity bytes, period short, shot speed, ampY, ampX, dir short, speed
    // short, 12 bytes in all. A short array stops reading at the first missing field.
    int w = 0, h = 0, dir = 0;
    try
    {
      DataInputStream stream = new DataInputStream(new ByteArrayInputStream(params));
      hitsLeft = stream.readByte();
      w = stream.readByte() << 10;
      h = stream.readByte() << 10;
      period = stream.readShort();
      shotSpeed = stream.readByte() << 10;
      ampY = stream.readByte();
      ampX = stream.readByte();
      dir = stream.readShort();
      speed = stream.readShort();
      stream.close();
    }
    catch (Exception e){}
    
    maxHits = hitsLeft;
    // The phase is stored in units of speed so that angle * speed in act() gives back roughly
    // dir. For example, dir 90 and speed 4 give angle 22, which gives 88 degrees. speed must be
    // non-zero.
    angle = dir / speed;
    baseVelX = w / 2;
    baseVelY = h / 2;
    
    setVelocity(baseVelX, baseVelY);
    setTimer(-1, -1, false);
    lastShotTime = game.currentTime;
  }
  
  public void act()
  {
    if (!started)
    {
      if (posX > game.screenWidth) return;
      started = true;
    }
    
    if (firing && game.currentTime - lastShotTime >= 200)
    {
      firing = false;
      setFrame(0);
    }
    
    // A negative period turns shooting off. Otherwise it shoots only when at least 40 px right of
    // the player and fully on screen.
    if (period >= 0 && posX >= game.player.posX + 40 && posX + getWidth() < 128 && game.currentTime - lastShotTime >= period)
    {
      fireAt((byte) 6, game.player, shotSpeed, false);
      setFrame(1);
      firing = true;
      lastShotTime = game.currentTime;
    }
    
    int sig, sig2, angle1 = (this.angle * speed) % 360;
    
    sig = GameCanvas.sin(angle1);
    sig2 = GameCanvas.sin(angle1 + 5);
    
    // The step between sin at angle1 and angle1 + 5 approximates the slope of the sine. Adding it
    // as velocity makes the position trace a sine scaled by ampX and ampY.
    int diff = sig2 - sig;
    sig = diff * ampX * 10;
    sig2 = diff * ampY * 10;
    
    setVelocity(baseVelX + sig, baseVelY + sig2);
    // The phase advances speed degrees per tick.
    this.angle++;
  }
}
