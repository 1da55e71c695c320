/*
 * Models a battle unit that leads up to four monsters, one of which is active at a time and shares
 * its turns. Experience, charge, timers, animation and skill effects go to the active member first
 * and then to the base unit, and in onAttack the group adopts the member's chosen skill and text.
 * members is kept packed: compactMembers moves living monsters to the front and memberCount counts
 * them, while activeIndex is -1 when no member is active. reset must run before members are used,
 * since the constructor leaves every slot null.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class UnitGroup extends BattleUnit {
    public boolean leveledUp;
    public boolean memberLeveledUp;
    public int activeIndex;
    public int memberCount;
    public Monster[] members;

    public UnitGroup(BattleCanvas2 game) {
        super(game);
        this.game = game;
        // Slots stay null until reset fills them, so setGame, compactMembers and the member loops
        // need reset first.
        this.members = new Monster[4];
    }

    @Override
    public void reset() {
        super.reset();
        this.attack = 10;
        this.agility = 60;
        this.magic = 100;
        this.defense = 10;
        this.currentHp = 100;
        this.maxHp = 100;
        this.currentAp = 100;
        this.maxAp = 100;
        this.memberCount = 0;
        this.activeIndex = -1;
        this.level = 1;
        this.exp = 0;
        for (int i = 0; i < 4; i++) {
            this.members[i] = new Monster(this.game);
            this.members[i].reset();
        }
    }

    public final void setGame(BattleCanvas2 game) {
        this.game = game;
        super.setGame(game);
        for (int i = 0; i < 4; i++) {
            this.members[i].setGame(game);
        }
    }

    /**
     * Builds an enemy group from UnitData: stats from reset, grades from the element, levels
     * raised to startLevel, then one member for each id other than -1, each at the group's level.
     * With startLevel 5, four levels are advanced. Only the base restoreFully runs at the end, so
     * members are not restored by it here.
     */
    public final boolean loadOpponent(byte unitIndex) {
        reset();
        UnitData data = getUnitData(unitIndex);
        this.index = unitIndex;
        this.imageId = data.imageId;
        this.paletteIndex = data.paletteIndex;
        this.label = data.name;
        this.onLeft = false;
        this.element = data.element;
        updateGrades();
        advanceLevels(data.startLevel - 1);
        // Set before members are added, and it stays 0 even if no id adds one.
        this.activeIndex = 0;
        for (int j = 0; j < 4; j++) {
            if (data.memberIds[j] != -1) {
                addMember((byte) data.memberIds[j], this.level);
            }
        }
        super.restoreFully();
        return true;
    }

    /**
     * Every grade defaults to 'B'. Elements 1 to 4 lower the matching single grade to 'C', element 5
     * sets all four to 'c', and any other element leaves them all at 'B'.
     */
    public final void updateGrades() {
        for (int i = 0; i < 4; i++) {
            grades[i] = 'B';
        }
        if (element == 1) {
            grades[0] = 'C';
            return;
        }
        if (element == 2) {
            grades[1] = 'C';
            return;
        }
        if (element == 3) {
            grades[2] = 'C';
            return;
        }
        if (element == 4) {
            grades[3] = 'C';
            return;
        }
        if (element == 5) {
            for (int j = 0; j < 4; j++) {
                grades[j] = 'c';
            }
            return;
        }
    }

    public void loadImages() {
        if (this.paletteIndex != 0) {
            // A nonzero paletteIndex selects palette paletteIndex + 1, so paletteIndex 2 loads
            // palette 3 into image slot 42.
            BattleCanvas2.images[42] = game.loadImageWithPalette(this.imageId, this.paletteIndex + 1);
        } else {
            BattleCanvas2.loadImage(42, this.imageId);
        }
        // Units with an element icon load sprite 83 recoloured by element into slot 43.
        if (hasElementIcon()) {
            BattleCanvas2.images[43] = game.loadImageWithPalette(83, this.element);
        }
        // Loading the active member's images also clears hasShield, as in nextMember.
        if (this.activeIndex != -1 && this.members[this.activeIndex] != null) {
            this.hasShield = false;
            this.members[this.activeIndex].loadImages();
        }
    }

    public void releaseImages() {
        BattleCanvas2.releaseImage(42);
        if (this.activeIndex != -1 && this.members[this.activeIndex] != null) {
            this.members[this.activeIndex].releaseImages();
        }
    }

    /**
     * Compacts first so the new monster goes into the first free slot; returns false when all four
     * are alive. The member is set up at the given level with this group passed in.
     */
    public final boolean addMember(byte memberId, int level) {
        this.memberCount = compactMembers();
        if (this.memberCount == 4) {
            return false;
        }
        this.members[this.memberCount].setGame(game);
        this.members[this.memberCount++].setupBattle(memberId, level, this);
        return true;
    }

    /**
     * Zeroes the member's HP and compacts, then adjusts activeIndex for the removed slot: with
     * active 2, removing 0 gives active 1, and removing the active one leaves none active. The new
     * active member, if any, reloads its images.
     */
    public final void removeMember(int memberIndex) {
        if (this.memberCount == 0) {
            return;
        }
        this.members[memberIndex].currentHp = 0;
        this.memberCount = compactMembers();
        if (this.activeIndex == memberIndex) {
            this.activeIndex = -1;
        } else if (this.activeIndex > memberIndex) {
            this.activeIndex--;
        }
        if (this.activeIndex != -1 && this.members[this.activeIndex] != null) {
            this.members[this.activeIndex].loadImages();
        }
    }

    // Moves living members to the front and refills the remaining slots with fresh ones.
    public final int compactMembers() {
        // For the pattern dead, alive, dead, alive, j ends at 2 with the two living monsters in
        // slots 0 and 1.
        int j = 0;
        for (int k = 0; k < 4; k++) {
            if (this.members[k].isAlive()) {
                this.members[j] = this.members[k];
                j++;
                continue;
            }
            this.members[k].reset();
        }

        // Slots from j up may still hold a monster that was moved forward, so each gets a new
        // object to avoid two slots sharing one.
        for (int i = j; i < 4; i++) {
            this.members[i] = new Monster(this.game);
            this.members[i].reset();
        }
        return j;
    }

    /**
     * Each level adds 10 max HP, 10 max AP, 2 magic and 1 each to attack, agility and defense.
     * From reset, advanceLevels(4) gives level 5, max HP 140 and magic 108. The 99 check only
     * looks at the starting level, so a large count can carry the level past 99 before clampStats
     * runs.
     */
    public final void advanceLevels(int levels) {
        if (levels < 0) {
            return;
        }
        if (this.level >= 99) {
            return;
        }
        this.level += levels;
        this.maxHp += 10 * levels;
        this.maxAp += 10 * levels;
        this.attack += levels * 1;
        this.agility += levels * 1;
        this.magic += 2 * levels;
        this.defense += levels * 1;
        clampStats();
    }

    public final boolean addExp(int amount) {
        // The active member gains the same experience. memberLeveledUp holds the member's result
        // and leveledUp holds the group's.
        if (hasActive()) {
            memberLeveledUp = activeMember().addExp(amount);
        }
        leveledUp = super.addExp(amount);
        return leveledUp;
    }

    public final void restoreFully() {
        super.restoreFully();
        // Only the first memberCount slots hold real members; the rest are blank refills.
        for (int i = 0; i < this.memberCount; i++) {
            this.members[i].restoreFully();
        }
    }

    public final void updateMessage() {
        if (this.onLeft) {
            // Left-side groups say one of two fixed lines picked by a 50% roll. Right-side groups
            // show the description of loader index - 1, so index 3 reads loaders[2].
            boolean roll = BattleUnit.rollChance(50);
            if (this.imageId == 84) {
                if (roll) {
                    this.popupText = "走吧!";
                } else {
                    this.popupText = "决不会输!";
                }
            } else if (roll) {
                this.popupText = "走吧!";
            } else {
                this.popupText = "决不会输!";
            }
        } else {
            this.popupText = game.monsterDb.loaders[this.index - 1].description;
        }
    }

    public final void clearState() {
        // Clears both level-up flags before the base state and each member's state.
        this.memberLeveledUp = false;
        this.leveledUp = this.memberLeveledUp;
        super.clearState();
        for (int i = 0; i < this.memberCount; i++) {
            memberAt(i).clearState();
        }
    }

    public final boolean advanceCharge() {
        if (hasActive()) {
            // The member calls copyFromPartner before advancing its own charge; the value returned
            // is the group's.
            activeMember().copyFromPartner();
            activeMember().advanceCharge();
        }
        return super.advanceCharge();
    }

    public final void tickTimers() {
        if (hasActive()) {
            activeMember().tickTimers();
        }
        super.tickTimers();
    }

    /**
     * Member state 1 clears the display and puts the group in state 5, and member state 4 puts the
     * group in state 0; both return true without asking the base unit.
     */
    public final boolean isActing() {
        if (hasActive()) {
            int memberState = activeMember().state;
            switch (memberState) {
                case 1: {
                    clearDisplay();
                    this.state = 5;
                    return true;
                }
                case 4: {
                    this.state = 0;
                    return true;
                }
            }
        }
        return super.isActing();
    }

    /**
     * Group state 2 is pushed down to the member. If the member's animation returns false, the
     * group's own animation is not advanced on this call.
     */
    public final boolean updateAnimation() {
        if (hasActive()) {
            if (this.state == 2) {
                activeMember().state = 2;
            }
            if (!activeMember().updateAnimation()) {
                return false;
            }
        }
        return super.updateAnimation();
    }

    public final void applySkillEffect(GameInfo info) {
        byte effect = info.effect;
        // Effect 13 clears the group's bonuses and is still passed to the member. Effects 14 and 16
        // change only the group's state and return early.
        if (effect == 13) {
            this.agilityBonus = 0;
            this.defenseBonus = 0;
            this.attackBonus = 0;
        } else {
            if (effect == 14) {
                this.state = 2;
                this.fadeOffset = 0;
                return;
            }
            if (effect == 16) {
                this.state = 3;
                return;
            }
        }

        if (hasActive()) {
            activeMember().applySkillEffect(info);
        }
    }

    /**
     * When the base logic finds no target for action type 1, the group targets its active member,
     * or itself if none is active.
     */
    public final void resolveTarget() {
        super.resolveTarget();
        if (this.target == null && this.actionType == 1) {
            if (hasActive()) {
                this.target = activeMember();
                return;
            }
            this.target = this;
        }
    }

    public void draw() {
        drawAt(0, 0);
    }

    /**
     * The active member is drawn first so the group's sprite lands on top of it. fadeOffset shifts
     * only x, and effect 14 resets it to 0. With dx 0 and fadeOffset 0 the sprite sits at 180, 80
     * and the icon at 217, 90.
     */
    public void drawAt(int dx, int dy) {
        int offsetX;
        offsetX = dx + this.fadeOffset;
        if (this.activeIndex != -1) {
            this.members[this.activeIndex].draw();
        }
        this.drawX = offsetX + 180;
        this.drawY = dy + 80;
        if (this.visible) {
            BattleCanvas2.drawSprite(42, this.drawX, this.drawY);
            if (hasElementIcon()) {
                BattleCanvas2.drawSprite(43, (offsetX + 234) - 17, dy + 90);
            }
        }
        drawHitNumber(offsetX + 210, dy + 130);
        drawStatusIcons(offsetX + 165, dy + 65);
    }

    /**
     * Left-side groups draw at x 0 with numbers at 102, right-side ones at x 126 with numbers at
     * 228. The member row at y 172 appears only with an active member.
     */
    public final void drawImages(Image groupPanel, Image monsterPanel) {
        if (this.onLeft) {
            BattleCanvas2.drawImage(groupPanel, 0, 144);
            drawNumber(this.currentHp, 102, 149);
            this.drawDigits(this.currentAp, 102, 159, 1);
            if (hasActive()) {
                BattleCanvas2.drawImage(monsterPanel, 0, 172);
                drawNumber(activeMember().currentHp, 102, 178);
            }
        } else {
            BattleCanvas2.drawImage(groupPanel, 126, 144);
            drawNumber(this.currentHp, 228, 149);
            this.drawDigits(this.currentAp, 228, 159, 1);
            if (hasActive()) {
                BattleCanvas2.drawImage(monsterPanel, 126, 172);
                drawNumber(activeMember().currentHp, 228, 178);
            }
        }
    }

    /**
     * With a 95% roll and an awake active member, the member picks a skill and the group adopts
     * it, falling back to skill 48 (80%) or 46 when AP is short. The pick is redone for effect 18
     * with a shield up, effect 3 at full HP, or effect 13 unless the group has no bonus and the
     * leader has one. Otherwise skill 46 is used.
     */
    public final void onAttack() {
        int hasOwnBonus;
        int hasLeaderBonus;
        if (BattleUnit.rollChance(95) && canAct()) {
            do {
                activeMember().onAttack();
                this.skill = activeMember().skill;
                this.popupText = activeMember().popupText;
                hasOwnBonus = this.attackBonus != 0 || this.defenseBonus != 0 || this.agilityBonus != 0 ? 1 : 0;
                hasLeaderBonus = this.leader.attackBonus != 0 || this.leader.defenseBonus != 0 || this.leader.agilityBonus != 0 ? 1 : 0;
                if (this.currentAp < this.skill.apCost) {
                    if (BattleUnit.rollChance(80)) {
                        setSkill((short) 48);
                    } else {
                        setSkill((short) 46);
                    }
                }
            } while ((this.hasShield && this.skill.effect == 18) || (hasOwnBonus != 0 && this.skill.effect == 13) || (hasLeaderBonus == 0 && this.skill.effect == 13) || (this.currentHp == this.maxHp && this.skill.effect == 3));
        } else {
            setSkill((short) 46);
        }
    }

    /**
     * Needs an active member, since activeMember has no -1 check; the member's action type is
     * copied to the group.
     */
    public final void onDefeat() {
        activeMember().onDefeat();
        this.actionType = activeMember().actionType;
    }

    /**
     * Returns false when no later member exists, so with memberCount 3 and activeIndex 2 nothing
     * changes. Otherwise the next member loads its images and starts hidden in state 4 with timer
     * 18, and the popup shows its label followed by '!'.
     */
    public final boolean nextMember() {
        if (this.activeIndex + 1 >= this.memberCount) {
            return false;
        }
        this.activeIndex++;
        if (this.members[this.activeIndex] != null) {
            this.hasShield = false;
            this.members[this.activeIndex].loadImages();
            this.members[this.activeIndex].state = 4;
            this.members[this.activeIndex].visible = false;
            this.members[this.activeIndex].timer = 18;
            this.popupText = new StringBuffer().append(this.members[this.activeIndex].label).append("!").toString();
        }
        return true;
    }

    /**
     * Writes the base fields, then activeIndex and memberCount, then the first memberCount
     * members; load must read them in the same order.
     */
    public void save(RecordStore store) {
        super.save(store);
        this.game.stream.writeInt(this.activeIndex);
        this.game.stream.writeInt(this.memberCount);
        for (int i = 0; i < this.memberCount; i++) {
            this.members[i].save(store);
        }
    }

    public void load(RecordStore store) {
        super.load(store);
        this.activeIndex = this.game.stream.readInt();
        this.memberCount = this.game.stream.readInt();
        for (int i = 0; i < this.memberCount; i++) {
            this.members[i].load(store);
            // Loaded members are linked back to this group as their partner.
            this.members[i].partner = this;
        }
    }

    /**
     * Precondition: hasActive(); with activeIndex -1 the array access throws.
     */
    public final Monster activeMember() {
        return this.members[this.activeIndex];
    }

    public final Monster memberAt(int index) {
        return this.members[index];
    }

    public final boolean isFull() {
        if (this.memberCount == 4) {
            return true;
        }
        return false;
    }

    public final boolean hasActive() {
        if (this.activeIndex != -1) {
            return true;
        }
        return false;
    }

    /**
     * False with no active member or an asleep one; onAttack then falls back to skill 46.
     */
    public final boolean canAct() {
        if (hasActive() && !activeMember().isAsleep()) {
            return true;
        }
        return false;
    }

    /**
     * True only for imageId 85, 87, 92 or 93.
     */
    private boolean hasElementIcon() {
        if (this.imageId == 0) {
            return false;
        } else if (this.imageId != 85 && this.imageId != 87 && this.imageId != 92 && this.imageId != 93) {
            return false;
        } else {
            return true;
        }
    }
}
