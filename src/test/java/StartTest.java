/*
 * Checks that loading reaches the title, then browses the mode-1 game list and follows a link. A
 * second test loads a CSV whose last line has no line break.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Loading, the more-games screen, "进入" to the title; the title's entry 6 shows it again in mode 1. */
public class StartTest extends GameHarness
{
    @Test
    public void startReachesTitleAndModeOneSkipsThisGame()
    {
        toTitle();
        assertEquals(100, BattleCanvas2.sceneState[9]);
        assertEquals(6, BattleCanvas2.varTable[0]);
        tap(FIRE);
        MainMenuScreen screen = game.mainMenu;
        // Waits until the canvas runs and the screen's wait count reaches 1.
        while (!(BattleCanvas.running && screen.waitCount == 1))
            pause(25);
        assertEquals(1, screen.mode);
        int seen = 0;
        for (int i = 0; i < 4; i++)
        {
            tap(i < 2 ? RIGHT : LEFT);
            assertTrue(screen.selectedId != screen.gameId - 1);
            // Bits 1 and 2 make 6, so only ids 1 and 2 appear.
            seen |= 1 << screen.selectedId;
        }
        assertEquals(6, seen);
        tap(SOFT_LEFT);
        // The selected game's id is appended to the request, and the app is then destroyed.
        assertEquals("http://portal.example/game/gameindex.jsp?groupid=demo" + screen.gameIds[screen.selectedId], hostRequests.get(0));
        assertTrue(destroyed());
    }

    @Test
    public void csvLastLineWithoutBreak()
    {
        CsvTable table = new CsvTable();
        table.load("nobreak");
        assertEquals(2, table.rowCount);
        assertEquals("d", table.getField(1, 1));
    }
}
