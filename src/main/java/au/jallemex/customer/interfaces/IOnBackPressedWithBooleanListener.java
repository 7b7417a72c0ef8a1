package au.jallemex.customer.interfaces;

/**
 * A screen part that may take the back press: true when it did.
 */
public interface IOnBackPressedWithBooleanListener {
    boolean onBackPressedWithBoolean();
}
