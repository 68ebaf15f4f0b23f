// Stand-in for ML Kit face's application-context source (ML Kit is not served).
package detection;

import android.content.Context;

public final class AppContextSource {
    public final Context context;

    public AppContextSource(Context context) {
        this.context = context;
    }
}
