import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The fee answers unpaid and entry is refused; behind it a lost match returns to the town,
 * four won matches give a town's badge (held from then on), and with the four badges the world
 * hall leads to the ending, which marks the hero's element cleared.
 */
public class TournamentTest extends GameHarness
{
    static BattleMenu hero;

    static void payFee()
    {
        tap('1');
        for (int i = 0; i < 80 && !(BattleCanvas.running && game.config.waitCount == 1); i++)
            pause(25);
        tap(SOFT_LEFT);
    }

    /** Through the speeches into the next match, with the random source seeded. */
    static void startMatch(long seed)
    {
        while (scene() == 26 || scene() == 18)
            tap(FIRE);
        waitFor(29);
        frames(2);
        BattleCanvas2.rng.setSeed(seed);
    }

    /** Magic while the AP lasts, else Attack, each aimed at the trainer's monster. */
    static void winMatch(long seed)
    {
        startMatch(seed);
        while (ready())
            command(0, hero.currentAp >= 30 ? 2 : 0, true);
        waitFor(30);
        while (scene() == 30)
            tap(FIRE);
    }

    /** From the world map on a town: past its rest message to the tournament desk, and the fee. */
    static void enterTournament()
    {
        tap(FIRE);
        waitFor(17);
        tap(FIRE);
        tap('3');
        waitFor(25);
        payFee();
    }

    /** From the world map on a town: its tournament, four won matches, the badge shown and held. */
    static void winBadge(int badge)
    {
        enterTournament();
        for (int match = 0; match < 4; match++)
        {
            waitFor(26);
            winMatch(3);
        }
        waitFor(26);
        while (BattleCanvas2.varTable[26] == -1)
            tap(FIRE);
        assertEquals(badge, BattleCanvas2.varTable[26]);
        tap(FIRE);
        waitFor(17);
        assertTrue(hero.isItemApplied(badge - 1));
    }

    @Test
    public void feeLossBadgesAndEnding()
    {
        newGame(1);
        hero = (BattleMenu) field(game, "hero");
        // Town 4 (two places left of Town 1): the fee answers unpaid.
        tap(LEFT);
        tap(LEFT);
        enterTournament();
        for (int i = 0; i < 80 && game.config.stage != 3; i++)
            pause(25);
        tap(SOFT_RIGHT);
        frames(4);
        assertEquals(0, game.config.paymentResult);
        assertEquals(25, scene());

        // Behind the check: the level-3 monster only tackles the trainer, and the first match is lost.
        org.microemu.cldc.sms.Connection.paid = true;
        payFee();
        waitFor(26);
        startMatch(3);
        while (ready())
            command(1, 0);
        waitFor(31);
        while (scene() != 17)
            tap(FIRE);
        assertEquals(0, hero.unlockedSlots);

        tap('4');
        waitFor(13);
        tap(RIGHT);
        tap(RIGHT);
        winBadge(1);
        tap('3');
        waitFor(25);
        payFee();
        frames(40);
        assertEquals(25, scene());
        assertTrue(((SpeechBox) game.speechBox).current == 14);
        tap('2');
        waitFor(17);
        for (int badge = 2; badge <= 4; badge++)
        {
            tap('4');
            waitFor(13);
            tap(RIGHT);
            tap(RIGHT);
            winBadge(badge);
        }

        // The world hall shows with the four badges, after Town 4.
        tap('4');
        waitFor(13);
        tap(RIGHT);
        tap(RIGHT);
        assertEquals(8, BattleCanvas2.varTable[7]);
        tap(FIRE);
        waitFor(18);
        for (int match = 0; match < 4; match++)
            winMatch(3);
        while (scene() == 18)
            tap(FIRE);
        waitFor(10);
        while (scene() == 10)
            tap(FIRE);
        // The parade shows each member with its stat page for a while.
        waitFor(11);
        waitFor(12);
        assertTrue(hero.isLearned(1));
        tap(FIRE);
        waitFor(3);

        // A new game after the clear keeps the hero and the mark, and starts the badges over.
        int level = hero.level;
        newGameFromTitle(2);
        assertEquals(level, hero.level);
        assertEquals(2, hero.element);
        assertEquals(0, hero.unlockedSlots);
        assertTrue(hero.isLearned(1));
    }
}
