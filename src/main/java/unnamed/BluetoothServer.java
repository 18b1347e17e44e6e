/*
 * Runs a Bluetooth serial-port (RFCOMM) service that waits for one peer and hands the resulting
 * streams to ConnectionIo. getInstance creates the single server, and its constructor makes the
 * local device discoverable. start runs run on a new thread, which registers the service and
 * publishes the player's profile in its service record. It then blocks in acceptAndOpen until a
 * client connects and reports the outcome through handler.onCode: 4 after a connection, -1 on any
 * exception. handler must be set before start, because the success path calls it without a null
 * check. close tears everything down and clears the singleton.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

public final class BluetoothServer implements Runnable
{
    /**
     * Single shared server. close resets it to null, so the next getInstance builds a new one and
     * makes the device discoverable again.
     */
    private static BluetoothServer instance = null;
    public DataHandler handler = null;

    private LocalDevice localDevice = null;
    private String serviceName   = "TDServer";
    /**
     * The false argument selects the 128-bit (long) UUID form. The same value goes into the btspp
     * URL in run, so clients look for the service by it.
     */
    private UUID serviceUuid = new UUID("F1E2D0C0B0A000908070605040302010", false);
    private StreamConnectionNotifier notifier = null;
    private StreamConnection connection = null;
    private DataOutputStream output = null;
    private DataInputStream input = null;
    
    private Thread thread = null;
    
    public final static BluetoothServer getInstance()
    {
        if( instance == null )
        {
            instance = new BluetoothServer();
        }
        
        return instance;
    }
    
    public final void start()
    {
    	this.thread = new Thread(this);
    	this.thread.start();
    }
    
    /**
     * If the device is unavailable, the exception is only printed and localDevice may stay null.
     * run then throws at getRecord and reports -1 through the generic catch.
     */
    private BluetoothServer()
    {
        try
        {
            localDevice = LocalDevice.getLocalDevice();
            localDevice.setDiscoverable(DiscoveryAgent.GIAC);
        }
        catch(BluetoothStateException e)
        {
            e.printStackTrace();
        }    
    }

    public final void run()
    {
        try
        {
            notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + serviceUuid.toString() + ";name=" + serviceName);
            ServiceRecord record = localDevice.getRecord(notifier);
            // Custom attribute 0x1111 carries the bare name. 0x1112 carries name, gender, age,
            // level and chapter joined with '|', so a client reading the record gets the profile
            // before connecting.
            record.setAttributeValue(0x1111, new DataElement(DataElement.STRING, AppState.playerName));
            record.setAttributeValue(0x1112, new DataElement(DataElement.STRING, AppState.playerName + "|" + AppState.gender + "|" + AppState.age + "|" + AppState.level + "|" + AppState.chapter));
            // updateRecord must follow the attribute changes, or the published record keeps its
            // old values.
            localDevice.updateRecord(record);
            
            // Blocks this thread until a client connects. Only one connection is accepted per run.
            connection           = notifier.acceptAndOpen();
            output               = ((OutputConnection) connection).openDataOutputStream();
            input                = ((InputConnection) connection).openDataInputStream();
            
            ConnectionIo.setStreams(input, output, connection);
            
            this.handler.onCode(4);
            
            localDevice.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
        }
        catch(IOException e)
        {
            // The null check matters because close clears handler. A failure caused by close
            // shutting the notifier is therefore not reported.
            if (this.handler != null) this.handler.onCode(-1);
        }
        catch (Exception e) {
            if (this.handler != null) this.handler.onCode(-1);
        }
    }
    
    /**
     * handler is cleared before the notifier is closed, so if run is still blocked in
     * acceptAndOpen, the exception it gets is not passed on as -1. Each resource is closed on its
     * own, and a failure on one is printed and does not stop the others.
     */
    public final void close() {
    	if (this.thread != null)
    		this.thread.interrupt();
    	BluetoothServer.instance = null;
    	this.handler = null;
    	
        if(this.notifier != null)
        {
            try
            {
                this.notifier.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            
            this.notifier = null;
        }
        
        if(this.connection != null)
        {
            try
            {
                this.connection.close();
            }
            catch(IOException e)
            {
                e.printStackTrace(); 
            }
            
            this.connection = null;
        }

        if(this.input != null)
        {
            try
            {
                this.input.close();
            }
            catch(IOException e)
            {
                e.printStackTrace(); 
            }
            
            this.input = null;
        }
        
        if(this.output != null)
        {
            try
            {
                this.output.close();
            }
            catch(IOException e)
            {
                e.printStackTrace(); 
            }
            
            this.output = null;
        }
    }
}
