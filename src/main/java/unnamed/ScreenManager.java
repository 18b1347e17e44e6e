/*
 * Switches the midlet between its screens. Each screen has an integer id and at most one live
 * instance, held in a field of this manager. changeScreen records previous and current ids and
 * releases the previous screen through destroyScreen, except when going from GAME to HELP. It then
 * asks the VM to collect garbage, creates or reuses the target screen and shows it through the
 * midlet. start runs once per process: it loads common images, reads device properties and saved
 * config, and opens LOGO. openUrl and vibrate are static helpers that use the shared midlet.
 */
package unnamed;

import com.miralor.DefenceMidlet;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Displayable;

public final class ScreenManager
{
    /**
     * Screen ids passed to changeScreen. Values without a case in changeScreen show nothing, and
     * values without a case in destroyScreen release nothing.
     */
    public static final int STATUS_CHECK = 0;
    public static final int OPTIONS = 2;
    public static final int GAME = 4;
    public static final int MAIN_MENU = 5;
    public static final int FIRST_TIME = 6;
    public static final int PLAYER_SETUP = 7;
    public static final int MENU = 8;
    public static final int LOBBY = 9;
    public static final int SAVE_LIST = 10;
    public static final int MORE_GAMES = 12;
    public static final int SELECT_LEVEL = 13;
    public static final int SMS_SENDER = 14;
    public static final int CREDITS = 15;
    public static final int LOGO = 19;
    public static final int SMS_CLUB = 20;
    public static final int SETUP = 22;
    public static final int MATCH_ROOM = 23;
    public static final int RESULT = 24;
    public static final int TUTORIAL = 25;
    public static final int HELP = 26;
    public static final int ACHIEVEMENTS = 27;
    public static final int STORY_SCREEN = 28;

    /**
     * Static so that openUrl and vibrate work without a manager reference. It is set by the
     * constructor.
     */
    private static DefenceMidlet midlet = null;
    
    private GameScreen gameScreen = null;
    private MainMenuCanvas2 mainMenu2 = null;
    private FirstTimeCanvas firstTimeCanvas = null;
    private PlayerSetupCanvas playerSetupCanvas = null;
    private StartMenuCanvas startMenuCanvas = null;
    private SmsSenderForm smsSenderForm = null;
    private OptionsCanvas optionsCanvas = null;
    private MenuCanvas menuCanvas = null;
    private MenuCanvas3 menuCanvas3 = null;
    private SaveListCanvas saveListCanvas = null;
    private LobbyCanvas lobbyCanvas = null;
    private LevelSelectCanvas levelSelectCanvas = null;
    private SetupCanvas setupCanvas = null;
    private MenuCanvas2 menuCanvas2 = null;
    private ResultCanvas resultCanvas = null;
    private GameView gameView = null;
    private TowerDefenseCanvas towerDefenseCanvas = null;
    private MainMenuCanvas mainMenuCanvas = null;
    private LogoCanvas logoCanvas = null;
    private GameView2 gameView2 = null;
    private StoryCanvas storyCanvas = null;
    
    /**
     * Updated at the start of every changeScreen, even for ids that display nothing.
     */
    public static int previousScreen = 0;
    public static int currentScreen = 0;
    
    public ScreenManager(DefenceMidlet midlet)
    {
        ScreenManager.midlet = midlet;
    }
    
    /**
     * Static, so the one-time startup also holds across new ScreenManager instances.
     */
    private static boolean started = false;

    /** Starts the game once: startApp runs again after every pauseApp. */
    public final void start() {
        if (started) {
            return;
        }
        started = true;
        // A failed image load is printed and startup goes on to read device info.
        try {
            AppState.loadCommonImages();
        } catch (IOException e) {
            e.printStackTrace();
        }
        initDeviceInfo();
    }

