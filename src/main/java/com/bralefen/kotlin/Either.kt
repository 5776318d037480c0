package com.bralefen.kotlin

typealias ErrorOr<T> = Either<Failure, T>


sealed class Either<out L,out R>{

    data class Left<L>(val a: L): Either<L, Nothing>()


    data class Right<T>(val b: T): Either<Nothing, T>()


    fun isRight() = this is Right


    fun <T> right(value: T): Right<T> = Right(value)

    fun fold(fnL: (L) -> Any, fnR: (R) -> Any): Any =
            when(this){
                is Left -> fnL(a)
                is Right -> fnR(b)
            }

    /** Calls fnL with a Left's value or fnR with a Right's value, and returns what it returns. */
    fun <T> either(fnL: (L) -> T, fnR: (R) -> T): T =
            when(this){
                is Left -> fnL(a)
                is Right -> fnR(b)
            }
}


/**
 * map will execute the given function if the right value is available, otherwise the left value is passed on unchanged;
 * flatmap will execute the given function and return the Either object returned from that execution.
 */
fun <L,R, T> Either<L,R>.flatMap(fn: (R) -> Either<L,T>): Either<L,T> =
        when(this){
            is Either.Left -> Either.Left(a)
            is Either.Right -> fn(b)
        }

/**
 * Wraps fn's result in Right, so a Left passes through flatMap unchanged.
 */
fun <L,R,T> Either<L,R>.map(fn: (R) -> T): Either<L, T> = this.flatMap(fn.compose(this::right))

/**
 * Same as map: maps a Right's value with fn, a Left passes through unchanged.
 */
fun <L,R,T> Either<L,R>.mapEither(fn: (R) -> T): Either<L, T> = map(fn)

/**
 * Collapses either side to one T; the Right handler is the first argument.
 */
inline fun <L,R,T> Either<L,R>.merge(crossinline fnR: (R) -> T, crossinline fnL: (L) -> T):T = when(this){
    is Either.Left->fnL(a)
    is Either.Right->fnR(b)
}


@PublishedApi
internal infix fun <A,B,C> ((A) -> B).compose(f:(B) -> C) = { a: A -> f(this(a))}



/**
 * Runs both use cases and calls onResult when the second result arrives, keeping case1's result
 * first; if either never reports, onResult is not called.
 */
fun <P1,R1,P2,R2> doubleUseCase(params1: P1, case1: UseCase<R1,P1>, params2: P2, case2: UseCase<R2,P2>,
                          onResult: (Either<Failure, R1>, Either<Failure, R2>) -> Unit){
    var either1: Either<Failure, R1>? = null
    var either2: Either<Failure, R2>? = null

    case1.execute(params1){
        either1 = it
        if(either2 != null) {
            onResult(it, either2!!)
        }
    }
    case2.execute(params2){
        either2 = it
        if(either1 != null) {
            onResult(either1!!, it)
        }
    }
}
