import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// A cup, a league and a tournament played from the main menu in the game StartTest starts without a
// window
public class CompetitionTest extends EmulatorGame {
    static final int FIRE = MatchPlayTest.FIRE, LEFT_SOFT = MatchPlayTest.LEFT_SOFT, RIGHT_SOFT = MatchPlayTest.RIGHT_SOFT;

    static void next(int state) throws Exception {
        MatchPlayTest.press(FIRE);
        MatchPlayTest.waitFor(2, state, 20000);
    }

    // From the schedule to the tactics, where the round is forfeited, to its results
    static void forfeit() throws Exception {
        next(116);
        next(104);
        kits();
        MatchPlayTest.press(RIGHT_SOFT);
        MatchPlayTest.waitFor(2, 139);
        MatchPlayTest.press(-1);
        next(106);
        next(115);
    }

    // On from the kits screen, which names the two sides that select loads for the match
    static void kits() throws Exception {
        String[] labels = (String[]) StartTest.get("sideNames");
        String shown = labels[0] + " " + labels[1];
        next(105);
        assertEquals("the kits' names", shown, labels[0] + " " + labels[1]);
    }

    // From the rules through the match settings to the grid, where select places the user's team
    static void place() throws Exception {
        next(102);
        next(103);
        assertEquals("the grid, not a placement board", false, StartTest.get("placementShown"));
        MatchPlayTest.press(FIRE);
    }

    // The back key, screen by screen, through the screens given
    static void back(int... states) throws Exception {
        for (int state : states) {
            MatchPlayTest.press(RIGHT_SOFT);
            MatchPlayTest.waitFor(2, state);
        }
    }

    // From the rules through the match settings and the user's pick to the draw's first round
    static void draw() throws Exception {
        place();
        MatchPlayTest.press(LEFT_SOFT);
        MatchPlayTest.press(LEFT_SOFT);
        MatchPlayTest.waitFor(2, 114);
    }

    // The wins, draws and losses in the tables of the first slots
    static int results(int slots) throws Exception {
        byte[][] table = (byte[][]) StartTest.get("blockCards");
        int results = 0;
        for (int slot = 0; slot < slots; slot++) {
            results += table[slot][2] + table[slot][3] + table[slot][4];
        }
        return results;
    }

    // Competitions, Cup, Cup 1: New or Continue
    static void cup1(int row, int state) throws Exception {
        competition(0, row, state);
    }

    // Competitions, the entry in row list, its first competition: New or Continue
    static void competition(int list, int row, int state) throws Exception {
        MatchPlayTest.row(3, 137);
        for (int i = 0; i < list; i++) {
            MatchPlayTest.press(-2);
        }
        next(129);
        next(110);
        if (row == 1) {
            MatchPlayTest.press(-2);
        }
        next(state);
    }

    @Test
    public void aLeagueRoundBooksEveryFixtureInTheTable() throws Exception {
        competition(1, 0, 123);
        assertEquals("the league list", 1, StartTest.get("competitionMenu"));
        // The table, then the first round's fixtures
        draw();
        forfeit();
        // Sixteen matches, each booked for both sides: 32 results, and the user's loss
        assertEquals("every fixture", 32, results(32));
        assertEquals("the forfeit", 1, ((byte[][]) StartTest.get("blockCards"))[((int[]) StartTest.get("sideTeams"))[0]][4]);
        next(114);
        MatchPlayTest.press(RIGHT_SOFT);
        MatchPlayTest.waitFor(2, 101);
    }

    @Test
    public void aTournamentPlaysItsGroupRoundsWithEveryFixtureAndContinuesFromItsSave() throws Exception {
        competition(3, 0, 123);
        assertEquals("the tournament list", 9, StartTest.get("competitionMenu"));
        next(102);
        next(103);
        // The user's pick, the grid's first team, then the fixed draw
        StartTest.set("gridRow", 0);
        StartTest.set("gridColumn", 0);
        MatchPlayTest.press(FIRE);
        MatchPlayTest.waitFor(2, 114);
        forfeit();
        next(114);
        forfeit();
        // Seven groups, six of seven with a bye: 22 matches a round, each booked for both sides
        assertEquals("two rounds of every fixture", 88, results(58));
        next(114);
        MatchPlayTest.press(RIGHT_SOFT);
        MatchPlayTest.waitFor(2, 101);
        competition(3, 1, 114);
        assertEquals("round 3 again", 2, StartTest.get("currentRound"));
        MatchPlayTest.press(RIGHT_SOFT);
        MatchPlayTest.waitFor(2, 101);
    }

