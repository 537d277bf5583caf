/*
 * Order request holding one UserOrder, filled through setters and serialized with toJson12.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.util.JsonHelper;

/**
 * 订单请求对象
 */
public final class OrderRequest {
    public static final class UserOrder {
        private Long userId;

        /**
         * A string id, unlike the Long user and food ids.
         */
        private String schoolId;

        private Long foodId;

        private Long mealTimeId;

        /**
         * Boxed, so an order whose count was never set carries null rather than zero.
         */
        private Integer count;

        public final void setUserId(Long userId) {
            this.userId = userId;
        }

        public final void setSchoolId(String schoolId) {
            this.schoolId = schoolId;
        }

        public final void setFoodId(Long foodId) {
            this.foodId = foodId;
        }

        public final void setCount(Integer count) {
            this.count = count;
        }
    }

    private UserOrder userOrder;

    public final void setUserOrder(UserOrder userOrder) {
        this.userOrder = userOrder;
    }

    public final String toJson12() {
        String s = null;
        try {
            // Exceptions are printed and swallowed, so a failed serialization returns null and
            // callers must check it.
            s = JsonHelper.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }
}
