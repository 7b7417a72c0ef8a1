package au.jallemex.app.editview;

/**
 * Holds the last raw reply of the service-attribute calls for the screen that asked.
 */
public class myNewServiceAttr {
    private static String responseString;

    public static void setResponseString(String response) {
        responseString = response;
    }
}
