/*
 * Walks the hero in Cave 1: a wall stops a step down, walking left leaves to the world map (13),
 * re-entering restores the entrance x, and a seeded walk right meets a wild monster.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Walls stop the walker, open floor lets it pass, the left edge leads out, and walking meets wild monsters. */
public class DungeonTest extends GameHarness
{
    @Test
    public void wallsExitAndEncounter()
    {
        newGameInCave1();
        MapWalker walker = ((BattleMenu) field(game, "hero")).walker;
        int x = walker.x, y = walker.y;
        // Eight frames held move only one 4-pixel step, so a wall blocks the rest.
        hold(DOWN, 8);
        assertEquals(y + 4, walker.y);
        hold(LEFT, 3);
        waitFor(13);

        tap(FIRE);
        waitFor(15);
        assertEquals(x, walker.x);
        Monster wild = encounter(7);
        assertTrue(walker.x > x + 80);
        int species = BattleCanvas2.varTable[20];
        assertTrue(species > 10 && species <= 20);
        assertEquals(0, BattleCanvas2.varTable[9]);
        // The wild monster's level is the first spawnTable entry on its species card.
        assertEquals(game.monsterDb.monsters[species - 1].spawnTable[0], BattleCanvas2.varTable[21]);
        assertEquals(species, wild.index);
        assertEquals(BattleCanvas2.varTable[21], wild.level);
    }
}
