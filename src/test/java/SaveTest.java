import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A healing item used from the status screen, and a dungeon save continued from the title. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest extends GameHarness
{
    static BattleMenu hero()
    {
        return (BattleMenu) field(game, "hero");
    }

    /** Place, walker, gold, items, and the hero's and members' index, level and HP. */
    static String snapshot()
    {
        BattleMenu hero = hero();
        StringBuilder s = new StringBuilder().append(BattleCanvas2.varTable[7]).append(' ').append(hero.walker.x).append(',')
                .append(hero.walker.y).append(' ').append(hero.gold).append(java.util.Arrays.toString(hero.itemCounts))
                .append(" hero ").append(hero.level).append('/').append(hero.currentHp).append(" members ").append(hero.memberCount);
        for (int i = 0; i < hero.memberCount; i++)
            s.append(' ').append(hero.memberAt(i).index).append('/').append(hero.memberAt(i).level).append('/').append(hero.memberAt(i).currentHp);
        return s.toString();
    }

    @Test
    public void a_fieldPotionHealsAndIsSpent()
    {
        newGame(1);
        BattleMenu hero = hero();
        // Town 1's alliance shop: with this seed the first item on sale is the Potion.
        BattleCanvas2.rng.setSeed(7);
        tap(FIRE);
        waitFor(17);
        tap('2');
        waitFor(22);
        tap('1');
        waitFor(23);
        tap(FIRE);
        assertEquals(1, hero.itemCounts[0]);
        tap('3');
        waitFor(17);
        tap('4');
        waitFor(13);

        // Cave 1: a won battle levels the hero up, so HP ends below the raised maximum.
        tap(RIGHT);
        tap(FIRE);
        waitFor(15);
        encounter(7);
        while (ready())
            command(0, 0);
        for (int i = 0; i < 30 && scene() != 15; i++)
            tap(FIRE);
        waitFor(15);
        int hp = hero.currentHp;
        assertTrue(hp < hero.maxHp);

        // Status, items page (2), fire opens the list, fire uses the Potion (heals 50).
        tap(SOFT_RIGHT);
        waitFor(16);
        for (int i = 0; i < 5 && hero.menuIndex != 2; i++)
            tap(DOWN);
        tap(FIRE);
        assertTrue(hero.inSubmenu);
        assertEquals(1, hero.cursor.selected());
        tap(FIRE);
        frames(2);
        for (int i = 0; i < 200 && BattleCanvas2.varTable[17] != 0; i++)
            frames(1);
        assertEquals(0, hero.itemCounts[0]);
        assertEquals(Math.min(hp + 50, hero.maxHp), hero.currentHp);
    }

    @Test
    public void b_dungeonSaveContinuesFromTitle()
    {
        // Starts in the status scene over Cave 1, where the first test ends; walks back towards the entrance and saves.
        BattleMenu hero = hero();
        assertEquals(16, scene());
        tap(SOFT_LEFT);
        waitFor(15);
        hold(LEFT, 16);
        tap(SOFT_RIGHT);
        waitFor(16);
        for (int i = 0; i < 5 && hero.menuIndex != 4; i++)
            tap(UP);
        tap(FIRE);
        assertEquals(Boolean.TRUE, field(game, "saveDone"));
        String saved = snapshot();

        // Change the game after the save: use the Beast Tonic dropped in the battle, walk out to the
        // world map, move to Town 1, then take the pause menu's "main menu" (1) to the title.
        tap(FIRE);
        for (int i = 0; i < 5 && hero.menuIndex != 2; i++)
            tap(UP);
        tap(FIRE);
        tap(FIRE);
        for (int i = 0; i < 200 && BattleCanvas2.varTable[17] != 0; i++)
            frames(1);
        tap(SOFT_LEFT);
        waitFor(15);
        walkWhileInDungeon(LEFT);
        waitFor(13);
        tap(LEFT);
        assertEquals(0, BattleCanvas2.varTable[7]);
        assertNotEquals(saved, snapshot());
        tap(SOFT_LEFT);
        waitFor(35);
        for (int i = 0; i < 5 && ((Integer) field(game, "menuSelection")).intValue() != 1; i++)
            tap(DOWN);
        tap(FIRE);
        waitFor(3);

        // The title has read the save: "continue" (1) follows "new game" (0), and resumes in the status scene over the cave.
        assertEquals(Boolean.TRUE, field(game, "hasSave"));
        for (int i = 0; i < 3; i++)
            tap(RIGHT);
        assertEquals(1, BattleCanvas2.varTable[0]);
        tap(FIRE);
        waitFor(16);
        assertEquals(15, BattleCanvas2.sceneState[11]);
        assertEquals(saved, snapshot());
        tap(SOFT_LEFT);
        waitFor(15);
        assertEquals(saved, snapshot());
    }
}
