// Stand-in for the IDE platform.
package org.jetbrains.jps.model.java

import org.jetbrains.jps.model.module.JpsModuleSourceRootType

/**
 * Properties are Unit here, unlike JPS's JavaSourceRootProperties.
 */
class JavaSourceRootType private constructor(private val kind: String) : JpsModuleSourceRootType<Unit>() {
  override fun toString() = kind

  companion object {
    @JvmField
    val SOURCE = JavaSourceRootType("Sources")

    @JvmField
    val TEST_SOURCE = JavaSourceRootType("Tests")
  }
}
