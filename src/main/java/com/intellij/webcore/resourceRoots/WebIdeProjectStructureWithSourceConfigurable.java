/*
 * Sets up a module's content roots with an editor that offers Java test source and source root
 * types, and adds handling for framework exclusions. The configurable creates the editor, and
 * repaint refreshes it only when that editor is the PHP variant. A toolbar action opens a dialog
 * and turns the chosen paths into exclude or un-exclude operations on the editor's root model,
 * then refreshes every entry editor. Removing an exclude folder that a framework provider lists,
 * while auto exclusion is on, first asks the user to disable auto exclusion and goes ahead only if
 * they confirm.
 */
package com.intellij.webcore.resourceRoots;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.roots.ui.configuration.ContentEntryEditor;
import com.intellij.openapi.roots.ui.configuration.ContentRootPanel;
import com.intellij.openapi.roots.ui.configuration.ModuleConfigurationState;
import com.intellij.openapi.roots.ui.configuration.ModuleSourceRootEditHandler;
import com.intellij.openapi.roots.ui.configuration.actions.IconWithTextAction;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.webcore.WebCoreBundle;

import java.util.List;

import javax.swing.JComponent;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.jps.model.java.JavaSourceRootType;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

public class WebIdeProjectStructureWithSourceConfigurable extends WebIdeProjectStructureConfigurable {

  public WebIdeProjectStructureWithSourceConfigurable(Module module) {
    super(module);
  }

  /**
   * Exposes the inherited modifiable root model so callers can read or change the roots being
   * edited.
   */
  public ModifiableRootModel getModifiableModel() {
    return myModifiableModel;
  }

  @Override
  public void repaint() {
    // Only the PHP editor has updateEditors, so with any other editor type repaint does nothing.
    if (myEditor instanceof PhpCommonContentEntriesEditor) {
      ((PhpCommonContentEntriesEditor)myEditor).updateEditors();
    }
  }

  @Override
  protected MyCommonContentEntriesEditor createEditor(@NotNull Module module, @NotNull ModuleConfigurationState state) {
    // The configurable's own editor is always built with borders enabled.
    return createPhpContentEntriesEditor(module, state, true);
  }

  @NotNull
  public static PhpCommonContentEntriesEditor createPhpContentEntriesEditor(@NotNull Module module,
                                                                            @NotNull ModuleConfigurationState state,
                                                                            boolean withBorders) {
    // The resulting editor offers Java test source and source root types for marking folders.
    return new PhpCommonContentEntriesEditor(module, state, withBorders, JavaSourceRootType.TEST_SOURCE, JavaSourceRootType.SOURCE);
  }

  private static class PhpCommonContentEntriesEditor extends MyCommonContentEntriesEditor {
    PhpCommonContentEntriesEditor(@NotNull Module module,
                                  @NotNull ModuleConfigurationState moduleConfigurationState,
                                  boolean withBorders,
                                  JpsModuleSourceRootType<?> @NotNull ... rootTypes) {
      super(module, moduleConfigurationState, withBorders, rootTypes);
    }

    @Override
    protected MyContentEntryEditor createContentEntryEditor(String contentEntryUrl) {
      return new PhpContentEntryEditor(contentEntryUrl, getEditHandlers());
    }

    @Override
    protected @NotNull List<AnAction> getAdditionalContentEntryEditorToolbarActions() {
      return List.of(new ConfigureFrameworkExclusionsAction());
    }

    /**
     * Toolbar action for framework exclusions; DumbAware lets it run while indexing is in
     * progress.
     */
    private final class ConfigureFrameworkExclusionsAction extends IconWithTextAction implements DumbAware {
      ConfigureFrameworkExclusionsAction() {
        super(WebCoreBundle.message("module.paths.exclude.action"),
              WebCoreBundle.message("module.paths.exclude.action.description"),
              AllIcons.General.Settings);
      }

      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // The dialog is given the content entries of the model currently being edited.
        PhpFrameworkExclusionDialog dialog =
          new PhpFrameworkExclusionDialog(myProject, getModel().getContentEntries());

        // showAndGet is true only when the user confirms, so cancelling leaves the model
        // untouched.
        if (dialog.showAndGet()) {
          List<Pair<String, Boolean>> selectedDirectories = dialog.getSelectedExclusionDirectories();
          // An empty selection skips both the model change and the editor refresh.
          if (!selectedDirectories.isEmpty()) {
            applyFrameworkExclusions(selectedDirectories);
            // Refreshes the entry editors so they show the exclude folders that just changed.
            updateEditors();
          }
        }
      }

