/*
 * A libGDX Game that starts on a splash screen fed with the stored arguments, and forwards keys to
 * the menu screen only while that screen is current. setArgs must come before create, since create
 * hands args to setMessages.
 */
package com.ralveria.cloudgameclient.player.scene;

import com.badlogic.gdx.Game;

public class SpineGame extends Game {

    private SplashScreen splashScreen;
    private Menu menu;
    private String[] args;

    public void setArgs(String[] _args){
        args = _args;
    }

    public boolean dispatchKey(int keyCode, boolean isDown) {
        if (menu != null && screen == menu) {
            return menu.dispatchKey(keyCode, isDown);
        } else {
            return false;
        }
    }

    @Override
    public void create() {
        splashScreen = new SplashScreen();

        if (splashScreen != null) {
            splashScreen.setMessages(args);
        }
        setScreen(splashScreen);
    }

    @Override
    public void dispose() {
        if (splashScreen != null) {
            // Nulling after dispose keeps a second dispose call from freeing the screen twice.
            splashScreen.dispose();
            splashScreen = null;
        }

        if (menu != null) {
            menu.dispose();
            menu = null;
        }
    }
}
