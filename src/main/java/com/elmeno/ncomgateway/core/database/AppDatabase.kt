/*
 * Room database holding the device table, shared as one process-wide instance through
 * AppDatabase[context]. get is synchronized and INSTANCE is volatile, so concurrent first calls
 * build only one database. It is built from the application context, allows queries on the main
 * thread, and upgrades version 1 files with MIGRATION_1_2.
 */
package com.elmeno.ncomgateway.core.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.elmeno.ncomgateway.core.database.dao.DeviceDao
import com.elmeno.ncomgateway.core.database.model.DeviceEntity

@Database(
    entities = [DeviceEntity::class],
    version = 2
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun deviceDao(): DeviceDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Adds the serial_number and batteryLevel columns with defaults so that existing rows meet
         * NOT NULL. Room cannot open a version 1 file at version 2 unless this migration is
         * registered.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Schema has changed from the first version of the database to the second
                database.execSQL("alter table 'tb_device' add 'serial_number' TEXT NOT NULL DEFAULT ''")
                database.execSQL("alter table 'tb_device' add 'batteryLevel' Int NOT NULL DEFAULT '-1'")
            }
        }

        @Synchronized
        operator fun get(context: Context): AppDatabase {
            if (INSTANCE == null) {
                INSTANCE = Room
                    .databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java,
                        "db_main"
                    )
                    .allowMainThreadQueries()
                    .addMigrations(MIGRATION_1_2)
                    .build()
            }
            return INSTANCE!!
        }
    }
}
