/*
 * Tests WebResourceFileReferenceHelper on a project opened on app, with lib lying outside it.
 * Without configured resource directories the helper offers no root and no contexts. With
 * app/public, lib and a URL that does not exist configured, it gives the content root app as root,
 * lists that content root before the existing resource directories, gives just those directories
 * as contexts, and claims a file inside app but not one in lib.
 */
package com.intellij.webcore.resourceRoots

import com.intellij.idea.openDirectoryAsProject
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.PsiFileSystemItem
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class WebResourceFileReferenceHelperTest {
  @TempDir
  lateinit var dir: Path
  private val helper = WebResourceFileReferenceHelper()

  @BeforeEach
  fun setUp() {
    listOf("app/src", "app/public", "lib").forEach { Files.createDirectories(dir.resolve(it)) }
    listOf("app/src/index.php", "lib/lib.js").forEach { Files.createFile(dir.resolve(it)) }
  }

  /**
   * The !! fails the test at once if the file was not created in setUp.
   */
  private fun file(path: String) = VirtualFileManager.getInstance().findFileByUrl("file://$dir/$path")!!

  private fun paths(items: Collection<PsiFileSystemItem>) = items.map { it.virtualFile.path }

  @Test
  fun `without web resource directories gives no roots and no contexts`() {
    val project = openDirectoryAsProject(dir.resolve("app"))
    // Even the content root app is not given as root when no resource directories are configured.
    assertNull(helper.findRoot(project, file("app/src/index.php")))
    assertEquals(emptyList<String>(), paths(helper.getRoots(project.module(), file("app/src/index.php"))))
    assertEquals(emptyList<String>(), paths(helper.getContexts(project, file("app/src/index.php"))))
  }

  @Test
  fun `offers web resource directories after the content roots`() {
    val project = openDirectoryAsProject(dir.resolve("app"))
    // Sets the state directly instead of reading it from storage.
    WebResourcesPathsConfiguration.getInstance(project).loadState(WebResourcesPathsConfiguration.State().apply {
      // missing is never created, so it is dropped and shows up in none of the results below.
      resourceDirectoryUrls = listOf("app/public", "lib", "missing").map { "file://$dir/$it" }
    })
    val file = file("app/src/index.php")
    assertEquals("$dir/app", helper.findRoot(project, file)?.virtualFile?.path)
    assertEquals(listOf("$dir/app", "$dir/app/public", "$dir/lib"), paths(helper.getRoots(project.module(), file)))
    // Contexts leave out the content root and keep the configured order.
    assertEquals(listOf("$dir/app/public", "$dir/lib"), paths(helper.getContexts(project, file)))
    assertTrue(helper.isMine(project, file))
    // lib is a configured resource directory but lies outside the content root app.
    assertFalse(helper.isMine(project, file("lib/lib.js")))
  }
}
