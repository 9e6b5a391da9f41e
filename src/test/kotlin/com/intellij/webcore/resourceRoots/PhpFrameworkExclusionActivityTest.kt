/*
 * Tests the startup activity that brings a module's exclusions in line with the directories
 * registered framework providers name. startProject creates vendor, var/cache and old, registers
 * Symfony and Legacy providers, excludes old and then deletes it from disk, sets the automatic
 * exclusion switch and runs the activity to completion. The last test cancels the activity's own
 * job from inside a provider and checks that the activity stops before it writes anything.
 */
package com.intellij.webcore.resourceRoots

import com.intellij.idea.openDirectoryAsProject
import com.intellij.idea.registerFrameworks
import com.intellij.openapi.project.Project
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class PhpFrameworkExclusionActivityTest {
  @TempDir
  lateinit var dir: Path

  private fun startProject(autoExclusion: Boolean): Project {
    listOf("vendor", "var/cache", "old").forEach { Files.createDirectories(dir.resolve(it)) }
    registerFrameworks(mapOf("Symfony" to listOf("vendor", "var/cache", "var/log"), "Legacy" to listOf("old")))
    val project = openDirectoryAsProject(dir)
    project.exclude("old")
    // Deleting old after excluding it leaves an exclusion whose directory is gone.
    Files.delete(dir.resolve("old"))
    PhpExcludeFoldersManager.getInstance(project).isAutoExclusionEnabled = autoExclusion
    runBlocking { PhpFrameworkExclusionActivity().execute(project) }
    return project
  }

  @Test
  fun `excludes existing framework directories, drops stale exclusions and ignores missing ones`() {
    // var/log is named by Symfony but never created, so it must not appear, and the stale old
    // exclusion must be gone.
    assertEquals(setOf("file://$dir/vendor", "file://$dir/var/cache"), startProject(true).excludeFolderUrls().toSet())
  }

  @Test
  fun `changes nothing with automatic exclusion off`() {
    // With the switch off even the stale old exclusion stays, so the activity wrote nothing.
    assertEquals(listOf("file://$dir/old"), startProject(false).excludeFolderUrls())
  }

  @Test
  fun `passes on a cancellation that comes while waiting for the write action`() {
    Files.createDirectories(dir.resolve("vendor"))
    val project = openDirectoryAsProject(dir)
    lateinit var startup: Job
    PhpFrameworkExclusionProvider.EP_NAME.setExtensions(listOf(object : PhpFrameworkExclusionProvider {
      override val frameworkName = "Closing"

      // Cancelling while the activity asks its providers leaves the cancellation pending when it
      // reaches the write action.
      override fun getExclusionDirectories(project: Project) = listOf("vendor").also { startup.cancel() }
    }))
    var returned = false
    // A cancelled child does not fail runBlocking, so returned stays false only if execute ended
    // with the cancellation instead of running on.
    runBlocking { startup = launch { PhpFrameworkExclusionActivity().execute(project); returned = true } }
    assertFalse(returned)
    // vendor exists and is named, yet nothing was excluded, so the write never happened.
    assertEquals(emptyList<String>(), project.excludeFolderUrls())
  }
}
