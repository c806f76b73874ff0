// Stand-in for AtomicXCore's (TUIKit) hybrid API dispatcher base (outside SDK, not served): keeps the listener
// keys of one store, observes the store while any key is registered, and sends each event as JSON
// (the key, then the payload) to the keys that listen to that field.
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher;

import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey;
import io.trtc.tuikit.atomicxcore.hybridapi.json.SharedGsonKt;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.JobKt;

public abstract class Dispatcher {
    private final Function2<? super String, ? super String, Unit> eventEmitter;
    private final CoroutineScope observerScope = CoroutineScopeKt.MainScope();
    private final Set<HybridListenerKey> keys = new LinkedHashSet<>();

    protected Dispatcher(Function2<? super String, ? super String, Unit> eventEmitter) {
        this.eventEmitter = eventEmitter;
    }

    protected abstract void startObserving();

    protected abstract void stopObserving();

    protected abstract void dispatchCurrentState(HybridListenerKey key);

    protected CoroutineScope getObserverScope() { return observerScope; }

    protected Set<HybridListenerKey> getKeys() { return keys; }

    public void addListener(HybridListenerKey key) {
        boolean first = keys.isEmpty();
        keys.add(key);
        if (first) startObserving();
        dispatchCurrentState(key);
    }

    public void removeListener(HybridListenerKey key) {
        keys.remove(key);
        if (keys.isEmpty()) {
            stopObserving();
            JobKt.cancelChildren(observerScope.getCoroutineContext(), null);
        }
    }

    public boolean hasListeners() { return !keys.isEmpty(); }

    protected void dispatchEvent(HybridListenerKey key, Map<String, ?> data) {
        for (HybridListenerKey k : keys) {
            if (k.getType().equals(key.getType()) && k.getName().equals(key.getName())) {
                eventEmitter.invoke(SharedGsonKt.getSharedGson().toJson(key), SharedGsonKt.getSharedGson().toJson(data));
                return;
            }
        }
    }
}
