package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Job 9, main menu items 5, 6 and 2: the help topics and back; the scrolling credits and back; more
 * games, whose link goes to the phone's browser (MIDlet.platformRequest) before the game quits, as
 * written; the game is started again for the tests after this one.
 */
public class Job09HelpCreditsMoreTest {

	@Test
	public void helpCreditsAndMoreGames() throws Exception {
		Phone.openMenuItem(5);
		TowerDefenseCanvas help = Phone.waitScreen(ScreenManager.HELP, TowerDefenseCanvas.class);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.until("the list of towers", Phone.is(help, "menuState", 2));
		Phone.press(Phone.FIRE);
		Phone.until("the first tower's page", Phone.is(help, "menuState", 6));
		Phone.shot("job09-help-page");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.until("the list again", Phone.is(help, "menuState", 2));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.until("the topics", Phone.is(help, "menuState", 0));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.mainMenu();

		Phone.openMenuItem(6);
		final GameView2 credits = Phone.waitScreen(ScreenManager.CREDITS, GameView2.class);
		// scrollY past 20 shows the credits are moving, not just drawn once.
		Phone.until("the credits to scroll", new Phone.Check() {
			public boolean ok() throws Exception {
				return (Integer) Phone.field(credits, "scrollY") > 20;
			}
		});
		Phone.shot("job09-credits");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.mainMenu();

		// A Vector, since the emulator's thread adds to it while the test thread reads it.
		final List<String> browser = new Vector<String>();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				browser.add(text);
			}
		});
		Phone.openMenuItem(2);
		Phone.waitScreen(ScreenManager.MORE_GAMES, MenuCanvas3.class);
		Phone.shot("job09-more-games");
		Phone.press(Phone.KEY_5); // the first link
		Phone.until("the browser request and the game's end", new Phone.Check() {
			public boolean ok() {
				return browser.size() > 0 && Phone.gameEnded();
			}
		});
		String url = browser.get(0);
		assertTrue(url, url.contains("http://games.example/Game/?gameid=8&lang=Chs&sdk=J2ME&imei=" + AppState.saveId
				+ "&ua=" + AppState.deviceInfo + "&bv=090828&pub=J2ME&trial=" + AppState.status + "&screen=240x320"));

		// The game quit at the link, so it is started again and taken past the logo to the main
		// menu for the next tests.
		Phone.restart();
		Phone.mainMenu();
	}
}
