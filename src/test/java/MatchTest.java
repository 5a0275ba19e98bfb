import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The rules the match engine plays by, on two teams of the placeholder /f7 formations and /d
// stats, stepped a frame at a time in the order updateActors runs them
public class MatchTest {
    static final int GOAL_LINE = 135168;
    Team home;
    Team away;

    @BeforeClass
    public static void device() {
        SpriteTest.device();
    }

    @Before
    public void teams() throws Exception {
        DataInputStream in = new DataInputStream(MatchTest.class.getResourceAsStream("/f7"));
        GameCanvas.formationCount = in.readByte();
        GameCanvas.formationData = new byte[GameCanvas.formationCount * 67];
        in.readFully(GameCanvas.formationData);
        // Every stat 71, and the shirt at byte 15 numbered as the slot; recordGoal finds home's
        // scorer by his name's reference
        for (int i = 0; i < GameCanvas.playerData.length; i++) {
            GameCanvas.playerData[i] = (byte) (i % 20 == 15 ? i / 20 % 21 : 71);
        }
        for (int slot = 0; slot < 11; slot++) {
            GameCanvas.unitNames[slot] = GameCanvas.playerNames[0][slot] = new String("P" + slot);
        }
        // The lineup as the start leaves it: everyone in his own slot, no substitutions yet
        GameCanvas.slotMap = new byte[42];
        GameCanvas.slotOrder = new byte[42];
        GameCanvas.substitutions = new byte[12];
        for (int i = 0; i < 42; i++) {
            GameCanvas.slotMap[i] = GameCanvas.slotOrder[i] = (byte) (i % 21);
        }
        java.util.Arrays.fill(GameCanvas.substitutions, (byte) -1);
        GameCanvas.substitutesLeft = new byte[] {3, 3};
        Match.teams = new Team[] {home = Match.home = new Team(0), away = Match.away = new Team(1)};
        Actor.loadShared();
        for (Team team : Match.teams) {
            team.setFormation(0);
            team.keeper = team.players[0];
            team.players[0].isKeeper = 1;
            for (int slot = 0; slot < 11; slot++) {
                team.players[slot].rating = 6;
            }
        }
        home.flipped = false;
        away.flipped = true;
        home.goals = 0;
        away.goals = 0;
        Match.userSide = 0;
        Match.side = 0;
        Match.transitioning = false;
        // The menus' default rules, and what startMatch allocates
        Match.extraTime = false;
        Match.penalties = false;
        Match.offside = true;
        Match.shotResults = new boolean[10];
        // The clock's image is drawn by the match screen, not here
        GameCanvasTest.set("goalLog", new byte[600], "eventCount", 0, "matchStats", new short[2][12], "period", 1, "minutes", 12,
            "seconds", 30, "shownTime", 12 * 60 + 30, "screenMode", 4);
        Footballer.controlled = null;
        Footballer.lastToucher = null;
        Match.resetPositions();
        Match.transitioning = false;
        Match.state = 0;
    }

    @After
    public void keys() {
        GameCanvas.currentKey = 0;
    }

    static Object get(String name) throws Exception {
        return GameCanvasTest.get(name);
    }

