/*
 * Room DAO caching airport and city rows grouped by region type. Writers call insertAirports,
 * which clears a region and refills it inside one transaction, so the whole swap commits together.
 * Readers either observe a keyword search for one region as a Flow or look rows up by airport or
 * city code.
 */
package com.dx.show.app.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.data.cache.FlightAirportEntity
import kotlinx.coroutines.flow.Flow

/**
 * 机场/城市本地缓存 DAO。
 *
 * 数据更新时按 regionType 在事务中整体替换，分批写入。
 */
@Dao
abstract class FlightAirportDao {

    @Transaction
    open suspend fun insertAirports(regionType: Int, airports: List<FlightAirportEntity>) {
        deleteByRegionType(regionType)
        // Rows are inserted in batches of 300, so 650 rows become three calls of 300, 300 and 50.
        airports.chunked(300).forEach { chunk ->
            insertAirportRows(chunk)
        }
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertAirportRows(airports: List<FlightAirportEntity>)

    @Query("DELETE FROM flight_airport WHERE region_type = :regionType")
    abstract suspend fun deleteByRegionType(regionType: Int)

    @Query("SELECT COUNT(*) FROM flight_airport WHERE region_type = :regionType")
    abstract suspend fun countByRegionType(regionType: Int): Int

    @Query(
        """
        SELECT * FROM flight_airport
        WHERE region_type = :regionType
            AND (
                :keyword = ''
                OR search_text LIKE '%' || :keyword || '%' COLLATE NOCASE
            )
        ORDER BY
            CASE WHEN sort_letter = '#' THEN 1 ELSE 0 END,
            sort_letter,
            sort_key,
            display_name,
            iata_code
        """
    )
    /**
     * An empty keyword matches every row of the region; any other keyword is a case-insensitive
     * substring match on search_text. Rows whose sort_letter is '#' sort after all lettered rows.
     */
    abstract fun observeSearch(regionType: Int, keyword: String): Flow<List<FlightAirportEntity>>

    @Query(
        """
        SELECT * FROM flight_airport
        WHERE UPPER(iata_code) IN (:codes)
            OR UPPER(city_code) IN (:codes)
        ORDER BY
            CASE WHEN UPPER(iata_code) IN (:codes) THEN 0 ELSE 1 END,
            CASE WHEN sort_letter = '#' THEN 1 ELSE 0 END,
            sort_letter,
            sort_key,
            display_name,
            iata_code
        """
    )
    /**
     * Columns are upper-cased before comparing, so callers must pass upper-case codes. Rows
     * matching by airport code come before rows matching only by city code.
     */
    abstract suspend fun findByCodes(codes: List<String>): List<FlightAirportEntity>

    companion object
}
