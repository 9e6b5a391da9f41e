// Stand-in for the IDE platform.
@file:JvmName("ProjectUtil")

package com.intellij.openapi.project

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager

/** A project opened from a directory; it holds its project-level services. */
class Project(val basePath: String) {
  private val services = HashMap<Class<*>, Any>()

  /** Creates the service on first use, handing the project to a constructor that takes one. */
  fun <T : Any> getService(serviceClass: Class<T>): T = serviceClass.cast(services.getOrPut(serviceClass) {
    // Unlike the platform, any undeclared class is served here.
    val constructor = serviceClass.declaredConstructors.single()
    if (constructor.parameterCount == 1) constructor.newInstance(this) else constructor.newInstance()
  })
}

/** Marks what stays available while indexing runs. */
interface DumbAware

fun Project.guessProjectDir(): VirtualFile? = VirtualFileManager.getInstance().findFileByUrl("file://$basePath")

/** Nothing is indexed here, so the project is always in smart mode. */
suspend fun Project.waitForSmartMode() {}
