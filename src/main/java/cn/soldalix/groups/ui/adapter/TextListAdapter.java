/*
 * Lets a pluggable converter supply row titles in place of TitleAdapter's default text.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;

/**
 * A TitleAdapter whose titles may also come from a TextConverter.
 */
public class TextListAdapter<T> extends TitleAdapter<T> {

    private TextConverter textConverter;

    public TextListAdapter(Context context, int layout, boolean showArrow) {
        super(context, layout, showArrow);
    }

    public final void setTextConverter(TextConverter textConverter) {
        this.textConverter = textConverter;
    }

    @Override
    protected CharSequence getTitle(Object item) {
        // A TitleProvider set on TitleAdapter still wins, because getItemView calls this method
        // only when no provider is set.
        return textConverter != null ? textConverter.convert(item) : super.getTitle(item);
    }

    public interface TextConverter {
        CharSequence convert(Object item);
    }
}
