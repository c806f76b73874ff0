/*
 * Fills each flight item's top-level fields from its nested flightInfo, one level deep, and
 * returns new copies instead of changing the input. The public extension sends every item in the
 * list through the private per-item function, and a null list stays null. A null or blank root
 * string gives way to the nested value, while the other nullable fields fall back with the elvis
 * operator.
 */
package com.dx.show.app.data.model.entities

/** 航班列表：仅展开一层 [FlightItemVO] 根节点上的 [FlightInfoVO]，保留原有数据结构 */
fun FlightListVO.flattenFlightInfo(): FlightListVO =
    copy(
        flights = flights?.map { flattenFlightInfo(it) }
    )

// ══════════════════════════════ 以下处理 flightInfo 的扁平化 ══════════════════════════════

// 空白字符串视为缺失，取 fallback
private fun String?.orValue(fallback: String?): String? =
    if (!isNullOrBlank()) this else fallback

/**
 * Root values win whenever they are present. For example, a flyNo of "  " with a nested "MU123"
 * becomes "MU123", but a flyNo of "CA1" stays "CA1".
 */
private fun flattenFlightInfo(vo: FlightItemVO): FlightItemVO {
    // Items without nested info skip the field merge but still get the minSalePrice fallback to
    // minPrice.
    val fi = vo.flightInfo ?: return vo.copy(
        minSalePrice = vo.minSalePrice ?: vo.minPrice
    )
    // Fields not named here keep their root values, and flightInfo itself stays on the copy.
    return vo.copy(
        flightInfoId = vo.flightInfoId.orValue(fi.flightInfoId),
        flyNo = vo.flyNo.orValue(fi.flyNo),
        acCode = vo.acCode.orValue(fi.acCode),
        acIcon = vo.acIcon.orValue(fi.acIcon),
        acName = vo.acName.orValue(fi.acName),
        acSimpleName = vo.acSimpleName.orValue(fi.acSimpleName),
        acFourName = vo.acFourName.orValue(fi.acFourName),
        acFullName = vo.acFullName.orValue(fi.acFullName),
        isShare = vo.isShare ?: fi.isShare,
        isStop = vo.isStop ?: fi.isStop,
        isCancel = vo.isCancel ?: fi.isCancel,
        carrierAcCode = vo.carrierAcCode.orValue(fi.carrierAcCode),
        carrierAcIcon = vo.carrierAcIcon.orValue(fi.carrierAcIcon),
        carrierFlyNo = vo.carrierFlyNo.orValue(fi.carrierFlyNo),
        carrierAcSimpleName = vo.carrierAcSimpleName.orValue(fi.carrierAcSimpleName),
        carrierAcFourName = vo.carrierAcFourName.orValue(fi.carrierAcFourName),
        carrierAcFullName = vo.carrierAcFullName.orValue(fi.carrierAcFullName),
        depCode = vo.depCode.orValue(fi.depCode),
        depName = vo.depName.orValue(fi.depName),
        depTerminal = vo.depTerminal.orValue(fi.depTerminal),
        arrCode = vo.arrCode.orValue(fi.arrCode),
        arrName = vo.arrName.orValue(fi.arrName),
        arrTerminal = vo.arrTerminal.orValue(fi.arrTerminal),
        depDatetime = vo.depDatetime.orValue(fi.depDatetime),
        arrDatetime = vo.arrDatetime.orValue(fi.arrDatetime),
        duration = vo.duration ?: fi.duration,
        model = vo.model.orValue(fi.model),
        meal = vo.meal ?: fi.meal,
        minSalePrice = vo.minSalePrice ?: vo.minPrice
    )
}
