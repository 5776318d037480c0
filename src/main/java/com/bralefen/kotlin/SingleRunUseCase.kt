/*
 * Use case that silently drops execute calls, never calling their onResult, while an earlier run
 * is still pending.
 */
package com.bralefen.kotlin

abstract class SingleRunUseCase<Type, Params>: UseCase<Type, Params>(){

    private var running = false

    final override fun execute(params: Params, onResult: (ErrorOr<Type>) -> Unit) {
        if(running) return
        running = true
        run(params){ either ->
            running = false
            // The running flag is cleared before this call, so onResult may start a new run.
            onResult(either)
        }
    }

    abstract override fun run(params: Params, onResult: (ErrorOr<Type>) -> Unit)
}
