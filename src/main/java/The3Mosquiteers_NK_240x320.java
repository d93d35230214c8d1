import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class The3Mosquiteers_NK_240x320 extends MIDlet 
{
    // Main variables
    GameCanvas canvas;

    public The3Mosquiteers_NK_240x320() 
    {
        canvas = new GameCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
    }

    public final void startApp() {}

    public final void pauseApp() {}

    public final void destroyApp(boolean bUncond) 
    {
        // Writes the unlocked level, the sound setting and the score table to the record store.
        MenuScreen.scoreStore.release();
    }

    public final void exit() 
    {
        destroyApp(true);
        notifyDestroyed();
    }       
}
