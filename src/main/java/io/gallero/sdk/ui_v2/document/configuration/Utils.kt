/*
 * Builds a map from field name to value for either localization class by reflection. Both
 * functions walk the class's declared fields, read only the String-typed ones from the receiver
 * and key each value by its field name.
 */
package io.gallero.sdk.ui_v2.document.configuration

fun DocumentScannerTextLocalization.mappedStrings(): Map<String, String> {
    val fieldsToMap = this
    val map = mutableMapOf<String, String>()
    val fields = DocumentScannerTextLocalization::class.java.declaredFields

    fields.forEach {
        // Access is opened just for the read and closed again afterwards, and fields of any other
        // type are skipped.
        it.isAccessible = true
        if (it.type == String::class.java) {
            map[it.name] = it.get(fieldsToMap) as String
        }
        it.isAccessible = false
    }

    return map
}

fun CroppingTextLocalization.mappedStrings(): Map<String, String> {
    val fieldsToMap = this
    val map = mutableMapOf<String, String>()
    val fields = CroppingTextLocalization::class.java.declaredFields

    fields.forEach {
        it.isAccessible = true
        if (it.type == String::class.java) {
            map[it.name] = it.get(fieldsToMap) as String
        }
        it.isAccessible = false
    }

    return map
}