    public final void initDeviceInfo() {
			String deviceConfig   = System.getProperty("microedition.configuration");
			String deviceProfile  = System.getProperty("microedition.profiles");
			String devicePlatform = System.getProperty("microedition.platform");
			AppState.status = Config.getInstance().getStatus();
			Config.getInstance().applyUnlocks();
			// Joins platform, configuration and profiles with a trailing '|', giving a value like
			// "X|CLDC-1.1|MIDP-2.0|".
			AppState.deviceInfo = devicePlatform + "|" + deviceConfig + "|" + deviceProfile + "|";
			AppState.saveId = Config.getInstance().getSaveId();
			this.changeScreen(ScreenManager.LOGO, null);
    }

    public static void setDisplay(Displayable displayable) {
        DefenceMidlet.show(displayable);
    }
    
    /**
     * Switching to the id already current destroys that screen and builds a new one, because
     * destroyScreen nulls its field first. Exceptions from destroyScreen, such as a release on a
     * null field, are printed and the switch continues.
     */
    public final void changeScreen(int id, Object[] params)
    {
        ScreenManager.previousScreen = ScreenManager.currentScreen;
        ScreenManager.currentScreen = id;

        // the game screen is kept alive when the help screen opens from it
        if(!(ScreenManager.previousScreen == ScreenManager.GAME && ScreenManager.currentScreen == ScreenManager.HELP)) {
	        try
	        {
	            destroyScreen(ScreenManager.previousScreen);
	        }
	        catch (Exception e) {
				e.printStackTrace();
			}
        }
    	
        // Collecting right after the release frees the old screen's images before the next screen
        // loads its own.
        System.gc();
        Thread.yield();
        
        switch( id )
        {
	        case STATUS_CHECK:
	        	// Status "1" quits the midlet. Otherwise it recurses into FIRST_TIME with "0". The
	        	// nested call sees STATUS_CHECK as the previous screen, and destroyScreen has no
	        	// case for it.
	        	if (AppState.status.equals("1")) midlet.quit();
	        	else changeScreen(FIRST_TIME, new Object[] {"0"});
	            
	            break;
	            
	        case LOGO:
	            if(this.logoCanvas == null)
	            {
	                this.logoCanvas = new LogoCanvas(this);
	            }
	            
	            ScreenManager.setDisplay(this.logoCanvas);
	            
	            break;
	            
	        case SMS_SENDER:
	            if(this.smsSenderForm == null)
	            {
	                this.smsSenderForm = new SmsSenderForm(this);
	            }
	            // The reused form gets the new params on every visit. MATCH_ROOM, FIRST_TIME and
	            // HELP do the same, while MENU, RESULT and STORY_SCREEN read params only when
	            // first constructed.
	            this.smsSenderForm.applyArguments(params);
	            ScreenManager.setDisplay(this.smsSenderForm);
	            
	            break;
	     
	        case SMS_CLUB:
	            if(this.startMenuCanvas == null)
	            {
	                this.startMenuCanvas = new StartMenuCanvas(this);
	            }
	            
	            ScreenManager.setDisplay(this.startMenuCanvas);
	            
	            break;
	            
	        case GAME:
	        	 if(this.gameScreen == null) {
	        		 this.gameScreen = new GameScreen(this);
	             } else {
	            	 this.gameScreen.resume();
	             }
	        	 
	             ScreenManager.setDisplay(this.gameScreen);
	             
	             break;
	            
	        case OPTIONS:
	            if(this.optionsCanvas == null)
	            {
	                this.optionsCanvas = new OptionsCanvas(this);
	            }
	            
	            ScreenManager.setDisplay(this.optionsCanvas);
	            
	            break;     
	            
	        case MENU:
	            if(this.menuCanvas == null) {
	                this.menuCanvas = new MenuCanvas(this, params);
	            }
	            
	            ScreenManager.setDisplay(this.menuCanvas);
	            
	            break;    
	            
	        case SAVE_LIST:
	            if(this.saveListCanvas == null)
	            {
	                this.saveListCanvas = new SaveListCanvas(this);
	            }
	            
	            ScreenManager.setDisplay(this.saveListCanvas);
	            
	            break;      
	            
	        case LOBBY:
	            if(this.lobbyCanvas == null)
	            {
	                this.lobbyCanvas = new LobbyCanvas(this);
	            }
	            
	            ScreenManager.setDisplay(this.lobbyCanvas);
	            
	            break;   
	            
	        case SELECT_LEVEL:
	            if(this.levelSelectCanvas == null) {
	                this.levelSelectCanvas = new LevelSelectCanvas(this);
	            }
	            
	            ScreenManager.setDisplay(this.levelSelectCanvas);
	            
	            break;     
	            
	        case SETUP:
	            if(this.setupCanvas == null) {
	                this.setupCanvas = new SetupCanvas(this);
	            }
	            
	            ScreenManager.setDisplay(this.setupCanvas);
	            
	            break;
	            
	        case MATCH_ROOM:
	          if (this.menuCanvas2 == null) {
	            this.menuCanvas2 = new MenuCanvas2(this);
	          }
	          menuCanvas2.onOpponentJoined(params);
	          ScreenManager.setDisplay(this.menuCanvas2);
	          break;
	          
	        case RESULT:
	            if(this.resultCanvas == null) {
	                this.resultCanvas = new ResultCanvas(this, params);
	            }
	            
	            ScreenManager.setDisplay(this.resultCanvas);
	            break;
	            
	        case TUTORIAL:
	            if (this.gameView == null) {
	            	this.gameView = new GameView(this);
	            }
	            ScreenManager.setDisplay(this.gameView);
	            
	            break;         

	        case CREDITS:
	        	if (this.gameView2 == null) {
	        		this.gameView2 = new GameView2(this);
	        	}
	        	ScreenManager.setDisplay(this.gameView2);
	        	
	        	break;
	        	
	        case FIRST_TIME:
	        	if (this.firstTimeCanvas == null) {
	        		this.firstTimeCanvas = new FirstTimeCanvas(this);
	        	}
	        	firstTimeCanvas.setParams(params);
				ScreenManager.setDisplay(this.firstTimeCanvas);
	        	
				break;
	        	
	        case MORE_GAMES:
	        	if (this.menuCanvas3 == null) {
	        		this.menuCanvas3 = new MenuCanvas3(this);
	        	}
	        	ScreenManager.setDisplay(this.menuCanvas3);
	        	
				break;
	        	
	        case STORY_SCREEN:
	        	if (this.storyCanvas == null) {
	        		this.storyCanvas = new StoryCanvas(this, params);
	        	}
	        	
	        	ScreenManager.setDisplay(this.storyCanvas);
	        	
				break;
	        	
	        case HELP:
	        	if (this.towerDefenseCanvas == null) {
	        	    this.towerDefenseCanvas = new TowerDefenseCanvas(this);
	        	}
	        	this.towerDefenseCanvas.setParams(params); 
	        	ScreenManager.setDisplay(this.towerDefenseCanvas);
	        	
				break;
	        	
	        case PLAYER_SETUP:
	        	if (this.playerSetupCanvas == null) {
	        		this.playerSetupCanvas = new PlayerSetupCanvas(this);
	        	}
	        	ScreenManager.setDisplay(this.playerSetupCanvas);
	        	
				break;
	        	
	        case ACHIEVEMENTS:
	        	if (this.mainMenuCanvas == null) {
	        		this.mainMenuCanvas = new MainMenuCanvas(this);
	        	}
	            ScreenManager.setDisplay(this.mainMenuCanvas);
	            
	            break;
	            
	        case MAIN_MENU:
	        	if (this.mainMenu2 == null) this.mainMenu2 = new MainMenuCanvas2(this);
	        	
	        	ScreenManager.setDisplay(this.mainMenu2);
	        	
	        	break;
	        	
	        default:
        
	        	break;
            
        }
        
        // A second collection reclaims whatever the new screen's construction left behind.
        System.gc();
        Thread.yield();
    }
    
