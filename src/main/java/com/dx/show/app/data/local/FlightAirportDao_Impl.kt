/*
 * Caches airport rows in the flight_airport table and reads them back, using Room's runtime
 * helpers on a shared RoomDatabase. Rows arrive in batches through one prepared INSERT OR REPLACE
 * adapter, and they can be deleted or counted by region type. They are read back either as a Flow
 * that re-runs a keyword search or as a one-shot lookup by airport or city code. Each method
 * borrows a connection, prepares one statement, binds arguments by 1-based position and closes the
 * statement in a finally block. insertAirports runs the inherited base-class logic inside a single
 * transaction.
 */
package com.dx.show.app.data.local

import androidx.compose.runtime.internal.StabilityInferred
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.data.cache.FlightAirportEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
@StabilityInferred(parameters = 0)
public class FlightAirportDao_Impl(
  db: RoomDatabase,
) : FlightAirportDao() {
  /**
   * Every method borrows its connections from this database, and createFlow also uses it to learn
   * when flight_airport changes.
   */
  private val database: RoomDatabase

  /**
   * Built once in init and reused for every batch insert, so the insert SQL is defined in one
   * place.
   */
  private val insertAdapter: EntityInsertAdapter<FlightAirportEntity>
  init {
    this.database = db
    this.insertAdapter = object : EntityInsertAdapter<FlightAirportEntity>() {
      // OR REPLACE means that an incoming row clashing with an existing key replaces the stored
      // row instead of failing the batch.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `flight_airport` (`region_type`,`cache_key`,`iata_code`,`airport_name_cn`,`airport_name_en`,`city_code`,`city_name_cn`,`city_name_en`,`country_code`,`country_name_cn`,`region_type_desc`,`display_name`,`result_name`,`city_key`,`sort_letter`,`sort_key`,`search_text`,`synced_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binding positions follow the column order of the INSERT text one to one, 18 in all;
      // reordering either side would store values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: FlightAirportEntity) {
        // The Int region type is widened because SQLite integer parameters are bound as 64-bit
        // values.
        statement.bindLong(1, entity.regionType.toLong())
        statement.bindText(2, entity.cacheKey)
        statement.bindText(3, entity.iataCode)
        statement.bindText(4, entity.airportNameCn)
        statement.bindText(5, entity.airportNameEn)
        statement.bindText(6, entity.cityCode)
        statement.bindText(7, entity.cityNameCn)
        statement.bindText(8, entity.cityNameEn)
        statement.bindText(9, entity.countryCode)
        statement.bindText(10, entity.countryNameCn)
        statement.bindText(11, entity.regionTypeDesc)
        statement.bindText(12, entity.displayName)
        statement.bindText(13, entity.resultName)
        statement.bindText(14, entity.cityKey)
        statement.bindText(15, entity.sortLetter)
        statement.bindText(16, entity.sortKey)
        statement.bindText(17, entity.searchText)
        statement.bindLong(18, entity.syncedAt)
      }
    }
  }

  public override suspend fun deleteByRegionType(regionType: Int) {
    // Runs as a write inside a transaction and removes every row of that region type, so other
    // regions stay untouched.
    return performSuspending(database, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM flight_airport WHERE region_type = ?")
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, regionType.toLong())
        // A single step executes the DELETE, which returns no rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun insertAirportRows(entities: List<FlightAirportEntity>) {
    // The whole list is written on one connection inside one write transaction, so a failure
    // partway rolls back the rows of this batch.
    return performSuspending(database, false, true) { _connection ->
      insertAdapter.insert(_connection, entities)
    }
  }

  /**
   * Returns a Flow of the rows of one region type, filtered by keyword and sorted alphabetically
   * with '#' entries last; an empty keyword makes the first OR branch true, so every row of the
   * region is returned.
   */
  public override fun observeSearch(regionType: Int, keyword: String): Flow<List<FlightAirportEntity>> {
    val _sql: String = """
        |
        |        SELECT * FROM flight_airport
        |        WHERE region_type = ?
        |            AND (
        |                ? = ''
        |                OR search_text LIKE '%' || ? || '%' COLLATE NOCASE
        |            )
        |        ORDER BY
        |            CASE WHEN sort_letter = '#' THEN 1 ELSE 0 END,
        |            sort_letter,
        |            sort_key,
        |            display_name,
        |            iata_code
        |        
        """.trimMargin()
    // The block re-runs and emits a fresh list each time flight_airport is reported as changed, so
    // collectors see inserts and deletes without asking again.
    return createFlow(database, false, arrayOf("flight_airport")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, regionType.toLong())
        _argIndex = 2
        // The keyword fills two placeholders: the first checks for an empty string, the second
        // builds the LIKE pattern, so "pek" becomes '%pek%' and matches any search_text containing
        // it, ignoring ASCII case; a % or _ in the keyword acts as a LIKE wildcard.
        _stmt.bindText(_argIndex, keyword)
        _argIndex = 3
        _stmt.bindText(_argIndex, keyword)
        // Indices are looked up by name once per query, and an exception is thrown if a column is
        // missing from the result.
        val _columnIndexOfRegionType: Int = getColumnIndexOrThrow(_stmt, "region_type")
        val _columnIndexOfCacheKey: Int = getColumnIndexOrThrow(_stmt, "cache_key")
        val _columnIndexOfIataCode: Int = getColumnIndexOrThrow(_stmt, "iata_code")
        val _columnIndexOfAirportNameCn: Int = getColumnIndexOrThrow(_stmt, "airport_name_cn")
        val _columnIndexOfAirportNameEn: Int = getColumnIndexOrThrow(_stmt, "airport_name_en")
        val _columnIndexOfCityCode: Int = getColumnIndexOrThrow(_stmt, "city_code")
        val _columnIndexOfCityNameCn: Int = getColumnIndexOrThrow(_stmt, "city_name_cn")
        val _columnIndexOfCityNameEn: Int = getColumnIndexOrThrow(_stmt, "city_name_en")
        val _columnIndexOfCountryCode: Int = getColumnIndexOrThrow(_stmt, "country_code")
        val _columnIndexOfCountryNameCn: Int = getColumnIndexOrThrow(_stmt, "country_name_cn")
        val _columnIndexOfRegionTypeDesc: Int = getColumnIndexOrThrow(_stmt, "region_type_desc")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "display_name")
        val _columnIndexOfResultName: Int = getColumnIndexOrThrow(_stmt, "result_name")
        val _columnIndexOfCityKey: Int = getColumnIndexOrThrow(_stmt, "city_key")
        val _columnIndexOfSortLetter: Int = getColumnIndexOrThrow(_stmt, "sort_letter")
        val _columnIndexOfSortKey: Int = getColumnIndexOrThrow(_stmt, "sort_key")
        val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "search_text")
        val _columnIndexOfSyncedAt: Int = getColumnIndexOrThrow(_stmt, "synced_at")
        val _result: MutableList<FlightAirportEntity> = mutableListOf()
        // Each step moves to the next row in ORDER BY order; with rows whose sort_letter is "B",
        // "#" and "A", the list comes out A, B, #.
        while (_stmt.step()) {
          val _item: FlightAirportEntity
          val _tmpRegionType: Int
          // The stored integer is read as a Long and narrowed back to the entity's Int.
          _tmpRegionType = _stmt.getLong(_columnIndexOfRegionType).toInt()
          val _tmpCacheKey: String
          _tmpCacheKey = _stmt.getText(_columnIndexOfCacheKey)
          val _tmpIataCode: String
          _tmpIataCode = _stmt.getText(_columnIndexOfIataCode)
          val _tmpAirportNameCn: String
          _tmpAirportNameCn = _stmt.getText(_columnIndexOfAirportNameCn)
          val _tmpAirportNameEn: String
          _tmpAirportNameEn = _stmt.getText(_columnIndexOfAirportNameEn)
          val _tmpCityCode: String
          _tmpCityCode = _stmt.getText(_columnIndexOfCityCode)
          val _tmpCityNameCn: String
          _tmpCityNameCn = _stmt.getText(_columnIndexOfCityNameCn)
          val _tmpCityNameEn: String
          _tmpCityNameEn = _stmt.getText(_columnIndexOfCityNameEn)
          val _tmpCountryCode: String
          _tmpCountryCode = _stmt.getText(_columnIndexOfCountryCode)
          val _tmpCountryNameCn: String
          _tmpCountryNameCn = _stmt.getText(_columnIndexOfCountryNameCn)
          val _tmpRegionTypeDesc: String
          _tmpRegionTypeDesc = _stmt.getText(_columnIndexOfRegionTypeDesc)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpResultName: String
          _tmpResultName = _stmt.getText(_columnIndexOfResultName)
          val _tmpCityKey: String
          _tmpCityKey = _stmt.getText(_columnIndexOfCityKey)
          val _tmpSortLetter: String
          _tmpSortLetter = _stmt.getText(_columnIndexOfSortLetter)
          val _tmpSortKey: String
          _tmpSortKey = _stmt.getText(_columnIndexOfSortKey)
          val _tmpSearchText: String
          _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
          val _tmpSyncedAt: Long
          _tmpSyncedAt = _stmt.getLong(_columnIndexOfSyncedAt)
          _item = FlightAirportEntity(_tmpRegionType,_tmpCacheKey,_tmpIataCode,_tmpAirportNameCn,_tmpAirportNameEn,_tmpCityCode,_tmpCityNameCn,_tmpCityNameEn,_tmpCountryCode,_tmpCountryNameCn,_tmpRegionTypeDesc,_tmpDisplayName,_tmpResultName,_tmpCityKey,_tmpSortLetter,_tmpSortKey,_tmpSearchText,_tmpSyncedAt)
          _result.add(_item)
        }
        // An empty list is emitted when no row matches.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun countByRegionType(regionType: Int): Int {
    // Read-only and outside a transaction, since it only reads.
    return performSuspending(database, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare("SELECT COUNT(*) FROM flight_airport WHERE region_type = ?")
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, regionType.toLong())
        val _result: Int
        // COUNT(*) yields one row even when no rows match, so the else branch is only a fallback
        // that reports 0.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the rows whose upper-cased iata_code or city_code equals one of the given codes; the
   * codes are bound unchanged, so only upper-case codes can match.
   */
  public override suspend fun findByCodes(codes: List<String>): List<FlightAirportEntity> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("\n")
    _stringBuilder.append("        SELECT * FROM flight_airport")
    _stringBuilder.append("\n")
    _stringBuilder.append("        WHERE UPPER(iata_code) IN (")
    val _inputSize: Int = codes.size
    // One ? per code in each of the three lists, so 2 codes give 6 parameters in all.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    _stringBuilder.append("            OR UPPER(city_code) IN (")
    val _inputSize_1: Int = codes.size
    appendPlaceholders(_stringBuilder, _inputSize_1)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    _stringBuilder.append("        ORDER BY")
    _stringBuilder.append("\n")
    // Rows matched by airport code rank 0 and rows matched only by city code rank 1: with codes
    // ["ABC"], a row with iata_code ABC comes before a row with iata_code XYZ and city_code ABC.
    _stringBuilder.append("            CASE WHEN UPPER(iata_code) IN (")
    val _inputSize_2: Int = codes.size
    appendPlaceholders(_stringBuilder, _inputSize_2)
    _stringBuilder.append(") THEN 0 ELSE 1 END,")
    _stringBuilder.append("\n")
    _stringBuilder.append("            CASE WHEN sort_letter = '#' THEN 1 ELSE 0 END,")
    _stringBuilder.append("\n")
    _stringBuilder.append("            sort_letter,")
    _stringBuilder.append("\n")
    _stringBuilder.append("            sort_key,")
    _stringBuilder.append("\n")
    _stringBuilder.append("            display_name,")
    _stringBuilder.append("\n")
    _stringBuilder.append("            iata_code")
    _stringBuilder.append("\n")
    _stringBuilder.append("        ")
    val _sql: String = _stringBuilder.toString()
    // The SQL text is built before borrowing a connection because its length depends on how many
    // codes were passed.
    return performSuspending(database, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The same codes fill each of the three IN lists, one after another.
        var _argIndex: Int = 1
        for (_item: String in codes) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // The second list starts right after the first: with 2 codes it fills positions 3 and 4.
        var _argIndex_1: Int = 1 + _inputSize
        for (_item_1: String in codes) {
          _stmt.bindText(_argIndex_1, _item_1)
          _argIndex_1++
        }
        // The third list, used by the ORDER BY ranking, starts after two lists: with 2 codes it
        // fills positions 5 and 6.
        var _argIndex_2: Int = 1 + _inputSize + _inputSize
        for (_item_2: String in codes) {
          _stmt.bindText(_argIndex_2, _item_2)
          _argIndex_2++
        }
        // Column mapping matches observeSearch, so both queries build identical entities from a
        // row.
        val _columnIndexOfRegionType: Int = getColumnIndexOrThrow(_stmt, "region_type")
        val _columnIndexOfCacheKey: Int = getColumnIndexOrThrow(_stmt, "cache_key")
        val _columnIndexOfIataCode: Int = getColumnIndexOrThrow(_stmt, "iata_code")
        val _columnIndexOfAirportNameCn: Int = getColumnIndexOrThrow(_stmt, "airport_name_cn")
        val _columnIndexOfAirportNameEn: Int = getColumnIndexOrThrow(_stmt, "airport_name_en")
        val _columnIndexOfCityCode: Int = getColumnIndexOrThrow(_stmt, "city_code")
        val _columnIndexOfCityNameCn: Int = getColumnIndexOrThrow(_stmt, "city_name_cn")
        val _columnIndexOfCityNameEn: Int = getColumnIndexOrThrow(_stmt, "city_name_en")
        val _columnIndexOfCountryCode: Int = getColumnIndexOrThrow(_stmt, "country_code")
        val _columnIndexOfCountryNameCn: Int = getColumnIndexOrThrow(_stmt, "country_name_cn")
        val _columnIndexOfRegionTypeDesc: Int = getColumnIndexOrThrow(_stmt, "region_type_desc")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "display_name")
        val _columnIndexOfResultName: Int = getColumnIndexOrThrow(_stmt, "result_name")
        val _columnIndexOfCityKey: Int = getColumnIndexOrThrow(_stmt, "city_key")
        val _columnIndexOfSortLetter: Int = getColumnIndexOrThrow(_stmt, "sort_letter")
        val _columnIndexOfSortKey: Int = getColumnIndexOrThrow(_stmt, "sort_key")
        val _columnIndexOfSearchText: Int = getColumnIndexOrThrow(_stmt, "search_text")
        val _columnIndexOfSyncedAt: Int = getColumnIndexOrThrow(_stmt, "synced_at")
        val _result: MutableList<FlightAirportEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item_3: FlightAirportEntity
          val _tmpRegionType: Int
          _tmpRegionType = _stmt.getLong(_columnIndexOfRegionType).toInt()
          val _tmpCacheKey: String
          _tmpCacheKey = _stmt.getText(_columnIndexOfCacheKey)
          val _tmpIataCode: String
          _tmpIataCode = _stmt.getText(_columnIndexOfIataCode)
          val _tmpAirportNameCn: String
          _tmpAirportNameCn = _stmt.getText(_columnIndexOfAirportNameCn)
          val _tmpAirportNameEn: String
          _tmpAirportNameEn = _stmt.getText(_columnIndexOfAirportNameEn)
          val _tmpCityCode: String
          _tmpCityCode = _stmt.getText(_columnIndexOfCityCode)
          val _tmpCityNameCn: String
          _tmpCityNameCn = _stmt.getText(_columnIndexOfCityNameCn)
          val _tmpCityNameEn: String
          _tmpCityNameEn = _stmt.getText(_columnIndexOfCityNameEn)
          val _tmpCountryCode: String
          _tmpCountryCode = _stmt.getText(_columnIndexOfCountryCode)
          val _tmpCountryNameCn: String
          _tmpCountryNameCn = _stmt.getText(_columnIndexOfCountryNameCn)
          val _tmpRegionTypeDesc: String
          _tmpRegionTypeDesc = _stmt.getText(_columnIndexOfRegionTypeDesc)
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpResultName: String
          _tmpResultName = _stmt.getText(_columnIndexOfResultName)
          val _tmpCityKey: String
          _tmpCityKey = _stmt.getText(_columnIndexOfCityKey)
          val _tmpSortLetter: String
          _tmpSortLetter = _stmt.getText(_columnIndexOfSortLetter)
          val _tmpSortKey: String
          _tmpSortKey = _stmt.getText(_columnIndexOfSortKey)
          val _tmpSearchText: String
          _tmpSearchText = _stmt.getText(_columnIndexOfSearchText)
          val _tmpSyncedAt: Long
          _tmpSyncedAt = _stmt.getLong(_columnIndexOfSyncedAt)
          _item_3 = FlightAirportEntity(_tmpRegionType,_tmpCacheKey,_tmpIataCode,_tmpAirportNameCn,_tmpAirportNameEn,_tmpCityCode,_tmpCityNameCn,_tmpCityNameEn,_tmpCountryCode,_tmpCountryNameCn,_tmpRegionTypeDesc,_tmpDisplayName,_tmpResultName,_tmpCityKey,_tmpSortLetter,_tmpSortKey,_tmpSearchText,_tmpSyncedAt)
          _result.add(_item_3)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Whatever steps the base-class insertAirports performs are wrapped in one transaction, so they
   * commit together or roll back together.
   */
  public override suspend fun insertAirports(regionType: Int, airports: List<FlightAirportEntity>) {
    return performInTransactionSuspending(database) {
      super@FlightAirportDao_Impl.insertAirports(regionType, airports)
    }
  }

  public companion object {
    /**
     * The entity columns are plain integers and text, so no type converters are listed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
