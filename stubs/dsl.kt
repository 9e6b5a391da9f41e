// Stand-in for the IDE platform: the UI DSL subset this plug-in calls, on plain Swing.
package com.intellij.ui.dsl.builder

import java.awt.BorderLayout
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.AbstractButton
import javax.swing.BorderFactory
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JToggleButton

enum class Align { FILL }

private fun rowConstraints(resizable: Boolean) = GridBagConstraints().apply {
  gridx = 0
  weightx = 1.0
  weighty = if (resizable) 1.0 else 0.0
  anchor = GridBagConstraints.NORTHWEST
  fill = if (resizable) GridBagConstraints.BOTH else GridBagConstraints.HORIZONTAL
}

/** Rows one under another. */
class Panel internal constructor() : JPanel(GridBagLayout()) {
  fun row(init: Row.() -> Unit): Row = Row(this).also {
    add(it, rowConstraints(false))
    it.init()
  }

  fun group(title: String, init: Panel.() -> Unit) {
    add(Panel().apply { border = BorderFactory.createTitledBorder(title) }.apply(init), rowConstraints(false))
  }
}

fun panel(init: Panel.() -> Unit): Panel = Panel().apply(init)

/** One cell, with its comment under it. */
class Row internal constructor(private val panel: Panel) : JPanel(BorderLayout()) {
  fun checkBox(text: String): Cell<JCheckBox> = cell(JCheckBox(text), null)

  fun comment(text: String): Cell<JLabel> = cell(JLabel(text), null)

  /** The component is the view of a scroll pane's viewport. */
  fun <T : JComponent> scrollCell(component: T): Cell<T> = cell(component, JScrollPane(component))

  fun resizableRow(): Row = apply { (panel.layout as GridBagLayout).setConstraints(this, rowConstraints(true)) }

  // Each cell goes to WEST and replaces the earlier one there; the platform's rows show all their
  // cells side by side.
  private fun <T : JComponent> cell(component: T, wrapper: JComponent?): Cell<T> =
    Cell(component, this, wrapper ?: component).also { add(it.shown, BorderLayout.WEST) }
}

class Cell<T : JComponent> internal constructor(val component: T, private val row: Row, internal val shown: JComponent) {
  fun comment(text: String): Cell<T> = apply { row.add(JLabel(text), BorderLayout.SOUTH) }

  fun align(align: Align): Cell<T> = apply { row.add(shown, BorderLayout.CENTER) }

  fun applyToComponent(task: T.() -> Unit): Cell<T> = apply { component.task() }

  /** Called on the user's clicks, not when the code sets the state. */
  fun onChanged(listener: (T) -> Unit): Cell<T> = apply { (component as AbstractButton).addActionListener { listener(component) } }
}

fun <T : JToggleButton> Cell<T>.selected(value: Boolean): Cell<T> = applyToComponent { isSelected = value }
