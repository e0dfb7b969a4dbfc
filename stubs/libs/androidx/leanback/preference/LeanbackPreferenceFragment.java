// Stand-in for leanback-preference's LeanbackPreferenceFragment (not served by any registry): an androidx.preference screen whose start-screen and start-fragment callbacks go to the LeanbackSettingsFragment holding it.
package androidx.leanback.preference;

import android.app.Fragment;
import androidx.preference.PreferenceFragment;

public abstract class LeanbackPreferenceFragment extends PreferenceFragment {
    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }
}
