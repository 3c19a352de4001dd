/*
 * Slides a banner texture onto and off the screen as a scene2d actor. show moves it to (270, 480),
 * and hide moves it right to (840, 480) and then jumps it to (-300, 480). Each move happens either
 * at once or through a sequence of pooled move actions, followed by a sound played through the
 * engine. The visibility field makes a repeated show or hide return early without restarting
 * anything. isAnimating lets the renderer skip frames once the x position stops changing.
 */
package app.arabic;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.viewport.Viewport;

public class ReconnectBanner extends Actor implements Pool.Poolable
{

	public interface BannerHost 
	{
	}

	private final Sound sound;
	private final Viewport style;
	private Visibility visibility = Visibility.Hide; 
	private float lastX;
	private boolean visibleChanged;
	private final Texture texture;
	private ReconnectChoice mode = ReconnectChoice.Reconnect;
	private boolean animating = false;
	private BannerHost host;
	private final TextEngine engine;

	public ReconnectBanner(TextEngine engine, Viewport style, Texture texture,
										Sound sound) {
		this.engine = engine;
		this.style = style;
		this.texture = texture;
		// Filtering is set once here, on the texture passed in.
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		this.sound = sound;
	}

	@Override
	public void act(float delta) {
		// An exception from a running action is printed and swallowed, so the stage's act pass
		// continues.
		try {
			super.act(delta);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	Pool<MoveToAction> actionPool = new Pool<MoveToAction>() {
		@Override
		protected MoveToAction newObject() {
			return new MoveToAction();
		}
	};

	
	@Override
	public void draw(Batch batch, float parentAlpha) 
	{
		Texture texture = null;
		switch (mode) {
		case Reconnect:
			texture = this.texture;
			break;
		}
		if (texture != null) {
			// Only Reconnect mode has a texture. The image is drawn with its corner 235 left of
			// and 43.5 below the actor's position.
			batch.draw(texture, getX() - 235, getY() - 43.5f, 0, 0, texture.getWidth(), texture.getHeight());
		}
	}
	

	public boolean show(ReconnectChoice mode, boolean immediate) 
	{
		// This returns true without touching mode when the banner is already shown, so a second
		// show with another mode keeps the first mode.
		if (this.visibility == Visibility.Show) return true;
		this.visibility = Visibility.Show;
		this.mode = mode;
		if (!immediate) {
			// Clearing stops a hide slide still in progress, so the two moves do not fight over
			// the position.
			clearActions();
			ParallelAction startAction = new SequenceAction() {
				@Override
				public boolean act(float delta) {
					animating = false;
					return super.act(delta);
				}
			};
			MoveToAction fastMove = actionPool.obtain();
			// Setting the pool lets each move return to actionPool once it is removed, so repeated
			// shows reuse the same objects.
			fastMove.setPool(actionPool);
			fastMove.setPosition(270, 480);
			fastMove.setDuration(1);
			fastMove.setInterpolation(Interpolation.exp5);
			startAction.addAction(fastMove);
			// The callback runs after the one-second move, so the sound plays as the banner
			// arrives.
			CallbackAction callbackAction = new CallbackAction();
			callbackAction.setCallback(new CallbackAction.Callback() {
				@Override
				public void invoke() {
					engine.playSound(sound);
				}
			});
			startAction.addAction(callbackAction);
			addAction(startAction);
		} else {
			setPosition(270, 480);
		}
		return true;
	}

	public boolean hide(boolean immediate) {
		if (this.visibility == Visibility.Hide) return true;
		this.visibility = Visibility.Hide;
		if (!immediate) {
			clearActions();
			ParallelAction startAction = new SequenceAction() {
				@Override
				public boolean act(float delta) {
					animating = false;
					return super.act(delta);
				}
			};
			// Two moves run in order: toward (840, 480), then a zero-duration step to (-300, 480).
			// That is the same point the immediate branch passes to setPosition.
			MoveToAction moveOut1 = actionPool.obtain();
			moveOut1.setPool(actionPool);
			moveOut1.setPosition(840, 480);
			moveOut1.setDuration(.25f);
			moveOut1.setInterpolation(Interpolation.exp5);
			startAction.addAction(moveOut1);
			MoveToAction moveOut2 = actionPool.obtain();
			moveOut2.setPool(actionPool);
			moveOut2.setPosition(-300, 480);
			moveOut2.setDuration(0f);
			moveOut2.setInterpolation(Interpolation.exp5);
			startAction.addAction(moveOut2);
			// The sound plays after the banner has left, once both moves have finished.
			CallbackAction callbackAction = new CallbackAction();
			callbackAction.setCallback(new CallbackAction.Callback() {
				@Override
				public void invoke() {
					engine.playSound(sound);
				}
			});
			startAction.addAction(callbackAction);
			addAction(startAction);
		} else {
			setPosition(-300, 480);
		}
		return true;
	}

	@Override
	public void reset() {
		
	}

	public boolean isAnimating() {
		// Without render on demand this always reports a change. Otherwise it compares getX() with the
		// value from the previous call, which starts at 0.
		if (!engine.getRenderOnDemand()) return true;
		visibleChanged = getX() != lastX;
		lastX = getX();
		return visibleChanged;
	}

	public void setHost(BannerHost host) {
		this.host = host;		
	}

}
