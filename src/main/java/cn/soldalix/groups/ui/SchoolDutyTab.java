/*
 * An activity with no members of its own; all of its behaviour comes from MGBaseFragmentActivity.
 */
package cn.soldalix.groups.ui;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

public class SchoolDutyTab extends MGBaseFragmentActivity {
}
