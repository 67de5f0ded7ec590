package io.gallero.sdk.exceptions.base

/**
 * Abstract base for exceptions thrown when a required build.gradle dependency is missing.
 */
internal abstract class GradleMissingDependencyException(
    dependencyName: String,
    moduleName: String,
) : GradleDependencyException(
    "Can't get $dependencyName. Please, check that you added the dependency on io.gallero:$moduleName:VERSION into build.gradle file of the project",
)
