/*
 * Keeps a five-entry high-score list in memory and mirrors it in an RMS record store, one record
 * per entry holding a UTF name and then an int score. The store handle is static and shared.
 * loadRecords reads records 1 to 5 into the arrays and seeds defaults when the store is empty.
 * initDefaults and insertScore rewrite the store by deleting it and adding records in rank order.
 * Because a new store numbers its records from 1, record i holds rank i.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class HighScoreTable {
    private static RecordStore recordStore = null;
    private int recordCount;
    private String lastName;
    private int lastScore;
    /**
     * Six slots, but only the first five are ever written to the store; insertScore can use the
     * sixth to rank an entry below fifth place.
     */
    private String[] names = new String[6];
    private int[] scores = new int[6];
    public static boolean newHighScore = false;
    private static String STORE_NAME = "PlayersRecordStore";

    public HighScoreTable() {
        openStore();
    }

    private static void openStore() {
        try {
            // The store is opened once and created if it is missing, then reused until closeStore
            // sets it back to null.
            if (recordStore == null) {
                recordStore = RecordStore.openRecordStore(STORE_NAME, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Exception in isOpenPlayerHighScoreRMS()");
        }

    }

    public final int getFifthScore() {
        // Returns the score to beat only when exactly five records were loaded; otherwise it
        // returns 0, so any score qualifies.
        return this.recordCount == 5 ? this.scores[4] : 0;
    }

    public final void initDefaults() {
        this.names[0] = "Alex";
        this.names[1] = "Maria";
        this.names[2] = "Chris";
        this.names[3] = "Dana";
        this.names[4] = "Sam";
        this.scores[0] = 8000;
        this.scores[1] = 7000;
        this.scores[2] = 6000;
        this.scores[3] = 5000;
        this.scores[4] = 4000;

        try {
            // The store is wiped first so that the five default records get ids 1 to 5 in rank
            // order.
            deleteStore();
        } catch (Exception e) {
            System.out.println("Error in record store " + e);
            e.printStackTrace();
        }

        try {
            for(int i = 1; i <= 5; ++i) {
                writeRecord(this.names[i - 1], this.scores[i - 1]);
            }
        } catch (Exception e) {
            System.out.println("ERROR from: updatePlayerRecord()");
            e.printStackTrace();
        }

        // Reloading sets recordCount to 5 from the freshly written store.
        this.loadRecords();
    }

    /**
     * If no store is open, the resulting exception is caught and logged.
     */
    public static void closeStore() {
        try {
            recordStore.closeRecordStore();
            recordStore = null;
        } catch (Exception e) {
            System.out.println("Exception in closePlayerHighScoreRMS " + e.toString());
        }

    }

    private void writeRecord(String name, int score) {
        this.lastName = name;
        this.lastScore = score;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(this.lastName);
            dos.writeInt(this.lastScore);
            dos.flush();
            byte[] recData = baos.toByteArray();
            // addRecord appends a new record, so the order of the calls fixes the rank order.
            recordStore.addRecord(recData, 0, recData.length);
            baos.reset();
            baos.close();
            dos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void loadRecords() {
        try {
            // A fixed 100-byte buffer is wrapped by both streams, so each getRecord refills what
            // dis reads, and bais.reset rewinds to the start for the next record. A record over
            // 100 bytes makes getRecord throw, which ends loading.
            byte[] bytes = new byte[100];
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            DataInputStream dis = new DataInputStream(bais);
            this.recordCount = recordStore.getNumRecords();
            // initDefaults reloads the store itself and sets recordCount to 5, so the loop below
            // then reads the new records.
            if (this.recordCount == 0) {
                this.initDefaults();
            }

            for(int i = 1; i <= this.recordCount && i <= 5; ++i) {
                recordStore.getRecord(i, bytes, 0);
                this.names[i - 1] = dis.readUTF();
                this.scores[i - 1] = dis.readInt();
                bais.reset();
            }

            bais.close();
            dis.close();
        } catch (Exception e) {
            System.out.println("Error in deserializer : " + e.toString());
            e.printStackTrace();
        }

    }

    public final String getName(int i) {
        return this.names[i];
    }

    public final String getScore(int i) {
        return String.valueOf(this.scores[i]);
    }

    public final int getRecordCount() {
        return this.recordCount;
    }

    /**
     * insertAt is a 1-based slot from 1 to 6. For each higher rank i, every slot from i to
     * insertAt is swapped with slot insertAt when its score is less than or equal, so the new
     * entry rises and the others shift down. For example, scores 8000, 7000, 6000, 5000, 4000 with
     * 6500 inserted at 6 become 8000, 7000, 6500, 6000, 5000, and 4000 is left in slot 6.
     */
    public final void insertScore(int insertAt, String name, int score) {
        this.names[insertAt - 1] = name;
        this.scores[insertAt - 1] = score;

        int j;
        for(int i = 1; i < insertAt && i < 6; ++i) {
            if (i == 5 && ScreenManager.loaded && this.scores[i - 1] > score) {
                newHighScore = true;
            }

            for(j = i; j <= insertAt && j <= 6; ++j) {
                if (this.scores[j - 1] <= this.scores[insertAt - 1]) {
                    String temp = this.names[j - 1];
                    this.names[j - 1] = this.names[insertAt - 1];
                    this.names[insertAt - 1] = temp;
                    int tempScore = this.scores[j - 1];
                    this.scores[j - 1] = this.scores[insertAt - 1];
                    this.scores[insertAt - 1] = tempScore;
                }
            }
        }

        if (recordStore != null) {
            // The store is rebuilt from scratch, but only the first min(insertAt, 5) slots are
            // written back.
            deleteStore();
            j = 1;

            try {
                for(; j <= insertAt && j <= 5; ++j) {
                    this.writeRecord(this.names[j - 1], this.scores[j - 1]);
                }

                // The store is closed and reopened after writing.
                closeStore();
                openStore();
            } catch (Exception e) {
                System.out.println("ERROR from: updatePlayerRecord()");
                e.printStackTrace();
            }

        }
    }

    private static void deleteStore() {
        // listRecordStores returns null when the suite owns no stores, and in that case deletion
        // is skipped. The store must be closed before deleteRecordStore, and it is reopened
        // afterwards.
        if (RecordStore.listRecordStores() != null) {
            try {
                closeStore();
                RecordStore.deleteRecordStore(STORE_NAME);
                openStore();
            } catch (Exception e) {
                System.out.println("error in delete player " + e.toString());
                e.printStackTrace();
            }
        }

    }
}
