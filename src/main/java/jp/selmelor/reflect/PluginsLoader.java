/*
 * Builds a Plugins.PluginImpl by reflection. setAccessible lets a non-public no-arg constructor be
 * called. Any reflective failure, including an exception thrown inside the constructor, returns
 * null instead of propagating.
 */
package jp.selmelor.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import jp.selmelor.plugin.Plugins;

public final class PluginsLoader {

    // Creates an instance through the private no-arg constructor; null on failure.
    public static Object instantiateFallback() {
        try {
            Constructor<Plugins.PluginImpl> constructor = Plugins.PluginImpl.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException | NoSuchMethodException e) {
            return null;
        }
    }
}
