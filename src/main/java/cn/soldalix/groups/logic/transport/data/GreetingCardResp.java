/*
 * Reply listing greeting cards, each with an order id and a float value.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * 贺岁卡列表
 */
public class GreetingCardResp extends MessageListResponse {

    private List<GreetingCard> greetingCards;

    public final List<GreetingCard> getGreetingCards() {
        return greetingCards;
    }

    public final class GreetingCard{
        private Long orderId;

        /**
         * value is a primitive float, so a card without one reads as 0.0, while a missing orderId
         * stays null.
         */
        private float value;

        public final Long getOrderId() {
            return orderId;
        }

        public final float getValue() {
            return value;
        }
    }
}
