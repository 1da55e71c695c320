/*
 * MIDlet entry point. It creates the game canvas, makes it the current display, and starts the
 * canvas on its own thread. The platform's start and pause calls are passed on as resumeGame and
 * pauseGame.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class monsbattler extends MIDlet
{

    public monsbattler()
    {
        game = BattleCanvas2.create(this);
        Display.getDisplay(this).setCurrent(game);
        System.out.println(new StringBuffer(" here monsbattler()").append(game).toString());
        new Thread(game).start();
    }

    public void startApp()
    {
        game.resumeGame();
    }

    public void destroyApp(boolean unconditional)
        throws MIDletStateChangeException
    {
    }

    public void pauseApp()
    {
        game.pauseGame();
    }

    /**
     * Asks the platform to end the MIDlet through notifyDestroyed, after a garbage collection.
     */
    public final void quit()
    {
        try
        {
            System.gc();
            destroyApp(false);
            notifyDestroyed();
        }
        catch(MIDletStateChangeException e) { }
    }

    public BattleCanvas2 game;
}
