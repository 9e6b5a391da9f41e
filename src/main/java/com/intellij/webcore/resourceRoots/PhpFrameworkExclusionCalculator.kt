/*
 * Works out which framework directories under the project directory still need excluding from
 * module content entries, and which existing exclusions point at framework paths that no longer
 * exist. The two find methods only read the given entries and return pairs, which ExclusionChanges
 * carries into applyExclusionsToModel. That method writes them to a modifiable root model,
 * matching entries by URL.
 */
package com.intellij.webcore.resourceRoots

import com.intellij.openapi.roots.ContentEntry
import com.intellij.openapi.roots.ModifiableRootModel
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile

class PhpFrameworkExclusionCalculator {

    fun findDirectoriesToExclude(
        projectDir: VirtualFile,
        frameworkPaths: Set<String>,
        contentEntries: Array<ContentEntry>
    ): List<Pair<ContentEntry, VirtualFile>> {
        val toExclude = mutableListOf<Pair<ContentEntry, VirtualFile>>()

        // Paths that do not resolve under projectDir are dropped, so only directories that exist
        // are considered.
        val existingDirectories = frameworkPaths.mapNotNull { path ->
            projectDir.findFileByRelativePath(path)
        }

        for (pathFile in existingDirectories) {
            // The first content root containing the file wins, and a file outside every root is
            // skipped.
            val contentEntry = findContentEntryForFile(pathFile, contentEntries) ?: continue
            // Paths already covered by an exclusion are skipped; for example, vendor/lib is
            // skipped when vendor is excluded.
            if (!VfsUtilCore.isUnder(pathFile.url, contentEntry.excludeFolderUrls)) {
                toExclude.add(contentEntry to pathFile)
            }
        }

        return toExclude
    }

    fun findNonExistentExclusions(
        projectDir: VirtualFile,
        frameworkPaths: Set<String>,
        contentEntries: Array<ContentEntry>
    ): List<Pair<ContentEntry, String>> {
        val toRemove = mutableListOf<Pair<ContentEntry, String>>()
        val projectDirUrl = projectDir.url

        if (frameworkPaths.isEmpty()) return toRemove

        val frameworkUrls = frameworkPaths.mapTo(HashSet(frameworkPaths.size)) { path ->
            "$projectDirUrl/$path"
        }

        contentEntries.forEach { contentEntry ->
            val frameworkExclusions = contentEntry.excludeFolderUrls.filter { it in frameworkUrls }

            for (excludeUrl in frameworkExclusions) {
                val relativePath = excludeUrl.substring(projectDirUrl.length)
                    .trimStart('/')

                if (projectDir.findFileByRelativePath(relativePath) == null) {
                    toRemove.add(contentEntry to excludeUrl)
                }
            }
        }

        return toRemove
    }

    fun applyExclusionsToModel(
        model: ModifiableRootModel,
        changes: ExclusionChanges
    ) {
        val modelContentEntries = model.contentEntries

        for ((entry, file) in changes.toExclude) {
            // Entries in changes are matched to the model's own entries by URL, and unmatched
            // entries are skipped.
            val modelEntry = modelContentEntries.firstOrNull { it.url == entry.url }
            // The check is repeated against the model's current exclusions, so no exclusion is
            // added twice.
            if (modelEntry != null && !VfsUtilCore.isUnder(file.url, modelEntry.excludeFolderUrls)) {
                modelEntry.addExcludeFolder(file)
            }
        }

        for ((entry, excludeUrl) in changes.toRemove) {
            val modelEntry = modelContentEntries.firstOrNull { it.url == entry.url }
            if (modelEntry != null && excludeUrl in modelEntry.excludeFolderUrls) {
                modelEntry.removeExcludeFolder(excludeUrl)
            }
        }
    }

    private fun findContentEntryForFile(
        file: VirtualFile,
        contentEntries: Array<ContentEntry>
    ): ContentEntry? {
        // With strict set to false, the content root itself counts as containing the file; entries
        // whose file is null never match.
        return contentEntries.firstOrNull { entry ->
            entry.file?.let { contentRoot ->
                VfsUtilCore.isAncestor(contentRoot, file, false)
            } ?: false
        }
    }

    data class ExclusionChanges(
        val toExclude: List<Pair<ContentEntry, VirtualFile>>,
        val toRemove: List<Pair<ContentEntry, String>>
    ) {
        fun hasChanges(): Boolean = toExclude.isNotEmpty() || toRemove.isNotEmpty()
    }
}
