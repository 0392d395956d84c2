/*
 * Pins a coroutine to the empty coroutine context: construction rejects a completion with any
 * other context, and getContext always reports the empty one.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Base class for restricted suspension coroutines.
 */
public abstract class RestrictedCoroutine extends CoroutineBase {
    public RestrictedCoroutine(Continuation<Object> completion) {
        super(completion);
        if (completion != null) {
            // Compared by identity with the singleton; a null completion skips the check.
            if (completion.getContext() != EmptyCoroutineContext.INSTANCE)
                throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext".toString());
        }
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
