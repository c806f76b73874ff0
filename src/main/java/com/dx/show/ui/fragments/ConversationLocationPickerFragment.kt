/*
 * Picks the device's current position and returns it to the previous screen. The confirm action
 * stays disabled until a location has been found. A coarse address built from the location's
 * province, city and district is shown first and replaced if reverse geocoding later returns a
 * non-blank address. Confirm writes a ConversationLocationResult into the previous back stack
 * entry's saved state under "result_location" and navigates up. The screen that opened the picker
 * collects that key.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.navigation.ConversationLocationResult
import com.dx.show.app.core.util.AmapCurrentLocation
import com.dx.show.app.core.util.AmapLocationProvider
import com.dx.show.app.core.util.AmapReverseGeocoder
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.FragmentConversationLocationPickerBinding
import kotlinx.coroutines.launch

/**
 * Picks the current location for a chat location message or a publication: locates the device,
 * looks up its address and, on confirm, hands a [ConversationLocationResult] back to the previous
 * screen under "result_location".
 */
class ConversationLocationPickerFragment :
    BaseFragment<BaseViewModel, FragmentConversationLocationPickerBinding>() {

    /**
     * Null until requestLocation succeeds; confirm does nothing while it is null.
     */
    private var location: AmapCurrentLocation? = null
    /**
     * The address that confirm sends: first the coarse one, then the reverse geocoded one once it
     * arrives.
     */
    private var address: String = ""

    override fun initViews(savedInstanceState: Bundle?) {
        binding.cancelButton.setOnClickListener { navigateUp() }
        // Disabled until a location exists, so confirm cannot run without coordinates.
        binding.actionText.isEnabled = false
        binding.actionText.setOnClickListener { confirm() }
        binding.addressText.text = "正在定位…"
        viewLifecycleOwner.lifecycleScope.launch {
            val current = AmapLocationProvider.requestLocation(requireContext())
            // A null location leaves the failure text on screen with confirm still disabled, and
            // no reverse geocoding is attempted.
            if (current == null) {
                binding.addressText.text = "定位失败，请检查定位权限后重试"
                return@launch
            }
            location = current
            binding.pickerTitle.text = current.cityName
            // distinct() drops repeated parts before joining, so when the province and the city
            // are the same name (province P, city P, district D) the address reads "PPD" minus the
            // duplicate, that is "PD".
            address = listOf(current.province, current.cityName, current.district).distinct().joinToString("")
            binding.addressText.text = address
            binding.actionText.isEnabled = true
            AmapReverseGeocoder.reverseGeocode(requireContext(), current.latitude, current.longitude) { resolved ->
                if (view == null || resolved.isNullOrBlank()) return@reverseGeocode
                address = resolved
                binding.addressText.text = resolved
            }
        }
    }

    private fun confirm() {
        val current = location ?: return
        // The title falls back to the city name when the address is blank.
        val result = ConversationLocationResult(
            title = address.ifBlank { current.cityName },
            address = address,
            cityName = current.cityName,
            latitude = current.latitude,
            longitude = current.longitude
        )
        // The result is written before navigating up, so it is waiting in the previous entry's
        // saved state when that screen resumes; without a previous entry nothing is delivered.
        findNavController().previousBackStackEntry?.savedStateHandle?.set("result_location", result)
        navigateUp()
    }
}
