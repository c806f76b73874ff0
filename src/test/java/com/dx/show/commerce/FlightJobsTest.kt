package com.dx.show.commerce

import com.dx.show.tabContent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.net.HttpClientFactory
import app.resources.StringIds
import backend.BackendServer
import com.dx.show.R
import com.dx.show.Screens
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.idleMain
import com.dx.show.idleMainFor
import com.dx.show.loginBySms
import com.dx.show.runAsApp
import com.dx.show.ui.activities.MainActivity
import com.dx.show.ui.fragments.HomeFragment
import backend.FlightRoutes
import com.dx.show.tap
import com.dx.show.ui.fragments.home.LifeFlightDetailFragment
import com.dx.show.ui.fragments.home.LifeFlightListFragment
import com.dx.show.ui.fragments.home.LifeFlightOrderDetailFragment
import com.dx.show.ui.fragments.home.LifeFlightOrderFragment
import com.dx.show.ui.fragments.home.LifeFlightPassengerFormFragment
import com.dx.show.ui.fragments.home.LifePlaneCityPickerFragment
import com.dx.show.ui.fragments.home.LifePlaneDatePickerDialogFragment
import com.dx.show.ui.fragments.home.LifePlaneFragment
import com.dx.show.ui.fragments.home.LifeServiceFragment
import com.dx.show.waitFor
import com.dx.show.currentOrNull
import com.dx.show.findText
import com.dx.show.findView
import com.dx.show.waitForFragment
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/**
 * The flight screens from the main screen's Life tab, as a user taps them.
 * The plane card opens the search; two cities picked from the airport list and a day from the calendar open
 * the flight list of that route; a flight of the list opens its cabins.
 * A cabin's book button checks the price and opens the order form; two passengers are added (the first with a
 * wrong ID number first, which the form refuses), the agreement accepted, and the order is made in the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FlightJobsTest {
    private lateinit var main: MainActivity

    @Before fun start() {
        Screens.initNativeGraphics()
        HttpClientFactory.init()
    }

    @After fun stop() {
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        idleMain()
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
    }

    @Test fun thePlaneCardSearchesTheFlightsOfTwoPickedCitiesOnAPickedDay() {
        val detail = searchAndOpenFirstFlight("13800000064", shots = true)
        // The flight's route and its cabins with their fares.
        assertEquals("MU5101", detail.viewModel.state.value.flight!!.flyNo)
        assertNotNull(findTextContaining(detail.binding.rvCabins, "820"))
    }

    @Test fun aCabinIsBookedForTwoPassengers() {
        val detail = searchAndOpenFirstFlight("13800000065", shots = false)
        val me = backend!!.state.userByPhone("13800000065")!!.id
        tap(detail.binding.rvCabins.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.tv_order))
        val order = waitForFragment { currentOrNull<LifeFlightOrderFragment>(main) }
        waitFor("insurance offered") { order.binding.layoutInsurance.childCount > 0 }
        shot("flight-booking-1-order")

        // The first passenger: a wrong ID number is refused and the form stays; the right one is saved.
        tap(order.binding.tvAddPassenger)
        var form = waitForFragment { currentOrNull<LifeFlightPassengerFormFragment>(main) }
        form.binding.etName.setText("张三")
        form.binding.etIdCard.setText("11010119900307")
        form.binding.etPhone.setText("13800000065")
        tap(form.binding.tvSavePassengerInCard)
        var refusal: android.app.Dialog? = null
        waitFor("the refusal shown") { refusal = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.toast_first_text) != null }; refusal != null }
        shot("flight-booking-2-passenger-refused")
        assertEquals(form, currentOrNull<LifeFlightPassengerFormFragment>(main))
        assertEquals(0, FlightRoutes.passengers(backend!!.state, me).size)
        // The message dialog stays until its OK is tapped.
        tap(refusal!!.findViewById(R.id.toast_first_text))
        waitFor("the refusal closed") { !refusal!!.isShowing }
        form.binding.etIdCard.setText("110101199003072316")
        tap(form.binding.tvSavePassengerInCard)
        waitForFragment { currentOrNull<LifeFlightOrderFragment>(main) }

        // The second passenger.
        tap(current<LifeFlightOrderFragment>().binding.tvAddPassenger)
        form = waitForFragment { currentOrNull<LifeFlightPassengerFormFragment>(main) }
        form.binding.etName.setText("李四")
        form.binding.etIdCard.setText("31010419851120452X")
        tap(form.binding.tvSavePassengerInCard)
        val booking = waitForFragment { currentOrNull<LifeFlightOrderFragment>(main) }
        waitFor("two passengers listed") { booking.binding.rvPassengers.adapter?.itemCount == 2 }
        idleMain()
        shot("flight-booking-3-passengers")

        // Submitting asks for the agreement first; agreeing makes the order.
        tap(booking.binding.tvSubmitOrder)
        val agreement = ShadowDialog.getLatestDialog()!!
        shot("flight-booking-4-agreement")
        tap(agreement.findViewById(R.id.tv_agree_continue))
        val orders = FlightRoutes.orders(backend!!.state, me)
        waitFor("the order made") { orders.isNotEmpty() }
        val made = orders.single()
        assertEquals(2, made.getAsJsonArray("ticketIds").size())
        assertEquals("MU5101", made.get("flyNo").asString)
        // For each passenger: the economy fare 820, the airport fee 50 and the two insurances the form offers (30 + 20).
        assertEquals((820.0 + 50.0 + 30.0 + 20.0) * 2, made.get("totalPayPrice").asDouble, 0.001)
        waitForFragment { currentOrNull<LifeFlightOrderDetailFragment>(main) }
        shot("flight-booking-5-order-detail")
    }

    /** From the Life tab: Shanghai to Beijing the day after tomorrow, then the first flight of the list. */
    private fun searchAndOpenFirstFlight(phone: String, shots: Boolean): LifeFlightDetailFragment {
        val search = openFlightSearch(phone)
        if (shots) shot("flight-search-1-search")

        pickCity(search.binding.tvDepartureCity, "上海", shots)
        pickCity(current<LifePlaneFragment>().binding.tvArrivalCity, "北京", shots)
        val form = current<LifePlaneFragment>().binding
        assertEquals("上海", form.tvDepartureCity.text.toString())
        assertEquals("北京", form.tvArrivalCity.text.toString())

        // The calendar: the day after tomorrow.
        tap(form.tvDate)
        val picker = waitForFragment { current<LifePlaneFragment>().childFragmentManager.findFragmentByTag("LifePlaneDatePickerDialog") as? LifePlaneDatePickerDialogFragment }
        if (shots) shot("flight-search-3-calendar")
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 2) }
        tap(dayCell(picker.requireView(), day))
        val date = String.format("%tF", day)
        waitFor("the picked day shown") { current<LifePlaneFragment>().binding.tvDate.text.toString() == date }

        tap(current<LifePlaneFragment>().binding.btnSearch)
        // The search opens the flight list of that route.
        val list = waitForFragment { currentOrNull<LifeFlightListFragment>(main) }
        waitFor("flights listed") { list.binding.rvFlights.findViewHolderForAdapterPosition(0) != null }
        assertNotNull(findTextContaining(list.binding.rvFlights, "MU5101"))
        if (shots) shot("flight-search-4-flights")
        tap(list.binding.rvFlights.findViewHolderForAdapterPosition(0)!!.itemView)
        val detail = waitForFragment { currentOrNull<LifeFlightDetailFragment>(main) }
        waitFor("the flight's cabins") { detail.binding.rvCabins.findViewHolderForAdapterPosition(0) != null }
        if (shots) shot("flight-search-5-detail")
        return detail
    }

    /** Logs in, opens the main screen's Life tab and taps its plane card. */
    private fun openFlightSearch(phone: String): LifePlaneFragment {
        loginBySms(backend!!, phone)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        val home = waitForFragment { tabContent(main, 0) as? HomeFragment }
        // The Life tab comes last when the params turn it on.
        fun lifeTab(): View? = home.view?.findViewById<ViewGroup>(R.id.tabContainer)?.let { tabs ->
            tabs.getChildAt(tabs.childCount - 1)?.takeIf { findText(it, main.getString(StringIds.lifeServiceTitle)) != null }
        }
        waitFor("the Life tab offered") { lifeTab() != null }
        tap(lifeTab()!!)
        val life = waitForFragment { home.childFragmentManager.fragments.firstOrNull { it is LifeServiceFragment && it.isResumed } as? LifeServiceFragment }
        tap(life.binding.layoutPlane)
        return waitForFragment { currentOrNull<LifePlaneFragment>(main) }
    }

    /** Taps [field], then the city [name] in the picker's list. */
    private fun pickCity(field: View, name: String, shots: Boolean) {
        tap(field)
        val picker = waitForFragment { currentOrNull<LifePlaneCityPickerFragment>(main) }
        waitFor("cities listed") { findText(picker.binding.rvCities, name) != null }
        if (name == "上海" && shots) shot("flight-search-2-cities")
        tap(findText(picker.binding.rvCities, name)!!)
        waitForFragment { currentOrNull<LifePlaneFragment>(main) }
    }

    private fun dayCell(root: View, day: Calendar): View {
        val months = root.findViewById<RecyclerView>(R.id.rv_months)
        val label = day.get(Calendar.DAY_OF_MONTH).toString()
        val monthIndex = (day.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR)) * 12 +
            day.get(Calendar.MONTH) - Calendar.getInstance().get(Calendar.MONTH)
        months.scrollToPosition(monthIndex)
        idleMain()
        val month = months.findViewHolderForAdapterPosition(monthIndex)!!.itemView
        val weeks = month.findViewById<ViewGroup>(R.id.calendar_month_first_layout)
        return (0 until weeks.childCount).flatMap { w -> (weeks.getChildAt(w) as ViewGroup).let { row -> (0 until row.childCount).map { row.getChildAt(it) } } }
            .first { it.isEnabled && findText(it, label) != null }
    }

    private fun findTextContaining(view: View, text: String): View? =
        findView(view) { it is TextView && it.text.contains(text) }

    private inline fun <reified F : Fragment> current(): F = currentOrNull<F>(main)!!

    /** The screen as it stands once its opening animation has run, drawn as PNG with the dialogs it shows. */
    private fun shot(name: String) {
        idleMainFor(1_000)
        Screens.screenshot(main, name)
    }

    companion object {
        private var backend: BackendServer? = null

        @BeforeClass @JvmStatic fun startBackend() {
            backend = com.dx.show.startBackend()
            // Channel 1's remote params turn the Life tab on (for a version that is not under review).
            backend!!.state.catalogue.getAsJsonObject("appParams").apply {
                addProperty("app.version.info", """{"1":{"latestVersion":"2.3.0","reviewVersions":[]}}""")
                addProperty("app.flavor.config", """{"1":{"shortDrama":1,"life":1}}""")
            }
        }

        @AfterClass @JvmStatic fun stopBackend() { backend?.stop() }
    }
}
