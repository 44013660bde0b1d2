/*
 * Runs a boss as a per-tick state machine in act(). attackState 0 alternates shot bursts with
 * pauses, spawns minions on a timer and wanders vertically. Every 4 s it can switch to a dive beam
 * (1) or a rage volley (2), depending on flags chosen from GameScreen.level. State 3 is the death
 * drift, entered from onCollision() once hitsLeft reaches zero. The phases share lastActionTime,
 * lastPhaseTime, lastMoveTime and volleyTime, so each phase change resets the timers the next
 * phase measures from. render() draws the shaken sprite, the beam while diving, and a health bar.
 */
import javax.microedition.lcdui.Graphics;

public class BossEnemy extends Enemy
{
  /**
   * Vertical band of the dive beam, relative to posY. The hit test in act() and the drawing in
   * render() must use the same band.
   */
  public static final byte
    HIT_TOP = 20,
    HIT_HEIGHT = 8;
  
  public int moveStep = 0;
  public int burstDelay = 500;
  public int stepSize, shotSpeed, shakeX, shakeY;
  /**
   * minionInterval is the number of ms between minion spawns in state 0. speedScale sets the burst
   * length as speedScale * 50 ms.
   */
  public int minionInterval, speedScale = 1;
  /**
   * Sub-phase of the rage attack: 0 wander, 1 shaking wind-up, 2 cool-down after a volley, 3 pause
   * before returning to state 0.
   */
  public int subState = 0;
  /**
   * 0 normal, 1 dive wind-up, 2 rage, 3 dying.
   */
  public byte attackState = 0;
  public byte minionKind;
  public long lastActionTime, lastPhaseTime, lastMoveTime;
  public long pending = 0;
  /**
   * lastMinionTime starts at 0, so the first minion appears as soon as currentTime reaches
   * minionInterval.
   */
  public long volleyTime = 0, lastMinionTime;
  /**
   * diveCount counts the ticks of the current dive; the dive ends at 42.
   */
  public int diveCount, dodgeCount = 0;
  public boolean firing = false, enraged = false;
  public boolean flag = false;
  public boolean diving = false;
  public int frame = 0;
  public boolean rageAttack = false, diveAttack = false;
  /**
   * This one array is passed to every minion spawned at the minionInterval.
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

    // Vertical wander speed; rage uses twice this value.
    stepSize = 1 << 12;
    hitsLeft = params[0];
    
    // Big-endian 16-bit pause in ms between bursts, low byte unsigned. For example, bytes 1 and
    // 44 give 300.
    burstDelay = (params[1] << 8) + (params[2] & 255);
    // Same byte-to-velocity shift that other enemies apply to their shot speeds.
    shotSpeed = params[3] << 10;
    
    // Levels 0-3 enable only diveAttack, 4-7 only rageAttack, and 8-11 both. From level 12 neither
    // flag is set, so the 4-second check never leaves attack state 0.
    switch (GameScreen.level / 4) 
    {
      case 0:
        diveAttack = true;
        speedScale = 2;
        minionKind = 17;
        minionInterval = 2500;
        break;
      case 1:
        rageAttack = true;
        speedScale = 3;
        minionKind = 3;
        minionInterval = 2000;
        break;
      case 2:
        diveAttack = true;
        rageAttack = true;
        speedScale = 4;
        minionKind = 19;
        minionInterval = 1500;
        break;
    }
    
    // The health bar divides by maxHits, so it keeps the starting hit count.
    maxHits = hitsLeft;
    setVelocity(0,0);
    setTimer(-1, -1, false);
    lastActionTime = game.currentTime;
    lastPhaseTime = game.currentTime;
  }
  
  public void act()
  {
    // Entry: while game.tickStep is non-zero the boss does nothing until posX is 85 or less. Then
    // it clears tickStep, starts moving, and restarts both timers so the first burst and phase
    // change count from this point.
    if (game.tickStep != 0)
    {
      if (posX > 85) return;
      game.tickStep = 0;
      setVelocity(0, stepSize);
      lastActionTime = game.currentTime;
      lastPhaseTime = game.currentTime;
    }
    
    if (diving)
    {
      // frame alternates 0 and 1, which makes render() switch the beam edges between red and
      // white.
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
        
        // The player must be left of the boss, not fully past the left edge, and must overlap the
        // band vertically. For example, with posY 50 the band covers 70 to 78, so a player at y 75
        // with height 10 is hit.
        if (target.posX < posX && target.posX + target.getWidth() >= 0 && target.posY < posY + HIT_TOP + HIT_HEIGHT && target.posY + target.getHeight() >= posY + HIT_TOP)
        {
          // Called on every dive tick while the player overlaps, not just once.
          game.player.onCollision(this);
        }
      }
      
      return;
    }
    
    switch (attackState)
    {
    case 0:
      // Fires one shot every tick for speedScale * 50 ms, then waits burstDelay. For example,
      // speedScale 3 gives 150 ms bursts.
      if (firing)
      {
        fireAt((byte) 6, game.player, shotSpeed, false);
        if (game.currentTime - lastActionTime >= speedScale * 50)
        {
          firing = false;
          lastActionTime = game.currentTime;
        }
      }
      else
      {
        if (game.currentTime - lastActionTime >= burstDelay)
        {
          firing = true;
          lastActionTime = game.currentTime;
        }
      }
      
      // Minions enter at x 128 at a random y from 0 to 111, the screen height less 16.
      if (game.currentTime - lastMinionTime >= minionInterval)
      {
        spawn(minionKind, (byte)0, (byte)-1, 128, Math.abs(game.random.nextInt()) % (128 - 16), spawnParams);
        lastMinionTime = game.currentTime;
      }
      
      // Bounce: within 10 px of the bottom it moves toward smaller posY, and at the top toward
      // larger posY. Otherwise every 400 ms an even random draw picks larger posY and an odd draw
      // picks smaller.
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
      
      // With neither attack flag set, attackState stays 0, so this only stops movement and sets
      // the shake offsets.
      if (game.currentTime - lastPhaseTime >= 4000)
      {
        if (rageAttack && diveAttack)
        {
          if (game.random.nextInt() % 2 == 0) attackState = 2;
          else attackState = 1;
        }
        else if (diveAttack) 
        {
          attackState = 1;
        }
        else if (rageAttack) 
        {
          attackState = 2;
        }
        
        setVelocity(0,0);
        // shakeX and shakeY are the draw offsets used in render(). Flipping them each tick shakes
        // the sprite.
        shakeX = shakeY = 1;
        lastPhaseTime = game.currentTime;
      }
      break;
    case 1:
      // The boss shakes for 1000 ms, then dives toward the vertical middle. For example, posY 80
      // with height 30 puts its centre at 95, which is 64 or more, so it moves at -512.
      if (game.currentTime - lastPhaseTime >= 1000)
      {
        diving = true;
        diveCount = 0;
        
        if (posY + getHeight() / 2 >= 128 / 2) setVelocity(0, -512);
        else setVelocity(0, 512);
        
        // The 2000 ms dive limit counts from this reset.
        lastActionTime = game.currentTime;
      }
      else
      {
        shakeX = -shakeX;
        if (game.random.nextInt() % 2 == 0) shakeY = -shakeY;
      }
      break;
    case 2:

      // The first rage tick only sets enraged and restarts the timers. Later ticks run the
      // sub-phases.
      if (enraged)
      {
        if (subState == 0)
        {
          // Wandering is twice as fast as in state 0 and re-rolls every 200 ms.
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
          
          // volleyTime starts at 0, so in the first rage phase this check passes almost at once.
          if (game.currentTime - volleyTime >= 700)
          {
            setVelocity(0,0);
            shakeX = shakeY = 2;
            subState = 1;
            volleyTime = game.currentTime;
          }
        }
        else if (subState == 1)
        {
          shakeX = -shakeX;
          if (game.random.nextInt() % 2 == 0) shakeY = -shakeY;
          
          if (game.currentTime - volleyTime >= 300) 
          {
            // Four shots leave along 60, 20, 340 and 300 degrees. Each target is the point at x 0
            // on that line, posY - posX * tan(angle), and the fixed-point scale of sin and cos
            // cancels in the ratio.
            int angle = 60;

            for (int z = 0; z < 4; ++z) 
            {
              fireAt((byte) 21, 0, posY - (posX * GameCanvas.sin(angle)) / GameCanvas.cos(angle), 1 << 11, false);

              angle -= 40;

              if (angle < 0) angle += 360;   
            }
            
            subState = 2;
            shakeX = 2;
            shakeY = 0;
            volleyTime = game.currentTime;
          }
        }
        else if (subState == 2)
        {
          if (game.currentTime - volleyTime == 100) shakeX = 0;
          if (game.currentTime - volleyTime >= 400) subState = 0;
          // This is checked only in sub-phase 2, so rage ends at the first cool-down tick at least
          // 4500 ms after it began.
          if (game.currentTime - lastPhaseTime >= 4500)
          {
            subState = 3;
            lastPhaseTime = game.currentTime;
          }
        }
        else if (subState == 3)
        {
          // After an 800 ms pause the boss returns to state 0 with every timer reset, so the next
          // phase change is 4000 ms away.
          if (game.currentTime - lastPhaseTime >= 800)
          {
            setVelocity(0, -stepSize);
            attackState = 0;
            lastPhaseTime = game.currentTime;
            lastActionTime = game.currentTime;
            volleyTime = game.currentTime;
            // Clearing enraged makes the next rage phase run its setup branch again.
            enraged = false;
          }
        }
      }
      else
      {
        enraged = true;
        subState = 0;
        shakeX = shakeY = 1;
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
        // The boss drifts right at the velocity set in onCollision(). Every 150 ms it drops an
        // explosion near its centre, offset by up to half its size either way because nextInt() %
        // n can be negative.
        if (game.currentTime - lastActionTime >= 150)
        {
          Sprite2 explosion = new Sprite2((byte) 5, 0,0,0,0);
          explosion.setPosition(posX + this.getWidth()/2 + (game.random.nextInt() % (this.getWidth() / 2)) - explosion.getWidth()/2, posY + this.getHeight()/2 + (game.random.nextInt() % (this.getHeight()/2)) - explosion.getHeight()/2);
          explosion.setTimer(100, 1, true);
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
    // The shake offsets move only the sprite, not the beam or the health bar.
    super.render(g, ofsX + shakeX, ofsY + shakeY);
    
    if (diving)
    {
      g.setColor(0xFFFFFF);
      // The beam runs from x 0 to just left of the boss. The edges are red on frame 0 and stay
      // white on frame 1, because the colour is still the fill colour.
      g.fillRect(0, posY + HIT_TOP, posX - 1, HIT_HEIGHT);
      if (frame == 0) g.setColor(0xFF0000);
      g.drawLine(0, posY + HIT_TOP, posX - 2, posY + HIT_TOP);
      g.drawLine(0, posY + HIT_TOP + HIT_HEIGHT, posX - 2, posY + HIT_TOP + HIT_HEIGHT);
    }
    
    g.setColor(0x000000);
    // Black frame, 122 by 5 px, along the bottom of the 128 px screen.
    g.fillRect(3, 128 - 9, 128 - 6, 5);
    g.setColor(0xFF0000);
    // The health bar is 120 px at full hits. For example, 15 of 30 hits gives 60 px. maxHits must
    // be non-zero.
    g.fillRect(4, 128 - 8, 120 * hitsLeft / maxHits, 3);
  }
  
  public void onCollision(Sprite2 other)
  {
    // Hits are ignored during the entry, while tickStep is non-zero.
    if (game.tickStep != 0) return;

    super.onCollision(other);
    
    // hitsLeft is checked after the base class has handled the hit.
    if (hitsLeft <= 0)
    {
      game.queueActor(this);
      game.addScore(4000);

      // Moving right with attackState 3 starts the death sequence in act(). diving is cleared so
      // act() reaches the switch.
      setVelocity(1024, 0);
      attackState = 3;
      diving = false;
    }
  }
}
