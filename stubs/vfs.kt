// Stand-in for the IDE platform: the local file system.
package com.intellij.openapi.vfs

import java.nio.file.Files
import java.nio.file.Path

/** An existing file or directory, by its absolute normalized path. */
@ConsistentCopyVisibility
data class VirtualFile internal constructor(val path: String) {
  val url: String get() = "file://$path"

  val isDirectory: Boolean get() = Files.isDirectory(Path.of(path))

  fun findFileByRelativePath(relativePath: String): VirtualFile? =
    VirtualFileManager.getInstance().findFileByUrl("$url/$relativePath")
}

class VirtualFileManager private constructor() {
  /** Finds only what exists. */
  fun findFileByUrl(url: String): VirtualFile? {
    if (!url.startsWith(PREFIX)) return null
    val path = Path.of(url.removePrefix(PREFIX)).toAbsolutePath().normalize()
    // Checks the disk on each call, unlike the platform, which answers from its cached file system
    // until a refresh.
    return if (Files.exists(path)) VirtualFile(path.toString()) else null
  }

  companion object {
    private const val PREFIX = "file://"
    private val instance = VirtualFileManager()

    @JvmStatic
    fun getInstance(): VirtualFileManager = instance
  }
}

object VfsUtilCore {
  @JvmStatic
  fun isEqualOrAncestor(ancestorUrl: String, fileUrl: String): Boolean =
    fileUrl == ancestorUrl || fileUrl.startsWith(ancestorUrl.trimEnd('/') + "/")

  @JvmStatic
  fun isUnder(url: String, parentUrls: Collection<String>): Boolean = parentUrls.any { isEqualOrAncestor(it, url) }

  @JvmStatic
  fun isAncestor(ancestor: VirtualFile, file: VirtualFile, strict: Boolean): Boolean =
    isEqualOrAncestor(ancestor.url, file.url) && !(strict && ancestor == file)
}
