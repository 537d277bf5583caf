/*
 * Models a reply carrying a list of Praise records, exposed through a single getter.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PraiseListResponse extends AvatarUploadResponse{
	
    public final List<Praise> getPraises() {
        return praises;
    }
    
    private List<Praise> praises;

}
