/*
 * Builds a new Room database named db_main on each call, apart from the AppDatabase[context]
 * singleton.
 */
package com.elmeno.ncomgateway.core.database.di

import android.content.Context
import androidx.room.Room
import com.elmeno.ncomgateway.core.database.AppDatabase

object DatabaseModule {
    fun providesAppDatabase(
        context: Context
    ): AppDatabase = Room.databaseBuilder(
        context,
        AppDatabase::class.java,
        "db_main"
    ).build()
}
