// Stand-in for JEI's startup: finds the @JeiPlugin classes among the mod's classes and starts a fresh runtime over them.
package mezz.jei.library.startup;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.library.runtime.JeiRuntime;

public final class JeiStarter {
    private JeiStarter() {}

    /**
     * JEI itself reads the loader's annotation scan instead.
     */
    public static JeiRuntime start(List<Class<?>> classes) {
        List<IModPlugin> plugins = new ArrayList<>();
        for (Class<?> c : classes) {
            if (c.isAnnotationPresent(JeiPlugin.class) && IModPlugin.class.isAssignableFrom(c)) {
                try {
                    plugins.add((IModPlugin) c.getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("JEI cannot make plugin " + c.getName(), e);
                }
            }
        }
        return JeiRuntime.start(plugins);
    }
}
