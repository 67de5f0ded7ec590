/*
 * Holds mutable left, right, top and bottom insets as integers.
 */
package io.gallero.sdk.reactnative.models

data class FinderInsets(
    var left: Int,
    var right: Int,
    var top: Int,
    var bottom: Int,
)
