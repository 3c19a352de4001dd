/*
 * Each piece keeps its own square and captured flag, and it draws one sheet cell centred on its
 * actor position. setSquare turns a column and rank into stage coordinates. moveTo either jumps
 * there or slides over 0.3 seconds, then notifies the listener. setCapturedIndex switches the
 * piece to the small sheet in a captured row. The host TextEngine decides whether the board is
 * mirrored and how square indices are mapped.
 */
package app.arabic;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Piece actor, on a square of the board or in its side's captured row. Each sheet holds one cell
 * per piece: six columns in PieceKind order, white pieces in the top row and black ones below.
 * The big sheet is drawn on the board, the small one in the captured rows.
 */
public class PieceView extends Actor {

	public interface PieceListener {
		/**
		 * Called once the piece stands on its new square, after the move animation or at once.
		 */
		void onBoardChanged();
	}

	private final TextEngine host;
	private final PieceKind kind;
	private final Side side;
	private final Texture bigSheet;
	private final Texture smallSheet;
	private final PieceListener listener;
	/**
	 * Stays null until setSquare first runs, and getSquareIndex needs it set.
	 */
	private Column column;
	private int rank;
	/**
	 * Once setCapturedIndex sets it, nothing clears it, so the piece keeps drawing from the small
	 * sheet.
	 */
	private boolean captured = false;

	public PieceView(TextEngine host, Viewport viewport, PieceKind kind, Side side, int state,
					 Texture bigSheet, Texture smallSheet, PieceListener listener) {
		this.host = host;
		this.kind = kind;
		this.side = side;
		this.bigSheet = bigSheet;
		this.smallSheet = smallSheet;
		this.listener = listener;
	}

	/**
	 * Rank 1 is the bottom row of the drawn board; each step is 62.5 units, as in SquareView.
	 */
	public void setSquare(Column column, int rank) {
		this.column = column;
		this.rank = rank;
		// The coordinates are cell centres, which fits draw centring the sprite. For example,
		// column E (4) and rank 2 give x = 301.25 and y = 323.75.
		setPosition(column.getValue() * 62.5f + 51.25f, (rank - 1) * 62.5f + 261.25f);
	}

	public boolean isAt(Column column, int rank) {
		return this.column == column && this.rank == rank;
	}

	public Side getSide() {
		return side;
	}

	/**
	 * White king..pawn are 1..6 and black 7..12, the codes of ChessScreen.pieceCode and Board.
	 */
	public int getCode() {
		return kind.ordinal() + (side == Side.White ? 1 : 7);
	}

	/**
	 * The model's index of the square: a FlippedBoard counts its rows from rank 1, the other
	 * screen from rank 8.
	 */
	public int getSquareIndex() {
		// For example, rank 8 becomes row 7 on a FlippedBoard and row 0 otherwise.
		return host.mirrorIndex(column.getValue(), host instanceof FlippedBoard ? rank - 1 : 8 - rank);
	}

	/**
	 * Moves the piece to slot index of its side's captured row: below the board for the pieces
	 * that the side shown at the bottom took, above it for the others.
	 */
	public void setCapturedIndex(int index) {
		captured = true;
		// Without mirroring, black's row goes below the board and white's above; mirroring swaps
		// them.
		boolean bottom = (side == Side.Black) != host.isMirrored();
		// Slots step by one small cell, a sixth of the sheet's width.
		setPosition(40 + index * smallSheet.getWidth() / 6f, bottom ? 207 : 753);
	}

	public void moveTo(Column column, int rank, boolean immediate) {
		// setSquare jumps straight to the target, so the old position is saved here and restored
		// for the slide.
		float fromX = getX(), fromY = getY();
		setSquare(column, rank);
		if (immediate) {
			// An immediate move notifies synchronously, before moveTo returns.
			listener.onBoardChanged();
			return;
		}
		float toX = getX(), toY = getY();
		setPosition(fromX, fromY);
		// The listener runs only once the slide action completes.
		addAction(Actions.sequence(Actions.moveTo(toX, toY, 0.3f), Actions.run(new Runnable() {
			@Override
			public void run() {
				listener.onBoardChanged();
			}
		})));
	}

	public boolean isAnimating() {
		// With render-on-demand off, a piece always reports that it is animating. Otherwise it
		// does so only while an action is pending.
		return !host.getRenderOnDemand() || getActions().size > 0;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Texture sheet = captured ? smallSheet : bigSheet;
		int w = sheet.getWidth() / 6, h = sheet.getHeight() / 2;
		// Integer division gives the cell size; for example, a 600×200 sheet has 100×100 cells. A
		// source y of 0 picks the top row.
		batch.draw(sheet, getX() - w / 2f, getY() - h / 2f, kind.ordinal() * w, side == Side.White ? 0 : h, w, h);
	}
}
