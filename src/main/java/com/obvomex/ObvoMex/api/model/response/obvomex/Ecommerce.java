/*
 * Holds two strings read from ticket_name and ticket_name_plural. Either one is null when its key
 * is missing.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.response.Response;

public class Ecommerce extends Response {

    @SerializedName("ticket_name")
    private String ticketName;
    @SerializedName("ticket_name_plural")
    private String ticketNamePlural;

    public String getTicketName() {
        return ticketName;
    }

    public String getTicketNamePlural() {
        return ticketNamePlural;
    }
}
