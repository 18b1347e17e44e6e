/*
 * Finds nearby Bluetooth devices, searches them for a service and opens a stream connection to the
 * service the user picks, all on the thread begun by startThread. run holds the object's monitor
 * and waits twice: first until inquiryCompleted signals the end of discovery, then, after sending
 * code 2, until selectDevice supplies selectedIndex. Between the waits it searches the kept
 * devices one at a time, using the searching flag that serviceSearchCompleted clears. The
 * DataHandler gets codes 0, 2, 4 or -1 and service text. close cancels the work, empties the lists
 * and drops the singleton.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.StreamConnection;

// 蓝牙客户端类 扫描并连接蓝牙服务
public final class BluetoothClient implements Runnable, DiscoveryListener {

	public DataHandler listener = null;
	private LocalDevice localDevice = null;
	private DiscoveryAgent discoveryAgent = null;
	private UUID serviceUuid = new UUID("F1E2D0C0B0A000908070605040302010", false); // 服务UUID
	private String connectionUrl = null;
	private StreamConnection connection = null;
	private DataOutputStream outStream = null;
	private DataInputStream inStream = null;
	private int[] searchTransactions;
	private static BluetoothClient instance = null;
	private Thread thread = null;
	private boolean cancelled = false;
	private volatile boolean searching = false;
	private int searchIndex = 0;
	private boolean connected = false;
	private Vector devices = new Vector();
	private Vector serviceRecords = new Vector();
	private Vector serviceNames = new Vector();
	public int selectedIndex = 0;

	// 获取蓝牙客户端实例
	public static BluetoothClient getInstance() {
		if (instance == null) {
			instance = new BluetoothClient();
		}
		return instance;
	}

	// 启动蓝牙客户端线程
	public final void startThread() {
		thread = new Thread(this);
		thread.start();
	}

	// 私有构造函数 初始化取消标志
	private BluetoothClient() {
		cancelled = false;
	}

	// 蓝牙客户端主线程方法 设备发现、服务搜索和连接（在startThread中被调用）
	public final synchronized void run() {
		try {
			this.localDevice = LocalDevice.getLocalDevice();
			this.discoveryAgent = this.localDevice.getDiscoveryAgent();
			this.discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
			// run is synchronized, so inquiryCompleted cannot enter its synchronized block until
			// this wait releases the monitor, and the completion notice cannot be lost before the
			// wait begins.
			wait();
			if (cancelled) {
				System.out.println("client end2");
				return;
			}
			int deviceCount = devices.size();
			if (deviceCount <= 0)
				return;
			// A service must match both the short UUID 0x1101 and serviceUuid. Attributes 0x1111
			// and 0x1112 are requested so that servicesDiscovered can read one text for onText and
			// one name for serviceNames.
			UUID[] uuidSet = new UUID[2];
			uuidSet[0] = new UUID(0x1101);
			uuidSet[1] = serviceUuid;
			int[] attributeIds = { 0x1111, 0x1112 };
			searchTransactions = new int[deviceCount];
			searchIndex = 0;
			// Example with two devices: device 0 is searched and the loop polls every 500 ms until
			// its search completes. Device 1 is searched next, and the loop ends only after that
			// last search clears searching.
			while (searchIndex < deviceCount || searching) { // 等最后一个设备的服务搜索结束
				if (!searching && searchIndex < deviceCount) {
					searching = true; // 先置位：搜索可能在searchServices返回前就结束
					try {
						searchTransactions[searchIndex] = discoveryAgent.searchServices(
								attributeIds,
								uuidSet,
								(RemoteDevice) devices.elementAt(searchIndex),
								this
						);
					} catch (NullPointerException e) {
						e.printStackTrace();
						searching = false;
					}
					searchIndex++;
				}
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			listener.onCode(2);
			wait();
			if (cancelled) return;
			// serviceRecords holds every device's records in arrival order, which matches the
			// order of serviceNames, so an index chosen from the names picks the matching record.
			ServiceRecord selectedRecord = (ServiceRecord) serviceRecords.elementAt(selectedIndex);
			connectionUrl = selectedRecord.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
			if (connectionUrl != null) {
				connection = (StreamConnection) Connector.open(connectionUrl);
				outStream = ((OutputConnection) connection).openDataOutputStream();
				inStream = ((InputConnection) connection).openDataInputStream();
				ConnectionIo.setStreams(inStream, outStream, connection);
				listener.onCode(4);
				connected = true;
			} else {
				listener.onCode(-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onCode(-1);
			}
		}
		System.out.println("client end");
	}

	// 设备发现回调 添加扫描到的设备
	public final void deviceDiscovered(RemoteDevice device, DeviceClass devClass) {
		if (devClass.getMajorDeviceClass() == 0x200) {
			devices.addElement(device);
		}
	}

	// 设备查询完成回调
	public final void inquiryCompleted(int discType) {
		synchronized (this) {
			notifyAll();
		}
		if (listener != null) {
			listener.onCode(0);
		}
	}

	// 服务搜索完成回调
	public final void serviceSearchCompleted(int transID, int respCode) {
		// The flag is cleared whatever the response code, so a failed or empty search still lets
		// the loop go on.
		searching = false;
	}

	// 服务发现回调 添加服务记录和服务名称
	public final void servicesDiscovered(int transID, ServiceRecord[] records) {
		for (int i = 0; i < records.length; i++) {
			serviceRecords.addElement(records[i]);
			listener.onText((String) records[i].getAttributeValue(0x1111).getValue());
			serviceNames.addElement((String) records[i].getAttributeValue(0x1112).getValue());
		}
	}

	// 选择设备并通知线程
	public final void selectDevice(int index) {
		// This call has no effect once connected. Otherwise it wakes run's second wait, which then
		// reads selectedIndex; because run holds the monitor, the block waits until run reaches
		// that wait.
		if (!connected) {
			selectedIndex = index;
			synchronized (this) {
				notifyAll();
			}
		}
	}

	// 获取指定索引的服务名称
	public final String getServiceName(int index) {
		return (String) serviceNames.elementAt(index);
	}

	// 关闭蓝牙客户端，清理资源
	public final void close() {
		// cancelled is set first so that run stops after a notify-driven wake, while interrupt
		// breaks a wait or sleep.
		cancelled = true;
		if (thread != null) {
			thread.interrupt();
		}
		this.listener = null;
		if (discoveryAgent != null) {
			discoveryAgent.cancelInquiry(this);
		}
		if (searchTransactions != null && searchTransactions.length > 0) {
			discoveryAgent.cancelServiceSearch(searchTransactions[searchTransactions.length - 1]);
		}
		discoveryAgent = null;
		localDevice = null;
		if (devices != null) devices.removeAllElements();
		if (serviceRecords != null) serviceRecords.removeAllElements();
		if (serviceNames != null) serviceNames.removeAllElements();
		devices = null;
		serviceRecords = null;
		serviceNames = null;
		serviceUuid = null;
		connectionUrl = null;
		if (connection != null) {
			try {
				connection.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			connection = null;
		}
		if (inStream != null) {
			try {
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			inStream = null;
		}
		if (outStream != null) {
			try {
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			outStream = null;
		}
		if (thread != null)
			System.out.println(thread.isAlive());
		// The lists are already null at this point, so this object cannot run again; getInstance
		// builds a fresh client next time.
		instance = null;
	}

	// 清空设备列表、服务记录和服务名称
	public final void clearLists() {
		devices.removeAllElements();
		serviceRecords.removeAllElements();
		serviceNames.removeAllElements();
	}
}
