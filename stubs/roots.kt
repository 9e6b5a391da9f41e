// Stand-in for the IDE platform. Content entries live in memory.
package com.intellij.openapi.roots

import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import org.jetbrains.jps.model.module.JpsModuleSourceRootType

data class SourceFolder(val url: String, val rootType: JpsModuleSourceRootType<*>)

data class ContentEntry(
  val url: String,
  private val excludeUrls: MutableSet<String> = linkedSetOf(),
  val sourceFolders: MutableList<SourceFolder> = mutableListOf(),
) {
  val file: VirtualFile? get() = VirtualFileManager.getInstance().findFileByUrl(url)

  val excludeFolderUrls: List<String> get() = excludeUrls.toList()

  /**
   * Returns nothing, unlike the platform, whose call returns the added ExcludeFolder.
   */
  fun addExcludeFolder(file: VirtualFile) {
    excludeUrls += file.url
  }

  fun removeExcludeFolder(url: String): Boolean = excludeUrls.remove(url)

  internal fun duplicate() = copy(excludeUrls = LinkedHashSet(excludeUrls), sourceFolders = sourceFolders.toMutableList())
}

class ModuleRootManager internal constructor() {
  internal var committed: List<ContentEntry> = emptyList()

  /** Copies: changes go through a modifiable model. */
  val contentEntries: Array<ContentEntry> get() = committed.map { it.duplicate() }.toTypedArray()

  val contentRoots: Array<VirtualFile> get() = committed.mapNotNull { it.file }.toTypedArray()

  fun getModifiableModel(): ModifiableRootModel = ModifiableRootModel(this)

  companion object {
    @JvmStatic
    fun getInstance(module: Module): ModuleRootManager = module.rootManager
  }
}

/** Edits a copy of the module's content entries; commit writes them back and the model stays usable. */
class ModifiableRootModel internal constructor(private val manager: ModuleRootManager) {
  private val entries = manager.committed.mapTo(mutableListOf()) { it.duplicate() }

  val contentEntries: Array<ContentEntry> get() = entries.toTypedArray()

  val isChanged: Boolean get() = entries != manager.committed

  fun addContentEntry(file: VirtualFile): ContentEntry = ContentEntry(file.url).also { entries += it }

  fun commit() {
    manager.committed = entries.map { it.duplicate() }
  }

  /** Nothing to release: the copy is simply dropped. */
  fun dispose() {}
}

object ModuleRootModificationUtil {
  @JvmStatic
  fun updateModel(module: Module, task: (ModifiableRootModel) -> Unit) {
    val model = ModuleRootManager.getInstance(module).getModifiableModel()
    task(model)
    if (model.isChanged) model.commit() else model.dispose()
  }
}

class ProjectRootManager(private val project: Project) {
  val fileIndex: ProjectFileIndex get() = ProjectFileIndex.getInstance(project)

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ProjectRootManager = project.service()
  }
}

/** Answers from the modules' content entries: the innermost entry holding a file decides, and its exclude folders are out. */
class ProjectFileIndex(private val project: Project) {
  fun getContentRootForFile(file: VirtualFile): VirtualFile? = ModuleManager.getInstance(project).modules
    .flatMap { ModuleRootManager.getInstance(it).contentEntries.asList() }
    .filter { VfsUtilCore.isEqualOrAncestor(it.url, file.url) }
    .maxByOrNull { it.url.length }
    ?.takeIf { !VfsUtilCore.isUnder(file.url, it.excludeFolderUrls) }
    ?.file

  fun isInContent(file: VirtualFile): Boolean = getContentRootForFile(file) != null

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ProjectFileIndex = project.service()
  }
}
