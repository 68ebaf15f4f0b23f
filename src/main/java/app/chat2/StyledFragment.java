/*
 * Lazily creates the fragment's ThemeConfig, with no callback, on first access and reuses it
 * afterwards.
 */
package app.chat2;

import androidx.fragment.app.Fragment;

public class StyledFragment extends Fragment {

    public ThemeConfig styleParams;

    public final ThemeConfig getStyleParams() {
        if (styleParams == null) {
            styleParams = new ThemeConfig(null);
        }
        return styleParams;
    }
}
