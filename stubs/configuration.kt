// Stand-in for the IDE platform: content entry editors on plain Swing.
package com.intellij.openapi.roots.ui.configuration

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ContentEntry
import com.intellij.openapi.roots.ModifiableRootModel
import com.intellij.openapi.roots.SourceFolder
import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.BorderFactory
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import org.jetbrains.jps.model.module.JpsModuleSourceRootType

interface ModuleConfigurationState {
  val project: Project
  val rootModel: ModifiableRootModel
}

/** Edits the source roots of one type; a type with properties would give an editor for them. */
open class ModuleSourceRootEditHandler<P>(val rootType: JpsModuleSourceRootType<P>) {
  open fun createPropertiesEditor(folder: SourceFolder, parentComponent: JComponent, callback: ContentRootPanel.ActionCallback): JComponent? = null
}

/** One editor per content entry of the model that the state holds. */
abstract class CommonContentEntriesEditor(
  private val moduleName: String,
  private val state: ModuleConfigurationState,
  private val withBorders: Boolean,
  private vararg val rootTypes: JpsModuleSourceRootType<*>,
) {
  @JvmField
  protected val myProject: Project = state.project

  @JvmField
  protected val myEntryToEditorMap: MutableMap<String, ContentEntryEditor> = LinkedHashMap()

  protected fun getModel(): ModifiableRootModel = state.rootModel

  protected fun getModule(): Module? = ModuleManager.getInstance(myProject).findModuleByName(moduleName)

  /**
   * The IDE looks up the registered edit handler of each root type; this stub makes a plain
   * handler per type instead.
   */
  protected fun getEditHandlers(): List<ModuleSourceRootEditHandler<*>> = rootTypes.map { ModuleSourceRootEditHandler(it) }

  protected abstract fun createContentEntryEditor(contentEntryUrl: String): ContentEntryEditor

  /**
   * Unlike the IDE's editor, which shows a directory tree for marking folders and lets the user
   * add content roots, this stub stacks one panel per content entry that only lists its excluded
   * and source folders.
   */
  open fun createComponent(): JComponent {
    val panel = JPanel()
    panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)
    if (withBorders) panel.border = BorderFactory.createEmptyBorder(8, 8, 8, 8)
    myEntryToEditorMap.clear()
    for (entry in getModel().contentEntries) {
      val editor = createContentEntryEditor(entry.url)
      myEntryToEditorMap[entry.url] = editor
      editor.update()
      panel.add(editor.component)
    }
    return panel
  }
}

/** Shows one content entry of the model; update() builds it again from the entry. */
abstract class ContentEntryEditor(
  private val contentEntryUrl: String,
  protected val editHandlers: List<ModuleSourceRootEditHandler<*>>,
) : ContentRootPanel.ActionCallback {
  val component: JComponent = JPanel(BorderLayout())

  protected abstract fun getModel(): ModifiableRootModel

  protected abstract fun createContentRootPane(): ContentRootPanel

  fun getContentEntry(): ContentEntry? = getModel().contentEntries.find { it.url == contentEntryUrl }

  fun update() {
    component.removeAll()
    component.add(createContentRootPane().apply { initUI() })
    component.revalidate()
    component.repaint()
  }

  override fun removeExcludeFolder(url: String) = doRemoveExcludeFolder(url)

  protected open fun doRemoveExcludeFolder(url: String) {
    getContentEntry()?.removeExcludeFolder(url)
    update()
  }
}

/** A row per exclude folder, with a button that removes it, and a row per source folder with its root type. */
abstract class ContentRootPanel(
  @JvmField protected val myCallback: ActionCallback,
  private val editHandlers: List<ModuleSourceRootEditHandler<*>>,
) : JPanel() {
  fun interface ActionCallback {
    fun removeExcludeFolder(url: String)
  }

  protected abstract fun getContentEntry(): ContentEntry?

  protected open fun createRootPropertiesEditor(editor: ModuleSourceRootEditHandler<*>, folder: SourceFolder): JComponent? = null

  fun initUI() {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
    val entry = getContentEntry() ?: return
    border = BorderFactory.createTitledBorder(entry.url)
    for (url in entry.excludeFolderUrls) {
      addRow(JLabel("Excluded: $url"), JButton("Remove").apply { addActionListener { myCallback.removeExcludeFolder(url) } })
    }
    for (folder in entry.sourceFolders) {
      val handler = editHandlers.find { it.rootType == folder.rootType }
      addRow(JLabel("${folder.rootType}: ${folder.url}"), handler?.let { createRootPropertiesEditor(it, folder) })
    }
  }

  private fun addRow(vararg parts: JComponent?) {
    add(JPanel(FlowLayout(FlowLayout.LEFT)).apply { parts.filterNotNull().forEach { add(it) } })
  }
}
