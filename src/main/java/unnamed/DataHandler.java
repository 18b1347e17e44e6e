/*
 * Callback interface whose implementers receive data as text, an integer code, or raw bytes.
 */
package unnamed;

public interface DataHandler {
	public void onText(String text);
	public void onCode(int code );
	public void onBytes(byte[] data);
}
