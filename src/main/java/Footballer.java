/**
 * A footballer on the pitch, with the statics of the user's control and the ball's possession.
 * Positions are in the world's 8.8 fixed point: the goal lines lie at x = -GOAL_LINE and
 * GOAL_LINE, the touchlines at y = -TOUCHLINE and TOUCHLINE. A team that is not flipped attacks
 * the goal at -x.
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

    static final int GOAL_LINE = 135168;
    static final int TOUCHLINE = 86016;
    // Half the goal's width, and the crossbar's height
    static final int POST = 9472;
    static final int BAR = 6144;
    // World length of one formation unit: x 16 is a goal line, y 10 nearly a touchline
    static final int UNIT_X = 8448;
    static final int UNIT_Y = 8192;
    // The camera's eight look-ahead directions (0 up-left, then clockwise on the screen) as
    // world vectors of length 256
    static final int[] DIR_X = {0, 181, 256, 181, 0, -181, -256, -181};
    static final int[] DIR_Y = {-256, -181, 0, 181, 256, 181, 0, -181};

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
    public int isSentOff;
    public int keeperValue;
    public static int counter;
    // The player leaves the pitch for the one from the bench, who comes on at the halfway line
    public void detach(int period) {
        if (ballOwner == this) {
            ballOwner = null;
        }
        hurt = 0;
        cards = 0;
        status = 0;
        fatigue = 0;
        rating = 6;
        minuteIn = GameCanvas.minutes;
        x = 0;
        y = -TOUCHLINE;
    }
    public int direction;
    public static int endRadius;
    public int flags;
    public static boolean flipped;
    public int hideTick;
    public boolean isVisible() {
        return visible;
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
    // Takes the spots of the team's formation for this slot, and forgets what he was doing
    public void reset() {
        byte[] records = GameCanvas.formationData;
        if (slot < 11 && records != null && team.formation < GameCanvas.formationCount) {
            int at = team.formation * 67 + 1 + slot * 6;
            position = records[at];
            homeX = records[at + 1];
            homeY = records[at + 2];
            attackX = records[at + 3];
            attackY = records[at + 4];
            reach = records[at + 5];
        }
        action = 0;
        target = null;
        kickWait = 0;
    }
    public Team opponents;
    public int rowOffset;
    public int savedSlot;
    public static Footballer secondaryUnit;
    // Tires with the minutes played, the lineup's 99% falling by half a point a unit; the same
    // minute always gives the same fatigue
    public void setMinute(int minute) {
        fatigue = (minute - minuteIn) * (130 - stat(5)) / 60 + hurt;
    }
    public int slot;
    public void spawnAt(int period) {
        reset();
        onPitch = true;
    }
    public int spawnDelay;
    public static int startRadius;
    public Footballer target;
    public int teamIndex;
    public static int[] tuning;
    public int isBooked;
    public static String unitLabel(Footballer player) {
        return null;
    }
    public static String unitTitle(Footballer player) {
        return null;
    }
    public int valueA;
    public int valueB;

    // The spot of the formation when attacking, and how far he leaves his spot for a loose ball
    private int attackX;
    private int attackY;
    private int reach;
    // The point he runs to; frames before he may touch the ball again after kicking or losing it
    int spotX;
    int spotY;
    private int kickWait;
    // The minute he came on, and the fatigue an injury adds
    int minuteIn;
    int hurt;
    // The player a pass went to while he stood offside
    static Footballer offsideMate;

    // Stat k of his 20-byte record in playerData; the difficulty raises or lowers the computer's
    int stat(int k) {
        return GameCanvas.playerData[(teamIndex * 21 + slot) * 20 + k] + (teamIndex == Match.userSide ? 0 : GameCanvas.skillLevel * 4 - 8);
    }

    // 1 when his team attacks the goal at +x, -1 when it attacks the one at -x
    int attack() {
        return team.flipped ? 1 : -1;
    }

    int palette() {
        return isKeeper == 1 ? 2 + teamIndex : GameCanvas.playerData[(teamIndex * 21 + slot) * 20 + 18];
    }

    public void followCamera(int cameraX, int cameraY) {
        super.followCamera(cameraX, cameraY);
        visible &= status == 0;
    }

    /**
     * The render pass (inRenderPass) only animates. The match pass moves him: the user steers the
     * controlled player, the owner of the ball decides what to do with it, and the others run
     * to their spots.
     */
    public void update() {
        if (GameCanvas.inRenderPass) {
            super.update();
            return;
        }
        if (status != 0) {
            return;
        }
        if (kickWait > 0) {
            kickWait--;
        }
        // The user steers his player in open play, and a restart he takes
        boolean steered = this == controlled && (Match.state == 0 || this == ballOwner && Match.subState != 4 && Match.subState != 5);
        if (this == ballOwner && !steered) {
            decide();
        } else if (!steered) {
            chooseSpot();
        }
        int dx = spotX - x;
        int dy = spotY - y;
        int distance = GameCanvas.approxHypot(dx, dy);
        int speed = 320 + stat(4) * 5 - fatigue * 3 / 2;
        if (this == ballOwner) {
            speed = speed * 7 / 8;
        }
        if (distance > speed) {
            dx = (int) ((long) dx * speed / distance);
            dy = (int) ((long) dy * speed / distance);
        }
        vx = dx;
        vy = dy;
        x = GameCanvas.clamp(x + dx, -GOAL_LINE - 4096, GOAL_LINE + 4096);
        y = GameCanvas.clamp(y + dy, -TOUCHLINE - 4096, TOUCHLINE + 4096);
        boolean running = distance > 256;
        if (running) {
            direction = directionOf(dx, dy);
        } else if (this != ballOwner) {
            direction = directionOf(Actor.ball.x - x, Actor.ball.y - y);
        }
        setAnimation(running ? 8 + direction : direction, true);
        zone = zoneOf(x);
    }

    // The spot to run to: the ball or its path, the goal for a keeper, else his formation spot
    private void chooseSpot() {
        Actor ball = Actor.ball;
        int side = attack();
        int state = Match.state;
        if (this == Match.setPieceTaker && state >= 2 && state <= 8 && Match.subState < 6) {
            spotX = ball.x - side * 1024;
            spotY = ball.y;
            return;
        }
        if (GameCanvas.period == 99 && isKeeper == 0) {
            // In a shoot-out the others wait where they are
            spotX = x;
            spotY = y;
            return;
        }
        boolean loose = ballOwner == null || ballOwner.team != team;
        if (state == 0 && loose && (this == passTarget || team.target == slot)) {
            spotX = ball.x + ball.vx * 4;
            spotY = ball.y + ball.vy * 4;
            return;
        }
        if (isKeeper == 1) {
            int goalX = -side * GOAL_LINE;
            if (state == 8) {
                // On his line for a penalty, then diving to the side he guessed
                spotX = goalX + side * 1024;
                spotY = ballOwner == null ? Match.kickDirection * (POST - 2048) : 0;
                return;
            }
            if (state == 0 && ballOwner == null && inOwnBox(ball.x, ball.y)) {
                spotX = ball.x;
                spotY = ball.y;
                return;
            }
            spotX = goalX + side * 3072;
            spotY = GameCanvas.clamp(ball.y / 4, 1024 - POST, POST - 1024);
            // Toward a shot's line where it crosses his own
            if (Actor.ballState == 2 && ball.vx * side < 0) {
                spotY = GameCanvas.clamp(ball.y + ball.vy * ((spotX - ball.x) / ball.vx), -POST - 2048, POST + 2048);
            }
            return;
        }
        // In formation units, + toward his own goal: the ball draws the whole shape up or back
        boolean attacking = team.control == 1;
        int ballU = -side * ball.x / UNIT_X;
        int u = (attacking ? attackX + team.attack / 2 : homeX + team.defence / 2) + ballU / 3;
        int v = attacking ? attackY : homeY;
        v += (ball.y / UNIT_Y - v) / 4;
        if (state == 2 && u < 1) {
            u = 1;
        }
        // The attackers' forwards and midfielders wait for a corner in the box
        if (state == 5 && team.index == Match.setPieceTeam && position > 1) {
            u = -13 + slot % 3 * 2;
            v = slot % 5 * 2 - 4;
        }
        spotX = -side * GameCanvas.clamp(u, -15, 15) * UNIT_X;
        spotY = GameCanvas.clamp(v, -10, 10) * UNIT_Y;
    }

    // The computer's owner of the ball: dribbles toward the goal, passes under pressure, shoots in range
    private void decide() {
        spotX = x;
        spotY = y;
        if (Match.state != 0) {
            int goalX = attack() * GOAL_LINE;
            if (Match.subState == 6 && Match.stateTimer > 20) {
                if (Match.state == 5) {
                    kick(this, goalX - attack() * 20480, GameCanvas.randomRange(-20480, 20480), 0, 1000);
                } else if (Match.state == 8 || Match.state == 7 && GameCanvas.approxHypot(goalX - x, y) < 71680) {
                    shoot(this, 8, GameCanvas.randomRange(0, 1) == 0 ? 2048 - POST : POST - 2048);
                } else {
                    pass(this, bestMate(this, Match.state == 4), -1, Match.state == 4 ? 900 : 0);
                }
            }
            return;
        }
        if (isKeeper == 1) {
            if (ownerTicks > 30) {
                pass(this, bestMate(this, true), -1, 900);
            }
            return;
        }
        int goalX = attack() * GOAL_LINE;
        int toGoal = GameCanvas.approxHypot(goalX - x, y);
        spotX = goalX;
        spotY = y - y / 8;
        if (ownerTicks < 8) {
            return;
        }
        if (toGoal < 76800 && GameCanvas.randomRange(0, toGoal >> 12) == 0) {
            shoot(this, 6, GameCanvas.randomRange(1536 - POST, POST - 1536));
            return;
        }
        if (ownerTicks > 45 || nearestOpponent() < 8192 && GameCanvas.randomRange(0, 7) == 0) {
            Footballer mate = bestMate(this, false);
            if (mate != null) {
                pass(this, mate, -1, 0);
            }
        }
    }

    // His zone, reach cells either way of his spot; the away side's corners go to GameCanvas.zoneBounds
    void zone(int[] extents, int at) {
        extents[at] = extents[at + 1] = extents[at + 2] = extents[at + 3] = reach;
        if (teamIndex == 1) {
            GameCanvas.zoneBounds[at] = GameCanvas.zoneBounds[at + 1] = spotX - reach * UNIT_X;
            GameCanvas.zoneBounds[at + 2] = GameCanvas.zoneBounds[at + 3] = spotY - reach * UNIT_Y;
        }
    }

    // Whether x, y lies within the reach his formation gives him from his spot
    boolean covers(int bx, int by) {
        return GameCanvas.approxHypot(bx - spotX, by - spotY) < reach * UNIT_X;
    }

    // Whether an opponent stands in the way of a pass to mate
    private boolean blocked(Footballer mate) {
        Team other = Match.teams[1 - teamIndex];
        for (int k = 0; k < 11; k++) {
            Footballer player = other.players[k];
            if (player.status == 0 && GameCanvas.segmentHitsCircle(player.x >> 8, player.y >> 8, x >> 8, y >> 8, mate.x >> 8, mate.y >> 8, 12)) {
                return true;
            }
        }
        return false;
    }

    private int nearestOpponent() {
        Team other = Match.teams[1 - teamIndex];
        int nearest = Integer.MAX_VALUE;
        for (int k = 0; k < 11; k++) {
            Footballer player = other.players[k];
            if (player.status == 0) {
                nearest = Math.min(nearest, GameCanvas.approxHypot(player.x - x, player.y - y));
            }
        }
        return nearest;
    }

    private boolean inOwnBox(int bx, int by) {
        return Math.abs(bx + attack() * GOAL_LINE) < 40960 && Math.abs(by) < 36864;
    }

    // The teammate worth passing to: ahead of the passer and away from opponents
    static Footballer bestMate(Footballer passer, boolean far) {
        Footballer best = null;
        int bestScore = Integer.MIN_VALUE;
        for (int k = 1; k < 11; k++) {
            Footballer mate = passer.team.players[k];
            int distance = GameCanvas.approxHypot(mate.x - passer.x, mate.y - passer.y);
            if (mate == passer || mate.status != 0 || distance < 8192 || !far && distance > 81920 || passer.blocked(mate)) {
                continue;
            }
            int score = (mate.x - passer.x) * passer.attack() / (far ? 128 : 256) - distance / 512
                    + Math.min(mate.nearestOpponent(), 16384) / 128 + GameCanvas.randomRange(0, 32);
            if (score > bestScore) {
                bestScore = score;
                best = mate;
            }
        }
        return best;
    }

    /**
     * Kicks the ball from its owner toward x, y at a ground speed, lifted by lift; a lifted ball
     * is paced to come down there.
     */
    static void kick(Footballer kicker, int toX, int toY, int speed, int lift) {
        Actor ball = Actor.ball;
        int dx = toX - ball.x;
        int dy = toY - ball.y;
        int distance = Math.max(GameCanvas.approxHypot(dx, dy), 1);
        if (lift > 0 && speed == 0) {
            speed = GameCanvas.clamp(distance * GRAVITY / (2 * lift), 600, 3600);
        }
        ball.vx = (int) ((long) dx * speed / distance);
        ball.vy = (int) ((long) dy * speed / distance);
        ball.vz = lift;
        touch(kicker);
        ballOwner = null;
        kicker.kickWait = 8;
        kicker.action = 0;
        Actor.ballState = 0;
        Actor.ballControlled = false;
        kickType = 0;
        power = 0;
        gaugeUntil = GameCanvas.tickCount + 12;
    }

    // A pass to mate where he is heading; power -1 lets the distance set the pace
    static void pass(Footballer kicker, Footballer mate, int strength, int lift) {
        if (mate == null) {
            kick(kicker, kicker.x + kicker.attack() * 40960, kicker.y, 2400, lift);
            return;
        }
        int distance = GameCanvas.approxHypot(mate.x - kicker.x, mate.y - kicker.y);
        // Off target by up to a pixel per 256 pixels of pass and point of accuracy short of 100
        int error = (100 - kicker.stat(8)) * (distance >> 8);
        int toX = mate.x + mate.vx * 8 + GameCanvas.randomRange(-error, error);
        int toY = mate.y + mate.vy * 8 + GameCanvas.randomRange(-error, error);
        kick(kicker, toX, toY, lift > 0 ? 0 : strength < 0 ? GameCanvas.clamp(distance * 5 / 64 + 256, 900, 3600) : 900 + strength * 200, lift);
        Actor.ballState = 1;
        offsideMate = Match.offside && GameCanvas.matchMode != 2 && Match.state == 0 && offside(kicker, mate) ? mate : null;
        passer = kicker;
        lastPassTarget = passTarget;
        passTarget = mate;
        Match.receiver = mate;
        passTargetTimer = 0;
        GameCanvas.incrementCount(kicker.teamIndex, 10);
    }

    // Whether mate stands offside for kicker's pass: in the opponents' half, past the ball and
    // past the second-last of them
    private static boolean offside(Footballer kicker, Footballer mate) {
        int side = kicker.attack();
        int ahead = mate.x * side;
        int last = Integer.MIN_VALUE;
        int second = Integer.MIN_VALUE;
        Team other = Match.teams[1 - kicker.teamIndex];
        for (int k = 0; k < 11; k++) {
            int opponent = other.players[k].x * side;
            if (other.players[k].status != 0) {
                continue;
            }
            if (opponent > last) {
                second = last;
                last = opponent;
            } else if (opponent > second) {
                second = opponent;
            }
        }
        return ahead > 0 && ahead > Actor.ball.x * side && ahead > second;
    }

    // A shot at the goal the kicker attacks, aimed at height y of the goal mouth
    static void shoot(Footballer kicker, int strength, int aimY) {
        int goalX = kicker.attack() * GOAL_LINE;
        int spread = (100 - kicker.stat(8)) * (GameCanvas.approxHypot(goalX - kicker.x, kicker.y) >> 8);
        int toY = aimY + GameCanvas.randomRange(-spread, spread);
        kick(kicker, goalX + kicker.attack() * 2048, toY, 2400 + strength * 120, 120 + strength * 55 + GameCanvas.randomRange(0, 200));
        Actor.ballState = 2;
        shooter = kicker;
        passTarget = null;
        Match.receiver = null;
        GameCanvas.incrementCount(kicker.teamIndex, 0);
        if (Math.abs(toY) < POST) {
            GameCanvas.incrementCount(kicker.teamIndex, 1);
        }
    }

    // Marks the player's touch of the ball and gives his team the play
    static void touch(Footballer player) {
        if (lastToucher != player) {
            previousToucher = lastToucher;
            lastToucher = player;
        }
        player.team.control = 1;
        Match.teams[1 - player.teamIndex].control = 0;
    }

    // The player takes the ball. The user steers his own side's owner, and on losing the ball the
    // player nearest it
    static void gain(Footballer player) {
        if (passer != null && passer.team == player.team && passer != player) {
            GameCanvas.incrementCount(player.teamIndex, 8);
        } else if (passer != null && passer.team != player.team) {
            passer = null;
        }
        offsideMate = null;
        touch(player);
        ballOwner = player;
        ownerTicks = 0;
        shooter = null;
        passTarget = null;
        Match.receiver = null;
        Actor.ballState = 3;
        Actor.ballControlled = true;
        if (player.teamIndex == Match.userSide) {
            controlled = player;
        } else {
            controlled = nearest(Match.teams[Match.userSide], Actor.ball.x, Actor.ball.y, 1);
        }
    }

    // The team's player nearest x, y from slot first on (1 leaves the keeper out); in tutorial 2
    // only those its step lets play, as updateActors moves them
    static Footballer nearest(Team team, int x, int y, int first) {
        Footballer best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int k = first; k < 11; k++) {
            Footballer player = team.players[k];
            int distance = GameCanvas.approxHypot(player.x - x, player.y - y);
            boolean plays = GameCanvas.matchMode != 6 || Match.stage < 33 || player.onPitch || Match.stage == 40 || team == Match.away;
            if (player.status == 0 && plays && distance < bestDistance) {
                bestDistance = distance;
                best = player;
            }
        }
        return best;
    }

    static int directionOf(int dx, int dy) {
        int best = 0;
        for (int d = 1; d < 8; d++) {
            if ((long) dx * DIR_X[d] + (long) dy * DIR_Y[d] > (long) dx * DIR_X[best] + (long) dy * DIR_Y[best]) {
                best = d;
            }
        }
        return best;
    }

    // Quarters of the pitch's length, 0 at -x
    static int zoneOf(int x) {
        return GameCanvas.clamp(x + GOAL_LINE >> 16, 0, 3);
    }

    // The screen direction the arrows, 2, 4, 6, 8 and the diagonals 1, 3, 7, 9 hold, or -1
    private static int heldDirection() {
        int dx = 0;
        int dy = 0;
        if (GameCanvas.isKeyHeld(16384 | 1 | 128 | 2)) {
            dy--;
        }
        if (GameCanvas.isKeyHeld(65536 | 16 | 32 | 8)) {
            dy++;
        }
        if (GameCanvas.isKeyHeld(131072 | 64 | 128 | 32)) {
            dx--;
        }
        if (GameCanvas.isKeyHeld(32768 | 4 | 2 | 8)) {
            dx++;
        }
        return new int[] {0, 1, 2, 7, -1, 3, 6, 5, 4}[(dy + 1) * 3 + dx + 1];
    }

    /**
     * Every frame: the user's keys for the controlled player (move, and 5 held for the power of a
     * pass or, in range of the goal, a shot), then in open play who takes the ball.
     */
    public static void updateAll() {
        ownerTicks++;
        passTargetTimer++;
        Footballer user = controlled;
        boolean open = Match.state == 0;
        int held = heldDirection();
        Actor aim = Actor.cursorActor;
        if (user != null && user.status == 0 && (open || user == ballOwner && Match.subState != 4 && Match.subState != 5)) {
            // Aiming a free kick or a penalty, the arrows move the aim and not the taker
            boolean aiming = !open && Match.subState != 6;
            if (held >= 0 && !aiming) {
                user.direction = held;
            }
            user.spotX = user.x + (open && held >= 0 ? DIR_X[held] << 6 : 0);
            user.spotY = user.y + (open && held >= 0 ? DIR_Y[held] << 6 : 0);
            if (user == ballOwner && aiming && Match.subState == 1) {
                if (held >= 0) {
                    aim.x = GameCanvas.clamp(aim.x + DIR_X[held] * 4, -GOAL_LINE, GOAL_LINE);
                    aim.y = GameCanvas.clamp(aim.y + DIR_Y[held] * 4, -TOUCHLINE, TOUCHLINE);
                }
                // 5 fixes the aim; held again it sets the power, against the pace that reaches the aim
                if (GameCanvas.isPressed(256)) {
                    Match.subState = 2;
                    secondPower = GameCanvas.clamp(GameCanvas.approxHypot(aim.x - user.x, aim.y - user.y) / 6400, 1, 12);
                }
            } else if (user == ballOwner) {
                if (GameCanvas.isKeyHeld(256) && (!aiming || kickType == 7 || GameCanvas.isPressed(256))) {
                    if (kickType == 0) {
                        kickType = aiming ? 7 : open && GameCanvas.approxHypot(user.attack() * GOAL_LINE - user.x, user.y) < 76800 ? 3 : 2;
                    }
                    if (power < (kickType == 7 ? 15 : 12) && (GameCanvas.tickCount & 1) == 0) {
                        power++;
                    }
                    user.action = 13;
                } else if (kickType == 7) {
                    aimedKick(user, power);
                } else if (kickType == 3) {
                    shoot(user, power, DIR_Y[user.direction] * (POST - 1536) >> 8);
                } else if (kickType == 2) {
                    userPass(user, power);
                }
            } else if (open && GameCanvas.isPressed(256)) {
                // Without the ball, 5 tackles a near owner or hands control to the player nearest the ball
                if (ballOwner != null && ballOwner.team != user.team
                        && GameCanvas.approxHypot(ballOwner.x - user.x, ballOwner.y - user.y) < 3072) {
                    if (GameCanvas.randomRange(0, 1) == 0) {
                        tackle(user);
                    }
                } else {
                    controlled = nearest(user.team, Actor.ball.x, Actor.ball.y, 1);
                }
            }
        }
        // The user's keeper guesses the side of the computer's penalty
        if (Match.state == 8 && Match.subState == 5 && held >= 0 && DIR_Y[held] != 0) {
            Match.kickDirection = DIR_Y[held] < 0 ? -1 : 1;
        }
        if (open || Match.state == 8 && Match.subState == 7) {
            contest();
        }
    }

    // The user's free kick or penalty: a shot when it is aimed into the goal, else lofted toward
    // the aim, with power 0 to 15 setting pace and lift; the computer's keeper guesses a side
    private static void aimedKick(Footballer kicker, int strength) {
        Actor aim = Actor.cursorActor;
        Match.kickDirection = GameCanvas.randomRange(0, 1) == 0 ? -1 : 1;
        if (Math.abs(aim.x) > GOAL_LINE - 8192 && Math.abs(aim.y) < POST) {
            shoot(kicker, strength * 4 / 5, aim.y);
        } else {
            kick(kicker, aim.x, aim.y, 600 + strength * 180, strength * 70);
        }
    }

    // The user's pass: to the teammate best in line with the way he faces, else into that space
    private static void userPass(Footballer kicker, int strength) {
        int d = kicker.direction;
        Footballer best = null;
        int bestScore = Integer.MIN_VALUE;
        for (int k = 0; k < 11; k++) {
            Footballer mate = kicker.team.players[k];
            int dx = mate.x - kicker.x;
            int dy = mate.y - kicker.y;
            int distance = GameCanvas.approxHypot(dx, dy);
            if (mate == kicker || mate.status != 0 || distance < 4096) {
                continue;
            }
            int along = (int) (((long) dx * DIR_X[d] + (long) dy * DIR_Y[d]) / distance);
            if (along > 160 && along * 4 - distance / 1024 > bestScore) {
                bestScore = along * 4 - distance / 1024;
                best = mate;
            }
        }
        int lift = Match.state == 4 || Match.state == 5 ? 800 : Match.state == 3 ? 200 : 0;
        if (best != null) {
            pass(kicker, best, strength, lift);
        } else {
            kick(kicker, kicker.x + DIR_X[d] * 100, kicker.y + DIR_Y[d] * 100, 900 + strength * 200, lift);
        }
    }

    // Wins the ball from its owner, or half the time pokes it loose the way the tackler faces
    private static void tackle(Footballer player) {
        Footballer owner = ballOwner;
        owner.kickWait = 15;
        // A rash tackle, likelier against a better dribbler, is a foul
        if (GameCanvas.randomRange(0, 99) < 20 + owner.stat(9) - player.stat(13)) {
            foul(player, owner);
            return;
        }
        GameCanvas.incrementCount(player.teamIndex, 7);
        if (GameCanvas.randomRange(0, 1) == 0) {
            gain(player);
        } else {
            kick(player, player.x + DIR_X[player.direction] * 64, player.y + DIR_Y[player.direction] * 64, 1536, 0);
        }
    }

    /**
     * A foul on owner: a free kick where it happened, or a penalty in the fouler's box. One in four
     * is booked; a second booking, or now and then a worse foul, sends him off and out of the next
     * match. With injuries on, a foul may hurt the fouled player.
     */
    private static void foul(Footballer fouler, Footballer owner) {
        GameCanvas.incrementCount(fouler.teamIndex, 5);
        Match.eventPlayer = fouler;
        fouler.isBooked = GameCanvas.randomRange(0, 3) == 0 ? 1 : 0;
        fouler.isSentOff = fouler.isBooked == 1 && fouler.cards > 0 || GameCanvas.randomRange(0, 29) == 0 ? 1 : 0;
        if (fouler.isBooked + fouler.isSentOff > 0) {
            GameCanvas.incrementCount(fouler.teamIndex, 6);
            fouler.cards = fouler.isSentOff == 1 ? 2 : 1;
        }
        if (fouler.isSentOff == 1) {
            fouler.status = 1;
            fouler.onPitch = false;
            fouler.rating = Math.max(1, fouler.rating - 2);
            fouler.team.unavailable[fouler.slot] = true;
            if (controlled == fouler) {
                controlled = null;
            }
        }
        if (Match.injuries && GameCanvas.randomRange(0, 7) == 0) {
            owner.hurt += 40;
        }
        boolean box = fouler.inOwnBox(owner.x, owner.y);
        Match.triggerEvent(box ? 8 : 7, owner.teamIndex, box ? -fouler.attack() * 103936 : Actor.ball.x, box ? 0 : Actor.ball.y);
    }

    /**
     * Who takes the ball this frame: an opponent close to its owner may win it; a loose ball goes
     * to the nearest player in reach of it, the keeper with the longer reach and the chance to
     * be beaten by a shot in his box.
     */
    private static void contest() {
        Actor ball = Actor.ball;
        Footballer owner = ballOwner;
        if (owner != null) {
            if (ownerTicks > 12) {
                Team other = Match.teams[1 - owner.teamIndex];
                for (int k = 0; k < 11; k++) {
                    Footballer player = other.players[k];
                    if (player.status == 0 && player.kickWait == 0 && player != controlled
                            && GameCanvas.approxHypot(player.x - owner.x, player.y - owner.y) < 2048
                            && GameCanvas.randomRange(0, 255) < Math.max(4, player.stat(13) - owner.stat(9) + 20)) {
                        tackle(player);
                        return;
                    }
                }
            }
            return;
        }
        Footballer best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int side = 0; side < 2; side++) {
            for (int k = 0; k < 11; k++) {
                Footballer player = Match.teams[side].players[k];
                boolean hands = player.isKeeper == 1 && player.inOwnBox(ball.x, ball.y);
                int reach = hands ? 4096 : 2304;
                int distance = GameCanvas.approxHypot(player.x - ball.x, player.y - ball.y);
                // In reach now, or of the path the ball takes this frame
                if (player.status == 0 && player.kickWait == 0 && ball.z < (hands ? 8192 : 3072) && distance < bestDistance
                        && (distance < reach || GameCanvas.segmentHitsCircle(player.x >> 8, player.y >> 8, ball.x >> 8, ball.y >> 8,
                                ball.x + ball.vx >> 8, ball.y + ball.vy >> 8, reach >> 8))) {
                    bestDistance = distance;
                    best = player;
                }
            }
        }
        if (best == null) {
            return;
        }
        if (best == offsideMate) {
            // The free kick goes to the other side
            offsideMate = null;
            Match.triggerEvent(6, 1 - best.teamIndex, best.x, best.y);
            return;
        }
        if (best.isKeeper == 1 && Actor.ballState == 2) {
            // Fast shots beat him more often, long ones less
            int pace = GameCanvas.approxHypot(ball.vx, ball.vy);
            int range = shooter == null ? 0 : GameCanvas.approxHypot(shooter.x - best.x, shooter.y - best.y) >> 11;
            if (GameCanvas.randomRange(0, 99) >= best.stat(11) + 10 + range - pace / 64) {
                best.kickWait = 20;
                return;
            }
            if (pace > 2800 || GameCanvas.randomRange(0, 2) == 0) {
                // Parried wide of the post
                touch(best);
                ball.vx /= 4;
                ball.vy = ball.y > 0 ? 2048 : -2048;
                ball.vz = 300;
                Actor.ballState = 0;
                best.kickWait = 10;
                return;
            }
        }
        gain(best);
    }
}
