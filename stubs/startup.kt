// Stand-in for the IDE platform.
package com.intellij.openapi.startup

import com.intellij.openapi.project.Project

/** Runs once a project has opened. */
interface ProjectActivity {
  suspend fun execute(project: Project)
}
