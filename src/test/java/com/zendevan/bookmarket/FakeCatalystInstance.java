/*
 * Gives React Native bridge modules a CatalystInstance built entirely from dynamic proxies, so
 * tests run without the native bridge. getReactQueueConfiguration hands out one shared queue proxy
 * that runs work inline, and getJSModule hands out proxies that append every call to jsCalls. The
 * remaining interface methods are no-ops returning false or null, and the proxy helper answers
 * equals, hashCode and toString itself.
 */
package com.zendevan.bookmarket;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.soloader.SoLoader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** CatalystInstance without native code: message queues run inline, JS module calls are recorded. */
public final class FakeCatalystInstance {
    /** One Java-to-JS call, e.g. RCTDeviceEventEmitter.emit(name, data). */
    public static final class JsCall {
        public final Class<?> module; public final String method; public final List<Object> args;
        JsCall(Class<?> module, String method, Object[] args) {
            // A JS method called with no arguments arrives with a null array, which is stored as
            // an empty list.
            this.module = module; this.method = method; this.args = args == null ? List.of() : Arrays.asList(args);
        }
    }

    /**
     * Filled in call order by the JS-module proxies; tests read it to see what was emitted.
     */
    public final List<JsCall> jsCalls = new ArrayList<>();
    public final CatalystInstance instance;

    public FakeCatalystInstance() {
        // A Proxy class initializes every type in CatalystInstance's signatures (NativeArray, ...), whose
        // static blocks load libreactnativejni; test mode makes SoLoader report success without loading.
        SoLoader.setInTestMode();
        // runOnQueue runs the Runnable at once on the caller's thread, and isOnThread always
        // answers true, so thread checks pass. Other queue methods return null.
        MessageQueueThread queue = proxy(MessageQueueThread.class, (p, m, a) -> {
            if (m.getName().equals("runOnQueue")) { ((Runnable) a[0]).run(); return true; }
            return m.getName().equals("isOnThread") ? Boolean.TRUE : null;
        });
        // Every accessor of the configuration returns the same inline queue.
        ReactQueueConfiguration queues = proxy(ReactQueueConfiguration.class, (p, m, a) -> queue);
        instance = proxy(CatalystInstance.class, (p, m, a) -> {
            if (m.getName().equals("getReactQueueConfiguration")) return queues;
            // Methods other than the two handled here do nothing, returning false when their
            // return type is boolean and null otherwise.
            if (!m.getName().equals("getJSModule")) return m.getReturnType() == boolean.class ? false : null;
            Class<?> module = (Class<?>) a[0];
            // Each getJSModule call creates a new proxy that records the module class, method name
            // and arguments.
            return proxy(module, (p2, m2, a2) -> { jsCalls.add(new JsCall(module, m2.getName(), a2)); return null; });
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler h) {
        // Object methods are answered locally, with identity equality, an identity hash and
        // "<type>@fake" as the text. This keeps those calls off the handler, which only expects
        // interface methods.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) ->
            m.getDeclaringClass() != Object.class ? h.invoke(p, m, a)
                : m.getName().equals("equals") ? (Object) (p == a[0])
                : m.getName().equals("hashCode") ? (Object) System.identityHashCode(p) : type.getName() + "@fake");
    }
}
