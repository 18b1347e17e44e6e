/*
 * Runs the host-side lobby: the constructor registers this screen as the handler of the
 * BluetoothServer singleton, starts it and draws the frame, both player names, a minimap built
 * from AppState.mapData, the wave, difficulty and music settings, and a waiting or ready label.
 * When the server reports a connection, onCode starts the NetworkLink reader thread, which passes
 * each received packet to onBytes on its own thread. Tag 0 stores the peer name and marks the
 * lobby ready, and tag 1 tears the links down and restarts the server. keyPressed either sends the
 * start packet and switches to the game, or notifies the peer, closes everything and returns to
 * the menu. Both threads change session only while holding this object's lock.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

import com.miralor.DefenceMidlet;

/**
 * 호스트 쪽 대기실 화면입니다.
 *
 * 미니맵과 설정 값을 보여 주고, 상대가 접속해 이름을 보내면
 * 확정 키로 게임을 시작할 수 있습니다.
 */
public final class LobbyCanvas extends GameCanvas implements DataHandler {
	private ScreenManager controller = null; /* application controller */
	private Image backImage = null; /* background */
	private Image tilesImage = null; /* frame tile sheet */
	private Image menuSheet = null; /* lobby labels */
	private Image selectorImage = null; /* selector box */
	private Image knifeImage = null; /* knife icon */
	private BluetoothServer session = null; /* host-side server */
	private Graphics graphics = getGraphics(); /* drawing surface */
	private Image mapImage = null; /* rendered minimap */
	private Image miniMapTiles = null; /* theme tiles for selected wave */
	private Image exchangeImage = null; /* panel background */
	private Graphics mapGraphics = null; /* temporary preview graphics context */
	private TiledLayer tileLayer = null; /* decorative frame */
	private TiledLayer miniMapLayer = null; /* selected wave preview */
	/**
	 * Set only after a tag-0 packet's name has been read; it gates the confirm key, the ready
	 * label and the left soft key, and tag 1 clears it.
	 */
	private boolean loaded = false; /* client profile received */
	/**
	 * Once true, keyPressed ignores every key; only a failed start send clears it again.
	 */
	private boolean closing = false; /* prevents duplicate transitions/cleanup */
	/**
	 * Indexed [row][column]: 1, 3, 7 and 9 sit at the corners, 2, 4, 6 and 8 along the edges, and
	 * 5 fills the inside of the 6x6 frame.
	 */
	private int[][] mapCells = { /* lobby frame layout */
			{ 1, 2, 2, 2, 2, 3 }, { 4, 5, 5, 5, 5, 6 }, { 4, 5, 5, 5, 5, 6 },
			{ 4, 5, 5, 5, 5, 6 }, { 4, 5, 5, 5, 5, 6 }, { 7, 8, 8, 8, 8, 9 } };

	/**
	 * 서버를 시작하고 이 화면을 수신 대상으로 등록합니다.
	 */
	public LobbyCanvas(ScreenManager controller) {
		// Passing false keeps key events flowing to keyPressed.
		super(false);
		setFullScreenMode(true); // 전체 화면(풀 스크린) 설정
		this.graphics = getGraphics();
		this.controller = controller; // 컨트롤러 초기화
		session = null;
		session = BluetoothServer.getInstance();
		// The handler is set before start so that the first server callback already reaches this
		// screen.
		session.handler = this;
		session.start();

		render();
	}

