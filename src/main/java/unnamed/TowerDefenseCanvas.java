/*
 * Shows an in-game help browser: a main menu of five topics, a controls page, four name lists, and
 * a detail page with the wrapped description of the chosen entry. keyPressed changes menuState,
 * selectedIndex and listState, and then render redraws the whole screen from those fields and
 * flushes it. render also recounts itemCount for each list it draws, and keyPressed wraps the
 * selection with that count, so navigation relies on the previous render. The right soft key backs
 * out one level; from the main menu it hands control to the owner, which goes back to the game
 * when setParams was given a non-null array.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.TiledLayer;

public final class TowerDefenseCanvas extends GameCanvas{
	private Image frameTileImage;
	private TiledLayer frameLayer;
	/**
	 * Tile indices for a frame 7 columns wide and 8 rows high, indexed [row][column]: corners 1,
	 * 3, 7 and 9, edges 2, 4, 6 and 8, and 5 for the interior.
	 */
	private int[][] frameCells;	
	/**
	 * Highlighted row in the menu or a list; in the detail view it still holds the chosen entry
	 * and indexes the description array.
	 */
	private int selectedIndex;
	/**
	 * Set by render to the number of rows it drew; keyPressed uses it as the wrap-around bound.
	 */
	private int itemCount;
	private Font font;
	private String helpMenuText;
	private String currentToken;
	private String operationHelpText;
	private Graphics graphics;
	private TokenEnumerator tokenizer;
	private String towerNameList;
	private String statusNameList;	
	private String enemySkillNames;	
	private String comboNames;	
	// 0 = main menu, 1 = controls help, 2..5 = topic lists, 6 = detail view of an entry
	private int menuState;	
	/**
	 * The list state (2..5) that opened the detail view; it picks the description array and is the
	 * state restored on back.
	 */
	private int listState;	
	private Image backgroundImage;
	private ScreenManager owner;
	private Vector lines;	
	/**
	 * Set once control is handed to the owner; after that, keys are ignored and nothing is drawn.
	 */
	private boolean exiting; 
	private String[] towerDescriptions;
	private String[] statusDescriptions;
	private String[] enemySkillDescriptions;
	private String[] comboDescriptions;	
	private boolean fromGame; 
	
	public TowerDefenseCanvas(ScreenManager owner) {
		// Passing false keeps key events flowing to keyPressed.
		super(false);		
		 setFullScreenMode(true); 	
		this.owner = owner;
		backgroundImage = null;
		frameTileImage = null;
		frameLayer = null;
		frameCells = new int[][]{
				{1,2,2,2,2,2,3},
				{4,5,5,5,5,5,6},
				{4,5,5,5,5,5,6},
				{4,5,5,5,5,5,6},
				{4,5,5,5,5,5,6},
				{4,5,5,5,5,5,6},
				{4,5,5,5,5,5,6},
				{7,8,8,8,8,8,9}
		};
		menuState =  0;
		font = null;
			 // Entries are separated by '|'; their order must match the selectedIndex 0..4 to
			 // menuState 1..5 mapping in keyPressed.
			 helpMenuText = "1.操作说明|2.防御塔说明|3.攻击附加效果说明|4.敌人技能说明|5.组合技能说明";
		// Each '|' starts a paragraph that state 1 wraps on its own.
		operationHelpText = "　a.　在游戏中，将使用上/下/左/右或2/4/6/8移动选项或光标，使用OK键或5键进行确定操作或建造操作。"
					+"\n|"+"　b.　在游戏中，按下9键可以加快游戏速度，再次按下即回复正常。"
					+"\n|"+"　c.　在游戏中，按下0键可以调出技能菜单，让玩家使用技能。";
        // The nth name in each list must line up with the nth element of the matching description
        // array, because the detail view indexes by selectedIndex; the counts are 9, 7, 9 and 8 on
        // both sides.
        towerNameList = "1.箭矢塔|2.巨石塔|3.火焰塔|4.水波塔|5.疾风塔|6.雷电塔|7.猛毒塔|8.寒冰塔|9.神光塔";
        statusNameList = "1.灼烧|2.减防|3.眩晕|4.麻痹|5.腐蚀|6.缓速|7.冰冻";
        enemySkillNames = "1.举盾|2.超盾|3.惊吓|4.飞天|5.自修|6.咆哮|7.物免|8.魔免|9.空明";
       comboNames = "1.业火|2.灭火|3.火雷|4.风干|5.狂电|6.瘟疫|7.破冰|8.冰雾";
		exiting = false;
		listState = 0;
		towerDescriptions = new String[]{
			  "箭矢塔\n单体物理攻击，对空对地。",
		       "巨石塔\n范围物理攻击，仅对地。",
		       "火焰塔\n单体火属性魔法攻击，仅对地，会产生火焰灼烧效果。",
		       "水波塔\n范围水属性魔法攻击，仅对地，会产生减防效果。",
		       "疾风塔\n单体风属性魔法攻击，对空对地，会产生眩晕效果。",
			 "雷电塔\n单体雷属性魔法攻击，对空对地，会产生麻痹效果。",
		       "猛毒塔\n单体物理攻击，对空对地，会产生腐蚀效果。",
		        "寒冰塔\n单体冰属性魔法攻击，对空对地，会产生缓速效果，并有一定几率产生冰冻效果。",
		        "神光塔\n单体无上攻击，对空对地 。（无上攻击无视目标的防御力）"
		};
		 statusDescriptions = new String[]{
		       "灼烧\n在目标周围形成火焰灼烧效果，在一段时间内不断削减HP,随着火焰塔等级的提升，削减HP的量也会增大。",
		       "减防\n对目标产生防御力暂时下降的效果,随着水波塔等级的提升，削减HP的量也会增大。",
		       "眩晕\n有一定几率致使目标产生眩晕效果，眩晕后目标无法移动，随着风刃塔等级的提升，出现的几率提升。",
		       "麻痹\n有一定几率致使目标产生眩晕效果，眩晕后目标无法移动，随着雷电塔等级的提升，出现的几率提升。",
		       "腐蚀\n对目标产生腐蚀效果，在一段时间内不断削减HP,随着猛毒塔等级的提升，削减HP的量也会增大。",
		       "缓速\n对目标产生缓速效果，缓速后目标移动速度下降，随着冰冻塔等级的提升，缓速的效果提升。",
		       "冰冻\n有一定几率对目标产生冰冻效果，冰冻后目标无法移动，物理防御上升，特殊效果被清除，随着冰冻塔等级的提升，出现的几率提升。"
		};
		enemySkillDescriptions = new String[]{
		       "举盾\n举盾后物理防御大幅提高(+100%)，魔法防御上升25%，移动速度减慢50%",
		       "超盾\n举盾后物理攻击免疫，魔法防御上升50%，移动速度减慢50%",
		       "惊吓\n惊吓后物理防御力大减(-50%)，移动速度大增（+3）",
		       "飞天\n受到一定攻击后，展开翅膀，由地面移动变为空中移动",
		       "自修\n受到一定攻击后(30%HP)，形成自我保护，无视任何攻击，停止移动，开始回复HP(每秒1%HP,回复10秒)， 回复结束后接触效果，重新开始移动，并能够受到攻击伤害。",
		       "咆哮\n提高附近人员的物理防御力(+100%),并增加移动速度（+1）",
		       "物免\n完全无视物理攻击",
		       "魔免\n完全无视魔法属性攻击",
		       "空明\n无视各种攻击产生的附加效果"
		};
		comboDescriptions = new String[]{
		       "业火\n火焰攻击和风刃攻击的组合效果，能够带来大面积灼烧的效果。",
		       "灭火\n火焰攻击和水波攻击的组合效果，会抵消各自的攻击附加效果。",
			"火雷\n火焰攻击和雷电攻击的组合效果，会对加深单次攻击的伤害。",
			"风干\n风刃攻击和水波攻击的组合效果，会抵消各自的攻击附加效果。",
			"狂电\n雷电攻击和水波攻击的组合效果，能够带来大面积的导电效果。",
			"瘟疫\n猛毒攻击和水波攻击的组合效果，能够带来大面积的腐蚀效果。",
			"破冰\n冰冻攻击和雷电攻击的组合效果，能够带来大面积的碎冰攻击效果。",
			"冰雾\n冰冻攻击和风刃攻击的组合效果，能够带来大面积的缓速效果。"
		};
		 selectedIndex = 0;
		itemCount = 0; 
		tokenizer = null;
		currentToken = "";
		// The off-screen buffer is fetched once and reused for every frame; nothing shows until
		// flushGraphics.
		graphics = super.getGraphics(); 
		lines = new Vector();
				fromGame = false;
		// If loading fails, the trace is printed and the image fields stay null.
		try {
			backgroundImage = Image.createImage("/mainback.png");
			frameTileImage = Image.createImage("/frameTiled.png");			
		}  catch (IOException err) {
			err.printStackTrace();
		}
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		graphics.setFont(font);
		       // 7 by 8 tiles of 30 px give a 210 by 240 frame; placed at (15,25) it spans x
		       // 15..225 and y 25..265. setCell takes (column, row), so the array is read as
		       // [y][x].
		       frameLayer = new TiledLayer(7,8,frameTileImage,30,30);
		       for (int y = 0; y <8; y++) {
		           for (int x = 0; x <7; x++) {
		               frameLayer.setCell(x, y, frameCells[y][x]);
		           }
		       }
		       frameLayer.setPosition(15,25);
		       // Draws the first screen before any key arrives.
		       render();
	}
	
	 // raw device key codes: -1 up, -2 down, -5 select, -6 left soft key, -7 right soft key
	 public final void keyPressed(int keyCode) {
		 if (exiting){ return;}
		 // Up only moves in the menu and list states; for example, with itemCount 5, index 0 wraps
		 // to 4. The detail view keeps its index.
		 if((keyCode == -1 || keyCode == Canvas.KEY_NUM2) && (menuState == 0||menuState == 2 || menuState == 3 || menuState == 4|| menuState == 5)){			
				selectedIndex--;
				if(selectedIndex<0){
					selectedIndex = itemCount - 1;
				}
			}
		 // Down wraps the same way: with 5 items, index 4 goes to 0.
		 if((keyCode == -2 || keyCode == Canvas.KEY_NUM8) && (menuState == 0||menuState == 2 || menuState == 3 || menuState == 4|| menuState == 5)){
				selectedIndex++;
				if(selectedIndex>itemCount-1){
					selectedIndex = 0;
				}
			}
			 // Select, left soft key or 5. In the main menu, row n opens state n+1 with the
			 // selection reset. In a list, it records the list and opens the detail view, keeping
			 // selectedIndex as the entry. States 1 and 6 ignore it.
			 if(keyCode == -5 || keyCode == -6 || keyCode == Canvas.KEY_NUM5) {
			        if(menuState == 0) {
			            if(selectedIndex == 0) {
			                menuState = 1;
			                selectedIndex = 0;
			            }else if(selectedIndex == 1){
			                menuState = 2;
			                selectedIndex = 0;
			            }else if(selectedIndex == 2){
			                menuState = 3;
			                selectedIndex = 0;
			            }else if(selectedIndex == 3){
			                menuState = 4;
			                selectedIndex = 0;
			            }else if(selectedIndex == 4){
			                menuState = 5;
			                selectedIndex = 0;
			            }
			        }else if(menuState == 2 ) {
			            listState  =  2;
			            menuState  =  6;
			        }else if(menuState == 3) {
			            listState  =  3;
			            menuState  =  6;
			        }else if(menuState == 4) {
			            listState  =  4;
			            menuState  =  6;
			        }else if(menuState == 5) {
			            listState  =  5;
			            menuState  =  6;
			        }
			    }
			     
			 // The right soft key backs out. The detail view returns to its list and the lists
			 // return to the menu, both with the selection reset to 0. From the controls page,
			 // selectedIndex is already 0 from entry.
			 if(keyCode == -7) {
			        if(menuState == 0){
			            // Set before changeScreen so the render call below is skipped for this
			            // press.
			            exiting = true;	
			            if(fromGame){
			            	owner.changeScreen(ScreenManager.GAME, null);
			            }else{
			            	owner.changeScreen(ScreenManager.MAIN_MENU, null);
			            }
			        }
			        else if(menuState == 1) {
			            menuState = 0;
			            lines.removeAllElements();
			        }
			        else if (menuState == 2 ||menuState == 3 || menuState == 4 || menuState == 5)
			        {	
			        	menuState = 0;
			        	selectedIndex = 0;
			        }
			        else if(menuState == 6) {
			            menuState = listState ;
			            selectedIndex = 0;
			        }
			    }
			 if(!exiting){
				 render();
			 } 
	 }
	 
	 private void render() {
		   	// Anchor 20 is TOP|LEFT, so the background covers the buffer from its top-left corner
		   	// and wipes the previous frame.
		   	graphics.drawImage(backgroundImage,0,0,20);		       		       			      
		    frameLayer.paint(graphics);
		    // Rows start at y 65 and are spaced font height + 2; the selected row is drawn in
		    // 0xFFFFCC and the rest in 0x333333.
		    if(menuState == 0 )
		    {	   
		       tokenizer = null;
		       tokenizer = new TokenEnumerator(helpMenuText, "|");
		       itemCount = 0;
		       while(tokenizer.hasMoreTokens()) {		                            
		    	   currentToken = tokenizer.nextToken(); 		            				
		            if(selectedIndex == itemCount)
		            	graphics.setColor(0xFFFFCC);
		            else
		            	graphics.setColor(0x333333);
		            graphics.setFont(font);
		            graphics.drawString(currentToken, 37, 65+itemCount*(font.getHeight()+2), 20);
		            itemCount++;                     
		        }
		       // Draws a 4 by 7 arrow region 6 px below the selected row's top. With a font height
		       // of 14, row 2 has its text at y 97 and its arrow at y 103.
		       graphics.drawRegion(AppState.arrowImage, 4, 0, 4, 7, 0, 30,71+selectedIndex*(font.getHeight()+2),20);		       
		       
		    }
		    else if (menuState == 1)
		    {		    	
		    	tokenizer = null;
			    // Each paragraph is wrapped to 190 px and lines are stacked from y 35; itemCount
			    // here counts wrapped lines, and no selection is drawn.
			    tokenizer = new TokenEnumerator(operationHelpText, "|");
			    itemCount = 0;			    
			    graphics.setColor(0x333333);			                            			    
			    while(tokenizer.hasMoreTokens()) {		                            
			        currentToken = tokenizer.nextToken(); 			        
		        	lines = Hud.wrapByWidth(font, currentToken, 190);
		            for(int i = 0; i < lines.size(); i++) {
		            	 graphics.setFont(font);
					     graphics.drawString((String)lines.elementAt(i), 25,35+itemCount*(font.getHeight()+2), 20);
					     itemCount++;
					}          	
			    }				    
		    }else if (menuState == 2 || menuState == 3 || menuState == 4 || menuState == 5)
		    {		    	
			    tokenizer = null;
			    // menuState picks which name list to draw; the tower list is drawn at x 85, the
			    // others at x 95, and the arrow sits 6 px left of the text.
			    if (menuState == 2 ){
			    	tokenizer = new TokenEnumerator(towerNameList, "|");
			    }else if(menuState == 3) {
			    	tokenizer = new TokenEnumerator(statusNameList, "|");	
			    }else if (menuState == 4) {
			    	tokenizer = new TokenEnumerator(enemySkillNames, "|");	
			    }else if( menuState == 5) {
			    	tokenizer = new TokenEnumerator(comboNames, "|");	
			    }
			    itemCount = 0;			    
			   while(tokenizer.hasMoreTokens()) {		                            
			        currentToken = tokenizer.nextToken();			        		        			      
			        if(selectedIndex == itemCount)
		            	graphics.setColor(0xFFFFCC);
		            else
		            	graphics.setColor(0x333333);
			        graphics.setFont(font);
				     graphics.drawString(currentToken, menuState ==2?85:95,55+itemCount*(font.getHeight()+2), 20);
			        itemCount++;			             				       
			    }
				graphics.drawRegion(AppState.arrowImage, 4, 0, 4, 7, 0, menuState  == 2?79:89,61+selectedIndex*(font.getHeight()+2),20);
		    }else if(menuState == 6)
		    {
		    	graphics.setColor(0x333333);
			    graphics.setFont(font);
			    itemCount = 0;			    
			    // listState picks the description array and selectedIndex the entry; the text is
			    // wrapped to 160 px and drawn from (42,55).
			    switch(listState)
			    {
			    case 2:
			    	lines = null;
			    	lines = Hud.wrapByWidth(font, towerDescriptions[selectedIndex], 160);			    			    	
		             for(int i = 0; i < lines.size(); i++) {
					     graphics.drawString((String)lines.elementAt(i), 42,55+itemCount*(font.getHeight()+2), 20);
					     itemCount++;
					}
					break;
			    case 3:
			    	lines = null;
			    	 lines = Hud.wrapByWidth(font, statusDescriptions[selectedIndex], 160);			    			    	
			    	for(int i = 0; i < lines.size(); i++) {
					     graphics.drawString((String)lines.elementAt(i), 42,55+itemCount*(font.getHeight()+2), 20);
					     itemCount++;
					}	    		    	
			    	break;
			    case 4:
			    	lines = null;
			    	 lines = Hud.wrapByWidth(font, enemySkillDescriptions[selectedIndex], 160);			    			    	
			    	for(int i = 0; i < lines.size(); i++) {
					     graphics.drawString((String)lines.elementAt(i), 42,55+itemCount*(font.getHeight()+2), 20);
					     itemCount++;
					}	
			    	break;
			    case 5:
			    	lines = null;
			    	 lines = Hud.wrapByWidth(font, comboDescriptions[selectedIndex], 160);			    			    	
			    	for(int i = 0; i < lines.size(); i++) {
					     graphics.drawString((String)lines.elementAt(i), 42,55+itemCount*(font.getHeight()+2), 20);
					     itemCount++;
					}	
			    	break;
			    }
					    	
		    }
		    // Soft-key labels: anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so both sit on y
		    // 320, at the left edge and at x 240.
		    graphics.drawRegion(AppState.softKeyImage, 50, 0, 25, 13, 0,  0, 320, 36);
	        graphics.drawRegion(AppState.softKeyImage, 25, 0, 25, 13, 0,  240, 320, 40);  
	        // Copies the buffer to the display; without this call the frame would not appear.
	        flushGraphics(); 
	    }	 
	 
	 /**
	  * Drops the images, buffer and line references; render dereferences them, so call this only
	  * after the screen is no longer shown.
	  */
	 public final void release() {
		     frameLayer = null;
		 	backgroundImage = null;
		        frameTileImage = null;		       
		        graphics  = null;		        
		        lines = null;
		        tokenizer = null;  
		 }
	 public final void setParams(Object[] params){
		 // Any non-null array, even an empty one, marks the screen as opened from the game.
		 fromGame = params != null;		
	 }
}
