package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

/**
 * 问题查询条件
 */
public final class QuestionQuery {
    /**
     * Written only through setters and read only by toJson15. Fields never set stay null.
     */
    private Long id;
    private String type;
    private String range;
    private String questionTypes;
    private String diffcultys;

    /** 试题源 */
    private String fromUserId;

    /** 试题分类 */
    private Long categoryId;

    /**
     * Returns null if serialization throws, so check the result before sending it.
     */
    public final String toJson15() {
        try {
            return JsonHelper.getGson().toJson(this);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * @param id 要设置的 id
     */
    public final void setId(Long id) {
        this.id = id;
    }

    /**
     * @param type 要设置的 type
     */
    public final void setType(String type) {
        this.type = type;
    }

    /**
     * @param categoryId 要设置的 categoryId
     */
    public final void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * @param diffcultys 要设置的 diffcultys
     */
    public final void setDiffcultys(String diffcultys) {
        this.diffcultys = diffcultys;
    }

    /**
     * @param questionTypes 要设置的 questionTypes
     */
    public final void setQuestionTypes(String questionTypes) {
        this.questionTypes = questionTypes;
    }

    /**
     * @param fromUserId 要设置的 fromUserId
     */
    public final void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    /**
     * @param range 要设置的 range
     */
    public final void setRange(String range) {
        this.range = range;
    }
    
}
