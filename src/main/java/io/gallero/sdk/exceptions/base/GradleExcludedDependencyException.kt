/*
 * Abstract subtype of GradleDependencyException that passes its message straight through.
 */
package io.gallero.sdk.exceptions.base

internal abstract class GradleExcludedDependencyException(message: String) : GradleDependencyException(message)
