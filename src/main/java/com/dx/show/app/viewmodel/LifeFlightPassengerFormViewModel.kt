/*
 * Saves a passenger draft through FlightRepository and returns the outcome as a SharedFlow of
 * LoadResult. Before saving, the draft becomes a save request: text fields are trimmed, the phone
 * keeps only digits, the birthday may be taken from the ID card number, and nationality is sorted
 * as domestic or International. The VO the repository returns is then laid over the original
 * draft, so any field the server leaves empty keeps the value the user entered.
 */
package com.dx.show.app.viewmodel

import app.result.LoadResult
import app.result.requestAsFlow
import com.dx.show.app.data.model.entities.FlightUserPassengerSaveRequest
import com.dx.show.app.data.model.entities.FlightUserPassengerVO
import com.dx.show.app.data.repository.FlightRepository
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.flow.SharedFlow

class LifeFlightPassengerFormViewModel: BaseViewModel() {

    fun savePassenger(
        passenger: FlightOrderPassengerDraft
    ): SharedFlow<LoadResult<FlightOrderPassengerDraft>> =
        requestAsFlow<FlightOrderPassengerDraft> {
            type = 1
            tag = "保存中"
            // The block ends with the merged draft, which matches the FlightOrderPassengerDraft
            // type the flow carries.
            block = {
                val saveRequest = passenger.toSaveRequest()
                val vo = FlightRepository.savePassenger(saveRequest)
                vo.mergeFromVo(passenger)
            }
        }



    /**
     * A server value replaces the draft value only when it is present. For id and idType that
     * means non-null, for passengerType non-blank, and for gender a non-null result from
     * Gender.fromCode. Strings count only if they are non-blank after trimming, so a server name
     * of "  " keeps the draft name.
     */
    private fun FlightUserPassengerVO.mergeFromVo(fallback: FlightOrderPassengerDraft): FlightOrderPassengerDraft {
        return fallback.copy(
            passengerId = id ?: fallback.passengerId,
            passengerType = passengerType?.takeIf { it.isNotBlank() }
                ?.let(PassengerType::fromCode)
                ?: fallback.passengerType,
            name = nonBlankOr(name, fallback.name),
            idType = idType?.let(IdType::fromCode) ?: fallback.idType,
            idCard = nonBlankOr(idCard, fallback.idCard),
            birthday = nonBlankOr(birthday, fallback.birthday),
            gender = Gender.fromCode(gender) ?: fallback.gender,
            nationality = nonBlankOr(nationality, fallback.nationality),
            issueNa = nonBlankOr(issueNa, fallback.issueNa),
            idValidDate = nonBlankOr(idValidDate, fallback.idValidDate),
            phone = nonBlankOr(phone, fallback.phone),
            ename = nonBlankOr(ename, fallback.ename)
        )
    }

    /**
     * Returns the trimmed value, or the fallback when the value is null or whitespace. For example
     * " Li " gives "Li". The fallback itself is returned untrimmed.
     */
    fun nonBlankOr(value: String?, fallback: String): String {
        return value?.trim()?.takeIf { it.isNotBlank() } ?: fallback
    }
    private fun FlightOrderPassengerDraft.toSaveRequest(): FlightUserPassengerSaveRequest {
        // Nationality is trimmed once and used for both nationality and countryType, so the two
        // fields always agree.
        val normalizedNationality = nationality.trim()
        return FlightUserPassengerSaveRequest(
            id = passengerId,
            passengerType = passengerType.code,
            name = name.trim(),
            idType = idType.code,
            idCard = idCard.trim(),
            birthday = resolveBirthday(),
            gender = gender.code,
            nationality = normalizedNationality,
            countryType = classifyNationality(normalizedNationality),
            issueNa = issueNa.trim(),
            idValidDate = idValidDate.trim(),
            phone = phone.digitsOnly(),
            phoneCode = "86",
            ename = ename.trim()
        )
    }

    // An 18-digit ID card number carries the birth date as yyyyMMdd at positions 6..13.
    private fun FlightOrderPassengerDraft.resolveBirthday(): String {
        // Only the ID_CARD type derives the birthday; every other type sends the typed birthday,
        // trimmed.
        if (idType != IdType.ID_CARD) return birthday.trim()
        val normalizedIdCard = idCard.trim()
        // If the number is not 17 digits followed by a digit or X, the typed birthday is kept.
        if (!ID_CARD_REGEX.matches(normalizedIdCard)) return birthday.trim()
        // For example, "110101199003071234" gives "19900307" here and "1990-03-07" below. The date
        // is not checked against the calendar.
        val datePart = normalizedIdCard.substring(6, 14)
        return "${datePart.substring(0, 4)}-${datePart.substring(4, 6)}-${datePart.substring(6, 8)}"
    }

    /**
     * Expects nationality already trimmed. The match ignores case, so "cn" and "Chn" count as
     * domestic. Blank input returns an empty string.
     */
    fun classifyNationality(nationality: String): String {
        if (nationality.isBlank()) return ""
        return when {
            nationality.equals("中国", ignoreCase = true) ||
                nationality.equals("CN", ignoreCase = true) ||
                nationality.equals("CHN", ignoreCase = true) -> "domestic"

            else -> "International"
        }
    }

    /**
     * Keeps only characters for which Char.isDigit is true, so "138-0013 8000" becomes
     * "13800138000".
     */
    private fun String.digitsOnly(): String = filter { it.isDigit() }

    private companion object {
        /**
         * Matches exactly 18 characters: 17 digits, then a digit, X or x.
         */
        val ID_CARD_REGEX = Regex("^\\d{17}[0-9Xx]$")
    }


}
