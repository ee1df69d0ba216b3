import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Keeps the five best entries of each table, highest first value first, in a record store of
 * its own ("highScores" + table, record 1, through Minigolf3D.readRecord and writeRecord), so they
 * last between runs.
 */
final class HighScores {
    static final int SIZE = 5;

    /**
     * Enters values below every entry whose first value is at least as high and returns that
     * 1-based rank; a rank above SIZE (6) means the values did not enter. The data object is not
     * kept.
     */
    final int submit(int table, int[] values, Object data) {
        int[][] rows = get(table);
        int rank = 1;
        while (rank <= rows.length && rows[rank - 1][0] >= values[0]) {
            rank++;
        }
        if (rank <= SIZE) {
            int[][] kept = new int[Math.min(rows.length + 1, SIZE)][];
            for (int i = 0, j = 0; i < kept.length; i++) {
                kept[i] = i == rank - 1 ? values : rows[j++];
            }
            save(table, kept);
        }
        return rank;
    }

    /**
     * The entries of a table, best first; none when its store is missing or unreadable.
     */
    final int[][] get(int table) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(Minigolf3D.readRecord("highScores" + table)));
            int[][] rows = new int[in.readByte()][];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = new int[in.readByte()];
                for (int j = 0; j < rows[i].length; j++) {
                    rows[i][j] = in.readInt();
                }
            }
            return rows;
        } catch (Exception e) {
            return new int[0][];
        }
    }

    private void save(int table, int[][] rows) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(rows.length);
            for (int i = 0; i < rows.length; i++) {
                out.writeByte(rows[i].length);
                for (int j = 0; j < rows[i].length; j++) {
                    out.writeInt(rows[i][j]);
                }
            }
            Minigolf3D.writeRecord("highScores" + table, bytes.toByteArray());
        } catch (Exception e) {
        }
    }
}
