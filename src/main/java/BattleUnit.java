/*
 * Holds one combatant's base stats and per-battle state, and carries out its turns. setSkill picks
 * a command and advanceCharge fills the charge bar each tick until it reaches 120. attack then
 * settles the target, the dodge and the defense-ignoring roll, and passes both units to a
 * BattleTurn. useSkill spends AP, calls receiveAttack on the target and applySkillEffect on the
 * user. Hits and heals pass through pendingDamage and pendingHeal, which applyDamage and the draw
 * methods read, and clampStats pulls values back into range after each change. save and load move
 * the persistent stats through the game's stream in one fixed order.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class BattleUnit {
	public String label;
	public short currentHp;
	public short currentAp;
	public short maxHp;
	public short maxAp;
	public byte level;
	public byte element;
	public byte attack;
	public int magic;
	public byte defense;
	public byte agility;
	public int exp;
	public char[] grades;
	public boolean onLeft;
	public boolean boss;
	public int index;
	public int imageId;
	public int paletteIndex;
	/**
	 * A unit with a partner passes its dodge display and bonus reset to that partner.
	 * copyFromPartner copies the partner's turn fields.
	 */
	public BattleUnit partner;
	public int fadeOffset;
	/**
	 * Animation phase read by updateAnimation. 0 is idle, 1 is the defeat countdown started by
	 * applyDamage, 2 is the fade started by effect 14, 3 ends at once and 4 is a blink countdown.
	 * isActing is true for any nonzero value.
	 */
	public int state;
	public short skillId;
	public GameInfo skill;
	public boolean flagged;
	/**
	 * When this is not a boss, resolveTarget casts it to UnitGroup.
	 */
	public BattleUnit leader;
	public BattleUnit target;
	/**
	 * Set by setSkill and read by resolveTarget. 0 targets self, 2 targets the leader or its
	 * active member when the group has a shield, and 3 targets the leader or its active member.
	 * The -1 from clearState matches no branch and leaves target null.
	 */
	public short actionType;
	/**
	 * advanceCharge adds 10 - delay per call, so delay 4 needs 20 calls to reach 120.
	 */
	public short delay;
	public short charge;
	public boolean visible;
	public short timer;
	public short tick;
	/**
	 * tickTimers counts it down from 8, and drawHitNumber shows the last number only while it is
	 * nonzero.
	 */
	public short flashTimer;
	/**
	 * Bit 1, tested by isAsleep, halts charging and is cleared by a damaging hit or by effect 6.
	 * Bit 2 deals periodic damage while charging. Bit 4 blocks dodging together with bit 1.
	 * drawStatusIcons shows these three bits.
	 */
	public int statusFlags;
	/**
	 * Holds the charge value from before the last loss. It is drawn behind the charge so the lost
	 * part shows, and tickTimers shrinks it by one each tick.
	 */
	public short ghostBar;
	public short sleepTime;
	/**
	 * applyDamage subtracts it from currentHp, and drawHitNumber shows it.
	 */
	public short pendingDamage;
	public short pendingHeal;
	public boolean ignoresDefense;
	public boolean evaded;
	public boolean hasShield;
	public boolean cursed;
	public boolean dodged;
	public String popupText;
	public BattleCanvas2 game;
	public byte attackBonus;
	public byte defenseBonus;
	public byte agilityBonus;
	public int drawX;
	public int drawY;

	public BattleUnit(BattleCanvas2 game) {
		this.game = game;
		// receiveAttack reads grades[skill.element - 1], so elements 1 to 4 map onto these four slots.
		grades = new char[4];
	}

	/**
	 * Returns base stats to an empty unit. Battle fields are cleared separately by clearState.
	 */
	public void reset() {
		label = "NONE";
		currentHp = 0;
		maxHp = 0;
		currentAp = 0;
		maxAp = 0;
		level = 0;
		element = 0;
		attack = 0;
		magic = 0;
		defense = 0;
		agility = 0;
		exp = 0;

		for (int i = 0; i < 4; i++) {
			grades[i] = 'B';
		}

		index = 0;
		imageId = -1;
		paletteIndex = -1;
		visible = true;
		onLeft = true;
		boss = false;
		partner = null;
	}

	public void setGame(BattleCanvas2 game) {
		this.game = game;
	}

	public abstract void draw();

	public abstract void drawImages(Image unitPanel, Image memberPanel);

	public abstract void onAttack();

	public abstract void onDefeat();

	/**
	 * The base caps come before the bonus checks, so each bonus is cut against the capped base.
	 * For example, attack 95 with bonus 10 leaves bonus 4, and getAttack gives 99. currentHp and
	 * currentAp are first floored at 0 and then cut to their max.
	 */
	public final void clampStats() {
		if (this.isBoss()) {
			if (this.maxHp > 9999) {
				this.maxHp = 9999;
			}
		} else if (this.maxHp > 999) {
			this.maxHp = 999;
		}

		if (this.maxAp > 999) {
			this.maxAp = 999;
		}

		if (this.currentHp < 0) {
			this.currentHp = 0;
		}

		if (this.currentHp > this.maxHp) {
			this.currentHp = this.maxHp;
		}

		if (this.currentAp < 0) {
			this.currentAp = 0;
		}

		if (this.currentAp > this.maxAp) {
			this.currentAp = this.maxAp;
		}

		if (this.attack > 99) {
			this.attack = 99;
		}

		if (this.defense > 99) {
			this.defense = 99;
		}

		if (this.agility > 99) {
			this.agility = 99;
		}

		if (this.magic > 999) {
			this.magic = 999;
		}

		if (this.attack + this.attackBonus > 99) {
			this.attackBonus = (byte) (99 - this.attack);
		}

		if (this.defense + this.defenseBonus > 99) {
			this.defenseBonus = (byte) (99 - this.defense);
		}

		if (this.agility + this.agilityBonus > 99) {
			this.agilityBonus = (byte) (99 - this.agility);
		}

		if (this.level > 50) {
			this.level = 50;
		}

	}

	/**
	 * addExp compares the running exp, which is never reduced here, against this value, so it is a
	 * cumulative threshold: level 4 needs 80. The -1 at level 50 ends addExp's loop.
	 */
	public final int requiredExp() {
		return this.level >= 50 ? -1 : this.level * this.level * 5;
	}

	/**
	 * Returns whether the level rose. Each levelUp must raise level, or the loop cannot end. At
	 * level 50 exp >= -1 always passes, which is why the second test is needed.
	 */
	public boolean addExp(int amount) {
		if (this.level >= 50) {
			return false;
		} else {
			byte oldLevel = this.level;
			this.exp += amount;

			while (this.exp >= this.requiredExp() && this.requiredExp() != -1) {
				this.levelUp();
			}

			return oldLevel < this.level;
		}
	}

	public final void levelUp() {
		this.advanceLevels(1);
	}

	public abstract void advanceLevels(int levels);

	/**
	 * Starts the 8-tick hit flash. At 0 HP or below it also starts the 12-tick defeat countdown in
	 * state 1. HP is not floored here; each caller in this class runs clampStats afterwards.
	 */
	public final void applyDamage() {
		this.flashTimer = 8;
		this.currentHp -= this.pendingDamage;
		if (!this.isAlive()) {
			this.timer = 12;
			this.state = 1;
		}

	}

	/**
	 * Both lookups are 1-based, so index 0 reads slot -1 and throws.
	 */
	public final CardData getCardData(int index) {
		return this.game.monsterDb.monsters[index - 1];
	}

	public final UnitData getUnitData(int index) {
		return this.game.monsterDb.loaders[index - 1];
	}

	/**
	 * Bars start at x 0 for left units and are mirrored from x 240 for right units. The ghost bar
	 * is drawn first so the charge bar covers its lower part. Nothing is drawn until a skill is
	 * set.
	 */
	public final void drawBars() {
		if (this.skill == null) {
			return;
		}

		if (this.ghostBar != 0) {
			BattleCanvas2.graphics.setColor(8355711);
			if (this.onLeft) {
				BattleCanvas2.graphics.fillRect(0, 6, this.ghostBar, 8);
			} else {
				BattleCanvas2.graphics.fillRect(240 - this.ghostBar, 6, this.ghostBar, 8);
			}
		}

		if (this.charge == 0) {
			return;
		}

		byte element;
		// Colors exist only for elements 1 to 5. Any other element keeps whatever color was set last.
		if ((element = this.skill.element) == 1) {
			BattleCanvas2.graphics.setColor(16776960);
		} else if (element == 2) {
			BattleCanvas2.graphics.setColor(255);
		} else if (element == 3) {
			BattleCanvas2.graphics.setColor(16711680);
		} else if (element == 4) {
			BattleCanvas2.graphics.setColor(65280);
		} else if (element == 5) {
			BattleCanvas2.graphics.setColor(16777215);
		}

		if (this.onLeft) {
			BattleCanvas2.graphics.fillRect(0, 6, this.charge, 8);
		} else {
			BattleCanvas2.graphics.fillRect(240 - this.charge, 6, this.charge, 8);
		}

	}

	/**
	 * popupText must not be null. clearState and clearDisplay set it to empty, which draws
	 * nothing. A dodge shows a fixed string instead of the skill name.
	 */
	public final void drawPopup() {
		if (this.popupText.length() == 0) {
			return;
		}

		BattleCanvas2.graphics.setColor(0);
		if (this.onLeft) {
			BattleCanvas2.drawSpriteClipped(21, 6, 45, 30, 40, 0, 0);
			BattleCanvas2.drawSprite(20, 0, 21);
			if (!this.dodged) {
				BattleCanvas2.drawText(this.popupText, 45, 38);
			} else {
				BattleCanvas2.drawText("\u56de\u907f!", 45, 38);
			}
		} else {
			BattleCanvas2.drawSpriteClipped(21, 204, 45, 30, 40, 30, 0);
			BattleCanvas2.drawSprite(20, 148, 21);
			if (!this.dodged) {
				BattleCanvas2.drawText(this.popupText, 195, 38);
			} else {
				BattleCanvas2.drawText("\u56de\u907f!", 195, 38);
			}
		}

	}

	public final void drawNumber(int value, int x, int y) {
		drawDigits(value, x, y, 0);
	}

	/**
	 * Draws right to left from x, one 7-pixel digit at a time, taken from sprite 2 at column
	 * digit*7 and row row*9. For example, 305 puts 5 at x, 0 at x-7 and 3 at x-14. The do-while
	 * makes 0 draw a single digit.
	 */
	public static void drawDigits(int value, int x, int y, int row) {
		int offset = 0;

		do {
			BattleCanvas2.drawSpriteClipped(2, x - offset, y, 7, 9, value % 10 * 7, row * 9);
			value /= 10;
			offset += 7;
		} while (value != 0);

	}

	/**
	 * Damage wins over a heal and uses digit row 0; heals use row 1. The number rises one pixel
	 * per tick as flashTimer counts down, from y at 8 to y-7 at 1.
	 */
	public final void drawHitNumber(int x, int y) {
		if (this.flashTimer == 0) {
			return;
		}

		int row;
		int value;
		if (this.pendingDamage != 0) {
			value = this.pendingDamage;
			row = 0;
		} else {
			if (this.pendingHeal == 0) {
				return;
			}

			value = this.pendingHeal;
			row = 1;
		}

		drawDigits(value, x, y - (8 - this.flashTimer), row);
	}

	/**
	 * For each of the three bits that is set, draws a side-facing frame and then that bit's icon,
	 * raised 3 pixels per bit. The starting bit shifts every 16 ticks, so the drawing order
	 * rotates: at tick 32 the loop visits bits 2, 0 and 1.
	 */
	public final void drawStatusIcons(int x, int y) {
		if (this.statusFlags == 0) {
			return;
		}

		for (int i = 0; i < 3; ++i) {
			int bit;
			if ((this.statusFlags >> (bit = ((this.tick >> 4) + i) % 3) & 1) == 1) {
				if (this.onLeft) {
					BattleCanvas2.drawSpriteClipped(30, x, y - bit * 3, 30, 30, 30, 0);
				} else {
					BattleCanvas2.drawSpriteClipped(30, x, y - bit * 3, 30, 30, 0, 0);
				}

				BattleCanvas2.drawSpriteClipped(30, x, y - bit * 3, 30, 30, 60 + bit * 30, 0);
			}
		}

	}

	/**
	 * Resets everything a battle changes and keeps the base stats.
	 */
	public void clearState() {
		leader = null;
		target = null;
		skill = null;
		skillId = 0;
		flagged = false;
		actionType = -1;
		delay = 0;
		charge = 0;
		statusFlags = 0;
		ghostBar = 0;
		sleepTime = 0;
		pendingDamage = 0;
		pendingHeal = 0;
		ignoresDefense = false;
		evaded = false;
		hasShield = false;
		cursed = false;
		dodged = false;
		attackBonus = 0;
		defenseBonus = 0;
		agilityBonus = 0;
		fadeOffset = 0;
		state = 0;
		visible = true;
		popupText = "";
	}

	/**
	 * The id is 1-based into infos. Agility 71–80 cuts delay by 1 and 81–99 by 2. Skill effects 1,
	 * 2 and 17 act on the leader (actionType 2); every other effect acts on self (0).
	 */
	public final void setSkill(short id) {
		this.skillId = id;
		this.skill = this.game.monsterDb.commands[id - 1];
		this.delay = this.skill.delay;
		this.popupText = (new StringBuffer(String.valueOf(this.skill.name))).append("!").toString();
		this.flagged = false;
		if (71 <= this.agility && this.agility <= 80) {
			--this.delay;
		}

		if (81 <= this.agility && this.agility <= 99) {
			this.delay -= 2;
		}

		// For example, base delay 2 with agility 85 drops to 0 and is raised to 1, so charge still
		// grows by at most 9 per call.
		if (this.delay <= 0) {
			this.delay = 1;
		}

		// A new skill starts charging from empty.
		this.charge = 0;
		byte effect;
		if ((effect = this.skill.effect) == 1 || effect == 2 || effect == 17) {
			this.actionType = 2;
			return;
		}

		this.actionType = 0;
	}

	/**
	 * Returns true once charge reaches 120. While status bit 1 is set, charging stops and sleepTime
	 * grows by 5, clearing the bit after 24 calls.
	 */
	public boolean advanceCharge() {
		if ((this.statusFlags & 1) != 0) {
			this.sleepTime += 5;
			if (this.sleepTime >= 120) {
				this.statusFlags &= ~1;
			}

			return false;
		}
		// Reaching here means the unit is awake, so the sleep counter restarts for the next sleep.
		this.sleepTime = 0;
		// Periodic damage of 10 to 29 hits when charge is a multiple of 40 - delay. With delay 1,
		// charge steps 0, 9, 18 and so on, and hits at 0 and 117: twice per fill.
		if (this.charge % (40 - this.delay) == 0 && (this.statusFlags & 2) != 0) {
			this.pendingDamage = (short) (((BattleCanvas2.rng.nextInt() & 255) % 20) + 10);
			this.applyDamage();
			this.clampStats();
		}

		this.charge = (short) (this.charge + 10 - this.delay);
		// The clamp makes an overshoot such as 117 + 9 = 126 draw as a full 120-pixel bar.
		if (this.charge >= 120) {
			this.charge = 120;
			return true;
		}
		return false;

	}

	public void tickTimers() {
		// The 15-bit mask keeps tick non-negative, so the shift and modulo in drawStatusIcons stay
		// within 0 to 2.
		this.tick = (short) (this.tick + 1 & 32767);
		if (this.flashTimer > 0) {
			--this.flashTimer;
		}

		if (this.ghostBar > 0) {
			--this.ghostBar;
		}

	}

	/**
	 * For effects 1 and 2 the target dodges with a chance of (its agility - attacker level)
	 * percent. A negative difference becomes 1. No dodge is possible while status bit 1 or 4 is
	 * set. The attacker's ignoresDefense roll is level/2 percent.
	 */
	public final void attack(BattleTurn battleTurn) {
		this.resolveTarget();
		// Cleared first so a dodge from an earlier attack does not carry over.
		this.target.evaded = false;
		if (this.skill.effect == 1 || this.skill.effect == 2) {
			int dodgeChance;
			if ((dodgeChance = this.target.getAgility() - this.level) < 0) {
				dodgeChance = 1;
			}

			if ((this.target.statusFlags & 5) == 0 && rollChance(dodgeChance)) {
				this.target.evaded = true;
				this.target.dodged = true;
				// The partner is marked too, so its popup shows the dodge as well.
				if (this.target.partner != null) {
					this.target.partner.dodged = true;
				}
			}
		}

		this.ignoresDefense = false;
		if (rollChance(this.level / 2)) {
			this.ignoresDefense = true;
		}

		// The turn receives the attacker and the target only after target, evasion and
		// ignoresDefense are settled.
		battleTurn.init(this, this.target);
	}

	/**
	 * leader must be set. A non-boss leader must be a UnitGroup, or the cast throws. A boss leader
	 * is targeted as is for actionType 2 and 3.
	 */
	public void resolveTarget() {
		this.target = null;
		UnitGroup team = null;
		if (!this.leader.isBoss()) {
			team = (UnitGroup) this.leader;
		}

		if (this.actionType == 0) {
			this.target = this;
		} else if (this.actionType == 2) {
			this.target = this.leader;
			if (team == null) {
				return;
			}

			if (team.hasActive() && team.hasShield) {
				this.target = team.activeMember();
			}
		} else if (this.actionType == 3) {
			this.target = this.leader;
			if (team == null) {
				return;
			}

			if (team.hasActive()) {
				this.target = team.activeMember();
			}
		}

	}

	/**
	 * Needs the target chosen by resolveTarget. The target takes the hit before the user's own
	 * effect runs, and clearDisplay then empties the user's bar and popup.
	 */
	public final void useSkill() {
		// The AP cost is skill.apCost. A negative result is floored by clampStats in
		// applySkillEffect.
		this.currentAp -= this.skill.apCost;
		if (this.target != null) {
			this.target.receiveAttack(this);
		}

		this.applySkillEffect(this.skill);
		this.clearDisplay();
	}

	/**
	 * Display fields are reset first so only this hit's numbers show. An attacker with ignoresDefense set
	 * ignores defense.
	 */
	public final void receiveAttack(BattleUnit attacker) {
		this.flashTimer = 8;
		this.pendingDamage = 0;
		this.ghostBar = 0;
		this.pendingHeal = 0;
		int defenseValue = this.getDefense();
		if (attacker.ignoresDefense) {
			defenseValue = 0;
		}

		GameInfo info;
		byte effect;
		// For effect 1, damage is attack + power - defense, with a minimum of 1, but power
		// 0 deals 0. For example, 30 + 20 - 25 = 25. A dodged effect-1 hit falls through and
		// matches no branch below.
		if ((effect = (info = attacker.skill).effect) == 1 && !this.evaded) {
			this.pendingDamage = (short) (attacker.getAttack() + info.power - defenseValue);
			if (this.pendingDamage <= 0) {
				this.pendingDamage = 1;
			}

			if (info.power == 0) {
				this.pendingDamage = 0;
			}

			this.applyDamage();
			this.statusFlags &= ~1;
		} else if (effect == 2 || effect == 17) {
			if (!this.evaded) {
				// Effects 2 and 17 use magic instead of attack. The grade adjustment comes before
				// the floor of 1. For example, 40 + 10 - 20 = 30 becomes 60 on 'A' and 15 on 'C'.
				// Element 5 skips grades.
				this.pendingDamage = (short) (attacker.magic + info.power - defenseValue);
				if (info.element != 5) {
					char grade;
					if ((grade = this.grades[info.element - 1]) == 'A') {
						this.pendingDamage *= 2;
					}

					if (grade == 'C') {
						this.pendingDamage /= 2;
					}
				}

				if (this.pendingDamage <= 0) {
					this.pendingDamage = 1;
				}

				if (info.power == 0) {
					this.pendingDamage = 0;
				}

				this.applyDamage();
				this.statusFlags &= ~1;
			}
		} else if (effect != 3 && effect != 5) {
			// 回復処理
			if (effect == 4) {
				// pendingHeal also carries the AP amount, so the heal number shows it.
				this.currentAp += this.pendingHeal = info.power;
			} else if (effect == 6) {
				this.statusFlags &= ~1;
			} else if (effect == 7) {
				this.statusFlags &= ~2;
			} else if (effect == 8) {
				this.statusFlags &= ~4;
			} else if (effect == 9) {
				this.statusFlags = 0;
			} else if (effect == 10) {
				// Bonuses stack by 10 per use. clampStats then cuts each one so base plus bonus is
				// at most 99.
				attackBonus += 10;
			} else if (effect == 11) {
				defenseBonus += 10;
			} else if (effect == 12) {
				agilityBonus += 10;
			} else if (effect == 13) {
				this.attackBonus = this.defenseBonus = this.agilityBonus = 0;
				if (this.partner != null) {
					this.partner.attackBonus = this.partner.defenseBonus = this.partner.agilityBonus = 0;
				}
			} else if (effect == 18) {
				this.hasShield = true;
			} else if (effect == 19) {
				// Effects 19 to 22 change base stats for good, capped by clampStats below. For
				// example, defense 95 plus power 10 ends at 99.
				this.attack += info.power;
			} else if (effect == 20) {
				this.agility += info.power;
			} else if (effect == 21) {
				this.defense += info.power;
			} else if (effect == 22) {
				this.maxHp += info.power;
			} else if (effect == 23) {
				this.advanceLevels(info.power);
			}

		} else {
			// Effects 3 and 5 restore HP. pendingHeal keeps the full amount for display even past
			// max HP.
			this.currentHp += this.pendingHeal = info.power;
		}

		// Statuses land only on a hit that was not evaded.
		if (!this.evaded) {
			if (info.status == 1) {
				if (rollChance(info.statusChance)) {
					this.statusFlags |= 1;

					if (this.partner != null) {
						// The partner is flagged when either its current skillId or this unit's
						// falls in 1 to 45. clearSkipped removes the mark.
						int partnerSkill = 1 <= this.partner.skillId && this.partner.skillId <= 45 ? 1 : 0;
						int ownSkill = 1 <= this.skillId && this.skillId <= 45 ? 1 : 0;
						if (partnerSkill != 0 || ownSkill != 0) {
							this.partner.flagged = true;
						}
					}
				}
			} else if (info.status == 2) {
				if (rollChance(info.statusChance)) {
					this.statusFlags |= 2;
				}
			} else if (info.status == 3) {
				if (rollChance(info.statusChance)) {
					this.statusFlags |= 4;
				}
			} else if (info.status == 4) {
				// Requires statusChance > 0. The roll is 1..statusChance, and ghostBar becomes 120/(delay -
				// roll), or 120 once roll reaches delay, capped at the current charge. For
				// example, delay 5 and roll 2 give 40, so charge 100 drops to 60.
				int roll = (BattleCanvas2.rng.nextInt() & 255) % info.statusChance + 1;

				if (this.partner == null) {
					this.ghostBar = (short) (this.delay - roll);
					if (this.ghostBar <= 0) {
						this.ghostBar = 120;
					} else {
						this.ghostBar = (short) (120 / this.ghostBar);
					}

					if (this.charge < this.ghostBar) {
						this.ghostBar = this.charge;
					}

					this.charge -= this.ghostBar;
					if (this.charge < 0) {
						this.charge = 0;
					}

					// ghostBar ends equal to the old charge, so the gray part past the new charge
					// is the amount lost. With charge 100 and a loss of 40, charge becomes 60 and
					// ghostBar 100.
					this.ghostBar += this.charge;
				}
			}
		}

		this.clampStats();
		// A non-boss whose heal reached 9999 shows 999, its own HP cap.
		if (!this.isBoss() && this.pendingHeal == 9999) {
			this.pendingHeal = 999;
		}

		// attack sets dodged and it is cleared here, so it lasts only between the two calls.
		this.dodged = false;
		if (this.partner != null) {
			this.partner.dodged = false;
		}

	}

	/**
	 * Effects on the user. Effect 13 clears its own bonuses, 14 starts the fade (state 2), and 17
	 * spends all current HP, which puts the unit into state 1. Statuses 5 and 6 may be set on the user.
	 */
	public void applySkillEffect(GameInfo skill) {
		byte effect;
		if ((effect = skill.effect) == 13) {
			this.attackBonus = this.defenseBonus = this.agilityBonus = 0;
		} else if (effect == 14) {
			this.fadeOffset = 0;
			this.state = 2;
		} else if (effect == 17) {
			this.pendingDamage = this.currentHp;
			this.applyDamage();
			this.cursed = true;
		}

		byte kind;
		// These statuses land on the user and, unlike those in receiveAttack, ignore evaded.
		if ((kind = skill.status) == 5) {
			if (rollChance(skill.statusChance)) {
				this.statusFlags |= 1;
			}
		} else if (kind == 6 && rollChance(skill.statusChance)) {
			this.statusFlags |= 4;
		}

		this.clampStats();
	}

	/**
	 * Does nothing without a partner. skillId and actionType are not copied.
	 */
	public final void copyFromPartner() {
		if (this.partner != null) {
			this.leader = this.partner.leader;
			this.skill = this.partner.skill;
			this.delay = this.partner.delay;
			this.charge = this.partner.charge;
		}

	}

	public boolean isActing() {
		return this.state != 0;
	}

	/**
	 * Returns false once the current animation ends, and true while it runs or when idle. State 2
	 * moves 8 per call and ends on the 16th call, at 128. State 4 hides the unit while timer is
	 * above 12 and returns to state 0 at the end. States 1 and 2 keep their value.
	 */
	public boolean updateAnimation() {
		if (this.state == 1) {
			if (--this.timer <= 0) {
				return false;
			}
		} else if (this.state == 2) {
			this.fadeOffset += 8;
			if (this.fadeOffset > 120) {
				return false;
			}
		} else {
			if (this.state == 3) {
				return false;
			}

			if (this.state == 4) {
				this.visible = true;
				if (this.timer > 12) {
					this.visible = false;
				}

				if (--this.timer <= 0) {
					this.state = 0;
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Fields go out in a fixed order, and load reads the same order and types, so any change must
	 * be made in both. The battle fields reset by clearState are not written.
	 */
	public void save(RecordStore recordStore) {
		game.stream.writeInt(this.index);
		game.stream.writeInt(this.imageId);
		game.stream.writeInt(this.paletteIndex);
		game.stream.writeString(this.label);
		game.stream.writeShort(this.currentHp);
		game.stream.writeShort(this.currentAp);
		game.stream.writeShort(this.maxHp);
		game.stream.writeShort(this.maxAp);
		game.stream.writeByte(this.level);
		game.stream.writeByte(this.element);
		game.stream.writeByte(this.attack);
		game.stream.writeInt(this.magic);
		game.stream.writeByte(this.defense);
		game.stream.writeByte(this.agility);
		game.stream.writeInt(this.exp);
		game.stream.writeBoolean(this.onLeft);
		game.stream.writeBoolean(this.boss);
		game.saveChars(grades, 4);

	}

	public void load(RecordStore recordStore) {
		this.index = game.stream.readInt();
		this.imageId = game.stream.readInt();
		this.paletteIndex = game.stream.readInt();
		this.label = game.stream.readString();
		this.currentHp = game.stream.readShort();
		this.currentAp = game.stream.readShort();
		this.maxHp = game.stream.readShort();
		this.maxAp = game.stream.readShort();
		this.level = game.stream.readByte();
		this.element = game.stream.readByte();
		this.attack = game.stream.readByte();
		this.magic = game.stream.readInt();
		this.defense = game.stream.readByte();
		this.agility = game.stream.readByte();
		this.exp = game.stream.readInt();
		this.onLeft = game.stream.readBoolean();
		this.boss = game.stream.readBoolean();
		game.loadChars(grades, 4);

	}

	/**
	 * Rolls 1 to 100 from the low 8 bits. Since 256 = 2*100 + 56, results 1 to 56 come up 3 times
	 * in 256 and 57 to 100 twice. percent 0 never passes and 100 always does.
	 */
	public static boolean rollChance(int percent) {
		return (BattleCanvas2.rng.nextInt() & 255) % 100 + 1 <= percent;
	}

	public boolean isBoss() {
		return this.boss;
	}

	public final boolean isAlive() {
		return this.currentHp > 0;
	}

	public final int getAttack() {
		return this.attack + this.attackBonus;
	}

	public final int getDefense() {
		return this.defense + this.defenseBonus;
	}

	public final int getAgility() {
		return this.agility + this.agilityBonus;
	}

	public final boolean isAsleep() {
		return (this.statusFlags & 1) != 0;
	}

	public final void clearFlash() {
		this.flashTimer = 0;
	}

	/**
	 * Both rewards scale with level: level 10 gives 50 exp and 200 gold. Subclasses may override
	 * them.
	 */
	public int getDropExp() {
		return this.level * 5;
	}

	public int getDropGold() {
		return this.level * 20;
	}

	public int getDropItem() {
		return -1;
	}

	public final void clearPhase() {
		this.state = 0;
	}

	public final void clearSkipped() {
		this.flagged = false;
	}

	public final int getSkillType() {
		return this.skill == null ? -1 : this.skill.element;
	}

	public final void clearDisplay() {
		this.charge = 0;
		this.ghostBar = 0;
		this.popupText = "";
	}

	/**
	 * Bonuses and the other battle fields are left as they are.
	 */
	public void restoreFully() {
		this.currentHp = this.maxHp;
		this.currentAp = this.maxAp;
		this.statusFlags = 0;
	}

}
