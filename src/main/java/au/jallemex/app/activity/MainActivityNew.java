package au.jallemex.app.activity;

/**
 * The first screen of the app when it is built under another package (GetDataByCount opens it
 * only there); this app opens LoginActivity instead.
 */
public class MainActivityNew extends BaseActivity {
}
