/*
 * Runs the player side of a battle: the main command menu with its skill, partner, item, switch
 * and save entries, target choice, the status screen, and a 40-slot store for monsters kept out of
 * the party. Each frame, handleInput or updateFace reads keys and changes the menu state, and
 * paintCommand, paintFacing or paintSwitch draws that same state. The menu state is mainMenuIndex,
 * subIndex, selecting and the shared ListCursor. The money, learned-skill bits, capture bits, item
 * counts and stored-monster arrays go to the save stream in one fixed order, and load reads them
 * back in that order. open must run before any drawing, because beginMenu chooses the portrait and
 * element that onShow and drawAt use.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Extends BattleBase, which owns the party array, the active index, mp, stats, element, message
 * and the save stream used here.
 */
public final class PetBattleMenu
  extends BattleBase
{
  /**
   * The six stored* arrays are parallel and indexed by a 1-based slot minus one. A nonzero
   * storedIds entry marks the slot as filled; it holds the stored member's level.
   */
  public byte[] storedIds = new byte[40];
  public byte[] storedSlotA = new byte[40];
  public byte[] storedSlotB = new byte[40];
  public byte[] storedSlotC = new byte[40];
  /**
   * Holds the stored member's maxHp, which releaseMonster narrows back to a short.
   */
  public int[] storedLevels = new int[40];
  /**
   * Holds the stored member's exp.
   */
  public int[] storedFlags = new int[40];
  public int money;
  /**
   * Bits 0 to 3 are the four marks set by applySkill. The value 15 means all four are set.
   */
  public byte skillFlags;
  /**
   * One bit per element, set by markCaptured; bit n-1 stands for element n.
   */
  public byte captureFlags;
  /**
   * Count of each item, indexed by item id minus one; incrementSkill caps each at 9.
   */
  public byte[] skillCounts = new byte[18];
  /**
   * Set by checkTarget and read by canUseSkill before it allows a capture-type (16) skill.
   */
  public boolean targetable;
  public Persister persister;
  public int animFrame;
  /**
   * A value of 0 allows every skill and removes the menu limits; any other value turns on the mp,
   * battle-usability and target checks.
   */
  private byte commandMode;
  private boolean hasTargets;
  /**
   * Shared by the item list, the switch list and the next-monster picker, so only one of them can
   * be open at a time.
   */
  public ListCursor selector;
  /**
   * Number of main entries: 5 when commandMode is 0, which adds the save entry at index 4,
   * otherwise 4.
   */
  private byte menuCount;
  /**
   * Number of left/right choices under main entries 0 and 1.
   */
  private byte subMenuCount;
  public short mainMenuIndex;
  private short subIndex;
  /**
   * True while the item or switch list is open; up and down then move the list cursor instead of
   * the main menu.
   */
  private boolean selecting;
  /**
   * Static, shared by every instance, and reset by each drawIcon call.
   */
  public static int dirX = 1;
  public static int dirY = 1;
  
  public PetBattleMenu(GameCanvas canvas)
  {
    super(canvas);
    // Clears the counters before the persister exists, so resetState must not depend on persister.
    resetState();
    persister = new Persister(canvas);
  }
  
  public final void resetState()
  {
    super.resetState();
    animFrame = 0;
    money = 100;
    skillFlags = 0;
    captureFlags = 0;
    // Item counts, capture bits and skill bits all start at zero; money starts at 100.
    for (int idx = 0; idx < 18; idx++) {
      skillCounts[idx] = 0;
    }
    for (int idx = 0; idx < 40; idx++)
    {
      storedIds[idx] = 0;
      storedSlotA[idx] = 0;
      storedSlotB[idx] = 0;
      storedSlotC[idx] = 0;
      storedLevels[idx] = 0;
      storedFlags[idx] = 0;
    }
  }
  
  public final boolean open(boolean wide, int mode)
  {
    // Clears all stored and counted state before beginMenu sets the portrait and element, so each
    // open starts from a fresh state.
    resetState();
    beginMenu(wide, mode);
    return true;
  }
  
  public final void onShow()
  {
    // Fills image slots 38 and 39 with the two portrait frames at portraitId and portraitId+1.
    // Slot 22 is loaded only for the two known portraits, and slot 40 comes from the element.
    GameCanvas.loadImage(20, 79);
    GameCanvas.loadImage(21, 80);
    GameCanvas.loadImage(38, portraitId);
    GameCanvas.loadImage(39, portraitId + 1);
    if (portraitId == 84) {
      GameCanvas.loadImage(22, 81);
    }
    if (portraitId == 86) {
      GameCanvas.loadImage(22, 82);
    }
    GameCanvas.images[40] = GameData.loadImage(83, element);
    // The active member's graphics are reloaded only when there is one; activeIndex is -1 after
    // tryEnterBattle finds nobody alive.
    if ((activeIndex != -1) && (party[activeIndex] != null))
    {
      busy = false;
      party[activeIndex].loadGraphics();
    }
  }
  
  public final void onHide()
  {
    // Slots 20 and 21 are not freed here, so they stay loaded across hide and show.
    GameCanvas.freeImage(38);
    GameCanvas.freeImage(39);
    GameCanvas.freeImage(40);
    GameCanvas.freeImage(22);
    // Unlike onShow, this does not check party[activeIndex] for null before releasing its
    // graphics.
    if (activeIndex != -1) {
      party[activeIndex].releaseGraphics();
    }
  }
  
  public final void drawHome()
  {
    drawAt(0, 0);
  }
  
  public final void drawAt(int x, int y)
  {
    // scrollX shifts the whole panel horizontally. drawX and drawY record where the portrait was
    // placed, with the portrait top at y+60.
    int baseX = x - scrollX;
    if (activeIndex != -1) {
      party[activeIndex].draw();
    }
    drawX = (baseX - 0);
    drawY = (80 + y - 20);
    if (visible)
    {
      // animFrame 0 shows the frame in slot 38, and any other value shows slot 39.
      if (animFrame == 0)
      {
        GameCanvas.drawImage(GameCanvas.graphics, GameCanvas.images[38], baseX - 0, 80 + y - 20);
      }
      else
      {
        GameCanvas.drawImage(GameCanvas.graphics, GameCanvas.images[39], baseX - 0, 80 + y - 20);
      }
      // The element emblem sits 6 px right of and 10 px below the portrait's top-left corner.
      GameCanvas.drawImage(GameCanvas.graphics, GameCanvas.images[40], 6 + baseX - 0, 90 + y - 20);
    }
    drawStatus(30 + baseX - 0, 130 + y - 20);
    drawOverlay(45 + baseX - 0, 65 + y - 20);
  }
  
  public final void beginMenu(boolean wide, int mode)
  {
    skillFlags = 0;
    if (wide) {
      // wide chooses portrait 84 and otherwise 86; onShow loads a different extra image for each.
      portraitId = 84;
    } else {
      portraitId = 86;
    }
    initialized = true;
    element = ((byte)mode);
    // The count is read once before the loop. Each pass stores the member currently at index 0
    // under its species id, and storeMonster removes it, so the loop always works on the front of
    // the party.
    int count = partyCount;
    for (int idx = 0; idx < count; idx++) {
      storeMonster(getMember(0).speciesId, 0);
    }
  }
  
  public final void paintBackground(Image image)
  {
    GameCanvas.drawImage(image, 0, 152);
    // The money total is drawn at a fixed spot inside the background image drawn at y 152.
    drawNumber(money, 82, 158);
  }
  
  public final void paintStats()
  {
    GameCanvas.graphics.setColor(0);
    GameCanvas.drawText("罗达 Lv" + level, 74, 14);
    GameCanvas.drawText("属性 " + GameData.tables.elementNames[(element - 1)], 74, 32);
    String s = "HP" + maxHp;
    s = s + "MP" + maxMp;
    GameCanvas.drawText(s, 74, 50);
    GameCanvas.drawText("攻击" + attack, 74, 68);
    GameCanvas.drawText("回避" + evasion, 74, 86);
    GameCanvas.drawText("魔力" + magic, 74, 104);
    GameCanvas.drawText("防御" + defense, 74, 122);
    s = "EXP " + exp;
    s = s + "/";
    // nextLevelExp returns -1 when there is no next threshold; the target is then shown as dashes.
    if (nextLevelExp() != -1) {
      s = s + nextLevelExp();
    } else {
      s = s + "-------";
    }
    GameCanvas.drawText(s, 74, 140);
    // Bits 0 to 3 of skillFlags each draw one mark icon, 20 px apart, starting at x 78.
    if ((skillFlags & 0x1) != 0) {
      GameCanvas.drawSlot(32, 78, 139);
    }
    if ((skillFlags & 0x2) != 0) {
      GameCanvas.drawSlot(33, 98, 139);
    }
    if ((skillFlags & 0x4) != 0) {
      GameCanvas.drawSlot(34, 118, 139);
    }
    if ((skillFlags & 0x8) != 0) {
      GameCanvas.drawSlot(35, 138, 139);
    }
  }
  
  public final int applySkill(int skillId)
  {
    // Looks up the skill in the mark table. The table's bit number is 1-based, so bit 3 sets 1<<2
    // = 4. Returns that bit number, or 0 when the skill has no mark.
    for (int idx = 0; idx < GameData.tables.skillMarkCount; idx++)
    {
      if (GameData.tables.skillMarks[idx].skillId == skillId)
      {
        byte bit = GameData.tables.skillMarks[idx].bit;
        skillFlags = ((byte)(skillFlags | 1 << bit - 1));
        return bit;
      }
    }
    return 0;
  }
  
  public final boolean hasSkill(int skillId)
  {
    // Only the first table entry for the skill is checked; once it is found, the result is that
    // bit alone.
    for (int idx = 0; idx < GameData.tables.skillMarkCount; idx++) {
      if (GameData.tables.skillMarks[idx].skillId == skillId)
      {
        byte bit = GameData.tables.skillMarks[idx].bit;
        if ((skillFlags >> bit - 1 & 0x1) != 0) {
          return true;
        }
        return false;
      }
    }
    return false;
  }
  
  public final int countSkills()
  {
    int count = 0;
    // Counts only the low four bits, the same bits that paintStats and isFull use.
    for (int idx = 0; idx < 4; idx++) {
      if ((skillFlags >> idx & 0x1) != 0) {
        count++;
      }
    }
    return count;
  }
  
  public final int incrementSkill(int slot)
  {
    // Slots are 1-based. -1 means there is no item; a count already at 9 is full. Both return -1
    // without changing anything.
    if ((slot == -1) || (skillCounts[(slot - 1)] == 9)) {
      return -1;
    }
    skillCounts[(slot - 1)] += 1;
    return slot;
  }
  
  public final void checkTarget(Monster target)
  {
    // Clears the flag first, so each early return leaves the target not capturable.
    targetable = false;
    if (!target.isWild()) {
      return;
    }
    int id = target.speciesId;
    // A full party of 4 leaves no room for another member.
    if (partyCount == 4) {
      return;
    }
    // The target must be at or below a tenth of max HP, using integer division. With maxHp 95 the
    // limit is 9, so hp 9 passes and hp 10 fails.
    if (target.hp > target.maxHp / 10) {
      return;
    }
    // A species that is already in storage cannot be taken again, nor can one already in the party
    // (the loop below).
    if (storedIds[(id - 1)] != 0) {
      return;
    }
    targetable = true;
    for (int idx = 0; idx < partyCount; idx++) {
      if (getMember(idx).speciesId == id) {
        targetable = false;
      }
    }
  }
  
  public final void setMode(int mode)
  {
    commandMode = ((byte)mode);
    // Four entries in battle mode. Mode 0 adds a fifth, the save entry.
    menuCount = 4;
    if (mode == 0) {
      menuCount = 5;
    }
    subMenuCount = 4;
    resetMenu();
  }
  
  public final void resetMenu()
  {
    mainMenuIndex = 0;
    subIndex = 0;
    subMenuCount = 4;
    updateSelector();
  }
  
  public final void updateSelector()
  {
    // Closes any open list and refills the selector from the item counts, so hasTargets shows
    // whether any item can be listed.
    selecting = false;
    hasTargets = true;
    selector.setItems(skillCounts, GameData.tables.itemCount);
    if (selector.isEmpty()) {
      hasTargets = false;
    }
    // With no partner, the partner entry (main entry 1) sends the cursor back to the first one.
    if ((!hasPartner()) && (mainMenuIndex == 1))
    {
      mainMenuIndex = 0;
      subIndex = 0;
      subMenuCount = 4;
    }
    message = "";
  }
  
  public final boolean handleInput()
  {
    // Each press flag is 1 only when keyState returns 1 for one of its key codes, and 0 otherwise.
    int pressA = GameCanvas.keyState(61) == 1 ? 1 : 0;
    int pressB = (GameCanvas.keyState(8) == 1) || (GameCanvas.keyState(53) == 1) ? 1 : 0;
    int pressUp = (GameCanvas.keyState(1) == 1) || (GameCanvas.keyState(50) == 1) ? 1 : 0;
    int pressDown = (GameCanvas.keyState(6) == 1) || (GameCanvas.keyState(56) == 1) ? 1 : 0;
    int pressLeft = (GameCanvas.keyState(2) == 1) || (GameCanvas.keyState(52) == 1) ? 1 : 0;
    int pressRight = (GameCanvas.keyState(5) == 1) || (GameCanvas.keyState(54) == 1) ? 1 : 0;
    // Up and down change the main entry only when no list is open. Both wrap: from 0, up goes to
    // menuCount-1, and with 5 entries, down from 4 gives (4+1)%5 = 0.
    if ((!selecting) && ((pressUp != 0) || (pressDown != 0)))
    {
      subIndex = 0;
      message = "";
      if (pressUp != 0)
      {
        if (--mainMenuIndex < 0) {
          mainMenuIndex = ((short)(menuCount - 1));
        }
      }
      else {
        mainMenuIndex = ((short)((mainMenuIndex + 1) % menuCount));
      }
      if (mainMenuIndex == 0)
      {
        // Entry 0 always offers the four skills 46 to 49; entry 1 offers the current partner's
        // skill count.
        subMenuCount = 4;
      }
      else if ((mainMenuIndex == 1) && (hasPartner())) {
        subMenuCount = ((byte)current().skillCount);
      }
    }
    // Left and right wrap through the subMenuCount choices. The confirm key commits the shown
    // skill, but only outside mode 0.
    if ((mainMenuIndex == 0) || (mainMenuIndex == 1))
    {
      if (pressLeft != 0)
      {
        if (--subIndex < 0) {
          subIndex = ((byte)(subMenuCount - 1));
        }
      }
      else if (pressRight != 0)
      {
        subIndex = ((byte)((subIndex + 1) % subMenuCount));
      }
      else if ((pressB != 0) && (commandMode != 0))
      {
        if (mainMenuIndex == 0)
        {
          // Entry 0 maps subIndex 0 to 3 onto skills 46 to 49. Returns true only when the skill
          // was applied.
          if (canUseSkill(46 + subIndex))
          {
            applySkillAt((short)(46 + subIndex));
            return true;
          }
        }
        else if (hasPartner())
        {
          // If the partner is not ready, the input is ignored and nothing is committed.
          if (!partnerReady()) {
            return false;
          }
          short skillId = current().skills[subIndex];
          if (canUseSkill(skillId))
          {
            applySkillAt((short)skillId);
            return true;
          }
        }
      }
    }
    else if ((mainMenuIndex == 2) || (mainMenuIndex == 3))
    {
      // While closed, the confirm key opens the item list (entry 2, not in mode 1, only with
      // listable items) or the party list (entry 3, only with members).
      if (!selecting)
      {
        if (pressB != 0) {
          if ((mainMenuIndex == 2) && (hasTargets) && (commandMode != 1))
          {
            selector.setItems(skillCounts, GameData.tables.itemCount);
            selector.open();
            selecting = true;
          }
          else if ((mainMenuIndex == 3) && (partyCount != 0))
          {
            selector.setMonsters(party, partyCount);
            selector.open();
            selecting = true;
          }
        }
        return false;
      }
      if (pressUp != 0)
      {
        selector.moveUp();
      }
      else if (pressDown != 0)
      {
        selector.moveDown();
      }
      else if (pressA != 0)
      {
        selecting = false;
      }
      else if (pressB != 0) {
        if (mainMenuIndex == 2)
        {
          // Uses the item: its count goes down by one before its skill is applied, then the list
          // closes and true reports a committed action.
          int slot = selector.selectedItem();
          if (canUseMonster(slot))
          {
            SkillSlot skill = GameData.tables.itemDefs[(slot - 1)];
            skillCounts[(slot - 1)] -= 1;
            applySkillAt(skill.skillId);
            selecting = false;
            return true;
          }
        }
        else
        {
          // Switching takes selector.index as the party index. It needs a different, living
          // member. It returns false, so a switch does not count as a committed action.
          int target = selector.index;
          if ((activeIndex != target) && (party[target].isAlive()))
          {
            setActive(target);
            busy = false;
            party[activeIndex].loadGraphics();
            message = (new StringBuffer(String.valueOf(current().name)).append("!").toString());
            selecting = false;
            return false;
          }
        }
      }
    }
    return false;
  }
  
  // A held direction key hides its arrow icon
  private void drawIcon(int icon, int x, int y)
  {
    // Icons 0 and 1 are always drawn. Icons 2 and 3 are left out while their key is held. The
    // source x in the strip is icon*12, so each icon is a 12x12 cell.
    dirX = 1;
    dirY = 1;
    if ((icon == 2) && (GameCanvas.keyState(2) == 1)) {
      dirX = -1;
    } else if ((icon == 3) && (GameCanvas.keyState(5) == 1)) {
      dirY = -1;
    }
    if ((icon == 0) || (icon == 1) || (((icon == 2) && (dirX == 1)) || ((icon == 3) && (dirY == 1)))) {
      GameCanvas.drawSlotPart(3, x, y, 12, 12, icon * 12, 0);
    }
  }
  
  public final void paintCommand(Image image)
  {
    drawIcon(0, 6, 175);
    drawIcon(1, 6, 188);
    GameCanvas.graphics.setColor(0);
    // Draws a new panel on each call for the current main entry. Skills and items that cannot be
    // used are drawn in colour 16711680.
    Panel panel = new Panel();
    if (mainMenuIndex == 0)
    {
      GameCanvas.graphics.setColor(0);
      GameCanvas.drawLabel("罗达", 33, 188);
      drawIcon(2, 49, 182);
      drawIcon(3, 160, 182);
      panel.setBounds(61, 177, 98, 19);
      if (!canUseSkill(46 + subIndex)) {
        GameCanvas.graphics.setColor(16711680);
      }
      // Skill tables are indexed by id minus one, so skill 46 reads skillDefs[45].
      ItemDef item = GameData.tables.skillDefs[(46 + subIndex - 1)];
      String description = describeItem(item);
      panel.addLine(item.name, GameCanvas.graphics.getColor());
      panel.addLine(description, GameCanvas.graphics.getColor());
      panel.paint(GameCanvas.graphics);
    }
    else if (mainMenuIndex == 1)
    {
      GameCanvas.graphics.setColor(0);
      if (!hasPartner()) {
        GameCanvas.graphics.setColor(16711680);
      }
      GameCanvas.drawLabel("怪兽", 33, 188);
      if (hasPartner())
      {
        drawIcon(2, 49, 182);
        drawIcon(3, 160, 182);
        panel.setBounds(61, 177, 98, 19);
        short skillId = current().skills[subIndex];
        if (!canUseSkill(skillId)) {
          GameCanvas.graphics.setColor(16711680);
        }
        ItemDef item = GameData.tables.skillDefs[(skillId - 1)];
        String description = describeItem(item);
        panel.addLine(item.name, GameCanvas.graphics.getColor());
        panel.addLine(description, GameCanvas.graphics.getColor());
        panel.paint(GameCanvas.graphics);
      }
    }
    else if (mainMenuIndex == 2)
    {
      if ((commandMode == 1) || (!hasTargets)) {
        GameCanvas.graphics.setColor(16711680);
      }
      GameCanvas.drawLabel("道具", 33, 188);
      if (commandMode != 0)
      {
        panel.addLine("选择使用的道具", GameCanvas.graphics.getColor());
        panel.addLine("T3", GameCanvas.graphics.getColor());
      }
      else
      {
        panel.addLine("选择使用的道具", GameCanvas.graphics.getColor());
      }
      panel.setBounds(49, 177, 122, 19);
      panel.paint(GameCanvas.graphics);
      // The list shows pages of four rows. selector.index/4*4 is the first row of the page, so
      // index 6 starts the page at entry 4, and selector.row() picks which of the four rows to
      // highlight.
      if (selecting)
      {
        GameCanvas.drawImage(image, 54, 90);
        int slot;
        // An item id of 0 means no entry, so no description box is drawn.
        if ((slot = selector.selectedItem()) != 0)
        {
          SkillSlot skill = GameData.tables.itemDefs[(slot - 1)];
          GameCanvas.drawSlot(19, 123, 75);
          GameCanvas.drawSlot(18, 43, 30);
          GameCanvas.graphics.setColor(0);
          GameCanvas.drawText(skill.description[0], 48, 45);
          GameCanvas.drawText(skill.description[1], 48, 65);
        }
        GameCanvas.graphics.setColor(57311);
        GameCanvas.graphics.fillRect(58, 115 + selector.row() * 18 - 20, 112, 18);
        byte[] ids = selector.items;
        for (int idx = 0; idx < 4; idx++)
        {
          // The item id list ends at the first 0, so a page can have fewer than four rows.
          if (ids[(idx + selector.index / 4 * 4)] == 0) {
            break;
          }
          SkillSlot skill = GameData.tables.itemDefs[(ids[(idx + selector.index / 4 * 4)] - 1)];
          if (canUseMonster(ids[(idx + selector.index / 4 * 4)])) {
            GameCanvas.graphics.setColor(0);
          } else {
            GameCanvas.graphics.setColor(16711680);
          }
          GameCanvas.drawText(skill.name, 60, 17 + idx * 18 + 110 - 20);
          // The count drawn next to each item name comes straight from skillCounts.
          GameCanvas.drawText(new StringBuffer().append(skillCounts[(ids[(idx + selector.index / 4 * 4)] - 1)]).toString(), 150, 17 + idx * 18 + 110 - 20);
        }
        if (selector.canScrollUp()) {
          GameCanvas.drawSlotPart(4, 106, 88, 12, 6, 12, 0);
        }
        if (selector.canScrollDown()) {
          GameCanvas.drawSlotPart(4, 106, 166, 12, 6, 0, 0);
        }
      }
    }
    else if (mainMenuIndex == 3)
    {
      if (partyCount == 0) {
        GameCanvas.graphics.setColor(16711680);
      }
      GameCanvas.drawLabel("替换", 33, 188);
      if (commandMode != 0)
      {
        panel.addLine("选择怪兽", GameCanvas.graphics.getColor());
        panel.addLine("T0", GameCanvas.graphics.getColor());
      }
      else
      {
        panel.addLine("选择怪兽", GameCanvas.graphics.getColor());
      }
      panel.setBounds(49, 177, 122, 19);
      panel.paint(GameCanvas.graphics);
      if (selecting)
      {
        GameCanvas.drawImage(image, 54, 90);
        GameCanvas.graphics.setColor(57311);
        GameCanvas.graphics.fillRect(58, 115 + selector.row() * 18 - 20, 112, 18);
        // Loops over the same four-row page, stopping early at partyCount. Members that are active
        // or fainted are drawn in colour 16711680.
        for (int idx = selector.index / 4 * 4; (idx < partyCount) && (idx < 4 + selector.index / 4 * 4); idx++)
        {
          if ((activeIndex != idx) && (party[idx].isAlive())) {
            GameCanvas.graphics.setColor(0);
          } else {
            GameCanvas.graphics.setColor(16711680);
          }
          GameCanvas.drawText(party[idx].name, 60, 17 + idx % 4 * 18 + 110 - 20);
          GameCanvas.drawText("Lv" + party[idx].level, 134, 17 + idx % 4 * 18 + 110 - 20);
        }
        if (selector.canScrollUp()) {
          GameCanvas.drawSlotPart(4, 106, 88, 12, 6, 12, 0);
        }
        if (selector.canScrollDown()) {
          GameCanvas.drawSlotPart(4, 106, 166, 12, 6, 0, 0);
        }
      }
    }
    else if (mainMenuIndex == 4)
    {
      GameCanvas.drawLabel(" 保存", 33, 188);
    }
  }
  
  public final boolean updateFace()
  {
    int pressB = (GameCanvas.keyState(8) == 1) || (GameCanvas.keyState(53) == 1) ? 1 : 0;
    int pressUp = (GameCanvas.keyState(1) == 1) || (GameCanvas.keyState(50) == 1) ? 1 : 0;
    int pressDown = (GameCanvas.keyState(6) == 1) || (GameCanvas.keyState(56) == 1) ? 1 : 0;
    int pressLeft = (GameCanvas.keyState(2) == 1) || (GameCanvas.keyState(52) == 1) ? 1 : 0;
    int pressRight = (GameCanvas.keyState(5) == 1) || (GameCanvas.keyState(54) == 1) ? 1 : 0;
    // Chooses targetSide from the last skill's type. 0 and 1 are own-side choices, and 2 and 3 are
    // opponent choices. Returns true once the target is settled, and false while the player is
    // still choosing.
    byte face = lastSkill.type;
    if ((face == 1) || (face == 2) || (face == 17))
    {
      // A wild opponent forces side 2 and a busy one forces side 3. Only otherwise can any
      // direction key toggle between 2 and 3 until confirm.
      if (opponent.isWild())
      {
        targetSide = 2;
        return true;
      }
      if (opponent.busy)
      {
        targetSide = 3;
        return true;
      }
      if ((pressLeft != 0) || (pressRight != 0) || (pressUp != 0) || (pressDown != 0))
      {
        if (targetSide == 2) {
          targetSide = 3;
        } else {
          targetSide = 2;
        }
      }
      if (pressB != 0) {
        return true;
      }
    }
    else
    {
      // Types 13 and 16 go straight to the opponent: side 2 when it is wild, otherwise 3.
      if ((face == 13) || (face == 16))
      {
        targetSide = 3;
        if (opponent.isWild()) {
          targetSide = 2;
        }
        return true;
      }
      if ((face == 3) || (face == 4) || (face == 14) || (face == 18))
      {
        targetSide = 0;
        return true;
      }
      // Type 5 and types 19 to 23 always pick side 1, the same group that canUseMonster blocks
      // when the partner is not ready.
      if ((face == 5) || ((19 <= face) && (face <= 23)))
      {
        targetSide = 1;
        return true;
      }
      // Types 6 to 12 fix side 0 when the partner is not ready. Otherwise XOR with 1 flips between
      // 0 and 1 on any direction, and confirm settles the choice.
      if ((6 <= face) && (face <= 12))
      {
        if (!partnerReady())
        {
          targetSide = 0;
          return true;
        }
        if ((pressLeft != 0) || (pressRight != 0) || (pressUp != 0) || (pressDown != 0))
        {
          targetSide = ((byte)(targetSide ^ 0x1));
        }
        else if (pressB != 0)
        {
          return true;
        }
      }
    }
    return false;
  }
  
  public final void paintFacing()
  {
    // Each side draws the same marker at x 80 or 120 with a pointer cell. Sides 0 and 1 use the
    // pointer at source x 0, and sides 2 and 3 use the one at source x 11.
    if (targetSide == 0)
    {
      GameCanvas.drawSlot(28, 80, 100);
      GameCanvas.drawSlotPart(29, 69, 100, 11, 11, 0, 0);
    }
    else if (targetSide == 1)
    {
      GameCanvas.drawSlot(28, 120, 100);
      GameCanvas.drawSlotPart(29, 109, 100, 11, 11, 0, 0);
    }
    else if (targetSide == 2)
    {
      GameCanvas.drawSlot(28, 120, 100);
      GameCanvas.drawSlotPart(29, 165, 100, 11, 11, 11, 0);
    }
    else if (targetSide == 3)
    {
      GameCanvas.drawSlot(28, 80, 100);
      GameCanvas.drawSlotPart(29, 125, 100, 11, 11, 11, 0);
    }
  }
  
  private boolean canUseSkill(int skillId)
  {
    // The checks run in order. Mode 1 forbids types 14 and 16 first. Mode 0 then allows everything
    // with no mp cost. Otherwise mp must cover the cost, and a type-16 skill also needs
    // targetable.
    byte type = GameData.tables.skillDefs[(skillId - 1)].type;
    if ((commandMode == 1) && ((type == 14) || (type == 16))) {
      return false;
    }
    if (commandMode == 0) {
      return true;
    }
    if (mp < GameData.tables.skillDefs[(skillId - 1)].mpCost) {
      return false;
    }
    if ((type == 16) && (!targetable)) {
      return false;
    }
    return true;
  }
  
  private boolean canUseMonster(int slotIndex)
  {
    // slotIndex is a 1-based item id. The item is checked by its linked skill's type and by its
    // battle or field flag, depending on commandMode.
    SkillSlot skill = GameData.tables.itemDefs[(slotIndex - 1)];
    byte type = GameData.tables.skillDefs[(skill.skillId - 1)].type;
    boolean special = (type == 5) || ((19 <= type) && (type <= 23));
    if ((!partnerReady()) && (special)) {
      return false;
    }
    if (commandMode != 0)
    {
      if (skill.usableInBattle == 0) {
        return false;
      }
    }
    else if (skill.usableInField == 0) {
      return false;
    }
    return true;
  }
  
  private static String describeItem(ItemDef item)
  {
    // Builds "MP" plus cost, then one effect phrase chosen by type or status, then "T" plus turns.
    // For mpCost 5, type 3, power 9999 and turns 2 the result is "MP5HP全满T2"; power 30 instead
    // gives "MP5恢复30T2".
    String s = new StringBuffer(String.valueOf("MP")).append(item.mpCost).toString();
    if ((3 <= item.type) && (item.type <= 5))
    {
      // A power of 9999 stands for full HP here, so it is shown as a phrase rather than as a
      // number.
      if (item.power == 9999) {
        s += "HP全满";
      } else {
        s = s + "恢复" + item.power;
      }
    }
    else if (item.type == 9) {
      s += "状态恢复";
    } else if (item.type == 10) {
      s += "攻击上升";
    } else if (item.type == 11) {
      s += "防御上升";
    } else if (item.type == 12) {
      s += "回避上升";
    } else if (item.type == 13) {
      s += "净化";
    } else if (item.type == 14) {
      s += "逃走";
    } else if (item.type == 16) {
      s += "捕获";
    } else if (item.type == 17) {
      s += "自爆";
    } else if (item.type == 18) {
      s += "防御";
    } else if ((item.status == 1) && (item.power == 0)) {
      s += "催眠";
    } else if ((item.status == 3) && (item.power == 0)) {
      s += "麻痹";
    } else {
      s = s + "威力" + item.power;
    }
    s = s + "T";
    s = s + item.turns;
    return s;
  }
  
  public final void setActive(int index)
  {
    // Out-of-range indexes are ignored silently, leaving activeIndex as it was.
    if ((index < 0) || (index >= partyCount)) {
      return;
    }
    activeIndex = index;
  }
  
  public final boolean tryEnterBattle()
  {
    // Only checks whether any member is alive. When none is, activeIndex becomes -1 so onShow and
    // drawAt skip the active member.
    int found = 0;
    for (int idx = 0; idx < partyCount; idx++) {
      if (getMember(idx).isAlive()) {
        found = 1;
      }
    }
    if (found == 0)
    {
      activeIndex = -1;
      return false;
    }
    selector.setMonsters(party, partyCount);
    selector.open();
    return true;
  }
  
  public final boolean useSelectedAction()
  {
    // Unlike handleInput, this uses only the single key codes 1, 6 and 8, and it takes the party
    // index from selector.row().
    if (GameCanvas.keyState(1) == 1)
    {
      selector.moveUp();
    }
    else if (GameCanvas.keyState(6) == 1)
    {
      selector.moveDown();
    }
    else if (GameCanvas.keyState(8) == 1)
    {
      int target = selector.row();
      if ((activeIndex != target) && (party[target].isAlive()))
      {
        setActive(target);
        // onShow reloads the portrait images and the new active member's graphics. The member then
        // enters state 4 for 18 ticks, hidden, and message names it.
        onShow();
        Monster active;
        (active = current()).state = 4;
        active.stateTimer = 18;
        active.visible = false;
        message = (new StringBuffer(String.valueOf(active.name)).append("!").toString());
        return true;
      }
    }
    return false;
  }
  
  public final void paintSwitch(Image image)
  {
    GameCanvas.graphics.setColor(0);
    GameCanvas.drawLabel("选择下一个出场的幻兽", 56, 192);
    GameCanvas.drawImage(image, 54, 110);
    GameCanvas.graphics.setColor(57311);
    // Same four-row page layout as paintCommand's switch list, but 20 px lower.
    GameCanvas.graphics.fillRect(58, 115 + selector.row() * 18, 112, 18);
    GameCanvas.graphics.setColor(57311);
    for (int idx = selector.index / 4 * 4; (idx < partyCount) && (idx < 4 + selector.index / 4 * 4); idx++)
    {
      if ((activeIndex != idx) && (party[idx].isAlive())) {
        GameCanvas.graphics.setColor(0);
      } else {
        GameCanvas.graphics.setColor(16711680);
      }
      GameCanvas.drawText(party[idx].name, 60, 17 + idx % 4 * 18 + 110);
      GameCanvas.drawText(new StringBuffer(String.valueOf("Lv")).append(party[idx].level).toString(), 134, 17 + idx % 4 * 18 + 110);
    }
    if (selector.canScrollUp()) {
      GameCanvas.drawSlotPart(4, 106, 108, 12, 6, 12, 0);
    }
    if (selector.canScrollDown()) {
      GameCanvas.drawSlotPart(4, 106, 186, 12, 6, 0, 0);
    }
  }
  
  public final void markFainted()
  {
    // Puts every fainted member back at 1 HP; living members keep their HP.
    for (int idx = 0; idx < partyCount; idx++) {
      if (!getMember(idx).isAlive()) {
        getMember(idx).hp = 1;
      }
    }
  }
  
  public final void save(RecordStore store)
  {
    // The persister and the base class write their data first, then these fields. load must read
    // them back in exactly this order and with matching sizes.
    persister.save();
    super.save(store);
    GameData.stream.write(money);
    GameData.stream.write(skillFlags);
    GameData.stream.write(captureFlags);
    GameData.writeArray(skillCounts, 18);
    GameData.writeArray(storedIds, 40);
    GameData.writeArray(storedSlotA, 40);
    GameData.writeArray(storedSlotB, 40);
    GameData.writeArray(storedSlotC, 40);
    GameData.writeArray(storedLevels, 40);
    GameData.writeArray(storedFlags, 40);
  }
  
  public final void load(RecordStore store)
  {
    persister.load();
    super.load(store);
    // Mirrors save's order field for field; any change to one must also be made in the other.
    money = GameData.stream.readInt();
    skillFlags = GameData.stream.readByte();
    captureFlags = GameData.stream.readByte();
    GameData.readArray(skillCounts, 18);
    GameData.readArray(storedIds, 40);
    GameData.readArray(storedSlotA, 40);
    GameData.readArray(storedSlotB, 40);
    GameData.readArray(storedSlotC, 40);
    GameData.readArray(storedLevels, 40);
    GameData.readArray(storedFlags, 40);
  }
  
  public final boolean isFull()
  {
    // True only when the four mark bits are set and no others.
    if (skillFlags == 15) {
      return true;
    }
    return false;
  }
  
  public final void markCaptured()
  {
    // Sets the bit for the current element, so element 3 sets bit 2 (value 4). Element must be 1
    // or more for the shift to fall on a valid bit.
    captureFlags = ((byte)(captureFlags | 1 << element - 1));
  }
  
  public final boolean hasCaptured()
  {
    if (captureFlags != 0) {
      return true;
    }
    return false;
  }
  
  public final boolean isCaptured(int index)
  {
    // index is 1-based, matching markCaptured.
    if ((captureFlags >> index - 1 & 0x1) != 0) {
      return true;
    }
    return false;
  }
  
  public final boolean allCaptured()
  {
    // 31 means elements 1 to 5 are all captured and no other bits are set.
    if (captureFlags == 31) {
      return true;
    }
    return false;
  }
  
  public final boolean hasManyCaptured()
  {
    // A plain numeric comparison: any value from 15 up passes, including ones where bit 3 or below
    // is clear but bit 4 is set, such as 16.
    if (captureFlags >= 15) {
      return true;
    }
    return false;
  }
  
  public final boolean isStageFive()
  {
    if (element == 5) {
      return true;
    }
    return false;
  }
  
  public final void storeMonster(int slot, int partyIndex)
  {
    // Copies level, attack, evasion, defense, maxHp and exp into slot-1 of the six arrays, then
    // removes the member. Any earlier data in that slot is overwritten.
    storedIds[(slot - 1)] = getMember(partyIndex).level;
    storedSlotA[(slot - 1)] = getMember(partyIndex).attack;
    storedSlotB[(slot - 1)] = getMember(partyIndex).evasion;
    storedSlotC[(slot - 1)] = getMember(partyIndex).defense;
    storedLevels[(slot - 1)] = getMember(partyIndex).maxHp;
    storedFlags[(slot - 1)] = getMember(partyIndex).exp;
    removeMember(partyIndex);
  }
  
  public final void releaseMonster(int slot)
  {
    // Nothing happens when the party is full, and the stored data stays in place.
    if (isPartyFull()) {
      return;
    }
    // Adds a member with the stored level and restores the other five stats onto the newly
    // appended last member. refreshStats then recomputes derived values before the slot is
    // cleared, which frees it for checkTarget.
    addMember((byte)slot, storedIds[(slot - 1)]);
    int last = partyCount - 1;
    getMember(last).attack = storedSlotA[(slot - 1)];
    getMember(last).evasion = storedSlotB[(slot - 1)];
    getMember(last).defense = storedSlotC[(slot - 1)];
    getMember(last).maxHp = ((short)storedLevels[(slot - 1)]);
    getMember(last).exp = storedFlags[(slot - 1)];
    getMember(last).refreshStats();
    storedIds[(slot - 1)] = 0;
    storedSlotA[(slot - 1)] = 0;
    storedSlotB[(slot - 1)] = 0;
    storedSlotC[(slot - 1)] = 0;
    storedLevels[(slot - 1)] = 0;
    storedFlags[(slot - 1)] = 0;
  }
  
  public final void addGold(int amount)
  {
    // Positive totals are capped at 99999999, so 99999990 + 20 gives 99999999. There is no lower
    // bound for negative amounts.
    money += amount;
    if (money > 99999999) {
      money = 99999999;
    }
  }
}
