// Stand-in for the IDE platform.
package com.intellij.openapi.options

import javax.swing.JComponent

interface Configurable {
  fun createComponent(): JComponent?

  fun isModified(): Boolean

  fun apply()

  fun disposeUIResources()
}

abstract class ConfigurableProvider {
  /** Null when the page has nothing to show for this project. */
  abstract fun createConfigurable(): Configurable?
}
