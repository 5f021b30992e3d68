package jp.selmelor.plugin;

/**
 * Holder of the plugin implementation. It is never instantiated; PluginsLoader creates the nested
 * implementation reflectively.
 */
public final class Plugins {

    /**
     * The plugin implementation. Only PluginsLoader creates it, through the private constructor.
     */
    public static final class PluginImpl {
        private PluginImpl() {}
    }

    private Plugins() {}
}
