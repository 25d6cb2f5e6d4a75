/*
 * Receives a single result value of type T.
 */
package com.evlaza.flutter_applovin_max

abstract class ResultCallback<T> {
    abstract fun onResult (value: T)
}
