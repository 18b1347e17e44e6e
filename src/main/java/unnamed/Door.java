/*
 * Animates skillEyeImage between frame 0 and frame 3: forward when closing, backward when opening,
 * changing frame only on even values of the tick counter state. At the end frame it steps back
 * once per flip, then returns, and it hides after three flips.
 */
package unnamed;

public final class Door extends GameSprite implements Ticker {
	private boolean opening = false;
	private int flips = 3;    
	public Door(int delay, int x, int y, boolean opening) {          
		super(AppState.skillEyeImage, 88, 108);        
		this.state = delay;           
		this.opening = opening;         
		this.setPosition(x, y);       
		if (this.opening)             
			this.setFrame(3);     
	}      
	public final void update() {          
		if (this.isVisible() && this.isVisible()) {              
			if ((!this.opening && this.getFrame() == 3) || (this.opening && this.getFrame() == 0)) {                  
				if (this.flips <= 0) {                     
					this.setVisible(false);                     
					return;                
				}                 
				if (this.state % 2 == 0) {             
					if (this.opening)            
						this.nextFrame();                    
					else           
						this.prevFrame();           
					this.flips--;               
				}                
				this.state++;                   
				return;            
			}             
			// A negative delay holds the start frame because this step needs state >= 0: a delay
			// of -4 waits four updates.
			if (this.state >= 0 && this.state % 2 == 0){                     
				if (this.opening)                     	
					this.prevFrame();              
				else                     
					this.nextFrame();         
			}            
			this.state++;    
		}    
	}
}
