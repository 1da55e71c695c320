/*
 * Goes from the title through hero setup, checks that a stray key is ignored and the chosen
 * element builds a one-member party, then moves on the world map and enters a town (17).
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A new game builds the party from the chosen element; the world map moves and enters a town. */
public class NewGameTest extends GameHarness
{
    @Test
    public void setupIgnoresOtherKeysAndBuildsTheParty()
    {
        toTitle();
        toSetup();
        // '7' is no setup choice, so varTable[12] stays 0.
        tap('7');
        assertEquals(0, BattleCanvas2.varTable[12]);
        tap('1');
        tap('5');
        assertEquals(1, BattleCanvas2.varTable[12]);
        tap('2');
        assertEquals(2, BattleCanvas2.varTable[14]);
        tap('1');
        waitFor(9);
        BattleMenu hero = (BattleMenu) field(game, "hero");
        assertEquals(1, hero.memberCount);
        // Choosing element 2 gives a level-3 starter of species 11.
        assertEquals(11, hero.activeMember().index);
        assertEquals(3, hero.activeMember().level);
        assertEquals(2, hero.element);
        while (scene() == 9)
            tap(FIRE);
        waitFor(13);

        int place = BattleCanvas2.varTable[7];
        // Right moves to the next place and down returns to the previous one.
        tap(RIGHT);
        assertEquals(place + 1, BattleCanvas2.varTable[7]);
        tap(DOWN);
        assertEquals(place, BattleCanvas2.varTable[7]);
        tap(FIRE);
        waitFor(17);
    }
}
