/*
 * Converts between Board and text. parseFen and toFen read and write all six FEN fields, and
 * squareName and indexOf map names to Board indices and back. toSan derives a move's text from the
 * legal moves of the position. parseSanMove builds the SAN of every legal move and returns the
 * first one that equals the input after both are normalised.
 */
package chess;

/**
 * Text forms: FEN positions, square names ("e2"), coordinate moves ("e2e4", "e7e8q") and standard
 * algebraic notation (SAN, "Nf3", "exd6", "e8=Q+", "O-O").
 */
public class FenUtil {
    public static final String START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";
    /**
     * Index + 1 is the piece code; for example, 'r' at index 8 gives code 9.
     */
    private static final String PIECES = "KQRBNPkqrbnp";

    public static Board parseFen(String fen) throws FenParseException {
        // Null or blank input yields too few fields and is rejected. Only placement and side are
        // required, and the other fields default.
        String[] fields = fen == null ? new String[0] : fen.trim().split("\\s+");
        if (fields.length < 2 || !fields[1].matches("[wb]")) throw new FenParseException("Not a FEN position: " + fen);
        Board b = new Board();
        int file = 0, rank = 7;
        for (char c : fields[0].toCharArray()) {
            // A '/' is accepted only after a full rank of eight files, and never after the last
            // rank.
            if (c == '/' && file == 8 && rank > 0) {
                file = 0;
                rank--;
            } else if (c >= '1' && c <= '8' && file + c - '0' <= 8) {
                file += c - '0';
            } else if (PIECES.indexOf(c) >= 0 && file < 8) {
                // Placement starts at rank index 7 and moves rightwards, so the first letter lands
                // on 56, which is a8.
                b.squares[file++ + 8 * rank] = PIECES.indexOf(c) + 1;
            } else {
                throw new FenParseException("Bad piece placement: " + fen);
            }
        }
        // Accepts only a full last rank, which rejects both short and extra ranks.
        if (file != 8 || rank != 0) throw new FenParseException("Bad piece placement: " + fen);
        b.whiteToMove = fields[1].equals("w");
        // The bits follow Board.castling's KQkq order, and other letters are ignored.
        for (int i = 0; i < 4 && fields.length > 2; i++)
            if (fields[2].indexOf("KQkq".charAt(i)) >= 0) b.castling |= 1 << i;
        try {
            // NumberFormatException extends IllegalArgumentException, so one catch covers both
            // indexOf and parseInt.
            b.epSquare = fields.length > 3 && !fields[3].equals("-") ? indexOf(fields[3]) : -1;
            b.halfMoves = fields.length > 4 ? Integer.parseInt(fields[4]) : 0;
            b.fullMoves = fields.length > 5 ? Integer.parseInt(fields[5]) : 1;
        } catch (IllegalArgumentException e) {
            throw new FenParseException("Bad FEN field: " + fen);
        }
        return b;
    }

    public static String toFen(Board b) {
        StringBuilder fen = new StringBuilder();
        // Writes ranks from 8 down to 1, with each run of empty squares as one digit.
        for (int rank = 7; rank >= 0; rank--) {
            int empty = 0;
            for (int file = 0; file < 8; file++) {
                int code = b.at(file, rank);
                if (code == 0) {
                    empty++;
                    continue;
                }
                if (empty > 0) fen.append(empty);
                empty = 0;
                fen.append(PIECES.charAt(code - 1));
            }
            if (empty > 0) fen.append(empty);
            if (rank > 0) fen.append('/');
        }
        String castling = "";
        for (int i = 0; i < 4; i++)
            if ((b.castling & 1 << i) != 0) castling += "KQkq".charAt(i);
        return fen + (b.whiteToMove ? " w " : " b ") + (castling.isEmpty() ? "-" : castling) + " "
                + (b.epSquare < 0 ? "-" : squareName(b.epSquare)) + " " + b.halfMoves + " " + b.fullMoves;
    }

    public static String squareName(int square) {
        // For example, 12 gives "e2".
        return "" + (char) ('a' + square % 8) + (square / 8 + 1);
    }

