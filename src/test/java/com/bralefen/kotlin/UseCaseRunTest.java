/*
 * Exercises the Kotlin UseCase base from Java. invoke on a use case that calls back at once
 * delivers one Right, and execute on one without run throws UnsupportedOperationException. A
 * SingleRunUseCase ignores execute calls until its pending callback is answered. Held records each
 * run's callback, so the test decides when the running call answers.
 */
package com.bralefen.kotlin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.Test;

/** Use cases started through execute / invoke run their run; a single-run one drops calls while busy. */
@SuppressWarnings({"unchecked", "rawtypes"})
public class UseCaseRunTest {

    // Answers synchronously with the params plus "!", so "hi" gives "hi!" before invoke returns.
    static class Echo extends UseCase<String, String> {
        @Override
        public void run(String params, Function1<? super Either<? extends Failure, ? extends String>, Unit> callback) {
            ((Function1) callback).invoke(new Either.Right<>(params + "!"));
        }
    }

    static class Held extends SingleRunUseCase<String, String> {
        /**
         * Callbacks are kept, not called, so a run stays busy until the test invokes one.
         */
        final List<Function1<? super Either<? extends Failure, ? extends String>, Unit>> pending = new ArrayList<>();
        int runs;

        @Override
        public void run(String params, Function1<? super Either<? extends Failure, ? extends String>, Unit> onResult) {
            runs++;
            pending.add(onResult);
        }
    }

    @Test
    public void invokeRunsTheUseCaseAndHandsBackItsResult() {
        List<Object> results = new ArrayList<>();
        new Echo().invoke("hi", either -> {
            results.add(either);
            return Unit.INSTANCE;
        });
        assertEquals(1, results.size());
        assertEquals("hi!", ((Either.Right<?>) results.get(0)).getB());
    }

    @Test
    public void useCaseWithoutWorkRefusesToRun() {
        UseCase<String, String> empty = new UseCase<String, String>() {
        };
        try {
            empty.execute("x", either -> Unit.INSTANCE);
        } catch (UnsupportedOperationException expected) {
            return;
        }
        // Reached only when execute returned without throwing.
        throw new AssertionError("a use case with no run must not pass silently");
    }

    @Test
    public void singleRunUseCaseDropsCallsUntilTheRunningOneAnswers() {
        Held held = new Held();
        List<Object> results = new ArrayList<>();
        Function1<Either<? extends Failure, ? extends String>, Unit> collect = either -> {
            results.add(either);
            return Unit.INSTANCE;
        };
        held.execute("a", collect);
        // Ignored: "b" arrives while "a" is still unanswered, so runs stays at 1.
        held.execute("b", collect);
        assertEquals(1, held.runs);
        ((Function1) held.pending.get(0)).invoke(new Either.Right<>("done"));
        assertEquals(1, results.size());
        // Accepted now that "a" has answered, so runs becomes 2.
        held.execute("c", collect);
        assertEquals(2, held.runs);
        assertTrue(results.get(0) instanceof Either.Right);
    }
}
