package android.support.v4.app;

/**
 * Stand-in for the old Android support library's Fragment, which Glide 3 refers to and no
 * registry this build reaches serves. The app uses no such fragments.
 */
public class Fragment {
}
