// Stand-in for the IDE platform.
package com.intellij.openapi.roots.ui.configuration.actions

import com.intellij.openapi.actionSystem.AnAction
import javax.swing.Icon

/**
 * Lacks the platform's custom toolbar button: only the icon, text and description reach AnAction.
 */
abstract class IconWithTextAction(text: String?, description: String?, icon: Icon?) : AnAction(text, description, icon)
