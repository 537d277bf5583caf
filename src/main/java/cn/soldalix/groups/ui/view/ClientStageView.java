package cn.soldalix.groups.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.logic.database.DbSqlUtils;
import cn.soldalix.groups.logic.database.DbTables;
import cn.soldalix.groups.ui.CRMClientMoreInfo;

/**
 * The stage a client (a CRM group) has reached: the stage messages ("m_stage") stored for the
 * group, the last one read shown as current. It follows changes to the stored messages until
 * released; when editable, a tap opens the client's details.
 */
public class ClientStageView extends TextView implements View.OnClickListener {

    /** The first of the request codes 36864 to 36867 this view starts activities with. */
    private static final int REQUEST_STAGE = 36864;

    private Fragment host;
    private String groupId;
    private String groupNumber;
    private String userId;
    private ContentObserver observer;

    public ClientStageView(Context context) {
        super(context);
    }

    public ClientStageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the stage of the group groupNumber for userId, and keeps it current.
     */
    public final void bindStage(Fragment host, String groupId, String groupNumber, String userId, boolean editable) {
        this.host = host;
        this.groupId = groupId;
        this.groupNumber = groupNumber;
        this.userId = userId;
        setOnClickListener(editable ? this : null);
        setClickable(editable);
        if (observer == null) {
            observer = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    loadStage();
                }
            };
            getContext().getContentResolver().registerContentObserver(DbTables.Messages.CONTENT_URI, true, observer);
        }
        loadStage();
    }

    public final void bind(Fragment host, String groupId, String groupNumber, String userId, boolean editable) {
        bindStage(host, groupId, groupNumber, userId, editable);
    }

    /**
     * A result of one of this view's requests: the stage may have changed.
     */
    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            loadStage();
        }
    }

    /**
     * Stops following changes.
     */
    public final void release() {
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        host = null;
    }

    void loadStage() {
        if (groupNumber == null) {
            return;
        }
        String stage = null;
        Cursor c = null;
        try {
            c = getContext().getContentResolver().query(DbTables.Messages.CONTENT_URI, new String[]{"obj"},
                    "ex=? AND mT=? AND userId=? AND status NOT IN ('d')",
                    new String[]{groupNumber, "m_stage", userId}, null);
            if (c != null) {
                while (c.moveToNext()) {
                    stage = c.getString(0);
                }
            }
        } finally {
            DbSqlUtils.closeCursor(c);
        }
        setText(stage);
    }

    @Override
    public void onClick(View v) {
        if (host != null && host.isAdded()) {
            host.startActivityForResult(CRMClientMoreInfo.newIntent(host.getActivity(), groupId, groupNumber,
                    null), REQUEST_STAGE);
        }
    }
}
