/*
 * Abstract unchecked base for Gradle dependency errors that carries only a message.
 */
package io.gallero.sdk.exceptions.base

internal abstract class GradleDependencyException(message: String) : RuntimeException(message)
