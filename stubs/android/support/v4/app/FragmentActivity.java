package android.support.v4.app;

/**
 * Stand-in for the old Android support library's FragmentActivity, which Glide 3 refers to and no
 * registry this build reaches serves. Nothing in the app extends it, so Glide takes its plain
 * Activity path.
 */
public class FragmentActivity extends android.app.Activity {
}
