// Stand-in for the online high-score server, which can't be had here: a small HTTP server on a
// port of this machine that keeps the scores it is sent and answers with the best ten, in the
// layout the game's ScoreSubmitter writes and HighScore.handleResponse reads.
// Start: java stubs/server/ScoreServer.java [port]   (the port defaults to 8642, as in App.jad)

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer implements HttpHandler {
    private final HttpServer server;
    /** Per pair of codes the request names, the entries sent, best first: {name, score}. */
    private final Map<String, List<String[]>> tables = new HashMap<String, List<String[]>>();

    public ScoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        new ScoreServer(port);
        System.out.println("score server on port " + port);
    }

    public void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        try {
            reply = answer(read(exchange.getRequestBody()));
        } catch (Exception ex) {
            reply = error(-1, "bad request: " + ex);
        }
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /**
     * Request: int type (1 adds the entry, 2 only asks), two UTF codes (game, portal), then UTF
     * key/value pairs to the end. Reply: long time, int 1, int entries kept, UTF game code, int
     * count, then count pairs of UTF name and UTF score.
     */
    byte[] answer(byte[] request) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
        int type = in.readInt();
        String game = in.readUTF() + "/" + in.readUTF();
        Map<String, String> fields = new HashMap<String, String>();
        while (in.available() > 0)
            fields.put(in.readUTF(), in.readUTF());
        if (type != 1 && type != 2)
            return error(1001, "unknown request type " + type);
        List<String[]> table;
        synchronized (tables) {
            table = tables.get(game);
            if (table == null) {
                table = new ArrayList<String[]>();
                tables.put(game, table);
            }
            if (type == 1) {
                String name = fields.get("playerName");
                String score = fields.get("score");
                if (name == null || score == null)
                    return error(1001, "playerName and score are needed");
                int value = Integer.parseInt(score);
                int at = 0;
                while (at < table.size() && Integer.parseInt(table.get(at)[1]) >= value)
                    at++;
                table.add(at, new String[] { name, score });
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeLong(System.currentTimeMillis());
            out.writeInt(1);
            out.writeInt(table.size());
            out.writeUTF(game.substring(0, game.indexOf('/')));
            int count = Math.min(10, table.size());
            out.writeInt(count);
            for (int i = 0; i < count; i++) {
                String[] entry = table.get(i);
                out.writeUTF(entry[0]);
                out.writeUTF(entry[1]);
            }
            return bytes.toByteArray();
        }
    }

    static byte[] error(int code, String message) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeLong(System.currentTimeMillis());
        out.writeInt(code);
        out.writeInt(code);
        out.writeUTF(message);
        return bytes.toByteArray();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1)
            bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }
}
