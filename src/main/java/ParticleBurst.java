/*
 * Spawns five pixel particles at one point with random fixed-point velocities that have 10
 * fractional bits. Each update moves them and shifts their colour. After 500 ms the burst removes
 * itself.
 */
import javax.microedition.lcdui.Graphics;

public class ParticleBurst extends Actor
{
  public int[][] positions;
  public short[][] velocities;
  public int[] colors;
  public long spawnTime;
  public byte[] sizes;
  
  public ParticleBurst(int _x, int _y)
  {
    positions = new int[5][2];
    velocities = new short[5][2];
    colors = new int[5];
    sizes = new byte[5];
    
    int br = 1 << 13, bg = 1 << 12;
    for (int i = 0; i < 5; ++i)
    {
      positions[i][0] = _x << 10;
      positions[i][1] = _y << 10;
      
      // x velocity ranges from -4095 to 4096, about 4 px per tick either way. y ranges from -2048
      // to 2047.
      velocities[i][0] = (short)-((Math.abs(game.random.nextInt()) % br) - 4096);
      velocities[i][1] = (short)((Math.abs(game.random.nextInt()) % bg) - 2048);
      colors[i] = 0xFFE0E0FF;
      sizes[i] = (byte)((Math.abs(game.random.nextInt()) % 2) + 1);
    }
    
    spawnTime = game.currentTime;
  }
  
  public void update()
  {
    for (int i = 0; i < 5; ++i)
    {
      positions[i][0] += velocities[i][0];
      positions[i][1] += velocities[i][1];
      // The same constant is added every update, so channel bytes wrap and carry into one another.
      colors[i] += 0x00E9EA00;
    }
    // Particles live 500 ms, then the burst removes itself.
    if (game.currentTime - spawnTime >= 500) game.removeActor(this);
  }
  
  public void render(Graphics g, int offsetX, int offsetY)
  {
    for (int i = 0; i < 5; ++i)
    {
      int _x = positions[i][0] >> 10;
      int _y = positions[i][1] >> 10;
      g.setColor(colors[i]);
      g.fillRect(_x, _y, sizes[i], sizes[i]);
    }
  }
}
