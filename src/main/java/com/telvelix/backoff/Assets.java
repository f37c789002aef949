/*
 * Loads the game's textures, sprite-sheet regions, fonts and sounds into static fields, and plays
 * sounds subject to the sound setting. load() fills the fields. Until load() runs, the texture,
 * region, font and sound fields are null, so it must run before anything draws or plays them. Most
 * small sprites are cut as regions from one sheet, and four fonts share a single font texture at
 * different scales. The *_width and *_height ints are drawing sizes, kept separate from the
 * regions' pixel sizes. The three sound lists are the pools that Common picks random effects from.
 */
package com.telvelix.backoff;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;

public class Assets {
    public static Texture background;
    /**
     * Private sprite sheet from which the logo, countdown, button, line and modem regions are cut,
     * so other classes reach it only through those regions.
     */
    private static Texture largeritems;
    public static Texture smiley_happy;
    public static Texture smiley_sick;
    public static Texture smiley_angry;
    public static Texture singlePlayer;
    public static Texture multiPlayer;

    public static BitmapFont fontlarge;
    public static BitmapFont fontmedium;
    public static BitmapFont fontsmall;
    public static BitmapFont fontverysmall;

    public static Sound clickSound;
    public static Sound beepLowSound;
    public static Sound beepHighSound;

    public static TextureRegion logo;
    public static TextureRegion onYourMarks;
    public static TextureRegion getSet;
    public static TextureRegion again;
    public static TextureRegion line;
    public static TextureRegion backButton;
    public static TextureRegion retryButton;

    public static TextureRegion modem1;
    public static TextureRegion modem2;
    public static TextureRegion modem3;
    public static Animation<TextureRegion> modemAnimation;

    /**
     * Drawing sizes in world units, not pixel sizes. GameScreenBase.presentReady uses the logo and
     * countdown pairs as draw width and height. For example, the 638x367 logo region is drawn at
     * 250x144, which keeps roughly its aspect ratio.
     */
    public static int smiley_width = 150;
    public static int smiley_height = 150;

    public static int logo_width = 250;
    public static int logo_height = 144;

    public static int singlePlayer_width = 155;
    public static int singlePlayer_height = 124;
    public static int multiPlayer_width = 155;
    public static int multiPlayer_height = 124;

    public static int onYourMarks_width = 309;
    public static int onYourMarks_height = 240;
    public static int getSet_width = 189;
    public static int getSet_height = 159;

    public static int backButton_width = 64;
    public static int backButton_height = 64;

    public static int retryButton_width = 64;
    public static int retryButton_height = 64;

    public static int again_width = 280;
    public static int again_height = 78;

    public static int line_width = 1;
    public static int line_height = 150;

    public static int modem_width = 250;
    public static int modem_height = 186;

    public static Sound gameoverSound1;
    public static Sound winnerSound1;
    public static Sound winnerSound2;
    public static Sound winnerSound3;
    public static Sound winnerSound4;
    public static Sound nearlySound1;
    public static Sound nearlySound2;
    public static Sound nearlySound3;
    public static Sound nearlySound4;
    public static Sound nearlySound5;
    public static Sound nearlySound6;
    public static Sound nearlySound7;

    /**
     * Pools for Common's getRandom* methods. Each must hold at least one sound, because an empty
     * list leads the random index call to throw.
     */
    public static ArrayList<Sound> soundEffectArrNearly;
    public static ArrayList<Sound> soundEffectArrGameOver;
    public static ArrayList<Sound> soundEffectArrWinner;

    /**
     * Reads from the packaged internal assets. The caller owns the returned texture and is
     * responsible for disposing it.
     */
    public static Texture loadTexture(String file) {
        return new Texture(Gdx.files.internal(file));
    }

