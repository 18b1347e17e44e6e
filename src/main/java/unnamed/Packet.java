package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An outgoing packet: a type byte, then the values, in the order that DataReader reads them.
 */
public final class Packet {
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private DataOutputStream output = new DataOutputStream(buffer);

	public Packet(int type) {
		writeByte((byte) type);
	}

	public final void writeByte(byte b) {
		try {
			output.writeByte(b);
		} catch (IOException e) {
		}
	}

	public final void writeInt(int i) {
		try {
			output.writeInt(i);
		} catch (IOException e) {
		}
	}

	public final void writeString(String s) {
		try {
			output.writeUTF(s);
		} catch (IOException e) {
		}
	}

	public final byte[] toByteArray() {
		return buffer.toByteArray();
	}
}
