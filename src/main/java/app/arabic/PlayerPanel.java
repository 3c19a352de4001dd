/*
 * A scene2d actor for one player that draws a circular avatar in a frame, a coloured arc that
 * shrinks as the actor rotates, an embedded ClockView, an optional name image and, when showExtra
 * is on, a subtitle and side image. setup turns the given avatar into a round texture and may
 * start a thread that downloads a photo, crops and rounds it, and swaps it in on the render thread
 * through postRunnable. startClock and startRotation build one ParallelAction that rotates the
 * actor to 360 over the turn, fades colours from green through yellow to red, and plays a warning
 * sound. draw maps the rotation to the arc. isAnimating tells a render-on-demand host when
 * something visible changed. PanelSource supplies name image bytes and receives the timeout
 * callback.
 */
package app.arabic;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Player panel actor. It draws the avatar, a turn arc that shrinks as the panel rotates, an
 * optional clock, the name image and a subtitle.
 */
public class PlayerPanel extends Actor implements Pool.Poolable {

	private final Viewport context;
	private final BitmapFont font;
	private final BitmapFont smallFont;
	private Texture sideImage;
	private Texture avatar;
	/**
	 * Rotation recorded the last time isAnimating saw a change of a degree or more.
	 */
	private float lastRotation;
	private boolean hidden;
	private String name;
	private final Texture frameImage;
	private final Texture subtitleFrame;
	private int defaultLevel = 3;
	private ParallelAction rotationAction;
	private PanelSource bytesSource;
	/**
	 * running starts false and wasRunning true, so the first render-on-demand isAnimating call
	 * reports a redraw.
	 */
	private boolean running = false;
	private boolean wasRunning = true;
	private final ClockView clockView;
	private final Color backgroundColor = Color.GREEN;
	private final ShapeRenderer shapes;
	private final TextEngine host;
	private boolean showClock = true;
	private boolean redraw = true;
	private int timeLimit;
	private ColorAction colorFirst;
	private ColorAction colorSecond;
	private SequenceAction colorSequence;
	/**
	 * Upper bound in seconds for the turn animation; setupClock replaces it only with a nonzero
	 * value.
	 */
	private int defaultSeconds = 45;
	private Texture nameImage;
	/**
	 * Starts null so the first avatar always differs and triggers a redraw.
	 */
	private Texture lastAvatar = null;
	private boolean flashing = false;
	private String photoUrl;
	private Timer timer;
	private TimerTask timerTask;
	private String subtitle;
	/**
	 * Pool that makes a new MoveToAction whenever it has none to hand out.
	 */
	final Pool<MoveToAction> actionPool;
	private float nameWidth;
	private float subtitleWidth;
	private final Sound sound;
	private boolean showExtra = false;

	public PlayerPanel(TextEngine host, Viewport context,
					   Texture avatar, Texture frameImage,
					   Texture subtitleFrame, String subtitle, ShapeRenderer shapes, String photoUrl, BitmapFont font, BitmapFont smallFont,
					   final String name, Sound sound, boolean showClock, int timeLimit) {
		actionPool = new Pool<MoveToAction>() {
			@Override
			protected MoveToAction newObject() {
				return new MoveToAction();
			}

		};

		this.host = host;
		this.setColor(1, 1, 1, 1);
		this.context = context;
		this.font = font;
		this.smallFont = smallFont;
		this.shapes = shapes;
		this.frameImage = frameImage;
		this.subtitleFrame = subtitleFrame;
		this.sound = sound;
		this.showClock = showClock;
		this.timeLimit = timeLimit;
		// The clock uses the small font and is measured from the starting time limit, so its text
		// width is fixed from here on.
		this.clockView = new ClockView(context, smallFont, shapes, timeLimit);

		// setup runs last because it reads font, shapes and the other fields assigned above.
		this.setup(avatar, photoUrl, name, subtitle);
	}

