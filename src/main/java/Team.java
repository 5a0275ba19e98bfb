/**
 * One side of a match: its players, formation and score.
 */
public final class Team {
    public Team(int index) {
        this.index = index;
        players = new Footballer[21];
        for (int slot = 0; slot < players.length; slot++) {
            players[slot] = new Footballer(this, slot);
        }
        unavailable = new boolean[players.length];
        // The bench's ten slots, 11 to 20
        reserve = new int[10];
        benchFatigue = new int[10];
        for (int k = 0; k < 10; k++) {
            reserve[k] = 11 + k;
        }
    }

    public boolean[] unavailable;
    public Footballer[] players;
    public int[] benchFatigue;
    public int attack;
    public boolean flipped;
    public int gauge;
    public int control;
    public int goals;
    // The players on the pitch in the quarter zone of its length
    public int countInZone(int zone) {
        int count = 0;
        for (int k = 0; k < 11; k++) {
            if (players[k].status == 0 && players[k].zone == zone) {
                count++;
            }
        }
        return count;
    }
    public int defence;
    public int index;
    // Whether the player in slot stands on the spot he runs to
    public boolean isReady(int slot) {
        Footballer player = players[slot];
        return GameCanvas.approxHypot(player.spotX - player.x, player.spotY - player.y) < 1024;
    }
    public Footballer keeper;
    /**
     * Takes formation record formation of /f7 (Footballer.reset reads each slot's spots) and names
     * it by its lines, as 4-4-2.
     */
    public void setFormation(int formation) {
        this.formation = formation;
        int[] lines = new int[4];
        for (int slot = 0; slot < 11; slot++) {
            players[slot].reset();
            lines[players[slot].position & 3]++;
        }
        GameCanvas.formationNames[index] = new StringBuffer().append(lines[1]).append('-').append(lines[2]).append('-')
                .append(lines[3]).toString();
    }
    public int playerId;
    public int formation;
    public int[] reserve;
    // No player is picked out: -1
    public int selection = -1;
    public int target;
    public int turn;
    /**
     * Picks target, the player who goes for the ball in open play when the team has not got it:
     * the nearest one whose formation reaches that far, else the nearest. The keeper and the
     * user's player are left to themselves.
     */
    public void updateTactics() {
        // The zones that the debug radar outlines
        for (int slot = 0; GameCanvas.debugMode && slot < 11; slot++) {
            players[slot].zone(Match.zoneTable[index], slot * 4);
        }
        target = -1;
        Footballer owner = Footballer.ballOwner;
        if (Match.state != 0 || owner != null && owner.team == this) {
            return;
        }
        Actor ball = Actor.ball;
        int best = Integer.MAX_VALUE;
        for (int slot = 1; slot < 11; slot++) {
            Footballer player = players[slot];
            int distance = GameCanvas.approxHypot(player.x - ball.x - ball.vx * 4, player.y - ball.y - ball.vy * 4);
            if (!player.covers(ball.x, ball.y)) {
                distance += 1 << 20;
            }
            if (player.status == 0 && player != Footballer.controlled && distance < best) {
                best = distance;
                target = slot;
            }
        }
    }
}
