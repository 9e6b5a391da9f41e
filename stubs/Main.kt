// Stand-in for the IDE's part in loading this plug-in: opens DIR as a project with one module, registers the
// --framework providers, loads --resources, reads META-INF/plugin.xml and starts what it registers (see README).
@file:JvmName("Main")

package com.intellij.idea

import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.ModuleRootModificationUtil
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper
import com.intellij.webcore.resourceRoots.PhpFrameworkExclusionProvider
import com.intellij.webcore.resourceRoots.WebResourcesPathsConfiguration
import java.awt.BorderLayout
import java.awt.Frame
import java.nio.file.Path
import javax.swing.JButton
import javax.swing.JDialog
import javax.swing.JPanel
import javax.swing.SwingUtilities
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.runBlocking
import org.w3c.dom.Element

private val pluginXml by lazy {
  DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(Project::class.java.getResourceAsStream("/META-INF/plugin.xml"))
}

private fun registered(tag: String): List<Element> = pluginXml.getElementsByTagName(tag).let { list ->
  (0 until list.length).map { list.item(it) as Element }
}

private fun create(element: Element, attribute: String, vararg args: Any): Any =
  Class.forName(element.getAttribute(attribute)).constructors.single().newInstance(*args)

private fun urlOf(dir: Path, path: String) = "file://" + dir.resolve(path).toAbsolutePath().normalize()

fun openDirectoryAsProject(dir: Path): Project {
  val path = dir.toAbsolutePath().normalize()
  val project = Project(path.toString())
  val module = ModuleManager.getInstance(project).newModule(path.fileName.toString())
  ModuleRootModificationUtil.updateModel(module) { it.addContentEntry(project.guessProjectDir()!!) }
  return project
}

/** Registers a provider per framework, as a plug-in naming them in its plugin.xml would. */
fun registerFrameworks(frameworks: Map<String, List<String>>) {
  val point = registered("extensionPoint").single { it.getAttribute("interface") == PhpFrameworkExclusionProvider::class.java.name }
  ExtensionPointName<PhpFrameworkExclusionProvider>(point.getAttribute("qualifiedName")).setExtensions(frameworks.map { (name, dirs) ->
    object : PhpFrameworkExclusionProvider {
      override val frameworkName = name

      override fun getExclusionDirectories(project: Project) = dirs
    }
  })
}

private fun printExcludeFolders(module: Module) {
  for (entry in ModuleRootManager.getInstance(module).contentEntries) {
    println("content entry ${entry.url}")
    entry.excludeFolderUrls.forEach { println("  excluded $it") }
  }
}

private fun showSettings(title: String, configurable: Configurable) {
  val dialog = JDialog(null as Frame?, title, true)
  val buttons = JPanel()
  for ((text, apply, close) in listOf(Triple("OK", true, true), Triple("Apply", true, false), Triple("Cancel", false, true))) {
    buttons.add(JButton(text).apply {
      addActionListener {
        if (apply && configurable.isModified()) configurable.apply()
        if (close) dialog.dispose()
      }
    })
  }
  dialog.add(configurable.createComponent()!!)
  dialog.add(buttons, BorderLayout.SOUTH)
  dialog.pack()
  dialog.setLocationRelativeTo(null)
  dialog.isVisible = true
  configurable.disposeUIResources()
}

fun main(args: Array<String>) {
  val dir = Path.of(args.first())
  val project = openDirectoryAsProject(dir)
  val module = ModuleManager.getInstance(project).modules.single()
  val frameworks = LinkedHashMap<String, List<String>>()
  var file: String? = null
  var settings = false
  val options = args.drop(1).iterator()
  while (options.hasNext()) {
    when (val option = options.next()) {
      "--framework" -> options.next().split('=', limit = 2).let { (name, dirs) -> frameworks[name] = dirs.split(',') }
      "--resources" -> WebResourcesPathsConfiguration.getInstance(project).loadState(WebResourcesPathsConfiguration.State().apply {
        resourceDirectoryUrls = options.next().split(',').map { urlOf(dir, it) }
      })
      "--file" -> file = options.next()
      "--settings" -> settings = true
      else -> error("unknown option $option")
    }
  }
  registerFrameworks(frameworks)

  // In the IDE, post-startup activities run in the background after the project opens; this stub
  // runs each one to completion, one after another, before the exclusions are printed.
  for (element in registered("postStartupActivity")) {
    runBlocking { (create(element, "implementation") as ProjectActivity).execute(project) }
  }
  printExcludeFolders(module)

  if (file != null) {
    val virtualFile = VirtualFileManager.getInstance().findFileByUrl(urlOf(dir, file)) ?: error("no such file: $file")
    for (element in registered("psi.fileReferenceHelper")) {
      val helper = create(element, "implementation") as FileReferenceHelper
      println("findRoot: ${helper.findRoot(project, virtualFile)?.virtualFile?.path}")
      println("getRoots: ${helper.getRoots(module, virtualFile).map { it.virtualFile.path }}")
      println("getContexts: ${helper.getContexts(project, virtualFile).map { it.virtualFile.path }}")
      println("isMine: ${helper.isMine(project, virtualFile)}")
    }
  }

  if (settings) {
    for (element in registered("projectConfigurable")) {
      val configurable = (create(element, "provider", project) as ConfigurableProvider).createConfigurable()
      if (configurable == null) println("no ${element.getAttribute("displayName")} page for this project")
      else SwingUtilities.invokeAndWait { showSettings(element.getAttribute("displayName"), configurable) }
    }
    printExcludeFolders(module)
  }
}
