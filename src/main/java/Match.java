/**
 * The static state of the match being played: its teams, its state machine and its events.
 * States: 0 open play, 1 goal, 2 kick-off, 3 throw-in, 4 goal kick, 5 corner, 6 free kick for
 * offside, 7 free kick for a foul, 8 penalty, 9 end of a period, 18 the goal-net view after a
 * goal. A restart runs through subState 0 (the whistle and its banner), 4 (the taker goes to the
 * ball) and 6 (he has it and plays it); the user aims his free kick or penalty in 1 and sets its
 * power in 2, guesses the keeper's side against the computer's penalty in 5, and a shoot-out kick
 * is watched in 7.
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
    // The tutorial's step is a set piece it sets up
    public static boolean isTutorialStep() {
        return GameCanvas.matchMode == 6 && (tutorialEvent == 21 || tutorialEvent == 29);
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
     * that team takes at x, y (a kick-off, 2, among them).
     */
    public static void triggerEvent(int event, int team, int x, int y) {
        GameCanvas.resetAnimation();
        eventTeam = team;
        Footballer.kickType = 0;
        Footballer.power = 0;
        if (event != 1 && event != 9) {
            // A substitution the user has lined up is made now: the lineup opens on the stoppage,
            // and resumeEvent makes the restart when it closes
            if (GameCanvas.screenMode == 4 && lined(userSide)) {
                pendingCode = event;
                pendingTeam = team;
                pendingX = x;
                pendingY = y;
                Footballer.ballOwner = null;
                GameCanvas.setGameState(2);
                GameCanvas.inGame = true;
                GameCanvas.handleState(51);
                return;
            }
            computerSubstitution();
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
            GameCanvas.currentText = new StringBuffer().append(GameCanvas.sideNames[0]).append(' ').append(home.goals).append(':')
                    .append(away.goals).append(' ').append(GameCanvas.sideNames[1]).toString();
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
    // A free kick's distance from the goal shows while the user aims it and sets its power
    public static boolean isMeasuring() {
        return (state == 6 || state == 7) && (subState == 1 || subState == 2);
    }
    public static int kickDirection;
    public static long lastResumeTime;
    // From the ball to the middle of the goal that the taker attacks, in tenths of a metre
    public static int measuredDistance() {
        return GameCanvas.approxHypot(setPieceTaker.attack() * Footballer.GOAL_LINE - Actor.ball.x, Actor.ball.y) >> 8;
    }
    // Goal: kick-off by the side that conceded, in practice and the tutorial by the user's.
    // Kick-off: play, the taker on the ball
    public static void nextState() {
        if (state == 1) {
            triggerEvent(2, plain() ? userSide : setPieceTeam, 0, 0);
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
    public static int pendingTeam;
    public static int pendingX;
    public static int pendingY;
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
    // Makes the user's lined-up substitutions, then the restart that waited for them
    public static void resumeEvent(int event, int team, int x, int y) {
        pendingCode = 0;
        substitute(userSide);
        triggerEvent(event, team, x, y);
    }

    // Whether the lineup pairs a bench player of side with a field slot
    static boolean lined(int side) {
        for (int slot = 0; slot < 11; slot++) {
            int bench = GameCanvas.slotMap[21 * side + slot];
            if (bench > 10 && bench < 42) {
                return true;
            }
        }
        return false;
    }

    // Brings on the bench players the lineup pairs with field slots, and logs them
    static void substitute(int side) {
        boolean menu = GameCanvas.inGame;
        // swapSlots' in-match way: the player leaves and the substitute comes on
        GameCanvas.inGame = true;
        for (int slot = 0; slot < 11; slot++) {
            int bench = GameCanvas.slotMap[21 * side + slot];
            if (bench > 10 && bench < 42) {
                GameCanvas.swapSlots(side, slot, bench);
            }
        }
        GameCanvas.applySubstitutions(side);
        GameCanvas.inGame = menu;
    }

    // After the hour the computer's side brings on a fresh player for its most tired outfielder
    private static void computerSubstitution() {
        int side = 1 - userSide;
        if (GameCanvas.minutes < 60 || GameCanvas.substitutesLeft[side] == 0) {
            return;
        }
        Footballer tired = null;
        for (int slot = 1; slot < 11; slot++) {
            Footballer player = teams[side].players[slot];
            if (player.status == 0 && player.fatigue > 40 && (tired == null || player.fatigue > tired.fatigue)) {
                tired = player;
            }
        }
        // Bench slot 11 is the keeper's
        for (int bench = 12; tired != null && bench < 21; bench++) {
            if (GameCanvas.slotMap[21 * side + bench] == bench) {
                GameCanvas.moveCard(side, tired.slot, bench);
                substitute(side);
                return;
            }
        }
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
        if (GameCanvas.period == 99) {
            // Shoot-out kicks are all at the goal at +x, by the outfielders in turn from the forwards
            side.flipped = true;
            teams[1 - team].flipped = false;
            for (int slot = 10 - shotCount / 2 % 10; (taker = side.players[slot]).status != 0; slot = slot > 1 ? slot - 1 : 10) {
            }
        }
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
                    state = plain() ? 1 : 18;
                    subState = plain() ? 4 : 0;
                    stateTimer = 0;
                } else if (subState == 4) {
                    resetPositions();
                    subState = 5;
                } else if (subState == 5 && plain()) {
                    nextState();
                }
                break;
            case 2:
                if (subState == 0 && stateTimer > 40) {
                    subState = 5;
                } else if (subState == 5 && plain()) {
                    nextState();
                }
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                restartStep();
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

    // The steps of a restart, in the order the class comment gives
    private static void restartStep() {
        Footballer taker = setPieceTaker;
        Actor ball = Actor.ball;
        if (subState == 0 && stateTimer > 55) {
            subState = 4;
            stateTimer = 0;
        } else if (subState == 4 && (GameCanvas.approxHypot(taker.spotX - taker.x, taker.spotY - taker.y) < 512 || stateTimer > 100
                || GameCanvas.period == 99)) {
            int goalX = taker.attack() * Footballer.GOAL_LINE;
            taker.x = ball.x - taker.attack() * 1024;
            taker.y = ball.y;
            taker.direction = Footballer.directionOf(state >= 6 ? goalX - taker.x : -taker.x, -taker.y);
            Footballer.gain(taker);
            subState = taker.teamIndex == userSide && state >= 6 ? 1 : state == 8 ? 5 : 6;
            stateTimer = 0;
            kickDirection = 0;
            GameCanvas.resetAnimation();
            // The aim starts on the goal; the wall stands 9 m off the ball toward it
            Actor.cursorActor.x = goalX;
            Actor.cursorActor.y = 0;
            int distance = Math.max(GameCanvas.approxHypot(goalX - ball.x, ball.y), 1);
            Actor.wallActor.x = ball.x + (int) ((long) (goalX - ball.x) * 23040 / distance);
            Actor.wallActor.y = ball.y - (int) ((long) ball.y * 23040 / distance);
            GameCanvas.statBonusDescriptionLabel = state == 7 ? GameCanvas.playerNames[eventPlayer.teamIndex][eventPlayer.slot] : "";
        } else if (subState == 5 && stateTimer > 40) {
            subState = 6;
            stateTimer = 0;
        } else if ((subState == 6 || subState == 2) && Footballer.ballOwner != taker) {
            subState = GameCanvas.period == 99 ? 7 : 0;
            state = GameCanvas.period == 99 ? 8 : 0;
            stateTimer = 0;
        } else if (subState == 7) {
            boolean scored = Math.abs(ball.x) > Footballer.GOAL_LINE && Math.abs(ball.y) < Footballer.POST && ball.z < Footballer.BAR;
            if (scored || Footballer.ballOwner != null || Math.abs(ball.x) > Footballer.GOAL_LINE || ball.vx == 0 || stateTimer > 90) {
                shootoutKick(scored);
            }
        }
    }

    /**
     * Books a shoot-out kick on the grid, and a goal for its side. After five each the side ahead
     * by more than the other can still score wins, then each pair of kicks decides.
     */
    private static void shootoutKick(boolean scored) {
        Team kicking = setPieceTaker.team;
        shotResults[shotCount % 10] = scored;
        shotCount++;
        if (scored) {
            kicking.goals++;
            shootoutTaker = setPieceTaker;
            GameCanvas.recordGoal(kicking.index);
        }
        int lead = home.goals - away.goals;
        int homeLeft = Math.max(0, 5 - (shotCount + 1) / 2);
        int awayLeft = Math.max(0, 5 - shotCount / 2);
        if (shotCount < 10 ? lead > awayLeft || -lead > homeLeft : shotCount % 2 == 0 && lead != 0) {
            if (GameCanvas.auxLoaded) {
                GameCanvas.endScenarioPeriod();
            }
            triggerEvent(9, kicking.index, Actor.ball.x, Actor.ball.y);
        } else {
            setPiece(8, 1 - kicking.index, 103936, 0);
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
                if (GameCanvas.auxLoaded) {
                    GameCanvas.checkScenarioGoal();
                }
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

    /**
     * Full time rates the players and opens the result. A draw that must have a winner goes on to
     * extra time or to a shoot-out. Otherwise the ends swap and the other side kicks off.
     */
    private static void endPeriod() {
        int decided = GameCanvas.rewardState;
        if (GameCanvas.auxLoaded && (decided < 0 || decided > 0 && GameCanvas.checkReward())) {
            // A decided scenario ends: its last moments replay, and the replay's end opens its result
            GameCanvas.setGameState(2);
            GameCanvas.handleState(107);
            return;
        }
        if (GameCanvas.periodEndsMatch()) {
            for (int side = 0; side < 2; side++) {
                int lead = teams[side].goals - teams[1 - side].goals;
                for (int slot = 0; slot < 11; slot++) {
                    Footballer player = teams[side].players[slot];
                    int clean = slot == 0 && teams[1 - side].goals == 0 ? 1 : 0;
                    player.rating = GameCanvas.clamp(player.rating + (lead > 0 ? 1 : lead < 0 ? -1 : 0) + clean, 1, 10);
                }
            }
            GameCanvas.nextState = 106;
            GameCanvas.setGameState(5);
            return;
        }
        if (GameCanvas.period == 4 || GameCanvas.period == 2 && !extraTime) {
            // Home kicks first
            GameCanvas.period = 99;
            shotCount = 0;
            resetPositions();
            setPiece(8, 0, 103936, 0);
            return;
        }
        GameCanvas.startNextPeriod();
        GameCanvas.swapSides();
        half = 1 - half;
        resetPositions();
        triggerEvent(2, side, 0, 0);
    }
    // Practice and the tutorial play without the net view, the replay and the heads-up display
    // that moves a match on from subState 5
    private static boolean plain() {
        return GameCanvas.matchMode == 2 || GameCanvas.matchMode == 6;
    }

    // The steps of tutorials 1 and 2: the stage of each, and what it waits for: 0 its hint read,
    // 1 a run, 2 a pass to a team-mate, 11 a shot, 12 a goal, 20 the ball won back, 21 a penalty
    // faced, 29 a free kick taken, -1 the end. A step's hint is the catalog's entry of its index.
    private static final int[][] STEPS = {{0, 0, 1, 1, 2, 2, 3, 11, 4, 12, 5, -1}, {33, 0, 34, 20, 35, 21, 36, 29, 40, 12, 41, -1}};
    // The step, and where the user's player stood when it began
    private static int step;
    private static int markX;
    private static int markY;

    // The tutorial that practiceType names starts at its first step, its hints in the catalog
    static void startTutorial() {
        catalog = new Catalog();
        catalog.entries = new int[6];
        for (int k = 0; k < 6; k++) {
            catalog.entries[k] = (practiceType == 0 ? 446 : 457) + k;
        }
        beginStep(0);
    }

    private static void beginStep(int next) {
        step = next;
        stage = STEPS[practiceType][2 * next];
        tutorialEvent = STEPS[practiceType][2 * next + 1];
        pendingIndex = next;
    }

    /**
     * The tutorial, a frame at a time: a step shows its hint, on which the match waits, and sets
     * up its play; once the user has done what it asks the next step begins. The last one counts
     * the tutorial as passed, then goes back to Training, or plays the friendly it began.
     */
    public static void updateEvent() {
        Footballer owner = Footballer.ballOwner;
        Footballer user = Footballer.controlled;
        if (tutorialEvent == 20 && state == 2) {
            // After a goal against, the forward starts his run again
            pendingIndex = step;
        }
        if (pendingIndex != -1) {
            GameCanvas.showEntry(catalog.entries[pendingIndex], true);
            pendingIndex = -1;
            if (tutorialEvent == 20) {
                // The opponents' forward runs at the defence with the ball, home's others stand
                for (int slot = 5; slot < 11; slot++) {
                    home.players[slot].onPitch = false;
                }
                state = 0;
                subState = 0;
                resetPositions();
                owner = away.players[9];
                owner.x = owner.attack() * 75000;
                owner.y = 0;
                Actor.placeAt(owner.x, 0);
                Footballer.gain(owner);
            } else if (tutorialEvent == 21) {
                setPiece(8, away.index, away.keeper.attack() * 103936, 0);
            } else if (tutorialEvent == 29) {
                setPiece(6, home.index, home.keeper.attack() * 70000, 8000);
            }
            if (user != null) {
                markX = user.x;
                markY = user.y;
            }
            return;
        }
        boolean done;
        switch (tutorialEvent) {
            case 0:
                done = true;
                break;
            case 1:
                done = user != null && GameCanvas.approxHypot(user.x - markX, user.y - markY) > 40960;
                break;
            case 2:
                done = owner != null && owner.teamIndex == userSide && Footballer.passer != null && Footballer.passer.team == owner.team
                        && Footballer.passer != owner;
                break;
            case 11:
                done = Footballer.shooter != null && Footballer.shooter.teamIndex == userSide;
                break;
            case 12:
                done = state == 1 && eventTeamId == userSide;
                break;
            case 20:
                done = state == 0 && owner != null && owner.teamIndex == userSide;
                break;
            case 21:
                done = state != 8;
                break;
            case 29:
                done = state != 6;
                break;
            default:
                GameCanvas.tutorialProgress = Math.max(GameCanvas.tutorialProgress, practiceType + 1);
                GameCanvas.saveGame(true);
                if (GameCanvas.mainMenuChoice >= 2) {
                    GameCanvas.nextState = 131;
                    GameCanvas.setGameState(5);
                } else {
                    GameCanvas.matchMode = 0;
                    GameCanvas.setGameState(3);
                }
                return;
        }
        if (done) {
            beginStep(step + 1);
        }
    }
    public static int userSide;
}
