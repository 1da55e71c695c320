/*
 * Runs attack animations: init lays out up to 12 sprite items for the attacker's skill pattern,
 * isPlaying advances them one step per call and reports whether the effect still runs, and
 * drawBack and drawFront paint the overlays and items. load must come before drawing so images 45
 * and 31 exist, and unload releases them. The calls share the items table, inFlight, count, the
 * flash flags and the inherited turnCount, active, actor and target. While isPlaying sets
 * flashing, the target's fadeOffset blinks and the red overlay may show.
 */
import javax.microedition.lcdui.Graphics;

// Attack animations: moving projectiles (sprite 45) and screen flashes, selected by the attacker's pattern number.
public final class StageEffects extends BattleTurn {
    public int[][] items = new int[12][4]; // per item: [0] draw mode, [1] frame, [2] x, [3] y
    /**
     * Per-item live flag: nonzero while the item is in flight, 0 once it has landed or left.
     * Pattern 1 instead uses inFlight[0] as a count of turns spent on the target.
     */
    public char[] inFlight = new char[12];
    public int count, baseFrame;
    public boolean flash, flashing, redFlash;
    public int pattern;

    /**
     * Items are cut from image 45 and pattern 11 draws image 31 over them, so both are loaded
     * here.
     */
    public final void load() {
        BattleCanvas2.loadImage(45, 98);
        BattleCanvas2.loadImage(31, 96);
    }

    public final void unload() {
        BattleCanvas2.releaseImage(45);
        BattleCanvas2.releaseImage(31);
    }

    /**
     * A frame f selects column f%5 and row f/5 of 30x30 cells in drawFront, so frame 7 is the cell
     * at (60,30).
     */
    private void setFrame(int idx, int frame) {
        items[idx][1] = frame;
    }

