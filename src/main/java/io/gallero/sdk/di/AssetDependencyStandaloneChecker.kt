package io.gallero.sdk.di

import io.gallero.sdk.exceptions.base.GradleDependencyException

/**
 * Checks that an optional part of the SDK, with its assets, is in the build; throws
 * [GradleDependencyException] when it is not.
 */
fun interface AssetDependencyChecker {
    @Throws(GradleDependencyException::class)
    fun check()
}

/**
 * The checkers that jobs consult before they use an optional part; the screens set them before
 * they make the view models that need them.
 */
object AssetDependencyStandaloneChecker {
    private var checker: AssetDependencyChecker = docEnhancerCheckerImpl

    val docEnhancerChecker: AssetDependencyChecker get() = checker

    fun setDocEnhancerChecker(checker: AssetDependencyChecker) {
        this.checker = checker
    }
}

/** The document enhancer, which straightens pages, is part of this SDK: nothing is missing. */
val docEnhancerCheckerImpl: AssetDependencyChecker = AssetDependencyChecker { }
