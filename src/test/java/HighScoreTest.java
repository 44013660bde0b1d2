/*
 * Works the high-score flow through the emulated phone: the local table from menu entry 2, name
 * entry after a game over, the offer to submit, and the online table from a ScoreServer on the
 * port in the game's score URL. Ranking and reply parsing are also driven directly on the canvas's
 * HighScore. Tests that need the server start it before the name is saved and stop it in a finally
 * block; one test runs with no server so the network calls fail.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class HighScoreTest {
    /**
     * Expects a form whose first item is a TextField, types the name there and works OK, as a
     * player would.
     */
    static void save(String name) throws Exception {
        ((TextField) ((Form) Phone.shown()).get(0)).setString(name);
        Phone.command("OK");
    }

    /** Waits for the table of ten with this title. */
    static void awaitTable(final String title) throws Exception {
        // Waits in real time rather than stepping frames, because the table follows a network
        // reply; requiring ten items keeps a form that is still being filled from passing.
        Phone.await(title, new Phone.Condition() {
            public boolean holds() {
                Displayable d = Phone.shown();
                return title.equals(d.getTitle()) && ((Form) d).size() == 10;
            }
        });
    }

    static ScoreServer server() throws Exception {
        String url = Phone.canvas.highScore.url;
        int port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1, url.indexOf('/', 7)));
        return new ScoreServer(port);
    }

    @Test
    public void localTableShowsTenEntriesAndBackReturnsToMenu() throws Exception {
        List menu = Phone.menu();
        Phone.select(2);
        Form table = (Form) Phone.shown();
        assertEquals("High scores", table.getTitle());
        assertEquals(10, table.size());
        assertEquals("10. --- - 0\n", ((StringItem) table.get(9)).getText());
        Phone.command("Back");
        assertSame(menu, Phone.shown());
    }

    @Test
    public void nameEntryRefusesAnEmptyNameStoresTheTableAndNoShowsIt() throws Exception {
        // On wiped stores 500 beats every empty row, so the form offers rank 1.
        Form form = (Form) Phone.gameOver(500);
        assertEquals("New high score", form.getTitle());
        assertEquals("Rank 1 with 500 points. Your name:", ((TextField) form.get(0)).getLabel());
        save("");
        assertTrue(Phone.shown() instanceof Alert);
        assertEquals("Please enter a name.", ((Alert) Phone.shown()).getString());
        final Form again = form;
        Phone.await("name form again", new Phone.Condition() {
            public boolean holds() {
                return Phone.shown() == again;
            }
        });
        save("Ann");
        assertEquals("Submit score", Phone.shown().getTitle());
        Phone.command("No");
        assertEquals("High scores", Phone.shown().getTitle());
        assertTrue(Phone.text().startsWith("1. Ann - 500\n2. --- - 0"));
        Phone.command("Back");
        assertEquals(8, ((List) Phone.shown()).size());

        // Restarting without a wipe reads the stored table back; row 0 of names and scores is the
        // local table.
        Phone.start(false);
        assertEquals("Ann", Phone.canvas.highScore.names[0][0]);
        assertEquals(500, Phone.canvas.highScore.scores[0][0]);
    }

    @Test
    public void submitAndOnlineScoresShowTheServersTable() throws Exception {
        Phone.gameOver(700);
        ScoreServer server = server();
        try {
            save("Bea");
            Phone.command("OK");
            awaitTable("Online scores");
            assertTrue(Phone.text().startsWith("1. Bea - 700\n2. --- - 0"));
            Phone.command("Back");
            assertEquals(8, ((List) Phone.shown()).size());

            // menu() wipes the phone's stores, yet Bea still heads the online table, because that
            // list comes from the server, which keeps running.
            Phone.menu();
            Phone.select(3);
            awaitTable("Online scores");
            assertTrue(Phone.text().startsWith("1. Bea - 700\n"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void withTheServerDownOnlineScoresAlertsAndSubmitOffersRetry() throws Exception {
        // No server runs here, so fetching the online table shows an alert with text 36 and then
        // the menu again.
        final List menu = Phone.menu();
        Phone.select(3);
        Phone.await("alert", new Phone.Condition() {
            public boolean holds() {
                return Phone.shown() instanceof Alert;
            }
        });
        assertEquals(TextTable.get(36), ((Alert) Phone.shown()).getString());
        Phone.await("menu", new Phone.Condition() {
            public boolean holds() {
                return Phone.shown() == menu;
            }
        });

        Phone.gameOver(300);
        save("Cy");
        Phone.command("OK");
        // A failed submit offers a retry form whose text is entry 33; No then falls back to the
        // local table.
        Phone.await("retry", new Phone.Condition() {
            public boolean holds() {
                return Phone.shown() instanceof Form && Phone.text().equals(TextTable.get(33));
            }
        });
        Phone.command("No");
        assertEquals("High scores", Phone.shown().getTitle());
    }

    @Test
    public void newScoreTakesTheFirstPlaceItBeatsAndTiesRankBelow() throws Exception {
        HighScore table = Phone.start(true).highScore;
        int[] scores = { 500, 400, 300, 200, 100, 90, 80, 70, 60, 50 };
        for (int i = 0; i < 10; i++)
            table.scores[0][i] = scores[i];
        // 450 beats 400 but not 500, so it takes index 1 and the rows below shift down, dropping
        // the old 50; a false result means the score took no place.
        assertTrue(table.addScore(450, null, null));
        assertEquals(1, table.rank);
        assertEquals(400, table.scores[0][2]);
        assertEquals("the last drops off", 60, table.scores[0][9]);
        // The row is now 500, 450, 400, 300 and on to 60, so a second 400 goes after the existing
        // one at index 3, pushing 70 to the end, and 60 then beats nothing.
        assertTrue(table.addScore(400, null, null));
        assertEquals("a tie ranks below", 3, table.rank);
        assertFalse(table.addScore(60, null, null));
    }

    /**
     * Builds a reply in DataOutputStream form: a long and the code, then for code 1 a count, a
     * string, the count again and name-and-score string pairs running down from 1000; any other
     * code carries the code again and a message.
     */
    static byte[] reply(int code, int count) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(0);
        out.writeInt(code);
        if (code == 1) {
            out.writeInt(count);
            out.writeUTF("PPG");
            out.writeInt(count);
            for (int i = 0; i < count; i++) {
                out.writeUTF("P" + i);
                out.writeUTF("" + (1000 - i));
            }
        } else {
            out.writeInt(code);
            out.writeUTF("refused");
        }
        return bytes.toByteArray();
    }

    @Test
    public void replyFillsTheOnlineRowUpToTenAndErrorCodesAlertOrOfferRetry() throws Exception {
        List menu = Phone.menu();
        HighScore table = Phone.canvas.highScore;
        table.previous = menu;
        // Twelve entries arrive but a row holds ten, so row 1 ends with P9 at 1000 - 9 = 991; sync
        // lets the display changes from handleResponse be handled before each check.
        table.handleResponse(2, reply(1, 12));
        Phone.sync();
        assertEquals("P9", table.names[1][9]);
        assertEquals(991, table.scores[1][9]);
        assertEquals(10, ((Form) Phone.shown()).size());
        // With a first argument of 2 a failing reply alerts, as a failed fetch did; with 1 a code
        // other than 1 gives the retry form, as a failed submit did; a two-byte reply is too short
        // to read and alerts too.
        table.handleResponse(2, reply(-1, 0));
        Phone.sync();
        assertTrue(Phone.shown() instanceof Alert);
        table.handleResponse(1, reply(1001, 0));
        Phone.sync();
        assertEquals(TextTable.get(33), Phone.text());
        table.handleResponse(2, new byte[] { 0, 0 });
        Phone.sync();
        assertTrue("a short reply", Phone.shown() instanceof Alert);
        table.handleResponse(1, reply(7, 0));
        Phone.sync();
        assertEquals("an unknown code", TextTable.get(33), Phone.text());
    }
}
