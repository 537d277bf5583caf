package cn.soldalix.groups.ui.fragment;

/**
 * Main's feed of a group of public accounts (type 10): the accounts' messages, which followers
 * read but do not publish to.
 */
public final class SubscriberFragment extends CardMessageListFragment {

    @Override
    protected int getMessageSource() {
        return 4;
    }

    @Override
    protected boolean isSwitchable(String groupType) {
        return false;
    }
}