    /**
     * dir is -1 when the target is on the left and 1 otherwise, so every x offset below flips with
     * the target's side. Draw mode 0, used for a left target, draws the cell mirrored. A pattern
     * outside 1..11 sets active false, so the first isPlaying call returns false.
     */
    public final void init(BattleUnit attacker, BattleUnit target) {
        super.init(attacker, target);
        flashing = false;

        int i, x, y, heightRange, offsetX;
        int dir;
        boolean skipCollision;
        count = 0;
        flash = false;

        for(int idx=0; idx<12; idx++) {
            if(this.target.onLeft) {
                items[idx][0] = 0;
            }
            else {
                items[idx][0] = 1;
            }
            items[idx][1] = 0;
            // Unused items sit at -50; drawFront skips any item whose y is below 30.
            items[idx][2] = -50;
            items[idx][3] = -50;
        }

        pattern = actor.skill.pattern;
        if(this.target.onLeft) {
            dir = -1;
        }
        else {
            dir = 1;
        }
        baseFrame = actor.skill.frame;
        skipCollision = this.target.evaded;

        // One item; inFlight[0] starts at 0 to count the turns it overlaps the target.
        if(pattern == 1) {
            count = 1;
            inFlight[0] = 0;
            setFrame(0, baseFrame);
        }
        else if(pattern == 2) {
            count = 6;
            for(i = 0; i < count; i++) {
                setFrame(i, baseFrame);
                // & 0xff keeps the random value non-negative before %, giving 0..59. Items are 30
                // wide, so x = 105 centres one on 120, the middle of the 240-pixel width.
                y = (BattleCanvas2.rng.nextInt() & 0xff) % 60;
                items[i][2] = 105 - y * dir;
                // Starting heights 0, -2, -4 and so on lie above the drawn band, so each falling
                // item appears once its y reaches 30.
                items[i][3] = -i * 2;
                inFlight[i] = 1;
            }
        }
        else if(pattern == 3) {
            count = 10;
            for(i = 0; i < count; i++) {
                setFrame(i, baseFrame);
                y = (BattleCanvas2.rng.nextInt() & 0xff) % 80 + 10;
                items[i][2] = 105 + y * dir;
                // Items start at y 142, below the 138 limit in drawFront, and rise into view.
                items[i][3] = 142;
                inFlight[i] = 1;
            }
        }
        else if(pattern == 4) {
            // Items 8..11 are impact sparks that update fills only after a hit, so an evaded
            // target gets just the 8 projectiles.
            count = skipCollision ? 8 : 12;
            for(i = 0; i < count; i++) {
                setFrame(i, baseFrame);
                // Start 50 px from centre on the side away from the target, for example x 55 when
                // dir is 1.
                items[i][2] = 105 - 50 * dir;
                items[i][3] = 94;
                inFlight[i] = 1;
            }
        }
        else if(pattern == 5) {
            count = 12;
            for(i = 0; i < count; i++) {
                setFrame(i, baseFrame);
            }
        }
        else if(pattern == 6) {
            count = 12;
            for(i = 0; i < count; i++) {
                setFrame(i, baseFrame);
                y = (BattleCanvas2.rng.nextInt() & 0xff) % 50;
                // Start 140 px toward the attacker's side, x -35 when dir is 1, off the screen.
                items[i][2] = 105 - 140 * dir;
                items[i][3] = 94 - y;
                inFlight[i] = 1;
            }
        }
        else if(pattern == 7) {
            count = 4;
            // Frame 0 rather than the skill's frame for the four converging items.
            setFrame(0, 0);
            setFrame(1, 0);
            setFrame(2, 0);
            setFrame(3, 0);
        }
        else if(pattern == 8) {
            count = 4;
            for(i = 0; i < count; i++) {
                setFrame(i, baseFrame);
            }
        }
        else if(pattern == 9) {
            count = 9;
            for(i = 0; i < count; i++) {
                setFrame(i, baseFrame);
                y = (BattleCanvas2.rng.nextInt() & 0xff) % 100;
                items[i][2] = 105 + y * dir;
                items[i][3] = -i * 2;
                inFlight[i] = 1;
            }
        }
        else if(pattern == 10) {
            count = 5;
            for(i = 0; i < count; i++) {
                setFrame(i, baseFrame);
                items[i][2] = 105 - 140 * dir;
                items[i][3] = 94 - ((BattleCanvas2.rng.nextInt() & 0xff) % 50);
                inFlight[i] = 1;
            }
        }
        else if(pattern == 11) {
            // heightRange is kept at least 1 so the % heightRange below never divides by zero; a
            // 20-pixel-high sprite gives heightRange = 1 and y always 0.
            x = this.target.drawX - (spriteWidth(this.target)/2);
            heightRange = spriteHeight(this.target) - 30;
            if(heightRange < 1) {
                heightRange = 1;
            }
            // count stays 0 here, so no item is drawn until isPlaying releases them.
            for(i = 0; i < 12; i++) {
                setFrame(i, 0);
                offsetX = (BattleCanvas2.rng.nextInt() & 0xff) % 50;
                y = (BattleCanvas2.rng.nextInt() & 0xff) % heightRange;
                // offsetX is 0..49, so each item's x lies 15..64 px right of the target sprite's
                // left edge.
                items[i][2] = x + offsetX + 15;
                items[i][3] = 94 - y;
            }

        }
        else {
            active = false;
        }
    }

    /**
     * Picks the sprite image by side and boss flag: 41 or 38 on the left, 44 or 42 on the right.
     * spriteHeight uses the same images.
     */
    private static int spriteWidth(BattleUnit unit) {
        if(unit.onLeft) {
            if(unit.isBoss()) {
                return BattleCanvas2.images[41].getWidth();
            }
            return BattleCanvas2.images[38].getWidth();
        }
        if(unit.isBoss()) {
            return BattleCanvas2.images[44].getWidth();
        }
        return BattleCanvas2.images[42].getWidth();
    }

    private static int spriteHeight(BattleUnit unit) {
        if(unit.onLeft) {
            if(unit.isBoss()) {
                return BattleCanvas2.images[41].getHeight();
            }
            return BattleCanvas2.images[38].getHeight();
        }
        if(unit.isBoss()) {
            return BattleCanvas2.images[44].getHeight();
        }
        return BattleCanvas2.images[42].getHeight();
    }

