package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.ui.ViewOfficalAccountMessage;

/**
 * Main's feed of a group of public accounts (type 10): the accounts' messages, which followers
 * read but do not publish to.
 */
public final class SubscriberFragment extends CardMessageListFragment {

    /** A card opens in the public account's message screen. */
    @Override
    protected void openMessage(String msgId) {
        startActivity(ViewOfficalAccountMessage.newIntent(getActivity(), tenantId, groupId, subtitle, title, msgId));
    }

    @Override
    protected int getMessageSource() {
        return 4;
    }

    @Override
    protected boolean isSwitchable(String groupType) {
        return false;
    }
}
