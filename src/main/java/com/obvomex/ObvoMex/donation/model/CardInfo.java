package com.obvomex.ObvoMex.donation.model;

/**
 * The card a donor typed in, before it is turned into a payment token: number, name, expiry
 * (MM/yyyy), CVV, and whether to keep the card on file.
 */
public class CardInfo {

    private final String card_number;
    private final String name_on_card;
    private final String expiration_date;
    private final String cvv;
    private final boolean save_card;

    public CardInfo(String card_number, String name_on_card, String expiration_date, String cvv, boolean save_card) {
        this.card_number = card_number;
        this.name_on_card = name_on_card;
        this.expiration_date = expiration_date;
        this.cvv = cvv;
        this.save_card = save_card;
    }
}
