/*
 * A libGDX loading screen that draws a background image, a looping Spine skeleton and a line of
 * text that changes every 2.5 seconds. The constructor loads the textures and the skeleton.
 * setMessages must then build the font and layout before the first render, since render draws text
 * with them. At each change the old line slides up and fades out while the new one rises from
 * below and fades in, over 30 frames.
 */
package com.ralveria.cloudgameclient.player.scene;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import java.util.ArrayList;
import java.util.List;

public class SplashScreen implements Screen {
    private Skeleton skeleton;
    private OrthographicCamera camera;
    private SkeletonRenderer<Batch> spineRenderer;
    private SpriteBatch batch;
    private BitmapFont font;
    private GlyphLayout layout;
    private String[] messages = new String[]{"【请稍等，正在初始化游戏...】","【使用手柄时，同时按下RB+Back键，可快速退出游戏】","【关注微信公众号星河乐园，获取更多资讯】"};
    private TextureAtlas atlas;
    private AnimationState animState;
    private Texture backgroundTexture;
    private Image backgroundImage;
    private int messageIndex = 0;
    private int shownIndex = 0;
    private boolean transitioning = false;
    private int fadeFrame = 0;
    private long startTime = 0;
    private final int textBaseY = 150;
    private final int textGap = 20;
    private final int fadeFrames = 30;
    private final int messageIntervalMs = 2500;

    /**
     * Keeps the first occurrence of each character in order, so "abca" gives "abc", and the font
     * holds each glyph once.
     */
    public static String uniqueChars(String text) {
        List<String> uniqueList = new ArrayList<String>();
        for (int i = 0; i < text.length(); i++) {
            String letter = text.substring(i, i + 1);
            if (!uniqueList.contains(letter)) {
                uniqueList.add(letter);
            }
        }

        String uniqueString = "";
        for (String letter : uniqueList) {
            uniqueString += letter;
        }

        return uniqueString;
    }

