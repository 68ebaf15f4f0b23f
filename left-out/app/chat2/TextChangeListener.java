// Left out of the build (README, "Left out"): TextChangeListener's kinds other than 0 as the first commit had them:
// appcompat SearchView's own text watcher.
// They are library internals that R8 merged into this class: they read the library's private or package-private
// members, so they can't compile against the real library, and nothing in the project constructs them. Their
// first-commit text follows unchanged, in its order; the build never compiles left-out/.
package app.chat2;

public final class TextChangeListener {
        // in onTextChanged() after its switch (kind):
        SearchView searchView = (SearchView) owner;
        boolean empty = TextUtils.isEmpty(searchView.B0 = searchView.p.getText());
        searchView.x(!empty);
        // 8 is View.GONE and 0 is View.VISIBLE.
        int visibility = 8;
        if (searchView.A0 && !searchView.t0 && empty) {
            searchView.u.setVisibility(8);
            visibility = 0;
        }
        searchView.w.setVisibility(visibility);
        searchView.t();
        searchView.w();
        s.toString();
}
