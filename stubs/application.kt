// Stand-in for the IDE platform. No threads here: the action runs at once, after the cancellation
// check that the switch to the EDT makes.
package com.intellij.openapi.application

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

suspend fun <T> edtWriteAction(action: () -> T): T {
  currentCoroutineContext().ensureActive()
  // Runs on the caller's thread, unlike the platform's, which switches to the EDT.
  return action()
}
