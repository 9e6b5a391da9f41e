/*
 * Shows a dialog where the user picks which framework-specific directories to exclude from the
 * project and turns automatic exclusion on or off. Each checkbox starts checked if the provider's
 * relative path resolves under the guessed project directory and its URL is already an excluded
 * folder of a content entry. Checkbox states are kept per framework name in a mutable map, and
 * checkbox edits update that map. Toggling auto-exclusion rebuilds the providers panel in place
 * inside its scroll viewport. On OK only the auto-exclusion flag is written to the manager, and
 * the caller reads directory choices through getSelectedExclusionDirectories.
 */
package com.intellij.webcore.resourceRoots

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.roots.ContentEntry
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.webcore.WebCoreBundle

import javax.swing.JComponent
import javax.swing.JViewport

class PhpFrameworkExclusionDialog(
  private val project: Project,
  private val contentEntries: Array<ContentEntry>,
) : DialogWrapper(project) {
  private val projectDir: VirtualFile? = project.guessProjectDir()
  private val providers = PhpFrameworkExclusionProvider.providers
  /**
   * Maps framework name to (relative path to checked). A later provider with the same framework
   * name replaces the earlier entry.
   */
  private val checkboxStates = mutableMapOf<String, MutableMap<String, Boolean>>()
  /**
   * This is a local copy, so Cancel leaves the manager's setting unchanged. It is written back
   * only in doOKAction.
   */
  private var localAutoExclusionEnabled = PhpExcludeFoldersManager.getInstance(project).isAutoExclusionEnabled
  /**
   * Assigned in createCenterPanel, so updateProvidersPanel must not run before the center panel
   * exists.
   */
  private lateinit var providersPanel: JComponent

  init {
    title = WebCoreBundle.message("dialog.title.configure.framework.exclusions")

    initStates()

    init()
  }

  private fun initStates() {
    // Gives one flattened list of every excluded-folder URL across all content entries.
    val excludeFolderUrls = contentEntries.mapTo(LinkedHashSet()) { it.excludeFolderUrls }.flatten()
    providers.forEach { provider ->
      val directoryStates = provider.getExclusionDirectories(project).mapNotNull {
        val pathFile = projectDir?.findFileByRelativePath(it)

        // A path is checked only when it resolves under the project directory and is already
        // excluded. With no project directory, every path starts unchecked.
        it to (pathFile != null && pathFile.url in excludeFolderUrls)
      }.associate { it.first to it.second }

      checkboxStates[provider.frameworkName] = directoryStates.toMutableMap()
    }
  }

  override fun createCenterPanel(): JComponent {
    providersPanel = createProvidersPanel()

    return panel {
      row {
        addAutoExclusionCheckbox()
      }

      row {
        scrollCell(providersPanel).align(Align.FILL)
      }.resizableRow()
    }
  }

  override fun doOKAction() {
    val manager = PhpExcludeFoldersManager.getInstance(project)

    manager.isAutoExclusionEnabled = localAutoExclusionEnabled

    super.doOKAction()
  }

  private fun updateProvidersPanel() {
    val newProvidersPanel = createProvidersPanel()

    val parent = providersPanel.parent

    // scrollCell wraps the panel in a scroll pane, so its parent is expected to be the viewport.
    // Swapping the view there keeps the surrounding layout intact.
    if (parent is JViewport) {
      parent.setView(newProvidersPanel)

      providersPanel = newProvidersPanel

      providersPanel.revalidate()
      providersPanel.repaint()

      pack()
    }
    else {
      LOG.warn("Cannot update providers panel: parent is not a JViewport")
    }
  }

  private fun createProvidersPanel(): JComponent {
    // Providers that return no directories get no group. The providers are queried again here
    // rather than reusing the paths read in initStates.
    val providersWithDirectories = providers.mapNotNull { provider ->
      provider.getExclusionDirectories(project).takeIf { it.isNotEmpty() }?.let { provider to it }
    }

    return panel {
      providersWithDirectories.forEach { (provider, exclusionDirectories) ->
        val frameworkName = provider.frameworkName

        group(frameworkName) {
          exclusionDirectories.forEach { exclusionDirectory ->
            row {
              directoryExclusionCheckbox(this, exclusionDirectory, frameworkName)
            }
          }
        }
      }

      row {
        if (providersWithDirectories.isEmpty()) {
          comment(WebCoreBundle.message("text.no.framework.directories.detected.in.this.project"))
        }
        else {
          comment(WebCoreBundle.message("text.only.detected.directories.are.enabled.for.selection"))
        }
      }
    }
  }

  /**
   * For example, states {"var/cache" to false} with auto-exclusion on and the directory present
   * give [("var/cache", true)]. If the directory is missing, the pair is dropped.
   */
  fun getSelectedExclusionDirectories(): List<Pair<String, Boolean>> {
    return checkboxStates.flatMap { (_, states) ->
      states
        .filter { (path, _) -> (projectDir?.findFileByRelativePath(path) != null) }
        .map { (path, value) -> path to if (localAutoExclusionEnabled) true else value }
    }
  }

  private fun Row.addAutoExclusionCheckbox() {
    checkBox(WebCoreBundle.message("checkbox.enable.automatic.directory.exclusion"))
      .comment(WebCoreBundle.message("text.phpstorm.will.automatically.exclude.caches.and.non.essential.files"))
      .selected(localAutoExclusionEnabled)
      .onChanged {
        localAutoExclusionEnabled = it.isSelected

        updateProvidersPanel()
      }
  }

  private fun directoryExclusionCheckbox(row: Row, @NlsContexts.Checkbox exclusionDirectory: String, frameworkName: String) {
    val exists = projectDir?.findFileByRelativePath(exclusionDirectory) != null

    row.checkBox(exclusionDirectory)
      .applyToComponent {
        // In auto mode every box is shown checked and locked without changing the stored states,
        // so turning auto mode off brings back the earlier choices.
        if (localAutoExclusionEnabled) {
          isSelected = true
          isEnabled = false
        }
        else {
          isSelected = checkboxStates[frameworkName]?.get(exclusionDirectory) ?: false
          // Directories that don't exist under the project directory can't be selected.
          isEnabled = exists
        }
      }
      .onChanged {
        // getOrPut covers a framework that has no entry in checkboxStates yet.
        checkboxStates.getOrPut(frameworkName) { mutableMapOf() }[exclusionDirectory] = it.isSelected
      }
  }

  companion object {
    private val LOG = Logger.getInstance(PhpFrameworkExclusionDialog::class.java)
  }
}
