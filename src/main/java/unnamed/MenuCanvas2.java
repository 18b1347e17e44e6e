/*
 * Shows the two-player lobby between the menu and an online game, and negotiates the start over
 * the network link. The constructor loads the next level, paints the screen and registers this
 * canvas as the packet listener, and onOpponentJoined marks the peer as present. Readiness travels
 * as packet 5: the first player to press ready waits, and when the other player's packet 5
 * arrives, that first side sends start packet 2 with the round count and a seed, then both switch
 * to the game screen. Packet 1, sent on key code -7 or received from the peer, closes the
 * connection and returns to the menu. paintMenu redraws the whole screen from the three flags and
 * AppState each time.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.TiledLayer;

public final class MenuCanvas2 extends GameCanvas implements DataHandler {

    private ScreenManager navigator = null;
    private Graphics screenGraphics = this.getGraphics();
    private Image backImage = null;
    private Image tileSheet = null;
    private Image buttonSheet = null;
    private Image selectorImage = null;
    private Image knifeImage = null;
    private Image minimapImage = null;
    private Image minimapTiles = null;
    private Image exchangeBack = null;
    private Graphics minimapGraphics = null;
    private TiledLayer boardLayer = null;
    private TiledLayer minimapLayer = null;
    /**
     * Frame layout for the 6×6 board: corners use tiles 1, 3, 7 and 9, edges use 2, 4, 6 and 8,
     * and the inside is filled with 5. Rows are indexed first.
     */
    private int[][] boardCells = {
        {1, 2, 2, 2, 2, 3},
        {4, 5, 5, 5, 5, 6},
        {4, 5, 5, 5, 5, 6},
        {4, 5, 5, 5, 5, 6},
        {4, 5, 5, 5, 5, 6},
        {7, 8, 8, 8, 8, 9},};
    /**
     * Set once the peer joins. Until then the waiting label is shown and ready presses are
     * ignored.
     */
    private boolean opponentJoined = false;
    /**
     * localReady belongs to this device and remoteReady is set by the peer's packet 5. Neither
     * flag is ever cleared in this class.
     */
    private boolean localReady = false;
    private boolean remoteReady = false;

    public MenuCanvas2(ScreenManager pNavigator) {
        // Passing false keeps key events reaching keyPressed, which handles leaving and readiness.
        super(false);
        this.setFullScreenMode(true);
        this.screenGraphics = getGraphics();
        navigator = pNavigator;

        opponentJoined = false;

        try {
            // The lobby previews the level after AppState.level. A load failure is only printed,
            // and painting goes on with whatever map data AppState holds.
            AppState.loadLevel(AppState.level + 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The screen is drawn only here, after a ready change and after a join; there is no
        // repaint loop.
        paintMenu();

        // Listen for incoming packets:
        NetworkLink.removeListener();
        NetworkLink.setListener(this);
    }

    private void paintMenu() {
        // Images and the board are loaded only on the first call, and later calls just redraw. A
        // failed load is printed and leaves the fields after it null.
        if (backImage == null) {
            try {
                backImage = Image.createImage("/mainback.png");
                tileSheet = Image.createImage("/frameTiled.png");
                buttonSheet = Image.createImage("/creategame.png");
                selectorImage = Image.createImage("/mainselector.png");
                knifeImage = Image.createImage("/knife.png");
                boardLayer = new TiledLayer(6, 6, tileSheet, 30, 30);

                int minimapType = 0;
                // Levels map in pairs onto minimap tile sets: levels 0–1 use set 0, 2–3 set 1, 4–5
                // set 2 and 6–8 set 3, and any other level keeps set 0.
                switch (AppState.level) {
                    case 0:
                    case 1:
                        minimapType = 0;
                        break;
                    case 2:
                    case 3:
                        minimapType = 1;
                        break;
                    case 4:
                    case 5:
                        minimapType = 2;
                        break;
                    case 6:
                    case 7:
                    case 8:
                        minimapType = 3;
                        break;
                }

                minimapTiles = null;
                minimapTiles = Image.createImage("/minimap" + minimapType + ".png");

                exchangeBack = Image.createImage("/exchangeback.png");

                // Initiallize board:
                for (int i = 0; i < 6; i++) {
                    for (int j = 0; j < 6; j++) {
                        // TiledLayer.setCell takes the column first, so j and i are swapped
                        // relative to boardCells[i][j].
                        boardLayer.setCell(j, i, boardCells[i][j]);
                    }
                }
                // Six 30-pixel tiles make a 180-pixel frame starting at (30,10).
                boardLayer.setPosition(30, 10);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        screenGraphics.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        boardLayer.paint(screenGraphics);
        // buttonSheet is a column of 49×13 labels chosen by row. Rows 4 and 5 are drawn at x 54
        // and x 158.
        screenGraphics.drawRegion(
                buttonSheet,
                0, 13 * 4, 49, 13, 0,
                54,
                195,
                Graphics.TOP | Graphics.LEFT);
        screenGraphics.drawRegion(
                buttonSheet,
                0, 13 * 5, 49, 13, 0,
                158,
                195,
                Graphics.TOP | Graphics.LEFT);

        // Selector boxes:
        screenGraphics.drawImage(selectorImage, 28, 211, Graphics.TOP | Graphics.LEFT);
        screenGraphics.drawImage(selectorImage, 136, 211, Graphics.TOP | Graphics.LEFT);

        // Knife between player names:
        screenGraphics.drawRegion(knifeImage, 16, 0, 16, 16, 0, 114, 219, Graphics.TOP | Graphics.LEFT);

        // Player names:
        Hud.drawText(screenGraphics, AppState.isHost ? AppState.playerName : AppState.peerName, 8, 40, 223, Graphics.TOP | Graphics.LEFT);
        // Together with the line above, this puts the host's name on the left at x 40 and the
        // joiner's on the right at x 150 on both devices, each cut to 8 characters.
        Hud.drawText(screenGraphics, AppState.isHost ? AppState.peerName : AppState.playerName, 8, 150, 223, Graphics.TOP | Graphics.LEFT);

        // Minimap layer:
        minimapLayer = null;
        // Each map cell becomes a 2×2-pixel tile, so the minimap measures 2*mapCols by 2*mapRows
        // pixels. mapData is indexed row first.
        minimapLayer = new TiledLayer(AppState.mapCols, AppState.mapRows, minimapTiles, 2, 2);
        for (int i = 0; i < AppState.mapRows; i++) {
            for (int j = 0; j < AppState.mapCols; j++) {
                minimapLayer.setCell(j, i, AppState.mapData[i][j]);
            }
        }

        // Minimap:
        //========
        minimapImage = null;
        minimapGraphics = null;
        // The layer is rendered once into an image of its own size, which is then centred on
        // (150,50), and the layer is dropped.
        minimapImage = Image.createImage(minimapLayer.getWidth(), minimapLayer.getHeight());
        minimapGraphics = minimapImage.getGraphics();
        minimapLayer.paint(minimapGraphics);
        minimapLayer = null;
        screenGraphics.drawImage(minimapImage, 150, 50, Graphics.VCENTER | Graphics.HCENTER);

        // Exchanges:
        //==========
        for (int i = 0; i < 3; i++) {
            screenGraphics.drawImage(
                    exchangeBack,
                    46,
                    98 + 21 * i,
                    Graphics.TOP | Graphics.LEFT);
        }

        // Middle menu buttons:
        for (int i = 0; i < 4; i++) {
            // Label 0 sits alone at y 39. Labels 1 to 3 follow in 21-pixel steps at y 100, 121 and
            // 142, just below the exchange boxes at 98, 119 and 140.
            if (i == 0) {
                screenGraphics.drawRegion(
                        buttonSheet,
                        0, 13 * i, 49, 13, 0,
                        56,
                        39,
                        Graphics.TOP | Graphics.LEFT);
            } else {
                screenGraphics.drawRegion(
                        buttonSheet,
                        0, 13 * i, 49, 13, 0,
                        56,
                        79 + 21 * i,
                        Graphics.TOP | Graphics.LEFT);
            }
        }

        // Rounds number:
        Hud.drawNumber(0, false, screenGraphics, AppState.onlineWaveCount, 2, 148, 102, Graphics.TOP | Graphics.LEFT);

        // Mode:
        int mode = 0;
        // A chapter other than easy, normal or hard falls back to the first icon. Icons are 13×13
        // cells from y 130, one column per mode.
        if (AppState.chapter == AppState.easy) {
            mode = 0;
        } else if (AppState.chapter == AppState.normal) {
            mode = 1;
        } else if (AppState.chapter == AppState.hard) {
            mode = 2;
        }
        screenGraphics.drawRegion(
                buttonSheet,
                13 * mode, 130, 13, 13, 0,
                148,
                121,
                Graphics.TOP | Graphics.LEFT);

        // Music:
        screenGraphics.drawRegion(
                buttonSheet,
                0, 13 * (AppState.musicOn ? 9 : 8), 49, 13, 0,
                148,
                142,
                Graphics.TOP | Graphics.LEFT);

        // Waiting label or ready status:
        if (!opponentJoined) {
            screenGraphics.drawRegion(
                    buttonSheet,
                    0, 13 * 11, 49, 13, 0,
                    129,
                    250,
                    Graphics.VCENTER | Graphics.HCENTER);
        } else {
            // Status slots follow the same host-left rule as the names. A ready player shows the
            // text "Ready"; otherwise this device shows label row 6 and the peer shows the waiting
            // row 11.
            if (localReady) {
                Hud.drawText(screenGraphics, "Ready", 6,
                        AppState.isHost ? 42 : 159,
                        247,
                        Graphics.TOP | Graphics.LEFT);
            } else {
                screenGraphics.drawRegion(
                        buttonSheet,
                        0, 13 * 6, 49, 13, 0,
                        AppState.isHost ? 42 : 159,
                        245,
                        Graphics.TOP | Graphics.LEFT);
            }

            if (remoteReady) {
                Hud.drawText(screenGraphics, "Ready", 6,
                        AppState.isHost ? 159 : 42,
                        247,
                        Graphics.TOP | Graphics.LEFT);
            } else {
                screenGraphics.drawRegion(
                        buttonSheet,
                        0, 13 * 11, 49, 13, 0,
                        AppState.isHost ? 159 : 42,
                        245,
                        Graphics.TOP | Graphics.LEFT);
            }
        }

        // Soft key label:
        screenGraphics.drawRegion(
                AppState.softKeyImage,
                25, 0,
                25, 13, 0,
                240, 320,
                Graphics.BOTTOM | Graphics.RIGHT);

        // Nothing reaches the display until the buffer is flushed here.
        this.flushGraphics();
    }

    public final void keyPressed(int pKeyCode) {
        // Key code -7 leaves the lobby: packet 1 tells the peer first, then the Bluetooth endpoint
        // for this role and the link are closed. Any failure is printed, and the return to the
        // menu happens anyway.
        if (pKeyCode == -7) {
            try {
                Packet writer = new Packet(1);
                NetworkLink.send(writer.toByteArray());
                if (AppState.isHost) {
                    BluetoothServer.getInstance().close();
                } else {
                    BluetoothClient.getInstance().close();
                }
                NetworkLink.removeListener();
                NetworkLink.shutdown();
                ConnectionIo.closeAll();
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppState.peerName = "";
            navigator.changeScreen(ScreenManager.MENU, null);
        }

        // Toggle ready status:
        if (pKeyCode == -5 || pKeyCode == -6 || pKeyCode == Canvas.KEY_NUM5) {
            // Ready takes effect only after the peer has joined, and it cannot be withdrawn. A
            // send failure is printed, but the local flag stays set.
            if (opponentJoined && !localReady) {
                localReady = true;
                paintMenu(); // the own "Ready" shows at once
                try {
                    Packet writer = new Packet(5);
                    NetworkLink.send(writer.toByteArray());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    /**
     * Drops every image, layer and graphics reference this canvas holds so they can be garbage
     * collected.
     */
    public final void releaseImages() {
        screenGraphics = null;
        backImage = null;
        tileSheet = null;
        buttonSheet = null;
        boardLayer = null;
        selectorImage = null;
        knifeImage = null;
        minimapImage = null;
        minimapTiles = null;
        minimapGraphics = null;
        minimapLayer = null;
        exchangeBack = null;
    }

    /**
     * The packet type is the first byte, and every branch ignores a null array.
     */
    public final void onBytes(byte[] pBytes) {
        // Disconnect packet:
        if (pBytes != null && pBytes[0] == 1) {
            // Teardown here shuts the link before closing the Bluetooth endpoint, the reverse of
            // keyPressed. Errors are printed and do not stop the return to the menu.
            try {
                // Stop receiving and close the connection:
                NetworkLink.removeListener();
                NetworkLink.shutdown();
                ConnectionIo.closeAll();

                if (AppState.isHost) {
                    BluetoothServer.getInstance().close();
                } else {
                    BluetoothClient.getInstance().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppState.peerName = "";
            navigator.changeScreen(ScreenManager.MENU, null);
            return;
        }

        // Game start:
        if (pBytes != null && pBytes[0] == 2) {
            try { // the host's rounds, and the seed of its shuffled wave order
                DataReader reader = new DataReader(pBytes);
                // The type byte is skipped, then the rounds and the seed are read in the order
                // startPacket writes them. Seeding AppState.random here reproduces the sender's
                // sequence, and a read error is printed while the game still starts.
                reader.readByte();
                AppState.onlineWaveCount = reader.readInt();
                AppState.random.setSeed(reader.readInt());
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppState.online = true;
            navigator.changeScreen(ScreenManager.GAME, null);
            return;
        }

        // Ready:
        if (pBytes != null && pBytes[0] == 5) {
            remoteReady = true;
            // localReady is already true only on the side that pressed first, so that side sends
            // the start packet and the other side starts when it receives it.
            if (localReady && remoteReady) {
                // Both ready, start the game:
                try {
                    Packet writer = new Packet(2);
                    NetworkLink.send(startPacket(writer));
                } catch (Exception e) {
                    e.printStackTrace();
                    onBytes(new byte[] { 1 }); // the peer cannot hear the start: leave the room, as when it leaves
                    return;
                }
                AppState.online = true;
                navigator.changeScreen(ScreenManager.GAME, null);
                return;
            } else {
                // Repaint for "ready" text:
                paintMenu();
            }
        }
    }

    /** Fills start packet [2]: the rounds, then a seed that the sender and the receiver both give
     *  AppState.random before GameScreen shuffles the online waves, so both play one order. */
    static byte[] startPacket(Packet writer) {
        // The write order must match the reads in onBytes: rounds first, then seed. The seed is
        // the low 32 bits of the current time in milliseconds.
        writer.writeInt(AppState.onlineWaveCount);
        int seed = (int) System.currentTimeMillis();
        writer.writeInt(seed);
        AppState.random.setSeed(seed);
        return writer.toByteArray();
    }

    /**
     * The lobby does not use text or code events.
     */
    public final void onText(String pInfo) {
    }

    public final void onCode(int pCode) {
    }

    /**
     * A null payload is ignored. Otherwise the listener is registered again and the screen redraws
     * with the join flag set, so the ready controls replace the waiting label.
     */
    public final void onOpponentJoined(Object[] data) {
        if (data != null) {
            opponentJoined = true;
            NetworkLink.removeListener();
            NetworkLink.setListener(this);
            paintMenu();
        }
    }
}
