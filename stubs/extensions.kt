// Stand-in for the IDE platform.
package com.intellij.openapi.extensions

class ExtensionPointName<T : Any>(val name: String) {
  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T> get() = registered[name].orEmpty() as List<T>

  /** The host's part: sets what the loaded plug-ins register for this point. */
  fun setExtensions(extensions: List<T>) {
    registered[name] = extensions
  }

  private companion object {
    val registered = HashMap<String, List<Any>>()
  }
}
