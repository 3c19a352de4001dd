/*
 * A scene2d actor for one board square that places itself on a 62.5-unit grid from its column and
 * index and keeps a touch hitbox around that point. Other code sets its state with
 * selectIfMatches, markCanMove and markTarget, each acting only on the square that matches the
 * given column and index. draw polls touch input each frame, reports hits to the SquareListener,
 * then paints the selected and highlight overlays. isDirty and isHit let a render-on-demand host
 * repaint only when a square changed or is being touched.
 */
package app.arabic;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.viewport.Viewport;

public class SquareView extends Actor implements Pool.Poolable {
	private final TextEngine base;
	private final Texture selectedImage;
	private final Texture canMoveImage;
	private SquareState state = SquareState.Normal;
	private final SquareListener listener;
	private Rectangle hitbox;
	private final Viewport context;
	private final int row;
	private final Column column;
	private final int index;
	private boolean highlighted = false;
	private boolean canDrag = false;
	private final Texture highlightImage;

	/**
	 * State and highlight seen at the previous isDirty call.
	 */
	private SquareState lastState;
	private boolean lastHighlighted;
	private boolean changed;

	public interface SquareListener {
		void onSelect(Column c, int i);

		void onCanMove(Column c, int i, boolean canDrag);
	}

	public SquareView(TextEngine base, int row, Viewport context, Column column,
					  int index, SquareListener listener, Texture selectedImage,
					  Texture canMoveImage, Texture highlightImage) {
		this.base = base;
		this.selectedImage = selectedImage;
		this.canMoveImage = canMoveImage;
		this.context = context;
		this.row = row;
		this.column = column;
		this.index = index;
		this.listener = listener;
		this.highlightImage = highlightImage;

		init(row, context, column, index);
	}

	/**
	 * @return true when this square maps to a valid position on the board, false if the lookup fails
	 */
	private boolean isValidSquare() {
		try {
			// The board lookup uses index minus one after base mirrors it; any exception from the
			// lookup makes the square invalid.
			int columnIndex = base.mirrorIndex(column.getValue(), index - 1);
			return base.isValid(columnIndex);
		} catch (Exception e) {
			return false;
		}
	}

	private void init(int row, Viewport context, Column column, int index) {
		placeAt(column, index);
		// The 62.5-unit hitbox is centred on the position at construction and is not moved by
		// later placeAt calls.
		hitbox = new Rectangle(getX() - 31.25f, getY() - 31.25f, 62.5f, 62.5f);
	}

	public void clearHighlight() {
		this.highlighted = false;
	}

	public void clearSelection() {
		this.state = SquareState.Normal;
	}

	public void highlightMatch(Column c, int i) {
		if (this.column == c && this.index == i) {
			this.highlighted = true;
		}
	}

	public void placeAt(Column c, int i) {
		// Squares are 62.5 apart; column value 0 is at x 51.25 and value 7 at 488.75.
		float x = c.getValue() * 62.5f + 51.25F;

		if (base instanceof FlippedBoard) {
			setPosition(x, (i - 1) * 62.5f + 261.25F);
		} else {
			// On the normal board index 8 lies at y 261.25 and index 1 at 698.75; a FlippedBoard
			// reverses this.
			setPosition(x, (8 - i) * 62.5f + 261.25F);
		}
	}

	@Override
	public void act(float v) {
		super.act(v);
	}

	@Override
	public void draw(Batch batch, float alpha) {
		// Touch is polled while drawing, so the listener is called on every frame the touch stays
		// inside the box; a valid unselected square reports a select, otherwise a touched CanMove
		// square reports a possible move.
		if (this.isHit() && this.isValidSquare() && this.state != SquareState.Selected) {
			if (listener != null) {
				listener.onSelect(column, index);
			}
		} else if (this.isHit() && this.state == SquareState.CanMove &&
				this.state != SquareState.Selected) {
			if (listener != null) {
				listener.onCanMove(column, index, canDrag);
			}

		}

		if (this.state == SquareState.Selected) {
			// Draws the 63 by 63 pixel region at the texture's origin, centred on the square.
			batch.draw(selectedImage, getX() - 31.5f, getY() - 31.5f, 0, 0, 63, 63);
		}

		if (highlighted) {
			batch.draw(highlightImage, getX() - 31.5f, getY() - 31.5f, 0, 0, 63, 63);
		}
	}

	@Override
	public void reset() {

	}

	public void selectIfMatches(Column column, int index) {
		if (this.column == column && this.index == index) {
			state = SquareState.Selected;
		} else {
			// Every non-matching square is reset to Normal, so at most one square stays Selected
			// per call.
			state = SquareState.Normal;
		}

	}

	public void markCanMove(Column column, int index) {
		if (this.column == column && this.index == index) {
			// Unlike markTarget this keeps the earlier canDrag value, and non-matching squares
			// keep their state.
			state = SquareState.CanMove;
		}
	}

	public void markTarget(Column column, int index, boolean canDrag) {
		if (this.column == column && this.index == index) {
			state = SquareState.CanMove;
			this.canDrag = canDrag;
		}
	}

	public void drawMoveHint(Batch batch) {
		if (state == SquareState.CanMove) {
			// Called separately from draw, with a 28 by 28 region centred on the square.
			batch.draw(canMoveImage, getX() - 14f, getY() - 14f, 0, 0, 28, 28);
		}
	}

	/**
	 * @return true when the square has to be redrawn since the last call
	 */
	public boolean isDirty() {
		// While getRenderOnDemand returns false, the square always reports dirty and the remembered
		// state is not updated.
		if (!this.base.getRenderOnDemand()) {
			return true;
		}

		changed = false;

		if (this.isHit()) {
			// A touched square always counts as changed, so it keeps repainting while pressed.
			changed = true;
		} else {
			if (this.state != lastState || this.lastHighlighted != this.highlighted) {
				changed = true;
			}
		}

		// The remembered values are updated on every render-on-demand call, so each change is
		// reported once.
		lastState = this.state;
		lastHighlighted = this.highlighted;

		return changed;
	}

	public boolean isHit() {
		if (Gdx.input.isTouched()) {
			Vector2 mousePoint = new Vector2(Gdx.input.getX(), Gdx.input.getY());
			// Screen touch coordinates are unprojected through the viewport into world units
			// before being tested against the hitbox.
			Vector2 localPoint = this.context.unproject(mousePoint);
			return hitbox.contains(localPoint.x, localPoint.y);
		} else {
			return false;
		}
	}
}