    /**
     * Tests the centre of the item's 30x30 cell against the target's box, edges inclusive. An
     * evaded target is never hit.
     */
    private boolean hitsTarget(int idx) {
        if(target.evaded) {
            return false;
        }
        // An item at (100,80) is tested at point (115,95).
        int x = items[idx][2] + 15;
        int y = items[idx][3] + 15;
        if(x < target.drawX) {
            return false;
        }
        if(y < target.drawY) {
            return false;
        }
        if(x > target.drawX + spriteWidth(target)) {
            return false;
        }
        if(y > target.drawY + spriteHeight(target)) {
            return false;
        }
        return true;
    }

    /**
     * Each call is one step. turnCount rises only while active, so every pattern's timings count
     * calls. When the effect ends, fadeOffset returns to 0 and false is returned.
     */
    public final boolean isPlaying() {
        if(!active) {
            return false;
        }

        int i, j, x, y;
        int dir;
        y = 105;
        if(target.onLeft) {
            dir = -1;
        }
        else {
            dir = 1;
        }
        if(pattern == 1) {
            flashing = false;
            if(hitsTarget(0)) {
                ++inFlight[0];
                setFrame(0, baseFrame + 1);
                flashing = true;
            }
            // The item moves 7 px per turn from 105-50*dir; with dir 1, turn 10 gives x = 55 + 70
            // = 125. It stops after 5 turns on the target or after turn 30.
            i = turnCount * 7 * dir;
            j = 105 - 50 * dir;
            items[0][2] = j + i;
            items[0][3] = 94;
            if(inFlight[0] >= 5 || turnCount > 30) {
                active = false;
            }
        }
        else if(pattern == 2) {
            flashing = false;
            for(i = 0; i < count; i++) {
                // Items launch 3 turns apart: item i starts moving at turn 3i.
                if(turnCount >= i * 3) {
                    items[i][2] += 10 * dir;
                    items[i][3] += 10;
                    // An item lands on a hit or once its y passes 104. The effect ends when the
                    // last item, launched latest, has landed.
                    if(hitsTarget(i) || items[i][3] > 104) {
                        setFrame(i, baseFrame + 1);
                        inFlight[i] = 0;
                        flashing = true;
                    }
                }
            }
            if(inFlight[count - 1] == 0) {
                active = false;
            }
        }
        else if(pattern == 3) {
            flashing = false;
            for(i = 0; i < count; i++) {
                if(turnCount >= i * 3) {
                    items[i][3] -= 10;
                    // Rising items land on a hit or once their y drops below 74.
                    if(hitsTarget(i) || items[i][3] < 74) {
                        setFrame(i, baseFrame + 1);
                        inFlight[i] = 0;
                        flashing = true;
                    }
                }
            }
            if(inFlight[count - 1] == 0) {
                active = false;
            }

        }
        else if(pattern == 4) {
            // Only the 8 projectiles move; items 8..11 wait at their start place until a hit.
            for(i = 0; i < 8; i++) {
                if(turnCount >= i * 3) {
                    items[i][2] += 6 * dir;
                }
            }
            if(hitsTarget(0)) {
                flashing = true;
            }
            // flashing is not cleared in this pattern, so after the first hit the sparks jump to
            // new random spots every turn until turnCount passes 50.
            if(flashing) {
                // Spark x is j-15..j+14, so each 30 px cell is centred within 15 px of the
                // target's centre line.
                j = target.drawX + spriteWidth(target)/2;
                for(i = 8; i < 12; i++) {
                    x = (BattleCanvas2.rng.nextInt() & 0xff) % 30;
                    y = (BattleCanvas2.rng.nextInt() & 0xff) % 30;
                    setFrame(i, baseFrame + 1);
                    items[i][2] = j + x - 15;
                    items[i][3] = 84 + y;
                }
            }
            if(turnCount > 50) {
                active = false;
            }
        }
        else if(pattern == 5) {
            // The white flash fires once at turn 10, flashing stays on from then, and the effect
            // ends at turn 30.
            if(turnCount >= 10) {
                flashing = true;
            }
            if(turnCount == 10) {
                flash = true;
            }
            if(turnCount == 30) {
                active = false;
            }
            // i shrinks 7 px per turn from 70 at turn 0 to 0 at turn 10, pulling the 12 items into
            // a point 60 px toward the target side at y 84. At turn 4, i is 42: items 0 and 1 sit
            // 42 px left and right, items 4..7 at ±42 across and ±21 down.
            i = (10 - turnCount) * 7;
            if(i >= 0) {
                items[0][2] = 105 + 60 * dir - i;
                items[0][3] = 84;
                items[1][2] = 105 + 60 * dir + i;
                items[1][3] = 84;
                items[2][2] = 105 + 60 * dir;
                items[2][3] = 84 - i;
                items[3][2] = 105 + 60 * dir;
                items[3][3] = 84 + i;
                j = 105 + 60 * dir;
                x = i >> 1;
                items[4][2] = j - i;
                items[4][3] = 84 - x;
                items[5][2] = j + i;
                items[5][3] = 84 - x;
                items[6][2] = j - i;
                items[6][3] = 84 + x;
                items[7][2] = j + i;
                items[7][3] = 84 + x;
                items[8][2] = j - x;
                items[8][3] = 84 - i;
                items[9][2] = j + x;
                items[9][3] = 84 - i;
                items[10][2] = j - x;
                items[10][3] = 84 + i;
                items[11][2] = j + x;
                items[11][3] = 84 + i;
            }
            // count drops to 4 for good, so from turn 10 only the first four items are drawn, as
            // random sparks over the target. An evaded target keeps the converged items instead.
            if(flashing && !target.evaded) {
                count = 4;
                j = target.drawX + spriteWidth(target)/2;
                for(i = 0; i < count; i++) {
                    x = (BattleCanvas2.rng.nextInt() & 0xff) % 80;
                    y = (BattleCanvas2.rng.nextInt() & 0xff) % 60;
                    setFrame(i, baseFrame + 1);
                    items[i][2] = j + x - 40 - 15;
                    items[i][3] = 64 + y;
                }
            }
        }
        else if(pattern == 6) {
            flashing = false;
            for(i = 0; i < count; i++) {
                if(turnCount >= i * 6) {
                    items[i][2] += 20 * dir;
                    // An item leaves once x-15 falls below 0 on the left or exceeds 240 on the
                    // right.
                    if(dir == -1 ? items[i][2] - 15 < 0 : items[i][2] - 15 > 240) {
                        inFlight[i] = 0;
                    }
                }
            }
            if(inFlight[count - 1] == 0) {
                active = false;
            }
        }
        else if(pattern == 7) {
            if(turnCount == 15) {
                active = false;
            }
            // Here y serves as the x base: 105 from the start of the method, then -200 after turn
            // 10, which moves all four items off screen until the effect ends at turn 15.
            i = (10 - turnCount) * 7;
            if(i < 0) {
                y = -200;
                i = 0;
            }
            items[0][2] = y + 60 * dir - i;
            items[0][3] = 84 - i;
            items[1][2] = y + 60 * dir + i;
            items[1][3] = 84 - i;
            items[2][2] = y + 60 * dir - i;
            items[2][3] = 84 + i;
            items[3][2] = y + 60 * dir + i;
            items[3][3] = 84 + i;
        }
        else if(pattern == 8) {
            if(turnCount >= 10) {
                flashing = true;
            }
            if(turnCount == 30) {
                active = false;
            }
            // Converges like pattern 7 until turn 10, then shows sparks over the target until turn
            // 30.
            if(!flashing) {
                i = (10 - turnCount) * 7;

                items[0][2] = 105 + 60 * dir - i;
                items[0][3] = 84 - i;
                items[1][2] = 105 + 60 * dir + i;
                items[1][3] = 84 - i;
                items[2][2] = 105 + 60 * dir - i;
                items[2][3] = 84 + i;
                items[3][2] = 105 + 60 * dir + i;
                items[3][3] = 84 + i;
            }
            else if(!target.evaded) {
                j = target.drawX + spriteWidth(target)/2;
                for(i = 0; i < count; i++) {
                    x = (BattleCanvas2.rng.nextInt() & 0xff) % 80;
                    y = (BattleCanvas2.rng.nextInt() & 0xff) % 60;
                    setFrame(i, baseFrame + 1);
                    items[i][2] = j + x - 40 - 15;
                    items[i][3] = 64 + y;
                }
            }
            else if(target.evaded && turnCount != 29) {
                turnCount = 29;
            }
        }
        else if(pattern == 9) {
            flashing = false;
            for(i = 0; i < count; i++) {
                if(turnCount >= i * 3) {
                    items[i][3] += 10;
                    if(hitsTarget(i) || items[i][3] > 104) {
                        setFrame(i, baseFrame + 1);
                        inFlight[i] = 0;
                        flashing = true;
                    }
                }
            }
            if(inFlight[count - 1] == 0) {
                active = false;
            }
        }
        else if(pattern == 10) {
            for(i = 0; i < count; i++) {
                if(turnCount >= i * 3) {
                    items[i][2] += 20 * dir;
                    if(dir == -1) {
                        // The exit limits are x-15 below -30 on the left and above 270 on the
                        // right.
                        if(items[i][2] - 15 < 20 + (-50)) {
                            inFlight[i] = 0;
                        }
                    }
                    else if(items[i][2] - 15 > 55 + 215) {
                        inFlight[i] = 0;
                    }
                }
            }
            flashing = false;
            if(inFlight[count - 1] == 0) {
                flashing = true;
                // Sparks repeat every turn until turn 50 once the last item has left. An evaded
                // target ends the effect at once.
                if(turnCount == 50 || target.evaded) {
                    active = false;
                }
                j = target.drawX + spriteWidth(target)/2;
                for(i = 0; i < count; i++) {
                    x = (BattleCanvas2.rng.nextInt() & 0xff) % 80;
                    y = (BattleCanvas2.rng.nextInt() & 0xff) % 60;
                    setFrame(i, baseFrame + 1);
                    items[i][2] = j + x - 40 - 15;
                    items[i][3] = 64 + y;
                }
            }
        }
        else if(pattern == 11) {
            // count becomes the number of items released so far
            count = 0;
            // One item is released every 5 turns and moves 6 px left, then is parked at -30 once x
            // drops below 40.
            for(i = 0; i < 12; i++) {
                if(turnCount >= i * 5) {
                    items[i][2] -= 6;
                    if(items[i][2] < 40) {
                        items[i][2] = -30;
                    }
                    ++count;
                }
            }
            // Item 11 is released last, so when it is parked the whole group has passed.
            if(items[11][2] == -30) {
                active = false;
            }
        }

        // redFlash is recomputed every turn. XOR toggles the target's fade each turn so it blinks,
        // by 6 when ignoresDefense is set and by 3 otherwise. An evaded target is held at 10.
        redFlash = false;
        if(flashing && !target.evaded) {
            if(actor.ignoresDefense) {
                redFlash = true;
                target.fadeOffset ^= 6;
            }
            else {
                target.fadeOffset ^= 3;
            }
        }
        if(target.evaded) {
            target.fadeOffset = 10;
        }

        // Resetting fadeOffset leaves the target drawn normally after the effect.
        if(!active) {
            target.fadeOffset = 0;
            return false;
        }
        ++turnCount;
        return true;
    }

