/*
 * Plays one audio resource at a time through a single shared instance that is also its own
 * PlayerListener. play closes any earlier player and stream, then builds a new Player from the
 * resource as audio/mpeg and starts it, with a loop count of 100 when looping is asked for. When a
 * non-looping track reaches END_OF_MEDIA, the callback closes that player and its stream. stop
 * closes the current player, and getState reports 0 while no player exists.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// 音频播放器类 播放音频
public final class AudioPlayer implements PlayerListener {

	private static AudioPlayer instance = new AudioPlayer();
	private InputStream stream = null;
	private Player player = null;
	private boolean looping = false;

	// 获取音频播放器实例
	public static AudioPlayer getInstance() {
		return instance;
	}

	// 播放指定资源文件
	public final void play(String resourcePath, boolean loop) {
		this.looping = loop;
		if (this.player != null) {
			this.player.close();
			this.player = null;
		}
		if (this.stream != null) {
			try {
				this.stream.close();
			} catch (IOException ignored) {
			}
		}
		this.stream = Class.class.getResourceAsStream(resourcePath);
		try {
			this.player = Manager.createPlayer(this.stream, "audio/mpeg");
			this.player.addPlayerListener(this);
			if (this.looping) this.player.setLoopCount(100);
			this.player.start();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException ignored) {
		}
	}

	// 播放器事件回调
	public final void playerUpdate(Player player, String event, Object eventData) {
		// Every event is ignored while looping, so a looped track's player stays open until stop
		// or the next play.
		if (!this.looping && event == PlayerListener.END_OF_MEDIA) {
			if (player != null) player.close();
			if (this.stream != null) {
				try {
					this.stream.close();
				} catch (IOException ignored) {
				}
				this.stream = null;
			}
		}
	}

	// 获取当前播放状态
	public final int getState() {
		return this.player == null ? 0 : this.player.getState();
	}

	// 停止播放并关闭播放器
	public final void stop() {
		if (this.player != null) {
			this.player.close();
			this.player = null;
		}
	}
}
