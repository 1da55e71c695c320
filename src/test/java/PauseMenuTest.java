import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The pause menu over the story: continue keeps the page, settings and help come back, main menu leaves. */
public class PauseMenuTest extends GameHarness
{
    @Test
    public void pauseMenuEntries()
    {
        toTitle();
        tap(RIGHT);
        tap(RIGHT);
        tap(FIRE);
        waitFor(7);
        tap(FIRE);
        assertEquals(3, BattleCanvas2.varTable[11]);
        tap(SOFT_LEFT);
        waitFor(35);
        tap(FIRE);
        waitFor(7);
        assertEquals(3, BattleCanvas2.varTable[11]);

        tap(SOFT_LEFT);
        waitFor(35);
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        waitFor(39);
        tap(SOFT_LEFT);
        waitFor(35);
        tap(DOWN);
        tap(FIRE);
        waitFor(4);
        tap(SOFT_LEFT);
        waitFor(35);
        tap(UP);
        tap(UP);
        tap(FIRE);
        waitFor(3);
    }
}
