/*
 * Shows the games of one group one at a time, each with a name, an icon and a scrolling
 * description. The user steps through them and can open a game or group web page. The constructor
 * reads the config resource for the group id, the running game and the game list. switchDisplay
 * with this screen starts a thread whose loop repaints every 80 ms; each paint runs the phase
 * machine in update, then draw, then clears the key saved by keyPressed. When running goes false
 * the loop hands the display to battler.game, and switchDisplay unloads the entries.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BattleCanvas
{
    /**
     * 1-based number of the running game from the gameid tag; gameId - 1 is its slot in the
     * per-game arrays.
     */
    public int gameId;
    /**
     * Length of every per-game array, from the gamenum tag.
     */
    public int gameCount;
    public String groupId = null;
    public String gameIdText = null;
    public String gameCountText = null;
    /**
     * gameIds and gameNames hold tags game1 through gameN at indices 0 to N - 1.
     */
    public String[] gameIds;
    public String[] gameNames;
    public TextScroller infoText;
    /**
     * icons and infos are filled by loadEntry from resources named by the 0-based index; a slot
     * that failed to load holds null.
     */
    public Image[] icons;
    public String[] infos;
    public Image arrowImg;

    // 0: the current game is listed and can be entered; 1: the current game is skipped
    public int mode;
    /**
     * Index of the game on screen, kept in 0 to gameCount - 1 by wrapping steps.
     */
    public int selectedId;
    /**
     * Key from keyPressed after normalizeKey; paint clears it, so each press reaches a single
     * update.
     */
    public int pendingKey;
    public String baseUrl = "http://portal.example/game/gameindex.jsp?groupid=";


    /**
     * Height of the top band holding the name, per screenSize class; the icon starts just below
     * it.
     */
    public static int[][] screenPad = { { 0 }, { 24 }, { 40 } };
    public int screenSize;
    /**
     * x, y pairs: 0 name, 1 icon, 2 left arrow, 3 right arrow, 4 left soft label, 5 right soft
     * label.
     */
    public int[][] positions = new int[6][2];

    public static String[] softKeyLabels = { "进入", "返回", "下载", "更多" };
    /**
     * Maps a soft key label index to an openLink action. The first two entries both map to action 0, which
     * stops the loop; 2 opens the game page and 3 opens the group page.
     */
    public static int[] softKeyActions = { 0, 0, 1, 2 };
    /**
     * Label index of each soft key; a negative id makes its press do nothing.
     */
    public int leftSoftKeyId = -1;
    public int rightSoftKeyId = -1;


    public final void keyPressed(int k)
    {
        // A later press before the next paint replaces this one.
        this.pendingKey = normalizeKey(k);
    }

    public final void keyReleased(int k)
    {
        normalizeKey(k);
    }

    public final void run()
    {
        // Each pass advances the animation counters and asks for a repaint; the screen logic
        // itself runs inside paint.
        while (BattleCanvas.running)
        {
            this.animTick++;
            this.pulseTick++;
            this.blinkTick++;

            try
            {
                repaint();
                Thread.sleep(80L);
            } catch (Exception e) {
            }
        }
        // Reached once the loop ends; passing another canvas takes the else branch, which stops
        // and unloads this screen.
        switchDisplay(this.battler.game);
    }

    public final void paint(Graphics g)
    {
        g.setFont(this.font);

        // While paintState is 0, each paint runs update and draw. unloadAll sets it to 1000, after
        // which paints draw nothing.
        switch (this.paintState)
        {
        case 0:
            update();
            draw(g);
            break;
        case 1:
        }

        // Cleared after every paint so a key is not handled twice.
        this.pendingKey = 0;
    }

    public final void switchDisplay(Canvas c)
    {
        // Showing this screen starts its loop; showing any other canvas stops the loop and frees
        // the entries first.
        if (c.equals(this))
        {
            Display.getDisplay(this.battler).setCurrent(c);
            startThread();
        }
        else
        {
            running = false;
            unloadAll();
            Display.getDisplay(this.battler).setCurrent(c);
        }
    }

    private void startThread()
    {

        // Counters start at -1 so the first pass of run brings them to 0.
        this.animTick = -1;
        this.pulseTick = -1;
        this.blinkTick = -1;
        running = true;
        this.paintState = 0;
        // Phase 0 makes the next update load and lay out everything again.
        this.waitCount = 0;


        // The list opens on the running game.
        this.selectedId = (this.gameId - 1);

        try
        {
            new Thread(this).start();
            return;
        } catch (Exception e) {
        }
    }

    private void unloadAll()
    {

        for (int i = 0; i < this.gameCount; i++) {
            releaseEntry(i);
        }

        this.paintState = 1000;
        this.infoText = null;
        System.gc();
    }

    public MainMenuScreen(monsbattler midlet)
    {
        super(midlet);

        // Config is parsed first because gameCount sizes the arrays below.
        parseConfig(readTextResource("/ns/info.txt"));
        this.icons = new Image[this.gameCount];
        this.infos = new String[this.gameCount];

        // Width picks the class: under 176 is 0, 176 to 239 is 1, 240 or more is 2; a 176-wide
        // screen thus uses a 24-pixel top band.
        if (screenWidth < 176)
            this.screenSize = 0;
        else {
            if (screenWidth < 240) {
                this.screenSize = 1;
            }
            else
                this.screenSize = 2;
        }
    }

    private void update()
    {
        // waitCount is the screen phase. 0 loads and lays out once, 1 handles input every frame,
        // and 2 releases resources.
        switch (this.waitCount)
        {
        case 0:
            // Both labels are cleared with -2 until layout is done.
            setSoftKeys(-2, -2);


            for (int i = 0; i < this.gameCount; i++) {
                loadEntry(i);
            }


            try
            {
                // A failed load is ignored and leaves arrowImg as it was.
                this.arrowImg = Image.createImage("/ns/jiantou.png");
            }
            catch (Exception e) {
            }
            int[] pad = screenPad[this.screenSize];


            this.positions[0][0] = ((screenWidth - this.font.stringWidth(this.gameNames[(this.gameId - 1)])) / 2);
            // Centres the name in the top band: with pad 24 and a 16-pixel font, (24 - 16) / 2 =
            // 4.
            this.positions[0][1] = ((pad[0] - this.font.getHeight()) / 2);
            this.positions[1][0] = ((screenWidth - this.icons[(this.gameId - 1)].getWidth()) / 2);
            this.positions[1][1] = pad[0];
            // A quarter of the arrow width is one frame. The left arrow is centred in the gap left
            // of the icon. With screenWidth 176, a 48-wide icon and a 64-wide arrow: positions[1][0] =
            // 64, so (64 - 16) / 2 = 24. The right arrow mirrors it at 176 - 24 - 16 = 136.
            this.positions[2][0] = ((this.positions[1][0] - this.arrowImg.getWidth() / 4) / 2);
            // The arrows are centred vertically on the icon.
            this.positions[2][1] = (this.positions[1][1] + (this.icons[(this.gameId - 1)].getHeight() - this.arrowImg.getHeight()) / 2);
            this.positions[3][0] = (screenWidth - this.positions[2][0] - this.arrowImg.getWidth() / 4);
            this.positions[3][1] = this.positions[2][1];
            this.positions[4][0] = 2;
            // Soft labels sit on the bottom row, one font height above the bottom edge.
            this.positions[4][1] = (screenHeight - this.font.getHeight());
            this.positions[5][1] = this.positions[4][1];


            // In mode 0 the left key's action stops the loop and the right one opens the group
            // page; in mode 1 the left one opens the selected game's page and the right one stops
            // the loop.
            if (this.mode == 0) {
                setSoftKeys(0, 3);
            } else {
                setSoftKeys(2, 1);


                // Mode 1 starts one before the running game, wrapping: gameId 1 with 5 games gives
                // 0, then -1, then (-1 + 5) % 5 = 4.
                this.selectedId -= 1;
                this.selectedId = ((this.selectedId + this.gameCount) % this.gameCount);
            }


            // The text box sits 2 pixels under the icon, matches its width and ends 2 pixels above
            // the soft label row.
            this.infoText = TextScroller.create(this.infos[this.selectedId], 4, 20, 3, 3, this.positions[1][0], this.positions[1][1] + this.icons[(this.gameId - 1)].getHeight() + 2, this.icons[(this.gameId - 1)].getWidth(), this.positions[5][1] - (this.positions[1][1] + this.icons[(this.gameId - 1)].getHeight() + 2) - 2);


            // Layout runs once per start; later updates only handle input.
            this.waitCount = 1; break;
        case 1:
            switch (this.pendingKey)
            {
            case Canvas.LEFT:
                // Adding gameCount before subtracting keeps the value non-negative, so 0 wraps to
                // gameCount - 1.
                this.selectedId = ((this.selectedId + this.gameCount - 1) % this.gameCount);

                // In mode 1 the running game is stepped over in the same direction.
                if ((this.mode == 1) && (this.selectedId == this.gameId - 1)) {
                    this.selectedId -= 1;
                    this.selectedId = ((this.selectedId + this.gameCount) % this.gameCount);
                }


                // Only the name's x depends on its width, so it is recomputed for the new
                // selection.
                this.positions[0][0] = ((screenWidth - this.font.stringWidth(this.gameNames[this.selectedId])) / 2);

                this.infoText.setText(this.infos[this.selectedId]);

                System.out.println(this.selectedId);
                break;
            case Canvas.RIGHT:
                // Stepping right wraps gameCount - 1 back to 0.
                this.selectedId = ((this.selectedId + 1) % this.gameCount);
                if ((this.mode == 1) && (this.selectedId == this.gameId - 1)) {
                    this.selectedId += 1;
                    this.selectedId %= this.gameCount;
                }
                this.positions[0][0] = ((screenWidth - this.font.stringWidth(this.gameNames[this.selectedId])) / 2);
                this.infoText.setText(this.infos[this.selectedId]);
                System.out.println(this.selectedId);

                break;
            // Runs the action mapped to the left label id.
            case 1006:
                if (this.leftSoftKeyId >= 0) {
                    openLink(softKeyActions[this.leftSoftKeyId]);
                }
                break;
            case 1007:
                if (this.rightSoftKeyId >= 0) {
                    openLink(softKeyActions[this.rightSoftKeyId]);
                }
                break;
            default:
                break;
            }

            // In mode 0 the left label follows the selection: label 0 on the running game, label 2
            // elsewhere, whose action opens the selected game's page; -1 keeps the right label.
            if (this.mode == 0)
            {
                if (this.selectedId == this.gameId - 1)
                    setSoftKeys(0, -1);
                else {
                    setSoftKeys(2, -1);
                }
            }

            this.infoText.handleKey(4, 0);
            break;
        case 2:
            for (int i = 0; i < this.gameCount; i++) {
                releaseEntry(i);
            }

            this.infoText = null;
        }
    }

    private void draw(Graphics g)
    {
        switch (this.waitCount)
        {
        case 0:
            return;
        case 1:
            // The full-screen clip undoes the right-arrow clip left by the previous frame.
            g.setClip(0, 0, screenWidth, screenHeight);

            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);


            g.setColor(1048575);
            g.drawString(this.gameNames[this.selectedId], this.positions[0][0], this.positions[0][1], 0);


            g.drawImage(this.icons[this.selectedId], this.positions[1][0], this.positions[1][1], 0);

            g.setColor(16711680);


            g.drawString(this.pendingText, this.positions[4][0], this.positions[4][1], 0);
            g.drawString(this.lastText, this.positions[5][0], this.positions[5][1], 0);

            this.infoText.drawText(g);

            // the arrow image holds four frames side by side
            g.setClip(this.positions[2][0], this.positions[2][1], this.arrowImg.getWidth() >> 2, this.arrowImg.getHeight());

            // animTick alternates 0 and 1 each frame. Shifting the image left by that many frame
            // widths shows frame 0 or 1 inside the clip; the right arrow below uses frames 2 and
            // 3.
            g.drawImage(this.arrowImg, this.positions[2][0] - this.animTick % 2 * (this.arrowImg.getWidth() >> 2), this.positions[2][1], 0);


            // The right arrow gets its own one-frame clip at its own position.
            g.setClip(this.positions[3][0], this.positions[3][1], this.arrowImg.getWidth() >> 2, this.arrowImg.getHeight());

            g.drawImage(this.arrowImg, this.positions[3][0] - (this.animTick % 2 + 2) * (this.arrowImg.getWidth() >> 2), this.positions[3][1], 0);

            break;
        case 2:
        }
    }

    private void openLink(int action)
    {
        // Action 0 only ends the loop; run then switches the display to battler.game.
        if (action == 0) {
            running = false;
            return;
        }


        // Action 1 requests baseUrl + groupId + the selected game's id and then quits; an
        // exception returns without quitting.
        if (action == 1)
            try {
                this.battler.platformRequest(this.baseUrl + this.groupId + this.gameIds[this.selectedId]);
                this.battler.quit();
                return;
            }
            catch (Exception e) {
                return;
            }
        if (action == 2)
            try {
                // Action 2 requests baseUrl + groupId alone, then quits.
                this.battler.platformRequest(this.baseUrl + this.groupId);
                this.battler.quit();
                return;
            }
            catch (Exception e) {
            }
    }

    /**
     * An id of 0 or more sets the label from softKeyLabels, -2 clears it, and -1 leaves it unchanged. The
     * right label is right-aligned with a 2 px margin.
     */
    private void setSoftKeys(int left, int right)
    {
        if (left >= 0) {
            this.leftSoftKeyId = left;
            this.pendingText = softKeyLabels[this.leftSoftKeyId];
        }
        else if (left == -2) {
            this.leftSoftKeyId = left;
            this.pendingText = null;
        }

        if (right >= 0) {
            this.rightSoftKeyId = right;
            this.lastText = softKeyLabels[this.rightSoftKeyId];
        }
        else if (right == -2) {
            this.leftSoftKeyId = right;
            this.lastText = null;
        }

        // The right label's x is recomputed on each call: width 176 and a 24-pixel label give 176
        // - 24 - 2 = 150.
        if (this.lastText != null)
            this.positions[5][0] = (screenWidth - this.font.stringWidth(this.lastText) - 2);
    }

    private boolean parseConfig(String config)
    {
        // Each tag is looked up from offset 0; a non-numeric gameid or gamenum makes
        // Integer.parseInt throw NumberFormatException.
        this.groupId = extractTagValue(config, 0, "groupid");
        this.gameIdText = extractTagValue(config, 0, "gameid");
        this.gameId = Integer.parseInt(this.gameIdText);

        this.gameCountText = extractTagValue(config, 0, "gamenum");
        this.gameCount = Integer.parseInt(this.gameCountText);

        this.gameIds = new String[this.gameCount];
        this.gameNames = new String[this.gameCount];

        for (int i = 0; i < this.gameCount; i++) {
            // Tags are numbered from 1, so game1id and game1name fill index 0.
            this.gameIds[i] = extractTagValue(config, 0, new StringBuffer("game").append(i + 1).append("id").toString());
            this.gameNames[i] = extractTagValue(config, 0, new StringBuffer("game").append(i + 1).append("name").toString());
        }

        return true;
    }

    private boolean loadEntry(int index)
    {
        // Garbage is collected before each load to make room for the image.
        System.gc();
        try
        {
            // Resource names use the 0-based index, not the ids read from the config.
            this.icons[index] = Image.createImage(new StringBuffer().append("/ns/").append(index).append(".png").toString());


            this.infos[index] = readTextResource(new StringBuffer().append("/ns/").append(index).append(".txt").toString());

            return true;
        } catch (Exception e) {
        }
        // Any failure clears both slots, so an icon and its text are kept or dropped together.
        this.icons[index] = null;
        this.infos[index] = null;
        System.gc();

        return false;
    }

    private void releaseEntry(int index)
    {
        // Dropping both references and collecting lets the image memory be reclaimed.
        this.icons[index] = null;
        this.infos[index] = null;
        System.gc();
    }
}
