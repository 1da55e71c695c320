/**
 * Holds a single turn between an actor and a target, and init resets the counters and reads the
 * actor's skill status to decide whether the actor can act and whether the turn is active.
 */
public class BattleTurn
{
	public BattleUnit actor;
	public BattleUnit target;
	public boolean active;
	public int turnCount;
	public boolean skipped;
	public boolean canAct;
	public BattleCanvas2 battle;

	public void init(BattleUnit actor, BattleUnit target)
	{
		this.actor = actor;
		this.target = target;
		active = true;
		turnCount = 0;
		skipped = false;
		canAct = false;
		byte kind;

		// Statuses 6 and 7 leave canAct false; status 12 makes the turn inactive.
		if((kind = this.actor.skill.status) != 6 && kind != 7)
			canAct = true;

		if(kind == 12)
			active = false;
	}
}
