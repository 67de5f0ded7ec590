package io.gallero.sdk.ui_v2.common.di

import javax.inject.Scope

/** One instance per screen component (built once per screen composable). */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class PerComposable
