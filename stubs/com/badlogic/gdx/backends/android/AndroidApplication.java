// Stand-in for libGDX's Android backend (gdx-backend-android): no GL surface here, so the board runs on gdx-backend-headless with a no-op GL20.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * Runs the ApplicationListener on the headless loop (postRunnable, mock audio) with internal files
 * read from the app's assets, input from the returned View's touches, and a GL20 that draws
 * nothing and reports every shader compiled and linked.
 */
public class AndroidApplication extends Activity {
    private HeadlessApplication app;
    private ApplicationListener listener;
    private boolean paused;

    public View initializeForView(final ApplicationListener listener, final AndroidApplicationConfiguration config) {
        if (config.useWakelock) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.listener = listener;
        final TouchInput input = new TouchInput();
        final Files headless = new HeadlessFiles();
        final Files files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class[] {Files.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                String name = method.getName();
                if (name.equals("internal") || name.equals("getFileHandle") && args[1] == Files.FileType.Internal) return asset((String) args[0]);
                return method.invoke(headless, args);
            }
        });
        // A plain View that draws nothing, where libGDX's Android backend returns a GL surface
        // view.
        final View view = new View(this) {
            @Override
            protected void onSizeChanged(final int width, final int height, int oldWidth, int oldHeight) {
                app.postRunnable(new Runnable() {
                    public void run() {
                        listener.resize(width, height);
                    }
                });
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Only one pointer is tracked, with coordinates cut to whole pixels; libGDX's
                // Android input tracks each finger separately.
                input.touch(event.getActionMasked(), (int) event.getX(), (int) event.getY());
                return true;
            }
        };
        // Every GL call is a no-op here, where the Android backend binds OpenGL ES to the surface.
        Gdx.gl = Gdx.gl20 = noOpGl();
        app = new HeadlessApplication(new ApplicationListener() {
            @Override
            public void create() {
                final Graphics loop = Gdx.graphics;
                Gdx.graphics = new MockGraphics() {
                    @Override
                    public float getDeltaTime() {
                        return loop.getDeltaTime();
                    }

                    @Override
                    public long getFrameId() {
                        return loop.getFrameId();
                    }

                    @Override
                    public int getWidth() {
                        return view.getWidth();
                    }

                    @Override
                    public int getHeight() {
                        return view.getHeight();
                    }

                    @Override
                    public BufferFormat getBufferFormat() {
                        // A fixed format of 8-bit RGBA, 16-bit depth and no stencil, where libGDX
                        // reports the configuration the surface actually got.
                        return new BufferFormat(8, 8, 8, 8, 16, 0, config.numSamples, false);
                    }
                };
                Gdx.files = files;
                Gdx.input = input;
                listener.create();
            }

            @Override
            public void resize(int width, int height) {
                listener.resize(width, height);
            }

            @Override
            public void render() {
                listener.render();
            }

            @Override
            public void pause() {
                listener.pause();
            }

            @Override
            public void resume() {
                listener.resume();
            }

            @Override
            public void dispose() {
                listener.dispose();
            }
        });
        return view;
    }

    /**
     * An internal file, read from the app's assets.
     */
    private FileHandle asset(String path) {
        return new FileHandle(path, Files.FileType.Internal) {
            @Override
            public InputStream read() {
                try {
                    return getAssets().open(path());
                } catch (IOException e) {
                    throw new GdxRuntimeException("Error reading file: " + path(), e);
                }
            }
        };
    }

    public Context getContext() {
        return this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (app != null && !paused) {
            paused = true;
            app.postRunnable(new Runnable() {
                public void run() {
                    listener.pause();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (app != null && paused) {
            paused = false;
            app.postRunnable(new Runnable() {
                public void run() {
                    listener.resume();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (app != null) app.exit();
        super.onDestroy();
    }

    /**
     * The touch state of the View for polling, with each touch also handed to the input processor
     * on the render thread.
     */
    private class TouchInput extends MockInput {
        private volatile boolean touched;
        private volatile int x, y;
        private InputProcessor processor;

        void touch(final int action, final int touchX, final int touchY) {
            x = touchX;
            y = touchY;
            touched = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
            app.postRunnable(new Runnable() {
                public void run() {
                    if (processor == null) return;
                    // The pointer is always 0, unlike the Android backend, which passes each
                    // finger's index.
                    if (action == MotionEvent.ACTION_DOWN) processor.touchDown(touchX, touchY, 0, 0);
                    else if (action == MotionEvent.ACTION_MOVE) processor.touchDragged(touchX, touchY, 0);
                    else if (action == MotionEvent.ACTION_UP) processor.touchUp(touchX, touchY, 0, 0);
                    else if (action == MotionEvent.ACTION_CANCEL) processor.touchCancelled(touchX, touchY, 0, 0);
                }
            });
        }

        @Override
        public boolean isTouched() {
            return touched;
        }

        @Override
        public boolean isTouched(int pointer) {
            return pointer == 0 && touched;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getX(int pointer) {
            // Any pointer gets the single touch's x, and getY does the same, whereas libGDX gives
            // each pointer its own position.
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getY(int pointer) {
            return y;
        }

        @Override
        public void setInputProcessor(InputProcessor processor) {
            this.processor = processor;
        }

        @Override
        public InputProcessor getInputProcessor() {
            return processor;
        }
    }

    /**
     * Every call does nothing: names are handed out from 1, shaders compile and link, and other
     * queries answer 0 or false.
     */
    private static GL20 noOpGl() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] {GL20.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                    int query = (Integer) args[1];
                    ((IntBuffer) args[2]).put(0, query == GL20.GL_COMPILE_STATUS || query == GL20.GL_LINK_STATUS ? 1 : 0);
                }
                Class<?> type = method.getReturnType();
                if (type == int.class) return name.startsWith("glGen") || name.startsWith("glCreate") || name.equals("glGetUniformLocation") ? 1 : 0;
                if (type == boolean.class) return false;
                return null;
            }
        });
    }
}
