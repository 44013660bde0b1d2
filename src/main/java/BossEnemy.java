import javax.microedition.lcdui.Graphics;

public class BossEnemy extends Enemy
{
  /**
   * Vertical band of the dive beam, relative to posY. The hit test in reset() and the drawing in
   * render() must use the same band.
   */
  public static final byte
    HIT_TOP = (byte)GameCanvas.identity(20),
    HIT_HEIGHT = (byte)GameCanvas.identity(8);
  
  public int moveStep = 0;
  public int moveDelay = 500;
  public int stepSize, shotX, dirX, dirY;
  public int attackInterval, speedScale = 1;
  public int subState = 0;
  public byte attackState = 0;
  public byte attackType;
  public long lastActionTime, lastPhaseTime, lastMoveTime;
  public long pending = 0;
  public long volleyTime = 0, lastVolleyTime;
  public int diveCount, dodgeCount = 0;
  public boolean firing = false, enraged = false;
  public boolean flag = false;
  public boolean diving = false;
  public int frame = 0;
  public boolean phaseB = false, phaseA = false;
  /**
   * This one array is passed to every minion spawned at the attackInterval.
   */
  public byte[] spawnParams = new byte[]
  {
    1,
    (byte)-8,
    0, 
    (byte)-1, 0, 0,
    0, 0, 0, 0, 0,
    15
  };
  
  public BossEnemy(byte kind, int x, int y, byte[] params)
  {
    super(kind, x, y);

    stepSize = GameCanvas.identity(1 << 12);
    hitsLeft = params[0];
    
    // Big-endian 16-bit pause in ms between bursts, low byte unsigned. For example, bytes 1 and
    // 44 give 300.
    moveDelay = (params[1] << 8) + (params[2] & 255);
    shotX = GameCanvas.identity(params[3] << 10);
    
    // Levels 0-3 enable only phaseA, 4-7 only phaseB, and 8-11 both. From level 12 neither flag is
    // set, so the 4-second check never leaves attack state 0.
    switch (GameScreen.level / 4) 
    {
      case 0:
        phaseA = true;
        speedScale = 2;
        attackType = 17;
        attackInterval = 2500;
        break;
      case 1:
        phaseB = true;
        speedScale = 3;
        attackType = 3;
        attackInterval = 2000;
        break;
      case 2:
        phaseA = true;
        phaseB = true;
        speedScale = 4;
        attackType = 19;
        attackInterval = 1500;
        break;
    }
    
    level = hitsLeft;
    setVelocity(0,0);
    setTimer(-1, -1, false);
    lastActionTime = game.currentTime;
    lastPhaseTime = game.currentTime;
  }
  
