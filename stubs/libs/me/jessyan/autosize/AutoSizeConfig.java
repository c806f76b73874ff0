// Stand-in for AndroidAutoSize's config holder (design size and strategy).
package me.jessyan.autosize;

public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private int designWidthInDp;
    private int designHeightInDp;
    private boolean useDeviceSize;
    private AutoAdaptStrategy autoAdaptStrategy;

    private AutoSizeConfig() {}

    public static AutoSizeConfig getInstance() { return INSTANCE; }

    /**
     * A zero or negative width is stored here as given, unlike AndroidAutoSize, which throws
     * IllegalArgumentException.
     */
    public AutoSizeConfig setDesignWidthInDp(int value) { designWidthInDp = value; return this; }

    public AutoSizeConfig setDesignHeightInDp(int value) { designHeightInDp = value; return this; }

    public AutoSizeConfig setUseDeviceSize(boolean value) { useDeviceSize = value; return this; }

    public AutoSizeConfig setAutoAdaptStrategy(AutoAdaptStrategy strategy) { autoAdaptStrategy = strategy; return this; }

    public int getDesignWidthInDp() { return designWidthInDp; }

    public int getDesignHeightInDp() { return designHeightInDp; }

    public boolean isUseDeviceSize() { return useDeviceSize; }

    public AutoAdaptStrategy getAutoAdaptStrategy() { return autoAdaptStrategy; }
}
