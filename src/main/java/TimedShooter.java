/**
 * Moves an enemy onto the screen from the right by adding stepX to its x velocity each tick until
 * that velocity is no longer negative. It then holds for chargeTime ms, firing at the player every
 * fireInterval ms and showing the firing frame for 200 ms. After that it adds stepX again until it
 * passes x 128 and removes itself.
 */
public class TimedShooter extends Enemy
{
  public long chargeStartTime, lastActionTime;
  public int chargeTime, fireInterval, state = 0;
  public int shotSpeed, baseVelY, stepX;
  public boolean recovering = false;
  public int extra;
  
  
  public TimedShooter(byte kind, int x, int y, byte[] params)
  {
   super(kind, x, y);

    hitsLeft = params[0];
    
    int startVelX = params[1] << 10;
    // The vertical velocity is halved here and halved again when the charge starts.
    baseVelY = (params[2] << 10) / 2;
    shotSpeed = params[3] << 10;
    stepX = (params[4] << 10) / 3;
    // Big-endian 16-bit value, low byte unsigned. For example, bytes 1 and 44 give 300 ms.
    chargeTime = (params[5] << 8) + (params[6] & 255);
    extra = params[7];
    
    // chargeTime is split into extra + 1 gaps. For example, 300 ms with extra 2 gives one shot
    // every 100 ms.
    fireInterval = chargeTime / (extra + 1);
    maxHits = hitsLeft;
    
    setVelocity(startVelX, baseVelY);
    setTimer(-1, -1, false);
    lastActionTime = game.currentTime;
  }
  
  public void act()
  {
    if (recovering && game.currentTime - lastActionTime >= 200)
    {
      recovering = false;
      setFrame(0);
    }
    
    if (state == 0)
    {
      // Nothing changes until the enemy is at x 128 or less.
      if (posX <= 128)
      {
        if (velX >= 0)
        {
          state++;
          // It holds at a horizontal speed set from game.tickStep.
          setVelocity(game.tickStep << 10, baseVelY / 2);
          chargeStartTime = game.currentTime;
          lastActionTime = game.currentTime;
        }
        else 
        {
          setVelocity(velX + stepX, velY);
        }
      }
    }
    else if (state == 1)
    {
      // The charge ends by time, not by shot count.
      if (game.currentTime - chargeStartTime >= chargeTime) state++;
      else if (game.currentTime - lastActionTime >= fireInterval)
      {
        fireAt((byte) 6, game.player, shotSpeed, false);
        setFrame(1);
        recovering = true;
        lastActionTime = game.currentTime;
      }
    }
    else
    {
      // Once back at the right edge it removes itself.
      if (posX >= 128) game.removeActor(this);
      else setVelocity(velX + stepX, velY);
    }
  }
}
