// Stand-in for the IDE platform.
package com.intellij.psi.impl.source.resolve.reference.impl.providers

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFileSystemItem

/** Tells file references in a file which roots and contexts they resolve against. */
abstract class FileReferenceHelper {
  abstract fun findRoot(project: Project, file: VirtualFile): PsiFileSystemItem?

  abstract fun getRoots(module: Module, hostFile: VirtualFile): Collection<PsiFileSystemItem>

  abstract fun getContexts(project: Project, file: VirtualFile): Collection<PsiFileSystemItem>

  abstract fun isMine(project: Project, file: VirtualFile): Boolean
}
