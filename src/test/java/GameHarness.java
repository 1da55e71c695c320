import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;

/**
 * Starts the MIDlet in MicroEmulator's headless host inside the test JVM (one game per test
 * class: Surefire forks a JVM per class) and plays it: keys go to the running canvas, scenes and
 * state are read back.
 */
public abstract class GameHarness
{
    // MicroEmulator's key codes: the arrows and fire map to the game actions, -6/-7 are the soft keys.
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static BattleCanvas2 game;

    @BeforeClass
    public static void startMidlet() throws Exception
    {
        if (game != null)
            return;
        org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320", "monsbattler" });
        for (int i = 0; i < 600 && (BattleCanvas2.midlet == null || BattleCanvas2.midlet.game == null); i++)
            Thread.sleep(50);
        game = BattleCanvas2.midlet.game;
    }

    static int scene()
    {
        return BattleCanvas2.sceneState[10];
    }

    static void waitFor(int scene)
    {
        for (int i = 0; i < 400 && scene() != scene; i++)
            pause(25);
        assertEquals("scene", scene, scene());
    }

    static void pause(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            fail(e.toString());
        }
    }

    /** A press and a release, then a few frames for the game to read them. */
    static void tap(int key)
    {
        game.keyPressed(key);
        game.keyReleased(key);
        pause(200);
    }

    static void hold(int key, int ms)
    {
        game.keyPressed(key);
        pause(ms);
        game.keyReleased(key);
        pause(120);
    }

    /** From the start: the more-games screen's left soft key hands over to the title. */
    static void toTitle()
    {
        for (int i = 0; i < 600 && !(BattleCanvas.running && game.audio.waitCount == 1); i++)
            pause(25);
        game.audio.keyPressed(SOFT_LEFT);
        waitFor(3);
        pause(200);
    }
}
