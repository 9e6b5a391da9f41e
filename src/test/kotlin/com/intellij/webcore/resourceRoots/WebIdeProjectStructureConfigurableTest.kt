/*
 * Tests the page that WebIdeProjectStructureConfigurableProvider gives for a project where Symfony
 * names vendor and var/cache and a build directory also exists. The first test clicks the page's
 * exclude toolbar action, answers the dialog with OK, and checks that the exclusions reach the
 * page's modifiable model at once but the module only after apply. The second test removes
 * excluded folders through their Remove buttons: build goes without a dialog, while vendor, which
 * a provider names, stays on Cancel and goes on OK, which also turns automatic exclusion off.
 */
package com.intellij.webcore.resourceRoots

import com.intellij.idea.openDirectoryAsProject
import com.intellij.idea.registerFrameworks
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TestDialogManager
import com.intellij.webcore.WebCoreBundle
import java.awt.Component
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JButton
import javax.swing.JLabel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class WebIdeProjectStructureConfigurableTest {
  @TempDir
  lateinit var dir: Path
  private lateinit var project: Project

  @BeforeEach
  fun setUp() {
    listOf("vendor", "var/cache", "build").forEach { Files.createDirectories(dir.resolve(it)) }
    registerFrameworks(mapOf("Symfony" to listOf("vendor", "var/cache")))
    project = openDirectoryAsProject(dir)
  }

  /**
   * The provider picks the module whose content root is the project directory, which
   * openDirectoryAsProject sets up.
   */
  private fun openPage() = WebIdeProjectStructureConfigurableProvider(project).createConfigurable() as WebIdeProjectStructureWithSourceConfigurable

  private fun removeButton(page: Component, path: String): JButton =
    page.descendants().filterIsInstance<JLabel>().single { it.text.endsWith("file://$dir/$path") }.parent.button("Remove")

  @Test
  fun `toolbar action applies the chosen exclusions to the page and apply commits them`() {
    val page = openPage()
    val component = page.createComponent()!!
    TestDialogManager.setTestDialog(Messages.OK)
    component.button<JButton>(WebCoreBundle.message("module.paths.exclude.action")).doClick()
    val chosen = listOf("file://$dir/vendor", "file://$dir/var/cache")
    assertEquals(chosen, page.modifiableModel.contentEntries.single().excludeFolderUrls)
    // Nothing is committed yet, so the module itself still has no exclusions.
    assertEquals(emptyList<String>(), project.excludeFolderUrls())

    assertTrue(page.isModified())
    page.apply()
    assertEquals(chosen, project.excludeFolderUrls())
    // Once committed, the model no longer differs from the module.
    assertFalse(page.isModified())
  }

  @Test
  fun `removing an auto-excluded folder asks first, a folder no provider names goes without asking`() {
    project.exclude("vendor", "build")
    val page = openPage()
    val component = page.createComponent()!!
    val manager = PhpExcludeFoldersManager.getInstance(project)

    TestDialogManager.setTestDialog(Messages.CANCEL)
    // No provider names build, so it is removed at once even though the answer is Cancel.
    removeButton(component, "build").doClick()
    removeButton(component, "vendor").doClick()
    // Only vendor is left: build went without a dialog and Cancel kept vendor.
    assertEquals(listOf("file://$dir/vendor"), page.modifiableModel.contentEntries.single().excludeFolderUrls)
    assertTrue(manager.isAutoExclusionEnabled)

    TestDialogManager.setTestDialog(Messages.OK)
    removeButton(component, "vendor").doClick()
    assertEquals(emptyList<String>(), page.modifiableModel.contentEntries.single().excludeFolderUrls)
    // Confirming removal of a folder a provider names also turns automatic exclusion off.
    assertFalse(manager.isAutoExclusionEnabled)
  }
}
