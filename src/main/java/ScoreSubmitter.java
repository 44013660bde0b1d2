/*
 * Sends one score by HTTP POST on its own thread: the constructor writes the request id and a
 * series of UTF strings into a buffer, opens the connection and starts the thread, and run posts
 * the buffer, reads the whole response body and passes it with the request id to the static
 * listener. Any failure, a non-200 status included, is turned into a locally built error body with
 * code 1001, so the listener is called whether or not the request succeeded.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class ScoreSubmitter extends Thread {
	public static HighScore listener;
	public int requestId;
	private ByteArrayOutputStream buffer;
	private DataOutputStream out;
	private HttpConnection connection;

	public ScoreSubmitter(String url, int requestId, String portal, String game, String name, String group, String score, String girlName)
			throws Exception {
		this.requestId = requestId;
		buffer = new ByteArrayOutputStream();
		out = new DataOutputStream(buffer);
		connection = (HttpConnection) Connector.open(url);
		out.writeInt(requestId);
		out.writeUTF(game);
		out.writeUTF(portal);
		// Each field after the portal is written as a name string followed by its value.
		out.writeUTF("playerName");
		out.writeUTF(name);
		out.writeUTF("scoreGroup");
		out.writeUTF(group);
		out.writeUTF("score");
		out.writeUTF(score);
		out.writeUTF("ep-girlName");
		out.writeUTF(girlName);
		out.writeUTF("ap-returnScoreGroup");
		out.writeUTF(group);
		start();
	}

	// Builds a response in the server's format that carries an error code
	private byte[] errorPacket(int code, String message) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(bytes);
			data.writeLong(-1);
			data.writeInt(-1);
			data.writeInt(code);
			data.writeUTF(message != null ? message : "");
			return bytes.toByteArray();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public void run() {
		byte[] body = null;
		try {
			byte[] request = buffer.toByteArray();
			buffer.close();
			out.close();
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Length", Integer
					.toString(request.length));
			connection.setRequestProperty("Connection", "close");
			OutputStream requestStream = connection.openOutputStream();
			requestStream.write(request);
			requestStream.flush();
			requestStream.close();
			DataInputStream responseStream = connection.openDataInputStream();
			// The status is read after the input stream opens; a non-200 code throws with the code
			// as its message, which becomes the error text below.
			int responseCode = connection.getResponseCode();
			if (responseCode != 200) {
				responseStream.close();
				throw new Exception("" + responseCode);
			}
			ByteArrayOutputStream collected = new ByteArrayOutputStream();
			int b;
			while ((b = responseStream.read()) != -1) {
				collected.write(b);
			}
			body = collected.toByteArray();
			collected.close();
			responseStream.close();
		} catch (Exception ex) {
			body = errorPacket(1001, ex.getMessage());
			ex.printStackTrace();
		} finally {
			// Closing happens on both paths, before the listener runs.
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		if (listener != null) {
			listener.handleResponse(requestId, body);
		}
	}
}
