/*
 * Keeps a local airport cache in step with a paged server endpoint and answers name, region and
 * search lookups from that cache or from the server. syncAirports runs at most one sync at a time
 * and sets airportSyncing while it works. For each region it fetches page one and compares the
 * server total with the local count. Only when the cache falls short does syncAllPages fetch the
 * rest, then convert, dedupe, sort and store the records. Code lookups normalize their input,
 * query findByCodes, and key each result by both IATA and city code.
 */
package com.dx.show.app.data.repository

import app.data.cache.FlightAirportEntity
import app.data.cache.toFlightAirportEntity
import com.dx.show.app.data.local.FlightAirportDao
import com.dx.show.app.data.local.FlightAirportLocalDatabase
import com.dx.show.app.data.model.entities.AirportQueryRequest
import com.dx.show.app.data.model.entities.AirportVO
import com.dx.show.app.data.model.entities.PageAirportVO
import com.dx.show.app.data.model.entities.parseApiData
import app.network.TradeRoutes
import com.google.gson.reflect.TypeToken
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp

/**
 * 机场数据仓库。
 *
 * 负责全量分页同步、本地查询以及按代码批量取名称。
 */
object AirportRepository {

    /**
     * These values go to the server as regionType and to the DAO for storage and counting; sync
     * runs domestic first, then international.
     */
    private const val REGION_TYPE_DOMESTIC = 0
    private const val REGION_TYPE_INTERNATIONAL = 1

    /**
     * Used for every sync request and as the page-count divisor when the server omits size.
     */
    private const val SYNC_PAGE_SIZE = 200
    private const val FIRST_PAGE = 1

    /**
     * Taken with tryLock, so a second syncAirports call returns at once instead of waiting behind
     * the running one.
     */
    private val syncMutex = Mutex()
    // 后台同步状态流。
    private val _airportSyncing = MutableStateFlow(false)
    val airportSyncing: StateFlow<Boolean> = _airportSyncing.asStateFlow()

    fun getAirportDaoInstance(): FlightAirportDao {
        return FlightAirportLocalDatabase.getDatabase().flightAirportDao()
    }

    /**
     * 统一机场展示名构建规则。
     */
    fun buildDisplayName(entity: FlightAirportEntity): String {
        // Chinese names take priority over English; the airport name falls back further to
        // displayName and then resultName.
        val city = entity.cityNameCn.ifBlank { entity.cityNameEn }
        val airport = entity.airportNameCn
            .ifBlank { entity.airportNameEn }
            .ifBlank { entity.displayName }
            .ifBlank { entity.resultName }

        if (city.isNotBlank() && airport.isNotBlank()) {
            // Example: city "上海" with airport "浦东国际机场", both from the Chinese fields, joins to
            // "上海浦东国际机场". English names get a space between them. An airport name that already
            // contains the city is left unchanged.
            val expanded = if (airport.contains(city, ignoreCase = true)) {
                airport
            } else {
                if (city == entity.cityNameCn && airport == entity.airportNameCn) {
                    city + airport
                } else {
                    "$city $airport"
                }
            }
            return expanded
        }
        // When either part is blank, the airport name wins, then the city, then the raw iataCode;
        // the result can still be blank.
        return airport.ifBlank { city.ifBlank { entity.iataCode } }
    }

    suspend fun loadNamesByCodes(codes: Collection<String>): Map<String, String> = withContext(Dispatchers.IO) {
        // 批量将机场/城市代码解析成可直接展示的名称。
        val normalizedCodes = codes.mapNotNull { it.trim().uppercase(Locale.US).ifBlank { null } }.distinct()
        // Codes are trimmed, uppercased with Locale.US, stripped of blanks and deduplicated, so ["
        // pek", "PEK", ""] becomes ["PEK"]. Empty input skips the database query.
        if (normalizedCodes.isEmpty()) return@withContext emptyMap()

        buildMap<String, String> {
            getAirportDaoInstance().findByCodes(normalizedCodes).forEach { entity ->
                val displayName = buildDisplayName(entity)
                // Skipping blank names keeps any code from mapping to an empty label.
                if (displayName.isBlank()) return@forEach
                // putIfAbsent keeps the first entity returned for a code. A city code shared by
                // several airports therefore gets the first airport's name, and the map may hold
                // codes that were not requested.
                entity.iataCode.trim().uppercase(Locale.US).ifBlank { null }?.let { putIfAbsent(it, displayName) }
                entity.cityCode.trim().uppercase(Locale.US).ifBlank { null }?.let { putIfAbsent(it, displayName) }
            }
        }
    }

    suspend fun loadIdsByCodes(codes: Collection<String>): Map<String, Int> = withContext(Dispatchers.IO) {
        // 按机场/城市代码批量查询所属区域类型。
        val normalizedCodes = codes.mapNotNull { it.trim().uppercase(Locale.US).ifBlank { null } }.distinct()
        if (normalizedCodes.isEmpty()) return@withContext emptyMap()

        buildMap<String, Int> {
            // Uses the same dual keying as loadNamesByCodes, but there is no blank-name filter,
            // because the value is the entity's regionType.
            getAirportDaoInstance().findByCodes(normalizedCodes).forEach { entity ->
                entity.iataCode.trim().uppercase(Locale.US).ifBlank { null }?.let { putIfAbsent(it, entity.regionType) }
                entity.cityCode.trim().uppercase(Locale.US).ifBlank { null }?.let { putIfAbsent(it, entity.regionType) }
            }
        }
    }

