// Stand-in for the maker's nullability annotations.
package org.jetbrains.annotations

/**
 * Unlike the library annotation, takes no message argument and cannot mark local variables.
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD, AnnotationTarget.TYPE)
annotation class NotNull

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD, AnnotationTarget.TYPE)
annotation class Nullable
