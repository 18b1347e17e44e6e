package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Job 13, SMS club: main menu, SMS club, recommend to a friend; the real SmsSenderForm refuses an
 * empty number, then sends the typed number and its text through the phone network's stand-in
 * (stubs/), which writes it to the outbox file named by sms.outbox.
 */
public class Job13SmsClubTest {

	@Test
	public void recommendationReachesTheOutbox() throws Exception {
		// The temporary file gives a unique free name; it is deleted so that its appearance marks
		// the send.
		final File outbox = File.createTempFile("outbox", ".txt");
		outbox.delete();
		System.setProperty("sms.outbox", outbox.getPath());

		final MainMenuCanvas2 menu = Phone.mainMenu();
		Phone.pressUntil(Phone.DOWN, "menu item 3, SMS club", new Phone.Check() {
			public boolean ok() throws Exception {
				// the menu moves while a key is held: read it once the key is up
				return (Integer) Phone.field(menu, "heldKey") == 0 && (Integer) Phone.field(menu, "menuIndex") == 3;
			}
		});
		Phone.press(Phone.FIRE);
		Phone.waitScreen(ScreenManager.SMS_CLUB, StartMenuCanvas.class);
		Phone.press(Phone.DOWN); // recommend to a friend
		Phone.press(Phone.FIRE);
		SmsSenderForm form = Phone.waitScreen(ScreenManager.SMS_SENDER, SmsSenderForm.class);
		TextField number = (TextField) form.get(0);
		assertEquals("the recommendation comes with no number", "", number.getString());
		Command send = (Command) Phone.field(form, "sendCommand");

		// Sending with the empty number must show the error alert instead of sending.
		Phone.display().commandAction(send, form);
		shows("the error alert for an empty number", Phone.field(form, "inputErrorAlert"));
		Phone.shot("job13-empty-number");
		// The form must come back on its own once the alert times out, before typing starts.
		Phone.waitScreen(ScreenManager.SMS_SENDER, SmsSenderForm.class); // the alert times out

		// type the number on the phone's digit keys, as the window does for a typed key
		J2SEInputMethod keys = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		for (char c : "13812345678".toCharArray()) {
			for (Object b : DeviceFactory.getDevice().getButtons()) {
				if (((J2SEButton) b).getKeyCode() == c) {
					keys.buttonPressed((J2SEButton) b, c);
					keys.buttonReleased((J2SEButton) b, c);
				}
			}
		}
		assertEquals("13812345678", number.getString());
		Phone.shot("job13-typed");
		Phone.display().commandAction(send, form);
		shows("the 'sent' alert", Phone.field(form, "sentAlert"));
		// The outbox file may appear after the alert, so the test waits for it.
		Phone.until("the outbox file", new Phone.Check() {
			public boolean ok() {
				return outbox.exists();
			}
		});
		String text = ((TextField) form.get(1)).getString();
		// The file was deleted at the start, so it holds exactly this one send.
		assertEquals("SMS to 13812345678: " + text + "\n",
				new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8));

		// OK, back: the SMS club; the right soft key: the main menu, for the tests after this one
		Phone.display().commandAction(Alert.DISMISS_COMMAND, Phone.current());
		Phone.waitScreen(ScreenManager.SMS_SENDER, SmsSenderForm.class);
		Phone.display().commandAction((Command) Phone.field(form, "backCommand"), form);
		Phone.waitScreen(ScreenManager.SMS_CLUB, StartMenuCanvas.class);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.mainMenu();
	}

	private static void shows(String what, final Object alert) throws Exception {
		Phone.until(what, new Phone.Check() {
			public boolean ok() {
				// Compared by identity: it must be the form's own alert instance, not just any
				// alert.
				return Phone.current() == alert;
			}
		});
	}
}
