import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A wild battle the hero loses ends in game over (33), then the title. */
public class DefeatTest extends GameHarness
{
    static boolean reached(int key, MapWalker walker, int to)
    {
        return key == RIGHT ? walker.x >= to : key == UP ? walker.y <= to : walker.y >= to;
    }

    /** Holds the key until the walker gets to the line, or a battle starts; battles outside the far zone (3) are fled. */
    static void walk(int key, MapWalker walker, int to)
    {
        while (!reached(key, walker, to) && scene() != 29)
        {
            key(key, true);
            for (int i = 0; i < 6000 && scene() == 15 && !reached(key, walker, to); i++)
                pause(5);
            key(key, false);
            frames(2);
            if (scene() != 15)
            {
                waitFor(29);
                frames(2);
                if (BattleCanvas2.varTable[9] == 3)
                    return;
                while (ready())
                    command(0, 3);
                waitFor(15);
            }
        }
    }

    @Test
    public void lostBattleEndsTheGame()
    {
        newGame(1);
        // Cave 4 (map 3): its top right page is zone 3, with level-10 monsters.
        tap(LEFT);
        tap(FIRE);
        waitFor(15);
        BattleMenu hero = (BattleMenu) field(game, "hero");
        BattleCanvas2.rng.setSeed(1);
        walk(RIGHT, hero.walker, 496);
        while (scene() != 29)
        {
            walk(UP, hero.walker, 24);
            walk(DOWN, hero.walker, 150);
        }
        assertEquals(3, BattleCanvas2.varTable[9]);
        while (ready())
            command(hero.hasActive() && hero.activeMember().isAlive() ? 1 : 0, 0);
        assertEquals(0, hero.currentHp);
        waitFor(31);
        while (scene() == 31)
            tap(FIRE);
        waitFor(33);
        tap(FIRE);
        waitFor(3);
    }
}
