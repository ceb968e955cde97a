package sk.zalmezo.framework.ui;

import java.util.ArrayList;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.helpers.Logger;

/**
 * A screen of the application. One current screen and one history are shared by every
 * screen, whichever package it comes from.
 */
public class Screen {
    protected static Screen currentScreen;
    protected static ArrayList<Screen> screenHistory = new ArrayList<Screen>();

    public static void showScreen(Class<?> screenClass) {
        try {
            ((Screen) screenClass.newInstance()).show();
        } catch (Exception e) {
            Logger.log("Cannot show screen " + screenClass);
            e.printStackTrace();
        }
    }

    public static Screen getCurrentScreen() {
        return currentScreen;
    }

    public static void setCurrentScreen(Screen screen) {
        currentScreen = screen;
    }

    public static boolean isCurrentScreen(Class<?> screenClass) {
        return currentScreen != null && currentScreen.getClass() == screenClass;
    }

    public static ArrayList<Screen> getScreenHistory() {
        return screenHistory;
    }

    /** Goes back from the current screen as its onBackPressed decides. */
    public static void goBack() {
        if (currentScreen != null) {
            currentScreen.onBackPressed();
        }
    }

    public void show() {
        show(false);
    }

    /**
     * Makes this screen current. A forward show adds it to the history, replacing the last entry
     * when that is a screen of the same class; a back show leaves the history as it is.
     */
    public void show(boolean back) {
        if (currentScreen != null && screenHistory.size() > 0 && !back && currentScreen.getClass() == getClass())
            screenHistory.remove(screenHistory.size() - 1);

        if (!back)
            screenHistory.add(this);

        currentScreen = this;

        onShowing();
    }

    public void onShowing() {
        Logger.log("Showing screen " + getClass().getSimpleName());
    }

    public void onRefresh() {
        Logger.log("Refreshing screen " + getClass().getSimpleName());
    }

    /** Shows the previous screen of the history; with none left, the activity finishes. */
    public void onBackPressed() {
        if (screenHistory.size() > 1) {
            screenHistory.remove(screenHistory.size() - 1);
            screenHistory.get(screenHistory.size() - 1).show(true);
        } else {
            ActivityFramework.getActivity().finish();
        }
    }

    public void hideTopTabs() {
        ActivityFramework.getActivity().getTabs().hideTopTabs();
    }

    public void hideBottomTabs() {
        ActivityFramework.getActivity().getTabs().hideBottomTabs();
    }
}
