/*
 * Routes the game loop and pointer events to one of four screens selected by state, and keeps four
 * static integer counters shared across screens. switchTo(1..4) creates the matching screen and
 * sets state to 5..8. update, advance, render and the pointer methods then forward to that screen,
 * and releaseScreen with the same index frees it and requests garbage collection. GameScreen2
 * reads counter 2 and stores its score in counter 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenManager
    implements Scene
{

    /**
     * Static, so screens read and write them through getCounter and setCounter without a manager
     * reference; initAssets and reset replace them with zeros.
     */
    private static int counters[];
    GameCanvas canvas;
    public static boolean loaded;
    MathGame firstScreen;
    GameScreen secondScreen;
    PlayScreen thirdScreen;
   GameScreen2 gameScreen;
    private Image hudIcon;
    public  int state;
	
    /**
     * State 5 routes to firstScreen, which only switchTo(1) creates, so switchTo must run before
     * update or render.
     */
    public ScreenManager(GameCanvas canvas)
    {
        this.canvas = canvas;
        initAssets();
        state = 5;
        Localizer.getInstance();
        
    }

    private void initAssets()
    {
        counters = new int[4];
        for(int i = 0; i < 4; i++)
            counters[i] = 0;

        hudIcon = Assets.getImage(Assets.HUD_ICON);
        // These calls load images into Assets ahead of use; only the HUD icon is kept here.
        Assets.getImage(Assets.PRELOADED_IMAGE_1);	
    	Assets.getImage(Assets.PRELOADED_IMAGE_2);
    	Assets.getImage(Assets.PRELOADED_IMAGE_3);
    	Assets.getImage(Assets.PRELOADED_IMAGE_4);
        
    }

    /**
     * Returns 0 for an index outside 0..3 instead of throwing.
     */
    public static int getCounter(int index)
    {
        for(int i = 0; i < 4; i++)
            if(i == index)
                return counters[i];

        return 0;
    }

    /**
     * An index outside 0..3 is ignored.
     */
    public static void setCounter(int index, int value)
    {
        for(int i = 0; i < 4; i++)
            if(i == index)
                counters[i] = value;

    }

    /**
     * Zeroes every counter; GameScreen2 calls it during its finish sequence when
     * MenuScreen.actionPending is set.
     */
    public final void reset()
    {
        counters = new int[4];
        for(int i = 0; i < 4; i++)
            counters[i] = 0;

        hudIcon = Assets.getImage(Assets.HUD_ICON);
    }

    /**
     * Per-frame input step, as opposed to advance, which passes the elapsed time to the screen.
     */
    public final void update()
    {
        switch(state)
        {
        case 5:
            firstScreen.handleInput();
            break;

        case 6:
            secondScreen.update();
            break;

        case 7:
            thirdScreen.update();
            break;
        case 8:
            gameScreen.processInput();
            break;
      
        }
    }

    public final void advance(long delta)
    {
        switch(state)
        {
        case 5:
            firstScreen.update(delta);
            break;

        case 6:
            secondScreen.tick(delta);
            break;

        case 7:
            thirdScreen.tick(delta);
            break;
        case 8:
            gameScreen.update(delta);
            break;
      
        }
    }

    /**
     * Each screen is drawn first, then the HUD icon goes in the bottom-right corner of a 240 by
     * 320 area, 2 pixels from the right edge, only when that screen's state or phase is 3.
     */
    public final void render(Graphics g)
    {
        switch(state)
        {
        case 5:
            firstScreen.render(g);
            if(MathGame.state == 3)
                g.drawImage(hudIcon, 240 - (hudIcon.getWidth() + 2), 320 - hudIcon.getHeight(), 0);
            break;

        case 6:
            secondScreen.paint(g);
            if(secondScreen.state == 3)
                g.drawImage(hudIcon, 240 - (hudIcon.getWidth() + 2), 320 - hudIcon.getHeight(), 0);
            break;

        case 7:
            thirdScreen.render(g);
            if(thirdScreen.state == 3)
                g.drawImage(hudIcon, 240 - (hudIcon.getWidth() + 2), 320 - hudIcon.getHeight(), 0);
            break;
        case 8:
            gameScreen.paint(g);
            if(gameScreen.phase == 3)
                g.drawImage(hudIcon, 240 - (hudIcon.getWidth() + 2), 320 - hudIcon.getHeight(), 0);
            break;
       
        }
    }

    /**
     * Maps screen numbers 1..4 to internal states 5..8; the previous screen object is not released
     * here.
     */
    public final void switchTo(int state)
    {
        switch(state)
        {
        case 1:
            this.state = 5;
            firstScreen = new MathGame(this);
            break;

        case 2:
            this.state = 6;
            secondScreen = new GameScreen(this);
            break;

        case 3:
            this.state = 7;
            thirdScreen = new PlayScreen(this);
            break;
        case 4:
            this.state = 8;
            gameScreen = new GameScreen2(this);
            break;
         
        }
    }

    /**
     * Indices match switchTo; the screen at that index must exist, since its field is dereferenced
     * before being cleared.
     */
    public final void releaseScreen(int index)
    {
        switch(index)
        {
        case 1:
            firstScreen.releaseResources();
            firstScreen = null;
            break;

        
        case 2:
            secondScreen.release();
            secondScreen = null;
            break;

        case 3:
            thirdScreen.releaseResources();
            thirdScreen = null;
            break;
        case 4:
            gameScreen.release();
            gameScreen = null;
            break;
         
        }
        System.gc();
    }
    
    final void onPointerDragged(int x, int y){
    	
    	   switch(state)
           {
           case 5:
        	   firstScreen.onPointerDrag(x, y);
               break;

           case 6:
        	   secondScreen.onDrag(x, y);
               break;

           case 7:
               thirdScreen.handleDrag(x, y);
               break;
           case 8:
               gameScreen.onPointerDrag(x, y);
               break;
            
           }
    } 
    
    /**
     * Except for GameScreen2, which only records the press y, each screen handles the press and
     * then runs its input step at once.
     */
    final void onPointerPressed(int x, int y){
     
    	   switch(state)
           {
           case 5:
        	    	 firstScreen.onPointerDown(x, y);
        	    	 firstScreen.handleInput();
            break;

           case 6:
        	   secondScreen.onPress(x, y);
        	   secondScreen.update();
            break;

           case 7:
        	   thirdScreen.handlePointerPressed(x, y);
        	   thirdScreen.update();
           break;
           case 8:
        	   gameScreen.recordTouchY(x, y);
               break;
             
           }
    }
    
    /**
     * Releases go to the screen and, except for GameScreen2, are followed by an immediate input
     * step.
     */
    final void onPointerReleased(int x, int y){
        
    	   switch(state)
        {
        case 5:
        	    	 firstScreen.onPointerUp(x, y);
        	    	 firstScreen.handleInput();
        	    	 if(MathGame.state == 3)
        	                return;
        	        else
            break;

        case 6:
        	
        		 secondScreen.onRelease(x, y);
        	     secondScreen.update();
            break;

        case 7:
    	      thirdScreen.handlePointerReleased(x, y);
    	      thirdScreen.update();
        	break;
        	
        case 8:
             
            gameScreen.onPointerReleased(x, y);
            break; 
       
        }
    }
}
