// Stand-in for the ipipa framework's view holder type (the callers also name it as the member
// ListItemHolder of four adapters and as the member ViewHolder of ui.adapter.HolderAdapter): the
// marker type of the view holders that BaseListAdapter keeps in each row's tag.
package cn.ipipa.android.framework.ui.adapter.holder;

/**
 * A row's view holder: the views a BaseListAdapter subclass looks up once and binds on each use.
 */
public interface ListItemHolder {
}
