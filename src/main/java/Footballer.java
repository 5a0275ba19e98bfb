/**
 * A footballer on the pitch, with the statics of the user's control and the ball's possession.
 */
public final class Footballer extends Actor {
    public Footballer() {
    }

    // The player in the given slot of team's squad; slot 0 is the goalkeeper
    public Footballer(Team team, int slot) {
        this.team = team;
        this.slot = slot;
        teamIndex = team.index;
        kind = slot == 0 ? 1 : 0;
    }

    public static Footballer ballOwner;
    public static long gaugeUntil;
    public static int kickType;
    public static Footballer lastPassTarget;
    public static Footballer passTarget;
    public static int power;
    public static int secondPower;
    public static Footballer controlled;
    public static Footballer shooter;
    public static int passTargetTimer;
    public int homeX;
    public int homeY;
    public int position;
    public int rating;
    public int status;
    public long idleTicks;
    public int cards;
    public static int DEFAULT_STATE;
    public int action;
    public static Footballer activeUnit;
    public int attackerA;
    public int attackerB;
    public int isKeeper;
    public int flagB;
    public int keeperValue;
    public static int counter;
    public void detach(int slot) {
    }
    public int direction;
    public static int endRadius;
    public int flags;
    public static boolean flipped;
    public int hideTick;
    public boolean isVisible() {
        return false;
    }
    public static int lastDirection;
    public static Footballer lastToucher;
    public int keeperState;
    public int fatigue;
    public static int sliderMax;
    public static int sliderMin;
    public boolean onPitch;
    public Team team;
    public static int ownerTicks;
    public static Footballer passer;
    public void debugA() {
    }
    public void debugB() {
    }
    public static int phase;
    public static Footballer previousToucher;
    public void reset() {
    }
    public Team opponents;
    public int rowOffset;
    public int savedSlot;
    public static Footballer secondaryUnit;
    public void setMinute(int minute) {
    }
    public int slot;
    public void spawnAt(int slot) {
    }
    public int spawnDelay;
    public static int startRadius;
    public Footballer target;
    public int teamIndex;
    public static int[] tuning;
    public int flagA;
    public static String unitLabel(Footballer player) {
        return null;
    }
    public static String unitTitle(Footballer player) {
        return null;
    }
    public static void updateAll() {
    }
    public int valueA;
    public int valueB;
}
