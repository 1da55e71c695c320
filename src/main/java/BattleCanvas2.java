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
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game canvas and thread. It runs the fixed-rate loop, turns key events into per-frame key
 * states, and dispatches the numbered scenes for drawing, updating, entering and leaving. All
 * drawing targets a 240 x 320 area offset by sceneState[2] and sceneState[3].
 */
public final class BattleCanvas2 extends Canvas implements Runnable
{
    public PaymentCanvas config;
    public MainMenuScreen audio;
    public Image bannerImage = null;
    public Image bannerImage2 = null;
    public DataStream stream = new DataStream();
    /**
     * Game state shared by index. For example 7 is the selected place, 8 its rank, 10 a per-scene
     * frame counter, 16 the tournament match, 17 and 18 the battle action states, 30 the record
     * cursor and 32 the map redraw flag.
     */
    public static int[] varTable;
    private int playingId;
    private int playState;
    private int requestId;
    private int requestMode;
    private boolean soundOn;
    private boolean needsUpdate;
    private boolean paused;
    private MidiPlayer player;
    private boolean stopping;
    private long stopStart;
    public static Random rng;
    public static int gameStage;
    public static monsbattler midlet;
    /**
     * sceneState indexes: 0 and 1 are the screen size, 2 and 3 the play-area offset, 5 the updates
     * per second, 6 the frame counter, 7 the paint handshake, 8 the full-redraw flag, 9 the
     * loading percent, 10 the current scene and 11 the previous scene.
     */
    public static int[] sceneState;
    private static String platformName;
    public static Graphics graphics = null;
    private static Font font = Font.getFont(0, 0, 8);
    public static Image[] images;
    private boolean hasSave;
    private boolean hasSaveLoaded;
    private CsvTable dialogText;
    private CsvTable messageText;
    public DataTables monsterDb;
    private BattleMenu player2;
    private UnitGroup dialog;
    private Monster shop;
    private ListCursor listCursor;
    private BattleUnit battleView;
    private boolean battleLost;
    private boolean saveDone;
    private boolean restShown;
    private boolean nearEdge;
    public FrameImageBuilder spriteA;
    public FrameImageBuilder spriteB;
    public FrameImageBuilder spriteC;
    public FrameImageBuilder spriteD;
    public FrameImageBuilder spriteE;
    public FrameImageBuilder spriteF;
    public SpeechBox battleField;
    public byte[] slots;
    public byte[][] mapTiles;
    public StageEffects battleScreen;
    /**
     * Per key code, the number of press and release transitions queued since the last updateKeys,
     * capped at 6. Codes 0..63 only, one per bit of the 64-bit masks.
     */
    private static byte[] keyStates = new byte[64];
    private static long keyDown = 0L;
    private static long keyDownPrev = 0L;
    /**
     * A set bit means the next queued transition to apply for that code is a press, and a clear
     * bit means it is a release. updateKeys flips the bit after applying each transition.
     */
    private static long keyPending = 0L;
    public int[][] softKeyCodes;
    public int offsetY;
    private String[][] aboutLines;
    public int aboutIndex;
    public int battleMode;
    public int touchMode;
    private int menuSelection;
    private String[] menuItems;
    public int lastScene;
    public int leftArrowFrame;
    public int rightArrowFrame;
    public static long[] crcTable = null;
    public byte[] crcBuf;

    private void resetState(int paramInt)
    {
        this.playState = 0;
        this.requestMode = 0;
        this.playingId = -1;
        this.requestId = -1;
        this.soundOn = true;
        this.player = new MidiPlayer();
    }

    /**
     * Ignores a request for the track already requested, so entering a scene again does not
     * restart its music. Otherwise the current track is stopped, and the new one is started by
     * applyPending on the next frame.
     */
    private void requestScene(int paramInt1, int paramInt2)
    {
        if (this.requestId == paramInt1)
            return;
        stopSound();
        this.requestId = paramInt1;
        this.requestMode = paramInt2;
        this.needsUpdate = true;
    }

    private void stopSound()
    {
        if (this.playState == 0)
            return;
        this.stopping = true;
        this.playState = 0;
        this.player.stopPlayer();
        this.stopStart = System.currentTimeMillis();
        // Blocks the game thread for at most 500 ms while stopping stays set, checking every 10
        // ms.
        while ((this.stopping) && (System.currentTimeMillis() - this.stopStart < 500L))
            try
            {
                Thread.sleep(10L);
            }
            catch (Throwable localThrowable)
            {
            }
    }

    private void togglePause()
    {
        if (this.soundOn)
        {
            this.soundOn = false;
            stopSound();
            return;
        }
        this.soundOn = true;
        // Mode 1 tracks are not restarted when sound is switched back on.
        if (this.requestMode == 1)
            return;
        this.needsUpdate = true;
    }

    /**
     * Releases the hold set by paused. The requested track is restarted only if nothing is playing
     * and it is not a mode 1 track.
     */
    private void clearHold()
    {
        if (!this.paused)
            return;
        this.paused = false;
        if ((this.playState != 0) || (this.requestMode == 1))
            return;
        this.needsUpdate = true;
    }

    private void applyPending()
    {
        if (!this.needsUpdate)
            return;
        // The flag is cleared before trying, so a track that fails is not retried every frame.
        this.needsUpdate = false;
        if (!this.soundOn)
            return;
        if (this.requestMode == 0)
            return;
        if (this.paused)
            return;
        try
        {
            // Mode 2 calls playTrack and mode 1 calls playTrackLoop with a count of 1. playingId
            // and playState change only if the call returns normally.
            if (this.requestMode == 2)
                this.player.playTrack(this.requestId);
            else
                this.player.playTrackLoop(this.requestId, 1);
            this.playingId = this.requestId;
            this.playState = this.requestMode;
            return;
        }
        catch (Throwable localThrowable)
        {
        }
    }

    public static BattleCanvas2 create(monsbattler paramgGame)
    {
        Displayable localDisplayable = new Canvas()
        {
            protected void paint(Graphics paramGraphics)
            {
            }
        };
        localDisplayable.getWidth();
        localDisplayable.getHeight();
        return new BattleCanvas2(paramgGame);
    }

    private BattleCanvas2(monsbattler paramgGame)
    {
        String[] arrayOfString = { "菜单", "确定", "返回", "退出", "放弃", "状态", "取消" };
        this.softKeyCodes = new int[][] { { -6, -7 }, { -6, -7, -11 }, { -21, -22 } };
        this.offsetY = 20;
        this.aboutLines = new String[][] { { "公司:示例游戏", "软件开发有限公司", "网址:www.studio.example", "客服电话:", "000-00000000", "00000000000", "版本号:1.0" } };
        this.aboutIndex = 0;
        this.battleMode = 0;
        this.touchMode = 0;
        this.menuSelection = 0;
        this.menuItems = new String[] { "继续游戏", "主菜单", "设置", "帮助" };
        this.lastScene = 0;
        setFullScreenMode(true);
        midlet = paramgGame;
        this.config = new PaymentCanvas(midlet);
        this.config.setActive(false);
        this.audio = new MainMenuScreen(midlet);
        sceneState = new int[12];
        varTable = new int[33];
        // Map tiles indexed [x][y]: 45 columns by 39 rows of 16 px tiles, 720 x 624 px.
        this.mapTiles = new byte[45][39];
        this.slots = new byte[4];
        sceneState[11] = 0;
        sceneState[10] = 0;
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
        openWin();
        platformName = System.getProperty("Platform");
        platformName = "沙比";
    }

    public final void run()
    {
        try
        {
            this.audio.mode = 0;
            this.audio.switchDisplay(this.audio);
            BattleCanvas.waitUntilStopped();
            sceneState[10] = 1;
            while (true)
            {
                // A new array every pass, so a failed load starts from empty slots. images[55]
                // holds the soft-key hint frames, images[53] the splash, and images[36] the
                // off-screen background.
                images = new Image[56];
                loadImage(55, 206);
                int k = 0;
                try
                {
                    // load resources step by step while showing the splash image
                    for (; k < 50; k++)
                    {
                        if (k == 0)
                            loadImage(53, 205);
                        initScene(k);
                        // Loading percent for the splash: 100 * k / 49, so 0 at the first step, 48
                        // at step 24 and 100 at step 49.
                        sceneState[9] = (100 * k / 49);
                        Thread.sleep(10L);
                        updateStage();
                        if (sceneState[4] == 0)
                        {
                            sceneState[7] = 1;
                            repaint();
                            while (sceneState[7] != 0)
                                Thread.sleep(1L);
                        }
                        System.gc();
                        Thread.sleep(10L);
                    }
                    images[53] = null;
                }
                catch (Throwable localThrowable2)
                {
                    // Any failure drops all images and restarts the whole load from step 0.
                    images = null;
                    System.gc();
                    continue;
                }
                try
                {
                    resetState(6);
                }
                catch (Throwable localThrowable9)
                {
                    throw new Exception("不能读取声音,程序终止");
                }
                RecordStore localRecordStore;
                // Record layout: record 1 is the save flag (0 = no save), and writeRecords puts
                // the chunk count and the data chunks in the records after it. The store is filled
                // with records on first use because saves only call setRecord, which needs each
                // record id to exist already.
                if ((localRecordStore = RecordStore.openRecordStore("RS_MONSBATTLERzcg16", true)).getNumRecords() == 0)
                {
                    appendInt(localRecordStore, 0);
                    // With the record before the loop this makes 501 records, ids 1 to 501, all
                    // holding the text "0".
                    for (int j = 0; j < 500; j++)
                        appendInt(localRecordStore, 0);
                }
                localRecordStore.closeRecordStore();
                // Keys pressed during loading are discarded.
                clearKeys();
                sceneState[10] = 2;
                while (true)
                {
                    long l = System.currentTimeMillis();
                    sceneState[6] += 1;
                    updateStage();
                    updateKeys();
                    updateScene();
                    // Scene 37 has no handler and serves as the quit request.
                    if (sceneState[10] == 37)
                    {
                        stopSound();
                        midlet.quit();
                        return;
                    }
                    applyPending();
                    // Frame handshake through sceneState[7]. The loop sets 1 and paint sets 2
                    // while drawing and 0 when done. The loop spins until 0, so game state never
                    // changes while paint is reading it.
                    if (sceneState[4] == 0)
                    {
                        sceneState[7] = 1;
                        repaint();
                        while (sceneState[7] != 0)
                            try
                            {
                                Thread.sleep(1L);
                            }
                            catch (Exception localException3)
                            {
                            }
                        // The full-redraw flag is cleared only after a frame has been painted.
                        sceneState[8] = 0;
                        System.gc();
                    }
                    long l2;
                    // The frame budget is 1000 / sceneState[5] ms, which is 40 ms at 25 updates
                    // per second. Only the time left after the update is slept; a late frame
                    // sleeps not at all.
                    if ((l2 = System.currentTimeMillis()) - l < 1000 / sceneState[5])
                    {
                        if ((!platformName.equals("HI23")) && (!platformName.equals("CA22")))
                            Thread.sleep(1000 / sceneState[5] - (l2 - l));
                        else
                            Thread.sleep(25L);
                        sceneState[4] = 0;
                    }
                }
            }
        }
        catch (Throwable localThrowable1)
        {
            showAlert("发生错误", new StringBuffer("例外").append(localThrowable1.toString()).append("记录").append(memoryInfo()).toString());
        }
    }

    /**
     * Runs once per loop pass. Stage 1, after start or resume, forces a full redraw and releases
     * the sound hold. Stage 2 makes paint draw the letterbox before the scene, and then stage 3 is
     * the normal state.
     */
    private final void updateStage()
    {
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
        if (sceneState[10] == 1)
            return;
        // Key 48 (the 0 key) toggles sound in every scene except the loading screen.
        if (keyState(48) == 1)
        {
            togglePause();
            return;
        }
        if (sceneState[10] == 2)
        {
            // rng is created here, on the first update after loading, before any scene that uses
            // it runs.
            rng = new Random();
            changeScene(3);
            return;
        }
        runScene(sceneState[10], 1);
    }

    public final void paint(Graphics paramGraphics)
    {
        graphics = paramGraphics;
        graphics.setFont(font);
        sceneState[8] = 1;
        // Only repaints requested by the loop draw anything. A repaint started by the system
        // returns here, but it has already set the full-redraw flag, so the next requested frame
        // redraws everything.
        if (sceneState[7] != 1)
            return;
        sceneState[7] = 2;
        if (gameStage == 2)
        {
            font = Font.getFont(0, 0, 8);
            graphics.setFont(font);
            try
            {
                Thread.sleep(10L);
            }
            catch (Throwable localThrowable)
            {
            }
            drawLetterbox();
        }
        else if (gameStage != 3)
        {
            // In gameStage 0 or 1 nothing is drawn, but the handshake is still released. Otherwise
            // the game loop would wait on sceneState[7] forever.
            sceneState[7] = 0;
            return;
        }
        // translate() is relative. Subtracting the current translation first makes the origin
        // exactly (sceneState[2], sceneState[3]), the top-left corner of the 240x320 play area.
        graphics.translate(-graphics.getTranslateX() + sceneState[2], -graphics.getTranslateY() + sceneState[3]);
        if (sceneState[10] == 1)
        {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.drawImage(images[53], (getWidth() - images[53].getWidth()) / 2, (getHeight() - images[53].getHeight()) / 2, 0);
        }
        else
        {
            runScene(sceneState[10], 0);
            drawArrows();
            // The full-redraw flag and varTable[32] are consumed here. Scenes that draw their
            // background only while sceneState[8] is 1 draw just their changing parts on later
            // frames.
            sceneState[8] = 0;
            varTable[32] = 0;
        }
        drawLetterbox();
        graphics.translate(-graphics.getTranslateX() + sceneState[2], -graphics.getTranslateY() + sceneState[3]);
        sceneState[7] = 0;
    }

    /**
     * images[55] holds 54 x 36 frames side by side, and frame f starts at x = 54 * f, for example
     * frame 2 at 108. A frame of -1 hides that hint.
     */
    private void drawArrows()
    {
        if (leftArrowFrame >= 0)
            drawClippedDefault(images[55], 1, getHeight() - 40, 54, 36, 54 * leftArrowFrame, 0);
        if (rightArrowFrame >= 0)
            drawClippedDefault(images[55], getWidth() - 55, getHeight() - 40, 54, 36, 54 * rightArrowFrame, 0);
    }

    /**
     * Fills the bars outside the 240 x 320 play area in black with the translation at 0, then
     * restores the play-area origin.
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
     * Anchor 65 is BASELINE | HCENTER, so x is the centre. The baseline sits 5 px below y, or 9 px
     * on the V601T, V602T and V603T platform names.
     */
    private static void drawTextTo(String paramString, int paramInt1, int paramInt2, Graphics paramGraphics)
    {
        if ((platformName.equals("V601T")) || (platformName.equals("V602T")) || (platformName.equals("V603T")));
        else
        {
            paramGraphics.drawString(paramString, paramInt1 + 1, paramInt2 + 5, 65);
            return;
        }
        paramGraphics.drawString(paramString, paramInt1 + 1, paramInt2 + 9, 65);
    }

    public static final void drawText(String paramString, int paramInt1, int paramInt2)
    {
        drawTextTo(paramString, paramInt1, paramInt2 + 2, graphics);
    }

    /**
     * Anchor 68 puts the baseline at y + 5 and the left edge at x + 1.
     */
    public static final void drawTextLeft(String paramString, int paramInt1, int paramInt2)
    {
        graphics.drawString(paramString, paramInt1 + 1, paramInt2 + 5, 68);
    }

    /**
     * Anchor 72 puts the baseline at y + 5 and the right edge at x + 1, so x marks where the text
     * ends.
     */
    private static void drawTextBottom(String paramString, int paramInt1, int paramInt2)
    {
        graphics.drawString(paramString, paramInt1 + 1, paramInt2 + 5, 72);
    }

    private static void drawImageTo(Image paramImage, int paramInt1, int paramInt2, Graphics paramGraphics)
    {
        paramGraphics.drawImage(paramImage, paramInt1, paramInt2, 20);
    }

    public static final void drawImage(Image paramImage, int paramInt1, int paramInt2)
    {
        graphics.drawImage(paramImage, paramInt1, paramInt2, 20);
    }

    public static final void drawSpriteTo(int paramInt1, int paramInt2, int paramInt3, Graphics paramGraphics)
    {
        drawImageTo(images[paramInt1], paramInt2, paramInt3, paramGraphics);
    }

    public static final void drawSprite(int paramInt1, int paramInt2, int paramInt3)
    {
        drawImageTo(images[paramInt1], paramInt2, paramInt3, graphics);
    }

    public static final void drawImageFull(Graphics paramGraphics, Image paramImage, int paramInt1, int paramInt2)
    {
        drawImageRegion(paramGraphics, paramImage, 0, 0, paramImage.getWidth(), paramImage.getHeight(), paramInt1, paramInt2);
    }

