import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;


/**
 * All game state lives in static fields, so every GameCanvas instance shares it. Only repainting
 * and paintCount are kept per instance. Because the class is a Runnable, these fields can be
 * reached both from the thread running run() and from the thread that calls paint().
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static int isoX = 0;
    public static int isoY = 0;
    private static boolean running = true;
    public static long tickCount = 0L;
    public static long blinkTick = 0L;
    public static int screenMode = 1;
    public static int modeFrameCount = 0;
    public static boolean playTitleMusic = true;
    private static Graphics screenGraphics;
    private static DirectGraphics directGraphics;
    public static boolean inRenderPass;
    public static boolean needsRedraw2 = false;
    private static boolean paused = false;
    public static String[] texts;
    public static int spritesMade;
    public static boolean brandFlag = false;
    private static boolean leagueAvailable = true;
    private static int matchesStarted = 0;
    /**
     * Java bytes are signed, so a stored value above 127 reads back negative. For example, 200
     * reads back as -56. Tables meant to hold 0 to 255 must be masked with 0xFF on read. The same
     * applies to the other byte arrays and byte fields here.
     */
    public static byte[][] cupData;
    public static int[][] cupPalettes;
    public static int[] cupColorCounts;
    public static int[] cupIndexBits;
    public static Actor playerSprite;
    public static int[][] imagePalettes;
    private static boolean resourcesReleased = false;
    public static short[][] cellGrid;
    /**
     * Holds 52 entries, and each value from 0 to 51 appears exactly once, so the table is a
     * permutation. Adding, dropping or repeating a value breaks that. Being final fixes only the
     * array reference; its entries can still be overwritten at run time.
     */
    private static final short[] shuffleTable = {11, 49, 1, 4, 6, 22, 21, 23, 50, 51, 10, 7, 24, 13, 25, 26, 27, 15, 29, 18, 28,
            30, 32, 31, 0, 8, 16, 33, 34, 35, 36, 9, 19, 20, 2, 38, 37, 39, 3, 12, 42, 14, 43, 41, 40, 17, 44, 5, 46,
            47, 45, 48};
    /**
     * Holds 16 distinct values, all within 0 to 31. As with shuffleTable, final does not stop
     * writes to the elements.
     */
    private static final short[] initialOrder = {11, 8, 6, 18, 31, 9, 0, 1, 5, 7, 17, 10, 15, 3, 12, 20};
    private static int gridRow;
    private static int gridColumn;
    public static int gridCursor;
    public static int blockRow;
    private static int gridPageStart;
    private static int gridPageEnd;
    /**
     * This is a single static array, so its four slots are shared by every user. Values left in it
     * belong to no particular call.
     */
    private static int[] selectedCells = new int[4];
    private static byte[] pauseMenuStates;
    private static byte[] replayMenuStates;
    public static int currentState;
    /**
     * At start currentState is 0 and nextState is 101, so the two differ.
     */
    public static int nextState = 101;
    private static boolean canScrollUp;
    private static boolean rivalReady;
    private static int helpTopic;
    private static boolean canScrollDown;
    private static int opponentTeamId;
    private static int submenuType;
    public static int scrollStart = 0;
    private static Image logoImage;
    private static Image background;
    private static Image splashImage;
    private static Actor promoAnim;
    private static Actor loadingAnim;
    private static RawImage shadowImage;
    private static Sprite spriteSheet;
    private static RawImage teamIcons0;
    private static RawImage teamIcons69;
    private static RawImage teamIcons89;
    private static RawImage teamIcons129;
    private static RawImage teamIcons109;
    private static RawImage teamIcons149;
    private static RawImage teamIcons167;
    private static short[] matchTeamIcons;
    private static Image clockImage;
    private static Image barImage;
    private static Image iconImage;
    private static RawImage stripeImage;
    private static RawImage dataSlotB;
    private static RawImage cursorBank;
    private static RawImage backButton;
    private static RawImage bannerImage;
    private static RawImage playerStatusIcons;
    private static short[] matchSmallTeamIcons;
    private static RawImage smallTeamIcons0;
    private static RawImage smallTeamIcons69;
    private static RawImage smallTeamIcons89;
    private static RawImage smallTeamIcons129;
    private static RawImage smallTeamIcons109;
    private static RawImage smallTeamIcons149;
    private static RawImage smallTeamIcons167;
    public static Image arrowImage;
    public static Image backBufferImage;
    private static Image titleImage;
    /**
     * getGraphics works only on a mutable Image, one made with Image.createImage(width, height).
     * On an immutable image it throws IllegalStateException. The Graphics fields here must come
     * from mutable images.
     */
    public static Graphics clockGraphics;
    public static Graphics backBuffer2;
    public static Graphics backBuffer3;
    public static int mainMenuChoice = 0;
    public static boolean canConfirm = true;
    private static boolean dirtyFlag = false;
    private static int optionsReturnState = 101;
    public static int markedRow = -1;
    public static int firstVisibleRow;
    public static boolean isRunning = false;
    /**
     * textBuffer is created when the class loads. Object fields without an initializer stay null
     * until assigned.
     */
    private static StringBuffer textBuffer = new StringBuffer();
    public static int currentLevel = 0;
    public static byte[] slotMap;
    public static byte[] substitutions;
    public static byte[] substitutesLeft = { 3,3 };
    public static byte[] configData = { 3,3 };
    public static byte[] replacedSlots = new byte[6];
    public static byte[] slotOrder;
    public static Footballer tempUnit = new Footballer();
    private static int listRows;
    private static int textScrollY;
    private static int scrollSpeedLevel = 1;
    private static int rowY;
    private static boolean pastGroupStage = false;
    public static String statusText;
    public static int dialogLine = -1;
    private static int comboTimer;
    private static int scrollY;
    private static int hintStage;
    private static int selectorHeight;
    private static int tickerX;
    private static int tickerWidth;
    private static String scrollText;
    private static boolean clipGlyphs;
    public static int clipLeft;
    public static int clipRight;
    private static int boxTextX;
    private static int dialogY;
    private static boolean autoPlay = true;
    public static int hintTextId;
    private static boolean showSplash;
    private static boolean clearLogo = false;
    public static byte[][][] tipSprites;
    private static int[] tipPicks = new int[1];
    public static int animStep;
    public static int bannerOffset;
    public static int bannerSlideX;
    public static int bubbleHeight = 30;
    public static int markerOffsetX;
    public static int ballSpeedZ;
    public static int[][] polygonX = new int[3][6];
    public static int[][] polygonY = new int[3][6];
    /**
     * As a byte, statCompareMask can only hold values from -128 to 127.
     */
    public static byte statCompareMask;
    private static int hexYFactor = 128;
    private static int hexXFactor = 222;
    public static int projectedX;
    public static int projectedY;
    public static int maxTime;
    public static int viewHeight;
    public static int popupTicks = 5;
    /**
     * menuIcons is final, so only the reference is fixed; its contents stay writable.
     */
    public static final byte[] menuIcons = {4,1,1,2,3,9,5,6,7,8,0,0};
    private static int formName;
    public static boolean alertActive;
    private static boolean returnToGame;
    public static boolean transitionLeft;
    public static boolean leftSoftPressed = false;
    public static int transitionStep;
    private static int updateCount;
    public static int scrollFrames;
    private static int frameCount;
    private static int cursorPos;
    private static int mainMenuHighlight;
    private static int cursorCol;
    private static int heldCard;
    private static int tableScroll;
    private static int tableSelection;
    private static int durationIndex = 1;
    private static int pickingSide;
    private static int[] sideTeams = new int[2];
    private static int awardIndex = 0;
    private static boolean ballHeld;
    public static boolean matchFinished;
    private static int chapter;
    public static int kitChoices;
    private static int tacticPreset = 2;
    public static int attackSlider = 5;
    public static int defenceSlider = 5;
    public static String[] formationNames = new String[2];
    public static boolean inGame;
    public static boolean replayMenu;
    private static int fadeStep3;
    public static int homeFormation;
    public static int awayFormation;
    private static boolean needsRedraw;
    private static int visibleItems;
    private static int[] menuItems;
    private static final int[] mainMenuTexts = {27,39,30,38,32,34,41,33,35,36};
    public static int unitLabelOffsetY = 6;
    public static int opponentTeam;
    private static int presetAttack;
    private static int presetDefence;
    private static int teamIndex;
    private static int layoutOffsetX = -39;
    public static int period = 45;
    public static long elapsedMillis;
    private static long lastTickMillis;
    public static int minutes;
    public static int seconds;
    public static int lastShownSeconds;
    public static int periodLength;
    public static int addedMinutes = -4;
    public static int addedSeconds;
    private static int periodTicks;
    private static boolean inAddedTime;
    private static boolean periodOver;
    private static boolean clearFlag;
    private static int maxCameraX;
    private static int maxCameraY;
    public static int cameraX;
    public static int cameraY;
    private static int cameraStepX;
    private static int cameraStepY;
    private static int cameraMode = 8;
    private static boolean followAfterPan;
    private static boolean snapCamera;
    private static Actor followedActor;
    private static Actor lastCameraTarget;
    private static int lastTargetDirection;
    private static boolean targetIsUnit;
    private static int cameraGoalX;
    private static int cameraGoalY;
    private static int cameraSpeedX;
    private static int cameraSpeedY;
    private static int panStep;
    private static int panStartX;
    private static int panStartY;
    public static boolean panFinished;
    public static int panHoldFrames;
    public static boolean targetMoving;
    public static boolean lookAheadEnabled;
    public static int cameraDelay;
    private static int turnDelay;
    public static Image tileBuffer;
    /**
     * Like the buffer Graphics above, this must come from a mutable Image, or getGraphics throws
     * IllegalStateException.
     */
    public static Graphics tileBufferGraphics;
    private static int drawnLeft;
    private static int drawnTop;
    private static int drawnRight;
    private static int drawnBottom = 2;
    public static boolean redrawAll;
    private static String archiveName;
    private static InputStream archiveStream;
    private static int streamPosition;
    /**
     * totalEntries and segmentCount are signed shorts, so anything past 32767 wraps to a negative
     * number. For example, 32768 becomes -32768.
     */
    private static short totalEntries;
    private static int[] entryOffsets;
    private static short segmentCount;
    private static short[] segmentStarts;
    private static int currentSegment;
    public static boolean resumeRequested;
    private static byte[] skipBuffer;
    private static byte[][] layerTiles = new byte[4][];
    private static byte[][] layerTileFlags = new byte[4][];
    private static Sprite[] sprites = new Sprite[4];
    public static byte[] stadiumPalettes = {2, 0, 0, 0, 1, 0, 1, 4, 1, 2, 3, 1, 2, 2, 2, 1, 5, 2, };
    private static final String[] layer0Archives = {"/1","/2","/3","/1","/3","/3"};
    private static final String[] layer1Archives = {"/2","/2","/2","/2","/2","/2"};
    private static final String[] upperLayerArchives = {"/1","/2","/2","/1","/2","/1"};
    private static final int[] layer0Offsets = new int[6];
    private static final int[] layer1Offsets = {3,3,3,3,3,3};
    private static final int[] layer2Offsets = {6,9,9,6,9,6};
    private static final int[] layer3Offsets = {3,6,6,3,6,3};
    public static byte[][] frameData = new byte[8][];
    public static int cacheHead;
    public static int cacheTail;
    public static int cacheSize = 8;
    public static long nextFrameTime;
    public static int frameWidth;
    public static int frameHeight;
    public static byte[] cellBufferA = new byte[4784];
    public static byte[] cellBufferB = new byte[4784];
    public static short[] unrevealedCellsA = new short[4784];
    public static short[] unrevealedCellsB = new short[4784];
    public static int unrevealedCountA;
    public static int unrevealedCountB;
    public static Image[] flagImages;
    public static short[] cellIndices = new short[4784];
    public static int[] cellColors;
    public static long nextSpawnTime;
    public static final short[] crowdFlashSpots = { 880, 325, 912, 309, 928, 309, 799, 929, 829, 961, 847, 963, 895, 979, 960, 997, 973, 1010, 1007, 1010, 1232, 994, 2418, 307, 2449, 306, 2543, 338, 2641, 369, 2691, 386, 2722, 419, 2737, 514, 2703, 515, 1682, 50, 1727, 66, 1778, 82, 1873, 114, 1922, 130, 1938, 146, 29, 595, 96, 690, 111, 722, 143, 722, 175, 738, 192, 738, 255, 771, 289, 771, 336, 786, };
    public static int weatherType = 3;
    public static int aiMoveB = 2;
    public static int stadium = 6;
    public static byte[] stadiumLayouts = { 0, 2, 2, 0, 2, 0 };
    public static int aiMoveD = 4;
    public static int aiMoveE = 5;
    public static final short[] particleX = new short[60];
    public static final short[] particleY = new short[60];
    public static final byte[] particleFallSpeeds = new byte[60];
    public static final byte[] particleDrifts = new byte[60];
    public static int windDrift;
    public static int windTimer;
    public static final int[] particleColors = new int[60];
    public static int[] activeParticleIdx;
    public static int[] spriteParticleFrames = new int[3];
    public static boolean animDone;
    public static int particlePhase;
    public static int particleCount;
    public static int peakParticleCount;
    private static int tickCounter;
    public static boolean bannerShowing;
    public static int[] hitTable = new int[40];
    public static int rightSoftKey;
    public static boolean debugMode;
    public static boolean netPanelShowing;
    private static boolean hudOverlayPending = true;
    public static String currentText = null;
    public static int powerGaugeX = 18;
    public static int powerGaugeY = 193;
    private static int blinkToggle = 0;
    private static StringBuffer clockBuffer = new StringBuffer();
    private static int introBannerX = 0;
    private static int keyCode;
    public static long gaugeFlashEnd = 0;
    public static boolean barAnimating;
    public static boolean creditsSkipped = true;
    private static boolean markersEnabled = true;
    public static boolean isPaused = true;
    private static boolean radarEnabled = true;
    public static String statusMessage = null;
    public static int sliderMarkerX = 0;
    public static int originY;
    public static int homeShots;
    public static int awayShots;
    public static int loadTotal;
    public static int awayCorners;
    public static int homeFouls;
    public static int awayFouls;
    public static int saveSlot;
    public static int hudScale;
    public static boolean sliderMarkerRight = true;
    public static int sliderX = 15;
    public static int sliderY = 183;
    public static int sliderWidth;
    public static boolean sliderVisible = false;
    public static int boardOffset;
    public static int endX;
    public static int coinCount;
    public static int kickoffTeam;
    public static int overlayX;
    public static int overlayY;
    public static boolean cupMode;
    public static boolean overlayPending;
    public static final int firstDigitGlyph = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u0410\u0411\u0412\u0413\u0414\u0415\u00cb\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u00eb\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f\u0450\u0451".indexOf('0');
    public static final int firstUpperGlyph = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u0410\u0411\u0412\u0413\u0414\u0415\u00cb\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u00eb\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f\u0450\u0451".indexOf('A');
    public static final int firstLowerGlyph = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u0410\u0411\u0412\u0413\u0414\u0415\u00cb\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u00eb\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f\u0450\u0451".indexOf('Z') + 1;
    public static int lastTextWidth;
    public static int letterSpacing = 0;
    public static final byte[] fontSpacing = { -1, 1, 1, };
    public static byte[] fontMetrics = new byte[3];
    public static byte[] fontLeading = new byte[3];
    public static boolean statusBannerStarted = false;
    public static int statusBannerTimer;
    public static int randomA;
    public static int temperature;
    private static short[] replayRing;
    public static int replayStart;
    public static int replayEnd;
    public static int replayCursor;
    public static boolean replayHasRecords;
    private static short[] replayRecord = new short[228];
    private static int replayRecordLength;
    public static boolean resultsShown;
    public static boolean replayAutoPlay = true;
    private static int replayForwardSteps = 0;
    private static long[] keyPressTimes = new long[18];
    public static int currentKey;
    public static int keysPressed = 0;
    private static int keysReleased = 0;
    public static int framesSincePress;
    public static int firstTapKeys;
    public static int doubleTapKeys;
    public static int liveKeys;
    private static int[] keyQueue = new int[6];
    private static long[] packetStamps = new long[6];
    private static byte keyQueueWrite;
    private static byte keyQueueRead;
    public static int colCursorB = 8;
    public static int radarScale = 6;
    private static int radarCenterX = 130 + layoutOffsetX;
    private static int radarCenterY = 139;
    private static int radarHalfWidth = 528 / radarScale;
    public static int radarHalfHeight = 336 / radarScale;
    public static int radarWidth = 1056 / radarScale;
    public static int radarHeight = 672 / radarScale;
    public static int animFrame = 168 / radarScale;
    public static int radarAreaWidth = 356 / radarScale;
    public static int radarAreaHeight;
    public static int playerColor;
    public static int enemyColor;
    public static int playerBorderColor;
    public static int enemyBorderColor;
    private static int[] awayKitColors = new int[2];
    private static int[] radarBorderColors = { 0, 3149709, 11184810, 15450368, 8585216, 5035773, 1644825, 6824739, 15070309, 4473935, 11272322, 8727810 };
    public static int debugLineX1;
    public static int debugLineY1;
    public static int debugLineX2;
    public static int debugLineY2;
    public static int debugLineX3;
    public static int debugLineY3;
    public static int[] zoneBounds = new int[44];
    private static boolean blinkState;
    /**
     * Created once when the class loads and shared by every random draw.
     */
    private static Random random = new Random();
    public static int formationCount;
    public static byte[] formationData;
    public static byte[] compactStatOffsets;
    public static short[][] matchStats = new short[2][12];
    private static int eventCount;
    private static byte[] goalLog = new byte[600];
    public static byte[] homeSkills;
    public static byte[] dataResource;
    public static byte[] homeStamina;
    public static byte[] squadData = new byte[600];
    private static String[] teamNames;
    private static String[] slotNames;
    private static String[] matchTeamNames = new String[2];
    public static String[] sideNames = new String[2];
    public static String[][] playerNames = new String[2][21];
    public static String[] unitNames = new String[11];
    public static byte[][] unitStats = new byte[2][8];
    public static byte[] playerData = new byte[840];
    private static byte[] kitColors = new byte[2];
    public static byte[] leagueData = new byte[600];
    public static boolean cyrillicNames;
    private static boolean musicEnabled = false;
    /**
     * A Player keeps its media resources until it is closed. Pointing this field at a new Player
     * does not release the old one.
     */
    public static Player musicPlayer;
    public static int currentTrack = -1;
    public static MusicController soundPlayer;
    public static final int[] trackPriority = { -1, 4, 3, 3, 2, 5, 2, -1, -1, -1, 2, -1, -1, -1, -1 };
    private static byte[][] soundData;
    public static int skillLevel;
    private static byte[] timeTable;
    private static int matchLengthMillis = 300000;
    private static boolean extraTimeAllowed;
    private static boolean penaltiesAllowed;
    public static final byte[] textEncoding = new byte[693];
    private static byte[][] blockCards = new byte[58][8];
    private static byte[] roundScores = new byte[258];
    private static int[] squadSizes = new int[2];
    private static byte[][] squadSlotOrder = new byte[2][21];
    private static short[] adjacencyList = new short[32];
    private static byte[] neighborOffsets;
    public static short[] bracketSpacing;
    private static short[] bandB = new short[16];
    private static short[] slotTeamIds = new short[129];
    private static byte[] ratingOffsets = new byte[10];
    private static short[][][] rankingTables;
    private static short[] playerGoals = new short[21];
    private static short[] playerAssists = new short[21];
    private static short[] bandF = new short[11];
    private static byte pageIndex;
    private static byte pageCount;
    private static int currentRound = 0;
    private static int pendingResults;
    private static int selectedCell;
    private static int playerTeam;
    private static int secondTeam;
    private static short[] moveList = new short[112];
    private static int gameMode;
    private static byte matchResult;
    private static boolean cellLocked;
    private static int teamCount;
    private static int mapOffsetY;
    private static int competitionType;
    private static boolean placementShown;
    private static boolean liftedFirst;
    private static boolean slotMarked;
    private static boolean flagD;
    private static boolean drawOptionAvailable;
    private static boolean randomDraw;
    private static boolean isSpecial;
    private static int loadedSizeIndex;
    private static int emptySlots;
    private static int cupSizeIndex;
    private static int popupHeight;
    private static int boardVariantA;
    private static int boardVariantIndex;
    private static int finalStage;
    private static int difficultyLevel;
    private static boolean doubleMove;
    public static int tableCursor;
    public static int dialogCounter;
    private static int lockFlags;
    private static final int[] boardRowLengths;
    public static boolean mirrored;
    /**
     * RecordStore counts opens. The store is released only after closeRecordStore has been called
     * once for each successful openRecordStore.
     */
    public static RecordStore recordStore;
    private static byte[] saveBuffer;
    private static boolean saveLoaded;
    private static boolean resumePending;
    private static byte[][] board;
    private static byte[] playoffSlots;
    private static int recordSize;
    public static int tutorialProgress;
    private static byte[] dataBytes;
    private static byte[] teamResults;
    private static int indexOffset;
    private static byte[] trophySlots;
    private static int fixtureIndex;
    public static boolean auxLoaded;
    private static final int[] stageTable;
    private static final int[] unitIds;
    private static final int[] stageConditions;
    private static int stageOutcome;
    private static int[] stageResults;
    private static int cheatCodeStep;
    public static boolean bufferReady;
    private static boolean debugMenuOpen;
    private static int[] cheatCode;
    public static int stripPage;
    private static int secretCodeStep;
    private static boolean secretCodeDone;
    public static int rewardState;
    private static String[] levelLabels;
    public static boolean tuningMenuOpen;
    private static int tuningIndex;
    private static int[] savedBaseline;
    private static int[] savedClipWidth;
    private static int[] savedDrawY;
    private static boolean isHidden;
    /**
     * These two fields are the only per-instance state. A second canvas gets its own copies of
     * them but shares everything else.
     */
    public boolean resumeMusic = false;
    public int resumeTrack;
    public static byte[] header;
    public static StringBuffer outputBuffer;
    public static final int[] nameFieldY;
    public static String baseUrl;
    private static long lastKeyTime;
    private static StringBuffer[] inputBuffers;
    private static int lastTapKey;
    public static int activeBuffer;
    public static boolean bufferFull;
    private static int tapCharIndex;
    public static String pageUrl;
    public static int totalScore;
    /**
     * A short, so it wraps from 32767 to -32768 after that many URLs.
     */
    public static short urlCount;
    public static String userName;
    public static String userPassword;
    public static String statBonusDescriptionLabel;
    public static int userId;
    public static final char[] alphabet;
    public static final char[] charTableSmall;
    public static String[] charCodes;
    public static final char[][] charRows;
    private static final int W = 176;
    private static final int H = 208;
    public static boolean drawLock;
    private static boolean showPromo;
    public static boolean matchRunning;
    public static int matchMode;
    public static byte[] tileMap;
    public static BackgroundTask backgroundTask;
    private static int clipWidth;
    public static int rivalDirection;
    public static byte[] statOffsets;
    public static int lastMovedTeam;
    private static int listScroll;
    public static int statusTeam;
    private static boolean clearDialog;
    private static boolean tickerDone;
    private static int lastCursorIndex;
    public static int animFrameP8;
    public static int animOffset;
    public static int viewTop;
    public static int viewLeft;
    public static int viewportHeight;
    public static int trackLeft;
    public static int farDepth;
    public static int viewWidth;
    public static int nearDepth;
    public static int trackRight;
    public static int tickerRight;
    private static int pendingChoice;
    public static boolean replayReset;
    public static int replayPos;
    public static boolean replayPaused;
    private static int competitionMenu;
    private static int savedTickerWidth;
    private static boolean inputSeen;
    private static int bonusTime;
    private static boolean detailsShown;
    private static boolean hasPendingAction;
    private static int scenarioIndex;
    private static int explosionTimer;
    private static int explosionFrame;
    private static int addedTimeSlide;
    // The time, in seconds, that the clock's image shows
    private static int shownTime = -1;
    public static int textY;
    private static int barPixels;
    public static int messageTick;
    private static String[] slotTeamNames;
    public static int firstUnitSetting;
    private static int[] secondUnitColors = new int[2];
    private static byte[][] trackData;
    private static int timer;
    public static int tableOffset;
    private static byte[] teamFlags;
    public static int budget;
    private static int misses;
    public static boolean networkReady;
    private static int startGoalTotal;



	static {
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u0410\u0411\u0412\u0413\u0414\u0415\u00cb\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u00eb\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f\u0450\u0451".length();
		liftedFirst = false;
		slotMarked = false;
		flagD = false;
		drawOptionAvailable = false;
		randomDraw = false;
		isSpecial = false;
		loadedSizeIndex = 0;
		cupSizeIndex = 6;
		boardVariantA = 0;
		boardVariantIndex = 0;
		lockFlags = 511;
		boardRowLengths = new int[] { 20, 20, 20, 20, 18 };
		mirrored = true;
		recordStore = null;
		recordSize = 0;
		tutorialProgress = 0;
		dataBytes = new byte[690];
		teamResults = new byte[684];
		indexOffset = 0;
		trophySlots = new byte[36];
		stageTable = new int[] {
			0,17,2,0,1,20,0,1,3,0,
			3,0,1,18,0,1,1,85,0,1,
			5,136,1,0,2,19,1,0,0,0,
			0,1,4,0,4,0,3,20,2,0,
			0,0,0,1,4,0,3,0,4,21,
			0,0,0,91,0,1,4,0,1,0,
			5,22,1,0,1,46,0,1,5,10,
			3,0,6,23,1,0,1,70,0,1,
			5,0,3,0,7,24,0,0,0,46,
			0,1,3,0,1,0,8,25,0,0,
			1,87,0,1,5,0,3,0,9,26,
			1,0,0,0,0,1,4,0,4,0,
			10,27,1,2,3,77,0,1,5,0,
			4,0,11,28,0,0,0,120,0,1,
			5,10,0,0,12,29,0,0,0,89,
			3,1,5,80,3,0,13,30,1,1,
			1,80,0,1,3,0,3,0,14,31,
			2,1,1,108,0,1,5,112,1,0,
			15,32,1,0,3,60,0,1,5,0,
			4,0,16,33,1,0,2,62,0,1,
			5,0,4,0,
		};
		unitIds = new int[] {10,5,117,93,7,111,0,15,46,69,2,6,7,182,10,72,18,12,43,93,72,0,71,8,6,43,90,9,2,33,70,7,93,8,};
		stageConditions = new int[] {2,2,2,2,2,2,2,4,1,2048,0,2,2,1,1,2,2,2,1026,2,2,2,1,1,2,2,2,2,7,2,2,4,4,16,1,0,2,1,1,2,2,2,2,2,2,18,4,4,2,3,3,};
		stageResults = new int[17];
		cheatCode = new int[] {1, 64, 64, 4, 1};
		stripPage = 0;
		levelLabels = new String[] { "Group tactics"," succeed!"," failed!" };
		tuningMenuOpen = false;
		tuningIndex = 0;
		savedBaseline = new int[1];
		savedClipWidth = new int[1];
		savedDrawY = new int[1];
		header = new byte[1310];
		outputBuffer = new StringBuffer();
		nameFieldY = new int[] {60,95,125};
		baseUrl = "";
		lastKeyTime = System.currentTimeMillis();
		new StringBuffer("");
		inputBuffers = new StringBuffer[] { new StringBuffer(""), new StringBuffer(""), new StringBuffer("") };
		lastTapKey = 0;
		activeBuffer = 0;
		bufferFull = false;
		tapCharIndex = 0;
		totalScore = 0;
		urlCount = 0;
		userName = "";
		userPassword = "";
		statBonusDescriptionLabel = "";
		alphabet = new char[] { 'X','K','Y','I','J','Z','Q','V','D','E','B','P','W','R','S','L','G','N','O','T','U','H','M','A','C','F','x','k','y','i','j','z','q','v','d','e','b','p','w','r','s','l','g','n','o','t','u','h','m','a','c','f','8','3','6','1','9','7','2','5','0','4',',',};
		charTableSmall = new char[] { 'V','D','E','B','P','W','R','X','K','Y','I','J','Z','Q','H','M','A','C','F','x','k','S','L','G','N','O','U','T','e','b','p','w','r','s','1','y','i','j','z','q','v','d','a','c','f','8','3','6','m','g','n','o','t','u','h',',','9','7','2','5','0','4','l', };
		// 0x7b slots cover indices 0 to 122, which reaches char code 'z'.
		charCodes = new String[0x7b];
		// Entry i lists the characters cycled by digit key i, with the digit itself last. Keys 0
		// and 1 give only their digit.
		charRows = new char[][] {{'0'},{'1'},{'A','B','C','a','b','c','2'},{'D','E','F','d','e','f','3'},{'G','H','I','g','h','i','4'},{'J','K','L','j','k','l','5'},{'M','N','O','m','n','o','6'},{'P','Q','R','S','p','q','r','s','7'},{'T','U','V','t','u','v','8'},{'W','X','Y','Z','w','x','y','z','9'},};
	}

	/* Constructor */
	public GameCanvas() {
		// Set in the constructor so the canvas covers the whole display from the start.
		setFullScreenMode(true);
		initParticles();
	}

	/* Misc. Methods */
	// Projects a world position onto the screen (fixed-point, 8 fractional bits)
	public static void toScreen(int x, int y, int z) {
		// The two products are added before the final >> 8, because + binds tighter than >>. For x
		// = y = 65536 and z = 0: 79616 + 83456 = 163072, and >> 8 gives 637, so isoX = 1812. A
		// product such as x * 326 overflows int once |x| passes about 6.5 million.
		isoX = (1175 + ((y * 311 >> 8) + (x * 326 >> 8) >> 8));
		// For the same input: 26368 - 27648 = -1280, and >> 8 gives -5, so isoY = 723. Each 256
		// of z moves the point one pixel up the screen. The arithmetic shift rounds negatives
		// down, so -1 >> 8 is -1, not 0.
		isoY = (728 + ((y * 103 >> 8) + (x * -108 >> 8) - z >> 8));
	}

	// Inverse of toScreen for the ground plane
	public static void toWorld(int x, int y) {
		// Solves toScreen back for x and y with z taken as 0. The divisor -67166 is the
		// determinant 311 * -108 - 326 * 103. Only << 8 is applied, so the results are toScreen's
		// inputs divided by 256 and truncated toward zero. Screen (1812, 723) gives isoX 256 and
		// isoY 256, which is where x = y = 65536 lands in toScreen.
		isoX = ((y - 728) * 311 - (x - 1175) * 103 << 8) / -67166;
		// This writes the same isoX and isoY fields as toScreen, so read the world pair before
		// the next projection call overwrites it.
		isoY = ((x - 1175) * -108 - (y - 728) * 326 << 8) / -67166;
	}

	public final void run() {

		long frameStart = 0;
		while (running) {
			// While hidden, nothing is painted and blinkTick does not advance. The thread only
			// yields and keeps looping until the canvas is shown again.
			if (isHidden) {
			    Thread.yield();
			    continue;
			}
			// Requests garbage collection on every 16th frame, except while screenMode is 4. When
			// blinkTick wraps negative the cadence stays at 16 frames, because & 15 reads only the
			// low bits.
			if (screenMode != 4 && (blinkTick & 15) == 0)
			    System.gc();
		    Thread.yield();

			// Throttle to one frame every 60 ms
			while(System.currentTimeMillis() >= frameStart && System.currentTimeMillis() < (frameStart + 60)){
			    Thread.yield();
			}
			frameStart = System.currentTimeMillis();
			this.repaint();
			// serviceRepaints blocks until the queued paint has run, so each frame finishes
			// drawing before the next throttle wait starts.
			this.serviceRepaints();
			// shutdown runs before the platform request. Any exception from the request is
			// discarded and the loop carries on.
			if (pageUrl != null) {
			    shutdown();
			    try {
			        GloftRF09.instance.platformRequest(pageUrl);
			    } catch (Exception exception) {
			    }
			}
			blinkTick++;

		}
		// Clean up
		GloftRF09.instance.destroyApp(true);
		// The MIDlet is destroyed before its static reference is cleared. Swapping these two lines
		// would call destroyApp through null.
		GloftRF09.instance = null;
	}

    private static void shutdown() {
        try {
            // Errors from releaseMusic are ignored so that running is always cleared.
            releaseMusic();
        } catch (Exception ex) {
        }
        running = false;
    }

    /**
     * Resetting modeFrameCount to 0 means every screen counts its frames from zero. Because paint
     * increments it after the switch, the first frame a new screen handles sees 1.
     */
    public static void setGameState(int mode) {
        screenMode = mode;
        updateCount = 0;
        modeFrameCount = 0;

        if (mode == 6) {
            // Pick distinct random entries, never 13
            int count = 0;
            // With a limit of 1, only tipPicks[0] is filled.
            while (count < 1) {
                while (true) {
                    int pick;
                    if ((pick = randomRange(0, 21)) == 13) {
                        continue;
                    }
                    int k;
                    for (k = 0; k < count && tipPicks[k] != pick; k++) {
                    }
                    if (k == count) {
                        tipPicks[count] = pick;
                        count++;
                        break;
                    }
                }
            }
        } else if (mode == 13) {
            cursorPos = 0;
            needsRedraw = true;
        }
    }

    private static final void clearScreen(int color) {
        screenGraphics.setClip(0, 0, W, H);
        screenGraphics.setColor(color);
        screenGraphics.fillRect(0, 0, W, H);
    }

    /**
     * Every early return below must clear drawLock first, or every later paint call would return
     * at once and the screen would freeze. Those returns also skip the end-of-frame work: the
     * modeFrameCount increment, Overlay.paint and the idle-tick update.
     */
    public final void paint(Graphics g) {
        // Prevent re-entrance
        if (drawLock) {
            return;
        }
        drawLock = true;
        screenGraphics = g;

        directGraphics = DirectUtils.getDirectGraphics(g);

        updateKeyState();

        switch (screenMode) {
            // Game loading
            case 1:
                clearScreen(0xffffff);

                // The splash and loading animation are loaded on the first frame, and again
                // when releaseMatchResources has freed them. Later frames redraw them and run one
                // loading step each.
                if (loadingAnim == null) {
                    try {
                        splashImage = Image.createImage("/l1");

                        // x = 88 is half of W with HCENTER, and the y value centres the image
                        // vertically. For example, a 100-pixel-high splash is drawn at y = 54.
                        screenGraphics.drawImage(splashImage, 88, (H - splashImage.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);

                        loadingAnim = Actor.create();
                        loadingAnim.sprite.load("/ml");
                        loadingAnim.setAnimation(1, true);

                        System.gc();
                        break;
                    } catch (Exception ex) {
                        break;
                    }
                }

                screenGraphics.drawImage(splashImage, 88, (H - splashImage.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);

                loadingAnim.update();
                loadingAnim.sprite.drawAt(screenGraphics, 146, 178, false, false, loadingAnim.frame, 0);
                loadStep();
                break;
            // Menu
            case 2:
                updateMenuScreen();
                if (currentState != 0 && currentState != 3) {
                    break;
                }
                handleMenuKeys();
                break;
            // Match setup
            case 3:
                startMatch();

                if (auxLoaded) {
                    startStage();
                }
                // The match settings' extra time row, or the scenario, sets both: a draw goes to
                // extra time, then penalties
                Match.extraTime = extraTimeAllowed;
                Match.penalties = penaltiesAllowed;
                setGameState(4);
                clearScreen(0x000000);
                break;
            // Match running
            case 4:
                tickCount += 1L;
                if (Match.overlayActive) {
                    updateOverlay();
                    if (isHidden) {
                        break;
                    }
                }

                if (matchMode == 6) {
                    if (isPressed(4096)) {
                        Match.paused = false;

                        if (mainMenuChoice >= 2) {
                            releaseMatchResources();
                            setGameState(1);
                            nextState = 131;
                            Match.paused = true;
                            drawLock = false;
                            return;
                        }
                        // A skipped tutorial is not offered again
                        tutorialProgress = 2;
                        saveGame(true);
                        matchMode = 0;
                        setGameState(3);
                    }
                } else if (isPressed(8192) && Match.state != 12 && Match.state != 13 && Match.state != 14
                        && Match.state != 15 && Match.state != 16 && Match.state != 17 && Match.state != 18
                        && Match.state != 9 && (Match.state != 1 || Match.subState != 0) && Match.subState != 1) {
                    // Leave the match for the menu
                    try {
                        // Errors from releaseMusic are ignored so that leaving the match always goes
                        // ahead.
                        releaseMusic();
                    } catch (Exception ex) {
                    }
                    setGameState(2);
                    handleState(3);
                    replayMenu = false;
                }

                if (matchMode == 6 && !Match.paused && isPressed(8192) && Match.state == 0) {
                    Match.paused = true;
                    // 8192 is 0x2000, so this clears the key bit that just paused the match. The
                    // resume check further down then cannot read the same press in this frame.
                    keysPressed &= ~0x2000;
                }

                if (!Match.paused && matchMode == 6 && (Match.state == 0 || Match.state == 2 && Match.subState == 5
                        || Match.state == 1 || Match.state == 10)) {
                    Match.updateEvent();
                    // Match.updateEvent can switch to menu loading. When it does, the frame ends
                    // here and no match drawing follows.
                    if (screenMode == 5) {
                        drawLock = false;
                        return;
                    }
                }

                // Paused: draw the still scene and the pause menu
                if (Match.paused && screenMode != 5) {
                    // Pausing with cutscene 457 or 446 active needs phase 6 to resume. Any other
                    // pause can only be left once tickCount has passed Match.pauseUntil.
                    if (tickCount > Match.pauseUntil && isPressed(8192) && Match.cutsceneId != 457 && Match.cutsceneId != 446
                            || isPressed(8192) && matchMode == 6 && (Match.cutsceneId == 457 || Match.cutsceneId == 446)) {
                        Match.paused = false;
                        Match.lastResumeTime = tickCount;
                        resetInputState();
                    }

                    drawBackground(cameraX, cameraY);
                    drawBallShadow();
                    drawActors();

                    if (weatherType == 1) {
                        drawRadar();
                    } else if (weatherType == 2) {
                        drawLargeRadar();
                    }

                    drawMessage();
                    break;
                }

                updateClock();
                updateActors();
                updateCamera(false);
                drawBackground(cameraX, cameraY);
                // inRenderPass is true only while these two calls run.
                inRenderPass = true;
                drawBallShadow();
                drawActors();
                inRenderPass = false;

                if (radarEnabled && period != 99 && (Match.state == 0 && matchMode != 5
                        || Match.state <= 7 && Match.state > 0 || Match.state == 8 && Match.subState == 9)
                        && matchMode != 2 && matchMode != 6) {
                    drawRadar();
                }
                // The control and receiver markers are drawn only for event types 0 to 2, for
                // event steps above 5, or once eventTimer reaches 10010.
                if (Match.state == 0 || Match.state == 1 || Match.state == 2 || Match.subState > 5 || Match.eventTimer >= 10010) {
                    Actor.cursorMarker.drawAt(screenGraphics, cameraX, cameraY, Footballer.controlled);
                    if (markersEnabled && Match.state != 8 && Match.state != 5) {
                        Actor.receiverMarker.drawAt(screenGraphics, cameraX, cameraY, Match.receiver);
                    }
                }
                drawHud(screenGraphics);
                drawMatchOverlay();
                drawTimerFrame();
                drawTransition();
                drawSoftKeyBars();
                // The cheat code's debug page, over the match
                if (debugMode) {
                    updateDebugMenu();
                }

                // This check passes at most once every 100 frames, and the random draw then
                // decides whether the sound plays.
                if (Match.state == 0 && modeFrameCount % 100 == 0 && randomRange(0, 1) == 0 && matchMode == 0 && period != 99) {
                    playTrack(1);
                }

                // These checks run once every 60 frames. The home side needs just one player in
                // the ball's zone, while the away side needs more than 8.
                if (Match.state == 0 && Match.home.control == 1 && Match.home.countInZone(Actor.ball.zone) > 0
                        && period != 99 && modeFrameCount % 60 == 0 && matchMode == 0) {
                    playTrack(2);
                } else if (Match.state == 0 && Match.away.control == 1 && Match.away.countInZone(Actor.ball.zone) > 8
                        && period != 99 && modeFrameCount % 60 == 0 && matchMode == 0) {
                    playTrack(3);
                }

                // Sound -1 plays only in phase 0 with event type 9 or lower, event type 16, or
                // event types 11 to 15 outside challenge mode.
                if (Match.state > 9 && Match.state != 16 && (Match.state < 11 || Match.state > 15 || auxLoaded)
                        || matchMode != 0) {
                    break;
                }
                playTrack(-1);
                break;
            // Menu loading
            case 5:
                if (backgroundTask != null) {
                    backgroundTask.step();
                }

                loadMenuStep();

                drawMenuLoadingScreen();
                break;
            case 6:
                loadMatchStep();
                drawLoadingScreen();
                break;
            // Title screen
            case 8:
                {
                    screenGraphics.drawImage(logoImage, 0, 0, 0);

                    drawText(screenGraphics, "\u00a9 2008 NORTHWIND", 88, H + fontLeading[2], 2, 10, 4);
                    screenGraphics.setClip(0, 0, W, H);

                    int barY = H - fontMetrics[2] - 2 - 14 + fontLeading[2];
                    // Alpha 0xA5 is 165 of 255, so the black bar is about 65% opaque. processAlpha
                    // is true so that the alpha is applied.
                    screenGraphics.drawRGB(createFilledArray(W, 14, 0, 0xA5000000), 0, W, 0, barY, W, 14, true);

                    // The prompt blinks: it is visible for 5 frames out of every 10.
                    if (modeFrameCount % 10 < 5) {
                        drawText(screenGraphics, texts[386], 88, 189, 2, 2, 0);
                    }

                    if (hasNewPress()) {
                        setGameState(2);
                        transitionStep = 6;
                        handleState(nextState);
                        logoImage = null;
                        resetInputState();
                    }
                    break;
                }
            // Two-choice prompt
            case 9:
            case 13:
                if (needsRedraw) {
                    if (matchRunning) {
                        // Graphics.setColor uses only the low 24 bits of the value, so
                        // Integer.MAX_VALUE (0x7FFFFFFF) paints white.
                        clearScreen(Integer.MAX_VALUE);
                    } else {
                        clearScreen(5133);
                    }
                }

                drawChoicePrompt();

                if (!alertActive) {
                    if (isPressed(17)) {
                        // cursorPos flips between 0 and 1, so only two options are possible.
                        cursorPos = 1 - cursorPos;
                        needsRedraw = true;
                    }
                    if (isPressed(8448) && !alertActive) {
                        alertActive = true;
                    }
                    break;
                }
                // After confirming, the screen waits while transitionStep climbs from 0 to 6,
                // which takes 6 frames, and only then acts on the choice.
                if (alertActive && transitionStep <= 5) {
                    transitionStep++;
                    break;
                }
                if (transitionStep > 0) {
                    alertActive = false;
                    transitionStep = 0;
                    needsRedraw = true;
                    if (screenMode == 9) {
                        // Choosing the first option (cursorPos 0) turns sound on. The random draw is
                        // offered when the companion's custom team is present.
                        musicEnabled = cursorPos == 0;
                        saveGame(true);
                        // The slot is wiped when a main save exists and the backup either cannot
                        // be opened or does not match it. When both match, the saves are reopened
                        // and nothing is wiped.
                        if (mirrored && !accessRecordStore("DataForRFBeckup", false)
                                || mirrored && accessRecordStore("DataForRFBeckup", false) && saveDiffers()) {
                            // Clear the save slot and refresh the backup
                            accessRecordStore("DataForRF", false);
                            accessRecordStore("DataForRFBeckup", true);
                            saveBuffer = new byte[767];
                            for (int i = 0; i < saveBuffer.length; i++) {
                                saveBuffer[i] = 0;
                            }
                            try {
                                recordStore = RecordStore.openRecordStore("cl_sav9", true);
                                // RecordStore record ids start at 1. Record 1 is overwritten with
                                // 767 zero bytes only when the store already holds a record.
                                if (recordStore.getNumRecords() > 0) {
                                    recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
                                }
                                recordStore.closeRecordStore();
                                saveBuffer = null;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            accessRecordStore("DataForRFBeckup", false);
                            drawOptionAvailable = true;
                        } else if (mirrored && accessRecordStore("DataForRFBeckup", false) && !saveDiffers()) {
                            accessRecordStore("DataForRF", false);
                            accessRecordStore("DataForRFBeckup", true);
                            drawOptionAvailable = true;
                        } else {
                            drawOptionAvailable = false;
                        }

                        setGameState(8);
                        playTrack(13);
                        playTitleMusic = false;
                    }
                }
                break;
            // Help pages
            case 10:
                if (isPressed(256)) {
                    tipSprites = null;
                    setGameState(3);
                }

                needsRedraw = true;

                if (needsRedraw) {
                    needsRedraw = false;
                    drawLoadingScreen();
                }

                if (modeFrameCount % 10 < 5) {
                    drawText(screenGraphics, texts[387], 88, 187, 2, 2, 0);
                    break;
                }
                screenGraphics.setColor(5133);
                screenGraphics.fillRect(0, 187, W, H);
                break;
            case 11:
                if (Match.showingHighlight) {
                    drawTransition();
                }

                screenGraphics.setClip(0, 0, W, H);
                screenGraphics.setColor(0x000000);
                // Black bars fill the top 40 rows and rows 168 to 207, since 168 + 40 = 208.
                screenGraphics.fillRect(0, 0, W, 40);
                screenGraphics.fillRect(0, 168, W, 40);

                drawSoftKeys(260, false);

                if (isPressed(4352)) {
                    Match.subState = 4;
                    Match.showingHighlight = false;
                    setGameState(4);
                }
                break;
            // Promo screen
            case 12:
                clearScreen(0x000000);

                // The promo text stays up for frames 0 to 36. Frame 37 switches to the prompt on
                // screen 9.
                if (modeFrameCount <= 36) {
                    drawText(screenGraphics, texts[519], 88, 66, 2, 2, 0);
                    int textY = 66 + fontMetrics[2];
                    drawText(screenGraphics, "www.sports-game.example", 88, textY, 2, 2, 0);
                    // Skipping two font heights leaves one blank line between the address and the
                    // note.
                    int noteY = textY + (fontMetrics[2] << 1);
                    drawTextLine(texts[520], 88, noteY, 9, 1, 2, 0, -1);
                    break;
                }
                if (modeFrameCount > 36) {
                    setGameState(9);
                }
                break;
            default:
                break;
        }

        if (screenMode == 3) {
            clearScreen(0x000000);
        }
        // modeFrameCount counts frames since the last setGameState call. loadStep and loadMenuStep
        // switch on it, so each paint runs exactly one loading step.
        modeFrameCount++;

        Overlay.paint(screenGraphics);
        // Each team's 11 players gain an idle tick every frame while a match runs, except during
        // event types 15 and 17.
        if (matchRunning && Match.state != 15 && Match.state != 17) {
            for (int p = 0; p < 11; p++) {
                Match.home.players[p].idleTicks += 1L;
                Match.away.players[p].idleTicks += 1L;
            }
        }

        drawLock = false;
    }

    // True when the main save and its backup hold different data
    private static boolean saveDiffers() {
        // The main save is read before the backup.
        accessRecordStore("DataForRF", false);
        String current = readHeaderName();
        accessRecordStore("DataForRFBeckup", false);
        if (current.equals(readHeaderName())) {
            return false;
        }
        return true;
    }

    /**
     * The result is true only when the trimmed GL-BRAND property equals "1".
     */
    private static boolean isBrandBuild() {
        return GloftRF09.instance.getAppProperty("GL-BRAND").trim().equals("1");
    }

    /**
     * Each case is one frame's work. Steps not listed only collect garbage and sleep 10 ms. Any
     * exception is printed and that step is skipped, so loading moves on regardless.
     */
    private static void loadStep() {
        try {
            switch (modeFrameCount) {
                case 1:
                    loadStrings();
                    loadSpriteData();
                    setupLayout();
                    break;
                case 2:
                    try {
                        // If the property is absent, getAppProperty returns null and trim throws.
                        // The exception is swallowed here, so brandFlag keeps its prior value.
                        brandFlag = isBrandBuild();
                    } catch (Exception ex) {
                    }
                    logoImage = decodeImage(texts[638], 0, false);
                    break;
                case 3:
                    loadSoundBank();
                    break;
                case 5:
                    Actor.loadShared();
                    break;
                case 7:
                    // Stay on this step until all 26 entries are loaded
                    if (spritesMade < 26) {
                        // This undoes the end-of-frame increment, so paint stays on step 7 and
                        // loads one button per frame. With 26 entries this step lasts 26 frames.
                        modeFrameCount--;
                        initSprite(spritesMade++);
                        break;
                    }
                    refreshSprites();
                    spritesMade = 0;
                    // This jumps ahead to step 33. After the increment, the next frame runs the
                    // default step 34, and the frame after that runs step 35.
                    modeFrameCount = 33;
                    break;
                case 35:
                    {
                        byte[] buf = new byte[1783];
                        readResource("/a", buf);
                        loadSection(buf, 2);
                        loadSection(buf, 3);
                        loadSection(buf, 4);
                        loadSection(buf, 5);
                        loadSection(buf, 6);
                        loadSection(buf, 7);
                        loadSection(buf, 8);
                        slotMap = new byte[42];
                        slotOrder = new byte[42];
                        substitutions = new byte[12];
                        // Indexes 0..20 and 21..41 both hold the values 0..20 in slotMap and
                        // slotOrder, for example slotMap[5] == slotMap[26] == 5.
                        for (byte i = 0; i < 21; i++) {
                            slotMap[i] = slotOrder[i] = slotOrder[i + 21] = slotMap[i + 21] = i;
                        }

                        // All 12 entries of substitutions start at -1.
                        for (byte j = 0; j < 6; j++) {
                            substitutions[j] = substitutions[j + 6] = -1;
                        }
                        break;
                    }
                case 37:
                    resetCounters();
                    cupSizeIndex = 1;
                    weatherType = 0;
                    enableVibration(false);
                    saveGame(false);
                    syncLockRecord(false);
                    resetMatchDefaults();
                    enableSound(false);
                    break;
                case 39:
                    try {
                        leagueAvailable = readLeagueUrl();
                        break;
                    } catch (Exception ex) {
                        break;
                    }
                case 43:
                    // Switching to screen 5 restarts modeFrameCount, so menu loading begins at its
                    // step 1, which releases resources.
                    setGameState(5);
                    cursorPos = 1;
                    break;
                default:
                    System.gc();
                    Thread.sleep(10L);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Reads the league address from the application properties
    private static boolean readLeagueUrl() {
        String url;
        if ((url = GloftRF09.instance.getAppProperty("GAME-RFLEAGUE").trim()).length() > 6
                && url.substring(0, 7).equals("http://")) {
            baseUrl = url;
            return true;
        }
        return false;
    }

    private static void resetMatchDefaults() {
        stadium = 6;
        weatherType = 0;
        aiMoveB = 2;
        aiMoveD = 4;
        cupSizeIndex = 1;
        aiMoveE = 0;
        mainMenuHighlight = 0;
        barAnimating = true;
    }

    /**
     * This runs one step per frame in the same way as loadStep. Step 1 nulls the tables that step
     * 3 then reallocates, so their order must stay as it is.
     */
    private static void loadMenuStep() {
        try {
            switch (modeFrameCount) {
                case 1:
                    releaseResources();
                    break;
                case 3:
                    // imagePalettes only has to live until step 25, which sets it back to null.
                    imagePalettes = new int[4][256];
                    cupData = new byte[7][];
                    cupPalettes = new int[7][];
                    cupIndexBits = new int[7];
                    cupColorCounts = new int[7];
                    break;
                case 5:
                    if (!showPromo) {
                    }
                    break;
                case 7:
                    loadResources();
                    // mirrored is recorded here and read later by the two-choice prompt on
                    // screen 9. After a match the same flag still tells the result screen which
                    // side the user played, so it is kept.
                    boolean saved = accessRecordStore("DataForRF", false);
                    if (!matchRunning) {
                        mirrored = saved;
                    }
                    teamNames[198] = readHeaderCode();
                    break;
                case 9:
                    background = decodeImage(texts[639], 0, false);
                    break;
                case 11:
                    teamIcons0 = new RawImage();
                    loadRawImage(texts[608], 0, teamIcons0);
                    // The main menu marks the extras not yet visited with it too
                    dataSlotB = new RawImage();
                    loadRawImage(texts[619], 0, dataSlotB);
                    teamIcons69 = new RawImage();
                    loadRawImage(texts[609], 0, teamIcons69);
                    teamIcons89 = new RawImage();
                    loadRawImage(texts[610], 0, teamIcons89);
                    teamIcons129 = new RawImage();
                    loadRawImage(texts[611], 0, teamIcons129);
                    teamIcons109 = new RawImage();
                    loadRawImage(texts[612], 0, teamIcons109);
                    teamIcons149 = new RawImage();
                    loadRawImage(texts[613], 0, teamIcons149);
                    teamIcons167 = new RawImage();
                    loadRawImage(texts[614], 0, teamIcons167);
                    smallTeamIcons0 = new RawImage();
                    loadRawImage(texts[621], 0, smallTeamIcons0);
                    smallTeamIcons69 = new RawImage();
                    loadRawImage(texts[622], 0, smallTeamIcons69);
                    smallTeamIcons89 = new RawImage();
                    loadRawImage(texts[623], 0, smallTeamIcons89);
                    smallTeamIcons129 = new RawImage();
                    loadRawImage(texts[624], 0, smallTeamIcons129);
                    smallTeamIcons109 = new RawImage();
                    loadRawImage(texts[625], 0, smallTeamIcons109);
                    smallTeamIcons149 = new RawImage();
                    loadRawImage(texts[626], 0, smallTeamIcons149);
                    smallTeamIcons167 = new RawImage();
                    loadRawImage(texts[627], 0, smallTeamIcons167);
                    break;
                case 13:
                case 15:
                case 19:
                    break;
                case 21:
                    shadowImage = new RawImage();
                    loadRawImage(texts[617], 0, shadowImage);
                    break;
                case 23:
                    playerStatusIcons = new RawImage();
                    loadRawImage(texts[620], 0, playerStatusIcons);
                    break;
                case 25:
                    arrowImage = loadImage(texts[598], 0);
                    imagePalettes = null;
                    break;
                case 27:
                    {
                        byte[] buf = new byte[1783];
                        readResource("/a", buf);
                        loadSection(buf, 0);
                        loadSection(buf, 1);
                        break;
                    }
                case 29:
                    matchMode = 0;
                    // These are the default match rules: 11 players, offside on, and extra time,
                    // penalties, injuries and substitutions off.
                    Match.playerCount = 11;
                    Match.extraTime = false;
                    Match.penalties = false;
                    Match.offside = true;
                    Match.injuries = false;
                    Match.substitutions = false;
                    createTeams();
                    break;
                case 31:
                    matchRunning = false;
                    // The promo screen comes before the prompt. It uses screen 12, which hands
                    // over to screen 9 once it is done.
                    if (showPromo) {
                        setGameState(12);
                        showPromo = false;
                        splashImage = null;
                        if (promoAnim != null) {
                            promoAnim.sprite.release();
                            promoAnim = null;
                        }
                        System.gc();
                        break;
                    }
                    // Player states are reset only when the home team has its first player set.
                    if (Match.home != null && Match.home.players[0] != null) {
                        for (int p = 0; p < 11; p++) {
                            Footballer player = Match.home.players[p];
                            Match.away.players[p].status = 0;
                            player.status = 0;
                        }
                    }
                    transitionStep = 6;
                    setGameState(2);
                    handleState(nextState);
                    break;
                default:
                    System.gc();
                    Thread.sleep(10L);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void releaseResources() {
        try {
            background = null;
            arrowImage = null;
            shadowImage = null;
            cupData = null;
            cupPalettes = null;
            cupColorCounts = null;
            cupIndexBits = null;

            if (Sprite.sprites[1] != null) {
                Sprite.sprites[1].release();
            }
            if (Sprite.sprites[3] != null) {
                Sprite.sprites[3].release();
            }
            if (Sprite.sprites[20] != null) {
                Sprite.sprites[20].release();
            }
            if (Sprite.sprites[21] != null) {
                Sprite.sprites[21].release();
            }
            if (Sprite.sprites[22] != null) {
                Sprite.sprites[22].release();
            }
            if (Sprite.sprites[19] != null) {
                Sprite.sprites[19].release();
            }
            // The bank index follows brandFlag, so this releases bank 10 or bank 9, whichever one
            // the current build uses.
            if (Sprite.sprites[brandFlag ? 10 : 9] != null) {
                Sprite.sprites[brandFlag ? 10 : 9].release();
            }
            if (spriteSheet != null) {
                spriteSheet.release();
            }

            flagImages = null;
            cellGrid = null;
            stripeImage = null;
            dataSlotB = null;
            backButton = null;
            bannerImage = null;
            playerStatusIcons = null;
            teamIcons0 = null;
            teamIcons69 = null;
            teamIcons89 = null;
            teamIcons129 = null;
            teamIcons109 = null;
            teamIcons149 = null;
            teamIcons167 = null;
            smallTeamIcons0 = null;
            smallTeamIcons69 = null;
            smallTeamIcons89 = null;
            smallTeamIcons129 = null;
            smallTeamIcons109 = null;
            smallTeamIcons149 = null;
            smallTeamIcons167 = null;
            clockImage = null;
            iconImage = null;
            tileBuffer = null;
            tileBufferGraphics = null;
            clockImage = null;
            clockGraphics = null;
            iconImage = null;
            backBuffer3 = null;
            tileMap = null;
            replayRing = null;
            scrollText = null;
            currentText = null;
            statusMessage = null;

            // Only the first 8 entries of frameData are cleared here.
            for (int i = 0; i < 8; i++) {
                frameData[i] = null;
            }

            System.gc();
            Thread.sleep(10L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Runs one loading step for the current game state
    private static void loadMatchStep()
    {
        try
        {
            resetInputState();
            switch (modeFrameCount)
            {
                case 1:
                    // Round initialisation
                    matchesStarted++;
                    Footballer.counter = 0;
                    gaugeFlashEnd = 0L;
                    barAnimating = canConfirm = false;
                    // The value 6 is replaced by a random pick before any table is indexed with
                    // stadium.
                    if (stadium == 6)
                        stadium = randomRange(0, 5);
                    if (matchMode == 2)
                        weatherType = 0;
                    else if (weatherType == 3)
                    {
                        // The first three rounds always use weatherType 0. After that, choice 1 gives
                        // 1, choice 0 or 5 gives 2, and any other choice gives 0.
                        if (matchesStarted < 4)
                        {
                            weatherType = 0;
                        }
                        else
                        {
                            int choice;
                            if ((choice = randomRange(0, 9)) == 1)
                                weatherType = 1;
                            else if (choice % 5 == 0)
                                weatherType = 2;
                            else
                                weatherType = 0;
                        }
                    }

                    // aiMoveE is rerolled when it is 5 or difficultyLevel is non-zero. With weatherType 1
                    // it is never 0.
                    if (aiMoveE == 5 || difficultyLevel != 0)
                    {
                        if (weatherType == 1)
                            aiMoveE = randomRange(1, 4);
                        else
                            aiMoveE = (randomRange(0, 1) == 0) ? 0 : randomRange(0, 4);
                    }
                    updateStatusText();

                    // Card names are looked up through unitIds when auxLoaded is set, through
                    // slotTeamIds for a non-zero competitionType, and directly otherwise.
                    if (auxLoaded)
                    {
                        matchTeamNames[0] = teamNames[unitIds[sideTeams[0]]];
                        matchTeamNames[1] = teamNames[unitIds[sideTeams[1]]];
                    }else{
                        if( competitionType == 0 )
                        {
                            matchTeamNames[0] = teamNames[ sideTeams[0] ];
                            matchTeamNames[1] = teamNames[ sideTeams[1] ];
                        }else{
                            matchTeamNames[0] = teamNames[ slotTeamIds[ sideTeams[0] ] ];
                            matchTeamNames[1] = teamNames[ slotTeamIds[ sideTeams[1] ] ];
                        }
                    }
                    randomA = randomRange(1, 5);
                    // The temperature range depends on weatherType: 20 to 30 for 0, 0 to 5 for 1, and 6 to
                    // 19 otherwise.
                    temperature = (weatherType == 0) ?
                              (randomRange(20, 30)) :
                              ((weatherType == 1) ?
                                    (randomRange(0, 5)) :
                                    (randomRange(6, 19)));

                    // After the two names are copied, only matchTeamNames keeps them.
                    for(int i=0;i<teamNames.length;i++)
                        teamNames[i] = null;
                    // The flags are copied while the menu images still hold them
                    initBuffers();
                    releaseResources();
                    resetAnimation();

                    initParticles();
                    break;
                case 3:
                    createTileBuffer();
                    break;
                case 5:
                    openArchive("/4");
                    sprites[0] = new Sprite();
                    sprites[0].mode = -1;
                    // stadiumPalettes holds three bytes per stadium: the palettes of sprites 0, 1 and
                    // 2. Sprite 0 uses a fixed palette 3 or 4 unless weatherType is 0.
                    sprites[0].currentPalette = (weatherType == 0) ? stadiumPalettes[stadium * 3] : ((weatherType == 1) ? 3 : 4);
                    sprites[0].parse(tileData(0), 0);
                    break;

                case 6:
                    sprites[1] = new Sprite();
                    sprites[1].mode = 0x281;
                    sprites[1].currentPalette = stadiumPalettes[stadium * 3 + 1];
                    sprites[1].parse(tileData(1), 0);
                    break;
                case 7:
                    sprites[3] = new Sprite();
                    sprites[3].mode = -1;
                    sprites[3].currentPalette = 0;
                    sprites[3].parse(tileData(2), 0);
                    break;
                case 9:
                    {
                        // Indexed by stadium, so stadium must be 0 to 5 here.
                        int[] backgroundParts=new int[]{3,4,4,3,4,3};
                        sprites[2] = new Sprite();
                        sprites[2].mode = 0x280;
                        sprites[2].currentPalette = stadiumPalettes[stadium * 3 + 2];
                        sprites[2].parse(tileData(backgroundParts[stadium]), 0); // stadium is the current background
                        // The stream is closed only here, after the fourth trophySlots call of states
                        // 5, 6, 7 and 9.
                        closeStream();
                    }
                    break;
                case 10:
                    Sprite.sprites[12].load(texts[584]);
                    Sprite.sprites[brandFlag ? 10 : 9].load(texts[brandFlag ? 582 : 581]);
                    rivalDirection = ((randomRange(0, 9) < 5) ? -1 : 1);
                    peakParticleCount = randomRange(40, 60);
                    // Moving left starts the rival at 2. Moving right starts it at peakParticleCount.
                    particleCount = (rivalDirection == -1) ? 2 : peakParticleCount;
                    break;
                case 11:
                    loadTileSet(stadium);
                    break;
                case 13:
                    Sprite.sprites[19].load(texts[591]);
                    Sprite.sprites[1].load(texts[573]);
                    if (aiMoveD == 4)
                        aiMoveD = randomRange(0, 3);

                    Sprite.sprites[3].load(texts[575]);
                    Actor.firstActor.setAnimation(1 + weatherType * 4, true);
                    Actor.secondActor.setAnimation(0 + weatherType * 4, true);
                    Sprite.sprites[20].load(texts[592]);
                    Sprite.sprites[21].load(texts[593]);
                    Sprite.sprites[22].load(texts[594]);
                    // Restart the default animation of actors of type 1, 3, 18, 19, 20 and 21.
                    for (int i = 0; i < Actor.count; i++)
                        if ((Actor.actors[i].kind == 3) || (Actor.actors[i].kind == 1) || (Actor.actors[i].kind == 20) || (Actor.actors[i].kind == 21) || (Actor.actors[i].kind == 18) || (Actor.actors[i].kind == 19))
                            Actor.actors[i].setAnimation(Actor.actors[i].defaultAnim, true);
                    break;
                case 15:
                    if (null == spriteSheet)
                        spriteSheet = new Sprite();
                    spriteSheet.mode = 0x32;
                    spriteSheet.load(texts[615]);
                    break;
                case 17:
                    // Room for 0x1428, which is 5160, shorts.
                    replayRing = new short[0x1428];
                    break;
                case 19:
                    if ((matchMode == 0) || (matchMode == 3) || (matchMode == 6))
                    {
                        // releaseMatchResources drops the crowd's cells with the last match
                        if (cellBufferA == null) {
                            cellBufferA = new byte[4784];
                            cellBufferB = new byte[4784];
                        }
                        loadCompressedImage("/t");
                        buildFrames();
                    }
                    break;
                case 21:
                    // The pitch that the lineup and tactics screens draw their formation on
                    shadowImage = new RawImage();
                    loadRawImage(texts[605], 0, shadowImage);
                    break;
                case 23:
                    stripeImage = new RawImage();
                    loadRawImage(texts[616], 0, stripeImage);
                    dataSlotB = new RawImage();
                    loadRawImage(texts[619], 0, dataSlotB);

                    break;
                case 25:
                    background = decodeImage(texts[639], 0, false);
                    break;
                case 27:
                    cursorBank = new RawImage();
                    loadRawImage(texts[618], 0, cursorBank);
                    // This reads the size of dataSlotB, so state 23 must have run before state 27.
                    clipWidth = dataSlotB.width;
                    selectorHeight = dataSlotB.height;
                    break;
                case 29:
                    bannerImage = new RawImage();
                    loadRawImage(texts[604], 0, bannerImage);
                    break;
                case 31:
                    break;
                case 35:
                    playerStatusIcons = new RawImage();
                    loadRawImage(texts[620], 0, playerStatusIcons);
                    break;
                case 37:
                    // Each buffer is created and cleared to black only once. Later passes keep the
                    // existing image and its content.
                    if (clockImage == null)
                    {
                        clockImage = Image.createImage(30, 26);
                        clockGraphics = clockImage.getGraphics();
                        clockGraphics.setClip(0, 0, 30, 26);
                        clockGraphics.setColor(0x000000);
                        clockGraphics.fillRect(0, 0, 30, 26);
                    }
                    if (barImage == null)
                    {
                        barImage = Image.createImage(59, 13);
                        backBuffer2 = barImage.getGraphics();
                        backBuffer2.setClip(0, 0, 59, 13);
                        backBuffer2.setColor(0x000000);
                        backBuffer2.fillRect(0, 0, 59, 13);
                    }
                    if (iconImage == null)
                    {
                        // No clip is set on this buffer, unlike the other two.
                        iconImage = Image.createImage(64, 4);
                        backBuffer3 = iconImage.getGraphics();
                        backBuffer3.setColor(0x000000);
                        backBuffer3.fillRect(0, 0, 64, 4);
                    }
                    break;
                case 39:
                    homeFormation = Match.home.formation;
                    awayFormation = Match.away.formation;
                    Match.home.setFormation(homeFormation);
                    Match.away.setFormation(awayFormation);

                    // The tutorial dialog is set up only when tutorialProgress is at most 1 and
                    // mainMenuChoice is below 1.
                    if (tutorialProgress<=1 && mainMenuChoice<1){
                    	Match.dialogIndex=2;
                    	matchMode=6;
                    	Match.practiceType=tutorialProgress;
                    }
                    setGameState(10);
                    // This is assigned after setGameState, so 38 is the state left in modeFrameCount.
                    modeFrameCount = 38;
                    break;
                // States without a loading step only collect garbage and pause for 10 ms.
                default:
                    System.gc();
                    Thread.sleep(10);
                    break;
            }
        }
        catch (Exception error)
        {
            // The error is printed and swallowed, so the caller continues as if the step had run.
            error.printStackTrace();
        }
    }

    private static void drawPlayerSprite(int index,int variant)
    {

        // The sprite is rebuilt only when the index changes. Type and mode are index + 24, and the
        // sprite comes from text 628 + index.
        if (playerSprite == null || playerSprite.kind!=(index+24))
        {
            playerSprite = new Actor();
            playerSprite.kind = index+24;
            playerSprite.sprite = new Sprite();
            playerSprite.sprite.mode = index+24;
            playerSprite.sprite.load(texts[628+index]);
        }
        // Variant 0 restarts a one-shot animation on every call, while other variants loop.
        if (variant == 0)
        {
        	playerSprite.setAnimation(1, false);
        	playerSprite.resetAnimation();
        }else{
        	playerSprite.setAnimation(0, true);
        }
        playerSprite.sprite.drawAt(screenGraphics, 88, 74, false, false, playerSprite.frame, variant);
    }

    private static Image loadImage(String path, int paletteRow) throws Exception
    {
        return decodeImage(path, paletteRow, false);
    }

    // Decodes a palette-indexed image resource; with strip set, the pixels are built in bands of at most 4800 pixels
    private static Image decodeImage(String path, int paletteRow, boolean strip) throws Exception
    {
        Image image = null;
        // Header: 8 skipped bytes, width, height, 10 skipped bytes, palette count, colour count,
        // the palettes, then compression mode and data length.
        DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
        stream.skipBytes(8);

        int totalWidth = readShort(stream);
        int frameHeight = readShort(stream);
        stream.skipBytes(10);
        int stripHeight = frameHeight;

        if ((strip) && (totalWidth * stripHeight > 4800))
        {
            // Bands are capped at 4800 pixels. A width of 176 gives 27 rows, a buffer of 4752
            // pixels.
            stripHeight = 4800 / totalWidth;
        }
        short[] data = new short[stripHeight * totalWidth];

        // Strip mode builds the full-size image first and draws each band into it.
        if (strip)
        {
            image = Image.createImage(totalWidth, frameHeight);
        }
        int currentColor;
        int paletteCount = stream.readUnsignedByte();
        // A colour count byte of 0 stands for 256 colours.
        int colorCount = ((currentColor = stream.readUnsignedByte()) == 0) ? 256 : currentColor;
        // Number of bits of a colour index
        int shift;
        // Count the bits needed for a colour index: 16 colours gives shift 4 and mask 15, 256
        // gives shift 8 and mask 255, and a single colour gives shift 0 and mask 0, so every byte
        // is then a pure repeat count.
        for (shift = 0, currentColor = colorCount - 1; currentColor != 0; shift++)
        {
            currentColor >>= 1;
        }
        int mask = ((1 << (shift)) - 1);

        // In screenMode 5 no new table is made. The existing imagePalettes is written into and must
        // already have paletteCount rows of colorCount entries.
        if (screenMode != 5)
        {
            imagePalettes = new int[paletteCount][];
        }

        // Cup images keep a copy of their palettes
        if ((path.length() == 13) && (path.substring(1, 4).equals("cup")))
        {
            // The fifth character picks the slot: '1' is slot 0, '2' is slot 1.
            int cupIndex = path.charAt(4) - '1';
            cupPalettes[cupIndex] = new int[colorCount * paletteCount];
            cupColorCounts[cupIndex] = colorCount;
        }

        int col = 0;
        while (col < paletteCount)
        {
            if (screenMode != 5)
                imagePalettes[col] = new int[colorCount];
            for (int row = 0; row < colorCount; row++)
            {
                short color;
                if (((color = readShortFromStream(stream)) & 0xFF000000) == 0)
                    color = 0; // Full transparency

                imagePalettes[col][row] = color;

                if ((path.length() == 13) && (path.substring(1, 4).equals("cup")))
                    cupPalettes[path.charAt(4) - '1'][col * colorCount + row] = color;
            }
            col++;
        }
        int compressionMode = readShort(stream);
        int dataLength = readShort(stream);
        // Cup files carry only palettes and raw data
        if ((path.length() == 13) && (path.substring(1, 4).equals("cup")))
        {
            int cupIndex = path.charAt(4) - '1';
            // Cup data is kept as raw bytes with its bits per index and is not decoded, so no
            // image is returned.
            cupIndexBits[cupIndex] = shift;
            cupData[cupIndex] = new byte[dataLength];
            stream.readFully(cupData[cupIndex]);
            stream.close();
            return null;
        }
        int pixelCounter = 0;
        int totalPixels = totalWidth * frameHeight;
        int bandY = 0;

        if (strip) // Load in strips
        {
            if (compressionMode == 25840)
            {
                while (pixelCounter < totalPixels)
                {
                    int idx = stream.readUnsignedByte() & 0xFF;
                    int pixel = imagePalettes[paletteRow][idx & mask];
                    // The byte is split at shift: with shift 4, byte 0x35 means colour 5, written
                    // 3 + 1 = 4 times, because the loop below runs while loops-- is still at least
                    // 0.
                    int loops = idx >> shift;
                    while (loops-- >= 0)
                    {
                        // The strip buffer is reused. A band is drawn when it fills or at the last
                        // pixel, and each band moves down stripHeight rows.
                        int k = pixelCounter % data.length;
                        data[k] = (short) pixel;
                        pixelCounter++;
                        if ((k == data.length - 1) || (pixelCounter == totalPixels))
                        {
                            Image stripImage = Sprite.createImage(data, totalWidth, stripHeight, true);
                            image.getGraphics().drawImage(stripImage, 0, bandY, 0);
                            bandY += stripHeight;
                        }
                    }
                }
            }
        }
        else // Load everything in one image
        {
            if (compressionMode == 25840)
            {
                // Low bits: colour index, high bits: repeat count
                while (pixelCounter < totalPixels)
                {
                    int idx = stream.readUnsignedByte() & 0xFF;
                    int pixel = imagePalettes[paletteRow][idx & mask];
                    int loops = idx >> shift;
                    while (loops-- >= 0)
                    {
                        data[pixelCounter++] = (short) pixel;
                    }
                }
            }else if (compressionMode == 10225){
                while (pixelCounter < totalPixels)
                {
                    int idx;
                    if ((idx = stream.readUnsignedByte() & 0xFF) > 0x7F)
                    {
                        // If idx>127 a run of one colour follows
                        int pixel;
                        // Bytes 0x80 to 0xFF hold a run length of 0 to 127, and the next byte is
                        // its colour. 0x83 gives three pixels, and 0x80 reads a colour byte but
                        // writes nothing.
                        idx = idx - 0x80; // Run length
                        pixel = imagePalettes[paletteRow][stream.readUnsignedByte() & 0xFF];
                        while (idx-- > 0)
                        {
                            data[pixelCounter++] = (short) pixel;
                        }
                    }
                    else
                    { // If idx<=127 it is a single colour index
                        // The byte is used directly as the colour index, without a mask.
                        data[pixelCounter++] = (short) imagePalettes[paletteRow][idx];
                    }
                }
            }else if (compressionMode == 22258){
                while (pixelCounter < totalPixels)
                {
                    int idx;
                    if ((idx = stream.readUnsignedByte() & 0xFF) > 0x7F)
                    { // If idx>127 a list of colour indexes follows
                        // Bytes above 0x7F announce that many literal index bytes minus 128: 0x82
                        // is followed by two bytes, one pixel each.
                        for (idx -= 0x80; idx-- > 0;)
                        {
                            data[pixelCounter++] = (short) (imagePalettes[paletteRow][stream.readUnsignedByte() & 0xFF]);
                        }
                    }
                    else
                    { // If idx<=127 one colour repeated idx times
                        // Here the first byte is the repeat count and the next byte the colour, so
                        // a count of 0 still uses up a colour byte.
                        int pixel = imagePalettes[paletteRow][stream.readUnsignedByte() & 0xFF];
                        while (idx-- > 0)
                        {
                            data[pixelCounter++] = (short) pixel;
                        }
                    }
                }
            }
        }
        // The palettes stay in imagePalettes after decoding only in screenMode 5 and 6.
        if ((screenMode != 5) && (screenMode != 6))
            imagePalettes = null;
        stream.close();

        // Create the image from the pixels
        if( !strip )
            image = Sprite.createImage(data, totalWidth, frameHeight, true);

        System.gc();
        return image;
    }

    // Decodes a palette-indexed image resource into the given loader
    private static void loadRawImage(String path, int paletteRow, RawImage loader) throws Exception
    {
        DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
        stream.skipBytes(8);
        int totalWidth = readShort(stream);
        int frameHeight = readShort(stream);
        stream.skipBytes(10);
        int stripHeight = frameHeight;
        // The buffer always holds the whole image, so the loader height equals frameHeight.
        short[] data = new short[frameHeight * totalWidth];
        int currentColor;
        int paletteCount = stream.readUnsignedByte();
        int colorCount = ((currentColor = stream.readUnsignedByte()) == 0) ? 256 : currentColor;
        // Number of bits of a colour index
        int shift;
        for (shift = 0, currentColor = colorCount - 1; currentColor != 0; shift++)
        {
            currentColor >>= 1;
        }
        int mask = ((1 << (shift)) - 1);

        if (screenMode != 5)
        {
            imagePalettes = new int[paletteCount][];
        }

        // Cup images keep a copy of their palettes
        if ((path.length() == 13) && (path.substring(1, 4).equals("cup")))
        {
            int cupIndex = path.charAt(4) - '1';
            cupPalettes[cupIndex] = new int[colorCount * paletteCount];
            cupColorCounts[cupIndex] = colorCount;
        }

        // Read the colour tables
        short color;
        for (int col = 0; col < paletteCount; col++)
        {
            if (screenMode != 5)
                imagePalettes[col] = new int[colorCount];
            for (int row = 0; row < colorCount; row++)
            {
                if (((color = readShortFromStream(stream)) & 0xFF000000) == 0)
                    color = 0; //transparent

                imagePalettes[col][row] = color;

                if ((path.length() == 13) && (path.substring(1, 4).equals("cup")))
                    cupPalettes[path.charAt(4) - '1'][col * colorCount + row] = color;
            }
        }
        int compressionMode = readShort(stream);
        int dataLength = readShort(stream);
        // Cup files carry only palettes and raw data
        if ((path.length() == 13) && (path.substring(1, 4).equals("cup")))
        {
            int cupIndex = path.charAt(4) - '1';
            cupIndexBits[cupIndex] = shift;
            cupData[cupIndex] = new byte[dataLength];
            stream.readFully(cupData[cupIndex]);
            stream.close();
            return;
        }
        int pixelCounter = 0;
        int totalPixels = totalWidth * frameHeight;

        if (compressionMode == 25840){
            // Low bits: colour index, high bits: repeat count
            while (pixelCounter < totalPixels)
            {
                int idx = stream.readUnsignedByte() & 0xFF;
                int pixel = imagePalettes[paletteRow][idx & mask];
                int loops = idx >> shift;
                // The pixel is repeated loops + 1 times
                while (loops-- >= 0)
                {
                    data[pixelCounter++] = (short) pixel;
                }
            }
        }
        else if (compressionMode == 10225)
        {
            while (pixelCounter < totalPixels)
            {
                int idx;
                if ((idx = stream.readUnsignedByte() & 0xFF) > 0x7F)
                {
                    // If idx>127 a run of one colour follows
                    int pixel;
                    idx = idx - 0x80; // Run length
                    pixel = imagePalettes[paletteRow][stream.readUnsignedByte() & 0xFF];
                    while (idx-- > 0)
                    {
                        data[pixelCounter++] = (short) pixel;
                    }
                }else{ // If idx<=127 it is a single colour index
                    data[pixelCounter++] = (short) (imagePalettes[paletteRow][idx]);
                }
            }
        }
        else if (compressionMode == 22258)
        {
            while (pixelCounter < totalPixels)
            {
                int idx;
                if ((idx = stream.readUnsignedByte() & 0xFF) > 0x7F)
                { // If idx>127 a list of colour indexes follows
                    idx -= 0x80;
                    while (idx-- > 0)
                    {
                        data[pixelCounter++] = (short) (imagePalettes[paletteRow][stream.readUnsignedByte() & 0xFF]);
                    }
                }
                else
                { // If idx<=127 one colour repeated idx times
                    int pixel = imagePalettes[paletteRow][stream.readUnsignedByte() & 0xFF];

                    while (idx-- > 0)
                    {
                        data[pixelCounter++] = (short) pixel;
                    }
                }
            }
        }

        if ((screenMode != 5) && (screenMode != 6))
        {
            imagePalettes = null;
        }

        stream.close();

        loader.pixels = data;
        loader.width = totalWidth;
        loader.height = stripHeight;
    }

    // Releases the in-game images, sprites and actors
    private static void releaseMatchResources()
    {
        background = null;
        loadingAnim = null;
        cellBufferA = null;
        cellBufferB = null;

        Actor.frameData = null;
        Actor.frameWidths = null;
        Actor.frameHeights = null;
        Actor.frameOffsetsX = null;
        Actor.frameOffsetsY = null;
        Actor.animFrames = null;
        Actor.animDelays = null;
        Actor.animLengths = null;
        Actor.hitBoxes = null;
        Actor.attackBoxes = null;
        Actor.moveTable = null;
        Actor.soundTable = null;
        Actor.paletteData = null;
        Actor.imageCache = null;
        Actor.maskCache = null;
        Actor.shadowCache = null;
        Actor.effectCache = null;
        for (int i = 0; i < Actor.actors.length; i++)
            Actor.actors[i] = null;
        Actor.pathData = null;
        Actor.pathLengths = null;
        Actor.scriptData = null;
        Actor.scriptOffsets = null;
        Actor.indexTable = null;
        Actor.textData = null;
        Actor.extraData = null;

        // Release all the sprites and their frames
        for (int i = 0; i < Sprite.sprites.length; i++)
        {
            // release() is called on every entry, so every slot must be non-null when this runs.
            Sprite.sprites[i].release();
            Sprite.sprites[i] = null;
        }

        // No match runs without its teams
        matchRunning = false;
        Match.home = null;
        Match.away = null;

        for (int i = 0; i < Match.teams.length; i++)
            Match.teams[i] = null;

        // The store is written before resourcesReleased is set and releaseResources runs.
        SaveStore.store(true);

        resourcesReleased = true;
        releaseResources();
    }

    // Reads the string table and doubles the single quotes of texts 84 to 117
    private static void loadStrings() throws Exception
    {
        DataInputStream stream = new DataInputStream(("/o").getClass().getResourceAsStream("/o"));
        // Layout: a count of 4-byte entries to skip, then the string count and 4 bytes per string
        // to skip, then the strings in order as UTF.
        int skipLength = stream.readUnsignedShort() * 4;
        stream.skipBytes(skipLength);
        int count = stream.readUnsignedShort();
        stream.skipBytes(count * 4);

        texts = null;
        texts = new String[count];

        for (int j=0; j<count; j++)
        {
            texts[j] = stream.readUTF();
        }
        stream.close();
        // Only texts 84 to 117, which is 34 entries, are changed. The table must therefore hold at
        // least 118 strings.
        for (int j=0; j<34; j++)
        {
            String text=texts[84+j];
            for (int index=0; index<text.length(); index++)
            {
                if( text.charAt(index) == '\'' )
                {
	                // A quote is doubled when it follows a space, comes before a space, '!', ','
	                // or '.', is the last character, or is first and not followed by another
	                // quote. A one-character text hits the end check before charAt(index + 1) is
	                // read.
	                if (((index > 1 && text.charAt(index - 1) == ' ') || (index < text.length() - 1 && (text.charAt(index + 1) == ' ' || text.charAt(index + 1) == '!' || text.charAt(index + 1) == ',' || text.charAt(index + 1) == '.')) || (index == text.length() - 1) || (index == 0 && text.charAt(index + 1) != '\'')))
	                {
	                	String before = text.substring(0, index);
	                    String after = text.substring(index + 1, text.length());
	                    text = before + "''" + after;
	                    // Step over the inserted quote so the pair is not doubled again.
	                    index++;
			        }
                }
            }
            texts[84+j] = text;
       	}
    }

    private static void initSprite(int buttonIndex)
    {
        // The array holds 26 sprites, so buttonIndex must be 0 to 25.
        if (Sprite.sprites == null)
            Sprite.sprites = new Sprite[26];
        Sprite.sprites[buttonIndex] = new Sprite();
        Sprite.sprites[buttonIndex].mode = buttonIndex;

        // These buttons are loaded elsewhere
        int textBase = 572;
        // Text indices 573, 575, 581, 582, 584, 591, 592 and 593 are buttons 1, 3, 9, 10, 12, 19,
        // 20 and 21. Their sprites are made here but loaded in loadMatchStep states 10 and 13.
        if ((textBase + buttonIndex == 575) || (textBase + buttonIndex == 573) || (textBase + buttonIndex == 592) || (textBase + buttonIndex == 593) || (textBase + buttonIndex == 584) || (textBase + buttonIndex == 581) || (textBase + buttonIndex == 582) || (textBase + buttonIndex == 591))
            ;
        else
        {
            Sprite.sprites[buttonIndex].load(texts[572 + buttonIndex]);

            if (buttonIndex >= 23)
            {
                // buttonIndex - 26 + 3 maps buttons 23 to 25 onto entries 0 to 2. A height of 9
                // gives 12 here and 12 - 9 = 3 in fontLeading.
                fontMetrics[buttonIndex - 26 + 3] = (byte) (Sprite.sprites[buttonIndex].heights[0] * 4 / 3);
                fontLeading[buttonIndex - 26 + 3] = (byte) (fontMetrics[buttonIndex - 26 + 3] - Sprite.sprites[buttonIndex].heights[0]);
            }
        }
    }

    private static void refreshSprites() {
        // Rebinds every actor to the sprite of its kind. The listed kinds keep their current
        // animation, and all others restart their default animation.
        for (int index = 0; index < Actor.count; index++) {
            Actor.actors[index].sprite = Sprite.sprites[Actor.actors[index].kind];
            if ((Actor.actors[index].kind == 3) ||
                    (Actor.actors[index].kind == 1) ||
                    (Actor.actors[index].kind == 20) ||
                    (Actor.actors[index].kind == 21) ||
                    (Actor.actors[index].kind == 22) ||
                    (Actor.actors[index].kind == 12) ||
                    (Actor.actors[index].kind == 18) ||
                    (Actor.actors[index].kind == 9) ||
                    (Actor.actors[index].kind == 10)
                    || (Actor.actors[index].kind == 19)) {
                continue;
            }
            Actor.actors[index].setAnimation(Actor.actors[index].defaultAnim, true);
        }
    }

    /** Unpacks the given section of a packed data blob into its table. */
    private static void loadSection(byte data[], int section) {
        int k = 0;
        // The blob opens with a short count N and N shorts of section offsets, so section data
        // starts after 2 + N*2 bytes. Section 0 sits right there, and section s is displaced by
        // entry s-1. Example: N = 8 gives an 18-byte header, and section 3 starts at 18 +
        // readShort(data, 6).
        int offset = 2 + readShort(data, 0) * 2;
        if (section != 0) {
            offset += readShort(data, 2 + (section - 1) * 2);
        }

        if (section == 0) {
            // Counts in this blob are single bytes read as signed Java bytes, so each one must be
            // 0..127.
            int layerCount = data[offset++];
            tipSprites = new byte[layerCount][][];
            for (k = 0; k < layerCount; k++) {
                int tileCount = data[offset++];
                tipSprites[k] = new byte[tileCount][];
                for (int tile = 0; tile < tileCount; tile++) {
                    // Every tile record is exactly 8 bytes, so offset advances by 8 per tile.
                    tipSprites[k][tile] = new byte[8];
                    System.arraycopy(data, offset, tipSprites[k][tile], 0, 8);
                    offset += 8;
                }
            }
        } else if (section == 1) {
            int rowCount = data[offset++];
            cellGrid = new short[rowCount][];
            for (k = 0; k < rowCount; k++) {
                int rowLen = readShort(data, offset);
                offset += 2;
                cellGrid[k] = new short[rowLen];
                for (int m = 0; m < rowLen; m++) {
                    cellGrid[k][m] = readShort(data, offset);
                    offset += 2;
                }
            }
        } else if (section >= 2 && section <= 7) {
            // Sections 2 to 7 share one layout of a length byte followed by that many raw bytes.
            // Only the target field differs.
            byte bytes[] = new byte[data[offset++]];
            System.arraycopy(data, offset, bytes, 0, bytes.length);
            if (section == 2) {
                compactStatOffsets = bytes;
            } else if (section == 3) {
                statOffsets = bytes;
            } else if (section == 4) {
                timeTable = bytes;
            } else if (section == 5) {
                neighborOffsets = bytes;
            } else if (section == 6) {
                pauseMenuStates = bytes;
            } else if (section == 7) {
                replayMenuStates = bytes;
            }
        } else if (section == 8) {
            int count = data[offset++];
            bracketSpacing = new short[count];
            for (k = 0; k < count; k++) {
                bracketSpacing[k] = readShort(data, offset);
                offset += 2;
            }
        }
    }

    private static int readShort(DataInputStream stream) throws Exception {
        // The low byte comes first. Bytes 0x34, 0x12 give 0x1234, and the result is always
        // 0..65535.
        return stream.readByte() & 0xFF | (stream.readByte() & 0xFF) << 8;
    }

    private static int wrapIndex(int value, int modulus) {
        // Adding modulus first lets -1 wrap to modulus-1: (-1 + 5) % 5 = 4 and (5 + 5) % 5 = 0.
        // Values below -modulus stay negative, and a modulus of 0 throws ArithmeticException.
        return (value + modulus) % modulus;
    }

    // Steps value down or up when one of the two keys is pressed, wrapping within count.
    private static int stepWrapped(int prevKey, int nextKey, int value,
                                   int count) {
        if (isPressed(prevKey) || isPressed(nextKey)) {
            // If both keys are down, prevKey wins.
            value = isPressed(prevKey) ? value - 1 : value + 1;
            value = wrapIndex(value, count);
            // Any step forces the static panels to be repainted on the next draw.
            needsRedraw = true;
        }
        return value;
    }

    // Draws scrolling text inside a framed panel.
    private static void drawScrollingText(String text) {
        Graphics g = screenGraphics;
        g.setClip(0, 0, W, H);
        if (currentState != 113) {
            drawFrame(5, 27, 162, 149, 4, 0x7FFFFFFF, false, true);
            drawFrame(5, 27, 162, 149, 4, 0x88C376);
        }
        g.setClip(5, 37, 162, 127);
        g.setColor(0x7FFFFFFF);

        int line = drawWrappedText(text, currentState == 121 ? 18 : 88, textScrollY,
                12, currentState == 121 ? 1 : 2, 4, -1, false, true);

        // Indexed by scrollSpeedLevel, so scrollSpeedLevel must stay within 0..7. Level 0 means no scrolling.
        int scrollSpeed[] = {0, 5, 3, 2, 1, 2, 3, 4};
        if (scrollSpeedLevel != 0) {
            if (scrollSpeedLevel < 5) {
                // Levels 1 to 4 move one pixel every scrollSpeed[scrollSpeedLevel] frames, counted by
                // frameCount. Level 1 moves once every 5 frames.
                if (frameCount % scrollSpeed[scrollSpeedLevel] == 0) {
                    textScrollY--;
                }
            } else if (scrollSpeedLevel >= 5) {
                // Levels 5 and above move the table value in pixels on every frame.
                textScrollY -= scrollSpeed[scrollSpeedLevel];
            }
        }
        // Once the last 12-pixel line has scrolled above y = 21, the text restarts from y = 180.
        // With 10 lines, the reset happens when textScrollY drops below -99.
        if (textScrollY + line * 12 < 21) {
            textScrollY = 180;
        }
    }

    private static int getTierColor(int index) {
        // Bands are >= 90 -> 1, 80..89 -> 2, 70..79 -> 6, and anything lower -> 4.
        if (playerData[index] >= 90) {
            return 1;
        }
        return playerData[index] >= 80 ? 2 :
                playerData[index] >= 70 ? 6 :
                        4;
    }

    // Draws the roster list, the unit map and the details panel for the selected row.
    private static void drawLineupScreen() {
        int y = 53;
        int statY = 39;
        int stackX[] = new int[3];
        int stackY[] = new int[3];
        boolean stackSelected[] = new boolean[3];
        int lastStacked = -1;

        // The frames, header and details panel are repainted only when needsRedraw is set. The
        // rows, map and arrows are drawn on every call.
        if (needsRedraw) {
            drawFrame(2, 21, 95, 9, 4, 0x7FFFFFFF, false, true);
            drawFrame(2, 21, 95, 9, 4, 0x88C376);
            if (teamIcons0 != null) {
                drawSmallIcon(screenGraphics, competitionType == 0 ? sideTeams[0] : slotTeamIds[sideTeams[0]], 9, 23);
            } else {
                drawSideFlag(0, 9, 23);
            }
            drawText(screenGraphics, sideNames[0], 25, 24, 1, 1,
                    4);

            drawFrame(2, 39, 95, 149, 4, 0x7FFFFFFF, false, true);
            drawFrame(2, 39, 95, 149, 4, 0x88C376);
        }
        screenGraphics.setColor(0xE6E6EA);
        int percentWidth = measureTextWidth("99%", 2);
        // Ten visible rows start at firstVisibleRow, each 13 pixels apart (y++ plus 12). The first
        // row sits at y = 53 and the tenth at y = 170.
        for (int row = firstVisibleRow; row < firstVisibleRow + 10; row++) {
            screenGraphics.setClip(0, 0, W, H);
            if (row > 10) {
                screenGraphics.setColor(0x7FD2D2D6);
                screenGraphics.fillRect(5, y - 3, 92, 12);
            } else if (Match.home.players[row].status == 1) {
                screenGraphics.setColor(0x737373);
                screenGraphics.fillRect(5, y - 3, 92, 12);
            }
            if (currentState == 51) {
                int highlight = 0;
                if (row == markedRow) {
                    highlight = 0x7F187B05;
                } else if (row == cursorPos && (!canConfirm || inGame)) {
                    highlight = 0xB3FBA8;
                }
                if (highlight != 0) {
                    screenGraphics.setColor(highlight);
                    screenGraphics.fillRect(5, y - 3, 92, 12);
                }
            }
            // slotMap entries are reduced modulo 42. Each playerData record is 20 bytes: byte 14
            // holds the category, 16 the tier, 17 the trait bits and 19 the type bits.
            int entry = slotMap[row] % 42;

            String typeName = "";
            if (row < 11) {
                typeName = texts[262 + Match.teams[0].players[row].position];
            } else if (row != 11) {
                for (int bit = 0; bit < 4; bit++) {
                    // When the low three type bits are all clear, the first type name is used.
                    if ((playerData[0 + row * 20 + 19] & 7) == 0 && bit == 0) {
                        typeName = texts[262];
                        break;
                    }
                    if ((playerData[0 + row * 20 + 19] & 1 << bit - 1) != 0) {
                        typeName = texts[262 + bit];
                        break;
                    }
                }
            } else {
                typeName = texts[262];
            }

            int textColor = 4;
            if (row == markedRow) {
                textColor = 3;
            } else if (row == cursorPos && (!canConfirm || inGame)) {
                textColor = 5;
            } else if (row > 10) {
                textColor = 4;
            } else if (Match.home.players[row].status == 1) {
                textColor = 0;
            }
            int stars = 0;
            for (int bit = 0; bit < 8; bit++) {
                // Each set trait bit counts as one star.
                if ((playerData[slotMap[row] % 42 * 20 + 17] & 1 << bit) != 0) {
                    stars++;
                }
            }

            // At most three stars are shown. The star frame index counts down from 36 as stars
            // increase.
            if (stars > 3) {
                stars = 3;
            }
            int iconX = 98 - percentWidth - 6 - 12;
            if (stars != 0) {
                Actor.menuUi.sprite.drawClipped(screenGraphics, 42 - 5 - (stars - 1), 0, 15, y, 0, 0);
            }
            drawText(screenGraphics, typeName, 6, y, 2, 1, textColor);
            // A selected name wider than 33 pixels scrolls left by 2 pixels per frame. Once tickerX
            // plus the drawn width falls under 30, it restarts at clipRight.
            if ((row == cursorPos) && (!canConfirm || inGame) &&
                    measureTextWidth(playerNames[0][entry], 2) > 33) {

                // clipLeft and clipRight are set, and clipGlyphs is held true, only around this
                // drawText call.
                clipLeft = 27;
                clipRight = 66;
                clipGlyphs = true;
                tickerWidth = drawText(screenGraphics, playerNames[0][entry], tickerX, y, 2, 1, textColor);
                tickerX -= 2;
                clipGlyphs = false;
                if (tickerX + tickerWidth < 30) {
                    tickerX = clipRight;
                    clearFlag = true;
                }
            } else {
                clipLeft = 23;
                clipRight = 61;
                clipGlyphs = true;
                drawText(screenGraphics, playerNames[0][entry], 26, y, 2, 1, textColor);
                clipGlyphs = false;
            }
            textBuffer.delete(0, textBuffer.length());
            int raw;
            int percent;
            if (row < 11) {
                if (slotMap[row] > 10) {
                    raw = Match.home.benchFatigue[slotMap[row] - 11];
                } else {
                    raw = Match.home.players[row].fatigue;
                }
                // A raw value of 0 shows 99%, 40 shows 79%, and 198 or more shows 0%.
                percent = 99 - clamp(raw >> 1, 0, 99);
            } else {
                if (slotMap[row] < 11) {
                    raw = Match.home.players[slotMap[row]].fatigue;
                } else {
                    raw = Match.home.benchFatigue[row - 11];
                }
                percent = 99 - clamp(raw >> 1, 0, 99);
            }

            // The leading zero keeps the percentage two digits wide, so 5 prints as "05%".
            if (percent < 10) {
                textBuffer.append('0');
            }
            textBuffer.append(percent);
            textBuffer.append("%");
            drawText(screenGraphics, textBuffer.toString(), 96, y + 1, 2, 4, textColor);

            // The 12x12 clip exposes one cell of the icon sheet. Each step of iconY by 12 pixels
            // selects the next cell.
            screenGraphics.setClip(iconX, y - 3, 12, 12);
            screenGraphics.setColor(0);
            screenGraphics.fillRect(iconX, y - 3, 12, 12);
            byte tier = playerData[0 + entry * 20 + 16];
            Team team = Match.home;
            int iconY;
            if (row < 11 && slotMap[row] < 11 && team.players[row].cards > 0) {
                // Trap level 1 selects the fifth cell, and higher trap levels the sixth. A set
                // flag also selects the sixth cell, at y - 60.
                iconY = y - 12 * (team.players[row].cards > 1 ? 5 : 4);
            } else if (team.unavailable[row]) {
                iconY = y - 60;
            } else if (tier == 0) {
                iconY = y;
            } else if (tier == 1) {
                iconY = y - 12;
            } else if (tier == 2) {
                iconY = y - 24;
            } else {
                iconY = y - 36;
            }
            directGraphics.drawPixels(playerStatusIcons.pixels, true, 0, playerStatusIcons.width, iconX, iconY - 3,
                    playerStatusIcons.width, playerStatusIcons.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);

            y++;
            screenGraphics.setClip(0, 0, W, H);
            screenGraphics.setColor(0);
            // No separator is drawn under the tenth visible row.
            if (row - firstVisibleRow != 9) {
                screenGraphics.drawLine(5, y + 12 - 4, 96, y + 12 - 4);
            }
            y += 12;
        }

        screenGraphics.setColor(0);
        screenGraphics.setClip(0, 0, W, H);
        screenGraphics.drawLine(23, 50, 23, 178);
        if (needsRedraw) {
            screenGraphics.setClip(0, 0, W, H);
            drawFrame(105, 27, 64, 114, 4, 0x7fffffff, false, true);
            drawFrame(105, 27, 64, 114, 4, 0x88C376);
            Actor.menuUi.sprite.drawClipped(screenGraphics, 1, 0, 104, 19, 0, 0);
            drawFrame(105, 148, 64, 40, 4, 0x7fffffff, false, true);
            drawFrame(105, 148, 64, 40, 4, 0x88C376);
        }

        // The width is scaled by 320/256 = 1.25 and the height by 281/256, about 1.1. A 64-pixel
        // width becomes 80.
        int scaledWidth = shadowImage.width * 320 >> 8;
        int scaledHeight = shadowImage.height * 281 >> 8;
        drawPitchOutline((279 - scaledWidth) / 2, 151 - scaledHeight + shadowImage.height, scaledWidth, scaledHeight);
        directGraphics.drawPixels(
                shadowImage.pixels, true, 0, shadowImage.width,
                141 - shadowImage.width / 2,
                151,
                (shadowImage.width),
                (shadowImage.height),
                0,
                DirectGraphics.TYPE_USHORT_4444_ARGB
        );

        for (int unitIndex = 0; unitIndex < 11; unitIndex++) {
            int ux = Match.home.players[unitIndex].homeX;
            int uy = Match.home.players[unitIndex].homeY;
            int kind = Match.home.players[unitIndex].position;
            // Projection sets projectedX and projectedY, which are read immediately below.
            project(-(-16 + (ux + 16) / 2) << 5, -uy << 5);
            if (Match.home.players[unitIndex].status == 0) {
                if (kind != 3) {
                    drawMarker(projectedX - 1, projectedY - 3, kind, unitIndex == cursorPos && !canConfirm);
                } else {
                    // Kind 3 units are held back and drawn last so they sit on top. The arrays
                    // hold three, so at most three visible kind-3 units fit.
                    lastStacked++;
                    stackX[lastStacked] = projectedX;
                    stackY[lastStacked] = projectedY;
                    stackSelected[lastStacked] = unitIndex == cursorPos && !canConfirm;
                }
            }
        }

        // Only the last two stacked arrows are nudged, one pixel each apart, when they sit less
        // than 6 pixels apart horizontally.
        if (lastStacked > 0 && Math.abs(stackX[lastStacked] - stackX[lastStacked - 1]) < 6) {
            int shift = stackX[lastStacked] <= stackX[lastStacked - 1] ? -1 : 1;
            stackX[lastStacked] += shift;
            stackX[lastStacked - 1] -= shift;
        }
        for (; lastStacked >= 0; lastStacked--) {
            drawMarker(stackX[lastStacked] - 1, stackY[lastStacked] - 3, 3, stackSelected[lastStacked]);
        }

        if (!needsRedraw) {
            screenGraphics.setColor(0xE00000);
            // These red patches cover the two header slots at x 105 and 165 only on frames that
            // skip the full redraw.
            screenGraphics.fillRect(105, (19 + fontMetrics[1] / 2) - 2, 8, 10);
            screenGraphics.fillRect(165, (19 + fontMetrics[1] / 2) - 2, 8, 10);
        }
        // Header items are centred vertically on 19 + half of fontMetrics[1].
        drawUnitSprites(139, (19 + fontMetrics[1] / 2) - 1, 26, 1, 1);
        int selectedEntry = slotMap[cursorPos] % 42;

        // cursorCol 3 reuses the header text of column 0.
        if (cursorCol == 3) {
            drawText(screenGraphics, texts[214], 139, 19 + fontMetrics[1] / 2, 2, 2, 0);
        } else {
            drawText(screenGraphics, texts[214 + cursorCol], 139, 19 + fontMetrics[1] / 2, 2, 2, 0);
        }

        int selectedOffset = 0 + slotMap[cursorPos] % 42 * 20;
        if (needsRedraw) {
            boolean yellowBackground = cursorPos == 0 || cursorPos == 11;
            if (tuningMenuOpen) {
                drawTuningList(yellowBackground);
            } else if (cursorCol == 0) {
                // Stats are shown as byte stat-1 of the record under label 195+stat. The left
                // column (x 147) shows the compared unit markedRow and the right column (x 160)
                // shows the selected unit.
                for (int stat = 0 + 8; stat < 0 + 15; stat++) {
                    // With a comparison unit, labels are drawn by the comparison branch. Otherwise
                    // the selected-unit branch draws them, so each label appears once.
                    if (markedRow != -1) {
                        if ((playerData[0 + selectedEntry * 20 + 19] & 7) == 0 && stat == 0) {
                            drawText(screenGraphics, texts[195 + stat], 107, statY, 2, 1, 4);
                            drawText(screenGraphics, playerData[0 + slotMap[markedRow] % 42 * 20 + stat] + "", 147, statY, 2, 1, getTierColor(0 + slotMap[markedRow] % 42 * 20 + stat));
                            stat++;
                        } else if (stat == 0) {
                            stat++;
                            drawText(screenGraphics, texts[195 + stat], 107, statY, 2, 1, 4);
                            drawText(screenGraphics, playerData[0 + slotMap[markedRow] % 42 * 20 + stat - 1] + "", 147, statY, 2, 1, getTierColor(0 + slotMap[markedRow] % 42 * 20 + stat - 1));
                        } else {
                            drawText(screenGraphics, texts[195 + stat], 107, statY, 2, 1, 4);
                            drawText(screenGraphics, playerData[0 + slotMap[markedRow] % 42 * 20 + stat - 1] + "", 147, statY, 2, 1, getTierColor(0 + slotMap[markedRow] % 42 * 20 + stat - 1));
                        }
                    }
                    if ((playerData[0 + selectedEntry * 20 + 19] & 7) == 0 && stat == 0) {
                        if (markedRow == -1) {
                            drawText(screenGraphics, texts[195 + stat], 107, statY, 2, 1, 4);
                        }
                        drawText(screenGraphics, playerData[0 + selectedEntry * 20 + stat] + "", 160, statY, 2, 1, getTierColor(0 + selectedEntry * 20 + stat));
                        stat++;
                    } else if (stat == 0) {
                        stat++;
                        if (markedRow == -1) {
                            drawText(screenGraphics, texts[195 + stat], 107, statY, 2, 1, 4);
                        }
                        drawText(screenGraphics, playerData[0 + selectedEntry * 20 + stat - 1] + "", 160, statY, 2, 1, getTierColor(0 + selectedEntry * 20 + stat - 1));
                    } else {
                        if (markedRow == -1) {
                            drawText(screenGraphics, texts[195 + stat], 107, statY, 2, 1, 4);
                        }
                        drawText(screenGraphics, playerData[0 + selectedEntry * 20 + stat - 1] + "", 160, statY, 2, 1, getTierColor(0 + selectedEntry * 20 + stat - 1));
                    }
                    statY += 12;
                }

            } else if (cursorCol == 1) {
                // One line is printed per set trait bit, so the panel height follows the bit
                // count.
                for (int bit = 0; bit < 8; bit++) {
                    if ((playerData[0 + selectedEntry * 20 + 17] & 1 << bit) != 0) {
                        drawText(screenGraphics, texts[267 + bit], 109, statY, 2, 1, 4);
                        statY += 12;
                    }
                }

            } else if (cursorCol == 2) {
                byte category = playerData[0 + selectedEntry * 20 + 14];
                drawText(screenGraphics, texts[213], 109, 43, 2, 1, 4);
                drawText(screenGraphics, texts[143 + category], 170, 55, 2, 4, 4);

                String types = "";
                for (int bit = 0; bit < 4; bit++) {
                    if ((playerData[0 + selectedEntry * 20 + 19] & 7) == 0 && bit == 0) {
                        types = types + texts[262];
                    } else if ((playerData[0 + selectedEntry * 20 + 19] & 1 << bit - 1) != 0) {
                        types = types == texts[510] ? types : types + ' ';
                        types = types + texts[262 + bit];
                    }
                }

                drawText(screenGraphics, texts[261], 109, 70, 2, 1, 4);
                drawText(screenGraphics, types, 169, 70, 2, 4, 4);
                drawStatHexagon(statCompareMask, 140, 113, 22,
                        (playerData[0 + selectedEntry * 20 + 19] & 7) == 0);
                drawStatPolygon(140, 113, 2, playerData, selectedOffset, 1,
                        0x7FFFFFFF, 0x7FFF6C0C, (playerData[0 + selectedEntry * 20 + 19] & 7) == 0);
                // The compared unit's shape is overlaid in a second colour. The blended overlay is
                // skipped when both indices name the same unit.
                if (markedRow != -1) {
                    int otherOffset = 0 + slotMap[markedRow] % 42 * 20;
                    int same = cursorPos == markedRow ? 1 : 0;
                    drawStatPolygon(140, 113, 2, playerData, otherOffset, 2, 0x7FFFFFFF, 0xBFF3, (playerData[otherOffset + 19] & 7) == 0);

                    if (same == 0) {
                        drawCombinedStats(140, 113, 2, playerData, playerData, otherOffset, selectedOffset);
                    }
                }

            } else if (cursorCol == 3) {
                // Covers the first eight stats with the same two-column layout as column 0.
                for (int stat = 0; stat < 8; stat++) {
                    if (markedRow != -1) {
                        if ((playerData[0 + selectedEntry * 20 + 19] & 7) == 0 && stat == 0) {
                            drawText(screenGraphics, texts[195 + stat], 107, statY, 2, 1, 4);
                            drawText(screenGraphics, playerData[0 + slotMap[markedRow] % 42 * 20 + stat] + "", 147, statY, 2, 1, getTierColor(0 + slotMap[markedRow] % 42 * 20 + stat));
                            stat++;
                        } else if (stat == 0) {
                            stat++;
                            drawText(screenGraphics, texts[195 + stat], 107, statY, 2, 1, 4);
                            drawText(screenGraphics, playerData[0 + slotMap[markedRow] % 42 * 20 + stat - 1] + "", 147, statY, 2, 1, getTierColor(0 + slotMap[markedRow] % 42 * 20 + stat - 1));
                        } else {
                            drawText(screenGraphics, texts[195 + stat], 107, statY, 2, 1, 4);
                            drawText(screenGraphics, playerData[0 + slotMap[markedRow] % 42 * 20 + stat - 1] + "", 147, statY, 2, 1, getTierColor(0 + slotMap[markedRow] % 42 * 20 + stat - 1));
                        }
                    }
                    if ((playerData[0 + selectedEntry * 20 + 19] & 7) == 0 && stat == 0) {
                        if (markedRow == -1) {
                            drawText(screenGraphics, texts[195 + stat], 107, statY, 2, 1, 4);
                        }
                        drawText(screenGraphics, playerData[0 + selectedEntry * 20 + stat] + "", 160, statY, 2, 1, getTierColor(0 + selectedEntry * 20 + stat));
                        stat++;
                    } else if (stat == 0) {
                        stat++;
                        if (markedRow == -1) {
                            drawText(screenGraphics, texts[195 + stat], 107, statY, 2, 1, 4);
                        }
                        drawText(screenGraphics, playerData[0 + selectedEntry * 20 + stat - 1] + "", 160, statY, 2, 1, getTierColor(0 + selectedEntry * 20 + stat - 1));
                    } else {
                        if (markedRow == -1) {
                            drawText(screenGraphics, texts[195 + stat], 107, statY, 2, 1, 4);
                        }
                        drawText(screenGraphics, playerData[0 + selectedEntry * 20 + stat - 1] + "", 160, statY, 2, 1, getTierColor(0 + selectedEntry * 20 + stat - 1));
                    }
                    statY += 12;
                }

            }
        }

        if (!needsRedraw) {
            // The two small bars above and below the list are repainted on frames without a full
            // redraw.
            screenGraphics.setClip(39, 40, 21, 10);
            drawBackground();
            drawFrame(38, 39, 22, 11, 4, 0x7fffffff, false, true);

            screenGraphics.setClip(39, 182, 21, 10);
            drawBackground();
            drawFrame(38, 181, 22, 11, 4, 0x7fffffff, false, true);
        }

        // The arrow frame cycles with frameCount over the frame count of animation 18. The lower
        // arrow uses transform 2.
        int arrowFrames = Actor.menuUi.sprite.getFrameRef(18);
        Actor.menuUi.sprite.drawClipped(screenGraphics, 18, frameCount % arrowFrames, 49, 49, 0, 0);
        Actor.menuUi.sprite.drawClipped(screenGraphics, 18, frameCount % arrowFrames, 49, 184, 2, 0);
    }

    /**
     * Swaps two slots of one team. Slots 0..10 are on the field and have a Footballer in players,
     * and slots 11..20 are the bench. The player bytes and names are always swapped. Footballers,
     * slotOrder and the reserve are touched only when fromSlot is on the field.
     */
    public static void swapSlots(int side, int fromSlot, int toSlot) {
        // each team holds 21 player records of 20 bytes
        int fromOffset = side * 420 + fromSlot * 20;
        int toOffset = side * 420 + toSlot * 20;
        for (int k = 0; k < 20; k++) {
            byte tmp = playerData[fromOffset + k];
            playerData[fromOffset + k] = playerData[toOffset + k];
            playerData[toOffset + k] = tmp;
        }

        String tmpName = playerNames[side][fromSlot];
        playerNames[side][fromSlot] = playerNames[side][toSlot];
        playerNames[side][toSlot] = tmpName;
        // When fromSlot is a bench slot, no Footballer is involved and only the data, the names and
        // the lock flags move.
        if (fromSlot < 11) {
            Footballer unitA = Match.teams[side].players[fromSlot];
            if (toSlot < 11) {
                Footballer unitB = Match.teams[side].players[toSlot];
                tempUnit = new Footballer();
                tempUnit = unitB;
                Match.teams[side].players[toSlot] = unitA;
                Match.teams[side].players[fromSlot] = tempUnit;
                Match.teams[side].players[toSlot].slot = toSlot;
                Match.teams[side].players[fromSlot].slot = fromSlot;
                Match.linkUnits(unitA, unitB);
                // Slot 0 holds the team leader. The Footballer arriving there is made leader and given
                // isKeeper 1 and sprite 1. The one leaving drops to isKeeper 0 and sprite 0.
                // Only fromSlot is checked for 0.
                if (fromSlot == 0) {
                    Match.teams[side].keeper = Match.teams[side].players[0];
                    Match.teams[side].keeper.keeperValue = 14;
                    Match.teams[side].keeper.keeperState = Footballer.DEFAULT_STATE;
                    Match.teams[side].players[fromSlot].isKeeper = 1;
                    Match.teams[side].players[fromSlot].sprite = Sprite.sprites[1];
                    Match.teams[side].players[toSlot].isKeeper = 0;
                    Match.teams[side].players[toSlot].sprite = Sprite.sprites[0];
                }
                if (inGame) {
                    unitB.spawnDelay = period - 1;
                    unitB.spawnAt(period);
                    byte posA = -1;
                    byte posB = -1;
                    // Both slot numbers are expected to occur in this team's 21-entry slotOrder
                    // row. Their positions are found and then swapped.
                    for (byte idx = 0; idx < 21; idx++) {
                        if (slotOrder[side * 21 + idx] == fromSlot) {
                            posA = idx;
                        }
                        if (slotOrder[side * 21 + idx] == toSlot) {
                            posB = idx;
                        }
                    }
                    byte tmpSlot = slotOrder[side * 21 + posA];
                    slotOrder[side * 21 + posA] = slotOrder[side * 21 + posB];
                    slotOrder[side * 21 + posB] = tmpSlot;
                }
            } else {
                byte posA = -1;
                byte posB = -1;
                // Outside a match on screen mode 2, a field-to-bench swap leaves slotOrder
                // unchanged.
                if (screenMode != 2 || inGame) {
                    for (byte idx = 0; idx < 21; idx++) {
                        if (slotOrder[side * 21 + idx] == fromSlot) {
                            posA = idx;
                        }
                        if (slotOrder[side * 21 + idx] == toSlot) {
                            posB = idx;
                        }
                    }
                    byte tmpSlot = slotOrder[side * 21 + posA];
                    slotOrder[side * 21 + posA] = slotOrder[side * 21 + posB];
                    slotOrder[side * 21 + posB] = tmpSlot;
                }
                unitA.rowOffset = 0;
                if (inGame) {
                    int savedSlot = unitA.savedSlot;
                    unitA.detach(period);
                    // Bench slots 11..20 map to reserve indices 0..9. The detached Footballer's
                    // savedSlot is exchanged with that reserve entry.
                    unitA.savedSlot = Match.teams[side].reserve[toSlot - 11];
                    Match.teams[side].reserve[toSlot - 11] = savedSlot;
                }
            }
            if (inGame) {
                unitA.spawnDelay = period - 1;
                unitA.spawnAt(period);
            }
        }

        // Lock flags travel with the player only outside a match. During a match they stay with
        // the slot.
        if (!inGame) {
            boolean tmpFlag = Match.teams[side].unavailable[fromSlot];
            Match.teams[side].unavailable[fromSlot] = Match.teams[side].unavailable[toSlot];
            Match.teams[side].unavailable[toSlot] = tmpFlag;
        }
    }

    public static void moveCard(int side, int lowSlot, int highSlot) {
        if (lowSlot == highSlot || (lowSlot >= 11 && highSlot >= 11)) {
            return;
        }

        // The slots are ordered so that lowSlot < highSlot. From here on, highSlot >= 11 means a
        // field slot paired with a bench slot.
        if (lowSlot > highSlot) {
            int swap = lowSlot;
            lowSlot = highSlot;
            highSlot = swap;
        }
        int rowBase = 21 * side;
        // A field-to-bench move is refused when the team has no substitutions left, when the bench
        // entry is 42 or more (already spent, see applySubstitutions), or when the field card's z is not
        // zero.
        if (highSlot >= 11 && (substitutesLeft[side] == 0 || slotMap[rowBase + highSlot] >= 42 || Match.teams[side].players[lowSlot].status != 0)) {
            return;
        }

        if (side == 1 || inGame) {
            // Slot 0 and slot 11 may only be exchanged with each other. Since lowSlot < highSlot,
            // the product lowSlot*highSlot is a multiple of 11 whenever either slot is 0 or 11.
            // (lowSlot+11)*(highSlot+11) is a multiple of 121 only for the pair 0 and 11. For
            // example, 0 and 5 give 0 and 176 % 121 = 55, so the move is refused, while 0 and 11
            // give 0 and 242 % 121 = 0, so it is allowed.
            if (lowSlot * highSlot % 11 == 0 && (lowSlot + 11) * (highSlot + 11) % 121 != 0) {
                return;
            }

            // For team 0 in a match, field-to-field moves take effect at once. The slotMap indices
            // carry no row base because rowBase is 0 for team 0.
            if (side != 1 && highSlot < 11) {
                byte keepA = slotMap[lowSlot];
                byte keepB = slotMap[highSlot];
                swapSlots(0, lowSlot, highSlot);
                // A field slot still paired with a bench entry keeps that pairing after the swap:
                // the bench entry is repointed to the field slot's new position.
                if (keepA >= 11) {
                    slotMap[keepA] = (byte) highSlot;
                    slotMap[highSlot] = keepA;
                    slotMap[lowSlot] = keepB >= 11 ? keepB : (byte) lowSlot;
                }
                if (keepB >= 11) {
                    slotMap[keepB] = (byte) lowSlot;
                    slotMap[lowSlot] = keepB;
                    slotMap[highSlot] = keepA >= 11 ? keepA : (byte) highSlot;
                }
                Match.home.players[lowSlot].reset();
                Match.home.players[highSlot].reset();
            } else {
                // Counts bench entries that are already paired with a field slot (< 11) or already
                // spent (>= 42), stopping once the count reaches 3.
                byte blocked = 0;
                for (int k = 0; k < 10; k++) {
                    if (slotMap[rowBase + 11 + k] < 11 || slotMap[rowBase + 11 + k] >= 42) {
                        blocked++;
                    }
                    if (blocked > 2) {
                        break;
                    }
                }
                // With three substitutions pending or spent, a fresh pairing of an unpaired field
                // slot with an unpaired bench slot is refused.
                if (blocked > 2 && slotMap[rowBase + lowSlot] < 11 && slotMap[rowBase + highSlot] > 10) {
                    return;
                }

                if (side == 0 && highSlot >= 11 && Match.home.unavailable[highSlot]) {
                    return;
                }
                byte target;
                // If lowSlot is already paired with another bench slot, that pairing is undone first
                // and the bench entry gets back its own index.
                if ((target = slotMap[rowBase + lowSlot]) > 10 && target != highSlot) {
                    slotMap[rowBase + lowSlot] = slotMap[rowBase + target];
                    slotMap[rowBase + target] = target;
                }
                // Two field slots are swapped directly through swapSlots. Otherwise the two map
                // entries are exchanged, which records a pending substitution without touching
                // player data.
                if (target != highSlot && slotMap[rowBase + highSlot] < 11) {
                    swapSlots(side, slotMap[rowBase + lowSlot], slotMap[rowBase + highSlot]);
                } else {
                    byte tmp = slotMap[rowBase + lowSlot];
                    slotMap[rowBase + lowSlot] = slotMap[rowBase + highSlot];
                    slotMap[rowBase + highSlot] = tmp;
                }
                lastMovedTeam = side;
            }
        } else if (side == 0 && highSlot >= 11 && Match.home.unavailable[highSlot]) {
            return;
        } else {
            swapSlots(side, lowSlot, highSlot);
        }
    }

    /**
     * Applies pending substitutions. Bench entries below 11 name the field slot they replace. Each
     * one is logged, uses up one of the three substitutions and is marked 53 + k, so it tests as
     * spent (>= 42) from then on. Unspent bench entries go back to 11 + k.
     */
    public static void applySubstitutions(int side) {
        int count = substitutesLeft[side];
        int rowBase = 21 * side;
        for (int k = 0; k < 10; k++) {
            if (slotMap[rowBase + 11 + k] < 11) {
                // The write index grows as substitutesLeft falls. For side 1 with 3 left, the
                // first substitution goes to replacedSlots[3] and substitutions[9], the next to
                // replacedSlots[4] and substitutions[10].
                replacedSlots[3 * side + 3 - substitutesLeft[side]] = slotMap[rowBase + 11 + k];
                substitutions[6 * side + 6 - substitutesLeft[side]] = slotMap[rowBase + 11 + k];
                substitutesLeft[side]--;
                slotMap[rowBase + 11 + k] = (byte) (53 + k);
            } else if (slotMap[rowBase + 11 + k] < 42) {
                slotMap[rowBase + 11 + k] = (byte) (11 + k);
            }
        }

        for (int k = 0; k < 11; k++) {
            if (slotMap[rowBase + k] > 10) {
                // The bench side of each substitution fills the first three of the side's six
                // substitutions bytes. count starts at the substitutesLeft value from before the
                // first loop, so positions 0..2 line up with the field-side entries at 3..5.
                substitutions[6 * side + 3 - count] = slotMap[rowBase + k];
                count--;
            }
            // Every field slot is reset to map to itself, so slotMap holds no pending pairings
            // afterwards.
            slotMap[rowBase + k] = (byte) k;
        }

    }

    private static void drawTopList() {
        screenGraphics.setClip(0, 0, W, H);
        drawFrame(4, 35, 162, 103, 4, 2003762994, false, true);
        drawFrame(4, 35, 162, 103, 4, 8962934);
        String label;
        if (competitionType == 1) {
            int rowOffset = currentState == 115 && (difficultyLevel != 3 || !doubleMove) ? 4 : 3;
            if (!pastGroupStage) {
                label = texts[246];
            } else {
                label = texts[247 + currentRound - rowOffset];
            }
        } else {
            label = texts[29];
        }
        drawLabelButton(8, 37, label, 1, 0, 2, false);
        listRows = 0;
        // moveList holds 4 shorts per row: two team indices followed by their two scores. A -1 in
        // the first team ends the list early, and there are never more than teamCount / 2 rows.
        while (listRows < teamCount >> 1 && moveList[listRows * 4] != -1) {
            listRows++;
        }

        rowY = listScroll;
        for (int i = 0; i < listRows; i++) {
            // In the group stage, a group header goes before every second row, lettered 'A' + i /
            // 2.
            if (i % 2 == 0 && !pastGroupStage && competitionType == 1) {
                rowY += 23;
                if (rowY > 52 + fontMetrics[2] && rowY < 129 - fontMetrics[2]) {
                    drawText(screenGraphics, new StringBuffer().append(texts[245]).append(" ").append((char) (65 + (i >> 1))).toString(), 25, rowY + 3, 2, 1, 5);
                }
                rowY += 4;
            }
            rowY += 14;
            if (rowY > 64 && rowY < 129) {
                int col = 0;
                if (difficultyLevel == 3) {
                    if (currentState == 115) {
                        // col decides which team of the fixture is drawn on the left. The scores
                        // are read as 2 + col and 3 - col so each score stays next to its team.
                        col = doubleMove && currentRound >= 3 || currentRound == 1 && !doubleMove || currentRound == 2 || currentRound == 7 ? 0 : 1;
                    } else {
                        col = doubleMove && currentRound < 6 ? 1 : 0;
                    }
                }
                // The highlighted team's icon is hidden for 5 frames out of every 10, which makes
                // it blink.
                if (moveList[i * 4 + col] != sideTeams[0] || frameCount % 10 < 5) {
                    drawIconCell(screenGraphics, slotTeamIds[moveList[i * 4 + col]], 25, rowY);
                    drawFrameOutline(screenGraphics, 25, rowY);
                }
                drawText(screenGraphics, teamNames[slotTeamIds[moveList[i * 4 + col]]], 44, rowY + 3, 2, 1, 5);
                if (moveList[i * 4 + (1 - col)] != sideTeams[0] || frameCount % 10 < 5) {
                    drawIconCell(screenGraphics, slotTeamIds[moveList[i * 4 + (1 - col)]], 138, rowY);
                    drawFrameOutline(screenGraphics, 138, rowY);
                }
                drawText(screenGraphics, teamNames[slotTeamIds[moveList[i * 4 + (1 - col)]]], 132, rowY + 3, 2, 4, 5);
                if (currentState == 115) {
                    drawText(screenGraphics, new StringBuffer().append(moveList[i * 4 + 2 + col]).append(texts[506]).append(moveList[i * 4 + 3 - col]).toString(), 89, rowY + 3, 2, 2, 5);
                } else {
                    drawText(screenGraphics, texts[507], 88, rowY + 3, 2, 2, 5);
                }
            }
        }
        listScroll--;
        // The list scrolls up one pixel per frame. Once its estimated end passes y 28, it restarts
        // at 107. Each row counts as 17 pixels, or 25.5 when group headers are interleaved.
        if (listScroll + listRows * (!pastGroupStage && competitionType == 1 ? 3 : 2) * 17 / 2 < 28) {
            listScroll = 107;
        }

    }

    private static void drawBottomList() {
        short unpairedTeam = -1;
        screenGraphics.setClip(0, 0, W, H);
        drawFrame(4, 35, 162, 103, 4, 2003762994, false, true);
        drawFrame(4, 35, 162, 103, 4, 8962934);
        if (competitionType == 4) {
            int rowOffset = currentState == 115 && (difficultyLevel != 3 || !doubleMove) ? 4 : 3;
            if (!pastGroupStage) {
                drawLabelButton(3, 37, texts[246], 1, 0, 2, false);
            } else {
                drawLabelButton(3, 37, texts[247 + currentRound - 15 - rowOffset], 1, 0, 2, false);
            }
        }

        listRows = 0;
        // The early stages always list 28 rows and stages up to 18 list 8. Later stages count rows
        // up to 4, stopping at the -1 terminator.
        if (currentRound <= 14) {
            listRows = 28;
        } else if (currentRound <= 18) {
            listRows = 8;
        } else {
            while (listRows < 4 && moveList[listRows * 4] != -1) {
                listRows++;
            }
        }

        rowY = listScroll;
        for (int i = 0; i < listRows; i++) {
            if (i % (currentRound > 14 ? 2 : 4) == 0 && !pastGroupStage && (competitionType == 1 || competitionType == 4)) {
                rowY += 23;
                if (rowY > 52 + fontMetrics[2] && rowY < 129 - fontMetrics[2]) {
                    drawText(screenGraphics, new StringBuffer().append(texts[245]).append(" ").append((char) (65 + (i >> (currentRound > 14 ? 1 : 2)))).toString(), 25, rowY + 3, 2, 1, 5);
                }
                rowY += 4;
            }
            rowY += 14;
            if (rowY > 64 && rowY < 129) {
                // A fixture with a -1 team id remembers the other side's id. In stages below 15,
                // the fourth row of each group draws that remembered team with texts[473] instead
                // of a fixture.
                if (slotTeamIds[moveList[i * 4 + 1]] == -1 || slotTeamIds[moveList[i * 4 + 0]] == -1) {
                    unpairedTeam = slotTeamIds[moveList[i * 4 + 1]] == -1 ? slotTeamIds[moveList[i * 4 + 0]] : slotTeamIds[moveList[i * 4 + 1]];
                }

                if (i % 4 == 3 && unpairedTeam != -1 && currentRound < 15) {
                    if (moveList[i * 4 + 1] != sideTeams[0] && moveList[i * 4 + 0] != sideTeams[0] || frameCount % 10 < 5) {
                        drawIconCell(screenGraphics, unpairedTeam, 25, rowY);
                        drawFrameOutline(screenGraphics, 25, rowY);
                    }

                    drawText(screenGraphics, texts[473], 44, rowY + 3, 2, 1, 5);
                    unpairedTeam = -1;
                } else {
                    if (moveList[i * 4 + 0] != sideTeams[0] || frameCount % 10 < 5) {
                        drawIconCell(screenGraphics, slotTeamIds[moveList[i * 4 + 0]], 25, rowY);
                        drawFrameOutline(screenGraphics, 25, rowY);
                    }

                    drawText(screenGraphics, teamNames[slotTeamIds[moveList[i * 4 + 0]]], 44, rowY + 3, 2, 1, 5);
                    if (moveList[i * 4 + 1] != sideTeams[0] || frameCount % 10 < 5) {
                        drawIconCell(screenGraphics, slotTeamIds[moveList[i * 4 + 1]], 138, rowY);
                        drawFrameOutline(screenGraphics, 138, rowY);
                    }

                    drawText(screenGraphics, teamNames[slotTeamIds[moveList[i * 4 + 1]]], 132, rowY + 3, 2, 4, 5);
                    if (currentState == 115) {
                        drawText(screenGraphics, new StringBuffer().append(moveList[i * 4 + 2 + 0]).append(texts[506]).append(moveList[i * 4 + 3 - 0]).toString(), 89, rowY + 3, 2, 2, 5);
                    } else {
                        drawText(screenGraphics, texts[507], 88, rowY + 3, 2, 2, 5);
                    }
                }
            }
        }

        listScroll--;
        // The restart threshold is 52 for stages after 14 and 300 for earlier ones, which lets the
        // long 28-row list scroll further.
        if (listScroll + listRows * (!pastGroupStage && competitionType == 4 ? 3 : 2) * 17 / 2 < (currentRound > 14 ? 52 : 300)) {
            listScroll = 91;
        }

    }

    public static void updateStatusText() {
        int goalIndex;
        // goalLog holds 6 bytes per entry. Byte 0 and byte 2 are team values, byte 1 is a
        // player id and byte 3 is the minute shown with a trailing apostrophe. The index is capped
        // at 99, so at most 100 entries are read.
        if ((goalIndex = Match.home.goals + Match.away.goals - 1) > 99) {
            goalIndex = 99;
        }
        // Before the first goal there is nothing to name
        if (goalIndex < 0) {
            return;
        }

        // When bytes 0 and 2 differ, byte 2 decides the team and texts[471] is appended to the
        // name.
        if (goalLog[goalIndex * 6] != goalLog[goalIndex * 6 + 2]) {
            if (goalLog[goalIndex * 6 + 2] == 0) {
                statusTeam = 0;
                statusText = findPlayerName(goalIndex, statusTeam);
            } else {
                statusTeam = 1;
                statusText = playerNames[1][goalLog[goalIndex * 6 + 1]];
            }
            statusText = new StringBuffer().append(statusText).append(texts[471]).toString();
        } else if (goalLog[goalIndex * 6] == 0) {
            statusTeam = 0;
            statusText = findPlayerName(goalIndex, statusTeam);
        } else {
            statusTeam = 1;
            statusText = playerNames[1][goalLog[goalIndex * 6 + 1]];
        }

        statusText = new StringBuffer().append(statusText).append(" ").append(goalLog[goalIndex * 6 + 3]).append("'").toString();
    }

    /**
     * Matches the player id against byte 15 of team 0's 21 records. It returns statusMessage if the
     * requested side is not home's playerId, and an empty string if nothing matches.
     */
    private static String findPlayerName(int goalIndex, int side) {
        for (int i = 0; competitionType == 4 ? i < 21 : i < 21; i++) {
            if (goalLog[goalIndex * 6 + 1] == playerData[0 + i * 20 + 15]) {
                if (side != Match.home.playerId) {
                    return statusMessage;
                }
                return new StringBuffer().append(playerNames[side][i]).append(" ").toString();
            }
        }

        return "";
    }

    private static void drawSelector(int x, int y, int mode) {
        screenGraphics.setClip(x, y, clipWidth, selectorHeight);
        if (mode == 1) {
            directGraphics.drawPixels(dataSlotB.pixels, true, 0, dataSlotB.width, x, y, dataSlotB.width, dataSlotB.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
        } else {
            directGraphics.drawPixels(cursorBank.pixels, true, 0, cursorBank.width, x, y, cursorBank.width, cursorBank.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
        }
    }

    private static void drawBackground(boolean skipBase, boolean drawStripes) {
        screenGraphics.setClip(0, 0, W, H);
        if (!skipBase && inGame && !replayMenu) {
            drawBackground(cameraX, cameraY);
            drawActors();
        }

        if (drawStripes && stripeImage != null) {
            screenGraphics.setClip(0, 0, W, H);
            // The stripe image is drawn on every second row across the full screen height.
            for (int y = 0; y < H; y += 2) {
                directGraphics.drawPixels(stripeImage.pixels, true, 0, stripeImage.width, 0, y, stripeImage.width, stripeImage.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
            }
        }
    }

    private static void drawMessage(String text, boolean showTop, boolean showBottom) {
        drawPanel(0, 0);
        resetClip();
        String trimmed = text.trim();
        measureTextWidth(trimmed, 0);
        drawString(screenGraphics, trimmed, 4, 2, 0, 1, 0, true);
        drawText(screenGraphics, trimmed, 4, 2, 0, 1, 0);
        if (showTop) {
            Actor.menuUi.sprite.drawClipped(screenGraphics, alertActive ? 25 : 24, 0, W, H, 0, 0);
        }

        if (showBottom) {
            Actor.menuUi.sprite.drawClipped(screenGraphics, leftSoftPressed ? 23 : 22, 0, 0, H, 0, 0);
        }
    }

    private static void drawPanel(int x, int y) {
        Actor.menuUi.setAnimation(0, false);
        Actor.menuUi.sprite.drawAt(screenGraphics, x, y, false, false, Actor.menuUi.frame, 0);
    }

    private static void drawTicker() {
        screenGraphics.setClip(0, 0, W, H);
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 18, W, 17);
        screenGraphics.setColor(screenMode == 4 ? 2132310789 : 1515606);
        screenGraphics.fillRect(0, 19, W, 15);
        screenGraphics.setClip(0, 19, W, 15);
        tickerWidth = drawText(screenGraphics, scrollText, tickerX, 26, 2, 17, 0);
        tickerX -= 2;
        // The ticker moves 2 pixels per frame. When its text has fully left the screen, it
        // restarts at the right edge and sets tickerDone.
        if (tickerX + tickerWidth < 0) {
            tickerX = W;
            tickerDone = true;
        }
        screenGraphics.setClip(0, 0, W, H);
    }

    private static void drawBox(String text, int x, int y, int width, int height, int color) {
        screenGraphics.setClip(0, 0, W, H);
        clipLeft = x;
        clipRight = x + width - 2;
        screenGraphics.setColor(color);
        screenGraphics.fillRect(x, y, width, height);
        int textColor = color == 2132310789 ? 0 : 4;
        tickerWidth = drawText(screenGraphics, text, boxTextX, y + height / 2, 2, 17, textColor);
        boxTextX -= 2;
        // This shares tickerWidth and tickerDone with the ticker. The text restarts at clipRight
        // once it has scrolled past the box's left edge.
        if (boxTextX + tickerWidth < x) {
            boxTextX = clipRight;
            tickerDone = true;
        }
    }

    private static int drawTextLine(String text, int x, int y, int lineHeight, int unused, int align, int style, int maxLines) {
        return drawWrappedText(text, x, y, lineHeight, align, style, maxLines, false, false);
    }

    // Lines are separated by '^', or by spaces when spaceSplit is set; returns the number of lines.
    private static int drawWrappedText(String text, int x, int y, int lineHeight, int align, int style, int maxLines, boolean spaceSplit, boolean noScale) {
        int textWidth = measureWidth(text);
        int startX = x;
        if ((align & 4) != 0) {
            startX -= textWidth;
        } else if ((align & 2) != 0) {
            startX -= (textWidth >> 1);
        }

        if (startX < 10) {
            startX = 10;
        }

        // The text is wrapped between the clamped start x and 166. The start never goes left of
        // 10, even after right or centre alignment.
        String lines = fitText(text, startX, 166);
        if (!noScale) {
            // Line spacing is scaled by 4/3 unless noScale is set, so a line height of 12 becomes
            // 16.
            lineHeight = lineHeight * 4 / 3;
        }

        if (lines == null) {
            return 0;
        }

        int length = lines.length();
        int pos = 0;
        int count = 0;
        int dashes = 0;
        int lineStyle = 5;
        while (pos < length) {
            int end;
            // The separator is 32 (space) when spaceSplit is set and 94 ('^') otherwise.
            if ((end = lines.indexOf(spaceSplit ? 32 : 94, pos)) == -1) {
                end = length;
            }

            // Lines outside the screen are not drawn, but they still advance y and add to the
            // returned count.
            if (y > 0 && y < H) {
                String piece = lines.substring(pos, end);
                if ((currentState == 123 && competitionType == 5) || currentState == 119 || currentState == 121 || currentState == 113 || currentState == -1) {
                    // In texts longer than 300 characters, the first line after the first dash-led
                    // line gets an application property appended, when that line itself starts
                    // with '-'.
                    if (dashes == 1 && currentState != 121 && lines.length() > 300 && piece != null && !piece.equals("") && piece.trim().charAt(0) == '-') {
                        piece = new StringBuffer().append(piece).append(" ").append(GloftRF09.instance.getAppProperty(texts[571])).toString();
                    }

                    lineStyle = 4;
                    // A leading '-' switches the line to style 2 and is removed before drawing.
                    if (piece.length() != 0 && piece.charAt(0) == '-') {
                        lineStyle = 2;
                        piece = piece.substring(1, piece.length());
                    }
                }

                if ((currentState == 123 && competitionType == 5) || currentState == 119 || currentState == 121 || currentState == 113 || currentState == -1) {
                    if (y >= 33 && y <= 180 - fontMetrics[2] * 2) {
                        if ((currentState == 123 && competitionType == 5) || currentState == 113 || currentState == 119 || currentState == 121) {
                            drawText(screenGraphics, piece, x, y, 2, (currentState == 123 && competitionType == 5 || currentState == 121) ? 1 : 2, lineStyle);
                        } else {
                            drawText(screenGraphics, piece, x, y, 2, 1, 5);
                        }
                    }
                } else {
                    int inset = 2;
                    if ((!canScrollUp || !canScrollDown) && currentState == 113) {
                        inset = 1;
                    }
                    if (maxLines == -1) {
                        drawText(screenGraphics, piece, x, y, inset, align, style);
                    } else if (y >= dialogY && y <= dialogY + lineHeight * (maxLines - 1)) {
                        drawText(screenGraphics, piece, x, y, inset, align, style);
                    }
                }
            }

            String check;

            if ((currentState == 123 && competitionType == 5) || currentState == 119 || currentState == 121 || currentState == 113 || currentState == -1) {
                if ((check = lines.substring(pos, end)) != null && !check.equals("") && check.trim().charAt(0) == '-') {
                    dashes++;
                }
            }

            y += lineHeight;
            pos = end + 1;
            count++;
        }
        return count;
    }

    private static void drawMenuLoadingScreen() {
        // Nothing is drawn until loading has started.
        if (modeFrameCount == 0) {
            return;
        }
        screenGraphics.setClip(0, 0, W, H);
        if (showSplash) {
            clearScreen(16777215);
            screenGraphics.drawImage(splashImage, 88, (H - splashImage.getHeight()) / 2, 17);
            loadingAnim.update();
            loadingAnim.sprite.drawAt(screenGraphics, 146, 178, false, false, loadingAnim.frame, 0);
            return;
        }
        // The background fill is drawn only once per request, and later frames redraw only the
        // frame and the progress bar.
        if (clearDialog) {
            clearScreen(29238);
            clearDialog = false;
        }
        drawFrame(19, 99, 138, 42, 4, Integer.MAX_VALUE, false, true);
        drawFrame(19, 99, 138, 42, 4, 8962934);
        drawText(screenGraphics, texts[360], 88, 114, 2, 18, 4);
        if (modeFrameCount != 0) {
            drawProgressBar(48, 128, 80, modeFrameCount, 30);
        }
    }

    @SuppressWarnings("unused")
    private static void drawChoicePrompt() {
        int firstRowY;
        int boxTop;
        int secondRowY;
        int boxHeight;

        // Mode 13 uses a higher, taller box (158 px) with an extra heading and wrapped text. Other
        // modes use a 90 px box.
        if (screenMode == 13) {
            firstRowY = 47;
            secondRowY = 72;
            boxHeight = 158;
            boxTop = 25;
        } else {
            boxTop = 59;
            boxHeight = 90;
            firstRowY = 91;
            secondRowY = 116;
        }

        // The frame, title and one row sprite are drawn only on a full redraw. The sprite-16
        // marker and the two labels below are drawn on every call.
        if (needsRedraw) {
            drawFramedBoxSimple(8, boxTop, 156, boxHeight, 4, 0x7FFFFFFF, false);
            drawFrame(8, boxTop, 156, boxHeight, 4, 0x88C376);

            String text;
            if (screenMode == 13) {
                text = texts[441];
                drawText(screenGraphics, texts[298], 88, fontMetrics[1] + secondRowY + 15, 2, 2, 4);
                drawTextLine(wrapText(texts[302], 140), 88, fontMetrics[1] + secondRowY + 30, 9, 1, 2, 4, -1);
            } else {
                if (currentState == 16) {
                    text = texts[443];
                } else {
                    text = texts[442];
                }
            }

            if (screenMode == 13) {
                // letterSpacing is changed only for this call and set back to 0, so later text keeps
                // the default.
                letterSpacing = -1;
                drawText(screenGraphics, text, 88 + text.length() / 2, fontMetrics[2] + boxTop, 1, 2, 4);
                letterSpacing = 0;
            } else {
                drawText(screenGraphics, text, 88, fontMetrics[2] + boxTop, 1, 2, 4);
            }

            Actor.menuUi.sprite.drawClipped(screenGraphics, 10, 0, 23, (cursorPos == 0) ? secondRowY : firstRowY, 0, 0);
            needsRedraw = false;
        }

        Actor.menuUi.sprite.drawClipped(screenGraphics, 16, 0, 23, (cursorPos == 0) ? firstRowY : secondRowY, 0, 0);
        screenGraphics.setColor(16777215);

        menuItems = new int[]{275, 276};

        drawText(screenGraphics, texts[275], 88, firstRowY + fontMetrics[1] / 2, 1, 2, (cursorPos == 1) ? 2 : 3);
        drawText(screenGraphics, texts[276], 88, secondRowY + fontMetrics[1] / 2, 1, 2, (cursorPos == 0) ? 2 : 3);
        drawSoftKeys(21, false);
    }

    private static String fitText(String str, int left, int right) {
        // Wraps only when the widest line, starting at left, would pass right. The width given is
        // right - left, for example 111 px for 55 to 166.
        if (left + measureWidth(str) > right) {
            str = wrapText(str, right - left);
        }

        return str;
    }

    // Width of the widest line; '^' (94) separates lines.
    private static int measureWidth(String str) {
        int maxWidth = 0;
        int segmentStart = 0;
        // Text without '^' is measured in a single call with font 2.
        if (str.indexOf(94) == -1) {
            return (measureTextWidth(str, 2));
        }

        for (int i = 0; i < str.length(); ++i) {
            if (str.charAt(i) == 94 || i == str.length() - 1) {
                String segment = "";
                if (segmentStart < i) {
                    segment = str.substring(segmentStart, i);
                }

                int w = measureTextWidth(segment, 2);
                if (maxWidth < w) {
                    maxWidth = w;
                }

                segmentStart = i + 1;
            }
        }

        return (maxWidth);
    }

    // Joins single '^' breaks, then re-inserts '^' so that no line is wider than maxWidth.
    private static String wrapText(String str, int maxWidth) {
        int lineStart = 0;
        int charCount = 1;
        String result = "";

        int i = 0;
        while (i < str.length()) {
            // A lone '^' with non-'^' characters on both sides is a soft break and is removed,
            // with a space put in when neither neighbour is a space. A doubled "^^" is kept as a
            // forced break. The i != 0 and i != last tests keep charAt(i - 1) and charAt(i + 1) in
            // range.
            if ((i != 0) && (i != str.length() - 1) && (str.charAt(i - 1) != 94) && (str.charAt(i) == 94) && (str.charAt(i + 1) != 94)) {
                String left = str.substring(0, i);
                String right = str.substring(i + 1, str.length());
                String insert = "";
                if ((str.charAt(i - 1) != 32) && (str.charAt(i + 1) != 32)) {
                    insert = " ";
                    ++i;
                }

                str = left + insert + right;
                continue;
            }
            ++i;
        }

        do {
            // Greedy fill: the line [lineStart, charCount) grows while it stays narrower than
            // maxWidth and no '^' has been reached.
            if (measureTextWidth(str.substring(lineStart, charCount), 2) < maxWidth && str.charAt(charCount) != 94) {
                ++charCount;
            } else {
                if (str.charAt(charCount) != 94) {
                    if (str.charAt(charCount) == 32) {
                        --charCount;
                    }

                    // Backs off to an earlier space so the line ends between words. If the line
                    // holds no space at all, the word is split where it overflowed.
                    while (charCount >= 0 && str.charAt(charCount) != 32) {
                        String segment = str.substring(lineStart, charCount);
                        if (segment.indexOf(32) == -1) {
                            break;
                        }

                        --charCount;
                    }
                }

                result = result + str.substring(lineStart, charCount) + "^";
                // Skips the space or '^' that the line was broken at.
                lineStart = charCount + 1;
                charCount = lineStart + 1;
            }
        } while (charCount < str.length());

        return (result + str.substring(lineStart, str.length()));
    }

    private static void drawLoadingScreen() {
        if (modeFrameCount == 0) {
            // Nothing is drawn while modeFrameCount is 0.
            return;
        }

        clearScreen(5133);
        drawFrame(11, 21, 146, 157, 4, 0x7FFFFFFF, false, false);
        drawFrame(11, 21, 146, 157, 4, 0x88C376);
        Actor.menuUi.sprite.drawClipped(screenGraphics, 7, 0, 30, 28, 0, 0);
        drawText(screenGraphics, texts[289], 88, 28 + fontMetrics[1] / 2 - 2, 1, 2, 0);

        final int stage = tipPicks[0];
        String tip = wrapText(texts[361 + stage], 138);
        // Centres up to three lines on 9 px rows: one line starts at y 83, three at y 65.
        drawTextLine(tip, 88, 80 + (3 - countLines(tip)) * 9 - 15, 9, 1, 2, 4, -1);

        // Captions are tested in this order and the first match wins.
        if (mainMenuChoice < 1 && screenMode == 10) {
            drawText(screenGraphics, playerNames[0][10], 88, 163, 2, 2, 4);
        } else if (matchMode == 2) {
            drawText(screenGraphics, texts[129], 88, 163, 2, 2, 4);
        } else if (matchMode == 6) {
            drawText(screenGraphics, texts[127 + Match.practiceType], 88, 163, 2, 2, 4);
        } else if (modeFrameCount < 7) {
            if (sideNames[0] != null) {
                drawText(screenGraphics, sideNames[0] + " " + texts[472] + " " + sideNames[1], 88, 163, 2, 2, 4);
            }
        } else if ((modeFrameCount - 7) / 3 < 11) {
            drawText(screenGraphics, playerNames[0][(modeFrameCount - 7) / 3], 88, 163, 2, 2, 4);
        } else {
            drawText(screenGraphics, playerNames[0][11], 88, 163, 2, 2, 4);
        }

        // The bar is full at progress 38; larger values are clamped.
        drawProgressBar(48, 173, 80, modeFrameCount, 38);
        if (tipSprites != null && stage < tipSprites.length && tipSprites[stage] != null) {
            // Sprites are only shown when the tip text leaves room for them.
            if (countLines(tip) <= 4) {
                for (int i = 0; i < tipSprites[stage].length; i++) {
                    // y is scaled from a 220-high layout: a stored 143 gives 110 * 208 / 220 + 58
                    // = 162. x is used as stored.
                    Sprite.sprites[tipSprites[stage][i][0]]
                            .drawAt(screenGraphics, tipSprites[stage][i][3] * W / 176, (readShort(tipSprites[stage][i], 4) - 33) * H / 220 + 58,
                            tipSprites[stage][i][6] == 1, false, readShort(tipSprites[stage][i], 1), tipSprites[stage][i][7]);
                }
            }
        }
    }

    private static void drawProgressBar(int x, int y, int w, int value, int max) {
        screenGraphics.setClip(0, 0, W, H);
        if (clearLogo) {
            screenGraphics.setColor(1515606);
            // Inside this branch the height is always 2.
            screenGraphics.fillRect(x, y + 2, w, 1 + (clearLogo ? 1 : 0));
            screenGraphics.setColor(16742144);
            // max must be non-zero. The clamp keeps the fill inside w.
            if (value > max) {
                value = max;
            }
            screenGraphics.fillRect(x, y + 2, value * w / max, 1 + (clearLogo ? 1 : 0));
            screenGraphics.setColor(13421772);
            screenGraphics.drawRect(x - 2, y, w + 3, 4 + (clearLogo ? 1 : 0));
            return;
        }

        screenGraphics.setColor(Integer.MAX_VALUE);
        screenGraphics.fillRect(x, y, w, 4);
        screenGraphics.setColor(0);
        screenGraphics.drawRect(x, y, w - 1, 3);
        screenGraphics.setColor(16742144);
        if (value > max) {
            value = max;
        }
        // The fill is 2 px narrower than value * w / max so it stays inside the border: 19 of 38
        // over 80 px gives 38 px.
        screenGraphics.fillRect(x + 1, y + 1, value * w / max - 2, 2);
    }

    private static void drawLabelButton(int x, int y, String text, int font, int style, int anchor, boolean highlighted) {
        screenGraphics.setClip(0, 0, W, H);
        if (highlighted) {
            Actor.menuUi.sprite.drawClipped(screenGraphics, 2, 1, x, y, 0, 0);
        } else {
            Actor.menuUi.sprite.drawClipped(screenGraphics, 7, 0, x + 23, y + 1, 0, 0);
        }

        // Text sits 5 px below y for font 2 and 4 px below for other fonts.
        int textY = y + (font == 2 ? 6 : 5);
        textY--;
        // When bit 2 of anchor is set, the text is centred on x 88, the screen middle, whatever x
        // is.
        if ((anchor & 2) != 0) {
            drawText(screenGraphics, text, 88, textY, font, anchor, style);
            return;
        }

        drawText(screenGraphics, text, x, textY, font, anchor, style);
    }

    // Animated title banner: lines slide in, the text shows, then the band closes and slides out.
    private static void drawBanner(String title) {
        screenGraphics.setClip(0, 28, W, 43);
        // Until phase 43 the two edge lines grow 36 px a frame, so they cover the 176 px width by
        // phase 5. From phase 43 only the top line is left, sliding right 88 px a frame.
        if (animStep < 43) {
            screenGraphics.setColor(10289013);
            screenGraphics.drawLine(0, 28 + bannerOffset, animStep * 36, 28 + bannerOffset);
            screenGraphics.setColor(2444289);
            screenGraphics.drawLine(W - animStep * 36, 69 - bannerOffset, W, 69 - bannerOffset);
        } else {
            screenGraphics.setColor(10289013);
            screenGraphics.drawLine(tickerX, 28 + bannerOffset, W, 28 + bannerOffset);
        }

        // From phase 5 the band is filled. The image stays up to phase 36 and the title up to 37.
        // Phases 38 to 42 close the band by 4 px a side each frame, so the fill height goes from
        // 40 down to 0.
        if (animStep > 4) {
            if (Match.subState == 0 && Match.state >= 3 && Match.state <= 8 && period != 99 && animStep == 5) {
                // Plays only on phase 5, so once per banner.
                playTrack(9);
            }

            screenGraphics.setColor(2132310789);
            screenGraphics.fillRect(0, 29 + bannerOffset, W, 40 - bannerOffset * 2);
            screenGraphics.setClip(0, 17, W, H);
            int imageX = 166 - bannerImage.width;
            if (animStep < 37) {
                directGraphics.drawPixels(bannerImage.pixels, true, 0, bannerImage.width, imageX, 20, bannerImage.width, bannerImage.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
            }

            if (animStep < 38) {
                // Centred in the space left of the image, whose right edge sits at x 166.
                drawText(screenGraphics, title, imageX >> 1, 49, 0, 18, 0);
            }

            if (animStep > 37 && animStep < 43) {
                bannerOffset += 4;
            }

            if (animStep > 42) {
                tickerX += 88;
            }
        }

        // Each call draws one frame and advances the phase. resetAnimation replays the banner.
        animStep++;
    }

    private static void drawScoreBar() {
        if (Match.state != 1) {
            // Unless the toggle is 1, the row is drawn at 3/4 of the height stored at the end of
            // the previous call.
            bubbleHeight = bubbleHeight * 3 / 4;
        }

        if (matchMode == 2) {
            return;
        }

        screenGraphics.setClip(0, 0, W, H);
        drawBanner(155, bubbleHeight, 47, 2132310789);
        if (animStep > 4 && animStep < 42) {
            // With the toggle at 1 the row moves up 6 px to make room for the unit name line added
            // below.
            int statsY = 156 + (bubbleHeight >> 1) - ((Match.state == 1) ? 6 : 0);

            drawTeamFlag(Match.homeTeamId, 46, statsY, 16);
            drawBar(screenGraphics, 46, statsY, 0, 16);
            drawTeamFlag(Match.awayTeamId, 117, statsY, 16);
            drawBar(screenGraphics, 117, statsY, 0, 16);

            drawText(screenGraphics, teamNames[Match.homeTeamId], 39, statsY, 0, 20, 0);
            drawText(screenGraphics, teamNames[Match.awayTeamId], 137, statsY, 0, 17, 0);

            // While the toggle is on, the inactive side blinks.
            if (Match.state != 1 || Match.eventTeamId == Match.homeTeamId || (Match.stateTimer % 6) < 3) {
                // mirrored swaps the sides on which the player's and the enemy's points appear.
                drawText(screenGraphics, "" + (mirrored ? Match.home.goals : Match.away.goals), 80, statsY, 0, 20, 0);
            }

            if (Match.state != 1 || Match.eventTeamId == Match.awayTeamId || (Match.stateTimer % 6) < 3) {
                drawText(screenGraphics, "" + (mirrored ? Match.away.goals : Match.home.goals), 97, statsY, 0, 17, 0);
            }

            drawText(screenGraphics, "-", 88, statsY, 0, 18, 0);

            if (Match.state == 1) {
                statsY += fontMetrics[1] - 3;
                drawText(screenGraphics, statusText, 88, statsY, 2, 2, 0);
            }
        }

        // Stores the full row height for the next call.
        bubbleHeight = fontMetrics[2] * 3 + 12;
    }

    // The info page of a stoppage: its text, or during a substitution the players going off and on
    private static void drawStoppageInfo() {
        drawGameScreen();
        // Wraps the label into the 111 px between x 55 and x 166.
        statBonusDescriptionLabel = fitText(statBonusDescriptionLabel, 55, 166);
        final int lines = countLines(statBonusDescriptionLabel);
        // Three or more lines make the row taller to fit; fewer lines keep the previous height.
        if (lines >= 3) {
            bubbleHeight = fontMetrics[2] * lines + 10;
        }

        drawBanner(137, bubbleHeight + 3, 100, 2132310789);
        if (animStep > 4 && animStep < 95) {
            if (firstVisibleRow == -1 || substitutions[firstVisibleRow] == slotOrder[firstVisibleRow] || Match.subState != 12) {
                drawTextLine(statBonusDescriptionLabel, 55, 142, 9, 1, 1, 0, -1);
            } else {
                drawSubstitutionRows(firstVisibleRow, (animStep < 50) ? 3 : 0);
            }

            if (Match.subState == 2) {
                drawSelector(5, 133 + bubbleHeight - selectorHeight, 1);
            } else {
                drawSelector(5, 133 + bubbleHeight - selectorHeight, 0);
            }

        }
        bubbleHeight = fontMetrics[2] * 3 + 6;
    }

    private static void drawSubstitutionRows(int side, int motion) {
        drawSideFlag(side, 55, 140);
        screenGraphics.setColor(0xCCCCCC);

        int rows = slotOrder[side] - substitutions[side];
        for (int i = 0; i < slotOrder[side] - substitutions[side]; ++i) {
            screenGraphics.setClip(55, 120, 121, bubbleHeight + 5);
            screenGraphics.setColor((motion == 3) ? 0 : 0xFF00);

            // Rows are 13 px apart and centred on y 146. With 3 rows, i = 0, 1 and 2 give offsets
            // -13, 0 and 13.
            int posY = 146 + (13 * (i * 2 - (rows) + 1)) / 2;
            screenGraphics.fillTriangle(193, posY - ((motion == 0) ? 0 : 5), 202, posY - ((motion == 0) ? 0 : 5), 197, posY - ((motion == 0) ? 5 : 0));
            // slotMap holds 6 entries per side. A motion of 3 rather than 0 reads 3 entries
            // further along.
            drawText(screenGraphics, playerNames[side][slotMap[6 * side + i + motion + 3 - slotOrder[side]]], 80, 148 + fontLeading[2] + (13 * (i * 2 - (rows) + 1)) / 2, 2, 9, 3);
        }
    }

    @SuppressWarnings("unused")
    private static void drawRatingBar(int x, int y, int bright, int filledCells) {
        // Each filled cell shifts the colour by 0x1800 in the green channel. Bright cells lose
        // green per index (0xFFFF00, 0xFFE700, ...), while dim cells gain it starting from
        // 0x0000FF.
        final int baseColor = (bright == 0) ? 0x0000FF : 0xFFFF00;
        final int colorStep = (bright == 0) ? 0x001800 : -6144;

        screenGraphics.setClip(x - 1, y - 1, 63, 7);

        // Ten 5 px cells on a 6 px pitch; the first filledCells of them are filled.
        for (int i = 0; i < 10; i++) {
            if (i < filledCells) {
                screenGraphics.setColor(baseColor + (i * colorStep));
                screenGraphics.fillRect(x + i * 6, y, 5, 5);
            }

            screenGraphics.setColor(0);
            screenGraphics.drawLine(x + i * 6, y, x + i * 6, y + 5 - 1);
            screenGraphics.drawLine(x + i * 6 + 5, y, x + i * 6 + 5, y + 5 - 1);
        }

        screenGraphics.setColor(0);
        screenGraphics.drawLine(x + 61 - 1, y - 1, x + 61 - 1, y + 5);
        screenGraphics.drawRect(x - 1, y - 1, 60, 6);
        screenGraphics.setClip(0, 0, W, H);
    }

    @SuppressWarnings("unused")
    private static void drawMenuItems(Graphics g, int startX, int startY, int count, int cursorIndex, int[] textIds, int textIndent, boolean valueBoxes) {
        // Row pitch is 18 + gap: 22 px with two entries, 21 px otherwise.
        final int gap = (count == 2) ? 4 : 3;
        int posY = startY;

        g.setClip(0, 0, W, H);
        // Scrolling applies only in state 101; other menus always start at entry 0.
        for (int i = (currentState == 101) ? scrollStart : 0; i < count; i++) {
            // In state 101, entry 1 needs leagueAvailable, entry 5 the first save and entry 6 the
            // second. A hidden entry does not advance posY, so the list closes up.
            if ((leagueAvailable || currentState != 101 || i != 1) && (MenuExtras.hasFirst() || currentState != 101 || i != 5) && (MenuExtras.hasSecond() || currentState != 101 || i != 6)) {

                if (lastCursorIndex != cursorIndex) {
                    lastCursorIndex = cursorIndex;
                }

                if (leagueAvailable && currentState == 101 && i == 1) {
                    Actor.menuPanel.sprite.drawAt(g, 146, posY, false, false, Actor.menuPanel.frame, 0);
                    Actor.menuPanel.update();
                }

                // Row backgrounds and labels are drawn only on a full redraw. The panel animation
                // and the blinking marker are drawn on every call.
                if (needsRedraw) {
                    if (i == cursorIndex) {
                        Actor.menuUi.sprite.drawClipped(g, 9, 0, 12, posY, 0, 0);
                    } else if (currentState == 101 && (i == 5 || i == 6)) {
                        Actor.menuUi.sprite.drawClipped(g, 17, 0, 12, posY, 0, 0);
                    } else {
                        Actor.menuUi.sprite.drawClipped(g, 15, 0, 12, posY, 0, 0);
                    }
                }

                int textY = posY + fontMetrics[1] / 2;
                int visualMode = (currentState == 101 && (i == 5 || i == 6)) ? 1 : 0;

                if (needsRedraw) {
                    drawText(g, texts[textIds[i]], startX + textIndent, textY, 1, 1, (cursorIndex == i) ? 2 : (visualMode == 1) ? 6 : 3);
                }

                if (visualMode == 1) {
                    if ((i == 5 && !MenuExtras.firstVisited()) || (i == 6 && !MenuExtras.secondVisited())) {
                        // Blinking marker next to entries not yet cleared.
                        if (blinkTick % 11L < 6L) {
                            directGraphics.drawPixels(dataSlotB.pixels, true, 0, dataSlotB.width, startX + markerOffsetX + 122, textY, dataSlotB.width, dataSlotB.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
                        }
                    }
                }

                if (valueBoxes) {
                    if (currentState == 120 && (i > 3 || count == 2 && i > 0)) {
                        // This also skips the posY step below, so the next row is drawn at the
                        // same y.
                        continue;
                    }

                    g.setColor(0);
                    g.drawRect(114, posY - 1, 61, 14);
                    g.setColor(0xFFFFFF);
                    g.fillRect(115, posY, 60, 13);

                    if (i == cursorPos) {
                        drawUnitSprite(144, posY - 4, 18, 1);
                    }
                }

                posY += 18 + gap;
            }
        }
    }

    private static void resetClip() {
        screenGraphics.setClip(0, 0, W, H);
    }

    private static void drawFrame(int x, int y, int w, int h, int corner, int color) {
        screenGraphics.setClip(0, 0, W, H);
        screenGraphics.setColor(color);
        // Boxes wider than 130 px are centred on the 176 px screen and x is ignored: a w of 146
        // gives x 13.
        if (w > 130) {
            x = (W - w - 3) / 2;
        }

        // Each edge is drawn as a double line, and each corner is cut off diagonally, corner px each way.
        screenGraphics.drawLine(x + corner, y, x + w, y);
        screenGraphics.drawLine(x + corner + 1, y - 1, x + w - 1, y - 1);
        screenGraphics.drawLine(x + corner, y, x, y + corner);
        screenGraphics.drawLine(x + corner - 1, y, x, y + corner - 1);
        screenGraphics.drawLine(x, y + corner, x, y + h);
        screenGraphics.drawLine(x - 1, y + corner + 1, x - 1, y + h - 1);
        screenGraphics.drawLine(x, y + h, x + corner, y + corner + h);
        screenGraphics.drawLine(x, y + h + 1, x + corner - 1, y + corner + h);

        screenGraphics.drawLine(x + w, y, x + w + corner, y + corner);
        screenGraphics.drawLine(x + w + 1, y, x + w + corner, y + corner - 1);
        screenGraphics.drawLine(x + w + corner, y + corner, x + w + corner, y + h);
        screenGraphics.drawLine(x + w + corner + 1, y + corner + 1, x + w + corner + 1, y + h - 1);
        screenGraphics.drawLine(x + w + corner, y + h, x + w, y + h + corner);
        screenGraphics.drawLine(x + w + corner, y + h + 1, x + w + 1, y + h + corner);
        screenGraphics.drawLine(x + corner, y + h + corner, x + w, y + h + corner);
        screenGraphics.drawLine(x + corner + 1, y + h + corner + 1, x + w - 1, y + h + corner + 1);
        // This colour is left set after the call.
        screenGraphics.setColor(0x545151);
        screenGraphics.setClip(0, 0, W, H);
    }

    @SuppressWarnings({"unused"})
    private static int[] createFilledArray(int width, int height, int margin, int value) {
        // The size is (width + margin) * (height + margin), so 4, 3 and 1 give 20 entries, each
        // set to value.
        int[] values = new int[(width + margin) * (height + margin)];
        for (int i = 0; i < ((width + margin) * (height + margin)); i++) {
            values[i] = value;
        }

        return values;
    }

    @SuppressWarnings("unused")
    private static void drawFramedBoxSimple(int x, int y, int w, int h, int corner, int color, boolean inset) {
        drawFrame(x, y, w, h, corner, color, inset, false);
    }

    /**
     * x,y is the outer top-left. The shape spans width+corner by height+corner, with diagonally
     * cut corners and a two-pixel outline.
     */
    private static void drawFrame(int x, int y, int width, int height, int corner, int color, boolean inset, boolean translucent) {
        if (inset) {
            // Inset frames shrink by 5 px on every side before either drawing path uses the size.
            x += 5;
            y += 5;
            width -= 10;
            height -= 10;
        } else if (width > 130) {
            // Frames wider than 130 px are centred on the 176 px screen, ignoring the x passed in.
            // Width 162 gives (176 - 162 - 3) / 2 = 5.
            x = (W - width - 3) / 2;
        }

        if (translucent) {
            // The scan length equals the row width, so the pixel array must hold at least
            // (width+corner-1) * (height+corner-1) values. Alpha in those pixels is honoured
            // because processAlpha is true.
            screenGraphics.drawRGB(createFilledArray(width - 1, height - 1, corner, color), 0, width + corner - 1, x + 1, y + 1, width + corner - 1, height + corner - 1, translucent);
        } else {
            screenGraphics.setClip(0, 0, W, H);
            screenGraphics.setColor(color);
            screenGraphics.fillRect(x + corner, y, width - corner, height + corner);
            screenGraphics.fillRect(x, y + corner, width + corner, height - corner);
            screenGraphics.fillTriangle(x + corner, y, x, y + corner, x + corner, y + corner);
            screenGraphics.fillTriangle(x, y + height, x + corner, y + height, x + corner, y + height + corner);
            screenGraphics.fillTriangle(x + width, y, x + width, y + corner, x + width + corner, y + corner);
            screenGraphics.fillTriangle(x + width, y + height + corner, x + width, y + height, x + width + corner, y + height);
            screenGraphics.drawLine(x + corner, y, x + width, y);
            screenGraphics.drawLine(x + corner + 1, y - 1, x + width - 1, y - 1);
            screenGraphics.drawLine(x + corner, y, x, y + corner);
            screenGraphics.drawLine(x + corner - 1, y, x, y + corner - 1);
            screenGraphics.drawLine(x, y + corner, x, y + height);
            screenGraphics.drawLine(x - 1, y + corner + 1, x - 1, y + height - 1);
            screenGraphics.drawLine(x, y + height, x + corner, y + corner + height);
            screenGraphics.drawLine(x, y + height + 1, x + corner - 1, y + corner + height);
            screenGraphics.drawLine(x + width, y, x + width + corner, y + corner);
            screenGraphics.drawLine(x + width + 1, y, x + width + corner, y + corner - 1);
            screenGraphics.drawLine(x + width + corner, y + corner, x + width + corner, y + height);
            screenGraphics.drawLine(x + width + corner + 1, y + corner + 1, x + width + corner + 1, y + height - 1);
            screenGraphics.drawLine(x + width + corner, y + height, x + width, y + height + corner);
            screenGraphics.drawLine(x + width + corner, y + height + 1, x + width + 1, y + height + corner);
            screenGraphics.drawLine(x + corner, y + height + corner, x + width, y + height + corner);
            screenGraphics.drawLine(x + corner + 1, y + height + corner + 1, x + width - 1, y + height + corner + 1);
            // Leaves this colour current for the caller.
            screenGraphics.setColor(5525841);
            screenGraphics.setClip(0, 0, W, H);
        }
    }

    /**
     * Same outline geometry as the opaque path of drawFrame. The outline is black for style 2 and
     * a fixed colour otherwise, and style 1 adds a two-pixel shadow.
     */
    private static void drawStyledPanel(int x, int y, int width, int height, int corner, int color, int style) {
        screenGraphics.setClip(0, 0, W, H);
        screenGraphics.setColor(color);
        screenGraphics.fillRect(x + corner, y, width - corner, height + corner);
        screenGraphics.fillRect(x, y + corner, width + corner, height - corner);
        screenGraphics.fillTriangle(x + corner, y, x, y + corner, x + corner, y + corner);
        screenGraphics.fillTriangle(x, y + height, x + corner, y + height, x + corner, y + height + corner);
        screenGraphics.fillTriangle(x + width, y, x + width, y + corner, x + width + corner, y + corner);
        screenGraphics.fillTriangle(x + width, y + height + corner, x + width, y + height, x + width + corner, y + height);
        screenGraphics.setColor(style == 2 ? 0 : 8962835);
        screenGraphics.drawLine(x + corner, y, x + width, y);
        screenGraphics.drawLine(x + corner + 1, y - 1, x + width - 1, y - 1);
        screenGraphics.drawLine(x + corner, y, x, y + corner);
        screenGraphics.drawLine(x + corner - 1, y, x, y + corner - 1);
        screenGraphics.drawLine(x, y + corner, x, y + height);
        screenGraphics.drawLine(x - 1, y + corner + 1, x - 1, y + height - 1);
        screenGraphics.drawLine(x, y + height, x + corner, y + corner + height);
        screenGraphics.drawLine(x, y + height + 1, x + corner - 1, y + corner + height);
        screenGraphics.drawLine(x + width, y, x + width + corner, y + corner);
        screenGraphics.drawLine(x + width + 1, y, x + width + corner, y + corner - 1);
        screenGraphics.drawLine(x + width + corner, y + corner, x + width + corner, y + height);
        screenGraphics.drawLine(x + width + corner + 1, y + corner + 1, x + width + corner + 1, y + height - 1);
        screenGraphics.drawLine(x + width + corner, y + height, x + width, y + height + corner);
        screenGraphics.drawLine(x + width + corner, y + height + 1, x + width + 1, y + height + corner);
        screenGraphics.drawLine(x + corner, y + height + corner, x + width, y + height + corner);
        screenGraphics.drawLine(x + corner + 1, y + height + corner + 1, x + width - 1, y + height + corner + 1);
        screenGraphics.setColor(5525841);
        if (style == 1) {
            // Drop shadow on the right and bottom edges
            screenGraphics.drawLine(x + width + 2, y + 1, x + width + 2, y + height + 2);
            screenGraphics.drawLine(x + width + 3, y + 1, x + width + 3, y + height + 2);
            screenGraphics.drawLine(x + 1, y + height + 2, x + width + 3, y + height + 2);
            screenGraphics.drawLine(x + 1, y + height + 3, x + width + 3, y + height + 3);
        }

        screenGraphics.setClip(0, 0, W, H);
    }

    /**
     * Builds the background hexagon in scratch row 0 of polygonX/polygonY, overwriting whatever
     * drawStatPolygon left there.
     */
    private static void drawStatHexagon(byte kind, int centerX, int centerY, int radius, boolean alternate) {
        int[] xs = polygonX[0];
        polygonX[0][3] = centerX;
        xs[0] = centerX;
        polygonY[0][0] = centerY - radius;
        // Offsets are radius * factor / 256, truncated. A factor of 128 would turn radius 22 into
        // 11.
        polygonX[0][1] = polygonX[0][2] = centerX + (radius * hexXFactor >> 8);
        polygonY[0][1] = polygonY[0][5] = centerY - (radius * hexYFactor >> 8);
        polygonY[0][2] = polygonY[0][4] = centerY + (radius * hexYFactor >> 8);
        polygonY[0][3] = centerY + radius;
        polygonX[0][4] = polygonX[0][5] = centerX - (radius * hexXFactor >> 8);
        // alternate swaps the labels at the top and upper-left corners.
        drawText(screenGraphics, texts[191 + (alternate ? 2 : 0)], polygonX[0][0], polygonY[0][0] - fontMetrics[2] + fontLeading[2] - 1, 2, 2, 4);
        drawText(screenGraphics, texts[189], polygonX[0][0] + 36 - 4, polygonY[0][1] - fontMetrics[2] - 3, 2, 4, 4);
        drawText(screenGraphics, texts[496], polygonX[0][0] + 36 - 4, polygonY[0][2] + (fontMetrics[2] >> 1) + 2, 2, 4, 4);
        drawText(screenGraphics, texts[192], polygonX[0][3], polygonY[0][3] + 2, 2, 2, 4);
        drawText(screenGraphics, texts[497], polygonX[0][0] - 36 + 4, polygonY[0][4] + 6, 2, 1, 4);
        drawText(screenGraphics, texts[190 + (alternate ? 0 : 4)], polygonX[0][0] - 36 + 4, polygonY[0][5] - 12, 2, 1, 4);
        screenGraphics.setColor(7039347);
        screenGraphics.setClip(0, 0, W, H);

        int corner;
        // Fan from corner 0: triangles 0-1-2, 0-2-3, 0-3-4 and 0-4-5 cover the hexagon, which
        // needs exactly six corners per row.
        for (corner = 1; corner < polygonX[0].length - 1; ++corner) {
            screenGraphics.fillTriangle(polygonX[0][0], polygonY[0][0], polygonX[0][corner], polygonY[0][corner], polygonX[0][corner + 1], polygonY[0][corner + 1]);
        }

        drawHexagonGrid(centerX, centerY, radius);
        screenGraphics.setColor(12566975);

        // Diagonals between opposite corners
        for (corner = 0; corner < polygonX[0].length >> 1; ++corner) {
            // corner + 3 is the opposite corner, which also assumes six-corner rows.
            screenGraphics.drawLine(polygonX[0][corner], polygonY[0][corner], polygonX[0][corner + 3], polygonY[0][corner + 3]);
        }

    }

    private static void drawHexagonGrid(int centerX, int centerY, int radius) {
        // Local arrays leave the polygon rows untouched.
        int[] xs = new int[6];
        int[] ys = new int[6];
        xs[3] = centerX;
        xs[0] = centerX;
        ys[0] = centerY - radius;
        xs[1] = xs[2] = centerX + (radius * hexXFactor >> 8);
        ys[1] = ys[5] = centerY - (radius * hexYFactor >> 8);
        ys[2] = ys[4] = centerY + (radius * hexYFactor >> 8);
        ys[3] = centerY + radius;
        xs[4] = xs[5] = centerX - (radius * hexXFactor >> 8);
        screenGraphics.setColor(12566975);

        // Short tick marks at quarter steps along each spoke
        for (int corner = 0; corner < xs.length; ++corner) {
            // step 0 is the spoke tip and step 3 the quarter mark. Integer division truncates
            // toward the centre.
            for (int step = 0; step < 4; ++step) {
                // Ticks are three pixels wide and lie across the spoke. They are flat on the
                // vertical spokes, fall to the right on spokes 1 and 4, and rise on 2 and 5.
                int slope = 1;
                if (corner == 0 || corner == 3) {
                    slope = 0;
                }

                if (corner == 1 || corner == 4) {
                    slope = -1;
                }

                screenGraphics.drawLine(centerX + (xs[corner] - centerX) * (4 - step) / 4 - 1, centerY + (ys[corner] - centerY) * (4 - step) / 4 + slope, centerX + (xs[corner] - centerX) * (4 - step) / 4 - -1, centerY + (ys[corner] - centerY) * (4 - step) / 4 - slope);
            }
        }

    }

    /**
     * The overloads default the outline colour and use the regular third stat.
     */
    private static void drawStatPolygon(int centerX, int centerY, int scale, byte[] stats, int offset, int slot, int fillColor) {
        drawStatPolygon(centerX, centerY, scale, stats, offset, slot, fillColor, 2147445772);
    }

    private static void drawStatPolygon(int centerX, int centerY, int scale, byte[] stats, int offset, int slot, int fillColor, int lineColor) {
        drawStatPolygon(centerX, centerY, scale, stats, offset, slot, fillColor, lineColor, false);
    }

    /**
     * Stat arrays are told apart by reference. Only the exact unitStats[0] or unitStats[1] arrays
     * use the compact offsets and levels; an equal copy takes the statOffsets path.
     */
    private static void drawStatPolygon(int centerX, int centerY, int scale, byte[] stats, int offset, int slot, int fillColor, int lineColor, boolean secondaryStat) {
        int top;
        int bottom;
        int upperLeft;
        int upperRight;
        int lowerRight;
        int lowerLeft;
        if (stats != unitStats[0] && stats != unitStats[1]) {
            byte[] offsets = statOffsets;
            top = 7 - levelTier(stats[offsets[0] + offset]);
            bottom = 7 - levelTier(stats[offsets[1] + offset]);
            // secondaryStat reads fixed index 9 (plus offset) instead of the upper-left offset.
            upperLeft = 7 - levelTier(stats[(secondaryStat ? 9 : offsets[2]) + offset]);
            upperRight = 7 - levelTier(stats[offsets[3] + offset]);
            lowerRight = 7 - levelTier(stats[offsets[4] + offset]);
            lowerLeft = 7 - levelTier(stats[offsets[5] + offset]);
        } else {
            byte[] offsets = compactStatOffsets;
            top = 7 - levelTierAlt(stats[offsets[0] + offset]);
            bottom = 7 - levelTierAlt(stats[offsets[1] + offset]);
            upperLeft = 7 - levelTierAlt(stats[(secondaryStat ? 9 : offsets[2]) + offset]);
            upperRight = 7 - levelTierAlt(stats[offsets[3] + offset]);
            lowerRight = 7 - levelTierAlt(stats[offsets[4] + offset]);
            lowerLeft = 7 - levelTierAlt(stats[offsets[5] + offset]);
        }

        polygonX[slot][0] = centerX;
        // Each axis length is (10 - (7 - level)) * scale = (level + 3) * scale. Level 0 still
        // gives 3 * scale, and level 7 gives 10 * scale.
        polygonY[slot][0] = centerY - (10 - top) * scale;
        polygonX[slot][1] = centerX + ((10 - upperRight) * scale * hexXFactor >> 8);
        polygonY[slot][1] = centerY - ((10 - upperRight) * scale * hexYFactor >> 8);
        polygonX[slot][2] = centerX + ((10 - lowerRight) * scale * hexXFactor >> 8);
        polygonY[slot][2] = centerY + ((10 - lowerRight) * scale * hexYFactor >> 8);
        polygonX[slot][3] = centerX;
        polygonY[slot][3] = centerY + (10 - bottom) * scale;
        polygonX[slot][4] = centerX - ((10 - lowerLeft) * scale * hexXFactor >> 8);
        polygonY[slot][4] = centerY + ((10 - lowerLeft) * scale * hexYFactor >> 8);
        polygonX[slot][5] = centerX - ((10 - upperLeft) * scale * hexXFactor >> 8);
        polygonY[slot][5] = centerY - ((10 - upperLeft) * scale * hexYFactor >> 8);
        screenGraphics.setColor(fillColor);

        int corner;
        // Fan from the centre, with the modulo wrapping the last corner back to corner 0. The
        // corner count comes from row 0, so every slot row must have the same length.
        for (corner = 0; corner < polygonX[0].length; ++corner) {
            screenGraphics.fillTriangle(centerX, centerY, polygonX[slot][corner], polygonY[slot][corner], polygonX[slot][(corner + 1) % polygonX[0].length], polygonY[slot][(corner + 1) % polygonX[0].length]);
        }

        // Drawing order is fill, spokes, grid, then outline, so the outline ends up on top.
        screenGraphics.setColor(9819775);

        for (corner = 0; corner < polygonX[slot].length; ++corner) {
            screenGraphics.drawLine(polygonX[slot][corner], polygonY[slot][corner], centerX, centerY);
        }

        // The grid radius is fixed at 22 and does not follow scale.
        drawHexagonGrid(centerX, centerY, 22);
        screenGraphics.setColor(lineColor);

        for (int edge = 0; edge < polygonX[0].length; ++edge) {
            screenGraphics.drawLine(polygonX[slot][edge % polygonX[0].length], polygonY[slot][edge % polygonX[0].length], polygonX[slot][(edge + 1) % polygonX[0].length], polygonY[slot][(edge + 1) % polygonX[0].length]);
        }

    }

    /**
     * A 3x3 fill with a one-pixel border that leaves the four corner pixels undrawn.
     */
    private static void drawMarker(int x, int y, int fillColor, int borderColor) {
        screenGraphics.setColor(fillColor);
        screenGraphics.fillRect(x, y, 3, 3);
        screenGraphics.setColor(borderColor);
        screenGraphics.drawLine(x - 1, y, x - 1, y + 2);
        screenGraphics.drawLine(x + 3, y, x + 3, y + 2);
        screenGraphics.drawLine(x, y - 1, x + 2, y - 1);
        screenGraphics.drawLine(x, y + 3, x + 2, y + 3);
    }

    private static void drawCombinedStats(int centerX, int centerY, int scale, byte[] firstStats, byte[] secondStats, int firstOffset, int secondOffset) {
        // Both arrays need 20 entries from their offsets.
        byte[] merged = new byte[20];

        // Keep the lower value of each pair of entries
        for (int index = 0; index < 20; ++index) {
            merged[index] = firstStats[index + firstOffset] > secondStats[index + secondOffset] ? secondStats[index + secondOffset] : firstStats[index + firstOffset];
        }

        // -1 means no override, so a stored -1 in entry 9 also counts as no override.
        byte firstOverride = -1;
        byte secondOverride = -1;
        // When the low three bits of entry 19 are zero, entry 9 competes for slot 2 instead.
        if ((firstStats[firstOffset + 19] & 7) == 0) {
            firstOverride = firstStats[9 + firstOffset];
        }

        if ((secondStats[secondOffset + 19] & 7) == 0) {
            secondOverride = secondStats[9 + secondOffset];
        }

        // Only a non-negative override triggers this. merged[2] becomes the smaller of the two
        // overrides, or of the single override and the other array's entry 2.
        if (firstOverride >= 0 || secondOverride >= 0) {
            if (firstOverride != -1 && secondOverride != -1) {
                merged[2] = firstOverride > secondOverride ? secondOverride : firstOverride;
            } else if (secondOverride == -1) {
                merged[2] = firstOverride > secondStats[2 + secondOffset] ? secondStats[2 + secondOffset] : firstOverride;
            } else {
                merged[2] = firstStats[2 + firstOffset] > secondOverride ? secondOverride : firstStats[2 + firstOffset];
            }
        }

        // merged is a fresh array, so it never matches unitStats and always takes the statOffsets
        // path. Drawing into slot 0 overwrites the scratch row.
        drawStatPolygon(centerX, centerY, scale, merged, 0, 0, Integer.MAX_VALUE, 9211071);
        screenGraphics.setColor(12811560);
    }

    /**
     * Integer.MIN_VALUE has no positive counterpart and comes back unchanged, still negative.
     */
    public static int abs(int value) {
        if (value < 0) {
            value = -value;
        }

        return value;
    }

    /**
     * With t = animStep - start, there are three phases. For t from 0 to duration the line slides
     * in from the right. At t = duration + 2 it snaps to target. For t from delay to duration +
     * delay it slides off to the right. The first branch wins where the ranges overlap.
     */
    private static void drawSweepLine(int target, int y, int start, int duration, int delay) {
        if (animStep - start < duration + 1 && animStep - start >= 0) {
            // Clip is narrowed to a two-row strip and left that way for the caller.
            screenGraphics.setClip(0, y - 1, W, 2);
            screenGraphics.setColor(Integer.MAX_VALUE);
            screenGraphics.drawLine(W - tickerX, y, W - tickerX + 70, y);
            if (W - tickerX - 1 > target) {
                // Each step is half the travel. With target 0 the left end goes 176, 88, 0.
                tickerX += W - target >> 1;
            }
        } else if (animStep - start > duration + 1 && animStep - start < duration + 3) {
            tickerX = target;
        } else if (animStep - start < duration + delay + 1 && animStep - start >= delay) {
            screenGraphics.setClip(0, y - 1, W, 2);
            screenGraphics.setColor(Integer.MAX_VALUE);
            screenGraphics.drawLine(tickerX, y, tickerX + 70, y);
            if (tickerX < W) {
                tickerX += W - target >> 1;
            }
        }

        // animStep advances on every call, so calling two sweeps in one frame advances it twice.
        ++animStep;
    }

    /**
     * Runs until animStep passes duration + 20, then does nothing until resetAnimation.
     */
    private static void drawBanner(int y, int height, int duration, int color) {
        if (animStep <= duration + 20) {
            // Closing step per frame. Height 40 gives 20 / 4 = 5; heights under 8 give 0, and the
            // band never closes.
            int step = (height >> 1) / 4;
            screenGraphics.setClip(0, y, W, height + 1);
            screenGraphics.setColor(10289013);
            if (animStep < duration) {
                // Edge lines grow 36 px per frame from opposite sides and cross the 176 px width
                // after five frames.
                screenGraphics.drawLine(0, y + bannerOffset, animStep * 36, y + bannerOffset);
                screenGraphics.setColor(2444289);
                screenGraphics.drawLine(W - animStep * 36, y + height - bannerOffset, W, y + height - bannerOffset);
            } else {
                screenGraphics.drawLine(tickerX, y + height / 2, W, y + height / 2);
            }

            if (animStep > 4) {
                screenGraphics.setColor(color);
                screenGraphics.fillRect(0, y + 1 + bannerOffset, W, height - 1 - bannerOffset * 2);
                // Grows on frames duration-5 to duration-1. For height 40 the band height 39 - 2 *
                // offset falls below zero after four steps, and fillRect then draws nothing.
                if (animStep > duration - 6 && animStep < duration) {
                    bannerOffset += step;
                }

                if (animStep > duration) {
                    // The middle line's start moves right 88 px per frame, so starting from 0 it
                    // leaves the screen two frames later.
                    tickerX += 88;
                }
            }

            ++animStep;
        }
    }

    /**
     * farDepth is 60 px less than nearDepth. trackRight sits 5 px inside the right edge, so a
     * width of exactly 5 makes project divide by zero.
     */
    private static void setViewport(int top, int left, int height, int width) {
        viewTop = top;
        viewLeft = left;
        viewportHeight = height;
        viewWidth = width;
        trackLeft = viewLeft;
        farDepth = viewportHeight - 60;
        trackRight = viewLeft + viewWidth - 5;
        nearDepth = viewportHeight;
    }

    // Maps a track position and height into screen coordinates with a simple perspective
    private static void project(int position, int height) {
        int trackPosition;
        // screenMode 4 and screen 135 mirror the track, drawing position p at 528 - p.
        if (screenMode != 4 && currentState != 135) {
            trackPosition = position;
        } else {
            trackPosition = 528 - position;
        }

        // Maps 0..528 onto trackLeft..trackRight. Span 100 and position 264 give 264 * 100 * 2 /
        // 1056 = 50.
        int offsetX = trackPosition * (trackRight - trackLeft) * 2 / 1056;
        // Depth blends from farDepth at the left end to nearDepth at the right, and larger heights
        // move the point up. Depth 120 and height 100 give -24000 / 672 = -35. The >> 1 below
        // turns that into -18, because the shift rounds negative values down.
        int offsetY = -height * ((nearDepth * offsetX + farDepth * (trackRight - trackLeft - offsetX)) / (trackRight - trackLeft)) * 2 / 672;
        projectedY = (offsetY >> 1) + (viewportHeight >> 1) + viewTop;
        projectedX = trackLeft + offsetX;
    }

    private static void drawBackground() {
        if (background != null) {
            screenGraphics.drawImage(background, 0, 0, 0);
        }

    }

    /**
     * Maps difficultyLevel to an icon slot: 0 to 0, 1 and 2 to 0 and 1, 3 and 4 unchanged, 5 to 5 plus
     * loadedSizeIndex, 6 and 7 to 10 and 11, anything else to 0.
     */
    private static int iconIndex() {
        int index = 0;
        switch (difficultyLevel) {
            case 0:
                index = difficultyLevel;
                break;
            case 1:
            case 2:
                index = difficultyLevel - 1;
                break;
            case 3:
            case 4:
                index = difficultyLevel;
                break;
            case 5:
                index = difficultyLevel + loadedSizeIndex;
                break;
            case 6:
            case 7:
                index = difficultyLevel + 4;
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Like iconIndex, but 1..4 map to 0..3, 5 to 4 plus loadedSizeIndex, and 6..8 to 8..10.
     */
    private static int labelIndex() {
        int index = 0;
        switch (difficultyLevel) {
            case 0:
                index = difficultyLevel;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                index = difficultyLevel - 1;
                break;
            case 5:
                index = difficultyLevel + loadedSizeIndex - 1;
                break;
            case 6:
            case 7:
            case 8:
                index = difficultyLevel + 2;
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Call once per frame. popupTicks counts frames and is not reset here.
     */
    private static void drawMenuPopup() {
        // Horizontal title offsets. popupTicks / 2 % 8 changes every two ticks and repeats every
        // 16.
        byte[] wobble = {0, 1, 2, 1, 0, -1, -2, -1};
        drawFrame(5, 27, 162, 149, 4, Integer.MAX_VALUE, false, true);
        drawFrame(5, 27, 162, 149, 4, 8962934);
        // Icon and title show only on ticks 9 to 43, and the footer appears after tick 55.
        if (popupTicks < 44 && popupTicks >= 9) {
            drawPlayerSprite(menuIcons[iconIndex()], 0);
            String suffix = texts[516];
            String label;
            if (difficultyLevel == 5) {
                label = texts[482 + loadedSizeIndex];
            } else if (difficultyLevel == 2 && isSpecial) {
                label = texts[47 + difficultyLevel + 1];
            } else if (difficultyLevel <= 3) {
                label = texts[47 + difficultyLevel - 1];
            } else {
                label = texts[47 + difficultyLevel];
            }
            String title = new StringBuffer().append(label).append(suffix).toString();
            drawWrappedText(title, 88 + wobble[popupTicks / 2 % 8], 33, fontMetrics[1], 2, 1, -1,
                    false, true);
        }
        if (popupTicks > 55) {
            drawScrollingText(texts[359]);
        }
        popupTicks++;
    }

    /**
     * drawSweepLine and drawBanner share these fields, so running both at once mixes their
     * progress.
     */
    public static void resetAnimation() {
        animStep = 0;
        tickerX = 0;
        bannerOffset = 0;
    }

    // Replaces the first occurrence of the given character with the replacement text
    public static String replaceChar(String text, char target, String replacement) {
        // Only the first match is replaced, and a missing character returns text itself. A null
        // replacement is inserted as the four characters "null".
        StringBuffer buffer = new StringBuffer(text);
        int index;
        if ((index = text.indexOf(target)) != -1) {
            buffer.deleteCharAt(index);
            return buffer.insert(index, replacement).toString();
        }
        return text;
    }

    // Advances and paints the active menu screen; called once per frame.
    private static void updateMenuScreen() {
        // This counts every call, including frames spent in a transition.
        updateCount++;
        // A transition paints wipe frames for six frames (steps 0..5) and returns early, so the
        // screen under it is not updated meanwhile.
        if (alertActive && transitionStep <= 5) {
            transitionStep++;
            if (transitionLeft) {
                Actor.menuUi.sprite.drawClipped(screenGraphics, 25, 0, W, H, 0, 0);
            }
            if (leftSoftPressed) {
                Actor.menuUi.sprite.drawClipped(screenGraphics, 23, 0, 0, H, 0, 0);
            }
            return;
        }
        // This runs on the first frame after the wipe ends. All transition flags are reset before
        // the screen paints normally again.
        if (alertActive) {
            alertActive = false;
            transitionStep = 0;
            transitionLeft = false;
            leftSoftPressed = false;
            // If a lineup screen is closing back into play, mode 6 is entered and nothing is
            // painted this frame.
            if (currentState == 51 && returnToGame) {
                setGameState(6);
                returnToGame = false;
                return;
            }
        }
        switch (currentState) {
            case 3:
                {
                    if (soundPlayer != null && soundPlayer.threadStarted) {
                        soundPlayer.stop();
                    }
                    try {
                        loadPauseResources();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // shortMenu is 0 only when period is not 99 and Match.state is 0. In that
                    // case the phase-9 test is always true, so isBonusStage() is not even
                    // called. Any other phase or match type gives the five-item pause menu.
                    int shortMenu = (period == 99 ? 1 : 0) == 0 && Match.state == 0 && (Match.state != 9 || !isBonusStage()) ? 0 : 1;
                    int trimmedMenu = matchMode != 2 && matchMode != 6 || shortMenu != 0 ? 0 : 1;
                    // itemCount must equal the length of the menuItems array chosen below. The
                    // short list drops two entries and the trimmed list (set below) drops one.
                    int itemCount = replayMenu ? replayMenuStates.length : shortMenu != 0 ? pauseMenuStates.length - 2 : pauseMenuStates.length;
                    if (needsRedraw) {
                        if (replayMenu) {
                            redrawReplayRecord();
                        } else {
                            drawBackground(cameraX, cameraY);
                            drawActors();
                            renderOverlay();
                        }
                        drawBackground(true, true);
                    }
                    if (replayMenu) {
                        menuItems = new int[]{230, 235, 236};
                    } else if (shortMenu != 0) {
                        menuItems = new int[]{230, 233, 234, 235, 236};
                    } else if (trimmedMenu != 0) {
                        menuItems = new int[]{230, 233, 231, 234, 235, 236};
                        itemCount = pauseMenuStates.length - 1;
                    } else {
                        menuItems = new int[]{230, 232, 233, 231, 234, 235, 236};
                    }
                    drawMenuItems(screenGraphics, 30, 41, itemCount, cursorPos, menuItems, 0, false);
                    String score = new StringBuffer().append(sideNames[0]).append(" ").append(Match.home.goals).append(":")
                            .append(Match.away.goals).append(" ").append(sideNames[1]).toString();
                    if (matchMode == 0) {
                        drawBox(score, 0, 25, W, 15, 2132310789);
                    }
                    if (needsRedraw) {
                        needsRedraw = false;
                        drawMessage(texts[290], !replayMenu, true);
                    }
                    // cursorPos is the visible row, but pauseMenuStates is indexed by the full
                    // seven-item layout, so choice remaps the row. Short menu: rows 0,1,2,3,4
                    // become 0,2,4,5,6. Trimmed menu: every row after 0 shifts up by one, so row 2
                    // becomes 3.
                    cursorPos = stepWrapped(1, 16, cursorPos, itemCount);
                    int choice = cursorPos;
                    if (shortMenu != 0 && !replayMenu) {
                        if (choice >= 1 && choice < 2) {
                            choice++;
                        } else if (choice >= 2) {
                            choice += 2;
                        }
                    }
                    if (trimmedMenu != 0 && !replayMenu && choice != 0 && choice < 6) {
                        choice++;
                    }
                    if (isPressed(8448)) {
                        // Resuming play (choice 0 outside the replay menu) enters mode 4. Every
                        // other choice enters mode 2.
                        setGameState(choice == 0 && !replayMenu ? 4 : 2);
                        if (choice == 0) {
                            if (replayMenu) {
                                redrawReplayRecord();
                                handleState(50);
                                replayMenu = false;
                                break;
                            }
                            inGame = false;
                            break;
                        }
                        // In the pause menu, choices 5 and 6 set pendingChoice to 0 and 1. In the
                        // replay menu, items 1 and 2 map to 0 and 1 the same way. State 124 picks
                        // its header from texts[235 + pendingChoice], which matches menu item ids
                        // 235 and 236.
                        handleState(replayMenu ? replayMenuStates[choice] : pauseMenuStates[choice]);
                        if (choice == 5 || choice == 6) {
                            pendingChoice = choice - 5;
                        }
                        if (replayMenu) {
                            pendingChoice = choice - 1;
                        }
                        break;
                    }
                    // Back from the pause menu returns straight to mode 4 and calls playTrack with
                    // -1. It is ignored in the replay menu.
                    if (isPressed(4096) && !replayMenu) {
                        playTrack(-1);
                        setGameState(4);
                        inGame = false;
                    }
                    break;
                }
            case 50:
                {
                    stepReplay();
                    if (replayReset) {
                        resetReplay();
                        replayReset = false;
                    }
                    if (weatherType == 2) {
                        drawStarStreaks();
                    } else if (weatherType == 1) {
                        updateStars();
                    }
                    if (isPressed(256)) {
                        replayPaused = !replayPaused;
                        replayAutoPlay = !replayPaused;
                    }
                    // The replay keeps playing until the 4096 key is pressed, or until the 256 key
                    // is pressed once the position has reached the end. Away from the end, the 256
                    // key only toggles pause (above).
                    if (!isPressed(4096) && (replayCursor != replayEnd || !isPressed(256))) {
                        int barY = H - fontMetrics[2];
                        drawSoftKeys(260, false);
                        // The caption blinks on 5 frames of every 10.
                        if (frameCount % 10 < 5) {
                            drawText(screenGraphics, texts[499], 5, 8, 0, 17, 0);
                        }
                        for (int side = 0; side < 2; side++) {
                            // Holding a direction key highlights that side's arrow and unpauses
                            // the replay.
                            if ((!isPressed(64) && !isKeyHeld(64) || side != 0) && (!isPressed(4) && !isKeyHeld(4) || side != 1)) {
                                screenGraphics.setColor(16777215);
                            } else {
                                screenGraphics.setColor(251, 207, 2);
                                replayPaused = false;
                            }
                            drawText(screenGraphics, side == 0 ? "4" : "6", (side == 0 ? 3 : 75) + layoutOffsetX, H, 2, 9, 0);
                            screenGraphics.setClip(0, 0, W, H);
                            screenGraphics.fillRect((side == 0 ? 21 : 62) + layoutOffsetX, barY, 2, 8);
                            screenGraphics.fillTriangle((side == 0 ? 21 : 64) + layoutOffsetX, barY, (side == 0 ? 13 : 72) + layoutOffsetX, barY + 4,
                                    (side == 0 ? 22 : 62) + layoutOffsetX, barY + 4 + 4);
                        }
                        screenGraphics.setColor(16777215);
                        screenGraphics.drawRect(24 + layoutOffsetX, barY + 1, 36, 5);
                        screenGraphics.setColor(228, 140, 6);
                        int played = replayCursor - replayStart;
                        int total = replayEnd - replayStart;
                        // The replay buffer is a ring of 5160 ticks, so an index that wrapped past
                        // the end comes out negative and gets one lap added back. Example: start
                        // 5000, pos 100 gives played = 100 + 5160 - 5000 = 260.
                        if (played < 0) {
                            played = replayCursor + 5160 - replayStart;
                        }
                        // When the end equals the start, total becomes a full lap of 5160 rather
                        // than 0, so the division below never divides by zero.
                        if (total <= 0) {
                            total = replayEnd + 5160 - replayStart;
                        }
                        // The progress bar is at most 35 px wide. Example: 260 of 520 ticks played
                        // gives 35 * 260 / 520 = 17 px.
                        screenGraphics.fillRect(25 + layoutOffsetX, barY + 2, 35 * played / total, 4);
                        screenGraphics.setColor(16711680);
                        // At the end of the replay a solid square is drawn. Before that, pause
                        // bars or a play triangle blink on 5 frames of every 10.
                        if (replayCursor == replayEnd) {
                            screenGraphics.fillRect(90 + layoutOffsetX, barY + 1, 8, 8);
                        } else if (frameCount % 10 < 5) {
                            if (replayPaused) {
                                screenGraphics.fillRect(90 + layoutOffsetX, barY + 1, 4, 8);
                                screenGraphics.fillRect(96 + layoutOffsetX, barY + 1, 4, 8);
                            } else {
                                screenGraphics.fillTriangle(91 + layoutOffsetX, barY, 99 + layoutOffsetX, barY + 4, 91 + layoutOffsetX, barY + 4 + 4);
                            }
                        }
                        drawText(screenGraphics, "5", 105 + layoutOffsetX, H, 2, 9, 0);
                        break;
                    }
                    // This is the exit path from the replay. It leaves the replay paused and asks
                    // the match to resume.
                    alertActive = false;
                    replayPaused = true;
                    replayReset = true;
                    if (inGame) {
                        inGame = false;
                    }
                    Match.resumed = true;
                    // A pending reward is resolved only if rewardState is negative, or positive
                    // with checkReward() passing. Only the positive case grants it. Both cases
                    // commit the result and return to state 136, which again branches on
                    // rewardState's sign.
                    if (auxLoaded && (rewardState < 0 || rewardState > 0 && checkReward())) {
                        if (rewardState > 0) {
                            clearCounter();
                        }
                        commitResult();
                        nextState = 136;
                        break;
                    }
                    setGameState(4);
                    break;
                }
            case 51:
                if (needsRedraw) {
                    drawBackground(!inGame, inGame);
                    statCompareMask = 0;
                    if (markedRow != -1) {
                        int base = 0 + cursorPos * 20;
                        int otherBase = 0 + markedRow * 20;
                        for (int i = 0; i < 6; i++) {
                            // Player records are 20 bytes each, and statOffsets gives the
                            // offsets of six stats. Bit i is set where the selected player is
                            // lower than the compared one.
                            if (playerData[base + statOffsets[i]] < playerData[otherBase + statOffsets[i]]) {
                                statCompareMask |= (byte) (1 << i);
                            }
                        }
                    }
                    screenGraphics.setClip(0, 0, W, H);
                    drawBackground();
                }
                drawLineupScreen();
                if (needsRedraw) {
                    needsRedraw = false;
                    drawMessage(texts[12], true, !inGame);
                }
                handleMenuKeys();
                break;
            case 101:
                {
                    // Title music is started on frame 1. The flag is cleared only when music is
                    // enabled, so the music is tried again when entering this menu later with
                    // music on.
                    if (frameCount == 1 && playTitleMusic) {
                        playTrack(13);
                        if (musicEnabled) {
                            playTitleMusic = false;
                        }
                    }
                    int arrows = 0;
                    if (needsRedraw) {
                        drawBackground(true, false);
                        if (!inGame) {
                            screenGraphics.setClip(0, 0, W, H);
                            drawBackground();
                        }
                        drawMessage(texts[0], false, true);
                    } else {
                        // On frames after the first, only the clip areas that change are
                        // repainted, not the full background.
                        screenGraphics.setClip(64, 160, 27, 10);
                        drawBackground();
                        screenGraphics.setClip(64, 22, 27, 10);
                        drawBackground();
                        screenGraphics.setClip(145, 30, 36, 140);
                        drawBackground();
                    }
                    visibleItems = 0;
                    for (int i = 0; i < mainMenuTexts.length; i++) {
                        // Item 5 needs the first extra item, item 6 needs the second, and item 1
                        // needs leagueAvailable. Any other item always counts as visible.
                        if ((MenuExtras.hasFirst() || i != 5) && (MenuExtras.hasSecond() || i != 6) && (leagueAvailable || i != 1)) {
                            visibleItems++;
                        }
                    }
                    int span = 0;
                    int shown = 0;
                    int item = scrollStart;
                    // span counts raw entries from scrollStart up to the sixth visible one,
                    // skipping hidden items. Indices past 6 always count as visible, so the loop
                    // always ends.
                    while (shown < 6) {
                        if ((MenuExtras.hasFirst() || item != 5) && (MenuExtras.hasSecond() || item != 6) && (leagueAvailable || item != 1)) {
                            shown++;
                        }
                        span++;
                        item++;
                    }
                    // The list end is capped at entry 10.
                    drawMenuItems(screenGraphics, 24, 34, scrollStart + span > 10 ? 10 : span + scrollStart, cursorPos, mainMenuTexts, 0, false);
                    // The arrow flags mark the top of the list (scroll 0) and the bottom (scroll
                    // equal to 10 - span). In between, 0 is passed.
                    if (scrollStart == 0) {
                        arrows = 6;
                    } else if (scrollStart == 10 - span) {
                        arrows = 5;
                    }
                    if (!needsRedraw) {
                        screenGraphics.setClip(64, 162, 27, 10);
                        drawBackground();
                        screenGraphics.setClip(64, 24, 27, 10);
                        drawBackground();
                    }
                    drawUnitSprite(77, 97, 66, arrows);
                    if (needsRedraw) {
                        needsRedraw = false;
                    }
                    drawBox(texts[324], 0, 178, W, 15, 2132310789);
                    handleMenuKeys();
                    updateCheatCode();
                    break;
                }
            case 102:
                {
                    if (needsRedraw) {
                        drawBackground(true, false);
                        if (!inGame) {
                            screenGraphics.setClip(0, 0, W, H);
                        }
                        drawBackground();
                    }
                    // Only competition type 0 shows all nine option rows. Other types, and options
                    // opened from state 120, show the first two.
                    int rows = competitionType == 0 ? 9 : 2;
                    if (optionsReturnState == 120) {
                        rows = 2;
                    }
                    menuItems = new int[]{148, 149, 150, 151, 152, 153, 154, 155, 156};
                    // This centres the options panel near y 89. Nine rows give 89 - 65 - 4 = 20,
                    // and two rows give 89 - 19 - 4 = 66.
                    int top = 89 - (rows + 1) * 13 / 2 - 4;
                    if (needsRedraw) {
                        drawFrame(8, top, 159, rows * 16 + 9 - 1, 3, 8962934);
                        drawFrame(8, top, 159, rows * 16 + 9 - 1, 3, 2003762994, false, true);
                    }
                    for (int row = 0; row < rows; row++) {
                        if (needsRedraw || row == cursorPos) {
                            int rowY = top + 7 + row * 17 - 5 + (competitionType == 0 ? 0 : 3);
                            if (needsRedraw) {
                                if (row == cursorPos) {
                                    Actor.menuUi.sprite.drawClipped(screenGraphics, 4, 0, 13, rowY, 0, 0);
                                } else {
                                    Actor.menuUi.sprite.drawClipped(screenGraphics, 12, 0, 13, rowY, 0, 0);
                                }
                            }
                            if (row == cursorPos) {
                                screenGraphics.setColor(14680064);
                                screenGraphics.fillRect(84, rowY + 3, 8, 10);
                                screenGraphics.fillRect(159, rowY + 3, 6, 10);
                                drawUnitSprites(125, rowY + 4, 34, 1, 0);
                            }
                            int textY = rowY + (fontMetrics[1] / 2 + 2);
                            String value = "";
                            switch (row) {
                                case 0:
                                    value = new StringBuffer().append(timeTable[durationIndex]).append(" ").append(texts[133]).toString();
                                    break;
                                case 1:
                                    value = texts[168 + skillLevel];
                                    break;
                                case 2:
                                    value = texts[275 + chapter];
                                    break;
                                case 3:
                                    // texts[157] labels the last value of several options (kickoff
                                    // 6, weather 3, pitch 2, referee 4, ground 5). The other
                                    // values index their own text ranges.
                                    value = texts[stadium == 6 ? 157 : 159 + stadium];
                                    break;
                                case 4:
                                    value = texts[weatherType == 3 ? 157 : 174 + weatherType];
                                    break;
                                case 5:
                                    value = texts[aiMoveB == 2 ? 157 : 177 + aiMoveB];
                                    break;
                                case 6:
                                    value = texts[aiMoveD == 4 ? 157 : 179 + aiMoveD];
                                    break;
                                case 7:
                                    value = texts[291 + (creditsSkipped ? 0 : 1)];
                                    break;
                                case 8:
                                    // Ground value 4 has its own label, texts[181], outside the
                                    // 183-based range.
                                    if (aiMoveE == 4) {
                                        value = texts[181];
                                        break;
                                    }
                                    value = texts[aiMoveE == 5 ? 157 : 183 + aiMoveE];
                                    break;
                                default:
                                    break;
                            }
                            if (needsRedraw) {
                                drawText(screenGraphics, texts[menuItems[row]], 15, textY, 1, 17, row == cursorPos ? 2 : 3);
                                drawText(screenGraphics, value, 126, textY + 1, 1, 18, 0);
                            }
                        }
                    }
                    if (optionsReturnState != 120) {
                        drawBox(new StringBuffer().append(texts[17]).append(" - ").append(texts[14]).toString(), 0, 178, W, 15,
                                2132310789);
                    }
                    if (needsRedraw) {
                        needsRedraw = false;
                        drawMessage(texts[1], true, optionsReturnState != 120);
                    }
                    // Competition type 5 hides the last row from the cursor.
                    cursorPos = stepWrapped(1, 16, cursorPos, competitionType != 5 ? rows : rows - 1);
                    if (cursorPos == 0) {
                        durationIndex = stepWrapped(64, 4, durationIndex, 5);
                    }
                    if (cursorPos == 1) {
                        skillLevel = stepWrapped(64, 4, skillLevel, 6);
                    } else if (cursorPos == 2) {
                        chapter = stepWrapped(64, 4, chapter, 2);
                    } else if (cursorPos == 3) {
                        stadium = stepWrapped(64, 4, stadium, 7);
                    } else if (cursorPos == 4) {
                        // Changing the weather resets the ground option: weather 0 gives ground 0,
                        // weather 1 gives 4, and anything else gives 5. Row 8 can still change the
                        // ground afterwards.
                        weatherType = stepWrapped(64, 4, weatherType, 4);
                        if (weatherType == 0) {
                            aiMoveE = 0;
                        } else if (weatherType == 1) {
                            aiMoveE = 4;
                        } else {
                            aiMoveE = 5;
                        }
                    } else if (cursorPos == 5) {
                        aiMoveB = stepWrapped(64, 4, aiMoveB, 3);
                    } else if (cursorPos == 6) {
                        aiMoveD = stepWrapped(64, 4, aiMoveD, 5);
                    } else if (cursorPos == 7) {
                        if (isPressed(64) || isPressed(4)) {
                            creditsSkipped = !creditsSkipped;
                        }
                    } else if (cursorPos == 8) {
                        aiMoveE = stepWrapped(64, 4, aiMoveE, 6);
                    }
                    handleMenuKeys();
                    break;
                }
            case 103:
                {
                    hintTextId = -1;
                    String status = "";
                    if (needsRedraw) {
                        drawBackground(true, false);
                        statCompareMask = 0;
                        if (!inGame) {
                            screenGraphics.setClip(0, 0, W, H);
                        }
                        if (pickingSide > 0 && competitionType == 0) {
                            // Bit i of statCompareMask is set where team 0's stat i is higher than team
                            // 1's. It is computed only in competition type 0 after a pick.
                            for (int i = 0; i < 6; i++) {
                                if (unitStats[0][compactStatOffsets[i]] > unitStats[1][compactStatOffsets[i]]) {
                                    statCompareMask += 1 << i;
                                }
                            }
                        }
                        drawBackground();
                        drawMessage(texts[2], true, true);
                    } else if (placementShown) {
                        screenGraphics.setClip(4, 35, 162, 94);
                        drawBackground();
                    }
                    if (placementShown) {
                        // For competition type 4, group 7 is listed two lines at a time out of 8
                        // slots.
                        if (cursorPos == 7 && competitionType == 4) {
                            if (needsRedraw) {
                                drawFrame(4, 35, 162, 103, 4, 8962934);
                                drawFramedBoxSimple(4, 35, 162, 87, 4, 2144522966, true);
                                drawLabelButton(3, 129, texts[474], 1, 4, 2, true);
                            }
                            drawUnitSprites(88, 133, 62, 1, 0);
                            drawText(screenGraphics, texts[282], 76, 48, 2, 2, 5);
                            drawText(screenGraphics, texts[493], 136, 48, 2, 2, 5);
                            for (int line = tableScroll; line < 2 + tableScroll; line++) {
                                int slot = line % 8 + 8 * cursorPos;
                                int color = 5;
                                if (slot % 8 == cursorCol || slot == mainMenuHighlight && slotMarked) {
                                    screenGraphics.setColor(slot % 8 == cursorCol ? Integer.MAX_VALUE : 2132310789);
                                    screenGraphics.fillRect(33, 61 + (line - tableScroll) * 14, 134, 10);
                                    color = slot % 8 == cursorCol ? 4 : 3;
                                }
                                // The blinking slot's flag is hidden on half of each 10-frame
                                // cycle.
                                if (slot != selectedCell || frameCount % 10 < 5) {
                                    if (slotTeamIds[slot] != -1) {
                                        drawIconCell(screenGraphics, slotTeamIds[slot], 20, 61 + (line - tableScroll) * 14);
                                    } else {
                                        screenGraphics.setClip(0, 0, W, H);
                                        screenGraphics.setColor(3618872);
                                        screenGraphics.fillRect(20, 61 + (line - tableScroll) * 14, 13, 10);
                                    }
                                    drawFrameOutline(screenGraphics, 20, 61 + (line - tableScroll) * 14);
                                }
                                drawText(screenGraphics, new StringBuffer().append("").append(slotTeamIds[slot] != -1 ? slotTeamNames[slot] : texts[512]).toString(),
                                        76, 64 + (line - tableScroll) * 14, 2, 2, color);
                                drawText(screenGraphics, new StringBuffer().append("").append(slot == selectedCell ? texts[494] : texts[495]).toString(),
                                        136, 64 + (line - tableScroll) * 14, 2, 2, color);
                            }
                        } else {
                            drawFrame(4, 35, 162, 103, 4, 2003762994, false, true);
                            drawFrame(4, 35, 162, 103, 4, 8962934);
                            drawLabelButton(3, 129,
                                    new StringBuffer().append(texts[difficultyLevel > 3 && difficultyLevel < 6 ? 29 : 245]).append(" ")
                                    .append((char) (65 + cursorPos)).toString(), 1, 0, 2, true);
                            hintTextId = 339;
                            drawText(screenGraphics, texts[282], 76, 48, 1, 2, 5);
                            drawText(screenGraphics, texts[493], 136, 48, 1, 2, 5);
                            int perGroup;
                            // Group size depends on the stage. Stages up to 3 use 4. Stage 4 uses
                            // half of teamCount. Stage 5 uses boardRowLengths for the current group.
                            // Later stages use 8.
                            if (difficultyLevel <= 3) {
                                perGroup = 4;
                            } else if (difficultyLevel < 5) {
                                perGroup = teamCount >> 1;
                            } else if (difficultyLevel == 5) {
                                perGroup = boardRowLengths[boardVariantIndex];
                            } else {
                                perGroup = 8;
                            }
                            for (int line = tableScroll; line < 4 + tableScroll; line++) {
                                int color = 5;
                                int slot;
                                // Slots are numbered group by group: slot = line % perGroup +
                                // perGroup * cursorPos. Example: 4 per group, group 2, line 5
                                // gives slot 9. cursorPos is the group index, also shown as a
                                // letter from 'A' in the label above.
                                if ((slot = line % perGroup + perGroup * cursorPos) % perGroup == cursorCol || slot == mainMenuHighlight && slotMarked) {
                                    screenGraphics.setColor(slot % perGroup == cursorCol ? Integer.MAX_VALUE : 2132310789);
                                    screenGraphics.fillRect(35, 61 + (line - tableScroll) * 14, 134, 11);
                                    color = slot % perGroup == cursorCol ? 4 : 3;
                                }
                                if (slot != selectedCell || frameCount % 10 < 5) {
                                    if (slotTeamIds[slot] != -1) {
                                        drawIconCell(screenGraphics, slotTeamIds[slot], 20, 61 + (line - tableScroll) * 14);
                                    } else {
                                        screenGraphics.setClip(0, 0, W, H);
                                        screenGraphics.setColor(3618872);
                                        screenGraphics.fillRect(20, 61 + (line - tableScroll) * 14, 13, 10);
                                    }
                                    drawFrameOutline(screenGraphics, 20, 61 + (line - tableScroll) * 14);
                                }
                                drawText(screenGraphics, new StringBuffer().append("").append(slotTeamIds[slot] != -1 ? slotTeamNames[slot] : texts[512]).toString(),
                                        76, 64 + (line - tableScroll) * 14 - 1, 2, 2, color);
                                drawText(screenGraphics, new StringBuffer().append("").append(slot == selectedCell ? texts[494] : texts[495]).toString(),
                                        136, 64 + (line - tableScroll) * 14 - 1, 2, 2, color);
                            }
                            if (perGroup != 4 || boardRowLengths[boardVariantIndex] != 4 && difficultyLevel == 5) {
                                drawUnitSprite(88, 84, 36, 0);
                            }
                            if (difficultyLevel != 5) {
                                drawUnitSprite(88, 133, 62, 1);
                            }
                        }
                    } else {
                        screenGraphics.setClip(0, 0, W, H);
                        // The team grid is paged 8 columns at a time, 4 rows by 8 flags per page.
                        // A grid cell of -1 is left empty.
                        int page = gridColumn >> 3;
                        if (needsRedraw) {
                            drawFrame(3, 20, 165, 73, 4, Integer.MAX_VALUE, false, true);
                            drawFrame(3, 20, 165, 73, 4, 8962934);
                            screenGraphics.setColor(8962934);
                            screenGraphics.drawLine(87, 20, 87, 97);
                            for (int side = 0; side < (competitionType == 0 && matchMode != 2 && matchMode != 6 ? 2 : 1); side++) {
                                if (pickingSide == 0 && side == 1) {
                                    screenGraphics.fillRect(158, 25, 13, 10);
                                } else {
                                    drawIconCell(screenGraphics, isUnlocked(sideTeams[side]) ? -1 : sideTeams[side], side == 0 ? 7 : 158, 25);
                                }
                                drawFrameOutline(screenGraphics, side == 0 ? 7 : 158, 25);
                                screenGraphics.setClip(0, 0, W, H);
                                drawText(screenGraphics, pickingSide == 0 && side == 1 ? texts[513] : sideNames[side], side == 0 ? 53 : 123, 25, 2, 2, 4);
                            }
                            drawStatHexagon(statCompareMask, 46, 65, 22, false);
                            if (competitionType == 0) {
                                drawStatPolygon(46, 65, 2, unitStats[0], 0, 1, Integer.MAX_VALUE);
                                if (pickingSide > 0) {
                                    drawStatHexagon(statCompareMask, 128, 65, 22, false);
                                    drawStatPolygon(128, 65, 2, unitStats[1], 0, 2, Integer.MAX_VALUE);
                                }
                            }
                            if (competitionType == 1 || competitionType == 2 || competitionType == 4 || competitionType == 5) {
                                drawStatPolygon(46, 65, 2, unitStats[0], 0, 1, Integer.MAX_VALUE);
                            }
                        }
                        if (needsRedraw) {
                            drawFrame(3, 105, 165, 66, 4, 2003762994, false, true);
                            drawFrame(3, 105, 165, 66, 4, 8962934);
                            Actor.menuUi.sprite.drawClipped(screenGraphics, 3, 0, 3, 101, 0, 0);
                            if (difficultyLevel != 5 && difficultyLevel != 2) {
                                Actor.menuUi.sprite.drawClipped(screenGraphics, 38, 0, 20, 101, 0, 0);
                                Actor.menuUi.sprite.drawClipped(screenGraphics, 39, 0, 145, 101, 0, 0);
                            }
                            // The page caption index falls back to page 0's text for pages past
                            // 11.
                            drawText(screenGraphics, texts[478 + (page > 11 ? 0 : page)], 88, 105, 2, 2, 0);
                        }
                        if (gridPageEnd - gridPageStart > 7) {
                            if (!needsRedraw) {
                                screenGraphics.setColor(14680064);
                                screenGraphics.fillRect(6, 104, 8, 10);
                                screenGraphics.fillRect(162, 104, 8, 10);
                            }
                            drawUnitSprite(88, 105, 81, 2);
                        }
                        if (needsRedraw) {
                            for (int row = 0; row < 4; row++) {
                                for (int col = 0; col < 8; col++) {
                                    short team;
                                    if ((team = cellGrid[row][page * 8 + col]) != -1) {
                                        drawIconCell(screenGraphics, isUnlocked(team) ? -1 : team, 11 + col * 20, 120 + row * 14);
                                        drawFrameOutline(screenGraphics, 11 + col * 20, 120 + row * 14);
                                    }
                                }
                            }
                        }
                        screenGraphics.setClip(0, 0, W, H);
                        screenGraphics.setColor(16777215);
                        for (int side = 0; side < 2; side++) {
                            // selectedCells stores row and column per side at [side*2] and
                            // [side*2+1]. The highlight shows only while the first side's column
                            // lies on the current page.
                            if (pickingSide > side && selectedCells[1] / 8 == gridColumn / 8) {
                                screenGraphics.drawRect(11 + selectedCells[side * 2 + 1] % 8 * 20 - 1, 120 + selectedCells[side * 2] % 8 * 14 - 1, 14, 11);
                                screenGraphics.drawRect(11 + selectedCells[side * 2 + 1] % 8 * 20 - 2, 120 + selectedCells[side * 2] % 8 * 14 - 2, 16, 13);
                            }
                        }
                        int cursorFrames = Actor.menuUi.sprite.getFrameRef(40);
                        // The cursor is hidden on one frame in seven, and only while fewer than
                        // two teams are picked.
                        if (pickingSide < 2 && frameCount % 7 < 6) {
                            Actor.menuUi.sprite.drawClipped(screenGraphics, pickingSide == 0 ? 40 : 42, frameCount % cursorFrames, 11 + gridColumn % 8 * 20 - 2, 119 + gridRow * 14 - 1, 0, 0);
                        }
                    }
                    short hovered = cellGrid[gridRow][gridColumn];
                    if (competitionType == 0 || difficultyLevel == 0) {
                        status = new StringBuffer().append(status).append(sideNames[pickingSide]).append(":").append(texts[501]).toString();
                        for (int i = 0; i < 3; i++) {
                            // Team attributes are 3 signed bytes per team, read as 0..255. A
                            // stored -56 is shown as 200.
                            status = new StringBuffer().append(status)
                                    .append(dataBytes[3 * hovered + i] + (dataBytes[3 * hovered + i] < 0 ? 256 : 0)).append(texts[501])
                                    .append(texts[316 + i]).append(texts[502]).toString();
                        }
                    }
                    String hint;
                    if (gridCursor == 40) {
                        if (isUnlocked(sideTeams[pickingSide])) {
                            hint = new StringBuffer().append(sideNames[pickingSide]).append(texts[445]).append("    ").append(texts[325])
                                    .toString();
                        } else {
                            hint = new StringBuffer().append(status).append(texts[325]).append("   ")
                                    .append(hintTextId != -1 ? texts[hintTextId] : "").toString();
                        }
                    } else if (clearLogo) {
                        hint = new StringBuffer().append(status).append(texts[325]).append("   ")
                                .append(hintTextId != -1 ? texts[hintTextId] : "").toString();
                    } else if (placementShown) {
                        hint = new StringBuffer().append(hintTextId != -1 ? texts[hintTextId] : "").append(status).toString();
                    } else if (difficultyLevel != 5 && difficultyLevel != 2) {
                        hint = new StringBuffer().append(texts[325]).append("   ").append(hintTextId != -1 ? texts[hintTextId] : "")
                                .append(status).toString();
                    } else {
                        hint = texts[324];
                    }
                    drawBox(hint, 0, 178, W, 15, 2132310789);
                    if (needsRedraw) {
                        drawMessage(texts[2], true, true);
                        needsRedraw = false;
                    }
                    handleMenuKeys();
                    updateSecretCode();
                    break;
                }
            case 104:
                {
                    if (needsRedraw) {
                        drawBackground(true, false);
                        if (!inGame) {
                            screenGraphics.setClip(0, 0, W, H);
                            drawBackground();
                        }
                        drawFrame(3, 20, 165, 75, 4, Integer.MAX_VALUE, false, true);
                        drawFrame(3, 20, 165, 75, 4, 8962934);
                        screenGraphics.setColor(8962934);
                        screenGraphics.drawLine(3, 66, 172, 66);
                        screenGraphics.drawLine(86, 20, 86, 99);
                        drawText(screenGraphics, sideNames[Match.userSide], 43, 44, 2, 2, 4);
                        drawText(screenGraphics, sideNames[1 - Match.userSide], 133, 44, 2, 2, 4);
                        drawIconCell(screenGraphics, competitionType == 0 ? sideTeams[Match.userSide] : slotTeamIds[sideTeams[Match.userSide]], 36, 29);
                        drawIconCell(screenGraphics, competitionType == 0 ? sideTeams[1 - Match.userSide] : slotTeamIds[sideTeams[1 - Match.userSide]], 127, 29);
                        drawFrameOutline(screenGraphics, 36, 29);
                        drawFrameOutline(screenGraphics, 127, 29);
                        for (int side = 0; side < 2; side++) {
                            drawText(screenGraphics, texts[134], 88 + (side * 2 - 1) * 43, 55, 1, 2, 4);
                            drawText(screenGraphics, texts[135 + terrainBonus(unitStats[side][6], 6)], 88 + (side * 2 - 1) * 43, 71, 2, 2, 4);
                            drawWrappedText(wrapText(texts[139 + terrainBonus(unitStats[side][7], 7)], 65), 88 + (side * 2 - 1) * 43, 80, 10, 2, 4, -1, false,
                                    true);
                        }
                        screenGraphics.setClip(0, 0, W, H);
                        drawFrame(3, 106, 165, 65, 4, 2003762994, false, true);
                        drawFrame(3, 106, 165, 65, 4, 8962934);
                        screenGraphics.setColor(8962934);
                        screenGraphics.drawLine(86, 106, 86, 175);
                        screenGraphics.drawLine(87, 106, 87, 175);
                        Actor.menuUi.sprite.drawClipped(screenGraphics, 2, 0, 3, 102, 0, 0);
                    }
                    if (!needsRedraw) {
                        screenGraphics.setColor(14680064);
                        screenGraphics.fillRect(6, 105, 8, 10);
                        screenGraphics.fillRect(162, 105, 8, 10);
                        screenGraphics.setColor(0);
                        screenGraphics.fillRect(23, 104, 59, 10);
                        screenGraphics.fillRect(92, 104, 59, 10);
                    }
                    drawUnitSprites(88, 106, 74, 1, 0);
                    // kitChoices holds one kit choice in its halves digit and the other in its
                    // low bit, and mirrored decides which side gets which. Example: 2 shows kit 1
                    // for one side and kit 0 for the other.
                    drawText(screenGraphics, texts[217 + (mirrored ? kitChoices / 2 : kitChoices % 2)], 52, 109, 2, 18, 0);
                    drawText(screenGraphics, texts[217 + (mirrored ? kitChoices % 2 : kitChoices / 2)], 124, 109, 2, 18, 0);
                    // The shadow is centred on each figure at x 48 and x 128, with its bottom edge at y 165.
                    directGraphics.drawPixels(shadowImage.pixels, true, 0, shadowImage.width, 48 - (shadowImage.width >> 1), 160 - shadowImage.height + 5, shadowImage.width, shadowImage.height,
                            0, DirectGraphics.TYPE_USHORT_4444_ARGB);
                    directGraphics.drawPixels(shadowImage.pixels, true, 0, shadowImage.width, 128 - (shadowImage.width >> 1), 160 - shadowImage.height + 5, shadowImage.width, shadowImage.height,
                            0, DirectGraphics.TYPE_USHORT_4444_ARGB);
                    screenGraphics.setClip(0, 0, W, H);
                    Actor.mascot.active = true;
                    Actor.mascot.update();
                    Actor.mascot.setAnimation(285, false);
                    // The same mascot is drawn twice, the second one mirrored, coloured for the
                    // user side and then the opponent side.
                    Actor.mascot.sprite.drawAt(screenGraphics, 48, 160, Actor.mascot.flipX, Actor.mascot.flipY, Actor.mascot.frame, Match.userSide);
                    Actor.mascot.sprite.drawAt(screenGraphics, 128, 160, !Actor.mascot.flipX, Actor.mascot.flipY, Actor.mascot.frame, Match.opponentSide);
                    drawBox(new StringBuffer().append(texts[16]).append(" - ").append(texts[14]).toString(), 0, 178, W, 15,
                            2132310789);
                    if (needsRedraw) {
                        needsRedraw = false;
                        drawMessage(texts[3], true, true);
                    }
                    handleMenuKeys();
                    break;
                }
            case 105:
                {
                    int[] markerX = new int[3];
                    int[] markerY = new int[3];
                    int markerCount = -1;
                    if (needsRedraw) {
                        screenGraphics.setClip(0, 0, W, H);
                        drawBackground();
                        drawFrame(5, 31, 164, 56, 4, Integer.MAX_VALUE, false, true);
                        drawFrame(5, 31, 164, 56, 4, 8962934);
                        measureTextWidth(sideNames[0], 1);
                        drawText(screenGraphics, sideNames[0], 44, 35, 1, 2, 4);
                        screenGraphics.setColor(8962934);
                        screenGraphics.fillRect(84, 31, 1, 60);
                        screenGraphics.fillRect(84, 60, 89, 4);
                        directGraphics.drawPixels(shadowImage.pixels, true, 0, shadowImage.width, 17, 59 - shadowImage.height / 2 + 10, shadowImage.width, shadowImage.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
                        // The pitch outline is scaled by 320/256 wide and 281/256 high. Example: a
                        // 40 px wide shadow gives a 50 px outline, re-centred on it.
                        int scaledWidth = shadowImage.width * 320 >> 8;
                        int scaledHeight = shadowImage.height * 281 >> 8;
                        drawPitchOutline(17 - (scaledWidth - shadowImage.width) / 2, 59 - scaledHeight + shadowImage.height / 2 + 10, scaledWidth, scaledHeight);
                        for (int i = 0; i < 11; i++) {
                            Footballer player;
                            int position = (player = Match.teams[0].players[i]).position;
                            // posX is halved around -16 before projection, and both axes are
                            // scaled by 32.
                            project(-((-16 + (player.homeX + 16) / 2) << 5), player.homeY << 5);
                            if (Match.home.players[i].status == 0) {
                                if (position != 3) {
                                    drawMarker(projectedX - 3, projectedY - 3, position, false);
                                } else {
                                    // Players with position 3 are collected here to be drawn last,
                                    // and the arrays hold three of them. markerCount starts at -1,
                                    // so it ends as the count minus one.
                                    markerCount++;
                                    markerX[markerCount] = projectedX;
                                    markerY[markerCount] = projectedY;
                                }
                            }
                        }
                        // If the last two collected markers lie within 6 px horizontally, each
                        // moves 1 px apart so both stay visible.
                        if (markerCount > 0 && Math.abs(markerX[markerCount] - markerX[markerCount - 1]) < 6) {
                            int shift = markerX[markerCount] > markerX[markerCount - 1] ? 1 : -1;
                            markerX[markerCount] += shift;
                            markerX[markerCount - 1] -= shift;
                        }
                        for (; markerCount >= 0; markerCount--) {
                            drawMarker(markerX[markerCount] - 3, markerY[markerCount] - 2, 3, false);
                        }
                        drawFrame(5, 106, 164, 62, 4, 2003762994, false, true);
                        drawFrame(5, 106, 164, 62, 4, 8962934);
                    }
                    for (int row = 0; row < 2; row++) {
                        if (needsRedraw || row == cursorPos) {
                            int rowY = 124 + 28 * row;
                            if (needsRedraw) {
                                if (row == cursorPos) {
                                    Actor.menuUi.sprite.drawClipped(screenGraphics, 5, 0, 13, rowY, 0, 0);
                                } else {
                                    Actor.menuUi.sprite.drawClipped(screenGraphics, 13, 0, 13, rowY, 0, 0);
                                }
                            }
                            if (row == cursorPos) {
                                screenGraphics.setColor(14680064);
                                screenGraphics.fillRect(29, rowY + fontMetrics[1] / 2 - 2, 8, 10);
                                screenGraphics.fillRect(140, rowY + fontMetrics[1] / 2 - 2, 8, 10);
                                drawUnitSprites(90, rowY + fontMetrics[1] / 2 - 1, 52, 1, 0);
                            }
                            if (needsRedraw) {
                                drawText(screenGraphics, texts[row == 0 ? 12 : 13], 88, 119 + row * 29 - 7, 1, 2, 5);
                                drawText(screenGraphics, row == 0 ? formationNames[0] : texts[221 + tacticPreset], 88, 132 + row * 28, 1, 18, 0);
                            }
                        }
                    }
                    if (needsRedraw) {
                        drawRatingBar(92, 50, 1, attackSlider);
                        drawText(screenGraphics, texts[219], 127, 37, 1, 2, 4);
                        // Ratings are shown times ten. A rating of 7 reads 70.
                        drawText(screenGraphics, new StringBuffer().append("").append(attackSlider * 10).toString(), 161, 48, 1, 2, 4);
                        drawRatingBar(92, 79, 0, defenceSlider);
                        drawText(screenGraphics, texts[220], 127, 66, 1, 2, 4);
                        drawText(screenGraphics, new StringBuffer().append("").append(defenceSlider * 10).toString(), 161, 77, 1, 2, 4);
                        drawMessage(texts[229], true, !inGame);
                    }
                    drawBox(new StringBuffer().append(texts[18])
                            .append(inGame ? "" : new StringBuffer().append(" - ").append(texts[14]).toString()).toString(),
                            0, 178, W, 15, 2132310789);
                    if (needsRedraw) {
                        needsRedraw = false;
                    }
                    handleMenuKeys();
                    break;
                }
            case 106:
                hintTextId = -1;
                if (soundPlayer != null) {
                    soundPlayer.stop();
                }
                if (needsRedraw) {
                    drawBackground(true, false);
                    screenGraphics.setClip(0, 0, W, H);
                } else {
                    screenGraphics.setClip(3, 74, 175, 98);
                }
                drawBackground();
                screenGraphics.setClip(0, 0, W, H);
                drawFrame(3, 74, 165, 94, 4, 2003762994, false, true);
                drawFrame(3, 74, 165, 94, 4, 8962934);
                if (!matchFinished) {
                    hintTextId = 338;
                }
                if (detailsShown) {
                    Actor.menuUi.sprite.drawClipped(screenGraphics, 3, 0, 3, 56, 0, 0);
                    drawText(screenGraphics, sideNames[loadedSizeIndex], 88, 59, 1, 2, 0);
                    drawSideFlag(loadedSizeIndex, 10, 59);
                    screenGraphics.setColor(0);
                    screenGraphics.setClip(9, 58, 15, 12);
                    screenGraphics.drawRect(9, 58, 14, 11);
                    drawUnitSprites(98, 60, 62, 4, 0);
                    // The rows are the 11 starters plus the substitutes used: 14 minus the
                    // substitutes left. With 2 substitutes left, 12 rows are shown.
                    int rows = 14 - substitutesLeft[loadedSizeIndex];
                    // The list holds at y 88 for 60 frames, then scrolls up one pixel per frame.
                    // It restarts from the bottom of the panel once its last row passes above y
                    // 76.
                    scrollFrames++;
                    if (scrollFrames < 60) {
                        scrollY = 88;
                    } else {
                        scrollY--;
                        if (scrollY + rows * 13 < 76) {
                            scrollY = 168 - fontMetrics[2] - 2;
                        }
                    }
                    byte[] order = new byte[21];
                    for (int i = 0; i < 21; i++) {
                        order[i] = (byte) i;
                    }
                    for (int i = 0; i < 3; i++) {
                        if (substitutions[loadedSizeIndex * 6 + i] != -1) {
                            byte swap = order[substitutions[loadedSizeIndex * 6 + i]];
                            order[substitutions[loadedSizeIndex * 6 + i]] = order[substitutions[loadedSizeIndex * 6 + i + 3]];
                            order[substitutions[loadedSizeIndex * 6 + i + 3]] = swap;
                        }
                    }
                    int best = 0;
                    int bestRating = 0;
                    int leader;
                    if (Match.home.goals >= Match.away.goals) {
                        leader = 0;
                    } else {
                        leader = 1;
                    }
                    for (int i = 0; i < rows; i++) {
                        // The best-rated row uses >=, so on a tie the later row wins. Rows 11 and
                        // up all share emptySlots. Ratings come from the leading team (the home
                        // team on a draw), and the marker is drawn only when that team is the one
                        // listed.
                        if ((i < 11 ? Match.teams[leader].players[i].rating : emptySlots) >= bestRating) {
                            bestRating = i < 11 ? Match.teams[leader].players[i].rating : emptySlots;
                            best = i;
                        }
                    }
                    for (int i = 0; i < rows; i++) {
                        if (scrollY + i * 13 >= 84 && scrollY + i * 13 <= 168 - fontMetrics[2] - 2) {
                            if (i == best && leader == loadedSizeIndex) {
                                Actor.menuUi.sprite.drawClipped(screenGraphics, 37, 0, 16, scrollY + i * 13 + 2, 0, 0);
                            }
                            drawText(screenGraphics, new StringBuffer().append("").append(i + 1).toString(), 28, scrollY + i * 13 + 3, 2, 1, 5);
                            drawText(screenGraphics, i < 11 ? texts[262 + Match.teams[loadedSizeIndex].players[i].position] : texts[508], 48, scrollY + i * 13 + 3, 2, 1, 5);
                            // substitutions holds six bytes per side. Entries 0..2 pair with
                            // entries 3..5, and -1 marks an unused pair. Substitute rows 11..13
                            // take the player index from entries 0..2.
                            drawText(screenGraphics, playerNames[loadedSizeIndex][i < 11 ? i : substitutions[loadedSizeIndex * 6 + i - 11]], 98, scrollY + i * 13 + 3, 2, 2, 5);
                            drawText(screenGraphics, new StringBuffer().append("").append(i < 11 ? Match.teams[loadedSizeIndex].players[i].rating : emptySlots).append(texts[509])
                                    .toString(), 148, scrollY + i * 13 + 3, 2, 4, 5);
                        }
                    }
                } else {
                    int ownTeam = competitionType == 0 ? sideTeams[Match.userSide] : slotTeamIds[sideTeams[Match.userSide]];
                    if (needsRedraw) {
                        Actor.menuUi.sprite.drawClipped(screenGraphics, 6, 0, 0, 52, 0, 0);
                        // In a match the menus' flag sheets are not loaded, and loading kept the two
                        // names by side: each side's flag and name are found by its side
                        if (teamIcons0 != null) {
                            drawIconCell(screenGraphics, ownTeam, 45, 55);
                        } else {
                            drawSideFlag(Match.userSide, 45, 55);
                            ownTeam = Match.userSide;
                        }
                        drawText(screenGraphics, teamNames[ownTeam], 21, 55 + fontLeading[1] - 1, 1, 2, 0);
                        int opponent = competitionType == 0 ? sideTeams[Match.opponentSide] : slotTeamIds[sideTeams[Match.opponentSide]];
                        if (teamIcons0 != null) {
                            drawIconCell(screenGraphics, opponent, 116, 55);
                        } else {
                            drawSideFlag(Match.opponentSide, 116, 55);
                            opponent = Match.opponentSide;
                        }
                        drawText(screenGraphics, teamNames[opponent], 153, 55 + fontLeading[1] - 1, 1, 2, 0);
                        drawText(screenGraphics, new StringBuffer().append("").append(mirrored ? Match.home.goals : Match.away.goals).append(texts[505])
                                .append(mirrored ? Match.away.goals : Match.home.goals).toString(), 87, 65 + fontLeading[0] + 1, 0, 10, 0);
                    }
                    int lines;
                    // This sets the scroll length. period 100 shows only the 10 stat lines. A
                    // goal total over 100 pins the length at 110 lines. Otherwise each event adds
                    // one line ahead of the stats.
                    if (period == 100) {
                        lines = 10;
                    } else if (Match.home.goals + Match.away.goals > 100) {
                        lines = 110;
                    } else {
                        lines = 10 + eventCount;
                    }
                    // Once the match is finished, the 10 stat lines are dropped and only the
                    // events scroll.
                    if (matchFinished) {
                        lines -= 10;
                    }
                    int eventLines = eventCount;
                    scrollFrames++;
                    if (scrollFrames < 60) {
                        scrollY = 86;
                    } else {
                        scrollY--;
                        if (scrollY + lines * 13 < 76) {
                            scrollY = 168 - fontMetrics[2] - 2;
                        }
                    }
                    for (int line = 0; line < lines; line++) {
                        // Lines below eventLines are events. The rest map to stat rows, with
                        // statIndex = line - eventLines.
                        int statIndex = line - eventLines;
                        if (scrollY + line * 13 >= 84 && scrollY + line * 13 <= 168 - fontMetrics[2] - 2) {
                            String text = texts[306 + statIndex];
                            screenGraphics.setColor(Integer.MAX_VALUE);
                            screenGraphics.fillRect(7, scrollY + line * 13 - 1, 161, 9);
                            if (line < eventLines) {
                                text = "";
                                // Each event takes 6 bytes. A side-0 player is found by matching
                                // the shirt number at byte 15 of each 20-byte player record. A
                                // side-1 player is indexed directly.
                                if (goalLog[line * 6 + 2] == 0) {
                                    for (int p = 0; p < 21; p++) {
                                        if (goalLog[line * 6 + 1] == playerData[0 + p * 20 + 15]) {
                                            text = new StringBuffer().append(text).append(playerNames[0][p]).append(" ")
                                                    .toString();
                                            break;
                                        }
                                    }
                                } else {
                                    text = new StringBuffer().append(text).append(playerNames[1][goalLog[line * 6 + 1]]).append(" ")
                                            .toString();
                                }
                                // A minute of -2 prints no time. -1 prints 120' followed by
                                // texts[255].
                                if (goalLog[line * 6 + 3] != -2) {
                                    if (goalLog[line * 6 + 3] == -1) {
                                        text = new StringBuffer().append(text).append(" 120'").toString();
                                    } else {
                                        text = new StringBuffer().append(text).append(" ").append(goalLog[line * 6 + 3])
                                                .append("'").toString();
                                    }
                                }
                                if (goalLog[line * 6 + 3] == -1) {
                                    text = new StringBuffer().append(text).append(" ").append(texts[255]).toString();
                                }
                                if (goalLog[line * 6] != goalLog[line * 6 + 2]) {
                                    text = new StringBuffer().append(text).append(" ").append(texts[471]).append(" ")
                                            .toString();
                                }
                            }
                            if (line > eventLines - 1) {
                                int ownValue = matchStats[Match.userSide][statIndex];
                                int opponentValue = matchStats[Match.opponentSide][statIndex];
                                // Stats 8 and 9 are percentages of stats 10 and 11. Example: 3 of
                                // 4 gives 75%. A zero denominator shows 0 instead of dividing.
                                if (statIndex == 8 || statIndex == 9) {
                                    ownValue = matchStats[Match.userSide][statIndex + 2] == 0 ? 0 : 100 * matchStats[Match.userSide][statIndex] / matchStats[Match.userSide][statIndex + 2];
                                    opponentValue = matchStats[Match.opponentSide][statIndex + 2] == 0 ? 0 : 100 * matchStats[Match.opponentSide][statIndex] / matchStats[Match.opponentSide][statIndex + 2];
                                }
                                // The larger of the two values is drawn in colour 1. On a tie both
                                // sides use colour 4.
                                drawText(screenGraphics, new StringBuffer().append("").append(ownValue).append(statIndex > 7 ? "%" : " ").toString(), 18,
                                        scrollY + line * 13, 2, 1, ownValue > opponentValue ? 1 : 4);
                                drawText(screenGraphics, new StringBuffer().append("").append(opponentValue).append(statIndex > 7 ? "%" : " ").toString(),
                                        158, scrollY + line * 13, 2, 4, ownValue < opponentValue ? 1 : 4);
                            }
                            drawText(screenGraphics, text, 88, scrollY + line * 13, 2, 2, 4);
                        }
                    }
                }
                drawBox(texts[hintTextId != -1 ? hintTextId : 14], 0, 178, W, 15, 2132310789);
                if (needsRedraw) {
                    drawMessage(texts[8], false, true);
                }
                // This is cleared unconditionally, because both branches above have already drawn
                // the full view.
                needsRedraw = false;
                handleMenuKeys();
                break;
            case 107:
                replayReset = true;
                // This restarts the replay from its first recorded tick and makes sure both
                // runners are back in animation 0.
                replayCursor = replayStart;
                handleState(50);
                if (Actor.leftRunner.anim != 0) {
                    Actor.leftRunner.setAnimation(0, false);
                }
                if (Actor.rightRunner.anim != 0) {
                    Actor.rightRunner.setAnimation(0, false);
                }
                break;
            case 108:
                if (needsRedraw) {
                    drawBackground(true, false);
                    needsRedraw = false;
                }
                if (!inGame) {
                    screenGraphics.setClip(0, 0, W, H);
                    drawBackground();
                }
                menuItems = new int[]{227, 228, 229, 0};
                drawMenuItems(screenGraphics, 28, 66, 4, cursorPos, menuItems, 0, false);
                drawMessage(texts[11], true, true);
                handleMenuKeys();
                break;
            case 109:
                if (needsRedraw) {
                    drawBackground(true, false);
                    if (!inGame) {
                        screenGraphics.setClip(0, 0, W, H);
                        drawBackground();
                    }
                }
                statCompareMask = 0;
                drawLineupScreen();
                if (needsRedraw) {
                    drawMessage(texts[10], true, true);
                    needsRedraw = false;
                }
                handleMenuKeys();
                break;
            case 110:
            case 144:
                drawBackground(true, false);
                if (!inGame) {
                    screenGraphics.setClip(0, 0, W, H);
                    drawBackground();
                }
                drawFrame(7, 103, 162, 70, 4, 2003762994, false, true);
                drawFrame(7, 103, 162, 70, 4, 8962934);
                if (currentState == 110) {
                    if (cursorPos == 0) {
                        drawText(screenGraphics, texts[294 + (difficultyLevel >= 4 && difficultyLevel <= 5 ? 1 : 0) * 2], 88, 113, 2, 2, 5);
                        drawText(screenGraphics, texts[298], 88, 131, 2, 2, 5);
                        drawTextLine(wrapText(isSpecial ? texts[304] : texts[299], 142), 88, 149, 9, 1, 2, 5, -1);
                    } else if (resumePending && (currentRound >= 0 && !isSpecial || isSpecial && difficultyLevel == finalStage && boardVariantIndex == boardVariantA)) {
                        // The qualified team's kit is prepared right after its flag is drawn,
                        // before the name.
                        drawIconCell(screenGraphics, slotTeamIds[sideTeams[0]], 55, 122 + fontMetrics[2] - fontLeading[2] - 10);
                        loadUnitSlot(0, slotTeamIds[sideTeams[0]], 0);
                        drawText(screenGraphics, sideNames[0], 84, 122, 2, 1, 5);
                    } else {
                        drawTextLine(wrapText(texts[295 + (difficultyLevel >= 4 && difficultyLevel <= 5 ? 1 : 0) * 2], 142), 88, 123, 9, 1, 2, 5, -1);
                    }
                    menuItems = new int[]{237, 238};
                    drawMessage(texts[238], true, currentRound != -1 && resumePending || cursorPos == 0);
                } else {
                    drawMessage(texts[40], true, true);
                    menuItems = new int[]{24, 25};
                    drawTextLine(wrapText(texts[303], 142), 88, 113, 9, 1, 2, 5, -1);
                }
                // needsRedraw is forced true every frame, so the list and panels are fully
                // repainted over the background redrawn above.
                needsRedraw = true;
                drawMenuItems(screenGraphics, 30, 56, 2, cursorPos, menuItems, 0, false);
                handleMenuKeys();
                break;
            case 111:
            case 122:
                handleMenuKeys();
                break;
            case 112:
                {
                    if (needsRedraw) {
                        screenGraphics.setClip(0, 0, W, H);
                    } else {
                        screenGraphics.setClip(20, 63, 140, 86);
                    }
                    drawBackground();
                    popupTicks++;
                    // The text sways up to 2 px either way. It moves to the next step every 4
                    // ticks, giving a 32-tick cycle.
                    byte[] wobble = {0, 1, 2, 1, 0, -1, -2, -1};
                    if (needsRedraw) {
                        drawMessage(texts[278], false, true);
                    }
                    needsRedraw = false;
                    drawFrame(20, 63, 136, 82, 4, Integer.MAX_VALUE, false, true);
                    drawFrame(20, 63, 136, 82, 4, 8962934);
                    drawTextLine(new StringBuffer().append(texts[514]).append(texts[47 + difficultyLevel - 1]).append(texts[515]).toString(),
                            88 + wobble[popupTicks / 4 % 8], 74, 20, 1, 2, 4, -1);
                    handleMenuKeys();
                    break;
                }
            case 113:
                screenGraphics.setClip(0, 0, W, H);
                if (needsRedraw) {
                    drawBackground(true, false);
                    needsRedraw = false;
                }
                drawBackground();
                if (canScrollUp && rivalReady) {
                    String message;
                    countLines(message = wrapText(texts[389], 120));
                    drawFrame(20, 63, 136, 107, 4, Integer.MAX_VALUE, false, true);
                    drawFrame(20, 63, 136, 107, 4, 8962934);
                    drawLabelButton(9, 66, texts[277], 1, 0, 2, false);
                    drawWrappedText(message, 88, 128 - countLines(message) * fontMetrics[2] / 2 + 11, fontMetrics[2], 2, 4, -1, false, true);
                    screenGraphics.setClip(0, 0, W, H);
                    loadUnitSlot(1, opponentTeamId, 0);
                    // The width counts the name plus the 13 px flag and gaps, so flag and name are
                    // centred together.
                    int nameWidth = measureTextWidth(sideNames[1], 2) + 13 + 4 + 2 + 6;
                    drawText(screenGraphics, sideNames[1], (W + nameWidth >> 1) - 2, 95, 2, 20, 2);
                    drawSelectionBox(screenGraphics, opponentTeamId, (W - nameWidth >> 1) + 4, 90);
                } else {
                    drawTrophyWon();
                }
                drawMessage(texts[125], false, true);
                handleMenuKeys();
                break;
            case 114:
            case 126:
                if (needsRedraw) {
                    drawBackground(true, false);
                    screenGraphics.setClip(0, 0, W, H);
                } else {
                    screenGraphics.setClip(4, 25, 172, 123);
                }
                drawBackground();
                hintTextId = -1;
                // Pending results take priority. Next comes the league table, from round 3 on,
                // never for type 2 or state 126, and for type 4 only from round 18. The schedule
                // is the fallback.
                if (pendingResults > 0 && (currentRound > 0 || doubleMove)) {
                    drawRankingPanel();
                } else if (currentRound >= 3 && competitionType != 2 && currentState != 126 && (competitionType != 4 || currentRound >= 18)) {
                    screenGraphics.setClip(4, 142, 166, 29);
                    drawBackground();
                    drawBracket();
                } else {
                    drawStandings();
                }
                drawBox(new StringBuffer().append(texts[14]).append("   ").append(hintTextId != -1 ? texts[hintTextId] : "").toString(), 0, 178,
                        W, 15, 2132310789);
                if (needsRedraw) {
                    drawMessage(texts[5 + (difficultyLevel >= 3 && difficultyLevel <= 5 ? 2 : 0)], currentState == 114, true);
                }
                needsRedraw = false;
                handleMenuKeys();
                break;
            case 115:
                if (needsRedraw) {
                    drawBackground(true, false);
                    screenGraphics.setClip(0, 0, W, H);
                } else {
                    screenGraphics.setClip(4, 35, 166, 107);
                }
                drawBackground();
                if (competitionType != 1 && competitionType != 2) {
                    drawBottomList();
                } else {
                    drawTopList();
                }
                drawBox(texts[14], 0, 178, W, 15, 2132310789);
                if (needsRedraw) {
                    drawMessage(texts[9], false, true);
                }
                needsRedraw = false;
                handleMenuKeys();
                break;
            case 116:
                if (needsRedraw) {
                    screenGraphics.setClip(0, 0, W, H);
                } else {
                    screenGraphics.setClip(4, 35, 172, 107);
                }
                drawBackground();
                drawBackground(true, false);
                if (competitionType != 1 && competitionType != 2) {
                    drawBottomList();
                } else {
                    drawTopList();
                }
                if (needsRedraw) {
                    drawMessage(texts[6 + (difficultyLevel >= 3 && difficultyLevel <= 5 ? 1 : 0)], true, true);
                }
                needsRedraw = false;
                handleMenuKeys();
                break;
            case 119:
                if (needsRedraw) {
                    drawBackground(true, false);
                    if (!inGame) {
                        screenGraphics.setClip(0, 0, W, H);
                    }
                    drawBackground();
                    drawMessage(texts[35], true, false);
                    needsRedraw = false;
                } else {
                    screenGraphics.setClip(5, 27, 167, 154);
                    drawBackground();
                }
                drawScrollingText(texts[359]);
                handleMenuKeys();
                break;
            case 120:
                {
                    if (needsRedraw) {
                        drawBackground(!inGame, inGame);
                        renderOverlay();
                        screenGraphics.setClip(0, 0, W, H);
                        drawBackground();
                    }
                    int compact = matchMode != 2 && matchMode != 6 ? 0 : 1;
                    int rows;
                    // Rows: 7 outside a match, 5 in a match, and 2 in the compact modes 2 and 6.
                    // Item ids run from 120, or from 123 in compact mode.
                    menuItems = new int[rows = inGame ? compact != 0 ? 2 : 5 : 7];
                    for (int i = 0; i < rows; i++) {
                        menuItems[i] = 120 + i + (compact != 0 ? 3 : 0);
                    }
                    // The panel centres on y 91. Seven rows give top = 91 - 56 = 35.
                    int top = 91 - rows * 16 / 2;
                    if (needsRedraw) {
                        drawFrame(8, top, 155, rows * 16 + 9, 4, Integer.MAX_VALUE, false, true);
                        drawFrame(8, top, 155, rows * 16 + 9, 4, 8962934);
                    }
                    for (int row = 0; row < rows; row++) {
                        if (needsRedraw || row == cursorPos) {
                            int rowY = top + 7 + row * 16;
                            if (needsRedraw) {
                                if (row == cursorPos) {
                                    // The first four rows (one in compact mode) are on/off toggles
                                    // drawn with arrow frames. The remaining rows are plain
                                    // entries.
                                    if (row < (compact != 0 ? 1 : 4)) {
                                        Actor.menuUi.sprite.drawClipped(screenGraphics, 4, 0, 13, rowY, 0, 0);
                                    } else {
                                        Actor.menuUi.sprite.drawClipped(screenGraphics, 8, 0, 13, rowY, 0, 0);
                                    }
                                } else if (row < (compact != 0 ? 1 : 4)) {
                                    Actor.menuUi.sprite.drawClipped(screenGraphics, 12, 0, 13, rowY, 0, 0);
                                } else {
                                    Actor.menuUi.sprite.drawClipped(screenGraphics, 14, 0, 13, rowY, 0, 0);
                                }
                            }
                            if (row < (compact != 0 ? 1 : 4) && row == cursorPos) {
                                screenGraphics.setColor(14680064);
                                screenGraphics.fillRect(86, rowY + 3, 6, 10);
                                screenGraphics.fillRect(160, rowY + 3, 6, 10);
                                drawUnitSprites(126, rowY + 4, 34, 1, 0);
                            }
                            rowY += 8;
                            if (needsRedraw) {
                                drawText(screenGraphics, texts[menuItems[row]], 15, rowY, 1, 17, row == cursorPos ? 2 : 3);
                                if (row < (compact != 0 ? 1 : 4)) {
                                    // In compact mode row 0 shows musicEnabled. Otherwise it shows
                                    // creditsSkipped, and row 3 shows musicEnabled.
                                    int enabled = row == 0 && (compact != 0 ? musicEnabled : creditsSkipped) || row == 1 && markersEnabled || row == 2 && radarEnabled
                                            || row == 3 && musicEnabled ? 1 : 0;
                                    drawText(screenGraphics, texts[291 + (enabled != 0 ? 0 : 1)], 125, rowY + 1, 1, 18, 0);
                                }
                            }
                        }
                    }
                    if (needsRedraw) {
                        needsRedraw = false;
                        // The header's last flag is true only when the cursor is on a non-toggle
                        // row.
                        drawMessage(texts[33], true, cursorPos > (compact != 0 ? 0 : 3) + 0);
                    }
                    handleMenuKeys();
                    break;
                }
            case 121:
                drawBackground(!inGame, inGame);
                needsRedraw = false;
                if (!inGame) {
                    screenGraphics.setClip(0, 0, W, H);
                }
                drawBackground();
                drawMessage(texts[124], true, false);
                drawScrollingText(texts[388]);
                handleMenuKeys();
                break;
            case 123:
                {
                    screenGraphics.setClip(0, 0, W, H);
                    // A short help box is 132 px high and a detailed one is 170 px. Centring with
                    // (208 - h) >> 1 puts a 132 px box at y 38.
                    int boxHeight = !canScrollDown && !dirtyFlag ? 132 : 170;
                    if (needsRedraw) {
                        scrollY = 0;
                        scrollFrames = 0;
                        needsRedraw = false;
                    }
                    drawBackground(true, false);
                    drawBackground();
                    if (competitionType == 5) {
                        drawFrame(10, 20, 156, 163, 4, 2003762994, false, true);
                        drawFrame(10, 20, 156, 163, 4, 8962934);
                        screenGraphics.setClip(10, 25, 156, 158);
                    } else {
                        drawFrame(10, H - boxHeight >> 1, 156, boxHeight, 4, 2003762994, false, true);
                        drawFrame(10, H - boxHeight >> 1, 156, boxHeight, 4, 8962934);
                    }
                    if (!canScrollDown && !dirtyFlag) {
                        // Short help is centred on y 104 by half its line count.
                        int textY = 104 - countLines(texts[345 + helpTopic]) / 2 * fontMetrics[2];
                        drawWrappedText(texts[345 + helpTopic], 88, textY, fontMetrics[2], 2, 5, -1, false, true);
                    } else if (competitionType == 5) {
                        String helpText = texts[345 + helpTopic + labelIndex()];
                        int textY = 20 + 2 * fontMetrics[2];
                        int scroll;
                        // Help text holds for 60 frames, then scrolls one pixel per frame. It
                        // restarts at 143 once the text has passed above y 20 at 12 px per line.
                        if (++scrollFrames > 60) {
                            scroll = scrollY;
                            scrollY = scroll - 1;
                        } else {
                            scroll = 0;
                        }
                        int lineCount = drawWrappedText(helpText, 20, textY + scroll, fontMetrics[2], 1, 5, -1, false, true);
                        if (scrollY + lineCount * 12 < 20) {
                            scrollY = 143;
                        }
                    } else {
                        drawWrappedText(texts[345 + helpTopic + labelIndex()], 28, (H - boxHeight >> 1) - 5, fontMetrics[2], 1, 5, -1, false, true);
                    }
                    drawMessage(texts[342 + (!canScrollDown && !dirtyFlag ? 0 : 1)], true, true);
                    if (isPressed(8448)) {
                        // Confirming short help goes to state 122; detailed help returns to the
                        // options in state 102.
                        handleState(!canScrollDown && !dirtyFlag ? 122 : 102);
                        break;
                    }
                    if (isPressed(4096)) {
                        handleState(optionsReturnState);
                    }
                    break;
                }
            case 124:
                if (replayMenu) {
                    redrawReplayRecord();
                    drawBackground(true, true);
                } else if (needsRedraw) {
                    drawBackground(!inGame, inGame);
                    renderOverlay();
                    if (!inGame) {
                        drawBackground();
                    }
                }
                menuItems = new int[]{275, 276};
                // needsRedraw is forced true so the list is fully drawn each frame and the header
                // below is drawn too.
                needsRedraw = true;
                drawMenuItems(screenGraphics, 28, 66, 2, cursorPos, menuItems, 0, false);
                if (needsRedraw) {
                    drawMessage(texts[235 + pendingChoice], false, true);
                    needsRedraw = false;
                }
                handleMenuKeys();
                break;
            case 125:
                {
                    int textIndex = 0;
                    // This maps the award index to its label index: 0→0, 1→3, 2→1, 3→2, 4→4,
                    // 5..9→8..12, 10..11→6..7. Label indices above 7 read from texts[482] onward,
                    // the rest from texts[47].
                    switch (awardIndex) {
                        case 0:
                            textIndex = awardIndex;
                            break;
                        case 1:
                            textIndex = awardIndex + 2;
                            break;
                        case 2:
                        case 3:
                            textIndex = awardIndex - 1;
                            break;
                        case 4:
                            textIndex = awardIndex;
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            textIndex = awardIndex + 3;
                            break;
                        case 10:
                        case 11:
                            textIndex = awardIndex - 4;
                            break;
                        default:
                            break;
                    }
                    screenGraphics.setClip(0, 0, W, H);
                    if (needsRedraw) {
                        drawBackground(true, false);
                        drawBackground();
                        drawFrame(8, 36, 160, 116, 4, Integer.MAX_VALUE, false, true);
                        drawFrame(8, 36, 160, 116, 4, 8962934);
                    }
                    scrollY = 36;
                    // trophySlots takes 3 bytes per award. Byte 0 equal to 1 means unlocked, and
                    // bytes 1..2 hold a little-endian team id: 0x2C, 0x01 gives 300.
                    int locked = trophySlots[awardIndex * 3] == 1 ? 0 : 1;
                    int teamId = trophySlots[awardIndex * 3 + 1] & 0xff | trophySlots[awardIndex * 3 + 2] << 8 & 0xff00;
                    if (locked == 1) {
                        screenGraphics.setColor(16777215);
                        drawTextLine(wrapText(texts[293], 144), 88, 46, 10, 1, 2, 4, -1);
                    } else {
                        loadUnitSlot(0, teamId, 0);
                        String winner = new StringBuffer().append(sideNames[0]).append(" ").append(texts[132]).toString();
                        drawIconCell(screenGraphics, teamId, 81, 46);
                        drawText(screenGraphics, winner, 88, 60, 1, 2, 4);
                    }
                    drawPlayerSprite(menuIcons[awardIndex], locked);
                    drawLabelButton(3, 154, texts[textIndex > 7 ? 482 + (textIndex - 8) : 47 + textIndex], 2, 0, 2, true);
                    drawUnitSprites(88, 158, 62, 1, 0);
                    if (needsRedraw) {
                        needsRedraw = false;
                        drawMessage(texts[125], true, false);
                    }
                    // Changing the award forces a full redraw, since the panel is otherwise
                    // painted only once.
                    if (isPressed(64) || isPressed(4)) {
                        needsRedraw = true;
                        awardIndex = stepWrapped(64, 4, awardIndex, 12);
                    }
                    handleMenuKeys();
                    break;
                }
            case 129:
                {
                    // Submenu types other than 0, 1 and 9 keep whatever menuItems the previous
                    // screen left.
                    switch (competitionMenu) {
                        case 0:
                            menuItems = new int[]{47, 50, 48, 49};
                            break;
                        case 1:
                            menuItems = new int[]{51, 52};
                            break;
                        case 9:
                            menuItems = new int[]{53, 54};
                            break;
                        default:
                            break;
                    }
                    if (needsRedraw) {
                        drawBackground(true, false);
                        screenGraphics.setClip(0, 0, W, H);
                        drawBackground();
                        drawMessage(texts[28 + competitionMenu], true, true);
                        drawMenuItems(screenGraphics, 24, 69, menuItems.length, cursorPos, menuItems, 0, false);
                    }
                    drawBox(texts[15], 0, 178, W, 15, 2132310789);
                    if (needsRedraw) {
                        needsRedraw = false;
                    }
                    handleMenuKeys();
                    break;
                }
            case 131:
                if (needsRedraw) {
                    drawBackground(!inGame, inGame);
                    if (!inGame) {
                        drawBackground();
                    }
                    drawMessage(texts[32], true, true);
                }
                menuItems = new int[]{127, 128, 129};
                drawMenuItems(screenGraphics, 24, 69, 3, cursorPos, menuItems, 0, false);
                handleMenuKeys();
                cursorPos = stepWrapped(1, 16, cursorPos, 3);
                break;
            case 132:
                {
                    if (resourcesReleased) {
                        break;
                    }
                    MenuExtras.paint(screenGraphics);
                    int key = 0;
                    // The confirm key also runs confirmEntry before it is passed on to the extra
                    // screen as code 25.
                    if (isPressed(8448)) {
                        key = 25;
                        confirmEntry();
                    } else if (isPressed(1)) {
                        key = 21;
                    } else if (isPressed(16)) {
                        key = 32;
                    } else if (isPressed(64)) {
                        key = 23;
                    } else if (isPressed(4)) {
                        key = 24;
                    } else if (isPressed(4096)) {
                        key = 26;
                    }
                    if (MenuExtras.handleKey(key)) {
                        nextState = 101;
                        setGameState(5);
                        setGameState(5);
                        Launcher.instances[0].showNotice(texts[572]);
                    }
                    break;
                }
            case 134:
                if (needsRedraw) {
                    drawBackground(true, false);
                    if (!inGame) {
                        screenGraphics.setClip(0, 0, W, H);
                        drawBackground();
                    }
                    drawFrame(4, 50, 164, 119, 4, 2003762994, false, true);
                    drawFrame(4, 50, 164, 119, 4, 8962934);
                    drawText(screenGraphics, texts[65 + cursorPos], 88, 75, 1, 2, 5);
                    // There is one category per fixture, so cursorPos must stay within 0..16.
                    int[] categories = {2, 2, 2, 0, 3, 0, 0, 0, 0, 2, 6, 2, 1, 2, 0, 0, 4};
                    drawText(screenGraphics, texts[58 + categories[cursorPos]], 88, 90, 2, 2, 5);
                    drawText(screenGraphics, buildMatchup(), 88, 111, 2, 2, 5);
                    // stageTable takes 12 ints per fixture. Entry 8 is shown as the prize.
                    int prize = stageTable[12 * cursorPos + 8];
                    drawText(screenGraphics, new StringBuffer().append(texts[149]).append("").append(": ").append(prize).toString(), 88, 139, 1,
                            2, 5);
                    // A result of 5 hides the texts[281] line. Any other value shows it.
                    if (stageResults[cursorPos] != 5) {
                        drawText(screenGraphics, texts[281], 88, 148, 1, 2, 5);
                    }
                    drawMessage(texts[55], true, true);
                    needsRedraw = false;
                    drawLabelButton(2, 28, new StringBuffer().append(texts[118]).append(" ").append(cursorPos + 1).toString(), 1, 0, 2, true);
                } else {
                    screenGraphics.setColor(14680064);
                    screenGraphics.fillRect(15, 31, 8, 10);
                    screenGraphics.fillRect(152, 31, 8, 10);
                }
                drawUnitSprites(88, 28 + fontMetrics[2] / 2 - 2 + 2, 65, 1, 0);
                drawBox(new StringBuffer().append(texts[19]).append(" - ").append(texts[15]).toString(), 0, 178, W, 15,
                        2132310789);
                handleMenuKeys();
                break;
            case 135:
                {
                    if (needsRedraw) {
                        drawBackground(true, false);
                        screenGraphics.setClip(0, 0, W, H);
                        drawBackground();
                        drawFrame(4, 28, 164, 142, 4, Integer.MAX_VALUE, false, true);
                        drawFrame(4, 28, 164, 142, 4, 8962934);
                        screenGraphics.setColor(8962934);
                        screenGraphics.drawLine(5, 62, 172, 62);
                        screenGraphics.drawLine(88, 62, 88, 171);
                        drawText(screenGraphics, new StringBuffer().append(sideNames[0]).append(" ").append(texts[472]).append(" ").append(sideNames[1])
                                .toString(), 88, 30, 1, 2, 5);
                        drawText(screenGraphics, texts[65 + fixtureIndex], 88, 41, 2, 2, 4);
                        // Entries 3 and 4 are printed joined by "-", and entry 5 as a zero-padded
                        // hour. An hour of 7 prints "07:00".
                        int index = 12 * fixtureIndex + 3;
                        drawText(screenGraphics, new StringBuffer().append(texts[288]).append(" ").append(stageTable[index++]).append("-")
                                .append(stageTable[index++]).toString(), 88, 52, 2, 2, 4);
                        int hour;
                        String hourText = (hour = stageTable[index]) < 10 ? new StringBuffer().append("0").append(hour).toString()
                                : new StringBuffer().append(hour).append("").toString();
                        drawText(screenGraphics, new StringBuffer().append(texts[148]).append(" ").append(hourText).append(":00").toString(), 8, 52,
                                2, 1, 4);
                        drawText(screenGraphics, texts[152], 114, 52, 2, 1, 4);
                        Actor.icons.sprite.drawFrameImage(screenGraphics, 8 + weatherType, 152, 49, 0);
                        drawSmallIcon(screenGraphics, sideTeams[0], 15, 66);
                        drawText(screenGraphics, sideNames[0], 29, 66, 2, 1, 1);
                        for (int i = 0; i < 11; i++) {
                            drawText(screenGraphics, new StringBuffer().append(playerData[i * 20 + 15]).append("").toString(), 15,
                                    66 + (i + 1) * 9, 2, 1, 4);
                            int onPitch = Match.home.players[i].status == 0 ? 1 : 0;
                            drawText(screenGraphics, playerNames[0][i], 29, 66 + (i + 1) * 9, 2, 1, onPitch != 0 ? 4 : 1);
                        }
                        drawSmallIcon(screenGraphics, sideTeams[1], 98, 66);
                        drawText(screenGraphics, sideNames[1], 112, 66, 2, 1, 1);
                        for (int i = 0; i < 11; i++) {
                            // Away player records start at 420, which is 21 records of 20 bytes.
                            drawText(screenGraphics, new StringBuffer().append(playerData[420 + i * 20 + 15]).append("").toString(), 98,
                                    66 + (i + 1) * 9, 2, 1, 4);
                            int onPitch = Match.away.players[i].status == 0 ? 1 : 0;
                            drawText(screenGraphics, playerNames[1][i], 112, 66 + (i + 1) * 9, 2, 1, onPitch != 0 ? 4 : 1);
                        }
                        needsRedraw = false;
                    }
                    screenGraphics.setClip(0, 175, W, 33);
                    drawBackground();
                    drawFrame(4, 177, 164, 10, 4, 2003762994, false, true);
                    drawFrame(4, 177, 164, 10, 4, 8962934);
                    String ticker = new StringBuffer().append(texts[82]).append("^")
                            .append(wrapText(new StringBuffer().append("  ").append(texts[84 + fixtureIndex]).toString(), 148))
                            .append("^^").append(texts[83]).append("^")
                            .append(wrapText(new StringBuffer().append("  ").append(texts[101 + fixtureIndex]).toString(), 148))
                            .toString();
                    clipLeft = 10;
                    clipRight = 165;
                    // clipGlyphs and the bounds are set just around this drawText call, so no
                    // other text drawn this frame is clipped to them.
                    clipGlyphs = true;
                    tickerWidth = drawText(screenGraphics, ticker, tickerX, 184, 2, 17, 4);
                    clipGlyphs = false;
                    // The ticker moves left 2 px per frame. Once it has fully passed x 10, it
                    // restarts from the right edge at 165.
                    tickerX -= 2;
                    if (tickerX + tickerWidth < 10) {
                        tickerX = clipRight;
                    }
                    drawMessage(texts[56], true, true);
                    handleMenuKeys();
                    break;
                }
            case 136:
                {
                    drawBackground(true, false);
                    if (!inGame) {
                        screenGraphics.setClip(0, 0, W, H);
                        drawBackground();
                    }
                    drawFrame(7, 34, 162, 64, 4, Integer.MAX_VALUE, false, true);
                    drawFrame(7, 34, 162, 64, 4, 8962934);
                    String message = texts[rewardState > 0 ? 119 : 515];
                    int start = 0;
                    int caret = 0;
                    int line = 0;
                    // '^' separates the lines of the message
                    while (caret != -1) {
                        // indexOf(94) finds '^'. A '^' at index 0 is skipped and line-- cancels
                        // the line++ below, so no blank line is left. Example: "A^B" draws A at y
                        // 60 and B at y 75.
                        if ((caret = message.indexOf(94, start)) == 0) {
                            start = caret + 1;
                            line--;
                        } else if (caret == -1) {
                            drawText(screenGraphics, message.substring(start, message.length()), 88, 60 + line * 15, 1, 2, 5);
                        } else {
                            drawText(screenGraphics, message.substring(start, caret), 88, 60 + line * 15, 1, 2, 5);
                            start = caret + 1;
                        }
                        line++;
                    }
                    drawFrame(7, 109, 162, 62, 4, Integer.MAX_VALUE, false, true);
                    drawFrame(7, 109, 162, 62, 4, 8962934);
                    directGraphics.drawPixels(shadowImage.pixels, true, 0, shadowImage.width, 25, 138, shadowImage.width, shadowImage.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
                    directGraphics.drawPixels(shadowImage.pixels, true, 0, shadowImage.width, 83, 138, shadowImage.width, shadowImage.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
                    Actor.mascot.setAnimation(rewardState > 0 ? 274 : 275, false);
                    Actor.mascot.active = true;
                    Actor.mascot.update();
                    // The mascot turns around each time its animation starts a new loop.
                    if (Actor.mascot.animStep == 0 && Actor.mascot.loops == 1) {
                        Actor.mascot.flipX = !Actor.mascot.flipX;
                    }
                    if (rewardState > 0) {
                        updateParticles();
                    }
                    // Five mascots are drawn right to left, 20 px apart, from x 132 down to 52.
                    for (int i = 4; i >= 0; i--) {
                        Actor.mascot.sprite.drawAt(screenGraphics, 52 + i * 20, 156, Actor.mascot.flipX, Actor.mascot.flipY, Actor.mascot.frame, 0);
                    }
                    drawBox(texts[14], 0, 178, W, 15, 2132310789);
                    drawMessage(texts[rewardState > 0 ? 119 : 278], false, true);
                    handleMenuKeys();
                    break;
                }
            case 137:
                if (needsRedraw) {
                    drawBackground(true, false);
                    screenGraphics.setClip(0, 0, W, H);
                    drawBackground();
                    drawMessage(texts[38], true, true);
                }
                menuItems = new int[]{28, 29, 31, 37};
                drawMenuItems(screenGraphics, 24, 69, menuItems.length, cursorPos, menuItems, 0, false);
                drawBox(texts[15], 0, 178, W, 15, 2132310789);
                if (needsRedraw) {
                    needsRedraw = false;
                }
                handleMenuKeys();
                break;
            case 138:
                {
                    menuItems = new int[]{482, 483, 484, 485, 486};
                    if (needsRedraw) {
                        drawBackground(true, false);
                        if (!inGame) {
                            screenGraphics.setClip(0, 0, W, H);
                            drawBackground();
                        }
                        drawMenuItems(screenGraphics, 24, 69, menuItems.length, cursorPos, menuItems, 0, false);
                    }
                    drawMessage(texts[52], true, true);
                    handleMenuKeys();
                    break;
                }
            case 139:
                {
                    if (needsRedraw) {
                        drawBackground(true, false);
                        needsRedraw = false;
                    }
                    screenGraphics.setClip(0, 0, W, H);
                    drawBackground();
                    menuItems = new int[]{275, 276};
                    // needsRedraw is forced true so the list is fully drawn each frame over the
                    // repainted background.
                    needsRedraw = true;
                    drawMenuItems(screenGraphics, 28, 66, 2, cursorPos, menuItems, 0, false);
                    drawMessage(texts[477], false, true);
                    drawFrame(7, 113, 162, 70, 4, 8962934);
                    drawFramedBoxSimple(5, 113, 162, 70, 4, 2144522966, true);
                    drawTextLine(wrapText(texts[475], 142), 88, 149, 9, 1, 2, 4, -1);
                    handleMenuKeys();
                    break;
                }
            case 140:
                handleMenuKeys();
                break;
            case 141:
                {
                    drawBackground(true, false);
                    screenGraphics.setClip(0, 0, W, H);
                    drawBackground();
                    // Round 0 offers three items. Other rounds add item 44, and every fifth round
                    // also adds item 45.
                    if (currentRound == 0) {
                        menuItems = new int[]{42, 43, 46};
                    } else if (currentRound % 5 != 0) {
                        menuItems = new int[]{42, 43, 46, 44};
                    } else {
                        menuItems = new int[]{42, 43, 46, 44, 45};
                    }
                    drawMenuItems(screenGraphics, 24, 34, menuItems.length, cursorPos, menuItems, 0, false);
                    drawFrame(3, 140, 165, 30, 4, 2003762994, false, true);
                    drawFrame(3, 140, 165, 30, 4, 8962934);
                    drawTextLine(texts[542 + cursorPos], 88, 148, 9, 1, 2, 5, -1);
                    drawMessage(texts[39], true, true);
                    drawBox(texts[324], 0, 178, W, 15, 2132310789);
                    handleMenuKeys();
                    break;
                }
            case 142:
                {
                    if (needsRedraw) {
                        drawBackground(true, false);
                        screenGraphics.setClip(0, 0, W, H);
                        drawBackground();
                        drawFrame(1, 30, 164, 155, 4, 2003762994, false, true);
                        drawFrame(1, 30, 164, 155, 4, 8962934);
                        // The page lists 5 rounds, up to 129 in all. roundScores holds 2 bytes per
                        // round and is shown only for rounds already played. The current round's
                        // labels use colour 5.
                        for (int row = 0; row < 5 && cursorPos * 5 + row < 129; row++) {
                            if (cursorPos * 5 + row < currentRound) {
                                drawText(screenGraphics, new StringBuffer().append("").append(roundScores[cursorPos * 2 * 5 + 2 * row]).toString(), 99,
                                        59 + 26 * row, 1, 4, 4);
                                drawText(screenGraphics, new StringBuffer().append("").append(roundScores[cursorPos * 2 * 5 + 2 * row + 1]).toString(), 109,
                                        59 + 26 * row, 1, 1, 4);
                            }
                            drawText(screenGraphics, new StringBuffer().append(texts[548]).append(" ").append(cursorPos * 5 + row + 1).toString(), 12,
                                    59 + 26 * row, 1, 1, cursorPos * 5 + row == currentRound ? 5 : 4);
                            drawText(screenGraphics, texts[503], 97, 59 + 26 * row, 1, 1, cursorPos * 5 + row == currentRound ? 5 : 4);
                            drawSelectionBox(screenGraphics, slotTeamIds[cursorPos * 5 + row], 124, 59 + 26 * row - 3);
                            drawText(screenGraphics, teamNames[slotTeamIds[cursorPos * 5 + row]], 144, 59 + 26 * row, 1, 1, 4);
                        }
                    }
                    Actor.menuUi.sprite.drawClipped(screenGraphics, 3, 0, 2, 24, 0, 0);
                    drawUnitSprite(88, 28, 72, 2);
                    drawText(screenGraphics, texts[547], 88, 28, 1, 2, 0);
                    if (needsRedraw) {
                        needsRedraw = false;
                        drawMessage(texts[43], true, false);
                    }
                    handleMenuKeys();
                    break;
                }
            case 143:
                hintTextId = -1;
                if (needsRedraw) {
                    drawBackground(true, false);
                    needsRedraw = false;
                }
                if (!inGame) {
                    screenGraphics.setClip(0, 0, W, H);
                }
                drawBackground();
                screenGraphics.setClip(0, 0, W, H);
                drawFrame(3, 74, 165, 94, 4, 2003762994, false, true);
                drawFrame(3, 74, 165, 94, 4, 8962934);
                if (!matchFinished) {
                    hintTextId = 338;
                }
                if (detailsShown) {
                    Actor.menuUi.sprite.drawClipped(screenGraphics, 3, 0, 3, 56, 0, 0);
                    drawText(screenGraphics, sideNames[loadedSizeIndex], 88, 60, 1, 2, 0);
                    drawSideFlag(loadedSizeIndex, 12, 59);
                    screenGraphics.setColor(0);
                    screenGraphics.setClip(11, 58, 15, 12);
                    screenGraphics.drawRect(11, 58, 14, 11);
                    drawUnitSprites(98, 60, 62, 4, 0);
                    int rows = 14 - substitutesLeft[loadedSizeIndex];
                    scrollFrames++;
                    if (scrollFrames < 60) {
                        scrollY = 88;
                    } else {
                        scrollY--;
                        if (scrollY + rows * 13 < 76) {
                            scrollY = 168 - fontMetrics[2] - 2;
                        }
                    }
                    byte[] order = new byte[21];
                    for (int i = 0; i < 21; i++) {
                        order[i] = (byte) i;
                    }
                    for (int i = 0; i < 3; i++) {
                        if (substitutions[loadedSizeIndex * 6 + i] != -1) {
                            byte swap = order[substitutions[loadedSizeIndex * 6 + i]];
                            order[substitutions[loadedSizeIndex * 6 + i]] = order[substitutions[loadedSizeIndex * 6 + i + 3]];
                            order[substitutions[loadedSizeIndex * 6 + i + 3]] = swap;
                        }
                    }
                    int best = 0;
                    int bestRating = 0;
                    int leader;
                    if (Match.home.goals >= Match.away.goals) {
                        leader = 0;
                    } else {
                        leader = 1;
                    }
                    // Unlike state 106, row count and name order come from squadSizes and
                    // squadSlotOrder for the listed side.
                    for (int i = 0; i < squadSizes[loadedSizeIndex]; i++) {
                        if ((i < 11 ? Match.teams[leader].players[i].rating : emptySlots) >= bestRating) {
                            bestRating = i < 11 ? Match.teams[leader].players[i].rating : emptySlots;
                            best = i;
                        }
                    }
                    for (int i = 0; i < squadSizes[loadedSizeIndex]; i++) {
                        if (scrollY + i * 13 >= 84 && scrollY + i * 13 <= 168 - fontMetrics[2] - 2) {
                            if (i == best && leader == loadedSizeIndex) {
                                Actor.menuUi.sprite.drawClipped(screenGraphics, 37, 0, 16, scrollY + i * 13 + 2, 0, 0);
                            }
                            drawText(screenGraphics, new StringBuffer().append("").append(i + 1).toString(), 28, scrollY + i * 13 + 3, 2, 1, 5);
                            drawText(screenGraphics, i < 11 ? texts[262 + Match.teams[loadedSizeIndex].players[i].position] : texts[508], 48, scrollY + i * 13 + 3, 2, 1, 5);
                            drawText(screenGraphics, playerNames[loadedSizeIndex][squadSlotOrder[loadedSizeIndex][i]], 98, scrollY + i * 13 + 3, 2, 2, 5);
                            drawText(screenGraphics, new StringBuffer().append("").append(i < 11 ? Match.teams[loadedSizeIndex].players[i].rating : emptySlots).append(texts[509])
                                    .toString(), 148, scrollY + i * 13 + 3, 2, 4, 5);
                        }
                    }
                } else {
                    // The own team comes from playerTeam; the opponent is looked up through its
                    // slot.
                    int ownTeam = playerTeam;
                    Actor.menuUi.sprite.drawClipped(screenGraphics, 6, 0, 0, 52, 0, 0);
                    drawIconCell(screenGraphics, ownTeam, 45, 55);
                    drawText(screenGraphics, teamNames[ownTeam], 21, 55 + fontLeading[1] - 1, 1, 2, 0);
                    short opponent = slotTeamIds[sideTeams[Match.opponentSide]];
                    drawIconCell(screenGraphics, opponent, 116, 55);
                    drawText(screenGraphics, teamNames[opponent], 153, 55 + fontLeading[1] - 1, 1, 2, 0);
                    drawText(screenGraphics, new StringBuffer().append("").append(mirrored ? Match.home.goals : Match.away.goals).append(texts[505])
                            .append(mirrored ? Match.away.goals : Match.home.goals).toString(), 87, 65 + fontLeading[0], 0, 10, 0);
                    int lines;
                    if (period == 100) {
                        lines = 10;
                    } else if (Match.home.goals + Match.away.goals > 100) {
                        lines = 110;
                    } else {
                        lines = 10 + eventCount;
                    }
                    if (matchFinished) {
                        lines -= 10;
                    }
                    int eventLines = eventCount;
                    scrollFrames++;
                    if (scrollFrames < 60) {
                        scrollY = 86;
                    } else {
                        scrollY--;
                        if (scrollY + lines * 13 < 76) {
                            scrollY = 168 - fontMetrics[2] - 2;
                        }
                    }
                    for (int line = 0; line < lines; line++) {
                        int statIndex = line - eventLines;
                        if (scrollY + line * 13 >= 84 && scrollY + line * 13 <= 168 - fontMetrics[2] - 2) {
                            String text = texts[306 + statIndex];
                            screenGraphics.setColor(Integer.MAX_VALUE);
                            screenGraphics.fillRect(7, scrollY + line * 13 - 1, 161, 9);
                            if (line < eventLines) {
                                text = "";
                                if (goalLog[line * 6 + 2] == 0) {
                                    for (int p = 0; p < 21; p++) {
                                        if (goalLog[line * 6 + 1] == playerData[0 + p * 20 + 15]) {
                                            text = new StringBuffer().append(text).append(playerNames[0][p]).append(" ")
                                                    .toString();
                                            break;
                                        }
                                    }
                                } else {
                                    text = new StringBuffer().append(text).append(playerNames[1][goalLog[line * 6 + 1]]).append(" ")
                                            .toString();
                                }
                                if (goalLog[line * 6 + 3] != -2) {
                                    if (goalLog[line * 6 + 3] == -1) {
                                        text = new StringBuffer().append(text).append(" 120'").toString();
                                    } else {
                                        text = new StringBuffer().append(text).append(" ").append(goalLog[line * 6 + 3])
                                                .append("'").toString();
                                    }
                                }
                                if (goalLog[line * 6 + 3] == -1) {
                                    text = new StringBuffer().append(text).append(" ").append(texts[255]).toString();
                                }
                                if (goalLog[line * 6] != goalLog[line * 6 + 2]) {
                                    text = new StringBuffer().append(text).append(" ").append(texts[471]).append(" ")
                                            .toString();
                                }
                            }
                            if (line > eventLines - 1) {
                                int ownValue = matchStats[Match.userSide][statIndex];
                                int opponentValue = matchStats[Match.opponentSide][statIndex];
                                if (statIndex == 8 || statIndex == 9) {
                                    ownValue = matchStats[Match.userSide][statIndex + 2] == 0 ? 0 : 100 * matchStats[Match.userSide][statIndex] / matchStats[Match.userSide][statIndex + 2];
                                    opponentValue = matchStats[Match.opponentSide][statIndex + 2] == 0 ? 0 : 100 * matchStats[Match.opponentSide][statIndex] / matchStats[Match.opponentSide][statIndex + 2];
                                }
                                drawText(screenGraphics, new StringBuffer().append("").append(ownValue).append(statIndex > 7 ? "%" : " ").toString(), 18,
                                        scrollY + line * 13, 2, 1, ownValue > opponentValue ? 1 : 4);
                                drawText(screenGraphics, new StringBuffer().append("").append(opponentValue).append(statIndex > 7 ? "%" : " ").toString(),
                                        158, scrollY + line * 13, 2, 4, ownValue < opponentValue ? 1 : 4);
                            }
                            drawText(screenGraphics, text, 88, scrollY + line * 13, 2, 2, 4);
                        }
                    }
                }
                drawBox(texts[hintTextId != -1 ? hintTextId : 14], 0, 178, W, 15, 2132310789);
                drawMessage(texts[8], true, false);
                handleMenuKeys();
                break;
            case 150:
                {
                    if (needsRedraw) {
                        drawBackground(true, false);
                        needsRedraw = false;
                    }
                    screenGraphics.setClip(0, 0, W, H);
                    drawBackground();
                    drawMessage(texts[477], true, false);
                    drawFrame(7, 55, 162, 70, 4, 8962934);
                    drawFrame(7, 55, 162, 70, 4, Integer.MAX_VALUE, false, true);
                    drawTextLine(wrapText(texts[476], 142), 88, 73, 9, 1, 2, 4, -1);
                    handleMenuKeys();
                    break;
                }
            case 400:
                drawNameScreen();
                break;
            case 401:
                buildPageUrl();
                break;
            default:
                break;
        }
        // frameCount drives every blink and animation phase below. It does not advance on the
        // early returns during a transition, so blinking freezes while a wipe plays.
        frameCount++;
    }

    // Handles key input for the current menu or competition screen.
    private static void handleMenuKeys() {
        // Each case is one screen. Most return right after handleState, so later checks in the
        // same case do not act on the press that changed the screen.
        switch(currentState) {
            case 15:
                if(isPressed(8448)) {
                    // Choosing row 0 sets musicEnabled on; any other row clears it.
                    musicEnabled = cursorPos == 0;
                    handleState(101);
                    return;
                }
                break;
            case 51:
                {
                    // The list length is extraSlots + 10. The default of 11 gives 21 rows, and the
                    // aux case uses 11 rows.
                    int extraSlots = 11;
                    if(auxLoaded) {
                        extraSlots = 1;
                    } else if(competitionType == 0 && sideTeams[0] == 198) {
                        // Rows beyond the first ten are countFilled() capped at 21, less 10. A squad
                        // of 18 gives 8 extra rows, and the most is 11.
                        extraSlots = (countFilled() > 21?21:countFilled()) - 10;
                    }

                    if(isPressed(4096)) {
                        handleState(inGame?3:105);
                        canConfirm = false;
                        markedRow = -1;
                        firstVisibleRow = 0;
                        // Only a pending code from 1 to 9 resumes, and only when a level is set.
                        if(Match.pendingCode <= 9 && Match.pendingCode != 0 && currentLevel != -1) {
                            Match.resumeEvent(Match.pendingCode, Match.pendingTeam, Match.pendingX, Match.pendingY);
                        }
                    }

                    if(tuningMenuOpen) {
                        if(isPressed(2048)) {
                            performB();
                            tuningMenuOpen = false;
                            needsRedraw = true;
                        } else if(isPressed(1)) {
                            tuningIndex = wrapIndex(--tuningIndex, 6);
                        } else if(isPressed(16)) {
                            tuningIndex = wrapIndex(++tuningIndex, 6);
                        }
                    } else if(!tuningMenuOpen && inGame && cursorPos <= 10 && isPressed(2048)) {
                        performA();
                        tuningMenuOpen = true;
                        tuningIndex = 0;
                        needsRedraw = true;
                    } else if(hasNewPress() && !isPressed(64) && !isPressed(4) && !isPressed(256) && canConfirm && !inGame) {
                        canConfirm = false;
                        cursorPos = 0;
                        needsRedraw = true;
                    } else if(!isPressed(16) && (!isKeyHeld(65552) || updateCount % 5 != 0)) {
                        if(!isPressed(1) && (!isKeyHeld(16385) || updateCount % 5 != 0)) {
                            if(isPressed(64)) {
                                cursorCol = wrapIndex(--cursorCol, 4);
                                needsRedraw = true;
                            } else if(isPressed(4)) {
                                cursorCol = wrapIndex(++cursorCol, 4);
                                needsRedraw = true;
                            }
                        } else {
                            updateCount = 0;
                            // firstVisibleRow is the first of 10 visible rows. Moving up from the
                            // top visible row scrolls the window back one, and from 0 it wraps to
                            // extraSlots.
                            if(cursorPos == firstVisibleRow) {
                                if(firstVisibleRow == 0) {
                                    firstVisibleRow = extraSlots;
                                } else {
                                    --firstVisibleRow;
                                }
                            }

                            if(auxLoaded) {
                                cursorPos = wrapIndex(--cursorPos, 11);
                            } else {
                                // The wrap size must match the list length built from extraSlots,
                                // or the cursor and the scroll window drift apart.
                                cursorPos = wrapIndex(--cursorPos, extraSlots + 10);
                            }

                            needsRedraw = true;
                        }
                    } else {
                        updateCount = 0;
                        // Moving down from the last visible row (firstVisibleRow + 9) scrolls the
                        // window on one, and from extraSlots it wraps to 0.
                        if(cursorPos == firstVisibleRow + 9) {
                            if(firstVisibleRow == extraSlots) {
                                firstVisibleRow = 0;
                            } else {
                                ++firstVisibleRow;
                            }
                        }

                        if(auxLoaded) {
                            cursorPos = wrapIndex(++cursorPos, 11);
                        } else {
                            cursorPos = wrapIndex(++cursorPos, extraSlots + 10);
                        }

                        needsRedraw = true;
                    }

                    if(isPressed(8192) && !inGame || isPressed(256)) {
                        if(!isPressed(256) || canConfirm && !inGame) {
                            matchMode = 0;
                            markedRow = -1;
                            firstVisibleRow = 0;
                            // Columns 5 and 6 are cleared for every card in whole groups of four,
                            // teamCount / 4 groups in all.
                            if(difficultyLevel == 3 && currentRound >= 3 && !doubleMove) {
                                for(int group = 0; group < teamCount / 4; ++group) {
                                    for(int slot = 0; slot < 4; ++slot) {
                                        blockCards[group * 4 + slot][5] = 0;
                                        blockCards[group * 4 + slot][6] = 0;
                                    }
                                }
                            }

                            // Any of the first 11 home slots still flagged unavailable blocks the
                            // start and sends the screen to 150.
                            int allAvailable = 1;

                            for(int slot = 0; slot < 11; ++slot) {
                                if(Match.home.unavailable[slot]) {
                                    allAvailable = 0;
                                    break;
                                }
                            }

                            if(allAvailable != 0) {
                                if(!alertActive) {
                                    leftSoftPressed = true;
                                    alertActive = true;
                                }

                                returnToGame = true;
                            } else {
                                handleState(150);
                            }
                        } else {
                            // Swapping takes two presses. The first records the row in markedRow;
                            // the second moves the card if the row differs and cancels if it is
                            // the same.
                            if(markedRow == -1) {
                                markedRow = cursorPos;
                            } else if(markedRow != cursorPos) {
                                moveCard(0, markedRow, cursorPos);
                                markedRow = -1;
                            } else if(markedRow == cursorPos) {
                                markedRow = -1;
                                needsRedraw = true;
                            }

                            needsRedraw = true;
                        }
                    }

                    if(isPressed(512) && markedRow > 0) {
                        markedRow = -1;
                        needsRedraw = true;
                        return;
                    }
                    break;
                }
            case 101:
                // Recorded so that screen 102 can return here.
                optionsReturnState = 101;
                if(isPressed(16)) {
                    needsRedraw = true;
                    // The list shows 6 rows from scrollStart. The window shifts only when the
                    // highlight sits on its last row and the window has not reached the end.
                    if(mainMenuHighlight == scrollStart + 6 - 1 && scrollStart != visibleItems - 6) {
                        ++scrollStart;
                    }

                    if(mainMenuHighlight < visibleItems - 1) {
                        mainMenuHighlight = wrapIndex(++mainMenuHighlight, visibleItems);
                    }

                    if(cursorPos < 9) {
                        ++cursorPos;
                    }

                    // Entries 1, 5 and 6 are skipped when unavailable. Checking them in ascending
                    // order lets one press step from 4 past both 5 and 6 to 7.
                    if(!leagueAvailable && cursorPos == 1) {
                        ++cursorPos;
                    }

                    if(!MenuExtras.hasFirst() && cursorPos == 5) {
                        ++cursorPos;
                    }

                    if(!MenuExtras.hasSecond() && cursorPos == 6) {
                        ++cursorPos;
                    }
                } else if(isPressed(1)) {
                    needsRedraw = true;
                    // The window shifts up only when the highlight is on its top row and the
                    // window is not already at 0.
                    if(mainMenuHighlight == scrollStart && scrollStart != 0) {
                        --scrollStart;
                    }

                    if(mainMenuHighlight > 0) {
                        mainMenuHighlight = wrapIndex(--mainMenuHighlight, visibleItems);
                    }

                    if(cursorPos > 0) {
                        --cursorPos;
                    }

                    // Moving up, the same skips run in descending order (6 before 5), so a single
                    // press from 7 can pass both disabled entries.
                    if(!leagueAvailable && cursorPos == 1) {
                        --cursorPos;
                    }

                    if(!MenuExtras.hasSecond() && cursorPos == 6) {
                        --cursorPos;
                    }

                    if(!MenuExtras.hasFirst() && cursorPos == 5) {
                        --cursorPos;
                    }
                } else if(isPressed(8448)) {
                    // The chosen row is kept in mainMenuChoice before the screen changes.
                    mainMenuChoice = cursorPos;
                    matchFinished = false;
                    ballHeld = false;
                    mirrored = true;
                    auxLoaded = false;
                    // The team grid starts again at its first pick, over all its pages, and on the
                    // grid, not on the placement board that a competition left
                    placementShown = false;
                    pickingSide = 0;
                    gridPageStart = 0;
                    gridPageEnd = 95;
                    if(cursorPos == 0) {
                        handleState(103);
                        competitionType = 0;
                    } else if(cursorPos == 1) {
                        competitionType = 5;
                        difficultyLevel = 8;
                        teamCount = 129;
                        handleState(140);
                    } else if(cursorPos == 2) {
                        extraTimeAllowed = false;
                        penaltiesAllowed = false;
                        competitionType = 0;
                        handleState(134);
                    } else if(cursorPos == 3) {
                        handleState(137);
                    } else if(cursorPos == 4) {
                        handleState(131);
                    } else if(cursorPos == 7) {
                        handleState(120);
                    } else if(cursorPos == 5) {
                        // Errors are ignored so the extra screen still opens. Entry 5 also
                        // releases resources before opening.
                        try {
                            releaseResources();
                            releaseMusic();
                            System.gc();
                            Thread.sleep(30L);
                        } catch (Exception ignored) {
                        }

                        handleState(132);
                        MenuExtras.openFirst(texts[360], 0);
                    } else if(cursorPos == 6) {
                        try {
                            releaseMusic();
                            System.gc();
                            Thread.sleep(30L);
                        } catch (Exception ignored) {
                        }

                        handleState(132);
                        MenuExtras.openSecond(texts[360], 0);
                    } else if(cursorPos == 8) {
                        handleState(119);
                        scrollSpeedLevel = 4;
                    } else if(cursorPos == 9) {
                        pendingChoice = 1;
                        handleState(124);
                    }

                    return;
                }
                break;
            case 102:
                // optionsReturnState holds the screen that opened this one: 101, 110, 129 or 120. With 120,
                // the keys that confirm and go back change roles.
                if(isPressed(256) || optionsReturnState != 120 && isPressed(8192) || optionsReturnState == 120 && isPressed(4096)) {
                    if(currentState == 102 && competitionType != 5) {
                        saveGame(true);
                        if(chapter == 2) {
                            chapter = randomRange(0, 1);
                        }

                        if(aiMoveB == 2) {
                            aiMoveB = randomRange(0, 1);
                        }

                        if(stadium == 6) {
                            stadium = randomRange(0, 5);
                        }

                        if(weatherType == 3) {
                            // weatherType stays 0 while matchesStarted is below 3.
                            if(matchesStarted < 3) {
                                weatherType = 0;
                            } else {
                                int roll = randomRange(0, 9);
                                // Of the roll values 0 to 9, 1 gives 1, 0 and 5 give 2, and the
                                // rest give 0.
                                weatherType = roll == 1?1:(roll % 5 == 0?2:0);
                                if(weatherType != 0 && aiMoveB == 2) {
                                    aiMoveB = 1;
                                }
                            }

                            // aiMoveE follows weatherType: 0 gives 0, 1 gives 4, and 2 gives 5.
                            if(weatherType == 0) {
                                aiMoveE = 0;
                            } else if(weatherType == 1) {
                                aiMoveE = 4;
                            } else {
                                aiMoveE = 5;
                            }
                        }

                        if(aiMoveB == 2) {
                            aiMoveB = randomRange(0, 1);
                        }

                        // 5 is resolved here: half the time to 0, otherwise to a random 0 to 4.
                        if(aiMoveE == 5) {
                            aiMoveE = randomRange(0, 1) == 0?0:randomRange(0, 4);
                        }

                        // kitChoices packs two choices, kitChoices / 2 for team 0 and kitChoices % 2 for
                        // team 1, so 3 loads both with 1.
                        loadUnitSlot(0, sideTeams[0], kitChoices / 2);
                        loadUnitSlot(1, sideTeams[1], kitChoices % 2);
                        if(aiMoveD == 4) {
                            aiMoveD = randomRange(0, 3);
                        }
                    }

                    // When opened from options item 6, confirming returns there with transitionStep
                    // reset and saves.
                    if(optionsReturnState == 120) {
                        transitionStep = 6;
                        handleState(optionsReturnState);
                        saveGame(true);
                        return;
                    }

                    if(competitionType == 0) {
                        tacticPreset = 2;
                        attackSlider = 5;
                        defenceSlider = 5;
                        handleState(105);
                    } else if(difficultyLevel != 3 && difficultyLevel != 5 || !randomDraw) {
                        handleState(103);
                    } else {
                        // A random draw clears the whole deck and then puts the user's team into
                        // one random slot.
                        for(int slot = 0; slot < teamCount; ++slot) {
                            slotTeamIds[slot] = -1;
                        }

                        if(difficultyLevel == 5) {
                            selectedCell = randomRange(0, teamCount - 1);
                            slotTeamIds[selectedCell] = 198;
                        } else {
                            selectedCell = randomRange(0, teamCount - 1);
                            slotTeamIds[selectedCell] = 198;
                        }

                        sideTeams[0] = selectedCell;
                        // Placed, so that setupBoard keeps the slot
                        ++emptySlots;
                        prepareFixture();
                        if(difficultyLevel == 5) {
                            // Difficulty 5 limits the columns to one group of 8. Variant 2 gives
                            // 48 to 55, while difficulty 3 spans 32 to 79, which is six groups.
                            gridPageStart = gridColumn = 32 + boardVariantIndex * 8;
                            gridPageEnd = gridColumn + 7;
                        } else if(difficultyLevel == 3) {
                            gridColumn = 32;
                            gridPageStart = 32;
                            gridPageEnd = 79;
                        }

                        setupBoard(true, teamCount);
                        loadUnitSlot(0, 198, 0);
                        if(difficultyLevel == 3) {
                            handleState(111);
                        } else {
                            handleState(122);
                        }
                    }

                    if(aiMoveD == 4) {
                        aiMoveD = randomRange(0, 3);
                    }

                    // The selected timeTable entry is scaled by 60 000, so an entry of 5 gives 300
                    // 000.
                    matchLengthMillis = timeTable[durationIndex] * 60 * 1000;
                    if(competitionType == 0) {
                        penaltiesAllowed = extraTimeAllowed = chapter == 0;
                    }

                    return;
                }

                if(isPressed(4096)) {
                    if(optionsReturnState == 120) {
                        handleState(optionsReturnState);
                        return;
                    }

                    // Going back returns to the team view for a friendly, and otherwise to the
                    // screen recorded in optionsReturnState.
                    handleState(competitionType == 0?104:optionsReturnState);
                    return;
                }
                break;
            case 103:
                {
                    if(competitionType == 1 || competitionType == 2 || competitionType == 4) {
                        if(isPressed(2048) && difficultyLevel != 0 && difficultyLevel != 6) {
                            needsRedraw = true;
                            placementShown = !placementShown;
                            tickerX = W;
                            if(placementShown) {
                                liftedFirst = false;
                                heldCard = -1;
                                if(competitionType == 4) {
                                    cursorPos = 7;
                                } else {
                                    cursorPos = 0;
                                }

                                tableSelection = 0;
                                tableScroll = 0;
                            }
                        }

                        // Difficulties 0 and 6 and the special difficulty-2 cup use fixed board
                        // sizes of 32, 56 and 16 with no placement step. For these values each
                        // ternary below yields 111.
                        if(isPressed(8192) || isPressed(256) && (difficultyLevel == 2 && isSpecial || difficultyLevel == 0 || difficultyLevel == 6)) {
                            needsRedraw = true;
                            if(difficultyLevel == 0) {
                                setupBoard(false, 32);
                                prepareFixture();
                                handleState(difficultyLevel > 3?122:111);
                                return;
                            }

                            if(difficultyLevel == 6) {
                                setupBoard(false, 56);
                                prepareFixture();
                                handleState(difficultyLevel > 3 && difficultyLevel < 6?122:111);
                                return;
                            }

                            if(difficultyLevel == 2 && isSpecial) {
                                setupBoard(false, 16);
                                prepareFixture();
                                handleState(difficultyLevel > 3?122:111);
                                return;
                            }

                            // Once every slot is filled, the draw is complete and the flow goes on
                            // to the fixtures.
                            if(emptySlots == teamCount) {
                                sideTeams[0] = selectedCell;
                                prepareFixture();
                                switch(difficultyLevel) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                        handleState(111);
                                        break;
                                    case 4:
                                    case 5:
                                        handleState(122);
                                        break;
                                    case 6:
                                    case 7:
                                        handleState(111);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // If the player lifted nothing and no slot is filled yet, the
                                // user's team goes into a random slot.
                                if(emptySlots == 0 && placementShown && !liftedFirst) {
                                    if(difficultyLevel == 5) {
                                        selectedCell = randomRange(0, teamCount - 1);
                                        slotTeamIds[selectedCell] = (short)heldCard;
                                    } else {
                                        selectedCell = randomRange(0, teamCount - 1);
                                        slotTeamIds[selectedCell] = (short)heldCard;
                                    }

                                    ++emptySlots;
                                }

                                setupBoard(true, teamCount);
                                heldCard = -1;
                                if(!placementShown) {
                                    placementShown = true;
                                }
                            }
                        }
                    }

                    if(!isPressed(256) && (!isPressed(8192) || competitionType != 0) && (!isPressed(8192) || competitionType != 5 && matchMode != 2 && matchMode != 6)) {
                        if(isPressed(4096)) {
                            needsRedraw = true;
                            if(pickingSide > 0) {
                                --pickingSide;
                                // Backing out of the second pick restores the first pick's cell
                                // from selectedCells and reloads that team.
                                gridRow = selectedCells[pickingSide * 2];
                                gridColumn = selectedCells[pickingSide * 2 + 1];
                                loadUnitSlot(pickingSide, cellGrid[gridRow][gridColumn], 0);
                                return;
                            }

                            if(matchFinished) {
                                handleState(137);
                                return;
                            }

                            if(matchMode != 6 && matchMode != 2) {
                                if(competitionType == 5 && currentRound != 0) {
                                    for(int slot = 0; slot < 129; ++slot) {
                                        if(slotTeamIds[slot] == selectedCell) {
                                            sideTeams[0] = slot;
                                        }
                                    }

                                    handleState(141);
                                    return;
                                }

                                if(competitionType == 5) {
                                    handleState(101);
                                    return;
                                }

                                handleState(competitionType == 0?101:102);
                                return;
                            }

                            handleState(131);
                            return;
                        }

                        // 85 equals 64 + 16 + 4 + 1, and the branches below tell those values
                        // apart.
                        if(isPressed(85)) {
                            if(competitionType == 0 || difficultyLevel == 0) {
                                savedTickerWidth = tickerWidth;
                                inputSeen = true;
                            }

                            if(placementShown) {
                                if(difficultyLevel > 3 && difficultyLevel < 6) {
                                    if(difficultyLevel == 5) {
                                        if(isPressed(68)) {
                                            cursorPos = 0;
                                        }

                                        // For difficulty 5, tableSelection follows the view only at its
                                        // edges. Moving up from 0 wraps to the last row of the
                                        // variant.
                                        if(isPressed(1) && tableSelection == tableScroll) {
                                            --tableSelection;
                                            if(tableSelection < 0) {
                                                tableSelection = boardRowLengths[boardVariantIndex] - 1;
                                            }
                                        } else if(isPressed(16) && (tableSelection == tableScroll - 3 || tableSelection == boardRowLengths[boardVariantIndex] + tableScroll - 3)) {
                                            ++tableSelection;
                                            if(tableSelection > boardRowLengths[boardVariantIndex] - 1) {
                                                tableSelection = 0;
                                            }
                                        }

                                        tableScroll = stepWrapped(1, 16, tableScroll, boardRowLengths[boardVariantIndex]);
                                    } else {
                                        cursorPos = stepWrapped(64, 4, cursorPos, 2);
                                        if(isPressed(68)) {
                                            // The index is kept inside the half chosen by
                                            // cursorPos. With teamCount 32, cursorPos 1 and
                                            // tableSelection 5 give 16 + 5 = 21.
                                            tableSelection = cursorPos * (teamCount >> 1) + tableSelection % (teamCount >> 1);
                                        }

                                        // Up changes tableSelection only while it sits at the top of
                                        // the view (tableScroll), wrapping within the same half.
                                        if(isPressed(1) && tableSelection == tableScroll + cursorPos * (teamCount >> 1)) {
                                            --tableSelection;
                                            if(tableSelection < cursorPos * (teamCount >> 1)) {
                                                tableSelection = (cursorPos + 1) * (teamCount >> 1) - 1;
                                            }
                                        } else if(isPressed(16) && (tableSelection == tableScroll + cursorPos * (teamCount >> 1) - 3 || tableSelection == tableScroll + cursorPos * (teamCount >> 1) + 13)) {
                                            ++tableSelection;
                                            if(tableSelection > (cursorPos + 1) * (teamCount >> 1) - 1) {
                                                tableSelection = cursorPos * (teamCount >> 1);
                                            }
                                        }

                                        tableScroll = stepWrapped(1, 16, tableScroll, teamCount >> 1);
                                    }
                                } else {
                                    cursorPos = stepWrapped(64, 4, cursorPos, difficultyLevel >= 6?8:teamCount >> 2);
                                    if(cursorPos == 7 && difficultyLevel >= 6) {
                                        tableScroll = stepWrapped(1, 16, tableScroll, 2);
                                    } else if(cursorPos == 0) {
                                        tableScroll = stepWrapped(1, 16, tableScroll, difficultyLevel >= 6?8:4);
                                    } else {
                                        tableScroll = stepWrapped(1, 16, tableScroll, difficultyLevel >= 6?7:4);
                                    }

                                    // Offsets past 3 push the highlighted slot on. With groups of
                                    // 4, cursorPos 2 and tableScroll 5 give 8 + 2 = 10.
                                    tableSelection = cursorPos * (difficultyLevel >= 6?8:4) + (tableScroll > 3?tableScroll - 3:0);
                                }
                            } else if(pickingSide < 2) {
                                needsRedraw = true;
                                if(isPressed(4)) {
                                    int startRow = gridRow;
                                    ++gridColumn;
                                    if(gridColumn > gridPageEnd) {
                                        gridColumn = gridPageStart;
                                    }

                                    // Moving right past the end of a group of 8, or onto an empty
                                    // cell, jumps gridCursor to the next group and wraps from gridPageEnd
                                    // to gridPageStart.
                                    if(cellGrid[gridRow][gridColumn] == -1 || gridColumn % 8 == 0) {
                                        gridCursor += 8;
                                        if(gridCursor > gridPageEnd) {
                                            gridCursor = gridPageStart;
                                        }

                                        gridColumn = gridCursor;
                                    }

                                    // If the row has no team in the new column, rows are walked
                                    // upward. At row 0 the search moves on another group and
                                    // restarts from the original row.
                                    while(cellGrid[gridRow][gridColumn] == -1) {
                                        if(gridRow == 0) {
                                            gridCursor += 8;
                                            if(gridCursor > gridPageEnd) {
                                                gridCursor = gridPageStart;
                                            }

                                            gridRow = startRow;
                                        } else {
                                            --gridRow;
                                        }

                                        gridColumn = gridCursor;
                                    }
                                } else if(isPressed(64)) {
                                    int startRow = gridRow;
                                    --gridColumn;
                                    if(gridColumn < gridPageStart) {
                                        gridColumn = gridPageEnd;
                                    }

                                    // Moving left from the first column of a group goes to the
                                    // previous group. It wraps to the last group, which starts at
                                    // gridPageEnd - 7.
                                    if(cellGrid[gridRow][gridColumn] == -1 || (gridColumn + 1) % 8 == 0) {
                                        gridCursor -= 8;
                                        if(gridCursor < gridPageStart) {
                                            gridCursor = gridPageEnd - 7;
                                        }

                                        gridColumn = gridCursor;

                                        while(cellGrid[gridRow][gridColumn] == -1) {
                                            if(gridRow == 0) {
                                                gridCursor -= 8;
                                                if(gridCursor < gridPageStart) {
                                                    gridCursor = gridPageEnd - 7;
                                                }

                                                gridRow = startRow;
                                            } else {
                                                --gridRow;
                                            }

                                            gridColumn = gridCursor;
                                        }

                                        // The cursor lands on the last occupied cell of the group.
                                        // With 5 occupied cells from gridCursor 40, the column becomes
                                        // 44.
                                        int filled = 0;

                                        for(int offset = 0; offset < 8; ++offset) {
                                            if(cellGrid[gridRow][gridCursor + offset] != -1) {
                                                ++filled;
                                            }
                                        }

                                        gridColumn = gridCursor + filled - 1;
                                    }
                                } else if(isPressed(1)) {
                                    // Up and down wrap within the occupied rows of this column,
                                    // counted over the four rows from blockRow.
                                    int filled = 0;

                                    for(int offset = 0; offset < 4; ++offset) {
                                        if(cellGrid[blockRow + offset][gridColumn] != -1) {
                                            ++filled;
                                        }
                                    }

                                    if(--gridRow - blockRow < 0) {
                                        gridRow = blockRow + filled - 1;
                                    }
                                } else if(isPressed(16)) {
                                    int filled = 0;

                                    for(int offset = 0; offset < 4; ++offset) {
                                        if(cellGrid[blockRow + offset][gridColumn] != -1) {
                                            ++filled;
                                        }
                                    }

                                    if(++gridRow - blockRow > filled - 1) {
                                        gridRow = blockRow;
                                    }
                                }

                                loadUnitSlot(pickingSide, cellGrid[gridRow][gridColumn], 0);
                                sideTeams[pickingSide] = cellGrid[gridRow][gridColumn];
                            }

                            needsRedraw = true;
                            return;
                        }

                        // 130 equals 128 + 2, and the two jump directions are tested separately.
                        if(isPressed(130)) {
                            if(competitionType == 0 || difficultyLevel == 0) {
                                savedTickerWidth = tickerWidth;
                                inputSeen = true;
                            }

                            // Group jumps need more than one group of 8 between gridPageStart and
                            // gridPageEnd.
                            if(pickingSide < 2 && gridPageEnd - gridPageStart > 7) {
                                needsRedraw = true;
                                if(isPressed(2)) {
                                    gridColumn = gridCursor + 8;
                                    if(gridColumn > gridPageEnd) {
                                        gridColumn = gridPageStart;
                                    }

                                    // Each group jump restarts at row 0 and skips whole groups
                                    // whose first row is empty.
                                    gridRow = 0;
                                    while(cellGrid[gridRow][gridColumn] == -1) {
                                        gridColumn += 8;
                                        if(gridColumn > gridPageEnd) {
                                            gridColumn = gridPageStart;
                                        }
                                    }
                                } else if(isPressed(128)) {
                                    gridColumn = gridCursor - 8;
                                    if(gridColumn < gridPageStart) {
                                        gridColumn = gridPageEnd - 7;
                                    }

                                    gridRow = 0;
                                    while(cellGrid[gridRow][gridColumn] == -1) {
                                        gridColumn -= 8;
                                        if(gridColumn < gridPageStart) {
                                            gridColumn = gridPageEnd - 8;
                                        }
                                    }
                                }

                                blockRow = gridRow;
                                gridCursor = gridColumn;
                                loadUnitSlot(pickingSide, cellGrid[gridRow][gridColumn], 0);
                                sideTeams[pickingSide] = cellGrid[gridRow][gridColumn];
                                return;
                            }
                        }
                        break;
                    }

                    if(competitionType == 4) {
                        // Column 7 of rows 1 to 6 is cleared before the 8-wide deck is shown.
                        for(int row = 1; row < 7; ++row) {
                            slotTeamIds[row * 8 + 7] = -1;
                        }
                    }

                    needsRedraw = true;
                    if(competitionType != 1 && competitionType != 2 && competitionType != 4) {
                        if(!isUnlocked(cellGrid[gridRow][gridColumn])) {
                            // selectedCells holds (row, column) for pick 0 in slots 0-1 and for pick
                            // 1 in slots 2-3.
                            selectedCells[pickingSide * 2] = gridRow;
                            selectedCells[pickingSide * 2 + 1] = gridColumn;
                            sideTeams[pickingSide] = cellGrid[gridRow][gridColumn];
                            if(pickingSide == 0) {
                                if(competitionType != 5 && matchMode != 2 && matchMode != 6) {
                                    ++pickingSide;
                                    // The second pick starts beside the first. It moves right
                                    // unless the probed cell is empty or the column is the last of
                                    // its group of 8. At the start of a group it moves to the next
                                    // group on row 0, otherwise to the end of that group one row
                                    // up; in every other case it moves left.
                                    if(cellGrid[gridRow][(gridColumn + 1) % (gridPageEnd - gridPageStart + 1) + gridPageStart] != -1 && gridColumn % 8 != 7) {
                                        ++gridColumn;
                                    } else if(gridColumn % 8 == 0) {
                                        if(gridRow == 0) {
                                            gridColumn += 8;
                                        } else {
                                            gridColumn += 7;
                                            --gridRow;
                                        }
                                    } else {
                                        --gridColumn;
                                    }

                                    // The column is kept below 96 and gridCursor is aligned to its
                                    // group of 8, so column 45 gives gridCursor 40.
                                    gridColumn %= 96;
                                    gridCursor = gridColumn / 8 * 8;
                                    selectedCells[2] = gridRow;
                                    selectedCells[3] = gridColumn;
                                    sideTeams[1] = cellGrid[gridRow][gridColumn];
                                    loadUnitSlot(pickingSide, sideTeams[1], 0);
                                }

                                if(competitionType != 0 && difficultyLevel != 0 || matchMode == 2 || matchMode == 6) {
                                    if(matchMode != 2 && matchMode != 6) {
                                        if(competitionType == 5) {
                                            if(currentRound == 0) {
                                                dealCards();
                                            } else {
                                                selectedCell = cellGrid[gridRow][gridColumn];

                                                for(int slot = 0; slot < 129; ++slot) {
                                                    if(slotTeamIds[slot] == selectedCell) {
                                                        sideTeams[0] = slot;
                                                    }
                                                }
                                            }
                                            playerTeam = selectedCell;

                                            // The record name adds difficultyLevel, so difficulty 3
                                            // writes "cl_sav3".
                                            accessStateRecord(true, "cl_sav" + difficultyLevel);
                                            handleState(141);
                                            return;
                                        }
                                        break;
                                    }

                                    loadUnitSlot(0, sideTeams[0], 0);
                                    randomRange(0, 1);
                                    setGameState(6);
                                    return;
                                }

                                savedTickerWidth = tickerWidth;
                                inputSeen = true;
                                return;
                            }

                            if(competitionType != 5) {
                                kitChoices = 0;
                                // When both teams share a kit colour id, team 1 is reloaded with
                                // choice 1 and kitChoices becomes 1 to match.
                                if(kitColors[0] == kitColors[1]) {
                                    kitChoices = 1;
                                    loadUnitSlot(1, sideTeams[1], 1);
                                }

                                refreshTeams();
                                handleState(104);
                                prepareFixture();
                                return;
                            }
                        }
                        break;
                    }

                    // columns turns the (cursorPos, tableScroll) grid position into a deck index
                    // and back, and it must match the layout used in the placement view.
                    int columns;
                    if(difficultyLevel <= 3) {
                        columns = 4;
                    } else if(difficultyLevel < 5) {
                        columns = teamCount >> 1;
                    } else if(difficultyLevel == 5) {
                        columns = boardRowLengths[boardVariantIndex];
                    } else {
                        columns = 8;
                    }

                    if(placementShown) {
                        if(heldCard == -1) {
                            // A first press lifts the slot index, and a second press assigns the
                            // lifted team to the slot under the cursor.
                            heldCard = cursorPos * columns + tableScroll;
                            liftedFirst = true;
                        } else {
                            moveCard((short)heldCard, (short)(cursorPos * columns + tableScroll));
                        }
                    } else {
                        heldCard = cellGrid[gridRow][gridColumn];
                        if(competitionType == 4) {
                            cursorPos = 7;
                        } else {
                            cursorPos = 0;
                        }

                        liftedFirst = false;

                        int freeSlot;
                        // The empty loop is a search for the first free slot (-1). When none is
                        // free, freeSlot equals teamCount and nothing is assigned.
                        for(freeSlot = 0; freeSlot < teamCount && slotTeamIds[freeSlot] != -1; ++freeSlot) {
                        }

                        if(freeSlot != teamCount) {
                            moveCard((short)heldCard, (short)freeSlot);
                            placementShown = true;
                            // This moves the cursor to the slot just filled. With 4 columns, slot
                            // 10 gives row 2 and column 2.
                            cursorPos = freeSlot / columns;
                            tableScroll = freeSlot % columns;
                            if(columns > 4) {
                                tableSelection = tableScroll;
                            }
                        }
                    }

                    updateGroupView();
                    return;
                }
            case 104:
                if(isPressed(8448)) {
                    refreshTeams();
                    if(!matchFinished && !ballHeld) {
                        if(competitionType == 0) {
                            handleState(102);
                        } else {
                            tacticPreset = 2;
                            attackSlider = 5;
                            defenceSlider = 5;
                            handleState(105);
                        }
                    } else {
                        matchMode = 0;
                        randomRange(0, 1);
                        setGameState(6);
                    }

                    if(competitionType == 4 && currentRound < 15) {
                        for(int slot = 0; slot < 42; ++slot) {
                            // Both boards get two runs of 0 to 20 across 42 slots, so slot 25
                            // holds 4.
                            slotMap[slot] = slotOrder[slot] = (byte)(slot % 21);
                        }
                    } else {
                        for(int slot = 0; slot < 42; ++slot) {
                            slotMap[slot] = slotOrder[slot] = (byte)(slot % 21);
                        }
                    }

                    // -1 marks every swap pair in substitutions as unused before a match.
                    for(int slot = 0; slot < substitutions.length; ++slot) {
                        substitutions[slot] = -1;
                    }

                    configData[0] = substitutesLeft[0] = 3;
                    configData[1] = substitutesLeft[1] = 3;
                    return;
                }

                if(isPressed(4096)) {
                    if(competitionType == 0) {
                        handleState(ballHeld?101:103);
                        return;
                    }

                    if(competitionType == 5) {
                        // Stepping back below 1 returns to 129 on the previous dialogCounter, or
                        // stops at 0 when dialogCounter is 0.
                        --currentRound;
                        if(currentRound < 1) {
                            if(dialogCounter == 0) {
                                currentRound = 0;
                            } else {
                                currentRound = 129;
                                --dialogCounter;
                            }
                        }

                        handleState(141);
                        return;
                    }

                    if(competitionType != 1 && competitionType != 2 && competitionType != 4) {
                        break;
                    }

                    handleState(116);
                    return;
                }

                // 68 equals 64 + 4. Inside, 64 steps down and anything else steps up.
                if(isPressed(68)) {
                    if(isPressed(64)) {
                        --kitChoices;
                    } else {
                        ++kitChoices;
                    }

                    // kitChoices wraps within 0 to 3, the four pairs of the two per-team choices.
                    kitChoices = wrapIndex(kitChoices, 4);
                    refreshTeams();
                    needsRedraw = true;
                    return;
                }
                break;
            case 105:
                if(isPressed(2048)) {
                    isRunning = !isRunning;
                }

                if(isPressed(12544)) {
                    // tacticPreset 2 takes the stored presets instead of the slider values.
                    if(tacticPreset == 2) {
                        Match.home.attack = presetAttack;
                        Match.home.defence = presetDefence;
                    } else {
                        // Shift binds looser than subtraction, so this is (5 - attackSlider) << 1,
                        // giving a range of 10 down to -10. The handlers below keep attackSlider +
                        // defenceSlider at 10, which makes attack equal defence. For example,
                        // attackSlider 3 and defenceSlider 7 give 4 and 4.
                        Match.home.attack = 5 - attackSlider << 1;
                        Match.home.defence = defenceSlider - 5 << 1;
                    }

                    if(isPressed(8448) && !inGame) {
                        handleState(inGame?3:51);
                        if(!inGame) {
                            canConfirm = true;
                        }
                    } else if(isPressed(4096)) {
                        handleState(inGame?3:(competitionType == 0?102:(competitionType == 0?104:139)));
                    }
                }

                if(cursorPos == 0 && isPressed(68)) {
                    if(isPressed(4)) {
                        ++homeFormation;
                    } else {
                        --homeFormation;
                    }

                    homeFormation = wrapIndex(homeFormation, formationCount);
                    Match.home.setFormation(homeFormation);
                    needsRedraw = true;
                }

                if(cursorPos == 1) {
                    tacticPreset = stepWrapped(64, 4, tacticPreset, 5);
                    // Each preset keeps defenceSlider + attackSlider at 10: mode 4 is 0/10, 3 is 3/7, 2
                    // is 5/5, 1 is 7/3 and 0 is 10/0.
                    if(tacticPreset == 4) {
                        defenceSlider = 0;
                        attackSlider = 10;
                    } else if(tacticPreset == 3) {
                        defenceSlider = 3;
                        attackSlider = 7;
                    } else if(tacticPreset == 2) {
                        attackSlider = 5;
                        defenceSlider = 5;
                    } else if(tacticPreset == 1) {
                        defenceSlider = 7;
                        attackSlider = 3;
                    } else if(tacticPreset == 0) {
                        defenceSlider = 10;
                        attackSlider = 0;
                    }
                }

                if(cursorPos == 2) {
                    if(isPressed(4) && attackSlider < 10) {
                        ++attackSlider;
                    } else if(isPressed(64) && attackSlider > 0) {
                        --attackSlider;
                    }

                    // The two sliders are coupled, so moving one always sets the other to the
                    // remainder of 10.
                    defenceSlider = 10 - attackSlider;
                } else if(cursorPos == 3) {
                    if(isPressed(4) && defenceSlider < 10) {
                        ++defenceSlider;
                    } else if(isPressed(64) && defenceSlider > 0) {
                        --defenceSlider;
                    }

                    attackSlider = 10 - defenceSlider;
                }

                cursorPos = stepWrapped(1, 16, cursorPos, 2);
                return;
            case 106:
                // From the pause menu the statistics only look; the result is booked at full time
                if(isPressed(8448) && inGame) {
                    detailsShown = false;
                    handleState(3);
                    return;
                }
                if(isPressed(8448)) {
                    detailsShown = false;
                    loadedSizeIndex = 0;
                    if(competitionType == 0) {
                        handleState(101);
                        // Each team has three counters from 3 * team: wins, then draws, then other
                        // results.
                        if(Match.home.goals > Match.away.goals && teamResults[3 * sideTeams[0]] < 255) {
                            ++teamResults[3 * sideTeams[0]];
                        } else if(Match.home.goals == Match.away.goals && teamResults[3 * sideTeams[0] + 1] < 255) {
                            ++teamResults[3 * sideTeams[0] + 1];
                        } else if(teamResults[3 * sideTeams[0] + 2] < 255) {
                            ++teamResults[3 * sideTeams[0] + 2];
                        }
                    } else if(competitionType == 5) {
                        if(Match.home.goals > Match.away.goals) {
                            // A win adds (3 + goals) * 2 * (dialogCounter + 2), so 2 goals at
                            // dialogCounter 0 give 20. A draw adds (2 + goals) * (dialogCounter +
                            // 2), so 1 goal at dialogCounter 1 gives 9.
                            totalScore += (3 + Match.home.goals) * 2 * (dialogCounter + 2);
                        } else if(Match.home.goals == Match.away.goals) {
                            totalScore += (2 + Match.home.goals) * (dialogCounter + 2);
                        }

                        // The total is held at 65000 at most.
                        if(totalScore > 65000) {
                            totalScore = 65000;
                        }
                    } else {
                        if(Match.home.goals > Match.away.goals) {
                            matchResult = 3;
                        } else if(Match.home.goals == Match.away.goals) {
                            matchResult = 2;
                        } else {
                            matchResult = 1;
                        }

                        if(ratingOffsets == null) {
                            ratingOffsets = new byte[10];
                        }

                        for(int slot = 0; slot < 10; ++slot) {
                            if(currentRound == 0) {
                                // On the first result there is nothing to average, so the scaled
                                // sample is stored directly.
                                ratingOffsets[slot] = (byte)(randomRange(-1, 1) * 100);
                            } else {
                                byte sample = (byte)randomRange(-1, 1);
                                // This is a running average of samples in -1..1 scaled by 100.
                                // Because the average of values in -100..100 stays in that range,
                                // the result still fits a byte. For example, currentRound 2, a
                                // stored 50 and a sample of -1 give (-100 + 100) / 3 = 0.
                                ratingOffsets[slot] = (byte)((sample * 100 + ratingOffsets[slot] * currentRound) / (currentRound + 1));
                            }
                        }

                        // matchResult 3 (win), 2 (draw) and 1 (loss) land on offsets 0, 1 and 2 of
                        // the same three-counter layout used above.
                        if(teamResults[3 * slotTeamIds[sideTeams[0]] + 3 - matchResult] < 255) {
                            ++teamResults[3 * slotTeamIds[sideTeams[0]] + 3 - matchResult];
                        }

                        if(competitionType == 1) {
                            advanceCup();
                            if(difficultyLevel == 3) {
                                // In a difficulty-3 cup, currentRound and doubleMove advance
                                // together. Starting from 0 with doubleMove false, the pairs run
                                // 0, 1, 2, 2*, 1*, 0*, 3, 3*, 4, 4*, 5, 5*, 6, 7, where * means
                                // doubleMove is true. The count climbs to 2, walks back down to 0,
                                // then jumps to 3.
                                if(currentRound == 0 && doubleMove) {
                                    currentRound += 3;
                                    doubleMove = false;
                                } else if(currentRound != 2 && (currentRound >= 2 || currentRound < 0 || !doubleMove)) {
                                    // For counts 3 to 5, the first result only sets doubleMove,
                                    // and the second result advances the count. So each of these
                                    // rounds takes two results.
                                    if(currentRound > 2 && currentRound < 6 && !doubleMove) {
                                        doubleMove = true;
                                    } else {
                                        ++currentRound;
                                        doubleMove = false;
                                    }
                                } else {
                                    if(doubleMove) {
                                        --currentRound;
                                    }

                                    doubleMove = true;
                                }
                            } else {
                                ++currentRound;
                            }

                            // With cupSizeIndex 1, round 3 is skipped. The count goes straight
                            // from 3 to 4.
                            if(currentRound == 3 && cupSizeIndex == 1) {
                                ++currentRound;
                            }
                        } else if(competitionType == 4) {
                            advanceTournament();
                            ++currentRound;
                        } else {
                            ++currentRound;
                            if(difficultyLevel == 5) {
                                scoreWholeBoard();
                            } else {
                                scoreHalfBoards();
                            }
                        }
                    }

                    // A cup, a league or a tournament is saved after each result, to be continued
                    if(competitionType == 1 || competitionType == 2 || competitionType == 4) {
                        accessCompetitionRecord(true, recordName());
                    }
                    if(competitionType != 1 && competitionType != 4) {
                        if(competitionType == 2) {
                            canScrollUp = true;
                            handleState(122);
                        } else if(competitionType == 5) {
                            // Series results are stored two bytes per round from 2 * (currentRound
                            // - 1), so round 1 uses slots 0 and 1.
                            roundScores[2 * (currentRound - 1)] = (byte)Match.home.goals;
                            roundScores[2 * (currentRound - 1) + 1] = (byte)Match.away.goals;
                            // Both substitutesLeft entries are set to 3 before a match, which makes these
                            // counts 11 unless substitutesLeft changes.
                            squadSizes[0] = 14 - substitutesLeft[0];
                            squadSizes[1] = 14 - substitutesLeft[1];

                            // The mapping is reset to identity first so the swaps below start from
                            // 0 to 20.
                            for(int slot = 0; slot < 21; ++slot) {
                                squadSlotOrder[0][slot] = (byte)slot;
                                squadSlotOrder[1][slot] = (byte)slot;
                            }

                            // substitutions holds swap pairs, slot and slot + 3. Indices 0 to 5 belong to
                            // side 0 and 6 to 11 to side 1, and -1 marks an unused pair.
                            for(int slot = 0; slot < 3; ++slot) {
                                if(substitutions[slot] != -1) {
                                    byte swap = squadSlotOrder[0][substitutions[slot]];
                                    squadSlotOrder[0][substitutions[slot]] = squadSlotOrder[0][substitutions[slot + 3]];
                                    squadSlotOrder[0][substitutions[slot + 3]] = swap;
                                }

                                if(substitutions[6 + slot] != -1) {
                                    byte swap = squadSlotOrder[1][substitutions[6 + slot]];
                                    squadSlotOrder[1][substitutions[6 + slot]] = squadSlotOrder[1][substitutions[6 + slot + 3]];
                                    squadSlotOrder[1][substitutions[6 + slot + 3]] = swap;
                                }
                            }

                            bonusTime = selectedCell;
                            accessStateRecord(true, "cl_sav" + difficultyLevel);
                            handleState(141);
                        } else if(competitionType != 0) {
                            handleState(101);
                        }
                    } else {
                        handleState(115);
                    }

                    saveGame(true);
                }

                if(isPressed(2048) && !matchFinished) {
                    needsRedraw = true;
                    detailsShown = !detailsShown;
                    scrollFrames = 0;
                }

                if(detailsShown) {
                    loadedSizeIndex = stepWrapped(4, 4, loadedSizeIndex, 2);
                    if(isPressed(4)) {
                        scrollFrames = 0;
                        return;
                    }
                }
                break;
            case 110:
                cursorPos = stepWrapped(1, 16, cursorPos, 2);
                if(isPressed(4096)) {
                    if(difficultyLevel == 6) {
                        handleState(101);
                        return;
                    }

                    if(difficultyLevel != 3 && difficultyLevel != 5 || !randomDraw) {
                        handleState(129);
                        return;
                    }

                    handleState(144);
                    return;
                }

                if(isPressed(8448)) {
                    if(cursorPos == 0) {
                        for(int slot = 0; slot < Match.home.unavailable.length; ++slot) {
                            Match.home.unavailable[slot] = false;
                        }

                        // A new competition opens on the grid, as on a first start
                        placementShown = false;
                        // Cups use 16 slots on difficulty 2 and 32 otherwise.
                        if(difficultyLevel <= 3) {
                            if(difficultyLevel == 2) {
                                teamCount = 16;
                            } else {
                                teamCount = 32;
                            }

                            resetBoard();
                            resetCells();
                            pastGroupStage = false;
                            doubleMove = false;
                            handleState(123);
                        } else if(difficultyLevel < 6) {
                            canScrollDown = true;
                            helpTopic = 3;
                            if(difficultyLevel != 5) {
                                // cupSizeIndex 0 gives 32 slots, and 1 gives 16.
                                teamCount = 32 - cupSizeIndex * 16;
                            } else {
                                teamCount = boardRowLengths[boardVariantIndex];
                            }

                            allocateBoard();
                            resetCells();
                            clearStandings();
                            if(difficultyLevel == 5) {
                                buildWholeSchedule();
                                handleState(123);
                            } else {
                                buildHalfSchedule();
                                handleState(123);
                            }
                        } else {
                            // Difficulties 6 and up always use 56 slots.
                            teamCount = 56;
                            resetBoard();
                            resetCells();
                            pastGroupStage = false;
                            doubleMove = false;
                            allocateBoard();
                            buildHalfSchedule();
                            handleState(123);
                        }

                        // Recorded so that the screens after this one can return to 110.
                        optionsReturnState = 110;
                        dirtyFlag = true;
                        helpTopic = 3;
                        clearCounters();
                        return;
                    }

                    // An earlier competition resumes only when one is pending, and for a random
                    // draw only when difficulty and variant match the saved ones.
                    if(hasPendingAction && (currentRound >= 0 && !randomDraw || randomDraw && difficultyLevel == finalStage && boardVariantIndex == boardVariantA)) {
                        handleState(114);
                        loadUnitSlot(0, slotTeamIds[selectedCell], 0);
                        prepareFixture();
                        return;
                    }
                }
                break;
            case 111:
                if(currentRound == 0) {
                    // Round 0 pairs neighbours 0-1, 2-3 and so on. Cell 6 meets 7, and 7 meets 6.
                    gameMode = selectedCell + (selectedCell % 2 == 0?1:-1);
                } else if(currentRound == 1) {
                    // Round 1 pairs cells two apart within each block of four. Cell 5 gives 5 % 4
                    // / 2 = 0, so it meets 7; cell 7 meets 5.
                    if(selectedCell % 4 / 2 == 0) {
                        gameMode = (byte)(selectedCell + 2);
                    } else {
                        gameMode = (byte)(selectedCell - 2);
                    }
                } else if(currentRound == 2) {
                    // Round 2 mirrors within each block of four. Cell 5 gives 4 + 3 - 1 = 6, so 0
                    // meets 3 and 1 meets 2.
                    gameMode = (byte)((selectedCell >> 2) * 4 + 3 - selectedCell % 4);
                } else if(currentRound < 7) {
                    // A lost knockout in rounds 3 to 6 ends the run. The exception is the first
                    // result of a doubled difficulty-3 round.
                    if(cellLocked && (difficultyLevel != 3 || difficultyLevel == 3 && !doubleMove)) {
                        handleState(112);
                        return;
                    }

                    int position;
                    // The empty loop is a search. It stops at the first entry of this round's
                    // adjacency run that equals selectedCell, or at the run length taken from
                    // bracketSpacing.
                    for(position = 0; position < bracketSpacing[7 - currentRound] && adjacencyList[neighborOffsets[currentRound - 3] + position] != selectedCell; ++position) {
                    }

                    // Entries are stored in pairs, so the opponent is the partner of the found
                    // entry. Position 4 pairs with 5, and 5 pairs with 4.
                    gameMode = adjacencyList[neighborOffsets[currentRound - 3] + position + (position % 2 == 0?1:-1)];
                } else if(currentRound == 8) {
                    if(matchResult == 1) {
                        handleState(112);
                        return;
                    }

                    // -1 marks the competition as finished. In state 110 only currentRound >= 0
                    // lets a non-random competition resume.
                    currentRound = -1;
                    handleState(113);
                    recordTrophy();
                    // The record name varies: a random draw uses "cl_sav9", difficulty 5 adds the
                    // variant (variant 2 gives "cl_sav52"), and the special cup adds "1"
                    // ("cl_sav21").
                    accessCompetitionRecord(true, recordName());

                    saveGame(true);
                    syncLockRecord(true);
                    return;
                }

                sideTeams[1] = gameMode;
                if(slotTeamIds[sideTeams[1]] != -1) {
                    loadUnitSlot(1, slotTeamIds[sideTeams[1]], 0);
                }

                handleState(114);
                return;
            case 112:
                if(isPressed(8448)) {
                    handleState(101);
                    return;
                }
                break;
            case 113:
                if(isPressed(8448)) {
                    // When a result is pending, the first confirm only shows the summary, and the
                    // second confirm leaves.
                    if(!rivalReady && canScrollUp) {
                        rivalReady = true;
                        return;
                    }

                    accessCompetitionRecord(true, recordName());

                    // League difficulties 4 and 5 go back to the competition view, and the others
                    // go to the main menu.
                    handleState(difficultyLevel > 3 && difficultyLevel < 6?123:101);
                    playerSprite = null;
                    rivalReady = false;
                    canScrollUp = false;
                    return;
                }
                break;
            case 114:
            case 126:
                // The view cycles 0 to 3. It is not offered in round 0 of a non-doubled round, or
                // at count 15 of a tournament.
                if(isPressed(2048) && (currentRound > 0 && (currentRound != 15 || competitionType != 4) || doubleMove)) {
                    needsRedraw = true;
                    // The increment happens first and the result is reduced mod 4, so 3 becomes 0.
                    pendingResults = ++pendingResults % 4;
                    tableScroll = 0;
                    // The ranking tables of the group or half shown
                    buildRankings();
                }

                if(isPressed(8448)) {
                    if(currentState == 114) {
                        if(competitionType == 1) {
                            // Skipping is allowed after round 2. On difficulty 3 it needs a
                            // doubled round or round 6.
                            extraTimeAllowed = penaltiesAllowed = currentRound > 2 && (difficultyLevel != 3 || doubleMove || currentRound == 6);
                            if(currentRound == 7) {
                                ++currentRound;
                                handleState(111);
                            } else {
                                handleState(116);
                                prepareCupMatch();
                                pastGroupStage = currentRound >= 3;
                            }
                        } else if(competitionType == 4) {
                            // Tournament rounds after 17 allow skipping.
                            extraTimeAllowed = penaltiesAllowed = currentRound > 17;
                            if(currentRound == 18) {
                                ++currentRound;
                                handleState(111);
                            } else {
                                handleState(116);
                                arrangeStage();
                                pastGroupStage = currentRound > 17;
                            }
                        } else if(currentRound == (teamCount >> 1) - 1 && difficultyLevel != 5 || currentRound == (boardRowLengths[boardVariantIndex] - 1) * 2 && difficultyLevel == 5) {
                            ++currentRound;
                            handleState(122);
                        } else {
                            handleState(116);
                            if(difficultyLevel == 5) {
                                findWholeFixtures();
                            } else {
                                findHalfFixtures();
                            }
                        }

                        // userSide and opponentSide are always 0 and 1 in some order.
                        Match.userSide = mirrored?0:1;
                        Match.opponentSide = 1 - Match.userSide;
                    } else {
                        // Counts 14 and 18 begin a new tournament stage, so its fixtures are built
                        // and the count moves on.
                        if(competitionType == 4 && (currentRound == 14 || currentRound == 18)) {
                            arrangeStage();
                            ++currentRound;
                        }

                        pendingResults = 0;
                        handleState(cellLocked?112:111);
                    }
                } else if(isPressed(4096) && currentState == 114) {
                    handleState(101);

                    for(int slot = 0; slot < Match.home.unavailable.length; ++slot) {
                        Match.home.unavailable[slot] = false;
                    }
                }

                if(pendingResults > 0) {
                    if(isPressed(1)) {
                        // The offset is held between 0 and 6.
                        tableScroll = tableScroll <= 0?0:--tableScroll;
                        return;
                    }

                    if(isPressed(16)) {
                        tableScroll = tableScroll >= 6?6:++tableScroll;
                        return;
                    }
                    break;
                }

                if(competitionType == 1) {
                    cursorPos = stepWrapped(64, 4, cursorPos, teamCount >> 2);
                } else if(competitionType == 2) {
                    int previousPos;

                    // previousPos holds the row before the moves below, which lets a change of
                    // half rebuild the layout.
                    if((previousPos = cursorPos) != cursorPos) {
                        buildRankings();
                    }

                    if(difficultyLevel == 5) {
                        tableScroll = stepWrapped(1, 16, tableScroll, boardRowLengths[boardVariantIndex] - 3);
                    } else {
                        tableScroll = stepWrapped(1, 16, tableScroll, (teamCount >> 1) - 3);
                        cursorPos = stepWrapped(64, 4, cursorPos, 2);
                        if(previousPos != cursorPos) {
                            buildRankings();
                        }
                    }
                } else {
                    // After count 14 the view has 4 columns, and before it 8.
                    cursorPos = stepWrapped(64, 4, cursorPos, currentRound > 14?4:8);
                    if(currentRound < 15) {
                        if(cursorPos == 0) {
                            tableScroll = stepWrapped(1, 16, tableScroll, 5);
                        } else {
                            tableScroll = stepWrapped(1, 16, tableScroll, 4);
                        }
                    }
                }

                // Any left or right move resets the vertical offset, except on difficulty 5.
                if(!isPressed(64) && !isPressed(4) || difficultyLevel == 5) {
                    break;
                }

                tableScroll = 0;
                return;
            case 115:
                if(isPressed(8448)) {
                    cursorPos = 0;
                    // The knockout pause comes after round 3, or round 4 when cupSizeIndex is
                    // odd. In tournaments it comes at counts 14 and 18.
                    if(currentRound == 3 + cupSizeIndex % 2 && competitionType == 1 && !doubleMove || (currentRound == 14 || currentRound == 18) && competitionType == 4) {
                        handleState(126);
                        return;
                    }

                    if(cellLocked && currentRound > 17 && currentRound < 22 && difficultyLevel > 5) {
                        handleState(112);
                        return;
                    }

                    // Count 22 is the end of the tournament, and a final loss (matchResult 1) ends it
                    // without a win.
                    if(currentRound == 22 && difficultyLevel != 5) {
                        if(matchResult == 1) {
                            handleState(112);
                            return;
                        }

                        currentRound = -1;
                        handleState(113);
                        recordTrophy();
                        accessCompetitionRecord(true, "cl_sav" + difficultyLevel);
                        saveGame(true);
                        syncLockRecord(true);
                        return;
                    }

                    canScrollUp = true;
                    prepareFixture();
                    handleState(competitionType == 1?111:114);
                    return;
                }
                break;
            case 116:
                if(isPressed(4096)) {
                    handleState(114);
                    return;
                }

                if(isPressed(8448)) {
                    // A tournament slot holding -1 has no team. The other side advances with
                    // matchResult 0 and no match is played.
                    if(currentRound < 14 && difficultyLevel > 5 && (slotTeamIds[sideTeams[1 - Match.userSide]] == -1 || slotTeamIds[sideTeams[Match.userSide]] == -1)) {
                        if(slotTeamIds[sideTeams[1 - Match.userSide]] == -1) {
                            blockCards[sideTeams[1 - Match.userSide]][1] = -1;
                        } else {
                            blockCards[sideTeams[Match.userSide]][1] = -1;
                        }

                        matchResult = 0;
                        advanceTournament();
                        ++currentRound;
                        handleState(115);
                        return;
                    }

                    // An empty ladder opponent counts as a round passed with matchResult 0.
                    if(sideTeams[1] == -1 && difficultyLevel == 5) {
                        matchResult = 0;
                        ++currentRound;
                        scoreWholeBoard();
                        handleState(122);
                        return;
                    }

                    aiMoveD = randomRange(0, 3);
                    stadium = randomRange(0, 5);
                    // Same roll mapping as in state 102, and aiMoveB is 1 whenever weatherType is not
                    // 0.
                    int roll = randomRange(0, 9);
                    weatherType = roll == 1?1:(roll % 5 == 0?2:0);
                    aiMoveB = weatherType > 0?1:0;
                    refreshTeams();
                    handleState(104);
                    return;
                }
                break;
            case 119:
            case 121:
                if(isPressed(17)) {
                    if(isPressed(1)) {
                        if(scrollSpeedLevel > 0) {
                            --scrollSpeedLevel;
                        } else {
                            scrollSpeedLevel = 0;
                        }
                    } else if(isPressed(16)) {
                        if(scrollSpeedLevel < 7) {
                            ++scrollSpeedLevel;
                        } else {
                            scrollSpeedLevel = 7;
                        }
                    }
                }

                if(isPressed(4352)) {
                    transitionStep = 6;
                    if(currentState == 121) {
                        handleState(120);
                        return;
                    }

                    handleState(101);
                    return;
                }
                break;
            case 120:
                {
                    // In practice the menu has 2 rows, shifted by 3 so that they map to items 3
                    // and 4.
                    int practiceMode = matchMode != 2 && matchMode != 6?0:1;
                    // The row count is 7 normally, 5 in auto-play and 2 in auto-play practice.
                    int item = cursorPos = stepWrapped(1, 16, cursorPos, inGame?(practiceMode != 0?2:5):7);
                    if(matchMode == 2 || matchMode == 6) {
                        item += 3;
                    }

                    if(isPressed(68)) {
                        if(item == 0) {
                            creditsSkipped = !creditsSkipped;
                        } else if(item == 1) {
                            markersEnabled = !markersEnabled;
                        } else if(item == 2) {
                            radarEnabled = !radarEnabled;
                        } else if(item == 3) {
                            // This is the same flag that screen 15 sets, and it also starts or
                            // stops sound.
                            musicEnabled = !musicEnabled;
                            if(!musicEnabled) {
                                try {
                                    releaseMusic();
                                } catch (Exception ignored) {
                                }
                            } else {
                                playTrack(10);
                                playTitleMusic = true;
                            }
                        }

                        needsRedraw = true;
                    }

                    // Confirming only acts on items above 3. Items 0 to 3 are toggles.
                    if(isPressed(8448) && item > 3) {
                        saveGame(true);
                        if(item < 4) {
                            handleState(inGame?3:101);
                        } else if(item == 4) {
                            handleState(121);
                            scrollSpeedLevel = 4;
                        } else if(item == 5) {
                            handleState(125);
                        } else if(item == 6) {
                            handleState(102);
                            optionsReturnState = 120;
                        }
                    }

                    if(isPressed(4096)) {
                        saveGame(true);
                        if(inGame) {
                            handleState(3);
                            return;
                        }

                        handleState(101);
                        // The next sound plays once on leaving, and playTitleMusic is cleared
                        // afterwards.
                        if(playTitleMusic) {
                            playTrack(13);
                            playTitleMusic = false;
                            return;
                        }
                    }
                    break;
                }
            case 122:
                // This must stay in step with the final-round test in state 114, which raises
                // currentRound to teamCount / 2 before coming here.
                if(difficultyLevel != 5 && currentRound == teamCount >> 1) {
                    sortCardsFull();
                    // The teams at playoffSlots 14 and 17 trade places, as do those at 15 and 16,
                    // so the table order becomes the pairing order.
                    short firstSeed = slotTeamIds[playoffSlots[14]];
                    short secondSeed = slotTeamIds[playoffSlots[15]];
                    short userTeam = slotTeamIds[selectedCell];
                    slotTeamIds[playoffSlots[14]] = slotTeamIds[playoffSlots[17]];
                    slotTeamIds[playoffSlots[15]] = slotTeamIds[playoffSlots[16]];
                    slotTeamIds[playoffSlots[17]] = firstSeed;
                    slotTeamIds[playoffSlots[16]] = secondSeed;

                    // The deck was permuted, so the user's slot is found again by team value. The
                    // first match wins.
                    for(int slot = 0; slot < teamCount; ++slot) {
                        if(userTeam == slotTeamIds[slot]) {
                            sideTeams[0] = slot;
                            selectedCell = slot;
                            break;
                        }
                    }

                    clearCounters();
                    clearStandings();
                    currentRound = 0;
                    helpTopic = 0;
                    canScrollDown = false;
                    dirtyFlag = false;
                    // recordSize 0 finishes the competition as won. 14-15 and 16-17 select
                    // helpTopic -1 and 2.
                    if(recordSize == 0) {
                        helpTopic = 1;
                        handleState(113);
                        recordTrophy();
                        accessCompetitionRecord(true, "cl_sav" + difficultyLevel);
                        saveGame(true);
                        syncLockRecord(true);
                        return;
                    }

                    if(recordSize == 14 || recordSize == 15) {
                        helpTopic = -1;
                    }

                    if(recordSize == 16 || recordSize == 17) {
                        helpTopic = 2;
                    }

                    handleState(123);
                    return;
                }

                // A ladder ends after (row length - 1) * 2 rounds plus the increment on entry
                // here. A row of 6 ends at 11.
                if(difficultyLevel == 5 && currentRound == (boardRowLengths[boardVariantIndex] - 1) * 2 + 1) {
                    sortCardsPartial();
                    short userTeam = slotTeamIds[selectedCell];

                    for(int slot = 0; slot < teamCount; ++slot) {
                        if(userTeam == slotTeamIds[slot]) {
                            sideTeams[0] = slot;
                            selectedCell = slot;
                            break;
                        }
                    }

                    clearCounters();
                    clearStandings();
                    currentRound = 0;
                    helpTopic = 0;
                    canScrollDown = false;
                    dirtyFlag = false;
                    if(recordSize == 0) {
                        helpTopic = 1;
                        handleState(113);
                        recordTrophy();
                        if(randomDraw) {
                            accessCompetitionRecord(true, "cl_sav9");
                        } else {
                            accessCompetitionRecord(true, "cl_sav" + difficultyLevel + boardVariantIndex);
                        }

                        saveGame(true);
                        syncLockRecord(true);
                        return;
                    }

                    handleState(123);
                    return;
                }

                // Count 0 means a new stage, so fixtures are built. Otherwise the table is updated
                // and the result screen is shown.
                if(currentRound == 0) {
                    if(difficultyLevel == 5) {
                        findWholeFixtures();
                    } else {
                        findHalfFixtures();
                    }

                    handleState(114);
                    return;
                }

                if(difficultyLevel == 5) {
                    sortCardsPartial();
                } else {
                    sortCardsFull();
                }

                handleState(115);
                return;
            case 124:
                if(isPressed(8448)) {
                    if(cursorPos == 0) {
                        if(pendingChoice == 0) {
                            releaseMatchResources();

                            for(int slot = 0; slot < 42; ++slot) {
                                slotMap[slot] = (byte)(slot % 21);
                                if(slot < substitutions.length) {
                                    substitutions[slot] = -1;
                                }
                            }

                            // Practice returns to 131 and everything else to 101, once loading
                            // has made again what releaseMatchResources freed.
                            setGameState(1);
                            nextState = matchMode == 2?131:101;
                            inGame = false;
                            replayMenu = false;
                        } else {
                            shutdown();
                        }
                    } else {
                        handleState(inGame?3:101);
                    }
                }

                cursorPos = stepWrapped(1, 16, cursorPos, 2);
                break;
            case 125:
                if(isPressed(4352)) {
                    transitionStep = 6;
                    handleState(120);
                    playerSprite = null;
                    return;
                }
                break;
            case 129:
                // Recorded so that screen 102 can return to this menu.
                optionsReturnState = 129;
                cursorPos = stepWrapped(1, 16, cursorPos, competitionMenu != 1 && competitionMenu != 9?4:2);
                if(isPressed(8448)) {
                    currentRound = 0;
                    isSpecial = false;
                    if(competitionMenu == 0) {
                        competitionType = 1;
                        // Menu rows 1 and 2 both give difficulty 2; row 1 also sets isSpecial.
                        // Rows 0 and 3 give 1 and 3.
                        difficultyLevel = (cursorPos > 1?cursorPos - 1:cursorPos) + 1;
                        if(cursorPos == 1) {
                            isSpecial = true;
                        }

                        if(difficultyLevel == 2) {
                            cupSizeIndex = 1;
                        } else {
                            cupSizeIndex = 0;
                        }
                    } else if(competitionMenu == 1) {
                        cupSizeIndex = 0;
                        // League rows map to difficulties 4 and 5, and difficulty 5 allocates its
                        // board only after a variant is chosen in 138.
                        difficultyLevel = cursorPos + 4;
                        competitionType = 2;
                        teamCount = 32;
                        recordSize = 0;
                        if(difficultyLevel != 5) {
                            allocateBoard();
                        }
                    } else if(competitionMenu == 9) {
                        competitionType = 4;
                        difficultyLevel = cursorPos + 6;
                        cupSizeIndex = 1;
                    }

                    // A competition of this kind saved on its way can be continued
                    saveLoaded = false;
                    accessCompetitionRecord(false, recordName());
                    hasPendingAction = resumePending = saveLoaded;
                    if(difficultyLevel == 5) {
                        handleState(138);
                    } else if(drawOptionAvailable && difficultyLevel == 3) {
                        handleState(144);
                    } else {
                        handleState(110);
                    }
                }

                if(isPressed(4096)) {
                    handleState(competitionMenu == 9?101:137);
                    return;
                }
                break;
            case 131:
                if(isPressed(8448)) {
                    // 5 is resolved the same way as in state 102 before practice starts.
                    if(aiMoveE == 5) {
                        aiMoveE = randomRange(0, 1) == 0?0:randomRange(0, 4);
                    }

                    loadUnitSlot(1, 10, 1);
                    if(cursorPos == 2) {
                        matchMode = 2;
                        handleState(103);
                    } else {
                        matchMode = 6;
                        Match.practiceType = cursorPos;
                        handleState(103);
                    }

                    // Practice type 0 uses two teams, and every other type uses one.
                    if(Match.practiceType == 0) {
                        Match.practiceTeams = 2;
                        return;
                    }

                    Match.practiceTeams = 1;
                    return;
                }

                if(isPressed(4096)) {
                    handleState(101);
                    return;
                }
                break;
            case 134:
                cursorPos = stepWrapped(64, 4, cursorPos, 17);
                if(isPressed(8448)) {
                    fixtureIndex = cursorPos;
                    cursorPos = 0;
                    handleState(135);
                    scrollSpeedLevel = 3;
                    auxLoaded = true;
                    matchMode = 0;
                    loadStage();
                }

                if(isPressed(4096)) {
                    handleState(101);
                    return;
                }
                break;
            case 135:
                if(isPressed(17)) {
                    if(isPressed(1)) {
                        if(scrollSpeedLevel > 0) {
                            --scrollSpeedLevel;
                        } else {
                            scrollSpeedLevel = 0;
                        }
                    } else if(isPressed(16)) {
                        if(scrollSpeedLevel < 7) {
                            ++scrollSpeedLevel;
                        } else {
                            scrollSpeedLevel = 7;
                        }
                    }
                }

                if(isPressed(8448)) {
                    stageOutcome = 0;
                    // Scenario 0 clears the scenario flag before play starts.
                    if(fixtureIndex == 0) {
                        Match.scenarioFlag = false;
                    }

                    setGameState(6);
                }

                if(isPressed(4096)) {
                    handleState(134);
                    // Going back clears status and cards for all 11 players on both sides, once the home
                    // squad exists.
                    if(Match.home != null && Match.home.players[0] != null) {
                        for(int slot = 0; slot < 11; ++slot) {
                            Footballer player = Match.home.players[slot];
                            Match.away.players[slot].status = 0;
                            player.status = 0;
                            player = Match.home.players[slot];
                            Match.away.players[slot].cards = 0;
                            player.cards = 0;
                        }
                    }
                }
                break;
            case 136:
                if(isPressed(8448)) {
                    handleState(134);
                    return;
                }
                break;
            case 137:
                if(isPressed(16)) {
                    cursorPos = wrapIndex(++cursorPos, 4);
                    needsRedraw = true;
                } else if(isPressed(1)) {
                    cursorPos = wrapIndex(--cursorPos, 4);
                    needsRedraw = true;
                } else if(isPressed(8448)) {
                    matchFinished = false;
                    ballHeld = false;
                    mirrored = true;
                    if(cursorPos == 0) {
                        competitionMenu = 0;
                        handleState(129);
                    } else if(cursorPos == 1) {
                        currentRound = 0;
                        competitionType = 2;
                        extraTimeAllowed = false;
                        penaltiesAllowed = false;
                        competitionMenu = 1;
                        handleState(129);
                    } else if(cursorPos == 2) {
                        // A quick match opens on the grid, not on a board that was backed out of
                        placementShown = false;
                        matchFinished = true;
                        competitionType = 0;
                        matchLengthMillis = timeTable[0] * 60 * 1000;
                        extraTimeAllowed = true;
                        penaltiesAllowed = true;
                        handleState(103);
                    } else if(cursorPos == 3) {
                        competitionMenu = 9;
                        handleState(129);
                    }
                } else if(isPressed(4096)) {
                    handleState(101);
                    return;
                }
                break;
            case 138:
                cursorPos = stepWrapped(1, 16, cursorPos, 5);
                if(isPressed(8448)) {
                    boardVariantIndex = cursorPos;
                    recordSize = 0;
                    allocateBoard();
                    if(drawOptionAvailable) {
                        handleState(144);
                    } else {
                        handleState(110);
                    }
                }

                if(isPressed(4096)) {
                    handleState(129);
                    return;
                }
                break;
            case 139:
                if(isPressed(8448)) {
                    if(cursorPos == 0) {
                        // This uses the same column 5 and 6 reset as in state 51 before the round
                        // is redone.
                        if(difficultyLevel == 3 && currentRound >= 3 && !doubleMove) {
                            for(int group = 0; group < teamCount / 4; ++group) {
                                for(int slot = 0; slot < 4; ++slot) {
                                    blockCards[group * 4 + slot][5] = 0;
                                    blockCards[group * 4 + slot][6] = 0;
                                }
                            }
                        }

                        resetRound();

                        for(int slot = 0; slot < Match.home.unavailable.length; ++slot) {
                            Match.home.unavailable[slot] = false;
                        }

                        // This branch records a 0-3 result with period 99 and goes to the
                        // result screen.
                        Match.home.goals = 0;
                        Match.away.goals = 3;
                        period = 99;
                        endMatch();
                        initBuffers();
                        handleState(106);
                    } else {
                        handleState(105);
                    }
                }

                cursorPos = stepWrapped(1, 16, cursorPos, 2);
                return;
            case 140:
                // The series goes on from its save; a new one shows its rules and deals its teams
                // after the user's pick from the clubs' pages. The user is always the home side.
                gridColumn = gridPageStart = 32;
                gridPageEnd = 79;
                Match.userSide = 0;
                Match.opponentSide = 1;
                saveLoaded = false;
                accessStateRecord(false, "cl_sav" + difficultyLevel);
                if(saveLoaded) {
                    handleState(141);
                    return;
                }

                resetCells();
                currentRound = 0;
                optionsReturnState = 101;
                dirtyFlag = true;
                helpTopic = 3;
                handleState(123);
                return;
            case 141:
                // The first screen offers 3 entries, every fifth count 5, and the others 4. For
                // example, 10 gives 5 and 11 gives 4.
                if(currentRound == 0) {
                    animStep = 3;
                } else if(currentRound % 5 != 0) {
                    animStep = 4;
                } else {
                    animStep = 5;
                }

                if(isPressed(16)) {
                    cursorPos = wrapIndex(++cursorPos, animStep);
                    needsRedraw = true;
                } else if(isPressed(1)) {
                    cursorPos = wrapIndex(--cursorPos, animStep);
                    needsRedraw = true;
                } else if(isPressed(8448)) {
                    matchFinished = false;
                    ballHeld = false;
                    mirrored = true;
                    if(cursorPos == 0) {
                        ++currentRound;
                        // The series count runs 1 to 129. Going past 129 wraps back to 1 and adds
                        // to dialogCounter, which stops at 5.
                        if(currentRound > 129) {
                            currentRound -= 129;
                            ++dialogCounter;
                            if(dialogCounter > 5) {
                                dialogCounter = 5;
                            }
                        }

                        sideTeams[1] = currentRound - 1;
                        mirrored = true;
                        aiMoveD = randomRange(0, 3);
                        stadium = randomRange(0, 5);
                        int roll = randomRange(0, 9);
                        weatherType = roll == 1?1:(roll % 5 == 0?2:0);
                        aiMoveB = weatherType > 0?1:0;
                        refreshTeams();
                        handleState(104);
                        return;
                    }

                    if(cursorPos == 1) {
                        handleState(142);
                        return;
                    }

                    if(cursorPos == 3) {
                        sideTeams[Match.opponentSide] = currentRound - 1;
                        loadUnitSlot(0, playerTeam, 0);
                        loadUnitSlot(1, slotTeamIds[sideTeams[Match.opponentSide]], 0);
                        Match.home.goals = roundScores[2 * (currentRound - 1)];
                        Match.away.goals = roundScores[2 * (currentRound - 1) + 1];
                        initBuffers();
                        handleState(143);
                        return;
                    }

                    if(cursorPos == 4) {
                        handleState(103);
                        return;
                    }

                    if(cursorPos == 2) {
                        if(userName.equals("") && userPassword.equals("")) {
                            handleState(400);
                            return;
                        }

                        handleState(401);
                        return;
                    }
                } else if(isPressed(4096)) {
                    handleState(101);
                    return;
                }
                break;
            case 142:
                if(isPressed(4)) {
                    cursorPos = wrapIndex(++cursorPos, 26);
                    needsRedraw = true;
                    return;
                }

                if(isPressed(64)) {
                    cursorPos = wrapIndex(--cursorPos, 26);
                    needsRedraw = true;
                    return;
                }

                if(isPressed(8448)) {
                    return;
                }

                if(isPressed(4096)) {
                    handleState(141);
                    return;
                }
                break;
            case 143:
                if(isPressed(4096)) {
                    handleState(141);
                } else if(isPressed(2048)) {
                    detailsShown = !detailsShown;
                    scrollFrames = 0;
                }

                if(detailsShown) {
                    loadedSizeIndex = stepWrapped(4, 4, loadedSizeIndex, 2);
                    if(isPressed(4)) {
                        scrollFrames = 0;
                        return;
                    }
                }
                break;
            case 144:
                cursorPos = stepWrapped(1, 16, cursorPos, 2);
                if(isPressed(4096)) {
                    handleState(129);
                    randomDraw = false;
                    return;
                }

                if(isPressed(8448)) {
                    if(cursorPos == 0) {
                        randomDraw = true;
                    } else {
                        randomDraw = false;
                    }

                    handleState(110);
                    return;
                }
                break;
            case 150:
                if(hasNewPress()) {
                    transitionStep = 6;
                    handleState(51);
                    return;
                }
                break;
            default:
                break;
        }
    }

    static void startNextPeriod() {

        period++;
        elapsedMillis = 0L;
        // This is the shown start of the period. updateClock counts from zero and adds the 45 or
        // 15 itself.
        minutes = period == 2 ? 45 : period == 4 ? 15 : 0;
        seconds = 0;
        inAddedTime = false;
        periodOver = false;
        clearFlag = false;
        periodTicks = 0;
        addedMinutes = randomRange(2, period == 1 ? 3 : 5);
        addedSeconds = 0;
        // Counted from the period start: 45 plus addedMinutes in periods 1 and 2, a flat 15 later.
        periodLength = period <= 2 ? 45 + addedMinutes : 15;
    }

    private static void updateClock() {
        if (screenMode != 1 && Match.state == 0) {
            if (matchMode == 2 || matchMode == 6) {
                return;
            }
            if (period == 99) {
                return;
            }

            if (!periodOver) {
                long now = System.currentTimeMillis();
                elapsedMillis += (now - lastTickMillis);
                lastTickMillis = now;
                // 90 game minutes pass in matchLengthMillis of real time
                seconds = (int) ((elapsedMillis * 90 * 60) / matchLengthMillis);
                // elapsedMillis is a long, so elapsed * 5400 cannot overflow. Example: with
                // matchLengthMillis 300000, 60000 ms gives 1080 game seconds, shown as 18:00.
                minutes = seconds / 60;
                seconds = seconds % 60;
            }

            // minutes is still counted from the period start here. The 45 or 15 display
            // offset is added further down, so these comparisons must stay before it.
            if (minutes >= (period <= 2 ? 45 : 15)) {
                inAddedTime = true;

                addedMinutes = periodLength - minutes;
                addedSeconds = (60 - seconds) % 60;
                if (addedSeconds == 0) {
                    addedMinutes++;
                }
                // Once periodLength is reached or passed, both added-time fields stay at zero.
                if (addedMinutes <= 0) {
                    addedSeconds = 0;
                    addedMinutes = 0;
                }
            }

            // The period ends only when the ball's x is within ±67584 of 0. Beyond +67584, both
            // ballOwner's and lastToucher's sides must have flipped false, and beyond -67584
            // both must have it true. Phase 3 uses the owner's side or setPieceTeam instead. Until
            // then the clock stays pinned at periodLength:00.
            if (minutes >= periodLength) {
                boolean mayEnd = false;
                if (Actor.ball.x <= 67584 && Actor.ball.x >= -67584) {
                    mayEnd = true;
                } else if (Actor.ball.x > 67584) {
                    if ((Footballer.ballOwner != null && !Match.teams[Footballer.ballOwner.team.index].flipped
                              && Footballer.lastToucher != null && !Match.teams[Footballer.lastToucher.team.index].flipped)
                              || (Match.state != 0 && Match.state == 3 && !Match.teams[Footballer.ballOwner.teamIndex].flipped)) {
                        mayEnd = true;
                    }
                }
                else if (Actor.ball.x < -67584) {
                    if ((Footballer.ballOwner != null && Match.teams[Footballer.ballOwner.team.index].flipped
                              && Footballer.lastToucher != null && Match.teams[Footballer.lastToucher.team.index].flipped)
                              || (Match.state != 0 && Match.state == 3 && Match.teams[Match.setPieceTeam].flipped)) {
                        mayEnd = true;
                    }
                }

                // Even then it waits while the owner's action is 13, or while nobody owns the ball
                // but a pass target is set.
                if (mayEnd && (Footballer.ballOwner == null && Footballer.passTarget == null
                        || (Footballer.ballOwner != null && Footballer.ballOwner.action != 13))) {

                    if (auxLoaded) {
                        endScenarioPeriod();
                    }

                    Match.triggerEvent(9, Match.eventTeam, Actor.ball.x, Actor.ball.y);
                    periodOver = true;
                }

                // Pinning on every call also removes the display offset left in minutes once
                // periodOver stops it being recomputed.
                minutes = periodLength;
                seconds = 0;
            }

            if (period == 2) {
                minutes += 45;
            }
            else if (period == 4) {
                minutes += 15;
            }

            // Refreshes when the shown seconds moved more than 14 either way or hit 0. The
            // backward test catches the wrap past 59. Example: last 10 and now 25 refreshes, and
            // last 58 and now 3 refreshes.
            if (seconds > lastShownSeconds + 14 || seconds == 0
                    || seconds + 14 < lastShownSeconds) {
                updateStatusText();
                lastShownSeconds = seconds;
            }

            // setMinute runs on every call during the first 15 seconds of each game minute, not
            // once per minute.
            if (seconds < 15) {
                if (matchMode == 4) {
                    Match.away.keeper.setMinute(minutes);
                }
                else {
                    for (int slot = 10; slot >= 0; slot--) {
                        if (matchMode != 6 || Match.stage < 33 || Match.home.players[slot].onPitch) {
                            Match.home.players[slot].setMinute(minutes);
                        }

                        if (matchMode != 2 && (matchMode != 6 || slot == 0
                                                  || Match.state != 0
                                                  || Match.stage >= 33 && slot == 9)) {
                            Match.away.players[slot].setMinute(minutes);
                        }
                        else if (slot == 0) {
                            Match.away.keeper.setMinute(minutes);
                        }
                    }
                }
            }
        }
        else {
            // While paused or outside phase 0 the tick base keeps moving, so that time is never
            // counted later.
            lastTickMillis = System.currentTimeMillis();
        }
    }

    private static void updateActors() {
        for (int index = Actor.count - 1; index >= 0; index--) {
            Actor actor;
            if ((actor = Actor.actors[index]).state == 0) {
                actor.update();
            }
        }

        Footballer.updateAll();

        // While frozen, tactics and players are skipped, but the ball's postUpdate still runs. It
        // always runs after all players.
        if (Match.isFrozen()) {
            Actor.ball.postUpdate();
            return;
        }

        Match.update();
        Match.home.updateTactics();
        Match.away.updateTactics();

        for (int slot = 10; slot >= 0; slot--) {

            if (matchMode != 6 || Match.stage < 33 || Match.home.players[slot].onPitch
                || Match.stage == 40) {
                Match.home.players[slot].update();
            }

            if (matchMode != 2 && (matchMode != 6 || slot == 0
                                  || Match.state != 0
                                  || Match.stage >= 33 && slot == 9
                                  || Match.benchActive
                                  && (slot == 10 || slot == 9 || slot == 8))) {
                Match.away.players[slot].update();
            }
            else if (slot == 0) {
                Match.away.keeper.update();
            }
        }

        Actor.ball.postUpdate();
    }

    public static void resetCamera(boolean snap) {
        cameraMode = 0;
        snapCamera = snap;
    }

    public static void panThenFollow(boolean snap, Actor target, int x, int y, int speed, int holdFrames) {
        followedActor = target;
        panHoldFrames = holdFrames;
        panCamera(snap, x, y, speed, -1);
        // panCamera clears followAfterPan, so it must be set after that call.
        followAfterPan = true;
    }

    /**
     * isUnit must be true only for Unit targets, because the camera casts the target to Unit.
     */
    public static void followActor(boolean snap, Actor target, boolean isUnit) {
        cameraMode = 1;
        snapCamera = snap;
        followedActor = target;
        targetIsUnit = isUnit;
    }

    public static void panCamera(boolean snap, int x, int y, final int speed, final int direction) {
        // offset the goal in the given one of eight directions
        switch (direction) {
            case 0: {
                x -= 22;
                y -= 20;
                break;
            }
            case 2: {
                x += 22;
                y -= 20;
                break;
            }
            case 1: {
                y -= 20;
                break;
            }
            case 3: {
                x += 22;
                break;
            }
            case 5: {
                y += 20;
                break;
            }
            case 4: {
                x += 22;
                y += 20;
                break;
            }
            case 6: {
                x -= 22;
                y += 20;
                break;
            }
            case 7: {
                x -= 22;
                break;
            }
        }
        cameraMode = 2;
        snapCamera = snap;
        followAfterPan = false;
        // Subtracting 88,104, half of the 176x208 view, centres the point. The pan restarts only
        // when the goal changes, so repeating the same point leaves panStep running.
        if (cameraGoalX != x - W / 2 || cameraGoalY != y - H / 2) {
            cameraGoalX = x - W / 2;
            cameraGoalY = y - H / 2;

            cameraGoalX = clamp(cameraGoalX, 0, maxCameraX);
            cameraGoalY = clamp(cameraGoalY, 0, maxCameraY);
            // Speeds are 8.8 fixed point. The longer axis moves speed pixels per frame, capped at
            // its distance, and the shorter is scaled so both arrive together. Example: dx 100, dy
            // 50, speed 4 gives cameraSpeedX 1024 (4 px) and cameraSpeedY 512 (2 px). If either
            // axis is zero, each is clamped on its own.
            final int distanceX = Math.abs(cameraGoalX - cameraX);
            final int distanceY = Math.abs(cameraGoalY - cameraY);
            if (distanceX == 0 || distanceY == 0) {
                cameraSpeedX = clamp(speed, 0, distanceX) << 8;
                cameraSpeedY = clamp(speed, 0, distanceY) << 8;
            }
            else if (distanceX > distanceY) {
                cameraSpeedX = clamp(speed, 0, distanceX) << 8;
                cameraSpeedY = cameraSpeedX * distanceY / distanceX;
            }
            else {
                cameraSpeedY = clamp(speed, 0, distanceY) << 8;
                cameraSpeedX = cameraSpeedY * distanceX / distanceY;
            }
            if (cameraGoalX < cameraX) {
                cameraSpeedX = -cameraSpeedX;
            }
            if (cameraGoalY < cameraY) {
                cameraSpeedY = -cameraSpeedY;
            }
            panStep = 1;
            panStartX = cameraX;
            panStartY = cameraY;
        }
    }

    /**
     * True for a unit at x 61..115 and y 81..127 relative to the camera, around the view centre
     * 88,104.
     */
    private static boolean isNearCenter(final Footballer unit) {
        if (unit.screenX - cameraX > 60 && unit.screenY - cameraY > 80 && unit.screenX - cameraX < 116 && unit.screenY - cameraY < 128) {
            return true;
        }
        return false;
    }

    /**
     * snapCamera is one-shot and is consumed here, so only one frame jumps.
     */
    public static void updateCamera(boolean snap) {
        if (snapCamera) {
            snap = true;
            snapCamera = false;
        }
        if (cameraMode == 0) {
            // Mode 0 follows the ball when nobody owns it, or the owner got it at most 2 ticks ago
            // in phase 0, and no pass target is set. Otherwise it follows the owner, else the pass
            // target.
            if ((((Footballer.ballOwner == null || (Footballer.ownerTicks <= 2 && Match.state == 0))) && Footballer.passTarget == null)) {
                followedActor = Actor.ball;
                targetIsUnit = false;
            }
            else {
                if (Footballer.ballOwner != null) {
                    followedActor = Footballer.ballOwner;
                }
                else {
                    followedActor = Footballer.passTarget;
                }
                targetIsUnit = true;
            }
            // cameraDelay holds the camera for a few frames and is cleared outside phase 0. On an
            // unchanged target the frame returns early, unless the target is a unit that left the
            // centre box, which cancels the delay.
            if (Match.state != 0) {
                cameraDelay = 0;
            }
            else if (cameraDelay != 0 && lastCameraTarget == followedActor) {
                --cameraDelay;
                if (!targetIsUnit || isNearCenter((Footballer)followedActor)) {
                    return;
                }
                cameraDelay = 0;
            }
            else {
                // On a target change the camera does not move this frame. A switch to the ball
                // waits 4 frames for ballState 10 or 1 and 2 frames for other states. States 2 and
                // 9 leave cameraDelay as it was.
                if (lastCameraTarget != followedActor) {
                    if (followedActor == Actor.ball) {
                        if (Actor.ballState != 2 && Actor.ballState != 9) {
                            if (Actor.ballState == 10 || Actor.ballState == 1) {
                                cameraDelay = 4;
                            }
                            else {
                                cameraDelay = 2;
                            }
                        }
                    }
                    lastCameraTarget = followedActor;
                    return;
                }
                if (lastCameraTarget == followedActor && targetIsUnit) {
                    final Footballer unit = (Footballer)followedActor;
                    // A unit near the centre that turns holds the camera for turnDelay frames.
                    if (lastTargetDirection != unit.direction && isNearCenter(unit)) {
                        cameraDelay = turnDelay;
                        lastTargetDirection = unit.direction;
                    }
                    else {
                        cameraDelay = 0;
                    }
                }
            }
        }
        if (cameraMode == 0 || cameraMode == 1) {
            final int targetX = followedActor.x;
            final int targetY = followedActor.y;
            if (cameraMode == 0) {
                if (Match.state == 3) {
                    return;
                }
                if (targetY == followedActor.y && targetX == followedActor.x) {
                    targetMoving = false;
                }
                else {
                    targetMoving = true;
                }
            }
            toScreen(targetX, targetY, 0);
            // The gap between the fresh projection and the stored screen position becomes extra
            // speed for stepDelta. For units it is capped at ±50 in x and ±3 in y. The ball is not
            // capped.
            cameraSpeedX = isoX - followedActor.screenX;
            cameraSpeedY = isoY - followedActor.screenY;
            if (followedActor != Actor.ball) {
                cameraSpeedX = clamp(cameraSpeedX, -50, 50);
                cameraSpeedY = clamp(cameraSpeedY, -3, 3);
            }
            cameraGoalX = isoX - 88;
            cameraGoalY = isoY - 104;
            if (targetIsUnit && !targetMoving) {
                final Footballer unit = (Footballer)followedActor;
                // look ahead in the direction the unit faces
                switch (unit.direction) {
                    case 0: {
                        cameraGoalX -= 22;
                        cameraGoalY -= 20;
                        break;
                    }
                    case 2: {
                        cameraGoalX += 22;
                        cameraGoalY -= 20;
                        break;
                    }
                    case 1: {
                        cameraGoalY -= 20;
                        break;
                    }
                    case 3: {
                        cameraGoalX += 22;
                        break;
                    }
                    case 5: {
                        cameraGoalY += 20;
                        break;
                    }
                    case 4: {
                        cameraGoalX += 22;
                        cameraGoalY += 20;
                        break;
                    }
                    case 6: {
                        cameraGoalX -= 22;
                        cameraGoalY += 20;
                        break;
                    }
                    case 7: {
                        cameraGoalX -= 22;
                        break;
                    }
                }
                // In phases 6 and 7 the set-piece taker gets a second offset on top, 45,41 in
                // total.
                if ((Match.state == 7 || Match.state == 6)
                    && followedActor == Match.setPieceTaker) {
                    switch (unit.direction) {
                        case 0: {
                            cameraGoalX -= 23;
                            cameraGoalY -= 21;
                            break;
                        }
                        case 2: {
                            cameraGoalX += 23;
                            cameraGoalY -= 21;
                            break;
                        }
                        case 1: {
                            cameraGoalY -= 21;
                            break;
                        }
                        case 3: {
                            cameraGoalX += 23;
                            break;
                        }
                        case 5: {
                            cameraGoalY += 21;
                            break;
                        }
                        case 4: {
                            cameraGoalX += 23;
                            cameraGoalY += 21;
                            break;
                        }
                        case 6: {
                            cameraGoalX -= 23;
                            cameraGoalY += 21;
                            break;
                        }
                        case 7: {
                            cameraGoalX -= 23;
                            break;
                        }
                    }
                }
            }
            else if (followedActor == Actor.ball
                     && Match.state == 0) {
                if (Actor.ballState == 10 && !Actor.ballControlled
                    && lookAheadEnabled && followedActor.z > 5120) {
                    // end is the first set pathFlags index below 200. The x shift rises linearly
                    // to ±52 at half of it and falls back, with its sign taken from vy. Example:
                    // end 40 and pathIndex 10 or 30 both shift by 26.
                    int end = 0;
                    while (end < 200 && !Actor.pathFlags[end]) {
                        ++end;
                    }
                    final int half = end / 2;
                    final int shift = ((followedActor.vy > 0) ? 52 : -52);
                    if (Actor.pathIndex <= half) {
                        cameraGoalX += shift * Actor.pathIndex / half;
                    }
                    else {
                        cameraGoalX += shift * (end - Actor.pathIndex) / half;
                    }
                }
            }
            // In phase 8 the goal leads 60 pixels in the attackSign direction. In mode 1 with a
            // restartType set, a 22,20 diagonal is added in the same sense.
            if (Match.state == 8) {
                if (cameraMode == 1 && Match.restartType != 0) {
                    final boolean forward = Match.attackSign > 0;
                    cameraGoalX += (forward ? 60 : -60);
                    cameraGoalX += (forward ? 22 : -22);
                    cameraGoalY -= (forward ? -20 : 20);
                }
                else {
                    cameraGoalX += ((Match.attackSign > 0) ? 60 : -60);
                }
            }
            // Restart types 2 and 12 and phase 3 leave the goal unbounded.
            if (Match.restartType != 2 && Match.restartType != 12 && Match.state != 3) {
                // keep the goal inside the slanted pitch bounds
                int minY = 0;
                int maxY = 0;
                // The bounds are piecewise linear in goalX, and integer division truncates toward
                // zero. Example: goalX 500 gives minY 748 - 135 = 613 and maxY 898 + 134 = 1032.
                final int goalX = clamp(cameraGoalX, 65, 2109);
                cameraGoalX = goalX;
                if (goalX >= 65 && goalX <= 102) {
                    minY = 708 + (goalX - 95) * -449 / 1345;
                    maxY = 728 + (goalX - 95) * 271 / 817;
                }
                else if (goalX > 102 && goalX <= 913) {
                    minY = 748 + (goalX - 95) * -449 / 1345;
                    maxY = 898 + (goalX - 95) * 271 / 817;
                }
                else if (goalX > 913 && goalX <= 1265) {
                    minY = 748 + (goalX - 95) * -449 / 1345;
                    maxY = 899 + (goalX - 912) * -447 / 1343;
                }
                else if (goalX > 1265 && goalX <= 1998) {
                    minY = 329 + (goalX - 1440) * 273 / 815;
                    maxY = 899 + (goalX - 912) * -447 / 1343;
                }
                else if (goalX > 1998) {
                    minY = 319 + (goalX - 1440) * 273 / 815;
                    maxY = 899 + (goalX - 912) * -447 / 1343;
                }
                cameraGoalY = clamp(cameraGoalY, minY, maxY);
            }
        }
        // A snap can jump any distance, so the whole tile buffer is marked for redraw, because the
        // incremental path in drawBackground only handles small moves.
        if (snap) {
            redrawAll = true;
            cameraX = cameraGoalX;
            cameraY = cameraGoalY;
            cameraStepX = 0;
            cameraStepY = 0;
        }
        else if (cameraMode == 2) {
            panFinished = false;
            // Pan positions are recomputed from the start point and step count, not accumulated,
            // so 8.8 fractions never drift. Example: cameraSpeedX 384 (1.5 px) at step 3 gives
            // 1152 >> 8 = 4 px.
            final int nextX = panStartX + (cameraSpeedX * panStep >> 8);
            final int nextY = panStartY + (cameraSpeedY * panStep >> 8);
            // When projectsBetween holds for the goal, the current and the next position, the camera is
            // put on the goal instead of stepping.
            if (projectsBetween(cameraGoalX, cameraGoalY, cameraX, cameraY, nextX, nextY)) {
                cameraX = cameraGoalX;
                cameraY = cameraGoalY;
            }
            else if (cameraX == cameraGoalX && cameraY == cameraGoalY) {
                panFinished = true;
                // At the goal, panHoldFrames counts frames spent there before switching to
                // following teamIcons109. In phase 1 that switch also snaps.
                if (followAfterPan && --panHoldFrames <= 0) {
                    cameraMode = 1;
                    followAfterPan = false;
                    if (Match.state == 1) {
                        snapCamera = true;
                    }
                }
            }
            else {
                cameraX = nextX;
                cameraY = nextY;
                ++panStep;
            }
        }
        else {
            int stepX = cameraGoalX - cameraX;
            int stepY = cameraGoalY - cameraY;
            stepX = stepDelta(stepX, cameraSpeedX);
            stepY = stepDelta(stepY, cameraSpeedY);
            // A step that reverses last frame's direction is dropped for one frame, so the camera
            // stops before turning.
            if ((cameraStepX > 0 && stepX < 0) || (cameraStepX < 0 && stepX > 0)) {
                stepX = 0;
            }
            if ((cameraStepY > 0 && stepY < 0) || (cameraStepY < 0 && stepY > 0)) {
                stepY = 0;
            }
            cameraX += stepX;
            cameraY += stepY;
            cameraStepX = stepX;
            cameraStepY = stepY;
        }
        cameraX = clamp(cameraX, 0, maxCameraX);
        cameraY = clamp(cameraY, 0, maxCameraY);
        // Actor.marker gets one of four fixed points by the cameraX band: below 503, below 1175,
        // below 1847, or beyond.
        if (cameraX < 503) {
            Actor.marker.screenX = 96;
            Actor.marker.screenY = 818;
        }
        else if (cameraX < 1175) {
            Actor.marker.screenX = 913;
            Actor.marker.screenY = 1087;
        }
        else if (cameraX < 1847) {
            Actor.marker.screenX = 1441;
            Actor.marker.screenY = 370;
        }
        else {
            Actor.marker.screenX = 2256;
            Actor.marker.screenY = 640;
        }
    }

    /**
     * Returns the distance itself when it is within |speed|, so the camera lands on the goal.
     * Otherwise it returns a base of 1, 2 or 4 (distance under 16, 16..50, over 50) plus |speed|,
     * in the sign of distance. Example: distance 30 with speed -3 gives 5. Distance -60 with speed
     * 2 gives -6.
     */
    private static int stepDelta(int distance, final int speed) {
        if (Math.abs(distance) > Math.abs(speed)) {
            if (distance > 0) {
                int base;
                if (distance < 16) {
                    base = 1;
                }
                else if (distance > 50) {
                    base = 4;
                }
                else {
                    base = 2;
                }
                if (speed > 0) {
                    distance = base + speed;
                }
                else {
                    distance = base - speed;
                }
            }
            else {
                int base;
                if (distance > -16) {
                    base = -1;
                }
                else if (distance < -50) {
                    base = -4;
                }
                else {
                    base = -2;
                }
                if (speed < 0) {
                    distance = base + speed;
                }
                else {
                    distance = base - speed;
                }
            }
        }
        return distance;
    }

    /**
     * 192x224 is the 176x208 view plus one 16-pixel tile each way, for the partly visible tiles at
     * both edges.
     */
    private static void createTileBuffer() {
        tileBuffer = Image.createImage(192, 224);
        tileBufferGraphics = tileBuffer.getGraphics();
    }

    private static void drawBackground(final int x, final int y) {
        // Tiles are 16 pixels, so these are inclusive tile indices. x 100 covers tiles 6..17.
        final int left = x >> 4;
        final int top = y >> 4;
        final int right = x + W >> 4;
        final int bottom = y + H >> 4;
        if (redrawAll) {
            redrawAll = false;

            drawTileRange(left, top, right, bottom);

            drawnLeft = left;
            drawnTop = top;
            drawnRight = right;
            drawnBottom = bottom;
        }
        else {
            // draw only the tile columns and rows that scrolled into view
            if (drawnLeft != left || drawnRight != right) {
                int from;
                int to;
                if (drawnLeft >= left && drawnRight >= right) {
                    from = left;
                    to = drawnLeft - 1;
                }
                else {
                    from = drawnRight + 1;
                    to = right;
                }

                drawTileRange(from, top, to, bottom);

                drawnLeft = left;
                drawnRight = right;
            }
            // Columns above were drawn over the new top..bottom, and rows here span the new
            // left..right, so the corner where both changed is covered.
            if (drawnTop != top || drawnBottom != bottom) {
                int from;
                int to;
                if (drawnTop >= top && drawnBottom >= bottom) {
                    from = top;
                    to = drawnTop - 1;
                }
                else {
                    from = drawnBottom + 1;
                    to = bottom;
                }

                drawTileRange(left, from, right, to);

                drawnTop = top;
                drawnBottom = bottom;
            }
        }
        // the buffer wraps around, so the view may need up to four blits
        final int startX = x % 192;
        final int startY = y % 224;
        final int endX = (x + W) % 192;
        final int endY = (y + H) % 224;
        if (endX > startX) {
            if (endY > startY) {
                blitTiles(startX, startY, W, H, 0, 0);
            }
            else {
                blitTiles(startX, startY, W, H - endY, 0, 0);
                blitTiles(startX, 0, W, endY, 0, H - endY);
            }
        }
        else if (endY > startY) {
            blitTiles(startX, startY, W - endX, H, 0, 0);
            blitTiles(0, startY, endX, H, W - endX, 0);
        }
        else {
            blitTiles(startX, startY, W - endX, H - endY, 0, 0);
            blitTiles(startX, 0, W - endX, endY, 0, H - endY);
            blitTiles(0, startY, endX, H - endY, W - endX, 0);
            blitTiles(0, 0, endX, endY, W - endX, H - endY);
        }
        // blitTiles leaves the last clip set, so the full-view clip is restored here.
        screenGraphics.setClip(0, 0, W, H);

    }

    private static void blitTiles(final int srcX, final int srcY, final int width, final int height, final int destX, final int destY) {
        // In phase 15 blits are limited to y 16..191. clipRect then narrows the clip to the
        // destination rectangle.
        if (Match.state == 15) {
            screenGraphics.setClip(0, 16, W, 176);
        }
        else {
            screenGraphics.setClip(0, 0, W, H);
        }
        screenGraphics.clipRect(destX, destY, width, height);

        screenGraphics.drawImage(tileBuffer, destX - srcX, destY - srcY, 0);
    }

    /*
     * Resource archive: the first file starts with the total entry count, the segment count
     * and the first entry index of each segment. Segment n > 0 lives in "<name>.<n>". Each
     * segment begins with a table of entry offsets followed by the entry data.
     */
    private static void openArchive(final String name) throws Exception {
        // Opening the same name does nothing, keeping the current segment and position.
        if (archiveName != null && name.compareTo(archiveName) == 0) {
            return;
        }
        if (archiveStream != null) {
            closeStream();
        }
        archiveName = name;
        archiveStream = openResource(archiveName);
        // Header values are unsigned little-endian 16-bit values cast to short, so counts above
        // 32767 turn negative.
        totalEntries = (short)readShort();
        segmentCount = (short)readShort();
        segmentStarts = new short[segmentCount];
        for (int i = 0; i < segmentCount; ++i) {
            segmentStarts[i] = (short)readShort();
        }
        currentSegment = 0;
        loadSegment();
    }

    /**
     * Reads the current segment's offset table: one int per entry plus an end offset, so each
     * length is a difference. Example: starts {0, 50, 120} with 200 entries gives segment 2 80
     * entries and 81 offsets.
     */
    private static void loadSegment() throws Exception {
        int n;
        if (currentSegment == segmentCount - 1) {
            n = totalEntries - segmentStarts[currentSegment];
        }
        else {
            n = segmentStarts[currentSegment + 1] - segmentStarts[currentSegment];
        }
        entryOffsets = new int[n + 1];
        for (int i = 0; i < n + 1; ++i) {
            entryOffsets[i] = readInt();
        }
    }

    /**
     * Resets streamPosition so offsets count from the start of the next opened file.
     */
    private static void closeStream() throws Exception {
        if (archiveStream != null) {
            archiveStream.close();
            archiveStream = null;
        }
        streamPosition = 0;
        System.gc();
    }

    private static int seekEntry(final int entry) throws Exception {
        int i;
        // Picks the last segment whose first entry is not above the requested one. segmentStarts
        // must be ascending.
        for (i = segmentCount - 1; i >= 0; --i) {
            if (segmentStarts[i] <= entry) {
                break;
            }
        }
        if (currentSegment != i) {
            currentSegment = i;
            // Offsets are absolute within each file, and streamPosition restarts at 0 on reopen,
            // so segment 0's header is read past before its table.
            closeStream();
            if (currentSegment == 0) {
                archiveStream = openResource(archiveName);
                // skip the archive header
                readShort();
                readShort();
                for (int j = 0; j < segmentCount; ++j) {
                    readShort();
                }
            }
            else {
                archiveStream = openResource(new StringBuffer().append(archiveName).append(".").append(currentSegment).toString());
            }
            loadSegment();
        }
        else if (archiveStream == null) {
            if (currentSegment == 0) {
                archiveStream = openResource(archiveName);
            }
            else {
                archiveStream = openResource(new StringBuffer().append(archiveName).append(".").append(currentSegment).toString());
            }
        }
        final int index = entry - segmentStarts[currentSegment];
        final int offset = entryOffsets[index];
        // One less for the leading byte skipped below. An entry whose next offset equals its own
        // gives -1, which trophySlots turns into null.
        final int length = entryOffsets[index + 1] - entryOffsets[index] - 1;
        seekTo(offset);
        // each entry starts with one byte that is not part of its data
        readArchiveByte();
        return length;
    }

    private static byte[] tileData(final int entry) throws Exception {
        final int length;
        if ((length = seekEntry(entry)) < 0) {
            return null;
        }
        final byte[] data;
        readFully(data = new byte[length], 0, data.length);
        return data;
    }

    /**
     * Streams only move forward. A backward seek reopens the file and skips from 0, so n stays
     * absolute. A forward seek skips only the difference.
     */
    private static void seekTo(int n) throws Exception {
        if (streamPosition == n) {
            return;
        }
        if (streamPosition > n) {
            closeStream();
            if (currentSegment == 0) {
                archiveStream = openResource(archiveName);
            }
            else {
                archiveStream = openResource(new StringBuffer().append(archiveName).append(".").append(currentSegment).toString());
            }
        }
        else {
            n -= streamPosition;
        }
        skipArchiveBytes(n);
    }

    /**
     * Skips by reading into a shared 256-byte buffer, so streamPosition is updated through
     * readFully.
     */
    private static void skipArchiveBytes(int n) throws Exception {
        if (n == 0) {
            return;
        }
        if (skipBuffer == null) {
            skipBuffer = new byte[256];
        }
        while (n > 256) {
            readFully(skipBuffer, 0, 256);
            n -= 256;
        }
        if (n > 0) {
            readFully(skipBuffer, 0, n);
        }
    }

    /**
     * streamPosition advances only when a byte was read. -1 is returned at end of stream.
     */
    private static int readArchiveByte() throws Exception {
        final int read;
        if ((read = archiveStream.read()) >= 0) {
            streamPosition++;
        }
        return read;
    }

    /**
     * Little-endian: bytes 0x34 0x12 give 0x1234. Java evaluates the left read first.
     */
    private static int readShort() throws Exception {
        return (readArchiveByte() & 0xFF) | (readArchiveByte() & 0xFF) << 8;
    }

    private static int readInt() throws Exception {
        return (readArchiveByte() & 0xFF) | (readArchiveByte() & 0xFF) << 8 | (readArchiveByte() & 0xFF) << 16 | (readArchiveByte() & 0xFF) << 24;
    }

    /**
     * Loops because read may return fewer bytes than asked. streamPosition then advances by the
     * full count.
     */
    private static int readFully(final byte[] buffer, int offset, int length) throws Exception {
        final int total = length;
        int read;
        for (read = 0; length > 0; length -= read, offset += read) {
            read = archiveStream.read(buffer, offset, length);
        }
        streamPosition += total;
        return total;
    }

    private static InputStream openResource(final String name) {
        // name.getClass() is String.class, so a name without a leading '/' is looked up under
        // java/lang.
        return new DataInputStream(name.getClass().getResourceAsStream(name));
    }

	private static byte[] loadTileMap(int index) throws Exception {
		return tileData(index);
	}

	private static byte[] loadTileFlips(int index) throws Exception {
		return tileData(index);
	}

	/**
	 * Each layer's map is opened and then closed before the next one opens. The second block for a
	 * layer always comes from offset + 2. Layers 2 and 3 both read upperLayerArchives, at different
	 * offsets.
	 */
	private static void loadTileSet(int index) throws Exception {
		openArchive(layer0Archives[index]);
		layerTiles[0] = loadTileMap(layer0Offsets[index]);
		layerTileFlags[0] = loadTileFlips(layer0Offsets[index] + 2);
		closeStream();
		openArchive(layer1Archives[index]);
		layerTiles[1] = loadTileMap(layer1Offsets[index]);
		layerTileFlags[1] = loadTileFlips(layer1Offsets[index] + 2);
		closeStream();
		openArchive(upperLayerArchives[index]);
		layerTiles[3] = loadTileMap(layer3Offsets[index]);
		layerTileFlags[3] = loadTileFlips(layer3Offsets[index] + 2);
		closeStream();
		openArchive(upperLayerArchives[index]);
		layerTiles[2] = loadTileMap(layer2Offsets[index]);
		layerTileFlags[2] = loadTileFlips(layer2Offsets[index] + 2);
		closeStream();
		maxCameraX = 2127;
		maxCameraY = 927;
	}

	/**
	 * The map is 144 cells wide. The offscreen buffer wraps at 192x224, which is a 12x14 ring of
	 * 16-pixel tiles.
	 */
	private static void drawTileRange(int x0, int y0, int x1, int y1) {
		for (int layer = 0; layer < 4; layer++) {
			int cellIndex = y0 * 144 + x0;
			// This moves cellIndex to x0 of the next row. For x0=2, x1=5 the row advances 4 and
			// then skips 140, which makes 144.
			int rowSkip = 143 - x1 + x0;
			int screenY = y0 * 16 % 224;
			int screenX0 = x0 * 16 % 192;
			for (int row = y0; row <= y1; row++) {
				int screenX = screenX0;
				for (int col = x0; col <= x1; col++) {
					// A tile value of 255 marks an empty cell and is not drawn.
					if ((layerTiles[layer][cellIndex] & 255) != 255) {
						int tile = layerTiles[layer][cellIndex] & 255;
						// Four 2-bit values per byte, highest bits first.
						int flags = ((layerTileFlags[layer][cellIndex >> 2] & 255) >> (3 - (cellIndex & 3)) * 2) & 3;
						tileBufferGraphics.setClip(screenX, screenY, 16, 16);
						sprites[layer].drawFrameImage(tileBufferGraphics, tile, screenX, screenY, flags);
					}
					screenX += 16;
					if (screenX >= 192) {
						screenX -= 192;
					}
					cellIndex++;
				}
				cellIndex += rowSkip;
				screenY += 16;
				if (screenY >= 224) {
					screenY -= 224;
				}
			}
		}
	}

	/**
	 * Even slots are 0x0 frames with kind 1. Odd slots are 13x10 backdrops scaled to 26x20, or
	 * 30x20 copies of the image when it exists.
	 */
	private static void buildFrames() {
		int[][] images;
		(images = new int[8][])[0] = new int[3];
		images[0][0] = 0;
		images[0][1] = 0;
		images[0][2] = 1;
		images[1] = new int[133];
		images[1][130] = 13;
		images[1][131] = 10;
		images[1][132] = 1;
		unpackSpriteColors(images[1], 0);
		images[1] = resizeImage(images[1], 26);
		images[2] = new int[3];
		images[2][0] = 0;
		images[2][1] = 0;
		images[2][2] = 1;
		if (clockImage == null) {
			images[3] = new int[133];
			images[3][130] = 13;
			images[3][131] = 10;
			images[3][132] = 1;
			unpackSpriteColors(images[3], 0);
			images[3] = resizeImage(images[3], 26);
		} else {
			images[3] = new int[603];
			images[3][600] = 30;
			images[3][601] = 20;
			images[3][602] = 1;
			clockImage.getRGB(images[3], 0, 30, 0, 0, 30, 20);
		}
		images[4] = new int[3];
		images[4][0] = 0;
		images[4][1] = 0;
		images[4][2] = 1;
		images[5] = new int[133];
		images[5][130] = 13;
		images[5][131] = 10;
		images[5][132] = 1;
		unpackSpriteColors(images[5], 10);
		images[5] = resizeImage(images[5], 26);
		images[6] = new int[3];
		images[6][0] = 0;
		images[6][1] = 0;
		images[6][2] = 1;
		if (arrowImage == null) {
			images[7] = new int[133];
			images[7][130] = 13;
			images[7][131] = 10;
			images[7][132] = 1;
			unpackSpriteColors(images[7], 10);
			images[7] = resizeImage(images[7], 26);
		} else {
			images[7] = new int[603];
			images[7][600] = 30;
			images[7][601] = 20;
			images[7][602] = 1;
			arrowImage.getRGB(images[7], 0, 30, 0, 0, 30, 20);
		}
		buildPaletteImages(images);
		setFrameRange(0, 2);
	}

	private static int[] resizeImage(int[] pixels, int newWidth) {
		readDimensions(pixels);
		// Scaling uses 8.8 fixed point. For 13x10 to width 26: scaleX = 3328/26 = 128 (0.5), newH
		// = 2560/128 = 20.
		int scaleX = (frameWidth << 8) / newWidth;
		int newW = newWidth;
		int newH = (frameHeight << 8) / scaleX;
		int[] out;
		(out = new int[newW * newH + 3])[newW * newH] = newW;
		out[newW * newH + 1] = newH;
		out[newW * newH + 2] = pixels[pixels.length - 1];
		for (int y = 0; y < newH; y++) {
			for (int x = 0; x < newW; x++) {
				out[x + y * newW] = pixels[((x * scaleX) >> 8) + (((y * scaleX) >> 8) * frameWidth)];
			}
		}
		return out;
	}

	/**
	 * This converts frames to palette indices, allowing at most 64 colours. Fully transparent
	 * pixels become -1.
	 */
	private static void buildPaletteImages(int[][] images) {
		int[] palette = new int[64];
		int colorCount = 0;
		for (int slot = 0; slot < 8; slot++) {
			if (images[slot] != null) {
				readDimensions(images[slot]);
				frameData[slot] = new byte[frameWidth * frameHeight + 3];
				// Sizes are stored as signed bytes and read back as signed, so they must stay
				// below 128.
				frameData[slot][frameWidth * frameHeight] = (byte) frameWidth;
				frameData[slot][frameWidth * frameHeight + 1] = (byte) frameHeight;
				frameData[slot][frameWidth * frameHeight + 2] = (byte) images[slot][images[slot].length - 1];
				for (int y = 0; y < frameHeight; y++) {
					for (int x = 0; x < frameWidth; x++) {
						int color;
						if (((color = images[slot][x + y * frameWidth]) & -16777216) != 0) {
							if (colorCount == 0) {
								palette[colorCount] = color;
								frameData[slot][x + y * frameWidth] = (byte) colorCount;
								colorCount++;
							} else {
								int k;
								for (k = 0; ((k < colorCount) && (palette[k] != color)); k++)
									;
								if (k < 64) {
									if (k >= colorCount) {
										palette[k] = color;
										colorCount++;
									}
									frameData[slot][x + y * frameWidth] = (byte) k;
								}
							}
						} else {
							frameData[slot][x + y * frameWidth] = -1;
						}
					}
				}
			}
		}
		int[] buffer = new int[cellIndices.length];
		flagImages = new Image[colorCount * 3];
		for (int k = 0; k < colorCount; k++) {
			fillColors(buffer, palette[k]);
			// The 27x4 buffer is cut into three 9x4 shades per colour, so flagImages[k*3+s] holds
			// shade s of colour k. This relies on cellIndices holding exactly 108 entries.
			Image image = Image.createRGBImage(buffer, 27, 4, true);
			for (int s = 0; s < 3; s++) {
				flagImages[k * 3 + s] = Image.createImage(image, s * 9, 0, 9, 4, 0);
			}
		}
	}

	private static void stepCellReveal(boolean useAlt) {
		// Cells are revealed at most once per 50 ticks of tickCount. A frame of zero size bypasses
		// the wait.
		if ((tickCount < nextFrameTime) && (frameWidth != 0) && (frameHeight != 0)) {
			return;
		}
		int idx = nextFrameIndex();
		if (useAlt) {
			idx += 4;
		}
		// The head only advances once every cell of the slot has been revealed. Alt mode works on
		// slots 4-7, and the head is then moved back into 0-3.
		if (revealRandomCells(frameData[idx], frameData[idx][frameData[idx].length - 1], useAlt)) {
			nextFrameTime = tickCount + 50L;
			cacheHead = idx;
			buildRevealLists(frameData[cacheHead]);
			if (useAlt) {
				cacheHead -= 4;
			}
		}
	}

	private static void fillCellBuffers(byte[] top, byte[] bottom) {
		buildRevealLists(top);
		for (int y = 0; y < 52; y++) {
			for (int x = 0; x < 92; x++) {
				if ((x < frameWidth) && (y < frameHeight)) {
					setCell(x, y, top[x + y * frameWidth], cellBufferA);
					setCell(x, y, bottom[x + y * frameWidth], cellBufferB);
				} else {
					setCell(x, y, -1, cellBufferA);
					setCell(x, y, -1, cellBufferB);
				}
			}
		}
	}

	public static void setFrameRange(int first, int count) {
		nextFrameTime = tickCount + 50L;
		cacheTail = first;
		cacheSize = count;
		cacheHead = cacheTail;
		fillCellBuffers(frameData[cacheHead], frameData[((cacheHead + 4) < 8) ? (cacheHead + 4) : (cacheHead - 4)]);
	}

	private static void readDimensions(int[] frame) {
		frameWidth = frame[frame.length - 3];
		frameHeight = frame[frame.length - 2];
	}

	/**
	 * Both lists hold every cell of the union of this frame's size and the next one's. Each cell
	 * is packed as x<<8 | y, so both coordinates must fit in 8 bits.
	 */
	private static void buildRevealLists(byte[] frame) {
		frameWidth = frame[frame.length - 3];
		frameHeight = frame[frame.length - 2];
		int idx = nextFrameIndex();
		byte[] cur;
		if ((cur = frameData[idx]) != null) {
			int w = cur[cur.length - 3];
			int h = cur[cur.length - 2];
			if (w < frameWidth) {
				w = frameWidth;
			}
			if (h < frameHeight) {
				h = frameHeight;
			}
			unrevealedCountA = w * h;
			for (int k = 0; k < unrevealedCountA; k++) {
				unrevealedCellsA[k] = (short) (((k % w) << 8) | ((k / w) & 255));
			}
		}
		byte[] next;
		if ((next = frameData[((idx + 4) < 8) ? (idx + 4) : (idx - 4)]) != null) {
			int w = next[next.length - 3];
			int h = next[next.length - 2];
			if (w < frameWidth) {
				w = frameWidth;
			}
			if (h < frameHeight) {
				h = frameHeight;
			}
			unrevealedCountB = w * h;
			for (int k = 0; k < unrevealedCountB; k++) {
				unrevealedCellsB[k] = (short) (((k % w) << 8) | ((k / w) & 255));
			}
		}
	}

	/**
	 * This cycles from cacheTail through cacheTail+cacheSize-1. For tail 0 and size 2 the order is
	 * 0, 1, 0. A head of 6 always leads to 3.
	 */
	private static int nextFrameIndex() {
		if (cacheHead == 6) {
			return 3;
		}
		if (cacheHead < cacheTail + cacheSize - 1) {
			return cacheHead + 1;
		}
		return cacheTail;
	}

	/**
	 * Each call reveals up to 30 random cells and drops each picked entry from its list. It
	 * returns true once the list is empty. Kinds other than 1 never reveal anything and always
	 * return false.
	 */
	private static boolean revealRandomCells(byte[] cells, int kind, boolean alt) {
		byte width = cells[cells.length - 3];
		byte height = cells[cells.length - 2];
		if (kind == 1) {
			for (int iter = 0; iter < 30; iter++) {
				if (alt) {
					if (unrevealedCountB <= 0) {
						return true;
					}
					int pick = randomRange(0, unrevealedCountB - 1);
					int px = (unrevealedCellsB[pick] >> 8) & 255;
					int py = unrevealedCellsB[pick] & 255;
					if ((px < width) && (py < height)) {
						setCell(px, py, cells[px + py * width], cellBufferB);
					} else {
						// Cells outside the new frame are cleared.
						setCell(px, py, -1, cellBufferB);
					}
					for (int k = pick + 1; k < unrevealedCountB; k++) {
						unrevealedCellsB[k - 1] = unrevealedCellsB[k];
					}
					unrevealedCountB--;
				} else {
					if (unrevealedCountA <= 0) {
						return true;
					}
					int pick = randomRange(0, unrevealedCountA - 1);
					int px = (unrevealedCellsA[pick] >> 8) & 255;
					int py = unrevealedCellsA[pick] & 255;
					if ((px < width) && (py < height)) {
						setCell(px, py, cells[px + py * width], cellBufferA);
					} else {
						setCell(px, py, -1, cellBufferA);
					}
					for (int k = pick + 1; k < unrevealedCountA; k++) {
						unrevealedCellsA[k - 1] = unrevealedCellsA[k];
					}
					unrevealedCountA--;
				}
			}
		}
		return false;
	}

	private static void setCell(int x, int y, int value, byte[] grid) {
		if (value != -1) {
			value = (randomRange(0, 2) << 6) | value;
		}
		// The grid rows are 92 cells wide. A value of -1 marks an empty cell.
		grid[x + y * 92] = (byte) value;
	}

	/**
	 * Each column steps 6 right and colDy down. Each row shifts by rowDx/rowDy, which depend on
	 * kind. Any exception abandons the drawing silently.
	 */
	private static void drawCells(int x, int y, int kind, byte[] grid) {
		try {
			int colDy;
			int rowDx;
			int rowDy;
			if (kind == 1) {
				colDy = -2;
				rowDx = 6;
				rowDy = 2;
			} else if (kind == 2) {
				colDy = -2;
				rowDx = 3;
				rowDy = 3;
			} else {
				colDy = 2;
				rowDx = -3;
				rowDy = 3;
			}
			int rowX = x, rowY = y;
			int offset = 0;
			for (int row = 0; row < 52; row++) {
				int drawX = rowX, drawY = rowY;
				for (int col = 0; col < 92; col++) {
					byte cell;
					if ((cell = grid[col + offset]) != -1) {
						// Cells left of the screen or below 208 are skipped. Once a cell passes x
						// 176 or rises above y 16, the rest of the row is dropped.
						if ((drawX + 9 < 0) || (drawY + 16 >= H)) {
							drawX += 6;
							drawY += colDy;
							continue;
						}
						if (drawX >= W || drawY + 4 < 16) {
							break;
						}
						if (kind == 1) {
							screenGraphics.drawImage(flagImages[(cell & 0x3F) * 3 + 1], drawX, drawY, 20);
						} else {
							screenGraphics.drawImage(flagImages[(cell & 0x3F) * 3 + ((cell & 0xC0) >> 6)], drawX, drawY, 20);
						}
					}
					drawX += 6;
					drawY += colDy;
				}
				rowX += rowDx;
				rowY += rowDy;
				offset += 92;
			}
			return;
		} catch (Exception ex) {
			return;
		}
	}

	private static void loadCompressedImage(String path) throws Exception {
		DataInputStream stream;
		(stream = new DataInputStream(path.getClass().getResourceAsStream(path))).skipBytes(8);
		int width = readShort(stream);
		int height = readShort(stream);
		stream.skipBytes(10);
		stream.readUnsignedByte();
		int colorCount;
		// bits is the width needed for index colorCount-1. For 16 colours, bits = 4 and mask = 15.
		int remaining = ((colorCount = stream.readUnsignedByte()) - 1);
		int mask = 1;
		int bits = 0;
		while (remaining != 0) {
			remaining >>= 1;
			mask <<= 1;
			bits++;
		}
		mask--;
		int[] lengths = new int[colorCount];
		int maxLen = 0;
		for (int k = 0; k < colorCount; k++) {
			short entry;
			int len;
			if (((entry = readShortFromStream(stream)) & -16777216) == 0) {
				len = -1;
			} else {
				len = ((entry & 240) + 15);
				if (maxLen < len) {
					maxLen = len;
				}
			}
			lengths[k] = len;
		}
		cellColors = new int[colorCount];
		for (int k = 0; k < colorCount; k++) {
			if (lengths[k] == -1) {
				cellColors[k] = -1;
			} else {
				// Brightness is scaled so the largest weight becomes 256, which is full intensity.
				// Entries of -1 stay transparent.
				cellColors[k] = (lengths[k] << 8) / maxLen;
			}
		}
		stream.skipBytes(4);
		int idx = 0;
		int total;
		cellIndices = new short[(total = width * height)];
		// Run-length data: the high bits hold the repeat count, the low bits the colour index.
		while (idx < total) {
			int value;
			int count = ((value = (stream.readUnsignedByte() & 255)) >> bits);
			while (true) {
				int c = count;
				count = c - 1;
				// Each byte writes count+1 copies. With bits 4, the byte 0x23 writes index 3 three
				// times.
				if (c < 0) {
					break;
				}
				cellIndices[idx++] = (short) (value & mask);
			}
		}
		stream.close();
	}

	private static void fillColors(int[] out, int color) {
		for (int i = 0; i < out.length; i++) {
			int tint;
			if ((tint = cellColors[cellIndices[i]]) != -1) {
				// Red and blue are scaled together, green separately, and alpha is forced opaque.
				// A tint of 128 halves each channel.
				out[i] = (-16777216 | ((((color & 16711935) * tint) >> 8) & 16711935) | ((((color & 65280) * tint) >> 8) & 65280));
			} else {
				out[i] = 0;
			}
		}
	}

	private static void updateCrowdFlash() {
		// Nothing spawns until nextSpawnTime. A rejected random spot does not advance it, so the
		// next call tries again.
		if (tickCount < nextSpawnTime) {
			return;
		}
		if ((Match.state <= 15) && (cameraY + H < 713)) {
			Actor.crowdFlash.screenX = randomRange(cameraX, (cameraX + W) - 1);
			Actor.crowdFlash.screenY = randomRange(cameraY, (cameraY + H) - 1);
			toWorld(Actor.crowdFlash.screenX, Actor.crowdFlash.screenY);
			// The check reads isoX and isoY after toWorld. A spawn happens only inside one of
			// these two regions.
			if (!(((-528 < isoX) && (isoX < 618) && (-672 < isoY) && (isoY < -426)) || ((688 < isoX) && (isoX < 848) && (-426 < isoY) && (isoY < 336)))) {
				return;
			}
			nextSpawnTime = tickCount + randomRange(1, 5);
			Actor.crowdFlash.setAnimation(0, true);
			return;
		}
		int minIndex, span, pick;
		if (Match.state == 15) {
			minIndex = 0;
			span = 3;
		} else if (cameraX < 503) {
			minIndex = 24;
			span = 8;
		} else if (cameraX < 1175) {
			minIndex = 3;
			span = 9;
		} else if (cameraX < 1847) {
			minIndex = 18;
			span = 6;
		} else {
			minIndex = 12;
			span = 6;
		}
		pick = randomRange(minIndex, (minIndex + span) - 1);
		// crowdFlashSpots holds x,y spawn pairs. The camera X band chooses the range of pairs.
		Actor.crowdFlash.screenX = crowdFlashSpots[pick * 2 + 0];
		Actor.crowdFlash.screenY = crowdFlashSpots[pick * 2 + 1];
		nextSpawnTime = tickCount + randomRange(1, 5);
		Actor.crowdFlash.setAnimation(0, true);
	}

	public static void initParticles() {
		for (int i = 0; i < 60; i++) {
			// nextInt() % 100 lies in -99..99, so start positions can be negative. Vertical speed
			// falls in 1..11 and horizontal drift in -1..7.
			particleX[i] = (short) ((random.nextInt() % 100 * W) / 100);
			particleY[i] = (short) ((random.nextInt() % 100 * H) / 100);
			particleFallSpeeds[i] = (byte) (6 + (random.nextInt() % 100 * 6) / 100);
			particleDrifts[i] = (byte) (3 + (random.nextInt() % 100 * 5) / 100);
			particleColors[i] = randomRange(0, 16777215);
		}
		if (activeParticleIdx == null) {
			activeParticleIdx = new int[3];
			for (int i = 0; i < 3; i++) {
				// One particle in each band of 20 becomes an animated sprite falling at speed 12.
				activeParticleIdx[i] = randomRange(20 * i, 20 * (i + 1) - 1);
				spriteParticleFrames[i] = randomRange(0, 8);
				particleFallSpeeds[activeParticleIdx[i]] = 12;
			}
		}
	}

	private static void updateParticles() {
		animDone = true;
		if (activeParticleIdx == null) {
			activeParticleIdx = new int[3];
			for (int k = 0; k < 3; k++) {
				activeParticleIdx[k] = randomRange(20 * k, 20 * (k + 1));
				spriteParticleFrames[k] = randomRange(0, 8);
				particleFallSpeeds[activeParticleIdx[k]] = 12;
			}
		}
		int seed = 0;
		if (windTimer > 1) {
			windTimer--;
		} else {
			// The wind is re-rolled every 121..279 calls, with windDrift in -9..9. Negative wind
			// flips the sprite.
			windTimer = 200 + (random.nextInt() % 100 * 80) / 100;
			windDrift = random.nextInt() % 100 / 10;
		}
		int windDir = 0;
		if (windDrift < 0) {
			windDir = 1;
		}
		for (int p = 0; p < 60; p++) {
			int activeSlot = -1;
			for (int slot = 0; slot < 3; slot++) {
				if (p == activeParticleIdx[slot]) {
					activeSlot = slot;
					break;
				}
			}
			if (p % 9 == 0) {
				seed = random.nextInt();
			}
			particleY[p] = (short) (particleY[p] + particleFallSpeeds[p]);
			if (particleY[p] > H) {
				particleY[p] = 0;
				if (activeSlot != -1) {
					spriteParticleFrames[activeSlot] = 0;
				}
			}
			particleX[p] = (short) (particleX[p] + (particleDrifts[p] + windDrift));
			if (particleX[p] > W) {
				particleX[p] = 0;
			}
			if (particleX[p] < 0) {
				particleX[p] = (short) (particleX[p] + W);
			}
			// Decimal digits of one random value nudge the drift of nine particles in turn.
			int digit = seed % 10;
			seed /= 10;
			if (digit > 8) {
				particleDrifts[p]++;
			}
			if (digit < 2) {
				particleDrifts[p]--;
			}
			if (particleDrifts[p] < 0) {
				particleDrifts[p] = 0;
			}
			// Drift is held to 0..5. Going above 5 sets it back to 4.
			if (particleDrifts[p] > 5) {
				particleDrifts[p] = 4;
			}
			if (activeSlot != -1) {
				Sprite sprite = Sprite.sprites[14];
				Graphics g = screenGraphics;
				int frameNum;
				// The animation plays frames 0..8 and then holds 8 until the particle wraps to the
				// top.
				if (spriteParticleFrames[activeSlot] < 9) {
					int[] animArr = spriteParticleFrames;
					animArr[activeSlot] = (frameNum = animArr[activeSlot]) + 1;
				} else {
					frameNum = 8;
				}
				sprite.drawFrame(g, 0, frameNum, particleX[p], particleY[p], windDir, 0, 0);
			} else {
				screenGraphics.setColor(particleColors[p]);
				int w = randomRange(1, 4);
				int h = randomRange(1, 4);
				screenGraphics.fillRect(particleX[p], particleY[p], w, h);
			}
		}
	}


    /**
     * Animates starfield particles behind the UI, with direction changing based on game state.
     */
    private static void updateStars() {
        if (windTimer > 1) {
            windTimer--;
        } else {
            // random.nextInt() can be negative, so % 100 gives -99..99 and the countdown restarts
            // between 121 and 279. For example, -50 gives 200 - 40 = 160. windDrift likewise falls
            // in -9..9.
            windTimer = 200 + (random.nextInt() % 100) * 80 / 100;
            windDrift = random.nextInt() % 100 / 10;
        }
        screenGraphics.setColor(0xFFFFFF);
        int drift;
        int stepX;
        int stepY;
        // Outside state 50, or during a cutscene, the dots always drift. In state 50 they move
        // only while key 64 or 4 is held or pressed, and only if replayCursor differs from both
        // health values and replayForwardSteps is positive. Key 64 reverses the direction.
        if (currentState != 50 || replayAutoPlay) {
            stepY = 1;
            stepX = 1;
            drift = windDrift;
        } else if (replayCursor != replayEnd && replayCursor != replayStart && replayForwardSteps > 0) {
            if (isKeyHeld(64) || isPressed(64)) {
                drift = -windDrift;
                stepX = -1;
                stepY = -1;
            } else if (isKeyHeld(4) || isPressed(4)) {
                drift = windDrift;
                stepX = 1;
                stepY = 1;
            } else {
                drift = 0;
                stepX = 0;
                stepY = 0;
            }
        } else {
            drift = 0;
            stepX = 0;
            stepY = 0;
        }
        // particleCount must not exceed the lengths of particleX, particleY or particleDrifts. The
        // sign of particleDrifts picks each dot's horizontal direction.
        for (int index = 0; index < particleCount; ++index) {
            if (particleDrifts[index] > 0) {
                particleX[index] += stepX;
            } else {
                particleX[index] -= stepX;
            }
            // The arithmetic shift rounds toward negative infinity, so a drift of 9 adds 4 but a
            // drift of -9 adds -5.
            particleX[index] += drift >> 1;
            particleY[index] += stepY;
            // The while loops wrap any size of jump back into the 176 x 208 window starting at
            // cameraX, cameraY. The shorts are narrowed silently by the compound assignment.
            while (particleY[index] < cameraY) {
                particleY[index] += H;
            }
            while (particleY[index] > cameraY + H) {
                particleY[index] -= H;
            }
            while (particleX[index] > cameraX + W) {
                particleX[index] -= W;
            }
            while (particleX[index] < cameraX) {
                particleX[index] += W;
            }
            screenGraphics.fillRect(particleX[index] - cameraX, particleY[index] - cameraY, 1, 1);
            // The base point is already inside the window, so the +28/+36 offset can overshoot by
            // at most one step and a single subtraction suffices.
            int sparkX = particleX[index] + 28;
            int sparkY = particleY[index] + 36;
            if (sparkX > cameraX + W) {
                sparkX -= W;
            }
            if (sparkY > cameraY + H) {
                sparkY -= H;
            }
            screenGraphics.fillRect(sparkX - cameraX, sparkY - cameraY, 2, 2);
        }
    }

    /**
     * Draws directional star streaks used as background motion effects.
     */
    private static void drawStarStreaks() {
        // setColor ignores the top byte of this int.
        screenGraphics.setColor(-2368549);
        // This shares particleX and particleY with updateStars, so the first half of those
        // entries is moved by both methods.
        int streakCount = particleCount >> 1;
        int stepY;
        int stepX;
        if (currentState != 50 || replayAutoPlay) {
            stepX = -9;
            stepY = 15;
        } else if (replayCursor != replayEnd && replayCursor != replayStart && replayForwardSteps > 0) {
            if (isKeyHeld(64) || isPressed(64)) {
                stepX = 9;
                stepY = -15;
            } else if (isKeyHeld(4) || isPressed(4)) {
                stepX = -9;
                stepY = 15;
            } else {
                stepX = 0;
                stepY = 0;
            }
        } else {
            stepX = 0;
            stepY = 0;
        }
        for (int index = 0; index < streakCount; ++index) {
            particleX[index] += stepX;
            particleY[index] += stepY;
            while (particleY[index] < cameraY) {
                particleY[index] += H;
            }
            while (particleY[index] > cameraY + H) {
                particleY[index] -= H;
            }
            while (particleX[index] > cameraX + W) {
                particleX[index] -= W;
            }
            while (particleX[index] < cameraX) {
                particleX[index] += W;
            }
            screenGraphics.drawLine(
                    particleX[index] - cameraX,
                    particleY[index] - cameraY,
                    particleX[index] - cameraX - 3,
                    particleY[index] - cameraY + 8);
        }
    }

    /**
     * Draws all visible actors sorted by depth, together with trails, labels and overlays.
     */
    private static void drawActors() {
        writeHeader();
        Actor.drawCount = 0;
        int savedScreenX = 0;
        int savedScreenY = 0;
        for (int index = 0; index < Actor.count; ++index) {
            Actor actor;
            // This filters by category, role, stage and moveDelay. Category 3 is never drawn, and
            // the two players are drawn only in stage 15.
            if ((actor = Actor.actors[index]).category != 3 && (actor != Actor.playerOne && actor != Actor.playerTwo || Match.state == 15) && (Match.state != 7 || Match.focusUnit == null || Match.focusUnit != Footballer.activeUnit || actor != Match.focusUnit || Match.subState != 1 && Match.subState != 2) && (actor != Actor.cursorActor || Match.state == 7 && (Match.state != 7 || Match.subState == 1 || Match.subState == 2)) && (actor != Actor.wallActor || (Match.subState == 12 || Match.subState == 2) && (Match.subState != 2 || Match.state != 2 && Match.state != 1)) && (actor.role != 20 || Match.state == 9 && period == 100 || Match.state == 17 || Match.subState == 1 || Match.subState == 2 || Match.subState == 12) && (actor.role != 21 || (Match.state == 15 || Match.state == 17 || Match.state == 1 || Match.state == 9 || (Match.subState == 2 || Match.subState == 12) && (Match.subState != 2 || Match.selectedSlot != Match.home.index || Match.focusUnit != null)) && (Match.state != 15 || stadiumLayouts[stadium] == 0))) {
                if (actor.role == 22) {
                    if (actor.variant == 2 && actor.animDone) {
                        actor.setAnimation(0, true);
                    }
                    if (actor.variant == 3 && actor.animDone) {
                        actor.setAnimation(1, true);
                    }
                }
                actor.followCamera(cameraX, cameraY);
                if (actor.role == 22 && (Actor.ballState == 2 || Actor.ballState == 9)) {
                    if (actor.visible && actor.variant == 1) {
                        actor.setAnimation(3, true);
                        actor.pending = false;
                    } else if (actor.visible && actor.variant == 0) {
                        actor.setAnimation(2, true);
                        actor.pending = false;
                    }
                }
                // Role-2 actors enter the sort even when not visible.
                if (actor.visible || actor.role == 2) {
                    if (actor.category == 2) {
                        actor.draw(screenGraphics, cameraX, cameraY);
                    } else {
                        // A role-2 actor is sorted by the shadow position rather than its own, so
                        // it lands in the shadow's depth slot. Its real position is put back after
                        // the loop.
                        if (actor.role == 2) {
                            savedScreenX = actor.screenX;
                            savedScreenY = actor.screenY;
                            actor.screenX = Actor.shadowX;
                            actor.screenY = Actor.shadowY;
                            if (Footballer.flipped) {
                                --actor.screenY;
                            }
                        }
                        // In matchMode 2, the ball and side-1 units other than slot 0 are left out
                        // of the draw list entirely. Role-0 actors are assumed to be Units here
                        // and in drawUnitInfo.
                        if (matchMode == 2 && actor.role == 0) {
                            Footballer unit = (Footballer) actor;
                            if (actor == Actor.wallActor || unit.team.index == 1 && unit.slot != 0) {
                                continue;
                            }
                        }
                        // insertion sort by screen Y
                        int insertAt;
                        // The strict < stops at the first actor with an equal screenY, so the new
                        // actor goes in front of it. Among equal Y values, the later entry in
                        // Actor.actors is therefore drawn first, underneath. Actor.sorted must
                        // hold every actor that passes the filter.
                        for (insertAt = 0; insertAt < Actor.drawCount && Actor.sorted[insertAt].screenY < actor.screenY; ++insertAt) {
                        }
                        int shift;
                        for (shift = Actor.drawCount; shift > insertAt; --shift) {
                            Actor.sorted[shift] = Actor.sorted[shift - 1];
                        }
                        Actor.sorted[insertAt] = actor;
                        ++Actor.drawCount;
                    }
                }
            }
        }
        // These are the values saved from the last role-2 actor, and they are written to
        // Actor.ball whichever actor supplied them. If no role-2 actor passed the filter, the
        // ball is set to 0,0.
        Actor.ball.screenX = savedScreenX;
        Actor.ball.screenY = savedScreenY;
        // Beyond ±135168 of ball x, only the last role-3 and role-2 indices found are reordered.
        // When Actor.isLeading() is true, Actor.ball moves to just after the role-3 actor;
        // otherwise it moves to just before it. Either way it is written into roleThreeIndex.
        if (Actor.ball.x > Footballer.GOAL_LINE || Actor.ball.x < -Footballer.GOAL_LINE) {
            int roleThreeIndex = -1;
            int roleTwoIndex = -1;
            for (int index = 0; index < Actor.drawCount; ++index) {
                Actor actor;
                if ((actor = Actor.sorted[index]).role == 3) {
                    roleThreeIndex = index;
                } else if (actor.role == 2) {
                    roleTwoIndex = index;
                }
            }
            if (roleThreeIndex != -1 && roleTwoIndex != -1) {
                if (roleThreeIndex < roleTwoIndex) {
                    if (!Actor.isLeading()) {
                        int slot = roleTwoIndex;
                        while (slot > roleThreeIndex) {
                            Actor.sorted[slot] = Actor.sorted[slot - 1];
                            --slot;
                        }
                        Actor.sorted[roleThreeIndex] = Actor.ball;
                    }
                } else if (Actor.isLeading()) {
                    int slot = roleTwoIndex;
                    while (slot < roleThreeIndex) {
                        Actor.sorted[slot] = Actor.sorted[slot + 1];
                        ++slot;
                    }
                    Actor.sorted[roleThreeIndex] = Actor.ball;
                }
            }
        }
        if (sliderVisible) {
            int markerX = Match.home.flipped ? Footballer.GOAL_LINE : -Footballer.GOAL_LINE;
            // The radius interpolates over 66 steps with truncating division. With start 100, end
            // 166 and a difference of 33, the result is 100 + 66 * 33 / 66 = 133.
            int radius = Footballer.startRadius + (Footballer.endRadius - Footballer.startRadius) * (sliderMarkerX - sliderX) / 66;
            int markerY = Match.home.flipped ? radius : -radius;
            Actor.marker.setAnimation(Match.home.flipped ? 33 : 34, true);
            toScreen(markerX, markerY, 0);
            // The marker position is read from isoX and isoY right after toScreen.
            Actor.marker.screenX = isoX;
            Actor.marker.screenY = isoY;
            Actor.marker.draw(screenGraphics, cameraX, cameraY);
        }
        if (Match.ringVisible()) {
            Match.clipRight = false;
            final int ringX = Actor.ball.screenX - cameraX - Match.ringRadius;
            final int ringY = Actor.ball.screenY - cameraY - (Match.ringRadius >> 1);
            screenGraphics.setColor(16771584);
            // The ellipse is 2r wide and r high, centred on the ball. The second arc, one pixel
            // wider on each side, thickens the outline.
            screenGraphics.drawArc(ringX, ringY, Match.ringRadius << 1, Match.ringRadius, 0, 360);
            screenGraphics.drawArc(ringX - 1, ringY, (Match.ringRadius << 1) + 2, Match.ringRadius, 0, 360);
            if (Match.ringAngle < 354) {
                screenGraphics.fillArc(ringX, ringY, Match.ringRadius << 1, Match.ringRadius, Match.ringAngle, 5);
            }
            // ringAngle runs 0, 10, … 340, then returns to 0.
            Match.ringAngle = (Match.ringAngle < 339) ? (Match.ringAngle + 10) : 0;
        }
        for (int index = 0; index < Actor.drawCount; ++index) {
            if (Actor.sorted[index].role == 2 && (Actor.ghosting && netPanelShowing && Footballer.activeUnit.team.turn == 0 || bannerShowing)) {
                Actor.finalPhase = true;
                Actor actor;
                final int savedX = (actor = Actor.sorted[index]).x;
                final int savedY = actor.y;
                final int savedZ = actor.z;
                final int savedA = actor.savedA;
                final int savedB = actor.savedB;
                for (int step = 0; step < Actor.trailCount && Actor.ballState != 7; ++step) {
                    // trailData holds trailStride ints per step, with x, y and z in the first
                    // three. Step 0 uses the highest animation index, 8 or 1 plus trailCount - 1.
                    // The position, animation and saved values are all restored afterwards, even
                    // when ballState 7 skips every step.
                    actor.x = Actor.trailData[step * Actor.trailStride];
                    actor.y = Actor.trailData[step * Actor.trailStride + 1];
                    actor.z = Actor.trailData[step * Actor.trailStride + 2];
                    if (Actor.ballState == 9 && (Footballer.activeUnit.flags & 0x4) != 0x0 || Actor.ballState == 1 && (Footballer.activeUnit.flags & 0x2) != 0x0 || Actor.ballState == 2 && (Footballer.activeUnit.flags & 0x2) != 0x0 || (Footballer.secondaryUnit != null && (Footballer.secondaryUnit.flags & 0x10) != 0x0) || bannerShowing) {
                        actor.setAnimation(8 + Actor.trailCount - step - 1, true);
                    } else {
                        actor.setAnimation(1 + Actor.trailCount - step - 1, true);
                    }
                    actor.followCamera(cameraX, cameraY);
                    actor.draw(screenGraphics, cameraX, cameraY);
                }
                actor.x = savedX;
                actor.y = savedY;
                actor.z = savedZ;
                actor.setAnimation(0, true);
                // savedA and savedB are restored after setAnimation(0) and before followCamera, so
                // followCamera sees the values from before the trail.
                actor.savedA = savedA;
                actor.savedB = savedB;
                actor.followCamera(cameraX, cameraY);
                Actor.finalPhase = false;
            }
            Actor.sorted[index].draw(screenGraphics, cameraX, cameraY);
            if (Actor.sorted[index].role == 0) {
                drawUnitInfo((Footballer) Actor.sorted[index]);
            }
        }
        boolean showSelectedName = (Match.state == 4 || Match.state == 5 || Match.state == 3 || Match.state == 7 || Match.state == 6) && Match.subState >= 5 && Match.subState < 11;
        if (showSelectedName && Match.selectedUnit != null) {
            drawUnitName(Match.selectedUnit, false);
        }
        if (bannerShowing) {
            Actor.banner.draw(screenGraphics, cameraX, cameraY);
            Actor.banner.update();
            if (Actor.banner.animDone) {
                bannerShowing = false;
            }
        }
        if (inRenderPass) {
            for (int index = 0; index < Actor.count; ++index) {
                Actor actor;
                if ((actor = Actor.actors[index]).role == 2) {
                    int speed;
                    if ((speed = Math.abs(actor.vx) + Math.abs(actor.vy) + Math.abs(actor.vz)) > 1024) {
                        speed = 1024;
                    }
                    // faster actors advance their animation more often
                    final int interval = 10 - (speed >> 6);
                    // The interval comes from the summed absolute speed, capped at 1024: interval
                    // = 10 - (speed >> 6). Role-2 actors slower than 192 get an interval of 8 or
                    // more and never tick here. At speed 320 the interval is 5, so the actor ticks
                    // on every sixth call. From speed 640 upward the interval is 0 or less, so it
                    // ticks every call. tickCounter is one static shared by all role-2 actors.
                    if (tickCounter++ >= interval && interval < 8) {
                        tickCounter = 0;
                        actor.update();
                    }
                } else if (actor.category != 3) {
                    actor.update();
                }
            }
        }
        // The buffer is committed before the overlay so that the overlay is drawn on top.
        commitBuffer();
        if ((Match.state > 11 && Match.state <= 15) || Match.state == 1 || Match.showPanel) {
            Actor.overlay.update();
            Actor.overlay.draw(screenGraphics, cameraX, cameraY);
        }
    }

    /**
     * Draws a unit's name above its sprite.
     *
     * @param unit       the unit to label
     * @param offsetDown whether to shift the label down
     */
    public static void drawUnitName(final Footballer unit, final boolean offsetDown) {
        if (matchMode == 3) {
            return;
        }
        int nameY = 0 + unit.screenY - cameraY - unitLabelOffsetY;
        // This reads Match.selectedUnit whichever unit is labelled, so it must be non-null
        // whenever this is called.
        if (Match.selectedUnit.team.turn == 1 || offsetDown) {
            nameY += 6;
        }
        if (unit.visible) {
            final int textWidth = measureTextWidth(playerNames[unit.team.index][unit.slot], 2);
            // The x position is clamped so the text width stays inside the 176-pixel screen.
            final int textX = clamp(unit.screenX - cameraX, 0, W - textWidth);
            drawText(screenGraphics, playerNames[unit.team.index][unit.slot], textX, nameY, 2, 18, 0);
            return;
        }
    }

    /**
     * Draws the active hit effects that lie on screen.
     */
    private static void drawHitEffects() {
        final Sprite sprite;
        final int frameCount = (sprite = Sprite.sprites[16]).frameRefs[0] & 255;
        for (int index = 0; index < 10; ++index) {
            // Each of the 10 slots has 4 ints: flags, frame, world x and world y. Negative flags
            // mark a free slot. Flags 0x85 give flip 2 and animation 5.
            final int base = index * 4;
            if (hitTable[base] >= 0) {
                final int x = hitTable[base + 2] - cameraX;
                final int y = hitTable[base + 3] - cameraY;
                // Slots within 20 pixels of the screen are drawn. Their frame advances only while
                // on screen and stops at the last frame; the slot is not freed here.
                if (x + 20 >= 0 && x - 20 <= W && y + 20 >= 0 && y - 20 <= H) {
                    final int flip = (hitTable[base + 0] & 192) >> 6;
                    final int anim = hitTable[base + 0] & 63;
                    if (hitTable[base + 1] < frameCount - 1) {
                        hitTable[base + 1]++;
                    }
                    sprite.drawFrame(screenGraphics, anim, hitTable[base + 1], x, y, flip, 0, 0);
                }
            }
        }
    }

    /**
     * Clears all hit effect slots and resets each unit's hide tick.
     */
    private static void clearHitSlots() {
        for (int index = 0; index < 10; ++index) {
            // -1 in the flag word frees a slot. hitTable needs at least 40 entries, and each
            // roster at least 11 units.
            hitTable[index * 4] = -1;
        }
        for (int index = 0; index < 11; ++index) {
            (Match.home.players[index]).hideTick = -1;
            (Match.away.players[index]).hideTick = -1;
        }
    }

    /**
     * Renders a unit's label and, when applicable, its status info above it.
     */
    private static void drawUnitInfo(final Footballer unit) {
        int labelY = (0 + unit.screenY - cameraY - unitLabelOffsetY);
        if (debugMode && unit.visible && unit != Actor.wallActor) {
            final boolean ready = unit.team.isReady(unit.slot);
            final int labelX = unit.screenX - cameraX;
            // The label uses colour index 1 when the owner reports the slot ready, otherwise 3.
            drawText(screenGraphics, Footballer.unitLabel(unit), labelX, labelY, 2, 18, ready ? 1 : 3);
            if (!debugMode) {
                return;
            }
            final int infoY = labelY - 10;
            // With no selection, status 7 shows valueA and status 8 shows valueB. Otherwise, "BY"
            // and the attacker index appear when that attacker's status and target point at this
            // unit.
            if (unit.team.selection == -1) {
                if (unit.status == 7) {
                    drawText(screenGraphics, new StringBuffer().append(Footballer.unitTitle(unit)).append(" ").append(unit.valueA).toString(), labelX, infoY, 2, 18, 3);
                    return;
                }
                if (unit.status == 8) {
                    drawText(screenGraphics, new StringBuffer().append(Footballer.unitTitle(unit)).append(" ").append(unit.valueB).toString(), labelX, infoY, 2, 18, 3);
                    return;
                }
            } else {
                if (unit.opponents.players[unit.attackerA].status == 7 && unit.opponents.players[unit.attackerA].valueA == unit.slot) {
                    drawText(screenGraphics, new StringBuffer().append("BY ").append(unit.attackerA).toString(), labelX, infoY, 2, 18, 1);
                }
                if (unit.opponents.players[unit.attackerB].status == 8 && unit.opponents.players[unit.attackerB].valueB == unit.slot) {
                    drawText(screenGraphics, new StringBuffer().append("BY ").append(unit.attackerB).toString(), labelX, infoY, 2, 18, 1);
                }
            }
            return;
        }
    }

    /**
     * Draws the status bar frame near the bottom of the screen.
     */
    private static void drawStatusBar() {
        Sprite.sprites[4].drawFrame(screenGraphics, 23, 0, 8, 199, 2, 0, 0);
    }

    private static void drawMatchOverlay()
    {
      
		if (weatherType != 0) {
			if (particlePhase == -1) {
				// The random checks below run only on ticks where tickCount is a multiple of
				// matchLengthMillis / 1800. That quotient must be nonzero, so matchLengthMillis has to be at least
				// 1800.
				if ((tickCount % (matchLengthMillis / 1800) == 0L) && (randomRange(0, 100) < 15)) {
					// particlePhase is a small state machine: -1 idle, 0 growing particleCount up to
					// peakParticleCount (40 to 60), 1 holding, 2 shrinking back down to 2, then idle
					// again.
					particlePhase = 0;
					peakParticleCount = randomRange(40, 60);
				}
			}
			if ((particlePhase == 1) && 
				(tickCount % (matchLengthMillis / 1800) == 0L) && (randomRange(0, 100) < 10)) {
				particlePhase = 2;
			}
			
			if (particlePhase == 0) {
				if (particleCount < peakParticleCount) {
					particleCount += 1;
				} else {
					particlePhase = 1;
				}
			} else if (particlePhase == 2) {
				if (particleCount > 2) {
					particleCount -= 1;
				} else {
					particlePhase = -1;
				}
			}
			// Particles and stars are skipped in states 11 to 18. In state 1 they wait until
			// subState passes 4, and in state 9 they stop while periodEndsMatch() holds.
			if ((Match.state != 11) && (Match.state != 12) && (Match.state != 13) && (Match.state != 14) && (Match.state != 15) && (Match.state != 16) && (Match.state != 17)
					&& (Match.state != 18) && ((Match.state != 1) || (Match.subState > 4)) && ((Match.state != 9) || (!periodEndsMatch()))) {
				if (animDone) {
					initParticles();
					animDone = false;
				}
				if (weatherType == 1) {
					updateStars();
				} else if (weatherType == 2) {
					drawStarStreaks();
				}
			}
		}

		// No status bar in states 9 and 11 to 18, in state 1 at subState 0, or when matchMode is
		// 6.
		if ((Match.state != 11) && (Match.state != 12) && (Match.state != 13) && (Match.state != 14) && (Match.state != 15) && (Match.state != 17) && (Match.state != 16) && (Match.state != 18) && (Match.state != 9) && ((Match.state != 1) || (Match.subState != 0)) && (matchMode != 6)) {
			drawStatusBar();
		}


		// Modes 6 and 2 return here, so they never reach the state switch, the HUD overlay or the
		// final clip reset.
		if (matchMode == 6) {
			screenGraphics.setColor(0);
			screenGraphics.setClip(0, 191, W, 17);
			screenGraphics.fillRect(0, 191, W, 17);
			drawText(screenGraphics, texts[(mainMenuChoice < 2 ? 130 : 131)], 168, 203, 2, 12, 0);
			drawText(screenGraphics, texts[323], 8, 203, 2, 9, 0);
			drawGaugeBar();
			drawBoostGauge();
			return;
		}
		if (matchMode == 2) {
			drawGaugeBar();
			drawBoostGauge();
			return;
		}

		// Each case sets hudOverlayPending to ask for the HUD overlay after the switch. Cases 8, 9 and
		// 11 to 18 leave it false, except case 9 on its first tick.
		hudOverlayPending = false;
		switch (Match.state) {
		case 1:
			if (Match.subState == 2) {
				drawStoppageInfo();
			} else {
				if ((Match.subState == 0) && (Footballer.controlled != null) && (Footballer.controlled.team.index != Match.activeSide)) {
					drawUnitName(Footballer.controlled, true);
				}
				updateCrowdFlash();
				if ((Match.subState <= 4) && (Match.stateTimer > 8)) {
					screenGraphics.setClip(0, 0, W, H);
					drawHitEffects();
					drawHud(screenGraphics);
				}
				if (Match.stateTimer <= 85) {
					if (Match.stateTimer == 35) {
						updateStatusText();
					}
					drawIntroSprite();
					if (Match.stateTimer == 85) {
						currentText = null;
						markerOffsetX = 406;
						// Six bytes per goal, indexed by the total goals minus one, so at least
						// one goal must have been scored. For example, 1-1 gives total 2, index 6,
						// and compares bytes 6 and 8.
						int scoreIndex = (Match.home.goals + Match.away.goals - 1) * 6;
						if (goalLog[scoreIndex] != goalLog[(scoreIndex + 2)]) {
							// Here markerOffsetX holds a text index: 415 when the two bytes differ,
							// otherwise 406 plus a random step.
							markerOffsetX = 415;
						} else {
							markerOffsetX += randomRange(0, 3);
						}
						
						currentText = texts[markerOffsetX];
						resetAnimation();
					}
				} else if (Match.stateTimer < 200) {
					currentText = fitText(currentText, 55, 166);
					int lineCount = countLines(currentText);
					// One line of padding on top of the text lines. For example, a line height of
					// 10 and 3 lines give 3 + 10 * 4 = 43.
					bubbleHeight = (3 + fontMetrics[2] * (lineCount + 1));
					drawBanner(134, 3 + bubbleHeight, 55, 2132310789);
					// The bubble text shows for animStep 5 to 29, then the frame and statusText
					// take over until 49.
					if ((animStep > 4) && (animStep < 50)) {
						if (animStep < 30) {
							screenGraphics.setClip(0, 137, W, bubbleHeight - 2);
							screenGraphics.setColor(2132310789);
							screenGraphics.fillRect(0, 137, W, bubbleHeight - 2);
							dialogY = 139;
							drawTextLine(currentText, 50, 139, 9, 1, 1, 0, 3);
						} else {
							drawFrame(dialogLine, 55, 150, 16);
							drawText(screenGraphics, statusText, 78, 150, 2, 17, 0);
						}

						drawSelector(5, 131 + bubbleHeight - selectorHeight, 0);
					}
				}
			}
			if (Match.subState == 5) {
				Match.nextState();
			}
			hudOverlayPending = true;
			break;
		case 2:
			if (Match.subState == 5) {
				refreshTimer();
				drawScoreBar();
				Match.nextState();
			}
			hudOverlayPending = true;
			break;
		case 3:
			if (((Match.subState == 5) || (Match.subState == 12)) && (!Match.transitioning)) {
				drawStoppageInfo();
			}
			if ((Match.subState == 0) && (Match.stateTimer > 8)) {
				drawBanner(texts[254]);
			}
			hudOverlayPending = true;
			break;
		case 4:
			if (Match.subState == 3) {
				new StringBuffer().append(texts[306]).append(' ').append(texts[307]).toString();
				drawStoppageInfo();
			}
			if ((Match.subState == 0) && (Match.stateTimer > 8)) {
				drawBanner(texts[251]);
			}
			hudOverlayPending = true;
			break;
		case 5:
			if (Match.subState == 3) {
				drawStoppageInfo();
			}
			if ((Match.subState == 0) && (Match.stateTimer > 8)) {
				drawBanner(texts[252]);
			}
			hudOverlayPending = true;
			drawControlTips();
			break;
		case 6:
			if (((Match.subState == 1) || (Match.subState == 12)) && (!Match.transitioning)) {
				drawStoppageInfo();
			}
			if (Match.subState == 2) {
				drawStoppageInfo();
			}
			drawControlTips();
			if ((Match.subState == 0) && (Match.stateTimer > 8)) {
				drawBanner(texts[256]);
			}
			hudOverlayPending = true;
			break;
		case 7:
			if (((Match.subState == 1) || (Match.subState == 12) || (Match.subState == 2)) && (!Match.transitioning)) {
				drawStoppageInfo();
			}
			if ((Match.subState == 0) && (Match.stateTimer > 8)) {
				drawBanner(texts[257]);
			}
			drawControlTips();
			hudOverlayPending = true;
			break;
		case 8:
			if ((Match.subState == 0) && (Match.stateTimer > 8) && ((period != 99) || ((period == 99) && (Match.shotCount == 0)))) {
				screenGraphics.setColor(0);
				drawBanner(texts[255]);
			}
			if ((Match.subState == 2) && (!Match.transitioning)) {
				drawStoppageInfo();
			}
			if ((Match.subState == 5) && (Match.activeSide == 1)) {
				Actor firstPlayer = Match.home.players[0];
				// The effect is placed above the first home player for kickDirection -1 and below
				// him for 1. The second toScreen runs last, so its position is the one used when
				// both run.
				if (Match.kickDirection == -1) {
					toScreen(firstPlayer.x - 1280, firstPlayer.y - 7680, 0);
					if ((period != 99) && (!Match.setPieceTaker.team.flipped)) {
						toScreen(firstPlayer.x + 1280, firstPlayer.y - 7680, 0);
					}
					Actor.effect.screenX = isoX;
					Actor.effect.screenY = isoY;
					// The animation is set only when it differs from the current one, and draw and
					// update then run every frame.
					if (Actor.effect.anim != 37) {
						Actor.effect.setAnimation(37, true);
					}
					Actor.effect.draw(screenGraphics, cameraX, cameraY);
					Actor.effect.update();
				} else if (Match.kickDirection == 1) {
					toScreen(firstPlayer.x - 1280, firstPlayer.y + 5120, 0);
					if ((period != 99) && (!Match.setPieceTaker.team.flipped)) {
						toScreen(firstPlayer.x + 1280, firstPlayer.y + 5120, 0);
					}
					Actor.effect.screenX = isoX;
					Actor.effect.screenY = isoY;
					if (Actor.effect.anim != 38) {
						Actor.effect.setAnimation(38, true);
					}
					Actor.effect.draw(screenGraphics, cameraX, cameraY);
					Actor.effect.update();
				}
			}

			if ((period == 99) && (Match.shotCount != 0) && (Match.subState == 0)) {
				screenGraphics.setClip(0, 0, W, H);
				drawStyledPanel(30, 132, 116, 36, 0, 6710886, 1);
				drawStyledPanel(30, 168, 116, 20, 0, 0, 1);
				screenGraphics.setClip(0, 0, W, H);
				screenGraphics.setColor(3355443);
				screenGraphics.drawLine(56, 150, 144, 150);
				// Five vertical lines 18 pixels apart at x 56 to 128, and one horizontal line,
				// form the 5 by 2 shot grid.
				for (int col = 0; col < 5; col++) {
					screenGraphics.drawLine(56 + 18 * col, 133, 56 + 18 * col, 166);
				}

				drawSideFlag(0, 37, 137);
				drawFrameOutline(screenGraphics, 37, 137);
				drawSideFlag(1, 37, 154);
				drawFrameOutline(screenGraphics, 37, 154);
				drawText(screenGraphics, texts[255], 88, 178, 2, 18, 0);
				// Only the current round of up to ten shots is shown: (shotCount - 1) % 10 + 1.
				// For example, shotCount 12 gives 2 and shotCount 10 gives 10. Shot n goes to
				// column n / 2 and row n % 2.
				for (int shot = 0; shot < (-1 + Match.shotCount) % 10 + 1; shot++) {
					Actor.effect.setAnimation(Match.shotResults[shot] ? 32 : 31, false);
					Actor.effect.sprite.drawAt(screenGraphics, 65 + 18 * (shot / 2), 141 + 18 * (shot % 2), false, false, Actor.effect.frame, 0);
				}
			}
			break;
		case 9:
			if (periodEndsMatch()) {
				if (Match.stateTimer > 30) {
					drawHitEffects();
				}
			}
			if (Match.stateTimer == 1) {
				hudOverlayPending = true;
			}
			if (screenMode == 5) {
				drawBackground(cameraX, cameraY);
				drawActors();
			}
			if (Match.stateTimer < 52) {
				drawScoreBar();
			} else if (Match.stateTimer == 52) {
				resetAnimation();
			} else {
				// A "^" marks text that is already wrapped, so it is wrapped to width 111 only
				// once.
				if (currentText.indexOf("^") == -1) {
					currentText = wrapText(currentText, 111);
				}
				int lines;
				// bubbleHeight is recomputed only for three or more lines, so shorter text keeps
				// the previous height.
				if ((lines = countLines(currentText)) >= 3) {
					bubbleHeight = (10 + lines * fontMetrics[2]);
				}
				drawBanner(129, 3 + bubbleHeight, 80, 2132310789);
				if ((animStep > 4) && (animStep < 75)) {
					drawTextLine(currentText, 55, 134, 9, 1, 1, 0, -1);
					drawSelector(5, 125 + bubbleHeight - selectorHeight, 0);
				}
			}
			break;
		case 11:
		case 12:
		case 13:
		case 14:
			// stadiumLayouts[stadium] selects one of three layouts (0, 1, 2), each with its own cell
			// positions.
			if (stadiumLayouts[stadium] != 0) {
				if (stadiumLayouts[stadium] == 1) {
					if (Match.state == 13) {
						stepCellReveal(false);
						drawCells(272 - cameraX, 416 - cameraY, 2, cellBufferA);
						stepCellReveal(true);
						drawCells(512 - cameraX, 336 - cameraY, 2, cellBufferB);
					}
				} else if ((stadiumLayouts[stadium] == 2) && (Match.state == 14)) {
					stepCellReveal(false);
					drawCells(1980 - cameraX, 33 - cameraY, 3, cellBufferA);
					stepCellReveal(true);
					drawCells(2149 - cameraX, 88 - cameraY, 3, cellBufferB);
				}
			}
			if ((Match.state != 12) || (stadiumLayouts[stadium] != 0)) {
				updateCrowdFlash();
			}
			drawHitEffects();
			if ((Match.state == 12) || (Match.state == 13)) {
				drawStatusPanel();
			}
			drawSoftKeys(260, true);
			break;
		case 15:
		case 16:
		case 17:
			if ((Match.state == 15) || (Match.state == 17)) {
				updateCrowdFlash();
				// Layout 0 starts at once; the others wait 100 ticks. Both stop at 450.
				int delay = stadiumLayouts[stadium] == 0 ? 0 : 100;

				if (Match.state == 15 && stadiumLayouts[stadium] == 0) {
					stepCellReveal(false);
					drawCells(519 - cameraX, 351 - cameraY, 2, cellBufferA);
					stepCellReveal(true);
					drawCells(689 - cameraX, 292 - cameraY, 2, cellBufferB);
				}
				else if ((Match.stateTimer > delay) && (Match.stateTimer < 450)) {
					// mirrored swaps which frame range goes to each of the two cell groups.
					if (mirrored) {
						setFrameRange(1, 2);
					} else {
						setFrameRange(5, 2);
					}
					drawCells(668 - cameraX, 672 - cameraY, 1, cellBufferA);

					if (mirrored) {
						setFrameRange(5, 2);
					} else {
						setFrameRange(1, 2);
					}
					drawCells(848 - cameraX, 610 - cameraY, 1, cellBufferA);
				}

				drawSoftKeys(260, true);

				screenGraphics.setClip(0, 16, W, 176);
				drawHitEffects();
			}
			drawIntro(Match.state - 15);
			break;
		case 18:
			updateCrowdFlash();
			int gateX;
			int gateY;
			if (stadiumLayouts[stadium] == 0) {
				gateX = 519;
				gateY = 351;
			} else if (stadiumLayouts[stadium] == 1) {
				gateX = 272;
				gateY = 416;
			} else {
				gateX = 1980;
				gateY = 33;
			}

			int sideIndex;
			// The side follows the ball's half of the pitch and flips with Match.half.
			if (Actor.ball.x > 0) {
				sideIndex = Match.half;
			} else {
				sideIndex = 1 - Match.half;
			}
			stepCellReveal(sideIndex != 0);



			screenGraphics.setClip(0, 0, W, H);
			drawCells(gateX - cameraX, gateY - cameraY, stadiumLayouts[stadium] == 2 ? 3 : 2, sideIndex == 0 ? cellBufferA : cellBufferB);

			screenGraphics.setClip(0, 0, W, H);
			drawHitEffects();
			drawSoftKeys(260, true);
			// This leaves after 60 ticks or on a key press. The return skips drawBoostGauge and
			// the final clip reset.
			if ((Match.stateTimer >= 60) || (isPressed(4352))) {
				setGameState(2);
				handleState(107);
				resetAnimation();
				Match.state = 1;
				Match.subState = 4;
				return;
			}		
             break;
             
        default:
			hudOverlayPending = true;
			break;
		}
        if (hudOverlayPending) {
			screenGraphics.setClip(0, 0, W, H);
			if (period != 99) {
				if (((Actor.targetMode == 1) || (Actor.targetMode == 10)) && (!Actor.targetHidden)) {
					toScreen(Actor.targetX, Actor.targetY, 0);
					Actor.effect.screenX = isoX;
					Actor.effect.screenY = isoY;
					Actor.effect.setAnimation(20, true);
					Actor.effect.draw(screenGraphics, cameraX, cameraY);
				}
				drawTimerFrame();
				drawHud(screenGraphics);
				drawGaugeBar();
				drawPanel();
				if ((Footballer.passTarget != null) && (Match.state == 0) && (Footballer.passTargetTimer < 15) && (Footballer.lastPassTarget != Footballer.passTarget) && (Footballer.passTarget.team.control == 1)) {
					drawUnitName(Footballer.passTarget, false);
				}

				if (Match.isMeasuring()) {
					// measuredDistance is shown in tenths, rounded to the nearest unit. For
					// example, 124 gives 12 m and 125 gives 13 m.
					drawText(screenGraphics, new StringBuffer().append((5 + Match.measuredDistance()) / 10).append(" m").toString(), 88, 65, 1, 18, 3);
				}
			} else {
				drawGaugeBar();
			}
		} else if ((Match.state == 8) && (Match.subState > 3)) {
			screenGraphics.setClip(0, 0, W, H);
			if (period != 99) {
				drawTimerFrame();
				drawHud(screenGraphics);
			}
			drawGaugeBar();
		} else if (((Match.state == 7) || (Match.state == 3) || (Match.state == 6) || (Match.state == 5) || (Match.state == 4)) && (Match.subState > 5)) {
			drawTimerFrame();
			drawHud(screenGraphics);
			drawGaugeBar();
		}
		drawBoostGauge();
		screenGraphics.setClip(0, 0, W, H);
	}

	/** Covers the screen with a grid of pulsing black squares while a transition runs. */
	private static void drawTransition() {
		if (Match.transitioning) {
			screenGraphics.setColor(0, 0, 0);
			int tick = Match.transitionTick;
			if (tick > 0) {
				// square size rises and falls over a 16-tick cycle
				int size = tick % 16 < 8 ? tick % 16 * 2 : 32 - tick % 16 * 2;
				for (int col = 0; col < 12; col++) {
					for (int row = 0; row < 14; row++) {
						screenGraphics.fillRect(col * 16 + 8 - (size >> 1), row * 16 + 8 - (size >> 1), size, size);
					}
				}
			}
			Match.advanceTransition();
		}
	}

	private static void drawBoostGauge() {
		int offsetY = 0;
		if (matchMode == 6) {
			offsetY = 20;
		}
		if (Footballer.kickType == 5 && Footballer.power >= 3 || Footballer.kickType == 7 || Footballer.kickType == 2 || Footballer.kickType == 3
				|| Footballer.shooter != null && (Footballer.shooter.action == 3 || Footballer.shooter.action == 4) || tickCount < Footballer.gaugeUntil) {
			if (Footballer.shooter != null && (Footballer.shooter.action == 3 || Footballer.shooter.action == 4)) {
				// no gauge once the shooter is beyond the limit on his side
				if (!Footballer.shooter.team.flipped) {
					if (Footballer.shooter.homeX >= 49152) {
						return;
					}
				} else if (Footballer.shooter.homeX <= -49152) {
					return;
				}
			}
			byte gaugeWidth = spriteSheet.widths[1];
			// Power is out of 15 for kickType 7 and out of 12 otherwise. For example, gaugeWidth
			// 40 and power 6 of 12 give a fill 20 pixels wide. The clip width, not the module,
			// sets the visible fill.
			int maxPower = Footballer.kickType == 2 ? 12 : Footballer.kickType == 7 ? 15 : 12;
			int fillWidth = gaugeWidth * Footballer.power / maxPower;
			screenGraphics.setClip(powerGaugeX - 3, powerGaugeY - 1 - offsetY, fillWidth, spriteSheet.heights[1]);
			spriteSheet.drawFrameImage(screenGraphics, 1, powerGaugeX - 2, powerGaugeY - 1 - offsetY, 0);
			if (Footballer.secondPower != 0) {
				int markerOffset;
				// The second-power marker is clamped to the gauge's right end.
				if ((markerOffset = gaugeWidth * Footballer.secondPower / (Footballer.kickType == 2 ? 12 : 12)) > gaugeWidth) {
					markerOffset = gaugeWidth;
				}
				int markerX = powerGaugeX + markerOffset - 5;
				Sprite.sprites[4].drawClipped(screenGraphics, 42, blinkToggle, markerX, powerGaugeY - 7, 0, 0);
				// The marker alternates between two frames on each call to blink.
				blinkToggle = blinkToggle == 0 ? 1 : 0;
			}
		}
	}

	/** Draws the score box at the top of the screen. */
	private static void drawHud(Graphics graphics) {
		// The score box and clock are drawn only in screenMode 4.
		if (4 != screenMode) {
			return;
		}
		graphics.setClip(0, 0, W, H);
		spriteSheet.drawFrameImage(graphics, 5, 5, 6, 0);
		int leftScore;
		int rightScore;
		// mirrored decides which team's goals appear on the left.
		if (mirrored) {
			leftScore = Match.home.goals;
			rightScore = Match.away.goals;
		} else {
			rightScore = Match.home.goals;
			leftScore = Match.away.goals;
		}
		if (matchSmallTeamIcons != null) {
			graphics.setClip(8, 9, 9, 7);
			// matchSmallTeamIcons holds 16-bit ARGB pixels.
			directGraphics.drawPixels(matchSmallTeamIcons, true, 0, 9, 8, 9, 9, 7, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
			graphics.setClip(52, 9, 9, 7);
			directGraphics.drawPixels(matchSmallTeamIcons, true, 0, 9, 52, 2, 9, 14, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
		}
		drawText(graphics, new StringBuffer().append(leftScore).append(texts[505]).append(rightScore).toString(), 35, 9, 2, 2, 0);
	}

	public static void refreshTimer() {
		renderClock();
	}

	/** Renders the match clock, and the extra time when shown, into the off-screen buffer. */
	private static void renderClock() {
		clockGraphics.setClip(0, 0, 30, 26);
		clockGraphics.setColor(16777215);
		clockGraphics.fillRect(0, 1, 30, 11);
		clockGraphics.setClip(0, 0, spriteSheet.widths[6], spriteSheet.heights[6]);
		spriteSheet.drawFrameImage(clockGraphics, 6, 0, 0, 0);
		if (inAddedTime) {
			clockGraphics.setClip(0, 0, 30, 26);
			clockGraphics.setColor(291267);
			clockGraphics.fillRect(0, 13, 30, 13);
			clockGraphics.setClip(0, 0, spriteSheet.widths[6], spriteSheet.heights[6]);
			spriteSheet.drawFrameImage(clockGraphics, 6, 0, 0, 0);
			clockBuffer.delete(0, clockBuffer.length());
			// The added time left is drawn as "0" + (addedMinutes - 1, not below 0) + ":" + two-digit
			// addedSeconds; updateClock counts a started minute in addedMinutes. For example,
			// addedMinutes 3 and addedSeconds 7 give "02:07". The fixed leading '0' gives three
			// digits once addedMinutes - 1 reaches 10.
			clockBuffer.append(new StringBuffer().append('0').append(String.valueOf(addedMinutes - 1 < 0 ? 0 : addedMinutes - 1)).append(':')
					.toString());
			if (addedSeconds < 10) {
				clockBuffer.append('0');
			}
			clockBuffer.append(addedSeconds);
			drawText(clockGraphics, clockBuffer.toString(), 15, 19, 2, 18, 0);
		}
		clockBuffer.delete(0, clockBuffer.length());
		// The clock stops at 45:00 when period is 1, else at 90:00. For example, minutes 92
		// shows "90:00".
		if (minutes >= (period == 1 ? 45 : 90)) {
			clockBuffer.append(new StringBuffer().append(String.valueOf(period == 1 ? 45 : 90)).append(':')
					.append(String.valueOf(0)).append(String.valueOf(0)).toString());
		} else {
			if (minutes < 10) {
				clockBuffer.append('0');
			}
			clockBuffer.append(minutes);
			clockBuffer.append(':');
			if (seconds < 10) {
				clockBuffer.append('0');
			}
			clockBuffer.append(seconds);
		}
		drawText(clockGraphics, clockBuffer.toString(), 15, 6, 2, 18, 4);
	}

	private static void drawTimerFrame() {
		if (4 != screenMode) {
			return;
		}
		screenGraphics.setClip(63, 6, 30, 13);
		screenGraphics.drawImage(clockImage, 63, 6, 0);
		if (inAddedTime) {
			// slide the lower half of the clock into view
			addedTimeSlide += 2;
			// Each call moves the clip top up 2 pixels, from 32 to 19 at most. For example,
			// addedTimeSlide 6 gives y 26. addedTimeSlide is not reset here.
			screenGraphics.setClip(63, 32 - (addedTimeSlide > 13 ? 13 : addedTimeSlide), 30, 13);
			screenGraphics.drawImage(clockImage, 63, 6, 0);
		}
		// At minutes 39 and 84 tickerX is set to the screen width, 176.
		if (minutes == 39 || minutes == 84) {
			tickerX = W;
		}
		// The message is rebuilt and shown on every frame in minutes 40 to 44 and 85 to 89, until
		// clearFlag is set.
		if ((minutes > 39 && minutes < 45 || minutes > 84 && minutes < 90) && !clearFlag) {
			scrollText = new StringBuffer().append(texts[517]).append(periodLength).append(texts[518]).toString();
			drawTicker();
		}
	}

	private static void drawIntroSprite() {
		if (Match.stateTimer < 35) {
			if (Match.stateTimer < 5) {
				// The banner centre slides in from x 264 to 144 over ticks 0 to 4 and holds at 108
				// for ticks 5 to 14. It slides out to -42 by tick 20 and keeps that value until
				// tick 34.
				introBannerX = 264 - Match.stateTimer * 30;
			} else if (Match.stateTimer < 15) {
				introBannerX = 108;
			} else if (Match.stateTimer < 21) {
				introBannerX = 108 - (Match.stateTimer - 15) * 30;
			}
			// blink while the banner holds still
			if (Match.stateTimer > 5 && Match.stateTimer < 15 && Match.stateTimer % 4 < 2) {
				return;
			}
			screenGraphics.setClip(introBannerX - 55, 80, 110, 35);
			directGraphics.drawPixels(dataSlotB.pixels, true, 0, dataSlotB.width, introBannerX - 55, 80, dataSlotB.width, dataSlotB.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
			return;
		}
		drawScoreBar();
	}

    private static void drawGaugeBar() {
        if (debugMode) {
            return;
        }
        if (matchMode == 3) {
            return;
        }
        int offset = 0;
        // Mode 6 lifts the whole bar 20 pixels. Mode 3 and debug mode draw no bar at all.
        if (matchMode == 6) {
            offset = 20;
        }
        screenGraphics.setClip(14, 191 - offset, spriteSheet.widths[3], spriteSheet.heights[3]);
        spriteSheet.drawFrameImage(screenGraphics, 3, 14, 191 - offset, 0);
        final byte frameW = spriteSheet.widths[0];
        final byte frameH = spriteSheet.heights[0];
        final byte barFull = frameW;
        final int innerH = frameH - 1;
        final int halfW = frameW >> 1;
        final int halfH = frameH >> 1;
        // The gauge runs on a scale of 110 and is mapped onto the frame width. For example,
        // gauge 55 with a 40-pixel frame gives 20 pixels. The clip below crops the fill sprite
        // to that width.
        barPixels = Match.home.gauge * barFull / 110;
        screenGraphics.setClip(16, 197 - offset, barPixels, spriteSheet.heights[0]);
        spriteSheet.drawFrameImage(screenGraphics, 0, 16, 197 - offset, 0);
        // Past 107 the bar starts a flash lasting 300 units of tickCount, with the colour
        // alternating on tickCount parity. When the flash ends, the gauge is reset to 0 so the bar
        // empties.
        if (!barAnimating && Match.home.gauge > 107) {
            barAnimating = true;
            gaugeFlashEnd = tickCount + 300L;
        }
        if (barAnimating) {
            if (tickCount < gaugeFlashEnd) {
                screenGraphics.setClip(16, 198 - offset - 1, barFull, innerH + 1);
                if (tickCount % 2L == 0L) {
                    screenGraphics.setColor(5009376);
                }
                else {
                    screenGraphics.setColor(75421);
                }
                screenGraphics.fillRect(16, 198 - offset - 1, barFull, innerH + 1);
            }
            else {
                barAnimating = false;
                Match.home.gauge = 0;
            }
        }
        String label = statusMessage;
        if (Match.state == 1 && Match.subState < 4 && matchMode != 6 && matchMode != 2
                && Match.home.goals + Match.away.goals > 0) {
            int index;
            // The index is capped at 99, and goalLog holds 6 bytes per entry, so it needs at
            // least 597 bytes.
            if ((index = Match.home.goals + Match.away.goals - 1) > 99) {
                index = 99;
            }
            label = findPlayerName(index, goalLog[index * 6 + 2]);
        }
        drawText(screenGraphics, label, 15 + halfW, 197 + halfH - offset, 2, 18, 0);
    }

    private static void drawPanel() {
        if (markersEnabled && netPanelShowing) {
            Actor.netPanel.screenX = cameraX + 88;
            Actor.netPanel.screenY = 37 + cameraY;
            Actor.netPanel.update();
            Actor.netPanel.draw(screenGraphics, cameraX, cameraY);
            // The panel is drawn until its animation is done, then netPanelShowing is cleared so it stops.
            if (Actor.netPanel.animDone) {
                netPanelShowing = false;
            }
        }
    }

    public static void setMessage(final String message) {
        statusMessage = message;
    }

    private static void drawIconCell(final Graphics graphics, int index, final int x, final int y) {
        final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        graphics.setClip(x, y, 13, 10);
        if (auxLoaded) {
            // With the auxiliary set loaded, indices are remapped before the range checks, so
            // remapped values must also stay below 199 to draw.
            index = unitIds[index];
        }
        // Each sheet is a vertical strip of 10-pixel cells, and the 13x10 clip shows one cell.
        // Moving y up by the cell offset brings the wanted cell under the clip. The first sheet is
        // shifted one extra cell, so index 0 shows its second cell. Later sheets begin at 69, 89,
        // 109, 129, 149 and 167, and an index of 199 or more draws nothing.
        if (index < 69) {
            directGraphics.drawPixels(teamIcons0.pixels, true, 0, teamIcons0.width, x, y - (1 + index) * 10, teamIcons0.width, teamIcons0.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
            return;
        }
        if (index < 89) {
            directGraphics.drawPixels(teamIcons69.pixels, true, 0, teamIcons69.width, x, y - (index - 69) * 10, teamIcons69.width, teamIcons69.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
            return;
        }
        if (index < 109) {
            directGraphics.drawPixels(teamIcons89.pixels, true, 0, teamIcons89.width, x, y - (index - 89) * 10, teamIcons89.width, teamIcons89.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
            return;
        }
        if (index < 129) {
            directGraphics.drawPixels(teamIcons109.pixels, true, 0, teamIcons109.width, x, y - (index - 109) * 10, teamIcons109.width, teamIcons109.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
            return;
        }
        if (index < 149) {
            directGraphics.drawPixels(teamIcons129.pixels, true, 0, teamIcons129.width, x, y - (index - 129) * 10, teamIcons129.width, teamIcons129.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
            return;
        }
        if (index < 167) {
            directGraphics.drawPixels(teamIcons149.pixels, true, 0, teamIcons149.width, x, y - (index - 149) * 10, teamIcons149.width, teamIcons149.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
            return;
        }
        if (index < 199) {
            directGraphics.drawPixels(teamIcons167.pixels, true, 0, teamIcons167.width, x, y - (index - 167) * 10, teamIcons167.width, teamIcons167.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
        }
    }

    private static void drawBar(final Graphics graphics, final int x, int y, final int color, final int flags) {
        // Flag 0x10 raises the bar 5 pixels, as in drawFrame.
        if ((flags & 0x10) != 0x0) {
            y -= 5;
        }
        graphics.setClip(x, y, 15, 11);
        graphics.setColor(color);
        graphics.drawLine(x + 1, y + 10, x + 13, y + 10);
        graphics.fillRect(x + 13, y + 1, 2, 10);
    }

    private static void drawSelectionBox(final Graphics graphics, final int index, final int x, final int y) {
        // Resets the clip to the full 176x208 screen, because earlier drawing leaves narrow clips
        // behind.
        graphics.setClip(0, 0, W, H);
        graphics.setColor(0);
        graphics.fillRect(x + 1, y + 1, 15, 12);
        graphics.drawRect(x - 1, y - 1, 14, 11);
        drawIconCell(graphics, index, x, y);
    }

    private static void drawFrameOutline(final Graphics graphics, final int x, final int y) {
        graphics.setClip(x - 1, y - 1, 15, 12);
        graphics.setColor(0);
        graphics.drawRect(x - 1, y - 1, 14, 11);
    }

    /**
     * Same layout as drawIconCell with 9x7 cells stepping 7 pixels and the same index ranges, but
     * read from the small-icon sheets.
     */
    private static void drawSmallIcon(final Graphics graphics, int index, final int x, final int y) {
        final DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        if (auxLoaded) {
            index = unitIds[index];
        }
        graphics.setClip(x, y, 9, 7);
        if (index < 69) {
            directGraphics.drawPixels(smallTeamIcons0.pixels, true, 0, smallTeamIcons0.width, x, y - (1 + index) * 7, smallTeamIcons0.width, smallTeamIcons0.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
            return;
        }
        if (index < 89) {
            directGraphics.drawPixels(smallTeamIcons69.pixels, true, 0, smallTeamIcons69.width, x, y - (index - 69) * 7, smallTeamIcons69.width, smallTeamIcons69.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
            return;
        }
        if (index < 109) {
            directGraphics.drawPixels(smallTeamIcons89.pixels, true, 0, smallTeamIcons89.width, x, y - (index - 89) * 7, smallTeamIcons89.width, smallTeamIcons89.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
            return;
        }
        if (index < 129) {
            directGraphics.drawPixels(smallTeamIcons109.pixels, true, 0, smallTeamIcons109.width, x, y - (index - 109) * 7, smallTeamIcons109.width, smallTeamIcons109.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
            return;
        }
        if (index < 149) {
            directGraphics.drawPixels(smallTeamIcons129.pixels, true, 0, smallTeamIcons129.width, x, y - (index - 129) * 7, smallTeamIcons129.width, smallTeamIcons129.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
            return;
        }
        if (index < 167) {
            directGraphics.drawPixels(smallTeamIcons149.pixels, true, 0, smallTeamIcons149.width, x, y - (index - 149) * 7, smallTeamIcons149.width, smallTeamIcons149.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
            return;
        }
        if (index < 199) {
            directGraphics.drawPixels(smallTeamIcons167.pixels, true, 0, smallTeamIcons167.width, x, y - (index - 167) * 7, smallTeamIcons167.width, smallTeamIcons167.height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
        }
    }

    private static void drawSideFlag(final int index, final int x, final int y) {
        drawFrame(index, x, y, 0);
    }

    private static void drawFrame(final int index, final int x, int y, final int flags) {
        if ((flags & 0x10) != 0x0) {
            y -= 5;
        }
        screenGraphics.setClip(x, y, 13, 10);
        // matchTeamIcons is one 13-pixel-wide image of 20 rows. Index 0 or 1 picks the upper or lower
        // 10-row cell, and any other index leaves the clip empty.
        directGraphics.drawPixels(matchTeamIcons, true, 0, 13, x, y - index * 10, 13, 20, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
    }

    private static void initBuffers() {
        // 260 shorts is 13 x 20, which gives the two 13x10 cells filled at rows 0 and 10 that
        // drawFrame reads back.
        matchTeamIcons = new short[260];
        // competitionType 0 uses the sideTeams values directly. Other types map them through slotTeamIds first.
        if (competitionType == 0) {
            copySpriteEntry(sideTeams[0], 0);
            copySpriteEntry(sideTeams[1], 10);
        }
        else {
            copySpriteEntry(slotTeamIds[sideTeams[0]], 0);
            copySpriteEntry(slotTeamIds[sideTeams[1]], 10);
        }
        // 126 shorts holds two 9x7 cells, filled at rows 0 and 7.
        matchSmallTeamIcons = new short[126];
        if (competitionType == 0) {
            copyAnimEntry(sideTeams[0], 0);
            copyAnimEntry(sideTeams[1], 7);
            return;
        }
        // For other game types the small cells swap order unless mirrored, so cell 0 then holds
        // the entry for sideTeams[1].
        if (mirrored) {
            copyAnimEntry(slotTeamIds[sideTeams[0]], 0);
            copyAnimEntry(slotTeamIds[sideTeams[1]], 7);
            return;
        }
        copyAnimEntry(slotTeamIds[sideTeams[1]], 0);
        copyAnimEntry(slotTeamIds[sideTeams[0]], 7);
    }

    private static void drawUnitSprites(final int x, final int y, final int offset, final int dir, final int flag) {
        Actor actor;
        if (flag == 0) {
            (actor = Actor.arrowA).setAnimation(21, false);
        }
        else {
            // dir 0, 5 and 6 use animation 18, dir 2 uses 20, and dir 1 and 4 use the other actor
            // with 21. dir 3 takes the fallback sprite as it stands. flag 0 uses animation 21 for
            // every dir.
            switch (dir) {
                case 0:
                case 5:
                case 6: {
                    (actor = Actor.arrowA).setAnimation(18, false);
                    break;
                }
                case 2: {
                    (actor = Actor.arrowA).setAnimation(20, false);
                    break;
                }
                case 1:
                case 4: {
                    (actor = Actor.arrowB).setAnimation(21, false);
                    break;
                }
                default: {
                    actor = Actor.arrowC;
                    break;
                }
            }
        }
        actor.update();
        // dir 0 to 2 draw a mirrored pair offset either side of x, y. dir 3 and 4 draw one sprite
        // left or right, and dir 5 and 6 draw one above or below. Any other dir updates the actor
        // but draws nothing.
        if (dir == 1) {
            actor.sprite.drawAt(screenGraphics, x - offset, y, true, false, actor.frame, 0);
            actor.sprite.drawAt(screenGraphics, x + offset, y, false, false, actor.frame, 0);
        }
        else if (dir == 0) {
            actor.sprite.drawAt(screenGraphics, x, y - offset, false, false, actor.frame, 0);
            actor.sprite.drawAt(screenGraphics, x, y + offset, false, true, actor.frame, 0);
        }
        else if (dir == 2) {
            actor.sprite.drawAt(screenGraphics, x - offset, y, false, false, actor.frame, 0);
            actor.sprite.drawAt(screenGraphics, x + offset, y, true, false, actor.frame, 0);
        }
        else if (dir == 3 || dir == 4) {
            actor.sprite.drawAt(screenGraphics, x + ((dir == 3) ? (-offset) : offset), y, dir == 3, false, actor.frame, 0);
        }
        else {
            if (dir != 5 && dir != 6) {
                return;
            }
            actor.sprite.drawAt(screenGraphics, x, y + ((dir == 5) ? (-offset) : offset), false, dir != 5, actor.frame, 0);
        }
    }

    private static void drawUnitSprite(final int x, final int y, final int offset, final int dir) {
        drawUnitSprites(x, y, offset, dir, 1);
    }

    private static void drawIntro(int mode) {
        if (mode == 2) {
            return;
        }
        if (mode != 0) {
            drawSoftKeys(260, false);
            int elapsed = 0;
            // elapsed counts ticks since the current sheet began: stateTimer minus 412 on the
            // second sheet, minus 14 on the first.
            if (Match.stateTimer > 412 && Match.stateTimer < 782) {
                elapsed = Match.stateTimer - 398 - 14;
            }
            else if (mode == 1) {
                elapsed = Match.stateTimer - 14;
            }
            // From 24 to 43 the caption has two lines, so the band grows by one font line height.
            if (elapsed >= 24 && elapsed < 44) {
                screenGraphics.setClip(0, 0, W, H);
                screenGraphics.setColor(2132310789);
                screenGraphics.fillRect(0, 160, W, 16 + fontMetrics[2]);
                screenGraphics.setColor(0);
                screenGraphics.drawRect(-1, 160, 178, 15 + fontMetrics[2]);
            }
            else if (Match.stateTimer > 9 && Match.stateTimer < 390 || Match.stateTimer > 408 && Match.stateTimer < 788) {
                screenGraphics.setClip(0, 0, W, H);
                screenGraphics.setColor(2132310789);
                screenGraphics.fillRect(0, 160, W, 16);
                screenGraphics.setColor(0);
                screenGraphics.drawRect(-1, 160, 178, 15);
            }
            if (Match.stateTimer > 9 && Match.stateTimer < 398) {
                drawSweepLine(55, 172, 0, 3, 369);
            }
            // At tick 398, between the two sheets, the frame is reset once.
            if (Match.stateTimer - 398 == 0) {
                resetAnimation();
            }
            if (Match.stateTimer > 408) {
                drawSweepLine(55, 172, 0, 3, 369);
            }
        }
        // Outside ticks 14 to 384 the first sheet is over. The second sheet runs from tick 413 to
        // 781 and is drawn as mode 2; at any other tick nothing more is drawn.
        if ((Match.stateTimer < 14 || Match.stateTimer > 384) && mode != 0) {
            if (Match.stateTimer <= 412 || Match.stateTimer >= 782) {
                return;
            }
            mode = 2;
        }
        if (mode == 0) {
            // Mode 0 plays the intro animation for ticks 10 to 89, resets the frame at 90, and
            // shows the scrolling text after that.
            if (Match.stateTimer < 10 || Match.stateTimer >= 90) {
                if (Match.stateTimer == 90) {
                    resetAnimation();
                    return;
                }
                if (Match.stateTimer > 90) {
                    drawBanner(148, bubbleHeight + 3, 80, 2132310789);
                    // Text is drawn only while animStep is between 5 and 74.
                    if (animStep > 4 && animStep < 75) {
                        final int scroll = animStep - 4;
                        currentText = fitText(currentText, 50, 166);
                        final int lineCount = countLines(currentText);
                        final byte lineHeight = fontMetrics[2];
                        // Ticks given to each line after the first ten: 62 split over lineCount
                        // minus two, with exactly two lines treated as one so there is no division
                        // by zero. The scroll below moves up one pixel per tick for lineHeight
                        // ticks and then holds until the next line. With lineHeight 12 and 4
                        // lines, ticksPerLine is 31, and scroll 50 gives 40 % 31 = 9, so the text
                        // sits 9 + 12 = 21 pixels up.
                        final int ticksPerLine = 62 / (lineCount - 2 == 0 ? 1 : lineCount - 2);
                        screenGraphics.setClip(0, 150, W, bubbleHeight + 1);
                        screenGraphics.setColor(2132310789);
                        screenGraphics.fillRect(0, 149, W, bubbleHeight + 1);
                        textY = 153;
                        // Scroll the text up one line at a time once the first lines have been shown
                        drawWrappedText(currentText, 50,
                                153 - (scroll <= 10 ? 0
                                : (scroll - 10) % ticksPerLine < lineHeight ? (scroll - 10) % ticksPerLine + (scroll - 10) / ticksPerLine * lineHeight : (scroll - 10) / ticksPerLine * lineHeight + lineHeight),
                                lineHeight, 1, 0, 3, false, true);
                        drawSelector(5, 152 - tickerWidth + 20, 0);
                    }
                }
                return;
            }
            if (!Actor.introAnim.animDone) {
                Actor.introAnim.sprite.drawAt(screenGraphics, 0, 0, false, false, Actor.introAnim.frame, 0);
                final int frameCount = Actor.introAnim.sprite.getFrameRef(0);
                Actor.introAnim.update();
                // Team names and badges appear only while the intro animation is on its last
                // frame.
                if (Actor.introAnim.animStep == frameCount - 1) {
                    drawText(screenGraphics, teamNames[Match.homeTeamId], 77, 55, 1, 18, 0);
                    drawSideFlag(Match.homeTeamId, 125, 51);
                    drawText(screenGraphics, teamNames[Match.awayTeamId], 96, 135, 1, 2, 0);
                    drawSideFlag(Match.awayTeamId, 36, 134);
                    return;
                }
            }
        }
        else {
            // Mode 1 shows team 1 and mode 2 shows team 0; this is reversed when mirrored.
            final int team = mirrored ? mode - 1 : 2 - mode;
            int elapsed;
            // The formation animation restarts at elapsed 1 and switches to its second animation
            // at 150, when the roster list gives way to the field view.
            if ((elapsed = mode == 1 ? Match.stateTimer - 14 : Match.stateTimer - 398 - 14) == 1) {
                Actor.formationAnim.setAnimation(0, true);
                Actor.formationAnim.update();
            }
            else if (elapsed == 150) {
                Actor.formationAnim.setAnimation(1, true);
                Actor.formationAnim.update();
            }
            if (elapsed < 150) {
                drawFrame(37, 22, 102, 135, 0, 2130706432, false, true);
                Actor.formationAnim.sprite.drawAt(screenGraphics, 88, 90, false, false, Actor.formationAnim.frame, 0);
                int lineY = 27;
                drawSideFlag(team, 35, 7);
                drawText(screenGraphics, teamNames[team], 101, 8, 1, 2, 0);
                // The roster lists all 11 players 12 pixels apart from y 27, so each team needs at
                // least 11 players and 11 names.
                for (int n = 0; n < 11; n++) {
                    final Footballer player = Match.teams[team].players[n];
                    drawText(screenGraphics, new StringBuffer().append(texts[262 + player.position]).append(texts[501]).append(playerNames[team][n]).toString(),
                            50, lineY, 2, 1, 0);
                    lineY += 12;
                }
            }
            else {
                setViewport(-46, 55, 328, 170);
                screenGraphics.setClip(0, 0, W, H);
                drawFrame(4, 22, 167, 119, 0, 2130706432, false, true);
                Actor.formationAnim.sprite.drawAt(screenGraphics, 88, 90, false, false, Actor.formationAnim.frame, 0);
            }
            // Lifts the caption by half the height difference between the two fonts so it stays
            // centred in the band.
            final int captionY = 168 - (fontMetrics[2] - fontLeading[2] >> 1);
            // Captions follow elapsed: team name for 0 to 11, label for 12 to 23, the two-line
            // stat for 24 to 43, and the second stat for 44 to 149.
            if (elapsed >= 0 && elapsed < 12) {
                drawText(screenGraphics, teamNames[team], 75, captionY, 2, 1, 0);
            }
            else if (elapsed >= 12 && elapsed < 24) {
                drawText(screenGraphics, new StringBuffer().append(texts[258]).append(": ").append(formationNames[team]).toString(), 75, captionY, 2, 1, 0);
            }
            else if (elapsed >= 24 && elapsed < 44) {
                drawText(screenGraphics, new StringBuffer().append(texts[134]).append(": ").toString(), 75, captionY, 2, 1, 0);
                drawText(screenGraphics, texts[135 + terrainBonus(unitStats[team][6], 6)], 75, captionY + fontMetrics[2], 2, 1, 0);
            }
            else if (elapsed >= 44 && elapsed < 150) {
                drawText(screenGraphics, texts[139 + terrainBonus(unitStats[team][7], 7)], 75, captionY, 2, 1, 0);
            }
            if (elapsed >= 150) {
                drawText(screenGraphics, teamNames[team], 35, 8, 1, 1, 0);
                drawText(screenGraphics, formationNames[team], 145, 8, 1, 4, 0);
                for (int n = 0; n < 11; n++) {
                    Footballer player;
                    final int fieldX = -16 + ((player = Match.teams[team].players[n]).homeX + 16) / 2;
                    // A new player is revealed every 20 ticks
                    final int revealed = elapsed < 150 ? -1 : (elapsed - 150) / 20;
                    // Positions are scaled from a 240x320 field to 176x220 pixels and shifted left
                    // 5 bits before projection. fieldX halves homeX around -16.
                    project(-(fieldX << 5) * 176 / 240, player.homeY * 220 / 320 << 5);
                    // One player is revealed every 20 ticks. At elapsed 190, revealed is 2, so
                    // players 0 to 2 are shown and player 2 is highlighted with its caption.
                    // restart is true only on the reveal tick, so the highlight animation starts
                    // over then.
                    if (n <= revealed) {
                        drawPlayerMarker(projectedX - 30, projectedY - 70, player.position, revealed == n, (elapsed - 150) % 20 == 0);
                        drawText(screenGraphics, shortenName(playerNames[team][n], 6), projectedX - 30, projectedY - 70 + 8, 2, 2, 0);
                    }
                    if (revealed == n) {
                        drawText(screenGraphics, new StringBuffer().append(texts[262 + player.position]).append(texts[501]).append(playerNames[team][n])
                                .toString(), 75, captionY, 2, 1, 0);
                    }
                }
            }
            if (Match.state - 15 > 0 && elapsed < 384) {
                drawSideFlag(team, 51, captionY - 2);
                screenGraphics.setClip(51, captionY - 3, 14, 11);
                screenGraphics.setColor(0);
                screenGraphics.drawRect(51, captionY - 3, 13, 10);
                drawSelector(5, 160 - tickerWidth + 20, 0);
            }
        }
    }

    private static void drawMarker(final int x, int y, final int type, final boolean animate) {
        Actor marker = Actor.markerSprite;
        // Screen mode 2 uses the alternate sprite with animation 31 + type and lowers type 0 by 2
        // pixels. Other modes pick an animated or still animation for each type.
        if (screenMode == 2) {
            (marker = Actor.altMarkerSprite).setAnimation(31 + type, true);
            if (type == 0) {
                y += 2;
            }
        }
        else if (type == 0) {
            marker.setAnimation(animate ? 1 : 6, false);
        }
        else if (type == 1) {
            marker.setAnimation(animate ? 4 : 9, false);
        }
        else if (type == 2) {
            marker.setAnimation(animate ? 3 : 8, false);
        }
        else {
            marker.setAnimation(animate ? 2 : 7, false);
        }
        // In screen mode 2 the marker advances only when cursorPos % 4 is 2 or 3 and the last key
        // is 51, the MIDP code for the 3 key.
        if (animate && (screenMode != 2 || cursorPos % 4 > 1 && currentState == 51)) {
            marker.update();
        }
        marker.sprite.drawAt(screenGraphics, x, y, false, false, marker.frame, 0);
    }

    private static void drawPlayerMarker(final int x, final int y, final int role, final boolean highlighted, final boolean restart) {
        Actor marker = Actor.markerSprite;
        if (highlighted) {
            marker = Actor.playerAnim;
            if (restart) {
                // A highlighted player plays animation 6 + role, restarted only when restart is
                // set.
                marker.setAnimation(6 + role, true);
            }
        }
        else {
            // Unhighlighted players draw frame role of the player sprite without animating.
            Actor.playerSprite.sprite.drawAt(screenGraphics, x, y, false, false, role, 0);
        }
        if (highlighted) {
            marker.update();
            marker.sprite.drawAt(screenGraphics, x, y, false, false, marker.frame, 0);
        }
    }

    private static int drawText(final Graphics graphics, final String text, final int x, final int y, final int font, final int anchor, final int palette) {
        return drawString(graphics, text, x, y, font, anchor, palette, false);
    }

    private static int drawString(final Graphics graphics, final String text, final int x, final int y, final int font, final int anchor, final int palette, final boolean altSet) {
        // A null string draws nothing and reports 0.
        if (text == null) {
            return 0;
        }
        return drawFontText(graphics, text, 0, text.length(), x, y, anchor, font, palette, altSet);
    }

    // Lines are separated by '^'
    private static int countLines(final String text) {
        int lines = 1;
        int pos = -1;
        // 94 is '^'. A separator at index 0 ends the loop and is not counted, and an empty string
        // counts as one line.
        while ((pos = text.indexOf(94, pos + 1)) > 0) {
            lines++;
        }
        return lines;
    }

    private static void drawMessage() {
        drawSoftKeys(mainMenuChoice < 2 ? 130 : 131, false);
        messageTick++;
        // particleCount cycles from 0 to 15.
        if (messageTick > 15) {
            messageTick = 0;
        }
        final String message = texts[Match.cutsceneId];
        final int textX = cursorBank.width + 10;
        String wrapped;
        // One extra line of height is added for padding. For example, three lines at 12 pixels
        // give a 48-pixel box.
        final int boxHeight = (countLines(wrapped = fitText(message, textX, 166)) + 1) * fontMetrics[2];
        if (animStep < 44) {
            drawBanner(166 - boxHeight + 22, boxHeight, 50, 2132310789);
            if (animStep >= 44) {
                animStep = 43;
            }
        }
        drawTextLine(wrapped, textX, 171 - boxHeight + 20, 8, 1, 1, 3, -1);
        drawSelector(5, 184 - tickerWidth - boxHeight + 15, 0);
    }

    private static void drawSoftKeys(final int textId, final boolean compact) {
        screenGraphics.setClip(0, 0, W, H);
        screenGraphics.setColor(0);
        // Screen mode 9 leaves out the black top and bottom bands. compact makes the bottom band
        // 16 pixels high instead of 17.
        if (screenMode != 9) {
            screenGraphics.fillRect(0, 0, W, 16);
            screenGraphics.fillRect(0, H - (compact ? 16 : 17), W, compact ? 16 : 17);
        }
        if (textId != -1) {
            // Ids 130, 131 and 260 are drawn at the right edge. Other labels go at the left.
            if (textId != 130 && textId != 131 && textId != 260) {
                drawText(screenGraphics, texts[textId], 8, 203, 2, 9, 3);
            }
            else {
                drawText(screenGraphics, texts[textId], 172, 204, 2, 12, 0);
            }
        }
        // The back label is drawn on the left unless soft keys are locked.
        if ((textId == 131 || Match.showBack || matchMode == 6 && (Match.cutsceneId == 457 || Match.cutsceneId == 446)) && !replayMenu) {
            drawText(screenGraphics, texts[491], 8, 203, 2, 9, 0);
        }
    }

    private static void drawSoftKeyBars() {
        // Stages 15 and 18 get compact bars, stage 16 gets full bars, and other stages get none.
        if (Match.state != 15 && Match.state != 18) {
            if (Match.state == 16) {
                drawSoftKeys(-1, false);
            }
            return;
        }
        drawSoftKeys(-1, true);
    }

    private static void updateSlider() {
        int yShift = 0;
        if (matchMode == 6) {
            yShift = 20;
        }
        // The slider shows only when the value range is non-empty and the active unit is idle. In
        // matchMode 6 it also requires event 11 or 29.
        sliderVisible = (Match.state == 0 && period != 99 || Match.overlayActive) && (Footballer.activeUnit == null || Footballer.activeUnit.target.status == 0) && Footballer.controlled != null && Footballer.controlled.isVisible() && Footballer.sliderMin != Footballer.sliderMax;
        if (matchMode == 6 && Match.tutorialEvent != 11 && Match.tutorialEvent != 29) {
            sliderVisible = false;
        }
        if (!sliderVisible) {
            // While the slider is hidden on stage 0, the marker is reset to the middle of the
            // 66-pixel track, moving right.
            if (Match.state == 0) {
                sliderMarkerRight = true;
                sliderMarkerX = sliderX + 33;
            }
            return;
        }
        int innerHeight = spriteSheet.heights[2] - 2;
        sliderWidth = 66;
        if (Match.isTutorialStep() && Match.panelOpen) {
            // With the panel open the track is 26 pixels narrower, and the fill is shifted 13
            // pixels to stay centred.
            sliderWidth -= 26;
        }
        int span;
        // A zero span is forced to 1 so the divisions below cannot fail.
        if ((span = Footballer.sliderMax - Footballer.sliderMin) == 0) {
            span = 1;
        }
        // Scales the fixed values 18944 and -9216 from the unit range to pixels. For example, with
        // min -10240, max 10240 and sliderWidth 66, the width is 18944*66/20480 = 61 and the offset
        // is 1024*66/20480 = 3.
        int fullWidth = 18944 * sliderWidth / span;
        int fillX = sliderX + (-9216 - Footballer.sliderMin) * sliderWidth / span;
        if (Match.isTutorialStep() && Match.panelOpen) {
            fillX += 13;
        }
        // The fill is cut off at the track's right edge, sliderX + 66. A start left of the track
        // trims the width by the overhang.
        int fillWidth = fillX + fullWidth <= sliderX + 66 ? fullWidth : sliderX + 66 - fillX;
        if (fillX < sliderX) {
            fillWidth = fillX + fillWidth - sliderX;
            fillX = sliderX;
        }
        int drawnWidth = fillWidth < 2 ? 2 : fillWidth;
        int splitX = fillX - sliderX > 66 ? 66 + sliderX : fillX;
        screenGraphics.setClip(sliderX, sliderY - yShift, spriteSheet.widths[2], spriteSheet.heights[2]);
        spriteSheet.drawFrameImage(screenGraphics, 2, sliderX, sliderY - yShift, 0);
        screenGraphics.setClip(0, 0, W, H);
        screenGraphics.setColor(0);
        // Black covers the track to the left and right of the fill window, so only the window of
        // the frame stays visible.
        screenGraphics.fillRect(sliderX + 1, sliderY + 1 - yShift, splitX - sliderX - 1, innerHeight);
        screenGraphics.fillRect(splitX + drawnWidth, sliderY + 1 - yShift, sliderX + spriteSheet.widths[2] - (splitX + drawnWidth + 1), innerHeight);
        byte arrowW = spriteSheet.widths[4];
        spriteSheet.drawFrameImage(screenGraphics, 4, sliderMarkerX - (arrowW + 1) / 2, sliderY - 2 - yShift, 0);
        // The marker bounces 4 pixels per frame between the track ends, and sliderMarkerRight true means
        // rightwards. It is frozen while the listed unit or actor states hold, unless stage is
        // non-zero and subState is not 10.
        if (Footballer.phase != 3 && Footballer.controlled.status != 4 && Actor.ballState != 2 && Actor.ballState != 9 && (Footballer.controlled == null || Footballer.controlled.action != 4) || Match.state != 0 && Match.subState != 10) {
            sliderMarkerX += sliderMarkerRight ? 4 : -4;
            if (sliderMarkerX >= sliderX + 66) {
                sliderMarkerX = sliderX + 66;
                sliderMarkerRight = false;
            } else if (sliderMarkerX <= sliderX) {
                sliderMarkerX = sliderX;
                sliderMarkerRight = true;
            }
        }
    }

    private static void drawControlTips() {
        if (Match.menuLevel == 0) {
            int[] ids = new int[]{0, 0, 0, 0};
            int count = 0;
            switch (Match.subState) {
                case 5:
                    if (Match.isTutorialStep()) {
                        ++count;
                        ids[0] = 327;
                        ++count;
                        ids[1] = 328;
                        ++count;
                        ids[2] = 329;
                        ++count;
                        ids[3] = 330;
                    }
                    break;
                case 6:
                    ++count;
                    ids[0] = 335;
                    ++count;
                    ids[1] = 336;
                    if (Match.isTutorialStep()) {
                        ++count;
                        ids[2] = 332;
                    } else if (Match.pendingIndex != -1) {
                        // The pending catalog entry is shown once and then cleared.
                        showEntry(Match.catalog.entries[Match.pendingIndex], true);
                        Match.pendingIndex = -1;
                    }
                    break;
                case 9:
                    ++count;
                    ids[0] = 333;
                    ++count;
                    ids[1] = 331;
            }

            if (count > 0) {
                // Lines are bottom-aligned 9 pixels apart with the heading above them. With two
                // entries the heading sits at y 156 and the entries at 165 and 174.
                drawText(screenGraphics, texts[289], 3, 183 - (count + 1) * 9, 2, 1, 0);

                for (int idx = 0; idx < count; ++idx) {
                    drawText(screenGraphics, texts[ids[idx]], 3, 183 + (idx - count) * 9, 2, 1, 0);
                }
            }

        }
    }

    private static void flushPendingDraw() {
        // One-shot: the overlay is drawn and advanced once at overlayX, overlayY, then the flag is
        // cleared.
        if (overlayPending) {
            Actor.overlay.screenX = overlayX;
            Actor.overlay.screenY = overlayY;
            Actor.overlay.draw(screenGraphics, cameraX, cameraY);
            Actor.overlay.update();
            overlayPending = false;
        }
    }

    private static void copySpriteEntry(int srcIndex, int dstIndex) {
        if (auxLoaded) {
            srcIndex = unitIds[srcIndex];
        }
        // The index range picks one of seven tables of 10*13 = 130 shorts per entry. The first
        // table skips its entry 0, and indices of 199 and up copy nothing.
        if (srcIndex < 69) {
            System.arraycopy(teamIcons0.pixels, (srcIndex + 1) * 10 * 13, matchTeamIcons, dstIndex * 13, 130);
        } else if (srcIndex < 89) {
            System.arraycopy(teamIcons69.pixels, (srcIndex - 69) * 10 * 13, matchTeamIcons, dstIndex * 13, 130);
        } else if (srcIndex < 109) {
            System.arraycopy(teamIcons89.pixels, (srcIndex - 89) * 10 * 13, matchTeamIcons, dstIndex * 13, 130);
        } else if (srcIndex < 129) {
            System.arraycopy(teamIcons109.pixels, (srcIndex - 109) * 10 * 13, matchTeamIcons, dstIndex * 13, 130);
        } else if (srcIndex < 149) {
            System.arraycopy(teamIcons129.pixels, (srcIndex - 129) * 10 * 13, matchTeamIcons, dstIndex * 13, 130);
        } else if (srcIndex < 167) {
            System.arraycopy(teamIcons149.pixels, (srcIndex - 149) * 10 * 13, matchTeamIcons, dstIndex * 13, 130);
        } else if (srcIndex < 199) {
            System.arraycopy(teamIcons167.pixels, (srcIndex - 167) * 10 * 13, matchTeamIcons, dstIndex * 13, 130);
        }
    }

    private static void copyAnimEntry(int srcIndex, int dstIndex) {
        if (auxLoaded) {
            srcIndex = unitIds[srcIndex];
        }
        // Same layout as copySpriteEntry, with 7*9 = 63 shorts per entry.
        if (srcIndex < 69) {
            System.arraycopy(smallTeamIcons0.pixels, (srcIndex + 1) * 7 * 9, matchSmallTeamIcons, dstIndex * 9, 63);
        } else if (srcIndex < 89) {
            System.arraycopy(smallTeamIcons69.pixels, (srcIndex - 69) * 7 * 9, matchSmallTeamIcons, dstIndex * 9, 63);
        } else if (srcIndex < 109) {
            System.arraycopy(smallTeamIcons89.pixels, (srcIndex - 89) * 7 * 9, matchSmallTeamIcons, dstIndex * 9, 63);
        } else if (srcIndex < 129) {
            System.arraycopy(smallTeamIcons109.pixels, (srcIndex - 109) * 7 * 9, matchSmallTeamIcons, dstIndex * 9, 63);
        } else if (srcIndex < 149) {
            System.arraycopy(smallTeamIcons129.pixels, (srcIndex - 129) * 7 * 9, matchSmallTeamIcons, dstIndex * 9, 63);
        } else if (srcIndex < 167) {
            System.arraycopy(smallTeamIcons149.pixels, (srcIndex - 149) * 7 * 9, matchSmallTeamIcons, dstIndex * 9, 63);
        } else if (srcIndex < 199) {
            System.arraycopy(smallTeamIcons167.pixels, (srcIndex - 167) * 7 * 9, matchSmallTeamIcons, dstIndex * 9, 63);
        }
    }

    // Expands 4-bit-per-channel packed colours into 32-bit values.
    private static void unpackSpriteColors(int[] colors, int entry) {
        int end = entry * 13 + 130;
        int outIdx = 0;
        for (int k = entry * 13; k < end; ++k) {
            short packed = matchTeamIcons[k];
            // Each 4-bit field moves to the high nibble of its byte and the low nibble stays 0.
            // 0x1234 becomes 0x10203040, so a full field gives 0xF0, not 0xFF.
            colors[outIdx++] = ((packed & 0xF000) << 16)
                    + ((packed & 0xF00) << 12)
                    + ((packed & 0xF0) << 8)
                    + ((packed & 0xF) << 4);
        }
    }

    private static int drawFontText(Graphics graphics, String text, int start, int end,
            int x, int y, int align, int font, int palette, boolean altSet) {
        // Font 0, and font 2 with palette 3, always draw with palette 0.
        if (font == 0) {
            palette = 0;
        }
        if (font == 2 && palette == 3) {
            palette = 0;
        }
        Sprite fontSprite = Sprite.sprites[23 + font];
        if (currentState != 123) {
            graphics.setClip(0, 0, W, H);
        }
        fontSprite.currentPalette = palette;
        int width;
        byte lineHeight = fontMetrics[font];
        int ascent = fontMetrics[font] - fontLeading[font];
        // Alignment uses the width of the whole string even when only start..end is drawn. Bit 4
        // right-aligns and bit 2 centres; bit 8 lifts by the line height and bit 16 by half the
        // ascent.
        lastTextWidth = width = measureTextWidth(text, font);
        if ((align & 4) != 0) {
            x -= width;
        } else if ((align & 2) != 0) {
            x -= width >> 1;
        }
        if ((align & 8) != 0) {
            y -= lineHeight;
        } else if ((align & 16) != 0) {
            y -= ascent >> 1;
        }
        for (int k = start; k < end; ++k) {
            char c;
            // '~', '$' and '|' draw inline icons instead of glyphs.
            if ((c = text.charAt(k)) != 126 && c != 36 && c != 124) {
                int glyph;
                if ((glyph = charIndex(c)) == -1) {
                    if (font == 0) {
                        x += 10 + fontSpacing[font];
                    } else {
                        x += 4 + fontSpacing[font];
                    }
                } else {
                    if (altSet) {
                        glyph += 146;
                    }
                    int advance = glyphWidth(fontSprite, glyph) + fontSpacing[font];
                    // While clipGlyphs a glyph is drawn only when it lies wholly between clipLeft and
                    // clipRight, but x advances either way so the layout never shifts.
                    if (!clipGlyphs || x > clipLeft && x + advance < clipRight) {
                        fontSprite.drawParts(graphics, glyph, x, y, 0, 0, 0);
                    }
                    // letterSpacing adds per-glyph spacing that measureTextWidth does not count.
                    x += advance + letterSpacing;
                }
            } else {
                if (currentState != 123) {
                    graphics.setClip(0, 0, W, H);
                }
                if (c == 124) {
                    if (!clipGlyphs || x - 3 > clipLeft && x - 3 + 6 < clipRight) {
                        drawMarker(x - 2, y + 3, 16753664, 16740608);
                    }
                } else {
                    int tilde = c == 126 ? 1 : 0;
                    Actor.icons.sprite.drawFrame(graphics, tilde != 0 ? 13 : 33, 0, x + 4 + (tilde != 0 ? 0 : 3), y + (tilde != 0 ? 9 : 2), 0, 0, 0);
                }
            }
        }

        return lastTextWidth;
    }

    private static int charIndex(char c) {
        int index;
        if (c >= 'A' && c <= 'Z') {
            index = c - 65 + firstUpperGlyph;
        } else if (c >= 'a' && c <= 'z') {
            index = c - 97 + firstLowerGlyph;
        } else if (c >= '0' && c <= '9') {
            index = c - 48 + firstDigitGlyph;
        } else {
            // Other characters use their position in this string, so ',' gives 62; -1 means no
            // glyph.
            index = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789,.;:!?+-/>\"'%#*=\u00a9@\u0410\u0411\u0412\u0413\u0414\u0415\u00cb\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u00eb\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f\u0450\u0451"
                    .indexOf(c);
        }

        return index;
    }

    private static int measureTextWidth(String text, int font) {
        int total = 0;
        int length = text.length();
        Sprite fontSprite = Sprite.sprites[23 + font];
        for (int k = 0; k < length; ++k) {
            int glyph;
            if ((glyph = charIndex(text.charAt(k))) == -1) {
                total += (font == 0 ? 10 : 4) + fontSpacing[font];
            } else {
                total += glyphWidth(fontSprite, glyph) + fontSpacing[font];
            }
        }

        // Removes the spacing after the last glyph; an empty string gives -fontSpacing[font].
        return total - fontSpacing[font];
    }

    private static int glyphWidth(Sprite fontSprite, int index) {
        // partData holds four values per glyph, and the third is the width.
        return fontSprite.partData[index * 4 + 2];
    }

    private static void drawStatusPanel() {
        Actor banner = Actor.banner;
        // statusBannerStarted latches, so the banner starts only once per stage 13. It then shows for 100
        // frames, counted down by statusBannerTimer.
        if (Match.state == 13 && !statusBannerStarted) {
            banner.setAnimation(weatherType + 1, true);
            statusBannerStarted = true;
            statusBannerTimer = 100;
        }

        if (statusBannerTimer-- > 0) {
            if (banner.anim == 0) {
                Sprite.sprites[18].drawClipped(screenGraphics, banner.anim, banner.animStep, 88, 16, 0, 0);
                drawText(screenGraphics, texts[159 + stadium], 88, 25, 1, 18, 0);
            } else {
                Sprite.sprites[18].drawClipped(screenGraphics, banner.anim, banner.animStep, 88, 173, 0, 0);
                drawText(screenGraphics, texts[174 + weatherType], 37, 182, 1, 17, 0);

                drawText(screenGraphics, "" + randomA, 96, 182, 1, 17, 0);
                // Single-digit values shift 4 pixels right.
                drawText(screenGraphics, "" + temperature, 131 + (temperature > 9 ? 0 : 4), 182, 1, 17, 0);

                int width = drawText(screenGraphics, "C", 156, 182, 1, 20, 0);

                screenGraphics.setColor(16777215);
                screenGraphics.fillArc(156 - width - 4, 176, 4, 4, 0, 360);

                screenGraphics.setColor(0);
                screenGraphics.drawLine(156 - width - 3, 178, 156 - width - 2, 178);
            }

        }
    }

    private static boolean isRecordingOff() {
        // Returns false only in screenMode 4 during stage 0, subState 11, or stage 1 subState 0 up
        // to step 14.
        if (screenMode == 4 && (Match.state == 0 || Match.subState == 11 || Match.state == 1 && Match.subState == 0 && Match.stateTimer <= 14)) {
            return false;
        }
        return true;
    }

    private static void writeHeader() {
        if (isRecordingOff()) {
            return;
        }
        // Slot 0 is left for the record length, which commitBuffer fills in.
        replayRecordLength = 3;
        replayRecord[1] = (short) cameraX;
        replayRecord[2] = (short) cameraY;
    }

    public static void queueSprite(int kind, int x, int y, boolean flipX, boolean flipY, int frame, int palette) {
        // Sprites are recorded only when isRecordingOff() returns false. writeHeader must run
        // first so that replayRecordLength starts at 3.
        if (isRecordingOff()) {
            return;
        }
        // Each sprite takes four shorts. Kind goes in the high byte and palette in the low byte,
        // so palette must be 0..255. x and y are shifted left with the flip flag in bit 0.
        // Negative coordinates survive because decoding uses an arithmetic shift: x = -3 stores
        // -5, and -5 >> 1 gives -3 with bit 0 set. The usable range is -16384..16383.
        replayRecord[replayRecordLength++] = (short) ((kind << 8) + palette);
        replayRecord[replayRecordLength++] = (short) ((x << 1) + (flipX ? 1 : 0));
        replayRecord[replayRecordLength++] = (short) ((y << 1) + (flipY ? 1 : 0));
        replayRecord[replayRecordLength++] = (short) frame;
    }

    // Appends the current record to the 5160-entry ring buffer, dropping the oldest records when full.
    private static void commitBuffer() {
        if (isRecordingOff()) {
            return;
        }
        // Free space in the 5160-short ring: replayEnd is the write head and replayStart the start
        // of the oldest record. replayHasRecords stays false until the first commit, so an empty ring
        // with both at 0 counts as 5160 free.
        int freeSpace;
        if (replayStart >= replayEnd && replayHasRecords) {
            freeSpace = replayStart - replayEnd;
        } else {
            freeSpace = 5160 - replayEnd + replayStart;
        }
        // Reserves a trailing slot that repeats the record length, so stepReplay can step
        // backwards by reading the short just before a record.
        replayRecordLength++;
        // Drops whole oldest records, each read by the length in its first slot, until free space
        // is strictly larger than the record. The write head therefore never lands on replayStart,
        // which keeps a full ring distinct from an empty one.
        while (freeSpace <= replayRecordLength) {
            freeSpace += replayRing[replayStart];
            replayStart += replayRing[replayStart];
            if (replayStart >= 5160) {
                replayStart -= 5160;
            }
        }
        // The length is stored at both ends: slot 0 for forward stepping, the last slot for
        // backward stepping.
        replayRecord[0] = (short) replayRecordLength;
        replayRecord[replayRecordLength - 1] = (short) replayRecordLength;
        if (replayEnd + replayRecordLength < 5160) {
            System.arraycopy(replayRecord, 0, replayRing, replayEnd, replayRecordLength);
            replayEnd += replayRecordLength;
        } else {
            // The record runs past the end of the ring, so it is split into a tail copy and a head
            // copy.
            int firstPart = 5160 - replayEnd;
            System.arraycopy(replayRecord, 0, replayRing, replayEnd, firstPart);
            System.arraycopy(replayRecord, firstPart, replayRing, 0, replayRecordLength - firstPart);
            replayEnd = replayRecordLength - firstPart;
        }
        replayHasRecords = true;
    }

    // Steps forwards or backwards through the recorded ring buffer and redraws the selected record.
    private static boolean stepReplay() {
        try {
            // Returns false without drawing unless key 68 is pressed or held, or automatic
            // playback is running.
            if (!replayAutoPlay && !isPressed(68) && !isKeyHeld(68)) {
                return false;
            }
            if (replayAutoPlay) {
                // During automatic playback each record is held for about 140 ms by spinning on
                // the clock, which blocks the calling thread.
                long deadline = System.currentTimeMillis() + 140L;
                while (System.currentTimeMillis() < deadline) {
                }
            }
            if (!replayAutoPlay && (isPressed(4) || isKeyHeld(4)) || replayAutoPlay) {
                // Reaching the write head ends automatic playback; this is the only path that
                // returns true.
                if (replayCursor == replayEnd) {
                    replayAutoPlay = false;
                    return true;
                }
                replayRecordLength = replayRing[replayCursor];
                // replayForwardSteps counts forward steps so that backward stepping cannot pass where
                // playback began.
                ++replayForwardSteps;
                if (replayCursor + replayRecordLength < 5160) {
                    System.arraycopy(replayRing, replayCursor, replayRecord, 0, replayRecordLength);
                } else {
                    int split = 5160 - replayCursor;
                    System.arraycopy(replayRing, replayCursor, replayRecord, 0, split);
                    System.arraycopy(replayRing, 0, replayRecord, split, replayRecordLength - split);
                }
                replayCursor += replayRecordLength;
                if (replayCursor >= 5160) {
                    replayCursor -= 5160;
                }
            } else if (!replayAutoPlay && (isPressed(64) || isKeyHeld(64))) {
                // Backward stepping stops at the oldest record, or once all forward steps are
                // undone.
                if (replayCursor == replayStart) {
                    return false;
                }
                if (replayForwardSteps <= 0) {
                    return false;
                }
                replayForwardSteps--;
                int prev;
                if ((prev = replayCursor - 1) < 0) {
                    prev += 5160;
                }
                // Reads the length from the trailing slot of the preceding record and copies the
                // record that ends at replayCursor.
                replayRecordLength = replayRing[prev];
                if (replayCursor - replayRecordLength >= 0) {
                    System.arraycopy(replayRing, replayCursor - replayRecordLength, replayRecord, 0, replayRecordLength);
                } else {
                    // The record wraps, so its tail sits at the start of the ring and its head at
                    // the end.
                    System.arraycopy(replayRing, 0, replayRecord, replayRecordLength - replayCursor, replayCursor);
                    System.arraycopy(replayRing, 5160 - (replayRecordLength - replayCursor), replayRecord, 0, replayRecordLength - replayCursor);
                }
                replayCursor -= replayRecordLength;
                if (replayCursor < 0) {
                    replayCursor += 5160;
                }
            }
            drawBackground(replayRecord[1], replayRecord[2]);
            // Stops before replayRecordLength - 1 because that slot holds the repeated length, not sprite
            // data.
            for (int pos = 3; pos < replayRecordLength - 1; pos += 4) {
                int kind = replayRecord[pos] >> 8;
                int palette = replayRecord[pos] & 0xFF;
                int x = replayRecord[pos + 1] >> 1;
                int y = replayRecord[pos + 2] >> 1;
                boolean flipX = (replayRecord[pos + 1] & 1) == 1;
                boolean flipY = (replayRecord[pos + 2] & 1) == 1;
                short frame = replayRecord[pos + 3];
                Sprite.sprites[kind].drawAt(screenGraphics, x, y, flipX, flipY, frame, palette);
            }

        } catch (Exception ex) {
        }
        return false;
    }

    private static void redrawReplayRecord() {
        // Redraws the record already in replayRecord without moving any ring position.
        drawBackground(replayRecord[1], replayRecord[2]);
        for (int pos = 3; pos < replayRecordLength - 1; pos += 4) {
            int kind = replayRecord[pos] >> 8;
            int palette = replayRecord[pos] & 0xFF;
            int x = replayRecord[pos + 1] >> 1;
            int y = replayRecord[pos + 2] >> 1;
            boolean flipX = (replayRecord[pos + 1] & 1) == 1;
            boolean flipY = (replayRecord[pos + 2] & 1) == 1;
            short frame = replayRecord[pos + 3];
            Sprite.sprites[kind].drawAt(screenGraphics, x, y, flipX, flipY, frame, palette);
        }
    }

    public static void resetInputState() {
        currentKey = 0;
        keysPressed = 0;
        keysReleased = 0;
        doubleTapKeys = 0;
        firstTapKeys = 0;
        framesSincePress = 0;
        liveKeys = 0;
        for (int k = 0; k < 6; ++k) {
            keyQueue[k] = 0;
            packetStamps[k] = 0L;
        }

        // Equal read and write indices mark the key queue empty.
        keyQueueRead = 0;
        keyQueueWrite = 0;
    }

    // Pushes a key state into the 6-slot queue; returns false when the queue is full.
    private static boolean enqueueKeyState(int value) {
        // keyQueueWrite is the write index and keyQueueRead the read index. One slot always stays
        // empty, so at most five states are queued and further ones are dropped.
        if ((keyQueueWrite + 1) % 6 == keyQueueRead) {
            return false;
        }
        keyQueue[keyQueueWrite] = value;
        keyQueueWrite = (byte) ((keyQueueWrite + 1) % 6);
        return true;
    }

    private static int dequeueInput() {
        if (keyQueueWrite == keyQueueRead) {
            // With nothing queued the live bitmask is returned, so a press made while another key
            // is held still reaches currentKey.
            return liveKeys;
        }
        int value = keyQueue[keyQueueRead];
        keyQueueRead = (byte) ((keyQueueRead + 1) % 6);
        return value;
    }

    private static void updateKeyState() {
        int pressed = dequeueInput();
        // keysPressed holds the bits newly pressed this frame and keysReleased the bits newly released.
        keysPressed = ~currentKey & pressed;
        keysReleased = currentKey & ~pressed;
        currentKey = pressed;
        ++framesSincePress;
        if (keysPressed != 0) {
            // A second press of the same bits within 10 frames, or within 16 when the press is
            // exactly bit 256, counts as a double tap. doubleTapKeys keeps it for this one frame
            // and the pending first press is cleared, so a third tap starts over.
            if (firstTapKeys != 0 && ((keysPressed == 256 && framesSincePress < 16) || framesSincePress < 10) && firstTapKeys == keysPressed) {
                doubleTapKeys = keysPressed;
                firstTapKeys = 0;
            } else {
                framesSincePress = 0;
                doubleTapKeys = 0;
                firstTapKeys = keysPressed;
            }
        } else if (doubleTapKeys != 0) {
            doubleTapKeys = 0;
        }
    }

    public static boolean isKeyHeld(int mask) {
        // Bits 1, 4, 16 and 64 also match alias bits 16384, 32768, 65536 and 131072. For held keys
        // this applies only in screenMode 2 with currentState 50.
        if (screenMode == 2 && currentState == 50) {
            if ((mask & 1) != 0) {
                mask |= 16384;
            }
            if ((mask & 4) != 0) {
                mask |= 32768;
            }
            if ((mask & 16) != 0) {
                mask |= 65536;
            }
            if ((mask & 64) != 0) {
                mask |= 131072;
            }
        }
        if ((currentKey & mask) != 0) {
            return true;
        }
        return false;
    }

    public static boolean hasNewPress() {
        if (keysPressed != 0) {
            return true;
        }
        return false;
    }

    public static boolean isTapped(int mask) {
        if ((doubleTapKeys & mask) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isPressed(int mask) {
        // Here the aliases apply everywhere except screenMode 4 during stage 0.
        if (screenMode != 4 || Match.state != 0) {
            if ((mask & 1) != 0) {
                mask |= 16384;
            }
            if ((mask & 4) != 0) {
                mask |= 32768;
            }
            if ((mask & 16) != 0) {
                mask |= 65536;
            }
            if ((mask & 64) != 0) {
                mask |= 131072;
            }
        }
        // In screenMode 2, a matching press that includes any of the bits in 12544 also plays
        // sound 10.
        if (screenMode == 2 && (keysPressed & mask) != 0 && (keysPressed & 12544) != 0) {
            playTrack(10);
        }
        if ((keysPressed & mask) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isReleased(int mask) {
        if (screenMode != 4 || Match.state != 0) {
            if ((mask & 1) != 0) {
                mask |= 16384;
            }
            if ((mask & 4) != 0) {
                mask |= 32768;
            }
            if ((mask & 16) != 0) {
                mask |= 65536;
            }
            if ((mask & 64) != 0) {
                mask |= 131072;
            }
        }
        if ((keysReleased & mask) != 0) {
            return true;
        }
        return false;
    }

    public final void keyPressed(int keyCode) {
        if (modeFrameCount <= 3) {
            return;
        }
        liveKeys |= codeToBit(keyCode);
        // The queue and the press timestamp are updated only when no key was held on the last
        // processed frame. keyPressTimes records frameTime under the highest set bit.
        if (currentKey == 0) {
            // 245760 is the sum of the four alias bits, so the last direction is cleared only when
            // none of them is held.
            if (Footballer.lastDirection != -1 && (liveKeys & 245760) == 0) {
                Footballer.lastDirection = -1;
            }
            enqueueKeyState(liveKeys);
            int bitIndex = highestBit(liveKeys);
            keyPressTimes[bitIndex] = tickCount;
        }
    }

    public final void keyReleased(int keyCode) {
        liveKeys &= ~codeToBit(keyCode);
        // Every release queues the new state, so a press and release within one frame is still
        // seen.
        enqueueKeyState(liveKeys);
    }

	public static long timeSince(int mask) {
		// The key bit picks its slot in packetStamps. For example, 4096 reads slot 12.
		return tickCount - packetStamps[highestBit(mask)];
	}

	// Maps a key code to its key bit
	private static int codeToBit(int code) {
		// -5 and 53 both map to 256, so those two keys act as one.
		switch (code) {
			case -7: return 4096;
			case -6: return 8192;
			case -5: return 256;
			case -4: return 32768;
			case -3: return 131072;
			case -2: return 65536;
			case -1: return 16384;
			case 49: return 128;
			case 50: return 1;
			case 51: return 2;
			case 52: return 64;
			case 53: return 256;
			case 54: return 4;
			case 55: return 32;
			case 56: return 16;
			case 57: return 8;
			case 48: return 1024;
			case 35: return 512;
			case 42: return 2048;
			default: return 0;
		}
	}

	private static void updateColors(){

			// Entries -1 and -2 mean white. The mask drops the alpha byte.
			playerColor = (kitColors[0] == -1) || (kitColors[0] == -2) ?
				16777215 : (Sprite.paletteTable[kitColors[0]][3] & 0x00FFFFFF);
			playerBorderColor = radarBorderColors[kitColors[0]];

			enemyColor = (awayKitColors[0] == -1) || (awayKitColors[0] == -2) ?
				16777215 : (Sprite.paletteTable[awayKitColors[0]][3] & 0x00FFFFFF);
			enemyBorderColor = radarBorderColors[awayKitColors[0]];
			// both sides would look alike: the enemy takes its second color
			if (playerColor == enemyColor) {
			// When both sides are white, no swap is made.
			if (playerColor != 16777215){
				enemyColor = (Sprite.paletteTable[awayKitColors[1]][3] & 0x00FFFFFF);
				enemyBorderColor = radarBorderColors[awayKitColors[1]];
			}
			}
	
	}
	
	private static void drawRadar(){
	
		  radarCenterX = 141;
		  radarCenterY = 185; 	    
			screenGraphics.setColor(0x7fffffff);

			screenGraphics.setClip(0, 0, W, H);
			
			screenGraphics.drawRect(
					radarCenterX - radarHalfWidth,
					radarCenterY - radarHalfHeight,
					radarWidth,
					radarHeight
			);
			screenGraphics.drawLine(
					radarCenterX,
					radarCenterY - radarHalfHeight,
					radarCenterX,
					radarCenterY + radarHalfHeight
			);						

			screenGraphics.drawRect(radarCenterX - radarHalfWidth, radarCenterY - (radarAreaHeight >> 1), radarAreaWidth, radarAreaHeight);
			screenGraphics.drawRect(radarCenterX + radarHalfWidth - radarAreaWidth, radarCenterY - (radarAreaHeight >> 1), radarAreaWidth, radarAreaHeight);

				screenGraphics.drawArc(radarCenterX-10
						, radarCenterY-10, 20, 20, 0, 360);						

			for (int n = 0; n < 11; ++n) {
				Footballer enemy = Match.away.players[n];
				Actor actor = enemy;
								
				if ((enemy.status == 0) && (actor != null)) {
 
					// >> 8 drops the fixed-point fraction, and radarScale scales to the radar. For
					// example, x 2560 with radarScale 5 lands at x 142.
					int dotX = radarCenterX + (actor.x >> 8) / radarScale - 1;
					int dotY = radarCenterY + (actor.y >> 8) / radarScale - 1;

					screenGraphics.setColor(enemyBorderColor);
					
					screenGraphics.drawRect(dotX-1, dotY-1, 3, 3);

					screenGraphics.setColor(enemyColor);
					screenGraphics.fillRect(dotX, dotY, 2, 2);
				}
			}

			
			// Player dots are drawn after enemy dots, so they sit on top where they overlap.
			for (int n = 0; n < 11; ++n) {

				Footballer player = Match.home.players[n];
				Actor actor = player;
								
				if ((player.status == 0) && (actor != null)) {
					int dotX = radarCenterX + (actor.x >> 8) / radarScale - 1;
					int dotY = radarCenterY + (actor.y >> 8) / radarScale - 1;
					screenGraphics.setColor(playerBorderColor);
					screenGraphics.drawRect(dotX-1, dotY-1, 3, 3);					

					screenGraphics.setColor(playerColor);
					screenGraphics.fillRect(dotX, dotY, 2,2);
				}

				if(debugMode)				
				if ((n != 0) && (Match.away.target == -1)) {

					screenGraphics.setColor(255);
					if (Match.away.flipped) {
					screenGraphics.drawRect(
							radarCenterX + (zoneBounds[(n * 4)] >> 8)
									/ radarScale - 1,
									radarCenterY + (zoneBounds[(n * 4) + 2] >> 8)
									/ radarScale - 1,									
							((Match.zoneTable[Match.away.index][(n * 4)]
									+ Match.zoneTable[Match.away.index][(n * 4) + 1] + 1) << 5)
									/ radarScale - 1,
							((Match.zoneTable[Match.away.index][(n * 4) + 2]
									+ Match.zoneTable[Match.away.index][(n * 4) + 3] + 1) << 5)
									/ radarScale - 1);
					} else {
						screenGraphics.drawRect(
								radarCenterX + (zoneBounds[(n * 4) + 1] >> 8)
										/ radarScale - 1,
										radarCenterY + (zoneBounds[(n * 4) + 3] >> 8)
										/ radarScale - 1,	
								((Match.zoneTable[Match.away.index][(n * 4)] + Match.zoneTable[Match.away.index][(n * 4) + 1] + 1) << 5)
										/ radarScale - 1, (((Match.zoneTable[Match.away.index][(n * 4) + 2] + Match.zoneTable[Match.away.index][(n * 4) + 3] + 1)) << 5)
										/ radarScale - 1);

					}
				}
			}
			
			
			// The colour alternates on every call, which makes the ball marker blink.
			if (blinkState) {
				blinkState = false;
				screenGraphics.setColor(16768134);
			} else {
				blinkState = true;
				screenGraphics.setColor(15310398);
			}

			Actor ball = Actor.ball;
			int ballDotX = radarCenterX + (ball.x >> 8) / radarScale - 1;
			int ballDotY = radarCenterY + (ball.y >> 8) / radarScale - 1;
			screenGraphics.fillRect(ballDotX, ballDotY, 4, 4);
			screenGraphics.setColor(13193474);
			screenGraphics.drawRect(ballDotX - 1, ballDotY - 1, 5, 5);		
				if (Match.targetActor != null) {

					if (blinkState) {
						screenGraphics.setColor(4494062);
					} else {
						screenGraphics.setColor(4486894);
					}
					int targetDotX = radarCenterX + (Match.targetActor.x >> 8) / radarScale - 1;
					int targetDotY = radarCenterY + (Match.targetActor.y >> 8) / radarScale - 1;
					screenGraphics.fillRect(targetDotX, targetDotY, 4, 4);
					screenGraphics.setColor(20172);
					screenGraphics.drawRect(targetDotX - 1, targetDotY - 1, 5, 5);
				}
	
				if (debugMode) {
	
					  if (Match.away.target == -1) {
						  screenGraphics.setColor(16711680);
						  screenGraphics.drawLine(radarCenterX + (debugLineX1 >> 8) / radarScale - 1, radarCenterY + (debugLineY1 >> 8) / radarScale - 1, radarCenterX + (debugLineX1 >> 8) / radarScale - 1, radarCenterY + (debugLineY1 >> 8) / radarScale - 1 + radarHeight);
	
						 screenGraphics.drawLine(radarCenterX + (debugLineX2 >> 8) / radarScale - 1, radarCenterY + (debugLineY2 >> 8) / radarScale - 1, radarCenterX + (debugLineX2 >> 8) / radarScale - 1, radarCenterY + (debugLineY2 >> 8) / radarScale - 1 + radarHeight);
	
						  screenGraphics.drawLine(radarCenterX + (debugLineX3 >> 8) / radarScale - 1, radarCenterY + (debugLineY3 >> 8) / radarScale - 1, radarCenterX + (debugLineX3 >> 8) / radarScale - 1, radarCenterY + (debugLineY3 >> 8) / radarScale - 1 + radarHeight);
					  }
				}

		
	}
	
	private static short readShort(byte[] data, int offset) {

		// Big-endian: bytes 0x01, 0x02 give 258.
		return (short) ((data[offset] & 255) << 8 | data[(offset + 1)] & 255);
	}
	
	// little-endian, unlike readShort
	private static short readShortFromStream(DataInputStream in) throws Exception {
		
		int val = in.readByte() & 255;
		val+=((in.readByte() & 255) << 8);
		// The cast makes values from 32768 up negative.
		return (short)val;
	}	

	private static int readInt(byte[] data, int offset) {

		// Little-endian, like readShortFromStream.
		return (data[(offset + 3)] & 255) << 24 | (data[(offset + 2)] & 255) << 16 | (data[(offset + 1)] & 255) << 8 | data[offset] & 255;
	}

	
	// Index of the highest set bit
	private static int highestBit(int value) {

		int bit = 0, v;
		// This is a binary search over the bit position. For example, 131072 gives 17. Zero and
		// negative values give 0.
		if (value >= 65536) {
			bit += 16;
			v = 16777216;
		} else {
			v = 256;
		}

		if (value >= v) {
			bit += 8;
			v <<= 4;
		} else {
			v >>= 4;
		}

		if (value >= v) {
			bit += 4;
			v <<= 2;
		} else {
			v >>= 2;
		}

		if (value >= v) {
			bit += 2;
			v <<= 1;
		} else {
			v >>= 1;
		}

		if (value >= v) {
			bit += 1;
		}

		return bit;
		
	}

	public static int clamp(int value, int min, int max) {

		// When min exceeds max, max is returned.
		if (value > max) {
			return max;
		}
		return value < min ? min : value;
	}

	public static int randomRange(int start, int end) {

		if (end == start) {
			return start;
		}
		if (end < start) {
			int temp = start;
			start = end;
			end = temp;
		}
		// Both ends are inclusive. For example, (5, 2) yields 2..5.
		return (Math.abs(random.nextInt()) % (end - start + 1) + start);
	}

	// Approximate length of the vector (dx, dy)
	public static int approxHypot(int dx, int dy) {
		
		if (dx < 0) {
			dx = -dx;
		}
		if (dy < 0) {
			dy = -dy;
		}
		int min = dx > dy ? dy : dx;
		// Computes max + min - min/2 - min/4 + min/8, about max + 0.375 * min, using shifts only.
		// For example, (300, 400) gives 512 against a true 500.
		return dx + dy - (min >> 1) - (min >> 2) + (min >> 3);

	}
    
	public static int weightedDistance(int dx, int dy) {
		
		if (dx < 0) {
			dx = -dx;
		}
		if (dy < 0) {
			dy = -dy;
		}
		
		int min = dx > dy ? dy : dx;
		int max = dx > dy ? dx : dy;
		// Roughly 0.961 * max + 0.398 * min (246/256 and 102/256). For example, (300, 400) gives
		// 503.
		return (max << 8) + (max << 3) - (max << 4) - (max << 1) + (min << 7) - (min << 5) + (min << 3) - (min << 1) >> 8;
	}	

    
	public static int euclideanDistance(int dx, int dy) {

		if (dx < 0) {
			dx = -dx;
		}
		if (dy < 0) {
			dy = -dy;
		}
		// (dx >> 8) * dx is dx squared in 8.8 units, so the root keeps those units. For example,
		// dx = 768 (3.0) and dy = 1024 (4.0) sum to 6400 (25.0), which gives 1280 (5.0).
		return integerSqrt(((dx >> 8) * dx) + (dy >> 8) * dy);
	}
	

	public static int rotatedDistance(int dx, int dy) {

		int y;
		return approxHypot((dx * 1345 / 1056) + ((dy * 817) / 672), (y = (dx * -449 / 1056) + ((dy * 271) / 672)) + (y >> 1) + (y >> 2));
	}

	public static boolean projectsBetween(int px, int py, int x1, int y1, int x2, int y2) {
		
		int dx = x1 - x2;
		int dy = y1 - y2;
		int offset = x2 * px - x1 * px + y2 * py - y1 * py;
		int dot1 = dx * x1 + dy * y1 + offset;
		int dot2 = dx * x2 + dy * y2 + offset;
		// dot1 and dot2 are the dot products of (x1-x2, y1-y2) with (x1-px, y1-py) and (x2-px, y2-py).
		// The result is true when exactly one of them is positive, meaning the projection of (px, py)
		// falls between the two points. A zero counts as not positive.
		return (dot1 > 0) != (dot2 > 0);
	}


	public static boolean segmentHitsCircle(int px, int py, int x1, int y1, int x2, int y2, int radius) {

		// A centre lying on either endpoint counts as a hit before any geometry is done.
		if (((px == x1) && (py == y1)) || ((px == x2) && (py == y2))) {
			return true;
		}
		int dx = x1 - x2;
		int dy = y1 - y2;
		int offset = x2 * px - x1 * px + y2 * py - y1 * py;
		int dot1 = dx * x1 + dy * y1 + offset;
		int dot2 = dx * x2 + dy * y2 + offset;
		if (((dot1 > 0) != (dot2 > 0))) {
			// The cross product equals the distance from (px, py) to the line times the segment
			// length. Comparing it with radius times the approximate length tests that distance
			// against radius.
			if (Math.abs(-dy * px + dx * py + x2 * y1 - x1 * y2) <= radius * approxHypot(dx, dy)) {
				return true;
			}
			return false;
		}

		return false;
	}


	// Square root in 8-bit fixed point
	public static int integerSqrt(int value) {

		if (value == 0) {
			return 0;
		}
		
		int estimate = value;

		do {
			// Newton step for the square root of an 8.8 fixed-point value: the estimate
			// approaches sqrt(value * 256). The loop stops once two estimates differ by less than
			// 256 (1.0) and returns the earlier one. For example, 256 (1.0) gives 256 on the first
			// pass.
			int next = (estimate + value / estimate * 256) >> 1;
			int diff = estimate >= next ? estimate - next : next - estimate;
			if (diff < 256) {
				return estimate;
			}
			estimate = next;
		} while(true);

	}
	
	private static void loadSpriteData() {

		DataInputStream in = null;

		try {

			in = new DataInputStream("/f7".getClass().getResourceAsStream("/f7"));

			// entry count
			formationCount = in.readByte();

			// 67 bytes each entry
			formationData = new byte[formationCount*67];
			
			in.readFully(formationData);
			
			in.close();

		} catch (Exception e) {
			return;
		}		

	}

	public static void incrementCount( int team, int stat) {
		matchStats[team][stat]++;
	}

	// Logs a goal for the given team: six bytes per entry
	public static void recordGoal(int team) {
		eventCount++;
		Footballer scorer;
		if (period == 99) {
			scorer = Match.shootoutTaker;
		} else if (Footballer.shooter != null) {
			scorer = Footballer.shooter;
		} else if (Footballer.lastToucher != null && Footballer.lastToucher.slot == 0 && Footballer.previousToucher != null
				&& Footballer.previousToucher.team.index == team) {
			scorer = Footballer.previousToucher;
		} else {
			scorer = Footballer.lastToucher;
		}
		int entry;
		// The goal totals must already include this goal. Only the first 100 goals are logged (600
		// bytes), yet eventCount still grows past that.
		if ((entry = Match.home.goals + Match.away.goals - 1) >= 100) {
			return;
		}
		// Each entry holds: credited team, scorer id, scorer's team, minute (-1 or -2 in a
		// shootout), seconds, and assister id or -1.
		goalLog[entry * 6] = (byte) team;
		goalLog[entry * 6 + 2] = (byte) scorer.team.index;
		if (period != 3 && period != 4) {
			if (period == 99) {
				if (replayMenu) {
					goalLog[entry * 6 + 3] = -2;
				} else {
					goalLog[entry * 6 + 3] = -1;
				}
			} else {
				goalLog[entry * 6 + 3] = (byte) minutes;
			}
		} else {
			goalLog[entry * 6 + 3] = (byte) (minutes + 90);
		}
		goalLog[entry * 6 + 4] = (byte) seconds;
		int[] periodLimits = {45, 90, 15, 30};
		// Once the period limit is reached, the time is pinned to that limit with 0 seconds. For
		// example, period 2 at 93:12 logs 90:00, and period 3 at 16:40 logs 105:00.
		if (period >= 1 && period <= 4 && minutes >= periodLimits[period - 1]) {
			goalLog[entry * 6 + 3] = (byte) (periodLimits[period - 1] + (period >= 3 ? 90 : 0));
			goalLog[entry * 6 + 4] = 0;
		}
		if (scorer.team.index == 0) {
			goalLog[entry * 6 + 5] = -1;
			for (int i = 0; i < 21; i++) {
				// Names are compared by reference, so a match needs the very String instance held
				// in playerNames.
				if (unitNames[scorer.slot] == playerNames[0][i]) {
					goalLog[entry * 6 + 1] = playerData[i * 20 + 15];
				}
				// Later matching rows overwrite earlier ones, and a passer who also scored is
				// never logged as assister.
				if (Footballer.passer != null && unitNames[Footballer.passer.slot] == playerNames[0][i] && Footballer.passer != scorer) {
					goalLog[entry * 6 + 5] = playerData[i * 20 + 15];
				}
			}
		} else {
			goalLog[entry * 6 + 1] = (byte) scorer.slot;
		}
	}

    private static void loadResources() {

    	dataResource = new byte[86016];
					
    	readResource("/d", dataResource);  
    	
    	loadShortNames();
    	
    	squadData = new byte[6049];
    				
    	readResource("/cb", squadData);

    }

    private static void loadShortNames() {
		
		if (teamNames == null) {
			teamNames = new String[199];
		}

		for (int n = 0; n < 198; n++) {
			// Records start at byte 198 and are 15 bytes each, with a 3-character name at offset
			// 3. Slot 198 stays null.
			teamNames[n] = new String(dataResource, 198 + n * 15+3, 3);
		}
    }

    private static void loadLongNames() {
    	
		int slotCount;
		// A board of 56 gets two extra slots.
		slotCount = teamCount == 56 ? teamCount + 2 : teamCount;
		if (slotTeamNames == null || slotTeamNames.length < slotCount) {
			slotTeamNames = new String[slotCount];
		}
		
		for (int slot = 0; slot < (teamCount == 56 ? teamCount + 2 : teamCount); slot++) {			
			
			if (slotTeamIds[slot] != -1) {
				
				int offset = 198 + slotTeamIds[slot] * 15;
				short nameIdx = readShort(dataResource, offset);
				byte nameLen = dataResource[offset + 2];
				// The flag is only set while buildName runs for entries outside 109..128.
				if ((slotTeamIds[slot] < 109) || (slotTeamIds[slot] > 128)) {
					cyrillicNames = true;
				}

				// The custom team (198) has no record here: its name comes with the companion's
				slotTeamNames[slot] = slotTeamIds[slot] == 198 ? readHeaderName() : decodeString(nameIdx, nameLen);
				cyrillicNames = false;
			}
		}
    	
    }

    private static void loadUnitFlags() {				
		
    	if (dataResource == null) {
    		loadResources();
    	}

		for (int slot = 0; slot < (competitionType == 4 ? teamCount + 2 : teamCount); slot++) {
			if (slotTeamIds[slot] == -1) {
				blockCards[slot][0] = -1;
			} else {
				// This reads the byte at slotTeamIds[slot] itself, not from the 15-byte record.
				blockCards[slot][0] = dataResource[slotTeamIds[slot]];
			}
		}
		
	}    

	private static int terrainBonus(int level, int terrainByte) {
		int bonus = 0;
		// Terrain 6 maps levels to 0 (up to 3), 1 (4..6), 2 (7..10) or 3 (11 and up). Terrain 7
		// gives level / 5, and any other terrain gives 0.
		if (terrainByte == 6) {
			if (level < 7) {
				bonus = level > 3 ? 1 : 0;
			} else {
				bonus = level > 10 ? 3 : 2;
			}
		} else if (terrainByte == 7) {
			bonus = level / 5;
		}
		return bonus;
	}

	public static byte levelTier(int level) {
		if (level < 60)
			return 0;
		if (level >= 60 && level < 65)
			return 1;
		if (level >= 65 && level < 69)
			return 2;
		if (level >= 69 && level < 74)
			return 3;
		if (level >= 74 && level < 80)
			return 4;
		if (level >= 80 && level < 84)
			return 5;
		if (level >= 84 && level < 89)
			return 6;
		return 7;
	}

	private static byte levelTierAlt(int level) {
		if (level < 74)
			return 0;
		if (level >= 74 && level < 78)
			return 1;
		if (level >= 78 && level < 80)
			return 2;
		if (level >= 80 && level < 82)
			return 3;
		if (level >= 82 && level < 85)
			return 4;
		if (level >= 85 && level < 87)
			return 5;
		if (level >= 87 && level < 90)
			return 6;
		return 7;
	}
	

	private static int sumUnitStats(int unitIndex) {
		int off = 198 + unitIndex * 15 + 11;
		int total = 0;
		// three bytes, two nibble stats each
		for (int k = 0; k < 3; k++) {
			// Both nibbles come from the same byte, since off advances only on the low read. Each
			// nibble maps to 50 + 3n (50..95), so the total is 300..570. For example, 0x2A gives
			// 56 + 80.
			byte hiAdj = (byte)((dataResource[off] >> 4) & 0x0f);
			hiAdj = (byte)(hiAdj * 3 + 50);
			total += hiAdj;
			byte loAdj = (byte)(dataResource[off++] & 0x0f);
			loAdj = (byte)(loAdj * 3 + 50);
			total += loAdj;
		}

		return total;
	}

	private static void loadUnit(final int index, final int side) {
		
		sideNames[index] = readHeaderName();
		
		// Header bytes 24..27 each pack two nibbles. Side 0 uses the high nibbles and the other
		// side uses the low ones.
		int colorsAB = header[24] & 0xFF;
		int colorA = colorsAB >> 4;
		int colorB = colorsAB & 0x0F;
		int colorsCD = header[25] & 0xFF;
		int colorC = colorsCD >> 4;
		int colorD = colorsCD & 0x0F;
		int colorsEF = header[26] & 0xFF;
		int colorE = colorsEF >> 4;
		int colorF = colorsEF & 0x0F;
		int colorsGH = header[27] & 0xFF;
		int colorG = colorsGH >> 4;
		int colorH = colorsGH & 0x0F;

		if (index == 0) {
			homeFormation = header[30];
			Match.home.setFormation(homeFormation);

		} else {
			awayFormation = header[30];
			Match.away.setFormation(awayFormation);
		}

		if (side == 0) {
			kitColors[index] = (byte) colorA;
			Sprite.buildPalette(index, 19, colorA, colorC, colorE, 19, 19, false, aiMoveB == 1, colorG, 0);
		} else {
			kitColors[index] = (byte) colorB;
			Sprite.buildPalette(index, 19, colorB, colorD, colorF, 19, 19, false, aiMoveB == 1, colorH, 0);

		}

		
		// Both of the second team's colours are kept so that updateColors can fall back to the
		// second one on a clash.
		if (index == 1){
			awayKitColors[0] = (byte) (colorA);
			awayKitColors[1] = (byte) (colorB);
		}
		
		fillUnitStats(index);				

		unitStats[index][0] = (byte) ((averageField(3)) & 0xFF);
		unitStats[index][1] = (byte) ((averageField(4)) & 0xFF);
		unitStats[index][2] = (byte) ((averageField(8)) & 0xFF);
		unitStats[index][3] = (byte) ((averageField(5)) & 0xFF);
		unitStats[index][4] = (byte) ((averageField(6)) & 0xFF);
		unitStats[index][5] = (byte) ((averageField(7)) & 0xFF);
		unitStats[index][6] = header[28];
		unitStats[index][7] = header[28];

		int paletteCount = 0;
		final byte[][] seen = new byte[22][4];
		for (int i = 0; i < 21; i++) {
			// Each team has 420 bytes of playerData: 21 rows of 20 bytes.
			int cellBase = index * 420 + i * 20;

			int data = playerData[cellBase + 18] & 0xff;
			byte shape = (byte) (((data >> 2) & 0x03));
			// colorHi is 12..15 and colorLo is 15..18. When shape is 2, colorLo takes the colorHi
			// value.
			byte colorHi = (byte) (((data >> 6) & 0x03) + 12);
			byte colorLo = (byte) (((data >> 4) & 0x03) + 15);
			if ((shape == 2)) {
				colorLo = colorHi;

			}			
			
			int marker = 0;
			
			// The flags are tested in priority order, so the highest matching flag wins. A zero
			// byte 7 yields 1 only when no flag is set.
			if ((playerData[cellBase + 17] & 0x20) != 0) {
				marker = 5;
			} else if ((playerData[cellBase + 17] & 0x10) != 0){
				marker = 4;
			} else if ((playerData[cellBase + 17] & 2) != 0) {
				marker = 3;
			} else if ((playerData[cellBase + 17] & 4) != 0){
				marker = 2;
			} else if( playerData[cellBase + 7] == 0){
				marker = 1;
			} 
			
			if (i == 0) {				
				Sprite.buildPalette(2+ index, 6, 6, 6, 6, colorHi, colorLo, shape == 1,
						aiMoveB == 1, colorG, marker);
			}

			// reuse an already built palette with the same look
			boolean found = false;
			// The search starts at 1, so the first variant is never shared. Each team owns
			// palettes from 6 + 22 * index, up to 22 of them.
			for (int idx = 1; idx < paletteCount; idx++) {
				if (seen[idx][0] == colorLo &&
						seen[idx][1] == colorHi && seen[idx][2] == marker && seen[idx][3] == shape){
					found = true;
					// Byte 18 is overwritten with a palette index, so its packed bits are lost
					// once a team has been loaded.
					playerData[cellBase + 18] = (byte) (6 + 22 * index + idx);
					break;
				}
			}

			if (!found) {

				seen[paletteCount][0] = colorLo;
				seen[paletteCount][1] = colorHi;
				seen[paletteCount][2] = (byte) marker;
				seen[paletteCount][3] = shape;
				if (side == 0) {
					Sprite.buildPalette(6 + 22 * index + paletteCount, 19,
							colorA, colorC, colorE, colorHi, colorLo, shape == 1,
							aiMoveB == 1, colorG, marker);
				} else {
					Sprite.buildPalette(6 + 22 * index + paletteCount, 19,
							colorB, colorD, colorF, colorHi, colorLo, shape == 1,
							aiMoveB == 1, colorH, marker);
				}

				playerData[cellBase + 18] = (byte) (6 + 22 * index + paletteCount);
				paletteCount++;

			}

		}

	}

    private static void loadUnitSlot(int slot, int unit, int side) {
        if (unit == 198) {
            loadUnit(slot, side);
        } else {
            // Unit records are 15 bytes each, starting at offset 198, so unit 3 starts at 243.
            // Layout: 2-byte name index, length, three bytes not read here, four color bytes of
            // two nibbles each, setting, three stat bytes, and one byte of two raw nibbles.
            int offset = 198 + 15 * unit;
            short nameIdx = readShort(dataResource, offset);
            offset += 2;
            byte nameLen = dataResource[offset++];
            // Names of units outside 109 to 128 decode into the Cyrillic range. The flag is
            // cleared right after so later decodes are unaffected.
            if (unit < 109 || unit > 128) {
                cyrillicNames = true;
            }

            sideNames[slot] = decodeString(nameIdx, nameLen);
            cyrillicNames = false;
            offset += 3;
            int i = dataResource[offset++] & 255;
            int colorA = i >> 4;
            int colorB = i & 15;
            i = dataResource[offset++] & 255;
            int colorC = i >> 4;
            int colorD = i & 15;
            i = dataResource[offset++] & 255;
            int colorE = i >> 4;
            int colorF = i & 15;
            i = dataResource[offset++] & 255;
            int colorG = i >> 4;
            int colorH = i & 15;
            if (slot == 0) {
                firstUnitSetting = dataResource[offset++];
                Match.home.setFormation(firstUnitSetting);
            } else {
                awayFormation = dataResource[offset++];
                Match.away.setFormation(awayFormation);
            }

            // The sixth palette argument is 19 by default. It changes for the group gridColumn >> 3
            // (levels 8 to 15 are group 1) and for some units.
            i = 19;
            if (gridColumn >> 3 == 1) {
                i = unit != 43 && unit != 45 ? 13 : 19;
            } else if (gridColumn >> 3 == 2) {
                i = unit == 33 ? 19 : 13;
            } else if (gridColumn >> 3 == 3) {
                i = unit != 54 && unit != 58 ? 14 : 13;
            }

            // A side of 0 takes the high nibble of each color byte; any other value takes the
            // low nibble.
            if (side == 0) {
                kitColors[slot] = (byte)colorA;
                Sprite.buildPalette(slot, 19, colorA, colorC, colorE, i, 19, false, weatherType == 1, colorG, 0);
            } else {
                kitColors[slot] = (byte)colorB;
                Sprite.buildPalette(slot, 19, colorB, colorD, colorF, i, 19, false, weatherType == 1, colorH, 0);
            }

            if (slot == 1) {
                awayKitColors[0] = (byte)colorA;
                awayKitColors[1] = (byte)colorB;
            }

            // fillUnitRows must run before the member loop below, because the loop reads bytes 7,
            // 17 and 18, which fillUnitRows writes.
            fillUnitRows(slot, unit);
            int statBits = dataResource[offset++] & 255;
            // Stats 0 to 5 are 53 plus three times a nibble, giving 53 to 98; nibble 15 gives 98.
            // Stats 6 and 7 keep the raw nibble.
            unitStats[slot][0] = (byte)(53 + ((statBits & 240) >> 4) * 3);
            unitStats[slot][1] = (byte)(53 + (statBits & 15) * 3);
            statBits = dataResource[offset++] & 255;
            unitStats[slot][2] = (byte)(53 + ((statBits & 240) >> 4) * 3);
            unitStats[slot][3] = (byte)(53 + (statBits & 15) * 3);
            statBits = dataResource[offset++] & 255;
            unitStats[slot][4] = (byte)(53 + ((statBits & 240) >> 4) * 3);
            unitStats[slot][5] = (byte)(53 + (statBits & 15) * 3);
            statBits = dataResource[offset] & 255;
            unitStats[slot][6] = (byte)(statBits >> 4 & 15);
            unitStats[slot][7] = (byte)(statBits & 15);
            int paletteCount = 0;
            // seen holds the look of each palette built so far: colorLo, colorHi, marker and
            // shape. Palette ids are 6 + 22 * slot + index, so slot 0 uses ids 6 to 27 and slot 1
            // uses ids 28 to 49.
            byte[][] seen = new byte[22][4];

            for (int member = 0; member < 21; ++member) {
                int cellBase = slot * 420 + member * 20;
                i = playerData[cellBase + 18] & 255;
                byte shape = (byte)(i >> 2 & 3);
                // colorHi is 12 to 15, from bits 6 and 7. colorLo is 15 to 18, from bits 4 and 5.
                // Shape 2 draws both in colorHi.
                byte colorHi = (byte)((i >> 6 & 3) + 12);
                byte colorLo = (byte)((i >> 4 & 3) + 15);
                if (shape == 2) {
                    colorLo = colorHi;
                }

                // The first matching flag wins: byte 17 bit 32, then 16, then 2, then 4, and only
                // after those a zero stat 7.
                int marker = 0;
                if ((playerData[cellBase + 17] & 32) != 0) {
                    marker = 5;
                } else if ((playerData[cellBase + 17] & 16) != 0) {
                    marker = 4;
                } else if ((playerData[cellBase + 17] & 2) != 0) {
                    marker = 3;
                } else if ((playerData[cellBase + 17] & 4) != 0) {
                    marker = 2;
                } else if (playerData[cellBase + 7] == 0) {
                    marker = 1;
                }

                // Member 0 also gets palette 2 + slot, in addition to its shared palette.
                if (member == 0) {
                    Sprite.buildPalette(2 + slot, 6, 6, 6, 6, colorHi, colorLo, shape == 1, weatherType == 1, colorG, marker);
                }

                boolean found = false;

                // Members with the same look share an already built palette.
                for (int idx = 1; idx < paletteCount; ++idx) {
                    if (seen[idx][0] == colorLo && seen[idx][1] == colorHi && seen[idx][2] == marker && seen[idx][3] == shape) {
                        found = true;
                        playerData[cellBase + 18] = (byte)(6 + 22 * slot + idx);
                        break;
                    }
                }

                if (!found) {
                    seen[paletteCount][0] = colorLo;
                    seen[paletteCount][1] = colorHi;
                    seen[paletteCount][2] = (byte)marker;
                    seen[paletteCount][3] = shape;
                    boolean flip = weatherType == 1;
                    if (side == 0) {
                        Sprite.buildPalette(6 + 22 * slot + paletteCount, 19, colorA, colorC, colorE, colorHi, colorLo, shape == 1, flip, colorG, marker);
                    } else {
                        Sprite.buildPalette(6 + 22 * slot + paletteCount, 19, colorB, colorD, colorF, colorHi, colorLo, shape == 1, flip, colorH, marker);
                    }

                    // Byte 18 is overwritten with the palette id here, so the look bits are gone
                    // afterwards. This loop must run only right after fillUnitRows has refilled
                    // the member data.
                    playerData[cellBase + 18] = (byte)(6 + 22 * slot + paletteCount);
                    ++paletteCount;
                }
            }
        }
    }

    private static String readName(int family, int entry) {
        // Member records are 9 bytes each, starting at 3168, with 21 per family. Family 1 entry 2
        // starts at 3168 + 23 * 9 = 3375. The name length is the high nibble of byte 2, so a name
        // has at most 15 characters.
        int offset = 3168 + (family * 21 + entry) * 9;
        short nameIdx = readShort(dataResource, offset);
        offset += 2;
        byte nameLen = dataResource[offset];
        nameLen = (byte)((nameLen & 255) >> 4);
        return decodeString(nameIdx, nameLen);
    }

    private static int findLastSlot(int group) {
        int slot;
        if (currentRound >= 15 || difficultyLevel <= 5) {
            slot = group;
        } else {
            // Example: group 7 stays 7 (7 + 8 / 8 - 1), and group 15 becomes 16.
            slot = group + (group + 1) / 8 - 1;
        }

        // Scans entries 10 down to 0 for the last one whose record byte 4 has low nibble 4.
        // Returns 8 when none does.
        for (int entry = 10; entry >= 0; --entry) {
            int offset = 3168 + (slot * 21 + entry) * 9;
            offset += 2;
            byte skillType = dataResource[offset + 2];
            if ((skillType & 15) == 4) {
                return entry;
            }
        }

        return 8;
    }

    private static void fillUnitStats(int slot) {
        for (int i = 0; i < 21; ++i) {
            int base = slot * 420 + i * 20;
            // Members past countFilled() get an empty name and a stat 19 of 0, which makes their
            // role 0. Their other stats keep earlier values.
            if (i >= countFilled()) {
                playerNames[slot][i] = "";
                playerData[base + 19] = 0;
            } else {
                // Squad member records are 39 bytes each, starting at offset 140, so member 2
                // starts at 218.
                int record = 140 + i * 39;
                playerNames[slot][i] = readSlotName(i);
                playerData[base + 19] = (byte)(header[record + 14] & 255);
                playerData[base + 0] = (byte)(header[record + 3] & 255);
                playerData[base + 1] = (byte)(header[record + 4] & 255);
                playerData[base + 2] = (byte)(header[record + 8] & 255);
                playerData[base + 7] = (byte)(header[record + 5] & 255);
                playerData[base + 12] = (byte)(header[record + 6] & 255);
                playerData[base + 10] = (byte)(header[record + 7] & 255);
                playerData[base + 9] = (byte)(header[record + 9] & 255);
                playerData[base + 13] = (byte)(header[record + 10] & 255);
                playerData[base + 14] = (byte)(header[record + 15] & 15);
                playerData[base + 18] = (byte)(header[record + 16] & 255);
                // Trait byte 16 is rolled only on screens 103, 104, 110 and 135. Elsewhere it
                // keeps its previous value.
                if (currentState == 103 || currentState == 110 || currentState == 104 || currentState == 135) {
                    setUnitTrait(slot, i);
                }

                playerData[base + 17] = header[record + 11];
                playerData[base + 15] = (byte)i;
                // These overwrite the stat 9 and 13 values loaded above. Stat 9 must be computed
                // before blendPower and blendAccuracy read it, so keep this order.
                playerData[base + 9] = (byte)blendAttack(playerData[base + 7], playerData[base + 0], playerData[base + 1], roleIndex(slot, i));
                playerData[base + 13] = (byte)blendDefense(playerData[base + 12], playerData[base + 10], playerData[base + 7], roleIndex(slot, i));
                playerData[base + 4] = (byte)blendSpeed(playerData[base + 2], playerData[base + 0], playerData[base + 1]);
                playerData[base + 6] = (byte)blendAgility(playerData[base + 10], playerData[base + 0], playerData[base + 1], roleIndex(slot, i));
                playerData[base + 3] = (byte)blendPower(playerData[base + 2], playerData[base + 0], playerData[base + 9]);
                playerData[base + 8] = (byte)blendAccuracy(playerData[base + 7], playerData[base + 9], roleIndex(slot, i));
                playerData[base + 11] = (byte)blendGuard(playerData[base + 10], playerData[base + 12], roleIndex(slot, i));
                playerData[base + 5] = (byte)blendMorale(playerData[base + 0], playerData[base + 2], playerData[base + 10], roleIndex(slot, i));
            }
        }
    }

    /**
     * Fills the 21 member entries of one slot from the member records of unit: names, base
     * stats, role bits and derived stats.
     */
    private static void fillUnitRows(int slot, int unit) {
        int memberCount = 21;
        if (competitionType == 4 && currentRound < 15) {
            memberCount = 21;
        }

        for (int idx = 0; idx < memberCount; ++idx) {
            if (idx >= 21) {
                playerNames[slot][idx] = playerNames[slot][idx - 4];
            } else {
                int baseIdx = slot * 420 + idx * 20;
                int offset = 3168 + (unit * 21 + idx) * 9;
                int nameIdx = readShort(dataResource, offset);
                // Masks the sign-extended short so that indices above 32767 stay positive.
                nameIdx &= 65535;
                offset += 2;
                int packed = dataResource[offset] & 255;
                int nameLen = packed >> 4;
                ++offset;
                playerNames[slot][idx] = decodeString(nameIdx, nameLen);
                playerData[baseIdx + 19] = (byte)(packed & 15);
                packed = dataResource[offset++] & 255;
                // Stats here are 50 plus three times a nibble, giving 50 to 95, three lower than
                // the unit stats.
                playerData[baseIdx + 0] = (byte)((packed >> 4 & 15) * 3 + 50);
                playerData[baseIdx + 1] = (byte)((packed & 15) * 3 + 50);
                packed = dataResource[offset++] & 255;
                playerData[baseIdx + 2] = (byte)((packed >> 4 & 15) * 3 + 50);
                playerData[baseIdx + 7] = (byte)((packed & 15) * 3 + 50);
                packed = dataResource[offset++] & 255;
                playerData[baseIdx + 12] = (byte)((packed >> 4 & 15) * 3 + 50);
                playerData[baseIdx + 10] = (byte)((packed & 15) * 3 + 50);
                packed = dataResource[offset++] & 255;
                playerData[baseIdx + 14] = (byte)(packed & 7);
                playerData[baseIdx + 18] = dataResource[offset++];
                if (currentState == 103 || currentState == 110 || currentState == 104 || currentState == 135) {
                    setUnitTrait(slot, idx);
                }

                playerData[baseIdx + 17] = dataResource[offset];
                playerData[baseIdx + 15] = (byte)idx;
                // Stat 9 must be computed before blendPower and blendAccuracy read it, so keep
                // this order.
                playerData[baseIdx + 9] = (byte)blendAttack(playerData[baseIdx + 7], playerData[baseIdx + 0], playerData[baseIdx + 1], roleIndex(slot, idx));
                playerData[baseIdx + 13] = (byte)blendDefense(playerData[baseIdx + 12], playerData[baseIdx + 10], playerData[baseIdx + 7], roleIndex(slot, idx));
                playerData[baseIdx + 4] = (byte)blendSpeed(playerData[baseIdx + 2], playerData[baseIdx + 0], playerData[baseIdx + 1]);
                playerData[baseIdx + 6] = (byte)blendAgility(playerData[baseIdx + 10], playerData[baseIdx + 0], playerData[baseIdx + 1], roleIndex(slot, idx));
                playerData[baseIdx + 3] = (byte)blendPower(playerData[baseIdx + 2], playerData[baseIdx + 0], playerData[baseIdx + 9]);
                playerData[baseIdx + 8] = (byte)blendAccuracy(playerData[baseIdx + 7], playerData[baseIdx + 9], roleIndex(slot, idx));
                playerData[baseIdx + 11] = (byte)blendGuard(playerData[baseIdx + 10], playerData[baseIdx + 12], roleIndex(slot, idx));
                playerData[baseIdx + 5] = (byte)blendMorale(playerData[baseIdx + 0], playerData[baseIdx + 2], playerData[baseIdx + 10], roleIndex(slot, idx));
            }
        }
    }

    // Role from the low three bits of stat 19: the first set bit, or 0 when none is set.
    private static int roleIndex(int slot, int member) {
        int base = slot * 420 + member * 20;

        for (int i = 0; i < 4; ++i) {
            if ((playerData[base + 19] & 7) == 0 && i == 0) {
                return 0;
            }

            // Bit i - 1 gives role i. For example, stat 19 = 6 (binary 110) has bit 1 as its
            // lowest set bit, so it gives role 2.
            if ((playerData[base + 19] & 1 << i - 1) != 0) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Each term truncates separately. For role 0, second 95 and extra 50 give 85 + 5 = 90. Role 2
     * uses the larger of first and second, and any role above 2 takes the last branch.
     */
    private static int blendAttack(int extra, int first, int second, int role) {
        return role == 0 ? second * 9 / 10 + extra * 1 / 10 : (role == 1 ? second * 8 / 10 + extra * 2 / 10 : (role == 2 ? (second >= first ? second : first) * 5 / 10 + extra * 5 / 10 : first * 8 / 10 + extra * 2 / 10));
    }

    private static int blendDefense(int primary, int secondary, int tertiary, int role) {
        return role == 0 ? primary * 2 / 10 + secondary * 6 / 10 + tertiary * 2 / 10 : (role == 1 ? primary * 3 / 10 + secondary * 4 / 10 + tertiary * 3 / 10 : (role == 2 ? primary * 5 / 10 + secondary * 25 / 100 + tertiary * 25 / 100 : primary * 4 / 10 + secondary * 4 / 10 + tertiary * 2 / 10));
    }

    /**
     * This works out to (3 * value + max(first, second)) / 4, truncated. Value 80 with max 92
     * gives 83.
     */
    private static int blendSpeed(int value, int first, int second) {
        int scaledValue = value << 2;
        int scaledFirst = first << 2;
        int scaledSecond = second << 2;
        return (scaledValue * 3 >> 2) + ((scaledSecond >= scaledFirst ? scaledSecond : scaledFirst) >> 2) >> 2;
    }

    private static int blendAgility(int extra, int first, int second, int role) {
        return role == 0 ? extra * 3 / 10 + second * 7 / 10 : (role == 1 ? extra * 3 / 10 + (second >= first ? second : first) * 7 / 10 : (role == 2 ? (second >= first ? second : first) * 5 / 10 + extra * 5 / 10 : first * 3 / 10 + extra * 7 / 10));
    }

    /**
     * This works out to (6 * value + first + second) / 8. Inputs 80, 70 and 90 give 80.
     */
    private static int blendPower(int value, int first, int second) {
        return ((value << 3) * 3 >> 2) + (first << 3 >> 3) + (second << 3 >> 3) >> 3;
    }

    private static int blendAccuracy(int first, int second, int role) {
        return role == 0 ? first * 5 / 10 + second * 5 / 10 : (role == 1 ? first * 6 / 10 + second * 4 / 10 : (role == 2 ? first * 8 / 10 + second * 2 / 10 : first * 8 / 10 + second * 2 / 10));
    }

    private static int blendGuard(int first, int second, int role) {
        return role == 0 ? first * 9 / 10 + second * 1 / 10 : (role == 1 ? first * 7 / 10 + second * 3 / 10 : (role == 2 ? first * 5 / 10 + second * 5 / 10 : first * 6 / 10 + second * 4 / 10));
    }

    /**
     * Role 0 counts first as a fixed 50 (150 = 3 * 50). Second 80 and third 60 give (150 + 160 +
     * 60) / 6 = 61.
     */
    private static int blendMorale(int first, int second, int third, int role) {
        return role == 0 ? (150 + (second << 1) + third) / 6 : (first * 3 + (second << 1) + third) / 6;
    }

    private static void setUnitTrait(int slot, int member) {
        int base = slot * 420 + member * 20;
        int roll;
        // Rolls up to 50 give trait 1, rolls from 51 to 70 give 0, and higher rolls give 2.
        if ((roll = randomRange(1, 100)) <= 50) {
            playerData[base + 16] = 1;
        } else if (roll <= 70) {
            playerData[base + 16] = 0;
        } else {
            playerData[base + 16] = 2;
        }

    }

    private static int readResource(String resource, byte[] buffer) {
        InputStream stream = null;
        try {
            // Returns the count from a single read call, which can be less than the resource
            // length. A missing resource or a read error returns -1.
            int bytesRead = (stream = resource.getClass().getResourceAsStream(resource)).read(buffer);
            stream.close();
            return bytesRead;
        } catch (Exception e) {
            return -1;
        }
    }

    // A leading '^' keeps the text out of the Cyrillic shift and is cut from the result.
    private static String decodeString(int offset, int length) {
        char[] decoded = new char[length];
        // Text starts at 40590 in dataResource, and offset is relative to that point.
        int skipFirst = dataResource[offset + 40590] == 94 ? 1 : 0;

        for (int i = 0; i < length; ++i) {
            byte ch = dataResource[offset + 40590 + i];
            // These punctuation codes are remapped and never shifted into Cyrillic. Adding 1024
            // moves all other bytes into the range from U+0400 upward.
            if (ch == 123) {
                decoded[i] = '.';
            } else if (ch == 124) {
                decoded[i] = 'C';
            } else if (ch == 125) {
                decoded[i] = ' ';
            } else if (ch == 91) {
                decoded[i] = '-';
            } else if (ch == 93) {
                decoded[i] = '/';
            } else if (cyrillicNames && skipFirst == 0) {
                decoded[i] = (char)(1024 + (ch & 255));
            } else {
                decoded[i] = (char)(ch & 255);
            }
        }

        String result = new String(decoded, 0, length);
        // length counts the caret, so a 5-byte entry with a leading caret yields 4 characters.
        return skipFirst != 0 ? result.substring(1, result.length()) : result;
    }

    // "/s" starts with an entry count and an offset table, followed by the track data.
    private static void loadSoundBank() {
        // The bank is read only while no player exists.
        if (musicPlayer != null) {
            return;
        }

        try {
            DataInputStream input = new DataInputStream("/s".getClass().getResourceAsStream("/s"));
            byte[] countBytes = new byte[4];
            input.read(countBytes);
            int count = readInt(countBytes, 0);
            byte[] offsets = new byte[count * 4];
            input.readFully(offsets, 0, count * 4);
            trackData = new byte[14][];

            for (int track = 0; track < 13; ++track) {
                // Track sizes are the gaps between consecutive offsets, so the table needs at
                // least 14 entries for tracks 0 to 12. Slot 13 is left for "/m5".
                int size = readInt(offsets, (track + 1) * 4) - readInt(offsets, track * 4);
                trackData[track] = new byte[size];
                input.read(trackData[track], 0, size);
            }

            input.close();
        } catch (Exception e) {
        }

        loadMusicTrack();
    }

    private static void loadMusicTrack() {
        // The 13000-byte buffer is reused. A longer "/m5" is cut off, and a shorter one leaves the
        // rest of the buffer as it was.
        if (trackData[13] == null) {
            trackData[13] = new byte[13000];
        }

        readResource("/m5", trackData[13]);
    }

    private static void releaseMusic() {
        if (musicPlayer == null) {
            return;
        }

        // Stop, deallocate, then close. The reference is cleared even when one of these calls
        // throws.
        try {
            musicPlayer.stop();
            musicPlayer.deallocate();
            musicPlayer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        musicPlayer = null;
        System.gc();
    }

    public static void playTrack(int track) {
        if (musicEnabled && track >= 0) {
            // 400 is Player.STARTED, so only a running track can block the request.
            if (musicPlayer != null && musicPlayer.getState() == 400) {
                if (currentTrack == track) {
                    return;
                }

                // Track 10 does not interrupt track 13.
                if ((track == 10 || track == 10) && currentTrack == 13) {
                    return;
                }

                // A request whose priority number is greater than the current track's is dropped.
                // A priority of -1 on either side exempts the request from this check.
                if (trackPriority[track] != -1 && trackPriority[currentTrack] != -1 && trackPriority[track] > trackPriority[currentTrack]) {
                    return;
                }
            }

            if (track == -1 && soundPlayer != null && !soundPlayer.threadStarted) {
                soundPlayer.setVolume(85);
                soundPlayer.start();
                return;
            }

            try {
                releaseMusic();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                ByteArrayInputStream stream = new ByteArrayInputStream(trackData[track]);
                // Tracks 0 to 10 are AMR, and tracks 11 and up are MIDI.
                if (track < 11) {
                    musicPlayer = Manager.createPlayer(stream, "audio/amr");
                } else {
                    musicPlayer = Manager.createPlayer(stream, "audio/midi");
                }

                musicPlayer.realize();
                // currentTrack changes only after realize succeeds, so a failed create keeps the
                // old value.
                currentTrack = track;
                int loopCount = 1;
                // Tracks 2 and 0 loop 255 times outside battle phases 0, 4, 5, 7 and 8. Otherwise
                // track 0 plays twice, track 1 plays three times, and the rest play once.
                if (currentTrack == 2 && Match.state != 0 && Match.state != 4 && Match.state != 5 && Match.state != 7 && Match.state != 8) {
                    loopCount = 255;
                } else if (currentTrack == 0 && Match.state != 0 && Match.state != 4 && Match.state != 5 && Match.state != 7 && Match.state != 8) {
                    loopCount = 255;
                } else if (currentTrack == 0) {
                    loopCount = 2;
                } else if (currentTrack == 1) {
                    loopCount = 3;
                }

                musicPlayer.setLoopCount(loopCount);
                musicPlayer.start();
                Thread.sleep(10L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds moveList pairs for the stage in currentRound: below 14 from board, 14 ranks each
     * row's top two, 15-17 is a round robin in groups of four, 18 ranks those groups, and 19-21 is
     * knockout from adjacencyList. Any value of 22 or above only clears moveList.
     */
    private static void arrangeStage() {
        int count = 0;
        gameMode = 0;
        // Only the first teamCount * 2 entries are cleared; the stage branches below write at
        // stride 4.
        for (int i = 0; i < teamCount * 2; i++) {
            moveList[i] = -1;
        }
        if (currentRound < 14) {
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    boolean countPair = true;

                    if (board[i][j] == currentRound + 1) {
                        for (int k = 0; k < 7; k++) {
                            if (slotTeamIds[i + k * 8] != -1 && slotTeamIds[j + k * 8] != -1 || count == 3) {
                                boolean bumped = false;
                                // If pair slot count of this k group is already filled, the pair
                                // goes to slot count+1 and count is restored afterwards. Pairs are
                                // four shorts apart, with the two cells at offsets 0 and 1; e.g.
                                // k=1, count=2 writes indices 24 and 25.
                                if (!(moveList[(count + k * 4) * 4] == -1 || moveList[(count + k * 4) * 4 + 1] == -1)) {
                                    bumped = true;
                                    count++;
                                }
                                moveList[(count + k * 4) * 4] = (short) (i + k * 8);
                                moveList[(count + k * 4) * 4 + 1] = (short) (j + k * 8);
                                if (moveList[(count + k * 4) * 4] == sideTeams[0]) {
                                    sideTeams[1] = moveList[(count + k * 4) * 4 + 1];
                                    mirrored = true;
                                } else if (moveList[(count + k * 4) * 4 + 1] == sideTeams[0]) {
                                    sideTeams[1] = moveList[(count + k * 4) * 4];
                                    mirrored = false;
                                }
                                if (bumped) {
                                    count--;
                                }
                            } else {
                                // A pair with an empty side always goes to slot 3 of its k group
                                // and does not advance count.
                                moveList[(3 + k * 4) * 4] = (short) (i + k * 8);
                                moveList[(3 + k * 4) * 4 + 1] = (short) (j + k * 8);
                                if (moveList[(3 + k * 4) * 4] == sideTeams[0]) {
                                    sideTeams[1] = moveList[(3 + k * 4) * 4 + 1];
                                    mirrored = true;
                                } else if (moveList[(3 + k * 4) * 4 + 1] == sideTeams[0]) {
                                    sideTeams[1] = moveList[(3 + k * 4) * 4];
                                    mirrored = false;
                                }
                                countPair = false;
                            }
                        }
                        if (countPair) {
                            count++;
                        }
                    }
                }
            }
        } else if (currentRound == 14) {
            for (int i = 0; i < teamCount * 2; i++) {
                moveList[i] = -1;
            }
            for (int i = 0; i < 7; i++) {
                byte[] points = new byte[8];
                short[] goalDiff = new short[8];
                for (int j = 0; j < 8; j++) {
                    points[j] = blockCards[i * 8 + j][1];
                    goalDiff[j] = readShort(blockCards[i * 8 + j], 5);
                }
                byte[] order = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7 };
                for (int j = 0; j < 8; j++) {
                    for (int k = j + 1; k < 8; k++) {
                        // Orders the row by blockCards[..][1] descending, with ties broken by the
                        // descending readShort(.., 5) value.
                        if (points[j] < points[k] || (points[j] == points[k] && goalDiff[j] < goalDiff[k])) {
                            byte savedPoints = points[j];
                            points[j] = points[k];
                            points[k] = savedPoints;
                            byte savedOrder = order[j];
                            order[j] = order[k];
                            order[k] = savedOrder;
                            short savedDiff = goalDiff[j];
                            goalDiff[j] = goalDiff[k];
                            goalDiff[k] = savedDiff;
                        }
                    }
                }
                if (i * 8 <= selectedCell && selectedCell <= i * 8 + 7) {
                    if (order[3] + (i * 8) == selectedCell) {
                        // Only on an exact tie with the second place does the selected cell get
                        // swapped forward.
                        if (points[3] == points[1] && goalDiff[3] == goalDiff[1]) {
                            byte savedOrder = order[3];
                            order[3] = order[1];
                            order[1] = savedOrder;
                        }
                    } else if (order[2] + (i * 8) == selectedCell) {
                        if (points[2] == points[1] && goalDiff[2] == goalDiff[1]) {
                            byte savedOrder = order[2];
                            order[2] = order[1];
                            order[1] = savedOrder;
                        }
                    }
                    // Set only for the row containing selectedCell: locked when that cell is not
                    // among the row's top two.
                    if (order[0] + (i * 8) != selectedCell && order[1] + (i * 8) != selectedCell) {
                        cellLocked = true;
                    } else {
                        cellLocked = false;
                    }
                }
                bandB[i * 2] = (short) (order[0] + (i * 8));
                bandB[i * 2 + 1] = (short) (order[1] + (i * 8));
            }
            // Slots 56 and 57 always form the eighth pair.
            bandB[14] = 56;
            bandB[15] = 57;
            // Crosses the row winners: bandB[0]<->[9], [2]<->[11], [4]<->[13], [6]<->[15].
            // Afterwards each group of four (0-3, 4-7, 8-11, 12-15) holds entries from four
            // different rows; for example, 57 moves from bandB[15] to bandB[6].
            for (int i = 0; i < 4; i++) {
                short saved = bandB[i * 2];
                bandB[i * 2] = bandB[i * 2 + 4 * 2 + 1];
                bandB[i * 2 + 4 * 2 + 1] = saved;
            }
            for (int i = 0; i < blockCards.length; i++) {
                for (int j = 0; j < 8; j++) {
                    blockCards[i][j] = 0;
                }
            }
            for (int i = 0; i < adjacencyList.length; i++) {
                adjacencyList[i] = -1;
            }
            // blockCards rows 0-15 now mirror bandB positions and hold the card value, or -1 for
            // an empty slot.
            for (int i = 0; i < 16; i++) {
                if (slotTeamIds[bandB[i]] == -1) {
                    blockCards[i][0] = -1;
                } else {
                    blockCards[i][0] = dataResource[slotTeamIds[bandB[i]]];
                }
            }
        } else if (currentRound > 14 && currentRound < 18) {
            for (int i = 0; i < 4; i++) {
                moveList[gameMode * 4] = bandB[i * 4];
                // r = currentRound - 15 picks the round inside each group of four. r=0 pairs
                // positions (0,1),(2,3); r=1 pairs (0,2),(1,3); r=2 pairs (0,3),(1,2). Over stages
                // 15 to 17 every member meets the other three exactly once.
                moveList[gameMode * 4 + 1] = bandB[i * 4 + ((currentRound - 15) + 1)];
                gameMode++;
                moveList[gameMode * 4] = bandB[i * 4 + (4 - (currentRound - 15)) / 2];
                moveList[gameMode * 4 + 1] = bandB[i * 4 + 3 - (currentRound - 15) / 2];
                gameMode++;
            }
            for (int i = 0; i < 8; i++) {
                // The first pair containing the cursor slot wins and ends the method.
                if (moveList[i << 2] == sideTeams[0]) {
                    sideTeams[1] = moveList[(i << 2) + 1];
                    mirrored = !doubleMove;
                    return;
                }
                if (moveList[(i << 2) + 1] == sideTeams[0]) {
                    sideTeams[1] = moveList[i << 2];
                    mirrored = doubleMove;
                    return;
                }
            }
        } else if (currentRound == 18) {
            for (int i = 0; i < 4; i++) {
                byte[] points = new byte[4];
                short[] goalDiff = new short[4];
                for (int j = 0; j < 4; j++) {
                    points[j] = blockCards[i * 4 + j][1];
                    goalDiff[j] = readShort(blockCards[i * 4 + j], 5);
                }
                byte[] order = new byte[] { 0, 1, 2, 3 };
                for (int j = 0; j < 4; j++) {
                    for (int k = j + 1; k < 4; k++) {
                        if (points[j] < points[k] || (points[j] == points[k] && goalDiff[j] < goalDiff[k])) {
                            byte savedPoints = points[j];
                            points[j] = points[k];
                            points[k] = savedPoints;
                            byte savedOrder = order[j];
                            order[j] = order[k];
                            order[k] = savedOrder;
                            short savedDiff = goalDiff[j];
                            goalDiff[j] = goalDiff[k];
                            goalDiff[k] = savedDiff;
                        }
                    }
                }
                for (int j = 0; j < 4; j++) {
                    if (bandB[i * 4 + j] == selectedCell) {
                        if (bandB[order[3] + (i * 4)] == selectedCell) {
                            if (points[3] == points[1] && goalDiff[3] == goalDiff[1]) {
                                byte savedOrder = order[3];
                                order[3] = order[1];
                                order[1] = savedOrder;
                            }
                        } else if (bandB[order[2] + (i * 4)] == selectedCell) {
                            if (points[2] == points[1] && goalDiff[2] == goalDiff[1]) {
                                byte savedOrder = order[2];
                                order[2] = order[1];
                                order[1] = savedOrder;
                            }
                        }
                        if (bandB[order[0] + (i * 4)] != selectedCell && bandB[order[1] + (i * 4)] != selectedCell) {
                            cellLocked = true;
                        } else {
                            cellLocked = false;
                        }
                    }
                }
                // cupSizeIndex % 2 selects offset 0 or 16 in adjacencyList. An odd value writes up
                // to index 23.
                adjacencyList[cupSizeIndex % 2 * 16 + i * 2] = bandB[order[0] + (i * 4)];
                adjacencyList[cupSizeIndex % 2 * 16 + i * 2 + 1] = bandB[order[1] + (i * 4)];
            }
            // Swaps base+1 with base+4 and base+3 with base+6. The pairs then read group0 first vs
            // group2 first, group1 first vs group3 first, group0 second vs group2 second, and
            // group1 second vs group3 second.
            for (int i = 0; i < 2; i++) {
                short saved = adjacencyList[cupSizeIndex % 2 * 16 + i * 2 + 1];
                adjacencyList[cupSizeIndex % 2 * 16 + i * 2 + 1] = adjacencyList[cupSizeIndex % 2 * 16 + i * 2 + 4];
                adjacencyList[cupSizeIndex % 2 * 16 + i * 2 + 4] = saved;
            }
        } else if (currentRound < 22) {
            // 2^(21 - currentRound) pairs: 4 at stage 19, 2 at stage 20, 1 at stage 21.
            for (int i = 0; i < power(2, 21 - currentRound); i++) {
                moveList[gameMode * 4] = adjacencyList[neighborOffsets[(currentRound - 18)] + i * 2];
                moveList[gameMode * 4 + 1] = adjacencyList[neighborOffsets[(currentRound - 18)] + i * 2 + 1];
                // Unlike stages 15 to 17 this does not return, so a later matching pair overwrites
                // sideTeams[1].
                if (moveList[gameMode * 4] == sideTeams[0]) {
                    sideTeams[1] = moveList[gameMode * 4 + 1];
                    mirrored = !doubleMove;
                } else if (moveList[gameMode * 4 + 1] == sideTeams[0]) {
                    sideTeams[1] = moveList[gameMode * 4];
                    mirrored = doubleMove;
                }
                gameMode++;
            }
        }
    }

    /**
     * Repeated multiply with no overflow check; exponent <= 0 returns 1.
     */
    private static int power(int base, int exponent) {
        int result = 1;
        for (int i = 0; i < exponent; i++) {
            result *= base;
        }
        return result;
    }

    /**
     * Returns to stage 0; each blockCards row must have at least 8 bytes.
     */
    private static void resetBoard() {
        currentRound = 0;
        cellLocked = false;
        for (int i = 0; i < blockCards.length; i++) {
            for (int j = 0; j < 8; j++) {
                blockCards[i][j] = 0;
            }
        }
        for (int i = 0; i < adjacencyList.length; i++) {
            adjacencyList[i] = -1;
        }
    }

    /**
     * With liftedFirst, source and target are slots whose contents swap, and the selection follows
     * its card. Otherwise source is a card id, taken off its slot and placed on target, replacing
     * whatever was there.
     */
    private static void moveCard(short source, short target) {
        short oldTarget = slotTeamIds[target];
        if (placementShown) {
            if (slotTeamIds[target] == -1) {
                // Swapping two empty slots changes nothing, so it returns before timer is reset.
                if (slotTeamIds[source] == -1) {
                    return;
                }
            }
            slotTeamIds[target] = slotTeamIds[source];
            slotTeamIds[source] = oldTarget;
            if (slotTeamIds[source] != -1) {
                blockCards[source][0] = dataResource[slotTeamIds[source]];
            }
            if (selectedCell == source || selectedCell == target) {
                selectedCell = selectedCell == source ? target : source;
            }
        } else {
            for (int i = 0; i < teamCount; i++) {
                if (slotTeamIds[i] == source) {
                    slotTeamIds[i] = -1;
                    // oldTarget = 0 marks that the card was found.
                    oldTarget = 0;
                    if (i == selectedCell) {
                        selectedCell = target;
                    }
                    if (slotTeamIds[target] != -1) {
                        --emptySlots;
                    }
                }
            }
            slotTeamIds[target] = source;
            if (emptySlots == 0) {
                selectedCell = target;
            }
            // oldTarget keeps the original target content only when source was not on the board; the
            // counter rises only if that target was empty.
            if (oldTarget == -1) {
                emptySlots++;
            }
        }
        // Refreshes the cached card value; in swap mode both ends are refreshed.
        if (slotTeamIds[target] != -1) {
            blockCards[target][0] = dataResource[slotTeamIds[target]];
        }
        timer = -1;
    }

    private static void dealCards() {
        // Here selectedCell briefly holds a card id, which the comparison below matches against
        // ids.
        selectedCell = cellGrid[gridRow][gridColumn];
        int count = 0;
        // Fills every empty slot of the first 129; slotTeamIds must have at least 129 entries.
        for (int i = 0; i < 129; i++) {
            if (slotTeamIds[i] == -1) {
                int available = 0;
                for (int j = gridPageStart; j <= gridPageEnd; j++) {
                    for (int k = 0; k < 4; k++) {
                        if (cellGrid[k][j] != -1) {
                            available++;
                        }
                    }
                }
                int pick = randomRange(0, available - 1);
                // Card ids run 69 to 197; pick wraps modulo 129, so pick 128 (id 197) advances
                // to 0 (id 69).
                int cardId = pick + 69;
                while (true) {
                    boolean isNew = true;
                    for (int j = 0; j < 129; j++) {
                        if (slotTeamIds[j] == cardId) {
                            ++pick;
                            isNew = false;
                            pick %= 129;
                            cardId = pick + 69;
                            break;
                        }
                    }
                    if (isNew) {
                        // every fourth slot needs a stat total above 470; the others need at most 470 until 94 of them are filled
                        if ((((i % 4 != 0) && ((sumUnitStats(cardId) > 470)) && (count < 94)) || ((i % 4 == 0) && (sumUnitStats(cardId) <= 470)))) {
                            ++pick;
                            pick %= 129;
                            cardId = pick + 69;
                        } else {
                            slotTeamIds[i] = (short) cardId;
                            if (i % 4 != 0) {
                                count++;
                            }
                            if (selectedCell == cardId) {
                                sideTeams[0] = i;
                            }
                            break;
                        }
                    }
                }
            }
        }
        loadLongNames();
    }

    /**
     * Fills slotTeamIds for a new board. Unless skipPreset is set, sizes 32, 16 and 56 use fixed
     * layouts; otherwise slots are drawn from cellGrid, randomly or, at difficultyLevel == 5, in a
     * fixed walk. Filled slots are kept.
     */
    private static void setupBoard(boolean skipPreset, int size) {
        if (skipPreset || size != 32) {
            if (skipPreset || size != 16) {
                if (skipPreset || size != 56) {
                    if (difficultyLevel != 5) {
                        // For size 56 the loop covers 58 slots; 56 and 57 are the extra pair.
                        for (int i = 0; i < (size == 56 ? size + 2 : size); i++) {
                            if (slotTeamIds[i] != -1) {
                                continue;
                            }
                            // the last slot of every row but the first stays empty
                            if (size == 56 && !((i + 1) / 8 == 1 || (i + 1) % 8 != 0)) {
                                slotTeamIds[i] = -1;
                                continue;
                            }
                            int cellCount = 0;
                            for (int j = gridPageStart; j <= gridPageEnd; j++) {
                                for (int k = 0; k < 4; k++) {
                                    if (cellGrid[k][j] != -1) {
                                        cellCount++;
                                    }
                                }
                            }
                            if (difficultyLevel > 5) {
                                cellCount += 8;
                            }
                            int pick = randomRange(0, cellCount - 1);
                            // width = gridPageEnd - gridPageStart + 1, row = pick / width, column =
                            // gridPageStart + pick % width. With gridPageStart 2, gridPageEnd 5 and pick
                            // 9, that gives row 2, column 3.
                            short card = cellGrid[pick / (gridPageEnd - gridPageStart + 1)][gridPageStart + pick % (gridPageEnd - gridPageStart + 1)];
                            while (true) {
                                boolean isNew = true;
                                for (int j = 0; j < (size == 56 ? size + 2 : size); j++) {
                                    if (slotTeamIds[j] == card || card == -1) {
                                        isNew = false;
                                        ++pick;
                                        // Wraps over all four rows: width * 4 cells.
                                        pick %= (gridPageEnd - gridPageStart + 1) << 2;
                                        card = cellGrid[pick / ((gridPageEnd - gridPageStart + 1))][gridPageStart + pick % ((gridPageEnd - gridPageStart + 1))];
                                        break;
                                    }
                                }
                                if (isNew) {
                                    slotTeamIds[i] = card;
                                    break;
                                }
                            }
                        }
                        if (emptySlots == 0 && !liftedFirst) {
                            if (difficultyLevel > 5) {
                                int j;
                                // redraw while the slot is one of the empty row ends
                                for (j = randomRange(0, size + 1); j / 8 != 0 && j % 8 == 7; j = randomRange(0, size + 1)) {
                                }
                                selectedCell = j;
                            } else {
                                selectedCell = randomRange(0, size - 1);
                            }
                        }
                        if (selectedCell == 56 || selectedCell == 57) {
                            for (int i = 0; i < 7; i++) {
                                // Row 0 draws from slots 0-7, rows 1-6 from columns 0-6 only, so
                                // an empty row end is never picked. An equal pair redoes the row.
                                bandB[i * 2] = (short) (i == 0 ? randomRange(0, 7) : (8 * i + randomRange(0, 6)));
                                bandB[i * 2 + 1] = (short) (i == 0 ? randomRange(0, 7) : (8 * i + randomRange(0, 6)));
                                if (bandB[i * 2] == bandB[i * 2 + 1]) {
                                    i--;
                                }
                            }
                            bandB[14] = 56;
                            bandB[15] = 57;
                            // Jumps straight to the round-robin stage; the steps below match
                            // arrangeStage's stage-14 setup and must stay in step with it.
                            currentRound = 15;
                            for (int i = 0; i < 4; i++) {
                                short saved = bandB[i * 2];
                                bandB[i * 2] = bandB[i * 2 + 4 * 2 + 1];
                                bandB[i * 2 + 4 * 2 + 1] = saved;
                            }
                            for (int i = 0; i < blockCards.length; i++) {
                                for (int j = 0; j < 8; j++) {
                                    blockCards[i][j] = 0;
                                }
                            }
                            for (int i = 0; i < adjacencyList.length; i++) {
                                adjacencyList[i] = -1;
                            }
                            for (int i = 0; i < 16; i++) {
                                if (slotTeamIds[bandB[i]] == -1) {
                                    blockCards[i][0] = -1;
                                } else {
                                    blockCards[i][0] = dataResource[slotTeamIds[bandB[i]]];
                                }
                            }
                        }
                    } else {
                        int count = 0;
                        for (int i = 0; i < size; i++) {
                            if (slotTeamIds[i] != -1) {
                                continue;
                            }
                            // Walks 64 cells: row = count % 32 / 8, column = gridPageStart + 8 * (count
                            // / 32) + count % 8. count 37 gives row 0, column gridPageStart + 13.
                            short card = cellGrid[count % 32 / 8][gridPageStart + 8 * (count / 32) + count % 32 % 8];
                            while (true) {
                                boolean isNew = true;
                                for (int j = 0; j < size; j++) {
                                    if (slotTeamIds[j] == card || card == -1) {
                                        isNew = false;
                                        count++;
                                        count %= 64;
                                        card = cellGrid[count % 32 / 8][gridPageStart + 8 * (count / 32) + count % 32 % 8];
                                        break;
                                    }
                                }
                                if (isNew) {
                                    slotTeamIds[i] = card;
                                    break;
                                }
                            }
                        }
                        if (emptySlots == 0 && !liftedFirst) {
                            selectedCell = randomRange(0, size - 1);
                        } else if (liftedFirst) {
                            for (int i = 0; i < size; i++) {
                                // The last slot holding card 198 becomes the selection.
                                if (slotTeamIds[i] == 198) {
                                    selectedCell = i;
                                }
                            }
                        }
                    }
                } else {
                    // 58 slots minus the 6 empty row ends leaves 52, so reading shuffleTable from
                    // index 2 and wrapping at 52 uses each entry once when none is -1.
                    int tableIndex = 2;
                    // The whole array, which keeps the 129 slots of the online series
                    resetCells();
                    for (int i = 0; i < size + 2; i++) {
                        if ((i + 1) / 8 == 1 || (i + 1) % 8 != 0) {
                            short card;
                            if ((card = shuffleTable[tableIndex]) != -1) {
                                slotTeamIds[i] = card;
                            } else {
                                // A -1 table entry is skipped by retrying the same slot.
                                --i;
                            }
                            ++tableIndex;
                            if (tableIndex >= 52) {
                                tableIndex -= 52;
                            }
                        } else {
                            slotTeamIds[i] = -1;
                        }
                    }
                    for (int i = 0; i < slotTeamIds.length; i++) {
                        if (slotTeamIds[i] == cellGrid[gridRow][gridColumn]) {
                            sideTeams[0] = i;
                            selectedCell = i;
                        }
                    }
                    if (selectedCell == 56 || selectedCell == 57) {
                        for (int i = 0; i < 7; i++) {
                            bandB[i * 2] = (short) (i == 0 ? randomRange(0, 7) : (8 * i + randomRange(0, 6)));
                            bandB[i * 2 + 1] = (short) (i == 0 ? randomRange(0, 7) : (8 * i + randomRange(0, 6)));
                            if (bandB[i * 2] == bandB[i * 2 + 1]) {
                                i--;
                            }
                        }
                        bandB[14] = 56;
                        bandB[15] = 57;
                        currentRound = 15;
                        for (int i = 0; i < 4; i++) {
                            short saved = bandB[i * 2];
                            bandB[i * 2] = bandB[i * 2 + 4 * 2 + 1];
                            bandB[i * 2 + 4 * 2 + 1] = saved;
                        }
                        for (int i = 0; i < blockCards.length; i++) {
                            for (int j = 0; j < 8; j++) {
                                blockCards[i][j] = 0;
                            }
                        }
                        for (int i = 0; i < adjacencyList.length; i++) {
                            adjacencyList[i] = -1;
                        }
                        for (int i = 0; i < 16; i++) {
                            if (slotTeamIds[bandB[i]] == -1) {
                                blockCards[i][0] = -1;
                            } else {
                                blockCards[i][0] = dataResource[slotTeamIds[bandB[i]]];
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < size; i++) {
                    slotTeamIds[i] = initialOrder[i];
                }
                // Scans the whole array, which may be longer than 16.
                for (int i = 0; i < slotTeamIds.length; i++) {
                    if (slotTeamIds[i] == cellGrid[gridRow][gridColumn]) {
                        sideTeams[0] = i;
                        selectedCell = i;
                    }
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                slotTeamIds[i] = (short) i;
            }
            // With the identity layout the card id equals its slot index.
            selectedCell = sideTeams[0] = cellGrid[gridRow][gridColumn];
        }
        // Selections on 56 or 57 skip loadUnitFlags.
        if (selectedCell != 56 && selectedCell != 57) {
            loadUnitFlags();
        }
        loadLongNames();
        // Resets to teamCount, not size.
        emptySlots = teamCount;
    }

    /**
     * Zeroes the four counter arrays in place; their lengths are kept.
     */
    private static void clearCounters() {
        for (int i = 0; i < playerGoals.length; i++) {
            playerGoals[i] = 0;
        }
        for (int i = 0; i < playerAssists.length; i++) {
            playerAssists[i] = 0;
        }
        for (int i = 0; i < bandF.length; i++) {
            bandF[i] = 0;
        }
        for (int i = 0; i < ratingOffsets.length; i++) {
            ratingOffsets[i] = 0;
        }
    }

	/**
	 * Builds the three ranking tables in rankingTables; each row is {score, (position << 8) | label}
	 * and each table ends up sorted by score, highest first.
	 */
	private static void buildRankings()
	{
		int slotCount;
		// With isSpecial the slot count is countFilled(), capped at 21; otherwise it is 21.
		if (isSpecial)
		{
			if(countFilled()<21)
				slotCount = countFilled();
			else
				slotCount = 21;
		}
		else
			slotCount=21;

		// This row-count rule is repeated in drawRankingPanel and the two must stay in step.
		int rowCount;
		if (difficultyLevel<=3)
			rowCount=teamCount;
		else if (difficultyLevel<5)
			rowCount=teamCount>>1;
		else if (difficultyLevel == 5)
			rowCount=boardRowLengths[boardVariantIndex];
		else if(currentRound > 14)
			rowCount = 16;
		else
			rowCount=teamCount;

		int groupSize;
		if (difficultyLevel > 3 && difficultyLevel < 6) {
			groupSize = rowCount;
		} else {
			groupSize = 0;
		}

		int selectedPos=selectedCell;
		// Maps selectedCell to its index in bandB; if it occurs more than once, the last match
		// wins.
		if(currentRound>14&&competitionType==4){
			for (int place=0;place<16;place++)
			if (bandB[place]== selectedCell)
				selectedPos=place;
		}
		boolean selectedInGroup=true;
		// For grouped modes selectedPos becomes the index inside the group, and selectedInGroup
		// says whether the selected cell lies in group cursorPos. Example: group size 4,
		// selectedCell 9 gives selectedPos 1 in group 2.
		if(groupSize!=0&& difficultyLevel != 5)
		{
			selectedPos=selectedCell%groupSize;
			selectedInGroup=cursorPos==selectedCell/groupSize;
		}
		// When selectedInGroup is true, each table gets extra rows, which take the selected position's
		// entries from playerGoals, playerAssists and bandF.
		int[] tableLengths={(selectedInGroup?(slotCount-2):0)+rowCount*2,(selectedInGroup?(slotCount-1):0)+rowCount,(selectedInGroup?11:0)+10};
		rankingTables=new short[3][][];
		rankingTables[0]=new short[tableLengths[0]][2];
		rankingTables[1]=new short[tableLengths[1]][2];
		rankingTables[2]=new short[tableLengths[2]][2];
		if(currentRound==15&&difficultyLevel>5)
		{
			for (byte d=0;d<slotCount;d++)
			{
				playerGoals[d]=0;
				playerAssists[d]=0;
			}
			for (byte c=0;c<11;c++)
				bandF[c]=0;
		}
		// each entry holds {score, (position << 8) | label}
		for (int d=0;d<tableLengths[0];d++)
		{
			// From selectedPos on, rows read the next card ((d+2)>>1) so the selected card is skipped;
			// the last rows take playerGoals instead.
			if (d>>1>=selectedPos&&selectedInGroup){
				if (d>>1>=selectedPos&&d<rowCount*2-2)
				{
					if (d%2==0)
					{
						// Each card gives two rows from byte 7. With byte 7 at 8, the even row
						// (label 10) scores 8/3 + 8%3 = 4 and the odd row (label 9) scores 8/3 =
						// 2.
						rankingTables[0][d][0]=(short)(blockCards[cursorPos*groupSize+((d+2)>>1)][7]/3+blockCards[cursorPos*groupSize+((d+2)>>1)][7]%3);
						rankingTables[0][d][1]=10;
					}
					else
					{
						rankingTables[0][d][0]=(short)(blockCards[cursorPos*groupSize+((d+2)>>1)][7]/3);
						rankingTables[0][d][1]=9;
					}
					rankingTables[0][d][1]|=(d+2)>>1<<8;
				}
				else if (d>=rowCount*2-2)
				{
					rankingTables[0][d][1]=(short)(d-(rowCount*2-2));
					rankingTables[0][d][1]|=selectedPos<<8;
					rankingTables[0][d][0]=playerGoals[d-rowCount*2+2];
				}
			}
			else
			{
				if (d%2==0)
				{
					rankingTables[0][d][0]=(short)(blockCards[cursorPos*groupSize+(d>>1)][7]/3+blockCards[cursorPos*groupSize+(d>>1)][7]%3);
					rankingTables[0][d][1]=10;
				}
				else
				{
					rankingTables[0][d][0]=(short)(blockCards[cursorPos*groupSize+(d>>1)][7]/3);
					rankingTables[0][d][1]=9;
				}
				rankingTables[0][d][1]|=(d>>1)<<8;
			}
		}

		byte d;
		for (d=0;d<tableLengths[1];d++)
		{
			if (d<selectedPos||!selectedInGroup)
			{
				// In these modes, positions 15, 23, 31 and so on are left at {0, 0}.
				if(!(currentRound<15&&d/8!=0&&d%8==7&&difficultyLevel>5))
				{
					rankingTables[1][d][1]=(short)findLastSlot(d);
					rankingTables[1][d][1]|=d<<8;//mark position
					// Half of the card's even-row score, rounded up; 5 gives 3.
					rankingTables[1][d][0]=(short)(rankingTables[0][d<<1][0]/2+rankingTables[0][d<<1][0]%2);
				}
			}
			else if (d>=selectedPos)
			{
				if(d<rowCount-1)
				{
					if (!(currentRound<15&&(d+1)/8!=0&&(d+1)%8==7&&difficultyLevel>5))
					{
						rankingTables[1][d][1]=(short)findLastSlot(d+1);
						rankingTables[1][d][1]|=(d+1)<<8;//mark position
						rankingTables[1][d][0]=(short)(rankingTables[0][(d+1)<<1][0]/2+rankingTables[0][(d+1)<<1][0]%2);
					}
				}
				else if (d>=rowCount-1)
				{
					rankingTables[1][d][1]=(short)(d-(rowCount-1));
					rankingTables[1][d][1]|=selectedPos<<8;
					rankingTables[1][d][0]=playerAssists[d-(rowCount-1)];
				}
			}
		}

		for (int table=0;table<3;table++)
		{
			if (table==2)
			{
				int slot=0;
				if(currentRound==16&&difficultyLevel>5)
				{
					for (byte h=0;h<10;h++)
						ratingOffsets[h]=(byte)(randomRange(-1,1)*100);
				}
				// Rows 0-4 copy labels from table 0 and rows 5-9 from table 1, skipping any entry
				// whose position is selectedPos; their scores are ratingOffsets plus 800.
				for(d=0;d<tableLengths[2];d++)
				{
					if (d<10)
					{
						rankingTables[2][d][0]=(short)(ratingOffsets[d]+800);
						if (d==5)
							slot=0;
						// skip entries that belong to the selected position
						while((rankingTables[d<5?0:1][slot][1]&0xff00)>>8==selectedPos)
							slot++;
						rankingTables[2][d][1]=rankingTables[d<5?0:1][slot][1];
						slot++;
					}
					else
					{
						rankingTables[2][d][1]=(short)(d-10);
						rankingTables[2][d][1]|=selectedPos<<8;
						rankingTables[2][d][0]=bandF[d-10];
					}
				}
			}
			// sort by score, highest first
			for (int f=0;f<tableLengths[table];f++)
			{
				for (int u=f+1;u<tableLengths[table];u++)
				{
					if (rankingTables[table][f][0]<rankingTables[table][u][0])
					{
						short[] t=rankingTables[table][f];
						rankingTables[table][f]=rankingTables[table][u];
						rankingTables[table][u]=t;
					}
				}
			}
		}
	}

	private static void drawRankingPanel()
	{
		int rowCount;
		if (difficultyLevel<=3)
			rowCount=teamCount;
		else if (difficultyLevel<5)
			rowCount=teamCount>>1;
		else if (difficultyLevel == 5)
			rowCount=boardRowLengths[boardVariantIndex];
		else if(currentRound > 14)
			rowCount = 16;
		else
			rowCount=teamCount;
		// Non-zero only for grouped modes; cards of group cursorPos start at cursorPos *
		// groupSize.
		int groupSize=(difficultyLevel > 3 && difficultyLevel < 6)?rowCount:0;

		drawFrame(4,35,162,105,4,2003762994,false,true);
		drawFrame(4,35,162,103,4,8962934);
		drawLabelButton(8,37,texts[283+pendingResults-1],1,0,2,false);
		if (difficultyLevel > 3 && difficultyLevel < 5)
		{
			Actor.current.update();
			drawUnitSprite(88,121,62,1);
		}
		// The sprite frame depends on the scroll offset: 6 when tableScroll is 0 or less, 0 for
		// 1-5, and 5 for 6 and up.
		drawUnitSprite(88,98,34,tableScroll>0&&tableScroll<6?0:tableScroll<=0?6:5);
		String[] headers={texts[279],texts[282],texts[286+pendingResults-1]};
		hintTextId = 338;
		for (int col=0;col<3;col++)
			drawText(screenGraphics, headers[col], 51+col*45, 66, 1, 2, 5);

		// Four rows are shown, starting at scroll offset tableScroll.
		for (int row=0;row<4;row++)
		{
			int entry=(rankingTables[pendingResults-1][row+tableScroll][1]&0xff00)>>8;
			// The selected entry is skipped on frames where frameCount % 10 is 5-9, so it blinks
			// with a 10-frame period.
			if ((currentRound>14&&difficultyLevel>5?bandB[cursorPos*groupSize+entry]:cursorPos*groupSize+entry)!=selectedCell||frameCount%10<5)
				drawSelectionBox(screenGraphics, currentRound>14&&difficultyLevel>5?slotTeamIds[bandB[cursorPos*groupSize+entry]]:slotTeamIds[cursorPos*groupSize+entry], 20, 60+row*14+18);
			screenGraphics.setClip(0,0,W,H);
			screenGraphics.setColor(Integer.MAX_VALUE);
			screenGraphics.fillRect(36,60+row*14+18+1,132,8);
			drawText(screenGraphics,new StringBuffer().append("").append(row+1+tableScroll).toString(),51,62+row*14+18,2,2,4);
			short team=currentRound>14&&difficultyLevel>5?slotTeamIds[bandB[cursorPos*groupSize+entry]]:slotTeamIds[cursorPos*groupSize+entry];
			int label=rankingTables[pendingResults-1][row+tableScroll][1]&0xff;
			drawText(screenGraphics,new StringBuffer().append("").append(readName(team,label)).toString(),96,62+row*14+18,2,2,4);
			String value=String.valueOf(rankingTables[pendingResults-1][row+tableScroll][0]);
			if (pendingResults==3)
			{
				// third tab shows the score as a value with two decimals
				int cents=rankingTables[pendingResults-1][row+tableScroll][0]%100;
				value=String.valueOf(new StringBuffer().append(rankingTables[pendingResults-1][row+tableScroll][0]/100).append(".")
					.append(cents/10==0?"0":"").append(cents).toString());
			}
			drawText(screenGraphics,value,141,62+row*14+18,2,2,4);
		}
	}
	
	private static void drawStandings()
	{
		int groupSize = 0;

		// Case 4 falls through to default, which only breaks.
		switch(competitionType){
			case 1:
				groupSize=4;
				break;
			case 2:{
				if (difficultyLevel == 5)
					groupSize=boardRowLengths[boardVariantIndex];
				else
					groupSize=teamCount>>1;
				break;
			}
			case 4:
				groupSize=((currentRound>14)?4:8);
			default:
				break;
		}

		if (cursorPos == 7 && currentRound <= 14 && competitionType==4){
			drawFrame(4,35,162,103,4,2003762994,false,true);
			drawFrame(4,35,162,103,4,8962934);
			Actor.menuUi.sprite.drawClipped(screenGraphics, 3, 0, 3, 129, 0, 0);
			drawUnitSprites(88,133,62,1,0);
			drawText(screenGraphics, texts[474], 88, 133, 1, 2, 0);

			for (int row=0;row<2;row++){
				drawSelectionBox(screenGraphics, slotTeamIds[56+row], 20, 62+row*14);
				drawText(screenGraphics, texts[474],91,62+row*14+3,2,2,5);
			}
			return;
		}

		// order maps each display row to a card index in the group. The sort below orders cards by
		// byte 1 and then by the short at offset 5, both descending, and keeps order aligned with
		// them.
		byte[] order=new byte[groupSize];//order of show
		for (byte i=0;i<groupSize;i++)
			order[i]=i;
		byte[] points=new byte[groupSize];
		short[] differences=new short[groupSize];
		for (int i=0;i<groupSize;i++)
		{
			points[i]=blockCards[cursorPos*groupSize+i][1];
			differences[i]=readShort(blockCards[cursorPos*groupSize+i],5);
		}
		for (int i=0;i<groupSize;i++)
		{
			for (int j=i+1;j<groupSize;j++)
			{
				if (points[i]<points[j]||
				(points[i]==points[j]
				   &&differences[i]<differences[j]))//sort by points, then difference
				{
					byte swap=points[i];
					points[i]=points[j];
					points[j]=swap;

					swap=order[i];
					order[i]=order[j];
					order[j]=swap;

					short swapDifference=differences[i];
					differences[i]=differences[j];
					differences[j]=swapDifference;
				}
			}
		}
		screenGraphics.setClip(0,0,W,H);

		drawFrame(4,35,162,103,4,2003762994,false,true);
		drawFrame(4,35,162,103,4,8962934);
		if(currentRound>0&&(currentRound!=15||competitionType!=4))
			hintTextId = 338;
		Actor.menuUi.sprite.drawClipped(screenGraphics, 3, 0, 3, 129, 0, 0);
		drawText(screenGraphics, new StringBuffer().append(texts[(difficultyLevel > 3 && difficultyLevel < 6)?29:245]).append(" ").append(((char)('A'+cursorPos))).toString(), 88, 132, 1, 2, 0);

		if (groupSize!=4||boardRowLengths[boardVariantIndex]!=4&&difficultyLevel == 5)
			drawUnitSprite(88,82,39,0);
		if(difficultyLevel != 5)
			drawUnitSprite(88,133,62,1);

		screenGraphics.setColor(0x0);
		for (int d=0;d<6;d++)
			drawText(screenGraphics, texts[239+d], 51+d*20, 48, 1, 2, 5);

		// On the first frame, the view scrolls to the selected cell. tableScroll is capped so that
		// four rows still fit: groupSize - 4, or groupSize - 5 for later groups in mode 4.
		if (competitionType==2&&frameCount==1)
		{
			for (int row=0;row<groupSize;row++)
				if(selectedCell==order[row]&& difficultyLevel != 5)
				{
					tableScroll=row;
					break;
				}
			if (tableScroll>groupSize-4)
				tableScroll=groupSize-4;
		}
		if (competitionType==4&&frameCount==1&&currentRound<15)
		{
			for (int row=0;row<groupSize;row++)
				if(cursorPos*groupSize+order[row+tableScroll]==selectedCell)
				{
					tableScroll=row;
					break;
				}
			if (tableScroll>groupSize-4&&cursorPos==0&&groupSize!=4)
				tableScroll=groupSize-4;
			else if (tableScroll>groupSize-5&&cursorPos!=0&&groupSize!=4)
				tableScroll=groupSize-5;
		}
		// Shades the first two list positions, which shrink as the list scrolls down.
		if (currentState==126&&tableScroll<2&&tableScroll>=0)
		{
			screenGraphics.setColor(8962934);
			screenGraphics.drawRect(14,59, 154, 14*(2-tableScroll));
			screenGraphics.setColor(2132310789);
			screenGraphics.fillRect(15,60, 153, 14*(2-tableScroll)-1);
		}
		for (int row=0;row<4;row++)
		{
			int rowY=62+row*14+3;
			// In the late rounds, with difficultyLevel at 6 or more, cards go through bandB. Otherwise
			// the selected cell is hidden when frameCount % 10 is 5 or more.
			if (currentRound>14&&difficultyLevel>=6||cursorPos*groupSize+order[row+tableScroll]==selectedCell&&frameCount%10>=5)//blink the selected cell
			{
				if ((currentRound>14&&difficultyLevel>=6)&&(bandB[cursorPos*groupSize+order[row+tableScroll]]!=selectedCell||frameCount%10<5))
					drawSelectionBox(screenGraphics, slotTeamIds[bandB[cursorPos*groupSize+order[row+tableScroll]]], 20, rowY-4);
			}
			else
				drawSelectionBox(screenGraphics, slotTeamIds[cursorPos*groupSize+order[row+tableScroll]], 20, rowY-4);
			screenGraphics.setClip(0,0,W,176);
			screenGraphics.setColor(Integer.MAX_VALUE);
			if (currentState==126&&row<2)
			{
				screenGraphics.fillRect(36,rowY-3,131 ,10);
			}
			else
			{
				screenGraphics.fillRect(36,rowY-3,132 ,10);
			}
			drawText(screenGraphics,new StringBuffer().append("").append(row+1+tableScroll).toString(),51, rowY-1,2,2,4);
			for (int column=1;column<5;column++)
			{
				drawText(screenGraphics,new StringBuffer().append("").append(blockCards[cursorPos*groupSize+order[row+tableScroll]][column]).toString(), 51+column*20, rowY-1, 2,2,4);
			}
			short difference=readShort(blockCards[cursorPos*groupSize+order[row+tableScroll]],5);
			drawText(screenGraphics,new StringBuffer().append("").append(difference).toString(), 150, rowY-1, 2,2,4);
		}
	}

	private static void drawBracket()
	{
		screenGraphics.setClip(0,0,W,H);
		// View 0 shows 8 entries per side. View 1 shows 4 per side with double spacing, read from
		// adjacencyList at offset 16.
		int view=cupSizeIndex%2;
		for (int row=0;row<8/(1+view);row++)
		{
			int rowY=22+8*(1+view)+row*(18+view*18);
			int leftX=14+view*10;
			screenGraphics.setClip(0,0,W,H);
			drawText(screenGraphics,teamNames[slotTeamIds[adjacencyList[view*16+row]]],leftX-12,rowY+3,2,1,5);
			if (adjacencyList[view*16+row]!=sideTeams[0]||frameCount%10<5)
				drawSelectionBox(screenGraphics,slotTeamIds[adjacencyList[view*16+row]],leftX+12,rowY);
			int rightX=161-view*10;
			screenGraphics.setClip(0,0,W,H);
			drawText(screenGraphics,teamNames[slotTeamIds[adjacencyList[view*16+row+8/(1+view)]]],rightX-6,rowY+3,2,1,5);
			if (adjacencyList[view*16+row+8/(1+view)]!=sideTeams[0]||frameCount%10<5)
				drawSelectionBox(screenGraphics,slotTeamIds[adjacencyList[view*16+row+8/(1+view)]],rightX-25,rowY);
		}
		screenGraphics.setClip(0,0,W,H);
		// connector lines, red for the focused entry, yellow for other winners, grey for rounds not played yet
		for (int round=4;round>0;round--)
		{
			if (cupSizeIndex!=1||round!=4)
			{
				for (int link=0;link<2<<(round-1);link++)
				{
					int dir=link%4<=1?1:-1;
					int side=link%2;
					int sign=side*2-1;
					// Counts played rounds; for difficultyLevel above 5 the count starts at
					// currentRound 15. A link is coloured only once its round has been reached.
					if ((difficultyLevel>5?currentRound-15:currentRound)>6-round)
					{
						if (round==1)
						{
							if (adjacencyList[28+side]==sideTeams[0])
								screenGraphics.setColor(16723968);
							else
								screenGraphics.setColor(16776960);
						}
						else if (adjacencyList[(4-round)*(10-2*(4-round))*2+side*bracketSpacing[round-1]+link/2]==sideTeams[0])
							screenGraphics.setColor(16723968);
						else
							screenGraphics.setColor(16776960);
					}
					else
						screenGraphics.setColor(3368550);
					int lineY=10*(bracketSpacing[4-round]-1)+link/2*bracketSpacing[4+(4-round)];
					int nextY=10*(bracketSpacing[4-(round-1)]-1)+link/2/2*bracketSpacing[4+(4-(round-1))];
					for (int k=0;k<2;k++)
						screenGraphics.drawLine(14+147*side-30*sign-10*(4-round)*sign+sign,38+lineY+k*dir,
							14+147*side-30*sign-10*(4-round+1)*sign,38+lineY+k*dir);
					// The vertical joint is lit only when the entry advanced, which means the next
					// round's slot holds the same id.
					if (round!=1)
					{
						if (adjacencyList[16+(4-round)*(10-2*(4-round))+side*bracketSpacing[round-2]+link/2/2]
							==adjacencyList[(4-round)*(10-2*(4-round))*2+side*bracketSpacing[round-1]+link/2]
							&&(difficultyLevel>5?currentRound-15:currentRound)>6-round+1)
						{
							if (adjacencyList[16+(4-round)*(10-2*(4-round))+side*bracketSpacing[round-2]+link/2/2]==sideTeams[0])
								screenGraphics.setColor(16723968);
							else
								screenGraphics.setColor(16776960);
						}
						else
							screenGraphics.setColor(3368550);
						for (int k=0;k<2;k++)
							screenGraphics.drawLine(14+147*side-30*sign-10*(4-round+1)*sign+k*sign,38+lineY,
								14+147*side-30*sign-10*(4-round+1)*sign+k*sign,38+nextY);
					}
				}
			}
		}
		// Indexed by difficultyLevel, so difficultyLevel must be in 0-7.
		int[] frames={4,4,1,2,3,2,1,1};
		int frame=frames[difficultyLevel];
		// The 20x22 clip shows one 20-pixel-wide frame of the arrowImage strip.
		screenGraphics.setClip(78,101,20,22);
		screenGraphics.drawImage(arrowImage,78-frame*20,101,0);
		screenGraphics.setClip(0,0,W,H);
		hintTextId = 338;
	}

	/**
	 * Stores the nine bits of lockFlags as one byte each in record 1 of "lockinfo", which the
	 * open call creates if it is missing.
	 */
	private static void syncLockRecord(boolean writeMode)
	{
		try
		{
			byte[] data = new byte[9];

			recordStore = RecordStore.openRecordStore("lockinfo", true);
			// Write mode updates record 1 and does not add it, so the record must already exist
			// from an earlier read.
			if(writeMode)
			{
				for(int i = 0; i < 9; ++i)
				{
					if((lockFlags & (0x1 << i)) != 0)
						data[i] = (byte)0x1;
					else
						data[i] = (byte)0x0;
				}
				recordStore.setRecord(1, data, 0, data.length);
			}
			else
			{
				// If a record exists, it replaces lockFlags. Otherwise it is created from the
				// current flags.
				if(recordStore.getNumRecords() > 0)
				{
					recordStore.getRecord(1, data, 0);
					lockFlags = 0;
					for(int i = 0; i < 9; ++i)
					{
						if(data[i] == (byte)0x1)
							lockFlags |= (0x1 << i);
					}
				}
				else
				{
					for(int i = 0; i < 9; ++i)
					{
						if((lockFlags & (0x1 << i)) != 0)
							data[i] = (byte)0x1;
						else
							data[i] = (byte)0x0;
					}
					recordStore.addRecord(data, 0, data.length);
				}
			}
			recordStore.closeRecordStore();
		}
		catch(Exception ex)
		{
		}
		return;
	}

	private static boolean isUnlocked(int id)
	{
		// Ids 60-68 map to bits 0-8; for example, 63 checks bit 3. All other ids are locked.
		if(id >= 60 && id < 69 && (lockFlags & (0x1 << (id - 60))) != 0)
			return true;
		return false;
	}

	// Writes the state into saveBuffer, 16-bit values little-endian.
	private static void encodeState() {
		saveBuffer[0] = (byte) currentRound;
		saveBuffer[1] = (byte) (playerTeam & 0xff);
		saveBuffer[2] = (byte) ((playerTeam & 0xff00) >> 8);
		saveBuffer[3] = (byte) (secondTeam & 0xff);
		saveBuffer[4] = (byte) ((secondTeam & 0xff00) >> 8);
		saveBuffer[5] = (byte) squadSizes[0];
		saveBuffer[6] = (byte) squadSizes[1];
		saveBuffer[7] = (byte) eventCount;
		saveBuffer[8] = (byte) durationIndex;
		saveBuffer[9] = (byte) skillLevel;
		saveBuffer[10] = (byte) (budget & 0xff);
		saveBuffer[11] = (byte) ((budget & 0xff00) >> 8);
		saveBuffer[12] = (byte) (urlCount & 0xff);
		saveBuffer[13] = (byte) ((urlCount & 0xff00) >> 8);

		// Layout: 14..37 and 38..61 matchStats rows, 62..661 the goal log, 662..683 player roles,
		// 684..725 lineups, 726..983 slotTeamIds, 984..1241 roundScores, 1242..1261 name and
		// pass, 1262..1263 userId. Bytes 1264..1285 of the 1286-byte record stay zero.
		for (int i = 0; i < 12; i++) {
			saveBuffer[14 + i * 2] = (byte) (matchStats[0][i] & 0xff);
			saveBuffer[14 + i * 2 + 1] = (byte) ((matchStats[0][i] & 0xff00) >> 8);
		}

		for (int i = 0; i < 12; i++) {
			saveBuffer[38 + i * 2] = (byte) (matchStats[1][i] & 0xff);
			saveBuffer[38 + i * 2 + 1] = (byte) ((matchStats[1][i] & 0xff00) >> 8);
		}

		System.arraycopy(goalLog, 0, saveBuffer, 62, 600);

		for (int i = 0; i < 11; i++) {
			saveBuffer[662 + i] = (byte) Match.teams[0].players[i].position;
			saveBuffer[673 + i] = (byte) Match.teams[1].players[i].position;
		}

		for (int i = 0; i < 2; i++) {
			System.arraycopy(squadSlotOrder[i], 0, saveBuffer, 684 + i * 21, 21);
		}

		for (int i = 0; i < 129; i++) {
			saveBuffer[726 + i * 2] = (byte) (slotTeamIds[i] & 0xff);
			saveBuffer[726 + i * 2 + 1] = (byte) ((slotTeamIds[i] & 0xff00) >> 8);
		}

		System.arraycopy(roundScores, 0, saveBuffer, 984, 258);

		// userName and userPassword get 10 bytes each, and only the low byte of each char is
		// kept. A longer string runs into the next field. A shorter one ends in zero bytes because
		// the buffer is freshly allocated.
		for (int i = 0; i < userName.length(); i++) {
			saveBuffer[1242 + i] = (byte) (userName.charAt(i) + 0);
		}

		for (int i = 0; i < userPassword.length(); i++) {
			saveBuffer[1252 + i] = (byte) (userPassword.charAt(i) + 0);
		}

		saveBuffer[1262] = (byte) (userId & 0xff);
		saveBuffer[1263] = (byte) ((userId & 0xff00) >> 8);
	}

	private static void decodeState() {
		currentRound = saveBuffer[0] & 0xff;
		playerTeam = (short) (saveBuffer[1] & 0xff);
		// The (short) casts sign-extend the high byte, so playerTeam, secondTeam, budget and
		// urlCount come back in -32768..32767. userId below is masked instead and comes
		// back as 0..65535.
		playerTeam |= (short) (saveBuffer[2] << 8 & 0xff00);
		secondTeam = (short) (saveBuffer[3] & 0xff);
		secondTeam |= (short) (saveBuffer[4] << 8 & 0xff00);
		squadSizes[0] = saveBuffer[5];
		squadSizes[1] = saveBuffer[6];
		eventCount = saveBuffer[7];
		durationIndex = saveBuffer[8];
		skillLevel = saveBuffer[9];
		budget = (short) (saveBuffer[10] & 0xff);
		budget |= (short) (saveBuffer[11] << 8 & 0xff00);
		urlCount = (short) (saveBuffer[12] & 0xff);
		urlCount |= (short) (saveBuffer[13] << 8 & 0xff00);

		for (int i = 0; i < 12; i++) {
			matchStats[0][i] = (short) (saveBuffer[14 + i * 2] & 0xff);
			matchStats[0][i] |= (short) (saveBuffer[14 + i * 2 + 1] << 8 & 0xff00);
		}

		for (int i = 0; i < 12; i++) {
			matchStats[1][i] = (short) (saveBuffer[38 + i * 2] & 0xff);
			matchStats[1][i] |= (short) (saveBuffer[38 + i * 2 + 1] << 8 & 0xff00);
		}

		System.arraycopy(saveBuffer, 62, goalLog, 0, 600);

		for (int i = 0; i < 11; i++) {
			Match.teams[0].players[i].position = saveBuffer[662 + i];
			Match.teams[1].players[i].position = saveBuffer[673 + i];
		}

		for (int i = 0; i < 2; i++) {
			System.arraycopy(saveBuffer, 684 + i * 21, squadSlotOrder[i], 0, 21);
		}

		for (int i = 0; i < 129; i++) {
			slotTeamIds[i] = (short) (saveBuffer[726 + i * 2] & 0xff);
			slotTeamIds[i] |= (short) (saveBuffer[726 + i * 2 + 1] << 8 & 0xff00);
		}

		System.arraycopy(saveBuffer, 984, roundScores, 0, 258);
		StringBuffer nameBuffer = new StringBuffer("");

		// Zero bytes are skipped rather than ending the string, so the padding after a short name
		// is dropped.
		for (int i = 0; i < 10; i++) {
			if (saveBuffer[1242 + i] != 0) {
				nameBuffer.append((char) saveBuffer[1242 + i]);
			}
		}

		userName = nameBuffer.toString();
		StringBuffer passBuffer = new StringBuffer("");

		for (int i = 0; i < 10; i++) {
			if (saveBuffer[1252 + i] != 0) {
				passBuffer.append((char) saveBuffer[1252 + i]);
			}
		}

		userPassword = passBuffer.toString();
		userId = saveBuffer[1262] & 0xff;
		userId |= (saveBuffer[1263] & 0xff) << 8;

		// Find the slot holding the player's team.
		for (int i = 0; i < 129; i++) {
			// All 129 slots are scanned, so the last match wins. If none matches, sideTeams[0]
			// keeps its old value.
			if (slotTeamIds[i] == playerTeam) {
				sideTeams[0] = i;
			}
		}
	}

	private static void encodeCompetition() {
		// count must be the same at save and load: 58 rows from mode 5 up, else 32. With 32 rows
		// the record is 6 + 256 + 64 + 2 + 64 + 5 + 10 + 86 = 493 bytes, the buffer size used for
		// modes up to 4.
		int count = difficultyLevel >= 5 ? 58 : 32;
		saveBuffer[0] = (byte) currentRound;
		// Only the low byte of playerTeam is kept here, and decodeCompetition reads it back signed,
		// so team indexes above 127 do not round-trip.
		saveBuffer[1] = (byte) sideTeams[0];
		saveBuffer[2] = (byte) teamCount;
		int flags = 0;

		// Up to 21 unlock flags fit in bytes 3..5. Bits from 21 up are dropped by the 0x1f mask.
		for (int i = 0; i < Squad.career.unlocked.length; i++) {
			flags |= Squad.career.unlocked[i] ? 1 << i : 0;
		}

		saveBuffer[3] = (byte) (flags & 0xff);
		saveBuffer[4] = (byte) (flags >> 8 & 0xff);
		saveBuffer[5] = (byte) (flags >> 16 & 0x1f);
		int offset = 6;
		// The extra byte shifts every later field by one, so isSpecial must have the same value
		// when loading.
		if (isSpecial) {
			// Mode in the high nibble, league size index in the low nibble.
			saveBuffer[6] = (byte) ((difficultyLevel << 4 & 0xf0) + (boardVariantA & 0xf));
			offset++;
		}

		for (int i = 0; i < count; i++) {
			System.arraycopy(blockCards[i], 0, saveBuffer, offset + i * 8, 8);
		}

		int pos = offset + count * 8;

		for (int i = 0; i < 32; i++) {
			saveBuffer[pos + i * 2] = (byte) (adjacencyList[i] & 0xff);
			saveBuffer[pos + i * 2 + 1] = (byte) ((adjacencyList[i] & 0xff00) >> 8);
		}

		pos += 64;
		saveBuffer[pos++] = (byte) durationIndex;
		saveBuffer[pos++] = (byte) skillLevel;

		for (int i = 0; i < count; i++) {
			saveBuffer[pos + i * 2] = (byte) (slotTeamIds[i] & 0xff);
			saveBuffer[pos + i * 2 + 1] = (byte) ((slotTeamIds[i] & 0xff00) >> 8);
		}

		int next = pos + (count << 1);
		saveBuffer[next++] = (byte) (cellLocked ? 1 : 0);
		saveBuffer[next++] = matchResult;
		saveBuffer[next++] = (byte) (doubleMove ? 1 : 0);
		saveBuffer[next++] = (byte) tableCursor;
		saveBuffer[next++] = (byte) tableOffset;

		for (int i = 0; i < 10; i++) {
			saveBuffer[next + i] = ratingOffsets[i];
		}

		next += 10;

		for (int i = 0; i < 16; i++) {
			saveBuffer[next + 2 * i] = (byte) (playerGoals[i] & 0xff);
			saveBuffer[next + 2 * i + 1] = (byte) ((playerGoals[i] & 0xff00) >> 8);
		}

		next += 32;

		for (int i = 0; i < 16; i++) {
			saveBuffer[next + 2 * i] = (byte) (playerAssists[i] & 0xff);
			saveBuffer[next + 2 * i + 1] = (byte) ((playerAssists[i] & 0xff00) >> 8);
		}

		next += 32;

		for (int i = 0; i < 11; i++) {
			saveBuffer[next + 2 * i] = (byte) (bandF[i] & 0xff);
			saveBuffer[next + 2 * i + 1] = (byte) ((bandF[i] & 0xff00) >> 8);
		}

		next += 22;
		if (difficultyLevel > 5) {
			for (int i = 0; i < 16; i++) {
				saveBuffer[next + i] = (byte) bandB[i];
			}
		}
	}

	private static void decodeCompetition() {
		currentRound = saveBuffer[0];
		selectedCell = sideTeams[0] = playerTeam = saveBuffer[1];
		teamCount = saveBuffer[2];
		// count and the difficultyLevel > 5 tail follow the current difficultyLevel, not the stored
		// one, so difficultyLevel must already hold the saved mode before loading.
		int count = difficultyLevel >= 5 ? 58 : 32;
		int flags = (saveBuffer[5] & 0xff) << 16 | (saveBuffer[4] & 0xff) << 8 | saveBuffer[3] & 0xff;
		int offset = 6;

		for (int i = 0; i < Squad.career.unlocked.length; i++) {
			Squad.career.unlocked[i] = (flags & 1 << i) != 0;
		}

		if (isSpecial) {
			boardVariantIndex = saveBuffer[6] >> 4 & 0xf;
			loadedSizeIndex = saveBuffer[6] & 0xf;
			offset++;
		}

		for (int i = 0; i < count; i++) {
			System.arraycopy(saveBuffer, offset + i * 8, blockCards[i], 0, 8);
		}

		int pos = offset + count * 8;

		for (int i = 0; i < 32; i++) {
			adjacencyList[i] = (short) (saveBuffer[pos + i * 2] & 0xff);
			adjacencyList[i] |= (short) (saveBuffer[pos + i * 2 + 1] << 8 & 0xff00);
		}

		pos += 64;
		durationIndex = saveBuffer[pos++];
		// matchLengthMillis is not stored but recomputed from the index; an entry of 5 gives 300000
		// ms.
		matchLengthMillis = timeTable[durationIndex] * 60 * 1000;
		skillLevel = saveBuffer[pos++];

		for (int i = 0; i < count; i++) {
			slotTeamIds[i] = (short) (saveBuffer[pos + i * 2] & 0xff);
			slotTeamIds[i] |= (short) (saveBuffer[pos + i * 2 + 1] << 8 & 0xff00);
		}

		int next = pos + (count << 1);
		cellLocked = saveBuffer[next++] == 1;
		matchResult = saveBuffer[next++];
		doubleMove = saveBuffer[next++] == 1;
		tableCursor = saveBuffer[next++];
		tableOffset = saveBuffer[next++];

		for (int i = 0; i < 10; i++) {
			ratingOffsets[i] = saveBuffer[next + i];
		}

		next += 10;

		for (int i = 0; i < 16; i++) {
			playerGoals[i] = (short) (saveBuffer[next + 2 * i] & 0xff);
			playerGoals[i] |= (short) (saveBuffer[next + 2 * i + 1] << 8 & 0xff00);
		}

		next += 32;

		for (int i = 0; i < 16; i++) {
			playerAssists[i] = (short) (saveBuffer[next + 2 * i] & 0xff);
			playerAssists[i] |= (short) (saveBuffer[next + 2 * i + 1] << 8 & 0xff00);
		}

		next += 32;

		for (int i = 0; i < 11; i++) {
			bandF[i] = (short) (saveBuffer[next + 2 * i] & 0xff);
			bandF[i] |= (short) (saveBuffer[next + 2 * i + 1] << 8 & 0xff00);
		}

		next += 22;
		if (difficultyLevel > 5) {
			for (int i = 0; i < 16; i++) {
				bandB[i] = saveBuffer[next + i];
			}
		}

		// The schedule grid is not saved, so it is rebuilt here from the mode, size index and team
		// count.
		if (difficultyLevel > 3) {
			allocateBoard();
			if (difficultyLevel == 5) {
				buildWholeSchedule();
			} else {
				buildHalfSchedule();
			}
		}

		stadium = 5;
		aiMoveE = 5;
		aiMoveB = 2;
	}

	private static void accessStateRecord(boolean save, String storeName) {
		try {
			// A fresh buffer on every call means unwritten bytes are zero. It is dropped after
			// closing to release the memory.
			saveBuffer = new byte[1286];
			recordStore = RecordStore.openRecordStore(storeName, true);
			if (save) {
				// Only record id 1 is used: the first save creates it with addRecord, and later
				// saves overwrite it.
				if (recordStore.getNumRecords() > 0) {
					encodeState();
					recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
				} else {
					encodeState();
					recordStore.addRecord(saveBuffer, 0, saveBuffer.length);
				}
			} else if (recordStore.getNumRecords() > 0) {
				// If the stored record is longer than the buffer, getRecord throws, decoding is
				// skipped and the exception is only printed.
				recordStore.getRecord(1, saveBuffer, 0);
				decodeState();
				saveLoaded = true;
				// Mode 8 resumes at once by loading the player's team into side 0.
				if (difficultyLevel == 8) {
					resumePending = true;
					loadUnitSlot(0, playerTeam, 0);
				}
			}

			recordStore.closeRecordStore();
			saveBuffer = null;
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private static void accessCompetitionRecord(boolean save, String storeName) {
		try {
			// The buffer size follows the layout encodeCompetition writes: 493 bytes for 32 rows,
			// larger sizes for 58 rows and for the custom-league byte.
			if (isSpecial) {
				saveBuffer = new byte[767];
			} else if (difficultyLevel <= 3) {
				saveBuffer = new byte[493];
			} else if (difficultyLevel < 5) {
				saveBuffer = new byte[493];
			} else if (difficultyLevel < 8) {
				saveBuffer = new byte[769];
			} else {
				saveBuffer = new byte[1286];
			}

			recordStore = RecordStore.openRecordStore(storeName, true);
			if (save) {
				if (recordStore.getNumRecords() > 0) {
					encodeCompetition();
					recordStore.setRecord(1, saveBuffer, 0, saveBuffer.length);
				} else {
					encodeCompetition();
					recordStore.addRecord(saveBuffer, 0, saveBuffer.length);
				}
			} else if (recordStore.getNumRecords() > 0) {
				recordStore.getRecord(1, saveBuffer, 0);
				decodeCompetition();
				saveLoaded = true;
				if (difficultyLevel == 8) {
					resumePending = true;
					loadUnitSlot(0, sideTeams[0], 0);
				}
			}

			recordStore.closeRecordStore();
			saveBuffer = null;
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Must run after difficultyLevel, boardVariantA and teamCount are set, because the layout
	 * builders fill grids of these sizes.
	 */
	private static void allocateBoard() {
		if (difficultyLevel == 5) {
			board = new byte[boardRowLengths[boardVariantA]][boardRowLengths[boardVariantA]];
		} else {
			// Outside mode 5 the grid covers one half of teamCount/2 teams, and the second half's
			// slots are offset by 16 elsewhere. Modes 6 and up use a fixed 8 by 8 grid.
			board = new byte[difficultyLevel >= 6 ? 8 : teamCount >> 1][difficultyLevel >= 6 ? 8 : teamCount >> 1];
		}

		teamFlags = new byte[teamCount];
	}

	private static void clearStandings() {
		currentRound = 0;

		for (int team = 0; team < teamCount; team++) {
			for (int column = 0; column < 8; column++) {
				blockCards[team][column] = 0;
			}
		}
	}

	private static void resetCells() {
		// All of it, since the fixed 16-team draw looks for the user's team over the whole array
		for (int i = 0; i < slotTeamIds.length; i++) {
			slotTeamIds[i] = -1;
		}
		// No team is placed yet
		emptySlots = 0;
	}

	// Fills schedule[a][b] with the round in which a meets b.
	private static void buildHalfSchedule() {
		int size = competitionType == 4 ? 8 : teamCount >> 1;

		for (int row = 0; row < size; row++) {
			for (int column = 0; column < size; column++) {
				// The diagonal, and in a single round the lower triangle, stay 0, which no
				// scheduled round uses.
				board[row][column] = 0;
			}
		}

		// Team 0 meets team k in round k. In a double round the mirrored cell holds the return
		// leg, size - 1 rounds later.
		for (byte row = 1; row < size; row++) {
			board[0][row] = row;
			if (competitionType == 4) {
				board[row][0] = (byte) (row + size - 1);
			}
		}

		// Each later pair starts one round after the pair above it and wraps past size - 1 back to
		// 1. It steps on while team row already plays that round against an earlier team. For size
		// 4 this gives 0-1 and 2-3 in round 1, 0-2 and 1-3 in round 2, and 0-3 and 1-2 in round 3.
		for (byte row = 1; row < size - 1; row++) {
			for (int column = row + 1; column < size; column++) {
				byte round = (byte) (board[row - 1][column] + 1);
				boolean found = false;

				while (!found) {
					if (round > size - 1) {
						round -= size - 1;
					}

					boolean taken = false;

					for (int previous = 0; previous < row; previous++) {
						if (board[previous][row] == round) {
							taken = true;
							round++;
							break;
						}
					}

					if (!taken) {
						found = true;
					}
				}

				board[row][column] = round;
				if (competitionType == 4) {
					board[column][row] = (byte) (round + size - 1);
				}
			}
		}
	}

	/**
	 * Same as buildHalfSchedule, but always a double round over boardRowLengths[boardVariantA] teams,
	 * filling rounds 1..2(size - 1).
	 */
	private static void buildWholeSchedule() {
		int size = boardRowLengths[boardVariantA];

		for (int row = 0; row < size; row++) {
			for (int column = 0; column < size; column++) {
				board[row][column] = 0;
			}
		}

		for (byte row = 1; row < size; row++) {
			board[0][row] = row;
			board[row][0] = (byte) (row + size - 1);
		}

		for (byte row = 1; row < size - 1; row++) {
			for (int column = row + 1; column < size; column++) {
				byte round = (byte) (board[row - 1][column] + 1);
				boolean found = false;

				while (!found) {
					if (round > size - 1) {
						round -= size - 1;
					}

					boolean taken = false;

					for (int previous = 0; previous < row; previous++) {
						if (board[previous][row] == round) {
							taken = true;
							round++;
							break;
						}
					}

					if (!taken) {
						found = true;
					}
				}

				board[row][column] = round;
				board[column][row] = (byte) (round + size - 1);
			}
		}
	}

	private static void findHalfFixtures() {
		// Each fixture takes 4 entries, and a round has teamCount/2 matches across both halves,
		// hence teamCount * 2 entries.
		for (int i = 0; i < teamCount * 2; i++) {
			moveList[i] = -1;
		}

		int match = 0;

		for (int half = 0; half < 2; half++) {
			for (int home = 0; home < teamCount >> 1; home++) {
				for (int away = 0; away < teamCount >> 1; away++) {
					if (board[home][away] == currentRound + 1) {
						// Second-half teams are addressed as their slot + 16.
						moveList[4 * match] = (short) (half == 0 ? home : home + 16);
						moveList[4 * match + 1] = (short) (half == 0 ? away : away + 16);
						// If the player's slot has no fixture this round, sideTeams[1] keeps its
						// previous value.
						if (moveList[match * 4] == sideTeams[0]) {
							sideTeams[1] = moveList[match * 4 + 1];
							mirrored = true;
						} else if (moveList[match * 4 + 1] == sideTeams[0]) {
							sideTeams[1] = moveList[match * 4];
							mirrored = false;
						}

						match++;
					}
				}
			}
		}

		loadUnitSlot(1, slotTeamIds[sideTeams[1]], 0);
	}

	private static void findWholeFixtures() {
		for (int i = 0; i < moveList.length; i++) {
			moveList[i] = -1;
		}

		int match = 0;
		// Reset so that the guard below skips loadUnitSlot when the player's slot has no fixture
		// this round.
		sideTeams[1] = -1;

		for (int home = 0; home < boardRowLengths[boardVariantA]; home++) {
			for (int away = 0; away < boardRowLengths[boardVariantA]; away++) {
				if (board[home][away] == currentRound + 1) {
					moveList[4 * match] = (short) home;
					moveList[4 * match + 1] = (short) away;
					if (moveList[match * 4] == sideTeams[0]) {
						sideTeams[1] = moveList[match * 4 + 1];
						mirrored = true;
					} else if (moveList[match * 4 + 1] == sideTeams[0]) {
						sideTeams[1] = moveList[match * 4];
						mirrored = false;
					}

					match++;
				}
			}
		}

		if (sideTeams[1] > -1) {
			loadUnitSlot(1, slotTeamIds[sideTeams[1]], 0);
		}
	}

	// Plays the current round and updates the standings; a win adds 3 points, a draw 1.
	private static void scoreHalfBoards() {
		gameMode = 0;
		int size = teamCount >> 1;

		for (int half = 0; half < 2; half++) {
			int base = half == 0 ? 0 : 16;

			for (int home = 0; home < size; home++) {
				for (int away = 0; away < size; away++) {
					// This matches the round being played, currentRound, whereas findHalfFixtures looks
					// ahead to currentRound + 1.
					if (board[home][away] == currentRound) {
						bookResult(home + base, away + base, scorePair(home + base, away + base));
					}
				}
			}
		}
	}

	/**
	 * Scores like scoreHalfBoards, but over one grid of boardRowLengths[boardVariantA] teams with no
	 * 16-slot offset.
	 */
	private static void scoreWholeBoard() {
		gameMode = 0;

		for (int home = 0; home < boardRowLengths[boardVariantA]; home++) {
			for (int away = 0; away < boardRowLengths[boardVariantA]; away++) {
				if (board[home][away] == currentRound) {
					bookResult(home, away, scorePair(home, away));
				}
			}
		}
	}

	// For results 1..3, 3 is a home win, 2 a draw and 1 an away win. Through 5 - result and
	// 1 + result, column 2 counts wins, 3 draws and 4 losses, while column 1 holds points.
	private static void bookResult(int home, int away, byte result) {
		blockCards[home][5 - result]++;
		blockCards[away][1 + result]++;
		if (result == 3) {
			blockCards[home][1] += 3;
		} else if (result == 2) {
			blockCards[home][1]++;
			blockCards[away][1]++;
		} else {
			blockCards[away][1] += 3;
		}
	}

    /**
     * Sorts the record indexes by byte 1 and then the value at offset 5, both descending, in two groups
     */
    private static void sortCardsFull() {
        int half = teamCount >> 1;
        playoffSlots = new byte[teamCount];
        byte[] ranks = new byte[teamCount];
        short[] values = new short[teamCount];
        for (int k = 0; k < teamCount; k++) {
            playoffSlots[k] = (byte) k;
            ranks[k] = blockCards[k][1];
            values[k] = readShort(blockCards[k], 5);
        }
        for (int group = 0; group < 2; group++) {
            int start = 0;
            int offset = 0;
            if (group != 0) {
                // The second group always starts at 16. With teamCount 32 the groups are indices 0
                // to 15 and 16 to 31.
                start = 16;
                offset = 16;
            }
            for (int first = start; first < half + offset; first++) {
                for (int second = first + 1; second < half + offset; second++) {
                    // Sorts by rank descending, breaking ties by value descending. All three
                    // arrays are swapped together so each index stays paired with its keys.
                    if (ranks[first] < ranks[second] || ranks[first] == ranks[second] && values[first] < values[second]) {
                        byte rank = ranks[first];
                        ranks[first] = ranks[second];
                        ranks[second] = rank;
                        byte index = playoffSlots[first];
                        playoffSlots[first] = playoffSlots[second];
                        playoffSlots[second] = index;
                        short value = values[first];
                        values[first] = values[second];
                        values[second] = value;
                    }
                }
            }
        }
        // recordSize becomes the sorted position of entry sideTeams[0]. If no entry matches, it
        // keeps its previous value.
        for (int k = 0; k < teamCount; k++) {
            if (playoffSlots[k] == sideTeams[0]) {
                recordSize = k;
            }
        }
    }

    /**
     * Sorts the first records (as many as boardRowLengths gives) in the same order
     */
    private static void sortCardsPartial() {
        playoffSlots = new byte[teamCount];
        int count = boardRowLengths[boardVariantIndex];
        byte[] ranks = new byte[teamCount];
        short[] values = new short[teamCount];
        for (int k = 0; k < teamCount; k++) {
            playoffSlots[k] = (byte) k;
            ranks[k] = blockCards[k][1];
            values[k] = readShort(blockCards[k], 5);
        }
        // Only the first count positions are reordered; later entries keep their identity order.
        for (int first = 0; first < count; first++) {
            for (int second = first + 1; second < count; second++) {
                if (ranks[first] < ranks[second] || ranks[first] == ranks[second] && values[first] < values[second]) {
                    byte rank = ranks[first];
                    ranks[first] = ranks[second];
                    ranks[second] = rank;
                    byte index = playoffSlots[first];
                    playoffSlots[first] = playoffSlots[second];
                    playoffSlots[second] = index;
                    short value = values[first];
                    values[first] = values[second];
                    values[second] = value;
                }
            }
        }
        for (int k = 0; k < teamCount; k++) {
            if (playoffSlots[k] == sideTeams[0]) {
                recordSize = k;
            }
        }
    }

    /**
     * Packs the game's state into the save buffer
     */
    private static void packSave() {
        // Layout: 0-623 teamResults, 624 indexOffset, 625-654 trophySlots, 655 tutorialProgress, 656-658
        // flags, 659-666 counters, 667-683 stageResults, 684-689 the tournaments' trophies.
        // When optionsReturnState is 120, bytes 0-655 keep whatever dataBytes already held.
        if (optionsReturnState != 120) {
            for (int k = 0; k < 624; k++) {
                dataBytes[k] = teamResults[k];
            }
            dataBytes[624] = (byte) indexOffset;
            System.arraycopy(trophySlots, 0, dataBytes, 625, 30);
            System.arraycopy(trophySlots, 30, dataBytes, 684, 6);
            dataBytes[655] = (byte) tutorialProgress;
        }
        dataBytes[656] = (byte) (creditsSkipped ? 1 : 0);
        dataBytes[657] = (byte) (markersEnabled ? 1 : 0);
        dataBytes[658] = (byte) (radarEnabled ? 1 : 0);
        // With inGame set, bytes 659 onward are left untouched, and unpackSave skips them the
        // same way.
        if (inGame) {
            return;
        }
        // Each value is stored as one byte. Anything outside -128..127 is truncated, and values
        // above 127 read back negative.
        dataBytes[659] = (byte) dialogCounter;
        dataBytes[660] = (byte) misses;
        dataBytes[661] = (byte) (musicEnabled ? 1 : 0);
        dataBytes[662] = (byte) stadium;
        dataBytes[663] = (byte) weatherType;
        dataBytes[664] = (byte) aiMoveB;
        dataBytes[665] = (byte) aiMoveD;
        dataBytes[666] = (byte) chapter;
        for (int k = 0; k < 17; k++) {
            dataBytes[667 + k] = (byte) stageResults[k];
        }
    }

    /**
     * Unpacks the game's state from the save buffer
     */
    private static void unpackSave() {
        for (int k = 0; k < 624; k++) {
            teamResults[k] = dataBytes[k];
        }
        indexOffset = dataBytes[624];
        System.arraycopy(dataBytes, 625, trophySlots, 0, 30);
        System.arraycopy(dataBytes, 684, trophySlots, 30, 6);
        tutorialProgress = dataBytes[655];
        // A flag is true only when its byte is exactly 1.
        creditsSkipped = dataBytes[656] == 1;
        markersEnabled = dataBytes[657] == 1;
        radarEnabled = dataBytes[658] == 1;
        if (inGame) {
            return;
        }
        dialogCounter = dataBytes[659];
        misses = dataBytes[660];
        musicEnabled = dataBytes[661] == 1;
        stadium = dataBytes[662];
        weatherType = dataBytes[663];
        aiMoveB = dataBytes[664];
        aiMoveD = dataBytes[665];
        chapter = dataBytes[666];
        for (int k = 0; k < 17; k++) {
            stageResults[k] = dataBytes[667 + k];
        }
    }

    /**
     * Saves the game to its record store or loads it from there (the first start creates the record)
     */
    static void saveGame(boolean save) {
        try {
            if (save) {
                // Record 1 is the only record used. On an empty store the first addRecord creates
                // id 1, which later setRecord(1) calls rely on.
                recordStore = RecordStore.openRecordStore("game_sav", true);
                packSave();
                recordStore.setRecord(1, dataBytes, 0, dataBytes.length);
            } else {
                recordStore = RecordStore.openRecordStore("game_sav", true);
                if (recordStore.getNumRecords() > 0) {
                    recordStore.getRecord(1, dataBytes, 0);
                    unpackSave();
                } else {
                    // On first run the current in-memory state is written as the initial save
                    // instead of being loaded, and the sound prompt and the title are shown.
                    showPromo = true;
                    packSave();
                    recordStore.addRecord(dataBytes, 0, dataBytes.length);
                }
            }
            recordStore.closeRecordStore();
        } catch (Exception ignored) {
        }
    }

    /**
     * Records the result in the current slot and saves the game
     */
    private static void recordTrophy() {
        int slot = 0;
        // Unlisted difficultyLevel values keep slot 0. Cases 6 and 7 map to slots 10 and 11.
        switch (difficultyLevel) {
            case 0:
                slot = difficultyLevel;
                break;
            case 1:
                slot = difficultyLevel - 1;
                break;
            case 2:
                slot = difficultyLevel;
                if (isSpecial) {
                    slot = difficultyLevel - 1;
                }
                break;
            case 3:
                slot = difficultyLevel;
                break;
            case 4:
                slot = difficultyLevel;
                break;
            case 5:
                slot = difficultyLevel + boardVariantIndex;
                break;
            case 6:
                slot = difficultyLevel + 4;
                break;
            case 7:
                slot = difficultyLevel + 4;
                break;
        }
        // Each slot is three bytes: a marker 1, then the low and high byte of the value. A value
        // of 0x0123 stores 1, 0x23, 0x01.
        trophySlots[slot * 3] = 1;
        trophySlots[slot * 3 + 1] = (byte) (slotTeamIds[sideTeams[0]] & 255);
        trophySlots[slot * 3 + 2] = (byte) ((slotTeamIds[sideTeams[0]] & '\uff00') >> 8);
        indexOffset = slot;
        saveGame(true);
    }

    /**
     * Loads the data of stage fixtureIndex
     */
    private static void loadStage() {
        // Each stage has 12 table entries. Stage 2 starts at 24, with its time index at 34 and
        // weatherType at 35.
        int pos = 12 * fixtureIndex;
        sideTeams[0] = stageTable[pos++];
        sideTeams[1] = stageTable[pos++];
        mirrored = true;
        kitChoices = stageTable[pos];
        for (int k = 0; k < 42; k++) {
            // Both boards get the sequence 0..20 twice.
            byte value = (byte) (k % 21);
            slotMap[k] = value;
            slotOrder[k] = value;
        }
        for (int k = 0; k < substitutions.length; k++) {
            substitutions[k] = -1;
        }
        configData[0] = substitutesLeft[0] = 3;
        configData[1] = substitutesLeft[1] = 3;
        dialogCounter = 3;
        pos = 12 * (fixtureIndex + 1) - 2;
        // The table value is minutes of real time, converted to milliseconds; 5 gives 300000.
        matchLengthMillis = timeTable[stageTable[pos++]] * 60 * 1000;
        weatherType = stageTable[pos];
        if (weatherType != 0 && aiMoveB == 2) {
            aiMoveB = 1;
        }
        // Values 2, 6 and 4 act as "pick at random" markers for aiMoveB, stadium and aiMoveD.
        if (aiMoveB == 2) {
            aiMoveB = randomRange(0, 1);
        }
        if (stadium == 6) {
            stadium = randomRange(0, 5);
        }
        if (aiMoveD == 4) {
            aiMoveD = randomRange(0, 3);
        }
        if (aiMoveE == 5) {
            stadium = randomRange(0, 5);
        }
        // kitChoices packs both variants: kitChoices / 2 for side 0 and kitChoices % 2 for side 1. A
        // value of 2 gives 1 and 0.
        loadScenarioTeam(0, sideTeams[0], kitChoices / 2);
        loadScenarioTeam(1, sideTeams[1], kitChoices % 2);
        updateColors();
        int packed;
        // The high nibble names a home player and the low nibble an away player. 0 means none, so
        // player 0 is never marked this way.
        if ((packed = stageTable[12 * (fixtureIndex + 1) - 3]) != 0) {
            int player;
            if ((player = packed >> 4 & 15) != 0) {
                Match.teams[0].players[player].status = 1;
                Match.teams[0].players[player].cards = 2;
            }
            if ((player = packed & 15) != 0) {
                Match.teams[1].players[player].status = 1;
                Match.teams[1].players[player].cards = 2;
            }
        }
    }

    /**
     * Swaps the sides
     */
    static void swapSides() {
        Match.side = 1 - Match.side;
        Match.home.flipped = !Match.home.flipped;
        Match.away.flipped = !Match.away.flipped;
    }

    private static boolean isBonusStage() {
        // True only when bit 1024 is set in the stage condition and play is past period 2.
        if ((stageConditions[3 * fixtureIndex] & 1024) == 1024 && period > 2) {
            return true;
        }
        return false;
    }

    /**
     * Shortens the text to the given length, ending it with a dot
     */
    private static String shortenName(String text, int maxLength) {
        // Requires maxLength of at least 2 when text is longer; otherwise substring throws.
        // "Abcdefgh" with 5 gives "Abcd.".
        if (text.length() <= maxLength) {
            return text;
        }
        // A space just before the cut is dropped, so "Ab cdefg" with 4 gives "Ab." rather than "Ab
        // .".
        if (text.substring(maxLength - 2, maxLength - 1).equals(" ")) {
            return new StringBuffer().append(text.substring(0, maxLength - 2)).append(".").toString();
        }
        return new StringBuffer().append(text.substring(0, maxLength - 1)).append(".").toString();
    }

    /**
     * Starts the stage: its starting score, mode and starting time
     */
    private static void startStage() {
        networkReady = false;
        int pos = 12 * fixtureIndex + 3;
        int presetAddedMinutes = 0;
        Match.home.goals = stageTable[pos++];
        Match.away.goals = stageTable[pos++];
        startGoalTotal = Match.home.goals + Match.away.goals;
        extraTimeAllowed = false;
        switch (stageConditions[3 * fixtureIndex]) {
            case 4:
                // Each goal owns a 6-byte record whose first byte is the scoring side. Home goals
                // come first.
                for (int k = 0; k < Match.home.goals + Match.away.goals; k++) {
                    goalLog[k * 6] = (byte) (k < Match.home.goals ? 0 : 1);
                }
                break;
            case 8:
                penaltiesAllowed = true;
                break;
            case 256:
            case 1024:
                extraTimeAllowed = true;
                break;
            default:
                break;
        }
        // Stages 4, 6 and 15 allow retry regardless of their condition.
        if (fixtureIndex == 4 || fixtureIndex == 6 || fixtureIndex == 15) {
            extraTimeAllowed = true;
        }
        if (fixtureIndex == 15) {
            penaltiesAllowed = true;
        }
        int startMinute;
        // A start minute of 120 marks a penalty shootout and selects period 99. Entry +6 then
        // holds the number of kicks already taken.
        if ((startMinute = stageTable[pos++]) == 120) {
            Match.active = false;
            Match.penaltyTurn = 0;
            period = 99;
            int taken;
            if ((taken = stageTable[pos]) != 0) {
                int homeLeft = Match.home.goals;
                int awayLeft = Match.away.goals;
                Match.shotCount = taken;
                // Even kicks belong to home and odd kicks to away. Each side's score is spent as
                // successful kicks. Home 2, away 1 and taken 4 gives true, true, true, false.
                for (int k = 0; k < taken; k++) {
                    if (k % 2 == 0) {
                        if (homeLeft > 0) {
                            homeLeft--;
                            Match.shotResults[k] = true;
                        } else {
                            Match.shotResults[k] = false;
                        }
                    } else if (awayLeft > 0) {
                        awayLeft--;
                        Match.shotResults[k] = true;
                    } else {
                        Match.shotResults[k] = false;
                    }
                }
            } else {
                Match.shotCount = 0;
            }
            // An odd count means away kicks next, so the sides are swapped.
            if (taken % 2 != 0) {
                swapSides();
            }
            toScreen(103936, 0, 0);
            panCamera(true, isoX, isoY, 0, -1);
            updateCamera(true);
            Actor.placeAt(103936, 256);
        } else if (startMinute > 90) {
            // Entry +6 is shared. Here a nonzero value is a preset added time and means second half;
            // otherwise the minute counts as extra time.
            if ((presetAddedMinutes = stageTable[12 * fixtureIndex + 6]) != 0) {
                period = 2;
                startMinute -= 45;
            } else {
                period = 3;
                startMinute -= 90;
                // Extra time splits at 15 minutes. Minute 110 becomes period 4, minute 5, with
                // sides swapped.
                if (startMinute >= 15) {
                    period++;
                    startMinute -= 15;
                    swapSides();
                }
            }
        } else if (startMinute >= 45) {
            period = 2;
            startMinute -= 45;
        }
        if (presetAddedMinutes != 0) {
            addedMinutes = presetAddedMinutes;
        } else {
            // Without a preset, the added time is random, with a narrower range in period 1.
            addedMinutes = randomRange(2, period == 1 ? 3 : 5);
        }
        // Regulation halves last 45 + the added time; extra-time periods last 15.
        periodLength = period <= 2 ? 45 + addedMinutes : 15;
        int packed;
        if ((packed = stageTable[12 * (fixtureIndex + 1) - 3]) != 0) {
            int player;
            if ((player = packed >> 4 & 15) != 0) {
                Match.teams[0].players[player].status = 1;
            }
            if ((player = packed & 15) != 0) {
                Match.teams[1].players[player].status = 1;
            }
        }
        if (period == 99) {
            Match.setPiece(8, Match.side, 103936, 0);
        } else if (fixtureIndex == 1) {
            swapSides();
            Footballer.ballOwner = Match.away.players[6];
            Match.resetPositions();
            Match.setPiece(4, 1 - Match.side, 119808, 10240);
            Match.state = 4;
            Match.restart();
        } else if (fixtureIndex > 11 && fixtureIndex < 16) {
            Match.resetPositions();
            Footballer.ballOwner = Match.home.players[6];
            Match.setPiece(4, 1 - Match.side, 119808, randomRange(0, 1) == 0 ? 10240 : -10240);
            Match.state = 4;
            Match.restart();
        } else {
            Match.setPiece(2, Match.side, 0, 0);
        }
        lastTickMillis = System.currentTimeMillis();
        elapsedMillis = matchLengthMillis * startMinute / 90 + 1;
        // 5400 is 90 minutes in seconds, so match time scales with matchLengthMillis. With matchLengthMillis
        // 300000 and startMinute 30, lastKeyTime is 100001 and seconds is 1800, giving 30:00. The
        // long literal keeps 5400 * lastKeyTime from overflowing int.
        seconds = (int) (5400L * elapsedMillis / matchLengthMillis);
        minutes = seconds / 60;
        seconds %= 60;
        // The half offsets subtracted from startMinute are added back for display, so second-half
        // minutes read 45 and up.
        if (period == 2) {
            minutes += 45;
        } else if (period == 4) {
            minutes += 15;
        }
        drawTimer();
        refreshTimer();
    }

    /**
     * Checks the stage's condition from the table and sets stageOutcome by the score
     */
    public static void checkScenarioGoal() {
        int pos = 3 * fixtureIndex;
        int condition = stageConditions[pos++];
        int homeTarget = stageConditions[pos++];
        int awayLimit = stageConditions[pos];
        // Codes 1026 and 18 are composite and resolve to a concrete condition by period.
        if (condition == 1026) {
            condition = period > 2 ? 1024 : 2;
        } else if (condition == 18) {
            condition = period > 4 ? 16 : 2;
        }
        // stageOutcome 1 means the stage goal is met and -1 means it failed. Branches that set
        // nothing leave the previous value.
        switch (condition) {
            case 1:
            case 16:
                if (Match.home.goals > Match.away.goals) {
                    stageOutcome = 1;
                } else {
                    stageOutcome = 0;
                }
                break;
            case 2:
                // The away limit is checked first, so reaching both targets counts as failure.
                if (Match.away.goals >= awayLimit) {
                    stageOutcome = -1;
                    break;
                }
                if (Match.home.goals >= homeTarget) {
                    stageOutcome = 1;
                    break;
                }
                break;
            case 4:
                if (Match.home.goals <= Match.away.goals) {
                    stageOutcome = 0;
                    break;
                }
                // Needs a home lead plus at least 3 home goal records whose second byte equals
                // homeTarget.
                if (countHomeGoalsBy(homeTarget) >= 3) {
                    stageOutcome = 1;
                    break;
                }
                break;
            case 512:
                if (Match.away.goals >= awayLimit) {
                    stageOutcome = -1;
                    break;
                }
                if (Match.home.goals >= homeTarget) {
                    stageOutcome = 1;
                    break;
                }
                break;
            case 1024:
                if (period != 3 && period != 4) {
                    break;
                }
                if (Match.home.goals > Match.away.goals) {
                    stageOutcome = 1;
                    break;
                } else if (Match.home.goals < Match.away.goals) {
                    stageOutcome = -1;
                    break;
                }
                break;
            case 2048:
                if (Match.away.goals >= awayLimit) {
                    stageOutcome = -1;
                    break;
                }
                if (Match.home.goals > Match.away.goals) {
                    stageOutcome = 1;
                    break;
                } else {
                    stageOutcome = 0;
                    break;
                }
        }
        // The end of a scenario reads its state as rewardState
        rewardState = stageOutcome;
    }

    /**
     * Checks the stage's condition for the current period and sets stageOutcome
     */
    public static void checkScenarioPeriodEnd() {
        int condition;
        if ((condition = stageConditions[3 * fixtureIndex]) == 1026) {
            condition = period > 2 ? 1024 : 2;
        } else if (condition == 18) {
            condition = period > 4 ? 16 : 2;
        }
        if (period != 1) {
            if (period == 2) {
                if (condition != 256 && condition != 1024) {
                    // In period 2 an undecided 0 becomes failure for conditions other than 256
                    // and 1024.
                    if (stageOutcome == 0) {
                        stageOutcome = -1;
                    }
                } else if (Match.home.goals > Match.away.goals) {
                    stageOutcome = 1;
                } else if (Match.home.goals < Match.away.goals) {
                    stageOutcome = -1;
                }
            } else if (period == 3) {
                if (condition == 256) {
                    if (Match.home.goals > Match.away.goals) {
                        stageOutcome = 1;
                    } else if (Match.home.goals < Match.away.goals) {
                        stageOutcome = -1;
                    }
                }
            } else if (period == 4) {
                if (condition == 8) {
                    if (Match.home.goals > Match.away.goals) {
                        stageOutcome = 1;
                    } else if (Match.home.goals < Match.away.goals) {
                        stageOutcome = -1;
                    }
                } else if (condition == 32 || condition == 256 || condition == 1024) {
                    if (Match.home.goals > Match.away.goals) {
                        stageOutcome = 1;
                    } else {
                        stageOutcome = -1;
                    }
                }
            } else if (period == 99 && (condition == 16 || condition == 8 || condition == 64)) {
                if (Match.home.goals > Match.away.goals) {
                    stageOutcome = 1;
                } else {
                    stageOutcome = -1;
                }
            }
        } else if (condition == 128) {
            int pos = 3 * fixtureIndex;
            pos++;
            int homeTarget = stageConditions[pos++];
            int awayLimit = stageConditions[pos];
            // An awayLimit of 0 means the stage needs a lead and at least one matching home goal
            // record.
            if (awayLimit == 0) {
                if (Match.home.goals > Match.away.goals && countHomeGoalsBy(homeTarget) > 0) {
                    stageOutcome = 1;
                } else {
                    stageOutcome = -1;
                }
            } else if (Match.away.goals > awayLimit) {
                stageOutcome = -1;
            } else if (Match.home.goals >= homeTarget) {
                stageOutcome = 1;
            }
        }
    }

    /**
     * Counts the home side's goal records with the given scorer
     */
    private static int countHomeGoalsBy(int scorer) {
        int count = 0;
        for (int k = 0; k < Match.home.goals + Match.away.goals; k++) {
            // The scorer is compared as a byte, so it matches only in the -128..127 range.
            if (goalLog[k * 6] == 0 && goalLog[k * 6 + 1] == (byte) scorer) {
                count++;
            }
        }
        return count;
    }

    /**
     * Resets the results of all stages
     */
    private static void resetCounters() {
        for (int k = 0; k < stageResults.length; k++) {
            // Every stage counter starts at 5; clearCounter sets the current stage's counter to 0.
            stageResults[k] = 5;
        }
    }

    /**
     * Clears the current stage's result and saves the game
     */
    private static void clearCounter() {
        stageResults[fixtureIndex] = 0;
        saveGame(true);
    }

    /**
     * Loads a side's data and builds its sprites' palettes
     */
    private static void loadScenarioTeam(int side, int unit, int variant) {
        // dataResource records are 15 bytes from offset 198: a label id short at +0 and an argument
        // byte at +2.
        int pos = 198 + 15 * unitIds[unit];
        short labelId = readShort(dataResource, pos);
        pos += 2;
        byte labelArg = dataResource[pos];
        // cyrillicNames is set only around decodeString for mapped indices outside 109..128, then
        // always cleared.
        if (unitIds[unit] < 109 || unitIds[unit] > 128) {
            cyrillicNames = true;
        }
        sideNames[side] = decodeString(labelId, labelArg);
        cyrillicNames = false;
        // squadData has 11 bytes per unit with colours from +6, so unit 3 reads from 39. In each
        // byte the high nibble serves variant 0 and the low nibble variant 1; 0x3A gives 3 and 10.
        int levelPos = 0 + 11 * unit + 6;
        int packed = squadData[levelPos++] & 255;
        int main0 = packed >> 4;
        int main1 = packed & 15;
        packed = squadData[levelPos++] & 255;
        int trim0 = packed >> 4;
        int trim1 = packed & 15;
        packed = squadData[levelPos++] & 255;
        int detail0 = packed >> 4;
        int detail1 = packed & 15;
        packed = squadData[levelPos++] & 255;
        int extra0 = packed >> 4;
        int extra1 = packed & 15;
        if (side == 0) {
            homeFormation = squadData[levelPos];
            Match.home.setFormation(homeFormation);
        } else {
            awayFormation = squadData[levelPos];
            Match.away.setFormation(awayFormation);
        }
        if (variant == 0) {
            kitColors[side] = (byte) main0;
            Sprite.buildPalette(side, 19, main0, trim0, detail0, 19, 19, false, aiMoveB == 1, extra0, 0);
        } else {
            kitColors[side] = (byte) main1;
            Sprite.buildPalette(side, 19, main1, trim1, detail1, 19, 19, false, aiMoveB == 1, extra1, 0);
        }
        if (side == 1) {
            awayKitColors[0] = (byte) main0;
            awayKitColors[1] = (byte) main1;
        }
        loadStatRows(side, unit);
        int used = 0;
        // Palette slots are 6 + 22 * side + n, so side 0 uses slots 6 to 27 and side 1 uses 28 to
        // 49. There are 22 rows, one per possible distinct combination.
        byte[][] seen = new byte[22][4];
        for (int k = 0; k < 11; k++) {
            // unitStats holds 420 bytes per side, 20 bytes per player.
            int base = side * 420 + k * 20;
            int bits;
            // Byte 18 packs colorHigh in bits 7-6 (12..15), colorLow in bits 5-4 (15..18) and kind
            // in bits 3-2.
            byte kind = (byte) ((bits = playerData[base + 18] & 255) >> 2 & 3);
            byte colorHigh = (byte) ((bits >> 6 & 3) + 12);
            byte colorLow = (byte) ((bits >> 4 & 3) + 15);
            if (kind == 2) {
                colorLow = colorHigh;
            }
            int mark = 0;
            // The first matching bit sets the mark, so bit 32 outranks 16, 2 and 4. Byte 7 being 0
            // is checked last.
            if ((playerData[base + 17] & 32) != 0) {
                mark = 5;
            } else if ((playerData[base + 17] & 16) != 0) {
                mark = 4;
            } else if ((playerData[base + 17] & 2) != 0) {
                mark = 3;
            } else if ((playerData[base + 17] & 4) != 0) {
                mark = 2;
            } else if (playerData[base + 7] == 0) {
                mark = 1;
            }
            if (k == 0) {
                Sprite.buildPalette(2 + side, 6, 6, 6, 6, colorHigh, colorLow, kind == 1, aiMoveB == 1, extra0, mark);
            }
            boolean found = false;
            // the same combination uses the palette already built
            for (int slot = 1; slot < used; slot++) {
                if (seen[slot][0] == colorLow && seen[slot][1] == colorHigh && seen[slot][2] == mark && seen[slot][3] == kind) {
                    found = true;
                    // Byte 18 is overwritten with the palette slot index. After this loop it no
                    // longer holds the colour and kind bits decoded above.
                    playerData[base + 18] = (byte) (6 + 22 * side + slot);
                    break;
                }
            }
            if (!found) {
                seen[used][0] = colorLow;
                seen[used][1] = colorHigh;
                seen[used][2] = (byte) mark;
                seen[used][3] = kind;
                boolean altFlag;
                if (aiMoveB == 1) {
                    altFlag = true;
                } else {
                    altFlag = false;
                }
                if (variant == 0) {
                    Sprite.buildPalette(6 + 22 * side + used, 19, main0, trim0, detail0, colorHigh, colorLow, kind == 1, altFlag, extra0, mark);
                } else {
                    Sprite.buildPalette(6 + 22 * side + used, 19, main1, trim1, detail1, colorHigh, colorLow, kind == 1, altFlag, extra1, mark);
                }
                playerData[base + 18] = (byte) (6 + 22 * side + used);
                used++;
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc="loadStatRows">
    // Unpacks each unit record of the row from squadData and derives the computed stats.
    private static void loadStatRows(int row, int team) {
        for(int col = 0; col < 11; col++) {
            if(col >= 11)
                playerNames[row][col] = playerNames[row][col - 4];
            else {
                // Each unit takes 20 bytes and a row is 420 bytes apart. For example, row 1,
                // column 3 gives 420 + 60 = 480.
                int base = row * 420 + col * 20;
                int pos;
                // Row 0 records are 10 bytes from offset 374. Other rows use 5-byte records from
                // 2244 indexed by team - 17, so they expect team >= 17. For example, team 2,
                // column 3 on row 0 gives 374 + 10*25 = 624.
                if(row == 0)
                    pos = 374 + 10 * (team * 11 + col);
                else
                    pos = 2244 + 5 * ((team - 17) * 11 + col);
                int id = readShort(squadData, pos) & 0xffff;
                pos += 2;
                int packed;
                // high nibble: label length, low nibble: stored at offset 19
                int length = (packed = squadData[pos++] & 0xff) >> 4;
                playerNames[row][col] = readLabel(id, length);
                if(row == 0) {
                    // Each nibble n becomes 50 + 3n, so these stats range from 50 to 95. Rows
                    // other than 0 get a flat 70 instead.
                    playerData[base + 0] = (byte)(50 + (((squadData[pos]&0xf0)>>4) * 3));
                    playerData[base + 1] = (byte)(50+((squadData[pos++]&0xf) * 3));
                    playerData[base + 2]  = (byte)(50 + (((squadData[pos]&0xf0)>>4) * 3));
                    playerData[base + 7]  = (byte)(50+((squadData[pos++]&0xf) * 3));
                    playerData[base + 12]  = (byte)(50 + (((squadData[pos]&0xf0)>>4) * 3));
                    playerData[base + 10] = (byte)(50+((squadData[pos++]&0xf) * 3));
                    playerData[base + 14] = (byte)((squadData[pos++]&7));
                    playerData[base + 17] = squadData[pos++];
                } else {
                    playerData[base + 0] = 70;
                    playerData[base + 1] = 70;
                    playerData[base + 2] = 70;
                    playerData[base + 7] = 70;
                    playerData[base + 12] = 70;
                    playerData[base + 10] = 70;
                    playerData[base + 14] = 0;
                    playerData[base + 17] = 0;
                }
                playerData[base + 19] = (byte)(packed&0xf);
                playerData[base + 15] = (byte)col;
                playerData[base + 18] = squadData[pos];
                playerData[base + 15] = squadData[++pos];
                int base2 = row * 420 + col * 20;
                // Derived stats must follow the raw stat writes above because they read those
                // bytes back. base2 equals base. Byte 9 is written here before blendPower and
                // blendAccuracy read it, so this order must be kept.
                playerData[base + 9] = (byte)blendAttack(playerData[base2 + 7],
                                                      playerData[base2+0],
                                                      playerData[base2+1], roleIndex(row, col));
                playerData[base + 13] = (byte)blendDefense(playerData[base2 + 12],
                                                   playerData[base2+10], playerData[base2+7], roleIndex(row, col));
                playerData[base + 4] = (byte)blendSpeed( playerData[base2+2],
                                                        playerData[base2 + 0], playerData[base2 + 1]);
                playerData[base + 6] = (byte)blendAgility(playerData[base2+10],
                                                          playerData[base2 + 0], playerData[base2 + 1], roleIndex(row, col));
                playerData[base + 3] = (byte)blendPower( playerData[base2+2],
                                                 playerData[base2 + 0], playerData[base2 + 9]);
                playerData[base + 8] = (byte)blendAccuracy(playerData[base2 + 7], playerData[base2 + 9], roleIndex(row, col));
                playerData[base + 11] = (byte)blendGuard(playerData[base2+10],playerData[base2+12], roleIndex(row, col));
                playerData[base + 5] = (byte)blendMorale(playerData[base2 + 0],
                                                     playerData[base2 + 2], playerData[base2 + 10], roleIndex(row, col));
                setUnitTrait(row, col);
            }
        }

    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="readLabel">
    private static String readLabel(int id, int length) {
          final int LABEL_BASE = 3179;
          char[] chars = new char[length];
          int i = 0;
          for (; i < length; i++)
              chars[i] = (char)(squadData[id + LABEL_BASE + i] & 0xff);
          return new String(chars, 0, i);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="buildMatchup">
    private static String buildMatchup() {
        // Each stage entry is 12 ints wide; its first two entries are the two sides shown. Card
        // records are 15 bytes from offset 198, with a short value followed by a level byte.
        int base = 12 * cursorPos;
        String[] names = new String[2];
        for(int k = 0; k < 2; k++) {
            int unit = stageTable[base + k];
            int pos = 198 + 15 * unitIds[unit];

            short value = readShort(dataResource,pos);
            pos += 2;
            byte level = dataResource[pos];
            // The flag is raised only around decodeString for alt indices outside 109..128 and is
            // cleared straight after, so no other code sees it set.
            if (unitIds[unit] < 109 || unitIds[unit] > 128)
                cyrillicNames = true;

            names[k] = decodeString(value, level);
            cyrillicNames = false;
        }

        return new StringBuffer().append(names[0]).append(" ").
			       append(texts[472]).append(" ").
                   append(names[1]).toString();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="updateCheatCode">
    private static void updateCheatCode() {
        if (!debugMode) {
            // cheatCodeStep counts how many steps of the cheatCode key sequence have been
            // matched. It restarts on the first frame and on any press that is not the expected
            // key. Once every step matches, the flag stays set and the sequence is no longer read,
            // so the index never passes the array end.
            if (frameCount == 1)
                cheatCodeStep = 0;
            if(isPressed(cheatCode[cheatCodeStep]))
                cheatCodeStep++;
            else if(hasNewPress())
                cheatCodeStep = 0;
            if(cheatCodeStep == cheatCode.length)
                debugMode = true;
        }

        if(debugMode) {
            screenGraphics.setClip(0, 0, W, H);
            screenGraphics.setColor(0xFF0000);
            screenGraphics.drawString("Cheat mode enabled", 0, 20, 0);
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="updateDebugMenu">
    private static void updateDebugMenu() {
        // The menu is ignored while Match.saveBuffer is nonzero. Key 4096 toggles it: opening
        // stores the view and closing restores it and resets all 11 units of both teams.
        if (Match.saveBuffer != 0)
            return;
        if(isPressed(4096)) {
            debugMenuOpen = !debugMenuOpen;
            if(!debugMenuOpen) {
                hudOverlayPending = true;
                restoreView();
                for(int i = 0; i < 11; i++) {
                    Match.home.players[i].reset();
                    Match.away.players[i].reset();
                }
            } else
                saveView();
        }
        if(debugMenuOpen) {
            clearScreen(0);
            screenGraphics.setColor(0xFFFFFF);
            screenGraphics.drawString(texts[556], 0, 0, 0);
            screenGraphics.drawString(texts[557], 0, 24, 0);
            screenGraphics.drawString(texts[558], 0, 36, 0);
            screenGraphics.drawString(texts[559], 0, 48, 0);
            screenGraphics.drawString(texts[560], 0, 60, 0);
            screenGraphics.drawString(texts[566], 0, 72, 0);
            screenGraphics.drawString(texts[567], 0, 84, 0);
            screenGraphics.drawString(texts[568], 0, 120, 0);
            screenGraphics.drawString(texts[569], 0, 96, 0);
            screenGraphics.drawString(texts[570], 0, 108, 0);
            // Keys 64, 256 and 4 force the scores to 3-0, 0-0 and 0-3 with period 99 and
            // advance the turn. Every action below closes the menu, and the check after them then
            // requests a redraw.
            if(isPressed(64)) {
                Match.home.goals = 3;
                Match.away.goals = 0;
                period = 99;
                endMatch();
                debugMenuOpen = false;
            } else if(isPressed(256)) {
                Match.home.goals = 0;
                Match.away.goals = 0;
                period = 99;
                endMatch();
                debugMenuOpen = false;
            } else if(isPressed(4)) {
                Match.home.goals = 0;
                Match.away.goals = 3;
                period = 99;
                endMatch();
                debugMenuOpen = false;
            } else if(isPressed(1)) {
                Match.home.goals++;
                if (auxLoaded)
                        checkScenarioGoal();
                Match.triggerEvent(1, 1, 0, 0);
                debugMenuOpen = false;
            } else if(isPressed(16)) {
                Match.away.goals++;
                if (auxLoaded)
                        checkScenarioGoal();
                Match.triggerEvent(1, 0, 0, 0);
                debugMenuOpen = false;
            } else if(isPressed(128)) {
                Match.eventPlayer = Match.away.players[6];
                if(randomRange(0, 4) == 1) {
                    Footballer selectedUnit = Match.eventPlayer;
                    Match.eventPlayer.isBooked = 1;
                    selectedUnit.isSentOff = 1;
                }
                Match.triggerEvent(7, Match.home.index, Actor.ball.x, Actor.ball.y);
                toScreen(Actor.ball.x, Actor.ball.y, 0);
                panCamera(false, isoX, isoY, 1, -1);
                debugMenuOpen = false;
            } else if(isPressed(2)) {
                Match.eventPlayer = Match.home.players[6];
                Match.triggerEvent(7, Match.away.index, Actor.ball.x, Actor.ball.y);
                toScreen(Actor.ball.x, Actor.ball.y, 0);
                panCamera(false, isoX, isoY, 1, -1);
                debugMenuOpen = false;
            } else if(isPressed(32)) {
                // The horizontal offset flips sign with Match.away.flipped and the vertical one
                // with the side of the ball. Both are in the same fixed-point units as the event
                // coordinates.
                Match.triggerEvent(5, Match.home.index, Match.away.flipped ? -134400 : 134400, Actor.ball.y <= 0 ? -85248 : 85248);
                Match.subState = 4;
                toScreen(Actor.ball.x, Actor.ball.y, 0);
                panCamera(false, isoX, isoY, 1, -1);
                debugMenuOpen = false;
            } else if(isPressed(8)) {
                Match.triggerEvent(4, Match.home.index, Match.away.flipped ? 119808 : -119808, Actor.ball.y > 0 ? 10240 : -10240);
                Match.subState = 4;
                toScreen(Actor.ball.x, Actor.ball.y, 0);
                panCamera(false, isoX, isoY, 1, -1);
                debugMenuOpen = false;
            }
            if(!debugMenuOpen)
                hudOverlayPending = true;
            drawPageStrip();
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="drawPageStrip">
    private static void drawPageStrip() {
        screenGraphics.setClip(0, 0, W, H);
        // Frames are drawn nine per page, 17 pixels apart. Key 2048 flips stripPage between 0
        // and 1, so frames 0 to 17 are reachable.
        for(int i = 0; i < 9; i++)
            Actor.netPanel.sprite.drawParts(screenGraphics, i + stripPage * 9, 88, i * 17 + 17, 0, 0, 0);

        if(isPressed(2048))
            stripPage++;
        if(stripPage > 1)
            stripPage = 0;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="updateSecretCode">
    private static void updateSecretCode() {
        if(!secretCodeDone) {
            if(frameCount == 1) {
                secretCodeStep = 0;
            }
            // Same scheme with the fixed sequence 1024, 128, 2, 1024. Completing it also clears
            // lockFlags.
            if((secretCodeStep == 0 && isPressed(1024)) || (secretCodeStep == 1 && isPressed(128)) || (secretCodeStep == 2 && isPressed(2)) || (secretCodeStep == 3 && isPressed(1024)))
                secretCodeStep++;
            else if(hasNewPress())
                secretCodeStep = 0;
            if(secretCodeStep == 4) {
                secretCodeDone = true;
                lockFlags = 0;
                syncLockRecord(true);
            }
        }
        if(secretCodeDone) {
            screenGraphics.setClip(0, 0, W, H);
            screenGraphics.setColor(0xFFFFFF);
            screenGraphics.drawString(texts[565], 0, 180, 0);
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="drawLevelLabel">
    private static void drawLevelLabel() {
            if(Match.cachedPanel && modeFrameCount % 8 > 2) {
                int side = Match.unitCounts[0] <= 0 ? 1 : 0;
                drawText(screenGraphics, new StringBuffer().append(levelLabels[0]).append(" : ").append(Match.levelDone[side] + 1).toString(), 40, 40, 0, 1, 0);
            }else if(rewardState > 0) {
                drawText(screenGraphics, levelLabels[0], 40, 40, 0, 1, 0);
                rewardState--;
            }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="performA">
    private static void performA() {
        Match.home.players[cursorPos].debugA();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="performB">
    private static void performB() {
        Match.home.players[cursorPos].debugB();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="drawTuningList">
    private static void drawTuningList(boolean flag) {
        int delta = 0;
        drawFramedBoxSimple(109, 142, 56, 120, 4, 0x7FEAE6EA, false);
        // flag swaps the labels of rows 0 and 2 between 197/196 and 199/200.
        int[] labelIds = {
            197 + (flag ? 2 : 0), 198, 196 + (flag ? 0 : 4), 195, 202, 201
        };
        for(int row = 0; row < 6; row++) {
            // Two lines form a pointer at the selected row. Rows are 20 pixels apart from y = 144.
            if(row == tuningIndex) {
                int y = 144 + row * 20;
                screenGraphics.drawLine(110, y, 117, y + 4);
                screenGraphics.drawLine(110, y + 8, 117, y + 4);
            }
            drawText(screenGraphics, texts[labelIds[row]], 139, 144 + row * 20, 2, 2, 4);
            drawText(screenGraphics, new StringBuffer().append(Footballer.tuning[row]).append("").toString(), 164, 144 + row * 20, 2, 2, 4);
        }

        if(isPressed(64))
            delta = -1;
        else if(isPressed(4))
            delta = 1;
        if(delta != 0) {
            Footballer.tuning[tuningIndex] += delta;
            // Row 3 allows 0 to 7 and every other row 0 to 3. performB reapplies the values after
            // each change.
            if(tuningIndex == 3)
                Footballer.tuning[tuningIndex] = clamp(Footballer.tuning[tuningIndex], 0, 7);
            else
                Footballer.tuning[tuningIndex] = clamp(Footballer.tuning[tuningIndex], 0, 3);
            Match.home.players[cursorPos].debugB();
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="saveView">
    private static void saveView() {
        savedBaseline[0] = Actor.baseline;
        savedClipWidth[0] = Actor.clipWidth;
        savedDrawY[0] = Actor.drawY;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="restoreView">
    private static void restoreView() {
        Actor.baseline = savedBaseline[0];
        Actor.clipWidth = savedClipWidth[0];
        Actor.drawY = savedDrawY[0];
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="setupLayout">
    private static void setupLayout()
    {
        if(debugMode) {
            radarScale = 6;
            radarCenterX = 130 + layoutOffsetX;
            radarCenterY = 139;
        } else {
            radarScale = 16;
            radarCenterX = 169 + layoutOffsetX;
            radarCenterY = 169;
        }
        // Integer division truncates. With cell size 16 the grid is 33 by 21 cells, and with cell
        // size 6 (debug) it is 88 by 56.
        radarHalfWidth = 528 / radarScale;
        radarHalfHeight = 336 / radarScale;
        radarWidth = 1056 / radarScale;
        radarHeight = 672 / radarScale;
        radarAreaHeight = 168 / radarScale;
        radarAreaWidth = 356 / radarScale;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="hideNotify">
    public final void hideNotify()
    {
        needsRedraw = true;
        isHidden = true;
        currentKey = 0;
        // In state 50 of mode 2 leaving the screen requests exit; in mode 4 it switches to game
        // state 2. Both then run state 3 and set inGame.
        if(screenMode == 4 || (screenMode == 2 && currentState == 50)) {
            if(screenMode == 2 && currentState == 50)
                replayMenu = true;
            else
                setGameState(2);
            handleState(3);
            inGame = true;
        }

        try
        {
            // Records the playing track so showNotify can restart it. Only track 13 is ever
            // restarted there.
            if((currentTrack == 13) || (currentTrack == 0) || (currentTrack == 11) || (currentTrack == 11)) {
                resumeMusic = true;
                resumeTrack = (currentTrack);

            }
            if((screenMode == 2) && (currentState == 101)) {
                resumeMusic = true;
                resumeTrack = (currentTrack);

            }
            // Any exception while stopping audio is swallowed so hideNotify never throws.
            releaseMusic();
            if (soundPlayer != null)
                soundPlayer.stop();
        }
        catch (Exception ignored)
        {

        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="showNotify">
    public final void showNotify()
    {
        resetInputState();
        needsRedraw = true;
        isHidden = false;
        needsRedraw = true;
        if(screenMode == 5 && !autoPlay)
            clearLogo = true;
        cursorPos = 0;
        if(currentState == 101) {
            scrollStart = 0;
            mainMenuHighlight = 0;
        }
        firstVisibleRow = 0;
        if(screenMode == 1)
            cursorPos = 1;
        if((screenMode == 2 && (currentState == 124 || currentState == 139 || currentState == 53) && cursorPos == 0) || screenMode == 9)
            cursorPos = 1;
        // resumeMusic is cleared even when the track is not restarted, so a pending resume is used
        // at most once.
        if(musicEnabled && resumeMusic) {
            if(resumeTrack == 13 && screenMode != 6 && currentState != 3)
                playTrack(resumeTrack);
            resumeMusic = false;
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="accessRecordStore">
    // Writes header to, or reads it from, record 1 of the named store.
    private static boolean accessRecordStore(String name, boolean write)
    {
        try {
            RecordStore store = null;

            if (name == "DataForRF")
                store = RecordStore.openRecordStore(name, "Gameloft SA", "RF MANAGER 09");
            else
                store = RecordStore.openRecordStore(name, true);

            // Writing replaces record 1 when the store already has records and otherwise adds the
            // first record, which gets ID 1 in a new store.
            if(write)
            {
                if (store.getNumRecords() > 0)
                {
                    store.setRecord(1, header, 0, header.length);
                    store.closeRecordStore();
                    return true;
                }
                else {
                    store.addRecord(header, 0, header.length);
                    store.closeRecordStore();
                    return true;
                }
            }
            else
            {
                if (store.getNumRecords() > 0)
                {
                    // header must be at least as long as record 1. An exception from the copy is
                    // caught and reported as false.
                    store.getRecord(1, header, 0);
                    store.closeRecordStore();
                    return true;
                }
                else {
                    store.closeRecordStore();
                    return false;
                }
            }
        }
        catch (Exception e)
        {

            // Every exception, including a missing or unopenable store, reports false.
            return false;
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="averageTopEight">
    private static byte averageTopEight(int[] values){
        final int TOP_COUNT = 8;
        final int MAX_VALUES = 21;
        int[] top = new int[TOP_COUNT];
        short total = 0;

        for(int i = 0; i < TOP_COUNT; i++)
            top[i] = 0;

        for(int i = 0; i < MAX_VALUES; i++){
            int insertAt = TOP_COUNT - 1;

            // Scans from the smallest kept value upward to find the slot after the last kept value
            // that is not smaller. A value no larger than top[7] gives insertAt 8 and is dropped,
            // so ties keep the earlier entry.
            for(int j = TOP_COUNT - 1; j >= 0; j--){
                if(values[i] <= top[j]) {
                    insertAt = j + 1;
                    break;
                }
                insertAt = 0;
            }

            if(insertAt != TOP_COUNT) {
                for(int j = TOP_COUNT - 1; j > insertAt; j--)
                    top[j] = top[j - 1];

                top[insertAt] = values[i];
            }
        }

        for(int i = 0; i < TOP_COUNT; i++)
            total += top[i];

        return (byte)(total / TOP_COUNT);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="averageField">
    private static int averageField(int field)
    {
        int[] values = new int[21];

        // Reads slots 0 to n-1, where n is the filled count capped at 21, so it relies on filled
        // slots being packed from slot 0. Entries past n stay 0 and count as zero in the average.
        for(int k = 0; k < ((countFilled() > 21) ? 21 : countFilled()); k++)
            values[k] = header[140 + k * 39 + field];

        return averageTopEight(values);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="readHeaderName">
    private static String readHeaderName()
    {
        outputBuffer.delete(0, outputBuffer.length());

        int pos  = 0;
        byte count = header[pos++];
        for(int k = 0; k < count; k++)
            outputBuffer.append((char)header[pos++]);

        return outputBuffer.toString();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="readHeaderCode">
    private static String readHeaderCode()
    {
        outputBuffer.delete(0, outputBuffer.length());
        int pos = 21;
        for(int k = 0; k < 3; k++)
            outputBuffer.append((char)header[pos++]);

        return outputBuffer.toString();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="readSlotName">
    private static String readSlotName(int slot)
    {
        outputBuffer.delete(0, outputBuffer.length());
        // Slot name length sits at +19 of the slot. For example, slot 2 gives 140 + 78 + 19 = 237.
        int pos  = 140 + slot * 39 + 19;
        byte count = header[pos++];
        for(int k = 0; k < count; k++)
            outputBuffer.append((char)header[pos++]);

        return outputBuffer.toString();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="countFilled">
    private static int countFilled()
    {
        int count = 0;
        for(int i = 0; i < 30; i++) {
            // The id is read as a signed short, so only 0xFFFF counts as empty. The last slot read
            // is at offsets 1272..1273.
            if((short)(((header[141 + i * 39] & 0xff) << 8) + (header[142 + i * 39] & 0xff)) != -1)
                count++;
        }
        return count;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="drawNameScreen">
    private static void drawNameScreen() {
        if(needsRedraw) {
            drawBackground(true, false);
            needsRedraw = false;
        }
        if(!inGame) {
            screenGraphics.setClip(0, 0, W, H);
            drawBackground();
        }
        long elapsed = System.currentTimeMillis() - lastKeyTime;
        handleKeyPress();
        drawFrame(3, 34, 165, 110, 4, 0x7FFFFFFF, false, true);
        drawFrame(3, 34, 165, 110, 4, 0x88C376);
        drawFrame(3, 155, 165, 30, 4, 0x7FFFFFFF, false, true);
        drawFrame(3, 155, 165, 30, 4, 0x88C376);
        drawTextLine(statBonusDescriptionLabel, 88, 165, 9, 2, 2, 1, -1);
        for(int index = 0; index < 3; index++) {
            drawTextLine(texts[549 + index], 88, nameFieldY[index] - 15, 9, 1, 2, 4, -1);
            Actor.menuUi.sprite.drawClipped(screenGraphics, activeBuffer != index ? 13 : 5, 0, 13, nameFieldY[index] - 5, 0, 0);
            String text = inputBuffers[index].toString();
            // Fields 1 and 2 are masked. The last character stays visible for 1200 ms after the
            // last key, and only in the active field.
            if(index != 0 && inputBuffers[index].toString().length() > 0) {
                StringBuffer buffer = new StringBuffer("");
                for(int k = 0; k < text.length() - 1; k++)
                    buffer.append('*');

                // the last typed character stays visible for a moment
                if(elapsed <= 1200L && index == activeBuffer)
                    buffer.append(text.substring(text.length() - 1, text.length()));
                else
                    buffer.append('*');
                text = buffer.toString();
            }
            // The cursor blinks with a period of ten modeFrameCount ticks and is hidden once the
            // field reaches 10 characters.
            if(text.length() < 10 && activeBuffer == index) {
                if(modeFrameCount % 10 < 5)
                    text = new StringBuffer().append(text).append("-").toString();
                else
                    text = new StringBuffer().append(text).append(" ").toString();
            }
            drawText(screenGraphics, text, 88, nameFieldY[index], 2, 2, 0);
        }

        drawMessage(texts[555], true, true);
        // Key 8192 submits only when validateName returns empty. Otherwise its message becomes the
        // title line.
        if(isPressed(8192)) {
            if(validateName().equals("")) {
                userName = inputBuffers[0].toString();
                userPassword = inputBuffers[1].toString();
                userId = randomRange(0, 60000);
                handleState(401);
            } else
                statBonusDescriptionLabel = validateName();
        } else if(isPressed(0x20000) && inputBuffers[activeBuffer].length() > 0) {
            bufferFull = false;
            inputBuffers[activeBuffer].deleteCharAt(inputBuffers[activeBuffer].length() - 1);
        } else if(isPressed(4096)) {
            bufferFull = false;
            handleState(141);
        } else if(isPressed(0x10000) || isPressed(0x4000))
            bufferFull = false;
        // Keys 16384 and 65536 move between the three fields, wrapping at the ends.
        activeBuffer = stepWrapped(16384, 65536, activeBuffer, 3);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="validateName">
    private static String validateName() {
        // Field 0 needs 4 characters and fields 1 and 2 need 6, and fields 1 and 2 must be equal.
        // An empty string means every check passed.
        if(inputBuffers[0].length() < 4)
            return new StringBuffer().append(texts[549]).append(" ").append(texts[553]).append(4).toString();

        if(inputBuffers[1].length() < 6)
            return new StringBuffer().append(texts[550]).append(" ").append(texts[553]).append(6).toString();

        if(inputBuffers[2].length() < 6)
            return new StringBuffer().append(texts[551]).append(" ").append(texts[553]).append(6).toString();

        if(!inputBuffers[1].toString().equals(inputBuffers[2].toString()))
            return texts[554];

        return "";
    }

	// Multi-tap text entry: repeated presses of the same key within the time window cycle its characters.
	private static void handleKeyPress() {
		int keyCode;
		// A buffer holds at most 10 characters. At 10, a new character sets bufferFull instead of
		// appending.
		if ((keyCode = currentKey) != 0 && inputBuffers[activeBuffer].length() <= 10) {
			int index = keyToDigit(keyCode);
			long elapsed = System.currentTimeMillis() - lastKeyTime;
			// A key that maps to no digit leaves the multi-tap timestamp untouched.
			if (index != -2) {
				lastKeyTime = System.currentTimeMillis();
			}
			if (index >= 0 && index <= 9 && !bufferFull) {
				if (keyCode != lastTapKey) {
					if (inputBuffers[activeBuffer].length() < 10) {
						tapCharIndex = 0;
						inputBuffers[activeBuffer].append(charRows[(index - 0)][0]);
					} else {
						bufferFull = true;
					}
				} else if (keyCode == lastTapKey && elapsed > 200L) {
					// If the same key comes 200 to 1200 ms later, the last character is replaced
					// by the next one in that key's row, wrapping round. With a row of 3 and
					// tapCharIndex 2, (2+1)%3 gives 0.
					if (elapsed < 1200L) {
						tapCharIndex = ++tapCharIndex % charRows[(index - 0)].length;
						int length = inputBuffers[activeBuffer].length();
						inputBuffers[activeBuffer].setCharAt(length == 0 ? 0 : length - 1, charRows[(index - 0)][tapCharIndex]);
					} else if (inputBuffers[activeBuffer].length() == 10) {
						bufferFull = true;
					} else {
						tapCharIndex = 0;
						inputBuffers[activeBuffer].append(charRows[(index - 0)][0]);
					}
				} else {
					// A repeat of the same key within 200 ms is ignored. This undoes the timestamp
					// update above, so the cycling window still runs from the earlier press.
					lastKeyTime -= elapsed;
					currentKey = lastTapKey;
				}
				lastTapKey = keyCode;
				return;
			}
			// A non-digit key, or a digit while bufferFull is set, clears the remembered key so
			// the next digit starts a new character.
			lastTapKey = -1;
		}
	}

		private static char mapChar(char c) {
			if (c >= 'A' && c <= 'Z') {
				return alphabet[c - 65];
			} else if (c >= 'a' && c <= 'z') {
				return alphabet[(c - 97) + 26];
			} else if (c >= '0' && c <= '9') {
				return alphabet[(c - 48) + 52];
			} else {
				// Every character outside A-Z, a-z and 0-9 maps to the last alphabet entry.
				return alphabet[alphabet.length - 1];
			}
		}

		// Maps each alphabet character to its index, zero-padded to three digits.
		private static void initCharCodes() {
			for (int i = 0; i < alphabet.length; i++) {
				String pad;
				// Indices of 1000 or more get no padding, which would break the 3-digit grouping
				// in decodeText.
				switch (new StringBuffer().append(i).append("").toString().length()) {
					case 1:
						pad = "00";
						break;
					case 2:
						pad = "0";
						break;
					case 3:
						pad = "";
						break;
					default:
						pad = "";
						break;
				}
				// The character itself is the index, so charCodes must be longer than the highest
				// char value in alphabet. A duplicate character keeps its last position.
				charCodes[alphabet[i]] = new StringBuffer().append(pad).append(i).toString();
			}
		}

		private static String normalizeString(String text) {
			String result = "";
			for (int i = 0; i < text.length(); i++) {
				result = new StringBuffer().append(result).append(mapChar(text.charAt(i))).toString();
			}
			return result;
		}

		private static String toCharCodes(String text) {
			String result = "";
			for (int i = 0; i < text.length(); i++) {
				result = new StringBuffer().append(result).append(charCodes[text.charAt(i)]).toString();
			}
			return result;
		}

		private static String decodeText(String text) {
			int pos = 0;
			// Input is read in 3-digit groups, and a trailing remainder shorter than 3 is dropped.
			// Each group is an alphabet position used to index charTableSmall, so the two tables
			// must line up.
			String[] parts = new String[text.length() / 3];
			String result = "";
			for (int i = 0; i < parts.length; i++) {
				parts[i] = text.substring(pos, pos + 3);
				pos += 3;
			}
			for (int i = 0; i < parts.length; i++) {
				result = new StringBuffer().append(result).append(charTableSmall[Integer.parseInt(parts[i])]).toString();
			}
			return urlEncode(result);
		}

		private static String urlEncode(String text) {
			StringBuffer buffer = new StringBuffer();

			for (int i = 0; i < text.length(); i++) {
				switch(text.charAt(i)) {
					case ' ':
						buffer.append("%20");
						break;
					case '#':
						buffer.append("%23");
						break;
					case '%':
						buffer.append("%25");
						break;
					case '&':
						buffer.append("%26");
						break;
					case '\'':
						buffer.append("%27");
						break;
					case '+':
						buffer.append("%2b");
						break;
					case ',':
						buffer.append("%2c");
						break;
					case '.':
						buffer.append("%2E");
						break;
					case '/':
						buffer.append("%2F");
						break;
					case '<':
						buffer.append("%3c");
						break;
					case '>':
						buffer.append("%3e");
						break;
					case '[':
						buffer.append("%5b");
						break;
					case '\\':
						buffer.append("%5c");
						break;
					case ']':
						buffer.append("%5d");
						break;
					case '^':
						buffer.append("%5e");
						break;
					case '{':
						buffer.append("%7b");
						break;
					case '}':
						buffer.append("%7d");
						break;
					case '~':
						buffer.append("%7e");
						break;
					default:
						buffer.append(text.charAt(i));
						break;
				}
			}
			return buffer.toString();
		}

		private static String encodeUrlPart(String url) {
			initCharCodes();
			return decodeText(toCharCodes(normalizeString(url)));
		}

	private static void buildPageUrl() {
		String base = userName;
		String withName = new StringBuffer().append(base).append("/p/").append(userPassword).toString();
		String withId = new StringBuffer().append(withName).append("/id/").append(userId).toString();
		// The score is sent scaled by 2.5 and truncated, so 101 becomes 1010 >> 2 = 252. A
		// totalScore above about 214 million overflows the multiplication.
		String withScore = new StringBuffer().append(withId).append("/s/").append((totalScore * 10 >> 2)).toString();
		String withTarget = new StringBuffer().append(withScore).append("/t/").append(playerTeam).toString();
		String withIcon = new StringBuffer().append(withTarget).append("/i/").append(urlCount).toString();
		String withLang = new StringBuffer().append(withIcon).append("/l/ru").toString();
		String withWidth = new StringBuffer().append(withLang).append("/w/176").toString();
		String withHeight = new StringBuffer().append(withWidth).append("/h/208").toString();
		// The URL carries the value from before this increment. As a short, it wraps from 32767 to
		// -32768.
		urlCount++;
		String encoded = encodeUrlPart(withHeight);
		// baseUrl is prepended after encoding and is not mapped itself.
		pageUrl = new StringBuffer().append(baseUrl).append(encoded).toString();
		accessStateRecord(true, new StringBuffer().append("cl_sav").append(difficultyLevel).toString());
	}

	// Maps a key bit mask to its keypad digit, or -2 for any other key.
	private static int keyToDigit(int key) {
		int index;
		switch (key) {
			case 1:
				index = 2;
				break;
			case 2:
				index = 3;
				break;
			case 4:
				index = 6;
				break;
			case 8:
				index = 9;
				break;
			case 16:
				index = 8;
				break;
			case 32:
				index = 7;
				break;
			case 64:
				index = 4;
				break;
			case 128:
				index = 1;
				break;
			case 256:
				index = 5;
				break;
			case 1024:
				index = 0;
				break;
			default:
				index = -2;
				break;
		}
		return index;
	}
    /**
     * Opens menu screen state. The screen starts on its first row (on No in the yes/no screens
     * 124 and 139), paints in full and counts its frames from 0, as showNotify does for a screen
     * that comes back into view. Unless the caller has set transitionStep to 6, the old screen
     * stays for six more frames first, with a soft key that was just pressed shown pressed.
     */
    public static void handleState(int state) {
        currentState = state;
        needsRedraw = true;
        alertActive = true;
        transitionLeft = isPressed(4096);
        leftSoftPressed = isPressed(8192);
        cursorPos = state == 124 || state == 139 ? 1 : 0;
        if (state == 101) {
            scrollStart = 0;
            mainMenuHighlight = 0;
        }
        // A competition's tables open at their top, from where the first frame finds the user's row
        if (state == 114 || state == 126) {
            tableScroll = 0;
        }
        // The team grid names the team under its cursor from its first frame
        if (state == 103) {
            loadUnitSlot(pickingSide, cellGrid[gridRow][gridColumn], 0);
            sideTeams[pickingSide] = cellGrid[gridRow][gridColumn];
        }
        firstVisibleRow = 0;
        frameCount = 0;
        scrollFrames = 0;
        popupTicks = 0;
        tickerX = W;
        textScrollY = 180;
    }

    // Stops the vibration that is running, or starts a short one.
    private static void enableVibration(boolean on) {
        Display.getDisplay(GloftRF09.instance).vibrate(on ? 200 : 0);
    }

    // Stops the music that is playing; the music setting itself stays as it is.
    private static void enableSound(boolean on) {
        if (!on) {
            releaseMusic();
        }
    }

    // Makes the two sides and their players when there are none
    private static void createTeams() {
        if (Match.home == null) {
            Match.teams = new Team[] {Match.home = new Team(0), Match.away = new Team(1)};
        }
    }

    // Draws the outline of the pitch and makes it the view that project maps positions into
    private static void drawPitchOutline(int x, int y, int width, int height) {
        setViewport(y, x, height, width);
        screenGraphics.setColor(0xFFFFFF);
        screenGraphics.drawRect(x, y, width, height);
    }

    // The match ends at the score it has, and its result opens through the menus' loading;
    // in the menus the caller opens it
    private static void endMatch() {
        if (screenMode == 4) {
            nextState = 106;
            setGameState(5);
        }
    }

    // The radar and the status bar over the still match behind the menus of a match
    private static void renderOverlay() {
        if (inGame) {
            if (radarEnabled && period != 99) {
                drawRadar();
            }
            drawGaugeBar();
        }
    }

    // Whether the period that has just ended ends the match: the second half, extra time or the
    // shoot-out, unless a draw must go on to extra time or to penalties
    static boolean periodEndsMatch() {
        boolean draw = Match.home.goals == Match.away.goals;
        return period == 99 || period == 2 && !(draw && (Match.extraTime || Match.penalties)) || period == 4 && !(draw && Match.penalties);
    }

    /**
     * Plays the fixture of slots home and away: the user's comes from the match just played, any
     * other by chance, weighted by the teams' strength. Its goals go to the round's list and to
     * both goal differences. 3 is a home win, 2 a draw and 1 an away win.
     */
    private static byte scorePair(int home, int away) {
        int homeGoals;
        int awayGoals;
        if (home == sideTeams[0] || away == sideTeams[0]) {
            int mine = Match.teams[Match.userSide].goals;
            int theirs = Match.teams[Match.opponentSide].goals;
            homeGoals = home == sideTeams[0] ? mine : theirs;
            awayGoals = home == sideTeams[0] ? theirs : mine;
            recordUserPlayerStats();
        } else {
            int edge = (sumUnitStats(slotTeamIds[home]) - sumUnitStats(slotTeamIds[away])) / 60;
            homeGoals = randomRange(0, clamp(2 + edge, 1, 5));
            awayGoals = randomRange(0, clamp(2 - edge, 1, 5));
        }
        for (int row = 0; row < teamCount >> 1 && moveList[row * 4] != -1; row++) {
            if (moveList[row * 4] == home && moveList[row * 4 + 1] == away) {
                moveList[row * 4 + 2] = (short) homeGoals;
                moveList[row * 4 + 3] = (short) awayGoals;
            }
        }
        int homeRow = tableRow(home);
        int awayRow = tableRow(away);
        addDifference(homeRow, homeGoals - awayGoals);
        addDifference(awayRow, awayGoals - homeGoals);
        // Goals for, which the scorers' view shares out between each team's two forwards
        blockCards[homeRow][7] += homeGoals;
        blockCards[awayRow][7] += awayGoals;
        return (byte) (homeGoals > awayGoals ? 3 : homeGoals == awayGoals ? 2 : 1);
    }

    /**
     * The user's players in the ranking views: their goals and the passes before them from the
     * match's log (the shoot-out's kicks aside), and their ratings averaged over the rounds on
     * the scale of the others' 800 +- 100.
     */
    private static void recordUserPlayerStats() {
        for (int at = 0; at < eventCount * 6 && at < 600; at += 6) {
            if (goalLog[at] == Match.userSide && goalLog[at + 2] == Match.userSide && goalLog[at + 3] >= 0) {
                playerGoals[goalLog[at + 1]]++;
                // Only side 0's goals name the passer
                if (Match.userSide == 0 && goalLog[at + 5] >= 0) {
                    playerAssists[goalLog[at + 5]]++;
                }
            }
        }
        for (int slot = 0; slot < 11; slot++) {
            bandF[slot] = (short) ((Match.teams[Match.userSide].players[slot].rating * 100 + bandF[slot] * currentRound) / (currentRound + 1));
        }
    }

    // The goal difference a table keeps in bytes 5 and 6 of the slot's record
    private static void addDifference(int slot, int goals) {
        int difference = readShort(blockCards[slot], 5) + goals;
        blockCards[slot][5] = (byte) (difference >> 8);
        blockCards[slot][6] = (byte) difference;
    }

    // Loads both sides in the kits that kitChoices chooses, as 104 shows them
    private static void refreshTeams() {
        loadUnitSlot(0, competitionType == 0 ? sideTeams[0] : slotTeamIds[sideTeams[0]], kitChoices / 2);
        loadUnitSlot(1, competitionType == 0 ? sideTeams[1] : slotTeamIds[sideTeams[1]], kitChoices % 2);
    }

    // The flag of side team, as drawSideFlag draws it; flags 16 lift it as drawBar lifts its shadow
    private static void drawTeamFlag(int team, int x, int y, int flags) {
        drawFrame(team, x, y, flags);
    }

    // The ground under the actors: the ball's shadow
    private static void drawBallShadow() {
        toScreen(Actor.ball.x, Actor.ball.y, 0);
        screenGraphics.setClip(0, 0, W, H);
        screenGraphics.setColor(0x204a20);
        screenGraphics.fillArc(isoX - cameraX - 2, isoY - cameraY - 1, 5, 3, 0, 360);
    }

    // The record store of the competition being played, as its end saves it
    private static String recordName() {
        if (randomDraw) {
            return "cl_sav9";
        } else if (difficultyLevel == 5) {
            return "cl_sav" + difficultyLevel + boardVariantIndex;
        } else if (difficultyLevel == 2 && isSpecial) {
            return "cl_sav" + difficultyLevel + "1";
        }
        return "cl_sav" + difficultyLevel;
    }

    /**
     * After the user's tournament match: the round's other matches, booked in the group tables,
     * or their winners on to the next knockout run of adjacencyList (a draw there goes to
     * penalties). A pair with an empty slot is a bye. cellLocked tells that the user's team is
     * out.
     */
    private static void advanceTournament() {
        for (int row = 0; row < teamCount >> 1 && moveList[row * 4] != -1; row++) {
            int home = moveList[row * 4];
            int away = moveList[row * 4 + 1];
            if (slotTeamIds[home] == -1 || slotTeamIds[away] == -1) {
                continue;
            }
            byte result = scorePair(home, away);
            if (currentRound < 18) {
                bookResult(tableRow(home), tableRow(away), result);
            } else {
                int winner = result == 3 ? home : result == 1 ? away : randomRange(0, 1) == 0 ? home : away;
                adjacencyList[neighborOffsets[currentRound - 17] + row] = (short) winner;
                cellLocked |= winner != sideTeams[0] && (home == sideTeams[0] || away == sideTeams[0]);
            }
        }
    }

    // The table row of a slot: in a tournament's second stage its place in bandB
    private static int tableRow(int slot) {
        for (int place = 0; competitionType == 4 && currentRound > 14 && place < 16; place++) {
            if (bandB[place] == slot) {
                return place;
            }
        }
        return slot;
    }

    private static void updateOverlay() {
    }

    // The placement view names the teams as they are placed
    private static void updateGroupView() {
        loadLongNames();
        needsRedraw = true;
    }

    /**
     * Sets up the match that loading prepared: an empty score and log, both elevens among the
     * actors, the first period's clock, and the home side's kick-off.
     */
    private static void startMatch() {
        goalLog = new byte[600];
        eventCount = 0;
        matchStats = new short[2][12];
        Match.shotResults = new boolean[10];
        Match.zoneTable = new int[2][44];
        Match.pendingIndex = -1;
        Match.pendingCode = 0;
        // The replay ring starts empty in the buffer that loading made
        replayStart = 0;
        replayEnd = 0;
        replayHasRecords = false;
        Actor.sorted = new Actor[Actor.actors.length];
        // Loading kept only the two names that play, for the heads-up display's sides 0 and 1
        teamNames[0] = matchTeamNames[0];
        teamNames[1] = matchTeamNames[1];
        Match.homeTeamId = 0;
        Match.awayTeamId = 1;
        if (competitionType == 0) {
            Match.userSide = 0;
            Match.opponentSide = 1;
        }
        Match.home.goals = 0;
        Match.away.goals = 0;
        Match.home.flipped = false;
        Match.away.flipped = true;
        Match.side = 0;
        Match.half = 0;
        // In practice the away side is its keeper alone
        for (int slot = 1; matchMode == 2 && slot < 11; slot++) {
            Match.away.players[slot].status = 1;
        }
        Actor.addPlayers();
        updateColors();
        for (int slot = 0; slot < 11; slot++) {
            unitNames[slot] = playerNames[0][slot];
        }
        Footballer.controlled = null;
        Footballer.lastToucher = null;
        Footballer.previousToucher = null;
        period = 0;
        startNextPeriod();
        lastTickMillis = System.currentTimeMillis();
        matchRunning = true;
        Match.resetPositions();
        Match.setPiece(2, Match.side, 0, 0);
        refreshTimer();
        if (matchMode == 6) {
            Match.startTutorial();
        }
    }

    // Text entry as the hint over the still match, which can be put away after a second
    static void showEntry(int entry, boolean show) {
        Match.cutsceneId = entry;
        Match.paused = show;
        Match.pauseUntil = tickCount + 20;
        resetAnimation();
    }

    // A forfeited match has no goals, statistics or substitutions to show
    private static void resetRound() {
        eventCount = 0;
        matchStats = new short[2][12];
        for (int k = 0; k < substitutions.length; k++) {
            substitutions[k] = -1;
        }
    }

    // Plays the replay from its oldest record
    private static void resetReplay() {
        replayCursor = replayStart;
        replayForwardSteps = 0;
        replayAutoPlay = true;
        replayPaused = false;
    }

    // The round's list, and the opponent of the user's row in it for the kits and the match
    private static void prepareCupMatch() {
        prepareFixture();
        for (int row = 0; row < teamCount >> 1 && moveList[row * 4] != -1; row++) {
            if (moveList[row * 4] == sideTeams[0] || moveList[row * 4 + 1] == sideTeams[0]) {
                sideTeams[1] = moveList[row * 4] == sideTeams[0] ? moveList[row * 4 + 1] : moveList[row * 4];
            }
        }
        loadUnitSlot(1, slotTeamIds[sideTeams[1]], 0);
    }

    // The pause menu and the screens it opens lie over the match
    private static void loadPauseResources() {
        inGame = true;
    }

    // Renders the clock into its image when the time shown has changed; its added-time strip
    // slides in again in each period
    static void drawTimer() {
        if (!inAddedTime) {
            addedTimeSlide = 0;
        }
        if (minutes * 60 + seconds != shownTime) {
            shownTime = minutes * 60 + seconds;
            renderClock();
        }
    }

    // The radar over the middle of the still scene, at twice its usual scale
    private static void drawLargeRadar() {
        screenGraphics.setClip(0, 0, W, H);
        screenGraphics.setColor(0xFFFFFF);
        screenGraphics.drawRect(22, 62, 132, 84);
        screenGraphics.drawLine(88, 62, 88, 146);
        for (int side = 0; side < 2; side++) {
            screenGraphics.setColor(side == 0 ? playerColor : enemyColor);
            for (int slot = 0; slot < 11; slot++) {
                Footballer player = Match.teams[side].players[slot];
                if (player.status == 0) {
                    screenGraphics.fillRect(87 + (player.x >> 11), 103 + (player.y >> 11), 3, 3);
                }
            }
        }
        screenGraphics.setColor(0xFFFFFF);
        screenGraphics.fillRect(87 + (Actor.ball.x >> 11), 103 + (Actor.ball.y >> 11), 3, 3);
    }

    private static void drawGameScreen() {
    }

    // The won trophy and its winner, as the trophy room shows them; the summary names the winner
    private static void drawTrophyWon() {
        opponentTeamId = slotTeamIds[sideTeams[0]];
        drawFrame(8, 36, 160, 116, 4, Integer.MAX_VALUE, false, true);
        drawFrame(8, 36, 160, 116, 4, 8962934);
        drawIconCell(screenGraphics, opponentTeamId, 81, 46);
        drawText(screenGraphics, new StringBuffer().append(teamNames[opponentTeamId]).append(" ").append(texts[132]).toString(), 88, 60, 1, 2, 4);
        drawPlayerSprite(menuIcons[indexOffset], 0);
    }

    private static void confirmEntry() {
    }

    // The scenario's result screen opens in the menus
    private static void commitResult() {
        setGameState(5);
    }

    // A scenario won by reaching its goals is won at once; one won by a lead, when its match ends
    static boolean checkReward() {
        int condition = stageConditions[3 * fixtureIndex];
        if (condition == 1026) {
            condition = period > 2 ? 1024 : 2;
        } else if (condition == 18) {
            condition = period > 4 ? 16 : 2;
        }
        return condition == 2 || condition == 512 || condition == 1024 || Match.state == 9 && periodEndsMatch();
    }

    // A scenario's rule at the end of a period
    static void endScenarioPeriod() {
        checkScenarioPeriodEnd();
        rewardState = stageOutcome;
    }

    /**
     * After the user's cup match: the round's other matches, booked in the group tables, or their
     * winners on to the next knockout run of adjacencyList (a draw there goes to penalties). When
     * the group stage ends each group's first two meet the next group's in the first run.
     * cellLocked tells that the user's team is out.
     */
    private static void advanceCup() {
        boolean knockout = currentRound >= 3;
        for (int row = 0; row < teamCount >> 1 && moveList[row * 4] != -1; row++) {
            int home = moveList[row * 4];
            int away = moveList[row * 4 + 1];
            byte result = scorePair(home, away);
            if (!knockout) {
                bookResult(home, away, result);
            } else if (difficultyLevel != 3 || doubleMove) {
                // A two-legged tie goes by the goal difference that both legs add up
                int lead = difficultyLevel == 3 ? readShort(blockCards[home], 5) : result - 2;
                int winner = lead > 0 ? home : lead < 0 ? away : randomRange(0, 1) == 0 ? home : away;
                adjacencyList[neighborOffsets[currentRound - 2] + row] = (short) winner;
                cellLocked |= winner != sideTeams[0] && (home == sideTeams[0] || away == sideTeams[0]);
            }
        }
        if (currentRound == 2 && (difficultyLevel != 3 || doubleMove) || currentRound == 0 && difficultyLevel == 3 && doubleMove) {
            int start = neighborOffsets[cupSizeIndex];
            boolean through = false;
            for (int group = 0; group < teamCount >> 2; group++) {
                int[] order = {group * 4, group * 4 + 1, group * 4 + 2, group * 4 + 3};
                for (int i = 0; i < 4; i++) {
                    for (int j = i + 1; j < 4; j++) {
                        if (blockCards[order[j]][1] > blockCards[order[i]][1] || blockCards[order[j]][1] == blockCards[order[i]][1]
                                && readShort(blockCards[order[j]], 5) > readShort(blockCards[order[i]], 5)) {
                            int swap = order[i];
                            order[i] = order[j];
                            order[j] = swap;
                        }
                    }
                }
                // A1 meets B2 and B1 meets A2, C1 meets D2...
                int pair = start + group / 2 * 4;
                adjacencyList[pair + (group % 2 == 0 ? 0 : 2)] = (short) order[0];
                adjacencyList[pair + (group % 2 == 0 ? 3 : 1)] = (short) order[1];
                through |= order[0] == sideTeams[0] || order[1] == sideTeams[0];
            }
            cellLocked = !through;
        }
    }

    // A league's schedule; the cup round's fixtures in the list that the schedule and the results
    // show: in the group stage the pairs that the opponent screen 111 makes in each group of four,
    // after it those of the knockout run
    private static void prepareFixture() {
        if (competitionType == 2) {
            // A league's schedule, which a continued league needs again
            if (difficultyLevel == 5) {
                buildWholeSchedule();
            } else {
                buildHalfSchedule();
            }
            return;
        } else if (competitionType != 1) {
            return;
        }
        int rows = 0;
        for (int slot = 0; slot < teamCount && currentRound < 3; slot++) {
            int other = currentRound == 0 ? slot + (slot % 2 == 0 ? 1 : -1)
                    : currentRound == 1 ? slot + (slot % 4 / 2 == 0 ? 2 : -2) : (slot >> 2) * 4 + 3 - slot % 4;
            if (slot < other) {
                addFixture(rows++, slot, other);
            }
        }
        for (int k = 0; currentRound >= 3 && currentRound < 7 && k < bracketSpacing[7 - currentRound]; k += 2) {
            addFixture(rows++, adjacencyList[neighborOffsets[currentRound - 3] + k], adjacencyList[neighborOffsets[currentRound - 3] + k + 1]);
        }
        moveList[rows * 4] = -1;
    }

    private static void addFixture(int row, int home, int away) {
        moveList[row * 4] = (short) home;
        moveList[row * 4 + 1] = (short) away;
        moveList[row * 4 + 2] = 0;
        moveList[row * 4 + 3] = 0;
    }
}
