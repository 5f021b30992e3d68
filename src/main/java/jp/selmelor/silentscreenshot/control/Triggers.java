package jp.selmelor.silentscreenshot.control;

/**
 * What asked for a screenshot, for the triggers that pick their own delay.
 */
public final class Triggers {

    public enum TriggerType {
        shortcut
    }
}