    public void setMessages(String[] _messages) {
        // An empty array keeps the defaults, and the font is built for them.
        if (_messages.length == 0) {
            _messages = messages;
        }
        if (_messages.length > 0) {
            // Copied so that later changes to the caller's array don't alter the messages shown.
            messages = _messages.clone();
            FreeTypeFontParameter parameters = new FreeTypeFontParameter();
            parameters.size = 40;
            // Only characters that appear in the messages are rasterised, at 40 pixels, so text
            // outside them has no glyphs in this font.
            parameters.characters = "";
            for (int i = 0; i < _messages.length; i++) {
                parameters.characters += messages[i];
            }
            parameters.characters = uniqueChars(parameters.characters);
            parameters.flip = false;
            FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("arial.ttf"));
            font = generator.generateFont(parameters);
            generator.dispose();
            font.setColor(Color.WHITE);
            layout = new GlyphLayout();
            layout.setText(font, messages[messageIndex]);
        }
    }

    public SplashScreen() {
        camera = new OrthographicCamera();
        batch = new SpriteBatch();
        spineRenderer = new SkeletonRenderer<Batch>();

        spineRenderer.setPremultipliedAlpha(false);

        atlas = new TextureAtlas(Gdx.files.internal("spineboy/skeleton.atlas"));
        SkeletonJson loader = new SkeletonJson(atlas);

        /* Load the skeleton at its original scale */
        loader.setScale(1f);

        /* Load the skeleton file with the scale set above */
        SkeletonData skeletonData = loader.readSkeletonData(Gdx.files.internal("spineboy/skeleton.json"));
        skeleton = new Skeleton(skeletonData);
        // Offsets the skeleton from the screen center by a quarter of its data size: on a 1280x720
        // screen, a 400x600 skeleton sits at (540, 210).
        skeleton.setPosition(
                (Gdx.graphics.getWidth() / 2 - (int) (skeletonData.getWidth() / 4)),
                (Gdx.graphics.getHeight() / 2 - (int) (skeletonData.getHeight() / 4)));

        /* Create the AnimationState data */
        AnimationStateData animationStateData = new AnimationStateData(skeletonData);

        /* Create the AnimationState instance */
        animState = new AnimationState(animationStateData);

        /* Set the initial Animation */
        animState.setAnimation(0, "animation", true);

        animState.addAnimation(0, "animation", true, 0f);

        animState.setTimeScale(1f);

        backgroundTexture = new Texture(Gdx.files.internal("spineboy/startgame_back.png"),false);
        backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        backgroundImage = new Image(new TextureRegion(backgroundTexture));
        backgroundImage.setPosition(0,0);

        // Start of the clock that render uses to pick the message to show.
        startTime = System.currentTimeMillis();
    }

    /**
     * Font is null if setMessages never ran.
     */
    @Override
    public void dispose() {
        atlas.dispose();
        if (font != null) {
            font.dispose();
        }
        backgroundTexture.dispose();
        batch.dispose();
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {
        // Advances by the frame delta from Gdx.graphics, not by the delta parameter.
        animState.update(Gdx.graphics.getDeltaTime());

        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        /* Apply the animation state to the skeleton */
        animState.apply(skeleton);

        /* Update the skeleton after applying the animation */
        skeleton.updateWorldTransform();

        /* Update the camera and set the viewport matrix to match that of the camera */
        camera.update();
        batch.getProjectionMatrix().set(camera.combined);

        /* Render the skeleton for the current frame */
        batch.begin(); // begin the sprite batch
        backgroundImage.draw(batch, 1.0f);
        spineRenderer.draw(batch, skeleton);

        // Elapsed time picks the message: with 3 messages, 6000 ms gives 6000 / 2500 = 2, and 2 %
        // 3 = 2. The int cast applies to the elapsed difference before the division.
        int newMessageIndex = (int) (System.currentTimeMillis() - startTime) / messageIntervalMs % messages.length;
        // A negative result, from the int cast wrapping or the clock moving back, is pinned to 0.
        if (newMessageIndex < 0) {
            newMessageIndex = 0;
        }
        // A change starts a transition only when none is running. A change during a transition
        // still shows, because the incoming line reads messageIndex on every frame.
        if ((!transitioning) && newMessageIndex != shownIndex) {
            transitioning = true;
        }
        messageIndex = newMessageIndex;
        if (transitioning) {
            fadeFrame++;
            // The outgoing line rises by one line height plus the gap over the transition: with a
            // height of 40 at frame 15 of 30, the offset is 60 * 15 / 30 = 30.
            float offset =  (layout.height + textGap) * fadeFrame / fadeFrames;;

            layout.setText(font, messages[shownIndex]);
            float alpha = font.getColor().a;
            // The outgoing alpha falls from 1 toward 0 as fadeFrame counts to 30, and the font's
            // own alpha is restored once both lines are drawn.
            font.getColor().a = 1 - fadeFrame * 1.0f / fadeFrames;
            font.draw(batch, messages[shownIndex], Gdx.graphics.getWidth() / 2 - layout.width/ 2, textBaseY + offset);
            // The incoming line starts one line below textBaseY and reaches it on the last frame:
            // with offset 30 it sits at 30 + 150 - 60 = 120.
            offset = offset + (textBaseY - (layout.height + textGap));

            layout.setText(font, messages[messageIndex]);
            font.getColor().a = fadeFrame * 1.0f / fadeFrames;
            font.draw(batch, messages[messageIndex], Gdx.graphics.getWidth() / 2 - layout.width/ 2, offset);
            font.getColor().a = alpha;

            // Progress counts frames, not time, so how long the transition lasts depends on the
            // frame rate.
            if (fadeFrame >= fadeFrames) {
                shownIndex = messageIndex;
                fadeFrame = 0;
                transitioning = false;
            }

        } else {
            layout.setText(font, messages[messageIndex]);
            font.draw(batch, messages[messageIndex], Gdx.graphics.getWidth() / 2 - layout.width/ 2, textBaseY);
        }

        batch.end(); // end the sprite batch
    }

    @Override
    public void resize(int width, int height) {
        // Fits the camera to the current Gdx.graphics size with y pointing up; the width and
        // height arguments are not used.
        camera.setToOrtho(false);
    }

    @Override
    public void resume() {

    }

    @Override
    public void show() {

    }
}
