/**
 * The static state of the match being played: its teams, its state machine and its events.
 */
public final class Match {
    public static int eventTeamId;
    public static Team home;
    public static Team away;
    public static int subState;
    public static int stateTimer;
    public static int resultIndex;
    public static int homeTeamId;
    public static int awayTeamId;
    public static int state;
    public static boolean cachedPanel;
    public static Catalog catalog;
    public static boolean clipRight;
    public static int[][] zoneTable;
    public static Footballer eventPlayer;
    public static int dialogIndex;
    public static int tutorialEvent;
    public static Footballer focusUnit;
    public static boolean ringVisible() {
        return false;
    }
    public static boolean isActive;
    public static boolean isHidden;
    public static boolean isReady;
    public static boolean isTutorialStep() {
        return false;
    }
    public static int[] levelDone;
    public static void linkUnits(Footballer first, Footballer second) {
    }
    public static int menuLevel;
    public static int cutsceneId;
    public static boolean overlayActive;
    public static boolean panelOpen;
    public static int pendingIndex;
    public static Team[] teams;
    public static int ringAngle;
    public static int ringRadius;
    public static int saveBuffer;
    public static int selectedSlot;
    public static Footballer selectedUnit;
    public static Footballer shootoutTaker;
    public static boolean showBack;
    public static boolean showPanel;
    public static Actor targetActor;
    public static void triggerEvent(int event, int team, int x, int y) {
    }
    public static int tutorialLevel;
    public static int[] unitCounts;
    public static boolean isVisible() {
        return false;
    }
    public static boolean active;
    public static int activeSide;
    public static void advanceTransition() {
    }
    public static int attackSign;
    public static boolean benchActive;
    public static int eventTeam;
    public static int eventTimer;
    public static boolean extraTime;
    public static int half;
    public static boolean injuries;
    public static boolean isFrozen() {
        return false;
    }
    public static boolean isMeasuring() {
        return false;
    }
    public static int kickDirection;
    public static long lastResumeTime;
    public static int measuredDistance() {
        return 0;
    }
    public static void nextState() {
    }
    public static boolean offside;
    public static int opponentSide;
    public static long pauseUntil;
    public static boolean paused;
    public static boolean penalties;
    public static int shotCount;
    public static boolean[] shotResults;
    public static int penaltyTurn;
    public static int pendingCode;
    public static int pendingA;
    public static int pendingB;
    public static int pendingC;
    public static int playerCount;
    public static int practiceTeams;
    public static int practiceType;
    public static Footballer receiver;
    public static void resetPositions() {
    }
    public static void restart() {
    }
    public static int restartType;
    public static void resumeEvent(int event, int team, int x, int y) {
    }
    public static boolean resumed;
    public static boolean scenarioFlag;
    public static void setPiece(int event, int team, int x, int y) {
    }
    public static Footballer setPieceTaker;
    public static int setPieceTeam;
    public static boolean showingHighlight;
    public static int side;
    public static int stage;
    public static boolean substitutions;
    public static int transitionTick;
    public static boolean transitioning;
    public static void update() {
    }
    public static void updateEvent() {
    }
    public static int userSide;
}
