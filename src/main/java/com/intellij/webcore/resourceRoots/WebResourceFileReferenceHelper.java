/*
 * Resolves file references against the web resource directories configured for a project. findRoot
 * and getRoots only take effect when that configuration lists at least one directory. In that case
 * the module's content roots plus the configured directories serve as roots, and the configured
 * directories alone serve as contexts. The helper applies to any file in project content.
 */
package com.intellij.webcore.resourceRoots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WebResourceFileReferenceHelper extends FileReferenceHelper {
  @Override
  public @Nullable PsiFileSystemItem findRoot(@NotNull Project project, @NotNull VirtualFile file) {
    // With no configured web directories, this helper gives no root.
    if (getWebResourceDirectories(project).isEmpty()) {
      return null;
    }

    final ProjectFileIndex fileIndex = ProjectFileIndex.getInstance(project);
    final VirtualFile contentRoot = fileIndex.getContentRootForFile(file);
    // The root is the content root that contains the file; it is null when the file is outside
    // content or the root has no PSI directory.
    return contentRoot != null ? PsiManager.getInstance(project).findDirectory(contentRoot) : null;
  }

  @Override
  public @NotNull Collection<PsiFileSystemItem> getRoots(@NotNull Module module, @NotNull VirtualFile hostFile) {
    List<VirtualFile> webDirs = getWebResourceDirectories(module.getProject());
    if (webDirs.isEmpty()) {
      return Collections.emptySet();
    }
    // Module content roots come first in the result, followed by the configured web directories.
    List<PsiFileSystemItem> roots = new ArrayList<>(ContainerUtil.map(
      ModuleRootManager.getInstance(module).getContentRoots(),
      root ->PsiManager.getInstance(module.getProject()).findDirectory(root)
    ));

    for (VirtualFile virtualFile : webDirs) {
      // Web directories that have no PSI directory are left out.
      ContainerUtil.addIfNotNull(roots, PsiManager.getInstance(module.getProject()).findDirectory(virtualFile));
    }
    return roots;
  }

  @Override
  public @NotNull Collection<PsiFileSystemItem> getContexts(@NotNull Project project, @NotNull VirtualFile file) {
    WebResourcesPathsConfiguration configuration = WebResourcesPathsConfiguration.getInstance(project);
    // A missing configuration yields no contexts.
    if (configuration == null) {
      return Collections.emptySet();
    }
    List<VirtualFile> webDirs = configuration.getResourceDirectories();
    if (webDirs.isEmpty()) {
      return Collections.emptySet();
    }
    ArrayList<PsiFileSystemItem> roots = new ArrayList<>(webDirs.size());
    for (VirtualFile virtualFile : webDirs) {
      ContainerUtil.addIfNotNull(roots, PsiManager.getInstance(project).findDirectory(virtualFile));
    }
    return roots;
  }

  @Override
  public boolean isMine(@NotNull Project project, @NotNull VirtualFile file) {
    // Claims every file in project content, whether or not any web directories are configured.
    return ProjectRootManager.getInstance(project).getFileIndex().isInContent(file);
  }

  private static @NotNull List<VirtualFile> getWebResourceDirectories(@NotNull Project project) {
    WebResourcesPathsConfiguration configuration = WebResourcesPathsConfiguration.getInstance(project);
    // A missing configuration is treated as an empty list, which disables findRoot and getRoots.
    return configuration != null ? configuration.getResourceDirectories() : Collections.emptyList();
  }
}
