/*
 * A repeatable, source-only annotation for classes or properties that ties type T to a Parceler P.
 */
package g.a.b

import kotlinx.android.parcel.Parceler

@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY)
@Repeatable
@Retention(AnnotationRetention.SOURCE)
annotation class e<T, P : Parceler<in T>>
