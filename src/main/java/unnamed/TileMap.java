/*
 * Builds the level's 16-pixel tile layer from AppState's map table and tells whether a pixel
 * rectangle stands wholly on buildable tiles, by sampling the cells under its four corners.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public final class TileMap extends TiledLayer implements Ticker {
	
	private boolean topLeftBuildable;
	private boolean topRightBuildable;
	private boolean bottomLeftBuildable;
	private boolean bottomRightBuildable;
	
	public TileMap(Image img, int tileWidth, int tileHeight) {
		super(AppState.mapCols, AppState.mapRows, img, tileWidth, tileHeight);
		int i,j;
		for(i = 0; i < AppState.mapRows; ++i){
			for(j = 0; j < AppState.mapCols; ++j){
				// mapData is indexed row first, while setCell takes the column first and then the
				// row.
				this.setCell(j, i, AppState.mapData[i][j]);
			}
		}
	}
	
	/*tile layer knows whether an element stands on tiles where towers can be built.
	 * tells other elements whether all four corners of their area are on such tiles*/
	public final boolean onBuildableTiles(int x, int y, int width, int height) {
		// Off the map is never buildable: a 24-wide rectangle at x = mapCols*16 - 12 ends 12
		// pixels past the edge and returns false.
		if( x < 0 || y < 0 || x + width > AppState.mapCols << 4 || y + height > AppState.mapRows << 4 ){
			return false;
		}
		
		topLeftBuildable = false;
		topRightBuildable = false;
		bottomLeftBuildable = false;
		bottomRightBuildable = false;
		
		int i;
		for(i = 0;i < AppState.buildableTiles.length; ++i){
			// Corners sit one pixel inside the rectangle, so a 24-pixel foot at 216, 24 reads
			// cells 13,1 and 14,1 on top and 13,2 and 14,2 below. A flag once set stays set, so
			// the corners may match different buildable ids.
			if( this.getCell((x+1) / 16, (y+1) / 16) == AppState.buildableTiles[i] ){
				topLeftBuildable = true;
			}
			if( this.getCell((x+width-1) / 16, (y+1) / 16) == AppState.buildableTiles[i] ){
				topRightBuildable = true;
			}
			if( this.getCell((x+1)/16, (y+height-1)/16) == AppState.buildableTiles[i] ){
				bottomLeftBuildable = true;
			}
			if( this.getCell((x+width-1)/16, (y+height-1)/16) == AppState.buildableTiles[i] ){
				bottomRightBuildable = true;
			}
			if( topLeftBuildable && topRightBuildable && bottomLeftBuildable && bottomRightBuildable){
				return true;	/*如果所有角点都冲突*/
			}
		}
		return false;
	}
	public final void update() {
		;
	}
	
}