  public void reset()
  {
    // While the screen still scrolls, the boss only advances. At posX 85 scrolling stops and
    // vertical patrol begins.
    if (game.tickStep != 0)
    {
      if (posX > 85) return;
      game.tickStep = 0;
      setVelocity(0, stepSize);
      lastActionTime = game.currentTime;
      lastPhaseTime = game.currentTime;
    }
    
    // A dive lasts at most 42 ticks or 2000 ms. The early return skips all attack states
    // meanwhile.
    if (diving)
    {
      frame = (frame + 1) % 2;
      Sprite2 target;
      
      if (diveCount >= 42 || game.currentTime - lastActionTime >= 2000) 
      {
        diving = false;
        attackState = 0;
        setVelocity(0, stepSize);
        lastPhaseTime = game.currentTime;
      }
      else 
      {
        ++diveCount; 
        target = game.player;
        
        // The player is hit only when left of the boss, on screen and overlapping the beam band
        // vertically.
        if (target.posX < posX && target.posX + target.getWidth() >= 0 && target.posY < posY + HIT_TOP + HIT_HEIGHT && target.posY + target.getHeight() >= posY + HIT_TOP)
        {
          game.player.onCollision(this);
        }
      }
      
      return;
    }
    
    switch (attackState)
    {
    case 0:
      // Fires one shot every tick for speedScale * 50 ms, then waits moveDelay. For example,
      // speedScale 3 gives 150 ms bursts.
      if (firing)
      {
        spawnOn((byte) 6, game.player, shotX, false);
        if (game.currentTime - lastActionTime >= speedScale * 50)
        {
          firing = false;
          lastActionTime = game.currentTime;
        }
      }
      else
      {
        if (game.currentTime - lastActionTime >= moveDelay)
        {
          firing = true;
          lastActionTime = game.currentTime;
        }
      }
      
      if (game.currentTime - lastVolleyTime >= attackInterval)
      {
        // Minions enter at the right edge at a random y from 0 to 111.
        spawn(attackType, (byte)0, (byte)-1, 128, Math.abs(game.random.nextInt()) % (128 - 16), spawnParams);
        lastVolleyTime = game.currentTime;
      }
      
      // Reverses 10 px before the bottom or at the top. Otherwise it picks a random vertical
      // direction every 400 ms.
      if (posY + getHeight() + 10 >= 128)
      {
        setVelocity(0, -stepSize);
        lastMoveTime = game.currentTime;
      }
      else if (posY <= 0)
      {
        setVelocity(0, stepSize);
        lastMoveTime = game.currentTime;
      }
      else if (game.currentTime - lastMoveTime >= 400)
      {
        if (game.random.nextInt() % 2 == 0) setVelocity(0, stepSize);
        else setVelocity(0, -stepSize);
        lastMoveTime = game.currentTime;
      }
      
      // Every 4000 ms an attack is picked from the enabled phases. When both are enabled the
      // choice is random.
      if (game.currentTime - lastPhaseTime >= 4000)
      {
        if (phaseB && phaseA)
        {
          if (game.random.nextInt() % 2 == 0) attackState = 2;
          else attackState = 1;
        }
        else if (phaseA) 
        {
          attackState = 1;
        }
        else if (phaseB) 
        {
          attackState = 2;
        }
        
        setVelocity(0,0);
        // dirX and dirY are the draw offsets used in render(). Flipping them each tick shakes the
        // sprite.
        dirX = dirY = 1;
        lastPhaseTime = game.currentTime;
      }
      break;
    case 1:
      if (game.currentTime - lastPhaseTime >= 1000)
      {
        diving = true;
        diveCount = 0;
        
        // The dive moves vertically toward the middle of the 128 px screen.
        if (posY + getHeight() / 2 >= 128 / 2) setVelocity(0, -512);
        else setVelocity(0, 512);
        
        lastActionTime = game.currentTime;
      }
      else
      {
        dirX = -dirX;
        if (game.random.nextInt() % 2 == 0) dirY = -dirY;
      }
      break;
    case 2:

      // The first tick in state 2 only arms the enraged cycle. Later ticks move, shake, fire,
      // recoil, and after 4500 ms return to state 0.
      if (enraged)
      {
        if (subState == 0)
        {
          if (posY + getHeight() + 10 >= 128)
          {
            setVelocity(0, -stepSize * 2);
            lastMoveTime = game.currentTime;
          }
          else if (posY <= 0)
          {
            setVelocity(0, stepSize * 2);
            lastMoveTime = game.currentTime;
          }
          else if (game.currentTime - lastMoveTime >= 200)
          {
            if (game.random.nextInt() % 2 == 0) setVelocity(0, stepSize * 2);
            else setVelocity(0, -stepSize * 2);
            lastMoveTime = game.currentTime;
          }
          
          if (game.currentTime - volleyTime >= 1400/2)
          {
            setVelocity(0,0);
            dirX = dirY = 2;
            subState = 1;
            volleyTime = game.currentTime;
          }
        }
        else if (subState == 1)
        {
          dirX = -dirX;
          if (game.random.nextInt() % 2 == 0) dirY = -dirY;
          
          if (game.currentTime - volleyTime >= 300) 
          {
            // Four shots at 60, 20, 340 and 300 degrees. Wrapping keeps the angle in 0-359. Each
            // aims at a y on the left edge along that angle from the boss.
            int alpha = 60, sig, sig2;

            for (int z = 0; z < 4; ++z) 
            {
              sig2 = alpha;

              sig = GameCanvas.identity(1 << 11);
              fireAt((byte) 21, 0, posY - (posX * GameCanvas.sin(sig2)) / GameCanvas.cos(sig2), sig, false);

              alpha -= 40;

              if (alpha < 0) alpha += 360;   
            }
            
            subState = 2;
            dirX = 2;
            dirY = 0;
            volleyTime = game.currentTime;
          }
        }
        else if (subState == 2)
        {
          if (game.currentTime - volleyTime == 100) dirX = 0;
          if (game.currentTime - volleyTime >= 400) subState = 0;
          // lastPhaseTime was set when the enraged cycle began, so this ends the whole cycle after
          // 4500 ms.
          if (game.currentTime - lastPhaseTime >= 4500)
          {
            subState = 3;
            lastPhaseTime = game.currentTime;
          }
        }
        else if (subState == 3)
        {
          if (game.currentTime - lastPhaseTime >= 800)
          {
            setVelocity(0, -stepSize);
            attackState = 0;
            lastPhaseTime = game.currentTime;
            lastActionTime = game.currentTime;
            volleyTime = game.currentTime;
            enraged = false;
          }
        }
      }
      else
      {
        enraged = true;
        subState = 0;
        dirX = dirY = 1;
        setVelocity(0,0);
        lastActionTime = game.currentTime;
        lastPhaseTime = game.currentTime;
      }
      break;
    case 3:
      // Death: explosions every 150 ms while the boss drifts right. Past the edge it removes itself
      // and sets game.state to 2.
      if (this.posX < 128) 
      {
        if (game.currentTime - lastActionTime >= 150)
        {
          Sprite2 ll = new Sprite2((byte) 5, 0,0,0,0);
          // Random offsets up to half the size either way keep explosions inside the boss. The
          // width and height must be at least 2.
          ll.setPosition(posX + this.getWidth()/2 + (game.random.nextInt() % (this.getWidth() / 2)) - ll.getWidth()/2, posY + this.getHeight()/2 + (game.random.nextInt() % (this.getHeight()/2)) - ll.getHeight()/2);
          ll.setTimer(100, 1, true);
          lastActionTime = game.currentTime;
        }
      } 
      else 
      {
        game.removeActor(this);
        game.state = 2;
      }
      break;
    }
  }
  