    // Frames of the match screen: its tick, then updateActors
    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            GameCanvas.tickCount++;
            Footballer.updateAll();
            Match.update();
            Match.home.updateTactics();
            Match.away.updateTactics();
            for (int k = 10; k >= 0; k--) {
                Match.home.players[k].update();
                Match.away.players[k].update();
            }
            Actor.ball.postUpdate();
        }
    }

    // Puts the ball loose at x, y last touched by player, moving by vx, vy a frame
    static void loose(Footballer player, int x, int y, int vx, int vy) {
        Footballer.gain(player);
        Actor.placeAt(x, y);
        Actor.ball.vx = vx;
        Actor.ball.vy = vy;
        Footballer.shooter = null;
    }

    @Test
    public void aBallOverTheLineBetweenThePostsIsAGoalAndTheOtherSideKicksOff() throws Exception {
        // Home attacks -x: its forward's shot goes in under the bar
        Footballer forward = home.players[9];
        loose(forward, -GOAL_LINE + 1024, 0, -2048, 0);
        Footballer.shooter = forward;
        frames(2);
        assertEquals("goals", "1:0", home.goals + ":" + away.goals);
        assertEquals("goal state", 1, Match.state);
        byte[] log = (byte[]) get("goalLog");
        assertEquals("logged for home, scored by home, at the minute", "0 0 12", log[0] + " " + log[2] + " " + log[3]);
        assertEquals("scorer's shirt", 9, log[1]);
        assertEquals("one event", 1, get("eventCount"));
        // After the net view the kick-off is the side that conceded, from the centre spot
        Match.subState = 4;
        frames(1);
        assertEquals(5, Match.subState);
        Match.nextState();
        assertEquals("kick-off", 2, Match.state);
        assertEquals(away, Match.setPieceTaker.team);
        assertEquals("ball on the spot", "0,0", Actor.ball.x + "," + Actor.ball.y);
        frames(45);
        Match.nextState();
        assertEquals("play", 0, Match.state);
        assertEquals("the taker has the ball", Match.setPieceTaker, Footballer.ballOwner);
        // Over the bar or wide of a post is no goal
        for (int[] miss : new int[][] {{0, 7000}, {12000, 0}}) {
            teams();
            loose(forward, -GOAL_LINE + 1024, miss[0], -2048, 0);
            Actor.ball.z = miss[1];
            frames(2);
            assertEquals("no goal past " + miss[0] + "," + miss[1], "0:0", home.goals + ":" + away.goals);
            assertEquals("a goal kick", 4, Match.state);
        }
    }

    @Test
    public void aBallOutOfPlayGoesToTheSideThatDidNotTouchItLast() throws Exception {
        // Over the touchline off home: away throws in where it went out
        loose(home.players[3], -20000, 85000, 0, 2048);
        frames(2);
        assertEquals("throw-in", 3, Match.state);
        assertEquals(away, Match.setPieceTaker.team);
        assertEquals("on the line", "-20000,86016", Actor.ball.x + "," + Actor.ball.y);
        // Over home's own goal line off away: a goal kick, taken by home's keeper
        teams();
        loose(away.players[9], GOAL_LINE - 1024, 30000, 2048, 0);
        frames(2);
        assertEquals("goal kick", 4, Match.state);
        assertEquals(home.keeper, Match.setPieceTaker);
        assertEquals("in the goal area", "119808,10240", Actor.ball.x + "," + Actor.ball.y);
        // Off a home defender: a corner for away at that corner flag
        teams();
        loose(home.players[2], GOAL_LINE - 1024, -30000, 2048, 0);
        frames(2);
        assertEquals("corner", 5, Match.state);
        assertEquals(away, Match.setPieceTaker.team);
        assertEquals("at the flag", "134400,-85248", Actor.ball.x + "," + Actor.ball.y);
        short[][] stats = (short[][]) get("matchStats");
        assertEquals("corners counted", 1, stats[1][2]);
        // The banner, the taker at the ball, then the computer's taker plays it and play goes on
        for (int i = 0; i < 300 && Match.state != 0; i++) {
            frames(1);
        }
        assertEquals("play again", 0, Match.state);
        assertEquals("the taker played it", Match.setPieceTaker, Footballer.lastToucher);
    }

    @Test
    public void halfTimeSwapsTheEndsAndFullTimeOpensTheResult() throws Exception {
        Match.triggerEvent(9, 0, 5000, 6000);
        assertNull("the whistle stops play", Footballer.ballOwner);
        assertTrue("the score for the bubble", GameCanvas.currentText.indexOf("0:0") >= 0);
        frames(140);
        assertEquals("second half", 2, get("period"));
        assertEquals("ends swapped", "true false", home.flipped + " " + away.flipped);
        assertEquals("kick-off", 2, Match.state);
        assertEquals("by the side that did not kick off the first half", away, Match.setPieceTaker.team);
        assertEquals("everyone in his own half", true, home.players[9].x < 0 && away.players[9].x > 0);
        // The end of the second half opens the result screen through the menus' loading
        Match.triggerEvent(9, 1, 0, 0);
        frames(140);
        assertEquals("menus load", 5, get("screenMode"));
        assertEquals("into the result", 106, get("nextState"));
    }

    @Test
    public void theArrowsMoveTheUsersPlayerAndFiveHeldSetsThePowerOfAPassOrAShot() throws Exception {
        Footballer user = home.players[6];
        Footballer.gain(user);
        assertEquals("the owner on the user's side is his", user, Footballer.controlled);
        int x = user.x;
        int y = user.y;
        // Right on the screen is +x and +y on the pitch
        GameCanvas.currentKey = 32768;
        frames(6);
        assertTrue("moved " + (user.x - x) + "," + (user.y - y), user.x - x > 2000 && user.y - y > 2000);
        // 6 turns him the same way; 5 held charges a pass out of shooting range
        GameCanvas.currentKey = 4 | 256;
        frames(10);
        assertEquals("a pass", 2, Footballer.kickType);
        assertEquals("power", 5, Footballer.power);
        GameCanvas.currentKey = 0;
        frames(1);
        assertNull("kicked", Footballer.ballOwner);
        assertNotNull("to a teammate", Footballer.passTarget);
        assertEquals(home, Footballer.passTarget.team);
        // Near the goal 5 shoots: home attacks -x
        teams();
        Footballer.gain(user);
        user.x = -GOAL_LINE + 40000;
        user.y = 0;
        GameCanvas.currentKey = 32 | 256;
        frames(24);
        assertEquals("a shot", 3, Footballer.kickType);
        assertEquals("full power", 12, Footballer.power);
        GameCanvas.currentKey = 0;
        frames(1);
        assertEquals(user, Footballer.shooter);
        assertTrue("toward the goal", Actor.ball.vx < -2000);
        assertEquals("shots, on target", 1, ((short[][]) get("matchStats"))[0][0]);
    }

    // Frames with the user's 5 pressed anew in the first and held for the next ones
    static void press(int held) {
        GameCanvas.currentKey = 256;
        GameCanvas.keysPressed = 256;
        frames(1);
        GameCanvas.keysPressed = 0;
        frames(held);
        GameCanvas.currentKey = 0;
        frames(1);
    }

    // Scenario 1 is won by reaching two home goals before two away, scenario 4 by a lead at the end
    @Test
    public void aScenarioIsWonAtOnceByItsGoalsAndByALeadOnlyWhenItsMatchEnds() throws Exception {
        GameCanvasTest.set("auxLoaded", true, "fixtureIndex", 0, "stageOutcome", 0, "rewardState", 0);
        try {
            home.goals = 1;
            away.goals = 1;
            GameCanvas.checkScenarioGoal();
            assertEquals("not yet", 0, GameCanvas.rewardState);
            home.goals = 2;
            GameCanvas.checkScenarioGoal();
            assertEquals("won", 1, GameCanvas.rewardState);
            assertTrue("at once", GameCanvas.checkReward());
            away.goals = 2;
            GameCanvas.checkScenarioGoal();
            assertEquals("the away limit counts first", -1, GameCanvas.rewardState);
            // Not reaching its goals by the end of the second half fails it
            GameCanvasTest.set("stageOutcome", 0, "period", 2);
            GameCanvas.endScenarioPeriod();
            assertEquals("failed at the whistle", -1, GameCanvas.rewardState);

            GameCanvasTest.set("fixtureIndex", 3, "stageOutcome", 0, "period", 1);
            away.goals = 0;
            home.goals = 1;
            GameCanvas.checkScenarioGoal();
            assertEquals("ahead", 1, GameCanvas.rewardState);
            assertTrue("a lead can still be lost", !GameCanvas.checkReward());
            GameCanvas.endScenarioPeriod();
            Match.triggerEvent(9, 0, 0, 0);
            frames(140);
            assertEquals("half time goes on to the second half", 2, get("period"));
            GameCanvas.endScenarioPeriod();
            Match.triggerEvent(9, 1, 0, 0);
            frames(140);
            assertEquals("won at the end: its last moments replay, then the result", "2 107", get("screenMode") + " " + get("currentState"));
        } finally {
            GameCanvas.auxLoaded = false;
        }
    }

    @Test
    public void extraTimeThenAShootOutDecideADrawnMatch() throws Exception {
        Match.extraTime = true;
        Match.penalties = true;
        GameCanvasTest.set("period", 2);
        for (int period = 3; period <= 4; period++) {
            Match.triggerEvent(9, 0, 0, 0);
            frames(140);
            assertEquals("extra time", period, get("period"));
            assertEquals("kicks off", 2, Match.state);
            Match.state = 0;
        }
        Match.triggerEvent(9, 0, 0, 0);
        frames(140);
        assertEquals("shoot-out", 99, get("period"));
        // Kicks in turn until a side is ahead by more than the other can still score; the user
        // aims his side's kicks at the middle and shoots with some power
        for (int kick = 0; kick < 40 && Match.state == 8; kick++) {
            assertEquals("in turn", kick % 2 == 0 ? home : away, Match.setPieceTaker.team);
            assertEquals("at the goal at +x", true, Match.setPieceTaker.team.flipped);
            for (int i = 0; i < 200 && Match.state == 8 && Match.subState != 1 && Match.shotCount == kick; i++) {
                frames(1);
            }
            if (Match.subState == 1) {
                press(0);
                press(8);
            }
            for (int i = 0; i < 200 && Match.state == 8 && Match.shotCount == kick; i++) {
                frames(1);
            }
        }
        assertEquals("decided", 9, Match.state);
        assertTrue("a winner " + home.goals + ":" + away.goals, home.goals != away.goals);
        int kicks = Match.shotCount;
        assertTrue(kicks + " kicks", kicks >= 6);
        byte[] log = (byte[]) get("goalLog");
        assertEquals("each scored kick logged", home.goals + away.goals, get("eventCount"));
        assertEquals("as a penalty", -1, log[3]);
        boolean[] grid = Match.shotResults;
        int scored = 0;
        for (int k = 0; k < Math.min(kicks, 10); k++) {
            scored += grid[k] ? 1 : 0;
        }
        assertEquals("the grid", Math.min(kicks, 10) == kicks ? home.goals + away.goals : scored, scored);
        frames(140);
        assertEquals("the result", 106, get("nextState"));
        Footballer keeper = (home.goals > away.goals ? home : away).keeper;
        assertTrue("the winners' keeper rated up", keeper.rating >= 7);
    }

    // The user presses 5 in front of the owner until one of his tackles comes off
    static void tackle(Footballer user, Footballer owner) {
        for (int i = 0; i < 40 && Match.state == 0; i++) {
            user.x = owner.x + 1536;
            user.y = owner.y;
            Footballer.ownerTicks = 0;
            press(0);
        }
    }

    @Test
    public void aFoulGivesAFreeKickOrInTheBoxAPenaltyAndSomeACard() throws Exception {
        Footballer user = home.players[6];
        Footballer owner = away.players[9];
        // The user's rash tackles on a good dribbler are fouls
        GameCanvas.playerData[(21 + 9) * 20 + 9] = 120;
        GameCanvas.playerData[6 * 20 + 13] = 0;
        int cards = 0;
        for (int foul = 0; foul < 60 && user.status == 0; foul++) {
            Match.state = 0;
            owner.x = -40000;
            owner.y = 0;
            Actor.placeAt(owner.x, owner.y);
            Footballer.gain(owner);
            Footballer.controlled = user;
            user.x = owner.x + 1536;
            user.y = owner.y;
            tackle(user, owner);
            assertEquals("a free kick", 7, Match.state);
            assertEquals("to the fouled side", away, Match.setPieceTeam == 1 ? away : home);
            assertEquals(user, Match.eventPlayer);
            cards = ((short[][]) get("matchStats"))[0][6];
        }
        assertTrue("booked, then sent off after " + cards + " cards", user.status == 1 && user.cards == 2);
        assertTrue("out of the next match", home.unavailable[6]);
        // The same in his box is a penalty, from its spot
        teams();
        GameCanvas.playerData[(21 + 9) * 20 + 9] = 120;
        GameCanvas.playerData[6 * 20 + 13] = 0;
        user = home.players[6];
        owner = away.players[9];
        owner.x = GOAL_LINE - 20000;
        owner.y = 0;
        Actor.placeAt(owner.x, owner.y);
        Footballer.gain(owner);
        Footballer.controlled = user;
        user.x = owner.x + 1536;
        tackle(user, owner);
        assertEquals("a penalty", 8, Match.state);
        assertEquals("on the spot", "103936,0", Actor.ball.x + "," + Actor.ball.y);
    }

    @Test
    public void aPassToAPlayerBeyondTheDefendersIsOffsideWhenOffsideIsOn() throws Exception {
        for (boolean offside : new boolean[] {true, false}) {
            teams();
            Match.offside = offside;
            Footballer passer = home.players[6];
            Footballer forward = home.players[9];
            passer.x = -60000;
            passer.y = 0;
            forward.x = -100000;
            forward.y = 4000;
            Footballer.gain(passer);
            Actor.ball.postUpdate();
            Footballer.pass(passer, forward, -1, 0);
            for (int i = 0; i < 80 && Match.state == 0 && Footballer.ballOwner == null; i++) {
                frames(1);
            }
            assertEquals(offside ? "a free kick to the defenders" : "played on", offside ? 6 : 0, Match.state);
            assertEquals(offside ? away : home, offside ? Match.setPieceTaker.team : Footballer.ballOwner.team);
        }
    }

    @Test
    public void substitutionsAreMadeAtTheNextStoppageCountedAndLimited() throws Exception {
        GameCanvasTest.set("period", 1);
        Footballer.controlled = home.players[9];
        String[] names = GameCanvas.playerNames[0];
        names[13] = "P13";
        // Paired in the lineup of the pause menu; the next throw-in opens it, and leaving it makes
        // the substitution and then the throw-in
        GameCanvas.inGame = true;
        GameCanvas.moveCard(0, 9, 13);
        GameCanvas.inGame = false;
        Match.triggerEvent(3, 1, 1000, Footballer.TOUCHLINE);
        assertEquals("the lineup", "2 51 3", get("screenMode") + " " + get("currentState") + " " + Match.pendingCode);
        Match.resumeEvent(Match.pendingCode, Match.pendingTeam, Match.pendingX, Match.pendingY);
        assertEquals("the throw-in", 3, Match.state);
        assertEquals("one of three used", 2, GameCanvas.substitutesLeft[0]);
        assertEquals("the substitute in the slot", "P13", names[9]);
        assertEquals("logged", "13 9", GameCanvas.substitutions[0] + " " + GameCanvas.substitutions[3]);
        assertEquals("comes on at the halfway line", "0,-86016", home.players[9].x + "," + home.players[9].y);
        // Three at the most
        GameCanvas.moveCard(0, 8, 14);
        Match.substitute(0);
        GameCanvas.moveCard(0, 7, 15);
        Match.substitute(0);
        GameCanvas.moveCard(0, 6, 16);
        assertEquals("no fourth", false, Match.lined(0));
        assertEquals(0, GameCanvas.substitutesLeft[0]);
        // After the hour the computer's side replaces its most tired player at a stoppage
        GameCanvasTest.set("minutes", 70, "screenMode", 4);
        away.players[4].fatigue = 60;
        Match.triggerEvent(4, 1, 119808, 10240);
        assertEquals("the computer's first", 2, GameCanvas.substitutesLeft[1]);
        assertEquals("the tired one", 4, GameCanvas.substitutions[9]);
    }

    @Test
    public void losingTheBallHandsTheUserThePlayerNearestIt() throws Exception {
        Footballer.gain(home.players[6]);
        Footballer opponent = away.players[7];
        Actor.placeAt(opponent.x, opponent.y);
        Footballer.gain(opponent);
        Footballer user = Footballer.controlled;
        assertEquals(home, user.team);
        for (int k = 1; k < 11; k++) {
            Footballer player = home.players[k];
            assertTrue("slot " + k + " is no nearer", Math.hypot(player.x - opponent.x, player.y - opponent.y)
                    >= Math.hypot(user.x - opponent.x, user.y - opponent.y) * 0.9);
        }
    }
}
