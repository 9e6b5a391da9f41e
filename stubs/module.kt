// Stand-in for the IDE platform.
package com.intellij.openapi.module

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager

class Module internal constructor(val name: String, val project: Project) {
  internal val rootManager = ModuleRootManager()

  /** A module that its project no longer holds is disposed. */
  val isDisposed: Boolean get() = this !in ModuleManager.getInstance(project).modules
}

class ModuleManager(private val project: Project) {
  private val moduleList = mutableListOf<Module>()

  val modules: Array<Module> get() = moduleList.toTypedArray()

  fun findModuleByName(name: String): Module? = moduleList.find { it.name == name }

  /**
   * Takes a bare name and adds it at once, unlike the platform's newModule(filePath,
   * moduleTypeId).
   */
  fun newModule(name: String): Module = Module(name, project).also { moduleList += it }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ModuleManager = project.service()
  }
}