  public void render(Graphics g, int ofsX, int ofsY)
  {
    super.render(g, ofsX + dirX, ofsY + dirY);
    
    if (diving)
    {
      g.setColor(0xFFFFFF);
      g.fillRect(0, posY + HIT_TOP, posX - 1, HIT_HEIGHT);
      // On frame 1 the edge lines keep the white of the fill, so the edges blink red.
      if (frame == 0) g.setColor(0xFF0000);
      g.drawLine(0, posY + HIT_TOP, posX - 2, posY + HIT_TOP);
      g.drawLine(0, posY + HIT_TOP + HIT_HEIGHT, posX - 2, posY + HIT_TOP + HIT_HEIGHT);
    }
    
    g.setColor(0x000000);
    g.fillRect(3, 128 - 9, 128 - 6, 5);
    g.setColor(0xFF0000);
    // The health bar is 120 px at full hits. For example, 15 of 30 hits gives 60 px. level must be
    // non-zero.
    g.fillRect(4, 128 - 8, 120 * hitsLeft / level, 3);
  }
  
  public void onCollision(Sprite2 other)
  {
    // Hits are ignored while the boss is still entering.
    if (game.tickStep != 0) return;

    super.onCollision(other);
    
    if (hitsLeft <= 0)
    {
      game.queueActor(this);
      game.addScore(4000);

      // Starts the death drift of 1024 per tick to the right and cancels any dive.
      setVelocity(1024, 0);
      attackState = 3;
      diving = false;
    }
  }
}
