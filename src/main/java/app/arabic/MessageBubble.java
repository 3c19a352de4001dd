/*
 * Shows a pop-up bubble holding either a text texture or one cell of an icon sprite sheet over a
 * nine-patch background, then fades it away. showText, showTextWithSound and showSprite pick the
 * mode, may play the sound and start the fade sequence, which raises alpha to 0.95, holds, and
 * returns it to 0. draw reads that alpha every frame and places the box by which side of x 270 and
 * y 480 the actor stands on. The text texture comes from the injected TextureFactory and is
 * disposed here when a new one replaces it.
 */
package app.arabic;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.viewport.Viewport;

public class MessageBubble 
extends Actor
implements Pool.Poolable
{

	public interface TextureFactory 
	{
		public Texture createTexture(String text);
	}


	private int spriteIndex;
	private final TextEngine engine;
	private final Viewport style;
	private boolean lastVisible = false;
	private final NinePatch background;
	private final BitmapFont font;
	private final Texture icon;
	private final String text = "";
	private boolean useText = true;
	private boolean fading = false;
	private final Sound sound;
	private SequenceAction fadeSequence;
	private Texture textTexture;
	private TextureFactory textureSource;
	LetterTable letterTable = new LetterTable();
	GlyphLayout glyphLayout = new GlyphLayout();
	Pool<MoveToAction> actionPool = new Pool<MoveToAction>() {
		@Override
		protected MoveToAction newObject() {
			return new MoveToAction();
		}
	};
	
	public MessageBubble(TextEngine engine, Viewport style, NinePatch background,
										BitmapFont font, Texture icon, Sound sound,
										TextureFactory creator) 
	{
		this.engine = engine;
		this.style = style;
		this.background = background;
		this.font = font;
		this.icon = icon;
		this.sound = sound;
		// Alpha starts at 0, so draw skips everything until a show call starts the fade.
		getColor().a = 0;
		
		this.textureSource = creator;
	}


	@Override
	public void draw(Batch batch, float parentAlpha) 
	{
		// Don't draw anything if invisible or alpha is 0
		if (getColor().a == 0) return;
		
		float x = 0 , y = 0;
        
        if (useText) 
        {
        	try 
        	{
		        if (textTexture == null) return; // No texture to display
		
		        background.getColor().a = getColor().a;
		        int topOffset = 0;
				// Above 480 the box goes below the anchor. With textTexture.getHeight() = 40, topOffset =
				// 30 - (40 + 60) = -70; the other branch is a fixed -30.
				if (getY() > 480) 
				{
					topOffset = 30 - (textTexture.getHeight()+60);
				} 
				else 
				{
					topOffset = -30;
				}                                  
				int leftOffset = 0;
				// Past 270 the box is shifted left by its own drawn width, getWidth() + 30, so it ends at
				// the anchor instead of starting there.
				if (getX() > 270) 
				{
					leftOffset = -(textTexture.getWidth()+30);
				} 
				
				background.draw(batch, getX()+leftOffset, getY()+topOffset, textTexture.getWidth()+30, textTexture.getHeight()+60);
				int textOffset = 0;
				if (getY() > 480) 
				{ 
					textOffset = -5;
				}
				// The text appears only above half alpha, so early in the fade-in and late in the
				// fade-out only the background shows.
				if (getColor().a > .5f) {
					batch.draw(textTexture, getX()+leftOffset+15, getY()+topOffset+30 + textOffset);
				}
        	}
        	catch (Exception e) {
				e.printStackTrace();
			}

        } 
        else 
        {
			// The icon box is 120 wide and 123 tall, centered on a fixed point per quadrant, for
			// example x 405, y 765 when the actor is right of 270 and above 480.
			int w = 120;
			if (getX() > 270) 
			{
				x = 405;
			} 
			else 
			{
				x = 135;
			}
			if (getY() > 480) 
			{
				y = 765;
			} 
			else 
			{
				y = 195;
			}
	
			background.getColor().a = getColor().a;
	
			int textOffset = 0;
			if (getY() > 480) 
			{
				textOffset = 3;
			} 
			else 
			{
				textOffset = -9;
			}
			background.draw(batch, x-w/2, y-w/2, w, w + 3);
			if (getColor().a > .5f) {
				// Copies a 90 by 93 cell from the sheet at source x spriteIndex * 90; sprite 2
				// reads from x 180.
				batch.draw(icon, x-45, y-46-textOffset, spriteIndex * 90, 0, 90, 93);
			}
       }
    }


	private void startFadeAnimation() {
		// Clearing first lets a new show restart the cycle instead of queuing behind a running
		// fade. The whole sequence lasts 0.8 + 3 + 0.8 = 4.6 seconds.
		getActions().clear();
		fadeSequence = new SequenceAction() {
			
			@Override
			public boolean act(float delta) {
				fading = false;
				return super.act(delta);
			}
		};
		AlphaAction fadeAlpha = new AlphaAction();
		fadeAlpha.setAlpha(0.95f);
		fadeAlpha.setDuration(0.8f);
		fadeSequence.addAction(fadeAlpha);
		DelayAction delayAction = new DelayAction();
		delayAction.setDuration(3);
		fadeSequence.addAction(delayAction);
		AlphaAction fadeAlpha2 = new AlphaAction();
		fadeAlpha2.setAlpha(0);
		fadeAlpha2.setDuration(0.8f);
		fadeSequence.addAction(fadeAlpha2);
		addAction(fadeSequence);
	}
	

	
	@Override
	public void reset() 
	{
		// Drops pending actions so a pooled bubble comes back without a fade in progress.
		if (getActions() != null) getActions().clear();
	}

	
	public boolean isAnimating() 
	{
		// Without render on demand the bubble always asks for a redraw; otherwise it asks only
		// while its alpha is above zero.
		if (!engine.getRenderOnDemand()) return true;
		boolean visible = getColor().a != 0;
		lastVisible = visible;
		return visible;
	}
	
	
	public synchronized void showSprite(int sprite) 
	{
		if (engine.isSoundOn()) sound.play();
		useText = false;
		spriteIndex = sprite;
		startFadeAnimation();
	}

	
	public void showText(String text) 
	{
		showTextWithSound(text, false);
	}
	
	
	public synchronized void showTextWithSound(String text, boolean playSound) 
	{
		if (engine.isSoundOn()) sound.play();

		useText = true;

		try {
			// Replace the previous text texture using the injected factory
			if (textTexture != null) 
			{
				textTexture.dispose();
				textTexture = null;
			}
			
			if (textureSource != null) {
				textTexture = textureSource.createTexture(text);
			}
		} catch (Exception e) {
			// Continue anyway - just won't have visual text
		}

		startFadeAnimation();
	}

}
