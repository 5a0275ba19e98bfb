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
    }

    public boolean[] unavailable;
    public Footballer[] players;
    public int[] benchFatigue;
    public int attack;
    public boolean flipped;
    public int gauge;
    public int control;
    public int goals;
    public int countInZone(int zone) {
        return 0;
    }
    public int defence;
    public int index;
    public boolean isReady(int slot) {
        return false;
    }
    public Footballer keeper;
    public void setFormation(int formation) {
        this.formation = formation;
    }
    public int playerId;
    public int formation;
    public int[] reserve;
    public int selection;
    public int target;
    public int turn;
    public void updateTactics() {
    }
}
