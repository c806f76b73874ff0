/*
 * Defines the Room table for cached airport rows, keyed by region type and cache key, so one
 * airport key can be stored once for each region type.
 */
package app.data.cache

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * The first index covers lookups within a region ordered by sort letter, then sort key. The second
 * covers finding a region's airports by city key.
 */
@Entity(
    tableName = "flight_airport",
    primaryKeys = ["region_type", "cache_key"],
    indices = [
        Index(value = ["region_type", "sort_letter", "sort_key"]),
        Index(value = ["region_type", "city_key"])
    ]
)
/**
 * Every column is non-null, and the mapper stores empty strings rather than nulls for missing
 * text.
 */
data class FlightAirportEntity(
    @ColumnInfo(name = "region_type")
    val regionType: Int,
    @ColumnInfo(name = "cache_key")
    val cacheKey: String,
    @ColumnInfo(name = "iata_code")
    val iataCode: String,
    @ColumnInfo(name = "airport_name_cn")
    val airportNameCn: String,
    @ColumnInfo(name = "airport_name_en")
    val airportNameEn: String,
    @ColumnInfo(name = "city_code")
    val cityCode: String,
    @ColumnInfo(name = "city_name_cn")
    val cityNameCn: String,
    @ColumnInfo(name = "city_name_en")
    val cityNameEn: String,
    @ColumnInfo(name = "country_code")
    val countryCode: String,
    @ColumnInfo(name = "country_name_cn")
    val countryNameCn: String,
    @ColumnInfo(name = "region_type_desc")
    val regionTypeDesc: String,
    @ColumnInfo(name = "display_name")
    val displayName: String,
    @ColumnInfo(name = "result_name")
    val resultName: String,
    @ColumnInfo(name = "city_key")
    val cityKey: String,
    @ColumnInfo(name = "sort_letter")
    val sortLetter: String,
    @ColumnInfo(name = "sort_key")
    val sortKey: String,
    @ColumnInfo(name = "search_text")
    val searchText: String,
    @ColumnInfo(name = "synced_at")
    val syncedAt: Long
)
