/*
 * Builds a Composition whose applier ignores every node change, wraps body as a tracked composable
 * lambda with key 1, and returns a Consumer that sets the composition's content to call it with
 * the given modifier.
 */
package com.moloco.sdk.internal.publisher.nativead;

import androidx.compose.runtime.AbstractApplier;
import androidx.compose.runtime.BroadcastFrameClock;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Composition;
import androidx.compose.runtime.CompositionKt;
import androidx.compose.runtime.Recomposer;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.Modifier;
import java.util.function.Consumer;
import kotlin.Unit;

/** A composition with no UI whose content calls body(modifier) as compiled compose code calls a composable lambda. */
final class ComposeHost {
    static Consumer<Modifier> host(Object body) {
        // The applier's root is a plain Object, and its insert, remove, move and clear do nothing,
        // so no node tree is built.
        Composition composition = CompositionKt.Composition(new AbstractApplier<Object>(new Object()) {
            public void insertTopDown(int index, Object instance) {}
            public void insertBottomUp(int index, Object instance) {}
            public void remove(int index, int count) {}
            public void move(int from, int to, int count) {}
            protected void onClear() {}
        }, new Recomposer(new BroadcastFrameClock()));
        ComposableLambda lambda = ComposableLambdaKt.composableLambdaInstance(1, true, body);
        // Each call (re)composes the content with that modifier.
        return modifier -> composition.setContent((Composer c, Integer changed) -> {
            // Passing changed 0 leaves each argument's change state unknown, so the lambda's own
            // comparison decides whether to skip.
            lambda.invoke(modifier, c, 0);
            return Unit.INSTANCE;
        });
    }
}
