import javax.microedition.lcdui.Graphics;

/**
 * An animated sprite entity of the match and the menus, with the static registry of actors and the named ones (the ball among them).
 */
public class Actor {
    public boolean active;
    public static int count;
    public static Actor[] actors;
    public void update() {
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
    public static Actor special13;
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
    public void draw(Graphics a0, int a1, int a2) {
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
    public void followCamera(int a0, int a1) {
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
    public static boolean isLeading() {
        return false;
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
    public void postUpdate() {
    }
    public void resetAnimation() {
    }
    public static Actor netPanel;
    public static Actor rightRunner;
    public int role;
    public int savedA;
    public int savedB;
    public static Object scriptData;
    public static Object scriptOffsets;
    public static Actor secondActor;
    public void setAnimation(int a0, boolean a1) {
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
    public static Actor create() {
        return null;
    }
    public static Actor cursorMarker;
    public void drawAt(Graphics a0, int a1, int a2, Footballer a3) {
    }
    public static void loadShared() {
    }
    public static Actor receiverMarker;
    public int zone;
    public static Actor menuPanel;
    public static void placeAt(int a0, int a1) {
    }
}
