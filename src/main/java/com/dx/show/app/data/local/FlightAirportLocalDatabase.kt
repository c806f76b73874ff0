/*
 * Defines the Room database holding the flight_airport cache and hands out one shared instance per
 * process, built from the application context.
 */
package com.dx.show.app.data.local

import androidx.compose.runtime.internal.StabilityInferred
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.data.cache.FlightAirportEntity
import app.init.ApplicationHolder

@StabilityInferred(parameters = 0)
@Database(
    entities = [FlightAirportEntity::class],
    version = 3,
    exportSchema = false
)
abstract class FlightAirportLocalDatabase : RoomDatabase() {
    abstract fun flightAirportDao(): FlightAirportDao

    companion object {
        @Volatile
        private var instance: FlightAirportLocalDatabase? = null

        fun getDatabase(): FlightAirportLocalDatabase {
            // Checks again inside the lock so that two threads racing past the first null check
            // still build only one instance; the destructive fallback wipes and recreates the
            // cache when the schema version changes without a migration.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    ApplicationHolder.getApplication(),
                    FlightAirportLocalDatabase::class.java,
                    "flight_airport.db"
                ).fallbackToDestructiveMigration(true).build().also {
                    instance = it
                }
            }
        }
    }
}
