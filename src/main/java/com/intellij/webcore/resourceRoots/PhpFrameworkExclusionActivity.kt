/*
 * Runs once at project startup, after indexing ends, to keep framework directories excluded in the
 * module whose content root is the project directory. It checks the setting and provider list,
 * merges the paths from every provider, asks PhpFrameworkExclusionCalculator which directories to
 * add and which stale exclusions to drop, then applies both in one write action on the EDT. A
 * disabled setting, no providers, no paths, no project dir, no matching module or no content
 * entries each end the run without changes.
 */
package com.intellij.webcore.resourceRoots

import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.project.waitForSmartMode
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.ModuleRootModificationUtil
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CancellationException

/**
 * Project startup activity that manages exclusion of framework directories
 * using registered PhpFrameworkExclusionProvider implementations.
 */
class PhpFrameworkExclusionActivity : ProjectActivity {

  private val calculator = PhpFrameworkExclusionCalculator()

  companion object {
    private val LOG = Logger.getInstance(PhpFrameworkExclusionActivity::class.java)
  }

  override suspend fun execute(project: Project) {
    // Wait for smart mode
    project.waitForSmartMode()

    if (!shouldProcessExclusions(project)) return

    val projectDir = project.guessProjectDir() ?: return

    val frameworkPaths = collectFrameworkPaths(project)
    if (frameworkPaths.isEmpty()) return

    val module = findProjectModule(project, projectDir) ?: return
    val rootManager = ModuleRootManager.getInstance(module)
    // ifEmpty is inline, so this return leaves execute itself; a module with no content entries
    // leaves nothing to edit.
    val contentEntries = rootManager.contentEntries.ifEmpty { return }

    // Both sets come from the same content entries, read outside the write action.
    val toExclude = calculator.findDirectoriesToExclude(projectDir, frameworkPaths, contentEntries)
    val toRemove = calculator.findNonExistentExclusions(projectDir, frameworkPaths, contentEntries)
    val exclusionChanges = PhpFrameworkExclusionCalculator.ExclusionChanges(toExclude, toRemove)
    if (!exclusionChanges.hasChanges()) return

    applyExclusionChanges(module, exclusionChanges)
  }

  /**
   * Check if framework exclusions should be processed based on user settings and available providers.
   */
  private fun shouldProcessExclusions(project: Project): Boolean {
    val manager = PhpExcludeFoldersManager.getInstance(project)
    if (!manager.isAutoExclusionEnabled) {
      return false
    }

    val providers = PhpFrameworkExclusionProvider.providers
    if (providers.isEmpty()) {
      return false
    }

    return true
  }

  /**
   * Collect all framework paths from registered providers.
   */
  private fun collectFrameworkPaths(project: Project): Set<String> {
    // toSet merges the paths from all providers, so two providers naming the same directory give
    // one entry.
    return PhpFrameworkExclusionProvider.providers.flatMap { it.getExclusionDirectories(project) }.toSet()
  }

  /**
   * Find the module whose content roots include the given project directory.
   */
  private fun findProjectModule(project: Project, projectDir: VirtualFile): Module? {
    val modules = ModuleManager.getInstance(project).modules

    val module = modules.firstOrNull { checkedModule ->
      val rootManager = ModuleRootManager.getInstance(checkedModule)
      // Matches only by equality with a content root, not by containment. A module whose root is a
      // parent or child of the project directory is not chosen, and the first match in module
      // order wins.
      rootManager.contentRoots.any { it == projectDir }
    }

    if (module == null) {
      LOG.debug("No module found containing project directory: ${projectDir}")
    }

    return module
  }

  /**
   * Apply the collected exclusion changes to the module.
   */
  private suspend fun applyExclusionChanges(
    module: Module,
    changes: PhpFrameworkExclusionCalculator.ExclusionChanges,
  ) {
    try {
      edtWriteAction {
        // The info log below runs inside the same write action, and only if updateModel returns
        // without throwing.
        ModuleRootModificationUtil.updateModel(module) { model ->
          calculator.applyExclusionsToModel(model, changes)
        }

        LOG.info("Successfully excluded ${changes.toExclude.size} framework directories " +
                 "and removed ${changes.toRemove.size} non-existing exclusions")
      }
    }
    catch (e: CancellationException) {
      // Rethrown so that coroutine cancellation propagates instead of being logged as an error by
      // the generic catch below.
      throw e
    }
    catch (e: Exception) {
      LOG.error("Error during framework exclusion setup", e)
    }
  }
}
