/*
 * Exposes the attachment content Uri as the same value as DbTables.CardsProvider.CONTENT_URI; the
 * class has no instances.
 */
package cn.soldalix.groups.logic.content.provider;

import android.net.Uri;

import cn.soldalix.groups.logic.database.DbTables;

/**
 * The files of the messages.
 */
public final class AttachmentTable {

    public static final Uri CONTENT_URI = DbTables.CardsProvider.CONTENT_URI;

    private AttachmentTable() {
    }
}
