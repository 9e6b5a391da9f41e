/*
 * Tests the dialog for choosing which framework directories to exclude, built from the content
 * entries of a project where vendor and var/cache exist, var/log does not, and vendor is already
 * excluded. The first test reads the choice with automatic exclusion on, turns it off by clicking
 * its checkbox, and checks which directory boxes are selected and enabled and how a click on one
 * changes the choice. The second test answers the dialog with Cancel and then with OK and checks
 * the automatic exclusion setting stored afterwards.
 */
package com.intellij.webcore.resourceRoots

import com.intellij.idea.openDirectoryAsProject
import com.intellij.idea.registerFrameworks
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TestDialogManager
import com.intellij.webcore.WebCoreBundle
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JCheckBox
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class PhpFrameworkExclusionDialogTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: Project
  /**
   * The checkbox is found by this text, so it has to match the label the dialog takes from the
   * bundle.
   */
  private val autoExclusion = WebCoreBundle.message("checkbox.enable.automatic.directory.exclusion")

  @BeforeEach
  fun setUp() {
    listOf("vendor", "var/cache").forEach { Files.createDirectories(dir.resolve(it)) }
    registerFrameworks(mapOf("Symfony" to listOf("vendor", "var/cache", "var/log")))
    project = openDirectoryAsProject(dir)
    project.exclude("vendor")
  }

  private fun dialog() = PhpFrameworkExclusionDialog(project, ModuleRootManager.getInstance(project.module()).contentEntries)

  @Test
  fun `automatic exclusion selects every existing directory, and turned off the boxes show and change the choice`() {
    val dialog = dialog()
    // With automatic exclusion on, every existing directory is chosen, and var/log, which is
    // missing, gives no pair at all.
    assertEquals(listOf("vendor" to true, "var/cache" to true), dialog.getSelectedExclusionDirectories())

    dialog.contentPanel.button<JCheckBox>(autoExclusion).doClick()
    val boxes = listOf("vendor", "var/cache", "var/log").map { dialog.contentPanel.button<JCheckBox>(it) }
    // Turned off, only vendor, which is already excluded, starts selected.
    assertEquals(listOf(true, false, false), boxes.map { it.isSelected })
    // The var/log box is shown but disabled because its directory does not exist.
    assertEquals(listOf(true, true, false), boxes.map { it.isEnabled })
    // The pairs still cover only existing directories, now following the boxes.
    assertEquals(listOf("vendor" to true, "var/cache" to false), dialog.getSelectedExclusionDirectories())

    boxes[0].doClick()
    assertEquals(listOf("vendor" to false, "var/cache" to false), dialog.getSelectedExclusionDirectories())
  }

  @Test
  fun `OK stores the automatic exclusion setting and Cancel leaves it`() {
    // Each round opens a new dialog from the stored setting (true) and clicks it off: Cancel must
    // keep true, OK must store false.
    for ((answer, stored) in listOf(Messages.CANCEL to true, Messages.OK to false)) {
      val dialog = dialog()
      dialog.contentPanel.button<JCheckBox>(autoExclusion).doClick()
      TestDialogManager.setTestDialog(answer)
      // showAndGet is true for OK and false for Cancel under the test dialog answer.
      assertEquals(answer == Messages.OK, dialog.showAndGet())
      assertEquals(stored, PhpExcludeFoldersManager.getInstance(project).isAutoExclusionEnabled)
    }
  }
}
