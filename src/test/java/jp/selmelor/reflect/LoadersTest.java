/*
 * Calls the factory method of each of the two loaders and checks the class of what it returns; it
 * runs as a plain JUnit test without the Robolectric runner.
 */
package jp.selmelor.reflect;

import org.junit.Test;

import jp.selmelor.plugin.Plugins;
import jp.selmelor.resources.Resources;

import static org.junit.Assert.assertTrue;

/**
 * Both loaders create their holders through the private constructors.
 */
public class LoadersTest {

    @Test
    public void loadersReturnInstances() {
        assertTrue(PluginsLoader.instantiateFallback() instanceof Plugins.PluginImpl);
        assertTrue(ResourcesLoader.instantiateRegistered() instanceof Resources.ResourceIds);
    }
}