    /**
     * Transform 2 is Sprite.TRANS_MIRROR, so the region is flipped horizontally. Anchor 20 is TOP
     * | LEFT.
     */
    public static final void drawImageRegion(Graphics paramGraphics, Image paramImage, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
    {
        paramGraphics.drawRegion(paramImage, paramInt1, paramInt2, paramInt3, paramInt4, 2, paramInt5, paramInt6, 20);
    }

    /**
     * Draws the w x h region at (srcX, srcY) of the image at (x, y), trimmed to the 240 x 320 area
     * and to the image, using a clip instead of drawRegion. Example: x = -10, w = 54, srcX = 0
     * becomes x = 0, w = 44, srcX = 10. A region trimmed to nothing is skipped.
     */
    private static void drawClipped(Image paramImage, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, Graphics paramGraphics)
    {
        if (paramInt1 < 0)
        {
            paramInt5 -= paramInt1;
            paramInt3 += paramInt1;
            paramInt1 = 0;
        }
        if (paramInt2 < 0)
        {
            paramInt6 -= paramInt2;
            paramInt4 += paramInt2;
            paramInt2 = 0;
        }
        if (paramInt1 + paramInt3 > 240)
            paramInt3 -= paramInt1 + paramInt3 - 240;
        if (paramInt2 + paramInt4 > 320)
            paramInt4 -= paramInt2 + paramInt4 - 320;
        if (paramInt5 < 0)
        {
            paramInt1 -= paramInt5;
            paramInt3 += paramInt5;
            paramInt5 = 0;
        }
        if (paramInt6 < 0)
        {
            paramInt2 -= paramInt6;
            paramInt4 += paramInt6;
            paramInt6 = 0;
        }
        if (paramInt5 + paramInt3 > paramImage.getWidth())
            paramInt3 -= paramInt5 + paramInt3 - paramImage.getWidth();
        if (paramInt6 + paramInt4 > paramImage.getHeight())
            paramInt4 -= paramInt6 + paramInt4 - paramImage.getHeight();
        if ((paramInt3 <= 0) || (paramInt4 <= 0))
            return;
        if ((platformName.equals("SA21")) && (paramInt6 + paramInt4 < paramImage.getHeight()))
            paramInt4--;
        paramGraphics.setClip(paramInt1, paramInt2, paramInt3, paramInt4);
        // The whole image is drawn shifted by the source offset so that pixel (srcX, srcY) lands
        // on (x, y). The clip keeps only the region.
        paramGraphics.drawImage(paramImage, paramInt1 - paramInt5, paramInt2 - paramInt6, 20);
        // The clip is always reset to the whole play area afterwards, so any clip a caller had set
        // is lost.
        paramGraphics.setClip(0, 0, 240, 320);
    }

    private static void drawClippedDefault(Image paramImage, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
    {
        drawClipped(paramImage, paramInt1, paramInt2, paramInt3, paramInt4, paramInt5, paramInt6, graphics);
    }

    public static final void drawSpriteClipped(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7)
    {
        drawClipped(images[paramInt1], paramInt2, paramInt3, paramInt4, paramInt5, paramInt6, paramInt7, graphics);
    }

    // 0: up, 1: just pressed, 2: held, 3: just released
    public static int keyState(int paramInt)
    {
        if ((paramInt >= 0) && (64 > paramInt))
        {
            if ((1L << paramInt & keyDownPrev) != 0L)
            {
                if ((1L << paramInt & keyDown) != 0L)
                {
                    // A key that is down also sets the full-redraw flag, so the screen is fully
                    // repainted on any frame with input.
                    sceneState[8] = 1;
                    return 2;
                }
                return 3;
            }
            if ((1L << paramInt & keyDown) != 0L)
            {
                sceneState[8] = 1;
                return 1;
            }
            return 0;
        }
        return 0;
    }

    public final void keyPressed(int paramInt)
    {
        int i;
        for (i = 0; i < this.softKeyCodes[0].length && paramInt != this.softKeyCodes[0][i]; i++)
        {
        }
        int k;
        // Keys mapping to the MIDP game actions UP (1), LEFT (2), RIGHT (5), DOWN (6) or FIRE (8)
        // are stored under the action code. The digit keys 2, 4, 5, 6 and 8 keep their own codes
        // so menus can read them as digits. That is why callers test keyState(8) and keyState(53)
        // together. Soft keys are matched first and are never remapped.
        if ((i >= this.softKeyCodes[0].length) && (((k = getGameAction(paramInt)) == 8) || (k == 2) || (k == 5) || (k == 1) || (k == 6))
                && (paramInt != 50) && (paramInt != 52) && (paramInt != 53) && (paramInt != 54) && (paramInt != 56))
            paramInt = k;
        // the two soft keys are mapped to the codes 60 and 61
        if (this.softKeyCodes[0][0] == paramInt)
            paramInt = 60;
        if (this.softKeyCodes[0][1] == paramInt)
            paramInt = 61;
        // Codes outside 0..63 have no bit in the masks and are ignored, including the negative
        // codes of other special keys.
        if ((paramInt >= 0) && (64 > paramInt))
        {
            // Drops a press when the last queued transition is already a press. An odd count with
            // the pending bit set, or an even count with it clear, means the queue ends in a
            // press. This swallows key repeat while a key is held.
            if ((keyStates[paramInt] > 0) && ((keyStates[paramInt] % 2 == 1) == ((1L << paramInt & keyPending) != 0L)))
                return;
            // The queue holds at most 6 transitions per key. A seventh brings the count back to 5.
            // Dropping two at a time keeps the parity, so the press/release order of what stays
            // queued is unchanged.
            if (++keyStates[paramInt] <= 6)
            {
                if (keyStates[paramInt] == 1)
                    keyPending |= 1L << paramInt;
            }
            else
            {
                keyStates[paramInt] -= 2;
            }
        }
    }

    public final void keyReleased(int paramInt)
    {
        int i;
        for (i = 0; i < this.softKeyCodes[0].length && paramInt != this.softKeyCodes[0][i]; i++)
        {
        }
        int k;
        if ((i >= this.softKeyCodes[0].length) && (((k = getGameAction(paramInt)) == 8) || (k == 2) || (k == 5) || (k == 1) || (k == 6))
                && (paramInt != 50) && (paramInt != 52) && (paramInt != 53) && (paramInt != 54) && (paramInt != 56))
            paramInt = k;
        if (this.softKeyCodes[0][0] == paramInt)
            paramInt = 60;
        if (this.softKeyCodes[0][1] == paramInt)
            paramInt = 61;
        if ((paramInt >= 0) && (64 > paramInt))
        {
            // The mirror of the test in keyPressed: a release is dropped when the queue already
            // ends in a release.
            if ((keyStates[paramInt] > 0) && ((keyStates[paramInt] % 2 == 0) == ((1L << paramInt & keyPending) != 0L)))
                return;
            if (++keyStates[paramInt] <= 6)
            {
                if (keyStates[paramInt] == 1)
                    keyPending &= ~(1L << paramInt);
            }
            else
            {
                keyStates[paramInt] -= 2;
            }
        }
    }

    private static void updateKeys()
    {
        // soft keys (60, 61) count as pressed for one frame only
        keyDown &= 0xefffffffffffffffL;
        keyDown &= 0xdfffffffffffffffL;
        // The previous state is copied after the soft-key bits 60 and 61 are cleared. keyState
        // therefore never reports 2 or 3 for those two codes.
        keyDownPrev = keyDown;
        for (int i = 0; i < 64; i++)
        {
            if (keyStates[i] > 0)
            {
                // Applies one queued transition per key per frame. A press and a release that
                // arrive within the same frame give a count of 2. The key then reads as down on
                // one frame and up on the next, so a short tap is never lost.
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

    /**
     * Clears every key state, queued transitions included. Used when a scene changes on a key
     * press so the same press is not read again by the next state.
     */
    private static void clearKeys()
    {
        keyDownPrev = 0L;
        keyDown = keyDownPrev;
        keyPending = keyDown;
        for (int i = 0; i < 64; i++)
            keyStates[i] = 0;
    }

    private void appendInt(RecordStore paramRecordStore, int paramInt)
    {
        setCommandListener(null);
        try
        {
            String str1;
            // Numbers are stored as decimal text, so 500 becomes the three bytes "500".
            // readIntRecord and readRecordInt parse them back.
            byte[] arrayOfByte = (str1 = Integer.toString(paramInt)).getBytes();
            paramRecordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
            return;
        }
        catch (RecordStoreException localRecordStoreException)
        {
        }
    }

    private static void setRecordInt(RecordStore paramRecordStore, int paramInt1, int paramInt2)
    {
        try
        {
            String str1;
            byte[] arrayOfByte = (str1 = Integer.toString(paramInt2)).getBytes();
            paramRecordStore.setRecord(paramInt1, arrayOfByte, 0, arrayOfByte.length);
            return;
        }
        catch (RecordStoreException localRecordStoreException)
        {
        }
    }

    public final void saveInts(int[] paramArrayOfInt, int paramInt)
    {
        for (int i = 0; i < paramInt; i++)
            this.stream.writeInt(paramArrayOfInt[i]);
    }

    public final void saveBytes(byte[] paramArrayOfByte, int paramInt)
    {
        for (int i = 0; i < paramInt; i++)
            this.stream.writeByte(paramArrayOfByte[i]);
    }

    public final void saveShorts(short[] paramArrayOfShort, int paramInt)
    {
        for (int i = 0; i < paramInt; i++)
            this.stream.writeShort(paramArrayOfShort[i]);
    }

    public final void saveChars(char[] paramArrayOfChar, int paramInt)
    {
        for (int i = 0; i < paramInt; i++)
            this.stream.writeChar(paramArrayOfChar[i]);
    }

    private void saveGame()
    {
        varTable[30] = 1;
        try
        {
            RecordStore localRecordStore;
            // varTable[30] is the record cursor. It is reset to 1, the save flag 1 is written to
            // record 1, and the cursor moves on to 2.
            setRecordInt(localRecordStore = RecordStore.openRecordStore("RS_MONSBATTLERzcg16", false), varTable[30]++, 1);
            this.stream.reset();
            // The field order must match loadGame, which reads the same seven values back. The two
            // scene ids come back into varTable[5] and varTable[6], and playingId comes back into
            // battleMode, for loadScene to resume from.
            this.stream.writeBoolean(this.soundOn);
            this.stream.writeInt(sceneState[10]);
            this.stream.writeInt(sceneState[11]);
            this.stream.writeInt(varTable[7]);
            this.stream.writeInt(varTable[8]);
            this.stream.writeInt(varTable[9]);
            this.stream.writeInt(this.playingId);
            this.player2.save(localRecordStore);
            // The chunk count and chunks go to the record ids starting at the cursor left in
            // varTable[30].
            writeRecords(localRecordStore, varTable[30]);
            localRecordStore.closeRecordStore();
            return;
        }
        catch (Throwable localThrowable)
        {
            showAlert("发生错误", new StringBuffer("例外").append(localThrowable.toString()).append("记录").append(memoryInfo()).toString());
        }
    }

    private int readIntRecord(int paramInt)
    {
        setCommandListener(null);
        try
        {
            RecordStore localRecordStore;
            byte[] arrayOfByte = (localRecordStore = RecordStore.openRecordStore("RS_MONSBATTLERzcg16", false)).getRecord(paramInt);
            int i = Integer.parseInt(new String(arrayOfByte));
            localRecordStore.closeRecordStore();
            return i;
        }
        catch (RecordStoreException localRecordStoreException)
        {
        }
        return -1;
    }

    private int readRecordInt(RecordStore paramRecordStore, int paramInt)
    {
        setCommandListener(null);
        try
        {
            byte[] arrayOfByte = paramRecordStore.getRecord(paramInt);
            int i = Integer.parseInt(new String(arrayOfByte));
            return i;
        }
        catch (RecordStoreException localRecordStoreException)
        {
        }
        return -1;
    }

    public final void loadInts(int[] paramArrayOfInt, int paramInt)
    {
        for (int i = 0; i < paramInt; i++)
            paramArrayOfInt[i] = this.stream.readInt();
    }

    public final void loadBytes(byte[] paramArrayOfByte, int paramInt)
    {
        for (int i = 0; i < paramInt; i++)
            paramArrayOfByte[i] = this.stream.readByte();
    }

    public final void loadShorts(short[] paramArrayOfShort, int paramInt)
    {
        for (int i = 0; i < paramInt; i++)
            paramArrayOfShort[i] = this.stream.readShort();
    }

    public final void loadChars(char[] paramArrayOfChar, int paramInt)
    {
        for (int i = 0; i < paramInt; i++)
            paramArrayOfChar[i] = this.stream.readChar();
    }

    private void loadGame()
    {
        varTable[30] = 1;
        try
        {
            RecordStore localRecordStore = RecordStore.openRecordStore("RS_MONSBATTLERzcg16", false);
            // Reads the save flag only to move the cursor past record 1. The stream is then filled
            // from the chunk records after it.
            readRecordInt(localRecordStore, varTable[30]++);
            this.stream.reset();
            readRecords(localRecordStore, varTable[30]);
            this.stream.reset();
            // Same order as the writes in saveGame: a boolean, then six ints.
            this.soundOn = this.stream.readBoolean();
            varTable[5] = this.stream.readInt();
            varTable[6] = this.stream.readInt();
            varTable[7] = this.stream.readInt();
            varTable[8] = this.stream.readInt();
            varTable[9] = this.stream.readInt();
            this.battleMode = this.stream.readInt();
            this.player2.load(localRecordStore);
            localRecordStore.closeRecordStore();
            return;
        }
        catch (Throwable localThrowable)
        {
            showAlert("发生错误", new StringBuffer("例外").append(localThrowable.toString()).append("记录").append(memoryInfo()).toString());
        }
    }

    /**
     * Timeout -2 is Alert.FOREVER, so the alert stays until the user dismisses it.
     */
    private static void showAlert(String paramString1, String paramString2)
    {
        Alert localAlert;
        (localAlert = new Alert(paramString1, paramString2, null, AlertType.INFO)).setTimeout(-2);
        Display.getDisplay(midlet).setCurrent(localAlert);
    }

    /**
     * Returns used and total heap in bytes, for example "300000/ 1000000".
     */
    private static String memoryInfo()
    {
        long l1;
        long l = (l1 = Runtime.getRuntime().totalMemory()) - Runtime.getRuntime().freeMemory();
        return new StringBuffer(String.valueOf(l)).append("/ ").append(l1).toString();
    }

    /**
     * Called when the app comes back: gameStage 1 makes the next update force a full redraw,
     * needsUpdate restarts the requested track, and clearing keys drops any key held during the
     * interruption.
     */
    public final void resumeGame()
    {
        if (graphics != null)
            graphics.translate(-graphics.getTranslateX() + sceneState[2], -graphics.getTranslateY() + sceneState[3]);
        gameStage = 1;
        sceneState[8] = 1;
        this.needsUpdate = true;
        clearKeys();
    }

    /**
     * gameStage 0 makes paint skip drawing until resumeGame is called.
     */
    public final void pauseGame()
    {
        gameStage = 0;
        this.player.stopPlayer();
    }

    public final void hideNotify()
    {
    }

    public final void showNotify()
    {
    }

    private static void drawMarkup(String paramString, int paramInt1, int paramInt2)
    {
        drawMarkupAt(paramString, paramInt1, paramInt2, 0);
    }

    // draws text where a part written as %c{...} is coloured by the letter c
    private static void drawMarkupAt(String paramString, int paramInt1, int paramInt2, int paramInt3)
    {
        // Anchor 17 is TOP | HCENTER, used in mode 0 where x is the centre line. 20 is TOP | LEFT,
        // used in mode 1 where x is the left edge.
        int i = 17;
        if (paramInt3 == 1)
            i = 20;
        // Only the first '%', '{' and '}' are used. The markup must read %c{text} with '{' right
        // after the colour letter, because the text is taken from index % + 3. Without all three
        // characters the whole string is drawn as plain text.
        int j = paramString.indexOf('%');
        int k = paramString.indexOf('{');
        int m = paramString.indexOf('}');
        if ((j == -1) || (k == -1) || (m == -1))
        {
            graphics.setColor(16777215);
            graphics.drawString(paramString, paramInt1, paramInt2, i);
            return;
        }
        String str1 = "";
        String str2 = "";
        int n = 0;
        int i2 = 0;
        if (j != 0)
        {
            str1 = paramString.substring(0, j);
            n = font.stringWidth(str1) + 20;
        }
        // Each part's width gets 20 px of padding.
        String str3 = paramString.substring(j + 3, m);
        int i3 = font.stringWidth(str3) + 20;
        if (m != paramString.length() - 1)
        {
            str2 = paramString.substring(m + 1, paramString.length());
            i2 = font.stringWidth(str2) + 20;
        }
        // In centre mode the parts are offset so they stay centred on x together. With x = 120,
        // prefix width n = 60, coloured width 50 and no suffix, the prefix is centred at 95 and
        // the coloured text at 150.
        if (n != 0)
        {
            graphics.setColor(16777215);
            if (paramInt3 == 0)
                graphics.drawString(str1, (paramInt1 * 2 - i3 - i2) / 2, paramInt2, i);
            else
                graphics.drawString(str1, paramInt1, paramInt2, i);
        }
        // The letters r, g, b and y pick the colour; any other letter gives the plain-text colour.
        char c = paramString.charAt(j + 1);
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
        if (paramInt3 == 0)
            graphics.drawString(str3, (paramInt1 * 2 + n - i2) / 2, paramInt2, i);
        else
            graphics.drawString(str3, paramInt1 + n, paramInt2, i);
        // A suffix containing another '%' is drawn recursively, so several coloured parts can
        // follow one another.
        if (i2 != 0)
            if (str2.indexOf('%') != -1)
            {
                if (paramInt3 == 0)
                    drawMarkupAt(str2, (paramInt1 * 2 + n + i3) / 2, paramInt2, paramInt3);
                else
                    drawMarkupAt(str2, paramInt1 + n + i3, paramInt2, paramInt3);
            }
            else
            {
                graphics.setColor(16777215);
                if (paramInt3 == 0)
                    graphics.drawString(str2, (paramInt1 * 2 + n + i3) / 2, paramInt2, i);
                else
                    graphics.drawString(str2, paramInt1 + n + i3, paramInt2, i);
            }
    }

    /**
     * Draws columns 2..6 of message row varTable[11], centred at x = 120, one line every 18 px
     * from y = 135.
     */
    private void drawMessageLines()
    {
        for (int i = 0; i < 5; i++)
            drawMarkupAt(this.messageText.getField(varTable[11], i + 2), 120, 145 + i * 18 - 10, 0);
    }

    /**
     * Levels 1..5 draw sprites 23..27, which the battle scene loads on entry. Any other value
     * draws nothing.
     */
    private static void drawLevelIcon(int paramInt)
    {
        if (paramInt == 1)
            drawSprite(23, 105, 9);
        else if (paramInt == 2)
            drawSprite(24, 105, 9);
        else if (paramInt == 3)
            drawSprite(25, 105, 9);
        else if (paramInt == 4)
            drawSprite(26, 105, 9);
        else if (paramInt == 5)
            drawSprite(27, 105, 9);
    }

    // pre-renders the static background of a scene into images[36]
    private final void renderScreen(int paramInt)
    {
        Graphics localGraphics = images[36].getGraphics();
        int i;
        if (paramInt == 3)
        {
            try
            {
                if (this.bannerImage == null)
                    this.bannerImage = Image.createImage("/207.png");
                if (this.bannerImage2 == null)
                    this.bannerImage2 = Image.createImage("/208.png");
            }
            catch (Exception localException1)
            {
            }
            // 24 tiles of 60 x 60 in a 4-column grid cover 240 x 360, which includes the whole
            // play area.
            for (i = 0; i < 24; i++)
                drawImageTo(images[0], i % 4 * 60, i / 4 * 60, localGraphics);
            loadImage(47, 100);
            for (i = 0; i < 5; i++)
                drawSpriteTo(47, i * 50 - 4, 30, localGraphics);
            loadImage(47, 40);
            drawSpriteTo(47, 20, 38, localGraphics);
            drawPanel(localGraphics, 0, 160 + this.offsetY, 240, 32);
            loadImage(47, 114);
            drawSpriteTo(47, 80, 5, localGraphics);
        }
        else if ((paramInt != 4) && (paramInt != 39))
        {
            if ((paramInt == 7) || (paramInt == 8) || (paramInt == 11))
            {
                localGraphics.setColor(0);
                localGraphics.fillRect(0, 0, 240, 320);
                loadImage(47, 100);
                for (i = 0; i < 5; i++)
                {
                    if (i != 2)
                        drawSpriteTo(47, i * 50 - 4, 30, localGraphics);
                }
                loadImage(47, 101);
                drawSpriteTo(47, 96, 30, localGraphics);
                if (paramInt == 8)
                {
                    drawPanel(localGraphics, 0, 0, 240, 28);
                    drawPanel(localGraphics, 0, 190, 240, 50);
                }
                if (paramInt == 11)
                    drawPanel(localGraphics, 114, 0, 126, 191);
            }
            else if (paramInt == 13)
            {
                for (i = 0; i < 24; i++)
                    drawImageTo(images[0], i % 4 * 60, i / 4 * 60, localGraphics);
                loadImage(47, 42);
                drawSpriteTo(47, 82, 34, localGraphics);
                drawPanel(localGraphics, 0, 0, 240, 28);
                drawPanel(localGraphics, 0, 190, 240, 50);
            }
            else if (paramInt == 16)
            {
                for (i = 0; i < 24; i++)
                    drawImageTo(images[0], i % 4 * 60, i / 4 * 60, localGraphics);
                drawPanel(localGraphics, 0, 190, 240, 50);
            }
            else if (paramInt == 17)
            {
                for (i = 0; i < 24; i++)
                    drawImageTo(images[0], i % 4 * 60, i / 4 * 60, localGraphics);
                loadImage(47, 102);
                for (i = 0; i < 5; i++)
                    drawSpriteTo(47, i * 50 - 4, 38, localGraphics);
                drawPanel(localGraphics, 0, 0, 240, 28);
                drawPanel(localGraphics, 0, 190, 240, 50);
            }
            else if ((paramInt == 28) || (paramInt == 27))
            {
                for (i = 0; i < 24; i++)
                    drawImageTo(images[0], i % 4 * 60, i / 4 * 60, localGraphics);
                if (paramInt == 27)
                {
                    loadImage(47, 112);
                    // The clip keeps the tiles in the band y = 38..141.
                    localGraphics.setClip(0, 38, 240, 104);
                    short k = this.monsterDb.places[varTable[7]].mapId;
                    int j = 32;
                    if (k == 1)
                        j = 19;
                    else if (k == 2)
                        j = 24;
                    else if (k == 3)
                        j = 2;
                    // Fills 15 x 7 cells of 16 px with the single tile j of the sheet. j selects
                    // column j % 16 and row j / 16, so 19 gives source (48, 16).
                    for (int m = 0; m < 7; m++)
                        for (int n = 0; n < 15; n++)
                            drawClipped(images[47], n << 4, (m << 4) + 38, 16, 16, j % 16 << 4, j >> 4 << 4, localGraphics);
                    localGraphics.setClip(0, 0, 240, 240);
                }
                else
                {
                    if (!this.player2.isFull2())
                        loadImage(47, 103);
                    else
                        loadImage(47, 104);
                    for (i = 0; i < 5; i++)
                        drawSpriteTo(47, i * 50 - 4, 38, localGraphics);
                }
                loadImage(47, 46);
                for (i = 0; i < 12; i++)
                    drawSpriteTo(47, i * 20, 0, localGraphics);
                drawPanel(localGraphics, 0, 190, 240, 50);
            }
        }
        // Scratch slot 47 is released on every path.
        images[47] = null;
    }

    private final void drawPanel(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
    {
        drawOutlinedPanel(paramGraphics, paramInt1, paramInt2, paramInt3, paramInt4, 0);
    }

    /**
     * Styles 0 and 1 pick the fill colour; any other style keeps the current colour. Border pieces
     * are 6 x 6 cells of images[1] in the row of the style. The columns are 0 top-left, 6 top, 12
     * top-right, 18 right, 24 bottom-right, 30 bottom, 36 bottom-left and 42 left.
     */
    public static void drawOutlinedPanel(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
    {
        // Raised to at least 12 px so the two 6 px corners fit.
        if (paramInt3 < 12)
            paramInt3 = 12;
        if (paramInt4 < 12)
            paramInt4 = 12;
        if (paramInt5 == 0)
            paramGraphics.setColor(11245422);
        else if (paramInt5 == 1)
            paramGraphics.setColor(16751360);
        paramGraphics.fillRect(paramInt1, paramInt2, paramInt3, paramInt4);
        for (int i = 0; i < paramInt3 / 6; i++)
        {
            drawClipped(images[1], paramInt1 + i * 6, paramInt2, 6, 6, 6, paramInt5 * 6, paramGraphics);
            drawClipped(images[1], paramInt1 + i * 6, paramInt2 + paramInt4 - 6, 6, 6, 30, paramInt5 * 6, paramGraphics);
        }
        for (int j = 0; j < paramInt4 / 6; j++)
        {
            drawClipped(images[1], paramInt1, paramInt2 + j * 6, 6, 6, 42, paramInt5 * 6, paramGraphics);
            drawClipped(images[1], paramInt1 + paramInt3 - 6, paramInt2 + j * 6, 6, 6, 18, paramInt5 * 6, paramGraphics);
        }
        // Corners are drawn last, over the ends of the edge pieces.
        drawClipped(images[1], paramInt1, paramInt2, 6, 6, 0, paramInt5 * 6, paramGraphics);
        drawClipped(images[1], paramInt1 + paramInt3 - 6, paramInt2, 6, 6, 12, paramInt5 * 6, paramGraphics);
        drawClipped(images[1], paramInt1 + paramInt3 - 6, paramInt2 + paramInt4 - 6, 6, 6, 24, paramInt5 * 6, paramGraphics);
        drawClipped(images[1], paramInt1, paramInt2 + paramInt4 - 6, 6, 6, 36, paramInt5 * 6, paramGraphics);
    }

    private final void drawListArrows()
    {
        if (this.listCursor.hasMoreAbove())
            drawSpriteClipped(4, 170, 108, 12, 6, 12, 0);
        if (this.listCursor.hasMoreBelow())
            drawSpriteClipped(4, 170, 186, 12, 6, 0, 0);
    }

    private final void drawLibraryMenu()
    {
        drawLibrary(0);
    }

    private final void drawLibrary(int paramInt)
    {
        graphics.setColor(16777215);
        drawTitleBar("图书馆");
        graphics.setColor(57311);
        if (paramInt == 1)
            graphics.fillRect(6, 196, 114, 20);
        else if (paramInt == 2)
            graphics.fillRect(120, 196, 114, 20);
        graphics.setColor(0);
        drawTextLeft("1:保管幻兽", 8, 206);
        drawTextLeft("2:提取幻兽", 122, 206);
        drawTextLeft("3:离开图书馆", 8, 226);
    }

    private final void drawAllianceMenu()
    {
        drawAlliance(0);
    }

    private final void drawAlliance(int paramInt)
    {
        graphics.setColor(16777215);
        drawTitleBar("罗达协会");
        graphics.setColor(57311);
        if (paramInt == 1)
            graphics.fillRect(6, 196, 114, 20);
        else if (paramInt == 2)
            graphics.fillRect(120, 196, 114, 20);
        graphics.setColor(0);
        drawTextLeft("1:购买道具", 8, 206);
        drawTextLeft("2:卖出道具", 122, 206);
        drawTextLeft("3:离开罗达协会", 8, 226);
    }

    private final void drawGuildMenu(int paramInt)
    {
        graphics.setColor(16777215);
        drawTitleBar("大会");
        graphics.setColor(57311);
        if (paramInt == 1)
            graphics.fillRect(6, 196, 114, 20);
        graphics.setColor(0);
        drawTextLeft("1:对战开始", 8, 206);
        drawTextLeft("2:从会场出来", 122, 206);
    }

    private static void drawTitleBar(String paramString)
    {
        int i = graphics.getColor();
        // The shadow colour keeps only the low 5 bits of each channel, so white gives 0x1F1F1F. It
        // is drawn one pixel down and right, then the title is drawn in the original colour.
        graphics.setColor(i & 0x1F1F1F);
        drawText(paramString, 121, 14);
        graphics.setColor(i);
        drawText(paramString, 120, 13);
    }

    /**
     * Loads "/NNN.png" with the number zero-padded to three digits: 5 gives /005.png and 45 gives
     * /045.png.
     */
    public static void loadImage(int paramInt1, int paramInt2)
    {
        String str1 = "";
        int i = paramInt2;
        if (i < 100)
            str1 = new StringBuffer(String.valueOf(str1)).append("0").toString();
        if (i < 10)
            str1 = new StringBuffer(String.valueOf(str1)).append("0").toString();
        try
        {
            // slots below 38 are kept once loaded
            if ((images[paramInt1] != null) && (paramInt1 < 38))
                return;
            // Slots 38 and above are reloaded on every call, so scratch slots such as 47 can hold
            // different files in turn. A failed load leaves the slot null.
            images[paramInt1] = null;
            images[paramInt1] = Image.createImage(new StringBuffer("/").append(str1).append(i).append(".png").toString());
            return;
        }
        catch (Throwable localThrowable)
        {
            images[paramInt1] = null;
        }
    }

    public static void releaseImage(int paramInt)
    {
        images[paramInt] = null;
    }

    /**
     * One loading step per value of k, and the order matters. Sprite builders are created (8..13)
     * before their owner is set (14..19). Source images are loaded into scratch slots 47..49
     * before being drawn into the builders and are released at step 31. Objects are created before
     * later steps use them: 33 and 41 before 42, 34..40 and 45 before 46. Step 20 does nothing.
     */
    private void initScene(int paramInt)
    {
        if (paramInt == 0)
        {
            // Off-screen buffer for scene backgrounds. renderScreen and drawMap draw into it.
            images[36] = Image.createImage(240, 320);
            return;
        }
        if (paramInt == 1)
        {
            loadImage(0, 45);
            return;
        }
        if (paramInt == 2)
        {
            loadImage(1, 60);
            return;
        }
        if (paramInt == 3)
        {
            loadImage(2, 59);
            return;
        }
        if (paramInt == 4)
        {
            loadImage(3, 97);
            return;
        }
        if (paramInt == 5)
        {
            loadImage(4, 44);
            return;
        }
        if (paramInt == 6)
        {
            loadImage(5, 47);
            return;
        }
        if (paramInt == 7)
        {
            loadImage(37, 112);
            return;
        }
        if (paramInt == 8)
        {
            this.spriteA = new FrameImageBuilder();
            return;
        }
        if (paramInt == 9)
        {
            this.spriteB = new FrameImageBuilder();
            return;
        }
        if (paramInt == 10)
        {
            this.spriteC = new FrameImageBuilder();
            return;
        }
        if (paramInt == 11)
        {
            this.spriteD = new FrameImageBuilder();
            return;
        }
        if (paramInt == 12)
        {
            this.spriteE = new FrameImageBuilder();
            return;
        }
        if (paramInt == 13)
        {
            this.spriteF = new FrameImageBuilder();
            return;
        }
        if (paramInt == 14)
        {
            this.spriteA.owner = this;
            return;
        }
        if (paramInt == 15)
        {
            this.spriteB.owner = this;
            return;
        }
        if (paramInt == 16)
        {
            this.spriteC.owner = this;
            return;
        }
        if (paramInt == 17)
        {
            this.spriteD.owner = this;
            return;
        }
        if (paramInt == 18)
        {
            this.spriteE.owner = this;
            return;
        }
        if (paramInt == 19)
        {
            this.spriteF.owner = this;
            return;
        }
        if (paramInt == 21)
        {
            loadImage(47, 74);
            return;
        }
        if (paramInt == 22)
        {
            loadImage(48, 73);
            return;
        }
        if (paramInt == 23)
        {
            this.spriteB.drawPair(images[48], images[47], 0);
            return;
        }
        if (paramInt == 24)
        {
            this.spriteD.drawPair(images[48], images[47], 1);
            return;
        }
        if (paramInt == 25)
        {
            // Replaces slot 48 (file 73, used by steps 23 and 24) with file 72 for steps 27 and
            // 28.
            loadImage(48, 72);
            return;
        }
        if (paramInt == 26)
        {
            loadImage(49, 75);
            return;
        }
        if (paramInt == 27)
        {
            this.spriteA.drawTriple(images[48], images[47], images[49], 0);
            return;
        }
        if (paramInt == 28)
        {
            this.spriteC.drawTriple(images[48], images[47], images[49], 1);
            return;
        }
        if (paramInt == 29)
        {
            loadImage(47, 61);
            return;
        }
        if (paramInt == 30)
        {
            this.spriteE.drawSingle(images[47], 0);
            return;
        }
        if (paramInt == 31)
        {
            images[47] = null;
            images[48] = null;
            images[49] = null;
            return;
        }
        if (paramInt == 32)
        {
            this.spriteF.createFrame(122, 80, 1);
            this.hasSaveLoaded = false;
            return;
        }
        if (paramInt == 33)
        {
            this.player2 = new BattleMenu(this);
            return;
        }
        if (paramInt == 34)
        {
            this.monsterDb = new DataTables();
            return;
        }
        if (paramInt == 35)
        {
            this.monsterDb.loadLoaders();
            return;
        }
        if (paramInt == 36)
        {
            this.monsterDb.loadMonsters();
            return;
        }
        if (paramInt == 37)
        {
            this.monsterDb.loadSpeeches();
            return;
        }
        if (paramInt == 38)
        {
            this.monsterDb.loadCommands();
            return;
        }
        if (paramInt == 39)
        {
            this.monsterDb.loadItems();
            return;
        }
        if (paramInt == 40)
        {
            this.monsterDb.loadPlaces();
            return;
        }
        if (paramInt == 41)
        {
            this.listCursor = new ListCursor();
            return;
        }
        if (paramInt == 42)
        {
            this.player2.cursor = this.listCursor;
            return;
        }
        if (paramInt == 43)
        {
            this.dialog = new UnitGroup(this);
            return;
        }
        if (paramInt == 44)
        {
            this.shop = new Monster(this);
            return;
        }
        if (paramInt == 45)
        {
            this.battleField = new SpeechBox();
            return;
        }
        if (paramInt == 46)
        {
            this.battleField.init(this, this.monsterDb);
            return;
        }
        if (paramInt == 47)
        {
            this.battleScreen = new StageEffects();
            return;
        }
        if (paramInt == 48)
        {
            this.battleScreen.battle = this;
            return;
        }
        if (paramInt == 49)
            this.restShown = false;
    }

    // scene handlers: 0 draws, 1 updates, 2 enters, 3 leaves the scene
    private final void drawTitleScene(int paramInt)
    {
        if (paramInt == 0)
        {
            if (sceneState[8] == 1)
            {
                drawImageTo(images[36], 0, 0, graphics);
                int j = 0;
                // The selected entry picks its label sprite. Entries 6 and 7 use the banners
                // loaded by renderScreen(3) instead.
                switch (varTable[0])
                {
                case 0:
                    j = 6;
                    break;
                case 1:
                    j = 7;
                    break;
                case 2:
                    j = 50;
                    break;
                case 3:
                    j = 51;
                    break;
                case 4:
                    j = 52;
                    break;
                case 5:
                    j = 54;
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
                drawSprite(j, (getWidth() - images[j].getWidth()) / 2, 166 + this.offsetY);
                if ((this.hasSave) && (!this.hasSaveLoaded) && (varTable[0] != 0))
                    return;
            }
        }
        else if (paramInt == 1)
        {
            if (keyState(60) == 1)
            {
                sceneState[10] = 37;
            }
            else if (keyState(2) == 1)
            {
                // varTable[0] cycles through 0..7. Entry 1, which opens scene 6, is skipped unless
                // hasSave is set and hasSaveLoaded is not.
                varTable[0] -= 1;
                if (varTable[0] < 0)
                    varTable[0] = 7;
                else if (((!this.hasSave) || (this.hasSaveLoaded)) && (varTable[0] == 1))
                    varTable[0] = 0;
            }
            else if (keyState(5) == 1)
            {
                varTable[0] += 1;
                if (varTable[0] > 7)
                    varTable[0] = 0;
                else if (((!this.hasSave) || (this.hasSaveLoaded)) && (varTable[0] == 1))
                    varTable[0] = 2;
            }
            else if ((keyState(8) == 1) || (keyState(61) == 1))
            {
                switch (varTable[0])
                {
                case 0:
                    changeScene(5);
                    break;
                case 1:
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
                    this.audio.mode = 1;
                    this.audio.switchDisplay(this.audio);
                    BattleCanvas.waitUntilStopped();
                    break;
                case 7:
                    try
                    {
                        midlet.platformRequest(new StringBuffer(String.valueOf(this.audio.baseUrl)).append(this.audio.groupId).toString());
                        midlet.quit();
                        break;
                    }
                    catch (Exception localException)
                    {
                        break;
                    }
                default:
                    break;
                }
            }
            keyState(1);
            return;
        }
        else if (paramInt == 2)
        {
            this.restShown = false;
            this.messageText = null;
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
            // A stored save is read into the party while the title shows, so entry 1 can resume
            // straight into the stored scene.
            this.hasSave = hasSaveData();
            if ((this.hasSave) && (!this.hasSaveLoaded))
            {
                this.player2.begin(false, 0);
                loadGame();
                // & 0xFF keeps the value non-negative before the modulo, and memberCount is
                // checked against 0 first.
                if (this.player2.memberCount != 0)
                    varTable[1] = ((rng.nextInt() & 0xFF) % this.player2.memberCount);
            }
            requestScene(0, 2);
            return;
        }
        else if (paramInt == 3)
        {
            releaseImage(6);
            releaseImage(7);
            releaseImage(29);
        }
    }

    private final void drawSoundScene(int paramInt)
    {
        switch (paramInt)
        {
        case 0:
            if (sceneState[8] == 1)
            {
                graphics.setFont(Font.getFont(0, 0, 8));
                for (int j = 0; j < 24; j++)
                    drawImageTo(images[0], j % 4 * 60, j / 4 * 60, graphics);
                drawLabel(graphics, "声音设置", 60, 20);
                int k = 0;
                if (this.soundOn)
                    k = 1;
                if (k == 1)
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
            if ((keyState(1) != 1) && (keyState(6) != 1))
            {
                if (keyState(60) == 1)
                {
                    changeScene(sceneState[11]);
                    return;
                }
                break;
            }
            togglePause();
            return;
        case 2:
            renderScreen(39);
            break;
        default:
            break;
        }
    }

    private final void expScene(int paramInt)
    {
        if (paramInt == 0)
        {
            if (sceneState[8] != 1)
                return;
            graphics.setFont(Font.getFont(0, 0, 8));
            for (int j = 0; j < 24; j++)
                drawImageTo(images[0], j % 4 * 60, j / 4 * 60, graphics);
            for (int k = 0; k < 9; k++)
            {
                String str1;
                int i;
                // A line containing %i draws an icon instead of text. The digit five characters
                // after '%' picks the frame; for example '2' draws the frame at x = 60 + 2 * 30 =
                // 120 of images[30].
                if (((i = (str1 = this.dialogText.getField(varTable[3] + 1, k + 1)).indexOf('%')) != -1) && (str1.charAt(i + 1) == 'i'))
                {
                    int m = str1.charAt(i + 5) - 48;
                    drawSpriteClipped(30, 45, 88, 30, 30, 30, 0);
                    drawSpriteClipped(30, 45, 88, 30, 30, 60 + m * 30, 0);
                }
                else
                {
                    drawMarkupAt(str1, 0, 40 + k * 25 - 10, 1);
                }
            }
            return;
        }
        if (paramInt == 1)
        {
            if (keyState(60) == 1)
            {
                this.dialogText = null;
                changeScene(sceneState[11]);
                return;
            }
            if (keyState(1) == 1)
            {
                if (varTable[3] > 1)
                {
                    varTable[3] -= 1;
                    return;
                }
            }
            else if ((keyState(6) == 1) && (varTable[3] < varTable[4] - 1))
            {
                varTable[3] += 1;
                return;
            }
        }
        else if (paramInt == 2)
        {
            graphics.setFont(Font.getFont(0, 0, 8));
            System.out.println("shabishiabi");
            loadImage(30, 99);
            renderScreen(4);
            this.dialogText = new CsvTable();
            this.dialogText.load("exp");
            varTable[3] = 1;
            // Cell (0, 0) holds the page count; pages run from 1 to that value minus 1.
            varTable[4] = Integer.parseInt(this.dialogText.getField(0, 0));
        }
        else if (paramInt == 3)
        {
            graphics.setFont(font);
            releaseImage(30);
        }
    }

    private final void aboutScene(int paramInt)
    {
        switch (paramInt)
        {
        case 0:
            if (sceneState[8] == 1)
            {
                graphics.setFont(Font.getFont(0, 0, 8));
                for (int i = 0; i < 24; i++)
                    drawImageTo(images[0], i % 4 * 60, i / 4 * 60, graphics);
                drawOutlinedText(graphics, "关于", 70, 10, 0, 267386880, 0);
                for (int j = 0; j < this.aboutLines[this.aboutIndex].length; j++)
                    drawLabel(graphics, this.aboutLines[this.aboutIndex][j], 10, 40 + 25 * j);
                return;
            }
            break;
        case 1:
            if (keyState(1) == 1)
            {
                this.aboutIndex -= 1;
                if (this.aboutIndex < 0)
                {
                    this.aboutIndex = (this.aboutLines.length - 1);
                    return;
                }
                break;
            }
            if (keyState(6) == 1)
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

    /**
     * New game: clears the stored scene and place fields, then opens scene 7 on its first update.
     */
    private final void statusScene(int paramInt)
    {
        if (paramInt == 0);
        else if (paramInt == 1)
        {
            changeScene(7);
        }
        else if (paramInt == 2)
        {
            varTable[5] = 7;
            varTable[6] = 7;
            varTable[7] = 0;
            varTable[8] = 0;
            varTable[9] = 0;
        }
    }

    private final void loadScene(int paramInt)
    {
        if (paramInt == 0);
        else if (paramInt == 1)
        {
            // Resumes a save: varTable[5] and varTable[6] hold the stored current and previous
            // scene ids. battleMode holds the track to resume: 2 when the previous scene was the
            // map (15), 1 otherwise.
            changeScene(varTable[5]);
            sceneState[10] = varTable[5];
            sceneState[11] = varTable[6];
            if (varTable[6] == 15)
                this.battleMode = 2;
            else
                this.battleMode = 1;
            requestScene(this.battleMode, 2);
        }
        else if (paramInt == 2)
        {
            this.player2.updateLabels();
        }
    }

    private final void messageScene(int paramInt)
    {
        if (paramInt == 0)
        {
            if (sceneState[8] == 1)
            {
                drawImageTo(images[36], 0, 0, graphics);
                if (varTable[11] != -1)
                    drawMessageLines();
            }
            // Blinks the continue marker: shown for 4 frames, then cleared for 4.
            if ((varTable[10] >> 2 & 0x1) == 0)
            {
                drawClippedDefault(images[4], 114, 230, 12, 6, 0, 0);
                return;
            }
            graphics.setColor(0);
            graphics.fillRect(114, 230, 12, 6);
        }
        else if (paramInt == 1)
        {
            if (keyState(61) == 1)
                changeScene(3);
            else if (keyState(60) == 1)
                changeScene(8);
            else if (keyState(8) == 1)
            {
                if (Integer.parseInt(this.messageText.getField(varTable[11], 1)) == -1)
                    changeScene(8);
                varTable[11] += 1;
            }
            varTable[10] += 1;
        }
        else if (paramInt == 2)
        {
            renderScreen(7);
            this.messageText = new CsvTable();
            this.messageText.load("message");
            varTable[11] = 2;
            varTable[10] = 0;
        }
    }

    private final void saveScene(int paramInt)
    {
        if (paramInt == 0)
        {
            if (sceneState[8] != 1)
                return;
            drawImageTo(images[36], 0, 0, graphics);
            graphics.setColor(16777215);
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
                    if ((this.player2.isLearned(k + 1)) && (this.hasSaveLoaded))
                        graphics.setColor(16711680);
                    if (k == 0)
                        drawText("1:地", 30, 206);
                    else if (k == 1)
                        drawText("2:水", 90, 206);
                    else if (k == 2)
                        drawText("3:火", 150, 206);
                    else if (k == 3)
                        drawText("4:风", 210, 206);
                    if ((k == 4) && (this.player2.hasMostLearned()))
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
        else if (paramInt == 1)
        {
            if (keyState(61) == 1)
                changeScene(3);
            // Setup steps in varTable[12]: step 0 stores the first choice in varTable[13] (0 or
            // 1), step 1 the element in varTable[14] (1..5), and step 2 confirms. -1 in either
            // field means not chosen yet.
            if (varTable[12] == 0)
            {
                if (keyState(49) == 1)
                    varTable[13] = 0;
                else if (keyState(50) == 1)
                    varTable[13] = 1;
                if (varTable[13] != -1)
                {
                    varTable[12] = 1;
                    return;
                }
            }
            else if (varTable[12] == 1)
            {
                if (keyState(49) == 1)
                    varTable[14] = 1;
                else if (keyState(50) == 1)
                    varTable[14] = 2;
                else if (keyState(51) == 1)
                    varTable[14] = 3;
                else if (keyState(52) == 1)
                    varTable[14] = 4;
                else if ((keyState(53) == 1) && (this.player2.hasMostLearned()))
                    varTable[14] = 5;
                if (varTable[14] != -1)
                {
                    varTable[12] = 2;
                    return;
                }
            }
            else if (varTable[12] == 2)
            {
                if (keyState(49) == 1)
                {
                    if ((this.player2.hasAnyUnlocked()) && (this.hasSaveLoaded))
                    {
                        if (varTable[13] == 0)
                            this.player2.setupTurn(true, varTable[14]);
                        else
                            this.player2.setupTurn(false, varTable[14]);
                    }
                    else
                    {
                        if (varTable[13] == 0)
                            this.player2.begin(true, varTable[14]);
                        else
                            this.player2.begin(false, varTable[14]);
                        // Starting monster for elements 1..4 is species 1, 11, 21 or 31, always
                        // passed with 3. Element 5 starts without one in this branch.
                        if (varTable[14] == 1)
                            this.player2.addMember((byte)1, 3);
                        else if (varTable[14] == 2)
                            this.player2.addMember((byte)11, 3);
                        else if (varTable[14] == 3)
                            this.player2.addMember((byte)21, 3);
                        else if (varTable[14] == 4)
                            this.player2.addMember((byte)31, 3);
                        this.player2.selectIndex(0);
                    }
                    this.player2.selectedRow = 0;
                    this.player2.updateLabels();
                    for (int i = 0; i < 18; i++)
                        this.player2.itemCounts[i] = 0;
                    changeScene(9);
                    return;
                }
                if (keyState(50) == 1)
                {
                    varTable[12] = 0;
                    varTable[13] = -1;
                    varTable[14] = -1;
                    return;
                }
            }
        }
        else if (paramInt == 2)
        {
            varTable[12] = 0;
            varTable[13] = -1;
            varTable[14] = -1;
            renderScreen(8);
        }
    }

    private final void chatScene(int paramInt)
    {
        if (paramInt == 0)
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
        else if (paramInt == 1)
        {
            if (keyState(61) == 1)
                changeScene(3);
            else if (keyState(60) == 1)
                changeScene(13);
            else if (keyState(8) == 1)
            {
                if (Integer.parseInt(this.messageText.getField(varTable[11], 1)) == -1)
                    changeScene(13);
                varTable[11] += 1;
            }
            varTable[10] += 1;
        }
        else if (paramInt == 2)
        {
            varTable[11] = 15;
            varTable[10] = 0;
            renderScreen(7);
            loadImage(46, 105);
        }
        else if (paramInt == 3)
        {
            releaseImage(46);
        }
    }

    private final void dialogScene(int paramInt)
    {
        if (paramInt == 0)
        {
            drawImageTo(images[36], 0, 0, graphics);
            if (varTable[11] != -1)
                drawMessageLines();
            if ((varTable[10] >> 2 & 0x1) == 0)
                drawSpriteClipped(4, 114, 230, 12, 6, 0, 0);
            if (varTable[11] >= 37)
                drawSprite(46, 90, 50);
        }
        else if (paramInt == 1)
        {
            if (keyState(8) == 1)
            {
                // Here column 1 holds the next row minus one: -1 gives 0 and ends the dialog, and
                // 40 goes on to row 41.
                varTable[11] = (Integer.parseInt(this.messageText.getField(varTable[11], 1)) + 1);
                if (varTable[11] == 0)
                {
                    changeScene(11);
                    return;
                }
            }
            varTable[10] += 1;
        }
        else if (paramInt == 2)
        {
            this.messageText = new CsvTable();
            this.messageText.load("message");
            varTable[10] = 0;
            varTable[11] = 31;
            if (this.player2.isFifthSlot())
                varTable[11] = 34;
            renderScreen(7);
            loadImage(46, 107);
            requestScene(0, 2);
        }
        else if (paramInt == 3)
        {
            releaseImage(46);
        }
    }

    private final void levelScene(int paramInt)
    {
        if (paramInt == 0)
        {
            if (varTable[10] == -1)
                return;
            drawImageTo(images[36], 0, 0, graphics);
            drawSprite(14, 45, 200);
            if (varTable[29] != this.player2.memberCount)
            {
                int j;
                // The sprite's x follows varTable[10] until 100 and then stays, centred at x = 60.
                if ((j = varTable[10]) > 100)
                {
                    this.player2.memberAt(varTable[29]).drawStats();
                    j = 100;
                }
                drawSprite(41, j - 40 - images[41].getWidth() / 2, 135 - images[41].getHeight() / 2);
            }
        }
        else if (paramInt == 1)
        {
            if ((this.player2.memberCount == 0) || (keyState(8) == 1))
            {
                varTable[10] = -1;
                changeScene(12);
                return;
            }
            // Each member is shown for 150 updates (300 / 2), about 6 s at 40 ms per frame.
            varTable[10] += 2;
            if (varTable[10] > 300)
            {
                varTable[10] = 0;
                varTable[29] += 1;
                if (varTable[29] == this.player2.memberCount)
                {
                    changeScene(12);
                    return;
                }
                loadImage(41, this.player2.memberAt(varTable[29]).targetIndex);
            }
        }
        else if (paramInt == 2)
        {
            varTable[10] = 0;
            varTable[29] = 0;
            if (this.player2.memberCount > 0)
                loadImage(41, this.player2.memberAt(varTable[29]).targetIndex);
            else
                varTable[10] = -1;
            renderScreen(11);
            loadImage(14, 68);
        }
    }

    private final void summonScene(int paramInt)
    {
        if (paramInt == 0)
        {
            drawImageTo(images[36], 0, 0, graphics);
            if (!this.player2.allLearned())
            {
                drawSprite(15, 45, 140);
                return;
            }
            drawSprite(16, 40, 36);
            drawSprite(15, 45, 140);
            drawSprite(14, 45, 200);
        }
        else if (paramInt == 1)
        {
            if (keyState(8) == 1)
                changeScene(3);
        }
        else if (paramInt == 2)
        {
            this.player2.unlock();
            this.hasSaveLoaded = true;
            renderScreen(7);
            loadImage(15, 71);
            loadImage(16, 95);
        }
        else if (paramInt == 3)
        {
            this.messageText = null;
            releaseImage(14);
            releaseImage(15);
            releaseImage(16);
        }
    }

    private final void walkScene(int paramInt)
    {
        if (paramInt == 0)
        {
            if (sceneState[8] != 1)
                return;
            drawImageTo(images[36], 0, 0, graphics);
            graphics.setColor(16777215);
            drawTitleBar("杂梦透大陆");
            // The last place is hidden unless varTable[15] is 1. With 10 places and varTable[15] =
            // 0, k = 10 - 1 = 9.
            int k = this.monsterDb.placeCount - (varTable[15] ^ 1);
            for (int m = 0; m < k; m++)
            {
                int i = this.monsterDb.places[m].x;
                int j = this.monsterDb.places[m].y;
                graphics.setColor(0);
                if (this.monsterDb.places[m].kind != 2)
                {
                    graphics.fillArc(i + 82, j + 32, 12, 12, 0, 360);
                    graphics.setColor(this.monsterDb.places[m].color);
                    graphics.fillArc(i + 84, j + 34, 8, 8, 0, 360);
                }
                else
                {
                    graphics.fillRect(i + 82, j + 32, 12, 12);
                    graphics.setColor(this.monsterDb.places[m].color);
                    graphics.fillRect(i + 84, j + 34, 8, 8);
                }
            }
            drawSprite(17, this.monsterDb.places[varTable[7]].x + 84, this.monsterDb.places[varTable[7]].y - 22 + 34);
            this.player2.onTurnStart();
            this.player2.drawImages(this.spriteA.image, this.spriteB.image);
            graphics.setColor(0);
            if (this.monsterDb.places[varTable[7]].kind != 2)
            {
                String str1;
                drawText(str1 = new StringBuffer(String.valueOf("<")).append(this.monsterDb.places[varTable[7]].name).append(">").toString(), 120, 214);
                return;
            }
            drawText("世界大战会场", 120, 206);
            drawText(this.monsterDb.places[varTable[7]].name, 120, 226);
        }
        else if (paramInt == 1)
        {
            if (handleBack())
                return;
            byte i = this.monsterDb.places[varTable[7]].kind;
            // Up and right go to the next place, left and down to the previous one. Both wrap
            // within the visible count.
            if ((keyState(1) == 1) || (keyState(5) == 1))
            {
                varTable[7] = ((varTable[7] + 1) % (this.monsterDb.placeCount - (varTable[15] ^ 1)));
                return;
            }
            if ((keyState(2) != 1) && (keyState(6) != 1))
            {
                if (keyState(8) == 1)
                {
                    if (i == 0)
                    {
                        changeScene(14);
                        return;
                    }
                    if (i == 1)
                    {
                        changeScene(17);
                        return;
                    }
                    if (i == 2)
                    {
                        varTable[8] = 4;
                        changeScene(18);
                        return;
                    }
                }
            }
            else
            {
                varTable[7] -= 1;
                if (varTable[7] < 0)
                {
                    varTable[7] = (this.monsterDb.placeCount - (varTable[15] ^ 1) - 1);
                    return;
                }
            }
        }
        else if (paramInt == 2)
        {
            this.messageText = null;
            varTable[15] = 0;
            varTable[16] = 0;
            this.battleLost = false;
            this.hasSaveLoaded = false;
            loadImage(17, 43);
            renderScreen(13);
            if (this.player2.isFull2())
                varTable[15] = 1;
            requestScene(1, 2);
        }
        else if (paramInt == 3)
        {
            releaseImage(17);
        }
    }

    /**
     * Scene 14 only places the walker at the map entrance for the place's mapId and moves on to
     * the map scene on its first update.
     */
    private final void storeScene(int paramInt)
    {
        if (paramInt == 0);
        else if (paramInt == 1)
        {
            changeScene(15);
        }
        else if (paramInt == 2)
        {
            short s2;
            if ((s2 = this.monsterDb.places[varTable[7]].mapId) == 0)
                this.player2.walker.setCell(0, 32);
            else if (s2 == 1)
                this.player2.walker.setCell(0, 32);
            else if (s2 == 2)
                this.player2.walker.setCell(0, 34);
            else if (s2 == 3)
                this.player2.walker.setCell(0, 36);
            this.player2.walker.move(3);
        }
    }

    private final void mapScene(int paramInt)
    {
        if (paramInt == 0)
        {
            // After a full-redraw request the whole buffer is shown. Otherwise the clip limits the
            // redraw to a 48 x 48 box around the walker, which erases its previous frame before it
            // is drawn again.
            if (varTable[32] == 1)
                drawImageTo(images[36], 0, 0, graphics);
            else
                graphics.setClip(this.player2.walker.x % 240 - 16, this.player2.walker.y % 208 - 28, 48, 48);
            drawImageTo(images[36], 0, 0, graphics);
            graphics.setClip(0, 0, 240, 208);
            this.player2.walker.draw(240, 208);
            graphics.setClip(0, 0, 240, 240);
        }
        else if (paramInt == 1)
        {
            if (handleBack())
                return;
            this.nearEdge = false;
            boolean bool = false;
            MapWalker localWalker;
            byte b1 = (localWalker = this.player2.walker).step;
            // Top-left corner of the screen page the walker is on; for example x = 250 gives 240.
            // It is compared after the move to detect a page change.
            int j = localWalker.x / 240 * 240;
            int k = localWalker.y / 208 * 208;
            if (keyState(1) == 2)
            {
                localWalker.advanceAnim();
                localWalker.direction = 2;
                boolean m = isWalkable(localWalker.x, localWalker.y - b1);
                boolean n = isWalkable(localWalker.getRight(), localWalker.y - b1);
                // A vertical move needs both the left edge (x) and the right edge free on the new
                // row. If blocked while nearEdge is set, x snaps to a tile boundary when the free
                // side overlaps it enough: x = 37 with the left probe free (37 % 16 = 5 < 12)
                // snaps to 32.
                if (m && n)
                {
                    localWalker.move(2);
                    bool = true;
                }
                else if (this.nearEdge)
                {
                    // slide around a corner
                    if (m && (localWalker.x % 16 < 12))
                        localWalker.x = (localWalker.x >> 4 << 4);
                    if (n && (localWalker.getRight() % 16 > 4))
                        localWalker.x = ((localWalker.x >> 4) + 1 << 4);
                }
                varTable[10] = 0;
            }
            else if (keyState(6) == 2)
            {
                localWalker.advanceAnim();
                localWalker.direction = 0;
                boolean m = isWalkable(localWalker.x, localWalker.getBottom() + b1);
                boolean n = isWalkable(localWalker.getRight(), localWalker.getBottom() + b1);
                if (m && n)
                {
                    localWalker.move(0);
                    bool = true;
                }
                else if (this.nearEdge)
                {
                    if (m && (localWalker.x % 16 < 12))
                        localWalker.x = (localWalker.x >> 4 << 4);
                    if (n && (localWalker.getRight() % 16 > 4))
                        localWalker.x = ((localWalker.x >> 4) + 1 << 4);
                }
                varTable[10] = 0;
            }
            else if (keyState(2) == 2)
            {
                localWalker.advanceAnim();
                localWalker.direction = 1;
                // Horizontal moves test the top and bottom edges at the new column and never
                // slide.
                if ((isWalkable(localWalker.x - b1, localWalker.y)) && (isWalkable(localWalker.x - b1, localWalker.getBottom())))
                {
                    localWalker.move(1);
                    bool = true;
                }
                varTable[10] = 0;
            }
            else if (keyState(5) == 2)
            {
                localWalker.advanceAnim();
                localWalker.direction = 3;
                if ((isWalkable(localWalker.getRight() + b1, localWalker.y)) && (isWalkable(localWalker.getRight() + b1, localWalker.getBottom())))
                {
                    localWalker.move(3);
                    bool = true;
                }
                varTable[10] = 0;
            }
            else if (++varTable[10] > 2)
            {
                localWalker.resetAnim();
            }
            // Walking off the left edge of the map returns to the world map.
            if (localWalker.x <= 0)
            {
                changeScene(13);
                return;
            }
            // An encounter is only rolled on frames where the walker actually moved.
            if ((bool) && (checkEncounter()))
            {
                changeScene(27);
                return;
            }
            int m = localWalker.x / 240 * 240;
            int n = localWalker.y / 208 * 208;
            // Crossing into another page redraws the background buffer and forces a full repaint
            // on the next frame.
            if ((j != m) || (k != n))
            {
                varTable[32] = 1;
                drawMap(m / 16, n / 16);
            }
        }
        else if (paramInt == 2)
        {
            varTable[19] = 0;
            varTable[20] = 0;
            varTable[21] = 0;
            varTable[10] = 0;
            loadMap(this.monsterDb.places[varTable[7]].mapId);
            // Draws the page that contains the walker's start position, set by scene 14.
            drawMap(this.player2.walker.x / 240 * 240 / 16, this.player2.walker.y / 208 * 208 / 16);
            requestScene(2, 2);
        }
    }

    private final void saveProgressScene(int paramInt)
    {
        if (paramInt == 0)
        {
            if (sceneState[8] != 1)
                return;
            if (this.player2.inSubmenu)
            {
                System.out.println("zheli  1");
                this.leftArrowFrame = 2;
                this.rightArrowFrame = 6;
            }
            else if (((this.player2.menuIndex == 4) && (this.saveDone)) || (this.battleScreen.active))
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
            short j;
            if ((j = this.player2.menuIndex) != 2)
                this.player2.updateLabels();
            drawImageTo(images[36], 0, 0, graphics);
            this.battleScreen.drawBack(graphics);
            this.player2.onTurnStart();
            this.battleScreen.drawFront(graphics);
            this.player2.drawMenu(this.spriteF.image);
            if (j == 4)
            {
                this.player2.drawFrame(this.spriteE.image);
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
            this.player2.drawImages(this.spriteA.image, this.spriteB.image);
            if (j == 0)
            {
                drawPanel(graphics, 114, 0, 126, 191);
                this.player2.isSpecialLevel();
                return;
            }
            if ((j == 1) && (this.player2.hasActive()))
            {
                drawPanel(graphics, 114, 0, 126, 191);
                this.player2.activeMember().drawStats();
            }
        }
        else if (paramInt == 1)
        {
            boolean i = (keyState(8) == 1) || (keyState(53) == 1);
            // While the saved message is up, only confirm is read, and it just hides the message.
            if (this.saveDone)
            {
                if (i)
                    this.saveDone = false;
                return;
            }
            this.player2.tickTimers();
            if (varTable[17] == 0)
            {
                if ((this.player2.menuIndex == 4) && i)
                {
                    this.saveDone = true;
                    saveGame();
                }
                if (keyState(60) == 1)
                    changeScene(sceneState[11]);
                else if (this.player2.handleInput())
                {
                    this.player2.canSelectAction();
                    this.player2.attack(this.battleScreen);
                    varTable[17] = 4;
                }
            }
            if ((varTable[17] == 4) && (!this.battleScreen.isPlaying()) && (varTable[17] == 4))
            {
                this.player2.useSkill();
                this.player2.refreshCursor();
                varTable[17] = 0;
            }
            short j;
            if (((j = this.player2.menuIndex) != 0) && (j != 1))
                sceneState[8] = 1;
        }
        else if (paramInt == 2)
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
            this.battleScreen.load();
            this.player2.openMenu(0);
            this.player2.leader = this.dialog;
        }
        else if (paramInt == 3)
        {
            releaseImage(18);
            releaseImage(19);
            releaseImage(32);
            releaseImage(33);
            releaseImage(34);
            releaseImage(35);
            this.battleScreen.unload();
        }
    }

    private final void townMenuScene(int paramInt)
    {
        if (paramInt == 0)
        {
            if (sceneState[8] == 1)
            {
                drawImageTo(images[36], 0, 0, graphics);
                this.player2.onTurnStart();
                this.player2.drawImages(this.spriteA.image, this.spriteB.image);
                graphics.setColor(16777215);
                drawTitleBar(new StringBuffer("<").append(this.monsterDb.places[varTable[7]].name).append(">").toString());
                graphics.setColor(0);
                drawText("1:图书馆 ", 64, 205);
                drawText("2:罗达协会", 188, 205);
                drawText("3:大会", 64, 225);
                drawText("4:离开街道", 188, 225);
            }
            // varTable[10] = -1 hides the rest message; otherwise it counts frames for the
            // blinking marker.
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
            // Restores the marker area from the buffer to hide the marker on off frames.
            graphics.setClip(155, 113, 12, 6);
            drawImageTo(images[36], 0, 0, graphics);
            drawSprite(18, 97, 65);
            graphics.setClip(0, 0, 240, 320);
        }
        else if (paramInt == 1)
        {
            if (handleBack())
                return;
            if (keyState(49) == 1)
            {
                changeScene(19);
                return;
            }
            if (keyState(50) == 1)
            {
                changeScene(22);
                return;
            }
            if (keyState(51) == 1)
            {
                changeScene(25);
                return;
            }
            if (keyState(52) == 1)
            {
                this.restShown = false;
                changeScene(13);
                return;
            }
            if (keyState(8) == 1)
                varTable[10] = -1;
            if (varTable[10] != -1)
                varTable[10] += 1;
        }
        else if (paramInt == 2)
        {
            renderScreen(17);
            loadImage(18, 113);
            shuffleSlots();
            varTable[8] = this.monsterDb.places[varTable[7]].rank;
            varTable[10] = -1;
            // The party is restored only on the first arrival. restShown is cleared again when
            // leaving with key 4.
            if (!this.restShown)
            {
                this.restShown = true;
                this.player2.restoreFully();
                varTable[10] = 0;
            }
            requestScene(1, 2);
        }
        else if (paramInt == 3)
        {
            releaseImage(18);
        }
    }

    private final void itemScene(int paramInt)
    {
        if (paramInt == 0)
        {
            drawImageTo(images[36], 0, 0, graphics);
            this.battleField.draw();
            drawSprite(5, 96, 0);
        }
        else if (paramInt == 1)
        {
            if (keyState(8) == 1)
            {
                if (this.battleField.isFinished())
                {
                    if (this.battleLost)
                    {
                        changeScene(33);
                        return;
                    }
                    // The tournament ends after match 4 in the first round and after match 5 in
                    // the second, and scene 10 follows.
                    if ((!this.player2.isFifthSlot()) && (varTable[16] == 4))
                    {
                        changeScene(10);
                        return;
                    }
                    if ((this.player2.isFifthSlot()) && (varTable[16] == 5))
                    {
                        changeScene(10);
                        return;
                    }
                    changeScene(28);
                    return;
                }
                this.battleField.next();
            }
        }
        else if (paramInt == 2)
        {
            renderScreen(28);
            requestScene(3, 2);
            if (!this.player2.isFifthSlot())
            {
                if (!this.battleLost)
                {
                    if (varTable[16] == 0)
                        this.battleField.start(47);
                    else if (varTable[16] == 1)
                        this.battleField.start(56);
                    else if (varTable[16] == 2)
                        this.battleField.start(60);
                    else if (varTable[16] == 3)
                        this.battleField.start(63);
                    else if (varTable[16] == 4)
                        this.battleField.start(71);
                }
                else if (varTable[16] < 2)
                    this.battleField.start(68);
                else
                    this.battleField.start(70);
            }
            else if (!this.battleLost)
            {
                if (varTable[16] == 0)
                    this.battleField.start(47);
                else if (varTable[16] == 1)
                    this.battleField.start(56);
                else if (varTable[16] == 2)
                    this.battleField.start(60);
                else if (varTable[16] == 3)
                    this.battleField.start(85);
                else if (varTable[16] == 4)
                    this.battleField.start(93);
                else if (varTable[16] == 5)
                    this.battleField.start(100);
            }
            else if (varTable[16] < 2)
                this.battleField.start(68);
            else if (varTable[16] == 2)
                this.battleField.start(70);
            else if (varTable[16] == 3)
                this.battleField.start(92);
            else if (varTable[16] == 4)
                this.battleField.start(99);
            this.player2.restoreFully();
        }
    }

    private final void rewardScene(int paramInt)
    {
        if (paramInt == 0)
        {
            if (sceneState[8] == 1)
            {
                drawImageTo(images[36], 0, 0, graphics);
                this.battleField.draw();
                drawLibraryMenu();
            }
        }
        else if (paramInt == 1)
        {
            if (keyState(49) == 1)
                changeScene(20);
            if (keyState(50) == 1)
                changeScene(21);
            if (keyState(51) == 1)
                changeScene(17);
        }
        else if (paramInt == 2)
        {
            this.battleField.show(1, false);
        }
        else if (paramInt == 3)
        {
            this.battleField.close();
        }
    }

    private final void depositScene(int paramInt)
    {
        if (paramInt == 0)
        {
            drawImageTo(images[36], 0, 0, graphics);
            this.battleField.draw();
            drawLibrary(1);
            drawImage(this.spriteF.image, 118, 110);
            if (!this.listCursor.isEmpty())
            {
                graphics.setColor(57311);
                graphics.fillRect(122, 115 + this.listCursor.row() * 18, 112, 18);
                graphics.setColor(0);
                Monster[] members = this.player2.members;
                // Shows the page of four that contains the cursor: index 6 shows entries 4..7.
                for (int i = this.listCursor.position / 4 * 4; i < this.player2.memberCount && i < 4 + this.listCursor.position / 4 * 4; i++)
                {
                    drawTextLeft(members[i].label, 124, 124 + i % 4 * 18);
                    String str1;
                    drawText(str1 = new StringBuffer(String.valueOf("Lv")).append(members[i].level).toString(), 214, 124 + i % 4 * 18);
                }
            }
            else
            {
                graphics.setColor(0);
                drawText("没有", 180, 150);
            }
            drawListArrows();
        }
        else if (paramInt == 1)
        {
            if (keyState(51) == 1)
            {
                changeScene(17);
                return;
            }
            if (keyState(50) == 1)
            {
                changeScene(21);
                return;
            }
            if (keyState(1) == 1)
            {
                this.listCursor.up();
                return;
            }
            if (keyState(6) == 1)
            {
                this.listCursor.down();
                return;
            }
            if ((keyState(8) == 1) && (!this.listCursor.isEmpty()))
            {
                int i = this.listCursor.position;
                int j = this.listCursor.selected();
                this.player2.stashUnit(j, i);
                this.listCursor.setMembers(this.player2.members, this.player2.memberCount);
                if (!this.listCursor.isEmpty())
                {
                    this.battleField.show(2, false);
                    return;
                }
                this.battleField.show(4, false);
            }
        }
        else if (paramInt == 2)
        {
            this.listCursor.setMembers(this.player2.members, this.player2.memberCount);
            this.listCursor.reset();
            if (!this.listCursor.isEmpty())
            {
                this.battleField.show(2, false);
                return;
            }
            this.battleField.show(4, false);
        }
    }

    private final void withdrawScene(int paramInt)
    {
        if (paramInt == 0)
        {
            if (sceneState[8] == 1)
            {
                drawImageTo(images[36], 0, 0, graphics);
                this.battleField.draw();
                drawLibrary(2);
                drawImage(this.spriteF.image, 118, 110);
                if (!this.listCursor.isEmpty())
                {
                    graphics.setColor(57311);
                    graphics.fillRect(122, 115 + this.listCursor.row() * 18, 112, 18);
                    graphics.setColor(0);
                    byte[] entries = this.listCursor.entries;
                    for (int i = this.listCursor.position / 4 * 4; i < this.listCursor.position / 4 * 4 + 4 && entries[i] != 0; i++)
                    {
                        CardData localMonsterData;
                        drawTextLeft((localMonsterData = this.monsterDb.monsters[-1 + entries[i]]).name, 124, 124 + i % 4 * 18);
                        String str1;
                        drawText(str1 = new StringBuffer(String.valueOf("Lv")).append(this.player2.storedLevel[-1 + entries[i]]).toString(), 214, 124 + i % 4 * 18);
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
        else if (paramInt == 1)
        {
            if (keyState(51) == 1)
            {
                changeScene(17);
                return;
            }
            if (keyState(49) == 1)
            {
                changeScene(20);
                return;
            }
            if (keyState(1) == 1)
            {
                this.listCursor.up();
                return;
            }
            if (keyState(6) == 1)
            {
                this.listCursor.down();
                return;
            }
            if ((keyState(8) == 1) && (!this.listCursor.isEmpty()))
            {
                if (!this.player2.isFull())
                {
                    this.player2.restoreUnit(this.listCursor.selected());
                    this.listCursor.setNonEmpty(this.player2.storedLevel, 40);
                    if (!this.listCursor.isEmpty())
                    {
                        this.battleField.show(3, false);
                        return;
                    }
                    this.battleField.show(6, false);
                    return;
                }
                this.battleField.show(5, false);
            }
        }
        else if (paramInt == 2)
        {
            this.listCursor.setNonEmpty(this.player2.storedLevel, 40);
            this.listCursor.reset();
            if (!this.listCursor.isEmpty())
            {
                this.battleField.show(3, false);
                return;
            }
            this.battleField.show(6, false);
        }
    }

    private final void allianceScene(int paramInt)
    {
        if (paramInt == 0)
        {
            if (sceneState[8] == 1)
            {
                drawImageTo(images[36], 0, 0, graphics);
                this.battleField.draw();
                this.player2.drawFrame(this.spriteE.image);
                drawAllianceMenu();
            }
        }
        else if (paramInt == 1)
        {
            if (keyState(49) == 1)
                changeScene(23);
            if (keyState(50) == 1)
                changeScene(24);
            if (keyState(51) == 1)
                changeScene(17);
        }
        else if (paramInt == 2)
        {
            this.battleField.show(7, false);
        }
        else if (paramInt == 3)
        {
            this.battleField.close();
        }
    }

    private final void buyScene(int paramInt)
    {
        if (paramInt == 0)
        {
            if (sceneState[8] == 1)
            {
                drawImageTo(images[36], 0, 0, graphics);
                this.battleField.draw();
                this.player2.drawFrame(this.spriteE.image);
                drawAlliance(1);
                drawImage(this.spriteF.image, 118, 110);
                graphics.setColor(57311);
                graphics.fillRect(122, 115 + this.listCursor.row() * 18, 112, 18);
                graphics.setColor(0);
                byte[] entries = this.listCursor.entries;
                // All four slots are read as 1-based item ids. shuffleSlots fills them when the
                // town is entered.
                for (int i = 0; i < 4; i++)
                {
                    ItemData localItemData;
                    drawTextLeft((localItemData = this.monsterDb.items[entries[i] - 1]).name, 124, 124 + i * 18);
                    String str1 = new StringBuffer().append(localItemData.price).toString();
                    String str2;
                    drawTextBottom(str2 = new StringBuffer(String.valueOf(str1)).append("G").toString(), 234, 124 + i * 18);
                }
                if (this.battleField.current == 8)
                {
                    graphics.setColor(0);
                    ItemData localItemData;
                    drawTextLeft((localItemData = this.monsterDb.items[this.listCursor.selected() - 1]).descriptions[0], 95, 58);
                    drawTextLeft(localItemData.descriptions[1], 95, 76);
                }
                drawListArrows();
            }
        }
        else if (paramInt == 1)
        {
            if (keyState(51) == 1)
            {
                changeScene(17);
                return;
            }
            if (keyState(50) == 1)
            {
                changeScene(24);
                return;
            }
            if (keyState(1) == 1)
            {
                this.battleField.show(8, false);
                this.listCursor.up();
                return;
            }
            if (keyState(6) == 1)
            {
                this.battleField.show(8, false);
                this.listCursor.down();
                return;
            }
            if (keyState(8) == 1)
            {
                int i;
                // After a result message (10 when gold is short, 11 at the limit, 12 after a
                // purchase), the next confirm returns to the list instead of buying again.
                if (((i = this.battleField.current) != 10) && (i != 11) && (i != 12))
                {
                    int j = this.listCursor.selected();
                    ItemData localItemData = this.monsterDb.items[j - 1];
                    if (this.player2.gold >= localItemData.price)
                    {
                        // At most 9 of one item can be held.
                        if (this.player2.itemCounts[-1 + j] != 9)
                        {
                            this.player2.itemCounts[-1 + j]++;
                            this.player2.gold -= localItemData.price;
                            this.battleField.show(12, false);
                            return;
                        }
                        this.battleField.show(11, false);
                        return;
                    }
                    this.battleField.show(10, false);
                    return;
                }
                this.battleField.show(8, false);
            }
        }
        else if (paramInt == 2)
        {
            this.battleField.show(8, false);
            this.listCursor.reset();
            this.listCursor.setList(this.slots, 4);
        }
    }

    private final void sellScene(int paramInt)
    {
        if (paramInt == 0)
        {
            if (sceneState[8] == 1)
            {
                drawImageTo(images[36], 0, 0, graphics);
                this.battleField.draw();
                this.player2.drawFrame(this.spriteE.image);
                drawAlliance(2);
                drawImage(this.spriteF.image, 118, 110);
                if (!this.listCursor.isEmpty())
                {
                    graphics.setColor(57311);
                    graphics.fillRect(122, 115 + this.listCursor.row() * 18, 112, 18);
                    graphics.setColor(0);
                    byte[] entries = this.listCursor.entries;
                    // Shows the page of four that contains the cursor; a 0 entry ends the list.
                    for (int i = 0; i < 4 && entries[i + this.listCursor.position / 4 * 4] != 0; i++)
                    {
                        ItemData localItemData;
                        drawTextLeft((localItemData = this.monsterDb.items[entries[i + this.listCursor.position / 4 * 4] - 1]).name, 124, 124 + i * 18);
                        // Sells for half the price, rounded down: 15 G sells for 7.
                        String str1 = new StringBuffer().append(localItemData.price / 2).toString();
                        String str2;
                        drawTextBottom(str2 = new StringBuffer(String.valueOf(str1)).append("G").toString(), 214, 124 + i * 18);
                        String str3;
                        drawText(str3 = new StringBuffer().append(this.player2.itemCounts[entries[i + this.listCursor.position / 4 * 4] - 1]).toString(), 224, 124 + i * 18);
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
        else if (paramInt == 1)
        {
            if (keyState(51) == 1)
            {
                changeScene(17);
                return;
            }
            if (keyState(49) == 1)
            {
                changeScene(23);
                return;
            }
            if (keyState(1) == 1)
            {
                this.battleField.show(9, false);
                this.listCursor.up();
                return;
            }
            if (keyState(6) == 1)
            {
                this.battleField.show(9, false);
                this.listCursor.down();
                return;
            }
            if (keyState(8) == 1)
            {
                if (this.battleField.current == 12)
                {
                    this.battleField.show(9, false);
                    return;
                }
                if (this.listCursor.isEmpty())
                    return;
                int i = this.listCursor.selected();
                this.player2.itemCounts[-1 + i]--;
                this.player2.addGold(this.monsterDb.items[-1 + i].price / 2);
                this.listCursor.setNonEmpty(this.player2.itemCounts, this.monsterDb.itemCount);
                this.battleField.show(12, false);
            }
        }
        else if (paramInt == 2)
        {
            this.battleField.show(9, false);
            this.listCursor.reset();
            this.listCursor.setNonEmpty(this.player2.itemCounts, this.monsterDb.itemCount);
        }
    }

    private final void tournamentScene(int paramInt)
    {
        if (paramInt == 0)
        {
            drawImageTo(images[36], 0, 0, graphics);
            this.battleField.draw();
            drawGuildMenu(varTable[28]);
        }
        else if (paramInt == 1)
        {
            if (keyState(49) == 1)
            {
                // Shows the config screen and blocks until it is done. The match goes ahead only
                // if payState ended above 0.
                this.config.switchDisplay(this.config);
                BattleCanvas.waitUntilStopped();
                if (this.config.paymentResult <= 0)
                    return;
                if (this.player2.isItemApplied(varTable[8]))
                {
                    this.battleField.show(14, false);
                    return;
                }
                changeScene(26);
                return;
            }
            if (keyState(50) == 1)
                changeScene(17);
        }
        else if (paramInt == 2)
        {
            varTable[16] = 0;
            this.battleLost = false;
            this.battleField.show(13, false);
        }
    }

    private final void tournamentTalkScene(int paramInt)
    {
        if (paramInt == 0)
        {
            drawImageTo(images[36], 0, 0, graphics);
            if (varTable[26] == -1)
            {
                this.battleField.draw();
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
                String str1 = this.monsterDb.elements[varTable[26] - 1];
                String str2 = new StringBuffer(String.valueOf(str1)).append("的纹章盾牌").toString();
                graphics.setColor(0);
                drawTextLeft(str2, 102, 86);
                drawTextLeft("被取得", 102, 106);
            }
            drawSprite(5, 96, 0);
        }
        else if (paramInt == 1)
        {
            if (keyState(8) == 1)
            {
                if (varTable[26] != -1)
                {
                    this.player2.applyItem(varTable[8]);
                    changeScene(17);
                    return;
                }
                if (this.battleField.isFinished())
                {
                    if (this.battleLost)
                    {
                        changeScene(17);
                        return;
                    }
                    if (this.battleField.current == 29)
                    {
                        if (!this.player2.isFifthSlot())
                        {
                            this.battleField.start(30 + varTable[8]);
                            return;
                        }
                        if (this.player2.countUnlocked() != 3)
                        {
                            this.battleField.start(77);
                            return;
                        }
                        this.battleField.start(82);
                        return;
                    }
                    // After the fourth match a badge is awarded and shown before leaving.
                    if (varTable[16] == 4)
                    {
                        varTable[26] = this.player2.applyItem(varTable[8]);
                        return;
                    }
                    changeScene(28);
                    return;
                }
                this.battleField.next();
            }
        }
        else if (paramInt == 2)
        {
            varTable[26] = -1;
            renderScreen(28);
            requestScene(3, 2);
            boolean i = this.player2.countUnlocked() == 3;
            if (!this.player2.isFifthSlot())
            {
                if (!this.battleLost)
                {
                    if (varTable[16] == 0)
                        this.battleField.start(15);
                    else if (varTable[16] == 1)
                        this.battleField.start(19);
                    else if (varTable[16] == 2)
                        this.battleField.start(22);
                    else if (varTable[16] == 3)
                        this.battleField.start(25);
                    else if (varTable[16] == 4)
                    {
                        if (!i)
                            this.battleField.start(35);
                        else
                            this.battleField.start(42);
                    }
                }
                else if (varTable[16] < 2)
                    this.battleField.start(40);
                else
                    this.battleField.start(41);
            }
            else if (!this.battleLost)
            {
                if (varTable[16] == 0)
                    this.battleField.start(15);
                else if (varTable[16] == 1)
                    this.battleField.start(19);
                else if (varTable[16] == 2)
                    this.battleField.start(22);
                else if (varTable[16] == 3)
                    this.battleField.start(25);
                else if (varTable[16] == 4)
                {
                    if (!i)
                        this.battleField.start(81);
                    else
                        this.battleField.start(84);
                }
            }
            else if (varTable[16] < 2)
                this.battleField.start(40);
            else if (varTable[16] == 2)
                this.battleField.start(41);
            else if (varTable[16] == 3)
            {
                if (!i)
                    this.battleField.start(80);
                else
                    this.battleField.start(83);
            }
            loadImage(18, 113);
            loadImage(32, 53);
            loadImage(33, 54);
            loadImage(34, 55);
            loadImage(35, 56);
            this.player2.restoreFully();
        }
    }

    // draws the striped wipe that closes over the previous scene
    private final void drawWipe()
    {
        // Draws the previous scene, then 60 stripes of 4 px over it in whatever colour is set.
        // Even stripes slide in from the left and odd ones from the right, 18 px per step of
        // varTable[10]. Stripes nearer the middle start up to 29 * 4 = 116 px later.
        runScene(sceneState[11], 0);
        for (int i = 0; i < 60; i++)
        {
            int j;
            if (i % 2 == 0)
            {
                if (i < 30)
                    j = varTable[10] * 18 - i * 4 - 240;
                else
                    j = varTable[10] * 18 - (60 - i) * 4 - 240;
                // Clamped so a stripe stops once it reaches its edge. All stripes are full once 18
                // * varTable[10] reaches 240 + 116, which happens at step 20.
                if (j > 0)
                    j = 0;
            }
            else
            {
                if (i < 30)
                    j = 240 - varTable[10] * 18 + i * 4;
                else
                    j = 240 - varTable[10] * 18 + (60 - i) * 4;
                if (j < 0)
                    j = 0;
            }
            graphics.fillRect(j, i * 4, 240, 4);
        }
    }

    private final void wildEncounterScene(int paramInt)
    {
        if (paramInt == 0)
        {
            if (varTable[10] < 20)
            {
                drawWipe();
                return;
            }
            drawImageTo(images[36], 0, 0, graphics);
            this.player2.onTurnStart();
            this.battleView.onTurnStart();
            this.player2.drawImages(this.spriteA.image, this.spriteB.image);
            this.battleView.drawImages(this.spriteA.image, this.spriteB.image);
            drawSprite(5, 96, 0);
            drawSprite(10, 45, 80);
        }
        else if (paramInt == 1)
        {
            varTable[10] += 1;
            // The wipe has covered the screen by step 20, so the battle background is rendered
            // into the buffer at that step, where drawing switches from the wipe.
            if (varTable[10] == 20)
                renderScreen(27);
            if (varTable[10] > 30)
                changeScene(29);
        }
        else if (paramInt == 2)
        {
            requestScene(3, 2);
            varTable[22] = 0;
            varTable[10] = 0;
            loadImage(10, 67);
            this.player2.selectedRow = 1;
            this.player2.openMenu(2);
            this.shop.startBattle((byte)varTable[20], varTable[21]);
            this.shop.playSound();
            this.battleView = this.shop;
        }
        else if (paramInt == 3)
        {
            releaseImage(10);
        }
    }

    private final void duelStartScene(int paramInt)
    {
        if (paramInt == 0)
        {
            if (varTable[10] < 20)
            {
                drawWipe();
                return;
            }
            drawImageTo(images[36], 0, 0, graphics);
            this.player2.onTurnStart();
            this.battleView.onTurnStart();
            this.player2.drawImages(this.spriteA.image, this.spriteB.image);
            this.battleView.drawImages(this.spriteA.image, this.spriteB.image);
            this.player2.drawBars();
            this.battleView.drawBars();
            drawSprite(5, 96, 0);
            if (varTable[10] < 40)
            {
                drawSprite(11, 80, 80);
                return;
            }
            drawSprite(12, 80, 80);
        }
        else if (paramInt == 1)
        {
            varTable[10] += 1;
            if (varTable[10] > 50)
                changeScene(29);
        }
        else if (paramInt == 2)
        {
            requestScene(3, 2);
            varTable[22] = 1;
            varTable[10] = 0;
            renderScreen(28);
            loadImage(11, 69);
            loadImage(12, 70);
            this.player2.selectedRow = 1;
            this.player2.openMenu(1);
            this.player2.updateMessage();
            int i;
            // Opponent id. In the first round it is 1 + match + 4 * rank; for example match 3 at
            // rank 2 gives 12. The second round starts at 21, and uses 42 when progress() is 3 and
            // the match is 3.
            if (!this.player2.isFifthSlot())
                i = 1 + varTable[16] + varTable[8] * 4;
            else if ((this.player2.countUnlocked() == 3) && (varTable[16] == 3))
                i = 42;
            else
                i = 21 + varTable[16] + varTable[8] * 4;
            this.dialog.loadLevel((byte)i);
            this.dialog.updateLabels();
            this.dialog.updateMessage();
            this.battleView = this.dialog;
        }
        else if (paramInt == 3)
        {
            this.battleField.close();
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
    private final void battleScene(int paramInt)
    {
        if (paramInt == 0)
        {
            if ((!this.player2.inSubmenu) && (varTable[17] != 1))
            {
                if (this.touchMode != 2)
                {
                    this.leftArrowFrame = 0;
                    this.rightArrowFrame = -1;
                    this.touchMode = 2;
                }
            }
            else if (this.touchMode != 1)
            {
                this.leftArrowFrame = 0;
                this.rightArrowFrame = 6;
                this.touchMode = 1;
            }
            drawImageTo(images[36], 0, 0, graphics);
            this.battleScreen.drawBack(graphics);
            this.player2.onTurnStart();
            this.battleView.onTurnStart();
            this.battleScreen.drawFront(graphics);
            this.player2.drawPopup();
            this.battleView.drawPopup();
            this.player2.drawBars();
            this.battleView.drawBars();
            if (varTable[17] == 0)
            {
                this.player2.drawImages(this.spriteA.image, this.spriteB.image);
                this.battleView.drawImages(this.spriteA.image, this.spriteB.image);
                // While the opponent is busy, the command menu is replaced by a blinking wait
                // message.
                if (!this.battleView.isActing())
                {
                    this.player2.drawMenu(this.spriteF.image);
                }
                else if ((varTable[10] >> 2 & 0x1) == 0)
                {
                    graphics.setColor(16711680);
                    drawText("！等待！", 120, 214);
                }
            }
            else if (varTable[17] == 1)
            {
                this.player2.drawFacing();
                FrameImageBuilder localSprite1 = this.spriteA;
                FrameImageBuilder localSprite2 = this.spriteB;
                FrameImageBuilder localSprite3 = this.spriteA;
                FrameImageBuilder localSprite4 = this.spriteB;
                short s1;
                if ((s1 = this.player2.actionType) == 0)
                    localSprite1 = this.spriteC;
                else if (s1 == 1)
                    localSprite2 = this.spriteD;
                else if (s1 == 2)
                    localSprite3 = this.spriteC;
                else if (s1 == 3)
                    localSprite4 = this.spriteD;
                this.player2.drawImages(localSprite1.image, localSprite2.image);
                this.battleView.drawImages(localSprite3.image, localSprite4.image);
                this.player2.drawMenu(this.spriteF.image);
            }
            else if (varTable[17] == 6)
            {
                this.player2.drawImages(this.spriteA.image, this.spriteB.image);
                this.battleView.drawImages(this.spriteA.image, this.spriteB.image);
                this.player2.drawSummonChoice(this.spriteF.image);
            }
            else
            {
                this.player2.drawImages(this.spriteA.image, this.spriteB.image);
                this.battleView.drawImages(this.spriteA.image, this.spriteB.image);
                if ((varTable[10] >> 2 & 0x1) == 0)
                {
                    graphics.setColor(16711680);
                    drawText("！等待！", 120, 214);
                }
            }
            drawSprite(5, 96, 0);
            if (varTable[17] == 4)
                drawLevelIcon(this.player2.getSkillType());
            if (varTable[18] == 4)
                drawLevelIcon(this.battleView.getSkillType());
        }
        else if (paramInt == 1)
        {
            // Frame counter for blinking, kept within 16 bits. (varTable[10] >> 2) & 1 flips every
            // 4 frames.
            varTable[10] = (varTable[10] + 1 & 0xFFFF);
            this.player2.tickTimers();
            this.battleView.tickTimers();
            if (this.battleScreen.isPlaying())
                return;
            // When the player's effect ends, an opponent left waiting at 3 goes back to 2 so it
            // acts again on the changed state. The block below does the same the other way round.
            if (varTable[17] == 4)
            {
                this.player2.useSkill();
                this.player2.refreshCursor();
                varTable[17] = 0;
                this.player2.checkCapture(this.battleView);
                if (varTable[18] == 3)
                    varTable[18] = 2;
            }
            if (varTable[18] == 4)
            {
                this.battleView.useSkill();
                varTable[18] = 0;
                if (varTable[17] == 3)
                    varTable[17] = 2;
            }
            // While the player's side is busy, neither side chooses or acts this frame.
            if (this.player2.isActing())
            {
                if (!this.player2.updateAnimation())
                {
                    switch (this.player2.state)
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
                        if (varTable[17] != 6)
                        {
                            varTable[17] = 6;
                            if (!this.player2.confirmSelection())
                            {
                                this.player2.refreshCursor();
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
                    this.player2.clearPhase();
                }
                if ((varTable[17] == 6) && (this.player2.handleKeys()))
                {
                    this.player2.resetMenu();
                    varTable[17] = 0;
                }
                return;
            }
            if (this.battleView.isActing())
            {
                if (!this.battleView.updateAnimation())
                {
                    switch (this.battleView.state)
                    {
                    case 1:
                        if (this.battleView.cursed)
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
                        if (!this.dialog.nextMember())
                        {
                            changeScene(30);
                            return;
                        }
                        varTable[18] = 0;
                        break;
                    default:
                        break;
                    }
                    this.battleView.clearPhase();
                }
                return;
            }
            if (this.player2.flagged)
            {
                this.player2.clearSkipped();
                this.player2.refreshCursor();
                this.player2.clearDisplay();
                varTable[17] = 0;
            }
            if (varTable[17] == 0)
            {
                if (this.player2.isProtected())
                {
                    this.player2.advanceCharge();
                }
                else
                {
                    if (!this.player2.handleInput())
                        return;
                    varTable[17] = 1;
                    // Clears keys so the key that opened target choice is not read again as a
                    // choice.
                    clearKeys();
                }
            }
            if (varTable[17] == 1)
            {
                if (keyState(61) == 1)
                {
                    this.player2.refreshCursor();
                    varTable[17] = 0;
                    return;
                }
                if (!this.player2.canSelectAction())
                    return;
                varTable[10] = 0;
                varTable[17] = 2;
                clearKeys();
            }
            if (this.battleView.flagged)
            {
                this.battleView.clearSkipped();
                this.battleView.clearDisplay();
                varTable[18] = 0;
            }
            if (varTable[18] == 0)
            {
                this.battleView.onAttack();
                this.battleView.onDefeat();
                varTable[18] = 2;
            }
            // State 3 means the side has acted and is waiting for its effect to start.
            if ((varTable[17] == 2) && (this.player2.advanceCharge()))
                varTable[17] = 3;
            if ((varTable[18] == 2) && (this.battleView.advanceCharge()))
                varTable[18] = 3;
            boolean i = varTable[17] == 3;
            boolean j = varTable[18] == 3;
            // random order when both sides are ready to act
            if ((rng.nextInt() & 0x1) == 0)
            {
                if (i)
                {
                    this.player2.attack(this.battleScreen);
                    varTable[17] = 4;
                    // Only one effect starts per frame. The side that starts cancels the other's
                    // start, and the other stays at 3 until the first effect has finished.
                    j = false;
                }
                if (j)
                {
                    this.battleView.attack(this.battleScreen);
                    varTable[18] = 4;
                }
            }
            else
            {
                if (j)
                {
                    this.battleView.attack(this.battleScreen);
                    varTable[18] = 4;
                    i = false;
                }
                if (i)
                {
                    this.player2.attack(this.battleScreen);
                    varTable[17] = 4;
                }
            }
        }
        else if (paramInt == 2)
        {
            varTable[10] = 0;
            this.player2.clearState();
            this.battleView.clearState();
            this.player2.leader = this.battleView;
            this.battleView.leader = this.player2;
            this.player2.checkCapture(this.battleView);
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
            this.battleScreen.load();
            varTable[17] = 0;
            varTable[18] = 0;
        }
        else if (paramInt == 3)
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
            this.player2.clearState();
            this.battleView.clearState();
            this.player2.markUnavailable();
            this.player2.selectedRow = 0;
            this.battleScreen.unload();
        }
    }

    private final void victoryScene(int paramInt)
    {
        if (paramInt == 0)
        {
            drawImageTo(images[36], 0, 0, graphics);
            this.player2.onTurnStart();
            this.player2.drawImages(this.spriteA.image, this.spriteB.image);
            this.battleView.drawImages(this.spriteA.image, this.spriteB.image);
            drawSprite(5, 96, 0);
            drawSprite(8, varTable[10], 80);
            graphics.setColor(16777215);
            // Text appears only once the banner has stopped at x = 90.
            if (varTable[10] == 90)
            {
                if (varTable[27] == 0)
                {
                    String str1 = new StringBuffer(String.valueOf("%r{得到} ")).append(varTable[24]).toString();
                    String str2 = new StringBuffer(String.valueOf(str1)).append("金钱 ").toString();
                    String str3 = new StringBuffer(String.valueOf(str2)).append(varTable[23]).toString();
                    String str4;
                    drawMarkup(str4 = new StringBuffer(String.valueOf(str3)).append("经验").toString(), 120, 214);
                    return;
                }
                if (varTable[27] == 1)
                {
                    // With both level-ups the lines go at y = 198 and 218; with only one, at 214.
                    int i = 198;
                    boolean bool1 = this.player2.lastHit;
                    boolean bool2 = this.player2.lastCounterHit;
                    if ((!bool1) || (!bool2))
                        i = 214;
                    if (bool1)
                        drawMarkup("罗达 %r{升级!}", 120, i);
                    if (bool2)
                        drawMarkup("幻兽 %r{升级!}", 120, bool1 ? i + 20 : i);
                }
                else if (varTable[27] == 2)
                {
                    String str1 = new StringBuffer(String.valueOf("%r{")).append(this.monsterDb.items[varTable[25] - 1].name).toString();
                    String str2;
                    drawMarkup(str2 = new StringBuffer(String.valueOf(str1)).append("}取得").toString(), 120, 214);
                }
            }
        }
        else if (paramInt == 1)
        {
            if (varTable[10] < 90)
            {
                varTable[10] += 10;
                return;
            }
            varTable[10] = 90;
            if ((keyState(8) == 1) || (keyState(53) == 1))
            {
                // Pages in order: rewards (0), level-ups (1) if any, the dropped item (2) if any,
                // then leave.
                if (((!this.player2.lastHit) && (!this.player2.lastCounterHit)) || (varTable[27] >= 1))
                {
                    if ((varTable[25] != -1) && (varTable[27] < 2))
                    {
                        varTable[27] = 2;
                        return;
                    }
                    // varTable[22] is 0 for wild battles and 1 for tournament matches, as set by
                    // scenes 27 and 28.
                    if (varTable[22] == 0)
                    {
                        changeScene(15);
                        return;
                    }
                    // Moves on to the next match of the tournament.
                    varTable[16] += 1;
                    if (!this.player2.isFull2())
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
        else if (paramInt == 2)
        {
            // The banner starts 150 px left of the screen and moves 10 px per update until x = 90,
            // which takes 24 updates.
            varTable[10] = -150;
            loadImage(8, 65);
            varTable[27] = 0;
            varTable[23] = this.battleView.getDropExp();
            varTable[24] = this.battleView.getMaxDamage();
            varTable[25] = this.battleView.getCostOverride();
            this.player2.addExp(varTable[23]);
            this.player2.addGold(varTable[24]);
            varTable[25] = this.player2.addItemCount(varTable[25]);
            requestScene(4, 1);
        }
        else if (paramInt == 3)
        {
            this.dialog.clearLabels();
            this.shop.playIdleSound();
            releaseImage(8);
        }
    }

    private final void defeatScene(int paramInt)
    {
        if (paramInt == 0)
        {
            drawImageTo(images[36], 0, 0, graphics);
            if (this.battleView.visible)
                this.battleView.onTurnStart();
            this.player2.drawImages(this.spriteA.image, this.spriteB.image);
            this.battleView.drawImages(this.spriteA.image, this.spriteB.image);
            drawSprite(5, 96, 0);
            drawSprite(9, varTable[10], 80);
        }
        else if (paramInt == 1)
        {
            if (varTable[10] > 0)
            {
                varTable[10] -= 10;
                return;
            }
            varTable[10] = 0;
            if ((keyState(8) == 1) || (keyState(53) == 1))
            {
                if (varTable[22] == 0)
                {
                    changeScene(33);
                    return;
                }
                this.battleLost = true;
                if (!this.player2.isFull2())
                {
                    changeScene(26);
                    return;
                }
                changeScene(18);
            }
        }
        else if (paramInt == 2)
        {
            // The banner slides from x = 240 to 0 at 10 px per update.
            varTable[10] = 240;
            loadImage(9, 66);
            requestScene(5, 1);
        }
        else if (paramInt == 3)
        {
            this.dialog.clearLabels();
            this.shop.playIdleSound();
            releaseImage(9);
        }
    }

    private final void captureScene(int paramInt)
    {
        if (paramInt == 0)
        {
            drawImageTo(images[36], 0, 0, graphics);
            this.player2.onTurnStart();
            this.player2.drawImages(this.spriteA.image, this.spriteB.image);
            this.battleView.drawImages(this.spriteA.image, this.spriteB.image);
            drawSprite(5, 96, 0);
            drawSprite(18, 97, 65);
            String str1 = this.battleView.label;
            String str2 = new StringBuffer(String.valueOf(str1)).append(" ").toString();
            graphics.setColor(0);
            drawTextLeft(str2, 102, 80);
            drawTextLeft("捕获", 102, 100);
            if ((varTable[10] >> 2 & 0x1) == 0)
                drawSpriteClipped(4, 155, 113, 12, 6, 0, 0);
        }
        else if (paramInt == 1)
        {
            if ((keyState(8) != 1) && (keyState(53) != 1))
            {
                varTable[10] += 1;
                return;
            }
            changeScene(30);
        }
        else if (paramInt == 2)
        {
            loadImage(18, 113);
            // The caught monster is added with the opponent's speciesId and level when the message
            // first shows.
            this.player2.addMember((byte)this.battleView.index, this.battleView.level);
            varTable[10] = 0;
        }
        else if (paramInt == 3)
        {
            this.dialog.clearLabels();
            this.shop.playIdleSound();
            releaseImage(18);
        }
    }

    private final void mainMenuScene(int paramInt)
    {
        if (paramInt == 0)
        {
            drawImageTo(images[36], 0, 0, graphics);
            drawSprite(13, 45, 180);
        }
        else if (paramInt == 1)
        {
            if ((keyState(8) == 1) || (keyState(53) == 1))
                changeScene(3);
        }
        else if (paramInt == 2)
        {
            renderScreen(7);
            loadImage(13, 64);
        }
        else if (paramInt == 3)
        {
            releaseImage(13);
        }
    }

    private final void shopScene(int paramInt)
    {
        if (paramInt == 0)
        {
            if (sceneState[8] != 1)
                return;
            // The scene that opened the menu is drawn first as the backdrop. Its leave handler has
            // not run, so its resources are still loaded.
            runScene(this.lastScene, 0);
            // Centres an 80 x 112 box, which gives (80, 104) on a 240 x 320 screen.
            int i = (getWidth() - 80) / 2;
            int j = (getHeight() - 112) / 2;
            drawOutlinedPanel(graphics, i, j, 100, 103, 1);
            graphics.setColor(0);
            for (int k = 0; k < this.menuItems.length; k++)
                if (k == this.menuSelection)
                    drawOutlinedText(graphics, this.menuItems[this.menuSelection], i + 7, j + 5 + k * 25, 267452415, 267386880, 0);
                else
                    drawOutlinedText(graphics, this.menuItems[k], i + 7, j + 5 + k * 25, 267452415, 0, 0);
        }
        else if (paramInt == 1)
        {
            if (keyState(60) == 1)
            {
                changeScene(this.lastScene);
                return;
            }
            if ((keyState(61) == 1) || (keyState(8) == 1))
            {
                switch (this.menuSelection)
                {
                case 0:
                    changeScene(this.lastScene);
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
            if (keyState(6) == 1)
            {
                this.menuSelection += 1;
                if (this.menuSelection >= this.menuItems.length)
                    this.menuSelection = 0;
            }
            else if (keyState(1) == 1)
            {
                this.menuSelection -= 1;
                if (this.menuSelection < 0)
                    this.menuSelection = (this.menuItems.length - 1);
            }
        }
    }

    private final void runScene(int paramInt1, int paramInt2)
    {
        System.out.println(new StringBuffer("scene=").append(paramInt1).toString());
        if (paramInt2 == 1)
        {
            // The scenes listed here either handle the left soft key themselves or must not open
            // the pause menu from it.
            switch (paramInt1)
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
                    this.lastScene = sceneState[10];
                    changeScene(35);
                    return;
                }
                break;
            }
        }
        switch (paramInt1)
        {
        case 3:
            drawTitleScene(paramInt2);
            return;
        case 4:
            expScene(paramInt2);
            return;
        case 5:
            statusScene(paramInt2);
            return;
        case 6:
            loadScene(paramInt2);
            return;
        case 7:
            messageScene(paramInt2);
            return;
        case 8:
            saveScene(paramInt2);
            return;
        case 9:
            chatScene(paramInt2);
            return;
        case 10:
            dialogScene(paramInt2);
            return;
        case 11:
            levelScene(paramInt2);
            return;
        case 12:
            summonScene(paramInt2);
            return;
        case 13:
            walkScene(paramInt2);
            return;
        case 14:
            storeScene(paramInt2);
            return;
        case 15:
            mapScene(paramInt2);
            return;
        case 16:
            saveProgressScene(paramInt2);
            return;
        case 17:
            townMenuScene(paramInt2);
            return;
        case 18:
            itemScene(paramInt2);
            return;
        case 19:
            rewardScene(paramInt2);
            return;
        case 20:
            depositScene(paramInt2);
            return;
        case 21:
            withdrawScene(paramInt2);
            return;
        case 22:
            allianceScene(paramInt2);
            return;
        case 23:
            buyScene(paramInt2);
            return;
        case 24:
            sellScene(paramInt2);
            return;
        case 25:
            tournamentScene(paramInt2);
            return;
        case 26:
            tournamentTalkScene(paramInt2);
            return;
        case 27:
            wildEncounterScene(paramInt2);
            return;
        case 28:
            duelStartScene(paramInt2);
            return;
        case 29:
            battleScene(paramInt2);
            return;
        case 30:
            victoryScene(paramInt2);
            return;
        case 31:
            defeatScene(paramInt2);
            return;
        case 32:
            captureScene(paramInt2);
            return;
        case 33:
            mainMenuScene(paramInt2);
            return;
        case 35:
            shopScene(paramInt2);
            break;
        case 39:
            drawSoundScene(paramInt2);
            return;
        case 40:
            aboutScene(paramInt2);
            return;
        default:
            break;
        }
    }

    private final void changeScene(int paramInt)
    {
        // Leaving the pause menu (35) for the title runs the leave handler of the scene under the
        // menu. Entering 35 runs no leave handler at all, so that scene keeps its images and the
        // menu can draw it underneath.
        if ((paramInt == 3) && (sceneState[10] == 35))
            runScene(sceneState[11], 3);
        else if (paramInt != 35)
            runScene(sceneState[10], 3);
        // After this, sceneState[11] holds the scene just left. Scenes that go back to
        // sceneState[11], such as settings opened from the pause menu, return to it.
        sceneState[11] = sceneState[10];
        sceneState[10] = paramInt;
        // returning from the pause menu does not re-enter the scene
        if ((sceneState[11] != 35) || (sceneState[10] == 3) || (sceneState[10] == 4))
            runScene(sceneState[10], 2);
        // Forces a full redraw of the new scene and of the map buffer.
        varTable[31] = 1;
        varTable[32] = 1;
        sceneState[8] = 1;
        this.leftArrowFrame = -1;
        this.rightArrowFrame = -1;
        // Sets the frames of images[55] shown as left and right soft-key hints for the new scene;
        // -1 hides a hint.
        switch (paramInt)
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

    /**
     * Record 1 is the save flag. 0 means no save; any other value counts as a save, including the
     * -1 returned when the read fails.
     */
    private final boolean hasSaveData()
    {
        if (readIntRecord(1) == 0)
            return false;
        return true;
    }

    /**
     * The left soft key opens the pause menu and remembers the current scene; the right soft key
     * opens scene 16. Keys are cleared so the new scene does not read the same press.
     */
    private final boolean handleBack()
    {
        if (keyState(60) == 1)
        {
            clearKeys();
            this.lastScene = sceneState[10];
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
        // Collects the 1-based ids of items on sale at the front of the array. Writing 0 at index
        // j first never erases a collected id, because the write index i never passes j.
        byte[] arrayOfByte = new byte[18];
        int i = 0;
        for (int j = 0; j < 18; j++)
        {
            arrayOfByte[j] = 0;
            if (this.monsterDb.items[j].forSale == 1)
            {
                arrayOfByte[i] = (byte)(j + 1);
                i++;
            }
        }
        // Ten random swaps among the i items on sale. At least one item must be on sale, because i
        // is the divisor.
        for (int k = 0; k < 10; k++)
        {
            int n = (rng.nextInt() & 0xFF) % i;
            int m = (rng.nextInt() & 0xFF) % i;
            byte b = arrayOfByte[n];
            arrayOfByte[n] = arrayOfByte[m];
            arrayOfByte[m] = b;
        }
        // With fewer than four items on sale, the remaining slots hold 0.
        for (int i1 = 0; i1 < 4; i1++)
            this.slots[i1] = arrayOfByte[i1];
    }

    private final void loadMap(int paramInt)
    {
        try
        {
            InputStream localInputStream = getClass().getResourceAsStream(new StringBuffer("/").append(paramInt).append(".m").toString());
            // Two header bytes are skipped.
            localInputStream.read();
            localInputStream.read();
            // The file is read row by row, 39 rows of 45 tiles, each row followed by one skipped
            // byte. The tiles are stored as mapTiles[x][y] to match the [x / 16][y / 16] lookups.
            for (int k = 0; k < 39; k++)
            {
                for (int i1 = 0; i1 < 45; i1++)
                    this.mapTiles[i1][k] = (byte)localInputStream.read();
                localInputStream.read();
            }
            localInputStream.close();
            System.gc();
            return;
        }
        catch (Exception localException1)
        {
            // Any read failure, including a missing file, keeps whatever tiles were already in
            // mapTiles.
            return;
        }
    }

    private final void drawMap(int paramInt1, int paramInt2)
    {
        Graphics localGraphics = images[36].getGraphics();
        int i;
        // One screen page is 15 x 13 tiles, 240 x 208 px, so the 45 x 39 map is 3 x 3 pages. The
        // arguments are the page origin in tiles: page (1, 2) starts at tile (15, 26). Each tile
        // byte picks a 16 x 16 cell of the sheet in images[37]; 19 is column 3, row 1, source (48,
        // 16).
        for (i = 0; i < 15; i++)
            for (int j = 0; j < 13; j++)
                drawClipped(images[37], i * 16, j * 16, 16, 16, this.mapTiles[(paramInt1 + i)][(paramInt2 + j)] % 16 * 16, this.mapTiles[(paramInt1 + i)][(paramInt2 + j)] / 16 * 16, localGraphics);
        int k = this.monsterDb.places[varTable[7]].color;
        // Eight 2-px bands from the top and bottom of the strip y = 208..239 mask the place
        // colour. For i = 0 the mask 0x1FFFFFF keeps the colour, for i = 1 it is 0x7F7F7F, and for
        // i = 7 it is 0xFDFDFD.
        for (i = 0; i < 8; i++)
        {
            short s = (short)(255 ^ 1 << 8 - i);
            localGraphics.setColor(k & (s << 16 | s << 8 | s));
            localGraphics.fillRect(0, 208 + (i << 1), 240, 2);
            localGraphics.fillRect(0, 238 - (i << 1), 240, 2);
        }
        // The name is drawn three times offset by one pixel in black, then once in white on top,
        // giving a dark edge.
        String str1 = this.monsterDb.places[varTable[7]].name;
        localGraphics.setColor(0);
        drawTextTo(str1, 121, 228, localGraphics);
        drawTextTo(str1, 120, 229, localGraphics);
        drawTextTo(str1, 121, 229, localGraphics);
        localGraphics.setColor(16777215);
        drawTextTo(str1, 120, 228, localGraphics);
    }

    private final boolean isWalkable(int paramInt1, int paramInt2)
    {
        // The limits 704 and 616 keep x / 16 within 0..44 and y / 16 within 0..38, the bounds of
        // mapTiles.
        if ((paramInt1 < 0) || (704 < paramInt1))
            return false;
        if ((paramInt2 < 0) || (616 < paramInt2))
            return false;
        byte b1;
        // Tiles 0, 1, 8, 9, 19, 24 and 36 are fully passable. The codes tested below are passable
        // only in part of the tile, and every other code is blocked.
        if (((b1 = this.mapTiles[(paramInt1 / 16)][(paramInt2 / 16)]) != 0) && (b1 != 1) && (b1 != 36) && (b1 != 8) && (b1 != 19) && (b1 != 24) && (b1 != 9))
        {
            // tiles that are only partly passable
            int i = paramInt1 % 16;
            // i and j are the offsets inside the 16 x 16 tile. For example tile 17 lets the walker
            // through only below its top five rows (j > 4), and tile 48 everywhere except the
            // top-right corner.
            int j = paramInt2 % 16;
            if (b1 == 16)
            {
                if ((i < 8) && (j > 4))
                    return true;
            }
            else if (b1 == 17)
            {
                if (j > 4)
                    return true;
            }
            else if (b1 == 18)
            {
                if ((i > 8) && (j > 4))
                    return true;
            }
            else if (b1 == 20)
            {
                if (i > 8)
                    return true;
            }
            else if (b1 == 52)
            {
                if ((i > 8) && (j < 12))
                    return true;
            }
            else if (b1 == 53)
            {
                if (j < 12)
                    return true;
            }
            else if (b1 == 54)
            {
                if ((i < 8) && (j < 12))
                    return true;
            }
            else if (b1 == 55)
            {
                if (i < 8)
                    return true;
            }
            else if (b1 == 48)
            {
                if ((i < 8) || (j > 4))
                    return true;
            }
            else if (b1 == 49)
            {
                if ((i > 8) || (j > 4))
                    return true;
            }
            else if (b1 == 50)
            {
                if ((i > 8) || (j < 12))
                    return true;
            }
            else if ((b1 == 51) && ((i < 8) || (j < 12)))
                return true;
            // Tile 10 is passable unless the tile one row above it is 24.
            if (b1 == 10)
            {
                int k = paramInt1 / 16;
                int m = (paramInt2 - 16) / 16;
                byte b2;
                if ((b2 = this.mapTiles[k][m]) != 24)
                    return true;
            }
            return false;
        }
        // Only these two codes set nearEdge, which mapScene uses to slide the walker around a
        // corner when a vertical move is blocked.
        if ((b1 == 0) || (b1 == 36))
            this.nearEdge = true;
        return true;
    }

    private final boolean checkEncounter()
    {
        varTable[19] += 1;
        // An encounter is possible only after at least 20 moving frames since the last one.
        if (varTable[19] < 20)
            return false;
        // nextInt() & 0xFF gives 0..255, and five of those values (0, 60, 120, 180, 240) pass. The
        // chance per step is 5/256, about 1 in 51.
        if ((rng.nextInt() & 0xFF) % 60 != 0)
            return false;
        MapWalker localWalker;
        int i1 = (localWalker = this.player2.walker).x / 240;
        int i2;
        // The zone comes from the screen page the walker is on: page row 2 gives zone 0, row 1
        // gives zone 1, row 0 gives zone 2 except in page column 2, which gives zone 3.
        if ((i2 = localWalker.y / 208) == 2)
            varTable[9] = 0;
        else if (i2 == 1)
            varTable[9] = 1;
        else if ((i2 == 0) && (i1 != 2))
            varTable[9] = 2;
        else
            varTable[9] = 3;
        int i = 4;
        short s1;
        // Picks the map's group of monsters: mapId 0 uses group 2, 1 uses 1, 2 uses 3, and any
        // other uses 4.
        if ((s1 = this.monsterDb.places[varTable[7]].mapId) == 0)
            i = 2;
        if (s1 == 1)
            i = 1;
        if (s1 == 2)
            i = 3;
        // The first monster index of the group. Each group holds 10 entries, so group 3 starts at
        // 20.
        int j = (i - 1) * 10;
        // Roll in 1..100. Because it comes from 0..255 % 100, rolls 1..56 occur three times out of
        // 256 and 57..100 twice.
        int k = (rng.nextInt() & 0xFF) % 100 + 1;
        int m = 1;
        for (int n = 0; n < 10; n++)
        {
            short s2;
            // For zone z, spawnTable[2z + 1] is the weight and -1 leaves the monster out of that
            // zone. Weights are stacked from 1: with weights 30 and 20, rolls 1..30 pick the first
            // and 31..50 the second.
            if ((s2 = this.monsterDb.monsters[(j + n)].spawnTable[(1 + varTable[9] * 2)]) != -1)
            {
                // The 1-based monster id goes to varTable[20] and spawnTable[2z] to varTable[21].
                // Both are later passed to Monster.setup. If the weights sum to less than the
                // roll, nothing is found and the step counter is not reset, so the next move rolls
                // again.
                if ((m <= k) && (k < m + s2))
                {
                    varTable[20] = (j + n + 1);
                    varTable[21] = this.monsterDb.monsters[(j + n)].spawnTable[(0 + varTable[9] * 2)];
                    varTable[19] = 0;
                    return true;
                }
                m += s2;
            }
        }
        return false;
    }

    /**
     * Builds the shared CRC table on first use only. crcBuf holds the four CRC bytes of the last
     * appendCrc call.
     */
    private void openWin()
    {
        this.crcBuf = new byte[4];
        if (crcTable == null)
            buildCrcTable();
    }

    // loads a PNG and replaces its PLTE chunk with palette number paramInt2 from the .pal file
    public final Image loadImageWithPalette(int paramInt1, int paramInt2)
    {
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream(2048);
        int j = paramInt1;
        String str1 = "";
        if (j < 100)
            str1 = new StringBuffer(String.valueOf(str1)).append("0").toString();
        if (j < 10)
            str1 = new StringBuffer(String.valueOf(str1)).append("0").toString();
        InputStream localObject;
        try
        {
            // Uses the same zero-padded name as loadImage, for example 7 gives /007.png. If the
            // file is missing the buffer stays empty, and decoding it below fails.
            localObject = getClass().getResourceAsStream(new StringBuffer("/").append(str1).append(j).append(".png").toString());
            int k;
            while ((k = localObject.read()) != -1)
                localByteArrayOutputStream.write(k);
            localObject.close();
        }
        catch (Exception localException1)
        {
        }
        byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
        localByteArrayOutputStream.reset();
        byte[] arrayOfByte1 = (byte[])null;
        // File number 0 skips the palette swap and returns the image bytes as stored.
        if (j > 0)
        {
            try
            {
                localByteArrayOutputStream.write("PLTE".getBytes());
                localObject = getClass().getResourceAsStream(new StringBuffer("/").append(str1).append(j).append(".png.pal").toString());
                // Layout of the .pal file: byte 0 is skipped, byte 1 is the number of colours per
                // palette n, then the palettes follow, n * 3 bytes each. Palette numbers start at
                // 1: with n = 16 and palette 3, 96 bytes are skipped.
                localObject.read();
                int n = localObject.read();
                for (int i1 = (paramInt2 - 1) * n * 3; i1 > 0; i1--)
                    localObject.read();
                // Exactly 48 bytes (16 RGB entries) are written. A shorter palette is padded with
                // zeros, and entries past the sixteenth are never read.
                for (int i2 = 0; i2 < 48; i2++)
                {
                    int k;
                    if (i2 < n * 3)
                        k = localObject.read();
                    else
                        k = 0;
                    localByteArrayOutputStream.write(k);
                }
                // The 52 bytes are the chunk type "PLTE" plus the 48 data bytes. PNG computes the
                // CRC over exactly these, so the result is a 56-byte chunk body without its length
                // field.
                arrayOfByte1 = appendCrc(localByteArrayOutputStream.toByteArray(), 52);
                localObject.close();
            }
            catch (Exception localException3)
            {
            }
            int k;
            // Walks the chunks after the 8-byte PNG signature. Each chunk is a 4-byte big-endian
            // length, a 4-byte type, the data and a 4-byte CRC, so the next chunk starts length +
            // 12 bytes later. A PNG without a PLTE chunk runs off the end of the array and throws.
            for (k = 8; !new String(arrayOfByte, k + 4, 4).equals("PLTE"); k += readBigEndianInt(arrayOfByte, k) + 12)
            {
            }
            // The number of bytes to overwrite: the old chunk's type, data and CRC. The copy
            // assumes the old chunk also holds 48 bytes of data; then both sides are 56 bytes and
            // the file length is unchanged.
            int i = readBigEndianInt(arrayOfByte, k) + 8;
            // Skips the length field, which keeps its value because the new data has the same
            // size.
            k += 4;
            System.arraycopy(arrayOfByte1, 0, arrayOfByte, k, i);
            localByteArrayOutputStream.reset();
        }
        System.gc();
        return Image.createImage(arrayOfByte, 0, arrayOfByte.length);
    }

    /**
     * PNG lengths are big-endian. Each byte is masked with 0xFF to undo Java's sign extension.
     */
    private static int readBigEndianInt(byte[] paramArrayOfByte, int paramInt)
    {
        return (paramArrayOfByte[paramInt] & 0xFF) << 24 | (paramArrayOfByte[(paramInt + 1)] & 0xFF) << 16 | (paramArrayOfByte[(paramInt + 2)] & 0xFF) << 8 | paramArrayOfByte[(paramInt + 3)] & 0xFF;
    }

    private byte[] appendCrc(byte[] paramArrayOfByte, int paramInt)
    {
        byte[] arrayOfByte = new byte[paramInt + 4];
        System.arraycopy(paramArrayOfByte, 0, arrayOfByte, 0, paramInt);
        long l = computeCrc(paramArrayOfByte, paramInt);
        // PNG stores the CRC big-endian, most significant byte first.
        this.crcBuf[0] = ((byte)(int)(l >>> 24 & 0xFFL));
        this.crcBuf[1] = ((byte)(int)(l >>> 16 & 0xFFL));
        this.crcBuf[2] = ((byte)(int)(l >>> 8 & 0xFFL));
        this.crcBuf[3] = ((byte)(int)(l & 0xFFL));
        System.arraycopy(this.crcBuf, 0, arrayOfByte, paramInt, this.crcBuf.length);
        return arrayOfByte;
    }

    /**
     * Standard CRC-32 table with the reflected polynomial 0xEDB88320, the checksum PNG chunks
     * carry. Values are kept in longs because they need all 32 bits unsigned.
     */
    private static void buildCrcTable()
    {
        crcTable = new long[256];
        for (int i = 0; i < 256; i++)
        {
            long l = i;
            for (int k = 0; k < 8; k++)
                if ((l & 1L) != 0L)
                    l = 0xedb88320L ^ l >> 1;
                else
                    l >>= 1;
            crcTable[i] = l;
        }
    }

    private static long computeCrc(byte[] paramArrayOfByte, int paramInt)
    {
        // Starts from all ones and inverts the result at the end, as CRC-32 specifies. The byte is
        // masked with 0xFF before the lookup so negative bytes index 0..255.
        long l = 4294967295L;
        for (int i = 0; i < paramInt; i++)
            l = crcTable[((int)(l ^ paramArrayOfByte[i] & 0xFFL) & 0xFF)] ^ l >> 8;
        return l ^ 0xffffffffL;
    }

    /**
     * Writes the chunk count at record paramInt, then one chunk per following record id. A chunk
     * that fails to write is skipped, and true is returned in every case.
     */
    private boolean writeRecords(RecordStore paramRecordStore, int paramInt)
    {
        setRecordInt(paramRecordStore, paramInt++, this.stream.pageCount());
        for (int i = 0; i < this.stream.pageCount(); i++)
        {
            try
            {
                paramRecordStore.setRecord(paramInt++, this.stream.pages[i], 0, this.stream.pages[i].length);
            }
            catch (Exception localException)
            {
            }
        }
        return true;
    }

    private boolean readRecords(RecordStore paramRecordStore, int paramInt)
    {
        // A failed count read returns -1, which makes the loop run zero times.
        int i = readRecordInt(paramRecordStore, paramInt++);
        // Every chunk record must fit in 1024 bytes. getRecord into this buffer fails for a larger
        // record, and that chunk is skipped. The same buffer array is passed to addChunk for every
        // chunk.
        byte[] arrayOfByte = new byte[1024];
        for (int k = 0; k < i; k++)
        {
            try
            {
                paramRecordStore.getRecord(paramInt++, arrayOfByte, 0);
                this.stream.writeBytes(arrayOfByte);
            }
            catch (Exception localException1)
            {
            }
        }
        return true;
    }

    private void drawLabel(Graphics g, String text, int x, int y)
    {
        drawOutlinedText(g, text, x, y, 0, 267452415, 20);
    }

    /**
     * Draws the text four times, one pixel left, right, up and down, in the outline colour, then
     * once in the text colour on top.
     */
    private static void drawOutlinedText(Graphics g, String text, int x, int y, int clrOutline, int clrText, int anchor)
    {
        g.setColor(clrOutline);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(clrText);
        g.drawString(text, x, y, anchor);
    }
}
