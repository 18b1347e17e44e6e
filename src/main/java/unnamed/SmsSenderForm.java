/*
 * A form that collects a phone number and a text and sends them as an SMS through a Wireless
 * Messaging API connection on a background thread. applyArguments sets the mode and the return
 * screen before the form is shown: null switches to recommend mode, while an array supplies the
 * return screen id. On Send, an alert appears at once without waiting for the thread. In subscribe
 * mode, Send also records status "1" in Config and AppState. Back calls controller.changeScreen
 * with the stored id.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSenderForm extends Form implements
		CommandListener {
	private ScreenManager controller;

	private TextField recipientField = new TextField("收信人:", "13900000000", 20,
			TextField.PHONENUMBER);

	private TextField messageField = new TextField("信息:",
			"我要第一时间免费体验NOVA游戏！", 200, TextField.ANY);

	private Command sendCommand = new Command("发送",
			Command.OK, 1);

	private Command backCommand = new Command("返回", Command.BACK,
			1);

	private Alert inputErrorAlert = new Alert("错误", "请输入正确的内容", null,
			AlertType.ERROR);

	private Alert sendFailedAlert = new Alert("错误", "短信发送失败", null,
			AlertType.ERROR);

	private Alert subscribedAlert = new Alert("恭喜", "订阅成功", null,
			AlertType.INFO);

	private Alert sentAlert = new Alert("恭喜", "发送成功", null,
			AlertType.INFO);

	/**
	 * Parsed with Integer.parseInt on Back, so its toString must be a decimal number; for example,
	 * "13" gives screen 13.
	 */
	private Object returnScreen = "13";

	/**
	 * Set by applyArguments(null); it selects sentAlert and skips the status update.
	 */
	private boolean recommendMode = false;

	// Constructor
	public SmsSenderForm(ScreenManager controller) {
		super("发送短信");
		this.controller = controller;

		// 添加表单项
		append(recipientField);
		append(messageField);

		// 添加表单命令
		addCommand(sendCommand);
		addCommand(backCommand);
		setCommandListener(this);

		// 错误对话框
		inputErrorAlert.setTimeout(2000);
		sendFailedAlert.setTimeout(2000);

		// 订阅成功对话框
		subscribedAlert.setTimeout(Alert.FOREVER);
		// Back pressed on this alert reaches commandAction with the alert as displayable, which is
		// handled by the second branch there.
		subscribedAlert.addCommand(backCommand);
		subscribedAlert.setCommandListener(this);
	}

	// 事件处理
	public final void commandAction(Command c, Displayable displayable) {
		// 点击发送命令
		if (c == sendCommand) {

			// Whitespace-only input is rejected, but the untrimmed strings are what get sent.
			if (recipientField.getString().trim().equals("")
					|| messageField.getString().trim().equals("")) {
				// 输入错误
				ScreenManager.setDisplay(inputErrorAlert);
			} else {
				try {
					// The blocking network send runs on its own thread, so the command callback
					// returns at once; a send failure later replaces the shown alert with
					// sendFailedAlert.
					Thread sender = new Thread(new Runnable() {
						public final void run() {
							try {
								sendSms(recipientField.getString(),
										messageField.getString());
							} catch (Exception e) {
								ScreenManager.setDisplay(sendFailedAlert);
							}
						}
					});
					sender.start();

					if (recommendMode) {
						ScreenManager.setDisplay(sentAlert);
					} else {
						ScreenManager.setDisplay(subscribedAlert);
						Config.getInstance().setStatus("1");
						AppState.status = "1";
					}
				} catch (Exception e) {
					ScreenManager.setDisplay(sendFailedAlert);
				}

			}

		}
		// 返回命令
		else if (c == backCommand) {
			System.out.println(returnScreen);
			// From the form, the id is also passed as the target screen's argument; from the
			// subscription alert, null is passed.
			if (displayable == this) {
				controller.changeScreen(Integer.parseInt(returnScreen.toString()), new Object[] { returnScreen });
			} else if (displayable == subscribedAlert) {
				controller.changeScreen(Integer.parseInt(returnScreen.toString()), null);
			}
		}
	}

	// Methods

	public static void sendSms(String recipient, String message)
			throws Exception {
		String addr = new StringBuffer().append("sms://")
				.append(recipient).toString();
		TextMessage outbound = null;
		MessageConnection conn = null;
		try {
			conn = (MessageConnection) Connector.open(addr);
			outbound = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
			outbound.setPayloadText(message);
			conn.send(outbound);
		} catch (Exception e) {
			// The cause is dropped, so callers only see a plain Exception.
			throw new Exception();
		} finally {
			if (conn != null)
				conn.close();
		}
	}

	public final void applyArguments(Object[] args) {
		if (args == null) {
			recipientField.setString("");
			messageField.setString("嗨，我在玩Nova游戏：嘟嘟龙、颠倒黑白、龙印……个个都是精品！推荐你也玩一下http://3g.gamestudio.example/");
			returnScreen = "20";
			recommendMode = true;
		} else {
			// args needs at least one element, or this throws ArrayIndexOutOfBoundsException.
			returnScreen = args[0];
			recommendMode = false;
		}
	}

}
