package com.telvelix.backoff;

import android.app.Activity;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.audio.MockSound;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.GdxNativesLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Test helper: the host's part of libGDX's Android backend, which cannot make a GL surface under
 * Robolectric. In its place the game gets headless files (internal ones from the class path,
 * external ones in the home folder), mock audio that notes each sound played, a 320x480 screen,
 * a GL20 proxy standing in for the renderer, and Device, the stand-in for touch screen,
 * accelerometer, keyboard and vibrator.
 */
@Implements(value = AndroidApplication.class, isInAndroidSdk = false)
public class HeadlessHost extends ShadowActivity {
    /** What the device did since the last look: sounds played and vibrations. */
    public static final List<String> events = new ArrayList<>();
    /** The texts drawn in the last frame, upper-cased as the screens draw them. */
    public static final List<String> texts = new ArrayList<>();

    @RealObject
    private AndroidApplication app;
    public ApplicationListener listener;
    public final Device input = new Device();
    private boolean isFirstResume = true;
    private final MockGraphics graphics = new MockGraphics() {
        @Override
        public int getWidth() {
            return 320;
        }

        @Override
        public int getHeight() {
            return 480;
        }
    };

    @Implementation
    protected void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        GdxNativesLoader.load();
        this.listener = listener;
        app.setApplicationLogger(new AndroidApplicationLogger());
        Gdx.app = app;
        Gdx.files = new HeadlessFiles();
        Gdx.audio = new MockAudio() {
            @Override
            public Sound newSound(final FileHandle file) {
                return new MockSound() {
                    @Override
                    public long play() {
                        return play(1);
                    }

                    @Override
                    public long play(float volume) {
                        event("sound " + file.name());
                        return 0;
                    }
                };
            }
        };
        Gdx.graphics = graphics;
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
                (proxy, method, args) -> {
                    if (method.getName().matches("glGet(Shader|Program)iv")) {
                        int name = (Integer) args[1];
                        ((IntBuffer) args[2]).put(0, name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS ? 1 : 0);
                    }
                    Class<?> type = method.getReturnType();
                    return type == int.class ? (Object) 1 : type == boolean.class ? (Object) false : type == float.class ? (Object) 0f : null;
                });
        Gdx.input = input;
        listener.create();
    }

    /** One frame of the game, as the render thread runs it. */
    public void frame() {
        graphics.incrementFrameId();
        texts.clear();
        listener.render();
        graphics.updateTime();
        ShadowLooper.idleMainLooper();
    }

    static void event(String event) {
        System.out.println(event);
        synchronized (events) {
            events.add(event);
        }
    }

    @Implementation
    protected void onPause() {
        listener.pause();
        reflector(ActivityMethods.class, app).onPause();
    }

    @Implementation
    protected void onResume() {
        if (!isFirstResume) {
            listener.resume();
        }
        isFirstResume = false;
        reflector(ActivityMethods.class, app).onResume();
    }

    @Implementation
    @Override
    protected void onDestroy() {
        listener.dispose();
        super.onDestroy();
    }

    @ForType(Activity.class)
    interface ActivityMethods {
        @Direct
        void onPause();

        @Direct
        void onResume();
    }

    /** Notes each text as it is drawn, then draws it. */
    @Implements(value = BitmapFont.class, isInAndroidSdk = false)
    public static class FontShadow {
        @RealObject
        private BitmapFont font;

        @Implementation
        protected void draw(Batch batch, GlyphLayout layout, float x, float y) {
            StringBuilder text = new StringBuilder();
            for (GlyphLayout.GlyphRun run : layout.runs) {
                for (BitmapFont.Glyph glyph : run.glyphs) {
                    text.append((char) glyph.id);
                }
                text.append(' ');
            }
            texts.add(text.toString().trim());
            reflector(FontMethods.class, font).draw(batch, layout, x, y);
        }
    }

    @ForType(BitmapFont.class)
    interface FontMethods {
        @Direct
        void draw(Batch batch, GlyphLayout layout, float x, float y);
    }

    /**
     * Stand-in for the phone's touch screen, accelerometer, name prompt and vibrator. A tap is
     * touched for exactly the next frame, at screen pixels with y from the top.
     */
    public static class Device extends MockInput {
        public volatile float x, y, z;
        /** The answer to the next name prompt; with none, the prompt is cancelled. */
        public String name;
        private int tapX, tapY;
        private long tapFrame = -1;

        public void tap(int x, int y) {
            tapX = x;
            tapY = y;
            tapFrame = Gdx.graphics.getFrameId() + 1;
        }

        @Override
        public boolean justTouched() {
            return Gdx.graphics.getFrameId() == tapFrame;
        }

        @Override
        public int getX() {
            return tapX;
        }

        @Override
        public int getY() {
            return tapY;
        }

        @Override
        public float getAccelerometerX() {
            return x;
        }

        @Override
        public float getAccelerometerY() {
            return y;
        }

        @Override
        public float getAccelerometerZ() {
            return z;
        }

        @Override
        public void getTextInput(TextInputListener listener, String title, String text, String hint) {
            String answer = name;
            name = null;
            if (answer == null) {
                listener.canceled();
            } else {
                listener.input(answer);
            }
        }

        @Override
        public void vibrate(int milliseconds) {
            event("vibrate " + milliseconds);
        }

        @Override
        public void vibrate(long[] pattern, int repeat) {
            event("vibrate " + Arrays.toString(pattern));
        }
    }
}
