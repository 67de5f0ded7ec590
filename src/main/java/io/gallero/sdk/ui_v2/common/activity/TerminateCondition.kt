package io.gallero.sdk.ui_v2.common.activity

/** Tells a screen's Activity whether to end as soon as it is created. */
interface TerminateCondition {
    fun terminateOnCreate(): Boolean
}
