package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Job 10, exit (main menu item 7): the first time it shows the one-time offer, whose right soft key ends
 * the game; once the offer was shown (status "1", kept in the record store) exit ends the game at once.
 * The game is started again after each end, for the tests after this one.
 */
public class Job10ExitTest {

	@Test
	public void offerOnceThenTheGameEnds() throws Exception {
		Phone.mainMenu();
		Config.setStatus("0"); // as on a fresh install: the offer not shown yet
		AppState.status = "0";

		Phone.openMenuItem(7);
		Phone.waitScreen(ScreenManager.FIRST_TIME, FirstTimeCanvas.class);
		assertEquals("the offer is shown once", "1", Config.getStatus());
		Phone.shot("job10-offer");
		Phone.press(Phone.SOFT_RIGHT);
		Phone.until("the game to end", new Phone.Check() {
			public boolean ok() {
				return Phone.gameEnded();
			}
		});

		Phone.restart();
		Phone.mainMenu();
		assertEquals("the status read at the start", "1", AppState.status);
		Phone.openMenuItem(7);
		Phone.until("the game to end at once", new Phone.Check() {
			public boolean ok() {
				return Phone.gameEnded();
			}
		});
		// Exit with the offer already shown goes no further than the status check screen.
		assertEquals(ScreenManager.STATUS_CHECK, Phone.screen());

		Phone.restart();
		Phone.mainMenu();
		// The restart must bring the game back, not leave the launcher up.
		assertFalse(Phone.gameEnded());
	}
}
