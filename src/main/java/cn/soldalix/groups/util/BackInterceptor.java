package cn.soldalix.groups.util;

/**
 * A fragment that may consume its host's back press: true when it did (for example by asking
 * first). Hosts call onBackPressed(); the fragments name their method in several ways, and each
 * default hands on to the next name, so the one a fragment overrides is called.
 */
public interface BackInterceptor {

    default boolean onBackPressed() {
        return onBackPressed2();
    }

    default boolean onBackPressed2() {
        return onBackPressed3();
    }

    default boolean onBackPressed3() {
        return handleBackPressed();
    }

    default boolean handleBackPressed() {
        return shouldInterceptBack();
    }

    default boolean shouldInterceptBack() {
        return confirmExit();
    }

    default boolean confirmExit() {
        return showCategoryDialog();
    }

    default boolean showCategoryDialog() {
        return false;
    }
}