	private void setup(Texture avatar, String photoUrl, final String name,
					   String subtitle) {
		// The avatar's pixels are read back from its texture data so they can be cut into a
		// circle.
		TextureData textureData = avatar.getTextureData();
		textureData.prepare();
		Pixmap pixmap = textureData.consumePixmap();
		Pixmap rounded = makeRounded(pixmap);
		// A previous round avatar from an earlier setup is released before it is replaced.
		if (this.avatar != null) this.avatar.dispose();
		this.avatar = new Texture(rounded);
		// makeRounded returns its input for a non-square image, so the copy is freed only when it
		// is a separate pixmap.
		if (rounded != pixmap) rounded.dispose();
		// The source pixmap is freed only when the texture data reports that the caller owns it.
		if (textureData.disposePixmap()) pixmap.dispose();
		Texture.TextureFilter linear = Texture.TextureFilter.Linear;
		this.avatar.setFilter(linear, linear);
		this.photoUrl = photoUrl;
		new LetterTable();

		String displayName = name;
		// name must not be null; it is cut to its first 15 characters, and this shorter form is
		// drawn and used as the key for the name image.
		if (displayName.length() > 15) {
			displayName = name.substring(0, 15);
		}

		this.name = displayName;
		this.subtitle = subtitle;
		Color textColor = Color.WHITE;
		this.font.setColor(textColor);
		this.nameWidth = this.measureText(this.font, this.name);

		if (this.subtitle != null) {
			// Measured with the large font because draw renders the subtitle with that font.
			this.subtitleWidth = this.measureText(this.font, this.subtitle);
		}

		// photoUrl is stored first, because the download thread reads it from the field.
		if (photoUrl != null) {
			this.loadRemoteAvatar();
		}

		// The bytes source is queried with the truncated name. A null result leaves nameImage
		// unchanged.
		if (this.bytesSource != null) {
			// During the constructor's call bytesSource is still null, so a name image can only
			// come from a later setPlayer after setPanelSource.
			byte[] data = this.bytesSource.loadBytes(displayName);
			if (data != null) {
				pixmap = new Pixmap(data, 0, data.length);
				if (nameImage != null) nameImage.dispose();
				nameImage = new Texture(pixmap);
				pixmap.dispose();
				nameImage.setFilter(linear, linear);
			}
		}
	}

	private float measureText(BitmapFont font, String text) {
		GlyphLayout gl = new GlyphLayout();
		gl.setText(font, text);
		return gl.width;
	}

	void loadRemoteAvatar() {
		// The download runs on its own thread so the render loop is not blocked by the network.
		Thread gotoUrl = new Thread(new Runnable() {
			/**
			 * Reads the response into buffer.
			 *
			 * @return the number of bytes read, or 0 on failure
			 */
			private int download(byte[] buffer, String urlString) {
				InputStream input = null;
				int offset = 0;

				try {
					URL url = new URL(urlString);
					URLConnection urlConnection = url.openConnection();
					// A URL that does not open an HTTP connection throws here, and the catch turns
					// it into a result of 0.
					HttpURLConnection httpConnection = (HttpURLConnection)urlConnection;
					httpConnection.setDoInput(true);
					httpConnection.setDoOutput(false);
					httpConnection.setUseCaches(true);
					httpConnection.connect();
					input = httpConnection.getInputStream();

					while(true) {
						// the image does not fit into the buffer
						if (offset == buffer.length) {
							// A response of 204800 bytes or more returns 0, because this check
							// runs before the end of the stream is seen.
							return 0;
						}

						int read = input.read(buffer, offset, buffer.length - offset);
						if (-1 == read) {
							break;
						}

						offset += read;
					}
				} catch (Exception e) {
					return 0;
				} finally {
					// The stream is closed on every exit path, including the early returns.
					StreamUtils.closeQuietly(input);
				}

				return offset;
			}

			public void run() {
				// The whole image must fit into this fixed 204800-byte buffer.
				byte[] bytes = new byte[204800];
				int count = this.download(bytes, PlayerPanel.this.photoUrl);
				// On a failed or oversized download the current avatar stays in place.
				if (count != 0) {
					final Pixmap pixmap = new Pixmap(
						bytes, 0, count);
					int width = pixmap.getWidth();
					int height = pixmap.getHeight();
					// The centred square crop uses the shorter side; a 300 by 200 image gives max
					// 200 and copies from source offset (50, 0).
					int max = Math.min(width, height);
					// crop the centered square
					final Pixmap limg = new Pixmap(max, max, pixmap.getFormat());
					limg.drawPixmap(pixmap, 0, 0, (width - max) / 2, (height - max) / 2, max, max);
					pixmap.dispose();
					// Texture creation and disposal involve GL, so they are posted to the render
					// thread instead of running on this download thread.
					Gdx.app.postRunnable(new Runnable() {
						public void run() {
							Pixmap rounded = makeRounded(limg);

							// The old texture is disposed before the field is replaced;
							// isAnimating will see the new reference and redraw.
							avatar.dispose();
							avatar = new Texture(rounded);
							if (rounded != limg) rounded.dispose();
							limg.dispose();
							avatar.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
						}
					});
				}
			}
		});
		gotoUrl.start();
	}

