/**
 * The static state of the match being played: its teams, its state machine and its events.
 * States: 0 open play, 1 goal, 2 kick-off, 3 throw-in, 4 goal kick, 5 corner, 9 end of a period,
 * 18 the goal-net view after a goal. A restart runs through subState 0 (the whistle and its
 * banner), 4 (the taker goes to the ball) and 6 (he has it and plays it).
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
    /**
     * Stops play for event: a goal (1, team kicks off next), the end of a period (9), or a restart
     * that team takes at x, y.
     */
    public static void triggerEvent(int event, int team, int x, int y) {
        GameCanvas.resetAnimation();
        eventTeam = team;
        Footballer.kickType = 0;
        Footballer.power = 0;
        if (event != 1 && event != 9) {
            setPiece(event, team, x, y);
            return;
        }
        state = event;
        subState = 0;
        stateTimer = 0;
        setPieceTeam = team;
        Footballer.ballOwner = null;
        if (event == 9) {
            Actor.placeAt(x, y);
            GameCanvas.currentText = new StringBuffer().append(GameCanvas.labels2[0]).append(' ').append(home.goals).append(':')
                    .append(away.goals).append(' ').append(GameCanvas.labels2[1]).toString();
        }
    }
    public static int tutorialLevel;
    public static int[] unitCounts;
    public static boolean isVisible() {
        return false;
    }
    public static boolean active;
    public static int activeSide;
    public static void advanceTransition() {
        if (++transitionTick > 15) {
            transitioning = false;
        }
    }
    public static int attackSign;
    public static boolean benchActive;
    public static int eventTeam;
    public static int eventTimer;
    public static boolean extraTime;
    public static int half;
    public static boolean injuries;
    // The players stand while the wipe hides them going back to their places
    public static boolean isFrozen() {
        return transitioning;
    }
    public static boolean isMeasuring() {
        return false;
    }
    public static int kickDirection;
    public static long lastResumeTime;
    public static int measuredDistance() {
        return 0;
    }
    // Goal: kick-off by the side that conceded. Kick-off: play, the taker on the ball
    public static void nextState() {
        if (state == 1) {
            setPiece(2, setPieceTeam, 0, 0);
        } else if (state == 2) {
            state = 0;
            subState = 0;
            stateTimer = 0;
            Footballer.gain(setPieceTaker);
        }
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
    // Both teams on their formation spots in their own halves, the ball on the centre spot
    public static void resetPositions() {
        for (int side = 0; side < 2; side++) {
            for (int slot = 0; slot < 11; slot++) {
                Footballer player = teams[side].players[slot];
                player.x = player.spotX = -player.attack() * Math.max(player.homeX, 1) * Footballer.UNIT_X;
                player.y = player.spotY = player.homeY * Footballer.UNIT_Y;
                player.vx = 0;
                player.vy = 0;
            }
        }
        Actor.placeAt(0, 0);
        Footballer.passTarget = null;
        Footballer.passer = null;
        Footballer.shooter = null;
        receiver = null;
        transitioning = true;
        transitionTick = 0;
        GameCanvas.resetCamera(true);
    }
    // The restart goes ahead without its whistle
    public static void restart() {
        subState = 4;
        stateTimer = 0;
    }
    public static int restartType;
    public static void resumeEvent(int event, int team, int x, int y) {
    }
    public static boolean resumed;
    public static boolean scenarioFlag;
    // Puts the ball at x, y for team's restart, and names its taker: the keeper for a goal kick,
    // else the player nearest the ball
    public static void setPiece(int event, int team, int x, int y) {
        state = event;
        subState = 0;
        stateTimer = 0;
        setPieceTeam = team;
        activeSide = team;
        restartType = event;
        Actor.placeAt(x, y);
        Footballer.passTarget = null;
        Footballer.passer = null;
        Footballer.shooter = null;
        receiver = null;
        Team side = teams[team];
        Footballer taker = event == 4 ? side.keeper : Footballer.nearest(side, x, y, 1);
        if (event == 2) {
            taker.x = x - taker.attack() * 1024;
            taker.y = y;
        }
        setPieceTaker = taker;
        selectedUnit = taker;
        if (team == userSide) {
            Footballer.controlled = taker;
        } else if (Footballer.controlled == null) {
            Footballer.controlled = Footballer.nearest(teams[userSide], x, y, 1);
        }
    }
    public static Footballer setPieceTaker;
    public static int setPieceTeam;
    public static boolean showingHighlight;
    public static int side;
    public static int stage;
    public static boolean substitutions;
    public static int transitionTick;
    public static boolean transitioning;
    /**
     * One frame of the state machine: in open play the clock's image, possession and the ball
     * leaving the pitch; a goal's celebration up to the net view; and each restart and end of a
     * period through its steps.
     */
    public static void update() {
        stateTimer++;
        switch (state) {
            case 0:
                Team playing = home.control == 1 ? home : away.control == 1 ? away : null;
                if (playing != null) {
                    GameCanvas.incrementCount(playing.index, 9);
                    GameCanvas.incrementCount(0, 11);
                    GameCanvas.incrementCount(1, 11);
                }
                checkBall();
                GameCanvas.drawTimer();
                break;
            case 1:
                if (subState == 0 && stateTimer >= 200) {
                    state = 18;
                    stateTimer = 0;
                } else if (subState == 4) {
                    resetPositions();
                    subState = 5;
                }
                break;
            case 2:
                if (subState == 0 && stateTimer > 40) {
                    subState = 5;
                }
                break;
            case 3:
            case 4:
            case 5:
                Footballer taker = setPieceTaker;
                if (subState == 0 && stateTimer > 55) {
                    subState = 4;
                    stateTimer = 0;
                } else if (subState == 4 && (GameCanvas.approxHypot(taker.spotX - taker.x, taker.spotY - taker.y) < 512 || stateTimer > 100)) {
                    taker.x = Actor.ball.x - taker.attack() * 1024;
                    taker.y = Actor.ball.y;
                    taker.direction = Footballer.directionOf(-taker.x, -taker.y);
                    Footballer.gain(taker);
                    subState = 6;
                    stateTimer = 0;
                } else if (subState == 6 && Footballer.ballOwner != taker) {
                    state = 0;
                    subState = 0;
                    stateTimer = 0;
                }
                break;
            case 9:
                if (stateTimer == 140) {
                    endPeriod();
                }
                break;
            default:
                break;
        }
    }

    // A goal, a corner, a goal kick or a throw-in once the ball has left the pitch
    private static void checkBall() {
        Actor ball = Actor.ball;
        int end = ball.x > 0 ? 1 : -1;
        if (Math.abs(ball.x) > Footballer.GOAL_LINE) {
            // A team that is not flipped defends the goal at +x
            Team defending = home.flipped == end < 0 ? home : away;
            Team attacking = teams[1 - defending.index];
            if (Math.abs(ball.y) < Footballer.POST && ball.z < Footballer.BAR) {
                attacking.goals++;
                GameCanvas.recordGoal(attacking.index);
                Footballer scorer = Footballer.shooter != null ? Footballer.shooter : Footballer.lastToucher;
                if (scorer != null && scorer.team == attacking && scorer.rating < 10) {
                    scorer.rating++;
                }
                eventTeamId = attacking.index;
                activeSide = attacking.index;
                triggerEvent(1, defending.index, ball.x, ball.y);
            } else if (Footballer.lastToucher != null && Footballer.lastToucher.team == defending) {
                GameCanvas.incrementCount(attacking.index, 2);
                triggerEvent(5, attacking.index, end * 134400, ball.y > 0 ? 85248 : -85248);
            } else {
                GameCanvas.incrementCount(defending.index, 4);
                triggerEvent(4, defending.index, end * 119808, ball.y > 0 ? 10240 : -10240);
            }
        } else if (Math.abs(ball.y) > Footballer.TOUCHLINE) {
            int taking = Footballer.lastToucher != null && Footballer.lastToucher.teamIndex == 0 ? 1 : 0;
            GameCanvas.incrementCount(taking, 3);
            triggerEvent(3, taking, ball.x, ball.y > 0 ? Footballer.TOUCHLINE : -Footballer.TOUCHLINE);
        }
    }

    // Full time opens the result; half time swaps the ends and the other side kicks off
    private static void endPeriod() {
        if (GameCanvas.shouldAdvance()) {
            GameCanvas.nextState = 106;
            GameCanvas.setGameState(5);
            return;
        }
        GameCanvas.startNextPeriod();
        GameCanvas.swapSides();
        half = 1 - half;
        resetPositions();
        setPiece(2, side, 0, 0);
    }
    public static void updateEvent() {
    }
    public static int userSide;
}
