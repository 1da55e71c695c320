import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;

/**
 * Starts the MIDlet in MicroEmulator's headless host inside the test JVM (one game per test
 * class: Surefire forks a JVM per class) and plays it: keys go to the running canvas, scenes and
 * state are read back.
 */
public abstract class GameHarness
{
    // MicroEmulator's key codes: the arrows and fire map to the game actions, -6/-7 are the soft keys.
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static BattleCanvas2 game;
    /** The URLs the MIDlet asked the host to open (platformRequest). */
    static final java.util.List<String> hostRequests = new java.util.Vector<String>();

    @BeforeClass
    public static void startMidlet() throws Exception
    {
        if (game != null)
            return;
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener()
        {
            public void showMessage(int level, String title, String text, Throwable throwable)
            {
                hostRequests.add(text.substring(text.indexOf(':') + 1).trim());
            }
        });
        org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320", "monsbattler" });
        for (int i = 0; i < 600 && (BattleCanvas2.midlet == null || BattleCanvas2.midlet.game == null); i++)
            Thread.sleep(50);
        game = BattleCanvas2.midlet.game;
    }

    static boolean destroyed()
    {
        for (int i = 0; i < 80 && org.microemu.MIDletBridge.getMIDletContext(BattleCanvas2.midlet) != null; i++)
            pause(25);
        return org.microemu.MIDletBridge.getMIDletContext(BattleCanvas2.midlet) == null;
    }

    /** Reads a private field of the running game's objects. */
    static Object field(Object owner, String name)
    {
        try
        {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    static int scene()
    {
        return BattleCanvas2.sceneState[10];
    }

    static void waitFor(int scene)
    {
        for (int i = 0; i < 1200 && scene() != scene; i++)
            pause(25);
        assertEquals("scene", scene, scene());
        // The scene number is set before the scene's enter handler runs: once the next frame
        // has begun, that handler is done.
        int frame = BattleCanvas2.sceneState[6];
        for (int i = 0; i < 200 && BattleCanvas2.sceneState[6] == frame; i++)
            pause(5);
    }

    static void pause(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            fail(e.toString());
        }
    }

    /** Keys go through the host's event queue to the canvas shown (BattleCanvas2.keyPressed/keyReleased in the game). */
    static void key(int key, boolean down)
    {
        org.microemu.DisplayAccess display = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess();
        if (down)
            display.keyPressed(key);
        else
            display.keyReleased(key);
    }

    /** A press and a release, then a few frames for the game to read them (or a while where another canvas is shown). */
    static void tap(int key)
    {
        key(key, true);
        key(key, false);
        frames(4);
    }

    static void hold(int key, int frames)
    {
        key(key, true);
        frames(frames);
        key(key, false);
        frames(3);
    }

    static void frames(int count)
    {
        int end = BattleCanvas2.sceneState[6] + count;
        for (int i = 0; i < 60 && (i < 6 || BattleCanvas2.sceneState[6] < end); i++)
            pause(25);
    }

    /** From the start: the more-games screen's left soft key hands over to the title. */
    static void toTitle()
    {
        for (int i = 0; i < 600 && !(BattleCanvas.running && game.mainMenu.waitCount == 1); i++)
            pause(25);
        tap(SOFT_LEFT);
        waitFor(3);
        pause(200);
    }

    static void newGame(int element)
    {
        toTitle();
        newGameFromTitle(element);
    }

    /** From the title: new game, through the story pages to the hero setup (8). */
    static void toSetup()
    {
        while (BattleCanvas2.varTable[0] != 0)
            tap(RIGHT);
        tap(FIRE);
        waitFor(7);
        while (scene() == 7)
            tap(FIRE);
        waitFor(8);
    }

    /** A new game played from the title: story pages, hero setup with the element, chat, up to the world map. */
    static void newGameFromTitle(int element)
    {
        toSetup();
        tap('1');
        tap('0' + element);
        tap('1');
        waitFor(9);
        while (scene() == 9)
            tap(FIRE);
        waitFor(13);
    }

    /** A new game with element 1, then from the world map into Cave 1, the place right of Town 1. */
    static void newGameInCave1()
    {
        newGame(1);
        tap(RIGHT);
        tap(FIRE);
        waitFor(15);
    }

    /** Holds the key while the dungeon (15) is shown: the walker walks until it leaves or a battle starts. */
    static void walkWhileInDungeon(int key)
    {
        key(key, true);
        for (int i = 0; i < 3000 && scene() == 15; i++)
            pause(10);
        key(key, false);
    }

    /** Walks right from the dungeon's entrance, with the random source seeded, until a wild battle starts. */
    static Monster encounter(long seed)
    {
        BattleCanvas2.rng.setSeed(seed);
        walkWhileInDungeon(RIGHT);
        waitFor(29);
        frames(2);
        return (Monster) field(game, "wildMonster");
    }

    /** Waits until the battle asks the player for a command; false once the battle is over. */
    static boolean ready()
    {
        while (BattleCanvas2.varTable[17] != 0 && scene() == 29)
            frames(1);
        return scene() == 29;
    }

    static void command(int page, int entry)
    {
        command(page, entry, false);
    }

    /** Picks a command: menu page (0 hero, 1 monster skills), entry, then fire; against a trainer, at it or at its monster. */
    static void command(int page, int entry, boolean atMonster)
    {
        BattleMenu hero = (BattleMenu) field(game, "hero");
        // The battle may end in the frames after the last effect: the keys then go nowhere.
        while (hero.menuIndex != page && scene() == 29)
            tap(DOWN);
        while (((Short) field(hero, "subIndex")).intValue() != entry && scene() == 29)
            tap(RIGHT);
        tap(FIRE);
        // Against a trainer the target is chosen too: up turns from the trainer (2) to its monster (3).
        if (BattleCanvas2.varTable[17] == 1)
        {
            if (atMonster && hero.actionType != 3)
                tap(UP);
            tap(FIRE);
        }
    }

    /** Weakens the wild monster with Attack and the monster's Tackle, then captures it (command 47). */
    static void capture(Monster wild)
    {
        BattleMenu hero = (BattleMenu) field(game, "hero");
        // Attack (46) takes 25 + attack - defence, Tackle (the monster's first skill) 6 + attack - defence.
        while (ready())
            if (wild.currentHp <= wild.maxHp / 10)
                command(0, 1);
            else
                command(wild.currentHp > 25 + hero.getAttack() - wild.getDefense() ? 0 : 1, 0);
        waitFor(32);
    }
}