	public boolean isAnimating() {
		// When the host is not rendering on demand every frame counts as animating, and none of
		// the remembered values are updated.
		if (!this.host.getRenderOnDemand()) {
			return true;
		} else {
			this.redraw = false;
			// Rotation changes smaller than one degree do not trigger a redraw.
			if (Math.abs(this.getRotation() - this.lastRotation) >= 1.0F) {
				this.lastRotation = this.getRotation();
				this.redraw = true;
			}

			if (!this.redraw && this.showClock) {
				// The clock is asked only when the rotation check found nothing and the clock is
				// shown; ClockView.draw updates the value it compares against.
				this.redraw = this.clockView.hasChanged();
			}

			// Each new avatar, the first one and any downloaded or updated later, forces a redraw.
			if (this.lastAvatar != this.avatar) {
				this.redraw = true;
				this.lastAvatar = this.avatar;
			}

			if (this.wasRunning != this.running) {
				this.redraw = true;
				this.wasRunning = this.running;
			}

			return this.redraw;
		}
	}

	public void setSideImage(Texture sideImage) {
		this.sideImage = sideImage;
	}

	public void stopClock(boolean stillRunning, boolean force) {
		// Forcing cancels only a pending timeout; the timer field is kept as it was.
		if (force && this.timer != null) {
			this.timerTask.cancel();
			this.timer.cancel();
		}

		if (!stillRunning) {
			// When the turn ends, rotation 0 hides the arc in draw and the whole rotation action
			// is dropped, so the next startRotation builds a fresh one.
			this.setRotation(0.0F);
			if (this.rotationAction != null) {
				this.removeAction(this.rotationAction);
				this.rotationAction = null;
			}
		}

	}

