package com.intellij.webcore.resourceRoots

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/**
 * Extension point that other plug-ins implement to name the directories of a framework that the
 * project should exclude.
 */
interface PhpFrameworkExclusionProvider {
  /**
   * Paths are resolved against the project directory.
   */
  val frameworkName: String

  /**
   * Paths relative to the project directory.
   */
  fun getExclusionDirectories(project: Project): List<String>

  companion object {
    // This name must match the qualifiedName declared for this interface in plugin.xml.
    val EP_NAME = ExtensionPointName<PhpFrameworkExclusionProvider>("com.intellij.webcore.phpFrameworkExclusionProvider")

    // The extension list is read again on every access, so providers registered later are
    // included.
    @JvmStatic
    val providers: List<PhpFrameworkExclusionProvider>
      get() = EP_NAME.extensionList
  }
}
