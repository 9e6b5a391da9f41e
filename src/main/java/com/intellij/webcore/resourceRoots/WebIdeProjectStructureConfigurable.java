/*
 * Builds the content entries editor of one module around a modifiable root model that it takes,
 * commits and disposes itself. createComponent takes a fresh model from ModuleRootManager and
 * passes it to the editor through a ModuleConfigurationState, so the entries editor, each entry
 * editor and each root panel read and change that one model. The inner entry editor and root panel
 * reach the model and their content entry through their enclosing instances instead of holding
 * their own copies. createEditor, repaint and getAdditionalContentEntryEditorToolbarActions are
 * hooks a subclass can override to swap the editor, refresh after apply or add toolbar buttons.
 */
package com.intellij.webcore.resourceRoots;

import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ui.configuration.CommonContentEntriesEditor;
import com.intellij.openapi.roots.ui.configuration.ContentEntryEditor;
import com.intellij.openapi.roots.ui.configuration.ContentRootPanel;
import com.intellij.openapi.roots.ui.configuration.ModuleConfigurationState;
import com.intellij.openapi.roots.ui.configuration.ModuleSourceRootEditHandler;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

/**
 * The "Directories" page of one module: its content entries are edited on a modifiable model that
 * apply commits to the module.
 */
public class WebIdeProjectStructureConfigurable implements Configurable {
  private final Module myModule;
  /**
   * Null before createComponent and after disposeUIResources; isModified allows for that, while
   * apply assumes createComponent has run.
   */
  protected ModifiableRootModel myModifiableModel;
  protected MyCommonContentEntriesEditor myEditor;

  public WebIdeProjectStructureConfigurable(@NotNull Module module) {
    myModule = module;
  }

  @Override
  public JComponent createComponent() {
    // Each call takes a new modifiable model, which stays open until apply commits it or
    // disposeUIResources disposes it.
    myModifiableModel = ModuleRootManager.getInstance(myModule).getModifiableModel();
    // The anonymous state reads the field on each call rather than capturing the model, so the
    // editor always sees whatever myModifiableModel holds at that moment.
    myEditor = createEditor(myModule, new ModuleConfigurationState() {
      @Override
      public @NotNull Project getProject() {
        return myModule.getProject();
      }

      @Override
      public @NotNull ModifiableRootModel getRootModel() {
        return myModifiableModel;
      }
    });
    return myEditor.createComponent();
  }

  protected MyCommonContentEntriesEditor createEditor(@NotNull Module module, @NotNull ModuleConfigurationState state) {
    // true asks for borders; no root types are passed, so the editor gets an empty list of edit
    // handlers.
    return new MyCommonContentEntriesEditor(module, state, true);
  }

  @Override
  public boolean isModified() {
    // False when no page is open, since there is no model to compare.
    return myModifiableModel != null && myModifiableModel.isChanged();
  }

  @Override
  public void apply() {
    // commit writes the edits to the module; repaint runs after it so a subclass can show the
    // committed state.
    myModifiableModel.commit();
    repaint();
  }

  @Override
  public void disposeUIResources() {
    if (myModifiableModel != null) {
      myModifiableModel.dispose();
    }
    // Clearing both fields makes isModified false until the next createComponent.
    myModifiableModel = null;
    myEditor = null;
  }

  /**
   * Shows the model again after it changed; subclasses refresh their editors here.
   */
  public void repaint() {
  }

  /**
   * Entries editor that puts a toolbar of extra actions above the entry panels and hands out entry
   * editors that read the model from the state.
   */
  protected static class MyCommonContentEntriesEditor extends CommonContentEntriesEditor {
    public MyCommonContentEntriesEditor(@NotNull Module module,
                                        @NotNull ModuleConfigurationState state,
                                        boolean withBorders,
                                        JpsModuleSourceRootType<?> @NotNull ... rootTypes) {
      super(module.getName(), state, withBorders, rootTypes);
    }

    @Override
    protected MyContentEntryEditor createContentEntryEditor(String contentEntryUrl) {
      // getEditHandlers gives the handlers for the root types passed to the constructor.
      return new MyContentEntryEditor(contentEntryUrl, getEditHandlers());
    }

    /**
     * Actions shown in a toolbar above the content entries.
     */
    protected @NotNull List<AnAction> getAdditionalContentEntryEditorToolbarActions() {
      // An empty list still gives a toolbar, just with no buttons.
      return List.of();
    }

    @Override
    public @NotNull JComponent createComponent() {
      JPanel panel = new JPanel(new BorderLayout());
      // The toolbar goes above the entry panels built by the base editor.
      panel.add(new ActionToolbar(getAdditionalContentEntryEditorToolbarActions()), BorderLayout.NORTH);
      panel.add(super.createComponent(), BorderLayout.CENTER);
      return panel;
    }

    protected class MyContentEntryEditor extends ContentEntryEditor {
      public MyContentEntryEditor(String contentEntryUrl, List<ModuleSourceRootEditHandler<?>> editHandlers) {
        super(contentEntryUrl, editHandlers);
      }

      @Override
      protected @NotNull ModifiableRootModel getModel() {
        // Qualified this, so the entry editor uses the model of the enclosing entries editor,
        // which comes from the state.
        return MyCommonContentEntriesEditor.this.getModel();
      }

      @Override
      protected @NotNull ContentRootPanel createContentRootPane() {
        return new MyContentRootPanel();
      }

      protected class MyContentRootPanel extends ContentRootPanel {
        public MyContentRootPanel() {
          // The entry editor itself is passed as the action callback, so buttons in this panel,
          // such as Remove, call back into it.
          super(MyContentEntryEditor.this, getEditHandlers());
        }

        @Override
        protected ContentEntry getContentEntry() {
          // Delegates to the enclosing entry editor instead of keeping an entry, so the panel
          // always shows the entry the model currently has for that URL.
          return MyContentEntryEditor.this.getContentEntry();
        }
      }
    }
  }
}
