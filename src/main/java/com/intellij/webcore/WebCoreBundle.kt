/*
 * Formats messages from the messages.WebCoreBundle resource bundle: the pattern found by key has
 * its {0}, {1} placeholders filled from params in order.
 */
package com.intellij.webcore

import java.text.MessageFormat
import java.util.ResourceBundle

object WebCoreBundle {
  private val bundle: ResourceBundle = ResourceBundle.getBundle("messages.WebCoreBundle")

  @JvmStatic
  fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}
