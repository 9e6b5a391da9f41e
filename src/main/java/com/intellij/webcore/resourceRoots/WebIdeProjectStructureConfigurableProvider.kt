package com.intellij.webcore.resourceRoots

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.roots.ModuleRootManager

/**
 * Gives the "Directories" page for the module whose content root is the project directory, and none
 * when the project has no such module.
 */
class WebIdeProjectStructureConfigurableProvider(private val project: Project) : ConfigurableProvider() {
  override fun createConfigurable(): Configurable? {
    // Without a project directory there is no page.
    val projectDir = project.guessProjectDir() ?: return null
    // Only a content root equal to the project directory matches, not a parent or a subdirectory.
    // The first such module wins.
    val module = ModuleManager.getInstance(project).modules.firstOrNull { module ->
      ModuleRootManager.getInstance(module).contentRoots.any { it == projectDir }
    }
    return module?.let { WebIdeProjectStructureWithSourceConfigurable(it) }
  }
}
