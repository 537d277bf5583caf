/*
 * Animator listener that PraxisListFragment2 attaches to its fade-out animator; the b callback
 * hides the owner's search view, and the other two callbacks do nothing.
 */
package cn.soldalix.groups.ui.fragment;

final class FadeOutListener implements com.nineoldandroids.a.a.a_2 {
    final PraxisListFragment2 owner;

    FadeOutListener(PraxisListFragment2 fragment) {
        owner = fragment;
    }

    @Override
    public final void a() {
    }

    @Override
    public final void a(com.nineoldandroids.a.a animator) {
    }

    @Override
    public final void b(com.nineoldandroids.a.a animator) {
        owner.hideSearchView();
    }
}
