/*
 * Function object that returns a ticket's oil fee, or null when that field is null.
 */
package com.dx.show.ui.fragments.home

import com.dx.show.app.data.model.entities.FlightOrderTicketVO

object OilFeeSelector : (FlightOrderTicketVO) -> Double? {
    override fun invoke(vo: FlightOrderTicketVO): Double? = vo.oilFee
}
