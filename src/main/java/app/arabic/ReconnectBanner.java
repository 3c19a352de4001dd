package app.arabic;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

import e0.ActorStyle;
import s.Sound;

/**
 * Banner that slides to (270, 480) on show and away on hide, playing the sound after each animated
 * move. It draws only in Reconnect mode.
 */
public class ReconnectBanner extends Actor implements c0.r_2.a_2
{

	public interface BannerHost 
	{
	}

	private final Sound callback;
	private final ActorStyle style;
	private Visibility visibility = Visibility.Hide; 
	private float lastX;
	private boolean visibleChanged;
	private final Texture texture;
	private ReconnectChoice mode = ReconnectChoice.Reconnect;
	private boolean animating = false;
	private BannerHost host;
	private final TextEngine engine;

	public ReconnectBanner(TextEngine engine, ActorStyle style, Texture texture,
										Sound callback) {
		this.engine = engine;
		this.style = style;
		this.texture = texture;
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		this.callback = callback;
	}

	/**
	 * Exceptions from the superclass call are printed and swallowed, so they don't reach the
	 * caller.
	 */
	@Override
	public void Q(float delta) {
		try {
			super.Q(delta);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	c0.r_2 actionPool = new c0.r_2() {
		@Override
		protected MoveToAction d() {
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
			// The -235 and -43.5 offsets are fixed, not taken from the texture size.
			batch.draw(texture, t0() - 235, v0() - 43.5f, 0, 0, texture.V(), texture.S());
		}
	}
	

	public boolean show(ReconnectChoice mode, boolean immediate) 
	{
		// A repeated show does nothing. Every path returns true.
		if (this.visibility == Visibility.Show) return true;
		this.visibility = Visibility.Show;
		if (!immediate) {
			W();
			// SequenceAction extends ParallelAction in libGDX, so this assignment compiles, but
			// the steps run in order: the move first, then the sound callback.
			ParallelAction startAction = new SequenceAction() {
				@Override
				public boolean act(float delta) {
					animating = false;
					return super.act(delta);
				}
			};
			MoveToAction fastMove = (MoveToAction) actionPool.e();
			fastMove.f(actionPool);
			fastMove.n(270, 480);
			fastMove.j(1);
			fastMove.k(w.d_2.D);
			startAction.addAction(fastMove);
			CallbackAction callbackAction = new CallbackAction();
			callbackAction.setCallback(new CallbackAction.Callback() {
				@Override
				public void invoke() {
					engine.playSound(callback);
				}
			});
			startAction.addAction(callbackAction);
			R(startAction);
		} else {
			b1(270, 480);
		}
		return true;
	}

	public boolean hide(boolean immediate) {
		if (this.visibility == Visibility.Hide) return true;
		this.visibility = Visibility.Hide;
		if (!immediate) {
			W();
			ParallelAction startAction = new SequenceAction() {
				@Override
				public boolean act(float delta) {
					animating = false;
					return super.act(delta);
				}
			};
			// Two moves run in order: toward (840, 480), then a zero-duration step to (-300, 480).
			// That is the same point the immediate branch passes to b1.
			MoveToAction moveOut1 = (MoveToAction) actionPool.e();
			moveOut1.f(actionPool);
			moveOut1.n(840, 480);
			moveOut1.j(.25f);
			moveOut1.k(w.d_2.D);
			startAction.addAction(moveOut1);
			MoveToAction moveOut2 = (MoveToAction) actionPool.e();
			moveOut2.f(actionPool);
			moveOut2.n(-300, 480);
			moveOut2.j(0f);
			moveOut2.k(w.d_2.D);
			startAction.addAction(moveOut2);
			CallbackAction callbackAction = new CallbackAction();
			callbackAction.setCallback(new CallbackAction.Callback() {
				@Override
				public void invoke() {
					engine.playSound(callback);
				}
			});
			startAction.addAction(callbackAction);
			R(startAction);
		} else {
			b1(-300, 480);
		}
		return true;
	}

	@Override
	public void reset() {
		
	}

	public boolean checkVisible() {
		// With sound disabled this always reports a change. Otherwise it compares t0() with the
		// value from the previous call, which starts at 0.
		if (!engine.getSoundEnabled()) return true;
		visibleChanged = (t0() != lastX) ? true : false;
		lastX = t0();
		return visibleChanged;
	}

	public void setHost(BannerHost host) {
		this.host = host;		
	}

}
