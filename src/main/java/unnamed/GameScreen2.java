/*
 * Runs a timed ordering game: each round shows five numbers from one row of patterns, and the
 * player must pick them from smallest to largest, earning 100 points per completed row. phase
 * drives everything: 1 and 2 show a scrolling DialogBox beside an animated sprite, 3 is the
 * countdown play, and 4 slides the score frame down and plays a finish animation before handing
 * control to the score screen. processInput and the pointer handlers change the selection and the
 * phase, update advances timers by the elapsed delta, and paint draws the current phase from the
 * shared round state.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2
{

	/**
	 * 1 and 2 are dialog phases, 3 is play and 4 is the finish sequence; ScreenManager reads it to
	 * decide whether to draw its corner icon.
	 */
	public int phase;
	private DialogBox dialog;

	ScreenManager owner;
	private Localizer strings;
	private Image backgroundImage;
	private Image buttonImage;
	private Image soundIcon;
	private Image coinImage;
	private AnimatedSprite spriteSheet;
	private Image sheetImage;

	private Random randomizer = new Random();
	private boolean answered;
	/**
	 * Set once the clock reaches zero; it stops both the per-second countdown and the delayed
	 * next-round step in update.
	 */
	private boolean countdownDone;
	/**
	 * Leftover milliseconds below one step, shared by the 300 ms sprite steps of phases 1 and 2
	 * and the 500 ms wait after an answer in phase 3.
	 */
	private long accumulator;
	private int score = 0;
	/**
	 * Round clock in seconds: 30 when MenuScreen.actionPending was set at construction, otherwise
	 * 60; update decrements it once per elapsed second.
	 */
	private int countdownSeconds;
	private String scoreText = "" + score;



	private String timeText;
	private int sequenceIndex;
	/**
	 * Position in sortedValues of the value the next correct pick must equal; it reaches 5 when
	 * the row is finished.
	 */
	private int nextIndex;
	private int swapTemp;
	
	
	private Image correctImage;
	private Image wrongImage;
	
	/**
	 * Each row holds the five numbers of one round; startRound copies a random row, and index i of
	 * a row is shown at labelX[i], labelY[i].
	 */
	private final int  patterns[][] = {{12,18,35,-25,-3},{43,15,17,-35,-12},{-5,32,-2,50,30},
	                      {19,43,25,50,21},{-7,-27,23,-49,14},{31,-20,-45,29,-23},{23,-32,-2,27,2},
	                      {17,-10,47,9,-14},{27,24,-34,22,-1},{19,-5,23,-23,-34},{-32,35,23,-27,47},
	                      {-23,-4,37,33,29},{-33,-35,-14,50,57},{-20,21,4,-23,14},{-7,13,45,-35,26},
	                      {38,10,7,11,43},{25,17,-14,0,40},{53,-28,24,16,10},{10,-42,-33,17,11},
	                      {-6,35,-15,13,50},{12,-10,15,-31,35},{-4,40,-34,17,59},{29,41,17,-21,50},
	                      {-9,35,7,33,53},{22,19,34,26,-27},{-15,-43,57,-32,17},{32,65,89,-44,-12},
	                      {13,37,-15,19,49},{-18,39,-47,24,28},{-3,-26,-13,22,35},{19,34,-37,-16,-3},
	                      {27,-5,-2,24,-47},{-11,-2,-7,6,-36},{-6,13,28,-15,-33},{23,-32,-7,14,-20},
	                      {-37,-8,56,29,-17},{-49,23,1,15,9},{-29,50,16,-9,-32},{-47,36,12,43,27},
	                      {-1,-29,33,42,37},{32,-23,4,-11,15},{16,12,-35,8,-31},{18,37,13,45,2},
	                      {31,0,-4,-8,-24},{-29,17,38,-7,9},{-26,24,7,35,-8},{8,23,-6,14,-10},
	                      {45,23,-19,-13,-24},{-25,0,9,-3,2},{9,-3,25,-5,-17},{65,-7,-18,13,-11},
	                      {4,-3,-11,16,0},{26,45,0,-34,-23},{9,-18,-5,-36,5},{45,32,-12,-41,-13},
	                      {14,-35,-21,8,-43},{7,-2,-6,9,3}, {6,8,-7,0,-27},{17,-4,-25,5,13},{-4,6,36,22,-39},{32,-4,51,-18,19}
	                      ,{-7,16,-31,29,13},{-8,14,-12,11,0},{16,-19,23,8,-4},{27,4,-14,-11,12},
	                      {56,14,-16,-5,38},{28,3,17,-14,-19},{8,-10,-38,56,30},{35,-27,19,-13,0},{4,-19,36,-2,29}};
	
	/**
	 * Current row; a picked entry is overwritten with -50, which input handling and paint treat as
	 * gone.
	 */
	private final int values[] = new int[5];
	private final String labels[] = new String[5];
	/**
	 * Copy of the row sorted ascending by sortValues, giving the required pick order.
	 */
	private final int sortedValues[] = new int[5];
	/**
	 * startRound fills it with 0..4, so slotOrder[i] equals i and the pick loops call checkChoice
	 * once, for the i that equals selected.
	 */
	private final int slotOrder[] = new int[5];
	/**
	 * Fixed screen positions of the five number labels, index-matched with values and labels;
	 * onPointerReleased also builds its hit boxes from them.
	 */
	private final int labelX[] = {155,66,149,90,160};
	private final int labelY[] = {80,112,144,200,220};
	private int slotCounter = 0;
	/**
	 * Counts 500 ms steps after an answer; the first one ends the pause and starts the next round.
	 */
	private int holdTicks;
	/**
	 * -1 while no answer is shown, 0 after a wrong pick, 1 after the whole row was picked in
	 * order; paint shows the matching mark.
	 */
	private int result;
    
    private Image frameImage;
	/**
	 * Index into values of the highlighted number, drawn under the coin image.
	 */
	private  int selected = 0;
    private   AnimatedSprite finishAnimation;
    /**
     * Counts phase 4 updates; after 70 the screen hands off to the score screen.
     */
    private  int frameCounter = 0;
	/**
	 * Vertical slide of the score frame in phase 4, grown by 6 per update from 0.
	 */
	private  int offsetY;
    
	/**
	 * Set only when a pick completes a row, so key moves are ignored for 500 ms afterward.
	 */
	private   long lastMoveTime;
	private String pendingText;
	/**
	 * Leftover milliseconds for the 100 ms shake steps in the last five seconds.
	 */
	private  long tickAccumulator;
	/**
	 * Score frame y offset during play; it toggles between 1 and 5 near the end so the frame
	 * shakes.
	 */
	private  int frameOffsetY = 1;
	/**
	 * When true, phases 1 and 2 play the sprite through one cycle; scroll input sets it and the
	 * end of the cycle clears it.
	 */
	private  boolean dirty = true;
	private long lastTick;
	/**
	 * Makes phase 4 start the SoundLoopTask thread at most once.
	 */
	public    boolean threadStarted = false;
	/**
	 * Cleared at the start of every paint and set only while painting phase 3; update checks it
	 * before restarting music.
	 */
	boolean paintingCountdown = false;
	
	/**
	 * Y of the last pointer press; drags compare against it rather than against the previous drag
	 * point.
	 */
	private int touchStartY;
	private boolean touched;
	
	
	/**
	 * Chooses the start phase and clock from MenuScreen.actionPending, loads images and deals the
	 * first round, then builds the dialog; with the flag clear, the dialog text depends on whether
	 * counter 2 is at least 1700.
	 */
	public GameScreen2(ScreenManager owner)
	{ 
		this.owner = owner;		

		if(MenuScreen.actionPending)
			{countdownSeconds = 30;
			 
			 phase = 2;
			}
		else
			{ countdownSeconds = 60;
			  phase = 1;
			}
	

		timeText = ""+countdownSeconds;
		strings = Localizer.getInstance();
		answered = false;
	
		holdTicks = 0;
		result = -1;
		buttonImage = Assets.getImage(Assets.DIALOG_BUTTON);
		backgroundImage = Assets.getImage(Assets.DIALOG_BACKGROUND);
		soundIcon = Assets.getImage(Assets.SOUND_ICON);
		coinImage = Assets.getImage(Assets.COIN);
		frameImage = Assets.getImage(Assets.SCORE_FRAME);
		sheetImage = Assets.getImage(Assets.SPRITE_SHEET);
		
		// The sheet is cut into nine frames side by side, so a 270-pixel-wide image gives 30-pixel
		// frames; the Image field is dropped once the sprite holds it.
		spriteSheet = new AnimatedSprite(sheetImage, sheetImage.getWidth()/9, sheetImage.getHeight());
		sheetImage = null;
		// A failure here leaves the mark images null; paint wraps their drawing in its own try.
		try {
			correctImage = Assets.getImage(Assets.CORRECT_MARK);
			wrongImage = Assets.getImage(Assets.WRONG_MARK);
		} catch (Exception e) {
			System.out.println("Exception in sprite  W  or R");
		}
		startRound();
		if(MenuScreen.actionPending)
		{
		 dialog = new DialogBox( strings.getString(34),(byte) 11,10,30,220,75);
        
		}
		else{
			if(ScreenManager.getCounter(2) >=1700) 
				pendingText = strings.getString(52);
			else
				pendingText = strings.getString(53);
            dialog = new DialogBox(pendingText,(byte) 11,10,30,220,75);
        }
		   
			dialog.setImages(backgroundImage, buttonImage);
        	offsetY = 0;
        	frameCounter = 0;

	}

	/**
	 * Polls key state once per frame for the current phase: phases 1 and 2 move between dialogs or
	 * start play, phase 3 picks and moves the selection, and phase 4 ignores keys.
	 */
	public final void  processInput()
	{ 
		switch(phase){
		
		case 1:
		// Any of these presses leaves the first dialog for the second; clearing keys keeps the
		// same press from also counting in phase 2.
		if(GameCanvas.isPressed(131072) ||GameCanvas.isPressed(16) || 
				GameCanvas.isPressed(1024) )	{
				dirty = true;
				phase=2;			
				dialog = new DialogBox(strings.getString(34),(byte) 11,10,30,220,75);
				dialog.setImages(backgroundImage, buttonImage);	
				countdownDone = false;
				GameCanvas.clearKeys();
			}
					
				// Held scroll keys drive the dialog and set dirty so the sprite replays one cycle.
				if(GameCanvas.isHeld(2)  ||GameCanvas.isHeld(8192))
					{dialog.upPressed = true;
					dirty = true;}
		    else
		    	dialog.upPressed = false;
				
				if(GameCanvas.isHeld(1)  ||GameCanvas.isHeld(128))
					{dialog.downPressed = true;
					dirty = true;}
		    else
		    	dialog.downPressed = false;
				
							
		    break;
		    
		case 2:
		    
			// Starting play records lastTick as the base for the per-second countdown and starts
			// track 2 on the player before clearing keys.
			if(GameCanvas.isPressed(131072) ||GameCanvas.isPressed(16) || 
					GameCanvas.isPressed(1024) )	{
					phase=3;	
					countdownDone = false;
                    this.lastTick = System.currentTimeMillis();
					owner.canvas.player.load((byte)2);
                    owner.canvas.player.seek(100000L);
					owner.canvas.player.play((byte)2, -1);

					System.gc();
					GameCanvas.clearKeys();		
					}
			if(GameCanvas.isHeld(2)  ||GameCanvas.isHeld(8192))
			    {dialog.upPressed = true;
			    dirty = true;}
            else
            	dialog.upPressed = false;			
			if(GameCanvas.isHeld(1)  ||GameCanvas.isHeld(128))
				{dialog.downPressed = true;
				dirty = true;}
	        else
	        	dialog.downPressed = false;				
	       	break;	
	    case 3:
	    	
	    	if(GameCanvas.isHeld(16) 
	    			|| GameCanvas.isHeld(1024) )
	    	{
	    		// A number that was already picked cannot be chosen again.
	    		if(values[selected]==-50) break;
	    		// While answered is true the result mark is on screen, and picks wait for update
	    		// to start the next round.
	    		if(!answered)
	    		{
	    			
	    	  		for(int i=0;i<5;i++)
	    	       	  {
	    	          if(slotOrder[i]== selected)
	    	         	  if(checkChoice(values[selected]))
	    	         	  { 
	    	         	    lastMoveTime = System.currentTimeMillis(); 
	    	         	    break;
	    	         	  }
	    	              
	    	          }
	    			
	    	     }
	    	}
	    	else
	    		if(GameCanvas.isHeld(2)   ||GameCanvas.isHeld(8192))
	    		{
    					// Moves forward with wrap, for example from 4 to 0, then skips picked
    					// entries; the skip loop relies on at least one entry not being -50.
    					if(System.currentTimeMillis() - lastMoveTime > 500) {
    					if(selected < values.length - 1)
	        				selected = selected + 1;
	        			else selected = 0;
	        			while(values[selected] == -50)
	        			{
	        				if(selected < values.length - 1)
	        					selected = selected + 1;
	        				else selected = 0;
	        				
	        			}
	        		}
	    		}
	    		else if(GameCanvas.isHeld(1)   ||GameCanvas.isHeld(128))
    			{
    					if(System.currentTimeMillis() - lastMoveTime > 500) {
	        			if (selected > 0)
	        				selected = selected - 1;
	        			else selected = values.length - 1;
	        			while(values[selected] == -50)
	        			{
	        				if(selected > 0)
	        					selected = selected - 1;
	        				else selected = values.length - 1;
	        				
	        			}    
    				}
    			}
        	else if(GameCanvas.isPressed(262144))
            {if(GameCanvas.soundOn)
                owner.canvas.player.pause();	
            	 owner.canvas.showMenu();
            	
            }         
	    	// Clearing keys each frame in phase 3 makes a press count once, while the isHeld
	    	// checks above still see keys that stay down.
	    	GameCanvas.clearKeys();
	    	break;  
            
	    case 4:
            break;        
		}  
	}

    /**
     * Advances timers by delta milliseconds: sprite steps in phases 1 and 2; the clock, shake,
     * answer pause and round change in phase 3; and the finish slide and hand-off in phase 4.
     */
    public final void update(long delta)
    {
        switch(phase)
        {
        case 1:
            dialog.update(delta);
            if(dirty)
            {
            	 // Counts whole 300 ms steps since the last call; for example, accumulator 250 and
            	 // delta 100 give one step and keep 50.
            	 long gameframe = (accumulator + delta)/300;
                 long leftover_time = accumulator + delta - (300 * gameframe);
                 accumulator = leftover_time;
                 if(gameframe > 0L)
                 {
                	 spriteSheet.nextFrame();
                    // When the sprite reaches frame 8 it returns to 0 and dirty clears, so one
                    // scroll plays a single cycle.
                    if(spriteSheet.currentFrame == 8)
                    {
                        spriteSheet.currentFrame = 0;
                        dirty = false;
                    }
                 }
                    break;
            }
                
             
            break;
        case 2:
        	dialog.update(delta);
             if(dirty)
             {
            	 long gameframe = (accumulator + delta)/300;
                 long leftover_time = accumulator + delta - (300 * gameframe);
                 accumulator = leftover_time;
                 if(gameframe > 0L)
                 {
                    spriteSheet.nextFrame();
                    if(spriteSheet.currentFrame == 8)
                    {
                        spriteSheet.currentFrame = 0;
                        dirty = false;
                    }
                 }
                    break;
             }
            break;
        case 3:
		 // Restarts track 2 when it has stopped, unless a resume is pending or the last paint was
		 // of phase 3.
		 if (GameCanvas.soundOn && !owner.canvas.player.isPlaying() && !owner.canvas.controller.resumeRequested&&!paintingCountdown){
					owner.canvas.player.load((byte)2);
                    owner.canvas.player.seek(100000L);
					owner.canvas.player.play((byte)2, -1);
									
            }
				 // Any shown result, right or wrong, enters the answer pause below.
				 if(result == 1)
					  answered = true;
				  else if(result == 0)
					  answered = true;
				

				 // In the last five seconds, an update that completes no 100 ms step draws the
				 // frame 4 pixels lower, so the frame jitters; each update while the clock reads 5
				 // also refreshes vibration if it is on.
				 if(countdownSeconds<=5){	
					long gameframe = (tickAccumulator + delta)/100;
					long leftover_time = tickAccumulator + delta - (100 * gameframe);
					tickAccumulator = leftover_time;
					if(gameframe == 0L)
						frameOffsetY = 5;
					else
						frameOffsetY = 1;
					if(countdownSeconds == 5 && GameCanvas.vibrateOn)
						owner.canvas.refreshVibration();
				}

			if(!countdownDone){		
				// Decrements once per full second since lastTick; values under 10 are padded, so 7
				// shows as "07".
				if(System.currentTimeMillis()-lastTick > 1000){
					countdownSeconds--;
					if(countdownSeconds<10)
						timeText = new StringBuffer().append("0").append(countdownSeconds).toString();
					else
						timeText = "" + countdownSeconds;
					// A pending resume restarts track 2 from the same seek position and clears the
					// request.
					if(GameCanvas.soundOn && owner.canvas.controller.resumeRequested){
						 owner.canvas.player.pause();	
						 owner.canvas.player.load((byte)2);
		                 owner.canvas.player.seek(100000L);
						 owner.canvas.player.play((byte)2, -1);
						 owner.canvas.controller.resumeRequested = false;
		             }
						
					lastTick = System.currentTimeMillis();
				}

                   // At zero the finish sprite is loaded as six frames stacked vertically and
                   // centered on the 240-pixel width, the score is stored in counter 3, and phase
                   // 4 begins.
                   if(countdownSeconds == 0) {
                	   if(GameCanvas.soundOn){
                	   owner.canvas.player.stop();
                	   owner.canvas.player.load((byte)3);
    				 
                	   }
                       Image finishImage = Assets.getImage(Assets.FINISH_ANIMATION);
                     	finishAnimation = new AnimatedSprite(finishImage, finishImage.getWidth(), finishImage.getHeight() / 6);
                     	finishAnimation.setPosition((240 - finishAnimation.getImageWidth()) / 2, 106);
                        frameCounter = 0;
                        offsetY = 0;
                        countdownDone = true;
                        ScreenManager.setCounter(3, score);
                        phase = 4;
                   }
			}		  
				 
				    
				   // After an answer, the first 500 ms step resets result and answered and deals a
				   // new row, so a wrong pick also ends the current row.
				   if(answered)
				  	    if(!countdownDone){
							long gameframe = (accumulator + delta)/500;	
							long leftover_time = accumulator + delta - (500 * gameframe);
							accumulator = leftover_time;
                             if(gameframe > 0L) 
                            	    holdTicks++;
							
							if(holdTicks > 0) 
						        {
								 holdTicks = 0;
								 result = -1;
						         answered = false;
							     startRound();
							
						        }	
							
							break;

				  }
				  
				
				break;
				
            case 4:
            	// The sound thread starts only if sound is on, but threadStarted is set either
            	// way.
            	if(!threadStarted){
            		if(GameCanvas.soundOn){
            		new Thread(new SoundLoopTask(this)).start();
                    
            		}
            		}
                      threadStarted = true;
                      
                     // For 70 updates the frame slides down 6 pixels per update until it passes
                     // 106 plus the finish frame height, with one vibration on the first step;
                     // after that the finish animation advances every fifth update and stays on
                     // frame 5.
                     if(frameCounter<70)
                     {
                    	 frameCounter++;
                    	 if(offsetY < 106 + (finishAnimation.getFrameHeight()))
                         {
                             offsetY += 6;
                             if(offsetY == 6){
                            	 if(GameCanvas.vibrateOn) owner.canvas.refreshVibration();
                             }
                             
                         } else
                         if(frameCounter % 5 == 0)
                             if(finishAnimation.currentFrame < 5)
                                 finishAnimation.nextFrame();
                             else
                                 finishAnimation.currentFrame = 5;
                       // With MenuScreen.actionPending set, each of these updates resets the
                       // manager counters, stores the score again and prepares the score screen.
                       if(MenuScreen.actionPending)
                       {
                       owner.reset();
                       ScreenManager.setCounter(3, score);
                       owner.canvas.controller.prepareScoreScreen();    
                       break;
                       }
                     } else
                     {
                         // After 70 updates, control passes to game state 3 and controller screen
                         // state 12, with the score stored unless actionPending is set; owner is
                         // then dropped and all assets are released.
                         ScreenManager.loaded = true;
                         if(GameCanvas.soundOn)
                         {
                         owner.canvas.player.stop();
                     	 
                         }
                         if(MenuScreen.actionPending){
                             owner.canvas.gameState = 3;
                             GameController.screenState = 12;
                              }
                             else
                             {
                                 ScreenManager.setCounter(3, score);
                                 owner.canvas.controller.prepareScoreScreen();
                                 owner.canvas.gameState = 3;
                                 GameController.screenState = 12;
                             }
                         owner = null;
						Assets.releaseAll();
                     }
            } 
      
            }

    /**
     * Draws the current phase; paintingCountdown is reset first so it reflects only whether this
     * paint drew phase 3.
     */
    public final void paint(Graphics g)
    {
    	paintingCountdown = false;
        switch(phase)
        {
        case 1:
            g.drawImage(Assets.getImage(Assets.INTRO_BACKGROUND), 0, 0, 0);
            spriteSheet.setPosition(182, 252);
            spriteSheet.paint(g);
            dialog.paint(g);
            g.drawImage(soundIcon, 2, 320 - soundIcon.getHeight(), 0);
            break;

        case 2:
            g.drawImage(Assets.getImage(Assets.INTRO_BACKGROUND), 0, 0, 0);
            FontRenderer.drawText(g, strings.getString(47), (240 - FontRenderer.measureText(strings.getString(47), (byte) 6)) / 2, 30 - (FontRenderer.getFontHeight(6) + 5), 6);
            spriteSheet.setPosition(182, 252);
            spriteSheet.paint(g);
            dialog.paint(g);
            g.drawImage(soundIcon, 2, 320 - soundIcon.getHeight(), 0);
            break;

        case 3:
        	 paintingCountdown = true;
        	g.drawImage(Assets.getImage(Assets.GAME_BACKGROUND), 0, 0, 0);
            g.drawImage(frameImage, 0, frameOffsetY, 0);		
            FontRenderer.drawText(g, timeText, 37, 18+frameOffsetY, 4);
            FontRenderer.drawText(g, scoreText, 99, 19+frameOffsetY, 4);
            // Picked entries are hidden; the selected one uses font 8 and the rest use font 3.
            for(int i=0; i< 5;i++){	
            	if(values[i] == -50) 
            		 continue;
            		
            	if(selected == i)
            		FontRenderer.drawText(g, labels[i], labelX[i], labelY[i], 8);	
            	else
            		FontRenderer.drawText(g, labels[i], labelX[i], labelY[i], 3);
            	
            }          
            // Centers the coin horizontally over the selected label: with a 30-pixel coin and a
            // 20-pixel label it starts 5 pixels left of labelX.
            g.drawImage(coinImage, labelX[selected] - (coinImage.getWidth() - FontRenderer.measureText(labels[selected], (byte) 3)) / 2, labelY[selected] - coinImage.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
            try{ 
            	
            if(result==0)
                     g.drawImage(wrongImage, 95, 107, 0);
    	     else
    	         {   if(result==1)
    	             	g.drawImage(correctImage, 95, 107, 0); }
    	     
            	}catch(Exception ex){
            	System.out.println("images  " + ex);
            }
             
            break;

        case 4:
            g.drawImage(Assets.getImage(Assets.GAME_BACKGROUND), 0, 0, 0);
            g.drawImage(Assets.getImage(Assets.SCORE_FRAME), 0, 0 + offsetY, 0);
            FontRenderer.drawText(g, timeText, 37, 18 + offsetY, 4);
            FontRenderer.drawText(g, scoreText, 99, 19 + offsetY, 4);
            // The finish sprite appears only after the frame has slid past its stop position.
            if(offsetY > 106 + (finishAnimation.getFrameHeight()))
                finishAnimation.paint(g);
            break;
        }
    }
    
    

    /**
     * Deals a random row into values, labels and sortedValues, resets slotOrder to 0..4, sorts the
     * target order and rewinds nextIndex; selected keeps its value.
     */
    private void startRound()
    {
    	sequenceIndex = randomizer.nextInt();  
    	// Taking the remainder before abs keeps the index in range even for Integer.MIN_VALUE,
    	// whose absolute value stays negative.
    	sequenceIndex = Math.abs(sequenceIndex % patterns.length); 
    	slotCounter  = 0;
        for(int i = 0; i < 5; i++){
        	values[i] =  patterns[sequenceIndex][i];
        	labels[i] = "" + patterns[sequenceIndex][i];
        	sortedValues[i] = patterns[sequenceIndex][i];
            slotOrder[i] = slotCounter;
        	slotCounter++;
         }   	
        sortValues();
        nextIndex = 0;

    }
    
    /**
     * Exchange sort into ascending order; for example, 12, 18, 35, -25, -3 becomes -25, -3, 12,
     * 18, 35.
     */
    private void sortValues()
    {
    	
        for(int i = 0; i < 4; i++)
            for(int j = i + 1; j < 5; j++)
                if(sortedValues[i] > sortedValues[j])
                {
                     swapTemp =  sortedValues[i];
                     sortedValues[i] =  sortedValues[j];
                     sortedValues[j] = swapTemp;
                }

    }

    /**
     * Drops references held by the screen; ScreenManager.releaseScreen calls it before discarding
     * the screen.
     */
    public final void release()
    {
        strings = null;
        backgroundImage = null;
    	buttonImage = null;
        soundIcon = null;
        spriteSheet = null;
        sheetImage = null;
        randomizer = null;
        scoreText = null;
        timeText = null;
        for(int i = 0; i < labels.length; i++)
        {
            labels[i] = null;
        }
        finishAnimation = null;
        pendingText = null;

    }


    
    /**
     * Compares the pick with the next value in sorted order. A match marks the entry picked and
     * advances nextIndex; earlier matches return false with result still -1, and the fifth sets
     * result 1, adds 100 and returns true. A mismatch sets result 0 and returns false, leaving
     * nextIndex unchanged.
     */
    private boolean checkChoice(int choice)
    {
    	if(choice == sortedValues[nextIndex]){
    		// -50 marks a value that has already been picked
    		values[selected]  = -50;
    		nextIndex++;
    	        if(nextIndex > sortedValues.length - 1){
    	        	result = 1;
    	        	score+=100;
    	        	
                    scoreText = "" + score;
    	        	
    	        	return true;
    	        } 
    	}else{ 
    		
    	      result = 0;	
          }
    	

    	return false;
		
	}

    
           
    
	/**
	 * In the dialog phases, a drag inside the band y 30..100 scrolls down when below the press
	 * point and up when above it; play and finish phases ignore drags.
	 */
	final void onPointerDrag(int x, int y)
    { 
		switch(phase)
	    {
	    case 1:
	        if(x > 0 && x < 240 && y > 30 && y < 100)
	        {
	            if(y > touchStartY)
	            {
	                dialog.downPressed = true;
	                dialog.upPressed = false;
	                dirty = true;
	            }
	            if(y < touchStartY)
	            {
	                dialog.upPressed = true;
	                dialog.downPressed = false;
	                dirty = true;
	            }
	        }
	        break;

	    case 2:
	        if(x > 0 && x < 240 && y > 30 && y < 100)
	        {
	            if(y > touchStartY)
	            {
	                dialog.downPressed = true;
	                dialog.upPressed = false;
	                dirty = true;
	            }
	            if(y < touchStartY)
	            {
	                dialog.upPressed = true;
	                dialog.downPressed = false;
	                dirty = true;
	            }
	        }
	        break;

	    case 3:
	    	
	    	  break;

	    case 4:
	        break;
	    }
	
    }
    
		 
	
	final void recordTouchY(int x, int y)
    { 
		touchStartY = y;
		
    }
	   
	
	 /**
	  * Handles taps on release: in phases 1 and 2 the area around the sound icon, widened by 20
	  * pixels, advances the phase, and in phase 3 a tap selects and picks a number or opens the
	  * menu.
	  */
	 final void onPointerReleased(int x, int y) {
		 
			
	     switch(phase)
	     {
	     case 1:
	    	
	     if(x > 2 && x < 2 + soundIcon.getWidth() + 20 
        	 && y > 320 - soundIcon.getHeight() - 20 && y < 320){
    		 
    		 phase=2;
    		 dirty=true;			
			 phase = 2;
					
			 dialog = new DialogBox(strings.getString(34),(byte) 11,10,30,220,75);
			 dialog.setImages(backgroundImage, buttonImage);
			 GameCanvas.clearKeys(); 
    	 
         }
	     GameCanvas.clearKeys();
		break;
	     
	     case 2:
	    	 
	    	 if(x > 2 && x < 2 + soundIcon.getWidth() + 20 
	    	&& y > 320 - soundIcon.getHeight() - 20 && y < 320){
	    		 phase=3;	
					countdownDone = false;
	                // Setting lastTick here makes the first second of the countdown start at the
	                // tap.
	                this.lastTick = System.currentTimeMillis();
					System.gc();
	            
	    		 
	    	 } 
			break;
			
	      case 3:
	       
	    	  // Hit boxes extend 5 pixels around each label and are sized with font 3 and the text
	    	  // of values[i]; the first matching index wins.
	    	  if(x > labelX[0] - 5 && x < labelX[0] + 5 + FontRenderer.measureText(String.valueOf(values[0]), (byte) 3) 
	    		  && y > labelY[0] - 5 && y < labelY[0] + 5 + FontRenderer.getFontHeight(3)) {	    		  
	    		  touched=true;
	    		  selected = 0;
	     	}else 
		        if(x > labelX[1] - 5 && x < labelX[1] + 5 + FontRenderer.measureText(String.valueOf(values[1]), (byte) 3) 
		        	 && y > labelY[1] - 5 && y < labelY[1] + 5 + FontRenderer.getFontHeight(3)) {
		        	 touched=true;
		        	 selected = 1;
	            }else 
		            if(x > labelX[2] - 5 && x < labelX[2] + 5 + FontRenderer.measureText(String.valueOf(values[2]), (byte) 3) 
			        	 && y > labelY[2] - 5 
			             && y < labelY[2] + 5 + FontRenderer.getFontHeight(3)) {
		            	  touched=true;
	    		         selected = 2;
	     	}else 
		        if(x > labelX[3] - 5 
			        	 && x < labelX[3] + 5 + FontRenderer.measureText(String.valueOf(values[3]), (byte) 3) 
			        	 && y > labelY[3] - 5
			             && y < labelY[3] + 5 + FontRenderer.getFontHeight(3)) {
		        	 touched=true;
	    		 selected = 3;
	    	}else 
		        if(x > labelX[4] - 5 && x < labelX[4] + 5 + FontRenderer.measureText(String.valueOf(values[4]), (byte) 3) 
			        	 && y > labelY[4] - 5 && y < labelY[4] + 5 + FontRenderer.getFontHeight(3)) {
		        	 touched=true;
	    		         selected = 4;
	    	} else
		        if(x > 208 && x < 238 && y > 288 && y < 318)  {
		            if(GameCanvas.soundOn)
		            	owner.canvas.player.pause();	
		        	owner.canvas.showMenu();
		       } 
		        else
		        	{
	    		      touched=false;
	    		}
	    	  
	    	 // Taps on picked numbers or during the answer pause are ignored; otherwise the pick
	    	 // runs as in processInput.
	    	 if(touched && values[selected]==-50) break;
	    	 if(touched && !answered){
	    	  		for(int i=0;i<5;i++)
	    	       	  {
	    	          if(slotOrder[i]== selected) 
	    	         	  if(checkChoice(values[selected])){
	    	         		 lastMoveTime = System.currentTimeMillis();
	    	         	     break;}
	    	         	
	    	          }
	    			 touched=false;
	    	 }
	    	 GameCanvas.clearKeys();
	
	    	break;	
	    	
	     case 4:  
	     break;
	
	
	     }
	
	}
	 
	
	
	
}
