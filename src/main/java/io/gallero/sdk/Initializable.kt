/*
 * Lets a component report whether its own setup has completed.
 */
package io.gallero.sdk

interface Initializable {
    fun isInitialized(): Boolean
}
