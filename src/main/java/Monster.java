/*
 * Builds and runs one enemy unit from card data. setupBattle resets the unit, copies base stats,
 * grades and starting skills from the card, then calls advanceLevels to reach the target level.
 * advanceLevels applies per-level growth and unlocks the level bonuses. onAttack picks a skill
 * each turn with a roll weighted by the card's skillGrade, and onDefeat sets actionType from that
 * skill. Drawing reads image slot 41 or 44, chosen by onLeft, so loadImages must run before draw.
 * save and load write and read the skill list after the parent's state.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Monster extends BattleUnit
{

    /**
     * Zeroing skillCount is how the skill list is emptied. The old array entries stay in place and
     * are overwritten by later appends.
     */
    public final void reset()
    {
        super.reset();
        skillCount = 0;
        boss = true;
    }

    /**
     * With no group, the monster ends on the right side, and the level-30 bonus has no partner
     * condition to meet.
     */
    public final boolean startBattle(byte monsterId, int targetLevel)
    {
        return setupBattle(monsterId, targetLevel, null);
    }

    /**
     * targetLevel is the target level. Stats start from the card at level 1 and grow by
     * targetLevel - 1 levels.
     */
    public final boolean setupBattle(byte monsterId, int targetLevel, UnitGroup group)
    {
        CardData card = getCardData(monsterId);
        // Clear state before filling it, since reset() empties the skill list and this method
        // appends to it.
        reset();
        partner = group;
        index = monsterId;
        imageId = card.imageId;
        label = card.name;
        element = card.element;
        // Card stats are read as index 0 attack, 1 agility, 2 defense and 3 HP.
        maxHp = card.stats[3];
        maxAp = 9999;
        // attack, defense and agility are bytes, so the card values are narrowed by these casts.
        attack = (byte)card.stats[0];
        defense = (byte)card.stats[2];
        agility = (byte)card.stats[1];
        level = 1;
        restoreFully();
        // The monster is on the left only when a group is given and that group is on the left.
        onLeft = true;
        if(group == null)
            onLeft = false;
        else
        if(!group.onLeft)
            onLeft = false;
        for(int j = 0; j < 4; j++)
            grades[j] = card.grades[j];

        // Bonus entries of -1 or 0 are skipped. One setup appends at most 3 entries here and 6 in
        // advanceLevels, so 9 fit in the 10 skill slots.
        for(int k = 0; k < 3; k++)
            if(card.startSkills[k] != -1 && card.startSkills[k] != 0)
                skills[skillCount++] = card.startSkills[k];

        // The unit starts at level 1, so targetLevel 10 adds 9 levels. With growth 'B' that adds
        // 18 attack, 9 agility, 18 defense and 180 maxHp, and unlocks the bonuses at 3 and 6.
        // targetLevel 0 passes -1, which advanceLevels ignores.
        advanceLevels(targetLevel - 1);
        // HP is refilled again because advanceLevels has raised maxHp since the first restore.
        restoreFully();
        return true;
    }

    /**
     * Left-side monsters use slot 41 and right-side ones slot 44, which are the slots drawSprites
     * reads.
     */
    public final void loadImages()
    {
        if(onLeft)
            game.loadImage(41, imageId);
        else
            game.loadImage(44, imageId);
    }

    /**
     * Only slot 44 is released, so a left-side image in slot 41 stays loaded.
     */
    public final void releaseImages()
    {
        if(!onLeft)
            game.releaseImage(44);
    }

    /**
     * Raises the level by levels, then applies the growthGrade growth per level. The call is ignored
     * at level 50 or above, or when levels is negative.
     */
    public final void advanceLevels(int levels)
    {
        // The cap is checked before levels are added, so one call can go past 50. For example,
        // level 45 plus 10 gives 55.
        if(level >= 50)
            return;
        if(levels < 0)
            return;
        byte startLevel = level;
        CardData card = getCardData(index);
        level += levels;
        char growth;
        // A growth grade other than B, A, D or S leaves the stats unchanged, though the level
        // still rises.
        if((growth = card.growthGrade) == 'B')
        {
            attack += 2 * levels;
            agility += 1 * levels;
            defense += 2 * levels;
            maxHp += 20 * levels;
        } else
        if(growth == 'A')
        {
            attack += 3 * levels;
            agility += 1 * levels;
            defense += 1 * levels;
            maxHp += 20 * levels;
        } else
        if(growth == 'D')
        {
            attack += 1 * levels;
            agility += 1 * levels;
            defense += 3 * levels;
            maxHp += 25 * levels;
        } else
        if(growth == 'S')
        {
            attack += 2 * levels;
            agility += 2 * levels;
            defense += 1 * levels;
            maxHp += 15 * levels;
        }
        // partnerMatches stays true when there is no partner.
        boolean partnerMatches = true;
        if(partner != null)
        {
            if(partner.element != element)
                partnerMatches = false;
            if(partner.element == 5)
                partnerMatches = true;
        }
        // Levels at which the card's level bonuses are unlocked
        byte thresholds[] = {
            3, 6, 12, 18, 24, 30
        };
        for(int j = 0; j < 6; j++)
        {
            // Only thresholds crossed in this call count, that is startLevel < threshold <= level.
            // Going from 1 to 10 unlocks 3 and 6, and a later call from 10 will not apply them
            // again.
            if(startLevel >= thresholds[j] || level < thresholds[j])
                continue;
            // The level-30 bonus needs no partner, a partner of the same element, or a partner of
            // element 5. Since 30 is the last threshold, breaking here ends the loop.
            if(thresholds[j] == 30 && !partnerMatches)
                break;
            short bonus;
            // A high-byte digit '1' to '4' (48 is '0') selects grade slot 0 to 3. Example: 0x3241
            // sets slot 1 to 'A'. A value of 0xff or less is appended as a skill.
            if((bonus = card.levelBonus[j]) == 0)
                continue;
            // High byte holds a grade slot digit, low byte the new grade
            if(bonus > 0xff)
                grades[(bonus >> 8 & 0xff) - 48 - 1] = (char)(bonus & 0xff);
            else
                skills[skillCount++] = bonus;
        }

        clampStats();
        // AP is fixed at 9999 after every level change.
        currentAp = 9999;
        maxAp = 9999;
    }

    public final void draw()
    {
        drawSprites(0, 0);
    }

    /**
     * dx and dy shift the whole sprite, and draw passes 0. fadeOffset moves a left-side sprite
     * further left and a right-side one further right. A left sprite has its right edge at x 100,
     * bottom at y 140, and is drawn mirrored. A right sprite starts at x 140.
     */
    private void drawSprites(int dx, int dy)
    {
        if(onLeft)
        {
            int offsetX = dx - fadeOffset;
            int width = game.images[41].getWidth();
            int height = game.images[41].getHeight();
            drawX = 100 + offsetX - width;
            drawY = 140 + dy - height;
            if(visible)
                game.drawImageMirrored(game.graphics, game.images[41], drawX, drawY);
            drawHitNumber(100 - width / 2 + offsetX, 130 + dy);
            drawStatusIcons(85 + offsetX, 140 - height + dy);
            return;
        }
        int offsetX = dx + fadeOffset;
        int width = game.images[44].getWidth();
        int height = game.images[44].getHeight();
        // A solo monster is centred in a 100-pixel area. Example: width 60 adds 20 to offsetX.
        if(partner == null)
            offsetX += (100 - width) / 2;
        drawX = 140 + offsetX;
        drawY = 140 + dy - height;
        if(visible)
            game.drawImage(game.images[44], drawX, drawY);
        drawHitNumber(140 + width / 2 + offsetX, 130 + dy);
        drawStatusIcons(125 + offsetX, 140 - height + dy);
    }

    public final void onAttack()
    {
        // index is 1-based, so entry index - 1 holds this monster's card.
        char skillGrade = game.monsterDb.monsters[index - 1].skillGrade;
        int skillId;
        do
        {
            skillId = -1;
            // The roll is 1 to 100: the low 8 bits are taken, reduced modulo 100, then 1 is added.
            int roll = (game.rng.nextInt() & 0xff) % 100 + 1;
            if(skillGrade == 'F')
            {
                // Each grade splits the 100 roll values among tiers 1 to 4. For grades D, B and C,
                // a tier-4 roll with no tier-4 skill falls back to skill 45.
                if(roll <= 90)
                    skillId = pickSkill(1);
                else
                    skillId = pickSkill(3);
            } else
            if(skillGrade == 'D')
            {
                if(roll <= 70)
                    skillId = pickSkill(1);
                else
                if(roll <= 85)
                    skillId = pickSkill(2);
                else
                if(roll <= 95)
                    skillId = pickSkill(3);
                else
                if((skillId = pickSkill(4)) == -1)
                    skillId = 45;
            } else
            if(skillGrade == 'B')
            {
                if(roll <= 50)
                    skillId = pickSkill(1);
                else
                if(roll <= 65)
                    skillId = pickSkill(2);
                else
                if(roll <= 95)
                    skillId = pickSkill(3);
                else
                if((skillId = pickSkill(4)) == -1)
                    skillId = 45;
            } else
            if(skillGrade == 'C')
            {
                if(roll <= 40)
                    skillId = pickSkill(1);
                else
                if(roll <= 60)
                    skillId = pickSkill(2);
                else
                if(roll <= 80)
                    skillId = pickSkill(3);
                else
                if((skillId = pickSkill(4)) == -1)
                    skillId = 45;
            }
            // With a partner, skills 45 and 7 are rejected. Solo, skills 29 and 31 are rejected. A
            // rejected or missing skill leaves -1, and the loop rolls again.
            if(partner != null)
            {
                if(skillId == 45)
                    skillId = -1;
                if(skillId == 7)
                    skillId = -1;
            } else
            {
                if(skillId == 29)
                    skillId = -1;
                if(skillId == 31)
                    skillId = -1;
            }
        } while(skillId == -1);
        setSkill((short)skillId);
    }

    /**
     * Scans every skill once from a random start (0 to 15, reduced modulo skillCount), wrapping
     * around. Returns the first skill whose tier equals tier, or -1 if there is none.
     */
    private int pickSkill(int tier)
    {
        // The start slot comes from the low 4 bits, 0 to 15, reduced modulo skillCount. With 3
        // skills, a raw value of 7 starts at slot 1.
        int slot = (game.rng.nextInt() & 0xf) % skillCount;
        for(int k = 0; k < skillCount; k++)
        {
            // Skill ids are 1-based indexes into the command table.
            if(tier == game.monsterDb.commands[skills[slot] - 1].tier)
                return skills[slot];
            slot = (slot + 1) % skillCount;
        }

        return -1;
    }

    /**
     * Skills aimed at the opponent give actionType 2 when the opposing group has no active unit.
     * They also give 2 on a coin flip when that group has no shield and the skill's effect is not
     * 13. Otherwise they give 3. Any other skill gives 0.
     */
    public final void onDefeat()
    {
        copyFromPartner();
        // leader is cast to UnitGroup and treated as the opposing group.
        UnitGroup opponent = (UnitGroup)leader;
        if(skill.targetsOpponent == 1)
        {
            if(!opponent.hasActive())
            {
                actionType = 2;
                return;
            }
            if((game.rng.nextInt() & 1) != 0 && !opponent.hasShield && skill.effect != 13)
            {
                actionType = 2;
                return;
            }
            actionType = 3;
            return;
        }
        actionType = 0;
    }

    public final void drawImages(Image groupPanel, Image monsterPanel)
    {
        // The monster panel is drawn at a fixed position, with current HP printed to its right.
        game.drawImage(monsterPanel, 126, 144);
        drawNumber(currentHp, 228, 150);
    }

    public final void drawStats()
    {
        game.graphics.setColor(0);
        // The heading reads as the name, then " Lv", then the level.
        game.drawTextLeft(new StringBuffer(String.valueOf(new StringBuffer(String.valueOf(label)).append(" Lv").toString())).append(level).toString(), 119, 14);
        // element is 1-based.
        game.drawTextLeft(new StringBuffer("\u5c5e\u6027").append(game.monsterDb.elements[-1 + element]).toString(), 119, 30);
        game.drawTextLeft(new StringBuffer("HP").append(maxHp).toString(), 119, 46);
        game.drawTextLeft(new StringBuffer("\u653b\u51fb").append(attack).toString(), 119, 62);
        game.drawTextLeft(new StringBuffer(" \u56de\u907f").append(agility).toString(), 119, 78);
        game.drawTextLeft(new StringBuffer("\u9632\u5fa1").append(defense).toString(), 119, 94);
        String expText = new StringBuffer(String.valueOf(new StringBuffer("\u7ecf\u9a8c ").append(exp).toString())).append("/").toString();
        // When requiredExp returns -1, dashes are shown in place of a target value.
        if(requiredExp() != -1)
            expText = new StringBuffer(String.valueOf(expText)).append(requiredExp()).toString();
        else
            expText = new StringBuffer(String.valueOf(expText)).append("----").toString();
        game.drawTextLeft(expText, 119, 110);
        String elementNames = "";
        String gradeMarks = "";
        // The row of four element names is built alongside a row of grade marks. Only grades A, B
        // and C add a mark.
        for(int i = 0; i < 4; i++)
        {
            elementNames = new StringBuffer(String.valueOf(elementNames)).append(game.monsterDb.elements[i]).toString();
            if(grades[i] == 'A')
                gradeMarks = new StringBuffer(String.valueOf(gradeMarks)).append("\u25ce").toString();
            else
            if(grades[i] == 'B')
                gradeMarks = new StringBuffer(String.valueOf(gradeMarks)).append("\u25cb").toString();
            else
            if(grades[i] == 'C')
                gradeMarks = new StringBuffer(String.valueOf(gradeMarks)).append("\u25b3").toString();
        }

        game.drawText(elementNames, 179, 152);
        game.drawText(gradeMarks, 179, 168);
    }

    /**
     * Parent state is written first, then all 10 skill slots, then the count. load reads them back
     * in the same order.
     */
    public final void save(RecordStore store)
    {
        super.save(store);
        game.saveShorts(skills, 10);
        game.stream.writeInt(skillCount);
    }

    public final void load(RecordStore store)
    {
        super.load(store);
        game.loadShorts(skills, 10);
        skillCount = game.stream.readInt();
    }

    public final int getDropExp()
    {
        // Example: level 10 with expPerLevel 5 gives 50. Gold is computed the same way.
        return level * game.monsterDb.monsters[index - 1].expPerLevel;
    }

    public final int getDropGold()
    {
        return level * game.monsterDb.monsters[index - 1].goldPerLevel;
    }

    public final int getDropItem()
    {
        CardData card = game.monsterDb.monsters[index - 1];
        // The roll is 0 to 99, so a dropChance of 30 returns dropItem on 31 of 100 values.
        if((game.rng.nextInt() & 0xff) % 100 <= card.dropChance)
            return card.dropItem;
        else
            return -1;
    }

    public final boolean isBoss()
    {
        return true;
    }

    /**
     * The skill array has 10 slots, the same count that save and load use.
     */
    public Monster(BattleCanvas2 game)
    {
        super(game);
        this.game = game;
        skills = new short[10];
        reset();
    }

    /**
     * Only the first skillCount entries are valid skill ids.
     */
    public short skills[];
    public int skillCount;
}
