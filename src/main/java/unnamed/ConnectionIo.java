package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.StreamConnection;

/**
 * The Class ConnectionIo.
 */
public final class ConnectionIo {
	
	/** The input stream. */
	private static DataInputStream is = null;
	
	/** The output stream. */
	private static DataOutputStream os = null;
	
	/** The connection. */
	private static StreamConnection conn = null;
	
	/** The available size. */
	private static int availableSize = 0;
	
	/**
	 * Sets the streams.
	 * 
	 * @param dis the input stream.
	 * @param dos the output stream.
	 * @param st the connection
	 */
	public static final void setStreams(
			final DataInputStream dis,
			final DataOutputStream dos,
			final StreamConnection st) {
		is = dis;
		os = dos;
		conn = st;
	}
	
	/**
	 * Read bytes in buffer.
	 * 
	 * @return the byte[]
	 */
	public static final byte[] readAvailable() {
		try {
			availableSize = is.available();
			if (availableSize == 0) {
				return null;
			}
			byte[] b = new byte[is.readUnsignedShort()]; // one packet a read: reads no longer merge packets
			is.readFully(b);
			return b;
		} catch (IOException ie) {
			ie.printStackTrace();
			NetworkLink.running = false;
			return null;
		}
	}
	
	/**
	 * Write bytes to the output stream.
	 * 
	 * @param b the bytes
	 * 
	 * @throws IOException the exception
	 */
	public static final synchronized void writeBytes(final byte[] b) throws IOException {
		try {
			os.writeShort(b.length); // each packet goes with its length
			os.write(b);
			os.flush();
		} catch (IOException ie) {
			NetworkLink.running = false;
			ie.printStackTrace();
			throw new IOException();
		}
	}
	
	/**
	 * Close streams and connection.
	 */
	public static void closeAll() {
		if (conn != null) {
			try {
				conn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			conn = null;
		}
		
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			is = null;
		}
		
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			os = null;
		}
		
		// 스트림 닫기 실패하더라도 어쨌거나 여기서 모두 null 처리한다.
		is = null;
		os = null;
		conn = null;
	}
}
