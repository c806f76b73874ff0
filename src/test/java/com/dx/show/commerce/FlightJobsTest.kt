package com.dx.show.commerce

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.logging.ClickUtils
import app.net.HttpClientFactory
import app.resources.StringIds
import backend.BackendServer
import com.dx.show.R
import com.dx.show.Screens
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.loginBySms
import com.dx.show.runAsApp
import com.dx.show.ui.activities.MainActivity
import com.dx.show.ui.fragments.HomeFragment
import com.dx.show.ui.fragments.home.LifeFlightListFragment
import com.dx.show.ui.fragments.home.LifePlaneCityPickerFragment
import com.dx.show.ui.fragments.home.LifePlaneDatePickerDialogFragment
import com.dx.show.ui.fragments.home.LifePlaneFragment
import com.dx.show.ui.fragments.home.LifeServiceFragment
import com.dx.show.waitFor
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/**
 * The flight screens from the main screen's Life tab, as a user taps them.
 * J64: the plane card opens the search; two cities picked from the airport list and a day from the calendar open
 * the flight list of that route.
 */
@RunWith(RobolectricTestRunner::class)
class FlightJobsTest {
    private lateinit var main: MainActivity

    @Before fun start() {
        HttpClientFactory.init()
    }

    @After fun stop() {
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        idle()
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
    }

    @Test fun thePlaneCardSearchesTheFlightsOfTwoPickedCitiesOnAPickedDay() {
        val search = openFlightSearch("13800000064")
        Screens.screenshot(main, "j64-1-search")

        pickCity(search.binding.tvDepartureCity, "上海")
        pickCity(current<LifePlaneFragment>().binding.tvArrivalCity, "北京")
        val form = current<LifePlaneFragment>().binding
        assertEquals("上海", form.tvDepartureCity.text.toString())
        assertEquals("北京", form.tvArrivalCity.text.toString())

        // The calendar: the day after tomorrow.
        tap(form.tvDate)
        val picker = waitForFragment { current<LifePlaneFragment>().childFragmentManager.findFragmentByTag("LifePlaneDatePickerDialog") as? LifePlaneDatePickerDialogFragment }
        shot(picker.dialog!!.window!!.decorView, "j64-3-calendar")
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 2) }
        tap(dayCell(picker.requireView(), day))
        val date = String.format("%tF", day)
        waitFor("the picked day shown") { current<LifePlaneFragment>().binding.tvDate.text.toString() == date }

        tap(current<LifePlaneFragment>().binding.btnSearch)
        // The search opens the flight list of that route.
        waitForFragment { currentOrNull<LifeFlightListFragment>() }
    }

    /** Logs in, opens the main screen's Life tab and taps its plane card. */
    private fun openFlightSearch(phone: String): LifePlaneFragment {
        loginBySms(backend!!, phone)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        val home = waitForFragment { tabContent(0) as? HomeFragment }
        // The Life tab comes last when the params turn it on.
        fun lifeTab(): View? = home.view?.findViewById<ViewGroup>(R.id.tabContainer)?.let { tabs ->
            tabs.getChildAt(tabs.childCount - 1)?.takeIf { findText(it, main.getString(StringIds.lifeServiceTitle)) != null }
        }
        waitFor("the Life tab offered") { lifeTab() != null }
        tap(lifeTab()!!)
        val life = waitForFragment { home.childFragmentManager.fragments.firstOrNull { it is LifeServiceFragment && it.isResumed } as? LifeServiceFragment }
        tap(life.binding.layoutPlane)
        return waitForFragment { currentOrNull<LifePlaneFragment>() }
    }

    /** Taps [field], then the city [name] in the picker's list. */
    private fun pickCity(field: View, name: String) {
        tap(field)
        val picker = waitForFragment { currentOrNull<LifePlaneCityPickerFragment>() }
        waitFor("cities listed") { findText(picker.binding.rvCities, name) != null }
        if (name == "上海") Screens.screenshot(main, "j64-2-cities")
        tap(findText(picker.binding.rvCities, name)!!)
        waitForFragment { currentOrNull<LifePlaneFragment>() }
    }

    private fun dayCell(root: View, day: Calendar): View {
        val months = root.findViewById<RecyclerView>(R.id.rv_months)
        val label = day.get(Calendar.DAY_OF_MONTH).toString()
        val monthIndex = (day.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR)) * 12 +
            day.get(Calendar.MONTH) - Calendar.getInstance().get(Calendar.MONTH)
        months.scrollToPosition(monthIndex)
        idle()
        val month = months.findViewHolderForAdapterPosition(monthIndex)!!.itemView
        val weeks = month.findViewById<ViewGroup>(R.id.calendar_month_first_layout)
        return (0 until weeks.childCount).flatMap { w -> (weeks.getChildAt(w) as ViewGroup).let { row -> (0 until row.childCount).map { row.getChildAt(it) } } }
            .first { it.isEnabled && findText(it, label) != null }
    }

    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    private inline fun <reified F : Fragment> current(): F = currentOrNull<F>()!!

    private inline fun <reified F : Fragment> currentOrNull(): F? {
        val host = main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment as? F
    }

    private fun <F : Any> waitForFragment(find: () -> F?): F {
        waitFor { runCatching { find() }.getOrNull() != null }
        return find()!!
    }

    /** The screen a main tab holds: MainFragment's page [index] keeps it as its child. */
    private fun tabContent(index: Int): Fragment? {
        val host = main.supportFragmentManager.findFragmentById(R.id.navHostFragment) ?: return null
        val mainFragment = host.childFragmentManager.primaryNavigationFragment ?: return null
        val page = mainFragment.childFragmentManager.findFragmentByTag("f$index") ?: return null
        return page.childFragmentManager.fragments.firstOrNull()
    }

    /** The calendar is a dialog, a window of its own: its decor view drawn as PNG. */
    private fun shot(root: View, name: String) {
        val bitmap = android.graphics.Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), android.graphics.Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        java.io.File(Screens.dir, "$name.png").outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun tap(view: View) {
        ClickUtils.lastClickTime = 0
        view.performClick()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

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