    /**
     * Each case calls the screen's release method, then nulls its field so the next visit builds a
     * fresh instance. LOGO, GAME, TUTORIAL and CREDITS stop the screen only when it exists and
     * then release it. SMS_SENDER only drops its reference.
     */
    private void destroyScreen(int id) throws Exception
    {
        switch( id ) {
            case LOGO:
                if( this.logoCanvas != null )
                {
                    this.logoCanvas.stop();
                }
                
                logoCanvas.release();
                logoCanvas = null;
                
                break;
                
            case ACHIEVEMENTS:
            	mainMenuCanvas.releaseResources();
            	mainMenuCanvas = null;
            	
            	break;
                
            case SMS_SENDER: 
                this.smsSenderForm = null;
                break;
                
            case SMS_CLUB: 
                this.startMenuCanvas.release();
                this.startMenuCanvas = null;
                break;
            
            case GAME: 
            	if(this.gameScreen != null) {
            		this.gameScreen.stopGame();
            	}
            	this.gameScreen.clearResources();
                this.gameScreen = null;
                break;
                
            case OPTIONS:
            	optionsCanvas.releaseResources();
            	optionsCanvas = null;
                break;
                
            case MENU:
            	menuCanvas.releaseImages();
            	menuCanvas = null;
                break;
                
            case SAVE_LIST:
            	saveListCanvas.releaseResources();
            	saveListCanvas = null;
                break;

            case LOBBY: 
               lobbyCanvas.release();
               lobbyCanvas = null;
                break;
                
            case MATCH_ROOM:
            	this.menuCanvas2.releaseImages();
            	this.menuCanvas2 = null;
                break;
                
            case RESULT: 
            	this.resultCanvas.release();
            	this.resultCanvas = null;
                break;
                
            case SELECT_LEVEL:
            	this.levelSelectCanvas.releaseImages();
            	this.levelSelectCanvas = null;
                break;
                
            case SETUP:
            	this.setupCanvas.releaseResources();
                this.setupCanvas = null;
                break;
                
            case TUTORIAL: 
           	 	if( this.gameView != null ) this.gameView.stopGame();
           	 	this.gameView.clearResources();
           	 	this.gameView = null;
                break;
                
            case FIRST_TIME:
            	this.firstTimeCanvas.releaseImages();
                this.firstTimeCanvas = null;
            	
            	break;
            
            case CREDITS:
            	if( this.gameView2 != null ) this.gameView2.stop();
            	this.gameView2.release();
            	this.gameView2 = null;
            	
            	break;
            	
            case MORE_GAMES:
            	this.menuCanvas3.releaseImages();
            	this.menuCanvas3 = null;
            	
            	break;
            	
            case STORY_SCREEN:
            	this.storyCanvas.releaseImages();
            	this.storyCanvas = null;
            	
				break;
				
            case HELP:
            	this.towerDefenseCanvas.release();
                this.towerDefenseCanvas = null;
                
            	break;
            	
            case PLAYER_SETUP:
            	this.playerSetupCanvas.releaseResources();
            	this.playerSetupCanvas = null;
            	
				break;
                
            case MAIN_MENU:
            	this.mainMenu2.releaseResources();
            	this.mainMenu2 = null;
            	
            	break;
        }
        
        return;
    }
    
    /**
     * The midlet is quit after the request whether or not the platform accepted the URL.
     */
    public static void openUrl(String sUrl)
    {
        try
        {
            midlet.platformRequest(sUrl);
        }
        catch(ConnectionNotFoundException e)
        {
            e.printStackTrace();
        }
        
        ScreenManager.midlet.quit();
    }
    
    public static void vibrate()
    {
        // Vibrates the display's device for 500 milliseconds.
        DefenceMidlet.display.vibrate(500);
    }
}