    /**
     * The keyword is trimmed but not checked for blank here, unlike searchAirports.
     */
    fun searchAirportsFlow(regionType: Int, keyword: String): Flow<List<FlightAirportEntity>> {
        return getAirportDaoInstance()
            .observeSearch(regionType, keyword.trim())
            .flowOn(Dispatchers.Default)
    }

    suspend fun fetchAirportPage(request: AirportQueryRequest): PageAirportVO {
        val rx = RxHttp.postJson(TradeRoutes.flightAirportPage.url)
            .add("current", request.current)
            .add("size", request.size)
            .add("keyword", request.keyword)
            .add("countryCode", request.countryCode)
        // regionType is sent only when it is set, so a null value requests all regions.
        request.regionType?.let { rx.add("regionType", it) }

        val response = rx.executeString()
        val type = object : TypeToken<PageAirportVO>() {}.type
        // A null data payload becomes an empty PageAirportVO, so callers see null total and
        // records rather than null.
        return (response.parseApiData<PageAirportVO>("获取机场列表失败", type).data ?: PageAirportVO())
    }

    suspend fun searchAirports(regionType: Int, keyword: String): List<AirportVO> = withContext(Dispatchers.IO) {
        val cleanKeyword = keyword.trim()
        // A blank keyword returns an empty list without any network request.
        if (cleanKeyword.isBlank()) return@withContext emptyList()
        val response = RxHttp.get(TradeRoutes.flightAirportSearch.url)
            .add("keyword", cleanKeyword)
            .add("regionType", regionType)
            .executeString()
        val type = object : TypeToken<List<AirportVO>>() {}.type
        response.parseApiData<List<AirportVO>>("搜索机场失败", type).data ?: emptyList()
    }

    suspend fun syncAirports() = withContext(Dispatchers.IO) {
        // 后台同步入口：先做 total 比较，决定是否全量拉取。
        if (!syncMutex.tryLock()) return@withContext

        try {
            _airportSyncing.value = true
            syncIfTotalChanged(REGION_TYPE_DOMESTIC)
            // An exception in the domestic sync skips the international one; finally still clears
            // the flag and releases the lock.
            syncIfTotalChanged(REGION_TYPE_INTERNATIONAL)
        } finally {
            _airportSyncing.value = false
            syncMutex.unlock()
        }
    }

    private suspend fun syncAllPages(regionType: Int, firstPage: PageAirportVO) {
        // All entities from one sync share this timestamp.
        val now = System.currentTimeMillis()
        val pageCount = calcPageCount(firstPage, SYNC_PAGE_SIZE)
        val records = mutableListOf<AirportVO>()

        // 第一页已经拿到了，直接复用。
        records.addAll(firstPage.records.orEmpty())

        // Page 1 is reused, so the loop starts at 2; with pageCount 3 it fetches pages 2 and 3
        // only.
        var page = 2
        while (page <= pageCount) {
            val result = fetchAirportPage(
                AirportQueryRequest(
                    current = page,
                    size = SYNC_PAGE_SIZE,
                    regionType = regionType
                )
            )
            records.addAll(result.records.orEmpty())
            page++
        }

        // Records that fail conversion are dropped, and the first record wins per cacheKey. The
        // sort puts "#" letters last, then orders by sortLetter, sortKey and displayName.
        val unique = records
            .mapNotNull { item -> item.toFlightAirportEntity(regionType, now) }
            .distinctBy { it.cacheKey }
            .sortedWith(
                compareBy<FlightAirportEntity> { if (it.sortLetter == "#") 1 else 0 }
                    .thenBy { it.sortLetter }
                    .thenBy { it.sortKey }
                    .thenBy { it.displayName }
            )

        getAirportDaoInstance().insertAirports(regionType, unique)
    }

    private suspend fun syncIfTotalChanged(regionType: Int) {
        val first = fetchAirportPage(AirportQueryRequest(current = FIRST_PAGE, size = SYNC_PAGE_SIZE, regionType = regionType))

        // 本地数量已达到 total 时跳过全量拉取，避免重复下载。
        val total = first.total?.toInt()?.takeIf { it > 0 }
        // A missing or non-positive total always forces a full sync. Because the check is local >=
        // total, a cache holding more rows than the server also skips the sync.
        if (total != null) {
            val localCount = getAirportDaoInstance().countByRegionType(regionType)
            if (localCount >= total) {
                return
            }
        }

        syncAllPages(regionType, first)
    }

    // 根据返回值 pages/total/size/records 推算分页总数。
    private fun calcPageCount(page: PageAirportVO, requestedSize: Int): Int {
        // A positive server pages value is trusted as is.
        page.pages?.toInt()?.takeIf { it > 0 }?.let { return it }

        val total = page.total
        val fallbackCount = total ?: page.records.orEmpty().size.toLong()
        // Returns 1 on an empty result, so syncAllPages fetches no further pages.
        if (fallbackCount <= 0) return 1

        val size = (page.size?.toInt()?.takeIf { it > 0 } ?: requestedSize).toLong()
        // This is ceiling division: total 450 with size 200 gives (450 + 199) / 200 = 3 pages.
        return ((fallbackCount + size - 1L) / size).toInt().coerceAtLeast(1)
    }
}
