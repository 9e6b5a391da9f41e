/*
 * Helpers shared by the tests for walking Swing component trees and for reading and changing the
 * exclusions of a project that has exactly one module with one content entry; module,
 * excludeFolderUrls and exclude fail through single when that does not hold.
 */
package com.intellij.webcore.resourceRoots

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.ModuleRootModificationUtil
import java.awt.Component
import java.awt.Container
import javax.swing.AbstractButton

fun Component.descendants(): Sequence<Component> = sequence {
  yield(this@descendants)
  // Depth first: each component comes before its children, which follow in container order.
  if (this@descendants is Container) this@descendants.components.forEach { yieldAll(it.descendants()) }
}

inline fun <reified T : AbstractButton> Component.button(text: String): T =
  descendants().filterIsInstance<T>().single { it.text == text }

fun Project.module(): Module = ModuleManager.getInstance(this).modules.single()

fun Project.excludeFolderUrls(): List<String> = ModuleRootManager.getInstance(module()).contentEntries.single().excludeFolderUrls

fun Project.exclude(vararg paths: String) = ModuleRootModificationUtil.updateModel(module()) { model ->
  paths.forEach { model.contentEntries.single().addExcludeFolder(guessProjectDir()!!.findFileByRelativePath(it)!!) }
}