    /**
     * Textures need a GL context, so this must run after the libGDX backend exists, as in
     * BackOffGame.create, and on the rendering thread.
     */
    public static void load() {
        background = loadTexture("data/background.png");
        // Linear filtering smooths these images when they are drawn at sizes other than their
        // pixel sizes.
        background.setFilter(TextureFilter.Linear, TextureFilter.Linear);

        smiley_happy = loadTexture("data/smiley_happy.png");
        smiley_happy.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        smiley_sick = loadTexture("data/smiley_sick.png");
        smiley_sick.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        smiley_angry = loadTexture("data/smiley_angry.png");
        smiley_angry.setFilter(TextureFilter.Linear, TextureFilter.Linear);

        largeritems = loadTexture("data/spriteslarge.png");
        largeritems.setFilter(TextureFilter.Linear, TextureFilter.Linear);

        singlePlayer = loadTexture("data/defend.png");
        singlePlayer.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        multiPlayer = loadTexture("data/attack.png");
        multiPlayer.setFilter(TextureFilter.Linear, TextureFilter.Linear);

        // Each region is a pixel rectangle (x, y, width, height) in spriteslarge.png, with y
        // measured down from the top of the image.
        logo = new TextureRegion(largeritems, 0 ,0, 638, 367);
        onYourMarks = new TextureRegion(largeritems, 0 ,397, 774, 601);
        getSet = new TextureRegion(largeritems, 638 , 0, 472, 397);
        again = new TextureRegion(largeritems, 774 , 705, 823, 268);

        backButton = new TextureRegion(largeritems, 0 , 998, 93, 93);
        retryButton = new TextureRegion(largeritems, 1597 , 705, 180, 180);

        line = new TextureRegion(largeritems, 0 , 1450, 1, 1);

        modem1 = new TextureRegion(largeritems, 0 , 1091, 615, 457);
        modem2 = new TextureRegion(largeritems, 615 , 1091, 615, 457);
        modem3 = new TextureRegion(largeritems, 1230 , 1091, 615, 457);
        // Each frame lasts 0.5 seconds, so the three frames span 1.5 seconds. The default NORMAL
        // play mode holds the last frame unless the caller asks getKeyFrame to loop.
        modemAnimation
                = new Animation<TextureRegion>(0.5f, modem1, modem2, modem3);


        // This one texture and the same .fnt file back all four fonts, which differ only in scale.
        Texture fonttexture = new Texture(Gdx.files.internal("data/fonts/bubblefont_large_0.png"));
        fonttexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        TextureRegion fontregion = new TextureRegion(fonttexture, 0 ,0, 1024, 1024);
        // Each font needs its own BitmapFontData because scale is stored on the data. One shared
        // instance would leave every font at the last scale set.
        BitmapFont.BitmapFontData flarge = new BitmapFontData(Gdx.files.internal("data/fonts/bubblefont_large.fnt"), false);
        flarge.setScale(1);
        // The third argument makes glyphs draw at integer positions.
        fontlarge = new BitmapFont(flarge, fontregion, true);
        // No font owns the shared texture, so disposing one font does not free the glyph image the
        // other three still use.
        fontlarge.setOwnsTexture(false);
        BitmapFontData fmed = new BitmapFontData(Gdx.files.internal("data/fonts/bubblefont_large.fnt"), false);
        fmed.setScale(.5f);
        fontmedium = new BitmapFont(fmed, fontregion, true);
        fontmedium.setOwnsTexture(false);
        BitmapFontData fsmall = new BitmapFontData(Gdx.files.internal("data/fonts/bubblefont_large.fnt"), false);
        fsmall.setScale(.2f);
        fontsmall = new BitmapFont(fsmall, fontregion, true);
        fontsmall.setOwnsTexture(false);
        BitmapFontData fvsmall = new BitmapFontData(Gdx.files.internal("data/fonts/bubblefont_large.fnt"), false);
        fvsmall.setScale(.1f);
        fontverysmall = new BitmapFont(fvsmall, fontregion, true);
        fontverysmall.setOwnsTexture(false);

        clickSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/click.wav"));
        beepLowSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/beep_low.wav"));
        beepHighSound = Gdx.audio.newSound(Gdx.files.internal("data/sounds/beep_high.wav"));

        gameoverSound1 = Gdx.audio.newSound(Gdx.files.internal("data/sounds/no.wav"));

        nearlySound1 = Gdx.audio.newSound(Gdx.files.internal("data/sounds/oi.wav"));
        nearlySound2 = Gdx.audio.newSound(Gdx.files.internal("data/sounds/goaway.wav"));
        nearlySound3 = Gdx.audio.newSound(Gdx.files.internal("data/sounds/stayaway.wav"));
        nearlySound4 = Gdx.audio.newSound(Gdx.files.internal("data/sounds/woah.wav"));
        nearlySound5 = Gdx.audio.newSound(Gdx.files.internal("data/sounds/woah2.wav"));
        nearlySound6 = Gdx.audio.newSound(Gdx.files.internal("data/sounds/grunt.wav"));
        nearlySound7 = Gdx.audio.newSound(Gdx.files.internal("data/sounds/backoff.wav"));

        winnerSound1 = Gdx.audio.newSound(Gdx.files.internal("data/sounds/winner.wav"));
        winnerSound2 = Gdx.audio.newSound(Gdx.files.internal("data/sounds/woohoo.wav"));
        winnerSound3 = Gdx.audio.newSound(Gdx.files.internal("data/sounds/yeah.wav"));
        winnerSound4 = Gdx.audio.newSound(Gdx.files.internal("data/sounds/ohyeah.wav"));

        // Order here does not matter, since Common picks an index uniformly at random.
        soundEffectArrNearly = new ArrayList<Sound>();
        soundEffectArrNearly.add(nearlySound1);
        soundEffectArrNearly.add(nearlySound2);
        soundEffectArrNearly.add(nearlySound3);
        soundEffectArrNearly.add(nearlySound4);
        soundEffectArrNearly.add(nearlySound5);
        soundEffectArrNearly.add(nearlySound6);
        soundEffectArrNearly.add(nearlySound7);

        soundEffectArrGameOver = new ArrayList<Sound>();
        soundEffectArrGameOver.add(gameoverSound1);

        soundEffectArrWinner = new ArrayList<Sound>();
        soundEffectArrWinner.add(winnerSound1);
        soundEffectArrWinner.add(winnerSound2);
        soundEffectArrWinner.add(winnerSound3);
        soundEffectArrWinner.add(winnerSound4);
    }

    /**
     * Reads Settings.soundEnabled on every call, so a change to the setting applies from the next
     * sound on.
     */
    public static void playSound(Sound sound) {
        if (Settings.soundEnabled) {
            sound.play(1.0f);
        }
    }
}
