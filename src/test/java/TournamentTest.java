import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J12: the fee answers unpaid and entry is refused; behind it four won matches give the town's badge, held from then on. */
public class TournamentTest extends GameHarness
{
    static void payFee()
    {
        tap('1');
        for (int i = 0; i < 80 && !(BattleCanvas.running && game.config.waitCount == 1); i++)
            pause(25);
        tap(SOFT_LEFT);
    }

    @Test
    public void feeLossAndBadge()
    {
        newGame(1);
        BattleMenu hero = (BattleMenu) field(game, "player2");
        tap(FIRE);
        waitFor(17);
        tap('3');
        waitFor(25);
        payFee();
        for (int i = 0; i < 80 && game.config.stage != 3; i++)
            pause(25);
        tap(SOFT_RIGHT);
        frames(4);
        assertEquals(0, game.config.paymentResult);
        assertEquals(25, scene());

        org.microemu.cldc.sms.Connection.paid = true;
        payFee();
        for (int match = 0; match < 4; match++)
        {
            waitFor(26);
            while (scene() == 26)
                tap(FIRE);
            waitFor(29);
            frames(2);
            BattleCanvas2.rng.setSeed(3);
            while (ready())
                command(0, hero.currentAp >= 30 ? 2 : 0);
            waitFor(30);
            while (scene() == 30)
                tap(FIRE);
        }
        waitFor(26);
        while (BattleCanvas2.varTable[26] == -1)
            tap(FIRE);
        assertEquals(1, BattleCanvas2.varTable[26]);
        tap(FIRE);
        waitFor(17);
        assertEquals(1, hero.unlockedSlots);

        tap('3');
        waitFor(25);
        payFee();
        frames(40);
        assertEquals(25, scene());
        assertTrue(((SpeechBox) game.battleField).current == 14);
    }
}
