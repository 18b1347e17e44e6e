/*
 * Reads values in order from an in-memory byte array through a DataInputStream over a
 * ByteArrayInputStream. Callers must read in the same order the values were written.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class DataReader
{
    private DataInputStream input          = null;
    private ByteArrayInputStream buffer = null;
    
    public DataReader(byte[] data)
    {
        this.buffer = new ByteArrayInputStream(data);
        this.input = new DataInputStream(this.buffer);
    }

    /**
     * Reads four bytes as a big-endian int.
     */
    public final int readInt() throws IOException
    {
        return this.input.readInt();
    }

    /**
     * Expects a two-byte length prefix followed by modified UTF-8 bytes.
     */
    public final String readString() throws IOException
    {
        return this.input.readUTF();
    }
    
    public final byte readByte() throws IOException
    {
        return this.input.readByte();
    }    
    
    public final void close() throws IOException
    {
        this.input.close();
        this.buffer.close();
        
        // With the fields nulled, any later read throws NullPointerException.
        this.input  = null;
        this.buffer = null;
    }
}
