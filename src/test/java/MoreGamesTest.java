import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The more-games screen at start (mode 0): browsing changes the left key to download, and "更多" opens the group's page and quits. */
public class MoreGamesTest extends GameHarness
{
    @Test
    public void browseThenGroupPage()
    {
        while (!(BattleCanvas.running && game.mainMenu.waitCount == 1))
            pause(25);
        tap(RIGHT);
        assertEquals(1, game.mainMenu.selectedId);
        assertEquals("下载", game.mainMenu.pendingText);
        assertEquals("更多", game.mainMenu.lastText);
        tap(SOFT_RIGHT);
        assertEquals("http://portal.example/game/gameindex.jsp?groupid=demo", hostRequests.get(0));
        assertTrue(destroyed());
    }
}
