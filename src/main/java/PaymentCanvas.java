/*
 * Runs a full-screen prompt that asks the player to confirm a payment sent as an SMS text message,
 * then returns to the game screen. switchDisplay starts a thread on run(), which bumps the tick
 * counters and repaints every 80 ms. paint drives a four-stage machine: 0 is the prompt with two
 * options, 1 waits for the send, 2 shows success and 3 shows failure with the options again. In
 * each stage waitCount holds the step. Choosing to pay starts a worker thread on submitPayment,
 * whose paymentSent flag the paint thread polls; once running is cleared the loop ends and the
 * game canvas is shown again.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class PaymentCanvas extends BattleCanvas {

    /**
     * When false, setActive also sets exitCode to 1 and saveRecord writes nothing.
     */
    public boolean active;
    /**
     * Passed as the amount to sendPayment, so it is 0 unless setActive(false) has run.
     */
    public int exitCode = 0;
    /**
     * Amount credited by the last send; set back to 0 when the send throws or the player leaves.
     */
    public int paymentResult = 0;
    /**
     * Set by the worker thread when a send finishes; stage 1 polls it and clears it.
     */
    public boolean paymentSent = false;
    public int totalPaid = 0;
    /**
     * Current stage, 0 to 3; it also picks the text from messages.
     */
    public int stage = 0;
    public int frameCount = 0;
    private RecordStore store;
    private TextScroller menu;
    /**
     * Indices into choiceValues for the left and right options; -2 means the option is blanked.
     */
    public int selectedLeft;
    public int selectedRight;
    /**
     * Row 0 is the left option's x and y, row 1 the right option's; both share the bottom text
     * row.
     */
    public int[][] textPositions;
    /**
     * Value 0 starts the payment and value 1 leaves, as handled in handleChoice.
     */
    public static String[] choices = { "纳税", "不进了" };
    public static int[] choiceValues = { 0, 1 };
    public String[] messages;
    /**
     * Entries 1 to 4 are the text box's x, y, width and height; the outlined panel is drawn 4 px
     * outside them, at 1, 116 with size 238 by 148.
     */
    private static final int[] layout = {
            140, 5, 120, 230, 140 };
    /**
     * Last normalised key from keyPressed; paint clears it after each frame so a press is handled
     * once.
     */
    public int lastKey;

    public final void setActive(boolean active) {
        this.active = active;
        if (!this.active) {
            exitCode = 1;
        }
    }

    public PaymentCanvas(monsbattler game) {
        super(game);
        menu = TextScroller.create(null, 4, 20, 3, 3, layout[1], layout[2], layout[3], layout[4]);
        textPositions = new int[2][2];
        messages = new String[] { "年轻的罗达，你必须缴纳一元钱，<br>国王为了维持这个会场需要无数财力物力", "正在缴纳,<br>请耐心等待", "请进吧，你必将成为最强的罗达", "什么？你没找着钱？<br>机会难得，你再好好找找" };
        textPositions[0][0] = 2;
        // Options sit one font height above the bottom edge; the right option's x is set later in
        // setChoices once its text width is known.
        textPositions[0][1] = BattleCanvas.screenHeight - super.font.getHeight();
        textPositions[1][1] = textPositions[0][1];
    }

    /**
     * Showing this canvas resets it and starts its loop; showing any other canvas stops the loop
     * first.
     */
    public final void switchDisplay(Canvas canvas) {
        if (!canvas.equals(this)) {
            BattleCanvas.running = false;
            Display.getDisplay(super.battler).setCurrent(canvas);
        } else {
            Display.getDisplay(super.battler).setCurrent(canvas);
            startGame();
        }
    }

    public final void keyPressed(int i) {
        lastKey = normalizeKey(i);
    }

    public final void keyReleased(int i) {
        // Releases still go through normalizeKey but never change lastKey.
        normalizeKey(i);
    }

    /**
     * Step 0 shows the prompt and both options and moves to step 1; step 1 acts on key 1006 for
     * the left option or 1007 for the right one, and feeds the scroller every frame.
     */
    private void updateStageMenu() {
        switch (super.waitCount) {
            default:
                break;
            case 0:
                menu.setText(messages[stage]);
                setChoices(0, 1);
                setPhase(1);
                break;
            case 1:
                if (lastKey == 1006) {
                    handleChoice(choiceValues[selectedLeft]);
                } else if (lastKey == 1007) {
                    handleChoice(choiceValues[selectedRight]);
                }
                menu.handleKey(4, 0);
                break;
        }
    }

    private void drawStageMenu(Graphics graphics) {
        // Tiles sprite 0 over a grid four cells wide and six high, each cell 60 px, covering 240
        // by 360 px; for example i = 9 draws at 60, 120.
        for (int i = 0; i < 24; i++) {
            BattleCanvas2.drawSpriteTo(0, (i % 4) * 60, (i / 4) * 60, graphics);
        }

        BattleCanvas2.drawSpriteTo(46, 10, 48, graphics);
        BattleCanvas2.drawOutlinedPanel(graphics, layout[1] - 4, layout[2] - 4, layout[3] + 8, layout[4] + 8, 0);
        menu.drawText(graphics);
        drawChoices(graphics);
    }

    /**
     * Step 0 shows the waiting text with blank options. Step 1 waits for paymentSent, then goes to
     * stage 2 if paymentResult is positive and to stage 3 otherwise, clearing the flag so the
     * result is not acted on twice.
     */
    private void updateStageTax() {
        switch (super.waitCount) {
            default:
                break;
            case 0:
                menu.setText(messages[stage]);
                setChoices(-2, -2);
                super.waitCount = 1;
                break;
            case 1:
                if (paymentSent) {
                    if (paymentResult > 0) {
                        enterStage(2);
                    } else {
                        enterStage(3);
                    }
                    frameCount = 0;
                    paymentSent = false;
                }
                menu.handleKey(4, 0);
                break;
        }
    }

    private void drawStageTax(Graphics graphics) {
        for (int i = 0; i < 24; i++) {
            BattleCanvas2.drawSpriteTo(0, (i % 4) * 60, (i / 4) * 60, graphics);
        }

        BattleCanvas2.drawSpriteTo(46, 10, 48, graphics);
        BattleCanvas2.drawOutlinedPanel(graphics, layout[1] - 4, layout[2] - 4, layout[3] + 8, layout[4] + 8, 0);
        menu.drawText(graphics);
        drawChoices(graphics);
    }

    /**
     * Shows the success text with no options, then stops the loop once blinkTick reaches 15;
     * enterStage reset it to -1, so this takes about 16 run ticks of 80 ms.
     */
    private void updateStageWait() {
        switch (super.waitCount) {
            default:
                break;
            case 0:
                menu.setText(messages[stage]);
                setChoices(-2, -2);
                super.waitCount = 1;
                break;
            case 1:
                if (super.blinkTick >= 15) {
                    BattleCanvas.running = false;
                }
                menu.handleKey(4, 0);
                break;
        }
    }

    private void drawStageWait(Graphics graphics) {
        for (int i = 0; i < 24; i++) {
            BattleCanvas2.drawSpriteTo(0, (i % 4) * 60, (i / 4) * 60, graphics);
        }

        BattleCanvas2.drawSpriteTo(46, 10, 48, graphics);
        BattleCanvas2.drawOutlinedPanel(graphics, layout[1] - 4, layout[2] - 4, layout[3] + 8, layout[4] + 8, 0);
        menu.drawText(graphics);
        drawChoices(graphics);
    }

    /**
     * Same steps as the prompt stage, offering both options again after a failed send; step 1 is
     * set directly, so blinkTick keeps the value enterStage gave it.
     */
    private void updateStageEnd() {
        switch (super.waitCount) {
            default:
                break;
            case 0:
                System.out.println("here");
                menu.setText(messages[stage]);
                setChoices(0, 1);
                super.waitCount = 1;
                break;
            case 1:
                if (lastKey == 1006) {
                    handleChoice(choiceValues[selectedLeft]);
                } else if (lastKey == 1007) {
                    handleChoice(choiceValues[selectedRight]);
                }
                menu.handleKey(4, 0);
                break;
        }
    }

    private void drawStageEnd(Graphics graphics) {
        for (int i = 0; i < 24; i++) {
            BattleCanvas2.drawSpriteTo(0, (i % 4) * 60, (i / 4) * 60, graphics);
        }

        BattleCanvas2.drawSpriteTo(46, 10, 48, graphics);
        BattleCanvas2.drawOutlinedPanel(graphics, layout[1] - 4, layout[2] - 4, layout[3] + 8, layout[4] + 8, 0);
        // Restores a full-screen clip before the text is drawn.
        graphics.setClip(0, 0, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
        menu.drawText(graphics);
        drawChoices(graphics);
    }

    /**
     * Starts a stage at step 0 and restarts both tick counters at -1, so the first run tick brings
     * them to 0.
     */
    private void enterStage(int i) {
        stage = i;
        super.waitCount = 0;
        super.pulseTick = -1;
        super.blinkTick = -1;
    }

    /**
     * Moves to a step inside the current stage and restarts only blinkTick.
     */
    private void setPhase(int phase) {
        super.waitCount = phase;
        super.blinkTick = -1;
    }

    /**
     * Each frame runs the stage's update and then its draw; clearing lastKey afterwards means a
     * key press acts in one frame only.
     */
    public final void paint(Graphics graphics) {
        graphics.setFont(super.font);
        switch (stage) {
            case 0:
                updateStageMenu();
                drawStageMenu(graphics);
                break;

            case 1:
                updateStageTax();
                drawStageTax(graphics);
                break;

            case 2:
                updateStageWait();
                drawStageWait(graphics);
                break;

            case 3:
                updateStageEnd();
                drawStageEnd(graphics);
                break;
        }
        lastKey = 0;
    }

    /**
     * Loops until running is cleared by handleChoice, updateStageWait or switchDisplay, then shows
     * the game canvas. Exceptions from repaint or sleep are ignored so the loop keeps going.
     */
    public final void run() {
        do {
            if (!BattleCanvas.running) {
                break;
            }
            frameCount++;
            super.pulseTick++;
            super.blinkTick++;
            try {
                repaint();
                Thread.sleep(80L);
            } catch (Exception exception) {
            }
        } while (true);
        switchDisplay(super.battler.game);
    }

    /**
     * Value 0 enters stage 1 and sends on a new thread so painting goes on meanwhile; value 1 ends
     * the loop with paymentResult 0. Other values do nothing.
     */
    private void handleChoice(int i) {
        if (i == 0) {
            enterStage(1);
            // The payment message is sent off the paint thread.
            Thread worker = new Thread() {

                public final void run() {
                    submitPayment();
                }
            };
            worker.start();
            frameCount = 0;
        } else if (i == 1) {
            BattleCanvas.running = false;
            paymentResult = 0;
        }
    }

    /**
     * Blacks out the band from 3 px above the option row down to the bottom, then draws the
     * options in red with a full-screen clip.
     */
    private void drawChoices(Graphics graphics) {
        graphics.setColor(0);
        System.out.println(new StringBuffer("     0 ").append(textPositions[0][1]).append(" ").append(BattleCanvas.screenWidth).append(" ").append(BattleCanvas.screenHeight).toString());
        graphics.setClip(0, textPositions[0][1] - 3, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
        graphics.fillRect(0, textPositions[0][1] - 3, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
        graphics.setColor(0xff0000);
        graphics.setClip(0, 0, BattleCanvas.screenWidth, BattleCanvas.screenHeight);
        if (super.pendingText != null) {
            graphics.drawString(super.pendingText, textPositions[0][0], textPositions[0][1], 0);
        }
        if (super.lastText != null) {
            graphics.drawString(super.lastText, textPositions[1][0], textPositions[1][1], 0);
        }
    }

    /**
     * A value of 0 or more selects that option and its text, -2 blanks it with spaces, and other
     * negatives leave it unchanged. The right text is right-aligned 2 px from the edge: on a 240
     * px screen with text 48 px wide, x is 190.
     */
    private void setChoices(int left, int right) {
        if (left >= 0) {
            selectedLeft = left;
            super.pendingText = choices[selectedLeft];
        } else if (left == -2) {
            selectedLeft = left;
            super.pendingText = "  ";
        }
        if (right >= 0) {
            selectedRight = right;
            super.lastText = choices[selectedRight];
        } else if (right == -2) {
            selectedLeft = right;
            super.lastText = "  ";
        }
        if (super.lastText != null) {
            textPositions[1][0] = (BattleCanvas.screenWidth - super.font.stringWidth(super.lastText)) - 2;
        }
    }

    /**
     * Deletes and recreates the store so it holds one record, totalPaid as 4 little-endian bytes;
     * any exception ends the save silently.
     */
    private void saveRecord() {
        if (!active) {
            return;
        }
        store = null;
        try {
            RecordStore.deleteRecordStore("lifedata9");
            store = RecordStore.openRecordStore("lifedata9", true);
            byte[] abyte0 = toBytes(totalPaid);
            store.addRecord(abyte0, 0, abyte0.length);
            store.closeRecordStore();
            store = null;
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Resets the per-visit state and starts a new thread on run(); a failure to start is ignored.
     */
    private void startGame() {
        frameCount = -1;
        lastKey = 0;
        BattleCanvas.running = true;
        enterStage(0);
        try {
            new Thread(this).start();
        } catch (Exception exception) {
            return;
        }
    }

    public final void submitPayment() {
        sendPayment(exitCode);
    }

    /**
     * Runs on the worker thread. paymentResult starts as the given amount and drops to 0 if
     * opening, building or sending the message throws. A close failure is ignored, including the
     * one from a null connection after a failed open. The result is added to totalPaid and saved
     * only when positive. paymentSent is set last, after paymentResult is final.
     */
    private void sendPayment(int amount) {
        paymentResult = amount;
        MessageConnection connection = null;
        TextMessage msg = null;
        try {
            connection = (MessageConnection) Connector.open("sms://15550100");
            msg = (TextMessage) connection.newMessage("text");
            msg.setPayloadText("YOUR_SERVICE_CODE");
            connection.send(msg);
        } catch (Exception exception) {
            paymentResult = 0;
        }
        try {
            connection.close();
        } catch (Exception exception1) {
        }
        totalPaid = totalPaid + paymentResult;
        if (paymentResult > 0) {
            saveRecord();
        }
        paymentSent = true;
    }

    // Little-endian encoding of an int.
    private static byte[] toBytes(int i) {
        // For example 300, which is 0x12C, gives the bytes 0x2C, 0x01, 0, 0.
        byte[] abyte0 = new byte[4];
        for (int j = 0; j < 4; j++) {
            abyte0[j] = (byte) (i & 0xff);
            i >>= 8;
        }

        return abyte0;
    }
}
