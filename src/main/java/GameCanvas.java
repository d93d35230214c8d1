import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Runs the main loop: a thread calls repaint, and paint does input, update and draw in that order.
 */
public final class GameCanvas extends FullCanvas implements Runnable	
{	
	//Thread that drives the repaint loop
	Thread thread;
	
	//The application objects
	protected static MenuScreen menu;
	protected static The3Mosquiteers_NK_240x320 midlet;
	protected static GameScreen scene;	
	
	//Key manager
	static int pressed = 0;
	static int held = 0;
	int pendingPressed = 0;
	int pendingReleased = 0;
	
	//Flags for different game states
	static int state = 0;
	static boolean gameStarted;
	static byte nextState;
		
	/**
	* Constructor
	* @param midlet the MIDlet that shows this canvas
	*/
	public GameCanvas(The3Mosquiteers_NK_240x320 midlet)
	{
			GameCanvas.midlet = midlet;
			menu = new MenuScreen(this);
			thread = new Thread(this);
			thread.start();
	}
	
	/**
	* This canvas is shown
	*/	
	public final void showNotify()
	{	
	}

	/**
	* This canvas is hidden
	*/
	public final void hideNotify()
	{		
		// Drops back to the menu only when the game has started and the screen is in state 3.
		if(gameStarted)
		{
			//Game screen in state 3: fall back to the menu
			if(GameScreen.screenState == 3)
			{
				state = 0;
				MenuScreen.currentPage = 2;		
			}
		}
	}

	/**
	* The rendering method of the canvas.
	* It first latches the keys, then updates and renders the current state.
	*/
	public final void paint(Graphics g)
	{
		// Keys are latched before the update so one frame sees one fixed set of key events.
		latchKeys();		
		updateState();
		renderState(g);
	}

/**
* Renders the states
*/
	public final void renderState(Graphics g)
	{
		switch (state)
		{		
			case 0:
			menu.paintPage(g);			// paint menu
			break;
		
			case 1:			
			scene.paintFrame(g);			// paint game
			break;			
		}
	}
/**
* Repaints the canvas about every 60 milliseconds
*/
	public final void run()
	{		
		// Setting thread to something else ends this loop; nothing in the shown code does that.
		while(Thread.currentThread() == thread )
		{			
			try
			{
				long t1 = System.currentTimeMillis();
				//Repaint - call canvas rendering method periodically
				repaint();
				// Sleeps for the rest of a 60 ms frame; if repaint took more than 60 ms the
				// negative value throws, is caught, and the loop goes on.
				long t2 = System.currentTimeMillis();
				//game frame rate in milliseconds
				Thread.sleep(60 - (t2 - t1) );
			}catch(Exception e)
			{
				System.out.println("Exception in thread run");
			}
		}
	}

/**
* Updates the current state
*/
	public final void updateState()
	{		
		switch (state)
		{
			//MenuScreen - update the main menu
			case 0:			
			menu.updatePage();
			break;
			
			case 1:
				scene.updateScreen();
			break;
		
		}
	}
	
	public final void shutdown()
	{		
        MenuScreen.scoreStore.release();
		midlet.exit();
	}

	/**
	 * Key events
	 */
	protected final void keyPressed(int i)
	{
		// Key callbacks only OR into pending masks; pressed and held change only in latchKeys, on
		// the paint thread.
		pendingPressed |= keyToFlag(i);
	}

	protected final void keyReleased(int i)
	{
		pendingReleased |= keyToFlag(i);
	}

	public final void latchKeys()
	{
		// pressed keeps only this frame's new presses. held gains them and then loses released
		// keys, so a press and release in one frame leaves the key not held.
		pressed = pendingPressed;
		held |= pendingPressed;
		held &= (~pendingReleased);

		pendingPressed = 0;
		pendingReleased = 0;
	}	

	//Maps a key code to its bit flag
	public final static int keyToFlag(int i)
	{
		// Each key gets its own bit so several keys can be tested at once with a mask. Unmapped
		// codes give 0 and have no effect.
		switch ( i )		
		{
		case Canvas.KEY_NUM0:
			i = 0x00000001;
			break;

		case Canvas.KEY_NUM1:
			i = 0x00000002;
			break;

		case Canvas.KEY_NUM2:
			i = 0x00000004;
			break;

		case Canvas.KEY_NUM3:
			i = 0x00000008;
			break;

		case Canvas.KEY_NUM4:
			i = 0x00000010;
			break;

		case Canvas.KEY_NUM5:
			i = 0x00000020;
			break;

		case Canvas.KEY_NUM6:
			i = 0x00000040;
			break;

		case Canvas.KEY_NUM7:
			i = 0x00000080;
			break;

		case Canvas.KEY_NUM8:
			i = 0x00000100;
			break;

       case Canvas.KEY_NUM9:
			i = 0x00000200;
			break;

      // Negative codes are device soft and direction key codes, mapped to bits 0x400 through
      // 0x20000.
      case -1:
			i = 0x00000400;
			break;

	  case -2:
			i = 0x00000800;
			break;

	  case -3:
		    i = 0x00001000;
			break;

	  case -4:
		    i = 0x00002000;
			break;

	  case -5:
			i = 0x00004000;
			break;

	  case -6:
			i = 0x00008000;
			break;

      case -7:
			i = 0x00010000;
			break;

	  case -8:
			i = 0x00020000;
			break;

	  case Canvas.KEY_STAR:
			i = 0x00040000;
			break;

	  case Canvas.KEY_POUND:
			i = 0x00080000;
			break;

		default:
			i = 0x00000000;

		}
		return i;
	}
}
