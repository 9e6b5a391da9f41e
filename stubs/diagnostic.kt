// Stand-in for the IDE platform, on java.util.logging.
package com.intellij.openapi.diagnostic

import java.util.logging.Level

class Logger private constructor(private val log: java.util.logging.Logger) {
  fun debug(message: String) = log.fine(message)

  fun info(message: String) = log.info(message)

  fun warn(message: String) = log.warning(message)

  /**
   * Only logs, unlike the platform's test logger, which fails the test on a logged error.
   */
  fun error(message: String, t: Throwable) = log.log(Level.SEVERE, message, t)

  companion object {
    @JvmStatic
    fun getInstance(cls: Class<*>): Logger = Logger(java.util.logging.Logger.getLogger(cls.name))
  }
}
