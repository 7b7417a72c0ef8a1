package au.jallemex.customer.utils;

/**
 * The customer screens ask for permissions as the contractor's do.
 */
public class CheckAndRequestPermission extends au.jallemex.app.Utils.CheckAndRequestPermission {
}
