package au.jallemex.customer.interfaces;

/**
 * A page that handles the back key itself.
 */
public interface IOnBackPressedFragment {
    void onBackPressedFragment();
}