	private void render() {
		// Images, the frame and the minimap tiles load only on the first render; later redraws
		// from either thread reuse them.
		if (backImage == null) {
			try {
				backImage = Image.createImage("/mainback.png");
				tilesImage = Image.createImage("/frameTiled.png");
				menuSheet = Image.createImage("/creategame.png");
				selectorImage = Image.createImage("/mainselector.png");
				knifeImage = Image.createImage("/knife.png");

				tileLayer = new TiledLayer(6, 6, tilesImage, 30, 30);

				// The level picks the minimap tile sheet in pairs: levels 0–1 use sheet 0, 2–3 use
				// 1, 4–5 use 2 and 6–8 use 3, so level 5 loads "/minimap2.png"; any other level
				// keeps 0.
				int waveThemeIndex = 0;
				switch (AppState.level) {
				case 0: {
					waveThemeIndex = 0;
					break;
				}
				case 1: {
					waveThemeIndex = 0;
					break;
				}
				case 2: {
					waveThemeIndex = 1;
					break;
				}
				case 3: {
					waveThemeIndex = 1;
					break;
				}
				case 4: {
					waveThemeIndex = 2;
					break;
				}
				case 5: {
					waveThemeIndex = 2;
					break;
				}
				case 6: {
					waveThemeIndex = 3;
					break;
				}
				case 7: {
					waveThemeIndex = 3;
					break;
				}
				case 8: {
					waveThemeIndex = 3;
					break;
				}
				}

				miniMapTiles = null;
				miniMapTiles = Image.createImage("/minimap" + waveThemeIndex + ".png");

				exchangeImage = Image.createImage("/exchangeback.png");

				// setCell takes (column, row), so the loop reads mapCells[y][x].
				for (int y = 0; y < 6; y++)
					for (int x = 0; x < 6; x++)
						tileLayer.setCell(x, y, mapCells[y][x]);

				tileLayer.setPosition(30, 10);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// release sets graphics to null, so a later redraw fetches a fresh one here.
		if (graphics == null)
			graphics = getGraphics();

		graphics.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		tileLayer.paint(graphics);
		graphics.drawRegion(menuSheet, 0, 52, 49, 13, Sprite.TRANS_NONE, 54, 195, Graphics.TOP | Graphics.LEFT);
		graphics.drawRegion(menuSheet, 0, 65, 49, 13, Sprite.TRANS_NONE, 158, 195, Graphics.TOP | Graphics.LEFT);

		graphics.drawImage(selectorImage, 28, 211, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(selectorImage, 136, 211, Graphics.TOP | Graphics.LEFT);

		graphics.drawRegion(knifeImage, 16, 0, 16, 16, Sprite.TRANS_NONE, 114, 219, Graphics.TOP | Graphics.LEFT);

		Hud.drawText(graphics, AppState.playerName, 8, 40, 223, Graphics.TOP | Graphics.LEFT); // 호스트 이름 출력.
		Hud.drawText(graphics, AppState.peerName, 8, 150, 223, Graphics.TOP | Graphics.LEFT); // 클라이언트 이름 출력.

		// 미니 맵 그리기
		miniMapLayer = null;
		// Rebuilt on every render with 2-pixel cells, so a 20x15 map becomes a 40x30 image drawn
		// centred at (150,50); the layer is dropped once it has been painted.
		miniMapLayer = new TiledLayer(AppState.mapCols, AppState.mapRows, miniMapTiles, 2, 2);
		for (int y = 0; y < AppState.mapRows; y++)
			for (int x = 0; x < AppState.mapCols; x++)
				miniMapLayer.setCell(x, y, AppState.mapData[y][x]);

		mapImage = null;
		mapGraphics = null;
		mapImage = Image.createImage(miniMapLayer.getWidth(), miniMapLayer.getHeight());
		mapGraphics = mapImage.getGraphics();

		miniMapLayer.paint(mapGraphics);
		miniMapLayer = null; // 레이어 강제 삭제.
		
		graphics.drawImage(mapImage, 150, 50, Graphics.VCENTER | Graphics.HCENTER);
		
		// Three panels at y 98, 119 and 140 sit behind the wave, difficulty and music values drawn
		// at 102, 121 and 142.
		for (int y = 0; y < 3; y++)
			graphics.drawImage(exchangeImage, 46, 98 + 21 * y, Graphics.TOP | Graphics.LEFT);

		// Label strip 0 goes above the minimap at y 39; strips 1–3 go beside the panels at 79 +
		// 21·y, which gives 100, 121 and 142.
		for (int y = 0; y < 4; y++) {
			if (y == 0)
				graphics.drawRegion(menuSheet, 0, 13 * y, 49, 13,
						Sprite.TRANS_NONE, 0 + 56, 0 + 39,
						Graphics.TOP | Graphics.LEFT );
			else
				graphics.drawRegion(menuSheet, 0, 13 * y, 49, 13,
						Sprite.TRANS_NONE, 0 + 56, 79 + 21 * y,
						Graphics.TOP | Graphics.LEFT );
		}
		
		Hud.drawNumber(0, false, graphics, AppState.onlineWaveCount, 2, 148, 102, Graphics.TOP | Graphics.LEFT);

		// The chapter selects a 13-pixel icon in the sheet's row at y 130: easy gives x 0, normal
		// 13 and hard 26; a chapter matching none of them shows the easy icon.
		int diff = 0;
		if(AppState.chapter == AppState.easy) diff = 0;
		else if(AppState.chapter == AppState.normal) diff = 1;
		else if(AppState.chapter == AppState.hard) diff = 2;
		
		graphics.drawRegion(menuSheet, 13 * diff, 13 * 10, 13, 13,
				Sprite.TRANS_NONE, 0 + 148, 0 + 121, Graphics.TOP | Graphics.LEFT ); // 난이도
		
		// The music label uses the strip at y 104 when music is off and at y 117 when it is on.
		graphics.drawRegion(menuSheet, 0, 13 * 8 + (AppState.musicOn ? 13 * 1 : 13 * 0), 49, 13,
				Sprite.TRANS_NONE, 0 + 148, 0 + 142,
				Graphics.TOP | Graphics.LEFT); //음악 설정
		
		// The ready strip at y 156 and the waiting strip at y 143 are centred at slightly
		// different x positions, 122 and 129.
		if (loaded)
			graphics.drawRegion(menuSheet, 0, 13 * 12, 49, 13,
					Sprite.TRANS_NONE, 0 + 122, 250, Graphics.VCENTER | Graphics.HCENTER);
		else 
			graphics.drawRegion(menuSheet, 0, 13 * 11, 49, 13,
					Sprite.TRANS_NONE, 0 + 129, 250, Graphics.VCENTER | Graphics.HCENTER);

		// The left soft key shows only once the peer has sent a name, which matches the confirm
		// key being ignored before that.
		if (loaded)
			graphics.drawRegion(AppState.softKeyImage, 0, 13 * (0), 25, 13,
					Sprite.TRANS_NONE, 0, 320, Graphics.BOTTOM | Graphics.LEFT);

		graphics.drawRegion(AppState.softKeyImage, 25, 13 * 0, 25, 13,
				Sprite.TRANS_NONE, 240, 320, Graphics.BOTTOM | Graphics.RIGHT);

		flushGraphics();
	}

	/**
	 * Drops only drawing resources; the server session and the network reader are left untouched.
	 */
	public final void release() {
		graphics = null;
		backImage = null;
		tilesImage = null;
		menuSheet = null;
		tileLayer = null;
		selectorImage = null;
		knifeImage = null;
		mapImage = null;
		miniMapTiles = null;
		mapGraphics = null;
		miniMapLayer = null;
		exchangeImage = null;
	}

	/**
	 * 상대가 준비되면 확정 키로 시작을 알리고, 오른쪽 소프트키로 대기실을 닫습니다.
	 */
	public final void keyPressed(int keyCode) {
		if(closing) return;
		// Codes -5, -6 and KEY_NUM5 all confirm.
		if (keyCode == -5 || keyCode == -6 || keyCode == Canvas.KEY_NUM5) { // 결정 키
			if (!loaded || closing) 
				return;
			// Set before sending, so a repeated press during the send does nothing.
			closing = true; // 중복 입력 방지

			try {
				Packet packet = new Packet(2);
				NetworkLink.send(MenuCanvas2.startPacket(packet));
			} catch (Exception e) {
				e.printStackTrace();
				closing = false;
				// A synthetic tag-1 packet reuses the peer-left path: it clears loaded, shuts the
				// reader and connections, restarts the server and redraws.
				onBytes(new byte[] { 1 }); // 시작을 못 보냈으면 상대가 나간 것처럼 다시 기다린다
				return;
			}
			// Set before switching, so later screens such as the result screen know the match was
			// online.
			AppState.online = true;
			controller.changeScreen(ScreenManager.GAME, null);

			
		} else if (keyCode == -7) { // 오른쪽 소프트키
			if (loaded) {
				try {
					try {
						// Packet 1 tells the peer the host is leaving; an IOException here is only
						// printed, so the teardown still runs.
						Packet packet = new Packet(1);
						NetworkLink.send(packet.toByteArray());
					} catch (IOException e) {
						e.printStackTrace();
					}
					AppState.peerName = "";
					
					// onBytes checks session for null under the same lock, so it will not restart
					// the server after this close.
					synchronized (this) { // 네트워크 스레드의 상대 퇴장 처리와 겹치지 않게
						session.close();
						session = null;
					}
					// shutdown calls interrupt on the stored instance, so getInstance first makes
					// sure one exists.
					NetworkLink.getInstance();
					NetworkLink.shutdown();
					ConnectionIo.closeAll();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				synchronized (this) {
					session.close();
					session = null;
				}
				NetworkLink.getInstance(); // 이름 전에 접속한 상대의 수신 스레드와 연결도 닫는다
				NetworkLink.shutdown();
				ConnectionIo.closeAll();
			}
			// closing is set after the switch, so any later key on this canvas is ignored.
			controller.changeScreen(ScreenManager.MENU, null);
			closing = true;
		}
	}

	/**
	 * 텍스트 수신은 사용하지 않습니다.
	 */
	public final void onText(String line) {
	}

	/**
	 * 연결이 되면 수신을 시작합니다.
	 */
	public final void onCode(int code) {
		// Code 4 means a peer has connected; the listener is set before the thread starts so that
		// the first packet reaches onBytes.
		if(code == 4) { // 연결되면 수신 스레드 시작
			NetworkLink.getInstance();
			NetworkLink.setListener(this);
			NetworkLink.getInstance().start();
		}
		if (code == -1) // 서버를 열지 못하면 화면이 뜬 뒤 오른쪽 소프트키처럼 나간다
			DefenceMidlet.display.callSerially(new Runnable() {
				public void run() {
					keyPressed(-7);
				}
			});
	}

	/**
	 * Called on the NetworkLink thread; byte 0 is the packet tag and any tag other than 0 or 1 is
	 * ignored.
	 */
	public final void onBytes(byte[] data) {
		if (data == null)
			return;

		if (data[0] == 0) {
			DataReader dr = new DataReader(data);

			try {
				// Skips the tag byte before reading the peer name.
				dr.readByte();
				AppState.peerName = dr.readString();
				dr.close();

				// Reached only if the name was read; on an IOException the screen is still
				// redrawn, but in the waiting state.
				loaded = true;
			} catch (IOException e) {
				e.printStackTrace();
			}

			render();
			return;
		} else if (data[0] == 1) {
			// The reader and connections are shut first; the server is then restarted under the
			// lock, but only if the soft-key exit has not already cleared session.
			loaded = false;
			NetworkLink.getInstance();
			NetworkLink.shutdown();
			ConnectionIo.closeAll();
			synchronized (this) {
				if (session == null) // 오른쪽 소프트키로 이미 나갔다
					return;
				session.close();
				AppState.peerName = "";
				session = null;
				
				session = null;
				// A new server is registered and started so the next peer can join this same
				// lobby.
				session = BluetoothServer.getInstance();
				session.handler = this;
				session.start();
			}
			render();
			return;
		}
	}
}
