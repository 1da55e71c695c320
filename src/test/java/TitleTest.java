import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The title's entries cycle (continue skipped without a save), open their scenes, and the left soft key quits. */
public class TitleTest extends GameHarness
{
    @Test
    public void entriesCycleOpenAndQuit()
    {
        toTitle();
        int[] right = { 7, 0, 2, 3 };
        for (int entry : right)
        {
            tap(RIGHT);
            assertEquals(entry, BattleCanvas2.varTable[0]);
        }
        tap(LEFT);
        tap(LEFT);
        assertEquals(0, BattleCanvas2.varTable[0]);
        // The title comes back on entry 6 each time; left from there: 5 exit, 4 about, 3 help, 2 sound.
        int[][] opens = { { RIGHT, 1, 39 }, { LEFT, 3, 4 }, { LEFT, 2, 40 } };
        for (int[] open : opens)
        {
            for (int i = 0; i < open[1]; i++)
                tap(open[0]);
            tap(FIRE);
            waitFor(open[2]);
            tap(SOFT_LEFT);
            waitFor(3);
        }
        tap(SOFT_LEFT);
        pause(300);
        assertTrue(destroyed());
    }
}
