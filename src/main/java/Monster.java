import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Monster extends BattleUnit
{

    public final void reset()
    {
        super.reset();
        itemCount = 0;
        boss = true;
    }

    /**
     * Starts a solo battle: no partner, so the monster is placed on the right side.
     */
    public final boolean startBattle(byte byte0, int i)
    {
        return setupBattle(byte0, i, null);
    }

    /**
     * i is the target level. Stats start from the card at level 1 and grow by i - 1 levels.
     */
    public final boolean setupBattle(byte byte0, int i, UnitGroup group)
    {
        CardData carddata = getCardData(byte0);
        // Clear state before filling it, since reset() empties the item list and this method
        // appends to it.
        reset();
        partner = group;
        index = byte0;
        targetIndex = carddata.tier;
        label = carddata.name;
        rank = carddata.category;
        maxHp = carddata.stats[3];
        maxAp = 9999;
        attack = (byte)carddata.stats[0];
        defense = (byte)carddata.stats[2];
        agility = (byte)carddata.stats[1];
        level = 1;
        restoreFully();
        // The monster is on the left only when it has a partner group that is on the left.
        onLeft = true;
        if(group == null)
            onLeft = false;
        else
        if(!group.onLeft)
            onLeft = false;
        for(int j = 0; j < 4; j++)
            grades[j] = carddata.grades[j];

        // Bonus entries of -1 or 0 are skipped. One setup appends at most 3 entries here and 6 in
        // advanceLevels, so 9 fit in the 10 item slots.
        for(int k = 0; k < 3; k++)
            if(carddata.bonuses[k] != -1 && carddata.bonuses[k] != 0)
                items[itemCount++] = carddata.bonuses[k];

        advanceLevels(i - 1);
        // Refill after growth so current values match the raised maxima.
        restoreFully();
        return true;
    }

    public final void playSound()
    {
        if(onLeft)
            game.loadImage(41, targetIndex);
        else
            game.loadImage(44, targetIndex);
    }

    public final void playIdleSound()
    {
        if(!onLeft)
            game.releaseImage(44);
    }

    /**
     * Adds i levels, then applies the gradeA growth per level. The call is ignored at level 50 or
     * above, or when i is negative.
     */
    public final void advanceLevels(int i)
    {
        if(level >= 50)
            return;
        if(i < 0)
            return;
        byte byte0 = level;
        CardData carddata = getCardData(index);
        level += i;
        char c;
        if((c = carddata.gradeA) == 'B')
        {
            attack += 2 * i;
            agility += 1 * i;
            defense += 2 * i;
            maxHp += 20 * i;
        } else
        if(c == 'A')
        {
            attack += 3 * i;
            agility += 1 * i;
            defense += 1 * i;
            maxHp += 20 * i;
        } else
        if(c == 'D')
        {
            attack += 1 * i;
            agility += 1 * i;
            defense += 3 * i;
            maxHp += 25 * i;
        } else
        if(c == 'S')
        {
            attack += 2 * i;
            agility += 2 * i;
            defense += 1 * i;
            maxHp += 15 * i;
        }
        boolean flag = true;
        if(partner != null)
        {
            if(partner.rank != rank)
                flag = false;
            if(partner.rank == 5)
                flag = true;
        }
        // Levels at which the card's level bonuses are unlocked
        byte abyte0[] = {
            3, 6, 12, 18, 24, 30
        };
        // A threshold unlocks only when it is crossed in this call (old level below it, new level
        // at or above it). Example: going from level 1 to level 12 unlocks 3, 6 and 12.
        for(int j = 0; j < 6; j++)
        {
            if(byte0 >= abyte0[j] || level < abyte0[j])
                continue;
            // The level-30 bonus needs no partner, a partner of the same rank, or a partner of
            // rank 5. Since 30 is the last threshold, breaking here ends the loop.
            if(abyte0[j] == 30 && !flag)
                break;
            short word0;
            // A high-byte digit '1' to '4' (48 is '0') selects grade slot 0 to 3. Example: 0x3241
            // sets slot 1 to 'A'. A value of 0xff or less is appended as an item.
            if((word0 = carddata.levelBonus[j]) == 0)
                continue;
            // High byte holds a grade slot digit, low byte the new grade
            if(word0 > 0xff)
                grades[(word0 >> 8 & 0xff) - 48 - 1] = (char)(word0 & 0xff);
            else
                items[itemCount++] = word0;
        }

        // AP is forced to 9999 after clamping.
        clampStats();
        currentAp = 9999;
        maxAp = 9999;
    }

    public final void onTurnStart()
    {
        drawSprites(0, 0);
    }

    private void drawSprites(int i, int j)
    {
        if(onLeft)
        {
            int k = i - fadeOffset;
            int l = game.images[41].getWidth();
            int i1 = game.images[41].getHeight();
            tempX = 100 + k - l;
            tempY = 140 + j - i1;
            if(visible)
                game.drawImageFull(game.graphics, game.images[41], tempX, tempY);
            drawHitIcon(100 - l / 2 + k, 130 + j);
            drawStatusIcons(85 + k, 140 - i1 + j);
            return;
        }
        int k = i + fadeOffset;
        int l = game.images[44].getWidth();
        int i1 = game.images[44].getHeight();
        // A solo monster is centred in a 100-pixel area. Example: width 60 adds 20 to k.
        if(partner == null)
            k += (100 - l) / 2;
        tempX = 140 + k;
        tempY = 140 + j - i1;
        if(visible)
            game.drawImage(game.images[44], tempX, tempY);
        drawHitIcon(140 + l / 2 + k, 130 + j);
        drawStatusIcons(125 + k, 140 - i1 + j);
    }

    /**
     * Rerolls until a usable index comes out. 45 replaces a failed tier-4 pick. With a partner, 45
     * and 7 are rejected; without one, 29 and 31 are rejected.
     */
    public final void onAttack()
    {
        char c = game.monsterDb.monsters[index - 1].gradeB;
        int i;
        do
        {
            i = -1;
            // The roll is 1 to 100. Example: for 'F', rolls up to 90 pick tier 1 and the rest pick
            // tier 3.
            int j = (game.rng.nextInt() & 0xff) % 100 + 1;
            if(c == 'F')
            {
                if(j <= 90)
                    i = pickSkillIndex(1);
                else
                    i = pickSkillIndex(3);
            } else
            if(c == 'D')
            {
                if(j <= 70)
                    i = pickSkillIndex(1);
                else
                if(j <= 85)
                    i = pickSkillIndex(2);
                else
                if(j <= 95)
                    i = pickSkillIndex(3);
                else
                if((i = pickSkillIndex(4)) == -1)
                    i = 45;
            } else
            if(c == 'B')
            {
                if(j <= 50)
                    i = pickSkillIndex(1);
                else
                if(j <= 65)
                    i = pickSkillIndex(2);
                else
                if(j <= 95)
                    i = pickSkillIndex(3);
                else
                if((i = pickSkillIndex(4)) == -1)
                    i = 45;
            } else
            if(c == 'C')
            {
                if(j <= 40)
                    i = pickSkillIndex(1);
                else
                if(j <= 60)
                    i = pickSkillIndex(2);
                else
                if(j <= 80)
                    i = pickSkillIndex(3);
                else
                if((i = pickSkillIndex(4)) == -1)
                    i = 45;
            }
            if(partner != null)
            {
                if(i == 45)
                    i = -1;
                if(i == 7)
                    i = -1;
            } else
            {
                if(i == 29)
                    i = -1;
                if(i == 31)
                    i = -1;
            }
        } while(i == -1);
        setSkill((short)i);
    }

    /**
     * Scans every item once from a random start (0 to 15, reduced modulo itemCount), wrapping
     * around. Returns the first item whose element equals i, or -1 if there is none.
     */
    private int pickSkillIndex(int i)
    {
        int j = (game.rng.nextInt() & 0xf) % itemCount;
        for(int k = 0; k < itemCount; k++)
        {
            if(i == game.monsterDb.commands[items[j] - 1].tier)
                return items[j];
            j = (j + 1) % itemCount;
        }

        return -1;
    }

    public final void onDefeat()
    {
        copyFromPartner();
        UnitGroup unitgroup = (UnitGroup)leader;
        if(skill.gradeA == 1)
        {
            if(!unitgroup.hasActive())
            {
                actionType = 2;
                return;
            }
            if((game.rng.nextInt() & 1) != 0 && !unitgroup.hasShield && skill.height != 13)
            {
                actionType = 2;
                return;
            }
            actionType = 3;
            return;
        }
        actionType = 0;
    }

    public final void drawImages(Image image, Image image1)
    {
        game.drawImage(image1, 126, 144);
        drawNumber(currentHp, 228, 150);
    }

    public final void drawStats()
    {
        game.graphics.setColor(0);
        game.drawTextLeft(new StringBuffer(String.valueOf(new StringBuffer(String.valueOf(label)).append(" Lv").toString())).append(level).toString(), 119, 14);
        // rank is 1-based.
        game.drawTextLeft(new StringBuffer(String.valueOf("\u5c5e\u6027")).append(game.monsterDb.elements[-1 + rank]).toString(), 119, 30);
        game.drawTextLeft(new StringBuffer(String.valueOf("HP")).append(maxHp).toString(), 119, 46);
        game.drawTextLeft(new StringBuffer(String.valueOf("\u653b\u51fb")).append(attack).toString(), 119, 62);
        game.drawTextLeft(new StringBuffer(String.valueOf(" \u56de\u907f")).append(agility).toString(), 119, 78);
        game.drawTextLeft(new StringBuffer(String.valueOf("\u9632\u5fa1")).append(defense).toString(), 119, 94);
        String s1 = new StringBuffer(String.valueOf(new StringBuffer(String.valueOf("\u7ecf\u9a8c ")).append(exp).toString())).append("/").toString();
        if(requiredExp() != -1)
            s1 = new StringBuffer(String.valueOf(s1)).append(requiredExp()).toString();
        else
            s1 = new StringBuffer(String.valueOf(s1)).append("----").toString();
        game.drawTextLeft(s1, 119, 110);
        String s = "";
        String s2 = "";
        for(int i = 0; i < 4; i++)
        {
            s = new StringBuffer(String.valueOf(s)).append(game.monsterDb.elements[i]).toString();
            // Grades other than A, B and C add no symbol.
            if(grades[i] == 'A')
                s2 = new StringBuffer(String.valueOf(s2)).append("\u25ce").toString();
            else
            if(grades[i] == 'B')
                s2 = new StringBuffer(String.valueOf(s2)).append("\u25cb").toString();
            else
            if(grades[i] == 'C')
                s2 = new StringBuffer(String.valueOf(s2)).append("\u25b3").toString();
        }

        game.drawText(s, 179, 152);
        game.drawText(s2, 179, 168);
    }

    /**
     * Write order (base data, 10 shorts, count) must match load().
     */
    public final void save(RecordStore recordstore)
    {
        super.save(recordstore);
        game.saveShorts(items, 10);
        game.stream.writeInt(itemCount);
    }

    public final void load(RecordStore recordstore)
    {
        super.load(recordstore);
        game.loadShorts(items, 10);
        itemCount = game.stream.readInt();
    }

    public final int getDropExp()
    {
        // index is 1-based into cards.
        return level * game.monsterDb.monsters[index - 1].power;
    }

    public final int getMaxDamage()
    {
        return level * game.monsterDb.monsters[index - 1].range;
    }

    public final int getCostOverride()
    {
        CardData carddata = game.monsterDb.monsters[index - 1];
        // The roll is 0 to 99, so a speed of 30 returns cost on 31 of 100 values.
        if((game.rng.nextInt() & 0xff) % 100 <= carddata.speed)
            return carddata.cost;
        else
            return -1;
    }

    public final boolean isBoss()
    {
        return true;
    }

    public Monster(BattleCanvas2 battlecanvas2)
    {
        super(battlecanvas2);
        game = battlecanvas2;
        items = new short[10];
        reset();
    }

    public short items[];
    public int itemCount;
}
