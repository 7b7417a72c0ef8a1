package au.jallemex.app.interfaces;

/**
 * A host that General_dialog reports its OK button to.
 */
public interface DialogAction {
    void okLister();
}
