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
        GameCanvas.spriteCount = in.readByte();
        GameCanvas.formationData = new byte[GameCanvas.spriteCount * 67];
        in.readFully(GameCanvas.formationData);
        // Every stat 71, and the shirt at byte 15 numbered as the slot; recordGoal finds home's
        // scorer by his name's reference
        for (int i = 0; i < GameCanvas.playerData.length; i++) {
            GameCanvas.playerData[i] = (byte) (i % 20 == 15 ? i / 20 % 21 : 71);
        }
        for (int slot = 0; slot < 11; slot++) {
            GameCanvas.unitNames[slot] = GameCanvas.playerNames[0][slot] = new String("P" + slot);
        }
        Match.teams = new Team[] {home = Match.home = new Team(0), away = Match.away = new Team(1)};
        Actor.ball = new Actor();
        for (Team team : Match.teams) {
            team.setFormation(0);
            team.keeper = team.players[0];
            team.players[0].isKeeper = 1;
        }
        home.flipped = false;
        away.flipped = true;
        home.goals = 0;
        away.goals = 0;
        Match.userSide = 0;
        Match.side = 0;
        Match.transitioning = false;
        // The clock's image is drawn by the match screen, not here
        GameCanvasTest.set("boardBuffer", new byte[600], "eventCount", 0, "animFrames", new short[2][12], "period", 1, "minutes", 12,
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
        byte[] log = (byte[]) get("boardBuffer");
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
        short[][] stats = (short[][]) get("animFrames");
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
        assertEquals("shots, on target", 1, ((short[][]) get("animFrames"))[0][0]);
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
