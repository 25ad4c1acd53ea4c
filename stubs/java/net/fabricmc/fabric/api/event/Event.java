// Stand-in for Fabric API's Event: a list of listeners and an invoker that calls them all in order.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final Class<T> type;
    private final Function<T[], T> invokerFactory;
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;
    /** The invoker built over the listeners registered so far; rebuilt on each register. */
    private volatile T current;

    Event(Class<T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        this.current = invokerFactory.apply(newArray(0));
        // The invoker handed out is a fixed front that forwards each call to the current
        // array-backed invoker, so listeners registered after invoker() was read are still called.
        this.invoker = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> forward(proxy, method, args)));
    }

    public synchronized void register(T listener) {
        if (listener == null) {
            throw new NullPointerException("Tried to register a null listener");
        }
        listeners.add(listener);
        current = invokerFactory.apply(listeners.toArray(newArray(0)));
    }

    public T invoker() {
        // Fabric swaps in a new invoker on each register, so one read earlier misses later
        // listeners, while this proxy reaches them all.
        return invoker;
    }

    private Object forward(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            return switch (method.getName()) {
                case "equals" -> proxy == args[0];
                case "hashCode" -> System.identityHashCode(proxy);
                default -> "Event invoker for " + type.getName();
            };
        }
        try {
            return method.invoke(current, args);
        } catch (InvocationTargetException exception) {
            throw exception.getCause();
        }
    }

    @SuppressWarnings("unchecked")
    private T[] newArray(int length) {
        return (T[]) java.lang.reflect.Array.newInstance(type, length);
    }
}
