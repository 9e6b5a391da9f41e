// Stand-in for the IDE platform, with a blank icon.
package com.intellij.icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object AllIcons {
  object General {
    /**
     * Blank here, unlike the platform's settings icon.
     */
    @JvmField
    val Settings: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
  }
}
