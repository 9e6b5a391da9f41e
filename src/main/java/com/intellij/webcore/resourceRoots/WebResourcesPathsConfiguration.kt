/*
 * Keeps a list of resource directory URLs as the persisted state of a project-level service and
 * turns them into VirtualFile objects on request. URLs that resolve to no file are skipped by
 * getResourceDirectories but stay in the state, and the rest keep the stored order.
 */
package com.intellij.webcore.resourceRoots

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager

/**
 * Project-level service holding the URLs of the project's web resource directories.
 */
@Service(Service.Level.PROJECT)
@com.intellij.openapi.components.State(name = "WebResourcesPathsConfiguration", storages = [Storage("webResources.xml")])
class WebResourcesPathsConfiguration : SimplePersistentStateComponent<WebResourcesPathsConfiguration.State>(State()) {
  companion object {
    /**
     * Lets Java callers write WebResourcesPathsConfiguration.getInstance(project).
     */
    @JvmStatic
    fun getInstance(project: Project): WebResourcesPathsConfiguration = project.service<WebResourcesPathsConfiguration>()
  }

  /**
   * The configured directories that exist.
   */
  fun getResourceDirectories(): List<VirtualFile> =
    state.resourceDirectoryUrls.mapNotNull { VirtualFileManager.getInstance().findFileByUrl(it) }

  class State : BaseState() {
    /**
     * Empty by default, which gives no resource directories at all.
     */
    var resourceDirectoryUrls: List<String> by property(emptyList())
  }
}
