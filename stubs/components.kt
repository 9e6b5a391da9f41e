// Stand-in for the IDE platform. State lives in memory: saving it is the host's, not rebuilt.
package com.intellij.openapi.components

import com.intellij.openapi.project.Project
import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

annotation class Service(vararg val value: Level) {
  enum class Level { APP, PROJECT }
}

annotation class State(val name: String, val storages: Array<Storage>)

annotation class Storage(val value: String)

abstract class BaseState {
  /**
   * Unlike the platform's BaseState, changes aren't counted here.
   */
  protected fun <T> property(defaultValue: T): ReadWriteProperty<Any?, T> = Delegates.observable(defaultValue) { _, _, _ -> }
}

abstract class SimplePersistentStateComponent<T : BaseState>(initialState: T) {
  var state: T = initialState
    private set

  /** Takes the saved state, as the host does when the project opens. */
  open fun loadState(state: T) {
    this.state = state
  }
}

inline fun <reified T : Any> Project.service(): T = getService(T::class.java)
