/*
 * Runs the main menu as an implicit List, along with an options form with four checkboxes and a
 * level-select list built up to the highest level reached. The four option flags and that level
 * are static, shared with other classes through isOptionOn and saveLevel. They are stored as a
 * two-byte record 1 in the "settings" store: byte 0 is a bitmask of the flags, and byte 1 is
 * maxLevel. commandAction finds the chosen item by comparing its text with menuItems, then starts
 * a game, opens a sub-screen or hands over to HighScore. Before a new game starts, release drops
 * the parent and game screens.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public class OptionsMenu extends Screen implements CommandListener {

    /**
     * Indexed by option number: GameCanvas.startSound checks flag 1, and the OK handler stops
     * music when flag 0 is off.
     */
    public static boolean[] optionFlags={true,true,true,true};
    public static byte maxLevel=0;

    public Command backCommand=new Command(TextTable.get(39),Command.BACK,1); 
    public Command okCommand=new Command(TextTable.get(9),Command.BACK,1);
    public String[] menuItems=new String[] {
        TextTable.get(1), TextTable.get(2), TextTable.get(3),
        TextTable.get(4), TextTable.get(5), TextTable.get(6),
        TextTable.get(7), TextTable.get(8) };
    public List mainList, levelList;
    public ChoiceGroup optionsGroup;
    public Form optionsForm;
    public Screen parent;
    public Displayable returnScreen;
    public GameScreen game;
    public boolean gameStarted=false, listReady=false, dirty=false;
    public int lastLevel=0;


    public OptionsMenu(Screen parent,Displayable returnScreen,GameScreen game) throws Exception {
        this.parent=parent;
        this.returnScreen=returnScreen;
        this.game=game;

        String[] text =new String[] {
            TextTable.get(27), TextTable.get(28),
            TextTable.get(29), TextTable.get(30) };
        optionsGroup=new ChoiceGroup("",Choice.MULTIPLE,text,null);
        for(int i=0;i<4;i++) optionsGroup.setSelectedIndex(i,optionFlags[i]);
        optionsForm=new Form(TextTable.get(5));
        optionsForm.append(optionsGroup);
        optionsForm.addCommand(okCommand); optionsForm.setCommandListener(this);

        mainList=new List(TextTable.get(0),List.IMPLICIT,menuItems,null);
        mainList.setCommandListener(this);
        // Back is offered only when there is a parent screen to return to.
        if(parent!=null) mainList.addCommand(backCommand);
        // Clears keys held when the menu opened, so they don't carry over into the game.
        canvas.keyState=0;
        listReady=true;
    }

    public void show() {
        canvas.display.setCurrent(mainList);
    }

    public static boolean isOptionOn(byte optionFlag) {
        return optionFlags[optionFlag];
    }

    /**
     * This only ever raises the stored level. It rewrites the whole record with the current flags,
     * using record 1 created by loadSettings, and ignores failures.
     */
    public static void saveLevel(int level) {
        if(level>maxLevel) {
            maxLevel=(byte)level;
            try {
                RecordStore rms=RecordStore.openRecordStore("settings",true);
                byte[] option={0,0};
                option[1]=maxLevel;
                for(int i=0;i<4;i++) if(optionFlags[i]) option[0]|=1<<i;
                rms.setRecord(1,option,0,2);
                rms.closeRecordStore();
            } catch(Exception ex) {
            }
        }
    }

    /**
     * The record is written only if some checkbox differs from its flag.
     */
    public void saveOptions() {
        boolean dirty=false;
        for(int i=0;i<4;i++) {
            if(optionsGroup.isSelected(i)!=optionFlags[i]) {
                dirty=true;
                optionFlags[i]=optionsGroup.isSelected(i);
            }
        }
        if(dirty) {
            try {
                RecordStore rms=RecordStore.openRecordStore("settings",true);
                byte[] option={0,0};
                option[1]=maxLevel;
                for(int i=0;i<4;i++) if(optionFlags[i]) option[0]|=1<<i;
                rms.setRecord(1,option,0,2);
                rms.closeRecordStore();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * On first run, the record is created from the default flags with level 0. Flags packed as
     * true, false, true, true give byte 0 = 1 | 4 | 8 = 13, and unpack back the same way. Any
     * failure leaves the static defaults in place.
     */
    public static void loadSettings() {
        try {
            RecordStore rms=RecordStore.openRecordStore("settings",true);
            byte[] option;
            if(rms.getNumRecords()==0) {
                option=new byte[] {0,0};
                for(int i=0;i<4;i++) if(optionFlags[i]) option[0]|=1<<i;
                rms.addRecord(option,0,2);
            } else {
                option=rms.getRecord(1);
            }
            rms.closeRecordStore();
            for(int i=0;i<4;i++) optionFlags[i]=(option[0]&(1<<i))!=0;
            maxLevel=option[1];
        } catch(Exception ex) {
        }
    }

    public void commandAction(Command c, Displayable d) {
        try {
            if(c==backCommand) {
                // Back from the main list leaves the menu: the parent Screen and the stored
                // Displayable come back, and keys are cleared. Back from any sub-screen returns to
                // the main list.
                if(d==mainList) {
                    canvas.setScreen(parent);
                    canvas.display.setCurrent(returnScreen);
                    canvas.keyState=0;
                } else {
                    canvas.display.setCurrent(mainList);
                }
            } else if(c==okCommand) {
                saveOptions();
                if(!isOptionOn((byte)0)) GameCanvas.stopMusic();
                canvas.display.setCurrent(mainList);

            } else if(c==List.SELECT_COMMAND) {
                if(d==levelList) {
                    // A negative index means nothing was selected, so the list closes without
                    // starting. Otherwise the index is the level number, counted from 0.
                    if(levelList.getSelectedIndex()>=0) {
                        GameCanvas.stopMusic();
                        GameScreen.resetProgress();
                        GameScreen.level=(byte)levelList.getSelectedIndex();
                        // The old screens are released before the loading screen takes over.
                        release();
                        canvas.setScreen(new LoadingScreen((byte)2));
                        canvas.display.setCurrent(canvas);
                        
					} else {
                        canvas.display.setCurrent(mainList);
					}
                    return;
				}

                // Items are matched by their displayed text, so two menu entries with the same
                // text would always run the first matching branch.
                String item=mainList.getString(mainList.getSelectedIndex());
                if(item.equals(menuItems[0])) {
                    release();
                    GameScreen.resetProgress();
                    canvas.setScreen(new LoadingScreen((byte)1));
                    GameCanvas.stopMusic();
                    canvas.display.setCurrent(canvas);
                    return;                    
                }
                if(item.equals(menuItems[1])) {
                    String[] levels=new String[maxLevel+1];
                    // Four levels per area, e.g. index 5 shows areaNames[1] + "-2".
                    for(int i=0;i<maxLevel+1;i++) levels[i]=GameScreen.areaNames[i/4]+"-"+(i%4+1);
                    levelList=new List(TextTable.get(2),Choice.IMPLICIT,levels,null);
                    levelList.addCommand(backCommand);
                    levelList.setCommandListener(this);
                    canvas.display.setCurrent(levelList);
                    return;
                }
                if(item.equals(menuItems[2])) {
                    // The main list and this menu are passed as the places that the high-score
                    // back command returns to.
                    canvas.highScore.showMenu((byte)0, mainList, this);
                    return;
                }
                if(item.equals(menuItems[3])) {
                    canvas.highScore.showMenu((byte)1, mainList, this);
                    return;
                }
                if(item.equals(menuItems[4])) {
                    canvas.display.setCurrent(optionsForm);
                    return;
                }
                if(item.equals(menuItems[5])) {
                    Form helpScreen=new Form(TextTable.get(6));
                    helpScreen.append(TextTable.get(12));
                    helpScreen.addCommand(backCommand);
                    helpScreen.setCommandListener(this);
                    canvas.display.setCurrent(helpScreen);
                    return;
                }
                if(item.equals(menuItems[6])) {
                    Form aboutScreen = new Form(TextTable.get(7));
                    aboutScreen.append(TextTable.get(13));
                    aboutScreen.addCommand(backCommand);
                    aboutScreen.setCommandListener(this);
                    canvas.display.setCurrent(aboutScreen);
                    return;
                }
                if(item.equals(menuItems[7])) {
                    // destroyApp is called before notifyDestroyed, and the static instance is
                    // cleared afterwards.
                    App.instance.destroyApp(true);
                    App.instance.notifyDestroyed();
                    App.instance=null;
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }



    public void update() throws Exception {
    }

    public void paint(Graphics g) {
    }

    /**
     * Releases the parent first, then the game. Clearing each reference keeps a second call from
     * releasing them twice.
     */
    public void release() {
        if(parent!=null) {
            parent.release();
            parent=null;
        }
        if(game!=null) {
            game.release();
            game=null;
        }
    }

}
