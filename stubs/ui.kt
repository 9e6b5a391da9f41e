// Stand-in for the IDE platform: modal windows on plain Swing.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.Frame
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.UIManager

/** For tests only: an answer that takes the place of a click on each modal window. Unset, real windows open. */
object TestDialogManager {
  var answer: Int? = null
    private set

  /**
   * Takes one fixed answer code for every window, where the platform takes a TestDialog that works
   * out an answer from each message.
   */
  fun setTestDialog(answer: Int?) {
    this.answer = answer
  }
}

/** A modal dialog around a center panel, with OK and Cancel. */
abstract class DialogWrapper(project: Project?) {
  var title: String = ""
  lateinit var contentPanel: JComponent
    private set
  private var window: JDialog? = null
  private var exitCode = CANCEL_EXIT_CODE

  protected abstract fun createCenterPanel(): JComponent?

  protected fun init() {
    contentPanel = createCenterPanel() ?: JPanel()
  }

  fun pack() {
    window?.pack()
  }

  protected open fun doOKAction() = close(OK_EXIT_CODE)

  fun close(exitCode: Int) {
    this.exitCode = exitCode
    window?.dispose()
  }

  fun showAndGet(): Boolean {
    exitCode = CANCEL_EXIT_CODE
    val answer = TestDialogManager.answer
    if (answer != null) {
      if (answer == Messages.OK) doOKAction()
    }
    else {
      // The project is ignored and the dialog has no owner window, unlike the platform, which
      // parents it to the project's frame.
      val dialog = JDialog(null as Frame?, title, true)
      val buttons = JPanel()
      buttons.add(JButton("OK").apply { addActionListener { doOKAction() } })
      buttons.add(JButton(Messages.getCancelButton()).apply { addActionListener { close(CANCEL_EXIT_CODE) } })
      dialog.add(contentPanel)
      dialog.add(buttons, BorderLayout.SOUTH)
      window = dialog
      dialog.pack()
      dialog.setLocationRelativeTo(null)
      dialog.isVisible = true
      window = null
    }
    return exitCode == OK_EXIT_CODE
  }

  companion object {
    const val OK_EXIT_CODE = 0
    const val CANCEL_EXIT_CODE = 1
  }
}

object Messages {
  const val OK = 0
  const val CANCEL = 2

  @JvmStatic
  fun getCancelButton() = "Cancel"

  @JvmStatic
  fun getQuestionIcon(): Icon? = UIManager.getIcon("OptionPane.questionIcon")

  @JvmStatic
  fun showOkCancelDialog(project: Project?, message: String, title: String, okText: String, cancelText: String, icon: Icon?): Int {
    val options = arrayOf(okText, cancelText)
    return TestDialogManager.answer
           ?: if (JOptionPane.showOptionDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                                               icon, options, okText) == 0) OK else CANCEL
  }
}
