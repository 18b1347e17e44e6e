package unnamed;

/**
 * 연결된 피어로부터 패킷 바이트를 수신하는 백그라운드 네트워크 판독기입니다.
 */
public final class NetworkLink extends Thread {
	public static boolean running = false; /* reader liveness flag */
	private static NetworkLink instance = null;
	private static DataHandler listener = null;
	private byte[] buffer = null;

	private NetworkLink() {
		// Creating an instance sets running back to true, which is why run also checks that it is
		// still the current instance.
		running = true;
	}

	/**
	 * 패킷 수신 스레드를 반환하며, 없으면 새로 만듭니다.
	 */
	public static NetworkLink getInstance() {
		if(instance == null) instance = new NetworkLink();
		return instance;
	}

	/**
	 * 다음 수신 패킷의 전달 대상을 설정합니다.
	 */
	public static void setListener(DataHandler listener) {
		NetworkLink.listener = listener;
	}

	/**
	 * 수신 패킷의 전달 대상을 지웁니다.
	 */
	public static void removeListener() {
		NetworkLink.listener = null;
	}

	public final void run() {
		for(; running && instance == this;) { // 종료 뒤 새 인스턴스가 running을 되살려도 옛 판독기는 멈춘다
			buffer = null;
			
			try {
				buffer = ConnectionIo.readAvailable();
			} catch (Exception e) {
				e.printStackTrace(); // 상대가 떨어지면 끊어진다.
				running = false;
				// A read failure stops the reader for good and reports -1 to the listener.
				if(listener != null) listener.onCode(-1);
				return;
			}
			// A null buffer means nothing arrived on this pass.
			if (buffer != null && listener != null) {
				try {
					listener.onBytes(buffer);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			buffer = null;

			try {
				// Polls roughly every 50 ms.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} // 잠시 쉰다
		}
	}

	/**
	 * 연결에 바이트를 씁니다.
	 */
	public static void send(byte[] data) throws Exception {
		ConnectionIo.writeBytes(data);
	}

	/**
	 * 수신 스레드를 중지합니다.
	 */
	public static void shutdown() {
		running = false;
		// instance must be non-null here; callers call getInstance first.
		instance.interrupt();
		listener = null;
		// Clearing instance makes the running reader's instance == this check fail.
		instance = null;
	}
}
