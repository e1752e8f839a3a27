/*
 * Immutable holder of the game's SDK settings, all fixed in the constructor and read through
 * getters. Two answers are constants rather than fields: the integration check is always enabled
 * and cloud mode always off, whatever the constructor was given.
 */
package cn.m4399.operate;

/** The game's settings for the SDK. */
public class OperateConfig {
    private final String gameKey;
    private final boolean debug;
    private final boolean portrait;
    private final boolean compatNotch;
    private final int popLogoStyle;

    /**
     * The game key must be non-empty for SdkCheckStep to pass; nothing here checks it.
     */
    public OperateConfig(String gameKey, boolean debug, boolean portrait, boolean compatNotch, int popLogoStyle) {
        this.gameKey = gameKey;
        this.debug = debug;
        this.portrait = portrait;
        this.compatNotch = compatNotch;
        this.popLogoStyle = popLogoStyle;
    }

    public String getGameKey() {
        return gameKey;
    }

    public boolean isDebugEnabled() {
        return debug;
    }

    /** The integration check runs on every init; it shows a dialog only when it finds issues. */
    public boolean isCheckEnable() {
        return true;
    }

    /** This game is installed, never cloud-streamed. */
    public boolean isForCloud() {
        return false;
    }

    public boolean isPortrait() {
        return portrait;
    }

    public boolean compatNotch() {
        return compatNotch;
    }

    public int getPopLogoStyle() {
        return popLogoStyle;
    }
}
