/*
 * Serves as the shared base for the game screens. It keeps settings such as sound, board
 * mirroring, render on demand and delay, declares the game operations a screen must implement, and
 * forwards host events through the Platform interface. create picks the concrete screen from the
 * PlayStyle. The Platform rasterizes text into encoded image bytes, which createTexture and
 * setPlayerLabel decode into Pixmaps and upload as Textures; through createTexture the engine
 * serves as the TextureFactory that MessageBubble uses.
 */
package app.arabic;

import java.util.Map;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import game.AssetLoader;
import game.PlayMode;

public abstract class TextEngine extends ApplicationAdapter
implements MessageBubble.TextureFactory
{
	public interface Platform {
	    public abstract void onChatClicked();

	    public abstract void onEmojiClicked();

	    public abstract void onTurnChanged();

	    public abstract void onTimeUp();

	    public abstract void onReplayFinished();

	    public abstract void onScreenReady(TextEngine screen);

	    public abstract void requestPromotion(Object move, Side side);

	    public abstract void sendMove(String from, String to, String promotion);

	    public abstract byte[] renderText(String text, int size, float scale);

	    public abstract byte[] renderTextWithStroke(String text, int size, float scale, float stroke);

	    public abstract byte[] renderTextOutline(String text, int size, float scale);

	    public abstract void onReplayResult(char turn, boolean checkmate, boolean draw, boolean stalemate);

	    public abstract void onGameOver(AssetLoader.AssetEvent result);
	}

    protected boolean compact = false;
	protected int delay = 5000;
	protected boolean soundOn = true;
	protected Boolean renderOnDemand = false;
	protected PlayMode renderMode = PlayMode.WithCpu;
	protected boolean mirrored = false;
	protected boolean active = false;
	protected PlayerPanel primaryOwner;
	protected PlayerPanel secondaryOwner;
	protected boolean primary = true;
	protected Texture primaryTexture;
	protected Texture secondaryTexture;
	protected Platform platform;
	public Side localSide;
	protected AssetLoader.AssetEvent assetEvent;
	
	public boolean isCompact() { return compact; }
	public boolean isSoundOn() { return soundOn; }
	public boolean isMirrored() { return mirrored; }

	public Boolean getRenderOnDemand() { return renderOnDemand; }

	/** The index of the local player's chat bubble, as onChatMessage and showEmoji take it. */
	public int getOwnBubbleIndex() { return 0; }

	/** Turns a two-letter country code into the matching flag emoji. */
	public String flagEmoji(String text) {
		// Null gives a single space. Each letter is shifted by 127397, the gap between 'A' and the
		// regional indicator letter A (U+1F1E6), so "US" becomes the two indicators shown as that
		// flag. The text needs at least two characters.
		if (text == null) return " ";
		int first = Character.codePointAt(text, 0) + 127397;
		int second = Character.codePointAt(text, 1) + 127397;
		return new String(Character.toChars(first)) + new String(Character.toChars(second));
	}
	public PlayMode getRenderMode() { return renderMode; }

	public int mirrorIndex(int fromX, int fromY) {
		// When mirrored, both coordinates are flipped, so (0, 0) maps to squareIndex(7, 7) = 63.
		return mirrored ? squareIndex(7 - fromX, 7 - fromY) : squareIndex(fromX, fromY);
	}
	
	public int squareIndex(int x, int y) {
		// Row-major index on an 8 by 8 board: (3, 2) gives 3 + 2 * 8 = 19.
		return x+y*8;
	}
	
	public int getDelay() { return delay; }
	
	public int getOpponentBubbleIndex()
	{
		// The opponent's bubble index is fixed at 1, beside the local player's 0.
		return 1;
	}
	
	public void playSound(Sound sound) 
	{
		// Sounds stay silent while the engine is inactive, as well as when sound is off or no
		// sound is given.
		if (!active) return;
		if (sound != null && soundOn) sound.play();
	}

	/**
	 * Null is accepted here, but the screens' needsRedraw and the widgets' isAnimating unbox this
	 * value and would throw NullPointerException.
	 */
	public void setRenderOnDemand(Boolean enabled) 
	{
		this.renderOnDemand = enabled;
	}
	
	
	public void setActive(boolean active) 
	{
		this.active = active;
	}
	
	public void setRenderMode(PlayMode mode) 
	{
		renderMode = mode;
	}


	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
	}


	public void setPrimary(boolean primary) {
		this.primary = primary;
	}


	public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}


	public void setDelay(int i) {
		this.delay = i;
	}
	public abstract boolean isValid(int square);
	public abstract void resetBoard();
	public abstract Object getSaveData();
	public abstract void setPlayerNames(String secondName, String secondAvatar, String firstName, String firstAvatar);
	public abstract void loadState(String from, String to, String promotion, String fen, Map captured, int ownSeconds, int opponentSeconds);
	public abstract void stopGame();
	public abstract void selectPiece(Object move, String promotion, int choice);
	public abstract void restoreState(int elapsedMillis, String fen, Map captured);
	public abstract void loadGame(String[] moves, String firstName, String firstAvatar, String firstPhotoUrl, String secondName, String secondAvatar, String secondPhotoUrl);
	public abstract void refresh();
	public abstract void start();
	public abstract boolean isReplayFinished();
	public abstract void onRemoteMove(String from, String to);
	public abstract void setReplayRunning(boolean running);
	public abstract void setReplayDelay(int target);
	public abstract void onChatMessage(int id, String message);
	public abstract void showEmoji(int id, int emoji);
	public abstract void showWaiting();
	public abstract void refreshChatView();
	public abstract void applyGameInfo(String myAvatar, String myProfileImage, String myName, Side myColor,
			String oppAvatar, String oppProfileImage, String oppName, Side opponentColor, Side localSide,
			String fen, String myGrade, String oppGrade, boolean timerEnable, int allTime, int maxWait,
			String myCountryCode, String opponentCountryCode, boolean enableChat);
	/**
	 * Styles other than Normal and JS fall through the switch and return null.
	 */
	public static TextEngine create(PlayStyle playStyle, Platform platform) {
		switch (playStyle)
		{
		case Normal: return new ChessGameScreen(platform);
		case JS: return new ChessScreen(platform);
		}
		return null;
	}

	@Override
	public Texture createTexture(String text) {
		if (platform == null) return null;
	   if (text == null) return null; // No data
       
	    // The text is trimmed and rendered at size 25 and scale 1.2 with a stroke of 2; the bytes
	    // are an encoded image that the Pixmap constructor decodes.
	    byte[] data = platform.renderTextWithStroke(text.trim(), 25, 1.2f, 2);
		Pixmap pixmap = new Pixmap(data, 0, data.length);
		Texture texture = new Texture(pixmap);
		// The Pixmap is needed only for the upload, so it is freed at once; the caller owns the
		// returned Texture, and MessageBubble disposes it when replacing it.
		pixmap.dispose();
		return texture;
	}

	protected void setPlayerLabel(final boolean primary, String text) {
	   // The label text is treated as a country code and replaced by its flag emoji before
	   // rendering.
	   text = flagEmoji(text);
	   
	   if (platform == null) return;
       // Rendering to bytes happens on the calling thread; only the texture work is posted below.
       byte[] data = platform.renderText(text, 25, 1.5f);
       if (data == null) return; // No data
       
		// Textures must be created on the rendering thread, so the decode and upload run through
		// postRunnable.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				Pixmap pixmap = new Pixmap(data, 0, data.length);
		        if (primary) {
					// The previous label texture is disposed before the new one replaces it, so
					// each side holds one texture.
					if (primaryTexture != null) primaryTexture.dispose();
					primaryTexture = new Texture(pixmap);
					primaryTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
					primaryOwner.setSideImage(primaryTexture);
		        } else {
					if (secondaryTexture != null) secondaryTexture.dispose();
					secondaryTexture = new Texture(pixmap);
					secondaryTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
					secondaryOwner.setSideImage(secondaryTexture);
		        }
		        pixmap.dispose();
			}
		});
	}

}