      /**
       * Each pair holds a relative path and a flag: true adds the folder as excluded, false
       * removes its exclusion by URL. Every pair is tried against every content entry, and a path
       * that is missing under a given root is skipped for that root. For example, ("vendor", true)
       * with roots /a and /b that both contain vendor excludes both /a/vendor and /b/vendor.
       */
      private void applyFrameworkExclusions(List<Pair<String, Boolean>> actions) {
        Module module = getModule();
        // Without a module there is nothing to change.
        if (module == null) return;

        ModifiableRootModel model = getModel();
        ContentEntry[] contentEntries = model.getContentEntries();

        for (ContentEntry contentEntry : contentEntries) {
          VirtualFile contentRoot = contentEntry.getFile();
          // Content entries whose root directory no longer resolves to a file are skipped.
          if (contentRoot == null) continue;

          for (Pair<String, Boolean> pair : actions) {
            String relativePath = pair.getFirst();
            VirtualFile excludeDir = contentRoot.findFileByRelativePath(relativePath);
            if (excludeDir != null) {
              Boolean shouldExclude = pair.getSecond();
              if (shouldExclude) {
                contentEntry.addExcludeFolder(excludeDir);
              }
              else {
                contentEntry.removeExcludeFolder(excludeDir.getUrl());
              }
            }
          }
        }
      }
    }

    private class PhpContentEntryEditor extends MyContentEntryEditor {
      PhpContentEntryEditor(String contentEntryUrl, List<ModuleSourceRootEditHandler<?>> editHandlers) {
        super(contentEntryUrl, editHandlers);
      }

      @Override
      protected void doRemoveExcludeFolder(@NotNull String excludeRootUrl) {
        // This is non-null only when auto exclusion is enabled and a provider lists this folder.
        final String autoExcludedRelativePath = getAutoExcludedRelativePath(excludeRootUrl);
        if (autoExcludedRelativePath != null) {
          // Confirming turns off auto exclusion for the whole project before removing the folder.
          // Cancelling keeps both the exclusion and the setting as they were.
          if (showDisableAutoExclusionDialog(autoExcludedRelativePath)) {
            PhpExcludeFoldersManager.getInstance(myProject).setAutoExclusionEnabled(false);
            super.doRemoveExcludeFolder(excludeRootUrl);
          }
        }
        else {
          // Folders that are not auto excluded are removed without asking.
          super.doRemoveExcludeFolder(excludeRootUrl);
        }
      }

      // Returns the project-relative path if a framework provider excludes this folder automatically
      private @Nullable String getAutoExcludedRelativePath(String excludeRootUrl) {
        // With auto exclusion off, no folder counts as auto excluded, so removal goes straight
        // through.
        if (!PhpExcludeFoldersManager.getInstance(myProject).isAutoExclusionEnabled()) {
          return null;
        }

        VirtualFile projectDir = ProjectUtil.guessProjectDir(myProject);
        if (projectDir == null) {
          return null;
        }
        String projectDirUrl = projectDir.getUrl();
        // Only strict descendants of the project directory qualify; the directory itself and
        // folders outside it yield null.
        if (VfsUtilCore.isEqualOrAncestor(projectDirUrl, excludeRootUrl) &&
            !projectDirUrl.equals(excludeRootUrl)) {
          String relativePath = excludeRootUrl.substring(projectDirUrl.length() + 1);
          return PhpFrameworkExclusionProvider.getProviders()
                 .stream()
                 .flatMap((it) -> it.getExclusionDirectories(myProject).stream())
                 .anyMatch(relativePath::equals)
                 ? relativePath
                 : null;
        }
        return null;
      }

      private boolean showDisableAutoExclusionDialog(String relativePath) {
        int result = Messages.showOkCancelDialog(myProject,
                                                 WebCoreBundle.message("dialog.message.disable.auto.exclusion", relativePath),
                                                 WebCoreBundle.message("dialog.title.disable.auto.exclusion"),
                                                 WebCoreBundle.message("dialog.button.disable.auto.exclusion"),
                                                 Messages.getCancelButton(),
                                                 Messages.getQuestionIcon());
        // Any result other than OK, including closing the dialog, is treated as a refusal.
        return result == Messages.OK;
      }

      @Override
      protected ContentRootPanel createContentRootPane() {
        // The panel passes the editor's callback to the properties editor of each source folder.
        return new MyContentRootPanel() {
          @Override
          protected @Nullable JComponent createRootPropertiesEditor(ModuleSourceRootEditHandler<?> editor, SourceFolder folder) {
            return editor.createPropertiesEditor(folder, this, myCallback);
          }
        };
      }
    }

    /**
     * Skips the refresh when the module is missing or already disposed.
     */
    public void updateEditors() {
      final Module module = getModule();
      if (module == null || module.isDisposed()) return;

      for (ContentEntryEditor editor : myEntryToEditorMap.values()) {
        editor.update();
      }
    }
  }
}