    @Test
    public void aCupIsDrawnPlayedAndForfeitedRoundByRoundAndContinuesFromItsSave() throws Exception {
        cup1(0, 123);
        // Backed out of the placed team, New and then Competitions' Quick match open on the grid
        place();
        back(102, 110);
        next(123);
        place();
        back(102, 110, 129, 137);
        MatchPlayTest.row(2, 103);
        assertEquals("Quick match's grid", false, StartTest.get("placementShown"));
        back(137);
        MatchPlayTest.row(0, 129);
        next(110);
        next(123);
        // The user's pick, then the draw fills the groups
        draw();
        short[] teams = (short[]) StartTest.get("slotTeamIds");
        int user = ((int[]) StartTest.get("sideTeams"))[0];
        for (int slot = 0; slot < 32; slot++) {
            assertTrue("slot " + slot + " drawn", teams[slot] >= 0);
        }
        // Round 1 forfeited at the tactics: 0:3 on the results, the others played
        forfeit();
        short[] fixtures = (short[]) StartTest.get("moveList");
        int played = 0;
        for (int row = 0; row < 16; row++) {
            played += fixtures[row * 4 + 2] + fixtures[row * 4 + 3];
            if (fixtures[row * 4] == user) {
                assertEquals("forfeited", "0:3", fixtures[row * 4 + 2] + ":" + fixtures[row * 4 + 3]);
            }
        }
        assertTrue("goals in the other matches", played > 3);
        assertEquals("a loss in the table", 1, ((byte[][]) StartTest.get("blockCards"))[user][4]);
        next(114);
        assertEquals("round 2", 1, StartTest.get("currentRound"));
        // Left, the cup is continued from its round
        MatchPlayTest.press(RIGHT_SOFT);
        MatchPlayTest.waitFor(2, 101);
        cup1(1, 114);
        assertEquals("round 2 again", 1, StartTest.get("currentRound"));
        assertEquals("the user's slot", user, ((int[]) StartTest.get("sideTeams"))[0]);
        // Round 2 played
        next(116);
        next(104);
        next(105);
        next(51);
        long end = System.currentTimeMillis() + 120000;
        while (!(StartTest.mode() == 2 && (Integer) StartTest.get("currentState") == 106) && System.currentTimeMillis() < end) {
            if (StartTest.mode() == 2 && (Integer) StartTest.get("currentState") == 51 && !(Boolean) StartTest.get("alertActive")) {
                MatchPlayTest.press(LEFT_SOFT);
            } else if (StartTest.mode() == 10 && (Integer) StartTest.get("modeFrameCount") > 3) {
                MatchPlayTest.press(FIRE);
            } else if (StartTest.mode() == 4) {
                StartTest.set("matchLengthMillis", 6000);
                int subState = MatchPlayTest.match("subState");
                if ((subState == 1 || subState == 2 || subState == 6) && MatchPlayTest.get("Footballer", "ballOwner") == MatchPlayTest.get("Footballer", "controlled")) {
                    MatchPlayTest.press(FIRE);
                }
            } else if (StartTest.mode() == 2 && (Integer) StartTest.get("currentState") == 50) {
                MatchPlayTest.press(RIGHT_SOFT);
            }
            Thread.sleep(30);
        }
        MatchPlayTest.waitFor(2, 106);
        MatchPlayTest.header();
        next(115);
        assertEquals("round 3 next", 2, StartTest.get("currentRound"));
        byte[] record = ((byte[][]) StartTest.get("blockCards"))[user];
        assertEquals("two matches in the table", 2, record[2] + record[3] + record[4]);
        next(114);
        MatchPlayTest.press(RIGHT_SOFT);
        MatchPlayTest.waitFor(2, 101);
    }
}
