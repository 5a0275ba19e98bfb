import javax.microedition.lcdui.Graphics;

/**
 * An animated sprite entity of the match and the menus. The actors that loadShared makes are kept
 * in actors, and refreshSprites binds each of them to the sprite bank of its kind. The animation
 * steps and their durations come from the sprite's frame entries.
 */
public class Actor {
    public boolean active;
    public static int count;
    public static Actor[] actors = new Actor[128];
    // The named actors come first in actors; the match's footballers follow them
    private static int named;
    // The pull on the ball per frame, in 8.8 pixels
    static final int GRAVITY = 90;
    // Frames the current step has been shown, and whether the animation starts again at its end
    private int tick;
    private boolean looping;

    /**
     * Advances the animation by one frame; frame becomes the part group of the current step. A
     * looping animation starts again at its end and counts that in loops. Any other stays on its
     * last step with animDone set.
     */
    public void update() {
        if (sprite == null || sprite.frameIndexes == null || anim >= sprite.frameIndexes.length) {
            return;
        }
        int entry = (sprite.frameIndexes[anim] + animStep) * 5;
        if (++tick >= (sprite.frameData[entry + 1] & 255)) {
            tick = 0;
            if (animStep + 1 < sprite.getFrameRef(anim)) {
                animStep++;
            } else if (looping) {
                animStep = 0;
                loops++;
            } else {
                animDone = true;
            }
            entry = (sprite.frameIndexes[anim] + animStep) * 5;
        }
        frame = sprite.frameData[entry] & 255 | (sprite.frameData[entry + 4] & 192) << 2;
    }
    public static Actor altMarkerSprite;
    public int x;
    public int y;
    public int z;
    public static Object animDelays;
    public int frame;
    public int animStep;
    public static Object animFrames;
    public static Object animLengths;
    public boolean flipY;
    public int anim;
    public static Object attackBoxes;
    public static Actor ball;
    public static Actor wallActor;
    public static boolean ballControlled;
    public static int ballState;
    public static Actor banner;
    public static int baseline;
    public int category;
    public int screenX;
    public static int clipWidth;
    public static Actor current;
    public static Actor cursorActor;
    public int screenY;
    public int defaultAnim;
    public boolean animDone;
    // Draws the current frame at the actor's place on the pitch image, and records it for the replay
    public void draw(Graphics g, int cameraX, int cameraY) {
        int palette = palette();
        sprite.drawAt(g, screenX - cameraX, screenY - cameraY, flipX, flipY, frame, palette);
        GameCanvas.queueSprite(kind, screenX - cameraX, screenY - cameraY, flipX, flipY, frame, palette);
    }

    // The palette its sprite draws in
    int palette() {
        return 0;
    }
    public static int drawCount;
    public static int drawY;
    public static Actor effect;
    public static Object effectCache;
    public static Object extraData;
    public static Actor arrowC;
    public static boolean finalPhase;
    public static Actor firstActor;
    public boolean flipX;
    // Projects the world place onto the pitch image, and for the ball its shadow's place too
    public void followCamera(int cameraX, int cameraY) {
        GameCanvas.toScreen(x, y, z);
        screenX = GameCanvas.isoX;
        screenY = GameCanvas.isoY;
        if (this == ball) {
            GameCanvas.toScreen(x, y, 0);
            shadowX = GameCanvas.isoX;
            shadowY = GameCanvas.isoY;
        }
        visible = screenX - cameraX > -24 && screenX - cameraX < 200 && screenY - cameraY > -8 && screenY - cameraY < 232;
    }
    public static Actor formationAnim;
    public static Object frameData;
    public static Object frameHeights;
    public static Object frameOffsetsX;
    public static Object frameOffsetsY;
    public static Object frameWidths;
    public static boolean ghosting;
    public static Object hitBoxes;
    public static Actor menuUi;
    public Sprite sprite;
    public static Actor icons;
    public static Object imageCache;
    public static Object indexTable;
    public static Actor crowdFlash;
    public static Actor introAnim;
    // Whether the ball past a goal line is on the near side of the goal, so in front of it
    public static boolean isLeading() {
        return ball.y > Footballer.POST;
    }
    public int kind;
    public static Actor leftRunner;
    public static Actor arrowA;
    public int loops;
    public static Actor marker;
    public static Actor markerSprite;
    public static Actor mascot;
    public static Object maskCache;
    public static Object moveTable;
    public static Actor overlay;
    public static Object paletteData;
    public static int shadowX;
    public static int shadowY;
    public static Object pathData;
    public static boolean[] pathFlags;
    public static int pathIndex;
    public static Object pathLengths;
    public boolean pending;
    public static Actor playerAnim;
    public static Actor playerOne;
    public static Actor playerSprite;
    public static Actor playerTwo;
    /**
     * Moves the ball: at the feet of its owner, else in flight under gravity, bouncing and
     * rolling to a stop; a ball in the goal stops in the net.
     */
    public void postUpdate() {
        Footballer owner = Footballer.ballOwner;
        if (owner != null) {
            x = owner.x + Footballer.DIR_X[owner.direction] * 6;
            y = owner.y + Footballer.DIR_Y[owner.direction] * 6;
            z = 0;
            vx = owner.vx;
            vy = owner.vy;
            vz = 0;
        } else {
            x += vx;
            y += vy;
            z += vz;
            if (z > 0) {
                vz -= GRAVITY;
            } else {
                z = 0;
                if (vz < -400) {
                    vz = -vz * 2 / 5;
                    vx = vx * 4 / 5;
                    vy = vy * 4 / 5;
                } else {
                    vz = 0;
                    vx = vx * 15 / 16;
                    vy = vy * 15 / 16;
                }
            }
            if (Math.abs(x) > Footballer.GOAL_LINE + 4096 && Math.abs(y) < Footballer.POST) {
                x = x > 0 ? Footballer.GOAL_LINE + 4096 : -Footballer.GOAL_LINE - 4096;
                vx = 0;
                vy /= 2;
            }
            if (Math.abs(vx) + Math.abs(vy) < 128 && z == 0) {
                vx = 0;
                vy = 0;
                ballState = 0;
            }
        }
        zone = Footballer.zoneOf(x);
    }
    public void resetAnimation() {
        animStep = 0;
        tick = -1;
        loops = 0;
        animDone = false;
        update();
    }
    public static Actor netPanel;
    public static Actor rightRunner;
    public int role;
    public int savedA;
    public int savedB;
    public static Object scriptData;
    public static Object scriptOffsets;
    public static Actor secondActor;
    // Starts animation anim from its first step, unless it is the one already set
    public void setAnimation(int anim, boolean loop) {
        looping = loop;
        if (anim != this.anim) {
            this.anim = anim;
            resetAnimation();
        }
    }
    public static Object shadowCache;
    public static Actor[] sorted;
    public static Object soundTable;
    public int vx;
    public int vy;
    public int vz;
    public int state;
    public static Actor arrowB;
    public static boolean targetHidden;
    public static int targetMode;
    public static int targetX;
    public static int targetY;
    public static Object textData;
    public static int trailCount;
    public static int[] trailData;
    public static int trailStride;
    public int variant;
    public boolean visible;
    // Makes an actor with a sprite of its own, outside the registry and the banks' modes
    public static Actor create() {
        Actor actor = new Actor();
        actor.sprite = new Sprite();
        actor.sprite.mode = -1;
        return actor;
    }

