package kotlin

/**
 * Returns an empty array.
 */
@Suppress("UNCHECKED_CAST")
public inline fun <reified T> a(): Array<T> = arrayOfNulls<T>(0) as Array<T>
