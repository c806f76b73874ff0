/*
 * Shows a form for adding or editing one flight passenger and sends the saved passenger or a
 * delete request back to the previous screen. readArguments fills the form from a Bundle written
 * by toArgs, and an edit index other than -1 switches it into edit mode. On save, buildDraft
 * merges the edited inputs with the values carried over from the arguments, and validateDraft
 * checks the result. The view model then saves it, and the result goes into the previous back
 * stack entry's SavedStateHandle before navigating up. toArgs, toResultBundle and fromArgs share
 * one key set, so fromArgs can decode either bundle.
 */
package com.dx.show.ui.fragments.home

import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.navigation.fragment.findNavController
import app.logging.setDebouncedClickListener
import com.dx.show.R
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.viewmodel.FlightOrderPassengerDraft
import com.dx.show.app.viewmodel.Gender
import com.dx.show.app.viewmodel.IdType as IdCardType
import com.dx.show.app.viewmodel.LifeFlightPassengerFormViewModel
import com.dx.show.app.viewmodel.PassengerType
import com.dx.show.databinding.FragmentLifeFlightPassengerFormBinding
import app.result.obsOnce
import insets.WindowInsets as InsetsCompat
import app.toast.ToastHelper

class LifeFlightPassengerFormFragment : BaseFragment<LifeFlightPassengerFormViewModel, FragmentLifeFlightPassengerFormBinding>() {

    /**
     * Base paddings and margin are taken from the layout once, in initViews. Later insets and mode
     * changes are added to these values, so repeated inset emissions do not stack.
     */
    private var headerPaddingTop: Int = 0
    private var scrollBottomPadding: Int = 0
    private var cardPaddingTop: Int = 0
    private var cardPaddingBottom: Int = 0
    private var rowIdTypeTopMargin: Int = 0

    /**
     * -1 means add mode. Any other value is the passenger's position in the caller's list and
     * turns on edit mode.
     */
    private var editIndex: Int = -1
    /**
     * These values come from the arguments and are written back unchanged into the draft.
     * Birthday, nationality, issueNa, idValidDate, ename, selected and passengerId have no input
     * on this screen, so they pass through as given.
     */
    private var passengerId: Long? = null
    private var idType: IdCardType = IdCardType.ID_CARD
    private var gender: Gender = Gender.MALE
    private var phone: String = ""
    private var selected: Boolean = true
    private var birthday: String = ""
    private var nationality: String = ""
    private var issueNa: String = ""
    private var idValidDate: String = ""
    private var ename: String = ""
    /**
     * Kept so onDestroyView can dismiss a dialog that is still open.
     */
    private var idTypeDialog: AlertDialog? = null

    override fun initViews(savedInstanceState: Bundle?) {
        headerPaddingTop = binding.layoutHeader.paddingTop
        scrollBottomPadding = binding.scrollContent.paddingBottom
        cardPaddingTop = binding.cardPassengerInfo.paddingTop
        cardPaddingBottom = binding.cardPassengerInfo.paddingBottom
        // The cast needs rowIdType's parent to be a LinearLayout, or it throws.
        rowIdTypeTopMargin = (binding.rowIdType.layoutParams as LinearLayout.LayoutParams).topMargin
        readArguments()
        bindClicks()
        bindInsets()
    }

    private fun bindInsets() {
        // Each insets value is added to the base padding saved in initViews rather than to the
        // current padding.
        collectEventFlow { insets: InsetsCompat ->
            applyHeaderPadding(binding.layoutHeader, headerPaddingTop, insets.top)
            binding.scrollContent.updatePadding(bottom = scrollBottomPadding + insets.bottom)
        }
    }

    private fun bindClicks() {
        binding.layoutBack.setDebouncedClickListener { navigateUp() }
        binding.rowIdType.setDebouncedClickListener { showIdTypeDialog() }
        binding.tvDeletePassenger.setDebouncedClickListener { deletePassenger() }
        binding.tvSavePassenger.setDebouncedClickListener { savePassenger() }
        // Two save buttons exist, and readArguments makes only one visible for each mode. Both run
        // the same save path.
        binding.tvSavePassengerInCard.setDebouncedClickListener { savePassenger() }
    }

    private fun deletePassenger() {
        // In add mode there is nothing to delete, and the button is hidden anyway.
        if (editIndex == -1) return
        // If there is no previous back stack entry, no result is written but the screen still
        // closes.
        findNavController().previousBackStackEntry?.savedStateHandle?.set(
            KEY_RESULT_DELETE_INDEX,
            editIndex,
        )
        navigateUp()
    }

