/*
 * Returns a ticket's price, using ticketPrice first and falling back to price; the result is null
 * only when both are null.
 */
package com.dx.show.ui.fragments.home

import com.dx.show.app.data.model.entities.FlightOrderTicketVO

object TicketPriceSelector : (FlightOrderTicketVO) -> Double? {
    override fun invoke(vo: FlightOrderTicketVO): Double? = vo.ticketPrice ?: vo.price
}
