/*
 * Runs the player's side of a battle: a party of units inherited from UnitGroup, gold, per-item
 * counts, two bit masks, and per-monster stat arrays that hold units stashed out of the party.
 * handleInput moves through up to five top options, where left and right pick a command and up and
 * down move a ListCursor inside the item or member submenu. A confirmed command is passed to
 * setSkill and makes handleInput return true. chooseTargetType then sets actionType from that
 * command's effect category, and drawFacing draws the result. save and load stream every field in
 * one fixed sequence.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class BattleMenu extends UnitGroup
{
	// Stats of released monsters, indexed by monster index - 1
	public byte[] storedLevel;
	public byte[] storedAttack;
	public byte[] storedAgility;
	public byte[] storedDefense;
	public int[] storedMaxHp;
	public int[] storedExp;
	/**
	 * Starts at 100 on reset; addGold caps it at 99999999.
	 */
	public int gold;
	// One bit per unlocked slot (bits 0..3)
	public byte unlockedSlots;
	/**
	 * Bit element-1 is set by unlock; the value 31 means bits 0..4 are all set.
	 */
	public byte learnedMask;
	/**
	 * Count per item id, stored at id-1; addItemCount stops each count at 9.
	 */
	public byte[] itemCounts;
	/**
	 * Written only by checkCapture; canUseSkill requires it for effect category 16.
	 */
	public boolean canCapture;
	public MapWalker walker;
	/**
	 * drawAt shows images[38] when this is 0 and images[39] for any other value.
	 */
	public int selectedRow;
	/**
	 * Set by openMenu. In mode 0 every command passes canUseSkill, items are checked against
	 * fieldUse, and fire on options 0 and 1 does nothing. Mode 1 blocks categories 14 and 16 and
	 * the item option.
	 */
	private byte mode;
	private boolean hasItems;
	public ListCursor cursor;
	/**
	 * 5 in mode 0, which adds option 4, and 4 in every other mode.
	 */
	private byte optionCount;
	/**
	 * Upper bound for subIndex: 4 on option 0, or the active member's skillCount on option 1.
	 */
	private byte subOptionCount;
	public short menuIndex;
	/**
	 * On option 0 this is added to 46 to form a command id, so four entries give ids 46..49; on
	 * option 1 it indexes the active member's skills.
	 */
	private short subIndex;
	public boolean inSubmenu;

	public BattleMenu(BattleCanvas2 game)
	{
		super(game);
		// Forty entries for monster indexes 1..40, each stored at index-1.
		storedLevel = new byte[40];
		storedAttack = new byte[40];
		storedAgility = new byte[40];
		storedDefense = new byte[40];
		storedMaxHp = new int[40];
		storedExp = new int[40];
		// Eighteen entries for item ids 1..18.
		itemCounts = new byte[18];
		// reset runs here while walker is still null.
		reset();
		walker = new MapWalker(game);
	}

	public final void reset()
	{
		// The inherited party state is cleared before this class's own fields.
		super.reset();

		selectedRow = 0;
		gold = 100;
		unlockedSlots = 0;
		learnedMask = 0;

		for(int index = 0; index < 18; ++index)
			itemCounts[index] = 0;

		for(int index = 0; index < 40; ++index)
		{
			storedLevel[index] = 0;
			storedAttack[index] = 0;
			storedAgility[index] = 0;
			storedDefense[index] = 0;
			storedMaxHp[index] = 0;
			storedExp[index] = 0;
		}
	}

	public final boolean begin(boolean isLeft, int slot)
	{
		// reset runs first, so any stashed stats, items and gold from an earlier battle are gone
		// before setupTurn runs; this method always returns true.
		reset();
		setupTurn(isLeft, slot);
		return true;
	}

	public final void loadImages()
	{
		// Slots 20 and 21 are fixed. Slots 38 and 39 take the side's pair: 84 and 85 for the left
		// side, 86 and 87 for the right.
		game.loadImage(20, 79);
		game.loadImage(21, 80);
		game.loadImage(38, imageId);
		game.loadImage(39, imageId + 1);

		if(imageId == 84)
			game.loadImage(22, 81);

		if(imageId == 86)
			game.loadImage(22, 82);

		// Slot 40 is the same base image recoloured by the element palette.
		game.images[40] = game.loadImageWithPalette(83, element);

		if(activeIndex != -1)
		{
			if(members[activeIndex] != null)
			{
				// hasShield is cleared before the active member loads its images.
				hasShield = false;
				members[activeIndex].loadImages();
			}
		}
	}

	public final void releaseImages()
	{
		// Slots 20 and 21 are left loaded; only the side-dependent slots are freed.
		game.releaseImage(38);
		game.releaseImage(39);
		game.releaseImage(40);
		game.releaseImage(22);

		if(activeIndex != -1)
			members[activeIndex].releaseImages();
	}

	public final void draw()
	{
		drawAt(0, 0);
	}

	/**
	 * drawX and drawY keep the panel origin (x - offsetX, y + 80) even when the panel is not
	 * visible.
	 */
	public final void drawAt(int x, int y)
	{
		int baseX = x - fadeOffset;

		// The active member is drawn first, so the panel is painted over it.
		if(activeIndex != -1)
			members[activeIndex].draw();

		// drawX and drawY are updated even when the panel is hidden.
		drawX = baseX;
		drawY = 80 + y;

		if(visible)
		{
			if(selectedRow == 0)
				game.drawImageMirrored(game.graphics, game.images[38], baseX, 80 + y);
			else
				game.drawImageMirrored(game.graphics, game.images[39], baseX, 80 + y);

			game.drawImageMirrored(game.graphics, game.images[40], 6 + baseX, 90 + y);
		}

		// The hit number and status icons are drawn whether or not the panel is visible.
		drawHitNumber(30 + baseX, 130 + y);
		drawStatusIcons(45 + baseX, 65 + y);
	}

	public final void setupTurn(boolean isLeft, int slot)
	{
		// Clears every slot bit at the start of each turn setup.
		unlockedSlots = 0;

		if(isLeft)
			imageId = 84;
		else
			imageId = 86;

		// Kept as a 1-based value: drawStats reads elements[element-1], and unlock sets bit
		// element-1.
		this.element = (byte)slot;

		// The count is copied first because stashUnit removes a member on each pass. Each pass
		// stashes whatever unit is at position 0 after the previous removal, so three members take
		// three passes on position 0.
		int count = memberCount;
		for(int i = 0; i < count; ++i)
			stashUnit(memberAt(0).index, 0);
	}

	public final void drawFrame(Image image)
	{
		game.drawImage(image, 0, 172);
		drawNumber(gold, 102, 178);
	}

	public final void drawStats()
	{
		game.graphics.setColor(0);

		String title = new StringBuffer("\u7f57\u8fbe").append(" Lv").toString();
		// The stat lines are 16 pixels apart, starting at y 14 and going down to y 126.
		game.drawTextLeft(new StringBuffer(String.valueOf(title)).append(level).toString(), 119, 14);
		game.drawTextLeft(new StringBuffer("\u5c5e\u6027").append(game.monsterDb.elements[-1 + element]).toString(), 119, 30);
		String hpText = new StringBuffer("HP").append(maxHp).toString();
		String hpMpText = new StringBuffer(String.valueOf(hpText)).append("MP").toString();
		game.drawTextLeft(new StringBuffer(String.valueOf(hpMpText)).append(maxAp).toString(), 119, 46);
		game.drawTextLeft(new StringBuffer("\u653b\u51fb").append(attack).toString(), 119, 62);
		game.drawTextLeft(new StringBuffer(" \u56de\u907f").append(agility).toString(), 119, 78);
		game.drawTextLeft(new StringBuffer("\u9b54\u529b").append(magic).toString(), 119, 94);
		game.drawTextLeft(new StringBuffer(" \u9632\u5fa1").append(defense).toString(), 119, 110);

		String expPrefix = new StringBuffer("\u7ecf\u9a8c ").append(exp).toString();
		String expSlash = new StringBuffer(String.valueOf(expPrefix)).append("/").toString();
		String expText;

		// When requiredExp returns -1, a dashed placeholder is shown in place of the next-level
		// total.
		if(requiredExp() != -1)
			expText = new StringBuffer(String.valueOf(expSlash)).append(requiredExp()).toString();
		else
			expText = new StringBuffer(String.valueOf(expSlash)).append("----").toString();

		game.drawTextLeft(expText, 119, 126);

		// Each set bit draws sprite 32+bit at x 133+20*bit. For example, the bit with value 4 is
		// bit 2, so sprite 34 is drawn at x 173.
		if((unlockedSlots & 1) != 0)
			game.drawSprite(32, 133, 142);

		if((unlockedSlots & 2) != 0)
			game.drawSprite(33, 153, 142);

		if((unlockedSlots & 4) != 0)
			game.drawSprite(34, 173, 142);

		if((unlockedSlots & 8) != 0)
			game.drawSprite(35, 193, 142);
	}

	public final int applyItem(int itemId)
	{
		// This is a linear search, and only the first place whose rank equals itemId is used.
		for(int index = 0; index < game.monsterDb.placeCount; ++index)
		{
			if(game.monsterDb.places[index].rank == itemId)
			{
				byte slot = game.monsterDb.places[index].slotNumber;
				// Slot numbers are 1-based, and the shift binds after the subtraction, so slot 3
				// sets bit 2 (value 4).
				unlockedSlots |= 1 << slot - 1;

				return slot;
			}
		}

		// 0 means no place matched, and in that case no bit changes.
		return 0;
	}

	public final boolean isItemApplied(int itemId)
	{
		for(int index = 0; index < game.monsterDb.placeCount; ++index)
		{
			if(game.monsterDb.places[index].rank == itemId)
			{
				byte slot = game.monsterDb.places[index].slotNumber;

				// Uses the same lookup as applyItem, then tests the bit for that place's slot.
				if((unlockedSlots >> slot - 1 & 1) != 0)
					return true;

				return false;
			}
		}

		return false;
	}

	public final int countUnlocked()
	{
		int count = 0;

		// Only bits 0..3 are counted, which matches the four slot sprites in drawStats.
		for(int index = 0; index < 4; ++index)
		{
			if((unlockedSlots >> index & 1) != 0)
				++count;
		}

		return count;
	}

	public final int addItemCount(int index)
	{
		// itemId is 1-based. The method returns -1 when no item is given or the count is already
		// 9. For example, a count of 9 at itemCounts[2] makes addItemCount(3) return -1 and leave
		// the count unchanged.
		if(index == -1 || itemCounts[index - 1] == 9)
			return -1;

		itemCounts[index - 1] += 1;

		return index;
	}

	public final void checkCapture(BattleUnit unit)
	{
		// The flag is cleared first, so every early return leaves capture off.
		canCapture = false;

		// Only units for which isBoss returns true can be captured.
		if(!unit.isBoss())
			return;

		int index = unit.index;

		// A party of four members blocks capture.
		if(memberCount == 4)
			return;

		// Capture only works below a tenth of the maximum HP
		if(unit.currentHp > unit.maxHp / 10)
			return;

		// A non-zero stored level means this monster index is already stashed.
		if(storedLevel[index - 1] != 0)
			return;

		canCapture = true;

		// Capture is also refused if a party member already has the same monster index.
		for(int i = 0; i < memberCount; ++i)
		{
			if(memberAt(i).index == index)
				canCapture = false;
		}
	}

	public final void openMenu(int kind)
	{
		mode = (byte)kind;
		optionCount = 4;

		// The fifth option, option 4, exists only for kind 0.
		if(kind == 0)
			optionCount = 5;

		subOptionCount = 4;
		resetMenu();
	}

	public final void resetMenu()
	{
		menuIndex = 0;
		subIndex = 0;
		subOptionCount = 4;
		refreshCursor();
	}

	/**
	 * Leaves any submenu; hasItems is false when the cursor finds no items to list.
	 */
	public final void refreshCursor()
	{
		inSubmenu = false;
		hasItems = true;
		// The cursor's list is rebuilt from itemCounts, and an empty list disables the item
		// option.
		cursor.setNonEmpty(itemCounts, game.monsterDb.itemCount);

		if(cursor.isEmpty())
			hasItems = false;

		// If the active member cannot act, the menu is moved off the skill option so that option 1
		// is never left showing.
		if(!canAct() && menuIndex == 1)
		{
			menuIndex = 0;
			subIndex = 0;
			subOptionCount = 4;
		}

		popupText = "";
	}

	public final boolean handleInput()
	{
		// Each flag is true only when keyState returns 1 for that key. Key 61 is read as back, and
		// the other directions also accept a number-key code.
		boolean backKey = (game.keyState(61) == 1);
		boolean fireKey = ((game.keyState(Canvas.FIRE) == 1) || (game.keyState(Canvas.KEY_NUM5) == 1));
		boolean upKey = ((game.keyState(Canvas.UP) == 1) || (game.keyState(Canvas.KEY_NUM2) == 1));
		boolean downKey = ((game.keyState(Canvas.DOWN) == 1) || (game.keyState(Canvas.KEY_NUM8) == 1));
		boolean leftKey = ((game.keyState(Canvas.LEFT) == 1) || (game.keyState(Canvas.KEY_NUM4) == 1));
		boolean rightKey = ((game.keyState(Canvas.RIGHT) == 1) || (game.keyState(Canvas.KEY_NUM6) == 1));

		// Up and down change the top option only outside a submenu, and they reset subIndex so
		// an old index never reads the new option's list.
		if(!inSubmenu && (upKey || downKey))
		{
			subIndex = 0;
			popupText = "";

			if(upKey)
			{
				--menuIndex;
				// Going up from option 0 wraps to the last option, which is 4 when there are five
				// options.
				if(menuIndex < 0)
					menuIndex = (short)(optionCount - 1);
			}
			else
			{
				// With five options, going down from option 4 wraps to 0.
				menuIndex = (short)((menuIndex + 1) % optionCount);
			}

			if(menuIndex == 0)
				subOptionCount = 4;
			else if(menuIndex == 1)
			{
				// When the active member cannot act, subOptionCount keeps its old value.
				if(canAct())
					subOptionCount = (byte)activeMember().skillCount;
			}
		}

		// Left and right move subIndex only on options 0 and 1.
		if(menuIndex == 0 || menuIndex == 1)
		{
			if(leftKey)
			{
				--subIndex;
				// Going left from 0 wraps to subOptionCount-1, for example from 0 to 3 when there
				// are four entries.
				if(subIndex < 0)
					subIndex = (byte)(subOptionCount - 1);
			}
			else if(rightKey)
			{
				subIndex = (byte)((subIndex + 1) % subOptionCount);
			}
			else if(fireKey && mode != 0)
			{
				if(menuIndex == 0)
				{
					// Option 0 uses the fixed command ids 46 and up.
					if(canUseSkill(46 + subIndex))
					{
						setSkill((short)(46 + subIndex));
						return true;
					}
				}
				else
				{
					// These checks return false before any skill array is indexed.
					if(!canAct())
						return false;
					if(!hasActive())
						return false;

					short skillId = activeMember().skills[subIndex];

					if(canUseSkill(skillId))
					{
						setSkill(skillId);
						return true;
					}
				}
			}
		}
		else if(menuIndex == 2 || menuIndex == 3)
		{
			if(!inSubmenu)
			{
				if(fireKey)
				{
					// Opens only when the item list is non-empty and the mode is not 1, the same
					// conditions drawMenu shows in red.
					if(menuIndex == 2 && hasItems && mode != 1)
					{
						// The cursor is refilled from the current counts and moved back to its
						// start.
						cursor.setNonEmpty(itemCounts, game.monsterDb.itemCount);
						cursor.reset();
						inSubmenu = true;
					}
					else if(menuIndex == 3 && memberCount != 0)
					{
						// The cursor switches to the party list for the member submenu.
						cursor.setMembers(members, memberCount);
						cursor.reset();
						inSubmenu = true;
					}
				}
			}
			else if(upKey)
			{
				cursor.up();
			}
			else if(downKey)
			{
				cursor.down();
			}
			else if(backKey)
			{
				// Back closes the submenu without choosing anything.
				inSubmenu = false;
			}
			else if(fireKey)
			{
				if(menuIndex == 2)
				{
					// The selected value is a 1-based item id.
					int itemId = cursor.selected();

					if(canUseItem(itemId))
					{
						ItemData item = game.monsterDb.items[-1 + itemId];
						// One unit of the item is used up before its command is handed to
						// setSkill.
						itemCounts[-1 + itemId] -= 1;
						setSkill(item.commandId);
						inSubmenu = false;

						return true;
					}
				}
				else
				{
					// The cursor's absolute position is used as the member index.
					int memberIndex = cursor.position;
					// The active member and dead members cannot be picked.
					if(activeIndex != memberIndex)
					{
						if(members[memberIndex].isAlive())
						{
							// The swap returns false, so it is not reported as a chosen command.
							selectIndex(memberIndex);
							hasShield = false;
							members[activeIndex].loadImages();
							popupText = new StringBuffer(String.valueOf(activeMember().label)).append("!").toString();
							inSubmenu = false;
							return false;
						}
					}
				}
			}
		}

		return false;
	}

	private static void drawIcon(int index, int x, int y)
	{
		// Sheet 3 is a strip of 12x12 icons, and index selects the frame at x = index*12; for
		// example, index 2 reads from x 24.
		BattleCanvas2.drawSpriteClipped(3, x, y, 12, 12, index * 12, 0);
	}

	public final void drawMenu(Image image)
	{
		drawIcon(0, 6, 202);
		drawIcon(1, 6, 216);
		game.graphics.setColor(0);

		if(menuIndex == 0)
		{
			game.graphics.setColor(0);

			game.drawText("\u7f57\u8fbe", 44, 215);
			drawIcon(2, 66, 202);
			drawIcon(3, 212, 202);

			// Red (0xFF0000) marks a command that canUseSkill would reject.
			if(!canUseSkill(46 + subIndex))
				game.graphics.setColor(16711680);

			// Commands are stored by id-1.
			GameInfo info = game.monsterDb.commands[46 + subIndex - 1];
			String description = describeEffect(info);

			game.drawText(info.name, 145, 208);
			game.drawText(description, 145, 224);
		}
		else if(menuIndex == 1)
		{
			game.graphics.setColor(0);

			if(!canAct())
				game.graphics.setColor(16711680);

			game.drawText("\u5e7b\u517d", 44, 215);

			if(canAct())
			{
				drawIcon(2, 81, 202);
				drawIcon(3, 197, 202);

				short skillId = activeMember().skills[subIndex];
				if(!canUseSkill(skillId))
					game.graphics.setColor(16711680);

				GameInfo info;
				String description = describeEffect(info = game.monsterDb.commands[skillId - 1]);

				game.drawText(info.name, 145, 208);
				game.drawText(description, 145, 224);
			}
		}
		else if(menuIndex == 2)
		{
			// Red here follows the same rule that stops handleInput from opening the item submenu.
			if((mode == 1) || !hasItems)
				game.graphics.setColor(16711680);

			game.drawText("\u9053\u5177", 44, 215);

			// Outside mode 0 the hint takes two lines; in mode 0 it takes one line centred at y
			// 215.
			if(mode != 0)
			{
				game.drawText("\u9009\u62e9\u4f7f\u7528\u7684\u9053\u5177", 160, 208);
				game.drawText("\u65f6\u95f43", 160, 224);
			}
			else
			{
				game.drawText("\u9009\u62e9\u4f7f\u7528\u7684\u9053\u5177", 160, 215);
			}

			if(inSubmenu)
			{
				game.drawImage(image, 118, 110);

				int itemId;
				// A selected value of 0 means nothing is selected, so no description box is drawn.
				if((itemId = cursor.selected()) != 0)
				{
					ItemData item = game.monsterDb.items[-1 + itemId];
					game.drawSprite(19, 187, 95);
					game.drawSprite(18, 107, 50);
					game.graphics.setColor(0);
					game.drawTextLeft(item.descriptions[0], 112, 65);
					game.drawTextLeft(item.descriptions[1], 112, 85);
				}

				game.graphics.setColor(57311);
				// The highlight bar is 18 pixels tall and is drawn at y 115 + row*18.
				game.graphics.fillRect(122, 115 + cursor.row() * 18, 112, 18);

				// Lists the four items of the page the cursor is on
				byte[] entries = cursor.entries;
				// position / 4 * 4 is the first entry of the cursor's page, so position 6 starts
				// at 4; a 0 in entries ends the list early. Rows are 18 pixels apart from y 127.
				for(int index = 0; index < 4 && entries[index + cursor.position / 4 * 4] != 0; ++index)
				{
					ItemData item = game.monsterDb.items[-1 + entries[index + cursor.position / 4 * 4]];

					if(canUseItem(entries[index + cursor.position / 4 * 4]))
						game.graphics.setColor(0);
					else
						game.graphics.setColor(16711680);

					game.drawTextLeft(item.name, 124, 17 + index * 18 + 110);
					game.drawTextLeft(new StringBuffer().append(itemCounts[-1 + entries[index + cursor.position / 4 * 4]]).toString(), 214, 17 + index * 18 + 110);
				}

				// The arrow sprites show whether more of the list lies above or below the visible
				// page.
				if(cursor.hasMoreAbove())
					game.drawSpriteClipped(4, 170, 108, 12, 6, 12, 0);

				if(cursor.hasMoreBelow())
					game.drawSpriteClipped(4, 170, 186, 12, 6, 0, 0);
			}
		}
		else if(menuIndex == 3)
		{
			if(memberCount == 0)
				game.graphics.setColor(16711680);

			game.drawText("\u66ff\u6362", 44, 215);

			if(mode != 0)
			{
				game.drawText("\u9009\u62e9\u5e7b\u517d", 160, 208);
				game.drawText("\u65f6\u95f40", 160, 224);
			}
			else
			{
				game.drawText("\u9009\u62e9\u5e7b\u517d", 160, 215);
			}

			if(inSubmenu)
			{
				game.drawImage(image, 118, 110);
				game.graphics.setColor(57311);
				game.graphics.fillRect(122, 115 + cursor.row() * 18, 112, 18);

				// Draws only the cursor's page of four; for example, position 5 draws members
				// 4..7, and index%4 puts them in rows 0..3.
				for(int index = cursor.position / 4 * 4; index < memberCount && index < 4 + cursor.position / 4 * 4; ++index)
				{
					// Red marks the active member and dead members, the same ones handleInput
					// refuses.
					if(activeIndex != index && members[index].isAlive())
						game.graphics.setColor(0);
					else
						game.graphics.setColor(16711680);

					game.drawTextLeft(members[index].label, 124, 17 + index % 4 * 18 + 110);
					game.drawTextLeft(new StringBuffer("Lv").append(members[index].level).toString(), 198, 17 + index % 4 * 18 + 110);
				}

				if(cursor.hasMoreAbove())
					game.drawSpriteClipped(4, 170, 108, 12, 6, 12, 0);

				if(cursor.hasMoreBelow())
					game.drawSpriteClipped(4, 170, 186, 12, 6, 0, 0);
			}
		}
		else if(menuIndex == 4)
		{
			game.drawText(" \u4fdd\u5b58", 44, 215);
		}
	}

	public final boolean chooseTargetType()
	{
		boolean fireKey = ((game.keyState(Canvas.FIRE) == 1) || (game.keyState(Canvas.KEY_NUM5) == 1));
		boolean upKey = ((game.keyState(Canvas.UP) == 1) || (game.keyState(Canvas.KEY_NUM2) == 1));
		boolean downKey = ((game.keyState(Canvas.DOWN) == 1) || (game.keyState(Canvas.KEY_NUM8) == 1));
		boolean leftKey = ((game.keyState(Canvas.LEFT) == 1) || (game.keyState(Canvas.KEY_NUM4) == 1));
		boolean rightKey = ((game.keyState(Canvas.RIGHT) == 1) || (game.keyState(Canvas.KEY_NUM6) == 1));
		byte category;

		// Categories 1, 2 and 17 are forced to type 2 when the leader is a boss and to type 3 when
		// the leader has a shield. Otherwise any direction toggles between 2 and 3, and fire
		// confirms. If the type starts outside 2 and 3, the first toggle sets it to 2.
		if((category = skill.effect) == 1 || category == 2 || category == 17)
		{
			if(leader.isBoss())
			{
				actionType = 2;

				return true;
			}

			if(leader.hasShield)
			{
				actionType = 3;

				return true;
			}

			if(leftKey || rightKey || upKey || downKey)
			{
				if(actionType == 2)
					actionType = 3;
				else
					actionType = 2;
			}

			if(fireKey)
				return true;
		}
		else if(category == 13 || category == 16)
		{
			// Categories 13 and 16 choose at once: type 3, or type 2 when the leader is a boss.
			actionType = 3;

			if(leader.isBoss())
				actionType = 2;

			return true;
		}
		else if(category == 3 || category == 4 || category == 14 || category == 18)
		{
			actionType = 0;

			return true;
		}
		else if(category == 5 || (19 <= category && category <= 23))
		{
			actionType = 1;

			return true;
		}
		else if(6 <= category && category <= 12)
		{
			// Categories 6..12 choose type 0 at once when there is no active member.
			if(!hasActive())
			{
				actionType = 0;

				return true;
			}

			if(leftKey || rightKey || upKey || downKey)
			{
				// XOR toggles between types 0 and 1.
				actionType ^= 1;
			}
			else if(fireKey)
			{
				return true;
			}
		}

		// false means no choice has been made yet; categories not listed above always end here.
		return false;
	}

	public final void drawFacing()
	{
		// Type 0 and type 3 place sprite 28 at x 80, and types 1 and 2 place it at x 120. The
		// second sprite uses frame 0 for types 0 and 1 and frame 11 for types 2 and 3.
		if(actionType == 0)
		{
			game.drawSprite(28, 80, 100);
			game.drawSpriteClipped(29, 69, 100, 11, 11, 0, 0);
		}
		else if(actionType == 1)
		{
			game.drawSprite(28, 120, 100);
			game.drawSpriteClipped(29, 109, 100, 11, 11, 0, 0);
		}
		else if(actionType == 2)
		{
			game.drawSprite(28, 120, 100);
			game.drawSpriteClipped(29, 165, 100, 11, 11, 11, 0);
		}
		else if(actionType == 3)
		{
			game.drawSprite(28, 80, 100);
			game.drawSpriteClipped(29, 125, 100, 11, 11, 11, 0);
		}
	}

	private boolean canUseSkill(int skillId)
	{
		byte category = game.monsterDb.commands[skillId - 1].effect;

		// This check comes before the mode 0 shortcut, so mode 1 refuses categories 14 and 16 even
		// when AP would be enough.
		if(mode == 1 && (category == 14 || category == 16))
			return false;

		// Mode 0 skips both the AP check and the capture check.
		if(mode == 0)
			return true;

		// The AP cost is compared with currentAp, and a shortfall rejects the command.
		if(currentAp < game.monsterDb.commands[skillId - 1].apCost)
			return false;

		if(category == 16 && !canCapture)
			return false;

		return true;
	}

	/**
	 * Categories 5 and 19..23 need an active member, the same set chooseTargetType gives type 1.
	 * Mode 0 checks fieldUse; other modes check battleUse.
	 */
	private boolean canUseItem(int itemId)
	{
		ItemData item = game.monsterDb.items[itemId - 1];
		// The item is judged by the effect category of the command it triggers.
		byte category = game.monsterDb.commands[item.commandId - 1].effect;
		boolean summonFlag = (category == 5 || (19 <= category && category <= 23));

		if(!hasActive() && summonFlag)
			return false;

		if(mode == 0)
		{
			if(item.fieldUse == 0)
				return false;
		}
		else
		{
			if(item.battleUse == 0)
				return false;
		}

		return true;
	}

	private static String describeEffect(GameInfo info)
	{
		// The text has three parts: an MP prefix with the cost, a phrase chosen from the effect
		// and status, and a closing time suffix with info.delay.
		String prefix = new StringBuffer("MP").append(info.apCost).toString();
		String text;

		if(3 <= info.effect && info.effect <= 5)
		{
			// A power of 9999 is shown as a fixed phrase, not as a number.
			if(info.power == 9999)
			{
				text = new StringBuffer(String.valueOf(prefix)).append("\u6062\u590d\u6240\u6709HP").toString();
			}
			else
			{
				String part = new StringBuffer(String.valueOf(prefix)).append(" \u6062\u590d").toString();
				text = new StringBuffer(String.valueOf(part)).append(info.power).toString();
			}
		}
		else if(info.effect == 9)
		{
			text = new StringBuffer(String.valueOf(prefix)).append(" \u72b6\u6001\u6062\u590d").toString();
		}
		else if(info.effect == 10)
		{
			text = new StringBuffer(String.valueOf(prefix)).append(" \u653b\u51fb\u529b\u4e0a\u5347").toString();
		}
		else if(info.effect == 11)
		{
			text = new StringBuffer(String.valueOf(prefix)).append(" \u9632\u5fa1\u529b\u4e0a\u5347").toString();
		}
		else if(info.effect == 12)
		{
			text = new StringBuffer(String.valueOf(prefix)).append(" \u56de\u907f\u7387\u4e0a\u5347").toString();
		}
		else if(info.effect == 13)
		{
			text = new StringBuffer(String.valueOf(prefix)).append(" \u89e3\u9664\u80fd\u529b\u63d0\u5347").toString();
		}
		else if(info.effect == 14)
		{
			text = new StringBuffer(String.valueOf(prefix)).append(" \u9003\u8d70").toString();
		}
		else if(info.effect == 16)
		{
			text = new StringBuffer(String.valueOf(prefix)).append(" \u6355\u83b7").toString();
		}
		else if(info.effect == 17)
		{
			text = new StringBuffer(String.valueOf(prefix)).append(" \u81ea\u7206").toString();
		}
		else if(info.effect == 18)
		{
			text = new StringBuffer(String.valueOf(prefix)).append(" \u62b5\u6321\u653b\u51fb").toString();
		}
		else if(info.status == 1 && info.power == 0)
		{
			text = new StringBuffer(String.valueOf(prefix)).append(" \u50ac\u7720").toString();
		}
		else if(info.status == 3 && info.power == 0)
		{
			text = new StringBuffer(String.valueOf(prefix)).append(" \u9ebb\u75f9").toString();
		}
		else
		{
			// Any remaining case shows the power value, so effect 2 with power 30 ends in 30
			// followed by the time suffix and delay.
			String part = new StringBuffer(String.valueOf(prefix)).append(" \u5a01\u529b").toString();
			text = new StringBuffer(String.valueOf(part)).append(info.power).toString();
		}

		String withTime = new StringBuffer(String.valueOf(text)).append(" \u65f6\u95f4").toString();
		return new StringBuffer(String.valueOf(withTime)).append(info.delay).toString();
	}

	public final void selectIndex(int index)
	{
		// Indexes outside 0..memberCount-1 are ignored, and activeIndex keeps its old value.
		if(index < 0 || index >= memberCount)
			return;

		activeIndex = index;
	}

	public final boolean confirmSelection()
	{
		boolean found = false;

		// The scan continues through the whole party; one living member is enough.
		for(int index = 0; index < memberCount; ++index)
		{
			if(memberAt(index).isAlive())
				found = true;
		}

		if(!found)
		{
			// With no living member, activeIndex is set to -1 and the method returns false.
			activeIndex = -1;

			return false;
		}

		// The cursor is loaded with the party so that chooseNextMember and drawSummonChoice can
		// use it.
		cursor.setMembers(members, memberCount);
		cursor.reset();

		return true;
	}

	/**
	 * Reads only UP, DOWN and FIRE, without the second code per key that handleInput accepts.
	 */
	public final boolean chooseNextMember()
	{
		if(game.keyState(Canvas.UP) == 1)
		{
			cursor.up();

			return false;
		}

		if(game.keyState(Canvas.DOWN) == 1)
		{
			cursor.down();

			return false;
		}

		if(game.keyState(Canvas.FIRE) == 1)
		{
			// The member is taken from cursor.row(), the row within the current page.
			int memberIndex = cursor.row();
			if(activeIndex != memberIndex)
			{
				if(members[memberIndex].isAlive())
				{
					selectIndex(memberIndex);
					// loadImages reloads the panel images and the new active member's images.
					loadImages();
					BattleUnit unit;
					(unit = activeMember()).state = 4;
					unit.timer = 18;
					unit.visible = false;
					popupText = new StringBuffer(String.valueOf(unit.label)).append("!").toString();
					return true;
				}
			}
		}

		return false;
	}

	public final void drawSummonChoice(Image image)
	{
		game.graphics.setColor(0);
		game.drawText("\u9009\u62e9\u4e0b\u4e00\u4e2a\u51fa\u573a\u7684\u602a\u517d", 120, 214);
		game.drawImage(image, 118, 110);
		game.graphics.setColor(57311);
		game.graphics.fillRect(122, 115 + cursor.row() * 18, 112, 18);
		game.graphics.setColor(57311);

		// Uses the same four-per-page listing and colour rule as the member submenu in drawMenu.
		for(int index = cursor.position / 4 * 4; index < memberCount && index < 4 + cursor.position / 4 * 4; ++index)
		{
			if(activeIndex != index && members[index].isAlive())
				game.graphics.setColor(0);
			else
				game.graphics.setColor(16711680);

			game.drawTextLeft(members[index].label, 124, 17 + index % 4 * 18 + 110);
			game.drawTextLeft(new StringBuffer("Lv").append(members[index].level).toString(), 198, 17 + index % 4 * 18 + 110);
		}

		if(cursor.hasMoreAbove())
			game.drawSpriteClipped(4, 170, 108, 12, 6, 12, 0);

		if(cursor.hasMoreBelow())
			game.drawSpriteClipped(4, 170, 186, 12, 6, 0, 0);
	}

	public final void reviveFallen()
	{
		for(int index = 0; index < memberCount; ++index)
		{
			// Dead members come back at 1 HP, and living members are not touched.
			if(!memberAt(index).isAlive())
				memberAt(index).currentHp = 1;
		}
	}

	/**
	 * Write order is the save format: walker, inherited data, gold, element byte, learned byte,
	 * 18 item counts, then six 40-entry arrays. load must match it.
	 */
	public final void save(RecordStore store)
	{
		walker.saveState();
		super.save(store);
		// The gold total is written as a 4-byte int.
		game.stream.writeInt(gold);
		game.stream.writeByte(unlockedSlots);
		game.stream.writeByte(learnedMask);
		game.saveBytes(itemCounts, 18);
		game.saveBytes(storedLevel, 40);
		game.saveBytes(storedAttack, 40);
		game.saveBytes(storedAgility, 40);
		game.saveBytes(storedDefense, 40);
		game.saveInts(storedMaxHp, 40);
		game.saveInts(storedExp, 40);
	}

	public final void load(RecordStore store)
	{
		walker.loadState();
		super.load(store);
		gold = game.stream.readInt();
		// Both masks stay at or below 31, so the signed readByte returns them unchanged.
		unlockedSlots = game.stream.readByte();
		learnedMask = game.stream.readByte();
		game.loadBytes(itemCounts, 18);
		game.loadBytes(storedLevel, 40);
		game.loadBytes(storedAttack, 40);
		game.loadBytes(storedAgility, 40);
		game.loadBytes(storedDefense, 40);
		game.loadInts(storedMaxHp, 40);
		game.loadInts(storedExp, 40);
	}

	public final boolean allSlotsUnlocked()
	{
		// 15 means bits 0..3 are all set, which is every slot countUnlocked checks.
		if(unlockedSlots == 15)
			return true;

		return false;
	}

	public final void unlock()
	{
		// element 3 sets bit 2, which has the value 4.
		learnedMask |= 1 << element - 1;
	}

	public final boolean hasAnyUnlocked()
	{
		if(learnedMask != 0)
			return true;

		return false;
	}

	public final boolean isLearned(int index)
	{
		// The index is 1-based, so index 1 tests bit 0.
		if((learnedMask >> index - 1 & 1) != 0)
			return true;

		return false;
	}

	public final boolean allLearned()
	{
		// 31 means bits 0..4 are all set.
		if(learnedMask == 31)
			return true;

		return false;
	}

	public final boolean hasMostLearned()
	{
		// This compares the mask's numeric value, not its bit count. For example, 15 (bits 0..3)
		// passes, and so does 16, which has only bit 4 set.
		if(learnedMask >= 15)
			return true;

		return false;
	}

	public final boolean isFifthSlot()
	{
		if(element == 5)
			return true;

		return false;
	}

	public final void stashUnit(int index, int memberIndex)
	{
		// The stats are copied into slot index-1 before the unit is removed; a non-zero
		// storedLevel is what checkCapture treats as already stashed.
		storedLevel[index - 1] = memberAt(memberIndex).level;
		storedAttack[index - 1] = memberAt(memberIndex).attack;
		storedAgility[index - 1] = memberAt(memberIndex).agility;
		storedDefense[index - 1] = memberAt(memberIndex).defense;
		storedMaxHp[index - 1] = memberAt(memberIndex).maxHp;
		storedExp[index - 1] = memberAt(memberIndex).exp;
		// Removal comes last because memberAt(memberIndex) must still point at this unit while its
		// stats are being read.
		removeMember(memberIndex);
	}

	public final void restoreUnit(int index)
	{
		// When the party is full, the call does nothing and the stored stats are kept.
		if(isFull())
			return;

		// The new member is read back as the last one, at position memberCount-1.
		addMember((byte)index, storedLevel[index - 1]);

		int last = memberCount - 1;
		memberAt(last).attack = storedAttack[index - 1];
		memberAt(last).agility = storedAgility[index - 1];
		memberAt(last).defense = storedDefense[index - 1];
		// The stored int is narrowed to short for the unit's maxHp.
		memberAt(last).maxHp = (short)storedMaxHp[index - 1];
		memberAt(last).exp = storedExp[index - 1];
		// restoreFully is called only after all the stored stats have been copied in.
		memberAt(last).restoreFully();

		// The slot is zeroed so that storedLevel 0 marks this monster as free again.
		storedLevel[index - 1] = 0;
		storedAttack[index - 1] = 0;
		storedAgility[index - 1] = 0;
		storedDefense[index - 1] = 0;
		storedMaxHp[index - 1] = 0;
		storedExp[index - 1] = 0;
	}

	public final void addGold(int amount)
	{
		gold += amount;

		// Only the upper bound is enforced; a negative amount can lower gold without any floor.
		if(gold > 99999999)
			gold = 99999999;
	}
}