    /**
     * Each overlay fills the band from y 38 to 149 across the 240-pixel width and shows for one
     * frame only, because its flag is cleared once drawn.
     */
    public final void drawBack(Graphics g) {
        if(flash) {
            g.setColor(0xffffff);
            g.fillRect(0, 38, 240, 112);
            flash = false;
        }
        if(redFlash) {
            g.setColor(0xff0000);
            g.fillRect(0, 38, 240, 112);
            redFlash = false;
        }
    }

    /**
     * Only the first count items are drawn, and only those with y from 30 to 138. Mode 0 uses the
     * mirrored draw; the other mode draws the same cell unmirrored.
     */
    public final void drawFront(Graphics g) {
        if(!active) {
            return;
        }
        for(int i=0; i<count; i++) {
            if(items[i][3] > 138 || items[i][3] < 30) {
                continue;
            }
            if(items[i][0] == 0) {
                BattleCanvas2.drawRegionMirrored(g, BattleCanvas2.images[45], (items[i][1] % 5)*30, (items[i][1]/5)*30, 30, 30, items[i][2], items[i][3]);
            }
            else {
                BattleCanvas2.drawSpriteClipped(45, items[i][2], items[i][3], 30, 30, (items[i][1] % 5)*30, (items[i][1]/5)*30);
            }
        }
        if(pattern == 11) {
            BattleCanvas2.drawSprite(31, 30, 72);
        }
        g.setClip(0, 0, 240, 240);
    }
}
