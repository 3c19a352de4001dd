/*
 * Builds the moves for the side to move in two passes. generateMoves scans all 64 squares and
 * hands each of the mover's pieces to pawn, step, sliding or castling code, which all append to
 * one MoveList. removeIllegal then plays every candidate and compacts the list to the moves that
 * leave the mover out of check. isCheckOrEnd works from that final count.
 */
package chess;

/**
 * Move generation for the side to move: generateMoves gives the moves that follow the pieces'
 * paths (pseudo-legal), and removeIllegal keeps only those that leave the own king safe.
 */
public class MoveGenerator {
    /**
     * The first four steps are straight, the last four diagonal.
     */
    static final int[][] KING_STEPS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
    static final int[][] KNIGHT_STEPS = {{1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2}};

    /**
     * The array has room for 256 moves. Only the first count entries are valid, and removeIllegal
     * lowers count in place.
     */
    public static class MoveList {
        public int count;
        public Move[] moves = new Move[256];

        void add(int from, int to, int promotion) {
            moves[count++] = new Move(from, to, promotion);
        }
    }

    public MoveList generateMoves(Board b) {
        MoveList list = new MoveList();
        for (int square = 0; square < 64; square++) {
            int code = b.squares[square], kind = Board.kind(code), file = square % 8, rank = square / 8;
            if (code == 0 || PieceColors.isWhite(code) != b.whiteToMove) continue;
            if (kind == Board.PAWN) {
                addPawnMoves(b, square, list);
            } else if (kind == Board.KNIGHT || kind == Board.KING) {
                // King and knight take a single step per entry and never slide; only the king also
                // gets castling moves.
                for (int[] step : kind == Board.KING ? KING_STEPS : KNIGHT_STEPS)
                    addIfFree(b, square, file + step[0], rank + step[1], list);
                if (kind == Board.KING) addCastlings(b, square, list);
            } else {
                // Every other kind slides. Bishops use directions 4..7 (diagonal), rooks use 0..3
                // (straight), and queens use all eight.
                for (int i = kind == Board.BISHOP ? 4 : 0; i < (kind == Board.ROOK ? 4 : 8); i++) {
                    int x = file + KING_STEPS[i][0], y = rank + KING_STEPS[i][1];
                    // The ray goes on while the square was added and is empty. A capture is added
                    // and then ends the ray, and an own piece or the board edge ends it with no
                    // move. Example: a rook on a1 with its own pawn on a2 gets b1..h1 along {1,0}
                    // and nothing along {0,1}.
                    while (addIfFree(b, square, x, y, list) && b.at(x, y) == 0) {
                        x += KING_STEPS[i][0];
                        y += KING_STEPS[i][1];
                    }
                }
            }
        }
        return list;
    }

    /**
     * Adds the move to (x, y) when that square is on the board and holds no piece of the mover.
     */
    private static boolean addIfFree(Board b, int from, int x, int y, MoveList list) {
        int code = b.at(x, y);
        // A false return also tells the sliding loop to stop its ray.
        if (code < 0 || code != 0 && PieceColors.isWhite(code) == b.whiteToMove) return false;
        list.add(from, x + 8 * y, 0);
        return true;
    }

    private static void addPawnMoves(Board b, int from, MoveList list) {
        int file = from % 8, rank = from / 8, step = b.whiteToMove ? 1 : -1;
        if (b.at(file, rank + step) == 0) {
            addPawnMove(from, from + 8 * step, list);
            // The double step sits under the single-step test, so both squares must be empty. It
            // starts from rank index 1 for White or 6 for Black, and it can never reach a
            // promotion rank, so it skips addPawnMove.
            if (rank == (b.whiteToMove ? 1 : 6) && b.at(file, rank + 2 * step) == 0) list.add(from, from + 16 * step, 0);
        }
        // Only the two diagonal files are visited. An off-board file gives a negative code, which
        // passes neither the capture test nor the en-passant test.
        for (int x = file - 1; x <= file + 1; x += 2) {
            int code = b.at(x, rank + step), to = x + 8 * (rank + step);
            // A capture needs an enemy piece on the target. An empty target counts only when it
            // equals epSquare (en passant).
            if (code > 0 && PieceColors.isWhite(code) != b.whiteToMove || code == 0 && to == b.epSquare)
                addPawnMove(from, to, list);
        }
    }

    private static void addPawnMove(int from, int to, MoveList list) {
        // Targets 8..55 lie between the first and last ranks. Any other target is a promotion and
        // yields one move for each code from Board.QUEEN up to Board.KNIGHT.
        if (to >= 8 && to < 56) list.add(from, to, 0);
        else for (int piece = Board.QUEEN; piece <= Board.KNIGHT; piece++) list.add(from, to, piece);
    }

    /**
     * Castling needs the right, the rook in its corner, empty squares between, and a king that
     * is not in check and does not pass an attacked square; removeIllegal checks the target square.
     */
    private static void addCastlings(Board b, int from, MoveList list) {
        boolean white = b.whiteToMove;
        // base is a1 (0) or a8 (56). Black codes sit six above the white ones, so the black rook
        // is Board.ROOK + 6.
        int base = white ? 0 : 56, rook = Board.ROOK + (white ? 0 : 6);
        // The king must stand on its home square base + 4 and must not be attacked by the other
        // side.
        if (from != base + 4 || b.isAttacked(from, !white)) return;
        // Bit 1 (White) or bit 4 (Black) allows the king side. It also needs the rook on h, f and
        // g empty, and f not attacked. The king lands on g, which is 6 for White.
        if ((b.castling & (white ? 1 : 4)) != 0 && b.squares[base + 7] == rook && b.squares[base + 5] == 0
                && b.squares[base + 6] == 0 && !b.isAttacked(base + 5, !white))
            list.add(from, base + 6, 0);
        // Bit 2 or bit 8 allows the queen side. Squares b, c and d must be empty, but only d is
        // tested for attack before the king lands on c (base + 2).
        if ((b.castling & (white ? 2 : 8)) != 0 && b.squares[base] == rook && b.squares[base + 1] == 0
                && b.squares[base + 2] == 0 && b.squares[base + 3] == 0 && !b.isAttacked(base + 3, !white))
            list.add(from, base + 2, 0);
    }

    /**
     * Drops the moves of the list that leave the mover's king in check.
     */
    public static void removeIllegal(Board b, MoveList list) {
        // kept never passes i, so the moves that survive keep their order and only overwrite slots
        // already examined.
        int kept = 0;
        for (int i = 0; i < list.count; i++)
            if (!b.play(list.moves[i]).inCheck(b.whiteToMove)) list.moves[kept++] = list.moves[i];
        list.count = kept;
    }

    /**
     * True when the side to move is in check or has no legal move left (legal is its count of
     * legal moves); ChessGameScreen sounds the check on it.
     */
    public static boolean isCheckOrEnd(Board b, int legal) {
        // A count of zero covers both checkmate and stalemate. legal must be the count after
        // removeIllegal.
        return legal == 0 || b.inCheck(b.whiteToMove);
    }
}
