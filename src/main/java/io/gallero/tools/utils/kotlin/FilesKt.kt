package io.gallero.tools.utils.kotlin

import java.io.File

/**
 * Makes sure the file exists and returns it.
 */
internal fun File.ensureFile() = apply {
    if (!exists()) {
        parentFile?.mkdirs()
        createNewFile()
    }
}

/**
 * Makes sure the file is fresh and empty and returns it.
 */
internal fun File.ensureNewFile() = apply {
    // An existing file is deleted and recreated so that it is empty. Parent directories are
    // created only when the file was missing.
    if (exists())
        delete()
    else
        parentFile?.mkdirs()
    createNewFile()
}

internal fun File.ensureDir() = apply {
    if (!exists())
        mkdirs()
}

internal fun File.ensureNewDir() = apply {
    // Any existing directory is removed with its contents, so the result is always empty.
    if (exists()) deleteRecursively()
    mkdirs()
}
