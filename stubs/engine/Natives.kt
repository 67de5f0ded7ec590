/*
 * Stand-in for the native engine (see README, "Stand-ins"): what native code does to the objects
 * it serves, shared by the shadows.
 */
package engine

/**
 * Sets the nativeImplPtr field that native init fills in (SelfDisposable's, or the class's own),
 * so the object counts as initialized.
 */
fun setNativeImplPtr(target: Any, value: Long) {
    var type: Class<*>? = target.javaClass
    while (type != null) {
        val field = type.declaredFields.firstOrNull { it.name == "nativeImplPtr" }
        if (field != null) {
            field.isAccessible = true
            field.setLong(target, value)
            return
        }
        type = type.superclass
    }
}
