package com.ralveria.cloudgameclient.player.scene;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * The in-game menu screen: a stage holding the slide-out ListMenuGroup, which gets the keys
 * SpineGame passes on while this screen is shown.
 */
public class Menu implements Screen {
    private Stage stage;
    private ListMenuGroup menuGroup;

    public Menu() {
        // Stage creates GL resources, so Menu must be constructed on the libGDX render thread.
        stage = new Stage();
        menuGroup = new ListMenuGroup();
        stage.addActor(menuGroup);
    }

    public boolean dispatchKey(int keyCode, boolean isDown) {
        return menuGroup.onKeyEvent(keyCode, isDown);
    }

    @Override
    public void render(float delta) {
        // act runs before draw, so each frame draws the state after this frame's actions.
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // true centres the camera, so stage coordinates start at the bottom-left corner.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        // The stage was created here, so it is disposed here, together with the menu it holds.
        stage.dispose();
    }
}
