/*
 * Runs one level of a tower-defence game on a 240x320 GameCanvas. The constructor resets the
 * shared AppState, loads images and level and wave data, then starts a thread. Each pass of that
 * thread's run loop updates enemies, towers and effects, spawns waves, draws the map and overlays,
 * and sleeps to hold a frame delay. Key callbacks change screenState, which decides which panel
 * run draws and what the direction keys do; building, upgrading, selling and skills all spend
 * AppState.resources. Online, the class is also the DataHandler: it sends its base health and unit
 * positions every 20 frames and reacts to peer packets by redrawing the minimap, pausing, ending
 * the game or replaying a skill.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
*游戏主逻辑类
**/
public final class GameScreen extends GameCanvas implements Runnable, DataHandler {
	/**
	 * Built in the constructor from AppState.mapImage with 16x16 tiles. run paints it after
	 * translating by the camera offset, and placement checks query it through onBuildableTiles.
	 */
	public TileMap map = null;
	private boolean running = true;
	/**
	 * Fetched again in the constructor after setFullScreenMode, and set to null by clearResources,
	 * so run must not draw after that call.
	 */
	public Graphics graphics = getGraphics();
	/**
	 * Cursor position in screen pixels as {x, y}. handleInput keeps x in 0..216 and y in 0..248
	 * and scrolls the camera when the cursor sits at an edge.
	 */
	private int[] cursorPosition = { 120, 144 };
	/**
	 * Draws the cursor and doubles as a collision probe. Its collision rectangle is shifted by the
	 * negated camera offset, so collidesWith compares against towers in map coordinates while the
	 * sprite itself stays in screen coordinates.
	 */
	private Hero cursorSprite = null;
	/**
	 * Cleared when the opponent casts the silence skill. run counts silencedFrames and sets this
	 * back to true after more than 900 counted frames.
	 */
	private boolean skillsUsable = true;
	private int silencedFrames = 0;
	private Thread gameThread = null;
	/**
	 * Receives every changeScreen request: result, main menu, help and status check.
	 */
	private ScreenManager manager = null;// 主程序
	private Image minimapImage = null;// 小地图图片
	private TileMap minimapLayer = null;// 小地图图层
	private Graphics minimapGraphics = null;
	/**
	 * 1 means the online minimap is docked at the right edge (drawn at 240 - minimapX), 0 means
	 * docked at the left (drawn at minimapX - width).
	 */
	private int scrollDirection = 1;// 小地图滚动的方向
	/**
	 * Starts at the full image width in the constructor, so the minimap is fully shown. It shrinks
	 * by 6 per frame while sliding away and grows by 6 while sliding back.
	 */
	private int minimapX = 0;// 小地图滑出的宽度
	private boolean scrollLeft = false;// 小地图向左滚动
	private boolean scrollRight = false;// 小地图向右滚动
	private Image panelImage = null;
	private Graphics panelGraphics = null;
	private Image[] itemImages = new Image[7];
	private Image cloudImage = null;
	private boolean towerHit = false;// 标识指针所在的位置是否已有防御塔
	private boolean obstacleHit = false;// 标识指针所在的位置是否为障碍物
	private int animFrame = 0;
	private int hoverIndex = 0;// 指针所在的防御塔序号
	/**
	 * Static, so other code can raise it. towerHit, obstacleHit and the hover circle are
	 * recomputed only on frames where this is true, which happens after cursor moves, building,
	 * selling and some skills.
	 */
	public static boolean recheckCursor = true;// 需要重新检测指针所在的位置
	/**
	 * For a hovered tower these hold the top-left of the circle's bounding square in map
	 * coordinates, and run adds the camera offset when drawing. In skill targeting (state 5) run
	 * overwrites them with screen coordinates.
	 */
	private int hitX = 0;// 圆形圈的X坐标
	private int hitY = 0;// 圆形圈的Y坐标
	private int hitRadius = 0;// 圆形圈的半径
	/**
	 * Wall-clock times of the current frame, used to size the sleep that holds frameDelay.
	 */
	public long frameStart;
	public long frameEnd;
	public long frameElapsed;
	private boolean playerWon = true;
	/**
	 * KEY_NUM9 toggles between 65 and 30. Besides the sleep length, the value picks the draw path:
	 * 30 draws towers, enemies and items unsorted, and 65 draws them sorted by row.
	 */
	private int frameDelay = 65;// 帧间延时
	/**
	 * With frameDelay 65 and fps under 20, a full row sort runs only on frames whose counter is a
	 * multiple of this.
	 */
	private static int frameDivisor = 10;// 低帧率时每隔多少帧重新排序一次
	private boolean shakeActive = false;// 是否开启震动效果
	private int shakeFrame = 0;// 震动效果持续的帧数
	private boolean flashActive = false;// 开启闪烁效果
	private int flashFrame = 0;// 闪烁效果持续的帧数
	/**
	 * Incremented only on frames where the simulation runs. Enemies and towers update on even
	 * values, so they move at half that rate, and wave spawn spacing is measured in these ticks.
	 */
	public static int tickCount = 0;// 用于对象的更新频率
	/**
	 * Set after each sleep as 1000 divided by the whole frame's milliseconds. Example: a 65 ms
	 * frame gives 15. It stays 0 until the first frame finishes, which forces a sort on that
	 * frame.
	 */
	private int fps = 0;
	private int frameCounter = 1;
	private int fpsSum = 0;
	/**
	 * Which of the three horizontal cells of the status-dot images is drawn. drawEffects changes
	 * it on even frames.
	 */
	private int flameFrame = 0;
	private int flyingOffset = 0;// 飞行怪物特效的Y偏移
	// 各特效的数量
	private int shotCount = 0;
	/**
	 * These counts and shotCount are reset to 0 right after updateEntities uses them, so they only
	 * ever hold one frame's count of live effects per skill.
	 */
	private int projectileCount = 0;
	private int wanderingCount = 0;
	private int explosionCount = 0;
	private int explosion3Count = 0;
	private int effectCount = 0;
	private int doorCount = 0;
	private int silentCount = 0;
	/**
	 * Set by spawnEnemy from the last spawned enemy's speed and height. spawnWave spawns the next
	 * one when the ticks since the first spawn are a multiple of it.
	 */
	private int spawnInterval = 0;// 怪物出生的间隔帧数
	private int lastSpawnTick = 0;// 本波第一只怪物出生时的帧
	private boolean waitingRemote = true;// 等待服务器通知下一波开始
	private boolean waveRunning = true;// 本波怪物出生中
	private int spawnedCount = 0;// 已经出生的怪物数量
	private int pressedKey = 0;// 记录按下的方向键,通过keyPressed和keyReleased实现长按移动
	private int dragDistance = 0;
	private int stepSize = 8;// 各方向移动的距离
	private boolean skipInput = false;
	private boolean gameOver = false;// 游戏已经结束
	private boolean skillTargeting = false;// 已可选择技能释放位置
	/**
	 * Number of entries in the current wave's spawn list still being worked through. spawnWave
	 * sets it to 0 once spawnStep catches up.
	 */
	private int pendingSpawns = 0;
	/**
	 * How many entries of the current wave have been spawned so far. 0 means the next spawn is the
	 * first one and happens at once.
	 */
	private int spawnStep = 0;
	/**
	 * Starts at the wave's entry count. It drops for each enemy removed from the list and for each
	 * blank (0) entry, and reaching 0 is what lets the next wave start.
	 */
	private int enemiesAlive = 0;
	private int screenState = 0;// 游戏画面所处的状态,0为战场视角,1为菜单,2为瞄准防御塔的摆放位置,3为查看防御塔属性,4放技能,5为选技能释放地点,6为打赢了,7为游戏内菜单,8为补给兑换,9为游戏内设置,10-11为再确认离开选项
	/**
	 * Index of the tower type selected in the build menu, kept in 0..towerStats.length-1 by
	 * handleInput. It also picks the type that is placed in state 2.
	 */
	private int towerIndex = 0;
	private int menuScroll = 0;// 当前列表滚动的偏移位置
	/**
	 * Scratch value holding the pixel length of the stat bar being drawn. Each bar is drawn as
	 * that many one-pixel-wide images.
	 */
	private int barWidth = 0;
	private boolean[] affordable = new boolean[8];// 是否可以支付某属性
	private int menuSelection = 0;// 建造面板中选中的按钮
	private boolean canAffordSelected = false;// 是否可以支付当前所有属性
	private int detailSelection = 0;// 防御塔详情面板中选中的按钮
	private int buffIconCount = 0;// 已绘制的增益图标数
	private int selectedSkill = 0;// 当前选中的技能
	private int skillChoice = 0;// 0为执行选择,1为取消或另一项button
	private int skillListOffset = 0;// 技能目录的偏移量
	private Image skillPanelImage = null;
	private Image skillNameImage = null;
	private Image skillButtonImage = null;
	private Image lockIcon = null;
	private Image skillIconImage = null;
	private Image skillSelectorImage = null;
	private Image skillText1 = null;
	private Image skillText2 = null;
	private Image skillMoneyImage1 = null;
	private Image skillMoneyImage2 = null;
	private int loadedSkill = 0;// 已加载的技能,以防重复加载图片
	private boolean paused = false;// 游戏进程的挂起flag
	/**
	 * run waits on this monitor while paused is true. resume notifies it.
	 */
	private Object pauseLock = new Object();// 游戏进程的挂起锁
	/**
	 * Result flag of addUnit, true when the tower was inserted before an existing one rather than
	 * appended.
	 */
	public boolean inserted = false;
	/**
	 * Passed as the first constructor argument of each spawned CharacterSprite. Reset to 0 when a
	 * wave starts and incremented for blank entries too.
	 */
	private int spawnCursor = 0;// 怪物出生顺序指针
	private int mobIndex = 0;// 怪物面板滑入时的怪物序号
	private int mobStat = 0;
	private boolean panelReady = true;// 怪物面板需重新绘制
	private int slideSpeed = 50;// 怪物面板出现时的滑行速度
	private int slideOffset = 0;// 滑行偏移量
	private int slideStartFrame = 0;// 怪物面板停留开始的帧
	private int slidePhase = 0;// 面板滑入的阶段,0为加速滑入,1为停留,2为加速滑出,3为准备进下一阶段
	private int slideAccel = 1;// 怪物面板滑入时的加速度
	/**
	 * The camera counts as arrived at a path point when both axes are closer than this many
	 * pixels. cameraPan then snaps to the point.
	 */
	private int arriveRadius = 10;// 镜头到达目标点的判定距离
	private int holdCount = 0;// 位移后停留的帧数
	private int pathIndex = 0;// 镜头路径点序号
	/**
	 * While false, run calls cameraPan each pass instead of a normal frame. cameraPan sets it back
	 * to true after the last path point.
	 */
	private boolean scriptReady = true;
	private int gameMenuIndex = 0;
	private Image exchangeImage = null;
	private Image exchangeTextImage = null;
	private Image exchangeBackImage = null;
	private Image exchangeCmdImage = null;
	/**
	 * Working copy of the eight resources while the exchange panel is open. Index 0 is the
	 * currency spent and refunded, 1..7 the items. It is copied into AppState.resources only when
	 * the exchange command is confirmed.
	 */
	private int[] exchangeBackup = new int[8];// 游戏补给的临时表
	private int exchangeSel = 0;// 当前待兑换的项
	private int exchangeTotal = 0;// 合计收益
	private Image frameTiledImage = null;
	private Image openImage = null;
	private Image soundImage = null;
	private TiledLayer optionsLayer = null;
	private int optionsSel = 0;// 游戏内设置中当前选择项
	private Image sureExitImage = null;
	private Image sureMainImage = null;
	/**
	 * Reset to 1 at the start of every computeMusicTier call, so the divisions there never divide
	 * by zero.
	 */
	private int[] weightTotals = { 1, 1 };
	private int[] sideTotals = new int[2];
	private int balance = 0;// 双方平均值
	private boolean suspendedByServer = false;// 游戏被暂停(因其他玩家在游戏内做选择)
	private boolean interactionLock = false;// 本玩家正在使用游戏内菜单
	private boolean serverEnded = false;// 游戏已经被服务器结束
	private Image achieveImage = null;
	private Image achieveWordImage = null;
	private Image achieveIconImage = null;
	private int achieveSpeed = 50;// 成就面板出现时的滑行速度
	private int achieveOffset = 0;// 滑行偏移量
	private int achieveStartFrame = 0;// 成就面板停留开始的帧
	private int achievePhase = 0;// 面板滑入的阶段,0为加速滑入,1为停留,2为加速滑出,3为准备进下一阶段
	private int achieveAccel = 1;// 成就面板滑入时的加速度
	private boolean achieveReady = true;
	private boolean onlineWinCounted = false;// 联机结束的统计已计入
	/**
	 * Achievement indices as decimal strings, shown one after another by drawAchievement. Emptied
	 * once the last one has slid out.
	 */
	private Vector messageQueue = new Vector();
	private int achieveIndex = 0;// 成就项序号
	/**
	 * Static scratch list that paintSorted fills with everything to draw and empties as each
	 * object is drawn.
	 */
	private static Vector layerBuffer = new Vector();
	/**
	 * While paintSorted scans objects these hold pixel Y values. Before drawing it converts them
	 * to 8-pixel row numbers with one row of margin on each side.
	 */
	private int minY;// 量化过的极小Y值
	private int maxY = 0;// 量化过的极大Y值
	/**
	 * Per cloud slot: whether it is drawn this pass, speed in pixels per frame (0 means pick a new
	 * cloud), start X, and the frameCounter when it started. Position is derived from these
	 * instead of being stored.
	 */
	private boolean[] cloudVisible = new boolean[6];// 当前云是否会出现
	private int[] cloudSpeed = new int[6];// 云的移动速度
	private int[] cloudX = new int[6];// 云的X坐标
	private int[] cloudStart = new int[6];// 云开启初始帧的记录

