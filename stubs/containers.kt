// Stand-in for the IDE platform.
package com.intellij.util.containers

object ContainerUtil {
  @JvmStatic
  fun <T, V> map(array: Array<T>, mapper: (T) -> V): List<V> = array.map(mapper)

  @JvmStatic
  fun <T> addIfNotNull(result: MutableCollection<in T>, element: T?) {
    if (element != null) result.add(element)
  }
}
