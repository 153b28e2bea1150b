// Replaces androidx.annotation.OptIn (annotation-experimental, served only as an .aar): marks a use of opt-in APIs.
package androidx.annotation

import kotlin.reflect.KClass

annotation class OptIn(vararg val markerClass: KClass<out Annotation>)
