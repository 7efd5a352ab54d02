// Stand-in for Forge 47 (Minecraft Forge 1.20.1) (net.minecraftforge.eventbus.EventBus): reflective event bus dispatching by listener parameter type.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(Object target, Method method, Class<?> type) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        Method[] methods = cls.getMethods();
        // Listeners run in method-name order, after those registered earlier; EventPriority is not
        // honoured here, unlike Forge, which orders listeners by priority.
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method m : methods) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != isClass) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method needs exactly one Event parameter: " + m);
            }
            m.setAccessible(true);
            listeners.add(new Listener(isClass ? null : target, m, params[0]));
        }
    }

    /** Host: forgets every listener, when the server stops. */
    public void clearListeners() {
        listeners.clear();
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            // Dispatch stops once the event is canceled, so no later listener sees it, unlike
            // Forge, where receiveCanceled listeners still run.
            if (event.isCanceled()) break;
            if (!l.type().isInstance(event)) continue;
            try {
                l.method().invoke(l.target(), event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException re) throw re;
                if (e.getCause() instanceof Error err) throw err;
                throw new RuntimeException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return event.isCanceled();
    }
}
