/*
 * Describes one option, or one user's answer, to a question: its serial number, content,
 * correctness, statistics and media files, and for answers the user and the mark. Several getters
 * are aliases: getTitle returns serialNumber, getAvatar and getUserAvatar return userAvatar, and
 * getName and getUserName return userName.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 选项
 */
public final class QuestionOption {
    private Long id;
    private Long questionId;
    private String serialNumber;
    private Integer proportion;
    private String content;
    private Integer joinCount;
    private String createTime;
    private String lastModifyTime;
    /**
     * Boxed Integer read back by getCorrect; null when absent.
     */
    private Integer isCorrent;
    private Float rightRate;
    private Boolean selected;
    private String isCorrecting;
    private List<MediaFile> medias;

    private String userId;
    private String userName;
    private String userAvatar;
    /**
     * The mark given to this answer, 0 to 100; null until marked.
     */
    private Float score;
    /**
     * "1" when answers to this question are marked with a score.
     */
    private String scoreMode;

    /**
     * @param id 要设置的 id
     */
    public final void setId(Long id) {
        this.id = id;
    }

    /**
     * @param medias 要设置的 medias
     */
    public final void setMedias(List<MediaFile> medias) {
        this.medias = medias;
    }
    
    /**
     * @param content 要设置的 content
     */
    public final void setContent(String content) {
        this.content = content;
    }

    /**
     * @return serialNumber
     */
    public final String getTitle() {
        // Returns serialNumber rather than content, so the title shown for an option is its serial
        // number.
        return serialNumber;
    }
    
    /**
     * @return id
     */
    public final Long getId() {
        return id;
    }
    
    /**
     * @return questionId
     */
    public final Long getQuestionId() {
        return questionId;
    }
    
    /**
     * @return proportion
     */
    public final Integer getProportion() {
        return proportion;
    }

    /**
     * @return content
     */
    public final String getContent() {
        return content;
    }

    /**
     * Null-safe unboxing: an absent selected value reads as false.
     */
    public final boolean isSelected() {
        return selected == null ? false : selected;
    }

    public final String getIsCorrecting() {
        return isCorrecting;
    }
    
    public final String getCreateTime() {
        return createTime;
    }

    public final Integer getCorrect() {
        return isCorrent;
    }

    public final List<MediaFile> getMedias() {
        return medias;
    }

    /**
     * Boxed, so it is null when absent, unlike QuestionItem.getRightRate, which maps null to 0.
     */
    public final Float getRightRate() {
        return rightRate;
    }

    public final String getUserName() {
        return userName;
    }

    public final String getUserAvatar() {
        return userAvatar;
    }

    public final String getUserId() {
        return userId;
    }

    public final String getAvatar() {
        return userAvatar;
    }

    public final String getName() {
        return userName;
    }

    /**
     * Boxed Float; callers must check for null before doing arithmetic with it.
     */
    public final Float getScore() {
        return score;
    }

    /**
     * Returns the raw string, so compare it with equals rather than ==.
     */
    public final String getScoreMode() {
        return scoreMode;
    }
}
