/*
 * Keeps a lazily created singleton that caches at most one card dialog per CardType, keyed by the
 * type's string value. showCard builds the dialog on first use, gives it the room id and shows it
 * if it is not already visible. Later calls reuse the cached dialog, along with the Context it was
 * first built with, until clear() empties the cache.
 */
package tv.panda.live.xy.view.card;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import tv.panda.live.xy.R;
import tv.panda.live.xy.view.card.newcard.AnchorCard;
import tv.panda.live.xy.view.card.newcard.BaseCard;
import tv.panda.live.xy.view.card.newcard.UserInfoCard;

public class CardMgr {
    private static CardMgr instance;
    private Map<String, BaseCard> cards = new HashMap<>();

    public static CardMgr getInstance() {
        if (instance == null) {
            instance = new CardMgr();
        }
        return instance;
    }

    public void showCard(Context context, CardMgr.CardType cardType, String rid) {
        // The cache key is the type's string value. TYPE_ANCHOR_SELF is stored under
        // "type_anchor_self", so every request for that type gets the same AnchorCard instance.
        BaseCard card = (BaseCard)this.cards.get(cardType.getTypeValue());
        if (card == null) {
            if (CardMgr.CardType.TYPE_ANCHOR_SELF == cardType) {
                card = new AnchorCard(context, R.style.pl_libxy_dialog_corner_style);
            } else if (CardMgr.CardType.TYPE_AUDIENCE == cardType) {
                card = new UserInfoCard(context, R.style.pl_libxy_dialog_corner_style);
            } else {
                return;
            }

            this.cards.put(cardType.getTypeValue(), card);
        }

        // The rid is set even on a card that is already showing. It only reaches the card's
        // presenter the next time show() runs.
        card.setRid(rid);
        if (!card.isShowing()) {
            card.show();
        }

    }

    public void clear() {
        this.cards.clear();
    }

    public static enum CardType {
        TYPE_ANCHOR_SELF("type_anchor_self"),
        TYPE_AUDIENCE("type_audience");

        private String typeValue;

        private CardType(String value) {
            this.typeValue = value;
        }

        public String getTypeValue() {
            return this.typeValue;
        }
    }
}
