package com.telvelix.backoff;

import com.badlogic.gdx.Game;
import com.telvelix.backoff.android.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The start of the game here: builds AndroidLauncher under Robolectric, as a phone starts it, and
 * plays a script (-Dscript=FILE, else sample.play) a line at a time, printing each line and what
 * the screen shows after it. Lines: tap X Y (screen pixels, y from the top), tilt X Y Z (m/s²),
 * type NAME (the answer to the next name prompt), wait MS, pause, resume, quit.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    public ActivityController<AndroidLauncher> controller;
    public HeadlessHost host;

    @Test
    public void play() throws IOException {
        String script = System.getProperty("script");
        BufferedReader reader = new BufferedReader(script != null ? new FileReader(script)
                : new InputStreamReader(getClass().getResourceAsStream("/sample.play")));
        start();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                System.out.println("> " + line);
                run(line);
                System.out.println(screen());
            }
        }
    }

    public Play start() {
        ShadowLog.stream = System.out;
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        host = Shadow.extract(controller.get());
        host.frame();
        return this;
    }

    /** Runs script lines; a tap, tilt or resume is followed by a tenth of a second of frames. */
    public String run(String... lines) {
        for (String line : lines) {
            String[] w = line.trim().split("\\s+");
            switch (w[0]) {
                case "tap":
                    host.input.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                    break;
                case "tilt":
                    host.input.x = Float.parseFloat(w[1]);
                    host.input.y = Float.parseFloat(w[2]);
                    host.input.z = Float.parseFloat(w[3]);
                    break;
                case "type":
                    host.input.name = line.trim().substring(4).trim();
                    continue;
                case "wait":
                    frames(Long.parseLong(w[1]));
                    continue;
                case "pause":
                    controller.pause();
                    continue;
                case "resume":
                    controller.resume();
                    break;
                case "quit":
                    controller.pause().stop().destroy();
                    continue;
                default:
                    throw new IllegalArgumentException(line);
            }
            frames(100);
        }
        return screen();
    }

    private void frames(long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            frame();
        }
    }

    private void frame() {
        host.frame();
        try {
            Thread.sleep(16);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs frames until the screen shows the text, for at most ten seconds. */
    public String until(String text) {
        for (long end = System.currentTimeMillis() + 10000; !screen().contains(text) && System.currentTimeMillis() < end; ) {
            frame();
        }
        return screen();
    }

    public Game game() {
        return (Game) host.listener;
    }

    /** The screen shown and the texts it drew in the last frame. */
    public String screen() {
        return "[" + game().getScreen().getClass().getSimpleName() + "] " + String.join(" | ", HeadlessHost.texts);
    }
}
