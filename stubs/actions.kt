// Stand-in for the IDE platform, with a plain Swing toolbar.
package com.intellij.openapi.actionSystem

import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JToolBar

abstract class AnAction(val text: String?, val description: String?, val icon: Icon?) {
  abstract fun actionPerformed(e: AnActionEvent)
}

class AnActionEvent

/** One button per action; a click performs it. */
class ActionToolbar(actions: List<AnAction>) : JToolBar() {
  init {
    isFloatable = false
    for (action in actions) {
      add(JButton(action.text, action.icon).apply {
        toolTipText = action.description
        // The event is empty, unlike the platform's, which carries a data context.
        addActionListener { action.actionPerformed(AnActionEvent()) }
      })
    }
  }
}
