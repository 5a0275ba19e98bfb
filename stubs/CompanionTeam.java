/*
 * Stand-in for the companion application, another suite on the phone, that hands its team to
 * the game through the shared record store "DataForRF". It is no part of the game: run it in
 * MicroEmulator (./run.sh CompanionTeam), which keeps one folder of stores for both, and the
 * game's next start offers the team as its custom team (team 198, in the random draw).
 *
 * Record 1 is laid out as the game reads it: the name's length and the name from 0, a 3-letter
 * code at 21, the kits' colour nibbles at 24..27 (high home, low away), the team's two ratings
 * at 28, its formation at 30, then 30 members of 39 bytes from 140: an id at +1..2 (0xFFFF for
 * none), the stats at +3..8, the role at +14, and the name's length at +19 with the name after.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class CompanionTeam extends MIDlet implements CommandListener {
    // Keeper, defenders, midfielders and forwards (0, 1, 2, 4) as the shirts go
    private static final byte[] ROLES = {0, 1, 1, 1, 1, 2, 2, 2, 2, 4, 4, 0, 1, 1, 2, 2, 2, 4, 4, 1, 2};
    private final TextField name = new TextField("Team", "Custom", 19, TextField.ANY);
    private final TextField code = new TextField("Code", "CUS", 3, TextField.ANY);
    private final TextField members = new TextField("Players (11-30)", "18", 2, TextField.NUMERIC);

    protected void startApp() {
        Form form = new Form("Custom team");
        form.append(name);
        form.append(code);
        form.append(members);
        form.addCommand(new Command("Save", Command.OK, 1));
        form.setCommandListener(this);
        Display.getDisplay(this).setCurrent(form);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void commandAction(Command command, Displayable displayable) {
        try {
            write(name.getString(), code.getString(), Integer.parseInt(members.getString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDestroyed();
    }

    // Writes the team; its members are numbered after its code, with stats that vary by shirt
    public static void write(String team, String teamCode, int count) throws Exception {
        byte[] record = new byte[1310];
        put(record, 0, team);
        for (int i = 0; i < 3; i++) {
            record[21 + i] = (byte) (i < teamCode.length() ? teamCode.charAt(i) : ' ');
        }
        record[24] = 0x39;
        record[25] = 0x39;
        record[26] = 0x17;
        record[27] = 0x17;
        record[28] = 80;
        for (int m = 0; m < 30; m++) {
            int at = 140 + m * 39;
            int id = m < count ? m : 0xFFFF;
            record[at + 1] = (byte) (id >> 8);
            record[at + 2] = (byte) id;
            if (m < count) {
                for (int k = 3; k <= 8; k++) {
                    record[at + k] = (byte) (60 + (m * 7 + k * 5) % 35);
                }
                record[at + 14] = ROLES[m % ROLES.length];
                put(record, at + 19, teamCode + " " + (m + 1));
            }
        }
        RecordStore store = RecordStore.openRecordStore("DataForRF", true);
        if (store.getNumRecords() > 0) {
            store.setRecord(1, record, 0, record.length);
        } else {
            store.addRecord(record, 0, record.length);
        }
        store.closeRecordStore();
    }

    // A length byte, then the characters
    private static void put(byte[] record, int at, String text) {
        record[at] = (byte) text.length();
        for (int i = 0; i < text.length(); i++) {
            record[at + 1 + i] = (byte) text.charAt(i);
        }
    }
}