    // Makes a registered actor of sprite bank kind; its default animation is 0
    private static Actor add(int kind) {
        Actor actor = new Actor();
        actor.kind = kind;
        return actors[count++] = actor;
    }
    public static Actor cursorMarker;
    // Draws this marker over player's head, when there is one on the screen
    public void drawAt(Graphics g, int cameraX, int cameraY, Footballer player) {
        if (player != null && player.visible) {
            screenX = player.screenX;
            screenY = player.screenY;
            draw(g, cameraX, cameraY);
        }
    }
    /**
     * Makes the named actors. Their sprites are bound by refreshSprites once the banks are loaded:
     * 0 players, 2 icons, 3 sky, 4 menu parts, 5 pitch markers, 9 ball, 12 match markers, 16
     * effects, 18 banners.
     */
    public static void loadShared() {
        count = 0;
        menuUi = add(4);
        menuPanel = add(4);
        formationAnim = add(4);
        cursorActor = add(12);
        current = add(4);
        arrowA = add(4);
        arrowB = add(4);
        arrowC = add(4);
        icons = add(2);
        mascot = add(0);
        leftRunner = add(0);
        rightRunner = add(0);
        playerAnim = add(0);
        playerOne = add(0);
        playerTwo = add(0);
        playerSprite = add(0);
        wallActor = add(0);
        firstActor = add(3);
        secondActor = add(3);
        ball = add(9);
        marker = add(5);
        markerSprite = add(5);
        altMarkerSprite = add(5);
        cursorMarker = add(12);
        receiverMarker = add(12);
        effect = add(16);
        crowdFlash = add(16);
        banner = add(18);
        netPanel = add(18);
        introAnim = add(18);
        overlay = add(18);
        named = count;
        receiverMarker.setAnimation(1, true);
        cursorActor.setAnimation(1, true);
        // Among the match's actors only the ball, the footballers, and the free kick's aim and
        // wall are drawn
        for (int k = 0; k < count; k++) {
            actors[k].category = actors[k] == ball || actors[k] == cursorActor || actors[k] == wallActor ? 0 : 3;
        }
        ball.role = 2;
        cursorActor.role = 1;
        wallActor.role = 1;
    }

    // Registers both elevens after the named actors, in place of those of an earlier match
    public static void addPlayers() {
        count = named;
        for (int side = 0; side < 2; side++) {
            Team team = Match.teams[side];
            team.keeper = team.players[0];
            for (int slot = 0; slot < 11; slot++) {
                Footballer player = team.players[slot];
                player.isKeeper = slot == 0 ? 1 : 0;
                player.kind = player.isKeeper;
                player.sprite = Sprite.sprites[player.kind];
                // Moved by the teams' loop in updateActors, not by the registry's
                player.state = 1;
                player.onPitch = player.status == 0;
                player.cards = 0;
                player.rating = 6;
                player.fatigue = 0;
                player.minuteIn = 0;
                player.hurt = 0;
                player.reset();
                actors[count++] = player;
            }
        }
    }
    public static Actor receiverMarker;
    public int zone;
    public static Actor menuPanel;
    // Puts the ball down at rest at x, y, owned by nobody
    public static void placeAt(int x, int y) {
        ball.x = x;
        ball.y = y;
        ball.z = 0;
        ball.vx = 0;
        ball.vy = 0;
        ball.vz = 0;
        Footballer.ballOwner = null;
        ballState = 0;
    }
}
