/*
 * Tests GameCanvas by reaching its private static fields and methods through reflection: each test
 * sets fields by name, calls a method by name, then checks fields or array cells afterwards.
 * Before each test every non-final static field of GameCanvas is deep-copied, and after it those
 * fields are written back together with Match.teams and Squad.career, and the game_sav record
 * store is deleted, so state set by one test does not reach the next. The save-format tests share
 * roundTrip, which encodes, wipes, decodes and encodes again. The cup, tournament and league tests
 * build tables with standing and check which slots go on.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.*;
import java.util.*;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import org.junit.*;

public class GameCanvasTest {
    // Copies of GameCanvas's static fields, and of the other classes' fields the tests replace
    final Map<String, Object> saved = new HashMap<String, Object>();
    /**
     * Taken when JUnit builds the instance for a test, so restoreStatics puts back the teams and
     * career that were there before that test replaced them.
     */
    final Team[] teams = Match.teams;
    final Career career = Squad.career;
    /**
     * Static, so the counter runs on across every fill call and every test, and the values fill
     * writes depend on how many cells were filled before.
     */
    static int count;

    @BeforeClass
    public static void device() {
        SpriteTest.device();
    }

    @Before
    public void saveStatics() throws Exception {
        // Final fields are skipped because set could not write them back; copy makes the saved
        // arrays independent, so a test changing cells in place does not change what is restored.
        for (Field f : GameCanvas.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                saved.put(f.getName(), copy(get(f.getName())));
            }
        }
    }

    @After
    public void restoreStatics() throws Exception {
        // Each field gets a fresh copy rather than the saved array itself, so the map's arrays are
        // never handed to GameCanvas.
        for (Map.Entry<String, Object> e : saved.entrySet()) {
            set(e.getKey(), copy(e.getValue()));
        }
        Match.teams = teams;
        Squad.career = career;
        try {
            // Without this delete, firstStartWritesTheSaveAndLaterStartsLoadIt would find a save
            // from an earlier test; the exception when no store exists is ignored.
            RecordStore.deleteRecordStore("game_sav");
        } catch (RecordStoreException none) {
        }
    }

    @Test
    public void toWorldUndoesToScreenOnTheGround() {
        // toWorld gives the world position / 256; whole pixels and truncation cost up to 2.7 of that
        for (int x = -40000; x <= 65536; x += 777) {
            // Steps of 777 and 555 sample an uneven grid from -40000 to 65536 in both axes; e.g. x
            // 65536 should come back as 65536 / 256 = 256.
            for (int y = -40000; y <= 65536; y += 555) {
                GameCanvas.toScreen(x, y, 0);
                GameCanvas.toWorld(GameCanvas.isoX, GameCanvas.isoY);
                assertTrue(x + "," + y + " -> " + GameCanvas.isoX + "," + GameCanvas.isoY,
                    Math.abs(GameCanvas.isoX - x / 256.0) < 3 && Math.abs(GameCanvas.isoY - y / 256.0) < 3);
            }
        }
        GameCanvas.toScreen(65536, 65536, 0);
        GameCanvas.toWorld(GameCanvas.isoX, GameCanvas.isoY);
        assertEquals("exact here", "256,256", GameCanvas.isoX + "," + GameCanvas.isoY);
        // Height only lifts the point, one pixel per 256
        GameCanvas.toScreen(5000, -7000, 0);
        // The expected point is the height-0 point raised 2 pixels, since 512 / 256 = 2.
        String lifted = GameCanvas.isoX + "," + (GameCanvas.isoY - 2);
        GameCanvas.toScreen(5000, -7000, 512);
        assertEquals(lifted, GameCanvas.isoX + "," + GameCanvas.isoY);
    }

    @Test
    public void handleStateOpensTheScreenFromItsStart() throws Exception {
        // Each row is a state, the expected cursorPos, and the expected scrollStart and
        // mainMenuHighlight; the fields are preset to other values so that a missing reset shows.
        for (int[] c : new int[][] {{101, 0, 0}, {124, 1, 9}, {139, 1, 9}, {102, 0, 9}}) {
            set("currentState", 5, "needsRedraw", false, "alertActive", false, "cursorPos", 7, "scrollStart", 9,
                    "mainMenuHighlight", 9, "frameCount", 50);
            GameCanvas.handleState(c[0]);
            check("state " + c[0], "currentState", c[0], "needsRedraw", true, "alertActive", true, "cursorPos", c[1],
                    "scrollStart", c[2], "mainMenuHighlight", c[2], "frameCount", 0);
        }
    }

    @Test
    public void unpackSaveRestoresWhatPackSaveStored() throws Exception {
        set("optionsReturnState", 101, "inGame", false);
        // Filling with nonzero values first matters, as arrays left at zero would pass the round
        // trip even if encoding skipped them.
        fill("stageResults", "teamResults", "trophySlots");
        roundTrip("packSave", "unpackSave", "dataBytes", "indexOffset", 33, "tutorialProgress", 12, "creditsSkipped", true,
            "markersEnabled", true, "radarEnabled", true, "dialogCounter", -3, "misses", 9, "musicEnabled", true, "stadium", 1,
            "weatherType", 7, "aiMoveB", 5, "aiMoveD", 8, "chapter", 11);
        // With musicEnabled true, cell 661 of the packed bytes is expected to hold 1.
        assertEquals("sound choice byte", 1, ((byte[]) get("dataBytes"))[661]);
    }

    @Test
    public void decodeStateRestoresWhatEncodeStateStored() throws Exception {
        set("saveBuffer", new byte[1286]);
        Match.teams = new Team[] {new Team(0), new Team(1)};
        for (int i = 0; i < 22; i++) {
            // Positions 1 to 22 differ for every player of both teams, so a player swapped or
            // dropped by encoding changes the bytes.
            Match.teams[i / 11].players[i % 11].position = i + 1;
        }
        fill("squadSizes", "matchStats", "kitColors", "squadSlotOrder", "slotTeamIds", "roundScores");
        ((short[]) get("slotTeamIds"))[77] = -5000;
        roundTrip("encodeState", "decodeState", "saveBuffer", "currentRound", 200, "playerTeam", -5000, "secondTeam", -2,
            "eventCount", 5, "durationIndex", 3, "skillLevel", 2, "budget", -1500, "urlCount", (short) 4321,
            "userId", 60000, "userName", "Name", "userPassword", "pass12");
        assertEquals("slot of the player's team", 77, ((int[]) get("sideTeams"))[0]);
    }

    @Test
    public void decodeSettingsRestoresWhatEncodeSettingsStored() throws Exception {
        set("saveBuffer", new byte[493], "difficultyLevel", 0, "isSpecial", false, "timeTable", new byte[] {1, 2, 3, 4, 5});
        Squad.career = new Career();
        Squad.career.unlocked = new boolean[21];
        // Some of the 21 unlocked flags become true, every third value of fill, so the flags are
        // part of the encoded bytes.
        fill(Squad.career.unlocked);
        fill("blockCards", "adjacencyList", "slotTeamIds", "ratingOffsets", "playerGoals", "playerAssists", "bandF");
        // The user's slot, which Continue plays on from
        ((int[]) get("sideTeams"))[0] = 100;
        roundTrip("encodeCompetition", "decodeCompetition", "saveBuffer", "currentRound", 7, "selectedCell", 100,
            "teamCount", 20, "durationIndex", 4, "skillLevel", 2, "cellLocked", true, "matchResult", (byte) -7,
            "doubleMove", true, "tableCursor", 13, "tableOffset", -4);
        assertEquals(100, ((int[]) get("sideTeams"))[0]);
        // durationIndex 4 is expected to give a match length of 5 minutes, 300000 ms.
        assertEquals("match length from the index", 5 * 60 * 1000, get("matchLengthMillis"));
    }

    // Points, then goal difference, which tables keep in bytes 5 and 6 of a slot's record
    static void standing(int slot, int points, int difference) throws Exception {
        // Byte 1 holds points and bytes 5 and 6 the difference as a big-endian 16-bit number; e.g.
        // -3 is stored as 0xFF, 0xFD. The tests read bytes 2 to 4 as wins, draws and losses and
        // byte 7 as goals for.
        byte[] record = ((byte[][]) get("blockCards"))[slot];
        record[1] = (byte) points;
        record[5] = (byte) (difference >> 8);
        record[6] = (byte) difference;
    }

    @Test
    public void aCupsGroupsSendTheirFirstTwoOnAndItsKnockoutsTheirWinners() throws Exception {
        set("competitionType", 1, "teamCount", 32, "difficultyLevel", 1, "cupSizeIndex", 0, "currentRound", 2, "doubleMove", false, "cellLocked", false,
            "neighborOffsets", new byte[] {0, 16, 24, 28, 30}, "bracketSpacing", new short[] {1, 2, 4, 8, 16, 32, 64, 128},
            "dataResource", new byte[3168], "slotTeamIds", new short[129], "blockCards", new byte[58][8]);
        int[] user = (int[]) get("sideTeams");
        short[] fixtures = (short[]) get("moveList");
        short[] runs = (short[]) get("adjacencyList");
        // Group A: slot 1 first, 3 second on goal difference, the user's 2 third; group B: 5, 7
        for (int slot = 0; slot < 32; slot++) {
            // By slot % 4: 1 gets 9 points, 0 gets 1, 2 and 3 get 4, and only 3 gets difference 2;
            // so in slots 0 to 3 the order is 1, 3, 2, 0.
            standing(slot, slot % 4 == 1 ? 9 : slot % 4 == 0 ? 1 : 4, slot % 4 == 3 ? 2 : 0);
        }
        user[0] = 2;
        fixtures[0] = -1;
        call("advanceCup");
        assertEquals("A1 meets B2, B1 meets A2", "1 7 5 3", runs[0] + " " + runs[1] + " " + runs[2] + " " + runs[3]);
        assertEquals("the user's third place puts him out", true, get("cellLocked"));

        // The first knockout round pairs the run; the user's win sends him on, a loss puts him out
        set("currentRound", 3, "cellLocked", false);
        user[0] = 1;
        call("prepareFixture");
        assertEquals("the round's pairs", "1 7 5 3", fixtures[0] + " " + fixtures[1] + " " + fixtures[4] + " " + fixtures[5]);
        // Fixtures take four shorts a row, home, away and the two scores, so eight matches fill
        // cells 0 to 31 and cell 32, the ninth row's home, is expected to be -1.
        assertEquals("eight matches", -1, fixtures[32]);
        Match.teams = new Team[] {new Team(0), new Team(1)};
        Match.userSide = 0;
        Match.opponentSide = 1;
        Match.teams[0].goals = 2;
        Match.teams[1].goals = 1;
        call("advanceCup");
        // The winners of the round are expected from cell 16 of the runs on.
        assertEquals("the user's win", 1, runs[16]);
        assertTrue("the others' winners", runs[17] == 5 || runs[17] == 3);
        assertEquals("2:1 on the results", "2 1", fixtures[2] + " " + fixtures[3]);
        assertEquals(false, get("cellLocked"));
        call("prepareFixture");
        Match.teams[0].goals = 0;
        call("advanceCup");
        assertEquals("beaten", true, get("cellLocked"));
    }

    @Test
    public void aTournamentsSecondStageIsBookedByPlaceAndItsKnockoutsSendTheWinnersOn() throws Exception {
        set("competitionType", 4, "teamCount", 56, "difficultyLevel", 6, "cupSizeIndex", 1, "boardVariantIndex", 0, "currentRound", 15,
            "cellLocked", false, "eventCount", 0, "neighborOffsets", new byte[] {0, 16, 24, 28, 30}, "dataResource", new byte[3168],
            "slotTeamIds", new short[58], "blockCards", new byte[58][8], "bandF", new short[11]);
        // The sixteen places of the second stage hold slots 2, 5, 8 ... 47
        short[] places = (short[]) get("bandB");
        for (int place = 0; place < 16; place++) {
            places[place] = (short) (place * 3 + 2);
        }
        int[] user = (int[]) get("sideTeams");
        short[] fixtures = (short[]) get("moveList");
        short[] runs = (short[]) get("adjacencyList");
        Match.teams = new Team[] {new Team(0), new Team(1)};
        Match.userSide = 0;
        Match.opponentSide = 1;
        Match.teams[0].goals = 2;
        Match.teams[1].goals = 1;
        // The user's slot 5 wins away at slot 2
        user[0] = 5;
        fixtures[0] = 2;
        fixtures[1] = 5;
        fixtures[4] = -1;
        call("advanceTournament");
        byte[][] table = (byte[][]) get("blockCards");
        // The table is indexed by place here, not slot: slot 5 is place 1 and slot 2 place 0, so
        // the away win gives place 1 three points and difference 1.
        assertEquals("the win at the user's place", "3 1", table[1][1] + " " + table[1][6]);
        assertEquals("the loss at the other's place", 1, table[0][4]);
        assertEquals("nothing at the slots' own rows", 0, table[5][1]);

        // Each group of four sends its first two on: A1 meets C1, B1 meets D1, A2 meets C2 ...
        for (int place = 0; place < 16; place++) {
            // By place % 4: 2 gets 9 points, 3 gets 6, 0 and 1 get 0 and 1; so place 2 wins each
            // group and 3 is second. Place 2 is slot 8 and place 10 slot 32, which gives the first
            // pair 8 32, while the user's place 1 is third.
            standing(place, place % 4 == 2 ? 9 : place % 4 == 3 ? 6 : place % 4, 0);
        }
        set("currentRound", 18, "selectedCell", 5);
        call("arrangeStage");
        assertEquals("the user's third place puts him out", true, get("cellLocked"));
        assertEquals("8 32 20 44 11 35 23 47", runs[16] + " " + runs[17] + " " + runs[18] + " " + runs[19] + " " + runs[20] + " " + runs[21]
            + " " + runs[22] + " " + runs[23]);

        // The quarter-finals: the user's loss puts him out, the winners go on to the semi-finals
        set("currentRound", 19, "cellLocked", false);
        user[0] = 8;
        call("arrangeStage");
        assertEquals("his opponent", 32, user[1]);
        assertEquals("four ties", -1, fixtures[16]);
        Match.teams[0].goals = 0;
        call("advanceTournament");
        assertEquals("the opponent on", 32, runs[24]);
        assertTrue("the others' winners", runs[25] == 20 || runs[25] == 44);
        assertEquals("beaten", true, get("cellLocked"));
    }

    @Test
    public void theUsersFixtureCountsHisScorersPassersAndRatingsForTheRankings() throws Exception {
        // His goal by 9 from 7's pass, their goal, an own goal for him and a shoot-out kick by 9
        byte[] log = new byte[600];
        // Four events of six bytes each, matching eventCount 4.
        System.arraycopy(new byte[] {0, 9, 0, 12, 0, 7, 1, 4, 1, 30, 0, 0, 0, 3, 1, 40, 0, 0, 0, 9, 0, -1, 0, -1}, 0, log, 0, 24);
        set("teamCount", 32, "currentRound", 1, "eventCount", 4, "goalLog", log, "blockCards", new byte[58][8],
            "playerGoals", new short[21], "playerAssists", new short[21], "bandF", new short[11]);
        ((short[]) get("bandF"))[0] = 600;
        ((int[]) get("sideTeams"))[0] = 4;
        Match.teams = new Team[] {new Team(0), new Team(1)};
        Match.userSide = 0;
        Match.opponentSide = 1;
        Match.teams[0].goals = 2;
        Match.teams[1].goals = 1;
        Match.teams[0].players[0].rating = 8;
        Method score = GameCanvas.class.getDeclaredMethod("scorePair", int.class, int.class);
        score.setAccessible(true);
        // The user's side, slot 4, beat slot 5 2:1, and a home win is expected to return 3.
        assertEquals("a home win", (byte) 3, score.invoke(null, 4, 5));
        short[] goals = (short[]) get("playerGoals");
        assertEquals("9's goal, not the own goal or the kick", 1, goals[9] + goals[3]);
        assertEquals(1, goals[9]);
        assertEquals("7's pass", 1, ((short[]) get("playerAssists"))[7]);
        // The stored 600 and the new rating 8 average to (600 + 800) / 2 = 700.
        assertEquals("the keeper's 8 averaged with his 6 before", 700, ((short[]) get("bandF"))[0]);
        byte[][] table = (byte[][]) get("blockCards");
        assertEquals("goals for", "2 1", table[4][7] + " " + table[5][7]);

        // A tournament's second stage ranks from nothing, passes as well as goals
        set("competitionType", 4, "difficultyLevel", 6, "currentRound", 15, "dataResource", new byte[3168 + 58 * 21 * 9]);
        // At round 15 of a tournament the rankings are rebuilt from zero, so the counts scorePair
        // just added are expected to be gone.
        call("buildRankings");
        assertEquals("9's goal", 0, ((short[]) get("playerGoals"))[9]);
        assertEquals("7's pass", 0, ((short[]) get("playerAssists"))[7]);
    }

    @Test
    public void aLeagueTableSortsEachHalfByPointsThenGoalDifference() throws Exception {
        set("teamCount", 32, "blockCards", new byte[58][8]);
        for (int slot = 0; slot < 32; slot++) {
            // Points are slot % 16 and difference slot % 3; slot 20 is then set to 15 points,
            // difference 0. In the second half slot 31 has 15 points and difference 1, so it leads
            // 20, and slot 30 with 14 points follows.
            standing(slot, slot % 16, slot % 3);
        }
        standing(20, 15, 0);
        ((int[]) get("sideTeams"))[0] = 20;
        call("sortCardsFull");
        byte[] order = (byte[]) get("playoffSlots");
        assertEquals("top of the first half", "15 14 13", order[0] + " " + order[1] + " " + order[2]);
        assertEquals("last of the first half", 0, order[15]);
        assertEquals("level on points, the better difference first", "31 20 30", order[16] + " " + order[17] + " " + order[18]);
        // recordSize is expected to hold the user's index in playoffSlots, 17 for slot 20.
        assertEquals("the user's place", 17, get("recordSize"));
    }

    @Test
    public void firstStartWritesTheSaveAndLaterStartsLoadIt() throws Exception {
        // game_sav is deleted after each test, so this is a first start
        set("optionsReturnState", 101, "inGame", false, "musicEnabled", false, "showPromo", false);
        // No store exists yet, so this call is expected to write a save and set showPromo.
        call("saveGame", false);
        check("first start", "showPromo", true);
        set("musicEnabled", true, "showPromo", false);
        call("saveGame", false);
        // This call loads the save from the first call, so musicEnabled goes back to its saved
        // false.
        check("second start", "showPromo", false, "musicEnabled", false);
        set("musicEnabled", true);
        // With true the current settings are written, so the next load gives musicEnabled true.
        call("saveGame", true);
        set("musicEnabled", false);
        call("saveGame", false);
        check("after saving", "musicEnabled", true);
    }

    // Sets the scalars and encodes. Decoding zeros must clear all that encode stores, and decoding
    // the saved bytes must bring back the scalars and encode to the same bytes.
    static void roundTrip(String encode, String decode, String buffer, Object... scalars) throws Exception {
        set(scalars);
        byte[] bytes = (byte[]) get(buffer);
        call(encode);
        // The first encoding is kept to compare against both the decoded scalars and a second
        // encoding.
        byte[] saved = bytes.clone();
        Arrays.fill(bytes, (byte) 0);
        call(decode);
        // Encoding after decoding an all-zero buffer must write zeros again, which shows decode
        // cleared every field that encode reads.
        call(encode);
        assertArrayEquals("after decoding zeros", new byte[bytes.length], bytes);
        System.arraycopy(saved, 0, bytes, 0, bytes.length);
        call(decode);
        // Decoding the kept bytes must bring back each scalar that was set, checked through the
        // same name and value pairs.
        check(decode, scalars);
        Arrays.fill(bytes, (byte) 0);
        call(encode);
        // Re-encoding the decoded state into a zeroed buffer must give the very same bytes as the
        // first encoding.
        assertArrayEquals("encoded again", saved, bytes);
    }

    // Puts distinct nonzero numbers (true for every third boolean) in arrays, nested ones too
    static void fill(Object... arrays) throws Exception {
        for (Object a : arrays) {
            a = a instanceof String ? get((String) a) : a;
            Class<?> type = a.getClass().getComponentType();
            for (int i = 0; i < Array.getLength(a); i++) {
                // v runs 2 to 252 and never 0; as a byte the values above 127 turn negative but
                // stay nonzero, and values repeat after 251 cells.
                int v = ++count % 251 + 1;
                if (type.isArray()) {
                    fill(Array.get(a, i));
                } else {
                    // Booleans are true when v % 3 is 1, which is every third value.
                    Array.set(a, i, type == byte.class ? (byte) v : type == short.class ? (short) v
                        : type == boolean.class ? (Object) (v % 3 == 1) : (Object) v);
                }
            }
        }
    }

    // Copies an array, nested arrays too
    static Object copy(Object a) {
        // Null and anything not an array are returned as they are, so objects such as strings or
        // teams are shared, not copied.
        if (a == null || !a.getClass().isArray()) {
            return a;
        }
        Object c = Array.newInstance(a.getClass().getComponentType(), Array.getLength(a));
        for (int i = 0; i < Array.getLength(a); i++) {
            Array.set(c, i, copy(Array.get(a, i)));
        }
        return c;
    }

    static Field field(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String name) throws Exception {
        return field(name).get(null);
    }

    static void set(Object... pairs) throws Exception {
        for (int i = 0; i < pairs.length; i += 2) {
            field((String) pairs[i]).set(null, pairs[i + 1]);
        }
    }

    static void check(String message, Object... pairs) throws Exception {
        for (int i = 0; i < pairs.length; i += 2) {
            assertEquals(message + ": " + pairs[i], pairs[i + 1], get((String) pairs[i]));
        }
    }

    static void call(String name, Object... args) throws Exception {
        // Only a method with no parameters or with one boolean parameter can be found, chosen by
        // how many arguments are passed.
        Method m = GameCanvas.class.getDeclaredMethod(name, args.length == 0 ? new Class<?>[0] : new Class<?>[] {boolean.class});
        m.setAccessible(true);
        try {
            m.invoke(null, args);
        } catch (InvocationTargetException e) {
            // The exception thrown inside the method is rethrown so the test fails with that
            // exception rather than the reflection wrapper.
            throw (Exception) e.getCause();
        }
    }
}
