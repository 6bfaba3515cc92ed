package android.support.v4.app;

/**
 * DialogFragment whose show survives a saved instance state: it commits allowing state loss, so
 * showing it while the activity is being stopped doesn't throw. It sits in this package to set
 * DialogFragment's package-private show flags as DialogFragment.show does.
 */
public class MyDialogFragment extends DialogFragment {

    @Override
    public void show(FragmentManager manager, String tag) {
        mDismissed = false;
        mShownByMe = true;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
