package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class TileMap extends TiledLayer implements Ticker {
	
	private boolean topLeftHit;
	private boolean topRightHit;
	private boolean bottomLeftHit;
	private boolean bottomRightHit;
	
	public TileMap(Image img, int tileWidth, int tileHeight) {
		super(AppState.mapCols, AppState.mapRows, img, tileWidth, tileHeight);
		int i,j;
		for(i = 0; i < AppState.mapRows; ++i){
			for(j = 0; j < AppState.mapCols; ++j){
				this.setCell(j, i, AppState.mapData[i][j]);
			}
		}
	}
	
	/*tile layer knows whether the elements crash the tiles.
	 * tells other elements whether they crash the tiles*/
	public final boolean onBuildableTiles(int x, int y, int width, int height) {
		if( x < 0 || y < 0 || x + width > AppState.mapCols << 4 || y + height > AppState.mapRows << 4 ){
			return false;
		}
		
		topLeftHit = false;
		topRightHit = false;
		bottomLeftHit = false;
		bottomRightHit = false;
		
		int i;
		for(i = 0;i < AppState.buildableTiles.length; ++i){
			if( this.getCell((x+1) / 16, (y+1) / 16) == AppState.buildableTiles[i] ){
				topLeftHit = true;
			}
			if( this.getCell((x+width-1) / 16, (y+1) / 16) == AppState.buildableTiles[i] ){
				topRightHit = true;
			}
			if( this.getCell((x+1)/16, (y+height-1)/16) == AppState.buildableTiles[i] ){
				bottomLeftHit = true;
			}
			if( this.getCell((x+width-1)/16, (y+height-1)/16) == AppState.buildableTiles[i] ){
				bottomRightHit = true;
			}
			if( topLeftHit && topRightHit && bottomLeftHit && bottomRightHit){
				return true;	/*如果所有角点都冲突*/
			}
		}
		return false;
	}
	public final void update() {
		;
	}
	
}
