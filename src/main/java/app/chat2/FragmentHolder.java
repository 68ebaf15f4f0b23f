package app.chat2;

// Holds a reference to a ChatFragment.
public final class FragmentHolder {
    /**
     * The field is final, so the holder always points at the fragment given to the constructor.
     */
    public final ChatFragment fragment;

    public FragmentHolder(ChatFragment fragment) {
        this.fragment = fragment;
    }
}