    private fun readArguments() {
        val args = arguments ?: Bundle.EMPTY
        editIndex = args.getInt(KEY_EDIT_INDEX, -1)
        val isEditMode = editIndex != -1
        passengerId = if (args.containsKey(KEY_ID)) args.getLong(KEY_ID) else null
        // A missing or unknown enum name falls back to the default, because runCatching absorbs
        // the exception that valueOf throws.
        idType = args.getString(KEY_ID_TYPE)?.let { runCatching { IdCardType.valueOf(it) }.getOrNull() } ?: IdCardType.ID_CARD
        gender = args.getString(KEY_GENDER)?.let { runCatching { Gender.valueOf(it) }.getOrNull() } ?: Gender.MALE
        phone = args.getString(KEY_PHONE).orEmpty()
        // Defaults to true when the key is absent, for example when toArgs was given no passenger.
        selected = args.getBoolean(KEY_SELECTED, true)
        birthday = args.getString(KEY_BIRTHDAY).orEmpty()
        nationality = args.getString(KEY_NATIONALITY).orEmpty()
        issueNa = args.getString(KEY_ISSUE_NA).orEmpty()
        idValidDate = args.getString(KEY_ID_VALID_DATE).orEmpty()
        ename = args.getString(KEY_ENAME).orEmpty()

        binding.tvPageTitle.text = if (isEditMode) {
            getString(R.string.life_flight_passenger_edit_title)
        } else {
            getString(R.string.life_flight_passenger_add_title)
        }
        // Edit mode shows the delete action and the top save button. It hides the gender, phone
        // and passenger-type dividers and rows and the in-card save button.
        binding.tvDeletePassenger.isVisible = isEditMode
        binding.tvFormTitle.isVisible = !isEditMode
        binding.rowGender.isVisible = !isEditMode
        binding.dividerGender.isVisible = !isEditMode
        binding.rowPassengerPhone.isVisible = !isEditMode
        binding.dividerPassengerPhone.isVisible = !isEditMode
        binding.dividerPassengerType.isVisible = !isEditMode
        binding.tvSavePassenger.isVisible = isEditMode
        binding.tvSavePassengerInCard.isVisible = !isEditMode
        binding.tvSavePassenger.text = getString(R.string.life_flight_passenger_save)
        binding.tvSavePassengerInCard.text = getString(R.string.life_flight_passenger_save_in_card)
        // Edit mode removes the card's vertical padding and the ID-type row's top margin. Add mode
        // restores the values saved in initViews.
        binding.cardPassengerInfo.updatePadding(
            top = if (isEditMode) 0 else cardPaddingTop,
            bottom = if (isEditMode) 0 else cardPaddingBottom,
        )
        binding.rowIdType.updateLayoutParams<LinearLayout.LayoutParams> {
            topMargin = if (isEditMode) 0 else rowIdTypeTopMargin
        }
        updateIdTypeLabel()

        // Name and ID number go only into the inputs. buildDraft reads them back from there, not
        // from fields.
        binding.etName.setText(args.getString(KEY_NAME).orEmpty())
        binding.etIdCard.setText(args.getString(KEY_ID_CARD).orEmpty())
        binding.etPhone.setText(phone)
        // The gender group is checked even when hidden in edit mode, so buildDraft picks up the
        // argument's gender.
        binding.rgGender.check(
            when (gender) {
                Gender.MALE -> R.id.rbMale
                Gender.FEMALE -> R.id.rbFemale
            },
        )
        val passengerType = args.getString(KEY_PASSENGER_TYPE)?.let {
            runCatching { PassengerType.valueOf(it) }.getOrNull()
        } ?: PassengerType.ADULT
        binding.rgPassengerType.check(
            when (passengerType) {
                PassengerType.ADULT -> R.id.rbAdult
                PassengerType.CHILD -> R.id.rbChild
                PassengerType.INFANT -> R.id.rbInfant
            },
        )
    }

    private fun buildDraft(): FlightOrderPassengerDraft {
        val trimmedName = binding.etName.text?.toString()?.trim().orEmpty()
        val trimmedIdCard = binding.etIdCard.text?.toString()?.trim().orEmpty()
        // Both gender buttons are read explicitly. Any other state, including no selection, keeps the
        // gender from the arguments.
        val selectedGender = when (binding.rgGender.checkedRadioButtonId) {
            R.id.rbMale -> Gender.MALE
            R.id.rbFemale -> Gender.FEMALE
            else -> gender
        }
        // Adult is both the fallback and the reading when the adult button or no button is
        // checked.
        val selectedPassengerType = when (binding.rgPassengerType.checkedRadioButtonId) {
            R.id.rbChild -> PassengerType.CHILD
            R.id.rbInfant -> PassengerType.INFANT
            else -> PassengerType.ADULT
        }
        // The phone field is only editable when adding a passenger
        val resolvedPhone = if (editIndex == -1) {
            binding.etPhone.text?.toString().orEmpty().trim()
        } else {
            phone
        }
        // Only name, ID number, gender, passenger type and the add-mode phone come from inputs.
        // The rest comes from the fields filled in readArguments or changed by the ID-type dialog.
        return FlightOrderPassengerDraft(
            passengerId = passengerId,
            selected = selected,
            idType = idType,
            name = trimmedName,
            idCard = trimmedIdCard,
            gender = selectedGender,
            passengerType = selectedPassengerType,
            phone = resolvedPhone,
            birthday = birthday,
            nationality = nationality,
            issueNa = issueNa,
            idValidDate = idValidDate,
            ename = ename,
        )
    }

