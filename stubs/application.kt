// Stand-in for the IDE platform. No threads here: the action runs at once.
package com.intellij.openapi.application

suspend fun <T> edtWriteAction(action: () -> T): T = action()
