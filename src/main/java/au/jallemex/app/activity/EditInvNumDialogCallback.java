package au.jallemex.app.activity;

/**
 * Told the invoice number typed in EditInvNumDialog.
 */
public interface EditInvNumDialogCallback {
    void returnInvoiceNum(String num, EditInvNumDialog dialog);
}
