package com.obvomex.ObvoMex.listeners;

import com.obvomex.ObvoMex.api.model.response.AddCardResponse;

/**
 * Told when a card has been saved on the server and when pay-now is tapped with a saved card.
 */
public interface AddCreditCardListener {

    void cardSavedOnServer(AddCardResponse savedCard);

    void payNowClicked(String customerCardId);
}
