// Stand-in for the Paper API (org.bukkit), written for GraceAC's stand-in server: not Paper's code.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

// Hands each event to the @EventHandler methods that take it, in EventPriority order.
public class PluginManager {

    private record Handler(EventPriority Priority, Listener Owner, Method Target) {}

    private final Server        Server;
    private final List<Handler> Handlers = new ArrayList<>();

    public PluginManager(Server Server) {
        this.Server = Server;
    }

    /**
     * The plugin argument is ignored and only public methods are scanned, whereas Paper rejects a
     * disabled plugin and also registers non-public handlers.
     */
    public void registerEvents(Listener Owner, JavaPlugin Plugin) {
        for (Method Target : Owner.getClass().getMethods()) {
            EventHandler Mark = Target.getAnnotation(EventHandler.class);
            if (Mark == null || Target.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(Target.getParameterTypes()[0])) continue;
            Handlers.add(new Handler(Mark.priority(), Owner, Target));
        }
        Handlers.sort(Comparator.comparing(Handler::Priority));
    }

    /**
     * ignoreCancelled is not honoured here, unlike Paper.
     */
    public void callEvent(Event Fired) {
        for (Handler H : List.copyOf(Handlers)) {
            if (!H.Target().getParameterTypes()[0].isInstance(Fired)) continue;
            try {
                H.Target().invoke(H.Owner(), Fired);
            } catch (InvocationTargetException Ex) {
                Server.print("Could not pass " + Fired.getClass().getSimpleName() + " to "
                    + H.Owner().getClass().getSimpleName() + ": " + Ex.getCause());
            } catch (IllegalAccessException Ex) {
                throw new IllegalStateException(Ex);
            }
        }
    }
}
