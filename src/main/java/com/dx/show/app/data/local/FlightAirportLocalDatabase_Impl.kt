/*
 * Implements the Room database that holds the flight_airport table. It builds an open delegate
 * that creates, drops and checks that table's schema, an invalidation tracker that watches the
 * table, and the single DAO. When Room opens the file, createAllTables runs for a new file and
 * onValidateSchema checks an existing one against the expected layout. onOpen then starts
 * invalidation tracking for that connection. The DAO and the tracker both receive this database
 * instance, so they work through its connections.
 */
package com.dx.show.app.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

class FlightAirportLocalDatabase_Impl : FlightAirportLocalDatabase() {
    /**
     * The DAO is built on the first flightAirportDao() call and the same instance is reused
     * afterwards; Kotlin's default lazy is synchronized, so concurrent first calls still share one
     * instance.
     */
    private val _flightAirportDao: Lazy<FlightAirportDao> = lazy {
        FlightAirportDao_Impl(this)
    }

    protected override fun createOpenDelegate(): RoomOpenDelegate {
        // The delegate carries schema version 3 and two identity hashes; the first hash must equal
        // the literal that createAllTables writes into room_master_table.
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3, "dc6bd41db953d57ba1a6bb9744cc0305", "d33c6a5f2a126606830c712da346a994") {
            public override fun createAllTables(connection: SQLiteConnection) {
                // The primary key is the pair (region_type, cache_key), so one cache_key may
                // appear once for each region_type; every column is NOT NULL, so binding a null to
                // any of them fails.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `flight_airport` (`region_type` INTEGER NOT NULL, `cache_key` TEXT NOT NULL, `iata_code` TEXT NOT NULL, `airport_name_cn` TEXT NOT NULL, `airport_name_en` TEXT NOT NULL, `city_code` TEXT NOT NULL, `city_name_cn` TEXT NOT NULL, `city_name_en` TEXT NOT NULL, `country_code` TEXT NOT NULL, `country_name_cn` TEXT NOT NULL, `region_type_desc` TEXT NOT NULL, `display_name` TEXT NOT NULL, `result_name` TEXT NOT NULL, `city_key` TEXT NOT NULL, `sort_letter` TEXT NOT NULL, `sort_key` TEXT NOT NULL, `search_text` TEXT NOT NULL, `synced_at` INTEGER NOT NULL, PRIMARY KEY(`region_type`, `cache_key`))")
                // Because region_type is the leading column, SQLite can use this index only for
                // lookups that filter on region_type, optionally ordered by sort_letter and then
                // sort_key.
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_flight_airport_region_type_sort_letter_sort_key` ON `flight_airport` (`region_type`, `sort_letter`, `sort_key`)")
                connection.execSQL("CREATE INDEX IF NOT EXISTS `index_flight_airport_region_type_city_key` ON `flight_airport` (`region_type`, `city_key`)")
                // INSERT OR REPLACE with the fixed id 42 keeps room_master_table at one row, even
                // if table creation runs again.
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dc6bd41db953d57ba1a6bb9744cc0305')")
            }

            public override fun dropAllTables(connection: SQLiteConnection) {
                // Only flight_airport is dropped; room_master_table is left in place.
                connection.execSQL("DROP TABLE IF EXISTS `flight_airport`")
            }

            public override fun onCreate(connection: SQLiteConnection) {
            }

            public override fun onOpen(connection: SQLiteConnection) {
                // Without this call, observers of flight_airport would not be notified when writes
                // change the table.
                internalInitInvalidationTracker(connection)
            }

            public override fun onPreMigrate(connection: SQLiteConnection) {
                // Before any migration runs, FTS sync triggers left in the file are removed.
                dropFtsSyncTriggers(connection)
            }

            public override fun onPostMigrate(connection: SQLiteConnection) {
            }

            public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
                // Each expected column repeats the CREATE TABLE statement: its type, NOT NULL as
                // true, and its position in the primary key (1 for region_type, 2 for cache_key, 0
                // for all others). If the DDL changes without these entries, validation fails.
                val _columnsFlightAirport: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsFlightAirport.put("region_type", TableInfo.Column("region_type", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFlightAirport.put("cache_key", TableInfo.Column("cache_key", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFlightAirport.put("iata_code", TableInfo.Column("iata_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFlightAirport.put("airport_name_cn", TableInfo.Column("airport_name_cn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFlightAirport.put("airport_name_en", TableInfo.Column("airport_name_en", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFlightAirport.put("city_code", TableInfo.Column("city_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFlightAirport.put("city_name_cn", TableInfo.Column("city_name_cn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFlightAirport.put("city_name_en", TableInfo.Column("city_name_en", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFlightAirport.put("country_code", TableInfo.Column("country_code", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFlightAirport.put("country_name_cn", TableInfo.Column("country_name_cn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFlightAirport.put("region_type_desc", TableInfo.Column("region_type_desc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFlightAirport.put("display_name", TableInfo.Column("display_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFlightAirport.put("result_name", TableInfo.Column("result_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFlightAirport.put("city_key", TableInfo.Column("city_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFlightAirport.put("sort_letter", TableInfo.Column("sort_letter", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFlightAirport.put("sort_key", TableInfo.Column("sort_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFlightAirport.put("search_text", TableInfo.Column("search_text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsFlightAirport.put("synced_at", TableInfo.Column("synced_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysFlightAirport: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                // Both indexes must match what is in the file by name, by being non-unique, by
                // column list and by ASC order.
                val _indicesFlightAirport: MutableSet<TableInfo.Index> = mutableSetOf()
                _indicesFlightAirport.add(TableInfo.Index("index_flight_airport_region_type_sort_letter_sort_key", false, listOf("region_type", "sort_letter", "sort_key"), listOf("ASC", "ASC", "ASC")))
                _indicesFlightAirport.add(TableInfo.Index("index_flight_airport_region_type_city_key", false, listOf("region_type", "city_key"), listOf("ASC", "ASC")))
                val _infoFlightAirport: TableInfo = TableInfo("flight_airport", _columnsFlightAirport, _foreignKeysFlightAirport, _indicesFlightAirport)
                // TableInfo.read reads the table as it exists in the opened file. equals then
                // compares its columns, foreign keys and indexes with the expected description.
                val _existingFlightAirport: TableInfo = TableInfo.read(connection, "flight_airport")
                if (!_infoFlightAirport.equals(_existingFlightAirport)) {
                    // A false result reports a schema mismatch, and the message shows the expected
                    // and found descriptions side by side.
                    return RoomOpenDelegate.ValidationResult(false, "flight_airport(com.dx.show.app.data.local.FlightAirportEntity).\n Expected:\n" + _infoFlightAirport + "\n Found:\n" + _existingFlightAirport)
                }
                return RoomOpenDelegate.ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    protected override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
        val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
        // Both maps are empty, so there are no shadow or view tables, and flight_airport is the
        // only table tracked.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "flight_airport")
    }

    public override fun clearAllTables() {
        // Deletes the rows of flight_airport and leaves its schema in place.
        super.performClear(false, "flight_airport")
    }

    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
        // The converters the DAO needs are listed under the DAO's class.
        _typeConvertersMap.put(FlightAirportDao::class, FlightAirportDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
        // No automatic migration specs are declared.
        return _autoMigrationSpecsSet
    }

    public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = mutableListOf()
        // The list is always empty and autoMigrationSpecs is not read, so no automatic migrations
        // exist for any version step.
        return _autoMigrations
    }

    public override fun flightAirportDao(): FlightAirportDao {
        return _flightAirportDao.value
    }
}
