/*
 * Runs the game as a full-screen canvas that owns the current Screen. It forwards paint and
 * show/hide calls to that screen and drives its update() from its own fixed-rate thread. Key
 * events are folded into the keyState bit mask, which screens poll through isKeyDown. Resources
 * come from one pak file: loadPak reads its directory into the static pak fields, and readResource
 * streams entries out of it; the sounds are built from those entries. Static fixed-point helpers
 * with 10 fraction bits give sine, cosine, square root and scaling.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends FullCanvas implements Runnable {
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * drawNumber maps each digit character through this table to a frame of charSet; an entry of
     * -1 would leave that position blank.
     */
    public static final byte[] digitChars = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
    public Display display;
    private boolean running =true;
    public HighScore highScore;
    private Screen currentScreen;
    public int width, height;
    /**
     * Bit mask of held buttons, using the values from getGameAction. It starts at -1 with every
     * bit set, so isKeyDown reports every button down until showNotify or a menu sets it to 0.
     */
    public int keyState=-1;
    private Sprite charSet;

    public static MIDlet midlet;
    public static Sound[] sounds;
    /**
     * State shared by loadPak, readResource and closePak: the directory of the current pak, plus
     * one open stream and the byte position it has reached.
     */
    private static String currentPak;
    private static String[] pakNames;
    private static int[] pakOffsets, pakSizes;
    private static DataInputStream pakStream = null;
    private static int pakPos = 0;
    public static long frameTime = 0;

    /**
     * The order matters. Screen.canvas must be set and the text table loaded before any Screen is
     * built, because HighScore and OptionsMenu read TextTable in their field initialisers.
     * loadSounds reads from the pak, so loadPak must come first.
     */
    public GameCanvas(MIDlet parent) throws Exception {
        super();
        midlet=parent;

        DeviceControl.setLights(0, 100);

        width = getWidth();
        height = getHeight();
        display = Display.getDisplay(parent);
        Screen.canvas = this;

        TextTable.load("/local.bin");
        loadPak("/res2.pak");
        loadSounds();

        init();

        highScore=new HighScore();
        OptionsMenu.loadSettings();

        charSet = new Sprite("chars");

        currentScreen = new GameScreen((byte)3);

         // The thread starts last, so run() never sees a null currentScreen.
         new Thread(this).start();
    }

    /**
     * Clears keys that were held when the canvas was hidden, so they don't stay down.
     */
    public void showNotify() {
        keyState = 0;
        currentScreen.show();
    }

    public void hideNotify() {
        currentScreen.hide();
    }


    /**
     * The old screen is hidden before the new one is shown. Passing the current screen hides and
     * then shows it again.
     */
    public void setScreen(Screen screen) {
        currentScreen.hide();
        screen.show();
        currentScreen = screen;
    }

    /**
     * Draws characters left to right, starting at x. Each character advances by one sprite width,
     * so a non-digit leaves a blank gap: "1 5" takes three widths.
     */
    public void drawNumber(Graphics g, String numberText, int x, int y) {
        int len=numberText.length(),xPos=x;
        for(int c=0;c<len;c++) {
            char cc=numberText.charAt(c);
            if(cc>='0' && cc<='9') {
                byte digit=digitChars[cc-'0'];
                if(digit!=-1) {
                    charSet.setFrame(digit);
                    charSet.paint(g, xPos, y);
                }
            }
            xPos+=charSet.getWidth();
        }
    }

    public void paint(Graphics g) {
        currentScreen.paint(g);
    }

    /**
     * The number keys are checked first, so they win over whatever game action the device maps
     * them to. Unknown keys give 0, which changes nothing in keyState.
     */
    public int getGameAction(int keyCode) {
        // keys map to the bit flags kept in keyState
        switch(keyCode) {
            case KEY_NUM2:
                return 1;
            case KEY_NUM8:
                return 2;
            case KEY_NUM4:
                return 4;
            case KEY_NUM6:
                return 8;
            case KEY_NUM0:
                return 32;
            case KEY_NUM1:
                return 64;
            case KEY_NUM3:
                return 128;
            case KEY_SOFTKEY1:
                return 256;
            case KEY_SOFTKEY2:
                return 512;
        }
        int action = super.getGameAction(keyCode);
        switch(action) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 4;
            case RIGHT:
                return 8;
            case FIRE:
                return 16;
        }
        return 0;
    }

    public void keyPressed(int keyCode) {
        // OR-ing lets several buttons be held at once; for example, 2 then 6 gives 1 | 8 = 9.
        keyState |= getGameAction(keyCode);
    }

    public boolean isKeyDown(int buttonCode) {
        return (keyState & buttonCode) != 0;
    }

    public void keyReleased(int keyCode) {
        releaseKey((short)getGameAction(keyCode));
    }

    public void releaseKey(short buttonCode) {
        // -1 - buttonCode equals ~buttonCode, so only those bits are cleared: state 9 released
        // with 8 leaves 1.
        keyState &= -1 - buttonCode;
    }

    /**
     * stop() ends the update loop, so the alert is the last thing shown.
     */
    public void showError(String errorStr) {
        stop();
        Alert alert=new Alert("fatal error!", errorStr, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
    }

    public void stop() {
        running=false;
        System.gc();
   }

     /**
      * Fixed 65 ms frame: the time spent in update() is measured and only the rest is slept, e.g. 20
      * ms of work sleeps 45 ms. Slower frames do not sleep.
      */
     public void run() {
		 long startTime;
		 int workTime;

        while(running) {
			startTime=System.currentTimeMillis();
			try {
				currentScreen.update();
			} catch(Exception e) {
				e.printStackTrace();
			    // showError sets running to false, so the loop ends once this frame's sleep is
			    // done.
			    showError(e.toString());
			}
			workTime=(int)(System.currentTimeMillis()-startTime);
			if(workTime<65) try { Thread.sleep(65-workTime); } catch(Exception ex) { };
         }
     }

     public void init() { }



    /**
     * Builds seven tone-format sounds from the pak entries "0.sound" to "6.sound". If one fails,
     * its slot stays null, and startSound and stopSoundClip swallow the resulting exception.
     */
    public void loadSounds() {
        sounds=new Sound[7];
        for(int i=0;i<7;i++) {
            try {
                sounds[i]=new Sound(readResource(i+".sound"),Sound.FORMAT_TONE);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void playSoundAt(int soundNumber, int loopCount) {
        startSound(soundNumber, loopCount);
    }

    public static void stopSoundAt(int soundNumber) {
        stopSoundClip(soundNumber);
    }

    public static void stopMusic() {
        stopSoundAt(0);
    }

    /**
     * Plays only while option flag 1 is on; any failure, including an index out of range, is
     * ignored.
     */
    public static void startSound(int soundNumber, int loopCount) {
        try {
            if(OptionsMenu.isOptionOn((byte)1))
                sounds[soundNumber].play(loopCount);
        } catch(Exception ex) { }
    }

    public static void stopSoundClip(int soundNumber) {
        try {
            sounds[soundNumber].stop();
        } catch(Exception ex) { }
    }

    /**
     * Pak layout: an int that is skipped, then the directory size in bytes, then one 32-byte entry
     * per resource. Each entry holds a 24-byte name padded for trim(), an int offset from the
     * start of the file and an int size. A 96-byte directory therefore holds three entries.
     */
    public static void loadPak(String name) throws Exception {
        // This compares references, so only the same String object skips the reload.
        if(name==currentPak) return;
        closePak();
        pakNames=null;
        pakOffsets=pakSizes=null;
        pakPos=0;
        currentPak=name;
        InputStream in=App.instance.getClass().getResourceAsStream(name);
        DataInputStream data=new DataInputStream(in);
        data.readInt();
        int numBytes=data.readInt();
        pakNames=new String[numBytes/32];
        pakOffsets=new int[numBytes/32];
        pakSizes=new int[numBytes/32];
        int p=0;
        byte[] buffer=new byte[24];
        for(int count=0;count<numBytes;) {
            count+=32;
            data.readFully(buffer);
            pakNames[p]=new String(buffer).trim();
            pakOffsets[p]=data.readInt();
            pakSizes[p]=data.readInt();
            p++;
        }
        data.close();
    }

    /**
     * Does a linear search by name and returns null when nothing matches; loadPak must have run
     * first. The stream only moves forward, so reading entries in increasing offset order reuses
     * one open stream.
     */
    public static byte[] readResource(String name) throws Exception {
        for(int i=0;i<pakNames.length;i++) {
            if(name.equals(pakNames[i])) {
                // The target lies behind the stream position (or no stream is open), so the pak is
                // reopened and skipped from its start.
                if(pakStream==null || pakPos>pakOffsets[i]) {
                    closePak();
                    pakStream=new DataInputStream(App.instance.getClass().getResourceAsStream(currentPak));
                    pakStream.skip(pakOffsets[i]);
                } else {
                    if(pakPos<=pakOffsets[i]) pakStream.skip(pakOffsets[i]-pakPos);
                }
                byte[] data=new byte[pakSizes[i]];
                pakStream.readFully(data);
                // Records where the stream now stands, so the next call can skip forward from
                // here.
                pakPos=pakOffsets[i]+pakSizes[i];
                return data;
            }
        }
        return null;
    }

    public static void closePak() {
        try {
            if(pakStream!=null) {
                pakStream.close();
                pakStream=null;
            }
        } catch(Exception ex) { }
    }




    /**
     * Holds 91 entries read with 10 fraction bits, falling from 1024 at index 0 to 0 at index 90;
     * sin and cos index it by degree offsets.
     */
    public static final int[] sineTable=new int[] {1024,1024,1023,1023,1022,1020,1018,1016,1014,1011,1008,1005,1002,998,994,989,984,979,974,968,962,956,949,943,935,928,920,912,904,896,887,878,868,859,849,839,828,818,807,796,784,773,761,749,737,724,711,698,685,672,658,644,630,616,602,587,573,558,543,527,512,496,481,465,449,433,416,400,384,367,350,333,316,299,282,265,248,230,213,195,178,160,143,125,107,89,71,54,36,18,0};

    /**
     * Multiplies two values with 10 fraction bits, dropping 5 bits of each first: 2.0 times 3.0
     * (2048 and 3072) gives 6144, 6.0.
     */
    public static int multiply(int a, int b) {
        return (a>>5)*(b>>5);
    }

    /**
     * Divides by the whole part of a 10-fraction-bit scale, so scaleDown(3000, 2048) is 1500. A
     * scale below 1024 has whole part 0 and returns value unchanged rather than dividing by zero.
     */
    public static int scaleDown(int value, int scale) {
        if((scale>>10)==0) return value;
        return value/(scale>>10);
    }

    /**
     * Angles are whole degrees, reduced by %360. Up to 90 the table is read backwards from 90, so
     * sin(30) is sineTable[60], 512; past 90 it is read forwards, so sin(120) is sineTable[30],
     * 887. The second half repeats this negated.
     */
    public static int sin(int input) {
        input%=360;
        if(input<180) {
            if(input>90) return sineTable[input-90];
            return sineTable[90-input];
        } else {
            input-=180;
            if(input>90) return -sineTable[input-90];
            return -sineTable[90-input];
        }
    }

    /**
     * Reads the table forwards from 0, so cos(30) is sineTable[30], 887. cos(120) is
     * -sineTable[60], -512, and cos(200) becomes 20 after subtracting 180 and gives
     * -sineTable[20], -962.
     */
    public static int cos(int input) {
        input%=360;
        if(input<180) {
            if(input>90) return -sineTable[180-input];
            return sineTable[input];
        } else {
            input-=180;
            if(input>90) return sineTable[180-input];
            return -sineTable[input];
        }
    }

    /**
     * Runs eight averaging steps from the guess (input + 1.0) / 2, each using scaleDown to divide
     * input by the guess's whole part. For input 4096 (4.0) the guesses go 2560, 2304, 2176, 2112,
     * 2080, 2064, 2056, 2052, 2050, which is close to 2.0.
     */
    public static int sqrt(int input) {
        int output;
        output=(input+1024)>>1;
        for(int i=0;i<8;i++) output=(output+scaleDown(input,output))>>1;
        return output;
    }
}
