/*
 * Adds no behaviour; ExitListener is ConfirmListener under another name.
 */
package app.dialog;

/**
 * The game screens' "leave?" question: the same yes/no dialog as ConfirmDialog.
 */
public class ExitDialog extends ConfirmDialog {

    public interface ExitListener extends ConfirmListener {
    }
}
