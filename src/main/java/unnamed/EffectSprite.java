/*
 * Plays an explosion animation from AppState.skillApImage at a point: a negative state holds the
 * first frame for that many ticks, then each update advances one frame until frame 6 hides the
 * sprite.
 */
package unnamed;

// 特效图标精灵类 播放爆炸效果
public final class EffectSprite extends GameSprite implements Ticker {

	// 构造函数 初始化爆炸特效精灵
	public EffectSprite(int state, int x, int y, boolean targetsTower) {
		super(
				AppState.skillApImage, 36, 35
		);
		super.state = state;
		this.setPosition(x, y);
	}

	// 帧更新方法 播放爆炸动画
	public final void update() {
		if (this.isVisible()) {
			if (this.getFrame() == 6) {
				this.setVisible(false);
				return;
			}
			if (super.state >= 0) {
				this.nextFrame();
				return;
			}
			super.state++;
		}
	}
}
