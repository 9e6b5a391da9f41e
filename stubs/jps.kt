// Stand-in for the IDE platform.
package org.jetbrains.jps.model.module

/** A kind of source root; P is the type of its properties. */
abstract class JpsModuleSourceRootType<P>
