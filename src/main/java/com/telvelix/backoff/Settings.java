/*
 * Keeps the sound-enabled flag in a static field and persists it to an external file whose first
 * line is the flag's text. load and save swallow every Throwable, so a missing or unreadable file
 * leaves the current value, true by default, in place.
 */
package com.telvelix.backoff;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

public class Settings {
    public static final String file = ".backoff";
    public static boolean soundEnabled = true;

    public static void load() {
        try {
            FileHandle filehandle = Gdx.files.external(file);
            String[] strings = filehandle.readString().split("\n");
            // Boolean.parseBoolean yields false for anything other than "true" (ignoring case), so
            // an empty or corrupt first line turns sound off.
            soundEnabled = Boolean.parseBoolean(strings[0]);
        } catch (Throwable e) {
            // :( It's ok we have defaults
        }
    }

    public static void save() {
        try {
            FileHandle filehandle = Gdx.files.external(file);
            // The false argument overwrites the file instead of appending to it, so the value
            // always stays on the first line.
            filehandle.writeString(Boolean.toString(soundEnabled) + "\n", false);
        } catch (Throwable e) {
        }
    }
}