	/**
	*游戏主逻辑类构造器
	**/
	public GameScreen(ScreenManager manager) {
		// Passing false keeps key events enabled, so keyPressed and keyReleased are called.
		super(false);
		super.setFullScreenMode(true);
		this.graphics = getGraphics();
		this.manager = manager;
		// Stops whatever is playing. run then picks a slow, normal or fast track from
		// computeMusicTier whenever the player is idle.
		if (AppState.musicOn) {
			AudioPlayer.getInstance().stop();
		}
		// Raised here and after every change to resources or base damage.
		Hud.initPending = true;
		AppState.stats = Config.loadStats();
		AppState.achievements = Config.loadAchievements();
		// Per-level counters and lists are shared statics, so they are cleared here to drop
		// anything left from the previous level.
		AppState.totalGold = 0;
		AppState.towersBuilt = 0;
		AppState.effects.removeAllElements();
		AppState.towers.removeAllElements();
		AppState.enemies.removeAllElements();
		AppState.wave = 0;
		AppState.waveOffset = 0;
		// Starting resources are copied rather than shared, so spending during the level leaves
		// AppState.startResources unchanged.
		System.arraycopy(AppState.startResources, 0, AppState.resources, 0, AppState.resources.length);
		AppState.baseDamage = 0;
		// Registering as listener routes peer packets to onBytes and link status to onCode.
		if (AppState.online) {// 联机模式时
			NetworkLink.getInstance();
			NetworkLink.setListener(this);
		}
		try {
			// Pairs of levels share one map and item set: levels 0-1 use set 0, 2-3 set 1, 4-5 set
			// 2, 6-8 set 3, and any other level keeps set 0. Example: level 5 loads /map2.png and
			// /item20.png to /item25.png.
			int mapSet = 0;
			switch (AppState.level) {
			case 0:
			case 1:
				mapSet = 0;
				break;
			case 2:
			case 3:
				mapSet = 1;
				break;
			case 4:
			case 5:
				mapSet = 2;
				break;
			case 6:
			case 7:
			case 8:
				mapSet = 3;
				break;
			}
			AppState.mapImage = null;
			AppState.mapImage = Image.createImage("/map" + mapSet + ".png");// 加载地图
			itemImages[0] = Image.createImage("/item" + mapSet + "0.png");
			itemImages[1] = Image.createImage("/item" + mapSet + "1.png");
			itemImages[2] = Image.createImage("/item" + mapSet + "2.png");
			itemImages[3] = Image.createImage("/item" + mapSet + "3.png");
			itemImages[4] = Image.createImage("/item" + mapSet + "4.png");
			itemImages[5] = Image.createImage("/item" + mapSet + "5.png");
			// Item image 6 is shared by every set, and drawEffects adds a fire animation on top of
			// items of kind 6.
			itemImages[6] = Image.createImage("/item6.png");
			AppState.minimapTiles = null;
			AppState.minimapTiles = Image.createImage("/minimap" + mapSet + ".png");
			AppState.hpBarImage = Image.createImage("/hp.png");
			AppState.apBarImage = Image.createImage("/ap.png");
			AppState.towerImage = Image.createImage("/tower.png");
			AppState.levelImage = Image.createImage("/Lv.png");
			AppState.cursorImage = Image.createImage("/cursor.png");
			AppState.dotFireImage = Image.createImage("/dot_fire.png");
			AppState.dotWaterImage = Image.createImage("/dot_water.png");
			AppState.dotThunderImage = Image.createImage("/dot_thunder.png");
			AppState.dotIceImage = Image.createImage("/dot_ice.png");
			AppState.dotIce2Image = Image.createImage("/dot_ice2.png");
			AppState.dotWindImage = Image.createImage("/dot_wind.png");
			AppState.dotPoisonImage = Image.createImage("/dot_poison.png");

			AppState.multiFireImage = Image.createImage("/multi_fire.png");
			AppState.multiFireBombImage = Image.createImage("/multi_firebomb.png");
			AppState.multiThunderImage = Image.createImage("/multi_thunder.png");
			AppState.multiPoisonImage = Image.createImage("/multi_poison.png");
			AppState.iceBurstImage = Image.createImage("/skillIce.png");
			AppState.multiSlowImage = Image.createImage("/multi_slow.png");

			AppState.shellImage = Image.createImage("/paodan.png");
			AppState.fireExpImage = Image.createImage("/fireexp.png");
			AppState.thunderExpImage = Image.createImage("/thunder_exp.png");
			AppState.windImage = Image.createImage("/wind.png");
			AppState.fireBulletImage = Image.createImage("/fire_bullet.png");
			AppState.iceBulletImage = Image.createImage("/ice_bullet.png");
			AppState.iceExpImage = Image.createImage("/ice_exp.png");
			AppState.poisonBulletImage = Image.createImage("/poison_bullet.png");
			AppState.poisonExpImage = Image.createImage("/poison_exp.png");
			AppState.stoneImage = Image.createImage("/stone.png");
			AppState.stoneExpImage = Image.createImage("/stone_exp.png");
			AppState.waterBulletImage = Image.createImage("/water_bullet.png");
			AppState.waterExpImage = Image.createImage("/water_exp.png");
			AppState.deadByFireImage = Image.createImage("/deadByFire.png");
			AppState.deadByThunderImage = Image.createImage("/deadByThunder.png");
			AppState.goldImage = Image.createImage("/gold.png");
			AppState.ballImage = Image.createImage("/ball.png");
			cloudImage = Image.createImage("/cloud.png");
		} catch (IOException e) {
			// An IOException leaves every image after the failing one unloaded, and the
			// constructor carries on.
			e.printStackTrace();
		}
		try {
			// Level files are numbered from 1. Online, wave file 0 is used for every level and the
			// online wave order is shuffled before resetWaves.
			AppState.loadLevel(AppState.level + 1);
			AppState.loadWaves(AppState.online ? 0 : AppState.level + 1);
			if (AppState.online) { // both phones: the start packet seeded AppState.random alike
				AppState.shuffleOnlineWaves();
			}
			AppState.resetWaves();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Cleared once more after the level data loads, so the base starts at full health.
		AppState.baseDamage = 0;
		this.map = new TileMap(AppState.mapImage, 16, 16);
		cursorSprite = new Hero(map);
		// Offsetting the collision rectangle by the negated camera offset makes the screen-space
		// cursor collide as if it were at its map position.
		cursorSprite.defineCollisionRectangle(-AppState.offsetX, -AppState.offsetY, cursorSprite.getWidth(), cursorSprite.getHeight());
		cursorSprite.setPosition(cursorPosition[0], cursorPosition[1]);
		this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		if (AppState.online) {
			// Scaled to one pixel per 8 map pixels, or 2 per 16-pixel tile, plus 2 pixels of
			// border in width and 4 in height for the border and the two-line health bar. Example:
			// a 30x20 tile map gives a 62x44 image.
			minimapImage = Image.createImage((AppState.mapData[0].length * 16) / 8 + 2, (AppState.mapData.length * 16) / 8 + 4);
			minimapGraphics = minimapImage.getGraphics();
			drawMiniMap();
			// Starts with a full-width red health bar. onBytes redraws it scaled to the opponent's
			// health when a type-3 packet arrives.
			minimapGraphics.setColor(255, 0, 0);
			minimapGraphics.drawLine(1, minimapImage.getHeight() - 3, 1 + (minimapImage.getWidth() - 3), minimapImage.getHeight() - 3);
			minimapGraphics.drawLine(1, minimapImage.getHeight() - 2, 1 + (minimapImage.getWidth() - 3), minimapImage.getHeight() - 2);
			// Full visible width, so the minimap starts fully slid in at the right edge.
			this.minimapX = minimapImage.getWidth();
		}
		// Started last, after the map, cursor and minimap exist, because the loop uses them from
		// its first frame.
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	*游戏主循环
	**/
	public final void run() {
		// Any exception escaping the frame body is printed and ends the thread.
		try {
			// One pass per frame. running is cleared by stopGame, by key choices that leave the
			// level, by a lost base and by peer end packets.
			while (running) {
				// Set before switching to the in-game help screen. The thread blocks here until
				// resume() notifies, and an interrupt while waiting ends run.
				if (paused) {
					synchronized (pauseLock) {
						try {
							pauseLock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				// Only starts a track when the player is not in state 400, so a playing track is
				// left to finish before the next one is chosen by force balance.
				if (AppState.musicOn && AudioPlayer.getInstance().getState() != 400) {// 音乐开启且没有在播放时,按战况选择音乐
					switch (computeMusicTier()) {
					case 0:
						AudioPlayer.getInstance().play("/slow.mp3", false);
						break;
					case 1:
						AudioPlayer.getInstance().play("/normal.mp3", false);
						break;
					case 2:
						AudioPlayer.getInstance().play("/fast.mp3", false);
						break;
					}
				}
				// Intro camera path: each pass moves the camera one step and skips input,
				// simulation and world drawing.
				if (!scriptReady) {
					cameraPan();
					continue;
				}
				// While a direction key is held, movement repeats every frame on the battlefield,
				// in placement (2) and in targeting (5). In menu states it repeats only on even
				// frames, so menu highlights move at half rate.
				frameStart = System.currentTimeMillis();
				if (pressedKey != 0 && (screenState == 0 || screenState == 2 || screenState == 5 || (frameCounter % 2) == 0)) {
					handleInput();
				}
				try {
					graphics.setColor(0x000000);
					graphics.fillRect(0, 0, 240, 320);
					// Offline the world updates only on the battlefield (state 0). Online it keeps
					// updating through states 0-5 so both games stay in step, and it stops only
					// while the peer has paused it.
					if (((screenState == 0 && !AppState.online) || (AppState.online && (screenState == 0 || screenState == 1 || screenState == 2 || screenState == 3 || screenState == 4 || screenState == 5))) && !(AppState.online && suspendedByServer)) {
						try {
							updateEntities();
							// spawnWave can clear running when the last wave ends, and the frame
							// is abandoned at once.
							if (!running) {
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Counts only simulated frames, unlike frameCounter, which counts every
						// pass.
						tickCount++;
						// 成就的检测,联机状态下不记录
						if (!AppState.online && AppState.achievements[3] == 0) {
							// The else-if chain tests only the first still-locked achievement of
							// 3, 4, 6 and 7 on each frame. Example: while 3 is locked, 4 is not
							// checked even if its condition already holds.
							if (AppState.stats[1] + AppState.stats[2] + AppState.stats[3] + AppState.stats[4] + AppState.stats[5] + AppState.stats[6] >= 10) {
								AppState.achievements[3] = 1;
								Config.getInstance().unlockAchievement(3);
								Config.saveStats(AppState.stats);
								messageQueue.addElement("3");
								achieveReady = false;
							}
						} else if (!AppState.online && AppState.achievements[4] == 0) {
							if (AppState.stats[1] > 99 && AppState.stats[2] > 99 && AppState.stats[3] > 99 && AppState.stats[4] > 99 && AppState.stats[5] > 99 && AppState.stats[6] > 99) {
								AppState.achievements[4] = 1;
								Config.getInstance().unlockAchievement(4);
								Config.saveStats(AppState.stats);
								messageQueue.addElement("4");
								achieveReady = false;
							}
						} else if (!AppState.online && AppState.achievements[6] == 0) {
							if (AppState.stats[8] > 1000) {
								AppState.achievements[6] = 1;
								Config.getInstance().unlockAchievement(6);
								Config.saveStats(AppState.stats);
								messageQueue.addElement("6");
								achieveReady = false;
							}
						} else if (!AppState.online && AppState.achievements[7] == 0) {
							if (AppState.stats[5] > 1200) {
								AppState.achievements[7] = 1;
								Config.getInstance().unlockAchievement(7);
								Config.saveStats(AppState.stats);
								messageQueue.addElement("7");
								achieveReady = false;
							}
						}
					}
					// World drawing happens in map coordinates until the translate below is
					// undone.
					graphics.translate(AppState.offsetX, AppState.offsetY);
					map.paint(graphics);
					// 30 ms mode skips sorting and paints all towers, then enemies, then items, in
					// list order.
					if (frameDelay == 30) {// 不排序,按防御塔、怪物、道具的顺序绘制
						for (int i = 0; i < AppState.towers.size(); i++) {
							Layer tw;
							if ((tw = (Layer) AppState.towers.elementAt(i)).isVisible()) {
								tw.paint(graphics);
								graphics.drawImage(AppState.levelImage, tw.getX(), tw.getY(), Graphics.TOP | Graphics.LEFT);
								Hud.drawNumber(2, false, graphics, ((Unit) tw).level, 1, tw.getX() + 13, tw.getY() + 2, Graphics.TOP | Graphics.LEFT);
							}
						}
						for (int e = 0; e < AppState.enemies.size(); e++) {
							Layer en;
							if ((en = (Layer) AppState.enemies.elementAt(e)).isVisible()) {
								en.paint(graphics);
							}
						}
						for (int i = 0; i < AppState.items.length; i++) {// 道具层
							graphics.drawImage(itemImages[AppState.items[i][0]], AppState.items[i][1], AppState.items[i][2], Graphics.TOP | Graphics.LEFT);
						}
					} else if (frameDelay == 65) {// 帧率较低时只每frameDivisor帧重新排序一次,其余时间按上次的顺序绘制
						// At low frame rates most frames replay the last recorded order. Example:
						// fps 15 and frameDivisor 10 replay the order on frame 23 and sort again
						// on frame 30. fps 0, which only happens before the first frame is
						// measured, always sorts.
						if (fps < 20 && fps != 0 && (frameCounter % frameDivisor) != 0) {
							paintInLastOrder();
						} else {
							paintSorted();
						}
					}
					// 画特效
					for (int i = 0; i < AppState.effects.size(); i++) {
						// Effects are drawn after the ground objects in both modes. A ShotEffect
						// is drawn as a yellow line to its target instead of by its own paint.
						Layer ef;
						if ((ef = (Layer) AppState.effects.elementAt(i)).isVisible()) {
							if (!(ef instanceof ShotEffect)) {
								// A GameSprite with a negative state is skipped here but still
								// updated by updateEntities.
								if (!(ef instanceof GameSprite) || ((GameSprite) ef).state >= 0) {
									ef.paint(graphics);
								}
							} else {
								graphics.setColor(0xffff00);
								graphics.drawLine(ef.getX(), ef.getY(), ((ShotEffect) ef).getTargetX(), ((ShotEffect) ef).getTargetY());
							}
						}
					}
					graphics.translate(-AppState.offsetX, -AppState.offsetY);
					graphics.setColor(0xff0000);
					// Labelled block: breaking out of it skips drawing the hovered tower's range
					// circle.
					checkArea: {
						// The first tower that collides with the cursor wins, and its index is
						// kept for the detail panel.
						if (recheckCursor) {
							towerHit = false;
							obstacleHit = false;
							for (int tw = 0; tw < AppState.towers.size(); tw++) {
								Unit tower = null;
								if ((tower = (Unit) AppState.towers.elementAt(tw)).collidesWith(cursorSprite, false)) {
									// The circle is centred 12 px right of the tower's X and 12 px
									// above its bottom. Example: a tower at (100,50), 34 px tall,
									// range 60 gives a square from (52,12) of side 120 around the
									// centre (112,72).
									this.hitX = tower.getX() + 12 - tower.range;
									this.hitY = tower.getY() + tower.getHeight() - 12 - tower.range;
									this.hitRadius = tower.range;
									towerHit = true;
									hoverIndex = tw;
									break;
								}
							}
							// During placement the cursor frame shows whether the spot is free:
							// frame 2 when the tiles are unbuildable or a tower is already there,
							// otherwise frame 1.
							if (screenState == 2) {
								obstacleHit = !map.onBuildableTiles(cursorSprite.getX() - AppState.offsetX, cursorSprite.getY() - AppState.offsetY, cursorSprite.getWidth(), cursorSprite.getHeight());
								cursorSprite.setFrame((obstacleHit || towerHit) ? 2 : 1);
							}
							recheckCursor = false;
						}
						// The range circle shows only when hovering a tower outside placement and
						// targeting, which draw their own circles.
						if (!(towerHit && screenState != 2 && screenState != 5)) {
							break checkArea;
						}
						// 指针所在防御塔的攻击范围
						graphics.drawArc(hitX + AppState.offsetX, hitY + AppState.offsetY, hitRadius * 2, hitRadius * 2, 0, 360);
					}
					if (screenState == 5) {// 画技能释放的范围
						// Skill radius comes from column 0 of skillData and is centred on the
						// cursor in screen coordinates.
						hitX = cursorSprite.getX() + cursorSprite.getWidth() / 2 - AppState.skillData[selectedSkill][0];
						hitY = cursorSprite.getY() + cursorSprite.getHeight() / 2 - AppState.skillData[selectedSkill][0];
						hitRadius = AppState.skillData[selectedSkill][0];
						graphics.drawArc(hitX, hitY, hitRadius * 2, hitRadius * 2, 0, 360);
					}
					// Returning to the battlefield drops any tower still held for placement.
					if (screenState == 0) {
						if (cursorSprite.selected) {
							cursorSprite.deselect();
						}
					}
					if (cursorSprite.selected) {// 闪烁显示待放置的防御塔
						// Shown on 6 of every 8 frames, so the held tower blinks.
						if ((animFrame % 8) == 0 || (animFrame % 8) == 1 || (animFrame % 8) == 2 || (animFrame % 8) == 3 || (animFrame % 8) == 4 || (animFrame % 8) == 5) {
							graphics.drawRegion(AppState.towerImage, 0, 34 * cursorSprite.towerKind, 32, 34, Sprite.TRANS_NONE, cursorSprite.getX(), cursorSprite.getY() + cursorSprite.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
						}
						animFrame++;
					} else if (animFrame != 0) {
						animFrame = 0;
					}
					drawEffects();
					if (AppState.online) {
						// Every 20th frame, unless a local menu holds the game, sends packet 3:
						// remaining base health, an object count, then one packed int per enemy
						// (kind 0) and per tower (kind + 1) with coordinates in 8-pixel cells.
						// onBytes on the peer reads the same layout.
						if (frameCounter % 20 == 0 && NetworkLink.running && !interactionLock) {
							try {
								// Tower Y gets one extra cell, so the dot marks the lower part of
								// the tower sprite.
								Packet pkt;
								(pkt = new Packet(3)).writeInt(AppState.baseHp - AppState.baseDamage);// 剩余血量
								pkt.writeInt(AppState.enemies.size() + AppState.towers.size());
								for (int i = 0; i < AppState.enemies.size(); i++) {
									Enemy en = (Enemy) AppState.enemies.elementAt(i);
									pkt.writeInt(Packer.pack(0, en.centerX / 8, en.centerY / 8));
								}
								for (int i = 0; i < AppState.towers.size(); i++) {
									Unit tw = (Unit) AppState.towers.elementAt(i);
									pkt.writeInt(Packer.pack(tw.kind + 1, tw.getX() / 8, tw.getY() / 8 + 1));
								}
								NetworkLink.send(pkt.toByteArray());
							} catch (IOException e) {
								e.printStackTrace();
								// A failed send with the link down closes the connection and
								// reports a draw ("pk").
								if (!NetworkLink.running) {
									this.running = false;
									if (AppState.isHost) {
										BluetoothServer.getInstance().close();
									} else {
										BluetoothClient.getInstance().close();
									}
									NetworkLink.getInstance();
									NetworkLink.shutdown();
									ConnectionIo.closeAll();
									AppState.peerName = "";
									manager.changeScreen(ScreenManager.RESULT, new Object[] { "pk" });
									return;
								}
							}
						}
						// 指针靠近小地图时,小地图滑到另一侧
						if (this.scrollDirection == 1 && this.cursorSprite.getX() > getWidth() - minimapImage.getWidth() - cursorSprite.getWidth() && this.cursorSprite.getY() < minimapImage.getHeight()) {
							// When the cursor moves under the docked minimap, a slide to the
							// opposite edge begins. Docked right, the cursor must be in the top
							// strip and within the image width plus the cursor width of the right
							// edge; docked left, only within the image width.
							this.scrollRight = true;
							this.scrollLeft = false;
						} else if (this.scrollDirection == 0 && this.cursorSprite.getX() < minimapImage.getWidth() && this.cursorSprite.getY() < minimapImage.getHeight()) {
							this.scrollLeft = true;
							this.scrollRight = false;
						}
						// Sliding out shrinks the visible width by 6 per frame and flips the dock
						// side when it reaches 0. Then the other flag grows it back in from the
						// new edge. Example: a 62 px image takes 11 frames to vanish (62 down to
						// -4).
						if (scrollDirection == 1) {
							if (scrollRight) {
								if ((this.minimapX -= 6) <= 0) {
									scrollDirection = 0;
								}
							}
							if (scrollLeft) {
								if ((this.minimapX += 6) >= minimapImage.getWidth()) {
									scrollLeft = false;
								}
							}
							graphics.drawImage(this.minimapImage, 240 - minimapX, 0, Graphics.TOP | Graphics.LEFT);
						} else if (scrollDirection == 0) {
							if (scrollRight) {
								if ((this.minimapX += 6) >= minimapImage.getWidth()) {
									scrollRight = false;
								}
							}
							if (scrollLeft) {
								if ((this.minimapX -= 6) <= 0) {
									scrollDirection = 1;
								}
							}
							graphics.drawImage(this.minimapImage, this.minimapX - minimapImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
						}
					}
					// Six cloud slots, one per 30 px band from y 30 down, drawn above the world
					// and below the cursor.
					for (int i = 0; i < 6; i++) {
						drawCloud(i);
					}
					// The cursor is drawn after the world and the clouds so it stays on top.
					cursorSprite.paint(graphics);
					// 画待放置防御塔的攻击范围
					if (screenState == 2) {
						// The circle for a tower being placed uses the level-0 range of the
						// selected type.
						graphics.setColor(16711680);
						graphics.drawArc(cursorSprite.getX() + cursorSprite.getWidth() / 2 - AppState.towerStats[this.towerIndex][0][0], cursorSprite.getY() + cursorSprite.getHeight() / 2 - AppState.towerStats[this.towerIndex][0][0], AppState.towerStats[this.towerIndex][0][0] * 2, AppState.towerStats[this.towerIndex][0][0] * 2, 0, 360);
					}
					// Shake and flash come after the world and before the panels, so the shake
					// offset also moves panels and the HUD drawn after it.
					shakeScreen();
					flashBorder();
					// Each panel draw is guarded, so a missing image or bad index only skips that
					// panel for this frame.
					if (screenState == 1) {
						try {
							drawTowerMenu();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (screenState == 3) {
						try {
							drawTowerDetail();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (screenState == 4) {
						try {
							drawSkillPanel();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (screenState == 6) {
						drawResult();
					} else if (screenState == 7) {
						drawIngameMenu();
					} else if (screenState == 8) {
						drawExchange();
					} else if (screenState == 9) {
						drawOptions();
					} else if (screenState == 10 || screenState == 11) {
						drawConfirm();
					}
					// The achievement banner slides over everything while its queue has entries.
					if (!achieveReady) {
						drawAchievement();
					}
					// While a wave's monsters are being introduced, the intro panel slides in and
					// waveRunning stays false, which also blocks most keys.
					if (!waveRunning) {
						slideInPanel();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// HUD and flush happen outside the try, so a frame whose drawing failed still
				// shows the HUD.
				Hud.paintHud(this.graphics);
				this.flushGraphics();
				// Base lost: damage is clamped to the base health and the loop stops. The wave
				// counter steps back by one before the result screen opens.
				if (AppState.baseDamage >= AppState.baseHp) {// 基地被攻破
					AppState.baseDamage = AppState.baseHp;
					this.running = false;
					AppState.wave--;
					if (AppState.online) {
						try {
							// Online, packet 8 with zero health tells the peer it won. A failed
							// send with the link down closes the connection and still reports a
							// loss.
							Packet pkt;
							(pkt = new Packet(8)).writeInt(AppState.baseHp - AppState.baseDamage);
							pkt.writeInt(0);
							NetworkLink.send(pkt.toByteArray());
						} catch (Exception e) {
							e.printStackTrace();
							if (!NetworkLink.running) {
								this.running = false;
								if (AppState.isHost) {
									BluetoothServer.getInstance().close();
								} else {
									BluetoothClient.getInstance().close();
								}
								NetworkLink.getInstance();
								NetworkLink.shutdown();
								ConnectionIo.closeAll();
								AppState.peerName = "";
								manager.changeScreen(ScreenManager.RESULT, new Object[] { "fail" });
								return;
							}
						}
						// The listener is removed so no further peer packets reach this object
						// after the loss.
						NetworkLink.getInstance();
						NetworkLink.setListener(null);
					}
					this.manager.changeScreen(ScreenManager.RESULT, new Object[] { "fail" });
					return;
				}
				// The frame's work time is capped at frameDelay, so the sleep is never negative.
				// Example: delay 65 and 40 ms of work sleep 25 ms; 90 ms of work sleeps 0.
				frameEnd = System.currentTimeMillis();
				frameElapsed = frameEnd - frameStart;
				if (this.frameElapsed > this.frameDelay) {
					this.frameElapsed = this.frameDelay;
				}
				try {
					Thread.sleep(this.frameDelay - this.frameElapsed);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Measured over the whole pass including the sleep. With a positive sleep the
				// divisor is never zero.
				fps = (int) (1000L / (System.currentTimeMillis() - frameStart));
				fpsSum += fps;
				frameCounter++;
				// Silence lasts until more than 900 frames have been counted.
				if (!skillsUsable) {
					silencedFrames++;
					if (silencedFrames > 900)
						skillsUsable = true;
				}
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	*游戏画面震动
	**/
	private void shakeScreen() {
		// Runs for 16 frames after a skill cast. The translation is never undone directly, but
		// each pair of steps cancels: +5/-5 for frames 0-9, then +5/-5, +3/-3, +1/-1 for frames
		// 10-15. The shift carries into the next frame's drawing, and the net offset after all 16
		// frames is zero.
		if (shakeActive) {
			if (shakeFrame < 16) {
				if (shakeFrame < 10) {
					if (shakeFrame % 2 == 0) {
						graphics.translate(5, 5);
					} else {
						graphics.translate(-5, -5);
					}
				} else {
					if (shakeFrame % 2 == 0) {
						graphics.translate(15 - shakeFrame, 15 - shakeFrame);
					} else {
						graphics.translate(-16 + shakeFrame, -16 + shakeFrame);
					}
				}
				shakeFrame++;
			} else {
				shakeFrame = 0;
				shakeActive = false;
			}
		}
	}

	/**
	*画面边框闪烁
	**/
	private void flashBorder() {
		if (this.flashActive) {
			if (this.flashFrame < 10) {
				// The 4-pixel border is drawn on frames 0, 1, 5 and 6 of a 10-frame run, giving
				// two flashes, in whatever colour was set last. spawnWave starts it when a living
				// enemy leaves the map.
				if (this.flashFrame == 0 || this.flashFrame == 1 || this.flashFrame == 5 || this.flashFrame == 6) {
					this.graphics.drawRect(0, 0, 240, 320);
					this.graphics.drawRect(1, 1, 238, 318);
					this.graphics.drawRect(2, 2, 236, 316);
					this.graphics.drawRect(3, 3, 234, 314);
				}
				this.flashFrame++;
			} else {
				this.flashFrame = 0;
				this.flashActive = false;
				// The phone vibrates once when the flash ends, if vibration is on.
				if (AppState.vibrationOn) {
					ScreenManager.vibrate();
				}
			}
		}
	}

	// 道具与怪物身上的状态特效,血条
	private void drawEffects() {
		// Changes on even frames to frameCounter mod 3. Example: frames 4, 6 and 8 give cells 1, 0
		// and 2, so the dots step through all three cells.
		if (frameCounter % 2 == 0) {
			this.flameFrame = frameCounter % 3;
		}
		// Items of kind 6 get the animated fire dot above their centre. The world translate has
		// already been undone, so the camera offset is added by hand.
		for (int i = 0; i < AppState.items.length; i++) {
			if (AppState.items[i][0] == 6) {
				this.graphics.drawRegion(AppState.dotFireImage, this.flameFrame * AppState.dotFireImage.getWidth() / 3, 0, AppState.dotFireImage.getWidth() / 3, AppState.dotFireImage.getHeight(), Sprite.TRANS_NONE, AppState.items[i][1] + itemImages[6].getWidth() / 2 + AppState.offsetX, AppState.items[i][2] - AppState.dotFireImage.getHeight() / 2 + 4 + AppState.offsetY, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		for (int e = 0; e < AppState.enemies.size(); e++) {
			Enemy en = (Enemy) AppState.enemies.elementAt(e);
			// Reset for each enemy, so an enemy that is not drawn keeps offset 0 for the one-shot
			// effects below. Living enemies of moveType 1 draw their status dots 15 px higher.
			flyingOffset = 0;
			if (en.alive && en.isVisible()) {
				if (en.moveType == 1) {
					flyingOffset = -15;
				}
				// Health bar: a dark outline just above the sprite, then a red line whose length
				// scales with health. Example: a 24 px wide enemy at 30 of 60 health gets an 11 px
				// line.
				graphics.setColor(0x440800);
				graphics.drawRect(en.getX() + AppState.offsetX + 1, en.getY() - 2 + AppState.offsetY, en.getWidth() - 2, 2);
				graphics.drawLine(en.getX() + AppState.offsetX, en.getY() - 1 + AppState.offsetY, en.getX() + AppState.offsetX + en.getWidth(), en.getY() - 1 + AppState.offsetY);
				graphics.setColor(0xff0000);
				graphics.drawLine(en.getX() + AppState.offsetX + 2, en.getY() - 1 + AppState.offsetY, en.getX() + AppState.offsetX + 2 + en.health * (en.getWidth() - 2) / en.maxHealth, en.getY() + AppState.offsetY - 1);
				// buffs slots 0-5 each have their own three-cell dot image. Slot 2 is drawn at the
				// top of the sprite, the others at its bottom.
				if (en.buffs[0] != null) {
					graphics.drawRegion(AppState.dotFireImage, this.flameFrame * AppState.dotFireImage.getWidth() / 3, 0, AppState.dotFireImage.getWidth() / 3, AppState.dotFireImage.getHeight(), Sprite.TRANS_NONE, en.centerX + AppState.offsetX, en.getY() + flyingOffset + en.getHeight() - AppState.dotFireImage.getHeight() / 2 + AppState.offsetY, Graphics.HCENTER | Graphics.VCENTER);
				}
				if (en.buffs[1] != null) {
					graphics.drawRegion(AppState.dotWaterImage, this.flameFrame * AppState.dotWaterImage.getWidth() / 3, 0, AppState.dotWaterImage.getWidth() / 3, AppState.dotWaterImage.getHeight(), Sprite.TRANS_NONE, en.centerX + AppState.offsetX, en.getY() + flyingOffset + en.getHeight() - AppState.dotWaterImage.getHeight() / 2 + AppState.offsetY, Graphics.HCENTER | Graphics.VCENTER);
				}
				if (en.buffs[2] != null) {
					graphics.drawRegion(AppState.dotWindImage, this.flameFrame * AppState.dotWindImage.getWidth() / 3, 0, AppState.dotWindImage.getWidth() / 3, AppState.dotWindImage.getHeight(), Sprite.TRANS_NONE, en.centerX + AppState.offsetX, en.getY() + flyingOffset + AppState.offsetY, Graphics.HCENTER | Graphics.VCENTER);
				}
				if (en.buffs[3] != null) {
					graphics.drawRegion(AppState.dotThunderImage, this.flameFrame * AppState.dotThunderImage.getWidth() / 3, 0, AppState.dotThunderImage.getWidth() / 3, AppState.dotThunderImage.getHeight(), Sprite.TRANS_NONE, en.centerX + AppState.offsetX, en.getY() + flyingOffset + en.getHeight() - AppState.dotThunderImage.getHeight() / 2 + AppState.offsetY, Graphics.HCENTER | Graphics.VCENTER);
				}
				if (en.buffs[4] != null) {
					graphics.drawRegion(AppState.dotPoisonImage, this.flameFrame * AppState.dotPoisonImage.getWidth() / 3, 0, AppState.dotPoisonImage.getWidth() / 3, AppState.dotPoisonImage.getHeight(), Sprite.TRANS_NONE, en.centerX + AppState.offsetX, en.getY() + flyingOffset + en.getHeight() - AppState.dotPoisonImage.getHeight() / 2 + AppState.offsetY, Graphics.HCENTER | Graphics.VCENTER);
				}
				if (en.buffs[5] != null) {
					// Slot 5 uses one of two ice images depending on whether the enemy is stunned.
					if (en.stunned) {
						graphics.drawRegion(AppState.dotIceImage, this.flameFrame * AppState.dotIceImage.getWidth() / 3, 0, AppState.dotIceImage.getWidth() / 3, AppState.dotIceImage.getHeight(), Sprite.TRANS_NONE, en.centerX + AppState.offsetX, en.getY() + en.getHeight() + flyingOffset - AppState.dotIceImage.getHeight() / 2 + AppState.offsetY, Graphics.HCENTER | Graphics.VCENTER);
					} else {
						graphics.drawRegion(AppState.dotIce2Image, this.flameFrame * AppState.dotIce2Image.getWidth() / 3, 0, AppState.dotIce2Image.getWidth() / 3, AppState.dotIce2Image.getHeight(), Sprite.TRANS_NONE, en.centerX + AppState.offsetX, en.getY() + flyingOffset + en.getHeight() - AppState.dotIce2Image.getHeight() / 2 + AppState.offsetY, Graphics.HCENTER | Graphics.VCENTER);
					}
				}
			}
			// effectFrames slots are -1 when idle and otherwise hold the next cell to draw. Each
			// slot is advanced once per drawn frame and returns to -1 after its sheet's last cell.
			// These play even for dead or hidden enemies still in the list.
			if (en.effectFrames[0] >= 0) {
				graphics.drawRegion(AppState.multiFireImage, en.effectFrames[0] * AppState.multiFireImage.getWidth() / 7, 0, AppState.multiFireImage.getWidth() / 7, AppState.multiFireImage.getHeight(), Sprite.TRANS_NONE, en.centerX + AppState.offsetX, en.centerY + flyingOffset + AppState.offsetY, Graphics.HCENTER | Graphics.VCENTER);
				en.effectFrames[0] = en.effectFrames[0] + 1;
				if (en.effectFrames[0] > 6)
					en.effectFrames[0] = -1;
			}
			if (en.effectFrames[1] >= 0) {
				graphics.drawRegion(AppState.multiFireBombImage, en.effectFrames[1] * AppState.multiFireBombImage.getWidth() / 7, 0, AppState.multiFireBombImage.getWidth() / 7, AppState.multiFireBombImage.getHeight(), Sprite.TRANS_NONE, en.centerX + AppState.offsetX, en.getY() + en.getHeight() + flyingOffset - AppState.multiFireBombImage.getHeight() / 2 + AppState.offsetY, Graphics.HCENTER | Graphics.VCENTER);
				en.effectFrames[1] = en.effectFrames[1] + 1;
				if (en.effectFrames[1] > 6)
					en.effectFrames[1] = -1;
			}
			if (en.effectFrames[2] >= 0) {
				graphics.drawRegion(AppState.multiThunderImage, en.effectFrames[2] * AppState.multiThunderImage.getWidth() / 7, 0, AppState.multiThunderImage.getWidth() / 7, AppState.multiThunderImage.getHeight(), Sprite.TRANS_NONE, en.centerX + AppState.offsetX, en.centerY + AppState.offsetY + flyingOffset, Graphics.HCENTER | Graphics.VCENTER);
				en.effectFrames[2] = en.effectFrames[2] + 1;
				if (en.effectFrames[2] > 6)
					en.effectFrames[2] = -1;
			}
			if (en.effectFrames[3] >= 0) {
				// The poison sheet has 9 cells, so this slot runs until 8 is passed, while most
				// others run 7 cells and the slow sheet 6.
				graphics.drawRegion(AppState.multiPoisonImage, en.effectFrames[3] * AppState.multiPoisonImage.getWidth() / 9, 0, AppState.multiPoisonImage.getWidth() / 9, AppState.multiPoisonImage.getHeight(), Sprite.TRANS_NONE, en.centerX + AppState.offsetX, en.getY() + flyingOffset + en.getHeight() - AppState.multiPoisonImage.getHeight() / 2 + AppState.offsetY, Graphics.HCENTER | Graphics.VCENTER);
				en.effectFrames[3] = en.effectFrames[3] + 1;
				if (en.effectFrames[3] > 8)
					en.effectFrames[3] = -1;
			}
			if (en.effectFrames[4] >= 0) {
				graphics.drawRegion(AppState.iceBurstImage, en.effectFrames[4] * AppState.iceBurstImage.getWidth() / 7, 0, AppState.iceBurstImage.getWidth() / 7, AppState.iceBurstImage.getHeight(), Sprite.TRANS_NONE, en.centerX + AppState.offsetX, en.getY() + flyingOffset + en.getHeight() - AppState.iceBurstImage.getHeight() / 2 + AppState.offsetY, Graphics.HCENTER | Graphics.VCENTER);
				en.effectFrames[4] = en.effectFrames[4] + 1;
				if (en.effectFrames[4] > 6)
					en.effectFrames[4] = -1;
			}
			if (en.effectFrames[5] >= 0) {
				graphics.drawRegion(AppState.multiSlowImage, en.effectFrames[5] * AppState.multiSlowImage.getWidth() / 6, 0, AppState.multiSlowImage.getWidth() / 6, AppState.multiSlowImage.getHeight(), Sprite.TRANS_NONE, en.centerX + AppState.offsetX, en.getY() + en.getHeight() + flyingOffset - AppState.multiSlowImage.getHeight() / 2 + AppState.offsetY, Graphics.HCENTER | Graphics.VCENTER);
				en.effectFrames[5] = en.effectFrames[5] + 1;
				if (en.effectFrames[5] > 5)
					en.effectFrames[5] = -1;
			}
		}
	}

	private void updateEntities() {
		Layer layer;
		// 怪物每两帧更新一次
		for (int e = 0; e < AppState.enemies.size(); e++) {
			// Only visible enemies update, and only on even ticks. Hidden ones are removed later
			// in spawnWave, where their damage to the base is applied.
			if ((layer = (Layer) AppState.enemies.elementAt(e)).isVisible()) {
				if (layer instanceof Enemy && tickCount % 2 == 0) {
					((Ticker) layer).update();
				}
			}
		}
		// 防御塔的更新,移除不可见的防御塔
		for (int i = 0; i < AppState.towers.size(); i++) {
			// Hidden towers are removed here. The index steps back so the element that shifts into
			// this slot is not skipped.
			if (!(layer = (Layer) AppState.towers.elementAt(i)).isVisible()) {
				AppState.towers.removeElement(layer);
				// Towers update on even ticks, like enemies.
				i--;
			} else {
				if (layer instanceof Unit && tickCount % 2 == 0) {
					((Ticker) layer).update();
				}
			}
		}
		// 各特效的更新,并统计各技能特效的数量
		for (int i = 0; i < AppState.effects.size(); i++) {
			// Each visible effect whose skill image is loaded adds to that skill's count. The
			// counts decide below whether the skill image can be released.
			layer = (Layer) AppState.effects.elementAt(i);
			if (AppState.skillFireImage != null && layer instanceof Shot && layer.isVisible()) {
				shotCount++;
			}
			if (AppState.skillStoneImage != null && layer instanceof Projectile && layer.isVisible()) {
				projectileCount++;
			}
			if (AppState.skillWaterImage != null && layer instanceof Explosion && layer.isVisible()) {
				explosionCount++;
			}
			if (AppState.skillWindImage != null && layer instanceof WanderingEnemy && layer.isVisible()) {
				wanderingCount++;
			}
			if (AppState.skillIceImage != null && layer instanceof Explosion3 && layer.isVisible()) {
				explosion3Count++;
			}
			if (AppState.skillApImage != null && layer instanceof EffectSprite && layer.isVisible()) {
				effectCount++;
			}
			if (AppState.skillEyeImage != null && layer instanceof Door && layer.isVisible()) {
				doorCount++;
			}
			if (AppState.skillSilentImage != null && layer instanceof ExplosionSprite && layer.isVisible()) {
				silentCount++;
			}
			// Hidden effects are removed and the Vector trimmed. Only the listed effect types are
			// updated here, so other types must update or hide themselves elsewhere.
			if (!layer.isVisible()) {
				AppState.effects.removeElement(layer);
				AppState.effects.trimToSize();
				i--;
			} else {
				// Only these effect types have their update called here.
				if (layer instanceof Chaser || layer instanceof HomingSprite || layer instanceof Knife || layer instanceof HitEffectSprite || layer instanceof ShotEffect || layer instanceof GameSprite) {
					((Ticker) layer).update();
				}
			}
		}
		// 没有对应特效时释放技能图片
		if (AppState.skillFireImage != null) {
			// A skill image with no live effect left is released. castSkill loads it again on the
			// next cast.
			if (shotCount == 0) {
				AppState.skillFireImage = null;
			}
		}
		shotCount = 0;
		if (AppState.skillStoneImage != null) {
			if (projectileCount == 0) {
				AppState.skillStoneImage = null;
			}
		}
		projectileCount = 0;
		if (AppState.skillWindImage != null) {
			if (wanderingCount == 0) {
				AppState.skillWindImage = null;
			}
		}
		wanderingCount = 0;
		if (AppState.skillWaterImage != null) {
			if (explosionCount == 0) {
				AppState.skillWaterImage = null;
			}
		}
		explosionCount = 0;
		if (AppState.skillIceImage != null) {
			if (explosion3Count == 0) {
				AppState.skillIceImage = null;
			}
		}
		explosion3Count = 0;
		if (AppState.skillApImage != null) {
			if (effectCount == 0) {
				AppState.skillApImage = null;
			}
		}
		effectCount = 0;
		if (AppState.skillEyeImage != null) {
			if (doorCount == 0) {
				AppState.skillEyeImage = null;
			}
		}
		doorCount = 0;
		if (AppState.skillSilentImage != null) {
			if (silentCount == 0) {
				AppState.skillSilentImage = null;
			}
		}
		silentCount = 0;
		// Spawning and wave control run after every object has moved this tick.
		spawnWave();
	}

	private void spawnWave() {
		// 按间隔出怪
		if (pendingSpawns != 0 && waveRunning) {
			// The first entry of a wave spawns at once and records the tick. Later ones spawn when
			// the ticks since then are a multiple of spawnInterval.
			if (pendingSpawns - spawnStep > 0) {
				if (spawnStep == 0) {
					spawnEnemy();
					spawnStep++;
					lastSpawnTick = tickCount;
					spawnedCount++;
				} else if (((tickCount - lastSpawnTick) % spawnInterval) == 0) {
					spawnEnemy();
					spawnStep++;
					spawnedCount++;
				}
			} else if (pendingSpawns - spawnStep == 0) {
				pendingSpawns = 0;
				spawnStep = 0;
			}
		}
		// 移除不可见的怪物,未被消灭的怪物对基地造成伤害
		Enemy enemy;
		// An enemy leaves the list when it is hidden. If it was still alive it reached the base,
		// so its remaining health is added to base damage and the border flashes; after the peer
		// ended the game, no damage is taken.
		if (AppState.enemies.size() != 0) {
			for (int i = 0; i < AppState.enemies.size(); i++) {
				if (!(enemy = (Enemy) AppState.enemies.elementAt(i)).isVisible()) {
					if (enemy.alive && !this.serverEnded) {
						this.flashActive = true;
						AppState.baseDamage += enemy.health;
						Hud.initPending = true;
					}
					AppState.enemies.removeElement(enemy);
					i--;
					// Every removal, alive or dead, counts toward clearing the wave.
					enemiesAlive--;
				}
			}
		}
		// 联机时等待服务器通知开始下一波
		if (AppState.wave != 0 && AppState.online && waveRunning && enemiesAlive == 0 && !this.serverEnded) {
			// Online, a cleared wave waits for the peer. Only every 20th frame sends packet 4 with
			// value 1 and checks remoteReady; every other frame returns early, so no wave can
			// start on them.
			if ((frameCounter % 20) != 0) {
				waitingRemote = true;
				return;
			}
			// A failed send is only printed; the readiness check below still decides whether to
			// wait.
			try {
				Packet pkt;
				(pkt = new Packet(4)).writeByte((byte) 1);
				NetworkLink.send(pkt.toByteArray());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// remoteReady is filled by onBytes from the peer's packet 4 and reset to 0 when a wave
			// starts, so each wave needs a fresh answer.
			if (AppState.remoteReady != 1) {
				waitingRemote = true;
				return;
			}
			waitingRemote = false;
		}
		// 开始下一波
		if (waveRunning && enemiesAlive == 0 && ((!AppState.online && AppState.wave < AppState.waveMobs.length) || (AppState.online && AppState.wave < AppState.onlineWaveCount))) {
			// Starts the next wave only when the previous one is fully cleared and waves remain,
			// counted against waveMobs offline and onlineWaveCount online. The wave's entry count
			// seeds both spawn counters.
			pendingSpawns = AppState.waveMobs[AppState.wave].length;
			enemiesAlive = pendingSpawns;
			spawnedCount = 0;
			// The previous wave's monster images are released before this wave's are loaded, so
			// only one wave's sprites are held.
			for (int i = 0; i < AppState.mobImages.length; i++) {
				AppState.mobImages[i] = null;
				AppState.mobAltImages[i] = null;
			}
			for (int i = 0; i < AppState.waveTypes[AppState.wave].length; i++) {// 加载本波出生的怪物图片
				// 无尽模式下将41~44号占位怪物替换为随机怪物
				if (AppState.chapter == AppState.endlessChapter && AppState.level == 8) {
					// Endless level: placeholder types 41-44 are replaced with a random monster of
					// tier 1, 1, 2 or 3. The same id is written into every matching spawn entry,
					// so the intro panel and the spawns agree.
					if (AppState.waveTypes[AppState.wave][i] == 41) {
						AppState.waveTypes[AppState.wave][i] = AppState.randomMob(1);
						for (int h = 0; h < AppState.waveMobs[AppState.wave].length; h++) {
							if (AppState.waveMobs[AppState.wave][h] == 41) {
								AppState.waveMobs[AppState.wave][h] = AppState.waveTypes[AppState.wave][i];
							}
						}
					} else if (AppState.waveTypes[AppState.wave][i] == 42) {
						AppState.waveTypes[AppState.wave][i] = AppState.randomMob(1);
						for (int h = 0; h < AppState.waveMobs[AppState.wave].length; h++) {
							if (AppState.waveMobs[AppState.wave][h] == 42) {
								AppState.waveMobs[AppState.wave][h] = AppState.waveTypes[AppState.wave][i];
							}
						}
					} else if (AppState.waveTypes[AppState.wave][i] == 43) {
						AppState.waveTypes[AppState.wave][i] = AppState.randomMob(2);
						for (int h = 0; h < AppState.waveMobs[AppState.wave].length; h++) {
							if (AppState.waveMobs[AppState.wave][h] == 43) {
								AppState.waveMobs[AppState.wave][h] = AppState.waveTypes[AppState.wave][i];
							}
						}
					} else if (AppState.waveTypes[AppState.wave][i] == 44) {
						AppState.waveTypes[AppState.wave][i] = AppState.randomMob(3);
						for (int h = 0; h < AppState.waveMobs[AppState.wave].length; h++) {
							if (AppState.waveMobs[AppState.wave][h] == 44) {
								AppState.waveMobs[AppState.wave][h] = AppState.waveTypes[AppState.wave][i];
							}
						}
					}
				}
				try {
					// mobData rows are indexed by monster type minus 1, and column 12 gives the
					// 1-based image number, zero-padded to two digits. Example: image 7 loads
					// /M07.png. A column 11 value other than -1 also loads the _AI image. A
					// missing file leaves the slot null.
					int mobId = AppState.mobData[AppState.waveTypes[AppState.wave][i] - 1][12];
					AppState.mobImages[mobId - 1] = Image.createImage("/M" + (mobId < 10 ? "0" : "") + mobId + ".png");
					if (AppState.mobData[AppState.waveTypes[AppState.wave][i] - 1][11] != -1) {
						AppState.mobAltImages[mobId - 1] = Image.createImage("/M" + (mobId < 10 ? "0" : "") + mobId + "_AI.png");
					}
				} catch (IOException e) {
				}
			}
			// wave becomes 1-based here: from now on wave - 1 indexes the current wave's tables in
			// spawnEnemy, drawMobPanel and slideInPanel.
			AppState.wave++;
			this.spawnCursor = 0;
			// The intro panel only plays when on the battlefield. Otherwise the wave starts
			// spawning with no introduction.
			if (this.screenState == 0) {
				waveRunning = false;// 先滑入本波怪物的介绍面板
			}
			// Cleared so the next online wave has to be confirmed by the peer again.
			AppState.remoteReady = 0;
			// Asks for a collection after releasing the previous wave's images.
			System.gc();
			Thread.yield();
			return;
		}
		// 所有波次结束
		if (waveRunning && enemiesAlive == 0 && (AppState.wave == AppState.waveMobs.length || (AppState.online && AppState.wave == AppState.onlineWaveCount))) {
			// All waves cleared. This block runs again every frame until the result screen is
			// requested, which waits for any achievement banner to finish.
			if (!AppState.online) {
				// Endless level: completed waves are added to waveOffset, the wave files are
				// reloaded and play continues from wave 0 instead of ending.
				if (AppState.chapter == AppState.endlessChapter && AppState.level == 8) {// 无尽模式重新加载波次
					AppState.waveOffset += AppState.wave;
					AppState.wave = 0;
					try {
						AppState.loadWaves(AppState.level + 1);
					} catch (IOException e) {
						e.printStackTrace();
					}
					AppState.resetWaves();
					return;
				}
				// 过关相关的成就
				if (Config.loadProgress(AppState.chapter)[AppState.level] == 0) {
					// stats[0] counts first clears: it rises only if the saved progress for this
					// level was still 0.
					AppState.stats[0]++;
				}
				// Clear-count achievements unlock on exact counts 1, 3, 8 and 25, so each is
				// checked in the same frame as the increment.
				if (AppState.achievements[0] == 0 && AppState.stats[0] == 1) {
					AppState.achievements[0] = 1;
					Config.getInstance().unlockAchievement(0);
					messageQueue.addElement("0");
					achieveReady = false;
				}
				if (AppState.achievements[1] == 0 && AppState.stats[0] == 3) {
					AppState.achievements[1] = 1;
					Config.getInstance().unlockAchievement(1);
					messageQueue.addElement("1");
					achieveReady = false;
				}
				if (AppState.achievements[2] == 0 && AppState.stats[0] == 8) {
					AppState.achievements[2] = 1;
					Config.getInstance().unlockAchievement(2);
					messageQueue.addElement("2");
					achieveReady = false;
				}
				if (AppState.achievements[10] == 0 && AppState.stats[0] == 25) {
					AppState.achievements[10] = 1;
					Config.getInstance().unlockAchievement(10);
					messageQueue.addElement("10");
					achieveReady = false;
				}
				if (AppState.achievements[9] == 0) {
					// Achievement 9 needs the saved progress bytes of the endless chapter to sum
					// to at least 9.
					byte[] progress = Config.loadProgress(AppState.endlessChapter);
					int sum = 0;
					for (int e = 0; e < progress.length; e++) {
						sum += progress[e];
					}
					if (sum >= 9) {
						AppState.achievements[9] = 1;
						Config.getInstance().unlockAchievement(9);
						messageQueue.addElement("9");
						achieveReady = false;
					}
				}
				// Stats and progress are saved before the result decision, so they persist even
				// while the achievement banner is showing.
				Config.saveStats(AppState.stats);
				Config.getInstance().saveProgress(AppState.chapter, AppState.level);
			} else if (!onlineWinCounted) {
				// 联机过关相关的成就
				AppState.stats[9]++;
				// stats[9] counts online wins and unlocks achievement 8 at 50. onlineWinCounted
				// keeps repeat frames from counting the same game twice.
				if (AppState.achievements[8] == 0 && AppState.stats[9] >= 50) {
					AppState.achievements[8] = 1;
					Config.getInstance().unlockAchievement(8);
					messageQueue.addElement("8");
					achieveReady = false;
				}
				Config.saveStats(AppState.stats);
			}
			// Achievement 11 unlocks from total gold, or online after more than 100 games ending
			// with more health than the opponent.
			if (AppState.achievements[11] == 0) {
				if (AppState.totalGold >= 10000000) {
					AppState.achievements[11] = 1;
					Config.getInstance().unlockAchievement(11);
					messageQueue.addElement("11");
					achieveReady = false;
				} else if (AppState.online && !onlineWinCounted && AppState.baseHp - AppState.baseDamage > AppState.opponentHp) {
					AppState.stats[10]++;
					if (AppState.stats[10] > 100) {
						AppState.achievements[11] = 1;
						Config.getInstance().unlockAchievement(11);
						messageQueue.addElement("11");
						achieveReady = false;
					}
					Config.saveStats(AppState.stats);
				}
			}
			onlineWinCounted = AppState.online;// 成就面板显示期间本段每帧重复执行,联机统计只计一次
			// The result screen waits until no achievement banner is pending. Online, the game
			// keeps running after the result is requested, and gameOver blocks further keys.
			if (achieveReady) {
				if (AppState.online) {
					// Example: 40 own health against opponentHp 40 gives "pk", 41 gives "success",
					// 39 gives "fail".
					if (AppState.baseHp - AppState.baseDamage > AppState.opponentHp) {
						manager.changeScreen(ScreenManager.RESULT, new Object[] { "success" });
					} else if (AppState.baseHp - AppState.baseDamage == AppState.opponentHp) {
						manager.changeScreen(ScreenManager.RESULT, new Object[] { "pk" });
					} else if (AppState.baseHp - AppState.baseDamage < AppState.opponentHp) {
						manager.changeScreen(ScreenManager.RESULT, new Object[] { "fail" });
					}
					this.gameOver = true;
				} else {
					if (AppState.online) {
						return;
					}
					this.running = false;
					// Offline, success needs the total completed waves, including the endless
					// offset, to reach the wave table length.
					if ((AppState.wave + AppState.waveOffset) >= AppState.waveMobs.length) {
						manager.changeScreen(ScreenManager.RESULT, new Object[] { "success" });
					} else {
						manager.changeScreen(ScreenManager.RESULT, new Object[] { "fail" });
					}
					this.gameOver = true;
				}
			}
			return;
		}
	}

	/**
	*处理方向键输入
	**/
	private void handleInput() {
		// keyPressed already moved one step and sets this flag, so the first repeat from run is
		// skipped and one press moves only once.
		if (skipInput) {
			skipInput = false;
			return;
		}
		// Any input may change what lies under the cursor, so the next frame recomputes the hover
		// state.
		recheckCursor = true;
		// Caps the step size; in this class stepSize is only ever set to 8.
		if (stepSize > 32) {
			stepSize = 16;
		}
		// Right arrow. In menu states it changes the selection or a value; on the battlefield, in
		// placement and in targeting it moves the cursor. -4 is accepted alongside KEY_NUM6.
		if (pressedKey == Canvas.KEY_NUM6 || pressedKey == -4) {// 右
			if (screenState != 0 && screenState != 2 && screenState != 5) {
				if (screenState == 1) {
					towerIndex++;
					// The tower list does not wrap: the index stops at the last type.
					if (towerIndex > (AppState.towerStats.length - 1)) {
						towerIndex--;
					}
				} else if (screenState == 4) {
					this.selectedSkill++;
					// Skills run 0..8 without wrapping. Landing on a locked skill moves the button
					// highlight to the last button, 2 online and 1 offline, so the fire key cannot
					// pick the cast button.
					if (this.selectedSkill > 8) {
						this.selectedSkill--;
					}
					if (AppState.skillUnlocked[this.selectedSkill] == 0) {
						if (AppState.online) {
							this.skillChoice = 2;
						} else {
							this.skillChoice = 1;
						}
					}
				} else if (screenState == 8) {// 兑换面板
					// Right buys one unit of the selected item from the exchange copy: item 7
					// costs 100, items 1-6 cost 50. Example: 120 currency on row 2 becomes 70,
					// with one more of item 3.
					if (exchangeSel == 6) {
						if (exchangeBackup[0] >= 100) {
							exchangeBackup[0] -= 100;
							exchangeBackup[exchangeSel + 1] += 1;
						}
					} else if (exchangeSel < 6 && exchangeBackup[0] >= 50) {
						exchangeBackup[0] -= 50;
						exchangeBackup[exchangeSel + 1] += 1;
					}
				} else if (screenState == 9) {// 游戏内设置
					// Left and right both toggle the selected option, row 0 music and row 1
					// vibration. Turning music off stops playback at once.
					if (optionsSel == 0) {
						AppState.musicOn = !AppState.musicOn;
						if (!AppState.musicOn) {
							AudioPlayer.getInstance().stop();
						}
					} else if (optionsSel == 1) {
						AppState.vibrationOn = !AppState.vibrationOn;
					}
				}
			} else {
				// The cursor moves by stepSize. Past 223 it is pulled back to 216.
				cursorPosition[0] += stepSize;
				dragDistance += stepSize;
				if (cursorPosition[0] > 223) {
					cursorPosition[0] = 216;
				}
				// At x 216 the camera scrolls instead, clamped so the last 15 map columns (240 px)
				// stay visible. Example: a 20-column map stops at offsetX -80.
				if (cursorPosition[0] == 216 && AppState.offsetX > -(AppState.mapCols - 15) * 16) {
					AppState.offsetX -= stepSize;
					if (AppState.offsetX < -(AppState.mapCols - 15) * 16) {
						AppState.offsetX = -(AppState.mapCols - 15) * 16;
					}
				}
			}
		}
		// Left arrow, mirroring the right arrow. -3 is accepted alongside KEY_NUM4.
		if (pressedKey == Canvas.KEY_NUM4 || pressedKey == -3) {// 左
			if (screenState != 0 && screenState != 2 && screenState != 5) {
				if (screenState == 1) {
					towerIndex--;
					if (towerIndex < 0) {
						towerIndex++;
					}
				} else if (screenState == 4) {
					this.selectedSkill--;
					if (this.selectedSkill < 0) {
						this.selectedSkill++;
					}
					if (AppState.skillUnlocked[this.selectedSkill] == 0) {
						if (AppState.online) {
							this.skillChoice = 2;
						} else {
							this.skillChoice = 1;
						}
					}
				} else if (screenState == 8) {// 兑换面板
					// Left sells back one unit at the purchase price. In the sandbox chapter any
					// owned unit can be sold.
					if (exchangeSel == 6) {
						if (AppState.chapter == AppState.sandboxChapter) {
							if (exchangeBackup[exchangeSel + 1] > 0) {
								exchangeBackup[exchangeSel + 1] -= 1;
								exchangeBackup[0] += 100;
							}
						} else if (exchangeBackup[exchangeSel + 1] > AppState.resources[exchangeSel + 1]) {
							exchangeBackup[exchangeSel + 1] -= 1;
							exchangeBackup[0] += 100;
						}
					} else if (exchangeSel < 6) {
						if (AppState.chapter == AppState.sandboxChapter) {
							if (exchangeBackup[exchangeSel + 1] > 0) {
								exchangeBackup[exchangeSel + 1] -= 1;
								exchangeBackup[0] += 50;
							}
						} else if (exchangeBackup[exchangeSel + 1] > AppState.resources[exchangeSel + 1]) {
							exchangeBackup[exchangeSel + 1] -= 1;
							exchangeBackup[0] += 50;
						}
					}
				} else if (screenState == 9) {// 游戏内设置
					if (optionsSel == 0) {
						AppState.musicOn = !AppState.musicOn;
						if (!AppState.musicOn) {
							AudioPlayer.getInstance().stop();
						}
					} else if (optionsSel == 1) {
						AppState.vibrationOn = !AppState.vibrationOn;
					}
				}
			} else {
				// The camera scrolls right only when the cursor is within 16 px of the left edge
				// and the map is not already at its left end.
				cursorPosition[0] -= stepSize;
				dragDistance += stepSize;
				if (cursorPosition[0] < 0) {
					cursorPosition[0] = 0;
				}
				if (AppState.offsetX < 0 && cursorPosition[0] < 16) {
					AppState.offsetX += stepSize;
					if (AppState.offsetX > 0) {
						AppState.offsetX = 0;
					}
				}
			}
		}
		// Down arrow. Build menu buttons wrap over 0-1, detail buttons over 0-2, skill buttons
		// over 0-2 online or 0-1 offline, in-game menu over 0-4, exchange rows over 0-8 and
		// options over 0-2.
		if (pressedKey == Canvas.KEY_NUM8 || pressedKey == -2) {// 下
			if (screenState != 0 && screenState != 2 && screenState != 5) {
				if (screenState == 1) {
					menuSelection++;
					if (menuSelection > 1) {
						menuSelection = 0;
					}
				} else if (screenState == 3) {
					detailSelection++;
					if (detailSelection > 2) {
						detailSelection = 0;
					}
				} else if (screenState == 4) {
					// Buttons of a locked skill cannot be moved off the one set when the skill was
					// selected.
					if (AppState.skillUnlocked[this.selectedSkill] != 0) {
						this.skillChoice++;
						if (AppState.online) {
							if (this.skillChoice > 2) {
								this.skillChoice = 0;
							}
						} else if (this.skillChoice > 1) {
							this.skillChoice = 0;
						}
					}
				} else if (screenState == 7) {
					gameMenuIndex++;
					if (gameMenuIndex > 4) {
						gameMenuIndex = 0;
					}
				} else if (screenState == 8) {
					exchangeSel++;
					if (exchangeSel > 8) {
						exchangeSel = 0;
					}
				} else if (screenState == 9) {
					optionsSel++;
					if (optionsSel > 2) {
						optionsSel = 0;
					}
				}
			} else {
				// Vertical scrolling works like horizontal, with 18 visible rows (288 px).
				// Example: a 25-row map stops at offsetY -112.
				cursorPosition[1] += stepSize;
				dragDistance += stepSize;
				if (cursorPosition[1] > 255) {
					cursorPosition[1] = 248;
				}
				if (cursorPosition[1] == 248 && AppState.offsetY > -(AppState.mapRows - 18) * 16) {
					AppState.offsetY -= stepSize;
					if (AppState.offsetY < -(AppState.mapRows - 18) * 16) {
						AppState.offsetY = -(AppState.mapRows - 18) * 16;
					}
				}
			}
		}
		// Up arrow, mirroring down with the same wrap ranges. -1 is accepted alongside KEY_NUM2.
		if (pressedKey == Canvas.KEY_NUM2 || pressedKey == -1) {// 上
			if (screenState != 0 && screenState != 2 && screenState != 5) {
				if (screenState == 1) {
					menuSelection--;
					if (menuSelection < 0) {
						menuSelection = 1;
					}
				} else if (screenState == 3) {
					detailSelection--;
					if (detailSelection < 0) {
						detailSelection = 2;
					}
				} else if (screenState == 4) {
					if (AppState.skillUnlocked[this.selectedSkill] != 0) {
						this.skillChoice--;
						if (AppState.online) {
							if (this.skillChoice < 0) {
								this.skillChoice = 2;
							}
						} else if (this.skillChoice < 0) {
							this.skillChoice = 1;
						}
					}
				} else if (screenState == 7) {
					gameMenuIndex--;
					if (gameMenuIndex < 0) {
						gameMenuIndex = 4;
					}
				} else if (screenState == 8) {
					exchangeSel--;
					if (exchangeSel < 0) {
						exchangeSel = 8;
					}
				} else if (screenState == 9) {
					optionsSel--;
					if (optionsSel < 0) {
						optionsSel = 2;
					}
				}
			} else {
				cursorPosition[1] -= stepSize;
				dragDistance += stepSize;
				if (cursorPosition[1] < 0) {
					cursorPosition[1] = 0;
				}
				// Scrolls up only near the top edge while the camera is below the map's top.
				if (AppState.offsetY < 0 && cursorPosition[1] < 16) {
					AppState.offsetY += stepSize;
					if (AppState.offsetY > 0) {
						AppState.offsetY = 0;
					}
				}
			}
		}
		// The camera may have scrolled, so the collision offset is refreshed before the sprite is
		// moved.
		cursorSprite.defineCollisionRectangle(-AppState.offsetX, -AppState.offsetY, cursorSprite.getWidth(), cursorSprite.getHeight());
		cursorSprite.setPosition(cursorPosition[0], cursorPosition[1]);
	}

	/**
	*按键响应
	**/
	public final void keyPressed(int keyCode) {
		// Keys are ignored while the peer holds the game paused and after the game has ended.
		if (suspendedByServer) {
			return;
		}
		if (gameOver) {
			return;
		}
		// Asks for a collection when fewer than 200000 bytes are free.
		if (Runtime.getRuntime().freeMemory() < 200000L) {
			Thread.yield();
			System.gc();
		}
		try {
			// Direction keys act only while no intro panel is showing. The key is stored for
			// repeats in run, one step is taken now, and the step size is reset.
			if (this.waveRunning && (keyCode == Canvas.KEY_NUM6 || keyCode == -4 || keyCode == Canvas.KEY_NUM4 || keyCode == -3 || keyCode == Canvas.KEY_NUM8 || keyCode == -2 || keyCode == Canvas.KEY_NUM2 || keyCode == -1)) {
				pressedKey = keyCode;
				handleInput();
				// Skips the next handleInput call from run so this press moves one step, not two.
				skipInput = true;
				dragDistance = 0;
				stepSize = 8;
			}
			// -6, -5 and KEY_NUM5 are all treated as select. What they do depends on screenState.
			if (this.waveRunning && (keyCode == -6 || keyCode == -5 || keyCode == Canvas.KEY_NUM5)) {
				if (screenState == 0) {
					// On the battlefield, selecting over a tower opens its detail panel (3);
					// anywhere else it opens the build menu (1).
					if (towerHit) {
						screenState = 3;
						detailSelection = 0;
					} else {
						screenState = 1;
						menuSelection = 0;
					}
				} else if (screenState == 1) {
					// canAffordSelected was last set by drawBuildCost while the menu was drawn.
					// Picking an unaffordable tower does nothing, while Back (1) returns to the
					// battlefield.
					if (menuSelection == 0 && canAffordSelected) {
						cursorSprite.select(towerIndex);
						screenState = 2;
					} else if (menuSelection == 1) {
						screenState = 0;
					}
					// The menu's images are released on every select, even when nothing changed.
					clearTowerMenuImages();
					recheckCursor = true;
				} else if (screenState == 2 && !obstacleHit && !towerHit) {// 建造防御塔
					// Unbuildable tiles end placement and return to the battlefield without
					// building.
					obstacleHit = !map.onBuildableTiles(cursorSprite.getX() - AppState.offsetX, cursorSprite.getY() - AppState.offsetY, cursorSprite.getWidth(), cursorSprite.getHeight());
					if (obstacleHit) {
						screenState = 0;
						clearTowerMenuImages();
						return;
					}
					// Costs are rechecked from the current resources. Its drawing goes into the
					// frame buffer, which the next frame clears.
					drawBuildCost(this.towerIndex, 0);
					if (!canAffordSelected) {
						Hud.initPending = true;
						screenState = 0;
						clearTowerMenuImages();
						return;
					}
					// Level-0 costs of the selected type are charged for all eight resources.
					for (int a = 0; a < 8; a++) {
						AppState.resources[a] -= AppState.towerCosts[this.towerIndex][0][a];
					}
					// The tower is created at the cursor's map position and inserted into the
					// sorted tower list.
					createUnit(this.towerIndex, cursorSprite.getX() - AppState.offsetX, cursorSprite.getY() - AppState.offsetY);
					cursorSprite.deselect();
					// Offline, stats[7] counts towers built until achievement 5 unlocks at exactly
					// 200.
					if (!AppState.online && AppState.achievements[5] == 0) {
						AppState.stats[7]++;
						Config.saveStats(AppState.stats);
						if (AppState.stats[7] == 200) {
							AppState.achievements[5] = 1;
							Config.getInstance().unlockAchievement(5);
							messageQueue.addElement("5");
							achieveReady = false;
						}
					}
					AppState.towersBuilt++;
					Hud.initPending = true;
					screenState = 0;
					recheckCursor = true;
				} else if (screenState == 3) {
					// The hovered tower may have been removed since. The state is reset, but the
					// chosen branch still runs: elementAt then throws, the catch leaves tower null
					// and the null check returns.
					if (hoverIndex >= AppState.towers.size()) {
						Hud.initPending = true;
						screenState = 0;
						clearTowerMenuImages();
					}
					// Upgrade charges the cost row at index tower.level and clamps each resource
					// at 0 afterwards.
					if (detailSelection == 0 && canAffordSelected) {// 升级
						Unit tower = null;
						try {
							tower = (Unit) AppState.towers.elementAt(hoverIndex);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (tower == null) {
							Hud.initPending = true;
							screenState = 0;
							clearTowerMenuImages();
							return;
						}
						// Recomputes affordability for this tower's next level; a tower at the
						// last cost row reports not affordable.
						drawBuildCost(tower.kind, tower.level);
						if (!canAffordSelected) {
							Hud.initPending = true;
							screenState = 0;
							clearTowerMenuImages();
							return;
						}
						// A tower already at its top level is left unchanged and the panel stays
						// open.
						if (tower.level >= AppState.towerStats[tower.kind].length) {
							return;// 已达最高级
						}
						for (int i = 0; i < 8; i++) {
							AppState.resources[i] -= AppState.towerCosts[tower.kind][tower.level][i];
							if (AppState.resources[i] < 0) {
								AppState.resources[i] = 0;
							}
						}
						tower.upgrade();
						Hud.initPending = true;
						screenState = 0;
						clearTowerMenuImages();
					} else if (detailSelection == 1) {// 拆除,返还一半花费
						Unit tower = null;
						try {
							tower = (Unit) AppState.towers.elementAt(hoverIndex);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						if (tower == null) {
							Hud.initPending = true;
							screenState = 0;
							clearTowerMenuImages();
							return;
						}
						for (int i = 0; i < 8; i++) {
							AppState.resources[i] += AppState.towerCosts[tower.kind][tower.level - 1][i] / 2;
						}
						// Removed by index, so hoverIndex must still point at the same tower.
						AppState.towers.removeElementAt(hoverIndex);
						Hud.initPending = true;
						clearTowerMenuImages();
						screenState = 0;
					} else if (detailSelection == 2) {
						screenState = 0;
						clearTowerMenuImages();
					}
					recheckCursor = true;
				} else if (screenState == 4) {// 选中技能时
					// Online the skill panel has three buttons: 0 aims locally, 1 casts on the
					// opponent, 2 cancels. Offline it has 0 aim and 1 cancel. Aiming and casting
					// require canAfford.
					if (skillChoice == 0 && canAfford(selectedSkill)) {// 选择释放位置
						screenState = 5;
						this.skillTargeting = true;
						clearSkillPanel();
					} else if (AppState.online) {
						// Casting on the opponent sends the cursor's screen position and the skill
						// index, then charges the same cost as a local cast. A failed send skips
						// the charge.
						if (skillChoice == 1 && canAfford(this.selectedSkill)) {// 对对手释放技能
							try {
								sendSkillCast(cursorSprite.getX(), cursorSprite.getY(), selectedSkill);
								for (int i = 7; i < 15; i++) {
									AppState.resources[i - 7] -= AppState.skillData[this.selectedSkill][i];
								}
								Hud.initPending = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
							screenState = 0;
							clearSkillPanel();
						} else if (skillChoice == 2) {
							screenState = 0;
							clearSkillPanel();
						}
					} else if (skillChoice == 1) {
						screenState = 0;
						clearSkillPanel();
					}
				} else if (screenState == 5) {
					// Fires the skill only once the targeting flag is set when aiming starts.
					if (!skillTargeting) {
						return;
					}
					// Cast at the cursor's screen position. castSkill converts it to map
					// coordinates where needed.
					castSkill(cursorSprite.getX(), cursorSprite.getY(), this.selectedSkill, false);
					// Skills 7 and 8 widen the cursor's collision rectangle to their area, so it
					// is restored here.
					cursorSprite.defineCollisionRectangle(-AppState.offsetX, -AppState.offsetY, cursorSprite.getWidth(), cursorSprite.getHeight());
					screenState = 0;
					recheckCursor = true;
					for (int i = 7; i < 15; i++) {// 扣除技能消耗
						AppState.resources[i - 7] -= AppState.skillData[selectedSkill][i];
					}
					Hud.initPending = true;
				} else if (screenState == 7) {// 游戏内菜单
					// In-game menu rows: 0 exchange (ignored online and in the endless chapter), 1
					// options, 2 help (pauses this loop), 3 confirm return to main menu, 4 confirm
					// exit.
					switch (gameMenuIndex) {
					case 0:
						if (AppState.online || AppState.chapter == AppState.endlessChapter) {
							break;
						}
						screenState = 8;
						break;
					case 1:
						screenState = 9;
						break;
					case 2:
						// The help screen returns through resume(). run blocks at the top of its
						// next pass.
						paused = true;
						manager.changeScreen(ScreenManager.HELP, new Object[] { "ingame" });
						return;
					case 3:
						screenState = 10;
						break;
					case 4:
						screenState = 11;
						break;
					}
					gameMenuIndex = 0;
					clearIngameMenu();
				} else if (screenState == 8) {
					// Row 7 commits the exchange copy to the real resources and keeps the panel
					// open; row 8 leaves without committing.
					if (exchangeSel == 7) {// 兑换
						System.arraycopy(exchangeBackup, 0, AppState.resources, 0, 8);
						Hud.initPending = true;
					} else if (exchangeSel == 8) {// 离开
						screenState = 0;
						clearExchange();
					}
				} else if (screenState == 9) {
					if (optionsSel == 2) {// 离开
						screenState = 0;
						clearOptions();
					}
				} else if (screenState == 10) {// 确认返回主菜单
					// Leaving an online game first sends packet 1, which the peer's onBytes treats
					// as its win, then closes the link.
					if (AppState.online) {
						try {
							NetworkLink.send(new Packet(1).toByteArray());
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (AppState.isHost) {
							BluetoothServer.getInstance().close();
						} else {
							BluetoothClient.getInstance().close();
						}
						NetworkLink.getInstance();
						NetworkLink.shutdown();
						ConnectionIo.closeAll();
						AppState.peerName = "";
					}
					this.running = false;
					manager.changeScreen(ScreenManager.MAIN_MENU, null);
					return;
				} else if (screenState == 11) {// 确认退出
					this.running = false;
					if (AppState.online) {
						try {
							NetworkLink.send(new Packet(1).toByteArray());
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (AppState.isHost) {
							BluetoothServer.getInstance().close();
						} else {
							BluetoothClient.getInstance().close();
						}
						NetworkLink.getInstance();
						NetworkLink.shutdown();
						ConnectionIo.closeAll();
						AppState.peerName = "";
					}
					this.manager.changeScreen(ScreenManager.STATUS_CHECK, null);
					return;
				}
				// Back on the battlefield online, packet 7 tells the peer to resume and lifts the
				// local menu lock on status packets.
				if (screenState == 0 && AppState.online) {// 通知服务器本地已回到战场
					this.interactionLock = false;
					try {
						NetworkLink.send(new Packet(7).toByteArray());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// While the intro panel holds, select jumps it to its slide-out phase.
			if (!waveRunning && (keyCode == -5 || keyCode == Canvas.KEY_NUM5)) {// 跳过怪物面板的停留
				slidePhase = 2;
			}
			// -7 backs out of the current state. On the battlefield it opens the in-game menu
			// instead; from placement it returns to the build menu and resets the cursor sprite.
			if (waveRunning && keyCode == -7) {
				if (screenState == 0) {
					screenState = 7;
					// Packet 6 pauses the peer, and interactionLock stops this side's status
					// packets while the menu is open.
					if (AppState.online) {
						interactionLock = true;
						try {
							NetworkLink.send(new Packet(6).toByteArray());// 通知服务器本地打开了菜单
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (screenState == 1) {
					screenState = 0;
					clearTowerMenuImages();
				} else if (screenState == 2) {
					screenState = 1;
					clearTowerMenuImages();
					cursorSprite.reset();
				} else if (screenState == 3) {
					screenState = 0;
					clearTowerMenuImages();
				} else if (screenState == 4) {
					screenState = 0;
					clearSkillPanel();
				} else if (screenState == 5) {
					screenState = 0;
				} else if (screenState == 7) {
					screenState = 0;
					clearIngameMenu();
				} else if (screenState == 8) {
					screenState = 0;
					clearExchange();
				} else if (screenState == 9) {
					screenState = 0;
					clearOptions();
				} else if (screenState == 10 || screenState == 11) {
					screenState = 0;
					clearConfirm();
				}
				if (screenState == 0 && AppState.online) {
					interactionLock = false;
					try {
						NetworkLink.send(new Packet(7).toByteArray());// 通知服务器本地已回到战场
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// KEY_NUM0 opens the skill panel, only from the battlefield and only when not silenced
			// by the opponent.
			if (waveRunning && keyCode == Canvas.KEY_NUM0 && skillsUsable && screenState == 0) {
				Hud.initPending = true;
				screenState = 4;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Handled outside the try and the waveRunning checks, so the speed toggle also works while
		// the intro panel is showing.
		if (keyCode == Canvas.KEY_NUM9) {
			this.frameDelay = (this.frameDelay == 65) ? 30 : 65;
		}
		if (keyCode == Canvas.KEY_STAR) {
			Thread.yield();
			System.gc();
		}
	}

	/**
	*松开方向键时停止移动
	**/
	public final void keyReleased(int keyCode) {
		// Movement stops only when the released key is the one currently held. Releasing an
		// earlier key after pressing another does not stop the newer one.
		if ((keyCode == Canvas.KEY_NUM6 || keyCode == -4 || keyCode == Canvas.KEY_NUM4 || keyCode == -3 || keyCode == Canvas.KEY_NUM8 || keyCode == -2 || keyCode == Canvas.KEY_NUM2 || keyCode == -1) && keyCode == pressedKey) {
			pressedKey = 0;
		}
	}

	/**
	*绘制塔选择面板
	**/
	private void drawTowerMenu() throws Exception {
		// Panel images are loaded on first use and kept until clearTowerMenuImages releases them
		// when the panel closes.
		try {
			if (AppState.selectBackImage == null) {
				AppState.selectBackImage = Image.createImage("/selectBack.png");
			}
			if (AppState.buildPanelImage == null) {
				AppState.buildPanelImage = Image.createImage("/buildpanel.png");
			}
			if (AppState.towerNamesImage == null) {
				AppState.towerNamesImage = Image.createImage("/towernames.png");
			}
			if (AppState.towerPopImage == null) {
				AppState.towerPopImage = Image.createImage("/towerpop.png");
			}
			// towerButtons is cut from one sheet into 35x17 cells. Row 1 holds the plain buttons
			// and row 0 the highlighted ones drawn over the selection; the column is the button,
			// as used below and in the detail and options panels.
			if (AppState.towerButtons[0][0] == null) {
				Image sheet = Image.createImage("/towerbutton.png");
				for (int h = 0; h < AppState.towerButtons.length; h++) {
					for (int i = 0; i < AppState.towerButtons[0].length; i++) {
						AppState.towerButtons[h][i] = Image.createImage(sheet, 35 * i, 17 * h, 35, 17, 0);
					}
				}
			}
			// Tower icons are 25x18 cells. Row 0 is the highlighted version of each type and row 1
			// the plain one.
			if (AppState.towerIcons[0][0] == null) {
				Image sheet = Image.createImage("/buildtowerlist.png");
				for (int h = 0; h < AppState.towerIcons.length; h++) {
					for (int i = 0; i < AppState.towerIcons[0].length; i++) {
						AppState.towerIcons[h][i] = Image.createImage(sheet, 25 * i, 18 * h, 25, 18, 0);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Draw order matters: each later image is drawn over the panel background.
		graphics.drawImage(AppState.buildPanelImage, 21, 24, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(AppState.selectBackImage, 32, 35, Graphics.TOP | Graphics.LEFT);
		// 防御塔选择目录
		if (this.towerIndex - this.menuScroll > 4) {
			// A five-icon window follows the selection one slot at a time. Example: moving to
			// index 5 with menuScroll 0 shifts the window to icons 1-5 with the highlight in the
			// last slot.
			this.menuScroll++;
		} else if (this.towerIndex < this.menuScroll) {
			this.menuScroll--;
		}
		// Indexes towerIcons[1] at i + menuScroll, so the icon table must have at least menuScroll
		// + 5 columns.
		for (int i = 0; i < 5; i++) {
			graphics.drawImage(AppState.towerIcons[1][i + this.menuScroll], 50 + 28 * i, 37, Graphics.TOP | Graphics.LEFT);
		}
		// Arrows appear only when there are more tower types to the left or right.
		graphics.drawImage(AppState.towerIcons[0][this.towerIndex], 50 + 28 * (this.towerIndex - this.menuScroll), 37, Graphics.TOP | Graphics.LEFT);
		if (this.towerIndex > 0) {
			graphics.drawRegion(AppState.arrowImage, 0, 0, 4, 7, Sprite.TRANS_NONE, 37, 43, Graphics.TOP | Graphics.LEFT);
		}
		if (this.towerIndex < AppState.towerStats.length - 1) {
			graphics.drawRegion(AppState.arrowImage, 4, 0, 4, 7, Sprite.TRANS_NONE, 197, 43, Graphics.TOP | Graphics.LEFT);
		}
		// 防御塔名
		graphics.drawRegion(AppState.towerNamesImage, this.towerIndex * 37, 0, 37, 13, Sprite.TRANS_NONE, 38, 63, Graphics.TOP | Graphics.LEFT);
		// 防御塔插图
		graphics.drawRegion(AppState.towerPopImage, 0, this.towerIndex * 28, 109, 28, Sprite.TRANS_NONE, 95, 80, Graphics.TOP | Graphics.LEFT);
		// DPS bar
		barWidth = (71 * (AppState.towerStats[this.towerIndex][0][2] + AppState.towerStats[this.towerIndex][0][3])) / 400;
		// The damage bar scales the sum of stat columns 2 and 3 by 71/400. Example: 200 gives 35
		// px.
		for (int i = 0; i < barWidth; i++) {
			graphics.drawImage(AppState.apBarImage, 126 + i, 114, Graphics.TOP | Graphics.LEFT);
		}
		// 射程bar
		barWidth = (87 * (AppState.towerStats[this.towerIndex][0][0] - 40)) / 80;
		// The range bar maps range 40..120 onto 0..87 px. Example: range 80 gives 43 px; ranges up
		// to 40 draw nothing.
		for (int i = 0; i < barWidth; i++) {
			graphics.drawImage(AppState.apBarImage, 110 + i, 132, Graphics.TOP | Graphics.LEFT);
		}
		// 攻速bar
		barWidth = (87 * (25 - AppState.towerStats[this.towerIndex][0][1])) / 20;
		// Stat column 1 is drawn inverted: lower values give longer bars. Example: 15 gives (25 -
		// 15) * 87 / 20 = 43 px.
		for (int i = 0; i < barWidth; i++) {
			graphics.drawImage(AppState.apBarImage, 110 + i, 150, Graphics.TOP | Graphics.LEFT);
		}
		// Also refreshes canAffordSelected, which keyPressed checks when the player picks this
		// tower.
		drawBuildCost(this.towerIndex, 0);
		// Both buttons are drawn plain, then the selected one is drawn again highlighted on top.
		graphics.drawImage(AppState.towerButtons[1][0], 103, 225, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(AppState.towerButtons[1][3], 103, 243, Graphics.TOP | Graphics.LEFT);
		if (menuSelection == 0) {
			graphics.drawImage(AppState.towerButtons[0][0], 103, 225, Graphics.TOP | Graphics.LEFT);
		} else if (menuSelection == 1) {
			graphics.drawImage(AppState.towerButtons[0][3], 103, 243, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Drops the shared panel images so they can be collected. The panels reload them on their next
	 * draw.
	 */
	private static void clearTowerMenuImages() {
		AppState.buildPanelImage = null;
		AppState.towerNamesImage = null;
		AppState.towerPopImage = null;
		AppState.selectBackImage = null;
		for (int h = 0; h < AppState.towerButtons.length; h++) {
			for (int i = 0; i < AppState.towerButtons[0].length; i++) {
				AppState.towerButtons[h][i] = null;
			}
		}
		for (int h = 0; h < AppState.towerIcons.length; h++) {
			for (int i = 0; i < AppState.towerIcons[0].length; i++) {
				AppState.towerIcons[h][i] = null;
			}
		}
	}

	/**
	*绘制结果面板
	**/
	private void drawResult() {
		// Draws a plain white result box with magenta text.
		graphics.setColor(16777215);
		graphics.fillRect(20, 20, 200, 100);
		graphics.setColor(16711935);
		graphics.drawString(this.playerWon ? "You win!!!" : "You lose!!!", 20, 45, Graphics.TOP | Graphics.LEFT);
	}

	/**
	*绘制各项花费,并判断是否可以支付
	**/
	private void drawBuildCost(int kind, int towerLevel) {
		// A level beyond the cost table means there is nothing to buy, so the caller sees "not
		// affordable" and no numbers are drawn.
		if (towerLevel >= AppState.towerCosts[kind].length) {
			this.canAffordSelected = false;
			return;
		}
		// Starts true and is ANDed with each resource's check, so one shortfall is enough to make
		// it false.
		this.canAffordSelected = true;
		for (int a = 0; a < 8; a++) {
			// Example: cost 3 against 2 owned marks that resource unaffordable, and it is drawn in
			// style 2.
			this.affordable[a] = (AppState.towerCosts[kind][towerLevel][a] > AppState.resources[a]) ? false : true;
			if (a == 0) {
				// Resource 0 has its own slot. Resources 1-7 sit in one row, 24 px apart from x
				// 44.
				Hud.drawNumber(this.affordable[a] ? 1 : 2, false, graphics, AppState.towerCosts[kind][towerLevel][a], 3, 96, 167, Graphics.TOP | Graphics.LEFT);
			} else {
				Hud.drawNumber(this.affordable[a] ? 1 : 2, false, graphics, AppState.towerCosts[kind][towerLevel][a], 3, 44 + 24 * (a - 1), 216, Graphics.TOP | Graphics.LEFT);
			}
			canAffordSelected &= affordable[a];
		}
	}

	/**
	 * Reads the skill's cost columns 7..14 against resources 0..7 and returns at the first
	 * shortfall. It does not change anything.
	 */
	private static boolean canAfford(int skill) {
		for (int i = 7; i < 15; i++) {// 技能消耗存放在第7~14项
			if (AppState.skillData[skill][i] > AppState.resources[i - 7]) {
				return false;
			}
		}
		return true;
	}

	/**
	*绘制塔详情面板
	**/
	private void drawTowerDetail() {
		// Loads the same panel images as the build menu, when they are not already loaded.
		try {
			if (AppState.buildPanelImage == null) {
				AppState.buildPanelImage = Image.createImage("/buildpanel.png");
			}
			if (AppState.towerNamesImage == null) {
				AppState.towerNamesImage = Image.createImage("/towernames.png");
			}
			if (AppState.towerPopImage == null) {
				AppState.towerPopImage = Image.createImage("/towerpop.png");
			}
			if (AppState.towerButtons[0][0] == null) {
				Image sheet = Image.createImage("/towerbutton.png");
				for (int h = 0; h < AppState.towerButtons.length; h++) {
					for (int i = 0; i < AppState.towerButtons[0].length; i++) {
						AppState.towerButtons[h][i] = Image.createImage(sheet, 35 * i, 17 * h, 35, 17, 0);
					}
				}
			}
			if (AppState.towerIcons[0][0] == null) {
				Image sheet = Image.createImage("/buildtowerlist.png");
				for (int h = 0; h < AppState.towerIcons.length; h++) {
					for (int i = 0; i < AppState.towerIcons[0].length; i++) {
						AppState.towerIcons[h][i] = Image.createImage(sheet, 25 * i, 18 * h, 25, 18, 0);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Throws if the hovered tower is gone, and run's catch then skips the panel for that
		// frame.
		Unit statTower = (Unit) AppState.towers.elementAt(this.hoverIndex);
		// Reset so the upgrade button does nothing unless drawBuildCost below finds the upgrade
		// affordable.
		this.canAffordSelected = false;
		graphics.drawImage(AppState.buildPanelImage, 21, 24, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(AppState.towerIcons[0][statTower.kind], 45, 39, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(AppState.levelImage, 95, 75, Graphics.BOTTOM | Graphics.LEFT);
		Hud.drawNumber(2, false, graphics, statTower.level, 1, 110, 75, Graphics.BOTTOM | Graphics.LEFT);
		// 防御塔名
		graphics.drawRegion(AppState.towerNamesImage, statTower.kind * 37, 0, 37, 13, Sprite.TRANS_NONE, 38, 63, Graphics.TOP | Graphics.LEFT);
		// 防御塔插图
		graphics.drawRegion(AppState.towerPopImage, 0, statTower.kind * 28, 109, 28, Sprite.TRANS_NONE, 95, 80, Graphics.TOP | Graphics.LEFT);
		// DPS bar,先画下一级的再画当前级的
		barWidth = (71 * (AppState.towerStats[statTower.kind][(statTower.level >= AppState.towerStats[statTower.kind].length) ? statTower.level - 1 : statTower.level][2] + AppState.towerStats[statTower.kind][(statTower.level >= AppState.towerStats[statTower.kind].length) ? statTower.level - 1 : statTower.level][3])) / 500;
		// Each stat is drawn twice: first the next level's value in the hp colour, then the
		// current level's value in the ap colour over it, so the extra length shows the gain.
		// Tower levels are 1-based here: level 2 of 3 compares stat row 2 with row 1; at the top
		// level both rows are the same.
		for (int i = 0; i < barWidth; i++) {
			graphics.drawImage(AppState.hpBarImage, 126 + i, 114, Graphics.TOP | Graphics.LEFT);
		}
		barWidth = (71 * (AppState.towerStats[statTower.kind][(statTower.level - 1 >= AppState.towerStats[statTower.kind].length) ? statTower.level - 2 : statTower.level - 1][2] + AppState.towerStats[statTower.kind][(statTower.level - 1 >= AppState.towerStats[statTower.kind].length) ? statTower.level - 2 : statTower.level - 1][3])) / 500;
		// The damage divisor here is 500 rather than the build menu's 400, so the same stats draw
		// shorter bars in this panel.
		for (int i = 0; i < barWidth; i++) {
			graphics.drawImage(AppState.apBarImage, 126 + i, 114, Graphics.TOP | Graphics.LEFT);
		}
		// 射程bar
		barWidth = (87 * (AppState.towerStats[statTower.kind][(statTower.level >= AppState.towerStats[statTower.kind].length) ? statTower.level - 1 : statTower.level][0] - 40)) / 80;
		// Range bar with the same 40..120 mapping as the build menu, next level first.
		for (int i = 0; i < barWidth; i++) {
			graphics.drawImage(AppState.hpBarImage, 110 + i, 132, Graphics.TOP | Graphics.LEFT);
		}
		barWidth = (87 * (AppState.towerStats[statTower.kind][(statTower.level - 1 >= AppState.towerStats[statTower.kind].length) ? statTower.level - 2 : statTower.level - 1][0] - 40)) / 80;
		for (int i = 0; i < barWidth; i++) {
			graphics.drawImage(AppState.apBarImage, 110 + i, 132, Graphics.TOP | Graphics.LEFT);
		}
		// 攻速bar
		barWidth = (87 * (25 - AppState.towerStats[statTower.kind][(statTower.level >= AppState.towerStats[statTower.kind].length) ? statTower.level - 1 : statTower.level][1])) / 20;
		// Attack-speed bar, inverted like in the build menu, next level first.
		for (int i = 0; i < barWidth; i++) {
			graphics.drawImage(AppState.hpBarImage, 110 + i, 150, Graphics.TOP | Graphics.LEFT);
		}
		barWidth = (87 * (25 - AppState.towerStats[statTower.kind][(statTower.level - 1 >= AppState.towerStats[statTower.kind].length) ? statTower.level - 2 : statTower.level - 1][1])) / 20;
		for (int i = 0; i < barWidth; i++) {
			graphics.drawImage(AppState.apBarImage, 110 + i, 150, Graphics.TOP | Graphics.LEFT);
		}
		// 升级所需花费
		if (statTower.level >= AppState.towerStats[statTower.kind].length) {// 已满级时
			// At the top level every cost slot shows the 14th cell of the green digit strip
			// instead of a number, and no upgrade is possible.
			for (int e = 0; e < 8; e++) {
				if (e == 0) {
					// The strip is 14 equal-width cells wide; the cell index is 13.
					graphics.drawRegion(AppState.greenDigitsImage, 13 * (AppState.greenDigitsImage.getWidth() / 14), 0, AppState.greenDigitsImage.getWidth() / 14, AppState.greenDigitsImage.getHeight(), Sprite.TRANS_NONE, 96, 167, Graphics.TOP | Graphics.LEFT);
				} else {
					graphics.drawRegion(AppState.greenDigitsImage, 13 * (AppState.greenDigitsImage.getWidth() / 14), 0, AppState.greenDigitsImage.getWidth() / 14, AppState.greenDigitsImage.getHeight(), Sprite.TRANS_NONE, 44 + 24 * (e - 1), 216, Graphics.TOP | Graphics.LEFT);
				}
			}
			this.canAffordSelected = false;
		} else {
			// Otherwise the costs of the next upgrade are drawn, and canAffordSelected is set from
			// them.
			drawBuildCost(statTower.kind, statTower.level);
		}
		// Upgrade, sell and back buttons are drawn plain, then the selected one is drawn
		// highlighted on top.
		graphics.drawImage(AppState.towerButtons[1][1], 103, 225, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(AppState.towerButtons[1][2], 103, 243, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(AppState.towerButtons[1][3], 103, 261, Graphics.TOP | Graphics.LEFT);
		if (detailSelection == 0) {
			graphics.drawImage(AppState.towerButtons[0][1], 103, 225, Graphics.TOP | Graphics.LEFT);
		} else if (detailSelection == 1) {
			graphics.drawImage(AppState.towerButtons[0][2], 103, 243, Graphics.TOP | Graphics.LEFT);
		} else if (detailSelection == 2) {
			graphics.drawImage(AppState.towerButtons[0][3], 103, 261, Graphics.TOP | Graphics.LEFT);
		}
		// 防御塔身上的增益图标
		buffIconCount = 0;
		// One 18x18 icon per active tower buff, placed 20 px apart from x 130. Slots map to sheet
		// columns out of order: 4 to 0, 0 to 1, 2 to 2, 1 to 3 and 3 to 4.
		for (int i = 0; i < statTower.buffs.length; i++) {
			if (statTower.buffs[i] != null) {
				// The buff sheet is loaded only when some buff is active, and released at the end
				// of each call.
				if (AppState.skillBuffImage == null) {
					try {
						AppState.skillBuffImage = Image.createImage("/skillBuff.png");
					} catch (IOException e) {
						e.printStackTrace();
						continue;
					}
				}
				if (i == 4) {
					graphics.drawRegion(AppState.skillBuffImage, 0, 0, 18, 18, Sprite.TRANS_NONE, 130 + buffIconCount * 20, 60, Graphics.TOP | Graphics.LEFT);
				} else if (i == 0) {
					graphics.drawRegion(AppState.skillBuffImage, 18, 0, 18, 18, Sprite.TRANS_NONE, 130 + buffIconCount * 20, 60, Graphics.TOP | Graphics.LEFT);
				} else if (i == 1) {
					graphics.drawRegion(AppState.skillBuffImage, 54, 0, 18, 18, Sprite.TRANS_NONE, 130 + buffIconCount * 20, 60, Graphics.TOP | Graphics.LEFT);
				} else if (i == 2) {
					graphics.drawRegion(AppState.skillBuffImage, 36, 0, 18, 18, Sprite.TRANS_NONE, 130 + buffIconCount * 20, 60, Graphics.TOP | Graphics.LEFT);
				} else if (i == 3) {
					graphics.drawRegion(AppState.skillBuffImage, 72, 0, 18, 18, Sprite.TRANS_NONE, 130 + buffIconCount * 20, 60, Graphics.TOP | Graphics.LEFT);
				}
				buffIconCount++;
			}
		}
		// Released every frame, so each frame with a buff loads the sheet again.
		AppState.skillBuffImage = null;
	}

	/**
	 * Draws the skill panel: title, description, cost images, a five-icon skill strip with lock
	 * marks, and two or three buttons. Images load on first draw and the per-skill images reload
	 * when the selection changes.
	 */
	private void drawSkillPanel() throws Exception {
		// A failed load is ignored silently and leaves the field null.
		if (this.skillPanelImage == null) {
			try {
				this.skillPanelImage = Image.createImage("/skillpanel.png");
				// Per-skill files take their name from the skill index. Example: skill 3 loads
				// /skilltxt03.png, plus /skilltxt13.png online for the cast-on-opponent text.
				this.skillText1 = Image.createImage("/skilltxt0" + this.selectedSkill + ".png");
				if (AppState.online) {
					this.skillText2 = Image.createImage("/skilltxt1" + this.selectedSkill + ".png");
				}
				// Records which skill's text images are held, so they are reloaded only when the
				// selection changes.
				this.loadedSkill = this.selectedSkill;
				this.skillNameImage = Image.createImage("/skillname.png");
				this.skillButtonImage = Image.createImage("/skillbutton.png");
				this.skillIconImage = Image.createImage("/skillicon.png");
				this.skillSelectorImage = Image.createImage("/skillselector.png");
				this.lockIcon = Image.createImage("/difpic.png");
				// The lock mark is the 12x16 cell at x 36 of the loaded sheet.
				this.lockIcon = Image.createImage(this.lockIcon, 36, 0, 12, 16, 0);
				// Skill 7 shows a different first cost image from every other skill.
				this.skillMoneyImage1 = (this.selectedSkill == 7) ? Image.createImage("/skillmoney002.png") : Image.createImage("/skillmoney001.png");
				this.skillMoneyImage2 = Image.createImage("/skillmoney0" + this.selectedSkill + ".png");
			} catch (IOException e) {
			}
		}
		// Only the per-skill images are replaced; the panel frame and the sheets stay loaded.
		if (this.loadedSkill != this.selectedSkill) {// 切换技能时重新加载说明图片
			this.skillText1 = null;
			this.skillText2 = null;
			this.skillMoneyImage1 = null;
			this.skillMoneyImage2 = null;
			try {
				this.skillText1 = Image.createImage("/skilltxt0" + this.selectedSkill + ".png");
				if (AppState.online) {
					this.skillText2 = Image.createImage("/skilltxt1" + this.selectedSkill + ".png");
				}
				this.skillMoneyImage1 = (this.selectedSkill == 7) ? Image.createImage("/skillmoney002.png") : Image.createImage("/skillmoney001.png");
				this.skillMoneyImage2 = Image.createImage("/skillmoney0" + this.selectedSkill + ".png");
			} catch (IOException e) {
			}
			this.loadedSkill = this.selectedSkill;
		}
		graphics.drawImage(this.skillPanelImage, 21, 24, Graphics.TOP | Graphics.LEFT);
		graphics.drawRegion(this.skillNameImage, 0, this.selectedSkill * 13, 37, 13, Sprite.TRANS_NONE, 101, 65, Graphics.TOP | Graphics.LEFT);
		// The second description is shown only online while the cast-on-opponent button is
		// highlighted.
		graphics.drawImage((this.skillChoice == 0 || !AppState.online || this.skillChoice != 1) ? skillText1 : this.skillText2, 100, 89, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(this.skillMoneyImage1, 100, 142, Graphics.TOP | Graphics.LEFT);
		// The second cost image may be missing for some skills and is then not drawn.
		if (this.skillMoneyImage2 != null) {
			graphics.drawImage(this.skillMoneyImage2, 100, 158, Graphics.TOP | Graphics.LEFT);
		}
		if (this.selectedSkill > 0) {
			graphics.drawRegion(AppState.arrowImage, 0, 0, 4, 7, Sprite.TRANS_NONE, 37, 43, Graphics.TOP | Graphics.LEFT);
		}
		if (this.selectedSkill < 8) {
			graphics.drawRegion(AppState.arrowImage, 4, 0, 4, 7, Sprite.TRANS_NONE, 197, 43, Graphics.TOP | Graphics.LEFT);
		}
		// The skill strip scrolls like the tower list: a five-slot window over nine skills that
		// moves one step at a time.
		if (this.selectedSkill - this.skillListOffset > 4) {
			this.skillListOffset++;
		} else if (this.selectedSkill < this.skillListOffset) {
			this.skillListOffset--;
		}
		// The highlighted skill's icon is drawn one pixel higher than the others.
		for (int i = 0; i < 5; i++) {
			graphics.drawRegion(this.skillIconImage, 18 * (i + this.skillListOffset), 0, 18, 18, Sprite.TRANS_NONE, 53 + 29 * i, i + this.skillListOffset == this.selectedSkill ? 36 : 37, Graphics.TOP | Graphics.LEFT);
		}
		graphics.drawImage(this.skillSelectorImage, 53 + 29 * (this.selectedSkill - this.skillListOffset), 36, Graphics.TOP | Graphics.LEFT);
		// A lock mark covers each locked skill inside the window.
		for (int i = 0; i < 5; i++) {// 未解锁的技能
			if (AppState.skillUnlocked[i + this.skillListOffset] == 0) {
				graphics.drawImage(this.lockIcon, 64 + 28 * i, (i + this.skillListOffset) == this.selectedSkill ? 41 : 42, Graphics.TOP | Graphics.LEFT);
			}
		}
		// Online: three 92x17 buttons at y 181, 201 and 221, using sheet rows 0, 1 and 2. The
		// plain cells are at x 92 and the highlighted ones at x 0.
		if (AppState.online) {
			graphics.drawRegion(skillButtonImage, 92, 0, 92, 17, Sprite.TRANS_NONE, 73, 181, Graphics.TOP | Graphics.LEFT);
			graphics.drawRegion(skillButtonImage, 92, 17, 92, 17, Sprite.TRANS_NONE, 73, 201, Graphics.TOP | Graphics.LEFT);
			graphics.drawRegion(skillButtonImage, 92, 34, 92, 17, Sprite.TRANS_NONE, 73, 221, Graphics.TOP | Graphics.LEFT);
			if (this.skillChoice == 0) {
				graphics.drawRegion(skillButtonImage, 0, 0, 92, 17, Sprite.TRANS_NONE, 73, 181, Graphics.TOP | Graphics.LEFT);
			} else if (this.skillChoice == 1) {
				graphics.drawRegion(skillButtonImage, 0, 17, 92, 17, Sprite.TRANS_NONE, 73, 201, Graphics.TOP | Graphics.LEFT);
			} else if (this.skillChoice == 2) {
				graphics.drawRegion(skillButtonImage, 0, 34, 92, 17, Sprite.TRANS_NONE, 73, 221, Graphics.TOP | Graphics.LEFT);
			} else {
				return;
			}
		} else {
			// Offline only two buttons, taken from sheet rows 0 and 2, so the second offline
			// button uses the same image as the third online one.
			graphics.drawRegion(skillButtonImage, 92, 0, 92, 17, Sprite.TRANS_NONE, 73, 190, Graphics.TOP | Graphics.LEFT);
			graphics.drawRegion(skillButtonImage, 92, 34, 92, 17, Sprite.TRANS_NONE, 73, 210, Graphics.TOP | Graphics.LEFT);
			if (this.skillChoice == 0) {
				graphics.drawRegion(skillButtonImage, 0, 0, 92, 17, Sprite.TRANS_NONE, 73, 190, Graphics.TOP | Graphics.LEFT);
			} else if (this.skillChoice == 1) {
				graphics.drawRegion(skillButtonImage, 0, 34, 92, 17, Sprite.TRANS_NONE, 73, 210, Graphics.TOP | Graphics.LEFT);
			} else {
				return;
			}
		}
	}

	/**
	 * Releases every skill panel image. The next drawSkillPanel reloads them.
	 */
	private void clearSkillPanel() {
		this.skillPanelImage = null;
		this.skillText1 = null;
		this.skillText2 = null;
		this.skillNameImage = null;
		this.skillButtonImage = null;
		this.lockIcon = null;
		this.skillIconImage = null;
		this.skillSelectorImage = null;
		this.skillMoneyImage1 = null;
		this.skillMoneyImage2 = null;
	}

	/**
	*恢复挂起的游戏进程
	**/
	public final void resume() {
		// The flag is cleared before notifying, so run, when woken, does not go straight back to
		// waiting.
		this.paused = false;
		// The monitor must be held to call notifyAll.
		synchronized (pauseLock) {
			pauseLock.notifyAll();
		}
	}

	// 按Y、X坐标的顺序插入防御塔
	private void addUnit(final Unit tower) {
		// Keeps AppState.towers sorted by Y, then X. Example: towers at Y 32 and 64 and a new one
		// at Y 48 put the new one at index 1.
		inserted = false;
		int count;
		// An empty list simply takes the tower.
		if ((count = AppState.towers.size()) == 0) {
			AppState.towers.addElement(tower);
			return;
		}
		for (int i = 0; i < count; i++) {
			Layer existingTw = (Unit) AppState.towers.elementAt(i);
			if (tower.getY() < existingTw.getY()) {
				AppState.towers.insertElementAt(tower, i);
				inserted = true;
				break;
			}
			// On equal Y the smaller X goes first. A tower at exactly the same position as an
			// existing one goes after it.
			if (tower.getY() == existingTw.getY() && tower.getX() < existingTw.getX()) {
				AppState.towers.insertElementAt(tower, i);
				inserted = true;
				break;
			}
		}
		// A tower lower than all others is appended.
		if (!inserted) {
			AppState.towers.addElement(tower);
		}
	}

	/**
	*出怪
	**/
	private void spawnEnemy() {
		// wave has already been incremented, so wave - 1 is the current wave, and spawnedCount is
		// still the index of the entry being spawned.
		CharacterSprite enemy = null;
		// Entry value is a monster type numbered from 1, passed to CharacterSprite as type - 1
		// along with a route from AppState.pickRoute.
		if (AppState.waveMobs[AppState.wave - 1][spawnedCount] != 0) {// 编号0表示空位
			enemy = new CharacterSprite(spawnCursor, AppState.pickRoute(), AppState.waveMobs[AppState.wave - 1][spawnedCount] - 1, AppState.routeData);
		} else {
			// A blank entry counts as already cleared, so the wave can still end.
			this.enemiesAlive--;
		}
		// Advances even for blanks, so each entry keeps its own index.
		this.spawnCursor++;
		if (enemy != null) {
			AppState.enemies.addElement(enemy);
			// Spacing grows with sprite height and shrinks with speed. Example: step 2 and height
			// 24 give (2 + 1) * 24 / 2 = 36 ticks between spawns.
			spawnInterval = (2 + (enemy.step + 1) / 2) * enemy.getHeight() / enemy.step;
		}
	}

	/**
	*创造出塔
	**/
	private Unit createUnit(final int type, final int x, final int y) {
		// Maps build-menu indices 0..9 to tower classes. Any other index builds the same class as
		// 0.
		Unit tower = null;
		switch (type) {
		case 0:
			tower = new SoldierUnit(x, y);
			break;
		case 1:
			tower = new AnimatedSprite(x, y);
			break;
		case 2:
			tower = new AnimatedSprite2(x, y);
			break;
		case 3:
			tower = new SlowTower(x, y);
			break;
		case 4:
			tower = new FrameSequenceSprite(x, y);
			break;
		case 5:
			tower = new ShieldUnit(x, y);
			break;
		case 6:
			tower = new BowUnit(x, y);
			break;
		case 7:
			tower = new SpearUnit(x, y);
			break;
		case 8:
			tower = new WindTower(x, y);
			break;
		case 9:
			tower = new Tower(x, y);
			break;
		default:
			tower = new SoldierUnit(x, y);
			break;
		}
		// Inserted into the sorted list so the unsorted draw path keeps a rough top-to-bottom
		// order.
		addUnit(tower);
		return tower;
	}

	/**
	*绘制怪物介绍面板
	**/
	private void drawMobPanel() {
		// Renders one monster's intro card into a 104x210 off-screen image. slideInPanel calls it
		// once per monster and releases the images after the card leaves.
		if (AppState.mobPanelImage == null) {
			try {
				// The off-screen image is created only when the shared panel image is missing,
				// which slideInPanel ensures by clearing it after each card.
				this.panelImage = Image.createImage(104, 210);
				this.panelGraphics = panelImage.getGraphics();
				AppState.mobPanelImage = Image.createImage("/mobpanel.png");
				AppState.mobStatImage = Image.createImage("/mobstat.png");
				AppState.mobNameImage = Image.createImage("/mobname.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		panelGraphics.drawImage(AppState.mobPanelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// Shows the total wave number including the endless offset. Below, the name cell is picked
		// from a 13-row grid by image number: image 15 gives column 1, row 1, the cell at (37,13).
		// The portrait is the seventh frame of the monster strip, 27 px high.
		Hud.drawNumber(0, true, panelGraphics, AppState.wave + AppState.waveOffset, 2, 36, 22, Graphics.BOTTOM | Graphics.LEFT);
		// 怪名
		panelGraphics.drawRegion(AppState.mobNameImage, 37 * ((AppState.mobData[AppState.waveTypes[AppState.wave - 1][mobIndex] - 1][12] - 1) / 13), 13 * ((AppState.mobData[AppState.waveTypes[AppState.wave - 1][mobIndex] - 1][12] - 1) % 13), 37, 13, Sprite.TRANS_NONE, 23, 27, Graphics.TOP | Graphics.LEFT);
		// 怪图
		panelGraphics.drawRegion(AppState.mobImages[AppState.mobData[AppState.waveTypes[AppState.wave - 1][mobIndex] - 1][12] - 1], 6 * AppState.mobFrames[AppState.mobData[AppState.waveTypes[AppState.wave - 1][mobIndex] - 1][12] - 1][0], 0, AppState.mobFrames[AppState.mobData[AppState.waveTypes[AppState.wave - 1][mobIndex] - 1][12] - 1][0], 27, Sprite.TRANS_NONE, 60, 43, Graphics.BOTTOM | Graphics.LEFT);
		// 属性,无尽模式下随波数增长
		mobStat = AppState.mobData[AppState.waveTypes[AppState.wave - 1][mobIndex] - 1][2];
		// Stats come from mobData columns 2..8. On level 8 each is scaled by (waveOffset + wave) /
		// 2. Example: 40 at wave 5 with offset 10 shows 300.
		Hud.drawNumber(0, false, panelGraphics, (AppState.level == 8) ? mobStat * (AppState.waveOffset + AppState.wave) / 2 : mobStat, 6, 68, 54, Graphics.BOTTOM | Graphics.LEFT);
		// Column 1 is drawn as it is, without the endless scaling.
		Hud.drawNumber(0, false, panelGraphics, AppState.mobData[AppState.waveTypes[AppState.wave - 1][mobIndex] - 1][1], 6, 40, 63, Graphics.TOP | Graphics.LEFT);
		// For columns 3 to 8, a value of -1 draws a fixed 12x7 cell of the stat digit image
		// instead of a number.
		if (AppState.mobData[AppState.waveTypes[AppState.wave - 1][mobIndex] - 1][3] == -1) {
			panelGraphics.drawRegion(AppState.statDigitsImage, 60, 0, 12, 7, Sprite.TRANS_NONE, 82, 63, Graphics.TOP | Graphics.LEFT);
		} else {
			mobStat = AppState.mobData[AppState.waveTypes[AppState.wave - 1][mobIndex] - 1][3];
			Hud.drawNumber(0, false, panelGraphics, (AppState.level == 8) ? mobStat * (AppState.waveOffset + AppState.wave) / 2 : mobStat, 6, 82, 63, Graphics.TOP | Graphics.LEFT);
		}
		if (AppState.mobData[AppState.waveTypes[AppState.wave - 1][mobIndex] - 1][4] == -1) {
			panelGraphics.drawRegion(AppState.statDigitsImage, 60, 0, 12, 7, Sprite.TRANS_NONE, 40, 84, Graphics.TOP | Graphics.LEFT);
		} else {
			mobStat = AppState.mobData[AppState.waveTypes[AppState.wave - 1][mobIndex] - 1][4];
			Hud.drawNumber(0, false, panelGraphics, (AppState.level == 8) ? mobStat * (AppState.waveOffset + AppState.wave) / 2 : mobStat, 6, 40, 84, Graphics.TOP | Graphics.LEFT);
		}
		if (AppState.mobData[AppState.waveTypes[AppState.wave - 1][mobIndex] - 1][5] == -1) {
			panelGraphics.drawRegion(AppState.statDigitsImage, 60, 0, 12, 7, Sprite.TRANS_NONE, 82, 84, Graphics.TOP | Graphics.LEFT);
		} else {
			mobStat = AppState.mobData[AppState.waveTypes[AppState.wave - 1][mobIndex] - 1][5];
			Hud.drawNumber(0, false, panelGraphics, (AppState.level == 8) ? mobStat * (AppState.waveOffset + AppState.wave) / 2 : mobStat, 6, 82, 84, Graphics.TOP | Graphics.LEFT);
		}
		if (AppState.mobData[AppState.waveTypes[AppState.wave - 1][mobIndex] - 1][6] == -1) {
			panelGraphics.drawRegion(AppState.statDigitsImage, 60, 0, 12, 7, Sprite.TRANS_NONE, 40, 105, Graphics.TOP | Graphics.LEFT);
		} else {
			mobStat = AppState.mobData[AppState.waveTypes[AppState.wave - 1][mobIndex] - 1][6];
			Hud.drawNumber(0, false, panelGraphics, (AppState.level == 8) ? mobStat * (AppState.waveOffset + AppState.wave) / 2 : mobStat, 6, 40, 105, Graphics.TOP | Graphics.LEFT);
		}
		if (AppState.mobData[AppState.waveTypes[AppState.wave - 1][mobIndex] - 1][7] == -1) {
			panelGraphics.drawRegion(AppState.statDigitsImage, 60, 0, 12, 7, Sprite.TRANS_NONE, 82, 105, Graphics.TOP | Graphics.LEFT);
		} else {
			mobStat = AppState.mobData[AppState.waveTypes[AppState.wave - 1][mobIndex] - 1][7];
			Hud.drawNumber(0, false, panelGraphics, (AppState.level == 8) ? mobStat * (AppState.waveOffset + AppState.wave) / 2 : mobStat, 6, 82, 105, Graphics.TOP | Graphics.LEFT);
		}
		if (AppState.mobData[AppState.waveTypes[AppState.wave - 1][mobIndex] - 1][8] == -1) {
			panelGraphics.drawRegion(AppState.statDigitsImage, 60, 0, 12, 7, Sprite.TRANS_NONE, 40, 126, Graphics.TOP | Graphics.LEFT);
		} else {
			mobStat = AppState.mobData[AppState.waveTypes[AppState.wave - 1][mobIndex] - 1][8];
			Hud.drawNumber(0, false, panelGraphics, (AppState.level == 8) ? mobStat * (AppState.waveOffset + AppState.wave) / 2 : mobStat, 6, 40, 126, Graphics.TOP | Graphics.LEFT);
		}
		// Three 25x13 labels from the stat sheet. The first row is 11 plus column 0. The second
		// row is column 11, or row 16 (y 208) when that column is -1. The third is row 14 or 15
		// depending on whether column 9 is -1.
		panelGraphics.drawRegion(AppState.mobStatImage, 0, (11 + AppState.mobData[AppState.waveTypes[AppState.wave - 1][mobIndex] - 1][0]) * 13, 25, 13, Sprite.TRANS_NONE, 56, 141, Graphics.TOP | Graphics.LEFT);
		panelGraphics.drawRegion(AppState.mobStatImage, 0, (AppState.mobData[AppState.waveTypes[AppState.wave - 1][mobIndex] - 1][11] == -1) ? 208 : AppState.mobData[AppState.waveTypes[AppState.wave - 1][mobIndex] - 1][11] * 13, 25, 13, Sprite.TRANS_NONE, 56, 162, Graphics.TOP | Graphics.LEFT);
		panelGraphics.drawRegion(AppState.mobStatImage, 0, ((AppState.mobData[AppState.waveTypes[AppState.wave - 1][mobIndex] - 1][9] == -1) ? 14 : 15) * 13, 25, 13, Sprite.TRANS_NONE, 56, 183, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Slides each monster card of the new wave in from the left, holds it, and slides it out to
	 * the right, one card after another. After the last card it sets waveRunning, which lets
	 * spawning and most keys resume.
	 */
	private void slideInPanel() {
		// The card is rendered once when it starts and then moved as an image.
		if (panelReady) {
			drawMobPanel();
			panelReady = false;
		}
		// The offset moves before the card is drawn, so the speed set on one frame takes effect on
		// the next.
		slideOffset = slideOffset + slideSpeed;
		graphics.drawImage(this.panelImage, -170 + slideOffset, 25, Graphics.TOP | Graphics.LEFT);
		// Decelerating entry: speed 50 drops by 2, 4, 6 and so on. The offset runs 50, 98, 142,
		// 180, 210, 230, 238, so the card stops at x 68 on the seventh frame.
		if (slidePhase == 0) {
			slideSpeed -= 2 * slideAccel;
			slideAccel++;
			// Stops when the speed goes negative or the card's left edge reaches x 66.
			if (slideSpeed < 0 || (-170 + slideOffset) >= 66) {
				slideSpeed = 0;
				slidePhase = 1;
				slideStartFrame = frameCounter;
				return;
			}
		} else if (slidePhase == 1) {
			// Holds 50 frames, unless select skips straight to phase 2.
			if (frameCounter - slideStartFrame >= 50) {
				slidePhase = 2;
				return;
			}
		} else if (slidePhase == 2) {
			// Exit accelerates by 7 per frame until the card's left edge is past the right screen
			// edge.
			slideSpeed += 7;
			if (-170 + slideOffset > 240) {
				slidePhase = 3;
				return;
			}
		} else if (slidePhase == 3) {
			// Moves to the next type of this wave, or ends the intro after the last one.
			if (mobIndex == AppState.waveTypes[AppState.wave - 1].length - 1) {// 本波所有怪物都已介绍
				this.waveRunning = true;
				this.panelReady = true;
				this.mobIndex = 0;
			} else {
				this.mobIndex++;
				this.panelReady = true;
			}
			// Every phase value is reset, so the next card starts from the same entry motion.
			slideSpeed = 50;
			slideOffset = 0;
			slideStartFrame = 0;
			slidePhase = 0;
			slideAccel = 1;
			// Card images are released between cards. drawMobPanel reloads them when panelReady is
			// true.
			panelImage = null;
			panelGraphics = null;
			AppState.mobPanelImage = null;
			AppState.mobStatImage = null;
			AppState.mobNameImage = null;
		}
	}

	/**
	*开场时镜头沿路径点移动
	**/
	private void cameraPan() {
		// cameraPath rows are {x, y, hold frames}, and the camera offset is the negated target.
		// Inside the arrival radius on both axes, frames are counted; after more than the hold
		// count the next point is used. After the last point the camera returns to 0,0 and normal
		// frames resume.
		if (Math.abs(AppState.cameraPath[pathIndex][0] + AppState.offsetX) < arriveRadius && Math.abs(AppState.cameraPath[pathIndex][1] + AppState.offsetY) < arriveRadius) {
			holdCount++;
			if (holdCount > AppState.cameraPath[pathIndex][2]) {
				pathIndex++;
				holdCount = 0;
				if (pathIndex >= AppState.cameraPath.length) {
					scriptReady = true;
					pathIndex = 0;
					AppState.offsetX = 0;
					AppState.offsetY = 0;
					return;
				}
			}
		}
		// An axis already within the radius snaps exactly onto the target, which also makes its
		// move below a no-op.
		if (Math.abs(AppState.cameraPath[pathIndex][0] + AppState.offsetX) < arriveRadius) {
			AppState.offsetX = -AppState.cameraPath[pathIndex][0];
		}
		if (Math.abs(AppState.cameraPath[pathIndex][1] + AppState.offsetY) < arriveRadius) {
			AppState.offsetY = -AppState.cameraPath[pathIndex][1];
		}
		// Moves 10 px per frame along the straight line to the target, split by the direction's
		// components. Example: a remaining (60,80) at distance 100 moves the offset 6 and 8. The
		// double result is truncated when stored.
		if (AppState.offsetX != -AppState.cameraPath[pathIndex][0]) {
			AppState.offsetX -= 10 * (AppState.cameraPath[pathIndex][0] + AppState.offsetX) / Math.sqrt((AppState.cameraPath[pathIndex][0] + AppState.offsetX) * (AppState.cameraPath[pathIndex][0] + AppState.offsetX) + (AppState.cameraPath[pathIndex][1] + AppState.offsetY) * (AppState.cameraPath[pathIndex][1] + AppState.offsetY));
		}
		if (AppState.offsetY != -AppState.cameraPath[pathIndex][1]) {
			AppState.offsetY -= 10 * (AppState.cameraPath[pathIndex][1] + AppState.offsetY) / Math.sqrt((AppState.cameraPath[pathIndex][0] + AppState.offsetX) * (AppState.cameraPath[pathIndex][0] + AppState.offsetX) + (AppState.cameraPath[pathIndex][1] + AppState.offsetY) * (AppState.cameraPath[pathIndex][1] + AppState.offsetY));
		}
		// Only the HUD is drawn before the flush on these frames.
		Hud.paintHud(this.graphics);
		this.flushGraphics();
		try {
			Thread.sleep(66L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the in-game menu in the bottom-right corner with the selected row's label highlighted
	 * and an arrow beside it.
	 */
	private void drawIngameMenu() {
		// Loaded once and released by clearIngameMenu when the menu closes.
		if (AppState.ingameMenuImage == null) {
			try {
				AppState.ingameMenuImage = Image.createImage("/ingamemenu.png");
				AppState.ingameMenuTextImage = Image.createImage("/ingamemenutxt.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		graphics.drawImage(AppState.ingameMenuImage, 240, 275, Graphics.BOTTOM | Graphics.RIGHT);
		// When exchange is unavailable (online or endless chapter), row 0's highlighted label is
		// not drawn while it is selected; the arrow still shows.
		if (!AppState.online && AppState.chapter != AppState.endlessChapter || gameMenuIndex != 0) {
			graphics.drawRegion(AppState.ingameMenuTextImage, 0, 13 * gameMenuIndex, 49, 13, Sprite.TRANS_NONE, 182, 171 + 19 * gameMenuIndex, Graphics.TOP | Graphics.LEFT);
		}
		// Rows are 19 px apart.
		graphics.drawRegion(AppState.arrowImage, 4, 0, 4, 7, Sprite.TRANS_NONE, 176, 173 + 19 * gameMenuIndex, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Releases both menu images so the next open reloads them.
	 */
	private static void clearIngameMenu() {
		AppState.ingameMenuImage = null;
		AppState.ingameMenuTextImage = null;
	}

	/**
	 * Draws the exchange panel from the working copy and shows the net currency change of the
	 * pending trade.
	 */
	private void drawExchange() throws IOException {
		// Opening the panel is detected by the missing image. Only then is the working copy taken
		// from the real resources, so edits survive between frames.
		if (this.exchangeImage == null) {
			this.exchangeImage = Image.createImage("/exchange.png");
			System.arraycopy(AppState.resources, 0, this.exchangeBackup, 0, 8);
		}
		if (this.exchangeTextImage == null) {
			this.exchangeTextImage = Image.createImage("/exchangetxt.png");
		}
		if (this.exchangeBackImage == null) {
			this.exchangeBackImage = Image.createImage("/exchangeback.png");
		}
		if (this.exchangeCmdImage == null) {
			this.exchangeCmdImage = Image.createImage("/exchangeCmd.png");
		}
		// Net change: units sold back add their price and units bought subtract it. Example:
		// buying two of item 2 gives -100.
		this.exchangeTotal = 0;
		for (int i = 1; i < 8; i++) {
			this.exchangeTotal += (i == 7) ? (AppState.resources[i] - this.exchangeBackup[i]) * 100 : (AppState.resources[i] - this.exchangeBackup[i]) * 50;
		}
		graphics.drawImage(this.exchangeImage, 34, 14, Graphics.TOP | Graphics.LEFT);
		// Item rows get a background bar; the two command rows use their own 57x17 highlighted
		// images.
		if (exchangeSel < 7) {
			graphics.drawImage(this.exchangeBackImage, 46, 47 + 21 * exchangeSel, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawRegion(exchangeCmdImage, 0, (exchangeSel - 7) * 17, 57, 17, Sprite.TRANS_NONE, 92, 222 + 20 * (exchangeSel - 7), Graphics.TOP | Graphics.LEFT);
		}
		// The sell arrow shows only in the sandbox chapter, although handleInput also lets other
		// chapters return units bought in this session.
		if (this.exchangeSel < 7 && this.exchangeBackup[this.exchangeSel + 1] > 0 && AppState.chapter == AppState.sandboxChapter) {
			graphics.drawRegion(AppState.arrowImage, 0, 0, 4, 7, Sprite.TRANS_NONE, 108, 52 + this.exchangeSel * 21, Graphics.TOP | Graphics.LEFT);
		}
		// The buy arrow shows when the currency copy covers the selected row's price.
		if (this.exchangeSel < 6 && this.exchangeBackup[0] >= 50 || (this.exchangeSel == 6 && this.exchangeBackup[0] >= 100)) {
			graphics.drawRegion(AppState.arrowImage, 4, 0, 4, 7, Sprite.TRANS_NONE, 138, 52 + this.exchangeSel * 21, Graphics.TOP | Graphics.LEFT);
		}
		// Eight rows: seven item counts, then a row for the currency.
		for (int i = 0; i < 8; i++) {
			graphics.drawRegion(exchangeTextImage, 0, 13 * i, 49, 13, Sprite.TRANS_NONE, 52, 49 + 21 * i, Graphics.TOP | Graphics.LEFT);
			// Item counts use style 1 when below the committed amount, 0 when equal and 2 when
			// above. The last row shows the committed currency from AppState.resources, not the
			// working copy.
			Hud.drawNumber(
					(i < 7) ? ((exchangeBackup[i + 1] < AppState.resources[i + 1]) ? 1 : (exchangeBackup[i + 1] == AppState.resources[i + 1]) ? 0 : 2) : 0,
					(i < 7) ? true : false,
					graphics,
					(i < 7) ? exchangeBackup[i + 1] : AppState.resources[0],
					(i < 7) ? 2 : 4, 119, 52 + 21 * i, Graphics.TOP | Graphics.LEFT);
			// Price column: 50 for rows 0-5, 100 for row 6. On row 7 this column shows the net
			// change instead.
			if (i < 6) {
				Hud.drawNumber(0, false, graphics, 50, 4, 165, 52 + 21 * i, Graphics.TOP | Graphics.LEFT);
			} else if (i == 6) {
				Hud.drawNumber(0, false, graphics, 100, 4, 165, 52 + 21 * i, Graphics.TOP | Graphics.LEFT);
			} else if (i == 7) {
				// The net change and its sign are hidden when it is zero.
				if (exchangeTotal == 0) {
					continue;
				}
				// 合计收益的正负号
				graphics.drawRegion(this.exchangeTotal > 0 ? AppState.greenDigitsImage : AppState.redDigitsImage, (this.exchangeTotal > 0 ? 12 : 13) * 6, 0, 6, 7, Sprite.TRANS_NONE, 164, 52 + 21 * i, Graphics.TOP | Graphics.RIGHT);
				// The sign cell is drawn just left of the number: cell 12 of the green strip when
				// positive, cell 13 of the red strip otherwise.
				Hud.drawNumber(this.exchangeTotal > 0 ? 2 : 1, false, graphics, exchangeTotal, 4, 165, 52 + 21 * i, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * The working copy is not cleared. The next open recopies it from resources, which drops any
	 * trade that was not committed.
	 */
	private void clearExchange() {
		this.exchangeImage = null;
		this.exchangeTextImage = null;
		this.exchangeBackImage = null;
		this.exchangeCmdImage = null;
		this.exchangeSel = 0;
		this.exchangeTotal = 0;
	}

	/**
	 * Draws the options panel: a tiled frame, music and vibration toggles, and a back button.
	 */
	private void drawOptions() throws IOException {
		// All options images load when the shared frame image is missing.
		if (this.frameTiledImage == null) {
			this.frameTiledImage = Image.createImage("/frameTiled.png");
			this.openImage = Image.createImage("/openc.png");
			this.soundImage = Image.createImage("/soundv.png");
			// Cuts its own copy of the button cells, since closing the tower panels may have
			// released them.
			Image sheet = Image.createImage("/towerbutton.png");
			for (int h = 0; h < AppState.towerButtons.length; h++) {
				for (int i = 0; i < AppState.towerButtons[0].length; i++) {
					AppState.towerButtons[h][i] = Image.createImage(sheet, 35 * i, 17 * h, 35, 17, 0);
				}
			}
			// A 7x3 grid of 30 px tiles, with cell indices from AppState.frameCells, forms the
			// frame.
			this.optionsLayer = new TiledLayer(7, 3, this.frameTiledImage, 30, 30);
			for (int h = 0; h < 3; h++) {
				for (int i = 0; i < 7; i++) {
					this.optionsLayer.setCell(i, h, AppState.frameCells[h][i]);
				}
			}
		}
		// Position is set every frame because drawConfirm uses the same layer.
		this.optionsLayer.setPosition(15, 55);
		this.optionsLayer.paint(graphics);
		graphics.drawImage(this.soundImage, 70, 75, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(AppState.towerButtons[1][3], 105, 118, Graphics.TOP | Graphics.LEFT);
		// Toggle rows get arrows on both sides; row 2 highlights the back button instead.
		if (optionsSel < 2) {
			graphics.drawRegion(AppState.arrowImage, 0, 0, 4, 7, Sprite.TRANS_NONE, 134, 77 + this.optionsSel * 21, Graphics.TOP | Graphics.LEFT);
			graphics.drawRegion(AppState.arrowImage, 4, 0, 4, 7, Sprite.TRANS_NONE, 161, 77 + this.optionsSel * 21, Graphics.TOP | Graphics.LEFT);
		} else if (optionsSel == 2) {
			graphics.drawImage(AppState.towerButtons[0][3], 105, 118, Graphics.TOP | Graphics.LEFT);
		}
		// Each toggle icon uses 13 px cells: cell 0 for on, cell 1 for off.
		graphics.drawRegion(this.openImage, (AppState.musicOn ? 0 : 1) * 13, 0, 13, 13, Sprite.TRANS_NONE, 143, 75, Graphics.TOP | Graphics.LEFT);
		graphics.drawRegion(this.openImage, (AppState.vibrationOn ? 0 : 1) * 13, 0, 13, 13, Sprite.TRANS_NONE, 143, 96, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Releases the button cells, the frame and the options images, and resets the row so the panel
	 * reopens on the music row.
	 */
	private void clearOptions() {
		for (int h = 0; h < AppState.towerButtons.length; h++) {
			for (int i = 0; i < AppState.towerButtons[0].length; i++) {
				AppState.towerButtons[h][i] = null;
			}
		}
		this.frameTiledImage = null;
		this.optionsLayer = null;
		this.openImage = null;
		this.soundImage = null;
		this.optionsSel = 0;
	}

	/**
	 * Draws the leave confirmation for state 10 (main menu) or state 11 (exit) inside the shared
	 * tiled frame.
	 */
	private void drawConfirm() throws IOException {
		// The message image is chosen from the state at load time, so the frame must be cleared,
		// as clearConfirm does, before the other confirmation can load its image.
		if (this.frameTiledImage == null) {
			this.frameTiledImage = Image.createImage("/frameTiled.png");
			if (this.screenState == 11) {
				this.sureExitImage = Image.createImage("/sureexit.png");
			} else if (this.screenState == 10) {
				this.sureMainImage = Image.createImage("/sure2main.png");
			}
			this.optionsLayer = new TiledLayer(7, 3, this.frameTiledImage, 30, 30);
			for (int h = 0; h < 3; h++) {
				for (int i = 0; i < 7; i++) {
					this.optionsLayer.setCell(i, h, AppState.frameCells[h][i]);
				}
			}
		}
		this.optionsLayer.setPosition(15, 55);
		this.optionsLayer.paint(graphics);
		// Any other state draws only the frame.
		if (screenState == 10) {
			graphics.drawImage(sureMainImage, 68, 95, Graphics.TOP | Graphics.LEFT);
		} else if (screenState == 11) {
			graphics.drawImage(sureExitImage, 70, 95, Graphics.TOP | Graphics.LEFT);
		} else {
			return;
		}
	}

	/**
	 * Releases the frame and both message images.
	 */
	private void clearConfirm() {
		this.frameTiledImage = null;
		this.optionsLayer = null;
		this.sureExitImage = null;
		this.sureMainImage = null;
	}

	/**
	*释放游戏画面占用的资源
	**/
	public final void clearResources() {
		// Releases what this screen loaded and empties the shared lists. It must run only after
		// the loop has stopped, because run uses graphics, map and cursorPosition on every frame.
		AppState.offsetX = 0;
		AppState.offsetY = 0;
		// Each shared list is emptied only if it exists.
		if (AppState.enemies != null) {
			AppState.enemies.removeAllElements();
		}
		AppState.hpBarImage = null;
		AppState.buildPanelImage = null;
		AppState.apBarImage = null;
		AppState.towerImage = null;
		AppState.levelImage = null;
		AppState.cursorImage = null;
		AppState.ingameMenuImage = null;
		AppState.ingameMenuTextImage = null;
		AppState.minimapTiles = null;
		AppState.towerNamesImage = null;
		AppState.towerPopImage = null;
		if (AppState.towerButtons != null) {
			for (int i = 0; i < AppState.towerButtons.length; i++) {
				// Only the first row is checked for null before each row's cells are cleared.
				if (AppState.towerButtons[0] != null) {
					for (int j = 0; j < AppState.towerButtons[0].length; j++) {
						AppState.towerButtons[i][j] = null;
					}
				}
			}
		}
		if (AppState.towerIcons != null) {
			for (int i = 0; i < AppState.towerIcons.length; i++) {
				if (AppState.towerIcons[0] != null) {
					for (int j = 0; j < AppState.towerIcons[0].length; j++) {
						AppState.towerIcons[i][j] = null;
					}
				}
			}
		}
		// The sort buffers hold references to towers and enemies, so they are emptied too.
		if (layerBuffer != null) {
			layerBuffer.removeAllElements();
		}
		if (AppState.drawOrder != null) {
			AppState.drawOrder.removeAllElements();
		}
		AppState.mobPanelImage = null;
		AppState.mobStatImage = null;
		AppState.mobNameImage = null;
		AppState.dotFireImage = null;
		AppState.dotWaterImage = null;
		AppState.dotThunderImage = null;
		AppState.dotIceImage = null;
		AppState.dotIce2Image = null;
		AppState.dotWindImage = null;
		AppState.dotPoisonImage = null;
		AppState.multiFireImage = null;
		AppState.multiFireBombImage = null;
		AppState.multiThunderImage = null;
		AppState.multiPoisonImage = null;
		AppState.iceBurstImage = null;
		AppState.multiSlowImage = null;
		AppState.shellImage = null;
		AppState.fireExpImage = null;
		AppState.thunderExpImage = null;
		AppState.windImage = null;
		AppState.fireBulletImage = null;
		AppState.iceBulletImage = null;
		AppState.iceExpImage = null;
		AppState.poisonBulletImage = null;
		AppState.poisonExpImage = null;
		AppState.stoneImage = null;
		AppState.stoneExpImage = null;
		AppState.waterBulletImage = null;
		AppState.waterExpImage = null;
		AppState.deadByFireImage = null;
		AppState.deadByThunderImage = null;
		AppState.goldImage = null;
		AppState.ballImage = null;
		// Nulling these fields ends this screen's use of the frame buffer, the map and the cursor.
		this.graphics = null;
		this.map = null;
		this.cursorPosition = null;
		if (AppState.towers != null) {
			AppState.towers.removeAllElements();
		}
		cursorSprite = null;
		minimapImage = null;
		minimapLayer = null;
		minimapGraphics = null;
		animFrame = 0;
		frameStart = 0L;
		frameEnd = 0L;
		frameElapsed = 0L;
		// tickCount is static and would otherwise carry over into the next GameScreen.
		tickCount = 0;
		fps = 0;
		shakeFrame = 0;
		frameCounter = 0;
		cloudImage = null;
	}

	/**
	 * Stops the loop from outside. The interrupt ends a thread waiting in the pause, or cuts a
	 * sleep short so the loop sees running is false.
	 */
	public final void stopGame() {
		this.running = false;
		gameThread.interrupt();
	}

	/**
	*按敌我双方的力量对比选择背景音乐的节奏
	**/
	private int computeMusicTier() {
		// Chooses a music tier from enemy health against tower strength and returns 0, 1 or 2. It
		// is called only when the music player needs a new track.
		weightTotals[0] = 1;
		weightTotals[1] = 1;
		sideTotals[0] = 0;
		sideTotals[1] = 0;
		balance = 0;
		// Towers with targetGroup 0 add their attack plus element damage to both weights, 1 only
		// to weight 1 and 2 only to weight 0.
		int cnt = AppState.towers.size();
		Unit tower = null;
		for (int i = 0; i < cnt; i++) {
			tower = (Unit) AppState.towers.elementAt(i);
			if (tower.targetGroup == 0) {
				weightTotals[0] += tower.attack + tower.elementDamage;
				weightTotals[1] += tower.attack + tower.elementDamage;
			} else if (tower.targetGroup == 1) {
				weightTotals[1] += tower.attack + tower.elementDamage;
			} else if (tower.targetGroup == 2) {
				weightTotals[0] += tower.attack + tower.elementDamage;
			}
		}
		// Only visible, living enemies count. moveType 2 health goes into side 0 and moveType 1
		// into side 1; any other moveType is not counted.
		cnt = AppState.enemies.size();
		for (int i = 0; i < cnt; i++) {
			Enemy enemy = (Enemy) AppState.enemies.elementAt(i);
			if (!enemy.isVisible() || !enemy.alive) {
				continue;
			}
			if (enemy.moveType == 2) {
				sideTotals[0] += enemy.health;
			} else if (enemy.moveType == 1) {
				sideTotals[1] += enemy.health;
			}
		}
		// Integer divisions: each side's health per unit of matching tower strength, averaged.
		// Example: 600 health on side 0 against weight 101 gives 5, an empty side 1 gives 0,
		// balance 2 and tier 0.
		balance = ((sideTotals[0] / weightTotals[0]) + (sideTotals[1] / weightTotals[1])) / 2;
		// Below 4 is tier 0 (/slow.mp3), below 8 tier 1 (/normal.mp3), anything higher tier 2
		// (/fast.mp3).
		if (balance < 4) {
			return 0;
		} else if (balance < 8) {
			return 1;
		} else {
			return 2;
		}
	}

	/**
	 * Text messages from the peer are ignored.
	 */
	public final void onText(String text) {
	}

	/**
	 * Dispatches peer packets on their first byte: 1 quit, 3 status, 4 wave ready, 6 pause, 7
	 * resume, 8 peer base lost, 9 skill cast. Other values and null data are ignored.
	 */
	public final void onBytes(byte[] data) {
		// The peer quit, so this side wins: the link is closed and the result screen opened.
		if (data != null && data[0] == 1) {// 对手退出,本方获胜
			this.running = false;
			if (AppState.isHost) {
				BluetoothServer.getInstance().close();
			} else {
				BluetoothClient.getInstance().close();
			}
			NetworkLink.getInstance();
			NetworkLink.shutdown();
			ConnectionIo.closeAll();
			AppState.peerName = "";
			manager.changeScreen(ScreenManager.RESULT, new Object[] { "success" });
			return;
		}
		// A status packet also means the peer is not paused. It rebuilds the minimap from scratch,
		// so dots from the previous packet disappear.
		if (data != null && data[0] == 3) {// 对手的战场状况,画到小地图上
			suspendedByServer = false;
			drawMiniMap();
			DataReader reader = new DataReader(data);
			try {
				// Skips the type byte; the rest follows the order written by run.
				reader.readByte();
				AppState.opponentHp = reader.readInt();
				minimapGraphics.setColor(255, 0, 0);
				// Example: on a 62 px wide minimap, half health draws a 29 px bar.
				minimapGraphics.drawLine(1, minimapImage.getHeight() - 3, 1 + (AppState.opponentHp * (minimapImage.getWidth() - 3)) / AppState.baseHp, minimapImage.getHeight() - 3);
				minimapGraphics.drawLine(1, minimapImage.getHeight() - 2, 1 + (AppState.opponentHp * (minimapImage.getWidth() - 3)) / AppState.baseHp, minimapImage.getHeight() - 2);
				int enemyCount;
				// A packet with no objects leaves only the bar; a negative count is treated as
				// empty.
				if ((enemyCount = reader.readInt()) <= 0) {
					return;
				}
				for (int i = 0; i < enemyCount; i++) {
					// Each entry is a packed {kind, x cell, y cell}. Kind 0 is an enemy and higher
					// kinds are towers, as packed in run.
					int[] point = Packer.unpack(reader.readInt()); // 种类, x, y
					// Kinds without a colour in minimapColors are skipped.
					if (point[0] < 0 || point[0] >= AppState.minimapColors.length) {
						continue;
					}
					minimapGraphics.setColor(AppState.minimapColors[point[0]]);
					// Enemies draw as 2x2 dots and towers as 3x3. The +1 skips the minimap border.
					if (point[0] == 0) {
						minimapGraphics.fillRect(point[1] + 1, point[2] + 1, 2, 2);
					} else {
						minimapGraphics.fillRect(point[1] + 1, point[2] + 1, 3, 3);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (data != null && data[0] == 4 && waitingRemote) {// 下一波是否可以开始
			DataReader reader = new DataReader(data);
			try {
				reader.readByte();
				AppState.remoteReady = reader.readByte();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (data != null && data[0] == 6) {// 暂停游戏
			suspendedByServer = true;
		} else if (data != null && data[0] == 7) {// 继续游戏
			suspendedByServer = false;
		} else if (data != null && data[0] == 8) {// 对手基地被攻破
			serverEnded = true;
			running = false;
			gameOver = true;
			// stats[10] counts online wins and unlocks achievement 11 once it passes 100.
			AppState.stats[10]++;
			if (AppState.stats[10] > 100) {
				AppState.achievements[11] = 1;
				Config.getInstance().unlockAchievement(11);
				messageQueue.addElement("11");
				achieveReady = false;
			}
			Config.saveStats(AppState.stats);
			// Enemies are removed before the result screen opens, so nothing is left to act on the
			// board.
			while (AppState.enemies.size() > 0) {
				AppState.enemies.removeElementAt(0);
			}
			manager.changeScreen(ScreenManager.RESULT, new Object[] { "success" });
		} else if (data != null && data[0] == 9) {// 对手释放的技能
			DataReader reader = new DataReader(data);
			try {
				reader.readByte();
				int skillX = reader.readInt();
				int skillY = reader.readInt();
				// One byte carries the skill index, matching sendSkillCast.
				int skill = reader.readByte();
				// Indices outside the skill table are ignored.
				if (skill >= 0 && skill < AppState.skillData.length) {
					castSkill(skillX, skillY, skill, true);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Any open panel is closed, so the cast is seen from the battlefield.
			clearTowerMenuImages();
			screenState = 0;
		}
	}

	/**
	 * Only code -1 with the link no longer running is handled: the connection is closed and the
	 * game ends as a draw.
	 */
	public final void onCode(int code) {
		if (code == -1 && !NetworkLink.running) {// 连接断开
			running = false;
			if (AppState.isHost) {
				BluetoothServer.getInstance().close();
			} else {
				BluetoothClient.getInstance().close();
			}
			NetworkLink.getInstance();
			NetworkLink.shutdown();
			ConnectionIo.closeAll();
			AppState.peerName = "";
			manager.changeScreen(ScreenManager.RESULT, new Object[] { "pk" });
			return;
		}
	}

	/**
	 * Slides the queued achievement banners in one at a time, with the same motion as the monster
	 * cards but stopping at x 40, and sets achieveReady once the queue is shown.
	 */
	private void drawAchievement() {
		// Images load on first use and are released after each banner leaves.
		try {
			if (this.achieveImage == null) {
				this.achieveImage = Image.createImage("/achieve.png");
			}
			if (this.achieveWordImage == null) {
				this.achieveWordImage = Image.createImage("/achieveword.png");
			}
			if (this.achieveIconImage == null) {
				this.achieveIconImage = Image.createImage("/achieveIcon.png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Speeds 50, 48, 44, 38 and 30 give offsets 50, 98, 142, 180 and 210, so the banner stops
		// on the fifth frame once its left edge passes x 20.
		achieveOffset += achieveSpeed;
		graphics.drawImage(this.achieveImage, -170 + this.achieveOffset, 125, Graphics.TOP | Graphics.LEFT);
		// The queue holds strings, so the achievement index is parsed back from text.
		int index = Integer.parseInt(messageQueue.elementAt(achieveIndex).toString());
		graphics.drawRegion(this.achieveWordImage, 0, index * 13, 49, 13, Sprite.TRANS_NONE, -85 + this.achieveOffset, 155, Graphics.TOP | Graphics.LEFT);
		// Icons sit in a grid four wide of 32 px cells. Example: index 10 uses the cell at
		// (64,64).
		graphics.drawRegion(this.achieveIconImage, (index % 4) * 32, (index / 4) * 32, 32, 32, Sprite.TRANS_NONE, -157 + this.achieveOffset, 138, Graphics.TOP | Graphics.LEFT);
		// Same phases as slideInPanel: 0 entry, 1 a 50-frame hold, 2 accelerating exit, 3 advance
		// to the next entry.
		if (achievePhase == 0) {
			achieveSpeed -= 2 * achieveAccel;
			achieveAccel++;
			if (achieveSpeed < 0 || (-170 + achieveOffset) >= 20) {
				achieveSpeed = 0;
				achievePhase = 1;
				achieveStartFrame = frameCounter;
				return;
			}
		} else if (achievePhase == 1) {
			if (frameCounter - achieveStartFrame >= 50) {
				achievePhase = 2;
				return;
			}
		} else if (achievePhase == 2) {
			achieveSpeed += 7;
			if (-170 + achieveOffset > 240) {
				achievePhase = 3;
				return;
			}
		} else if (achievePhase == 3) {
			// After the last entry the queue is emptied and achieveReady lets spawnWave open the
			// result screen.
			if (achieveIndex >= messageQueue.size() - 1) {
				achieveReady = true;
				achieveIndex = 0;
				messageQueue.removeAllElements();
			} else {
				achieveIndex++;
			}
			achieveSpeed = 50;
			achieveOffset = 0;
			achieveStartFrame = 0;
			achievePhase = 0;
			achieveAccel = 1;
			// Released between banners; the next banner reloads them.
			achieveImage = null;
			achieveWordImage = null;
			achieveIconImage = null;
		}
	}

	/**
	*按Y坐标分行排序绘制防御塔、怪物和道具,并记录绘制顺序
	**/
	private void paintSorted() {
		// Draws towers, visible enemies and items top to bottom in 8-pixel rows, removing each
		// object from the buffer once drawn. The order is recorded in AppState.drawOrder so
		// paintInLastOrder can repeat it without sorting.
		AppState.drawOrder.removeAllElements();
		layerBuffer.removeAllElements();
		// Every tower goes into the buffer, visible or not.
		for (int j = 0; j < AppState.towers.size(); j++) {
			Layer layer = (Layer) AppState.towers.elementAt(j);
			layerBuffer.addElement(layer);
			if (layer.getY() < minY) {
				minY = layer.getY();
			}
			if (layer.getY() > maxY) {
				maxY = layer.getY();
			}
		}
		// Hidden enemies are left out.
		for (int j = 0; j < AppState.enemies.size(); j++) {
			Layer layer;
			if ((layer = (Enemy) AppState.enemies.elementAt(j)).isVisible()) {
				layerBuffer.addElement(layer);
				if (layer.getY() < minY) {
					minY = layer.getY();
				}
				if (layer.getY() > maxY) {
					maxY = layer.getY();
				}
			}
		}
		// Items go in as their index strings from AppState.itemKeys, which the drawing loop turns
		// back into table rows.
		for (int j = 0; j < AppState.items.length; j++) {
			layerBuffer.addElement(AppState.itemKeys[j]);
			if (AppState.items[j][2] < minY) {
				minY = AppState.items[j][2];
			}
			if (AppState.items[j][2] > maxY) {
				maxY = AppState.items[j][2];
			}
		}
		// 以8像素为一行
		minY = minY / 8 - 1;
		maxY = maxY / 8 + 1;
		graphics.setColor(0xff0000);
		// Each row pass walks the shrinking buffer once and draws only what belongs in that row.
		for (int k = minY; k < maxY; k++) {
			int size = layerBuffer.size();
			int delCounter = 0;
			// size is taken before the pass; delCounter shifts the index back by one per removal
			// so each remaining element is visited once.
			for (int j = 0; j < size; j++) {
				Object entry;
				if ((entry = layerBuffer.elementAt(j - delCounter)) instanceof Unit) {
					// Towers draw in the row holding their top Y. Towers with negative Y draw in
					// the first row scanned.
					if (((Layer) entry).getY() >= 0 && (((Layer) entry).getY() < k * 8 || ((Layer) entry).getY() >= (k + 1) * 8)) {
						continue;
					}
					AppState.drawOrder.addElement(entry);
					((Layer) entry).paint(graphics);
					graphics.drawImage(AppState.levelImage, ((Unit) entry).getX(), ((Unit) entry).getY(), Graphics.TOP | Graphics.LEFT);
					Hud.drawNumber(2, false, graphics, ((Unit) entry).level, 1, ((Unit) entry).getX() + 13, ((Unit) entry).getY() + 2, Graphics.TOP | Graphics.LEFT);
				} else if (entry instanceof Enemy) {
					// moveType 1 enemies sort by Y + 25 and moveType 2 by Y; negative values draw
					// in the first row. Enemies of any other moveType are never drawn by this
					// path.
					if (((Enemy) entry).moveType == 1 && (((Enemy) entry).getY() + 25 < 0 || ((Enemy) entry).getY() + 25 >= k * 8 && ((Enemy) entry).getY() + 25 < (k + 1) * 8)) {
						AppState.drawOrder.addElement(entry);
						((Enemy) entry).paint(graphics);
					} else {
						if (((Enemy) entry).moveType != 2 || ((Enemy) entry).getY() >= 0 && (((Enemy) entry).getY() < k * 8 || ((Enemy) entry).getY() >= (k + 1) * 8)) {
							continue;
						}
						AppState.drawOrder.addElement(entry);
						((Enemy) entry).paint(graphics);
					}
				} else {
					// Any object that is not a tower, an enemy or an item string is skipped.
					if (!(entry instanceof String)) {
						continue;
					}
					// Items sort by their top Y from the item table.
					int order = Integer.parseInt((String) entry);
					if (AppState.items[order][2] < k * 8 || AppState.items[order][2] >= (k + 1) * 8) {
						continue;
					}
					AppState.drawOrder.addElement(entry);
					graphics.drawImage(itemImages[AppState.items[order][0]], AppState.items[order][1], AppState.items[order][2], Graphics.TOP | Graphics.LEFT);
				}
				// 已绘制的对象移出列表
				layerBuffer.removeElementAt(j - delCounter);
				// Counts removals in this pass so the next element is read from the right index.
				delCounter++;
			}
		}
	}

	/**
	*按上次排序的顺序绘制
	**/
	private void paintInLastOrder() {
		// Repeats the last sorted order with each object's current position; objects added since
		// then are not drawn until the next sort.
		for (int j = 0; j < AppState.drawOrder.size(); j++) {
			Object entry;
			if ((entry = AppState.drawOrder.elementAt(j)) instanceof Enemy) {
				((Layer) AppState.drawOrder.elementAt(j)).paint(graphics);
			} else if (entry instanceof Unit) {
				((Unit) entry).paint(graphics);
				graphics.drawImage(AppState.levelImage, ((Unit) entry).getX(), ((Unit) entry).getY(), Graphics.TOP | Graphics.LEFT);
				Hud.drawNumber(2, false, graphics, ((Unit) entry).level, 1, ((Unit) entry).getX() + 13, ((Unit) entry).getY() + 2, Graphics.TOP | Graphics.LEFT);
			} else if (entry instanceof String) {
				int order = Integer.parseInt((String) entry);
				graphics.drawImage(itemImages[AppState.items[order][0]], AppState.items[order][1], AppState.items[order][2], Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	*释放技能,fromRemote为true时是对手对本方释放的技能
	**/
	private void castSkill(int x, int y, int skill, boolean fromRemote) {
		// Places a skill's effects and applies its buffs. x and y are screen positions; world
		// positions subtract the camera offset. fromRemote means the opponent cast it at this
		// side, which turns the buff into a debuff on this side's towers or skills.
		if (AppState.vibrationOn) {
			ScreenManager.vibrate();
		}
		// Skill 0: two rounds of five stone drops in a plus shape 25 px apart around the cursor.
		// The second round's first argument is -5.
		if (skill == 0) {
			// Each skill loads its image only if updateEntities has released it.
			if (AppState.skillStoneImage == null) {
				try {
					AppState.skillStoneImage = Image.createImage("/skillStone.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Centring uses 1/12 of the image width and half of its height, plus half the cursor
			// size.
			AppState.effects.addElement(new Projectile(0, x - AppState.skillStoneImage.getWidth() / 12 + cursorSprite.getWidth() / 2 - AppState.offsetX, y - AppState.skillStoneImage.getHeight() / 2 + cursorSprite.getHeight() / 2 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Projectile(0, x - AppState.skillStoneImage.getWidth() / 12 + cursorSprite.getWidth() / 2 - AppState.offsetX + 25, y - AppState.skillStoneImage.getHeight() / 2 + cursorSprite.getHeight() / 2 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Projectile(0, x - AppState.skillStoneImage.getWidth() / 12 + cursorSprite.getWidth() / 2 - AppState.offsetX - 25, y - AppState.skillStoneImage.getHeight() / 2 + cursorSprite.getHeight() / 2 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Projectile(0, x - AppState.skillStoneImage.getWidth() / 12 + cursorSprite.getWidth() / 2 - AppState.offsetX, y - AppState.skillStoneImage.getHeight() / 2 + cursorSprite.getHeight() / 2 - AppState.offsetY + 25, fromRemote));
			AppState.effects.addElement(new Projectile(0, x - AppState.skillStoneImage.getWidth() / 12 + cursorSprite.getWidth() / 2 - AppState.offsetX, y - AppState.skillStoneImage.getHeight() / 2 + cursorSprite.getHeight() / 2 - AppState.offsetY - 25, fromRemote));

			AppState.effects.addElement(new Projectile(-5, x - AppState.skillStoneImage.getWidth() / 12 + cursorSprite.getWidth() / 2 - AppState.offsetX, y - AppState.skillStoneImage.getHeight() / 2 + cursorSprite.getHeight() / 2 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Projectile(-5, x - AppState.skillStoneImage.getWidth() / 12 + cursorSprite.getWidth() / 2 - AppState.offsetX + 25, y - AppState.skillStoneImage.getHeight() / 2 + cursorSprite.getHeight() / 2 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Projectile(-5, x - AppState.skillStoneImage.getWidth() / 12 + cursorSprite.getWidth() / 2 - AppState.offsetX - 25, y - AppState.skillStoneImage.getHeight() / 2 + cursorSprite.getHeight() / 2 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Projectile(-5, x - AppState.skillStoneImage.getWidth() / 12 + cursorSprite.getWidth() / 2 - AppState.offsetX, y - AppState.skillStoneImage.getHeight() / 2 + cursorSprite.getHeight() / 2 - AppState.offsetY + 25, fromRemote));
			AppState.effects.addElement(new Projectile(-5, x - AppState.skillStoneImage.getWidth() / 12 + cursorSprite.getWidth() / 2 - AppState.offsetX, y - AppState.skillStoneImage.getHeight() / 2 + cursorSprite.getHeight() / 2 - AppState.offsetY - 25, fromRemote));
			shakeActive = true;
			return;
		}
		// Skill 1: 18 fire shots in three six-point rings around the cursor, with first arguments
		// 0, -3 and -5 and ring offsets of roughly 12, 25 and 50 px.
		if (skill == 1) {
			if (AppState.skillFireImage == null) {
				try {
					AppState.skillFireImage = Image.createImage("/skillFire.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			AppState.effects.addElement(new Shot(0, x - AppState.offsetX, y - AppState.skillFireImage.getHeight() + cursorSprite.getHeight() / 2 - AppState.offsetY - 12, fromRemote));
			AppState.effects.addElement(new Shot(0, x - AppState.offsetX + 15, y - AppState.skillFireImage.getHeight() + cursorSprite.getHeight() / 2 - AppState.offsetY - 7, fromRemote));
			AppState.effects.addElement(new Shot(0, x - AppState.offsetX + 15, y - AppState.skillFireImage.getHeight() + cursorSprite.getHeight() / 2 - AppState.offsetY + 7, fromRemote));
			AppState.effects.addElement(new Shot(0, x - AppState.offsetX, y - AppState.skillFireImage.getHeight() + cursorSprite.getHeight() / 2 - AppState.offsetY + 12, fromRemote));
			AppState.effects.addElement(new Shot(0, x - AppState.offsetX - 15, y - AppState.skillFireImage.getHeight() + cursorSprite.getHeight() / 2 - AppState.offsetY + 7, fromRemote));
			AppState.effects.addElement(new Shot(0, x - AppState.offsetX - 15, y - AppState.skillFireImage.getHeight() + cursorSprite.getHeight() / 2 - AppState.offsetY - 7, fromRemote));

			AppState.effects.addElement(new Shot(-3, x - AppState.offsetX, y - AppState.skillFireImage.getHeight() + cursorSprite.getHeight() / 2 - AppState.offsetY - 25, fromRemote));
			AppState.effects.addElement(new Shot(-3, x - AppState.offsetX + 30, y - AppState.skillFireImage.getHeight() + cursorSprite.getHeight() / 2 - AppState.offsetY - 15, fromRemote));
			AppState.effects.addElement(new Shot(-3, x - AppState.offsetX + 30, y - AppState.skillFireImage.getHeight() + cursorSprite.getHeight() / 2 - AppState.offsetY + 15, fromRemote));
			AppState.effects.addElement(new Shot(-3, x - AppState.offsetX, y - AppState.skillFireImage.getHeight() + cursorSprite.getHeight() / 2 - AppState.offsetY + 25, fromRemote));
			AppState.effects.addElement(new Shot(-3, x - AppState.offsetX - 30, y - AppState.skillFireImage.getHeight() + cursorSprite.getHeight() / 2 - AppState.offsetY + 15, fromRemote));
			AppState.effects.addElement(new Shot(-3, x - AppState.offsetX - 30, y - AppState.skillFireImage.getHeight() + cursorSprite.getHeight() / 2 - AppState.offsetY - 15, fromRemote));

			AppState.effects.addElement(new Shot(-5, x - AppState.offsetX, y - AppState.skillFireImage.getHeight() + cursorSprite.getHeight() / 2 - AppState.offsetY - 50, fromRemote));
			AppState.effects.addElement(new Shot(-5, x - AppState.offsetX + 60, y - AppState.skillFireImage.getHeight() + cursorSprite.getHeight() / 2 - AppState.offsetY - 30, fromRemote));
			AppState.effects.addElement(new Shot(-5, x - AppState.offsetX + 60, y - AppState.skillFireImage.getHeight() + cursorSprite.getHeight() / 2 - AppState.offsetY + 30, fromRemote));
			AppState.effects.addElement(new Shot(-5, x - AppState.offsetX, y - AppState.skillFireImage.getHeight() + cursorSprite.getHeight() / 2 - AppState.offsetY + 50, fromRemote));
			AppState.effects.addElement(new Shot(-5, x - AppState.offsetX - 60, y - AppState.skillFireImage.getHeight() + cursorSprite.getHeight() / 2 - AppState.offsetY + 30, fromRemote));
			AppState.effects.addElement(new Shot(-5, x - AppState.offsetX - 60, y - AppState.skillFireImage.getHeight() + cursorSprite.getHeight() / 2 - AppState.offsetY - 30, fromRemote));
			shakeActive = true;
			return;
		}
		// Skill 2: a single wind effect at the cursor.
		if (skill == 2) {
			if (AppState.skillWindImage == null) {
				try {
					AppState.skillWindImage = Image.createImage("/skillWind.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			AppState.effects.addElement(new WanderingEnemy(0, x - AppState.offsetX, y - AppState.skillWindImage.getHeight() + cursorSprite.getHeight() / 2 - AppState.offsetY, fromRemote));
			shakeActive = true;
			return;
		}
		// Skill 3 ignores the cursor: two columns of 13 lightning strikes at screen x 43 and 143,
		// 25 px apart. First arguments fall from 0 going down the first column and going up the
		// second.
		if (skill == 3) {
			if (AppState.multiThunderImage == null) {
				try {
					AppState.multiThunderImage = Image.createImage("/multi_thunder.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			AppState.effects.addElement(new Lightning(0, 43 - AppState.offsetX, 0 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(0, 43 - AppState.offsetX, 25 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(-1, 43 - AppState.offsetX, 50 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(-2, 43 - AppState.offsetX, 75 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(-3, 43 - AppState.offsetX, 100 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(-4, 43 - AppState.offsetX, 125 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(-5, 43 - AppState.offsetX, 150 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(-6, 43 - AppState.offsetX, 175 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(-7, 43 - AppState.offsetX, 200 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(-8, 43 - AppState.offsetX, 225 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(-9, 43 - AppState.offsetX, 250 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(-10, 43 - AppState.offsetX, 275 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(-11, 43 - AppState.offsetX, 300 - AppState.offsetY, fromRemote));
			// The second column starts at the bottom.
			AppState.effects.addElement(new Lightning(0, 143 - AppState.offsetX, 300 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(-1, 143 - AppState.offsetX, 275 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(-2, 143 - AppState.offsetX, 250 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(-3, 143 - AppState.offsetX, 225 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(-4, 143 - AppState.offsetX, 200 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(-5, 143 - AppState.offsetX, 175 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(-6, 143 - AppState.offsetX, 150 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(-7, 143 - AppState.offsetX, 125 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(-8, 143 - AppState.offsetX, 100 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(-9, 143 - AppState.offsetX, 75 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(-10, 143 - AppState.offsetX, 50 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(-11, 143 - AppState.offsetX, 25 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Lightning(-11, 143 - AppState.offsetX, 0 - AppState.offsetY, fromRemote));
			shakeActive = true;
			return;
		}
		// Skill 4 ignores the cursor: two rows of ten water bursts at screen y 30 and 150, 25 px
		// apart, with first arguments from 0 to -18 left to right.
		if (skill == 4) {
			if (AppState.skillWaterImage == null) {
				try {
					AppState.skillWaterImage = Image.createImage("/skillWater.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			AppState.effects.addElement(new Explosion(0, 0 - AppState.offsetX, 30 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion(-2, 25 - AppState.offsetX, 30 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion(-4, 50 - AppState.offsetX, 30 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion(-5, 75 - AppState.offsetX, 30 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion(-8, 100 - AppState.offsetX, 30 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion(-10, 125 - AppState.offsetX, 30 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion(-12, 150 - AppState.offsetX, 30 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion(-14, 175 - AppState.offsetX, 30 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion(-16, 200 - AppState.offsetX, 30 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion(-18, 225 - AppState.offsetX, 30 - AppState.offsetY, fromRemote));

			AppState.effects.addElement(new Explosion(0, 0 - AppState.offsetX, 150 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion(-2, 25 - AppState.offsetX, 150 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion(-4, 50 - AppState.offsetX, 150 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion(-5, 75 - AppState.offsetX, 150 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion(-8, 100 - AppState.offsetX, 150 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion(-10, 125 - AppState.offsetX, 150 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion(-12, 150 - AppState.offsetX, 150 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion(-14, 175 - AppState.offsetX, 150 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion(-16, 200 - AppState.offsetX, 150 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion(-18, 225 - AppState.offsetX, 150 - AppState.offsetY, fromRemote));
			shakeActive = true;
			return;
		}
		// Skill 5: 16 ice bursts at fixed screen points, then either a stun on every living enemy
		// or a debuff on every own tower.
		if (skill == 5) {
			if (AppState.skillIceImage == null) {
				try {
					AppState.skillIceImage = Image.createImage("/skillIce.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			AppState.effects.addElement(new Explosion3(0, 100 - AppState.offsetX, 140 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion3(-6, 150 - AppState.offsetX, 30 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion3(-1, 210 - AppState.offsetX, 200 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion3(-3, 176 - AppState.offsetX, 22 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion3(-4, 164 - AppState.offsetX, 203 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion3(-5, 152 - AppState.offsetX, 40 - AppState.offsetY, fromRemote));

			AppState.effects.addElement(new Explosion3(-1, 30 - AppState.offsetX, 170 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion3(0, 100 - AppState.offsetX, 140 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion3(-5, 50 - AppState.offsetX, 40 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion3(-2, 57 - AppState.offsetX, 10 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion3(-4, 134 - AppState.offsetX, 280 - AppState.offsetY, fromRemote));

			AppState.effects.addElement(new Explosion3(-1, 30 - AppState.offsetX, 170 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion3(0, 40 - AppState.offsetX, 150 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion3(-5, 50 - AppState.offsetX, 240 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion3(-2, 17 - AppState.offsetX, 200 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new Explosion3(-4, 54 - AppState.offsetX, 180 - AppState.offsetY, fromRemote));
			// A local cast replaces each living enemy's slot-5 buff with a new one and sets
			// stunned.
			if (!fromRemote) {// 冻结所有怪物
				for (int i = 0; i < AppState.enemies.size(); i++) {
					try {
						Enemy enemy;
						if ((enemy = (Enemy) AppState.enemies.elementAt(i)).alive) {
							enemy.buffs[5] = null;
							enemy.buffs[5] = new SkillBuff(5, 100, 30);
							enemy.stunned = true;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} else {// 冻结本方所有防御塔
				// A cast from the peer applies buff 4 to every tower on this side.
				try {
					for (int i = 0; i < AppState.towers.size(); i++) {
						((Unit) AppState.towers.elementAt(i)).applyBuff(4, 20, 90);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			shakeActive = true;
			return;
		}
		// Skill 6: 16 bursts at fixed screen points, then either silence on every living enemy or,
		// from the peer, a lock on this side's skills.
		if (skill == 6) {
			if (AppState.skillSilentImage == null) {
				try {
					AppState.skillSilentImage = Image.createImage("/skillSilent.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			AppState.effects.addElement(new ExplosionSprite(0, 100 - AppState.offsetX, 140 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new ExplosionSprite(-6, 150 - AppState.offsetX, 30 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new ExplosionSprite(-1, 210 - AppState.offsetX, 200 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new ExplosionSprite(-3, 176 - AppState.offsetX, 22 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new ExplosionSprite(-4, 164 - AppState.offsetX, 203 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new ExplosionSprite(-5, 152 - AppState.offsetX, 40 - AppState.offsetY, fromRemote));

			AppState.effects.addElement(new ExplosionSprite(-1, 140 - AppState.offsetX, 250 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new ExplosionSprite(0, 100 - AppState.offsetX, 140 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new ExplosionSprite(-5, 20 - AppState.offsetX, 40 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new ExplosionSprite(-2, 57 - AppState.offsetX, 10 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new ExplosionSprite(-4, 134 - AppState.offsetX, 280 - AppState.offsetY, fromRemote));

			AppState.effects.addElement(new ExplosionSprite(-1, 30 - AppState.offsetX, 170 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new ExplosionSprite(0, 90 - AppState.offsetX, 150 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new ExplosionSprite(-5, 50 - AppState.offsetX, 240 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new ExplosionSprite(-2, 120 - AppState.offsetX, 110 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new ExplosionSprite(-4, 74 - AppState.offsetX, 180 - AppState.offsetY, fromRemote));
			// Local cast: slot-7 buff and canShoot cleared on every living enemy.
			if (!fromRemote) {// 沉默所有怪物
				for (int i = 0; i < AppState.enemies.size(); i++) {
					Enemy enemy;
					if ((enemy = (Enemy) AppState.enemies.elementAt(i)).alive) {
						enemy.buffs[7] = null;
						enemy.buffs[7] = new SkillBuff(7, 100, 900);
						enemy.canShoot = false;
					}
				}
			} else {// 本方暂时无法使用技能
				// From the peer: the skill panel is closed and skills stay disabled until run has
				// counted more than 900 frames.
				screenState = 0;
				clearSkillPanel();
				silencedFrames = 0;
				skillsUsable = false;
			}
			shakeActive = true;
			return;
		}
		// Skill 7: nine bursts scattered around the cursor, then a buff on towers in its area, or
		// a debuff when cast by the peer.
		if (skill == 7) {
			if (AppState.skillApImage == null) {
				try {
					AppState.skillApImage = Image.createImage("/skillAp.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Centring uses 1/14 of the image width and half of its height.
			AppState.effects.addElement(new EffectSprite(0, x - AppState.skillApImage.getWidth() / 14 + cursorSprite.getWidth() / 2 - AppState.offsetX, y - AppState.skillApImage.getHeight() / 2 + cursorSprite.getHeight() / 2 - AppState.offsetY, fromRemote));
			AppState.effects.addElement(new EffectSprite(-1, x - AppState.skillApImage.getWidth() / 14 + cursorSprite.getWidth() / 2 - AppState.offsetX - 20, y - AppState.skillApImage.getHeight() / 2 + cursorSprite.getHeight() / 2 - AppState.offsetY + 10, fromRemote));
			AppState.effects.addElement(new EffectSprite(-2, x - AppState.skillApImage.getWidth() / 14 + cursorSprite.getWidth() / 2 - AppState.offsetX - 10, y - AppState.skillApImage.getHeight() / 2 + cursorSprite.getHeight() / 2 - AppState.offsetY - 20, fromRemote));
			AppState.effects.addElement(new EffectSprite(-7, x - AppState.skillApImage.getWidth() / 14 + cursorSprite.getWidth() / 2 - AppState.offsetX + 30, y - AppState.skillApImage.getHeight() / 2 + cursorSprite.getHeight() / 2 - AppState.offsetY + 20, fromRemote));
			AppState.effects.addElement(new EffectSprite(-4, x - AppState.skillApImage.getWidth() / 14 + cursorSprite.getWidth() / 2 - AppState.offsetX + 10, y - AppState.skillApImage.getHeight() / 2 + cursorSprite.getHeight() / 2 - AppState.offsetY - 30, fromRemote));
			AppState.effects.addElement(new EffectSprite(-5, x - AppState.skillApImage.getWidth() / 14 + cursorSprite.getWidth() / 2 - AppState.offsetX + 20, y - AppState.skillApImage.getHeight() / 2 + cursorSprite.getHeight() / 2 - AppState.offsetY + 16, fromRemote));
			AppState.effects.addElement(new EffectSprite(-2, x - AppState.skillApImage.getWidth() / 14 + cursorSprite.getWidth() / 2 - AppState.offsetX + 16, y - AppState.skillApImage.getHeight() / 2 + cursorSprite.getHeight() / 2 - AppState.offsetY + 30, fromRemote));
			AppState.effects.addElement(new EffectSprite(-6, x - AppState.skillApImage.getWidth() / 14 + cursorSprite.getWidth() / 2 - AppState.offsetX - 30, y - AppState.skillApImage.getHeight() / 2 + cursorSprite.getHeight() / 2 - AppState.offsetY - 10, fromRemote));
			AppState.effects.addElement(new EffectSprite(-9, x - AppState.skillApImage.getWidth() / 14 + cursorSprite.getWidth() / 2 - AppState.offsetX - 18, y - AppState.skillApImage.getHeight() / 2 + cursorSprite.getHeight() / 2 - AppState.offsetY + 20, fromRemote));
			if (!fromRemote) {
				// Local cast: the cursor's collision rectangle grows by the radius from skillData
				// column 0 on every side, and each tower it touches gets buff 0 with columns 5 and
				// 6 as parameters.
				cursorSprite.defineCollisionRectangle(-AppState.skillData[skill][0] - AppState.offsetX, -AppState.skillData[skill][0] - AppState.offsetY, 2 * AppState.skillData[skill][0] + cursorSprite.getWidth(), 2 * AppState.skillData[skill][0] + cursorSprite.getHeight());
				for (int i = 0; i < AppState.towers.size(); i++) {
					Unit tower = (Unit) AppState.towers.elementAt(i);
					if (cursorSprite.collidesWith(tower, false)) {
						tower.applyBuff(0, AppState.skillData[skill][5], AppState.skillData[skill][6]);
					}
				}
			} else {
				// From the peer: towers overlapping a square of side equal to the radius, with its
				// corner at the sent position, get buff 2.
				for (int i = 0; i < AppState.towers.size(); i++) {
					Unit tower;
					if (AppState.intersects((tower = (Unit) AppState.towers.elementAt(i)).getX(), tower.getY(), tower.getWidth(), tower.getHeight(), x, y, AppState.skillData[skill][0], AppState.skillData[skill][0])) {
						tower.applyBuff(2, AppState.skillData[skill][5], AppState.skillData[skill][6]);
					}
				}
			}
			shakeActive = true;
			return;
		}
		// Skill 8: one effect at the cursor, then buff 1 locally or buff 3 from the peer, on
		// towers in its area.
		if (skill == 8) {
			if (AppState.skillEyeImage == null) {
				try {
					AppState.skillEyeImage = Image.createImage("/skillEye.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			AppState.effects.addElement(new Door(0, x - AppState.skillEyeImage.getWidth() / 8 + cursorSprite.getWidth() / 2 - AppState.offsetX, y - AppState.skillEyeImage.getHeight() / 2 + cursorSprite.getHeight() / 2 - AppState.offsetY, fromRemote));
			// Local area is the cursor grown by the radius on every side, as with skill 7.
			if (!fromRemote) {
				cursorSprite.defineCollisionRectangle(-AppState.skillData[skill][0] - AppState.offsetX, -AppState.skillData[skill][0] - AppState.offsetY, 2 * AppState.skillData[skill][0] + cursorSprite.getWidth(), 2 * AppState.skillData[skill][0] + cursorSprite.getHeight());
				for (int i = 0; i < AppState.towers.size(); i++) {
					Unit tower = (Unit) AppState.towers.elementAt(i);
					if (cursorSprite.collidesWith(tower, false)) {
						tower.applyBuff(1, AppState.skillData[skill][5], AppState.skillData[skill][6]);
					}
				}
			} else {
				for (int i = 0; i < AppState.towers.size(); i++) {
					Unit tower;
					// From the peer: a square of side twice the radius centred on the sent
					// position.
					if (AppState.intersects((tower = (Unit) AppState.towers.elementAt(i)).getX(), tower.getY(), tower.getWidth(), tower.getHeight(), x - AppState.skillData[skill][0], y - AppState.skillData[skill][0], 2 * AppState.skillData[skill][0], 2 * AppState.skillData[skill][0])) {
						tower.applyBuff(3, AppState.skillData[skill][5], AppState.skillData[skill][6]);
					}
				}
			}
			// Buffs change the hovered tower's data, so the hover state is rebuilt.
			recheckCursor = true;
			shakeActive = true;
		}
	}

	/**
	 * Packet 9 layout: int x, int y, then the skill index as one byte, read back in the same order
	 * by onBytes.
	 */
	private static void sendSkillCast(int x, int y, int skill) throws Exception {
		Packet packet;
		(packet = new Packet(9)).writeInt(x);
		packet.writeInt(y);
		packet.writeByte((byte) skill);
		NetworkLink.send(packet.toByteArray());
	}

	/**
	 * Moves one cloud slot across the screen.
	 */
	private void drawCloud(int index) {
		// A slot whose cloud left the screen gets a new one: shown with AppState.chance(70), speed
		// 1 or 2, and a start X from -99 to 0.
		if (cloudSpeed[index] == 0) {// 重新生成一朵云
			cloudVisible[index] = AppState.chance(70);
			cloudSpeed[index] = AppState.random.nextInt(2) + 1;
			cloudX[index] = 0 - AppState.random.nextInt(100);
			cloudStart[index] = frameCounter;
		}
		// The position is computed from frames since the start, so it does not depend on the frame
		// rate setting.
		if (cloudVisible[index]) {
			graphics.drawImage(cloudImage, cloudX[index] + (frameCounter - cloudStart[index]) * cloudSpeed[index], index * 30 + 30, Graphics.TOP | Graphics.LEFT);
		}
		// The slot resets after passing x 240, whether or not it was drawn. Example: speed 2 from
		// -50 resets after 146 frames.
		if (cloudX[index] + (frameCounter - cloudStart[index]) * cloudSpeed[index] > 240) {
			cloudSpeed[index] = 0;
		}
	}

	/**
	 * Repaints the minimap background: black fill, the map drawn in 2x2 tiles one pixel in, and a
	 * white border that leaves the corners dark. It wipes the previous peer dots and health bar.
	 */
	private void drawMiniMap() {
		minimapGraphics.setColor(0);
		minimapGraphics.fillRect(0, 0, minimapImage.getWidth(), minimapImage.getHeight());
		// A new TileMap is built on every call from AppState.minimapTiles.
		minimapLayer = new TileMap(AppState.minimapTiles, 2, 2);
		minimapLayer.setPosition(1, 1);
		minimapLayer.paint(minimapGraphics);
		// The border lines stop one pixel short of each corner.
		minimapGraphics.setColor(16777215);
		minimapGraphics.drawLine(1, 0, minimapImage.getWidth() - 2, 0);
		minimapGraphics.drawLine(1, minimapImage.getHeight() - 1, minimapImage.getWidth() - 2, minimapImage.getHeight() - 1);
		minimapGraphics.drawLine(0, 1, 0, minimapImage.getHeight() - 2);
		minimapGraphics.drawLine(minimapImage.getWidth() - 1, 1, minimapImage.getWidth() - 1, minimapImage.getHeight() - 2);
	}
}
