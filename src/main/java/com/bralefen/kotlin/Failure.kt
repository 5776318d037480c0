/*
 * Closed set of error values carried on the Left side of an ErrorOr; some subclasses hold a
 * message, and several override toString for a readable label.
 */
package com.bralefen.kotlin

sealed class Failure{

    class NetworkConnection: Failure()

    object  NoNetWorkFailure:Failure()

    class ServerError: Failure(){
        override fun toString(): String = "ServerError"
    }

    class JsonParseError(val msg: String): Failure(){
        override fun toString(): String ="JsonParseError:" + msg
    }

    class IOFailure(val msg: String): Failure(){
        override fun toString(): String = "IOFailure :" + msg
    }

    /**
     * Open to subclassing outside this file, since only Failure itself is sealed.
     */
    abstract class FeatureFailure: Failure()

    class MsgFailure(val message: String?): Failure()

    data class FailureWrapper(val httpError: String, val errNo: String, val msg: String, val objectStr: String): Failure()
}
