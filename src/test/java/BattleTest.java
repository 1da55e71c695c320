/*
 * Plays two wild battles in Cave 1: a monster skill that cannot be used is refused, the first wild
 * monster is weakened and captured into the party, and the second is beaten for gold and exp.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Wild battles played by commands: the AP check, capture of a weakened monster, victory rewards. */
public class BattleTest extends GameHarness
{
    @Test
    public void refuseShortApCaptureAndWin()
    {
        newGameInCave1();
        BattleMenu hero = (BattleMenu) field(game, "hero");
        Monster wild = encounter(11);

        ready();
        // Page 1 entry 2 is a monster skill; the checks below expect the battle to stay waiting
        // for a command with no skill stored.
        command(1, 2);
        frames(3);
        assertEquals(0, BattleCanvas2.varTable[17]);
        assertEquals(0, hero.skillId);

        capture(wild);
        assertEquals(2, hero.memberCount);
        assertEquals(wild.index, hero.memberAt(1).index);
        tap(FIRE);
        while (scene() == 30)
            tap(FIRE);
        waitFor(15);

        wild = encounter(7);
        CardData card = game.monsterDb.monsters[wild.index - 1];
        int gold = hero.gold, exp = hero.exp;
        while (ready())
            command(0, 0);
        waitFor(30);
        // Both rewards are the wild monster's level times the per-level values on its species
        // card.
        assertEquals(wild.level * card.expPerLevel, BattleCanvas2.varTable[23]);
        assertEquals(wild.level * card.goldPerLevel, BattleCanvas2.varTable[24]);
        assertEquals(gold + BattleCanvas2.varTable[24], hero.gold);
        assertEquals(exp + BattleCanvas2.varTable[23], hero.exp);
    }
}
