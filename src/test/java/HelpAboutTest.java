import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Help pages of exp.csv bounded by the page count, the about page, both back to the title. */
public class HelpAboutTest extends GameHarness
{
    @Test
    public void helpPagesAreBoundedAndAboutWraps()
    {
        toTitle();
        for (int i = 0; i < 3; i++)
            tap(LEFT);
        tap(FIRE);
        waitFor(4);
        assertEquals(4, BattleCanvas2.varTable[4]);
        tap(UP);
        assertEquals(1, BattleCanvas2.varTable[3]);
        for (int i = 0; i < 3; i++)
            tap(DOWN);
        assertEquals(3, BattleCanvas2.varTable[3]);
        tap(SOFT_LEFT);
        waitFor(3);

        tap(LEFT);
        tap(LEFT);
        tap(FIRE);
        waitFor(40);
        tap(DOWN);
        assertEquals(0, game.aboutIndex);
        tap(SOFT_LEFT);
        waitFor(3);
    }
}
