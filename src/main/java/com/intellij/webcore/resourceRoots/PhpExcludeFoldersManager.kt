/*
 * Keeps one per-project switch for automatic folder exclusion, saved in php.xml; callers get the
 * service through getInstance and read or write the switch through a property that delegates to
 * State.
 */
package com.intellij.webcore.resourceRoots

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlin.jvm.JvmStatic

@Service(Service.Level.PROJECT)
@com.intellij.openapi.components.State(name = "PhpExcludeFoldersManager", storages = [Storage("php.xml")])
class PhpExcludeFoldersManager : SimplePersistentStateComponent<PhpExcludeFoldersManager.State>(State()) {
  companion object {
    @JvmStatic
    fun getInstance(project: Project): PhpExcludeFoldersManager = project.service<PhpExcludeFoldersManager>()
  }

  var isAutoExclusionEnabled: Boolean
    get() = state.isAutoExclusionEnabled
    set(value) { state.isAutoExclusionEnabled = value }

  class State : BaseState() {
    /**
     * Defaults to true, so auto exclusion is on in any project whose php.xml holds no stored
     * value.
     */
    var isAutoExclusionEnabled: Boolean by property(true)
  }
}
