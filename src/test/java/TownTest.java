import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The first arrival restores the party, the library stores and returns a monster, the alliance buys and sells. */
public class TownTest extends GameHarness
{
    @Test
    public void restLibraryBuyAndSell()
    {
        // A capture battle (as in BattleTest) leaves a hurt party of two.
        newGameInCave1();
        BattleMenu hero = (BattleMenu) field(game, "hero");
        Monster wild = encounter(11);
        capture(wild);
        while (scene() != 15)
            tap(FIRE);
        // Seed 97 rolls no encounter in its first 333 steps: the walk back out stays peaceful.
        BattleCanvas2.rng.setSeed(97);
        walkWhileInDungeon(LEFT);
        waitFor(13);
        tap(DOWN);
        assertEquals(0, BattleCanvas2.varTable[7]);
        assertTrue(hero.memberAt(0).currentHp < hero.memberAt(0).maxHp || hero.memberAt(1).currentHp < hero.memberAt(1).maxHp);

        tap(FIRE);
        waitFor(17);
        for (int i = 0; i < 2; i++)
            assertEquals(hero.memberAt(i).maxHp, hero.memberAt(i).currentHp);
        frames(8);
        assertTrue(BattleCanvas2.varTable[10] > 0);
        tap(FIRE);
        assertEquals(-1, BattleCanvas2.varTable[10]);

        // Library: deposit the second member, then withdraw it.
        tap('1');
        waitFor(19);
        tap('1');
        waitFor(20);
        int[] stats = stats(hero.memberAt(1));
        tap(DOWN);
        tap(FIRE);
        assertEquals(1, hero.memberCount);
        assertEquals(stats[1], hero.storedLevel[stats[0] - 1]);
        tap('2');
        waitFor(21);
        tap(FIRE);
        assertEquals(2, hero.memberCount);
        assertEquals(0, hero.storedLevel[stats[0] - 1]);
        assertArrayEquals(stats, stats(hero.memberAt(1)));
        tap('3');
        waitFor(17);
        assertEquals(-1, BattleCanvas2.varTable[10]);

        // Alliance: buy the dearest item on sale until gold runs short, then sell one.
        tap('2');
        waitFor(22);
        tap('1');
        waitFor(23);
        byte[] slots = game.slots;
        int best = 0;
        for (int i = 1; i < 4; i++)
            if (game.monsterDb.items[slots[i] - 1].price > game.monsterDb.items[slots[best] - 1].price)
                best = i;
        for (int i = 0; i < best; i++)
            tap(DOWN);
        int item = slots[best] - 1, price = game.monsterDb.items[item].price;
        while (hero.gold >= price)
        {
            int gold = hero.gold, count = hero.itemCounts[item];
            tap(FIRE);
            assertEquals(gold - price, hero.gold);
            assertEquals(count + 1, hero.itemCounts[item]);
            tap(FIRE);
        }
        int gold = hero.gold, count = hero.itemCounts[item];
        tap(FIRE);
        assertEquals(10, game.speechBox.current);
        assertEquals(gold, hero.gold);
        assertEquals(count, hero.itemCounts[item]);

        tap('2');
        waitFor(24);
        tap(FIRE);
        assertEquals(gold + price / 2, hero.gold);
        assertEquals(count - 1, hero.itemCounts[item]);
    }

    private static int[] stats(Monster m)
    {
        return new int[] { m.index, m.level, m.attack, m.agility, m.defense, m.maxHp, m.exp };
    }

    @Test
    public void listAfterAnEmptyListStartsAtItsFirstEntry()
    {
        ListCursor cursor = new ListCursor();
        cursor.setNonEmpty(new byte[4], 4);
        cursor.setList(new byte[] { 3, 5 }, 2);
        assertEquals(3, cursor.selected());
    }
}
