/*
 * STAND-IN for the phone network's SMS service, for MicroEmulator. Not part of the game: no phone
 * build should carry it.
 *
 * MicroEmulator's Connector opens "sms://..." through the class org.microemu.cldc.sms.Connection; the
 * one in microemu-jsr-120 2.0.3 returns null from open(), so every send fails. This class replaces it when
 * it stands on the classpath before microemu-jsr-120. Each text message sent is appended to an
 * outbox as one line "SMS to <number>: <text>": to the file named by the system property
 * sms.outbox (UTF-8), or to standard output when that property is unset. Nothing is received.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

	private static final String SCHEME = "sms://";

	/** "sms://<number>" as given to Connector.open. */
	private String url;

	private boolean closed;

	/** Called by MicroEmulator's Connector, on a fresh instance, for every "sms:" name. */
	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		if (!name.startsWith(SCHEME) || name.length() == SCHEME.length()) {
			throw new IllegalArgumentException("the stand-in only sends, to sms://<number>: " + name);
		}
		url = name;
		return this;
	}

	public Message newMessage(String type) {
		return newMessage(type, url);
	}

	public Message newMessage(String type, String address) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("the stand-in sends text messages only: " + type);
		}
		Text m = new Text();
		m.address = address;
		return m;
	}

	public void send(Message message) throws IOException {
		if (closed) {
			throw new IOException("connection closed");
		}
		if (!(message instanceof Text)) {
			throw new IllegalArgumentException("not a message of this connection: " + message);
		}
		String address = message.getAddress();
		if (address == null || !address.startsWith(SCHEME) || address.length() == SCHEME.length()) {
			throw new IllegalArgumentException("no recipient: " + address);
		}
		String text = ((Text) message).getPayloadText();
		String line = "SMS to " + address.substring(SCHEME.length()) + ": " + (text == null ? "" : text);

		String outbox = System.getProperty("sms.outbox");
		if (outbox == null) {
			System.out.println(line);
			return;
		}
		synchronized (Connection.class) {
			Writer w = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8");
			try {
				w.write(line + "\n");
			} finally {
				w.close();
			}
		}
	}

	public void close() {
		closed = true;
	}

	// Required by MessageConnection; the game only sends.

	public int numberOfSegments(Message message) {
		return 1;
	}

	public Message receive() throws IOException {
		throw new IOException("the SMS stand-in does not receive");
	}

	public void setMessageListener(MessageListener listener) throws IOException {
		throw new IOException("the SMS stand-in does not receive");
	}

	/** The text message handed out by newMessage. */
	static final class Text implements TextMessage {
		String address;
		String text;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
