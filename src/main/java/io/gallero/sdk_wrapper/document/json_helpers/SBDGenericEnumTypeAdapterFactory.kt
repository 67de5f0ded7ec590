/*
 * Gson calls create for each type it needs to handle. Only ImageFilterType and Language get a
 * custom adapter, and returning null lets Gson use its other adapters for every other type.
 */
package io.gallero.sdk_wrapper.document.json_helpers

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import io.gallero.sdk.entity.Language
import io.gallero.sdk.process.ImageFilterType

class SBDGenericEnumTypeAdapterFactory : TypeAdapterFactory {

    @Suppress("UNCHECKED_CAST")
    override fun <T> create(gson: Gson?, type: TypeToken<T>): TypeAdapter<T>? {
        // Non-enum types return null before the class is matched.
        return if (type.rawType.isEnum) {
            when (val enumClass = type.rawType) {
                ImageFilterType::class.java -> SBDLegacyImageFilterTypeAdapter<T>(enumClass)
                Language::class.java -> SBDOcrLanguageTypeAdapter<T>(enumClass)
                else -> null
            }
        } else null
    }
}
