/*
 * A Runnable that sends one method call with its arguments over the plugin's shared channel when
 * run.
 */
package com.evlaza.flutter_applovin_max

internal class InvokeChannelMethodTask(
            private val method: String,
            private val arguments: Any?
        ) : Runnable {
            override fun run() {
                FlutterApplovinMaxPlugin.instance.channel.invokeMethod(method, arguments)
            }
        }
