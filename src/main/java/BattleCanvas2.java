/*
 * Runs a full-screen MIDP game canvas on its own thread. run first loads resources in 50 numbered
 * steps while a splash image shows. It then loops at the frame rate in sceneState[5]: each frame
 * advances gameStage, latches keys, updates the current scene and waits for a paint it requested.
 * Scenes are numbered handlers that runScene calls with a phase (draw, update, enter, leave), and
 * changeScene moves between them while sceneState[10] and sceneState[11] hold the current and
 * previous scene ids. Drawing goes through the static graphics set in paint and an image cache,
 * key events from the UI thread are queued into per-frame bit masks, and progress is kept in a
 * record store as DataStream pages.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class BattleCanvas2 extends Canvas implements Runnable
{
    /**
     * Second screen that tournamentScene switches to. After BattleCanvas.waitUntilStopped returns,
     * a paymentResult above 0 lets the match go ahead, and any other value leaves the player in
     * the tournament menu.
     */
    public PaymentCanvas config;
    /**
     * Shown in mode 0 before loading starts and in mode 1 from title choice 6. Title choice 7
     * joins its baseUrl and groupId into the address it passes to platformRequest.
     */
    public MainMenuScreen mainMenu;
    /**
     * renderScreen(3) loads these from /207.png and /208.png on first use, and titleScene draws
     * them for choices 6 and 7. A failed load is ignored and leaves the field null.
     */
    public Image bannerImage = null;
    public Image bannerImage2 = null;
    /**
     * Save buffer. saveGame resets and fills it, and writeRecords stores its pages. loadGame
     * refills it from the records, resets it and reads the fields back in the order they were
     * written.
     */
    public DataStream stream = new DataStream();
    /**
     * Numbered scratch values shared by all scenes. Uses in this class: 0 title choice, 5 and 6
     * saved scene ids, 7 current place, 8 rank, 9 spawn band, 10 per-scene frame counter, 11
     * message row, 15 last place shown, 16 match number, 17 and 18 action states in battle, 19
     * steps since the last encounter, 20 and 21 wild monster values, 22 battle kind (0 field, 1
     * duel), 23 to 25 drops, 26 shield element, 27 victory page, 29 ending member, 30 record
     * cursor, 31 and 32 redraw flags.
     */
    public static int[] varTable;
    /**
     * Music bookkeeping. playingId and playState describe the last track started, while requestId
     * and requestMode describe the track that should play. Mode 2 starts with playTrack, mode 1
     * starts with playTrackLoop(id, 1), and 0 means none.
     */
    private int playingId;
    private int playState;
    private int requestId;
    private int requestMode;
    private boolean soundOn;
    /**
     * Set whenever the requested track should be started again. applyPending consumes it at most
     * once per frame.
     */
    private boolean needsUpdate;
    /**
     * While true, applyPending does not start music. clearHold resets it.
     */
    private boolean paused;
    private MidiPlayer player;
    /**
     * stopSound sets these. stopStart bounds its wait after stopping the player to 500 ms.
     */
    private boolean stopping;
    private long stopStart;
    /**
     * Created when scene 2 first enters the title. Every random choice draws from it: the title
     * party member, encounters, shop stock and the order of attacks in battle.
     */
    public static Random rng;
    /**
     * 0 after pauseGame, 1 at start or after resumeGame, 2 for the first frame after that, 3 while
     * running. paint draws only in stages 2 and 3.
     */
    public static int gameStage;
    public static monsbattler midlet;
    /**
     * 0 and 1 screen width and height, 2 and 3 play-area offset, 4 paint skip flag, 5 frames per
     * second, 6 frame counter, 7 paint handshake, 8 full-redraw flag, 9 loading percent, 10
     * current scene, 11 previous scene.
     */
    public static int[] sceneState;
    /**
     * The text baseline, clipping and frame pacing code compare this against fixed device names.
     */
    private static String platformName;
    /**
     * Holds the Graphics of the latest paint call. The static drawing helpers without a Graphics
     * parameter draw through it, so they belong in the draw phase of a scene.
     */
    public static Graphics graphics = null;
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Image cache with 56 slots. Slots below 38 keep their first image because loadImage skips
     * them; higher slots are reloaded on each call. Slot 36 is the background buffer, 37 the map
     * tiles, 47 to 49 scratch, 53 the splash and 55 the arrow strip.
     */
    public static Image[] images;
    /**
     * hasSave records that record 1 marks a save. hasSaveLoaded is set by the ending and cleared
     * by the world map and by loading step 32; while it is set, the title hides choice 1 and setup
     * can keep the party through setupTurn.
     */
    private boolean hasSave;
    private boolean hasSaveLoaded;
    /**
     * dialogText holds the help pages from the table "exp" and messageText holds the story rows
     * from "message". Scenes load these tables on entry and drop them by setting them to null.
     */
    private CsvTable dialogText;
    private CsvTable messageText;
    /**
     * Tables filled at loading steps 34 to 40, holding places, monsters, items and element names
     * that the scenes read.
     */
    public DataTables monsterDb;
    /**
     * hero is the player's side, with party, gold, items and map walker. rival is the tournament
     * team and wildMonster the field opponent; opponent points at whichever of the two the current
     * battle uses.
     */
    private BattleMenu hero;
    private UnitGroup rival;
    private Monster wildMonster;
    /**
     * One cursor shared by the library and shop lists and handed to hero at step 42. Each list
     * scene refills it on entry.
     */
    private ListCursor listCursor;
    private BattleUnit opponent;
    /**
     * Set when a duel is lost. The match and tournament talk scenes then pick the loss lines, and
     * the next FIRE after the speech leaves the tournament.
     */
    private boolean battleLost;
    /**
     * True while the field menu shows the save confirmation. The next FIRE or 5 clears it without
     * doing anything else.
     */
    private boolean saveDone;
    /**
     * Keeps the town's rest message and full restore from repeating. Leaving the town with key 4,
     * entering the title or finishing loading clears it.
     */
    private boolean restShown;
    /**
     * isWalkable sets this when a checked point lies on tile 0 or 36. mapScene clears it before
     * each move and allows corner sliding on a blocked vertical move only when it is set.
     */
    private boolean nearEdge;
    /**
     * Panel images built at loading steps 8 to 32. The Lit variants are drawn in mode 1, and
     * battleScene swaps one in to mark the target being chosen.
     */
    public FrameImageBuilder trainerPanel;
    public FrameImageBuilder monsterPanel;
    public FrameImageBuilder trainerPanelLit;
    public FrameImageBuilder monsterPanelLit;
    public FrameImageBuilder goldPanel;
    public FrameImageBuilder menuPanel;
    /**
     * Speech window used by the town, tournament and talk scenes. It is set up at step 46 with
     * this canvas and the tables.
     */
    public SpeechBox speechBox;
    /**
     * The four 1-based item ids the shop offers, refilled by shuffleSlots each time the town is
     * entered.
     */
    public byte[] slots;
    /**
     * Current field map indexed [column][row]: 45 x 39 tiles of 16 px, which is 720 x 624 px.
     * loadMap fills it.
     */
    public byte[][] mapTiles;
    /**
     * Attack effects. They are loaded by the field menu and battle scenes, and drawn in two layers
     * around the units.
     */
    public StageEffects stageEffects;
    /**
     * Per key code 0 to 63, the number of press or release toggles that updateKeys has not yet
     * applied. keyPending holds the state the next toggle applies, keyDown the state in this frame
     * and keyDownPrev the state in the last frame.
     */
    private static byte[] keyStates = new byte[64];
    private static long keyDown = 0L;
    private static long keyDownPrev = 0L;
    private static long keyPending = 0L;
    /**
     * keyPressed and keyReleased read only row 0, which holds the two soft key codes mapped to 60
     * and 61.
     */
    public int[][] softKeyCodes;
    /**
     * Vertical shift for the title labels and the title's bottom panel.
     */
    public int offsetY;
    /**
     * Pages of text for the about screen, selected by aboutIndex.
     */
    private String[][] aboutLines;
    public int aboutIndex;
    /**
     * Track id restored from a save, replaced by loadScene with 2 or 1 from the saved previous
     * scene.
     */
    public int resumeTrack;
    /**
     * Remembers which arrow pair battleScene last set, so it writes the frames only when that
     * choice changes.
     */
    public int arrowMode;
    /**
     * Highlighted entry of the pause menu, which lists menuItems.
     */
    private int menuSelection;
    private String[] menuItems;
    /**
     * The scene the pause menu was opened from. The pause menu draws it behind the box and returns
     * to it.
     */
    public int pausedScene;
    /**
     * Frame index into the arrow strip in images[55], 54 px per frame; -1 hides that corner.
     * changeScene resets both to -1 before setting them for each scene.
     */
    public int leftArrowFrame;
    public int rightArrowFrame;
    /**
     * CRC-32 lookup table, built once and shared by all instances.
     */
    public static long[] crcTable = null;
    /**
     * Four scratch bytes that appendCrc uses for a CRC in big-endian order.
     */
    public byte[] crcBuf;

    private void initSound(int unused)
    {
        // Resets the music state so nothing counts as requested or playing (ids -1), turns sound
        // on and creates the player. run calls this once after loading, and a failure here ends
        // the game with an alert.
        this.playState = 0;
        this.requestMode = 0;
        this.playingId = -1;
        this.requestId = -1;
        this.soundOn = true;
        this.player = new MidiPlayer();
    }

    private void requestTrack(int trackId, int mode)
    {
        // A repeated request for the track already requested is ignored, so scenes can call this
        // on every entry without restarting their music.
        if (this.requestId == trackId)
            return;
        // Stops what plays now. The new track only starts when applyPending runs at the end of the
        // frame.
        stopSound();
        this.requestId = trackId;
        this.requestMode = mode;
        this.needsUpdate = true;
    }

    private void stopSound()
    {
        // Nothing is stopped when nothing was started.
        if (this.playState == 0)
            return;
        this.stopping = true;
        this.playState = 0;
        this.player.stopPlayer();
        this.stopStart = System.currentTimeMillis();
        // Polls every 10 ms while stopping is set, for at most 500 ms after stopPlayer.
        while ((this.stopping) && (System.currentTimeMillis() - this.stopStart < 500L))
            try
            {
                Thread.sleep(10L);
            }
            catch (Throwable e)
            {
            }
    }

    private void toggleSound()
    {
        // Turning sound off stops the player at once. Turning it on only re-arms the current
        // request.
        if (this.soundOn)
        {
            this.soundOn = false;
            stopSound();
            return;
        }
        this.soundOn = true;
        // A play-once request (mode 1) is not restarted when sound is switched back on.
        if (this.requestMode == 1)
            return;
        this.needsUpdate = true;
    }

    private void clearHold()
    {
        // updateStage calls this when the game starts or resumes. It re-arms music only if nothing
        // is playing and the request is not a play-once track.
        if (!this.paused)
            return;
        this.paused = false;
        if ((this.playState != 0) || (this.requestMode == 1))
            return;
        this.needsUpdate = true;
    }

    private void applyPending()
    {
        // Runs once per frame from run after the scene update. needsUpdate is cleared before the
        // other checks, so a request skipped because sound is off or paused waits for toggleSound
        // or clearHold to set it again.
        if (!this.needsUpdate)
            return;
        this.needsUpdate = false;
        if (!this.soundOn)
            return;
        if (this.requestMode == 0)
            return;
        if (this.paused)
            return;
        try
        {
            // A player failure is swallowed and playingId and playState keep their old values.
            if (this.requestMode == 2)
                this.player.playTrack(this.requestId);
            else
                this.player.playTrackLoop(this.requestId, 1);
            this.playingId = this.requestId;
            this.playState = this.requestMode;
            return;
        }
        catch (Throwable e)
        {
        }
    }

    public static BattleCanvas2 create(monsbattler game)
    {
        // Reads the size of a throwaway canvas and discards the results before building the real
        // canvas.
        Displayable probe = new Canvas()
        {
            protected void paint(Graphics g)
            {
            }
        };
        probe.getWidth();
        probe.getHeight();
        return new BattleCanvas2(game);
    }

    private BattleCanvas2(monsbattler game)
    {
        String[] softKeyLabels = { "菜单", "确定", "返回", "退出", "放弃", "状态", "取消" };
        this.softKeyCodes = new int[][] { { -6, -7 }, { -6, -7, -11 }, { -21, -22 } };
        this.offsetY = 20;
        this.aboutLines = new String[][] { { "公司:示例游戏", "软件开发有限公司", "网址:www.studio.example", "客服电话:", "000-00000000", "00000000000", "版本号:1.0" } };
        this.aboutIndex = 0;
        this.resumeTrack = 0;
        this.arrowMode = 0;
        this.menuSelection = 0;
        this.menuItems = new String[] { "继续游戏", "主菜单", "设置", "帮助" };
        this.pausedScene = 0;
        // Full-screen mode is set before getWidth and getHeight are read, so sceneState[0] and [1]
        // hold the full-screen size.
        setFullScreenMode(true);
        midlet = game;
        this.config = new PaymentCanvas(midlet);
        this.config.setActive(false);
        this.mainMenu = new MainMenuScreen(midlet);
        // These arrays are static, so building a new canvas replaces the ones the static helpers
        // read.
        sceneState = new int[12];
        varTable = new int[33];
        this.mapTiles = new byte[45][39];
        this.slots = new byte[4];
        sceneState[11] = 0;
        sceneState[10] = 0;
        // Starts in loading scene 1 with gameStage 1, so the first updateStage forces a full
        // redraw. sceneState[5] is 25 frames per second, a 40 ms frame.
        gameStage = 1;
        sceneState[0] = getWidth();
        sceneState[1] = getHeight();
        sceneState[2] = 0;
        sceneState[3] = 0;
        sceneState[4] = 0;
        sceneState[5] = 25;
        sceneState[6] = 0;
        sceneState[7] = 0;
        sceneState[8] = 1;
        sceneState[9] = 0;
        sceneState[10] = 1;
        sceneState[11] = 1;
        // The CRC table has to exist before loadImageWithPalette can build a palette chunk.
        initCrc();
        // platformName decides the text baseline, the SA21 clipping trim and the fixed 25 ms sleep
        // in the frame loop.
        platformName = System.getProperty("Platform");
        platformName = "沙比";
    }

    public final void run()
    {
        try
        {
            this.mainMenu.mode = 0;
            // The main menu screen is shown first, and loading begins only after
            // BattleCanvas.waitUntilStopped returns.
            this.mainMenu.switchDisplay(this.mainMenu);
            BattleCanvas.waitUntilStopped();
            sceneState[10] = 1;
            while (true)
            {
                // images is rebuilt on every loading attempt. Slot 55 holds the arrow strip that
                // drawArrows needs from the first frame on.
                images = new Image[56];
                loadImage(55, 206);
                int step = 0;
                try
                {
                    // load resources step by step while showing the splash image
                    for (; step < 50; step++)
                    {
                        // The splash is loaded at step 0 so paint can centre it during scene 1
                        // while the other steps run.
                        if (step == 0)
                            loadImage(53, 205);
                        initScene(step);
                        // Loading percent for the splash: 100 * step / 49, so 0 at the first step,
                        // 48 at step 24 and 100 at step 49.
                        sceneState[9] = (100 * step / 49);
                        Thread.sleep(10L);
                        updateStage();
                        // Paint handshake: setting sceneState[7] to 1 lets paint draw, paint sets
                        // it to 2 while drawing and back to 0 when done. This thread spins until
                        // then, so updating and drawing never overlap.
                        if (sceneState[4] == 0)
                        {
                            sceneState[7] = 1;
                            repaint();
                            while (sceneState[7] != 0)
                                Thread.sleep(1L);
                        }
                        // Collects garbage after every step, because several steps drop scratch
                        // images.
                        System.gc();
                        Thread.sleep(10L);
                    }
                    // The splash is only needed while loading.
                    images[53] = null;
                }
                catch (Throwable e)
                {
                    // If any step throws, all images are dropped and loading restarts from step 0
                    // in a new attempt.
                    images = null;
                    System.gc();
                    continue;
                }
                try
                {
                    initSound(6);
                }
                catch (Throwable e)
                {
                    throw new Exception("不能读取声音,程序终止");
                }
                RecordStore store;
                // On first run the store gets 501 records (ids 1 to 501), each holding the text
                // "0". Record 1 is the save flag read by hasSaveData, and saveGame only replaces
                // existing records, so they must exist up front.
                if ((store = RecordStore.openRecordStore("RS_MONSBATTLERzcg16", true)).getNumRecords() == 0)
                {
                    appendInt(store, 0);
                    for (int j = 0; j < 500; j++)
                        appendInt(store, 0);
                }
                store.closeRecordStore();
                // Drops key presses made during loading so the first scene does not see them.
                clearKeys();
                // Scene 2 only creates rng and enters the title on the first update.
                sceneState[10] = 2;
                while (true)
                {
                    long frameStart = System.currentTimeMillis();
                    // Counts frames since loading finished.
                    sceneState[6] += 1;
                    updateStage();
                    updateKeys();
                    updateScene();
                    // Scene 37 is set by the title's quit choices. The thread stops the music,
                    // ends the midlet and leaves run.
                    if (sceneState[10] == 37)
                    {
                        stopSound();
                        midlet.quit();
                        return;
                    }
                    // Runs after the scene update, so a track requested in this frame starts
                    // before the paint.
                    applyPending();
                    if (sceneState[4] == 0)
                    {
                        sceneState[7] = 1;
                        repaint();
                        while (sceneState[7] != 0)
                            try
                            {
                                Thread.sleep(1L);
                            }
                            catch (Exception e)
                            {
                            }
                        // Once the paint is done the full-redraw flag drops, and scenes or key
                        // states set it again when needed.
                        sceneState[8] = 0;
                        System.gc();
                    }
                    long now;
                    // Frame pacing: with sceneState[5] = 25 a frame lasts 40 ms, so a frame that
                    // took 15 ms sleeps 25 ms. A frame already over budget does not sleep.
                    if ((now = System.currentTimeMillis()) - frameStart < 1000 / sceneState[5])
                    {
                        if ((!platformName.equals("HI23")) && (!platformName.equals("CA22")))
                            Thread.sleep(1000 / sceneState[5] - (now - frameStart));
                        else
                            Thread.sleep(25L);
                        sceneState[4] = 0;
                    }
                }
            }
        }
        catch (Throwable e)
        {
            // Any failure in loading or in the loop ends the thread with an alert showing the
            // exception and memory use.
            showAlert("发生错误", new StringBuffer("例外").append(e.toString()).append("记录").append(memoryInfo()).toString());
        }
    }

    private final void updateStage()
    {
        // Stage 1 comes from the constructor or resumeGame. It forces a full redraw and lets music
        // restart, and on the next frame stage 2 becomes 3. Stage 0 from pauseGame stays as it is.
        if (gameStage == 1)
        {
            gameStage = 2;
            sceneState[8] = 1;
            varTable[32] = 1;
            clearHold();
            return;
        }
        if (gameStage == 2)
        {
            gameStage = 3;
        }
    }

    private final void updateScene() throws Exception
    {
        // During loading, scene 1 takes no input.
        if (sceneState[10] == 1)
            return;
        // Key 0 toggles sound in every scene and uses up that frame's update.
        if (keyState(KEY_NUM0) == 1)
        {
            toggleSound();
            return;
        }
        // rng is created here, before the title's enter phase picks a random party member with it.
        if (sceneState[10] == 2)
        {
            rng = new Random();
            changeScene(3);
            return;
        }
        runScene(sceneState[10], 1);
    }

    public final void paint(Graphics g)
    {
        // Keeps this paint's Graphics for the static helpers. Any paint, even one the system asks
        // for, marks the next frame for a full redraw.
        graphics = g;
        graphics.setFont(font);
        sceneState[8] = 1;
        // Draws only when run requested the frame, which avoids drawing while a scene is half
        // updated.
        if (sceneState[7] != 1)
            return;
        sceneState[7] = 2;
        // The first frame after a start or resume also draws the letterbox bars before the scene.
        if (gameStage == 2)
        {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            graphics.setFont(font);
            try
            {
                Thread.sleep(10L);
            }
            catch (Throwable e)
            {
            }
            drawLetterbox();
        }
        else if (gameStage != 3)
        {
            // In stages 0 and 1 nothing is drawn, but the handshake is released so run does not
            // wait forever.
            sceneState[7] = 0;
            return;
        }
        // Sets the translation to exactly (sceneState[2], sceneState[3]) whatever it was before,
        // so scenes draw in play-area coordinates.
        graphics.translate(-graphics.getTranslateX() + sceneState[2], -graphics.getTranslateY() + sceneState[3]);
        // Scene 1 draws only the splash, centred on white.
        if (sceneState[10] == 1)
        {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.drawImage(images[53], (getWidth() - images[53].getWidth()) / 2, (getHeight() - images[53].getHeight()) / 2, 0);
        }
        else
        {
            // The current scene's draw phase, then the soft-key arrows. Both redraw flags drop
            // once the frame is drawn.
            runScene(sceneState[10], 0);
            drawArrows();
            sceneState[8] = 0;
            varTable[32] = 0;
        }
        drawLetterbox();
        graphics.translate(-graphics.getTranslateX() + sceneState[2], -graphics.getTranslateY() + sceneState[3]);
        sceneState[7] = 0;
    }

    private void drawArrows()
    {
        // Each arrow is a 54 x 36 frame from the strip at the bottom corners; frame 2 is read from
        // source x 108.
        if (leftArrowFrame >= 0)
            drawClippedDefault(images[55], 1, getHeight() - 40, 54, 36, 54 * leftArrowFrame, 0);
        if (rightArrowFrame >= 0)
            drawClippedDefault(images[55], getWidth() - 55, getHeight() - 40, 54, 36, 54 * rightArrowFrame, 0);
    }

    /**
     * Draws black bars outside the 240 x 320 play area when it is offset by sceneState[2] (x) or
     * sceneState[3] (y). Bars go in screen coordinates, and the play-area translation is restored
     * at the end.
     */
    private static final void drawLetterbox()
    {
        graphics.translate(-graphics.getTranslateX() + 0, -graphics.getTranslateY() + 0);
        graphics.setColor(0);
        if (sceneState[3] != 0)
        {
            graphics.fillRect(0, 0, sceneState[0], sceneState[3]);
            graphics.fillRect(0, sceneState[3] + 320, sceneState[0], sceneState[3]);
        }
        if (sceneState[2] != 0)
        {
            graphics.fillRect(0, sceneState[3], sceneState[2], 320);
            graphics.fillRect(sceneState[2] + 240, sceneState[3], sceneState[2], 320);
        }
        graphics.translate(-graphics.getTranslateX() + sceneState[2], -graphics.getTranslateY() + sceneState[3]);
    }

    /**
     * x is the centre. The baseline sits 5 px below y, or 9 px on the V601T, V602T and V603T
     * platform names.
     */
    private static void drawTextTo(String text, int x, int y, Graphics g)
    {
        if ((platformName.equals("V601T")) || (platformName.equals("V602T")) || (platformName.equals("V603T")));
        else
        {
            g.drawString(text, x + 1, y + 5, Graphics.HCENTER | Graphics.BASELINE);
            return;
        }
        g.drawString(text, x + 1, y + 9, Graphics.HCENTER | Graphics.BASELINE);
    }

    public static final void drawText(String text, int x, int y)
    {
        // Adds 2 to y, so the baseline ends up 7 px below y (11 px on the V60x names) and centred
        // one pixel right of x.
        drawTextTo(text, x, y + 2, graphics);
    }

    public static final void drawTextLeft(String text, int x, int y)
    {
        // x plus one pixel is the left edge, and the baseline is 5 px below y. drawTextRight does
        // the same with x as the right edge.
        graphics.drawString(text, x + 1, y + 5, Graphics.BASELINE | Graphics.LEFT);
    }

    private static void drawTextRight(String text, int x, int y)
    {
        graphics.drawString(text, x + 1, y + 5, Graphics.BASELINE | Graphics.RIGHT);
    }

    private static void drawImageTo(Image image, int x, int y, Graphics g)
    {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static final void drawImage(Image image, int x, int y)
    {
        graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static final void drawSpriteTo(int slot, int x, int y, Graphics g)
    {
        // The slot must hold a loaded image. Released slots are null.
        drawImageTo(images[slot], x, y, g);
    }

    public static final void drawSprite(int slot, int x, int y)
    {
        drawImageTo(images[slot], x, y, graphics);
    }

    public static final void drawImageMirrored(Graphics g, Image image, int x, int y)
    {
        // Mirrors the whole image, anchored top-left at (x, y).
        drawRegionMirrored(g, image, 0, 0, image.getWidth(), image.getHeight(), x, y);
    }

    /**
     * The region is flipped horizontally.
     */
    public static final void drawRegionMirrored(Graphics g, Image image, int srcX, int srcY, int w, int h, int x, int y)
    {
        g.drawRegion(image, srcX, srcY, w, h, Sprite.TRANS_MIRROR, x, y, Graphics.TOP | Graphics.LEFT);
    }

    private static void drawClipped(Image image, int x, int y, int w, int h, int srcX, int srcY, Graphics g)
    {
        // Clamps the destination rectangle to the 240 x 320 screen first, then the source
        // rectangle to the image, moving the other rectangle by the same amount. With x = -10 and
        // w = 54, the source moves 10 px right, w becomes 44 and x becomes 0.
        if (x < 0)
        {
            srcX -= x;
            w += x;
            x = 0;
        }
        if (y < 0)
        {
            srcY -= y;
            h += y;
            y = 0;
        }
        if (x + w > 240)
            w -= x + w - 240;
        if (y + h > 320)
            h -= y + h - 320;
        // A negative source offset shifts the destination instead, so only the part of the image
        // that exists is drawn.
        if (srcX < 0)
        {
            x -= srcX;
            w += srcX;
            srcX = 0;
        }
        if (srcY < 0)
        {
            y -= srcY;
            h += srcY;
            srcY = 0;
        }
        if (srcX + w > image.getWidth())
            w -= srcX + w - image.getWidth();
        if (srcY + h > image.getHeight())
            h -= srcY + h - image.getHeight();
        // Nothing is drawn once either size reaches 0 or less.
        if ((w <= 0) || (h <= 0))
            return;
        // On the SA21 device name one row is trimmed when more of the image lies below the region.
        if ((platformName.equals("SA21")) && (srcY + h < image.getHeight()))
            h--;
        // Draws the whole image offset so the wanted region falls inside the clip. Afterwards the
        // clip is the full 240 x 320 screen, whatever it was before the call.
        g.setClip(x, y, w, h);
        g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 320);
    }

    private static void drawClippedDefault(Image image, int x, int y, int w, int h, int srcX, int srcY)
    {
        drawClipped(image, x, y, w, h, srcX, srcY, graphics);
    }

    public static final void drawSpriteClipped(int slot, int x, int y, int w, int h, int srcX, int srcY)
    {
        drawClipped(images[slot], x, y, w, h, srcX, srcY, graphics);
    }

    // 0: up, 1: just pressed, 2: held, 3: just released
    public static int keyState(int keyCode)
    {
        // Codes outside 0 to 63 report 0. The state compares keyDown with keyDownPrev from the
        // last updateKeys, so it stays the same for the whole frame however often it is asked. A
        // pressed or held result also forces a full redraw.
        if ((keyCode >= 0) && (64 > keyCode))
        {
            if ((1L << keyCode & keyDownPrev) != 0L)
            {
                if ((1L << keyCode & keyDown) != 0L)
                {
                    sceneState[8] = 1;
                    return 2;
                }
                return 3;
            }
            if ((1L << keyCode & keyDown) != 0L)
            {
                sceneState[8] = 1;
                return 1;
            }
            return 0;
        }
        return 0;
    }

    public final void keyPressed(int keyCode)
    {
        int i;
        // Finds keyCode among the soft key codes. An index equal to the row length means the key
        // is not a soft key.
        for (i = 0; i < this.softKeyCodes[0].length && keyCode != this.softKeyCodes[0][i]; i++)
        {
        }
        int action;
        // Keys mapping to the MIDP game actions UP (1), LEFT (2), RIGHT (5), DOWN (6) or FIRE (8)
        // are stored under the action code. The digit keys 2, 4, 5, 6 and 8 keep their own codes
        // so menus can read them as digits. That is why callers test keyState(FIRE) and
        // keyState(KEY_NUM5) together. Soft keys are matched first and are never remapped.
        if ((i >= this.softKeyCodes[0].length) && (((action = getGameAction(keyCode)) == FIRE) || (action == LEFT) || (action == RIGHT) || (action == UP) || (action == DOWN))
                && (keyCode != KEY_NUM2) && (keyCode != KEY_NUM4) && (keyCode != KEY_NUM5) && (keyCode != KEY_NUM6) && (keyCode != KEY_NUM8))
            keyCode = action;
        // the two soft keys are mapped to the codes 60 and 61
        if (this.softKeyCodes[0][0] == keyCode)
            keyCode = 60;
        if (this.softKeyCodes[0][1] == keyCode)
            keyCode = 61;
        // Each press or release queues one toggle. For example, a tap between two frames leaves a
        // count of 2: the next updateKeys shows the key pressed and the one after shows it
        // released, so even a quick tap is seen for exactly one frame.
        if ((keyCode >= 0) && (64 > keyCode))
        {
            // Ignores a press that repeats the last queued state: an odd count with the pending
            // bit set means a press is already waiting.
            if ((keyStates[keyCode] > 0) && ((keyStates[keyCode] % 2 == 1) == ((1L << keyCode & keyPending) != 0L)))
                return;
            // The backlog is capped at 6 toggles. Going over takes away 2, which keeps the same
            // final state.
            if (++keyStates[keyCode] <= 6)
            {
                // The first queued toggle sets the pending bit so that updateKeys applies a press.
                if (keyStates[keyCode] == 1)
                    keyPending |= 1L << keyCode;
            }
            else
            {
                keyStates[keyCode] -= 2;
            }
        }
    }

    public final void keyReleased(int keyCode)
    {
        int i;
        for (i = 0; i < this.softKeyCodes[0].length && keyCode != this.softKeyCodes[0][i]; i++)
        {
        }
        int action;
        if ((i >= this.softKeyCodes[0].length) && (((action = getGameAction(keyCode)) == FIRE) || (action == LEFT) || (action == RIGHT) || (action == UP) || (action == DOWN))
                && (keyCode != KEY_NUM2) && (keyCode != KEY_NUM4) && (keyCode != KEY_NUM5) && (keyCode != KEY_NUM6) && (keyCode != KEY_NUM8))
            keyCode = action;
        if (this.softKeyCodes[0][0] == keyCode)
            keyCode = 60;
        if (this.softKeyCodes[0][1] == keyCode)
            keyCode = 61;
        if ((keyCode >= 0) && (64 > keyCode))
        {
            // The mirror of keyPressed's duplicate test: an even count with the pending bit set
            // means a release is already the last queued toggle.
            if ((keyStates[keyCode] > 0) && ((keyStates[keyCode] % 2 == 0) == ((1L << keyCode & keyPending) != 0L)))
                return;
            if (++keyStates[keyCode] <= 6)
            {
                // The first queued toggle clears the pending bit so that updateKeys applies a
                // release.
                if (keyStates[keyCode] == 1)
                    keyPending &= ~(1L << keyCode);
            }
            else
            {
                keyStates[keyCode] -= 2;
            }
        }
    }

    private static void updateKeys()
    {
        // soft keys (60, 61) count as pressed for one frame only
        keyDown &= 0xefffffffffffffffL;
        keyDown &= 0xdfffffffffffffffL;
        // The soft-key bits are cleared before keyDown is copied, so keys 60 and 61 can report 1
        // (just pressed) but never 2 or 3.
        keyDownPrev = keyDown;
        // Applies one queued toggle per key per frame, takes it off the count and flips the
        // pending bit for the next toggle.
        for (int i = 0; i < 64; i++)
        {
            if (keyStates[i] > 0)
            {
                if ((1L << i & keyPending) != 0L)
                {
                    keyDown |= 1L << i;
                    keyPending &= ~(1L << i);
                }
                else
                {
                    keyDown &= ~(1L << i);
                    keyPending |= 1L << i;
                }
                keyStates[i]--;
            }
        }
    }

    private static void clearKeys()
    {
        // Drops all queued toggles and both frames' states. Scene changes call this so the key
        // that caused the change is not read again by the next scene.
        keyDownPrev = 0L;
        keyDown = keyDownPrev;
        keyPending = keyDown;
        for (int i = 0; i < 64; i++)
            keyStates[i] = 0;
    }

    private void appendInt(RecordStore store, int value)
    {
        // Clears the command listener, then stores value as decimal text in a new record. A store
        // error is swallowed, so the record is not added.
        setCommandListener(null);
        try
        {
            byte[] bytes = Integer.toString(value).getBytes();
            store.addRecord(bytes, 0, bytes.length);
            return;
        }
        catch (RecordStoreException e)
        {
        }
    }

    private static void setRecordInt(RecordStore store, int recordId, int value)
    {
        try
        {
            // Replaces an existing record with value as decimal text. A missing record id throws a
            // RecordStoreException, which is swallowed.
            byte[] bytes = Integer.toString(value).getBytes();
            store.setRecord(recordId, bytes, 0, bytes.length);
            return;
        }
        catch (RecordStoreException e)
        {
        }
    }

    public final void saveInts(int[] values, int count)
    {
        // Writes the first count values in order. loadInts reads them back, so the read must use
        // the same count and order.
        for (int i = 0; i < count; i++)
            this.stream.writeInt(values[i]);
    }

    public final void saveBytes(byte[] values, int count)
    {
        // Byte form of saveInts, read back by loadBytes.
        for (int i = 0; i < count; i++)
            this.stream.writeByte(values[i]);
    }

    public final void saveShorts(short[] values, int count)
    {
        // Short form of saveInts, read back by loadShorts.
        for (int i = 0; i < count; i++)
            this.stream.writeShort(values[i]);
    }

    public final void saveChars(char[] values, int count)
    {
        // Char form of saveInts, read back by loadChars.
        for (int i = 0; i < count; i++)
            this.stream.writeChar(values[i]);
    }

    private void saveGame()
    {
        // varTable[30] is the record cursor. Record 1 becomes "1", which hasSaveData treats as a
        // save, and the cursor moves to 2, where writeRecords puts the page count before the pages
        // from record 3 on.
        varTable[30] = 1;
        try
        {
            RecordStore store;
            setRecordInt(store = RecordStore.openRecordStore("RS_MONSBATTLERzcg16", false), varTable[30]++, 1);
            // The stream is emptied first so that only this save's bytes are written out.
            this.stream.reset();
            // The field order must match loadGame, which reads the same seven values back. The two
            // scene ids come back into varTable[5] and varTable[6], and playingId comes back into
            // resumeTrack, for loadScene to resume from.
            this.stream.writeBoolean(this.soundOn);
            this.stream.writeInt(sceneState[10]);
            this.stream.writeInt(sceneState[11]);
            this.stream.writeInt(varTable[7]);
            this.stream.writeInt(varTable[8]);
            this.stream.writeInt(varTable[9]);
            this.stream.writeInt(this.playingId);
            // hero gets the open store; the stream pages are stored after it returns.
            this.hero.save(store);
            writeRecords(store, varTable[30]);
            store.closeRecordStore();
            return;
        }
        catch (Throwable e)
        {
            // A failed save shows an alert and replaces the canvas on screen.
            showAlert("发生错误", new StringBuffer("例外").append(e.toString()).append("记录").append(memoryInfo()).toString());
        }
    }

    private int readIntRecord(int recordId)
    {
        // Reads one record as decimal text. A RecordStoreException gives -1, and other exceptions
        // are not caught here.
        setCommandListener(null);
        try
        {
            RecordStore store;
            byte[] bytes = (store = RecordStore.openRecordStore("RS_MONSBATTLERzcg16", false)).getRecord(recordId);
            int value = Integer.parseInt(new String(bytes));
            store.closeRecordStore();
            return value;
        }
        catch (RecordStoreException e)
        {
        }
        return -1;
    }

    private int readRecordInt(RecordStore store, int recordId)
    {
        // Same as readIntRecord on a store that is already open, and the caller closes it.
        setCommandListener(null);
        try
        {
            byte[] bytes = store.getRecord(recordId);
            return Integer.parseInt(new String(bytes));
        }
        catch (RecordStoreException e)
        {
        }
        return -1;
    }

    public final void loadInts(int[] values, int count)
    {
        // Reads count ints in the order saveInts wrote them.
        for (int i = 0; i < count; i++)
            values[i] = this.stream.readInt();
    }

    public final void loadBytes(byte[] values, int count)
    {
        // Byte form of loadInts.
        for (int i = 0; i < count; i++)
            values[i] = this.stream.readByte();
    }

    public final void loadShorts(short[] values, int count)
    {
        // Short form of loadInts.
        for (int i = 0; i < count; i++)
            values[i] = this.stream.readShort();
    }

    public final void loadChars(char[] values, int count)
    {
        // Char form of loadInts.
        for (int i = 0; i < count; i++)
            values[i] = this.stream.readChar();
    }

    private void loadGame()
    {
        // Record 1 (the save flag) is read only to move the cursor to 2, where the page count
        // lives.
        varTable[30] = 1;
        try
        {
            RecordStore store = RecordStore.openRecordStore("RS_MONSBATTLERzcg16", false);
            readRecordInt(store, varTable[30]++);
            this.stream.reset();
            // readRecords appends the pages to the stream, and the second reset moves reading back
            // to the start.
            readRecords(store, varTable[30]);
            this.stream.reset();
            this.soundOn = this.stream.readBoolean();
            varTable[5] = this.stream.readInt();
            varTable[6] = this.stream.readInt();
            varTable[7] = this.stream.readInt();
            varTable[8] = this.stream.readInt();
            varTable[9] = this.stream.readInt();
            // The saved playingId comes back as resumeTrack, and loadScene later replaces it from
            // the saved previous scene.
            this.resumeTrack = this.stream.readInt();
            this.hero.load(store);
            store.closeRecordStore();
            return;
        }
        catch (Throwable e)
        {
            showAlert("发生错误", new StringBuffer("例外").append(e.toString()).append("记录").append(memoryInfo()).toString());
        }
    }

    private static void showAlert(String title, String text)
    {
        Alert alert;
        (alert = new Alert(title, text, null, AlertType.INFO)).setTimeout(Alert.FOREVER);
        Display.getDisplay(midlet).setCurrent(alert);
    }

    private static String memoryInfo()
    {
        long total;
        // Builds "used/ total" in bytes, for example "812000/ 1048576".
        long used = (total = Runtime.getRuntime().totalMemory()) - Runtime.getRuntime().freeMemory();
        return new StringBuffer(String.valueOf(used)).append("/ ").append(total).toString();
    }

    public final void resumeGame()
    {
        // Restores the play-area translation if a paint has happened, then sets stage 1 so the
        // next frame forces a full redraw and lets music restart.
        if (graphics != null)
            graphics.translate(-graphics.getTranslateX() + sceneState[2], -graphics.getTranslateY() + sceneState[3]);
        gameStage = 1;
        sceneState[8] = 1;
        // Asks applyPending to restart the requested track, and drops keys pressed while paused.
        this.needsUpdate = true;
        clearKeys();
    }

    public final void pauseGame()
    {
        // Stage 0 makes paint skip drawing until resumeGame sets stage 1.
        gameStage = 0;
        this.player.stopPlayer();
    }

    public final void hideNotify()
    {
    }

    public final void showNotify()
    {
    }

    private static void drawMarkup(String text, int x, int y)
    {
        // Centre mode: x is the centre line of the whole line of text.
        drawMarkupAt(text, x, y, 0);
    }

    // draws text where a part written as %c{...} is coloured by the letter c
    private static void drawMarkupAt(String text, int x, int y, int mode)
    {
        // In mode 0 x is the centre line, in mode 1 the left edge.
        int anchor = Graphics.TOP | Graphics.HCENTER;
        if (mode == 1)
            anchor = Graphics.TOP | Graphics.LEFT;
        // Markup is found from the first '%', '{' and '}' anywhere in the text. Text without all
        // three is drawn in white.
        int percentAt = text.indexOf('%');
        int openAt = text.indexOf('{');
        int closeAt = text.indexOf('}');
        if ((percentAt == -1) || (openAt == -1) || (closeAt == -1))
        {
            graphics.setColor(16777215);
            graphics.drawString(text, x, y, anchor);
            return;
        }
        String prefix = "";
        String suffix = "";
        int prefixWidth = 0;
        int suffixWidth = 0;
        if (percentAt != 0)
        {
            prefix = text.substring(0, percentAt);
            // Each part's width gets 20 px added as spacing between the parts.
            prefixWidth = font.stringWidth(prefix) + 20;
        }
        // The coloured text starts three characters after '%', so the form is %c{...}, with c at
        // percentAt + 1.
        String coloured = text.substring(percentAt + 3, closeAt);
        int colouredWidth = font.stringWidth(coloured) + 20;
        if (closeAt != text.length() - 1)
        {
            suffix = text.substring(closeAt + 1, text.length());
            suffixWidth = font.stringWidth(suffix) + 20;
        }
        // In centre mode the parts are offset so they stay centred on x together. With x = 120,
        // prefix width 60, coloured width 50 and no suffix, the prefix is centred at 95 and the
        // coloured text at 150.
        if (prefixWidth != 0)
        {
            graphics.setColor(16777215);
            if (mode == 0)
                graphics.drawString(prefix, (x * 2 - colouredWidth - suffixWidth) / 2, y, anchor);
            else
                graphics.drawString(prefix, x, y, anchor);
        }
        // r, g, b and y pick red, green, blue and yellow, and any other letter gives white.
        char c = text.charAt(percentAt + 1);
        if (c == 'r')
            graphics.setColor(16711680);
        else if (c == 'g')
            graphics.setColor(65280);
        else if (c == 'b')
            graphics.setColor(255);
        else if (c == 'y')
            graphics.setColor(16776960);
        else
            graphics.setColor(16777215);
        if (mode == 0)
            graphics.drawString(coloured, (x * 2 + prefixWidth - suffixWidth) / 2, y, anchor);
        else
            graphics.drawString(coloured, x + prefixWidth, y, anchor);
        // A suffix containing another '%' is drawn by a recursive call that starts where the
        // coloured part ends, so one line can hold several coloured parts.
        if (suffixWidth != 0)
            if (suffix.indexOf('%') != -1)
            {
                if (mode == 0)
                    drawMarkupAt(suffix, (x * 2 + prefixWidth + colouredWidth) / 2, y, mode);
                else
                    drawMarkupAt(suffix, x + prefixWidth + colouredWidth, y, mode);
            }
            else
            {
                graphics.setColor(16777215);
                if (mode == 0)
                    graphics.drawString(suffix, (x * 2 + prefixWidth + colouredWidth) / 2, y, anchor);
                else
                    graphics.drawString(suffix, x + prefixWidth + colouredWidth, y, anchor);
            }
    }

    private void drawMessageLines()
    {
        // Draws fields 2 to 6 of message row varTable[11] as five centred lines, 18 px apart from
        // y 135.
        for (int i = 0; i < 5; i++)
            drawMarkupAt(this.messageText.getField(varTable[11], i + 2), 120, 145 + i * 18 - 10, 0);
    }

    private static void drawLevelIcon(int level)
    {
        // Levels 1 to 5 draw slots 23 to 27 at (105, 9), and other values draw nothing.
        // battleScene loads those slots when a battle is entered.
        if (level == 1)
            drawSprite(23, 105, 9);
        else if (level == 2)
            drawSprite(24, 105, 9);
        else if (level == 3)
            drawSprite(25, 105, 9);
        else if (level == 4)
            drawSprite(26, 105, 9);
        else if (level == 5)
            drawSprite(27, 105, 9);
    }

    // pre-renders the static background of a scene into images[36]
    private final void renderScreen(int sceneId)
    {
        // Draws into the mutable images[36] made at loading step 0, and scenes copy it to (0, 0)
        // on full redraws. Scenes 4 and 39 draw nothing here and paint their own backgrounds each
        // frame.
        Graphics g = images[36].getGraphics();
        int i;
        if (sceneId == 3)
        {
            try
            {
                // The banners are loaded once. A failure is ignored and leaves them null for
                // titleScene.
                if (this.bannerImage == null)
                    this.bannerImage = Image.createImage("/207.png");
                if (this.bannerImage2 == null)
                    this.bannerImage2 = Image.createImage("/208.png");
            }
            catch (Exception e)
            {
            }
            // 24 copies of the 60 px tile in 4 columns and 6 rows cover the 240 px width and more
            // than the height.
            for (i = 0; i < 24; i++)
                drawImageTo(images[0], i % 4 * 60, i / 4 * 60, g);
            // Slot 47 is scratch: being 38 or above, each loadImage replaces it, and it is cleared
            // when the method ends.
            loadImage(47, 100);
            for (i = 0; i < 5; i++)
                drawSpriteTo(47, i * 50 - 4, 30, g);
            loadImage(47, 40);
            drawSpriteTo(47, 20, 38, g);
            drawPanel(g, 0, 160 + this.offsetY, 240, 32);
            loadImage(47, 114);
            drawSpriteTo(47, 80, 5, g);
        }
        else if ((sceneId != 4) && (sceneId != 39))
        {
            if ((sceneId == 7) || (sceneId == 8) || (sceneId == 11))
            {
                // Scenes 7, 8 and 11 share a black backdrop with a row of images that leaves a gap
                // at the third place, where another image goes. Panels are then added for the
                // setup and ending scenes.
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                loadImage(47, 100);
                for (i = 0; i < 5; i++)
                {
                    if (i != 2)
                        drawSpriteTo(47, i * 50 - 4, 30, g);
                }
                loadImage(47, 101);
                drawSpriteTo(47, 96, 30, g);
                if (sceneId == 8)
                {
                    drawPanel(g, 0, 0, 240, 28);
                    drawPanel(g, 0, 190, 240, 50);
                }
                if (sceneId == 11)
                    drawPanel(g, 114, 0, 126, 191);
            }
            else if (sceneId == 13)
            {
                for (i = 0; i < 24; i++)
                    drawImageTo(images[0], i % 4 * 60, i / 4 * 60, g);
                loadImage(47, 42);
                drawSpriteTo(47, 82, 34, g);
                drawPanel(g, 0, 0, 240, 28);
                drawPanel(g, 0, 190, 240, 50);
            }
            else if (sceneId == 16)
            {
                for (i = 0; i < 24; i++)
                    drawImageTo(images[0], i % 4 * 60, i / 4 * 60, g);
                drawPanel(g, 0, 190, 240, 50);
            }
            else if (sceneId == 17)
            {
                for (i = 0; i < 24; i++)
                    drawImageTo(images[0], i % 4 * 60, i / 4 * 60, g);
                loadImage(47, 102);
                for (i = 0; i < 5; i++)
                    drawSpriteTo(47, i * 50 - 4, 38, g);
                drawPanel(g, 0, 0, 240, 28);
                drawPanel(g, 0, 190, 240, 50);
            }
            else if ((sceneId == 28) || (sceneId == 27))
            {
                for (i = 0; i < 24; i++)
                    drawImageTo(images[0], i % 4 * 60, i / 4 * 60, g);
                if (sceneId == 27)
                {
                    loadImage(47, 112);
                    g.setClip(0, 38, 240, 104);
                    // Scene 27 fills its strip with one tile that depends on the place's map: map
                    // 1 uses tile 19, map 2 tile 24, map 3 tile 2 and others tile 32.
                    short mapId = this.monsterDb.places[varTable[7]].mapId;
                    int tile = 32;
                    if (mapId == 1)
                        tile = 19;
                    else if (mapId == 2)
                        tile = 24;
                    else if (mapId == 3)
                        tile = 2;
                    // Fills 15 x 7 cells of 16 px with the single tile of the sheet. It selects
                    // column tile % 16 and row tile / 16, so 19 gives source (48, 16).
                    for (int m = 0; m < 7; m++)
                        for (int n = 0; n < 15; n++)
                            drawClipped(images[47], n << 4, (m << 4) + 38, 16, 16, tile % 16 << 4, tile >> 4 << 4, g);
                    g.setClip(0, 0, 240, 240);
                }
                else
                {
                    // The image row changes once hero reports all slots unlocked.
                    if (!this.hero.allSlotsUnlocked())
                        loadImage(47, 103);
                    else
                        loadImage(47, 104);
                    for (i = 0; i < 5; i++)
                        drawSpriteTo(47, i * 50 - 4, 38, g);
                }
                loadImage(47, 46);
                for (i = 0; i < 12; i++)
                    drawSpriteTo(47, i * 20, 0, g);
                drawPanel(g, 0, 190, 240, 50);
            }
        }
        // The scratch image is dropped so it does not stay in memory between scenes.
        images[47] = null;
    }

    private final void drawPanel(Graphics g, int x, int y, int w, int h)
    {
        // Style 0 panel, the plain colour.
        drawOutlinedPanel(g, x, y, w, h, 0);
    }

    public static void drawOutlinedPanel(Graphics g, int x, int y, int w, int h, int style)
    {
        // Sizes below 12 are raised to 12 so the four 6 px corners fit.
        if (w < 12)
            w = 12;
        if (h < 12)
            h = 12;
        if (style == 0)
            g.setColor(11245422);
        else if (style == 1)
            g.setColor(16751360);
        g.fillRect(x, y, w, h);
        // Edges come from 6 x 6 tiles in images[1], row style * 6: top at source x 6, right 18,
        // bottom 30, left 42. The corners at 0, 12, 24 and 36 are drawn last over the edge ends. A
        // width of 126 takes 21 edge tiles.
        for (int i = 0; i < w / 6; i++)
        {
            drawClipped(images[1], x + i * 6, y, 6, 6, 6, style * 6, g);
            drawClipped(images[1], x + i * 6, y + h - 6, 6, 6, 30, style * 6, g);
        }
        for (int j = 0; j < h / 6; j++)
        {
            drawClipped(images[1], x, y + j * 6, 6, 6, 42, style * 6, g);
            drawClipped(images[1], x + w - 6, y + j * 6, 6, 6, 18, style * 6, g);
        }
        drawClipped(images[1], x, y, 6, 6, 0, style * 6, g);
        drawClipped(images[1], x + w - 6, y, 6, 6, 12, style * 6, g);
        drawClipped(images[1], x + w - 6, y + h - 6, 6, 6, 24, style * 6, g);
        drawClipped(images[1], x, y + h - 6, 6, 6, 36, style * 6, g);
    }

    private final void drawListArrows()
    {
        // The up arrow comes from images[4] at source (12, 0) and the down arrow from (0, 0). Each
        // shows only when the cursor says more entries lie that way.
        if (this.listCursor.hasMoreAbove())
            drawSpriteClipped(4, 170, 108, 12, 6, 12, 0);
        if (this.listCursor.hasMoreBelow())
            drawSpriteClipped(4, 170, 186, 12, 6, 0, 0);
    }

    private final void drawLibraryMenu()
    {
        // Library menu with no option highlighted.
        drawLibrary(0);
    }

    private final void drawLibrary(int selected)
    {
        graphics.setColor(16777215);
        drawTitleBar("图书馆");
        graphics.setColor(57311);
        // selected 1 or 2 highlights the left or right option box, and 0 highlights none.
        if (selected == 1)
            graphics.fillRect(6, 196, 114, 20);
        else if (selected == 2)
            graphics.fillRect(120, 196, 114, 20);
        graphics.setColor(0);
        drawTextLeft("1:保管幻兽", 8, 206);
        drawTextLeft("2:提取幻兽", 122, 206);
        drawTextLeft("3:离开图书馆", 8, 226);
    }

    private final void drawAllianceMenu()
    {
        // Alliance menu with no option highlighted.
        drawAlliance(0);
    }

    private final void drawAlliance(int selected)
    {
        graphics.setColor(16777215);
        drawTitleBar("罗达协会");
        graphics.setColor(57311);
        // Same highlight rule as drawLibrary, for the item shop options.
        if (selected == 1)
            graphics.fillRect(6, 196, 114, 20);
        else if (selected == 2)
            graphics.fillRect(120, 196, 114, 20);
        graphics.setColor(0);
        drawTextLeft("1:购买道具", 8, 206);
        drawTextLeft("2:卖出道具", 122, 206);
        drawTextLeft("3:离开罗达协会", 8, 226);
    }

    private final void drawGuildMenu(int selected)
    {
        graphics.setColor(16777215);
        drawTitleBar("大会");
        graphics.setColor(57311);
        // Only option 1 can be highlighted here.
        if (selected == 1)
            graphics.fillRect(6, 196, 114, 20);
        graphics.setColor(0);
        drawTextLeft("1:对战开始", 8, 206);
        drawTextLeft("2:从会场出来", 122, 206);
    }

    private static void drawTitleBar(String title)
    {
        // The shadow colour keeps the low 5 bits of each channel, so white 0xFFFFFF gives
        // 0x1F1F1F. The shadow goes 1 px right and down, then the title is drawn again in the
        // original colour.
        int colour = graphics.getColor();
        graphics.setColor(colour & 0x1F1F1F);
        drawText(title, 121, 14);
        graphics.setColor(colour);
        drawText(title, 120, 13);
    }

    public static void loadImage(int slot, int fileId)
    {
        // File ids are padded to three digits: 5 loads "/005.png", 45 "/045.png" and 207
        // "/207.png".
        String padding = "";
        if (fileId < 100)
            padding = new StringBuffer(String.valueOf(padding)).append("0").toString();
        if (fileId < 10)
            padding = new StringBuffer(String.valueOf(padding)).append("0").toString();
        try
        {
            // slots below 38 are kept once loaded
            if ((images[slot] != null) && (slot < 38))
                return;
            // The old image is dropped before the new one is decoded.
            images[slot] = null;
            images[slot] = Image.createImage(new StringBuffer("/").append(padding).append(fileId).append(".png").toString());
            return;
        }
        catch (Throwable e)
        {
            // A missing or broken file leaves the slot null.
            images[slot] = null;
        }
    }

    public static void releaseImage(int slot)
    {
        // Clears a slot. Slots below 38 are only reloaded by loadImage after this.
        images[slot] = null;
    }

    /**
     * One loading step per value of step, and the order matters. Sprite builders are created (8..13)
     * before their owner is set (14..19). Source images are loaded into scratch slots 47..49
     * before being drawn into the builders and are released at step 31. Objects are created before
     * later steps use them: 33 and 41 before 42, 34..40 and 45 before 46. Step 20 does nothing.
     */
    private void initScene(int step)
    {
        if (step == 0)
        {
            // The 240 x 320 background buffer that renderScreen and drawMap draw into.
            images[36] = Image.createImage(240, 320);
            return;
        }
        if (step == 1)
        {
            loadImage(0, 45);
            return;
        }
        if (step == 2)
        {
            loadImage(1, 60);
            return;
        }
        if (step == 3)
        {
            loadImage(2, 59);
            return;
        }
        if (step == 4)
        {
            loadImage(3, 97);
            return;
        }
        if (step == 5)
        {
            loadImage(4, 44);
            return;
        }
        if (step == 6)
        {
            loadImage(5, 47);
            return;
        }
        if (step == 7)
        {
            // Tile sheet for drawMap and isWalkable's maps: 16 tiles of 16 px per row.
            loadImage(37, 112);
            return;
        }
        if (step == 8)
        {
            this.trainerPanel = new FrameImageBuilder();
            return;
        }
        if (step == 9)
        {
            this.monsterPanel = new FrameImageBuilder();
            return;
        }
        if (step == 10)
        {
            this.trainerPanelLit = new FrameImageBuilder();
            return;
        }
        if (step == 11)
        {
            this.monsterPanelLit = new FrameImageBuilder();
            return;
        }
        if (step == 12)
        {
            this.goldPanel = new FrameImageBuilder();
            return;
        }
        if (step == 13)
        {
            this.menuPanel = new FrameImageBuilder();
            return;
        }
        if (step == 14)
        {
            this.trainerPanel.owner = this;
            return;
        }
        if (step == 15)
        {
            this.monsterPanel.owner = this;
            return;
        }
        if (step == 16)
        {
            this.trainerPanelLit.owner = this;
            return;
        }
        if (step == 17)
        {
            this.monsterPanelLit.owner = this;
            return;
        }
        if (step == 18)
        {
            this.goldPanel.owner = this;
            return;
        }
        if (step == 19)
        {
            this.menuPanel.owner = this;
            return;
        }
        if (step == 21)
        {
            loadImage(47, 74);
            return;
        }
        if (step == 22)
        {
            loadImage(48, 73);
            return;
        }
        if (step == 23)
        {
            // Builds the monster panel from the two images just loaded into slots 48 and 47, in
            // mode 0 and then the lit mode 1.
            this.monsterPanel.drawPair(images[48], images[47], 0);
            return;
        }
        if (step == 24)
        {
            this.monsterPanelLit.drawPair(images[48], images[47], 1);
            return;
        }
        if (step == 25)
        {
            loadImage(48, 72);
            return;
        }
        if (step == 26)
        {
            loadImage(49, 75);
            return;
        }
        if (step == 27)
        {
            this.trainerPanel.drawTriple(images[48], images[47], images[49], 0);
            return;
        }
        if (step == 28)
        {
            this.trainerPanelLit.drawTriple(images[48], images[47], images[49], 1);
            return;
        }
        if (step == 29)
        {
            loadImage(47, 61);
            return;
        }
        if (step == 30)
        {
            this.goldPanel.drawSingle(images[47], 0);
            return;
        }
        if (step == 31)
        {
            // Drops the scratch sources once every panel has been built from them.
            images[47] = null;
            images[48] = null;
            images[49] = null;
            return;
        }
        if (step == 32)
        {
            // Frame of the list and menu panel, 122 x 80, the box the list scenes draw their rows
            // in.
            this.menuPanel.createFrame(122, 80, 1);
            this.hasSaveLoaded = false;
            return;
        }
        if (step == 33)
        {
            // hero needs this canvas before step 42 gives it the cursor.
            this.hero = new BattleMenu(this);
            return;
        }
        if (step == 34)
        {
            this.monsterDb = new DataTables();
            return;
        }
        if (step == 35)
        {
            this.monsterDb.loadLoaders();
            return;
        }
        if (step == 36)
        {
            this.monsterDb.loadMonsters();
            return;
        }
        if (step == 37)
        {
            this.monsterDb.loadSpeeches();
            return;
        }
        if (step == 38)
        {
            this.monsterDb.loadCommands();
            return;
        }
        if (step == 39)
        {
            this.monsterDb.loadItems();
            return;
        }
        if (step == 40)
        {
            this.monsterDb.loadPlaces();
            return;
        }
        if (step == 41)
        {
            this.listCursor = new ListCursor();
            return;
        }
        if (step == 42)
        {
            this.hero.cursor = this.listCursor;
            return;
        }
        if (step == 43)
        {
            this.rival = new UnitGroup(this);
            return;
        }
        if (step == 44)
        {
            this.wildMonster = new Monster(this);
            return;
        }
        if (step == 45)
        {
            this.speechBox = new SpeechBox();
            return;
        }
        if (step == 46)
        {
            this.speechBox.init(this, this.monsterDb);
            return;
        }
        if (step == 47)
        {
            this.stageEffects = new StageEffects();
            return;
        }
        if (step == 48)
        {
            this.stageEffects.battle = this;
            return;
        }
        if (step == 49)
            this.restShown = false;
    }

    // scene handlers: 0 draws, 1 updates, 2 enters, 3 leaves the scene
    private final void titleScene(int phase)
    {
        if (phase == 0)
        {
            // The title draws only on full redraws. varTable[0] picks the label image under the
            // background.
            if (sceneState[8] == 1)
            {
                drawImageTo(images[36], 0, 0, graphics);
                int labelId = 0;
                // Choices 0 to 5 draw a label slot loaded on entry (6, 7, 50, 51, 52, 54), and
                // choices 6 and 7 draw the banner images instead.
                switch (varTable[0])
                {
                case 0:
                    labelId = 6;
                    break;
                case 1:
                    labelId = 7;
                    break;
                case 2:
                    labelId = 50;
                    break;
                case 3:
                    labelId = 51;
                    break;
                case 4:
                    labelId = 52;
                    break;
                case 5:
                    labelId = 54;
                    break;
                case 6:
                    graphics.drawImage(this.bannerImage, (getWidth() - this.bannerImage.getWidth()) / 2, 166 + this.offsetY, 0);
                    return;
                case 7:
                    graphics.drawImage(this.bannerImage2, (getWidth() - this.bannerImage2.getWidth()) / 2, 166 + this.offsetY, 0);
                    return;
                default:
                    break;
                }
                drawSprite(labelId, (getWidth() - images[labelId].getWidth()) / 2, 166 + this.offsetY);
                if ((this.hasSave) && (!this.hasSaveLoaded) && (varTable[0] != 0))
                    return;
            }
        }
        else if (phase == 1)
        {
            // The title is excluded from runScene's pause check, so the left soft key here quits
            // through scene 37.
            if (keyState(60) == 1)
            {
                sceneState[10] = 37;
            }
            else if (keyState(LEFT) == 1)
            {
                // Left and right wrap over 0 to 7 and skip choice 1 unless a save exists and the
                // ending hasn't been reached. From 2, left lands on 1 and moves on to 0; from 0,
                // right lands on 1 and moves on to 2.
                varTable[0] -= 1;
                if (varTable[0] < 0)
                    varTable[0] = 7;
                else if (((!this.hasSave) || (this.hasSaveLoaded)) && (varTable[0] == 1))
                    varTable[0] = 0;
            }
            else if (keyState(RIGHT) == 1)
            {
                varTable[0] += 1;
                if (varTable[0] > 7)
                    varTable[0] = 0;
                else if (((!this.hasSave) || (this.hasSaveLoaded)) && (varTable[0] == 1))
                    varTable[0] = 2;
            }
            else if ((keyState(FIRE) == 1) || (keyState(61) == 1))
            {
                // 0 enters scene 5, 1 scene 6, 2 sound settings, 3 help, 4 about, 5 quits, 6 shows
                // the main menu screen in mode 1, 7 opens the mainMenu address and quits.
                switch (varTable[0])
                {
                case 0:
                    changeScene(5);
                    break;
                case 1:
                    // Stopping the music and forgetting requestId lets loadScene's requestTrack
                    // start its track even if it is track 0.
                    stopSound();
                    this.requestId = -1;
                    changeScene(6);
                    break;
                case 2:
                    changeScene(39);
                    break;
                case 3:
                    changeScene(4);
                    break;
                case 4:
                    changeScene(40);
                    break;
                case 5:
                    sceneState[10] = 37;
                    break;
                case 6:
                    this.mainMenu.mode = 1;
                    this.mainMenu.switchDisplay(this.mainMenu);
                    BattleCanvas.waitUntilStopped();
                    break;
                case 7:
                    try
                    {
                        midlet.platformRequest(new StringBuffer(String.valueOf(this.mainMenu.baseUrl)).append(this.mainMenu.groupId).toString());
                        midlet.quit();
                        break;
                    }
                    catch (Exception e)
                    {
                        break;
                    }
                default:
                    break;
                }
            }
            keyState(UP);
            return;
        }
        else if (phase == 2)
        {
            this.restShown = false;
            this.messageText = null;
            // The title starts on choice 6.
            varTable[0] = 6;
            varTable[1] = 0;
            loadImage(6, 62);
            loadImage(7, 63);
            loadImage(29, 58);
            loadImage(50, 201);
            loadImage(51, 203);
            loadImage(52, 200);
            loadImage(54, 202);
            renderScreen(3);
            // With a save present the party is loaded straight away, so the saved party is ready
            // before a choice is made.
            this.hasSave = hasSaveData();
            if ((this.hasSave) && (!this.hasSaveLoaded))
            {
                this.hero.begin(false, 0);
                loadGame();
                if (this.hero.memberCount != 0)
                    varTable[1] = ((rng.nextInt() & 0xFF) % this.hero.memberCount);
            }
            // Track 0 in mode 2. A repeat from the same scene does not restart it.
            requestTrack(0, 2);
            return;
        }
        else if (phase == 3)
        {
            // The banner slots 50 to 54 are not released here.
            releaseImage(6);
            releaseImage(7);
            releaseImage(29);
        }
    }

    private final void soundScene(int phase)
    {
        switch (phase)
        {
        case 0:
            if (sceneState[8] == 1)
            {
                // The sound screen draws its full background and both options itself.
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                for (int j = 0; j < 24; j++)
                    drawImageTo(images[0], j % 4 * 60, j / 4 * 60, graphics);
                drawLabel(graphics, "声音设置", 60, 20);
                // The option that matches soundOn is drawn in the second colour.
                if (this.soundOn)
                {
                    drawOutlinedText(graphics, "声音开", 60, 50, 0, 267386880, 0);
                    drawOutlinedText(graphics, "声音关", 60, 75, 0, 267452415, 0);
                    return;
                }
                drawOutlinedText(graphics, "声音开", 60, 50, 0, 267452415, 0);
                drawOutlinedText(graphics, "声音关", 60, 75, 0, 267386880, 0);
                return;
            }
            break;
        case 1:
            // With two options, UP or DOWN toggles sound either way.
            if ((keyState(UP) != 1) && (keyState(DOWN) != 1))
            {
                if (keyState(60) == 1)
                {
                    // Scene 39 is excluded from runScene's pause check, so the left soft key
                    // returns to the previous scene.
                    changeScene(sceneState[11]);
                    return;
                }
                break;
            }
            toggleSound();
            return;
        case 2:
            // renderScreen(39) draws nothing.
            renderScreen(39);
            break;
        default:
            break;
        }
    }

    private final void helpScene(int phase)
    {
        if (phase == 0)
        {
            if (sceneState[8] != 1)
                return;
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            for (int j = 0; j < 24; j++)
                drawImageTo(images[0], j % 4 * 60, j / 4 * 60, graphics);
            // Draws the nine lines, fields 1 to 9, of help row varTable[3] + 1, 25 px apart.
            for (int k = 0; k < 9; k++)
            {
                String line;
                int percentAt;
                // A line whose '%' is followed by 'i' draws an icon from slot 30 instead of text.
                // The character 5 places after '%' is a digit: '2' gives frame 2, read from source
                // x 60 + 2 * 30 = 120 over the base frame at x 30.
                if (((percentAt = (line = this.dialogText.getField(varTable[3] + 1, k + 1)).indexOf('%')) != -1) && (line.charAt(percentAt + 1) == 'i'))
                {
                    int frame = line.charAt(percentAt + 5) - 48;
                    drawSpriteClipped(30, 45, 88, 30, 30, 30, 0);
                    drawSpriteClipped(30, 45, 88, 30, 30, 60 + frame * 30, 0);
                }
                else
                {
                    // Other lines are drawn in left-edge mode at x 0.
                    drawMarkupAt(line, 0, 40 + k * 25 - 10, 1);
                }
            }
            return;
        }
        if (phase == 1)
        {
            if (keyState(60) == 1)
            {
                // Drops the help table on the way back to the previous scene.
                this.dialogText = null;
                changeScene(sceneState[11]);
                return;
            }
            if (keyState(UP) == 1)
            {
                // Pages run from 1 to varTable[4] - 1 without wrapping.
                if (varTable[3] > 1)
                {
                    varTable[3] -= 1;
                    return;
                }
            }
            else if ((keyState(DOWN) == 1) && (varTable[3] < varTable[4] - 1))
            {
                varTable[3] += 1;
                return;
            }
        }
        else if (phase == 2)
        {
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            System.out.println("shabishiabi");
            loadImage(30, 99);
            renderScreen(4);
            // Field (0, 0) of the "exp" table holds the number that limits the page count.
            this.dialogText = new CsvTable();
            this.dialogText.load("exp");
            varTable[3] = 1;
            varTable[4] = Integer.parseInt(this.dialogText.getField(0, 0));
        }
        else if (phase == 3)
        {
            graphics.setFont(font);
            // Restores the shared font that entering the scene replaced.
            releaseImage(30);
        }
    }

    private final void aboutScene(int phase)
    {
        switch (phase)
        {
        case 0:
            if (sceneState[8] == 1)
            {
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                for (int i = 0; i < 24; i++)
                    drawImageTo(images[0], i % 4 * 60, i / 4 * 60, graphics);
                drawOutlinedText(graphics, "关于", 70, 10, 0, 267386880, 0);
                // Draws each line of the selected about page 25 px apart from y 40.
                for (int j = 0; j < this.aboutLines[this.aboutIndex].length; j++)
                    drawLabel(graphics, this.aboutLines[this.aboutIndex][j], 10, 40 + 25 * j);
                return;
            }
            break;
        case 1:
            if (keyState(UP) == 1)
            {
                // Up and down wrap over the pages. With one page the index stays 0.
                this.aboutIndex -= 1;
                if (this.aboutIndex < 0)
                {
                    this.aboutIndex = (this.aboutLines.length - 1);
                    return;
                }
                break;
            }
            if (keyState(DOWN) == 1)
            {
                this.aboutIndex += 1;
                if (this.aboutIndex >= this.aboutLines.length)
                {
                    this.aboutIndex = 0;
                    return;
                }
                break;
            }
            if (keyState(60) == 1)
            {
                changeScene(sceneState[11]);
                return;
            }
            break;
        case 2:
            renderScreen(39);
            break;
        default:
            break;
        }
    }

    private final void newGameScene(int phase)
    {
        if (phase == 0);
        else if (phase == 1)
        {
            // Goes straight on to the story messages on the first update.
            changeScene(7);
        }
        else if (phase == 2)
        {
            // New-game values of the saved fields: current and previous scene 7, place 0, rank 0,
            // spawn band 0.
            varTable[5] = 7;
            varTable[6] = 7;
            varTable[7] = 0;
            varTable[8] = 0;
            varTable[9] = 0;
        }
    }

    private final void loadScene(int phase)
    {
        if (phase == 0);
        else if (phase == 1)
        {
            // Resumes a save: varTable[5] and varTable[6] hold the stored current and previous
            // scene ids. resumeTrack holds the track to resume: 2 when the previous scene was the
            // map (15), 1 otherwise.
            changeScene(varTable[5]);
            // changeScene has just stored 6 as the previous scene. The saved previous scene
            // replaces it, so back navigation returns where the save was made.
            sceneState[10] = varTable[5];
            sceneState[11] = varTable[6];
            if (varTable[6] == 15)
                this.resumeTrack = 2;
            else
                this.resumeTrack = 1;
            requestTrack(this.resumeTrack, 2);
        }
        else if (phase == 2)
        {
            // Party images have to be loaded before the saved scene draws the party.
            this.hero.loadImages();
        }
    }

    private final void messageScene(int phase)
    {
        if (phase == 0)
        {
            if (sceneState[8] == 1)
            {
                drawImageTo(images[36], 0, 0, graphics);
                if (varTable[11] != -1)
                    drawMessageLines();
            }
            // Blinking prompt: bit 2 of the frame counter shows the arrow for 4 frames and hides
            // it for 4.
            if ((varTable[10] >> 2 & 0x1) == 0)
            {
                drawClippedDefault(images[4], 114, 230, 12, 6, 0, 0);
                return;
            }
            graphics.setColor(0);
            graphics.fillRect(114, 230, 12, 6);
        }
        else if (phase == 1)
        {
            // The right soft key returns to the title.
            if (keyState(61) == 1)
                changeScene(3);
            else if (keyState(60) == 1)
                changeScene(8);
            else if (keyState(FIRE) == 1)
            {
                // A row whose field 1 is -1 is the last of the story, and FIRE there moves on to
                // setup. The row counter is still incremented.
                if (Integer.parseInt(this.messageText.getField(varTable[11], 1)) == -1)
                    changeScene(8);
                varTable[11] += 1;
            }
            varTable[10] += 1;
        }
        else if (phase == 2)
        {
            renderScreen(7);
            this.messageText = new CsvTable();
            this.messageText.load("message");
            // Story rows start at 2.
            varTable[11] = 2;
            varTable[10] = 0;
        }
    }

    private final void setupScene(int phase)
    {
        if (phase == 0)
        {
            if (sceneState[8] != 1)
                return;
            drawImageTo(images[36], 0, 0, graphics);
            graphics.setColor(16777215);
            // varTable[12] is the setup step: 0 gender, 1 element, 2 confirm.
            if (varTable[12] == 0)
            {
                drawText("请选择主人公的性别", 120, 160);
                graphics.setColor(0);
                drawText("1:男  2:女", 120, 206);
            }
            else if (varTable[12] == 1)
            {
                drawText("请选择你的怪兽的属性", 120, 160);
                for (int k = 0; k < 5; k++)
                {
                    graphics.setColor(0);
                    // Once the ending has been reached, elements the hero already learned are
                    // drawn in red.
                    if ((this.hero.isLearned(k + 1)) && (this.hasSaveLoaded))
                        graphics.setColor(16711680);
                    if (k == 0)
                        drawText("1:地", 30, 206);
                    else if (k == 1)
                        drawText("2:水", 90, 206);
                    else if (k == 2)
                        drawText("3:火", 150, 206);
                    else if (k == 3)
                        drawText("4:风", 210, 206);
                    // Option 5 appears only when hero.hasMostLearned.
                    if ((k == 4) && (this.hero.hasMostLearned()))
                        drawText("5:？", 120, 226);
                }
            }
            else if (varTable[12] == 2)
            {
                drawText("这样可以吗?", 120, 160);
                graphics.setColor(0);
                drawText("1:是  2:不是", 120, 206);
            }
            graphics.setColor(16777215);
            drawTitleBar("完成登场人物设置");
        }
        else if (phase == 1)
        {
            if (keyState(61) == 1)
                changeScene(3);
            if (varTable[12] == 0)
            {
                // Key 1 chooses 0 and key 2 chooses 1. Until one is pressed varTable[13] stays -1
                // and the step doesn't advance.
                if (keyState(KEY_NUM1) == 1)
                    varTable[13] = 0;
                else if (keyState(KEY_NUM2) == 1)
                    varTable[13] = 1;
                if (varTable[13] != -1)
                {
                    varTable[12] = 1;
                    return;
                }
            }
            else if (varTable[12] == 1)
            {
                // Elements 1 to 4 are always open, and 5 only when hero.hasMostLearned.
                if (keyState(KEY_NUM1) == 1)
                    varTable[14] = 1;
                else if (keyState(KEY_NUM2) == 1)
                    varTable[14] = 2;
                else if (keyState(KEY_NUM3) == 1)
                    varTable[14] = 3;
                else if (keyState(KEY_NUM4) == 1)
                    varTable[14] = 4;
                else if ((keyState(KEY_NUM5) == 1) && (this.hero.hasMostLearned()))
                    varTable[14] = 5;
                if (varTable[14] != -1)
                {
                    varTable[12] = 2;
                    return;
                }
            }
            else if (varTable[12] == 2)
            {
                if (keyState(KEY_NUM1) == 1)
                {
                    // After the ending with something unlocked, setupTurn is used. Otherwise the
                    // party is started again with begin and one starter: monster 1, 11, 21 or 31
                    // at value 3 for elements 1 to 4, and none for element 5.
                    if ((this.hero.hasAnyUnlocked()) && (this.hasSaveLoaded))
                    {
                        if (varTable[13] == 0)
                            this.hero.setupTurn(true, varTable[14]);
                        else
                            this.hero.setupTurn(false, varTable[14]);
                    }
                    else
                    {
                        if (varTable[13] == 0)
                            this.hero.begin(true, varTable[14]);
                        else
                            this.hero.begin(false, varTable[14]);
                        if (varTable[14] == 1)
                            this.hero.addMember((byte)1, 3);
                        else if (varTable[14] == 2)
                            this.hero.addMember((byte)11, 3);
                        else if (varTable[14] == 3)
                            this.hero.addMember((byte)21, 3);
                        else if (varTable[14] == 4)
                            this.hero.addMember((byte)31, 3);
                        this.hero.selectIndex(0);
                    }
                    // The chosen row, party images and all 18 item counts are reset before the
                    // story continues in scene 9.
                    this.hero.selectedRow = 0;
                    this.hero.loadImages();
                    for (int i = 0; i < 18; i++)
                        this.hero.itemCounts[i] = 0;
                    changeScene(9);
                    return;
                }
                // Key 2 at the confirm step restarts setup from the gender step.
                if (keyState(KEY_NUM2) == 1)
                {
                    varTable[12] = 0;
                    varTable[13] = -1;
                    varTable[14] = -1;
                    return;
                }
            }
        }
        else if (phase == 2)
        {
            // -1 means not chosen for both gender and element.
            varTable[12] = 0;
            varTable[13] = -1;
            varTable[14] = -1;
            renderScreen(8);
        }
    }

    private final void chatScene(int phase)
    {
        if (phase == 0)
        {
            if (sceneState[8] == 1)
            {
                drawImageTo(images[36], 0, 0, graphics);
                if (varTable[11] != -1)
                    drawMessageLines();
            }
            if ((varTable[10] >> 2 & 0x1) == 0)
                drawClippedDefault(images[4], 114, 230, 12, 6, 0, 0);
            else
            {
                graphics.setColor(0);
                graphics.fillRect(114, 230, 12, 6);
            }
            drawSprite(46, 90, 50);
        }
        else if (phase == 1)
        {
            if (keyState(61) == 1)
                changeScene(3);
            else if (keyState(60) == 1)
                changeScene(13);
            else if (keyState(FIRE) == 1)
            {
                // Uses the rows that messageScene loaded. A row with -1 in field 1 moves on to the
                // world map, scene 13.
                if (Integer.parseInt(this.messageText.getField(varTable[11], 1)) == -1)
                    changeScene(13);
                varTable[11] += 1;
            }
            varTable[10] += 1;
        }
        else if (phase == 2)
        {
            // This part of the story starts at row 15 and shows the picture in slot 46.
            varTable[11] = 15;
            varTable[10] = 0;
            renderScreen(7);
            loadImage(46, 105);
        }
        else if (phase == 3)
        {
            // Slot 46 is reloaded by each scene that uses it.
            releaseImage(46);
        }
    }

    private final void dialogScene(int phase)
    {
        if (phase == 0)
        {
            drawImageTo(images[36], 0, 0, graphics);
            if (varTable[11] != -1)
                drawMessageLines();
            if ((varTable[10] >> 2 & 0x1) == 0)
                drawSpriteClipped(4, 114, 230, 12, 6, 0, 0);
            // The picture appears from row 37 on.
            if (varTable[11] >= 37)
                drawSprite(46, 90, 50);
        }
        else if (phase == 1)
        {
            if (keyState(FIRE) == 1)
            {
                // Field 1 of the current row holds the next row minus one. A field of 33 leads to
                // row 34, and -1 gives 0, which moves on to scene 11.
                varTable[11] = (Integer.parseInt(this.messageText.getField(varTable[11], 1)) + 1);
                if (varTable[11] == 0)
                {
                    changeScene(11);
                    return;
                }
            }
            varTable[10] += 1;
        }
        else if (phase == 2)
        {
            this.messageText = new CsvTable();
            this.messageText.load("message");
            varTable[10] = 0;
            varTable[11] = 31;
            // Starts at row 31, or at row 34 when hero.isFifthSlot.
            if (this.hero.isFifthSlot())
                varTable[11] = 34;
            renderScreen(7);
            loadImage(46, 107);
            requestTrack(0, 2);
        }
        else if (phase == 3)
        {
            releaseImage(46);
        }
    }

    private final void endingPartyScene(int phase)
    {
        if (phase == 0)
        {
            // -1 means nothing is left to show.
            if (varTable[10] == -1)
                return;
            drawImageTo(images[36], 0, 0, graphics);
            drawSprite(14, 45, 200);
            // Slides the current member's picture from the left. Past x 100 it stops at x 60 (100
            // - 40) and the member's stats appear.
            if (varTable[29] != this.hero.memberCount)
            {
                int x;
                if ((x = varTable[10]) > 100)
                {
                    this.hero.memberAt(varTable[29]).drawStats();
                    x = 100;
                }
                drawSprite(41, x - 40 - images[41].getWidth() / 2, 135 - images[41].getHeight() / 2);
            }
        }
        else if (phase == 1)
        {
            // FIRE, or an empty party, skips the rest and moves on to scene 12.
            if ((this.hero.memberCount == 0) || (keyState(FIRE) == 1))
            {
                varTable[10] = -1;
                changeScene(12);
                return;
            }
            // x grows by 2 per frame, and after 300 the next member starts. That is 150 frames per
            // member, 6 seconds at 25 frames per second.
            varTable[10] += 2;
            if (varTable[10] > 300)
            {
                varTable[10] = 0;
                varTable[29] += 1;
                if (varTable[29] == this.hero.memberCount)
                {
                    changeScene(12);
                    return;
                }
                loadImage(41, this.hero.memberAt(varTable[29]).imageId);
            }
        }
        else if (phase == 2)
        {
            // varTable[29] is the member being shown, varTable[10] its x position.
            varTable[10] = 0;
            varTable[29] = 0;
            if (this.hero.memberCount > 0)
                loadImage(41, this.hero.memberAt(varTable[29]).imageId);
            else
                varTable[10] = -1;
            renderScreen(11);
            loadImage(14, 68);
        }
    }

    private final void endingScene(int phase)
    {
        if (phase == 0)
        {
            drawImageTo(images[36], 0, 0, graphics);
            // Slots 15 and 16 are loaded on entry, and slot 14 is left loaded by scene 11. Slot 15
            // is always drawn, 16 and 14 only when hero.allLearned.
            if (!this.hero.allLearned())
            {
                drawSprite(15, 45, 140);
                return;
            }
            drawSprite(16, 40, 36);
            drawSprite(15, 45, 140);
            drawSprite(14, 45, 200);
        }
        else if (phase == 1)
        {
            if (keyState(FIRE) == 1)
                changeScene(3);
        }
        else if (phase == 2)
        {
            // Unlocks the hero and sets hasSaveLoaded, which changes the title choices and setup
            // until the world map is entered again.
            this.hero.unlock();
            this.hasSaveLoaded = true;
            renderScreen(7);
            loadImage(15, 71);
            loadImage(16, 95);
        }
        else if (phase == 3)
        {
            // Drops the story table and the three ending images.
            this.messageText = null;
            releaseImage(14);
            releaseImage(15);
            releaseImage(16);
        }
    }

    private final void worldMapScene(int phase)
    {
        if (phase == 0)
        {
            if (sceneState[8] != 1)
                return;
            drawImageTo(images[36], 0, 0, graphics);
            graphics.setColor(16777215);
            drawTitleBar("杂梦透大陆");
            // The last place is hidden unless varTable[15] is 1. With 10 places and varTable[15] =
            // 0, visibleCount = 10 - 1 = 9.
            int visibleCount = this.monsterDb.placeCount - (varTable[15] ^ 1);
            for (int m = 0; m < visibleCount; m++)
            {
                int x = this.monsterDb.places[m].x;
                int y = this.monsterDb.places[m].y;
                graphics.setColor(0);
                // Places of kind 2 are square markers and others are round, each a black outline
                // around the place colour.
                if (this.monsterDb.places[m].kind != 2)
                {
                    graphics.fillArc(x + 82, y + 32, 12, 12, 0, 360);
                    graphics.setColor(this.monsterDb.places[m].color);
                    graphics.fillArc(x + 84, y + 34, 8, 8, 0, 360);
                }
                else
                {
                    graphics.fillRect(x + 82, y + 32, 12, 12);
                    graphics.setColor(this.monsterDb.places[m].color);
                    graphics.fillRect(x + 84, y + 34, 8, 8);
                }
            }
            // The marker image sits above the current place.
            drawSprite(17, this.monsterDb.places[varTable[7]].x + 84, this.monsterDb.places[varTable[7]].y - 22 + 34);
            this.hero.draw();
            this.hero.drawImages(this.trainerPanel.image, this.monsterPanel.image);
            graphics.setColor(0);
            if (this.monsterDb.places[varTable[7]].kind != 2)
            {
                // Kind 2 places use two text lines instead of the bracketed name.
                drawText(new StringBuffer("<").append(this.monsterDb.places[varTable[7]].name).append(">").toString(), 120, 214);
                return;
            }
            drawText("世界大战会场", 120, 206);
            drawText(this.monsterDb.places[varTable[7]].name, 120, 226);
        }
        else if (phase == 1)
        {
            if (handleBack())
                return;
            // Kind 0 opens a field map through scene 14, kind 1 a town (17) and kind 2 a
            // tournament match talk (18) at rank 4.
            byte kind = this.monsterDb.places[varTable[7]].kind;
            if ((keyState(UP) == 1) || (keyState(RIGHT) == 1))
            {
                // UP or RIGHT moves to the next place and wraps to 0, for example from 8 to 0 with
                // 9 visible places.
                varTable[7] = ((varTable[7] + 1) % (this.monsterDb.placeCount - (varTable[15] ^ 1)));
                return;
            }
            if ((keyState(LEFT) != 1) && (keyState(DOWN) != 1))
            {
                if (keyState(FIRE) == 1)
                {
                    if (kind == 0)
                    {
                        changeScene(14);
                        return;
                    }
                    if (kind == 1)
                    {
                        changeScene(17);
                        return;
                    }
                    if (kind == 2)
                    {
                        varTable[8] = 4;
                        changeScene(18);
                        return;
                    }
                }
            }
            else
            {
                // LEFT or DOWN moves to the previous place and wraps to the last visible one.
                varTable[7] -= 1;
                if (varTable[7] < 0)
                {
                    varTable[7] = (this.monsterDb.placeCount - (varTable[15] ^ 1) - 1);
                    return;
                }
            }
        }
        else if (phase == 2)
        {
            this.messageText = null;
            // Entering the world map resets the match number and the loss flag and clears
            // hasSaveLoaded. The last place is shown only when all slots are unlocked.
            varTable[15] = 0;
            varTable[16] = 0;
            this.battleLost = false;
            this.hasSaveLoaded = false;
            loadImage(17, 43);
            renderScreen(13);
            if (this.hero.allSlotsUnlocked())
                varTable[15] = 1;
            requestTrack(1, 2);
        }
        else if (phase == 3)
        {
            releaseImage(17);
        }
    }

    private final void mapEntryScene(int phase)
    {
        if (phase == 0);
        else if (phase == 1)
        {
            changeScene(15);
        }
        else if (phase == 2)
        {
            short mapId;
            // Maps 0 and 1 start the walker in cell (0, 32), map 2 in (0, 34) and map 3 in (0,
            // 36).
            if ((mapId = this.monsterDb.places[varTable[7]].mapId) == 0)
                this.hero.walker.setCell(0, 32);
            else if (mapId == 1)
                this.hero.walker.setCell(0, 32);
            else if (mapId == 2)
                this.hero.walker.setCell(0, 34);
            else if (mapId == 3)
                this.hero.walker.setCell(0, 36);
            // One step in direction 3, the direction mapScene moves for RIGHT. mapScene returns to
            // the world map as soon as walker.x is 0 or less.
            this.hero.walker.move(3);
        }
    }

    private final void mapScene(int phase)
    {
        if (phase == 0)
        {
            // After a page change or another full redraw the whole page is copied. Otherwise only
            // a 48 x 48 box around the walker is restored, from x % 240 - 16 and y % 208 - 28.
            if (varTable[32] == 1)
                drawImageTo(images[36], 0, 0, graphics);
            else
                graphics.setClip(this.hero.walker.x % 240 - 16, this.hero.walker.y % 208 - 28, 48, 48);
            drawImageTo(images[36], 0, 0, graphics);
            // The walker is clipped to the 208 px map area above the place band.
            graphics.setClip(0, 0, 240, 208);
            this.hero.walker.draw(240, 208);
            graphics.setClip(0, 0, 240, 240);
        }
        else if (phase == 1)
        {
            if (handleBack())
                return;
            this.nearEdge = false;
            boolean moved = false;
            MapWalker walker;
            // Page of 240 x 208 px before the move. The 720 x 624 map has 3 x 3 pages.
            byte step = (walker = this.hero.walker).step;
            int pageX = walker.x / 240 * 240;
            int pageY = walker.y / 208 * 208;
            // Moving needs the key held (state 2), so the first frame of a press only turns the
            // walker.
            if (keyState(UP) == 2)
            {
                walker.advanceAnim();
                walker.direction = 2;
                // Both top corners of the walker are tested one step ahead, the left at x and the
                // right at getRight.
                boolean leftFree = isWalkable(walker.x, walker.y - step);
                boolean rightFree = isWalkable(walker.getRight(), walker.y - step);
                if (leftFree && rightFree)
                {
                    walker.move(2);
                    moved = true;
                }
                else if (this.nearEdge)
                {
                    // slide around a corner
                    if (leftFree && (walker.x % 16 < 12))
                        walker.x = (walker.x >> 4 << 4);
                    // Snaps to the next tile column when only the right corner is free and the
                    // walker overlaps that column by more than 4 px.
                    if (rightFree && (walker.getRight() % 16 > 4))
                        walker.x = ((walker.x >> 4) + 1 << 4);
                }
                varTable[10] = 0;
            }
            else if (keyState(DOWN) == 2)
            {
                walker.advanceAnim();
                walker.direction = 0;
                boolean leftFree = isWalkable(walker.x, walker.getBottom() + step);
                boolean rightFree = isWalkable(walker.getRight(), walker.getBottom() + step);
                if (leftFree && rightFree)
                {
                    walker.move(0);
                    moved = true;
                }
                else if (this.nearEdge)
                {
                    if (leftFree && (walker.x % 16 < 12))
                        walker.x = (walker.x >> 4 << 4);
                    if (rightFree && (walker.getRight() % 16 > 4))
                        walker.x = ((walker.x >> 4) + 1 << 4);
                }
                varTable[10] = 0;
            }
            else if (keyState(LEFT) == 2)
            {
                walker.advanceAnim();
                walker.direction = 1;
                // Horizontal moves test the top and bottom corners on the leading side, and don't
                // slide.
                if ((isWalkable(walker.x - step, walker.y)) && (isWalkable(walker.x - step, walker.getBottom())))
                {
                    walker.move(1);
                    moved = true;
                }
                varTable[10] = 0;
            }
            else if (keyState(RIGHT) == 2)
            {
                walker.advanceAnim();
                walker.direction = 3;
                if ((isWalkable(walker.getRight() + step, walker.y)) && (isWalkable(walker.getRight() + step, walker.getBottom())))
                {
                    walker.move(3);
                    moved = true;
                }
                varTable[10] = 0;
            }
            else if (++varTable[10] > 2)
            {
                // After more than 2 frames without a held direction, the walk animation resets.
                walker.resetAnim();
            }
            // Walking off the left edge returns to the world map.
            if (walker.x <= 0)
            {
                changeScene(13);
                return;
            }
            // Only a frame that actually moved can start an encounter.
            if ((moved) && (checkEncounter()))
            {
                changeScene(27);
                return;
            }
            // Crossing a page edge redraws the background for the new page. Moving from x 238 to
            // 242 turns page 0 into 240 and draws from tile column 15.
            int newPageX = walker.x / 240 * 240;
            int newPageY = walker.y / 208 * 208;
            if ((pageX != newPageX) || (pageY != newPageY))
            {
                varTable[32] = 1;
                drawMap(newPageX / 16, newPageY / 16);
            }
        }
        else if (phase == 2)
        {
            // Resets the step count, the encounter values and the idle counter, then loads the map
            // and draws the walker's page.
            varTable[19] = 0;
            varTable[20] = 0;
            varTable[21] = 0;
            varTable[10] = 0;
            loadMap(this.monsterDb.places[varTable[7]].mapId);
            drawMap(this.hero.walker.x / 240 * 240 / 16, this.hero.walker.y / 208 * 208 / 16);
            requestTrack(2, 2);
        }
    }

    private final void fieldMenuScene(int phase)
    {
        if (phase == 0)
        {
            if (sceneState[8] != 1)
                return;
            // The inner menu shows arrow frames 2 and 6. Arrows are hidden after a save or while
            // effects play, and the other menus show only frame 2.
            if (this.hero.inSubmenu)
            {
                System.out.println("zheli  1");
                this.leftArrowFrame = 2;
                this.rightArrowFrame = 6;
            }
            else if (((this.hero.menuIndex == 4) && (this.saveDone)) || (this.stageEffects.active))
            {
                System.out.println("zheli   2");
                this.leftArrowFrame = -1;
                this.rightArrowFrame = -1;
            }
            else
            {
                System.out.println("zheli   3");
                this.leftArrowFrame = 2;
                this.rightArrowFrame = -1;
            }
            short menu;
            // Party images are loaded again on every full redraw except in menu 2.
            if ((menu = this.hero.menuIndex) != 2)
                this.hero.loadImages();
            drawImageTo(images[36], 0, 0, graphics);
            this.stageEffects.drawBack(graphics);
            this.hero.draw();
            this.stageEffects.drawFront(graphics);
            this.hero.drawMenu(this.menuPanel.image);
            // Menu 4 is the save panel, with its confirmation text once saveDone is set.
            if (menu == 4)
            {
                this.hero.drawFrame(this.goldPanel.image);
                if (this.saveDone)
                {
                    graphics.setColor(16777215);
                    drawText("存储完毕！", 150, 215);
                    return;
                }
                graphics.setColor(0);
                drawText("保存现有数据", 150, 215);
                return;
            }
            this.hero.drawImages(this.trainerPanel.image, this.monsterPanel.image);
            // Menu 0 shows the hero's stats, and menu 1 the active member's when there is one.
            if (menu == 0)
            {
                drawPanel(graphics, 114, 0, 126, 191);
                this.hero.drawStats();
                return;
            }
            if ((menu == 1) && (this.hero.hasActive()))
            {
                drawPanel(graphics, 114, 0, 126, 191);
                this.hero.activeMember().drawStats();
            }
        }
        else if (phase == 1)
        {
            // Either FIRE or 5 confirms.
            boolean confirm = (keyState(FIRE) == 1) || (keyState(KEY_NUM5) == 1);
            if (this.saveDone)
            {
                if (confirm)
                    this.saveDone = false;
                return;
            }
            this.hero.tickTimers();
            // varTable[17] is 0 while idle. When an action is chosen it starts its effect and goes
            // to 4; once the effect stops playing, useSkill applies it and the state returns to 0.
            if (varTable[17] == 0)
            {
                if ((this.hero.menuIndex == 4) && confirm)
                {
                    this.saveDone = true;
                    saveGame();
                }
                // Scene 16 is excluded from runScene's pause check, so the left soft key returns
                // to the scene that opened the menu.
                if (keyState(60) == 1)
                    changeScene(sceneState[11]);
                else if (this.hero.handleInput())
                {
                    this.hero.chooseTargetType();
                    this.hero.attack(this.stageEffects);
                    varTable[17] = 4;
                }
            }
            if ((varTable[17] == 4) && (!this.stageEffects.isPlaying()) && (varTable[17] == 4))
            {
                this.hero.useSkill();
                this.hero.refreshCursor();
                varTable[17] = 0;
            }
            short menu;
            // Menus other than 0 and 1 redraw fully every frame.
            if (((menu = this.hero.menuIndex) != 0) && (menu != 1))
                sceneState[8] = 1;
        }
        else if (phase == 2)
        {
            varTable[17] = 0;
            this.saveDone = false;
            renderScreen(16);
            loadImage(18, 113);
            loadImage(19, 78);
            loadImage(32, 53);
            loadImage(33, 54);
            loadImage(34, 55);
            loadImage(35, 56);
            this.stageEffects.load();
            this.hero.openMenu(0);
            // hero.leader is set to rival while in the field menu.
            this.hero.leader = this.rival;
        }
        else if (phase == 3)
        {
            releaseImage(18);
            releaseImage(19);
            releaseImage(32);
            releaseImage(33);
            releaseImage(34);
            releaseImage(35);
            this.stageEffects.unload();
        }
    }

    private final void townMenuScene(int phase)
    {
        if (phase == 0)
        {
            if (sceneState[8] == 1)
            {
                drawImageTo(images[36], 0, 0, graphics);
                this.hero.draw();
                this.hero.drawImages(this.trainerPanel.image, this.monsterPanel.image);
                graphics.setColor(16777215);
                drawTitleBar(new StringBuffer("<").append(this.monsterDb.places[varTable[7]].name).append(">").toString());
                graphics.setColor(0);
                drawText("1:图书馆 ", 64, 205);
                drawText("2:罗达协会", 188, 205);
                drawText("3:大会", 64, 225);
                drawText("4:离开街道", 188, 225);
            }
            // -1 hides the rest message. Otherwise the message shows with a blinking arrow.
            if (varTable[10] == -1)
                return;
            drawSprite(18, 97, 65);
            graphics.setColor(0);
            drawTextLeft("罗达和幻兽", 102, 80);
            drawTextLeft("进行修养", 102, 100);
            if ((varTable[10] >> 2 & 0x1) == 0)
            {
                drawSpriteClipped(4, 155, 113, 12, 6, 0, 0);
                return;
            }
            // When the arrow blinks off, the area is restored from the background and the message
            // box, because the menu itself is only drawn on full redraws.
            graphics.setClip(155, 113, 12, 6);
            drawImageTo(images[36], 0, 0, graphics);
            drawSprite(18, 97, 65);
            graphics.setClip(0, 0, 240, 320);
        }
        else if (phase == 1)
        {
            if (handleBack())
                return;
            if (keyState(KEY_NUM1) == 1)
            {
                changeScene(19);
                return;
            }
            if (keyState(KEY_NUM2) == 1)
            {
                changeScene(22);
                return;
            }
            if (keyState(KEY_NUM3) == 1)
            {
                changeScene(25);
                return;
            }
            if (keyState(KEY_NUM4) == 1)
            {
                this.restShown = false;
                changeScene(13);
                return;
            }
            // FIRE dismisses the rest message.
            if (keyState(FIRE) == 1)
                varTable[10] = -1;
            if (varTable[10] != -1)
                varTable[10] += 1;
        }
        else if (phase == 2)
        {
            renderScreen(17);
            loadImage(18, 113);
            // The shop stock is chosen again on every entry, and the place's rank becomes
            // varTable[8] for the tournament.
            shuffleSlots();
            varTable[8] = this.monsterDb.places[varTable[7]].rank;
            varTable[10] = -1;
            // The first entry restores the party and shows the rest message. Later entries skip
            // both until restShown is cleared.
            if (!this.restShown)
            {
                this.restShown = true;
                this.hero.restoreFully();
                varTable[10] = 0;
            }
            requestTrack(1, 2);
        }
        else if (phase == 3)
        {
            releaseImage(18);
        }
    }

    private final void matchTalkScene(int phase)
    {
        if (phase == 0)
        {
            drawImageTo(images[36], 0, 0, graphics);
            this.speechBox.draw();
            drawSprite(5, 96, 0);
        }
        else if (phase == 1)
        {
            if (keyState(FIRE) == 1)
            {
                if (this.speechBox.isFinished())
                {
                    // After the last line: a lost duel goes to game over, and the final match (4,
                    // or 5 with the fifth slot) goes to the dialog scene. Any other match starts a
                    // duel.
                    if (this.battleLost)
                    {
                        changeScene(33);
                        return;
                    }
                    if ((!this.hero.isFifthSlot()) && (varTable[16] == 4))
                    {
                        changeScene(10);
                        return;
                    }
                    if ((this.hero.isFifthSlot()) && (varTable[16] == 5))
                    {
                        changeScene(10);
                        return;
                    }
                    changeScene(28);
                    return;
                }
                this.speechBox.next();
            }
        }
        else if (phase == 2)
        {
            renderScreen(28);
            requestTrack(3, 2);
            // The speech is picked from the match number, whether the last duel was lost and
            // hero.isFifthSlot.
            if (!this.hero.isFifthSlot())
            {
                if (!this.battleLost)
                {
                    if (varTable[16] == 0)
                        this.speechBox.start(47);
                    else if (varTable[16] == 1)
                        this.speechBox.start(56);
                    else if (varTable[16] == 2)
                        this.speechBox.start(60);
                    else if (varTable[16] == 3)
                        this.speechBox.start(63);
                    else if (varTable[16] == 4)
                        this.speechBox.start(71);
                }
                else if (varTable[16] < 2)
                    this.speechBox.start(68);
                else
                    this.speechBox.start(70);
            }
            else if (!this.battleLost)
            {
                if (varTable[16] == 0)
                    this.speechBox.start(47);
                else if (varTable[16] == 1)
                    this.speechBox.start(56);
                else if (varTable[16] == 2)
                    this.speechBox.start(60);
                else if (varTable[16] == 3)
                    this.speechBox.start(85);
                else if (varTable[16] == 4)
                    this.speechBox.start(93);
                else if (varTable[16] == 5)
                    this.speechBox.start(100);
            }
            else if (varTable[16] < 2)
                this.speechBox.start(68);
            else if (varTable[16] == 2)
                this.speechBox.start(70);
            else if (varTable[16] == 3)
                this.speechBox.start(92);
            else if (varTable[16] == 4)
                this.speechBox.start(99);
            // The party is fully restored before every match talk.
            this.hero.restoreFully();
        }
    }

    private final void libraryScene(int phase)
    {
        if (phase == 0)
        {
            if (sceneState[8] == 1)
            {
                drawImageTo(images[36], 0, 0, graphics);
                this.speechBox.draw();
                drawLibraryMenu();
            }
        }
        else if (phase == 1)
        {
            // Keys 1 to 3 go to deposit, withdraw or back to the town.
            if (keyState(KEY_NUM1) == 1)
                changeScene(20);
            if (keyState(KEY_NUM2) == 1)
                changeScene(21);
            if (keyState(KEY_NUM3) == 1)
                changeScene(17);
        }
        else if (phase == 2)
        {
            // Speech 1 opens the library.
            this.speechBox.show(1, false);
        }
        else if (phase == 3)
        {
            this.speechBox.close();
        }
    }

    private final void depositScene(int phase)
    {
        if (phase == 0)
        {
            drawImageTo(images[36], 0, 0, graphics);
            this.speechBox.draw();
            drawLibrary(1);
            drawImage(this.menuPanel.image, 118, 110);
            if (!this.listCursor.isEmpty())
            {
                graphics.setColor(57311);
                graphics.fillRect(122, 115 + this.listCursor.row() * 18, 112, 18);
                graphics.setColor(0);
                Monster[] members = this.hero.members;
                // Shows the page of four that holds the cursor: position 6 gives members 4 to 7,
                // stopping at memberCount.
                for (int i = this.listCursor.position / 4 * 4; i < this.hero.memberCount && i < 4 + this.listCursor.position / 4 * 4; i++)
                {
                    drawTextLeft(members[i].label, 124, 124 + i % 4 * 18);
                    drawText(new StringBuffer("Lv").append(members[i].level).toString(), 214, 124 + i % 4 * 18);
                }
            }
            else
            {
                graphics.setColor(0);
                drawText("没有", 180, 150);
            }
            drawListArrows();
        }
        else if (phase == 1)
        {
            if (keyState(KEY_NUM3) == 1)
            {
                changeScene(17);
                return;
            }
            if (keyState(KEY_NUM2) == 1)
            {
                changeScene(21);
                return;
            }
            if (keyState(UP) == 1)
            {
                this.listCursor.up();
                return;
            }
            if (keyState(DOWN) == 1)
            {
                this.listCursor.down();
                return;
            }
            // Stashes the selected member, then rebuilds the list. The speech is 2 if members
            // remain and 4 if the party is empty.
            if ((keyState(FIRE) == 1) && (!this.listCursor.isEmpty()))
            {
                int memberIndex = this.listCursor.position;
                int monsterId = this.listCursor.selected();
                this.hero.stashUnit(monsterId, memberIndex);
                this.listCursor.setMembers(this.hero.members, this.hero.memberCount);
                if (!this.listCursor.isEmpty())
                {
                    this.speechBox.show(2, false);
                    return;
                }
                this.speechBox.show(4, false);
            }
        }
        else if (phase == 2)
        {
            this.listCursor.setMembers(this.hero.members, this.hero.memberCount);
            this.listCursor.reset();
            if (!this.listCursor.isEmpty())
            {
                this.speechBox.show(2, false);
                return;
            }
            this.speechBox.show(4, false);
        }
    }

    private final void withdrawScene(int phase)
    {
        if (phase == 0)
        {
            if (sceneState[8] == 1)
            {
                drawImageTo(images[36], 0, 0, graphics);
                this.speechBox.draw();
                drawLibrary(2);
                drawImage(this.menuPanel.image, 118, 110);
                if (!this.listCursor.isEmpty())
                {
                    graphics.setColor(57311);
                    graphics.fillRect(122, 115 + this.listCursor.row() * 18, 112, 18);
                    graphics.setColor(0);
                    byte[] entries = this.listCursor.entries;
                    // Entries are 1-based monster ids and a 0 ends the list. Names come from
                    // monsters[id - 1] and levels from storedLevel[id - 1].
                    for (int i = this.listCursor.position / 4 * 4; i < this.listCursor.position / 4 * 4 + 4 && entries[i] != 0; i++)
                    {
                        drawTextLeft(this.monsterDb.monsters[-1 + entries[i]].name, 124, 124 + i % 4 * 18);
                        drawText(new StringBuffer("Lv").append(this.hero.storedLevel[-1 + entries[i]]).toString(), 214, 124 + i % 4 * 18);
                    }
                }
                else
                {
                    graphics.setColor(0);
                    drawText("没有", 180, 150);
                }
                drawListArrows();
            }
        }
        else if (phase == 1)
        {
            if (keyState(KEY_NUM3) == 1)
            {
                changeScene(17);
                return;
            }
            if (keyState(KEY_NUM1) == 1)
            {
                changeScene(20);
                return;
            }
            if (keyState(UP) == 1)
            {
                this.listCursor.up();
                return;
            }
            if (keyState(DOWN) == 1)
            {
                this.listCursor.down();
                return;
            }
            if ((keyState(FIRE) == 1) && (!this.listCursor.isEmpty()))
            {
                // A full party refuses the withdrawal with speech 5.
                if (!this.hero.isFull())
                {
                    this.hero.restoreUnit(this.listCursor.selected());
                    this.listCursor.setNonEmpty(this.hero.storedLevel, 40);
                    if (!this.listCursor.isEmpty())
                    {
                        this.speechBox.show(3, false);
                        return;
                    }
                    this.speechBox.show(6, false);
                    return;
                }
                this.speechBox.show(5, false);
            }
        }
        else if (phase == 2)
        {
            // The list holds the entries of the first 40 stored levels that are not empty.
            this.listCursor.setNonEmpty(this.hero.storedLevel, 40);
            this.listCursor.reset();
            if (!this.listCursor.isEmpty())
            {
                this.speechBox.show(3, false);
                return;
            }
            this.speechBox.show(6, false);
        }
    }

    private final void allianceScene(int phase)
    {
        if (phase == 0)
        {
            if (sceneState[8] == 1)
            {
                drawImageTo(images[36], 0, 0, graphics);
                this.speechBox.draw();
                this.hero.drawFrame(this.goldPanel.image);
                drawAllianceMenu();
            }
        }
        else if (phase == 1)
        {
            // Keys 1 to 3 go to buy, sell or back to the town.
            if (keyState(KEY_NUM1) == 1)
                changeScene(23);
            if (keyState(KEY_NUM2) == 1)
                changeScene(24);
            if (keyState(KEY_NUM3) == 1)
                changeScene(17);
        }
        else if (phase == 2)
        {
            this.speechBox.show(7, false);
        }
        else if (phase == 3)
        {
            this.speechBox.close();
        }
    }

    private final void buyScene(int phase)
    {
        if (phase == 0)
        {
            if (sceneState[8] == 1)
            {
                drawImageTo(images[36], 0, 0, graphics);
                this.speechBox.draw();
                this.hero.drawFrame(this.goldPanel.image);
                drawAlliance(1);
                drawImage(this.menuPanel.image, 118, 110);
                graphics.setColor(57311);
                graphics.fillRect(122, 115 + this.listCursor.row() * 18, 112, 18);
                graphics.setColor(0);
                byte[] entries = this.listCursor.entries;
                // Shows the four item ids from shuffleSlots with their full prices.
                for (int i = 0; i < 4; i++)
                {
                    ItemData item;
                    drawTextLeft((item = this.monsterDb.items[entries[i] - 1]).name, 124, 124 + i * 18);
                    String priceText = new StringBuffer().append(item.price).toString();
                    drawTextRight(new StringBuffer(String.valueOf(priceText)).append("G").toString(), 234, 124 + i * 18);
                }
                // The description of the selected item shows while speech 8 is current.
                if (this.speechBox.current == 8)
                {
                    graphics.setColor(0);
                    ItemData item;
                    drawTextLeft((item = this.monsterDb.items[this.listCursor.selected() - 1]).descriptions[0], 95, 58);
                    drawTextLeft(item.descriptions[1], 95, 76);
                }
                drawListArrows();
            }
        }
        else if (phase == 1)
        {
            if (keyState(KEY_NUM3) == 1)
            {
                changeScene(17);
                return;
            }
            if (keyState(KEY_NUM2) == 1)
            {
                changeScene(24);
                return;
            }
            if (keyState(UP) == 1)
            {
                this.speechBox.show(8, false);
                this.listCursor.up();
                return;
            }
            if (keyState(DOWN) == 1)
            {
                this.speechBox.show(8, false);
                this.listCursor.down();
                return;
            }
            if (keyState(FIRE) == 1)
            {
                int message;
                // FIRE while a result message (10, 11 or 12) shows only returns to the menu
                // message 8, so one press buys at most one item.
                if (((message = this.speechBox.current) != 10) && (message != 11) && (message != 12))
                {
                    int itemId = this.listCursor.selected();
                    ItemData item = this.monsterDb.items[itemId - 1];
                    if (this.hero.gold >= item.price)
                    {
                        // Speech 10 means not enough gold, 11 means the item is already at 9, and
                        // 12 confirms a purchase.
                        if (this.hero.itemCounts[-1 + itemId] != 9)
                        {
                            this.hero.itemCounts[-1 + itemId]++;
                            this.hero.gold -= item.price;
                            this.speechBox.show(12, false);
                            return;
                        }
                        this.speechBox.show(11, false);
                        return;
                    }
                    this.speechBox.show(10, false);
                    return;
                }
                this.speechBox.show(8, false);
            }
        }
        else if (phase == 2)
        {
            this.speechBox.show(8, false);
            // The list is the four shop slots.
            this.listCursor.reset();
            this.listCursor.setList(this.slots, 4);
        }
    }

    private final void sellScene(int phase)
    {
        if (phase == 0)
        {
            if (sceneState[8] == 1)
            {
                drawImageTo(images[36], 0, 0, graphics);
                this.speechBox.draw();
                this.hero.drawFrame(this.goldPanel.image);
                drawAlliance(2);
                drawImage(this.menuPanel.image, 118, 110);
                if (!this.listCursor.isEmpty())
                {
                    graphics.setColor(57311);
                    graphics.fillRect(122, 115 + this.listCursor.row() * 18, 112, 18);
                    graphics.setColor(0);
                    byte[] entries = this.listCursor.entries;
                    // Lists the page of owned items with half price and count, ending at a 0
                    // entry.
                    for (int i = 0; i < 4 && entries[i + this.listCursor.position / 4 * 4] != 0; i++)
                    {
                        ItemData item;
                        drawTextLeft((item = this.monsterDb.items[entries[i + this.listCursor.position / 4 * 4] - 1]).name, 124, 124 + i * 18);
                        // Items sell for half price rounded down: 25 G sells for 12 G.
                        String priceText = new StringBuffer().append(item.price / 2).toString();
                        drawTextRight(new StringBuffer(String.valueOf(priceText)).append("G").toString(), 214, 124 + i * 18);
                        drawText(new StringBuffer().append(this.hero.itemCounts[entries[i + this.listCursor.position / 4 * 4] - 1]).toString(), 224, 124 + i * 18);
                    }
                }
                else
                {
                    graphics.setColor(0);
                    drawText("没有", 180, 150);
                }
                drawListArrows();
            }
        }
        else if (phase == 1)
        {
            if (keyState(KEY_NUM3) == 1)
            {
                changeScene(17);
                return;
            }
            if (keyState(KEY_NUM1) == 1)
            {
                changeScene(23);
                return;
            }
            if (keyState(UP) == 1)
            {
                this.speechBox.show(9, false);
                this.listCursor.up();
                return;
            }
            if (keyState(DOWN) == 1)
            {
                this.speechBox.show(9, false);
                this.listCursor.down();
                return;
            }
            if (keyState(FIRE) == 1)
            {
                // FIRE while the sale message 12 shows only returns to message 9.
                if (this.speechBox.current == 12)
                {
                    this.speechBox.show(9, false);
                    return;
                }
                if (this.listCursor.isEmpty())
                    return;
                int itemId = this.listCursor.selected();
                // Sells one item, then rebuilds the list from the items still owned.
                this.hero.itemCounts[-1 + itemId]--;
                this.hero.addGold(this.monsterDb.items[-1 + itemId].price / 2);
                this.listCursor.setNonEmpty(this.hero.itemCounts, this.monsterDb.itemCount);
                this.speechBox.show(12, false);
            }
        }
        else if (phase == 2)
        {
            this.speechBox.show(9, false);
            this.listCursor.reset();
            this.listCursor.setNonEmpty(this.hero.itemCounts, this.monsterDb.itemCount);
        }
    }

    private final void tournamentScene(int phase)
    {
        if (phase == 0)
        {
            drawImageTo(images[36], 0, 0, graphics);
            this.speechBox.draw();
            drawGuildMenu(varTable[28]);
        }
        else if (phase == 1)
        {
            if (keyState(KEY_NUM1) == 1)
            {
                // Key 1 shows the config screen and waits. Only a paymentResult above 0 lets the
                // match start.
                this.config.switchDisplay(this.config);
                BattleCanvas.waitUntilStopped();
                if (this.config.paymentResult <= 0)
                    return;
                // If the rank's item is already applied, speech 14 shows and no match starts.
                if (this.hero.isItemApplied(varTable[8]))
                {
                    this.speechBox.show(14, false);
                    return;
                }
                changeScene(26);
                return;
            }
            if (keyState(KEY_NUM2) == 1)
                changeScene(17);
        }
        else if (phase == 2)
        {
            varTable[16] = 0;
            this.battleLost = false;
            this.speechBox.show(13, false);
        }
    }

    private final void tournamentTalkScene(int phase)
    {
        if (phase == 0)
        {
            drawImageTo(images[36], 0, 0, graphics);
            // -1 means the speech shows. Otherwise varTable[26] (1 to 4) picks the shield image 32
            // to 35 and the element name at index 26 - 1.
            if (varTable[26] == -1)
            {
                this.speechBox.draw();
            }
            else
            {
                drawSprite(18, 55, 60);
                if (varTable[26] == 1)
                    drawSprite(32, 70, 76);
                else if (varTable[26] == 2)
                    drawSprite(33, 70, 76);
                else if (varTable[26] == 3)
                    drawSprite(34, 70, 76);
                else if (varTable[26] == 4)
                    drawSprite(35, 70, 76);
                String element = this.monsterDb.elements[varTable[26] - 1];
                String shieldName = new StringBuffer(String.valueOf(element)).append("的纹章盾牌").toString();
                graphics.setColor(0);
                drawTextLeft(shieldName, 102, 86);
                drawTextLeft("被取得", 102, 106);
            }
            drawSprite(5, 96, 0);
        }
        else if (phase == 1)
        {
            if (keyState(FIRE) == 1)
            {
                // FIRE on the shield screen calls applyItem for the rank again and returns to the
                // town.
                if (varTable[26] != -1)
                {
                    this.hero.applyItem(varTable[8]);
                    changeScene(17);
                    return;
                }
                if (this.speechBox.isFinished())
                {
                    if (this.battleLost)
                    {
                        changeScene(17);
                        return;
                    }
                    if (this.speechBox.current == 29)
                    {
                        if (!this.hero.isFifthSlot())
                        {
                            this.speechBox.start(30 + varTable[8]);
                            return;
                        }
                        if (this.hero.countUnlocked() != 3)
                        {
                            this.speechBox.start(77);
                            return;
                        }
                        this.speechBox.start(82);
                        return;
                    }
                    // After the fourth win, applyItem's result is the shield to show. Otherwise
                    // the next duel starts.
                    if (varTable[16] == 4)
                    {
                        varTable[26] = this.hero.applyItem(varTable[8]);
                        return;
                    }
                    changeScene(28);
                    return;
                }
                this.speechBox.next();
            }
        }
        else if (phase == 2)
        {
            varTable[26] = -1;
            renderScreen(28);
            requestTrack(3, 2);
            // The opening line depends on the match number, a lost duel, the fifth slot and
            // whether exactly three slots are unlocked.
            boolean threeUnlocked = this.hero.countUnlocked() == 3;
            if (!this.hero.isFifthSlot())
            {
                if (!this.battleLost)
                {
                    if (varTable[16] == 0)
                        this.speechBox.start(15);
                    else if (varTable[16] == 1)
                        this.speechBox.start(19);
                    else if (varTable[16] == 2)
                        this.speechBox.start(22);
                    else if (varTable[16] == 3)
                        this.speechBox.start(25);
                    else if (varTable[16] == 4)
                    {
                        if (!threeUnlocked)
                            this.speechBox.start(35);
                        else
                            this.speechBox.start(42);
                    }
                }
                else if (varTable[16] < 2)
                    this.speechBox.start(40);
                else
                    this.speechBox.start(41);
            }
            else if (!this.battleLost)
            {
                if (varTable[16] == 0)
                    this.speechBox.start(15);
                else if (varTable[16] == 1)
                    this.speechBox.start(19);
                else if (varTable[16] == 2)
                    this.speechBox.start(22);
                else if (varTable[16] == 3)
                    this.speechBox.start(25);
                else if (varTable[16] == 4)
                {
                    if (!threeUnlocked)
                        this.speechBox.start(81);
                    else
                        this.speechBox.start(84);
                }
            }
            else if (varTable[16] < 2)
                this.speechBox.start(40);
            else if (varTable[16] == 2)
                this.speechBox.start(41);
            else if (varTable[16] == 3)
            {
                if (!threeUnlocked)
                    this.speechBox.start(80);
                else
                    this.speechBox.start(83);
            }
            loadImage(18, 113);
            loadImage(32, 53);
            loadImage(33, 54);
            loadImage(34, 55);
            loadImage(35, 56);
            // Like the match talk, this fully restores the party.
            this.hero.restoreFully();
        }
    }

    // draws the striped wipe that closes over the previous scene
    private final void drawWipe()
    {
        // The previous scene is drawn under the stripes, which use whatever colour its drawing
        // left set.
        runScene(sceneState[11], 0);
        for (int i = 0; i < 60; i++)
        {
            int stripeX;
            // Even rows come from the left and odd rows from the right at 18 px per frame,
            // staggered 4 px per row toward the middle rows. At frame 10 row 0 covers x up to 180
            // and row 1 covers from x 64; by frame 20 every row covers the full width.
            if (i % 2 == 0)
            {
                if (i < 30)
                    stripeX = varTable[10] * 18 - i * 4 - 240;
                else
                    stripeX = varTable[10] * 18 - (60 - i) * 4 - 240;
                if (stripeX > 0)
                    stripeX = 0;
            }
            else
            {
                if (i < 30)
                    stripeX = 240 - varTable[10] * 18 + i * 4;
                else
                    stripeX = 240 - varTable[10] * 18 + (60 - i) * 4;
                if (stripeX < 0)
                    stripeX = 0;
            }
            graphics.fillRect(stripeX, i * 4, 240, 4);
        }
    }

    private final void wildEncounterScene(int phase)
    {
        if (phase == 0)
        {
            // For 20 frames the wipe hides the map, then the battle layout shows.
            if (varTable[10] < 20)
            {
                drawWipe();
                return;
            }
            drawImageTo(images[36], 0, 0, graphics);
            this.hero.draw();
            this.opponent.draw();
            this.hero.drawImages(this.trainerPanel.image, this.monsterPanel.image);
            this.opponent.drawImages(this.trainerPanel.image, this.monsterPanel.image);
            drawSprite(5, 96, 0);
            drawSprite(10, 45, 80);
        }
        else if (phase == 1)
        {
            varTable[10] += 1;
            // The battle background is drawn when the wipe has covered the screen. Battle starts
            // after frame 30.
            if (varTable[10] == 20)
                renderScreen(27);
            if (varTable[10] > 30)
                changeScene(29);
        }
        else if (phase == 2)
        {
            requestTrack(3, 2);
            varTable[22] = 0;
            varTable[10] = 0;
            loadImage(10, 67);
            this.hero.selectedRow = 1;
            this.hero.openMenu(2);
            // Starts the wild monster from the id and value checkEncounter stored.
            this.wildMonster.startBattle((byte)varTable[20], varTable[21]);
            this.wildMonster.loadImages();
            this.opponent = this.wildMonster;
        }
        else if (phase == 3)
        {
            releaseImage(10);
        }
    }

    private final void duelStartScene(int phase)
    {
        if (phase == 0)
        {
            if (varTable[10] < 20)
            {
                drawWipe();
                return;
            }
            drawImageTo(images[36], 0, 0, graphics);
            this.hero.draw();
            this.opponent.draw();
            this.hero.drawImages(this.trainerPanel.image, this.monsterPanel.image);
            this.opponent.drawImages(this.trainerPanel.image, this.monsterPanel.image);
            this.hero.drawBars();
            this.opponent.drawBars();
            drawSprite(5, 96, 0);
            // Slot 11 shows until frame 40, then slot 12, and battle starts after frame 50.
            if (varTable[10] < 40)
            {
                drawSprite(11, 80, 80);
                return;
            }
            drawSprite(12, 80, 80);
        }
        else if (phase == 1)
        {
            varTable[10] += 1;
            if (varTable[10] > 50)
                changeScene(29);
        }
        else if (phase == 2)
        {
            requestTrack(3, 2);
            varTable[22] = 1;
            varTable[10] = 0;
            renderScreen(28);
            loadImage(11, 69);
            loadImage(12, 70);
            this.hero.selectedRow = 1;
            this.hero.openMenu(1);
            this.hero.updateMessage();
            int opponentId;
            // Opponent id: without the fifth slot, 1 + match + rank * 4, so rank 2 and match 3
            // give 12. With the fifth slot it is 42 for match 3 with exactly three slots unlocked,
            // otherwise 21 + match + rank * 4.
            if (!this.hero.isFifthSlot())
                opponentId = 1 + varTable[16] + varTable[8] * 4;
            else if ((this.hero.countUnlocked() == 3) && (varTable[16] == 3))
                opponentId = 42;
            else
                opponentId = 21 + varTable[16] + varTable[8] * 4;
            this.rival.loadOpponent((byte)opponentId);
            this.rival.loadImages();
            this.rival.updateMessage();
            this.opponent = this.rival;
        }
        else if (phase == 3)
        {
            // Closes the speech and releases the talk scene's shield and box images.
            this.speechBox.close();
            releaseImage(18);
            releaseImage(32);
            releaseImage(33);
            releaseImage(34);
            releaseImage(35);
            releaseImage(11);
            releaseImage(12);
        }
    }

    // varTable[17] / varTable[18]: action state of the player / the opponent
    private final void battleScene(int phase)
    {
        if (phase == 0)
        {
            // Arrow pair: frame 0 alone while the hero is choosing an action, frames 0 and 6
            // inside a submenu or while choosing a target.
            if ((!this.hero.inSubmenu) && (varTable[17] != 1))
            {
                if (this.arrowMode != 2)
                {
                    this.leftArrowFrame = 0;
                    this.rightArrowFrame = -1;
                    this.arrowMode = 2;
                }
            }
            else if (this.arrowMode != 1)
            {
                this.leftArrowFrame = 0;
                this.rightArrowFrame = 6;
                this.arrowMode = 1;
            }
            drawImageTo(images[36], 0, 0, graphics);
            this.stageEffects.drawBack(graphics);
            this.hero.draw();
            this.opponent.draw();
            this.stageEffects.drawFront(graphics);
            this.hero.drawPopup();
            this.opponent.drawPopup();
            this.hero.drawBars();
            this.opponent.drawBars();
            // State 0 shows the action menu, or a blinking wait text while the opponent is acting.
            if (varTable[17] == 0)
            {
                this.hero.drawImages(this.trainerPanel.image, this.monsterPanel.image);
                this.opponent.drawImages(this.trainerPanel.image, this.monsterPanel.image);
                if (!this.opponent.isActing())
                {
                    this.hero.drawMenu(this.menuPanel.image);
                }
                else if ((varTable[10] >> 2 & 0x1) == 0)
                {
                    graphics.setColor(16711680);
                    drawText("！等待！", 120, 214);
                }
            }
            else if (varTable[17] == 1)
            {
                this.hero.drawFacing();
                FrameImageBuilder heroPanel = this.trainerPanel;
                FrameImageBuilder heroMonsterPanel = this.monsterPanel;
                FrameImageBuilder opponentPanel = this.trainerPanel;
                FrameImageBuilder opponentMonsterPanel = this.monsterPanel;
                short target;
                // actionType picks which panel is lit: 0 hero trainer, 1 hero monster, 2 opponent
                // trainer, 3 opponent monster.
                if ((target = this.hero.actionType) == 0)
                    heroPanel = this.trainerPanelLit;
                else if (target == 1)
                    heroMonsterPanel = this.monsterPanelLit;
                else if (target == 2)
                    opponentPanel = this.trainerPanelLit;
                else if (target == 3)
                    opponentMonsterPanel = this.monsterPanelLit;
                this.hero.drawImages(heroPanel.image, heroMonsterPanel.image);
                this.opponent.drawImages(opponentPanel.image, opponentMonsterPanel.image);
                this.hero.drawMenu(this.menuPanel.image);
            }
            else if (varTable[17] == 6)
            {
                this.hero.drawImages(this.trainerPanel.image, this.monsterPanel.image);
                this.opponent.drawImages(this.trainerPanel.image, this.monsterPanel.image);
                this.hero.drawSummonChoice(this.menuPanel.image);
            }
            else
            {
                this.hero.drawImages(this.trainerPanel.image, this.monsterPanel.image);
                this.opponent.drawImages(this.trainerPanel.image, this.monsterPanel.image);
                if ((varTable[10] >> 2 & 0x1) == 0)
                {
                    graphics.setColor(16711680);
                    drawText("！等待！", 120, 214);
                }
            }
            drawSprite(5, 96, 0);
            // While a side's attack plays (state 4), its skill level icon shows.
            if (varTable[17] == 4)
                drawLevelIcon(this.hero.getSkillType());
            if (varTable[18] == 4)
                drawLevelIcon(this.opponent.getSkillType());
        }
        else if (phase == 1)
        {
            // The blink counter wraps at 65536.
            varTable[10] = (varTable[10] + 1 & 0xFFFF);
            this.hero.tickTimers();
            this.opponent.tickTimers();
            // Nothing else advances while an attack effect plays.
            if (this.stageEffects.isPlaying())
                return;
            // A finished attack (state 4) is applied, and then capture is checked.
            if (varTable[17] == 4)
            {
                this.hero.useSkill();
                this.hero.refreshCursor();
                varTable[17] = 0;
                this.hero.checkCapture(this.opponent);
                // A side that was ready (3) while the other attacked falls back to charging (2)
                // and has to pass advanceCharge again.
                if (varTable[18] == 3)
                    varTable[18] = 2;
            }
            if (varTable[18] == 4)
            {
                this.opponent.useSkill();
                varTable[18] = 0;
                if (varTable[17] == 3)
                    varTable[17] = 2;
            }
            // The hero's animation runs before the opponent's and takes the whole frame. When it
            // ends, its state decides the next scene.
            if (this.hero.isActing())
            {
                if (!this.hero.updateAnimation())
                {
                    switch (this.hero.state)
                    {
                    case 1:
                        changeScene(31);
                        return;
                    case 2:
                        changeScene(15);
                        return;
                    case 3:
                        changeScene(32);
                        return;
                    case 5:
                        // State 5 asks for the next member (state 6). If none can be chosen the
                        // menu resets, and a duel is lost.
                        if (varTable[17] != 6)
                        {
                            varTable[17] = 6;
                            if (!this.hero.confirmSelection())
                            {
                                this.hero.refreshCursor();
                                varTable[17] = 0;
                                if (varTable[22] == 1)
                                {
                                    changeScene(31);
                                    return;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                    }
                    this.hero.clearPhase();
                }
                // In state 6 the battle resumes once a member is chosen.
                if ((varTable[17] == 6) && (this.hero.chooseNextMember()))
                {
                    this.hero.resetMenu();
                    varTable[17] = 0;
                }
                return;
            }
            if (this.opponent.isActing())
            {
                if (!this.opponent.updateAnimation())
                {
                    // Opponent state 1 wins the battle unless the opponent is cursed, which
                    // returns to the map. State 5 brings the rival's next member, or wins when
                    // none is left.
                    switch (this.opponent.state)
                    {
                    case 1:
                        if (this.opponent.cursed)
                        {
                            changeScene(15);
                            return;
                        }
                        changeScene(30);
                        return;
                    case 2:
                        changeScene(15);
                        break;
                    case 5:
                        if (!this.rival.nextMember())
                        {
                            changeScene(30);
                            return;
                        }
                        varTable[18] = 0;
                        break;
                    default:
                        break;
                    }
                    this.opponent.clearPhase();
                }
                return;
            }
            // A flagged side resets to choosing, with its display cleared.
            if (this.hero.flagged)
            {
                this.hero.clearSkipped();
                this.hero.refreshCursor();
                this.hero.clearDisplay();
                varTable[17] = 0;
            }
            // State 0: an asleep hero only charges, otherwise a completed choice moves to target
            // selection and clears keys.
            if (varTable[17] == 0)
            {
                if (this.hero.isAsleep())
                {
                    this.hero.advanceCharge();
                }
                else
                {
                    if (!this.hero.handleInput())
                        return;
                    varTable[17] = 1;
                    clearKeys();
                }
            }
            if (varTable[17] == 1)
            {
                // The right soft key cancels target selection back to the action menu.
                if (keyState(61) == 1)
                {
                    this.hero.refreshCursor();
                    varTable[17] = 0;
                    return;
                }
                if (!this.hero.chooseTargetType())
                    return;
                varTable[10] = 0;
                varTable[17] = 2;
                clearKeys();
            }
            if (this.opponent.flagged)
            {
                this.opponent.clearSkipped();
                this.opponent.clearDisplay();
                varTable[18] = 0;
            }
            // The opponent chooses and starts charging within one frame.
            if (varTable[18] == 0)
            {
                this.opponent.onAttack();
                this.opponent.onDefeat();
                varTable[18] = 2;
            }
            // advanceCharge returns true when a side becomes ready (state 3).
            if ((varTable[17] == 2) && (this.hero.advanceCharge()))
                varTable[17] = 3;
            if ((varTable[18] == 2) && (this.opponent.advanceCharge()))
                varTable[18] = 3;
            boolean heroReady = varTable[17] == 3;
            boolean opponentReady = varTable[18] == 3;
            // random order when both sides are ready to act
            if ((rng.nextInt() & 0x1) == 0)
            {
                if (heroReady)
                {
                    this.hero.attack(this.stageEffects);
                    varTable[17] = 4;
                    // When both sides are ready, only the side the coin flip picks attacks this
                    // frame. The other side stays at 3 until this attack resolves.
                    opponentReady = false;
                }
                if (opponentReady)
                {
                    this.opponent.attack(this.stageEffects);
                    varTable[18] = 4;
                }
            }
            else
            {
                if (opponentReady)
                {
                    this.opponent.attack(this.stageEffects);
                    varTable[18] = 4;
                    heroReady = false;
                }
                if (heroReady)
                {
                    this.hero.attack(this.stageEffects);
                    varTable[17] = 4;
                }
            }
        }
        else if (phase == 2)
        {
            varTable[10] = 0;
            this.hero.clearState();
            this.opponent.clearState();
            // Each side's leader is set to the other side.
            this.hero.leader = this.opponent;
            this.opponent.leader = this.hero;
            this.hero.checkCapture(this.opponent);
            loadImage(30, 99);
            loadImage(28, 57);
            loadImage(29, 58);
            loadImage(23, 48);
            loadImage(24, 49);
            loadImage(25, 50);
            loadImage(26, 51);
            loadImage(27, 52);
            loadImage(18, 113);
            loadImage(19, 78);
            this.stageEffects.load();
            // Both sides start in state 0.
            varTable[17] = 0;
            varTable[18] = 0;
        }
        else if (phase == 3)
        {
            releaseImage(30);
            releaseImage(28);
            releaseImage(29);
            releaseImage(23);
            releaseImage(24);
            releaseImage(25);
            releaseImage(26);
            releaseImage(27);
            releaseImage(18);
            releaseImage(19);
            this.hero.clearState();
            this.opponent.clearState();
            // Fallen members are revived and the effects unloaded when the battle ends.
            this.hero.reviveFallen();
            this.hero.selectedRow = 0;
            this.stageEffects.unload();
        }
    }

    private final void victoryScene(int phase)
    {
        if (phase == 0)
        {
            drawImageTo(images[36], 0, 0, graphics);
            this.hero.draw();
            this.hero.drawImages(this.trainerPanel.image, this.monsterPanel.image);
            this.opponent.drawImages(this.trainerPanel.image, this.monsterPanel.image);
            drawSprite(5, 96, 0);
            drawSprite(8, varTable[10], 80);
            graphics.setColor(16777215);
            // Text shows once the banner has stopped at x 90. Page 0 lists gold and experience,
            // page 1 level-ups and page 2 the item found.
            if (varTable[10] == 90)
            {
                if (varTable[27] == 0)
                {
                    drawMarkup(new StringBuffer("%r{得到} ").append(varTable[24]).append("金钱 ").append(varTable[23]).append("经验").toString(), 120, 214);
                    return;
                }
                if (varTable[27] == 1)
                {
                    int textY = 198;
                    boolean heroLevelUp = this.hero.leveledUp;
                    boolean monsterLevelUp = this.hero.memberLeveledUp;
                    // One level-up line goes at y 214, two go at 198 and 218.
                    if ((!heroLevelUp) || (!monsterLevelUp))
                        textY = 214;
                    if (heroLevelUp)
                        drawMarkup("罗达 %r{升级!}", 120, textY);
                    if (monsterLevelUp)
                        drawMarkup("幻兽 %r{升级!}", 120, heroLevelUp ? textY + 20 : textY);
                }
                else if (varTable[27] == 2)
                {
                    drawMarkup(new StringBuffer("%r{").append(this.monsterDb.items[varTable[25] - 1].name).append("}取得").toString(), 120, 214);
                }
            }
        }
        else if (phase == 1)
        {
            // The banner slides from -150 by 10 per frame, reaching 90 after 24 frames.
            if (varTable[10] < 90)
            {
                varTable[10] += 10;
                return;
            }
            varTable[10] = 90;
            if ((keyState(FIRE) == 1) || (keyState(KEY_NUM5) == 1))
            {
                // The level-up page comes first when there was one, then the item page when an
                // item dropped, then the scene ends.
                if (((!this.hero.leveledUp) && (!this.hero.memberLeveledUp)) || (varTable[27] >= 1))
                {
                    if ((varTable[25] != -1) && (varTable[27] < 2))
                    {
                        varTable[27] = 2;
                        return;
                    }
                    // A field win returns to the map. A duel win moves to the next match, through
                    // the tournament talk until all slots are unlocked and through the match talk
                    // afterwards.
                    if (varTable[22] == 0)
                    {
                        changeScene(15);
                        return;
                    }
                    varTable[16] += 1;
                    if (!this.hero.allSlotsUnlocked())
                    {
                        changeScene(26);
                        return;
                    }
                    changeScene(18);
                    return;
                }
                varTable[27] = 1;
            }
        }
        else if (phase == 2)
        {
            // Drops are read from the opponent once and added on entry. The item count's return
            // value replaces the item id, and -1 skips the item page.
            varTable[10] = -150;
            loadImage(8, 65);
            varTable[27] = 0;
            varTable[23] = this.opponent.getDropExp();
            varTable[24] = this.opponent.getDropGold();
            varTable[25] = this.opponent.getDropItem();
            this.hero.addExp(varTable[23]);
            this.hero.addGold(varTable[24]);
            varTable[25] = this.hero.addItemCount(varTable[25]);
            requestTrack(4, 1);
        }
        else if (phase == 3)
        {
            this.rival.releaseImages();
            this.wildMonster.releaseImages();
            releaseImage(8);
        }
    }

    private final void defeatScene(int phase)
    {
        if (phase == 0)
        {
            drawImageTo(images[36], 0, 0, graphics);
            if (this.opponent.visible)
                this.opponent.draw();
            this.hero.drawImages(this.trainerPanel.image, this.monsterPanel.image);
            this.opponent.drawImages(this.trainerPanel.image, this.monsterPanel.image);
            drawSprite(5, 96, 0);
            drawSprite(9, varTable[10], 80);
        }
        else if (phase == 1)
        {
            // The banner slides from 240 to 0 in 24 frames.
            if (varTable[10] > 0)
            {
                varTable[10] -= 10;
                return;
            }
            varTable[10] = 0;
            if ((keyState(FIRE) == 1) || (keyState(KEY_NUM5) == 1))
            {
                // A field loss ends the game. A duel loss sets battleLost and goes to the talk
                // scene, where the next FIRE leaves the tournament.
                if (varTable[22] == 0)
                {
                    changeScene(33);
                    return;
                }
                this.battleLost = true;
                if (!this.hero.allSlotsUnlocked())
                {
                    changeScene(26);
                    return;
                }
                changeScene(18);
            }
        }
        else if (phase == 2)
        {
            // Track 5 is a play-once track (mode 1).
            varTable[10] = 240;
            loadImage(9, 66);
            requestTrack(5, 1);
        }
        else if (phase == 3)
        {
            this.rival.releaseImages();
            this.wildMonster.releaseImages();
            releaseImage(9);
        }
    }

    private final void captureScene(int phase)
    {
        if (phase == 0)
        {
            drawImageTo(images[36], 0, 0, graphics);
            this.hero.draw();
            this.hero.drawImages(this.trainerPanel.image, this.monsterPanel.image);
            this.opponent.drawImages(this.trainerPanel.image, this.monsterPanel.image);
            drawSprite(5, 96, 0);
            drawSprite(18, 97, 65);
            String name = this.opponent.label;
            String nameText = new StringBuffer(String.valueOf(name)).append(" ").toString();
            graphics.setColor(0);
            drawTextLeft(nameText, 102, 80);
            drawTextLeft("捕获", 102, 100);
            if ((varTable[10] >> 2 & 0x1) == 0)
                drawSpriteClipped(4, 155, 113, 12, 6, 0, 0);
        }
        else if (phase == 1)
        {
            if ((keyState(FIRE) != 1) && (keyState(KEY_NUM5) != 1))
            {
                varTable[10] += 1;
                return;
            }
            // FIRE or 5 moves on to the victory scene, which awards the drops.
            changeScene(30);
        }
        else if (phase == 2)
        {
            loadImage(18, 113);
            // The opponent joins the party with its index and level as soon as the scene is
            // entered.
            this.hero.addMember((byte)this.opponent.index, this.opponent.level);
            varTable[10] = 0;
        }
        else if (phase == 3)
        {
            this.rival.releaseImages();
            this.wildMonster.releaseImages();
            releaseImage(18);
        }
    }

    private final void gameOverScene(int phase)
    {
        if (phase == 0)
        {
            drawImageTo(images[36], 0, 0, graphics);
            drawSprite(13, 45, 180);
        }
        else if (phase == 1)
        {
            // FIRE or 5 returns to the title.
            if ((keyState(FIRE) == 1) || (keyState(KEY_NUM5) == 1))
                changeScene(3);
        }
        else if (phase == 2)
        {
            renderScreen(7);
            loadImage(13, 64);
        }
        else if (phase == 3)
        {
            releaseImage(13);
        }
    }

    private final void pauseMenuScene(int phase)
    {
        if (phase == 0)
        {
            if (sceneState[8] != 1)
                return;
            // The paused scene is drawn behind the box, which works because pausing did not run
            // that scene's leave phase.
            runScene(this.pausedScene, 0);
            // The box position uses an 80 x 112 size: a 240 px width gives x 80.
            int boxX = (getWidth() - 80) / 2;
            int boxY = (getHeight() - 112) / 2;
            drawOutlinedPanel(graphics, boxX, boxY, 100, 103, 1);
            graphics.setColor(0);
            for (int k = 0; k < this.menuItems.length; k++)
                if (k == this.menuSelection)
                    drawOutlinedText(graphics, this.menuItems[this.menuSelection], boxX + 7, boxY + 5 + k * 25, 267452415, 267386880, 0);
                else
                    drawOutlinedText(graphics, this.menuItems[k], boxX + 7, boxY + 5 + k * 25, 267452415, 0, 0);
        }
        else if (phase == 1)
        {
            // The left soft key resumes without entering the paused scene again.
            if (keyState(60) == 1)
            {
                changeScene(this.pausedScene);
                return;
            }
            // Continue resumes, main menu goes to the title (running the paused scene's leave
            // phase), then sound settings and help.
            if ((keyState(61) == 1) || (keyState(FIRE) == 1))
            {
                switch (this.menuSelection)
                {
                case 0:
                    changeScene(this.pausedScene);
                    return;
                case 1:
                    changeScene(3);
                    return;
                case 2:
                    changeScene(39);
                    return;
                case 3:
                    changeScene(4);
                    break;
                default:
                    break;
                }
                return;
            }
            // Down and up wrap over the four entries.
            if (keyState(DOWN) == 1)
            {
                this.menuSelection += 1;
                if (this.menuSelection >= this.menuItems.length)
                    this.menuSelection = 0;
            }
            else if (keyState(UP) == 1)
            {
                this.menuSelection -= 1;
                if (this.menuSelection < 0)
                    this.menuSelection = (this.menuItems.length - 1);
            }
        }
    }

    private final void runScene(int sceneId, int phase)
    {
        System.out.println(new StringBuffer("scene=").append(sceneId).toString());
        if (phase == 1)
        {
            // Scenes 3, 4, 16, 27, 28, 35, 39 and 40 skip the pause check, so their own code sees
            // the left soft key.
            switch (sceneId)
            {
            case 3:
            case 4:
            case 16:
            case 27:
            case 28:
            case 35:
            case 39:
            case 40:
                break;
            default:
                // the left soft key opens the pause menu
                if (keyState(60) == 1)
                {
                    clearKeys();
                    this.pausedScene = sceneState[10];
                    changeScene(35);
                    return;
                }
                break;
            }
        }
        switch (sceneId)
        {
        case 3:
            titleScene(phase);
            return;
        case 4:
            helpScene(phase);
            return;
        case 5:
            newGameScene(phase);
            return;
        case 6:
            loadScene(phase);
            return;
        case 7:
            messageScene(phase);
            return;
        case 8:
            setupScene(phase);
            return;
        case 9:
            chatScene(phase);
            return;
        case 10:
            dialogScene(phase);
            return;
        case 11:
            endingPartyScene(phase);
            return;
        case 12:
            endingScene(phase);
            return;
        case 13:
            worldMapScene(phase);
            return;
        case 14:
            mapEntryScene(phase);
            return;
        case 15:
            mapScene(phase);
            return;
        case 16:
            fieldMenuScene(phase);
            return;
        case 17:
            townMenuScene(phase);
            return;
        case 18:
            matchTalkScene(phase);
            return;
        case 19:
            libraryScene(phase);
            return;
        case 20:
            depositScene(phase);
            return;
        case 21:
            withdrawScene(phase);
            return;
        case 22:
            allianceScene(phase);
            return;
        case 23:
            buyScene(phase);
            return;
        case 24:
            sellScene(phase);
            return;
        case 25:
            tournamentScene(phase);
            return;
        case 26:
            tournamentTalkScene(phase);
            return;
        case 27:
            wildEncounterScene(phase);
            return;
        case 28:
            duelStartScene(phase);
            return;
        case 29:
            battleScene(phase);
            return;
        case 30:
            victoryScene(phase);
            return;
        case 31:
            defeatScene(phase);
            return;
        case 32:
            captureScene(phase);
            return;
        case 33:
            gameOverScene(phase);
            return;
        case 35:
            pauseMenuScene(phase);
            break;
        case 39:
            soundScene(phase);
            return;
        case 40:
            aboutScene(phase);
            return;
        default:
            break;
        }
    }

    private final void changeScene(int sceneId)
    {
        // Going to the title from the pause menu runs the paused scene's leave phase. Opening the
        // pause menu runs no leave phase, so the paused scene keeps its images.
        if ((sceneId == 3) && (sceneState[10] == 35))
            runScene(sceneState[11], 3);
        else if (sceneId != 35)
            runScene(sceneState[10], 3);
        // The old current scene becomes the previous one, which the back keys return to.
        sceneState[11] = sceneState[10];
        sceneState[10] = sceneId;
        // returning from the pause menu does not re-enter the scene
        if ((sceneState[11] != 35) || (sceneState[10] == 3) || (sceneState[10] == 4))
            runScene(sceneState[10], 2);
        // Every scene change forces a full redraw.
        varTable[31] = 1;
        varTable[32] = 1;
        sceneState[8] = 1;
        this.leftArrowFrame = -1;
        this.rightArrowFrame = -1;
        // Arrow frames per scene: most show frame 0 on the left, and some add a right frame such
        // as 4 or 5. Scenes 27 and 28 show none.
        switch (sceneId)
        {
        case 3:
            this.leftArrowFrame = 3;
            this.rightArrowFrame = 1;
            return;
        case 4:
        case 39:
        case 40:
            this.leftArrowFrame = 2;
            return;
        case 5:
            this.leftArrowFrame = 0;
            return;
        case 6:
            this.leftArrowFrame = 0;
            return;
        case 7:
        case 8:
        case 9:
            this.leftArrowFrame = 0;
            this.rightArrowFrame = 4;
            return;
        case 10:
            this.leftArrowFrame = 0;
            return;
        case 11:
            this.leftArrowFrame = 0;
            return;
        case 12:
            this.leftArrowFrame = 0;
            return;
        case 13:
            this.leftArrowFrame = 0;
            this.rightArrowFrame = 5;
            return;
        case 14:
            this.leftArrowFrame = 0;
            return;
        case 15:
            this.leftArrowFrame = 0;
            this.rightArrowFrame = 5;
            return;
        case 16:
            this.leftArrowFrame = 2;
            return;
        case 17:
            this.leftArrowFrame = 0;
            this.rightArrowFrame = 5;
            return;
        case 18:
            this.leftArrowFrame = 0;
            return;
        case 19:
            this.leftArrowFrame = 0;
            return;
        case 20:
            this.leftArrowFrame = 0;
            return;
        case 21:
            this.leftArrowFrame = 0;
            return;
        case 22:
            this.leftArrowFrame = 0;
            return;
        case 23:
            this.leftArrowFrame = 0;
            return;
        case 24:
            this.leftArrowFrame = 0;
            return;
        case 25:
            this.leftArrowFrame = 0;
            return;
        case 26:
            this.leftArrowFrame = 0;
            return;
        case 27:
            return;
        case 28:
            return;
        case 29:
            this.leftArrowFrame = 0;
            return;
        case 30:
            this.leftArrowFrame = 0;
            return;
        case 31:
            this.leftArrowFrame = 0;
            return;
        case 32:
            this.leftArrowFrame = 0;
            return;
        case 33:
            this.leftArrowFrame = 0;
            return;
        case 35:
            System.out.println("没有近来吗？");
            this.leftArrowFrame = 2;
            this.rightArrowFrame = 1;
            break;
        default:
            break;
        }
    }

    private final boolean hasSaveData()
    {
        // Record 1 is "0" from the start and becomes "1" when saveGame runs.
        if (readIntRecord(1) == 0)
            return false;
        return true;
    }

    private final boolean handleBack()
    {
        // The left soft key opens the pause menu and the right one opens the field menu. Keys are
        // cleared so the new scene does not see the same press.
        if (keyState(60) == 1)
        {
            clearKeys();
            this.pausedScene = sceneState[10];
            changeScene(35);
            return true;
        }
        if (keyState(61) == 1)
        {
            clearKeys();
            changeScene(16);
            return true;
        }
        return false;
    }

    // picks four random items on sale for the shop
    private final void shuffleSlots()
    {
        // Collects the 1-based ids of items for sale at the front of onSale, and the rest stays 0.
        byte[] onSale = new byte[18];
        int i = 0;
        for (int j = 0; j < 18; j++)
        {
            onSale[j] = 0;
            if (this.monsterDb.items[j].forSale == 1)
            {
                onSale[i] = (byte)(j + 1);
                i++;
            }
        }
        // Ten random swaps among the first i entries. This needs at least one item for sale,
        // because i is the divisor.
        for (int k = 0; k < 10; k++)
        {
            int first = (rng.nextInt() & 0xFF) % i;
            int second = (rng.nextInt() & 0xFF) % i;
            byte held = onSale[first];
            onSale[first] = onSale[second];
            onSale[second] = held;
        }
        // The first four become the shop stock. With fewer than four for sale, the trailing slots
        // are 0.
        for (int slot = 0; slot < 4; slot++)
            this.slots[slot] = onSale[slot];
    }

    private final void loadMap(int mapId)
    {
        try
        {
            InputStream in = getClass().getResourceAsStream(new StringBuffer("/").append(mapId).append(".m").toString());
            // The map file "/<mapId>.m" starts with 2 header bytes.
            in.read();
            in.read();
            // 39 rows of 45 tile bytes follow, each row ending in one extra byte. They are stored
            // as [column][row]. An error keeps the old tiles.
            for (int y = 0; y < 39; y++)
            {
                for (int x = 0; x < 45; x++)
                    this.mapTiles[x][y] = (byte)in.read();
                in.read();
            }
            in.close();
            System.gc();
            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    private final void drawMap(int tileX, int tileY)
    {
        Graphics g = images[36].getGraphics();
        int i;
        // Draws a 15 x 13 tile page from tile (tileX, tileY). Tile 35 comes from sheet position
        // (48, 32).
        for (i = 0; i < 15; i++)
            for (int j = 0; j < 13; j++)
                drawClipped(images[37], i * 16, j * 16, 16, 16, this.mapTiles[(tileX + i)][(tileY + j)] % 16 * 16, this.mapTiles[(tileX + i)][(tileY + j)] / 16 * 16, g);
        int colour = this.monsterDb.places[varTable[7]].color;
        // Fills the 32 px band under the map with 2 px stripes of the place colour. The pairs move
        // inward from y 208 and y 238.
        for (i = 0; i < 8; i++)
        {
            // Each mask clears one bit per channel: i = 1 gives 0x7F7F7F, i = 2 gives 0xBFBFBF.
            // For i = 0 the mask covers every bit, so the colour stays as it is.
            short mask = (short)(255 ^ 1 << 8 - i);
            g.setColor(colour & (mask << 16 | mask << 8 | mask));
            g.fillRect(0, 208 + (i << 1), 240, 2);
            g.fillRect(0, 238 - (i << 1), 240, 2);
        }
        String name = this.monsterDb.places[varTable[7]].name;
        g.setColor(0);
        // Three black copies one pixel apart, then white on top, draw the place name with a
        // shadow.
        drawTextTo(name, 121, 228, g);
        drawTextTo(name, 120, 229, g);
        drawTextTo(name, 121, 229, g);
        g.setColor(16777215);
        drawTextTo(name, 120, 228, g);
    }

    private final boolean isWalkable(int x, int y)
    {
        // Points beyond 704 x 616 px are refused, which keeps x / 16 within 44 and y / 16 within
        // 38.
        if ((x < 0) || (704 < x))
            return false;
        if ((y < 0) || (616 < y))
            return false;
        byte tile;
        // Tiles 0, 1, 8, 9, 19, 24 and 36 are fully walkable, and any tile not tested below
        // blocks.
        if (((tile = this.mapTiles[(x / 16)][(y / 16)]) != 0) && (tile != 1) && (tile != 36) && (tile != 8) && (tile != 19) && (tile != 24) && (tile != 9))
        {
            // tiles that are only partly passable
            int cellX = x % 16;
            // cellX and cellY are the offsets inside the 16 x 16 tile. For example tile 17 lets the
            // walker through only below its top five rows (cellY > 4), and tile 48 everywhere except
            // the top-right corner.
            int cellY = y % 16;
            if (tile == 16)
            {
                if ((cellX < 8) && (cellY > 4))
                    return true;
            }
            else if (tile == 17)
            {
                if (cellY > 4)
                    return true;
            }
            else if (tile == 18)
            {
                if ((cellX > 8) && (cellY > 4))
                    return true;
            }
            else if (tile == 20)
            {
                if (cellX > 8)
                    return true;
            }
            else if (tile == 52)
            {
                if ((cellX > 8) && (cellY < 12))
                    return true;
            }
            else if (tile == 53)
            {
                if (cellY < 12)
                    return true;
            }
            else if (tile == 54)
            {
                if ((cellX < 8) && (cellY < 12))
                    return true;
            }
            else if (tile == 55)
            {
                if (cellX < 8)
                    return true;
            }
            else if (tile == 48)
            {
                if ((cellX < 8) || (cellY > 4))
                    return true;
            }
            else if (tile == 49)
            {
                if ((cellX > 8) || (cellY > 4))
                    return true;
            }
            else if (tile == 50)
            {
                if ((cellX > 8) || (cellY < 12))
                    return true;
            }
            else if ((tile == 51) && ((cellX < 8) || (cellY < 12)))
                return true;
            // Tile 10 blocks only when the tile 16 px above is 24.
            if (tile == 10)
            {
                int column = x / 16;
                int row = (y - 16) / 16;
                if (this.mapTiles[column][row] != 24)
                    return true;
            }
            return false;
        }
        // Only tiles 0 and 36 allow corner sliding in mapScene.
        if ((tile == 0) || (tile == 36))
            this.nearEdge = true;
        return true;
    }

    private final boolean checkEncounter()
    {
        // Counts moving steps. The first 19 steps after an encounter can never start another.
        varTable[19] += 1;
        if (varTable[19] < 20)
            return false;
        // (nextInt & 0xFF) % 60 is 0 for 5 of the 256 byte values (0, 60, 120, 180, 240), a chance
        // of about 2% per step.
        if ((rng.nextInt() & 0xFF) % 60 != 0)
            return false;
        MapWalker walker;
        int pageColumn = (walker = this.hero.walker).x / 240;
        int pageRow;
        // Spawn band from the walker's page: row 2 gives 0, row 1 gives 1, row 0 gives 2 except
        // column 2, which gives 3.
        if ((pageRow = walker.y / 208) == 2)
            varTable[9] = 0;
        else if (pageRow == 1)
            varTable[9] = 1;
        else if ((pageRow == 0) && (pageColumn != 2))
            varTable[9] = 2;
        else
            varTable[9] = 3;
        // Monster group by map: map 0 uses group 2, 1 group 1, 2 group 3, others group 4. Group g
        // covers monsters (g - 1) * 10 to (g - 1) * 10 + 9.
        int group = 4;
        short mapId;
        if ((mapId = this.monsterDb.places[varTable[7]].mapId) == 0)
            group = 2;
        if (mapId == 1)
            group = 1;
        if (mapId == 2)
            group = 3;
        int firstMonster = (group - 1) * 10;
        // Roll from 1 to 100 against stacked weights from spawnTable[1 + band * 2], with -1
        // meaning absent. Weights 30, -1, 50 give the first monster rolls 1 to 30 and the third 31
        // to 80. A roll of 85 starts nothing and leaves the step count as it is.
        int roll = (rng.nextInt() & 0xFF) % 100 + 1;
        int weightStart = 1;
        for (int n = 0; n < 10; n++)
        {
            short weight;
            if ((weight = this.monsterDb.monsters[(firstMonster + n)].spawnTable[(1 + varTable[9] * 2)]) != -1)
            {
                if ((weightStart <= roll) && (roll < weightStart + weight))
                {
                    // Stores the 1-based monster id and spawnTable[band * 2] for startBattle, and
                    // restarts the step count.
                    varTable[20] = (firstMonster + n + 1);
                    varTable[21] = this.monsterDb.monsters[(firstMonster + n)].spawnTable[(0 + varTable[9] * 2)];
                    varTable[19] = 0;
                    return true;
                }
                weightStart += weight;
            }
        }
        return false;
    }

    private void initCrc()
    {
        // The CRC buffer belongs to each instance, the table is shared and built only once.
        this.crcBuf = new byte[4];
        if (crcTable == null)
            buildCrcTable();
    }

    // loads a PNG and replaces its PLTE chunk with the given palette number from the .pal file
    public final Image loadImageWithPalette(int fileId, int palette)
    {
        // Reads the whole PNG file into memory.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(2048);
        String padding = "";
        if (fileId < 100)
            padding = new StringBuffer(String.valueOf(padding)).append("0").toString();
        if (fileId < 10)
            padding = new StringBuffer(String.valueOf(padding)).append("0").toString();
        InputStream in;
        try
        {
            in = getClass().getResourceAsStream(new StringBuffer("/").append(padding).append(fileId).append(".png").toString());
            int value;
            while ((value = in.read()) != -1)
                buffer.write(value);
            in.close();
        }
        catch (Exception e)
        {
        }
        byte[] png = buffer.toByteArray();
        buffer.reset();
        byte[] chunk = null;
        // The palette is only replaced for file ids above 0.
        if (fileId > 0)
        {
            try
            {
                buffer.write("PLTE".getBytes());
                in = getClass().getResourceAsStream(new StringBuffer("/").append(padding).append(fileId).append(".png.pal").toString());
                // Layout of the .pal file: byte 0 is skipped, byte 1 is the number of colours per
                // palette (colourCount), then the palettes follow, colourCount * 3 bytes each.
                // Palette numbers start at 1: with colourCount = 16 and palette 3, 96 bytes are
                // skipped.
                in.read();
                int colourCount = in.read();
                for (int skip = (palette - 1) * colourCount * 3; skip > 0; skip--)
                    in.read();
                // The chunk always has 48 data bytes (16 colours). Colours beyond the palette's
                // count are zero, and any beyond 16 are not read.
                for (int i = 0; i < 48; i++)
                {
                    int value;
                    if (i < colourCount * 3)
                        value = in.read();
                    else
                        value = 0;
                    buffer.write(value);
                }
                // "PLTE" plus 48 bytes gives 52 bytes, and the CRC makes 56.
                chunk = appendCrc(buffer.toByteArray(), 52);
                in.close();
            }
            catch (Exception e)
            {
            }
            int offset;
            // Walks the chunks from offset 8, after the signature. Each takes its length plus 12
            // bytes (length, type, data, CRC) until the type is PLTE.
            for (offset = 8; !new String(png, offset + 4, 4).equals("PLTE"); offset += readBigEndianInt(png, offset) + 12)
            {
            }
            // The length field stays and type, data and CRC are overwritten. The new chunk fits
            // exactly only when the existing PLTE holds 48 data bytes.
            int copyLength = readBigEndianInt(png, offset) + 8;
            offset += 4;
            System.arraycopy(chunk, 0, png, offset, copyLength);
            buffer.reset();
        }
        System.gc();
        // Decodes the patched bytes as a new image.
        return Image.createImage(png, 0, png.length);
    }

    private static int readBigEndianInt(byte[] data, int offset)
    {
        // Reads 4 bytes big-endian: 00 00 00 30 gives 48.
        return (data[offset] & 0xFF) << 24 | (data[(offset + 1)] & 0xFF) << 16 | (data[(offset + 2)] & 0xFF) << 8 | data[(offset + 3)] & 0xFF;
    }

    private byte[] appendCrc(byte[] data, int length)
    {
        // Returns the first length bytes followed by their CRC-32, most significant byte first.
        byte[] result = new byte[length + 4];
        System.arraycopy(data, 0, result, 0, length);
        long crc = computeCrc(data, length);
        this.crcBuf[0] = ((byte)(crc >>> 24 & 0xFFL));
        this.crcBuf[1] = ((byte)(crc >>> 16 & 0xFFL));
        this.crcBuf[2] = ((byte)(crc >>> 8 & 0xFFL));
        this.crcBuf[3] = ((byte)(crc & 0xFFL));
        System.arraycopy(this.crcBuf, 0, result, length, this.crcBuf.length);
        return result;
    }

    private static void buildCrcTable()
    {
        // The reflected CRC-32 table for the polynomial used by PNG chunk CRCs.
        crcTable = new long[256];
        for (int i = 0; i < 256; i++)
        {
            long crc = i;
            for (int k = 0; k < 8; k++)
                if ((crc & 1L) != 0L)
                    crc = 0xedb88320L ^ crc >> 1;
                else
                    crc >>= 1;
            crcTable[i] = crc;
        }
    }

    private static long computeCrc(byte[] data, int length)
    {
        // Starts from all ones and inverts at the end, which is the CRC-32 that PNG computes over
        // chunk type and data.
        long crc = 4294967295L;
        for (int i = 0; i < length; i++)
            crc = crcTable[((int)(crc ^ data[i] & 0xFFL) & 0xFF)] ^ crc >> 8;
        return crc ^ 0xffffffffL;
    }

    /**
     * Writes the chunk count at record recordId, then one chunk per following record id. A chunk
     * that fails to write is skipped, and true is returned in every case.
     */
    private boolean writeRecords(RecordStore store, int recordId)
    {
        setRecordInt(store, recordId++, this.stream.pageCount());
        for (int i = 0; i < this.stream.pageCount(); i++)
        {
            try
            {
                // Record ids continue from recordId: with 2 and three pages, the count goes to
                // record 2 and the pages to 3, 4 and 5. setRecord replaces records, so they must
                // already exist.
                store.setRecord(recordId++, this.stream.pages[i], 0, this.stream.pages[i].length);
            }
            catch (Exception e)
            {
            }
        }
        return true;
    }

    private boolean readRecords(RecordStore store, int recordId)
    {
        int chunkCount = readRecordInt(store, recordId++);
        // Each record is read into the same 1024-byte buffer and all 1024 bytes are appended to
        // the stream. A record that doesn't fit throws and is skipped.
        byte[] buffer = new byte[1024];
        for (int k = 0; k < chunkCount; k++)
        {
            try
            {
                store.getRecord(recordId++, buffer, 0);
                this.stream.writeBytes(buffer);
            }
            catch (Exception e)
            {
            }
        }
        return true;
    }

    private void drawLabel(Graphics g, String text, int x, int y)
    {
        // Top-left anchored, with the outline colour 0.
        drawOutlinedText(g, text, x, y, 0, 267452415, Graphics.TOP | Graphics.LEFT);
    }

    private static void drawOutlinedText(Graphics g, String text, int x, int y, int clrOutline, int clrText, int anchor)
    {
        // Draws the text four times one pixel left, right, up and down in the outline colour, then
        // once in the text colour. An anchor of 0 means top-left in MIDP.
        g.setColor(clrOutline);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(clrText);
        g.drawString(text, x, y, anchor);
    }
}