    public static int indexOf(String name) {
        if (name == null || !name.matches("[a-h][1-8]")) throw new IllegalArgumentException("Not a square: " + name);
        // For example, "e2" gives 4 + 8 * 1 = 12.
        return name.charAt(0) - 'a' + 8 * (name.charAt(1) - '1');
    }

    /**
     * "e2e4", with a fifth letter q, r, b or n for a promotion.
     */
    public static Move parseMove(String move) {
        // 'q' is at index 1, and 1 + 1 = QUEEN. A letter not in the string gives -1 + 1 = 0,
        // meaning no promotion.
        int promotion = move.length() > 4 ? "kqrbn".indexOf(Character.toLowerCase(move.charAt(4))) + 1 : 0;
        // A string shorter than four characters throws from substring, and a bad square throws
        // from indexOf.
        return new Move(indexOf(move.substring(0, 2)), indexOf(move.substring(2, 4)), promotion);
    }

    /**
     * The SAN of a legal move of the side to move.
     */
    public static String toSan(Board b, Move m) {
        int kind = Board.kind(b.pieceAt(m.from));
        String san;
        // Castling is recognised as a king moving two files.
        if (kind == Board.KING && Math.abs(m.to - m.from) == 2) {
            san = m.to > m.from ? "O-O" : "O-O-O";
        } else {
            // A pawn that changes file captures even onto an empty square, which covers en
            // passant.
            boolean capture = b.pieceAt(m.to) != 0 || kind == Board.PAWN && m.to % 8 != m.from % 8;
            // Pawn captures start with the origin file ("exd5") and quiet pawn moves with nothing.
            // Other pieces start with their upper-case letter.
            san = kind == Board.PAWN ? capture ? squareName(m.from).substring(0, 1) : "" : PIECES.substring(kind - 1, kind);
            // Another piece of the same kind that can reach the target asks for the file, the
            // rank or both of the moving one.
            boolean other = false, sameFile = false, sameRank = false;
            MoveGenerator.MoveList list = b.legalMoves();
            // Pawns skip the search, because their origin file is already written on captures.
            for (int i = 0; i < list.count && kind != Board.PAWN; i++) {
                Move o = list.moves[i];
                if (o.to == m.to && o.from != m.from && b.pieceAt(o.from) == b.pieceAt(m.from)) {
                    other = true;
                    sameFile |= o.from % 8 == m.from % 8;
                    sameRank |= o.from / 8 == m.from / 8;
                }
            }
            String from = squareName(m.from);
            // The file is written when it tells the pieces apart, otherwise the rank, otherwise
            // both. For example, knights on b1 and b5 both reaching c3 give "N1c3".
            if (other) san += !sameFile ? from.substring(0, 1) : !sameRank ? from.substring(1) : from;
            san += (capture ? "x" : "") + squareName(m.to);
            // Written as an upper-case letter whatever the colour, because kind maps the code back
            // to white.
            if (m.promotion != 0) san += "=" + PIECES.charAt(Board.kind(m.promotion) - 1);
        }
        Board next = b.play(m);
        // The check mark needs the position after the move: "#" when the checked side has no legal
        // reply, else "+".
        if (next.inCheck(next.whiteToMove)) san += next.legalMoves().count == 0 ? "#" : "+";
        return san;
    }

    /**
     * The legal move that a SAN string names; check marks, "=" and "0-0" for "O-O" are accepted.
     */
    public static Move parseSanMove(Board b, String san) {
        MoveGenerator.MoveList list = b.legalMoves();
        for (int i = 0; i < list.count; i++)
            if (plain(toSan(b, list.moves[i])).equals(plain(san))) return list.moves[i];
        // Also thrown for malformed input that matches no move.
        throw new IllegalArgumentException("Not a legal move: " + san);
    }

    private static String plain(String san) {
        // '0' has no other use in SAN, so turning it into 'O' only changes castling.
        return san.trim().replace('0', 'O').replaceAll("[+#!?=]", "");
    }
}
