package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * 선택 표시용 스프라이트입니다.
 * 프레임 0은 기본 상태, 프레임 1은 선택된 상태입니다.
 */
public final class Hero extends Sprite implements Ticker {
	public boolean selected = false; /* active tile highlight */
	public int towerKind = -1; /* kind of the tower to place, -1 when none */

	/**
	 * 선택 스프라이트를 24 x 24 프레임 시트로 초기화합니다.
	 */
	public Hero(TileMap map) {
		super(AppState.cursorImage, 24, 24); // 선택기 이미지 시트로부터 초기화.
	}

	/**
	 * 업데이트 인터페이스 구현이며 아무 것도 하지 않습니다.
	 */
	public final void update() {
	}

	/**
	 * 선택 프레임으로 바꾸고 대상 값을 기록합니다.
	 */
	public final void select(int towerKind) {
		// Frame 1 shows the selected cursor, so cursorImage needs at least two 24x24 frames.
		this.setFrame(1);
		this.towerKind = towerKind;
		selected = true;
	}

	/**
	 * 기본 프레임으로 되돌리고 선택을 해제합니다.
	 */
	public final void deselect() {
		this.setFrame(0);
		selected = false;
		towerKind = -1;
	}

	/**
	 * 선택 스프라이트를 다시 기본 프레임으로 설정합니다.
	 */
	public final void reset() {
		this.setFrame(0);
		selected = false;
		towerKind = -1;
	}
}
