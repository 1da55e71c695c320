import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The battle rules without a screen: damage and heal in receiveAttack, exp and level growth. */
public class BattleRulesTest
{
    // A level-1 unit: attack 10, magic 100, defence 10, HP 100 of 100.
    private static UnitGroup unit()
    {
        UnitGroup u = new UnitGroup(null);
        u.reset();
        return u;
    }

    // Hits t with a status-0 skill (no roll) of the given element, effect and power; returns HP lost.
    private static int hit(UnitGroup a, UnitGroup t, int element, int effect, int power)
    {
        a.skill = new GameInfo();
        a.skill.parse("0,S," + element + "," + effect + ",0,0,0,0,3,5," + power + ",0,0");
        int hp = t.currentHp;
        t.receiveAttack(a);
        return hp - t.currentHp;
    }

    @Test
    public void physicalDamage()
    {
        UnitGroup a = unit(), t = unit();
        assertEquals(20, hit(a, t, 1, 1, 20));  // 10 + 20 - 10
        t.defense = 50;
        assertEquals(1, hit(a, t, 1, 1, 20));   // -20 is raised to 1
        a.ignoresDefense = true;
        assertEquals(30, hit(a, t, 1, 1, 20));  // defence ignored
        assertEquals(0, hit(a, t, 1, 1, 0));    // power 0 deals 0 even though 10 + 0 - 0 = 10
        a.ignoresDefense = false;
        t.evaded = true;
        assertEquals(0, hit(a, t, 1, 1, 20));
    }

    @Test
    public void magicDamageAndGrades()
    {
        UnitGroup a = unit(), t = unit();
        t.maxHp = 999;
        t.currentHp = 999;
        t.grades[0] = 'C';
        t.grades[1] = 'A';
        t.grades[2] = 'B';
        assertEquals(110, hit(a, t, 3, 2, 20)); // 100 + 20 - 10, 'B' is neutral
        assertEquals(220, hit(a, t, 2, 2, 20)); // grades[element - 1] 'A' doubles
        assertEquals(55, hit(a, t, 1, 2, 20));  // 'C' halves
        assertEquals(110, hit(a, t, 5, 2, 20)); // element 5 has no grade
        t.defense = 119;
        assertEquals(1, hit(a, t, 1, 2, 20));   // 1 halved to 0, then raised to 1
    }

    @Test
    public void healClampsAtMax()
    {
        UnitGroup a = unit(), t = unit();
        t.currentHp = 50;
        assertEquals(-30, hit(a, t, 1, 3, 30));
        assertEquals(-20, hit(a, t, 1, 3, 30)); // 110 is clamped to 100
    }

    @Test
    public void expAndLevels()
    {
        UnitGroup u = unit();
        assertEquals(5, u.requiredExp());
        assertFalse(u.addExp(4));
        assertTrue(u.addExp(75));               // several levels at once, 79 is one short of level 5
        assertEquals(4, u.level);
        assertTrue(u.addExp(1));
        assertEquals(5, u.level);
        assertEquals(80, u.exp);                // exp is a running total
        assertEquals(125, u.requiredExp());
        assertEquals(14, u.attack);             // +1 per level
        assertEquals(14, u.defense);
        assertEquals(64, u.agility);
        assertEquals(108, u.magic);            // +2 per level
        assertEquals(140, u.maxHp);             // +10 per level
        assertEquals(140, u.maxAp);

        u.addExp(1000000);                      // stops at 50
        assertEquals(50, u.level);
        assertEquals(-1, u.requiredExp());
        assertFalse(u.addExp(5));
        assertEquals(1000080, u.exp);           // nothing added at 50
    }

    @Test
    public void levelGrowthIsCapped()
    {
        UnitGroup u = unit();
        u.level = 45;
        u.attack = 95;
        u.maxHp = 995;
        u.magic = 990;
        u.advanceLevels(10);
        assertEquals(50, u.level);
        assertEquals(99, u.attack);
        assertEquals(999, u.maxHp);
        assertEquals(999, u.magic);
        assertEquals(200, u.maxAp);
        assertEquals(70, u.agility);

        // A boss keeps max HP up to 9999.
        UnitGroup b = unit();
        b.boss = true;
        b.maxHp = 995;
        b.advanceLevels(1);
        assertEquals(1005, b.maxHp);
    }

    // A sprite of the given size, as BattleCanvas2.images holds them.
    private static javax.microedition.lcdui.Image sprite(final int width, final int height)
    {
        return new javax.microedition.lcdui.Image()
        {
            public int getWidth()
            {
                return width;
            }

            public int getHeight()
            {
                return height;
            }
        };
    }

    @Test
    public void attackEffectsOnSpritesOfOtherSizes()
    {
        // A trainer on the right side: the trainer art is 48 wide and 60 high.
        BattleCanvas2.images = new javax.microedition.lcdui.Image[56];
        BattleCanvas2.images[42] = sprite(48, 60);
        UnitGroup a = unit(), t = unit();
        a.skill = new GameInfo();
        a.skill.parse("0,S,1,1,1,0,0,0,3,5,20,0,0");   // pattern 1: one projectile
        t.onLeft = false;
        t.drawX = 150;
        t.drawY = 80;
        StageEffects effect = new StageEffects();
        effect.init(a, t);
        effect.items[0][3] = 80 + 30 - 15;              // the item's centre is 30 px down
        effect.items[0][2] = 150 + 40 - 15;             // and 40 px in
        effect.isPlaying();
        assertTrue(effect.flashing);
        effect.items[0][2] = 150 + 54 - 15;             // 54 px in: past the width, within the height
        effect.isPlaying();
        assertFalse(effect.flashing);

        // Pattern 11 spreads its items over the target's height above 30 px: none on a 30-px sprite.
        BattleCanvas2.images[42] = sprite(48, 30);
        BattleCanvas2.rng = new java.util.Random(1);
        a.skill.parse("0,S,1,1,11,0,0,0,3,5,20,0,0");
        effect.init(a, t);
        assertEquals(94, effect.items[11][3]);
    }
}
