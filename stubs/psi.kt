// Stand-in for the IDE platform: directories only.
package com.intellij.psi

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface PsiFileSystemItem {
  val virtualFile: VirtualFile
}

data class PsiDirectory(override val virtualFile: VirtualFile) : PsiFileSystemItem

class PsiManager {
  fun findDirectory(file: VirtualFile): PsiDirectory? = if (file.isDirectory) PsiDirectory(file) else null

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PsiManager = project.service()
  }
}
