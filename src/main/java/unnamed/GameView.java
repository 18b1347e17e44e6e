/*
 * Runs a guided tower-defence level on a 240x320 GameCanvas. The constructor resets shared
 * AppState values, loads the images and the first level's data, builds the map and the cursor
 * sprite, and starts a thread for the frame loop in run. Each frame picks music, moves the cursor
 * for a held key, and advances enemies, towers, effects and waves when the tutorial step allows
 * it; it then paints the map, units, overlays, tutorial text, any open panel and the HUD, flushes,
 * and sleeps out the frame time. keyPressed runs on the event thread and changes the two counters
 * the loop reads: state selects browsing, the build panel, tower placement, the tower popup, the
 * skill panel or skill targeting, and uiStep walks the tutorial from 0 to 22 through alternating
 * text pages and tasks. Most game data lives in static AppState fields and vectors shared with the
 * unit classes, and each panel loads its images lazily into those fields and drops them when it
 * closes.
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
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Extends GameCanvas, so every frame is drawn into the off-screen buffer behind graphics and shown
 * by flushGraphics, and implements Runnable, so the constructor can hand itself to gameThread. The
 * game thread reads the fields and keyPressed and keyReleased also write them, so state or uiStep
 * can change between two steps of one frame.
 */
public final class GameView extends GameCanvas implements Runnable {
    /**
     * Tile map built from AppState.mapImage with 16x16 tiles. It is painted in map coordinates,
     * and the placement check asks it whether the cursor rectangle lies on buildable tiles.
     */
    public TileMap map = null;
    private boolean running = true;
    /**
     * Graphics of the GameCanvas buffer, reused for every frame. Translate calls on it add up, so
     * run pairs each translate by the scroll offset with the reverse one, and the moves made by
     * shakeScreen cancel out over its 16 steps.
     */
    public Graphics graphics = this.getGraphics();
    /**
     * Cursor position in screen pixels. scrollByKey keeps x between 0 and 216 and y between 0 and
     * 248, and the hero sprite is set to this position after each move.
     */
    private int[] cursorPosition = {120, 144};
    /**
     * Same Vector object as AppState.towers, so units added here are seen through AppState as
     * well; addTower keeps it ordered by y and then x.
     */
    private Vector towers = AppState.towers;
    /**
     * Cursor sprite. Its collision rectangle is shifted by minus the scroll so that collidesWith
     * compares it with towers in map coordinates, and it also carries the tower kind chosen for
     * placement.
     */
    private Hero hero = null;
    private Thread gameThread = null;
    private ScreenManager manager = null;
    /**
     * Seven item images, indexed by the first column of each AppState.items row.
     */
    private Image[] itemImages = new Image[7];
    /**
     * Eight starting values that the constructor copies into AppState.resources: 100 for the first
     * resource and 0 for the rest.
     */
    private int[] statValues;
    private Font font;
    /**
     * True when the cursor overlapped a tower at the last recheck. It blocks placement, and on
     * confirm it opens the tower popup instead of the build panel.
     */
    private boolean towerHit;
    /**
     * True when, in placement state, the cursor rectangle is not entirely on buildable tiles.
     */
    private boolean obstacleHit;
    /**
     * Counts frames while a tower is being placed so that the ghost tower blinks; it is reset to 0
     * when nothing is selected.
     */
    private int animTick;
    /**
     * Index into towers of the tower found under the cursor. drawTowerPopup and the upgrade branch
     * of keyPressed read it, so it must stay valid while the popup is open.
     */
    private int hitTowerIndex;
    /**
     * Static flag that makes the next frame recompute towerHit, obstacleHit and the range circle.
     * Any cursor move, panel change or placement sets it, and the recheck clears it once it has
     * run.
     */
    public static boolean recheckCursor = true;
    /**
     * Top-left corner of the bounding box of the hovered tower's range circle in map coordinates;
     * hitRadius is the radius.
     */
    private int hitX;
    private int hitY;
    private int hitRadius;
    /**
     * Start time, end time and work time of the current frame in milliseconds, used to sleep out
     * the rest of frameDelay.
     */
    public long frameStart;
    public long frameEnd;
    public long frameTime;
    /**
     * Target frame length in milliseconds, 65 or 30, toggled by key 9. It also picks the painting
     * path: depth-sorted at 65, list order at 30.
     */
    private int frameDelay;
    /**
     * Screen shake flag and step counter; shakeScreen runs 16 steps and then clears both.
     */
    private boolean shaking;
    private int shakeCounter;
    /**
     * Border flash flag and step counter; updateWaves starts the flash when an enemy leaves the
     * field alive, and flashBorder runs 10 steps.
     */
    private boolean flashing;
    private int flashCounter;
    /**
     * Static count of frames in which the world was updated. It stands still while a text step or
     * a panel freezes the world, so updates on even ticks and spawn timing pause as well.
     */
    public static int tick = 0;
    /**
     * Last measured frames per second, their running sum, and the frame counter; frameNumber also
     * drives the blinking highlights and the flame animation.
     */
    private int fps;
    private int frameNumber;
    private int fpsSum;
    /**
     * Current frame, 0 to 2, of the three-frame overlay strips such as the burning and wind icons.
     */
    private int flameFrame;
    /**
     * Vertical shift for the overlays of the enemy being drawn: -15 for moveType 1, otherwise 0.
     */
    private int flyingOffset;
    /**
     * Visible Projectile effects counted during one updateEntities call while the stone image is
     * loaded; reset to 0 after each call.
     */
    private int projectileCount;
    /**
     * Ticks between spawns in the current wave, taken from the last enemy spawned, and the tick of
     * the wave's first spawn.
     */
    private int spawnInterval;
    private int lastSpawnTick;
    /**
     * Number of entries in the wave being spawned (0 when no wave is spawning) and how many of
     * them have been processed so far.
     */
    private int pendingSpawns;
    private int spawnedCount;
    /**
     * Next wave to start. Once a wave has started it points one past that wave, so spawnMonster
     * reads waveMobs[waveIndex - 1].
     */
    private int waveIndex;
    /**
     * Position, within the current wave's entry list, of the next entry to spawn.
     */
    private int waveSpawned;
    /**
     * Key code of the direction key currently held, or 0 when none is held; scrollByKey acts on it
     * every frame or every second frame.
     */
    private int keyHeld;
    /**
     * Pixels moved since the held key was pressed; once this passes 32, the step grows from 8 to
     * 16 pixels.
     */
    private int scrollAccum;
    private int stepSize;
    /**
     * True while the confirmation for skipping the tutorial is shown; key code -7 toggles it.
     */
    private boolean skipPrompt;
    /**
     * Screen mode read by run and keyPressed: 0 browsing the map, 1 build panel, 2 placing a
     * tower, 3 popup for an existing tower, 4 skill panel, 5 choosing where to cast a skill.
     */
    private int state;
    /**
     * Tower kind highlighted in the build panel, from 0 to towerStats.length - 1, and the first
     * kind shown in its five-slot list.
     */
    private int selectedTower;
    private int listOffset;
    /**
     * Scratch width in pixels of the stat bar being drawn.
     */
    private int barWidth;
    /**
     * Per-resource result of the last cost check, one entry for each of the eight resources.
     */
    private boolean[] towerAffordable;
    /**
     * Build panel button: 0 confirms the highlighted kind and 1 closes the panel; the choice wraps
     * between the two.
     */
    private int buildChoice;
    /**
     * True when every resource covered the cost shown by the last drawBuildCost call; keyPressed
     * checks it before building or upgrading.
     */
    private boolean canAfford;
    /**
     * Tower popup button: 0 upgrades, 2 closes, and 1 has no action on confirm; the choice wraps
     * over 0 to 2.
     */
    private int upgradeChoice;
    /**
     * Set by addTower when the new tower was placed before an existing one.
     */
    public boolean inserted;
    /**
     * Id given to the next spawned enemy; reset to 0 at the start of each wave.
     */
    private int nextMonsterId;
    /**
     * Scratch sums for computeMusicTier: tower strength per enemy group, enemy health per group,
     * and their averaged ratio.
     */
    private int[] weightTotals;
    private int[] sideTotals;
    private int balance;
    /**
     * Scratch list for drawSortedLayers. It holds the towers, the visible enemies and the item
     * indices (as strings) that still wait to be painted.
     */
    private static Vector layerBuffer = new Vector();
    /**
     * Smallest and largest y seen in drawSortedLayers; that method turns them into 8-pixel row
     * numbers.
     */
    private int minY;
    private int maxY;
    /**
     * Frame image and 7x2 tiled layer drawn behind tutorial text and prompts. Whichever of
     * drawTutorial and drawTutorialPrompt runs first builds them.
     */
    private Image tileFrameImage;
    private TiledLayer frameLayer;
    /**
     * Tutorial step, 0 to 22. Steps 1, 3, 5, 7, 9, 11, 13, 16, 18, 20 and 22 show text pages that
     * any key advances. Steps 2, 8 and 14 wait for a tower at a highlighted spot, 4 for an
     * upgrade, 19 for the skill panel and 21 for a cast. The world updates only at steps 0, 6, 10,
     * 12, 15, 17 and 19 to 22.
     */
    private int uiStep;
    /**
     * Tile indices of the frameLayer cells, top row first, used when drawTutorial builds the
     * layer. TiledLayer numbers tiles from 1 and treats 0 as empty, so every cell here shows a
     * tile.
     */
    private int[][] tileCells;
    /**
     * 32x32 ARGB pixels of the translucent highlight drawn over the spot where the current task
     * must be done.
     */
    private int[] highlightPixels;
    /**
     * These flags make the burning and combo overlays move the tutorial from step 10 to 11 and
     * from 15 to 16 only the first time they are seen.
     */
    private boolean burnHintPending;
    private boolean comboHintPending;
    private int textLine;
    private int textScroll;
    /**
     * Map-space x,y pairs of the four task spots: the first tower at step 2, the second at step 8,
     * the third at step 14 and the cast at step 21. A task succeeds only when the cursor is at
     * most 8 pixels right of and below its pair.
     */
    private int[] hintPositions;
    /**
     * Text pages in the order drawTutorial shows them: hintText1 at step 1, hintText2 at step 3,
     * and so on to hintText10 at step 20, then endingText at step 22.
     */
    private String hintText1;
    private String hintText2;
    private String hintText3;
    private String hintText4;
    private String hintText5;
    private String hintText6;
    private String hintText7;
    private String hintText8;
    private String hintText9;
    private String hintText10;
    private String endingText;
    /**
     * True while a one-line message from messages is shown after a refused action; the next key
     * press only dismisses it.
     */
    private boolean showMessage;
    /**
     * One-line prompts picked by drawTutorialPrompt. Entries 0, 2 and 3 are for steps 2, 8 and 14
     * before a kind is chosen, 1 is for those steps while a tower is being placed, 4 is the skip
     * confirmation and 5 is for step 21.
     */
    private String[] messages;
    /**
     * Skill highlighted in the skill panel (0 to 8), its chosen button (0 casts, any other value
     * closes), and the first skill shown in the five-icon window.
     */
    private int skillIndex;
    private int skillChoice;
    private int skillListOffset;
    /**
     * Skill panel images, loaded on the first draw and dropped by releaseSkillImages; skillText2
     * and skillMoneyImage2 can stay null.
     */
    private Image skillPanelImage;
    private Image skillNameImage;
    private Image skillButtonImage;
    private Image lockIcon;
    private Image skillIconImage;
    private Image skillSelectorImage;
    private Image skillText1;
    private Image skillText2;
    private Image skillMoneyImage1;
    private Image skillMoneyImage2;
    /**
     * The skillIndex for which the skillText and skillMoney images were last loaded; a mismatch
     * makes drawSkillPanel reload them.
     */
    private int loadedSkill;

