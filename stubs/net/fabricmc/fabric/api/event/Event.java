// Stand-in for Fabric's event: keeps its listeners in order for the host to call.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Event<T> {
    /**
     * Fabric's Event keeps its listeners private, and callers reach them through its invoker()
     * instead.
     */
    public final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) { listeners.add(listener); }
}