    private fun savePassenger() {
        val draft = buildDraft()
        // Validation runs before showLoading and the view model call, so invalid input stops here
        // and shows only a toast.
        val validateMessage = validateDraft(draft)
        if (validateMessage != null) {
            ToastHelper.showToast(validateMessage, ToastType.Confirmation)
            return
        }

        showLoading()
        viewModel
            .savePassenger(draft)
            .obsOnce(viewLifecycleOwner) {
                // The result carries editIndex, which is -1 for a new passenger, so the caller can
                // tell whether to append or replace. fromArgs turns -1 into a null index.
                onSuccess { savedPassenger ->
                    findNavController().previousBackStackEntry?.savedStateHandle?.set(
                        KEY_RESULT_PASSENGER,
                        savedPassenger.toResultBundle(editIndex),
                    )
                    navigateUp()
                }
                // On error the form stays open with its inputs intact, so the user can retry.
                onError { status ->
                    ToastHelper.showToast(status.msg, ToastType.Confirmation)
                }
            }
    }

    private fun showIdTypeDialog() {
        // The list shows entries in enum declaration order. The click index "which" points into
        // the same array, so it maps back to the right type.
        val values = IdCardType.values()
        val items = values.map { it.label }.toTypedArray()
        idTypeDialog = AlertDialog.Builder(requireContext())
            .setItems(items) { dialog, which ->
                idType = values[which]
                updateIdTypeLabel()
                dialog.dismiss()
            }
            .show()
    }

    /**
     * The dialog is dismissed before the view is torn down, so it does not outlive the view it
     * updates.
     */
    override fun onDestroyView() {
        idTypeDialog?.dismiss()
        idTypeDialog = null
        super.onDestroyView()
    }

    private fun updateIdTypeLabel() {
        binding.tvIdType.text = idType.label
    }

    /**
     * Checks run in order and the first failure's message is returned, while null means valid.
     * With ID_CARD, 18 characters such as 17 digits plus X pass, and 16 digits fail. A PASSPORT
     * needs at least 5 characters, so "E1234" passes and "E123" fails. Other ID types need only a
     * non-blank number. A blank phone is allowed. "+86 123-45" has 7 digits and passes, while
     * "123-45" has 5 and fails.
     */
    private fun validateDraft(form: FlightOrderPassengerDraft): String? {
        if (form.name.isBlank()) return getString(R.string.life_flight_passenger_name_required)
        if (form.idCard.isBlank()) return getString(R.string.life_flight_passenger_id_card_required)
        if (form.idType == IdCardType.ID_CARD && !form.idCard.matches(passengerIdCardRegex)) {
            return getString(R.string.life_flight_passenger_id_card_invalid)
        }
        if (form.idType == IdCardType.PASSPORT && form.idCard.length < 5) {
            return getString(R.string.life_flight_passenger_passport_invalid)
        }
        if (form.phone.isNotBlank() && form.phone.filter(Char::isDigit).length < 7) {
            return getString(R.string.life_flight_passenger_phone_invalid)
        }
        return null
    }

