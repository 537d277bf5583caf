/*
 * Prize-list reply. Each Prize carries an id, group, name, integral cost, count, logo and status,
 * and the reply adds display texts for the total and remaining scores.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class PrizeResp extends AvatarUploadResponse {

    private List<Prize> prizes;

    private Integer residueScore;

    private String totalScoreText;

    private String residueScoreText;

    private Long ts;

    public final List<Prize> getPrizes() {
        return prizes;
    }

    public final class Prize{
         private Long id;

         private String groupId;

         private String name;

         /**
          * integral and count are primitive ints, so a missing value reads as 0 rather than null.
          */
         private int integral;

         private int count;

         private String logo;

         private String status;

         public final Long getId() {
            return id;
        }

         public final String getName() {
            return name;
        }

         public final int getIntegral() {
            return integral;
        }

         public final String getLogo() {
            return logo;
        }
    }

    public final String getTotalScoreText() {
        return totalScoreText;
    }

    /**
     * Returns the ready-made text field as received; it is not derived from the numeric
     * residueScore.
     */
    public final String getResidueScoreText() {
        return residueScoreText;
    }

}
