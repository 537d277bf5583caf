/*
 * Models a reply carrying the replys list of ReplyItem objects, returned by getReplies.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class ReplyListResponse extends AvatarUploadResponse {
	
    public final List<ReplyItem> getReplies() {
        return replys;
    }
    
    private List<ReplyItem> replys;


}
