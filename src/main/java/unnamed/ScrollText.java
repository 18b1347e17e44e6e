/*
 * A small editor widget drawn from image strips, with three modes fixed at construction: 0 edits a
 * character field, 1 toggles between two option strings, 2 edits a digit field. The option methods
 * move the cursor with wraparound in modes 0 and 2, or swap the option in mode 1. The char methods
 * step the character under the cursor through a fixed cycle. draw reads text and cursor on every
 * call, so edits show on the next repaint. The chars field is only a scratch buffer, set to null
 * after each use.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollText {

	private int mode = 0;
	private int maxLength = 0;
	
	public String text = null;
	
	private int cursor = 0;
	
	private static final String[] options = new String[] { "\u7537", "\u5973" }; 
	
	private char[] chars = null;
	
	public ScrollText(int mode, int maxLength, String text) {
		this.mode      = mode;
		this.maxLength = maxLength;
		this.text      = text;
	}
	
	public final void draw(Graphics g, int x, int y, int anchor) {
		
		//draw a text field
		if(mode == 0) {
			
			chars = text.toCharArray();
			
			// Draws at most maxLength characters, 7 pixels apart; characters outside the handled
			// ranges, including ' ', take a cell but draw nothing.
			for(int c = 0, length = (chars.length > maxLength) ? maxLength : chars.length; c < length; c++) {
				
				//space character
				if(chars[c] =='_') {
					g.drawRegion(AppState.fontImage,  70, 20, 7,  10, 0, x + 7 * c, y, anchor);
					
				//lowercase
				}else if(chars[c] >= 'a' && chars[c] <= 'z') {
					// The font strip has uppercase glyphs at y 0, lowercase at y 10 and digits at
					// y 20, each 7 by 10, so 'c' is read from x 14.
					g.drawRegion(AppState.fontImage, (chars[c] - (int)'a') * 7,  10, 7,  10, 0, x + 7 * c, y, anchor);
					
				//uppercase
				}else if(chars[c] >= 'A' && chars[c] <= 'Z') {
					g.drawRegion(AppState.fontImage, (chars[c] - (int)'A') * 7,  0, 7,  10, 0, x + 7 * c, y, anchor);
				
				//numeric
				}else if(chars[c] >= '0' && chars[c] <= '9') {
					g.drawRegion(AppState.fontImage, (chars[c] - (int)'0') * 7,  20, 7,  10, 0, x + 7 * c, y, anchor);
				}
			}
			
			chars = null;
			
			// Arrows above and below the cursor's 7-pixel cell mark the character being edited.
			g.drawRegion(AppState.arrowImage, 4, 0,  4,  7, 7, x - 1 + (cursor * 7), y - 8, anchor);
			g.drawRegion(AppState.arrowImage, 0, 0,  4,  7, 7, x - 1 + (cursor * 7), y + 12, anchor);
		
		//draw an options picker
		}else if(mode == 1) {
			
			// Only the first option gets the first image; any other text, even an unrecognised
			// one, shows the second.
			if(text.trim().equals(options[0])) {
				g.drawRegion(AppState.softKeyImage, 175, 0, 25, 13, 0, x, y, anchor);
				
			}else {
				g.drawRegion(AppState.softKeyImage, 200, 0, 25, 13, 0, x, y, anchor);
			}
			
			g.drawRegion(AppState.arrowImage, 0, 0, 4, 7, 0, x - 12, y + 2, anchor);
			g.drawRegion(AppState.arrowImage, 4, 0, 4, 7, 0, x + 21 , y + 2, anchor);
		
		//draw a number picker
		}else if(mode == 2) {
			
			chars = text.toCharArray();
			
			for(int c = 0, length = (chars.length > maxLength) ? maxLength : chars.length; c < length; c++) {
				
				//numeric
				if(chars[c] >= '0' && chars[c] <= '9') {
					g.drawRegion(AppState.fontImage, (chars[c] - (int)'0') * 7,  20, 7,  10, 0, x + 7 * c, y, anchor);
				}
			}
			
			chars = null;
			
			g.drawRegion(AppState.arrowImage, 4, 0,  4,  7, 7, x + (cursor * 7), y - 8, anchor);
			g.drawRegion(AppState.arrowImage, 0, 0,  4,  7, 7, x + (cursor * 7), y + 12, anchor);
		}
	}
	
	public final void nextOption() {
		
		if(mode == 1) {
			// With only two options, both directions make the same swap: text ending in the first
			// option becomes the second, anything else becomes the first.
			if(text.trim().endsWith(options[0])) {
				text = options[1];
			}else {
				text = options[0];
			}
		
		}else {
			++cursor;
			// Wraps past the last cell back to 0; with maxLength 8 the cursor runs 0 to 7.
			if(cursor > maxLength - 1) {
				cursor = 0;
			}
		}
	}
	
	public final void previousOption() {
		if(mode == 1) {
			if(text.trim().endsWith(options[0])) {
				text = options[1];
			}else {
				text = options[0];
			}
		
		}else {
			--cursor;
			if(cursor < 0) {
				cursor = maxLength - 1;
			}
		}
	}
	
	public final void previousChar() {
		
		//normal mode (character picker)
		if(mode == 0) {
		
			chars = text.toCharArray();
			
			// Steps down through the cycle z..a, Z..A, ' ', 9..0 and back to z; each overshoot
			// char, such as '@' below 'A', is replaced by the next member. The cursor must be
			// within the text's length.
			--chars[cursor];
			
			if(chars[cursor] == '@') {
				chars[cursor] = ' ';
				
			}else if(chars[cursor] == '\u001f') {
				chars[cursor] = '9';
			
			}else if(chars[cursor] == '/') {
				chars[cursor] = 'z';
			
			}else if(chars[cursor] == '`') {
				chars[cursor] = 'Z';
			}
			
			text = String.valueOf(chars);
												
			chars = null;
		
		//number mode (number picker)
		}else if(mode == 2) {
		
			chars = text.toCharArray();
			
			--chars[cursor];
			
			// '/' is one below '0', so the digit wraps from 0 to 9.
			if(chars[cursor] == '/') {
				chars[cursor] = '9';
			}
			
			text = String.valueOf(chars);
												
			chars = null;
		}
	}
	
	public final void nextChar() {
		
		//normal mode (character picker)
		if(mode == 0) {
			
			chars = text.toCharArray();
			
			// Steps up through A..Z, a..z, 0..9, ' ' and back to A, the reverse of previousChar;
			// for example 'Z' + 1 is '[', which becomes 'a'.
			++chars[cursor];
			
			if(chars[cursor] == '[') {
				chars[cursor] = 'a';
				
			}else if(chars[cursor] == '{') {
				chars[cursor] = '0';
			
			}else if(chars[cursor] == ':') {
				chars[cursor] = ' ';
			
			}else if(chars[cursor] == '!') {
				chars[cursor] = 'A';
			}
			
			text = String.valueOf(chars);
												
			chars = null;
			
		//number mode (number picker)
		}else if(mode == 2) {
		
			chars = text.toCharArray();
			
			++chars[cursor];
			
			// ':' is one above '9', so the digit wraps from 9 to 0.
			if(chars[cursor] == ':') {
				chars[cursor] = '0';
			}
			
			text = String.valueOf(chars);
												
			chars = null;
		}
	}
}
