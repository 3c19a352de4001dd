/*
 * Draws a fixed strip texture at the bottom of the screen while active, and turns itself off three
 * seconds after each activation.
 */
package app.arabic;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.viewport.Viewport;

public class StatusBar 
extends Actor
implements Pool.Poolable
{

	private boolean changed = false;
	private final TextEngine engine;
	private final Viewport style;
	private final Texture texture;
	private ActiveState state = ActiveState.UnActive; 
	private ActiveState previousState;

	public StatusBar(TextEngine engine, Viewport style, Texture texture) 
	{
		this.engine = engine;
		this.style = style;
		this.texture = texture;
	}

	@Override
	public void act(float delta) 
	{
		super.act(delta);
	}
	
	
	@Override
	public void draw(Batch batch, float parentAlpha) 
	{
		if (state == ActiveState.Active) {
			// Draws the 441 by 58 region from the texture's top-left corner at x 49.5, y 0,
			// without using the actor's own position.
			batch.draw(texture, 49.5f, 0, 0, 0, 441, 58);
		}
	}

	/**
	 * Returns true whenever render on demand is off; otherwise true once per state change. The first
	 * call is true because previousState starts null.
	 */
	public boolean isAnimating() 
	{
		if (!engine.getRenderOnDemand()) return true;
		changed  = state != previousState;
		previousState  = state;
		return changed;
	}


	public boolean activate(boolean skip) 
	{
		// With skip set, nothing changes and false is returned.
		if (skip) return false;
		// Clearing the earlier sequence restarts the three-second timer on repeated activation, so
		// the bar stays up three seconds after the last call.
		clearActions();
		state = ActiveState.Active;
		ParallelAction startAction = new SequenceAction() {
			@Override
			public boolean act(float delta)
			{
				return super.act(delta);
			}
		};
		startAction.addAction(new DelayAction(3));
		CallbackAction callbackAction = new CallbackAction();
		callbackAction.setCallback(new CallbackAction.Callback() {
			@Override
			public void invoke() {
				// Setting UnActive makes isAnimating report one change, so an on-demand renderer
				// draws the bar's removal.
				state = ActiveState.UnActive;
			}
		});
		startAction.addAction(callbackAction);
		addAction(startAction);
		return true;
	}
	
	@Override
	public void reset() {
		
	}

}