    companion object {
        // 15 digits, or 17 digits followed by a digit or X
        private val passengerIdCardRegex = "^(\\d{15}|\\d{17}[0-9Xx])$".toRegex()
        /**
         * One key set is shared by toArgs, toResultBundle and fromArgs, and the readArguments
         * lookups use it as well. The two result keys are public so the caller can observe them on
         * its SavedStateHandle.
         */
        private const val KEY_EDIT_INDEX = "life_flight_passenger_form_edit_index"
        const val KEY_RESULT_PASSENGER = "life_flight_passenger_form_result_passenger"
        const val KEY_RESULT_DELETE_INDEX = "life_flight_passenger_form_result_delete_index"
        private const val KEY_ID = "life_flight_passenger_form_id"
        private const val KEY_ID_TYPE = "life_flight_passenger_form_id_type"
        private const val KEY_NAME = "life_flight_passenger_form_name"
        private const val KEY_ID_CARD = "life_flight_passenger_form_id_card"
        private const val KEY_GENDER = "life_flight_passenger_form_gender"
        private const val KEY_PASSENGER_TYPE = "life_flight_passenger_form_passenger_type"
        private const val KEY_PHONE = "life_flight_passenger_form_phone"
        private const val KEY_SELECTED = "life_flight_passenger_form_selected"
        private const val KEY_BIRTHDAY = "life_flight_passenger_form_birthday"
        private const val KEY_NATIONALITY = "life_flight_passenger_form_nationality"
        private const val KEY_ISSUE_NA = "life_flight_passenger_form_issue_na"
        private const val KEY_ID_VALID_DATE = "life_flight_passenger_form_id_valid_date"
        private const val KEY_ENAME = "life_flight_passenger_form_ename"

        /**
         * A null index becomes -1, which means add mode. A null passenger writes only the index,
         * so the form opens with every default.
         */
        fun toArgs(index: Int?, passenger: FlightOrderPassengerDraft?): Bundle = Bundle().apply {
            putInt(KEY_EDIT_INDEX, index ?: -1)
            passenger?.let {
                // The ID is written only when present, so readers can use containsKey to tell "no
                // ID" from an ID of 0.
                it.passengerId?.let { passengerId -> putLong(KEY_ID, passengerId) }
                putString(KEY_ID_TYPE, it.idType.name)
                putString(KEY_NAME, it.name)
                putString(KEY_ID_CARD, it.idCard)
                putString(KEY_GENDER, it.gender.name)
                putString(KEY_PASSENGER_TYPE, it.passengerType.name)
                putString(KEY_PHONE, it.phone)
                putBoolean(KEY_SELECTED, it.selected)
                putString(KEY_BIRTHDAY, it.birthday)
                putString(KEY_NATIONALITY, it.nationality)
                putString(KEY_ISSUE_NA, it.issueNa)
                putString(KEY_ID_VALID_DATE, it.idValidDate)
                putString(KEY_ENAME, it.ename)
            }
        }

        /**
         * Decodes bundles from toArgs or toResultBundle, using the same defaults as readArguments.
         * An index of -1 or a missing index comes back as null. For example, a passenger added
         * with editIndex -1 returns a null first value.
         */
        fun fromArgs(bundle: Bundle): Pair<Int?, FlightOrderPassengerDraft> {
            val index = bundle.getInt(KEY_EDIT_INDEX, -1).takeIf { it != -1 }
            val passengerId = if (bundle.containsKey(KEY_ID)) bundle.getLong(KEY_ID) else null
            val selected = bundle.getBoolean(KEY_SELECTED, true)
            return index to FlightOrderPassengerDraft(
                passengerId = passengerId,
                selected = selected,
                idType = bundle.getString(KEY_ID_TYPE)?.let { runCatching { IdCardType.valueOf(it) }.getOrNull() } ?: IdCardType.ID_CARD,
                name = bundle.getString(KEY_NAME).orEmpty(),
                idCard = bundle.getString(KEY_ID_CARD).orEmpty(),
                gender = bundle.getString(KEY_GENDER)?.let { runCatching { Gender.valueOf(it) }.getOrNull() } ?: Gender.MALE,
                passengerType = bundle.getString(KEY_PASSENGER_TYPE)?.let { runCatching { PassengerType.valueOf(it) }.getOrNull() } ?: PassengerType.ADULT,
                phone = bundle.getString(KEY_PHONE).orEmpty(),
                birthday = bundle.getString(KEY_BIRTHDAY).orEmpty(),
                nationality = bundle.getString(KEY_NATIONALITY).orEmpty(),
                issueNa = bundle.getString(KEY_ISSUE_NA).orEmpty(),
                idValidDate = bundle.getString(KEY_ID_VALID_DATE).orEmpty(),
                ename = bundle.getString(KEY_ENAME).orEmpty(),
            )
        }

        /**
         * Mirrors toArgs but always writes the index, including -1, which fromArgs turns into
         * null.
         */
        private fun FlightOrderPassengerDraft.toResultBundle(index: Int): Bundle {
            val bundle = Bundle()
            bundle.putInt(KEY_EDIT_INDEX, index)
            passengerId?.let { bundle.putLong(KEY_ID, it) }
            bundle.putString(KEY_ID_TYPE, idType.name)
            bundle.putString(KEY_NAME, name)
            bundle.putString(KEY_ID_CARD, idCard)
            bundle.putString(KEY_GENDER, gender.name)
            bundle.putString(KEY_PASSENGER_TYPE, passengerType.name)
            bundle.putString(KEY_PHONE, phone)
            bundle.putBoolean(KEY_SELECTED, selected)
            bundle.putString(KEY_BIRTHDAY, birthday)
            bundle.putString(KEY_NATIONALITY, nationality)
            bundle.putString(KEY_ISSUE_NA, issueNa)
            bundle.putString(KEY_ID_VALID_DATE, idValidDate)
            bundle.putString(KEY_ENAME, ename)
            return bundle
        }
    }
}
