/*
 * Carries one piece of card text in a public, mutable content field.
 */
package tv.panda.live.xy.view.card;

public class CardInfo {
    public String content;

    public CardInfo(String content) {
        this.content = content;
    }
}
