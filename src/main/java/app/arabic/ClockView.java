/*
 * A scene2d actor that shows a countdown as "m:ss" text over a dark filled rectangle centred on
 * its position. start runs a java.util.Timer thread that lowers seconds by one each second and
 * reformats the text. setSeconds sets the value and text directly. Each draw records the drawn
 * value, and hasChanged compares it with the current seconds so a render-on-demand owner knows
 * when to repaint.
 */
package app.arabic;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Timer;
import java.util.TimerTask;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.viewport.Viewport;

public class ClockView extends Actor implements Pool.Poolable {
	private final Viewport context;
	/**
	 * Fill colour of the rectangle drawn behind the digits.
	 */
	private final Color backgroundColor = Color.valueOf("#250b0a");
	public int seconds = 480;
	private ClockState state;
	private final BitmapFont font;
	private final ShapeRenderer shapes;
	GlyphLayout layout = new GlyphLayout();
	private Timer timer;
	private String text;
	private final float textWidth;
	private final float textHeight;
	private final float halfWidth;
	private final float halfHeight;
	/**
	 * Seconds at the last draw that was not paused, read by hasChanged.
	 */
	private int lastValue;
	private boolean dirty;

	public ClockView(Viewport context, BitmapFont font, ShapeRenderer shapes, int seconds) {
		this.context = context;
		this.font = font;
		this.shapes = shapes;
		// The text is measured once from the given seconds, so later values are centred using
		// that fixed width.
		this.text = this.formatSeconds(seconds);
		this.layout.setText(font, this.text);
		this.textWidth = this.layout.width;
		this.textHeight = this.layout.height;
		this.halfWidth = this.textWidth / 2.0F;
		this.halfHeight = this.textHeight / 2.0F;
		this.seconds = seconds;
	}

	/**
	 * Minutes are not padded and seconds are padded to two digits, so 125 gives "2:05" and 600
	 * gives "10:00"; any negative value shows "0:00".
	 */
	private String formatSeconds(int seconds) {
		if (seconds < 0) {
			return "0:00";
		} else {
			int minute = seconds / 60;
			int second = seconds % 60;
			String secondString = String.valueOf(second);
			if (secondString.length() == 1) {
				secondString = "0" + secondString;
			}

			return String.valueOf(minute) + ":" + secondString;
		}
	}

	@Override
	public void draw(Batch batch, float alpha) {
		// A paused clock draws nothing and leaves lastValue as it was, so hasChanged keeps
		// reporting the missed value.
		if (this.state != ClockState.Pause) {
			this.lastValue = this.seconds;
			this.shapes.setProjectionMatrix(this.context.getCamera().combined);
			// The batch is ended so the shape renderer can fill the rectangle, then begun again
			// before the font draws into it.
			batch.end();
			this.shapes.begin(ShapeRenderer.ShapeType.Filled);
			this.shapes.setColor(this.backgroundColor);
			// A 70 by 44 box whose centre is the actor position, matching the text centring below.
			this.shapes.rect(getX() - 35, getY() - 22.0F,
				70.0F, 44.0F);
			this.shapes.end();
			batch.begin();
			this.font.draw(batch, this.text, getX() - this.halfWidth, getY() + this.halfHeight);
		}
	}

	@Override
	public void reset() {
	}

	public int getSeconds() {
		return this.seconds;
	}

	/**
	 * @return true when the seconds changed since the last draw
	 */
	public boolean hasChanged() {
		// Stores and returns whether seconds moved since the last unpaused draw; it does not
		// itself reset lastValue.
		this.dirty = this.lastValue != this.seconds;
		return this.dirty;
	}

	public void setSeconds(int timeLimit) {
		this.seconds = timeLimit;
		// The text is rebuilt at once so the next draw shows the new value without waiting for a
		// tick.
		this.text = this.formatSeconds(timeLimit);
	}

	public void start() {
		// Any earlier timer is cancelled first, so only one countdown thread runs per clock.
		this.stop();
		this.timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				ClockView.this.text = ClockView.this.formatSeconds(--ClockView.this.seconds);
			}
		};
		// The first decrement comes one second after start, then once a second; once seconds
		// passes below zero the text stays "0:00" while the count keeps falling.
		this.timer.scheduleAtFixedRate(task, 1000L, 1000L);
	}

	public void stop() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}

	}
}