	/**
	 * Keeps the pixels inside the inscribed circle and makes the rest transparent.
	 */
	public Pixmap makeRounded(Pixmap image) {
		// Callers must compare the result with the input, since a non-square image is returned
		// unchanged.
		int w = image.getWidth();
		int h = image.getHeight();
		Pixmap rounded = new Pixmap(
			image.getWidth(), image.getHeight(), Pixmap.Format.RGBA8888);
		if (w != h) {
			Gdx.app.log("error", "Cannot create round image if width != height");
			rounded.dispose();
			return image;
		} else {
			// Pixels are tested at integer coordinates against the centre (radius, radius); for a
			// 64-wide image pixel (0, 32) is at distance 32, not below 32, so it becomes
			// transparent.
			double radius = w / 2.0;

			for(int x = 0; x < h; ++x) {
				for(int y = 0; y < w; ++y) {
					double distance = Math.sqrt((radius - y) * (radius - y) +
						(radius - x) * (radius - x));
					if (distance < radius) {
						rounded.drawPixel(y, x, image.getPixel(y, x));
					} else {
						// A pixel value of 0 is fully transparent black in RGBA8888.
						rounded.drawPixel(y, x, 0);
					}
				}
			}

			Gdx.app.log("info", "pixmal rounded!");
			return rounded;
		}
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void setPanelSource(PanelSource bytesSource) {
		this.bytesSource = bytesSource;
	}

	/**
	 * showExtra also switches draw from the full green circle to the shrinking arc and allows the
	 * warning sound.
	 */
	public void setOnline(boolean showExtra) {
		this.showExtra = showExtra;
	}

	public void setRemainingTime(int timeLimit) {
		if (this.clockView != null) {
			this.clockView.setSeconds(timeLimit);
		}

	}

	public void setShowClock(boolean showClock) {
		this.showClock = showClock;
	}

	/**
	 * Starts the embedded clock's one-second countdown thread.
	 */
	public void markIdle() {
		if (this.clockView != null) {
			this.clockView.start();
		}

	}

	public void startClock(long timeStamp, boolean reachTimeLimit, boolean hasJammed,
				   boolean isMe) {
		float rotationTimeLimit = this.defaultSeconds;
		// When the clock is shown and has less time than the default, the animation uses the
		// clock's time; with a default of 45 and 30 seconds left it lasts 30.
		if (this.showClock && this.clockView != null && this.clockView.getSeconds() < rotationTimeLimit) {
			rotationTimeLimit = this.clockView.getSeconds();
		}

		this.startRotation(rotationTimeLimit, timeStamp, reachTimeLimit, hasJammed, isMe);
	}

	@Override
	public void act(float v) {
		super.act(v);
	}

	public void startRotation(float rotationTimeLimit, long lastClockAction, boolean reachTimeLimit,
				   boolean hasJammed, boolean isMe) {
		// Elapsed time is measured against wall-clock milliseconds, so lastClockAction must be an
		// epoch time in milliseconds.
		long now = Calendar.getInstance().getTimeInMillis();
		long elapsedTime = now - lastClockAction;
		float elapsedSeconds = elapsedTime / 1000.0F;
		// The timeout timer is set only for the local player, with a source present and
		// reachTimeLimit set.
		if (isMe && this.bytesSource != null && reachTimeLimit) {
			this.timer = new Timer();
			this.timerTask = new TimerTask() {
				public void run() {
					// The task cancels its own timer so that timer thread ends, then calls
					// onTimeout on that thread, not the render thread.
					timerTask.cancel();
					timer.cancel();
					bytesSource.onTimeout();
				}
			};
			// A 45 s limit with 10000 ms already elapsed schedules the timeout 35000 ms from now.
			long timeout = Math.round(rotationTimeLimit * 1000.0F) - elapsedTime;
			if (timeout < 0L) {
				timeout = 0L;
			}

			this.timer.schedule(this.timerTask, timeout);
		}

		// With hasJammed set no animation is added, so the arc and colours do not advance.
		if (!hasJammed) {
			// The parallel action is kept across calls until stopClock(false, ...) clears it; each
			// call adds a new rotation and the colour sequence to it.
			if (this.rotationAction == null) {
				this.rotationAction = new ParallelAction() {
					@Override
					public boolean act(float delta) {
						// Runs on every frame the action is active, keeping flashing false.
						flashing = false;
						return super.act(delta);
					}
				};
			}

			RotateToAction rotationToAction = new RotateToAction();
			rotationToAction.setRotation(360.0F);
			// Advancing the action's time by the elapsed seconds resumes the sweep partway instead
			// of from the start.
			rotationToAction.setTime(elapsedSeconds);
			rotationToAction.setDuration(rotationTimeLimit);
			this.rotationAction.addAction(rotationToAction);
			if (this.colorSequence == null) {
				this.colorSequence = new SequenceAction();
				this.colorFirst = new ColorAction();
				this.colorSecond = new ColorAction();
			} else {
				// The colour actions are reused, so they are reset before their colours, durations
				// and times are set again.
				this.colorSequence.reset();
				this.colorFirst.reset();
				this.colorSecond.reset();
			}

			// The colour actions animate their own Color copies, not the actor's colour, and draw
			// reads them back to colour the arc.
			this.colorFirst.setColor(new Color(Color.GREEN));
			this.colorFirst.setEndColor(new Color(Color.YELLOW));
			this.colorFirst.setDuration(rotationTimeLimit / 2.0F);
			this.colorSecond.setColor(new Color(Color.YELLOW));
			this.colorSecond.setEndColor(new Color(Color.RED));
			this.colorSecond.setDuration(rotationTimeLimit / 2.0F);
			float halfSeconds = rotationTimeLimit / 2.0F;
			// The first half fades green to yellow and the second yellow to red. Past the halfway point,
			// only the second is queued with its time offset. For example, a 45 s limit with 30 s
			// elapsed starts it at 7.5.
			if (elapsedSeconds < halfSeconds) {
				this.colorSequence.addAction(this.colorFirst);
				this.colorSequence.addAction(this.colorSecond);
				this.colorFirst.setTime(elapsedSeconds);
			} else {
				this.colorSequence.addAction(this.colorSecond);
				this.colorSecond.setTime(elapsedSeconds - halfSeconds);
			}

			this.rotationAction.addAction(this.colorSequence);
			// The warning is added only while more than four seconds remain.
			if (rotationTimeLimit - 4.0F > elapsedSeconds) {
				// plays the sound two seconds before the time runs out
				SequenceAction nonTimeSequence = new SequenceAction();
				DelayAction waitAction = new DelayAction();
				// The delay is also advanced by the elapsed time, so it ends at limit minus two on
				// the turn clock; a 45 s limit with 10 s elapsed plays the sound 33 s later.
				waitAction.setTime(elapsedSeconds);
				waitAction.setDuration(rotationTimeLimit - 2.0F);
				nonTimeSequence.addAction(waitAction);
				CallbackAction showAction = new CallbackAction();
				showAction.setCallback(new CallbackAction.Callback() {
					@Override
					public void invoke() {
						// The sound plays only when the host has sound on and showExtra is set.
						if (host.isSoundOn() && showExtra) {
							sound.play();
						}

					}
				});
				nonTimeSequence.addAction(showAction);
				this.rotationAction.addAction(nonTimeSequence);
			}

			this.addAction(this.rotationAction);
		}

	}

	public void resetClock() {
		if (this.clockView != null) {
			// Cancels the clock's countdown thread; the displayed seconds stay where they stopped.
			this.clockView.stop();
		}

	}

	public void setPlayer(Texture avatar, String photoUrl, String name, String subtitle) {
		this.setup(avatar, photoUrl, name, subtitle);
	}

	public void setupClock(int timeLimit, int defaultSeconds, boolean showClock) {
		this.timeLimit = timeLimit;
		this.showClock = showClock;
		// A defaultSeconds of 0 keeps the current default.
		if (defaultSeconds != 0) {
			this.defaultSeconds = defaultSeconds;
		}

		if (this.clockView != null) {
			this.clockView.setSeconds(timeLimit);
			this.setShowClock(showClock);
		}

	}

	@Override
	public void draw(Batch batch, float alpha) {
		if (!this.hidden) {
			this.shapes.setProjectionMatrix(this.context.getCamera().combined);
			batch.end();
			this.shapes.begin(ShapeRenderer.ShapeType.Filled);
			// While running with showExtra off, a full green disc of radius 38 is drawn instead of
			// the countdown arc.
			if (!this.showExtra && this.running) {
				this.shapes.setColor(Color.GREEN);
				this.shapes.arc(getX(), getY(), 38, 90.0F, 360.0F);
			} else if (this.getRotation() > 0.0F) {
				if (this.getRotation() < 180.0F) {
					this.shapes.setColor(this.colorFirst.getColor());
				} else {
					this.shapes.setColor(this.colorSecond.getColor());
				}

				// The arc starts at the top (90 degrees) and spans 360 minus the rotation, so
				// rotation 90 leaves a 270-degree arc coloured by the first fade.
				this.shapes.arc(getX(), getY(), 39, 90.0F, 360.0F - this.getRotation());
			}

			this.shapes.end();
			batch.begin();
			if (this.showClock && this.clockView != null) {
				this.clockView.draw(batch, 1.0F);
			}

			// The 64 by 64 avatar is centred on the actor, and the 66 by 66 frame reaches one unit
			// past it on every side.
			batch.draw(this.avatar, getX() - 32.0F,
				getY() - 32.0F, 64.0F, 64.0F);
			batch.draw(this.frameImage, getX() - 33.0F,
				getY() - 33.0F, 66.0F, 66.0F);
			this.font.setColor(1.0F, 1.0F, 255.0F, 1.0F);
			float avatarOffsetY;
			if (this.nameImage != null) {
				avatarOffsetY = (float) (-40 - this.nameImage.getHeight());
				// Panels below y 480 draw the name image 32 units above centre. Others draw it
				// below by its own height plus 40.
				if (this.getY() < 480.0F) {
					avatarOffsetY = 32.0F;
				}

				batch.draw(this.nameImage, this.getX() - (float) (this.nameImage.getWidth() / 2), this.getY() + avatarOffsetY);
			}

			if (this.showExtra) {
				if (this.subtitle != null) {
					// Panels right of x 270 put the subtitle frame 58 units to their right, others
					// 58 units to their left.
					int bigOffsetX = this.getX() > 270.0F ? -58 : 58;
					batch.draw(this.subtitleFrame,
						this.getX() - (float)bigOffsetX - 32.0F, this.getY() - 32.0F, 63.0F, 63.0F);
					// The subtitle text is centred on the frame using the width measured in setup,
					// 5 units above the actor's centre line.
					this.font.draw(batch, this.subtitle, this.getX() - (float)bigOffsetX - this.subtitleWidth / 2.0F, this.getY() + 5.0F);
				}

				if (this.sideImage != null) {
					int sideImageOffsetX = this.getX() > 270.0F ? -58 : 58;
					// The side image sits on the same side as the subtitle, 65 units below the
					// centre, at its own pixel size.
					batch.draw(this.sideImage,
						this.getX() - (float)sideImageOffsetX - (float)(this.sideImage.getWidth() / 2), this.getY() - 65.0F, (float)this.sideImage.getWidth(), (float)this.sideImage.getHeight());
				}
			}

		}
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		// The clock sits 104 units right and 20 down for panels below y 480, otherwise 104 left
		// and 20 up.
		if (this.clockView != null) {
			if (this.getY() < 480.0F) {
				this.clockView.setPosition(this.getX() + 104.0F, this.getY() - 20.0F);
			} else {
				this.clockView.setPosition(this.getX() - 104.0F, this.getY() + 20.0F);
			}
		}

	}

	@Override
	public void reset() {
		if (this.getActions() != null) {
			// Clearing the actions when pooled stops any running rotation, fades and pending
			// sound.
			this.getActions().clear();
		}

	}

	/**
	 * loadBytes returns encoded image bytes for a truncated name, or null to keep the current
	 * image; onTimeout is called from the timeout timer's thread.
	 */
	public interface PanelSource {
		byte[] loadBytes(String name);

		void onTimeout();
	}
}
