// Stand-in for the IDE platform.
package com.intellij.openapi.util

object NlsContexts {
  /** Marks a checkbox's user-visible text. */
  annotation class Checkbox
}