    public GameView(ScreenManager manager) {
        // Passing false lets key events reach keyPressed and keyReleased instead of suppressing
        // them in favour of getKeyStates polling.
        super(false);
        // Only the first of the eight starting values is nonzero.
        int[] initialStats = new int[8];
        initialStats[0] = 100;
        this.statValues = initialStats;
        this.font = null;
        this.towerHit = false;
        this.obstacleHit = false;
        this.animTick = 0;
        this.hitTowerIndex = 0;
        this.hitX = 0;
        this.hitY = 0;
        this.hitRadius = 0;
        // The screen starts on the depth-sorted painting path.
        this.frameDelay = 65;
        this.shaking = false;
        this.shakeCounter = 0;
        this.flashing = false;
        this.flashCounter = 0;
        this.fps = 0;
        this.frameNumber = 1;
        this.fpsSum = 0;
        this.flameFrame = 0;
        this.flyingOffset = 0;
        this.projectileCount = 0;
        this.spawnInterval = 0;
        this.lastSpawnTick = 0;
        this.pendingSpawns = 0;
        this.spawnedCount = 0;
        this.waveIndex = 0;
        this.waveSpawned = 0;
        this.keyHeld = 0;
        this.scrollAccum = 0;
        // Cursor step in pixels; each new press of a direction key resets it to 8.
        this.stepSize = 8;
        this.skipPrompt = false;
        this.state = 0;
        this.selectedTower = 0;
        this.listOffset = 0;
        this.barWidth = 0;
        this.towerAffordable = new boolean[8];
        this.buildChoice = 0;
        this.canAfford = false;
        this.upgradeChoice = 0;
        this.inserted = false;
        this.nextMonsterId = 0;
        // They start at 1, and computeMusicTier resets them to 1 before adding tower values, so
        // its divisions have a divisor of at least 1 when no tower adds to a group.
        this.weightTotals = new int[]{1, 1};
        this.sideTotals = new int[2];
        this.balance = 0;
        this.maxY = 0;
        this.tileFrameImage = null;
        this.frameLayer = null;
        this.uiStep = 0;
        this.tileCells = new int[][]{{1, 2, 2, 2, 2, 2, 3}, {7, 8, 8, 8, 8, 8, 9}};
        this.highlightPixels = null;
        this.burnHintPending = true;
        this.comboHintPending = true;
        this.textLine = 0;
        this.textScroll = 0;
        // Four x,y pairs, (64,176), (144,96), (208,96) and (100,20), used in that order at steps
        // 2, 8, 14 and 21.
        this.hintPositions = new int[]{64, 176, 144, 96, 208, 96, 100, 20};
        this.hintText1 = "\u6e38\u620f\u4e2d\uff0c\u602a\u7269\u4f1a\u4e0d\u65ad\u4ece\u5165\u53e3\u6d8c\u5165\uff0c\u73a9\u5bb6\u9700\u8981\u5efa\u9020\u5404\u79cd\u5404\u6837\u7684\u9632\u5fa1\u5854\uff0c\u963b\u6b62\u602a\u7269\u4ece\u51fa\u53e3\u79bb\u5f00\u3002\u5982\u679c\u602a\u7269\u4ece\u51fa\u53e3\u79bb\u5f00\u4e86\uff0c\u73a9\u5bb6\u7684\u8840\u91cf\u5c06\u4f1a\u51cf\u5c11\uff0c\u5f53\u8840\u91cf\u964d\u4e3a0\u7684\u65f6\u5019\uff0c\u6e38\u620f\u5931\u8d25\u3002\n\u9996\u5148\uff0c\u8ba9\u6211\u4eec\u5b66\u4e60\u4e0b\u5982\u679c\u5efa\u9020\u9632\u5fa1\u5854\u3002\u5728\u6e38\u620f\u4e2d\uff0c\u73a9\u5bb6\u53ef\u4ee5\u4f7f\u7528\u4e0a/\u4e0b/\u5de6/\u53f3\u62162/4/6/8\u79fb\u52a8\u9009\u9879\u6216\u5149\u6807\uff0c\u5f53\u5149\u6807\u79fb\u52a8\u5230\u53ef\u5efa\u7b51\u533a\u57df\uff08\u5c4f\u5e55\u4e0a\u95ea\u7eff\u8272\u7684\u533a\u57df)\u65f6,\u73a9\u5bb6\u53ef\u4ee5\u6309\u4e0b\u786e\u5b9a\u952e\u62165\u952e\u6253\u5f00\u5efa\u7b51\u754c\u9762\uff0c\u5e76\u9009\u62e9\u4e00\u79cd\u5854\u8fdb\u884c\u5efa\u9020\u3002\nOK,\u73b0\u5728\u8bf7\u73a9\u5bb6\u5728\u5c4f\u5e55\u4e0a\u7684\u6307\u5b9a\u533a\u57df\uff08\u7eff\u8272\u95ea\u52a8\u533a\u57df\uff09\u5efa\u9020\u4e00\u4e2a\u5f13\u7bad\u5854\u3002";
        this.hintText2 = "Well,\u4f60\u5b8c\u6210\u4e86\u3002\u6211\u4eec\u4e0d\u5149\u53ef\u4ee5\u5efa\u9020\u5854\uff0c\u8fd8\u662f\u5bf9\u5df2\u5efa\u9020\u7684\u5854\u8fdb\u884c\u5347\u7ea7\u3002OK,\u8bf7\u5c06\u5149\u6807\u79fb\u52a8\u5230\u5854\u4e0a\uff0c\u6309\u4e0b\u786e\u5b9a\u952e\u62165\u952e\u5bf9\u5854\u8fdb\u884c\u5347\u7ea7\u3002";
        this.hintText3 = "Good,\u5854\u5df2\u7ecf\u5347\u7ea7\u4e86\uff0c\u73b0\u5728\u8ba9\u6211\u4eec\u770b\u770b\u5854\u653b\u51fb\u7684\u6548\u679c\u5427\u3002";
        this.hintText4 = "Great, \u4f60\u62b5\u5fa1\u4e86\u8fd9\u6ce2\u602a\u7269\u7684\u8fdb\u653b\u3002\n\u5728\u6e38\u620f\u4e2d\uff0c\u9664\u4e86\u5f13\u7bad\u5854\u8fd9\u79cd\u7269\u7406\u653b\u51fb\u7684\u9632\u5fa1\u5854\uff0c\u6211\u4eec\u8fd8\u53ef\u4ee5\u5efa\u9020\u9b54\u6cd5\u653b\u51fb\u7684\u9632\u5fa1\u5854\u3002\nOK,\u4f60\u73b0\u5728\u6709\u4e00\u4e2a\u706b\u5143\u7d20\uff0c\u5b83\u80fd\u5e2e\u6211\u4eec\u5efa\u9020\u4e00\u4e2a\u706b\u7130\u5854\uff0c\u8bf7\u5728\u6307\u5b9a\u533a\u57df\uff08\u7eff\u8272\u95ea\u52a8\u533a\u57df\uff09\u5efa\u9020\u4e00\u4e2a\u706b\u7130\u5854\u3002";
        this.hintText5 = "Good,\u706b\u7130\u5854\u5df2\u7ecf\u5efa\u9020\u5b8c\u6bd5\uff0c\u8ba9\u6211\u4eec\u770b\u770b\u5b83\u7684\u6548\u679c\u5427\u3002";
        this.hintText6 = "\u77a7\uff0c\u706b\u7130\u5854\u653b\u51fb\u7684\u9644\u5e26\u6548\u679c---\u707c\u70e7\uff0c\u5b83\u80fd\u591f\u5728\u76ee\u6807\u5468\u56f4\u5f62\u6210\u706b\u7130\u707c\u70e7\u6548\u679c\uff0c\u5728\u4e00\u6bb5\u65f6\u95f4\u5185\u4e0d\u65ad\u524a\u51cfHP,\u968f\u7740\u706b\u7130\u5854\u7b49\u7ea7\u7684\u63d0\u5347\uff0c\u524a\u51cfHP\u7684\u91cf\u4e5f\u4f1a\u589e\u5927\u3002";
        this.hintText7 = "Next,\u8ba9\u6211\u4eec\u5b66\u4e60\u4e0b\u672c\u6e38\u620f\u7684\u4e00\u5927\u7279\u8272\uff0c\u7ec4\u5408\u6280\u80fd\u3002\u8bf7\u5728\u6307\u5b9a\u4f4d\u7f6e\u9020\u4e00\u4e2a\u75be\u98ce\u5854\u3002";
        this.hintText8 = "Look,\u4e1a\u706b\u51fa\u73b0\u4e86\uff0c\u5b83\u662f\u7531\u706b\u7130\u653b\u51fb\u548c\u98ce\u5203\u653b\u51fb\u7684\u7ec4\u5408\u6548\u679c\uff0c\u80fd\u591f\u5e26\u6765\u5927\u9762\u79ef\u707c\u70e7\u7684\u6548\u679c\u3002";
        this.hintText9 = "Excellent,\u6240\u6709\u7684\u602a\u7269\u77ac\u95f4\u88ab\u6d88\u706d\u4e86\uff0c\u89c1\u8bc6\u5230\u7ec4\u5408\u6280\u7684\u5a01\u529b\u4e86\u5427\u3002\u6e38\u620f\u8fd8\u5305\u542b\u7740\u5f88\u591a\u5176\u4ed6\u7684\u7ec4\u5408\u6280\uff0c\u8bf7\u81ea\u5df1\u53d1\u6398\u5427\uff0c\u5475\u5475\u3002\n\u5728\u6e38\u620f\u4e2d\uff0c\u9664\u4e86\u7ec4\u5408\u6280\u80fd\u5916\uff0c\u6211\u4eec\u8fd8\u62e5\u6709\u624b\u52a8\u91ca\u653e\u7684\u795e\u4e4b\u6280\u3002\u8bf7\u6309\u4e0b0\u952e\u6253\u5f00\u795e\u4e4b\u6280\u754c\u9762\u83dc\u5355\uff0c\u5e76\u9009\u62e9\u5929\u5916\u77f3\u6280\u80fd\u3002";
        this.hintText10 = "OK,\u8bf7\u5c06\u5149\u6807\u79fb\u52a8\u5230\u6307\u5b9a\u4f4d\u7f6e\uff0c\u6309\u4e0b\u786e\u5b9a\u952e\u62165\u952e\u4ee5\u91ca\u653e\u795e\u4e4b\u6280\u3002";
        this.endingText = "\u5a01\u529b\u5f3a\u5927\u7684\u795e\u4e4b\u6280\u5c06\u4f1a\u8017\u8d39\u4f60\u5927\u91cf\u7684\u8d44\u6e90\uff0c\u6240\u4ee5\u8bf7\u8c28\u614e\u4f7f\u7528\u3002\n\u672c\u6e38\u620f\u7684\u6559\u5b66\u6a21\u5f0f\u5df2\u7ecf\u7ed3\u675f\uff0c\u795d\u5927\u5bb6\u73a9\u5f97\u6109\u5feb\uff01";
        this.showMessage = false;
        this.messages = new String[]{"\u8bf7\u5efa\u9020\u4e00\u4e2a\u5f13\u7bad\u5854",
                "\u8bf7\u5728\u6307\u5b9a\u4f4d\u7f6e\u5efa\u9020", "\u8bf7\u5efa\u9020\u4e00\u4e2a\u706b\u7130\u5854",
                "\u8bf7\u5efa\u9020\u4e00\u4e2a\u75be\u98ce\u5854", "\u786e\u8ba4\u8df3\u8fc7\u672c\u6559\u7a0b\u5417?",
                "\u8bf7\u5728\u6307\u5b9a\u4f4d\u7f6e\u91ca\u653e\u6280\u80fd"};
        this.skillIndex = 0;
        this.skillChoice = 0;
        this.skillListOffset = 0;
        this.skillPanelImage = null;
        this.skillNameImage = null;
        this.skillButtonImage = null;
        this.lockIcon = null;
        this.skillIconImage = null;
        this.skillSelectorImage = null;
        this.skillText1 = null;
        this.skillText2 = null;
        this.skillMoneyImage1 = null;
        this.skillMoneyImage2 = null;
        this.loadedSkill = 0;
        // Switches to full screen before the graphics are fetched again and before any drawing
        // happens.
        this.setFullScreenMode(true);
        this.graphics = getGraphics();
        this.manager = manager;
        // Small system font used for all tutorial text and prompts; wrapping at 200 pixels depends
        // on its character widths.
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Called with 1 as soon as the screen is built, before any tutorial step has been done.
        Config.setTutorialSeen((byte) 1);
        // Set here, and next to every later change of resources, tower count or base damage in
        // this class.
        Hud.initPending = true;
        // Run totals and base damage start at 0. arraycopy copies AppState.resources.length values
        // from the eight in statValues, so resources may not be longer than 8.
        AppState.totalGold = 0;
        AppState.towersBuilt = 0;
        System.arraycopy(this.statValues, 0, AppState.resources, 0, AppState.resources.length);
        AppState.baseDamage = 0;
        // Loads every image this screen draws into shared AppState fields. An IOException stops at
        // the failing file, leaves it and all later images unset, and only prints the trace.
        try {
            // Drops any earlier map image before loading map0.png.
            AppState.mapImage = null;
            AppState.mapImage = Image.createImage("/map0.png");
            this.itemImages[0] = Image.createImage("/item00.png");
            this.itemImages[1] = Image.createImage("/item01.png");
            this.itemImages[2] = Image.createImage("/item02.png");
            this.itemImages[3] = Image.createImage("/item03.png");
            this.itemImages[4] = Image.createImage("/item04.png");
            this.itemImages[5] = Image.createImage("/item05.png");
            this.itemImages[6] = Image.createImage("/item6.png");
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
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Loads level 1 and the wave data, then resets the wave data through AppState. A failure
        // is printed, and construction goes on with whatever was loaded.
        try {
            AppState.loadLevel(1);
            AppState.loadWaves(100);
            AppState.resetWaves();
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppState.baseDamage = 0;
        // The map uses 16x16 tiles; the scroll limits in scrollByKey assume a screen 15 tiles wide
        // and 18 tiles tall.
        this.map = new TileMap(AppState.mapImage, 16, 16);
        this.hero = new Hero(this.map);
        // Offsets the collision rectangle by minus the scroll, so that with the sprite at screen
        // coordinates the rectangle lands on map coordinates. For example, a scroll of -80 with
        // the cursor at x 120 gives a rectangle at map x 200. scrollByKey and the cast branch redo
        // this after the offset changes.
        this.hero.defineCollisionRectangle(-AppState.offsetX, -AppState.offsetY, this.hero.getWidth(), this.hero.getHeight());
        this.hero.setPosition(this.cursorPosition[0], this.cursorPosition[1]);
        this.graphics.setFont(this.font);
        // The frame loop is started last, once every field that run reads has been set.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Frame loop on gameThread. Within one frame, input scrolling and the world update come before
     * painting, painting goes from map space to screen space, the HUD is painted last, and the
     * loss check runs after flushing, so the final frame is shown.
     */
    public final void run() {
        try {
            while (this.running) {
                // Starts a track when music is on and the player is not in state 400, choosing
                // slow, normal or fast by computeMusicTier; computeMusicTier runs only in that
                // case.
                if (AppState.musicOn && AudioPlayer.getInstance().getState() != 400) {
                    switch (this.computeMusicTier()) {
                        case 0:
                            AudioPlayer.getInstance().play("/slow.mp3", false);
                            break;
                        case 1:
                            AudioPlayer.getInstance().play("/normal.mp3", false);
                            break;
                        case 2:
                            AudioPlayer.getInstance().play("/fast.mp3", false);
                            break;
                        default:
                            break;
                    }
                }

                this.frameStart = System.currentTimeMillis();
                // Held direction keys act every frame while the cursor moves (states 0, 2 and 5)
                // but only on even frames in panels, so a held key steps through a menu half as
                // fast.
                if (this.keyHeld != 0 && (this.state == 0 || this.state == 2 || this.state == 5 || this.frameNumber % 2 == 0)) {
                    this.scrollByKey();
                }

                // Clears the whole 240x320 buffer to black; all layout below assumes that size.
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 240, 320);
                // The world advances only while browsing (state 0) at a step that lets it run.
                // Text pages and any open panel therefore freeze enemies, towers, effects, waves
                // and tick.
                if (this.state == 0 && (this.uiStep == 0 || this.uiStep == 6 || this.uiStep == 10 || this.uiStep == 12 || this.uiStep == 15 || this.uiStep == 17 || this.uiStep == 19 || this.uiStep == 20 || this.uiStep == 21 || this.uiStep == 22)) {
                    try {
                        this.updateEntities();
                        // stopGame on another thread may have cleared running during the update;
                        // in that case the frame ends without painting.
                        if (!this.running) {
                            return;
                        }
                    } catch (Exception e) {
                        // An exception from one update is printed, and the frame still paints and
                        // tick still advances.
                        e.printStackTrace();
                    }

                    // Advanced after updateEntities, so each call to updateWaves during running
                    // frames sees a different tick.
                    ++tick;
                }

                // From here to the reverse translate, drawing is in map coordinates. offsetX and
                // offsetY are zero or negative, so translating by them scrolls the map left and
                // up.
                this.graphics.translate(AppState.offsetX, AppState.offsetY);
                this.map.paint(this.graphics);
                int index;
                Layer layer;
                // At frameDelay 30, towers, enemies and items are painted in list order with no
                // depth sorting; at 65, drawSortedLayers paints them row by row.
                if (this.frameDelay == 30) {
                    for (index = 0; index < this.towers.size(); ++index) {
                        layer = (Layer) this.towers.elementAt(index);
                        if (layer.isVisible()) {
                            layer.paint(this.graphics);
                            // Level badge at the tower's top-left corner, with the level digit 13
                            // pixels right and 2 pixels down.
                            this.graphics.drawImage(AppState.levelImage, layer.getX(), layer.getY(), 20);
                            Hud.drawNumber(2, false, this.graphics, ((Unit) layer).level, 1, layer.getX() + 13, layer.getY() + 2, 20);
                        }
                    }

                    for (index = 0; index < AppState.enemies.size(); ++index) {
                        layer = (Layer) AppState.enemies.elementAt(index);
                        if (layer.isVisible()) {
                            layer.paint(this.graphics);
                        }
                    }

                    // Each items row is {image index, x, y}, with x and y in map coordinates.
                    for (index = 0; index < AppState.items.length; ++index) {
                        this.graphics.drawImage(this.itemImages[AppState.items[index][0]], AppState.items[index][1], AppState.items[index][2], 20);
                    }
                } else if (this.frameDelay == 65) {
                    this.drawSortedLayers();
                }

                // Effects are painted on both paths after the units, so they appear on top. A
                // ShotEffect is drawn as a yellow (0xFFFF00) line from the effect to its target
                // instead of a sprite.
                for (index = 0; index < AppState.effects.size(); ++index) {
                    layer = (Layer) AppState.effects.elementAt(index);
                    if (layer.isVisible()) {
                        if (!(layer instanceof ShotEffect)) {
                            layer.paint(this.graphics);
                        } else {
                            this.graphics.setColor(16776960);
                            this.graphics.drawLine(layer.getX(), layer.getY(), ((ShotEffect) layer).getTargetX(), ((ShotEffect) layer).getTargetY());
                        }
                    }
                }

                // Back to screen coordinates; the range circle, the overlays and the HUD add the
                // offsets themselves where they need map positions.
                this.graphics.translate(-AppState.offsetX, -AppState.offsetY);
                this.graphics.setColor(16711680);
                // Recomputed only when flagged, because it loops over every tower; between
                // rechecks the cached circle is redrawn.
                if (recheckCursor) {
                    this.towerHit = false;
                    this.obstacleHit = false;

                    Unit tower;
                    // Takes the first tower in list order whose collision rectangle meets the
                    // cursor's. The circle is centred 12 pixels right of the tower's left edge and
                    // 12 pixels above its bottom edge; with a tower at x 64 and range 50, hitX =
                    // 64 + 12 - 50 = 26 and the box is 100 pixels wide.
                    for (index = 0; index < this.towers.size(); ++index) {
                        tower = (Unit) this.towers.elementAt(index);
                        if (tower.collidesWith(this.hero, false)) {
                            this.hitX = tower.getX() + 12 - tower.range;
                            this.hitY = tower.getY() + tower.getHeight() - 12 - tower.range;
                            this.hitRadius = tower.range;
                            this.towerHit = true;
                            this.hitTowerIndex = index;
                            break;
                        }
                    }

                    // Placement checks the cursor rectangle, converted to map coordinates, against
                    // buildable tiles. Cursor frame 1 marks a free spot and frame 2 a spot blocked
                    // by a tile or a tower.
                    if (this.state == 2) {
                        this.obstacleHit = !this.map.onBuildableTiles(this.hero.getX() - AppState.offsetX, this.hero.getY() - AppState.offsetY, this.hero.getWidth(), this.hero.getHeight());
                        if (!this.obstacleHit && !this.towerHit) {
                            this.hero.setFrame(1);
                        } else {
                            this.hero.setFrame(2);
                        }
                    }

                    recheckCursor = false;
                    // The hovered tower's range circle is shown while browsing or in a panel, but
                    // not while placing a tower or aiming a skill.
                    if (this.towerHit && this.state != 2 && this.state != 5) {
                        this.graphics.drawArc(this.hitX + AppState.offsetX, this.hitY + AppState.offsetY, this.hitRadius * 2, this.hitRadius * 2, 0, 360);
                    }
                } else if (this.towerHit && this.state != 2 && this.state != 5) {
                    this.graphics.drawArc(this.hitX + AppState.offsetX, this.hitY + AppState.offsetY, this.hitRadius * 2, this.hitRadius * 2, 0, 360);
                }

                // Ghost of the tower being placed, taken from row towerKind of towerImage
                // (34-pixel rows) and anchored bottom-left at the cursor's bottom edge. It is
                // drawn when animTick % 8 is 0 to 5, so it shows in 6 frames out of 8.
                if (this.hero.selected) {
                    if (this.animTick % 8 == 0 || this.animTick % 8 == 1 || this.animTick % 8 == 2 || this.animTick % 8 == 3 || this.animTick % 8 == 4 || this.animTick % 8 == 5) {
                        this.graphics.drawRegion(AppState.towerImage, 0, 34 * this.hero.towerKind, 32, 34, 0, this.hero.getX(), this.hero.getY() + this.hero.getHeight(), 36);
                    }

                    ++this.animTick;
                } else if (this.animTick != 0) {
                    this.animTick = 0;
                }

                // Overlays go on top of units and effects but under the cursor sprite.
                this.drawOverlays();
                // The cursor is hidden at step 0, before the first text page.
                if (this.uiStep != 0) {
                    this.hero.paint(this.graphics);
                }

                // Placement preview: a red circle centred on the cursor whose radius is
                // towerStats[kind][0][0], the first-level value.
                if (this.state == 2) {
                    this.graphics.setColor(16711680);
                    this.graphics.drawArc(this.hero.getX() + this.hero.getWidth() / 2 - AppState.towerStats[this.selectedTower][0][0], this.hero.getY() + this.hero.getHeight() / 2 - AppState.towerStats[this.selectedTower][0][0], AppState.towerStats[this.selectedTower][0][0] * 2, AppState.towerStats[this.selectedTower][0][0] * 2, 0, 360);
                }

                // Shake and flash are applied after the world and before the tutorial box, panels
                // and HUD, so the shake's translate also moves those for this frame.
                this.shakeScreen();
                this.flashBorder();
                // Steps 0 and 6 show no tutorial box and no highlight.
                if (this.uiStep != 0 && this.uiStep != 6) {
                    this.drawTutorial();
                }

                // At most one panel is painted, chosen by state; a failure is printed and the
                // frame goes on.
                if (this.state == 1) {
                    try {
                        this.drawBuildPanel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (this.state == 3) {
                    try {
                        this.drawTowerPopup();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (this.state == 4) {
                    try {
                        this.drawSkillPanel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Prompt box near the top of the screen, for a refused action or the skip
                // confirmation.
                if (this.showMessage || this.skipPrompt) {
                    this.drawTutorialPrompt();
                }

                // The HUD is painted last so nothing covers it, and then the buffer is shown.
                Hud.paintHud(this.graphics);
                this.flushGraphics();
                // Loss: damage is clamped to baseHp, the loop stops, and the result screen is
                // opened with "fail"; the return skips the sleep.
                if (AppState.baseDamage >= AppState.baseHp) {
                    AppState.baseDamage = AppState.baseHp;
                    this.running = false;
                    --this.waveIndex;
                    this.manager.changeScreen(ScreenManager.RESULT, new Object[]{"fail"});
                    return;
                }

                // Sleeps out the rest of the frame. frameTime is capped at frameDelay, so the
                // sleep is never negative: with 20 ms of work at frameDelay 65 the thread sleeps
                // 45 ms, and with 80 ms of work it sleeps 0.
                this.frameEnd = System.currentTimeMillis();
                this.frameTime = this.frameEnd - this.frameStart;
                if (this.frameTime > this.frameDelay) {
                    this.frameTime = this.frameDelay;
                }

                try {
                    Thread.sleep(this.frameDelay - this.frameTime);
                } catch (InterruptedException e) {
                    // stopGame interrupts the sleep; the exception is printed, and the loop
                    // condition then ends the loop.
                    e.printStackTrace();
                }

                // Measures the whole frame including the sleep, so a full 65 ms frame gives 1000 /
                // 65 = 15.
                this.fps = (int) (1000L / (System.currentTimeMillis() - this.frameStart));
                this.fpsSum += this.fps;
                ++this.frameNumber;
            }

        } catch (Exception e) {
            // Any exception that escapes the inner handlers ends the loop and the thread.
            e.printStackTrace();
        }
    }

    /**
     * Moves the buffer origin once per frame. Steps 0 to 9 alternate +5 and -5, and steps 10 to 15
     * give +5, -5, +3, -3, +1, -1, so each move is undone by the next and the total after 16 steps
     * is zero. The 17th call only resets the counter.
     */
    private void shakeScreen() {
        if (this.shaking) {
            if (this.shakeCounter < 16) {
                if (this.shakeCounter < 10) {
                    if (this.shakeCounter % 2 == 0) {
                        this.graphics.translate(5, 5);
                    } else {
                        this.graphics.translate(-5, -5);
                    }
                } else if (this.shakeCounter % 2 == 0) {
                    this.graphics.translate(15 - this.shakeCounter, 15 - this.shakeCounter);
                } else {
                    this.graphics.translate(-16 + this.shakeCounter, -16 + this.shakeCounter);
                }

                ++this.shakeCounter;
            } else {
                this.shakeCounter = 0;
                this.shaking = false;
            }
        }

    }

    /**
     * Draws a 4-pixel frame around the screen on steps 0, 1, 5 and 6 of a 10-step run, giving two
     * short blinks, in whatever colour the preceding drawing left set. The 11th call resets it.
     */
    private void flashBorder() {
        if (this.flashing) {
            if (this.flashCounter < 10) {
                if (this.flashCounter == 0 || this.flashCounter == 1 || this.flashCounter == 5 || this.flashCounter == 6) {
                    this.graphics.drawRect(0, 0, 240, 320);
                    this.graphics.drawRect(1, 1, 238, 318);
                    this.graphics.drawRect(2, 2, 236, 316);
                    this.graphics.drawRect(3, 3, 234, 314);
                }

                ++this.flashCounter;
            } else {
                this.flashCounter = 0;
                this.flashing = false;
            }
        }

    }

    /**
     * Paints the per-frame overlays in screen coordinates, adding the scroll offsets by hand:
     * burning icons on items of image index 6, health bars and buff icons on enemies, and the
     * combo animation. It also advances the tutorial when the first burning enemy or the first
     * combo appears.
     */
    private void drawOverlays() {
        // Changes only on even frames, to frameNumber % 3. Frames 2, 4, 6 and 8 give 2, 1, 0 and
        // 2, so each of the three strip frames stays up for two frames.
        if (this.frameNumber % 2 == 0) {
            this.flameFrame = this.frameNumber % 3;
        }

        int index;
        // A burning icon one third of dotFireImage wide, centred horizontally on each item of
        // image index 6, near its top edge.
        for (index = 0; index < AppState.items.length; ++index) {
            if (AppState.items[index][0] == 6) {
                this.graphics.drawRegion(AppState.dotFireImage, this.flameFrame * AppState.dotFireImage.getWidth() / 3, 0, AppState.dotFireImage.getWidth() / 3, AppState.dotFireImage.getHeight(), 0, AppState.items[index][1] + this.itemImages[6].getWidth() / 2 + AppState.offsetX, AppState.items[index][2] - AppState.dotFireImage.getHeight() / 2 + 4 + AppState.offsetY, 3);
            }
        }

        for (index = 0; index < AppState.enemies.size(); ++index) {
            Enemy enemy = (Enemy) AppState.enemies.elementAt(index);
            this.flyingOffset = 0;
            // Health bars and buff icons are drawn only for living, visible enemies.
            if (enemy.alive && enemy.isVisible()) {
                if (enemy.moveType == 1) {
                    this.flyingOffset = -15;
                }

                // Dark outline 2 pixels above the sprite, then a red line from x + 2 whose right
                // end is x + health * (width - 2) / maxHealth. With width 24 and half health it
                // ends at x + 11.
                this.graphics.setColor(68, 8, 0);
                this.graphics.drawRect(enemy.getX() + AppState.offsetX + 1, enemy.getY() - 2 + AppState.offsetY, enemy.getWidth() - 2, 2);
                this.graphics.drawLine(enemy.getX() + AppState.offsetX, enemy.getY() - 1 + AppState.offsetY, enemy.getX() + AppState.offsetX + enemy.getWidth(), enemy.getY() - 1 + AppState.offsetY);
                this.graphics.setColor(255, 0, 0);
                this.graphics.drawLine(enemy.getX() + AppState.offsetX + 2, enemy.getY() - 1 + AppState.offsetY, enemy.getX() + AppState.offsetX + enemy.health * (enemy.getWidth() - 2) / enemy.maxHealth, enemy.getY() + AppState.offsetY - 1);
                // A burning enemy gets the fire strip sitting on the sprite's bottom edge, raised
                // 15 pixels for moveType 1.
                if (enemy.buffs[0] != null) {
                    this.graphics.drawRegion(AppState.dotFireImage, this.flameFrame * AppState.dotFireImage.getWidth() / 3, 0, AppState.dotFireImage.getWidth() / 3, AppState.dotFireImage.getHeight(), 0, enemy.centerX + AppState.offsetX, enemy.getY() + this.flyingOffset + enemy.getHeight() - AppState.dotFireImage.getHeight() / 2 + AppState.offsetY, 3);
                    // The first burning enemy seen at step 10 moves the tutorial to text step 11.
                    if (this.uiStep == 10 && this.burnHintPending) {
                        this.burnHintPending = false;
                        this.uiStep = 11;
                    }
                }

                // Wind strip centred on the sprite's top edge.
                if (enemy.buffs[2] != null) {
                    this.graphics.drawRegion(AppState.dotWindImage, this.flameFrame * AppState.dotWindImage.getWidth() / 3, 0, AppState.dotWindImage.getWidth() / 3, AppState.dotWindImage.getHeight(), 0, enemy.centerX + AppState.offsetX, enemy.getY() + this.flyingOffset + AppState.offsetY, 3);
                }
            }

            // effectFrames[0] is -1 when no combo animation runs, and 0 to 6 while it plays over
            // the enemy's centre, one of seven equal strip frames per frame. It is drawn even for
            // enemies that are already dead or hidden.
            if (enemy.effectFrames[0] >= 0) {
                this.graphics.drawRegion(AppState.multiFireImage, enemy.effectFrames[0] * AppState.multiFireImage.getWidth() / 7, 0, AppState.multiFireImage.getWidth() / 7, AppState.multiFireImage.getHeight(), 0, enemy.centerX + AppState.offsetX, enemy.centerY + this.flyingOffset + AppState.offsetY, 3);
                // The first combo seen at step 15 moves the tutorial to text step 16.
                if (this.uiStep == 15 && this.comboHintPending) {
                    this.comboHintPending = false;
                    this.uiStep = 16;
                }

                // the combo animation holds on its middle frame while the tutorial text is shown
                if (this.uiStep != 16 || enemy.effectFrames[0] <= 3) {
                    ++enemy.effectFrames[0];
                }

                // Past frame 6 the animation stops. While step 16 lasts it stays at frame 4,
                // because the increment is skipped once the value passes 3.
                if (enemy.effectFrames[0] > 6) {
                    enemy.effectFrames[0] = -1;
                }
            }
        }
    }

    /**
     * Advances every list the world keeps, then the waves. run calls it only when the world may
     * move, and run advances tick afterwards.
     */
    private void updateEntities() {
        Ticker updatable;
        int index;
        for (index = 0; index < AppState.enemies.size(); ++index) {
            Layer layer;
            // Enemies move on even ticks only. During steps 19, 20 and 21 only enemies with
            // centerX of at most 120 move, so the others wait in place until step 22.
            if ((layer = (Layer) AppState.enemies.elementAt(index)).isVisible() && (updatable = (Ticker) layer) instanceof Enemy && tick % 2 == 0 && (this.uiStep != 19 && this.uiStep != 20 && this.uiStep != 21 || ((Enemy) layer).centerX <= 120)) {
                updatable.update();
            }
        }

        // Hidden towers are removed, and index is stepped back so that the element shifted into
        // this slot is not skipped. Visible towers update on even ticks.
        for (index = 0; index < this.towers.size(); ++index) {
            Layer layer = (Layer) this.towers.elementAt(index);
            if (!layer.isVisible()) {
                this.towers.removeElement(layer);
                --index;
            } else if ((updatable = (Ticker) layer) instanceof Unit && tick % 2 == 0) {
                updatable.update();
            }
        }

        // While the stone image is loaded, visible Projectile effects are counted so that the
        // image can be released after the last one.
        for (index = 0; index < AppState.effects.size(); ++index) {
            Layer layer = (Layer) AppState.effects.elementAt(index);
            if (AppState.skillStoneImage != null && layer instanceof Projectile && layer.isVisible()) {
                ++this.projectileCount;
            }

            // Hidden effects are removed with the same step back, and trimToSize shrinks the
            // Vector's storage. Only the listed effect types are updated, and they update every
            // frame rather than every second tick.
            if (!layer.isVisible()) {
                AppState.effects.removeElement(layer);
                AppState.effects.trimToSize();
                --index;
            } else if ((updatable = (Ticker) layer) instanceof Chaser || updatable instanceof HomingSprite || updatable instanceof Knife || updatable instanceof Explosion || updatable instanceof ShotEffect || updatable instanceof GameSprite) {
                updatable.update();
            }
        }

        // release the stone image once no stone projectile is left
        if (AppState.skillStoneImage != null && this.projectileCount == 0) {
            AppState.skillStoneImage = null;
        }

        // Reset for the next call, since the count must start from zero each frame.
        this.projectileCount = 0;
        // Waves are handled after the updates, so enemies that just became hidden are dealt with
        // in the same frame.
        this.updateWaves();
    }

    /**
     * Spawns the current wave one entry at a time, removes enemies that became hidden and charges
     * the base for those still alive, and starts the next wave once the field is empty, unless a
     * tutorial step is waiting.
     */
    private void updateWaves() {
        if (this.pendingSpawns != 0) {
            if (this.pendingSpawns - this.spawnedCount > 0) {
                // The first entry of a wave spawns at once and fixes lastSpawnTick; later entries
                // come whenever the ticks since then are a multiple of spawnInterval. With
                // lastSpawnTick 100 and an interval of 48, they spawn at ticks 148, 196 and so on.
                if (this.spawnedCount == 0) {
                    this.spawnMonster();
                    ++this.spawnedCount;
                    this.lastSpawnTick = tick;
                    ++this.waveSpawned;
                } else if ((tick - this.lastSpawnTick) % this.spawnInterval == 0) {
                    this.spawnMonster();
                    ++this.spawnedCount;
                    ++this.waveSpawned;
                }
            } else if (this.pendingSpawns - this.spawnedCount == 0) {
                this.pendingSpawns = 0;
                this.spawnedCount = 0;
            }
        } else if (AppState.enemies.size() != 0) {
            // The first time enemies are on the field while no wave is spawning, step 0 turns into
            // the first text page.
            if (this.uiStep == 0) {
                this.uiStep = 1;
            }

            // An enemy that became hidden while still alive adds its remaining health to
            // baseDamage and flashes the border; one that died adds nothing.
            for (int index = 0; index < AppState.enemies.size(); ++index) {
                Enemy enemy;
                if (!(enemy = (Enemy) AppState.enemies.elementAt(index)).isVisible()) {
                    AppState.enemies.removeElement(enemy);
                    if (enemy.alive) {
                        this.flashing = true;
                        AppState.baseDamage += enemy.health;
                        Hud.initPending = true;
                    }
                }
            }
        }

        // Runs whenever the field is empty and waves remain. At steps 6, 12 and 17 it only moves
        // to the next text page and returns, so the next wave waits until the text is read and a
        // later step lets the world run again.
        if (AppState.enemies.size() == 0 && this.waveIndex < AppState.waveMobs.length) {
            if (this.uiStep == 6) {
                this.uiStep = 7;
                return;
            }

            if (this.uiStep == 12) {
                this.uiStep = 13;
                return;
            }

            if (this.uiStep == 17) {
                this.uiStep = 18;
                return;
            }

            // Sets up the next wave: its entry count, then the images of each monster type it
            // uses, after dropping every previously loaded monster image.
            this.pendingSpawns = AppState.waveMobs[this.waveIndex].length;
            this.waveSpawned = 0;

            for (int index = 0; index < AppState.mobImages.length; ++index) {
                AppState.mobImages[index] = null;
                AppState.mobAltImages[index] = null;
            }

            for (int index = 0; index < AppState.waveTypes[this.waveIndex].length; ++index) {
                try {
                    // Type ids in waveTypes are 1-based rows of mobData. Column 12 holds a 1-based
                    // image number padded to two digits, so image 7 loads /M07.png and image 12
                    // loads /M12.png; a column 11 value other than -1 also loads the _AI variant.
                    int imageId = AppState.mobData[AppState.waveTypes[this.waveIndex][index] - 1][12];
                    AppState.mobImages[imageId - 1] = Image.createImage("/M" + (imageId < 10 ? "0" : "") + imageId + ".png");
                    if (AppState.mobData[AppState.waveTypes[this.waveIndex][index] - 1][11] != -1) {
                        AppState.mobAltImages[imageId - 1] = Image.createImage("/M" + (imageId < 10 ? "0" : "") + imageId + "_AI.png");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Advanced after loading, so during the wave waveIndex is one past it.
            ++this.waveIndex;
            this.nextMonsterId = 0;
            AppState.remoteReady = 0;
            // Asks for garbage collection after dropping the old monster images.
            System.gc();
            Thread.yield();
        }
    }

    /**
     * Applies the held direction key once. In panels it moves the selection; otherwise it moves
     * the cursor and scrolls the map when the cursor is pushed against an edge. It always flags
     * the cursor recheck and resyncs the hero sprite at the end.
     */
    private void scrollByKey() {
        recheckCursor = true;
        // Acceleration: the step stays at 8 until more than 32 pixels have been moved, so the
        // sixth step of a held key (at 40 pixels) is the first 16-pixel one.
        if (this.scrollAccum > 32) {
            this.stepSize = 16;
        }

        // Key code -4 acts like KEY_NUM6, -3 like 4, -2 like 8 and -1 like 2.
        if (this.keyHeld == Canvas.KEY_NUM6 || this.keyHeld == -4) {
            if (this.state != 0 && this.state != 2 && this.state != 5) {
                // The skill index is clamped to 0 to 8. Landing on a locked skill moves the button
                // to the last one, 2 online or 1 offline, which closes the panel on confirm
                // instead of casting.
                if (this.state == 4) {
                    ++this.skillIndex;
                    if (this.skillIndex > 8) {
                        --this.skillIndex;
                    }

                    if (AppState.skillUnlocked[this.skillIndex] == 0) {
                        if (AppState.online) {
                            this.skillChoice = 2;
                        } else {
                            this.skillChoice = 1;
                        }
                    }
                } else if (this.state == 1) {
                    ++this.selectedTower;
                    if (this.selectedTower > AppState.towerStats.length - 1) {
                        --this.selectedTower;
                    }
                }
            } else {
                // Past x 223 the cursor sits at 216, and at 216 each step scrolls the map instead.
                // Scrolling stops at -(mapCols - 15) * 16, where the last of the 15 visible
                // columns is the map's last; with 20 columns the limit is -80.
                this.cursorPosition[0] += this.stepSize;
                this.scrollAccum += this.stepSize;
                if (this.cursorPosition[0] > 223) {
                    this.cursorPosition[0] = 216;
                }

                if (this.cursorPosition[0] == 216 && AppState.offsetX > -(AppState.mapCols - 15) * 16) {
                    AppState.offsetX -= this.stepSize;
                    if (AppState.offsetX < -(AppState.mapCols - 15) * 16) {
                        AppState.offsetX = -(AppState.mapCols - 15) * 16;
                    }
                }
            }
        }

        if (this.keyHeld == Canvas.KEY_NUM4 || this.keyHeld == -3) {
            if (this.state != 0 && this.state != 2 && this.state != 5) {
                if (this.state == 4) {
                    --this.skillIndex;
                    if (this.skillIndex < 0) {
                        ++this.skillIndex;
                    }

                    if (AppState.skillUnlocked[this.skillIndex] == 0) {
                        if (AppState.online) {
                            this.skillChoice = 2;
                        } else {
                            this.skillChoice = 1;
                        }
                    }
                } else if (this.state == 1) {
                    --this.selectedTower;
                    if (this.selectedTower < 0) {
                        ++this.selectedTower;
                    }
                }
            } else {
                // Left edge: the cursor is clamped at 0, and below x 16 each step scrolls the map
                // right until offsetX is 0.
                this.cursorPosition[0] -= this.stepSize;
                this.scrollAccum += this.stepSize;
                if (this.cursorPosition[0] < 0) {
                    this.cursorPosition[0] = 0;
                }

                if (AppState.offsetX < 0 && this.cursorPosition[0] < 16) {
                    AppState.offsetX += this.stepSize;
                    if (AppState.offsetX > 0) {
                        AppState.offsetX = 0;
                    }
                }
            }
        }

        // In panels, down moves the button choice forward with wrap-around: two buttons in the
        // build panel, three in the popup, and in the skill panel three online or two offline, for
        // an unlocked skill only.
        if (this.keyHeld == Canvas.KEY_NUM8 || this.keyHeld == -2) {
            if (this.state != 0 && this.state != 2 && this.state != 5) {
                if (this.state == 1) {
                    ++this.buildChoice;
                    if (this.buildChoice > 1) {
                        this.buildChoice = 0;
                    }
                } else if (this.state == 3) {
                    ++this.upgradeChoice;
                    if (this.upgradeChoice > 2) {
                        this.upgradeChoice = 0;
                    }
                } else if (this.state == 4 && AppState.skillUnlocked[this.skillIndex] != 0) {
                    ++this.skillChoice;
                    if (AppState.online ? this.skillChoice > 2 : this.skillChoice > 1) {
                        this.skillChoice = 0;
                    }
                }
            } else {
                // Vertical scrolling mirrors the horizontal case, with a limit of 248 and 18
                // visible rows: the map scrolls down to -(mapRows - 18) * 16.
                this.cursorPosition[1] += this.stepSize;
                this.scrollAccum += this.stepSize;
                if (this.cursorPosition[1] > 255) {
                    this.cursorPosition[1] = 248;
                }

                if (this.cursorPosition[1] == 248 && AppState.offsetY > -(AppState.mapRows - 18) * 16) {
                    AppState.offsetY -= this.stepSize;
                    if (AppState.offsetY < -(AppState.mapRows - 18) * 16) {
                        AppState.offsetY = -(AppState.mapRows - 18) * 16;
                    }
                }
            }
        }

        if (this.keyHeld == Canvas.KEY_NUM2 || this.keyHeld == -1) {
            if (this.state != 0 && this.state != 2 && this.state != 5) {
                if (this.state == 1) {
                    --this.buildChoice;
                    if (this.buildChoice < 0) {
                        this.buildChoice = 1;
                    }
                } else if (this.state == 3) {
                    --this.upgradeChoice;
                    if (this.upgradeChoice < 0) {
                        this.upgradeChoice = 2;
                    }
                } else if (this.state == 4 && AppState.skillUnlocked[this.skillIndex] != 0) {
                    --this.skillChoice;
                    if (AppState.online) {
                        if (this.skillChoice < 0) {
                            this.skillChoice = 2;
                        }
                    } else if (this.skillChoice < 0) {
                        this.skillChoice = 1;
                    }
                }
            } else {
                this.cursorPosition[1] -= this.stepSize;
                this.scrollAccum += this.stepSize;
                if (this.cursorPosition[1] < 0) {
                    this.cursorPosition[1] = 0;
                }

                if (AppState.offsetY < 0 && this.cursorPosition[1] < 16) {
                    AppState.offsetY += this.stepSize;
                    if (AppState.offsetY > 0) {
                        AppState.offsetY = 0;
                    }
                }
            }
        }

        // The offset may have changed, so the collision rectangle is moved to keep it in map
        // coordinates before the sprite is placed.
        this.hero.defineCollisionRectangle(-AppState.offsetX, -AppState.offsetY, this.hero.getWidth(), this.hero.getHeight());
        this.hero.setPosition(this.cursorPosition[0], this.cursorPosition[1]);
    }

    /**
     * Runs on the event thread and turns keys into changes of state, uiStep and the shared
     * resources; the frame loop picks these up on its next frame. Nothing happens at step 0, so
     * keys are ignored until the first text page.
     */
    public final void keyPressed(int keyCode) {
        if (this.uiStep != 0) {
            // tutorial text steps: any key pages the text
            if (this.uiStep == 1 || this.uiStep == 3 || this.uiStep == 5 || this.uiStep == 7 || this.uiStep == 9 || this.uiStep == 11 || this.uiStep == 13 || this.uiStep == 16 || this.uiStep == 18 || this.uiStep == 20 || this.uiStep == 22) {
                // drawTutorial shows two lines per page and moves to the next step once textScroll
                // * 2 reaches the line count.
                ++this.textScroll;
                return;
            }

            // Key code -7 opens or closes the skip confirmation and does nothing else.
            if (keyCode == -7) {
                this.skipPrompt = !this.skipPrompt;
                return;
            }

            // Confirming while the skip prompt is up stops the loop, wakes the thread from its
            // sleep and opens the story screen.
            if ((keyCode == -5 || keyCode == -6 || keyCode == Canvas.KEY_NUM5) && this.skipPrompt) {
                this.running = false;
                this.gameThread.interrupt();
                this.skipPrompt = false;
                this.manager.changeScreen(ScreenManager.STORY_SCREEN, null);
                return;
            }

            // A key press while a message is shown only dismisses the message.
            if (this.showMessage) {
                this.showMessage = false;
                return;
            }

            // Direction keys only arm the held-key scroll and restart the acceleration; the
            // movement itself happens in run through scrollByKey.
            if (keyCode == Canvas.KEY_NUM6 || keyCode == -4 || keyCode == Canvas.KEY_NUM4 || keyCode == -3 || keyCode == Canvas.KEY_NUM8 || keyCode == -2 || keyCode == Canvas.KEY_NUM2 || keyCode == -1) {
                this.keyHeld = keyCode;
                this.scrollAccum = 0;
                this.stepSize = 8;
            }

            // Confirm keys are -6, -5 and KEY_NUM5.
            if (keyCode == -6 || keyCode == -5 || keyCode == Canvas.KEY_NUM5) {
                if (this.state == 0) {
                    // On a tower, the popup opens only at step 4; on a free spot, the build panel
                    // opens only at the build steps 2, 8 and 14.
                    if (this.towerHit) {
                        if (this.uiStep == 4) {
                            this.state = 3;
                            this.upgradeChoice = 0;
                        }
                    } else if (this.uiStep == 2 || this.uiStep == 8 || this.uiStep == 14) {
                        this.state = 1;
                        this.buildChoice = 0;
                    }
                } else if (this.state == 1) {
                    // canAfford comes from the drawBuildCost call made while the panel was drawn,
                    // so confirming depends on the panel having been painted. Each build step
                    // accepts one kind only: 0 at step 2, 2 at step 8 and 4 at step 14. Any other
                    // kind shows a message and leaves the panel open.
                    if (this.buildChoice == 0 && this.canAfford) {
                        if ((this.uiStep != 2 || this.selectedTower != 0) && (this.uiStep != 8 || this.selectedTower != 2) && (this.uiStep != 14 || this.selectedTower != 4)) {
                            this.showMessage = true;
                        } else {
                            this.hero.select(this.selectedTower);
                            this.state = 2;
                        }
                    } else if (this.buildChoice == 1) {
                        this.state = 0;
                    }

                    // Panel images are dropped after every confirm; if the panel is still open,
                    // drawBuildPanel loads them again on the next frame.
                    releaseBuildImages();
                    recheckCursor = true;
                } else if (this.state == 2 && !this.obstacleHit && !this.towerHit) {
                    if (this.uiStep == 2) {
                        if (this.hero.getX() < this.hintPositions[0] + AppState.offsetX || this.hero.getX() > this.hintPositions[0] + AppState.offsetX + 8 || this.hero.getY() < this.hintPositions[1] + AppState.offsetY || this.hero.getY() > this.hintPositions[1] + AppState.offsetY + 8) {
                            this.showMessage = true;
                            return;
                        }

                        this.uiStep = 3;
                    } else if (this.uiStep == 8) {
                        if (this.hero.getX() < this.hintPositions[2] + AppState.offsetX || this.hero.getX() > this.hintPositions[2] + AppState.offsetX + 8 || this.hero.getY() < this.hintPositions[3] + AppState.offsetY || this.hero.getY() > this.hintPositions[3] + AppState.offsetY + 8) {
                            this.showMessage = true;
                            return;
                        }

                        this.uiStep = 9;
                    } else if (this.uiStep == 14) {
                        if (this.hero.getX() < this.hintPositions[4] + AppState.offsetX || this.hero.getX() > this.hintPositions[4] + AppState.offsetX + 8 || this.hero.getY() < this.hintPositions[5] + AppState.offsetY || this.hero.getY() > this.hintPositions[5] + AppState.offsetY + 8) {
                            this.showMessage = true;
                            return;
                        }

                        this.uiStep = 15;
                    }

                    // The level-0 costs of the kind are taken from all eight resources, and the
                    // tower is created at the cursor's map position.
                    for (int stat = 0; stat < 8; ++stat) {
                        AppState.resources[stat] -= AppState.towerCosts[this.selectedTower][0][stat];
                    }

                    this.createTower(this.selectedTower, this.hero.getX() - AppState.offsetX, this.hero.getY() - AppState.offsetY);
                    this.hero.reset();
                    ++AppState.towersBuilt;
                    Hud.initPending = true;
                    this.state = 0;
                    recheckCursor = true;
                } else if (this.state == 3) {
                    // Upgrade: the cost is read at the tower's current level before upgrade()
                    // raises it, and then the tutorial moves to step 5.
                    if (this.upgradeChoice == 0 && this.canAfford) {
                        Unit tower = (Unit) this.towers.elementAt(this.hitTowerIndex);

                        for (int stat = 0; stat < 8; ++stat) {
                            AppState.resources[stat] -= AppState.towerCosts[tower.kind][tower.level][stat];
                        }

                        tower.upgrade();
                        Hud.initPending = true;
                        this.state = 0;
                        this.uiStep = 5;
                        releaseBuildImages();
                    } else if (this.upgradeChoice == 2) {
                        this.state = 0;
                        releaseBuildImages();
                    }

                    recheckCursor = true;
                } else if (this.state == 4) {
                    // Button 0 enters targeting and step 20; any other button closes the panel.
                    if (this.skillChoice == 0) {
                        this.state = 5;
                        this.releaseSkillImages();
                        this.uiStep = 20;
                    } else {
                        this.state = 0;
                        this.releaseSkillImages();
                    }
                } else if (this.state == 5) {
                    // At step 21 the cast must be on the fourth hint spot. The skill's costs are
                    // columns 7 to 14 of its skillData row, taken from resources 0 to 7, so column
                    // 7 pays resource 0.
                    if (this.uiStep == 21 && (this.hero.getX() < this.hintPositions[6] + AppState.offsetX || this.hero.getX() > this.hintPositions[6] + AppState.offsetX + 8 || this.hero.getY() < this.hintPositions[7] + AppState.offsetY || this.hero.getY() > this.hintPositions[7] + AppState.offsetY + 8)) {
                        this.showMessage = true;
                        return;
                    }

                    // castSkill receives the cursor's screen position and converts it to map
                    // coordinates itself.
                    this.castSkill(this.hero.getX(), this.hero.getY(), this.skillIndex, false);
                    this.hero.defineCollisionRectangle(-AppState.offsetX, -AppState.offsetY, this.hero.getWidth(), this.hero.getHeight());
                    this.state = 0;
                    recheckCursor = true;
                    this.uiStep = 22;

                    for (int cost = 7; cost < 15; ++cost) {
                        AppState.resources[cost - 7] -= AppState.skillData[this.skillIndex][cost];
                    }
                }
            }

            if (keyCode == -7 && this.state != 0) {
                if (this.state == 1) {
                    this.state = 0;
                    releaseBuildImages();
                } else if (this.state == 2) {
                    this.state = 1;
                    releaseBuildImages();
                    this.hero.deselect();
                } else if (this.state == 3) {
                    this.state = 0;
                    releaseBuildImages();
                } else if (this.state == 4) {
                    this.state = 0;
                    this.releaseSkillImages();
                } else if (this.state == 5 || this.state == 7) {
                    this.state = 0;
                }
            }

            // Key 0 opens the skill panel only while browsing at step 19.
            if (keyCode == Canvas.KEY_NUM0 && this.state == 0 && this.uiStep == 19) {
                this.state = 4;
            }

            // Key 9 switches between 65 ms and 30 ms frames, which also switches between sorted
            // and list-order painting.
            if (keyCode == Canvas.KEY_NUM9) {
                this.frameDelay = this.frameDelay == 65 ? 30 : 65;
            }

            // The star key yields and asks for garbage collection.
            if (keyCode == Canvas.KEY_STAR) {
                Thread.yield();
                System.gc();
            }

        }
    }

    /**
     * Stops the held scroll only when the released key is the one currently held, so releasing an
     * older key after pressing a newer one keeps the newer scroll going.
     */
    public final void keyReleased(int keyCode) {
        if (keyCode == Canvas.KEY_NUM6 || keyCode == -4 || keyCode == Canvas.KEY_NUM4 || keyCode == -3 || keyCode == Canvas.KEY_NUM8 || keyCode == -2 || keyCode == Canvas.KEY_NUM2 || keyCode == -1) {
            if (keyCode == this.keyHeld) {
                this.keyHeld = 0;
            }

        }
    }

    /**
     * Paints the build panel for selectedTower and, through drawBuildCost, sets canAfford for the
     * next confirm. Images are loaded into AppState the first time they are needed and kept until
     * releaseBuildImages.
     */
    private void drawBuildPanel() throws Exception {
        int index;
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

            Image sheet;
            // towerbutton.png is cut into 35x17 cells, row by row. Row 1 holds the plain buttons
            // and row 0 the highlighted versions drawn over the chosen button.
            if (AppState.towerButtons[0][0] == null) {
                sheet = Image.createImage("/towerbutton.png");

                for (index = 0; index < AppState.towerButtons.length; ++index) {
                    for (int column = 0; column < AppState.towerButtons[0].length; ++column) {
                        AppState.towerButtons[index][column] = Image.createImage(sheet, 35 * column, 17 * index, 35, 17, 0);
                    }
                }
            }

            // buildtowerlist.png is cut into 25x18 icons; row 1 is drawn for the list and row 0
            // over the selected kind.
            if (AppState.towerIcons[0][0] == null) {
                sheet = Image.createImage("/buildtowerlist.png");

                for (index = 0; index < AppState.towerIcons.length; ++index) {
                    for (int column = 0; column < AppState.towerIcons[0].length; ++column) {
                        AppState.towerIcons[index][column] = Image.createImage(sheet, 25 * column, 18 * index, 25, 18, 0);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.graphics.drawImage(AppState.buildPanelImage, 21, 24, 20);
        this.graphics.drawImage(AppState.selectBackImage, 32, 35, 20);
        // Keeps the selection inside the five-icon window, moving the window one slot per frame.
        // With selectedTower 5 and listOffset 0, the window moves to 1 and shows kinds 1 to 5.
        if (this.selectedTower - this.listOffset > 4) {
            ++this.listOffset;
        } else if (this.selectedTower < this.listOffset) {
            --this.listOffset;
        }

        for (index = 0; index < 5; ++index) {
            this.graphics.drawImage(AppState.towerIcons[1][index + this.listOffset], 50 + 28 * index, 37, 20);
        }

        this.graphics.drawImage(AppState.towerIcons[0][this.selectedTower], 50 + 28 * (this.selectedTower - this.listOffset), 37, 20);
        // The arrows show that more kinds lie to the left or right.
        if (this.selectedTower > 0) {
            this.graphics.drawRegion(AppState.arrowImage, 0, 0, 4, 7, 0, 37, 43, 20);
        }

        if (this.selectedTower < AppState.towerStats.length - 1) {
            this.graphics.drawRegion(AppState.arrowImage, 4, 0, 4, 7, 0, 197, 43, 20);
        }

        // The name strip (37x13 per kind) and the description strip (109x28 per kind) are picked
        // by kind.
        this.graphics.drawRegion(AppState.towerNamesImage, this.selectedTower * 37, 0, 37, 13, 0, 38, 63, 20);
        this.graphics.drawRegion(AppState.towerPopImage, 0, this.selectedTower * 28, 109, 28, 0, 95, 80, 20);
        // First bar, up to 71 pixels when stats 2 and 3 of level 0 add up to 400. With 100 and 60
        // it is 71 * 160 / 400 = 28 pixels, drawn by repeating apBarImage once per pixel.
        this.barWidth = 71 * (AppState.towerStats[this.selectedTower][0][2] + AppState.towerStats[this.selectedTower][0][3]) / 400;

        for (index = 0; index < this.barWidth; ++index) {
            this.graphics.drawImage(AppState.apBarImage, 126 + index, 114, 20);
        }

        // Second bar, from stat 0, the value also used as the placement circle's radius: 40 gives
        // 0 pixels, 80 gives 43 and 120 gives 87.
        this.barWidth = 87 * (AppState.towerStats[this.selectedTower][0][0] - 40) / 80;

        for (index = 0; index < this.barWidth; ++index) {
            this.graphics.drawImage(AppState.apBarImage, 110 + index, 132, 20);
        }

        // Third bar, which grows as stat 1 shrinks: 25 gives 0 pixels, 15 gives 43 and 5 gives 87.
        this.barWidth = 87 * (25 - AppState.towerStats[this.selectedTower][0][1]) / 20;

        for (index = 0; index < this.barWidth; ++index) {
            this.graphics.drawImage(AppState.apBarImage, 110 + index, 150, 20);
        }

        // Draws the level-0 costs and sets canAfford.
        this.drawBuildCost(this.selectedTower, 0);
        this.graphics.drawImage(AppState.towerButtons[1][0], 103, 225, 20);
        this.graphics.drawImage(AppState.towerButtons[1][3], 103, 243, 20);
        // The highlight is drawn over the chosen button.
        if (this.buildChoice == 0) {
            this.graphics.drawImage(AppState.towerButtons[0][0], 103, 225, 20);
        } else if (this.buildChoice == 1) {
            this.graphics.drawImage(AppState.towerButtons[0][3], 103, 243, 20);
        }

    }

    /**
     * Drops the panel images so their memory can be reclaimed; every draw method here checks for
     * null and loads them again.
     */
    private static void releaseBuildImages() {
        AppState.buildPanelImage = null;
        AppState.towerNamesImage = null;
        AppState.towerPopImage = null;
        AppState.selectBackImage = null;

        int row;
        for (row = 0; row < AppState.towerButtons.length; ++row) {
            for (int column = 0; column < AppState.towerButtons[0].length; ++column) {
                AppState.towerButtons[row][column] = null;
            }
        }

        for (row = 0; row < AppState.towerIcons.length; ++row) {
            for (int column = 0; column < AppState.towerIcons[0].length; ++column) {
                AppState.towerIcons[row][column] = null;
            }
        }

    }

    /**
     * Draws the eight costs of the given kind and level and combines their affordability with AND
     * into canAfford. Resource 0 goes at (96,167) and resources 1 to 7 in a row at y 216, starting
     * at x 44 and 24 pixels apart, so resource 3 is at x 92. An affordable cost uses number style
     * 1 and a short one style 2.
     */
    private void drawBuildCost(int kind, int towerLevel) {
        this.canAfford = true;

        for (int stat = 0; stat < 8; ++stat) {
            this.towerAffordable[stat] = AppState.towerCosts[kind][towerLevel][stat] <= AppState.resources[stat];
            if (stat == 0) {
                Hud.drawNumber(this.towerAffordable[stat] ? 1 : 2, false, this.graphics, AppState.towerCosts[kind][towerLevel][stat], 3, 96, 167, 20);
            } else {
                Hud.drawNumber(this.towerAffordable[stat] ? 1 : 2, false, this.graphics, AppState.towerCosts[kind][towerLevel][stat], 3, 44 + 24 * (stat - 1), 216, 20);
            }

            this.canAfford &= this.towerAffordable[stat];
        }

    }

    /**
     * Paints the popup for the tower at hitTowerIndex: icon, level, stat bars comparing the
     * current and next level, the upgrade cost and three buttons. It also sets canAfford for the
     * upgrade confirm.
     */
    private void drawTowerPopup() {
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

            Image sheet;
            int row;
            int column;
            if (AppState.towerButtons[0][0] == null) {
                sheet = Image.createImage("/towerbutton.png");

                for (row = 0; row < AppState.towerButtons.length; ++row) {
                    for (column = 0; column < AppState.towerButtons[0].length; ++column) {
                        AppState.towerButtons[row][column] = Image.createImage(sheet, 35 * column, 17 * row, 35, 17, 0);
                    }
                }
            }

            if (AppState.towerIcons[0][0] == null) {
                sheet = Image.createImage("/buildtowerlist.png");

                for (row = 0; row < AppState.towerIcons.length; ++row) {
                    for (column = 0; column < AppState.towerIcons[0].length; ++column) {
                        AppState.towerIcons[row][column] = Image.createImage(sheet, 25 * column, 18 * row, 25, 18, 0);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Unit tower = (Unit) this.towers.elementAt(this.hitTowerIndex);
        // Starts refused; only drawBuildCost can set it to true.
        this.canAfford = false;
        this.graphics.drawImage(AppState.buildPanelImage, 21, 24, 20);
        this.graphics.drawImage(AppState.towerIcons[0][tower.kind], 45, 39, 20);
        this.graphics.drawImage(AppState.levelImage, 95, 75, 36);
        Hud.drawNumber(2, false, this.graphics, tower.level, 1, 110, 75, 36);
        this.graphics.drawRegion(AppState.towerNamesImage, tower.kind * 37, 0, 37, 13, 0, 38, 63, 20);
        this.graphics.drawRegion(AppState.towerPopImage, 0, tower.kind * 28, 109, 28, 0, 95, 80, 20);
        // bars show the next level in hpBarImage and the current level in apBarImage on top
        this.barWidth = 71 * (AppState.towerStats[tower.kind][tower.level >= AppState.towerStats[tower.kind].length ? tower.level - 1 : tower.level][2] + AppState.towerStats[tower.kind][tower.level >= AppState.towerStats[tower.kind].length ? tower.level - 1 : tower.level][3]) / 400;

        int index;
        for (index = 0; index < this.barWidth; ++index) {
            this.graphics.drawImage(AppState.hpBarImage, 126 + index, 114, 20);
        }

        // The next level reads towerStats at index level and the current level at index level - 1,
        // each pulled back by one when past the end of the table. With three rows and a tower at
        // level 1 the bars show rows 1 and 0; at level 3 both read row 2 and coincide.
        this.barWidth = 71 * (AppState.towerStats[tower.kind][tower.level - 1 >= AppState.towerStats[tower.kind].length ? tower.level - 2 : tower.level - 1][2] + AppState.towerStats[tower.kind][tower.level - 1 >= AppState.towerStats[tower.kind].length ? tower.level - 2 : tower.level - 1][3]) / 400;

        for (index = 0; index < this.barWidth; ++index) {
            this.graphics.drawImage(AppState.apBarImage, 126 + index, 114, 20);
        }

        this.barWidth = 87 * (AppState.towerStats[tower.kind][tower.level >= AppState.towerStats[tower.kind].length ? tower.level - 1 : tower.level][0] - 40) / 80;

        for (index = 0; index < this.barWidth; ++index) {
            this.graphics.drawImage(AppState.hpBarImage, 110 + index, 132, 20);
        }

        this.barWidth = 87 * (AppState.towerStats[tower.kind][tower.level - 1 >= AppState.towerStats[tower.kind].length ? tower.level - 2 : tower.level - 1][0] - 40) / 80;

        for (index = 0; index < this.barWidth; ++index) {
            this.graphics.drawImage(AppState.apBarImage, 110 + index, 132, 20);
        }

        this.barWidth = 87 * (25 - AppState.towerStats[tower.kind][tower.level >= AppState.towerStats[tower.kind].length ? tower.level - 1 : tower.level][1]) / 20;

        for (index = 0; index < this.barWidth; ++index) {
            this.graphics.drawImage(AppState.hpBarImage, 110 + index, 150, 20);
        }

        this.barWidth = 87 * (25 - AppState.towerStats[tower.kind][tower.level - 1 >= AppState.towerStats[tower.kind].length ? tower.level - 2 : tower.level - 1][1]) / 20;

        for (index = 0; index < this.barWidth; ++index) {
            this.graphics.drawImage(AppState.apBarImage, 110 + index, 150, 20);
        }

        // At the top level, every cost slot shows cell 13 of the 14-cell greenDigitsImage, and the
        // upgrade is refused.
        if (tower.level >= AppState.towerStats[tower.kind].length) {
            for (index = 0; index < 8; ++index) {
                if (index == 0) {
                    this.graphics.drawRegion(AppState.greenDigitsImage, 13 * (AppState.greenDigitsImage.getWidth() / 14), 0, AppState.greenDigitsImage.getWidth() / 14, AppState.greenDigitsImage.getHeight(), 0, 96, 167, 20);
                } else {
                    this.graphics.drawRegion(AppState.greenDigitsImage, 13 * (AppState.greenDigitsImage.getWidth() / 14), 0, AppState.greenDigitsImage.getWidth() / 14, AppState.greenDigitsImage.getHeight(), 0, 44 + 24 * (index - 1), 216, 20);
                }
            }

            this.canAfford = false;
        } else {
            this.drawBuildCost(tower.kind, tower.level);
        }

        // Draws the plain upgrade, middle and close buttons, then the highlight on upgradeChoice.
        this.graphics.drawImage(AppState.towerButtons[1][1], 103, 225, 20);
        this.graphics.drawImage(AppState.towerButtons[1][2], 103, 243, 20);
        this.graphics.drawImage(AppState.towerButtons[1][3], 103, 261, 20);
        if (this.upgradeChoice == 0) {
            this.graphics.drawImage(AppState.towerButtons[0][1], 103, 225, 20);
        } else if (this.upgradeChoice == 1) {
            this.graphics.drawImage(AppState.towerButtons[0][2], 103, 243, 20);
        } else if (this.upgradeChoice == 2) {
            this.graphics.drawImage(AppState.towerButtons[0][3], 103, 261, 20);
        }

    }

    // keeps the tower list sorted by y, then x
    private void addTower(Unit tower) {
        // Inserts before the first tower that is lower on screen, or at the same y but further
        // right; a tower at an equal position goes after. With towers at y 96 and 160, a new one
        // at 128 goes to index 1. Flat painting and drawSortedLayers rely on this order within a
        // row.
        this.inserted = false;
        int size;
        if ((size = this.towers.size()) == 0) {
            this.towers.addElement(tower);
        } else {
            for (int index = 0; index < size; ++index) {
                Unit other = (Unit) this.towers.elementAt(index);
                if (tower.getY() < other.getY()) {
                    this.towers.insertElementAt(tower, index);
                    this.inserted = true;
                    break;
                }

                if (tower.getY() == other.getY() && tower.getX() < other.getX()) {
                    this.towers.insertElementAt(tower, index);
                    this.inserted = true;
                    break;
                }
            }

            if (!this.inserted) {
                this.towers.addElement(tower);
            }
        }

    }

    /**
     * Creates the enemy for the next wave entry; 0 marks an empty slot, and other values are
     * 1-based types. The wait before the next spawn is derived from the enemy's height and step as
     * (2 + (step + 1) / 2) * height / step ticks: height 32 with step 2 gives 3 * 32 / 2 = 48, and
     * with step 4 gives 4 * 32 / 4 = 32. An empty slot adds no enemy and leaves spawnInterval as
     * it was.
     */
    private void spawnMonster() {
        CharacterSprite enemy = null;
        if (AppState.waveMobs[this.waveIndex - 1][this.waveSpawned] != 0) {
            enemy = new CharacterSprite(this.nextMonsterId, AppState.pickRoute(), AppState.waveMobs[this.waveIndex - 1][this.waveSpawned] - 1, AppState.routeData);
            ++this.nextMonsterId;
        }

        if (enemy != null) {
            AppState.enemies.addElement(enemy);
            this.spawnInterval = (2 + (enemy.step + 1) / 2) * enemy.getHeight() / enemy.step;
        }

    }

    /**
     * Maps kinds 0 to 9 to unit classes, and any other kind to the kind-0 class, then inserts the
     * unit in sorted order; x and y are map coordinates.
     */
    private Unit createTower(int kind, int x, int y) {
        Unit created;
        switch (kind) {
            case 0:
                created = new SoldierUnit(x, y);
                break;
            case 1:
                created = new AnimatedSprite(x, y);
                break;
            case 2:
                created = new AnimatedSprite2(x, y);
                break;
            case 3:
                created = new SlowTower(x, y);
                break;
            case 4:
                created = new FrameSequenceSprite(x, y);
                break;
            case 5:
                created = new ShieldUnit(x, y);
                break;
            case 6:
                created = new BowUnit(x, y);
                break;
            case 7:
                created = new SpearUnit(x, y);
                break;
            case 8:
                created = new WindTower(x, y);
                break;
            case 9:
                created = new Tower(x, y);
                break;
            default:
                created = new SoldierUnit(x, y);
        }

        this.addTower(created);
        return created;
    }

    /**
     * Resets the scroll and the enemy list and drops the shared images and this screen's
     * references. run dereferences graphics, map, hero and towers every frame, so the loop must be
     * stopped before this runs. towers is set to null here, but the Vector it shares with
     * AppState.towers is not emptied.
     */
    public final void clearResources() {
        AppState.offsetX = 0;
        AppState.offsetY = 0;
        AppState.enemies.removeAllElements();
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

        int row;
        for (row = 0; row < AppState.towerButtons.length; ++row) {
            for (int column = 0; column < AppState.towerButtons[0].length; ++column) {
                AppState.towerButtons[row][column] = null;
            }
        }

        for (row = 0; row < AppState.towerIcons.length; ++row) {
            for (int column = 0; column < AppState.towerIcons[0].length; ++column) {
                AppState.towerIcons[row][column] = null;
            }
        }

        layerBuffer.removeAllElements();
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
        this.graphics = null;
        this.map = null;
        this.cursorPosition = null;
        this.towers = null;
        this.hero = null;
        this.animTick = 0;
        this.frameStart = 0L;
        this.frameEnd = 0L;
        this.frameTime = 0L;
        tick = 0;
        this.fps = 0;
        this.shakeCounter = 0;
        this.frameNumber = 0;
        this.highlightPixels = null;
    }

    /**
     * Clears the loop flag and interrupts the thread, so a frame sleeping in Thread.sleep wakes at
     * once and the loop ends at its next check.
     */
    public final void stopGame() {
        this.running = false;
        this.gameThread.interrupt();
    }

    // picks the music tempo from enemy health against tower strength
    private int computeMusicTier() {
        // Group-0 towers add attack plus elementDamage to both sums, group-1 towers only to
        // weightTotals[1], and group-2 towers only to weightTotals[0]. Live, visible enemies add
        // their health to sideTotals[0] for moveType 2 and to sideTotals[1] for moveType 1.
        this.weightTotals[0] = 1;
        this.weightTotals[1] = 1;
        this.sideTotals[0] = 0;
        this.sideTotals[1] = 0;
        this.balance = 0;
        int towerTotal = this.towers.size();

        for (int index = 0; index < towerTotal; ++index) {
            Unit tower;
            if ((tower = (Unit) this.towers.elementAt(index)).targetGroup == 0) {
                this.weightTotals[0] += tower.attack + tower.elementDamage;
                this.weightTotals[1] += tower.attack + tower.elementDamage;
            } else if (tower.targetGroup == 1) {
                this.weightTotals[1] += tower.attack + tower.elementDamage;
            } else if (tower.targetGroup == 2) {
                this.weightTotals[0] += tower.attack + tower.elementDamage;
            }
        }

        int enemyTotal = AppState.enemies.size();

        for (int index = 0; index < enemyTotal; ++index) {
            Enemy enemy;
            if ((enemy = (Enemy) AppState.enemies.elementAt(index)).isVisible() && enemy.alive) {
                if (enemy.moveType == 2) {
                    this.sideTotals[0] += enemy.health;
                } else if (enemy.moveType == 1) {
                    this.sideTotals[1] += enemy.health;
                }
            }
        }

        // Averages the two integer ratios and splits the result at 4 and 8. One group-0 tower
        // worth 25 gives divisors of 26; health totals of 300 and 100 give 300 / 26 = 11 and 100 /
        // 26 = 3, so (11 + 3) / 2 = 7, which is tier 1.
        this.balance = (this.sideTotals[0] / this.weightTotals[0] + this.sideTotals[1] / this.weightTotals[1]) / 2;
        return this.balance < 4 ? 0 : (this.balance < 8 ? 1 : 2);
    }

    // paints towers, enemies and items row by row so lower ones overlap upper ones
    private void drawSortedLayers() {
        // Collects every tower, visible enemy and item index into layerBuffer. It then scans
        // 8-pixel rows from top to bottom, painting and removing the entries whose y falls in each
        // row.
        layerBuffer.removeAllElements();

        int index;
        for (index = 0; index < this.towers.size(); ++index) {
            Layer layer = (Layer) this.towers.elementAt(index);
            layerBuffer.addElement(layer);
            if (layer.getY() < this.minY) {
                this.minY = layer.getY();
            }

            if (layer.getY() > this.maxY) {
                this.maxY = layer.getY();
            }
        }

        for (index = 0; index < AppState.enemies.size(); ++index) {
            Enemy enemy;
            if ((enemy = (Enemy) AppState.enemies.elementAt(index)).isVisible()) {
                layerBuffer.addElement(enemy);
                if (enemy.getY() < this.minY) {
                    this.minY = enemy.getY();
                }

                if (enemy.getY() > this.maxY) {
                    this.maxY = enemy.getY();
                }
            }
        }

        for (index = 0; index < AppState.items.length; ++index) {
            layerBuffer.addElement(String.valueOf(index));
            if (AppState.items[index][2] < this.minY) {
                this.minY = AppState.items[index][2];
            }

            if (AppState.items[index][2] > this.maxY) {
                this.maxY = AppState.items[index][2];
            }
        }

        // The y values become row numbers with one spare row on each side, so y from 40 to 200
        // gives rows 4 to 26.
        this.minY = this.minY / 8 - 1;
        this.maxY = this.maxY / 8 + 1;
        this.graphics.setColor(16711680);

        for (int row = this.minY; row < this.maxY; ++row) {
            int count = layerBuffer.size();
            int removed = 0;

            // removed counts the entries taken out during this pass, so entryIndex - removed is
            // the current position of an entry. Entries skipped with continue stay in the buffer
            // for later rows.
            for (int entryIndex = 0; entryIndex < count; ++entryIndex) {
                Object entry;
                if ((entry = layerBuffer.elementAt(entryIndex - removed)) instanceof Unit) {
                    // A tower paints in the row that holds its y, or in the first row scanned when
                    // its y is negative, and a level badge follows it.
                    if (((Layer) entry).getY() >= 0 && (((Layer) entry).getY() < row * 8 || ((Layer) entry).getY() >= (row + 1) * 8)) {
                        continue;
                    }

                    ((Layer) entry).paint(this.graphics);
                    this.graphics.drawImage(AppState.levelImage, ((Unit) entry).getX(), ((Unit) entry).getY(), 20);
                    Hud.drawNumber(2, false, this.graphics, ((Unit) entry).level, 1, ((Unit) entry).getX() + 13, ((Unit) entry).getY() + 2, 20);
                } else if (entry instanceof Enemy) {
                    // moveType 1 enemies are sorted by y + 25 and moveType 2 enemies by y, and
                    // either kind is painted at once when that value is negative. Enemies of any
                    // other moveType are not painted on this path.
                    if (((Enemy) entry).moveType == 1 && (((Enemy) entry).getY() + 25 < 0 || ((Enemy) entry).getY() + 25 >= row * 8 && ((Enemy) entry).getY() + 25 < (row + 1) * 8)) {
                        ((Enemy) entry).paint(this.graphics);
                    } else {
                        if (((Enemy) entry).moveType != 2 || ((Enemy) entry).getY() >= 0 && (((Enemy) entry).getY() < row * 8 || ((Enemy) entry).getY() >= (row + 1) * 8)) {
                            continue;
                        }

                        ((Enemy) entry).paint(this.graphics);
                    }
                } else {
                    if (!(entry instanceof String)) {
                        continue;
                    }

                    // Items are stored as their index in string form and painted in the row of
                    // their y.
                    int slot = Integer.parseInt((String) entry);
                    if (AppState.items[slot][2] < row * 8 || AppState.items[slot][2] >= (row + 1) * 8) {
                        continue;
                    }

                    this.graphics.drawImage(this.itemImages[AppState.items[slot][0]], AppState.items[slot][1], AppState.items[slot][2], 20);
                }

                layerBuffer.removeElementAt(entryIndex - removed);
                ++removed;
            }
        }

    }

    /**
     * Paints the box and text page, or the blinking task highlight, for the current uiStep, and
     * moves to the next step when a text step has run out of pages.
     */
    private void drawTutorial() throws IOException {
        if (this.tileFrameImage == null) {
            this.tileFrameImage = Image.createImage("/frameTiled.png");
            // 7 by 2 cells of 30 pixels make a 210x60 box, placed at (15,215) near the bottom of
            // the screen.
            this.frameLayer = new TiledLayer(7, 2, this.tileFrameImage, 30, 30);

            for (int row = 0; row < 2; ++row) {
                for (int column = 0; column < 7; ++column) {
                    this.frameLayer.setCell(column, row, this.tileCells[row][column]);
                }
            }
        }

        this.frameLayer.setPosition(15, 215);
        // Text colour 0x660000 is used for every page.
        this.graphics.setColor(6684672);
        int maxLines = 2;
        int index;
        Vector lines;
        if (this.uiStep == 0) {
            return;
        } else if (this.uiStep == 1) {
            this.frameLayer.paint(this.graphics);
            this.textLine = 0;
            lines = Hud.wrapByWidth(this.font, this.hintText1, 200);
            // Each key press advances textScroll by one page of two lines, and once textScroll * 2
            // reaches the line count the step ends. Five lines show as pages 0, 1 and 2, with one
            // line on the last, and the third press ends the step.
            if (this.textScroll * 2 >= lines.size()) {
                this.uiStep = 2;
                this.textScroll = 0;
                // translucent green highlight for the build spot
                Image blank = Image.createImage(32, 32);
                // createImage(32, 32) gives a mutable image filled with white, so each pixel
                // 0xFFFFFFFF becomes 0x6E000000 | 0x40FF59 = 0x6E40FF59: green at alpha 110 out of
                // 255.
                this.highlightPixels = new int[1024];
                blank.getRGB(this.highlightPixels, 0, 32, 0, 0, 32, 32);

                for (index = 0; index < this.highlightPixels.length; ++index) {
                    this.highlightPixels[index] = 0x6e000000 | this.highlightPixels[index] & 0x40ff59;
                }

                return;
            }

            for (index = this.textScroll * 2; index < lines.size() && this.textLine < maxLines; ++index) {
                // Lines are placed at x 25 after wrapping at 200 pixels, starting at y 225 and
                // spaced by the font height plus 2.
                this.graphics.drawString((String) lines.elementAt(index), 25, 225 + this.textLine * (this.font.getHeight() + 2), 20);
                ++this.textLine;
            }

            return;
        } else if (this.uiStep == 2) {
            // The task highlight blinks: it is drawn when frameNumber % 8 is 0 to 5, which is 6
            // frames out of 8, at the hint spot shifted by the scroll.
            if (this.frameNumber % 8 == 0 || this.frameNumber % 8 == 1 || this.frameNumber % 8 == 2 || this.frameNumber % 8 == 3 || this.frameNumber % 8 == 4 || this.frameNumber % 8 == 5) {
                this.graphics.drawRGB(this.highlightPixels, 0, 32, this.hintPositions[0] + AppState.offsetX, this.hintPositions[1] + AppState.offsetY, 32, 32, true);
            }

            return;
        } else if (this.uiStep == 3) {
            this.frameLayer.paint(this.graphics);
            this.textLine = 0;
            lines = Hud.wrapByWidth(this.font, this.hintText2, 200);
            if (this.textScroll * 2 >= lines.size()) {
                this.uiStep = 4;
                this.textScroll = 0;
                return;
            }

            for (index = this.textScroll * 2; index < lines.size() && this.textLine < maxLines; ++index) {
                this.graphics.drawString((String) lines.elementAt(index), 25, 225 + this.textLine * (this.font.getHeight() + 2), 20);
                ++this.textLine;
            }

            return;
        } else if (this.uiStep == 5) {
            this.frameLayer.paint(this.graphics);
            this.textLine = 0;
            lines = Hud.wrapByWidth(this.font, this.hintText3, 200);
            if (this.textScroll * 2 >= lines.size()) {
                this.uiStep = 6;
                this.textScroll = 0;
                return;
            }

            for (index = this.textScroll * 2; index < lines.size() && this.textLine < maxLines; ++index) {
                this.graphics.drawString((String) lines.elementAt(index), 25, 225 + this.textLine * (this.font.getHeight() + 2), 20);
                ++this.textLine;
            }

            return;
        } else if (this.uiStep == 7) {
            this.frameLayer.paint(this.graphics);
            this.textLine = 0;
            lines = Hud.wrapByWidth(this.font, this.hintText4, 200);
            if (this.textScroll * 2 >= lines.size()) {
                // Leaving step 7 grants 50 of resource 0 and 1 of resource 1 before the second
                // build step.
                AppState.resources[0] += 50;
                ++AppState.resources[1];
                Hud.initPending = true;
                this.uiStep = 8;
                this.textScroll = 0;
                return;
            }

            for (index = this.textScroll * 2; index < lines.size() && this.textLine < maxLines; ++index) {
                this.graphics.drawString((String) lines.elementAt(index), 25, 225 + this.textLine * (this.font.getHeight() + 2), 20);
                ++this.textLine;
            }

            return;
        } else if (this.uiStep == 8) {
            if (this.frameNumber % 8 == 0 || this.frameNumber % 8 == 1 || this.frameNumber % 8 == 2 || this.frameNumber % 8 == 3 || this.frameNumber % 8 == 4 || this.frameNumber % 8 == 5) {
                this.graphics.drawRGB(this.highlightPixels, 0, 32, this.hintPositions[2] + AppState.offsetX, this.hintPositions[3] + AppState.offsetY, 32, 32, true);
            }

            return;
        } else if (this.uiStep == 9) {
            this.frameLayer.paint(this.graphics);
            this.textLine = 0;
            lines = Hud.wrapByWidth(this.font, this.hintText5, 200);
            if (this.textScroll * 2 >= lines.size()) {
                this.uiStep = 10;
                this.textScroll = 0;
                return;
            }

            for (index = this.textScroll * 2; index < lines.size() && this.textLine < maxLines; ++index) {
                this.graphics.drawString((String) lines.elementAt(index), 25, 225 + this.textLine * (this.font.getHeight() + 2), 20);
                ++this.textLine;
            }

            return;
        } else if (this.uiStep == 11) {
            this.frameLayer.paint(this.graphics);
            this.textLine = 0;
            lines = Hud.wrapByWidth(this.font, this.hintText6, 200);
            if (this.textScroll * 2 >= lines.size()) {
                this.uiStep = 12;
                this.textScroll = 0;
                return;
            }

            for (index = this.textScroll * 2; index < lines.size() && this.textLine < maxLines; ++index) {
                this.graphics.drawString((String) lines.elementAt(index), 25, 225 + this.textLine * (this.font.getHeight() + 2), 20);
                ++this.textLine;
            }

            return;
        } else if (this.uiStep == 13) {
            this.frameLayer.paint(this.graphics);
            this.textLine = 0;
            lines = Hud.wrapByWidth(this.font, this.hintText7, 200);
            if (this.textScroll * 2 >= lines.size()) {
                // Leaving step 13 grants 50 of resource 0 and 1 of resource 3 before the third
                // build step.
                AppState.resources[0] += 50;
                ++AppState.resources[3];
                Hud.initPending = true;
                this.uiStep = 14;
                this.textScroll = 0;
                return;
            }

            for (index = this.textScroll * 2; index < lines.size() && this.textLine < maxLines; ++index) {
                this.graphics.drawString((String) lines.elementAt(index), 25, 225 + this.textLine * (this.font.getHeight() + 2), 20);
                ++this.textLine;
            }

            return;
        } else if (this.uiStep == 14) {
            if (this.frameNumber % 8 == 0 || this.frameNumber % 8 == 1 || this.frameNumber % 8 == 2 || this.frameNumber % 8 == 3 || this.frameNumber % 8 == 4 || this.frameNumber % 8 == 5) {
                this.graphics.drawRGB(this.highlightPixels, 0, 32, this.hintPositions[4] + AppState.offsetX, this.hintPositions[5] + AppState.offsetY, 32, 32, true);
            }

            return;
        } else if (this.uiStep == 16) {
            this.frameLayer.paint(this.graphics);
            this.textLine = 0;
            lines = Hud.wrapByWidth(this.font, this.hintText8, 200);
            if (this.textScroll * 2 >= lines.size()) {
                this.uiStep = 17;
                this.textScroll = 0;
                return;
            }

            for (index = this.textScroll * 2; index < lines.size() && this.textLine < maxLines; ++index) {
                this.graphics.drawString((String) lines.elementAt(index), 25, 225 + this.textLine * (this.font.getHeight() + 2), 20);
                ++this.textLine;
            }

            return;
        } else if (this.uiStep == 18) {
            this.frameLayer.paint(this.graphics);
            this.textLine = 0;
            lines = Hud.wrapByWidth(this.font, this.hintText9, 200);
            if (this.textScroll * 2 >= lines.size()) {
                this.uiStep = 19;
                this.textScroll = 0;
                return;
            }

            for (index = this.textScroll * 2; index < lines.size() && this.textLine < maxLines; ++index) {
                this.graphics.drawString((String) lines.elementAt(index), 25, 225 + this.textLine * (this.font.getHeight() + 2), 20);
                ++this.textLine;
            }

            return;
        } else if (this.uiStep == 20) {
            this.frameLayer.paint(this.graphics);
            this.textLine = 0;
            lines = Hud.wrapByWidth(this.font, this.hintText10, 200);
            if (this.textScroll * 2 >= lines.size()) {
                this.uiStep = 21;
                this.textScroll = 0;
                return;
            }

            for (index = this.textScroll * 2; index < lines.size() && this.textLine < maxLines; ++index) {
                this.graphics.drawString((String) lines.elementAt(index), 25, 225 + this.textLine * (this.font.getHeight() + 2), 20);
                ++this.textLine;
            }

            return;
        } else {
            if (this.uiStep == 21) {
                // The highlight is rebuilt here if it was dropped, with the same white-to-green
                // conversion used after step 1.
                if (this.highlightPixels == null) {
                    Image blank = Image.createImage(32, 32);
                    this.highlightPixels = new int[1024];
                    blank.getRGB(this.highlightPixels, 0, 32, 0, 0, 32, 32);

                    for (index = 0; index < this.highlightPixels.length; ++index) {
                        this.highlightPixels[index] = 0x6e000000 | this.highlightPixels[index] & 0x40ff59;
                    }
                }

                if (this.frameNumber % 8 == 0 || this.frameNumber % 8 == 1 || this.frameNumber % 8 == 2 || this.frameNumber % 8 == 3 || this.frameNumber % 8 == 4 || this.frameNumber % 8 == 5) {
                    this.graphics.drawRGB(this.highlightPixels, 0, 32, this.hintPositions[6] + AppState.offsetX, this.hintPositions[7] + AppState.offsetY, 32, 32, true);
                }
            } else if (this.uiStep == 22) {
                this.frameLayer.paint(this.graphics);
                this.textLine = 0;
                lines = Hud.wrapByWidth(this.font, this.endingText, 200);
                // The last page ends the level: the loop stops and the story screen is opened.
                if (this.textScroll * 2 >= lines.size()) {
                    this.running = false;
                    this.manager.changeScreen(ScreenManager.STORY_SCREEN, null);
                    this.textScroll = 0;
                } else {
                    for (index = this.textScroll * 2; index < lines.size() && this.textLine < maxLines; ++index) {
                        this.graphics.drawString((String) lines.elementAt(index), 25, 225 + this.textLine * (this.font.getHeight() + 2), 20);
                        ++this.textLine;
                    }
                }
            }

        }
    }

    /**
     * Paints a one-line prompt in the shared frame, moved up to (15,55). The frame is built from
     * AppState.frameCells rows 0 and 2 only if drawTutorial has not built it already, and
     * drawTutorial moves the same layer back to (15,215) each time it runs.
     */
    private void drawTutorialPrompt() throws IOException {
        if (this.tileFrameImage == null) {
            this.tileFrameImage = Image.createImage("/frameTiled.png");
            this.frameLayer = new TiledLayer(7, 2, this.tileFrameImage, 30, 30);

            for (int row = 0; row < 2; ++row) {
                for (int column = 0; column < 7; ++column) {
                    this.frameLayer.setCell(column, row, AppState.frameCells[row == 1 ? row + 1 : row][column]);
                }
            }
        }

        this.frameLayer.setPosition(15, 55);
        this.frameLayer.paint(this.graphics);
        // The skip confirmation takes priority over any step message.
        if (this.skipPrompt) {
            this.graphics.drawString(this.messages[4], 30, 75, 20);
        } else {
            // At a build step, the text depends on whether a kind has already been chosen.
            if (this.uiStep == 2) {
                if (this.hero.selected) {
                    this.graphics.drawString(this.messages[1], 30, 75, 20);
                } else {
                    this.graphics.drawString(this.messages[0], 30, 75, 20);
                }
            } else if (this.uiStep == 8) {
                if (this.hero.selected) {
                    this.graphics.drawString(this.messages[1], 30, 75, 20);
                } else {
                    this.graphics.drawString(this.messages[2], 30, 75, 20);
                }
            } else if (this.uiStep == 14) {
                if (this.hero.selected) {
                    this.graphics.drawString(this.messages[1], 30, 75, 20);
                } else {
                    this.graphics.drawString(this.messages[3], 30, 75, 20);
                }
            } else if (this.uiStep == 21) {
                this.graphics.drawString(this.messages[5], 30, 75, 20);
            }

        }
    }

    /**
     * Paints the skill panel: name, description, cost images, the five-icon window with lock
     * marks, and two or three buttons depending on AppState.online. Loading failures are ignored,
     * so images later in the list can stay null.
     */
    private void drawSkillPanel() {
        if (this.skillPanelImage == null) {
            try {
                this.skillPanelImage = Image.createImage("/skillpanel.png");
                // Per-skill file names are built from skillIndex: skill 3 loads /skilltxt03.png,
                // /skilltxt13.png when online, and /skillmoney03.png. Skill 7 uses
                // /skillmoney002.png as its first cost image and the other skills use
                // /skillmoney001.png.
                this.skillText1 = Image.createImage("/skilltxt0" + this.skillIndex + ".png");
                if (AppState.online) {
                    this.skillText2 = Image.createImage("/skilltxt1" + this.skillIndex + ".png");
                }

                this.loadedSkill = this.skillIndex;
                this.skillNameImage = Image.createImage("/skillname.png");
                this.skillButtonImage = Image.createImage("/skillbutton.png");
                this.skillIconImage = Image.createImage("/skillicon.png");
                this.skillSelectorImage = Image.createImage("/skillselector.png");
                this.lockIcon = Image.createImage("/difpic.png");
                // Only the 12x16 region at x 36 of difpic.png is kept, as the lock mark.
                this.lockIcon = Image.createImage(this.lockIcon, 36, 0, 12, 16, 0);
                this.skillMoneyImage1 = Image.createImage(this.skillIndex == 7 ? "/skillmoney002.png" : "/skillmoney001.png");
                this.skillMoneyImage2 = Image.createImage("/skillmoney0" + this.skillIndex + ".png");
            } catch (IOException e) {
            }
        }

        // Moving to another skill reloads only the per-skill images.
        if (this.loadedSkill != this.skillIndex) {
            this.skillText1 = null;
            this.skillText2 = null;
            this.skillMoneyImage1 = null;
            this.skillMoneyImage2 = null;

            try {
                this.skillText1 = Image.createImage("/skilltxt0" + this.skillIndex + ".png");
                if (AppState.online) {
                    this.skillText2 = Image.createImage("/skilltxt1" + this.skillIndex + ".png");
                }

                this.skillMoneyImage1 = Image.createImage(this.skillIndex == 7 ? "/skillmoney002.png" : "/skillmoney001.png");
                this.skillMoneyImage2 = Image.createImage("/skillmoney0" + this.skillIndex + ".png");
            } catch (IOException e) {
            }

            this.loadedSkill = this.skillIndex;
        }

        this.graphics.drawImage(this.skillPanelImage, 21, 24, 20);
        this.graphics.drawRegion(this.skillNameImage, 0, this.skillIndex * 13, 37, 13, 0, 101, 65, 20);
        // The second description is shown only online with button 1 chosen; in every other case
        // the first description is shown.
        this.graphics.drawImage(this.skillChoice == 0 ? this.skillText1 : (!AppState.online ? this.skillText1 : (this.skillChoice == 1 ? this.skillText2 : this.skillText1)), 100, 89, 20);
        this.graphics.drawImage(this.skillMoneyImage1, 100, 142, 20);
        if (this.skillMoneyImage2 != null) {
            this.graphics.drawImage(this.skillMoneyImage2, 100, 158, 20);
        }

        if (this.skillIndex > 0) {
            this.graphics.drawRegion(AppState.arrowImage, 0, 0, 4, 7, 0, 37, 43, 20);
        }

        if (this.skillIndex < 8) {
            this.graphics.drawRegion(AppState.arrowImage, 4, 0, 4, 7, 0, 197, 43, 20);
        }

        // Uses the same five-slot window as the build panel. Icons are 18 pixels wide and placed
        // every 29 pixels, and the selected icon is drawn 1 pixel higher.
        if (this.skillIndex - this.skillListOffset > 4) {
            ++this.skillListOffset;
        } else if (this.skillIndex < this.skillListOffset) {
            --this.skillListOffset;
        }

        int slot;
        for (slot = 0; slot < 5; ++slot) {
            this.graphics.drawRegion(this.skillIconImage, 18 * (slot + this.skillListOffset), 0, 18, 18, 0, 53 + 29 * slot, slot + this.skillListOffset == this.skillIndex ? 36 : 37, 20);
        }

        this.graphics.drawImage(this.skillSelectorImage, 53 + 29 * (this.skillIndex - this.skillListOffset), 36, 20);

        // Lock marks are drawn on the locked skills inside the window.
        for (slot = 0; slot < 5; ++slot) {
            if (AppState.skillUnlocked[slot + this.skillListOffset] == 0) {
                this.graphics.drawImage(this.lockIcon, 64 + 28 * slot, slot + this.skillListOffset == this.skillIndex ? 41 : 42, 20);
            }
        }

        // Button strips are 92x17, with the plain version at x 92 and the highlighted one at x 0.
        // Online shows rows 0, 1 and 2 at y 181, 201 and 221; offline shows rows 0 and 2 at y 190
        // and 210, so offline choice 1 highlights row 2.
        if (AppState.online) {
            this.graphics.drawRegion(this.skillButtonImage, 92, 0, 92, 17, 0, 73, 181, 20);
            this.graphics.drawRegion(this.skillButtonImage, 92, 17, 92, 17, 0, 73, 201, 20);
            this.graphics.drawRegion(this.skillButtonImage, 92, 34, 92, 17, 0, 73, 221, 20);
            if (this.skillChoice == 0) {
                this.graphics.drawRegion(this.skillButtonImage, 0, 0, 92, 17, 0, 73, 181, 20);
            } else if (this.skillChoice == 1) {
                this.graphics.drawRegion(this.skillButtonImage, 0, 17, 92, 17, 0, 73, 201, 20);
            } else if (this.skillChoice == 2) {
                this.graphics.drawRegion(this.skillButtonImage, 0, 34, 92, 17, 0, 73, 221, 20);
            }
        } else {
            this.graphics.drawRegion(this.skillButtonImage, 92, 0, 92, 17, 0, 73, 190, 20);
            this.graphics.drawRegion(this.skillButtonImage, 92, 34, 92, 17, 0, 73, 210, 20);
            if (this.skillChoice == 0) {
                this.graphics.drawRegion(this.skillButtonImage, 0, 0, 92, 17, 0, 73, 190, 20);
            } else if (this.skillChoice == 1) {
                this.graphics.drawRegion(this.skillButtonImage, 0, 34, 92, 17, 0, 73, 210, 20);
            }
        }

    }

    /**
     * Drops the panel images so that the next open loads them again; loadedSkill is kept.
     */
    private void releaseSkillImages() {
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
     * Only skill 0 has an effect here: ten Projectile effects and a screen shake. x and y are the
     * cursor's screen position; the method adds half the cursor size, subtracts a twelfth of the
     * stone image width and half its height, and subtracts the scroll to get map coordinates.
     */
    private void castSkill(int x, int y, int skill, boolean fromRemote) {
        if (skill == 0) {
            // Loaded on demand; updateEntities drops it again once no Projectile is visible.
            if (AppState.skillStoneImage == null) {
                try {
                    AppState.skillStoneImage = Image.createImage("/skillStone.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // two waves of five stones in a cross around the cursor
            AppState.effects.addElement(new Projectile(0, x - AppState.skillStoneImage.getWidth() / 12 + this.hero.getWidth() / 2 - AppState.offsetX,
                    y - AppState.skillStoneImage.getHeight() / 2 + this.hero.getHeight() / 2 - AppState.offsetY, fromRemote));
            // Each group of five shares the same centre and places the others 25 pixels right,
            // left, down and up. The two groups differ only in the first constructor argument, 0
            // or -5.
            AppState.effects.addElement(new Projectile(0, x - AppState.skillStoneImage.getWidth() / 12 + this.hero.getWidth() / 2 - AppState.offsetX + 25,
                    y - AppState.skillStoneImage.getHeight() / 2 + this.hero.getHeight() / 2 - AppState.offsetY, fromRemote));
            AppState.effects.addElement(new Projectile(0, x - AppState.skillStoneImage.getWidth() / 12 + this.hero.getWidth() / 2 - AppState.offsetX - 25,
                    y - AppState.skillStoneImage.getHeight() / 2 + this.hero.getHeight() / 2 - AppState.offsetY, fromRemote));
            AppState.effects.addElement(new Projectile(0, x - AppState.skillStoneImage.getWidth() / 12 + this.hero.getWidth() / 2 - AppState.offsetX,
                    y - AppState.skillStoneImage.getHeight() / 2 + this.hero.getHeight() / 2 - AppState.offsetY + 25, fromRemote));
            AppState.effects.addElement(new Projectile(0, x - AppState.skillStoneImage.getWidth() / 12 + this.hero.getWidth() / 2 - AppState.offsetX,
                    y - AppState.skillStoneImage.getHeight() / 2 + this.hero.getHeight() / 2 - AppState.offsetY - 25, fromRemote));
            AppState.effects.addElement(new Projectile(-5, x - AppState.skillStoneImage.getWidth() / 12 + this.hero.getWidth() / 2 - AppState.offsetX,
                    y - AppState.skillStoneImage.getHeight() / 2 + this.hero.getHeight() / 2 - AppState.offsetY, fromRemote));
            AppState.effects.addElement(new Projectile(-5, x - AppState.skillStoneImage.getWidth() / 12 + this.hero.getWidth() / 2 - AppState.offsetX + 25,
                    y - AppState.skillStoneImage.getHeight() / 2 + this.hero.getHeight() / 2 - AppState.offsetY, fromRemote));
            AppState.effects.addElement(new Projectile(-5, x - AppState.skillStoneImage.getWidth() / 12 + this.hero.getWidth() / 2 - AppState.offsetX - 25,
                    y - AppState.skillStoneImage.getHeight() / 2 + this.hero.getHeight() / 2 - AppState.offsetY, fromRemote));
            AppState.effects.addElement(new Projectile(-5, x - AppState.skillStoneImage.getWidth() / 12 + this.hero.getWidth() / 2 - AppState.offsetX,
                    y - AppState.skillStoneImage.getHeight() / 2 + this.hero.getHeight() / 2 - AppState.offsetY + 25, fromRemote));
            AppState.effects.addElement(new Projectile(-5, x - AppState.skillStoneImage.getWidth() / 12 + this.hero.getWidth() / 2 - AppState.offsetX,
                    y - AppState.skillStoneImage.getHeight() / 2 + this.hero.getHeight() / 2 - AppState.offsetY - 25, fromRemote));

            // Starts the 16-step shake on the following frames.
            this.shaking = true;
        }
    }
}
