/*
 * Keeps two ten-row score tables: row 0 holds local scores, saved with the last player name in
 * record 1 of a record store, and row 1 is filled from a server reply. addScore places a new score
 * and asks for a name; saving it rewrites the record and then, depending on the static mode,
 * either offers an online submit or lists the scores. Online requests build a ScoreSubmitter with
 * this object set as ScoreSubmitter.listener, and handleResponse turns a reply into a list or an
 * error screen. The back command returns to the Screen and Displayable stored by addScore or
 * showMenu.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;



public class HighScore extends Screen implements CommandListener {

    /**
     * Defaults that the constructor replaces with the MIDlet's app properties when those are set.
     */
    public final String defaultUrl = "http://scores.example/hiscore/in", defaultGame = "PPG", defaultPortal = "Portal";
    public String portalCode = defaultPortal, gameCode = defaultGame, url = defaultUrl;
    public final String recordName = "PPG HighScore";
    public final String emptyName = TextTable.get(15);

    public final int maxEntries = 10;
    /**
     * When 1, saving a name goes on to the submit prompt; otherwise it goes straight to the score
     * list.
     */
    public static int mode = 1;
    public String[][] names;
    public int[][] scores;
    private Command backCommand = new Command(TextTable.get(39), Command.BACK, 1);
    /**
     * saveCommand and submitCommand share a label but are different objects, and commandAction
     * tells them apart by identity.
     */
    private Command saveCommand = new Command(TextTable.get(9), Command.BACK, 1);
    private Command submitCommand = new Command(TextTable.get(9), Command.SCREEN, 1);
    private Command noCommand = new Command(TextTable.get(10), Command.BACK, 1);
    public Displayable previous = null;
    public Screen previousScreen = null;
    public Form nameForm;
    /**
     * Table slot of the latest score placed by addScore (0 if none); submits send the row at this
     * slot.
     */
    public int rank;
    public TextField nameField;
    public String playerName = "";
    /**
     * Chooses the table row shown and the form title: 0 is local, 1 is online.
     */
    public byte viewMode;

    /**
     * Record 1 layout: ten pairs of int score and UTF name, then the UTF player name. If any
     * exception occurs, it is printed and the tables keep their empty defaults.
     */
    public HighScore() throws Exception {
        ScoreSubmitter.listener = this;
        String temp = GameCanvas.midlet.getAppProperty("ProvisionX-Highscore-gameCode");
        if(temp != null) gameCode = temp;
        temp = GameCanvas.midlet.getAppProperty("ProvisionX-Highscore-portalCode");
        if(temp != null) portalCode = temp;
        temp = GameCanvas.midlet.getAppProperty("ProvisionX-Highscore-Url");
        if(temp != null) url = temp;
        RecordStore rs = null;
        names = new String[2][maxEntries];
        scores = new int[2][maxEntries];
        for(int c=0;c<maxEntries;c++) {
            scores[0][c] = 0;
            names[0][c] = emptyName;
            scores[1][c] = 0;
            names[1][c] = emptyName;
        }
        try {
            rs = RecordStore.openRecordStore(recordName, true);
            // If the store does not hold exactly one record, it is deleted and recreated with one
            // record of empty rows, and the method returns before reading. This guarantees that
            // setRecord(1) in commandAction has a record to replace.
            if(rs.getNumRecords() != 1) {
                rs.closeRecordStore();
                RecordStore.deleteRecordStore(recordName);
                rs = RecordStore.openRecordStore(recordName, true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                for(int c=0;c<maxEntries;c++) {
                    dos.writeInt(0);
                    dos.writeUTF(emptyName);
                }
                dos.writeUTF(playerName);
                byte[] recordData = baos.toByteArray();
                rs.addRecord(recordData, 0, recordData.length);
                rs.closeRecordStore();
                return;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
            DataInputStream dis = new DataInputStream(bais);
            for(int c=0;c<maxEntries;c++) {
                scores[0][c] = dis.readInt();
                names[0][c] = dis.readUTF();
            }
            playerName = dis.readUTF();
            rs.closeRecordStore();
        } catch(Exception x) {
            System.out.println(x.toString());
            x.printStackTrace();
        }
    }

    /**
     * Offers submit or no; the answer arrives in commandAction.
     */
    public void showSubmitPrompt() {
        Form dialog = new Form(TextTable.get(31));
        dialog.append(TextTable.get(32));
        dialog.addCommand(submitCommand);
        dialog.addCommand(noCommand);
        dialog.setCommandListener(this);
        canvas.display.setCurrent(dialog);
    }


    public void commandAction(Command c, Displayable d) {
        if(c == saveCommand) {
            try {
                // An empty name shows an alert for one second and then returns to nameForm, so the
                // player must type something before anything is saved.
                playerName = nameField.getString();
                if(playerName.length()<=0) {
                    Alert alert=new Alert(TextTable.get(16), TextTable.get(18), null,AlertType.ERROR);
                    alert.setTimeout(1000);
                    canvas.display.setCurrent(alert, nameForm);
                    return;
                }
                nameForm = null;
                names[0][rank] = playerName;
                // The whole record is rewritten from row 0, along with the typed name, which
                // becomes the default for the next prompt. A failure here is only printed, and the
                // flow below still continues.
                RecordStore rs = RecordStore.openRecordStore(recordName, true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                for(byte c2=0;c2<maxEntries;c2++) {
                    dos.writeInt(scores[0][c2]);
                    dos.writeUTF(names[0][c2]);
                }
                dos.writeUTF(playerName);
                byte[] recordData = baos.toByteArray();
                rs.setRecord(1, recordData, 0, recordData.length);
                rs.closeRecordStore();
            } catch(Exception x) {
                System.out.println(x.toString());
                x.printStackTrace();
            }
            if(HighScore.mode == 1) {
                showSubmitPrompt();
                return;
            }
            showScores();
            return;
        }
        if(c == backCommand) {
            canvas.setScreen(previousScreen);
            canvas.display.setCurrent(previous);
            return;
        }
        // Shows a form with no commands while the request runs, then sends the local row at rank
        // as request type 1. Exceptions from creating the submitter are dropped, and the waiting
        // form stays on screen.
        if(c == submitCommand) {
            viewMode = 1;
            Form m = new Form(TextTable.get(31));
            m.append(TextTable.get(34));
            m.setCommandListener(this);
            canvas.display.setCurrent(m);
            try {
                new ScoreSubmitter(url, 1, gameCode, portalCode, names[0][rank], "group1", scores[0][rank] + "", GameScreen.characterNames[GameScreen.character]);
                return;
            } catch(Exception x2) {
                return;
            }
        }
        // Declining the submit shows the local list.
        if(c == noCommand) {
            viewMode = 0;
            showScores();

        }
    }

        public void update() {
        }

        public void paint(Graphics g) {
        }

        /**
         * Scans from the top for the first slot that the new score beats. Equal scores don't
         * displace, so a tie goes below the existing entry, and a score of 0 never enters a table
         * still full of zeros. With 500, 300, 100 stored, 300 lands at slot 2 and the form shows
         * place 3. The lower rows move down one, and the last row drops off.
         */
        public boolean addScore(int newScore, Displayable d, Screen previousScreen) {
                previous = d;
                this.previousScreen = previousScreen;
                for(byte c = 0; c<maxEntries; c++) {
                        if(newScore <= scores[0][c]) continue;
                        for(byte i = maxEntries - 1;i>c;i--) {
                                scores[0][i] = scores[0][i-1];
                                names[0][i] = names[0][i-1];
                        }
                        rank = c;
                        scores[0][c] = newScore;
                        nameForm = new Form(TextTable.get(16));
                        String[] tt = { "" + (c + 1), "" + newScore };
                        // The field allows at most 10 characters and is prefilled with the last
                        // saved player name.
                        nameField = new TextField(TextTable.format(17, tt), playerName, 10, TextField.ANY);
                        nameForm.append(nameField);
                        nameForm.addCommand(saveCommand); nameForm.setCommandListener(this);
                        canvas.setScreen(this);
                        canvas.display.setCurrent(nameForm);
                        return true;
                }
                return false;
        }

        /**
         * viewMode 1 shows a waiting form and sends request type 2 with the local row at rank;
         * viewMode 0 only lists the local table.
         */
        public void showMenu(byte viewMode, Displayable previousDisp, Screen hsScreen) {
                this.viewMode = viewMode;
                previous = previousDisp;
                previousScreen = hsScreen;
                if(this.viewMode == 1) {
                        Form m = new Form(TextTable.get(4));
                        m.append(TextTable.get(35));
                        canvas.display.setCurrent(m);
                        try {
                                new ScoreSubmitter(url, 2, gameCode, portalCode, names[0][rank], "group1", scores[0][rank] + "", GameScreen.characterNames[GameScreen.character]);
                        } catch(Exception x2) {
                        }
                        return;
                }
                showScores();
        }

    public void showScores() {
				Form m;
        if(viewMode == 0) m = new Form(TextTable.get(3));
								else m = new Form(TextTable.get(4));
						// Lists all ten rows of the chosen table, including rows still holding the
						// empty name.
						for(int c = 0; c<maxEntries; c++) m.append((c + 1) +
												". " + names[viewMode][c] + " - " + scores[viewMode][c] + '\n');
						m.addCommand(backCommand); 
						m.setCommandListener(this);
						canvas.display.setCurrent(m);
    }

        /**
         * Reply layout: long time, int code. Code 1 carries an int, the game code, a count, then
         * count pairs of UTF name and UTF score in decimal. Any other code, or a reply that can't
         * be read, is an error.
         */
        public void handleResponse(int mode, byte[] data) {
                try {
                        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                        long time = dis.readLong();
                        int response = dis.readInt();
                        switch(response) {
                                case 1:
                                        // The count and game code are read only to move the stream
                                        // to the rows.
                                        int neededCount = dis.readInt();
                                        String returnedGameCode = dis.readUTF();
                                        int count = dis.readInt();

                                        // The row count is capped at the table size. Rows after
                                        // the received ones keep their earlier values.
                                        if(count > maxEntries) count = maxEntries;
                                        for(int c=0;c<count;c++) {
                                                names[1][c] = dis.readUTF();
                                                // Scores arrive as decimal text. A value that isn't
                                                // a number throws into the catch and falls through
                                                // to the error handling below.
                                                scores[1][c] = Integer.parseInt(dis.readUTF());
                                        }
									showScores();
									return;
                                // Error codes carry an int and a message.
                                case 1001:
								case -1:
                                        // After the error fields are printed, break leads to the
                                        // same error handling as a failed reply.
                                        response = dis.readInt();
                                        String responseMsg = dis.readUTF();
                                        System.out.println(responseMsg);
                                        break;
                        }
                } catch(Exception error) {
                        error.printStackTrace();
                }
                // On any error mode 2 alerts and returns to the previous display, mode 1 offers
                // to submit again.
                Alert alert;
                if(mode == 2) {
                        alert = new Alert(TextTable.get(4), TextTable.get(36), null, AlertType.ERROR);
                        alert.setTimeout(1000);
                        canvas.display.setCurrent(alert, previous);
                        return;
                }
                // Modes other than 1 or 2 show nothing after an error.
                if(mode == 1) {
                        Form m = new Form(TextTable.get(31));
                        m.append(TextTable.get(33));
                        m.addCommand(submitCommand); m.addCommand(noCommand); m.setCommandListener(this);
                        canvas.display.setCurrent(m);
                }
        }

}
