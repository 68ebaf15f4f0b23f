// Left out of the build (README, "Left out"): CancelListener's kinds other than 0 as the first commit had them:
// the cancel listener of a library activity's dialog.
// They are library internals that R8 merged into this class: they read the library's private or package-private
// members, so they can't compile against the real library, and nothing in the project constructs them. Their
// first-commit text follows unchanged, in its order; the build never compiles left-out/.
package app.chat2;

import app.ui.ActivityHost;

public final class CancelListener {
		// in onCancel()'s switch (kind):
			default: {
				((ActivityHost)target).activity.finish();
				break;
			}
}
